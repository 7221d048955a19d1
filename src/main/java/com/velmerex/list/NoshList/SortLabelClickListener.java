/*
 * Lets the layout title open the layout picker by clicking the activity's hintView, which carries
 * SortClickListener; hintView must be set before the first click.
 */
package com.velmerex.list.NoshList;

import android.view.View;

class SortLabelClickListener implements View.OnClickListener {

    ResourceViewSetupRunnable setup;

    SortLabelClickListener(ResourceViewSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        this.setup.activity.hintView.performClick();
    }//onClick

}
