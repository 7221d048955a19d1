/*
 * Releases the collect-email popup whenever it is dismissed, including straight after
 * CollectEmailItemClickListener handles a pick.
 */
package com.velmerex.list.NoshList.kiosk;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class CollectEmailDismissListener implements PopupWindow.OnDismissListener {
    final CollectEmailClickListener parent;
    final ListPopup popup;

    CollectEmailDismissListener(CollectEmailClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
