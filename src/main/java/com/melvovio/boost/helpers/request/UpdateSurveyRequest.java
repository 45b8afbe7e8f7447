/*
 * Uploads a filled-in survey as a multipart POST on a background thread: text parts for the guid,
 * answers, task id, survey id and a timestamp, plus the image and signature files added by
 * SurveyUtils. updateSurvey fixes the timestamp on the caller's thread, so a retried upload
 * carries the time of the first attempt. UpdateSurveyThread holds the context only weakly and
 * reads the token and user id through it at send time. On 401 it passes a copy of itself to
 * LoginRequest.refresh with no refresh listener. It calls the RequestListener directly on the
 * worker thread, and only if one was given.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class UpdateSurveyRequest {

    private static final String URL = "survey/update";

    private static final String PARAMETER_GUID = "guid";
    private static final String PARAMETER_QUESTION_ANSWERS = "questionanswers";
    private static final String PARAMETER_TASK_ID = "taskid";
    private static final String PARAMETER_TIMESTAMP = "datetime";
    private static final String PARAMETER_SURVEY_ID = "surveyid";
    private static final String PARAMETER_SIGNATURE = "signature";
    private static final String PARAMETER_PICTURES_DATA = "picturesdata";
    private static final String PARAMETER_SIG_QUESTION_ID = "signaturequestionid";

    /**
     * images and signatures are passed through to SurveyUtils as maps; listener may be null.
     */
    public static void updateSurvey(Context context, String guid, String answers, String surveyId,
                                    String taskId, Map<String, String> images, Map<String, String> signatures, RequestListener listener) {
        String timeStamp = getTimeStamp();
        new UpdateSurveyThread(context, guid, answers, surveyId, taskId, timeStamp,
                images, signatures, listener).start();
    }

    /**
     * The pattern gives 24-hour time to the second in the default locale; if formatting threw, an
     * empty timestamp would be sent.
     */
    private static String getTimeStamp() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        String formattedDate = "";

        try {
            formattedDate = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    private static final class UpdateSurveyThread extends BoostThread {

        private String guid;
        private String answers;
        private String surveyId;
        private String taskId;
        private String timestamp;
        /**
         * A weak reference does not keep the context alive, and get() returns null once the
         * context has been collected.
         */
        private WeakReference<Context> context;
        private Map<String, String> images;
        private Map<String, String> signatures;
        private RequestListener listener;

        public UpdateSurveyThread(Context context, String guid, String answers, String surveyId,
                                  String taskId, String timestamp, Map<String, String> images, Map<String, String> signatures, RequestListener listener) {

            this.guid = guid;
            this.surveyId = surveyId;
            this.taskId = taskId;
            this.context = new WeakReference<Context>(context);
            this.answers = answers;
            this.timestamp = timestamp;
            this.images = images;
            this.signatures = signatures;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Both this early return and the normal path end in super.run().
            if (context == null || context.isEnqueued()) {
                super.run();
                return;
            }

            try {
                // The multipart entity is what is actually sent, and every text part is encoded as
                // UTF-8.
                MultipartEntity entity = new MultipartEntity();
                entity.addPart(PARAMETER_GUID, new StringBody(guid, Charset
                        .forName("UTF-8")));
                entity.addPart(PARAMETER_QUESTION_ANSWERS, new StringBody(answers, Charset
                        .forName("UTF-8")));
                entity.addPart(PARAMETER_TASK_ID, new StringBody(taskId, Charset
                        .forName("UTF-8")));
                entity.addPart(PARAMETER_SURVEY_ID, new StringBody(surveyId, Charset
                        .forName("UTF-8")));
                entity.addPart(PARAMETER_TIMESTAMP, new StringBody(timestamp, Charset
                        .forName("UTF-8")));
                // Images and signatures go through the same helper, images first, so their parts
                // follow the five text parts in that order.
                SurveyUtils.addFiles2MultipartEntity(entity, images);
                SurveyUtils.addFiles2MultipartEntity(entity, signatures);

                // This list repeats the same values plus the per-question file names from
                // SurveyUtils and is only handed to setRequest; the post body is the multipart
                // entity.
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair(PARAMETER_GUID, guid));
                parameters.add(new BasicNameValuePair(PARAMETER_QUESTION_ANSWERS, answers));
                parameters.add(new BasicNameValuePair(PARAMETER_TASK_ID, taskId));
                parameters.add(new BasicNameValuePair(PARAMETER_SURVEY_ID, surveyId));
                parameters.add(new BasicNameValuePair(PARAMETER_TIMESTAMP, timestamp));
                SurveyUtils.addFileNameForQuestionId(parameters, images);
                SurveyUtils.addFileNameForQuestionId(parameters, signatures);

                setRequest("https://boost.example/api/" + URL, parameters);

                HttpPost post = new HttpPost(this.url);
                // context.get() is called separately for each header and for the retry, so each
                // call sees whatever the weak reference holds at that moment.
                post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(context.get()));
                post.addHeader(RequestConstants.HEADER_USERID,
                        UserInfo.getUserId(context.get()));

                post.setEntity(entity);
                this.method = "POST";
                HttpClient httpclient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse resp = httpclient.execute(post);
                response = EntityUtils.toString(resp.getEntity());

                statusCode = resp.getStatusLine().getStatusCode();
                // 401 is checked first. The retry copy is built from the same fields, including
                // the original timestamp, and a failed refresh is not reported here because no
                // refresh listener is passed.
                if (statusCode == 401) {
                    LoginRequest.refresh(context.get(), this, null,
                            new UpdateSurveyThread(context.get(), guid, answers, surveyId, taskId,
                                    timestamp, images, signatures, listener));
                } else if (statusCode == 200) {
                    // Success and error are called directly on this worker thread, so a listener
                    // that touches views must switch threads itself.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            } catch (Exception exc) {
                // Any exception while building the parts or sending reports onError, if a listener
                // exists.
                exc.printStackTrace();

                if (listener != null) {
                    listener.onError();
                }
            }

            super.run();
        }
    }
}
