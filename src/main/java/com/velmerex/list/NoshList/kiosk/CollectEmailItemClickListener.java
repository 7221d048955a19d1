/*
 * Applies a row picked in the collect-email popup. It stores "collect_email" and updates the
 * activity's cached collectEmailValue and emailMode, which EmailRequiredClickListener reads the
 * next time it opens. It then shows or hides the email-required row and marks the kiosk settings
 * changed. Moving to a different target resets the cached required choice and the required button
 * to No, so a required target never outlives the flow it was set for.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class CollectEmailItemClickListener implements AdapterView.OnItemClickListener {
    final CollectEmailClickListener parent;
    final ListPopup popup;

    CollectEmailItemClickListener(CollectEmailClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            // Position 0 turns collection off and writes "no" to email_required. The cached
            // emailRequiredValue is left as it is, but a later pick of rows 1 to 3 resets it,
            // because collectEmailValue is then "none".
            if (position == 0) {
                parent.button.setText(NoshUtils.getTranslation("sort_none", parent.settings));
                parent.settings.prefs.edit().putString("collect_email", "none").apply();
                parent.settings.prefs.edit().putString("email_required", "no").apply();
                parent.settings.collectEmailValue = "none";
                parent.layout.setVisibility(View.GONE);
                KioskSettings.markSettingsChanged();
            } else if (position == 1) {
                parent.button.setText(NoshUtils.getTranslation("reservations", parent.settings));

                // The reset happens only when the target changes, so reselecting the current
                // target keeps the existing required choice. Example: with collectEmailValue
                // "waitlist", picking row 1 sets emailRequiredValue to "no" and the button to No.
                if (!parent.settings.collectEmailValue.equalsIgnoreCase("reservations")) {
                    parent.settings.emailRequiredValue = "no";
                    parent.emailRequiredButton.setText("No");
                }

                parent.settings.collectEmailValue = "reservations";
                // "Binary" makes the required popup offer just No and Yes, because only one flow
                // collects email.
                parent.settings.emailMode = "Binary";
                parent.settings.prefs.edit().putString("collect_email", "reservations").apply();
                parent.layout.setVisibility(View.VISIBLE);
                KioskSettings.markSettingsChanged();
            } else if (position == 2) {
                parent.button.setText(NoshUtils.getTranslation("waitlist", parent.settings));

                if (!parent.settings.collectEmailValue.equalsIgnoreCase("waitlist")) {
                    parent.settings.emailRequiredValue = "no";
                    parent.emailRequiredButton.setText("No");
                }

                parent.settings.collectEmailValue = "waitlist";
                parent.settings.emailMode = "Binary";
                parent.settings.prefs.edit().putString("collect_email", "waitlist").apply();
                parent.layout.setVisibility(View.VISIBLE);
                KioskSettings.markSettingsChanged();
            } else if (position == 3) {
                parent.button.setText(NoshUtils.getTranslation("auto_adding_both", parent.settings));

                if (!parent.settings.collectEmailValue.equalsIgnoreCase("both")) {
                    parent.settings.emailRequiredValue = "no";
                    parent.emailRequiredButton.setText("No");
                }                    

                parent.settings.collectEmailValue = "both";
                // "All" gives the required popup its four-row list, which matches the four collect
                // targets.
                parent.settings.emailMode = "All";
                parent.settings.prefs.edit().putString("collect_email", "both").apply();
                parent.layout.setVisibility(View.VISIBLE);
                KioskSettings.markSettingsChanged();
            }

        // Dismissing hands off to CollectEmailDismissListener, which releases the popup.
        popup.dismiss();
    }
}
