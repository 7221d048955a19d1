/*
 * Dialog handler that asks the adapter to reject the StatusClickListener's entry as a party
 * request, whichever button invoked it.
 */
package app.adapters;

import android.content.DialogInterface;

class MoveListener implements DialogInterface.OnClickListener {
    final StatusClickListener statusClickListener;

    MoveListener(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        statusClickListener.adapter.rejectPartyRequest(statusClickListener.entry);
    }
}
