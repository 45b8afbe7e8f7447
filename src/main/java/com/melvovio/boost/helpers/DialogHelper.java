/*
 * Builds dialogs: simple OK message boxes, of which at most one tracked instance is shown at a
 * time, and non-cancelable "Loading" progress dialogs that the caller shows and dismisses.
 */
package com.melvovio.boost.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melvovio.boost.R;

public class DialogHelper {

    /**
     * Shared by both showMessage overloads; it holds the last message dialog shown.
     */
    private static AlertDialog dialog;

    public static AlertDialog showMessage(Context context, int resId) {
        // While a message is still showing, the new one is dropped and the existing dialog is
        // returned instead.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(context).setMessage(resId).setPositiveButton(android.R.string.ok, null).show();
        }
        return dialog;
    }

    public static AlertDialog showMessage(Context context, String message) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
        return dialog;
    }

    /**
     * Creates a fresh dialog on every call and neither stores nor shows it. Because it is not
     * cancelable, only the caller's dismiss closes it.
     */
    public static ProgressDialog getProggressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.Loading));
        dialog.setCancelable(false);
        return dialog;
    }
}
