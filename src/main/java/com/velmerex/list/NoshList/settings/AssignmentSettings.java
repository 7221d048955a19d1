/*
 * An Android settings dialog for the assignment features, built from a preferences store,
 * translated labels and platinum status. onCreate reads preferences, draws the resource-management
 * section through refreshViews, applies translated labels, then wires each settings row so that it
 * either opens its own screen or stays greyed out without a listener. The resource-management
 * toggle writes its state straight to preferences and redraws the section. On back,
 * finishWithReset sets the static dirty and sync flags on SettingsActivity and returns a
 * reset_grid result to the caller.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

/**
 * The theme or manifest entry is not shown here; onCreate centers the window and drops the title
 * bar, so the screen is laid out as a dialog.
 */
public class AssignmentSettings extends Activity {

    /**
     * The first flag tracks the toggle as it changes; the second keeps the value loaded in
     * onCreate, so finishWithReset can tell whether the feature was switched on during this visit.
     */
    private boolean resourceManagementEnabled, initialResourceManagement;
    /**
     * Read from a string resource, so its value comes from whichever resource set the device
     * configuration selects; it decides whether the floorplan rows are set up and whether the
     * display settings row is hidden.
     */
    private String deviceSizeClass;
    private boolean isPlatinum;
    /**
     * Starts empty and becomes "spatial_view" only when the launching intent says it came from
     * resource_activity; it is forwarded to DisplaySettings and RoomsSettings.
     */
    private String openFrom;
    /**
     * Copied from the launching intent's current_room_pk extra, if present, and passed on to
     * DisplaySettings and RoomsSettings.
     */
    private String currentRoomPk;

    private void finishWithReset() {
        // Reads the toggle's live checked state rather than the field, though the toggle listener
        // keeps the two in step.
        boolean layoutsEnabled = ((ToggleButton)findViewById(ResourceIds.enable_pro_toggle)).isChecked();
        //only request a sync if the feature was switched on here
        if (!initialResourceManagement && layoutsEnabled) {
            // Example: feature off on entry and on at exit requests a sync; on at entry, or off at
            // exit, leaves both flags as they are, although the toggle listener may already have
            // set settingsDirty.
            SettingsActivity.syncRequested = true;
            SettingsActivity.settingsDirty = true;
        }
        NoshUtils.sendDataReceivedBroadcast(getApplicationContext());
        Intent result = new Intent();
        // The caller gets RESULT_OK with reset_grid set to reset_grid_yes on every exit through
        // this method, whatever changed.
        result.putExtra("reset_grid","reset_grid_yes");
        setResult(RESULT_OK, result);
        finish();
    }


