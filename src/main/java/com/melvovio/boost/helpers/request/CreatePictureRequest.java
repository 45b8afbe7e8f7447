/*
 * Uploads a picture as a multipart POST on its own thread, attaching the image file or its scaled
 * temp copy, the picture and task guids, the creation time, and any non-null PictureData fields.
 * The same values, with the image's local path in place of the file, are also collected into a
 * name-value list for the inherited setRequest and written to the debug log. A 200 calls
 * onSuccess, a 401 hands a new thread with the same arguments to LoginRequest.refresh, and any
 * other status or exception calls onError. Any scaled temp copy is deleted at the end.
 */
package com.melvovio.boost.helpers.request;

import android.content.Context;
import android.util.Log;

import com.melvovio.boost.helpers.ImageCompressor;
import com.melvovio.boost.helpers.ImageDto;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.PictureData;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class CreatePictureRequest {
	private static final String URL = "picture/create";
	
	/**
	 * Form field names; each is used both as a multipart part name and as a parameter name.
	 */
	private static final String PARAMETER_GUID = "guid";
	private static final String PARAMETER_TASK_GUID = "taskguid";
	private static final String PARAMETER_TIMESTAMP = "timestampcreated";
	private static final String PARAMETER_IMAGE = "image";
	
	
	/**
	 * Optional metadata fields, sent only when the matching PictureData value is non-null.
	 */
	private static final String PARAMETER_DATE = "date";
	private static final String PARAMETER_FROM_GALLERY = "from_gallery";
	private static final String PARAMETER_LATITUDE = "latitude";
	private static final String PARAMETER_LONGITUDE = "longitude";
	private static final String PARAMETER_DEVICE_INFO = "device_info";
	private static final String PARAMETER_DEVICE_STATUS = "device_status";
	
	
	public static void createPicture(Context context, Picture picture, CreatePictureListener listener){
		new CreatePictureThread(context, picture, listener).start();
	}
	
	private static class CreatePictureThread extends BoostThread{
		
		private Context context;
		private Picture picture;
		private CreatePictureListener listener;
		
		/**
		 * listener must be non-null: run calls it without a null check, so a null listener turns
		 * the callback into a NullPointerException.
		 */
		public CreatePictureThread(Context context, Picture picture, CreatePictureListener listener){
			
			this.context = context;
			this.picture = picture;
			this.listener = listener;
			
		}
		
		@Override
		public void run() {
			ImageDto dto = null;
			try {
				// Unlike the expense request, the image is always processed, with the arguments
				// 1000, 1000 and 80, and there is no empty-path check.
				dto = ImageCompressor.decodeFile(picture.getImage(), 1000, 1000, 80);
				File file = new File(dto.isScaled() ? dto.getTempPath() : picture.getImage());
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				
				
				MultipartEntity entity = new MultipartEntity();

				entity.addPart(PARAMETER_IMAGE, new FileBody(file));
				entity.addPart(PARAMETER_GUID, new StringBody(picture.getGuid(), Charset.forName("UTF-8")));
				// getTask() must return non-null; otherwise the NullPointerException is caught and
				// reported through onError.
				entity.addPart(PARAMETER_TASK_GUID, new StringBody(picture.getTask().getGuid(), Charset.forName("UTF-8")));
				entity.addPart(PARAMETER_TIMESTAMP, new StringBody(picture.getTimestampcreated(), Charset.forName("UTF-8")));
				
				PictureData data = picture.getPictureData();
				
				// A missing PictureData sends only the four base fields; within it, each null
				// value is skipped in both the body and the list, e.g. a null latitude with a set
				// longitude sends longitude alone.
				if(data != null){
					if(data.getDate() != null){
						entity.addPart(PARAMETER_DATE, new StringBody(data.getDate(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_DATE, data.getDate()));
					}
					if(data.isFromGallery() != null){
						// Non-string values are sent as their toString text.
						entity.addPart(PARAMETER_FROM_GALLERY, new StringBody(data.isFromGallery().toString(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_FROM_GALLERY, data.isFromGallery().toString()));
					}
					if(data.getLatitude() != null){
						entity.addPart(PARAMETER_LATITUDE, new StringBody(data.getLatitude().toString(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_LATITUDE, data.getLatitude().toString()));
					}
					if(data.getLongitude() != null){
						entity.addPart(PARAMETER_LONGITUDE, new StringBody(data.getLongitude().toString(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_LONGITUDE, data.getLongitude().toString()));
					}
					if(data.getDeviceInfo() != null){
						entity.addPart(PARAMETER_DEVICE_INFO, new StringBody(data.getDeviceInfo().toString(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_DEVICE_INFO, data.getDeviceInfo().toString()));
					}
					if(data.getDeviceStatus() != null){
						entity.addPart(PARAMETER_DEVICE_STATUS, new StringBody(data.getDeviceStatus().toString(), Charset.forName("UTF-8")));
						parameters.add(new BasicNameValuePair(PARAMETER_DEVICE_STATUS, data.getDeviceStatus().toString()));
					}
				}
				
				
				// The list carries the local image path, not the file, and gets its base fields
				// after the optional ones.
				parameters.add(new BasicNameValuePair(PARAMETER_IMAGE, picture.getImage() ));
				parameters.add(new BasicNameValuePair(PARAMETER_GUID, picture.getGuid()));
				parameters.add(new BasicNameValuePair(PARAMETER_TASK_GUID, picture.getTask().getGuid()));
				parameters.add(new BasicNameValuePair(PARAMETER_TIMESTAMP, picture.getTimestampcreated()));

				setRequest("https://boost.example/api/" + URL, parameters);
				// Logs the address and every parameter, including latitude and longitude when
				// present, at debug level.
				Log.d("test_pict", "url: " + "https://boost.example/api/" + URL);
				for(NameValuePair nvp : parameters)
					Log.d("test_pict", "parameter: " + nvp.getName() + ": " + nvp.getValue());
				
				
				// The inherited url field is read only after setRequest has received the address.
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context));
				httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context));
				
				
			    httpPost.setEntity(entity);
			    
			    method = "POST";
			    HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
			    HttpResponse response = httpClient.execute(httpPost);
			    
			    this.response = EntityUtils.toString(response.getEntity());
			    
			    statusCode = response.getStatusLine().getStatusCode();
			    

			    Log.d("test_pict", "statusCode: " + statusCode + " " + response.getStatusLine().getReasonPhrase());
			    
			    // unauthorized: refresh the login, then retry this request
			    if(statusCode == 401){
			    	// A new thread is built because a started Thread cannot be restarted; this
			    	// thread makes no listener call for the 401.
			    	LoginRequest.refresh(context, this, null, new CreatePictureThread(context, picture, listener));
			    }
			    else if(statusCode == 200){
			    	listener.onSuccess();
			    }
			    else
			    	listener.onError();
			    
			} catch (Exception e) {
				Log.d("test_pict", "error: " + e.getMessage());
				e.printStackTrace();
				listener.onError();
			} finally {
			    // Only the temp copy is deleted, and only when scaled, so the original image is
			    // never deleted.
			    if(dto != null && dto.isScaled())
			    	new File(dto.getTempPath()).delete();
			}
		    
			// Reached after the finally block on both the normal and the caught path; an exception
			// thrown by listener.onError inside the catch block skips it.
			super.run();
		}
		
	}
	
	/**
	 * onSuccess follows a 200 response; onError follows other non-401 statuses or exceptions.
	 */
	public interface CreatePictureListener{
		
		/**
		 * Called from the request thread's run method, not the main thread, so an implementation
		 * that updates views must hand that work to the main thread.
		 */
		void onSuccess();
		void onError();
		
	}
}
