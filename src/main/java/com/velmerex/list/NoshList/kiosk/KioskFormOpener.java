/*
 * Prepares and shows the kiosk dialog for adding a guest to the waitlist when a view is clicked.
 * The click handler first clears the form held by the shared KioskMode. It then reads preferences
 * and an optional translation JSON to set typefaces, labels, hints and which sections are visible,
 * and attaches listener objects that are each built with this opener. After the dialog is shown,
 * it walks the visible fields and gives one of them the keyboard Done action. All form state lives
 * in KioskMode; this class keeps only the values passed to its constructor.
 */
package com.velmerex.list.NoshList.kiosk;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.resources.ResourceIds;

/**
 * One instance is built with fixed settings and can open the form repeatedly, since each click
 * reconfigures the same KioskMode views.
 */
class KioskFormOpener implements View.OnClickListener {
    final String[] allowedCodes;
    final String countryCode;
    final Typeface typeface;
    final KioskMode kioskMode;
    final String defaultAreaCode;
    /**
     * Compared with 1 below: the area code field appears only when this is greater than 1.
     */
    final int count;

    KioskFormOpener(KioskMode kioskMode, Typeface typeface, String countryCode, int count, String defaultAreaCode, String[] allowedCodes) {
        this.kioskMode = kioskMode;
        this.typeface = typeface;
        this.countryCode = countryCode;
        this.count = count;
        this.defaultAreaCode = defaultAreaCode;
        this.allowedCodes = allowedCodes;
    }

