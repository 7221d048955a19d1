/*
 * Fetches one page of parties from the server for a given sync type, stores it in the local
 * database, and either asks for the next page or ends the run. startSync queues a low-priority GET
 * request. Its response is parsed on a background executor, which writes counters, the next cursor
 * and completion flags to shared preferences. A page with parties goes to PartySaveTask, which
 * saves it in one transaction and then either starts the matching sync service after a delay or
 * clears the running flag. Errors, empty pages and silent mode end the run through the same
 * per-type switches over the preference keys.
 */
package app.waitlist2;

import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.HistorySyncService;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.RegularSyncService;
import com.velmerex.list.NoshList.util.SyncService24;
import com.velmerex.list.NoshList.util.WaitlistSyncService;

import tasks.BackgroundExecutor;
import network.RequestQueueHolder;
import app.resources.StringIds;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.ServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is built for one request. The response handler fills parties and hasNextPage on
 * the background thread and passes them to the save task.
 */
public class PartySyncRequest {

    private Context context;
    /**
     * Full request URL. Everything after the first "&cursor=" in it is treated as the cursor this
     * page was requested with.
     */
    private String url;
    private JSONArray parties;
    /**
     * Boxed, but set to false in the constructor, so unboxing it into PartySaveTask's constructor
     * never meets null.
     */
    private Boolean hasNextPage;

    /**
     * Selects the preference keys, service and delays. The handled values are History, 24hrs,
     * Regular, Waitlist and Quick, matched case-sensitively in every switch; any other value
     * matches no case. Quick has no running flag or cursor.
     */
    private String syncType;

    public PartySyncRequest(Context context, String url, String syncType) {
        this.context = context;
        this.url = url;
        this.syncType = syncType;
        this.parties = null;
        this.hasNextPage = false;
    }

    /**
     * Every way out of a run clears the per-type running flag: a last page, an empty page, a parse
     * error, a network error, a page that could not be saved or silent mode. A Waitlist run always
     * ends by starting SyncService24, so the 24hrs sync follows it in all of these cases.
     */
    public void startSync() {
        // Captured as final so the anonymous listeners and the request subclass below can all read
        // and write the same preferences.
        final SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        // Method 0 is Volley's GET, and the null body means no JSON is sent. The anonymous
        // subclass below supplies the headers and priority.
        Request request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JSONObject response) {
                // Parsing, logging and the many preference commits run on the shared background
                // executor, not on the thread that delivered the response.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response == null) {
                                return;
                            }

                            String cursor = null;
                            // Batches some writes (prepaid balance and the empty-page cursor
                            // resets), which land only at the apply further down. A return at the
                            // login check, or any exception, drops them, while the direct edits
                            // made before that point remain.
                            SharedPreferences.Editor editor = preferences.edit();
                            preferences.edit().putLong("last_all_party_call_time", new Date().getTime()).apply();
                            // Defaults to 0 when the key is missing or JSON null. A value that is
                            // not numeric makes getInt throw JSONException, which ends the run in
                            // the first catch.
                            int bundledSmsCount = response.has("bundled_notifications") && !response.isNull("bundled_notifications")?response.getInt("bundled_notifications"):0;
                            preferences.edit().putInt("TOTAL_USED_BUNDLE_SMS", bundledSmsCount).apply();

                            // Logs the whole response under a per-type tag. An unrecognised type
                            // is not logged but is still processed.
                            switch (syncType) {
                                case "History":
                                    analytics.AppLogger.logInfo(context, "History response", response.toString());
                                    break;
                                case "24hrs":
                                    analytics.AppLogger.logInfo(context, "24Hrs response", response.toString());
                                    break;
                                case "Regular":
                                    analytics.AppLogger.logInfo(context, "Regular response", response.toString());
                                    break;
                                case "Waitlist":
                                    analytics.AppLogger.logInfo(context, "Waitlist response", response.toString());
                                    break;
                                case "Quick":
                                    analytics.AppLogger.logInfo(context, "Quick response", response.toString());
                                    break;
                            }

                            Date sync_date = null;
                            // sync_date stays null unless the field is present and is a non-empty
                            // string other than "null" in any case. Only the Regular type uses it
                            // below.
                            if (response.has("sync_date") && !response.isNull("sync_date")) {
                                String sinceDate = response.getString("sync_date");
                                if (sinceDate != null && sinceDate.length() > 0 && !sinceDate.equalsIgnoreCase("null"))
                                    sync_date = new Date(Long.valueOf(NoshUtils.toMillis(sinceDate)));
                            }

