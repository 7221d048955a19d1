/*
 * Stores the row picked in the email-required popup as "email_required" and keeps the activity's
 * cached emailRequiredValue in step. It also relabels the button and marks the kiosk settings
 * changed. It reads emailMode at click time to decide whether a position names one of four targets
 * or answers No/Yes, so it must agree with the list EmailRequiredClickListener built.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class EmailRequiredItemClickListener implements AdapterView.OnItemClickListener {
    final EmailRequiredClickListener parent;
    final ListPopup popup;

    EmailRequiredItemClickListener(EmailRequiredClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // In "All" mode, positions 0 to 3 map to none, reservations, waitlist and both, in the
        // order the open routine listed them.
        if (parent.settings.emailMode.equalsIgnoreCase("ALL")) {
            if (position == 0) {
                parent.button.setText(NoshUtils.getTranslation("sort_none", parent.settings));
                parent.settings.prefs.edit().putString("email_required", "none").apply();
                parent.settings.emailRequiredValue = "none";
                KioskSettings.markSettingsChanged();
            } else if (position == 1) {
                parent.button.setText(
                        NoshUtils.getTranslation("reservations", parent.settings)
                );
                parent.settings.prefs.edit().putString("email_required", "reservations").apply();
                parent.settings.emailRequiredValue = "reservations";
                KioskSettings.markSettingsChanged();
            } else if (position == 2) {
                parent.button.setText(NoshUtils.getTranslation("waitlist", parent.settings));
                parent.settings.prefs.edit().putString("email_required", "waitlist").apply();
                parent.settings.emailRequiredValue = "waitlist";
                KioskSettings.markSettingsChanged();
            } else if (position == 3) {
                parent.button.setText(NoshUtils.getTranslation("auto_adding_both", parent.settings));
                parent.settings.prefs.edit().putString("email_required", "both").apply();
                parent.settings.emailRequiredValue = "both";
                KioskSettings.markSettingsChanged();
            }
        } else {
            // In binary mode, position 0 stores "none" but caches "no". The open routine treats
            // both as not required.
            if (position == 0) {
                parent.button.setText("No");
                parent.settings.prefs.edit().putString("email_required", "none").apply();
                parent.settings.emailRequiredValue = "no";
                KioskSettings.markSettingsChanged();
            } else if (position == 1) {
                parent.button.setText("Yes");

                // Yes is turned into a concrete target from collectEmailValue: reservations when
                // collecting for reservations, otherwise waitlist. Example: with collectEmailValue
                // "waitlist", picking Yes stores and caches "waitlist".
                if (parent.settings.collectEmailValue.equalsIgnoreCase("reservations")) {
                    parent.settings.emailRequiredValue = "reservations";
                    parent.settings.prefs.edit().putString("email_required", "reservations").apply();
                } else {
                    parent.settings.prefs.edit().putString("email_required", "waitlist").apply();
                    parent.settings.emailRequiredValue = "waitlist";
                }
                KioskSettings.markSettingsChanged();
            }
        }
        // Dismissing hands off to EmailRequiredDismissListener, which releases the popup.
        popup.dismiss();
    }
}
