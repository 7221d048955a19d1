/*
 * Handles Yes on the Closed confirmation that BusinessHoursDetails shows when ranges exist. It
 * sets the activity's mode to Closed by writing its fields directly. It hides the range list,
 * hours container and both panels and shows the closed warning. It then clears timeRanges, so a
 * later switch back to Specific Hours starts from an empty list.
 */
package com.velmerex.list.NoshList.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

class ClosedConfirmListener implements DialogInterface.OnClickListener {
    final BusinessHoursDetails activity;
    final LinearLayout allDayLayout;
    final TextView closedMessage;

    ClosedConfirmListener(final BusinessHoursDetails activity, final LinearLayout allDayLayout, final TextView closedMessage) {
        this.activity = activity;
        this.allDayLayout = allDayLayout;
        this.closedMessage = closedMessage;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.hoursMode = "Closed";
        this.activity.rangeList.setVisibility(View.GONE);
        this.allDayLayout.setVisibility(View.GONE);
        this.activity.addHoursButton.setVisibility(View.GONE);
        this.activity.listLayout.setVisibility(View.GONE);
        this.activity.editLayout.setVisibility(View.GONE);
        this.closedMessage.setVisibility(View.VISIBLE);
        this.closedMessage.setText(NoshUtils.getTranslation("business_hours_status_show_warning", this.activity));
        this.activity.timeRanges.clear();
    }
}
