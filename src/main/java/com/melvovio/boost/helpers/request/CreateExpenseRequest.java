/*
 * Sends an expense to the server as a multipart POST on its own thread; create and update differ
 * only in the sub-path handed to CreateExpenseThread. Its run copies every expense field into a
 * UTF-8 multipart body, attaches the image or its scaled temp copy, and adds the stored API token
 * and user id as headers. A 200 calls onSuccess, a 401 passes a fresh copy of the thread to
 * LoginRequest.refresh, and other statuses or exceptions call onError. A scaled temp image is
 * deleted before BoostThread's run is called.
 */
package com.melvovio.boost.helpers.request;

import android.content.Context;

import com.melvovio.boost.helpers.ImageCompressor;
import com.melvovio.boost.helpers.ImageDto;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.request.util.RequestListener;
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

public final class CreateExpenseRequest {

	/**
	 * Appended to the API base address; the chosen path is the only difference between a create
	 * and an update request.
	 */
	private static final String URL_CR = "expense/create";
	private static final String URL_UP = "expense/update";
	
	public static void create(Context context, Expense exp, RequestListener listener){
		// Returns at once; the outcome reaches the listener from the new thread.
		new CreateExpenseThread(context, exp, URL_CR, listener).start();
	}
	
	public static void update(Context context, Expense exp, RequestListener listener){
		new CreateExpenseThread(context, exp, URL_UP, listener).start();
	}
	
	/**
	 * Keeps every constructor argument, so a 401 can build an identical new thread for the retry.
	 */
	public static class CreateExpenseThread extends BoostThread{
		
		private Context context;
		private Expense expense;
		private RequestListener listener;
		
		private String subUrlPath;
		
		public CreateExpenseThread(Context context, Expense expense, String url, RequestListener listener){
			this.context = context;
			this.expense = expense;
			this.subUrlPath = url;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			// Stays null when there is no image, which also skips the temp cleanup below.
			ImageDto dto = null;
			try {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart(ExpenseContstants.TASK_ID, new StringBody(expense.getTaskid(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.NAME, new StringBody(expense.getName(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.DESCRIPTION, new StringBody(expense.getDescription(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.DATE, new StringBody(expense.getDate(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.AMOUNT, new StringBody(expense.getAmount(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.MILEAGE, new StringBody(expense.getMileage(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.TRAVEL_TIME, new StringBody(expense.getTraveltime(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.TRANSPORT_TYPE, new StringBody(expense.getTransporttype(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.GUID, new StringBody(expense.getGuid(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.EXPENSEPICTURE_GUID, new StringBody(expense.getExpensepictureguid(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.TIMESTAMP_CREATED, new StringBody(expense.getTimestampcreated(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.TYPE, new StringBody(expense.getType(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.SUBTYPE, new StringBody(expense.getSubtype(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.TAX, new StringBody(expense.getTax(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.ACCOUNT_NUMBER, new StringBody(expense.getAccountnumber(), Charset.forName("UTF-8")));
				entity.addPart(ExpenseContstants.PAYMENT_WITH_COMPANY_CARD, new StringBody(expense.getPaymentwithcompanycard(), Charset.forName("UTF-8")));
				
				
				// An empty image path means no attachment; a null path throws here and ends in
				// onError through the catch block.
				if(!expense.getImage().equals("")) {
					// decodeFile is given the arguments 1000, 1000 and 100; when it reports the
					// image as scaled, its temp copy is uploaded instead of the original path.
					dto = ImageCompressor.decodeFile(expense.getImage(), 1000, 1000, 100);
					File file = new File(dto.isScaled() ? dto.getTempPath() : expense.getImage());
					entity.addPart(ExpenseContstants.IMAGE, new FileBody(file));
				}
				
				// This list holds the same sixteen fields as the multipart body, in a slightly
				// different order, and when an image exists it carries the local path rather than
				// the file.
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair(ExpenseContstants.TASK_ID, expense.getTaskid()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.NAME, expense.getName()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.DESCRIPTION, expense.getDescription()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.DATE, expense.getDate()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.AMOUNT, expense.getAmount()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.MILEAGE, expense.getMileage()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.TRAVEL_TIME, expense.getTraveltime()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.TRANSPORT_TYPE, expense.getTransporttype()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.GUID, expense.getGuid()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.TIMESTAMP_CREATED, expense.getTimestampcreated()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.TYPE, expense.getType()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.SUBTYPE, expense.getSubtype()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.TAX, expense.getTax()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.ACCOUNT_NUMBER, expense.getAccountnumber()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.EXPENSEPICTURE_GUID, expense.getExpensepictureguid()));
				if(!expense.getImage().equals(""))
					parameters.add(new BasicNameValuePair(ExpenseContstants.IMAGE, expense.getImage()));
				parameters.add(new BasicNameValuePair(ExpenseContstants.PAYMENT_WITH_COMPANY_CARD, expense.getPaymentwithcompanycard()));
				// Hands the full address and the field list to the inherited setRequest; the
				// inherited url read on the next line is what the POST targets.
				setRequest("https://boost.example/api/" + subUrlPath, parameters);
				
				HttpPost httpPost = new HttpPost(url);
				// Header values come from preferences and are null if the token or user id was
				// never saved.
				httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context));
				httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context));
				
			    httpPost.setEntity(entity);
			
			    method = "POST";
			    HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
			    HttpResponse response = httpClient.execute(httpPost);
			    // The body is read into the inherited response field before the status is checked,
			    // so it is kept for error statuses too.
			    this.response = EntityUtils.toString(response.getEntity());
			    
			    statusCode = response.getStatusLine().getStatusCode();
			    // unauthorized: refresh the login, then retry this request
			    if(statusCode == 401){
			    	// A started Thread cannot be started again, so the retry is a new thread built
			    	// from the same context, expense, path and listener; this thread itself makes
			    	// no listener call for the 401.
			    	LoginRequest.refresh(context, this, null, new CreateExpenseThread(context, expense, subUrlPath, listener));
			    }
			    else if(statusCode == 200){
			    	// The listener is optional here; with a null listener the outcome is simply
			    	// dropped.
			    	if(listener != null)
			    		listener.onSuccess();
			    }
			    else{
			    	if(listener != null)
			    		listener.onError();
			    }
			    
			} catch (Exception e) {
				// Any exception from building, sending or reading the request lands here, so the
				// listener sees onError instead of the exception.
				e.printStackTrace();
				if(listener != null)
		    		listener.onError();
			} finally {
			    // Deletes only a scaled temp copy, whether the upload succeeded, failed or threw.
			    if(dto != null)
			    	if(dto.isScaled())
			    		new File(dto.getTempPath()).delete();
			}
			// Runs after the listener call and the temp-file cleanup, on both the normal and the
			// caught-exception path.
			super.run();
		}
	}
}
