/*
 * Sends the oldest row of the POSTREQUEST table by rebuilding a PostRequest from its stored
 * columns and handing it to a PostRequestManager. The shared flag CommonListApp.isQueueRunning
 * lets only one queued request be out at a time. This service sets the flag just before the send
 * starts, and clears it here only if reading or sending throws.
 */
package com.velmerex.list.NoshList.VolleyNetwork;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmerex.list.NoshList.util.CommonListApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import analytics.AppLogger;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;

/**
 * Replays the offline queue: sends the oldest POSTREQUEST row. PostRequestManager deletes the row
 * when its reply arrives and starts this service again for the next one.
 */
public class ExecuteOfflineQueueService extends IntentService {

    public ExecuteOfflineQueueService() {
        super("ExecuteOfflineQueueService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Returns at once while a queued request is still in flight, so a start of the service
        // during a send does nothing.
        if (CommonListApp.isQueueRunning) {
            return;
        }
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);
        // Ordered by PR_PK with a limit of "1", so only the oldest row is read; an empty table
        // skips the whole block.
        Cursor cursor = database.query("POSTREQUEST", null, null, null, null, null, "PR_PK", "1");
        try {
            if (cursor.moveToFirst()) {
                // PARAMETERS holds a serialized Object array, which is copied into a resizable
                // ArrayList for the request.
                Object[] parameters = (Object[]) PostRequestStore.deserialize(cursor.getBlob(cursor.getColumnIndexOrThrow("PARAMETERS")));
                PostRequest request = new PostRequest(context, new ArrayList(Arrays.asList(parameters)),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SECURE")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                        cursor.getString(cursor.getColumnIndexOrThrow("URLSTRING")),
                        cursor.getString(cursor.getColumnIndexOrThrow("STATIC_URL")));
                request.setObjectId(cursor.getString(cursor.getColumnIndexOrThrow("OBJECTID")));
                request.setRestaurantData(cursor.getInt(cursor.getColumnIndexOrThrow("RESTAURANTDATA")) == 1);
                request.setMethod(cursor.getInt(cursor.getColumnIndexOrThrow("METHOD")));
                // Set before execute, so any service start during the send returns at the check
                // above.
                CommonListApp.isQueueRunning = true;
                PostRequestManager manager = new PostRequestManager(context, request, NoshListDatabaseHelper.getPreferences(context));
                // Hands over the row's key, so the manager knows which row this request came from.
                manager.setPendingRequestId(cursor.getInt(cursor.getColumnIndexOrThrow("PR_PK")));
                manager.execute();
            }
        } catch (Exception e) {
            // Clears the flag on failure; otherwise every later start would return at the check
            // above.
            CommonListApp.isQueueRunning = false;
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
        } finally {
            // Runs on every path, including when no row was found.
            cursor.close();
        }
    }
}
