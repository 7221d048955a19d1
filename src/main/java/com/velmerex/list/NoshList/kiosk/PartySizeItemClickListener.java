/*
 * Stores the picked party-size choice as a pair of prefs, then relabels the button, marks the
 * kiosk settings changed and dismisses the popup.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class PartySizeItemClickListener implements AdapterView.OnItemClickListener {
    final PartySizeClickListener parent;
    final ListPopup popup;

    PartySizeItemClickListener(PartySizeClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Hide is stored as optional with customer_type "individual", Display as optional with
        // "groups", and Required as not optional with "groups". Picking Required therefore also
        // sets customer_type back to groups. These are the exact pairs the open routine and
        // onCreate decode.
        if (position == 0) {
            parent.button.setText(NoshUtils.getTranslation("actions_hide", parent.settings));
            parent.settings.prefs.edit().putBoolean("party_size_optional", true).apply();
            parent.settings.prefs.edit().putString("customer_type", "individual").apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 1) {
            parent.button.setText(NoshUtils.getTranslation("display", parent.settings));
            parent.settings.prefs.edit().putBoolean("party_size_optional", true).apply();
            parent.settings.prefs.edit().putString("customer_type", "groups").apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 2) {
            parent.button.setText(NoshUtils.getTranslation("setting_required", parent.settings));
            parent.settings.prefs.edit().putBoolean("party_size_optional", false).apply();
            parent.settings.prefs.edit().putString("customer_type", "groups").apply();
            KioskSettings.markSettingsChanged();
        }
        popup.dismiss();
    }
}
