/*
 * Carries instruction updates through an app-wide broadcast on ACTION. The sendUpdate overloads
 * broadcast either a bare type code or an instruction's type, id and timestamp. onReceive turns
 * the intent back into a call on the Callback given at construction, where UPDATE_UI means a plain
 * refresh.
 */
package com.melvovio.boost.helpers.instructions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.boost.App;

public class InstructionReceiver extends BroadcastReceiver {

    private Callback callback;

    public static final String ACTION = "com.melvovio.boost.updateinstruction";

    public InstructionReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", InstructionType.UPDATE_UI);

        if (type == InstructionType.UPDATE_UI) {
            callback.updateInstructionUI();
        } else {
            // A missing type extra defaults to UPDATE_UI above, so this branch only runs when the
            // extra is present, and the PICTURE default on this second read never applies.
            callback.updateInstruction(new Instruction(intent.getIntExtra("type", InstructionType.PICTURE), intent.getStringExtra("id"), intent.getStringExtra("timestamp")));
        }
    }

    public interface Callback {
        void updateInstructionUI();

        void updateInstruction(Instruction instruction);
    }

    public static void sendUpdate(final int type) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The intent is built and broadcast on the main thread, whatever thread calls sendUpdate.
        mainHandler.post(() -> {
            final Intent intent = new Intent();
            intent.setAction(InstructionReceiver.ACTION);
            intent.putExtra("type", type);

            App.getApp().sendBroadcast(intent);
        });
    }

    public static void sendUpdate(final Instruction instruction) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            final Intent intent = new Intent();
            intent.setAction(InstructionReceiver.ACTION);
            intent.putExtra("type", instruction.type);
            intent.putExtra("id", instruction.id);
            intent.putExtra("timestamp", instruction.timestamp);

            App.getApp().sendBroadcast(intent);
        });
    }
}
