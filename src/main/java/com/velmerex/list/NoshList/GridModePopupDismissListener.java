/*
 * Releases the grid mode popup when it closes, whether after a pick or after any other dismissal.
 */
package com.velmerex.list.NoshList;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class GridModePopupDismissListener implements PopupWindow.OnDismissListener {

    ListPopup popup;
    GridModeClickListener grid;

    GridModePopupDismissListener(GridModeClickListener outer, ListPopup thePopup) {
        this.grid = outer;
        this.popup = thePopup;
    }

    @Override
    public void onDismiss() {
        this.popup.release();
    }//onDismiss

}
