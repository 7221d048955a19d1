/*
 * Starts PartyRequestService through the application context. Any exception from building the
 * intent or starting the service is printed and swallowed. SubmitClickListener posts it two
 * seconds after a waitlist submit when auto-add is off.
 */
package com.velmerex.list.NoshList.kiosk;

import android.content.Intent;

import com.velmerex.list.NoshList.util.PartyRequestService;

class StartPartyRequestRunnable implements Runnable {

    final SubmitClickListener submit;

    StartPartyRequestRunnable(SubmitClickListener submit) {
        this.submit = submit;
    }

    @Override
    public void run() {
        try {
            Intent partyIntent = new Intent(submit.openForm.kioskMode.getApplicationContext(), PartyRequestService.class);
            submit.openForm.kioskMode.getApplicationContext().startService(partyIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
