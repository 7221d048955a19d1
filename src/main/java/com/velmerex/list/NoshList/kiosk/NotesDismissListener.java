/*
 * Releases the notes popup whenever it is dismissed, including right after NotesItemClickListener
 * handles a row.
 */
package com.velmerex.list.NoshList.kiosk;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class NotesDismissListener implements PopupWindow.OnDismissListener {
    final NotesClickListener parent;
    final ListPopup popup;

    NotesDismissListener(NotesClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.release();
    }
}
