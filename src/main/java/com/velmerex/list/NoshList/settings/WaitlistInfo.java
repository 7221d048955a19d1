/*
 * Shows and edits the waitlist display settings in a dialog-styled screen backed by the
 * preferences returned from NoshListDatabaseHelper.getPreferences. onCreate loads the preferences
 * and the premium flag, then initViews reads each stored value into a widget and a mirror field
 * and wires the listeners, and applyTextLabels sets the translated labels. The choices made in the
 * option popups and the groups toggle are written at once. The other toggles, the demographic and
 * main-actions radios and the values set by resetToDefaults are held in the views and fields until
 * savePreferences writes them. savePreferences runs from onBackPressed.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.ListPopup;

/**
 * Every read and write goes through the one preferences object, so the widgets, the mirror string
 * fields and the stored keys must stay in step; a new setting needs a load step in initViews, a
 * change handler, a reset step and a save step.
 */
public class WaitlistInfo extends Activity {

    /**
     * Alias for this Activity, used inside the anonymous listeners where this would mean the
     * listener.
     */
    private Context context;
    private RadioButton childrenButton;
    private RadioButton seniorsButton;
    private RadioButton bothButton;
    private RadioButton neitherButton;
    /**
     * Set in onCreate before initViews and every other method reads it, so nothing else may run
     * first.
     */
    private SharedPreferences preferences;
    private ToggleButton statusToggle;
    private ToggleButton groupsToggle;
    private ToggleButton phoneNumberToggle;
    private ToggleButton assignmentToggle;
    private Button quotedTimeButton;
    private Button textResponseButton;
    private Button waitingTimeButton;
    /**
     * Mirrors wait_show_quoted_time; its popup writes the key at once, and savePreferences writes
     * it again only while quotedTimeButton exists.
     */
    private String quotedTimeStyle;
    /**
     * Mirrors wait_show_waiting_time; guarded on waitingTimeButton in the same way as
     * quotedTimeStyle.
     */
    private String waitingTimeStyle;
    /**
     * Mirrors wait_text_response: one of labels, fulltext, label_text or hide.
     */
    private String textResponse;
    private RadioButton iconsButton;
    /**
     * Mirrors wait_main_actions: icon or button, set by the main-actions radio group and
     * resetToDefaults and stored only by savePreferences.
     */
    private String mainActions;
    private Button waitlistButton;
    /**
     * Mirrors waitlist_reservations: eta_top, eta_below or hide; hide also changes
     * public_waitlist_preference on save.
     */
    private String waitlistReservations;
    /**
     * Read from isPremium in onCreate; when false the text-response button is disabled and greyed.
     */
    private boolean premium;
    private TextView categoriesText;
    /**
     * Width in pixels handed to every ListPopup; 0 if it could not be read from the root view.
     */
    private int popupWidth;
    /**
     * Mirrors show_demographics (children, seniors, both or neither); set on load and by the radio
     * listener, stored by savePreferences.
     */
    private String demographics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centres the window on both axes so the screen sits in the middle like a dialog.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(layoutParams);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, so the user leaves by back, which calls
        // savePreferences.
        setFinishOnTouchOutside(false);

        preferences = NoshListDatabaseHelper.getPreferences(this);

        setContentView(LayoutIds.activity_waitlist_info);

        context = this;

        preferences = NoshListDatabaseHelper.getPreferences(this);
        // Defaults to false, so a missing isPremium key locks the premium-only text-response
        // option.
        premium = preferences.getBoolean("isPremium", false);

        // initViews must run before applyTextLabels, which checks quotedTimeButton and
        // waitingTimeButton to decide which labels to add.
        initViews();

        applyTextLabels();

