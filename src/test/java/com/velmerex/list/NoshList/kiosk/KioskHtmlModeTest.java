/*
 * Drives the HTML kiosk by calling its JavaScript bridge objects directly, as the pages' scripts
 * would, instead of running scripts in the WebViews. Each test opens the kiosk through
 * KioskSettings, then feeds a bridge's validate method the page settings before using that bridge.
 * It then calls the bridge's add method with a JSON string of form fields. The assertions check
 * the shown HTML, what the server received, the last message shown, and which page's WebView is
 * visible.
 */
package com.velmerex.list.NoshList.kiosk;

import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.addYourselfSettings;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.lastMessage;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.open;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.pageSettings;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.shown;
import static com.velmerex.list.NoshList.kiosk.KioskTestSupport.turnKioskOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.velmerex.list.NoshList.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.server.StandInServer;
import support.StandIn;

/** The HTML kiosk (part H1): its pages and their scripts talk to the app through the bridges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp")
public class KioskHtmlModeTest {
    /**
     * Set by openHtmlKiosk, which every test calls first.
     */
    private KioskHtmlModeNew kiosk;

    /** Signs in on a plan with the HTML kiosk, turns it on in the kiosk settings and opens it. */
    private void openHtmlKiosk() {
        KioskSettings settings = open(KioskSettings.class, addYourselfSettings(true));
        // The settings screen is opened first, so the kiosk is started the way those settings
        // start it.
        kiosk = open(KioskHtmlModeNew.class, turnKioskOn(settings, true));
        // Runs the main looper's queued work before any bridge is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView page(int id) {
        return kiosk.findViewById(id);
    }

    private KioskHtmlModeNew.WaitlistBridge joinPage() throws Exception {
        // "main_view_data" is the name the page's script uses; the shown HTML is checked below to
        // call main_view_data.showJoinWaitlistView.
        KioskHtmlModeNew.MainViewBridge main = (KioskHtmlModeNew.MainViewBridge) shadowOf(page(R.id.kioskhtml_main_view)).getJavascriptInterface("main_view_data");
        // Each bridge's validate method gets the page settings before its other methods are
        // called; the join and reservation pages follow the same order.
        main.validateMainView(pageSettings(page(R.id.kioskhtml_main_view)).toString());
        assertTrue(shown(page(R.id.kioskhtml_main_view)).contains("onclick=\"main_view_data.showJoinWaitlistView();\""));
        main.showJoinWaitlistView();
        // Calling the bridge directly must switch the visible WebView to the join page.
        assertEquals(View.VISIBLE, page(R.id.kioskhtml_join_waitlist).getVisibility());
        return (KioskHtmlModeNew.WaitlistBridge) shadowOf(page(R.id.kioskhtml_join_waitlist)).getJavascriptInterface("join_waitlist_data");
    }

    private static String party(String name, String size, String phone) throws Exception {
        // Builds the JSON string that the bridges' add methods take. Size and phone are passed as
        // strings, as form inputs give them, and the country code is always "1".
        return new JSONObject().put("partyName", name).put("partySize", size).put("partyPhone", phone).put("countrycode", "1").toString();
    }

    @Test
    public void guestJoinsTheWaitlistThroughThePage() throws Exception {
        openHtmlKiosk();
        KioskHtmlModeNew.WaitlistBridge join = joinPage();
        join.validateJoinWaitlist(pageSettings(page(R.id.kioskhtml_join_waitlist)).toString());
        // Validating the join page makes it render the party name input.
        assertTrue(shown(page(R.id.kioskhtml_join_waitlist)).contains("<input type=\"text\" id=\"KioskPartyName\""));

        join.addToWaitlist(party("Ann Lee", "3", "2125550123"));
        // Waits up to 20000 ms for the remote add and reads its parameters.
        StandInServer.Received added = StandIn.awaitRequest("api/add_party_remotely", 20000);
        assertEquals("Ann Lee", added.param("name"));
        assertEquals("3", added.param("size"));
        // A successful add switches to the thank-you page.
        assertEquals(View.VISIBLE, page(R.id.kioskhtml_thankyou).getVisibility());
    }

    @Test
    public void guestBooksThroughThePage() throws Exception {
        openHtmlKiosk();
        KioskHtmlModeNew.MainViewBridge main = (KioskHtmlModeNew.MainViewBridge) shadowOf(page(R.id.kioskhtml_main_view)).getJavascriptInterface("main_view_data");
        main.validateMainView(pageSettings(page(R.id.kioskhtml_main_view)).toString());
        main.showAddReservationView();
        WebView reservationPage = page(R.id.kioskhtml_reservation);
        assertEquals(View.VISIBLE, reservationPage.getVisibility());
        KioskHtmlModeNew.ReservationBridge reservation = (KioskHtmlModeNew.ReservationBridge) shadowOf(reservationPage).getJavascriptInterface("reservation_data");
        reservation.validateReservation(pageSettings(reservationPage).toString());
        assertTrue(shown(reservationPage).contains("<select id=\"KioskDatePicker\">"));

        // The booking is two days ahead at 19:30:00; the page sends the same moment as the date
        // "yyyy-MM-dd" with the 12-hour fields "07", "30" and "PM".
        Calendar booked = Calendar.getInstance();
        booked.add(Calendar.DATE, 2);
        booked.set(Calendar.HOUR_OF_DAY, 19);
        booked.set(Calendar.MINUTE, 30);
        booked.set(Calendar.SECOND, 0);
        reservation.addToReservation(new JSONObject(party("Bo Chen", "4", "2125550123"))
                .put("partyDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(booked.getTime()))
                .put("partyHour", "07").put("partyMinute", "30").put("partyAMPM", "PM").toString());
        StandInServer.Received added = StandIn.awaitRequest("api/add_party_remotely", 20000);
        assertEquals("Bo Chen", added.param("name"));
        // The expected arrival is that moment in epoch seconds; dividing by 1000 drops the
        // milliseconds Calendar kept from the current time, so they cannot spoil the match.
        assertEquals(String.valueOf(booked.getTimeInMillis() / 1000), added.param("estimated_arrival_time"));
        assertEquals(View.VISIBLE, page(R.id.kioskhtml_thankyou).getVisibility());
    }

    @Test
    public void thePageChecksShowTheirMessagesAndSendNothing() throws Exception {
        openHtmlKiosk();
        KioskHtmlModeNew.WaitlistBridge join = joinPage();
        JSONObject settings = pageSettings(page(R.id.kioskhtml_join_waitlist));
        // A venue's page may limit the party size.
        join.validateJoinWaitlist(settings.put("joinPartyLimitGroupSize", "yes").toString());
        // Each row holds a name, size and phone, then the message expected. With the limit on,
        // size 1 is refused as not more than 2 and size 20 as not less than 15, size 0 hits the 1
        // to 99 check, and a nine-digit phone is refused.
        String[][] wrong = {
                {"", "3", "2125550123", "You must enter your name."},
                {"Ann Lee", "", "2125550123", "You must enter party size."},
                {"Ann Lee", "0", "2125550123", "Party size must be from 1 to 99"},
                {"Ann Lee", "1", "2125550123", "Sorry, joining the waitlist is only available for groups of more than 2 people."},
                {"Ann Lee", "20", "2125550123", "Sorry, joining the waitlist is only available for groups of less than 15 people."},
                {"Ann Lee", "3", "", "You must enter a phone number."},
                {"Ann Lee", "3", "212555012", "You must enter 10 digit Phone number."},
        };
        for (String[] entry : wrong) {
            join.addToWaitlist(party(entry[0], entry[1], entry[2]));
            // Every bad entry must leave its own message.
            assertEquals(entry[3], lastMessage());
        }
        StandIn.idleUntil(() -> true, 1000);
        // None of the seven entries led to a remote add request.
        assertTrue(StandIn.received("api/add_party_remotely").isEmpty());
        // The join page stays shown after all the refused entries.
        assertEquals(View.VISIBLE, page(R.id.kioskhtml_join_waitlist).getVisibility());
    }
}
