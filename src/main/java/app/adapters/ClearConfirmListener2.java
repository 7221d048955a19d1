/*
 * Behaves like ClearConfirmListener: on any dialog button it moves the StatusClickListener's entry
 * back to the waitlist with release, then sends the data-received broadcast.
 */
package app.adapters;

import android.content.DialogInterface;

import app.waitlist.PartyDatabase;

import com.velmerex.list.NoshList.util.NoshUtils;

class ClearConfirmListener2 implements DialogInterface.OnClickListener {
    final StatusClickListener statusClickListener;

    ClearConfirmListener2(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        new PartyDatabase(statusClickListener.adapter.context).moveToWaitlistWithRelease(statusClickListener.entry);
        NoshUtils.sendDataReceivedBroadcast(statusClickListener.adapter.context);
    }
}
