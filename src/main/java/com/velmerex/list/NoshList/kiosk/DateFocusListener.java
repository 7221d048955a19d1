/*
 * When a view gains focus, opens the kiosk date picker on the screen's date field rather than on
 * the focused view.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

class DateFocusListener implements View.OnFocusChangeListener {
    final KioskFormOpener opener;
    DateFocusListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            opener.kioskMode.showDatePicker(opener.kioskMode.dateEdit);
    }
}
