/*
 * Dialog handler that converts the StatusClickListener's entry into a request model with
 * NoshUtils.toRequestModel and passes both to the adapter's openPartyRequest.
 */
package app.adapters;

import android.content.DialogInterface;

import com.velmerex.list.NoshList.util.NoshUtils;

class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final StatusClickListener statusClickListener;

    RemoveConfirmListener(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        statusClickListener.adapter.openPartyRequest(NoshUtils.toRequestModel(statusClickListener.entry), statusClickListener.entry);
    }
}
