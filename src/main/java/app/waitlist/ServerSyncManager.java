/*
 * Fetches data from the backend with Volley GET requests and stores each kind of response in the
 * local SQLite database or in SharedPreferences. A caller fills an instance with setUrl, which
 * also sets the action, and setPath, plus setType, setLanguageName or setLayoutKey where needed,
 * then calls sendRequest. The response is handed to a background executor and dispatched on the
 * action, or on the type when no action matches, to one private save method. Larger payloads are
 * saved by small AsyncTask classes, most of which wrap the store call in one transaction, and all
 * of which broadcast that data arrived. The resource and resource-status tasks page through
 * results by starting a new instance with the next cursor, and a 403 reply either switches on
 * silent mode or logs the user out.
 */
package app.waitlist;

import com.google.gson.reflect.TypeToken;
import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import analytics.AppLogger;
import app.resources.ArrayRes;
import app.resources.StringIds;
import app.waitlist2.AppPreferences;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.ResourceSyncService;
import network.RequestQueueHolder;
import tasks.BackgroundExecutor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the settings for GET requests and routes their responses to its own save
 * methods. It is Serializable, but the Context, database and preferences fields are transient, so
 * after deserialization they are null. Any save method that reads them directly would throw until
 * they are set again. The shared static appContext is not serialized either, since static fields
 * never are.
 */
public class ServerSyncManager implements Serializable {

    /**
     * Shared by every instance and by the static nested tasks. The constructor,
     * updatePartyResourceInfo, saveResourceStatuses and saveResources all overwrite it, so it
     * holds the Context from the most recent of those calls. SaveResourceStatusesTask and
     * SaveResourcesTask check it for null before deciding whether to continue paging or finish the
     * sync.
     */
    private static Context appContext;
    private transient Context context = null;
    /**
     * Opened from the constructor's Context. savePlaceInfo, saveTableNumbers, saveQuickNotes and
     * saveHistoricalData reassign db and prefs from the Context they receive. buildSettingsRequest
     * and the get_resources branch of sendRequest also refresh prefs before reading it.
     */
    private transient SQLiteDatabase db;
    private transient SharedPreferences prefs = null;
    /**
     * The key the response handler switches on. setUrl copies url into it, so callers that only
     * use setUrl get the same text in both. setAction changes only this field. It must be non-null
     * before a response arrives, because a switch on a null String throws.
     */
    private String action;
    /**
     * Either a relative endpoint such as api/v3/get_resources or a full URL on the storage host
     * that sendRequest checks for. sendRequest calls contains and equals on it, so setUrl must run
     * before sendRequest.
     */
    private String url;
    /**
     * Chooses the handler only when action matches no case in the response switch. The accepted
     * values are enterprise, language, languagefront, languagefronttemp, mappings and
     * mappingsfront. With the empty default, an unmatched action drops the response.
     */
    private String type = "";
    /**
     * Relative path, including its query string, appended to the base address in sendRequest. It
     * is ignored when url is a full storage URL. For api/v3/get_resources it must already contain
     * a '?', because sendRequest appends '&date=' to it.
     */
    private String path;
    /**
     * Names the layout whose stored elements saveLayoutElements deletes before inserting new ones.
     * It is empty unless setLayoutKey is called.
     */
    private String layoutKey;
    /**
     * Compared, ignoring case, with each mapping's name in saveLanguageMappings to pick the
     * language code. It is empty unless setLanguageName is called, and then no mapping matches a
     * non-empty name.
     */
    private String languageName;
    /**
     * Layout-mapping sync time in milliseconds, set by saveResourceGroupLayouts and handed to
     * SaveResourceLayoutsTask. It stays 0 on a new instance when the response has no usable
     * sync_date.
     */
    private long syncTime;


    public String getPath() {
        return path;
    }

    public String getLayoutKey() {
        return layoutKey;
    }

    /**
     * Scratch array shared by saveGroups, saveResourceGroupLayouts, saveLayouts,
     * saveResourceStatuses and saveResources. Each assigns it only when its own key is present and
     * non-null. On a reused instance, a later response without that key would see the array left
     * by an earlier one.
     */
    private JSONArray dataArray;

    /**
     * Records the Context both per instance and in the shared static field. It opens the database
     * and preferences through NoshListDatabaseHelper so the save methods can use them directly.
     * type, languageName and layoutKey start empty, while url, action and path stay null until
     * their setters run.
     */
    public ServerSyncManager(Context context) {
        appContext = context;
        this.context = context;
        this.db = NoshListDatabaseHelper.getDatabase(context);
        this.prefs = NoshListDatabaseHelper.getPreferences(context);
        type = "";
        languageName = "";
        layoutKey = "";
    }

    /**
     * Averages, in whole minutes, how long today's seated parties waited. It loads parties whose
     * status is seated and whose seatedDate is at or after NoshUtils.getBusinessDayStart. It then
     * sums NoshUtils.minutesBetween(seatedDate, addedDate) for each party that has both dates, and
     * returns 0 when no party qualifies. The method is static and opens its own PartyDatabase from
     * ctx, so it needs no instance.
     */
    public static int averageWaitTime(Context ctx) {
        ArrayList<WaitlistEntry> partyList;
        int numOfPeople = 0;
        int countedParties = 0;
        Date activeDay = NoshUtils.getBusinessDayStart();
        // The business-day start is placed in the WHERE clause as its getTime() value in
        // milliseconds, so seatedDate is compared numerically against it.
        String selection = "(status = 'seated') AND (seatedDate >=" + activeDay.getTime()
                + ")";
        PartyDatabase mPartyDatabase = new PartyDatabase(ctx);
        // Rows come oldest first, then by name ignoring case. Order does not change the sum or the
        // count, so it does not affect the result.
        partyList = mPartyDatabase.getActivePartyList(selection,
                "ADDEDDATE ASC, NAME COLLATE NOCASE ASC", "");

        int hour_start = 0;

        for (WaitlistEntry partyObj : partyList) {
            // A party missing either date adds nothing to the sum and is not counted in the
            // divisor either.
            if (partyObj.getAddedDate() != null
                    && partyObj.getSeatedDate() != null) {
                numOfPeople = numOfPeople
                        + NoshUtils.minutesBetween(partyObj.getSeatedDate(),
                        partyObj.getAddedDate());
                countedParties++;

                Calendar cal = Calendar.getInstance();
                cal.setTime(partyObj.getAddedDate());

                if (hour_start != cal.get(Calendar.HOUR_OF_DAY)) {
                    hour_start = cal.get(Calendar.HOUR_OF_DAY);
                }
            }
        }

        // The total is divided by the seated entries that have both dates, and integer division
        // truncates. Waits of 10 and 15 minutes give 12.
        if (countedParties > 0) {
            numOfPeople = numOfPeople / countedParties;
        }

        return numOfPeople;
    }

