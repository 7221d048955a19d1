/*
 * Opens room settings from the room picker popup, closing the popup first in both cases; when the
 * editor has unsaved changes it shows the save dialog tagged "roomChange_room_settings" with the
 * current room's status and layout id instead.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.waitlist2.ListPopup;

class AddRoomClickListener implements View.OnClickListener {
    final RoomPickerClickListener roomPicker;
    final ListPopup popup;
    AddRoomClickListener(RoomPickerClickListener roomPicker, ListPopup popup) {
        this.roomPicker = roomPicker;
        this.popup = popup;
    }

    public void onClick(View view) {
        if (this.roomPicker.modular.hasUnsavedChanges) {
            this.popup.dismiss();
            this.roomPicker.modular.showSaveDialog("roomChange_room_settings", this.roomPicker.modular.currentRoom.getStatus(), this.roomPicker.modular.layoutId);
        } else {
            this.popup.dismiss();
            this.roomPicker.modular.openRoomSettings();
        }
    }
}
