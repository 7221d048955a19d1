/*
 * Service that sends an allpartyrequest sync for the linked place each time it is started with an
 * intent, passing the intent's Source extra to PartyRequestSync. It runs only for a linked place
 * with a completed login, and otherwise logs why it skipped. onDestroy cancels the alarm that
 * targets this service.
 */
package com.velmerex.list.NoshList.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import analytics.AppLogger;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist.PartyRequestSync;

import app.waitlist2.AppPreferences;

public class PartyRequestService extends Service {

    // String holds the source from which the service is called
    private String source;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Method Sends the request to the Party Notifications
    private void sendPartyRequest() {
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
        long placeId = prefs.getLong("placeId", 0);
        boolean isLoggedIn = prefs.getBoolean("hasCompletedLogin", false);
        if (placeId > 0 && isLoggedIn) {
            // notification_enable is "1" only when a device token is stored.
            String firebaseToken = prefs.getString("new_device_id", "");
            String notificationEnable = firebaseToken.isEmpty() ? "0" : "1";
            // Only whether a Clover auth token exists is logged, never the token itself
            AppLogger.logEvent(this, "sending notification enable value :- " + notificationEnable, "is clover user :- " + CommonListApp.isSyncEnabled() + " Clover auth token present :- " + !TextUtils.isEmpty(AppPreferences.getCloverAuthToken(this)));
            // The query is a relative path, unlike the full URLs the IntentService syncs build.
            String query = "api/allpartyrequest?" +
                    "order=asc&place_id=" + placeId + "&notification_enable=" + notificationEnable;
            PartyRequestSync partyRequestSync = new PartyRequestSync(this, query);
            partyRequestSync.setBaseQuery(source);
            partyRequestSync.startSync();
        } else {
            AppLogger.logEvent(this, "All Party Request did not execute.", "AT:- PartyRequestService due to placeId = " + placeId + ", isLoggedIn = " + Boolean.toString(isLoggedIn));
        }
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent(this, PartyRequestService.class);
        // cancel only matches a PendingIntent made with the same intent and request code 1, so
        // alarms set with another code remain.
        PendingIntent sender = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent, as on a sticky restart, skips the request.
        if (intent == null) {
            return;
        }
        source = intent.getStringExtra("Source");
        // A null or empty Source extra becomes "", so setBaseQuery never gets null.
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        sendPartyRequest();
    }
}
