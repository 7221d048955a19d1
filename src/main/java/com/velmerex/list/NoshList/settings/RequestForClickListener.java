/*
 * Opens the request-for option popup when its settings button is tapped. It hands the activity,
 * preferences and button to the item click and dismiss handlers through its fields, and sizes the
 * popup from the activity's contentWidth.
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

class RequestForClickListener implements View.OnClickListener {
    final AutoAddGeneralSettings activity;
    final SharedPreferences preferences;
    final Button button;

    RequestForClickListener(AutoAddGeneralSettings activity, SharedPreferences preferences, Button button) {
        this.activity = activity;
        this.preferences = preferences;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Row order is fixed: the item click handler maps positions 0 to 3 by this order.
        ArrayList<String> choices = new ArrayList<>();
        choices.add(NoshUtils.getTranslation("request_for_waitlist", this.activity));
        choices.add(NoshUtils.getTranslation("request_for_reservation", this.activity));
        choices.add(NoshUtils.getTranslation("request_for_both", this.activity));
        choices.add(NoshUtils.getTranslation("sort_none", this.activity));

        // The stored value, "both" by default, gets a capital first letter and the rest in lower
        // case, so "both" becomes "Both". That string is then looked up among the translated row
        // labels. indexOf gives -1 when no label equals it, and the result goes to the adapter as
        // the selected row.
        String food = this.preferences.getString("public_waitlist_preference", "both");
        String value = food.substring(0,1).toUpperCase() + food.substring(1).toLowerCase();
        int index = choices.indexOf(value);

        OptionListAdapter objAdapter = new OptionListAdapter(this.activity, choices, index, "");
        ListPopup lstPopup = ListPopup.create(this.activity, LayoutIds.listPopup, this.activity.contentWidth, "");
        lstPopup.listView.setAdapter(objAdapter);
        lstPopup.configure(NoshUtils.getTranslation("allow_request_for", this.activity), 400, 0, false);
        lstPopup.show(v);

        lstPopup.setOnDismissListener(new RequestForDismissListener(this, lstPopup));

        lstPopup.listView.setOnItemClickListener(new RequestForItemClickListener(this, lstPopup));
    }
}