                            // This check comes after the call time and bundle count are stored, so
                            // those two are kept even when login has not completed. Otherwise only
                            // the running flag is cleared in that case, and Waitlist starts SyncService24.
                            if (!preferences.getBoolean("hasCompletedLogin", false)) {
                                switch (syncType) {
                                    case "History":
                                        preferences.edit().putBoolean("isHistoryRunning", false).apply();
                                        preferences.edit().putBoolean("isHistoryStarted", false).apply();
                                        break;
                                    case "24hrs":
                                        preferences.edit().putBoolean("is24Running", false).apply();
                                        break;
                                    case "Regular":
                                        preferences.edit().putBoolean("isRegularRunning", false).apply();
                                        break;
                                    case "Waitlist":
                                        preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                                        try {
                                            context.startService(new Intent(context, SyncService24.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                return;
                            }

                            // Waitlist responses never change the prepaid balance. For the other
                            // types the value is narrowed to float and written through the batched
                            // editor.
                            if (!syncType.equalsIgnoreCase("Waitlist") &&
                                    response.has("prepaid_balance") &&
                                    !response.isNull("prepaid_balance"))
                                editor.putFloat("prepaid_balance", (float) response.getDouble("prepaid_balance"));

                            // A missing or null "parties" leaves the field null on a fresh
                            // instance, which sends the flow to the empty-page branch.
                            if (response.has("parties") && !response.isNull("parties"))
                                parties = response.getJSONArray("parties");

                            if (response.has("total_parties_of_current_month") && !response.isNull("total_parties_of_current_month")) {
                                String monthlyParty = response.getString("total_parties_of_current_month");
                                // Integer.valueOf throws NumberFormatException on a non-numeric
                                // string. The general catch handles it, and the run ends without
                                // saving this page.
                                int monthlyPartyCount = Integer.valueOf(monthlyParty);
                                preferences.edit().putInt("totalPartiesOfCurrentMonth", monthlyPartyCount).apply();
                            }

                            // Both a missing array and an empty one count as "no more data" and go
                            // to the else branch, which ends the run without starting
                            // PartySaveTask.
                            if (parties != null && parties.length() > 0) {
                                if (response.has("cursor") && !response.isNull("cursor"))
                                    cursor = response.getString("cursor");

                                // A full page means more parties may follow, so the cursor is kept for the next request
                                switch (syncType) {

                                    case "History":
                                        // History uses a page size of 200. For example, 150
                                        // parties give 150 <= 199, so the cursor is cleared and
                                        // isHistoryStarted is reset. With 200 parties and cursor
                                        // "c1", the cursor is saved and hasNextPage becomes true;
                                        // with 200 parties and no cursor, the run ends as on a
                                        // short page.
                                        if (parties.length() <= 199) {
                                            preferences.edit().putString("historyCursor", "").commit();
                                            preferences.edit().putBoolean("isHistoryStarted", false).commit();
                                        } else {
                                            if (cursor != null && cursor.length() > 0) {
                                                preferences.edit().putString("historyCursor", cursor).commit();
                                                hasNextPage = true;
                                                analytics.AppLogger.logInfo(context, "History Next cursor", cursor);
                                            } else {
                                                preferences.edit().putString("historyCursor", "").commit();
                                                preferences.edit().putBoolean("isHistoryStarted", false).commit();
                                            }
                                        }
                                        break;

                                    case "24hrs":
                                        // The 24hrs, Regular and Waitlist types use a page size of
                                        // 100. For example, 100 parties with a cursor continue,
                                        // while 99 parties, or 100 parties without a cursor, end
                                        // the run after the save.
                                        if (parties.length() <= 99) {
                                            preferences.edit().putString("24Cursor", "").commit();
                                        } else {
                                            if (cursor != null && cursor.length() > 0) {
                                                preferences.edit().putString("24Cursor", cursor).commit();
                                                hasNextPage = true;
                                            } else {
                                                preferences.edit().putString("24Cursor", "").commit();
                                            }
                                        }
                                        break;

                                    case "Regular":
                                        if (parties.length() <= 99) {
                                            preferences.edit().putString("regularCursor", "").commit();
                                            // regularUpdateDate, stored as epoch millis in a
                                            // string, moves forward only when the Regular run
                                            // ends. While paging continues, the previous date is
                                            // kept.
                                            if (sync_date != null)
                                                preferences.edit().putString("regularUpdateDate", String.valueOf(sync_date.getTime())).commit();
                                        } else {
                                            if (cursor != null && cursor.length() > 0) {
                                                // The commit takes effect at once so the next
                                                // service run can read it. The batched editor writes
                                                // the same value again at the final apply.
                                                editor.putString("regularCursor", cursor);
                                                preferences.edit().putString("regularCursor", cursor).commit();
                                                hasNextPage = true;
                                            } else {
                                                if (sync_date != null) {
                                                    preferences.edit().putString("regularUpdateDate", String.valueOf(sync_date.getTime())).commit();
                                                    preferences.edit().putString("regularCursor", "").commit();
                                                } else {
                                                    preferences.edit().putString("regularCursor", "").commit();
                                                }
                                            }
                                        }
                                        break;

                                    case "Waitlist":
                                        if (parties.length() <= 99) {
                                            preferences.edit().putString("waitListCursor", "").commit();
                                            // isWaitlistCompleted is set only when the last
                                            // Waitlist page is reached, either from a short page
                                            // or from a missing cursor.
                                            preferences.edit().putBoolean("isWaitlistCompleted", true).commit();
                                        } else {
                                            if (cursor != null && cursor.length() > 0) {
                                                preferences.edit().putString("waitListCursor", cursor).commit();
                                                hasNextPage = true;
                                            } else {
                                                preferences.edit().putString("waitListCursor", "").commit();
                                                preferences.edit().putBoolean("isWaitlistCompleted", true).commit();
                                            }
                                        }
                                        break;
                                    case "Quick":
                                        // Quick never keeps a cursor or chains, so each Quick
                                        // response with parties is saved as a single page. The
                                        // save task then finds no Quick case to clear.
                                        hasNextPage = false;
                                        break;

                                }
                                // hasNextPage becomes the task's delayedStart. When it is true,
                                // the task starts the matching sync service for the next page
                                // instead of clearing the running flag. The cursor this page was
                                // asked with, which the services append last to the url, is put
                                // back if the page cannot be saved.
                                String pageCursor = url.contains("&cursor=") ? url.substring(url.indexOf("&cursor=") + "&cursor=".length()) : "";
                                // The cursor commits above are synchronous, so the next cursor is
                                // already stored before the save task starts. This is a fresh task
                                // per page, and the three nulls are the unused Void arguments.
                                new PartySaveTask(context, parties, hasNextPage, syncType, preferences, pageCursor).execute(null, null, null);
                            } else {
                                // Empty page: the running flag is cleared at once, while the
                                // cursor and completion resets go through the batched editor.
                                // Quick does nothing here apart from the broadcast.
                                switch (syncType) {

                                    case "History":
                                        preferences.edit().putBoolean("isHistoryRunning", false).apply();
                                        editor.putString("historyCursor", "");
                                        preferences.edit().putBoolean("isHistoryStarted", false).apply();
                                        break;
                                    case "24hrs":
                                        preferences.edit().putBoolean("is24Running", false).apply();
                                        editor.putString("24Cursor", "");
                                        break;
                                    case "Regular":
                                        preferences.edit().putBoolean("isRegularRunning", false).apply();
                                        if (sync_date != null) {
                                            editor.putString("regularUpdateDate", String.valueOf(sync_date.getTime()));
                                            editor.putString("regularCursor", "");
                                        } else {
                                            editor.putString("regularCursor", "");
                                        }
                                        break;
                                    case "Waitlist":
                                        preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                                        try {
                                            // Waitlist always chains into the 24hrs sync, even
                                            // when it finds no parties.
                                            context.startService(new Intent(context, SyncService24.class));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        editor.putString("waitListCursor", "");
                                        editor.putBoolean("isWaitlistCompleted", true);
                                        break;
                                }
                                // Sent only on this path and by the save task, so screens hear
                                // about a finished empty run just as they do about a saved page.
                                NoshUtils.sendDataReceivedBroadcast(context);
                            }

                            // Applies the batched writes from this run. This line is not reached
                            // after the login return or after any exception.
                            editor.apply();

                        } catch (JSONException e1) {
                            // The stack trace is printed into a string so that the full trace goes
                            // to the error log. The run then ends just as it does in the error
                            // listener.
                            e1.printStackTrace();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e1.printStackTrace(pw);
                            analytics.AppLogger.logError(context, "JSONException", "Details:- [ " + sw + " ]");
                            switch (syncType) {
                                case "History":
                                    preferences.edit().putBoolean("isHistoryRunning", false).apply();
                                    preferences.edit().putBoolean("isHistoryStarted", false).apply();
                                    break;
                                case "24hrs":
                                    preferences.edit().putBoolean("is24Running", false).apply();
                                    break;
                                case "Regular":
                                    preferences.edit().putBoolean("isRegularRunning", false).apply();
                                    break;
                                case "Waitlist":
                                    preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                                    try {
                                        context.startService(new Intent(context, SyncService24.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } catch (Exception e1) {
                            // Catches everything else thrown while parsing, such as
                            // NumberFormatException or a failure inside toMillis, and ends the run
                            // the same way.
                            e1.printStackTrace();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e1.printStackTrace(pw);
                            analytics.AppLogger.logError(context, "Exception", "Details:- [ " + sw + " ]");
                            switch (syncType) {
                                case "History":
                                    preferences.edit().putBoolean("isHistoryRunning", false).apply();
                                    preferences.edit().putBoolean("isHistoryStarted", false).apply();
                                    break;
                                case "24hrs":
                                    preferences.edit().putBoolean("is24Running", false).apply();
                                    break;
                                case "Regular":
                                    preferences.edit().putBoolean("isRegularRunning", false).apply();
                                    break;
                                case "Waitlist":
                                    preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                                    try {
                                        context.startService(new Intent(context, SyncService24.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on its delivery thread. The running flag is cleared before
                // anything else, so the next scheduled sync can start even if the 403 handling
                // below fails.
                switch (syncType) {
                    case "History":
                        preferences.edit().putBoolean("isHistoryRunning", false).apply();
                        preferences.edit().putBoolean("isHistoryStarted", false).apply();
                        break;
                    case "24hrs":
                        preferences.edit().putBoolean("is24Running", false).apply();
                        break;
                    case "Regular":
                        preferences.edit().putBoolean("isRegularRunning", false).apply();
                        break;
                    case "Waitlist":
                        preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                        try {
                            context.startService(new Intent(context, SyncService24.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Timeouts and lost connections still send the data-received broadcast and report
                // connectivity to the app class. They do not change login state.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    NoshUtils.sendDataReceivedBroadcast(context);
                    CommonListApp.updateConnectivity(true, context);
                }
                // An error with no HTTP reply, such as a timeout, has no network response, so only
                // real HTTP errors reach the status check.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    int statusCode = networkResponse.statusCode;
                    // Of all HTTP errors, only status 403 is acted on; any other status code just
                    // ends the run.
                    if (statusCode != 500 && statusCode == 403) {
                        analytics.AppLogger.logInfo(context, "Perform logout on 403 volley All Party", "All Party");
                        boolean isLoggedIn = preferences.getBoolean("hasCompletedLogin", false);
                        long placeId = preferences.getLong("placeId", 0);
                        // Example: a 403 while hasCompletedLogin is false, or placeId is 0 or
                        // negative, logs out and clears the request tables. All data is cleared
                        // only if either stored request cursor is non-empty.
                        if (!isLoggedIn || placeId <= 0) {
                            NoshUtils.logout(context);
                            NoshUtils.clearRequestTables(context);

                            String partyCursor = preferences.getString("SyncPartiesCursor", "");
                            String requestCursor = preferences.getString("syncPartyRequestCursor", "");

                            if (partyCursor.length() > 0 || requestCursor.length() > 0)
                                NoshUtils.clearAllData(context);

                        } else {
                            // With a valid login, the filter accepts every request, so everything
                            // in the shared queue is cancelled. Silent mode then stops later
                            // startSync calls from reaching the network until it is turned off,
                            // and the broadcast is left for a receiver to handle.
                            RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                                @Override
                                public boolean apply(Request<?> request) {
                                    return true;
                                }
                            });
                            CommonListApp.setSilentMode(true);
                            NoshUtils.sendBroadcastAction(context, "login403receiver");
                        }
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                try {
                    String useragent = context.getResources().getString(StringIds.appName) + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");

                    String cookie = preferences.getString("", "");
                    headers.put("User-agent", useragent);
                    headers.put("Cookie", "RHSID00=" + cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return headers;
            }

            @Override
            public Request.Priority getPriority() {
                // LOW priority lets requests of higher priority in the same queue be dispatched
                // first.
                return Request.Priority.LOW;
            }
        };

        // A retry count below zero leaves no attempt remaining after the first one fails, so
        // Volley reports the first failure straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        // In silent mode the request is never queued. The run ends as it does on an error,
        // including Waitlist starting SyncService24.
        boolean isSilentMode = CommonListApp.isSilentMode();
        if (!isSilentMode)
            RequestQueueHolder.getInstance(context).add(request);
        else switch (syncType) {
            case "History":
                preferences.edit().putBoolean("isHistoryRunning", false).apply();
                preferences.edit().putBoolean("isHistoryStarted", false).apply();
                break;
            case "24hrs":
                preferences.edit().putBoolean("is24Running", false).apply();
                break;
            case "Regular":
                preferences.edit().putBoolean("isRegularRunning", false).apply();
                break;
            case "Waitlist":
                preferences.edit().putBoolean("isWaitlistRunning", false).apply();
                try {
                    context.startService(new Intent(context, SyncService24.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Saves one page and decides whether the run continues. It is static and holds the context
     * only weakly, so the task does not keep the context reachable while it runs.
     */
    private static class PartySaveTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> contextRef;
        private JSONArray parties;
        /**
         * Copy of hasNextPage: true means the server reported more pages after this one.
         */
        private boolean delayedStart;
        private String syncType;
        private SharedPreferences prefs;
        /**
         * The cursor this page was requested with. It is written back on failure so the same page
         * is requested again.
         */
        private String pageCursor;
        /** Set once the page is in the database; a page that is not ends the run. */
        private boolean saved;

        PartySaveTask(Context context, JSONArray parties, boolean delayedStart, String syncType, SharedPreferences prefs, String pageCursor) {
            this.contextRef = new WeakReference<>(context);
            this.parties = parties;
            this.delayedStart = delayedStart;
            this.syncType = syncType;
            this.prefs = prefs;
            this.pageCursor = pageCursor;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Drops the save thread to the lowest priority so the database work yields to the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            Context context = contextRef.get();
            PartyDatabase database = new PartyDatabase(context);
            SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
            try {
                long oldDate = new Date().getTime();
                // syncParties and, for platinum accounts, fixPartyIds share one transaction. If
                // either throws, setTransactionSuccessful and saved = true are skipped, and
                // endTransaction in finally rolls the whole page back.
                db.beginTransaction();
                database.syncParties(parties);
                if (prefs.getBoolean("is_platinum", false)) {
                    new ServerManager(context).fixPartyIds();
                }
                db.setTransactionSuccessful();
                // Set after the transaction is marked successful but before endTransaction
                // commits. A commit failure in endTransaction would throw out of the finally block
                // past the return.
                saved = true;
                long newDate = new Date().getTime();
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                analytics.AppLogger.logError(context, "Exception", "Details:- [ " + sw + " ]");
            } finally {
                db.endTransaction();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
            // The next page is fetched only when more exist and this page is committed. History
            // waits 5000 ms and the other types wait 2000 ms before starting their service. Quick
            // never reaches this branch because its delayedStart is false.
            if (delayedStart && saved) {
                switch (syncType) {
                    case "History": {
                        final Intent intent = new Intent(context, HistorySyncService.class);
                        // The intent and the context are captured by the delayed runnable. A
                        // startService failure at that point is only printed, and it leaves the
                        // running flag set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    context.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000L);
                    }
                    break;
                    case "24hrs": {
                        final Intent intent = new Intent(context, SyncService24.class);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    context.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                    break;
                    case "Regular": {
                        final Intent intent = new Intent(context, RegularSyncService.class);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    context.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                    break;
                    case "Waitlist": {
                        final Intent intent = new Intent(context, WaitlistSyncService.class);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    context.startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                    break;
                }
            } else {
                // The last page has been saved, or a page could not be saved, so the run ends here
                // the same way as on an error. A page that was not saved with more to follow gets
                // its own cursor back, so the next run asks for it again, as after a failed request.
                switch (syncType) {
                    case "History":
                        prefs.edit().putBoolean("isHistoryRunning", false).apply();
                        prefs.edit().putBoolean("isHistoryStarted", false).apply();
                        // Example: a History page requested with cursor "c1" that returned 200
                        // parties but failed to save puts "c1" back in place of the next cursor
                        // already committed. A saved last page leaves the cleared cursor as it is.
                        if (delayedStart)
                            prefs.edit().putString("historyCursor", pageCursor).apply();
                        break;
                    case "24hrs":
                        prefs.edit().putBoolean("is24Running", false).apply();
                        if (delayedStart)
                            prefs.edit().putString("24Cursor", pageCursor).apply();
                        break;
                    case "Regular":
                        prefs.edit().putBoolean("isRegularRunning", false).apply();
                        if (delayedStart)
                            prefs.edit().putString("regularCursor", pageCursor).apply();
                        break;
                    case "Waitlist":
                        prefs.edit().putBoolean("isWaitlistRunning", false).apply();
                        if (delayedStart)
                            prefs.edit().putString("waitListCursor", pageCursor).apply();
                        // Waitlist ends every run by starting SyncService24, whether the last page
                        // was saved or a page failed.
                        try {
                            context.startService(new Intent(context, SyncService24.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
