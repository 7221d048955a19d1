/*
 * IntentService that pages through a place's waiting parties with PartySyncRequest tagged
 * "Waitlist". It runs only for a linked, logged-in place until isWaitlistCompleted is true. The
 * isWaitlistRunning preference is set before the checks, and every path that makes no request
 * clears it, including a thrown exception, which is also logged.
 */
package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.PrintWriter;
import java.io.StringWriter;

import analytics.AppLogger;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.PartySyncRequest;

/**
 * IntentService that runs in the background & gets the waitlist
 */
public class WaitlistSyncService extends IntentService {

    // Constructor
    public WaitlistSyncService() {
        super("WaitlistSyncService");
    }

    // Method that runs on a different thread that runs on the background, It sets the boolean var isWaitlistRunning to true
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);
        long placeId = sharedPreferences.getLong("placeId", 0);
        boolean isLoggedIn = sharedPreferences.getBoolean("hasCompletedLogin", false);
        // Set before the try, so the catch and each skip branch must clear it.
        sharedPreferences.edit().putBoolean("isWaitlistRunning", true).apply();
        try {
            if (placeId > 0 && isLoggedIn) {
                String firebaseToken = sharedPreferences.getString("new_device_id", "");
                String notificationEnable = firebaseToken.isEmpty() ? "0" : "1";
                // There is no date parameter, and waitListCursor is the only paging state.
                String query = "https://www.service.example/api/waitingparties?" +
                        "order=desc&place_id=" + placeId +
                        "&notification_enable=" + notificationEnable +
                        "&limit=100" +
                        "&ccd=" + "syncwaiting";
                String cursor = sharedPreferences.getString("waitListCursor", "");
                // Once isWaitlistCompleted is true, no request is made and the run only clears the
                // flag.
                if (sharedPreferences.getBoolean("isWaitlistCompleted", false) == false) {
                    if (cursor.length() > 0) {
                        query = query + "&cursor=" + cursor;
                    }
                    PartySyncRequest partySyncRequest = new PartySyncRequest(context, query, "Waitlist");
                    partySyncRequest.startSync();
                } else {
                    sharedPreferences.edit().putBoolean("isWaitlistRunning", false).apply();
                }
            } else {
                sharedPreferences.edit().putBoolean("isWaitlistRunning", false).apply();
            }
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("isWaitlistRunning", false).apply();
            // The full stack trace is captured as text so that AppLogger records it with the
            // error.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(context, "Exception", "Waitlist Sync Service [ " + errors + " ]");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
