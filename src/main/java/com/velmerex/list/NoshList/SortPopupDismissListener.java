/*
 * Releases the layout picker popup made by SortClickListener when it closes, whether after a pick
 * or after any other dismissal.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class SortPopupDismissListener implements PopupWindow.OnDismissListener {

    ListPopup popup;
    SortClickListener sort;

    SortPopupDismissListener(SortClickListener outer, ListPopup thePopup) {
        this.sort = outer;
        this.popup = thePopup;
    }

    @Override
    public void onDismiss() {
        this.popup.release();
    }//onDismiss

}
