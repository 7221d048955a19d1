/*
 * Leaves kiosk mode on the resource screen: it clears the activity's isLoaded flag, hides the
 * kiosk panel, restores the bottom bar and hides the edit-resource icon.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.RelativeLayout;

class KioskExitClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;
    RelativeLayout kioskLayout;

    KioskExitClickListener(ResourceViewSetupRunnable setup, RelativeLayout kioskLayout) {
        this.setup = setup;
        this.kioskLayout = kioskLayout;
    }

    @Override
    public void onClick(View v) {

        setup.activity.isLoaded = false;
        kioskLayout.setVisibility(View.GONE);

        // The bottom bar and the edit icon may be null on the activity, so each is changed only
        // when it is set.
        if (setup.activity.bottomBar != null) {
            setup.activity.bottomBar.setVisibility(View.VISIBLE);
        }

        if (setup.activity.editResourceIcon != null) {
            setup.activity.editResourceIcon.setVisibility(View.GONE);
        }
    }

}
