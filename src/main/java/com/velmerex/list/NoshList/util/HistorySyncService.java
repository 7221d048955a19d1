/*
 * Background IntentService that asks the allparties endpoint for a place's past parties through
 * PartySyncRequest, tagged "History". A shared-preferences flag, isHistoryRunning, is set to true
 * at the start and cleared on every path that does not start a request. The start date comes from
 * lastHistoryUpdateDate, and a stored historyCursor is appended for paging.
 */
package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import analytics.AppLogger;

import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.PartySyncRequest;

/**
 * IntentService that requests the historical parties from the api.
 */
public class HistorySyncService extends IntentService {

    private Context context = this;

    /**
     * Constructor
     */
    public HistorySyncService() {
        super("HistorySyncService");
    }

    // Method that runs as background thread
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(this);
        long placeId = sharedPreferences.getLong("placeId", 0);
        AppLogger.logEvent(context, "History Sync service", "Started");

        // The flag is set before any check, so each branch that skips the request has to clear it.
        sharedPreferences.edit().putBoolean("isHistoryRunning", true).apply();

        if (placeId > 0) {
            // notification_enable is "1" only when a device token has been stored.
            String notificationEnable = sharedPreferences.getString("new_device_id", "").isEmpty() ? "0" : "1";
            String historyUpdatedDate = sharedPreferences.getString("lastHistoryUpdateDate", "");
            String date = "";
            if (historyUpdatedDate.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                // On the first run this goes back 21600 minutes, which is 15 days. The query date
                // is 5 seconds earlier than that, and the unshifted time is saved as
                // lastHistoryUpdateDate.
                calendar.add(Calendar.MINUTE, -(6 * 60 * 60));
                long timeInSeconds = calendar.getTimeInMillis() - (5 * 1000); //5 seconds less
                date = NoshUtils.toSeconds(String.valueOf(timeInSeconds));
                sharedPreferences.edit().putString("lastHistoryUpdateDate", String.valueOf(calendar.getTimeInMillis())).apply();
            } else {
                // Later runs start 5000 ms before the saved time.
                date = NoshUtils.toSeconds(String.valueOf(Long.valueOf(historyUpdatedDate) - (5 * 1000)));
            }
            String query = "https://www.service.example/api/allparties?" +
                    "order=desc&place_id=" + placeId + "&notification_enable=" + notificationEnable +
                    "&date=" + date +
                    "&limit=200" +
                    "&ccd=" + "synchistory";
            String cursor = sharedPreferences.getString("historyCursor", "");
            // A request is made on the first run or whenever a cursor is stored. Once the date is
            // saved and the cursor is empty, the service only clears the flag.
            if (cursor.length() > 0 || historyUpdatedDate.isEmpty()) {
                if (cursor.length() > 0) {
                    query = query + "&cursor=" + cursor;
                }
                PartySyncRequest partySyncRequest = new PartySyncRequest(context, query, "History");
                partySyncRequest.startSync();
            } else {
                sharedPreferences.edit().putBoolean("isHistoryRunning", false).apply();
            }
        } else {
            sharedPreferences.edit().putBoolean("isHistoryRunning", false).apply();
        }
    }
}
