/*
 * Asks the server for the resource status list by sending a ServerSyncManager request to
 * api/get_resource_statuses, with the user token set as its path. It does nothing until a login
 * has completed, and if NoshUtils.isAuthenticated2 fails it only logs the network and
 * authentication state. Context and preferences are transient, so serialization keeps only the
 * token; a deserialized instance has null context and preferences and must be rebuilt through the
 * constructor before syncStatuses is called.
 */
package app.waitlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.io.Serializable;

import analytics.AppLogger;

public class ResourceStatusUpdater implements Serializable {
    private transient Context context;
    private String userToken;
    private transient SharedPreferences prefs;

    public ResourceStatusUpdater(Context aContext, String token) {
        context = aContext;
        prefs = NoshListDatabaseHelper.getPreferences(context);
        userToken = token;
    }

    public void syncStatuses() {
        boolean isLoggedIn = prefs.getBoolean("hasCompletedLogin", false);
        // hasCompletedLogin is set to true by LoginSession's success handler, so nothing is
        // fetched before the first successful login.
        if (!isLoggedIn) return;
        String url = "api/get_resource_statuses";
        AppLogger.logInfo(context, "Get resource status API call api/get_resource_statuses ", "AT:- Syncing call [\"No Parameter\"]");
        ServerSyncManager syncTaker = new ServerSyncManager(context);
        syncTaker.setUrl(url);
        syncTaker.setPath(userToken);

        if (NoshUtils.isAuthenticated2(context)) {
            syncTaker.sendRequest();
        } else {
            AppLogger.logInfo(context, "Get Resource Status request did not execute.", "AT:- ResourceStatusUpdater due to haveNetworkConnection = " + Boolean.toString(NoshUtils.isNetworkConnected(context))
                    + " and isAuthenticated() = " + Boolean.toString(NoshUtils.isAuthenticated2(context)));
        }

    }

}
