/*
 * Robolectric tests that bind one party through PartyGroupListAdapter and check what its row
 * shows. They cover the waiting time's text and colour against the quote, time formats chosen by a
 * shared preference, and the category icon for each colour code. They also check how a remote
 * request's row looks. Each test starts from LocalData.reset and a new plain Activity. Because the
 * row helper builds a fresh adapter each call, a preference written earlier in a test applies to
 * later rows.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.list.NoshList.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util.OrderedMap;
import app.waitlist.Customer;
import app.waitlist.WaitlistEntry;
import support.LocalData;

/** The rules by which the waitlist's rows show a party (the main screen's adapter). */
@RunWith(RobolectricTestRunner.class)
public class PartyGroupListAdapterTest {
    private Activity activity;

    @Before
    public void start() {
        LocalData.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static WaitlistEntry party(String status, int minutesAgo, int quotedMinutes) {
        WaitlistEntry party = new WaitlistEntry();
        party.setEntryId("42");
        party.setName("Ann");
        party.setSize(2);
        party.setStatus(status);
        // Backdates the added time from now, so minutesAgo 30 shows as 30 minutes waited.
        party.setAddedDate(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        party.setEstimatedWait(quotedMinutes);
        party.setNotificationState("enabled-text");
        party.setCustomer(new Customer("7", "", "Ann", ""));
        return party;
    }

    /** Binds the party as the only row of the waitlist group and returns the row. */
    private View row(WaitlistEntry party) {
        OrderedMap groups = new OrderedMap();
        // Group 0 is the remote request group and group 1 the waitlist; only the waitlist gets a
        // list, so the party is child 0 of group 1.
        groups.put("RemoteRequest", "RemoteRequest");
        groups.put("waitlist", "Waitlist");
        HashMap<String, List<WaitlistEntry>> parties = new HashMap<>();
        parties.put("waitlist", new ArrayList<>(List.of(party)));
        PartyGroupListAdapter adapter = new PartyGroupListAdapter(activity, groups, parties, "All");
        // Asks for the child count first, as an ExpandableListView does before asking for child
        // views.
        adapter.getChildrenCount(1);
        // A null convertView makes the adapter build a new row.
        return adapter.getChildView(1, 0, true, null, new ExpandableListView(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void waitingTimeTurnsRedOnlyPastAGivenQuote() {
        // Thirty minutes waited against a 15-minute quote is late, so the time is red.
        View late = row(party("waiting", 30, 15));
        assertEquals("30 min", text(late, R.id.waiting_time_text));
        assertEquals(Color.RED, ((TextView) late.findViewById(R.id.waiting_time_text)).getCurrentTextColor());

        // Within the quote (45) and with no quote (0), the time stays black.
        View inTime = row(party("waiting", 30, 45));
        assertEquals(Color.BLACK, ((TextView) inTime.findViewById(R.id.waiting_time_text)).getCurrentTextColor());
        View unquoted = row(party("waiting", 30, 0));
        assertEquals(Color.BLACK, ((TextView) unquoted.findViewById(R.id.waiting_time_text)).getCurrentTextColor());
    }

    @Test
    public void timeColumnsFollowTheDisplaySettings() {
        // With 1 minute waited and 5 quoted, the main column reads 05 min, the quote padded to two
        // digits.
        assertEquals("05 min", text(row(party("waiting", 1, 5)), R.id.main_time_text));

        // commit writes synchronously, so the next row built already sees the hour_minutes
        // setting.
        activity.getSharedPreferences("NoshList", 0).edit().putString("wait_show_waiting_time", "hour_minutes").commit();
        // 135 minutes splits into 2 hours and 15 minutes.
        assertEquals("2h 15min", text(row(party("waiting", 135, 0)), R.id.waiting_time_text));
        // 1500 minutes (25 hours) is capped and shown as 23h 59min+.
        assertEquals("23h 59min+", text(row(party("waiting", 1500, 0)), R.id.waiting_time_text));
    }

    @Test
    public void categoryIconShowsTheColourThePopupSets() {
        // Indexed by colour code, so code 0 expects purple and code 5 blue.
        int[] icons = {R.drawable.ic_category_purple, R.drawable.ic_category_red, R.drawable.ic_category_yellow,
                R.drawable.ic_category_green, R.drawable.ic_category_orange, R.drawable.ic_category_blue};
        for (int code = 0; code < icons.length; code++) {
            WaitlistEntry party = party("waiting", 1, 0);
            party.setColorStatus(code);
            ImageView icon = row(party).findViewById(R.id.category_icon);
            // The Robolectric shadow reports which resource the icon's drawable was made from.
            assertEquals("colour code " + code, icons[code], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aRemoteRequestRowShowsItsSourceInsteadOfAWait() {
        // A pending party with a request source and invisible notifications is shown as a remote
        // request.
        WaitlistEntry request = party("pending", 5, 0);
        request.setRequestSource("google");
        request.setNotificationState("invisible");
        View row = row(request);

        assertEquals(View.GONE, row.findViewById(R.id.waiting_time_text).getVisibility());
        assertEquals("Waitlist request", text(row, R.id.main_time_text));
        // Only the prefix is checked, since the time that follows depends on when the test runs.
        assertEquals(true, text(row, R.id.secondary_time_text).startsWith("via Google at "));
    }
}
