package com.velmerex.list.NoshList;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;
import app.waitlist.NamedRecord;

/**
 * Applies a layout picked in the floor layout popup. It turns the row into a layout id, saves it
 * as default_layout and updates the layout labels. When no layout remains, it clears any sort type
 * that needs one. It then refreshes the adapters at once, posts a table refresh and closes the
 * popup.
 */
class SortItemClickListener implements AdapterView.OnItemClickListener {

    ListPopup popup;
    SortClickListener sort;

    SortItemClickListener(SortClickListener outer, ListPopup thePopup) {
        this.sort = outer;
        this.popup = thePopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final ManageResourceNew thisActivity = this.sort.setup.activity;

        // Row i stands for labelList element i - 1, so row 2 with created-at values 10, 20, 30
        // yields 20, while row 0 matches nothing and leaves 0, meaning none.
        int ix = 1;
        thisActivity.defaultLayoutId = 0L;
        for (NamedRecord layout : thisActivity.labelList) {
            if (position == ix) thisActivity.defaultLayoutId = layout.getCreatedAt();
            ix++;
        }
        // Saved before the checks below, so the next SortClickListener tap highlights this row.
        thisActivity.prefs.edit().putLong("default_layout", thisActivity.defaultLayoutId).apply();

        // A chosen layout whose created-at value is zero or below is treated here the same as
        // none.
        if (thisActivity.defaultLayoutId <= 0L) {
            thisActivity.hintView.setText(NoshUtils.getTranslation("sort_none", thisActivity.context));
            if (thisActivity.floorLabel != null)
                thisActivity.floorLabel.setText(NoshUtils.getTranslation("sort_none", thisActivity.context));

            // Sort types 6 and 7 need a layout; reset them when none is chosen
            if (thisActivity.prefs.getInt("selected_sort_type_add_party", 0) == 6 || thisActivity.prefs.getInt("selected_sort_type_add_party", 0) == 7) {
                thisActivity.prefs.edit().putInt("selected_sort_type_add_party", 0).apply();
            }
        } else {
            // Writes the chosen layout's name to hintView and, when it is set, to floorLabel.
            for (NamedRecord layout : thisActivity.labelList) {

                if (layout.getCreatedAt() == thisActivity.defaultLayoutId) {
                    thisActivity.hintView.setText(layout.getName());
                    if (thisActivity.floorLabel != null)
                        thisActivity.floorLabel.setText(layout.getName());
                }
            }
        }

        // The same reset applies to the main sort type. Besides the saved value, it clears the
        // in-memory selectedSortType and shows the sort_abc label, so the screen matches the
        // preferences.
        if (thisActivity.defaultLayoutId <= 0L) {
            int initialSortBy = thisActivity.prefs.getInt("selected_sort_type", 0);

            if (initialSortBy == 6 || initialSortBy == 7) {
                thisActivity.selectedSortType = 0;
                thisActivity.prefs.edit().putInt("selected_sort_type", 0).apply();
                String label = NoshUtils.getTranslation("sort_abc", thisActivity.context);
                thisActivity.sortLabel.setText(label);
            }
        }

        // Refresh adapters
        thisActivity.refreshAdapters();

        // Posted, so refreshTables(false) runs after this handler, which is after the
        // refreshAdapters above and the dismiss below.
        new Handler().post(new SortRefreshRunnable(this));

        popup.dismiss();
    }//onItemClick

}
