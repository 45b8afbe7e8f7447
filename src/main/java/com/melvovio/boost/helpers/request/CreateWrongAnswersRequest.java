/*
 * Sends the wrong answers recorded for an e-learning task to elearning/wronganswers.
 * createWrongAnswers starts a CreateWrongAnswersThread, which posts the task id and the wrong
 * answers as a UTF-8 multipart body with token and user headers. The thread also copies the two
 * values into a name-value list for setRequest. A 200 reply calls the listener's onSuccess, and a
 * 401 hands LoginRequest.refresh a new thread with the same values. Any other status, or an
 * exception, calls onError.
 */
package com.melvovio.boost.helpers.request;

import android.content.Context;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class CreateWrongAnswersRequest {

	public static final String URL = "elearning/wronganswers";
	private static final String PARAMETER_TASK_ID = "taskid";
	private static final String PARAMETER_WRONG_ANSWERS = "wronganswers";
	
	/**
	 * Returns at once. If listener is null, the result is only left in the thread's inherited
	 * response and statusCode fields.
	 */
	public static void createWrongAnswers(Context context, String taskId, 
			String wrongAnswers, RequestListener listener) {
		new CreateWrongAnswersThread(context, taskId, wrongAnswers, listener).start();
	}
	
	private static class CreateWrongAnswersThread extends BoostThread {
	
		private String taskId;
		/**
		 * A strong reference, unlike the weak one in the survey request, so the Context stays
		 * reachable until the thread finishes.
		 */
		private Context context;
		private String wrongAnswers;
		private RequestListener listener;

		public CreateWrongAnswersThread(Context context, String taskId, String wrongAnswers,
				RequestListener listener) {
			
			this.taskId = taskId;
			this.context = context;
			this.wrongAnswers = wrongAnswers;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			try { 
				// Create the multipart entity
				MultipartEntity entity = new MultipartEntity();
				entity.addPart(PARAMETER_TASK_ID, 		new StringBody(taskId, Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_WRONG_ANSWERS, new StringBody(wrongAnswers, Charset.forName("UTF-8")));
				
				// These mirror the multipart parts for setRequest; the posted body is still the
				// multipart entity.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(PARAMETER_TASK_ID, 		taskId));
				params.add(new BasicNameValuePair(PARAMETER_WRONG_ANSWERS, 	wrongAnswers));
				
				setRequest("https://app.example/api/" + URL, params);
				HttpPost post = new HttpPost(url);
				// Add the header parameters
				post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context));
				post.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context));
				
				post.setEntity(entity);
				method = "POST";
				
				HttpResponse httpResponse = BoostSSLSocketFactory.sslClient(new DefaultHttpClient()).execute(post);
				// The status is read before the body here, the reverse of the other requests. Both
				// are stored before the branch below, so the order does not change which branch
				// runs.
				statusCode = httpResponse.getStatusLine().getStatusCode();
				response = EntityUtils.toString(httpResponse.getEntity());
				
				if(statusCode==401){
					LoginRequest.refresh(context, this, null, new CreateWrongAnswersThread(context, taskId, wrongAnswers, listener));
				} else if(statusCode==200) {
					if(listener != null) listener.onSuccess();
				} else {
					if(listener != null) listener.onError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(listener != null) listener.onError();
			}
			super.run();
		}		
	}
}
