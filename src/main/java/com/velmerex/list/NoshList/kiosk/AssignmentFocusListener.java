/*
 * Opens the assignment popup when the assignment field gains focus, so focusing it works like a
 * click; losing focus does nothing. Installed alongside AssignmentClickListener.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

// Handles focus changes on the assignment field
class AssignmentFocusListener implements View.OnFocusChangeListener {

    final OpenFormClickListener openForm;

    AssignmentFocusListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            openForm.kioskMode.showAssignmentPopup(v);
        }
    }
}
