/*
 * Releases the room picker's ListPopup once that popup has been dismissed.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final RoomPickerClickListener roomPicker;
    final ListPopup popup;
    PopupDismissListener(RoomPickerClickListener roomPicker, ListPopup popup) {
        this.roomPicker = roomPicker;
        this.popup = popup;
    }

    public void onDismiss() {
        this.popup.release();
    }
}
