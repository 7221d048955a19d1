/*
 * Turns on Crashlytics crash collection at launch, then starts StartupView and finishes, so back
 * navigation does not return to the splash.
 */
package com.velmerex.list.NoshList;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        startActivity(new Intent(this, StartupView.class));
        this.finish();
    }
}
