/*
 * When the notes field gains focus, opens the quick notes popup only if a NoteDatabase built from
 * kioskMode reports a count above zero. Losing focus does nothing, though a database object is
 * still created.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

import app.waitlist.NoteDatabase;

// Handles focus changes on the notes field when quick notes are enabled
class QuickNotesFocusListener implements View.OnFocusChangeListener {

    final OpenFormClickListener openForm;

    QuickNotesFocusListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        NoteDatabase noteTable = new NoteDatabase(openForm.kioskMode);

        if (hasFocus) {
            long noteCount = noteTable.getCount();
            if (noteCount > 0) {
                openForm.kioskMode.showNotesPopup(v);
            }
        }
    }
}
