/*
 * Drives the phone tables screen end to end against a StandInServer: each test seeds statuses and
 * tables, signs in and syncs through FloorTestSupport, opens the screen from the main screen and
 * taps through it. Activities the screen starts are built by hand from the intents Robolectric
 * records, and their results are handed back with receiveResult where the screen needs them. Each
 * test ends by checking both the app's SQLite tables, read with raw queries, and the requests or
 * records the server got.
 */
package com.velmerex.list.NoshList.floor;

import com.velmerex.list.NoshList.ManageResourceViewMobile;
import com.velmerex.list.NoshList.StatusSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.velmerex.list.NoshList.AddPartyPicker;
import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.AddPartyResources;
import com.velmerex.list.NoshList.MoveParty;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import android.database.Cursor;

import java.util.ArrayList;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;
import stubs.server.StandInServer;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import support.StandIn;

/** Tables on a phone (ManageResourceViewMobile), as MainScreenView opens it for a pro place. */
@RunWith(RobolectricTestRunner.class)
public class TablesPhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew before each test, so the server and the app's local data start empty every time.
     */
    private FloorTestSupport place;
    /**
     * Status values 0 and 1; a table's status value is what the serve test reads back.
     */
    private JSONObject available;
    private JSONObject occupied;
    private JSONObject t1;
    private JSONObject t2;

    /**
     * Two tables in a 4 by 3 room, T1 at (0.1, 0.1) and T2 at (0.5, 0.5), both Available; tests
     * add parties themselves before opening the screen, since sign-in syncs only what the server
     * holds by then.
     */
    @Before
    public void tables() throws Exception {
        place = new FloorTestSupport();
        available = place.status("Available", 0);
        occupied = place.status("Occupied", 1);
        JSONObject patio = place.room("Patio", 4, 3);
        t1 = place.table("T1", 4, available, patio, 0.1, 0.1);
        t2 = place.table("T2", 2, available, patio, 0.5, 0.5);
    }

    private ManageResourceViewMobile open() throws Exception {
        // Pro but not platinum, the plan under which the main screen shows its tables button.
        ManageResourceViewMobile screen = place.openTables(place.signInAndSync(app, true, false));
        // Two attached rows means both seeded tables are bound; waiting avoids row lookups failing
        // on a list not yet laid out.
        StandIn.idleUntil(() -> list(screen).getChildCount() == 2, 10000);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(ResourceIds.resource_list);
    }

    /**
     * Searches only the rows the RecyclerView has attached, by exact name text, so a table
     * scrolled out of view is not found.
     */
    private static View row(Activity screen, String name) {
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(ResourceIds.resource_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Selects a table in the list; the selection panel comes up. */
    private static void select(ManageResourceViewMobile screen, String name) {
        row(screen, name).performClick();
        StandIn.idleUntil(() -> screen.findViewById(ResourceIds.selection_panel).getVisibility() == View.VISIBLE, 5000);
        assertEquals(name, ((TextView) screen.findViewById(ResourceIds.selection_label)).getText().toString());
    }

    /** The tables a party is linked to in the app's database. */
    private List<String> tablesOf(String partyName) {
        // Joins link rows to parties and tables by their keys; an unknown name or a party with no
        // tables gives an empty list, and two parties of the same name would have their tables
        // merged.
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(app).rawQuery("select RESOURCEID from PARTYRESOURCEINFO, PARTY, RESOURCE"
                + " where P_FK = P_PK and R_FK = R_PK and PARTY.NAME = ?", new String[]{partyName})) {
            while (cursor.moveToNext()) ids.add(cursor.getString(0));
        }
        return ids;
    }

    /**
     * Expects the party to exist locally and reads the first matching row.
     */
    private String statusOf(String partyName) {
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(app).rawQuery("select STATUS from PARTY where NAME = ?", new String[]{partyName})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * The id the server gave the party record, which the seat request must carry; get() throws if
     * no party has that name.
     */
    private String partyId(String name) {
        return place.place.records("parties").values().stream().filter(p -> p.optString("name").equals(name)).findFirst().get().optString("id");
    }

    /**
     * Sets T2 to Occupied through the status picker, then checks the local table and the status id
     * sent to the server.
     */
    @Test
    public void setsATablesStatus() throws Exception {
        ManageResourceViewMobile screen = open();
        assertEquals("T1", ((TextView) row(screen, "T1").findViewById(ResourceIds.resource_name)).getText().toString());

        row(screen, "T2").performClick();
        StandIn.idleUntil(() -> screen.findViewById(ResourceIds.selection_panel).getVisibility() == View.VISIBLE, 5000);
        assertEquals("T2", ((TextView) screen.findViewById(ResourceIds.selection_label)).getText().toString());
        screen.findViewById(ResourceIds.status_button).performClick();

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        StatusSelector selector = Robolectric.buildActivity(StatusSelector.class, started.intent).setup().get();
        LinearLayout statuses = selector.findViewById(ResourceIds.statusesLayout);
        assertEquals(2, statuses.getChildCount());
        // Child 1 is Occupied, the second status added in setup.
        statuses.getChildAt(1).performClick();
        // The picker's result code and intent are handed back by hand, as its finishing does not
        // deliver them to the screen here.
        shadowOf(screen).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // The status change is applied in the background; once the request has arrived, the local
        // table is read.
        StandIn.idleUntil(() -> !StandIn.received("api/change_resource_status").isEmpty(), 20000);
        ResourceItem t2 = new ResourceRepository(app).getResourceByResourceId(place.id("T2"));
        assertEquals("Occupied", t2.getPlaceStatus().getName());
        assertEquals(occupied.getString("status_id"), StandIn.received("api/change_resource_status").get(0).param("place_resource_status_id"));
    }

    @Test
    public void keepsTheSortChosenOnTheLastVisit() throws Exception {
        // Both visits come from one main screen, so the sort must survive the tables screen
        // finishing.
        com.velmerex.list.NoshList.MainScreenView main = place.signInAndSync(app, true, false);
        ManageResourceViewMobile first = place.openTables(main);
        ((android.widget.Spinner) first.findViewById(ResourceIds.sort_spinner)).setSelection(4);
        StandIn.idleUntil(() -> true, 0);
        first.finish();

        // openTables asserts that the next started activity is the tables screen again, so the
        // click must still open it.
        ManageResourceViewMobile again = place.openTables(main);
        StandIn.idleUntil(() -> true, 0);
        assertEquals(4, ((android.widget.Spinner) again.findViewById(ResourceIds.sort_spinner)).getSelectedItemPosition());
        // The position is stored in the app preferences under this key, which is where the second
        // visit reads it from.
        assertEquals(4, NoshListDatabaseHelper.getPreferences(app).getInt("mobile_list_view_sort", 0));
    }

    @Test
    public void addsAPartyToATable() throws Exception {
        // Adds a party through the three add steps started from the selected T1: name, tables,
        // then the wait quote.
        ManageResourceViewMobile screen = open();
        select(screen, "T1");
        screen.findViewById(ResourceIds.add_party_icon).performClick();
        AddPartyPrimary add = Robolectric.buildActivity(AddPartyPrimary.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(ResourceIds.nameInput)).setText("Cy");
        add.findViewById(ResourceIds.submitButton).performClick();
        // The table picker comes with T1 chosen (resumed, not shown: Robolectric lays its sort spinner out without end), then the wait quote.
        AddPartyResources tables = Robolectric.buildActivity(AddPartyResources.class, shadowOf(add).getNextStartedActivityForResult().intent).create().start().resume().get();
        tables.findViewById(ResourceIds.next_button).performClick();
        AddPartyPicker quote = Robolectric.buildActivity(AddPartyPicker.class, shadowOf(tables).getNextStartedActivityForResult().intent).setup().get();
        quote.findViewById(ResourceIds.submitLabel).performClick();

        // The local link exists as soon as the quote is submitted, while the server copy appears
        // later, hence the wait below.
        assertEquals(Collections.singletonList(place.id("T1")), tablesOf("Cy"));
        StandIn.idleUntil(() -> place.place.records("parties").values().stream().anyMatch(p -> p.optString("name").equals("Cy")), 20000);
        JSONObject sent = place.place.records("parties").values().stream().filter(p -> p.optString("name").equals("Cy")).findFirst().get();
        // The first allocated table in the record the server stored must be T1.
        assertEquals(place.id("T1"), sent.getJSONArray("resources_allocated").getString(0));
    }

    @Test
    public void movesASeatedPartyToAnotherTable() throws Exception {
        // Marks T1 Occupied in the seeded JSON before the seated party on it is added.
        t1.put("resource_status_id", occupied.getString("status_id")).put("place_resource_status", occupied);
        place.party("Ann", 2, "seated", t1);
        ManageResourceViewMobile screen = open();
        select(screen, "T1");
        // A table with a seated party offers the move icon.
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.move_icon).getVisibility());

        screen.findViewById(ResourceIds.move_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        MoveParty move = Robolectric.buildActivity(MoveParty.class, started.intent).setup().get();
        ListView tables = move.findViewById(ResourceIds.party_list);
        StandIn.idleUntil(() -> tables.getChildCount() == 2, 5000);
        // The party's table is marked; a tap takes it off, another puts the party on T2.
        for (int i = 0; i < 2; i++) tables.performItemClick(tables.getChildAt(i), i, i);
        move.findViewById(ResourceIds.done_button).performClick();
        // Done ends the move screen after the party's tables are changed.
        assertTrue(move.isFinishing());

        // Locally the party now sits only on T2.
        assertEquals(Collections.singletonList(place.id("T2")), tablesOf("Ann"));
        // Blocks until the server has the move request, with the table left and the table taken.
        StandInServer.Received request = StandIn.awaitRequest("api/move_party_over_resources", 20000);
        assertEquals(place.id("T1"), request.param("resource_from_id"));
        assertEquals(place.id("T2"), request.param("resource_to_id"));
    }

    @Test
    public void servesTheNextPartyOfATable() throws Exception {
        // Bo waits for T2, so T2's panel shows Bo as the next party.
        place.party("Bo", 3, "waiting", t2);
        ManageResourceViewMobile screen = open();
        select(screen, "T2");
        TextView next = screen.findViewById(ResourceIds.next_customer_label);
        assertTrue(next.getText().toString().endsWith("Bo"));

        next.performClick();
        // The popup is reached through the listener ListPopup keeps statically, as it is not an
        // activity with an intent.
        ListPopup popup = (ListPopup) ListPopup.getActiveConfigListener();
        assertEquals("Bo", ((TextView) popup.contentView.findViewById(ResourceIds.party_name)).getText().toString());
        popup.contentView.findViewById(ResourceIds.serve_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Move Bo from waitlist to T2?", shadowOf(confirm).getTitle().toString());
        // The test presses the negative button and expects Bo to be seated afterwards.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        StandInServer.Received request = StandIn.awaitRequest("api/seatparty", 20000);
        assertEquals(partyId("Bo"), request.param("party_id"));
        // The local party row reads seated once the seat request has gone out.
        assertEquals("seated", statusOf("Bo"));
        // 1 is the value of the Occupied status, so seating Bo sets T2 to Occupied.
        assertEquals(1, new ResourceRepository(app).getResourceByResourceId(place.id("T2")).getPlaceStatus().getValue());
    }
}
