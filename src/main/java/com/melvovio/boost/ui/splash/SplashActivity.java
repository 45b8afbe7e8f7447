/*
 * Runs the launch screen: once login permissions are held, or the permission request's callback
 * runs, it asks the view model to report the app version to the server. If the app is at least the
 * server's minimum version, or the check fails, it opens the login screen after the minimum splash
 * time. Otherwise it shows an update dialog that either opens the update link or closes the app
 * screen.
 */
package com.melvovio.boost.ui.splash;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.melvovio.boost.BuildConfig;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.PermissionUtil;
import com.melvovio.boost.ui.login.LoginActivity;

public class SplashActivity extends AppCompatActivity implements SplashViewModel.CallbackVersion {

	private SplashViewModel model;
	/**
	 * Creation time in milliseconds, and the launch timer measures the minimum splash duration
	 * from it.
	 */
	private long createTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		model = ViewModelProviders.of(this).get(SplashViewModel.class);
		createTime = System.currentTimeMillis();
		initToolbar();

		if(!PermissionUtil.checkPermission(this, PermissionUtil.LOGIN_PERMISSIONS)){
			PermissionUtil.request(this, () -> model.postAppVersion(SplashActivity.this), PermissionUtil.LOGIN_PERMISSIONS);
		} else {
			model.postAppVersion(this);
		}
	}

	private void initToolbar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	@Override
	public void onReady(String minVersion, String updateUrl) {
		// The update dialog appears only when the app's version is lower than the server
		// minimum, e.g. 2.1.97 against 2.2.0.
		Logger.log(Logger.Type.DEBUG, "current app version", BuildConfig.VERSION_NAME);
		Logger.log(Logger.Type.DEBUG, "new app version", minVersion);
		if(model.compareVersionNames(
				model.parseVersionName(BuildConfig.VERSION_NAME),
				model.parseVersionName(minVersion))) {
			startLaunchTimer();
		} else {
			showUpdateDialog(updateUrl);
		}
	}

	@Override
	public void onError() {
		startLaunchTimer();
	}

	// Keeps the splash screen visible for at least two seconds after creation.
	private void startLaunchTimer(){
		long currentTime = System.currentTimeMillis();
		// Example: created at 1000 and now 2500, 500 < 1000 holds, so login is posted after 1000 +
		// 2000 - 2500 = 500 ms.
		if((currentTime - 2000L) < createTime){
			new Handler().postDelayed(this::startLogin, createTime + 2000L - currentTime);
		} else {
			startLogin();
		}
	}

	private void startLogin(){
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
	}

	private void showUpdateDialog(String url){
		// Skips the dialog when the activity is already closing.
		if(this.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.update_required_message)
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
				.setPositiveButton(R.string.download_version, (dialog, which) -> {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					finish();
				})
				.show();
	}

}
