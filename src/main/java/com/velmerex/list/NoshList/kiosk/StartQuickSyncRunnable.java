package com.velmerex.list.NoshList.kiosk;

import android.content.Intent;

import com.velmerex.list.NoshList.util.QuickSyncService;

/**
 * Posted with a delay after a submit with auto-add on, from the waitlist form (openForm) or the
 * reservation form (opener).
 */
class StartQuickSyncRunnable implements Runnable {

    final SubmitClickListener submit;

    StartQuickSyncRunnable(SubmitClickListener submit) {
        this.submit = submit;
    }

    @Override
    public void run() {
        KioskMode kioskMode = submit.openForm != null ? submit.openForm.kioskMode : submit.opener.kioskMode;
        boolean isWaitlistRunning = kioskMode.prefs.getBoolean("isWaitlistRunning", false);
        boolean isRegularRunning = kioskMode.prefs.getBoolean("isRegularRunning", false);
        // The quick sync starts only when neither the waitlist flag nor the regular flag is set,
        // so it never overlaps a sync reported as running.
        if (!isWaitlistRunning && !isRegularRunning) {
            Intent quickIntent = new Intent(kioskMode.getApplicationContext(), QuickSyncService.class);
            kioskMode.getApplicationContext().startService(quickIntent);
        }
    }
}
