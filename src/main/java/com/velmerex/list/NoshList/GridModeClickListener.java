/*
 * Opens a popup for choosing one of three grid display modes on the resource screen. It builds the
 * option labels, highlights the saved default mode and shows the popup at the tapped view.
 * GridModeItemClickListener handles the selection and GridModePopupDismissListener handles
 * dismissal, and both keep this listener so they can reach the activity and the label they update.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

import app.adapters.OptionListAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;
import app.resources.LayoutIds;
import app.waitlist.NoshListDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

class GridModeClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;
    /**
     * Label that shows the current mode name; the item listener rewrites it after a choice.
     */
    TextView textView;

    GridModeClickListener(ResourceViewSetupRunnable setup, TextView textView) {
        this.setup = setup;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {

        final ManageResourceNew thisActivity = this.setup.activity;
        // Preferences are reloaded on each click, so the highlighted row reflects the latest saved
        // default_mode, or 0 if none was saved.
        thisActivity.prefs = NoshListDatabaseHelper.getPreferences(thisActivity.context);
        int defaultMode = thisActivity.prefs.getInt("default_mode", 0);

        // The option order fixes the position that is later stored as columnCount: 0 compact, 1
        // spaced, 2 labeled.
        ArrayList<String> data = new ArrayList<>();
        data.add(NoshUtils.getTranslation("resource_grid_view_compact", thisActivity.context));
        data.add(NoshUtils.getTranslation("resource_grid_view_spaced", thisActivity.context));
        data.add(NoshUtils.getTranslation("resource_grid_view_labeled", thisActivity.context));

        // The highlighted row comes from the saved default_mode, not from the activity's current
        // columnCount.
        OptionListAdapter adapter = new OptionListAdapter(thisActivity.context, data, defaultMode, "");

        final ListPopup popup = ListPopup.create(thisActivity.context, LayoutIds.optionListPopup, 0, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("resource_grid_mode", thisActivity.context), 275, 0, false);
        popup.show(v);

        // Listeners are attached after show, and dismissal releases the popup.
        popup.setOnDismissListener(new GridModePopupDismissListener(this, popup));

        popup.listView.setOnItemClickListener(new GridModeItemClickListener(this, popup));

    }//onClick

}
