package com.velmerex.list.NoshList.floor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ResourceSyncClient;
import network.RequestQueueHolder;
import stubs.server.StandInServer;
import support.LocalData;
import support.StandIn;

/**
 * A signed-in place with tables: the stand-in holds the statuses, a room and the tables, the app
 * signs in and pulls them with its own resource sync, and the plan is paid from test code.
 */
final class FloorTestSupport {
    static final String EMAIL = "owner@example.com";

    final StandInServer server;
    final StandInServer.Place place;
    final long placeId;

    FloorTestSupport() {
        LocalData.reset();
        server = StandIn.fresh();
        StandInServer.Account account = server.addAccount(EMAIL, "secret", "Corner Cafe");
        placeId = account.places.get(0);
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

    /** A table; with a room, placed in it at (x, y) of the room's 0..1 plane. */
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

    /** Signs in at the stand-in and keeps the session and place as the app's login does, then runs the app's resource sync. */
    void signInAndSync(Context context, boolean pro, boolean platinum) {
        AtomicReference<String> cookie = new AtomicReference<>();
        AtomicReference<String> reply = new AtomicReference<>();
        RequestQueueHolder.getInstance(context).add(new StringRequest(Request.Method.POST, "https://www.service.example/api/login",
                reply::set, error -> reply.set("error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", EMAIL);
                params.put("password", "secret");
                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                cookie.set(response.headers.get("Set-Cookie").split(";")[0].replace("RHSID00=", ""));
                return super.parseNetworkResponse(response);
            }
        });
        StandIn.idleUntil(() -> reply.get() != null, 20000);
        NoshListDatabaseHelper.getPreferences(context).edit().putString("", cookie.get()).putLong("placeId", placeId)
                .putBoolean("hasCompletedLogin", true).putBoolean("isAuthenticate", true).commit();
        StandIn.payForPlan(context, pro, pro, platinum);
        new ResourceSyncClient(context).sendRequest();
        StandIn.idleUntil(() -> NoshListDatabaseHelper.getPreferences(context).getBoolean("INITIAL_SYNC_COMPLETED", false), 20000);
    }
}
