/*
 * Lets the user choose wording for the waitlist: whether customers are groups or individuals,
 * whether they book reservations or appointments, what customers are assigned to, a custom size
 * label, and a status label. onCreate reads SharedPreferences into the radio buttons and text
 * fields, then attaches listeners that update the customerType, scheduleType and assignmentLabel
 * fields as choices change. Nothing is written while the screen is open; savePreferences writes
 * all values, plus a derived waitlistState number, when back is pressed. The initial checks are
 * made before the listeners are attached, so loading does not count as a user change.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class Terminology extends Activity {
    private SharedPreferences prefs;
    /**
     * Set to "groups" or "individual" by the radio listener; on load it holds whatever
     * customer_type is stored.
     */
    private String customerType;
    /**
     * One of "Assignments", "Tables", "Staff" or "Custom" after a radio change; on load it holds
     * whatever label_assignment is stored.
     */
    private String assignmentLabel;
    /**
     * Set to "reservations" or "appointments" by the radio listener; on load it holds the stored
     * schedule_type.
     */
    private String scheduleType;
    private EditText statusLabelInput;

    private EditText customAssignmentInput;
    private EditText measuredTextInput;
    private RadioButton customersGroupsButton;
    private RadioButton customersIndividualsButton;
    private RadioButton reservationsButton;
    private RadioButton appointmentsButton;
    /**
     * Marks settings as changed each time it runs, even if the user then changes nothing. A
     * customer_type other than "groups" (case ignored) checks the individuals button, and a
     * schedule_type other than "appointments" checks reservations. Must run after the radio
     * buttons are looked up.
     */
    private void loadPreferences() {
        SettingsActivity.settingsDirty = true;
        customerType = prefs.getString("customer_type", "groups");
        scheduleType = prefs.getString("schedule_type", "appointments");
        if (customerType.equalsIgnoreCase("groups")) {
            customersGroupsButton.setChecked(true);
        } else {
            customersIndividualsButton.setChecked(true);
        }
        if (scheduleType.equalsIgnoreCase("appointments")) {
            appointmentsButton.setChecked(true);
        } else {
            reservationsButton.setChecked(true);
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        // waitlistState folds the two choices into one number: groups with reservations stays 0,
        // groups with appointments gives 1, individual with reservations gives 2, and individual
        // with appointments gives 3. Only "individual" counts as individual, so any other
        // customerType takes the group branch.
        int state = 0;
        if (customerType.equalsIgnoreCase("individual")) {
            if (scheduleType.equalsIgnoreCase("reservations")) {
                state = 2;
            } else {
                state = 3;
            }
        } else {
            if (scheduleType.equalsIgnoreCase("appointments")) {
                state = 1;
            }
        }
        editor.putInt("waitlistState", state);
        editor.putString("customer_type", customerType);
        editor.putString("schedule_type", scheduleType);
        // For Custom, a blank field saves the plain "Assignments" label and leaves the stored
        // custom text unchanged. Otherwise the trimmed text is saved as the custom label; for
        // example, "  Stations " saves label Custom with custom text "Stations".
        if (assignmentLabel.equalsIgnoreCase("Custom")) {
            String value = customAssignmentInput.getText().toString();
            if (value.trim().isEmpty()) {
                editor.putString("label_assignment", "Assignments");
            } else {
                editor.putString("label_assignment", "Custom");
                editor.putString("label_custom_assignment", value.trim());
            }
        } else {
            // Choosing a preset overwrites any saved custom text with "Assignments", so a later
            // switch back to Custom shows "Assignments" instead of the old text.
            editor.putString("label_assignment", assignmentLabel);
            editor.putString("label_custom_assignment", "Assignments");
        }
        // An empty field or "size" in any case removes the key, so the next load shows the default
        // "Size" again.
        if (!measuredTextInput.getText().toString().isEmpty() && !measuredTextInput.getText().toString().equalsIgnoreCase("size")) {
            editor.putString("groups_measured_text", measuredTextInput.getText().toString());

        }else{
            editor.remove("groups_measured_text");
        }
        // Save status
        editor.putString("status_label", statusLabelInput.getText().toString());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        // The caller receives RESULT_OK with an empty intent whenever the values are saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Pairs each heading and radio button with a translation key and hands the whole list to
     * applyLanguageToViews. Runs last in onCreate, after the views' initial state is set.
     */
    private void setupTerminologyLabels() {
        ArrayList<FormField> labels = new ArrayList<>();
        labels.add(new FormField((TextView) findViewById(ResourceIds.terms_title), "settings_terms"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.customers_label), "my_customers_are"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.schedule_label), "i_usually_schedule"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.groups_radio), "parties_or_groups"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.individuals_radio), "individuals"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.reservations_radio), "reservations"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.appointments_radio), "appointments"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.assign_label), "terminology_i_assign_customer_to"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.assignments_radio), "adding_customer_assignment"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.tables_radio), "tables_option"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.staff_radio), "staff_option"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.custom_radio), "custom_option"));
        NoshUtils.applyLanguageToViews(labels, this);
    }

    /**
     * This is the path in this class that saves: it writes the preferences, sets the result and
     * finishes before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        savePreferences();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make this activity a dialog popup
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        // Preferences come from the helper and must be loaded before any field below reads them.
        this.prefs = NoshListDatabaseHelper.getPreferences(this);
        setContentView(LayoutIds.terminology);

        RadioGroup customersGroup = (RadioGroup) findViewById(ResourceIds.customers_group);
        customersGroupsButton = (RadioButton) findViewById(ResourceIds.groups_radio);
        customersIndividualsButton = (RadioButton) findViewById(ResourceIds.individuals_radio);
        RadioGroup scheduleRadioGroup = (RadioGroup) findViewById(ResourceIds.schedule_group);
        RadioGroup assignmentLabelRadioGroup = (RadioGroup) findViewById(ResourceIds.assignment_group);
        reservationsButton = (RadioButton) findViewById(ResourceIds.reservations_radio);
        appointmentsButton = (RadioButton) findViewById(ResourceIds.appointments_radio);
        TextView customersInfo = (TextView) findViewById(ResourceIds.customers_info);
        TextView scheduleInfo = (TextView) findViewById(ResourceIds.schedule_info);

        RadioButton addingCustomerAssignmentButton = (RadioButton) findViewById(ResourceIds.assignments_radio);
        RadioButton tablesOption = (RadioButton) findViewById(ResourceIds.tables_radio);
        RadioButton staffOption = (RadioButton) findViewById(ResourceIds.staff_radio);
        RadioButton customOption = (RadioButton) findViewById(ResourceIds.custom_radio);
        customAssignmentInput = (EditText) findViewById(ResourceIds.custom_assignment_input);
        measuredTextInput = (EditText) findViewById(ResourceIds.measured_text_input);
        // Shows the stored measured text, or "Size" when none is saved; savePreferences removes
        // the key again if the field is left as "size".
        measuredTextInput.setText(prefs.getString("groups_measured_text", "Size"));

        statusLabelInput = (EditText) findViewById(ResourceIds.status_label_input);
        statusLabelInput.setText(prefs.getString("status_label", ""));

        // Runs before the radio listeners are attached, so its setChecked calls do not fire them;
        // customerType and scheduleType come from preferences instead.
        loadPreferences();

        // Info button
        customersInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoshUtils.disableViewBriefly(view);
                // The customers info dialog uses getAssignmentLabelFormatted for its title and
                // text, while the schedule info below uses plain getTranslation.
                NoshUtils.showAlert(NoshUtils.getAssignmentLabelFormatted("my_customers_are_info_title", Terminology.this), NoshUtils.getAssignmentLabelFormatted("my_customers_are_info", Terminology.this), Terminology.this);
            }
        });
        // Info button
        scheduleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoshUtils.disableViewBriefly(view);
                NoshUtils.showAlert(NoshUtils.getTranslation("i_usually_schedule_info_title", Terminology.this), NoshUtils.getTranslation("i_usually_schedule_info", Terminology.this), Terminology.this);
            }
        });

        // The listener is what keeps customerType in step with the radio buttons; an id other than
        // the two known buttons leaves it unchanged.
        customersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SettingsActivity.settingsDirty = true;
                if (i == ResourceIds.groups_radio) {
                    customerType = "groups";
                } else if (i == ResourceIds.individuals_radio) {
                    customerType = "individual";
                }
            }
        });
        scheduleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SettingsActivity.settingsDirty = true;
                if (i == ResourceIds.reservations_radio) {
                    scheduleType = "reservations";
                } else if (i == ResourceIds.appointments_radio) {
                    scheduleType = "appointments";
                }
            }
        });


        // Sets the initial assignment radio and field text. The three presets show their
        // translated name in a disabled field; any other stored value, including "Custom", checks
        // the custom option and enables the field.
        String currentLabel = "Assignments";
        assignmentLabel = prefs.getString("label_assignment", currentLabel);
        customAssignmentInput.setEnabled(false);
        if (assignmentLabel.equalsIgnoreCase("Assignments")) {
            addingCustomerAssignmentButton.setChecked(true);
            currentLabel = "Assignments";
            // An empty translation keeps the English "Assignments".
            if (!NoshUtils.getTranslation("assignments", this).isEmpty()) {
                currentLabel = NoshUtils.getTranslation("assignments", this);
            }
            customAssignmentInput.setText(currentLabel);
        } else if (assignmentLabel.equalsIgnoreCase("Tables")) {
            tablesOption.setChecked(true);
            customAssignmentInput.setText(NoshUtils.getTranslation("tables_option", this));
        } else if (assignmentLabel.equalsIgnoreCase("Staff")) {
            staffOption.setChecked(true);
            customAssignmentInput.setText(NoshUtils.getTranslation("staff_option", this));
        } else {
            customOption.setChecked(true);
            currentLabel = "Assignments";
            if (!NoshUtils.getTranslation("assignments", this).isEmpty()) {
                currentLabel = NoshUtils.getTranslation("assignments", this);
            }
            // Non-empty saved custom text wins; otherwise the field shows the translated or
            // English "Assignments". For example, label_assignment "Custom" with
            // label_custom_assignment "Stations" shows "Stations" in an editable field.
            String c_assignmentLabel = prefs.getString("label_custom_assignment", "");
            if (!c_assignmentLabel.isEmpty()) {
                currentLabel = prefs.getString("label_custom_assignment", "Assignments");
            }
            customAssignmentInput.setText(currentLabel);
            customAssignmentInput.setEnabled(true);
        }

        // Attached after the initial check above so loading does not count as a change. Each
        // preset sets its label, shows its translation and locks the field; the Assignments case
        // uses the translation without the empty fallback used at load.
        assignmentLabelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SettingsActivity.settingsDirty = true;
                if (i == ResourceIds.assignments_radio) {
                    assignmentLabel = "Assignments";
                    customAssignmentInput.setText(NoshUtils.getTranslation("assignments", Terminology.this));
                    customAssignmentInput.setEnabled(false);
                } else if (i == ResourceIds.tables_radio) {
                    assignmentLabel = "Tables";
                    customAssignmentInput.setText(NoshUtils.getTranslation("tables_option", Terminology.this));
                    customAssignmentInput.setEnabled(false);
                } else if (i == ResourceIds.staff_radio) {
                    assignmentLabel = "Staff";
                    customAssignmentInput.setText(NoshUtils.getTranslation("staff_option", Terminology.this));
                    customAssignmentInput.setEnabled(false);
                } else if (i == ResourceIds.custom_radio) {
                    assignmentLabel = "Custom";
                    customAssignmentInput.setEnabled(true);
                    String currentLabel = "Assignments";
                    if (!NoshUtils.getTranslation("assignments", Terminology.this).trim().isEmpty()) {
                        currentLabel = NoshUtils.getTranslation("assignments", Terminology.this);
                    }
                    String c_assignmentLabel = prefs.getString("label_custom_assignment", "");
                    if (!c_assignmentLabel.isEmpty()) {
                        currentLabel = prefs.getString("label_custom_assignment", "Assignments");
                    }
                    customAssignmentInput.setText(currentLabel);
                }
            }
        });
        setupTerminologyLabels();
    }
}