    /**
     * Applies resource utilization times sent by the server to local parties. Each element of
     * party_resource_info that carries both party_resource_info and resource_utilization_time
     * updates every PARTY row whose PARTYRESOURCEINFOID equals the first value. It sets
     * RESOURCEUTILIZATIONTIME to the second. Elements missing either key are skipped, and all
     * updates share one transaction on the instance's db.
     */
    private void updatePartyResourceInfo(Context ctx, JSONObject jsonObject) {
        // Overwrites the shared static Context as well, which the paging tasks read later.
        appContext = ctx;
        if (jsonObject != null) {
            AppLogger.log(ctx, "Clear Assignments in JSON", jsonObject.toString());
        }
        if (prefs == null) {
            prefs = NoshListDatabaseHelper.getPreferences(appContext);
        }
        boolean committed = false;
        try {
            db.beginTransaction();
            // A null jsonObject throws here, inside the try. The exception is logged, and the
            // finally still ends the transaction without committing.
            if (!jsonObject.isNull("party_resource_info")) {
                JSONArray jsonArray = jsonObject.getJSONArray("party_resource_info");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childJson = jsonArray.getJSONObject(i);
                        if (childJson.has("party_resource_info") && childJson.has("resource_utilization_time")) {
                            String partyResourceInfo = childJson.getString("party_resource_info");
                            String resourceUtilizationTime = childJson.getString("resource_utilization_time");
                            ContentValues partiesValues = new ContentValues();
                            partiesValues.put("RESOURCEUTILIZATIONTIME", resourceUtilizationTime);
                            // The id is bound through the whereArgs array. When no row matches,
                            // update changes nothing and the loop simply moves on; the returned
                            // row count is not checked.
                            db.update("PARTY", partiesValues, "PARTYRESOURCEINFOID=?", new String[]{partyResourceInfo});
                        }
                    }
                }
                // Changes are committed only when the party_resource_info key is present. The
                // broadcast is sent after endTransaction in finally commits them.
                db.setTransactionSuccessful();
                committed = true;
            }
        } catch (Exception ex) {
            // The stack trace is printed and also captured into a string so AppLogger records it.
            // The same logging pattern is repeated in the other handlers and tasks below.
            ex.printStackTrace();
            StringWriter exceptionString = new StringWriter();
            ex.printStackTrace(new PrintWriter(exceptionString));
            AppLogger.logError(appContext, "Exception", "Details:- [ " + exceptionString + " ]");
        } finally {
            db.endTransaction();
        }
        if (committed) {
            NoshUtils.sendDataReceivedBroadcast(appContext);
        }
    }

    /**
     * Replaces the stored elements of the layout named by layoutKey with the response's
     * element_list. Each JSON element is turned into a FloorShape and inserted through
     * LayoutElementStore. Without an element_list key nothing is touched, and any exception is
     * only printed.
     */
    private void saveLayoutElements(Context ctx, JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("element_list")) {
            try {
                LayoutElementStore store = new LayoutElementStore(context);
                JSONArray elements = jsonObject.getJSONArray("element_list");

                // The delete runs before any element is parsed, and no transaction wraps these
                // calls. An exception partway keeps the deletion and whatever was inserted before
                // it.
                store.deleteElements(getLayoutKey());

                for (int i = 0; i < elements.length(); i++) {
                    JSONObject json = elements.getJSONObject(i);
                    FloorShape element = new FloorShape(json, context);
                    store.insertElement(element);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies enterprise settings from the response into SharedPreferences and AppPreferences,
     * normalizing each known key into the form the app reads. It then derives waitlistState and
     * posts the current settings back through sendSettings. Keys are handled one at a time, each
     * inside its own try, so a value that fails to parse skips only that key.
     */
    private void saveEnterpriseSettings(Context context, JSONObject json) {
        if (json != null) {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    Object value = null;
                    switch (key) {
                        // String settings are copied as text. getString turns a non-string JSON
                        // value into its text form.
                        case "status_label":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            if (value != null) {
                                prefsEditor.putString("status_label", json.getString(key));
                            }
                            prefsEditor.apply();
                            break;
                        case "waitlist_reservations":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor1 = prefs.edit();
                            if (value != null) {
                                prefsEditor1.putString("waitlist_reservations", json.getString(key));
                            }
                            prefsEditor1.apply();
                            break;
                        // Stored under is_status. A JSON boolean is stored as is; any other value
                        // is compared as text, so "TRUE" gives true and "yes" or 1 gives false.
                        // The same rule is used by the other boolean keys below that accept text.
                        case "show_color_status":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor2 = prefs.edit();
                            if (value != null) {
                                if (value instanceof Boolean) {
                                    prefsEditor2.putBoolean("is_status", json.getBoolean(key));
                                } else {
                                    if (json.getString(key).equalsIgnoreCase("true")) {
                                        prefsEditor2.putBoolean("is_status", true);
                                    } else {
                                        prefsEditor2.putBoolean("is_status", false);
                                    }
                                }
                            }
                            prefsEditor2.apply();
                            break;
                        // Stored under is_notes, using the same boolean rule.
                        case "show_notes":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor3 = prefs.edit();
                            if (value != null) {
                                if (value instanceof Boolean) {
                                    prefsEditor3.putBoolean("is_notes", json.getBoolean(key));
                                } else {
                                    if (json.getString(key).equalsIgnoreCase("true")) {
                                        prefsEditor3.putBoolean("is_notes", true);
                                    } else {
                                        prefsEditor3.putBoolean("is_notes", false);
                                    }
                                }
                            }
                            prefsEditor3.apply();
                            break;
                        // Stored under is_history, using the same boolean rule.
                        case "show_history":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor4 = prefs.edit();
                            if (value != null) {
                                if (value instanceof Boolean) {
                                    prefsEditor4.putBoolean("is_history", json.getBoolean(key));
                                } else {
                                    if (json.getString(key).equalsIgnoreCase("true")) {
                                        prefsEditor4.putBoolean("is_history", true);
                                    } else {
                                        prefsEditor4.putBoolean("is_history", false);
                                    }
                                }
                            }
                            prefsEditor4.apply();
                            break;
                        // Normalized to one of three capitalized values. "display" and "hide"
                        // match in any case, and every other text, including an empty string,
                        // becomes Require.
                        case "assignment_option":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor5 = prefs.edit();
                            if (value != null) {
                                if (((String) value).equalsIgnoreCase("display")) {
                                    prefsEditor5.putString("assignment_option", "Display");
                                } else if (((String) value).equalsIgnoreCase("hide")) {
                                    prefsEditor5.putString("assignment_option", "Hide");
                                } else {
                                    prefsEditor5.putString("assignment_option", "Require");
                                }
                            }
                            prefsEditor5.apply();
                            break;
                        // Any value switches the label mode to Custom and keeps the text itself
                        // under label_custom_assignment. An empty string still selects Custom.
                        case "label_assignment":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor6 = prefs.edit();
                            if (value != null) {
                                prefsEditor6.putString("label_assignment", "Custom");
                                prefsEditor6.putString("label_custom_assignment", String.valueOf(value));
                            }
                            prefsEditor6.apply();
                            break;
                        case "groups_measured_text":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor7 = prefs.edit();
                            if (value != null) {
                                prefsEditor7.putString("groups_measured_text", json.getString(key));
                            }
                            prefsEditor7.apply();
                            break;
                        // simple and full, in any case, map to Simple and Full. Anything else
                        // stores Off.
                        case "demographics_option":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor8 = prefs.edit();
                            if (value != null) {
                                if (((String) value).equalsIgnoreCase("simple")) {
                                    prefsEditor8.putString("demographics_option", "Simple");
                                } else if (((String) value).equalsIgnoreCase("full")) {
                                    prefsEditor8.putString("demographics_option", "Full");
                                } else {
                                    prefsEditor8.putString("demographics_option", "Off");
                                }
                            }
                            prefsEditor8.apply();
                            break;
                        // normal maps to Normal and lasttime to LastTime. Any other text stores
                        // TurnOff rather than keeping the earlier setting.
                        case "wait_time_quotes_option":
                            value = json.getString(key);

                            SharedPreferences.Editor prefsEditor9 = prefs.edit();
                            if (value != null) {
                                if (((String) value).equalsIgnoreCase("normal")) {
                                    prefsEditor9.putString("wait_time_quotes_option", "Normal");
                                } else if (((String) value).equalsIgnoreCase("lasttime")) {
                                    prefsEditor9.putString("wait_time_quotes_option", "LastTime");
                                } else {
                                    prefsEditor9.putString("wait_time_quotes_option", "TurnOff");
                                }
                            }
                            prefsEditor9.apply();
                            break;
                        // Stored under the key addYourSelfSound, using the same boolean rule.
                        case "add_yourself_sound":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor10 = prefs.edit();
                            if (value != null) {
                                if (value instanceof Boolean) {
                                    prefsEditor10.putBoolean("addYourSelfSound", json.getBoolean(key));
                                } else {
                                    if (json.getString(key).equalsIgnoreCase("true")) {
                                        prefsEditor10.putBoolean("addYourSelfSound", true);
                                    } else {
                                        prefsEditor10.putBoolean("addYourSelfSound", false);
                                    }
                                }
                            }
                            prefsEditor10.apply();
                            break;
                        // Only "list", in any case, turns grid view off; every other value turns
                        // it on. This setting goes through AppPreferences rather than the prefs
                        // editor.
                        case "default_view":
                            value = json.getString(key);
                            if (((String) value).equalsIgnoreCase("list")) {
                                AppPreferences.setGridViewEnabled(false, context);
                            } else {
                                AppPreferences.setGridViewEnabled(true, context);
                            }
                            break;
                        // status, time and name select sort indexes 0, 1 and 2. Any other value
                        // selects 3.
                        case "list_view_sorty_by":
                            value = json.getString(key);
                            if (((String) value).equalsIgnoreCase("status")) {
                                AppPreferences.setListViewSort(0, this.context);
                            } else if (((String) value).equalsIgnoreCase("time")) {
                                AppPreferences.setListViewSort(1, this.context);
                            } else if (((String) value).equalsIgnoreCase("name")) {
                                AppPreferences.setListViewSort(2, this.context);
                            } else {
                                AppPreferences.setListViewSort(3, this.context);
                            }
                            break;
                        // A JSON boolean is passed straight to setListViewSortAd. Otherwise only
                        // the text "true", in any case, passes true.
                        case "list_view_is_asc":
                            value = json.get(key);
                            if (value instanceof Boolean) {
                                AppPreferences.setListViewSortAd(json.getBoolean(key), context);
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    AppPreferences.setListViewSortAd(true, context);
                                } else {
                                    AppPreferences.setListViewSortAd(false, context);
                                }
                            }
                            break;
                        // The server sends a layout id, which is translated to the local layout
                        // key through ResourceStore. An empty id, or a lookup result of 0 or less,
                        // leaves the current default layout unchanged.
                        case "default_layout":
                            value = json.getString(key);
                            String defaultLayoutID = (String) value;

                            ResourceStore layoutDb = new ResourceStore(context);
                            if (!defaultLayoutID.isEmpty()) {
                                int layoutPk = layoutDb.getLayoutPkByLayoutId(defaultLayoutID);
                                if (layoutPk > 0) {
                                    AppPreferences.setDefaultLayout(layoutPk, context);
                                }
                            }
                            break;
                        // These three flags are stored only when the JSON value is a real boolean.
                        // Text such as "true" is ignored and the old value is kept.
                        case "PARTNERS_INTEGRATION_ACTIVE":
                            value = json.get(key);
                            if (value instanceof Boolean) {
                                prefs.edit().putBoolean("PARTNERS_INTEGRATION_ACTIVE", json.getBoolean(key)).apply();
                            }
                            break;
                        case "PARTNERS_INTEGRATION_AUTO_APPROVAL":
                            value = json.get(key);
                            if (value instanceof Boolean) {
                                prefs.edit().putBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL", json.getBoolean(key)).apply();
                            }
                            break;
                        case "PARTNERS_INTEGRATION_APPROVED":
                            value = json.get(key);
                            if (value instanceof Boolean) {
                                prefs.edit().putBoolean("PARTNERS_INTEGRATION_APPROVED", json.getBoolean(key)).apply();
                            }
                            break;
                        // compact gives 0 and spaced gives 1. Anything else gives 2.
                        case "default_mode":
                            value = json.getString(key);
                            if (((String) value).equalsIgnoreCase("compact")) {
                                AppPreferences.setDefaultMode(0, context);
                            } else if (((String) value).equalsIgnoreCase("spaced")) {
                                AppPreferences.setDefaultMode(1, context);
                            } else {
                                AppPreferences.setDefaultMode(2, context);
                            }
                            break;
                        // Each line overwrites tempIndex only when its word matches, so at most
                        // one applies and an unknown word leaves 0. For example, "StatusTime"
                        // matches only the statustime check and stores 5, while "abc" stores 0.
                        case "grid_view_sort_by":
                            value = json.getString(key);
                            int tempIndex = 0;
                            tempIndex = ((String) value).equalsIgnoreCase("time") ? 1 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("sizeabc") ? 2 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("sizetime") ? 3 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("statusabc") ? 4 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("statustime") ? 5 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("sectionabc") ? 6 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("sectiontime") ? 7 : tempIndex;
                            tempIndex = ((String) value).equalsIgnoreCase("notes") ? 8 : tempIndex;

                            AppPreferences.setSelectedSortType(tempIndex, context);
                            break;
                        // small gives 0 and medium gives 1. Anything else gives 2.
                        case "grid_view_size":
                            value = json.getString(key);

                            if (((String) value).equalsIgnoreCase("small")) {
                                AppPreferences.setSelectedSizeType(0, context);
                            } else if (((String) value).equalsIgnoreCase("medium")) {
                                AppPreferences.setSelectedSizeType(1, context);
                            } else {
                                AppPreferences.setSelectedSizeType(2, context);
                            }
                            break;
                        // Same boolean rule. The JSON key doubles as the preference key, as it
                        // does for week_view.
                        case "calendar_view":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor11 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor11.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor11.putBoolean("calendar_view", true);
                                } else {
                                    prefsEditor11.putBoolean("calendar_view", false);
                                }
                            }
                            prefsEditor11.apply();
                            break;
                        case "week_view":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor12 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor12.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor12.putBoolean("week_view", true);
                                } else {
                                    prefsEditor12.putBoolean("week_view", false);
                                }
                            }
                            prefsEditor12.apply();
                            break;
                        // Stored as an int rather than text: small gives 0, medium gives 1, and
                        // anything else gives 2.
                        case "block_size":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor13 = prefs.edit();
                            if (value != null) {
                                if (((String) value).equalsIgnoreCase("small")) {
                                    prefsEditor13.putInt("block_size", 0);
                                } else if (((String) value).equalsIgnoreCase("medium")) {
                                    prefsEditor13.putInt("block_size", 1);
                                } else {
                                    prefsEditor13.putInt("block_size", 2);
                                }
                            }
                            prefsEditor13.apply();
                            break;
                        // Minutes are stored as an index into the fixed list 5, 10, 15, 20, 30, so
                        // 15 stores 2. Any other number, such as 25 or 60, stores 5. A JSON
                        // integer and its text form give the same index. A decimal such as 15.0 is
                        // not an Integer, so it goes through the text branch, fails every
                        // comparison and stores 5.
                        case "time_increments":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor14 = prefs.edit();
                            if (value instanceof Integer) {
                                if (json.getInt(key) == 5) {
                                    prefsEditor14.putInt("time_inc", 0);
                                } else if (json.getInt(key) == 10) {
                                    prefsEditor14.putInt("time_inc", 1);
                                } else if (json.getInt(key) == 15) {
                                    prefsEditor14.putInt("time_inc", 2);
                                } else if (json.getInt(key) == 20) {
                                    prefsEditor14.putInt("time_inc", 3);
                                } else if (json.getInt(key) == 30) {
                                    prefsEditor14.putInt("time_inc", 4);
                                } else {
                                    prefsEditor14.putInt("time_inc", 5);
                                }
                            } else {
                                value = json.getString(key);
                                if (value != null) {
                                    if (((String) value).equalsIgnoreCase("5")) {
                                        prefsEditor14.putInt("time_inc", 0);
                                    } else if (((String) value).equalsIgnoreCase("10")) {
                                        prefsEditor14.putInt("time_inc", 1);
                                    } else if (((String) value).equalsIgnoreCase("15")) {
                                        prefsEditor14.putInt("time_inc", 2);
                                    } else if (((String) value).equalsIgnoreCase("20")) {
                                        prefsEditor14.putInt("time_inc", 3);
                                    } else if (((String) value).equalsIgnoreCase("30")) {
                                        prefsEditor14.putInt("time_inc", 4);
                                    } else {
                                        prefsEditor14.putInt("time_inc", 5);
                                    }
                                }
                            }
                            prefsEditor14.apply();
                            break;
                        // Same scheme with fourteen outcomes. 5, 10, 15, 30, 45, 60, 90, 120, 150,
                        // 180, 210, 240 and 270 map to indexes 0 through 12, so 90 stores 6. Any
                        // other value stores 13.
                        case "avg_time":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor15 = prefs.edit();
                            if (value instanceof Integer) {
                                if (json.getInt(key) == 5) {
                                    prefsEditor15.putInt("avg_time", 0);
                                } else if (json.getInt(key) == 10) {
                                    prefsEditor15.putInt("avg_time", 1);
                                } else if (json.getInt(key) == 15) {
                                    prefsEditor15.putInt("avg_time", 2);
                                } else if (json.getInt(key) == 30) {
                                    prefsEditor15.putInt("avg_time", 3);
                                } else if (json.getInt(key) == 45) {
                                    prefsEditor15.putInt("avg_time", 4);
                                } else if (json.getInt(key) == 60) {
                                    prefsEditor15.putInt("avg_time", 5);
                                } else if (json.getInt(key) == 90) {
                                    prefsEditor15.putInt("avg_time", 6);
                                } else if (json.getInt(key) == 120) {
                                    prefsEditor15.putInt("avg_time", 7);
                                } else if (json.getInt(key) == 150) {
                                    prefsEditor15.putInt("avg_time", 8);
                                } else if (json.getInt(key) == 180) {
                                    prefsEditor15.putInt("avg_time", 9);
                                } else if (json.getInt(key) == 210) {
                                    prefsEditor15.putInt("avg_time", 10);
                                } else if (json.getInt(key) == 240) {
                                    prefsEditor15.putInt("avg_time", 11);
                                } else if (json.getInt(key) == 270) {
                                    prefsEditor15.putInt("avg_time", 12);
                                } else {
                                    prefsEditor15.putInt("avg_time", 13);
                                }
                            } else {
                                value = json.getString(key);
                                if (value != null) {
                                    if (((String) value).equalsIgnoreCase("5")) {
                                        prefsEditor15.putInt("avg_time", 0);
                                    } else if (((String) value).equalsIgnoreCase("10")) {
                                        prefsEditor15.putInt("avg_time", 1);
                                    } else if (((String) value).equalsIgnoreCase("15")) {
                                        prefsEditor15.putInt("avg_time", 2);
                                    } else if (((String) value).equalsIgnoreCase("30")) {
                                        prefsEditor15.putInt("avg_time", 3);
                                    } else if (((String) value).equalsIgnoreCase("45")) {
                                        prefsEditor15.putInt("avg_time", 4);
                                    } else if (((String) value).equalsIgnoreCase("60")) {
                                        prefsEditor15.putInt("avg_time", 5);
                                    } else if (((String) value).equalsIgnoreCase("90")) {
                                        prefsEditor15.putInt("avg_time", 6);
                                    } else if (((String) value).equalsIgnoreCase("120")) {
                                        prefsEditor15.putInt("avg_time", 7);
                                    } else if (((String) value).equalsIgnoreCase("150")) {
                                        prefsEditor15.putInt("avg_time", 8);
                                    } else if (((String) value).equalsIgnoreCase("180")) {
                                        prefsEditor15.putInt("avg_time", 9);
                                    } else if (((String) value).equalsIgnoreCase("210")) {
                                        prefsEditor15.putInt("avg_time", 10);
                                    } else if (((String) value).equalsIgnoreCase("240")) {
                                        prefsEditor15.putInt("avg_time", 11);
                                    } else if (((String) value).equalsIgnoreCase("270")) {
                                        prefsEditor15.putInt("avg_time", 12);
                                    } else {
                                        prefsEditor15.putInt("avg_time", 13);
                                    }
                                }
                            }
                            prefsEditor15.apply();
                            break;
                        // These keys are matched only so that the default branch does not store
                        // them under their own names.
                        case "max_parties_can_add_in_month":
                            break;
                        case "is_pro":
                            break;
                        case "business_timings":
                            break;
                        // Stored with the boolean rule. buildSettingsRequest reads it back and
                        // sends it to the server as the text "true" or "false".
                        case "enable_resource_management_feature":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor16 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor16.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor16.putBoolean("enable_resource_management_feature", true);
                                } else {
                                    prefsEditor16.putBoolean("enable_resource_management_feature", false);
                                }
                            }
                            prefsEditor16.apply();
                            break;
                        case "remote_adding":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor17 = prefs.edit();
                            if (value != null) {
                                // "enabled" and "auto_add" both allow remote adding.
                                // isAutoAddingAllow is true only for "auto_add".
                                if (((String) value).equalsIgnoreCase("enabled") || ((String) value).equalsIgnoreCase("auto_add")) {
                                    prefsEditor17.putBoolean("isRemoteAddingAllow", true);
                                } else {
                                    prefsEditor17.putBoolean("isRemoteAddingAllow", false);
                                }
                                prefsEditor17.putBoolean("isAutoAddingAllow", ((String) value).equalsIgnoreCase("auto_add"));

                            }
                            prefsEditor17.apply();
                            break;
                        // The same text is stored under both remoteAddOptions and
                        // public_waitlist_preference, so readers of either key see the update.
                        case "public_waitlist_preference":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor18 = prefs.edit();
                            String remoteAddOptions = (String) value;
                            prefsEditor18.putString("remoteAddOptions", remoteAddOptions);
                            prefsEditor18.putString("public_waitlist_preference", remoteAddOptions);
                            prefsEditor18.apply();
                            break;
                        // The timezone text is stored as its position in the timezone_values
                        // resource array, not as text. A value not found in the array leaves the
                        // stored position unchanged. buildSettingsRequest later uses that position
                        // to index timezone_entries, so the two arrays must keep the same order.
                        case "timezone":
                            value = json.getString(key);
                            SharedPreferences.Editor prefsEditor19 = prefs.edit();
                            ArrayList<String> mLocations = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(ArrayRes.timezone_values)));
                            int pos = mLocations.indexOf(value);
                            if (pos >= 0) {
                                prefsEditor19.putInt("timezone", pos);
                            }
                            prefsEditor19.apply();
                            break;
                        // The same boolean rule applies to hide_phone, phone_optional,
                        // party_size_optional, display_times, hide_notes and hosted_status, each
                        // stored under its own JSON key. saveWidgetSettings writes these same
                        // keys, so whichever response is handled last wins.
                        case "hide_phone":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor20 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor20.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor20.putBoolean("hide_phone", true);
                                } else {
                                    prefsEditor20.putBoolean("hide_phone", false);
                                }
                            }
                            prefsEditor20.apply();
                            break;
                        case "phone_optional":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor21 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor21.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor21.putBoolean("phone_optional", true);
                                } else {
                                    prefsEditor21.putBoolean("phone_optional", false);
                                }
                            }
                            prefsEditor21.apply();
                            break;
                        case "party_size_optional":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor22 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor22.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor22.putBoolean("party_size_optional", true);
                                } else {
                                    prefsEditor22.putBoolean("party_size_optional", false);
                                }
                            }
                            prefsEditor22.apply();
                            break;
                        case "display_times":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor23 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor23.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor23.putBoolean("display_times", true);
                                } else {
                                    prefsEditor23.putBoolean("display_times", false);
                                }
                            }
                            prefsEditor23.apply();
                            break;
                        // Stored as an int. A string is parsed with Integer.valueOf, so
                        // non-numeric or decimal text throws. The per-key catch absorbs that, so
                        // the key is skipped and no broadcast is sent for it. display_type below
                        // follows the same rule.
                        case "average_waittime":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor24 = prefs.edit();
                            if (value instanceof Integer) {
                                prefsEditor24.putInt(key, json.getInt(key));
                            } else {
                                prefsEditor24.putInt("average_waittime", Integer.valueOf(json.getString(key)));
                            }
                            prefsEditor24.apply();
                            break;
                        case "display_type":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor25 = prefs.edit();
                            if (value instanceof Integer) {
                                prefsEditor25.putInt(key, json.getInt(key));
                            } else {
                                prefsEditor25.putInt("display_type", Integer.valueOf(json.getString(key)));
                            }
                            prefsEditor25.apply();
                            break;
                        // Ignored like the keys above, so notes in this response never reach
                        // preferences.
                        case "notes":
                            break;
                        case "hide_notes":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor26 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor26.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor26.putBoolean("hide_notes", true);
                                } else {
                                    prefsEditor26.putBoolean("hide_notes", false);
                                }
                            }
                            prefsEditor26.apply();
                            break;
                        case "hosted_status":
                            value = json.get(key);
                            SharedPreferences.Editor prefsEditor27 = prefs.edit();
                            if (value instanceof Boolean) {
                                prefsEditor27.putBoolean(key, json.getBoolean(key));
                            } else {
                                if (json.getString(key).equalsIgnoreCase("true")) {
                                    prefsEditor27.putBoolean("hosted_status", true);
                                } else {
                                    prefsEditor27.putBoolean("hosted_status", false);
                                }
                            }
                            prefsEditor27.apply();
                            break;
                        default:
                            // Unknown keys are stored under their own name, typed by their JSON value
                            value = json.get(key);
                            if (value != null) {
                                SharedPreferences.Editor prefsEditor29 = prefs.edit();
                                try {
                                    // The instanceof checks are independent ifs, but a value has
                                    // only one type, so at most one put runs. A Double is narrowed
                                    // to float before storing. A JSON null matches none of the
                                    // checks, and the editor is applied with nothing to write.
                                    if (value instanceof Boolean) {
                                        prefsEditor29.putBoolean(key, json.getBoolean(key));
                                    }
                                    if (value instanceof Integer) {
                                        prefsEditor29.putInt(key, json.getInt(key));
                                    }
                                    if (value instanceof Long) {
                                        prefsEditor29.putLong(key, json.getLong(key));
                                    }
                                    if (value instanceof Double) {
                                        prefsEditor29.putFloat(key, (float) json.getDouble(key));
                                    }
                                    // The text "true" or "false", in any case, becomes a boolean
                                    // preference. Other non-empty text is stored as a string.
                                    // Empty text is not written, so any earlier value is kept.
                                    if (value instanceof String) {
                                        String sValue = json.getString(key);
                                        if (!sValue.isEmpty()) {
                                            if (sValue.equalsIgnoreCase("true")) {
                                                prefsEditor29.putBoolean(key, true);
                                            } else if (sValue.equalsIgnoreCase("false")) {
                                                prefsEditor29.putBoolean(key, false);
                                            } else {
                                                prefsEditor29.putString(key, sValue);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                prefsEditor29.apply();
                            }
                            break;
                    }
                    // Sent after every key that gets through the switch without throwing,
                    // including ignored keys, so a response with many keys sends many broadcasts.
                    // A key that throws skips its broadcast.
                    NoshUtils.sendDataReceivedBroadcast(context);
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
            }
            // waitlistState is derived from the stored customer_type and schedule_type, with
            // defaults groups and reservations. individual with reservations gives 2, and
            // individual with anything else gives 3. Any other customer type gives 1 with
            // appointments and 0 with anything else. With neither value stored the result is 0.
            int customer_state = 1;
            // Neither key is named in the switch, so values from this response arrive through the
            // default branch, which stores them as strings.
            String customer_type = prefs.getString("customer_type", "groups");
            String schedule_type = prefs.getString("schedule_type", "reservations");
            if (customer_type.equalsIgnoreCase("individual")) {
                if (schedule_type.equalsIgnoreCase("reservations")) {
                    customer_state = 2;
                } else {
                    customer_state = 3;
                }
            } else {
                if (!schedule_type.equalsIgnoreCase("appointments")) {
                    customer_state = 0;
                }
            }
            prefs.edit().putInt("waitlistState", customer_state).apply();
            // Runs even when every key failed. It posts the settings now held in preferences, not
            // the raw response.
            sendSettings();
        }
    }

    /**
     * Hands the groups array to SaveResourceGroupsTask when the response status is 0 and the array
     * is non-empty. The saving and the broadcast happen later on the task; this method only checks
     * and logs. A missing or non-zero status, or an empty array, saves nothing and sends no
     * broadcast.
     */
    private void saveGroups(Context context, JSONObject json) {
        if (json != null) {
            AppLogger.log(context, "groups in JSON", json.toString());
            if (prefs == null) {
                prefs = NoshListDatabaseHelper.getPreferences(context);
            }
            try {
                if (json.has("status") && json.getInt("status") == 0) {
                    if (!json.isNull("groups")) {
                        dataArray = json.getJSONArray("groups");
                    }
                    if (dataArray != null && dataArray.length() > 0) {
                        // The task receives this.context rather than the context parameter. The
                        // three null arguments become its params array, which is never read.
                        new SaveResourceGroupsTask(this.context, dataArray).execute((Void) null, null, null);
                    }
                }
            } catch (
                    JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (
                    Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Saves resource groups off the main thread through ResourceStore.saveGroups, inside one
     * transaction, and then broadcasts that data arrived. It keeps only a weak reference to the
     * Context, so runInBackground and onFinished get null once that Context has been collected.
     */
    private static class SaveResourceGroupsTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveResourceGroupsTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        /**
         * Runs on the AsyncTask worker thread at the lowest thread priority.
         * setTransactionSuccessful is reached only if saveGroups returns normally, so any
         * exception rolls back every group written in this call. endTransaction in finally closes
         * the transaction either way.
         */
        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context appContext = contextRef.get();
            ResourceStore db = new ResourceStore(appContext);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(appContext);
                try {
                    mDatabase.beginTransaction();
                    db.saveGroups(data);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(appContext, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(appContext, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        /**
         * Runs on the main thread after the background work. It broadcasts even when the save
         * rolled back, because that exception was already caught.
         */
        protected void onFinished(Void result) {
            Context appContext = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(appContext);
        }

        /**
         * doInBackground and onPostExecute only forward to runInBackground and onFinished. Every
         * task in this class uses that same pattern.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Saves the layout_mappings array through SaveResourceLayoutsTask when status is 0. When
     * sync_date is usable, its toMillis value is kept in syncTime and stored as text under
     * RESOURCE_LAYOUT_SYNC_DATE before the mappings are saved. The same syncTime is then given to
     * the task.
     */
    private void saveResourceGroupLayouts(Context context, JSONObject json) {
        if (json != null) {
            AppLogger.log(context, " groups layouts in JSON", json.toString());
            if (prefs == null) {
                prefs = NoshListDatabaseHelper.getPreferences(context);
            }
            try {
                if (json.has("status") && json.getInt("status") == 0) {
                    if (!json.isNull("layout_mappings")) {
                        dataArray = json.getJSONArray("layout_mappings");
                        if (!json.isNull("sync_date")) {
                            String sync_date = json.getString("sync_date");
                            // sync_date must be non-empty, not the literal text "null", and come
                            // with at least one mapping. Otherwise syncTime keeps its earlier
                            // value, which is 0 on a new instance.
                            if (sync_date != null && sync_date.length() > 0 && !sync_date.equalsIgnoreCase("null") && dataArray.length() > 0) {
                                Date syncDate = new Date(Long.valueOf(NoshUtils.toMillis(sync_date)));
                                syncTime = syncDate.getTime();
                                prefs.edit()
                                        .putString("RESOURCE_LAYOUT_SYNC_DATE", String.valueOf((syncTime)))
                                        .apply();
                            }
                        }
                    }
                    // With status 0 but no layout_mappings key, this check uses whatever dataArray
                    // already held on this instance.
                    if (dataArray != null && dataArray.length() > 0) {
                        new SaveResourceLayoutsTask(this.context, dataArray, syncTime).execute((Void) null, null, null);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Same pattern as SaveResourceGroupsTask, but it calls saveLayoutMappings with the sync time
     * captured when the task was created.
     */
    private static class SaveResourceLayoutsTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private long syncTime;
        private WeakReference<Context> contextRef;

        SaveResourceLayoutsTask(Context context, JSONArray arr, long time) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
            syncTime = time;
        }

        /**
         * The whole mapping array is saved in one transaction. The outer catch also covers a
         * failure while opening the database or building the store.
         */
        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            ResourceStore db = new ResourceStore(context);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
                try {
                    mDatabase.beginTransaction();
                    db.saveLayoutMappings(data, syncTime);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        /**
         * Broadcasts after the mapping save, whether or not that save committed.
         */
        protected void onFinished(Void result) {
            Context appContext = contextRef.get();
            NoshListDatabaseHelper.getPreferences(appContext);

            NoshUtils.sendDataReceivedBroadcast(appContext);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Same flow as saveGroups, but for the layouts key. Status 0 and a non-empty array start
     * SaveLayoutsTask; anything else saves nothing.
     */
    private void saveLayouts(Context context, JSONObject json) {
        if (json != null) {
            AppLogger.log(context, "layouts in JSON", json.toString());
            if (prefs == null) {
                prefs = NoshListDatabaseHelper.getPreferences(context);
            }
            try {
                if (json.has("status") && json.getInt("status") == 0) {
                    if (!json.isNull("layouts")) {
                        dataArray = json.getJSONArray("layouts");
                    }
                    if (dataArray != null && dataArray.length() > 0) {
                        new SaveLayoutsTask(this.context, dataArray).execute((Void) null, null, null);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Stores layouts through ResourceStore.saveLayoutsFromJson in one transaction, then
     * broadcasts.
     */
    private static class SaveLayoutsTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveLayoutsTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            ResourceStore db = new ResourceStore(context);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
                try {
                    mDatabase.beginTransaction();
                    db.saveLayoutsFromJson(data);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context appContext = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(appContext);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Handles one page of resource statuses. With status 0 it reads sync_date (empty when missing
     * or null), the resources array and the optional paging cursor, then starts
     * SaveResourceStatusesTask. That task saves the page and either requests the next page or
     * records the sync date. A page with no entries starts no task, so neither step happens for
     * it.
     */
    private void saveResourceStatuses(Context context, JSONObject json) {
        appContext = context;
        if (json != null) {
            AppLogger.log(context, "Resource Status in JSON", json.toString());
            if (prefs == null) {
                prefs = NoshListDatabaseHelper.getPreferences(appContext);
            }
            try {
                if (json.has("status") && json.getInt("status") == 0) {
                    String sync_date = "";
                    if (!json.isNull("sync_date")) {
                        sync_date = json.getString("sync_date");
                    }
                    if (!json.isNull("resources")) {
                        dataArray = json.getJSONArray("resources");
                    }
                    String cursor = null;
                    if (json.has("cursor") && !json.isNull("cursor")) {
                        cursor = json.getString("cursor");
                    }

                    if (dataArray != null && dataArray.length() > 0) {
                        new SaveResourceStatusesTask(this.context, dataArray, cursor, sync_date).execute((Void) null, null, null);
                    }
                }
            } catch (
                    JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.log(appContext, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (
                    Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.log(appContext, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Carries one page of statuses together with the cursor and sync date from the same response.
     * onFinished uses them to continue paging or to finish the sync once the page is stored.
     */
    private static class SaveResourceStatusesTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private String cursor, syncDate;
        private WeakReference<Context> contextRef;

        SaveResourceStatusesTask(Context context, JSONArray arr, String curs, String sync_date) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
            cursor = curs;
            syncDate = sync_date;
        }

        /**
         * Imports the page through ResourceRepository.importShapesFromJson in one transaction, so
         * an exception discards the whole page.
         */
        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            ResourceRepository repo = new ResourceRepository(context);
            SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
            try {
                mDatabase.beginTransaction();
                repo.importShapesFromJson(data);
                mDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            } finally {
                mDatabase.endTransaction();
            }
            contextRef = new WeakReference<Context>(context);
            return null;
        }

        /**
         * The block below runs only while the outer class's static appContext is non-null. That
         * field, not this task's Context, makes the decision, while the follow-up request is built
         * from the task's own Context.
         */
        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
            if (appContext != null) {
                SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(appContext);
                // A request for the next page is sent for any non-empty cursor other than the
                // text "null". A JSON null cursor (held as Java null), an empty cursor and "null"
                // take the else branch and record syncDate instead.
                if (cursor != null && !cursor.isEmpty() && !cursor.equalsIgnoreCase("null")) {
                    // The date sent with each page is a stored baseline, not the current time. It
                    // comes from RESOURCE_SYNC_DATE_NEW, written by saveResources, until the first
                    // status sync finishes, and from resource_status_sync_date after that.
                    long initialSyncCompletedDate = prefs.getLong("RESOURCE_SYNC_DATE_NEW", 0);

                    if (!prefs.getBoolean("first_resource_status_call", true)) {
                        initialSyncCompletedDate = prefs.getLong("resource_status_sync_date", 0);
                    }

                    Long deltaDate = Long.valueOf(initialSyncCompletedDate);
                    // 10000 ms are subtracted before conversion, moving the start earlier than the
                    // stored baseline. With a stored 50000, the value 40000 is passed to
                    // NoshUtils.toSeconds.
                    String date = NoshUtils.toSeconds(String.valueOf(Long.valueOf(deltaDate) - 10000));
                    String url = "api/get_resource_statuses?place_id=" + Long.toString(prefs.getLong("placeId", 0))
                            + "&date=" + date + "&cursor=" + cursor;
                    // setUrl makes both url and action api/get_resource_statuses, so the reply is
                    // routed back to saveResourceStatuses. setPath supplies the full query with
                    // place id, date and cursor.
                    ServerSyncManager manager = new ServerSyncManager(context);
                    manager.setUrl("api/get_resource_statuses");
                    manager.setPath(url);
                    manager.sendRequest();
                } else {
                    try {
                        // Reached when there is no further page. Both keys are written in one
                        // apply. If the conversion throws, the catch leaves both preferences
                        // unchanged, so first_resource_status_call keeps its current value.
                        Date syncDate1 = new Date(Long.valueOf(NoshUtils.toMillis(syncDate)));
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putLong("resource_status_sync_date", syncDate1.getTime());
                        prefsEditor.putBoolean("first_resource_status_call", false);
                        prefsEditor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Handles one page of resources. With status 0 and a usable sync_date, it stores the converted
     * time twice: as a long under RESOURCE_SYNC_DATE_NEW and as text under RESOURCE_SYNC_DATE_KAL.
     * sendRequest reads the text form to add the date to the next get_resources request, and
     * SaveResourceStatusesTask reads the long. A non-empty page then goes to SaveResourcesTask
     * with its cursor.
     */
    private void saveResources(Context context, JSONObject json) {
        appContext = context;
        if (json != null) {
            AppLogger.log(context, "resources in JSON", json.toString());
            if (prefs == null) {
                prefs = NoshListDatabaseHelper.getPreferences(appContext);
            }
            try {
                if (json.has("status") && json.getInt("status") == 0) {
                    if (!json.isNull("sync_date")) {
                        String sync_date = json.getString("sync_date");
                        // Every page that carries a usable sync_date overwrites both stored times,
                        // so the request for the following page already uses the newest one.
                        if (sync_date != null && sync_date.length() > 0 && !sync_date.equalsIgnoreCase("null")) {
                            Date syncDate = new Date(Long.valueOf(NoshUtils.toMillis(sync_date)));
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putLong("RESOURCE_SYNC_DATE_NEW", syncDate.getTime());
                            prefsEditor.putString("RESOURCE_SYNC_DATE_KAL", String.valueOf(syncDate.getTime()));
                            prefsEditor.apply();
                        }
                    }

                    if (!json.isNull("resources")) {
                        dataArray = json.getJSONArray("resources");
                    }
                    String cursor = null;
                    if (json.has("cursor") && !json.isNull("cursor")) {
                        cursor = json.getString("cursor");
                    }

                    if (dataArray != null && dataArray.length() > 0) {
                        new SaveResourcesTask(this.context, dataArray, cursor).execute((Void) null, null, null);
                    }
                }
            } catch (
                    JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.log(appContext, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (
                    Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.log(appContext, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Stores one page of resources. It then either asks for the next page or, after the last page,
     * may start QuickSyncService.
     */
    private static class SaveResourcesTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private String cursor;
        private WeakReference<Context> contextRef;

        SaveResourcesTask(Context context, JSONArray arr, String curs) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
            cursor = curs;
        }

        /**
         * importResourcesFromJson runs inside one transaction, so an exception rolls back the
         * whole page. The paging decision in onFinished still follows.
         */
        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            ResourceRepository repo = new ResourceRepository(context);
            SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);

            try {
                mDatabase.beginTransaction();
                repo.importResourcesFromJson(data);
                mDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            } finally {
                mDatabase.endTransaction();
            }


            contextRef = new WeakReference<Context>(context);
            return null;
        }

        /**
         * As in the status task, continuation depends on the outer static appContext being
         * non-null, while the new request uses this task's own Context.
         */
        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);

            if (appContext != null) {
                SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(appContext);
                prefs.getString("clover_id", "");
                prefs.getString("new_device_id", "").isEmpty();

                // The next resources page is requested for any non-empty cursor other than the
                // text "null"; that request's response comes back to saveResources.
                if (cursor != null && !cursor.isEmpty() && !cursor.equalsIgnoreCase("null")) {
                    // Only place_id and cursor are put into the path. sendRequest appends the date
                    // parameter itself, because url is set to api/v3/get_resources.
                    String url = "api/v3/get_resources?place_id=" + Long.toString(prefs.getLong("placeId", 0))
                            + "&cursor=" + cursor;
                    ServerSyncManager manager = new ServerSyncManager(context);
                    manager.setUrl("api/v3/get_resources");
                    manager.setPath(url);
                    manager.sendRequest();
                } else {
                    try {
                        // After the last page, QuickSyncService starts only when neither the
                        // waitlist nor the regular sync is running and the waitlist sync has
                        // completed. All three flags default to false, so when none is stored
                        // nothing starts.
                        boolean isWaitlistRunning = prefs.getBoolean("isWaitlistRunning", false);
                        boolean isRegularRunning = prefs.getBoolean("isRegularRunning", false);
                        boolean isWaitlistCompleted = prefs.getBoolean("isWaitlistCompleted", false);
                        if (!isWaitlistRunning && !isRegularRunning && isWaitlistCompleted) {
                            Intent intent = new Intent(context, QuickSyncService.class);
                            context.startService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Stores the international_data array as JSON text in preferences. A missing key or a null
     * jsonObject throws and is only printed, leaving the previous value in place.
     */
    private void saveInternationalData(JSONObject jsonObject) {
        try {
            JSONArray arr = jsonObject.getJSONArray("international_data");
            prefs.edit().putString("international_data", arr.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores a downloaded language file under one of three preference keys chosen by contentType.
     * customer replaces languagejson, app merges into frontlanguagejson, and any other value
     * replaces frontlanguagejsontemp. Only the app branch and the other branch broadcast
     * language_received; the customer branch stores and returns. A null json does nothing.
     */
    private void saveLanguage(Context context, JSONObject json, String contentType) {
        if (json != null) {
            if (contentType.equalsIgnoreCase("customer")) {
                prefs.edit().putString("languagejson", json.toString()).apply();
            } else {
                if (contentType.equalsIgnoreCase("app")) {
                    // Existing entries win. Non-empty values already stored are copied first, and
                    // keys from the new file are added only when that copy lacks them. For
                    // example, stored {"a":"x","c":""} and new {"a":"y","c":"z"} give
                    // {"a":"x","c":"z"}, because the empty c was dropped and then filled from the
                    // new file.
                    String existingLanguagejson = prefs.getString("frontlanguagejson", "");
                    JSONObject mergedJSON = new JSONObject();
                    if (!existingLanguagejson.isEmpty()) {
                        try {
                            JSONObject objectJSON = new JSONObject(existingLanguagejson);
                            Iterator<String> objectIterator = objectJSON.keys();
                            while (objectIterator.hasNext()) {
                                String key = objectIterator.next();
                                if (!key.isEmpty()) {
                                    // getString turns non-string values into text, so the merged
                                    // object holds only strings. The new-file loop below does the
                                    // same.
                                    if (objectJSON.has(key) && !objectJSON.getString(key).isEmpty()) {
                                        mergedJSON.put(key, objectJSON.getString(key));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        JSONObject objectJSON = new JSONObject(json.toString());
                        Iterator<String> objectIterator = objectJSON.keys();
                        while (objectIterator.hasNext()) {
                            String key = objectIterator.next();
                            if (!key.isEmpty()) {
                                if (objectJSON.has(key) && !mergedJSON.has(key)) {
                                    mergedJSON.put(key, objectJSON.getString(key));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When nothing was merged, the response text is stored as is.
                    if (mergedJSON.length() > 0) {
                        prefs.edit().putString("frontlanguagejson", mergedJSON.toString()).apply();
                    } else {
                        prefs.edit().putString("frontlanguagejson", json.toString()).apply();
                    }
                    // Set after every app download, whether the result was merged or stored raw.
                    prefs.edit().putBoolean("finalLanguageDownloaded", true).apply();
                } else {
                    prefs.edit().putString("frontlanguagejsontemp", json.toString()).apply();
                }
                // setPackage limits the intent to this app, so only its own receivers get
                // language_received.
                Intent mIntent = new Intent();
                mIntent.setPackage("com.velmerex.list.NoshList");
                mIntent.setAction("language_received");
                if (context != null) {
                    context.sendBroadcast(mIntent);
                }
            }
        }
    }

    /**
     * Looks up the code for languageName in the mappings array, stores it under languageiso and
     * starts a second request for that language's file. The first mapping whose name equals
     * languageName, ignoring case, wins. With no match the code stays empty, is stored empty, and
     * the file request is still sent with an empty code. A missing mappings key throws and is only
     * printed, so nothing is stored or sent.
     */
    private void saveLanguageMappings(Context context, JSONObject json, String type) {
        String language_code = "";
        try {

            JSONArray arr = json.getJSONArray("mappings");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.getString("name").equalsIgnoreCase(languageName)) {
                    language_code = obj.getString("code");
                    break;
                }
            }

            prefs.edit().putString("languageiso", language_code).apply();

            // The follow-up instance's action becomes the full file URL, which matches no case in
            // the response switch. Its type therefore routes the reply to saveLanguage: type
            // language gives the customer mode, and languagefront gives the app mode.
            ServerSyncManager sender = new ServerSyncManager(context);
            if (type.equalsIgnoreCase("customer")) {
                sender.setType("language");
                sender.setUrl("https://storage.googleapis.com/" + AppConstants.customerBaseUrl + "/public_widget." + language_code + ".json");
                sender.sendRequest();
            } else {
                sender.setType("languagefront");
                sender.setUrl("https://storage.googleapis.com/" + AppConstants.appBaseUrl + "/settings-localizable." + language_code + ".json");
                sender.sendRequest();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the whole response as text in the jsonstring extra of a message_received broadcast
     * limited to this app's package. A null response or Context sends nothing.
     */
    private void broadcastMessage(Context ctx, JSONObject jsonObject) {
        if (jsonObject != null) {
            Intent intent = new Intent();
            intent.setPackage("com.velmerex.list.NoshList");
            intent.setAction("message_received");
            intent.putExtra("jsonstring", jsonObject.toString());
            if (ctx != null) {
                ctx.sendBroadcast(intent);
            }
        }
    }

    /**
     * Starts SaveAlertsTask with the data array when it has entries. A missing data key throws and
     * is only printed.
     */
    private void saveUserAlerts(Context context, JSONObject json) {
        if (json != null) {
            try {
                JSONArray arr = json.getJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    SaveAlertsTask saveAlertsTask = new SaveAlertsTask(this.context, arr);
                    saveAlertsTask.execute((Void) null, null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Syncs alerts through UserAlertStore.syncAlerts in one transaction, then sends the
     * data-received broadcast and a check_alerts action on the main thread.
     */
    private static class SaveAlertsTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveAlertsTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            UserAlertStore db = new UserAlertStore(context);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
                try {
                    mDatabase.beginTransaction();
                    db.syncAlerts(data);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
            NoshUtils.sendBroadcastAction(context, "check_alerts");
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Stores the place's phone number under property_place_phone_number when status is 0 and
     * place_info has a non-null phone_number. Whenever a status is present, even a non-zero one,
     * it first refreshes the db and prefs fields from the given Context. The response is logged
     * before the null check, so a null response is logged as the text null.
     */
    private void savePlaceInfo(Context context, JSONObject json) {
        AppLogger.log(context, "Get Place Info from server Response", "AT:- Response on Switching to settings screen [" + json + "]");
        if (json != null) {
            try {
                if (json.has("status") && !json.isNull("status")) {
                    db = NoshListDatabaseHelper.getDatabase(context);
                    prefs = NoshListDatabaseHelper.getPreferences(context);
                    if (json.getInt("status") == 0) {
                        if (json.has("place_info") && !json.isNull("place_info")) {
                            JSONObject placeInfo = json.getJSONObject("place_info");
                            if (placeInfo.has("phone_number") && !placeInfo.isNull("phone_number")) {
                                prefs.edit().putString("property_place_phone_number", placeInfo.getString("phone_number")).apply();
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * The parsing, the status checks and the null check all happen on
     * SavePlaceResourceStatusesTask.
     */
    private void savePlaceResourceStatuses(Context context, JSONObject json) {
        SavePlaceResourceStatusesTask saveAlertsTask = new SavePlaceResourceStatusesTask(context, json);
        saveAlertsTask.execute((Void) null, null, null);
    }

    /**
     * Parses place_resource_statuses into ResourceStatus objects and saves each through
     * ResourceStatusStore, all in one transaction. setTransactionSuccessful is reached only with
     * status 0, a non-empty array and no exception, so one failing element discards the whole
     * batch. The data-received broadcast is sent afterwards in every case.
     */
    private static class SavePlaceResourceStatusesTask extends AsyncTask<Void, Void, Void> {

        private JSONObject data;
        private WeakReference<Context> contextRef;

        SavePlaceResourceStatusesTask(Context context, JSONObject json) {
            contextRef = new WeakReference<Context>(context);
            data = json;
        }

        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            Context context = contextRef.get();
            AppLogger.log(context, "Get place resource status from server Response", "AT:- Response on successful login [" + data + "]");
            SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
            try {
                mDatabase.beginTransaction();
                if (data != null) {
                    if (data.has("status") && !data.isNull("status")) {
                        int status = data.getInt("status");
                        ResourceStatusStore db = new ResourceStatusStore(context);
                        if (status == 0) {
                            if (!data.isNull("place_resource_statuses")) {
                                JSONArray resourceStatusArray = data.getJSONArray("place_resource_statuses");
                                if (resourceStatusArray.length() > 0) {
                                    for (int i = 0; i < resourceStatusArray.length(); i++) {
                                        JSONObject json = resourceStatusArray.getJSONObject(i);
                                        ResourceStatus status1 = new ResourceStatus(context, json);
                                        db.saveStatus(status1);
                                    }
                                    mDatabase.setTransactionSuccessful();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            } finally {
                mDatabase.endTransaction();
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Merges one size's prediction into the stored predictiondata_str map instead of replacing the
     * map. From prediction_data it keeps the last entry, in key iteration order, that has a
     * prediction field. It then rebuilds the map: entries for other sizes are kept, and the entry
     * for this size is replaced or added. Stored entries whose name lacks prediction_size_ or
     * whose value is negative are dropped.
     */
    private void updatePrediction(JSONObject json) {
        if (json != null) {
            if (json.has("status") && !json.isNull("status")) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    if (json.has("prediction_data")) {
                        String content = json.toString();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject predictionData = jsonObject.getJSONObject("prediction_data");
                        Iterator<String> iterator = predictionData.keys();
                        String size = "";
                        String prediction = "";
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = predictionData.getString(key);
                            JSONObject dataJSON = new JSONObject(value);
                            if (dataJSON.has("prediction")) {
                                prediction = dataJSON.getString("prediction");
                                size = key;
                            }
                        }

                        if (!size.isEmpty() && !prediction.isEmpty()) {
                            // Both the size key and the prediction must be integer text. Otherwise
                            // parseInt throws, the catch prints it, and nothing is saved.
                            int size1 = Integer.parseInt(size);
                            int prediction1 = Integer.parseInt(prediction);
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            String prevPredictionData = prefs.getString("predictiondata_str", "");
                            boolean sizeExist = false;
                            if (!prevPredictionData.isEmpty()) {
                                Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                                HashMap<String, String> entries = new Gson().fromJson(prevPredictionData, type);
                                for (Map.Entry<String, String> entry : entries.entrySet()) {
                                    String keyName = String.valueOf(entry.getKey());
                                    int keyValue = Integer.parseInt(String.valueOf(entry.getValue()));
                                    if (!keyName.isEmpty() && keyValue >= 0) {
                                        if (keyName.contains("prediction_size_")) {
                                            // The size is the third underscore-separated part of
                                            // the name, so prediction_size_4 gives 4.
                                            String[] arr = keyName.split("_");
                                            int keySize = Integer.parseInt(arr[2]);
                                            // For example, stored {prediction_size_2: 10,
                                            // prediction_size_4: 20} with a new prediction of 25
                                            // for size 4 gives {prediction_size_2: 10,
                                            // prediction_size_4: 25}. A new size 6 would instead
                                            // be added by the sizeExist check below.
                                            if (keySize == size1) {
                                                paramsMap.put("prediction_size_" + size1, String.valueOf(prediction1));
                                                sizeExist = true;
                                            } else {
                                                paramsMap.put("prediction_size_" + keySize, String.valueOf(keyValue));
                                            }
                                        }
                                    }
                                }
                            }
                            if (!sizeExist) {
                                paramsMap.put("prediction_size_" + size1, String.valueOf(prediction1));
                            }
                            Gson gson = new Gson();
                            String json_str = gson.toJson(paramsMap);
                            editor.putString("predictiondata_str", json_str).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the stored predictiondata_str map with every size in prediction_data that has a
     * prediction. For example, {"2":{"prediction":"10"},"4":{}} stores {"prediction_size_2":"10"}.
     * When wait_estimate_method is "1", it also schedules the next prediction sync.
     */
    private void savePredictions(Context context, JSONObject json) {
        if (json != null) {
            if (json.has("status") && !json.isNull("status")) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    if (json.has("prediction_data")) {
                        String content = json.toString();
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject predictionData = jsonObject.getJSONObject("prediction_data");
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        Iterator<String> iterator = predictionData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Each entry's value is read as text and parsed again, so it must
                            // itself be a JSON object. A plain number throws, and the map is not
                            // saved.
                            String value = predictionData.getString(key);
                            JSONObject dataJSON = new JSONObject(value);
                            if (dataJSON.has("prediction")) {
                                String prediction = dataJSON.getString("prediction");
                                paramsMap.put("prediction_size_" + key, prediction);
                            }
                        }
                        Gson gson = new Gson();
                        String json_str = gson.toJson(paramsMap);
                        editor.putString("predictiondata_str", json_str).apply();
                    }
                    // A missing value counts as "0", which schedules nothing.
                    String wait_estimate_method = prefs.getString("wait_estimate_method", "0");
                    if (wait_estimate_method.equalsIgnoreCase("1")) {
                        if (json.has("next_update_time")) {
                            int delay = json.getInt("next_update_time");
                            // next_update_time is treated as seconds and converted to milliseconds
                            // for the Handler, so 300 schedules the next sync after 300,000 ms.
                            // This runs even when prediction_data was absent. The executor
                            // thread has no looper, so the sync is posted to the main one.
                            delay = delay * 1000;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NoshUtils.syncEstimatePredictions(context);
                                }
                            }, delay);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts hourly wait statistics into HISTORICALWAIT, one row per date, inside a single
     * transaction. A row is inserted only when no row with the same HISTORICAL_DATE exists; this
     * method never updates existing rows. The transaction commits only with status 0 and a
     * non-empty hourly_stats array. Any exception, such as a missing hourly_stats key, rolls back
     * every insert from this response.
     */
    private void saveHistoricalData(Context context, JSONObject json) {
        try {
            db.beginTransaction();
            if (json != null) {
                if (json.has("status") && !json.isNull("status")) {
                    db = NoshListDatabaseHelper.getDatabase(context);
                    prefs = NoshListDatabaseHelper.getPreferences(context);
                    if (json.getInt("status") == 0) {
                        JSONArray jsonArray = json.getJSONArray("hourly_stats");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    // Missing numeric fields default to 0.
                                    int wait_peak = 0, max_groups_waiting = 0, historical_date = 0, max_people_waiting = 0, wait_median = 0,
                                            quoted_average = 0, wait_average = 0;
                                    // Without a waits field the ten slots stay null, and the WAIT
                                    // columns are written as null. With one, the split result
                                    // replaces the array and needs at least ten values. split
                                    // drops trailing empty fields, so "1,2,3" or a list ending in
                                    // empty fields makes the WAIT lookups throw and rolls back the
                                    // whole response.
                                    String[] wait_data = new String[10];
                                    if (jsonObject.has("wait_peak")) {
                                        wait_peak = jsonObject.getInt("wait_peak");
                                    }
                                    if (jsonObject.has("max_groups_waiting")) {
                                        max_groups_waiting = jsonObject.getInt("max_groups_waiting");
                                    }
                                    if (jsonObject.has("waits")) {
                                        wait_data = jsonObject.getString("waits").split(",");
                                    }
                                    if (jsonObject.has("date")) {
                                        historical_date = jsonObject.getInt("date");
                                    }
                                    if (jsonObject.has("max_people_waiting")) {
                                        max_people_waiting = jsonObject.getInt("max_people_waiting");
                                    }
                                    if (jsonObject.has("wait_median")) {
                                        wait_median = jsonObject.getInt("wait_median");
                                    }
                                    if (jsonObject.has("quoted_average")) {
                                        quoted_average = jsonObject.getInt("quoted_average");
                                    }
                                    if (jsonObject.has("wait_average")) {
                                        wait_average = jsonObject.getInt("wait_average");
                                    }
                                    // The date is compared as quoted text in the WHERE clause. The
                                    // cursor is closed in finally even if building the row throws.
                                    Cursor historicalCursor = db.query("HISTORICALWAIT", null, "HISTORICAL_DATE='" + historical_date + "'", null, null, null, null);
                                    try {
                                    if (!historicalCursor.moveToNext()) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("WAIT_PEAK", wait_peak);
                                        contentValues.put("MAX_GROUPS_WAITING", max_groups_waiting);
                                        contentValues.put("WAIT_1", wait_data[0]);
                                        contentValues.put("WAIT_2", wait_data[1]);
                                        contentValues.put("WAIT_3", wait_data[2]);
                                        contentValues.put("WAIT_4", wait_data[3]);
                                        contentValues.put("WAIT_5", wait_data[4]);
                                        contentValues.put("WAIT_6", wait_data[5]);
                                        contentValues.put("WAIT_7", wait_data[6]);
                                        contentValues.put("WAIT_8", wait_data[7]);
                                        contentValues.put("WAIT_9", wait_data[8]);
                                        contentValues.put("WAIT_10_PLUS", wait_data[9]);
                                        contentValues.put("HISTORICAL_DATE", historical_date);
                                        contentValues.put("MAX_PEOPLE_WAITING", max_people_waiting);
                                        contentValues.put("WAIT_MEDIAN", wait_median);
                                        contentValues.put("QUOTED_AVERAGE", quoted_average);
                                        contentValues.put("WAIT_AVERAGE", wait_average);
                                        db.insert("HISTORICALWAIT", null, contentValues);
                                    }
                                    } finally {
                                        historicalCursor.close();
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the hosted widget settings, writing a default for most keys the response lacks so
     * stale values are replaced. All writes go into one editor that is applied at the end. If any
     * read throws, for example an average_waittime that is not a number, nothing from this
     * response is saved and no broadcast is sent.
     */
    private void saveWidgetSettings(Context context, JSONObject json) {
        if (json != null) {
            if (json.has("status") && !json.isNull("status")) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    if (json.has("color_title")) {
                        editor.putString("color_title", json.getString("color_title"));
                    } else {
                        editor.putString("color_title", "666666");
                    }
                    if (json.has("color_linktext")) {
                        editor.putString("color_linktext", json.getString("color_linktext"));
                    } else {
                        editor.putString("color_linktext", "66cc00");
                    }
                    if (json.has("display_times")) {
                        editor.putBoolean("display_times", json.getBoolean("display_times"));
                    } else {
                        editor.putBoolean("display_times", false);
                    }
                    if (json.has("color_borders")) {
                        editor.putString("color_borders", json.getString("color_borders"));
                    } else {
                        editor.putString("color_borders", "cccccc");
                    }
                    if (json.has("message_title_when_inactive")) {
                        editor.putString("message_title_when_inactive", json.getString("message_title_when_inactive"));
                    } else {
                        editor.putString("message_title_when_inactive", "Not Available");
                    }
                    if (json.has("color_bg")) {
                        editor.putString("color_bg", json.getString("color_bg"));
                    } else {
                        editor.putString("color_bg", "ffffff");
                    }
                    if (json.has("place_custom_url")) {
                        editor.putString("place_custom_url", json.getString("place_custom_url"));
                    }
                    if (json.has("waitlist_display")) {
                        editor.putString("waitlist_display", json.getString("waitlist_display"));
                    } else {
                        // The default joins business_name and Waitlist with no space, so "Cafe"
                        // becomes "CafeWaitlist" and an unset name gives just "Waitlist".
                        editor.putString("waitlist_display", prefs.getString("business_name", "") + "Waitlist");
                    }
                    if (json.has("widget_size_option")) {
                        editor.putString("widget_size_option", json.getString("widget_size_option"));
                    } else {
                        editor.putString("widget_size_option", "auto");
                    }
                    if (json.has("widgetid")) {
                        editor.putString("widgetid", json.getString("widgetid"));
                    }
                    if (json.has("average_waittime")) {
                        editor.putInt("average_waittime", json.getInt("average_waittime"));
                    } else {
                        editor.putInt("average_waittime", 5);
                    }
                    if (json.has("hosted_widget_html")) {
                        editor.putString("hosted_widget_html", json.getString("hosted_widget_html"));
                    } else {
                        editor.putString("hosted_widget_html", "");
                    }
                    if (json.has("display_type")) {
                        editor.putInt("display_type", json.getInt("display_type"));
                    } else {
                        editor.putInt("display_type", 1);
                    }


                    if (json.has("add_yourself")) {
                        editor.putString("add_yourself", json.getString("add_yourself"));
                    } else {
                        editor.putString("add_yourself", "Add Yourself");
                    }
                    if (json.has("auto_add_preference")) {
                        editor.putString("auto_add_preference", json.getString("auto_add_preference"));
                    } else {
                        editor.putString("auto_add_preference", "disabled");
                    }
                    if (json.has("hosted_status")) {
                        editor.putBoolean("hosted_status", json.getBoolean("hosted_status"));
                    } else {
                        editor.putBoolean("hosted_status", true);
                    }
                    if (json.has("message_desc_when_inactive")) {
                        editor.putString("message_desc_when_inactive", json.getString("message_desc_when_inactive"));
                    } else {
                        editor.putString("message_desc_when_inactive", "Sorry, the option to add yourself to our waitlist isn't available right now.");
                    }
                    if (json.has("hide_notes")) {
                        editor.putBoolean("hide_notes", json.getBoolean("hide_notes"));
                    } else {
                        editor.putBoolean("hide_notes", false);
                    }
                    if (json.has("edit_mode")) {
                        editor.putString("edit_mode", json.getString("edit_mode"));
                    }

                    if (json.has("color_subtext")) {
                        editor.putString("color_subtext", json.getString("color_subtext"));
                    } else {
                        editor.putString("color_subtext", "999999");
                    }
                    if (json.has("color_rows")) {
                        editor.putString("color_rows", json.getString("color_rows"));
                    } else {
                        editor.putString("color_rows", "ffffff");
                    }
                    if (json.has("hide_phone")) {
                        editor.putBoolean("hide_phone", json.getBoolean("hide_phone"));
                    } else {
                        editor.putBoolean("hide_phone", false);
                    }
                    if (json.has("party_size_optional")) {
                        editor.putBoolean("party_size_optional", json.getBoolean("party_size_optional"));
                    } else {
                        editor.putBoolean("party_size_optional", false);
                    }
                    if (json.has("action_eta_text")) {
                        editor.putString("action_eta_text", json.getString("action_eta_text"));
                    } else {
                        editor.putString("action_eta_text", "Make Reservation");
                    }
                    if (json.has("assignment_label")) {
                        editor.putString("assignment_label", json.getString("assignment_label"));
                    } else {
                        editor.putString("assignment_label", "Assignments");
                    }

                    if (json.has("action_waitlist_type")) {
                        editor.putString("action_waitlist_type", json.getString("action_waitlist_type"));
                    } else {
                        editor.putString("action_waitlist_type", "link");
                    }

                    if (json.has("confirmation_html_position")) {
                        editor.putString("confirmation_html_position", json.getString("confirmation_html_position"));
                    } else {
                        editor.putString("confirmation_html_position", "bottom");
                    }

                    if (json.has("confirmation_html")) {
                        editor.putString("confirmation_html", json.getString("confirmation_html"));
                    } else {
                        editor.putString("confirmation_html", "");
                    }
                    if (json.has("phone_optional")) {
                        editor.putBoolean("phone_optional", json.getBoolean("phone_optional"));
                    } else {
                        editor.putBoolean("phone_optional", false);
                    }

                    // Only isRemoteAddingAllow is set here. Unlike saveEnterpriseSettings, this
                    // method leaves isAutoAddingAllow unchanged.
                    if (json.has("remote_adding")) {
                        if (json.getString("remote_adding").equalsIgnoreCase("enabled") || json.getString("remote_adding").equalsIgnoreCase("auto_add")) {
                            editor.putBoolean("isRemoteAddingAllow", true);
                        } else {
                            editor.putBoolean("isRemoteAddingAllow", false);
                        }
                    } else {
                        editor.putBoolean("isRemoteAddingAllow", false);
                    }

                    if (json.has("hosted_widget_html_position")) {
                        editor.putString("hosted_widget_html_position", json.getString("hosted_widget_html_position"));
                    } else {
                        editor.putString("hosted_widget_html_position", "bottom");
                    }
                    if (json.has("display_only")) {
                        editor.putBoolean("display_only", json.getBoolean("display_only"));
                    } else {
                        editor.putBoolean("display_only", false);
                    }
                    if (json.has("action_eta_type")) {
                        editor.putString("action_eta_type", json.getString("action_eta_type"));
                    } else {
                        editor.putString("action_eta_type", "link");
                    }
                    if (json.has("widget_quick_notes")) {
                        editor.putBoolean("widget_quick_notes", json.getBoolean("widget_quick_notes"));
                    } else {
                        editor.putBoolean("widget_quick_notes", false);
                    }
                    if (json.has("widget_notes_required")) {
                        editor.putBoolean("widget_notes_required", json.getBoolean("widget_notes_required"));
                    } else {
                        editor.putBoolean("widget_notes_required", false);
                    }
                    // email_required is copied only when collect_email is present and is not none.
                    // Every other case stores no.
                    if (json.has("collect_email")) {
                        editor.putString("collect_email", json.getString("collect_email"));
                        if (json.has("email_required") && !json.getString("collect_email").equalsIgnoreCase("none")) {
                            editor.putString("email_required", json.getString("email_required"));
                        } else {
                            editor.putString("email_required", "no");
                        }
                    } else {
                        editor.putString("collect_email", "none");
                        editor.putString("email_required", "no");
                    }

                    if (json.has("advance_scheduling_minute")) {
                        editor.putLong("advance_scheduling_minute", json.getLong("advance_scheduling_minute"));
                    } else {
                        editor.putLong("advance_scheduling_minute", 0L);
                    }
                    if (json.has("assignment_display")) {
                        editor.putString("assignment_display", json.getString("assignment_display"));
                    } else {
                        editor.putString("assignment_display", "Hide");
                    }

                    if (json.has("action_waitlist_text")) {
                        editor.putString("action_waitlist_text", json.getString("action_waitlist_text"));
                    } else {
                        editor.putString("action_waitlist_text", "Join Waitlist");
                    }

                    if (json.has("custom_confirm_message")) {
                        editor.putString("custom_confirm_message", json.getString("custom_confirm_message"));
                    } else {
                        editor.putString("custom_confirm_message", "");
                    }
                    if (json.has("auto_remove_after")) {
                        editor.putInt("auto_remove_after", json.getInt("auto_remove_after"));
                    } else {
                        editor.putInt("auto_remove_after", 60);
                    }
                    if (json.has("removal_notification_text")) {
                        editor.putString("removal_notification_text", json.getString("removal_notification_text"));
                    } else {
                        editor.putString("removal_notification_text", "");
                    }
                    if (json.has("date_format")) {
                        editor.putString("date_format", json.getString("date_format"));
                    } else {
                        editor.putString("date_format", "MM-dd-yyyy");
                    }
                    boolean sendNotification = false;
                    // Template names are collected into a set, so duplicates collapse. Without
                    // kiosk_templates the stored set is left as it was.
                    if (json.has("kiosk_templates")) {
                        JSONArray arr = json.getJSONArray("kiosk_templates");
                        Set<String> templateList = new HashSet<>();
                        for (int i = 0; i < arr.length(); i++) {
                            templateList.add(String.valueOf(arr.getString(i)));
                        }
                        editor.putStringSet("KIOSK_TEMPLATE_LIST", templateList);
                    }
                    if (json.has("kiosk_main_view_html")) {
                        editor.putString("KIOSK_CUSTOM_MAIN_HTML", json.getString("kiosk_main_view_html"));
                        sendNotification = true;
                    }
                    if (json.has("kiosk_joinwaitlist_html")) {
                        editor.putString("KIOSK_JOIN_WAITLIST_HTML", json.getString("kiosk_joinwaitlist_html"));
                        sendNotification = true;
                    }
                    if ((json.has("kiosk_addreservation_html"))) {
                        editor.putString("KIOSK_ADD_RESERVATION_HTML", json.getString("kiosk_addreservation_html"));
                        sendNotification = true;
                    }
                    if (json.has("kiosk_confirmation_html")) {
                        editor.putString("KIOSK_CONFIRMATION_HTML", json.getString("kiosk_confirmation_html"));
                        sendNotification = true;
                    }
                    editor.apply();
                    // kiosk_html_update goes out only when at least one kiosk HTML key was
                    // present. The data-received broadcast follows every successful apply.
                    if (sendNotification) {
                        NoshUtils.sendBroadcastAction(this.context, "kiosk_html_update");
                    }
                    NoshUtils.sendDataReceivedBroadcast(this.context);
                } catch (
                        Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Function to save default tables details
     */
    private void saveTableNumbers(Context context, JSONObject json) {
        // Stores the table number list under tablenumbers as JSON text. With status 0, a non-empty
        // tables_numbers array is stored as sent, an empty array changes nothing, and a missing or
        // null key stores the default 1 to 30. Any status present refreshes db and prefs from the
        // given Context first.
        AppLogger.log(context, "Get table numbers from server Response", "AT:- Response on Switching to settings screen [" + json + "]");
        if (json != null) {
            try {
                if (json.has("status") && !json.isNull("status")) {
                    db = NoshListDatabaseHelper.getDatabase(context);
                    prefs = NoshListDatabaseHelper.getPreferences(context);
                    if (json.getInt("status") == 0) {
                        if (json.has("tables_numbers") && !json.isNull("tables_numbers")) {
                            JSONArray dataArray = json.getJSONArray("tables_numbers");
                            if (dataArray != null && dataArray.length() > 0) {
                                if (prefs == null) {
                                    prefs = NoshListDatabaseHelper.getPreferences(this.context);
                                }
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putString("tablenumbers", dataArray.toString());
                                prefsEditor.apply();
                            }
                        } else {
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // Arrays.toString writes "[1, 2, 3, ...]" with a space after each
                            // comma, while the branch above stores JSONArray text such as
                            // "[1,2,3]". Both forms end up under the same key.
                            prefsEditor.putString("tablenumbers", Arrays.toString(new int[]{1,
                                    2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                                    14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
                                    24, 25, 26, 27, 28, 29, 30}));
                            prefsEditor.apply();
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Replaces all quick notes. When status is 0 and notes is present and non-null, every NOTES
     * row is deleted immediately on this thread, and SaveQuickNotesTask inserts the new ones
     * later. An empty array therefore just clears the notes. A missing or null notes key leaves
     * them untouched.
     */
    private void saveQuickNotes(Context context, JSONObject json) {
        AppLogger.log(context, "Get Quick notes from server Response", "AT:- Response on Switching to settings screen [" + json + "]");
        if (json != null) {
            try {
                if (json.has("status") && !json.isNull("status")) {
                    db = NoshListDatabaseHelper.getDatabase(context);
                    prefs = NoshListDatabaseHelper.getPreferences(context);
                    if (json.getInt("status") == 0) {
                        if (json.has("notes") && !json.isNull("notes")) {
                            JSONArray dataArray = json.getJSONArray("notes");
                            if (db == null) {
                                db = NoshListDatabaseHelper.getDatabase(this.context);
                            }
                            db.delete("NOTES", null, null);
                            if (dataArray != null && dataArray.length() > 0) {
                                new SaveQuickNotesTask(this.context, dataArray).execute((Void) null, null, null);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "JSONException", "Details:- [ " + exceptionString + " ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
        }
    }

    /**
     * Stores a positive sync_date as text under server_sync_time, then starts SaveServerLogsTask
     * with the data array, even when it is empty. A missing data key throws and is only printed,
     * after the sync time may already have been stored.
     */
    private void saveServerLogs(Context context, JSONObject json) {
        if (json != null) {
            try {
                if (json.has("sync_date") && json.getLong("sync_date") > 0) {
                    this.prefs.edit().putString("server_sync_time", String.valueOf(json.getLong("sync_date"))).apply();
                }
                JSONArray dataArray = json.getJSONArray("data");
                if (dataArray != null) {
                    new SaveServerLogsTask(this.context, dataArray).execute((Void) null, null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Syncs the server log array through ServerManager.syncServerLogs in one transaction, then
     * broadcasts on the main thread.
     */
    private static class SaveServerLogsTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveServerLogsTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            Context context = contextRef.get();
            ServerManager db = new ServerManager(context);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
                try {
                    mDatabase.beginTransaction();
                    db.syncServerLogs(data);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }


    /**
     * Starts SaveServersTask when the servers array has entries. A missing key throws and is only
     * printed.
     */
    private void saveServers(Context context, JSONObject json) {
        if (json != null) {
            try {
                JSONArray arr = json.getJSONArray("servers");
                if (arr != null && arr.length() > 0) {
                    SaveServersTask saveServersTask = new SaveServersTask(this.context, arr);
                    saveServersTask.execute((Void) null, null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Syncs servers through ServerManager.syncServers in one transaction. It then triggers a
     * server resource sync.
     */
    private static class SaveServersTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveServersTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            Context context = contextRef.get();
            ServerManager db = new ServerManager(context);
            try {
                SQLiteDatabase mDatabase = NoshListDatabaseHelper.getDatabase(context);
                try {
                    mDatabase.beginTransaction();
                    db.syncServers(data);
                    mDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    StringWriter exceptionString = new StringWriter();
                    ex.printStackTrace(new PrintWriter(exceptionString));
                    AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
                } finally {
                    mDatabase.endTransaction();
                }
                // After the sync, once INITIAL_SYNC_COMPLETED is true, server resources are synced
                // from the worker thread. onFinished syncs them again on the main thread in every
                // case, so after initial sync the call runs twice per response.
                SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
                boolean isInitialSyncCompleted = prefs.getBoolean("INITIAL_SYNC_COMPLETED", false);
                if (isInitialSyncCompleted) {
                    NoshUtils.syncServerResources(context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
            NoshUtils.syncServerResources(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

    /**
     * Upserts each room from the rooms array, deletes every RESOURCEROOM row whose id was not in
     * the response, and then starts ResourceSyncService. Any exception, including one during an
     * upsert, skips both the delete and the service start. A response without rooms does nothing.
     */
    private void saveRooms(Context context, JSONObject json) {
        StringBuilder roomIds = new StringBuilder();

        if (json != null) {
            if (json.has("rooms")) {
                try {
                    RoomRepository roomRepo = new RoomRepository(this.context);
                    JSONArray roomsArray = json.getJSONArray("rooms");

                    for (int i = 0; i < roomsArray.length(); i++) {
                        JSONObject roomJson = roomsArray.getJSONObject(i);
                        RoomRatio room = new RoomRatio(roomJson);

                        roomRepo.upsertRoom(room);

                        if (!roomIds.toString().isEmpty()) {
                            roomIds.append(",");
                        }
                        // Each id is quoted by sqlEscapeString before it goes into the NOT IN
                        // list, so ids 3 and 7 give '3','7'.
                        roomIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(room.getRoomId())));
                    }

                    String deleteIds = roomIds.toString();
                    Intent accountResourceSyncIntentNew = new Intent(context, ResourceSyncService.class);
                    // The delete uses the instance's db field directly, outside any transaction
                    // shared with the upserts.
                    db.delete("RESOURCEROOM", "RESOURCEROOMID NOT IN (" + deleteIds + ")", null);
                    context.startService(accountResourceSyncIntentNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the settings request from preferences, hands it to PostRequestStore to send, and logs
     * the parameters sent.
     */
    private void sendSettings() {
        PostRequest settingsRequest = buildSettingsRequest();
        PostRequestStore requestStore = new PostRequestStore(context);
        requestStore.sendRequest(settingsRequest);
        AppLogger.log(context, "Update Settings on Enterprise call", "AT:- When start setting screen [" + settingsRequest.getParameters() + "]");
    }

    /**
     * Collects current settings from preferences, each with the fallback shown, into name/value
     * pairs for api/updatesettings. The request gets the next object id from PostRequestStore and
     * is marked as not restaurant data.
     */
    private PostRequest buildSettingsRequest() {
        List<NameValue> settings = new ArrayList<NameValue>();
        prefs = NoshListDatabaseHelper.getPreferences(context);
        // placeId defaults to 0, so an unset place is sent as "0".
        settings.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0))));

        settings.add(new NameValue("auto_remove_after", prefs.getString("maxAutoRemoveTime", "10")));
        settings.add(new NameValue("customer_type", prefs.getString("customer_type", "groups")));
        settings.add(new NameValue("schedule_type", prefs.getString("schedule_type", "reservations")));
        // Several texts fall back first to a second preference, for example waitlist_add_text to
        // defaultWaitlistAddText, and then to an empty string.
        settings.add(new NameValue("waitlist_add_text", prefs.getString("waitlist_add_text", prefs.getString("defaultWaitlistAddText", ""))));
        settings.add(new NameValue("waitlist_eta_text", prefs.getString("waitlist_eta_text", prefs.getString("defaultWaitlistEtaText", ""))));
        settings.add(new NameValue("notification_text", prefs.getString("notification_text", prefs.getString("defaultNotification", ""))));
        settings.add(new NameValue("voice_call_file", prefs.getString("voice_call_file", "NL1.mp3")));
        settings.add(new NameValue("second_notification_type", prefs.getString("seconCallText", "call")));
        settings.add(new NameValue("second_notification_text", prefs.getString("second_notification_text", "")));
        settings.add(new NameValue("confirmation_text_setting", prefs.getString("confirmation_text_setting", "on")));

        // The stored timezone position defaults to 5, and a negative position is replaced by 5.
        // The entry at that position in timezone_entries is cut at its first space, and only the
        // first word is sent. The position must lie within the array.
        int timezone_index = prefs.getInt("timezone", 5);
        timezone_index = timezone_index >= 0 ? timezone_index : 5;
        String timezone = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(ArrayRes.timezone_entries))).get(timezone_index).split(" ")[0];

        settings.add(new NameValue("timezone", timezone));

        // user_controlled_tz is sent only when true; false is left out rather than sent.
        // enable_resource_management_feature, by contrast, is always sent.
        boolean user_controlled_tz = prefs.getBoolean("user_controlled_tz", false);
        if (user_controlled_tz) {
            settings.add(new NameValue("user_controlled_tz", (user_controlled_tz == true) ? "true" : "false"));
        }

        boolean enable_resource_management_feature = prefs.getBoolean("enable_resource_management_feature", false);
        settings.add(new NameValue("enable_resource_management_feature", (enable_resource_management_feature == true) ? "true" : "false"));

        PostRequest settingsRequest = new PostRequest(context, settings, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatesettings");
        PostRequestStore requestStore = new PostRequestStore(context);
        settingsRequest.setObjectId(requestStore.nextObjectId());
        settingsRequest.setRestaurantData(false);

        return settingsRequest;
    }

    /**
     * Builds and queues one Volley GET request. The URL is the base address plus path, or url
     * itself when it points at the storage host, and api/v3/get_resources also gets a date
     * parameter. The response is handed to BackgroundExecutor and dispatched on action, or on type
     * when no action matches. Nothing is queued while CommonListApp is in silent mode, which the
     * 403 handler switches on.
     */
    public void sendRequest() {
        // Installs a new process-wide CookieManager on every call, so cookies kept by the previous
        // default handler are no longer used by later connections.
        CookieHandler.setDefault(new CookieManager());
        NoshListDatabaseHelper.getPreferences(context).getBoolean("securityEnableSetting", false);

        String url = "https://www.backend.example/" + getPath();

        // Full URLs are recognized only by containing the storage host name checked here. Every
        // other url is treated as a relative endpoint, and the request goes to the base address
        // plus path, so path must be set for those.
        if (this.url.contains("storage.googleapis")) {
            url = this.url;
        }

        if (this.url.equals("api/v3/get_resources")) {
            prefs = NoshListDatabaseHelper.getPreferences(context);
            String initialSyncCompletedDate = prefs.getString("RESOURCE_SYNC_DATE_KAL", "");

            if (!initialSyncCompletedDate.isEmpty()) {
                // The stored resource sync time minus 15000 ms is passed to NoshUtils.toSeconds
                // and appended as &date. For a stored 100000, the value 85000 is converted. No
                // date is added before saveResources has stored a sync time.
                Long deltaDate = Long.valueOf(initialSyncCompletedDate) - 15000;
                String date = NoshUtils.toSeconds(String.valueOf(deltaDate));
                url = url + "&date=" + date;
            }
        }

        Request jsObjRequest = null;
        // Volley calls these listeners on the main thread. handleResponse moves all parsing and
        // database work onto BackgroundExecutor.
        jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject json) {
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Long.toString(prefs.getLong("placeId", 0));

                        // Cases are exact, case-sensitive string matches on action.
                        switch (action) {
                            case "api/tables":
                                saveTableNumbers(context, json);
                                break;
                            case "api/notes":
                                saveQuickNotes(context, json);
                                break;
                            case "getServerLogs":
                                saveServerLogs(context, json);
                                break;
                            case "getServers":
                                saveServers(context, json);
                                break;
                            case "api/room":
                                saveRooms(context, json);
                                break;
                            case "api/get_user_alerts":
                                saveUserAlerts(context, json);
                                break;
                            case "api/place":
                                savePlaceInfo(context, json);
                                break;
                            case "api/get_place_resource_statuses":
                                savePlaceResourceStatuses(context, json);
                                break;
                            case "api/allpredictions":
                                // A positive NoshUtils.serviceSize selects the single-size merge,
                                // and is reset to 0 before the merge. Only the next predictions
                                // response after it is set is merged; later ones replace the
                                // stored map.
                                if (NoshUtils.serviceSize > 0) {
                                    NoshUtils.serviceSize = 0;
                                    updatePrediction(json);
                                } else {
                                    savePredictions(context, json);
                                }
                                break;
                            case "api/custom_message_details":
                                broadcastMessage(context, json);
                                break;
                            case "api/get_historical_data":
                                saveHistoricalData(context, json);
                                break;
                            case "api/get_widget_settings":
                                saveWidgetSettings(context, json);
                                break;
                            case "api/layout_elements":
                                saveLayoutElements(context, json);
                                break;
                            case "api/v2/get_international_plans":
                                saveInternationalData(json);
                                break;
                            case "api/get_party_resource_info_update":
                                updatePartyResourceInfo(context, json);
                                break;
                            case "api/v3/get_resources":
                                saveResources(context, json);
                                break;
                            case "api/get_resource_group":
                                saveGroups(context, json);
                                break;
                            case "api/get_resource_group_layout":
                                saveResourceGroupLayouts(context, json);
                                break;
                            case "api/get_resource_layout":
                                saveLayouts(context, json);
                                break;
                            case "api/get_resource_statuses":
                                saveResourceStatuses(context, json);
                                break;
                            default:
                                // type is compared ignoring case. Any type outside these six,
                                // including the empty default, discards the response.
                                if (type.equalsIgnoreCase("enterprise")) {
                                    saveEnterpriseSettings(context, json);
                                } else if (type.equalsIgnoreCase("language")) {
                                    saveLanguage(context, json, "customer");
                                } else if (type.equalsIgnoreCase("languagefront")) {
                                    saveLanguage(context, json, "app");
                                } else if (type.equalsIgnoreCase("languagefronttemp")) {
                                    saveLanguage(context, json, "apptemp");
                                } else if (type.equalsIgnoreCase("mappings")) {
                                    saveLanguageMappings(context, json, "customer");
                                } else if (type.equalsIgnoreCase("mappingsfront")) {
                                    saveLanguageMappings(context, json, "app");
                                }
                                break;
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and missing connections update connectivity through CommonListApp
                // before any status code is checked.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    CommonListApp.updateConnectivity(true, context);
                }

                if (error.networkResponse != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    int errorCode = networkResponse.statusCode;

                    // Only 403 is acted on; 500 and every other code are ignored.
                    switch (errorCode) {
                        case 500:
                            break;
                        case 403:
                            AppLogger.log(context, "Perform logout on 403 volley get", "Get Request");
                            boolean isLoggedIn = prefs.getBoolean("hasCompletedLogin", false);
                            long placeID = prefs.getLong("placeId", 0);
                            // For a logged-in user with a place id, every queued request is
                            // cancelled, silent mode is switched on so sendRequest stops queueing,
                            // and login403receiver is broadcast. Otherwise the pending POSTREQUEST
                            // rows are deleted, the user is logged out and the request tables are
                            // cleared. All data is also cleared when either party sync cursor is
                            // stored.
                            if (isLoggedIn == true && placeID > 0) {
                                // The filter accepts every request, so cancelAll drops all
                                // requests in the shared queue, not only this manager's.
                                RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                                    @Override
                                    public boolean apply(Request request) {
                                        return true;
                                    }
                                });
                                CommonListApp.setSilentMode(true);
                                NoshUtils.sendBroadcastAction(context, "login403receiver");
                            } else {
                                db.execSQL("DELETE from POSTREQUEST");
                                NoshUtils.logout(context);
                                NoshUtils.clearRequestTables(context);
                                String SyncPartiesCursor = prefs.getString("SyncPartiesCursor", "");
                                String syncPartyRequestCursor = prefs.getString("syncPartyRequestCursor", "");
                                if (SyncPartiesCursor.length() > 0 || syncPartyRequestCursor.length() > 0) {
                                    NoshUtils.clearAllData(context);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                try {
                    String userAgent = context.getResources().getString(StringIds.app_name) + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
                    String sessionID = prefs.getString("", "");
                    headers.put("User-agent", userAgent);
                    headers.put("Cookie", "RHSID00=" + sessionID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return headers;
            }


            @Override
            public Request.Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        DefaultRetryPolicy policy = new DefaultRetryPolicy(0, -1, 1.0F);
        jsObjRequest.setRetryPolicy(policy);
        // Turns off HTTP keep-alive for the whole process through the system property, not just
        // for this request.
        System.setProperty("http.keepAlive", "false");
        if (!CommonListApp.isSilentMode()) {
            RequestQueueHolder.getInstance(context).add(jsObjRequest);
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    /**
     * Changes only the dispatch key, so a request can fetch url while its response is handled as
     * another action. A later setUrl call overwrites it.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Sets url and action together. Call setAction after this to route the response differently.
     */
    public void setUrl(String url) {
        this.url = url;
        this.action = url;
    }

    /**
     * Each status carries a fixed integer code, returned by getCode, from 0 for preparing up to 4
     * for failed.
     */
    public enum GetRequestStatus {
        GetRequestStatusPreparing(0),
        GetRequestStatusReadyToSend(1),
        GetRequestStatusSending(2),
        GetRequestStatusSent(3),
        GetRequestStatusFailed(4);
        int code;

        GetRequestStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Saves notes through NoteDatabase.saveNotes without opening a transaction here; any exception
     * is logged, and onFinished still broadcasts. It runs after saveQuickNotes has already deleted
     * the old notes, so a failure leaves the notes table without them.
     */
    private static class SaveQuickNotesTask extends AsyncTask<Void, Void, Void> {

        private JSONArray data;
        private WeakReference<Context> contextRef;

        SaveQuickNotesTask(Context context, JSONArray arr) {
            contextRef = new WeakReference<Context>(context);
            data = arr;
        }

        /**
         * Runs at the lowest thread priority on the worker thread, like the other tasks. The
         * Context may be null if it has been collected.
         */
        protected Void runInBackground(Void... voids) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            Context context = contextRef.get();
            NoteDatabase db = new NoteDatabase(context);
            try {
                db.saveNotes(data);
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionString = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionString));
                AppLogger.logError(context, "Exception", "Details:- [ " + exceptionString + " ]");
            }
            return null;
        }

        protected void onFinished(Void result) {
            Context context = contextRef.get();
            NoshUtils.sendDataReceivedBroadcast(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }
}
