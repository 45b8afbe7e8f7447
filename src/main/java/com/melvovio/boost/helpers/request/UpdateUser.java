/*
 * Changes the signed-in user's password on the server from a background thread. update starts an
 * UpdateUserThread, which hashes the new password with MD5 and a shared salt, then posts the
 * stored old hash and the new hash as a form. On HTTP 200 it saves the new hash with the current
 * email and calls the listener; any other status, and any exception, calls onError instead. Both
 * listener calls run on the activity's UI thread.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.MD5;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Credentials;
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

public final class UpdateUser {
	
	private static final String URL = "user/update";
	
	private static final String PARAMETER_OLD_PAS = "oldpassword";
	private static final String PARAMETER_NEW_PAS = "newpassword";
	
	/**
	 * Returns at once, and the result arrives later through listener. The listener must not be
	 * null, because onComplete and onError call it directly without checking.
	 */
	public static void update(Activity activity, UpdateListener listener, String newPassword) {
		new UpdateUserThread(activity, listener, newPassword).start();
	}
	
	public static interface UpdateListener {
		void onComplete();
		void onError();
	}
	
	private static class UpdateUserThread extends BoostThread {
		
		private Activity act;
		private String newPassword;
		private String passSalt;
		 
		private UpdateListener listener;
		
		public UpdateUserThread(Activity act, UpdateListener listener, String newPassword) {
			this.act = act;
			this.newPassword = newPassword;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			super.run();
			// The new password is never sent as typed: the same MD5(newPassword + SALT) value is
			// posted as newpassword and, on success, stored by onComplete, so the server and local
			// copies match.
			passSalt = MD5.md5(newPassword + RequestConstants.SALT);
			try {
				performRequest();
			} catch (Exception e) {
				e.printStackTrace();
				onError();
			}
			
			super.run();
		}
		
		private void performRequest() throws Exception {
    		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    		// The old password is sent as the hash already held in Credentials, not as plain text,
    		// so this request relies on credentials having been saved earlier.
    		parameters.add(new BasicNameValuePair(PARAMETER_OLD_PAS, Credentials.getPassSalt(act)));
    		parameters.add(new BasicNameValuePair(PARAMETER_NEW_PAS, passSalt));
        	
        	setRequest("https://boost.example/api/" + URL, parameters);
        	
        	HttpPost request = new HttpPost(url);
        	request.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(act));
        	request.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(act));
            method = "POST";
        	
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
        	request.setEntity(entity);
        	
        	HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
			HttpResponse httpResponse = client.execute(request);
			
			// The body is read into the inherited response field before the status is checked, so
			// it is read for failed requests too.
			response = EntityUtils.toString(httpResponse.getEntity());
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
				
			// Only exactly 200 counts as success. Any other status, including other 2xx codes,
			// goes to onError with no retry.
			if(statusCode == 200) {  // 200 OK
				onComplete();
			} else {
				onError();
			}
    	}

		public void onComplete() {
			// Keeps the current email and swaps in the new hash, so the next password change sends
			// the hash posted here as its oldpassword.
			Credentials.setCredentials(act, Credentials.getEmail(act), passSalt);
			act.runOnUiThread(new Runnable() {
				@Override public void run() {
					listener.onComplete();
				}
			});
		}

		public void onError() {
			act.runOnUiThread(new Runnable() {
				@Override public void run() {
					listener.onError();
				}
			});
		}
	}
}
