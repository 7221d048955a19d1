/*
 * Opens a room list popup for either of two hosts, chosen by the constructor used. For
 * EditRoomView it lists every room by name, highlights the room being edited and hands picks to
 * RoomPickerItemClickListener, together with the matching room ids. For SpatialModular it first
 * clears any pending element, then highlights the room stored in preferences and adds an add
 * button with its own title text. In both paths the names and ids are built as parallel lists in
 * the order getAllRooms returns, so a popup row's position indexes the id list directly. A dismiss
 * listener releases the popup.
 */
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
import android.widget.RelativeLayout;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;

class RoomPickerClickListener implements View.OnClickListener {
    /**
     * owner and anchor are set by the first constructor, modular and roomLabel by the second; the
     * other pair stays null.
     */
    final EditRoomView owner;
    final TextView anchor;
    final SpatialModular modular;
    final TextView roomLabel;

    RoomPickerClickListener(EditRoomView owner, TextView anchor) {
        this.owner = owner;
        this.anchor = anchor;
        this.modular = null;
        this.roomLabel = null;
    }

    RoomPickerClickListener(SpatialModular modular, TextView roomLabel) {
        this.owner = null;
        this.anchor = null;
        this.modular = modular;
        this.roomLabel = roomLabel;
    }

    @Override
    public void onClick(View view) {
        // A non-null modular selects the SpatialModular path; otherwise owner must be set.
        if (this.modular != null) {
            onClickModular(view);
            return;
        }
        ArrayList roomNames = new ArrayList<>();
        ArrayList roomIds = new ArrayList<>();
        RoomRepository roomRepository = new RoomRepository(this.owner.context);
        List rooms = roomRepository.getAllRooms();
        Iterator roomIterator = rooms.iterator();

        while(roomIterator.hasNext()) {
            RoomRatio room = (RoomRatio)roomIterator.next();
            roomNames.add(String.valueOf(room.getRoomName()));
            // The ids are the rooms' getStatus values as strings, at the same index as the names.
            roomIds.add(String.valueOf(room.getStatus()));
        }

        // -1 means no row is highlighted; if ids repeat, the last match wins.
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
        // Releasing the popup on dismiss covers every way it closes, including a pick.
        popup.setOnDismissListener(new RoomPickerDismissListener(this, popup));
        // The item listener gets roomIds so it can turn the clicked position back into a room id.
        popup.listView.setOnItemClickListener(new RoomPickerItemClickListener(this, roomIds, popup));
    }

    private void onClickModular(View view) {
        boolean hasAnchor = false;
        // A stored anchorView replaces the clicked view as the popup's anchor and selects the
        // titled add-button text.
        if (this.modular.anchorView != null) {
            view = this.modular.anchorView;
            hasAnchor = true;
        }

        // A pending element is dropped, and its start handle and hint are hidden, before the popup
        // opens.
        if (this.modular.pendingElement != null) {
            this.modular.pendingElement = null;
            this.modular.startHandle.setVisibility(View.INVISIBLE);
            this.modular.hideHint();
        }

        RoomRepository roomRepository = new RoomRepository(this.modular.context);
        ArrayList roomNames = new ArrayList();
        ArrayList roomIds = new ArrayList();
        Iterator roomIterator = roomRepository.getAllRooms().iterator();

        while(roomIterator.hasNext()) {
            RoomRatio room = (RoomRatio)roomIterator.next();
            roomNames.add(String.valueOf(room.getRoomName()));
            roomIds.add(String.valueOf(room.getStatus()));
        }

        this.modular.prefs = NoshListDatabaseHelper.getPreferences(this.modular.context);
        // Position of the stored room in the list, or -1 if none
        int selectedIndex = -1;
        int index = -1;
        // A stored room key of 0 or less leaves nothing highlighted. index starts at -1 and is
        // incremented before each compare, so it matches the row position.
        if (this.modular.prefs.getInt("selected_room_key_spatial_modular", 0) > 0) {
            Iterator idIterator = roomIds.iterator();

            while(idIterator.hasNext()) {
                String roomId = (String)idIterator.next();
                ++index;
                if (roomId.equalsIgnoreCase(String.valueOf(this.modular.prefs.getInt("selected_room_key_spatial_modular", 0)))) {
                    selectedIndex = index;
                }
            }
        }

        OptionListAdapter adapter = new OptionListAdapter(this.modular.context, roomNames, selectedIndex, "");
        String title;
        String addButtonText;
        // With an anchor, the title names the current room after a translated or default Room
        // label; without one, it uses the rooms title.
        if (hasAnchor) {
            title = NoshUtils.getTranslation("room_column", this.modular.context);
            if (title.isEmpty()) {
                title = "Room";
            }

            title = title + ": " + this.modular.currentRoom.getRoomName();
            addButtonText = NoshUtils.getTranslation("add_button", this.modular.context);
        } else {
            title = NoshUtils.getTranslation("rooms_title", this.modular.context);
            addButtonText = NoshUtils.getTranslation("add_new", this.modular.context);
        }

        ListPopup popup = ListPopup.create(this.modular.context, LayoutIds.listPopup, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure(title, 275, 0, false);
        TextView addButton = (TextView)popup.contentView.findViewById(ResourceIds.popupAddButton);
        // The add button exists only in some popup layouts. When it is present, the title is no
        // longer centred and instead fills the space before the button, since width -1 is
        // MATCH_PARENT.
        if (addButton != null) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(addButtonText);
            addButton.setOnClickListener(new AddRoomClickListener(this, popup));
            TextView titleView = (TextView)popup.contentView.findViewById(ResourceIds.popupTitle);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            titleParams.addRule(RelativeLayout.START_OF, ResourceIds.popupAddButton);
            titleParams.width = -1;
            titleView.setLayoutParams(titleParams);
        }

        popup.show(view);
        popup.setOnDismissListener(new PopupDismissListener(this, popup));
        // Picks go to RoomItemClickListener with the same parallel ids list.
        popup.listView.setOnItemClickListener(new RoomItemClickListener(this, roomIds, popup));
    }
}
