/*
 * Asks the server to start account recovery for an email address on a background thread, and
 * reports one of three outcomes to a RecoveryListener on the activity's UI thread. The request
 * carries only the email form field and no token headers, yet a 401 still goes through
 * LoginRequest.refresh with a new thread built from the same arguments.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.request.util.BoostThread;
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

public final class RecoveryUserRequest {

	private static final String URL = "user/recovery";
	private static final String EMAIL = "email";

	public static void recover(Activity act, String email, RecoveryListener listener) {
		new RecoveryUserThread(act, email, listener).start();
	}

	public interface RecoveryListener {
		void onComplete();

		void onError();

		void onIncorrect();

	}

	private static class RecoveryUserThread extends BoostThread {

		private Activity act;
		private RecoveryListener listener;
		private String email;

		public RecoveryUserThread(Activity act, String email, RecoveryListener listener) {
			super();
			this.act = act;
			this.email = email;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair(EMAIL, email));

				setRequest("https://boost.example/api/" + URL, parameters);

				HttpPost post = new HttpPost(this.url);
				post.setEntity(new UrlEncodedFormEntity(parameters));
				this.method = "POST";

				HttpClient httpclient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
				HttpResponse resp = httpclient.execute(post);

				response = EntityUtils.toString(resp.getEntity());
				statusCode = resp.getStatusLine().getStatusCode();

				// A 200 counts as complete only if the body contains OK somewhere; a 200 without
				// it, or any status other than 401 such as 404, is reported as incorrect.
				if (statusCode == 200 && response.contains("OK")) {
					onUiThread(complete);
				} else if (statusCode == 401) {
					LoginRequest.refresh(act, this, new LoginRequest.RefreshListener() {
						@Override
						public void onError() {
							onUiThread(error);
						}
					},
							new RecoveryUserThread(act, email, listener));
				} else {
					onUiThread(incorrect);
				}
			} catch (Exception exc) {
				// Network and encoding failures report error rather than incorrect.
				exc.printStackTrace();
				onUiThread(error);
			}
			super.run();
		}

		private void onUiThread(Runnable action) {
			act.runOnUiThread(action);
		}

		/**
		 * The three runnables are created along with the thread but read listener only when run,
		 * so they use the value the constructor set.
		 */
		private Runnable complete = new Runnable() {

			@Override
			public void run() {
				listener.onComplete();
			}
		};

		private Runnable error = new Runnable() {

			@Override
			public void run() {
				listener.onError();
			}
		};

		private Runnable incorrect = new Runnable() {

			@Override
			public void run() {
				listener.onIncorrect();
			}
		};
	}

}
