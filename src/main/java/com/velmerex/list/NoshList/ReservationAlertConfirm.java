/*
 * Acts as the final yes-button of the two-step path from OutsideHoursAlertClick. It reaches the
 * ReservationSlotClick two levels out, rereads the popup's picked date at this moment rather than
 * when the slot was tapped, and creates the reservation for that entry.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

import java.util.Date;

class ReservationAlertConfirm implements DialogInterface.OnClickListener {

    final OutsideHoursAlertClick outer;

    ReservationAlertConfirm(OutsideHoursAlertClick outsideHoursAlertClick) {
        outer = outsideHoursAlertClick;
    }

    @Override
    public void onClick(DialogInterface dialog1, int i) {
        Date date = outer.outer.list.readPickedDate(
                outer.outer.popup,
                outer.outer.yearValues,
                outer.outer.monthValues,
                outer.outer.dayValues
        );
        outer.outer.list.createReservation(
                outer.outer.popup,
                date,
                outer.outer.entry
        );
    }
}
