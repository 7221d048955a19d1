/*
 * Does the same as RemoveConfirmListener: on any dialog button it rebuilds the entry's request
 * model and reopens it through the adapter's openPartyRequest.
 */
package app.adapters;

import android.content.DialogInterface;

import com.velmerex.list.NoshList.util.NoshUtils;

class RetryListener implements DialogInterface.OnClickListener {
    final StatusClickListener statusClickListener;

    RetryListener(StatusClickListener listener) {
        statusClickListener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        statusClickListener.adapter.openPartyRequest(NoshUtils.toRequestModel(statusClickListener.entry), statusClickListener.entry);
    }
}
