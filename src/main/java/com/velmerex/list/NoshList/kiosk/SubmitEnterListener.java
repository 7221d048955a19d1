/*
 * Submits the appointment form from KioskFormOpener's fields: an Enter key event or an IME Done
 * action clicks opener.kioskMode.addButton. Returning false leaves the action unconsumed, so
 * default editor handling still runs.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Handles the Enter/Done key on fields that trigger submit
class SubmitEnterListener implements TextView.OnEditorActionListener {

    final KioskFormOpener opener;

    SubmitEnterListener(KioskFormOpener opener) {
        this.opener = opener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            opener.kioskMode.addButton.performClick();
        }
        return false;
    }
}
