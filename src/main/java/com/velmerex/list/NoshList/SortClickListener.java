/*
 * Opens the floor layout picker: a popup with a none option followed by each record in the
 * activity's labelList, with the saved layout highlighted. SortItemClickListener maps the chosen
 * row back to a record, and SortPopupDismissListener releases the popup when it closes.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.adapters.OptionListAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;
import app.resources.LayoutIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NamedRecord;

import java.util.ArrayList;
import java.util.List;

class SortClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;

    SortClickListener(ResourceViewSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {

        // Row 0 is always the none entry, so row i (i ≥ 1) stands for labelList element i - 1;
        // SortItemClickListener depends on this offset.
        ArrayList<String> data = new ArrayList<>();
        data.add(NoshUtils.getTranslation("sort_none", this.setup.activity.context));
        for (NamedRecord rec : this.setup.activity.labelList) {
            data.add(rec.getName());
        }

        final ManageResourceNew thisActivity = this.setup.activity;
        // Preferences are reloaded, and the highlight comes from the saved default_layout rather
        // than from the activity's defaultLayoutId.
        thisActivity.prefs = NoshListDatabaseHelper.getPreferences(thisActivity.context);
        long storedLayoutId = thisActivity.prefs.getLong("default_layout", 0L);
        int defaultMode = 0;

        // Finds the row of the saved layout by created-at value. For example, created-at values
        // 10, 20, 30 with 20 saved give row 2. No match, or a saved value of zero or below, leaves
        // row 0.
        if (storedLayoutId > 0L) {
            int ix = 1;
            for (NamedRecord layout : thisActivity.labelList) {
                if (layout.getCreatedAt() == storedLayoutId) {
                    defaultMode = ix;
                }
                ix++;
            }
        }

        OptionListAdapter adapter = new OptionListAdapter(thisActivity.context, data, defaultMode, "");

        final ListPopup popup = ListPopup.create(thisActivity.context, LayoutIds.optionListPopup, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("resource_grid_layout", thisActivity.context), 275, 0, false);
        popup.show(v);

        popup.setOnDismissListener(new SortPopupDismissListener(this, popup));

        popup.listView.setOnItemClickListener(new SortItemClickListener(this, popup));

    }//onClick

}
