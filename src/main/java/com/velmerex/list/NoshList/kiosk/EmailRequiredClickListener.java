/*
 * Opens the email-required popup, whose rows depend on the activity's shared emailMode. In "All"
 * mode it shows four rows (No, reservations, waitlist, both), and otherwise just No and Yes. The
 * current choice comes from the cached emailRequiredValue, which CollectEmailItemClickListener may
 * have reset. EmailRequiredItemClickListener stores the pick using the same mode test, so both
 * must read emailMode the same way.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class EmailRequiredClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;

    EmailRequiredClickListener(KioskInputFieldsSettings settings, Button button) {
        this.settings = settings;
        this.button   = button;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> list = new ArrayList<>();

        if (settings.emailMode.equalsIgnoreCase("ALL")) {
            list.add("No");
            list.add(NoshUtils.getTranslation("reservations", settings.context));
            list.add(NoshUtils.getTranslation("waitlist", settings.context));
            list.add(NoshUtils.getTranslation("auto_adding_both", settings.context));
        } else {
            list.add("No");
            list.add("Yes");
        }

        int selected;
        // "no" and "none" both mean not required. The binary path stores "none" in prefs but
        // caches "no", and the collect-email reset caches "no".
        if (settings.emailRequiredValue.equalsIgnoreCase("no")
                || settings.emailRequiredValue.equalsIgnoreCase("none")) {
            selected = 0;
        } else if (settings.emailRequiredValue.equalsIgnoreCase("reservations")) {
            selected = 1;
        } else if (settings.emailRequiredValue.equalsIgnoreCase("waitlist")) {
            selected = 2;
        } else {
            // Anything unrecognised, including "both", falls to index 3.
            selected = 3;
        }
        // The binary list has only two rows, so a required target at index 2 or 3 is clamped to 1,
        // Yes. Example: "waitlist" gives 2, which becomes 1.
        if (settings.emailMode.equalsIgnoreCase("binary") && selected > 1) {
            selected = 1;
        }

        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup  = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "");
        popup.listView.setAdapter(adapter);
        popup.configure("Email Required", 350, 0, false);
        popup.show(view);

        popup.setOnDismissListener(new EmailRequiredDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new EmailRequiredItemClickListener(this, popup));
    }
}
