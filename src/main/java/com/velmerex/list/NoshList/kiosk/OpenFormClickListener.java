/*
 * Prepares and shows the kiosk's add-yourself waitlist dialog each time its trigger is clicked.
 * onClick clears the form, then sets fonts, translated labels from languageJson and field
 * visibility from kioskMode.prefs. It installs the cancel, assignment, quick-notes and submit
 * listeners, each holding this object so they can reach kioskMode and the phone settings. After
 * dialog.show() it gives IME_ACTION_DONE to one visible field, whose enter listener clicks
 * addButton and so runs SubmitClickListener. SubmitClickListener reads the typeface, country,
 * regionCount, areaCode and phoneFormats given at construction again when it validates the phone.
 */
package com.velmerex.list.NoshList.kiosk;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.resources.ResourceIds;

// Opens the add-yourself form dialog
class OpenFormClickListener implements View.OnClickListener {

    /**
     * Owner of every view, the prefs, languageJson and the dialog that onClick configures; the
     * per-field listeners reach it through this field.
     */
    final KioskMode kioskMode;
    final Typeface typeface;
    /**
     * Compared case-insensitively with us, usa, us plan and usa plan; any of these keeps the
     * area-code field from being shown here and makes SubmitClickListener use area code 1.
     */
    final String country;
    /**
     * A value above 1 lets the editable area-code field appear for non-US countries, and
     * SubmitClickListener then reads the area code from that field instead of using areaCode.
     */
    final int regionCount;
    /**
     * Prefilled into the area-code field when it is shown. SubmitClickListener uses it directly
     * when regionCount is 1 or less and the country is not a US name.
     */
    final String areaCode;
    /**
     * Passed unchanged to kioskMode.isPhoneAllowed when SubmitClickListener validates a phone
     * number.
     */
    final String[] phoneFormats;

    OpenFormClickListener(KioskMode kioskMode, Typeface typeface, String country, int regionCount,
                          String areaCode, String[] phoneFormats) {
        this.kioskMode = kioskMode;
        this.typeface = typeface;
        this.country = country;
        this.regionCount = regionCount;
        this.areaCode = areaCode;
        this.phoneFormats = phoneFormats;
    }

