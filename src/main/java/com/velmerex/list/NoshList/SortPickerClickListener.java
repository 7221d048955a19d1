/*
 * Opens the layout popup for EditRoomView, with a translated none entry at row 0 followed by the
 * stored layouts' names in the order getAllLayouts returns them. No row is preselected. Picks go
 * to SortPickerItemClickListener, which maps row n to owner.sortOptions entry n - 1, so this fresh
 * list and the one loaded in onCreate must be in the same order. Dismissal releases the popup.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist.NamedRecord;
import app.waitlist.ResourceStore;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;

class SortPickerClickListener implements View.OnClickListener {
    final EditRoomView owner;
    final TextView anchor;

    SortPickerClickListener(EditRoomView owner, TextView anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> optionNames = new ArrayList<>();
        ResourceStore resourceStore = new ResourceStore(this.owner.context);
        ArrayList<NamedRecord> layouts = resourceStore.getAllLayouts();
        optionNames.add(NoshUtils.getTranslation("sort_none", this.owner.context));
        Iterator layoutIterator = layouts.iterator();

        while(layoutIterator.hasNext()) {
            NamedRecord layout = (NamedRecord)layoutIterator.next();
            optionNames.add(layout.getName());
        }

        OptionListAdapter adapter = new OptionListAdapter(this.owner.context, optionNames, -1, "");
        ListPopup popup = ListPopup.create(this.owner.context, LayoutIds.popupList, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("resource_grid_layout", this.owner.context), 275, 0, false);
        popup.show(view);
        popup.setOnDismissListener(new SortPickerDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new SortPickerItemClickListener(this, popup));
    }
}
