/*
 * Opens the auto-adding option popup when its settings button is tapped, with the stored choice
 * preselected. The activity, preferences and button are kept in fields so the item click handler
 * can write the new value and relabel the button through this listener, while the dismiss handler
 * releases the popup.
 */
package com.velmerex.list.NoshList.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

class AutoAddClickListener implements View.OnClickListener {
    final AutoAddGeneralSettings activity;
    final SharedPreferences preferences;
    final Button button;

    AutoAddClickListener(AutoAddGeneralSettings activity, SharedPreferences preferences, Button button) {
        this.activity = activity;
        this.preferences = preferences;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Row order is fixed: AutoAddItemClickListener stores waitlist, reservations and both for
        // positions 1 to 3, and disabled for anything else.
        ArrayList<String> choices = new ArrayList<String>();
        choices.add(NoshUtils.getTranslation("auto_adding_off", this.activity));
        choices.add(NoshUtils.getTranslation("auto_adding_waitlist", this.activity));
        choices.add(NoshUtils.getTranslation("auto_adding_reservation", this.activity));
        choices.add(NoshUtils.getTranslation("auto_adding_both", this.activity));

        // Both "disabled" and "off" select row 0, and e.g. "reservations" gives 2. An unknown
        // value leaves index at -1, which goes to the adapter as it is.
        String level = this.preferences.getString("auto_add_preference", "disabled");
        if (level.equalsIgnoreCase("disabled")) {
            level = "off";
        }

        int index = -1;
        if (level.equalsIgnoreCase("off")){
            index = 0;
        }
        else if (level.equalsIgnoreCase("waitlist")){
            index = 1;
        }
        else if (level.equalsIgnoreCase("reservations")){
            index = 2;
        }
        else if (level.equalsIgnoreCase("both")){
            index = 3;
        }

        OptionListAdapter objAdapter = new OptionListAdapter(this.activity, choices, index, "");
        ListPopup lstPopup = ListPopup.create(this.activity, LayoutIds.listPopup, this.activity.contentWidth, "");
        lstPopup.listView.setAdapter(objAdapter);
        lstPopup.configure(NoshUtils.getTranslation("auto_adding", this.activity), 300, 270, false);

        lstPopup.show(v);

        // Both handlers are attached after show, and each gets this listener to reach the shared
        // preferences, button and activity.
        lstPopup.setOnDismissListener(new AutoAddDismissListener(this, lstPopup));

        lstPopup.listView.setOnItemClickListener(new AutoAddItemClickListener(this, lstPopup));
    }
}
