/*
 * Counts the app's started activities through the Application's lifecycle callbacks. When that
 * count goes from 0 to 1 it calls onAppResumed on each registered AppStateListener, and when it
 * falls back to 0 it calls onAppPaused. One process-wide instance is made lazily by initialize or
 * getInstance, which registers it with the Application the first time. getCurrent only returns
 * that instance and throws before it exists. The ready flag is set by callers and is never changed
 * by the callbacks.
 */
package com.velmerex.list.NoshList.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: tells its listeners when the app comes to the foreground
 * (the first activity starts) and when it goes to the background (the last one stops). It is
 * ready while the main screen is open (BaseActivity.onScreenCreated until onScreenDestroyed).
 */
public class AppSession implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onAppResumed();

        void onAppPaused();
    }

    /**
     * The single instance, null until initialize runs; isInitialized, getCurrent and getInstance
     * all read it.
     */
    private static AppSession current;
    /**
     * Listeners are never removed; both callbacks loop over a copy, so a listener may add another
     * during a notification without breaking the loop.
     */
    private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();
    /**
     * Counts only activities started after registration, so an activity started earlier is never
     * counted.
     */
    private int startedActivities;
    private boolean ready;

    private AppSession() {
    }

    public static boolean isInitialized() {
        return current != null;
    }

    public static void initialize(Application application) {
        // A second call does nothing: callbacks stay registered once, and any later Application
        // passed in is ignored.
        if (current == null) {
            current = new AppSession();
            application.registerActivityLifecycleCallbacks(current);
        }
    }

    /**
     * Throws IllegalStateException before initialize.
     */
    public static AppSession getCurrent() {
        if (current == null) {
            throw new IllegalStateException("AppSession is not initialized");
        }
        return current;
    }

    /**
     * Initializes the session from the context's Application when needed.
     */
    public static AppSession getInstance(Context context) {
        if (current == null) {
            // Going through the application context lets an Activity or any other Context reach
            // the same Application.
            Context appContext = context.getApplicationContext();
            if (!(appContext instanceof Application)) {
                throw new IllegalStateException("No Application to follow");
            }
            initialize((Application) appContext);
        }
        return current;
    }

    public void addStateListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the 0 to 1 step fires: A starts (1, resumed), B starts (2), A stops (1), B stops
        // (0, paused).
        if (startedActivities == 1) {
            for (AppStateListener listener : new ArrayList<AppStateListener>(listeners)) {
                listener.onAppResumed();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below 0 when a stop arrives for an activity whose start came
        // before registration.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (AppStateListener listener : new ArrayList<AppStateListener>(listeners)) {
                    listener.onAppPaused();
                }
            }
        }
    }

    /**
     * The remaining callbacks do nothing; only start and stop move the count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
