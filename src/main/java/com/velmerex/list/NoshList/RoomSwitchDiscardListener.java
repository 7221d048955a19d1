/*
 * Also runs directly with a null dialog when there are no unsaved edits, so it must not use its
 * dialog arguments.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

/**
 * Switches to the chosen room without saving. It resizes for the new room before loading tables,
 * lines and room elements, because these loads use the new plan size.
 */
class RoomSwitchDiscardListener implements DialogInterface.OnClickListener {
    final RoomPickerItemClickListener item;
    final int position;

    RoomSwitchDiscardListener(RoomPickerItemClickListener item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // roomIds holds getStatus values as strings, at the same positions as the popup rows; a
        // non-numeric entry would throw NumberFormatException before anything changes.
        int roomId = Integer.parseInt((String)this.item.roomIds.get(this.position));
        this.item.popup.dismiss();
        // currentRoom is replaced before the resize and the loads, since both read it.
        this.item.picker.owner.currentRoom = this.item.picker.owner.roomStore.getRoomByPk(roomId);
        this.item.picker.anchor.setText(this.item.picker.owner.currentRoom.getRoomName());
        this.item.picker.owner.resizeFloorplan();
        this.item.picker.owner.tables = this.item.picker.owner.tableRepo.getSpatialShapes(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus(), this.item.picker.owner.sortType);
        this.item.picker.owner.layoutLines = this.item.picker.owner.layoutRepo.getLayoutElements(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus(), this.item.picker.owner.sortType);
        this.item.picker.owner.layoutLabels = this.item.picker.owner.layoutRepo.getRoomElements(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus());
        // The old room's views are dropped and the new room's lists are drawn.
        this.item.picker.owner.redrawTables();
    }
}
