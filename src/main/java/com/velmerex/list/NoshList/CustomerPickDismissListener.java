/*
 * Releases the customer-picker ListPopup once it is dismissed, whether a row was picked in
 * CustomerPickItemClickListener or the popup was closed another way.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class CustomerPickDismissListener implements PopupWindow.OnDismissListener {

    final CustomerPickClick outer;
    final ListPopup popup;

    CustomerPickDismissListener(CustomerPickClick customerPickClick, ListPopup listPopup) {
        outer = customerPickClick;
        popup = listPopup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
