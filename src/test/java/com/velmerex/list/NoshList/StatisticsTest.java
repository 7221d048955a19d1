package com.velmerex.list.NoshList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.settings.Totals;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Statistics a pro place opens from the tablet main screen's footer, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1024dp-h768dp-land")
public class StatisticsTest {
    @After
    public void close() {
        MainScreenStart.closeAll();
    }

    /**
     * Signs in from the start to a place the stand-in holds as paid for pro (test code only), then
     * starts the app again, its syncs now those of a pro place.
     */
    private static MainScreenView proMainScreen(StandInServer.Place place) {
        place.premium = place.pro = true;
        MainScreenStart.signIn();
        return MainScreenStart.reopen();
    }

    private static android.content.SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Asks the adapter for a new row view with no recycled view. The text reflects the adapter's
     * current data even if the ListView was never laid out. position must lie within the adapter's
     * count.
     */
    private static String text(ListView list, int position, int view) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
    }

    private static ListPopup shownPopup() {
        // Idles for up to 5000 ms until a popup has registered itself as the active config
        // listener, then returns that popup.
        StandIn.idleUntil(() -> ListPopup.getActiveConfigListener() != null, 5000);
        return (ListPopup) ListPopup.getActiveConfigListener();
    }

    @Test
    public void servedTotalsAndTheirShiftRanges() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "seated", "");
        MainScreenStart.party(place, "Bob", 4, "seated", "");
        MainScreenView main = proMainScreen(place);

        main.findViewById(R.id.tablet_header_third_subheader).performClick();
        StatsView stats = (StatsView) MainScreenStart.next(main);
        ListView rows = stats.findViewById(R.id.stats_list);
        // Row 0 sums all served parties. Two parties of 2 and 4 give a count of 2 and a value of 2
        // + 4 = 6.
        assertEquals("Total", text(rows, 0, R.id.totalsTitle));
        assertEquals("2", text(rows, 0, R.id.totalsCount));
        assertEquals("6", text(rows, 0, R.id.totalsValue));
        // By table: both parties were seated at none.
        stats.findViewById(R.id.assign_text).performClick();
        // Row 0 of the grouping popup is the by-table grouping, which the next line expects stored
        // as "tables".
        shownPopup().listView.performItemClick(null, 0, 0);
        assertEquals("tables", prefs().getString("analytics_stats", ""));
        // Neither party has a table, so the last row, Unassigned, carries all 6 guests.
        assertEquals("Unassigned", text(rows, rows.getAdapter().getCount() - 1, R.id.totalsTitle));
        assertEquals("6", text(rows, rows.getAdapter().getCount() - 1, R.id.totalsValue));

        stats.findViewById(R.id.totals_settings_button).performClick();
        Totals totals = (Totals) MainScreenStart.next(stats);
        totals.findViewById(R.id.total_served_button).performClick();
        shownPopup().listView.performItemClick(null, 2, 2);   // shifts
        totals.findViewById(R.id.add_hours_button).performClick();
        totals.findViewById(R.id.save_button).performClick();   // 9 AM to 10 AM
        // The first save keeps the wheels' starting range of 9 to 10 AM, which falls inside the
        // existing 01:00-11:00 range. The save is refused with this message.
        assertEquals("These hours overlap another range of this day.", OnboardingTest.latestMessage());
        ((com.velmerex.list.NoshList.wheelpicker.WheelView) totals.findViewById(R.id.start_hour_wheel)).setCurrentItem(11);
        ((com.velmerex.list.NoshList.wheelpicker.WheelView) totals.findViewById(R.id.end_hour_wheel)).setCurrentItem(0);
        // The start wheel at item 11 and the end wheel at item 0 give a range that overlaps none
        // of the others, so this save is accepted and shows as the list's last row.
        totals.findViewById(R.id.save_button).performClick();   // 12 AM to 1 AM
        ListView ranges = totals.findViewById(R.id.time_range_list);
        assertEquals("12:00 am - 1:00 am", text(ranges, ranges.getAdapter().getCount() - 1, R.id.rangeLabel));
        totals.onBackPressed();

        assertEquals("shifts", prefs().getString("wait_total_served", ""));
        // The stored value is ordered by start time, not by when a range was added. The new
        // 00:00-01:00 comes first here, although it is the last row of the on-screen list.
        assertEquals("00:00-01:00,01:00-11:00,11:00-16:00,16:00-23:59", prefs().getString("total_served_times", ""));
        // Robolectric does not return results on its own. Handing Totals' result intent to the
        // stats screen runs its result handling, which is expected to relabel the range with the
        // current served range.
        shadowOf(stats).receiveResult(new Intent(stats, Totals.class), Activity.RESULT_OK, shadowOf(totals).getResultIntent());
        assertEquals(com.velmerex.list.NoshList.util.NoshUtils.getCurrentServedTimeRange(stats),
                ((TextView) stats.findViewById(R.id.range_label)).getText().toString());
    }

    @Test
    public void oneTapOnTheRangeOpensTheRangesToPickFrom() throws Exception {
        MainScreenView main = proMainScreen(MainScreenStart.freshPlace());
        main.findViewById(R.id.tablet_header_third_subheader).performClick();
        StatsView stats = (StatsView) MainScreenStart.next(main);

        stats.findViewById(R.id.range_label).performClick();
        shownPopup().listView.performItemClick(null, 0, 0);   // serving now
        assertEquals("Serving Now", ((TextView) stats.findViewById(R.id.range_label)).getText().toString());
        // The default of 1 passed to getInt makes the check fail if picking the row never saved
        // the key. It passes only when index 0 was written.
        assertEquals(0, prefs().getInt("STAT_SHIFT_RANGE_INDEX", 1));
    }

    @Test
    public void opensWithoutALayoutGroupedByTableAndOffersNoSections() throws Exception {
        MainScreenView main = proMainScreen(MainScreenStart.freshPlace());
        main.findViewById(R.id.tablet_header_third_subheader).performClick();
        StatsView stats = (StatsView) MainScreenStart.next(main);

        TextView grouping = stats.findViewById(R.id.assign_text);
        // With no layout, the grouping label shows the translated assign header, and its popup
        // offers a single row, so no section grouping is listed.
        assertEquals(NoshUtils.getTranslation("waitlist_header_assign", stats), grouping.getText().toString());
        grouping.performClick();
        assertEquals(1, shownPopup().listView.getAdapter().getCount());
    }

    @Test
    public void aRangeAddedAfterACancelledEditIsAppended() throws Exception {
        MainScreenView main = proMainScreen(MainScreenStart.freshPlace());
        main.findViewById(R.id.tablet_header_third_subheader).performClick();
        StatsView stats = (StatsView) MainScreenStart.next(main);
        stats.findViewById(R.id.totals_settings_button).performClick();
        Totals totals = (Totals) MainScreenStart.next(stats);
        totals.findViewById(R.id.total_served_button).performClick();
        shownPopup().listView.performItemClick(null, 2, 2);   // shifts
        ListView ranges = totals.findViewById(R.id.time_range_list);
        // Opens the first range for editing and then cancels. The later save must add a fifth
        // range rather than overwrite the first, which the stored list below confirms.
        ranges.getAdapter().getView(0, null, ranges).findViewById(R.id.editButton).performClick();
        totals.findViewById(R.id.cancel_button).performClick();
        totals.findViewById(R.id.add_hours_button).performClick();
        ((com.velmerex.list.NoshList.wheelpicker.WheelView) totals.findViewById(R.id.start_hour_wheel)).setCurrentItem(11);
        ((com.velmerex.list.NoshList.wheelpicker.WheelView) totals.findViewById(R.id.end_hour_wheel)).setCurrentItem(0);
        totals.findViewById(R.id.save_button).performClick();   // 12 AM to 1 AM
        totals.onBackPressed();

        assertEquals("00:00-01:00,01:00-11:00,11:00-16:00,16:00-23:59", prefs().getString("total_served_times", ""));
    }

    @Test
    public void theTableShowsEachGroupUnderItsHeader() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        long seated = System.currentTimeMillis() / 1000 - 60;
        MainScreenStart.party(place, "Ann", 3, "seated", "");   // waited 9 minutes
        // Each party was added size × 180 s before it was seated. Size 6 gives 1080 s, or 18 min,
        // and size 8 gives 1440 s, or 24 min, the two larger groups' expected waits.
        for (int size : new int[]{6, 8}) StandIn.server().add(place, "parties", new JSONObject().put("name", "P" + size)
                .put("size", size).put("status", "seated").put("added_date", seated - size * 180).put("seated_date", seated));
        MainScreenView main = proMainScreen(place);

        main.findViewById(R.id.tablet_header_first_subheader).performClick();
        ListView hours = MainScreenStart.next(main).findViewById(R.id.estimatesList);
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(seated * 1000);
        // The list holds one row per hour of the day, so the row read is the hour in which the
        // parties were seated.
        int row = hour.get(Calendar.HOUR_OF_DAY);
        assertEquals("9 m", text(hours, row, R.id.metricSecond));   // Group of 1-4
        assertEquals("18 m", text(hours, row, R.id.metricThird));   // Group of 5-7
        assertEquals("24 m", text(hours, row, R.id.metricFourth));   // Group of 8+
    }

    @Test
    public void avgTimeAtATableInMinutes() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // The status record's generated status_id links table T1 to the Occupied status. T1 keeps
        // both the id and the whole status object.
        JSONObject occupied = StandIn.server().add(place, "statuses", new JSONObject().put("status_name", "Occupied").put("status_value", 1).put("enabled", true));
        JSONObject t1 = StandIn.server().add(place, "resources", new JSONObject().put("name", "T1").put("size", 4).put("enabled", true)
                .put("resource_status_id", occupied.getString("status_id")).put("place_resource_status", occupied));
        place.premium = place.pro = true;
        MainScreenStart.signIn();
        // The party was seated 180 s ago at T1, which should show as a 3 min average on that
        // table's row.
        MainScreenStart.party(place, "Ann", 2, "seated", "").put("seated_date", System.currentTimeMillis() / 1000 - 180)
                .put("party_resource_info", "77").put("resources_allocated", new org.json.JSONArray().put(t1.getString("resource_id")));
        MainScreenView main = MainScreenStart.reopen();
        // The main screen asks for the tables' use of its parties 20 s after it opens.
        MainScreenStart.waitFor(() -> {
            try (android.database.Cursor used = NoshListDatabaseHelper.getDatabase(main).rawQuery("select * from PARTY where RESOURCEUTILIZATIONTIME > 0", null)) {
                return used.getCount() > 0;
            }
        });

        main.findViewById(R.id.tablet_header_third_subheader).performClick();
        StatsView stats = (StatsView) MainScreenStart.next(main);
        stats.findViewById(R.id.assign_text).performClick();
        // Row 0 of the grouping popup switches the list to tables. Row 1 is then T1's row, with
        // its title and its duration joined by a space.
        shownPopup().listView.performItemClick(null, 0, 0);   // by table
        ListView rows = stats.findViewById(R.id.stats_list);
        assertEquals("T1 3 min", text(rows, 1, R.id.totalsTitle) + " " + text(rows, 1, R.id.totalsDuration));
    }

    @Test
    public void waitEstimatesByHour() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "seated", "");   // waited 9 minutes, seated a minute ago
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        lastWeek.set(Calendar.HOUR_OF_DAY, 12);
        lastWeek.set(Calendar.MINUTE, 0);
        long added = lastWeek.getTimeInMillis() / 1000;
        StandIn.server().add(place, "parties", new JSONObject().put("name", "Cy").put("size", 2).put("status", "seated")
                .put("added_date", added).put("seated_date", added + 20 * 60).put("estimated_wait", 15));
        lastWeek = Calendar.getInstance();   // and this hour last week, groups of 3, 6 and 8 waited 20, 10 and 30 minutes
        lastWeek.add(Calendar.DATE, -7);
        added = lastWeek.getTimeInMillis() / 1000;
        for (int[] waited : new int[][]{{3, 20}, {6, 10}, {8, 30}}) StandIn.server().add(place, "parties", new JSONObject().put("name", "P")
                .put("size", waited[0]).put("status", "seated").put("added_date", added).put("seated_date", added + waited[1] * 60));
        MainScreenView main = proMainScreen(place);
        // The pro place's regular sync brings the wait history.
        StandIn.idleUntil(() -> {
            try (android.database.Cursor stored = NoshListDatabaseHelper.getDatabase(main).rawQuery("select * from HISTORICALWAIT", null)) {
                return stored.getCount() > 0;
            }
        }, 20000);

        main.findViewById(R.id.tablet_header_first_subheader).performClick();
        HistoricalEstimatesGraph today = (HistoricalEstimatesGraph) MainScreenStart.next(main);
        // Today's list is read at the current hour's row, where Ann's 9 minute wait is the first
        // metric.
        assertEquals("9 m", text(today.findViewById(R.id.estimatesList), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), R.id.metricFirst));

        // With historical estimates chosen, the same header opens the 4-week estimates, which read
        // that history: last week's noon wait.
        main.findViewById(R.id.tablet_header_second_subheader).performClick();
        Activity method = MainScreenStart.next(main);
        // Chooses historical estimates on the method screen, and going back returns to the main
        // screen so it can switch its headers.
        method.findViewById(R.id.historical_button).performClick();
        method.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the screen's refresh, at most every 4 s
        TextView period = main.findViewById(R.id.tablet_header_second_subheader);
        // Waits until the header shows "(Historical)" before reading the lower headers, which are
        // filled from the same refresh.
        MainScreenStart.waitFor(() -> period.getText().toString().equals("(Historical)"));
        // The three lower headers, 3, 2 and 1, hold the groups of 1-4, 5-7 and 8+. Their values
        // are the 20, 10 and 30 minutes that sizes 3, 6 and 8 waited in this hour last week.
        assertEquals("20 min\nGroup of 1-4", ((TextView) main.findViewById(R.id.tablet_lower_header_3)).getText().toString());
        assertEquals("10 min\nGroup of 5-7", ((TextView) main.findViewById(R.id.tablet_lower_header_2)).getText().toString());
        assertEquals("30 min\nGroup of 8+", ((TextView) main.findViewById(R.id.tablet_lower_header_1)).getText().toString());
        main.findViewById(R.id.tablet_header_first_subheader).performClick();
        Activity weeks = MainScreenStart.next(main);
        ListView hours = weeks.findViewById(R.id.estimatesList);
        // Row 12 is the noon hour, where Cy's 20 minute wait from last week is the only entry.
        assertEquals("12:00 PM", text(hours, 12, R.id.metricName));
        assertEquals("20 m", text(hours, 12, R.id.metricFirst));
    }
}
