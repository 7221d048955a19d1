/*
 * Lets the user set one day's business hours as All Day, Closed or a list of time ranges, and on
 * back press writes them to BusinessHoursRepository and hands a request with every day's hours to
 * PostRequestStore. onCreate loads the day's stored ranges into timeRanges and shows them through
 * rangeAdapter. It also wires the radio buttons, six wheel pickers and buttons to handlers in this
 * class. Adding and editing go through the wheels, whose listeners keep the start and end fields
 * current, and validateRange checks those fields before onSaveRangeClick stores the range string.
 * hoursMode, timeRanges and editingIndex are the state shared by the radio handlers, the dialog
 * listener classes and onBackPressed.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.adapters.BusinessHoursAdapter;
import app.adapters.OptionListAdapter;
import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.CustomerContact;
import app.waitlist.DurationRuleStore;
import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;

import app.waitlist2.ListPopup;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BusinessHoursDetails extends Activity {


    private SharedPreferences preferences;
    private Context context;
    /**
     * Current mode: "All Day", "Specific Hours" or "Closed". It is set from the intent in onCreate
     * and changed by the radio handlers; onBackPressed stores it with spaces turned into
     * underscores.
     */
    String hoursMode;
    /**
     * Day index from the "day" extra, 0 for Sunday through 6 for Saturday as onCreate's title
     * switch reads it; every repository read and write here uses it.
     */
    private int dayOfWeek;
    private BusinessHoursRepository store;

    LinearLayout listLayout, editLayout;
    TextView addHoursButton;
    private WheelView startHourWheel, startMinuteWheel, startAmPmWheel, endHourWheel, endMinuteWheel, endAmPmWheel;
    private TextView ruleSelectorText;
    private LinearLayout durationRuleRow;
    private ArrayList ruleIds, ruleLabels;
    private String[] hourValues, minuteValues, amPmValues;
    /**
     * Start and end of the range being edited on a 12-hour clock, kept in step with the wheels by
     * the change listeners and read by validateRange and onSaveRangeClick.
     */
    private int startHour, startMinute, endHour, endMinute;
    private String startAmPm, endAmPm;
    /**
     * ruleId and ruleName hold the rule chosen for the range being edited; placeKey is
     * DurationRuleStore's default rule id, used to fetch that rule and to key the picker adapter.
     */
    private String ruleId, ruleName, placeKey;
    /**
     * Taken from the root view's layout params in onCreate, or 0 if reading them throws; passed to
     * the rule picker popup.
     */
    private int dialogWidth;
    ArrayList timeRanges;
    ListView rangeList;
    private BusinessHoursAdapter rangeAdapter;
    /**
     * Position in timeRanges being edited, or -1 while adding a new range or not editing.
     */
    private int editingIndex;

    /**
     * Wheel adapter over a string array, drawing its text at size 22 in the normal style.
     */
    private class RangeWheelAdapter extends ArrayWheelAdapter {
        String tag;
        String[] items;

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // currentPosition holds the index of the most recent getItem call, the last row built,
            // which is not necessarily the selected row.
            currentPosition = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            // Resets the style to normal after the base class has styled the text.
            textView.setTypeface((Typeface) null, Typeface.NORMAL);
        }

        int currentPosition;

        private RangeWheelAdapter(Context context, String[] items, String currentItem) {
            super(context, items);
            // tag only keeps the item passed as currentItem; the wheel position is set by
            // setCurrentItem in onAddHoursClick and editRange.
            this.tag = currentItem;
            this.items = items;
            setTextSize(22);
        }
    }

    // Returns 0 when the edited range is valid, 1 when it overlaps another range, 2 when it does not end after it starts.
    private int validateRange() {
        // Start and end are today's date at the chosen time with seconds and milliseconds zeroed,
        // so only the time of day differs between the Calendars compared below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.HOUR takes 0 to 11, so the hour is reduced mod 12 and AM_PM picks the half: 12
        // PM becomes HOUR 0 in PM, which is noon, and 3 PM becomes 15:00.
        calendar.set(Calendar.HOUR, startHour % 12);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (startAmPm.equalsIgnoreCase("am")) {
            calendar.set(Calendar.AM_PM, Calendar.AM);
            if (startHour == 12)
                calendar.set(Calendar.HOUR, 0);
        } else
            calendar.set(Calendar.AM_PM, Calendar.PM);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date());
        calendar2.set(Calendar.HOUR, endHour % 12);
        calendar2.set(Calendar.MINUTE, endMinute);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        if (endAmPm.equalsIgnoreCase("am")) {
            calendar2.set(Calendar.AM_PM, Calendar.AM);
            if (endHour == 12)
                calendar2.set(Calendar.HOUR, 0);
        } else
            calendar2.set(Calendar.AM_PM, Calendar.PM);


        int index = 0;
        // End must be strictly after start, else 2: 9:00 AM to 9:00 AM is equal, and 10:00 PM to
        // 1:00 AM ends before it starts on the same date, so ranges over midnight are rejected.
        if (!calendar2.before(calendar) && !calendar.equals(calendar2)) {
            for (Object o : timeRanges) {
                // The range being edited is skipped so that changing its own times is not reported
                // as an overlap with its old value.
                if (index != editingIndex) {
                    String timeRange = (String) o;
                    // Limit 3 keeps everything after the second dash, the rule part, as one piece;
                    // only the two times are read here.
                    String[] tempArray = timeRange.split("-", 3);
                    String start = tempArray[0];
                    String end = tempArray[1];
                    String[] startSegments = start.split(":");
                    int startHour = Integer.valueOf(startSegments[0]);
                    int startMinute = Integer.valueOf(startSegments[1]);

                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(new Date());
                    // Stored times are 24-hour, so HOUR_OF_DAY is used for them, while the edited
                    // times went through HOUR and AM_PM.
                    calendar3.set(Calendar.HOUR_OF_DAY, startHour);
                    calendar3.set(Calendar.MINUTE, startMinute);
                    calendar3.set(Calendar.SECOND, 0);
                    calendar3.set(Calendar.MILLISECOND, 0);

                    String[] endSegments = end.split(":");
                    int endHour = Integer.valueOf(endSegments[0]);
                    int endMinute = Integer.valueOf(endSegments[1]);

                    Calendar calendar4 = Calendar.getInstance();
                    calendar4.setTime(new Date());
                    calendar4.set(Calendar.HOUR_OF_DAY, endHour);
                    calendar4.set(Calendar.MINUTE, endMinute);
                    calendar4.set(Calendar.SECOND, 0);
                    calendar4.set(Calendar.MILLISECOND, 0);

                    // Ranges that only touch are allowed: existing 09:00-12:00 with new 12:00
                    // PM-2:00 PM gives 12:00 before 12:00, false, so no overlap; a new 11:00
                    // AM-2:00 PM overlaps and returns 1.
                    if (BusinessHoursDetails.rangesOverlap(calendar.getTime(), calendar2.getTime(), calendar3.getTime(), calendar4.getTime())) {
                        return 1;
                    }
                }
                index++;
            }
            // Reached once every other range has passed; an empty list returns 0 at once.
            return 0;
        } else
            return 2;
    }

    /**
     * Any change of the All Day radio, checked or not, marks settings dirty; only a check switches
     * the view.
     */
    private void onAllDaySelected(final LinearLayout allDayLayout, final TextView closedMessage, final RadioButton closedRadio, final CompoundButton compoundButton, final boolean isChecked) {
        SettingsActivity.settingsDirty = true;
        if (isChecked) {
            // With ranges present the switch asks first, because Yes clears them in
            // onAllDayConfirmed; No rechecks the radio passed as closedRadio, which onCreate fills
            // with the Specific Hours button.
            if (timeRanges.size() > 0) {
                final BusinessHoursDetails context = BusinessHoursDetails.this;
                new AlertDialog.Builder(this.context).setTitle(NoshUtils.getTranslation("business_hours", context)).setMessage(NoshUtils.getTranslation("business_hours_choosing_allday", context)).setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) -> onAllDayConfirmed(allDayLayout, closedMessage, dialog, which)).setNegativeButton(NoshUtils.getTranslation("toggle_no", context), new RestoreAllDayOnCancel(context, closedRadio)).show();
            } else {
                // With an empty list there is nothing to lose, so the switch happens without a
                // dialog.
                hoursMode = "All Day";
                rangeList.setVisibility(View.GONE);
                allDayLayout.setVisibility(View.GONE);
                addHoursButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                closedMessage.setVisibility(View.VISIBLE);
                closedMessage.setText(NoshUtils.getTranslation("business_hours_status_no_restrictions", this));
            }
        }
    }

    /**
     * On check, shows the range list and the add button and closes the edit panel; timeRanges is
     * left as it is.
     */
    private void onSpecificHoursSelected(LinearLayout allDayLayout, TextView closedMessage, CompoundButton compoundButton, boolean isChecked) {
        SettingsActivity.settingsDirty = true;
        if (isChecked) {
            hoursMode = "Specific Hours";
            rangeList.setVisibility(View.VISIBLE);
            allDayLayout.setVisibility(View.VISIBLE);
            addHoursButton.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            closedMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Works like onAllDaySelected: with ranges present, ClosedConfirmListener clears them on Yes
     * and RestoreRadioOnCancel rechecks the Specific Hours button on No; with none, the mode
     * switches at once and shows the closed warning.
     */
    private void onClosedSelected(final LinearLayout allDayLayout, final TextView closedMessage, final RadioButton allDayView, final CompoundButton compoundButton, final boolean isChecked) {
        SettingsActivity.settingsDirty = true;
        if (isChecked) {
            if (timeRanges.size() > 0) {
                new AlertDialog.Builder(context).setTitle(NoshUtils.getTranslation("business_hours", BusinessHoursDetails.this)).setMessage(NoshUtils.getTranslation("business_hours_choosing_closed", BusinessHoursDetails.this)).setPositiveButton(NoshUtils.getTranslation("toggle_yes", BusinessHoursDetails.this), new ClosedConfirmListener(BusinessHoursDetails.this, allDayLayout, closedMessage)).setNegativeButton(NoshUtils.getTranslation("toggle_no", BusinessHoursDetails.this), new RestoreRadioOnCancel(BusinessHoursDetails.this, allDayView)).show();
            } else {
                hoursMode = "Closed";
                rangeList.setVisibility(View.GONE);
                allDayLayout.setVisibility(View.GONE);
                addHoursButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                closedMessage.setVisibility(View.VISIBLE);
                closedMessage.setText(NoshUtils.getTranslation("business_hours_status_show_warning", this));
            }
        }

    }

    /**
     * Row click in the rule picker; position indexes both ruleLabels and ruleIds, which onCreate
     * builds in the same order.
     */
    private void onRuleSelected(ListPopup listPopup, AdapterView<?> adapterView, View row, int position, long id) {
        NoshUtils.disableViewBriefly(row);
        SettingsActivity.settingsDirty = true;
        // Keeps the name before "@#@EV#@#@"; for the nameless entry built for non-platinum
        // accounts this is an empty string.
        String label = ((String) ruleLabels.get(position)).split("@#@EV#@#@")[0];
        this.ruleSelectorText.setText(label);
        String id2 = (String) ruleIds.get(position);
        this.ruleId = id2;
        this.ruleName = label;
        listPopup.dismiss();
    }

    /**
     * Shows ruleLabels in a popup anchored on the tapped view, sized by dialogWidth.
     */
    private void showRulePicker(View view) {
        NoshUtils.disableViewBriefly(view);
        OptionListAdapter adapter = new OptionListAdapter(context, this.ruleLabels, -1, "duration_rules_" + this.placeKey);
        ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, this.dialogWidth, "");

        popup.listView.setAdapter(adapter);
        popup.configure("Duration Rules", 350, 0, false);
        popup.show(view);
        popup.setOnDismissListener(() -> {
            popup.dismiss();
        });
        // A row tap goes to onRuleSelected, which sets the rule fields and dismisses the popup.
        popup.listView.setOnItemClickListener((adapterView, row, position, id) -> {
            onRuleSelected(popup, adapterView, row, position, id);
        });
    }

    /**
     * Opens the edit panel for a new range. editingIndex is left unchanged, so a save appends only
     * when it is -1, as save, cancel and delete leave it.
     */
    private void onAddHoursClick(View view) {
        NoshUtils.disableViewBriefly(view);
        SettingsActivity.settingsDirty = true;
        this.addHoursButton.setVisibility(View.GONE);
        this.editLayout.setVisibility(View.VISIBLE);
        this.listLayout.setVisibility(View.GONE);
        // The default range uses hour positions 8 and 9, minute position 0 and the first AM/PM
        // entry for both ends. The fields are set beside the wheels because validateRange and
        // onSaveRangeClick read the fields, not the wheels.
        this.startHourWheel.setCurrentItem(8);
        this.startHour = Integer.valueOf(this.hourValues[8]);
        this.startMinuteWheel.setCurrentItem(0);
        this.startMinute = 0;
        this.startAmPmWheel.setCurrentItem(0);
        this.startAmPm = this.amPmValues[0];
        this.endHourWheel.setCurrentItem(9);
        this.endHour = Integer.valueOf(this.hourValues[9]);
        this.endMinuteWheel.setCurrentItem(0);
        this.endMinute = 0;
        this.endAmPmWheel.setCurrentItem(0);
        this.endAmPm = this.amPmValues[0];
    }

    /**
     * On 0 the range is stored and the list returns. On 1 or 2 the overlap or range error is shown
     * and the edit panel stays open so the wheels can be adjusted.
     */
    private void onSaveRangeClick(View view) {
        NoshUtils.disableViewBriefly(view);
        int status = this.validateRange();
        SettingsActivity.settingsDirty = true;
        if (status == 0) {
            this.addHoursButton.setVisibility(View.VISIBLE);
            this.editLayout.setVisibility(View.GONE);
            this.listLayout.setVisibility(View.VISIBLE);
            String idStr = this.ruleId;
            // The default rule's id "0000000000", like a missing id, is stored as an empty id, the
            // same as no rule.
            if (idStr == null || idStr.equalsIgnoreCase("0000000000"))
                this.ruleId = "";
            String rule;
            if (this.ruleName == null)
                this.ruleName = "";

            // Start 9:0:AM and end 5:30:PM with no rule give "09:00-17:30-@#@#@"; when a rule is
            // set, its id comes before "@#@#@" and its name after.
            rule = this.toApiTime(this.startHour + ":" + this.startMinute + ":" + this.startAmPm)
                    + "-" +
                    this.toApiTime(this.endHour + ":" + this.endMinute + ":" + this.endAmPm)
                    + "-" +
                    this.ruleId + "@#@#@" + this.ruleName;

            // A non-negative editingIndex replaces the range that editRange opened; -1 appends.
            if (this.editingIndex >= 0) {
                this.timeRanges.set(editingIndex, rule);
            } else {
                this.timeRanges.add(rule);
            }
            // Leaving edit mode clears both the index and the adapter's selected row.
            this.editingIndex = -1;
            this.rangeAdapter.setSelectedPosition(-1);
            this.rangeAdapter.notifyDataSetChanged();
        } else if (status == 1) {
            NoshUtils.showMessage(NoshUtils.getTranslation("hours_overlap", BusinessHoursDetails.this), context);
        } else if (status == 2) {
            NoshUtils.showMessage(NoshUtils.getTranslation("hours_range_error", BusinessHoursDetails.this), context);
        }
    }

    /**
     * Drops the wheel values and leaves timeRanges unchanged.
     */
    private void onCancelRangeClick(View view) {
        NoshUtils.disableViewBriefly(view);
        SettingsActivity.settingsDirty = true;
        this.addHoursButton.setVisibility(View.VISIBLE);
        this.editLayout.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.VISIBLE);
        this.editingIndex = -1;
        this.rangeAdapter.setSelectedPosition(-1);
        this.rangeAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs each fixed label with its translation key and lets NoshUtils apply the translations;
     * the cancel button also gets its text set directly.
     */
    private void setupLabels() {
        ArrayList list = new ArrayList();
        list.add(new FormField((RadioButton) findViewById(ResourceIds.allDayRadio), "business_hours_all_day"));
        list.add(new FormField((RadioButton) findViewById(ResourceIds.specificHoursRadio), "business_hours_specific_hour"));
        list.add(new FormField((RadioButton) findViewById(ResourceIds.closedRadio), "business_hours_closed"));
        list.add(new FormField((TextView) findViewById(ResourceIds.addHoursButton), "add_hours"));
        list.add(new FormField((TextView) findViewById(ResourceIds.rangeStartsLabel), "range_starts"));
        list.add(new FormField((TextView) findViewById(ResourceIds.rangeEndsLabel), "range_ends"));
        list.add(new FormField((TextView) findViewById(ResourceIds.saveButton), "action_save"));
        list.add(new FormField((TextView) findViewById(ResourceIds.cancelButton), "action_cancel"));
        TextView cancel = (TextView) findViewById(ResourceIds.cancelButton);
        cancel.setText(NoshUtils.getTranslation("action_cancel", this));
        NoshUtils.applyLanguageToViews(list, this);
    }

    /**
     * Each wheel listener maps the new position to its array entry and stores it in the matching
     * field, parsing hours and minutes as integers, so an entry such as "05" is stored as 5.
     */
    private void onStartHourChanged(WheelView wheelView, int oldValue, int newValue) {
        this.startHour = Integer.valueOf(this.hourValues[newValue]);
    }

    private void onStartMinuteChanged(WheelView wheelView, int oldValue, int newValue) {
        this.startMinute = Integer.valueOf(this.minuteValues[newValue]);
    }

    private void onStartAmPmChanged(WheelView wheelView, int oldValue, int newValue) {
        this.startAmPm = this.amPmValues[newValue];
    }

    private void onEndHourChanged(WheelView wheelView, int oldValue, int newValue) {
        this.endHour = Integer.valueOf(this.hourValues[newValue]);
    }

    private void onEndMinuteChanged(WheelView wheelView, int oldValue, int newValue) {
        this.endMinute = Integer.valueOf(this.minuteValues[newValue]);
    }

    private void onEndAmPmChanged(WheelView wheelView, int oldValue, int newValue) {
        this.endAmPm = this.amPmValues[newValue];

    }

    /**
     * Turns stored 24-hour "HH:MM" into the wheel form hour:MM:AMPM: "13:05" gives "1:05:PM",
     * "00:30" gives "12:30:AM", "12:00" stays 12 with PM, and hours 1 to 11 keep AM. The hour is
     * never padded; the minute always has two digits.
     */
    private String toDisplayTime(String timeFromApi) {
        String[] segments = timeFromApi.split(":");
        int hour = Integer.valueOf(segments[0]);
        int minute = Integer.valueOf(segments[1]);
        String amPm = "PM";
        if (hour > 12) {
            hour -= 12;
        } else if (hour == 0) {
            hour += 12;
            amPm = "AM";
        } else if (hour != 12) {
            amPm = "AM";
        }
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        return hour + ":" + minuteStr + ":" + amPm;
    }

    /**
     * Reverse of toDisplayTime, case-insensitive on AM/PM. An AM hour of 12 becomes 0, and a PM
     * hour other than 12 gains 12. Both parts are then padded to two digits, so "5:30:PM" gives
     * "17:30" and "12:0:AM" gives "00:00".
     */
    private String toApiTime(String displayTime) {
        String[] segments = displayTime.split(":");
        int hour = Integer.valueOf(segments[0]);
        int minute = Integer.valueOf(segments[1]);
        String amPm = segments[2];
        if (!amPm.equalsIgnoreCase("am") || hour != 12) {
            if (amPm.equalsIgnoreCase("pm") && hour != 12)
                hour += 12;
        } else {
            hour = 0;
        }
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        return (hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour)) + ":" + minuteStr;
    }

    /**
     * Position must index the current timeRanges, since ArrayList.remove(int) throws otherwise;
     * afterwards the list view returns with no row in edit.
     */
    public void deleteRange(int position) {
        SettingsActivity.settingsDirty = true;
        this.timeRanges.remove(position);
        this.addHoursButton.setVisibility(View.VISIBLE);
        this.editLayout.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.VISIBLE);
        this.editingIndex = -1;
        this.rangeAdapter.setSelectedPosition(-1);
        this.rangeAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the edit panel from an existing range: the stored times go through toDisplayTime into
     * the start and end fields, and each wheel is positioned by finding that text in its array.
     */
    public void editRange(int position) {
        SettingsActivity.settingsDirty = true;
        this.rangeAdapter.notifyDataSetChanged();
        this.editingIndex = position;
        this.addHoursButton.setVisibility(View.GONE);
        this.editLayout.setVisibility(View.VISIBLE);
        this.listLayout.setVisibility(View.GONE);
        String existingRange = (String) this.timeRanges.get(position);
        String[] parts = existingRange.split("-", 3);
        String start = this.toDisplayTime(parts[0]);
        String[] startParts = start.split(":");
        this.startHour = Integer.valueOf(startParts[0]);
        this.startMinute = Integer.valueOf(startParts[1]);
        this.startAmPm = startParts[2];
        // indexOf matches exact text, so the arrays must hold what toDisplayTime produces:
        // unpadded hours, two-digit minutes and upper-case AM/PM.
        this.startHourWheel.setCurrentItem(Arrays.asList(hourValues).indexOf(startParts[0]));
        this.startMinuteWheel.setCurrentItem(Arrays.asList(minuteValues).indexOf(startParts[1]));
        this.startAmPmWheel.setCurrentItem(Arrays.asList(amPmValues).indexOf(startParts[2]));
        start = this.toDisplayTime(parts[1]);
        String[] endParts = start.split(":");
        this.endHour = Integer.valueOf(endParts[0]);
        this.endMinute = Integer.valueOf(endParts[1]);

        this.endAmPm = endParts[2];

        this.endHourWheel.setCurrentItem(Arrays.asList(hourValues).indexOf(endParts[0]));
        this.endMinuteWheel.setCurrentItem(Arrays.asList(minuteValues).indexOf(endParts[1]));
        this.endAmPmWheel.setCurrentItem(Arrays.asList(amPmValues).indexOf(endParts[2]));
        // A rule is read only when the third part holds more than the "@#@#@" separator; an empty
        // or separator-only part resets the rule and shows "Select Rule".
        if (!parts[2].isEmpty() && !parts[2].replace("@#@#@", "").isEmpty()) {
            // Limit -1 keeps a trailing empty name, so "id@#@#@" still yields two parts.
            String[] ruleParts = parts[2].split("@#@#@", -1);
            this.ruleId = ruleParts[0];
            this.ruleName = ruleParts[1];
            if (this.ruleId != null && this.ruleName != null) {
                // The id is looked up in ruleIds, and the label at the same index supplies the
                // text shown; when the id is not found, the stored name is shown.
                int ruleIndex = this.ruleIds.indexOf(ruleId);
                String ruleLabel = ruleIndex >= 0 ? (String) this.ruleLabels.get(ruleIndex) : this.ruleName;
                String labelPart = ruleLabel.split("@#@EV#@#@")[0];
                this.ruleSelectorText.setText(labelPart);
            } else {
                this.ruleId = "";
                this.ruleName = "";
                this.ruleSelectorText.setText("Select Rule");
            }
        } else {
            this.ruleId = "";
            this.ruleName = "";
            this.ruleSelectorText.setText("Select Rule");
        }
    }

    /**
     * Runs when the user confirms all day: it hides the range views and shows the no-restrictions
     * message.
     */
    private void onAllDayConfirmed(LinearLayout contents, TextView closedMsg, DialogInterface dialog, int which) {
        this.hoursMode = "All Day";
        this.rangeList.setVisibility(View.GONE);
        contents.setVisibility(View.GONE);
        this.addHoursButton.setVisibility(View.GONE);
        this.listLayout.setVisibility(View.GONE);
        this.editLayout.setVisibility(View.GONE);
        closedMsg.setVisibility(View.VISIBLE);
        String closedMessage = NoshUtils.getTranslation("business_hours_status_no_restrictions", this);
        closedMsg.setText(closedMessage);

        // Clearing means a later switch back to Specific Hours shows an empty list, which
        // onBackPressed would save as All Day.
        this.timeRanges.clear();
    }

    /**
     * Intervals overlap only when each starts before the other ends, so touching endpoints do not
     * count.
     */
    private static boolean rangesOverlap(Date startA, Date endA, Date startB, Date endB) {
        return startA.before(endB) && startB.before(endA);
    }

    /**
     * Saves this day and uploads all days before the activity closes. For Specific Hours, the
     * day's stored hours are replaced by timeRanges. The mode is then stored as the day status, a
     * data-received broadcast is sent, and every day's hours go as business_timings, with
     * place_id, to api/updatesettings.
     */
    @Override
    public void onBackPressed() {
        String businessHours;
        if (hoursMode.equalsIgnoreCase("Specific Hours")) {
            String endString;
            String startString;
            // Deleting first and then re-adding every range makes the store match timeRanges,
            // including removed and edited ranges.
            store.deleteBusinessHours(dayOfWeek);
            for (Object o : timeRanges) {
                String timeRange = (String) o;
                String[] tempArray = timeRange.split("-", 3);
                String exceptionSection = tempArray[2];
                String id;
                // The rule id is the text before "@#@#@"; a part that is empty or only the
                // separator gives an empty id.
                if (!exceptionSection.replace("@#@#@", "").isEmpty()) {
                    id = exceptionSection.split("@#@#@")[0];
                    if (id == null) {
                        id = "";
                    }
                    if (id.isEmpty()) {
                        id = "";
                    }
                } else {
                    id = "";
                }
                startString = tempArray[0];
                endString = tempArray[1];
                store.addBusinessHours(dayOfWeek, startString, endString, id);
            }
            // A Specific Hours day with no ranges is saved as All Day; its stored hours were
            // already deleted above.
            if (timeRanges.size() <= 0) {
                hoursMode = "All Day";
            }
        }
        // Spaces become underscores, so the stored status is "All_Day", "Specific_Hours" or
        // "Closed".
        store.setDayStatus(dayOfWeek, hoursMode.replace(" ", "_"));
        NoshUtils.sendDataReceivedBroadcast(context);

        List<NameValue> settingsValues = new ArrayList<>();
        settingsValues.add(new NameValue("place_id", Long.toString(preferences.getLong("placeId", 0))));
        // Each summary is one day. Its position is used both for the day name and as the day index
        // for getHourEntries, so the list must run Sunday first, matching dayOfWeek.
        ArrayList<String> summaries = this.store.getBusinessHourSummaries();
        StringBuilder businessHoursBuilder = new StringBuilder();
        businessHoursBuilder.append("{\n        \"widget_hours\": 1,\n        \"business_hours\": [\n");
        int index = 0;
        for (String summary: summaries) {
            if (index > 0) {
                businessHoursBuilder.append(",\n");
            }
            String prefix;
            // Position 0 falls to the default and becomes "sun", as would any position past 6.
            switch (index) {
                case 1:
                    prefix = "mon";
                    break;
                case 2:
                    prefix = "tue";
                    break;
                case 3:
                    prefix = "wed";
                    break;
                case 4:
                    prefix = "thu";
                    break;
                case 5:
                    prefix = "fri";
                    break;
                case 6:
                    prefix = "sat";
                    break;
                default:
                    prefix = "sun";
                    break;
            }
            // All Day and Closed become a quoted status such as "All_Day"; any other summary is
            // treated as a range list and rebuilt from the store's entries for that day.
            if (summary.equalsIgnoreCase("All Day") || summary.equalsIgnoreCase("Closed")) {
                businessHours = "\"" + summary.replace(" ", "_") + "\"";
            } else {
                ArrayList<String> dayHours = this.store.getHourEntries(index);
                StringBuilder hoursBuilder = new StringBuilder();
                hoursBuilder.append("[");
                for (int rangeIndex = 0; rangeIndex < dayHours.size(); rangeIndex++) {
                     if (rangeIndex > 0) {
                         hoursBuilder.append(",\n");
                     }

                    String hourRecord = dayHours.get(rangeIndex);
                    String [] tempArray = hourRecord.split("-");
                    String rulePart = tempArray[2];
                    String id;
                    if (!rulePart.replace("@#@#@", "").isEmpty()) {
                        String[] ruleParts = rulePart.split("@#@#@");
                        id = ruleParts[0];
                     } else {
                        id = "";
                     }

                     hoursBuilder.append(" \n{\n ");
                     hoursBuilder.append("\"start_time\": \"");
                     hoursBuilder.append(tempArray[0]);
                     hoursBuilder.append("\",");
                     // rule_id is written only for ranges with a rule, so a range without one
                     // becomes {"start_time": "09:00","end_time": "17:30"}.
                     if (!id.isEmpty()) {
                           hoursBuilder.append("\"rule_id\": \"");
                           hoursBuilder.append(id);
                           hoursBuilder.append("\",");
                    }
                    hoursBuilder.append("\"end_time\": \"");
                    hoursBuilder.append(tempArray[1]);
                    hoursBuilder.append("\"\n}");
                 }
                hoursBuilder.append("]\n");
                businessHours = hoursBuilder.toString();
            }
            // Each day becomes a one-key object, so business_hours reads like [{"sun": "Closed"},
            // {"mon": [...]}, ...] inside {"widget_hours": 1, ...}.
            businessHoursBuilder.append("\n{\n");
            businessHoursBuilder.append("\"");
            businessHoursBuilder.append(prefix);
            businessHoursBuilder.append("\": ");
            businessHoursBuilder.append(businessHours);
            businessHoursBuilder.append("}\n");
            ++index;
        }
        businessHoursBuilder.append("]\n}");
        businessHours = businessHoursBuilder.toString();

        settingsValues.add(new NameValue("business_timings", businessHours));
        PostRequest settingsRequest = new PostRequest(BusinessHoursDetails.this, settingsValues, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatesettings");
        PostRequestStore requestStore = new PostRequestStore(context);
        // The request gets the store's next object id before it is handed to sendRequest.
        settingsRequest.setObjectId(requestStore.nextObjectId());
        settingsRequest.setRestaurantData(false);

        requestStore.sendRequest(settingsRequest);

        // The base call finishes the activity only after the store writes and the request hand-off
        // above.
        super.onBackPressed();
    }


    /**
     * Sets up the window, the rule lists, the day title, the starting mode and the pickers; every
     * listener is attached only after the initial radio state is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        this.setContentView(LayoutIds.businessHoursDetails);
        this.context = this;
        this.preferences = NoshListDatabaseHelper.getPreferences(this);
        this.ruleIds = new ArrayList();
        this.ruleLabels = new ArrayList();
        DurationRuleStore ruleStore = new DurationRuleStore(context);
        placeKey = ruleStore.getDefaultRuleId();
        // Each rule record is a CustomerContact whose getEmail gives the rule name and
        // getPhoneNumber its id.
        ArrayList rules = ruleStore.getDurationRules("DR_PK ");
        CustomerContact eachRule;

        // Platinum accounts list every duration rule plus the default rule under id "0000000000";
        // other accounts get only a nameless entry with that id. onSaveRangeClick turns that id
        // into an empty one.
        boolean platinum = preferences.getBoolean("is_platinum", false);
        if (platinum) {
            for (Object eachRecord : rules) {
                eachRule = (CustomerContact) eachRecord;
                String name = eachRule.getEmail();
                String id = eachRule.getPhoneNumber();
                this.ruleLabels.add(name + "@#@EV#@#@" + id);
                this.ruleIds.add(id);
            }
            eachRule = ruleStore.getDurationRule(this.placeKey);
            this.ruleLabels.add(eachRule.getEmail() + "@#@EV#@#@0000000000");
            this.ruleIds.add("0000000000");
        } else {
            this.ruleLabels.add("@#@EV#@#@0000000000");
            this.ruleIds.add("0000000000");
        }

        try {
            // Width of the content view's first child from its layout params; any exception, such
            // as a missing child, leaves 0.
            ViewGroup root = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            this.dialogWidth = root.getLayoutParams().width;
        } catch (Exception e) {
            this.dialogWidth = 0;
        }
        Intent intent = this.getIntent();
        this.dayOfWeek = intent.getIntExtra("day", 0);
        TextView box = (TextView) this.findViewById(ResourceIds.dayTitle);
        // The title uses the translated day name from the "languagejson" preference when it is
        // set, otherwise the lower-case English name. A failure such as a missing key is printed,
        // and the title keeps its layout text.
        try {
            String languageJson = this.preferences.getString("languagejson", "");
            if (!languageJson.isEmpty()) {
                JSONObject data = new JSONObject(this.preferences.getString("languagejson", ""));
                switch (this.dayOfWeek) {
                    case 0:
                        box.setText(data.getString("sunday"));
                        break;
                    case 1:
                        box.setText(data.getString("monday"));
                        break;
                    case 2:
                        box.setText(data.getString("tuesday"));
                        break;
                    case 3:
                        box.setText(data.getString("wednesday"));
                        break;
                    case 4:
                        box.setText(data.getString("thursday"));
                        break;
                    case 5:
                        box.setText(data.getString("friday"));
                        break;
                    case 6:
                        box.setText(data.getString("saturday"));
                        break;
                }
            } else {
                switch (this.dayOfWeek) {
                    case 0:
                        box.setText("sunday");
                        break;
                    case 1:
                        box.setText("monday");
                        break;
                    case 2:
                        box.setText("tuesday");
                        break;
                    case 3:
                        box.setText("wednesday");
                        break;
                    case 4:
                        box.setText("thursday");
                        break;
                    case 5:
                        box.setText("friday");
                        break;
                    case 6:
                        box.setText("saturday");
                        break;
                }
            }
        } catch (Exception data) {
            data.printStackTrace();
        }

        // Null, or any text other than All Day or Closed, starts in Specific Hours.
        this.hoursMode = intent.getStringExtra("value");
        CompoundButton allDayButton = (RadioButton) findViewById(ResourceIds.allDayRadio);
        RadioButton specifyHoursButton;
        RadioButton closedButton = (RadioButton) findViewById(ResourceIds.closedRadio);
        specifyHoursButton = (RadioButton) findViewById(ResourceIds.specificHoursRadio);
        this.rangeList = (ListView) findViewById(ResourceIds.hoursList);

        this.store = new BusinessHoursRepository(this.context);
        this.timeRanges = this.store.getHourEntries(this.dayOfWeek);
        this.editingIndex = -1;
        this.rangeAdapter = new BusinessHoursAdapter(this.context, this.timeRanges, this.editingIndex);

        this.rangeList.setAdapter(this.rangeAdapter);

        final LinearLayout verticalLayout = (LinearLayout) findViewById(ResourceIds.hoursContainer);
        this.addHoursButton = (TextView) findViewById(ResourceIds.addHoursButton);
        LinearLayout listLayout = (LinearLayout) findViewById(ResourceIds.hoursListLayout);
        this.listLayout = listLayout;
        this.editLayout = (LinearLayout) findViewById(ResourceIds.hoursEditLayout);
        this.durationRuleRow = (LinearLayout) findViewById(ResourceIds.durationRuleRow);
        this.ruleSelectorText = (TextView) findViewById(ResourceIds.ruleSelector);

        TextView save = (TextView) findViewById(ResourceIds.saveButton);
        TextView cancel = (TextView) findViewById(ResourceIds.cancelButton);
        final TextView closedMessage = (TextView) findViewById(ResourceIds.statusMessage);
        // Radios are checked here, before their listeners are attached below, so this initial
        // state neither marks settings dirty nor opens a confirm dialog.
        if (this.hoursMode != null) {
            if (this.hoursMode.equalsIgnoreCase("All Day")) {
                this.rangeList.setVisibility(View.GONE);
                verticalLayout.setVisibility(View.GONE);
                this.addHoursButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                allDayButton.setChecked(true);
                closedMessage.setVisibility(View.VISIBLE);
                closedMessage.setText(NoshUtils.getTranslation("business_hours_status_no_restrictions", this));
            } else if (this.hoursMode.equalsIgnoreCase("Closed")) {
                this.rangeList.setVisibility(View.GONE);
                verticalLayout.setVisibility(View.GONE);
                this.addHoursButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                closedButton.setChecked(true);
                closedMessage.setVisibility(View.VISIBLE);
                closedMessage.setText(NoshUtils.getTranslation("business_hours_status_show_warning", this));
            } else {
                this.hoursMode = "Specific Hours";
                this.rangeList.setVisibility(View.VISIBLE);
                specifyHoursButton.setChecked(true);
                closedMessage.setVisibility(View.GONE);
            }
        } else {
            this.hoursMode = "Specific Hours";
            this.rangeList.setVisibility(View.VISIBLE);
            specifyHoursButton.setChecked(true);
            closedMessage.setVisibility(View.GONE);
        }

        this.startHourWheel = (WheelView) this.findViewById(ResourceIds.startHourWheel);
        this.startAmPmWheel = (WheelView) this.findViewById(ResourceIds.startAmPmWheel);
        this.startMinuteWheel = (WheelView) this.findViewById(ResourceIds.startMinuteWheel);
        this.endHourWheel = (WheelView) this.findViewById(ResourceIds.endHourWheel);
        this.endAmPmWheel = (WheelView) this.findViewById(ResourceIds.endAmPmWheel);
        this.endMinuteWheel = (WheelView) this.findViewById(ResourceIds.endMinuteWheel);

        Resources resources = this.getResources();

        this.minuteValues = resources.getStringArray(ArrayRes.minutes);

        this.amPmValues = resources.getStringArray(ArrayRes.amPm);
        this.hourValues = resources.getStringArray(ArrayRes.hours);

        // The All Day and Closed handlers both get the Specific Hours button as the radio to
        // recheck when a confirm dialog is declined.
        allDayButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAllDaySelected(verticalLayout, closedMessage, specifyHoursButton, buttonView, isChecked)
        );

        specifyHoursButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSpecificHoursSelected(verticalLayout, closedMessage, buttonView, isChecked)
        );

        closedButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                onClosedSelected(verticalLayout, closedMessage, specifyHoursButton, buttonView, isChecked)
        );
        // The duration rule row shows only when the "is_duration_rules_enabled" preference is
        // true.
        boolean enabled = this.preferences.getBoolean("is_duration_rules_enabled", false);
        if (!enabled) {
            this.durationRuleRow.setVisibility(View.GONE);
        }
        this.ruleSelectorText.setOnClickListener(this::showRulePicker);
        this.addHoursButton.setOnClickListener(this::onAddHoursClick);
        save.setOnClickListener(this::onSaveRangeClick);
        cancel.setOnClickListener(this::onCancelRangeClick);

        // Each adapter remembers the same default that onAddHoursClick uses: hour positions 8 and
        // 9, minute 0 and the first AM/PM entry.
        this.startHourWheel.setViewAdapter(new RangeWheelAdapter(this, hourValues, hourValues[8]));
        this.startMinuteWheel.setViewAdapter(new RangeWheelAdapter(this, minuteValues, minuteValues[0]));
        this.startAmPmWheel.setViewAdapter(new RangeWheelAdapter(this, amPmValues, amPmValues[0]));
        this.endHourWheel.setViewAdapter(new RangeWheelAdapter(this, hourValues, hourValues[9]));
        this.endMinuteWheel.setViewAdapter(new RangeWheelAdapter(this, minuteValues, minuteValues[0]));
        this.endAmPmWheel.setViewAdapter(new RangeWheelAdapter(this, amPmValues, amPmValues[0]));

        OnWheelChangedListener startHourChanged = this::onStartHourChanged;
        OnWheelChangedListener startMinuteChanged = this::onStartMinuteChanged;
        OnWheelChangedListener startAmPmChanged = this::onStartAmPmChanged;

        OnWheelChangedListener endHourChanged = this::onEndHourChanged;
        OnWheelChangedListener endMinuteChanged = this::onEndMinuteChanged;
        OnWheelChangedListener endAmPmChanged = this::onEndAmPmChanged;

        // These listeners keep the start and end fields current as the wheels turn.
        this.startHourWheel.addChangingListener(startHourChanged);
        this.endHourWheel.addChangingListener(endHourChanged);
        this.startMinuteWheel.addChangingListener(startMinuteChanged);
        this.endMinuteWheel.addChangingListener(endMinuteChanged);
        this.startAmPmWheel.addChangingListener(startAmPmChanged);
        this.endAmPmWheel.addChangingListener(endAmPmChanged);

        // Labels are translated last, after every view has been looked up.
        this.setupLabels();
    }
}
