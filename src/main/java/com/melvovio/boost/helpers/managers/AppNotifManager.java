/*
 * Process-wide singleton that posts the app's notifications. Its constructor takes the application
 * context and, on Android O and later, registers one high-importance channel that shows on the
 * lock screen and bypasses Do Not Disturb. showNotif builds a notification that opens
 * MainActivity, posts it under a fresh id and briefly wakes the screen. clearAll cancels every
 * notification the app has posted.
 */
package com.melvovio.boost.helpers.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melvovio.boost.App;
import com.melvovio.boost.R;
import com.melvovio.boost.ui.main.MainActivity;

public class AppNotifManager {
    private static final String CHANEL_ID = "boost";
    /**
     * Created lazily on the first getManager call and kept for the life of the process.
     */
    private static AppNotifManager manager;
    private Context context;
    /**
     * Next id to hand out, starting at 1; it lives only in memory, so numbering starts again at 1
     * after a process restart.
     */
    private int lastId;
    private NotificationChannel channel;

    public static AppNotifManager getManager() {
        if (manager == null) {
            manager = new AppNotifManager();
        }
        return manager;
    }

    private AppNotifManager() {
        context = App.getApp();
        lastId = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            getSystemNotifManager().createNotificationChannel(channel);
        }
    }

    // shows a notification that opens MainActivity
    public void showNotif(boolean isImmediate, String type, String messageId, String title, String text) {
        // The same id serves as the notification id and as the PendingIntent request code, so each
        // notification gets its own PendingIntent instead of replacing an earlier one.
        int notifId = getNotifId();

        // Set the Activity to start in a new, empty task.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only immediate notifications carry the type and message_id extras for MainActivity to
        // read; the others just open the activity.
        if (isImmediate) {
            // if immediate - send data to mainActivity
            notificationIntent.putExtra("type", type);
            notificationIntent.putExtra("message_id", messageId);
        }
        // Create the PendingIntent that opens the MainActivity
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANEL_ID);

        // A null or empty title or text is left unset rather than shown blank.
        if (title != null && !title.isEmpty()) {
            builder.setContentTitle(title);
        }
        if (text != null && !text.isEmpty()) {
            // BigTextStyle lets the expanded notification show the whole text instead of one
            // truncated line.
            builder.setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        builder
                .setContentIntent(notificationPendingIntent)
                .setSmallIcon(R.drawable.ic_logo_notif)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .setAutoCancel(true);

        // push the builder
        getSystemNotifManager().notify(notifId, builder.build());

        // and try to wake from lock screen
        try {
            // Wake up the screen

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "app:app"
            );
            // The wake lock releases itself after 3000 ms, so no explicit release is needed.
            wakeLock.acquire(3000);
        } catch (Exception e) {
            // Any failure while waking the screen is shown as a toast with the exception message
            // and does not touch the notification already posted.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void clearAll() {
        getSystemNotifManager().cancelAll();
    }

    private NotificationManagerCompat getSystemNotifManager() {
        return NotificationManagerCompat.from(context);
    }

    private int getNotifId() {
        // Post-increment hands out 1, 2, 3 and so on.
        return lastId++;
    }
}
