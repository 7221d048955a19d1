package com.velmerex.list.NoshList.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmerex.list.NoshList.AddPartyPicker;
import com.velmerex.list.NoshList.AddPartyPickerDuration;
import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.AddPartyResources;
import com.velmerex.list.NoshList.AddPartyResourcesDuration;
import com.velmerex.list.NoshList.CustomAlertDialog;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.MainScreenViewTest;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.ResourceRepository;
import app.waitlist2.ResourceSyncClient;

import app.waitlist.WaitlistEntry;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Adding a party from the main screen's add button, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AddPartyTest {
    /**
     * Captured when the test instance is built. JUnit builds one instance per test, so this holds
     * that test's starting zone for close() to put back after morning() has moved it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Closes the screens the test opened, then restores the zone and clears the spinner property
     * that one test sets.
     */
    @After
    public void close() {
        MainScreenStart.closeAll();
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Puts the local clock in the morning, so that an evening ETA lies ahead whenever the test runs. */
    private static void morning() {
        // The current hour on the UTC clock, 0 to 23, read before any zone is changed.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes the local hour 9. At 14:00 UTC the offset is 9 - 14 = -5, so
        // the ID is "GMT-05:00" and local time is 9:xx. The %+03d format keeps the sign and two
        // digits, so 3 becomes "+03". Offsets run from +09 at 0:00 UTC to -14 at 23:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 9 - utcHour)));
    }

    /** The picker's ETA wheels set to 9:30 PM today. */
    private static void etaAtHalfPastNine(AddPartyPicker picker) {
        // The ETA radio is chosen first so the wheels set next apply to an ETA. The callers expect
        // hour wheel item 8, minute wheel item 6 and AM/PM item 1 to come back as hour 21 and
        // minute 30.
        picker.findViewById(R.id.etaRadio).performClick();
        ((WheelView) picker.findViewById(R.id.etaHourWheel)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.etaMinuteWheel)).setCurrentItem(6);
        ((WheelView) picker.findViewById(R.id.etaAmPmWheel)).setCurrentItem(1);
        PartyScreens.pass(3);
        // Submitting from the picker saves the party. Callers then read the stored entry and await
        // the editparty request.
        picker.findViewById(R.id.submitLabel).performClick();
    }

    @Test
    public void addsPartyWithQuotedWait() {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        AddPartyPrimary add = PartyScreens.openAdd(main, "Ann Lee", "2125550100", "3");
        ((EditText) add.findViewById(R.id.notesEdit)).setText("Window seat");
        // Submitting the filled primary form opens the picker, whose wheels the test sets next.
        AddPartyPicker picker = PartyScreens.submit(add);
        ((WheelView) picker.findViewById(R.id.waitTimeWheel)).setCurrentItem(3);
        PartyScreens.pass(3);
        picker.findViewById(R.id.submitLabel).performClick();

        WaitlistEntry party = PartyScreens.stored(main, "Ann Lee").get(0);
        assertEquals(3, party.getSize());
        // Wait wheel item 3 is expected to store a quoted wait of 15. The same number goes out
        // below as the estimated_wait param, as the string "15".
        assertEquals(15, party.getEstimatedWait());
        assertEquals("Window seat", party.getNotes());
        assertEquals("2125550100", party.getCustomer().getPhoneNumber());
        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertTrue(picker.isFinishing() && add.isFinishing());
        assertEquals("Ann Lee", edit.param("name"));
        assertEquals("15", edit.param("estimated_wait"));
        // Runs the services the app started; waitFor then polls until the list read by names(main,
        // 1) shows the new party.
        MainScreenStart.runServices();
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(main, 1).contains("Ann Lee"));
    }

    @Test
    public void findsAKnownCustomerAndAddsThemWithAnEtaAtATable() throws Exception {
        morning();
        StandInServer.Place place = MainScreenStart.freshPlace();
        // A seated earlier visit with a phone is what the name lookup can offer as a known
        // customer.
        MainScreenStart.party(place, "Dana Fox", 2, "seated", "2125550111");
        MainScreenView main = MainScreenStart.signIn();
        // Looking up known customers is a premium feature.
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        // Only "Dan" is typed, with no phone. The lookup fills the adapter later, so the test
        // waits for a non-empty adapter before showing the drop-down.
        AddPartyPrimary add = PartyScreens.openAdd(main, "Dan", "", "2");
        AutoCompleteTextView name = add.findViewById(R.id.nameInput);
        StandIn.idleUntil(() -> name.getAdapter() != null && name.getAdapter().getCount() > 0, 20000);
        name.showDropDown();
        // The drop-down is the latest popup window, and its content view is the list of choices.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list isn't laid out off screen: its first row is the view the adapter gives it.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, choices.getItemIdAtPosition(0));
        // Picking row 0 replaces the typed "Dan" with the known full name.
        assertEquals("Dana Fox", name.getText().toString());
        AddPartyPicker picker = PartyScreens.submit(add);
        ((WheelView) picker.findViewById(R.id.tableWheel)).setCurrentItem(3);
        etaAtHalfPastNine(picker);

        // Two entries are stored under the name: the seated visit and the new one. The test takes
        // the last entry as the one just added.
        List<WaitlistEntry> visits = PartyScreens.stored(main, "Dana Fox");
        WaitlistEntry party = visits.get(visits.size() - 1);
        // The expected id is the name's hashCode masked to its low 16 bits, a number from 0 to
        // 65535, written as a decimal string.
        assertEquals(String.valueOf("Dana Fox".hashCode() & 0xffff), party.getCustomer().getCustomerId());
        // Table wheel item 3 is expected to store the table "3".
        assertEquals("3", party.getTable());
        Calendar eta = Calendar.getInstance();
        eta.setTime(party.getEstimatedArrivalTime());
        assertEquals(21, eta.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, eta.get(Calendar.MINUTE));
        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertEquals("3", edit.param("table"));
        // The request carries the ETA in whole seconds: the stored time in milliseconds divided by
        // 1000, truncated.
        assertEquals(String.valueOf(eta.getTimeInMillis() / 1000), edit.param("estimated_arrival_time"));
    }

    @Test
    public void submitWaitsForTheSizeAndRefusesAnInvalidPhone() {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // The size is left empty and a three-digit phone is entered, so the size and the phone can
        // each be checked.
        AddPartyPrimary add = PartyScreens.openAdd(main, "Eve Gray", "123", "");
        // With no size, submit starts disabled. Typing "2" enables it.
        assertFalse(add.findViewById(R.id.submitButton).isEnabled());
        ((EditText) add.findViewById(R.id.size_input)).setText("2");
        assertTrue(add.findViewById(R.id.submitButton).isEnabled());

        PartyScreens.pass(4);
        add.findViewById(R.id.submitButton).performClick();

        // The refusal shows as a dialog with this title. No next screen is started, and nothing is
        // stored under the name.
        assertEquals("Invalid phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(PartyScreens.nextStarted(add));
        assertTrue(PartyScreens.stored(main, "Eve Gray").isEmpty());
    }

    @Test
    public void aPhoneTooShortToReadIsRefused() {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // A one-digit phone is refused the same way even with a size given, so the refusal does
        // not depend on the size.
        AddPartyPrimary add = PartyScreens.openAdd(main, "Eve Gray", "5", "2");

        PartyScreens.pass(4);
        add.findViewById(R.id.submitButton).performClick();

        assertEquals("Invalid phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(PartyScreens.nextStarted(add));
    }

    @Test
    public void aConfirmationTextRefusedForItsBalanceLeavesSubmitToSaveWithout() {
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        // Saved from this screen, asking whether to text a confirmation; the text balance is used up.
        main.getSharedPreferences("NoshList", 0).edit().putString("assignment_option", "Hide")
                .putString("wait_time_quotes_option", "TurnOff").putString("confirmation_text_setting", "ask_me").commit();
        AddPartyPrimary add = PartyScreens.openAdd(main, "Ida Lunt", "2125550100", "2");
        PartyScreens.pass(4);
        add.findViewById(R.id.submitButton).performClick();
        // On this dialog the negative button is the one marked Yes. The text is then refused for
        // its used-up balance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Yes"
        PartyScreens.pass(4);

        assertEquals("Your text message balance is used up. Add credit to your account to keep notifying parties.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal submit is still enabled. A second submit answered with the positive
        // button (No) saves exactly one entry.
        assertTrue(add.findViewById(R.id.submitButton).isEnabled());
        add.findViewById(R.id.submitButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "No"
        PartyScreens.pass(1);
        assertEquals(1, PartyScreens.stored(main, "Ida Lunt").size());
    }

    @Test
    public void anEtaOutsideBusinessHoursAndPastTheDaysLimitAsksFirst() {
        morning();
        MainScreenStart.freshPlace();
        MainScreenView main = MainScreenStart.signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), false, true, false);
        // Today closed and at most one guest a day, as the hours and scheduling screens store
        // them; tables are not assigned while adding.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        BusinessHoursRepository hours = new BusinessHoursRepository(main);
        hours.setDayStatus(today, "closed");
        // mpd holds the 1 that the second question quotes as the limit of 1 person per day; the
        // other three keys hold -1.
        HashMap<String, Integer> limits = new HashMap<>(java.util.Map.of("mgd", -1, "mgh", -1, "mpd", 1, "mph", -1));
        hours.saveSchedulingRules(limits, today);
        main.getSharedPreferences("NoshList", 0).edit().putString("assignment_option", "Hide").commit();
        AddPartyPicker picker = PartyScreens.submit(PartyScreens.openAdd(main, "Gil Ivy", "", "2"));
        etaAtHalfPastNine(picker);

        // Both questions appear in the same CustomAlertDialog. Yes to the business-hours question
        // puts the daily-limit question into the same title view, and No to that one leaves the
        // picker open with nothing stored.
        CustomAlertDialog alert = (CustomAlertDialog) MainScreenStart.next(picker);
        TextView question = alert.findViewById(R.id.titleText);
        assertEquals("This is outside your business hours. Add it anyway?", question.getText().toString());
        alert.findViewById(R.id.yesButton).performClick();
        assertEquals("You already have 0 person scheduled for this day. \nDo you want to schedule this over your limit of 1 person per day?",
                question.getText().toString());
        alert.findViewById(R.id.noButton).performClick();
        PartyScreens.returnResult(alert, picker);

        assertFalse(picker.isFinishing());
        assertTrue(PartyScreens.stored(main, "Gil Ivy").isEmpty());
    }

    /** Signs in to a place whose stand-in holds the open table T4, pays the plan and syncs the table; returns it. */
    private static JSONObject tableT4(StandInServer.Place place, boolean platinum) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The status is added first because the table points at it. Its status_id, read back from
        // the added object, links the two, and the whole status is also nested in the table.
        JSONObject open = StandIn.server().add(place, "statuses", new JSONObject().put("status_name", "Open")
                .put("status_value", 0).put("enabled", true).put("added_date", now));
        JSONObject table = StandIn.server().add(place, "resources", new JSONObject().put("name", "T4").put("size", 4)
                .put("enabled", true).put("notes", "").put("resource_status_id", open.getString("status_id"))
                .put("place_resource_status", open).put("status_change_time", now).put("added_date", now));
        // Sign-in comes before the plan is paid, and the table is only synced after both.
        MainScreenStart.signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, true, platinum);
        // The resource sync the main screen runs for a pro place.
        new ResourceSyncClient(RuntimeEnvironment.getApplication()).sendRequest();
        StandIn.idleUntil(() -> !new ResourceRepository(RuntimeEnvironment.getApplication())
                .getResourceByResourceId(table.optString("resource_id")).getResourceId().isEmpty(), 20000);
        return table;
    }

    @Test
    public void onTheProPlanAddsThePartyAtAChosenTable() throws Exception {
        JSONObject table = tableT4(MainScreenStart.freshPlace(), false);
        // Reopens the main screen after tableT4's sign-in, so the screen starts with the table
        // already stored.
        MainScreenView main = MainScreenStart.reopen();
        AddPartyPrimary add = PartyScreens.openAdd(main, "Hal Kim", "", "4");
        PartyScreens.pass(4);
        add.findViewById(R.id.submitButton).performClick();
        // With a table stored, submit opens the table list before the picker.
        AddPartyResources tables = (AddPartyResources) MainScreenStart.next(add);
        ListView list = tables.findViewById(R.id.result_list);
        // Clicks the adapter's own view of row 0, which is T4, the only table on the place.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        PartyScreens.pass(3);
        tables.findViewById(R.id.next_button).performClick();
        AddPartyPicker picker = (AddPartyPicker) MainScreenStart.next(tables);
        PartyScreens.pass(3);
        picker.findViewById(R.id.submitLabel).performClick();

        WaitlistEntry party = PartyScreens.stored(main, "Hal Kim").get(0);
        // The party keeps the table's resource id. The request sends that id as resources and the
        // table's name as table.
        assertEquals(List.of(table.getString("resource_id")), party.getResourcesAllocated());
        StandInServer.Received edit = StandIn.awaitRequest("api/v2/editparty", 20000);
        assertEquals(table.getString("resource_id"), edit.param("resources"));
        assertEquals("T4", edit.param("table"));
    }

    @Test
    public void withDurationRulesAndATableRequiredAddIsOffAgainWhenSortingClearsTheTap() throws Exception {
        // The sort spinner tells its listener of a selection when it lays out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StandInServer.Place place = MainScreenStart.freshPlace();
        // Duration rules are turned on with one default rule. Its single group covers sizes 1 to
        // 99 at 60 minutes, so the party of 4 falls in it, and submit opens the duration picker
        // and duration table screens.
        place.settings.put("duration_rules_enabled", true);
        StandIn.server().add(place, "duration_rules", new JSONObject().put("id", 1).put("is_default", true).put("name", "Default")
                .put("groups", new org.json.JSONArray().put(new JSONObject().put("id", 1).put("from_size", 1).put("upto_size", 99).put("duration", 60))));
        tableT4(place, true);
        MainScreenView main = MainScreenStart.reopen();
        // Committed after the reopen, so a table must be chosen before add enables; the tap on row
        // 0 enables it.
        main.getSharedPreferences("NoshList", 0).edit().putBoolean("isTableNumberMandatory", true).commit();
        AddPartyPrimary add = PartyScreens.openAdd(main, "Hal Kim", "", "4");
        PartyScreens.pass(4);
        add.findViewById(R.id.submitButton).performClick();
        AddPartyPickerDuration picker = (AddPartyPickerDuration) MainScreenStart.next(add);
        PartyScreens.pass(3);
        picker.findViewById(R.id.nextButton).performClick();
        AddPartyResourcesDuration tables = (AddPartyResourcesDuration) MainScreenStart.next(picker);
        TextView addButton = tables.findViewById(R.id.addButton);
        ListView list = tables.findViewById(R.id.resourceList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        assertTrue(addButton.isEnabled());

        // A new sort rebuilds the list with the tables the screen opened with: none here.
        ((Spinner) tables.findViewById(R.id.sortSpinner)).setSelection(0);
        PartyScreens.pass(1);
        // Sort item 0 is also written as reservation_sort 0. The rebuilt list drops the earlier
        // tap, so add turns off again.
        assertEquals(0, tables.getSharedPreferences("NoshList", 0).getInt("reservation_sort", -1));
        assertFalse(addButton.isEnabled());
    }
}
