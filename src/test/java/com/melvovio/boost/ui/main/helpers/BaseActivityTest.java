/*
 * Runs DescriptionActivity through its lifecycle under Robolectric, sending one broadcast twice:
 * once while the activity is resumed, where the dialog's text and positive button are checked, and
 * once while it is paused, where no dialog may appear. The Up check then comes last, after the
 * activity is resumed again.
 */
package com.melvovio.boost.ui.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvovio.boost.helpers.broadcastreceiver.DialogPushReceiver;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.DescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The platform base activity: J27 (a new_message broadcast shows its message while a screen is in
 * front, OK opens the payload's screens) and the Up arrow closing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void pushedMessageShowsWhileInFrontAndUpCloses() {
        // setup() creates, starts and resumes the activity, so it is already in front when the
        // first broadcast is sent.
        ActivityController<DescriptionActivity> controller = Robolectric.buildActivity(DescriptionActivity.class).setup();
        DescriptionActivity activity = controller.get();

        Intent push = new Intent(DialogPushReceiver.ACTION);
        push.putExtra("payload", "{\"userplanningslotid\":\"7\"}");
        push.putExtra("message", "Your planning changed");
        activity.getApplicationContext().sendBroadcast(push);
        // Idling the main looper runs the receiver and any work it posts, so the dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your planning changed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle again so anything the click posted to the main looper has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // not in front: no dialog
        controller.pause();
        // Clears the dialog recorded by the first half, so the null check below sees only what the
        // second broadcast produced.
        ShadowAlertDialog.reset();
        activity.getApplicationContext().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.resume();

        // A RoboMenuItem with android.R.id.home stands in for the Up arrow, passed straight to the
        // activity's handler.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
