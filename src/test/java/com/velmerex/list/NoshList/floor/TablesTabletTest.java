/*
 * Drives the tablet tables screen, ManageResourceNew, under Robolectric from sign-in onward. Each
 * test seeds records on the StandIn server through FloorTestSupport. It then calls open() or
 * sync() so the app pulls those records into its database, and works the grid, the action panel
 * and the ListPopup menus. Finally it checks the requests the server received, the records it now
 * holds and, in some tests, the app's local copies. The @Before method builds two statuses and two
 * Patio tables that every test starts from, and any extra server records are added before the
 * sync. The helpers cell, select and pick wait for views that appear only once the main looper has
 * run.
 */
package com.velmerex.list.NoshList.floor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.EditResource;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.PartyDetailsFinal;
import com.velmerex.list.NoshList.SectionNotes;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.RegularSyncService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.velmerex.list.NoshList.R;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceRepository;
import app.waitlist.TablePlacement;
import app.waitlist2.ListPopup;
import app.waitlist2.ResourceSyncClient;
import stubs.server.StandInServer;
import support.MainScreenStart;
import support.StandIn;

/** Tables on a tablet (ManageResourceNew), as MainScreenView opens it for a pro place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TablesTabletTest {
    /**
     * The Robolectric application, used for shared preferences, the app's database, the sync
     * service intent and the repositories read in assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FloorTestSupport place;
    /**
     * Kept as fields so tests can read status_id and resource_id in their assertions. party()
     * changes a table object to Occupied and opensWithASingleEnabledStatus disables occupied, so
     * tests change these objects before open() syncs them.
     */
    private JSONObject available;
    private JSONObject occupied;
    private JSONObject t1;
    private JSONObject t2;

    @Before
    public void tables() throws Exception {
        place = new FloorTestSupport();
        available = place.status("Available", 0);
        occupied = place.status("Occupied", 1);
        JSONObject patio = place.room("Patio", 4, 3);
        // The second argument is the table's size: the grouped grid later shows T1 under "Size: 4"
        // and T2 under "Size: 2".
        t1 = place.table("T1", 4, available, patio, 0.1, 0.1);
        t2 = place.table("T2", 2, available, patio, 0.5, 0.5);
    }

    @After
    public void close() {
        // Runs after each test, whether it passed or failed.
        MainScreenStart.closeAll();
    }

    /** Signs in, syncs the tables and parties the stand-in holds, and opens the tables with the main screen's resource button. */
    private ManageResourceNew open() {
        // sync() returns only after its waits are met, so the tables screen opens once the local
        // PARTY table matches the server's parties.
        return tables(sync());
    }

    /** Signs in from the start and syncs tables, parties and servers, as the app's login does; returns the main screen. */
    private MainScreenView sync() {
        MainScreenView main = place.signInAndSync(app, true, true);
        // Builds RegularSyncService and calls handleIntent directly, so the regular sync runs at
        // once on the test thread instead of waiting to be started.
        Robolectric.buildIntentService(RegularSyncService.class, new Intent(app, RegularSyncService.class)).create().handleIntent();
        NoshUtils.syncServers(app);
        // Polls for up to 20000 ms until two things hold: the server has received at least one
        // request to api/servers/<placeId>, and the local PARTY row count equals the number of
        // parties the server holds. With one seeded party that means one row; with none, the count
        // check holds at once and only the servers request gates the wait.
        StandIn.idleUntil(() -> StandIn.received("api/servers/" + place.placeId).size() > 0 && DatabaseUtils.queryNumEntries(
                NoshListDatabaseHelper.getDatabase(app), "PARTY") == place.place.records("parties").size(), 20000);
        // Lets a further second of main-looper work run, so UI updates posted by the sync finish
        // before the caller clicks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The tables screen, as the main screen's resource button opens it for a pro place. */
    private ManageResourceNew tables(MainScreenView main) {
        View button = main.findViewById(R.id.manage_resources_button);
        // Fails early if this place gets no resource button, instead of clicking a hidden view.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click only records the started intent; show() builds the activity from it, because
        // Robolectric does not launch started activities by itself.
        return show(place.nextScreen(ManageResourceNew.class));
    }

    private ManageResourceNew show(Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, and the
        // looper is then idled for one second to run the work it posts while starting.
        ManageResourceNew screen = Robolectric.buildActivity(ManageResourceNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static View cell(Activity screen, String name) {
        RecyclerView grid = screen.findViewById(R.id.gridRecyclerView);
        // Waits up to 5000 ms for the grid to lay out any child. Only laid-out children are
        // searched, so a cell that is not laid out is reported as missing.
        StandIn.idleUntil(() -> grid.getChildCount() > 0, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header rows have no schedule_title view, so a null title is skipped, and the first
            // child whose title equals name exactly is returned.
            TextView title = grid.getChildAt(i).findViewById(R.id.schedule_title);
            if (title != null && title.getText().toString().equals(name)) return grid.getChildAt(i);
        }
        // Thrown as an assertion, so a missing table fails the test with the table's name in the
        // message.
        throw new AssertionError("no cell " + name);
    }

    /** Clicks row position of the list popup shown last. */
    private static void pick(int position) {
        ListView list = ((ListPopup) ListPopup.getActiveConfigListener()).listView;
        // Waits until the row at position is laid out; the click passes position as both the
        // position and the row id.
        StandIn.idleUntil(() -> list.getChildCount() > position, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** A party on the stand-in; seated, it sits at table. */
    private JSONObject party(String name, String phone, JSONObject table) throws Exception {
        // Every party gets size 2 and the same customer id, 900, with its own name and phone, and
        // an empty notification history.
        JSONObject party = place.server.add(place.place, "parties", new JSONObject().put("name", name).put("size", 2)
                .put("customer", new JSONObject().put("id", 900).put("name", name).put("phone_number", phone)).put("notification_history_v2", new JSONArray()));
        // With no table, nothing further is set on the party; with a table, it is made seated
        // there.
        if (table != null) {
            // seated_date is in seconds. "77" is the value the check-off tests later expect as
            // party_resource_info_id, and resources_allocated holds just this table's resource_id.
            party.put("status", "seated").put("seated_date", System.currentTimeMillis() / 1000).put("taken_resource", true)
                    .put("party_resource_info", "77").put("resources_allocated", new JSONArray().put(table.getString("resource_id")));
            // Both the table's status id and its embedded status object are switched to Occupied,
            // so the two agree; call party() before open() so the sync carries these changes.
            table.put("resource_status_id", occupied.getString("status_id")).put("place_resource_status", occupied);
        }
        return party;
    }

    /** Selects a table in the grid; its action panel slides in. */
    private static void select(ManageResourceNew screen, String name) {
        cell(screen, name).performClick();
        // The action panel becoming visible is the sign that the selection took effect; callers
        // then click buttons inside it.
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
    }

    /** Clicks the positive ("toggle_yes" = negative button here) answer of the dialog shown last. */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the main looper so the work posted by the button click finishes before the caller
        // waits for requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assignsAPartyToATableAndNotifiesIt() throws Exception {
        // Ann gets no table, so T1 stays Available and she can be assigned to it.
        JSONObject ann = party("Ann", "5555550123", null);
        ManageResourceNew screen = open();
        app.getSharedPreferences("NoshList", 0).edit().putFloat("prepaid_balance", 5f).commit();
        select(screen, "T1");
        // With one table selected this button opens the assign popup; with two selected it starts
        // AddPartyPrimary instead, as addsAPartyToSelectedTables shows.
        screen.findViewById(R.id.activity_server_tv).performClick();
        ListPopup popup = (ListPopup) ListPopup.getActiveConfigListener();
        // Both choices are checked in one string, "Assign Only, Assign & Notify".
        assertEquals("Assign Only, Assign & Notify", popup.contentView.<TextView>findViewById(R.id.assign_only_button).getText() + ", "
                + popup.contentView.<TextView>findViewById(R.id.notify_button).getText());
        popup.contentView.findViewById(R.id.notify_button).performClick();
        // The notify choice asks for confirmation, and the positive button sends it.
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandInServer.Received assign = StandIn.awaitRequest("api/assign_and_notify_party", 20000);
        // The request must name Ann's party id.
        assertEquals(ann.getString("id"), assign.param("party_id"));
        JSONObject notified = place.server.place(place.placeId).records("parties").get(ann.getString("id"));
        // The server's record must then hold T1 as its first allocated resource and
        // sms_notification "sent", joined into one string such as "<T1 id> sent".
        assertEquals(t1.getString("resource_id") + " sent", notified.getJSONArray("resources_allocated").getString(0) + " " + notified.getString("sms_notification"));
    }

    @Test
    public void showsTablesInGridListAndFloorAndSwitchesRooms() throws Exception {
        // B1 sits in a second room, Bar, so the place has three tables over two rooms.
        place.table("B1", 6, available, place.room("Bar", 2, 2), 0.2, 0.2);
        ManageResourceNew screen = open();
        cell(screen, "B1");
        RecyclerView list = screen.findViewById(R.id.listRecyclerView);
        screen.findViewById(R.id.countText).performClick();
        pick(1);
        // Row 1 of the view popup switches to the list, which holds all three tables across both
        // rooms.
        assertEquals(3, list.getAdapter().getItemCount());

        screen.findViewById(R.id.countText).performClick();
        pick(2);
        ViewGroup floor = screen.findViewById(R.id.resourceLayout);
        // Row 2 switches to the floor, which shows one room at a time and starts on Bar, so only
        // B1 is placed.
        assertEquals("[B1]", tables(floor).toString());
        screen.findViewById(R.id.assignment_header).performClick();
        pick(1);
        // Row 1 of the room popup is the Patio, whose floor holds T1 and T2 in child order.
        assertEquals("[T1, T2]", tables(floor).toString());
    }

    /** The tables the floor shows. */
    private static List<String> tables(ViewGroup floor) {
        // Walks the floor's children in order and keeps only those tagged with a TablePlacement,
        // reading each name through getRoom().getDisplayName(); all other children are skipped.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < floor.getChildCount(); i++) {
            if (floor.getChildAt(i).getTag() instanceof TablePlacement) names.add(((TablePlacement) floor.getChildAt(i).getTag()).getRoom().getDisplayName());
        }
        return names;
    }

    @Test
    public void checksOffATable() throws Exception {
        // Bo is seated at T2 with party resource info "77", so T2 starts Occupied.
        JSONObject bo = party("Bo", "", t2);
        ManageResourceNew screen = open();
        select(screen, "T2");
        // img6 opens the popup for T2's party, and button_clear in it asks to check the table off;
        // the negative button is the one that goes ahead.
        screen.findViewById(R.id.img6).performClick();
        ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(R.id.button_clear).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        StandInServer.Received checkoff = StandIn.awaitRequest("api/checkoff_resource", 20000);
        // The check-off must carry the value party() stored for Bo.
        assertEquals("77", checkoff.param("party_resource_info_id"));
        // The server must then set T2 back to the Available status.
        assertEquals(available.getString("status_id"), place.server.place(place.placeId).records("resources").get(t2.getString("resource_id")).getString("resource_status_id"));
    }

    @Test
    public void settingSelectedTablesOpenChecksOffTheirParty() throws Exception {
        party("Bo", "", t2);
        ManageResourceNew screen = open();
        // A long click also selects T2 and shows the same action panel as a plain click.
        cell(screen, "T2").performLongClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
        screen.findViewById(R.id.invi_btn).performClick();
        // Row 0 of the status list is Available; choosing it for an occupied table asks for
        // confirmation and then sends a check-off for the seated party.
        pick(0);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        StandInServer.Received checkoff = StandIn.awaitRequest("api/checkoff_resource", 20000);
        assertEquals("77", checkoff.param("party_resource_info_id"));
    }

    @Test
    public void movesAPartyToAnotherTable() throws Exception {
        JSONObject bo = party("Bo", "", t2);
        ManageResourceNew screen = open();
        select(screen, "T2");
        screen.findViewById(R.id.img6).performClick();
        ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(R.id.popup_action).performClick();
        // popup_action replaces the party popup with a table picker, which becomes the active
        // ListPopup.
        ListPopup tables = (ListPopup) ListPopup.getActiveConfigListener();
        StandIn.idleUntil(() -> tables.listView.getChildCount() > 0, 5000);
        // T2 is clicked before T1, and the result expected below is Bo holding only T1.
        for (String name : new String[]{"T2", "T1"}) {
            for (int i = 0; i < tables.listView.getChildCount(); i++) {
                View row = tables.listView.getChildAt(i);
                // Only laid-out rows are searched, and a name not found is passed over without a
                // click; the assertions below then fail.
                if (((TextView) row.findViewById(R.id.resourceName)).getText().toString().equals(name)) tables.listView.performItemClick(row, i, i);
            }
        }
        tables.contentView.findViewById(R.id.done_button).performClick();
        StandInServer.Received move = StandIn.awaitRequest("api/move_party_over_resources", 20000);
        // The move must name T2 as the source table.
        assertEquals(t2.getString("resource_id"), move.param("resource_from_id"));
        // The server record of Bo must list only T1, as a JSON array holding its one resource id.
        assertEquals("[\"" + t1.getString("resource_id") + "\"]", place.server.place(place.placeId).records("parties").get(bo.getString("id")).getJSONArray("resources_allocated").toString());
        // After a resource sync, T1 must read Occupied and T2 Available locally.
        assertEquals("Occupied Available", statusesAfterSync(t1, t2));
    }

    /** The tables' statuses once the app's resource sync (as the main screen runs it) has brought the stand-in's. */
    private String statusesAfterSync(JSONObject... tables) throws Exception {
        // Runs the resource sync on demand, then waits in settle() before the local database is
        // read.
        new ResourceSyncClient(app).sendRequest();
        StandIn.settle();
        List<String> names = new ArrayList<>();
        // Reads each table's status from the local database through a new ResourceRepository and
        // joins the names in argument order, so (t1, t2) gives "Occupied Available".
        for (JSONObject table : tables) names.add(new ResourceRepository(app).getResourceByResourceId(table.getString("resource_id")).getPlaceStatus().getName());
        return String.join(" ", names);
    }

    @Test
    public void addsAPartyToSelectedTables() throws Exception {
        ManageResourceNew screen = open();
        cell(screen, "T1").performLongClick();
        // Two long clicks leave both tables selected, so the action panel acts on two.
        cell(screen, "T2").performLongClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
        // With two tables selected, the same button that opened the assign popup starts
        // AddPartyPrimary.
        screen.findViewById(R.id.activity_server_tv).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddPartyPrimary.class.getName(), add.getComponent().getClassName());
        // The extra holds the resource ids joined by a comma in the order the tables were
        // selected, "<T1 id>,<T2 id>".
        assertEquals(t1.getString("resource_id") + "," + t2.getString("resource_id"), add.getStringExtra("ReservationTableNumber"));
    }

    @Test
    public void editsATable() throws Exception {
        ManageResourceNew screen = open();
        screen.findViewById(R.id.layoutEditText).performClick();
        select(screen, "T1");
        screen.findViewById(R.id.img8).performClick();
        // EditResource is started for a result, so the test builds it from the captured intent
        // itself.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        EditResource edit = Robolectric.buildActivity(EditResource.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.nameInput)).setText("Window 1");
        edit.findViewById(R.id.updateButton).performClick();
        // Hands the editor's result code and intent back to the tables screen, as the system would
        // when the editor closes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The update request goes out only after the result reaches the tables screen.
        StandIn.awaitRequest("api/add_update_resource", 20000);
        assertEquals("Window 1", place.server.place(place.placeId).records("resources").get(t1.getString("resource_id")).getString("name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // cell() throws if no cell has this title, so this line asserts that the grid redraws T1
        // as "Window 1".
        cell(screen, "Window 1");
    }

    @Test
    public void writesSectionNotes() throws Exception {
        // A Dinner layout and a Window group with empty notes are added, and the mapping puts T1
        // in that group within that layout.
        JSONObject dinner = place.server.add(place.place, "layouts", new JSONObject().put("name", "Dinner"));
        JSONObject window = place.server.add(place.place, "groups", new JSONObject().put("name", "Window").put("notes", ""));
        place.server.add(place.place, "layout_mappings", new JSONObject().put("resource_id", t1.getString("resource_id"))
                .put("layout_id", dinner.getString("layout_id")).put("group_id", window.getString("group_id")).put("group_color", 1));
        ManageResourceNew screen = open();
        screen.findViewById(R.id.layoutEditText).performClick();
        screen.findViewById(R.id.layoutLabel).performClick();
        // Row 1 of the layout popup is the layout that is picked, so that T1's group header can
        // show.
        pick(1);
        screen.findViewById(R.id.sortLabel).performClick();
        View sort = ((ListPopup) ListPopup.getActiveConfigListener()).contentView;
        sort.findViewById(R.id.notesPanel).performClick();
        // The notesPanel choice is applied with doneLabel; after that, the grid's first child is a
        // group header with an action button.
        sort.findViewById(R.id.doneLabel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.<RecyclerView>findViewById(R.id.gridRecyclerView).getChildAt(0).findViewById(R.id.header_action).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        SectionNotes notes = Robolectric.buildActivity(SectionNotes.class, started.intent).setup().get();
        ListView sections = notes.findViewById(R.id.sectionNotesList);
        // Waits for exactly one row, since Window is the only group that is mapped.
        StandIn.idleUntil(() -> sections.getChildCount() == 1, 5000);
        EditText note = sections.getChildAt(0).findViewById(R.id.section_notes);
        // Focus moves from the note to the save button before the click, in the order a user's
        // taps would cause.
        note.requestFocus();
        note.setText("Near the door");
        notes.findViewById(R.id.saveButton).requestFocus();
        notes.findViewById(R.id.saveButton).performClick();
        StandIn.awaitRequest("api/add_edit_resource_group", 20000);
        // The saved text must land in the server's Window group record.
        assertEquals("Near the door", place.server.place(place.placeId).records("groups").get(window.getString("group_id")).getString("notes"));
    }

    @Test
    public void aSyncKeepsTheGridGroupedBySize() throws Exception {
        ManageResourceNew screen = open();
        screen.findViewById(R.id.sortLabel).performClick();
        View sort = ((ListPopup) ListPopup.getActiveConfigListener()).contentView;
        sort.findViewById(R.id.abcPanel).performClick();
        // The abcPanel choice is applied with doneLabel before the sync broadcast arrives.
        sort.findViewById(R.id.doneLabel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Sends the broadcast the app uses when sync data arrives, then waits for any server
        // traffic and redraw it starts.
        NoshUtils.sendDataReceivedBroadcast(screen);
        StandIn.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = screen.findViewById(R.id.gridRecyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row counts as a header when it has header_title; otherwise it is a table cell and
            // is read by schedule_title.
            TextView title = grid.getChildAt(i).findViewById(R.id.header_title);
            shown.add(title != null ? title.getText().toString() : grid.getChildAt(i).<TextView>findViewById(R.id.schedule_title).getText().toString());
        }
        // T2 has size 2 and T1 size 4, so each sits under its own size header, with the size 2
        // header first.
        assertEquals("[Size: 2, T2, Size: 4, T1]", shown.toString());
    }

    @Test
    public void assignsAServerToATableAndRemovesItForGood() throws Exception {
        // Sam is an active server record; added_date is in seconds.
        JSONObject sam = place.server.add(place.place, "servers", new JSONObject().put("name", "Sam").put("active", true)
                .put("color_status", "#1E88E5").put("added_date", System.currentTimeMillis() / 1000));
        // Seating Bo makes T2 Occupied before a server is assigned to it.
        party("Bo", "", t2);
        ManageResourceNew screen = open();
        select(screen, "T2");
        screen.findViewById(R.id.setup_manual_mode_btn).performClick();
        // Row 0 is Sam, the only server this place has.
        pick(0);
        // The assignment request goes to a path built from T2's resource id and Sam's id.
        StandIn.awaitRequest("api/resources/" + t2.getString("resource_id") + "/servers/" + sam.getString("id"), 20000);
        // Takes the first value of server_logs, which this test expects to be the only record.
        JSONObject log = place.server.place(place.placeId).records("server_logs").values().iterator().next();
        // The log must tie T2 to Sam with the status "ongoing".
        assertEquals(t2.getString("resource_id") + " " + sam.getString("id") + " ongoing", log.getString("resource_id") + " " + log.getString("server_id") + " " + log.getString("status"));

        select(screen, "T2");
        // Reselecting T2 shows Sam's name on the panel.
        assertEquals("Sam", screen.<TextView>findViewById(R.id.setup_server_view_btn).getText().toString());
        screen.findViewById(R.id.activity_customer_service_tv).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // optString is used because the lambda cannot throw the checked JSONException that
        // getString declares. The wait ends when the same path has been hit twice, the second time
        // by the removal.
        StandIn.idleUntil(() -> StandIn.received("api/resources/" + t2.optString("resource_id") + "/servers/" + sam.optString("id")).size() == 2, 20000);
        // The app starts again and syncs the servers' tables.
        ManageResourceNew again = tables(MainScreenStart.reopen());
        // An empty server name after the restart shows the removal held through the new sync.
        select(again, "T2");
        assertEquals("", again.<TextView>findViewById(R.id.setup_server_view_btn).getText().toString());
    }

    @Test
    public void picksATableForThePartyDetailScreen() throws Exception {
        // Ann has no table, so picking one for her is open.
        party("Ann", "5555550123", null);
        MainScreenView main = sync();
        ExpandableListView list = main.findViewById(R.id.main_screen_listview);
        // Waits for at least three rows so that position 2 exists; the click passes that row's
        // item id.
        StandIn.idleUntil(() -> list.getChildCount() > 2, 5000);
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        PartyDetailsFinal detail = Robolectric.buildActivity(PartyDetailsFinal.class, place.nextScreen(PartyDetailsFinal.class)).setup().get();
        detail.findViewById(R.id.resourcesInput).performClick();
        ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(R.id.waitlist_violation_title).performClick();
        // The detail screen starts the tables screen for a result with request code 102.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        // The started tables screen is built directly from the captured intent.
        ManageResourceNew screen = show(started.intent);
        cell(screen, "T1").performClick();
        // Clicking T1 sets the screen's result, which is then handed back to the detail screen.
        shadowOf(detail).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The detail field then shows T1's name.
        assertEquals("T1", detail.<TextView>findViewById(R.id.resourcesInput).getText().toString());
    }

    @Test
    public void seatsTheNextPartyOfATable() throws Exception {
        // FloorTestSupport adds Bo as a waiting party of 3 tied to T2; the last check expects T2
        // to be Occupied once he is seated.
        JSONObject bo = place.party("Bo", 3, "waiting", t2);
        ManageResourceNew screen = open();
        select(screen, "T2");
        // img opens the popup for T2's waiting party, and popup_action_button asks to seat him.
        screen.findViewById(R.id.img).performClick();
        ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(R.id.popup_action_button).performClick();
        // The negative button confirms the seating.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(bo.getString("id"), StandIn.awaitRequest("api/seatparty", 20000).param("party_id"));
        assertEquals("seated", place.server.place(place.placeId).records("parties").get(bo.getString("id")).getString("status"));
        // The local status becomes Occupied only after a resource sync brings the server's change.
        assertEquals("Occupied", statusesAfterSync(t2));
    }

    @Test
    public void opensWithASingleEnabledStatus() throws Exception {
        // Disabled before open(), so the synced status list already lacks Occupied.
        occupied.put("enabled", false);
        ManageResourceNew screen = open();
        select(screen, "T2");
        screen.findViewById(R.id.invi_btn).performClick();
        // Only Available remains in the status list.
        assertEquals(1, ((ListPopup) ListPopup.getActiveConfigListener()).listView.getAdapter().getCount());
    }

    @Test
    public void setsATablesStatus() throws Exception {
        ManageResourceNew screen = open();
        // A plain click selects the table too.
        cell(screen, "T2").performClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
        screen.findViewById(R.id.invi_btn).performClick();
        // Row 1 of the status list is Occupied.
        pick(1);
        StandIn.awaitRequest("api/change_resource_status", 20000);
        assertEquals(occupied.getString("status_id"), StandIn.received("api/change_resource_status").get(0).param("place_resource_status_id"));
        // Read straight from the local database without a resource sync, so the screen itself must
        // save the new status locally.
        assertEquals("Occupied", new ResourceRepository(app).getResourceByResourceId(t2.getString("resource_id")).getPlaceStatus().getName());
    }
}
