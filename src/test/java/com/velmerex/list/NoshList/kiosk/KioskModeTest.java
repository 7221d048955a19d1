/*
 * Tests the native kiosk from sign-in onward. KioskSettings is opened, a Consumer changes settings
 * through its sub-screens, and then turnKioskOn starts KioskMode. Guests fill the dialog forms for
 * joining the waitlist or booking, and the tests check the add_party_remotely parameters, the
 * confirmation text, which services start and the local PARTY rows. Other tests cover validation
 * messages, the password menu, the public waitlist view and menu titles taken from the place's
 * language file.
 */
package com.velmerex.list.NoshList.kiosk;

import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.addYourselfSettings;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.answer;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.lastMessage;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.later;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.nextStarted;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.open;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.pick;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.settle;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.signIn;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.clearStartedServices;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.started;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.turnKioskOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.MainScreenViewTest;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.settings.BusinessHours;
import com.velmerex.list.NoshList.settings.BusinessHoursDetails;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.RegularSyncService;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import app.waitlist.NoshListDatabaseHelper;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** The kiosk (part H1) from the program's start: sign in, turn it on in the settings, then a guest uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp")
public class KioskModeTest {
    /**
     * The app's preferences, read through NoshListDatabaseHelper; the tests read placeId,
     * placeName, auto_add_preference and kioskMode from them and write advance_scheduling_minute.
     */
    private static SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Sets the kiosk's auto-adding (0 off, 1 waitlist, 2 reservations, 3 both) on the confirmation settings. */
    private static void autoAdding(KioskSettings settings, int choice) {
        settings.findViewById(R.id.confirmation_row).performClick();
        // The confirmation row starts KioskConfirmAndApproval, which is built from the next
        // started intent; its auto-approval button opens the list picked from below.
        open(KioskConfirmAndApproval.class, nextStarted()).findViewById(R.id.autoApprovalButton).performClick();
        // For example, choice 1 stores "waitlist" as auto_add_preference.
        pick(choice);
    }

