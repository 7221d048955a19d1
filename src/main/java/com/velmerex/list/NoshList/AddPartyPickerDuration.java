/*
 * Lets the user choose either a quoted wait in minutes or an exact arrival time for a waitlist
 * party, plus a serve duration and a table, while adding a party, converting a request or editing
 * a duration. onCreate reads the intent extras into flags and the party objects. initViews then
 * loads preferences and localized labels, picks the wait-time or ETA mode and calls
 * setupButtonsAndViews, which builds one of two wheel sets: setupWheelsForNewParty or
 * setupWheelsForEdit. Wheel listeners write the chosen values into shared fields and rerun the
 * Next-button and duration-rule checks. confirmListener copies those fields into the party and
 * checks business hours and scheduling limits. It then opens an alert dialog (request 201) or the
 * resources screen (request 300), and onActivityResult carries on from either.
 */
package com.velmerex.list.NoshList;

import analytics.AppLogger;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.DurationRuleStore;
import app.waitlist.ServerSyncManager;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceRepository;
import app.waitlist.WaitlistEntry;
import app.waitlist.WaitlistFooter;

import wheel.ArrayWheelAdapter;
import wheel.BaseWheelAdapter;
import wheel.OnWheelChangedListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The picker choices live in fields rather than being read from the wheels on demand. Wheel
 * listeners write selectedDay, selectedMonth, selectedYear, selectedWeekday, selectedHour,
 * selectedMinute, amPm, selectedTable and selectedWaitLabel, and confirmListener copies them into
 * party. The flags fromReservationList and fromReservationPartyList, or a partyRequest with an
 * estimated arrival, select the reservation layout; other launches use the wait-time/ETA layout.
 * party must be non-null, because the stats, duration and confirm code call its methods directly.
 */
public class AddPartyPickerDuration extends Activity {
    /**
     * Duration wheel of the reservation layout. It is assigned only in setupWheelsForEdit.
     * updateDurationRules moves it on reservation paths, and confirmListener reads it for pro
     * accounts.
     */
    private WheelView reservationDurationWheel;
    /**
     * Radio group for wait time versus ETA. Its checked id decides, in isWithinBusinessHours,
     * updateNextButtonState, the table listener and confirmListener, whether a quoted wait or an
     * arrival time is saved.
     */
    private RadioGroup timeModeGroup;
    /**
     * Comes from the "is_pro" preference, but initViews clears it when resource management is off.
     * Every later isPro test therefore also implies that resource management is on.
     */
    private boolean isPro;
    private boolean isPremium;
    /**
     * Device type string resource. The code compares it with "10InchTablet", "7InchTablet" and
     * "Except10InchTablet" to choose window setup, views and text sizes.
     */
    private String deviceKind;
    private boolean isNewCustomer;
    /**
     * Set when the "AddPartyForReservation" extra equals "AddPartyForReservationList". Any other
     * value of that extra, including null, sets fromReservationPartyList instead.
     */
    private boolean fromReservationList;
    private boolean fromReservationPartyList;
    /**
     * Holds either the "ReservationDate" extra or a full "yyyy-MM-dd hh:mm a" text built from an
     * existing arrival. restoreReservationTime reads its date part and restoreWheelPositions reads
     * its time part.
     */
    private String reservationDateText;
    /**
     * The "yyyy-MM-dd" key of the incoming reservation date, which confirmListener compares with
     * the chosen date. It stays empty when parsing fails and null when there was no date extra.
     */
    private String reservationDateKey;
    /**
     * Presence flags from the intent meaning a business-hours or scheduling alert was already
     * shown. They are forwarded to the next screen, and they let confirmListener skip the same
     * check while the date key is unchanged.
     */
    private boolean businessHoursAlerted;
    private boolean schedulingAlerted;
    /**
     * Table text to preselect. When editing it is the comma-joined list of allocated resources.
     * The "ReservationTableNumber" extra replaces it when present, because onCreate reads that
     * extra later.
     */
    private String reservedTable;
    /**
     * True when the intent carried "EditPartyDuration". In that case the mode radio group is
     * hidden, the saved arrival is restored, and the party's stored serve duration is used.
     */
    private boolean editingDuration;
    /**
     * From "enable_resource_management_feature", default true. It clears isPro when off and
     * decides, with isPremium, which table pickers appear.
     */
    private boolean resourceManagementEnabled;
    /**
     * From "is_duration_rules_enabled". It shows the duration layouts and lets updateDurationRules
     * move the duration wheels.
     */
    private boolean durationRulesEnabled;
    private TextView nextButton;
    /**
     * Localized wait-quote labels. Index i stands for i * 5 minutes in setWaitMinutesFromLabel,
     * and index 0 is treated as no quoted wait by confirmListener.
     */
    private String[] waitMinuteValues;
    /**
     * Localized serve-duration labels. Wheel index i is saved as (i + 1) * 5 minutes, so index 0
     * is 5 minutes and index 8 is 45.
     */
    private String[] waitMinuteLabels;
    /**
     * The month is 0-based as in Calendar. selectedWeekday is 0 for Sunday, because one is
     * subtracted from DAY_OF_WEEK wherever it is set.
     */
    private int selectedMonth;
    private int selectedDay;
    private int selectedWeekday;
    private int selectedYear;
    /**
     * Serve-duration wheel of the wait-time/ETA layout. confirmListener reads it on the new-party
     * path in both modes.
     */
    private WheelView durationWheel;
    /**
     * A request being converted. When its estimated arrival is non-null, the reservation layout,
     * the reservation duration rule and the request's size in the limit checks are used.
     */
    private Party partyRequest;
    private Context context;
    private Customer customer;
    /**
     * The entry being built or edited. It is changed in place and handed to the resources screen.
     */
    private WaitlistEntry party;
    /**
     * Holds "AM" or "PM" from amPmValues. getSelectedDateTime compares it case-sensitively, while
     * the other methods ignore case.
     */
    private String amPm;
    private String[] minuteValues;
    private String[] amPmValues;
    private String[] hourValues;
    /**
     * Wait label currently shown. confirmListener compares it with waitMinuteValues[0] to detect
     * that no wait was quoted, and stores it for the "LastTime" option.
     */
    private String selectedWaitLabel;
    /**
     * Snapshot of the edited party's date and time, taken in restoreReservationTime.
     * restoreWheelPositions(true) and setupWheelsForEdit put these values back after later steps
     * overwrite the selected fields.
     */
    private int savedMonth;
    private int savedDay;
    private int savedWeekday;
    private int savedYear;
    private int savedHour;
    private int savedMinute;
    private String savedAmPm;
    /**
     * Table choices. When built from the "tablenumbers" preference, index 0 is an empty string
     * meaning no table, followed by the JSON entries.
     */
    private String[] tableNumberValues;
    /**
     * Table text that confirmListener writes to party. Null or empty stores an empty table.
     */
    private String selectedTable;
    /**
     * Layout holding the ETA serve-duration wheel. It is shown in ETA mode only while duration
     * rules are on.
     */
    private LinearLayout tableLayout;
    /**
     * Quoted wait in minutes, filled by setWaitMinutesFromLabel just before it is saved.
     * isWithinBusinessHours skips its check while this is positive in wait-time mode.
     */
    private int selectedWaitMinutes;
    /**
     * elapsedRealtime of the last accepted Next tap. Taps within the following 2000 ms are
     * dropped.
     */
    private long lastClickTime = 0;
    /**
     * 12-hour value as shown on the hour wheels. getSelectedDateTime converts it to 24-hour form
     * only while it runs.
     */
    private int selectedHour;
    private int selectedMinute;
    private String savedReservationDateText;

    private SharedPreferences settings;

