/*
 * Sends the get-resources request through ServerSyncManager only after the preferences flag shows
 * login has completed, and only while NoshUtils.isAuthenticated2 is true; otherwise it logs the
 * network and authentication state. Context and preferences are transient, so a deserialized
 * instance has neither, and an instance made by the constructor must be used for fetchResources.
 */
package app.waitlist;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import analytics.AppLogger;
import com.velmerex.list.NoshList.util.NoshUtils;

public class ResourceUpdater implements Serializable {
	private String resourceName,authToken;
	private transient Context context = null;
	private transient SharedPreferences preferences = null;

	public ResourceUpdater(final Context prmInputContext, final String sentAuthToken) {
		context = prmInputContext;
		preferences = NoshListDatabaseHelper.getPreferences(context);
		authToken = sentAuthToken;
	}

	public void fetchResources() {
		if (preferences.getBoolean("hasCompletedLogin", false)) {
			// resourceName only labels this log entry; if setResourceName was never called, the
			// label shows "null".
			AppLogger.i(context, "Get resource API call " + resourceName, "AT:- Syncing call [\"No Parameter\"]");
			ServerSyncManager get_resource_request = new ServerSyncManager(context);
			get_resource_request.setUrl("api/v3/get_resources");
			get_resource_request.setPath(authToken);
			if (NoshUtils.isAuthenticated2(context)) {
				get_resource_request.sendRequest();
			} else {
				AppLogger.i(context, "Get Resource request did not execute.", "AT:- ResourceUpdater due to haveNetworkConnection = " + Boolean.toString(NoshUtils.isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(NoshUtils.isAuthenticated2(context)));
			}
		}
	}

	public void setResourceName(final String resource) {
		resourceName = resource;
	}
}
