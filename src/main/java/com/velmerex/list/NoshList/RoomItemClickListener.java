/*
 * Handles a tap on a room in the room picker list: either it asks to save pending edits first, or
 * it switches the floor view to that room and reloads its shapes.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

class RoomItemClickListener implements AdapterView.OnItemClickListener {
    final RoomPickerClickListener roomPicker;
    final ArrayList roomIds;
    final ListPopup popup;
    RoomItemClickListener(RoomPickerClickListener roomPicker, ArrayList roomIds, ListPopup popup) {
        this.roomPicker = roomPicker;
        this.roomIds = roomIds;
        this.popup = popup;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // roomIds holds room keys as strings in the same order as the list rows, so a tap at
        // position 2 reads the third key, and "14" becomes 14.
        int roomId = Integer.parseInt((String) this.roomIds.get(position));
        this.popup.dismiss();
        // With unsaved edits, the target room id goes to the save dialog under "roomChange" and
        // nothing switches yet.
        if (this.roomPicker.modular.hasUnsavedChanges) {
            this.roomPicker.modular.showSaveDialog("roomChange", roomId, this.roomPicker.modular.layoutId);
        } else {
            this.roomPicker.modular.currentRoom = this.roomPicker.modular.roomRepository.getRoomByPk(roomId);
            this.roomPicker.modular.prefs.edit().putInt("selected_room_key_spatial_modular", roomId).apply();
            this.roomPicker.roomLabel.setText(this.roomPicker.modular.currentRoom.getRoomName());
            // Removed tables are cleared for the new room. The canvas size is updated before
            // loading because the shapes and elements are sized from canvasWidth and canvasHeight.
            this.roomPicker.modular.removedTables = new ArrayList();
            this.roomPicker.modular.updateCanvasSize();
            this.roomPicker.modular.tables = this.roomPicker.modular.resourceRepository.getSpatialShapes(this.roomPicker.modular.canvasWidth, this.roomPicker.modular.canvasHeight, this.roomPicker.modular.currentRoom.getStatus(), this.roomPicker.modular.layoutId);
            this.roomPicker.modular.elements = this.roomPicker.modular.elementRepository.getLayoutElements(this.roomPicker.modular.canvasWidth, this.roomPicker.modular.canvasHeight, this.roomPicker.modular.currentRoom.getStatus(), this.roomPicker.modular.layoutId);
            this.roomPicker.modular.redrawTables();
        }
    }
}
