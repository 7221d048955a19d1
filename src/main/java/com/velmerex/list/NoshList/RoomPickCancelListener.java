/*
 * Negative-button handler for the save prompt that appears on a room switch with unsaved edits;
 * its empty onClick leaves the current room, its edits and the room popup as they are.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

class RoomPickCancelListener implements DialogInterface.OnClickListener {
    final RoomPickerItemClickListener item;

    RoomPickCancelListener(RoomPickerItemClickListener item) {
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
