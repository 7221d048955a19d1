/*
 * Click handler for the sort options button; each tap creates a new sort popup, lets the activity
 * populate it, shows it at the tapped view and releases it on dismissal through
 * ResourcePopupDismissListener.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.waitlist2.ListPopup;
import app.resources.LayoutIds;

// -------------------------------------------
//
// Opens the sort screen popup; the activity
// fills it in through initSortScreen.
//
// -------------------------------------------
class ResourcePopupClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;

    ResourcePopupClickListener(ResourceViewSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {

        ListPopup thePopup = ListPopup.create(setup.activity.context, LayoutIds.sortScreenPopup, 0, "");

        // Runs before show, so the popup is already filled in when it appears.
        setup.activity.initSortScreen(thePopup);

        thePopup.show(v);

        thePopup.setOnDismissListener(new ResourcePopupDismissListener(this, thePopup));
    }//onClick

}
