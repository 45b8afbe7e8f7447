/*
 * Downloads a file by URL into external storage, names it from the URL's hash code plus the given
 * extension, and opens it in a viewer app through the FileProvider, offering a store search when
 * no viewer exists. openFile reuses a cached non-empty file or starts DownloadThread, which
 * fetches with token and user id headers, writes the body and hands back to startFileIntent on the
 * UI thread. The same naming rule is built in openFile, startFileIntent and DownloadThread, so
 * they must change together. Other helpers start the camera or picture picker, re-encode a picked
 * image, and keep instruction files in boostlive/instructions, matched by name substring.
 */
package com.melvovio.boost.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.api.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileHelper {

    /**
     * A negative hash code gives names such as "-42.pdf". The cached file is reused only when it
     * exists with at least one byte.
     */
    public static void openFile(Activity act, String url, String extension) {
        String fileName = url.hashCode() + "." + extension;
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // File.length() is 0 for a missing file too, so a zero here covers both an absent and an
        // empty file.
        long fileSize = file.length();

        if (file.exists() && fileSize > 0) {
            startFileIntent(act, url, extension);
        } else {
            // Removes an empty leftover so the download writes a fresh file; for a missing file
            // the delete does nothing.
            if (fileSize == 0) {
                file.delete();
            }
            // The download runs off the UI thread and opens the file itself when done, so this
            // method returns at once.
            new DownloadThread(act, url, extension).start();
        }
    }

    /**
     * Rebuilds the absolute path of the cached download from the same hash-and-extension rule as
     * openFile.
     */
    private static void startFileIntent(Activity act, String url, String extension) {
        startFileIntent(act, Environment.getExternalStorageDirectory().getPath() + "/" + url.hashCode() + "." + extension);
    }

    /**
     * Starts the camera on a new file in the app's external Pictures folder, shared through the
     * FileProvider. Returns the file's path, or null when no file could be made.
     */
    public static String startCamera(Activity act, String prefix, int requestCode) {
        try {
            // createTempFile puts a unique part between prefix and ".jpg"; the camera writes into
            // this file, so the returned path is how the caller finds the photo when requestCode
            // comes back.
            File file = File.createTempFile(prefix, ".jpg", act.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".fileprovider", the same one startFileIntent
            // uses.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file));
            // The write grant lets the camera app write through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            act.startActivityForResult(intent, requestCode);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Lets the user choose a picture (gallery or files); the result comes to requestCode. */
    public static void choosePicture(Activity act, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens location in a viewer through the FileProvider. Does nothing when act is null or the
     * file is missing, and gives the caller no signal in that case.
     */
    public static void startFileIntent(final Activity act, String location) {
        final File file = new File(location);

        if (file.exists() && act != null) {
            final Uri uri = FileProvider.getUriForFile(act, act.getApplicationContext()
                    .getPackageName() + ".fileprovider", file);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            final PackageManager packageManager = act.getPackageManager();
            // The debug flag only logs how the intent is resolved; the read grant lets the viewer
            // open the content Uri.
            intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checking for a default-category match first keeps startActivity from throwing
            // ActivityNotFoundException.
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                act.startActivity(intent);
            } else {
                String extension = "";

                // The extension is the text after the last dot of the path, e.g. ".../-42.pdf"
                // gives "pdf"; it becomes the store search term.
                if (location.contains(".")) {
                    final String[] split = location.split("\\.");
                    if (split.length > 0) {
                        extension = split[split.length - 1];
                    }
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(R.string.no_file_supprot);
                final String finalExtension = extension;
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tries the store app's market scheme first and falls back to a web search
                        // when no app handles that scheme.
                        try {
                            act.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=" + finalExtension)));
                        } catch (ActivityNotFoundException anf) {
                            act.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=" + finalExtension)));
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
            }
        }
    }

    /**
     * Fetches url into the cached file on its own thread, then opens it on the UI thread; on any
     * exception it deletes the file and resets the activity's progress.
     */
    private static class DownloadThread extends Thread {

        private Activity act;
        private String url;
        private String extension;

        private long total = 0;
        private long length;

        public DownloadThread(Activity act, String url, String extension) {
            this.act = act;
            this.url = url;
            this.extension = extension;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Only the last path segment is encoded, and URLEncoder's "+" for a space becomes
                // "%20" for a path: ".../My File.pdf" turns into ".../My%20File.pdf".
                String encodedUrlEnd = URLEncoder.encode(url.substring(url.lastIndexOf('/') + 1), "UTF-8")
                        .replace("+", "%20");
                String encodedUrl = url.subSequence(0, url.lastIndexOf('/') + 1) + encodedUrlEnd;

                OkHttpClient client = new HttpClientHelper().getDefaultClient();

                // Each request carries the stored API token and user id as headers.
                Request request = new Request.Builder()
                        .url(encodedUrl)
                        .addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(act))
                        .addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(act))
                        .build();

                Response response = client.newCall(request)
                        .execute();

                // A non-success status is thrown so it reaches the catch below, which deletes the
                // file and resets progress.
                if (!response.isSuccessful()) {
                    throw new IOException("DownloadThread: Failed to download file: " + response);
                }

                ResponseBody body = response.body();
                if (body != null) {
                    Logger.writeLogToFile("DownloadThread response: " + response);

                    File file = new File(Environment.getExternalStorageDirectory(), url.hashCode() + "." + extension);
                    // body.bytes() reads the whole response into memory before one write;
                    // try-with-resources closes the stream even if the write fails.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(body.bytes());
                    }

                    Logger.writeLogToFile("DownloadThread: file " + file.getAbsolutePath() + " saved");

                } else {
                    Logger.writeLogToFile("DownloadThread: error: body == null");
                }

                // Runs after both branches; with a null body no file was written, so
                // startFileIntent finds none and does nothing.
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startFileIntent(act, url, extension);
                    }
                });

                // Returning here keeps the success path away from the cleanup below.
                return;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception: a partly written file is removed so the next
            // openFile downloads again instead of opening it.
            final File file = new File(Environment.getExternalStorageDirectory(), url.hashCode() + "." + extension);

            if (file.exists()) {
                file.delete();
            }

            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Progress is reset on the UI thread, since activity views must be touched
                    // there.
                    act.setProgress(0);
                }
            });
        }
    }

    /**
     * Decodes the image at src, caps its longer side at 1000 px, applies a rotation and writes a
     * quality-90 JPEG to a new file in Pictures. Returns that file's Uri, or null on any
     * exception, including an undecodable image, where bmp is null, and when memory runs out.
     */
    public static Uri copy(final Context context, Uri src) {
        try {
            InputStream in;
            OutputStream out;
            File dst = createImageFile(context);
            in = context.getContentResolver().openInputStream(src);
            out = new FileOutputStream(dst);

            // decodeStream consumes in, which is why the EXIF is read from a second stream opened
            // on src.
            final Bitmap bmp = BitmapFactory.decodeStream(in);

            // Only images larger than 1000 px on a side are resized: 4000x3000 becomes 1000x750,
            // while 800x600 is kept.
            Bitmap bmpFromStream = bmp.getWidth() > 1000 || bmp.getHeight() > 1000
                    ? ImageUtils.getResizedBitmap(bmp, 1000) : bmp;

            // The rotation comes from the source's EXIF; the new file has none.
            InputStream exifIn = context.getContentResolver().openInputStream(src);
            int rotation = ImageUtils.getExifOrientation(exifIn);
            exifIn.close();

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // The matrix rotates the pixels by the EXIF angle, e.g. 90 turns 1000x750 into
            // 750x1000.
            Bitmap rotatedBmp = Bitmap.createBitmap(bmpFromStream, 0, 0, bmpFromStream.getWidth(),
                    bmpFromStream.getHeight(), matrix, true);

            rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            in.close();
            out.close();

            return Uri.fromFile(dst);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unused")
    private static String getRealPathFromURI(Context context, Uri contentUri) {
        String result = null;
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && !Build.MANUFACTURER.equals("samsung")) {
            String id = DocumentsContract.getDocumentId(contentUri);
            String[] split = id.split(":");
            String type = split[0];
            Uri data = null;

            if ("image".equals(type)) {
                data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                data = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                data = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            String selection = "_id=?";
            String[] selectionArgs = new String[]{split[1]};

            result = getDataColumn(context, data, selection, selectionArgs);
        } else {
            result = getDataColumn(context, contentUri, null, null);
        }
        return result;
    }

    /**
     * Reads the "_data" column of the first row the query returns, or null when there is no cursor
     * or no row; the cursor is closed in finally even if the column lookup throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static File createImageFile(Context c) throws IOException {
        // The name is "JPEG_", a yyyyMMdd_HHmmss time in the device locale and "_"; createTempFile
        // adds unique digits, so two images in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", c.getResources().getConfiguration().locale).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the shared public Pictures folder, creating it when absent.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Only joins the instructions folder path and the name; the file need not exist, but the
     * folder is created as a side effect.
     */
    public static String getFilesDirPath(String imageName) {
        return getInstructionsDir().getPath() + "/" + imageName;
    }

    /**
     * The first file whose name contains the instruction's type id name decides the result; an
     * unlistable folder gives false.
     */
    public static boolean isInstructionFileExist(Instruction instruction) {
        File[] files = getInstructionsDir().listFiles();

        if (files == null) {
            return false;
        }

        for (File file : files) {
            String fileName = file.getName();
            if (fileName.contains(instruction.getTypeIdName())) {
                // With a timestamp set, a match lacking it counts as outdated: it is deleted and
                // false is returned without checking other files. Without a timestamp any name
                // match counts.
                if (instruction.timestamp != null) {
                    if (!fileName.contains(instruction.timestamp)) {
                        file.delete();
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first file in listing order, which is not sorted, whose name contains namePart;
     * a part like "12" also matches "112_x".
     */
    public static File getInstructionFile(String namePart) {
        File[] files = getInstructionsDir().listFiles();

        if (files == null) {
            return null;
        }

        for (File file : files) {
            String fileName = file.getName();
            if (fileName.contains(namePart)) {
                return file;
            }
        }

        return null;
    }

    /**
     * Creates boostlive and its instructions subfolder under external storage on each call when
     * they are missing, then returns the subfolder.
     */
    private static File getInstructionsDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "boostlive/");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File instructionsDir = new File(dir, "instructions/");
        if (!instructionsDir.exists()) {
            instructionsDir.mkdirs();
        }

        return instructionsDir;
    }

    /**
     * listFiles returns null when the folder cannot be listed, so callers must handle null.
     */
    public static File[] getSavedInstructions() {
        return getInstructionsDir().listFiles();

    }

    /**
     * Deletes only the first match from getInstructionFile, so other files with the same name part
     * remain.
     */
    public static void deleteInstruction(String namePart) {
        File file = getInstructionFile(namePart);

        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes each entry and then the folder itself; File.delete removes only files and empty
     * folders. Any exception is printed and swallowed, and the next getInstructionsDir call
     * recreates the folder.
     */
    public static void deleteInstructions() {
        try {
            File dir = getInstructionsDir();
            if (dir != null && dir.exists()) {
                for (File child : dir.listFiles()) {
                    child.delete();
                }
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
