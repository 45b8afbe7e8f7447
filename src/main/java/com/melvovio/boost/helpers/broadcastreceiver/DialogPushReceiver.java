package com.melvovio.boost.helpers.broadcastreceiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.melvovio.boost.helpers.PayloadToTaskBuilder;

import java.lang.ref.WeakReference;

/**
 * Broadcast receiver that shows the message of a received broadcast in a dialog box,
 * and opens the screens belonging to its payload when the dialog is confirmed.
 */
public final class DialogPushReceiver extends BroadcastReceiver {

    /**
     * Action of the broadcasts this receiver handles.
     */
    public static String ACTION = "com.melvovio.boost.new_message";

    /**
     * The bundle's encoded payload.
     */
    private static final String PAYLOAD = "payload";
    /**
     * The message string this intent represent.
     */
    private static final String MESSAGE = "message";

    /**
     * Context we are currently in.
     */
    private WeakReference<Context> context;

    /**
     * The bundle's encoded payload.
     */
    private String payload;

    /**
     * Runs for the positive button only. It uses the context and payload stored by the latest
     * onReceive, so a newer broadcast replaces the payload a dialog that is still open will open.
     */
    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK, positive button pressed.
            if (context != null && !context.isEnqueued() && payload != null) {
                TaskStackBuilder builder = PayloadToTaskBuilder.get(context.get(), payload);
                Intent[] intents = builder.getIntents();

                // When the builder yields no intents, nothing starts and the dialog just closes.
                if (intents != null && intents.length > 0) {
                    try {
                        // All intents start together as one back stack, with the last one on top.
                        // A failure is only printed.
                        context.get().startActivities(intents);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * A dialog needs both the "payload" and "message" extras. The payload is stored even when the
     * message is missing, but then no dialog is shown.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context != null) {
            this.context = new WeakReference<>(context);

            // Extract data included in the Intent.
            if (intent.hasExtra(PAYLOAD)) {
                payload = intent.getStringExtra(PAYLOAD);

                if (intent.hasExtra(MESSAGE)) {
                    String message = intent.getStringExtra(MESSAGE);

                    new AlertDialog.Builder(context)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                }
            }
        }
    }
}