    /** The kiosk as the kiosk settings start it, after the settings the test makes there. */
    private KioskMode kiosk(Consumer<KioskSettings> beforeTurningOn) {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(false));
        // Runs between opening the settings and turning the kiosk on, so every change made there
        // is in place when KioskMode starts.
        beforeTurningOn.accept(settings);
        return open(KioskMode.class, turnKioskOn(settings, false));
    }

    private static Dialog openForm(KioskMode kiosk, int link) {
        kiosk.findViewById(link).performClick();
        // Expects the link to show a dialog, and returns whichever dialog is latest.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Overwrites all three fields on each call, so the validation loop can reuse one form.
     */
    private static void fill(Dialog form, String name, String size, String phone) {
        ((EditText) form.findViewById(R.id.name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.size_edit)).setText(size);
        ((EditText) form.findViewById(R.id.phone_edit)).setText(phone);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void guestJoinsTheWaitlistAndTheRequestReachesTheVenue() throws Exception {
        KioskMode kiosk = kiosk(settings -> autoAdding(settings, 0));
        Dialog form = openForm(kiosk, R.id.join_waitlist);
        fill(form, "Ann Lee", "3", "2125550123");
        // Clears the record of started services, so started() below sees only what the submission
        // starts.
        clearStartedServices();
        form.findViewById(R.id.done_text).performClick();

        StandInServer.Received added = StandIn.awaitRequest("api/add_party_remotely", 20000);
        assertEquals("Ann Lee", added.param("name"));
        assertEquals("3", added.param("size"));
        assertEquals("2125550123", added.param("phone"));
        // The request is marked as coming from the kiosk.
        assertEquals("kiosk", added.param("source"));
        assertFalse(form.isShowing());
        // A sent request closes the form and shows a confirmation starting "Your request has been
        // sent."
        assertTrue(text(kiosk.findViewById(R.id.confirm_text)).startsWith("Your request has been sent."));
        later(2);
        // PartyRequestService must have started after the submission.
        assertTrue(started(PartyRequestService.class));
        // With auto-adding off, the staff find the guest among the requests on the main screen.
        menu(kiosk, R.id.mode_item, "secret");
        // The main screen is opened after the kiosk is left with the password "secret".
        MainScreenView main = open(MainScreenView.class, new Intent(RuntimeEnvironment.getApplication(), MainScreenView.class));
        // Waits until the requests section of the main screen lists exactly Ann Lee.
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(main, MainScreenViewTest.REQUESTS).equals(List.of("Ann Lee")));
    }

    @Test
    public void withAutoAddingTheGuestReachesTheLocalWaitlist() throws Exception {
        KioskMode kiosk = kiosk(settings -> autoAdding(settings, 1));
        // Choice 1 stores "waitlist".
        assertEquals("waitlist", prefs().getString("auto_add_preference", ""));
        Dialog form = openForm(kiosk, R.id.join_waitlist);
        fill(form, "Ann Lee", "3", "2125550123");
        clearStartedServices();
        form.findViewById(R.id.done_text).performClick();
        StandIn.awaitRequest("api/add_party_remotely", 20000);
        // With auto-adding on, the confirmation welcomes the guest by the place name in the
        // preferences.
        assertEquals("Thank you! Welcome to " + prefs().getString("placeName", ""), text(kiosk.findViewById(R.id.confirm_text)));

        later(2);
        assertTrue(started(QuickSyncService.class));
        // With no regular sync running, the quick sync starts it, and it brings the party.
        assertTrue(started(RegularSyncService.class));
        // Waits up to 20000 ms until the local PARTY table holds Ann Lee with size 3.
        StandIn.idleUntil(() -> partySaved("Ann Lee", 3), 20000);
    }

    @Test
    public void guestBooksAnAppointmentPickedOnTheWheels() throws Exception {
        KioskMode kiosk = kiosk(settings -> { });
        Dialog form = openForm(kiosk, R.id.make_appointment);
        fill(form, "Bo Chen", "4", "2125550123");
        form.findViewById(R.id.date_edit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.date_wheel)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.hour_wheel)).setCurrentItem(11);
        ((WheelView) picker.findViewById(R.id.minute_wheel)).setCurrentItem(6);
        ((WheelView) picker.findViewById(R.id.ampm_wheel)).setCurrentItem(1);
        // The wheel indexes map to the time picked. Date 2 is two days ahead, hour 11 shows 12,
        // minute 6 shows 30 and am/pm 1 is PM, which the date field confirms as " 12:30 PM".
        picker.findViewById(R.id.done_text).performClick();
        Calendar booked = Calendar.getInstance();
        booked.add(Calendar.DATE, 2);
        booked.set(Calendar.HOUR_OF_DAY, 12);
        booked.set(Calendar.MINUTE, 30);
        // The same moment is rebuilt with its seconds zeroed; the milliseconds drop out when it is
        // divided by 1000 below.
        booked.set(Calendar.SECOND, 0);
        assertTrue(text(form.findViewById(R.id.date_edit)).endsWith(" 12:30 PM"));
        form.findViewById(R.id.done_text).performClick();

        StandInServer.Received added = StandIn.awaitRequest("api/add_party_remotely", 20000);
        assertEquals("Bo Chen", added.param("name"));
        // The arrival time must be that moment in epoch seconds.
        assertEquals(String.valueOf(booked.getTimeInMillis() / 1000), added.param("estimated_arrival_time"));
    }

    @Test
    public void aPaidPlaceBooksAnAppointmentAfterItsMainScreenFetchedTheWidgetSettings() throws Exception {
        // The intent signIn returns is handed to addYourselfSettings below.
        Intent main = signIn();
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, false, false);
        // The paid place's main screen fetches the widget settings, which set no advance limit.
        KioskMode kiosk = open(KioskMode.class, turnKioskOn(open(KioskSettings.class, addYourselfSettings(main, false)), false));
        Dialog form = openForm(kiosk, R.id.make_appointment);
        fill(form, "Bo Chen", "4", "2125550123");
        Calendar booked = Calendar.getInstance();
        booked.add(Calendar.DATE, 2);
        ((EditText) form.findViewById(R.id.date_edit)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm aa", java.util.Locale.US).format(booked.getTime()));
        // The date is typed into the field as "yyyy-MM-dd hh:mm aa", two days ahead at the current
        // time, bypassing the wheels.
        form.findViewById(R.id.done_text).performClick();

        // The booking request goes out, so the widget settings did not block a date two days
        // ahead.
        assertEquals("Bo Chen", StandIn.awaitRequest("api/add_party_remotely", 20000).param("name"));
    }

    @Test
    public void guestBooksAnAppointmentWithAnEmailEndingInASpace() throws Exception {
        KioskMode kiosk = kiosk(settings -> {
            settings.findViewById(R.id.input_fields_row).performClick();
            open(KioskInputFieldsSettings.class, nextStarted()).findViewById(R.id.collect_email_button).performClick();
            // Row 1 of the email option in the input fields settings is the one chosen for this
            // test.
            pick(1);
        });
        Dialog form = openForm(kiosk, R.id.make_appointment);
        fill(form, "Bo Chen", "4", "2125550123");
        // A keyboard's word completion leaves a space after the address.
        ((EditText) form.findViewById(R.id.email_edit)).setText("bo@example.com ");
        form.findViewById(R.id.date_edit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.date_wheel)).setCurrentItem(2);
        picker.findViewById(R.id.done_text).performClick();
        form.findViewById(R.id.done_text).performClick();
        // The form closes, so the trailing space did not fail the email check.
        assertFalse(form.isShowing());

        // The server receives the address without the trailing space.
        assertEquals("bo@example.com", StandIn.awaitRequest("api/add_party_remotely", 20000).param("email"));
    }

    @Test
    public void guestBooksAnAppointmentWithinTheBusinessHours() throws Exception {
        Calendar booked = Calendar.getInstance();
        booked.add(Calendar.DATE, 2);
        booked.set(Calendar.HOUR_OF_DAY, 9);
        booked.set(Calendar.MINUTE, 30);
        // The booking is two days ahead at 9:30:00, when that day opens under the hours set below.
        booked.set(Calendar.SECOND, 0);
        KioskMode kiosk = kiosk(settings -> {
            // That day is open from 9:00 AM to 5:00 PM.
            settings.findViewById(R.id.business_hours_row).performClick();
            BusinessHours hours = open(BusinessHours.class, nextStarted());
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a row
            // from 0 to 6; Tuesday, which is 3, gives row 2.
            int day = booked.get(Calendar.DAY_OF_WEEK) - 1;
            ((ListView) hours.findViewById(R.id.weekdaysList)).performItemClick(null, day, day);
            BusinessHoursDetails details = open(BusinessHoursDetails.class, nextStarted());
            details.findViewById(R.id.specificHoursRadio).performClick();
            details.findViewById(R.id.addHoursButton).performClick();
            ((WheelView) details.findViewById(R.id.endHourWheel)).setCurrentItem(4);
            ((WheelView) details.findViewById(R.id.endAmPmWheel)).setCurrentItem(1);
            // Saves the new hours, then backs out of the details screen.
            details.findViewById(R.id.saveButton).performClick();
            details.onBackPressed();
        });
        Dialog form = openForm(kiosk, R.id.make_appointment);
        fill(form, "Bo Chen", "4", "2125550123");
        form.findViewById(R.id.date_edit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.date_wheel)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.hour_wheel)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.minute_wheel)).setCurrentItem(6);
        ((WheelView) picker.findViewById(R.id.ampm_wheel)).setCurrentItem(0);
        // Hour index 8 shows 09 and am/pm 0 is AM, so the pick is 09:30 AM, inside the hours just
        // set.
        picker.findViewById(R.id.done_text).performClick();
        assertTrue(text(form.findViewById(R.id.date_edit)).endsWith(" 09:30 AM"));
        form.findViewById(R.id.done_text).performClick();
        // The form closes, so a time within the business hours is accepted.
        assertFalse(form.isShowing());

        StandInServer.Received added = StandIn.awaitRequest("api/add_party_remotely", 20000);
        assertEquals("Bo Chen", added.param("name"));
        assertEquals(String.valueOf(booked.getTimeInMillis() / 1000), added.param("estimated_arrival_time"));
    }

    private static boolean partySaved(String name, int size) {
        // Looks up PARTY rows with this exact NAME; the result is true only if a first row exists
        // and its SIZE equals size. The cursor is closed in every case.
        try (Cursor party = NoshListDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("select SIZE from PARTY where NAME = ?", new String[]{name})) {
            return party.moveToFirst() && party.getInt(0) == size;
        }
    }

    @Test
    public void thePublicWaitlistShowsTheWaitingParties() throws Exception {
        KioskMode kiosk = kiosk(settings -> {
            // The Consumer cannot throw checked exceptions, so a JSON error is rethrown as an
            // AssertionError. The party goes to the place whose id is stored in the preferences.
            try {
                StandInServer server = StandIn.server();
                server.add(server.place(prefs().getLong("placeId", 0)), "parties", new JSONObject().put("name", "Ann Lee").put("size", 2)
                        .put("status", "waiting").put("added_date", System.currentTimeMillis() / 1000));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Starts the regular sync from the settings screen and waits until the party is saved
            // locally, before the display type is changed.
            settings.startService(new Intent(settings, RegularSyncService.class));
            assertTrue(started(RegularSyncService.class));
            StandIn.idleUntil(() -> partySaved("Ann Lee", 2), 20000);
            settings.findViewById(R.id.main_view_row).performClick();
            open(KioskMainViewSettings.class, nextStarted()).findViewById(R.id.display_type_button).performClick();
            // Row 6 of the display types is the one that shows the waiting parties.
            pick(6);
        });

        ListView list = kiosk.findViewById(R.id.waitlist_view);
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.list_layout).getVisibility());
        // The list holds one row, for the one waiting party.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The name is shown as initials, so "Ann Lee" becomes "AL".
        assertEquals("AL", text(row.findViewById(R.id.public_name)));
        assertEquals("2", text(row.findViewById(R.id.public_size)));
    }

    private static void menu(KioskMode kiosk, int item, String password) {
        // Opens the menu, then calls onMenuItemClick directly with the chosen item. The password
        // dialog's view is the EditText the password is typed into before the positive button is
        // pressed.
        kiosk.findViewById(R.id.menu_button).performClick();
        kiosk.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(password);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void thePasswordMenuOpensTheKioskSettingsOrLeavesTheKiosk() {
        KioskMode kiosk = kiosk(settings -> { });
        kiosk.onBackPressed();
        // Back does not leave the kiosk.
        assertFalse(kiosk.isFinishing());

        menu(kiosk, R.id.admin_item, "wrong");
        assertEquals("Incorrect Password", lastMessage());
        // A wrong password shows its message and leaves the settings layout hidden.
        assertEquals(View.GONE, kiosk.findViewById(R.id.settings_layout).getVisibility());

        menu(kiosk, R.id.admin_item, "secret");
        kiosk.findViewById(R.id.settings_button).performClick();
        // The right password shows the settings button, which starts KioskSettings.
        assertEquals(KioskSettings.class.getName(), nextStarted().getComponent().getClassName());

        menu(kiosk, R.id.mode_item, "secret");
        // getBoolean defaults to true here, so this passes only if the app wrote false.
        assertFalse(prefs().getBoolean("kioskMode", true));
        assertTrue(kiosk.isFinishing());
    }

    @Test
    public void theMenuIsTitledFromThePlacesLanguageFile() throws Exception {
        Intent mainScreen = signIn();
        // Waits for the sign-in traffic to settle before the server's settings are changed.
        settle();
        StandInServer server = StandIn.server();
        // The place's language is set to Spanish. The mapping file ties Spanish to "es", which
        // selects public_widget.es.json, and all of this is in place before the kiosk opens.
        server.place(prefs().getLong("placeId", 0)).settings.put("language", "Spanish");
        server.putFile("international_language/language-mappings.json", "{\"mappings\":[{\"name\":\"Spanish\",\"code\":\"es\"}]}");
        server.putFile("international_language/public_widget.es.json",
                "{\"refresh_view\":\"Actualizar\",\"edit_settings\":\"Ajustes\",\"change_mode\":\"Salir del quiosco\"}");
        KioskMode kiosk = open(KioskMode.class, turnKioskOn(open(KioskSettings.class, addYourselfSettings(mainScreen, false)), false));

        kiosk.findViewById(R.id.menu_button).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The edit_settings entry titles the admin item, and change_mode titles the mode item.
        assertEquals("Ajustes", menu.findItem(R.id.admin_item).getTitle().toString());
        assertEquals("Salir del quiosco", menu.findItem(R.id.mode_item).getTitle().toString());
    }

    @Test
    public void theWaitlistFormShowsWhatIsWrongAndSendsNothing() {
        KioskMode kiosk = kiosk(settings -> {
            settings.findViewById(R.id.input_fields_row).performClick();
            open(KioskInputFieldsSettings.class, nextStarted()).findViewById(R.id.collect_email_button).performClick();
            // Row 2 of the email option is the one chosen here; with it, the address "ann@" is
            // refused.
            pick(2);
        });
        Dialog form = openForm(kiosk, R.id.join_waitlist);
        // Each row holds a name, size, phone and email, then the message expected. A name of one
        // space counts as missing, sizes 0 and 100 both fall outside 1 to 99, and a five-digit
        // phone is invalid.
        String[][] wrong = {
                {" ", "3", "2125550123", "", "Please enter your name"},
                {"Ann Lee", "", "2125550123", "", "Please enter group size"},
                {"Ann Lee", "0", "2125550123", "", "Party size must be from 1 to 99"},
                {"Ann Lee", "100", "2125550123", "", "Party size must be from 1 to 99"},
                {"Ann Lee", "3", "", "", "Please enter phone number"},
                {"Ann Lee", "3", "21255", "", "Invalid phone number"},
                {"Ann Lee", "3", "2125550123", "ann@", "You must enter valid Email"},
        };
        for (String[] entry : wrong) {
            fill(form, entry[0], entry[1], entry[2]);
            ((EditText) form.findViewById(R.id.email_edit)).setText(entry[3]);
            form.findViewById(R.id.done_text).performClick();
            assertEquals(entry[4], lastMessage());
            // The form stays open after every refused entry.
            assertTrue(form.isShowing());
        }
        StandIn.idleUntil(() -> true, 1000);
        // No entry led to a remote add request.
        assertTrue(StandIn.received("api/add_party_remotely").isEmpty());
    }

    @Test
    public void theAppointmentFormWantsADateFarEnoughAhead() {
        KioskMode kiosk = kiosk(settings -> { });
        // Written after the kiosk opens and before the form is sent; 120 minutes is the two hours
        // named in the message below.
        prefs().edit().putLong("advance_scheduling_minute", 120).commit();
        Dialog form = openForm(kiosk, R.id.make_appointment);
        // Size is checked before the date: with size 0 and no date, the size message comes first.
        fill(form, "Bo Chen", "0", "2125550123");
        form.findViewById(R.id.done_text).performClick();
        assertEquals("Party size must be from 1 to 99", lastMessage());
        fill(form, "Bo Chen", "4", "2125550123");
        form.findViewById(R.id.done_text).performClick();
        // With a valid size, the missing date is the next thing refused.
        assertEquals("Please select Reservation Date", lastMessage());

        Calendar soon = Calendar.getInstance();
        // One hour ahead is less than the 120 minutes required, so the booking is refused and the
        // form stays open.
        soon.add(Calendar.MINUTE, 60);
        ((EditText) form.findViewById(R.id.date_edit)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm aa", java.util.Locale.US).format(soon.getTime()));
        form.findViewById(R.id.done_text).performClick();
        assertEquals("You must schedule a time at least 2 hours in advance of the current time.", lastMessage());
        assertTrue(form.isShowing());
    }
}
