/*
 * Pulls a place's room and resource data from the server through a fixed chain of GET requests,
 * storing each reply in the SQLite database and shared preferences. The endpoint field holds the
 * chain's position: sendRequest fetches it, a background executor hands the reply to the matching
 * process method, and that method saves the data, sets the next endpoint and calls sendRequest
 * again. The order is rooms, place resource statuses, resource pages (repeated while a cursor
 * comes back), resource layouts, resource groups and group layouts, after which initial sync is
 * flagged and broadcast. A failed request ends the chain, while a reply that throws during
 * processing is caught and the chain continues.
 */
package app.waitlist2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.WaitlistSyncService;

import app.resources.StringIds;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import analytics.AppLogger;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import tasks.BackgroundExecutor;
import network.RequestQueueHolder;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are routed by the current endpoint field, not by the request they answer, so they stay
 * matched only while one request per instance is outstanding. The chain keeps to this because each
 * handler sends the next request only after it finishes its own work.
 */
public class ResourceSyncClient {
    /**
     * Relative path of the next request and also the key the reply switch uses to pick a handler;
     * each process method overwrites it before calling sendRequest.
     */
    private String endpoint;
    private Context context;
    private SharedPreferences prefs;
    private SQLiteDatabase database;
    /**
     * Extra query text appended to the next URL only; sendRequest clears it after use, so a cursor
     * applies to exactly one page request.
     */
    private String cursorQuery;

    /**
     * Starts at the rooms endpoint with an empty cursor, so the first URL carries only the place
     * id.
     */
    public ResourceSyncClient(Context context){
        this.context = context;
        prefs = NoshListDatabaseHelper.getPreferences(context);
        database = NoshListDatabaseHelper.getDatabase(this.context);
        endpoint = "api/room";
        cursorQuery = "";
    }

    /**
     * Stores resource groups, then advances to the group layout request in every case, even when
     * status is nonzero, groups are absent or saving fails.
     */
    private void processResourceGroups(JSONObject response){
        try {
            // A missing or nonzero status skips storing; the request below still goes out.
            if(response.has("status") && response.getInt("status") == 0){
                JSONArray groupsJson = new JSONArray();
                if(!response.isNull("groups")){
                    groupsJson = response.getJSONArray("groups");
                }

                if(groupsJson != null && groupsJson.length() > 0) {
                    ResourceStore store = new ResourceStore(this.context);
                    try {
                        // Because setTransactionSuccessful is skipped when saveGroups throws,
                        // endTransaction rolls back, so a partial set of groups is never kept.
                        database.beginTransaction();
                        store.saveGroups(groupsJson);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "JSONException", "Details:- " + "[ " + errors + " ]");
        } catch (Exception e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
        }

        this.endpoint = "api/get_resource_group_layout";
        this.sendRequest();
    }

    /**
     * Final step: stores layout mappings with a sync time, marks the initial sync complete,
     * broadcasts that, and starts the background services.
     */
    private void processGroupLayouts(JSONObject response){
        try {
            if(response.has("status") && response.getInt("status") == 0){
                JSONArray mappingsJson = new JSONArray();
                // Defaults to the device's current time; it is replaced by the server's sync_date
                // only when the reply has both a usable date and at least one mapping.
                long syncTime = new Date().getTime();
                if(!response.isNull("layout_mappings")){
                    mappingsJson = response.getJSONArray("layout_mappings");
                    if(!response.isNull("sync_date")){
                        String syncDate = response.getString("sync_date");
                        if(syncDate != null && syncDate.length() > 0 && !syncDate.equalsIgnoreCase("null") && mappingsJson.length() > 0){
                            syncTime = new Date(Long.valueOf(NoshUtils.toMillis(syncDate))).getTime();
                            // The server time is saved as a millisecond string before the mappings
                            // are stored, so it stays saved even if storing them fails.
                            prefs.edit().putString("RESOURCE_LAYOUT_SYNC_DATE", String.valueOf(syncTime)).apply();
                        }
                    }
                }

                if(mappingsJson != null && mappingsJson.length() > 0) {
                    ResourceStore store = new ResourceStore(this.context);
                    try {
                        database.beginTransaction();
                        store.saveLayoutMappings(mappingsJson, syncTime);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
                    } finally {
                        database.endTransaction();
                    }
                }

            }
        } catch (JSONException e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "JSONException", "Details:- " + "[ " + errors + " ]");
        } catch (Exception e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
        }

        // commit writes synchronously, so the flag is persisted before the broadcast and service
        // starts below; it is set even when this layout step failed.
        prefs.edit().putBoolean("INITIAL_SYNC_COMPLETED", true).commit();

        Intent intent = new Intent();
        // Limits delivery of the done broadcast to the named package.
        intent.setPackage("com.velmerex.list.NoshList");
        intent.setAction("initialSyncDone");

        // Platinum places also sync server resources, posted to the main looper with a 10 ms delay
        // instead of running on this background thread.
        if(prefs.getBoolean("is_platinum", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoshUtils.syncServerResources(context);
                }
            }, 10);
        }
        NoshUtils.syncUserAlerts(context);
        context.sendBroadcast(intent);