    @Override
    public void onClick(View v) {
        // The form is cleared before any section is configured, so everything below builds on that
        // reset state.
        kioskMode.clearForm();
        kioskMode.nameEdit.requestFocus();
        // Both layouts are made visible first so that a previous opening that hid the time section
        // does not carry over; the checks below may hide it again.
        kioskMode.extraLayout.setVisibility(View.VISIBLE);
        kioskMode.timeLayout.setVisibility(View.VISIBLE);
        kioskMode.areaCodeEdit.setTypeface(typeface);
        kioskMode.cancelView.setTypeface(typeface);
        kioskMode.cancelView.setOnClickListener(new DismissClickListener(this));
        // A missing key makes getString throw; the exception is printed and the cancel view keeps
        // its current text.
        if (kioskMode.languageJson != null) {
            try {
                kioskMode.cancelView.setText(kioskMode.languageJson.getString("cancel"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (kioskMode.prefs.getBoolean("hide_notes", false)) {
            kioskMode.notesLayout.setVisibility(View.GONE);
        }
        // With collect_email unset the value is "none", so the time section is hidden by default;
        // only other values such as "reservations" keep it.
        if (kioskMode.prefs.getString("collect_email", "none").equalsIgnoreCase("waitlist") || kioskMode.prefs.getString("collect_email", "none").equalsIgnoreCase("none")) {
            kioskMode.timeLayout.setVisibility(View.GONE);
        }
        // The confirm-text setting is only evaluated when the phone section is shown.
        if (kioskMode.prefs.getBoolean("hide_phone", false)) {
            kioskMode.phoneLayout.setVisibility(View.GONE);
        } else {
            // For example, country "CA" with count 2 shows the area code field prefilled with
            // defaultAreaCode, while "USA Plan" or count 1 leaves it as it was.
            if (!this.countryCode.equalsIgnoreCase("us") && !this.countryCode.equalsIgnoreCase("usa") && !this.countryCode.equalsIgnoreCase("us plan") && !this.countryCode.equalsIgnoreCase("usa plan") && this.count > 1) {
                kioskMode.areaCodeEdit.setVisibility(View.VISIBLE);
                kioskMode.areaCodeEdit.setText(this.defaultAreaCode);
            }
            String confirmationTextSetting = kioskMode.prefs.getString("confirmation_text_setting", "on");
            String autoAddPreference = kioskMode.prefs.getString("auto_add_preference", "disabled");
            // For example, auto_add_preference "reservations" with confirmation "ask_me" shows the
            // confirm section, while the default "disabled" hides it whatever the confirmation
            // setting is.
            boolean showConfirm = (autoAddPreference.equalsIgnoreCase("both") || autoAddPreference.equalsIgnoreCase("reservations")) && (confirmationTextSetting.equalsIgnoreCase("on") || confirmationTextSetting.equalsIgnoreCase("ask_me"));
            if (showConfirm) {
                kioskMode.confirmLayout.setVisibility(View.VISIBLE);
            } else {
                kioskMode.confirmLayout.setVisibility(View.GONE);
            }
        }
        kioskMode.addYourselfView.setTypeface(typeface);
        String addYourselfLabel = "Add Yourself";
        if (kioskMode.languageJson != null) {
            try {
                addYourselfLabel = kioskMode.languageJson.getString("add_yourself");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored add_yourself preference wins over the translated label, which wins over "Add
        // Yourself".
        kioskMode.addYourselfView.setText(kioskMode.prefs.getString("add_yourself", addYourselfLabel));
        kioskMode.addButton.setTypeface(typeface);
        if (kioskMode.languageJson != null) {
            try {
                kioskMode.addButton.setText("+ " + kioskMode.languageJson.getString("add"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The selected reservation is reset to an empty string on every opening.
        kioskMode.prefs.edit().putString("user_sel_res", "").apply();
        String assignment_display = kioskMode.prefs.getString("assignment_display", "Hide");
        // Under the default "Hide" the assignment layout is not touched here, so it keeps whatever
        // visibility it already has.
        if (assignment_display.equalsIgnoreCase("optional") || assignment_display.equalsIgnoreCase("required")) {
            if (kioskMode.assignmentLayout != null) {
                kioskMode.assignmentLayout.setVisibility(View.VISIBLE);
                if (kioskMode.assignmentEdit != null) {
                    kioskMode.assignmentEdit.setTypeface(typeface);
                    // TYPE_NULL keeps the keyboard away, so values come only from the click and
                    // focus listeners.
                    kioskMode.assignmentEdit.setInputType(InputType.TYPE_NULL);
                    kioskMode.assignmentEdit.setHint(kioskMode.prefs.getString("assignment_label", "Assignments"));
                    kioskMode.assignmentEdit.setOnClickListener(new ActionClickListener(this));
                    kioskMode.assignmentEdit.setOnFocusChangeListener(new ActionFocusListener(this));
                }
            }
        }
        kioskMode.addButton.setOnClickListener(new SubmitClickListener(this));
        kioskMode.dateEdit.setTypeface(typeface);
        // Removing the key listener stops typing in the date field; its value comes through the
        // click and focus listeners.
        kioskMode.dateEdit.setKeyListener(null);
        kioskMode.dateEdit.setOnClickListener(new DateClickListener(this));
        kioskMode.dateEdit.setOnFocusChangeListener(new DateFocusListener(this));
        kioskMode.nameEdit.setTypeface(typeface);
        kioskMode.phoneEdit.setTypeface(typeface);
        kioskMode.emailEdit.setTypeface(typeface);
        if (kioskMode.sizeEdit != null) {
            kioskMode.sizeEdit.setTypeface(typeface);
        }
        kioskMode.notesEdit.setTypeface(typeface);
        // All hints share one try block, so a missing key stops the hints after it from being set.
        if (kioskMode.languageJson != null) {
            try {
                kioskMode.nameEdit.setHint(kioskMode.languageJson.getString("name"));
                kioskMode.notesEdit.setHint(kioskMode.languageJson.getString("notes"));
                kioskMode.phoneEdit.setHint(kioskMode.languageJson.getString("phone_number"));
                kioskMode.emailEdit.setHint(kioskMode.languageJson.getString("login_email"));
                if (kioskMode.sizeEdit != null) {
                    // The translated fallback is read only when groups_measured_text is not set.
                    kioskMode.sizeEdit.setHint(kioskMode.prefs.contains("groups_measured_text") ? kioskMode.prefs.getString("groups_measured_text", "size") : kioskMode.languageJson.getString("public_size"));
                }
                kioskMode.dateEdit.setHint(kioskMode.languageJson.getString("date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (kioskMode.sizeEdit != null) {
            // Without translations the size hint falls back to the preference or the literal
            // "size".
            kioskMode.sizeEdit.setHint(kioskMode.prefs.getString("groups_measured_text", "size"));
        }
        boolean party_size_optional = kioskMode.prefs.getBoolean("party_size_optional", false);
        String customer_type = kioskMode.prefs.getString("customer_type", "groups");
        // "individual" is matched case-sensitively, unlike the other checks. When size is hidden,
        // the name field takes the full width.
        if (party_size_optional && customer_type.equals("individual") && kioskMode.sizeEdit != null) {
            kioskMode.sizeEdit.setVisibility(View.GONE);
            kioskMode.nameEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Quick notes need widget_quick_notes turned on; quickNotesEnabled defaults to true, so it
        // only blocks them when explicitly set false.
        if (kioskMode.prefs.getBoolean("widget_quick_notes", false) && kioskMode.prefs.getBoolean("quickNotesEnabled", true)) {
            kioskMode.notesEdit.setOnClickListener(new CountCheckClickListener(this));
            kioskMode.notesEdit.setOnFocusChangeListener(new CountCheckFocusListener(this));
        }
        boolean hideNotes = this.kioskMode.prefs.getBoolean("hide_notes", false);
        // This layout is looked up from the dialog and is also used below to decide whether notes
        // get the Done action.
        LinearLayout notesLayout = (LinearLayout) kioskMode.dialog.findViewById(ResourceIds.notes_layout);
        if (hideNotes) {
            notesLayout.setVisibility(View.GONE);
        }
        if (kioskMode.prefs.getBoolean("hide_phone", false) && kioskMode.phoneLayout != null) {
            kioskMode.phoneLayout.setVisibility(View.GONE);
        }
        // Touching outside the dialog does not dismiss it, so it closes only through its own
        // controls.
        kioskMode.dialog.setCanceledOnTouchOutside(false);
        if (kioskMode.dialog.getWindow() != null) {
            // SOFT_INPUT_ADJUST_RESIZE resizes the dialog so the keyboard does not cover the
            // fields.
            kioskMode.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The Done-action search runs after show and reads the visibility set above.
        kioskMode.dialog.show();

        // The first visible field in this order gets the Done action
        boolean disableFocus = false;
        // The order is category (date field), assignment, notes, phone, email, size, name. Only
        // one field receives IME_ACTION_DONE.
        LinearLayout categoryLayout = (LinearLayout) kioskMode.dialog.findViewById(ResourceIds.category_layout);
        if (categoryLayout != null && categoryLayout.getVisibility() == View.VISIBLE) {
            disableFocus = true;
            kioskMode.dateEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Each field gets its own listener class for the Done key, all built with this opener.
            kioskMode.dateEdit.setOnEditorActionListener(new ImeActionClickListener(this));
        }
        if (!disableFocus && kioskMode.assignmentLayout != null && kioskMode.assignmentLayout.getVisibility() == View.VISIBLE) {
            // The assignment field is looked up again from the dialog rather than taken from
            // kioskMode.assignmentEdit.
            EditText assignmentEdit = (EditText) kioskMode.dialog.findViewById(ResourceIds.assignment_edit);
            if (assignmentEdit != null) {
                disableFocus = true;
                assignmentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                assignmentEdit.setOnEditorActionListener(new SubmitEnterListener(this));
            }
        }
        if (!disableFocus && notesLayout != null && notesLayout.getVisibility() == View.VISIBLE) {
            disableFocus = true;
            kioskMode.notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.notesEdit.setOnEditorActionListener(new ReturnKeyClickListener(this));
        }
        if (!disableFocus && kioskMode.phoneLayout != null && kioskMode.phoneLayout.getVisibility() == View.VISIBLE) {
            disableFocus = true;
            kioskMode.phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.phoneEdit.setOnEditorActionListener(new EditorNextClickListener(this));
        }
        // The email field is chosen by the time section's visibility, which is hidden above when
        // collect_email is "none" or "waitlist".
        if (!disableFocus && kioskMode.timeLayout != null && kioskMode.timeLayout.getVisibility() == View.VISIBLE) {
            disableFocus = true;
            kioskMode.emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.emailEdit.setOnEditorActionListener(new EnterKeyClickListener(this));
        }
        if (!disableFocus && kioskMode.sizeEdit != null && kioskMode.sizeEdit.getVisibility() == View.VISIBLE) {
            disableFocus = true;
            kioskMode.sizeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.sizeEdit.setOnEditorActionListener(new EditorDoneClickListener(this));
        }
        // Name is the last candidate; if it is hidden too, no field gets the Done action.
        if (!disableFocus && kioskMode.nameEdit.getVisibility() == View.VISIBLE) {
            kioskMode.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.nameEdit.setOnEditorActionListener(new EditorSendClickListener(this));
        }
    }
}