        // The option popups take the width of the dialog's root view
        try {
            // Reads the first child of the content frame, which is the layout's root; the cast or
            // the layout params can fail, and the catch then falls back to 0. If the layout gives
            // match_parent or wrap_content, this holds the negative Android constant rather than
            // pixels.
            this.popupWidth = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
        }catch(Exception e){
            this.popupWidth = 0;
        }
    }

    /**
     * Writes the held settings before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        savePreferences();
        super.onBackPressed();
    }

    /**
     * Loads each setting into its widget and attaches the listeners; it builds the whole screen
     * and runs once from onCreate.
     */
    private void initViews(){
        categoriesText = (TextView) findViewById(ResourceIds.categories_count);

        // Counts the six colour categories whose hide_category_ flag is absent or false; a missing
        // key counts as shown.
        int numberCategoriesEnabled = 0;
        if(!preferences.getBoolean("hide_category_purple", false)){
            numberCategoriesEnabled++;
        }
        if(!preferences.getBoolean("hide_category_red", false)){
            numberCategoriesEnabled++;
        }
        if(!preferences.getBoolean("hide_category_yellow", false)){
            numberCategoriesEnabled++;
        }
        if(!preferences.getBoolean("hide_category_green", false)){
            numberCategoriesEnabled++;
        }
        if(!preferences.getBoolean("hide_category_orange", false)){
            numberCategoriesEnabled++;
        }
        if(!preferences.getBoolean("hide_category_blue", false)){
            numberCategoriesEnabled++;
        }

        if(categoriesText != null){
            // For example, with red and blue hidden the count is 4 and the label reads "4 " plus
            // the translated word for colors; onActivityResult may later replace this text.
            String categoriesEnabled = numberCategoriesEnabled + " " + NoshUtils.getTranslation("colors", context);
            categoriesText.setText(categoriesEnabled);
            categoriesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 101 must match the check in onActivityResult, which reads the
                    // returned category summary.
                    Intent intent = new Intent(context, CategoriesView.class);
                    startActivityForResult(intent, 101);
                }
            });
        }

        statusToggle = (ToggleButton) findViewById(ResourceIds.status_toggle);

        if(statusToggle != null){
            // is_status defaults to true; the categories link is clickable and teal only while
            // status is on.
            if(preferences.getBoolean("is_status", true)){
                statusToggle.setChecked(true);
                if(categoriesText != null){
                    categoriesText.setClickable(true);
                    categoriesText.setTextColor(Color.parseColor("#31B6B5"));
                }
            } else{
                statusToggle.setChecked(false);
                if(categoriesText != null){
                    categoriesText.setClickable(false);
                    categoriesText.setTextColor(Color.parseColor("#9e9a9a"));
                }
            }

            // Keeps the categories link in step with the toggle without saving; is_status is
            // written by savePreferences.
            statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(categoriesText != null){
                            categoriesText.setClickable(true);
                            categoriesText.setTextColor(Color.parseColor("#31B6B5"));
                        }
                    } else{
                        if(categoriesText != null){
                            categoriesText.setClickable(false);
                            categoriesText.setTextColor(Color.parseColor("#9e9a9a"));
                        }
                    }
                }
            });
        }

        // The radios are checked below before this group's listener is attached, so loading the
        // stored value does not run the selection styling; applyEnabledStyle or applyDisabledStyle
        // does the first styling instead.
        final RadioGroup demographicsRadioGroup = (RadioGroup) findViewById(ResourceIds.demographics_group);
        childrenButton = (RadioButton) findViewById(ResourceIds.demographic_children);
        // childrenButton, seniorsButton and neitherButton are used without null checks here, so
        // the layout must contain them; bothButton is optional.
        childrenButton.setText(NoshUtils.getTranslation("demographic_children", context));
        seniorsButton = (RadioButton) findViewById(ResourceIds.demographic_seniors);
        seniorsButton.setText(NoshUtils.getTranslation("demographic_seniors", context));
        bothButton = (RadioButton) findViewById(ResourceIds.demographic_both);
        if(bothButton != null) {
            bothButton.setText(NoshUtils.getTranslation("demographic_both", context));
        }
        neitherButton = (RadioButton) findViewById(ResourceIds.demographic_neither);
        neitherButton.setText(NoshUtils.getTranslation("demographic_neither", context));

        // Defaults to children; a stored value that matches none of the four leaves every radio
        // unchecked.
        demographics = preferences.getString("show_demographics", "children");
        if(demographics.equalsIgnoreCase("children")){

            if(childrenButton != null){
                childrenButton.setChecked(true);
            }
        } else if(demographics.equalsIgnoreCase("seniors")){
            if(seniorsButton != null){
                seniorsButton.setChecked(true);
            }
        } else if(demographics.equalsIgnoreCase("both")){
            if(bothButton != null){
                bothButton.setChecked(true);
            }
        } else if(demographics.equalsIgnoreCase("neither")){
            if(neitherButton != null){
                neitherButton.setChecked(true);
            }
        }

        groupsToggle = (ToggleButton) findViewById(ResourceIds.groups_toggle);
        // customer_type defaults to groups, which checks the toggle and enables the demographic
        // radios.
        final String customerType = this.preferences.getString("customer_type", "groups");
        final TextView titleView = (TextView) findViewById(ResourceIds.demographics_title);
        titleView.setText(NoshUtils.getTranslation("adding_customer_demographics", context));
        final TextView labelView = (TextView) findViewById(ResourceIds.show_demographics_label);
        labelView.setText(NoshUtils.getTranslation("show_demographics_for", context));
        // Styling must run after the demographic radio is checked, because applyEnabledStyle and
        // applyDisabledStyle fill only the checked button.
        if(groupsToggle != null){
            if(customerType.equalsIgnoreCase("groups")){
                groupsToggle.setChecked(true);
                titleView.setTextColor(Color.parseColor("#000000"));
                labelView.setTextColor(Color.parseColor("#000000"));
                applyEnabledStyle();
            } else{
                groupsToggle.setChecked(false);
                titleView.setTextColor(Color.parseColor("#9e9a9a"));
                labelView.setTextColor(Color.parseColor("#9e9a9a"));
                applyDisabledStyle();
            }

            // Unlike most toggles here, this listener writes customer_type, waitlistState and
            // schedule_type at once instead of waiting for savePreferences.
            groupsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Read on every change so the waitlistState below matches the current schedule
                    // type.
                    String schedule_type = preferences.getString("schedule_type", "appointments");

                    if(isChecked){
                        titleView.setTextColor(Color.parseColor("#000000"));
                        labelView.setTextColor(Color.parseColor("#000000"));
                        // waitlistState comes from two inputs: groups on with appointments gives
                        // 1, groups on with anything else gives 0, groups off with reservations
                        // gives 2, groups off with anything else gives 3.
                        int waitlistState = 1;
                        if (!schedule_type.equalsIgnoreCase("appointments")) {
                            waitlistState = 0;
                        }
                        preferences.edit().putInt("waitlistState", waitlistState).apply();
                        preferences.edit().putString("customer_type", "groups").apply();
                        // Writes back the value just read, so schedule_type becomes an explicit
                        // key even when it was only the appointments default.
                        preferences.edit().putString("schedule_type", schedule_type).apply();
                        applyEnabledStyle();
                    } else{
                        titleView.setTextColor(Color.parseColor("#9e9a9a"));
                        labelView.setTextColor(Color.parseColor("#9e9a9a"));
                        int waitlistState2 = 3;
                        if (schedule_type.equalsIgnoreCase("reservations")) {
                            waitlistState2 = 2;
                        }
                        preferences.edit().putInt("waitlistState", waitlistState2).apply();
                        preferences.edit().putString("customer_type", "individual").apply();
                        preferences.edit().putString("schedule_type", schedule_type).apply();
                        applyDisabledStyle();
                    }
                }
            });

        }

        if(demographicsRadioGroup != null){
            // Runs on user clicks and when resetToDefaults checks childrenButton; it records the
            // choice in demographics and restyles the buttons.
            demographicsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Returns all four buttons to white with teal text and stroke, so only the
                    // newly checked one is then filled.
                    resetDemographicStyle();

                    GradientDrawable gradientDrawable2;
                    // Both gradient stops are the same teal, so the gradient draws as a solid
                    // fill.
                    int colors[] = {Color.parseColor("#32b7b5"), Color.parseColor("#32b7b5")};

                    if(checkedId == ResourceIds.demographic_children){
                        demographics = "children";

                        childrenButton.setTextColor(Color.parseColor("#FFFFFF"));
                        gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        gradientDrawable2.setStroke(2, Color.parseColor("#32b7b5"));
                        childrenButton.setBackground(gradientDrawable2);
                    } else if(checkedId == ResourceIds.demographic_seniors){
                        demographics = "seniors";

                        seniorsButton.setTextColor(Color.parseColor("#FFFFFF"));
                        gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        gradientDrawable2.setStroke(2, Color.parseColor("#32b7b5"));
                        seniorsButton.setBackground(gradientDrawable2);
                    } else if(checkedId == ResourceIds.demographic_both){
                        demographics = "both";

                        bothButton.setTextColor(Color.parseColor("#FFFFFF"));
                        gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        gradientDrawable2.setStroke(2, Color.parseColor("#32b7b5"));
                        bothButton.setBackground(gradientDrawable2);
                    } else if(checkedId == ResourceIds.demographic_neither){
                        demographics = "neither";

                        neitherButton.setTextColor(Color.parseColor("#FFFFFF"));
                        gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        gradientDrawable2.setStroke(2, Color.parseColor("#32b7b5"));
                        neitherButton.setBackground(gradientDrawable2);
                    }
                }
            });
        }


        // Defaults to off when wait_show_phone_number is missing; the value is stored only by
        // savePreferences.
        phoneNumberToggle = (ToggleButton) findViewById(ResourceIds.phone_number_toggle);
        if(phoneNumberToggle != null){
            if(preferences.getBoolean("wait_show_phone_number", false)){
                phoneNumberToggle.setChecked(true);
            } else{
                phoneNumberToggle.setChecked(false);
            }
        }

        // Defaults to on when wait_show_assignment is missing; the value is stored only by
        // savePreferences.
        assignmentToggle = (ToggleButton) findViewById(ResourceIds.assignment_toggle);
        if(assignmentToggle != null){
            if(preferences.getBoolean("wait_show_assignment", true)){
                assignmentToggle.setChecked(true);
            } else{
                assignmentToggle.setChecked(false);
            }
        }

        quotedTimeButton = (Button) findViewById(ResourceIds.quoted_time_button);
        // Defaults to minutes; the stored value has to be non-empty, because substring(0, 1)
        // throws on an empty string.
        quotedTimeStyle = preferences.getString("wait_show_quoted_time", "minutes");
        if(quotedTimeButton != null){
            // Only the first letter is uppercased, and the comparisons below ignore case, so this
            // does not change which branch is taken; an unknown style leaves the button text as
            // the layout set it.
            String tmp = quotedTimeStyle.substring(0, 1).toUpperCase() + quotedTimeStyle.substring(1).toLowerCase();

            if(tmp.equalsIgnoreCase("minutes")){
                quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_minutes", getApplicationContext()));
            } else if(tmp.equalsIgnoreCase("eta")){
                quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_eta", getApplicationContext()));
            } else if(tmp.equalsIgnoreCase("minutes_eta")){
                quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_min_and_eta", getApplicationContext()));
            } else if(tmp.equalsIgnoreCase("eta_minutes")){
                quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_eta_and_min", getApplicationContext()));
            }
            // Each click builds a new popup listing the four styles in a fixed order; the list
            // position is the index the switch below maps back to a stored key.
            quotedTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> d = new ArrayList<>();
                    d.add(NoshUtils.getTranslation("quoted_style_minutes", context));
                    d.add(NoshUtils.getTranslation("quoted_style_eta", context));
                    d.add(NoshUtils.getTranslation("quoted_style_min_and_eta", context));
                    d.add(NoshUtils.getTranslation("quoted_style_eta_and_min", context));

                    String title = NoshUtils.getTranslation("quoted_time", context);

                    // Reads the stored key rather than quotedTimeStyle so the highlighted row
                    // matches what is saved; an unknown value highlights row 0.
                    String currentStyle = preferences.getString("wait_show_quoted_time", "minutes");
                    int selectedIndex = 0;
                    if(currentStyle.equalsIgnoreCase("eta")){
                        selectedIndex = 1;
                    } else if(currentStyle.equalsIgnoreCase("minutes_eta")){
                        selectedIndex = 2;
                    } else if(currentStyle.equalsIgnoreCase("eta_minutes")){
                        selectedIndex = 3;
                    }

                    final OptionListAdapter adapter = new OptionListAdapter(context, d, selectedIndex, "");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure(title, 450, 0, false);
                    popup.show(view);
                    // Frees the popup's resources when it closes, whether by a row click, which
                    // calls dismiss, or by any other dismissal.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }

                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Each case sets the button text, the mirror field and the preference
                            // together, so the choice is stored even if the activity is later left
                            // without back.
                            switch (position) {
                                case 0:
                                    quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_minutes", getApplicationContext()));
                                    quotedTimeStyle = "minutes";
                                    preferences.edit().putString("wait_show_quoted_time", quotedTimeStyle).apply();
                                    break;
                                case 1:
                                    quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_eta", getApplicationContext()));
                                    quotedTimeStyle = "eta";
                                    preferences.edit().putString("wait_show_quoted_time", quotedTimeStyle).apply();
                                    break;
                                case 2:
                                    quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_min_and_eta", getApplicationContext()));
                                    quotedTimeStyle = "minutes_eta";
                                    preferences.edit().putString("wait_show_quoted_time", quotedTimeStyle).apply();
                                    break;
                                case 3:
                                    quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_eta_and_min", getApplicationContext()));
                                    quotedTimeStyle = "eta_minutes";
                                    preferences.edit().putString("wait_show_quoted_time", quotedTimeStyle).apply();
                                    break;
                            }

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        // Defaults to minutes; only minutes and hour_minutes set a button label.
        waitingTimeStyle = preferences.getString("wait_show_waiting_time", "minutes");
        waitingTimeButton = (Button) findViewById(ResourceIds.waiting_time_button);
        if(waitingTimeButton != null){
            if(waitingTimeStyle.equalsIgnoreCase("minutes")){
                waitingTimeButton.setText(NoshUtils.getTranslation("wait_time_minutes", getApplicationContext()));
            } else if(waitingTimeStyle.equalsIgnoreCase("hour_minutes")){
                waitingTimeButton.setText(NoshUtils.getTranslation("wait_time_hours_and_minutes", getApplicationContext()));
            }

            waitingTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> d = new ArrayList<>();
                    d.add(NoshUtils.getTranslation("wait_time_minutes", context));
                    d.add(NoshUtils.getTranslation("wait_time_hours_and_minutes", context));

                    String title = NoshUtils.getTranslation("waiting_time", context);

                    // Any stored value other than hour_minutes highlights row 0, the minutes
                    // option.
                    String currentStyle = preferences.getString("wait_show_waiting_time", "minutes");
                    int selectedIndex = 0;
                    if(currentStyle.equalsIgnoreCase("hour_minutes")){
                        selectedIndex = 1;
                    }

                    final OptionListAdapter adapter = new OptionListAdapter(context, d, selectedIndex, "");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure(title, 450, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Position 0 stores minutes and position 1 stores hour_minutes,
                            // matching the order the rows were added.
                            switch (position) {
                                case 0:
                                    waitingTimeButton.setText(NoshUtils.getTranslation("wait_time_minutes", getApplicationContext()));
                                    waitingTimeStyle = "minutes";
                                    preferences.edit().putString("wait_show_waiting_time", waitingTimeStyle).apply();
                                    break;
                                case 1:
                                    waitingTimeButton.setText(NoshUtils.getTranslation("wait_time_hours_and_minutes", getApplicationContext()));
                                    waitingTimeStyle = "hour_minutes";
                                    preferences.edit().putString("wait_show_waiting_time", waitingTimeStyle).apply();
                                    break;
                            }

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        // Defaults to labels; hide is the fourth option and turns off text responses.
        textResponse = preferences.getString("wait_text_response", "labels");
        textResponseButton = (Button) findViewById(ResourceIds.text_response_button);
        if(textResponseButton != null){
            if(textResponse.equalsIgnoreCase("labels")){
                textResponseButton.setText(NoshUtils.getTranslation("labels_option", getApplicationContext()));
            } else if(textResponse.equalsIgnoreCase("fulltext")){
                textResponseButton.setText(NoshUtils.getTranslation("full_text_option", getApplicationContext()));
            } else if(textResponse.equalsIgnoreCase("label_text")){
                textResponseButton.setText(NoshUtils.getTranslation("labels_and_text_option", getApplicationContext()));
            } else if(textResponse.equalsIgnoreCase("hide")){
                textResponseButton.setText(NoshUtils.getTranslation("actions_hide", getApplicationContext()));
            }

            // Without premium the button is disabled so its popup cannot open; the stored value is
            // still loaded and saved unchanged.
            if(!premium){
                textResponseButton.setEnabled(false);
                textResponseButton.setTextColor(Color.parseColor("#9e9a9a"));

                TextView text = (TextView) findViewById(ResourceIds.text_responses_title);
                if(text != null){
                    text.setTextColor(Color.parseColor("#9e9a9a"));
                }

                text = (TextView) findViewById(ResourceIds.text_responses_subtext);
                if(text != null){
                    text.setTextColor(Color.parseColor("#9e9a9a"));
                }
            }

            textResponseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> d = new ArrayList<>();
                    d.add(NoshUtils.getTranslation("labels_option", context));
                    d.add(NoshUtils.getTranslation("full_text_option", context));
                    d.add(NoshUtils.getTranslation("labels_and_text_option", context));
                    d.add(NoshUtils.getTranslation("actions_hide", context));

                    String title = NoshUtils.getTranslation("text_responses", context);

                    // labels, fulltext, label_text and hide map to rows 0 to 3; anything else
                    // highlights row 0.
                    String currentResponse = preferences.getString("wait_text_response", "labels");
                    int selectedIndex = 0;
                    if(currentResponse.equalsIgnoreCase("fulltext")){
                        selectedIndex = 1;
                    } else if(currentResponse.equalsIgnoreCase("label_text")){
                        selectedIndex = 2;
                    } else if(currentResponse.equalsIgnoreCase("hide")){
                        selectedIndex = 3;
                    }

                    final OptionListAdapter adapter = new OptionListAdapter(context, d, selectedIndex, "");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure(title, 450, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Positions follow the order of the rows built above; a case left out
                            // would close the popup without storing anything.
                            switch (position) {
                                case 0:
                                    textResponseButton.setText(NoshUtils.getTranslation("labels_option", getApplicationContext()));
                                    textResponse = "labels";
                                    preferences.edit().putString("wait_text_response", textResponse).apply();
                                    break;
                                case 1:
                                    textResponseButton.setText(NoshUtils.getTranslation("full_text_option", getApplicationContext()));
                                    textResponse = "fulltext";
                                    preferences.edit().putString("wait_text_response", textResponse).apply();
                                    break;
                                case 2:
                                    textResponseButton.setText(NoshUtils.getTranslation("labels_and_text_option", getApplicationContext()));
                                    textResponse = "label_text";
                                    preferences.edit().putString("wait_text_response", textResponse).apply();
                                    break;
                                case 3:
                                    textResponseButton.setText(NoshUtils.getTranslation("actions_hide", getApplicationContext()));
                                    textResponse = "hide";
                                    preferences.edit().putString("wait_text_response", textResponse).apply();
                                    break;
                            }

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        // Defaults to eta_below; any value other than eta_top or eta_below shows the hide label.
        waitlistReservations = preferences.getString("waitlist_reservations", "eta_below");
        waitlistButton = (Button) findViewById(ResourceIds.reservations_display_button);
        if(waitlistButton != null){
            if(waitlistReservations.equalsIgnoreCase("eta_top")){
                String abv = NoshUtils.getTranslation("above_waitlist", context);
                // An empty translation falls back to the fixed English label; the same fallback is
                // repeated wherever this label is built.
                if(abv.isEmpty()){
                    abv = "Above Waitlist";
                }
                waitlistButton.setText(abv);
            } else if(waitlistReservations.equalsIgnoreCase("eta_below")){
                String blw = NoshUtils.getTranslation("below_waitlist", context);
                if(blw.isEmpty()){
                    blw = "Below Waitlist";
                }
                waitlistButton.setText(blw);
            } else{
                String hide = NoshUtils.getTranslation("actions_hide", context);
                if(hide.isEmpty()){
                    hide = "Hide";
                }
                waitlistButton.setText(hide);
            }

            waitlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> d = new ArrayList<>();

                    String abv = NoshUtils.getTranslation("above_waitlist", context);
                    if(abv.isEmpty()){
                        abv = "Above Waitlist";
                    }

                    String blw = NoshUtils.getTranslation("below_waitlist", context);
                    if(blw.isEmpty()){
                        blw = "Below Waitlist";
                    }

                    String hide = NoshUtils.getTranslation("actions_hide", context);
                    if(hide.isEmpty()){
                        hide = "Hide";
                    }

                    d.add(abv);
                    d.add(blw);
                    d.add(hide);

                    // Starts at -1 so a stored value matching none of the three options gives none
                    // of their row indices.
                    int selectedIndex = -1;
                    String waitlistReserv = preferences.getString("waitlist_reservations", "eta_below");
                    if(waitlistReserv.equalsIgnoreCase("eta_top")){
                        selectedIndex = 0;
                    } else if(waitlistReserv.equalsIgnoreCase("eta_below")){
                        selectedIndex = 1;
                    } else if(waitlistReserv.equalsIgnoreCase("hide")){
                        selectedIndex = 2;
                    }

                    // The popup title depends on schedule_type: reservations uses the reservations
                    // wording, and any other value, including the appointments default, uses the
                    // appointments wording.
                    String scheduleType = preferences.getString("schedule_type", "appointments");
                    String title = NoshUtils.getTranslation("appointments_display", context);
                    if(scheduleType.equalsIgnoreCase("reservations")){
                        title = NoshUtils.getTranslation("reservations_display", context);
                    }

                    if(title.isEmpty()){
                        if(scheduleType.equalsIgnoreCase("reservations")){
                            title = "Reservations Display";
                        } else{
                            title = "Appointments Display";
                        }
                    }


                    final OptionListAdapter adapter = new OptionListAdapter(context, d, selectedIndex, "");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "");
                    popup.listView.setAdapter(adapter);
                    popup.configure(title, 450, 0, false);
                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Writes the literal keys eta_top, eta_below and hide; savePreferences
                            // stores the same field again on back and may then change
                            // public_waitlist_preference.
                            switch (position) {
                                case 0:
                                    String abv = NoshUtils.getTranslation("above_waitlist", context);
                                    if(abv.isEmpty()){
                                        abv = "Above Waitlist";
                                    }
                                    waitlistButton.setText(abv);
                                    waitlistReservations = "eta_top";
                                    preferences.edit().putString("waitlist_reservations", "eta_top").apply();
                                    break;
                                case 1:
                                    String blw = NoshUtils.getTranslation("below_waitlist", context);
                                    if(blw.isEmpty()){
                                        blw = "Below Waitlist";
                                    }
                                    waitlistButton.setText(blw);
                                    waitlistReservations = "eta_below";
                                    preferences.edit().putString("waitlist_reservations", "eta_below").apply();
                                    break;
                                case 2:
                                    String hide = NoshUtils.getTranslation("actions_hide", context);
                                    if(hide.isEmpty()){
                                        hide = "Hide";
                                    }
                                    waitlistButton.setText(hide);
                                    waitlistReservations = "hide";
                                    preferences.edit().putString("waitlist_reservations", "hide").apply();
                                    break;
                            }

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        // Defaults to icon; the stored value is checked against icon and button separately, so any
        // other value leaves both radios unchecked.
        mainActions = preferences.getString("wait_main_actions", "icon");
        iconsButton = (RadioButton) findViewById(ResourceIds.main_actions_icons);
        iconsButton.setText(NoshUtils.getTranslation("main_actions_icons", context));
        RadioButton buttonsButton = (RadioButton) findViewById(ResourceIds.main_actions_buttons);
        buttonsButton.setText(NoshUtils.getTranslation("main_actions_buttons", context));
        if(mainActions.equalsIgnoreCase("icon")){
            if(iconsButton != null){
                iconsButton.setChecked(true);
            }
        }
        if(mainActions.equalsIgnoreCase("button")){
            buttonsButton.setChecked(true);
        }

        RadioGroup actionsGroup = (RadioGroup) findViewById(ResourceIds.main_actions_group);
        if(actionsGroup != null){
            // Only updates mainActions; wait_main_actions is written by savePreferences.
            actionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if(checkedId == ResourceIds.main_actions_icons){
                        mainActions = "icon";
                    } else if(checkedId == ResourceIds.main_actions_buttons){
                        mainActions = "button";
                    }
                }
            });
        }

        TextView assignmentSubText = (TextView) findViewById(ResourceIds.assignments_label);
        if (assignmentSubText != null) {
            // Label text comes from getAssignmentLabelFormatted rather than getTranslation.
            assignmentSubText.setText(NoshUtils.getAssignmentLabelFormatted("assignments", this));
        }

        TextView resetButton = (TextView) findViewById(ResourceIds.reset_button);

        if(resetButton != null){
            resetButton.setText(NoshUtils.getTranslation("reset", context));
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset runs only after the user confirms; the negative button does nothing
                    // beyond the dialog closing itself.
                    new AlertDialog.Builder(WaitlistInfo.this)
                            .setTitle(NoshUtils.getTranslation("reset_to_default", WaitlistInfo.this))
                            .setMessage(NoshUtils.getTranslation("reset_to_default_confirmation_message", WaitlistInfo.this))

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", WaitlistInfo.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetToDefaults();
                                }
                            })

                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", WaitlistInfo.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }

        // title and subtext are used without null checks, so the layout must contain both views.
        TextView title = (TextView) findViewById(ResourceIds.reservations_display_title);
        TextView subtext = (TextView) findViewById(ResourceIds.reservations_display_subtext);

        // Chooses reservations wording when schedule_type is reservations and appointments wording
        // otherwise, with English fallbacks when the translation is empty.
        String scheduleType = preferences.getString("schedule_type", "appointments");
        String dis = NoshUtils.getTranslation("appointments_display", context);
        if (scheduleType.equalsIgnoreCase("reservations")) {
            dis = NoshUtils.getTranslation("reservations_display", context);
        }
        if (dis.isEmpty()) {
            if (scheduleType.equalsIgnoreCase("reservations")) {
                dis = "Reservations Display";
            } else {
                dis = "Appointments Display";
            }
        }

        String dis_sub = NoshUtils.getTranslation("appointments_display_subtext", context);
        if (scheduleType.equalsIgnoreCase("reservations")) {
            dis_sub = NoshUtils.getTranslation("reservations_display_subtext", context);
        }
        if (dis_sub.isEmpty()) {
            if (scheduleType.equalsIgnoreCase("reservations")) {
                dis_sub = "Choose how reservations display in the waitlist and app";
            } else {
                dis_sub = "Choose how appointments display in the waitlist and app";
            }
        }
        title.setText(dis);
        subtext.setText(dis_sub);
    }

    /**
     * Enables the four demographic radios and gives the checked one a solid teal fill; unchecked
     * ones get a bare GradientDrawable that shows only the 2-pixel teal stroke.
     */
    private void applyEnabledStyle() {
        GradientDrawable gradientDrawable;
        int colors[] = {Color.parseColor("#32b7b5"), Color.parseColor("#32b7b5")};

        if (childrenButton != null) {
            childrenButton.setEnabled(true);
            if (childrenButton.isChecked()) {
                // The setBackground call further down replaces this colour, so the fill comes from
                // the gradient drawable.
                childrenButton.setBackgroundColor(Color.parseColor("#32b7b5"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#32b7b5"));
            childrenButton.setBackground(gradientDrawable);
        }

        if (seniorsButton != null) {
            seniorsButton.setEnabled(true);
            if (seniorsButton.isChecked()) {
                seniorsButton.setBackgroundColor(Color.parseColor("#32b7b5"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#32b7b5"));
            seniorsButton.setBackground(gradientDrawable);
        }

        if (bothButton != null) {
            bothButton.setEnabled(true);
            if (bothButton.isChecked()) {
                bothButton.setBackgroundColor(Color.parseColor("#32b7b5"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#32b7b5"));
            bothButton.setBackground(gradientDrawable);
        }

        if (neitherButton != null) {
            neitherButton.setEnabled(true);
            if (neitherButton.isChecked()) {
                neitherButton.setBackgroundColor(Color.parseColor("#32b7b5"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#32b7b5"));
            neitherButton.setBackground(gradientDrawable);
        }
    }

    /**
     * Same structure as applyEnabledStyle but with a pale teal and with each radio disabled, so
     * demographics cannot be changed while groups is off.
     */
    private void applyDisabledStyle() {
        GradientDrawable gradientDrawable;
        int colors[] = {Color.parseColor("#a7d6d4"), Color.parseColor("#a7d6d4")};

        if (childrenButton != null) {
            childrenButton.setEnabled(false);
            if (childrenButton.isChecked()) {
                childrenButton.setBackgroundColor(Color.parseColor("#a7d6d4"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#a7d6d4"));
            childrenButton.setBackground(gradientDrawable);
        }

        if (seniorsButton != null) {
            seniorsButton.setEnabled(false);
            if (seniorsButton.isChecked()) {
                seniorsButton.setBackgroundColor(Color.parseColor("#a7d6d4"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#a7d6d4"));
            seniorsButton.setBackground(gradientDrawable);
        }

        if (bothButton != null) {
            bothButton.setEnabled(false);
            if (bothButton.isChecked()) {
                bothButton.setBackgroundColor(Color.parseColor("#a7d6d4"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#a7d6d4"));
            bothButton.setBackground(gradientDrawable);
        }

        if (neitherButton != null) {
            neitherButton.setEnabled(false);
            if (neitherButton.isChecked()) {
                neitherButton.setBackgroundColor(Color.parseColor("#a7d6d4"));
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            } else {
                gradientDrawable = new GradientDrawable();
            }

            gradientDrawable.setStroke(2, Color.parseColor("#a7d6d4"));
            neitherButton.setBackground(gradientDrawable);
        }
    }

    /**
     * Shares one white drawable with a teal stroke across all four buttons and re-enables them,
     * then the radio listener styles the checked button.
     */
    private void resetDemographicStyle() {
        GradientDrawable gradientDrawable2;
        int colors[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
        gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientDrawable2.setStroke(2, Color.parseColor("#32b7b5"));

        if (childrenButton != null) {
            childrenButton.setEnabled(true);
            childrenButton.setTextColor(Color.parseColor("#32b7b5"));
            childrenButton.setBackground(gradientDrawable2);
        }
        if (seniorsButton != null) {
            seniorsButton.setEnabled(true);
            seniorsButton.setTextColor(Color.parseColor("#32b7b5"));
            seniorsButton.setBackground(gradientDrawable2);
        }
        if (bothButton != null) {
            bothButton.setEnabled(true);
            bothButton.setTextColor(Color.parseColor("#32b7b5"));
            bothButton.setBackground(gradientDrawable2);
        }
        if (neitherButton != null) {
            neitherButton.setEnabled(true);
            neitherButton.setTextColor(Color.parseColor("#32b7b5"));
            neitherButton.setBackground(gradientDrawable2);
        }
    }

    /**
     * Puts every widget and mirror field back to its default, but stores only what listeners store
     * themselves; the rest is written by savePreferences on back.
     */
    private void resetToDefaults(){
        // setChecked runs the status listener when the state changes, which re-enables the
        // categories link.
        statusToggle.setChecked(true);

        // Turning groups back on runs the groups listener if it was off, which writes
        // customer_type groups and a matching waitlistState immediately.
        groupsToggle.setChecked(true);
        applyEnabledStyle();
        // Runs after applyEnabledStyle so the radio is enabled; if the check changes, the group
        // listener sets demographics and the children styling.
        childrenButton.setChecked(true);
        demographics = "children";

        phoneNumberToggle.setChecked(false);

        if(quotedTimeButton != null){
            quotedTimeButton.setText(NoshUtils.getTranslation("quoted_style_minutes", getApplicationContext()));
            quotedTimeStyle = "minutes";
        }

        if(waitingTimeButton != null){
            waitingTimeButton.setText(NoshUtils.getTranslation("wait_time_minutes", getApplicationContext()));
            waitingTimeStyle = "minutes";
        }

        // textResponseButton, assignmentToggle, iconsButton and waitlistButton are used without
        // null checks here, so reset expects them all in the layout.
        textResponseButton.setText(NoshUtils.getTranslation("labels_option", getApplicationContext()));
        textResponse = "labels";

        assignmentToggle.setChecked(true);
        iconsButton.setChecked(true);
        mainActions = "icon";


        // Sets the field only; waitlist_reservations becomes eta_below when savePreferences runs.
        waitlistReservations = "eta_below";
        String blw = NoshUtils.getTranslation("below_waitlist", context);
        if(blw.isEmpty()){
            blw = "Below Waitlist";
        }
        waitlistButton.setText(blw);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening CategoriesView from the categories label.
        if(requestCode == 101){
            if(resultCode == Activity.RESULT_OK){
                if(data == null){
                    return;
                }

                String categories = "";
                if(data.getExtras() != null){
                    // An absent or empty categories_enabled extra keeps the current label text.
                    categories = data.getExtras().getString("categories_enabled", "");
                }

                if(!categories.isEmpty()){
                    if(categoriesText != null){
                        categoriesText.setText(categories);
                    }
                }

            }
        }
    }

    /**
     * Writes the widget states and mirror fields, one apply per key; toggles missing from the
     * layout keep their stored values.
     */
    private void savePreferences() {
        if(statusToggle != null){
            if(statusToggle.isChecked()){
                preferences.edit().putBoolean("is_status", true).apply();
            } else{
                preferences.edit().putBoolean("is_status", false).apply();
            }
        }

        if(groupsToggle != null){
            if(groupsToggle.isChecked()){
                // The groups toggle state is stored under WAIT_SHOW_SIZE_COLUMN here, alongside
                // the customer_type value its listener writes.
                preferences.edit().putBoolean("WAIT_SHOW_SIZE_COLUMN", true).apply();
            } else{
                preferences.edit().putBoolean("WAIT_SHOW_SIZE_COLUMN", false).apply();
            }
        }

        preferences.edit().putString("show_demographics", demographics).apply();

        if(phoneNumberToggle != null){
            if(phoneNumberToggle.isChecked()){
                preferences.edit().putBoolean("wait_show_phone_number", true).apply();
            } else{
                preferences.edit().putBoolean("wait_show_phone_number", false).apply();
            }
        }

        // quoted and waiting time are written only when their buttons exist, matching the guards
        // used when they were loaded.
        if(quotedTimeButton != null){
            preferences.edit().putString("wait_show_quoted_time", quotedTimeStyle).apply();
        }

        if(waitingTimeButton != null){
            preferences.edit().putString("wait_show_waiting_time", waitingTimeStyle).apply();
        }

        preferences.edit().putString("wait_text_response", textResponse).apply();

        if(assignmentToggle != null){
            if(assignmentToggle.isChecked()){
                preferences.edit().putBoolean("wait_show_assignment", true).apply();
            } else{
                preferences.edit().putBoolean("wait_show_assignment", false).apply();
            }
        }

        preferences.edit().putString("wait_main_actions", mainActions).apply();


        preferences.edit().putString("waitlist_reservations", waitlistReservations).apply();
        // Hiding reservations also sets public_waitlist_preference to waitlist; other choices
        // leave that key as it was.
        if(waitlistReservations.equalsIgnoreCase("hide")){
            preferences.edit().putString("public_waitlist_preference", "waitlist").apply();
        }

    }

    /**
     * Gathers view and translation-key pairs as FormField entries and hands them to
     * NoshUtils.applyLanguageToViews in one call; views given literal text here are left out of
     * that list.
     */
    private void applyTextLabels(){
        ArrayList<FormField> labels = new ArrayList<>();
        labels.add(new FormField((TextView) findViewById(ResourceIds.waitlist_info_title), "waitlist_info"));

        TextView title = (TextView) findViewById(ResourceIds.status_title);
        String customStatusText = preferences.getString("status_label", "");
        // A non-empty status_label replaces the translated status heading with the user's own
        // text.
        if(!customStatusText.isEmpty()){
            title.setText(customStatusText);
        } else{
            labels.add(new FormField(title, "waitlist_header_status"));
        }
        TextView titleSubtext = (TextView) findViewById(ResourceIds.categories_subtext);

        if(!customStatusText.isEmpty()){
            // The custom subtext uses a [custom_text] placeholder; for example, status_label Stage
            // turns the template's placeholder into Stage. If that translation is empty, the
            // generic categories_subtext key is used.
            String tmp = NoshUtils.getTranslation("categories_subtext_custom", context);
            if(tmp.isEmpty()){
                labels.add(new FormField(titleSubtext, "categories_subtext"));
            } else{
                tmp = tmp.replace("[custom_text]", customStatusText);
                titleSubtext.setText(tmp);
            }

        } else{
            labels.add(new FormField(titleSubtext, "categories_subtext"));
        }



        labels.add(new FormField((TextView) findViewById(ResourceIds.size_title), "edit_layout_size"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.size_subtext), "waitlist_size_subtext"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.phone_number_title), "adding_customer_phone_number"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.phone_number_subtext), "phone_number_subtext"));

        // These labels are added only when initViews found the matching buttons, so a layout
        // without them skips their titles.
        if(quotedTimeButton != null){
            labels.add(new FormField((TextView) findViewById(ResourceIds.quoted_time_title), "quoted_time"));
            labels.add(new FormField((TextView) findViewById(ResourceIds.quoted_time_subtext), "quoted_time_subtext"));
        }
        if(waitingTimeButton != null){
            labels.add(new FormField((TextView) findViewById(ResourceIds.waiting_time_title), "waiting_time"));

            labels.add(new FormField((TextView) findViewById(ResourceIds.waiting_time_subtext), "waiting_time_subtext"));
        }

        labels.add(new FormField((TextView) findViewById(ResourceIds.text_responses_title), "text_responses"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.text_responses_subtext), "text_responses_subtext"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.assignments_subtext), "waitlist_assignments_subtext"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.main_actions_title), "main_actions"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.main_actions_subtext), "main_actions_subtext"));

        // Must run after the list is complete; views set directly above are not in it.
        NoshUtils.applyLanguageToViews(labels, this);
    }
}
