/*
 * Records a time-tracking entry for a task by posting the task guid, a timestamp and a
 * latitude/longitude to timetracking/create. create sends one entry at once with an empty Location
 * and also registers a listener on whichever of the GPS and network providers are enabled. The
 * listener's first fix sends a second entry with real coordinates and the same Date, then
 * unregisters. Each post runs on its own CreateTrackingThread, which form-encodes the values in
 * UTF-8 and adds token and user headers. Only the immediate post reports to the caller's listener.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class CreateTimetrackingRequest {
	
	private static final String URL = "timetracking/create";
	private static final String TASK_GUID = "taskguid";	
	private static final String DATE_TIME = "datetime";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String TIMESTAMP_CREATED = "timestampcreated";
	
	/**
	 * Shared between create and every TaskLocationListener so a listener can unregister itself.
	 * Each call to create overwrites it.
	 */
	private static LocationManager manager;
	
	public static void create(Activity activity, String guid, RequestListener listener) {
		manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		    
		// The Date is taken once here and given to both the listener and the immediate thread.
		// Both entries therefore carry the same datetime value.
		LocationListener gpsListener = new TaskLocationListener(activity, guid, new Date());

		boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Fixes arrive at most every 5000 ms with no minimum movement, but only the first one is
		// used.
		int minTime = 5 * 1000;
		int minDistance = 0;
		
		// If neither provider is enabled, no listener is registered and only the immediate entry
		// below is sent.
		if(isGpsEnabled)
		    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);
		if(isNetworkEnabled)
		    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, gpsListener);
		     
		// A Location created without a provider has latitude and longitude 0.0, so this entry
		// posts lat=0.0 and lon=0.0.
		startThread(activity, guid, new Location((String)null), new Date(), listener);
	}

	private static void startThread(Activity activity, String guid, Location loc, Date date, RequestListener listener) {
		new CreateTrackingThread(activity, guid, loc, date, listener).start();
	}
	
	/**
	 * One-shot listener. The same instance is registered for both providers, so whichever provider
	 * reports first triggers the post.
	 */
	private static class TaskLocationListener implements LocationListener {
	
		private Activity activity;
		private String guid;
		private Date date;
		
		public TaskLocationListener(Activity activity, String guid, Date date) {
			this.activity = activity;
			this.guid = guid;
			this.date = date;
		}
		
		@Override
		public void onLocationChanged(Location location) {		
			// Passes null as the listener, so the caller hears only about the immediate entry and
			// never about this one.
			CreateTimetrackingRequest.startThread(activity, guid, location, date, null);
			// removeUpdates with this listener drops its registrations on both providers, so later
			// fixes send no further entries.
			manager.removeUpdates(this);		
		}
	
		@Override
		public void onProviderDisabled(String provider) { }
	
		@Override
		public void onProviderEnabled(String provider) { }
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
	
	private static class CreateTrackingThread extends BoostThread {

		private String guid;
		private Location loc;
		private Activity activity;
		private RequestListener listener;

		private Date date;

		public CreateTrackingThread(Activity activity, String guid, Location loc, Date date, RequestListener listener) {
			this.activity = activity;
			this.guid = guid;
			this.loc = loc;
			this.date = date;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			try { 
				SimpleDateFormat dateFormat = 
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							  Locale.getDefault());

				// The same formatted string fills both datetime and timestampcreated below.
				String dateTime = dateFormat.format(date);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(TASK_GUID, guid));			
		
				params.add(new BasicNameValuePair(DATE_TIME, dateTime));		
				
				params.add(new BasicNameValuePair(LAT, String.valueOf(loc.getLatitude())));
				params.add(new BasicNameValuePair(LON, String.valueOf(loc.getLongitude())));
				params.add(new BasicNameValuePair(TIMESTAMP_CREATED, dateTime));
				
				setRequest("https://app.example/api/" + URL, params);			
				HttpPost post = new HttpPost(url);
								
				post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
				post.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));

				method = "POST";
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = BoostSSLSocketFactory.sslClient(new DefaultHttpClient()).execute(post);
				response = EntityUtils.toString(httpResponse.getEntity());
				statusCode = httpResponse.getStatusLine().getStatusCode();
				
				// The rebuilt thread keeps the same location, date and listener, so a request
				// built from it sends identical values.
				if(statusCode==401){
					LoginRequest.refresh(activity, this, null, new CreateTrackingThread(activity, guid, loc, date, listener));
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
