/*
 * Releases the sort popup made by ResourcePopupClickListener as soon as it is dismissed; each tap
 * creates its own popup and its own listener.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class ResourcePopupDismissListener implements PopupWindow.OnDismissListener {

    ListPopup popup;
    ResourcePopupClickListener outer;

    ResourcePopupDismissListener(ResourcePopupClickListener outer, ListPopup thePopup) {
        this.outer = outer;
        this.popup = thePopup;
    }

    @Override
    public void onDismiss() {
        this.popup.release();
    }//onDismiss

}
