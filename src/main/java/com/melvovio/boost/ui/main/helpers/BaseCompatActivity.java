package com.melvovio.boost.ui.main.helpers;

import android.content.IntentFilter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.boost.helpers.broadcastreceiver.DialogPushReceiver;

/**
 * Base for the AppCompat activities: a subclass may hide the toolbar, and while the screen is in
 * front, DialogPushReceiver shows pushed messages in it.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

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

    protected void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
