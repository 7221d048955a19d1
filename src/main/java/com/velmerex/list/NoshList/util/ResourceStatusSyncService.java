package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceStatusUpdater;

/**
 * IntentService that runs as a background process to sync the resource statuses by calling the api
 */
public class ResourceStatusSyncService extends IntentService {

    /**
     * Milliseconds as a string, taken from the "send_date" extra.
     */
    private String sendDate;

    /**
     * Constructor
     */
    public ResourceStatusSyncService() {
        super("ResourceStatusSyncService");
    }

    // Method to fetch the resource statuses based on the send date
    private void syncResourceStatuses() {
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(this);
        long placeId = sharedPreferences.getLong("placeId", 0);
        boolean isLoggedIn = sharedPreferences.getBoolean("hasCompletedLogin", false);
        if (placeId > 0 && isLoggedIn) {
            String query = "api/get_resource_statuses?" +
                    "place_id=" + placeId +
                    "&date=" + NoshUtils.toSeconds(String.valueOf(Long.valueOf(sendDate) - (10 * 1000)));
            ResourceStatusUpdater resourceStatusUpdater = new ResourceStatusUpdater(this, query);
            resourceStatusUpdater.syncStatuses();
        }
    }

    // Initializes the AppSession if needed and syncs once it is ready
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        sendDate = intent.getStringExtra("send_date");
        // Creates the session if none exists. When it is not ready, the intent is dropped without
        // a retry.
        if (!AppSession.isInitialized()) {
            AppSession.initialize(getApplication());
        }
        boolean appReady = AppSession.getCurrent().isReady();
        if (appReady)
            syncResourceStatuses();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
