package com.velmerex.list.NoshList.kiosk;

import android.content.Intent;

import com.velmerex.list.NoshList.util.QuickSyncService;

class StartQuickSyncRunnable implements Runnable {
    final SubmitClickListener  listener;
    StartQuickSyncRunnable(SubmitClickListener  listener)
    {
        this.listener = listener;
    }
    public void run() {

        boolean isWaitlistRunning = listener.opener.mode.prefs.getBoolean("isWaitlistRunning", false);
        boolean isRegularRunning = listener.opener.mode.prefs.getBoolean("isRegularRunning", false);

        // The sync service starts only if neither the waitlist nor the regular flag in prefs is
        // set, so no new sync begins while either is marked running.
        if (!isWaitlistRunning && !isRegularRunning) {
            Intent quickSyncIntent = new Intent(listener.opener.mode.getApplicationContext(), QuickSyncService.class);
            listener.opener.mode.getApplicationContext().startService(quickSyncIntent);
        }
    }
}
