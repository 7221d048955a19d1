/*
 * Calls release on the assignment wheel's ListPopup whenever that popup reports it was dismissed,
 * so every way of closing ends with the same call.
 */
package app.adapters;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class PickerDismissListener implements PopupWindow.OnDismissListener {
    final AssignmentClickListener assignmentClickListener;
    final ListPopup popup;

    PickerDismissListener(AssignmentClickListener listener, ListPopup popup) {
        assignmentClickListener = listener;
        this.popup = popup;
    }

    public void onDismiss() {
        popup.release();
    }
}
