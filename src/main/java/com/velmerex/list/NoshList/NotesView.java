/*
 * A single activity serves as a picker screen for many small choices: quick notes, an estimated
 * arrival time, a table or assignment, a quoted wait, a server duration, a timezone, a country, an
 * industry, a state, a section, or a set of resources. onCreate reads the "ManageActivityFor"
 * extra as the mode, shows only the views that mode needs and attaches its listeners. Most modes
 * close as soon as a row is tapped, handing the choice back through setResult; returnResult gives
 * each of its modes a distinct result code and extra key, and the remaining list modes use code 1.
 * In ETA mode, four wheels write into the shared selected* fields; on Done, buildSelectedDate
 * combines them and isWithinBusinessHours checks the result. In resource mode, a sortable list
 * keeps its selection in the static NoshUtils.pendingRequests list, and Done returns that list.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.ResultListAdapter;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.BusinessHoursRepository;
import app.waitlist.NoteDatabase;
import app.waitlist.WaitlistEntry;
import app.waitlist.PlaceNote;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.waitlist2.AppPreferences;
import app.waitlist2.ItemListAdapter;

import analytics.AppLogger;

import wheel.BaseWheelAdapter;
import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;

public class NotesView extends Activity {

    /**
     * Strings shown by the quotedWait, serverDuration, timezone, countries and state or industry
     * modes, kept so the row click handler can read back the tapped entry by position.
     */
    private ArrayList listItems;
    private EditText noteEditText;
    private ListView listView;
    /**
     * etaDate is built only when Done is pressed in ETA mode; reservationDate comes from the "eta"
     * long extra and sets the slot for the reservation resource list.
     */
    private Date etaDate, reservationDate;
    /**
     * Values chosen in the table, quoted wait and duration modes, held until returnResult copies
     * them into the result intent; manageFor is the mode string every branch tests.
     */
    private String selectedTable, selectedQuotedWait, manageFor, selectedServerDuration;
    private WaitlistEntry party;
    private String[] minuteOptions;
    private String[] amPmOptions;
    private String[] hourOptions;
    /**
     * Wheel state shared by the listeners and buildSelectedDate: month is zero-based as in
     * Calendar, and weekday is 0 for Sunday through 6 for Saturday.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedWeekday;
    private int selectedHour;
    private int selectedMinute;
    private String selectedAmPm;
    private WheelView amPmWheel;
    private WheelView minuteWheel;
    private WheelView hourWheel;
    private WheelView dateWheel;
    private SharedPreferences prefs;
    /**
     * sectionGroups backs the section list, so a click returns the group object at the tapped
     * position; selectedResourceNames seeds the resource selection from the intent.
     */
    private ArrayList sectionGroups, selectedResourceNames;
    /**
     * Cleared each time a sort spinner is rebuilt, so the selection callback fired by the first
     * setSelection is ignored and only later user choices re-sort the list.
     */
    private boolean spinnerInitialized = false;
    private Spinner sortSpinner;
    /**
     * reAdd adds a "re-add-result" marker to the ETA result; editParty stops notes and results
     * from being sent on back or Done in some modes.
     */
    private boolean reAdd, editParty;

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12"; it builds the
     * "HH:mm" and date parts of the reservation slot string.
     */
    private String formatTwoDigits(int value) {
        String formatted;
        if (value < 10) {
            formatted = "0" + String.valueOf(value);
        } else {
            formatted = String.valueOf(value);
        }
        return formatted;
    }

    /**
     * Joins the hour wheel, the AM/PM and minute fields and the chosen month and day into one
     * Date. The hour is read directly from the wheel, while the minute and AM/PM come from fields
     * the wheel listeners keep current. Seconds and milliseconds stay as they are at the moment of
     * the call.
     */
    private Date buildSelectedDate() {
        Date selectedDate = null;
        selectedHour = Integer.valueOf(hourOptions[hourWheel.getCurrentItem()]);

        // Converts the 12-hour wheel value to 24-hour form: 3 PM becomes 15, 12 PM stays 12, and
        // 12 AM becomes 0.
        if (selectedAmPm.equals("PM") && selectedHour != 12) {
            selectedHour = selectedHour + 12;
        } else if (selectedHour == 12 && selectedAmPm.equals("AM")) {
            selectedHour = 0;
        }
        // Starts from the current moment, so the year defaults to this year before the rollover
        // check below.
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.set(Calendar.HOUR_OF_DAY, selectedHour);
        selectedCal.set(Calendar.MINUTE, selectedMinute);
        // Today's month and day are read before the calendar is moved, so the comparison uses
        // today and not the selected date.
        int currentMonth = selectedCal.get(Calendar.MONTH);
        int currentDay = selectedCal.get(Calendar.DAY_OF_MONTH);

        // A date earlier in the year than today belongs to next year
        if (selectedMonth < currentMonth || (selectedMonth == currentMonth && selectedDay < currentDay)) {
            selectedCal.add(Calendar.YEAR, 1);
        }
        // Month and day are set after the year is added. For example, with the current month 11
        // and a selection of month 0, day 2, the year rises by one first and then the month and
        // day are applied.
        selectedCal.set(Calendar.MONTH, selectedMonth);
        selectedCal.set(Calendar.DAY_OF_MONTH, selectedDay);
        selectedDate = selectedCal.getTime();
        return selectedDate;
    }

    /**
     * Copies this mode's choice into a result intent under the key the caller reads, together with
     * a mode-specific result code: 16 notes, 17 table, 18 quoted wait, 19 ETA, 25 duration. Modes
     * not listed here set no result. Callers always call finish afterwards.
     */
    private void returnResult() {
        Intent intent = new Intent();
        // Outside edit mode, non-empty typed text is added to the shared
        // AddPartyPrimary.selectedNotes list next to any notes ticked in the list; the trimmed
        // text is returned either way.
        if (manageFor.equals("quickNotes")) {
            String currentNotes = noteEditText.getText().toString().trim();
            if (currentNotes.length() > 0 && !editParty) {
                AddPartyPrimary.selectedNotes.add(currentNotes);
            }
            intent.putExtra("currentNote", currentNotes);
            // ETA results carry the date both as Date.toString text and as epoch milliseconds
            // under separate keys.
            setResult(16, intent);
        } else if (manageFor.equals("eta") && reAdd) {
            intent.putExtra("selectedEta", etaDate.toString());
            intent.putExtra("selectedEtaLong", etaDate.getTime());
            intent.putExtra("re-add-result", "yes");
            setResult(19, intent);
        } else if (manageFor.equals("eta") && !reAdd) {
            intent.putExtra("selectedEta", etaDate.toString());
            intent.putExtra("selectedEtaLong", etaDate.getTime());
            setResult(19, intent);
        } else if (manageFor.equals("tableNumber")) {
            intent.putExtra("selectedResource", selectedTable);
            setResult(17, intent);
        } else if (manageFor.equals("quotedWait")) {
            intent.putExtra("selectedQuotedWait", selectedQuotedWait);
            setResult(18, intent);
        } else if (manageFor.equals("serverDuration")) {
            intent.putExtra("serverDuration", selectedServerDuration);
            setResult(25, intent);
        }
    }

    /**
     * Positions all four wheels to show the party's estimated arrival time, and sets the selected
     * month, day, weekday, hour, minute and AM/PM fields from it. It must run after the wheel
     * adapters and option arrays exist, because it indexes into those arrays.
     */
    private void initPickersFromNow() {
        Date when = party.getEstimatedArrivalTime();
        Calendar whenCal = Calendar.getInstance();
        whenCal.setTime(party.getEstimatedArrivalTime());
        selectedMonth = whenCal.get(Calendar.MONTH);
        selectedDay = whenCal.get(Calendar.DAY_OF_MONTH);
        // Calendar numbers Sunday as 1, so subtracting one gives 0 for Sunday through 6 for
        // Saturday.
        selectedWeekday = whenCal.get(Calendar.DAY_OF_WEEK) - 1;
        String dateString = NoshUtils.monthName(selectedMonth) + " " + selectedDay;
        // Both formats use Locale.US, so "hh" yields 01 to 12 and "aa" yields "AM" or "PM",
        // matching the hour and AM/PM option strings compared below.
        SimpleDateFormat format = new SimpleDateFormat("hh", Locale.US);
        SimpleDateFormat amPmFormat = new SimpleDateFormat("aa", Locale.US);
        // The zero-padded "hh" text parses as an int, so "09" becomes 9 and can be compared
        // numerically with the hour options.
        selectedHour = Integer.parseInt(format.format(when));
        selectedMinute = whenCal.get(Calendar.MINUTE);
        selectedAmPm = amPmFormat.format(when);

        // Options are compared as integers, so an option text like "09" still matches hour 9; if
        // no option matches, the wheel keeps its current item.
        for (int i = 0; i < hourOptions.length; i++) {
            if (selectedHour == Integer.valueOf(hourOptions[i])) {
                hourWheel.setCurrentItem(i);
                break;
            }
        }

        // Snap the minute wheel to the matching option or the one just below it
        for (int i = 0; i < minuteOptions.length; i++) {
            // A minute past the last option snaps to the last item; for example, if the last
            // option were 55, minute 58 would select it.
            if (selectedMinute > Integer.valueOf(minuteOptions[minuteOptions.length - 1])) {
                minuteWheel.setCurrentItem(minuteOptions.length - 1);
                break;
            }
            if (selectedMinute == Integer.valueOf(minuteOptions[i])) {
                minuteWheel.setCurrentItem(i);
                break;
            }
            // The first option larger than the minute means the previous option is the closest one
            // at or below it, so the wheel is set one step back.
            if (selectedMinute < Integer.valueOf(minuteOptions[i])) {
                minuteWheel.setCurrentItem(i - 1);
                break;
            }
        }

        // The case-insensitive match lets "AM"/"PM" from the formatter select the option even if
        // the resource text differs in case.
        for (int i = 0; i < amPmOptions.length; i++) {
            if (selectedAmPm.equalsIgnoreCase(amPmOptions[i])) {
                amPmWheel.setCurrentItem(i);
                break;
            }
        }

        // Searches the next 365 days, counting from today as offset 0, for the day whose US "MMM
        // d" text equals dateString. The matching offset is also the date wheel index, because
        // DayWheelAdapter counts days from today the same way. If no day matches, the wheel does
        // not move.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);
        for (int li = 0; li < 365; li++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, li);
            if (dateFormat.format(calendar.getTime()).equalsIgnoreCase(dateString)) {
                dateWheel.setCurrentItem(li);
                break;
            }
        }
    }

    /**
     * Loads the option arrays, attaches an adapter to each wheel, positions the wheels from the
     * party's arrival time, and then attaches change listeners. The listeners are added last, so
     * the positioning calls in initPickersFromNow do not reach them.
     */
    private void setupEtaPickers() {
        Calendar minDate = Calendar.getInstance(Locale.US);
        prefs = NoshListDatabaseHelper.getPreferences(this);
        minuteOptions = getResources().getStringArray(ArrayRes.minutes);
        amPmOptions = getResources().getStringArray(ArrayRes.ampm);
        hourOptions = getResources().getStringArray(ArrayRes.hours);
        // The date wheel starts at the moment of this call, so index n is n days from today, which
        // is the same offset the date listener adds back.
        dateWheel.setViewAdapter(new DayWheelAdapter(this, minDate));
        hourWheel.setViewAdapter(new TextWheelAdapter(this, hourOptions, hourOptions[0]));
        minuteWheel.setViewAdapter(new TextWheelAdapter(this, minuteOptions, minuteOptions[0]));
        amPmWheel.setViewAdapter(new TextWheelAdapter(this, amPmOptions, amPmOptions[0]));
        // The party must already be set, because initPickersFromNow reads its estimated arrival
        // time.
        initPickersFromNow();
        // Re-reads the fields from the wheels after positioning, so an arrival minute that was
        // snapped to a lower option is stored as the option value and not the raw minute.
        selectedMinute = Integer.valueOf(minuteOptions[minuteWheel.getCurrentItem()]);
        selectedHour = Integer.valueOf(hourOptions[hourWheel.getCurrentItem()]);
        selectedAmPm = amPmOptions[amPmWheel.getCurrentItem()];

        // Each listener maps the new wheel index back to its option text, so the fields always
        // hold option values, ready for buildSelectedDate.
        OnWheelChangedListener hourListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedHour = Integer.valueOf(hourOptions[newValue]);
            }
        };
        OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedMinute = Integer.valueOf(minuteOptions[newValue]);
            }
        };
        OnWheelChangedListener amPmListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedAmPm = amPmOptions[newValue];
            }
        };
        // The date wheel index is an offset in days from today, so the listener rebuilds the real
        // day, month and weekday by adding that offset to the current date.
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar newDate = Calendar.getInstance(Locale.US);
                newDate.add(Calendar.DAY_OF_YEAR, newValue);
                selectedWeekday = newDate.get(Calendar.DAY_OF_WEEK);
                selectedWeekday = selectedWeekday - 1;
                selectedDay = newDate.get(Calendar.DAY_OF_MONTH);
                selectedMonth = newDate.get(Calendar.MONTH);
            }
        };
        // From this point on, every wheel movement updates its field immediately. Done therefore
        // needs no extra read, apart from the hour, which buildSelectedDate reads again itself.
        hourWheel.addChangingListener(hourListener);
        minuteWheel.addChangingListener(minuteListener);
        amPmWheel.addChangingListener(amPmListener);
        dateWheel.addChangingListener(dateListener);
    }

    /**
     * Builds the waitlist resource picker: an eight-way sort spinner, a multi-choice list of
     * resources sorted by the stored preference, and click handling that edits
     * NoshUtils.pendingRequests. Choosing a new sort saves it and calls this method again, which
     * rebuilds the adapter, the listeners and the selection list from selectedResourceNames.
     */
    private void loadWaitlistPartyList() {
        View view = getCurrentFocus();
        // Reset before setAdapter and setSelection, so the spinner callback they trigger is
        // swallowed instead of causing endless reloads.
        spinnerInitialized = false;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The position of each label in this array matches the stored sort preference and the
        // sortMode switch below.
        String[] sortOptions = {
                NoshUtils.getTranslation("sort_abc", this),
                NoshUtils.getTranslation("sort_time", this),
                NoshUtils.getTranslation("sort_size_abc", this),
                NoshUtils.getTranslation("sort_size_time", this),
                NoshUtils.getTranslation("sort_status_abc", this),
                NoshUtils.getTranslation("sort_status_time", this),
                NoshUtils.getTranslation("sort_section_abc", this),
                NoshUtils.getTranslation("sort_section_time", this)
        };
        // Styles the closed spinner: the minimum width of 170 dp is converted to pixels with
        // rounding, so a density of 2.0 gives 340 px.
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sortOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);
                float scale = this.getContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (170 * scale + 0.5f);
                v.setMinimumWidth(pixels);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(Color.parseColor("#32b7b5"));

                // Positions 2 to 7 show a short column label (size, status or section) in the
                // closed spinner instead of the full option text; positions 0 and 1 keep the
                // option text.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        tv.setText(NoshUtils.getTranslation("waitlist_header_size", NotesView.this));
                        break;
                    case 3:
                        tv.setText(NoshUtils.getTranslation("waitlist_header_size", NotesView.this));
                        break;
                    case 4:
                        tv.setText(NoshUtils.getTranslation("waitlist_header_status", NotesView.this));
                        break;
                    case 5:
                        tv.setText(NoshUtils.getTranslation("waitlist_header_status", NotesView.this));
                        break;
                    case 6:
                        tv.setText(NoshUtils.getTranslation("edit_layout_section", NotesView.this));
                        break;
                    case 7:
                        tv.setText(NoshUtils.getTranslation("edit_layout_section", NotesView.this));
                        break;
                }
                return v;
            }
        };
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        // Reacts only after the first callback, saving the chosen position and rebuilding the list
        // with the new sort.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view,
                    int position, long id) {
                if (spinnerInitialized) {
                    AppPreferences.setSelectedSortTypeAddParty(position, NotesView.this);
                    loadWaitlistPartyList();
                } else {
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // A stored value of 100 selects position 1 and keeps "time". Positions 0 to 5 map to named
        // modes, and values not listed in the switch keep "time" as well.
        String sortMode = "time";
        int sortPreference = AppPreferences.getSelectedSortTypeAddParty(this);
        if (sortPreference == 100) {
            sortSpinner.setSelection(1);
        } else {
            sortSpinner.setSelection(sortPreference);
            switch (sortPreference) {
                case 0:
                    sortMode = "abc";
                    break;
                case 1:
                    sortMode = "time";
                    break;
                case 2:
                    sortMode = "sizeabc";
                    break;
                case 3:
                    sortMode = "sizetime";
                    break;
                case 4:
                    sortMode = "statusabc";
                    break;
                case 5:
                    sortMode = "statustime";
                    break;
            }
        }
        sortSpinner.setVisibility(View.VISIBLE);
        // Loads the resource rows in the chosen order; the same list backs the adapter and the
        // click handler, so positions line up.
        ArrayList<ResourceEntry> data = new ResourceRepository(this).querySummaries(sortMode, 0L, "",
                "asc", "", 0).getPrimary();
        // A parallel list of ids, so the first preselected resource can be found by index.
        ArrayList<String> ids = new ArrayList<>();
        for (ResourceEntry resource : data) {
            ids.add(resource.getResourceId());
        }
        ResultListAdapter resultListAdapter = new ResultListAdapter(data, this);
        listView.setVisibility(View.VISIBLE);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A new list replaces the shared one and is seeded with the resources passed in, so
        // earlier selections on other screens don't carry over; the adapter and the click handler
        // share this list.
        NoshUtils.pendingRequests = new ArrayList<>();
        NoshUtils.pendingRequests.addAll(selectedResourceNames);
        listView.setAdapter(resultListAdapter);
        // Scrolls so that the first preselected row sits fourth from the top: index 10 scrolls to
        // 7. Rows at index 3 or below, and ids that are not found (-1), leave the list at the top.
        if (NoshUtils.pendingRequests.size() > 0) {
            int selectionIndex = ids.indexOf(NoshUtils.pendingRequests.get(0));
            if (selectionIndex > 3) {
                listView.setSelection(selectionIndex - 3);
            }
        }
        // A second tap on a selected row always removes it. In waitlist states 2 and 3, tapping a
        // new row replaces the whole selection; in any other state the row is added to the
        // selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ResourceEntry selectedEntity = data.get(position);
                int waitState = prefs.getInt("waitlistState", 0);
                // States 2 and 3 allow only a single selection
                if (waitState == 3 || waitState == 2) {
                    if (NoshUtils.pendingRequests.contains(selectedEntity.getResourceId())) {
                        NoshUtils.pendingRequests.remove(selectedEntity.getResourceId());
                    } else {
                        NoshUtils.pendingRequests.clear();
                        NoshUtils.pendingRequests.add(selectedEntity.getResourceId());
                    }
                } else if (NoshUtils.pendingRequests.contains(selectedEntity.getResourceId())) {
                    NoshUtils.pendingRequests.remove(selectedEntity.getResourceId());
                } else {
                    NoshUtils.pendingRequests.add(selectedEntity.getResourceId());
                }
                // Redraws the rows, so the changed pendingRequests is reflected on screen.
                resultListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the reservation resource picker: the same structure as the waitlist version, but with
     * three sort options saved under "reservation_sort", and rows computed for the slot at
     * reservationDate. A sort change reloads through this method again.
     */
    private void loadReservationList() {
        View view = getCurrentFocus();
        // Reset so the callback fired by setSelection below is ignored and does not cause a
        // reload.
        spinnerInitialized = false;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Three labels whose positions 0, 1 and 2 correspond to "abc", "size" and "status" below.
        String[] sortOptions = {
                NoshUtils.getTranslation("sort_abc", this),
                NoshUtils.getTranslation("waitlist_header_size", this),
                NoshUtils.getTranslation("waitlist_header_status", this)
        };
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sortOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);
                float scale = this.getContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (170 * scale + 0.5f);
                v.setMinimumWidth(pixels);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(Color.parseColor("#32b7b5"));
                return v;
            }
        };
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        // After the initial callback, each choice is saved with apply and the list is rebuilt for
        // the same slot time.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view,
                    int position, long id) {
                if (spinnerInitialized) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("reservation_sort", position);
                    editor.apply();
                    loadReservationList();
                } else {
                    spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // The default of 100 means nothing was saved: it selects position 2 and keeps "status". A
        // saved 2 also keeps "status", because the switch lists only 0 and 1.
        String sortMode = "status";
        int sortPreference = prefs.getInt("reservation_sort", 100);
        if (sortPreference == 100) {
            sortSpinner.setSelection(2);
        } else {
            sortSpinner.setSelection(sortPreference);
            switch (sortPreference) {
                case 0:
                    sortMode = "abc";
                    break;
                case 1:
                    sortMode = "size";
                    break;
            }
        }
        sortSpinner.setVisibility(View.VISIBLE);
        // prefs was already loaded in onCreate, before this method is reached from resource mode.
        ResourceRepository dataSource = new ResourceRepository(this);
        Calendar cal = Calendar.getInstance();
        cal.setTime(reservationDate);
        // Builds a "yyyy-MM-dd HH:mm" slot string in the device time zone; Calendar months start
        // at 0, so month index 2 is written as "03".
        String slotTime = cal.get(Calendar.YEAR) + "-" + formatTwoDigits(cal.get(
                Calendar.MONTH) + 1) + "-" + formatTwoDigits(cal.get(
                Calendar.DAY_OF_MONTH)) + " " + formatTwoDigits(cal.get(
                Calendar.HOUR_OF_DAY)) + ":" + formatTwoDigits(cal.get(Calendar.MINUTE));
        // Rows for the slot. The final local lets the click handler below read them by position.
        final ArrayList<ResourceEntry> resources = dataSource.buildAvailability(sortMode, slotTime, 0, null);
        ArrayList<String> ids = new ArrayList<>();
        for (ResourceEntry resource : resources) {
            ids.add(resource.getResourceId());
        }
        ResultListAdapter resultListAdapter = new ResultListAdapter(resources, this);
        listView.setVisibility(View.VISIBLE);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Replaces the shared selection list and seeds it with the passed-in names, as the
        // waitlist version does.
        NoshUtils.pendingRequests = new ArrayList<>();
        NoshUtils.pendingRequests.addAll(selectedResourceNames);
        listView.setAdapter(resultListAdapter);
        if (NoshUtils.pendingRequests.size() > 0) {
            int selectionIndex = ids.indexOf(NoshUtils.pendingRequests.get(0));
            // Keeps three rows above the preselected one when scrolling, so index 8 scrolls to 5.
            int middlePosition = 3;
            if (selectionIndex > middlePosition) {
                listView.setSelection(selectionIndex - middlePosition);
            }
        }
        // Same selection rules as the waitlist list: states 2 and 3 allow one resource, other
        // states toggle freely, and a tap on a selected row clears it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ResourceEntry selectedEntity = resources.get(position);
                int state = prefs.getInt("waitlistState", 0);
                if (state == 3 || state == 2) {
                    if (NoshUtils.pendingRequests.contains(selectedEntity.getResourceId())) {
                        NoshUtils.pendingRequests.remove(selectedEntity.getResourceId());
                    } else {
                        NoshUtils.pendingRequests.clear();
                        NoshUtils.pendingRequests.add(selectedEntity.getResourceId());
                    }
                } else if (NoshUtils.pendingRequests.contains(selectedEntity.getResourceId())) {
                    NoshUtils.pendingRequests.remove(selectedEntity.getResourceId());
                } else {
                    NoshUtils.pendingRequests.add(selectedEntity.getResourceId());
                }
                resultListAdapter.notifyDataSetChanged();
            }
        });
    }

    // A closed day always fails; for "slot" checks on a day with specific hours,
    // the time must fall inside one of that day's ranges (with a minute of slack).
    private boolean isWithinBusinessHours(Date date, String arrivalType) {
        // A null date is always allowed. Any day status other than "closed" or "specific_hours"
        // also passes.
        boolean shouldAllow = true;
        if (date != null) {
            Calendar reservationCal = Calendar.getInstance();
            reservationCal.setTime(date);
            // Gives 0 for Sunday through 6 for Saturday, the day index used by the business-hours
            // lookups.
            int day = reservationCal.get(Calendar.DAY_OF_WEEK) - 1;
            BusinessHoursRepository store = new BusinessHoursRepository(this);
            String dayStatus = store.getDayStatus(day);
            if (arrivalType.equalsIgnoreCase("slot")) {
                if (dayStatus.equalsIgnoreCase("specific_hours")) {
                    shouldAllow = false;
                    // Each entry is read as "H:mm-H:mm", split first on "-" and then on ":". Every
                    // range is checked, with no early exit, so one matching range is enough.
                    ArrayList<String> hours = store.getHourEntries(day);
                    for (String hour : hours) {
                        String[] times = hour.split("-");
                        int startHour = Integer.valueOf(times[0].split(":")[0]);
                        int startMinute = Integer.valueOf(times[0].split(":")[1]);
                        int endHour = Integer.valueOf(times[1].split(":")[0]);
                        int endMinute = Integer.valueOf(times[1].split(":")[1]);
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(date);
                        startCal.set(Calendar.HOUR_OF_DAY, startHour);
                        startCal.set(Calendar.MINUTE, startMinute);
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(date);
                        endCal.set(Calendar.HOUR_OF_DAY, endHour);
                        endCal.set(Calendar.MINUTE, endMinute);
                        // before and after exclude their boundaries, so widening each side by one
                        // minute makes the whole-minute boundaries inclusive. In a 09:00-17:00
                        // range, a time of exactly 17:00 is accepted and 17:01 is not, because the
                        // calendars share the date's seconds.
                        startCal.add(Calendar.MINUTE, -1);
                        endCal.add(Calendar.MINUTE, 1);
                        if (reservationCal.before(endCal) && reservationCal.after(startCal)) {
                            shouldAllow = true;
                        }
                    }
                } else if (dayStatus.equalsIgnoreCase("closed")) {
                    shouldAllow = false;
                }
            } else if (dayStatus.equalsIgnoreCase("closed")) {
                shouldAllow = false;
            }
        }
        return shouldAllow;
    }

    /**
     * ETA mode closes without a result, so a back press discards the picked time. Other modes
     * report their current choice through returnResult first, unless a party is being edited.
     */
    @Override
    public void onBackPressed() {
        if (manageFor.equalsIgnoreCase("tableNumber")) {
            finish();
        }
        if (manageFor.equalsIgnoreCase("eta")) {
            finish();
        } else {
            if (!editParty) {
                returnResult();
            }
            finish();
        }
    }

    /**
     * Configures the screen for the mode given in "ManageActivityFor". The shared views are looked
     * up first, and then one branch per mode sets the title, the visible views and the list
     * adapter. For every mode except resourceName, the generic back, Done and row-click listeners
     * are attached afterwards; they read each mode's state fields and finish with a result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.notes_view);
        prefs = NoshListDatabaseHelper.getPreferences(this);
        // When this flag is false the date wheel is hidden, so only the time can change and the
        // day stays at the one from the party's arrival time.
        boolean isStarred = prefs.getBoolean("isPremium", false);
        Button backBtn = (Button) findViewById(ResourceIds.btn_back);
        Button doneBtn = (Button) findViewById(ResourceIds.btn_done);
        noteEditText = (EditText) findViewById(ResourceIds.note_edit_text);
        TextView titleTextView = (TextView) findViewById(ResourceIds.title_text);
        titleTextView.setText(NoshUtils.getTranslation("action_add_notes", this));
        // The extras bundle must be present, since it is read without a null check and supplies
        // the mode and the re_add and edit_party flags.
        Bundle bundle = getIntent().getExtras();
        String value = bundle.getString("ManageActivityFor");
        manageFor = value;
        reAdd = getIntent().getExtras().getBoolean("re_add");
        editParty = getIntent().getExtras().getBoolean("edit_party");
        dateWheel = (WheelView) findViewById(ResourceIds.wheel_date);
        hourWheel = (WheelView) findViewById(ResourceIds.wheel_hour);
        amPmWheel = (WheelView) findViewById(ResourceIds.wheel_ampm);
        minuteWheel = (WheelView) findViewById(ResourceIds.wheel_minute);
        LinearLayout etaLayout = (LinearLayout) findViewById(ResourceIds.eta_layout);
        sortSpinner = (Spinner) findViewById(ResourceIds.sort_spinner);
        sortSpinner.setVisibility(View.GONE);

        if (!isStarred) {
            dateWheel.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(ResourceIds.list_view);
        NoteDatabase database = new NoteDatabase(this);
        // The notes are loaded for every mode, but they are used only by quickNotes. The order
        // clause sorts them case-insensitively.
        final ArrayList placeNotes = database.getNotes("NOTE COLLATE NOCASE ASC");
        SharedPreferences dataStore = NoshListDatabaseHelper.getPreferences(this);
        ArrayList tableNumbers = new ArrayList();
        String defaultValue = "";
        String storedValue = defaultValue;
        // The table list is stored as JSON array text; each element is converted to a string. If
        // no text is stored, the list stays empty.
        String resourcesCsv = dataStore.getString("tablenumbers", "").trim();
        if (resourcesCsv.length() > 0) {
            try {
                JSONArray resources = new JSONArray(resourcesCsv);
                for (int i = 0; i < resources.length(); i++) {
                    tableNumbers.add(resources.get(i).toString());
                }
            } catch (JSONException e) {
                // If parsing fails, the stack trace is printed and also written through AppLogger,
                // and the table list stays as it was when the error occurred.
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                AppLogger.log(this, "JSONException", "Details:- [ " + sw + " ]");
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                AppLogger.log(this, "Exception", "Details:- [ " + sw + " ]");
            }
        }
        if (manageFor != null) {
            if (manageFor.equals("quickNotes")) {
                // The party is only needed here in edit mode, to prefill its existing notes.
                party = (WaitlistEntry) getIntent().getSerializableExtra("party");
                titleTextView.setText(NoshUtils.getTranslation("adding_customer_notes", this));
                String defaultTitle = NoshUtils.getTranslation("default_add_new", this).
                        replace("[label]", NoshUtils.getTranslation("label_quick_note", this));
                noteEditText.setHint(defaultTitle);
                if (editParty) {
                    noteEditText.setText(party.getNotes());
                    doneBtn.setVisibility(View.VISIBLE);
                    doneBtn.setEnabled(true);
                    doneBtn.setClickable(true);
                    doneBtn.setText("Done");
                    doneBtn.setTextColor(Color.parseColor("#79CBCE"));
                    // In edit mode, Done returns the text with RESULT_OK and does not add it to
                    // the shared selected notes.
                    doneBtn.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("currentNote", noteEditText.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                // List rows come from the saved notes; a tap toggles a note in the shared
                // selection, or prepends it to the text when editing.
                if (placeNotes != null) {
                    ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, placeNotes, "quickNotes", "");
                    listView.setAdapter(addEditItemAdapter);
                }
            } else if (manageFor.equals("eta")) {
                // The list and note field are hidden, and only the wheel layout and Done are
                // shown.
                noteEditText.setVisibility(View.GONE);
                party = (WaitlistEntry) getIntent().getSerializableExtra("party");
                titleTextView.setText(NoshUtils.getTranslation("waitlist_eta_section_header", this));

                listView.setVisibility(View.GONE);
                noteEditText.setVisibility(View.GONE);
                etaLayout.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);
                doneBtn.setText("Done");
                doneBtn.setTextColor(Color.parseColor("#79CBCE"));
                doneBtn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedHour = Integer.valueOf(hourOptions[hourWheel.getCurrentItem()]);
                        etaDate = buildSelectedDate();
                        // The "slot" rule requires the time to be inside the day's specific hours,
                        // while a closed day fails in every case.
                        boolean insideBusinessTiming = isWithinBusinessHours(etaDate, "slot");
                        if (!insideBusinessTiming) {
                            // Outside business hours the user is asked to confirm: Yes returns the
                            // time anyway, and No only closes the dialog so another time can be
                            // picked.
                            new AlertDialog.Builder(NotesView.this)
                                    .setTitle(NoshUtils.getTranslation("auto_adding_reservation", NotesView.this))
                                    .setMessage(NoshUtils.getTranslation("outside_business_hours", NotesView.this))
                                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", NotesView.this),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!editParty) {
                                                returnResult();
                                            }
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", NotesView.this), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            // In edit mode the screen closes without calling returnResult.
                            if (!editParty) {
                                returnResult();
                            }
                            finish();
                        }
                    }
                });
                // Runs after the party is read, because the pickers are positioned from its
                // arrival time.
                setupEtaPickers();
            } else if (manageFor.equals("tableNumber")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                // The title follows the saved assignment label setting. A custom setting uses its
                // own stored text, and an unknown value leaves the title empty.
                String settingKey = dataStore.getString("label_assignment", "Assignments");
                if (settingKey.equalsIgnoreCase("Assignments")) {
                    defaultValue = NoshUtils.getTranslation("waitlist_header_assign", this);
                } else if (settingKey.equalsIgnoreCase("Tables")) {
                    defaultValue = NoshUtils.getTranslation("tables_option", this);
                } else if (settingKey.equalsIgnoreCase("Staff")) {
                    defaultValue = NoshUtils.getTranslation("staff_option", this);
                } else if (settingKey.equalsIgnoreCase("custom")) {
                    defaultValue = dataStore.getString("label_custom_assignment", "Assignments");
                }
                storedValue = defaultValue;
                titleTextView.setText(storedValue);
                // The current table is passed to the adapter, and the click handler reads it again
                // to decide whether a tap clears it.
                final String currentResource = getIntent().getExtras().getString("tableNumber");
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, tableNumbers, String.valueOf(16),
                        currentResource);
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("quotedWait")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText(NoshUtils.getTranslation("add_party_waittime", this));
                final String currentWait = getIntent().getExtras().getString("quotedWait");
                ArrayList<String> timeItems = new ArrayList<>();
                listItems = timeItems;
                // Fills the list with the quoted wait options; the tapped string is returned as
                // is.
                NoshUtils.fillTimeOptions(listItems);
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, String.valueOf(8), currentWait);
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("serverDuration")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText("Duration");
                final String durationString = getIntent().getExtras().getString("serverDuration");
                listItems = new ArrayList<>();
                // Replaces the English unit words in each duration with translations. The longer
                // plural forms are checked first, because " min" and " hr" are also prefixes of "
                // mins" and " hrs" and would otherwise leave a stray "s".
                for (String duration : getResources().getStringArray(ArrayRes.durations)) {
                    if (duration.contains("mins")) duration = duration.replace(" mins", " " + NoshUtils.getTranslation("app_mins", this));
                    else if (duration.contains("min")) duration = duration.replace(" min", " " + NoshUtils.getTranslation("app_min", this));
                    if (duration.contains("hrs")) duration = duration.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", this));
                    else if (duration.contains("hr")) duration = duration.replace(" hr", " " + NoshUtils.getTranslation("app_hr", this));
                    listItems.add(duration);
                }
                int durationInt = Integer.parseInt(durationString);
                // Options are in 5-minute steps starting at 5
                int cellInt = Integer.parseInt(String.valueOf(durationInt / 5)) - 1;
                int pos = 0;
                if (cellInt >= 0) pos = cellInt;
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "serverDuration", (String) listItems.get(pos));
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("timezone")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText(NoshUtils.getTranslation("timezone", this));
                String[] timeZones = getResources().getStringArray(ArrayRes.timezone);
                listItems = new ArrayList(Arrays.asList(timeZones));
                // The stored value is a position in the timezone array; 5 is used when nothing is
                // stored.
                int defaultTimezoneIndex = prefs.getInt("timezone", 5);
                String timeZone = (String) listItems.get(defaultTimezoneIndex);
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "timezone", timeZone);
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("countries")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                String defaultCountry = "US";
                titleTextView.setText("Select Country");
                String countryResources = "";
                // Each entry of the stored JSON array has a "plan_name" display name and an "iso"
                // country code. If the text is missing or malformed, the exception is printed and
                // the list stays empty.
                String _JsonValue = prefs.getString("international_data", countryResources);
                try {
                    listItems = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(_JsonValue);
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        listItems.add(jsonObject.getString("plan_name"));
                    }
                    // Sorts the names case-insensitively so that, for example, "canada" sorts
                    // before "Denmark".
                    Collections.sort(listItems, new Comparator() {

                        public int compareNames(String name_1, String name_2) {
                            return name_1.compareToIgnoreCase(name_2);
                        }

                        @Override
                        public int compare(Object obj_1, Object obj_2) {
                            String name_1 = (String) obj_1;
                            String name_2 = (String) obj_2;
                            return compareNames(name_1, name_2);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String cc;
                // Android N and above expose a locale list, and the first entry gives the device
                // country; older versions read the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cc = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    cc = getResources().getConfiguration().locale.getCountry();
                }
                try {
                    String resources = dataStore.getString("international_data", countryResources);
                    JSONArray jsonArray = new JSONArray(resources);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        // The country entry whose iso code matches the device country, ignoring
                        // case, becomes the preselected one; "US" is kept if none match.
                        if (jObject.getString("iso").equalsIgnoreCase(cc)) {
                            defaultCountry = jObject.getString("plan_name");
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "countries", defaultCountry);
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("industry_info")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText("Industry Info");
                String[] industryList = getResources().getStringArray(ArrayRes.industry_info);
                listItems = new ArrayList(Arrays.asList(industryList));
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "industry_info", "restaurant");
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("usa_lists")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText("State");
                String[] usaStates = getResources().getStringArray(ArrayRes.usa_lists);
                listItems = new ArrayList(Arrays.asList(usaStates));
                // The state and industry lists preselect fixed entries; a tap returns the chosen
                // string with result code 1.
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "usa_lists", "AL");
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("canada_lists")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText("State");
                String[] canadaStates = getResources().getStringArray(ArrayRes.canada_lists);
                listItems = new ArrayList(Arrays.asList(canadaStates));
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, listItems, "canada_lists", "ALBERTA");
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equalsIgnoreCase("selectSection")) {
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                titleTextView.setText(NoshUtils.getTranslation("sections", this));
                titleTextView.setTextColor(Color.parseColor("#31B6B5"));
                final String currentSection = getIntent().getExtras().getString("grp");
                // The groups are the adapter rows and are also the objects returned on click, so
                // both must stay in the same order.
                sectionGroups = new ResourceStore(this).getAllGroups();
                ItemListAdapter addEditItemAdapter = new ItemListAdapter(this, sectionGroups, "selectSection", currentSection);
                listView.setAdapter(addEditItemAdapter);
            } else if (manageFor.equals("resourceName")) {
                // Resource mode uses its own list click and Done handlers, set inside the load
                // methods and below, and is excluded from the generic listeners after the mode
                // branches.
                selectedResourceNames = getIntent().getExtras().getStringArrayList("resourceName");
                noteEditText.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);

                String settingKey = dataStore.getString("label_assignment", "Assignments");
                if (settingKey.equalsIgnoreCase("Assignments")) {
                    defaultValue = NoshUtils.getTranslation("waitlist_header_assign", this);
                } else if (settingKey.equalsIgnoreCase("Tables")) {
                    defaultValue = NoshUtils.getTranslation("tables_option", this);
                } else if (settingKey.equalsIgnoreCase("Staff")) {
                    defaultValue = NoshUtils.getTranslation("staff_option", this);
                } else if (settingKey.equalsIgnoreCase("custom")) {
                    defaultValue = dataStore.getString("label_custom_assignment", "Assignments");
                }
                storedValue = defaultValue;
                titleTextView.setText(storedValue);

                listView.setEnabled(true);
                // Reservations list the resources for the time in the "eta" extra, which falls
                // back to 0 epoch milliseconds if it is missing; otherwise the waitlist resource
                // list is shown.
                boolean isReservation = getIntent().getExtras().getBoolean("is_reservation", false);
                if (isReservation) {
                    reservationDate = new Date();
                    reservationDate.setTime(getIntent().getLongExtra("eta", 0));
                    loadReservationList();
                } else {
                    loadWaitlistPartyList();
                }
                doneBtn.setClickable(true);
                doneBtn.setEnabled(true);
                doneBtn.setText(NoshUtils.getTranslation("action_done", this));
                doneBtn.setTextColor(Color.parseColor("#32b7b5"));
                doneBtn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Returns the shared selection list, including changes made by taps, as
                        // "selectedResources".
                        intent.putExtra("selectedResources", NoshUtils.pendingRequests);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
        // Resource mode is skipped here, because attaching these listeners would replace the
        // selection-toggling click handler set in loadWaitlistPartyList or loadReservationList.
        if (!manageFor.equals("resourceName")) {
            backBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back returns the current choice for every mode except ETA, which closes
                    // without a result.
                    if (!manageFor.equalsIgnoreCase("eta")) {
                        returnResult();
                    }
                    finish();
                }
            });
            if (!manageFor.equalsIgnoreCase("eta")) {
                // Set after the mode branches, so for every mode other than ETA this replaces any
                // Done listener set above, and Done returns through returnResult.
                doneBtn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnResult();
                        finish();
                    }
                });
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (manageFor.equals("quickNotes")) {
                        // The note is looked up by position in the same list the adapter was built
                        // from.
                        String note = ((PlaceNote) placeNotes.get(position)).getNote();
                        ImageView tick = (ImageView) v.findViewById(ResourceIds.tick_image);
                        // When editing, the tapped note is put before the current text with a tab
                        // between them; outside edit mode, the tap toggles the note in the shared
                        // AddPartyPrimary.selectedNotes list and shows or hides the tick to match.
                        if (editParty) {
                            tick.setVisibility(View.INVISIBLE);
                            noteEditText.setText(note + "\t" + noteEditText.getText().toString());
                        } else {
                            if (AddPartyPrimary.selectedNotes.contains(note)) {
                                tick.setVisibility(View.INVISIBLE);
                                AddPartyPrimary.selectedNotes.remove(note);
                            } else {
                                tick.setVisibility(View.VISIBLE);
                                AddPartyPrimary.selectedNotes.add(note);
                            }
                        }
                    } else if (manageFor.equals("tableNumber")) {
                        String currentResource = getIntent().getExtras().getString("tableNumber");
                        selectedTable = (String) tableNumbers.get(position);
                        // Tapping the table already assigned sends back an empty string, which
                        // clears the assignment instead of choosing it again.
                        if (currentResource.equals(selectedTable)) {
                            selectedTable = "";
                        }
                        returnResult();
                        finish();
                    } else if (manageFor.equalsIgnoreCase("quotedWait")) {
                        selectedQuotedWait = (String) listItems.get(position);
                        returnResult();
                        finish();
                    } else if (manageFor.equalsIgnoreCase("serverDuration")) {
                        // The result is the tapped position as a string, not a number of minutes.
                        selectedServerDuration = String.valueOf(position);
                        returnResult();
                        finish();
                    } else if (manageFor.equalsIgnoreCase("timezone")) {
                        // These list modes all use result code 1, so the caller tells them apart
                        // by the extra key.
                        Intent data = new Intent();
                        data.putExtra("timezone", position);
                        setResult(1, data);
                        finish();
                    } else if (manageFor.equalsIgnoreCase("countries")) {
                        Intent data = new Intent();
                        data.putExtra("country", (String) listItems.get(position));
                        setResult(1, data);
                        finish();
                    } else if (manageFor.equalsIgnoreCase("industry_info")) {
                        Intent data = new Intent();
                        data.putExtra("industry_label", (String) listItems.get(position));
                        setResult(1, data);
                        finish();
                    } else if (manageFor.equalsIgnoreCase("usa_lists")) {
                        Intent data = new Intent();
                        data.putExtra("usa_state", (String) listItems.get(position));
                        setResult(1, data);
                        finish();
                    } else if (manageFor.equalsIgnoreCase("canada_lists")) {
                        Intent data = new Intent();
                        data.putExtra("canada_state", (String) listItems.get(position));
                        setResult(1, data);
                        finish();
                    } else if (manageFor.equalsIgnoreCase("selectSection")) {
                        Intent data = new Intent();
                        // The group object itself is returned, cast to Serializable, so it can be
                        // placed in the intent.
                        data.putExtra("selectedGroupPk", (Serializable) sectionGroups.get(position));
                        setResult(1, data);
                        finish();
                    }
                }
            });
        }
        // Pressing the keyboard's Done action returns the typed note with RESULT_OK whatever the
        // mode. Returning false leaves the event to the default editor handling.
        noteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    Intent intent = new Intent();
                    intent.putExtra("currentNote", noteEditText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Supplies the date wheel with one row per day from startDate: row 0 is labelled as today, and
     * every other row shows a localized weekday over the month and day number.
     */
    private class DayWheelAdapter extends BaseWheelAdapter {

        /**
         * The last index is 364, so the wheel has 365 rows, the same range the date lookup in
         * initPickersFromNow searches.
         */
        private final int maxIndex = 364;
        Calendar startDate;

        /**
         * The layout and the item text id tell the base adapter which view to inflate; the text
         * itself is filled in getItem.
         */
        protected DayWheelAdapter(Context context, Calendar startDate) {
            super(context, LayoutIds.resource_time_day, 0);
            this.startDate = startDate;
            setItemTextResource(ResourceIds.date_text);
        }

        @Override
        public int getItemsCount() {
            return this.maxIndex + 1;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // startDate is cloned so that adding the row offset never moves the shared start day
            // for other rows.
            Calendar currentCal = (Calendar) startDate.clone();
            currentCal.add(Calendar.DAY_OF_YEAR, index);

            View view = super.getItem(index, cachedView, parent);
            TextView dayNameTextView = (TextView) view.findViewById(ResourceIds.day_name_text);
            // Row 0 leaves the weekday blank, because its main text is the translated "today"
            // label.
            if (index == 0) {
                dayNameTextView.setText("");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
                // The lowercase US weekday abbreviation is the lookup key, and the plain
                // abbreviation is passed along with it.
                dayNameTextView.setText(NoshUtils.getLocalizedString(dateFormat.format(currentCal.getTime()).toLowerCase(),
                        NotesView.this,
                        dateFormat.format(currentCal.getTime())));

            }
            TextView dayNumTextView = (TextView) view.findViewById(ResourceIds.date_text);
            if (index == 0) {
                dayNumTextView.setText(NoshUtils.getTranslation("reservation_list_today", NotesView.this));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.US);
                SimpleDateFormat morthDateFormat = new SimpleDateFormat("MMM", Locale.US);
                // The month name is looked up under an "m_s_" key built from the lowercase US
                // abbreviation and followed by the day of the month; "Mar" with day 5 gives the
                // key "m_s_mar" and then " 5".
                dayNumTextView.setText(NoshUtils.getLocalizedString("m_s_" + morthDateFormat.format(currentCal.getTime()).toLowerCase(), context,
                        morthDateFormat.format(currentCal.getTime())) + " " + dateFormat.format(currentCal.getTime()));

            }

            return view;
        }

        /**
         * Returns an empty string because getItem fills both text views directly.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * Displays the hour, minute and AM/PM option arrays at text size 18 in the normal style.
     */
    private class TextWheelAdapter extends ArrayWheelAdapter {
        public TextWheelAdapter(Context context, String[] strings, String defaultValue) {
            super(context, strings);
            setTextSize(18);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View v = super.getItem(index, cachedView, parent);
            return v;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            // Style 0 is Typeface.NORMAL, and a null family keeps the default typeface, so the
            // items are not shown in bold.
            textView.setTypeface(null, 0);
        }
    }
}
