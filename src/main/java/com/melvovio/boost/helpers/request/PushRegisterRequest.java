/*
 * Holds the push registration path and form field names, and register starts a BoostThread
 * subclass that keeps the calling activity and the push token given to it.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.request.util.BoostThread;

public final class PushRegisterRequest {

	private static final String URL = "push/register";

	private static final String DEVICE_ID = "deviceid";
	private static final String PUSH_TOKEN = "token";
	private static final String OS = "os";

	public static void register(Activity activity, String pushToken) {

		new RegisterThread(activity, pushToken).start();
	}

	private static class RegisterThread extends BoostThread {

		private Activity activity;
		private String pushtoken;

		public RegisterThread(Activity activity, String pushtoken) {
			super();
			this.activity = activity;
			this.pushtoken = pushtoken;
		}

		@Override
		public void run() {

		}

	}
}
