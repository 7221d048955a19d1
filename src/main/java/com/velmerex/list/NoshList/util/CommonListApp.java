/*
 * Application subclass that keeps process-wide state in static fields, which the rest of the app
 * reads and writes through static accessors: lifecycle, sync, silent mode, login and network
 * flags. onCreate stores the instance, resets the lifecycle flags, registers a listener with
 * AppSession and loads the English labels asset. The listener starts background sync and the
 * offline-queue service eight seconds after a pause. updateConnectivity counts failed network
 * calls, broadcasts showWarning at three failures and broadcasts hideWarning on the first success
 * after a warning. None of the static fields is volatile or synchronized.
 */
package com.velmerex.list.NoshList.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import analytics.AppLogger;
import app.waitlist.NoshListDatabaseHelper;

import base.AppUtils;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerex.list.NoshList.VolleyNetwork.ExecuteOfflineQueueService;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Application class that tracks the app state and the network connectivity
 */
public class CommonListApp extends AppUtils {

    private static boolean isDebugBuild;
    private static boolean isAppForeground;
    private static boolean isInBackground;
    private static boolean isSyncEnabled;
    private static boolean isSilentMode;
    private static boolean isNetworkSlow;
    /**
     * Counts consecutive failed calls. A success sets it back to 0, and a pause while offline sets
     * it to 2.
     */
    private static int failedCallCount;
    private static boolean isReminderEnabled;
    private static boolean isHistoryEnabled;
    /**
     * Becomes true once getFrontLanguage has tried to parse the stored JSON, and onCreate sets it
     * back to false.
     */
    private static boolean isLanguageCached;
    private static int retryCount;
    private static HashMap frontLanguageMap;
    private static HashMap englishStrings;
    public static boolean isTestMode;
    public static boolean networkWarningShown;
    /**
     * Set while PostRequestManager replays the offline queue.
     */
    public static boolean isQueueRunning;
    private static boolean isLoginCompleted;
    private static boolean isSignupCompleted;
    private static boolean isSignupFlow;
    private static boolean hasExistingAccount;
    private static boolean isExistingAccountAlertShown;
    private static boolean isLoginSyncPending;
    /**
     * Set in onCreate. It stays null before then, and hasLinkedPlace relies on that.
     */
    private static CommonListApp instance;

    public CommonListApp() {
        System.out.println("Parent");
    }

