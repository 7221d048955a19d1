package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

/**
 * Handles a pick in the room popup. With unsaved edits it asks first: yes saves then switches,
 * CANCEL stays, no switches without saving. Without unsaved edits it switches right away.
 * roomIds lines up with the popup rows by position.
 */
class RoomPickerItemClickListener implements AdapterView.OnItemClickListener {
    final RoomPickerClickListener picker;
    final ListPopup popup;
    final ArrayList roomIds;

    RoomPickerItemClickListener(RoomPickerClickListener picker, ArrayList roomIds, ListPopup popup) {
        this.picker = picker;
        this.roomIds = roomIds;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.picker.owner.hasUnsavedChanges) {
            String title = NoshUtils.getTranslation("save_changes", this.picker.owner.context);
            if (title.isEmpty()) {
                title = "Save Changes?";
            }

            (new AlertDialog.Builder(this.picker.owner.context)).setTitle(title).setPositiveButton(NoshUtils.getTranslation("toggle_yes", this.picker.owner.context), new RoomSwitchSaveListener(this, position)).setNegativeButton("CANCEL", new RoomPickCancelListener(this)).setNeutralButton(NoshUtils.getTranslation("toggle_no", this.picker.owner.context), new RoomSwitchDiscardListener(this, position)).show();
        } else {
            new RoomSwitchDiscardListener(this, position).onClick(null, 0);
        }

    }
}
