/*
 * Lets the user edit four limits for one weekday in a centered, untitled, dialog-style activity:
 * groups and people, each per day and per hour. onCreate reads the weekday index and the current
 * rules map from the launching intent and titles the screen with the day's name. initViews then
 * seeds each checkbox and input pair from that map and wires the listeners, and localizeLabels
 * translates the static labels. Pressing Back validates that every checked limit has a number,
 * then saves all four values for that weekday through BusinessHoursRepository, using -1 for an
 * empty input. The copy button runs the same validation and, once confirmed, saves the same values
 * for all seven days.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.kiosk.KioskSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Expects the launching intent to carry an int "day" extra and a serializable HashMap "value"
 * extra with Integer entries under mgd, mgh, mpd and mph, because initViews unboxes and compares
 * all four.
 */
public class SchedulingRulesDetails extends Activity {

    /**
     * Weekday index where 0 is Sunday and 6 is Saturday, following the title switch. It defaults
     * to 0 when the extra is absent, and it is the only day onBackPressed saves to.
     */
    private int dayOfWeek;
    private CheckBox maxGroupsPerDayCheck;
    private CheckBox maxGroupsPerHourCheck;
    private CheckBox maxPeoplePerDayCheck;
    private CheckBox maxPeoplePerHourCheck;
    private EditText maxGroupsPerDayInput;
    private EditText maxGroupsPerHourInput;
    private EditText maxPeoplePerDayInput;
    private EditText maxPeoplePerHourInput;
    private Context context;
    /**
     * Map taken from the launching intent. It is read only in initViews to seed the controls, and
     * both save paths build a fresh local map rather than updating it.
     */
    private HashMap rules;

