/*
 * Opens the assignment settings screen from the resource screen and returns its result to the
 * activity under request code 551.
 */
package com.velmerex.list.NoshList;

import android.content.Intent;
import android.view.View;

import com.velmerex.list.NoshList.settings.AssignmentSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

class AssignmentSettingsClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;

    AssignmentSettingsClickListener(ResourceViewSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {

        // Runs before the intent is built, so the tapped view is already disabled when the new
        // screen starts.
        NoshUtils.disableViewBriefly(v);

        Intent intent = new Intent(setup.activity.context, AssignmentSettings.class);
        // Tags the launch with show_from set to resource_activity for the receiving screen to
        // read.
        intent.putExtra("show_from", "resource_activity");
        setup.activity.startActivityForResult(intent, 551);
    }//onClick

}
