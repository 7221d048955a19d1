/*
 * Runnable that seats the StatusClickListener's entry through PartyDatabase.seatAndNotify, then
 * sends the data-received broadcast on whichever thread runs it.
 */
package app.adapters;

import app.waitlist.PartyDatabase;

import com.velmerex.list.NoshList.util.NoshUtils;

class RemoveTask implements Runnable {
    final StatusClickListener statusClickListener;

    RemoveTask(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void run() {
        new PartyDatabase(statusClickListener.adapter.context).seatAndNotify(statusClickListener.entry);
        NoshUtils.sendDataReceivedBroadcast(statusClickListener.adapter.context);
    }
}
