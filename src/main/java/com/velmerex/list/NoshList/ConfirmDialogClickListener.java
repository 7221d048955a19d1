/*
 * Handles the confirm button of a dialog raised through a NotifyClickListener: it shows that
 * listener's first item in its owner with selection off, then closes the listener's popup.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

import app.waitlist.WaitlistEntry;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    NotifyClickListener notify;

    ConfirmDialogClickListener(NotifyClickListener notify) {
        this.notify = notify;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the first item is used, and items must hold at least one WaitlistEntry or the
        // get(0) and the cast throw.
        notify.owner.showWithSelection((WaitlistEntry) notify.items.get(0), false);
        notify.popup.dismiss();
    }

}
