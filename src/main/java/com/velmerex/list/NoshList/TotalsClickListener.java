/*
 * Opens the Totals screen from the totals label, or from the served label that relays to it, and
 * returns its result to the activity under request code 101.
 */
package com.velmerex.list.NoshList;

import android.content.Intent;
import android.view.View;

import com.velmerex.list.NoshList.settings.Totals;

class TotalsClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;

    TotalsClickListener(ResourceViewSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(setup.activity.context, Totals.class);
        setup.activity.startActivityForResult(intent, 101);
    }//onClick

}
