/*
 * Forwards a click to another TextView, so the sort label behaves like the sort button. When the
 * target is null the click is ignored, which covers a screen where that button is not found.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.TextView;

class TextViewClickForwarder implements View.OnClickListener {

    ResourceViewSetupRunnable setup;
    TextView textView;

    TextViewClickForwarder(ResourceViewSetupRunnable setup, TextView textView) {
        this.setup = setup;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        if (this.textView != null) {
            this.textView.performClick();
        }//if
    }//onClick

}