    private AppSession.AppStateListener appStateListener = new AppSession.AppStateListener() {
        @Override
        public void onAppResumed() {
            isInBackground = false;
            // Clearing the foreground flag here means the next pause takes the delayed-sync
            // branch.
            clearAppForeground();
        }

        @Override
        public void onAppPaused() {
            isInBackground = true;
            // isAppForeground is true only from onCreate until the first resume or pause. A pause
            // in that window just clears the flag and starts no sync.
            if (!isAppForeground()) {
                NoshUtils.cleanUpPhoneNumbers(getApplicationContext());
                Handler handler = new Handler();
                // The Handler is bound to the calling thread's Looper, so the Runnable runs on
                // that thread 8000 ms later, whether or not the app has resumed by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoshUtils.startBackgroundSyncServices(getApplicationContext());
                        try {
                            Intent intent = new Intent(getApplicationContext(), ExecuteOfflineQueueService.class);
                            getApplicationContext().startService(intent);
                        } catch (Exception e) {
                            AppLogger.logEvent(getApplicationContext(), "Execute Offline Service", "AT:- Application in Background [" + e.getMessage() + "]");
                        }
                    }
                }, 8000);
            } else {
                clearAppForeground();
            }
            // Offline at pause: the count is set to 2 and updateConnectivity adds one to reach 3,
            // so the showWarning broadcast goes out at once unless it was already shown.
            if (!NoshUtils.isNetworkConnected(getApplicationContext())) {
                setFailedCallCount(2);
                updateConnectivity(true, getApplicationContext());
            }
        }
    };

    // Method to return the debug build flag
    public static boolean isDebugBuild() {
        return isDebugBuild;
    }

    // Method to get the status of the app is Foreground or background
    public static boolean isAppForeground() {
        return isAppForeground;
    }


    public static boolean isInBackground() {
        return isInBackground;
    }

    // Method to get the status if Network warning is displayed or not
    public static boolean isNetworkWarningShown() {
        return networkWarningShown;
    }

    // Method to return front language map
    public static HashMap getFrontLanguage(SharedPreferences prefs) {

        // After the first parse, the cached map comes back without reading prefs again.
        if (isLanguageCached) {
            return frontLanguageMap;
        }
        // With no stored JSON, the map loaded from the asset in onCreate is returned and the cache
        // flag stays false, so prefs are checked again on the next call. A parse failure leaves
        // the previous map in place but still sets the flag.
        if (!prefs.getString("frontlanguagejson", "").isEmpty()) {
            try {
                frontLanguageMap = new Gson().fromJson(prefs.getString("frontlanguagejson", ""), new TypeToken<HashMap<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLanguageCached = true;
        }
        return frontLanguageMap;
    }

    public static HashMap getEnglishStrings(SharedPreferences prefs) {

        // prefs is not read. The result is the map parsed in onCreate, or null if loading the
        // asset failed.
        return englishStrings;
    }

    public static int getRetryCount() {
        return retryCount;
    }


    public static boolean isHistoryEnabled() {
        return isHistoryEnabled;
    }

    public static boolean isNetworkSlow() {
        return isNetworkSlow;
    }

    public static boolean isReminderEnabled() {
        return isReminderEnabled;
    }


    public static boolean isSyncEnabled() {
        return isSyncEnabled;
    }

    public static boolean isSilentMode() {
        return isSilentMode;
    }

    // Method to set the sync enable/disable
    public static void setSyncEnabled(boolean isSync) {
        isSyncEnabled = isSync;
    }

    // Method to update the connectivity of app based on the failed internet calls
    public static void updateConnectivity(boolean isFailed, final Context context) {

        if (isFailed) {
            // The logging thread reads the static count when it runs, so it can log a later value
            // than this increment.
            failedCallCount++;
            try {
                new Thread() {
                    @Override
                    public void run() {
                        AppLogger.logEvent(context, "Internet Call failed", "failed call # " + failedCallCount);
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            failedCallCount = 0;
            // hideWarning is sent only when a warning is showing, so a success without a warning
            // shown just resets the count.
            if (networkWarningShown) {
                networkWarningShown = false;
                Intent intent1 = new Intent();
                intent1.setPackage("com.velmerex.list.NoshList");
                intent1.setAction("hideWarning");
                context.sendBroadcast(intent1);
                try {
                    new Thread() {
                        @Override
                        public void run() {
                            AppLogger.logEvent(context, "Internet is back", " Internet is back");
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Example: the third failure in a row makes the count 3, and showWarning is sent once.
        // Further failures send nothing until a success clears networkWarningShown.
        if (failedCallCount >= 3) {
            Intent intent1 = new Intent("showWarning");
            intent1.setPackage("com.velmerex.list.NoshList");
            intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            if (!networkWarningShown) {
                networkWarningShown = true;
                context.sendBroadcast(intent1);
                try {
                    new Thread() {
                        @Override
                        public void run() {
                            AppLogger.logEvent(context, "Internet is gone", " Internet is gone");
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (failedCallCount > 0 && failedCallCount < 3) {
            NoshUtils.sendDataReceivedBroadcast(context);
        }
    }

    // Method to set the count of network failure calls
    public static void setFailedCallCount(int callCount) {
        failedCallCount = callCount;
    }

    // Method to clear the App Foreground state
    public static void clearAppForeground() {
        isAppForeground = false;
    }

    // Method to set the current network state
    public static void setNetworkSlow(boolean isEnabled) {
        isNetworkSlow = isEnabled;
    }


    // Method to set the reminder notifications state
    public static void setReminderEnabled(boolean isReminder) {
        isReminderEnabled = isReminder;
    }

    // Method to set silent mode
    public static void setSilentMode(boolean silentMode) {
        CommonListApp.isSilentMode = silentMode;
    }

    // Method to set whether the network warning is displayed
    public static void setNetworkWarningShown(boolean isShown) {
        CommonListApp.networkWarningShown = isShown;
    }

    // Method to set the no of retries
    public static void setRetryCount(int retry) {
        retryCount = retry;
    }

    // A login clears the silent mode that a 403 set, so syncing runs again.
    public static void onLoginSucceeded() {
        isLoginCompleted = true;
        isSilentMode = false;
    }

    /**
     * True unless silent mode is set.
     */
    public static boolean isSyncAllowed() {
        return !isSilentMode;
    }

    // The server's premium state is applied unless the app is logging out.
    public static boolean shouldUpdatePremiumState() {
        // Returns the same value as isSyncAllowed and reads only the silent-mode flag.
        return !isSilentMode;
    }

    public static boolean isLoginSyncPending() {
        return isLoginSyncPending;
    }

    public static void setLoginSyncPending(boolean pending) {
        isLoginSyncPending = pending;
    }

    public static void setLoginCompleted(boolean completed) {
        isLoginCompleted = completed;
    }

    public static void setSignupCompleted(boolean completed) {
        isSignupCompleted = completed;
    }

    public static boolean isSignupFlow() {
        return isSignupFlow;
    }

    public static boolean hasExistingAccount() {
        return hasExistingAccount;
    }

    public static boolean isExistingAccountAlertShown() {
        return isExistingAccountAlertShown;
    }

    public static void setExistingAccountAlertShown(boolean shown) {
        isExistingAccountAlertShown = shown;
    }

    // A place is linked once its id is stored.
    public static boolean hasLinkedPlace() {
        // Returns false before onCreate has run, so needsBusinessLink is true then.
        return instance != null
                && NoshListDatabaseHelper.getPreferences(instance).getLong("placeId", 0) > 0;
    }

    public static boolean needsBusinessLink() {
        return !hasLinkedPlace();
    }

    // Method to set History
    public static void setHistoryEnabled(boolean historyEnabled) {
        CommonListApp.isHistoryEnabled = historyEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isAppForeground = true;
        isDebugBuild = false;
        isTestMode = false;
        isInBackground = false;
        isHistoryEnabled = false;
        // Reset so the first getFrontLanguage call after start reads the stored JSON.
        isLanguageCached = false;
        try {
            // Both calls share one try, so an IllegalStateException from registering the listener
            // also skips Stetho setup.
            AppSession.getInstance(this).addStateListener(appStateListener);
            Stetho.initialize(
                    Stetho.newInitializerBuilder(this)
                            .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                            .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                            .build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Load English Labels
        try {
            // Reads the whole asset into a buffer sized by available(), then decodes it as UTF-8.
            InputStream is = getAssets().open("settings-localizable.en.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            // The same JSON is parsed twice so the front map and englishStrings are separate
            // objects, and replacing one in getFrontLanguage leaves the other as loaded.
            frontLanguageMap = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            englishStrings = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
