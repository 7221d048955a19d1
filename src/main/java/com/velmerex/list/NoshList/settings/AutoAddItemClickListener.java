/*
 * Saves the auto-adding choice picked in the popup, relabels the settings button to match, flags
 * the activity as changed and closes the popup.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

class AutoAddItemClickListener implements AdapterView.OnItemClickListener {
    final AutoAddClickListener listener;
    final ListPopup popup;

    AutoAddItemClickListener(AutoAddClickListener listener, ListPopup popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, and any position outside 1 to 3, stores "disabled", the same value
        // bindSettings shows as off. For example, position 2 stores "reservations".
        String selectValue = "disabled";
        if (position == 1)
            selectValue = "waitlist";

        if (position == 2)
            selectValue = "reservations";

        if (position == 3)
            selectValue = "both";

        // Written with apply, so the preference changes in memory at once and is saved to disk in
        // the background.
        listener.preferences.edit().putString("auto_add_preference", selectValue).apply();

        switch (selectValue) {
            case "disabled":
                listener.button.setText(NoshUtils.getTranslation("auto_adding_off", listener.activity));
                break;
            case "waitlist":
                listener.button.setText(NoshUtils.getTranslation("auto_adding_waitlist", listener.activity));
                break;
            case "reservations":
                listener.button.setText(NoshUtils.getTranslation("auto_adding_reservation", listener.activity));
                break;
            case "both":
                listener.button.setText(NoshUtils.getTranslation("auto_adding_both", listener.activity));
                break;
        }

        // Set even when the same row is picked again, so going back then reports a change.
        listener.activity.changed = true;
        popup.dismiss();
    }
}
