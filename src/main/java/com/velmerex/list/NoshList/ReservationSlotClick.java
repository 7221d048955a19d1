/*
 * Handles confirming a picked reservation slot for one waitlist entry. It reads the date from the
 * popup through the value arrays, asks the parties list for a warning for that date and party
 * size, and checks the date against "slot" availability. Inside hours, no warning creates the
 * reservation at once and a warning asks first via ReservationConfirm. Outside hours, an alert
 * comes first, and OutsideHoursAlertClick then either creates the reservation or shows the
 * warning.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.view.View;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.Date;

class ReservationSlotClick implements View.OnClickListener {

    final ReservationPartiesList list;
    final ListPopup popup;
    /**
     * These arrays go with the popup to readPickedDate, which turns the picker's current positions
     * into a date. They are kept here so the confirmation listeners can read the picker again
     * later.
     */
    final String[] yearValues;
    final String[] monthValues;
    final String[] dayValues;
    final WaitlistEntry entry;

    ReservationSlotClick(ReservationPartiesList partiesList,
                                ListPopup listPopup,
                                String[] yearArray,
                                String[] monthArray,
                                String[] dayArray,
                                WaitlistEntry waitlistEntry){
        list = partiesList;
        popup = listPopup;
        yearValues = yearArray;
        monthValues = monthArray;
        dayValues = dayArray;
        entry = waitlistEntry;
    }

    @Override
    public void onClick(View v) {
        // The date is read afresh for each use: the warning, the availability check and the
        // creation. Each therefore sees the picker's values at that moment.
        String message = list.getReservationWarning(
                list.readPickedDate(popup, yearValues, monthValues, dayValues),
                entry.getSize()
        );
        if(list.isDateAvailable(
                list.readPickedDate(popup, yearValues, monthValues, dayValues),
                "slot"
        )){
            if(message.isEmpty()){
                Date date = list.readPickedDate(popup, yearValues, monthValues, dayValues);
                list.createReservation(popup, date, entry);
            } else {
                new AlertDialog.Builder(list.appContext)
                        .setTitle(NoshUtils.getTranslation("reservations", list.appContext))
                        .setMessage( message )
                        .setPositiveButton(
                                NoshUtils.getTranslation("toggle_yes", list.appContext),
                                new ReservationConfirm(this)
                        ).setNegativeButton(
                        NoshUtils.getTranslation("toggle_no", list.appContext),
                        null
                ).show();
            }
        } else {
            // The warning is passed along so it is not lost when the slot is also outside business
            // hours; OutsideHoursAlertClick shows it after this alert is accepted.
            new AlertDialog.Builder(list.appContext)
                    .setTitle(NoshUtils.getTranslation("auto_adding_reservation", list.appContext))
                    .setMessage( NoshUtils.getTranslation("outside_business_hours", list.appContext) )
                    .setPositiveButton(
                            NoshUtils.getTranslation("toggle_yes", list.appContext),
                            new OutsideHoursAlertClick(
                                    this,
                                    message
                            )
                    ).setNegativeButton(
                    NoshUtils.getTranslation("toggle_no", list.appContext),
                    null
            ).show();
        }
    }
}
