package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Date;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.PartySyncRequest;

/**
 * IntentService runs on a separate thread and executes on request. If Regular Sync is not running then, it calls Regular Sync service & runs Regular Sync.
 * If Regular Sync is running, it requests the parties updated in the last two minutes from the API
 */
public class QuickSyncService extends IntentService {

    /**
     * Constructor that names the worker thread.
     */
    public QuickSyncService() {
        super("QuickSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the application context
        Context context = getApplicationContext();

        // Get the shared preferences of the app
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);

        // Get the placeID of the user from the shared preferences
        long placeId = sharedPreferences.getLong("placeId", 0);

        // Boolean variable isRegularSyncServiceRunning checks whether Regular Sync service is running on the background or not
        boolean isRegularSyncServiceRunning = sharedPreferences.getBoolean("isRegularRunning", false);

        // If PlaceId is greater than zero then the parties are synced
        if (placeId > 0) {
            // isRegularRunning comes from preferences, so a value left true by an earlier run also
            // counts as running. Login is not checked here; only placeId gates the request.
            if (isRegularSyncServiceRunning) {
                // Firebase token of the device, empty if not assigned
                String firebaseToken = sharedPreferences.getString("new_device_id", "");

                // Notifications are enabled when a device token exists
                String notificationEnable = firebaseToken.isEmpty() ? "0" : "1";

                // Time two minutes before now, in seconds
                String date = Long.toString((new Date().getTime() - 120000) / 1000);

                // Example: now = 1,000,120,000 ms gives (1,000,120,000 - 120,000) / 1000 =
                // 1,000,000 seconds.
                String query = "https://www.service.example/api/allparties?" +
                        "order=desc&place_id=" + placeId +
                        "&notification_enable=" + notificationEnable +
                        "&date=" + date +
                        "&limit=200" +
                        "&ccd=" + "quicksync";

                // No cursor is appended, so each quick sync asks only for the first 200 recent
                // changes.
                PartySyncRequest partySyncRequest = new PartySyncRequest(context, query, "Quick");
                partySyncRequest.startSync();
            } else {
                // Without a running regular sync no quick request is sent. The regular sync is
                // started instead, and a start failure is only printed.
                try {
                    //Calling regular sync service if it was not running
                    Intent intent1 = new Intent(context, RegularSyncService.class);
                    context.startService(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
