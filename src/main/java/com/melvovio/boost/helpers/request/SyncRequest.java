/*
 * Uploads locally stored availability entries and, once the server accepts them, flags the
 * matching stored rows as synced. sync reads the user id into the static userId field before
 * calling createJson, because getDayPart writes that field into every entry. The JSON is built on
 * the caller's thread, and only the finished string and the entry list cross to SyncThread. The
 * thread posts it with token and user id headers; on 200 it updates the database before posting
 * onSyncComplete, 401 hands a new thread with the same agenda string to LoginRequest.refresh, and
 * other codes or exceptions post onError.
 */
package com.melvovio.boost.helpers.request;

import android.app.Activity;

import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Useravailability;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * Sends the given availability entries as one JSON string in the "agenda" form field. On 200 it
 * marks the sent entries that are still stored as sent as synced.
 */
public final class SyncRequest {

    private static final String URL = "useravailability/sync";
    private static final String PARAMETER_AGENDA = "agenda";
    private static final String JSON_OBJECT_NAME = "agenda";

    private static final String JSON_USERID = "userid";
    private static final String JSON_GUID = "guid";
    private static final String JSON_DAYPART = "daypart";
    private static final String JSON_DATE = "date";
    private static final String JSON_STATUS = "status";
    private static final String JSON_IS_DELETED = "isdeleted";
    private static final String JSON_TIMESTAMP_CREATED = "timestampcreated";
    private static final String JSON_TIMESTAMP_LOCAL = "timestamplastlocalupdate";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Set by sync just before createJson runs, and read by getDayPart while the JSON is built.
     */
    private static String userId;

    public interface SyncListener {
        void onSyncComplete();

        void onError();
    }

    /**
     * Building the JSON here gives the thread a fixed snapshot: edits made after this call are not
     * uploaded, though onComplete still checks them against the stored rows.
     */
    public static void sync(Activity activity, SyncListener listener,
            List<Useravailability> eventList) {

        userId = UserInfo.getUserId(activity);
        String eventStr = createJson(eventList);
        new SyncThread(activity, listener, userId, eventStr, eventList).start();

    }

    /**
     * For two entries the result is {"agenda":[{...},{...}]}, and for an empty list it is
     * {"agenda":[]}. If any entry fails to serialize, the array is never attached and the string
     * is {}.
     */
    private static String createJson(List<Useravailability> eventList) {

        JSONObject eventObject = new JSONObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String formattedDate = "";
        try {
            formattedDate = sdf.format(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            JSONArray agenda = new JSONArray();
            for (Useravailability availability : eventList) {
                agenda.put(getDayPart(formattedDate, availability));
            }

            eventObject.put(JSON_OBJECT_NAME, agenda);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventObject.toString();
    }

    /**
     * Builds one agenda element from the entry's fields plus the shared userId; isdeleted is
     * always sent as the string "0".
     */
    private static JSONObject getDayPart(String formattedDate, Useravailability availability) throws JSONException {
        JSONObject event = new JSONObject();
        event.put(JSON_USERID, userId);
        event.put(JSON_GUID, availability.getGuid());
        event.put(JSON_DATE, availability.getDate());
        event.put(JSON_STATUS, availability.getUseravailabilitystatus());
        event.put(JSON_DAYPART, availability.getDaypart());
        event.put(JSON_TIMESTAMP_CREATED, availability.getTimestamplastlocalupdate());
        event.put(JSON_TIMESTAMP_LOCAL, availability.getTimestamplastlocalupdate());
        event.put(JSON_IS_DELETED, "0");

        return event;
    }

    /**
     * Keeps the sent entry list alongside the serialized agenda, so onComplete can match the
     * server's acceptance back to stored rows.
     */
    private static class SyncThread extends BoostThread {

        private Activity activity;
        private SyncListener listener;
        private String agenda;
        private String userid;
        private List<Useravailability> eventList;

        public SyncThread(Activity activity, SyncListener listener, String userId, String agenda, List<Useravailability> eventList) {
            super();
            this.activity = activity;
            this.listener = listener;
            this.userid = userId;
            this.agenda = agenda;
            this.eventList = eventList;
        }

        @Override
        public void run() {

            // The whole JSON string travels as a single url-encoded form field.
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair(PARAMETER_AGENDA, agenda));

            setRequest("https://boost.example/api/" + URL, parameters);

            try {
                HttpPost post = new HttpPost(this.url);
                post.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(activity));
                post.addHeader(RequestConstants.HEADER_USERID, this.userid);
                this.method = "POST";
                post.setEntity(new UrlEncodedFormEntity(parameters));
                HttpClient httpclient = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse resp = httpclient.execute(post);
                // Logged as soon as execute returns, before the status is known.
                Logger.log(Logger.Type.DEBUG, SyncRequest.class.toString(), "REQUEST FINISHED");
                response = EntityUtils.toString(resp.getEntity());
                statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    onComplete();
                } else if (statusCode == 401) {
                    // Refresh users apitoken + relaunch the previous request.
                    LoginRequest.refresh(activity, this, new LoginRequest.RefreshListener() {
                                @Override
                                public void onError() {
                                    // SyncThread.this is needed because the anonymous
                                    // RefreshListener declares its own onError, which a plain call
                                    // would reach instead, recursing.
                                    SyncThread.this.onError();
                                }
                            },
                            new SyncThread(activity, listener, userid, agenda, eventList));
                } else {
                    onError();
                }
            } catch (Exception e) {
                // Any exception while posting or reading the reply ends in onError on the UI
                // thread.
                e.printStackTrace();
                onError();
            }
            super.run();
        }

        /**
         * This runs on the worker thread before the UI callback. It flags only the entries of the
         * agenda just sent whose stored status is still the one sent; an entry added or changed
         * meanwhile stays unsynced.
         */
        public void onComplete() {
            for (Useravailability sent : eventList) {
                // Each row is looked up again by id, so an entry deleted since the upload is
                // skipped.
                Useravailability stored = Useravailability.findById(Useravailability.class, sent.getId());
                // Rows already flagged are skipped, so they are not saved again.
                if (stored != null && !stored.isSynced() && stored.getUseravailabilitystatus().equals(sent.getUseravailabilitystatus())) {
                    stored.setSynced(true);
                    stored.save();
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSyncComplete();
                }
            });
        }

        /**
         * Posts to the UI thread and, unlike onComplete, changes no stored rows.
         */
        public void onError() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        }
    }
}
