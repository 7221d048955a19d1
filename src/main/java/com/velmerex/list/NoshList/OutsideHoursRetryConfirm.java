/*
 * Shown as the second confirmation after SchedulingRulesConfirm. It adds businessHoursAlerted to
 * the shared intent, which already carries SchedulingAlerted, and starts the add screen with
 * request code 14.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;

class OutsideHoursRetryConfirm implements DialogInterface.OnClickListener {

    final SchedulingRulesConfirm outer;

    OutsideHoursRetryConfirm(SchedulingRulesConfirm schedulingRulesConfirm) {
        outer = schedulingRulesConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        outer.intent.putExtra("businessHoursAlerted", true);
        outer.outer.list.startActivityForResult(outer.intent, 14);
    }
}
