/*
 * Fetches instruction schemes for a batch of user planning slots, one background thread per slot,
 * and starts the instruction downloads once the whole batch is done. init sets a shared counter to
 * the batch size. Each getScheme thread GETs the scheme, passes a 200 body to
 * InstructionParser.parseScheme, then decrements the counter whether or not the request worked.
 * The thread that brings the counter to zero calls InstructionsUtil.downloadAll and then
 * startPeriodDownload.
 */
package com.melvovio.boost.helpers.request.instructions;

import com.melvovio.boost.App;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.parser.InstructionParser;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.BoostThread;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.helpers.ssl.BoostSSLSocketFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class GetSchemeRequest {

    /**
     * Format template that run fills with the user id, slot id and language, in that order,
     * through String.format.
     */
    private final static String URL = "https://boost.example/api/"
            + "instruction/getScheme?HTTP_USERID=%s&userplanningslotId=%s&lang=%s";

    /**
     * Shared by all GetSchemeThreads. AtomicInteger keeps concurrent decrements from losing
     * counts.
     */
    private static AtomicInteger requestsCount = new AtomicInteger();

    /**
     * Call this with the number of getScheme calls about to be made, before the first one starts.
     * With init(3) and three calls, only the third thread to finish sees 0. A count that is too
     * low fires the downloads early. Without init, the first decrement gives -1 and zero is never
     * reached.
     */
    public static void init(int count) {
        requestsCount = new AtomicInteger(count);
    }

    public static void getScheme(String userplanningslotId) {
        new GetSchemeThread(userplanningslotId).start();
    }

    private static class GetSchemeThread extends BoostThread {

        private String userplanningslotId;

        public GetSchemeThread(String userplanningslotId) {
            this.userplanningslotId = userplanningslotId;
        }

        @Override
        public void run() {
            try {
                App app = App.getApp();
                String userId = UserInfo.getUserId(app);
                // Same language mapping as the instruction download: every "de" substring becomes
                // "gsw-ch".
                String lang = Language.getLanguage(app).replace("de", "gsw-ch");

                this.url = String.format(URL, userId, userplanningslotId, lang);
                Logger.writeLogToFile("GetSchemeRequest url: " + this.url);

                HttpGet request = new HttpGet(url);
                request.addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(app));
                request.addHeader(RequestConstants.HEADER_USERID, userId);
                method = "GET";

                HttpClient client = BoostSSLSocketFactory.sslClient(new DefaultHttpClient());
                HttpResponse httpResponse = client.execute(request);

                response = EntityUtils.toString(httpResponse.getEntity());
                statusCode = httpResponse.getStatusLine().getStatusCode();

                Logger.writeLogToFile("GetSchemeRequest response: " + response);
                Logger.writeLogToFile("GetSchemeRequest statusCode: " + statusCode);

                // A non-200 response is only logged. Nothing is parsed and no retry is made, but
                // the thread still counts down below.
                if (statusCode == 200) {

                    InstructionParser.parseScheme(response);
                }
            } catch (Exception e) {
                e.printStackTrace();

                Logger.writeLogToFile("GetSchemeRequest: error: " + e.getMessage() + "(" + userplanningslotId + ")");
            }

            // Placed outside the try so failed requests also count down. Otherwise a single error
            // would keep the batch from ever reaching zero.
            Logger.writeLogToFile("GetSchemeRequest requestsCount: " + requestsCount.get());
            if (requestsCount.decrementAndGet() == 0) {
                Logger.writeLogToFile("GetSchemeRequest downloadAll");

                InstructionsUtil.downloadAll();
                // Runs only in the one thread that saw zero, after downloadAll has returned.
                InstructionsUtil.startPeriodDownload();
            }

            super.run();
        }
    }
}
