/*
 * Base thread for HTTP requests that times each run and logs its outcome. start resets statusCode
 * and response and records the start time on the caller's thread before the new thread begins.
 * Subclasses fill url, method, response and statusCode in run, and must finish by calling
 * super.run, which triggers onComplete.
 */
package com.melvovio.boost.helpers.request.util;

import com.melvovio.boost.helpers.Logger;

import java.util.List;

import org.apache.http.NameValuePair;

public class BoostThread extends Thread {

    public static final String GET = "GET";
    public static final String POST = "POST";
    private static final String PARAMETERS = "parameters";
    private volatile long startTime;
    protected String url;
    private List<NameValuePair> parameters;
    protected String response;
    protected String method;
    protected int statusCode;

    protected void setRequest(String url, List<NameValuePair> parameters) {
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    public synchronized void start() {
        beforeStart();
        super.start();
    }

    @Override
    public void run() {
        // With no Runnable target, Thread.run does nothing, so this effectively just calls
        // onComplete.
        super.run();
        onComplete();
    }

    private void beforeStart() {
        statusCode = 0;
        response = null;
        startTime = System.currentTimeMillis();
    }

    private void onComplete() {
        long timeSpent = System.currentTimeMillis() - startTime;
        Logger.logRequestStatus(String.format("%s: %s", method, url), timeSpent);
        // parameters is set only through setRequest; when it is null, parameter logging is
        // skipped.
        if (parameters != null) {
            Logger.log(Logger.Type.DEBUG, PARAMETERS, parametersToString());
        }
        if (response != null) {
            Logger.log(Logger.Type.DEBUG, Integer.toString(statusCode), response);
        }
    }

    private String parametersToString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (NameValuePair nameValuePair : parameters) {
            // Each pair becomes one line, e.g. name taskid with value 7 gives "taskid: 7\n".
            stringBuilder.append(String.format("%s: %s\n", nameValuePair.getName(), nameValuePair.getValue()));
        }
        return stringBuilder.toString();
    }
}