    /**
     * Back is this screen's save path. The checks run in the order groups per day, groups per
     * hour, people per day, people per hour, and stop at the first checked box with an empty
     * input. They show a message and return before super.onBackPressed, so the screen stays open
     * and nothing is saved.
     */
    @Override
    public void onBackPressed() {
        BusinessHoursRepository repository = new BusinessHoursRepository(context);
        if (maxGroupsPerDayCheck.isChecked() && maxGroupsPerDayInput.getText().toString().isEmpty()) {
            NoshUtils.showMessage("Please enter maxiumn groups per day", context);
            return;
        }
        if (maxGroupsPerHourCheck.isChecked() && maxGroupsPerHourInput.getText().toString().isEmpty()) {
            NoshUtils.showMessage("Please enter maxiumn groups per hour", context);
            return;
        }
        if (maxPeoplePerDayCheck.isChecked() && maxPeoplePerDayInput.getText().toString().isEmpty()) {
            NoshUtils.showMessage("Please enter maxiumn people per day", context);
            return;
        }
        if (maxPeoplePerHourCheck.isChecked() && maxPeoplePerHourInput.getText().toString().isEmpty()) {
            NoshUtils.showMessage("Please enter maxiumn people per hour", context);
            return;
        }
        // Values come from the input text, not from the checkboxes. Unchecking a box clears its
        // input, so an unchecked limit is stored as -1. For example, mgd input "12" stores 12,
        // while an empty input stores -1. Integer.valueOf throws NumberFormatException on text
        // that is not a plain integer.
        HashMap rules = new HashMap();
        if (maxGroupsPerDayInput.getText().toString().isEmpty()) {
            rules.put("mgd", -1);
        } else {
            rules.put("mgd", Integer.valueOf(maxGroupsPerDayInput.getText().toString()));
        }
        if (maxGroupsPerHourInput.getText().toString().isEmpty()) {
            rules.put("mgh", -1);
        } else {
            rules.put("mgh", Integer.valueOf(maxGroupsPerHourInput.getText().toString()));
        }
        if (maxPeoplePerDayInput.getText().toString().isEmpty()) {
            rules.put("mpd", -1);
        } else {
            rules.put("mpd", Integer.valueOf(maxPeoplePerDayInput.getText().toString()));
        }
        if (maxPeoplePerHourInput.getText().toString().isEmpty()) {
            rules.put("mph", -1);
        } else {
            rules.put("mph", Integer.valueOf(maxPeoplePerHourInput.getText().toString()));
        }
        // Only the day this screen was opened for is written here; writing all seven days happens
        // only through the copy button's confirmation.
        repository.saveSchedulingRules(rules, dayOfWeek);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centers the window and hides the title bar. requestWindowFeature must run before
        // setContentView or the platform rejects it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the window cannot finish the activity, so that gesture never skips the
        // validation and saving done in onBackPressed.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.scheduling_rules_details);
        context = this;
        Intent intent = getIntent();
        dayOfWeek = intent.getIntExtra("day", 0);

        TextView title = (TextView)findViewById(ResourceIds.text_day_title);

        // When a language JSON is stored in preferences, the title comes from its weekday key;
        // otherwise the lowercase English day name is used. An index outside 0 to 6 leaves the
        // layout's own text. If the JSON lacks the key, getString throws JSONException, which the
        // catch logs, and the title stays unchanged.
        try {
            SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
            if (!preferences.getString("languagejson", "").isEmpty()) {
                JSONObject jsonObject = new JSONObject(preferences.getString("languagejson", ""));
                switch (dayOfWeek) {
                    case 0:
                        title.setText(jsonObject.getString("sunday"));
                        break;
                    case 1:
                        title.setText(jsonObject.getString("monday"));
                        break;
                    case 2:
                        title.setText(jsonObject.getString("tuesday"));
                        break;
                    case 3:
                        title.setText(jsonObject.getString("wednesday"));
                        break;
                    case 4:
                        title.setText(jsonObject.getString("thursday"));
                        break;
                    case 5:
                        title.setText(jsonObject.getString("friday"));
                        break;
                    case 6:
                        title.setText(jsonObject.getString("saturday"));
                        break;
                    default:
                }
            } else {
                switch (dayOfWeek) {
                    case 0:
                        title.setText("sunday");
                        break;
                    case 1:
                        title.setText("monday");
                        break;
                    case 2:
                        title.setText("tuesday");
                        break;
                    case 3:
                        title.setText("wednesday");
                        break;
                    case 4:
                        title.setText("thursday");
                        break;
                    case 5:
                        title.setText("friday");
                        break;
                    case 6:
                        title.setText("saturday");
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rules = (HashMap)intent.getSerializableExtra("value");

        // initViews must run before any Back press, because it assigns the checkbox and input
        // fields that onBackPressed reads. localizeLabels runs afterwards and changes only label
        // text, not the colors initViews set.
        initViews();
        localizeLabels();
    }

    /**
     * Binds the four checkbox, input and label triples, seeds them from rules, then attaches the
     * listeners. Seeding comes before the checked-change listeners are attached, so the initial
     * setChecked calls neither mark settings as changed nor move focus.
     */
    private void initViews() {
        maxGroupsPerDayCheck = (CheckBox)findViewById(ResourceIds.check_max_groups_per_day);
        maxGroupsPerDayCheck.requestFocus();
        maxGroupsPerHourCheck = (CheckBox)findViewById(ResourceIds.check_max_groups_per_hour);
        maxPeoplePerDayCheck = (CheckBox)findViewById(ResourceIds.check_max_people_per_day);
        maxPeoplePerHourCheck = (CheckBox)findViewById(ResourceIds.check_max_people_per_hour);

        maxGroupsPerDayInput = (EditText) findViewById(ResourceIds.input_max_groups_per_day);
        maxGroupsPerHourInput = (EditText) findViewById(ResourceIds.input_max_groups_per_hour);
        maxPeoplePerDayInput = (EditText) findViewById(ResourceIds.input_max_people_per_day);
        maxPeoplePerHourInput = (EditText) findViewById(ResourceIds.input_max_people_per_hour);

        final TextView maxGroupsPerDayLabel = (TextView) findViewById(ResourceIds.label_max_groups_per_day);
        final TextView maxGroupsPerHourLabel = (TextView) findViewById(ResourceIds.label_max_groups_per_hour);
        final TextView maxPeoplePerDayLabel = (TextView) findViewById(ResourceIds.label_max_people_per_day);
        final TextView maxPeoplePerHourLabel = (TextView) findViewById(ResourceIds.label_max_people_per_hour);

        // Any focus change on an input, gained or lost, marks settings as changed in both
        // KioskSettings and the shared SettingsActivity.settingsDirty flag, even if the text was
        // not edited. The null checks mean a layout without one of these inputs simply gets no
        // listener for it.
        if (maxGroupsPerDayInput != null) {
            maxGroupsPerDayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    KioskSettings.markSettingsChanged();
                    SettingsActivity.settingsDirty = true;
                }
            });
        }
        if (maxGroupsPerHourInput != null) {
            maxGroupsPerHourInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    KioskSettings.markSettingsChanged();
                    SettingsActivity.settingsDirty = true;
                }
            });
        }
        if (maxPeoplePerDayInput != null) {
            maxPeoplePerDayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    KioskSettings.markSettingsChanged();
                    SettingsActivity.settingsDirty = true;
                }
            });
        }
        if (maxPeoplePerHourInput != null) {
            maxPeoplePerHourInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    KioskSettings.markSettingsChanged();
                    SettingsActivity.settingsDirty = true;
                }
            });
        }

        // A value of -1 means the limit is turned off
        if ((Integer)rules.get("mgd") > -1) {
            // Any value of 0 or more counts as enabled, so a stored 0 shows a checked box with "0"
            // in the input. Every negative value, not only -1, leaves the box unchecked, the input
            // empty and disabled, and the label gray. The same rule is applied below to mgh, mpd
            // and mph.
            maxGroupsPerDayCheck.setChecked(true);
            maxGroupsPerDayLabel.setTextColor(Color.parseColor("#2F2F2F"));
            String text = ((Integer)rules.get("mgd")).toString();
            maxGroupsPerDayInput.setText(text);
            maxGroupsPerDayInput.setEnabled(true);
        } else {
            maxGroupsPerDayCheck.setChecked(false);
            maxGroupsPerDayLabel.setTextColor(Color.GRAY);
            maxGroupsPerDayInput.setText("");
            maxGroupsPerDayInput.setEnabled(false);
        }

        if ((Integer)rules.get("mgh") > -1) {
            maxGroupsPerHourCheck.setChecked(true);
            maxGroupsPerHourLabel.setTextColor(Color.parseColor("#2F2F2F"));
            String text = ((Integer)rules.get("mgh")).toString();
            maxGroupsPerHourInput.setText(text);
            maxGroupsPerHourInput.setEnabled(true);
        } else {
            maxGroupsPerHourCheck.setChecked(false);
            maxGroupsPerHourLabel.setTextColor(Color.GRAY);
            maxGroupsPerHourInput.setText("");
            maxGroupsPerHourInput.setEnabled(false);
        }

        if ((Integer)rules.get("mpd") > -1) {
            maxPeoplePerDayCheck.setChecked(true);
            maxPeoplePerDayLabel.setTextColor(Color.parseColor("#2F2F2F"));
            String text = ((Integer)rules.get("mpd")).toString();
            maxPeoplePerDayInput.setText(text);
            maxPeoplePerDayInput.setEnabled(true);
        } else {
            maxPeoplePerDayCheck.setChecked(false);
            maxPeoplePerDayLabel.setTextColor(Color.GRAY);
            maxPeoplePerDayInput.setText("");
            maxPeoplePerDayInput.setEnabled(false);
        }

        if ((Integer)rules.get("mph") > -1) {
            maxPeoplePerHourCheck.setChecked(true);
            maxPeoplePerHourLabel.setTextColor(Color.parseColor("#2F2F2F"));
            String text = ((Integer)rules.get("mph")).toString();
            maxPeoplePerHourInput.setText(text);
            maxPeoplePerHourInput.setEnabled(true);
        } else {
            maxPeoplePerHourCheck.setChecked(false);
            maxPeoplePerHourLabel.setTextColor(Color.GRAY);
            maxPeoplePerHourInput.setText("");
            maxPeoplePerHourInput.setEnabled(false);
        }

        // Checking a box enables its input and moves focus into it for typing. Unchecking disables
        // the input and clears its text, which is what makes both save paths store -1 for that
        // limit. Either change also sets the two dirty flags.
        maxGroupsPerDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KioskSettings.markSettingsChanged();
                SettingsActivity.settingsDirty = true;
                if (isChecked) {
                    maxGroupsPerDayLabel.setTextColor(Color.parseColor("#2F2F2F"));
                    maxGroupsPerDayInput.setEnabled(true);
                    maxGroupsPerDayInput.requestFocus();
                } else {
                    maxGroupsPerDayLabel.setTextColor(Color.GRAY);
                    maxGroupsPerDayInput.setEnabled(false);
                    maxGroupsPerDayInput.setText("");
                }
            }
        });
        maxGroupsPerHourCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KioskSettings.markSettingsChanged();
                SettingsActivity.settingsDirty = true;
                if (isChecked) {
                    maxGroupsPerHourLabel.setTextColor(Color.parseColor("#2F2F2F"));
                    maxGroupsPerHourInput.setEnabled(true);
                    maxGroupsPerHourInput.requestFocus();
                } else {
                    maxGroupsPerHourLabel.setTextColor(Color.GRAY);
                    maxGroupsPerHourInput.setEnabled(false);
                    maxGroupsPerHourInput.setText("");
                }
            }
        });
        maxPeoplePerDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KioskSettings.markSettingsChanged();
                SettingsActivity.settingsDirty = true;
                if (isChecked) {
                    maxPeoplePerDayLabel.setTextColor(Color.parseColor("#2F2F2F"));
                    maxPeoplePerDayInput.setEnabled(true);
                    maxPeoplePerDayInput.requestFocus();
                } else {
                    maxPeoplePerDayLabel.setTextColor(Color.GRAY);
                    maxPeoplePerDayInput.setEnabled(false);
                    maxPeoplePerDayInput.setText("");
                }
            }
        });
        // Like the other three, this listener only changes its own label and input, so the four
        // limits stay independent of each other.
        maxPeoplePerHourCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KioskSettings.markSettingsChanged();
                SettingsActivity.settingsDirty = true;
                if (isChecked) {
                    maxPeoplePerHourLabel.setTextColor(Color.parseColor("#2F2F2F"));
                    maxPeoplePerHourInput.setEnabled(true);
                    maxPeoplePerHourInput.requestFocus();
                } else {
                    maxPeoplePerHourLabel.setTextColor(Color.GRAY);
                    maxPeoplePerHourInput.setEnabled(false);
                    maxPeoplePerHourInput.setText("");
                }
            }
        });

        // This button never closes the screen; after a copy, a later Back press still validates
        // and saves this day on its own.
        Button done = (Button) findViewById(ResourceIds.button_copy_rules);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KioskSettings.markSettingsChanged();
                SettingsActivity.settingsDirty = true;
                // Same first-failure validation as onBackPressed, so a checked box with an empty
                // input blocks the copy dialog instead of being copied as -1.
                if (maxGroupsPerDayCheck.isChecked() && maxGroupsPerDayInput.getText().toString().isEmpty()) {
                    NoshUtils.showMessage("Please enter maxiumn groups per day", context);
                    return;
                }
                if (maxGroupsPerHourCheck.isChecked() && maxGroupsPerHourInput.getText().toString().isEmpty()) {
                    NoshUtils.showMessage("Please enter maxiumn groups per hour", context);
                    return;
                }
                if (maxPeoplePerDayCheck.isChecked() && maxPeoplePerDayInput.getText().toString().isEmpty()) {
                    NoshUtils.showMessage("Please enter maxiumn people per day", context);
                    return;
                }
                if (maxPeoplePerHourCheck.isChecked() && maxPeoplePerHourInput.getText().toString().isEmpty()) {
                    NoshUtils.showMessage("Please enter maxiumn people per hour", context);
                    return;
                }

                // Copies the current rules to every day of the week
                new AlertDialog.Builder(SchedulingRulesDetails.this)
                        .setTitle(NoshUtils.getTranslation("copy_rules", SchedulingRulesDetails.this))
                        .setMessage(NoshUtils.getTranslation("copy_rules_message", SchedulingRulesDetails.this))
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", SchedulingRulesDetails.this), new DialogInterface.OnClickListener() {
                            // Builds the map from the inputs exactly as onBackPressed does, then
                            // passes the same map object to saveSchedulingRules for days 0 through
                            // 6, including this screen's own day. Choosing no or dismissing the
                            // dialog saves nothing.
                            public void onClick(DialogInterface dialog, int which) {
                                BusinessHoursRepository repository = new BusinessHoursRepository(SchedulingRulesDetails.this);
                                HashMap rules = new HashMap();
                                if (maxGroupsPerDayInput.getText().toString().isEmpty()) {
                                    rules.put("mgd", -1);
                                } else {
                                    rules.put("mgd", Integer.valueOf(maxGroupsPerDayInput.getText().toString()));
                                }
                                if (maxGroupsPerHourInput.getText().toString().isEmpty()) {
                                    rules.put("mgh", -1);
                                } else {
                                    rules.put("mgh", Integer.valueOf(maxGroupsPerHourInput.getText().toString()));
                                }
                                if (maxPeoplePerDayInput.getText().toString().isEmpty()) {
                                    rules.put("mpd", -1);
                                } else {
                                    rules.put("mpd", Integer.valueOf(maxPeoplePerDayInput.getText().toString()));
                                }
                                if (maxPeoplePerHourInput.getText().toString().isEmpty()) {
                                    rules.put("mph", -1);
                                } else {
                                    rules.put("mph", Integer.valueOf(maxPeoplePerHourInput.getText().toString()));
                                }
                                for (int day = 0; day < 7; day++) {
                                    repository.saveSchedulingRules(rules, day);
                                }
                            }
                        })
                        .setNegativeButton(NoshUtils.getTranslation("toggle_no", SchedulingRulesDetails.this), null)
                        .show();
            }
        });
    }

    /**
     * Pairs each static label and the copy button with a translation key and passes the list to
     * NoshUtils.applyLanguageToViews. The day and hour labels of the groups section and the people
     * section share the label_max_per_day and label_max_per_hour keys.
     */
    private void localizeLabels() {
        List<FormField> labels = new ArrayList();
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_limit_groups), "limit_number_of_groups"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_max_groups_per_day), "label_max_per_day"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_max_groups_per_hour), "label_max_per_hour"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_limit_people), "limit_number_of_people"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_max_people_per_day), "label_max_per_day"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.label_max_people_per_hour), "label_max_per_hour"));
        labels.add(new FormField((Button) findViewById(ResourceIds.button_copy_rules), "copy_rules"));
        NoshUtils.applyLanguageToViews(labels, this);
    }
}
