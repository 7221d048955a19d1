/*
 * Screen that sets which fields the kiosk form shows and whether each one is optional, required or
 * hidden, backed by the preferences from NoshListDatabaseHelper. onCreate reads each stored
 * setting, labels its button, and attaches the matching option click listener. Those listeners
 * read this activity's package-private context, prefs, popupWidth and email fields, and write each
 * pick straight to prefs. The two email popups coordinate only through emailMode,
 * collectEmailValue and emailRequiredValue, which onCreate seeds before any listener can run. The
 * add-yourself and assignment-label texts reach prefs only in onBackPressed.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class KioskInputFieldsSettings extends Activity {

    /**
     * Set to this activity in onCreate; the listeners use it for translations and popups.
     */
    Context context;
    SharedPreferences prefs;
    /**
     * Width handed to every ListPopup, or 0 when it can't be read.
     */
    int popupWidth;
    /**
     * Holds "All" or "Binary" and decides whether the email-required popup offers four targets or
     * No/Yes. onCreate and CollectEmailItemClickListener reassign it from the collect target.
     */
    String emailMode;
    /**
     * Cached "collect_email" value; the collect-email popup preselects from this field, not from
     * prefs.
     */
    String collectEmailValue;
    /**
     * Cached required choice: "no" or "none" for not required, otherwise a target name.
     */
    String emailRequiredValue;

    /**
     * Kept as fields so onBackPressed can read what was typed.
     */
    private EditText addYourselfInput;
    private EditText assignmentLabelInput;

    /**
     * Typed text reaches prefs only here; the popup listeners write their picks as they happen.
     */
    @Override
    public void onBackPressed() {
        //Save data
        if (addYourselfInput != null) {
            // Saved exactly as typed, including an empty string.
            String input = addYourselfInput.getText().toString();
            prefs.edit().putString("add_yourself", input).apply();
            KioskSettings.markSettingsChanged();
        }

        if (assignmentLabelInput != null) {
            String label = assignmentLabelInput.getText().toString();
            // Only an exactly empty label falls back to "Assignments"; whitespace is kept as
            // typed.
            if (label.isEmpty()) label = "Assignments";
            prefs.edit().putString("assignment_label", label).apply();
            KioskSettings.markSettingsChanged();
        }

        // The super call comes last, so both writes are queued before the activity finishes.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Centres the window, which is laid out like a dialog.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        getWindow().setAttributes(params);

        // Android requires requestWindowFeature before setContentView and throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen open when the user touches outside its window.
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.kiosk_input_fields_settings);
        // These two assignments must come before any listener is created, since every listener
        // reads them.
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);

        // Default for the email block below. It stays "All" when the required button is missing or
        // collection is none.
        emailMode = "All";

        // Reads the declared width of the first view inside the content frame. This can be a
        // MATCH_PARENT or WRAP_CONTENT constant rather than pixels. Any exception, such as a
        // missing child, leaves 0.
        try {
            ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content));
            ViewGroup child = (ViewGroup)vg.getChildAt(0);
            popupWidth = child.getLayoutParams().width;


        }catch(Exception e){
            popupWidth = 0;
        }

        // Add Yourself
        addYourselfInput = findViewById(ResourceIds.add_yourself_input);
        // Each block below is skipped when the layout lacks that view.
        if (addYourselfInput != null) {
            String saved = prefs.getString("add_yourself", "");
            addYourselfInput.setText(saved);
        }

        // Phone Number
        Button phone_option = findViewById(ResourceIds.phone_option_button);
        if (phone_option != null) {
            // Two flags give three states, and hide wins over optional. Example: hide_phone true
            // with phone_optional true gives "hide"; both false give "required".
            boolean phone_reservations_optional = prefs.getBoolean("phone_optional", false);
            boolean phone_reservations_hide = prefs.getBoolean("hide_phone", false);

            String phone_setting;
            if (!phone_reservations_hide && phone_reservations_optional) {
                phone_setting = "optional";
            } else if (!phone_reservations_hide) {
                phone_setting = "required";
            } else {
                phone_setting = "hide";
            }
            // Capitalises the first letter. The comparisons below ignore case, so this does not
            // change which branch runs.
            phone_setting = phone_setting.substring(0, 1).toUpperCase() + phone_setting.substring(1).toLowerCase();

            if(phone_setting.equalsIgnoreCase("optional")){
                phone_option.setText(NoshUtils.getTranslation("setting_optional", KioskInputFieldsSettings.this));
            }else if(phone_setting.equalsIgnoreCase("required")){
                phone_option.setText(NoshUtils.getTranslation("setting_required", KioskInputFieldsSettings.this));
            }else if(phone_setting.equalsIgnoreCase("hide")){
                phone_option.setText(NoshUtils.getTranslation("actions_hide", KioskInputFieldsSettings.this));
            }

            phone_option.setOnClickListener(new PhoneOptionClickListener(this, phone_option));
        }

        //Collect Email Addresses
        collectEmailValue = prefs.getString("collect_email", "none");

        // Both email widgets are looked up first because the collect-email listener needs the
        // required row and its button.
        Button email_required_button = findViewById(ResourceIds.email_required_button);
        RelativeLayout email_layout = findViewById(ResourceIds.email_required_layout);
        emailRequiredValue = prefs.getString("email_required", "none");

        // Collection set to none hides the required row, "both" selects the four-row "All" mode,
        // and a single target selects "Binary".
        if(email_required_button != null){
            //control button state
            if(collectEmailValue.equalsIgnoreCase("none")){
                email_layout.setVisibility(View.GONE);
            }else if(collectEmailValue.equalsIgnoreCase("both")){
                emailMode = "All";
                email_layout.setVisibility(View.VISIBLE);
            }else{
                emailMode = "Binary";
                email_layout.setVisibility(View.VISIBLE);
            }

            //update text based on state
            String value = emailRequiredValue.substring(0, 1).toUpperCase() + emailRequiredValue.substring(1);
            // The comparisons ignore case. In "All" mode a stored "none" reads No. In binary mode
            // anything other than none reads Yes.
            if(emailMode.equalsIgnoreCase("All")){
                if(value.equalsIgnoreCase("None")){
                    email_required_button.setText("No");
                }else if(value.equalsIgnoreCase("reservations")){
                    email_required_button.setText(NoshUtils.getTranslation("reservations", KioskInputFieldsSettings.this));
                }else if(value.equalsIgnoreCase("waitlist")){
                    email_required_button.setText(NoshUtils.getTranslation("waitlist", KioskInputFieldsSettings.this));
                }else if(value.equalsIgnoreCase("both")){
                    email_required_button.setText(NoshUtils.getTranslation("auto_adding_both", KioskInputFieldsSettings.this));
                }
            }else{
                if(value.equalsIgnoreCase("None")){
                    email_required_button.setText("No");
                }else {
                    email_required_button.setText("Yes");
                }
            }

            // EmailRequiredClickListener picks up emailMode as it stands when tapped, not as it
            // was set here.
            email_required_button.setOnClickListener(new EmailRequiredClickListener(this, email_required_button));
        }

        final Button email_collect_option = findViewById(ResourceIds.collect_email_button);
        if (email_collect_option != null) {
            // An unrecognised stored value matches no branch and keeps the layout's own text.
            String tmp_setting_string = collectEmailValue.substring(0, 1).toUpperCase() + collectEmailValue.substring(1);
            if(tmp_setting_string.equalsIgnoreCase("None")){
                email_collect_option.setText(NoshUtils.getTranslation("sort_none", KioskInputFieldsSettings.this));
            }else if(tmp_setting_string.equalsIgnoreCase("reservations")){
                email_collect_option.setText(NoshUtils.getTranslation("reservations", KioskInputFieldsSettings.this));
            }else if(tmp_setting_string.equalsIgnoreCase("waitlist")){
                email_collect_option.setText(NoshUtils.getTranslation("waitlist", KioskInputFieldsSettings.this));
            }else if(tmp_setting_string.equalsIgnoreCase("both")){
                email_collect_option.setText(NoshUtils.getTranslation("auto_adding_both", KioskInputFieldsSettings.this));
            }

            // Receives the required row and button so a collect pick can show, hide and reset
            // them.
            email_collect_option.setOnClickListener(new CollectEmailClickListener(this, email_collect_option, email_layout, email_required_button));
        }

        // Party Size
        Button partysize_option = findViewById(ResourceIds.party_size_button);
        if (partysize_option != null) {
            // Optional plus "individual" means hide, optional plus "groups" means display, and
            // anything else means required. Example: party_size_optional false gives required
            // whatever customer_type holds.
            boolean has_partysize_optional = prefs.getBoolean("party_size_optional", false);
            String customer_type = prefs.getString("customer_type", "groups");

            String partysize_setting;
            if (has_partysize_optional && customer_type.equalsIgnoreCase("individual")) {
                partysize_setting = "hide";
            } else if (has_partysize_optional && customer_type.equalsIgnoreCase("groups")) {
                partysize_setting = "display";
            } else {
                partysize_setting = "required";
            }
            partysize_setting = partysize_setting.substring(0, 1).toUpperCase() + partysize_setting.substring(1).toLowerCase();

            if(partysize_setting.equalsIgnoreCase("hide")){
                partysize_option.setText(NoshUtils.getTranslation("actions_hide", KioskInputFieldsSettings.this));
            }else if(partysize_setting.equalsIgnoreCase("display")){
                partysize_option.setText(NoshUtils.getTranslation("display", KioskInputFieldsSettings.this));
            }else if(partysize_setting.equalsIgnoreCase("required")){
                partysize_option.setText(NoshUtils.getTranslation("setting_required", KioskInputFieldsSettings.this));
            }

            partysize_option.setOnClickListener(new PartySizeClickListener(this, partysize_option));
        }

        // Notes
        Button notes_option = findViewById(ResourceIds.notes_button);
        if (notes_option != null) {
            // Three flags pick a label. Each recognised combination has its own label; any other
            // combination, including all false, shows the optional label. Example: hide and quick
            // both true falls through to optional.
            boolean hide_notes = prefs.getBoolean("hide_notes", false);
            boolean quick_notes = prefs.getBoolean("widget_quick_notes", false);
            boolean required_notes = prefs.getBoolean("widget_notes_required", false);

            String note_setting;
            if (hide_notes && !quick_notes && !required_notes) {
                note_setting = "hide";
            } else if (!hide_notes && quick_notes && !required_notes) {
                note_setting = "quick_notes";
            } else if (!hide_notes && !quick_notes && required_notes) {
                note_setting = "required";
            } else if (!hide_notes && quick_notes && required_notes) {
                note_setting = "quick_notes_required";
            } else {
                note_setting = "display";
            }

            if (note_setting.equalsIgnoreCase("hide")) {
                notes_option.setText(NoshUtils.getTranslation("actions_hide", context));
            } else if (note_setting.equalsIgnoreCase("quick_notes")) {
                notes_option.setText(NoshUtils.getTranslation("label_quick_note", context));
            } else if (note_setting.equalsIgnoreCase("required")) {
                notes_option.setText(NoshUtils.getTranslation("setting_required", context));
            } else if (note_setting.equalsIgnoreCase("quick_notes_required")) {
                // Falls back to a fixed English label when the translation is empty, the same rule
                // NotesClickListener and NotesItemClickListener use.
                notes_option.setText(
                        !NoshUtils.getTranslation("lbl_quick_notes_required", context).isEmpty()
                                ? NoshUtils.getTranslation("lbl_quick_notes_required", context)
                                : "Required Quick Notes"
                );
            } else {
                notes_option.setText(NoshUtils.getTranslation("setting_optional", context));
            }

            notes_option.setOnClickListener(new NotesClickListener(this, notes_option));
        }

        // Assignment Display
        Button assignment_display = findViewById(ResourceIds.assignment_display_button);
        if (assignment_display != null) {
            String defaultVal = "Hide";
            String existingVal = prefs.getString("assignment_display", defaultVal);
            // Shows the stored word as it is (default "Hide"). After a pick,
            // AssignmentDisplayItemClickListener replaces it with translated text.
            assignment_display.setText(existingVal);
            assignment_display.setOnClickListener(new AssignmentDisplayClickListener(this, assignment_display));
        }

        TextView assignment_label_text_field = findViewById(ResourceIds.assignment_label_text);
        if (assignment_label_text_field != null) {
            // When nothing is stored, the label defaults to the translated "assignments" string.
            String current_assignment_label = prefs.getString("assignment_label", NoshUtils.getTranslation("assignments", KioskInputFieldsSettings.this));
            assignment_label_text_field.setText(current_assignment_label);
        }

        //Assignment Label Input
        assignmentLabelInput = findViewById(ResourceIds.assignment_label_input);

        if (assignmentLabelInput != null) {
            String current_label = prefs.getString(
                    "assignment_label",
                    NoshUtils.getTranslation("assignments", KioskInputFieldsSettings.this)
            );
            assignmentLabelInput.setText(current_label);
        }

        // Disable Assignment settings for limited and non-pro users
        boolean is_limited_user = prefs.getBoolean("isLimitedUser", false);
        boolean is_pro = prefs.getBoolean("is_pro", false);

        // Limited users and non-pro users get the assignment controls disabled and their text
        // greyed. A disabled button ignores taps, so its popup can't open.
        if (is_limited_user || !is_pro) {
            RelativeLayout assignment_posit_holder = findViewById(ResourceIds.assignment_holder);

            // Disable
            if (assignment_posit_holder != null) {
                assignment_posit_holder.setEnabled(false);
            }

            // Disable assignment label text field
            if (assignment_label_text_field != null) {
                assignment_label_text_field.setEnabled(false);
                // A fixed colour marks the text as inactive.
                assignment_label_text_field.setTextColor(Color.parseColor("#bab8b8"));
            }

            // Disable assignment label subtext
            TextView assignment_label_subtext = findViewById(ResourceIds.assignments_subtext);
            if (assignment_label_subtext != null) {
                assignment_label_subtext.setTextColor(Color.parseColor("#bab8b8"));
            }

            // Disable assignment display option
            if (assignment_display != null) {
                assignment_display.setEnabled(false);
            }
        }

        // Assignment Label Icons
        final TextView finalAssignmentLabelTextField = assignment_label_text_field;

        // The edit and save icons switch between showing the label text and its input; each swap
        // hides one icon and shows the other.
        final ImageView assignment_label_edit_icon = findViewById(ResourceIds.assignment_label_edit_icon);
        final ImageView assignment_label_save_icon = findViewById(ResourceIds.assignment_label_save_icon);

        if (assignment_label_edit_icon != null) {
            assignment_label_edit_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show EditText, hide TextView
                    if (finalAssignmentLabelTextField != null) finalAssignmentLabelTextField.setVisibility(View.GONE);
                    if (assignmentLabelInput != null) assignmentLabelInput.setVisibility(View.VISIBLE);
                    assignment_label_edit_icon.setVisibility(View.GONE);
                    if (assignment_label_save_icon != null) assignment_label_save_icon.setVisibility(View.VISIBLE);
                }
            });
        }

        // Copies the edited label into both views and flags the settings changed. prefs receive
        // the label only when onBackPressed reads the input.
        if (assignment_label_save_icon != null) {
            assignment_label_save_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the edited text or fall back to default
                    String newLabel = "Assignments";
                    // Whitespace-only input or a missing input keeps "Assignments"; any other
                    // input is kept untrimmed.
                    if (assignmentLabelInput != null) {
                        String input = assignmentLabelInput.getText().toString();
                        if (!input.trim().isEmpty()) {
                            newLabel = input;
                        }
                    }

                    // Update TextView to show the new value
                    if (finalAssignmentLabelTextField != null) {
                        finalAssignmentLabelTextField.setText(newLabel);
                    }

                    // Also update the EditText
                    if (assignmentLabelInput != null) {
                        assignmentLabelInput.setText(newLabel);
                    }

                    // Switch UI states
                    if (assignmentLabelInput != null) assignmentLabelInput.setVisibility(View.GONE);
                    if (finalAssignmentLabelTextField != null) finalAssignmentLabelTextField.setVisibility(View.VISIBLE);
                    assignment_label_save_icon.setVisibility(View.GONE);
                    if (assignment_label_edit_icon != null) assignment_label_edit_icon.setVisibility(View.VISIBLE);

                    // Mark the kiosk settings as changed
                    KioskSettings.markSettingsChanged();
                }
            });
        }

        // Runs last, after every view has its state, to translate the static labels.
        applyLabels();
    }

    /**
     * Pairs each static label view with a translation key and passes the list to
     * NoshUtils.applyLanguageToViews. A view missing from the layout goes in as null.
     */
    private void applyLabels() {
        ArrayList<FormField> listItems = new ArrayList<>();

        listItems.add(new FormField((TextView) findViewById(ResourceIds.kiosk_input_fields_title), "kiosk_input_fields"));
        listItems.add(new FormField((TextView) findViewById(ResourceIds.title_text), "title_text"));
            listItems.add(new FormField((TextView) findViewById(ResourceIds.phone_number_label), "adding_customer_phone_number"));
            listItems.add(new FormField((TextView) findViewById(ResourceIds.party_size_label), "size"));
            listItems.add(new FormField((TextView) findViewById(ResourceIds.notes_label), "adding_customer_notes"));

            listItems.add(new FormField((TextView) findViewById(ResourceIds.assignments_subtext), "input_field_assignments_subtext"));

        // Apply the translated texts to the labels
        NoshUtils.applyLanguageToViews(listItems, context);
    }
}
