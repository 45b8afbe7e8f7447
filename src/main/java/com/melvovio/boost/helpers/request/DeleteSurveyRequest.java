/*
 * Removes a survey on the server by guid with a POST to survey/delete, run on a DeleteSurveyThread
 * started by deleteSurvey. The thread sends the guid as a form-encoded body with token and user
 * headers and records the reply body and status in inherited fields. There is no listener, so
 * success and failure look the same to the caller. A 401 gives LoginRequest.refresh a new thread
 * carrying the same guid, and exceptions are only printed.
 */
package com.melvovio.boost.helpers.request;

import android.content.Context;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class DeleteSurveyRequest {

	private static final String URL = "survey/delete";
	private static final String PARAMETER_GUID = "guid";
	
	/**
	 * Returns immediately; the caller cannot tell whether the deletion succeeded.
	 */
	public static void deleteSurvey(Context context, String guid) {
		new DeleteSurveyThread(context, guid).start();
	}
		
	private static class DeleteSurveyThread extends BoostThread {

		private Context context;
		private String guid;

		public DeleteSurveyThread(Context context, String guid) {
			this.context = context;
			this.guid = guid;
		}
		
		@Override
		public void run() {
			try { 
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(PARAMETER_GUID, guid));
				
				setRequest("https://app.example/api/" + URL, params);			
				HttpPost post = new HttpPost(url);
								
				post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context));
				post.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context));

				method = "POST";
				// No charset is passed, so UrlEncodedFormEntity's default is used for the guid.
				post.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = BoostSSLSocketFactory.sslClient(new DefaultHttpClient()).execute(post);
				response = EntityUtils.toString(httpResponse.getEntity());
				statusCode = httpResponse.getStatusLine().getStatusCode();
				
				// Only a 401 gets handling; the new thread reuses the same Context and guid.
				if(statusCode==401){
					LoginRequest.refresh(context, this, null, new DeleteSurveyThread(context, guid));
				} 
			} catch (Exception e) {
				// Any failure is printed and dropped, and super.run() below runs either way.
				e.printStackTrace();
			}
			super.run();
		}	
	}
}
