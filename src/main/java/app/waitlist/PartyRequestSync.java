/*
 * Pulls party requests from the server in windows that start at a stored sync time and page
 * through a server cursor, then saves them locally and schedules the next pull. The constructor
 * builds the request URL from preferences and flips the fast/regular flag for the next run.
 * startSync checks login and sends a GET through Volley. The response is parsed on a background
 * executor, which updates the sync-date, cursor and next-update preferences, sets a wake-up alarm,
 * and starts SyncTask to upsert the requests and broadcast that data arrived. A 403 error either
 * broadcasts login403receiver in silent mode or logs out and clears data.
 */
package app.waitlist;

import com.android.volley.DefaultRetryPolicy;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.PartyRequestService;

import app.resources.StringIds;

import analytics.AppLogger;
import tasks.BackgroundExecutor;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueHolder;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context and preferences are transient, so a deserialized instance has both null.
 */
public class PartyRequestSync implements Serializable {
	private transient Context context;
	/**
	 * Set only by setBaseQuery and used only in the startSync log line. The constructor puts its
	 * own baseQuery parameter into requestUrl instead.
	 */
	private String baseQuery;
	private String requestUrl;
	private JSONArray partyRequests;
	private boolean fastMode;
	private transient SharedPreferences prefs;
	private Date syncDate;
	/**
	 * A response with exactly this many requests counts as a full page, meaning more remain behind
	 * the server cursor.
	 */
	private final int pageLimit = 200;

	public PartyRequestSync(Context context, String baseQuery) {
		this.context = context;
		String defaultPartyRequestsSyncDate = Integer.toString(5000);
		String cursor = "";
		prefs = NoshListDatabaseHelper.getPreferences(context);
		String partyRequestsSyncDate = prefs.getString("partyRequestSyncDate", "");

		cursor = prefs.getString("syncPartyRequestCursor","");

		// fastMode can only be true while a paging cursor is stored, so with no cursor every run
		// is regular. The flag written at the end is the inverse of this run's mode, so while
		// paging, runs alternate between fast and regular.
		if(cursor.length()>0){
			fastMode = prefs.getBoolean("isFastPartyRequest",false);
		}

		if (fastMode) {
			String fastPartyRequestsSyncDate = prefs.getString("fastPartyRequestSyncDate", "");
			if((fastPartyRequestsSyncDate.length() != 0))//syncdate not empty, use it
				defaultPartyRequestsSyncDate = fastPartyRequestsSyncDate;
			// Steps the start back 5000 so the window overlaps the end of the previous one. For
			// example, a stored 1700000000000 becomes 1699999995000 before NoshUtils.toSeconds, and
			// the default 5000 becomes 0.
			Long date = Long.valueOf(defaultPartyRequestsSyncDate) - 5000;
			defaultPartyRequestsSyncDate = String.valueOf(date);
			defaultPartyRequestsSyncDate = NoshUtils.toSeconds(defaultPartyRequestsSyncDate);
			this.requestUrl = baseQuery + "&limit=20&date=" + defaultPartyRequestsSyncDate;
		} else {
			// In regular mode the start time is the cursor sync date if it is set and not "0",
			// otherwise partyRequestSyncDate, otherwise the default 5000, which the next step
			// turns into 0.
			if (partyRequestsSyncDate.length() > 0) {
				String CursorPartyRequestsSyncDate = prefs.getString("partyRequestCursorSyncDate", "");
				if ((CursorPartyRequestsSyncDate.length() != 0) && (!CursorPartyRequestsSyncDate.equals("0")))//cursor syncdate set, use it
					defaultPartyRequestsSyncDate = CursorPartyRequestsSyncDate;
				else {
					defaultPartyRequestsSyncDate = partyRequestsSyncDate;
				}
			}
			Long date = Long.valueOf(defaultPartyRequestsSyncDate) - 5000;
			defaultPartyRequestsSyncDate = String.valueOf(date);
			defaultPartyRequestsSyncDate = NoshUtils.toSeconds(defaultPartyRequestsSyncDate);
			this.requestUrl = baseQuery + "&limit=" + pageLimit + "&date=" + defaultPartyRequestsSyncDate;

			// syncDate becomes this window's start in milliseconds. Fast mode leaves it null, for
			// the response handler to fill from sync_date.
			Long value = Long.valueOf(NoshUtils.toMillis(defaultPartyRequestsSyncDate));
			syncDate = new Date(value);
			if (cursor.length() > 0) {
				requestUrl += "&cursor=" + cursor;
			}
		}
		// Alternate between fast and regular sync on the next run
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFastPartyRequest",!fastMode);
		editor.apply();
	}

