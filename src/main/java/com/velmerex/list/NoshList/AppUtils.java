package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import app.waitlist.NoshListDatabaseHelper;

/**
 * Base of the startup screen: where a new user goes (onboarding), and a stored login that
 * still has to link its business.
 */
public class AppUtils extends Activity {

    /**
     * A completed login without a place (a signup that stopped before its business was linked)
     * goes on to the business link screen. Returns whether it did.
     */
    protected boolean checkLocalData() {
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
        if (prefs.getBoolean("hasCompletedLogin", false) && prefs.getLong("placeId", 0) == 0) {
            startActivity(new Intent(this, LinkBusinessActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * Opens the onboarding screen: sign in, or switch to sign up.
     */
    protected void startOnboarding() {
        startActivity(new Intent(this, LoginView.class));
        finish();
    }
}
