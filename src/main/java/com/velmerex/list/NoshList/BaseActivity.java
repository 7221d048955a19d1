package com.velmerex.list.NoshList;

import android.app.Activity;

import com.velmerex.list.NoshList.util.AppSession;

/**
 * Base of the main screen. While it is open the app session is ready, so the resource sync
 * services run (AppSession.isReady).
 */
public class BaseActivity extends Activity {

    protected void onScreenCreated() {
        AppSession.getInstance(this).setReady(true);
    }

    protected void onScreenDestroyed() {
        AppSession.getInstance(this).setReady(false);
    }
}
