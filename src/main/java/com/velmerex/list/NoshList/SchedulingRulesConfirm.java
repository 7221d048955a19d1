/*
 * Acts as the yes-button for AddReservationClick's scheduling-rules alert. It marks the intent
 * with SchedulingAlerted as the string "true" rather than a boolean, then checks the date against
 * "daily" availability. An available date starts the add screen with request code 14; otherwise an
 * outside-business-hours alert follows, confirmed by OutsideHoursRetryConfirm, which reuses this
 * intent.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.Date;

class SchedulingRulesConfirm implements DialogInterface.OnClickListener {

    final AddReservationClick outer;
    final Intent intent;
    /**
     * Holds the parsed clicked date from AddReservationClick, or the current time if parsing
     * failed there.
     */
    final Date date;

    SchedulingRulesConfirm(AddReservationClick clickListener, Intent i, Date d) {
        outer = clickListener;
        intent = i;
        date = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        intent.putExtra("SchedulingAlerted", "true");
        if(outer.list.isDateAvailable(date, "daily")){
            outer.list.startActivityForResult(intent, 14);
        } else {
            new AlertDialog.Builder(outer.list.appContext)
                    .setTitle(NoshUtils.getTranslation("auto_adding_reservation", outer.list))
                    .setMessage( NoshUtils.getTranslation("outside_business_hours", outer.list) )
                    .setPositiveButton(
                            NoshUtils.getTranslation("toggle_yes", outer.list),
                            new OutsideHoursRetryConfirm(this)
                    ).setNegativeButton(
                    NoshUtils.getTranslation("toggle_no", outer.list),
                    null
            ).show();
        }
    }
}