    /**
     * Finishes this screen when a "finish_activity_resource" broadcast arrives. It is registered
     * at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity_resource")) {
                finish();
            }
        }
    };

    /**
     * Reads the launch extras into fields, builds the views through initViews, and registers the
     * finish receiver. The window setup has to happen before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device type is read before super.onCreate so that setTheme and the window attributes
        // apply before any content exists. Tablets get a top-aligned window that ignores outside
        // touches; other devices get the plain platform theme.
        deviceKind = this.getResources().getString(StringIds.deviceType);
        if (deviceKind.equals("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet")) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.TOP;
            getWindow().setAttributes(layoutParams);
            setFinishOnTouchOutside(false);
        } else {
            super.setTheme(android.R.style.Theme);
        }

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.addPartyPickerDuration);

        editingDuration = false;

        // On tablets the window resizes for the soft keyboard instead of being covered by it.
        if (deviceKind.equals("10InchTablet") || deviceKind.equals("7InchTablet")) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Each extra is optional. Fields for missing extras keep their defaults, null or false.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("AddedPartyRequest")) {
                partyRequest = (Party) getIntent().getExtras().getSerializable("AddedPartyRequest");
            }
            if (getIntent().getExtras().containsKey("AddedParty")) {
                party = (WaitlistEntry) getIntent().getExtras().getSerializable("AddedParty");
            }
            // This is read after "AddedParty", so when both are present the edited party wins. The
            // allocated ids are joined with commas: ["4", "7"] gives "4,7".
            if (getIntent().getExtras().containsKey("EditPartyDuration")) {
                party = (WaitlistEntry) getIntent().getExtras().getSerializable("EditPartyDuration");
                editingDuration = true;
                StringBuilder tableNumbers = new StringBuilder();
                ArrayList<String> tableList = party.getResourcesAllocated();
                for (String tableNumber : tableList) {
                    if (!tableNumbers.toString().isEmpty()) {
                        tableNumbers.append(",");
                    }
                    tableNumbers.append(tableNumber);
                }
                reservedTable = tableNumbers.toString();
            }
            if (getIntent().getExtras().containsKey("customer")) {
                customer = (Customer) getIntent().getExtras().getSerializable("customer");
            }
            if (getIntent().getExtras().containsKey("isNewCustomer")) {
                isNewCustomer = getIntent().getExtras().getBoolean("isNewCustomer");
            }
            // Read after the edit branch, so a table passed by the caller replaces the joined
            // list.
            if (getIntent().getExtras().containsKey("ReservationTableNumber")) {
                reservedTable = getIntent().getExtras().getString("ReservationTableNumber");
            }
            if (getIntent().getExtras().containsKey("AddPartyForReservation")) {
                String launchedFromList = getIntent().getExtras().getString("AddPartyForReservation");
                if (launchedFromList != null && launchedFromList.equals("AddPartyForReservationList")) {
                    fromReservationList = true;
                } else {
                    fromReservationPartyList = true;
                }
            }
            // Parsing and formatting with the same pattern yields a canonical key. parse reads
            // only the leading date, so trailing time text does not make it fail. Any exception
            // leaves the key empty and prints the stack trace.
            if (getIntent().getExtras().containsKey("ReservationDate")) {
                reservationDateText = getIntent().getExtras().getString("ReservationDate");
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                Date parsedDate;
                reservationDateKey = "";
                try {
                    parsedDate = inputFormat.parse(reservationDateText.toUpperCase());
                    reservationDateKey = outputFormat.format(parsedDate);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Only the presence of these keys matters; their values are never read.
            if (getIntent().getExtras().containsKey("businessHoursAlerted")) {
                businessHoursAlerted = true;
            }
            if (getIntent().getExtras().containsKey("SchedulingAlerted")) {
                schedulingAlerted = true;
            }
        }

        // initViews depends on the flags and party set above, because it resolves the mode and
        // then calls setupButtonsAndViews.
        initViews();

        // On API 33 and later the receiver is registered on the application context as not
        // exported. onDestroy unregisters from the same context; unregistering from a different
        // context throws.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), finishReceiver, new IntentFilter("finish_activity_resource"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish_activity_resource"));
        }
    }

    /**
     * Pairs each label view with a translation key and passes the list to
     * NoshUtils.applyLanguageToViews. The two assignment headers are then set again from
     * getAssignmentLabel, replacing whatever the generic pass wrote.
     */
    private void setupLabels() {
        ArrayList<FormField> formFields = new ArrayList<>();
        formFields.add(new FormField((TextView) findViewById(ResourceIds.assignHeader), "waitlist_header_assign"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.assignHeaderAlt), "waitlist_header_assign"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.tabletWaitingLabel), "add_party_total_waiting"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.phoneWaitingLabel), "edit_party_footer_waiting"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.phoneServedLabel), "waitlist_footer_served"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.phoneAvgWaitLabel), "waitlist_footer_min_wait_phone"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.infoLabel), "label_info"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.dateTimeLabel), "date_time"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.waitQuotesLabel), "adding_customer_wait_time_quotes"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.waitQuotesSubtext), "adding_customer_wait_time_quotes_subtext"));
        formFields.add(new FormField((RadioButton) findViewById(ResourceIds.waitQuotesFiveMin), "adding_customer_wait_time_quotes_5min"));
        formFields.add(new FormField((RadioButton) findViewById(ResourceIds.waitQuotesLastTime), "adding_customer_wait_time_quotes_lasttime"));
        formFields.add(new FormField((RadioButton) findViewById(ResourceIds.waitQuotesTurnOff), "adding_customer_wait_time_quotes_turnoff"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.historyLabel), "adding_customer_history"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.historySubtext), "adding_customer_history_subtext"));

        NoshUtils.applyLanguageToViews(formFields, context);

        TextView headerA = findViewById(ResourceIds.assignHeader);
        // findViewById returns null when the inflated layout has no view with that id, so each
        // header is checked before use.
        if (headerA != null) {
            headerA.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
        }

        TextView headerB = findViewById(ResourceIds.assignHeaderAlt);
        if (headerB != null) {
            headerB.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
        }
    }

    /**
     * Returns false only when the chosen arrival falls on a day marked "closed" or outside every
     * "specific_hours" slot. Any other day status, a null date, or a positive quoted wait in
     * wait-time mode returns true. The weekday passed to the repository is 0 for Sunday.
     */
    private boolean isWithinBusinessHours() {
        boolean result = true;
        Date selectedDate = getSelectedDateTime();
        int waitMinutes = selectedWaitMinutes;
        // In ETA mode a leftover wait value must not skip the check, so it is treated as zero.
        if (timeModeGroup != null && timeModeGroup.getCheckedRadioButtonId() == ResourceIds.etaRadio) {
            waitMinutes = 0;
        }

        if (selectedDate != null && waitMinutes <= 0) {
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.setTime(selectedDate);
            int dayOfWeek = selectedCal.get(Calendar.DAY_OF_WEEK) - 1;
            BusinessHoursRepository businessHours = new BusinessHoursRepository(context);
            String dayHours = businessHours.getDayStatus(dayOfWeek);

            if (dayHours.equalsIgnoreCase("specific_hours")) {
                ArrayList<String> slots = businessHours.getHourEntries(dayOfWeek);
                boolean insideAnySlot = false;

                // Each slot is "HH:mm-HH:mm" on a 24-hour clock. The window is widened by one
                // minute on each side because before and after are strict. For "09:00-17:00", a
                // pick of 17:00 is before 17:01 and after 08:59, so it counts as inside. One
                // matching slot is enough.
                for (String slot: slots) {
                    String[] times = slot.split("-");
                    String startTime = times[0];
                    String endTime = times[1];
                    // Integer.valueOf throws NumberFormatException when a slot does not have this
                    // shape, and this method does not catch it.
                    int startHour = Integer.valueOf(startTime.split(":")[0]);
                    int startMinute = Integer.valueOf(startTime.split(":")[1]);
                    int endHour = Integer.valueOf(endTime.split(":")[0]);
                    int endMinute = Integer.valueOf(endTime.split(":")[1]);
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(selectedDate);
                    startCal.set(Calendar.HOUR_OF_DAY, startHour);
                    startCal.set(Calendar.MINUTE, startMinute);
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(selectedDate);
                    endCal.set(Calendar.HOUR_OF_DAY, endHour);
                    endCal.set(Calendar.MINUTE, endMinute);
                    startCal.add(Calendar.MINUTE, -1);
                    endCal.add(Calendar.MINUTE, 1);

                    if (selectedCal.before(endCal) && selectedCal.after(startCal)) {
                        insideAnySlot = true;
                    }
                }

                result = insideAnySlot;
            } else {
                result = !dayHours.equalsIgnoreCase("closed");
            }
        }

        return result;
    }

    /**
     * Builds the warning text for the daily and hourly limits of the scheduled weekday, or returns
     * "" when none is exceeded. A limit of -1 turns that rule off. A group limit trips once the
     * existing count reaches it, because this party adds one group. A people limit trips when
     * existing people plus groupSize exceed it: maxPeopleDay 40, 36 booked and a party of 5 gives
     * 41 > 40.
     */
    @SuppressWarnings("StringConcatenationInLoop")
    private String buildScheduleConflictText(Date scheduledDate, int groupSize) {
        String title = "";
        ContentValues values = new ContentValues();
        Calendar scheduledCal = new GregorianCalendar();
        scheduledCal.setTime(scheduledDate);
        int dayOfWeek = scheduledCal.get(Calendar.DAY_OF_WEEK) - 1;
        BusinessHoursRepository businessHours = new BusinessHoursRepository(context);
        PartyDatabase partyDatabase = new PartyDatabase(context);
        int maxGroupsDay = businessHours.getMgd(dayOfWeek);
        int maxPeopleDay = businessHours.getMpd(dayOfWeek);
        int maxGroupsHour = businessHours.getMgh(dayOfWeek);
        int maxPeopleHour = businessHours.getMph(dayOfWeek);
        // rule keeps the first exceeded rule in the fixed order day groups, day people, hour
        // groups, hour people. It selects the main message, and the over* flags name any others.
        int ruleCount = 0;
        String rule = "";
        boolean overDayGroups = false;
        boolean overDayPeople = false;
        boolean overHourGroups = false;
        boolean overHourPeople = false;

        if (maxGroupsDay > -1 || maxPeopleDay > -1) {
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            Date selectedDate = scheduledDate;
            String selectedDateKey = outputFormat.format(selectedDate);
            // Day counts are looked up by the "yyyy-MM-dd" key of the scheduled date; hourly
            // counts use the Date itself through getDurationCounts.
            HashMap<String, Integer> dayCounts = partyDatabase.getDayCounts(selectedDateKey);

            // dayCounts.get returns an Integer that is unboxed here, so the map must contain
            // "groups" and "people" whenever a daily limit is set. The same holds for hourCounts
            // below.
            if (maxGroupsDay > -1 && dayCounts.get("groups") >= maxGroupsDay) {
                ruleCount++;
                overDayGroups = true;
                // The stored figure is the existing count without this party, and that is the
                // number the message shows.
                values.put("groupsDay", dayCounts.get("groups"));
                if (rule.isEmpty()) {
                    rule = "groupsday";
                }
            }
            if (maxPeopleDay > -1 &&  dayCounts.get("people") + groupSize > maxPeopleDay) {
                ruleCount++;
                overDayPeople = true;
                values.put("peopleDay", dayCounts.get("people"));
                if (rule.isEmpty()) {
                    rule = "peopleday";
                }
            }
        }

        if (maxGroupsHour > -1 || maxPeopleHour > -1) {
            HashMap<String, Integer> hourCounts = partyDatabase.getDurationCounts(scheduledDate);
            if (maxGroupsHour > -1 && hourCounts.get("groups") >= maxGroupsHour) {
                ruleCount++;
                overHourGroups = true;
                values.put("groupsHour", hourCounts.get("groups"));
                if (rule.isEmpty()) {
                    rule = "groupshour";
                }
            }
            if (maxPeopleHour > -1 && hourCounts.get("people") + groupSize > maxPeopleHour) {
                ruleCount++;
                overHourPeople = true;
                values.put("peopleHour", hourCounts.get("people"));
                if (rule.isEmpty()) {
                    rule = "peoplehour";
                }
            }
        }

        // Build human-readable messages for each rule.
        @SuppressWarnings("UnusedAssignment") String message = "";
        //noinspection EnhancedSwitchMigration
        switch (rule) {
            // When no rule was exceeded, no case matches and the message stays empty;
            // confirmListener reads that as no scheduling conflict.
            case "groupsday":
                message = NoshUtils.getSchedulingRuleMessage(
                    this,
                    "groupsday",
                    Integer.parseInt(values.get("groupsDay").toString()), maxGroupsDay);
                break;
            case "peopleday":
                message = NoshUtils.getSchedulingRuleMessage(
                    this,
                    "peopleday",
                    Integer.parseInt(values.get("peopleDay").toString()), maxPeopleDay);
                break;
            case "groupshour":
                message = NoshUtils.getSchedulingRuleMessage(
                    this,
                    "groupshour",
                    Integer.parseInt(values.get("groupsHour").toString()), maxGroupsHour);
                break;
            case "peoplehour":
                message = NoshUtils.getSchedulingRuleMessage(
                    this,
                    "peoplehour",
                    Integer.parseInt(values.get("peopleHour").toString()), maxPeopleHour);
                break;
        }

        // Only rules later in the fixed order can be extras, so each case lists just the later
        // ones, in English. Day groups plus hour people gives the groupsday message, then the
        // multiple_rules text, then "people per hour". "peoplehour" needs no case because it is
        // last.
        if (ruleCount > 1) {
            String joined = "";
            //noinspection EnhancedSwitchMigration
            switch (rule) {
                case "groupsday":
                    if (overDayPeople) {
                        joined += "people per day";
                    }
                    if (overHourGroups) {
                        if (!joined.isEmpty()) {
                            joined += ", ";
                        }
                        joined += "groups per hour";
                    }
                    if (overHourPeople) {
                        if (!joined.isEmpty()) {
                            joined += ", ";
                        }
                        joined += "people per hour";
                    }
                    break;
                case "peopleday":
                    if (overHourGroups) {
                        joined += "groups per hour";
                    }
                    if (overHourPeople) {
                        if (!joined.isEmpty()) {
                            joined += ", ";
                        }
                        joined += "people per hour";
                    }
                    break;
                case "groupshour":
                    if (overHourPeople) {
                        joined += "people per hour";
                    }
                    break;
            }

            String multipleRules = NoshUtils.getTranslation("multiple_rules", this);
            // Falls back to the English sentence when the translation lookup returns an empty
            // string.
            if (multipleRules.isEmpty()) {
                multipleRules = "You would also be over the limit for:";
            }
            message = message + " " + multipleRules + " " + joined;
        }

        title = message;
        return title;
    }

    /**
     * Enables Next only when the chosen day and time are not before now. selectedYear is the year
     * of the chosen day, as the day wheel sets it.
     */
    private void refreshNextButton() {
        Calendar selected = Calendar.getInstance();

        selected.set(Calendar.DAY_OF_MONTH, selectedDay);
        selected.set(Calendar.YEAR, selectedYear);
        selected.set(Calendar.MONTH, selectedMonth);

        // Calendar.HOUR takes 0 to 11, so the wheel's 12 is stored as 0, and AM_PM then turns 12
        // AM into midnight and 12 PM into noon. 7 PM becomes HOUR 7 with PM, which is 19:00.
        if (selectedHour == 12) {
            selected.set(Calendar.HOUR, 0);
        } else {
            selected.set(Calendar.HOUR, selectedHour);
        }
        selected.set(Calendar.MINUTE, selectedMinute);
        if (amPm.equalsIgnoreCase("AM")) {
            selected.set(Calendar.AM_PM, Calendar.AM);
        } else {
            selected.set(Calendar.AM_PM, Calendar.PM);
        }

        // selected keeps the seconds and milliseconds of the moment it was created, which are no
        // later than nowTime's. Choosing the current minute therefore counts as past unless both
        // read the same millisecond.
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date());

        if (selected.before(nowTime)) {
            disableNextButton();
        } else {
            enableNextButton();
        }
    }

    /**
     * Builds the chosen arrival as a Date, with seconds and milliseconds taken from the current
     * time. Most paths keep today's date and set only hour and minute. Editing, the reservation
     * launches, party requests with an arrival, and waitlistState 2 or 3 also apply selectedMonth
     * and selectedDay.
     */
    private Date getSelectedDateTime() {
        int originalHour = selectedHour;
        Calendar selected;
        Date selectedDate;
        int state = settings.getInt("waitlistState", 0);

        // Temporary 24-hour conversion: 7 PM gives 19, 12 AM gives 0, 12 PM stays 12. The field is
        // restored before returning, so listeners and other methods keep seeing 12-hour values.
        if (amPm.equals("PM") && selectedHour != 12) {
            selectedHour = selectedHour + 12;
        } else if (selectedHour == 12 && amPm.equals("AM")) {
            selectedHour = 0;
        }

        selected = Calendar.getInstance();
        selected.set(Calendar.HOUR_OF_DAY, selectedHour);
        selected.set(Calendar.MINUTE, selectedMinute);

        if (editingDuration || fromReservationPartyList || fromReservationList || (partyRequest != null && partyRequest.getEstimatedArrival() != null) || state == 3 || state == 2) {
            // selectedYear plays no part here. The year moves forward by one when the chosen month
            // and day are earlier than today's: if today is in November and month 0 is chosen, the
            // result is January of next year.
            if (selectedMonth < selected.get(Calendar.MONTH) ||
                            (selectedMonth == selected.get(Calendar.MONTH) &&
                                    selectedDay < selected.get(Calendar.DAY_OF_MONTH)))
            {
                selected.add(Calendar.YEAR, 1);
            }

            selected.set(Calendar.MONTH, selectedMonth);
            selected.set(Calendar.DAY_OF_MONTH, selectedDay);
        }
        selectedHour = originalHour;
        selectedDate = selected.getTime();
        return selectedDate;
    }

    /**
     * Disabling greys the text and blocks clicks as well as clearing the background.
     * enableNextButton reverses each of these with the accent colour.
     */
    private void disableNextButton() {
        nextButton.setBackground(null);
        nextButton.setTextColor(Color.parseColor("#bdbdbd"));
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
    }

    private void enableNextButton() {
        nextButton.setBackground(null);
        nextButton.setTextColor(Color.parseColor("#31B6B5"));
        nextButton.setClickable(true);
        nextButton.setEnabled(true);
    }

    /**
     * Resolves each id in the shared NoshUtils.pendingRequests list through ResourceRepository and
     * keeps the entries found with a non-empty resource id. Each element is cast to String, so the
     * list must hold strings.
     */
    private ArrayList getAssignedTables() {
        ArrayList assignedTables;
        ResourceRepository resourcesDatabase;

        assignedTables = new ArrayList();
        resourcesDatabase = new ResourceRepository(context);

        for (int i = 0; i < NoshUtils.pendingRequests.size(); i++) {
            ResourceEntry tablInfo = resourcesDatabase.getResourceByResourceId((String) NoshUtils.pendingRequests.get(i));
            if (tablInfo != null && !tablInfo.getResourceId().isEmpty()) {
                assignedTables.add(tablInfo);
            }
        }
        return assignedTables;
    }

    /**
     * Loads preferences and localized arrays, resolves wait-time versus ETA mode, shows the
     * matching wheels and stats labels, and installs the mode-change listener. It finishes by
     * calling setupButtonsAndViews and setupLabels. It runs once, from onCreate, after the extras
     * are read.
     */
    private void initViews() {
        context = this;
        settings = NoshListDatabaseHelper.getPreferences(this);
        nextButton = findViewById(ResourceIds.nextButton);

        waitMinuteValues = getResources().getStringArray(ArrayRes.waitMinutes);

        isPro = settings.getBoolean("is_pro", false);
        durationRulesEnabled = settings.getBoolean("is_duration_rules_enabled", false);
        isPremium = settings.getBoolean("isPremium", false);
        // Resource management defaults to on. When it is off, isPro is cleared here, so every
        // later isPro test behaves as for a non-pro account.
        resourceManagementEnabled = settings.getBoolean("enable_resource_management_feature", true);

        if (isPro && !resourceManagementEnabled) {
            isPro = false;
        }

        // Replaces English unit suffixes with translations. "mins" is tested before "min", and
        // "hrs" before "hr", because the short forms are substrings of the long ones; replacing "
        // min" first would leave a stray "s". Minutes and hours are handled separately, so a label
        // with both units gets both replaced. The match includes the leading space, so a unit is
        // changed only when it follows a space.
        int i = 0;
        for (String tmpMinute: waitMinuteValues) {
            if (tmpMinute.contains("mins")) {
                tmpMinute = tmpMinute.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
            } else if (tmpMinute.contains("min")) {
                tmpMinute = tmpMinute.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
            }
            if (tmpMinute.contains("hrs")) {
                tmpMinute = tmpMinute.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
            } else if (tmpMinute.contains("hr")) {
                tmpMinute = tmpMinute.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
            }
            waitMinuteValues[i] = tmpMinute;
            i++;
        }

        // The same translation pass for the serve-duration labels. setupWheelsForEdit repeats it
        // on a freshly loaded copy.
        waitMinuteLabels = getResources().getStringArray(ArrayRes.durations);
        i = 0;
        for (String tmpMinute2: waitMinuteLabels) {
            if (tmpMinute2.contains("mins")) {
                tmpMinute2 = tmpMinute2.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
            } else if (tmpMinute2.contains("min")) {
                tmpMinute2 = tmpMinute2.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
            }
            if (tmpMinute2.contains("hrs")) {
                tmpMinute2 = tmpMinute2.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
            } else if (tmpMinute2.contains("hr")) {
                tmpMinute2 = tmpMinute2.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
            }
            waitMinuteLabels[i] = tmpMinute2;
            i++;
        }

        minuteValues = getResources().getStringArray(ArrayRes.minutes);
        amPmValues = getResources().getStringArray(ArrayRes.amPm);
        hourValues = getResources().getStringArray(ArrayRes.hours);
        tableNumberValues = getResources().getStringArray(ArrayRes.tableNumbers);

        // Both variables end up holding the tablet average-wait value view, because both lookups
        // use the same id.
        final TextView label_createdQuotes = findViewById(ResourceIds.tabletAvgWaitValue);
        TextView label_promisedQuotes = label_createdQuotes;
        if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet") ) {
            label_promisedQuotes = findViewById(ResourceIds.tabletAvgWaitValue);
        }

        // Each local holds the view of the id on its right. For example, label_promisedAvgDuration
        // is the phone waiting label and label_minutesToSmaller is the phone average-wait label.
        final TextView label_createdParty = findViewById(ResourceIds.phoneServedValue);
        TextView label_promisedParty = findViewById(ResourceIds.phoneAvgWaitValue);
        final TextView label_promisedAvgDuration = findViewById(ResourceIds.phoneWaitingLabel);
        TextView label_promisedAvgWaitingToPrevious = findViewById(ResourceIds.phoneServedLabel);
        TextView label_minutesToSmaller = findViewById(ResourceIds.phoneAvgWaitLabel);
        timeModeGroup = findViewById(ResourceIds.timeModeGroup);

        final WheelView minutes_wheel = findViewById(ResourceIds.waitMinutesWheel);
        WheelView wheel_hours_small = findViewById(ResourceIds.etaDayWheel);
        final WheelView wheel_hours = findViewById(ResourceIds.etaHourWheel);
        final WheelView wheel_amPm = findViewById(ResourceIds.etaAmPmWheel);
        final WheelView wheel_minutes = findViewById(ResourceIds.etaMinuteWheel);

        tableLayout = findViewById(ResourceIds.etaDurationLayout);

        durationWheel = (WheelView) findViewById(ResourceIds.etaDurationWheel);
        WheelView wheel_tables = findViewById(ResourceIds.tableWheel);
        TextView monitoringPromisedWaitTime = findViewById(ResourceIds.tabletWaitingLabel);
        TextView monitoringPromisedAvg = findViewById(ResourceIds.tabletAvgWaitLabel);
        String etaString = NoshUtils.getTranslation("add_party_waittime", context);
        String promiseBasedEtaString = NoshUtils.getTranslation("waitlist_eta_section_header", context);

        // For party-list launches, waitlistState 3 renames the ETA option with
        // "appointments_singular" and state 2 with "reservations_singular". Other states keep the
        // ETA section header.
        int state = settings.getInt("waitlistState", 0);
        if (fromReservationPartyList) {
            if (state == 3) {
                promiseBasedEtaString = NoshUtils.getTranslation("appointments_singular", context);
            } else if (state == 2) {
                promiseBasedEtaString = NoshUtils.getTranslation("reservations_singular", context);
            }
        }

        final boolean isTableNumberMandatory = settings.getBoolean("isTableNumberMandatory", false);
        ((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setText(etaString);
        ((RadioButton) findViewById(ResourceIds.etaRadio)).setText(promiseBasedEtaString);
        // show wait time or ETA whichever selected at last time
        String radioModeSelectedWaitTimeOrEta = settings.getString("waitTimeEtaString", "waitTime");

        // A party request fixes the radio choice: ETA when it has an estimated arrival, wait time
        // otherwise.
        if (partyRequest != null) {
            if (partyRequest.getEstimatedArrival() != null) {
                // when adding from party requests list
                ((RadioButton) findViewById(ResourceIds.etaRadio)).setChecked(true);
            } else {
                ((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
            }
        }

        // Mode resolution runs in order, and later steps win. The saved "waitTimeEtaString"
        // preference or a reservation launch gives "eta"; a party request then decides by its
        // arrival; editing a party with no arrival time forces "waitlist". Any saved value other
        // than "eta" counts as wait time.
        if (radioModeSelectedWaitTimeOrEta.equalsIgnoreCase("eta") || fromReservationList || fromReservationPartyList) {
            radioModeSelectedWaitTimeOrEta = "eta";
        } else {
            radioModeSelectedWaitTimeOrEta = "waitlist";
        }

        if (partyRequest != null) {
            if (partyRequest.getEstimatedArrival() != null) {
                radioModeSelectedWaitTimeOrEta = "eta";
            } else {
                radioModeSelectedWaitTimeOrEta = "waitlist";
            }
        }

        if (editingDuration && party.getEstimatedArrivalTime() == null) {
            radioModeSelectedWaitTimeOrEta = "waitlist";
        }

        if (radioModeSelectedWaitTimeOrEta.equalsIgnoreCase("eta")) {

            ((RadioButton) findViewById(ResourceIds.etaRadio)).setChecked(true);

            // In ETA mode Next starts disabled only for a non-pro account with a mandatory table
            // while the wait-minutes wheel is at index 0.
            if (isTableNumberMandatory && minutes_wheel.getCurrentItem() == 0) {
                if (!isPro) {
                    disableNextButton();
                } else {
                    enableNextButton();
                }
            } else {
                enableNextButton();
            }

            // ETA mode hides the wait-minutes wheel and shows the hour, minute and AM/PM wheels.
            // The serve-duration layout appears only when duration rules are on.
            minutes_wheel.setVisibility(View.GONE);

            // In waitlistState 2 or 3 the stats area switches from waiting totals to group and
            // people counts for today, and some of the other labels and values are hidden.
            if (state == 3 || state == 2) {
                if (isPremium && fromReservationPartyList) {
                    wheel_hours_small.setVisibility(View.VISIBLE);
                }

                if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet") ) {
                    monitoringPromisedWaitTime.setText(NoshUtils.getTranslation("display_groups", context));
                    monitoringPromisedAvg.setText(NoshUtils.getTranslation("display_people", context));
                    monitoringPromisedAvg.setVisibility(View.INVISIBLE);
                    label_promisedQuotes.setVisibility(View.INVISIBLE);
                } else {
                    label_promisedAvgDuration.setText(NoshUtils.getTranslation("display_groups", context));
                    label_minutesToSmaller.setText(NoshUtils.getTranslation("display_people", context));
                    label_createdParty.setVisibility(View.GONE);
                    label_promisedAvgWaitingToPrevious.setVisibility(View.GONE);
                    label_minutesToSmaller.setVisibility(View.INVISIBLE);
                    label_promisedParty.setVisibility(View.INVISIBLE);
                }

                Date date = new Date();
                // Date.getDate and getMonth give the local day of month and the 0-based month,
                // which is the form updateDayCounts expects.
                updateDayCounts(date.getDate(), date.getMonth());
            }

            wheel_amPm.setVisibility(View.VISIBLE);
            wheel_minutes.setVisibility(View.VISIBLE);
            wheel_hours.setVisibility(View.VISIBLE);

            if (durationRulesEnabled) {
                tableLayout.setVisibility(View.VISIBLE);
            } else {
                tableLayout.setVisibility(View.GONE);
            }

        } else {
            ((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
            if (isTableNumberMandatory && minutes_wheel.getCurrentItem() == 0) {
                if (!isPro) {
                    disableNextButton();
                } else {
                    enableNextButton();
                }
            } else {
                enableNextButton();
            }

            // Wait-time mode shows only the wait-minutes wheel. In waitlistState 2 or 3 it also
            // enables Next and refreshes the waiting stats.
            minutes_wheel.setVisibility(View.VISIBLE);
            if (state == 3 || state == 2) {
                enableNextButton();
                wheel_hours_small.setVisibility(View.GONE);
                updateStatsLabels();
            }

            wheel_amPm.setVisibility(View.GONE);
            wheel_minutes.setVisibility(View.GONE);
            wheel_hours.setVisibility(View.GONE);
            tableLayout.setVisibility(View.GONE);
        }

        // A "waitlist_reservations" value of "hide" overrides the mode chosen above. It forces
        // wait time and makes the radio group INVISIBLE, which, unlike GONE, keeps its space in
        // the layout.
        if (settings.getString("waitlist_reservations", "eta_below").equalsIgnoreCase("hide")) {
            // hide the option
            ((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
            if (isTableNumberMandatory && minutes_wheel.getCurrentItem() == 0) {
                if (!isPro) {
                    disableNextButton();
                } else {
                    enableNextButton();
                }
            } else {
                enableNextButton();
            }

            minutes_wheel.setVisibility(View.VISIBLE);

            if (state == 3 || state == 2) {
                enableNextButton();
                wheel_hours_small.setVisibility(View.GONE);
                updateStatsLabels();
            }

            wheel_amPm.setVisibility(View.GONE);
            wheel_minutes.setVisibility(View.GONE);
            wheel_hours.setVisibility(View.GONE);
            tableLayout.setVisibility(View.GONE);
            timeModeGroup.setVisibility(View.INVISIBLE);
        } else {
            timeModeGroup.setVisibility(View.VISIBLE);
        }

        // Switching modes saves the choice to "waitTimeEtaString", so the next launch starts in
        // the same mode. It also clears the other kind of value on party: wait time clears the
        // arrival time, and ETA zeroes the estimated wait. Both branches end with
        // updateNextButtonState and updateDurationRules.
        timeModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == ResourceIds.waitTimeRadio) {
                if (isTableNumberMandatory && wheel_tables.getCurrentItem() == 0 && !isPro) {
                    disableNextButton();
                }
                settings.edit().putString("waitTimeEtaString", "waitTime").apply();
                party.setEstimatedArrivalTime(null);
                minutes_wheel.setVisibility(View.VISIBLE);
                if (state == 3 || state == 2) {
                    wheel_hours_small.setVisibility(View.GONE);

                    if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet") ) {
                        monitoringPromisedWaitTime.setText(NoshUtils.getTranslation("add_party_total_waiting", context));
                        monitoringPromisedAvg.setText(NoshUtils.getTranslation("avg_party_waittime", context));
                    } else {
                        label_promisedAvgDuration.setText(NoshUtils.getTranslation("edit_party_footer_waiting", context));
                        label_promisedAvgWaitingToPrevious.setText(NoshUtils.getTranslation("waitlist_footer_served", context));
                        label_minutesToSmaller.setText(NoshUtils.getTranslation("waitlist_footer_min_wait_phone", context));
                        label_createdParty.setVisibility(View.VISIBLE);
                        label_promisedAvgWaitingToPrevious.setVisibility(View.VISIBLE);
                    }
                }
                updateStatsLabels();
                wheel_amPm.setVisibility(View.GONE);
                wheel_minutes.setVisibility(View.GONE);
                wheel_hours.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
            } else if (checkedId == ResourceIds.etaRadio) {
                // In ETA mode Next is blocked only for a non-pro account with a mandatory table
                // while the table wheel is on index 0, the empty entry.
                settings.edit().putString("waitTimeEtaString", "eta").apply();
                if ((isTableNumberMandatory && wheel_tables.getCurrentItem() == 0)  && !isPro) {
                    disableNextButton();
                } else {
                    enableNextButton();
                }
                party.setEstimatedWait(0);

                // As in the initial setup, waitlistState 2 or 3 switches the stats to today's
                // group and people counts. Premium accounts launched from the party list also get
                // the day wheel.
                if (state == 3 || state == 2) {
                    if (isPremium && fromReservationPartyList) {
                        wheel_hours_small.setVisibility(View.VISIBLE);
                    }

                    if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet") ) {
                        monitoringPromisedWaitTime.setText(NoshUtils.getTranslation("display_groups", context));
                        monitoringPromisedAvg.setText(NoshUtils.getTranslation("display_people", context));
                    } else {
                        label_promisedAvgDuration.setText(NoshUtils.getTranslation("display_groups", context));
                        label_minutesToSmaller.setText(NoshUtils.getTranslation("display_people", context));
                        label_createdParty.setVisibility(View.GONE);
                        label_promisedAvgWaitingToPrevious.setVisibility(View.GONE);
                    }

                    Date date = new Date();
                    updateDayCounts(date.getDate(), date.getMonth());
                }

                minutes_wheel.setVisibility(View.GONE);
                wheel_amPm.setVisibility(View.VISIBLE);
                wheel_minutes.setVisibility(View.VISIBLE);

                if (durationRulesEnabled) {
                    tableLayout.setVisibility(View.VISIBLE);
                } else {
                    tableLayout.setVisibility(View.GONE);
                }

                wheel_hours.setVisibility(View.VISIBLE);
            }
            updateNextButtonState();
            updateDurationRules();
        });

        // While editing, the mode cannot be changed. A reservation date without premium also hides
        // the choice.
        if (editingDuration) {
            timeModeGroup.setVisibility(View.GONE);
        }

        if (reservationDateText != null && !reservationDateText.isEmpty()) {
            if (!isPremium) {
                timeModeGroup.setVisibility(View.GONE);
            }
        }

        // setupButtonsAndViews builds the wheels and the Next handler; setupLabels then applies
        // translations to the fixed labels.
        setupButtonsAndViews();
        setupLabels();
    }

    /**
     * In wait-time mode Next is enabled directly. In ETA mode only the time of day is compared
     * with now; the chosen day plays no part. Hour 12 is mapped to HOUR 0 as in refreshNextButton.
     */
    private void updateNextButtonState() {
        if (timeModeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
            enableNextButton();
        } else {
            Calendar nowToday = Calendar.getInstance();
            nowToday.setTime(new Date());

            Calendar selectedTime = Calendar.getInstance();
            if (selectedHour == 12) {
                selectedTime.set(Calendar.HOUR, 0);
            } else {
                selectedTime.set(Calendar.HOUR, selectedHour);
            }
            selectedTime.set(Calendar.MINUTE, selectedMinute);
            if (amPm.equalsIgnoreCase("AM")) {
                selectedTime.set(Calendar.AM_PM, Calendar.AM);
            } else {
                selectedTime.set(Calendar.AM_PM, Calendar.PM);
            }

            if (nowToday.before(selectedTime)) {
                enableNextButton();
            } else {
                disableNextButton();
            }
        }
    }

    /**
     * Fills the waiting statistics. It sums the sizes of "waiting" entries in
     * NoshUtils.cachedPlaces that have no arrival time, and the sizes of parties seated since the
     * business day began. It also reads the server average wait. "Except10InchTablet" shows all
     * three; other devices show the waiting total and an average chosen by waitlistState.
     */
    private void updateStatsLabels() {
        TextView monitoringPartyPromised = findViewById(ResourceIds.phoneWaitingValue);
        TextView monitoringQuotePromised = findViewById(ResourceIds.phoneServedValue);
        TextView monitoringPartyPromised2 = findViewById(ResourceIds.phoneAvgWaitValue);
        TextView monitoringQuotePromised2 = findViewById(ResourceIds.tabletWaitingValue);
        TextView monitoringPromisedAvg = findViewById(ResourceIds.tabletAvgWaitLabel);
        TextView monitoringPromisedMin = findViewById(ResourceIds.tabletAvgWaitValue);

        int state = settings.getInt("waitlistState", 0);

        // people waiting without an ETA
        int pPromiseBasedParty = 0;
        PartyDatabase partyDb;

        // cachedPlaces is a shared static list. When it is null, the waiting total stays 0.
        if (NoshUtils.cachedPlaces != null) {
            ArrayList<WaitlistEntry> waitLists = NoshUtils.cachedPlaces;
            for (WaitlistEntry party : waitLists) {
                String status = party.getStatus();
                if (status.equals("waiting")) {
                    Date partyTime = party.getEstimatedArrivalTime();
                    if (partyTime == null) {
                        pPromiseBasedParty += party.getSize();
                    }
                }
            }
        }

        List<WaitlistEntry> seatedPromised;
        int promisedParties;

        Date day;
        Calendar now;
        day = new Date();
        now = Calendar.getInstance();

        // before 4 am the current day started yesterday
        if (now.get(Calendar.HOUR_OF_DAY) < 4) {
            // Example: at 02:30 the reference day moves back by one, so the window starts at 04:00
            // of the previous calendar day and parties seated after midnight still count.
            Calendar yesterdayDate = Calendar.getInstance();
            yesterdayDate.setTime(day);
            yesterdayDate.add(Calendar.DATE, -1);
            now.setTime(yesterdayDate.getTime());
        }

        // the day begins at 4 am
        Calendar calBegin = Calendar.getInstance();
        calBegin.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),4,0,0);
        long startTime = calBegin.getTime().getTime();
        promisedParties = 0;

        String filter = "";
        // The filter is query text, with the start time given in epoch milliseconds.
        filter = "(status == 'seated') AND (seatedDate >=" + startTime + ")";
        partyDb = new PartyDatabase(context);
        seatedPromised = partyDb.getActivePartyList(filter, MainScreenView.sortOrder, "");

        for (final WaitlistEntry seatedParty : seatedPromised) {
            String status = seatedParty.getStatus();
            if (status.equals("seated")) {
                promisedParties += seatedParty.getSize();
            }
        }

        // The server average is shown for "Except10InchTablet" and, on other devices, outside
        // waitlistState 0 and 1.
        int averageWaitTimeMinutes = ServerSyncManager.averageWaitTime(context);

        if (deviceKind.equalsIgnoreCase("Except10InchTablet")) {
            monitoringPartyPromised.setText(Integer.toString(pPromiseBasedParty));
            monitoringQuotePromised.setText(Integer.toString(promisedParties));
            monitoringPartyPromised2.setText(Integer.toString(averageWaitTimeMinutes));
        } else {
            monitoringQuotePromised2.setText(Integer.toString(pPromiseBasedParty));
            WaitlistFooter footer = new WaitlistFooter(context);
            String avgString = NoshUtils.getTranslation("avg_party_waittime", context);
            // In waitlistState 0 or 1, the tablet average comes from WaitlistFooter for this
            // party's size bucket: 1 to 4, 5 to 6, or otherwise 7 to 99. A party of 5 shows "5-6",
            // which replaces the "[label]" placeholder in the translation.
            if (state == 1 || state == 0) {
                long average;
                if (party.getSize() >= 1 && party.getSize() <= 4) {
                    average = footer.averageWaitMinutes(1, 4);
                    monitoringPromisedAvg.setText(avgString.replace("[label]", "1-4"));
                } else if (party.getSize() >= 5 && party.getSize() <= 6) {
                    average = footer.averageWaitMinutes(5, 6);
                    monitoringPromisedAvg.setText(avgString.replace("[label]", "5-6"));
                } else {
                    average = footer.averageWaitMinutes(7, 99);
                    monitoringPromisedAvg.setText(avgString.replace("[label]", "7+"));
                }
                monitoringPromisedMin.setText(average + " mins");
            } else {
                monitoringPromisedAvg.setText(NoshUtils.getTranslation("waitlist_footer_avg_wait", context));
                monitoringPromisedMin.setText(Integer.toString(averageWaitTimeMinutes));
            }
        }
    }

    /**
     * Moves the reservation day wheel to the target date and, when editing, loads the party's
     * time. The date comes from the first party shown in ReservationPartiesList, or from the party
     * request's arrival when that list has no instance. Editing overrides both. Finally, the date
     * part of reservationDateText sets the calendar's year, month and day.
     */
    private void restoreReservationTime() {
        Calendar calendar = Calendar.getInstance();
        final WheelView wheel_days;

        wheel_days = findViewById(ResourceIds.reservationDayWheel);

        Date reservationDateStamp = null;
        if (ReservationPartiesList.instance != null) {
            if (ReservationPartiesList.instance != null
                    && ReservationPartiesList.instance.displayedParties != null
                    && ReservationPartiesList.instance.displayedParties.size() > 0) {
                reservationDateStamp = ((WaitlistEntry) ReservationPartiesList.instance.displayedParties.get(0)).getEstimatedArrivalTime();
            }
        } else {
            if (partyRequest != null) {
                if (partyRequest.getEstimatedArrival() != null) {
                    reservationDateStamp = partyRequest.getEstimatedArrival();
                    // Only this branch copies a stamp into calendar. A stamp from
                    // ReservationPartiesList only enables the search below, which then matches
                    // today unless reservationDateText supplies a date.
                    calendar.setTime(partyRequest.getEstimatedArrival());
                }
            }
        }

        if (editingDuration) {
            reservationDateStamp = party.getEstimatedArrivalTime();
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTime(party.getEstimatedArrivalTime());
            // The "yyyy-MM-dd hh:mm a" text lets restoreWheelPositions read the time back out of
            // reservationDateText.
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", java.util.Locale.US);
            reservationDateText = outputFormat.format(calendarTime.getTime());
            // Calendar.HOUR is 0 at noon and at midnight; restoreWheelPositions maps that 0 to
            // wheel index 11.
            selectedHour = calendarTime.get(Calendar.HOUR);
            selectedMinute = calendarTime.get(Calendar.MINUTE);
            amPm = "PM";
            if (calendarTime.get(Calendar.AM_PM) == Calendar.AM) {
                amPm = "AM";
            }
        }

        if (reservationDateText != null && !reservationDateText.isEmpty()) {
            // The month in the text is 1-based, hence the minus one when it is set on
            // Calendar.MONTH.
            String[] date = reservationDateText.split(" ")[0].split("-");
            int year = Integer.valueOf(date[0]);
            int month = Integer.valueOf(date[1]);
            int day = Integer.valueOf(date[2]);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        if (reservationDateStamp != null || (reservationDateText != null && !reservationDateText.isEmpty())) {
            Calendar calSelected = Calendar.getInstance();
            // add steps through the days as the wheel's labels do, past December 31 into next
            // year. Only day and month are compared to find the wheel index.
            for (int i = 0; i <= 365; i++) {
                // Example: a target three days ahead matches at i = 3. The year and weekday are
                // taken from the matched offset, not from the parsed year.
                Calendar calDay = (Calendar) calSelected.clone();
                calDay.add(Calendar.DAY_OF_YEAR, i);
                int day_date = calDay.get(Calendar.DATE);
                int month_date = calDay.get(Calendar.MONTH);
                int day_cal = calendar.get(Calendar.DATE);
                int month_cal = calendar.get(Calendar.MONTH);

                if (day_date == day_cal && month_date == month_cal) {
                    wheel_days.setCurrentItem(i);
                    selectedMonth = calDay.get(Calendar.MONTH);
                    selectedDay = calDay.get(Calendar.DAY_OF_MONTH);
                    selectedWeekday = calDay.get(Calendar.DAY_OF_WEEK) - 1;
                    selectedYear = calDay.get(Calendar.YEAR);
                    break;
                }
            }
        }

        // The snapshot is needed because restoreWheelPositions and setupWheelsForEdit overwrite
        // the selected fields. Passing true makes restoreWheelPositions restore them before it
        // positions the wheels.
        if (editingDuration) {
            savedReservationDateText = reservationDateText;
            savedMonth = selectedMonth;
            savedDay = selectedDay;
            savedYear = selectedYear;
            savedWeekday = selectedWeekday;
            savedHour = selectedHour;
            savedMinute = selectedMinute;
            savedAmPm = amPm;
            restoreWheelPositions(true);
        }
    }

    /**
     * Sets the hour, minute and AM/PM wheels. Values come, in rising priority, from the party
     * request's arrival or else the current time plus five minutes, then the time part of
     * reservationDateText, then the saved snapshot when editing with
     * keepPreviousReservationObject. Reservation launches and party requests with an arrival move
     * the reservation wheels; all other cases move the ETA wheels.
     */
    private void restoreWheelPositions(boolean keepPreviousReservationObject) {
        final WheelView wheel_hours_min;
        WheelView wheel_hours;
        final WheelView wheel_minutes_min;
        WheelView wheel_minutes;
        final WheelView wheel_am_min;
        WheelView wheel_am;

        wheel_hours_min = findViewById(ResourceIds.reservationHourWheel);
        wheel_hours = findViewById(ResourceIds.etaHourWheel);
        wheel_minutes_min = findViewById(ResourceIds.reservationMinuteWheel);
        wheel_minutes = findViewById(ResourceIds.etaMinuteWheel);
        wheel_am_min = findViewById(ResourceIds.reservationAmPmWheel);
        wheel_am = findViewById(ResourceIds.etaAmPmWheel);

        if ((partyRequest != null && partyRequest.getEstimatedArrival() != null)) {
            Calendar calTime1 = Calendar.getInstance();
            calTime1.setTime(partyRequest.getEstimatedArrival());
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", java.util.Locale.US);
            reservationDateText = outputFormat.format(calTime1.getTime());
            selectedHour = calTime1.get(Calendar.HOUR);
            selectedMinute = calTime1.get(Calendar.MINUTE);
            amPm = "AM";
            if (calTime1.get(Calendar.AM_PM) != Calendar.AM) {
                amPm = "PM";
            }

        } else {
            Calendar cal = Calendar.getInstance();
            selectedHour = cal.get(Calendar.HOUR);
            // The minute can pass 59: 10:57 gives 62, and the minute search below then picks the
            // last wheel entry.
            selectedMinute = cal.get(Calendar.MINUTE) + 5;
            amPm = "AM";
            if (cal.get(Calendar.AM_PM) != Calendar.AM) {
                amPm = "PM";
            }
        }

        // The text contains a time only when it came from a full "yyyy-MM-dd hh:mm a" value. A
        // bare date splits into one element, and the values above stand.
        if (reservationDateText != null && !reservationDateText.isEmpty()) {
            String[] dateTime = reservationDateText.split(" ");
            if (dateTime.length > 1) {
                String time = dateTime[1];
                String[] timeFields = time.split(":");
                selectedHour = Integer.valueOf(timeFields[0]);
                selectedMinute = Integer.valueOf(timeFields[1]);
                amPm = dateTime[2].toUpperCase();
            }
        }

        if (editingDuration) {
            if (keepPreviousReservationObject) {
                reservationDateText = savedReservationDateText;
                selectedWeekday = savedWeekday;
                selectedDay = savedDay;
                selectedMonth = savedMonth;
                selectedYear = savedYear;
                selectedHour = savedHour;
                selectedMinute = savedMinute;
                amPm = savedAmPm;
            }
        }

        boolean selected = false;
        // Hour labels are parsed as numbers, so a label such as "07" matches 7.
        for (int i = 0; i < hourValues.length; i++) {
            if (selectedHour == Integer.valueOf(hourValues[i])) {
                if (fromReservationList || fromReservationPartyList) {
                    // for reservation list
                    wheel_hours_min.setCurrentItem(i);
                } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                    // for party requests list
                    wheel_hours_min.setCurrentItem(i);
                } else {
                    wheel_hours.setCurrentItem(i);
                }
                selected = true;
                break;
            }
        }

        // Calendar.HOUR gives 0 at noon and midnight. When 0 has no entry in the hours array,
        // index 11 of the matching hour wheel is used.
        if (!selected) {
            if (selectedHour == 0) {
                if (fromReservationList || fromReservationPartyList || (partyRequest != null && partyRequest.getEstimatedArrival() != null)) {
                    wheel_hours_min.setCurrentItem(11);
                } else {
                    wheel_hours.setCurrentItem(11);
                }
            }
        }

        // Rounds down to a wheel entry. A minute past the last entry selects the last index, an
        // exact match selects its own index, and otherwise the entry before the first larger one
        // is chosen. With entries 20 and 25, minute 23 meets 25 first and takes the index of 20.
        for (int i = 0; i < minuteValues.length; i++) {
            // if selected minute greater than last minute value
            if (selectedMinute > Integer.valueOf(minuteValues[minuteValues.length - 1])) {
                if (fromReservationList || fromReservationPartyList) {
                    // for reservation list
                    wheel_minutes_min.setCurrentItem(minuteValues.length - 1);
                } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                    // for party requests list
                    wheel_minutes_min.setCurrentItem(minuteValues.length - 1);
                } else {
                    wheel_minutes.setCurrentItem(minuteValues.length - 1);
                }
                break;
            } else if (selectedMinute == Integer.valueOf(minuteValues[i])) {
                if (fromReservationList || fromReservationPartyList) {
                    // for reservation list
                    wheel_minutes_min.setCurrentItem(i);
                } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                    // for party requests list
                    wheel_minutes_min.setCurrentItem(i);
                } else {
                    wheel_minutes.setCurrentItem(i);
                }
                break;
            } else if (selectedMinute < Integer.valueOf(minuteValues[i])) {
                if (fromReservationList || fromReservationPartyList) {
                    // for reservation list
                    wheel_minutes_min.setCurrentItem(i - 1);
                } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                    // for party requests list
                    wheel_minutes_min.setCurrentItem(i - 1);
                } else {
                    wheel_minutes.setCurrentItem(i - 1);
                }
                break;
            }
        }

        // The AM/PM label is matched ignoring case.
        for (int i = 0; i < amPmValues.length; i++) {
            if (amPm.equalsIgnoreCase(amPmValues[i])) {
                if (fromReservationList || fromReservationPartyList) {
                    // for reservation list
                    wheel_am_min.setCurrentItem(i);
                } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                    // for party requests list
                    wheel_am_min.setCurrentItem(i);
                } else {
                    wheel_am.setCurrentItem(i);
                }
                break;
            }
        }

        // The minute is read back from the ETA minute wheel, so selectedMinute holds the rounded
        // wheel value, such as 20 for 23. On reservation paths, setupWheelsForEdit reads the
        // reservation wheels again afterwards.
        selectedMinute = Integer.valueOf(minuteValues[wheel_minutes.getCurrentItem()]);
        updateDurationRules();
    }

    /**
     * Converts a wait label to minutes. waitMinuteValues[i] stands for i * 5 minutes up to index
     * 60 (300 minutes), and some raw forms such as "05" or "1:15" are accepted too. The chain
     * stops at the first match: waitMinuteValues[15] gives 75. A label that matches nothing leaves
     * selectedWaitMinutes unchanged, after indexes 1 to 60 have all been read.
     */
    private void setWaitMinutesFromLabel(String label) {
        // Quotes
        if (label.equals("05") || label.equals(waitMinuteValues[1])) {
            selectedWaitMinutes = 5;
        } else if (label.equals("10") || label.equals(waitMinuteValues[2])) {
            selectedWaitMinutes = 10;
        } else if (label.equals("15") || label.equals(waitMinuteValues[3])) {
            selectedWaitMinutes = 15;
        } else if (label.equals("20") || label.equals(waitMinuteValues[4])) {
            selectedWaitMinutes = 20;
        } else if (label.equals("25") || label.equals(waitMinuteValues[5])) {
            selectedWaitMinutes = 25;
        } else if (label.equals("30") || label.equals(waitMinuteValues[6])) {
            selectedWaitMinutes = 30;
        } else if (label.equals("35") || label.equals(waitMinuteValues[7])) {
            selectedWaitMinutes = 35;
        } else if (label.equals("40") || label.equals(waitMinuteValues[8])) {
            selectedWaitMinutes = 40;
        } else if (label.equals("45") || label.equals(waitMinuteValues[9])) {
            selectedWaitMinutes = 45;
        } else if (label.equals("50") || label.equals(waitMinuteValues[10])) {
            selectedWaitMinutes = 50;
        } else if (label.equals("55") || label.equals(waitMinuteValues[11])) {
            selectedWaitMinutes = 55;
        } else if (label.equals("1:00") || label.equals(waitMinuteValues[12])) {
            selectedWaitMinutes = 60;
        } else if (label.equals(waitMinuteValues[13])) {
            selectedWaitMinutes = 65;
        } else if (label.equals(waitMinuteValues[14])) {
            selectedWaitMinutes = 70;
        } else if (label.equals("1:15") || label.equals(waitMinuteValues[15])) {
            selectedWaitMinutes = 75;
        } else if (label.equals(waitMinuteValues[16])) {
            selectedWaitMinutes = 80;
        } else if (label.equals(waitMinuteValues[17])) {
            selectedWaitMinutes = 85;
        } else if (label.equals("1:30") || label.equals(waitMinuteValues[18])) {
            selectedWaitMinutes = 90;
        } else if (label.equals(waitMinuteValues[19])) {
            selectedWaitMinutes = 95;
        } else if (label.equals(waitMinuteValues[20])) {
            selectedWaitMinutes = 100;
        } else if (label.equals("1:45") || label.equals(waitMinuteValues[21])) {
            selectedWaitMinutes = 105;
        } else if (label.equals(waitMinuteValues[22])) {
            selectedWaitMinutes = 110;
        } else if (label.equals(waitMinuteValues[23])) {
            selectedWaitMinutes = 115;
        } else if (label.equals("2:00") || label.equals(waitMinuteValues[24])) {
            selectedWaitMinutes = 120;
        } else if (label.equals(waitMinuteValues[25])) {
            selectedWaitMinutes = 125;
        } else if (label.equals(waitMinuteValues[26])) {
            selectedWaitMinutes = 130;
        } else if (label.equals(waitMinuteValues[27])) {
            selectedWaitMinutes = 135;
        } else if (label.equals(waitMinuteValues[28])) {
            selectedWaitMinutes = 140;
        } else if (label.equals(waitMinuteValues[29])) {
            selectedWaitMinutes = 145;
        } else if (label.equals("2:30") || label.equals(waitMinuteValues[30])) {
            selectedWaitMinutes = 150;
        } else if (label.equals(waitMinuteValues[31])) {
            selectedWaitMinutes = 155;
        } else if (label.equals(waitMinuteValues[32])) {
            selectedWaitMinutes = 160;
        } else if (label.equals(waitMinuteValues[33])) {
            selectedWaitMinutes = 165;
        } else if (label.equals(waitMinuteValues[34])) {
            selectedWaitMinutes = 170;
        } else if (label.equals(waitMinuteValues[35])) {
            selectedWaitMinutes = 175;
        } else if (label.equals("3:00") || label.equals(waitMinuteValues[36])) {
            selectedWaitMinutes = 180;
        } else if (label.equals(waitMinuteValues[37])) {
            selectedWaitMinutes = 185;
        } else if (label.equals(waitMinuteValues[38])) {
            selectedWaitMinutes = 190;
        } else if (label.equals(waitMinuteValues[39])) {
            selectedWaitMinutes = 195;
        } else if (label.equals(waitMinuteValues[40])) {
            selectedWaitMinutes = 200;
        } else if (label.equals(waitMinuteValues[41])) {
            selectedWaitMinutes = 205;
        } else if (label.equals("3:30") || label.equals(waitMinuteValues[42])) {
            selectedWaitMinutes = 210;
        } else if (label.equals(waitMinuteValues[43])) {
            selectedWaitMinutes = 215;
        } else if (label.equals(waitMinuteValues[44])) {
            selectedWaitMinutes = 220;
        } else if (label.equals(waitMinuteValues[45])) {
            selectedWaitMinutes = 225;
        } else if (label.equals(waitMinuteValues[46])) {
            selectedWaitMinutes = 230;
        } else if (label.equals(waitMinuteValues[47])) {
            selectedWaitMinutes = 235;
        } else if (label.equals("4:00") || label.equals(waitMinuteValues[48])) {
            selectedWaitMinutes = 240;
        } else if (label.equals(waitMinuteValues[49])) {
            selectedWaitMinutes = 245;
        } else if (label.equals(waitMinuteValues[50])) {
            selectedWaitMinutes = 250;
        } else if (label.equals(waitMinuteValues[51])) {
            selectedWaitMinutes = 255;
        } else if (label.equals(waitMinuteValues[52])) {
            selectedWaitMinutes = 260;
        } else if (label.equals(waitMinuteValues[53])) {
            selectedWaitMinutes = 265;
        } else if (label.equals("4:30") || label.equals(waitMinuteValues[54])) {
            selectedWaitMinutes = 270;
        } else if (label.equals(waitMinuteValues[55])) {
            selectedWaitMinutes = 275;
        } else if (label.equals(waitMinuteValues[56])) {
            selectedWaitMinutes = 280;
        } else if (label.equals(waitMinuteValues[57])) {
            selectedWaitMinutes = 285;
        } else if (label.equals(waitMinuteValues[58])) {
            selectedWaitMinutes = 290;
        } else if (label.equals(waitMinuteValues[59])) {
            selectedWaitMinutes = 295;
        } else if (label.equals("5:00") || label.equals(waitMinuteValues[60])) {
            selectedWaitMinutes = 300;
        }
    }

    /**
     * Counts waiting parties whose arrival falls on the given day of month and 0-based month, and
     * shows the number of parties and the sum of their sizes. The year is this year, or next year
     * when that day and month have already passed: asked for month 0 while today is in December,
     * it queries January of next year.
     */
    @SuppressWarnings("StringConcatenationInLoop")
    private void updateDayCounts(int dayDate, int monthCal) {
        ArrayList<WaitlistEntry> tempList;
        Date day;
        PartyDatabase partyDb;
        partyDb = new PartyDatabase(context);

        TextView monitoringQuotePromised2;
        TextView monitoringPartyPromised;
        TextView monitoringPartyPromised2;
        TextView monitoringQuotePromised;

        monitoringQuotePromised2 = findViewById(ResourceIds.tabletWaitingValue);
        monitoringPartyPromised = findViewById(ResourceIds.tabletAvgWaitValue);
        monitoringPartyPromised2 = findViewById(ResourceIds.phoneWaitingValue);
        monitoringQuotePromised = findViewById(ResourceIds.phoneAvgWaitValue);

        String filter = "";
        Calendar cal1 = Calendar.getInstance();
        if (monthCal < cal1.get(Calendar.MONTH) || (monthCal == cal1.get(Calendar.MONTH) && dayDate < cal1.get(Calendar.DAY_OF_MONTH))) {
            cal1.add(Calendar.YEAR, 1);
        }
        cal1.set(Calendar.MONTH, monthCal);
        cal1.set(Calendar.DAY_OF_MONTH, dayDate);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        // The window runs from local midnight of that day to the next midnight. Adding one DATE
        // crosses month and year ends, so the last day of December ends at January 1.
        long msStartTime = cal1.getTimeInMillis();

        cal1.add(Calendar.DATE, 1);
        long msEndTime = cal1.getTimeInMillis();

        // The query window runs from local midnight on the given day to the next midnight, and the loop then
        // also requires day and month to match. The year is not compared.
        filter = "STATUS = " + "'waiting'" + " and ETA >= 0 " + " and ETA >= " + msStartTime + " and ETA < " + msEndTime;
        // Results are sorted by arrival time, then by name ignoring case; the order does not
        // affect the totals.
        tempList = partyDb.getActivePartyList(filter, "ETA ASC, NAME COLLATE NOCASE ASC", "");

        int quotes = 0;
        int parties = 0;

        for (WaitlistEntry party: tempList) {
            // get the date and compare with the selected day
            day = party.getEstimatedArrivalTime();
            // Each result's day and month are compared again, and only matches add one to the
            // count and their size to the people total.
            Calendar cal = Calendar.getInstance();
            cal.setTime(day);
            int dateVal = cal.get(Calendar.DAY_OF_MONTH);
            int monthVal = cal.get(Calendar.MONTH);
            if (monthVal == monthCal && dateVal == dayDate) {
                quotes += 1;
                parties += party.getSize();
            }
        }

        // Tablets write to the tablet waiting and average value views; other devices write to the
        // phone waiting and average value views.
        if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet") ) {
            monitoringQuotePromised2.setText(Integer.toString(quotes));
            monitoringPartyPromised.setText(Integer.toString(parties));
        } else {
            monitoringPartyPromised2.setText(Integer.toString(quotes));
            monitoringQuotePromised.setText(Integer.toString(parties));
        }
    }

    /**
     * Sets up the wait-time/ETA layout: adapters for the wait, hour, minute, AM/PM, duration and
     * day wheels, the table list, default wheel positions, and the listeners that keep the
     * selected fields in sync. setupButtonsAndViews calls it for launches that are not
     * reservations.
     */
    private void setupWheelsForNewParty() {
        Calendar now;
        WheelView wheel_minutes;
        WheelView wheel_days;
        WheelView wheel_hours;

        LinearLayout assignTableNumberNew;
        settings = NoshListDatabaseHelper.getPreferences(context);
        wheel_minutes = findViewById(ResourceIds.waitMinutesWheel);
        wheel_days = findViewById(ResourceIds.etaDayWheel);
        wheel_hours = findViewById(ResourceIds.etaHourWheel);

        final WheelView wheel_tables2;
        final WheelView wheel_durations;
        final WheelView wheel_ampm;

        wheel_ampm = findViewById(ResourceIds.etaAmPmWheel);
        wheel_durations = findViewById(ResourceIds.etaMinuteWheel);
        wheel_tables2 = findViewById(ResourceIds.tableWheel);
        assignTableNumberNew = findViewById(ResourceIds.tableLayout);

        // Each adapter's label argument is the first entry of its array.
        wheel_minutes.setViewAdapter(new StringArrayAdapter(this, waitMinuteValues, waitMinuteValues[0]));
        wheel_hours.setViewAdapter(new StringArrayAdapter(this, hourValues, hourValues[0]));
        wheel_durations.setViewAdapter(new StringArrayAdapter(this, minuteValues, minuteValues[0]));
        durationWheel.setViewAdapter(new StringArrayAdapter(this, waitMinuteLabels, waitMinuteLabels[0]));
        wheel_ampm.setViewAdapter(new StringArrayAdapter(this, amPmValues, amPmValues[0]));

        now = Calendar.getInstance();
        // The day wheel starts at today, and position n means today plus n days.
        wheel_days.setViewAdapter(new DateWheelAdapter(this, now));

        // listener for date wheel here
        wheel_days.addChangingListener((wheel1, oldValue, newValue) -> {
            // add steps through the days as the wheel's labels do, so offsets past December 31
            // give January of next year.
            Calendar selected = Calendar.getInstance();
            selected.add(Calendar.DAY_OF_YEAR, newValue);
            selectedWeekday = selected.get(Calendar.DAY_OF_WEEK);
            selectedWeekday = selectedWeekday - 1; // java has sunday first
            selectedDay = selected.get(Calendar.DAY_OF_MONTH);
            selectedMonth = selected.get(Calendar.MONTH);
            selectedYear = selected.get(Calendar.YEAR);
            // Changing the day refreshes that day's counts, the date-aware Next check and the
            // duration rule.
            updateDayCounts(selectedDay, selectedMonth);
            refreshNextButton();
            updateDurationRules();
        });

        // These defaults match wheel position 0, today, until a listener or restoreWheelPositions
        // changes them.
        now = Calendar.getInstance();
        selectedMonth = now.get(Calendar.MONTH); // 0 is jan, 11 is dec
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedWeekday = now.get(Calendar.DAY_OF_WEEK);
        selectedWeekday = selectedWeekday - 1;
        selectedYear = now.get(Calendar.YEAR);

        int selectedTableIndex = 0;
        // Non-pro accounts pick a table from the "tablenumbers" preference, a JSON array of
        // strings; pro accounts have the picker hidden.
        if (!isPro) {
            String tableStr = settings.getString("tablenumbers", "").trim();
            if (tableStr.length() > 0) {
                JSONArray tableList = null;
                try {
                    tableList = new JSONArray(tableStr);
                    // One extra slot holds an empty first entry meaning no table: ["A1", "B2"]
                    // becomes ["", "A1", "B2"]. If parsing fails, tableList stays null and the
                    // resource array loaded in initViews is kept.
                    tableNumberValues = new String[tableList.length() + 1];
                } catch (JSONException e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    AppLogger.logError(context, "JSONException", "Details:- " + "[ " + exceptionAsString + " ]");
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    AppLogger.logError(context, "Exception", "Details:- " + "[ " + exceptionAsString + " ]");
                }

                // fill the table numbers array
                int j = 0;
                // The loop runs until j equals the length because entries are shifted by one
                // place. A reservedTable equal to one entry preselects it; a comma-joined list
                // matches only when it names a single table.
                String tableNumber;
                try {
                    while (tableList != null && j <= tableList.length()) {
                        if (j == 0) {
                            tableNumberValues[j] = "";
                        } else {
                            tableNumberValues[j] = tableList.getString(j - 1);
                            if (reservedTable != null) {
                                tableNumber = tableList.getString(j - 1);
                                if (tableNumber.equals(reservedTable)) {
                                    selectedTable = reservedTable;
                                    selectedTableIndex = j;
                                }
                            }
                        }
                        j++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    AppLogger.logError(context, "JSONException", "Details:- " + "[ " + exceptionAsString + " ]");
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    AppLogger.logError(context, "Exception", "Details:- " + "[ " + exceptionAsString + " ]");
                }
            }
            // An assignment_option of "Hide" hides the picker, but waitlistState 2 or 3 shows it
            // again below.
            if (settings.getString("assignment_option", "Display").equalsIgnoreCase("Hide")) {
                assignTableNumberNew.setVisibility(View.GONE);
            } else {
                assignTableNumberNew.setVisibility(View.VISIBLE);
            }
            wheel_tables2.setViewAdapter(new StringArrayAdapter(this, tableNumberValues, tableNumberValues[0]));
            int state = settings.getInt("waitlistState", 0);
            if (state == 3 || state == 2) {
                assignTableNumberNew.setVisibility(View.VISIBLE);
            }
        } else {
            assignTableNumberNew.setVisibility(View.GONE);
        }

        // Positions the time wheels, and through updateDurationRules the duration wheel, now that
        // the adapters are in place.
        restoreWheelPositions(false);

        // The wait wheel defaults to index 1, five minutes. "LastTime" restores the label last
        // stored by confirmListener, and "TurnOff" selects index 0, no quote.
        selectedWaitLabel = waitMinuteValues[0];
        wheel_minutes.setCurrentItem(1);
        selectedWaitLabel = waitMinuteValues[1];
        if (settings.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("LastTime")) {
            selectedWaitLabel = settings.getString("last_waited_minutes_entered", "5 mins");
            // indexOf gives -1 when the saved label is not in the current array.
            wheel_minutes.setCurrentItem(Arrays.asList(waitMinuteValues).indexOf(selectedWaitLabel));
        } else if (settings.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
            selectedWaitLabel = waitMinuteValues[0];
            wheel_minutes.setCurrentItem(0);
        }
        if (editingDuration) {
            if (party.getEstimatedArrivalTime() == null) {
                // Editing a party with no arrival time shows its stored wait. Each index is five
                // minutes, so 25 minutes gives index 5.
                int quotes = party.getEstimatedWait();
                quotes = quotes / 5;
                wheel_minutes.setCurrentItem(quotes);
                selectedWaitLabel = waitMinuteValues[quotes];
            }
        }

        wheel_tables2.setCurrentItem(selectedTableIndex);
        final boolean isTableNumberMandatory = settings.getBoolean("isTableNumberMandatory", false);
        // With no preselected table, selectedTable becomes the first entry, which is empty when
        // built from the preference. A mandatory table then blocks Next in wait-time mode for
        // non-pro accounts.
        if (selectedTableIndex <= 0) {
            String radioModeSelectedWaitTimeOrEta = settings.getString("waitTimeEtaString", "waitTime");
            if (isTableNumberMandatory && radioModeSelectedWaitTimeOrEta.equals("waitTime") && !isPro) {
                disableNextButton();
            }

            selectedTable = tableNumberValues[0];
        } else {
            enableNextButton();
        }

        // listener for minute wheel (used as wait time for new parties)
        wheel_minutes.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedWaitLabel = waitMinuteValues[newValue];
                nextButton.setBackground(null);

                // Only the mandatory-table rule changes Next here; otherwise the button's state is
                // left as it is.
                if (isTableNumberMandatory) {
                    if (wheel_tables2.getCurrentItem() == 0 && !isPro) {
                        disableNextButton();
                    } else {
                        enableNextButton();
                    }
                }

            }
        });

        // listener for hours wheel here
        wheel_hours.addChangingListener((wheel, oldValue, newValue) -> {
            // keep the time
            selectedHour = Integer.valueOf(hourValues[newValue]);
            // The ETA wheels check only the time of day, through updateNextButtonState. The
            // reservation wheels use the date-aware refreshNextButton instead.
            updateNextButtonState();
            updateDurationRules();
        });

        // listener for minutes wheel here
        wheel_durations.addChangingListener((wheel, oldValue, newValue) -> {
            // keep the time
            selectedMinute = Integer.valueOf(minuteValues[newValue]);
            updateNextButtonState();
            updateDurationRules();
        });

        // listener for am/pm wheel here
        wheel_ampm.addChangingListener((wheel, oldValue, newValue) -> {
            amPm = amPmValues[newValue];
            updateNextButtonState();
            updateDurationRules();
        });

        // listener for table numbers wheel here
        wheel_tables2.addChangingListener((wheel, oldValue, newValue) -> {
            // A mandatory table blocks Next only in wait-time mode; ETA mode and optional tables
            // enable it.
            selectedTable = tableNumberValues[newValue];
            if (isTableNumberMandatory) {
                if (timeModeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
                    if (wheel_tables2.getCurrentItem() == 0 && !isPro) {
                        disableNextButton();
                    } else {
                        enableNextButton();
                    }
                } else {
                    enableNextButton();
                }
            } else {
                enableNextButton();
            }
        });
    }

    /**
     * Sets up the reservation layout. It reloads and translates the arrays, fills the day, hour,
     * minute, AM/PM, duration and table wheels, and positions them from the reservation or from
     * today. Its listeners update the selected fields and rerun refreshNextButton and
     * updateDurationRules.
     */
    private void setupWheelsForEdit() {
        WheelView wheel_hours_min;
        Calendar now;
        WheelView wheel_am_min, wheel_minutes_min, wheel_days;

        now = Calendar.getInstance();
        settings = NoshListDatabaseHelper.getPreferences(context);

        wheel_days = findViewById(ResourceIds.reservationDayWheel);
        wheel_hours_min = findViewById(ResourceIds.reservationHourWheel);
        wheel_am_min = findViewById(ResourceIds.reservationAmPmWheel);
        wheel_minutes_min = findViewById(ResourceIds.reservationMinuteWheel);
        reservationDurationWheel = (WheelView) findViewById(ResourceIds.reservationDurationWheel);

        // The arrays are reloaded, so the duration labels translated in initViews are replaced by
        // a fresh copy that is translated in the loop below.
        minuteValues = getResources().getStringArray(ArrayRes.minutes);
        amPmValues = getResources().getStringArray(ArrayRes.amPm);
        hourValues = getResources().getStringArray(ArrayRes.hours);
        tableNumberValues = getResources().getStringArray(ArrayRes.tableNumbers);
        waitMinuteLabels = getResources().getStringArray(ArrayRes.durations);

        int i = 0;
        for (String tmpMinute : waitMinuteLabels) {
            if (tmpMinute.contains("mins")) {
                tmpMinute = tmpMinute.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
            } else if (tmpMinute.contains("min")) {
                tmpMinute = tmpMinute.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
            }
            if (tmpMinute.contains("hrs")) {
                tmpMinute = tmpMinute.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
            } else if (tmpMinute.contains("hr")) {
                tmpMinute = tmpMinute.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
            }
            waitMinuteLabels[i] = tmpMinute;
            i++;
        }

        WheelView wheel_tables = findViewById(ResourceIds.tableWheel);
        WheelView wheel_tables2 = findViewById(ResourceIds.reservationTableWheel);
        LinearLayout assignTableNumber = findViewById(ResourceIds.reservationTableLayout);

        wheel_days.setViewAdapter(new DateWheelAdapter(this, now));
        wheel_hours_min.setViewAdapter(new StringArrayAdapter(this, hourValues, hourValues[0]));
        wheel_minutes_min.setViewAdapter(new StringArrayAdapter(this, minuteValues, minuteValues[0]));
        wheel_am_min.setViewAdapter(new StringArrayAdapter(this, amPmValues, amPmValues[0]));
        reservationDurationWheel.setViewAdapter(new StringArrayAdapter(this, waitMinuteLabels, waitMinuteLabels[0]));

        // The same table parsing as in setupWheelsForNewParty, without preselection inside the
        // loop; reservedTable is looked up after the wheels are positioned.
        String tableStr = settings.getString("tablenumbers", "").trim();
        if (tableStr.length() > 0) {
            JSONArray tableList = null;
            try {
                tableList = new JSONArray(tableStr);
                tableNumberValues = new String[tableList.length() + 1];
            } catch (JSONException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                AppLogger.logError(context, "JSONException", "Details:- " + "[ " + exceptionAsString + " ]");
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                AppLogger.logError(context, "Exception", "Details:- " + "[ " + exceptionAsString + " ]");
            }

            // fill the table numbers array
            int j = 0;
            try {
                while (tableList != null && j <= tableList.length()) {
                    if (j == 0) {
                        tableNumberValues[j] = "";
                    } else {
                        tableNumberValues[j] = tableList.getString(j - 1);
                    }
                    j++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                AppLogger.logError(context, "JSONException", "Details:- " + "[ " + exceptionAsString + " ]");
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                AppLogger.logError(context, "Exception", "Details:- " + "[ " + exceptionAsString + " ]");
            }
        }

        // Because initViews clears isPro when resource management is off, this condition equals
        // premium and not pro. Only then does the table wheel get its adapter.
        if (isPremium && (!isPro || !resourceManagementEnabled)) {
            assignTableNumber.setVisibility(View.VISIBLE);
            wheel_tables2.setViewAdapter(new StringArrayAdapter(this, tableNumberValues, tableNumberValues[0]));
        } else {
            assignTableNumber.setVisibility(View.GONE);
        }

        restoreWheelPositions(false);

        // Editing, party requests with an arrival, and party-list launches position the day wheel
        // from the reservation. Other reservation-list launches start at today, index 0.
        if (editingDuration || (partyRequest != null && partyRequest.getEstimatedArrival() != null) || fromReservationPartyList) {
            restoreReservationTime();
        } else {
            Calendar calSelected1 = Calendar.getInstance();
            selectedDay = calSelected1.get(Calendar.DAY_OF_MONTH);
            wheel_days.setCurrentItem(0);
        }

        // Read back from the reservation wheels so the fields match what they show, in 12-hour
        // form.
        selectedMinute = Integer.valueOf(minuteValues[wheel_minutes_min.getCurrentItem()]);
        selectedHour = Integer.valueOf(hourValues[wheel_hours_min.getCurrentItem()]);
        amPm = amPmValues[wheel_am_min.getCurrentItem()];

        // indexOf returns -1 when reservedTable is not an entry, for example a comma-joined list.
        if (reservedTable != null && !reservedTable.isEmpty()) {
            List<String> tableNumbersList = new ArrayList<>(Arrays.asList(tableNumberValues));
            int tableNumberIndex = tableNumbersList.indexOf(reservedTable);
            selectedTable = reservedTable;
            wheel_tables2.setCurrentItem(tableNumberIndex);
        } else {
            selectedTable = tableNumberValues[0];
            wheel_tables.setCurrentItem(0);
        }

        // For reservation-list launches the selected date becomes today, or the saved snapshot
        // when editing.
        if (fromReservationList) {
            Calendar now1 = Calendar.getInstance();
            selectedMonth = now1.get(Calendar.MONTH);
            selectedDay = now1.get(Calendar.DAY_OF_MONTH);
            selectedWeekday = now1.get(Calendar.DAY_OF_WEEK);
            selectedWeekday = selectedWeekday - 1;
            selectedYear = now1.get(Calendar.YEAR);

            if (editingDuration) {
                selectedMonth = savedMonth;
                selectedDay = savedDay;
                selectedWeekday = savedWeekday;
                selectedYear = savedYear;
            }

        }

        // listener for hours wheel here
        wheel_hours_min.addChangingListener((wheel, oldValue, newValue) -> {
            // keep the time
            selectedHour = Integer.valueOf(hourValues[newValue]);
            // The reservation wheels use refreshNextButton, which compares the full chosen date
            // and time with now.
            refreshNextButton();
            updateDurationRules();
        });

        // listener for minutes wheel here
        wheel_minutes_min.addChangingListener((wheel, oldValue, newValue) -> {
            // keep the time
            selectedMinute = Integer.valueOf(minuteValues[newValue]);
            refreshNextButton();
            updateDurationRules();
        });

        // listener for am/pm wheel here
        wheel_am_min.addChangingListener((wheel, oldValue, newValue) -> {
            // keep the time
            amPm = amPmValues[newValue];
            refreshNextButton();
            updateDurationRules();
        });

        // listener for date wheel here
        wheel_days.addChangingListener((wheel, oldValue, newValue) -> {
            Calendar selected = Calendar.getInstance();
            selected.add(Calendar.DAY_OF_YEAR, newValue);
            selectedWeekday = selected.get(Calendar.DAY_OF_WEEK);
            selectedWeekday = selectedWeekday - 1; // java has sunday first
            selectedDay = selected.get(Calendar.DAY_OF_MONTH);
            selectedMonth = selected.get(Calendar.MONTH);
            selectedYear = selected.get(Calendar.YEAR);
            updateDayCounts(selectedDay, selectedMonth);
            refreshNextButton();
            updateDurationRules();
        });

        // listener for table numbers wheel here
        wheel_tables2.addChangingListener((wheel, oldValue, newValue) -> selectedTable = tableNumberValues[newValue]);

        // Pro accounts with resource management get no table picker in this layout.
        if ((isPro) && resourceManagementEnabled) {
            assignTableNumber.setVisibility(View.GONE);
        }

        updateDurationRules();
    }

    /**
     * When duration rules are on, finds the named business-hours slot that contains the chosen
     * time. It then moves the active duration wheel to the rule's duration for that slot and the
     * party size. ETA mode uses today and its weekday; reservation paths use the selected date and
     * selectedWeekday.
     */
    private void updateDurationRules() {
        if (durationRulesEnabled) {
            // decide ETA or reservation based on options opened.
            String promissedOptionSelected = "reservation";
            if (fromReservationPartyList || fromReservationList) {
                promissedOptionSelected = "reservation";
            } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                promissedOptionSelected = "reservation";
            } else {
                promissedOptionSelected = "eta";
            }

            // name of the business-hours slot containing the selected time
            String label = "";
            // ETA mode assumes today: only hour, minute and AM/PM are set, on the current date.
            if (promissedOptionSelected.equalsIgnoreCase("eta")) {
                Calendar today = Calendar.getInstance();

                if (selectedHour == 12) {
                    today.set(Calendar.HOUR, 0);
                } else {
                    today.set(Calendar.HOUR, selectedHour);
                }

                today.set(Calendar.MINUTE, selectedMinute);
                if (amPm.equalsIgnoreCase("AM")) {
                    today.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    today.set(Calendar.AM_PM, Calendar.PM);
                }

                int weekDay = today.get(Calendar.DAY_OF_WEEK) - 1;
                ArrayList<String> operatingHours;
                BusinessHoursRepository businessHours = new BusinessHoursRepository(context);
                operatingHours = businessHours.getHourEntries(weekDay);
                for (String hours : operatingHours) {
                    // Slot entries look like "HH:mm-HH:mm-name". The split limit of 3 keeps any
                    // "-" inside the name part. The name part may hold several names joined by
                    // "@#@#@", and the first one is used.
                    String[] times = hours.split("-", 3);
                    String startTime = times[0];
                    String endTime = times[1];

                    String[] hoursArr = startTime.split(":");
                    int hourNewStart = Integer.parseInt(hoursArr[0]);
                    int mins = Integer.parseInt(hoursArr[1]);
                    String am = "AM";
                    // Hours above 12 become PM, so 17 gives 5 PM.
                    if (hourNewStart > 12) {
                        hourNewStart = hourNewStart - 12;
                        am = "PM";
                    }

                    // set time to calendar
                    Calendar calendarStart = Calendar.getInstance();
                    calendarStart.set(Calendar.HOUR, hourNewStart);
                    calendarStart.set(Calendar.MINUTE, mins);
                    if (am.equalsIgnoreCase("AM")) {
                        calendarStart.set(Calendar.AM_PM, Calendar.AM);
                    } else {
                        calendarStart.set(Calendar.AM_PM, Calendar.PM);
                    }

                    hoursArr = endTime.split(":");
                    int hourNew = Integer.parseInt(hoursArr[0]);
                    mins = Integer.parseInt(hoursArr[1]);
                    am = "AM";
                    if (hourNew > 12) {
                        hourNew = hourNew - 12;
                        am = "PM";
                    }

                    // set time to calendar
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.set(Calendar.HOUR, hourNew);
                    calendarEnd.set(Calendar.MINUTE, mins);
                    if (am.equalsIgnoreCase("AM")) {
                        calendarEnd.set(Calendar.AM_PM, Calendar.AM);
                    } else {
                        calendarEnd.set(Calendar.AM_PM, Calendar.PM);
                    }

                    // When several slots contain the time, the last one with a non-empty first
                    // name wins; slots without a name are skipped.
                    if (today.after(calendarStart) && today.before(calendarEnd)) {
                        // Need to set the name of new label
                        String tempName = times[2];
                        if (tempName.replace("@#@#@", "").isEmpty()) {
                            continue;
                        }
                        String[] arrayName = tempName.split("@#@#@");
                        if (arrayName[0].isEmpty()) {
                            continue;
                        }
                        label = arrayName[0];
                    }
                }
            } else {
                Calendar today = Calendar.getInstance();

                today.set(Calendar.DAY_OF_MONTH, selectedDay);
                today.set(Calendar.YEAR, selectedYear);
                today.set(Calendar.MONTH, selectedMonth);

                if (selectedHour == 12) {
                    today.set(Calendar.HOUR, 0);
                } else {
                    today.set(Calendar.HOUR, selectedHour);
                }

                today.set(Calendar.MINUTE, selectedMinute);
                if (amPm.equalsIgnoreCase("AM")) {
                    today.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    today.set(Calendar.AM_PM, Calendar.PM);
                }

                // selectedWeekday is 0 for Sunday, the same index that ETA mode gets from
                // DAY_OF_WEEK - 1.
                int weekDay = selectedWeekday;
                ArrayList<String> operatingHours;
                BusinessHoursRepository businessHours = new BusinessHoursRepository(context);
                operatingHours = businessHours.getHourEntries(weekDay);
                for (String hours : operatingHours) {
                    String[] times = hours.split("-", 3);
                    String startTime = times[0];
                    String endTime = times[1];

                    String[] hoursArr = startTime.split(":");
                    int hour = Integer.parseInt(hoursArr[0]);
                    int mins = Integer.parseInt(hoursArr[1]);
                    String am = "AM";
                    if (hour > 12) {
                        hour = hour - 12;
                        am = "PM";
                    }

                    // set time to calendar
                    Calendar calendarStart = (Calendar) today.clone();
                    // The slot bounds are cloned from the chosen date, so only their time differs
                    // from it.
                    calendarStart.set(Calendar.DAY_OF_MONTH, selectedDay);
                    calendarStart.set(Calendar.HOUR, hour);
                    calendarStart.set(Calendar.MINUTE, mins);
                    if (am.equalsIgnoreCase("AM")) {
                        calendarStart.set(Calendar.AM_PM, Calendar.AM);
                    } else {
                        calendarStart.set(Calendar.AM_PM, Calendar.PM);
                    }

                    hoursArr = endTime.split(":");
                    hour = Integer.parseInt(hoursArr[0]);
                    mins = Integer.parseInt(hoursArr[1]);
                    am = "AM";
                    if (hour > 12) {
                        hour = hour - 12;
                        am = "PM";
                    }

                    // set time to calendar
                    Calendar calendarEnd = (Calendar) today.clone();
                    calendarEnd.set(Calendar.DAY_OF_MONTH, selectedDay);
                    calendarEnd.set(Calendar.HOUR, hour);
                    calendarEnd.set(Calendar.MINUTE, mins);
                    if (am.equalsIgnoreCase("AM")) {
                        calendarEnd.set(Calendar.AM_PM, Calendar.AM);
                    } else {
                        calendarEnd.set(Calendar.AM_PM, Calendar.PM);
                    }

                    if (today.after(calendarStart) && today.before(calendarEnd)) {
                        // Need to set the name of new label
                        String tempName = times[2];
                        if (tempName.replace("@#@#@", "").isEmpty()) {
                            continue;
                        }
                        String[] arrayName = tempName.split("@#@#@");
                        if (arrayName[0].isEmpty()) {
                            continue;
                        }
                        label = arrayName[0];
                    }
                }
            }

            DurationRuleStore durationRules = new DurationRuleStore(context);
            // An empty label falls back to the default rule id. The result is a duration in
            // minutes, as text.
            String ruleBooking = durationRules.getDurationForSize(label.isEmpty() ? durationRules.getDefaultRuleId() : label, party.getSize());
            String ruleBooked = ruleBooking;

            String time = "";
            // Editing keeps the party's own stored duration instead of the rule's.
            if (editingDuration) {
                time = String.valueOf(party.getEstimatedServeDuration());
            } else {
                time = ruleBooked;
            }

            // Example: 45 minutes gives 45 / 5 = 9, then index 8, and confirmListener saves (8 +
            // 1) * 5 = 45. Durations under 5 give -1 and leave the wheel where it is.
            int eta_Value = Integer.parseInt(time);
            String temTime = String.valueOf(eta_Value / 5);
            int etaValue = Integer.parseInt(temTime);
            etaValue = etaValue - 1;

            if (etaValue >= 0) {
                // Any exception from moving the wheel is printed and ignored, and the wheel keeps
                // its position.
                try {
                    if (promissedOptionSelected.equalsIgnoreCase("eta")) {
                        durationWheel.setCurrentItem(etaValue);
                    } else {
                        reservationDurationWheel.setCurrentItem(etaValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens AddPartyResourcesDuration with request code 300. It passes the party and customer, the
     * flags that onCreate reads, and "open_edit_duration" when editing. A result of 301 from that
     * screen re-enables Next in onActivityResult.
     */
    private void startResourcesActivity() {
        Intent resourceIntent = new Intent(context, AddPartyResourcesDuration.class);
        if (partyRequest != null) {
            resourceIntent.putExtra("AddedPartyRequest", partyRequest);
        }
        if (fromReservationList) {
            resourceIntent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
        }
        if (fromReservationPartyList) {
            resourceIntent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
        }
        if (reservationDateText != null && !reservationDateText.isEmpty()) {
            resourceIntent.putExtra("ReservationDate", reservationDateText);
        }

        if (businessHoursAlerted) {
            resourceIntent.putExtra("businessHoursAlerted", true);
        }

        if (reservedTable != null && !reservedTable.isEmpty()) {
            resourceIntent.putExtra("ReservationTableNumber", reservedTable);
        }

        if (schedulingAlerted) {
            resourceIntent.putExtra("SchedulingAlerted", true);
        }

        if (editingDuration) {
            resourceIntent.putExtra("open_edit_duration", "yes");
        }

        resourceIntent.putExtra("AddedParty", party);
        resourceIntent.putExtra("customer", customer);
        resourceIntent.putExtra("isNewCustomer", isNewCustomer);
        startActivityForResult(resourceIntent, 300);
    }

    /**
     * Wires the back button, history panels, stats and the Next handler, and chooses the layout.
     * Reservation launches and party requests with an arrival get the reservation wheels through
     * setupWheelsForEdit; every other case gets the wait-time/ETA wheels through
     * setupWheelsForNewParty.
     */
    private void setupButtonsAndViews() {
        int state = 0;
        TextView cancelButton2;

        LinearLayout monitoringTabletLeft;
        LinearLayout monitoringTabletRight;
        cancelButton2 = findViewById(ResourceIds.backButton);
        monitoringTabletLeft = findViewById(ResourceIds.historyLayout);
        monitoringTabletRight = findViewById(ResourceIds.historyLayoutTablet);

        nextButton.setText(NoshUtils.getTranslation("add_party_next", context));
        cancelButton2.setTextColor(Color.parseColor("#32b7b5"));

        // Back returns result 301 to the caller and closes this screen.
        cancelButton2.setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(301, intent);
            finish();
        });

        // "Except10InchTablet" shows the left history panel unless "is_history" is false. Other
        // device types apply the same preference to the right-hand panel.
        if (deviceKind.equalsIgnoreCase("Except10InchTablet")) {
            monitoringTabletLeft.setVisibility(View.VISIBLE);

            if (!settings.getBoolean("is_history", true)) {
                monitoringTabletLeft.setVisibility(View.GONE);
            }

        } else {
            if (deviceKind.equalsIgnoreCase("7InchTablet")) {
                if (settings.getBoolean("is_history", true)) {
                    monitoringTabletRight.setVisibility(View.VISIBLE);
                } else {
                    monitoringTabletRight.setVisibility(View.GONE);
                }
            }

            if (settings.getBoolean("is_history", true)) {
                monitoringTabletRight.setVisibility(View.VISIBLE);
            } else {
                monitoringTabletRight.setVisibility(View.GONE);
            }
        }

        final InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for this window.
        imm.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);
        // updateStatsLabels reads party's size on tablets in waitlistState 0 or 1, so party must
        // already be set.
        updateStatsLabels();

        cancelButton2.setText(NoshUtils.getTranslation("action_back", context));
        if (editingDuration) {
            cancelButton2.setText(NoshUtils.getTranslation("action_cancel", context));
        }

        LinearLayout dateLayout = findViewById(ResourceIds.waitTimeLayout);
        LinearLayout callAheadLayout = findViewById(ResourceIds.reservationDurationLayout);
        LinearLayout dateLayoutFinal = findViewById(ResourceIds.reservationLayout);
        int savedState = settings.getInt("waitlistState", 0);
        state = savedState;
        boolean isTableNumberMandatory = settings.getBoolean("isTableNumberMandatory", false);
        TextView monitoringPromisedText = findViewById(ResourceIds.tabletWaitingLabel);
        TextView monitoringPromisedText4 = findViewById(ResourceIds.tabletAvgWaitLabel);

        if (fromReservationList || fromReservationPartyList || (partyRequest != null && partyRequest.getEstimatedArrival() != null)) {
            // reservation list
            if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet")) {
                monitoringPromisedText.setText(NoshUtils.getTranslation("display_groups", context));
                monitoringPromisedText4.setText(NoshUtils.getTranslation("display_people", context));
            }
            // The counts start on today, or, for party-list launches, on the date of the first
            // party shown in ReservationPartiesList.
            if (fromReservationList || (partyRequest != null && partyRequest.getEstimatedArrival() != null)) {
                Date date = new Date();
                updateDayCounts(date.getDate(), date.getMonth());
            } else if (fromReservationPartyList) {
                // new parties list
                if (ReservationPartiesList.instance != null) {
                    ArrayList<WaitlistEntry> partiesInDay = (ArrayList<WaitlistEntry>) ReservationPartiesList.instance.displayedParties;
                    if (partiesInDay.size() > 0) {
                        WaitlistEntry aParty = partiesInDay.get(0);
                        Date date = aParty.getEstimatedArrivalTime();
                        if (date != null) {
                            updateDayCounts(date.getDate(), date.getMonth());
                        }
                    }

                }
            }

            dateLayoutFinal.setVisibility(View.VISIBLE);

            // The ETA duration layout is hidden here, and the reservation duration layout is shown
            // only while duration rules are on.
            tableLayout.setVisibility(View.GONE);
            if (durationRulesEnabled) {
                callAheadLayout.setVisibility(View.VISIBLE);
            } else {
                callAheadLayout.setVisibility(View.GONE);
            }

            dateLayout.setVisibility(View.GONE);
            setupWheelsForEdit();
        } else {
            String waitingPromise = settings.getString("waitTimeEtaString", "waitTime");

            // Non-pro accounts with a mandatory table start with Next disabled in wait-time mode.
            if ((isTableNumberMandatory && waitingPromise.equals("waitTime")) && !isPro) {
                disableNextButton();
            }

            dateLayoutFinal.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);
            setupWheelsForNewParty();

            // The stats labels follow the saved mode, in waitlistState 2 or 3 only: waiting totals
            // in wait-time mode, today's group and people counts in ETA mode.
            if (waitingPromise.equalsIgnoreCase("waitTime")) {
                if (state == 3 || state == 2) {
                    if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet")) {
                        monitoringPromisedText.setText(NoshUtils.getTranslation("add_party_total_waiting", context));
                        monitoringPromisedText4.setText(NoshUtils.getTranslation("avg_party_waittime", context));
                    }
                    updateStatsLabels();
                }
            } else {
                if (state == 3 || state == 2) {
                    if (deviceKind.equalsIgnoreCase("10InchTablet") || deviceKind.equalsIgnoreCase("7InchTablet")) {
                        monitoringPromisedText.setText(NoshUtils.getTranslation("display_groups", context));
                        monitoringPromisedText4.setText(NoshUtils.getTranslation("display_people", context));
                    }

                    Date date = new Date();
                    updateDayCounts(date.getDate(), date.getMonth());
                }
            }
        }
        LinearLayout assignTableNumber = findViewById(ResourceIds.tableLayout);
        LinearLayout assignTableNumberShowHide = findViewById(ResourceIds.reservationTableLayout);

        // The wait-quotes section is hidden only when quotes are turned off and the account is
        // neither pro nor using resource management.
        if (settings.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff") && !isPro && !resourceManagementEnabled) {
            LinearLayout promise_wait_time_section;
            promise_wait_time_section = findViewById(ResourceIds.waitQuotesSection);
            promise_wait_time_section.setVisibility(View.GONE);
        }

        // With assignment hidden, the reserved table becomes the selection and the only pending
        // request, replacing the shared static NoshUtils.pendingRequests list. If that id resolves
        // to a resource, party gets it as its allocated list and its display name as the table
        // text.
        if (settings.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
            selectedTable = reservedTable;
            NoshUtils.pendingRequests = new ArrayList<>();
            if (reservedTable != null && !reservedTable.isEmpty()) {
                NoshUtils.pendingRequests.add(reservedTable);
            }

            ArrayList assignedTables = getAssignedTables();
            if (assignedTables.size() > 0) {
                ArrayList tables = new ArrayList();
                for (int p = 0; p < assignedTables.size(); p++) {
                    ResourceEntry tableInfo = (ResourceEntry) assignedTables.get(p);
                    if (tableInfo != null && !tableInfo.getResourceId().isEmpty()) {
                        tables.add(tableInfo.getResourceId());
                    }
                }

                party.setResourcesAllocated(tables);
                party.setTable(((ResourceEntry) assignedTables.get(0)).getDisplayName());
            }

            assignTableNumber.setVisibility(View.GONE);
            assignTableNumberShowHide.setVisibility(View.GONE);
        }

        nextButton.setOnClickListener(confirmListener);
    }

    /**
     * Handles Next. It drops double taps and writes the chosen time, wait, duration and table into
     * party. For pro accounts it then checks business hours and scheduling limits. Any warning
     * opens CustomAlertDialog with request 201; otherwise the resources screen opens directly.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // elapsedRealtime counts from boot and is not affected by wall-clock changes, so the
            // 2000 ms window holds even if the clock is reset.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) {
                // If less than 2 seconds have passed, ignore the click
                return;
            }

            // Update the last click time
            lastClickTime = SystemClock.elapsedRealtime();

            // Next stays disabled until onActivityResult or a later wheel or mode change enables
            // it.
            disableNextButton();

            String title = "";
            boolean availableHours = true;
            boolean ooo = false;
            String schedulingTitle = title;
            String confirmationTitle = NoshUtils.getTranslation("add_party_send_confirmation_text", context);

            if (fromReservationPartyList || fromReservationList || (partyRequest != null && partyRequest.getEstimatedArrival() != null)) {
                // new reservation from new reservations list or party list
                party.setEstimatedArrivalTime(getSelectedDateTime());
                // Reservation paths set the arrival. The serve duration comes from the reservation
                // wheel only for pro accounts whose assignment option is not "Hide"; index 8 gives
                // 45 minutes.
                if (isPro) {
                    if (!settings.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
                        int etaTime = reservationDurationWheel.getCurrentItem();
                        int eta = (etaTime + 1) * 5;
                        party.setEstimatedServeDuration(eta);
                    }
                }
            } else {
                // On the new-party path, wait-time mode saves the quoted minutes unless index 0 is
                // chosen, and ETA mode saves the arrival. The serve duration is taken from the ETA
                // duration wheel in both modes.
                if (timeModeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
                    if (selectedWaitLabel == null || !selectedWaitLabel.equals(waitMinuteValues[0])) {
                        setWaitMinutesFromLabel(selectedWaitLabel);
                        party.setEstimatedWait(selectedWaitMinutes);
                    }
                } else {
                    party.setEstimatedArrivalTime(getSelectedDateTime());
                }
                int etaTime = durationWheel.getCurrentItem();
                int eta = (etaTime + 1) * 5;
                party.setEstimatedServeDuration(eta);
            }

            if (selectedTable != null && selectedTable.length() > 0) {
                party.setTable(selectedTable);
            } else {
                party.setTable("");
            }

            if (timeModeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
                if (null != selectedWaitLabel) {
                    // Choosing index 0, no quoted wait, stamps the seated date as now, unless
                    // quotes are turned off. Every label except "5 mins" is stored for the
                    // "LastTime" option; "5 mins" is the default read back when nothing was
                    // stored.
                    if (selectedWaitLabel.equals(waitMinuteValues[0])) {
                        if (!settings.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
                            party.setSeatedDate(new Date());
                        }
                    }

                    if (!selectedWaitLabel.equalsIgnoreCase("5 mins")) {
                        settings.edit().putString("last_waited_minutes_entered", selectedWaitLabel).apply();
                    }
                }
            }

            // These checks run only for pro accounts with an arrival time. An alert already shown
            // by the caller counts only while the chosen date key equals reservationDateKey;
            // picking another day runs the check again. ooo ends true only when
            // isWithinBusinessHours returns false.
            if (party.getEstimatedArrivalTime() != null && isPro) {
                String promiseDateKey;
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                promiseDateKey = outputFormat.format(party.getEstimatedArrivalTime()).trim();

                if (!businessHoursAlerted) {
                    ooo = true;
                    availableHours = isWithinBusinessHours();
                    if (availableHours) {
                        ooo = false;
                    }
                } else {
                    if (!reservationDateKey.equalsIgnoreCase(promiseDateKey)) {
                        ooo = true;
                        availableHours = isWithinBusinessHours();
                        if (availableHours) {
                            ooo = false;
                        }
                    }
                }

                if (!schedulingAlerted) {
                    Date scheduledDate = getSelectedDateTime();
                    schedulingTitle = buildScheduleConflictText(scheduledDate, party.getSize());
                } else {
                    if (!reservationDateKey.equalsIgnoreCase(promiseDateKey)) {
                        Date scheduledDate = getSelectedDateTime();
                        schedulingTitle = buildScheduleConflictText(scheduledDate, party.getSize());
                    }
                }
            }

            // Party requests with an arrival repeat the checks with the request's size, and may
            // overwrite ooo and schedulingTitle from the block above.
            if (partyRequest != null && partyRequest.getEstimatedArrival() != null && isPro) {
                Date scheduledDate = getSelectedDateTime();
                String promiseDateKey;
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                promiseDateKey = outputFormat.format(scheduledDate).trim();

                if (!businessHoursAlerted) {
                    ooo = true;
                    availableHours = isWithinBusinessHours();
                    if (availableHours) {
                        ooo = false;
                    }
                } else {
                    if (!reservationDateKey.equalsIgnoreCase(promiseDateKey)) {
                        ooo = true;
                        availableHours = isWithinBusinessHours();
                        if (availableHours) {
                            ooo = false;
                        }
                    }
                }

                if (!schedulingAlerted) {
                    schedulingTitle = buildScheduleConflictText(scheduledDate, partyRequest.getSize());
                } else {
                    if (!reservationDateKey.equalsIgnoreCase(promiseDateKey)) {
                        schedulingTitle = buildScheduleConflictText(scheduledDate, partyRequest.getSize());
                    }
                }

            }

            // first check for business hours before resources board check scheduling or confirmation alert at resource board
            boolean scheduling = true;
            // A non-blank scheduling text means a limit was exceeded.
            if (!schedulingTitle.trim().isEmpty()) {
                scheduling = false;
            }
            // The dialog receives "yes"/"no" flags for the business-hours and scheduling warnings.
            // The confirmation title switches to the email text when an arrival is set and
            // "res_confirm_text_email" is "email".
            if (ooo || !scheduling) {
                Intent intent = new Intent(context, CustomAlertDialog.class);
                String ooo_ = "no";
                if (ooo) {
                    ooo_ = "yes";
                }
                intent.putExtra("business_title", NoshUtils.getTranslation("outside_business_hours", context));
                intent.putExtra("business_check", ooo_);

                String scheduing_check = "no";
                if (!scheduling) {
                    scheduing_check = "yes";
                }
                intent.putExtra("schedule_title", schedulingTitle);
                intent.putExtra("schedule_check", scheduing_check);
                intent.putExtra("show_resources", "yes");

                if (party.getEstimatedArrivalTime() != null && settings.getString("res_confirm_text_email", "text").equalsIgnoreCase("email")) {
                    confirmationTitle = NoshUtils.getTranslation("add_party_send_confirmation_email", context);
                }
                intent.putExtra("confirm_title", confirmationTitle);
                intent.putExtra("confirm_check", "no");
                startActivityForResult(intent, 201);
            } else {
                startResourcesActivity();
            }
        }
    };

    /**
     * Result 301 for request 300 re-enables Next. For request 201, an OK result re-enables Next, a
     * "sendmessage" of "no" turns off the party's confirmation, and a "proceed" of "yes" continues
     * to the resources screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 301) {
            enableNextButton();
        }

        if (requestCode == 201) {
            if (resultCode == RESULT_OK && data != null) {
                enableNextButton();
                String decide = "";
                String send_msg = "";
                String main_screen = "";

                if (data.getExtras() != null) {
                    decide = data.getExtras().getString("proceed", "");
                    send_msg = data.getExtras().getString("sendmessage", "");
                    main_screen = data.getExtras().getString("backpress", "");
                    data.getExtras().getString("showresources", "");
                }

                if (main_screen.equalsIgnoreCase("yes")) {
                    enableNextButton();
                }

                if (send_msg.equalsIgnoreCase("no")) {
                    party.setSendConfirmation(false);
                }

                if (decide.equalsIgnoreCase("yes")) {
                    startResourcesActivity();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context that onCreate used for the running API level.
        if (finishReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(finishReceiver);
            } else {
                unregisterReceiver(finishReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Wheel adapter over a string array. Text is normal weight, size 18 on "Except10InchTablet"
     * and 22 on other devices.
     */
    private class StringArrayAdapter extends ArrayWheelAdapter {
        String label;
        String[] items;
        int currentIndex;

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index most recently drawn, then delegates to the base adapter.
            currentIndex = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(null, Typeface.NORMAL);
        }

        private StringArrayAdapter(Context context, String[] items, String label) {
            super(context, items);
            this.label = label;
            this.items = items;
            if (deviceKind.equalsIgnoreCase("Except10InchTablet")) {
                this.setTextSize(18);
            } else {
                this.setTextSize(22);
            }
        }
    }

    /**
     * Offers 365 days starting at the given date. add crosses into the next year, as in the
     * listeners.
     */
    private class DateWheelAdapter extends BaseWheelAdapter {
        /**
         * Start of the range: position n shows startDate plus n days, for positions 0 to 364.
         * getItem clones it, so drawing never changes the stored calendar.
         */
        Calendar startDate;
        final int numDays = 365 - 1;

        private DateWheelAdapter(Context context, Calendar date) {
            super(context, LayoutIds.dateWheelItem, 0);
            startDate = date;
            setItemTextResource(ResourceIds.dateLabel);
        }

        /**
         * Returns empty text because getItem writes both labels itself after the base view is
         * built.
         */
        @Override
        protected CharSequence getItemText(int position) {
            return "";
        }

        @Override
        public int getItemsCount() {
            return 365;
        }

        @Override
        public View getItem(int position, View cachedView, ViewGroup parent) {
            Calendar clone = (Calendar) startDate.clone();

            clone.add(Calendar.DAY_OF_YEAR, position);
            View view = super.getItem(position, cachedView, parent);
            TextView dayNumber;
            TextView monthName;
            dayNumber = view.findViewById(ResourceIds.dayOfWeekLabel);

            // Position 0 shows a blank weekday and the translated "today". Other positions show
            // the localized short weekday, looked up by its lower-case English abbreviation, with
            // the English text also passed in.
            if (position == 0) {
                dayNumber.setText("");
            } else {
                DateFormat dateFormat = new SimpleDateFormat("EEE", java.util.Locale.US);
                dayNumber.setText(NoshUtils.getLocalizedString(dateFormat.format(clone.getTime()).toLowerCase(), context, dateFormat.format(clone.getTime())));
            }

            monthName = view.findViewById(ResourceIds.dateLabel);
            if (position == 0) {
                monthName.setText(NoshUtils.getTranslation("reservation_list_today", context));
            } else {
                // The month key is "m_s_" plus the lower-case English month abbreviation, and the
                // day number follows after a space.
                DateFormat dateFormat = new SimpleDateFormat("MMM", java.util.Locale.US);
                DateFormat dayFormat = new SimpleDateFormat("d", java.util.Locale.US);
                monthName.setText(
                        NoshUtils.getLocalizedString(
                                "m_s_" + dateFormat.format(clone.getTime()).toLowerCase(),
                                context,
                                dateFormat.format(clone.getTime())) + " " + dayFormat.format(clone.getTime())
                );
            }
            return view;
        }
    }
}
