package com.velmerex.list.NoshList.kiosk;

import android.view.View;

// Handles the cancel button click (dismisses the dialog)
class CancelClickListener implements View.OnClickListener {

    final OpenFormClickListener openForm;

    CancelClickListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog. Typed values stay until clearForm runs on the next open.
        openForm.kioskMode.dialog.dismiss();
    }
}
