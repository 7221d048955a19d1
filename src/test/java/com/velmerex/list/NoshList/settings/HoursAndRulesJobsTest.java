/*
 * Drives the business hours, scheduling limits and duration rule screens by clicks and wheel
 * positions, then checks what BusinessHoursRepository and DurationRuleStore hold and what the
 * StandIn server received. Each test signs in, sometimes after shaping the place's server data in
 * a lambda, and reaches its screen through fromKioskSettings. openDay, addRange, lastMessage and
 * dayOf are shared steps. The wheel positions used throughout map hour index i to hour i+1 and the
 * am/pm index 0 to AM and 1 to PM, so (4, 1) is 5:00 PM, stored as "17:00".
 */
package com.velmerex.list.NoshList.settings;

import static com.velmerex.list.NoshList.settings.SettingsScreens.answer;
import static com.velmerex.list.NoshList.settings.SettingsScreens.next;
import static com.velmerex.list.NoshList.settings.SettingsScreens.open;
import static com.velmerex.list.NoshList.settings.SettingsScreens.pay;
import static com.velmerex.list.NoshList.settings.SettingsScreens.prefs;
import static com.velmerex.list.NoshList.settings.SettingsScreens.settings;
import static com.velmerex.list.NoshList.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.kiosk.KioskSettings;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.DurationRuleStore;
import stubs.server.StandInServer;
import support.StandIn;

