package com.velmerex.list.NoshList.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.MainScreenViewTest;
import com.velmerex.list.NoshList.NotesView;
import com.velmerex.list.NoshList.PartyDetailsFinal;
import com.velmerex.list.NoshList.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.velmerex.list.NoshList.wheelpicker.WheelView;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** A party's detail screen, opened from its row on the main screen, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {
    /**
     * The zone this test instance started with, put back by close() after the ETA tests move it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        MainScreenStart.closeAll();
        TimeZone.setDefault(zone);
    }

    /** The last request the stand-in received on path whose param has that value. */
    private static StandInServer.Received awaitRequest(String path, String param, String value) {
        // Waits up to 20 seconds for a matching request, then returns the last match; reduce((a,
        // b) -> b) keeps the later element, so of two edits sending "Ann Marie" the second is
        // returned. get() relies on the wait having seen one.
        StandIn.idleUntil(() -> StandIn.received(path).stream().anyMatch(r -> value.equals(r.param(param))), 20000);
        return StandIn.received(path).stream().filter(r -> value.equals(r.param(param))).reduce((a, b) -> b).get();
    }

    /** Waits until the stand-in, which answers on its own thread, holds that value for the party. */
    private static void awaitHeld(JSONObject party, String key, String value) {
        StandIn.idleUntil(() -> {
            synchronized (StandIn.server()) {
                return value.equals(party.optString(key));
            }
        }, 20000);
    }

    @Test
    public void editsTheNameAndNotesAndSavesOnBack() throws Exception {
        JSONObject ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "2125550100");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        ((EditText) detail.findViewById(R.id.nameInput)).setText("Ann Marie");
        ((EditText) detail.findViewById(R.id.notesInput)).setText("Birthday");
        // Back both saves and closes. The single edit must carry the new name and the new notes
        // together.
        detail.onBackPressed();

        assertTrue(detail.isFinishing());
        StandInServer.Received edit = awaitRequest("api/v2/editparty", "name", "Ann Marie");
        assertEquals("Birthday", edit.param("notes"));
        awaitHeld(ann, "name", "Ann Marie");
    }

    @Test
    public void changesTheQuotedWait() throws Exception {
        JSONObject ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        // Here the party has no ETA, and resetTime opens a NotesView with a list of waits. For the
        // parties below, which have an ETA, it opens one with date and time wheels.
        detail.findViewById(R.id.resetTime).performClick();
        NotesView wait = (NotesView) MainScreenStart.next(detail);
        ListView times = wait.findViewById(R.id.list_view);
        // Clicks row 5 without a view. The wait then sent and held is expected to be 30.
        times.performItemClick(null, 5, 5);
        PartyScreens.returnResult(wait, detail);
        detail.onBackPressed();

        awaitRequest("api/v2/editparty", "estimated_wait", "30");
        awaitHeld(ann, "estimated_wait", "30");
    }

    @Test
    public void changesTheEta() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The local clock in the morning, so that the evening lies ahead whenever the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 9 - utcHour)));
        // An ETA an hour ahead gives the party a starting ETA.
        JSONObject bea = MainScreenStart.party(MainScreenStart.freshPlace(), "Bea Cole", 4, "waiting", "")
                .put("estimated_arrival_time", System.currentTimeMillis() / 1000 + 3600);
        PartyDetailsFinal detail = PartyScreens.openDetail("Bea Cole");
        detail.findViewById(R.id.resetTime).performClick();
        NotesView eta = (NotesView) MainScreenStart.next(detail);
        ((WheelView) eta.findViewById(R.id.wheel_hour)).setCurrentItem(8);
        ((WheelView) eta.findViewById(R.id.wheel_minute)).setCurrentItem(6);
        ((WheelView) eta.findViewById(R.id.wheel_ampm)).setCurrentItem(1);
        eta.findViewById(R.id.btn_done).performClick();
        PartyScreens.returnResult(eta, detail);
        detail.onBackPressed();

        // Built in the moved zone, with today's date and the current seconds and milliseconds.
        Calendar halfPastNine = Calendar.getInstance();
        halfPastNine.set(Calendar.HOUR_OF_DAY, 21);
        halfPastNine.set(Calendar.MINUTE, 30);
        // The picked hour and minute on today's date (the seconds stay those of the moment).
        String sent = StandIn.awaitRequest("api/v2/editparty", 20000).param("estimated_arrival_time");
        // Both sides are compared in whole minutes, milliseconds / 60000 against seconds / 60, so
        // the current seconds drop out. For example, 21:30:42 gives the same minute count on both
        // sides.
        assertEquals(halfPastNine.getTimeInMillis() / 60000, Long.parseLong(sent) / 60);
        awaitHeld(bea, "estimated_arrival_time", sent);
    }

    @Test
    public void changesTheEtaToJustAfterMidnight() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The same shift to a local hour of 9 as in the test above, so "tomorrow" is a full day
        // ahead of the moment.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 9 - utcHour)));
        JSONObject bea = MainScreenStart.party(MainScreenStart.freshPlace(), "Bea Cole", 4, "waiting", "")
                .put("estimated_arrival_time", System.currentTimeMillis() / 1000 + 3600);
        PartyDetailsFinal detail = PartyScreens.openDetail("Bea Cole");
        detail.findViewById(R.id.resetTime).performClick();
        NotesView eta = (NotesView) MainScreenStart.next(detail);
        // Tomorrow, 12:15 AM.
        ((WheelView) eta.findViewById(R.id.wheel_date)).setCurrentItem(1);
        ((WheelView) eta.findViewById(R.id.wheel_hour)).setCurrentItem(11);
        ((WheelView) eta.findViewById(R.id.wheel_minute)).setCurrentItem(3);
        ((WheelView) eta.findViewById(R.id.wheel_ampm)).setCurrentItem(0);
        eta.findViewById(R.id.btn_done).performClick();
        PartyScreens.returnResult(eta, detail);
        detail.onBackPressed();

        // 12:15 AM is a quarter past midnight, not noon.
        Calendar quarterPastMidnight = Calendar.getInstance();
        // add rolls past month ends, so 31 January becomes 1 February before the hour and minute
        // are set.
        quarterPastMidnight.add(Calendar.DAY_OF_MONTH, 1);
        quarterPastMidnight.set(Calendar.HOUR_OF_DAY, 0);
        quarterPastMidnight.set(Calendar.MINUTE, 15);
        String sent = StandIn.awaitRequest("api/v2/editparty", 20000).param("estimated_arrival_time");
        assertEquals(quarterPastMidnight.getTimeInMillis() / 60000, Long.parseLong(sent) / 60);
        awaitHeld(bea, "estimated_arrival_time", sent);
    }

    @Test
    public void leavingTheEtaByItsBackButtonKeepsTheEta() throws Exception {
        MainScreenStart.party(MainScreenStart.freshPlace(), "Bea Cole", 4, "waiting", "")
                .put("estimated_arrival_time", System.currentTimeMillis() / 1000 + 3600);
        PartyDetailsFinal detail = PartyScreens.openDetail("Bea Cole");
        detail.findViewById(R.id.resetTime).performClick();
        NotesView eta = (NotesView) MainScreenStart.next(detail);
        // The back button on the ETA wheels must finish that screen with RESULT_CANCELED.
        eta.findViewById(R.id.btn_back).performClick();

        assertTrue(eta.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(eta).getResultCode());
    }

    @Test
    public void setsTheCategory() throws Exception {
        JSONObject ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        // The red category goes out as color_status 1.
        detail.findViewById(R.id.categoryRedButton).performClick();
        detail.onBackPressed();

        awaitRequest("api/v2/editparty", "color_status", "1");
        awaitHeld(ann, "color_status", "1");
    }

    @Test
    public void notifiesTheParty() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        StandIn.server().account(MainScreenStart.EMAIL).prepaidBalance = 5;
        JSONObject ann = MainScreenStart.party(place, "Ann Lee", 3, "waiting", "2125550100");
        MainScreenStart.signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        PartyDetailsFinal detail = PartyScreens.openDetail(MainScreenStart.reopen(), "Ann Lee");
        detail.findViewById(R.id.notifyButton).performClick();
        PartyScreens.answerYes();

        assertEquals(ann.getString("id"), StandIn.awaitRequest("api/notifycustomer", 20000).param("party_id"));
    }

    @Test
    public void notifyingOnTheFreePlanIsRefused() throws Exception {
        MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "2125550100");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        detail.findViewById(R.id.notifyButton).performClick();

        // On the free plan the refusal dialog shows and no notifycustomer request is sent.
        assertEquals("Your Free plan includes access to core waitlist features. It does not include notifications.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(StandIn.received("api/notifycustomer").isEmpty());
    }

    @Test
    public void seatsTheParty() throws Exception {
        JSONObject ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        // For a waiting party checkOffButton seats and seatButton removes. For a seated party
        // opened from the history, checkOffButton returns it to the waitlist.
        detail.findViewById(R.id.checkOffButton).performClick();
        PartyScreens.answerYes();

        assertEquals(ann.getString("id"), StandIn.awaitRequest("api/seatparty", 20000).param("party_id"));
        assertEquals("seated", PartyScreens.stored(detail, "Ann Lee").get(0).getStatus());
        awaitHeld(ann, "status", "seated");
    }

    @Test
    public void removesTheParty() throws Exception {
        JSONObject ann = MainScreenStart.party(MainScreenStart.freshPlace(), "Ann Lee", 3, "waiting", "");
        PartyDetailsFinal detail = PartyScreens.openDetail("Ann Lee");
        detail.findViewById(R.id.seatButton).performClick();
        PartyScreens.answerYes();

        assertEquals(ann.getString("id"), StandIn.awaitRequest("api/removeparty", 20000).param("party_id"));
        assertEquals("removed", PartyScreens.stored(detail, "Ann Lee").get(0).getStatus());
        awaitHeld(ann, "status", "removed");
        // Removing the party also finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void seatingAndRemovingStayDoneAfterTheNextSync() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        JSONObject[] parties = new JSONObject[8];
        for (int i = 0; i < parties.length; i++) parties[i] = MainScreenStart.party(place, "Guest " + i, 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();
        for (int i = 0; i < parties.length; i++) {
            PartyDetailsFinal detail = PartyScreens.openDetail(main, "Guest " + i);
            // Even indexes are seated with checkOffButton and odd ones removed with seatButton, so
            // Guest 0 is seated, Guest 1 removed, and so on.
            detail.findViewById(i % 2 == 0 ? R.id.checkOffButton : R.id.seatButton).performClick();
            PartyScreens.answerYes();
            // Services run after each action. The status is then read under the server lock, so
            // each party must stay seated or removed through that sync.
            MainScreenStart.runServices();
            synchronized (StandIn.server()) {
                assertEquals("Guest " + i, i % 2 == 0 ? "seated" : "removed", parties[i].getString("status"));
            }
        }
        // In the end the list read by names(main, 3) holds all eight, and the one read by
        // names(main, 1) is empty.
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(main, 3).size() == parties.length);
        assertEquals(List.of(), MainScreenViewTest.names(main, 1));
    }

    @Test
    public void returnsASeatedPartyToTheWaitlist() throws Exception {
        JSONObject cal = MainScreenStart.party(MainScreenStart.freshPlace(), "Cal Reed", 3, "seated", "");
        MainScreenView main = MainScreenStart.signIn();
        // The history is opened first so the seated party can be found by name.
        PartyScreens.openHistory(main);
        PartyDetailsFinal detail = PartyScreens.openDetail(main, "Cal Reed");
        detail.findViewById(R.id.checkOffButton).performClick();
        PartyScreens.answerYes();

        assertEquals(cal.getString("id"), StandIn.awaitRequest("api/returntowaitlist", 20000).param("party_id"));
        awaitHeld(cal, "status", "waiting");
    }

    @Test
    public void showsTheGuestsEarlierVisitsAndMessages() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // The earlier seated visit exists before sign-in. Today's party and its message are added
        // afterwards, so a pull-to-refresh and a run of the services bring them in.
        MainScreenStart.party(place, "Ann Lee", 2, "seated", "2125550100");
        MainScreenView main = MainScreenStart.signIn();
        JSONObject today = MainScreenStart.party(place, "Ann Lee", 3, "waiting", "2125550100");
        StandIn.server().add(place, "messages", new JSONObject().put("party_id", today.getString("id")).put("type", "need_a_few_minutes")
                .put("received_message", "On my way").put("added_date", System.currentTimeMillis() / 1000));
        MainScreenStart.pullToRefresh(main);
        MainScreenStart.runServices();
        PartyDetailsFinal detail = PartyScreens.openDetail(main, "Ann Lee");

        // One earlier visit is counted, and the past-visits list holds that one row.
        assertEquals("1", ((TextView) detail.findViewById(R.id.visitsnumber)).getText().toString());
        assertEquals(1, ((ListView) detail.findViewById(R.id.pastVisitslistview)).getAdapter().getCount());
        // The message details are requested for today's party. Their text shows up in the history
        // container some time later, so the test waits for it.
        assertEquals(today.getString("id"), StandIn.awaitRequest("api/custom_message_details", 20000).param("party_id"));
        LinearLayout history = detail.findViewById(R.id.historyContainerAll);
        StandIn.idleUntil(() -> text(history).contains("On my way"), 20000);
    }

    /** All the texts a view holds, one a line. */
    private static String text(View view) {
        // A TextView gives its own text and ends the walk there, and buttons count too, being
        // TextViews. A ViewGroup is walked depth-first in child order, and any other view adds
        // nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
