/*
 * Forwards a click to a target TextView through performClick, so the grid mode title opens the
 * same popup as the grid mode label. The target must be non-null.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

class TextViewClickRelay2 implements View.OnClickListener {

    ResourceViewSetupRunnable setup;
    TextView textView;

    TextViewClickRelay2(ResourceViewSetupRunnable setup, TextView textView) {
        this.setup = setup;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        this.textView.performClick();
    }//onClick

}
