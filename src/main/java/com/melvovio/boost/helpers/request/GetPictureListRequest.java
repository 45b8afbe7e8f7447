/*
 * Fetches the picture list of one task and downloads each picture that is not yet stored locally.
 * GetPictureListThread posts the task id and decodes a 200 body with Gson into a PicturesResponse.
 * For each picture that is not marked deleted and has no local row with the same guid, it starts a
 * GetPictureRequest, whose success callback saves a new Picture linked to the task. The listener
 * is told of success as soon as those downloads have been started, not when they finish. A 401
 * passes a fresh copy of the thread to LoginRequest.refresh.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.PicturesResponse;
import com.melvovio.boost.helpers.enitities.Task;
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
import org.json.JSONException;

public final class GetPictureListRequest {
    private static final String URL = "task/pictures";
    /**
     * This endpoint expects the task id under the key tid, not task_id as in the expenses request.
     */
    private static final String PARAMETER_TASK_ID = "tid";

    public static void getImageList(Activity context, Task task, GetPictureListListener listener) {
        new GetPictureListThread(context, task, listener).start();
    }

    private static class GetPictureListThread extends BoostThread {

        /**
         * A strong reference, so the null checks in onSuccess and onError only catch a null passed
         * to the constructor.
         */
        private Activity context;
        private Task task;
        private GetPictureListListener listener;


        public GetPictureListThread(Activity context, Task task, GetPictureListListener listener) {
            super();

            this.context = context;
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(PARAMETER_TASK_ID, task.getTaskid()));

                setRequest("https://backend.example/api/" + URL, nameValuePairs);

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context));
                httpPost.addHeader(RequestConstants.HEADER_USERID, UserInfo.getUserId(context));
                method = "POST";
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpClient httpClient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = httpClient.execute(httpPost);

                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();


                // A 200 runs handleResponse and then onSuccess; if Gson throws while decoding,
                // onSuccess is skipped and the catch below reports an error.
                if (statusCode == 200) {
                    handleResponse(response);
                    // Reached once every download has been started; each download runs on its own
                    // thread and may still be in progress.
                    onSuccess();
                }
                else if (statusCode == 401) {
                    // A new thread with the same context, task and listener is passed because this
                    // started thread cannot be started again.
                    LoginRequest.refresh(context, this, new LoginRequest.RefreshListener() {
                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    }, new GetPictureListThread(context, task, listener));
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

        /**
         * Gson does not throw JSONException; a malformed body surfaces as a Gson runtime exception
         * and is caught in run().
         */
        private void handleResponse(String response) throws JSONException {
            Gson gson = new Gson();
            PicturesResponse pictureResponse = gson.fromJson(response, PicturesResponse.class);

            // Load the pictures
            if (pictureResponse.getPictures() != null && pictureResponse.getPictures().size() > 0) {
                // Pictures flagged as deleted are not downloaded, and a missing or empty list
                // downloads nothing.
                for (Picture picture : pictureResponse.getPictures()) {
                    if (!picture.isDeleted()) loadPicture(picture);
                }
            }
        }

        private void loadPicture(final Picture picture) {
            // Looks up stored pictures by guid, and any match skips the download: with guids A and
            // B where only A is stored, only B is fetched.
            List<Picture> pictures = Picture.find(Picture.class, "guid = ?", picture.getGuid());

            if (pictures == null || pictures.size() == 0) {
                // Passing false makes GetPictureRequest write to the external pictures directory
                // instead of private app storage.
                GetPictureRequest.getPicture(context, picture.getImageUrl(), false, new GetPictureRequest.GetPictureListener() {
                    @Override
                    public void onSuccess(String imageUrl) {
                        // Runs on the download thread; imageUrl here is the local path of the
                        // saved file, which becomes the picture's image.
                        Picture newPicture = new Picture();
                        newPicture.setDeleted(false);
                        newPicture.setGuid(picture.getGuid());
                        newPicture.setImage(imageUrl);
                        newPicture.setTask(task);
                        newPicture.save();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        private void onSuccess() {
            if (context == null) return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }

        private void onError() {
            if (context == null) return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Only success or failure is reported; the downloaded pictures are reached through the stored
     * Picture rows.
     */
    public interface GetPictureListListener {
        void onSuccess();
        void onError();
    }
}