    @Override
    public void onClick(View v) {
        kioskMode.clearForm();
        kioskMode.nameEdit.requestFocus();

        // Show email field
        kioskMode.timeLayout.setVisibility(View.VISIBLE);

        // Setup cancel button
        kioskMode.cancelView.setTypeface(typeface);

        // A fresh CancelClickListener is installed on every open; it dismisses kioskMode.dialog
        // without submitting anything.
        kioskMode.cancelView.setOnClickListener(new CancelClickListener(OpenFormClickListener.this));

        kioskMode.areaCodeEdit.setTypeface(typeface);

        // Translated strings are applied only when languageJson is loaded; a missing key just logs
        // the exception and leaves the view's current text.
        if (kioskMode.languageJson != null) {
            try {
                kioskMode.cancelView.setText(kioskMode.languageJson.getString("cancel"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hide notes if using hide notes setting
        if (kioskMode.prefs.getBoolean("hide_notes", false)) {
            // hide_notes defaults to false, so notes stay as laid out unless the setting is on.
            kioskMode.notesLayout.setVisibility(View.GONE);
        }

        // Hide email input when email is not collected for the waitlist
        if (kioskMode.prefs.getString("collect_email", "none").equalsIgnoreCase("reservations")
                || kioskMode.prefs.getString("collect_email", "none").equalsIgnoreCase("none")) {
            // The email layout was made visible above and stays so for values such as both or
            // waitlist. It is hidden for reservations or none, compared case-insensitively, and
            // the default none hides it.
            kioskMode.timeLayout.setVisibility(View.GONE);
        }

        // Hide phone input if the hide phone setting is on
        if (kioskMode.prefs.getBoolean("hide_phone", false)) {
            // When the phone row is hidden, the area-code and confirmation setup below is skipped
            // entirely.
            kioskMode.phoneLayout.setVisibility(View.GONE);
        }
        // Otherwise, set up the area code and the confirmation option
        else {
            // Show area code option
            if (!country.equalsIgnoreCase("us") && !country.equalsIgnoreCase("usa")
                    && !country.equalsIgnoreCase("us plan") && !country.equalsIgnoreCase("usa plan")) {
                // Example: country UK with regionCount 3 shows the area-code field prefilled with
                // areaCode; with regionCount 1, or for USA, the field is not made visible here.
                if (regionCount > 1) {
                    kioskMode.areaCodeEdit.setVisibility(View.VISIBLE);
                    kioskMode.areaCodeEdit.setText(areaCode);
                }
            }

            // Defaults are on for confirmation texts and disabled for auto-add.
            String confirmTextSetting = kioskMode.prefs.getString("confirmation_text_setting", "on");
            String autoAddPreference = kioskMode.prefs.getString("auto_add_preference", "disabled");

            // The confirmation checkbox row appears only when auto-add covers the waitlist (both
            // or waitlist) and confirmation texts are on or ask_me. Example: waitlist with ask_me
            // shows it; reservations, or waitlist with the setting off, hides it.
            boolean autoAddActive = (autoAddPreference.equalsIgnoreCase("both")
                    || autoAddPreference.equalsIgnoreCase("waitlist"))
                    && (confirmTextSetting.equalsIgnoreCase("on")
                    || confirmTextSetting.equalsIgnoreCase("ask_me"));

            if (autoAddActive) {
                kioskMode.confirmLayout.setVisibility(View.VISIBLE);
            } else {
                kioskMode.confirmLayout.setVisibility(View.GONE);
            }
        }

        // Setup "Add Yourself" title
        kioskMode.addYourselfView.setTypeface(typeface);
        // Title precedence: the add_yourself preference wins, else the translated add_yourself
        // string, else the literal Add Yourself.
        String addMyselfText = "Add Yourself";
        if (kioskMode.languageJson != null) {
            try {
                addMyselfText = kioskMode.languageJson.getString("add_yourself");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set custom text, if available
        String addYourself = kioskMode.prefs.getString("add_yourself", addMyselfText);
        kioskMode.addYourselfView.setText(addYourself);

        kioskMode.addButton.setTypeface(typeface);

        if (kioskMode.languageJson != null) {
            try {
                String plus = kioskMode.languageJson.getString("add");
                // The button reads "+ " followed by the translated add string; without
                // languageJson it keeps its existing text.
                kioskMode.addButton.setText("+ " + plus);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Clear the stored user selection
        kioskMode.prefs.edit().putString("user_sel_res", "").apply();

        // Only optional or required shows the assignment field. Any other value, including the
        // default Hide, leaves the assignment layout's visibility as it is.
        String assignmentDisplay = kioskMode.prefs.getString("assignment_display", "Hide");

        if (assignmentDisplay.equalsIgnoreCase("optional") || assignmentDisplay.equalsIgnoreCase("required")) {
            if (kioskMode.assignmentLayout != null) {
                kioskMode.assignmentLayout.setVisibility(View.VISIBLE);
                if (kioskMode.assignmentEdit != null) {
                    kioskMode.assignmentEdit.setTypeface(typeface);
                    // TYPE_NULL stops the soft keyboard from editing the field, so a click or
                    // focus gain opens the assignment popup instead.
                    kioskMode.assignmentEdit.setInputType(InputType.TYPE_NULL);
                    kioskMode.assignmentEdit.setHint(kioskMode.prefs.getString("assignment_label", "Assignments"));
                    kioskMode.assignmentEdit.setOnClickListener(new AssignmentClickListener(OpenFormClickListener.this));
                    kioskMode.assignmentEdit.setOnFocusChangeListener(new AssignmentFocusListener(OpenFormClickListener.this));
                }
            }
        }

        // Rebinding addButton on every open makes submit use this listener's country and phone
        // settings; every enter listener reaches submit by clicking this button.
        kioskMode.addButton.setOnClickListener(new SubmitClickListener(OpenFormClickListener.this));

        // Hide extra layout
        kioskMode.extraLayout.setVisibility(View.GONE);

        kioskMode.nameEdit.setTypeface(typeface);

        kioskMode.phoneEdit.setTypeface(typeface);

        kioskMode.emailEdit.setTypeface(typeface);

        if (kioskMode.sizeEdit != null) {
            kioskMode.sizeEdit.setTypeface(typeface);
            // The size field is made visible on each open; the party_size_optional check further
            // down may hide it again.
            kioskMode.sizeEdit.setVisibility(View.VISIBLE);
        }

        kioskMode.notesEdit.setTypeface(typeface);

        // Each hint is fetched in its own try, so one missing key does not stop the others from
        // being set.
        if (kioskMode.languageJson != null) {
            try {
                kioskMode.nameEdit.setHint(kioskMode.languageJson.getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                kioskMode.notesEdit.setHint(kioskMode.languageJson.getString("notes"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                kioskMode.phoneEdit.setHint(kioskMode.languageJson.getString("phone_number"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                kioskMode.emailEdit.setHint(kioskMode.languageJson.getString("login_email"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (kioskMode.sizeEdit != null) {
                // A groups_measured_text setting replaces the translated size hint. If the
                // JSON lacks the size key, "size" is used as the default.
                String sizeHint = "size";
                try {
                    sizeHint = kioskMode.languageJson.getString("public_size");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                kioskMode.sizeEdit.setHint(kioskMode.prefs.getString("groups_measured_text", sizeHint));
            }
        } else {
            if (kioskMode.sizeEdit != null) {
                kioskMode.sizeEdit.setHint(kioskMode.prefs.getString("groups_measured_text", "size"));
            }
        }

        boolean partySizeOptional = kioskMode.prefs.getBoolean("party_size_optional", false);
        String customerType = kioskMode.prefs.getString("customer_type", "groups");

        // Example: party_size_optional true with customer_type individual hides the size field and
        // sets the name field's layout width to MATCH_PARENT. Either condition alone keeps the
        // size field.
        if (partySizeOptional && customerType.equals("individual")) {
            if (kioskMode.sizeEdit != null) {
                kioskMode.sizeEdit.setVisibility(View.GONE);
                kioskMode.nameEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        // Quick notes need both flags. The defaults are false and true, so widget_quick_notes
        // alone decides unless quickNotesEnabled is turned off.
        if (kioskMode.prefs.getBoolean("widget_quick_notes", false)
                && kioskMode.prefs.getBoolean("quickNotesEnabled", true)) {
            kioskMode.notesEdit.setOnClickListener(new QuickNotesClickListener(OpenFormClickListener.this));

            kioskMode.notesEdit.setOnFocusChangeListener(new QuickNotesFocusListener(OpenFormClickListener.this));
        }

        if (kioskMode.prefs.getBoolean("hide_notes", false)) {
            if (kioskMode.notesLayout != null) {
                kioskMode.notesLayout.setVisibility(View.GONE);
            }
        }

        if (kioskMode.prefs.getBoolean("hide_phone", false)) {
            if (kioskMode.phoneLayout != null) {
                kioskMode.phoneLayout.setVisibility(View.GONE);
            }
        }


        // Touches outside the dialog do not close it.
        kioskMode.dialog.setCanceledOnTouchOutside(false);

        // Shown before the Done wiring below. That wiring reads the visibilities set above and
        // looks the assignment field up through the dialog.
        kioskMode.dialog.show();

        // Set enter/done actions on fields
        // Only the first visible field in this order gets IME_ACTION_DONE,
        // which submits the form.
        boolean isFirst = true;

        // Example: assignment hidden, notes hidden by hide_notes, phone visible: the phone field
        // gets Done and PhoneEnterListener, while email, size and name get no IME options here.
        if (kioskMode.assignmentLayout != null && kioskMode.assignmentLayout.getVisibility() == View.VISIBLE) {
            // The assignment field is looked up in the dialog by ResourceIds.assignment_edit
            // rather than through kioskMode.assignmentEdit.
            android.widget.EditText assignment = kioskMode.dialog.findViewById(ResourceIds.assignment_edit);
            if (assignment != null) {
                assignment.setImeOptions(EditorInfo.IME_ACTION_DONE);
                assignment.setOnEditorActionListener(new AssignmentEnterListener(OpenFormClickListener.this));
                isFirst = false;
            }
        }

        if (isFirst && kioskMode.notesLayout != null && kioskMode.notesLayout.getVisibility() == View.VISIBLE) {
            kioskMode.notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.notesEdit.setOnEditorActionListener(new NotesEnterListener(OpenFormClickListener.this));
            isFirst = false;
        }

        if (isFirst && kioskMode.phoneLayout != null && kioskMode.phoneLayout.getVisibility() == View.VISIBLE) {
            kioskMode.phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.phoneEdit.setOnEditorActionListener(new PhoneEnterListener(OpenFormClickListener.this));
            isFirst = false;
        }

        if (isFirst && kioskMode.timeLayout != null && kioskMode.timeLayout.getVisibility() == View.VISIBLE) {
            kioskMode.emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.emailEdit.setOnEditorActionListener(new EmailEnterListener(OpenFormClickListener.this));
            isFirst = false;
        }

        // Size is tested by sizeEdit's own visibility, which the individual-customer rule above
        // may have set to GONE.
        if (isFirst && kioskMode.sizeEdit != null && kioskMode.sizeEdit.getVisibility() == View.VISIBLE) {
            kioskMode.sizeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.sizeEdit.setOnEditorActionListener(new GroupSizeEnterListener(OpenFormClickListener.this));
            isFirst = false;
        }

        // Name gets IME_ACTION_DONE if no other field got it
        if (isFirst && kioskMode.nameEdit.getVisibility() == View.VISIBLE) {
            // The name field gets Done only when it is visible and none of the fields above took
            // it.
            kioskMode.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            kioskMode.nameEdit.setOnEditorActionListener(new NameEnterListener(OpenFormClickListener.this));
        }
    }
}
