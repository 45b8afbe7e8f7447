/*
 * Runs the account settings screen: it shows the user name, app version, server and current
 * language, and lets the user change the password, pick a language or log out. A password change
 * checks the old password by hashing it with the salt and comparing the result with the stored
 * hash, then checks that the two new entries match, then sends the update while a progress dialog
 * is shown. Picking a language saves its code, relaunches the app's launch activity on a cleared
 * task and tells the server. Logout is static so other screens can call it, and it wipes local
 * data before relaunching.
 */
package com.melvovio.boost.ui.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.boost.BuildConfig;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.database.DatabaseUtil;
import com.melvovio.boost.helpers.managers.FirebaseManager;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationsManager;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.LanguageUserRequest;
import com.melvovio.boost.helpers.request.UpdateUser;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public final class SettingsActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last logout that got past the guard, shared by all callers in
     * the process. It starts at 0, so the first call always proceeds.
     */
    private static long lastLogout;
    private EditText old, newPas, pasRepeat;
    private TextView lang;
    private ProgressDialog dialog;

    /**
     * Uses the non-forced path, so the two-second guard applies.
     */
    public static void logout(Context context) {
        logout(context, false);
    }

    public static void logout(Context context, boolean isForceLogOut) {

        final long time = System.currentTimeMillis();
        // Example: a logout at 10000 ms runs and is stored, and a second one at 11500 ms gives
        // 1500 < 2000 and returns early. A forced call skips this check.
        if (!isForceLogOut && (time - lastLogout) < 2000) {
            return;
        }
        lastLogout = time;

        FirebaseManager.getManager().unsubscribe();

        BoostNotificationsManager.getManager().clearCounters();

        DatabaseUtil.deleteAllData(context);

        // The launch activity is restarted with CLEAR_TASK and NEW_TASK so the old back stack is
        // dropped. NEW_TASK is also what lets a non-activity context start it.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView name = findViewById(R.id.name);

        old = findViewById(R.id.old);
        newPas = findViewById(R.id.new_pass);
        pasRepeat = findViewById(R.id.repeat_new);

        lang = findViewById(R.id.setLang);

        setVersion();
        setServer();

        name.setText(UserInfo.getUserName(this));

        // Any language code not listed here, such as one that was never saved, is shown as
        // English.
        String language = Language.getLanguage(this);
        switch (language) {
            case "en":
                lang.setText("English");
                break;
            case "nl":
                lang.setText("Nederlands");
                break;
            case "de":
                lang.setText("Deutsch");
                break;
            case "fr":
                lang.setText("français");
                break;
            case "it":
                lang.setText("Italiano");
                break;
            default:
                lang.setText("English");
                break;
        }
    }

    /**
     * Routes clicks by view id, and ids not listed do nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                confirm();
                break;
            case R.id.setLang:
                setLang(v);
                break;
            case R.id.logout:
                logout(this);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each entry gets group, id and order equal to its array index, and onContextItemSelected
        // maps that id back to a code by position. R.array.Languages must therefore stay in the
        // order en, nl, de, fr, it.
        final String[] items = getResources().getStringArray(R.array.Languages);
        for (int i = 0, size = items.length; i < size; i++) {
            menu.add(i, i, i, items[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String language;
        // Ids 0 to 4 pick a language code, and any other id saves an empty code.
        switch (item.getItemId()) {
            case 0:
                language = "en";
                break;
            case 1:
                language = "nl";
                break;
            case 2:
                language = "de";
                break;
            case 3:
                language = "fr";
                break;
            case 4:
                language = "it";
                break;
            default:
                language = "";
                break;
        }

        // The instructions are deleted and the new language saved before the relaunch, so the
        // restarted screens read the new value.
        FileHelper.deleteInstructions();
        Language.saveLanguage(this, language);

        // Restart the app so the new language is applied everywhere
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        // The server request is sent only after the relaunch has been started.
        LanguageUserRequest.set(this);

        return super.onContextItemSelected(item);
    }

    private void confirm() {
        // All three fields must be non-empty, otherwise only the fill-in-all-fields message is
        // shown.
        if (!old.getText().toString().isEmpty() &&
                !newPas.getText().toString().isEmpty() &&
                !pasRepeat.getText().toString().isEmpty()) {
            // The entered old password plus the salt is MD5-hashed and compared with the stored
            // salted hash. On a mismatch nothing is sent.
            String oldPassSalt = MD5.md5(old.getText().toString() + RequestConstants.SALT);

            if (!oldPassSalt.equals(Credentials.getPassSalt(this))) {
                DialogHelper.showMessage(this, R.string.Incorrect_password);
                return;
            }

            // Exact string comparison with no trimming, so a trailing space counts as a
            // difference.
            if (!newPas.getText().toString().equals(pasRepeat.getText().toString())) {
                DialogHelper.showMessage(this, R.string.New_pass_dont_match);
                return;
            }

            // Kept in a field so both callbacks can dismiss it.
            dialog = DialogHelper.getProggressDialog(this);
            dialog.show();
            // The new password text is passed as entered, and the listener reports the result.
            UpdateUser.update(this, new UpdateUser.UpdateListener() {
                @Override
                public void onError() {
                    dialog.dismiss();
                    DialogHelper.showMessage(SettingsActivity.this, R.string.Failed_to_update_password);

                }

                @Override
                public void onComplete() {
                    dialog.dismiss();
                    // The fields are cleared only on success. On error they are kept so the user
                    // can retry.
                    old.setText("");
                    newPas.setText("");
                    pasRepeat.setText("");
                    DialogHelper.showMessage(SettingsActivity.this, R.string.Password_update);
                }
            }, newPas.getText().toString());
        } else {
            DialogHelper.showMessage(this, R.string.Please_fill_in_all_fields);
        }
    }

    private void setLang(View v) {
        // The view is registered only for this call and then unregistered, so the menu opens on
        // this click and not on a long press.
        registerForContextMenu(v);
        openContextMenu(v);
        unregisterForContextMenu(v);
    }

    private void setVersion() {

        TextView text = findViewById(R.id.app_version);

        PackageInfo pInfo;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionString = getString(R.string.version, pInfo.versionName);

            text.setText(versionString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setServer() {
        TextView text = findViewById(R.id.app_server);
        // Shows the server value that is built into the app's build config.
        text.setText(BuildConfig.SERVER);
    }
}
