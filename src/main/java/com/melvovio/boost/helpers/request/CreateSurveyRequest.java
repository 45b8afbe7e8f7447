/*
 * Sends a completed survey to the survey/create endpoint on a background thread. createSurvey
 * stamps the submission with the current local time and starts a CreateSurveyThread. That thread
 * sends the text fields, pictures and signatures as one multipart POST with token and user
 * headers. It also gathers the same text fields into a name-value list that it hands to setRequest
 * before the post is built. A 200 reply reports success to the listener, a 401 hands
 * LoginRequest.refresh a new thread built from the same values, and any other status or exception
 * reports an error.
 */
package com.melvovio.boost.helpers.request;

import android.content.Context;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.helpers.request.util.SurveyUtils;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class CreateSurveyRequest {

	/**
	 * Relative endpoint path; run prefixes it with the API base, giving a request to
	 * .../api/survey/create.
	 */
	public static final String URL = "survey/create";
	private static final String PARAMETER_GUID = "guid";
	private static final String PARAMETER_QUESTION_ANSWERS = "questionanswers";
	private static final String PARAMETER_SURVEY_ID = "surveyid";
	private static final String PARAMETER_TASK_ID = "taskid";
	public static final String PARAMETER_PICTURES_DATA = "picturesdata";
	private static final String PARAMETER_SIGNATURE = "signature";
	private static final String PARAMETER_SIG_QUESTION_ID = "signaturequestionid";
	private static final String PARAMETER_TIMESTAMP = "datetime";
	public static final String PARAMETER_DEVICE_INFO = "device_info";

	/**
	 * The timestamp is taken here on the caller's thread rather than in run. It therefore marks
	 * when the survey was submitted and stays the same in the thread rebuilt after a 401. The
	 * method returns at once; the outcome arrives later through listener, which may be null.
	 */
	public static void createSurvey(Context context, String guid, String questionAnswers, 
			String surveyId, String taskId, Map<String, String> picturesData, 
			Map<String, String> signatureData, RequestListener listener) {
		new CreateSurveyThread(context, guid, questionAnswers, surveyId, taskId, 
				getTimeStamp(), picturesData, signatureData, listener).start();
	}
	
		
	private static final class CreateSurveyThread extends BoostThread {

		/**
		 * Held weakly so a pending upload does not keep the Context reachable. run calls get()
		 * several times, and any of those calls may return null once the referent is cleared.
		 */
		private WeakReference<Context> context;
		private RequestListener listener;
		
		private String guid;
		private String answers;
		private String surveyId;
		private String taskId;
		private String timestamp;
		
		private Map<String, String> pictures;
		private Map<String, String> signatures;

		public CreateSurveyThread(Context context, String guid, 
				String questionAnswers, String surveyId, 
				String taskId, String timestamp, 
				Map<String, String> pictures, 
				Map<String, String> signatures, RequestListener listener) {
			
			this.guid 			= guid;
			this.surveyId 		= surveyId;
			this.taskId 		= taskId;
			this.context 		= new WeakReference<Context>(context);
			this.answers 		= questionAnswers;
			this.timestamp 		= timestamp;
			this.pictures 		= pictures;
			this.signatures 	= signatures;
			this.listener 		= listener;
		}
		
		@Override
		public void run() {
			// The if governs the whole try/catch. When the check fails, nothing is sent and the
			// listener is never called, but super.run() below still runs.
			if(context!=null && !context.isEnqueued())
			try { 
				// Create the multipart entity
				MultipartEntity entity = new MultipartEntity();
				entity.addPart(PARAMETER_GUID, 		new StringBody(guid, 		Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_QUESTION_ANSWERS, 
							   new StringBody(answers, Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_TASK_ID, 	new StringBody(taskId, 		Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_SURVEY_ID, new StringBody(surveyId, 	Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_TIMESTAMP, new StringBody(timestamp, 	Charset.forName("UTF-8")));
				
				// Add files to the multipart entity
				SurveyUtils.addFiles2MultipartEntity(entity, pictures);
				SurveyUtils.addFiles2MultipartEntity(entity, signatures);
				
				// The same text values as the multipart parts, passed to setRequest. The body
				// actually posted is the multipart entity set further down.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(PARAMETER_GUID, 				guid));
				params.add(new BasicNameValuePair(PARAMETER_QUESTION_ANSWERS, 	answers));
				params.add(new BasicNameValuePair(PARAMETER_TASK_ID, 			taskId));
				params.add(new BasicNameValuePair(PARAMETER_SURVEY_ID, 			surveyId));
				params.add(new BasicNameValuePair(PARAMETER_TIMESTAMP, 			timestamp));
				
				SurveyUtils.addFileNameForQuestionId(params, pictures);
				SurveyUtils.addFileNameForQuestionId(params, signatures);
				
				setRequest("https://app.example/api/" + URL, params);
				// Built from the inherited url field, which is read only after setRequest has run.
				HttpPost post = new HttpPost(url);
				// Add the header parameters
				post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context.get()));
				post.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context.get()));
				
				post.setEntity(entity);
				method = "POST";
				
				HttpResponse httpResponse = BoostSSLSocketFactory.sslClient(new DefaultHttpClient()).execute(post);
				response = EntityUtils.toString(httpResponse.getEntity());
				statusCode = httpResponse.getStatusLine().getStatusCode();
				
				// On a 401 the listener is not called here. It travels inside the new thread given
				// to LoginRequest.refresh, together with the original timestamp and the same
				// picture and signature maps.
				if(statusCode==401){
					LoginRequest.refresh(context.get(), this, null, new CreateSurveyThread(context.get(), guid, answers, 
							  surveyId, taskId, timestamp, 
							  pictures, signatures, listener));
					
				} else if(statusCode==200) {
					if(listener != null) listener.onSuccess();
				} else {
					if(listener != null) listener.onError();
				}
			} catch (Exception e) {
				// A network failure or an exception while building parts or headers ends up here
				// and is reported as an error, provided a listener was supplied.
				e.printStackTrace();
				if(listener != null) listener.onError();
			}
			super.run();
		}		
	}
	
	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss in the default locale and the device's time
	 * zone. HH is 24-hour, so 2:05:09 in the afternoon gives a time part of 14:05:09. If
	 * formatting throws, the result is an empty string.
	 */
	private static String getTimeStamp() {
		String timestamp = "";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		try {
			timestamp = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;	
	}

}
