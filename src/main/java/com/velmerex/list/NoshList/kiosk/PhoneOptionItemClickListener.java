/*
 * Writes the two phone flags for the picked row, then relabels the button, marks the kiosk
 * settings changed and dismisses the popup.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class PhoneOptionItemClickListener implements AdapterView.OnItemClickListener {
    final PhoneOptionClickListener parent;
    final ListPopup popup;

    PhoneOptionItemClickListener(PhoneOptionClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Positions follow PhoneOptionClickListener's list: 0 is Optional (optional true, hide
        // false), 1 is Required (both false), 2 is Hide (both true). Hide also sets
        // phone_optional, but decoding checks hide_phone first, so that flag doesn't change the
        // choice shown.
        if (position == 0) {
            parent.button.setText(NoshUtils.getTranslation("setting_optional", parent.settings));
            parent.settings.prefs.edit().putBoolean("phone_optional", true).apply();
            parent.settings.prefs.edit().putBoolean("hide_phone", false).apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 1) {
            parent.button.setText(NoshUtils.getTranslation("setting_required", parent.settings));
            parent.settings.prefs.edit().putBoolean("phone_optional", false).apply();
            parent.settings.prefs.edit().putBoolean("hide_phone", false).apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 2) {
            parent.button.setText(NoshUtils.getTranslation("actions_hide", parent.settings));
            parent.settings.prefs.edit().putBoolean("phone_optional", true).apply();
            parent.settings.prefs.edit().putBoolean("hide_phone", true).apply();
            KioskSettings.markSettingsChanged();
        }
        popup.dismiss();
    }
}