	public void setBaseQuery(String baseQuery) {
		this.baseQuery = baseQuery;
	}

	/**
	 * Does nothing unless login has completed, and sends only when NoshUtils.isAuthenticated2 also
	 * holds.
	 */
	public void startSync() {
		boolean isAuthenticated = prefs.getBoolean("hasCompletedLogin", false);
		if (isAuthenticated) {
			AppLogger.info(context, "ALL Party Requests API call " + baseQuery, "AT:- Syncing call [\"No Parameter\"]");
			ServerSyncManager syncManager = new ServerSyncManager(context);
			syncManager.setUrl("api/allpartyrequest");

			syncManager.setPath(requestUrl);

			if (NoshUtils.isAuthenticated2(context)) {
				sendRequest(syncManager);
			}
			else {
				AppLogger.info(context, "All Party Reuest did not execute.", "AT:- PartyRequestLoader due to haveNetworkConnection = " + Boolean.toString(NoshUtils.isNetworkConnected(context)) + " and isAuthenticated() = " + NoshUtils.isAuthenticated2(context));
			}
		}
	}

	private void sendRequest(ServerSyncManager syncManager) {
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);

		NoshListDatabaseHelper.getPreferences(context).getBoolean("securityEnableSetting", false);

		String fullUrl = "https://www.service.example/" + syncManager.getPath();

