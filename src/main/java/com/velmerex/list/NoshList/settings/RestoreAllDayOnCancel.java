/*
 * Handles No on the All Day confirmation by checking the radio button it was given, which
 * BusinessHoursDetails passes as its Specific Hours button.
 */
package com.velmerex.list.NoshList.settings;

import android.content.DialogInterface;
import android.widget.RadioButton;

class RestoreAllDayOnCancel implements DialogInterface.OnClickListener {
    final BusinessHoursDetails activity;
    final RadioButton allDayView;

    RestoreAllDayOnCancel(BusinessHoursDetails businesshoursdetails, RadioButton allDayView) {
        this.activity = businesshoursdetails;
        this.allDayView = allDayView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        allDayView.setChecked(true);
    }
}
