/*
 * Handles a tap that sends a notification for one waitlist entry. It first checks the network,
 * then the SMS bundle and prepaid balance held in the owner's preferences, and may stop with a
 * message. Otherwise it chooses the dialog title and message from how many notifications the entry
 * already has and from its SMS reply, then shows either a plain alert or a yes/no dialog whose yes
 * button goes to a ConfirmDialogClickListener built with this listener. It reads the owner's
 * context, prefs and isPremium fields, so those must be set before any click.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

class NotifyClickListener implements android.view.View.OnClickListener {

    final ListPopup popup;
    final ArrayList items;
    final WaitlistEntry entry;
    final ManageResourceNew owner;

    NotifyClickListener(ManageResourceNew owner, WaitlistEntry entry, ArrayList items, ListPopup popup)
    {
        this.owner = owner;
        this.entry = entry;
        this.items = items;
        this.popup = popup;
    }

    @Override
    public void onClick(View v)
    {
        // Returns silently when offline; no message is shown.
        if(!NoshUtils.isNetworkConnected(owner.context)) return;

        String international_bundle_type = owner.prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "");

        // The whole quota check is skipped when the bundle type is free_sms, compared
        // case-insensitively.
        if(!international_bundle_type.equalsIgnoreCase("free_sms")){
            int total_free_bundle_sms = owner.prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
            int total_used_bundle_sms = owner.prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0);
            // Blocks only when both hold: e.g. free 100, used 100 and balance 0 stops here, but a
            // balance of 2.5 lets the flow continue.
            if(total_used_bundle_sms >= total_free_bundle_sms && owner.prefs.getFloat("prepaid_balance", 0.0f) <= 0.0f) {
                String plan_name = owner.prefs.getString("plan_name", "US");
                boolean isPremium = owner.prefs.getBoolean("isPremium", false);
                String payment_method = owner.prefs.getString("current_payment_method", "none");
                // A non-premium account on one of these plan names gets a fixed English message
                // instead of a translated one.
                if((plan_name.equalsIgnoreCase("us") || plan_name.equalsIgnoreCase("usa") ||
                        plan_name.equalsIgnoreCase("us plan") || plan_name.equalsIgnoreCase("usa plan")
                        || plan_name.equalsIgnoreCase("canada")) && !isPremium){
                    NoshUtils.showMessage(
                            "Your Free plan includes access to core waitlist features. It does not include notifications.",
                            owner.context);
                    return;
                }
                // A payment method of "other" passes through to the dialog; any other method gets
                // the low-balance warning.
                if(!payment_method.equalsIgnoreCase("other")) {
                    NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", owner.context),
                            owner.context);
                    return;

                }
            }
        }

        String dialogTitle = NoshUtils.getTranslation("waitlist_header_notify", owner.context);
        String dialogMessage = NoshUtils.getTranslation("confirmation_send_text", owner.context);

        int iAlertType = 2; /* 2 is for to display confirmation dialog and 1 to disaply alert dialog*/
        String sWaitlitsCallBack = entry.getSmsNotification();
        ArrayList notification_log = entry.getNotificationHistory();

        // History count picks the message: 0 keeps confirmation_send_text, 1 depends on the
        // seconCallText preference, and 2 or more switches to notified_twice as a plain alert.
        if ((notification_log != null ? notification_log.size() : 0) >= 1) {
             String sSecondAttemptText = owner.prefs.getString("seconCallText", "call");
             if (sSecondAttemptText.equalsIgnoreCase("call")) {
                    dialogMessage = NoshUtils.getTranslation("confirmation_call", owner.context);
             } else {
                    dialogMessage = NoshUtils.getTranslation("confirmation_send_text", owner.context);
             }

            if ((notification_log != null ? notification_log.size() : 0) >= 2) {
                dialogMessage = NoshUtils.getTranslation("notified_twice", owner.context);
                iAlertType = 1;
            }
        }
              
        // For premium owners whose entry replied need_a_few_minutes, the title becomes the entry
        // name plus the coming_soon text.
        if (owner.isPremium && sWaitlitsCallBack != null && sWaitlitsCallBack.length() > 0
                && sWaitlitsCallBack.equals("need_a_few_minutes") ) {
            dialogTitle = entry.getName() + ": " + NoshUtils.getTranslation("coming_soon", owner.context);
             if ((notification_log != null ? notification_log.size() : 0) >= 2) {
                iAlertType = 1;
             }
        }

        if(iAlertType == 1){
            NoshUtils.showAlert(dialogTitle, dialogMessage, owner.context );
        }else{
            // The negative button has a null listener, so "no" only closes the dialog.
            new AlertDialog.Builder(owner.context)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes",
                            owner.context),
                            new ConfirmDialogClickListener(this)
                    )
                    .setNegativeButton(NoshUtils.getTranslation("toggle_no",
                            owner.context),
                            null)
                    .show();
        }
    }
}
