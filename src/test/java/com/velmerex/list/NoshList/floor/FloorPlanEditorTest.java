package com.velmerex.list.NoshList.floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.EditRoomView;
import com.velmerex.list.NoshList.ManageResourceViewMobile;
import com.velmerex.list.NoshList.SpatialAddNewResource;
import com.velmerex.list.NoshList.SpatialModular;
import com.velmerex.list.NoshList.settings.AssignmentSettings;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.settings.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;
import stubs.server.StandInServer;
import support.StandIn;

/** The floor-plan editor (SpatialModular) as the phone tables screen opens it, and the room editor (EditRoomView). */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanEditorTest {
    /**
     * The test application, whose database the tests query directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FloorTestSupport place;
    /**
     * The setup records returned by the support are kept so tests can read their generated ids,
     * such as room_id and layout_id.
     */
    private JSONObject patio;
    private JSONObject dinner;
    /**
     * T1 seats 4, is Available, and sits in Patio at 0.1, 0.1. T2 seats 2 and has no room, so only
     * T1 is on the plan at first.
     */
    private JSONObject t1;
    private JSONObject t2;

    @Before
    public void room() throws Exception {
        place = new FloorTestSupport();
        JSONObject available = place.status("Available", 0);
        place.status("Occupied", 1);
        patio = place.room("Patio", 12, 10);
        t1 = place.table("T1", 4, available, patio, 0.1, 0.1);
        t2 = place.table("T2", 2, available, null, 0, 0);
        dinner = place.layout("Dinner");
        place.section("Bar", dinner, t1, t2);
    }

    /** Clicks row position of the popup shown last. */
    private static void pick(int position) {
        // The popup is captured at call time, and the code waits up to 5000 ms until it has laid
        // out more than position rows. getChildAt counts only rows the list has created, so the
        // row must be on screen.
        ListPopup popup = (ListPopup) ListPopup.getActiveConfigListener();
        StandIn.idleUntil(() -> popup.listView.getChildCount() > position, 5000);
        popup.listView.performItemClick(popup.listView.getChildAt(position), position, position);
    }

    private static View popupView(int id) {
        return ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(id);
    }

    private static void tap(View view, float x, float y) {
        // DOWN and UP at the same point, 50 ms apart and with no movement, form a plain tap at x,
        // y in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View handle, float dx, float dy) {
        // The gesture starts at 10,10 and moves in five equal steps over 50 ms, then lifts at 10 +
        // dx, 10 + dy at 60 ms. With dx = -50, the moves fall at x = 0, -10, -20, -30 and -40, and
        // it lifts at -40.
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 5, 10 + dy * i / 5, 0));
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /** Signs in, opens the tables, turns floor view on, picks the layout (position in the layout list), and edits the floor. */
    private SpatialModular openEditor(int layout) throws Exception {
        ManageResourceViewMobile tables = place.openTables(place.signInAndSync(app, true, true));
        tables.findViewById(ResourceIds.view_toggle).performClick();
        pick(1);
        tables.findViewById(ResourceIds.view_menu_button).performClick();
        popupView(ResourceIds.menu_layout_option).performClick();
        pick(layout);
        tables.findViewById(ResourceIds.view_menu_button).performClick();
        popupView(ResourceIds.menu_edit_option).performClick();
        // Robolectric only records started activities, so the editor is built by hand from the
        // intent the tables screen started.
        return Robolectric.buildActivity(SpatialModular.class, place.nextScreen(SpatialModular.class)).setup().get();
    }

    /** The settings hub, its tables settings, the rooms, and the first room's edit button. */
    private EditRoomView openRoomEditor() throws Exception {
        // Each screen in the chain is built from the intent the previous click started, in the
        // order the settings hub, tables settings, rooms and room editor are reached.
        place.signInAndSync(app, true, true).findViewById(com.velmerex.list.NoshList.R.id.main_screen_settings_button).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, place.nextScreen(SettingsActivity.class)).setup().get();
        settings.findViewById(ResourceIds.manageAssignmentsRow).performClick();
        AssignmentSettings tables = Robolectric.buildActivity(AssignmentSettings.class, place.nextScreen(AssignmentSettings.class)).setup().get();
        tables.findViewById(ResourceIds.rooms_layout).performClick();
        RoomsSettings rooms = Robolectric.buildActivity(RoomsSettings.class, place.nextScreen(RoomsSettings.class)).setup().get();
        ListView roomList = rooms.findViewById(ResourceIds.roomList);
        roomList.getAdapter().getView(0, null, roomList).findViewById(ResourceIds.editButton).performClick();
        return Robolectric.buildActivity(EditRoomView.class, place.nextScreen(EditRoomView.class)).setup().get();
    }

    /** The editor's menu on a phone: its add row. */
    private static void add(SpatialModular editor) {
        editor.findViewById(ResourceIds.Sa).performClick();
        popupView(ResourceIds.Uk).performClick();
    }

    private static void saveAndExit(SpatialModular editor) {
        // The save prompt is confirmed, and the main looper is idled so the finish that follows
        // runs before isFinishing is checked.
        editor.findViewById(ResourceIds.X1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    /** The room the app sent to the stand-in (a POST of api/room). */
    private static StandInServer.Received savedRoom() {
        // Waits up to 20000 ms of idling for any POST to api/room, then returns the first one.
        // Later posts to the same path are not looked at.
        StandIn.idleUntil(() -> StandIn.received("api/room").stream().anyMatch(r -> r.method.equals("POST")), 20000);
        return StandIn.received("api/room").stream().filter(r -> r.method.equals("POST")).findFirst().get();
    }

    private int roomOf(String tableName) {
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(app).rawQuery("select RR_FK from RESOURCE where NAME = ?", new String[]{tableName})) {
            // Gives the room key of the first table row with that name, or -1 when there is none,
            // so two tables can be compared by room.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void placesATableALineAndASectionInARoomAndSavesThem() throws Exception {
        SpatialModular editor = openEditor(1);
        // Taps are given in the coordinates of the first child of the view with id ro.
        View grid = ((ViewGroup) editor.findViewById(ResourceIds.ro)).getChildAt(0);

        add(editor);
        pick(0); // a table
        pick(0); // T2, not placed yet
        pick(0); // as a rectangle
        tap(grid, 200, 150);
        add(editor);
        pick(1); // an element
        pick(0); // a line: from its start to its end
        tap(grid, 20, 20);
        tap(grid, 150, 20);
        add(editor);
        pick(1);
        pick(1); // a section's label
        pick(0); // Bar
        tap(grid, 250, 200);
        saveAndExit(editor);

        StandInServer.Received saved = savedRoom();
        assertEquals(patio.getString("room_id"), saved.param("room_id"));
        JSONArray tables = new JSONArray(saved.param("resource_list"));
        // Both tables now lie in the room: T1 from setup and T2 placed by the first tap.
        assertEquals(2, tables.length());
        JSONArray elements = new JSONArray(saved.param("element_list"));
        assertEquals(0, elements.getJSONObject(0).getInt("shape"));
        // The line added first has shape 0, and the section label added after it has shape 1,
        // matching the order the elements were placed.
        assertEquals(1, elements.getJSONObject(1).getInt("shape"));
        assertEquals(place.place.records("groups").values().iterator().next().getLong("group_id"),
                elements.getJSONObject(1).getJSONObject("data").getLong("group_id"));
        // T2, placed on Patio's plan, now shares T1's room in the local database.
        assertEquals(roomOf("T1"), roomOf("T2"));
        assertEquals(2, place.place.records("elements:" + patio.getString("room_id")).size());
        assertEquals(patio.getLong("room_id"), t2.getJSONObject("shape_details").getLong("room_id"));
    }

    @Test
    public void addsANewTableAndPlacesIt() throws Exception {
        SpatialModular editor = openEditor(0);
        add(editor);
        popupView(ResourceIds.Dk).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        SpatialAddNewResource form = Robolectric.buildActivity(SpatialAddNewResource.class, started.intent).setup().get();
        ((EditText) form.findViewById(ResourceIds.nameInput)).setText("Patio 3");
        ((EditText) form.findViewById(ResourceIds.sizeInput)).setText("6");
        form.findViewById(ResourceIds.saveButton).performClick();

        StandInServer.Received request = StandIn.awaitRequest("api/add_update_resource", 20000);
        JSONObject sent = new JSONArray(request.param("resources")).getJSONObject(0);
        assertEquals("Patio 3", sent.getString("name"));
        StandIn.idleUntil(form::isFinishing, 20000);
        // The form's result is handed back to the editor by hand, after which the editor asks how
        // to draw the new table.
        shadowOf(editor).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        pick(0); // as a rectangle
        tap(((ViewGroup) editor.findViewById(ResourceIds.ro)).getChildAt(0), 200, 150);
        saveAndExit(editor);

        savedRoom();
        assertEquals(roomOf("T1"), roomOf("Patio 3"));
        JSONObject held = place.place.records("resources").values().stream().filter(r -> r.optString("name").equals("Patio 3")).findFirst().get();
        assertEquals(6, held.getInt("size"));
        assertEquals(patio.getLong("room_id"), held.getJSONObject("shape_details").getLong("room_id"));
    }

    @Test
    public void resizesARoomAndMovesItsTablesAndElements() throws Exception {
        JSONObject line = new JSONObject().put("layout_id", dinner.getLong("layout_id")).put("coordinates",
                new JSONArray().put(new JSONObject().put("X", 0.3).put("Y", 0.5)).put(new JSONObject().put("X", 0.6).put("Y", 0.5)));
        place.server.add(place.place, "elements:" + patio.getString("room_id"), new JSONObject().put("shape", 0)
                .put("room_id", patio.getLong("room_id")).put("added_date", System.currentTimeMillis() / 1000).put("data", line));
        EditRoomView editor = openRoomEditor();

        // Dragging the bottom handle 50 down grows the height, and dragging the left handle 50
        // left grows the width on the left side, so both ratios exceed 12 and 10.
        drag(editor.findViewById(ResourceIds.bottomHandle), 0, 50);
        drag(editor.findViewById(ResourceIds.leftHandle), -50, 0);
        editor.findViewById(ResourceIds.saveButton).performClick();

        StandInServer.Received saved = savedRoom();
        JSONObject ratio = new JSONObject(saved.param("room_ratio"));
        assertTrue(ratio.getDouble("width") > 12 && ratio.getDouble("height") > 10);
        // Growing the room leftwards moves its tables right by as much.
        JSONObject t1Shape = new JSONArray(saved.param("resource_list")).getJSONObject(0).getJSONObject("data");
        // If T1 had not moved, its 1.2 units from the left would be 0.1 × 12 / width. The check
        // demands at least 0.01 more, because the room grew on the left.
        assertTrue(t1Shape.getDouble("originX") > 0.1 * 12 / ratio.getDouble("width") + 0.01);
        // Growing downward keeps T1's 1 unit from the top, so its new fraction is 1 / height. For
        // example, a height of 12.5 gives 0.08.
        assertEquals(0.1 * 10 / ratio.getDouble("height"), t1Shape.getDouble("originY"), 0.01);
        JSONArray moved = new JSONArray(saved.param("element_list")).getJSONObject(0).getJSONObject("data").getJSONArray("coordinates");
        // The line's start shifts right with the tables. Its Y keeps 5 units from the top, so the
        // expected fraction is 5 / height.
        assertTrue(moved.getJSONObject(0).getDouble("X") > 0.3 * 12 / ratio.getDouble("width") + 0.01);
        assertEquals(0.5 * 10 / ratio.getDouble("height"), moved.getJSONObject(1).getDouble("Y"), 0.01);
    }

    @Test
    public void switchesRoomsInTheRoomEditorAndKeepsEachRoomsElements() throws Exception {
        JSONObject line = new JSONObject().put("coordinates",
                new JSONArray().put(new JSONObject().put("X", 0.3).put("Y", 0.5)).put(new JSONObject().put("X", 0.6).put("Y", 0.5)));
        place.server.add(place.place, "elements:" + patio.getString("room_id"), new JSONObject().put("shape", 0)
                .put("room_id", patio.getLong("room_id")).put("added_date", System.currentTimeMillis() / 1000).put("data", line));
        JSONObject terrace = place.room("Terrace", 20, 10);
        EditRoomView editor = openRoomEditor();
        TextView roomPicker = editor.findViewById(ResourceIds.roomPicker);

        roomPicker.performClick();
        // Switching to a room with no edits goes straight to Terrace, without a prompt and without
        // closing the editor.
        pick(1); // Terrace, with nothing edited
        assertFalse(editor.isFinishing());
        assertEquals("Terrace", roomPicker.getText().toString());

        drag(editor.findViewById(ResourceIds.bottomHandle), 0, 50);
        roomPicker.performClick();
        pick(0); // back to Patio, saving Terrace first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals("Patio", roomPicker.getText().toString());
        assertEquals(terrace.getString("room_id"), savedRoom().param("room_id"));
        try (Cursor cursor = NoshListDatabaseHelper.getDatabase(app).rawQuery("select ELEMENTX1 from ELEMENTS", null)) {
            assertTrue(cursor.moveToFirst());
            // The first ELEMENTS row still holds the 0.3 seeded for Patio's line, so saving
            // Terrace left Patio's element as it was.
            assertEquals(0.3, cursor.getDouble(0), 0.001);
        }
    }

    @Test
    public void keepsTheNewTableFormOpenOnASizeTooLargeAndLetsItGoWhenCancelled() throws Exception {
        SpatialModular editor = openEditor(0);
        add(editor);
        popupView(ResourceIds.Dk).performClick();
        ActivityController<SpatialAddNewResource> form = Robolectric.buildActivity(SpatialAddNewResource.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        ((EditText) form.get().findViewById(ResourceIds.nameInput)).setText("Patio 3");
        ((EditText) form.get().findViewById(ResourceIds.sizeInput)).setText("3000000000");
        form.get().findViewById(ResourceIds.saveButton).performClick();
        // The save button stays enabled and the form stays open, so the too-large size can be
        // corrected.
        assertTrue(form.get().findViewById(ResourceIds.saveButton).isEnabled());

        form.get().findViewById(ResourceIds.cancelButton).performClick();
        form.pause().stop().destroy();
        // After the form is destroyed, no broadcast receiver remains registered for the
        // AddEditResource action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("AddEditResource")).isEmpty());
    }
}
