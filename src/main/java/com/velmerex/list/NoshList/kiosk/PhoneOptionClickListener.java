/*
 * Opens the phone-number popup with Optional, Required and Hide, preselecting from the
 * phone_optional and hide_phone flags. PhoneOptionItemClickListener stores the pick, and
 * PhoneOptionDismissListener releases the popup.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class PhoneOptionClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;

    PhoneOptionClickListener(KioskInputFieldsSettings settings, Button button) {
        this.settings = settings;
        this.button   = button;
    }

    @Override
    public void onClick(View view) {
        // The order here, Optional first and Hide last, is the one PhoneOptionItemClickListener's
        // positions follow.
        ArrayList<String> list = new ArrayList<>();
        list.add(NoshUtils.getTranslation("setting_optional", settings.context));
        list.add(NoshUtils.getTranslation("setting_required", settings.context));
        list.add(NoshUtils.getTranslation("actions_hide", settings.context));
    
        boolean phone_optional = settings.prefs.getBoolean("phone_optional", false);
        boolean hide_phone     = settings.prefs.getBoolean("hide_phone",     false);
    
        // Starts at Hide (2), so any state with hide_phone true lands there whatever
        // phone_optional holds. Otherwise optional gives 0 and not optional gives 1.
        int selected = 2;
        if (!hide_phone && phone_optional) {
            selected = 0;
        } else if (!hide_phone && !phone_optional) {
            selected = 1;
        }
    
        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup  = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("adding_customer_phone_number", settings.context), 350, 0, false);
        popup.show(view);
    
        popup.setOnDismissListener(new PhoneOptionDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new PhoneOptionItemClickListener(this, popup));
    }
}
