/*
 * When a view gains focus, opens the kiosk notes popup only if the note database count is above
 * zero.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

import app.waitlist.NoteDatabase;

class CountCheckFocusListener implements View.OnFocusChangeListener {
    final KioskFormOpener opener;
    CountCheckFocusListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Built on every focus change, loss included, though only a gain reads the count.
        NoteDatabase noteDatabase = new NoteDatabase(opener.kioskMode);
        if (hasFocus)
        {
            int x = noteDatabase.getCount();
            if (x>0)
                opener.kioskMode.showNotesPopup(v);
        }
    }
}
