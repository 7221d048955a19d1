package com.velmerex.list.NoshList.floor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.ManageResourceNew;
import com.velmerex.list.NoshList.util.RegularSyncService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.velmerex.list.NoshList.R;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceRepository;
import app.waitlist2.ListPopup;
import stubs.server.StandInServer;
import support.StandIn;

/** Tables on a tablet (ManageResourceNew), as MainScreenView opens it for a pro place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TablesTabletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FloorTestSupport place;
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
        t1 = place.table("T1", 4, available, patio, 0.1, 0.1);
        t2 = place.table("T2", 2, available, patio, 0.5, 0.5);
    }

    /** Signs in, syncs the tables and parties the stand-in holds, and opens the screen as MainScreenView does. */
    private ManageResourceNew open() {
        return open(new Intent(app, ManageResourceNew.class));
    }

    private ManageResourceNew open(Intent intent) {
        place.signInAndSync(app, true, true);
        Robolectric.buildIntentService(RegularSyncService.class, new Intent(app, RegularSyncService.class)).create().handleIntent();
        StandIn.idleUntil(() -> StandIn.received("api/allparties").size() > 0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ManageResourceNew screen = Robolectric.buildActivity(ManageResourceNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static View cell(Activity screen, String name) {
        RecyclerView grid = screen.findViewById(R.id.gridRecyclerView);
        StandIn.idleUntil(() -> grid.getChildCount() > 0, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.schedule_title);
            if (title != null && title.getText().toString().equals(name)) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    /** Clicks row position of the list popup shown last. */
    private static void pick(int position) {
        ListView list = ((ListPopup) ListPopup.getActiveConfigListener()).listView;
        StandIn.idleUntil(() -> list.getChildCount() > position, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** A party on the stand-in; seated, it sits at table. */
    private JSONObject party(String name, String phone, JSONObject table) throws Exception {
        JSONObject party = place.server.add(place.place, "parties", new JSONObject().put("name", name).put("size", 2)
                .put("customer", new JSONObject().put("id", 900).put("name", name).put("phone_number", phone)));
        if (table != null) {
            party.put("status", "seated").put("seated_date", System.currentTimeMillis() / 1000).put("taken_resource", true)
                    .put("party_resource_info", "77").put("resources_allocated", new JSONArray().put(table.getString("resource_id")));
            table.put("resource_status_id", occupied.getString("status_id")).put("place_resource_status", occupied);
        }
        return party;
    }

    /** Selects a table in the grid; its action panel slides in. */
    private static void select(ManageResourceNew screen, String name) {
        cell(screen, name).performClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
    }

    /** Clicks the positive ("toggle_yes" = negative button here) answer of the dialog shown last. */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assignsAPartyToATableAndNotifiesIt() throws Exception {
        JSONObject ann = party("Ann", "5555550123", null);
        ManageResourceNew screen = open();
        app.getSharedPreferences("NoshList", 0).edit().putFloat("prepaid_balance", 5f).commit();
        select(screen, "T1");
        screen.findViewById(R.id.activity_server_tv).performClick();
        ListPopup popup = (ListPopup) ListPopup.getActiveConfigListener();
        popup.contentView.findViewById(R.id.notify_button).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandInServer.Received assign = StandIn.awaitRequest("api/assign_and_notify_party", 20000);
        assertEquals(ann.getString("id"), assign.param("party_id"));
        assertEquals(t1.getString("resource_id"), place.server.place(place.placeId).records("parties").get(ann.getString("id")).getJSONArray("resources_allocated").getString(0));
    }

    @Test
    public void checksOffATable() throws Exception {
        JSONObject bo = party("Bo", "", t2);
        ManageResourceNew screen = open();
        select(screen, "T2");
        screen.findViewById(R.id.img6).performClick();
        ((ListPopup) ListPopup.getActiveConfigListener()).contentView.findViewById(R.id.button_clear).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        StandInServer.Received checkoff = StandIn.awaitRequest("api/checkoff_resource", 20000);
        assertEquals("77", checkoff.param("party_resource_info_id"));
        assertEquals(available.getString("status_id"), place.server.place(place.placeId).records("resources").get(t2.getString("resource_id")).getString("resource_status_id"));
    }

    @Test
    public void setsATablesStatus() throws Exception {
        ManageResourceNew screen = open();
        cell(screen, "T2").performClick();
        StandIn.idleUntil(() -> screen.findViewById(R.id.action_panel).getVisibility() == View.VISIBLE, 5000);
        screen.findViewById(R.id.invi_btn).performClick();
        pick(1);
        StandIn.awaitRequest("api/change_resource_status", 20000);
        assertEquals(occupied.getString("status_id"), StandIn.received("api/change_resource_status").get(0).param("place_resource_status_id"));
        assertEquals("Occupied", new ResourceRepository(app).getResourceByResourceId(t2.getString("resource_id")).getPlaceStatus().getName());
    }
}
