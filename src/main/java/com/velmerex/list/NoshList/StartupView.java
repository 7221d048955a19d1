/*
 * Picks the first real screen after launch while starting background requests. onCreate disables
 * sync, resets stored flags, asks the server for international plans, and loads front-end language
 * strings when none are cached. It then routes: a completed login with a saved place goes to
 * MainScreenView, after 500 ms when online and at once in offline mode. Otherwise onboarding
 * starts after 1500 ms when no local data exists. The navigation methods finish this activity, so
 * back does not return to it.
 */
package com.velmerex.list.NoshList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;

import java.io.IOException;
import java.io.InputStream;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ServerSyncManager;

import app.waitlist2.NotificationSettings;

public class StartupView extends AppUtils {

    private SharedPreferences prefs;
    private boolean sizeEnabled;
    private boolean hasLocalData;

    private void goToMainScreen() {
        startActivity(new Intent(this, MainScreenView.class));
        finish();
    }

    /**
     * Offline entry also sets NoshUtils.enabled and resets taken resources on the application
     * context before it opens the main screen.
     */
    private void enterOfflineMode() {
        NoshUtils.enabled = true;
        NoshUtils.resetResourceTaken(getApplicationContext());
        startActivity(new Intent(this, MainScreenView.class));
        finish();
    }

    private void saveSizeEnabled() {
        prefs.edit().putBoolean("isSizeEnable", sizeEnabled).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.startupView);

        prefs = NoshListDatabaseHelper.getPreferences(this);
        CommonListApp.setSyncEnabled(false);
        // Size support is forced on and written to "isSizeEnable" on every launch.
        sizeEnabled = true;
        hasLocalData = false;
        saveSizeEnabled();

        NotificationSettings.setNotificationDeviceType(this);

        // Request international plans
        ServerSyncManager syncManager = new ServerSyncManager(this);
        syncManager.setUrl("api/v2/get_international_plans");
        syncManager.setPath("api/v2/get_international_plans");
        syncManager.sendRequest();

        boolean isLoggedIn = prefs.getBoolean("hasCompletedLogin", false);
        // placeId defaults to 0, so a missing key fails the place check below just like an unsaved
        // place.
        long savedPlaceId = prefs.getLong("placeId", 0);

        String frontLanguageJson = prefs.getString("frontlanguagejson", "");
        // The bundled English asset is stored only when reading it gave text. The file for the
        // device language is requested next, so a French locale requests
        // settings-localizable.fr.json.
        if (frontLanguageJson.isEmpty()) {
            frontLanguageJson = "";
            try {
                InputStream is = getAssets().open("settings-localizable.en.json");
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                frontLanguageJson = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (!frontLanguageJson.isEmpty()) {
                prefs.edit().putString("frontlanguagejson", frontLanguageJson).apply();
            }

            String lang;
            // From API 24 the first entry of the locale list is used; earlier versions read the
            // single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                lang = getResources().getConfiguration().locale.getLanguage();
            }
            ServerSyncManager langManager = new ServerSyncManager(this);
            langManager.setType("languagefronttemp");
            langManager.setUrl("https://storage.googleapis.com/" + AppConstants.appBaseUrl + "/settings-localizable." + lang + ".json");
            langManager.sendRequest();
        }

        hasLocalData = checkLocalData();

        if (isLoggedIn && savedPlaceId > 0) {
            if (NoshUtils.isNetworkConnected(this)) {
                // Online — go to MainScreen after a short delay
                new Handler().postDelayed(new Runnable() {
                    public void run() { goToMainScreen(); }
                }, 500);
            } else {
                // Offline — go to MainScreen immediately
                enterOfflineMode();
            }
        } else if (!hasLocalData) {
            // No saved login — continue after a delay
            new Handler().postDelayed(new Runnable() {
                public void run() { startOnboarding(); }
            }, 1500);
        }
    }
}
