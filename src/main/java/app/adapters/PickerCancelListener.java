/*
 * Closes the assignment wheel popup when its cancel text is tapped, leaving the party's table as
 * it was.
 */
package app.adapters;

import android.view.View;

import app.waitlist2.ListPopup;

class PickerCancelListener implements View.OnClickListener {
    final AssignmentClickListener assignmentClickListener;
    final ListPopup popup;

    PickerCancelListener(AssignmentClickListener listener, ListPopup popup) {
        assignmentClickListener = listener;
        this.popup = popup;
    }

    public void onClick(View view) {
        popup.dismiss();
    }
}
