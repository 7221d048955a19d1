/*
 * Releases the auto-adding option popup once it is dismissed, whichever way it closes.
 */
package com.velmerex.list.NoshList.settings;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class AutoAddDismissListener implements PopupWindow.OnDismissListener {
    final AutoAddClickListener listener;
    final ListPopup popup;

    AutoAddDismissListener(AutoAddClickListener listener, ListPopup popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
