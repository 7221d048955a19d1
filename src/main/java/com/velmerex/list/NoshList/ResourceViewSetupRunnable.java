/*
 * Wires up the header controls of the ManageResourceNew screen: sort, served totals, grid mode,
 * floor layout, kiosk exit and assignment settings. It reads state the activity already holds
 * (prefs, searchText, columnCount, defaultLayoutId, labelList, layoutEditText), so that state must
 * be set before run is called. Some of the views it looks up are stored back on the activity
 * (sortLabel, sortDirectionIcon, servedLabel, hintView) so later listeners can update them. Every
 * listener it creates receives this runnable and reaches the activity through its activity field.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.waitlist.NamedRecord;

class ResourceViewSetupRunnable implements Runnable {

    ManageResourceNew activity;
    /**
     * Initial text for the sort label, applied once in run.
     */
    String label;

    ResourceViewSetupRunnable(ManageResourceNew activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void run() {
        final ManageResourceNew thisActivity = this.activity;
        // The sort button is optional; when it is missing, no sort popup handler is set and the
        // label's forwarder does nothing.
        TextView hrButton = (TextView) thisActivity.findViewById(ResourceIds.sortOptionsButton);
        if (hrButton != null) {
            hrButton.setOnClickListener(new ResourcePopupClickListener(this));
        }

        thisActivity.sortLabel = (TextView) thisActivity.findViewById(ResourceIds.sortLabel);
        thisActivity.sortLabel.setText(this.label);
        // Tapping the sort label acts as a tap on the sort button.
        thisActivity.sortLabel.setOnClickListener(new TextViewClickForwarder(this, hrButton));

        thisActivity.sortDirectionIcon = (ImageView) thisActivity.findViewById(ResourceIds.sortDirectionIcon);
        // Any value other than "asc", compared without regard to case, gives the descending icon.
        if (thisActivity.searchText.equalsIgnoreCase("asc")) {
            thisActivity.sortDirectionIcon.setBackgroundResource(DrawableIds.sortAscending);
        } else {
            thisActivity.sortDirectionIcon.setBackgroundResource(DrawableIds.sortDescending);
        }

        TextView totalsLabel = (TextView) thisActivity.findViewById(ResourceIds.totalsLabel);
        totalsLabel.setOnClickListener(new TotalsClickListener(this));

        thisActivity.servedLabel = (TextView) thisActivity.findViewById(ResourceIds.servedLabel);

        // Picks the served-period text from wait_total_served, which defaults to current_day.
        // current_day gives its translation. past_hours gives text such as "Past 24 " plus the
        // hours word, where the count comes from total_served_past_hours and defaults to 24. Any
        // other value gives NoshUtils.getCurrentServedTimeRange.
        String servedLabelString = thisActivity.prefs.getString("wait_total_served", "current_day").equalsIgnoreCase("current_day") ? NoshUtils.getTranslation("current_day", thisActivity.context) : thisActivity.prefs.getString("wait_total_served", "current_day").equalsIgnoreCase("past_hours") ? "Past " + thisActivity.prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs", thisActivity.context) : NoshUtils.getCurrentServedTimeRange(thisActivity.context);
        thisActivity.servedLabel.setText(servedLabelString);

        // Tapping the served label triggers the totals label, which opens the Totals screen.
        thisActivity.servedLabel.setOnClickListener(new TextViewClickRelay(this, totalsLabel));

        TextView gridText = (TextView) thisActivity.findViewById(ResourceIds.gridModeTitle);

        String gridName = "";
        // Maps columnCount to the popup's mode names: 0 is compact, 2 is labeled, and any other
        // value (1, negative or above 2) is spaced.
        if (thisActivity.columnCount == 0)
            gridName = NoshUtils.getTranslation("resource_grid_view_compact", thisActivity.context);
        else if (thisActivity.columnCount == 2)
            gridName = NoshUtils.getTranslation("resource_grid_view_labeled", thisActivity.context);
        else
            gridName = NoshUtils.getTranslation("resource_grid_view_spaced", thisActivity.context);

        TextView gridLabel = (TextView) thisActivity.findViewById(ResourceIds.gridModeLabel);
        gridLabel.setText(gridName);

        gridLabel.setOnClickListener(new GridModeClickListener(this, gridLabel));

        // Tapping the grid title opens the same mode popup as the label.
        gridText.setOnClickListener(new TextViewClickRelay2(this, gridLabel));

        TextView layoutText = (TextView) thisActivity.findViewById(ResourceIds.layoutTitle);

        thisActivity.hintView = (TextView) thisActivity.findViewById(ResourceIds.layoutLabel);
        String layoutName = "";
        // A defaultLayoutId of zero or below means no layout. Otherwise the name comes from the
        // labelList record whose getCreatedAt matches, with the last match winning, and it stays
        // empty when nothing matches.
        if (thisActivity.defaultLayoutId <= 0L)
            layoutName = NoshUtils.getTranslation("sort_none", thisActivity.context);
        else {
            for (NamedRecord layout : thisActivity.labelList) {
                if (layout.getCreatedAt() == thisActivity.defaultLayoutId) {
                    layoutName = layout.getName();
                }
            }
        }

        thisActivity.hintView.setText(layoutName);
        // hintView opens the layout picker, and SortItemClickListener later rewrites its text.
        thisActivity.hintView.setOnClickListener(new SortClickListener(this));

        // The layout title only clicks hintView, so both open the same picker.
        layoutText.setOnClickListener(new SortLabelClickListener(this));

        // Configure Kiosk actions

        RelativeLayout kioskLayout = (RelativeLayout) thisActivity.findViewById(ResourceIds.editPanel);
        // layoutEditText is made visible regardless of kiosk state.
        thisActivity.layoutEditText.setVisibility(View.VISIBLE);

        TextView kioskExitText = (TextView) thisActivity.findViewById(ResourceIds.kioskExit);
        // The kiosk exit and assignment settings controls are optional and are wired only when
        // they are found.
        if (kioskExitText != null) {
            kioskExitText.setText(NoshUtils.getTranslation("kiosk_exit", thisActivity.context));
            kioskExitText.setOnClickListener(new KioskExitClickListener(this, kioskLayout));
        }

        ImageButton edit_assignment_settings = (ImageButton) thisActivity.findViewById(ResourceIds.editAssignmentSettings);
        if (edit_assignment_settings != null) {
            edit_assignment_settings.setOnClickListener(new AssignmentSettingsClickListener(this));
        }
    }//run

}
