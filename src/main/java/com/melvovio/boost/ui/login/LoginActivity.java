/*
 * Login screen that skips straight to MainActivity when the view model reports a stored token.
 * Otherwise it binds views, fills email suggestions from device accounts, and lets the user submit
 * with the login button or the keyboard Go action. login() checks the fields, shows a loading
 * dialog and hands off to LoginViewModel.login. Its callback either opens the main screen or shows
 * the error message.
 */
package com.melvovio.boost.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvovio.boost.BuildConfig;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.DialogLoadingHelper;
import com.melvovio.boost.helpers.KeyboardUtil;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.helpers.BaseCompatActivity;

/**
 * A login screen that offers login via email/password.
 */
public final class LoginActivity extends BaseCompatActivity {

    @BindView(R.id.email)
    public AutoCompleteTextView etEmail;
    @BindView(R.id.password)
    public EditText etPassword;
    @BindView(R.id.tv_version)
    public TextView tvVersion;

    private LoginViewModel model;
    private DialogLoadingHelper dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideToolbar();
        model = ViewModelProviders.of(this).get(LoginViewModel.class);

        if (model.isAuth()) {
            showMainScreen();
        } else {
            // Views and the loading dialog are set up only on this branch, so on the authenticated
            // path they stay null until the activity finishes.
            ButterKnife.bind(this);
            dialog = new DialogLoadingHelper(this);
            setupUI();
        }
    }

    public void setupUI() {
        etEmail.setThreshold(0);//will start working from first character
        etEmail.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, model.getEmails().toArray(new String[0])));//setting the adapter data into the AutoCompleteTextView

        etPassword.setOnEditorActionListener((v, id, e) -> {
            if (id == EditorInfo.IME_ACTION_GO) {
                login();
            }
            // Returning false leaves the default editor action handling in place after login
            // starts.
            return false;
        });
        tvVersion.setText(BuildConfig.VERSION_NAME);
    }

    @OnClick(R.id.ll_login)
    public void login() {
        KeyboardUtil.hideKeyboard(this, etEmail);
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        // An empty email or password stops here with a message, before any dialog or network call.
        if (email.isEmpty() || password.isEmpty()) {
            DialogHelper.showMessage(this, R.string.Please_fill_in_all_fields);
            return;
        }
        dialog.show(R.string.loading);
        model.login(email, password, new LoginViewModel.CallbackLogin() {
            @Override
            public void onLogin() {
                dialog.hide();
                showMainScreen();
            }

            @Override
            public void onError(String message) {
                // The reply arrives asynchronously, so if the user has already left, no dialog is
                // touched.
                if (isFinishing()) return;
                dialog.hide();
                DialogHelper.showMessage(LoginActivity.this, message);
            }
        });
    }

    private void showMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back does not return to it.
        finish();
    }
}
