/*
 * Drives the add-yourself kiosk settings through Robolectric on a tablet-width configuration, with
 * phone-width tests at the end. Each test opens a screen by clicking a row and taking the next
 * started intent, then edits fields or picks dialog choices. It backs out of nested screens from
 * the inside out. It then checks the stored preferences or the parameters of the request the
 * StandIn server received. On tablets one request, sent on leaving KioskSettings, is expected to
 * carry the edits of every nested screen, so inner screens are left before leave is called.
 */
package com.velmerex.list.NoshList.kiosk;

import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.addYourselfSettings;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.answer;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.later;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.nextStarted;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.open;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.pageSettings;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.shown;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.pick;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.settle;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.signIn;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.turnKioskOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.webkit.WebView;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.settings.AutoAddDisplaySettings;
import com.velmerex.list.NoshList.settings.AutoAddGeneralSettings;
import com.velmerex.list.NoshList.settings.AutoAddSettingView;
import com.velmerex.list.NoshList.settings.LookAndFeelSettings;
import com.velmerex.list.NoshList.settings.SettingsActivity;
import com.velmerex.list.NoshList.util.NoshUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.StandIn;

/** The kiosk settings (part H2) on a tablet: each screen saves what it edits, and leaving the settings sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp")
public class KioskSettingsTest {
    /**
     * Each call asks NoshListDatabaseHelper for the application's preferences, the store the tests
     * read to confirm that a screen saved what was edited.
     */
    private static SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen a settings row leads to. */
    private static <T extends Activity> T row(Activity settings, int row, Class<T> screen) {
        // Clicking the row starts the next screen; nextStarted hands back that intent so open can
        // build it as the requested class.
        settings.findViewById(row).performClick();
        return open(screen, nextStarted());
    }

    /**
     * Sets the text directly, without focus or key events; the screens pick the text up when they
     * are left with onBackPressed.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Leaves the kiosk settings, which send them; returns what the stand-in received. */
    private static StandInServer.Received leave(KioskSettings settings) {
        // Backing out of KioskSettings is what sends the settings, so every nested screen must
        // already have been left for its edits to be in this request.
        settings.onBackPressed();
        // Waits for the StandIn server to record a request to this endpoint and returns it so the
        // tests can read its parameters.
        return StandIn.awaitRequest("api/get_widget_settings", 20000);
    }

    @Test
    public void theKioskIsTurnedOnBehindThePlanGateAndOpensAtTheStart() {
        MainScreenView main = open(MainScreenView.class, signIn());
        main.findViewById(R.id.main_screen_settings_button).performClick();
        Intent settingsScreen = nextStarted();
        // Pending work from the main screen is run before the settings are opened; the same intent
        // is reused below to open the screen again after paying.
        settle();
        SettingsActivity unpaid = open(SettingsActivity.class, settingsScreen);
        // Before any plan is paid the add-yourself row is disabled.
        assertFalse(unpaid.findViewById(R.id.addYourselfRow).isEnabled());

        // After paying, reopening the saved intent builds a fresh settings screen whose
        // add-yourself row can be clicked.
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        open(SettingsActivity.class, settingsScreen).findViewById(R.id.addYourselfRow).performClick();
        // turnKioskOn returns the intent started once the kiosk is switched on, and that intent
        // must target KioskMode.
        Intent kiosk = turnKioskOn(open(KioskSettings.class, nextStarted()), false);
        assertEquals(KioskMode.class.getName(), kiosk.getComponent().getClassName());
        // Turning the kiosk on both stores kioskMode and sends remote_adding as enabled; an
        // updatesettings request follows after the scheduler is moved on.
        assertTrue(prefs().getBoolean("kioskMode", false));
        assertEquals("enabled", StandIn.awaitRequest("api/get_widget_settings", 20000).param("remote_adding"));
        later(2);
        StandIn.awaitRequest("api/updatesettings", 20000);

        // With kioskMode stored, opening the main screen at once starts KioskMode, which is how
        // the kiosk opens at the start.
        open(MainScreenView.class, new Intent(RuntimeEnvironment.getApplication(), MainScreenView.class));
        assertEquals(KioskMode.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theMainViewSettingsAndTheirHtmlAreSent() {
        // addYourselfSettings(false) supplies the kiosk settings intent; the custom-HTML tests
        // below pass true.
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(false));
        KioskMainViewSettings mainView = row(settings, R.id.main_view_row, KioskMainViewSettings.class);
        type(mainView, R.id.waitlist_display_input, "Corner Cafe Waitlist");
        type(mainView, R.id.action_waitlist_text_input, "Join us");
        mainView.findViewById(R.id.public_waitlist_preference_button).performClick();
        // Per the assertion below, index 0 of this choice is sent as public_waitlist_preference
        // waitlist.
        pick(0);
        mainView.findViewById(R.id.custom_html_layout).performClick();
        KioskMainViewEditHtml html = open(KioskMainViewEditHtml.class, nextStarted());
        type(html, R.id.htmlInput, "<p>Today's special</p>");
        html.findViewById(R.id.samplesLink).performClick();
        Intent samplesScreen = nextStarted();
        KioskMainViewSampleHtml samples = open(KioskMainViewSampleHtml.class, samplesScreen);
        samples.findViewById(R.id.textSampleButton).performClick();
        // The sample screen only sets a result, so that result is fed back to the HTML editor
        // explicitly; without it the sample text would not be added to the edited HTML.
        shadowOf(html).receiveResult(samplesScreen, shadowOf(samples).getResultCode(), shadowOf(samples).getResultIntent());
        html.findViewById(R.id.positionButton).performClick();
        // Index 1 of the position choice is sent as top.
        pick(1);
        // The HTML editor is left before the main-view screen, inner first, so both sets of edits
        // reach the kiosk settings.
        html.onBackPressed();
        mainView.onBackPressed();

        StandInServer.Received sent = leave(settings);
        assertEquals("Corner Cafe Waitlist", sent.param("waitlist_display"));
        assertEquals("Join us", sent.param("action_waitlist_text"));
        assertEquals("waitlist", sent.param("public_waitlist_preference"));
        // The chosen sample comes before the typed HTML, so the sent HTML starts with the sample
        // and ends with the typed paragraph.
        assertTrue(sent.param("hosted_widget_html").startsWith("<h1 style=\"color:#F15F42;\">Please add"));
        assertTrue(sent.param("hosted_widget_html").endsWith("<p>Today's special</p>"));
        assertEquals("top", sent.param("hosted_widget_html_position"));
    }

    @Test
    public void theInputFieldsSettingsAreSent() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(false));
        KioskInputFieldsSettings fields = row(settings, R.id.input_fields_row, KioskInputFieldsSettings.class);
        type(fields, R.id.add_yourself_input, "Join the list");
        fields.findViewById(R.id.phone_option_button).performClick();
        // Picks 0, 1, 0 and 2 below are sent as phone_optional 1, party_size_optional 1,
        // hide_notes 1 and collect_email waitlist.
        pick(0);
        fields.findViewById(R.id.party_size_button).performClick();
        pick(1);
        fields.findViewById(R.id.notes_button).performClick();
        pick(0);
        fields.findViewById(R.id.collect_email_button).performClick();
        pick(2);
        fields.onBackPressed();

        StandInServer.Received sent = leave(settings);
        assertEquals("Join the list", sent.param("add_yourself"));
        assertEquals("1", sent.param("phone_optional"));
        assertEquals("1", sent.param("party_size_optional"));
        assertEquals("1", sent.param("hide_notes"));
        assertEquals("waitlist", sent.param("collect_email"));
    }

    @Test
    public void theConfirmationSettingsAreSent() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(false));
        KioskConfirmAndApproval confirmation = row(settings, R.id.confirmation_row, KioskConfirmAndApproval.class);
        // The message screens open from the confirmation screen rather than from KioskSettings, so
        // row is given that activity.
        KioskConfirmConfirmationMessage message = row(confirmation, R.id.confirmationMessageRow, KioskConfirmConfirmationMessage.class);
        type(message, R.id.confirmationMessageInput, "See you soon!");
        message.onBackPressed();
        KioskRequestRejectionMessage rejection = row(confirmation, R.id.rejectionMessageRow, KioskRequestRejectionMessage.class);
        // Resetting to default fills the rejection text with the default message, which the
        // assertion checks only by its opening words.
        rejection.findViewById(R.id.reset_to_default).performClick();
        rejection.onBackPressed();
        KioskConfirmCustomHTML html = row(confirmation, R.id.customHtmlRow, KioskConfirmCustomHTML.class);
        type(html, R.id.confirmation_html_edit, "<b>Thanks</b>");
        html.findViewById(R.id.html_position_button).performClick();
        pick(1);
        html.onBackPressed();
        confirmation.findViewById(R.id.autoApprovalButton).performClick();
        // Index 3 of the auto-approval choice is sent as both.
        pick(3);
        ((ToggleButton) confirmation.findViewById(R.id.addYourselfSoundsToggle)).setChecked(true);

        // The confirmation screen itself is never backed out of, yet the toggle is expected to be
        // stored under addYourSelfSound by the time the settings are left.
        StandInServer.Received sent = leave(settings);
        assertEquals("See you soon!", sent.param("custom_confirm_message"));
        assertTrue(sent.param("removal_notification_text").startsWith("We are sorry"));
        assertEquals("<b>Thanks</b>", sent.param("confirmation_html"));
        assertEquals("top", sent.param("confirmation_html_position"));
        assertEquals("both", sent.param("auto_add_preference"));
        assertTrue(prefs().getBoolean("addYourSelfSound", false));
    }

    @Test
    public void theLookAndFeelIsSent() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(false));
        LookAndFeelSettings look = row(settings, R.id.look_and_feel_row, LookAndFeelSettings.class);
        Button font = look.findViewById(R.id.fontButton);
        font.performClick();
        pick(0);
        // Picking a font stores the button's shown text under FONT at once, before any screen is
        // left.
        assertEquals(font.getText().toString(), prefs().getString("FONT", ""));
        look.findViewById(R.id.titleColorButton).performClick();
        // Accepting the colour dialog as it opens is expected to send 000000 as color_title.
        answer(DialogInterface.BUTTON_POSITIVE);
        ((RadioButton) look.findViewById(R.id.fixedSizeRadio)).setChecked(true);

        // The look-and-feel screen is not backed out of before leaving, yet its title colour and
        // fixed size are expected in the request.
        StandInServer.Received sent = leave(settings);
        assertEquals("000000", sent.param("color_title"));
        assertEquals("fixed", sent.param("widget_size_option"));
    }

    @Test
    public void theEditedKioskHtmlIsPreviewedSavedAndSent() throws Exception {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(true));
        ((ToggleButton) settings.findViewById(R.id.kiosk_html_mode_toggle)).setChecked(true);
        // With the HTML mode toggle checked, this row opens the list of pages, and each page
        // button there opens its own editor.
        KioskCustomHtmlOptions pages = row(settings, R.id.edit_kiosk_html_row, KioskCustomHtmlOptions.class);
        KioskCustomMainView editor = row(pages, R.id.main_view_button, KioskCustomMainView.class);
        EditText html = editor.findViewById(R.id.html_editor);
        // The editor starts filled with a page containing >Waitlist<, and replacing it gives a
        // change the preview can be checked for.
        String edited = html.getText().toString().replace(">Waitlist<", ">Welcome to Corner Cafe<");
        html.setText(edited);
        editor.findViewById(R.id.preview_button).performClick();

        KioskHtmlPreview preview = open(KioskHtmlPreview.class, nextStarted());
        WebView page = preview.findViewById(R.id.main_web_view);
        // shown returns what the WebView was loaded with, which must begin with the edited HTML.
        assertTrue(shown(page).startsWith(edited));
        ((KioskHtmlPreview.MainViewBridge) shadowOf(page).getJavascriptInterface("main_view_data")).validateMainView(pageSettings(page).toString());
        // The main_view_data bridge is called with the page settings as the page's script would
        // call it; the confirmation view is then expected to hold the edited title and the join
        // link.
        String previewed = shown(preview.findViewById(R.id.confirmation_web_view));
        assertTrue(previewed.contains(">Welcome to Corner Cafe<"));
        assertTrue(previewed.contains("<a id=\"KioskMainJoinWaitlist\">Join Waitlist</a>"));

        // Leaving the editor asks whether to save. The positive answer stores the HTML under
        // KIOSK_CUSTOM_MAIN_HTML, and it is later sent as kiosk_main_view_html.
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edited, prefs().getString("KIOSK_CUSTOM_MAIN_HTML", ""));
        assertEquals(edited, leave(settings).param("kiosk_main_view_html"));
    }

    @Test
    public void anEditThatOnlyChangesLetterCaseAsksAndIsSaved() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(true));
        ((ToggleButton) settings.findViewById(R.id.kiosk_html_mode_toggle)).setChecked(true);
        KioskCustomHtmlOptions pages = row(settings, R.id.edit_kiosk_html_row, KioskCustomHtmlOptions.class);
        KioskCustomMainView editor = row(pages, R.id.main_view_button, KioskCustomMainView.class);
        EditText html = editor.findViewById(R.id.html_editor);
        // The edit differs from the original only in letter case; the test expects that to count
        // as a change, so the prompt appears and the new text is stored.
        String edited = html.getText().toString().replace(">Waitlist<", ">WAITLIST<");
        html.setText(edited);

        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edited, prefs().getString("KIOSK_CUSTOM_MAIN_HTML", ""));
    }

    /** Edits a kiosk page in its editor, leaves it and saves; returns the edited page. */
    private static String editPage(KioskCustomHtmlOptions pages, int page, Class<? extends Activity> editor, int field) {
        // Opens the editor from the page list, edits it, leaves it and answers the save prompt
        // with yes, so the caller can compare the returned text with what is sent.
        Activity screen = row(pages, page, editor);
        EditText html = screen.findViewById(field);
        // The replace only changes the page if its HTML contains </body>; the last test checks
        // this for the confirmation page.
        String edited = html.getText().toString().replace("</body>", "<p>Free coffee while you wait</p></body>");
        html.setText(edited);
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        return edited;
    }

    @Test
    public void theJoinReservationAndConfirmationPagesAreEditedAndSent() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(true));
        ((ToggleButton) settings.findViewById(R.id.kiosk_html_mode_toggle)).setChecked(true);
        KioskCustomHtmlOptions pages = row(settings, R.id.edit_kiosk_html_row, KioskCustomHtmlOptions.class);
        // Each editor keeps its HTML in a differently named EditText, so the field id is passed
        // along with the class.
        String join = editPage(pages, R.id.join_waitlist_button, KioskCustomJoinWaitlist.class, R.id.html_editor);
        String reservation = editPage(pages, R.id.add_reservation_button, KioskCustomAddReservation.class, R.id.html_code);
        String confirmation = editPage(pages, R.id.confirmation_view_button, KioskCustomConfirmation.class, R.id.kiosk_confirmation_html_edit);

        StandInServer.Received sent = leave(settings);
        assertEquals(join, sent.param("kiosk_joinwaitlist_html"));
        assertEquals(reservation, sent.param("kiosk_addreservation_html"));
        assertEquals(confirmation, sent.param("kiosk_confirmation_html"));
        assertTrue(confirmation.contains("Free coffee"));
    }

    /** On a phone: signs in, pays, opens the settings; returns them, their add-yourself screen open. */
    private static SettingsActivity phoneSettings() {
        // Follows the same path as the first test, but pays before the settings are first opened,
        // so the row can be clicked without reopening.
        MainScreenView main = open(MainScreenView.class, signIn());
        main.findViewById(R.id.main_screen_settings_button).performClick();
        Intent settingsScreen = nextStarted();
        settle();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        SettingsActivity settings = open(SettingsActivity.class, settingsScreen);
        // The click is made here and the caller opens the add-yourself screen from nextStarted.
        settings.findViewById(R.id.addYourselfRow).performClick();
        return settings;
    }

    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void onPhonesTheAddYourselfSettingsLeadToTheGeneralAndDisplaySettings() {
        SettingsActivity settings = phoneSettings();
        AutoAddSettingView addYourself = open(AutoAddSettingView.class, nextStarted());

        addYourself.findViewById(R.id.autoAddGeneralRow).performClick();
        Intent generalScreen = nextStarted();
        AutoAddGeneralSettings general = open(AutoAddGeneralSettings.class, generalScreen);
        ((ToggleButton) general.findViewById(R.id.phoneOptionalToggle)).setChecked(true);
        general.findViewById(R.id.requestForButton).performClick();
        pick(0);
        general.findViewById(R.id.autoAddButton).performClick();
        pick(1);
        general.onBackPressed();
        // The general screen's result is delivered back to the add-yourself screen explicitly, as
        // the sample HTML result is fed to its editor above.
        shadowOf(addYourself).receiveResult(generalScreen, shadowOf(general).getResultCode(), shadowOf(general).getResultIntent());
        // Checking the phone-optional toggle stores phone_optional as true.
        assertTrue(prefs().getBoolean("phone_optional", false));

        AutoAddDisplaySettings display = row(addYourself, R.id.autoAddDisplayRow, AutoAddDisplaySettings.class);
        type(display, R.id.waitlistDisplayInput, "Corner Cafe");
        type(display, R.id.addYourselfInput, "Add yourself here");
        type(display, R.id.averageWaitTimeInput, "10");
        display.onBackPressed();
        assertEquals("Corner Cafe", prefs().getString("waitlist_display", ""));
        assertEquals("Add yourself here", prefs().getString("add_yourself", ""));
        // The typed 10 is stored as an int, read back with getInt, and sent as the string 10.
        assertEquals(10, prefs().getInt("average_waittime", 0));
        // On phones, leaving the add-yourself screen sends get_widget_settings, while on tablets
        // leaving KioskSettings does.
        addYourself.onBackPressed();
        StandInServer.Received widget = StandIn.awaitRequest("api/get_widget_settings", 20000);
        assertEquals("Corner Cafe", widget.param("waitlist_display"));
        assertEquals("Add yourself here", widget.param("add_yourself"));
        assertEquals("10", widget.param("average_waittime"));
        assertEquals("1", widget.param("phone_optional"));

        // Leaving the top settings sends updatesettings; picks 0 and 1 above both come out as
        // waitlist.
        settings.onBackPressed();
        StandInServer.Received sent = StandIn.awaitRequest("api/updatesettings", 20000);
        assertEquals("waitlist", sent.param("public_waitlist_preference"));
        assertEquals("waitlist", sent.param("auto_add_preference"));
    }

    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void onPhonesRequestsForNoneAreSavedAndShownAsNone() {
        phoneSettings();
        AutoAddSettingView addYourself = open(AutoAddSettingView.class, nextStarted());
        addYourself.findViewById(R.id.autoAddGeneralRow).performClick();
        Intent generalScreen = nextStarted();
        open(AutoAddGeneralSettings.class, generalScreen).findViewById(R.id.requestForButton).performClick();
        // Index 3 of the request-for choice is stored as none.
        pick(3);

        assertEquals("none", prefs().getString("public_waitlist_preference", ""));
        // Reopening the general screen from the same intent must label the button None, so the
        // stored value is read back into the text.
        assertEquals("None", ((Button) open(AutoAddGeneralSettings.class, generalScreen).findViewById(R.id.requestForButton)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void onPhonesServerDataKeepsTheDisplayTitlesBeingEdited() {
        phoneSettings();
        AutoAddSettingView addYourself = open(AutoAddSettingView.class, nextStarted());
        AutoAddDisplaySettings display = row(addYourself, R.id.autoAddDisplayRow, AutoAddDisplaySettings.class);
        type(display, R.id.waitlistDisplayInput, "Corner Cafe");
        type(display, R.id.averageWaitTimeInput, "10");
        // The data-received broadcast goes out while the fields hold unsaved text, and idling the
        // main looper lets the receiver run; the fields must still show what was typed afterwards.
        NoshUtils.sendDataReceivedBroadcast(display);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Corner Cafe", ((EditText) display.findViewById(R.id.waitlistDisplayInput)).getText().toString());
        assertEquals("10", ((EditText) display.findViewById(R.id.averageWaitTimeInput)).getText().toString());
    }
}
