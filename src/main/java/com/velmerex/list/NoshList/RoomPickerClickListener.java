package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists all rooms in a popup at the clicked view, with the current room marked.
 */
class RoomPickerClickListener implements View.OnClickListener {
    final EditRoomView owner;
    final TextView anchor;

    RoomPickerClickListener(EditRoomView owner, TextView anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        ArrayList roomNames = new ArrayList<>();
        ArrayList roomIds = new ArrayList<>();
        RoomRepository roomRepository = new RoomRepository(this.owner.context);
        List rooms = roomRepository.getAllRooms();
        Iterator roomIterator = rooms.iterator();

        while(roomIterator.hasNext()) {
            RoomRatio room = (RoomRatio)roomIterator.next();
            // Names and ids are added in the same order, so one row position indexes both lists.
            roomNames.add(String.valueOf(room.getRoomName()));
            roomIds.add(String.valueOf(room.getStatus()));
        }

        // Stays -1 when the current room is not in the list, so no row is marked. With duplicate
        // ids the last one wins.
        int selectedIndex = -1;
        Iterator idIterator = roomIds.iterator();

        int index;
        for(index = 0; idIterator.hasNext(); ++index) {
            String roomId = (String)idIterator.next();
            if (roomId.equalsIgnoreCase(String.valueOf(this.owner.currentRoom.getStatus()))) {
                selectedIndex = index;
            }
        }

        OptionListAdapter adapter = new OptionListAdapter(this.owner.context, roomNames, selectedIndex, "");
        ListPopup popup = ListPopup.create(this.owner.context, LayoutIds.popupList, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("rooms_title", this.owner.context), 275, 0, false);
        popup.show(view);
        popup.setOnDismissListener(new RoomPickerDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new RoomPickerItemClickListener(this, roomIds, popup));
    }
}
