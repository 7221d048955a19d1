/*
 * Dialog click handler that continues signup by starting the prepared SignupView intent from the
 * BusinessInfo screen that built it.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;
import android.content.Intent;

class ContinueSignupListener implements DialogInterface.OnClickListener {
    final BusinessInfo owner;
    final Intent intent;

    ContinueSignupListener(BusinessInfo context, Intent intent) {
        this.owner = context;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startActivity(this.intent);
    }
}
