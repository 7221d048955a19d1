/*
 * Opens the kiosk screen's assignment popup for the clicked view, reaching the screen through the
 * shared opener.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final KioskFormOpener opener;
    ActionClickListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onClick(View v) {
        opener.kioskMode.showAssignmentPopup(v);
    }
}
