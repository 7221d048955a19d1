/*
 * Acts as the yes-button of the outside-business-hours alert in ReservationSlotClick. With no
 * pending warning, it reads the date picked in the popup and creates the reservation. Otherwise it
 * shows that warning in a second confirmation, whose yes-button, ReservationAlertConfirm, performs
 * the same creation, so a slot outside hours that also has a warning needs two yes answers.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.Date;

class OutsideHoursAlertClick implements DialogInterface.OnClickListener {

    final ReservationSlotClick outer;
    /**
     * This is the warning computed before the hours check; an empty string means there is nothing
     * further to confirm.
     */
    final String message;

    OutsideHoursAlertClick(ReservationSlotClick reservationSlotClick, String errorMessage) {
        outer = reservationSlotClick;
        message = errorMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The date is read here, at confirmation time, so it reflects the picker's values when yes
        // is tapped.
        if(message.isEmpty()){
            Date date = outer.list.readPickedDate(
                    outer.popup,
                    outer.yearValues,
                    outer.monthValues,
                    outer.dayValues
            );
            outer.list.createReservation(outer.popup, date, outer.entry);
        } else {
            new AlertDialog.Builder(outer.list.appContext)
                    .setTitle(NoshUtils.getTranslation("reservations", outer.list.appContext))
                    .setMessage( message )
                    .setPositiveButton(
                            NoshUtils.getTranslation("toggle_yes", outer.list.appContext),
                            new ReservationAlertConfirm(this)
                    ).setNegativeButton(
                    NoshUtils.getTranslation("toggle_no", outer.list.appContext),
                    null
            ).show();
        }
    }
}
