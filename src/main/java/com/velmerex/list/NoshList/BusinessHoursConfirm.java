/*
 * Acts as the yes-button of the outside-business-hours alert in AddReservationClick. It tags the
 * prepared intent with businessHoursAlerted and starts the add screen with request code 14.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;
import android.content.Intent;

class BusinessHoursConfirm implements DialogInterface.OnClickListener {

    final AddReservationClick outer;
    final Intent intent;

    BusinessHoursConfirm(AddReservationClick clickListener, Intent i) {
        outer = clickListener;
        intent = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        intent.putExtra("businessHoursAlerted", true);
        outer.list.startActivityForResult(intent, 14);
    }
}
