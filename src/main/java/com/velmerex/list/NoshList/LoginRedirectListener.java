/*
 * Dialog click handler that leaves the signup flow for the login screen by starting LoginView from
 * the owning BusinessInfo activity.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {
    final BusinessInfo businessInfo;

    LoginRedirectListener(BusinessInfo receiver) {
        this.businessInfo = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(this.businessInfo, LoginView.class);
        businessInfo.startActivity(i);
    }
}
