/*
 * Opens the party-size popup with Hide, Display and Required, and preselects from the stored
 * party_size_optional flag and customer_type. PartySizeItemClickListener writes that pair back for
 * the pick. PartySizeDismissListener releases the popup when it closes.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class PartySizeClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;

    PartySizeClickListener(KioskInputFieldsSettings settings, Button button) {
        this.settings = settings;
        this.button   = button;
    }

    @Override
    public void onClick(View view) {
        // The list order is the position contract PartySizeItemClickListener relies on.
        ArrayList<String> list = new ArrayList<>();
        list.add(NoshUtils.getTranslation("actions_hide", settings.context));
        list.add(NoshUtils.getTranslation("display", settings.context));
        list.add(NoshUtils.getTranslation("setting_required", settings.context));

        boolean partysize_optional = settings.prefs.getBoolean("party_size_optional", false);
        String  customer_type      = settings.prefs.getString("customer_type", "groups");

        int selected;
        // Hide needs optional with "individual", and Display needs optional with "groups".
        // Anything else counts as Required, including optional with some other customer_type.
        // Example: optional false with "individual" gives 2.
        if (partysize_optional && customer_type.equalsIgnoreCase("individual")) {
            selected = 0;
        } else if (partysize_optional && customer_type.equalsIgnoreCase("groups")) {
            selected = 1;
        } else {
            selected = 2;
        }

        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup  = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("size", settings.context), 350, 0, false);
        popup.show(view);

        popup.setOnDismissListener(new PartySizeDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new PartySizeItemClickListener(this, popup));
    }
}
