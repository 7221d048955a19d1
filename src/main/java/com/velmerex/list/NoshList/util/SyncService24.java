/*
 * IntentService that fetches parties from the last 24 hours for a linked, logged-in place through
 * PartySyncRequest tagged "24hrs". The is24Running preference is true while a request is started,
 * and every path that makes no request sets it to false. The start date is kept in
 * last24UpdateDate, and a stored 24Cursor continues paging.
 */
package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.PartySyncRequest;

/**
 * IntentService that fetches the last 24 hours of data from the API
 */
public class SyncService24 extends IntentService {

    // Constructor
    public SyncService24() {
        super("SyncService24");
    }

    // Method runs as the background thread
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);
        long placeId = sharedPreferences.getLong("placeId", 0);
        boolean isLoggedIn = sharedPreferences.getBoolean("hasCompletedLogin", false);
        // Unlike the history service, the running flag is set only after this check passes, so an
        // unlinked or logged-out device never sets it to true.
        if (placeId > 0 && isLoggedIn) {
            sharedPreferences.edit().putBoolean("is24Running", true).apply();
            String firebaseToken = sharedPreferences.getString("new_device_id", "");
            String notificationEnable = firebaseToken.isEmpty() ? "0" : "1";
            String last24HoursDate = sharedPreferences.getString("last24UpdateDate", "");
            String date = "";
            if (last24HoursDate.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                // Example: on a first run at time T, the query date is T minus 24 hours minus 5
                // seconds, converted by NoshUtils.toSeconds, and T minus 24 hours in milliseconds
                // is saved.
                calendar.add(Calendar.MINUTE, -(24 * 60));
                long timeInSeconds = calendar.getTimeInMillis() - (5 * 1000);
                date = NoshUtils.toSeconds(String.valueOf(timeInSeconds));
                sharedPreferences.edit().putString("last24UpdateDate", String.valueOf(calendar.getTimeInMillis())).apply();
            } else {
                // Later runs start 5000 ms before the saved time.
                date = NoshUtils.toSeconds(String.valueOf(Long.valueOf(last24HoursDate) - (5 * 1000)));
            }
            String query = "https://www.service.example/api/allparties?" +
                    "order=desc&place_id=" + placeId +
                    "&notification_enable=" + notificationEnable +
                    "&date=" + date +
                    "&limit=100" +
                    "&ccd=" + "sync24";
            String cursor = sharedPreferences.getString("24Cursor", "");
            // Without a cursor, a request is made only on the first run. After that the service
            // just clears the flag until a cursor is stored.
            if (cursor.length() > 0 || last24HoursDate.isEmpty()) {
                if (cursor.length() > 0) {
                    query = query + "&cursor=" + cursor;
                }
                PartySyncRequest partySyncRequest = new PartySyncRequest(context, query, "24hrs");
                partySyncRequest.startSync();
            } else {
                sharedPreferences.edit().putBoolean("is24Running", false).apply();
            }
        } else {
            sharedPreferences.edit().putBoolean("is24Running", false).apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
