package com.velmerex.list.NoshList.util;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceUpdater;

/**
 * IntentService that runs in the background to sync the resources
 */
public class ResourceSyncService extends IntentService {

    private String source;

    /**
     * Constructor
     */
    public ResourceSyncService() {
        super("ResourceSyncService");
    }

    // Method that gets the resources of the app by calling the API
    private void syncResources() {
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
        long placeId = prefs.getLong("placeId", 0);
        // The slow-network flag is read from preferences, not from CommonListApp.isNetworkSlow().
        boolean isNetworkSlow = prefs.getBoolean("isNetworkSlow", false);
        String resourceUrl = "api/v3/get_resources?place_id=" + placeId;
        // Skipped when offline, on a slow network or with no place. The URL is built first in
        // every case.
        if (NoshUtils.isNetworkConnected(this) && !isNetworkSlow && placeId > 0) {
            ResourceUpdater resourceUpdater = new ResourceUpdater(this, resourceUrl);
            resourceUpdater.setResourceName(source);
            resourceUpdater.fetchResources();
        }
    }

    // Initializes the AppSession if needed and syncs once it is ready
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        source = intent.getStringExtra("Source");
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        if (!AppSession.isInitialized()) {
            AppSession.initialize(getApplication());
        }
        // When the session is not ready, the intent is dropped without a retry.
        boolean appReady = AppSession.getCurrent().isReady();
        if (appReady)
            syncResources();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
