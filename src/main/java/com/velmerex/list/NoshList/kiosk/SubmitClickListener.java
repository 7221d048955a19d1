package com.velmerex.list.NoshList.kiosk;

import android.os.Handler;
import android.util.Patterns;
import android.view.View;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;

import app.waitlist.AppSetting;

// Validates the form and submits the party request
class SubmitClickListener implements View.OnClickListener {

    final OpenFormClickListener openForm;

    SubmitClickListener(OpenFormClickListener openForm) {
        this.openForm = openForm;
    }

    /**
     * Checks run in a fixed order. The first failure shows one message and returns before anything
     * is queued or the dialog is dismissed.
     */
    @Override
    public void onClick(View v) {
        openForm.kioskMode.nameEdit.setTypeface(openForm.typeface);

        String name = openForm.kioskMode.nameEdit.getText().toString();
        // A name of only spaces is rejected. A name that passes is sent untrimmed.
        if (name.trim().isEmpty()) {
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

        String strSize = openForm.kioskMode.sizeEdit.getText().toString();

        // Size is required unless party_size_optional is set. A blank size then skips the range
        // check below.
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
            // Sizes above 99 or below 0 are rejected. For example, "100" fails and "12" passes.
            if (Long.parseLong(strSize.trim()) > 99 || Long.parseLong(strSize.trim()) < 0) {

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

        String strPhone = openForm.kioskMode.phoneEdit.getText().toString();

        // Phone is required unless phone_optional is set or the phone field is hidden.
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
        // With several regions the typed code is used. Otherwise it is "1" for the US variants,
        // for example "USA Plan", and the configured areaCode for anything else.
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

        String confirmStr = "no";

        // Only a non-empty phone is format-checked. The confirmation is "yes" only when the box is
        // checked and the phone passed this check.
        if (!strPhone.trim().isEmpty()) {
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

        // A checked confirmation box with no phone is rejected, since there is no number to
        // confirm to.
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

        String notes = openForm.kioskMode.notesEdit.getText().toString().trim();

        // Notes are trimmed above, so notes of only spaces count as empty.
        if (openForm.kioskMode.prefs.getBoolean("widget_notes_required", false) && notes.trim().isEmpty()) {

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

        String email = openForm.kioskMode.emailEdit.getText().toString().trim();

        String emailWaitlist = openForm.kioskMode.prefs.getString("email_required", "no");

        // For "both" or "waitlist" the email must be present and match Patterns.EMAIL_ADDRESS. For
        // any other value it is optional, but a typed email must still match.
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
        String assignmentDisplay = openForm.kioskMode.prefs.getString("assignment_display", "Hide");

        if (assignmentDisplay.equalsIgnoreCase("optional") || assignmentDisplay.equalsIgnoreCase("required")) {
            // If the view is missing, the assignment stays empty and the required check is
            // skipped.
            android.widget.EditText assignmentEv = openForm.kioskMode.dialog.findViewById(ResourceIds.assignmentInput);
            if (assignmentEv != null) {
                assignmentEv.setTypeface(openForm.typeface);
                assignmentStr = assignmentEv.getText().toString().trim();

                if (assignmentDisplay.equalsIgnoreCase("required") && assignmentStr.isEmpty()) {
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

        // The assignment is carried in iconUrl and is empty when none was chosen.
        req.setIconUrl(assignmentStr);

        // The trimmed email is carried in token, possibly empty.
        req.setToken(email);

        // Size is optional. If present convert it to an integer and put it in the party request.
        if (!strSize.isEmpty()) {
            Integer size = Integer.valueOf(strSize);
            req.setPriority(size);
        }

        // Phone is optional. If present put it in the party request.
        if (!strPhone.isEmpty()) {
            req.setCode(strPhone);
        }

        // The area code is always set, even when no phone was entered.
        req.setVersion(areaCodeStr);

        if (!notes.isEmpty()) {
            req.setDescription(notes);
        }

        // Send the new party request
        openForm.kioskMode.waitlistData.addPartyRequest(req);

        // Dismissed only after the request is queued, so a failed check above leaves the form open
        // for correction.
        openForm.kioskMode.dialog.dismiss();

        String autoAddPreference = openForm.kioskMode.prefs.getString("auto_add_preference", "disabled");

        // This is the same auto-add condition that picks the service below.
        final boolean isConfirmationEnabled = autoAddPreference.equalsIgnoreCase("both") || autoAddPreference.equalsIgnoreCase("waitlist");

        // Show the confirmation
        openForm.kioskMode.showConfirmation(isConfirmationEnabled);

        // Auto-add starts a quick sync, otherwise the party request service. Both start 2000 ms
        // later through a Handler on the current thread's looper.
        if (autoAddPreference.equalsIgnoreCase("both") || autoAddPreference.equalsIgnoreCase("waitlist")) {
            // Start a quick sync after 2 seconds
            final Runnable startQuickSync = new StartQuickSyncRunnable(SubmitClickListener.this);

            new Handler().postDelayed(startQuickSync, 2000);
        } else {
            // Start the party request service after 2 seconds
            final Runnable startPartyReq = new StartPartyRequestRunnable(SubmitClickListener.this);

            new Handler().postDelayed(startPartyReq, 2000);
        }
    }
}
