/*
 * Runs main-screen checks under large landscape tablet qualifiers, so the tablet's column headers
 * and footer statistics views are present. Party lists and button checks reuse the names and opens
 * helpers of MainScreenViewTest.
 */
package com.velmerex.list.NoshList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** The main waitlist screen's tablet layout: its sortable column headers and statistics footer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1024dp-h768dp-land")
public class MainScreenTabletTest {
    /**
     * Closes every screen MainScreenStart opened, so the next test starts with none open.
     */
    @After
    public void close() {
        MainScreenStart.closeAll();
    }


    @Test
    public void aColumnHeaderSortsTheWaitlistAndTheOrderIsKept() throws Exception {
        // Three waiting parties whose sizes 4, 2 and 6 differ from their order of arrival, so a
        // size sort visibly changes the list.
        StandInServer.Place place = MainScreenStart.freshPlace();
        MainScreenStart.party(place, "Ann", 4, "waiting", "");
        MainScreenStart.party(place, "Bob", 2, "waiting", "");
        MainScreenStart.party(place, "Cid", 6, "waiting", "");
        MainScreenView main = MainScreenStart.signIn();
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(main, MainScreenViewTest.WAITLIST).size() == 3);
        assertEquals(List.of("Ann", "Bob", "Cid"), MainScreenViewTest.names(main, MainScreenViewTest.WAITLIST));

        // Sorting by the size header orders by ascending size: Bob with 2, then Ann with 4, then
        // Cid with 6.
        main.findViewById(R.id.tablet_list_header_sizeheader).performClick();
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(main, MainScreenViewTest.WAITLIST).get(0).equals("Bob"));
        assertEquals(List.of("Bob", "Ann", "Cid"), MainScreenViewTest.names(main, MainScreenViewTest.WAITLIST));

        // Reopening the screen shows the same size order, so the chosen sort is stored rather than
        // held only by the screen that was closed.
        MainScreenView again = MainScreenStart.reopen();
        MainScreenStart.waitFor(() -> MainScreenViewTest.names(again, MainScreenViewTest.WAITLIST).size() == 3);
        assertEquals(List.of("Bob", "Ann", "Cid"), MainScreenViewTest.names(again, MainScreenViewTest.WAITLIST));
    }

    @Test
    public void footerStatisticsAndTheTablesButtonOpenTheirScreens() throws Exception {
        MainScreenStart.freshPlace();
        MainScreenStart.signIn();
        // The plan flags are the same as in premiumReservationsAndProTablesOpenTheirScreens; the
        // screen is reopened so it starts with the paid plan.
        StandIn.payForPlan(RuntimeEnvironment.getApplication(), true, true, false);
        MainScreenView main = MainScreenStart.reopen();

        // Each header or button must start an activity whose simple class name is the one given.
        assertEquals("HistoricalEstimatesGraph", MainScreenViewTest.opens(main, R.id.tablet_header_first_subheader));
        assertEquals("WaitEstimates", MainScreenViewTest.opens(main, R.id.tablet_header_second_subheader));
        assertEquals("StatsView", MainScreenViewTest.opens(main, R.id.tablet_header_third_subheader));
        assertEquals("Totals", MainScreenViewTest.opens(main, R.id.tablet_list_header_2));
        assertEquals("ManageResourceNew", MainScreenViewTest.opens(main, R.id.manage_resources_button));
    }
}
