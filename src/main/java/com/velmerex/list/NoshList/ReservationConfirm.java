/*
 * Acts as the yes-button for a reservation warning on a slot inside business hours. It rereads the
 * date from the popup's year, month and day values when tapped and creates the reservation through
 * the owning ReservationSlotClick.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

import java.util.Date;

class ReservationConfirm implements DialogInterface.OnClickListener {

    final ReservationSlotClick outer;

    ReservationConfirm(ReservationSlotClick reservationSlotClick) {
        outer = reservationSlotClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Date date = outer.list.readPickedDate(
                outer.popup,
                outer.yearValues,
                outer.monthValues,
                outer.dayValues
        );
        outer.list.createReservation(outer.popup, date, outer.entry);
    }
}
