package com.velmerex.list.NoshList;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

/**
 * Applies a grid mode picked in the popup: it updates the label, the activity's columnCount and,
 * when allowed, the saved default, then refreshes the views and closes the popup.
 */
class GridModeItemClickListener implements AdapterView.OnItemClickListener {

    ListPopup popup;
    GridModeClickListener grid;

    GridModeItemClickListener(GridModeClickListener outer, ListPopup thePopup) {
        this.grid = outer;
        this.popup = thePopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Show the chosen grid mode
        if (position == 0) {
            grid.textView.setText(NoshUtils.getTranslation("resource_grid_view_compact", grid.setup.activity.context));
        } else if (position == 1) {
            grid.textView.setText(NoshUtils.getTranslation("resource_grid_view_spaced", grid.setup.activity.context));
        } else {
            // Any position other than 0 or 1 lands here, and the popup offers only three rows, so
            // this is position 2.
            grid.textView.setText(NoshUtils.getTranslation("resource_grid_view_labeled", grid.setup.activity.context));
        }

        // Set column count
        grid.setup.activity.columnCount = position;

        // Save as default mode only when no caller mode is set
        if (grid.setup.activity.callerMode <= 0) {
            // GridModeClickListener reads this saved value back to highlight the row the next time
            // it opens.
            grid.setup.activity.prefs.edit().putInt("default_mode", position).apply();
        }

        // Posted to the current thread's queue, so refreshTables(false) runs after this handler
        // returns, which is after the synchronous refreshAdapters below and the dismiss.
        new Handler().post(new GridModeRefreshRunnable(this));

        // Refresh adapters
        grid.setup.activity.refreshAdapters();

        // Dismissal fires GridModePopupDismissListener, which releases the popup.
        popup.dismiss();
    }//onItemClick

}
