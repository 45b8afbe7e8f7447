package com.melvovio.boost.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal loading dialog of one activity: show(resId) shows it with that text, hide() dismisses
 * it.
 */
public class DialogLoadingHelper {

    private final Activity activity;
    private ProgressDialog dialog;

    public DialogLoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(int resId) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(activity.getString(resId));
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
