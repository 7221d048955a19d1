/*
 * Releases the ListPopup opened by SingleCustomerPickClick once it is dismissed, including the
 * dismiss that follows a row pick in SingleCustomerPickItemClickListener.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class SingleCustomerPickDismissListener implements PopupWindow.OnDismissListener {

    final SingleCustomerPickClick outer;
    final ListPopup popup;

    SingleCustomerPickDismissListener(SingleCustomerPickClick customerPickClick, ListPopup listPopup) {
        outer = customerPickClick;
        popup = listPopup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
