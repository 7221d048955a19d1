/*
 * Submits the waitlist form from the notes field: an Enter key event or an IME Done action clicks
 * kioskMode.addButton, running SubmitClickListener. Returning false leaves the action unconsumed
 * for default editor handling.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NotesEnterListener implements TextView.OnEditorActionListener {

    final OpenFormClickListener openForm;

    NotesEnterListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            openForm.kioskMode.addButton.performClick();
        }
        return false;
    }
}
