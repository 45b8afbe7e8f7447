/*
 * Singleton that subscribes the device to a per-user Firebase Cloud Messaging topic and
 * unsubscribes it again. Both operations first pass through checkToken, which fetches the Firebase
 * instance token once, caches it, and then runs the requested step. subscribe records the user id
 * it used, and unsubscribe leaves that same topic and clears the id, so an unsubscribe only acts
 * after a subscribe in the same process.
 */
package com.melvovio.boost.helpers.managers;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvovio.boost.App;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.preferences.UserInfo;

public class FirebaseManager {

    private static FirebaseManager manager;

    public static FirebaseManager getManager() {
        if (manager == null) {
            manager = new FirebaseManager();
        }
        return manager;
    }

    private String userId;
    private String token;

    private FirebaseManager() {

        Logger.writeLogToFile("FirebaseManager: initializeApp");
        // FirebaseApp is initialized when the singleton is first created, before any messaging
        // call is made.
        FirebaseApp.initializeApp(App.getApp());
    }

    public void subscribe() {
        Logger.writeLogToFile("FirebaseManager: subscribe");
        // check token, subscribe to topic
        checkToken(() -> {
            Logger.writeLogToFile("FirebaseManager: subscribe: onReady");
            // The user id read here is remembered, so unsubscribe leaves the same topic even if
            // the stored user changes later.
            userId = UserInfo.getUserId(App.getApp());
            Logger.writeLogToFile("FirebaseManager: subscribeToTopic: " + userId + "_push.example");
            FirebaseMessaging.getInstance().subscribeToTopic(userId + "_push.example");
        });
    }

    public void unsubscribe() {
        Logger.writeLogToFile("FirebaseManager: unsubscribe");
        // check token, unsubscribe from topic
        checkToken(() -> {
            // Without a recorded id, this instance subscribed to nothing, and unsubscribe does
            // nothing.
            if (userId != null) {
                Logger.writeLogToFile("FirebaseManager: unsubscribeFromTopic: " + userId + "_push.example");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(userId + "_push.example");
                userId = null;
            }
        });
    }

    private void checkToken(OnReady onReady) {
        Logger.writeLogToFile("FirebaseManager: checkToken");
        // if token == null, get token first, otherwise go on right away
        if (token == null) {
            Logger.writeLogToFile("FirebaseManager: checkToken: token == null");
            // The callback runs asynchronously; if fetching the token fails, onReady is never
            // called and the subscribe or unsubscribe is dropped, leaving only a log entry.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                // if token received
                if (task.isSuccessful() && task.getResult() != null) {
                    // save token and on ready
                    token = task.getResult().getToken();
                    Logger.writeLogToFile("FirebaseManager: checkToken: onReady");
                    onReady.onReady();
                } else {
                    Logger.writeLogToFile("FirebaseManager: checkToken: !task.isSuccessful() || task.getResult() == null");
                }
            });
        } else {
            Logger.writeLogToFile("FirebaseManager: checkToken: onReady");
            onReady.onReady();
        }
    }

    private interface OnReady {
        void onReady();
    }
}