		JSONObject parameters = null;
		JsonObjectRequest headerJsonRequest = new JsonObjectRequest(Request.Method.GET,fullUrl,parameters,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				// Parsing and preference writes run on BackgroundExecutor instead of Volley's
				// delivery thread. The task reads this object's fields, so the instance stays
				// reachable until the task runs.
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						JSONObject resp = response;
						Context context = PartyRequestSync.this.context;
						try {
							if (resp != null) {

								String msg = "AT:- Response of Party Request Syncing call ";
								prefs = NoshListDatabaseHelper.getPreferences(context);
								// Everything below, including saving the party requests, sits
								// inside this check, so a response without a non-null
								// next_update_time is ignored.
								if (resp.has("next_update_time") && !resp.isNull("next_update_time")) {
									String next_update_time = resp.getString("next_update_time");
									Intent service = null;
									PendingIntent pending = null;
									service = new Intent(context, PartyRequestService.class);
									pending = PendingIntent.getService(context, 1, service, PendingIntent.FLAG_IMMUTABLE);
									AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
									Long nextUpdateSeconds = null;
									try {
										nextUpdateSeconds = Long.valueOf(next_update_time);
									} catch (NumberFormatException ex) {
										// Left null: no alarm is set and no next update time is stored.
									}
									if (nextUpdateSeconds != null) {
										// next_update_time is in seconds, so "30" sets the alarm
										// 30000 ms from now to start PartyRequestService. Request
										// code 1 gives every run the same pending intent, so a
										// newer alarm replaces the older one.
										Long nextUpdateMillis = nextUpdateSeconds * 1000;
										am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + nextUpdateMillis, pending);
									}

									SharedPreferences.Editor editor = prefs.edit();
									// A zero or negative value still sets the alarm above but is
									// not stored.
									if (nextUpdateSeconds != null && nextUpdateSeconds > 0) {
										msg += "[next update time = " + next_update_time;
										String partyRequestNextUpdateTimeMillis = NoshUtils.toMillis(next_update_time);
										editor.putString("partyRequestNextUpdateTime", partyRequestNextUpdateTimeMillis);
									}
									// Fills syncDate only when the constructor left it null, which
									// happens in fast mode.
									if (PartyRequestSync.this.syncDate == null && resp.has("sync_date") && !resp.isNull("sync_date")) {
										String sync_date = resp.getString("sync_date");
										if (sync_date != null && sync_date.length() > 0 && !sync_date.equalsIgnoreCase("null")) {
											msg += ", sync date = " + sync_date;
											Long value = Long.valueOf(NoshUtils.toMillis(sync_date));
											PartyRequestSync.this.syncDate = new Date(value);
										}
									}
									// hasCompletedLogin is checked again because it can change
									// between sending and receiving. Without login, the stored
									// sync date is cleared instead.
									boolean isAuthenticated = prefs.getBoolean("hasCompletedLogin", false);
									if (isAuthenticated) {
										if (resp.has("partyrequests") && !resp.isNull("partyrequests")) {
											PartyRequestSync.this.partyRequests = resp.getJSONArray("partyrequests");
											if (PartyRequestSync.this.partyRequests != null) {
												msg += ", party requests count = " + PartyRequestSync.this.partyRequests.length();
											}
										}
										if (PartyRequestSync.this.fastMode) {
											//If the response is from the fast API, disallow GCM party request syncing
											editor.putBoolean("isGcmPartyRequestsSyncingAllowed", false);
											if (resp.has("sync_date") && !resp.isNull("sync_date")) {
												String sync_date = resp.getString("sync_date");
												if (sync_date != null && sync_date.length() > 0 && !sync_date.equalsIgnoreCase("null")) {
													String FastPartyRequestSyncDateMillis = NoshUtils.toMillis(sync_date);
													editor.putString("fastPartyRequestSyncDate", FastPartyRequestSyncDateMillis);
												}
											}
											// While a paging cursor remains, the next-update time
											// is overwritten with "5000".
											PartyRequestSync partyRequestSync = PartyRequestSync.this;
											String cursor = "";
											cursor = partyRequestSync.prefs.getString("syncPartyRequestCursor", cursor);
											if (cursor.length() > 0) {
												editor.putString("partyRequestNextUpdateTime", "5000");
											}
										}
										else { //If the response is from regular API
											String cursor = "";
											// A full page of 200 means more data is behind the
											// cursor. The cursor and this window's start are
											// saved, and partyRequestSyncDate moves to the last
											// party's modified date. A shorter page ends paging:
											// the cursor fields are cleared and the server's
											// sync_date becomes the next start.
											if (PartyRequestSync.this.partyRequests != null && PartyRequestSync.this.partyRequests.length() == pageLimit) {

												Party lastParty = new Party(context, PartyRequestSync.this.partyRequests.getJSONObject(PartyRequestSync.this.partyRequests.length() - 1));

												editor.putBoolean("isGcmPartyRequestsSyncingAllowed", false);
												if (resp.has("cursor") && !resp.isNull("cursor")) {
													cursor = resp.getString("cursor");
												}
												if (cursor != null && cursor.length() > 0) {
													msg += ", cursor = " + cursor;
													editor.putString("syncPartyRequestCursor", cursor);
													// syncDate is non-null here, because regular mode
													// sets it in the constructor.
													editor.putString("partyRequestCursorSyncDate", String.valueOf(syncDate.getTime()));
												}
												// Save last party's modified date
												editor.putString("partyRequestSyncDate", String.valueOf(lastParty.getModifiedDate().getTime()));
												editor.putString("partyRequestNextUpdateTime", "5000");
											} else {
												editor.putBoolean("isGcmPartyRequestsSyncingAllowed", true);
												if (resp.has("sync_date") && !resp.isNull("sync_date")) {
													String sync_date = resp.getString("sync_date");
													if (sync_date != null && sync_date.length() > 0 && !sync_date.equalsIgnoreCase("null")) {
														String DateMillis = NoshUtils.toMillis(sync_date);
														editor.putString("partyRequestSyncDate", DateMillis);
													}
												}
												editor.putString("syncPartyRequestCursor", "");
												editor.putString("partyRequestCursorSyncDate", "");
											}
										}
										editor.apply();

										AppLogger.info(context, "ALL Party Requests API Response", msg + "]");

										// SyncTask receives the whole array, and its Void
										// parameters are ignored.
										if (PartyRequestSync.this.partyRequests != null && PartyRequestSync.this.partyRequests.length() > 0) {
											(new PartyRequestSync.SyncTask(PartyRequestSync.this.context, PartyRequestSync.this.partyRequests)).execute(new Void[]{null, null, null});
										}
									} else {
										editor.putString("partyRequestSyncDate", "");
										editor.apply();
									}
								}
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							StringWriter errors = new StringWriter();
							ex.printStackTrace(new PrintWriter(errors));
							AppLogger.error(context, "JSONException", "Details:- [ " + errors + " ]");
						}
					}
				});
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Timeout and no-connection errors update connectivity. Only a 403 with a network
				// response reaches the logout handling, and a 500 or any other code does nothing
				// further.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					CommonListApp.updateConnectivity(true, context);
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.statusCode != 500) {
						if (error.networkResponse.statusCode == 403) {
							AppLogger.info(context, "Perform logout on 403 volley All Party", "All Party");

							boolean isAuth = prefs.getBoolean("hasCompletedLogin", false);
							long placeId = prefs.getLong("placeId", 0L);

							// With a completed login and a place, every queued Volley request is
							// cancelled because the filter accepts all, silent mode blocks later
							// sends, and login403receiver is broadcast. Otherwise the user is
							// logged out and the request tables are cleared.
							if (isAuth && placeId > 0L) {
								RequestQueueHolder.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

									@Override
									public boolean apply(Request<?> request) {
										return true;
									}
								});

								CommonListApp.setSilentMode(true);
								NoshUtils.sendBroadcastAction(context,"login403receiver");
							}
							else{
								NoshUtils.logout(context);
								NoshUtils.clearRequestTables(context);

								String cursor1 = "";
								cursor1 = prefs.getString("SyncPartiesCursor", cursor1);

								String cursor2 = "";
								cursor2 = prefs.getString("syncPartyRequestCursor", cursor2);

								// All data is cleared only when a party or party-request paging
								// cursor was stored.
								if (cursor1.length() > 0 || cursor2.length() > 0){
									NoshUtils.clearAllData(context);
								}
							}

						}

					}
				}

			}
		})
		{
			@Override
			public Map getHeaders() {
				Map headers = new HashMap();
				try {
					// If building the user agent throws, for example when package info is not
					// found, the exception is printed and the map is returned with neither header.
					String userAgent = context.getResources().getString(StringIds.appName) + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
					String sessionId = prefs.getString("", "");
					headers.put("User-agent", userAgent);
					headers.put("Cookie", "RHSID00=" + sessionId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return headers;
			}
		};
		// A zero initial timeout and a negative retry count mean Volley makes one attempt and
		// never retries.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(0, -1, 1.0f);
		headerJsonRequest.setRetryPolicy(policy);

		// Nothing is queued in silent mode, which the 403 branch above switches on.
		if (!CommonListApp.isSilentMode())
			RequestQueueHolder.getInstance(context).addToRequestQueue(headerJsonRequest);

	}
	private static class SyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * A weak reference, so a pending task does not keep the context alive. If the context has
		 * been collected, onPostExecute skips the broadcast.
		 */
		private WeakReference contextRef;
		private JSONArray requests;

		SyncTask(Context context, JSONArray requests) {
			this.contextRef = new WeakReference(context);
			this.requests = requests;
		}

		@Override
		protected Void doInBackground(Void... arg) {
			// Saves at minimum thread priority. Each request is upserted through
			// PartyRequestStore.saveAll, and any failure is logged.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			Context context = (Context) this.contextRef.get();
			try {
				PartyRequestStore store = new PartyRequestStore(context);
				store.saveAll(requests);
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.error(context, "Exception", "Details:- [ " + errors + " ]");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Context context = (Context) this.contextRef.get();
			if (context != null) {
				if (requests != null && requests.length() > 0) {
					for(int i =0;i < requests.length(); i++) {
						try {
							JSONObject current = requests.getJSONObject(i);
							if (current.has("status") && current.getString("status").equalsIgnoreCase("pending")) {
								break;
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							StringWriter errors = new StringWriter();
							ex.printStackTrace(new PrintWriter(errors));
							AppLogger.error(context, "JSONException", "Details:- [ " + errors + " ]");
						}
					}
				}
				// The data-received broadcast goes out after every save while the context lives,
				// whether or not any request is pending.
				NoshUtils.sendDataReceivedBroadcast(context);
			}
		}
	}
}
