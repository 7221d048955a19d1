/*
 * Receives Firebase Cloud Messaging callbacks. It turns the "data" entry of a push into a
 * JSONObject for PushNotificationHandler, and it stores each new registration token in
 * preferences.
 */
package com.velmerex.list.NoshList.util;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.waitlist.NoshListDatabaseHelper;

import org.json.JSONObject;

import app.waitlist2.PushNotificationHandler;

public class WaitlistMeFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> dataMap = remoteMessage.getData();
        if (dataMap.get("data") != null) {
            String pushMessage = String.valueOf(dataMap.get("data"));
            // Changes u'-prefixed values into plain single-quoted strings and strips "data."
            // prefixes, so that the lenient org.json parser accepts the text.
            pushMessage = pushMessage.replace(": u'", ": '").replace("data.", "");
            JSONObject data = null;
            try {
                data = new JSONObject(pushMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handler is created even when parsing failed, in which case data is null.
            new PushNotificationHandler(this, data);

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(this);
        sharedPreferences.edit().putString("firebase_token", token).apply();
        // The token is saved under two keys. new_device_id is the key the sync services check to
        // set notification_enable.
        sharedPreferences.edit().putString("new_device_id", token).apply();

    }
}
