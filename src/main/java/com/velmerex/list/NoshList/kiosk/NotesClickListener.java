/*
 * Opens the notes popup with five choices and preselects one from three stored flags: hide_notes,
 * widget_quick_notes and widget_notes_required. NotesItemClickListener writes back the exact flag
 * combination for the picked row. NotesDismissListener releases the popup once it closes.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class NotesClickListener implements View.OnClickListener {
    final KioskInputFieldsSettings settings;
    final Button button;

    NotesClickListener(KioskInputFieldsSettings settings, Button button) {
        this.settings = settings;
        this.button   = button;
    }

    @Override
    public void onClick(View view) {
        boolean hide_notes = settings.prefs.getBoolean("hide_notes", false);
        boolean quick_notes = settings.prefs.getBoolean("widget_quick_notes", false);
        boolean required_notes = settings.prefs.getBoolean("widget_notes_required", false);

        // The flags are tested in the order hide, quick, required. The indices don't follow that
        // order: quick only gives 3, required only gives 2, quick with required gives 4. Example:
        // all false falls to the else branch, 1 (Optional), and so does hide with required.
        int selected;
        if (hide_notes && !quick_notes && !required_notes) {
            selected = 0;
        } else if (!hide_notes && quick_notes && !required_notes) {
            selected = 3;
        } else if (!hide_notes && !quick_notes && required_notes) {
            selected = 2;
        } else if (!hide_notes && quick_notes && required_notes) {
            selected = 4;
        } else {
            selected = 1;
        }

        // The positions noted on the right are the ones NotesItemClickListener switches on.
        ArrayList<String> list = new ArrayList<>();
        list.add(NoshUtils.getTranslation("actions_hide", settings.context));             // 0
        list.add(NoshUtils.getTranslation("setting_optional", settings.context));         // 1
        list.add(NoshUtils.getTranslation("setting_required", settings.context));         // 2
        list.add(NoshUtils.getTranslation("quick_notes", settings.context));              // 3

        // An empty translation falls back to fixed English, so this row reads the same as the
        // button label onCreate and the item listener set.
        String requiredLabel = !NoshUtils.getTranslation("lbl_quick_notes_required", settings.context).isEmpty()
                ? NoshUtils.getTranslation("lbl_quick_notes_required", settings.context)
                : "Required Quick Notes";

        list.add(requiredLabel); // 4

        OptionListAdapter adapter = new OptionListAdapter(settings.context, list, selected, "");
        ListPopup popup  = ListPopup.create(settings.context, LayoutIds.option_popup, settings.popupWidth, "down_arrow");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("sort_notes", settings.context), 350, 0, false);
        popup.show(view);

        popup.setOnDismissListener(new NotesDismissListener(this, popup));
        popup.listView.setOnItemClickListener(new NotesItemClickListener(this, popup));
    }
}
