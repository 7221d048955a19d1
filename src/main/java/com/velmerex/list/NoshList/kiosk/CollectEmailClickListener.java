/*
 * Opens a four-choice popup that sets which flows collect an email address. It preselects from the
 * activity's cached collectEmailValue rather than rereading prefs. CollectEmailItemClickListener
 * writes the pick into prefs and into the shared fields on KioskInputFieldsSettings. It also
 * resets the email-required choice and shows or hides the email-required row, so this popup and
 * the email-required popup stay in step through those fields.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

/**
 * The row and the required button are held here only so the item listener can toggle and relabel
 * them.
 */
class CollectEmailClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;
    final RelativeLayout layout;
    final Button emailRequiredButton;

    /**
     * layout is the email-required row that the pick shows or hides, and emailRequiredButton is
     * that row's button.
     */
    CollectEmailClickListener(KioskInputFieldsSettings settings, Button button, RelativeLayout layout, Button emailRequiredButton) {
        this.settings   = settings;
        this.button     = button;
        this.layout     = layout;
        this.emailRequiredButton = emailRequiredButton;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> list = new ArrayList<>();
        list.add(NoshUtils.getTranslation("sort_none", settings));
        list.add(NoshUtils.getTranslation("reservations", settings.context));
        list.add(NoshUtils.getTranslation("waitlist", settings.context));
        list.add(NoshUtils.getTranslation("auto_adding_both", settings.context));

        int selected;
        // Any value other than none, reservations or waitlist, including "both", selects the last
        // row, index 3.
        if (settings.collectEmailValue.equalsIgnoreCase("none")) {
            selected = 0;
        } else if (settings.collectEmailValue.equalsIgnoreCase("reservations")) {
            selected = 1;
        } else if (settings.collectEmailValue.equalsIgnoreCase("waitlist")) {
            selected = 2;
        } else {
            selected = 3;
        }

        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup  = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "");
        popup.listView.setAdapter(adapter);
        popup.configure("Collect Email", 350, 0, false);
        popup.show(view);

        popup.setOnDismissListener(new CollectEmailDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new CollectEmailItemClickListener(this, popup));
    }
}
