/*
 * Exercises the phone layout of the main waitlist screen from sign-in onward. Each test seeds a
 * place on the server through MainScreenStart.freshPlace, party or request, signs in, and then
 * acts on the screen's views. Results are read from the expandable list's adapter by group index,
 * from popups and dialogs Robolectric records, or from the first request the server received on a
 * path. Every wait polls through MainScreenStart.waitFor, because loading and syncing happen off
 * the test's thread. The static helpers are also used by the tablet tests.
 */
package com.velmerex.list.NoshList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.waitlist.WaitlistEntry;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** The main waitlist screen's jobs on a phone, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenViewTest {
    /**
     * Closes every screen opened by MainScreenStart after each test, so none carries over into the
     * next.
     */
    @After
    public void close() {
        MainScreenStart.closeAll();
    }

    /**
     * Group positions in the screen's expandable list as tests that set no waitlist_reservations
     * choice find them; etaPartiesGroupAboveTheWaitlistOrStayHiddenAsSet shows that the ETA and
     * waitlist groups trade places under other choices.
     */
    public static final int REQUESTS = 0, WAITLIST = 1, ETA = 2, HISTORY = 3;

    /**
     * Reads names from the adapter rather than from laid-out rows, so parties scrolled off the
     * screen are counted too; each child is cast to WaitlistEntry to get its name.
     */
    public static List<String> names(MainScreenView main, int group) {
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            names.add(((WaitlistEntry) list.getExpandableListAdapter().getChild(group, i)).getName());
        }
        return names;
    }

    /** The row showing that party's name, once the list has laid it out. */
    public static View row(MainScreenView main, String name) {
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        View[] found = new View[1];
        // Polls until a visible row's name_text equals the name; rows without that view, such as
        // group headers, are skipped, and if several rows match, the last one scanned is kept.
        MainScreenStart.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nameText = list.getChildAt(i).findViewById(R.id.name_text);
                if (nameText != null && name.contentEquals(nameText.getText())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void tapRow(MainScreenView main, String name) {
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        View row = row(main, name);
        // The row's flat position and item id are passed so that the list's click listener
        // receives what a real tap would give it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static void openHistory(MainScreenView main) {
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        // Converts the packed position of the HISTORY group header into a flat list position;
        // subtracting the first visible position turns it into a child index, so with the header
        // at flat position 5 and position 2 first on screen, child 3 is clicked.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(HISTORY));
        // Waits until that header is laid out, since getChildAt returns null for positions that
        // are off screen.
        MainScreenStart.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        // Clicking the header expands the history, or folds it away if it is already open, which
        // historyFilterKeepsTheServedParties relies on.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Opens the history and picks a choice of its filter (All, Served, Removed, Requests). */
    static void filterHistory(MainScreenView main, int choice) {
        openHistory(main);
        // The filter control is looked for only once it exists and is visible, which happens after
        // the history is opened.
        MainScreenStart.waitFor(() -> main.findViewById(R.id.history_filter_layout) != null
                && main.findViewById(R.id.history_filter_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.history_filter_layout).performClick();
        // The choices are the rows of the latest popup window's list; choice serves as row index,
        // position and id, so 1 picks Served and 3 picks Requests.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_list_view);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
    }

    static StandInServer.Received awaitRequest(String path) {
        // Returns the first request the server received on the path, once there is at least one.
        MainScreenStart.waitFor(() -> !StandIn.received(path).isEmpty());
        return StandIn.received(path).get(0);
    }

    @Test
    public void showsTheWaitingEtaAndHistoryGroupsTheServerHolds() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "waiting", "");
        // An estimated arrival 60 seconds ahead puts Bea in the ETA group, and the seated Cal goes
        // to history.
        MainScreenStart.party(place, "Bea", 4, "waiting", "").put("estimated_arrival_time", System.currentTimeMillis() / 1000 + 60);
        MainScreenStart.party(place, "Cal", 3, "seated", "");
        MainScreenView main = MainScreenStart.signIn();

        // Once the history holds Cal, the other groups are checked directly, without a wait of
        // their own.
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        assertEquals(List.of("Ann"), names(main, WAITLIST));
        assertEquals(List.of("Bea"), names(main, ETA));
        assertEquals(List.of("Cal"), names(main, HISTORY));
        // The row's size text shows the party size as a plain number.
        assertEquals("2", ((TextView) row(main, "Ann").findViewById(R.id.size_text)).getText().toString());
    }

    @Test
    public void historyFilterKeepsTheServedParties() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // One seated party and one removed party, so the Served filter has something to drop.
        MainScreenStart.party(place, "Cal", 3, "seated", "");
        MainScreenStart.party(place, "Dee", 2, "removed", "");
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 2);

        // Choice 1 is Served, which keeps the seated Cal and drops the removed Dee.
        filterHistory(main, 1);

        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        assertEquals(List.of("Cal"), names(main, HISTORY));

        // Folding the history away puts the filter back to All.
        openHistory(main);
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 2);
    }

    @Test
    public void historyStartsAtFourThisMorning() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The local clock at 9 AM; a party seated at 8 PM yesterday belongs to yesterday's history.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Shifts the default zone so the local hour reads 9: with a UTC hour of 14 the offset
            // is 9 - 14 = -5, which gives GMT-05:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 9 - utcHour)));
            StandInServer.Place place = MainScreenStart.freshPlace();
            MainScreenStart.party(place, "Cal", 3, "seated", "");
            // The 8 PM hour of yesterday in the shifted zone; Dee is added 600 seconds, ten
            // minutes, before being seated at that time.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            yesterday.set(Calendar.HOUR_OF_DAY, 20);
            MainScreenStart.party(place, "Dee", 2, "seated", "").put("added_date", yesterday.getTimeInMillis() / 1000 - 600)
                    .put("seated_date", yesterday.getTimeInMillis() / 1000);
            MainScreenView main = MainScreenStart.signIn();

            MainScreenStart.waitFor(() -> names(main, HISTORY).contains("Cal"));
            // Only Cal, seated today, is listed; Dee's seating yesterday evening is left out.
            assertEquals(List.of("Cal"), names(main, HISTORY));
        } finally {
            // The default time zone is global to the JVM, so it is put back even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pullToRefreshSyncsPartiesAndRequests() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> names(main, WAITLIST).size() == 1);
        // Eve is added on the server after the first load, so only a sync can bring her onto the
        // screen.
        MainScreenStart.party(place, "Eve", 5, "waiting", "");

        MainScreenStart.pullToRefresh(main);

        // Pull to refresh must start both services, and the started list serves as the failure
        // message; runServices then runs them, after which Eve appears after Ann.
        List<String> started = MainScreenStart.startedServices();
        assertTrue(started.toString(), started.contains(QuickSyncService.class.getName()));
        assertTrue(started.toString(), started.contains(PartyRequestService.class.getName()));
        MainScreenStart.runServices();
        MainScreenStart.waitFor(() -> names(main, WAITLIST).size() == 2);
        assertEquals(List.of("Ann", "Eve"), names(main, WAITLIST));
    }

    @Test
    public void seatingAWaitingPartyTellsTheServer() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        JSONObject ann = MainScreenStart.party(place, "Ann", 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();

        // The action button on a waiting row seats the party, and the server's copy of Ann records
        // the new status.
        row(main, "Ann").findViewById(R.id.action_button).performClick();

        assertEquals(ann.getString("id"), awaitRequest("api/seatparty").param("party_id"));
        assertEquals("seated", ann.getString("status"));
    }

    @Test
    public void returningASeatedPartyTellsTheServer() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        JSONObject cal = MainScreenStart.party(place, "Cal", 3, "seated", "");
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        // Opens the history so Cal's row is laid out; its action button then asks for
        // confirmation, and the dialog's negative button returns the party to the waitlist.
        openHistory(main);

        row(main, "Cal").findViewById(R.id.action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(cal.getString("id"), awaitRequest("api/returntowaitlist").param("party_id"));
        assertEquals("waiting", cal.getString("status"));
    }

    @Test
    public void leavingTheAppKeepsPhonesOfPartiesNewerThanTheRemovalInterval() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // Phone removal is on with an interval of 60, and the trailing comment puts Cal's addition
        // ten minutes back. The local CUSTOMER table holds Cal's phone before, and is expected to
        // still hold it after, the app goes to the background and its background threads end.
        place.settings.put("remove_customer_phonenumber", true).put("phone_number_removal_interval", 60);
        MainScreenStart.party(place, "Cal", 3, "seated", "5551234567");   // added 10 minutes ago
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        assertEquals(1, network.NetTestSupport.count(main, "CUSTOMER", "NAME=? AND PHONENUMBER<>''", "Cal"));

        MainScreenStart.closeAll();   // the app goes to the background
        StandIn.awaitBackgroundThreads();

        assertEquals(1, network.NetTestSupport.count(main, "CUSTOMER", "NAME=? AND PHONENUMBER<>''", "Cal"));
    }

    @Test
    public void notifyingAPartySendsTheNotification() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // A prepaid balance of 5 on the account lets the notification go through.
        StandIn.server().account(MainScreenStart.EMAIL).prepaidBalance = 5;
        JSONObject ann = MainScreenStart.party(place, "Ann", 2, "waiting", "5555550123");
        MainScreenView main = MainScreenStart.signIn();

        row(main, "Ann").findViewById(R.id.notify_icon).performClick();
        // Notifying asks first, and pressing the negative button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(ann.getString("id"), awaitRequest("api/notifycustomer").param("party_id"));
    }

    @Test
    public void notifyingWithTheTextBalanceSpentIsRefused() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "waiting", "5555550123");
        // On the free plan, the notify icon is refused with the plan's message.
        MainScreenView free = MainScreenStart.signIn();
        row(free, "Ann").findViewById(R.id.notify_icon).performClick();
        assertEquals("Your Free plan includes access to core waitlist features. It does not include notifications.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After paying for the plan, with no prepaid balance set as there is in
        // notifyingAPartySendsTheNotification, the refusal names the spent balance instead.
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        MainScreenView main = MainScreenStart.reopen();
        row(main, "Ann").findViewById(R.id.notify_icon).performClick();

        assertEquals("Your text message balance is used up. Add credit to your account to keep notifying parties.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal sent anything to the server.
        assertTrue(StandIn.received("api/notifycustomer").isEmpty());
    }

    @Test
    public void settingTheTableNumberOnTheWheelEditsTheParty() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // The place's tables feed the wheel picker that opens from the row's table text.
        place.tables.addAll(List.of("1", "2", "3"));
        JSONObject ann = MainScreenStart.party(place, "Ann", 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();

        row(main, "Ann").findViewById(R.id.table_text).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheel_view)).setCurrentItem(2);
        // Confirming sends the picked table through api/v2/editparty, and the server's party
        // record takes it.
        picker.findViewById(R.id.confirm_button).performClick();

        assertEquals("2", awaitRequest("api/v2/editparty").param("table"));
        assertEquals("2", ann.getString("table"));
    }

    @Test
    public void choosingAColourCategoryTellsTheServer() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        JSONObject ann = MainScreenStart.party(place, "Ann", 2, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();

        // The category icon opens a popup of colour buttons; the red one is sent as color_status 1
        // and stored on the party.
        row(main, "Ann").findViewById(R.id.category_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.category_button_red).performClick();

        assertEquals("1", awaitRequest("api/updatepartycolor").param("color_status"));
        assertEquals(1, ann.getInt("color_status"));
    }

    /** A guest's request to join, held by a place that takes remote requests. */
    static JSONObject request(StandInServer.Place place, String name, String status, String phone) throws Exception {
        // Turns on remote adding for the place, then stores a request of size 3, added 60 seconds
        // ago, with a nested customer whose id is 77 and whose phone is the given one. The
        // returned object is the server's record, whose id and status later assertions read.
        place.settings.put("remote_adding", "enabled");
        JSONObject customer = new JSONObject().put("id", 77).put("name", name).put("email", "").put("phone_number", phone).put("country_code", "");
        return StandIn.server().add(place, "partyrequests", new JSONObject().put("name", name).put("size", 3)
                .put("status", status).put("status_type", "waitlist").put("source", "google")
                .put("added_date", System.currentTimeMillis() / 1000 - 60).put("customer", customer));
    }

    /** Signs in, has test code pay the place's premium plan, and starts the app again. */
    static MainScreenView signInPremium() {
        // Payment is made after a first sign-in, and reopen starts the screen again so that it
        // reads the paid plan.
        MainScreenStart.signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        return MainScreenStart.reopen();
    }

    @Test
    public void rejectingARemoteRequestDeclinesIt() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // A pending request with a phone, which shows in the REQUESTS group.
        JSONObject rae = request(place, "Rae", "pending", "5555550123");
        MainScreenView main = signInPremium();
        MainScreenStart.waitFor(() -> names(main, REQUESTS).size() == 1);

        // Tapping the row opens the request popup, and its reject button leads to a second popup.
        tapRow(main, "Rae");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.party_request_reject).performClick();
        // A request made in the last 30 minutes by a guest who can be reached asks whether to tell them.
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Send the guest a message that the request was declined?",
                ((TextView) confirm.findViewById(R.id.party_request_title)).getText().toString());
        // OK on that popup sends the decline with is_send_reject_message true, and the server
        // marks the request declined.
        confirm.findViewById(R.id.party_request_ok).performClick();

        StandInServer.Received edit = awaitRequest("api/editpartyrequest");
        assertEquals(rae.getString("id"), edit.param("party_request_id"));
        assertEquals("true", edit.param("is_send_reject_message"));
        assertEquals("declined", rae.getString("status"));
    }

    @Test
    public void restoringADeclinedRequestPutsItBackToPending() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // A declined request without a phone lands in history, which is opened so that its row is
        // laid out.
        JSONObject rae = request(place, "Rae", "declined", "");
        MainScreenView main = signInPremium();
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        openHistory(main);

        row(main, "Rae").findViewById(R.id.action_button).performClick();
        // The negative button of the confirmation dialog restores the request, which is sent as
        // status pending.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals("pending", awaitRequest("api/editpartyrequest").param("status"));
        assertEquals("pending", rae.getString("status"));
    }

    @Test
    public void aRejectedOrRestoredRequestMovesAtOnce() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        // A pending request without a phone, so its reject is sent with no confirming popup
        // clicked between the reject button and the request.
        request(place, "Rae", "pending", "");
        MainScreenView main = signInPremium();
        MainScreenStart.waitFor(() -> names(main, REQUESTS).size() == 1);

        tapRow(main, "Rae");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.party_request_reject).performClick();
        // No request sync runs; the screen's reload (its signal may fall inside its 4 s throttle) reads the local table.
        awaitRequest("api/editpartyrequest");
        MainScreenStart.reloadAfterSync(main);
        MainScreenStart.waitFor(() -> names(main, HISTORY).equals(List.of("Rae")));
        assertEquals(List.of(), names(main, REQUESTS));

        // From history, tapping the row and pressing OK restores the request, and after the reload
        // it is back under REQUESTS.
        openHistory(main);
        tapRow(main, "Rae");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.party_request_ok).performClick();
        MainScreenStart.reloadAfterSync(main);
        MainScreenStart.waitFor(() -> names(main, REQUESTS).equals(List.of("Rae")));
    }

    @Test
    public void historyFilterRequestsKeepsTheDeclinedRequests() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Cal", 3, "seated", "");
        // A seated party and a declined request both start in history.
        request(place, "Rae", "declined", "");
        MainScreenView main = signInPremium();
        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 2);

        // Choice 3 is Requests, which keeps only the declined request.
        filterHistory(main, 3);

        MainScreenStart.waitFor(() -> names(main, HISTORY).size() == 1);
        assertEquals(List.of("Rae"), names(main, HISTORY));
    }

    @Test
    public void acceptingARemoteRequestOpensAddPartyWithIt() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        request(place, "Rae", "pending", "");
        MainScreenView main = signInPremium();
        MainScreenStart.waitFor(() -> names(main, REQUESTS).size() == 1);

        tapRow(main, "Rae");
        // OK on a pending request's popup accepts it by opening AddPartyPrimary, with the request
        // as a Party extra named AddedPartyRequest.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.party_request_ok).performClick();

        Intent addParty = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPartyPrimary.class.getName(), addParty.getComponent().getClassName());
        assertEquals("Rae", ((app.waitlist.Party) addParty.getSerializableExtra("AddedPartyRequest")).getName());
    }

    @Test
    public void etaPartiesGroupAboveTheWaitlistOrStayHiddenAsSet() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 2, "waiting", "");
        // Bea has an estimated arrival a minute ahead; Ann has none.
        MainScreenStart.party(place, "Bea", 4, "waiting", "").put("estimated_arrival_time", System.currentTimeMillis() / 1000 + 60);
        MainScreenView below = MainScreenStart.signIn();
        // The settings screen keeps the choice in waitlist_reservations.
        below.getSharedPreferences("NoshList", 0).edit().putString("waitlist_reservations", "eta_top").commit();
        MainScreenView above = MainScreenStart.reopen();
        // With eta_top, the ETA party Bea is in group 1 and the waiting Ann in group 2, the
        // reverse of the ETA and WAITLIST constants, so plain numbers are used.
        MainScreenStart.waitFor(() -> names(above, 1).size() == 1 && names(above, 2).size() == 1);
        assertEquals(List.of("Bea"), names(above, 1));
        assertEquals(List.of("Ann"), names(above, 2));

        above.getSharedPreferences("NoshList", 0).edit().putString("waitlist_reservations", "hide").commit();
        MainScreenView hidden = MainScreenStart.reopen();
        // Any choice but eta_below puts the ETA group first; hidden, it stays empty.
        MainScreenStart.waitFor(() -> names(hidden, 2).size() == 1);
        assertEquals(List.of(), names(hidden, 1));
        // The hide choice also takes the reservation button off the screen.
        assertEquals(View.GONE, hidden.findViewById(R.id.main_screen_reservation_button).getVisibility());
    }

    /**
     * Clicks the view, requires that it started an activity, and returns the class name with
     * everything up to the last dot removed, so a short name of .AlertsView gives AlertsView.
     */
    static String opens(MainScreenView main, int button) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void buttonsOpenAlertsSettingsReservationsAndAddParty() throws Exception {
        StandInServer.Place place = MainScreenStart.freshPlace();
        long now = System.currentTimeMillis() / 1000;
        // An alert scheduled a day back, 86400 seconds, and expiring a day ahead, so it is
        // current; the alerts layout shows only once the alert has loaded.
        StandIn.server().add(place, "alerts", new JSONObject().put("message_title", "Welcome").put("message_content", "Hello")
                .put("message_action", "").put("message_link", "").put("message_type", "message").put("added_date", now)
                .put("schedule_date", now - 86400).put("expiration_date", now + 86400));
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> main.findViewById(R.id.alerts_layout).getVisibility() == View.VISIBLE);

        // Each button starts the named screen; on the free plan, the reservation button opens
        // ReservationPartiesList.
        assertEquals("AlertsView", opens(main, R.id.alerts_layout));
        assertEquals("SettingsActivity", opens(main, R.id.main_screen_settings_button));
        assertEquals("ReservationPartiesList", opens(main, R.id.main_screen_reservation_button));
        assertEquals("AddPartyPrimary", opens(main, R.id.main_screen_add_button));
    }

    @Test
    public void premiumReservationsAndProTablesOpenTheirScreens() throws Exception {
        MainScreenStart.freshPlace();
        MainScreenStart.signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, true, false);
        MainScreenView main = MainScreenStart.reopen();

        // With the paid plan, the same buttons open the premium reservation list and the phone
        // screen for managing resources.
        assertEquals("ReservationList", opens(main, R.id.main_screen_reservation_button));
        assertEquals("ManageResourceViewMobile", opens(main, R.id.manage_resources_button));
    }

    @Test
    public void addingPastTheFreeMonthlyCapOffersTheUpgrade() throws Exception {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // Stores a monthly count equal to the cap of 100, so the next add goes past the cap.
        main.getSharedPreferences("NoshList", 0).edit().putInt("totalPartiesOfCurrentMonth", 100)
                .putInt("maxPartiesCanAddInMonth", 100).commit();

        main.findViewById(R.id.main_screen_add_button).performClick();

        // No activity starts, and an upgrade dialog quotes the 100 parties served.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        TextView offer = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.upgradeContent);
        assertTrue(offer.getText().toString().startsWith("You have served 100 parties this month."));
    }
}
