package com.velmerex.list.NoshList.floor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.ManageResourceViewMobile;
import com.velmerex.list.NoshList.SplashActivity;
import com.velmerex.list.NoshList.StartupView;
import com.velmerex.list.NoshList.util.QuickSyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ResourceSyncClient;
import stubs.server.StandInServer;
import support.LocalData;
import support.MainScreenStart;
import support.StandIn;

/**
 * A place with tables at the stand-in (statuses, rooms, tables, parties), and the app signed in
 * to it from its start: the onboarding screen's sign-in, then the main screen, with the plan paid
 * from test code.
 */
final class FloorTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    final StandInServer.Place place;
    final long placeId;

    FloorTestSupport() {
        server = StandIn.fresh();
        LocalData.reset();
        placeId = server.addAccount("owner@example.com", "secret", "Corner Cafe").places.get(0);
        place = server.place(placeId);
    }

    JSONObject status(String name, int value) throws Exception {
        return server.add(place, "statuses", new JSONObject().put("status_name", name).put("status_value", value).put("enabled", true)
                .put("added_date", System.currentTimeMillis() / 1000));
    }

    JSONObject room(String name, double width, double height) throws Exception {
        return server.add(place, "rooms", new JSONObject().put("room_id", 500 + place.records("rooms").size()).put("room_name", name)
                .put("room_ratio", new JSONObject().put("width", width).put("height", height)).put("added_date", System.currentTimeMillis() / 1000));
    }

    /** A table; with a room, placed in it at (x, y), sized 0.1 of the room's sides. */
    JSONObject table(String name, int size, JSONObject status, JSONObject room, double x, double y) throws Exception {
        JSONObject table = new JSONObject().put("name", name).put("size", size).put("enabled", true).put("notes", "")
                .put("resource_status_id", status.getString("status_id")).put("place_resource_status", status)
                .put("status_change_time", System.currentTimeMillis() / 1000).put("added_date", System.currentTimeMillis() / 1000);
        if (room != null) {
            table.put("shape_details", new JSONObject().put("shape", 0).put("angle", 0).put("room_id", room.getLong("room_id"))
                    .put("data", new JSONObject().put("originX", x).put("originY", y).put("width", 0.1).put("height", 0.1)));
        }
        return server.add(place, "resources", table);
    }

    /** A layout of sections, and a section of it holding the given tables. */
    JSONObject layout(String name) throws Exception {
        return server.add(place, "layouts", new JSONObject().put("name", name));
    }

    JSONObject section(String name, JSONObject layout, JSONObject... tables) throws Exception {
        JSONObject group = server.add(place, "groups", new JSONObject().put("name", name).put("notes", ""));
        for (JSONObject table : tables) {
            server.add(place, "layout_mappings", new JSONObject().put("resource_id", table.getString("resource_id"))
                    .put("layout_id", layout.getString("layout_id")).put("group_id", group.getString("group_id")).put("group_color", 2));
        }
        return group;
    }

    /** A party, waiting or seated, on the given tables. */
    JSONObject party(String name, int size, String status, JSONObject... tables) throws Exception {
        JSONArray ids = new JSONArray();
        for (JSONObject table : tables) ids.put(table.getString("resource_id"));
        long now = System.currentTimeMillis() / 1000;
        JSONObject party = new JSONObject().put("name", name).put("size", size).put("status", status).put("added_date", now - 600)
                .put("estimated_wait", 15).put("resources_allocated", ids).put("party_resource_info", "info-" + name)
                .put("taken_resource", status.equals("seated"));
        if (status.equals("seated")) party.put("seated_date", now - 300);
        return server.add(place, "parties", party);
    }

    String id(String tableName) {
        return place.records("resources").values().stream().filter(r -> r.optString("name").equals(tableName)).findFirst().get().optString("resource_id");
    }

    /**
     * Signs in from the start, pays for the plan, and brings the tables and parties the stand-in
     * holds: the resource sync the main screen runs for a pro place, and the party sync. Returns
     * the main screen, resumed on the paid plan.
     */
    MainScreenView signInAndSync(Context context, boolean pro, boolean platinum) {
        // Paid at the stand-in before sign-in, so that no unpaid reply to a request made before the payment lands after it.
        synchronized (server) {
            place.premium = pro;
            place.pro = pro;
            place.platinum = platinum;
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Robolectric.buildActivity(StartupView.class, nextScreen(StartupView.class)).setup();
        // The onboarding screen opens 1.5 s after the device's language file has arrived.
        StandIn.idleUntil(() -> !prefs().getString("frontlanguagejsontemp", "").isEmpty(), 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LoginView login = Robolectric.buildActivity(LoginView.class, nextScreen(LoginView.class)).setup().get();
        ((EditText) login.findViewById(ResourceIds.emailInput)).setText("owner@example.com");
        ((EditText) login.findViewById(ResourceIds.passwordInput)).setText("secret");
        login.findViewById(ResourceIds.signInButton).performClick();
        StandIn.idleUntil(login::isFinishing, 20000);
        ActivityController<MainScreenView> main = Robolectric.buildActivity(MainScreenView.class, nextScreen(MainScreenView.class)).setup();
        StandIn.payForPlan(app, pro, pro, platinum);
        new ResourceSyncClient(app).sendRequest();
        StandIn.idleUntil(() -> prefs().getBoolean("INITIAL_SYNC_COMPLETED", false), 20000);
        syncParties();
        // The syncs the main screen starts within 5 s run to their end; it takes the new data (and
        // plan) at its reload on their signal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandIn.settle();
        MainScreenStart.reloadAfterSync(main.get());
        return main.get();
    }

    private android.content.SharedPreferences prefs() {
        return NoshListDatabaseHelper.getPreferences(app);
    }

    /** Runs the app's quick party sync, and the syncs it starts, until it stored every party of the stand-in. */
    @SuppressWarnings("unchecked")
    void syncParties() {
        app.startService(new Intent(app, QuickSyncService.class));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type;
            try {
                type = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
            }
        }
        int expected = place.records("parties").size();
        StandIn.idleUntil(() -> {
            try (Cursor cursor = NoshListDatabaseHelper.getDatabase(app).rawQuery("select * from PARTY", null)) {
                return cursor.getCount() == expected;
            }
        }, 20000);
    }

    /** The tables screen as the main screen's tables button opens it on a phone. */
    ManageResourceViewMobile openTables(MainScreenView main) {
        View button = main.findViewById(com.velmerex.list.NoshList.R.id.manage_resources_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return Robolectric.buildActivity(ManageResourceViewMobile.class, nextScreen(ManageResourceViewMobile.class)).setup().get();
    }

    Intent nextScreen(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
