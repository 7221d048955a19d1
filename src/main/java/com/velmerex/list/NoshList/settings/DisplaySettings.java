/*
 * Shows a centered, title-less dialog of display settings that reads flags and saved choices from
 * shared preferences and labels each row with translated text, using built-in English when a
 * translation is empty. The box size, assignment selection, section/server colors and
 * clear-assignment time buttons each open a fresh ListPopup backed by an OptionListAdapter.
 * Picking an item writes a preference, updates the button text and dismisses the popup, whose
 * dismiss listener then releases it. The rooms, floorplan and colors rows are greyed out and get
 * no action unless the platinum flag is set, and the statuses row depends on the resource
 * management flag. The metrics row opens another screen for a result and shows the text it
 * returns, and the back key sends a data-received broadcast before closing.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.OptionListAdapter;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.AppPreferences;

import app.waitlist2.ListPopup;

public class DisplaySettings extends Activity {
    private Button boxSizeButton;
    private Button assignmentButton;
    private Button colorsButton;

    private TextView metricsText;
    private Context context;
    private SharedPreferences preferences;

    private Button clearTimeButton;

    /**
     * Parallel lists filled in setupViews: the label at index i names the minute count stored as a
     * string at the same index in minuteValues. There are 30 entries, 23 hour options followed by
     * 7 day options.
     */
    private ArrayList labels;
    private ArrayList minuteValues;

    /**
     * Width that every ListPopup here is created with, copied from the layout params of the
     * content root's first child. It holds whatever the layout declares, which can be a
     * LayoutParams constant rather than pixels, and it is 0 when the lookup throws.
     */
    private int popupWidth;
    private boolean resourceManagementEnabled;

    /**
     * Set to "spatial_view" only when the launching intent's open_from extra matches it ignoring
     * case; otherwise it stays empty.
     */
    private String openFrom;
    /**
     * Room key taken from the launching intent and forwarded unchanged to RoomsSettings when the
     * rooms row is tapped.
     */
    private String currentRoomPk;

    private boolean isPlatinum;

    /**
     * These three labels and the two below are resolved once in setupViews, with English
     * fallbacks, and read later by the popup click handlers. They are assigned only when the
     * matching button exists in the layout.
     */
    private String lastUsedLabel;
    private String fullViewLabel;
    private String popUpLabel;

    private String sectionLabel;
    private String serverLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Centers the dialog window before content is set, and setFinishOnTouchOutside(false)
        // keeps a touch outside it from closing the activity.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;

        getWindow().setAttributes(layoutParams);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.displaySettings);

        context = this;

        preferences = NoshListDatabaseHelper.getPreferences(this);

        openFrom = "";
        currentRoomPk = "";

        // A missing key counts as enabled, so the statuses row is active unless the preference was
        // stored as false.
        this.resourceManagementEnabled = this.preferences.getBoolean("enable_resource_management_feature", true);

        // Any failure here, such as a null view or a first child that is not a ViewGroup, falls
        // back to a popup width of 0.
        try {
            View view = findViewById(android.R.id.content);
            ViewGroup viewGroup = (ViewGroup) view;
            ViewGroup child = (ViewGroup) viewGroup.getChildAt(0);
            this.popupWidth = child.getLayoutParams().width;
        } catch (Exception ex) {
            this.popupWidth = 0;
        }

        // Only the two known extras are read. open_from is normalized to the lowercase form, and
        // current_room_pk is stored exactly as given, so it can become null if the extra holds
        // null.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("open_from")) {
                String temp = getIntent().getExtras().getString("open_from");
                if (temp != null) {
                    if (temp.equalsIgnoreCase("spatial_view")) {
                        this.openFrom = "spatial_view";
                    }
                }
            }
            if (getIntent().getExtras().containsKey("current_room_pk")) {
                this.currentRoomPk = getIntent().getExtras().getString("current_room_pk");
            }
        }

        // Defaults to false, so the restricted styling applies until the platinum flag is stored.
        this.isPlatinum = this.preferences.getBoolean("is_platinum", false);

        // Text labels are applied first; setupViews only recolors the statuses labels, so the text
        // set here stays.
        setupTextLabels();
        setupViews();
    }

    /**
     * Sets up each row in turn by view id; most rows are skipped when their view is not in the
     * layout.
     */
    private void setupViews() {
        TextView statusestext = findViewById(ResourceIds.statusesTitle);
        TextView statusestext2 = findViewById(ResourceIds.statusesSubtext);
        RelativeLayout statuses = findViewById(ResourceIds.statusesLayout);

        TextView roomtext = findViewById(ResourceIds.roomsTitle);
        TextView roomtext2 = findViewById(ResourceIds.roomsSubtext);

        TextView floorplantext = findViewById(ResourceIds.floorplanTitle);
        TextView floorplantext2 = findViewById(ResourceIds.floorplanSubtext);
        TextView floorplantvalue = findViewById(ResourceIds.floorplanTitleIcon);
        TextView floorplantvalue2 = findViewById(ResourceIds.floorplanSubtextIcon);

        // With resource management on, the statuses row opens ManageStatuses and its two labels
        // turn black; with it off, the row is disabled and the labels turn grey.
        if (this.resourceManagementEnabled) {
            if (statuses != null) {
                statuses.setEnabled(true);

                statuses.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DisplaySettings.this, ManageStatuses.class);
                        startActivity(intent);
                    }
                });

                statusestext.setTextColor(Color.parseColor("#000000"));
                statusestext2.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            statuses.setEnabled(false);

            statusestext.setTextColor(Color.parseColor("#808080"));
            statusestext2.setTextColor(Color.parseColor("#808080"));
        }

        if (roomtext != null) {
            // Each label below uses the same pattern: the translation if it is non-empty, else an
            // English default, then the grey color #9e9a9a when the account is not platinum.
            String transl = NoshUtils.getTranslation("rooms_title", context);
            roomtext.setText(transl.isEmpty() ? "Rooms" : transl);

            if (!this.isPlatinum) {
                roomtext.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }
        if (roomtext2 != null) {
            String transl = NoshUtils.getTranslation("rooms_subtext", context);
            roomtext2.setText(transl.isEmpty() ? "Split tables into different views" : transl);

            if (!this.isPlatinum) {
                roomtext2.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }

        if (floorplantext != null) {
            String transl = NoshUtils.getTranslation("floorplan_title", context);
            floorplantext.setText(transl.isEmpty() ? "Floorplan" : transl);

            if (!this.isPlatinum) {
                floorplantext.setTextColor(Color.parseColor("#9e9a9a"));
                if (floorplantvalue != null) {
                    // Clears all four compound drawables, then puts the restricted icon in the
                    // right-hand slot, which is the third argument.
                    floorplantvalue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    floorplantvalue.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.restrictedIcon, 0);
                }
            }
        }
        if (floorplantext2 != null) {
            String transl = NoshUtils.getTranslation("floorplan_subtext", context);
            floorplantext2.setText(transl.isEmpty() ? "Adjust display options for tables and sections in floorplan view" : transl);
            if (!this.isPlatinum) {
                floorplantext2.setTextColor(Color.parseColor("#9e9a9a"));
                if (floorplantvalue2 != null) {
                    floorplantvalue2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    floorplantvalue2.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.restrictedIcon, 0);
                }
            }
        }

        this.labels = new ArrayList();
        this.minuteValues = new ArrayList();

        // Hour options: i from 1 to 23 gives 60 to 1380 minutes, and i = 1 uses the singular key.
        // For example, i = 5 yields the label "5 " plus the app_hrs text and the value "300".
        for (int i = 1; i <= 23; i++) {
            String opt = "";
            if (i > 1) {
                opt = i + " " + NoshUtils.getTranslation("app_hrs", context);
            } else {
                opt = i + " " + NoshUtils.getTranslation("app_hr", context);
            }

            String minVal = String.valueOf(i * 60);
            this.minuteValues.add(minVal);
            this.labels.add(opt);
        }

        // Day options: i from 1 to 7 gives 1440 to 10080 minutes; for example, i = 3 stores
        // "4320".
        for (int i = 1; i <= 7; i++) {
            String opt = "";
            if (i > 1) {
                opt = i + " " + NoshUtils.getTranslation("app_days", context);
            } else {
                opt = i + " " + NoshUtils.getTranslation("app_day", context);
            }

            String minVal = String.valueOf(i * 24 * 60);
            this.minuteValues.add(minVal);
            this.labels.add(opt);
        }

        this.metricsText = findViewById(ResourceIds.metricsCountText);
        // Counts the enabled metric flags using their defaults. With none of the keys stored, open
        // is false and the other three are true, so the label reads "3 Metrics".
        int metricsEnabled = 0;
        if (this.preferences.getBoolean("show_open_metrics", false)) {
            metricsEnabled++;
        }
        if (this.preferences.getBoolean("show_total_metrics", true)) {
            metricsEnabled++;
        }
        if (this.preferences.getBoolean("show_occupied_metrics", true)) {
            metricsEnabled++;
        }
        if (this.preferences.getBoolean("show_last_seated", true)) {
            metricsEnabled++;
        }

        if (this.metricsText != null) {
            String metricsLabel = String.valueOf(metricsEnabled) + " Metrics";
            this.metricsText.setText(metricsLabel);
        }

        boxSizeButton = findViewById(ResourceIds.boxSizeButton);
        if (boxSizeButton != null) {
            // The initial label comes from AppPreferences, while the popup below reads
            // "selected_size_type" directly.
            int sizeType = AppPreferences.getSelectedSizeType(context);
            updateBoxSizeLabel(sizeType);

            boxSizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList options = new ArrayList();
                    options.add(NoshUtils.getTranslation("cal_view_size_of_box_small", context));
                    options.add(NoshUtils.getTranslation("cal_view_size_of_box_medium", context));
                    options.add(NoshUtils.getTranslation("cal_view_size_of_box_large", context));

                    // Indexes 0, 1 and 2 follow the option order small, medium and large, and a
                    // missing key checks medium.
                    int checkedIndex = preferences.getInt("selected_size_type", 1);

                    OptionListAdapter adapter = new OptionListAdapter(context,options, checkedIndex, "resource_box_size");

                    // A new popup is built on every click and released in its dismiss listener, so
                    // no popup outlives a selection.
                    ListPopup popup = ListPopup.create(context, LayoutIds.optionListPopup, popupWidth, "");
                    popup.configure(NoshUtils.getTranslation("size", context), 300, 0, false);
                    popup.listView.setAdapter(adapter);

                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            // perform some action when the
                            // popup window is dismissed
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The clicked position is stored as the size type, so it depends on
                            // the options list keeping the small, medium, large order.
                            AppPreferences.setSelectedSizeType(i, context);
                            updateBoxSizeLabel(i);

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        TextView assignmenttext = findViewById(ResourceIds.assignmentSelectionHeader);
        if (assignmenttext != null) {
            String transl = NoshUtils.getTranslation("assignment_selection_header", context);
            assignmenttext.setText(transl.isEmpty() ? "Assigment Selection" : transl);
        }
        TextView assignmenttext2 = findViewById(ResourceIds.assignmentSelectionSubtext);
        if (assignmenttext2 != null) {
            String transl = NoshUtils.getTranslation("assignment_selection_subtext", context);
            assignmenttext2.setText(transl.isEmpty() ? "Option to use when assigning or moving customers" : transl);
        }

        assignmentButton = findViewById(ResourceIds.assignmentSelectionButton);
        if (assignmentButton != null) {
            // Defaults to "last_used". The initial button text uses fixed English strings, while a
            // selection in the popup sets the translated label. A stored value matching none of
            // the three keys leaves the button text empty.
            String assignmentSelection = this.preferences.getString("assignment_selection", "last_used");

            String text = "";

            this.lastUsedLabel = NoshUtils.getTranslation("label_last_used", context);
            if(this.lastUsedLabel.isEmpty()) {
                this.lastUsedLabel = "Last used";
            }
            this.fullViewLabel = NoshUtils.getTranslation("label_full_view", context);
            if (this.fullViewLabel.isEmpty()){
                this.fullViewLabel= "Full view";
            }
            this.popUpLabel = NoshUtils.getTranslation("label_popup", context);
            if(this.popUpLabel.isEmpty()) {
                this.popUpLabel = "Pop-up";
            }

            if (!assignmentSelection.equalsIgnoreCase("last_used")) {
                if (assignmentSelection.equalsIgnoreCase("full_view")) {
                    text = "Full view";
                } else if (assignmentSelection.equalsIgnoreCase("pop_up")) {
                    text = "Pop-up";
                }
            } else {
                text = "Last used";
            }

            assignmentButton.setText(text);

            assignmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList options = new ArrayList();
                    options.add(lastUsedLabel);
                    options.add(fullViewLabel);
                    options.add(popUpLabel);

                    String savedAssignment = preferences.getString("assignment_selection", "last_used");

                    // Stays -1 when the saved value matches no option, and that -1 is passed to
                    // the adapter as the checked index.
                    int checkedIndex = -1;
                    if (savedAssignment.equalsIgnoreCase("last_used")) {
                        checkedIndex = 0;
                    } else if (savedAssignment.equalsIgnoreCase("full_view")) {
                        checkedIndex = 1;
                    } else if (savedAssignment.equalsIgnoreCase("pop_up")) {
                        checkedIndex = 2;
                    }

                    OptionListAdapter adapter = new OptionListAdapter(context,options, checkedIndex, "assignment_selection_type");

                    ListPopup popup = ListPopup.create(context, LayoutIds.optionListPopup, popupWidth, "");
                    popup.configure("Assignment Selection", 300, 0, false);
                    popup.listView.setAdapter(adapter);

                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            // perform some action when the
                            // popup window is dismissed
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            String text = "";
                            String key = "";
                            // Positions 0 to 2 map to the same keys that are read back when the
                            // popup opens and in the initial label above.
                            switch (i) {
                                case 0: {
                                    key = "last_used";
                                    text = lastUsedLabel;
                                    break;
                                }
                                case 1: {
                                    key = "full_view";
                                    text = fullViewLabel;
                                    break;
                                }
                                case 2: {
                                    key = "pop_up";
                                    text = popUpLabel;
                                    break;
                                }
                            }

                            assignmentButton.setText(text);
                            // apply() writes the preference asynchronously, and the next click
                            // reads it back to pick the checked item.
                            preferences.edit().putString("assignment_selection", key).apply();

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        TextView colortext = findViewById(ResourceIds.colorsForTitle);
        if (colortext != null) {
            colortext.setText("Use colors for Section/Server");

            if (!this.isPlatinum) {
                colortext.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }
        TextView colortext2 = findViewById(ResourceIds.colorsForSubtext);
        if (colortext2 != null) {
            colortext2.setText("Description coming soon.");
            if (!this.isPlatinum) {
                colortext2.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }

        colorsButton = findViewById(ResourceIds.colorsForButton);
        if (colorsButton != null) {
            // Defaults to "section"; any other stored value except "server" leaves the button text
            // empty.
            String colorsForSelection = this.preferences.getString("colors_for_selection", "section");

            String text = "";

            this.sectionLabel = NoshUtils.getTranslation("edit_layout_section", context);
            if (this.sectionLabel.isEmpty()) {
                this.sectionLabel = "Section";
            }

            this.serverLabel = NoshUtils.getTranslation("lbl_server", context);
            if (this.serverLabel.isEmpty()) {
                this.serverLabel = "Server";
            }

            if (colorsForSelection.equalsIgnoreCase("section")) {
                text = "Section";
            } else if (colorsForSelection.equalsIgnoreCase("server")) {
                text = "Server";
            }

            colorsButton.setText(text);

            // For non-platinum accounts the button is greyed and gets no click listener, so
            // tapping it does nothing.
            if (!this.isPlatinum) {
                colorsButton.setTextColor(Color.parseColor("#9e9a9a"));
            }

            if (this.isPlatinum) {
                colorsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList options = new ArrayList();
                        options.add(sectionLabel);
                        options.add(serverLabel);

                        String savedColor = preferences.getString("colors_for_selection", "section");

                        int checkedIndex = -1;
                        // Maps the saved key to its option position: section is 0, server is 1,
                        // and anything else is -1.
                        if (savedColor.equalsIgnoreCase("section")) {
                            checkedIndex = 0;
                        } else if (savedColor.equalsIgnoreCase("server")) {
                            checkedIndex = 1;
                        }

                        OptionListAdapter adapter = new OptionListAdapter(context, options, checkedIndex, "colors_for_selection_type");

                        ListPopup popup = ListPopup.create(context, LayoutIds.optionListPopup, popupWidth, "");
                        popup.configure("Use Colors For", 300, 0, false);
                        popup.listView.setAdapter(adapter);

                        popup.show(view);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            public void onDismiss() {
                                // perform some action when the
                                // popup window is dismissed
                                popup.release();
                            }
                        });

                        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String text = "";
                                String key = "";
                                switch (i) {
                                    case 0:
                                    {
                                        key = "section";
                                        text = sectionLabel;
                                        break;
                                    }
                                    case 1:
                                    {
                                        key = "server";
                                        text = serverLabel;
                                        break;
                                    }
                                }

                                colorsButton.setText(text);
                                preferences.edit().putString("colors_for_selection", key).apply();

                                popup.dismiss();
                            }
                        });
                    }
                });
            }
        }

        RelativeLayout metricslayout = findViewById(ResourceIds.metricsLayout);
        if (metricslayout != null) {
            metricslayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LabelTotalsMetrics.class);
                    // Request code 105 is the one onActivityResult checks before reading the
                    // returned metrics text.
                    startActivityForResult(intent,105);
                }
            });
        }

        clearTimeButton = findViewById(ResourceIds.clearAssignmentTimeButton);
        if (clearTimeButton != null) {
            // The default of 300 minutes (5 hours) sits at index 4 of minuteValues, so the button
            // then shows the "5 hrs" label. The lookup compares the string forms of the minute
            // counts.
            int savedClearAssignment = this.preferences.getInt("clear_assignment_time", 5*60);
            int index = this.minuteValues.indexOf(String.valueOf(savedClearAssignment));
            String clearTimeText = (String)this.labels.get(index);
            clearTimeButton.setText(clearTimeText);

            clearTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList timeLabels = new ArrayList();
                    ArrayList timeMinuteValues = new ArrayList();

                    // The click rebuilds local copies of the hour and day lists with the same
                    // loops, so the labels pick up the current translations.
                    for (int i = 1; i <= 23; i++) {
                        String opt = "";
                        if (i > 1) {
                            opt = i + " " + NoshUtils.getTranslation("app_hrs", context);
                        } else {
                            opt = i + " " + NoshUtils.getTranslation("app_hr", context);
                        }

                        String minVal = String.valueOf(i * 60);
                        timeMinuteValues.add(minVal);
                        timeLabels.add(opt);
                    }

                    for (int i = 1; i <= 7; i++) {
                        String opt = "";
                        if (i > 1) {
                            opt = i + " " + NoshUtils.getTranslation("app_days", context);
                        } else {
                            opt = i + " " + NoshUtils.getTranslation("app_day", context);
                        }

                        String minVal = String.valueOf(i * 24 * 60);
                        timeMinuteValues.add(minVal);
                        timeLabels.add(opt);
                    }

                    // Finds the checked row by the saved minute count, giving -1 when no entry
                    // matches.
                    int checkedItem =
                            timeMinuteValues.indexOf(String.valueOf(preferences.getInt("clear_assignment_time", 5*60)));

                    OptionListAdapter adapter = new OptionListAdapter(context, timeLabels, checkedItem, "");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.optionListPopup, popupWidth, "");
                    popup.configure(NoshUtils.getTranslation("resource_list_header_time", context), 270, 0, false);
                    popup.listView.setAdapter(adapter);

                    popup.show(view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            // perform some action when the
                            // popup window is dismissed
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Reads the minute value from the field list at position i; both lists
                            // come from identical loops, so the positions line up. For example,
                            // position 23 is the first day entry and saves 1440.
                            preferences.edit().putInt("clear_assignment_time", Integer.valueOf((String)minuteValues.get(i))).apply();
                            clearTimeButton.setText((String)timeLabels.get(i));

                            popup.dismiss();
                        }
                    });
                }
            });
        }

        RelativeLayout roomslayout = findViewById(ResourceIds.roomsLayout);
        if (roomslayout != null) {
            if (this.isPlatinum) {
                roomslayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RoomsSettings.class);
                        // Always passes "spatial_view" as open_from, whatever this screen was
                        // opened from, together with the stored room key.
                        intent.putExtra("open_from", "spatial_view");
                        intent.putExtra("current_room_pk", currentRoomPk);
                        startActivity(intent);
                    }
                });
            } else {
                // Non-platinum accounts get no listener on the rooms row; the floorplan row below
                // follows the same rule.
                roomslayout.setOnClickListener(null);
            }
        }

        RelativeLayout floorplanlayout = findViewById(ResourceIds.floorplanLayout);
        if (floorplanlayout != null) {
            if (this.isPlatinum) {
                floorplanlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FloorPlanSettings.class);
                        startActivity(intent);
                    }
                });
            } else {
                floorplanlayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Values 0 and 2 show small and large; every other value, including out-of-range ones, shows
     * medium.
     */
    private void updateBoxSizeLabel(int sizeType) {
        if (sizeType == 0) {
            boxSizeButton.setText(NoshUtils.getTranslation("cal_view_size_of_box_small", context));
        } else if (sizeType == 2) {
            boxSizeButton.setText(NoshUtils.getTranslation("cal_view_size_of_box_large", context));
        } else {
            boxSizeButton.setText(NoshUtils.getTranslation("cal_view_size_of_box_medium", context));
        }
    }

    /**
     * Pairs each label view with a translation key and hands the whole list to
     * NoshUtils.applyLanguageToViews in a single call.
     */
    private void setupTextLabels() {
        ArrayList list = new ArrayList();
        TextView temp = findViewById(ResourceIds.assignmentDisplayLabel);
        list.add(new FormField(temp, "adding_customer_assignment_display"));

        TextView temp1 = findViewById(ResourceIds.waitlistHeaderSizeLabel);
        list.add(new FormField(temp1, "waitlist_header_size"));
        TextView temp2 = findViewById(ResourceIds.statusesTitle);
        list.add(new FormField(temp2, "statuses"));
        TextView temp3 = findViewById(ResourceIds.statusesSubtext);
        list.add(new FormField(temp3, "statuses_subtext"));

        NoshUtils.applyLanguageToViews(list, context);
    }

    /**
     * Acts only on request 105 with RESULT_OK. A non-empty "metrics_enabled" extra replaces the
     * metrics text; otherwise the count computed in setupViews stays.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 105) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                String metricsEnabled = "";
                if (data.getExtras() != null) {
                    metricsEnabled = data.getExtras().getString("metrics_enabled", "");
                }

                if (!metricsEnabled.isEmpty()) {
                    if (this.metricsText != null) {
                        this.metricsText.setText(metricsEnabled);
                    }
                }
            }

        }
    }

    /**
     * Sends the data-received broadcast through NoshUtils before the default back handling
     * finishes the activity.
     */
    public void onBackPressed() {
        NoshUtils.sendDataReceivedBroadcast(context);
        super.onBackPressed();
    }
}