        // A refused service start is only printed, so it does not throw out of the executor task.
        try {
            context.startService(new Intent(context, WaitlistSyncService.class));
            Intent requestServiceIntent = new Intent(context, PartyRequestService.class);
            context.startService(requestServiceIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores resource layouts and then moves on to resource groups whatever the outcome.
     */
    private void processResourceLayouts(JSONObject response){
        try {
            if(response.has("status") && response.getInt("status") == 0){
                JSONArray layoutsJson = new JSONArray();
                if(!response.isNull("layouts")){
                    layoutsJson = response.getJSONArray("layouts");
                }

                if(layoutsJson != null && layoutsJson.length() > 0) {
                    ResourceStore store = new ResourceStore(this.context);
                    try {
                        database.beginTransaction();
                        store.saveLayoutsFromJson(layoutsJson);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
                    } finally {
                        database.endTransaction();
                    }
                }

            }
        } catch (JSONException e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "JSONException", "Details:- " + "[ " + errors + " ]");
        } catch (Exception e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
        }

        this.endpoint = "api/get_resource_group";
        this.sendRequest();
    }

    /**
     * Stores one page of resources and decides whether to fetch another page or move on to
     * resource layouts.
     */
    private void processResources(JSONObject response){
        // Stays empty unless a successful reply carries a cursor, so any parse failure ends paging
        // and falls through to the layout request.
        String syncCursor = "";
        try {
            if(response.has("status") && response.getInt("status") == 0){

                if(!response.isNull("sync_date")){
                    String syncDate = response.getString("sync_date");
                    if(syncDate != null && syncDate.length() > 0 && !syncDate.equalsIgnoreCase("null")){
                        // The converted time is saved twice, as a long and as a string under a
                        // second key, before and independently of storing the resources.
                        long millis = Long.valueOf(NoshUtils.toMillis(syncDate));
                        Date sync_date = new Date(millis);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("RESOURCE_SYNC_DATE_NEW", sync_date.getTime());
                        editor.putString("RESOURCE_SYNC_DATE_KAL", String.valueOf(sync_date.getTime()));
                        editor.apply();

                    }
                }

                JSONArray resourcesJson = new JSONArray();
                if(!response.isNull("resources")){
                    resourcesJson = response.getJSONArray("resources");
                }

                if(resourcesJson != null && resourcesJson.length() > 0) {
                    ResourceRepository repository = new ResourceRepository(this.context);
                    try {
                        database.beginTransaction();
                        repository.importResourcesFromJson(resourcesJson);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
                    } finally {
                        database.endTransaction();
                    }
                }

                if(response.has("cursor") && !response.isNull("cursor")){
                    syncCursor = response.getString("cursor");
                    // A textual "null" cursor counts as no cursor, ending the paging.
                    if(syncCursor.equalsIgnoreCase("null")){
                        syncCursor = "";
                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logWarning(this.context, "JSONException", "Details:- " + "[ " + errors + " ]");
        } catch (Exception e){
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logWarning(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
        }

        // A cursor means more resource pages remain to be fetched
        if(!syncCursor.isEmpty()) {
            this.endpoint = "api/v3/get_resources";
            // Example: cursor "p2" with place id 7 makes the next URL end in
            // api/v3/get_resources?place_id=7&cursor=p2; the endpoint is unchanged, so that reply
            // returns to this method.
            this.cursorQuery = "&cursor="+syncCursor;
        } else {
            this.endpoint = "api/get_resource_layout";
        }

        this.sendRequest();
    }

    /**
     * Saves all statuses in one transaction, then always requests the first resource page.
     */
    private void processPlaceResourceStatuses(JSONObject response){
        try {
            // Opened before any check and ended in finally, so every path closes it; it is marked
            // successful only when the array is non-empty and each status saved without throwing,
            // so one bad entry rolls back all statuses.
            database.beginTransaction();
            if (response != null && response.has("status") && !response.isNull("status")) {
                int status = response.getInt("status");

                ResourceStatusStore saver = new ResourceStatusStore(this.context);
                if (status == 0 && !response.isNull("place_resource_statuses")) {
                    JSONArray resourceStatuses = response.getJSONArray("place_resource_statuses");

                    if(resourceStatuses.length() > 0) {
                        for (int i = 0; i < resourceStatuses.length(); i++) {
                            JSONObject statusObjJson = resourceStatuses.getJSONObject(i);
                            ResourceStatus statusObj = new ResourceStatus(this.context, statusObjJson);
                            saver.saveStatus(statusObj);
                        }
                        database.setTransactionSuccessful();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "JSONException", "Details:- " + "[ " + errors + " ]");
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(this.context, "Exception", "Details:- " + "[ " + errors + " ]");
        } finally {
            database.endTransaction();
        }

        // No cursor is set here, so this fetches the first page.
        this.endpoint = "api/v3/get_resources";
        this.sendRequest();
    }

    /**
     * First step of the chain: upserts each room, then requests place resource statuses.
     */
    private void processRooms(JSONObject response){
        // A null reply or one without rooms skips straight to the next request.
        if(response != null && response.has("rooms")) {
            try {
                RoomRepository roomRepository = new RoomRepository(this.context);
                // No transaction wraps this loop: if an entry throws, rooms before it stay
                // upserted, the rest are skipped, and the error is only printed.
                JSONArray rooms = response.getJSONArray("rooms");
                for(int i = 0;i < rooms.length(); i++){
                    JSONObject roomJson = rooms.getJSONObject(i);
                    RoomRatio roomRatio = new RoomRatio(roomJson);
                    roomRepository.upsertRoom(roomRatio);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.endpoint = "api/get_place_resource_statuses";
        this.sendRequest();
    }

    /**
     * Builds the GET URL from the current endpoint, the stored place id (0 when none is stored)
     * and any pending cursor query, then queues it unless silent mode is on.
     */
    public void sendRequest(){
        String url = "https://www.service.example/" + this.endpoint + "?place_id=" + prefs.getLong("placeId", 0) + this.cursorQuery;
        // Cleared at once so the cursor is not appended to later requests in the chain.
        this.cursorQuery = "";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener () {
            @Override
            public void onResponse (Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(final JSONObject response){

                // Processing and its database writes run on the background executor rather than on
                // the thread that delivers the response.
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    public void run() {
                        // The endpoint is read when the task runs; it still matches the request
                        // because the next one is sent only at the end of each handler. An
                        // endpoint not listed here does nothing and ends the chain.
                        switch (endpoint) {
                            case "api/room":
                                processRooms(response);
                                break;
                            case "api/get_place_resource_statuses":
                                processPlaceResourceStatuses(response);
                                break;
                            case "api/v3/get_resources":
                                processResources(response);
                                break;
                            case "api/get_resource_group_layout":
                                processGroupLayouts(response);
                                break;
                            case "api/get_resource_layout":
                                processResourceLayouts(response);
                                break;
                            case "api/get_resource_group":
                                processResourceGroups(response);
                                break;
                        }
                    }
                });
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                Log.v("zkzccdef","Volley-Error: " + url);
                Log.v("zkzccdef",String.valueOf(error.networkResponse));
                // Timeouts and missing connections update the app's connectivity state; other
                // errors do not.
                if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                    CommonListApp.updateConnectivity(true, context);
                }
                NetworkResponse response = error.networkResponse;

                // Only responses whose status code is not 500 are examined further, and of those
                // only 403 triggers any action.
                if (response != null && response.statusCode != 500) {
                    if(response.statusCode == 403){
                        AppLogger.logWarning(context, "Perform logout on 403 volley get", "Get Request");

                        // A user who completed login and has a place id takes the silent path:
                        // every queued request is cancelled, silent mode stops sendRequest from
                        // queuing new ones, and a broadcast asks for login again.
                        boolean forceLogin = prefs.getBoolean("hasCompletedLogin", false);
                        long placeId = prefs.getLong("placeId", 0l);
                        if(forceLogin && placeId > 0l){
                            // The filter returns true for each request, so the cancel covers the
                            // whole shared queue, not only this client's requests.
                            RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter () {
                                @Override
                                public boolean apply (Request<?> request) {
                                    return true;
                                }
                            });
                            CommonListApp.setSilentMode(true);
                            NoshUtils.sendBroadcastAction(context, "login403receiver");
                        } else {
                            // Otherwise the session is logged out and request tables cleared; all
                            // data is cleared only when a stored party or party request sync
                            // cursor is non-empty.
                            NoshUtils.logout(context);
                            NoshUtils.clearRequestTables(context);

                            String cursor = prefs.getString("SyncPartiesCursor", "");
                            String wlistCursor = prefs.getString("syncPartyRequestCursor", "");

                            if(cursor.length() > 0 || wlistCursor.length() > 0){
                                NoshUtils.clearAllData(context);
                            }
                        }
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders () {
                // If reading the app name or package info throws, the map is returned without
                // User-agent or Cookie entries.
                HashMap headers = new HashMap();
                try {
                    String appName = context.getResources().getString(StringIds.appName);
                    // The user agent is the app name, a slash, the installed versionName, a space
                    // and the system http.agent property.
                    String ua = appName + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
                    String cookie = prefs.getString("","");
                    headers.put("User-agent", ua);
                    headers.put("Cookie", "RHSID00=" + cookie);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return headers;
            }

            @Override
            public Request.Priority getPriority () {
                // Low priority lets queued requests of higher priority be dispatched first.
                return Request.Priority.LOW;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1, 1.0f));
        // Sets a process-wide system property, not one scoped to this request.
        System.setProperty("http.keepAlive", "false");
        // In silent mode the request is dropped without any callback, so the chain stops here.
        if(!CommonListApp.isSilentMode()) {
            RequestQueueHolder.getInstance(this.context).addToRequestQueue(request);
        }
    }
}
