/*
 * Runs when the user confirms NotifyClickListener's dialog, asking the adapter to update the
 * party's notification using the adapter's current premium flag.
 */
package app.adapters;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final NotifyClickListener notifyListener;

    ConfirmClickListener(NotifyClickListener listener) {
        notifyListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        notifyListener.adapter.updatePartyNotification(notifyListener.party, notifyListener.adapter.premium);
    }
}
