/*
 * Reports the device and app version to the server and passes the server's minimum version and
 * update link back through CallbackVersion, with helpers that parse and compare dotted version
 * names. Before the request, postAppVersion writes a session header and the app version to the log
 * file. The request runs asynchronously through Retrofit's enqueue. Once it is sent, exactly one
 * of onReady or onError is called for it.
 */
package com.melvovio.boost.ui.splash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.lifecycle.ViewModel;

import com.jaredrummler.android.device.DeviceName;
import com.melvovio.boost.App;
import com.melvovio.boost.BuildConfig;
import com.melvovio.boost.api.APIManager;
import com.melvovio.boost.api.models.responce.VersionResponse;
import com.melvovio.boost.helpers.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashViewModel extends ViewModel {


	void postAppVersion(CallbackVersion cb) {
		Logger.log("SplashViewModel: postAppVersion");
		Logger.writeLogToFile(String.format("\n\n    Session started at %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())));
		Logger.writeLogToFile(String.format("app version: %s", BuildConfig.VERSION_NAME));
		try {
			PackageInfo pInfo = App.getApp().getPackageManager().getPackageInfo(App.getApp().getPackageName(), 0);
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String deviceName = DeviceName.getDeviceName();
			// The device name from DeviceName replaces Build.MODEL whenever it is non-empty.
			if(deviceName != null && !deviceName.isEmpty()){
				model = deviceName;
			}
			String device = manufacturer.toUpperCase() + " " + model;
			String version = Build.VERSION.RELEASE;
			String appVersion = pInfo.versionName;

			APIManager.getManager().getServerAPI().version(device, "android", version, appVersion).enqueue(new Callback<VersionResponse>() {
				@Override
				public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
					VersionResponse result = response.body();
					Logger.log("SplashViewModel: onResponse: " + response.code() +" "+response.message());
					// A code other than 200, or a missing body, is handled the same way as a
					// network failure.
					if (response.code() == 200 && result != null) {
						cb.onReady(result.minVersion, result.updateURL);
					} else {
						cb.onError();
					}
				}

				@Override
				public void onFailure(Call<VersionResponse> call, Throwable t) {
					Logger.log("SplashViewModel: onFailure " + t.getMessage());
					cb.onError();
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on dots and parses each part as an int. A part that is not a number becomes 9999, so
	 * "2.1.beta" gives [2, 1, 9999], which is higher than any ordinary number in that position.
	 */
	int[] parseVersionName(String versionName) {
		String[] parts = versionName.split("\\.");
		int[] intParts = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				intParts[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				intParts[i] = 9999;
			}
		}
		return intParts;
	}

	// Returns true when the first version is not lower than the second one.
	boolean compareVersionNames(int[] oldVersionParts, int[] newVersionParts) {
		// Parts missing from either array count as 0, so [2, 1, 97] against [2, 1] gives true and
		// [2, 1, 97] against [2, 1, 97, 1] gives false. The first differing part decides the result.
		for (int i = 0; i < Math.max(oldVersionParts.length, newVersionParts.length); i++) {
			int oldVersionPart = oldVersionParts.length > i ? oldVersionParts[i] : 0;
			int newVersionPart = 0;
			if (newVersionParts.length > i) {
				newVersionPart = newVersionParts[i];
			}
			if (oldVersionPart != newVersionPart) {
				return oldVersionPart > newVersionPart;
			}
		}
		// Reached only when every part is equal, counting padded zeros, so 2.1 against 2.1.0 gives
		// true.
		return true;
	}

	interface CallbackVersion {
		void onReady(String minVersion, String updateURL);
		void onError();
	}

}
