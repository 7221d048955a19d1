/*
 * Exercises the reservation screens reached from a signed-in place's main screen. It checks what
 * each screen shows, the Intent extras passed on, the requests the StandInServer receives and the
 * rows saved on the device. aReservationOnTheStandIn seeds one customer, one waiting party of 2 at
 * table 2 for tomorrow at 19:00, and tables 1 and 2. Tests may add records or settings before
 * reservationsButton, which signs in, applies a plan and opens whatever the reservations button
 * starts. openDay goes from the week grid to a day's ReservationPartiesList, where the
 * tree-walking helpers find texts, rows and unhandled controls. closeScreens cancels queued
 * requests so late replies can't reach the next test.
 */
package com.velmerex.list.NoshList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.waitlist.WaitlistEntry;
import network.NetTestSupport;
import network.RequestQueueHolder;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/**
 * Reservations (part E) from a signed-in place whose stand-in holds Ann Lee's reservation for
 * tomorrow at 7 pm at table 2: each job from the screen its caller opens, with the Intent it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {
    /**
     * Robolectric qualifiers for a landscape screen 1280 by 800 dp, smallest width 800 dp; tests
     * configured with it get the tablet layout, where the table grid is shown.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    private Application app;
    private StandInServer server;
    private StandInServer.Place place;
    /**
     * Arrival time of the seeded party; day holds its yyyy-MM-dd form, which the screens pass on
     * as date extras.
     */
    private Calendar eta;
    private String day;

    @Before
    public void aReservationOnTheStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        place = MainScreenStart.freshPlace();
        server = StandIn.server();
        eta = Calendar.getInstance();
        eta.add(Calendar.DAY_OF_MONTH, 1);
        // Zeroing minutes, seconds and milliseconds makes eta fall exactly on the hour, so later
        // checks can compare eta plus 3600 s exactly with what the server received.
        eta.set(Calendar.HOUR_OF_DAY, 19);
        eta.set(Calendar.MINUTE, 0);
        eta.set(Calendar.SECOND, 0);
        eta.set(Calendar.MILLISECOND, 0);
        // Locale.US keeps the digits ASCII whatever the device locale.
        day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(eta.getTime());
        JSONObject customer = server.add(place, "customers", new JSONObject().put("name", "Ann Lee").put("phone_number", "2025550143"));
        // Times go to the server in seconds, while the device's PARTY rows hold milliseconds, as
        // changeTheEtaFromTheGridCell's check with eta + 3600000 shows.
        server.add(place, "parties", new JSONObject().put("name", "Ann Lee").put("size", 2).put("table", "2").put("customer", customer)
                .put("status", "waiting").put("added_date", System.currentTimeMillis() / 1000).put("estimated_arrival_time", eta.getTimeInMillis() / 1000));
        // The tables are replaced, not appended to, so the grid headers are exactly 1 and 2.
        place.tables.clear();
        place.tables.addAll(List.of("1", "2"));
    }

    /** Replies still on their way to the screens of a finished test are dropped, and its screens closed. */
    @After
    public void closeScreens() {
        // Cancelling first keeps pending replies from reaching screens that closeAll is about to
        // close, or the next test's data.
        RequestQueueHolder.getInstance(app).cancelAll();
        MainScreenStart.closeAll();
    }

    /**
     * From the program's start: signs in, puts the place on the plan given (from test code: the
     * stand-in answers unpaid), starts the app again and taps the main screen's reservations button.
     */
    private Activity reservationsButton(boolean premium, boolean pro) {
        MainScreenStart.signIn();
        // Applied before reopening, so the new start sees the chosen plan.
        StandIn.payForPlan(app, premium, pro, false);
        MainScreenView main = MainScreenStart.reopen();
        // The syncs of the new start wrote the stand-in's unpaid plan again.
        StandIn.payForPlan(app, premium, pro, false);
        // The seeded party must be saved locally exactly once before the button is tapped, so the
        // screens opened next have it to show.
        StandIn.idleUntil(() -> NetTestSupport.count(app, "PARTY", "NAME=?", "Ann Lee") == 1, 20000);
        main.findViewById(R.id.main_screen_reservation_button).performClick();
        // On the free plan the button starts ReservationPartiesList directly, as the monthly-cap
        // test casts it; with premium it starts the ReservationList overview.
        return MainScreenStart.next(main);
    }

    private android.content.SharedPreferences prefs() {
        // Opens the preferences file by name in private mode (0).
        return app.getSharedPreferences("NoshList", 0);
    }

    private Intent next(Activity activity) {
        // A condition that is already true, with a zero timeout, lets pending work run before the
        // next started Intent is read; null means nothing was started.
        StandIn.idleUntil(() -> true, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The day's screen from the overview's week grid: the cell of that day at that hour. */
    private ReservationPartiesList openDay(ReservationList overview, int hour) {
        overview.findViewById(R.id.reservation_list_week).performClick();
        // Day cells run Sunday to Saturday, so when tomorrow is a Sunday it lies in the next
        // period and needs the extra tap.
        if (eta.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) overview.findViewById(R.id.reservation_period_next).performClick();
        ListView week = overview.findViewById(R.id.reservation_week_grid);
        // Scrolling to the hour makes its row laid out; rows off screen are not children of the
        // ListView and could not be found.
        week.setSelection(hour);
        // Labels are in 12-hour form: hour 19 gives 19 - 12 + " pm" = "7 pm", so this only matches
        // for hours 13 to 23.
        StandIn.idleUntil(() -> find(week, R.id.hour_label, hour - 12 + " pm") != null, 5000);
        View cells = row(week, R.id.hour_label, hour - 12 + " pm");
        // Cells are named day_cell_0 to day_cell_6 from DAY_OF_WEEK - 1; a Wednesday (4) taps
        // day_cell_3. The id is looked up by name at run time.
        cells.findViewById(app.getResources().getIdentifier("day_cell_" + (eta.get(Calendar.DAY_OF_WEEK) - 1), "id", app.getPackageName())).performClick();
        ReservationPartiesList list = (ReservationPartiesList) MainScreenStart.next(overview);
        // Done when the table grid is absent or hidden, as in the phone layout, or once it shows
        // the 7:00 row.
        StandIn.idleUntil(() -> list.findViewById(R.id.table_fix_headers) == null || !list.findViewById(R.id.table_fix_headers).isShown()
                || find(list.findViewById(R.id.table_fix_headers), R.id.first_text, "7:00") != null, 10000);
        return list;
    }

    private static List<TextView> texts(View view, int id, List<TextView> found) {
        // Depth-first walk that collects every TextView with the id, in layout order; Button
        // extends TextView, so buttons count too.
        if (view.getId() == id && view instanceof TextView) found.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), id, found);
        return found;
    }

    private static List<String> strings(View view, int id) {
        List<String> found = new ArrayList<>();
        for (TextView text : texts(view, id, new ArrayList<>())) found.add(text.getText().toString());
        return found;
    }

    private static TextView find(View view, int id, String text) {
        // First match in layout order, or null when no view with that id shows exactly that text.
        for (TextView found : texts(view, id, new ArrayList<>())) if (found.getText().toString().equals(text)) return found;
        return null;
    }

    /** The ids of the buttons and images shown that do nothing when tapped. */
    private static List<String> silent(View view, List<String> found) {
        // Hidden views are skipped together with their whole subtree, since isShown also needs
        // every parent to be visible.
        if (!view.isShown()) return found;
        if ((view instanceof Button || view instanceof ImageView) && !view.hasOnClickListeners()) found.add(view.getResources().getResourceEntryName(view.getId()));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) silent(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** The list row (a direct child of the list) that shows text. */
    private static View row(ListView list, int id, String text) {
        View view = find(list, id, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the given button of the newest dialog, lets the work it started run, and returns
        // the dialog so its message can still be read.
        dialog.getButton(button).performClick();
        StandIn.idleUntil(() -> true, 0);
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void showList(ReservationPartiesList list) {
        // Switches the day screen to its list and waits until the seeded party's row is there.
        list.findViewById(R.id.reservation_view_list).performClick();
        StandIn.idleUntil(() -> find(list.findViewById(R.id.list_parties), R.id.name_text, "Ann Lee") != null, 5000);
    }

    /** Adds through the add-party screens a reservation opened: the name, then the time wheels as they stand. */
    private static void addThrough(Activity primary, String name) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // A null name keeps whatever the screen opened with, as when a request is being accepted.
        if (name != null) ((TextView) primary.findViewById(R.id.nameInput)).setText(name);
        primary.findViewById(R.id.submitButton).performClick();
        // The second screen is the time picker; its wheels are submitted as they stand.
        MainScreenStart.next(primary).findViewById(R.id.submitLabel).performClick();
    }

    @Test
    public void overviewOpensTheDayWithItsReservation() {
        ReservationList overview = (ReservationList) reservationsButton(true, false);
        ListView days = overview.findViewById(R.id.reservation_days_list);
        // The day's row is found by its day-of-month number.
        View dayRow = row(days, R.id.tv_date_day, String.valueOf(eta.get(Calendar.DAY_OF_MONTH)));
        // 2 matches the seeded party's size of 2.
        assertEquals("2", ((TextView) dayRow.findViewById(R.id.tv_people_on_waitlist)).getText().toString());

        // The child index stands in for the position, which holds only while the list is scrolled
        // to its top.
        days.performItemClick(dayRow, days.indexOfChild(dayRow), 0);
        ReservationPartiesList list = (ReservationPartiesList) MainScreenStart.next(overview);
        // The day reaches the next screen as the clickeddate extra, in yyyy-MM-dd form.
        assertEquals(day, list.getIntent().getStringExtra("clickeddate"));
        View party = row(list.findViewById(R.id.list_parties), R.id.party_name, "Ann Lee");
        // Times appear as h:mm with a lowercase am or pm and no space.
        assertEquals("7:00pm", ((TextView) party.findViewById(R.id.party_date)).getText().toString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletGridShowsTheReservationAtItsTimeAndTableThenTheList() {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        View grid = list.findViewById(R.id.table_fix_headers);
        // Grid headers are the table names, in order.
        assertEquals(List.of("1", "2"), strings(grid, R.id.date_text));
        // The grandparent of the 7:00 label is that hour's whole row; third_text is the column of
        // the second table, here showing 2.
        View sevenPm = (View) find(grid, R.id.first_text, "7:00").getParent().getParent();
        assertEquals("2", ((TextView) sevenPm.findViewById(R.id.third_text)).getText().toString());

        ((View) find(grid, R.id.first_text, "2").getParent()).performClick();
        // After the party's cell is tapped, its name shows in the same screen.
        assertEquals("Ann Lee", ((TextView) list.findViewById(R.id.textName)).getText().toString());

        showList(list);
        assertEquals("7:00pm", ((TextView) row(list.findViewById(R.id.list_parties), R.id.name_text, "Ann Lee")
                .findViewById(R.id.time_text)).getText().toString());
    }

    @Test
    public void phoneDayShowsOnlyControlsThatAnswerAndTheDaysReservations() {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        // silent collects shown Buttons and ImageViews without click listeners, so an empty list
        // means every visible control answers a tap.
        assertEquals(List.of(), silent(list.findViewById(android.R.id.content), new ArrayList<>()));
        assertEquals("7:00pm", ((TextView) row(list.findViewById(R.id.list_parties), R.id.party_name, "Ann Lee")
                .findViewById(R.id.party_date)).getText().toString());
    }

    @Test
    public void dayOpensForAPlaceThatSchedulesIndividuals() throws Exception {
        // Set on the server's place before signing in, so the start's syncs carry the setting to
        // the device.
        place.settings.put("customer_type", "individual");
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        // With individual customers the header title is INVISIBLE, still taking its space, rather
        // than GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_header_title).getVisibility());
        assertEquals("7:00pm", ((TextView) row(list.findViewById(R.id.list_parties), R.id.party_name, "Ann Lee")
                .findViewById(R.id.party_date)).getText().toString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void sortByResourceSizeAndFilterToChosenResources() throws Exception {
        // Each resource refers to this status by its status_id and also embeds the status itself.
        JSONObject status = server.add(place, "statuses", new JSONObject().put("status_name", "Open").put("status_value", 0).put("enabled", true));
        // Three tables with sizes 2, 6 and 4, added in that order.
        for (String[] table : new String[][]{{"T1", "2"}, {"T2", "6"}, {"T3", "4"}}) {
            server.add(place, "resources", new JSONObject().put("name", table[0]).put("size", Integer.parseInt(table[1])).put("enabled", true)
                    .put("notes", "").put("resource_status_id", status.getString("status_id")).put("place_resource_status", status)
                    .put("added_date", System.currentTimeMillis() / 1000));
        }
        place.settings.put("enable_resource_management_feature", true);
        ReservationList overview = (ReservationList) reservationsButton(true, true);
        // All 3 resources must be stored locally before the day is opened.
        StandIn.idleUntil(() -> NetTestSupport.count(app, "RESOURCE", null) == 3, 20000);
        ReservationPartiesList list = openDay(overview, 19);
        assertEquals(List.of("T1", "T2", "T3"), strings(list.findViewById(R.id.table_fix_headers), R.id.date_text));

        // Picks the size sort and the seated filter from the popup, then applies them.
        list.findViewById(R.id.tv_sortby).performClick();
        View sort = shadowOf(app).getLatestPopupWindow().getContentView();
        sort.findViewById(R.id.waitlist_filter_middle_rlv).performClick();
        sort.findViewById(R.id.reservation_filter_seated).performClick();
        sort.findViewById(R.id.reservation_filter_btn).performClick();
        // Sorted by size from largest: T2 (6), T3 (4), T1 (2); the label confirms the name order
        // used between tables of equal size.
        StandIn.idleUntil(() -> strings(list.findViewById(R.id.table_fix_headers), R.id.date_text).equals(List.of("T2", "T3", "T1")), 5000);
        assertEquals("Size then ABC", ((TextView) list.findViewById(R.id.tv_sort_type)).getText().toString());

        // tv_sort_first opens the popup for choosing resources.
        list.findViewById(R.id.tv_sort_first).performClick();
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        ListView resources = filter.getContentView().findViewById(R.id.popup_list);
        StandIn.idleUntil(() -> resources.getChildCount() == 3, 5000);
        // T1 and T3 are ticked, at positions 0 and 2.
        resources.performItemClick(row(resources, R.id.label_text, "T1"), 0, 0);
        resources.performItemClick(row(resources, R.id.label_text, "T3"), 2, 2);
        filter.getContentView().findViewById(R.id.action_mode_bar_done_button).performClick();
        // Filtered to T1 and T3 and still sorted by size: T3 (4) before T1 (2).
        StandIn.idleUntil(() -> strings(list.findViewById(R.id.table_fix_headers), R.id.date_text).equals(List.of("T3", "T1")), 5000);

        // Opening the day again shows the filter was kept: the chosen names are listed and the
        // order is the same.
        ReservationPartiesList reopened = openDay(overview, 19);
        assertEquals("T1,T3", ((TextView) reopened.findViewById(R.id.filter_resources_tv)).getText().toString());
        assertEquals(List.of("T3", "T1"), strings(reopened.findViewById(R.id.table_fix_headers), R.id.date_text));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void addReservationThroughTheAddPartyScreens() throws Exception {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        showList(list);
        list.findViewById(R.id.btn_add).performClick();
        Activity addParty = MainScreenStart.next(list);
        // Adding from the day list passes the day on as the ReservationDate extra.
        assertEquals(day, addParty.getIntent().getStringExtra("ReservationDate"));

        addThrough(addParty, "Cy Ode");
        StandInServer.Received added = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertEquals("Cy Ode", added.param("name"));
        // estimated_arrival_time comes in seconds and may carry a fraction; times 1000 gives
        // milliseconds, formatted back to the day.
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Double.parseDouble(added.param("estimated_arrival_time")) * 1000));
        // The stand-in's id for the new party reaches the party saved on the device.
        StandIn.idleUntil(() -> place.records("parties").values().stream().anyMatch(party -> party.optString("name").equals("Cy Ode")
                && NetTestSupport.count(app, "PARTY", "partyId=?", party.optString("id")) == 1), 20000);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aReservationAtQuarterPastMidnightKeepsItsHour() throws Exception {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        showList(list);
        list.findViewById(R.id.btn_add).performClick();
        Activity addParty = MainScreenStart.next(list);
        // Same path as addThrough, except the wheels are set before submitting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ((TextView) addParty.findViewById(R.id.nameInput)).setText("Cy Ode");
        addParty.findViewById(R.id.submitButton).performClick();
        Activity picker = MainScreenStart.next(addParty);
        ((WheelView) picker.findViewById(R.id.reservationHourWheel)).setCurrentItem(11);   // 12
        ((WheelView) picker.findViewById(R.id.reservationMinuteWheel)).setCurrentItem(3);   // 15
        ((WheelView) picker.findViewById(R.id.reservationAmPmWheel)).setCurrentItem(0);   // AM
        // Index 11 on the hour wheel is 12, and with AM gives hour 0, so 12:15 AM must be sent as
        // 00:15 on the same day, not as 12:15.
        picker.findViewById(R.id.submitLabel).performClick();

        StandInServer.Received added = StandIn.awaitRequest("api/v2/editparty", 20000);
        // Math.round turns a fractional seconds value into whole milliseconds before formatting.
        assertEquals(day + " 00:15", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(Math.round(Double.parseDouble(added.param("estimated_arrival_time")) * 1000)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void changeTheEtaFromTheGridCell() {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        ((View) find(list.findViewById(R.id.table_fix_headers), R.id.first_text, "2").getParent()).performClick();
        // With the party picked through its cell, tapping the table number opens the ETA popup.
        list.findViewById(R.id.textTableNum).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        WheelView hour = picker.findViewById(R.id.etaHourWheel);
        // One step on the hour wheel moves 19:00 to 20:00: eta + 3600 s in the request and eta +
        // 3600000 ms in the local PARTY row.
        hour.setCurrentItem(hour.getCurrentItem() + 1);
        picker.findViewById(R.id.doneButton).performClick();

        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertEquals("Ann Lee", edit.param("name"));
        assertEquals(eta.getTimeInMillis() / 1000 + 3600, Long.parseLong(edit.param("estimated_arrival_time")));
        assertEquals(1, NetTestSupport.count(app, "PARTY", "NAME=? AND ETA=?", "Ann Lee", String.valueOf(eta.getTimeInMillis() + 3600000)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aGridCellWithTwoReservationsChangesTheEtaOfTheOnePicked() throws Exception {
        // A second party at the same table and time, of size 4 and with no customer.
        server.add(place, "parties", new JSONObject().put("name", "Bo Diaz").put("size", 4).put("table", "2").put("status", "waiting")
                .put("added_date", System.currentTimeMillis() / 1000).put("estimated_arrival_time", eta.getTimeInMillis() / 1000));
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        // The cell of table 2 at 7 pm holds both parties: 2 + 4 people.
        ((View) find(list.findViewById(R.id.table_fix_headers), R.id.first_text, "6").getParent()).performClick();
        list.findViewById(R.id.textTableNum).performClick();
        // A cell holding two parties first asks which one is meant.
        ListView chooser = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list_view);
        // getView builds the row for position 1 outside the layout; its tag map holds the party
        // that the edit below must name.
        View second = chooser.getAdapter().getView(1, null, chooser);
        chooser.performItemClick(second, 1, 1);
        // Choosing a party opens the ETA popup in place, with no new screen.
        assertNull(next(list));
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        WheelView hour = picker.findViewById(R.id.etaHourWheel);
        hour.setCurrentItem(hour.getCurrentItem() + 1);
        picker.findViewById(R.id.doneButton).performClick();

        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        // Compared with whichever party sits at position 1, so the test doesn't rely on the
        // chooser's order.
        assertEquals(((WaitlistEntry) ((java.util.Map) second.getTag()).get("party")).getName(), edit.param("name"));
        assertEquals(eta.getTimeInMillis() / 1000 + 3600, Long.parseLong(edit.param("estimated_arrival_time")));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void removeThenReturnFromTheRowAndSeatFromItsDetails() {
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, false), 19);
        showList(list);
        list.findViewById(R.id.status_image).performClick();
        // In this dialog the negative button is the one that goes ahead, as the removeparty
        // request that follows shows.
        assertEquals("Are you sure you want to delete this reservation?", message(answer(DialogInterface.BUTTON_NEGATIVE)));
        String partyId = StandIn.awaitRequest("api/removeparty", 20000).param("party_id");
        // Removing only sets the record's status to removed; the record stays.
        assertEquals("removed", place.records("parties").get(partyId).optString("status"));

        list.findViewById(R.id.status_image).performClick();
        // On a removed row the same image offers to return it, and again the negative button goes
        // ahead.
        assertEquals("Return this reservation to the list?", message(answer(DialogInterface.BUTTON_NEGATIVE)));
        StandIn.idleUntil(() -> place.records("parties").get(partyId).optString("status").equals("waiting"), 20000);

        ListView rows = list.findViewById(R.id.list_parties);
        rows.performItemClick(row(rows, R.id.name_text, "Ann Lee"), 0, 0);
        Activity details = MainScreenStart.next(list);
        // Checking off from the details screen, confirmed with the positive button, seats the
        // party: seatparty with the same id, and the local row becomes seated.
        details.findViewById(R.id.checkOffButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(partyId, StandIn.awaitRequest("api/seatparty", 20000).param("party_id"));
        assertEquals(1, NetTestSupport.count(app, "PARTY", "NAME=? AND status='seated'", "Ann Lee"));
    }

    /** The day's list once the stand-in holds these requests ({name, status}) for an hour after Ann Lee's. */
    private ReservationPartiesList dayWithRequests(String[][] requests) throws Exception {
        // The requests are for eta + 3600 s, that is 20:00 on the same day, so they show on the
        // day opened at 19.
        place.settings.put("remote_adding", "enabled");
        for (String[] request : requests) {
            server.add(place, "partyrequests", new JSONObject().put("name", request[0]).put("size", 3).put("status", request[1])
                    .put("status_type", "reservation").put("added_date", System.currentTimeMillis() / 1000)
                    .put("estimated_arrival_time", eta.getTimeInMillis() / 1000 + 3600));
        }
        ReservationList overview = (ReservationList) reservationsButton(true, false);
        // All requests must be stored locally before the day is opened.
        StandIn.idleUntil(() -> NetTestSupport.count(app, "PARTYREQUEST", null) == requests.length, 20000);
        ReservationPartiesList list = openDay(overview, 19);
        showList(list);
        return list;
    }

    /** Rejects the request in that row (Yes to deleting it); returns the edit the stand-in received. */
    private static StandInServer.Received reject(ReservationPartiesList list, String name) {
        ListView rows = list.findViewById(R.id.list_parties);
        rows.performItemClick(row(rows, R.id.name_text, name), 0, 0);
        // Item id 2 of the row's context menu rejects; the handler is called directly with a
        // RoboMenuItem instead of showing the menu.
        list.onContextItemSelected(new RoboMenuItem(2));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The rejection reaches the server as an editpartyrequest.
        return StandIn.awaitRequest("api/editpartyrequest", 20000);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void rejectOnePendingRequestAndAcceptAnother() throws Exception {
        ReservationPartiesList list = dayWithRequests(new String[][]{{"Bo Diaz", "pending"}, {"Di Vo", "pending"}});
        ListView rows = list.findViewById(R.id.list_parties);

        StandInServer.Received reject = reject(list, "Bo Diaz");
        assertEquals("declined", reject.param("status"));
        assertEquals("Bo Diaz", place.records("partyrequests").get(reject.param("party_request_id")).getString("name"));

        rows.performItemClick(row(rows, R.id.name_text, "Di Vo"), 0, 0);
        // Item id 1 accepts, opening the add-party screens with the request's details.
        list.onContextItemSelected(new RoboMenuItem(1));
        addThrough(MainScreenStart.next(list), null);
        // Accepting goes through editparty with party_request_id, and the server marks that
        // request accepted.
        String requestId = StandIn.awaitRequest("api/v2/editparty", 20000).param("party_request_id");
        assertEquals("accepted", place.records("partyrequests").get(requestId).getString("status"));
        assertEquals("Di Vo", place.records("partyrequests").get(requestId).getString("name"));
    }

    /** The day list's rows as "name status" (its removed group shown, as it starts). */
    private static List<String> shownRows(ReservationPartiesList list) {
        ListView rows = list.findViewById(R.id.list_parties);
        StandIn.idleUntil(() -> true, 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without name_text, such as group headers, are skipped.
            if (rows.getChildAt(i).findViewById(R.id.name_text) == null) continue;
            WaitlistEntry entry = (WaitlistEntry) ((java.util.Map) rows.getChildAt(i).getTag()).get("party");
            shown.add(entry.getName() + " " + entry.getStatus());
        }
        // Sorted, so the comparison doesn't depend on row order.
        java.util.Collections.sort(shown);
        return shown;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void rejectingARequestKeepsTheDayOpenWithEachRequestOnce() throws Exception {
        ReservationPartiesList list = dayWithRequests(new String[][]{{"Bo Diaz", "pending"}, {"Cy Ray", "declined"}});
        // The seeded party and both requests each appear once, the declined request included.
        assertEquals(List.of("Ann Lee waiting", "Bo Diaz pending", "Cy Ray declined"), shownRows(list));

        reject(list, "Bo Diaz");
        // After a rejection the day screen stays open, and the rejected request shows once, now
        // declined.
        assertFalse(list.isFinishing());
        assertEquals(List.of("Ann Lee waiting", "Bo Diaz declined", "Cy Ray declined"), shownRows(list));
    }

    @Test
    public void searchReservationsAndEditACustomer() throws Exception {
        ReservationList overview = (ReservationList) reservationsButton(true, false);
        overview.findViewById(R.id.reservation_open_search).performClick();
        SearchReservations search = (SearchReservations) MainScreenStart.next(overview);
        ((TextView) search.findViewById(R.id.searchtext)).setText("Ann");
        // Searching by a name fragment lists the matching party.
        search.findViewById(R.id.searchbutton).performClick();
        StandIn.idleUntil(() -> true, 0);
        assertNotNull(find(search.findViewById(R.id.partylist2), R.id.party_name, "Ann Lee"));

        // The customers control switches the same list to customers.
        search.findViewById(R.id.customers).performClick();
        ListView customers = search.findViewById(R.id.partylist2);
        StandIn.idleUntil(() -> find(customers, R.id.customer_name, "Ann Lee") != null, 20000);
        customers.performItemClick(row(customers, R.id.customer_name, "Ann Lee"), 0, 0);
        // Tapping the customer opens an edit dialog, where cancelsave sends the changed name.
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.name_header)).setText("Ann Leigh");
        edit.findViewById(R.id.cancelsave).performClick();

        String customerId = StandIn.awaitRequest("api/update_customer", 20000).param("customer_id");
        // The server keeps the new name under the customer id that was sent.
        assertEquals("Ann Leigh", place.records("customers").get(customerId).getString("name"));
    }

    @Test
    public void aCustomerPhoneTooShortToReadIsRefusedAndNotSent() throws Exception {
        ReservationList overview = (ReservationList) reservationsButton(true, false);
        overview.findViewById(R.id.reservation_open_search).performClick();
        SearchReservations search = (SearchReservations) MainScreenStart.next(overview);
        ((TextView) search.findViewById(R.id.searchtext)).setText("Ann");
        search.findViewById(R.id.searchbutton).performClick();
        search.findViewById(R.id.customers).performClick();
        ListView customers = search.findViewById(R.id.partylist2);
        StandIn.idleUntil(() -> find(customers, R.id.customer_name, "Ann Lee") != null, 20000);
        customers.performItemClick(row(customers, R.id.customer_name, "Ann Lee"), 0, 0);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.viewcustomerphone)).setText("5");
        // A single digit is refused with a message, and no update_customer request is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelsave).performClick();

        assertEquals("Invalid phone number", OnboardingTest.latestMessage());
        assertTrue(StandIn.received("api/update_customer").isEmpty());
    }

    @Test
    public void monthlyCapOnTheFreePlanShowsTheUpgradeInstead() throws Exception {
        // Caps adding at one party a month; the message shows that the seeded party already counts
        // toward it.
        place.settings.put("max_parties_can_add_in_month", "1");
        // On the free plan reservationsButton lands straight on the day list.
        ReservationPartiesList list = (ReservationPartiesList) reservationsButton(false, false);

        list.findViewById(R.id.btn_add).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString()
                .startsWith("You have served 1 parties this month."));
        // No screen is started; the upgrade dialog takes the add screen's place.
        assertNull(next(list));
    }

    @Test
    public void schedulingLimitAndClosedDayAskBeforeAdding() throws Exception {
        // The weekday key is the lowercase three-letter English name, such as "wed", the same form
        // as the business_hours keys below.
        String weekday = new SimpleDateFormat("EEE", Locale.US).format(eta.getTime()).toLowerCase(Locale.US);
        // A limit of 1 group on that weekday, already reached by the seeded party.
        place.settings.put("scheduling_rules", new JSONObject().put(weekday, new JSONObject().put("max_group_day", 1)));
        org.json.JSONArray week = new org.json.JSONArray();
        // Every day is marked closed, so any time falls outside business hours.
        for (String name : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) week.put(new JSONObject().put(name, "closed"));
        place.settings.put("business_timings", new JSONObject().put("business_hours", week));
        ReservationPartiesList list = openDay((ReservationList) reservationsButton(true, true), 19);

        list.findViewById(R.id.btn_add).performClick();
        // The negative button on the limit alert cancels, so no screen is started.
        AlertDialog rules = answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("You already have 1 group scheduled for this day. \nDo you want to schedule this over your limit of 1 group per day?", message(rules));
        assertNull(next(list));

        list.findViewById(R.id.btn_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive button accepts the limit alert, then a business-hours alert follows, which
        // the positive button also accepts.
        assertEquals("This is outside your business hours. Add it anyway?", message(answer(DialogInterface.BUTTON_POSITIVE)));
        Intent addParty = next(list);
        // The add screen learns that both alerts were seen: one as the string "true", the other as
        // a boolean.
        assertEquals("true", addParty.getStringExtra("SchedulingAlerted"));
        assertTrue(addParty.getBooleanExtra("businessHoursAlerted", false));
    }
}
