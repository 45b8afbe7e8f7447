package com.melvovio.boost.ui.main.helpers;

import android.app.ListActivity;
import android.content.IntentFilter;
import android.view.MenuItem;

import com.melvovio.boost.helpers.broadcastreceiver.DialogPushReceiver;

/**
 * Base for the platform list activities: the action bar's Up arrow (each screen enables it) closes
 * the screen, and while the screen is in front, DialogPushReceiver shows pushed messages in it.
 */
public abstract class BaseListActivity extends ListActivity {

    private final DialogPushReceiver dialogPushReceiver = new DialogPushReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(dialogPushReceiver, new IntentFilter(DialogPushReceiver.ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(dialogPushReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
