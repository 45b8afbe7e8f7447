/*
 * Downloads one image over an authenticated GET, writes it to a local file and reports the file's
 * absolute path. GetPictureThread builds the full address from the relative imageUrl. On a 200 it
 * streams the body either into a private app file or into a new file in the external pictures
 * directory, chosen by saveToInternalStorage. A 401 passes a fresh copy of the thread to
 * LoginRequest.refresh, and other statuses and exceptions go to onError. Success is reported on
 * the download thread, errors on the UI thread.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class GetPictureRequest {

    /**
     * 32768 bytes, or 32 KiB, copied per read while the body is streamed to disk.
     */
    private static final int BUFFER_SIZE = 32768;

    public static void getPicture(Activity activity, String imageUrl, boolean saveToInternalStorage, GetPictureListener listener) {
        new GetPictureThread(activity, imageUrl, saveToInternalStorage, listener).start();
    }

    private static class GetPictureThread extends BoostThread {
        private Activity activity;
        private String imageUrl;
        private GetPictureListener listener;
        private boolean saveToInternalStorage;

        public GetPictureThread(Activity activity, String imageUrl, boolean saveToInternalStorage, GetPictureListener listener) {
            super();
            this.activity = activity;
            this.imageUrl = imageUrl;
            this.listener = listener;
            this.saveToInternalStorage = saveToInternalStorage;
        }

        @Override
        public void run() {
            try {
                url = "https://backend.example" + imageUrl.replace("\\/", "/");

                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                httpGet.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(activity));
                method = "GET";

                HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = httpClient.execute(httpGet);

                // The body is not read into response, because handleResponse streams it straight
                // to a file.
                statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    handleResponse(httpResponse);
                }
                else if (statusCode == 401) {
                    // A new thread with the same arguments is passed because this started thread
                    // cannot be started again.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetPictureThread(activity, imageUrl, saveToInternalStorage, listener));
                }
                else {
                    onError();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                onError();
            }

            super.run();
        }

        private void onError() {
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }

        private void handleResponse(HttpResponse response) {
            try {
                final HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();

                FileOutputStream fileOutputStream;
                String fileUrl;

                if (saveToInternalStorage) {
                    String filename = "sigrature_" + System.currentTimeMillis() + ".jpg";
                    // MODE_PRIVATE creates the file in the app's private files directory, which is
                    // why fileUrl is built from getFilesDir() and the same filename.
                    fileOutputStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);
                    fileUrl = activity.getApplicationContext().getFilesDir() + "/" + filename;
                }
                else {
                    // Create the file
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES, "JPEG_" + System.currentTimeMillis() + ".jpg");
                    // Creates the file before it is opened for writing; if the pictures directory
                    // does not exist this throws an IOException, which is reported through
                    // onError.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    fileUrl = file.getAbsolutePath();
                }

                // Read the response and save the file
                int bytesRead = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                try {
                    // read returns -1 at the end of the stream, which ends the loop, and each pass
                    // writes only the bytes actually read.
                    while ((bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileOutputStream.flush();
                } finally {
                    // Both streams are closed even when a read or write fails, before the
                    // IOException reaches the outer catch.
                    fileOutputStream.close();
                    inputStream.close();
                }

                // Report the saved file path
                if (listener != null) listener.onSuccess(fileUrl);
            }
            catch (IOException e) {
                e.printStackTrace();
                onError();
            }
        }
    }

    /**
     * onSuccess receives the absolute path of the saved local file, not the remote address.
     */
    public interface GetPictureListener {
        void onSuccess(String imageUrl);
        void onError();
    }
}
