/*
 * Turns one push payload into local actions for a waitlist app: the constructor loads preferences
 * and processes the payload at once, and nothing happens unless login has completed.
 * processPayload copies payload flags and timestamps into fields and runs logout and log-upload
 * requests right away, then dispatchNotification acts on at most one main sync flag in a fixed
 * priority order, then on rooms and alerts, then records the party-request update time. Bursts of
 * syncs are spaced out with call times and queue flags kept in shared preferences, and
 * java.util.Timer starts the deferred services. A server logout goes through a Volley POST whose
 * reply or error can trigger a full local logout, and a log upload runs as an AsyncTask that posts
 * a multipart form.
 */
package app.waitlist2;

import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.ResourceStatusSyncService;
import com.velmerex.list.NoshList.util.ResourceSyncService;

import app.resources.DrawableIds;
import app.resources.StringIds;

import analytics.AppLogger;

import app.util.IntentOrJsonReader;
import app.util.ZipArchiver;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;

import network.RequestQueueHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PushNotificationHandler {
    /**
     * Used for preferences, database access, services, notifications and activity launches; every
     * method of this instance reads it.
     */
    private Context context;
    private JSONObject payload ;
    private SharedPreferences preferences;
    /**
     * Sender device id from the payload. When it equals the "new_device_id" preference, most sync
     * branches return early, because the change came from this device.
     */
    private String originDeviceId;
    /**
     * Set from "party_requests_updated"; in dispatchNotification it is only checked if
     * partiesUpdated is false.
     */
    private boolean partyRequestsUpdated;
    /**
     * Parsed from "last_party_update" in epoch seconds and compared with the stored
     * "gcmPartyRequestUpdateTime"; stays 0 when the payload has no party-request flag.
     */
    private long partyRequestUpdate;
    /**
     * Parsed from "last_party_update" when parties changed; saved as "gcmPartyUpdateTime" and
     * written into several log lines.
     */
    private long lastPartyUpdate;
    private boolean partiesUpdated;
    /**
     * Raw "resource_layout_updated" value when it is not one of the three known action words;
     * passed to the group-layout sync as a layout id.
     */
    private String resourceLayoutId;
    /**
     * Settings update time from the payload; a settings sync runs only when it differs from the
     * stored "gcmSettingUpdateTime".
     */
    private long settingUpdate;
    private boolean settingsUpdated;
    private boolean resync;
    /**
     * serverUpdated is set for the value "true"; customServerUpdated is set for any other value
     * except "false".
     */
    private boolean serverUpdated, customServerUpdated;
    private boolean customResourceLayoutUpdated, groupsUpdated;
    private boolean layoutsUpdated, resourceLayoutMappingsUpdated;
    /**
     * Read from the same "settings_updated" key as settingsUpdated, so both always hold the same
     * value.
     */
    private boolean proSettingsUpdated;
    private boolean roomUpdated;
    private boolean appAlert;
    private boolean clearHistoricalData;
    private boolean resourcesStatusChanged;
    private boolean placeResourcesStatusChanged;
    private boolean resourceFetchStatuses;
    /**
     * Parsed only when resourcesStatusChanged is set, and saved as "gcmResourceUpdateTime" in the
     * place-resources branch.
     */
    private long resourceUpdate;
    /**
     * The pending flag and its service value are set together, only for a non-empty
     * "clear_assignment" value.
     */
    private boolean clearAssignmentPending;
    private String clearAssignment, serverUpdatedValue;

    /**
     * Does all the work during construction: the preferences must be loaded before processPayload,
     * because processPayload reads the login flag and stores timestamps through them. Each push
     * needs a new instance, since several flags depend on field defaults and only five are reset.
     */
    public PushNotificationHandler(Context context, JSONObject extras){
        this.context = context;
        this.payload = extras;
        preferences = NoshListDatabaseHelper.getPreferences(context);
        processPayload();
    }

    /**
     * Deletes waitlist data older than 24 hours in two passes. Parties without an ETA are aged by
     * MODIFIEDDATE, and parties with a positive ETA are aged by that ETA. Parties whose status is
     * "waiting" are never removed. For each old party, the child rows are deleted first, then the
     * party rows, then old party requests. Orphaned customers are also removed when phone-number
     * removal is on. Any exception is printed and swallowed, so a failure partway leaves the rows
     * deleted up to that point.
     */
    private void clearOldParties() {
        try{
            SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);
            SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
            boolean isPrimiumMember = sharedPreferences.getBoolean("is_pro", false);
            boolean isResourceMgmtOn = sharedPreferences.getBoolean("enable_resource_management_feature", false);
            Calendar cal = Calendar.getInstance();
            // 1440 minutes is 24 hours. The cutoff is compared in milliseconds against
            // MODIFIEDDATE and ETA, so both columns are expected to hold epoch milliseconds. Run
            // at 1700086400000 ms, for example, the cutoff is 1700000000000.
            cal.add(Calendar.MINUTE, -1440);
            Cursor cursorWaitlist = db.rawQuery("select P_PK,C_FK from PARTY where "
                            + "(ETA is NULL or ETA <=0) AND status<>'waiting' AND MODIFIEDDATE<"
                            + cal.getTimeInMillis(), null);
            while(cursorWaitlist.moveToNext()){
                // PARTYRESOURCEINFO rows exist only for pro accounts that have resource management
                // on, so they are cleared only in that case.
                if(isPrimiumMember && isResourceMgmtOn) {
                    db.delete("PARTYRESOURCEINFO", "P_FK =" + cursorWaitlist.getInt(0), null);
                }
                // Child rows are deleted while the cursor still yields the party and customer
                // keys; once the PARTY rows are gone, those keys can no longer be looked up.
                db.delete("CUSTOMER", "C_PK=" + cursorWaitlist.getInt(1), null);
                db.delete("NOTIFICATION", "P_FK=" + cursorWaitlist.getInt(0), null);
            }
            // Uses the same condition as the query above, so it removes exactly the parties whose
            // children were just cleared.
            db.delete("PARTY", "(ETA is NULL or ETA <=0) AND status<>'waiting' AND MODIFIEDDATE<"
                    + cal.getTimeInMillis(), null);
            cursorWaitlist.close();
            // Second pass for parties that have a positive ETA: their age is measured by the ETA
            // instead of the modification time.
            Cursor cursorWaitlist2 = db.rawQuery("select P_PK,C_FK from PARTY " +
                    "where ETA is NOT NULL AND ETA >0 AND status<>'waiting' AND ETA <"
                    + cal.getTimeInMillis(), null);
            while(cursorWaitlist2.moveToNext()){
                if(isPrimiumMember && isResourceMgmtOn) {
                    db.delete("PARTYRESOURCEINFO", "P_FK =" + cursorWaitlist2.getInt(0), null);
                }
                db.delete("CUSTOMER", "C_PK=" + cursorWaitlist2.getInt(1), null);
                db.delete("NOTIFICATION", "P_FK="+cursorWaitlist2.getInt(0), null);
            }
            db.delete("PARTY", "ETA is NOT NULL AND ETA >0 AND status<>'waiting' AND ETA <"
                            + cal.getTimeInMillis(), null);
            cursorWaitlist2.close();
            // Party requests have no children here, so they are removed by modification time
            // alone, without a cursor pass.
            db.delete("PARTYREQUEST", "MODIFIEDDATE<" + cal.getTimeInMillis(), null);
            boolean removePhoneNumberSetting=sharedPreferences.getBoolean("remove_customer_phonenumber",false);
            if(removePhoneNumberSetting){
                // Runs after both party deletions, so it also drops customers that just lost their
                // last party, along with any older orphans.
                db.delete("CUSTOMER", "C_PK not in (SELECT DISTINCT(C_FK) from PARTY)", null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls the logout API when the push payload asks for a logout
     */
    private void logoutFromServer(){
        PostRequestStore postRequestStore = new PostRequestStore(context);
        boolean getIsAuthenticateFromPreferences= NoshUtils.isAuthenticated2(context);
        // The logout call is made only for an authenticated session; otherwise only a log entry is
        // written and no local logout follows.
        if(getIsAuthenticateFromPreferences) {
            List<NameValue> parameters = new ArrayList<>();
            PostRequest request = new PostRequest(context, parameters, true,
                    PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/logout");
            boolean isEnabled = false;
            // Takes the next object id from the post-request store so this request is numbered
            // like other queued posts.
            request.setObjectId(postRequestStore.nextObjectId());
            request.setRestaurantData(isEnabled);
            // Sends the request right away through Volley instead of queuing it; the reply handler
            // in executeRequest decides whether to log out locally.
            executeRequest(request);
            AppLogger.log(context, "Perform Logout", "AT:- CommonUtilities class [" + request.getParameters() + "]");
        }else{
            AppLogger.log(context,"Logout API did not execute.", "AT:- CommonUtilities class due to getIsAuthenticateFromPreferences = "
                    + Boolean.toString(getIsAuthenticateFromPreferences));
        }
    }

    /**
     * Uploads the app log and a zipped database backup to the server
     */
    private void uploadLogs(){
        // Starts the upload on the AsyncTask background thread, so file copying and the HTTP post
        // stay off the calling thread.
        new LogUploadTask().execute(null, null, null);
    }

    /**
     * Returns the latest modification time, in epoch milliseconds, across all stored party
     * requests, or 0 when there are none. The query order does not affect the maximum. Callers
     * divide by 1000: for example, requests modified at 1700000000500 and 1700000100900 give
     * 1700000100900, which becomes 1700000100 seconds.
     */
    private long getLatestPartyRequestModifiedTime() {
        PartyRequestStore partyRequestStore = new PartyRequestStore(context);
        long receivedTime = 0;
        List<Party> partyRequests = partyRequestStore.queryPartyRequests(null,
                "ADDEDDATE ASC, NAME COLLATE NOCASE ASC");
        for(int i =0; i<partyRequests.size();i++) {
            Party eachParty = partyRequests.get(i);
            if (receivedTime < eachParty.getModifiedDate().getTime()) {
                receivedTime = eachParty.getModifiedDate().getTime();
            }
        }
        return receivedTime;
    }
    /**
     * Reads the flags of the push payload and acts on them.
     */
    @SuppressWarnings("Convert2Lambda")
    private void processPayload() {
        // Both a completed login and a payload are required; otherwise the push is dropped without
        // any action or log entry.
        if (preferences.getBoolean("hasCompletedLogin", false) && payload != null) {
            try {

                // Resets only the layout, group, mapping, custom-layout and alert flags; the other
                // flags rely on this instance being new.
                processPayloadFlagsReset();

                // The reader returns the given default for keys the payload lacks, and every flag
                // below defaults to false.
                IntentOrJsonReader reader = new IntentOrJsonReader(payload);

                String message = reader.getString("message", "");
                originDeviceId = reader.getString("origin_device_id", "");
                partyRequestsUpdated = reader.getBoolean("party_requests_updated", false);
                partiesUpdated = reader.getBoolean("parties_updated", false);
                settingsUpdated = reader.getBoolean("settings_updated", false);
                resourcesStatusChanged = reader.getBoolean("resources_status_change", false);
                placeResourcesStatusChanged = reader.getBoolean("place_resources_status_change", false);
                resourceFetchStatuses = reader.getBoolean("resource_fetch_statuses", false);
                proSettingsUpdated = reader.getBoolean("settings_updated",false);
                roomUpdated = reader.getBoolean("room_updated",false);
                appAlert = reader.getBoolean("app_alert",false);
                clearHistoricalData = reader.getBoolean("clear_historical_data",false);

                // Missing keys read as "false". "TRUE" sets serverUpdated, "False" sets nothing,
                // and a value such as "42" sets customServerUpdated and keeps "42" in
                // serverUpdatedValue.
                String serverUpdatedString = reader.getString("server_updated", "false");
                if(serverUpdatedString.equalsIgnoreCase("true"))
                  serverUpdated = true;
                else if(!serverUpdatedString.equalsIgnoreCase("false")) {
                    customServerUpdated = true;
                    serverUpdatedValue = serverUpdatedString;
                }

                String resourceLayoutsAction = reader.getString("resource_layout_updated", null);
                // "None" in any letter case counts as no layout action.
                if(resourceLayoutsAction != null && resourceLayoutsAction.equalsIgnoreCase("None"))
                    resourceLayoutsAction = null;
                if (resourceLayoutsAction!=null) {
                    // The three action words must match exactly in case. Any other non-empty
                    // value, such as "17", is treated as a resource layout id; an empty string
                    // sets nothing.
                    if(resourceLayoutsAction.equals("update_resource_layouts"))
                      layoutsUpdated = true;
                    else if(resourceLayoutsAction.equals("update_resource_groups"))
                        groupsUpdated = true;
                    else if(resourceLayoutsAction.equals("update_resource_layout_mappings"))
                        resourceLayoutMappingsUpdated = true;
                    else if(!resourceLayoutsAction.isEmpty()) {
                        customResourceLayoutUpdated = true;
                        resourceLayoutId = resourceLayoutsAction;
                    }
                }
                resync =reader.getBoolean("resync", false);

                // Logout and log upload run before any timestamp parsing, so they still happen
                // even if a later parse fails.
                if(reader.getBoolean("logout", false)==true){
                    logoutFromServer();
                }

                if(reader.getBoolean("reportissue", false)==true){
                    uploadLogs();
                }

                String clearAssignmentService = reader.getString("clear_assignment", "");
                // The service string is only stored here; the assignment sync itself runs in
                // dispatchNotification.
                if(clearAssignmentService != null && !clearAssignmentService.isEmpty()) {
                    clearAssignmentPending = true;
                    clearAssignment = clearAssignmentService; // Store service for later use
                }

                // All four timestamps come from the same "last_party_update" key. Long.parseLong
                // throws for the default "" or for non-digits, and the catch below then skips
                // dispatchNotification entirely. For example, "parties_updated": true with no
                // "last_party_update" performs no sync.
                if(partiesUpdated){
                    String lastUpdatedStr = reader.getString("last_party_update", "");
                    if (lastUpdatedStr != null){
                        this.lastPartyUpdate = Long.parseLong(lastUpdatedStr);
                    }
                }
                if(partyRequestsUpdated){
                    String lastUpdatedStr = reader.getString("last_party_update", "");
                    if (lastUpdatedStr != null){
                        partyRequestUpdate = Long.parseLong(lastUpdatedStr);
                    }
                }
                if(settingsUpdated){
                    String lastUpdatedStr = reader.getString("last_party_update", "");
                    if (lastUpdatedStr != null){
                        settingUpdate = Long.parseLong(lastUpdatedStr);
                    }
                }
                if(resourcesStatusChanged){
                    String lastUpdatedStr = reader.getString("last_party_update", "");
                    if (lastUpdatedStr != null){
                        resourceUpdate = Long.parseLong(lastUpdatedStr);
                    }
                }
                // Runs only after all fields are filled, because dispatchNotification reads them
                // directly rather than taking them as arguments.
                dispatchNotification(message);
            } catch (Exception e) {
                // Any parse or processing error ends handling of this push silently, apart from
                // the printed stack trace.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     *
     * Logout from local
     */
    private void logoutLocally(){
        AppLogger.log(context,"Perform logout", "AT:- When perform logout from app");
        NoshUtils.logout(context);
        NoshUtils.clearRequestTables(context);
        String cursor = preferences.getString("SyncPartiesCursor", "");
        String waitlistCursor = preferences.getString("syncPartyRequestCursor","");
        if(cursor.length() > 0 || waitlistCursor.length() > 0){
            NoshUtils.clearAllData(context);
        }
        Intent intent = new Intent(context, LoginView.class);//Will launch Login Screen
        NoshUtils.sendBroadcastAction(context, "finish_main_screen");
        // NEW_TASK lets an activity start from a non-activity context, and CLEAR_TASK empties the
        // task so Back cannot return to screens from before the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the syncs and shows the notifications that the payload flags ask for
     * @param message message text of the push payload
     */
    private void dispatchNotification(String message) {

        // Compared with originDeviceId in most branches below; with the "" default, any non-empty
        // sender id counts as a different device.
        String newDeviceId  = preferences.getString("new_device_id", "");

        if(clearHistoricalData){
            // Old-data cleanup runs on its own thread and is not awaited, so it can overlap with
            // the syncs started below.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    clearOldParties();
                }
            };
            thread.start();
        }

        // Clear Assignments
        if (clearAssignmentPending) {
            // The assignment value is stored before the sync starts, so it is saved even if the
            // sync fails.
            preferences.edit().putString("clear_assignment_last_sync", clearAssignment).apply();
            NoshUtils.syncResourceInfo(context, this.clearAssignment);
        }

        // Only the first set flag in this else-if chain is handled: parties, party requests,
        // settings, resource statuses, place statuses, resync, groups, layouts, custom layout,
        // mappings, pro settings, server, then custom server.
        if (partiesUpdated) {
            // A return here also skips the room, alert and trailing party-request steps below; the
            // historical cleanup and assignment sync have already started.
            if (originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform All party call, device id is same.");
                return;
            }

            AppLogger.log(context,"NOTIFICATION- All Parties Notification","Details:- [Message="+message+", LastPartyUpdate="+lastPartyUpdate+"]");

            preferences.edit().putLong("gcmPartyUpdateTime", lastPartyUpdate).apply();

            // Spaces out full party syncs. With buffer_secs 10 the window is 10000 ms. If the last
            // call was 4000 ms ago, a timer fires after 6000 ms unless one is already queued, in
            // which case this push relies on the pending timer. At 10000 ms or more, the sync
            // starts now and the call time is stamped.
            final long lastCallTime = preferences.getLong("last_all_party_call_time", 0);
            final int delayTime = preferences.getInt("buffer_secs", 10) * 1000;
            boolean isQueueOn = preferences.getBoolean("queue_on", false);
            final long currentTime = new Date().getTime();
            final long diff = currentTime - lastCallTime;

            final Intent quickSyncIntent = new Intent(context, QuickSyncService.class);
            quickSyncIntent.putExtra("Source","through Push Notification");
            if (diff < delayTime) {
                if (!isQueueOn) {
                    // The timer clears queue_on when it fires, so a push that comes after it
                    // schedules a sync of its own.
                    preferences.edit().putBoolean("queue_on", true).apply();
                    // Each deferred sync gets its own Timer, and the task cancels it when it
                    // finishes, which ends the timer thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            preferences.edit().putBoolean("queue_on", false).apply();
                            try {
                                // No sync starts while either running flag is set, and this push
                                // does not retry it later.
                                if (!preferences.getBoolean("isWaitlistRunning", false)
                                        && !preferences.getBoolean("isRegularRunning", false)) {
                                    context.startService(quickSyncIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            timer.cancel();
                        }
                    }, delayTime - diff);
                }
            }else{
                // The call time is stamped only on this immediate path; a timer-fired sync does
                // not update it.
                preferences.edit().putLong("last_all_party_call_time", new Date().getTime()).apply();
                preferences.edit().putBoolean("queue_on", false).apply();
                try {
                    if (!preferences.getBoolean("isWaitlistRunning", false)
                            && !preferences.getBoolean("isRegularRunning", false)) {
                        context.startService(quickSyncIntent);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        } else if (partyRequestsUpdated) {
            if (originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform All party request call, device id is same.");
                return;
            }

            // The stored modification time is converted from milliseconds to seconds to match the
            // payload's epoch-seconds value.
            long  partyRequestReceivedTime = getLatestPartyRequestModifiedTime() /  1000; //in epoch time
            long lastGcmUpdateTime = preferences.getLong("gcmPartyRequestUpdateTime",0);
            long pushNotificationRequestUpdate = partyRequestUpdate; //in epoch time

            // An equal value means this update time was already processed. A payload time older
            // than the newest local request, such as 1700000100 against 1700000200, means local
            // data is already newer; both cases skip the sync.
            if(pushNotificationRequestUpdate == lastGcmUpdateTime){
                AppLogger.log(context, "NOTIFICATION","No need to perform All party request call as PartyRequest Update time in push notification " + pushNotificationRequestUpdate
                        + "is equal to the last allPartyRequest executed time "+ lastGcmUpdateTime);
                return;
            }
            if(pushNotificationRequestUpdate < partyRequestReceivedTime){
                AppLogger.log(context, "NOTIFICATION","No need to perform AllPartyRequest call as latest PartyRequest modified date "
                        + partyRequestReceivedTime + "is greater than PartyRequest update time "+pushNotificationRequestUpdate);
                return;
            }
            // The time is recorded before the premium check, so on a non-premium device the same
            // update is never processed again, yet no sync runs.
            preferences.edit().putLong("gcmPartyRequestUpdateTime", partyRequestUpdate).apply();
            if(preferences.getBoolean("isPremium", false)){
                AppLogger.log(context,"NOTIFICATION- All Parties Requests Notification","Details:- [Message="+message+"]");

                // An empty message only refreshes the requests without notifying
                boolean skipNotification = false;
                boolean soundOnly;

                // Three cases. A real message uses the "addYourSelfSound" setting (off by
                // default). An empty, null or "none" message shows nothing. A message containing
                // the checked substring uses "GOOGLE_PLAY_SOUND" (on by default).
                if(message!=null && !message.isEmpty()&&!message.equalsIgnoreCase("none")&&!message.contains("Google")){
                    soundOnly =  preferences.getBoolean("addYourSelfSound", false);
                }else if(message==null || message.isEmpty() || message.equalsIgnoreCase("none")){
                    soundOnly = false;
                    skipNotification = true;
                }else{
                    soundOnly = preferences.getBoolean("GOOGLE_PLAY_SOUND", true);
                }

                if (!skipNotification) {
                    // A system notification is posted only while the app is not in the background;
                    // in the background, at most a sound is played.
                    if (!CommonListApp.isInBackground()) {
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent = new Intent(context, MainScreenView.class);
                        notificationIntent.putExtra("Source", "through Push Notification");
                        // The pending intent is immutable, as newer Android versions require an
                        // explicit mutability flag, and it opens the main screen with its source
                        // marked.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                        Notification.Builder notificationBuilder;

                        // Android 8 and later take sound and vibration from the channel, so one
                        // silent and one sounding channel are registered. Re-creating an existing
                        // channel id leaves its sound and vibration settings as they were.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannelSilent = new NotificationChannel("no_sound", "No Sound", NotificationManager.IMPORTANCE_HIGH);
                            mChannelSilent.enableLights(false);
                            mChannelSilent.enableVibration(false);
                            mChannelSilent.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            mChannelSilent.setSound(null, null);
                            mChannelSilent.setShowBadge(false);
                            NotificationChannel mChannelHasSound = new NotificationChannel("has_sound", "Has Sound", NotificationManager.IMPORTANCE_HIGH);
                            mChannelHasSound.enableLights(true);
                            mChannelHasSound.enableVibration(true);
                            mChannelHasSound.setLightColor(Color.GREEN);
                            mChannelHasSound.setShowBadge(false);
                            // The pattern alternates wait and vibrate durations in milliseconds,
                            // starting with a 500 ms wait.
                            mChannelHasSound.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();
                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            mChannelHasSound.setSound(soundUri, audioAttributes);
                            mChannelHasSound.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.createNotificationChannel(mChannelSilent);
                            mNotificationManager.createNotificationChannel(mChannelHasSound);
                            // Without sound enabled, the silent channel is used even though it
                            // also has high importance.
                            if (!soundOnly) {
                                notificationBuilder = new Notification.Builder(context, "no_sound");
                            } else {
                                notificationBuilder = new Notification.Builder(context, "has_sound");
                            }
                        } else {
                            // Before Android 8, sound, vibration, lights and priority are set on
                            // the builder itself instead of a channel.
                            notificationBuilder = new Notification.Builder(context);
                            if (soundOnly) {
                                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                        | Notification.DEFAULT_LIGHTS);
                                notificationBuilder.setVibrate(new long[0]);
                            }
                            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                        }
                        notificationBuilder.setSmallIcon(DrawableIds.notification_icon)
                                .setAutoCancel(true)
                                .setTicker(message)
                                .setContentTitle(AppConstants.appName)
                                .setStyle(new Notification.BigTextStyle().bigText(message))
                                .setContentText(message)
                                .setContentIntent(pendingIntent);
                        // A null tag and a fixed id of 0 make each new request notification
                        // replace the previous one instead of stacking.
                        nm.notify(null, 0, notificationBuilder.build());
                    } else {
                        if (soundOnly) {
                            NoshUtils.playNotificationSound(context);
                        }
                    }
                }
                // The request sync service starts for premium accounts whether or not a
                // notification was shown.
                final Intent intent2 = new Intent(context, PartyRequestService.class);
                intent2.putExtra("Source", "through Push Notification");
                try {
                    context.startService(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (settingsUpdated) {
            AppLogger.log(context,"NOTIFICATION- Settings Update Notification","Details:- [Message="+message+"]");
            // The settings branch logs the push before the device check, unlike the other
            // branches.
            if (originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get settings call, device id is same.");
                return;
            }

            long lastGcmUpdateTime = preferences.getLong("gcmSettingUpdateTime", 0);
            long pushNotificationUpdate = settingUpdate;

            // An equal stored time means these settings were already fetched for this update.
            if (pushNotificationUpdate == lastGcmUpdateTime) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get settings call as setting Update time in push notification " + pushNotificationUpdate
                        + "is equal to the last get setting executed time " + lastGcmUpdateTime);
                return;
            }

            NoshUtils.syncSettings(context);
            // Widget settings are synced only for pro or premium accounts; the stored time is
            // updated after both syncs have been started.
            if (preferences.getBoolean("is_pro", false)||preferences.getBoolean("isPremium", false)) {
                NoshUtils.syncWidgetSettings(context);
            }
            preferences.edit().putLong("gcmSettingUpdateTime", settingUpdate).apply();

        } else if (resourcesStatusChanged || resourceFetchStatuses) {
            // Without a pro account, this branch does nothing, and it skips the device check as
            // well.
            if (preferences.getBoolean("is_pro", false)) {
                if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                    AppLogger.log(context, "NOTIFICATION", "No need to perform get resources call, device id is same.");
                    return;
                }

                // The shared default base time. A status fetch switches to
                // "resource_status_sync_date" once "first_resource_status_call" is false; it is
                // true by default.
                long lastSyncDate = preferences.getLong("RESOURCE_SYNC_DATE_NEW", 0);

                if (resourceFetchStatuses) {
                    AppLogger.log(context, "NOTIFICATION- resource_fetch_statuses - Notification (Resourcestatus)", "Details:- [Message=" + message + "]");
                    if(!preferences.getBoolean("first_resource_status_call", true))
                        lastSyncDate = preferences.getLong("resource_status_sync_date", 0);

                    // The window here is buffer_secs times 10 in milliseconds: the default 10
                    // gives 100 ms. If the base time was 40 ms ago, the service is started by a
                    // timer after 60 ms.
                    int buffer_secs = preferences.getInt("buffer_secs", 10) * 10;
                    boolean isQueueOn = preferences.getBoolean("queue_on_resource_status", false);
                    long currentTime = new Date().getTime();
                    long diff = currentTime - lastSyncDate;

                    final Intent intent2 = new Intent(context, ResourceStatusSyncService.class);
                    // The base time goes to the status service as a string of epoch milliseconds.
                    intent2.putExtra("send_date", String.valueOf(lastSyncDate));

                    if (diff < buffer_secs) {
                        if (!isQueueOn) {
                            // A separate queue flag keeps status fetches from blocking full
                            // resource syncs and party syncs, which have flags of their own.
                            preferences.edit().putBoolean("queue_on_resource_status", true).apply();
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    preferences.edit().putBoolean("queue_on_resource_status", false).apply();
                                    try {
                                        context.startService(intent2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    timer.cancel();
                                }
                            }, buffer_secs - diff);
                        }
                    } else {
                        // No base date is stamped on this immediate path, so a burst of pushes
                        // within the window compares against the same stored time.
                        try {
                            context.startService(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppLogger.log(context, "NOTIFICATION", "get resource status call through push notification ");
                    }

                } else {
                    AppLogger.log(context, "NOTIFICATION- Resourcestatus changed Notification", "Details:- [Message=" + message + "]");
                    int buffer_secs = preferences.getInt("buffer_secs", 10) * 10;
                    boolean isQueueOn = preferences.getBoolean("queue_on_resource", false);
                    long currentTime = new Date().getTime();
                    long diff = currentTime - lastSyncDate;

                    final Intent intent2 = new Intent(context, ResourceSyncService.class);
                    // The same spacing as above, using the "queue_on_resource" flag and the full
                    // resource sync service.
                    if (diff < buffer_secs) {
                        if (!isQueueOn) {
                            preferences.edit().putBoolean("queue_on_resource", true).apply();
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    preferences.edit().putBoolean("queue_on_resource", false).apply();
                                    try {
                                        context.startService(intent2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    timer.cancel();
                                }
                            }, buffer_secs - diff);
                        }
                    } else {
                        // The time is stamped before starting the service, so pushes within the
                        // next window are deferred.
                        preferences.edit().putLong("RESOURCE_SYNC_DATE_NEW", new Date().getTime()).apply();
                        try {
                            context.startService(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppLogger.log(context, "NOTIFICATION", "get resource call through push notification ");
                    }
                }
            }
        } else if (placeResourcesStatusChanged) {
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get place resources status call, device id is same.");
                return;
            }
            AppLogger.log(context, "NOTIFICATION- Place Resourcestatus changed Notification", "Details:- [Message=" + message + "]");
            if (preferences.getBoolean("is_pro", false)) {
                // Stores resourceUpdate, which stays 0 unless resourcesStatusChanged was set in
                // this payload.
                preferences.edit().putLong("gcmResourceUpdateTime", resourceUpdate).apply();
                AppLogger.log(context, "NOTIFICATION", "get resource call through push notification ");
                NoshUtils.syncResourceStatuses(context);
            }
        } else if (resync) {
            // A resync has no device check and restarts the background syncs plus the table
            // number, quick note and settings syncs; pro accounts also get rooms, statuses, groups
            // and layouts.
            NoshUtils.startBackgroundSyncServices(context);
            NoshUtils.syncTableNumbers(context);
            NoshUtils.syncQuickNotes(context);
            NoshUtils.syncSettings(context);
            if (preferences.getBoolean("is_pro", false)) {
                NoshUtils.syncRooms(context);
                NoshUtils.syncResourceStatuses(context);
                NoshUtils.syncGroupsFromServer(context);
                NoshUtils.syncLayouts(context);
                // The group-layout sync runs 10000 ms after the group and layout syncs are
                // started; nothing waits for those syncs to finish.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            NoshUtils.syncGroupLayouts(context,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        timer.cancel();
                    }
                }, 10000);
            }

        } else if (groupsUpdated) {
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get groups call, device id is same.");
                return;
            }
            // The same delayed group-layout refresh follows the group sync, with an empty id.
            NoshUtils.syncGroupsFromServer(context);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        NoshUtils.syncGroupLayouts(context,"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 10000);
            AppLogger.log(context, "NOTIFICATION-Groups Notification", "Details:- [Message=" + message + ", LastPartyUpdate=" + lastPartyUpdate + "]");
        } else if (layoutsUpdated) {
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get groups call, device id is same.");
                return;
            }
            // Layout changes also refresh group layouts after 10000 ms, using an empty id.
            NoshUtils.syncLayouts(context);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        NoshUtils.syncGroupLayouts(context,"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 10000);
            AppLogger.log(context, "NOTIFICATION-Groups Notification", "Details:- [Message=" + message + ", LastPartyUpdate=" + lastPartyUpdate + "]");
        } else if (customResourceLayoutUpdated) {
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get groups-layouts call, device id is same.");
                return;
            }
            // Syncs only the layout named by the payload value stored in resourceLayoutId.
            NoshUtils.syncGroupLayouts(context,resourceLayoutId);
            AppLogger.log(context,"NOTIFICATION-Groups Notification","Details:- [Message="+message+", LastPartyUpdate="+lastPartyUpdate+"]");
        } else if (resourceLayoutMappingsUpdated) {
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get groups-layouts call, device id is same.");
                return;
            }
            AppLogger.log(context, "NOTIFICATION-Groups Notification", "Details:- [Message=" + message + ", LastPartyUpdate=" + lastPartyUpdate + "]");
            // Mapping changes refresh group layouts right away with an empty id and no delay.
            NoshUtils.syncGroupLayouts(context, "");
        } else if(proSettingsUpdated){
          // Widget settings sync only for pro or premium accounts, with no device check or
          // timestamp comparison.
          if(preferences.getBoolean("is_pro", false)||preferences.getBoolean("isPremium", false))
              NoshUtils.syncWidgetSettings(context);
        } else if(serverUpdated){
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get server call, device id is same.");
                return;
            }
            NoshUtils.syncServers(context);
            AppLogger.log(context,"NOTIFICATION-Server Notification","Details:- [Message="+message+"]");
        } else if(customServerUpdated){
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get server call, device id is same.");
                return;
            }
            // Runs a server resource sync; the payload's custom server value is not passed along.
            NoshUtils.syncServerResources(context);
            AppLogger.log(context,"NOTIFICATION-Server Notification","Details:- [Message="+message+"]");
        }

        // Room and alert syncs run after whichever main branch ran, unless that branch returned
        // early.
        if(roomUpdated){
            if(originDeviceId != null && originDeviceId.equals(newDeviceId)) {
                AppLogger.log(context, "NOTIFICATION", "No need to perform get rooms call, device id is same.");
                return;
            }
            AppLogger.log(context,"NOTIFICATION-Rooms Notification","Details:- [Message="+message+", LastPartyUpdate="+lastPartyUpdate+"]");
            NoshUtils.syncRooms(context);
        }

        if(appAlert){
            AppLogger.log(context,"NOTIFICATION-Alerts Notification","Details:- [Message="+message+"]");
            NoshUtils.syncUserAlerts(context);
        }

        // Repeats the party-request time check for every push that gets this far. After the
        // party-request branch has stored the time, the values are equal and it returns; otherwise
        // a newer payload time is recorded. Without the request flag the value is 0, which equals
        // the stored default on a fresh install.
        long  partyRequestReceivedTime = getLatestPartyRequestModifiedTime() /  1000;
        long lastGcmUpdateTime = preferences.getLong("gcmPartyRequestUpdateTime",0);
        long pushNotificationRequestUpdate = partyRequestUpdate;

        if(pushNotificationRequestUpdate == lastGcmUpdateTime){
            AppLogger.log(context, "NOTIFICATION","No need to perform All party request call as PartyRequest Update time in push notification " + pushNotificationRequestUpdate
                    + "is equal to the last allPartyRequest executed time "+ lastGcmUpdateTime);
            return;
        }
        if(pushNotificationRequestUpdate < partyRequestReceivedTime){
            AppLogger.log(context, "NOTIFICATION","No need to perform AllPartyRequest call as latest PartyRequest modified date "
                    + partyRequestReceivedTime + "is greater than PartyRequest update time "+pushNotificationRequestUpdate);
            return;
        }

        preferences.edit().putLong("gcmPartyRequestUpdateTime", partyRequestUpdate).apply();
    }

    /**
     * Uploads the app log and a zipped copy of the database file as one multipart POST on the
     * background thread. The response is not passed back to the UI.
     */
    private class LogUploadTask extends AsyncTask<Void, Integer, Void>{
        /**
         * Holds the HTTP status of the upload; stays 0 if the request fails before a response is
         * read.
         */
        int responseCode;
        @Override
        protected Void doInBackground(Void... voids) {
            // The outer instance's preferences are loaded again if missing, because the session
            // cookie is read from them below.
            if(preferences == null) {
                preferences = NoshListDatabaseHelper.getPreferences(context);
            }
            preferences.getBoolean("securityEnableSetting",false);

            String domainToUse = "www.backend.example/";
            String urlStr = "https://" + domainToUse +"api/mobilelog";
            String logFilepath = AppLogger.getLogFile(context).getAbsolutePath();
            // The epoch-millisecond time gets a dot before its last three digits, turning it into
            // seconds with a fraction: 1700000000123 becomes "1700000000.123".
            String time = String.valueOf(new Date().getTime());
            StringBuffer sb = new StringBuffer(time);
            sb.insert(sb.length()-3, ".");
            String timestamp = new String(sb);
            // Buffered log entries are flushed first, so the file read below includes them.
            AppLogger.flushLogs(context);

            try{
                // getExternalFilesDir can return null when storage is unavailable. The resulting
                // exception is caught, and the upload then proceeds with whatever zip file already
                // exists.
                File sd = context.getExternalFilesDir(null);
                if (sd.canWrite()) {
                    String currentDBPath = context.getDatabasePath("noshlist.sqlite").getAbsolutePath();
                    File currentDB = new File(sd, "noshlist.sqlite");
                    // Copies the database file byte for byte into app external storage, so the zip
                    // step works on a copy rather than the live file.
                    FileChannel src = new FileInputStream(currentDBPath).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    // The zip is written next to the copy under a fixed name that the upload below
                    // opens again.
                    String outputFilename = context.getExternalFilesDir(null) + "/wait_backup.zip";
                    List<String> filesListInDir = new ArrayList<String>();
                    filesListInDir.add(context.getExternalFilesDir(null)+"/"+"noshlist.sqlite");
                    String[] filesname=filesListInDir.toArray(new String[0]);
                    ZipArchiver zipManager = new ZipArchiver(filesname, outputFilename);
                    zipManager.compress();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            FileInputStream fileInputStream = null;
            DataOutputStream dos = null;
            try {
                fileInputStream = new FileInputStream(new File(logFilepath));
                URL url = new URL(urlStr);
                // Wraps the connection for Firebase Performance monitoring; the wrapper is still
                // used as an HttpURLConnection.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // Every part starts with "--" plus the boundary and a line break, and the body
                // ends with the boundary followed by "--".
                String boundary = "*****";
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                String version = context.getResources().getString(StringIds.app_name)+"/"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");

                String phpSessionId = preferences.getString("", "");
                conn.setRequestProperty("User-agent", version);
                conn.setRequestProperty("Cookie","RHSID00=" + phpSessionId);

                // Chunked streaming sends the body without knowing its total length in advance.
                conn.setChunkedStreamingMode(1024);
                dos = new DataOutputStream(conn.getOutputStream());

                dos.writeBytes("--" + boundary + "\r\n");
                // The part's filename is the log file's absolute device path.
                dos.writeBytes("Content-Disposition: form-data; name=\"log_file\"; filename=\"" + logFilepath + "\"" + "\r\n");
                dos.writeBytes("\r\n");

                // The log is re-encoded line by line through escapeUnicode into the same output
                // stream, with line endings replaced by the platform line separator.
                InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                OutputStreamWriter osw = new OutputStreamWriter(dos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);

                String line = "";
                try{
                    while ((line = br.readLine()) != null) {
                        bw.write(NoshUtils.escapeUnicode(line));
                        bw.newLine();
                    }
                    // The buffered writer must be flushed before the raw writes to dos, or log
                    // text could come after the part that follows it.
                    bw.flush();

                    dos.writeBytes("\r\n");
                }catch(Exception e){
                    e.printStackTrace();
                }


                dos.writeBytes("--" + boundary + "\r\n");

                FileInputStream fis = null;
                try{
                    File zipfile = new File(context.getExternalFilesDir(null), "wait_backup.zip");
                    dos.writeBytes("Content-Disposition: form-data; name=\"databasefile\";filename=wait_backup.zip" + "\r\n");
                    dos.writeBytes("Content-Type: binary/octet-stream" + "\r\n");
                    dos.writeBytes("\r\n");
                    fis = new FileInputStream(zipfile);
                    // Copies the zip in blocks of at most 1 MiB, sized by available(). For an
                    // empty or missing zip, the read returns 0 or the open throws, so the part
                    // ends early and the form still continues.
                    int maxBufferSize = 1024 * 1024;
                    int bytesAvailable = fis.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fis.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                        bytesAvailable = fis.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fis.read(buffer, 0, bufferSize);
                    }
                    dos.writeBytes("\r\n");
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    // The zip stream is closed in its own finally, so a failure in the database
                    // part does not leave it open.
                    try { if (fis != null) fis.close(); } catch (Exception e) { e.printStackTrace(); }
                }

                // The remaining parts carry fixed text fields and the log timestamp computed
                // above.
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"sendnotifyemail\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes("no");
                dos.writeBytes("\r\n");

                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes("From: "+"CSR Tool");
                dos.writeBytes("\r\n");

                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"description\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes("CSR Description");
                dos.writeBytes("\r\n");

                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"log_time\"" + "\r\n");
                dos.writeBytes("Content-Type: text/plain" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(timestamp);
                dos.writeBytes("\r\n");

                // The closing boundary ends the form; the following read of the response code
                // sends the request.
                dos.writeBytes("--" + boundary + "--" + "\r\n");

                // Reading the response code completes the request. Streams are closed
                // afterwards, and also in the finally block when an exception occurs.
                responseCode = conn.getResponseCode();

                fileInputStream.close();
                dos.flush();
                dos.close();
                conn.disconnect();

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // These closes run after the in-try closes as well; closing an already-closed
                // stream is harmless for these classes.
                try { if (fileInputStream != null) fileInputStream.close(); } catch (Exception e) { e.printStackTrace(); }
                try { if (dos != null) dos.close(); } catch (Exception e) { e.printStackTrace(); }
            }

            // Nothing is returned or published; onPostExecute below does nothing.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Sends a PostRequest as a Volley form POST over HTTPS and handles its reply by possibly
     * logging out locally. The request and its parameter list must be non-null, because their size
     * is read without a check.
     */
    private void executeRequest(final PostRequest request){
        List<NameValue> parameters;
        if(request!=null)
            parameters = request.getParameters();
        else
            parameters = null;
        int paramCount = parameters.size();

        NameValue[] formParameters = new NameValue[paramCount];
        parameters.toArray(formParameters);
        NoshListDatabaseHelper.getPreferences(context).getBoolean("securityEnableSetting", false);
        String domainToUse = "www.backend.example/";
        String urlStr="";
        if (request!=null)
            urlStr = "https://" + domainToUse + request.getUrl();
        else
            urlStr = "";
        // Parameters become a map, so a repeated name keeps only its last value.
        final Map<String, String> arguments = new HashMap<>();
        for (int j = 0; j < paramCount; ++j) {
            NameValue param = formParameters[j];
            arguments.put(param.getName(), param.getValue());
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlStr, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    // Only a JSON reply whose "status" is 0 triggers a local logout; other
                    // replies, or replies that fail to parse, leave the session as it is.
                    if(jsonObject.has("status") && !jsonObject.isNull("status") && jsonObject.getInt("status")==0){
                        logoutLocally();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error leads to a local logout, even when the server never answered.
                logoutLocally();
            }
        }) {


            // Runs before the reply reaches the listeners and saves the session cookie. For a
            // header "RHSID00=\"abc\"; Path=/", the first segment with its name and quotes removed
            // gives abc.
            @Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                String cookie = headers.get("Set-Cookie");
                String payload = null;
                if(cookie!=null && cookie.length()>0){
                    payload= cookie.split(";")[0].replace("RHSID00=", "").replace("\"", "");
                    SharedPreferences.Editor editor = preferences.edit();
                    // Saved under the same preference key that getHeaders and the log upload read
                    // for the Cookie header.
                    editor.putString("", payload);
                    editor.apply();
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                try{
                    // The user agent is the app name, then "/" and the version name, then the
                    // system http.agent value. If this lookup throws, the map is returned without
                    // these headers.
                    String version = context.getResources().getString(StringIds.app_name)+"/"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System
                            .getProperty("http.agent");
                    String phpSessionId = preferences.getString("", "");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("User-agent", version);
                    headers.put("Cookie", "RHSID00="+phpSessionId);
                }catch(Exception e){
                    e.printStackTrace();

                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, matching the Content-Type header
                // above.
                return arguments;
            }
        };
        // Turns off HTTP keep-alive for the whole process, so every later HttpURLConnection is
        // affected as well.
        System.setProperty("http.keepAlive", "false");
        // A negative retry count allows no retries, so the first failure goes straight to the
        // error listener and causes a local logout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0F));
        RequestQueueHolder.getInstance(context).addToRequestQueue(strReq);
    }

    /**
     * Clears only these five flags; the other payload flags rely on the defaults of a new
     * instance.
     */
    private void processPayloadFlagsReset(){
        layoutsUpdated = false;
        groupsUpdated = false;
        resourceLayoutMappingsUpdated = false;
        customResourceLayoutUpdated = false;
        appAlert = false;
    }
}
