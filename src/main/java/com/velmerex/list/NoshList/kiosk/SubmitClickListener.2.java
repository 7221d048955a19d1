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

/**
 * Checks the kiosk reservation form in a fixed order. The first failing check shows a message and
 * returns, so nothing is saved. On success it adds one entry to waitlistData, closes the dialog
 * and may schedule a quick sync.
 */
class SubmitClickListener implements View.OnClickListener {
    final KioskFormOpener opener;
    SubmitClickListener(KioskFormOpener opener)
    {
        this.opener=opener;
    }
    @Override
    public void onClick(View v) {

        opener.mode.nameEdit.setTypeface(opener.typeface);
        String nameString = opener.mode.nameEdit.getText().toString();
        // Name is always required. Localized text comes from languageJson when it exists; if that
        // key lookup throws, only the stack trace is printed, and submission still stops.
        if (nameString.trim().isEmpty()) {
            if (opener.mode.languageJson != null) {
                try {
                    NoshUtils.showMessage(opener.mode.languageJson.getString("please_enter_your_name"), opener.mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please enter your name", opener.mode);
            return;
        }

        opener.mode.sizeEdit.setTypeface(opener.typeface);
        String sizeString = opener.mode.sizeEdit.getText().toString();
        // Party size is required unless party_size_optional is set in prefs.
        if (!opener.mode.prefs.getBoolean("party_size_optional",false)) {
            if (sizeString.trim().isEmpty()) {

                if (opener.mode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.mode.languageJson.getString("public_size_required"), opener.mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Please enter group size", opener.mode);
                return;
            }
        }

        // A non-empty size must lie in 0 through 99 inclusive; 100 is rejected.
        if (!sizeString.trim().isEmpty()) {
            if ((Integer.valueOf(sizeString.trim()) > 99) || (Integer.valueOf(sizeString.trim()) < 0)) {
                if (opener.mode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.mode.languageJson.getString("party_size_in_range"), opener.mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Party size must be from 1 to 99", opener.mode);
                return;
            }
        }

        opener.mode.phoneEdit.setTypeface(opener.typeface);
        String phoneString = opener.mode.phoneEdit.getText().toString();

        // Phone is required only when neither phone_optional nor hide_phone is set.
        if (!opener.mode.prefs.getBoolean("phone_optional", false)) {
            if (!opener.mode.prefs.getBoolean("hide_phone", false)) {
                if (phoneString.trim().isEmpty()) {
                    if (opener.mode.languageJson != null) {
                        try {
                            NoshUtils.showMessage(opener.mode.languageJson.getString("public_phone_required"), opener.mode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        NoshUtils.showMessage("Please enter phone number", opener.mode);
                    return;
                }
            }
        }

        String areaString;
        // Phone formats above 1 read the area-code field. Otherwise the listed US country names
        // map to "1", and any other country uses the default area code.
        if (opener.phoneFormat > 1)
            areaString = opener.mode.areaCodeEdit.getText().toString();
        else
        {
            if (opener.country.equalsIgnoreCase("us") || opener.country.equalsIgnoreCase("usa") ||  opener.country.equalsIgnoreCase("us plan") || opener.country.equalsIgnoreCase("usa plan"))
                areaString = "1";
            else
                areaString = opener.defaultAreaCode;
        }

        String phoneOptin = "no";

        // An entered phone must pass isPhoneAllowed. Opt-in becomes "yes" only for an allowed
        // phone with the confirm box checked.
        if (!phoneString.trim().isEmpty()) {

            boolean isPhoneallowed = opener.mode.isPhoneAllowed(opener.phoneFormat, phoneString, areaString,opener.allowedPrefixes);
            if (isPhoneallowed) {
                if (opener.mode.confirmCheckBox.isChecked())
                    phoneOptin = "yes";
                else
                    phoneOptin = "no";
            }
            else
            {
                if (opener.mode.languageJson != null) {
                    try {
                        NoshUtils.showMessage(opener.mode.languageJson.getString("you_must_enter_10_digit_phone_number"), opener.mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    NoshUtils.showMessage("Invalid phone number", opener.mode);
                return;
            }
        }

        // Ticking the opt-in box with no phone blocks submission.
        if (opener.mode.confirmCheckBox != null) {
            if (opener.mode.confirmCheckBox.isChecked()) {
                if (phoneString.trim().isEmpty()) {
                    if (opener.mode.languageJson != null) {
                        try {
                            NoshUtils.showMessage(opener.mode.languageJson.getString("you_must_enter_10_digit_phone_number"), opener.mode);
                        } catch (Exception e) {
                            NoshUtils.showMessage("Invalid phone number", opener.mode);
                            e.printStackTrace();
                        }
                    } else
                        NoshUtils.showMessage("Invalid phone number", opener.mode);
                    return;
                }
            }
        }

        String emailRequired = opener.mode.prefs.getString("email_required","no");
        opener.mode.emailEdit.setTypeface(opener.typeface);
        String emailString = opener.mode.emailEdit.getText().toString();

        // An email_required value of "both" or "reservations" makes email mandatory and
        // pattern-checked.
        if (emailRequired.equalsIgnoreCase("both") || emailRequired.equalsIgnoreCase("reservations")) {
            if (emailString.trim().isEmpty()) {
                String emailRequiedString = "You must enter valid Email";
                if (opener.mode.languageJson != null) {
                    try {
                        if (opener.mode.languageJson.has("email_required") && !opener.mode.languageJson.getString("email_required").isEmpty())
                            emailRequiedString = opener.mode.languageJson.getString("email_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(emailRequiedString, opener.mode);
                return;
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                String emailRequiedString = "You must enter valid Email";
                if (opener.mode.languageJson != null) {
                    try {
                        if (opener.mode.languageJson.has("email_required") && !opener.mode.languageJson.getString("email_required").isEmpty())
                            emailRequiedString = opener.mode.languageJson.getString("email_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(emailRequiedString, opener.mode);
                return;

            }
        }
        else
        {
// Email is optional: validate it only when one was entered
            if (!emailString.trim().isEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                    String emailRequiedString = "You must enter valid Email";
                    if (opener.mode.languageJson != null) {
                        try {
                            if (opener.mode.languageJson.has("email_required") && !opener.mode.languageJson.getString("email_required").isEmpty())
                                emailRequiedString = opener.mode.languageJson.getString("email_required");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NoshUtils.showMessage(emailRequiedString, opener.mode);
                    return;

                }

            }

        }

        // A reservation date must have been picked.
        if (opener.mode.dateEdit.getText().toString().isEmpty()) {
            if (opener.mode.languageJson != null) {
                try {
                    NoshUtils.showMessage(opener.mode.languageJson.getString("sel_reservation_date"), opener.mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                NoshUtils.showMessage("Please select Reservation Date", opener.mode);
            return;
        }

        String notesString;
        opener.mode.notesEdit.setTypeface(opener.typeface);
        notesString = opener.mode.notesEdit.getText().toString().trim();
        // Notes are already trimmed, so whitespace-only notes count as empty here.
        if (opener.mode.prefs.getBoolean("widget_notes_required", false)) {
            if (notesString.trim().isEmpty()) {

                String notesRequiedString = "You must enter Notes";
                if (opener.mode.languageJson != null) {
                    try {
                        if (opener.mode.languageJson.has("notes_required") && !opener.mode.languageJson.getString("notes_required").isEmpty())
                            notesRequiedString = opener.mode.languageJson.getString("notes_required");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NoshUtils.showMessage(notesRequiedString, opener.mode);
                return;
            }
        }

        String assignmentString = "";
        EditText assignmentEdit;
        String assignment_ui = opener.mode.prefs.getString("assignment_display", "Hide");
        // The assignment is read only when assignment_display is "optional" or "required". If the
        // view is not found, the requirement is skipped and an empty assignment is stored.
        if (assignment_ui.equalsIgnoreCase("optional") || assignment_ui.equalsIgnoreCase("required")) {
            assignmentEdit = (EditText)opener.mode.dialog.findViewById(ResourceIds.assignment_edit);
            if (assignmentEdit != null) {
                assignmentEdit.setTypeface(opener.typeface);
                assignmentString = assignmentEdit.getText().toString().trim();
                if (assignment_ui.equalsIgnoreCase("required")) {
                    if (assignmentString.isEmpty()) {
                        String assignLabel = opener.mode.prefs.getString("assignment_label", "Assignments");
                        NoshUtils.showMessage("Please select " + assignLabel, opener.mode);
                        return;
                    }
                }
            }
        }

        String formatDate = "y-M-d H:m:s";
        // The date text is expected as date, time and AM/PM separated by single spaces, for
        // example "<date> 7:30 PM".
        String[] separated = opener.mode.dateEdit.getText().toString().split(" ");
        String datestr = separated[0];
        String timestr = separated[1];
        String amPmStr = separated[2];
        separated = timestr.split(" ");
        timestr = separated[0];
        separated = timestr.split(":");
        String hours = separated[0];
        String mins = separated[1];
        int hourInt = Integer.parseInt(hours);
        // PM adds 12 hours, and hours under 10 are zero-padded. "7:30 PM" becomes "19:30:00";
        // "9:05 AM" becomes "09:05:00".
        if (amPmStr.toLowerCase().equalsIgnoreCase("pm"))
            hourInt += 12;
        hours = String.valueOf(hourInt);
        if (hourInt < 10)
            hours = "0" + hours;

        datestr = datestr + " " + hours + ":" + mins + ":00";

        // Locale.US keeps parsing independent of the device locale. If parsing fails, DesiredDate
        // keeps the current time.
        DateFormat df = new SimpleDateFormat(formatDate,
                Locale.US);
        Date DesiredDate = new Date();
        int partySize = 0;

        if (!sizeString.isEmpty())
            partySize = Integer.valueOf(sizeString);

        try {
            DesiredDate = df.parse(datestr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a positive gap, the booking must be strictly more than gap minutes ahead;
        // minutesAhead is truncated by integer division.
        long gap_minutes = opener.mode.prefs.getLong("advance_scheduling_minute",0);

        if (gap_minutes > 0) {
            Date rightNow = new Date();
            long minutesAhead = (DesiredDate.getTime() - rightNow.getTime()) / 1000 / 60;

            if (minutesAhead <= gap_minutes) {
                String advanceTimeMessage = "";
                String timeValue = "";
                // Gaps under a day are shown in whole hours, otherwise in whole days. For example,
                // 90 gives "1 hour", 120 gives "2 hours" and 2880 gives "2 days".
                if (gap_minutes < 1440) {
                    long gap_hours = gap_minutes / 60;
                    if (gap_hours > 1)
                        timeValue = gap_hours + " hours";
                    else
                        timeValue = gap_hours + " hour";

                } else {
                    long gap_days = gap_minutes / 60 / 24;
                    if (gap_days > 1)
                        timeValue = gap_days + " days";
                    else
                        timeValue = gap_days + " day";

                }
                if (opener.mode.languageJson != null) {
                    try {
                        advanceTimeMessage = opener.mode.languageJson.getString("schedule_before_time_msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The English default is used when the localized string is missing or empty.
                // [BEFORE_TIME] is then replaced with the computed duration.
                if (advanceTimeMessage.isEmpty())
                    advanceTimeMessage = "You must schedule a time at least [BEFORE_TIME] in advance of the current time.";
                advanceTimeMessage = advanceTimeMessage.replace("[BEFORE_TIME]", timeValue);

                NoshUtils.showMessage(advanceTimeMessage, opener.mode);
                return;

            }
        }

        // An empty string from either check means the date passed; any other text is shown as the
        // reason.
        String bhMessage = opener.mode.validateBusinessHours(DesiredDate);
        if (!bhMessage.isEmpty()) {
            NoshUtils.showMessage(bhMessage, opener.mode);
            return;
        }

        String autoSetting = opener.mode.checkAvailability(DesiredDate, partySize);
        if (!autoSetting.isEmpty()) {
            NoshUtils.showMessage(autoSetting, opener.mode);
            return;
        }
        // The entry reuses AppSetting's generic fields: enabled=opt-in, label=name, token=email,
        // iconUrl=assignment, priority=size, code=phone, version=area code, description=notes,
        // notes=normalized date.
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

        body.setNotes(datestr);

        // The entry is queued locally before the dialog closes, so the confirmation and any later
        // sync can see it.
        opener.mode.waitlistData.add(body);

        opener.mode.dialog.dismiss();

        String quick_sync_pref = opener.mode.prefs.getString("auto_add_preference", "disabled");

        boolean syncOn = false;

        if (quick_sync_pref.equalsIgnoreCase("both") || quick_sync_pref.equalsIgnoreCase("reservations")) {
            syncOn = true;
        }

        // syncOn uses the same auto_add_preference test that decides below whether a sync is
        // scheduled.
        opener.mode.showConfirmation(syncOn);

        if (quick_sync_pref.equalsIgnoreCase("both") || quick_sync_pref.equalsIgnoreCase("reservations")) {
// quick sync is enabled.
//start it.
            Handler handler = new Handler();
            // After 2000 ms the runnable checks the running flags again before starting the
            // service.
            handler.postDelayed(new StartQuickSyncRunnable(this), 2000);
        }
    }

}
