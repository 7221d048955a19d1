/*
 * Drives each job of the settings hub by clicks after a sign-in, then checks the prefs, the PARTY
 * table, started activities and services, and the requests the StandIn server received. Every test
 * starts from the same settings screen, held through its controller so backToSettings can pause
 * and resume it, which makes it send what the child screens saved. Child screens are opened with
 * SettingsScreens.open; popups are found through ListPopup's active listener. Results between
 * screens are handed back by hand with receiveResult where a test needs the caller to act on them.
 */
package com.velmerex.list.NoshList.settings;

import static com.velmerex.list.NoshList.settings.SettingsScreens.answer;
import static com.velmerex.list.NoshList.settings.SettingsScreens.open;
import static com.velmerex.list.NoshList.settings.SettingsScreens.pay;
import static com.velmerex.list.NoshList.settings.SettingsScreens.prefs;
import static com.velmerex.list.NoshList.settings.SettingsScreens.settings;
import static com.velmerex.list.NoshList.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.DisplayGroups;
import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.util.HistorySyncService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/**
 * The settings hub's jobs, from a real sign-in through the server stand-in: each screen is opened
 * with the Intent its caller sends, driven by clicks, and its result read from the prefs, the
 * database or what the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Kept as the controller, not just the activity, so the hub can be paused and resumed from the
     * tests.
     */
    private ActivityController<SettingsActivity> settingsController;
    private SettingsActivity settings;

    @Before
    public void signInAndOpenSettings() {
        // Runs before each test, so every test starts signed in on the settings screen.
        settingsController = settings(signIn());
        settings = settingsController.get();
    }

    @After
    public void closeScreens() {
        SettingsScreens.closeAll();
    }

    /** Leaves the settings hub's child screens and comes back to it, which sends what changed. */
    private StandInServer.Received backToSettings() {
        settingsController.pause().resume();
        // Waits up to 20 seconds for the settings request and returns it so callers can read its
        // parameters.
        return StandIn.awaitRequest("api/updatesettings", 20000);
    }

    private static ListPopup shownPopup() {
        // A popup registers itself as the active config listener when shown; this waits up to 5
        // seconds for that before returning it.
        StandIn.idleUntil(() -> ListPopup.getActiveConfigListener() != null, 5000);
        return (ListPopup) ListPopup.getActiveConfigListener();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() {
        settings.findViewById(R.id.logoutLabel).performClick();

        StandIn.awaitRequest("api/logout", 20000);
        // The screen finishes only after the logout request is answered.
        StandIn.idleUntil(settings::isFinishing, 20000);
        Intent started;
        // Started activities are taken off one at a time until the sign-in screen is found;
        // running out leaves null and fails the next assert.
        do {
            started = shadowOf(settings).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(LoginView.class.getName()));
        assertNotNull(started);
        // Logging out clears the authenticated flag in the prefs.
        assertFalse(NoshListDatabaseHelper.getPreferences(settings).getBoolean("isAuthenticate", false));
    }

    @Test
    public void terminologyIsSavedAndSentWhenSettingsIsShownAgain() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        Terminology terminology = open(customization, R.id.terminology_row, Terminology.class);
        terminology.findViewById(R.id.individuals_radio).performClick();
        terminology.findViewById(R.id.tables_radio).performClick();
        terminology.onBackPressed();

        // The choices are in the prefs as soon as the screen is left, before any request goes out.
        assertEquals("individual", prefs().getString("customer_type", ""));
        assertEquals("Tables", prefs().getString("label_assignment", ""));
        // The server gets them only when the settings hub shows again.
        StandInServer.Received sent = backToSettings();
        assertEquals("individual", sent.param("customer_type"));
        assertEquals("Tables", sent.param("label_assignment"));
    }

    @Test
    public void waitlistDisplayChoicesAreSavedOnBack() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        WaitListCustomization view = open(customization, R.id.waitlist_view_row, WaitListCustomization.class);
        WaitlistInfo info = open(view, R.id.waitlist_info_layout, WaitlistInfo.class);
        info.findViewById(R.id.phone_number_toggle).performClick();
        info.findViewById(R.id.demographic_seniors).performClick();
        info.onBackPressed();

        assertTrue(prefs().getBoolean("wait_show_phone_number", false));
        // The seniors choice is stored as the string "seniors" under show_demographics.
        assertEquals("seniors", prefs().getString("show_demographics", ""));
    }

    @Test
    public void colourCategoriesHideAColourAndReportTheCount() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        WaitlistInfo info = open(open(customization, R.id.waitlist_view_row, WaitListCustomization.class),
                R.id.waitlist_info_layout, WaitlistInfo.class);
        CategoriesView categories = open(info, R.id.categories_count, CategoriesView.class);
        categories.findViewById(R.id.redToggle).performClick();
        categories.onBackPressed();

        assertTrue(prefs().getBoolean("hide_category_red", false));
        // The result Intent reports the colours still enabled as text, which the calling screen
        // can show.
        assertEquals("5 colors", shadowOf(categories).getResultIntent().getStringExtra("categories_enabled"));
    }

    @Test
    public void waitEstimatesAndGroupBandsAreSaved() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        WaitEstimates estimates = open(open(customization, R.id.waitlist_view_row, WaitListCustomization.class),
                R.id.wait_estimates_layout, WaitEstimates.class);
        estimates.findViewById(R.id.past_hours_button).performClick();
        DisplayGroups groups = open(estimates, R.id.display_groups_layout, DisplayGroups.class);
        groups.findViewById(R.id.sectionOneButton).performClick();
        // The popup's list is clicked directly at position 3; its listener gets a null view and
        // the position.
        shownPopup().listView.performItemClick(null, 3, 3);   // the band 1 to 5
        // Leaving the estimates screen saves the band choice.
        estimates.onBackPressed();

        assertEquals("1", prefs().getString("waitlist_avg_time_period", ""));
        assertEquals(5, prefs().getInt("display_groups_section_1", 0));
        assertEquals(7, prefs().getInt("display_groups_section_2", 0));
        // Group two starts one after section one ends: 5 + 1 = 6, while section two ends at 7.
        assertEquals("6", ((TextView) groups.findViewById(R.id.groupTwoStart)).getText().toString());
    }

    @Test
    public void addCustomerFieldsAreSavedWhenToggled() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        AddingCustomers adding = open(customization, R.id.adding_customers_row, AddingCustomers.class);
        // Phone is asked for by default, so the one click turns it off.
        assertTrue(((CompoundButton) adding.findViewById(R.id.toggle_phone)).isChecked());   // asked by default
        adding.findViewById(R.id.toggle_phone).performClick();
        // The require choice sets two prefs at once: the assignment option and the mandatory table
        // number flag.
        adding.findViewById(R.id.radioAssignRequire).performClick();

        // Both toggles are saved on click; the test never leaves the screen.
        assertFalse(prefs().getBoolean("is_phone", true));
        assertEquals("Require", prefs().getString("assignment_option", ""));
        assertTrue(prefs().getBoolean("isTableNumberMandatory", false));
    }

    @Test
    public void notificationTextsAndEmailTemplatesAreSavedAndSent() {
        // Without this the notifications row stays disabled, as the free-place test shows.
        pay(true, true, false);
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        ManageNotificationSettings notifications = open(customization, R.id.notifications_row, ManageNotificationSettings.class);
        ((EditText) notifications.findViewById(R.id.notification_input)).setText("Your table is ready");
        // The reservation choice is picked before the email and confirmation links are opened.
        notifications.findViewById(R.id.reservation_radio).performClick();
        FirstNotificationEmail email = open(notifications, R.id.first_notification_email_intro, FirstNotificationEmail.class);
        ((EditText) email.findViewById(R.id.emailMessageInput)).setText("See you soon");
        email.onBackPressed();
        ReservationConfirmationHtml html = open(notifications, R.id.confirmation_html_link, ReservationConfirmationHtml.class);
        ((EditText) html.findViewById(R.id.message_edit_text)).setText("<b>Welcome</b>");
        html.onBackPressed();
        notifications.onBackPressed();

        assertEquals("Your table is ready", prefs().getString("notification_text", ""));
        assertEquals("See you soon", prefs().getString("res_notifi_email_msg", ""));
        StandInServer.Received sent = backToSettings();
        assertEquals("Your table is ready", sent.param("notification_text"));
        // The email text saved under res_notifi_email_msg goes to the server as
        // notification_eta_email.
        assertEquals("See you soon", sent.param("notification_eta_email"));
        assertEquals("<b>Welcome</b>", sent.param("confirmation_eta_email_html"));
    }

    @Test
    public void clearHistoryRemovesFinishedPartiesOlderThanADay() {
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(settings);
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, two days back, well past the one-day limit.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        long oldParty = party(db, "seated", twoDaysAgo);
        // Same age as the seated party, but waiting, so only the status decides which one is
        // cleared.
        long waiting = party(db, "waiting", twoDaysAgo);

        HelpAdvancedSettings advanced = open(open(settings, R.id.helpRow, HelpActivity.class),
                R.id.advanced_settings_row, HelpAdvancedSettings.class);
        ClearHistory clear = open(advanced, R.id.clear_button, ClearHistory.class);
        clear.findViewById(R.id.clearButton).performClick();
        // The clear screen finishes at once; the deletion follows only when its result reaches the
        // advanced settings screen.
        assertTrue(clear.isFinishing());
        // Robolectric does not hand results back on its own, so the result code is passed to the
        // caller here.
        shadowOf(advanced).receiveResult(clear.getIntent(),
                shadowOf(clear).getResultCode(), null);

        StandIn.idleUntil(() -> count(db, "P_PK=" + oldParty) == 0, 20000);
        // The waiting party survives even though it is as old as the cleared one.
        assertEquals(1, count(db, "P_PK=" + waiting));
    }

    /**
     * Only status and the two dates are set; the row id db.insert returns, or -1 if the insert
     * fails, is used as P_PK in the checks.
     */
    private static long party(SQLiteDatabase db, String status, long modified) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        values.put("MODIFIEDDATE", modified);
        values.put("ADDEDDATE", modified);
        return db.insert("PARTY", null, values);
    }

    private static int count(SQLiteDatabase db, String where) {
        // A count(*) query always yields one row; try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery("select count(*) from PARTY where " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void dateFormatIsPickedFromTheList() {
        // Set before the screens open, so the date format list is shown for that plan.
        prefs().edit().putString("plan_name", "UK").apply();
        HelpAdvancedSettings advanced = open(open(settings, R.id.helpRow, HelpActivity.class),
                R.id.advanced_settings_row, HelpAdvancedSettings.class);
        advanced.findViewById(R.id.update_date_format_button).performClick();
        shownPopup().listView.performItemClick(null, 1, 1);

        assertEquals("dd-MM-YYYY", prefs().getString("date_format", ""));
        // The pref keeps "dd", the label shows the format in capitals, and the server gets the
        // pref's value.
        assertEquals("DD-MM-YYYY", ((TextView) advanced.findViewById(R.id.date_format_value)).getText().toString());        assertEquals("dd-MM-YYYY", backToSettings().param("date_format"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void timeZoneIsPickedAndSent() {
        HelpAdvancedSettings advanced = open(open(settings, R.id.helpRow, HelpActivity.class),
                R.id.advanced_settings_row, HelpAdvancedSettings.class);
        advanced.findViewById(R.id.update_timezone_button).performClick();
        shownPopup().listView.performItemClick(null, 2, 2);

        assertEquals(2, prefs().getInt("timezone", -1));
        // The server gets the first word of the chosen timezones entry, while the pref keeps its
        // list index, 2.
        String zone = settings.getResources().getStringArray(R.array.timezones)[2].split(" ")[0];
        assertEquals(zone, backToSettings().param("timezone"));
    }

    @Test
    public void manualHistorySyncFetchesThePastDaysOnce() throws Exception {
        JSONObject old = MainScreenStart.party(StandIn.server().place(prefs().getLong("placeId", 0)), "Old Guest", 2, "seated", "");
        // modified_date is in seconds: 10 × 24 × 3600 = 864,000 seconds, ten days back.
        old.put("modified_date", System.currentTimeMillis() / 1000 - 10 * 24 * 3600);   // ten days ago
        HelpAdvancedSettings advanced = open(open(settings, R.id.helpRow, HelpActivity.class),
                R.id.advanced_settings_row, HelpAdvancedSettings.class);
        // Drains the services already started, so the next read sees only what the sync button
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services the main screen started
        }
        advanced.findViewById(R.id.sync_button).performClick();
        // A second click while a sync is pending must start nothing more.
        advanced.findViewById(R.id.sync_button).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HistorySyncService.class.getName(), service.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The started service is run by hand with the Intent it was given.
        Robolectric.buildIntentService(HistorySyncService.class, service).create().handleIntent();

        // The default of true means the wait ends only once the pref is explicitly set to false.
        StandIn.idleUntil(() -> !prefs().getBoolean("isHistoryRunning", true), 20000);
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(settings).rawQuery("select * from PARTY where NAME = 'Old Guest'", null)) {
            // The ten-day-old party was fetched, and only once.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void reportAnIssueUploadsTheLogAndTheZippedDatabase() {
        ReportIssue report = open(open(settings, R.id.helpRow, HelpActivity.class), R.id.report_issue_row, ReportIssue.class);
        ((EditText) report.findViewById(R.id.titleInput)).setText("Printer stuck");
        ((EditText) report.findViewById(R.id.descriptionInput)).setText("It stopped after lunch");
        report.findViewById(R.id.sendButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        StandInServer.Received upload = StandIn.awaitRequest("api/mobilelog", 30000);
        // The upload is multipart: the title field, the zipped database and the log file are each
        // checked in the raw body.
        assertTrue(upload.body.contains("name=\"title\""));
        assertTrue(upload.body.contains("Printer stuck"));
        assertTrue(upload.body.contains("filename=wait_backup.zip"));
        assertTrue(upload.body.contains("name=\"log_file\""));
        // A toast marks the end of the upload, so the test waits for it before closing.
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000);
    }

    @Test
    public void reportAnIssueSendsAccentedTextIntact() {
        ReportIssue report = open(open(settings, R.id.helpRow, HelpActivity.class), R.id.report_issue_row, ReportIssue.class);
        ((EditText) report.findViewById(R.id.titleInput)).setText("Café printer stuck");
        ((EditText) report.findViewById(R.id.descriptionInput)).setText("Menü prints blank");
        report.findViewById(R.id.sendButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        StandInServer.Received upload = StandIn.awaitRequest("api/mobilelog", 30000);
        // Reading the parameters back decoded shows the accented letters arrive as typed.
        assertEquals("Café printer stuck", upload.param("title"));
        assertEquals("Menü prints blank", upload.param("description"));
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000);
    }

    @Test
    public void aFreePlaceKeepsNotificationsCustomBehaviorsAndHistoricalEstimatesClosed() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        // Without a paid plan the notifications row is disabled.
        assertFalse(customization.findViewById(R.id.notifications_row).isEnabled());
        customization.findViewById(R.id.custom_behaviors_row).performClick();
        // Clicking custom behaviours starts no screen.
        assertNull(shadowOf(customization).getNextStartedActivity());

        WaitEstimates estimates = open(open(customization, R.id.waitlist_view_row, WaitListCustomization.class),
                R.id.wait_estimates_layout, WaitEstimates.class);
        estimates.findViewById(R.id.historical_button).performClick();
        // Picking historical estimates is refused; rolling average stays checked and is saved as
        // "0".
        assertTrue(((CompoundButton) estimates.findViewById(R.id.rolling_average_button)).isChecked());
        estimates.onBackPressed();
        assertEquals("0", prefs().getString("wait_estimate_method", ""));
    }

    @Test
    public void logoutWithoutANetworkWarnsAndKeepsTheSession() {
        // A null active network makes the logout see no connection.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.logoutLabel).performClick();

        assertEquals("Please check your connection and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No logout request goes out and the session flag stays set.
        assertTrue(StandIn.received("api/logout").isEmpty());
        assertTrue(prefs().getBoolean("isAuthenticate", false));
    }

    @Test
    public void theVoiceForCallsIsChosenAndShown() {
        pay(true, true, false);
        // Calling must be allowed as well as paid for before the voice screen can be opened.
        prefs().edit().putBoolean("BUNDLE_ALLOW_CALLING", true).apply();   // a calling bundle, paid for
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        ManageNotificationSettings notifications = open(customization, R.id.notifications_row, ManageNotificationSettings.class);
        PhoneCallSettings voices = open(notifications, R.id.call_change_label, PhoneCallSettings.class);
        // The voice is chosen by focusing its row, not by clicking it.
        voices.findViewById(R.id.voice_option_3_layout).requestFocus();
        voices.onBackPressed();
        // The caller updates its voice label only when given the result, with code 0 and no data.
        shadowOf(notifications).receiveResult(voices.getIntent(), 0, null);

        assertEquals("NL3.mp3", prefs().getString("voice_call_file", ""));
        assertEquals(notifications.getString(R.string.voice_nl3),
                ((TextView) notifications.findViewById(R.id.first_voice_label)).getText().toString());
        assertEquals("NL3.mp3", backToSettings().param("voice_call_file"));
    }

    @Test
    public void emailRemindersMustGoOutBeforeTheSecondNotification() {
        pay(true, true, false);
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        ManageNotificationSettings notifications = open(customization, R.id.notifications_row, ManageNotificationSettings.class);
        notifications.findViewById(R.id.reservation_radio).performClick();
        notifications.findViewById(R.id.reminder_email_radio).performClick();
        notifications.findViewById(R.id.first_scheduled_radio).performClick();
        notifications.findViewById(R.id.second_email_radio).performClick();
        notifications.findViewById(R.id.second_scheduled_radio).performClick();
        // Both emails default to 10 minutes before arrival, so the reminder is not earlier and
        // leaving is refused.
        notifications.onBackPressed();                  // both 10 minutes before arrival
        assertEquals("The reminder email must be scheduled earlier than the second notification email.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(notifications.isFinishing());

        notifications.findViewById(R.id.first_schedule_button).performClick();
        // Position 5 of the schedule popup is 30 minutes, earlier than the second email's 10.
        shownPopup().listView.performItemClick(null, 5, 5);   // 30 minutes
        notifications.onBackPressed();
        // The now valid back press still asks for confirmation before the screen finishes.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(notifications.isFinishing());
        // The first email is saved as scheduled at 30 minutes and sent by email.
        assertEquals(30, prefs().getInt("first_schedule_minute", 0));
        assertEquals("scheduled", prefs().getString("first_email_auto_manual", ""));
        assertEquals("email", prefs().getString("res_notifi_text_email", ""));
    }

    @Test
    public void theWaitlistRowShowsTheChosenTerminology() {
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);

        // With no choice made, the default terminology shows; trim drops spacing around the text.
        assertEquals("Parties or groups and Reservations",
                ((TextView) customization.findViewById(R.id.waitlist_view_subtext)).getText().toString().trim());
    }

    @Test
    public void theWaitlistEtaTextIsSavedAndSent() {
        pay(true, false, false);
        // Set before the screens open, as the trailing comment says.
        prefs().edit().putString("quotedEtaString", "eta").apply();   // as an enterprise file sets it
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        ManageNotificationSettings notifications = open(customization, R.id.notifications_row, ManageNotificationSettings.class);
        ((EditText) notifications.findViewById(R.id.waitlist_input)).setText("See you at [eta]");
        // The ETA text is saved on leaving the screen and sent when the hub shows again.
        notifications.onBackPressed();

        assertEquals("See you at [eta]", prefs().getString("waitlist_eta_text", ""));
        assertEquals("See you at [eta]", backToSettings().param("waitlist_eta_text"));
    }

    @Test
    public void aSuggestionIsSentAsWellFormedParts() {
        pay(true, true, false);
        CustomizationSettings customization = open(settings, R.id.customizationRow, CustomizationSettings.class);
        // The suggestion screen is ReportIssue, reached from the custom behaviours screen, which
        // needs the paid plan set above.
        ReportIssue suggestion = open(open(customization, R.id.custom_behaviors_row, CustomBehaviorsSettings.class),
                R.id.moreToComeLayout, ReportIssue.class);
        ((EditText) suggestion.findViewById(R.id.titleInput)).setText("Seat by the window");
        ((EditText) suggestion.findViewById(R.id.descriptionInput)).setText("Let guests ask for it");
        suggestion.findViewById(R.id.sendButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        String body = StandIn.awaitRequest("api/mobilelog", 30000).body;
        // A delimiter starts with the CRLF that closes the part before it, so the log part (a
        // suggestion sends no log) is its headers, the blank line and an empty body.
        String logPart = body.split("\r\n--\\*{5}")[0];
        assertTrue(logPart.contains("name=\"log_file\""));
        // Ending in the blank line shows the log part is well formed with an empty body.
        assertTrue(logPart.endsWith("\r\n\r\n"));
        assertTrue(body.contains("Seat by the window"));
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000);
    }
}
