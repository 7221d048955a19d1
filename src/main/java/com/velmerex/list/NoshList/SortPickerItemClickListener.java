/*
 * Applies a picked layout to the room editor. It sets sortType from the row and updates the picker
 * label. It then reloads the tables and lines for that layout, carries over the positions and
 * sizes already edited on screen, and redraws.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist.FloorShape;
import app.waitlist.NamedRecord;
import app.waitlist.TablePlacement;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;

class SortPickerItemClickListener implements AdapterView.OnItemClickListener {
    final SortPickerClickListener picker;
    final ListPopup popup;

    SortPickerItemClickListener(SortPickerClickListener picker, ListPopup popup) {
        this.picker = picker;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The popup is closed first; its dismiss listener releases it.
        this.popup.dismiss();
        int selectedType;
        // Position 0 is the "none" entry
        if (position > 0) {
            // Rows after the first are shifted by one against sortOptions: row 2 reads
            // sortOptions[1] and takes its getCreatedAt value, cast to int.
            selectedType = (int) ((NamedRecord) this.picker.owner.sortOptions.get(position - 1)).getCreatedAt();
        } else {
            selectedType = 0;
        }

        this.picker.owner.sortType = selectedType;
        if (this.picker.owner.sortType <= 0) {
            this.picker.anchor.setText(NoshUtils.getTranslation("sort_none", this.picker.owner.context));
            // Going back to none also resets a stored selected_sort_type_add_party value of 6 or 7
            // to 0; other values are left as they are.
            if (this.picker.owner.prefs.getInt("selected_sort_type_add_party", 0) == 6 || this.picker.owner.prefs.getInt("selected_sort_type_add_party", 0) == 7) {
                this.picker.owner.prefs.edit().putInt("selected_sort_type_add_party", 0).apply();
            }
        } else {
            Iterator optionIterator = this.picker.owner.sortOptions.iterator();

            while(optionIterator.hasNext()) {
                NamedRecord option = (NamedRecord)optionIterator.next();
                // Shows the name of the matching layout; if several match, the last one wins.
                if ((int) option.getCreatedAt() == this.picker.owner.sortType) {
                    this.picker.anchor.setText(option.getName());
                }
            }
        }

        // Reload for the new layout, keeping the positions edited so far
        ArrayList<TablePlacement> previousTables = new ArrayList<>(this.picker.owner.tables);
        this.picker.owner.tables = this.picker.owner.tableRepo.getSpatialShapes(this.picker.owner.planWidth, this.picker.owner.planHeight, this.picker.owner.currentRoom.getStatus(), this.picker.owner.sortType);
        int index = 0;

        TablePlacement previousTable;
        TablePlacement table;
        // A reloaded table takes the origin and size of a previous table with the same resourceId,
        // compared case-insensitively. Tables with no match keep their loaded values, so edits
        // made in this session survive the reload.
        for(Iterator tableIterator = this.picker.owner.tables.iterator(); tableIterator.hasNext(); ++index) {
            table = (TablePlacement)tableIterator.next();
            Iterator previousIterator = previousTables.iterator();

            while(previousIterator.hasNext()) {
                previousTable = (TablePlacement)previousIterator.next();
                if (previousTable.getResourceId().equalsIgnoreCase(table.getResourceId())) {
                    table.setOriginY(previousTable.getOriginY());
                    table.setOriginX(previousTable.getOriginX());
                    table.setHeight(previousTable.getHeight());
                    table.setWidth(previousTable.getWidth());
                }
            }

            this.picker.owner.tables.set(index, table);
        }

        // The previous shapes come from layoutLabels, while layoutLines is the list reloaded here.
        // Matches are by shapeId, and both points and the size are copied.
        ArrayList<FloorShape> previousShapes = new ArrayList<>(this.picker.owner.layoutLabels);
        this.picker.owner.layoutLines = this.picker.owner.layoutRepo.getLayoutElements(this.picker.owner.planWidth, this.picker.owner.planHeight, this.picker.owner.currentRoom.getStatus(), this.picker.owner.sortType);
        index = 0;

        FloorShape shape;
        FloorShape previousShape;
        for(Iterator shapeIterator = this.picker.owner.layoutLines.iterator(); shapeIterator.hasNext(); ++index) {
            shape = (FloorShape)shapeIterator.next();
            Iterator previousIterator = previousShapes.iterator();

            while(previousIterator.hasNext()) {
                previousShape = (FloorShape)previousIterator.next();
                if (previousShape.getShapeId() == shape.getShapeId()) {
                    shape.setFirstX(previousShape.getFirstX());
                    shape.setSecondX(previousShape.getSecondX());
                    shape.setSecondY(previousShape.getSecondY());
                    shape.setFirstY(previousShape.getFirstY());
                    shape.setWidth(previousShape.getWidth());
                    shape.setHeight(previousShape.getHeight());
                }
            }

            this.picker.owner.layoutLines.set(index, shape);
        }

        // Rebuilds the views from the reloaded lists; hasUnsavedChanges is not changed by a layout
        // switch.
        this.picker.owner.redrawTables();
    }
}
