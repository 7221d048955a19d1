/*
 * Dialog handler that moves the StatusClickListener's entry back to the waitlist with
 * moveToWaitlistWithRelease, then sends the data-received broadcast; it ignores which button
 * fired.
 */
package app.adapters;

import android.content.DialogInterface;

import app.waitlist.PartyDatabase;

import com.velmerex.list.NoshList.util.NoshUtils;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final StatusClickListener statusClickListener;

    ClearConfirmListener(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        new PartyDatabase(statusClickListener.adapter.context).moveToWaitlistWithRelease(statusClickListener.entry);
        NoshUtils.sendDataReceivedBroadcast(statusClickListener.adapter.context);
    }
}
