/*
 * Opens the kiosk date picker on the screen's date field, whichever view was clicked.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

class DateClickListener implements View.OnClickListener {
    final KioskFormOpener opener;
    DateClickListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onClick(View v) {
        opener.kioskMode.showDatePicker(opener.kioskMode.dateEdit);
    }
}
