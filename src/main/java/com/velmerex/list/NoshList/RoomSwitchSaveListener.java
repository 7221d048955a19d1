/*
 * Yes-button handler of the room switch prompt: saves the current room's edits without closing the
 * screen, then switches to the picked room by the same steps as RoomSwitchDiscardListener.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

class RoomSwitchSaveListener implements DialogInterface.OnClickListener {
    final RoomPickerItemClickListener item;
    final int position;

    RoomSwitchSaveListener(RoomPickerItemClickListener item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saving must come first, because saveChanges writes with currentRoom and the plan size,
        // and the lines below replace both.
        this.item.picker.owner.saveChanges(false);
        int roomId = Integer.parseInt((String)this.item.roomIds.get(this.position));
        this.item.popup.dismiss();
        this.item.picker.owner.currentRoom = this.item.picker.owner.roomStore.getRoomByPk(roomId);
        this.item.picker.anchor.setText(this.item.picker.owner.currentRoom.getRoomName());
        // The resize comes before the loads, which take the new room's plan size.
        this.item.picker.owner.resizeFloorplan();
        this.item.picker.owner.tables = this.item.picker.owner.tableRepo.getSpatialShapes(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus(), this.item.picker.owner.sortType);
        this.item.picker.owner.layoutLines = this.item.picker.owner.layoutRepo.getLayoutElements(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus(), this.item.picker.owner.sortType);
        this.item.picker.owner.layoutLabels = this.item.picker.owner.layoutRepo.getRoomElements(this.item.picker.owner.planWidth, this.item.picker.owner.planHeight, this.item.picker.owner.currentRoom.getStatus());
        this.item.picker.owner.redrawTables();
    }
}
