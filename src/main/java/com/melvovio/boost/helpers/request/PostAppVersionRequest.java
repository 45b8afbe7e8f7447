/*
 * Reports the device model, the fixed OS name "android", the OS version and the app version to the
 * server's version endpoint on a background thread, and hands back the minimum version and update
 * address the server replies with. postAppVersion only builds and starts a PostAppVersionThread.
 * The thread posts the form with the stored API token and user id as headers, then routes the
 * result: 200 is parsed into onSuccess, 401 goes through LoginRequest.refresh with a new copy of
 * the thread, and any other code or any exception ends in onError. Success and ordinary error
 * callbacks are posted to the activity's UI thread.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.UrlUtil;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostAppVersionRequest {

	private static final String URL = "user/version";

	private static final String JSON_PARAM_MIN_VERSION = "minVersion";
	private static final String JSON_PARAM_UPDATE_URL = "updateURL";

	private static final String PARAMETER_MODEL = "model";
	private static final String PARAMETER_OS = "os";
	private static final String PARAMETER_OS_VERSION = "osversion";
	private static final String PARAMETER_VERSION = "appversion";

	/**
	 * onSuccess receives both reply fields as strings, which are empty when the reply lacks them;
	 * onError carries no detail about the cause.
	 */
	public interface PostAppVersionListener {
		void onSuccess(String minVersion, String updateURL);

		void onError();
	}

	/**
	 * Returns at once; all network work and every callback happen later, from the started thread.
	 */
	public static void postAppVersion(Activity activity, String deviceName,
	                                  String deviceOsVersion, String appVersion, PostAppVersionListener listener) {

		new PostAppVersionThread(activity, deviceName, deviceOsVersion,
				appVersion, listener).start();
	}

	private static class PostAppVersionThread extends BoostThread {

		private Activity activity;
		private PostAppVersionListener listener;

		private String deviceName;
		private String osVersion;
		private String appVersion;

		public PostAppVersionThread(Activity activity, String deviceName,
		                            String osVersion, String appVersion, PostAppVersionListener listener) {
			super();
			this.activity = activity;
			this.listener = listener;
			this.deviceName = deviceName;
			this.osVersion = osVersion;
			this.appVersion = appVersion;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> parameters = new ArrayList<>();
				parameters.add(new BasicNameValuePair(PARAMETER_MODEL,
						deviceName));
				parameters.add(new BasicNameValuePair(PARAMETER_OS,
						"android"));
				parameters.add(new BasicNameValuePair(PARAMETER_OS_VERSION,
						osVersion));
				parameters.add(new BasicNameValuePair(PARAMETER_VERSION,
						appVersion));

				// The full address is the fixed API base plus the relative path, and the HttpPost
				// below reads the inherited url field after this call.
				setRequest("https://boost.example/api/" + URL, parameters);

				HttpPost post = new HttpPost(this.url);
				post.addHeader(RequestConstants.HEADER_APITOKEN,
						APIToken.getToken(activity));
				post.addHeader(RequestConstants.HEADER_USERID,
						UserInfo.getUserId(activity));

				this.method = "POST";
				post.setEntity(new UrlEncodedFormEntity(parameters));
				HttpClient httpclient = BoostSSLSocketFactory
						.sslClient(new DefaultHttpClient());
				HttpResponse resp = httpclient.execute(post);
				response = EntityUtils.toString(resp.getEntity());

				// Example routing: 200 parses the body, 401 hands a freshly built thread to the
				// token refresh because a Java thread cannot be started twice, and any other code
				// such as 500 reports an error.
				statusCode = resp.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					handleResponse(response);
				} else if (statusCode == 401) {
					// Refresh users apitoken + relaunch the previous request.
					LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
								@Override
								public void onError() {
									// On a failed refresh the listener is called directly here,
									// not posted through runOnUiThread.
									listener.onError();
								}
							},
							new PostAppVersionThread(activity, deviceName,
									osVersion, appVersion, listener));
				} else {
					onError();
				}
			} catch (Exception e) {
				// Covers network failures and a 200 body that is not a JSON object, both of which
				// end in onError.
				e.printStackTrace();
				onError();
			}

			// Reached on every path, after the outcome has been dispatched.
			super.run();
		}

		/**
		 * optString yields an empty string for a missing key, so a reply of {} gives onSuccess
		 * with an empty version and the unescaped empty address. With no activity nothing is
		 * parsed and no callback fires.
		 */
		private void handleResponse(String response) throws JSONException {

			if (activity == null) {
				return;
			}

			JSONObject result = new JSONObject(response);
			final String minVersion = result
					.optString(JSON_PARAM_MIN_VERSION);
			final String updateUrl = UrlUtil.unescapeUrl(result
					.optString(JSON_PARAM_UPDATE_URL));
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onSuccess(minVersion, updateUrl);
				}
			});

		}

		/**
		 * Like handleResponse, stays silent when there is no activity to post to.
		 */
		private void onError() {

			if (activity == null) {
				return;
			}

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onError();
				}
			});
		}
	}
}
