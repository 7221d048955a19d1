package com.velmerex.list.NoshList.settings;

import static com.velmerex.list.NoshList.settings.SettingsScreens.open;
import static com.velmerex.list.NoshList.settings.SettingsScreens.prefs;
import static com.velmerex.list.NoshList.settings.SettingsScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.NoteDatabase;
import app.waitlist2.AppPreferences;
import app.waitlist2.ListPopup;
import app.waitlist2.ResourceSyncClient;
import stubs.server.StandInServer;
import support.StandIn;

/**
 * Tables, sections, layouts, statuses, rooms and servers, from a real sign-in through the
 * settings hub; each result is read from what the stand-in received or holds, or the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class TableSettingsTest {
    /** The settings hub, as the main screen's settings button opens it. */
    private static SettingsActivity settings() {
        // Builds the hub straight from an Intent rather than through the main screen's button, and
        // does not add it to SettingsScreens' list of opened controllers, so closeAll does not
        // pause or destroy it.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }

    /** Row position of list, as the list shows it. */
    private static View row(ListView list, int position) {
        // Passes no view to reuse, so each call asks the adapter for the row afresh; the tests
        // call row() again after a change instead of keeping an old row.
        return list.getAdapter().getView(position, null, list);
    }

    /** Types text into the edit field of a row and presses Done. */
    private static void enter(View row, int field, String text) {
        EditText input = row.findViewById(field);
        input.setText(text);
        // Delivers Done to the field's editor-action listener, the step the keyboard would take
        // once the text is typed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** What the app posted on path (its syncs GET the same paths), oldest first. */
    static List<StandInServer.Received> posts(String path) {
        // StandIn.received returns both the app's sync GETs and its writes on a path; only POSTs
        // are kept, in the order received, so index count - 1 is the count-th post.
        List<StandInServer.Received> posts = new ArrayList<>();
        for (StandInServer.Received request : StandIn.received(path)) {
            if (request.method.equals("POST")) posts.add(request);
        }
        return posts;
    }

    /** Waits for the count-th post on path and returns it. */
    static StandInServer.Received awaitPost(String path, int count) {
        // For example, awaitPost("api/notes", 2) waits until two POSTs are recorded and returns
        // the second. If the wait ends with fewer posts, the get below throws
        // IndexOutOfBoundsException.
        StandIn.idleUntil(() -> posts(path).size() >= count, 20000);
        return posts(path).get(count - 1);
    }

    static ListPopup shownPopup() {
        // A click that opens a popup sets ListPopup's active listener; this waits for it with a
        // shorter limit than the server waits and casts it so the caller can click its listView.
        StandIn.idleUntil(() -> ListPopup.getActiveConfigListener() != null, 5000);
        return (ListPopup) ListPopup.getActiveConfigListener();
    }

    static String latestMessage() {
        // Reads the message of the most recent dialog, which the tests expect to be an
        // AlertDialog.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Clicks the positive button of the latest dialog; unlike SettingsScreens.answer it does not
     * idle the main looper, so callers follow it with idleUntil or awaitPost.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Ends what an earlier test left running and forgets the popups it left open, before this test resets the app's state. */
    @Before
    public void endEarlierWork() {
        // The loop releases popups until none is active; it ends only once release leaves no
        // active listener.
        StandIn.endEarlierWork();
        while (ListPopup.getActiveConfigListener() != null) ((ListPopup) ListPopup.getActiveConfigListener()).release();
    }

    @After
    public void closeScreens() {
        // Cancels pending requests, lets queued background work finish and destroys the
        // controllers that SettingsScreens recorded, so none of it reaches the next test.
        SettingsScreens.closeAll();
    }

    @Test
    public void tableNumbersAreAddedAndDeleted() {
        signIn(place -> place.tables.retainAll(List.of("1")));
        SettingsActivity settings = settings();
        // Opening the settings fetches the place's table numbers.
        StandIn.idleUntil(() -> prefs().getString("tablenumbers", "").equals("[\"1\"]"), 20000);
        StandIn.settle();   // a later answer of such a fetch would put back ["1"] after the edit
        // open clicks the row and builds the activity from the Intent that click started.
        ManageTableNotes tables = open(settings, R.id.manageAssignmentsRow, ManageTableNotes.class);
        ListView list = tables.findViewById(R.id.listView);

        // Row 0 shows table "1", so row 1 is the empty row that adds a table.
        enter(row(list, 1), R.id.item_edit_text, "12");

        assertEquals("[\"1\",\"12\"]", prefs().getString("tablenumbers", ""));
        // Three rows: "1", "12" and the empty row for the next table.
        assertEquals(3, list.getAdapter().getCount());
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).tables.equals(List.of("1", "12")), 20000);

        row(list, 0).findViewById(R.id.item_edit_delete).performClick();
        confirm();
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).tables.equals(List.of("12")), 20000);
    }

    @Test
    public void aTableNumberWithAnAmpersandIsSentWhole() {
        signIn(place -> place.tables.retainAll(List.of("1")));
        SettingsActivity settings = settings();
        StandIn.idleUntil(() -> prefs().getString("tablenumbers", "").equals("[\"1\"]"), 20000);
        StandIn.settle();
        ManageTableNotes tables = open(settings, R.id.manageAssignmentsRow, ManageTableNotes.class);

        enter(row(tables.findViewById(R.id.listView), 1), R.id.item_edit_text, "Patio 1 & 2");

        // values returns every value of the repeated table_numbers[] key; if the ampersand split
        // the name, this list would hold more or different entries than the two expected.
        assertEquals(List.of("1", "Patio 1 & 2"), awaitPost("api/tables", 1).values("table_numbers[]"));
    }

    private static long placeId() {
        // Reads the place id that sign-in stored; 0 is only the default if it is missing.
        return prefs().getLong("placeId", 0);
    }

    @Test
    public void quickNotesAreAddedAndRenamed() {
        signIn();
        CustomizationSettings customization = open(settings(), R.id.customizationRow, CustomizationSettings.class);
        ManageTableNotes notes = open(customization, R.id.quick_notes_row, ManageTableNotes.class);
        ListView list = notes.findViewById(R.id.listView);

        // No notes are seeded, so row 0 is the field that adds a note.
        enter(row(list, 0), R.id.item_edit_text, "Window seat");

        assertEquals("Window seat", awaitPost("api/notes", 1).param("note"));
        StandInServer.Place place = StandIn.server().place(placeId());
        StandIn.idleUntil(() -> new NoteDatabase(notes).getNotes(null).get(0).getId().equals(place.records("notes").keySet().iterator().next()), 20000);

        enter(row(list, 1), R.id.item_edit_text, "Booth");
        awaitPost("api/notes", 2);
        assertEquals("Booth", place.records("notes").values().iterator().next().optString("note"));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Signs in to a place the stand-in holds as paid for pro, and platinum if asked (test code only). */
    static void signInPaid(boolean platinum) {
        signIn(place -> {
            place.premium = place.pro = true;
            place.platinum = platinum;
            // value starts at -1 and rises per name, giving Closed -1, Open 0, Seated 1 and Dirty
            // 2; added_date is in seconds.
            int value = -1;
            for (String name : new String[]{"Closed", "Open", "Seated", "Dirty"}) {
                try {
                    StandIn.server().add(place, "statuses", new JSONObject().put("status_name", name).put("status_value", value++)
                            .put("enabled", true).put("added_date", System.currentTimeMillis() / 1000));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // A pro place's own resource sync brings its statuses, tables, sections and layouts.
        new ResourceSyncClient(RuntimeEnvironment.getApplication()).sendRequest();
        // The resource sync sets this flag when it completes; screens opened before it would show
        // no statuses, tables, sections or layouts.
        StandIn.idleUntil(() -> prefs().getBoolean("INITIAL_SYNC_COMPLETED", false), 20000);
    }

    /** A pro place's assignment settings, from the settings hub. */
    private static AssignmentSettings assignmentSettings(boolean platinum) {
        signInPaid(platinum);
        return open(settings(), R.id.manageAssignmentsRow, AssignmentSettings.class);
    }

    /** Edits a list row's name field as a user does: focus, type, leave. */
    private static void rename(View row, int field, String name) {
        EditText input = row.findViewById(field);
        // Calls the field's focus listener directly, gaining focus before the text changes and
        // losing it after, since the row acts on focus loss.
        input.getOnFocusChangeListener().onFocusChange(input, true);
        input.setText(name);
        input.getOnFocusChangeListener().onFocusChange(input, false);
    }

    /** The one record of a kind the stand-in holds. */
    private static JSONObject held(String kind) {
        // Waits until the place holds exactly one record of the kind; with two or more it keeps
        // waiting until the limit.
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).records(kind).size() == 1, 20000);
        return StandIn.server().place(placeId()).records(kind).values().iterator().next();
    }

    @Test
    public void sectionsAreAddedRenamedAndDeleted() throws Exception {
        AssignmentSettings assignments = assignmentSettings(false);
        ManageGroups groups = open(assignments, R.id.groups_layout, ManageGroups.class);
        ListView list = groups.findViewById(R.id.itemList);
        ((EditText) groups.findViewById(R.id.newItemField)).setText("Patio");
        groups.findViewById(R.id.addButton).performClick();

        assertEquals("Patio", held("groups").getString("name"));
        StandIn.settle();   // the app takes the stand-in's id for it before it is renamed
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 2, 20000);   // the add row and Patio
        rename(row(list, 1), R.id.nameField, "Terrace");
        // Leaving the screen sends the rename, which is the second POST on this path after the
        // add.
        groups.onBackPressed();
        awaitPost("api/add_edit_resource_group", 2);
        assertEquals("Terrace", held("groups").getString("name"));

        // A fresh ManageGroups opened from the same settings shows the renamed section in row 1,
        // after the add row.
        ManageGroups again = open(assignments, R.id.groups_layout, ManageGroups.class);
        row(again.findViewById(R.id.itemList), 1).findViewById(R.id.deleteIcon).performClick();
        confirm();
        awaitPost("api/delete_resource_group", 1);
        assertTrue(StandIn.server().place(placeId()).records("groups").isEmpty());
    }

    @Test
    public void layoutsAreAddedRenamedAndDeleted() throws Exception {
        AssignmentSettings assignments = assignmentSettings(false);
        ManageLayouts layouts = open(assignments, R.id.layouts_layout, ManageLayouts.class);
        ListView list = layouts.findViewById(R.id.itemList);
        ((EditText) layouts.findViewById(R.id.newItemField)).setText("Weekend");
        layouts.findViewById(R.id.addButton).performClick();

        assertEquals("Weekend", held("layouts").getString("name"));
        StandIn.settle();   // the app takes the stand-in's id for it before it is renamed
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 2, 20000);   // the add row and Weekend
        rename(row(list, 1), R.id.layoutNameInput, "Brunch");
        layouts.onBackPressed();
        awaitPost("api/add_edit_resource_layout", 2);
        assertEquals("Brunch", held("layouts").getString("name"));

        ManageLayouts again = open(assignments, R.id.layouts_layout, ManageLayouts.class);
        row(again.findViewById(R.id.itemList), 1).findViewById(R.id.layoutRemoveIcon).performClick();
        confirm();
        awaitPost("api/delete_resource_layout", 1);
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).records("layouts").isEmpty(), 20000);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTableGetsItsSectionAndColourInALayout() throws Exception {
        AssignmentSettings assignments = assignmentSettings(false);
        ManageTableNotes tables = open(assignments, R.id.table_numbers_layout, ManageTableNotes.class);
        View header = row(tables.findViewById(R.id.listView), 0);
        ((EditText) header.findViewById(R.id.newResourceInput)).setText("T1");
        header.findViewById(R.id.addResourceButton).performClick();
        String table = held("resources").getString("resource_id");
        ManageGroups groups = open(assignments, R.id.groups_layout, ManageGroups.class);
        ((EditText) groups.findViewById(R.id.newItemField)).setText("Patio");
        groups.findViewById(R.id.addButton).performClick();
        String section = held("groups").getString("group_id");
        ManageLayouts layouts = open(assignments, R.id.layouts_layout, ManageLayouts.class);
        ((EditText) layouts.findViewById(R.id.newItemField)).setText("Weekend");
        layouts.findViewById(R.id.addButton).performClick();
        String layout = held("layouts").getString("layout_id");

        ListView layoutList = layouts.findViewById(R.id.itemList);
        // The edit label is checked for visibility before it is clicked; the layout must be listed
        // in row 1 and show that label first.
        StandIn.idleUntil(() -> layoutList.getAdapter().getCount() > 1 && row(layoutList, 1).findViewById(R.id.layoutEditLabel).getVisibility() == View.VISIBLE, 20000);
        row(layoutList, 1).findViewById(R.id.layoutEditLabel).performClick();
        EditLayout edit = SettingsScreens.next(layouts, EditLayout.class);
        ListView tableList = edit.findViewById(R.id.resourceList);
        row(tableList, 0).findViewById(R.id.sectionLabel).performClick();
        // Picks the first entry of the section popup; Patio is the only section created.
        shownPopup().listView.performItemClick(null, 0, 0);
        row(tableList, 0).findViewById(R.id.colorSwatch).performClick();
        ((ViewGroup) edit.findViewById(R.id.colorRowTop)).getChildAt(1).performClick();   // the second colour
        // Leaving the layout editor posts the table, section, layout and colour together as
        // layout_mappings.
        edit.onBackPressed();

        JSONObject mapping = new JSONArray(awaitPost("api/edit_resource_group_layout", 1).param("layout_mappings")).getJSONObject(0);
        assertEquals(List.of(table, section, layout, "2"), List.of(mapping.getString("resource_id"), mapping.getString("group_id"),
                mapping.getString("layout_id"), mapping.getString("group_color")));
        assertEquals(section, held("layout_mappings").getString("group_id"));

        // A layout that still has sections is not deleted.
        row(layoutList, 1).findViewById(R.id.layoutRemoveIcon).performClick();
        assertEquals("This layout still has sections and can't be deleted.", latestMessage());
    }

    @Test
    public void aStatusIsRenamedAndANameTooLongIsRefused() throws Exception {
        ManageTableNotes tables = open(assignmentSettings(false), R.id.table_numbers_layout, ManageTableNotes.class);
        ManageStatuses statuses = open(tables, R.id.statusesRow, ManageStatuses.class);
        LinearLayout rows = statuses.findViewById(R.id.statusContainer);
        // Open, Seated and Dirty, then the statuses for a table that is not available: Closed.
        assertEquals("Closed", ((EditText) rows.getChildAt(4).findViewById(R.id.statusName)).getText().toString());

        // "Being cleaned" is 13 characters, over the limit of 11, so going back shows the message
        // and the screen stays open.
        rename(rows.getChildAt(2), R.id.statusName, "Being cleaned");
        statuses.onBackPressed();
        assertEquals("A status name can have at most 11 characters.", latestMessage());
        assertFalse(statuses.isFinishing());

        // "Cleaning" has 8 characters, so back finishes the screen and the status list is posted.
        rename(rows.getChildAt(2), R.id.statusName, "Cleaning");
        statuses.onBackPressed();
        assertTrue(statuses.isFinishing());
        JSONObject sent = new JSONArray(awaitPost("api/add_update_place_resource_status_details", 1).param("statuses")).getJSONObject(0);
        assertEquals("Cleaning", sent.getString("name"));
        assertEquals("Cleaning", StandIn.server().place(placeId()).records("statuses").get(sent.getString("id")).getString("status_name"));
    }

    @Test
    public void roomsAndServersNeedPlatinum() throws Exception {
        AssignmentSettings pro = assignmentSettings(false);
        // Drains the Intents started so far, so the assertNull below sees only what the two clicks
        // started.
        while (shadowOf(pro).getNextStartedActivity() != null) {
            // the screens the sign-in and the settings hub opened
        }
        // On a pro plan without platinum, neither the rooms nor the servers row starts a screen.
        pro.findViewById(R.id.rooms_layout).performClick();
        pro.findViewById(R.id.servers_layout).performClick();
        assertNull(shadowOf(pro).getNextStartedActivity());

        StandIn.payForPlan(pro, true, true, true);
        // A new assignment screen is opened after paying so it reads the platinum plan; the pro
        // screen above is not reused.
        AssignmentSettings platinum = open(settings(), R.id.manageAssignmentsRow, AssignmentSettings.class);
        RoomsSettings rooms = open(platinum, R.id.rooms_layout, RoomsSettings.class);
        ((EditText) rooms.findViewById(R.id.roomNameText)).setText("Patio");
        rooms.findViewById(R.id.addButton).performClick();
        assertEquals("Patio", held("rooms").getString("room_name"));
        ListView roomList = rooms.findViewById(R.id.roomList);
        // Once the room has the stand-in's id it can be deleted.
        StandIn.idleUntil(() -> roomList.getAdapter().getCount() > 0 && row(roomList, 0).findViewById(R.id.roomNameInput).isEnabled(), 20000);
        row(roomList, 0).findViewById(R.id.rowActionButton).performClick();
        confirm();
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).records("rooms").isEmpty(), 20000);

        ServerSettings servers = open(platinum, R.id.servers_layout, ServerSettings.class);
        ((EditText) servers.findViewById(R.id.server_input)).setText("Ann");
        servers.findViewById(R.id.add_button).performClick();
        // A newly added server is stored as active.
        assertTrue(held("servers").getBoolean("active"));
        ServerStatus status = open(servers, R.id.server_status_button, ServerStatus.class);
        ListView onDuty = status.findViewById(R.id.list_view);
        StandIn.idleUntil(() -> onDuty.getAdapter().getCount() > 0 && row(onDuty, 0).findViewById(R.id.r_toggle).isEnabled(), 20000);
        row(onDuty, 0).findViewById(R.id.r_toggle).performClick();
        StandIn.idleUntil(() -> !held("servers").optBoolean("active"), 20000);

        ListView serverList = servers.findViewById(R.id.list_view);
        StandIn.idleUntil(() -> serverList.getAdapter().getCount() > 0, 20000);
        // Renames through the servers list, which is read again after the status screen made its
        // change.
        rename(row(serverList, 0), R.id.server_name, "Anna");
        StandIn.idleUntil(() -> held("servers").optString("name").equals("Anna"), 20000);
        row(serverList, 0).findViewById(R.id.server_delete).performClick();
        confirm();
        StandIn.idleUntil(() -> StandIn.server().place(placeId()).records("servers").isEmpty(), 20000);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void displayAndFloorplanOptionsAreKept() {
        // Display settings are opened on a platinum place.
        DisplaySettings display = open(assignmentSettings(true), R.id.display_settings_layout, DisplaySettings.class);
        display.findViewById(R.id.boxSizeButton).performClick();
        // Position 2 of the size popup stores size type 2, which the button then shows as "Large".
        shownPopup().listView.performItemClick(null, 2, 2);
        assertEquals(2, AppPreferences.getSelectedSizeType(display));
        assertEquals("Large", ((TextView) display.findViewById(R.id.boxSizeButton)).getText().toString());

        LabelTotalsMetrics metrics = open(display, R.id.metricsLayout, LabelTotalsMetrics.class);
        metrics.findViewById(R.id.openMetricsToggle).performClick();
        metrics.onBackPressed();
        assertTrue(prefs().getBoolean("show_open_metrics", false));
        // Robolectric does not pass one activity's result to another by itself, so the metrics
        // screen's result code and Intent are handed to display here, which then shows the count.
        shadowOf(display).receiveResult(new Intent(display, LabelTotalsMetrics.class), shadowOf(metrics).getResultCode(), shadowOf(metrics).getResultIntent());
        assertEquals("3 Metrics", ((TextView) display.findViewById(R.id.metricsCountText)).getText().toString());

        FloorPlanSettings floorplan = open(display, R.id.floorplanLayout, FloorPlanSettings.class);
        floorplan.findViewById(R.id.textSizeButton).performClick();
        shownPopup().listView.performItemClick(null, 5, 5);
        // The test expects position 5 of the text-size popup to store 7; the 5 passed to getInt
        // applies only if the key is missing.
        assertEquals(7, prefs().getInt("floorplan_text_size", 5));
    }
}
