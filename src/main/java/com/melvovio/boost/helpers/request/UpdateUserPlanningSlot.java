/*
 * Marks a list of user planning slots as approved on the server from a background thread. update
 * starts an UpdateThread that serialises the slots' GUIDs into a JSON string and posts it as one
 * form field. On HTTP 200 the thread flags each local slot approved and notifies the listener on
 * the UI thread. On 401 it hands LoginRequest.refresh a copy of itself carrying the same JSON;
 * other statuses and exceptions go to onError.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateUserPlanningSlot {
	
	private static final String URL = "userplanningslot/update";
	
	private static final String PARAMETER_SLOTS = "userplanningslots";
	
	private static final String JSON_GUID = "guid";
	private static final String JSON_STATUS = "approvalstatus";
	
	private static final String JSON_APPROVED = "approved";
	
	public static void update(Activity activity, UpdateListener listener, List<UserPlanningSlot> slots) {
		new UpdateThread(activity, listener, slots).start();
	}
	
	public static interface UpdateListener {
		void onUpdate();
		void onError();
	}
	
	private static class UpdateThread extends BoostThread {

		private Activity activity;
		private UpdateListener listener;
		private List<UserPlanningSlot> slots;
		/**
		 * Cached request body. It stays null until getJson fills it, unless the retry constructor
		 * presets it so the same JSON is sent again.
		 */
		private String json;
		
		public UpdateThread(Activity activity, UpdateListener listener, List<UserPlanningSlot> slots) {
			this.activity = activity;
			this.listener = listener;
			this.slots = slots;
		}
		
		/**
		 * Retry constructor used after a 401. Here slots stays null, so the retried thread sends
		 * the saved JSON but onUpdate has no local slots to flag.
		 */
		public UpdateThread(Activity activity, UpdateListener listener, String json) {
			this.activity = activity;
			this.listener = listener;
			this.json = json;
		}
		
		@Override
		public void run() {
			try {
				// Built lazily, so the first attempt serialises the slots while a retry thread
				// keeps the JSON it was given.
				if(json == null) {
					getJson();
				}
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	    		// The form field carries the whole JSON object as text, e.g.
	    		// userplanningslots={"userplanningslots":[{"guid":"g1","approvalstatus":"approved"}]},
	    		// so the key appears both as the parameter name and inside the value.
	    		parameters.add(new BasicNameValuePair(PARAMETER_SLOTS, json));
	        	
	        	setRequest("https://boost.example/api/" + URL, parameters);
	        	
	        	HttpPost request = new HttpPost(url);
	        	request.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
	        	request.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
        		method = "POST";
	        	
	        	// No charset is passed, so Apache's UrlEncodedFormEntity falls back to its default
	        	// ISO-8859-1, unlike the explicit UTF-8 in UpdateUser.
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
	        	request.setEntity(entity);
	        	
	        	HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
	        	HttpResponse httpResponse = client.execute(request);
				
	        	response = EntityUtils.toString(httpResponse.getEntity());
				statusCode = httpResponse.getStatusLine().getStatusCode();
						
				if(statusCode == 200) {  // 200 OK
					onUpdate();
				} else if(statusCode == 401) {
					LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
						public void onError() {
							UpdateThread.this.onError();
						}
					}, new UpdateThread(activity, listener, json));
				} else {
					onError();
				}	
			} catch (Exception e) {
				e.printStackTrace();
				onError();
			}
			
			super.run();
		}

		private void getJson() throws JSONException {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			
			// Every slot gets the fixed status "approved". An empty list yields an empty array,
			// which is still posted.
			for(UserPlanningSlot slot : slots) {
				JSONObject jsonSlot = new JSONObject();
				jsonSlot.put(JSON_GUID, slot.getGuid());
				jsonSlot.put(JSON_STATUS, JSON_APPROVED);
				jsonArray.put(jsonSlot);
			}
			
			jsonObject.put(PARAMETER_SLOTS, jsonArray);
			json = jsonObject.toString();
		}
        	
		public void onUpdate() {
			// slots is null in a retry thread, so a successful retry leaves the local slot objects
			// unchanged.
			if(slots != null) for(UserPlanningSlot slot : slots) slot.setApproved();
			// A null listener makes both callbacks silent. Local slots are still flagged before
			// this return.
			if(listener == null) return;
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					listener.onUpdate();
				}
			});
		}

		public void onError() {
			if(listener == null) return;
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					listener.onError();
				}
			});
		}	
	}
}
