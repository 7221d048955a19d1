/*
 * On click, opens the kiosk notes popup only when the note database holds at least one note, so an
 * empty database leaves the click without effect.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

import app.waitlist.NoteDatabase;

class CountCheckClickListener implements View.OnClickListener {
    final KioskFormOpener opener;
    CountCheckClickListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }

    @Override
    public void onClick(View v) {

        NoteDatabase noteDatabase = new NoteDatabase(opener.kioskMode);
        int x = noteDatabase.getCount();
        if (x>0)
            opener.kioskMode.showNotesPopup(v);
    }
}