    /**
     * Can run many times: once from onCreate and again after each toggle change. Each run binds
     * click listeners again and recolors the groups and layouts rows to match
     * resourceManagementEnabled.
     */
    private void refreshViews() {
        RelativeLayout roomNumberAssignmentBtn = (RelativeLayout) findViewById(ResourceIds.table_numbers_layout);
        RelativeLayout groupsLayout = (RelativeLayout) findViewById(ResourceIds.groups_layout);
        RelativeLayout layoutsLayout = (RelativeLayout) findViewById(ResourceIds.layouts_layout);
        ToggleButton toggleButton1 = (ToggleButton) findViewById(ResourceIds.enable_pro_toggle);
        TextView sectionsLabel = (TextView) findViewById(ResourceIds.sections_label);
        TextView sectionsSubtextLabel = (TextView) findViewById(ResourceIds.sections_subtext_label);
        TextView layoutsLabel = (TextView) findViewById(ResourceIds.layouts_label);
        TextView layoutsSubtextLabel = (TextView) findViewById(ResourceIds.layouts_subtext_label);
        //bindings
        roomNumberAssignmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AssignmentSettings.this, ManageTableNotes.class);
                i.putExtra("ManageActivityFor", "tableNumber");
                startActivity(i);
            }
        });
        ((ImageView) findViewById(ResourceIds.enable_pro_info_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.showAlert("", NoshUtils.getTranslation("enable_pro_info_title_subtext", AssignmentSettings.this), AssignmentSettings.this);
            }
        });
        // A disabled row does not deliver clicks, so listeners bound on an earlier enabled pass do
        // not open screens while the feature is off.
        if (resourceManagementEnabled) {
            groupsLayout.setEnabled(true);
            layoutsLayout.setEnabled(true);
            groupsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AssignmentSettings.this, ManageGroups.class);
                    startActivity(i);
                }
            });
            layoutsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AssignmentSettings.this, ManageLayouts.class);
                    startActivity(i);
                }
            });
            layoutsLabel.setTextColor(Color.parseColor("#000000"));
            layoutsSubtextLabel.setTextColor(Color.parseColor("#000000"));
            sectionsSubtextLabel.setTextColor(Color.parseColor("#000000"));
            sectionsLabel.setTextColor(Color.parseColor("#000000"));
            // On the first pass the change listener is not attached yet, so this does not write
            // preferences. On later passes the toggle already holds this value, so no change event
            // fires and the method does not recurse.
            toggleButton1.setChecked(true);
        } else {
            // Nothing removes the listeners; disabling alone blocks the rows while greying their
            // labels.
            groupsLayout.setEnabled(false);
            layoutsLayout.setEnabled(false);
            layoutsLabel.setTextColor(Color.parseColor("#808080"));
            layoutsSubtextLabel.setTextColor(Color.parseColor("#808080"));
            sectionsSubtextLabel.setTextColor(Color.parseColor("#808080"));
            sectionsLabel.setTextColor(Color.parseColor("#808080"));
            toggleButton1.setChecked(false);
        }

        // Every toggle change marks settings dirty, saves the new value with apply, which writes
        // in the background, and redraws the section through refreshViews.
        toggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.settingsDirty = true;
                resourceManagementEnabled = isChecked;
                SharedPreferences.Editor editor = NoshListDatabaseHelper.getPreferences(AssignmentSettings.this).edit();
                editor.putBoolean("enable_resource_management_feature", resourceManagementEnabled);
                editor.apply();
                refreshViews();
            }
        });
    }

    /**
     * Pairs each label with its translation key and hands the whole list to
     * NoshUtils.applyLanguageToViews in one call.
     */
    private void applyLabels() {
        ArrayList<FormField> fields = new ArrayList<>();

        fields.add(new FormField((TextView) findViewById(ResourceIds.title_assignments_label), "assignments"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.enable_pro_label), "enable_pro"));
        // This view and the dialog title both use the assignments key.
        fields.add(new FormField((TextView) findViewById(ResourceIds.assignments_label), "assignments"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.assignments_subtext_label), "assignments_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.sections_label), "sections"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.sections_subtext_label), "sections_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.layouts_label), "layouts"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.layouts_subtext_label), "layouts_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.customer_assignment_display_label), "adding_customer_assignment_display"));

        fields.add(new FormField((TextView) findViewById(ResourceIds.setup_tips_label), "setup_tips"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.setup_tips_subtext_label), "setup_tips_subtext"));

        NoshUtils.applyLanguageToViews(fields, this);
    }

    @Override
    public void onBackPressed() {
        // finishWithReset calls setResult before the activity closes, so the reset_grid result is
        // delivered with it.
        finishWithReset();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //center the dialog window
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(windowLayoutParams);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window does not close the dialog, so the user leaves through back and
        // finishWithReset.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.assignment_settings);

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(this);
        // With no stored value the feature counts as enabled.
        resourceManagementEnabled = preferences.getBoolean("enable_resource_management_feature", true);
        initialResourceManagement = resourceManagementEnabled;
        isPlatinum = preferences.getBoolean("is_platinum", false);
        // Defaults here; the intent extras at the end of onCreate may replace both values.
        openFrom = "";
        currentRoomPk = "";

        // Called before deviceSizeClass is assigned; refreshViews does not read it.
        refreshViews();

        deviceSizeClass = getResources().getString(StringIds.device_size_class);
        applyLabels();

        // These lookups run after applyLabels, so for views that list also covers, the formatted
        // text set here is the text that stays. Every lookup is null-checked because the layout
        // may lack some of these views.
        TextView assignmentsSubtextLabel = findViewById(ResourceIds.assignments_subtext_label);
        if (assignmentsSubtextLabel != null) {
            assignmentsSubtextLabel.setText(NoshUtils.getAssignmentLabelFormatted("assignments_subtext", this));
        }

        TextView assignmentsLabel = findViewById(ResourceIds.title_assignments_label);
        if (assignmentsLabel != null) {
            assignmentsLabel.setText(NoshUtils.getAssignmentLabelFormatted("assignments", this));
        }

        TextView assignmentsLabel2 = findViewById(ResourceIds.assignments_label);
        if (assignmentsLabel2 != null) {
            assignmentsLabel2.setText(NoshUtils.getAssignmentLabelFormatted("assignments", this));
        }

        TextView sectionsSubtextLabel = findViewById(ResourceIds.sections_subtext_label);
        if (sectionsSubtextLabel != null) {
            sectionsSubtextLabel.setText(NoshUtils.getAssignmentLabelFormatted("sections_subtext", this));
        }

        TextView statusesSubtextLabel = findViewById(ResourceIds.statuses_subtext_label);
        if (statusesSubtextLabel != null) {
            statusesSubtextLabel.setText(NoshUtils.getAssignmentLabelFormatted("statuses_subtext", this));
        }

        RelativeLayout setupTipsLayout = findViewById(ResourceIds.setup_tips_layout);
        if (setupTipsLayout != null) {
            setupTipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // ACTION_VIEW is handed to whatever app can show the link. If
                        // startActivity throws, for example when no app handles the intent, the
                        // catch shows the address as a message.
                        Intent theIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.setup-guide.example/assignment-setup"));
                        startActivity(theIntent);
                    } catch (Exception ex) {
                        NoshUtils.showMessage("Please go to https://www.setup-guide.example/assignment-setup for Setup Tips", AssignmentSettings.this);
                    }
                }
            });
        }

        // setup the display settings layout
        RelativeLayout prefsLayout = (RelativeLayout) findViewById(ResourceIds.display_settings_layout);
        if (prefsLayout != null) {
            prefsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AssignmentSettings.this, DisplaySettings.class);
                    // The click reads openFrom and currentRoomPk when it fires, not when it is
                    // bound, so it gets the values set from the intent extras later in onCreate.
                    i.putExtra("open_from", AssignmentSettings.this.openFrom);
                    i.putExtra("current_room_pk", AssignmentSettings.this.currentRoomPk);
                    startActivity(i);
                }
            });

            // The display settings row is hidden on devices whose size class is
            // Except10InchTablet, the same class that turns on the floorplan rows below.
            if (deviceSizeClass.equalsIgnoreCase("Except10InchTablet")) {
                prefsLayout.setVisibility(View.GONE);
            }
        }

        RelativeLayout roomsLayout = (RelativeLayout) findViewById(ResourceIds.rooms_layout);
        if (roomsLayout != null) {
            TextView roomsTitleTextView = (TextView) findViewById(ResourceIds.rooms_title_label);
            TextView roomsSubtitleTextView = (TextView) findViewById(ResourceIds.rooms_subtext_label);

            if (roomsTitleTextView != null) {
                String roomsTitle = NoshUtils.getTranslation("rooms_title", this);
                if (!roomsTitle.isEmpty()) {
                    roomsTitleTextView.setText(roomsTitle);
                }
            }

            if (roomsSubtitleTextView != null) {
                String roomsSubtitle = NoshUtils.getTranslation("rooms_subtext", this);
                if (!roomsSubtitle.isEmpty()) {
                    roomsSubtitleTextView.setText(roomsSubtitle);
                }
            }

            // Platinum rows get dark text and a click listener; other accounts get grey text and
            // no listener, so tapping does nothing.
            boolean waitlistPlatinum = preferences.getBoolean("is_platinum", false);
            if (waitlistPlatinum) {
                if(roomsTitleTextView != null) roomsTitleTextView.setTextColor(Color.parseColor("#020002"));
                if(roomsSubtitleTextView != null) roomsSubtitleTextView.setTextColor(Color.parseColor("#020002"));
                roomsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        Intent i = new Intent(AssignmentSettings.this, RoomsSettings.class);
                        i.putExtra("open_from", AssignmentSettings.this.openFrom);
                        i.putExtra("current_room_pk", AssignmentSettings.this.currentRoomPk);
                        startActivity(i);
                    }
                });
            } else {
                if(roomsTitleTextView != null) roomsTitleTextView.setTextColor(Color.parseColor("#9e9a9a"));
                if(roomsSubtitleTextView != null) roomsSubtitleTextView.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }

        // floorplan options depend on the device size class; they are locked without platinum
        if (deviceSizeClass.equalsIgnoreCase("Except10InchTablet")) {
            // Each floorplan label falls back to English text when its translation is empty.
            // Without platinum the labels turn grey and an indicator shows the platinum badge.
            TextView floorplanTitle = (TextView) findViewById(ResourceIds.floorplan_title_label);
            if (floorplanTitle != null) {
                String floorplanTitleText = NoshUtils.getTranslation("floorplan_title", this);
                if (floorplanTitleText.isEmpty()) {
                    floorplanTitleText = "Floorplan";
                }
                floorplanTitle.setText(floorplanTitleText);
                if (!this.isPlatinum) {
                    floorplanTitle.setTextColor(Color.parseColor("#9e9a9a"));

                    TextView floorplanTitlePlatinumIndicator = (TextView) findViewById(ResourceIds.floorplan_title_indicator);
                    if (floorplanTitlePlatinumIndicator != null) {
                        // Clears all compound drawables before setting the badge as the end
                        // (right) drawable.
                        floorplanTitlePlatinumIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        floorplanTitlePlatinumIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.platinum_badge, 0);
                    }
                }
            }

            TextView floorplanSubtext = (TextView) findViewById(ResourceIds.floorplan_subtext_label);
            if (floorplanSubtext != null) {
                String floorplanSubtextText = NoshUtils.getTranslation("floorplan_subtext", this);
                if (floorplanSubtextText.isEmpty()) {
                    floorplanSubtextText = "Adjust display options for tables and sections in floorplan view";
                }
                floorplanSubtext.setText(floorplanSubtextText);
                if (!this.isPlatinum) {
                    floorplanSubtext.setTextColor(Color.parseColor("#9e9a9a"));

                    TextView floorplanSubtextPlatinumIndicator = (TextView) findViewById(ResourceIds.floorplan_subtext_indicator);
                    if (floorplanSubtextPlatinumIndicator != null) {
                        floorplanSubtextPlatinumIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        floorplanSubtextPlatinumIndicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.platinum_badge, 0);
                    }
                }
            }

            // The floorplan row is clickable only with platinum; otherwise it has no listener.
            if (this.isPlatinum) {
                RelativeLayout floorplanSettingsLayout = (RelativeLayout) findViewById(ResourceIds.floorplan_layout);
                if (floorplanSettingsLayout != null) {
                    floorplanSettingsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(AssignmentSettings.this, FloorPlanSettings.class);
                            startActivity(i);
                        }
                    });
                }
            }
        }

        // Follows the same platinum rule as the rooms row: dark text and a click listener, or grey
        // text and no listener.
        RelativeLayout serverSettingsLayout1 = (RelativeLayout) findViewById(ResourceIds.servers_layout);
        if (serverSettingsLayout1 != null) {
            TextView serverSettingsTextView1 = (TextView) findViewById(ResourceIds.servers_title_label);
            TextView serverSettingsSubtext1 = (TextView) findViewById(ResourceIds.servers_subtext_label);

            boolean waitlistPlatinum = preferences.getBoolean("is_platinum", false);
            if (waitlistPlatinum) {
                if(serverSettingsTextView1 != null) serverSettingsTextView1.setTextColor(Color.parseColor("#020002"));
                if(serverSettingsSubtext1 != null) serverSettingsSubtext1.setTextColor(Color.parseColor("#020002"));
                serverSettingsLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        Intent i = new Intent(AssignmentSettings.this, ServerSettings.class);
                        startActivity(i);
                    }
                });
            } else {
                if(serverSettingsTextView1 != null) serverSettingsTextView1.setTextColor(Color.parseColor("#9e9a9a"));
                if(serverSettingsSubtext1 != null) serverSettingsSubtext1.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("show_from")) {
                String showFrom = getIntent().getExtras().getString("show_from");
                // Example: show_from equal to "resource_activity" in any letter case sets openFrom
                // to spatial_view and hides the display section row; any other value, or a null
                // one, changes nothing.
                if (showFrom != null && showFrom.equalsIgnoreCase("resource_activity")) {
                    this.openFrom = "spatial_view";

                    RelativeLayout settingsLayout = (RelativeLayout) findViewById(ResourceIds.display_section_layout);
                    if (settingsLayout != null) {
                        settingsLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Runs independently of show_from, so a room key is taken from any launch that
            // supplies it.
            if (getIntent().getExtras().containsKey("current_room_pk")) {
                this.currentRoomPk = getIntent().getExtras().getString("current_room_pk");
            }
        }
    }
}
