/*
 * Opens a three-choice popup that sets how assignments appear on the kiosk form, and preselects
 * the choice stored under "assignment_display". Two companion listeners take over the popup:
 * AssignmentDisplayItemClickListener stores the pick and dismisses, and
 * AssignmentDisplayDismissListener then releases the popup, so each click builds a new one.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class AssignmentDisplayClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;

    AssignmentDisplayClickListener(KioskInputFieldsSettings settings, Button button) {
        this.settings = settings;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The list order fixes the positions that AssignmentDisplayItemClickListener maps back to
        // stored words, so a reorder here must be matched there.
        ArrayList<String> list = new ArrayList<>();
        list.add(NoshUtils.getTranslation("actions_hide", settings.context));        // 0
        list.add(NoshUtils.getTranslation("setting_optional", settings.context));    // 1
        list.add(NoshUtils.getTranslation("setting_required", settings.context));    // 2

        // The match ignores case. A stored word other than hide, optional or required leaves
        // selected at -1, so no row is preselected.
        String existing = settings.prefs.getString("assignment_display", "Hide");
        int selected = -1;
        if (existing.equalsIgnoreCase("hide")) {
            selected = 0;
        } else if (existing.equalsIgnoreCase("optional")) {
            selected = 1;
        } else if (existing.equalsIgnoreCase("required")) {
            selected = 2;
        }

        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "down_arrow");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("assignments", settings.context), 350, 0, false);
        popup.show(view);

        popup.setOnDismissListener(new AssignmentDisplayDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new AssignmentDisplayItemClickListener(this, popup));
    }
}
