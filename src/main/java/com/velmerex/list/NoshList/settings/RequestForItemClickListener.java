/*
 * Stores the request-for choice picked in the popup under public_waitlist_preference, relabels the
 * settings button, marks the activity as changed and closes the popup.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

class RequestForItemClickListener implements AdapterView.OnItemClickListener {
    final RequestForClickListener listener;
    final ListPopup popup;

    RequestForItemClickListener(RequestForClickListener listener, ListPopup popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 gives waitlist, 1 reservations, 2 both and 3 none. Keep this in step with the
        // choice order in RequestForClickListener.
        String selectValue = "both";
        if (position == 0)
            selectValue = "waitlist";

        if (position == 1)
            selectValue = "reservations";

        if (position == 3)
            selectValue = "none";

        // apply updates memory at once and saves in the background. The label below is picked from
        // the stored value, not from the position.
        listener.preferences.edit().putString("public_waitlist_preference", selectValue).apply();

        switch (selectValue) {
            case "waitlist":
                listener.button.setText(NoshUtils.getTranslation("request_for_waitlist", listener.activity));
                break;
            case "both":
                listener.button.setText(NoshUtils.getTranslation("request_for_both", listener.activity));
                break;
            case "none":
                listener.button.setText(NoshUtils.getTranslation("sort_none", listener.activity));
                break;
            // Only "reservations" reaches this branch, since it is the one value without its own
            // case.
            default:
                listener.button.setText(NoshUtils.getTranslation("request_for_reservation", listener.activity));
                break;
        }

        // Set even when the same row is chosen again, so the back button then reports a change.
        listener.activity.changed = true;
        popup.dismiss();
    }
}
