/*
 * Releases the request-for popup once it is dismissed, whether by a row choice or any other way.
 */
package com.velmerex.list.NoshList.settings;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class RequestForDismissListener implements PopupWindow.OnDismissListener {
    final RequestForClickListener listener;
    final ListPopup popup;

    RequestForDismissListener(RequestForClickListener listener, ListPopup popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
