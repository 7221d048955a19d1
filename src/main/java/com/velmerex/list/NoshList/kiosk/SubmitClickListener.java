/*
 * Checks the add-yourself entries in kioskMode's dialog and, when all pass, sends them as a new
 * party and closes the dialog. onClick handles the waitlist form through openForm. When built with
 * a KioskFormOpener it runs submitAppointment, which repeats the checks with the opener's settings
 * and adds reservation date, advance-time, business-hour and availability checks. Checks run in a
 * fixed order, and the first failure shows one message and returns, so nothing is sent. On success
 * the values go into an AppSetting for waitlistData.addRemoteParty, a confirmation is shown, and a
 * service start is posted two seconds later.
 */
package com.velmerex.list.NoshList.kiosk;

import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;

import app.waitlist.AppSetting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Validates the form and submits the party request
class SubmitClickListener implements View.OnClickListener {

    /**
     * Source of kioskMode and the waitlist phone settings; null in appointment mode.
     * StartQuickSyncRunnable tests it to decide where kioskMode comes from.
     */
    final OpenFormClickListener openForm;

    /**
     * Set instead of openForm when the listener submits the appointment form of KioskFormOpener.
     */
    final KioskFormOpener opener;

    /**
     * Waitlist mode: opener stays null, so onClick runs the waitlist checks.
     */
    SubmitClickListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
        this.opener = null;
    }

    /**
     * Appointment mode: openForm stays null, so onClick goes straight to submitAppointment.
     */
    SubmitClickListener(KioskFormOpener opener) {
        this.openForm = null;
        this.opener = opener;
    }

    /**
     * Waitlist check order: name, size, phone presence, phone format, ticked checkbox without
     * phone, notes, email, assignment; only then is the request built.
     */
    @Override
    public void onClick(View v) {
        // A non-null opener always means the appointment form; everything after this return
        // assumes openForm is set.
        if (opener != null) {
            submitAppointment();
            return;
        }
        openForm.kioskMode.nameEdit.setTypeface(openForm.typeface);

        String name = openForm.kioskMode.nameEdit.getText().toString();
        // Whitespace-only names count as empty, but the name is sent untrimmed, so surrounding
        // spaces stay in the request.
        if (name.trim().isEmpty()) {
            // Messages come from languageJson when it is loaded, otherwise from the English
            // literal; the same pattern repeats for each check below.
            if (openForm.kioskMode.languageJson != null) {
                try {
                    NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("please_enter_your_name"), openForm.kioskMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please enter your name", openForm.kioskMode);
            return;
        }

        openForm.kioskMode.sizeEdit.setTypeface(openForm.typeface);

        // Size is trimmed here, so " 12 " validates and is later sent as 12.
        String strSize = openForm.kioskMode.sizeEdit.getText().toString().trim();

        // An empty size fails only when party_size_optional is false; with it true, an empty size
        // skips the range check and leaves priority unset.
        if (!openForm.kioskMode.prefs.getBoolean("party_size_optional", false) && strSize.trim().isEmpty()) {
            if (openForm.kioskMode.languageJson != null) {
                try {
                    NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("public_size_required"), openForm.kioskMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please enter group size", openForm.kioskMode);
            return;
        }

        if (!strSize.trim().isEmpty()) {
            // Sizes above 99 or below 1 are rejected. For example, "0" and "100" fail and "12" passes.
            if (Long.parseLong(strSize.trim()) > 99 || Long.parseLong(strSize.trim()) < 1) {

                if (openForm.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("party_size_in_range"), openForm.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Party size must be from 1 to 99", openForm.kioskMode);
                return;
            }
        }

        openForm.kioskMode.phoneEdit.setTypeface(openForm.typeface);

        // The phone is kept untrimmed; only the emptiness checks trim it.
        String strPhone = openForm.kioskMode.phoneEdit.getText().toString();

        // An empty phone is rejected only when neither phone_optional nor hide_phone is on.
        // Example: hide_phone true with phone_optional false lets an empty phone through.
        if (!openForm.kioskMode.prefs.getBoolean("phone_optional", false)) {
            boolean isPhoneHidden = openForm.kioskMode.prefs.getBoolean("hide_phone", false);
            if (!isPhoneHidden && strPhone.trim().isEmpty()) {
                if (openForm.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("public_phone_required"), openForm.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Please enter phone number", openForm.kioskMode);
                return;
            }
        }

        // Get area code
        String areaCodeStr = "";
        // With regionCount above 1 the typed area-code field is used; otherwise US country names
        // give 1 and other countries the configured areaCode. Example: USA with regionCount 1
        // gives 1; UK with regionCount 1 gives openForm.areaCode.
        if (openForm.regionCount > 1) {
            areaCodeStr = openForm.kioskMode.areaCodeEdit.getText().toString();
        } else {
            if (openForm.country.equalsIgnoreCase("us") || openForm.country.equalsIgnoreCase("usa")
                    || openForm.country.equalsIgnoreCase("us plan") || openForm.country.equalsIgnoreCase("usa plan")) {
                areaCodeStr = "1";
            } else {
                areaCodeStr = openForm.areaCode;
            }
        }

        // Opt-in defaults to no and becomes yes only for a non-empty phone that passes
        // isPhoneAllowed with the confirm checkbox ticked.
        String confirmStr = "no";

        if (!strPhone.trim().isEmpty()) {
            // Format rules are left to kioskMode.isPhoneAllowed, which receives the region count,
            // the raw phone, the chosen area code and phoneFormats.
            if (!openForm.kioskMode.isPhoneAllowed(openForm.regionCount, strPhone, areaCodeStr, openForm.phoneFormats)) {
                if (openForm.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("you_must_enter_10_digit_phone_number"), openForm.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Invalid phone number", openForm.kioskMode);
                return;
            }
            if (openForm.kioskMode.confirmCheckBox.isChecked())
                confirmStr = "yes";
        }

        // A ticked checkbox with an empty phone is rejected. Unlike the other checks, a failed
        // translation lookup here still shows the English message.
        if (openForm.kioskMode.confirmCheckBox != null && openForm.kioskMode.confirmCheckBox.isChecked() && strPhone.trim().isEmpty()) {

            if (openForm.kioskMode.languageJson != null) {
                try {
                    NoshUtils.showMessage(openForm.kioskMode.languageJson.getString("you_must_enter_10_digit_phone_number"), openForm.kioskMode);
                } catch (Exception e) {
                    NoshUtils.showMessage("Invalid phone number", openForm.kioskMode);
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Invalid phone number", openForm.kioskMode);

            return;
        }

        openForm.kioskMode.notesEdit.setTypeface(openForm.typeface);

        // Notes are trimmed and are required only when widget_notes_required is on.
        String notes = openForm.kioskMode.notesEdit.getText().toString().trim();

        if (openForm.kioskMode.prefs.getBoolean("widget_notes_required", false) && notes.trim().isEmpty()) {

            // The English text is replaced only when notes_required exists in languageJson and is
            // non-empty.
            String notesMsg = "You must enter Notes";

            if (openForm.kioskMode.languageJson != null) {
                try {
                    if (openForm.kioskMode.languageJson.has("notes_required") && !openForm.kioskMode.languageJson.getString("notes_required").isEmpty())
                        notesMsg = openForm.kioskMode.languageJson.getString("notes_required");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NoshUtils.showMessage(notesMsg, openForm.kioskMode);

            return;
        }

        openForm.kioskMode.emailEdit.setTypeface(openForm.typeface);

        // Email is trimmed and sent even when empty.
        String email = openForm.kioskMode.emailEdit.getText().toString().trim();

        String emailWaitlist = openForm.kioskMode.prefs.getString("email_required", "no");

        // email_required both or waitlist makes email mandatory and pattern-checked. Other values,
        // including reservations and the default no, check it only when something was typed.
        // Example: reservations with an empty email passes here.
        if (emailWaitlist.equalsIgnoreCase("both") || emailWaitlist.equalsIgnoreCase("waitlist")) {
            if (email.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                String emailMsg = "You must enter valid Email";

                if (openForm.kioskMode.languageJson != null) {
                    try {
                        if (openForm.kioskMode.languageJson.has("email_required") && !openForm.kioskMode.languageJson.getString("email_required").isEmpty())
                            emailMsg = openForm.kioskMode.languageJson.getString("email_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                NoshUtils.showMessage(emailMsg, openForm.kioskMode);

                return;
            }
        } else {
            if (!email.trim().isEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                    String emailMsg = "You must enter valid Email";

                    if (openForm.kioskMode.languageJson != null) {
                        try {
                            if (openForm.kioskMode.languageJson.has("email_required") && !openForm.kioskMode.languageJson.getString("email_required").isEmpty())
                                emailMsg = openForm.kioskMode.languageJson.getString("email_required");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    NoshUtils.showMessage(emailMsg, openForm.kioskMode);

                    return;
                }
            }
        }

        String assignmentStr = "";
        // Assignment is read only for optional or required display; with any other value
        // assignmentStr stays empty and is sent as an empty string.
        String assignmentDisplay = openForm.kioskMode.prefs.getString("assignment_display", "Hide");

        if (assignmentDisplay.equalsIgnoreCase("optional") || assignmentDisplay.equalsIgnoreCase("required")) {
            android.widget.EditText assignmentEv = openForm.kioskMode.dialog.findViewById(ResourceIds.assignment_edit);
            if (assignmentEv != null) {
                assignmentEv.setTypeface(openForm.typeface);
                assignmentStr = assignmentEv.getText().toString().trim();

                if (assignmentDisplay.equalsIgnoreCase("required") && assignmentStr.isEmpty()) {
                    // This message uses the assignment_label setting, not languageJson, giving
                    // "Please select Assignments" by default.
                    NoshUtils.showMessage("Please select " + openForm.kioskMode.prefs.getString("assignment_label", "Assignments"), openForm.kioskMode);
                    return;
                }
            }
        }

        // Everything is OK, now create the request
        AppSetting req = new AppSetting();

        // Confirmation opt-in ("yes" or "no")
        req.setEnabled(confirmStr);

        // Name of customer
        req.setLabel(name);

        // The assignment text, possibly empty, is stored through setIconUrl.
        req.setIconUrl(assignmentStr);

        // The email, possibly empty, is stored through setToken.
        req.setToken(email);

        // Size is optional. If present convert it to an integer and put it in the party request.
        if (!strSize.isEmpty()) {
            // strSize was trimmed and range-checked above, so it holds a value from 1 to 99 here.
            Integer size = Integer.valueOf(strSize);
            req.setPriority(size);
        }

        // Phone is optional. If present put it in the party request.
        if (!strPhone.isEmpty()) {
            // Code stays unset when the phone is empty.
            req.setCode(strPhone);
        }

        // The area code is set even when no phone was entered.
        req.setVersion(areaCodeStr);

        if (!notes.isEmpty()) {
            req.setDescription(notes);
        }

        // Send the new party request
        openForm.kioskMode.waitlistData.addRemoteParty(req);

        // The dialog closes only after the party has been handed to waitlistData.
        openForm.kioskMode.dialog.dismiss();

        String autoAddPreference = openForm.kioskMode.prefs.getString("auto_add_preference", "disabled");

        // Auto-add for the waitlist means both or waitlist. The same test picks the confirmation
        // mode and the service started below.
        final boolean isConfirmationEnabled = autoAddPreference.equalsIgnoreCase("both") || autoAddPreference.equalsIgnoreCase("waitlist");

        // Show the confirmation
        openForm.kioskMode.showConfirmation(isConfirmationEnabled);

        if (autoAddPreference.equalsIgnoreCase("both") || autoAddPreference.equalsIgnoreCase("waitlist")) {
            // Start a quick sync after 2 seconds
            final Runnable startQuickSync = new StartQuickSyncRunnable(SubmitClickListener.this);

            // The Handler is created on the calling thread, the UI thread for a click, and runs
            // StartQuickSyncRunnable 2000 ms later. That runnable starts QuickSyncService only
            // when neither isWaitlistRunning nor isRegularRunning is set.
            new Handler().postDelayed(startQuickSync, 2000);
        } else {
            // Start the party request service after 2 seconds
            final Runnable startPartyReq = new StartPartyRequestRunnable(SubmitClickListener.this);

            // Without waitlist auto-add, PartyRequestService is started after the same 2000 ms
            // delay.
            new Handler().postDelayed(startPartyReq, 2000);
        }
    }

    /**
     * Applies the onClick rules for name, size, phone, checkbox, email, notes and assignment,
     * using opener's count, countryCode, defaultAreaCode and allowedCodes. Email is checked before
     * notes, a reservation date is required, and the chosen time must pass the advance-time,
     * business-hour and availability checks. On success it also sends the 24-hour date string
     * through setNotes.
     */
    private void submitAppointment() {


        opener.kioskMode.nameEdit.setTypeface(opener.typeface);
        String nameString = opener.kioskMode.nameEdit.getText().toString();
        if (nameString.trim().isEmpty()) {
            if (opener.kioskMode.languageJson != null) {
                try {
                    NoshUtils.showMessage(opener.kioskMode.languageJson.getString("please_enter_your_name"), opener.kioskMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please enter your name", opener.kioskMode);
            return;
        }

        opener.kioskMode.sizeEdit.setTypeface(opener.typeface);
        String sizeString = opener.kioskMode.sizeEdit.getText().toString().trim();
        // As on the waitlist form, an empty size fails unless party_size_optional is on.
        if (!opener.kioskMode.prefs.getBoolean("party_size_optional",false)) {
            if (sizeString.trim().isEmpty()) {

                if (opener.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.kioskMode.languageJson.getString("public_size_required"), opener.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Please enter group size", opener.kioskMode);
                return;
            }
        }

        // A non-empty size must lie in 1 through 99 inclusive; 0 and 100 are rejected.
        if (!sizeString.trim().isEmpty()) {
            if ((Integer.valueOf(sizeString.trim()) > 99) || (Integer.valueOf(sizeString.trim()) < 1)) {
                if (opener.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.kioskMode.languageJson.getString("party_size_in_range"), opener.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Party size must be from 1 to 99", opener.kioskMode);
                return;
            }
        }

        opener.kioskMode.phoneEdit.setTypeface(opener.typeface);
        String phoneString = opener.kioskMode.phoneEdit.getText().toString();

        // An empty phone fails unless phone_optional or hide_phone is on.
        if (!opener.kioskMode.prefs.getBoolean("phone_optional", false)) {
            if (!opener.kioskMode.prefs.getBoolean("hide_phone", false)) {
                if (phoneString.trim().isEmpty()) {
                    if (opener.kioskMode.languageJson != null) {
                        try {
                            NoshUtils.showMessage(opener.kioskMode.languageJson.getString("public_phone_required"), opener.kioskMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        NoshUtils.showMessage("Please enter phone number", opener.kioskMode);
                    return;
                }
            }
        }

        String areaString;
        // Example: count 1 with countryCode us gives area code 1; count 2 uses whatever is typed
        // in the area-code field.
        if (opener.count > 1)
            areaString = opener.kioskMode.areaCodeEdit.getText().toString();
        else
        {
            if (opener.countryCode.equalsIgnoreCase("us") || opener.countryCode.equalsIgnoreCase("usa") ||  opener.countryCode.equalsIgnoreCase("us plan") || opener.countryCode.equalsIgnoreCase("usa plan"))
                areaString = "1";
            else
                areaString = opener.defaultAreaCode;
        }

        // Opt-in becomes yes only when the phone passes isPhoneAllowed and the checkbox is ticked;
        // a rejected phone stops the submit.
        String phoneOptin = "no";

        if (!phoneString.trim().isEmpty()) {

            boolean isPhoneallowed = opener.kioskMode.isPhoneAllowed(opener.count, phoneString, areaString,opener.allowedCodes);
            if (isPhoneallowed) {
                if (opener.kioskMode.confirmCheckBox.isChecked())
                    phoneOptin = "yes";
                else
                    phoneOptin = "no";
            }
            else
            {
                if (opener.kioskMode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.kioskMode.languageJson.getString("you_must_enter_10_digit_phone_number"), opener.kioskMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Invalid phone number", opener.kioskMode);
                return;
            }
        }

        // A ticked checkbox with an empty phone fails; a failed translation lookup falls back to
        // the English message.
        if (opener.kioskMode.confirmCheckBox != null) {
            if (opener.kioskMode.confirmCheckBox.isChecked()) {
                if (phoneString.trim().isEmpty()) {
                    if (opener.kioskMode.languageJson != null) {
                        try {
                            NoshUtils.showMessage(opener.kioskMode.languageJson.getString("you_must_enter_10_digit_phone_number"), opener.kioskMode);
                        } catch (Exception e) {
                            NoshUtils.showMessage("Invalid phone number", opener.kioskMode);
                            e.printStackTrace();
                        }
                    } else
                        NoshUtils.showMessage("Invalid phone number", opener.kioskMode);
                    return;
                }
            }
        }

        // For appointments, email is mandatory for both or reservations. Example: waitlist leaves
        // it optional here, though a typed email must still match Patterns.EMAIL_ADDRESS.
        String emailRequired = opener.kioskMode.prefs.getString("email_required","no");
        opener.kioskMode.emailEdit.setTypeface(opener.typeface);
        String emailString = opener.kioskMode.emailEdit.getText().toString().trim();

        if (emailRequired.equalsIgnoreCase("both") || emailRequired.equalsIgnoreCase("reservations")) {
            if (emailString.trim().isEmpty()) {
                String emailRequiedString = "You must enter valid Email";
                if (opener.kioskMode.languageJson != null) {
                    try {
                        if (opener.kioskMode.languageJson.has("email_required") && !opener.kioskMode.languageJson.getString("email_required").isEmpty())
                            emailRequiedString = opener.kioskMode.languageJson.getString("email_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(emailRequiedString, opener.kioskMode);
                return;
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                String emailRequiedString = "You must enter valid Email";
                if (opener.kioskMode.languageJson != null) {
                    try {
                        if (opener.kioskMode.languageJson.has("email_required") && !opener.kioskMode.languageJson.getString("email_required").isEmpty())
                            emailRequiedString = opener.kioskMode.languageJson.getString("email_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(emailRequiedString, opener.kioskMode);
                return;

            }
        }
        else
        {
// Email is optional: validate it only when one was entered
            if (!emailString.trim().isEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                    String emailRequiedString = "You must enter valid Email";
                    if (opener.kioskMode.languageJson != null) {
                        try {
                            if (opener.kioskMode.languageJson.has("email_required") && !opener.kioskMode.languageJson.getString("email_required").isEmpty())
                                emailRequiedString = opener.kioskMode.languageJson.getString("email_required");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NoshUtils.showMessage(emailRequiedString, opener.kioskMode);
                    return;

                }

            }

        }

        // The reservation date field must not be empty; its text is split and parsed further down.
        if (opener.kioskMode.dateEdit.getText().toString().isEmpty()) {
            if (opener.kioskMode.languageJson != null) {
                try {
                    NoshUtils.showMessage(opener.kioskMode.languageJson.getString("sel_reservation_date"), opener.kioskMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please select Reservation Date", opener.kioskMode);
            return;
        }

        String notesString;
        opener.kioskMode.notesEdit.setTypeface(opener.typeface);
        notesString = opener.kioskMode.notesEdit.getText().toString().trim();
        if (opener.kioskMode.prefs.getBoolean("widget_notes_required", false)) {
            if (notesString.trim().isEmpty()) {

                String notesRequiedString = "You must enter Notes";
                if (opener.kioskMode.languageJson != null) {
                    try {
                        if (opener.kioskMode.languageJson.has("notes_required") && !opener.kioskMode.languageJson.getString("notes_required").isEmpty())
                            notesRequiedString = opener.kioskMode.languageJson.getString("notes_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(notesRequiedString, opener.kioskMode);
                return;
            }
        }

        // Same assignment rule as the waitlist form: read from the dialog only for optional or
        // required, and required rejects an empty value.
        String assignmentString = "";
        EditText assignmentEdit;
        String assignment_ui = opener.kioskMode.prefs.getString("assignment_display", "Hide");
        if (assignment_ui.equalsIgnoreCase("optional") || assignment_ui.equalsIgnoreCase("required")) {
            assignmentEdit = (EditText)opener.kioskMode.dialog.findViewById(ResourceIds.assignment_edit);
            if (assignmentEdit != null) {
                assignmentEdit.setTypeface(opener.typeface);
                assignmentString = assignmentEdit.getText().toString().trim();
                if (assignment_ui.equalsIgnoreCase("required")) {
                    if (assignmentString.isEmpty()) {
                        String assignLabel = opener.kioskMode.prefs.getString("assignment_label", "Assignments");
                        NoshUtils.showMessage("Please select " + assignLabel, opener.kioskMode);
                        return;
                    }
                }
            }
        }

        // The date field text must be three space-separated parts: a date in year-month-day order
        // to suit the y-M-d part of this pattern, an h:mm time, and AM or PM.
        String formatDate = "y-M-d H:m:s";
        String[] separated = opener.kioskMode.dateEdit.getText().toString().split(" ");
        String datestr = separated[0];
        String timestr = separated[1];
        String amPmStr = separated[2];
        separated = timestr.split(" ");
        timestr = separated[0];
        separated = timestr.split(":");
        String hours = separated[0];
        String mins = separated[1];
        int hourInt = Integer.parseInt(hours) % 12;
        // 12 counts as 0, PM adds 12 hours, and hours under 10 are zero-padded. "7:30 PM" becomes
        // "19:30:00", "12:40 PM" "12:40:00", "12:40 AM" "00:40:00" and "9:05 AM" "09:05:00".
        if (amPmStr.toLowerCase().equalsIgnoreCase("pm"))
            hourInt += 12;
        hours = String.valueOf(hourInt);
        if (hourInt < 10)
            hours = "0" + hours;

        // datestr becomes the date followed by the 24-hour time with seconds 00, such as "<date>
        // 19:30:00"; the minutes are copied as typed.
        datestr = datestr + " " + hours + ":" + mins + ":00";

        DateFormat df = new SimpleDateFormat(formatDate,
                Locale.US);
        Date DesiredDate = new Date();
        // partySize stays 0 when size was left empty, and that 0 is what checkAvailability
        // receives.
        int partySize = 0;

        if (!sizeString.isEmpty())
            partySize = Integer.valueOf(sizeString);

        try {
            // If parsing fails, the exception is only logged and DesiredDate keeps the current
            // time it was initialized with.
            DesiredDate = df.parse(datestr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An advance_scheduling_minute of 0, the default, turns the advance-time check off.
        long gap_minutes = opener.kioskMode.prefs.getLong("advance_scheduling_minute",0);

        if (gap_minutes > 0) {
            Date rightNow = new Date();
            // Integer division truncates: a time 45.5 minutes ahead counts as 45, and a past time
            // gives a negative value. The test is <=, so with a gap of 60, both 45 and 60 are
            // rejected and 61 passes.
            long minutesAhead = (DesiredDate.getTime() - rightNow.getTime()) / 1000 / 60;

            if (minutesAhead <= gap_minutes) {
                String advanceTimeMessage = "";
                String timeValue = "";
                // Gaps under an hour are shown in minutes, gaps under a day in whole hours, otherwise
                // in whole days. For example, 90 gives "1 hour", 120 gives "2 hours" and 2880 gives "2 days".
                if (gap_minutes < 1440) {
                    long gap_hours = gap_minutes / 60;
                    // Example: a gap of 30 gives "30 minutes" and a gap of 1 gives "1 minute".
                    if (gap_hours < 1)
                        timeValue = gap_minutes + (gap_minutes > 1 ? " minutes" : " minute");
                    else if (gap_hours > 1)
                        timeValue = gap_hours + " hours";
                    else
                        timeValue = gap_hours + " hour";

                } else {
                    // Days truncate: 1500 minutes, which is 25 hours, gives "1 day".
                    long gap_days = gap_minutes / 60 / 24;
                    if (gap_days > 1)
                        timeValue = gap_days + " days";
                    else
                        timeValue = gap_days + " day";

                }
                if (opener.kioskMode.languageJson != null) {
                    try {
                        advanceTimeMessage = opener.kioskMode.languageJson.getString("schedule_before_time_msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The English fallback is used when languageJson is absent or lacks a usable
                // schedule_before_time_msg. In either text, [BEFORE_TIME] is replaced by
                // timeValue.
                if (advanceTimeMessage.isEmpty())
                    advanceTimeMessage = "You must schedule a time at least [BEFORE_TIME] in advance of the current time.";
                advanceTimeMessage = advanceTimeMessage.replace("[BEFORE_TIME]", timeValue);

                NoshUtils.showMessage(advanceTimeMessage, opener.kioskMode);
                return;

            }
        }

        // validateBusinessHours and checkAvailability report success with an empty string; any
        // other text is shown and stops the submit.
        String bhMessage = opener.kioskMode.validateBusinessHours(DesiredDate);
        if (!bhMessage.isEmpty()) {
            NoshUtils.showMessage(bhMessage, opener.kioskMode);
            return;
        }

        // Availability is checked with the parsed time and partySize.
        String autoSetting = opener.kioskMode.checkAvailability(DesiredDate, partySize);
        if (!autoSetting.isEmpty()) {
            NoshUtils.showMessage(autoSetting, opener.kioskMode);
            return;
        }
        // Fields map as in onClick: opt-in to enabled, name to label, email to token, assignment
        // to iconUrl, size to priority, phone to code, area code to version, notes to description.
        AppSetting body = new AppSetting();

        body.setEnabled(phoneOptin);

        body.setLabel(nameString);
        body.setToken(emailString);
        body.setIconUrl(assignmentString);

        if (!sizeString.isEmpty())
            body.setPriority(Integer.valueOf(sizeString));

        if (!phoneString.isEmpty())
            body.setCode(phoneString);

        body.setVersion(areaString);

        if (!notesString.isEmpty())
            body.setDescription(notesString);

        // The normalized 24-hour date string, not the parsed Date, goes into notes.
        body.setNotes(datestr);

        opener.kioskMode.waitlistData.addRemoteParty(body);

        opener.kioskMode.dialog.dismiss();

        // Auto-add for appointments means both or reservations. Unlike the waitlist path, nothing
        // is started when it is off.
        String quick_sync_pref = opener.kioskMode.prefs.getString("auto_add_preference", "disabled");

        boolean syncOn = false;

        if (quick_sync_pref.equalsIgnoreCase("both") || quick_sync_pref.equalsIgnoreCase("reservations")) {
            syncOn = true;
        }

        opener.kioskMode.showConfirmation(syncOn);

        if (quick_sync_pref.equalsIgnoreCase("both") || quick_sync_pref.equalsIgnoreCase("reservations")) {
// quick sync is enabled.
//start it.
            Handler handler = new Handler();
            // StartQuickSyncRunnable takes kioskMode from opener here, because openForm is null in
            // this mode.
            handler.postDelayed(new StartQuickSyncRunnable(this), 2000);
        }
    }
}
