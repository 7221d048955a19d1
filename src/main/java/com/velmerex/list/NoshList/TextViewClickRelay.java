/*
 * Forwards a click to a target TextView by calling its performClick, so the target's listener
 * runs; it lets the served label open totals. The target must be non-null.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

class TextViewClickRelay implements View.OnClickListener {

    ResourceViewSetupRunnable setup;
    TextView textView;

    TextViewClickRelay(ResourceViewSetupRunnable setup, TextView textView) {
        this.setup = setup;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        this.textView.performClick();
    }//onClick

}
