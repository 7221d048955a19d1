/*
 * Opens the assignment popup through kioskMode when the assignment field is clicked;
 * OpenFormClickListener installs it only for optional or required assignment display.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

// Handles clicks on the assignment field
class AssignmentClickListener implements View.OnClickListener {

    final OpenFormClickListener openForm;

    AssignmentClickListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public void onClick(View v) {
        openForm.kioskMode.showAssignmentPopup(v);
    }
}
