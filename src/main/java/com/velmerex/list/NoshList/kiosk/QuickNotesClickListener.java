/*
 * On a click on the notes field, builds a NoteDatabase from kioskMode and opens the quick notes
 * popup only when it holds at least one note; otherwise the click does nothing.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

import app.waitlist.NoteDatabase;

// Handles clicks on the notes field when quick notes are enabled
class QuickNotesClickListener implements View.OnClickListener {

    final OpenFormClickListener openForm;

    QuickNotesClickListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public void onClick(View v) {
        NoteDatabase noteTable = new NoteDatabase(openForm.kioskMode);

        long noteCount = noteTable.getCount();

        if (noteCount > 0) {
            openForm.kioskMode.showNotesPopup(v);
        }
    }
}
