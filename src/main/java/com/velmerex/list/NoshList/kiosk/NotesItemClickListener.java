/*
 * Writes the three notes flags for the picked row so the stored combination is one
 * NotesClickListener recognises. It then relabels the button, marks the kiosk settings changed and
 * dismisses the popup. Each flag goes through its own edit and apply, so prefs receive three
 * separate writes.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class NotesItemClickListener implements AdapterView.OnItemClickListener {
    final NotesClickListener parent;
    final ListPopup popup;

    NotesItemClickListener(NotesClickListener parent, ListPopup popup) {
        this.parent = parent;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The flags written per position, as hide, quick, required: 0 is true, false, false; 1 is
        // all false; 2 is false, false, true; 3 is false, true, false; 4 is false, true, true.
        // Reading these back in NotesClickListener gives the same position.
        if (position == 0) {
            parent.settings.prefs.edit().putBoolean("hide_notes", true).apply();
            parent.settings.prefs.edit().putBoolean("widget_quick_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_notes_required", false).apply();
            parent.button.setText(NoshUtils.getTranslation("actions_hide", parent.settings.context));
            KioskSettings.markSettingsChanged();
        } else if (position == 1) {
            parent.settings.prefs.edit().putBoolean("hide_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_quick_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_notes_required", false).apply();
            parent.button.setText(NoshUtils.getTranslation("setting_optional", parent.settings.context));
            KioskSettings.markSettingsChanged();
        } else if (position == 2) {
            parent.settings.prefs.edit().putBoolean("hide_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_quick_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_notes_required", true).apply();
            parent.button.setText(NoshUtils.getTranslation("setting_required", parent.settings.context));
            KioskSettings.markSettingsChanged();
        } else if (position == 3) {
            parent.settings.prefs.edit().putBoolean("hide_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_quick_notes", true).apply();
            parent.settings.prefs.edit().putBoolean("widget_notes_required", false).apply();
            // Uses the same key as onCreate's label, so the button reads the same after the screen
            // is reopened.
            parent.button.setText(NoshUtils.getTranslation("label_quick_note", parent.settings.context));
            KioskSettings.markSettingsChanged();
        } else if (position == 4) {
            parent.settings.prefs.edit().putBoolean("hide_notes", false).apply();
            parent.settings.prefs.edit().putBoolean("widget_quick_notes", true).apply();
            parent.settings.prefs.edit().putBoolean("widget_notes_required", true).apply();

            String requiredLabel = "";
            // The empty-translation fallback matches the popup row and onCreate.
            if (!NoshUtils.getTranslation("lbl_quick_notes_required", parent.settings.context).isEmpty()) {
                requiredLabel = NoshUtils.getTranslation("lbl_quick_notes_required", parent.settings.context);
            } else {
                requiredLabel = "Required Quick Notes"; // fallback
            }

            parent.button.setText(requiredLabel);
            KioskSettings.markSettingsChanged();
        }
        // Dismissing hands off to NotesDismissListener, which releases the popup.
        popup.dismiss();
    }
}