/**
 * Business hours, scheduling limits and duration rules, after a real sign-in through the server
 * stand-in: on a tablet, the settings' add-yourself row leads to the kiosk settings, whose rows
 * open these screens (for pro places; duration rules for platinum ones).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp")
public class HoursAndRulesJobsTest {
    /**
     * Set by each test's signIn; fromKioskSettings casts it to MainScreenView, and the
     * repositories and stores are built on it as their context.
     */
    private Activity app;

    /**
     * JUnit runs this after every test, whether it passed or failed, so screens a test left open
     * don't carry into the next one.
     */
    @After
    public void closeScreens() {
        SettingsScreens.closeAll();
    }

    /** Main screen, settings, add yourself, the kiosk settings' row: the way a pro place gets there. */
    private <T extends Activity> T fromKioskSettings(int row, Class<T> type, boolean platinum) {
        // Holds only if signIn returned the main screen; a ClassCastException here means sign-in
        // ended elsewhere.
        MainScreenView main = (MainScreenView) app;
        // pay is called again before each screen opens, with the same flags each time; the third
        // flag passes platinum, which the duration rule tests set to true.
        pay(true, true, platinum);
        SettingsActivity settings = settings(main).get();
        pay(true, true, platinum);
        KioskSettings kiosk = open(settings, R.id.addYourselfRow, KioskSettings.class);
        pay(true, true, platinum);
        return open(kiosk, row, type);
    }

    /**
     * Rows are days in week order from Sunday at 0, as the tests bear out: day 1 is sent and
     * stored as "mon", day 2 as "tue".
     */
    private static BusinessHoursDetails openDay(BusinessHours hours, int day) {
        ListView days = hours.findViewById(R.id.weekdaysList);
        // The list's click listener gets a null view, with position and id both set to the day; it
        // must rely on the position alone.
        days.performItemClick(null, day, day);
        return next(hours, BusinessHoursDetails.class);
    }

    /**
     * Only the end wheels are set, so the range starts at the start wheels' default, 9:00 AM in
     * these tests; (4, 1) makes 9:00 AM to 5:00 PM.
     */
    private static void addRange(BusinessHoursDetails details, int endHourIndex, int endAmPm) {
        details.findViewById(R.id.addHoursButton).performClick();
        ((WheelView) details.findViewById(R.id.endHourWheel)).setCurrentItem(endHourIndex);
        ((WheelView) details.findViewById(R.id.endAmPmWheel)).setCurrentItem(endAmPm);
        // A rejected range leaves its message in the latest alert dialog, which lastMessage reads.
        details.findViewById(R.id.saveButton).performClick();
    }

    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet; otherwise the message of the newest one, even if
        // it was already dismissed.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static JSONObject dayOf(StandInServer.Received sent, String day) throws Exception {
        // The business_timings parameter is a JSON string whose business_hours array holds one
        // object per day, keyed by the day's short name.
        JSONArray week = new JSONObject(sent.param("business_timings")).getJSONArray("business_hours");
        for (int i = 0; i < week.length(); i++) {
            if (week.getJSONObject(i).has(day)) return week.getJSONObject(i);
        }
        // Fails with the whole sent week in the message, so a missing or misnamed day is easy to
        // see.
        throw new AssertionError(day + " not sent: " + week);
    }

    @Test
    public void aDayClosedIsStoredAndSentForThatDay() throws Exception {
        app = signIn();
        BusinessHours hours = fromKioskSettings(R.id.business_hours_row, BusinessHours.class, false);
        BusinessHoursDetails monday = openDay(hours, 1);
        monday.findViewById(R.id.specificHoursRadio).performClick();
        // A 9:00 AM to 5:00 PM range is added first so that picking Closed must ask before
        // dropping it.
        addRange(monday, 4, 1);
        monday.findViewById(R.id.closedRadio).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);            // drops the range
        // Leaving the day screen is what stores the day and sends the settings request read below.
        monday.onBackPressed();

        assertEquals("Closed", new BusinessHoursRepository(app).getDayStatus(1));
        StandInServer.Received sent = StandIn.awaitRequest("api/updatesettings", 20000);
        assertEquals("Closed", dayOf(sent, "mon").getString("mon"));
        // Sunday was never touched, so its All_Day status shows the other days of the week are
        // sent along with the changed one.
        assertEquals("All_Day", dayOf(sent, "sun").getString("sun"));
    }

    @Test
    public void hourRangesAreCheckedStoredAndSent() throws Exception {
        app = signIn();
        BusinessHours hours = fromKioskSettings(R.id.business_hours_row, BusinessHours.class, false);
        BusinessHoursDetails tuesday = openDay(hours, 2);
        tuesday.findViewById(R.id.specificHoursRadio).performClick();
        addRange(tuesday, 4, 1);                        // 9:00 AM to 5:00 PM
        // Ends at 2:00 PM, inside the 9:00 to 17:00 range already saved, so the overlap check
        // rejects it.
        addRange(tuesday, 1, 1);                        // 9:00 AM to 2:00 PM overlaps it
        assertEquals("These hours overlap another range of this day.", lastMessage());
        // End wheel index 7 with AM is 8:00 AM, before the 9:00 AM start, so the order check
        // rejects it.
        addRange(tuesday, 7, 0);                        // 9:00 AM to 8:00 AM ends before it starts
        assertEquals("The range must end after it starts.", lastMessage());
        tuesday.onBackPressed();

        // Only the first range was accepted, so exactly one entry is stored; the two rejected ones
        // leave nothing behind.
        List<?> stored = new BusinessHoursRepository(app).getHourEntries(2);
        assertEquals(1, stored.size());
        assertEquals("09:00-17:00-@#@#@", stored.get(0));
        // The day's value here is an array of range objects rather than a status string; its first
        // one carries the times in 24-hour form.
        JSONObject range = dayOf(StandIn.awaitRequest("api/updatesettings", 20000), "tue").getJSONArray("tue").getJSONObject(0);
        assertEquals("09:00", range.getString("start_time"));
        assertEquals("17:00", range.getString("end_time"));
    }

    @Test
    public void aRangeWhoseRuleIsGoneStillShowsInItsDay() {
        // The lambda edits the place's server data before sign-in fetches it; a JSON error becomes
        // an AssertionError so the test fails at once.
        app = signIn(place -> {
            try {
                place.settings.put("duration_rules_enabled", true);
                // Rule 42 is the only duration rule the place has.
                StandIn.server().add(place, "duration_rules", new JSONObject().put("id", 42).put("name", "Standard").put("is_default", true)
                        .put("groups", new JSONArray().put(new JSONObject().put("id", 7).put("from_size", 1).put("upto_size", 99).put("duration", 90))));
                JSONArray week = new JSONArray();
                for (String day : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) week.put(new JSONObject().put(day, "All_Day"));
                // JSONArray.put with an index replaces the entry there, so Monday's All_Day
                // becomes one range pointing at rule 43, which does not exist.
                week.put(1, new JSONObject().put("mon", new JSONArray().put(new JSONObject()
                        .put("start_time", "09:00").put("end_time", "17:00").put("rule_id", "43"))));   // no rule 43 any more
                place.settings.put("business_timings", new JSONObject().put("business_hours", week));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Platinum is needed because the place has duration rules enabled.
        BusinessHoursDetails monday = openDay(fromKioskSettings(R.id.business_hours_row, BusinessHours.class, true), 1);
        ListView ranges = monday.findViewById(R.id.hoursList);
        // The adapter builds the first row directly, without waiting for the list to lay it out.
        View range = ranges.getAdapter().getView(0, null, ranges);
        assertEquals("9:00 am - 5:00 pm", ((TextView) range.findViewById(R.id.range_text)).getText().toString());
        // The note is empty rather than the row being dropped or failing: a range whose rule is
        // unknown still shows with its times.
        assertEquals("", ((TextView) range.findViewById(R.id.note_text)).getText().toString());
    }

    @Test
    public void aRangeFromNoonIsStored() {
        app = signIn();
        BusinessHoursDetails thursday = openDay(fromKioskSettings(R.id.business_hours_row, BusinessHours.class, false), 4);
        thursday.findViewById(R.id.specificHoursRadio).performClick();
        thursday.findViewById(R.id.addHoursButton).performClick();
        ((WheelView) thursday.findViewById(R.id.startHourWheel)).setCurrentItem(11);     // 12:00 PM
        ((WheelView) thursday.findViewById(R.id.startAmPmWheel)).setCurrentItem(1);
        ((WheelView) thursday.findViewById(R.id.endHourWheel)).setCurrentItem(2);        // to 3:00 PM
        ((WheelView) thursday.findViewById(R.id.endAmPmWheel)).setCurrentItem(1);
        thursday.findViewById(R.id.saveButton).performClick();
        thursday.onBackPressed();

        assertEquals(List.of("12:00-15:00-@#@#@"), new BusinessHoursRepository(app).getHourEntries(4));
    }

    @Test
    public void dailyAndTimeSlotLimitsAreCheckedAndStored() {
        app = signIn();
        SchedulingRules rules = fromKioskSettings(R.id.scheduling_rules_row, SchedulingRules.class, false);
        ListView days = rules.findViewById(R.id.rulesList);
        // Position 3 is Wednesday, matching the day number 3 read back from the repository.
        days.performItemClick(null, 3, 3);
        SchedulingRulesDetails wednesday = next(rules, SchedulingRulesDetails.class);
        // Ticking the daily limit without typing a number must stop the back press with a message.
        wednesday.findViewById(R.id.check_max_groups_per_day).performClick();
        wednesday.onBackPressed();
        assertEquals("Please enter maxiumn groups per day", lastMessage());

        ((EditText) wednesday.findViewById(R.id.input_max_groups_per_day)).setText("40");
        wednesday.findViewById(R.id.check_max_people_per_hour).performClick();
        ((EditText) wednesday.findViewById(R.id.input_max_people_per_hour)).setText("12");
        wednesday.onBackPressed();

        BusinessHoursRepository repository = new BusinessHoursRepository(app);
        assertEquals(40, repository.getMgd(3));
        assertEquals(12, repository.getMph(3));
        // The per-hour groups limit was never ticked, so it reads -1.
        assertEquals(-1, repository.getMgh(3));
        assertTrue(wednesday.isFinishing());
    }

    @Test
    public void aDurationRuleIsAddedAndSent() {
        app = signIn();
        BusinessHours hours = fromKioskSettings(R.id.business_hours_row, BusinessHours.class, true);
        DurationRulesSettings settings = open(hours, R.id.durationRulesLayout, DurationRulesSettings.class);
        // Enabling duration rules is written to the prefs at once, without leaving the screen.
        settings.findViewById(R.id.durationRulesToggle).performClick();
        assertTrue(prefs().getBoolean("is_duration_rules_enabled", false));
        settings.findViewById(R.id.addDurationRuleButton).performClick();
        AddDurationRules add = next(settings, AddDurationRules.class);
        // Saving with an empty name is refused and nothing is sent.
        add.findViewById(R.id.save_button).performClick();
        assertEquals("Rule name should not be empty", lastMessage());

        ((EditText) add.findViewById(R.id.rule_name)).setText("Lunch");
        add.findViewById(R.id.save_button).performClick();

        StandInServer.Received sent = StandIn.awaitRequest("api/add-edit-duration-rules", 20000);
        assertEquals("addNewDurationRule", sent.param("ajaxRuleAction"));
        assertTrue(sent.param("ruleData").contains("\"name\":\"Lunch\""));
        // The band was left as the add screen offers it, so 7 to 99 people with 120 minutes is
        // what a new rule starts with.
        assertTrue(sent.param("ruleData").contains("\"from_size\":7,\"upto_size\":99,\"duration\":120"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void aDurationRuleIsEditedAndDeleted() throws Exception {
        app = signIn(place -> {
            try {
                place.settings.put("duration_rules_enabled", true);
                StandIn.server().add(place, "duration_rules", new JSONObject().put("id", 42).put("name", "Dinner").put("is_default", false)
                        .put("groups", new JSONArray().put(new JSONObject().put("id", 7).put("from_size", 1).put("upto_size", 99).put("duration", 90))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        BusinessHours hours = fromKioskSettings(R.id.business_hours_row, BusinessHours.class, true);
        DurationRuleStore store = new DurationRuleStore(app);
        // Sign-in has already copied the place's one duration rule into the local store.
        assertEquals(1, store.getDurationRules("DR_PK").size());
        DurationRulesSettings settings = open(hours, R.id.durationRulesLayout, DurationRulesSettings.class);
        ListView list = settings.findViewById(R.id.durationRulesList);
        // The row is built straight from the adapter; its edit and delete buttons are reused
        // below, the delete after the edit screen has returned.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.duration_rule_edit).performClick();
        AddDurationRules edit = next(settings, AddDurationRules.class);
        assertEquals("Dinner", ((EditText) edit.findViewById(R.id.rule_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.rule_name)).setText("Late dinner");
        edit.findViewById(R.id.save_button).performClick();
        StandInServer.Received edited = StandIn.awaitRequest("api/add-edit-duration-rules", 20000);
        assertEquals("editDurationRule", edited.param("ajaxRuleAction"));
        // The edit carries the rule's id as a string, so the server changes rule 42 instead of
        // adding one.
        assertTrue(edited.param("ruleData").contains("\"ruleId\":\"42\""));
        // The stored rule's getEmail holds its name, here updated to the edited one.
        assertEquals("Late dinner", store.getDurationRule("42").getEmail());

        row.findViewById(R.id.duration_rule_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The delete is the second request to the same endpoint, so the test waits for two and
        // reads the one at index 1.
        StandIn.idleUntil(() -> StandIn.received("api/add-edit-duration-rules").size() == 2, 20000);
        StandInServer.Received deleted = StandIn.received("api/add-edit-duration-rules").get(1);
        assertEquals("removeDurationRule", deleted.param("ajaxRuleAction"));
        assertEquals("42", deleted.param("ruleId"));
        // Deleting also removes the rule from the local store.
        assertEquals(0, store.getDurationRules("DR_PK").size());
    }

    @Test
    public void allDayAndClosedAskBeforeDroppingTheHours() {
        app = signIn();
        BusinessHoursDetails friday = openDay(fromKioskSettings(R.id.business_hours_row, BusinessHours.class, false), 5);
        friday.findViewById(R.id.specificHoursRadio).performClick();
        addRange(friday, 4, 1);

        friday.findViewById(R.id.allDayRadio).performClick();
        // Answering no keeps the day on specific hours; the same holds for Closed below.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((CompoundButton) friday.findViewById(R.id.specificHoursRadio)).isChecked());
        friday.findViewById(R.id.closedRadio).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((CompoundButton) friday.findViewById(R.id.specificHoursRadio)).isChecked());
        friday.findViewById(R.id.allDayRadio).performClick();
        // Only a yes switches the day to All_Day, shows the status message and drops the range.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, friday.findViewById(R.id.statusMessage).getVisibility());
        friday.onBackPressed();

        BusinessHoursRepository repository = new BusinessHoursRepository(app);
        assertEquals("All_Day", repository.getDayStatus(5));
        // No hour entries remain for Friday after the switch.
        assertEquals(0, repository.getHourEntries(5).size());
    }

    @Test
    public void durationRuleSizeBandsAreChecked() {
        app = signIn();
        BusinessHours hours = fromKioskSettings(R.id.business_hours_row, BusinessHours.class, true);
        DurationRulesSettings settings = open(hours, R.id.durationRulesLayout, DurationRulesSettings.class);
        settings.findViewById(R.id.durationRulesToggle).performClick();
        AddDurationRules add = open(settings, R.id.addDurationRuleButton, AddDurationRules.class);
        ListView bands = add.findViewById(R.id.range_list);
        ((EditText) add.findViewById(R.id.rule_name)).setText("Brunch");

        ((EditText) bands.findViewWithTag("duration_0")).setText("400");
        add.findViewById(R.id.save_button).performClick();
        assertEquals("Maximum duration 355 Minute", lastMessage());
        ((EditText) bands.findViewWithTag("duration_0")).setText("30");
        ((EditText) bands.findViewWithTag("startrange_1")).setText("3");      // 1-4 and 3-6 overlap
        add.findViewById(R.id.save_button).performClick();
        // With the duration fixed, the overlapping second band is the next thing rejected.
        assertTrue(lastMessage().startsWith("Invalid minSize in group"));
        ((EditText) bands.findViewWithTag("duration_1")).setText("");
        add.findViewById(R.id.save_button).performClick();
        assertEquals("All fields required", lastMessage());

        // No refused save sends anything, and the screen stays open.
        assertTrue(StandIn.received("api/add-edit-duration-rules").isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aRuleWithMoreBandsThanTheListShowsKeepsThemAll() throws Exception {
        JSONArray groups = new JSONArray();
        // Band b covers 2b+1 to 2b+2 people; band 38 is 77 to 78 and the last, band 39, is 79 to
        // 99, so the bands never overlap.
        for (int band = 0; band < 40; band++) {          // 1-2, 3-4 ... 77-78, then 79 and up
            groups.put(new JSONObject().put("id", 100 + band).put("from_size", 2 * band + 1)
                    .put("upto_size", band == 39 ? 99 : 2 * band + 2).put("duration", 30));
        }
        app = signIn(place -> {
            try {
                place.settings.put("duration_rules_enabled", true);
                StandIn.server().add(place, "duration_rules", new JSONObject().put("id", 42).put("name", "Banquet").put("is_default", false).put("groups", groups));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        DurationRulesSettings settings = open(fromKioskSettings(R.id.business_hours_row, BusinessHours.class, true),
                R.id.durationRulesLayout, DurationRulesSettings.class);
        ListView rules = settings.findViewById(R.id.durationRulesList);
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.duration_rule_edit).performClick();
        AddDurationRules edit = next(settings, AddDurationRules.class);
        ListView bands = edit.findViewById(R.id.range_list);
        // A ListView only makes views for rows in sight, so fewer than 40 children exist although
        // the adapter holds all 40 bands.
        assertTrue(bands.getChildCount() < 40);        // the later bands are scrolled out of view

        edit.findViewById(R.id.add_range_button).performClick();
        // The added band is the 41st adapter entry, at index 40.
        assertEquals(41, bands.getAdapter().getCount());
        // The adapter builds the new band's row so its delete button can be clicked even though it
        // is out of sight.
        bands.getAdapter().getView(40, null, bands).findViewById(R.id.deleteButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);             // the new range is not wanted after all
        edit.findViewById(R.id.save_button).performClick();

        String sent = StandIn.awaitRequest("api/add-edit-duration-rules", 20000).param("ruleData");
        // The 40 bands sent include those never shown, so bands outside the visible rows are kept
        // on save.
        assertEquals(40, new JSONObject(sent).getJSONArray("ruleGroups").length());
        // The stored rule's getCountryCode string split on "#@@#" has 40 pieces, as many as the
        // bands.
        assertEquals(40, new DurationRuleStore(app).getDurationRule("42").getCountryCode().split("#@@#").length);
    }
}
