package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.PartySyncRequest;

/**
 * IntentService makes a request based to the API & fetches the parties
 */
public class RegularSyncService extends IntentService {

    // Constructor
    public RegularSyncService() {
        super("RegularSyncService");
    }

    // Method that runs on a separate thread
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);
        long placeId = sharedPreferences.getLong("placeId", 0);
        // Set on every run before the place check. Only the no-place branch clears it, so it stays
        // true after a sync starts. Login is not checked.
        sharedPreferences.edit().putBoolean("isRegularRunning", true).apply();

        // Checks if Place ID is greater than zero to fetch request of parties from API
        if (placeId > 0) {

            // Firebase token of the device, empty if not assigned
            String firebaseToken = sharedPreferences.getString("new_device_id", "");

            // Notifications are enabled when a device token exists
            String notificationEnable = firebaseToken.isEmpty() ? "0" : "1";

            // Last regular update date, empty on the first sync
            String regularUpdatedDate = sharedPreferences.getString("regularUpdateDate", "");
            String date = "";
            if (regularUpdatedDate.length() == 0) {
                // With no stored date, the first sync reaches 8 days back.
                Calendar calendar = Calendar.getInstance();
                java.util.Date newDate = new Date();
                calendar.setTime(newDate);
                calendar.add(Calendar.DAY_OF_YEAR, -8);
                long timeInSeconds = calendar.getTimeInMillis();
                date = String.valueOf(NoshUtils.toSeconds(String.valueOf(timeInSeconds)));
            } else {
                // Later syncs overlap by 15 seconds, e.g. a stored 100,000 ms becomes 85,000 ms
                // before conversion.
                date = NoshUtils.toSeconds(String.valueOf(Long.valueOf(regularUpdatedDate) - (15 * 1000)));
            }
            String query = "https://www.service.example/api/allparties?" +
                    "order=desc&place_id=" + placeId +
                    "&notification_enable=" + notificationEnable +
                    "&date=" + date +
                    "&limit=100" +
                    "&ccd=" + "syncregular";
            String cursor = sharedPreferences.getString("regularCursor", "");

            // Unlike the history and 24-hour syncs, the request is sent on every run, with or
            // without a cursor.
            if (cursor.length() > 0) {
                query = query + "&cursor=" + cursor;
            }
            PartySyncRequest partySyncRequest = new PartySyncRequest(context, query, "Regular");
            partySyncRequest.startSync();

            // Pro places also refresh historical wait times at most once per 86,400,000 ms (24 ×
            // 60 × 60 × 1000, one day).
            if (sharedPreferences.getBoolean("is_pro", false)) {

                boolean isEligibleForPrediction = false;
                long newTimeStamp = new Date().getTime(); //get latest timestamp ( milliseconds )
                String storedTimeStamp = sharedPreferences.getString("prev_historical_wait_time", "0"); //get previous time stamp from SP. Start with 0 value.
                if (storedTimeStamp.equalsIgnoreCase("0") || storedTimeStamp.isEmpty()) {
                    isEligibleForPrediction = true; //Eligible, time stamp stored doesn't exist
                } else if ((newTimeStamp - Long.parseLong(storedTimeStamp)) >= (86400000)) {
                    isEligibleForPrediction = true; //Eligible, stored time stamp is older than 1 day ( 24 hours )
                }

                if (isEligibleForPrediction) {
                    // The timestamp is stored before the fetch starts, so a failed fetch is not
                    // retried until a day later.
                    sharedPreferences.edit().putString("prev_historical_wait_time", String.valueOf(newTimeStamp)).apply();
                    // Fetch the historical wait times on a separate thread
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                NoshUtils.syncHistoricalWaitTimes(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        } else {
            sharedPreferences.edit().putBoolean("isRegularRunning", false).apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
