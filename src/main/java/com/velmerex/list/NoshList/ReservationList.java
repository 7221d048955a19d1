package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.adapters.CalendarAdapter;
import app.adapters.WeekGridAdapter;
import app.waitlist.DayMessage;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.YearInfo;
import app.waitlist2.ReservationListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Reservations overview that MainScreenView opens for premium places: the days of the coming year
 * that hold reservations or requests, grouped by month, a month calendar, and a week of hourly
 * counts. A day opens ReservationPartiesList for that date; Search opens SearchReservations.
 */
public class ReservationList extends Activity {

    /**
     * False while the lists load; ReservationListAdapter makes day rows selectable only when true.
     */
    public static boolean dataLoaded;

    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private SharedPreferences prefs;
    private PartyDatabase partyDatabase;
    private ExpandableListView dayList;
    private GridView monthGrid;
    private ListView weekGrid;
    private TextView periodTitle;
    /** First day of the month (month view) or of the week (week view) on screen. */
    private GregorianCalendar shownStart = new GregorianCalendar();
    private int checkedView = R.id.reservation_list_days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_list);
        prefs = NoshListDatabaseHelper.getPreferences(this);
        partyDatabase = new PartyDatabase(this);
        dayList = (ExpandableListView) findViewById(R.id.reservation_days_list);
        monthGrid = (GridView) findViewById(R.id.reservation_month_grid);
        weekGrid = (ListView) findViewById(R.id.reservation_week_grid);
        periodTitle = (TextView) findViewById(R.id.reservation_period_title);

        dayList.setOnChildClickListener((parent, row, group, child, id) -> {
            openPartiesForDate(DAY_FORMAT.format(((Calendar) row.getTag()).getTime()), 0);
            return true;
        });
        // Cells outside the shown month keep an empty date and open nothing.
        monthGrid.setOnItemClickListener((parent, cell, position, id) -> {
            String date = (String) ((Hashtable) cell.getTag()).get("dt");
            if (!date.isEmpty()) {
                openPartiesForDate(date, 0);
            }
        });
        ((RadioGroup) findViewById(R.id.reservation_list_mode)).setOnCheckedChangeListener((group, checkedId) -> {
            checkedView = checkedId;
            shownStart = new GregorianCalendar();
            loadData();
        });
        findViewById(R.id.reservation_period_prev).setOnClickListener(v -> movePeriod(-1));
        findViewById(R.id.reservation_period_next).setOnClickListener(v -> movePeriod(1));
        findViewById(R.id.reservation_open_today).setOnClickListener(v -> openPartiesForDate(DAY_FORMAT.format(new Date()), 0));
        findViewById(R.id.reservation_open_search).setOnClickListener(v -> startActivity(new Intent(this, SearchReservations.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A day may have changed in ReservationPartiesList, so the counts are read again.
        loadData();
    }

    /**
     * With reservations hidden from the waitlist ("waitlist_reservations" is "hide"), the day rows
     * show the waiting counts instead of the reservation counts.
     */
    public boolean isReservationEnabled() {
        return !prefs.getString("waitlist_reservations", "eta_below").equalsIgnoreCase("hide");
    }

    /**
     * Opens the day's reservations; hour (0 to 23) is the time the day's grid scrolls to, 0 for
     * none.
     */
    public void openPartiesForDate(String date, int hour) {
        Calendar day = new GregorianCalendar();
        try {
            day.setTime(DAY_FORMAT.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        YearInfo dayInfo = new YearInfo();
        dayInfo.setId(day.get(Calendar.DAY_OF_MONTH));
        dayInfo.setYear(day.get(Calendar.YEAR));
        dayInfo.setLabel(new SimpleDateFormat("EEE", Locale.US).format(day.getTime()));
        dayInfo.setTitle(new SimpleDateFormat("MMM", Locale.US).format(day.getTime()));
        Intent intent = new Intent(this, ReservationPartiesList.class);
        intent.putExtra("selectedPartyData", dayInfo);
        intent.putExtra("clickeddate", date);
        intent.putExtra("clickedindex", hour);
        startActivity(intent);
    }

    private void movePeriod(int step) {
        shownStart.add(checkedView == R.id.reservation_list_week ? Calendar.DAY_OF_MONTH : Calendar.MONTH,
                checkedView == R.id.reservation_list_week ? 7 * step : step);
        loadData();
    }

    private void loadData() {
        dataLoaded = false;
        dayList.setVisibility(checkedView == R.id.reservation_list_days ? View.VISIBLE : View.GONE);
        monthGrid.setVisibility(checkedView == R.id.reservation_list_month ? View.VISIBLE : View.GONE);
        weekGrid.setVisibility(checkedView == R.id.reservation_list_week ? View.VISIBLE : View.GONE);
        findViewById(R.id.reservation_period_bar).setVisibility(checkedView == R.id.reservation_list_days ? View.GONE : View.VISIBLE);
        if (checkedView == R.id.reservation_list_month) {
            loadMonth();
        } else if (checkedView == R.id.reservation_list_week) {
            loadWeek();
        } else {
            loadDays();
        }
        dataLoaded = true;
    }

    /** The days of this month and the next eleven, grouped under their short month names. */
    private void loadDays() {
        GregorianCalendar start = new GregorianCalendar();
        start.set(Calendar.DAY_OF_MONTH, 1);
        GregorianCalendar end = (GregorianCalendar) start.clone();
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        ArrayList<String> months = new ArrayList<String>();
        HashMap<String, ArrayList<DayMessage>> daysByMonth = new HashMap<String, ArrayList<DayMessage>>();
        for (DayMessage day : partyDatabase.getDailyStats(DAY_FORMAT.format(start.getTime()), DAY_FORMAT.format(end.getTime()))) {
            String month = new SimpleDateFormat("MMM", Locale.US).format(parseDay(day.getDate()));
            if (!daysByMonth.containsKey(month)) {
                months.add(month);
                daysByMonth.put(month, new ArrayList<DayMessage>());
            }
            daysByMonth.get(month).add(day);
        }
        dayList.setAdapter(new ReservationListAdapter(this, months, daysByMonth));
        for (int i = 0; i < months.size(); i++) {
            dayList.expandGroup(i);
        }
    }

    /** Six weeks from the Sunday on or before the first of the shown month. */
    private void loadMonth() {
        shownStart.set(Calendar.DAY_OF_MONTH, 1);
        periodTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(shownStart.getTime()));
        GregorianCalendar cell = (GregorianCalendar) shownStart.clone();
        cell.add(Calendar.DAY_OF_MONTH, 1 - cell.get(Calendar.DAY_OF_WEEK));
        ArrayList<Integer> dayNumbers = new ArrayList<Integer>();
        ArrayList<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < 42; i++) {
            dayNumbers.add(cell.get(Calendar.DAY_OF_MONTH));
            dates.add(cell.getTime());
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
        CalendarAdapter adapter = new CalendarAdapter(this);
        adapter.setData(dayNumbers, new SimpleDateFormat("MM", Locale.US).format(shownStart.getTime()), dates,
                partyDatabase.getCalendarCounts(DAY_FORMAT.format(dates.get(0)), DAY_FORMAT.format(dates.get(41)), "", false),
                getResources().getDimensionPixelSize(R.dimen.emerge_calendar_cell_height));
        monthGrid.setAdapter(adapter);
    }

    /** Hours 0 to 23 of the seven days from the Sunday of the shown week. */
    private void loadWeek() {
        shownStart.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - shownStart.get(Calendar.DAY_OF_WEEK));
        String firstDay = DAY_FORMAT.format(shownStart.getTime());
        periodTitle.setText(firstDay);
        WeekGridAdapter adapter = new WeekGridAdapter(this);
        adapter.setWeek(partyDatabase.getWeeklyHourCounts(firstDay, "", false), firstDay);
        weekGrid.setAdapter(adapter);
    }

    private Date parseDay(String date) {
        try {
            return DAY_FORMAT.parse(date);
        } catch (Exception e) {
            return new Date();
        }
    }
}
