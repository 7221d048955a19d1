/*
 * Releases the layout popup once it is dismissed, for any reason.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class SortPickerDismissListener implements PopupWindow.OnDismissListener {
    final ListPopup popup;
    final SortPickerClickListener picker;

    SortPickerDismissListener(SortPickerClickListener picker, ListPopup popup) {
        this.picker = picker;
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        this.popup.release();
    }
}
