/*
 * Releases the ListPopup opened by CustomerPickIndexClick once it is dismissed, including after
 * CustomerPickIndexItemClickListener closes it following a row pick.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class CustomerPickIndexDismissListener implements PopupWindow.OnDismissListener {

    final CustomerPickIndexClick outer;
    final ListPopup popup;

    CustomerPickIndexDismissListener(CustomerPickIndexClick customerPickIndexClick, ListPopup listPopup) {
        outer = customerPickIndexClick;
        popup = listPopup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
