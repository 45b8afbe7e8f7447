/*
 * Writes messages to logcat at the level chosen by Type and appends each one as a line to a
 * per-date text file in the app's external Downloads directory. log(Type, ...), exception and
 * logRequestStatus all write through writeLogToFile. The one-argument log writes only to logcat
 * and adds the current thread name.
 */
package com.melvovio.boost.helpers;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melvovio.boost.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class Logger {

    /**
     * The file name is this prefix, a space, then StringUtil.getLogFileDate(), so a new file
     * starts whenever that string changes.
     */
    private final static String LOG_FILE_NAME = "boost_ch_logs";
    private static final String URL = "url";
    private static final String MILLISECONDS = "milliseconds";
    private static final String REQUEST = "request";

    public enum Type {
        INFO, DEBUG, WARNING, ERROR, TEST
    }

    public static void log(String message) {
        Log.d("BOOST_DEBUG", message + " - Thread: " + Thread.currentThread().getName());
    }

    public static void log(Type type, String tag, String message) {
        switch (type) {
            case INFO:
                Log.i(tag, message);
                writeLogToFile(message);
                break;
            case DEBUG:
                Log.d(tag, message);
                writeLogToFile(message);
                break;
            case WARNING:
                Log.w(tag, message);
                writeLogToFile(message);
                break;
            // ERROR and TEST both log at error level.
            case ERROR:
            case TEST:
                Log.e(tag, message);
                writeLogToFile(message);
                break;
        }
    }

    public static void exception(String tag, String message) {
        log(Type.WARNING, tag, message);
    }

    public static void logRequestStatus(String url, long milliseconds) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putLong(MILLISECONDS, milliseconds);

        // The url becomes the log tag. Dividing by 1000.0 and formatting with %f gives six
        // decimals, so 1500 ms logs as "took: 1.500000 seconds".
        log(Logger.Type.DEBUG, url, String.format("took: %f %s", milliseconds / 1000.0, "seconds"));
    }

    /**
     * Also echoes to logcat, so messages from log(Type, ...) appear there twice. The file is
     * opened, appended and closed on every call, also when writing fails, and I/O errors are only
     * printed.
     */
    public static void writeLogToFile(String message) {
        Log.d("boost_log", message);
        try {
            File logFile = getLogFile();
            // getExternalFilesDir returns null when external storage is unavailable; the message
            // then reaches logcat only.
            if (logFile == null) return;

            // FileWriter opens in append mode, so earlier lines stay, and try-with-resources
            // closes it after each message.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(message);
                buf.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getLogFile() throws IOException {
        File dir = App.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) return null;

        File file = new File(dir, LOG_FILE_NAME + " " + StringUtil.getLogFileDate());

        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

}
