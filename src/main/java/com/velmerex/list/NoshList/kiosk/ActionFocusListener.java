/*
 * Opens the kiosk screen's assignment popup, anchored on the view, when that view gains focus;
 * losing focus does nothing.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

class ActionFocusListener implements View.OnFocusChangeListener {
    final KioskFormOpener opener;
    ActionFocusListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            opener.kioskMode.showAssignmentPopup(v);
    }
}
