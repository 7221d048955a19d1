/*
 * Turns a row tapped in the assignment-display popup into the stored "assignment_display" word. It
 * relabels the parent's button, flags the kiosk settings as changed and closes the popup.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class AssignmentDisplayItemClickListener implements AdapterView.OnItemClickListener {
    final AssignmentDisplayClickListener parent;
    final ListPopup popup;

    AssignmentDisplayItemClickListener(AssignmentDisplayClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Positions follow AssignmentDisplayClickListener's list: 0 stores "Hide", 1 "Optional", 2
        // "Required". These are the words the open routine compares without regard to case. Any
        // other position only dismisses.
        if (position == 0) {
            parent.button.setText(NoshUtils.getTranslation("actions_hide", parent.settings));
            parent.settings.prefs.edit().putString("assignment_display", "Hide").apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 1) {
            parent.button.setText(NoshUtils.getTranslation("setting_optional", parent.settings));
            parent.settings.prefs.edit().putString("assignment_display", "Optional").apply();
            KioskSettings.markSettingsChanged();
        } else if (position == 2) {
            parent.button.setText(NoshUtils.getTranslation("setting_required", parent.settings));
            parent.settings.prefs.edit().putString("assignment_display", "Required").apply();
            KioskSettings.markSettingsChanged();
        }
        // Dismissing fires AssignmentDisplayDismissListener, which releases the popup.
        popup.dismiss();
    }
}
