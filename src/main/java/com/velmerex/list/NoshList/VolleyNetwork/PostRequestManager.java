/*
 * Sends one PostRequest to the server with Volley and applies the JSON reply to local SQLite
 * tables, SharedPreferences, broadcasts and sync services. execute first swaps a local (empty or
 * negative) party id for a known server id and builds a form body. It then sends the request at
 * once, drops an unsent local resource create, or stores the request as a POSTREQUEST row when
 * other rows are waiting, the app is not authenticated, or a fresh request fails. The success
 * listener picks a handler by the request's prepared URL; most handlers mark the request sent when
 * the numeric status is 0 and failed otherwise, and several replace negative local ids with the
 * server's ids. A positive pendingRequestId, set through setPendingRequestId before execute, marks
 * a replay of a stored row: a reply deletes that row and restarts the offline queue service.
 */
package com.velmerex.list.NoshList.VolleyNetwork;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import analytics.AppLogger;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.util.ResourceSyncService;

import app.resources.ArrayRes;
import app.resources.StringIds;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.DurationRuleStore;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRepository;
import app.waitlist.ServerManager;
import app.waitlist.ServerSyncManager;

import network.RequestQueueHolder;
import tasks.BackgroundExecutor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds the state for one send of one request. The Volley listeners read fields that execute sets,
 * so a second execute on the same instance would replace what the first one's listeners see.
 */
public class PostRequestManager {
	/**
	 * The request being sent. Handlers set its status, and execute may rewrite its object id and
	 * parameters before sending.
	 */
	private PostRequest request;
	/**
	 * The context given to the constructor. The listener passes this same value to every handler,
	 * so a handler's context argument and this field are the same object.
	 */
	private Context context;
	/**
	 * Handlers for party and settings replies replace it with
	 * NoshListDatabaseHelper.getPreferences. The seat handler, the update-settings handler and
	 * execute load it only when it is null.
	 */
	private SharedPreferences preferences;
	/**
	 * Fetched in the constructor, and fetched again at the start of most handlers.
	 */
	private SQLiteDatabase database;
	/**
	 * 0 for a fresh request, or the PR_PK of a stored POSTREQUEST row when replaying. It decides
	 * whether failures store the request and whether a reply deletes the stored row.
	 */
	private int pendingRequestId;
	/**
	 * Set in execute and compared only with "api/tables" to choose which StringRequest variant is
	 * built.
	 */
	private String requestUrl;
	/**
	 * The prepared URL, set in execute; the success listener switches on it to pick the reply
	 * handler.
	 */
	private String requestPath;
	/**
	 * Form values built in execute, with null values stored as empty strings; returned by
	 * getParams of every non-tables request.
	 */
	private Map params;

	/**
	 * Keeps the request, context and preferences as given and opens the database once.
	 * pendingRequestId starts at 0, so the request counts as fresh until setPendingRequestId is
	 * called.
	 */
	public PostRequestManager(Context applicationContext, PostRequest request, SharedPreferences preferences) {
		this.request = request;
		this.context = applicationContext;
		this.preferences = preferences;
		this.database = NoshListDatabaseHelper.getDatabase(applicationContext);
		this.pendingRequestId = 0;
	}

	/**
	 * Handles the add/edit resource group reply. The request's "groups" parameter holds the JSON
	 * array that was sent, and "groups_modified" in the reply lists the saved ids in the same
	 * order, so entry i of one matches entry i of the other. Example: sent
	 * [{"id":"-3"},{"id":"12"}] with reply ["901","12"] calls changeGroupId("-3","901") and leaves
	 * 12 alone. A status of 0 marks the request sent and any other value marks it failed. With no
	 * status the request is left untouched and no broadcast goes out.
	 */
	private void handleResourceGroupResponse(Context context, final JSONObject response, final PostRequest request) {
		// The database is fetched again from the given context before any table work.
		this.database = NoshListDatabaseHelper.getDatabase(context);
		AppLogger.logInfo(context, "Update/Edit resource group response", "AT:- Response on adding/updating resource group [" + response + "]");
		if (response != null) {
			try {
				// has() and isNull() together guard getInt, which would throw on a missing or null
				// status; either case leads here to doing nothing.
				if (response.has("status") && !response.isNull("status")) {
					if (response.getInt("status") == 0) {
						JSONArray mJSONGroups, groups;
						// When groups_modified is null no ids are replaced, but the request is
						// still marked sent below.
						if (!response.isNull("groups_modified")) {
							mJSONGroups = response.getJSONArray("groups_modified");
							List params = request.getParameters();
							for (Object obj : params) {
								NameValue p = (NameValue) obj;
								String name = p.getName();
								// Only the parameter named "groups" carries the sent array; other
								// parameters are skipped.
								if (name.equals("groups")) {
									String value = p.getValue();
									groups = new JSONArray(value);

									ResourceStore resourceStore = new ResourceStore(context);
									for (int i = 0; i < groups.length(); i++) {
										JSONObject group = groups.getJSONObject(i);
										if (!group.isNull("id")) {
											String strID = group.getString("id");
											// A non-numeric id makes parseLong throw
											// NumberFormatException, which the generic catch logs,
											// leaving the status unset.
											long id = Long.parseLong(strID);
											// negative ids are local placeholders replaced by the server id
											if (id < 0) {
												// If groups_modified has fewer entries than the sent
												// array, getString throws JSONException here and the
												// catch logs it. Renames already made for earlier
												// indices stay in place.
												String strObjectId = mJSONGroups.getString(i);
												resourceStore.changeGroupId(Long.toString(id), strObjectId);
												// A data-received broadcast goes out once for each
												// renamed group, not once per reply.
												NoshUtils.sendDataReceivedBroadcast(context);
											}
										}
									}
								}
							}
						}
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
					// The progress bar is hidden on both the sent and the failed outcome, but only
					// when the reply carried a status.
					NoshUtils.sendBroadcastAction(context, "success_hide_progress_bar");

				}
			} catch (JSONException e) {
				// Both catches only log. An exception raised before setStatus leaves the request
				// status as it was.
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the add/edit resource layout reply the same way as groups. Sent "layouts" entries
	 * and the reply's "layouts_modified" entries are matched by index, and each negative local id
	 * is renamed through changeLayoutId. Example: sent [{"id":"-1"}] with reply ["640"] renames
	 * layout -1 to 640 and then syncs the group layouts for 640. Status 0 marks the request sent,
	 * and any other status marks it failed.
	 */
	private void handleResourceLayoutResponse(Context context, final JSONObject response, final PostRequest request) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		AppLogger.logInfo(context, "Update/Edit resource response", "AT:- Response on adding/updating respource [" + response + "]");
		if (response != null) {
			try {
				if (response.has("status") && !response.isNull("status")) {
					if (response.getInt("status") == 0) {
						JSONArray mJSONLayouts, layouts;
						if (!response.isNull("layouts_modified")) {
							mJSONLayouts = response.getJSONArray("layouts_modified");
							List params = request.getParameters();
							for (Object obj : params) {
								NameValue p = (NameValue) obj;
								String name = p.getName();
								if (name.equals("layouts")) {
									String value = p.getValue();
									layouts = new JSONArray(value);

									ResourceStore resourceStore = new ResourceStore(context);
									for (int i = 0; i < layouts.length(); i++) {
										JSONObject layout = layouts.getJSONObject(i);
										if (!layout.isNull("id")) {
											String strID = layout.getString("id");
											long id = Long.parseLong(strID);
											if (id < 0) {
												String strObjectId = mJSONLayouts.getString(i);
												resourceStore.changeLayoutId(Long.toString(id), strObjectId);
												// The group-layout sync runs after the rename, so it
												// works with the server id; it runs once per renamed
												// layout.
												NoshUtils.syncGroupLayouts(context, strObjectId);
											}
										}
									}
								}
							}
						}
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
					NoshUtils.sendBroadcastAction(context, "success_hide_progress_bar");

				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the room reply, which has no status check. The reply's room_id is taken as the
	 * server id, and any "room_id" parameter with a negative value is renamed to it. Example:
	 * parameter room_id "-2" with reply room_id "55" calls updateRoomId("-2","55"). The request is
	 * marked sent whenever no exception occurs, even when the reply has no room_id.
	 */
	private void handleRoomResponse(Context context, final JSONObject response, final PostRequest request) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		AppLogger.logInfo(context, "Update/Edit Room response", "AT:- Response on adding/updating room [" + response + "]");
		if (response != null) {
			try {
				if (!response.isNull("room_id")) {
					String roomId = response.getString("room_id");
					List params = request.getParameters();
					for (Object obj : params) {
						NameValue p = (NameValue) obj;
						String name = p.getName();
						if (name.equals("room_id")) {
							String value = p.getValue();
							// Long.valueOf throws for a non-numeric value; the catch then logs it
							// and the sent status below is skipped.
							if (Long.valueOf(value) < 0) {
								RoomRepository roomRepository = new RoomRepository(context);
								roomRepository.updateRoomId(value, roomId);
							}
						}
					}
					// The room_received broadcast is limited by setPackage to the package named
					// here. It is sent whenever the reply had a room_id, even if no id was
					// renamed.
					Intent intent = new Intent();
					intent.setPackage("com.velmerex.list.NoshList");
					intent.setAction("room_received");
					if (context != null) {
						context.sendBroadcast(intent);
					}
				}

				request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the add-server reply, whose status is the string "success" rather than a numeric 0.
	 * The server id comes from reply.server.id and the local id is the request's object id; only a
	 * negative object id is renamed. Example: object id "-6" with server.id "210" calls
	 * updateServerId("-6","210"). The request is marked sent whenever no exception occurs,
	 * whatever the status.
	 */
	private void handleServerResponse(Context context, final JSONObject response, final PostRequest request) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		AppLogger.logInfo(context, "Update/Edit Server response", "AT:- Response on adding/updating server [" + response + "]");
		if (response != null) {
			try {
				if (!response.isNull("status") && response.getString("status").equalsIgnoreCase("success")) {
					// getJSONObject throws JSONException when "server" is missing or is not an
					// object, which skips the sent status below.
					JSONObject mJSONServer = response.getJSONObject("server");
					if (mJSONServer != null) {
						String strServerId = mJSONServer.getString("id");
						if (strServerId != null) {
							String objectId = request.getObjectId();
							// parseLong throws on an empty or non-numeric object id, which also
							// ends in the catch with no status set.
							if (Long.parseLong(objectId) < 0) {
								ServerManager serverManager = new ServerManager(this.context);
								serverManager.updateServerId(objectId, strServerId);
							}
						}
					}
				}
				request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the assign-server reply by renaming a SERVERLOGS row: the row whose LOG_ID equals
	 * the request's object id gets the reply's server_resource_log_id. Example: object id "-4"
	 * with server_resource_log_id 310 changes LOG_ID "-4" to "310". Unlike most handlers it never
	 * sets the request status, does not fetch the database again, and only prints exceptions.
	 */
	private void handleServerAssignResponse(Context context, final JSONObject response, final PostRequest request) {
		try {
			if (response != null) {
				if (!response.isNull("status")) {
					String status = response.getString("status");
					if (status.equalsIgnoreCase("success")) {
						if (!response.isNull("server_resource_log_id")) {
							String objectId = request.getObjectId();
							ContentValues values = new ContentValues();
							// The new id is stored as text through String.valueOf, matching the
							// text object id used in the where clause.
							values.put("LOG_ID", String.valueOf(response.getLong("server_resource_log_id")));
							database.update("SERVERLOGS", values, "LOG_ID=?", new String[]{objectId});
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a resource status change reply. Status 0 marks the request sent, any other status
	 * marks it failed, and a reply without a status changes nothing.
	 */
	private void handleResourceStatusChangeResponse(Context context, final JSONObject json, final PostRequest postRequest) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		// A reply containing the key "Resource Management Feature" ends handling at once, before
		// logging, with the request status untouched. The resource, move-party and status-details
		// handlers use the same early return.
		if (json != null && json.has("Resource Management Feature")) {
			return;
		}
		AppLogger.logInfo(context, "Change status response", "AT:- Response on changing status [" + json + "]");
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
					} else {
						postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the add/update resource reply. Sent "resources" entries and the reply's
	 * "resources_modified" entries are matched by index, and each negative local id is renamed
	 * through renameResourceId. Example: sent [{"id":"-9"},{"id":"-10"}] with reply ["71","72"]
	 * renames -9 to 71 and -10 to 72. On status 0 it then broadcasts AddEditResource and syncs all
	 * group layouts; any other status marks the request failed.
	 */
	private void handleResourceResponse(Context context, final JSONObject json, final PostRequest postRequest) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null && json.has("Resource Management Feature")) {
			return;
		}
		AppLogger.logInfo(context, "Update/Edit resource response", "AT:- Response on adding/updating respource [" + json + "]");
		try {
			// The null check sits inside the try, so a null reply skips the status work but still
			// reaches the progress-bar broadcast below.
			if (json != null && json.has("status") && !json.isNull("status")) {
				if (json.getInt("status") == 0) {
					JSONArray mJSONResources, resources;
					if (!json.isNull("resources_modified")) {
						mJSONResources = json.getJSONArray("resources_modified");
						List params = postRequest.getParameters();
						for (Object obj : params) {
							NameValue p = (NameValue) obj;
							String name = p.getName();
							if (name.equals("resources")) {
								String value = p.getValue();
								resources = new JSONArray(value);

								ResourceRepository resourceRepository = new ResourceRepository(context);
								for (int i = 0; i < resources.length(); i++) {
									JSONObject resource = resources.getJSONObject(i);
									if (!resource.isNull("id")) {
										String strID = resource.getString("id");
										long id = Long.parseLong(strID);
										if (id < 0) {
											String strObjectId = mJSONResources.getString(i);
											resourceRepository.renameResourceId(Long.toString(id), strObjectId);
										}
									}
								}
							}
						}
					}
					Intent intent = new Intent();
					intent.setPackage("com.velmerex.list.NoshList");
					intent.setAction("AddEditResource");
					if (context != null) {
						context.sendBroadcast(intent);
					}
					// An empty id is passed here, while the layout handler passes the renamed
					// layout id.
					NoshUtils.syncGroupLayouts(context, "");
					postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
				} else {
					postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
				}

			}
			// This broadcast is outside the status check, so it fires for every reply that does
			// not end in an exception, a null reply included.
			NoshUtils.sendBroadcastAction(context, "success_hide_progress_bar");

		} catch (JSONException e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
		} catch (Exception ex) {
			ex.printStackTrace();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
		}
	}

	/**
	 * Handles the add/edit party reply, which ties a locally created party to its server row. On
	 * status 0 it records the resource allocation, accepts a linked party request for premium
	 * accounts, and renames or removes the local party. It then repoints queued requests from the
	 * local id to the server id, broadcasts the id change and starts sync services. Any other
	 * status marks the request failed. The final data-received broadcast depends on whether this
	 * is a replay and whether the offline queue is empty.
	 */
	private void handlePartyResponse(Context context, final JSONObject json, final PostRequest postRequest) {
		AppLogger.logInfo(context, "Add New Party/Edit Party Response", "AT:- Response on Adding new party to waiting List or on Editing Party details [" + json + "]");
		if (json != null) {
			try {
				String strPartyId = "", strCustomerId = "";
				if (json.has("status") && !json.isNull("status")) {
					// The database and preferences are fetched again only when the reply has a
					// status; everything below uses these fresh handles.
					this.database = NoshListDatabaseHelper.getDatabase(context);
					this.preferences = NoshListDatabaseHelper.getPreferences(context);
					int iStatus = json.getInt("status");

					// Zero means no resource info. It gates the queued-request rewrites further
					// down and is passed as "0" to upsertResourceRecord when the reply has none.
					long partyResourceInfoId = 0;
					String strPartyResourceInfoId = "";
					int draggableCount = 0;

					if (json.has("party_resource_info") && !json.isNull("party_resource_info")) {
						partyResourceInfoId = json.getLong("party_resource_info");
					}

					// bundled_notifications is saved before the status check, so even a failed
					// reply resets TOTAL_USED_BUNDLE_SMS, to 0 when the key is missing.
					if (json.has("bundled_notifications") && !json.isNull("bundled_notifications")) {
						draggableCount = json.getInt("bundled_notifications");
					}
					preferences.edit().putInt("TOTAL_USED_BUNDLE_SMS", draggableCount).apply();

					if (iStatus == 0) {
						// The allocation list is built only for pro accounts. Non-pro replies
						// leave strPartyResourceInfoId empty, which skips the resource-related
						// queue rewrites.
						if (preferences.getBoolean("is_pro", false)) {
							if (json.has("resources_allocated") && !json.isNull("resources_allocated")) {
								JSONArray allocated = json.getJSONArray("resources_allocated");
								if (allocated != null && allocated.length() > 0) {
									// Builds an SQL IN list from the allocated ids, each quoted by
									// sqlEscapeString. Example: [7, 9] gives ('7','9'). An empty
									// array leaves the string empty.
									String strResourceIdString = "";
									strResourceIdString += "(";
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append(strResourceIdString);
									for (int j = 0; j < allocated.length(); j++) {
										if (j > 0) {
											stringBuilder.append(",");
										}
										stringBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(allocated.get(j))));
									}
									strResourceIdString = stringBuilder.toString();
									strResourceIdString += ")";
									strPartyResourceInfoId = strResourceIdString;
								}
							}
						}
						// The same store sends the accepted party request and later renames the
						// party's object id.
						PostRequestStore store = new PostRequestStore(context);

						// Premium accounts may get a party_request_id that ties this party to a
						// remote request; non-premium accounts get the monthly party count
						// instead.
						if (preferences.getBoolean("isPremium", false)) {
							if (json.has("party_request_id") && !json.isNull("party_request_id")) {
								String strPartyRequestId = json.getString("party_request_id");
								PartyRequestStore partyRequest = new PartyRequestStore(context);

								// The literal text "null" is treated like a missing id.
								if (strPartyRequestId != null && strPartyRequestId.length() > 0 && !strPartyRequestId.equalsIgnoreCase("null")) {
									Party objPartyRequest = partyRequest.findByPartyRequestId(strPartyRequestId);
									// The status is forced to accepted. The row is written back
									// and a new edit request is sent even when it was already
									// accepted.
									if (!objPartyRequest.getStatus().equalsIgnoreCase("accepted")) {
										objPartyRequest.setStatus("accepted");
									}
									partyRequest.updateInDb(objPartyRequest);
									// createEditRequest builds a new PostRequest from the updated
									// party, and the store sends it as its own request, separate
									// from this one.
									PostRequest acceptPartyRequest = partyRequest.createEditRequest(objPartyRequest);
									AppLogger.logInfo(context, "Accepted Party Request", "AT:- Remote Added Party Request View, when Party request Added [" + acceptPartyRequest.getParameters() + "]");
									store.sendRequest(acceptPartyRequest);
								}
							}
						} else {
							if (json.has("total_parties_of_current_month") && !json.isNull("total_parties_of_current_month")) {
								// Integer.valueOf parses the value as text; a non-numeric value
								// throws and is caught by the generic catch.
								int iTotalParties = Integer.valueOf(json.getString("total_parties_of_current_month"));
								preferences.edit().putInt("totalPartiesOfCurrentMonth", iTotalParties).apply();
							}
						}
						// getLong throws JSONException when party_id or customer_id is missing, so
						// a status-0 reply without them leaves the request status unset.
						strPartyId = String.valueOf(json.getLong("party_id"));
						strCustomerId = String.valueOf(json.getLong("customer_id"));
						Boolean matchFound = false;
						String objectId = postRequest.getObjectId();

						// matchFound tells whether a party row already carries the server id.
						Cursor cursor = database.query("Party", new String[]{"p_pk"}, "partyId=?", new String[]{strPartyId}, null, null, null);
						if (cursor.moveToNext()) {
							matchFound = true;
						}
						cursor.close();

						// a local party whose server id already exists locally is a duplicate
						if (Long.parseLong(objectId) < 0 && matchFound == true) {
							Cursor c = database.query("Party", new String[]{"c_fk"}, "partyId=?", new String[]{objectId}, null, null, null);
							if (c.moveToNext()) {
								int c_fk = c.getInt(0);
								database.delete("CUSTOMER", "C_PK=" + c_fk, null);
							}
							database.delete("PARTY", "partyId=?", new String[]{objectId});
							c.close();
						} else {
							// When the object id already equals the server id no rename is needed;
							// otherwise updateObjectId moves the local id to the server id.
							if (!objectId.equals(strPartyId)) {
								store.updateObjectId(objectId, strPartyId, postRequest);
							}
							// Passes both ids and the resource info id as text; with no
							// party_resource_info in the reply the last argument is "0".
							store.upsertResourceRecord("PARTY", "PARTYID", objectId, strPartyId, String.valueOf(partyResourceInfoId));
							// The customer lookup uses the server id. If no party row has it, the
							// CUSTOMERID update is skipped.
							Cursor cv = database.query("Party", new String[]{"c_fk"}, "partyId=?", new String[]{strPartyId}, null, null, null);
							if (cv.moveToNext()) {
								int cfk = cv.getInt(0);
								ContentValues values = new ContentValues();
								values.put("CUSTOMERID", strCustomerId);
								database.update("CUSTOMER", values, "C_PK=" + cfk, null);
							}
							cv.close();
						}
						if (Long.parseLong(objectId) < 0) {
							// queued requests still carry the local id; point them at the server id
							String strSql = "Select PR_PK, PARAMETERS from POSTREQUEST where OBJECTID=" + objectId;
							Cursor cur = database.rawQuery(strSql, null);
							try {
								while (cur.moveToNext()) {
									int prPk = cur.getInt(0);
									byte[] strParam = cur.getBlob(1);
									// Each stored PARAMETERS blob is deserialized to an Object
									// array and copied into NameValue[]. An element that is not a
									// NameValue makes arraycopy throw, and the catch then ends the
									// loop for the rows that remain.
									Object[] parameters = (Object[]) PostRequestStore.deserialize(strParam);
									NameValue[] nameValues = new NameValue[parameters.length];
									System.arraycopy(parameters, 0, nameValues, 0, parameters.length);

									// Rows without a party_id parameter keep their parameters
									// unchanged but still get the new OBJECTID.
									NameValue.setValueByName(nameValues, "party_id", strPartyId);

									ContentValues values = new ContentValues();
									values.put("PARAMETERS", PostRequestStore.serialize(Arrays.asList(nameValues).toArray()));
									values.put("OBJECTID", strPartyId);
									database.update("POSTREQUEST", values, "PR_PK=" + prPk, null);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							cur.close();
							// The resource rewrites need both an allocation list and a positive
							// resource info id.
							if (!strPartyResourceInfoId.isEmpty() && partyResourceInfoId > 0) {
								// Example: with allocation ('7','9') the query ends with OBJECTID
								// IN ('7','9') and (URLSTRING='api/checkoff_resource'); each
								// matching row gets party_resource_info_id set to the new id.
								String strWhereClause = "Select PR_PK,PARAMETERS from POSTREQUEST where OBJECTID IN " + strPartyResourceInfoId;
								strWhereClause += " and (URLSTRING='api/checkoff_resource')";
								cur = database.rawQuery(strWhereClause, null);
								try {
									while (cur.moveToNext()) {
										int prPk = cur.getInt(0);
										byte[] strParam = cur.getBlob(1);
										Object[] parameters = (Object[]) PostRequestStore.deserialize(strParam);
										NameValue[] nameValues = new NameValue[parameters.length];
										System.arraycopy(parameters, 0, nameValues, 0, parameters.length);

										NameValue.setValueByName(nameValues, "party_resource_info_id", Long.toString(partyResourceInfoId));

										ContentValues values = new ContentValues();
										values.put("PARAMETERS", PostRequestStore.serialize(Arrays.asList(nameValues).toArray()));
										database.update("POSTREQUEST", values, "PR_PK=" + prPk, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								cur.close();
								// This query matches the server id, not the local one. The first
								// loop has already rewritten OBJECTID on this party's queued rows,
								// so pending move requests are found under the new id and get
								// moving_party_resource_info_id.
								strWhereClause = "Select PR_PK,PARAMETERS from POSTREQUEST where OBJECTID = ? and (URLSTRING='api/move_party_over_resources')";
								cur = database.rawQuery(strWhereClause, new String[]{strPartyId});
								try {
									while (cur.moveToNext()) {
										int prPk = cur.getInt(0);
										byte[] strParam = cur.getBlob(1);
										Object[] parameters = (Object[]) PostRequestStore.deserialize(strParam);
										NameValue[] nameValues = new NameValue[parameters.length];
										System.arraycopy(parameters, 0, nameValues, 0, parameters.length);

										NameValue.setValueByName(nameValues, "moving_party_resource_info_id", Long.toString(partyResourceInfoId));

										ContentValues values = new ContentValues();
										values.put("PARAMETERS", PostRequestStore.serialize(Arrays.asList(nameValues).toArray()));
										values.put("OBJECTID", strPartyId);
										database.update("POSTREQUEST", values, "PR_PK=" + prPk, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								cur.close();
							}
						}
						// Tells listeners which local id became which server id. localobjectid
						// equals globalobjectid when the request already used the server id.
						Intent intent = new Intent();
						intent.setPackage("com.velmerex.list.NoshList");
						intent.setAction("update_mparty_object_id");
						intent.putExtra("localobjectid", objectId);
						intent.putExtra("globalobjectid", strPartyId);
						if (context != null) {
							context.sendBroadcast(intent);
						}

						postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						// QuickSyncService starts only when neither the waitlist nor the regular
						// sync flag is set; ResourceSyncService starts for pro accounts either
						// way.
						if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
							context.startService(new Intent(context, QuickSyncService.class));
						}
						if (preferences.getBoolean("is_pro", false)) {
							context.startService(new Intent(context, ResourceSyncService.class));
						}
					} else {
						postRequest.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
					// For a fresh request (pendingRequestId of 0) the data-received broadcast
					// always goes out and the method returns.
					if (this.pendingRequestId <= 0) {
						NoshUtils.sendDataReceivedBroadcast(this.context);
						return;
					}
					// For a replay the broadcast waits until POSTREQUEST has no rows. The listener
					// deletes the replayed row only after this handler returns.
					if (DatabaseUtils.queryNumEntries(database, "POSTREQUEST") <= 0L) {
						NoshUtils.sendDataReceivedBroadcast(this.context);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the check-off resource reply. Status 0 marks the request sent, any other status
	 * marks it failed, and no status leaves it unchanged.
	 */
	private void handleCheckoffResourceResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Check off resource on server response", "AT:- Response on checking off resource [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the party color reply. On status 0 it may start QuickSyncService and sends a
	 * data-received broadcast through the request's own context; it never sets the request status.
	 * It reads the preferences field as the constructor or an earlier handler left it.
	 */
	private void handlePartyColorResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Color Status API Response", "AT:- Response of Color Status changed API call  [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
							context.startService(new Intent(context, QuickSyncService.class));
						}
						NoshUtils.sendDataReceivedBroadcast(request.getContext());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Turns a PostRequest into a POSTREQUEST row so it can be sent later; handlePartyResponse
	 * reads PARAMETERS back with PostRequestStore.deserialize. PR_PK is written only for a
	 * positive pendingRequestId; otherwise SQLite assigns the key on insert. If serialization
	 * throws, the error is logged and the values gathered so far are returned, which hold at most
	 * PR_PK and OBJECTID.
	 */
	private ContentValues toContentValues(final PostRequest postRequest) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			if (this.pendingRequestId > 0) {
				values.put("PR_PK", this.pendingRequestId);
			}
			values.put("OBJECTID", postRequest.getObjectId());
			values.put("PARAMETERS", PostRequestStore.serialize(postRequest.getParameters().toArray()));
			values.put("RESTAURANTDATA", postRequest.isRestaurantData());
			values.put("SECURE", postRequest.isSecure());
			values.put("STATUS", postRequest.getStatus());
			values.put("URLSTRING", postRequest.getUrl());
			values.put("STATIC_URL", postRequest.getPreparedUrl());
			values.put("METHOD", postRequest.getMethod());
		} catch (IOException e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "IOException", "Details:- [ " + errors + " ]");
		} catch (Exception ex) {
			ex.printStackTrace();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
		}
		return values;
	}

	/**
	 * Handles the party request edit reply. Status 0 marks the request sent and starts
	 * PartyRequestService, and any other status marks it failed.
	 */
	private void handlePartyRequestResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Edit Party Request response", "AT:- Response on Adding/Removing Party Request [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						Intent i = new Intent(context, PartyRequestService.class);
						context.startService(i);
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the return-to-waitlist reply with the same steps as the color reply. On status 0 it
	 * starts QuickSyncService when no sync flag is set and sends a data-received broadcast; it
	 * never changes the request status.
	 */
	private void handleReturnToWaitlistResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Move To WaitList API Response", "AT:- Response of API when Party moved back to WaitList from History [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
							context.startService(new Intent(context, QuickSyncService.class));
						}
						NoshUtils.sendDataReceivedBroadcast(request.getContext());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the notify reply for both notifycustomer and assign_and_notify_party. A
	 * prepaid_balance in the reply is saved first, as a float, whatever the status. Then status 0
	 * may start QuickSyncService and broadcasts data received. The request status is never set.
	 */
	private void handleNotifyResponse(Context context, final JSONObject json, final PostRequest request) {
		Log.v("zkzccdef", String.valueOf(json));
		if (json != null) {
			try {
				// This block has its own catch, so a bad balance value does not stop the status
				// handling below.
				if (json.has("prepaid_balance") && !json.isNull("prepaid_balance")) {
					double balance = json.getDouble("prepaid_balance");
					preferences.edit().putFloat("prepaid_balance", (float) balance).apply();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppLogger.logInfo(context, "Notify API response", "AT:- When Party has been notified either by sending message or making call [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
							context.startService(new Intent(context, QuickSyncService.class));
						}
						NoshUtils.sendDataReceivedBroadcast(request.getContext());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the remove-party reply the same way as the return-to-waitlist reply; the request
	 * status is not changed.
	 */
	private void handleRemovePartyResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Remove Party API Response", "AT:- Response of API when Party is removed [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
							context.startService(new Intent(context, QuickSyncService.class));
						}
						NoshUtils.sendDataReceivedBroadcast(request.getContext());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the seat/serve reply, which gets no request and sets no status. On status 0 it
	 * starts QuickSyncService when neither sync flag is set and, for pro accounts,
	 * ResourceSyncService.
	 */
	private void handleSeatPartyResponse(Context context, final JSONObject json) {
		AppLogger.logInfo(context, "Seat/Serve Party Response", "AT:- Response of API when Party seated/served [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		// Unlike the color and notify handlers, this one loads preferences when the field is null.
		if (this.preferences == null)
			this.preferences = NoshListDatabaseHelper.getPreferences(context);

		try {
			if (json != null && json.has("status") && !json.isNull("status")) {
				if (json.getInt("status") == 0) {
					if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
						context.startService(new Intent(context, QuickSyncService.class));
					}
					if (preferences.getBoolean("is_pro", false)) {
						context.startService(new Intent(context, ResourceSyncService.class));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
		} catch (Exception ex) {
			ex.printStackTrace();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
		}
	}

	/**
	 * Applies the full settings reply on a BackgroundExecutor thread. On status 0 it marks the
	 * request sent and stores plan, messaging, integration, language, scheduling and display
	 * settings. It rebuilds duration rules, scheduling rules and business hours in their stores
	 * and applies the editor. It then starts or stops PartyRequestService by comparing the
	 * remote-adding flag before and after, may fetch enterprise and language data, and broadcasts.
	 * Some keys are saved at once with their own apply calls, and the rest are collected in one
	 * editor applied near the end. Only JSONException is caught at this level.
	 */
	private void handleSettingsResponse(Context context, final JSONObject json, final PostRequest request) {
		SharedPreferences settings = NoshListDatabaseHelper.getPreferences(context);
		// Read before any writes so the remote-adding flag can be compared with its value after
		// the editor is applied; a missing key counts as not allowed.
		boolean wasRemoteAddingAllowed = settings.getBoolean("isRemoteAddingAllow", false);
		AppLogger.logInfo(context, "Get Settings from server response", "AT:- Response on when setting view reloads [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		this.preferences = NoshListDatabaseHelper.getPreferences(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						// The request is marked sent before parsing. A JSONException part way
						// through leaves it sent, while the editor's pending changes are never
						// applied.
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						SharedPreferences.Editor editor = this.preferences.edit();
						// strIsRemoteSeatingAllow starts as the saved maxAutoRemoveTime (default
						// "10") and is later overwritten by auto_remove_after; it becomes the
						// remove_after extra of the change_auto_view_state broadcast.
						String enterpriseId, strIsRemoteSeatingAllow = "", strIsRemoteAddPartyAllow = "", strIsAutoAddingAllow = "";
						strIsRemoteSeatingAllow = this.preferences.getString("maxAutoRemoveTime", "10");
						long strEnterpriseModified = 0;
						boolean enterpriseModified = false;
						if (json.has("max_parties_can_add_in_month") && !json.isNull("max_parties_can_add_in_month")) {
							// The value is parsed from text with Integer.valueOf; a non-numeric
							// value throws NumberFormatException, which no catch in this method
							// handles.
							editor.putInt("maxPartiesCanAddInMonth", Integer.valueOf(json.getString("max_parties_can_add_in_month")));
						}
						// perklist_place_id is saved immediately, and it is reset to an empty
						// string when absent.
						if (json.has("perklist_place_id") && !json.isNull("perklist_place_id")) {
							this.preferences.edit().putString("perklist_place_id", json.getString("perklist_place_id")).apply();
						} else {
							this.preferences.edit().putString("perklist_place_id", "").apply();
						}

						if (json.has("is_platinum") && !json.isNull("is_platinum")) {
							this.preferences.edit().putBoolean("is_platinum", json.getBoolean("is_platinum")).apply();
						}

						// Duration rules default to disabled when the flag is absent.
						if (json.has("duration_rules_enabled") && !json.isNull("duration_rules_enabled")) {
							this.preferences.edit().putBoolean("is_duration_rules_enabled", json.getBoolean("duration_rules_enabled")).apply();
						} else {
							this.preferences.edit().putBoolean("is_duration_rules_enabled", false).apply();
						}

						// Existing rules are cleared only when the reply has duration_rules. Each
						// rule is inserted with its server id and name, and the local id returned
						// becomes the parent of its size groups. Example: a rule with groups
						// [{from_size:1, upto_size:4, duration:45}] adds one group covering sizes
						// 1 to 4 with duration 45.
						if (json.has("duration_rules") && !json.isNull("duration_rules")) {
							DurationRuleStore mDurationRuleStore = new DurationRuleStore(this.context);
							mDurationRuleStore.clearDurationRules();
							JSONArray mJSONDurationRules = json.getJSONArray("duration_rules");
							for (int i = 0; i < mJSONDurationRules.length(); i++) {
								JSONObject mJSONDurationRule = mJSONDurationRules.getJSONObject(i);
								boolean isDefaultRule = mJSONDurationRule.getBoolean("is_default");

								long ruleId = mDurationRuleStore.insertDurationRule(isDefaultRule, mJSONDurationRule.getLong("id"), mJSONDurationRule.getString("name"));

								JSONArray mJSONDurationRuleGroups = mJSONDurationRule.getJSONArray("groups");
								for (int j = 0; j < mJSONDurationRuleGroups.length(); j++) {
									JSONObject mJSONDurationRuleGroup = mJSONDurationRuleGroups.getJSONObject(j);
									int durationz = mJSONDurationRuleGroup.getInt("duration");
									mDurationRuleStore.insertDurationRuleGroup(ruleId, mJSONDurationRuleGroup.getLong("id"), mJSONDurationRuleGroup.getInt("from_size"), mJSONDurationRuleGroup.getInt("upto_size"), durationz);
								}
							}
						}

						// isNull is true for a missing key as well, so is_pro is written only when
						// the key is present and not null.
						if (!json.isNull("is_pro")) {
							editor.putBoolean("is_pro", json.getBoolean("is_pro"));
						}
						// A missing enterpriseId removes the stored one, which in turn rules out
						// the enterprise fetch at the end.
						if (json.has("enterpriseId") && !json.isNull("enterpriseId")) {
							enterpriseId = json.getString("enterpriseId");
							this.preferences.edit().putString("enterpriseId", enterpriseId).apply();
						} else {
							this.preferences.edit().remove("enterpriseId").apply();
						}
						// enterprisemodified is parsed from text first, falls back to getLong,
						// then to 0. enterpriseModified is true only when the new value is greater
						// than the stored one. Example: stored 100 with reply "250" gives true and
						// stores 250; reply "" keeps 0 and gives false.
						if (json.has("enterprisemodified") && !json.isNull("enterprisemodified")) {
							try {
								if (!json.getString("enterprisemodified").isEmpty()) {
									strEnterpriseModified = Long.valueOf(json.getString("enterprisemodified"));
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								try {
									strEnterpriseModified = json.getLong("enterprisemodified");
								} catch (Exception exz) {
									exz.printStackTrace();
									strEnterpriseModified = 0;
								}
							}
							enterpriseModified = this.preferences.getLong("enterprisemodified", 0L) < strEnterpriseModified;
							editor.putLong("enterprisemodified", strEnterpriseModified);
						}
						// When integration_settings is absent, PARTNERS_INTEGRATION_APPROVED is
						// forced to false. When it is present, each google flag is copied only if
						// its key is present and not null, and the other flags keep their saved
						// values.
						if (json.has("integration_settings") && !json.isNull("integration_settings")) {
							JSONObject mJSONIntegrationSettingsObject = json.getJSONObject("integration_settings");
							if (mJSONIntegrationSettingsObject != null) {
								if (mJSONIntegrationSettingsObject.has("google") && !mJSONIntegrationSettingsObject.isNull("google")) {
									JSONObject mJSONGoogleObject = mJSONIntegrationSettingsObject.getJSONObject("google");
									if (mJSONGoogleObject != null) {
										if (mJSONGoogleObject.has("approved") && !mJSONGoogleObject.isNull("approved")) {
											editor.putBoolean("PARTNERS_INTEGRATION_APPROVED", mJSONGoogleObject.getBoolean("approved"));
										}
										if (mJSONGoogleObject.has("active") && !mJSONGoogleObject.isNull("active")) {
											editor.putBoolean("PARTNERS_INTEGRATION_ACTIVE", mJSONGoogleObject.getBoolean("active"));
										}
										if (mJSONGoogleObject.has("auto_approval") && !mJSONGoogleObject.isNull("auto_approval")) {
											editor.putBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL", mJSONGoogleObject.getBoolean("auto_approval"));
										}
										if (mJSONGoogleObject.has("max_group_size") && !mJSONGoogleObject.isNull("max_group_size")) {
											editor.putInt("GOOGLE_PEOPLE_SIZE", mJSONGoogleObject.getInt("max_group_size"));
										}

										if (mJSONGoogleObject.has("enabled_google_policy_text") && !mJSONGoogleObject.isNull("enabled_google_policy_text")) {
											editor.putBoolean("enabled_google_policy_text", mJSONGoogleObject.getBoolean("enabled_google_policy_text"));
										}
										if (mJSONGoogleObject.has("google_policy_text_message") && !mJSONGoogleObject.isNull("google_policy_text_message")) {
											editor.putString("google_policy_text_message", mJSONGoogleObject.getString("google_policy_text_message"));
										}

										if (mJSONGoogleObject.has("enabled_google_maxsize_text") && !mJSONGoogleObject.isNull("enabled_google_maxsize_text")) {
											editor.putBoolean("enabled_google_maxsize_text", mJSONGoogleObject.getBoolean("enabled_google_maxsize_text"));
										}

									}

								}
							} else {
								// Integration_setting has not object or integration settings is disabled
								editor.putBoolean("PARTNERS_INTEGRATION_APPROVED", false);
							}
						} else {
							// Integration_setting has not object or integration settings is disabled
							editor.putBoolean("PARTNERS_INTEGRATION_APPROVED", false);
						}
						if (json.has("time_display_type") && !json.isNull("time_display_type")) {
							editor.putString("PUBLIC_TIME_DISPLAY_TYPE", json.getString("time_display_type"));
						}
						if (json.has("name_display_type") && !json.isNull("name_display_type")) {
							editor.putInt("PUBLIC_NAME_DISPLAY_TYPE", json.getInt("name_display_type"));
						}
						if (json.has("header_label_option") && !json.isNull("header_label_option")) {
							editor.putString("PUBLIC_HEADER_LABEL_OPTION", json.getString("header_label_option"));
						}
						if (json.has("header_label_name") && !json.isNull("header_label_name")) {
							editor.putString("PUBLIC_HEADER_LABEL_NAME", json.getString("header_label_name"));
						}
						if (json.has("header_label_size") && !json.isNull("header_label_size")) {
							editor.putString("PUBLIC_HEADER_LABEL_SIZE", json.getString("header_label_size"));
						}
						if (json.has("header_label_time") && !json.isNull("header_label_time")) {
							editor.putString("PUBLIC_HEADER_LABEL_TIME", json.getString("header_label_time"));
						}

						// The weekday keys sun to sat map to day indexes 0 to 6, and each missing
						// or null limit is saved as -1. Example: {"mon":{"max_group_day":20}}
						// saves {mgd:20, mpd:-1, mph:-1, mgh:-1} for day 1, and a missing day
						// keeps its old rules. Any exception here is printed and skips the days
						// that follow.
						if (json.has("scheduling_rules") && !json.isNull("scheduling_rules")) {
							try {
								BusinessHoursRepository businessHoursRepository = new BusinessHoursRepository(this.context);
								JSONObject objSchedulingRules = json.getJSONObject("scheduling_rules");
								if (objSchedulingRules.has("sun") && !objSchedulingRules.isNull("sun")) {
									JSONObject objSunday = objSchedulingRules.getJSONObject("sun");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objSunday.has("max_group_day") && !objSunday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objSunday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objSunday.has("max_people_day") && !objSunday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objSunday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objSunday.has("max_people_hour") && !objSunday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objSunday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objSunday.has("max_group_hour") && !objSunday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objSunday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 0);
								}

								if (objSchedulingRules.has("mon") && !objSchedulingRules.isNull("mon")) {
									JSONObject objMonday = objSchedulingRules.getJSONObject("mon");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objMonday.has("max_group_day") && !objMonday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objMonday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objMonday.has("max_people_day") && !objMonday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objMonday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objMonday.has("max_people_hour") && !objMonday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objMonday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objMonday.has("max_group_hour") && !objMonday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objMonday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 1);
								}

								if (objSchedulingRules.has("tue") && !objSchedulingRules.isNull("tue")) {
									JSONObject objTuesday = objSchedulingRules.getJSONObject("tue");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objTuesday.has("max_group_day") && !objTuesday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objTuesday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objTuesday.has("max_people_day") && !objTuesday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objTuesday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objTuesday.has("max_people_hour") && !objTuesday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objTuesday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objTuesday.has("max_group_hour") && !objTuesday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objTuesday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 2);
								}
								if (objSchedulingRules.has("wed") && !objSchedulingRules.isNull("wed")) {
									JSONObject objWednesday = objSchedulingRules.getJSONObject("wed");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objWednesday.has("max_group_day") && !objWednesday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objWednesday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objWednesday.has("max_people_day") && !objWednesday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objWednesday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objWednesday.has("max_people_hour") && !objWednesday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objWednesday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objWednesday.has("max_group_hour") && !objWednesday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objWednesday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 3);
								}
								if (objSchedulingRules.has("thu") && !objSchedulingRules.isNull("thu")) {
									JSONObject objThursday = objSchedulingRules.getJSONObject("thu");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objThursday.has("max_group_day") && !objThursday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objThursday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objThursday.has("max_people_day") && !objThursday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objThursday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objThursday.has("max_people_hour") && !objThursday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objThursday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objThursday.has("max_group_hour") && !objThursday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objThursday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 4);
								}
								if (objSchedulingRules.has("fri") && !objSchedulingRules.isNull("fri")) {
									JSONObject objFriday = objSchedulingRules.getJSONObject("fri");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objFriday.has("max_group_day") && !objFriday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objFriday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objFriday.has("max_people_day") && !objFriday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objFriday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objFriday.has("max_people_hour") && !objFriday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objFriday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objFriday.has("max_group_hour") && !objFriday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objFriday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 5);
								}
								if (objSchedulingRules.has("sat") && !objSchedulingRules.isNull("sat")) {
									JSONObject objSaturday = objSchedulingRules.getJSONObject("sat");
									HashMap<String, Integer> mapSchedulingRules = new HashMap<String, Integer>();
									if (objSaturday.has("max_group_day") && !objSaturday.isNull("max_group_day")) {
										mapSchedulingRules.put("mgd", objSaturday.getInt("max_group_day"));
									} else {
										mapSchedulingRules.put("mgd", -1);
									}
									if (objSaturday.has("max_people_day") && !objSaturday.isNull("max_people_day")) {
										mapSchedulingRules.put("mpd", objSaturday.getInt("max_people_day"));
									} else {
										mapSchedulingRules.put("mpd", -1);
									}
									if (objSaturday.has("max_people_hour") && !objSaturday.isNull("max_people_hour")) {
										mapSchedulingRules.put("mph", objSaturday.getInt("max_people_hour"));
									} else {
										mapSchedulingRules.put("mph", -1);
									}
									if (objSaturday.has("max_group_hour") && !objSaturday.isNull("max_group_hour")) {
										mapSchedulingRules.put("mgh", objSaturday.getInt("max_group_hour"));
									} else {
										mapSchedulingRules.put("mgh", -1);
									}
									businessHoursRepository.saveSchedulingRules(mapSchedulingRules, 6);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						// Like is_pro, written only when the key is present and not null.
						if (!json.isNull("enable_resource_management_feature")) {
							editor.putBoolean("enable_resource_management_feature", json.getBoolean("enable_resource_management_feature"));
						}
						// "enabled" and "auto_add" both allow remote adding. isAutoAddingAllow is
						// true only for "auto_add".
						if (json.has("remote_adding") && !json.isNull("remote_adding")) {
							strIsRemoteAddPartyAllow = json.getString("remote_adding");
							editor.putBoolean("isRemoteAddingAllow", (strIsRemoteAddPartyAllow.equalsIgnoreCase("enabled") || strIsRemoteAddPartyAllow.equalsIgnoreCase("auto_add")));
							editor.putBoolean("isAutoAddingAllow", strIsRemoteAddPartyAllow.equalsIgnoreCase("auto_add"));
						}
						// Assignments, Tables and Staff are matched without regard to case and
						// stored in that fixed form with an empty custom label. Any other text is
						// stored as Custom with the text kept. Example: "booths" gives
						// label_assignment Custom and label_custom_assignment "booths".
						if (json.has("label_assignment") && !json.isNull("label_assignment")) {
							strIsAutoAddingAllow = json.getString("label_assignment");
							if (strIsAutoAddingAllow.equalsIgnoreCase("Assignments")) {
								editor.putString("label_assignment", "Assignments");
								editor.putString("label_custom_assignment", "");
							} else if (strIsAutoAddingAllow.equalsIgnoreCase("Tables")) {
								editor.putString("label_assignment", "Tables");
								editor.putString("label_custom_assignment", "");
							} else if (strIsAutoAddingAllow.equalsIgnoreCase("Staff")) {
								editor.putString("label_assignment", "Staff");
								editor.putString("label_custom_assignment", "");
							} else {
								editor.putString("label_assignment", "Custom");
								editor.putString("label_custom_assignment", strIsAutoAddingAllow);
							}
						}
						// The same value goes to remoteAddOptions and public_waitlist_preference;
						// when absent, only public_waitlist_preference is reset, to "both".
						if (json.has("public_waitlist_preference") && !json.isNull("public_waitlist_preference")) {
							strIsAutoAddingAllow = json.getString("public_waitlist_preference");
							editor.putString("remoteAddOptions", strIsAutoAddingAllow);
							editor.putString("public_waitlist_preference", strIsAutoAddingAllow);
						} else {
							editor.putString("public_waitlist_preference", "both");
						}
						if (json.has("auto_add_preference") && !json.isNull("auto_add_preference")) {
							strIsAutoAddingAllow = json.getString("auto_add_preference");
							editor.putString("auto_add_preference", strIsAutoAddingAllow);
						} else {
							editor.putString("auto_add_preference", "disabled");
						}
						// has() alone guards getBoolean here, so a value that is present but null
						// throws JSONException and ends the method before editor.apply(). An
						// absent key defaults to true.
						if (json.has("disable_removal_text")) {
							editor.putBoolean("disable_removal_text", json.getBoolean("disable_removal_text"));
						} else {
							editor.putBoolean("disable_removal_text", true);
						}
						if (json.has("prepaid_balance") && !json.isNull("prepaid_balance")) {
							// The balance is read as text and parsed as a double before narrowing
							// to float.
							editor.putFloat("prepaid_balance", (float) Double.parseDouble(json.getString("prepaid_balance")));
						}
						// For a language other than English, the language mappings are downloaded
						// when the server's languagemodified is newer than the saved one, when
						// either time is 0, or when the reply has no languagemodified. English or
						// an empty name clears languagejson. No language key clears it and fetches
						// the English front-end strings instead.
						if (json.has("language") && !json.isNull("language")) {
							String language = json.getString("language");
							editor.putString("language", language);
							if (!language.equalsIgnoreCase("English") && !language.isEmpty()) {
								if (json.has("languagemodified") && !json.isNull("languagemodified")) {
									long modified = 0;
									// languagemodified is read as a number first and as text
									// second; if both fail it stays 0, which forces a download.
									try {
										modified = json.getLong("languagemodified");
									} catch (Exception ex) {
										ex.printStackTrace();
										try {
											modified = 0;
											if (!json.getString("languagemodified").isEmpty()) {
												modified = Long.valueOf(json.getString("languagemodified"));
											}
										} catch (Exception exz) {
											exz.printStackTrace();
										}

									}
									// Example: saved 500 and reply 400 skip the download; saved
									// 500 and reply 600 download; reply 0 always downloads. The
									// new time is saved in every case.
									long savedModifiedTime = this.preferences.getLong("languagemodified", 0L);
									editor.putLong("languagemodified", modified);
									// download the mappings only when the server copy is newer or the time is unknown
									if (savedModifiedTime == 0 || savedModifiedTime < modified || modified == 0) {
										try {
											ServerSyncManager serverSyncManager = new ServerSyncManager(this.context);
											serverSyncManager.setType("mappings");
											serverSyncManager.setLanguageName(language);
											serverSyncManager.setUrl("https://storage.googleapis.com/" + AppConstants.customerBaseUrl + "/language-mappings.json");
											serverSyncManager.sendRequest();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								} else {
									try {
										ServerSyncManager serverSyncManager = new ServerSyncManager(this.context);
										serverSyncManager.setType("mappings");
										serverSyncManager.setLanguageName(language);
										serverSyncManager.setUrl("https://storage.googleapis.com/" + AppConstants.customerBaseUrl + "/language-mappings.json");
										serverSyncManager.sendRequest();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								// applanguagemodified controls a second download, of type
								// mappingsfront, by the same rule, but only when that key is
								// present.
								if (json.has("applanguagemodified") && !json.isNull("applanguagemodified")) {
									long appModified = 0;
									try {
										appModified = json.getLong("applanguagemodified");
									} catch (Exception ex) {
										ex.printStackTrace();
										try {
											appModified = 0;
											if (!json.getString("applanguagemodified").isEmpty()) {
												appModified = Long.valueOf(json.getString("applanguagemodified"));
											}
										} catch (Exception exz) {
											exz.printStackTrace();
										}
									}
									long savedAppModifiedTime = this.preferences.getLong("applanguagemodified", 0L);
									editor.putLong("applanguagemodified", appModified);
									if (savedAppModifiedTime == 0 || savedAppModifiedTime < appModified || appModified == 0) {
										try {
											ServerSyncManager serverSyncManager = new ServerSyncManager(this.context);
											serverSyncManager.setType("mappingsfront");
											serverSyncManager.setLanguageName(language);
											serverSyncManager.setUrl("https://storage.googleapis.com/" + AppConstants.customerBaseUrl + "/language-mappings.json");
											serverSyncManager.sendRequest();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							} else {
								editor.putString("languagejson", "");
							}
						} else {
							editor.putString("languagejson", "");
							try {
								ServerSyncManager serverSyncManager = new ServerSyncManager(context);
								serverSyncManager.setType("languagefront");
								serverSyncManager.setUrl("https://storage.googleapis.com/" + AppConstants.appBaseUrl + "/settings-localizable.en.json");
								serverSyncManager.sendRequest();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// plan_name defaults to "us"; the area-code step below may write it again.
						if (json.has("plan_name") && !json.isNull("plan_name")) {
							editor.putString("plan_name", json.getString("plan_name"));
						} else {
							editor.putString("plan_name", "us");
						}
						if (json.has("current_payment_method") && !json.isNull("current_payment_method")) {
							editor.putString("current_payment_method", json.getString("current_payment_method"));
						}
						if (json.has("international_plan_type") && !json.isNull("international_plan_type")) {
							// Bundle fields are written only for international plans, each with a
							// default when its key is missing: 0 counts, false flags, a 0 date and
							// a text price of "0".
							editor.putString("INTERNATIONAL_PLAN_BUNDLE_TYPE", json.getString("international_plan_type"));
							editor.putInt("TOTAL_USED_BUNDLE_SMS", json.has("bundled_notifications") && !json.isNull("bundled_notifications") ? json.getInt("bundled_notifications") : 0);
							editor.putInt("TOTAL_FREE_BUNDLE_SMS", json.has("total_bundled_notifications") && !json.isNull("total_bundled_notifications") ? json.getInt("total_bundled_notifications") : 0);
							editor.putBoolean("BUNDLE_ALLOW_CALLING", json.has("allows_calling") && !json.isNull("allows_calling") ? json.getBoolean("allows_calling") : false);
							editor.putLong("BUNDLE_UPDATE_DATE", json.has("update_bundled_text_date") && !json.isNull("update_bundled_text_date") ? json.getLong("update_bundled_text_date") : 0L);
							editor.putString("PER_SMS_CHARGE", json.has("text_price") && !json.isNull("text_price") ? json.getString("text_price") : "0");
							editor.putBoolean("BUNDLE_PREMIUM_NUMBER", json.has("is_premium_number") && !json.isNull("is_premium_number") ? json.getBoolean("is_premium_number") : false);
						}
						if (json.has("plan_name") && !json.isNull("plan_name")) {
							String planName = json.getString("plan_name");
							// us, usa, us plan and usa plan, in any case, and an empty name all
							// count as the US plan, which stores area code "1" in both keys. For
							// other plans main_area_code keeps the first entry and all_area_codes
							// becomes one comma list. Example: ["44, 45"] gives "44,45" after the
							// ", " squeeze, and ["44","45"] also gives "44,45".
							if (!planName.isEmpty() && !planName.equalsIgnoreCase("us") && !planName.equalsIgnoreCase("usa") && !planName.equalsIgnoreCase("us plan") && !planName.equalsIgnoreCase("usa plan")) {
								if (json.has("main_area_code") && !json.isNull("main_area_code")) {
									JSONArray mainAreaCodes = json.getJSONArray("main_area_code");
									if (mainAreaCodes.length() > 0) {
										editor.putString("main_area_code", mainAreaCodes.getString(0));
									}
								}
								if (json.has("all_area_codes") && !json.isNull("all_area_codes")) {
									JSONArray allAreaCodes = json.getJSONArray("all_area_codes");
									String areaCodes;
									if (allAreaCodes.length() == 1) {
										areaCodes = allAreaCodes.getString(0).replaceAll(", ", ",");
									} else if (allAreaCodes.length() > 1) {
										StringBuilder stringBuilder = new StringBuilder();
										stringBuilder.append("");
										for (int i = 0; i < allAreaCodes.length(); i++) {
											if (i > 0) {
												stringBuilder.append(",");
											}
											stringBuilder.append(allAreaCodes.getString(i));
										}
										areaCodes = stringBuilder.toString();
									} else {
										areaCodes = "";
									}
									editor.putString("all_area_codes", areaCodes);
								}
							} else {
								editor.putString("main_area_code", "1");
								editor.putString("all_area_codes", "1");
								editor.putString("plan_name", "us");
							}
						} else {
							editor.putString("main_area_code", "1");
							editor.putString("all_area_codes", "1");
							editor.putString("plan_name", "us");
						}
						if (json.has("auto_remove_after") && !json.isNull("auto_remove_after")) {
							// auto_remove_after becomes both maxAutoRemoveTime and the
							// remove_after extra sent below.
							strIsRemoteSeatingAllow = json.getString("auto_remove_after");
							if (strIsRemoteSeatingAllow != null) {
								editor.putString("maxAutoRemoveTime", strIsRemoteSeatingAllow);
							}
						}
						if (json.has("waitlist_add_text") && !json.isNull("waitlist_add_text")) {
							String text = json.getString("waitlist_add_text");
							if (text != null) {
								editor.putString("waitlist_add_text", text);
							}
						}
						if (json.has("waitlist_eta_text") && !json.isNull("waitlist_eta_text")) {
							String text = json.getString("waitlist_eta_text");
							if (text != null) {
								editor.putString("waitlist_eta_text", text);
							}
						}
						if (json.has("notification_text") && !json.isNull("notification_text")) {
							String text = json.getString("notification_text");
							if (text != null) {
								editor.putString("notification_text", text);
							}
						}
						if (json.has("voice_call_file") && !json.isNull("voice_call_file")) {
							String text = json.getString("voice_call_file");
							if (text != null) {
								editor.putString("voice_call_file", text);
							}
						}
						if (json.has("confirmation_text_setting") && !json.isNull("confirmation_text_setting")) {
							String text = json.getString("confirmation_text_setting");
							if (text != null) {
								editor.putString("confirmation_text_setting", text);
							}
						}
						// Empty second-notification values keep the saved ones, while the texts
						// above accept any non-null string. The type is stored under
						// seconCallText.
						if (json.has("second_notification_text") && !json.isNull("second_notification_text")) {
							String text = json.getString("second_notification_text");
							if (text != null && text.length() > 0) {
								editor.putString("second_notification_text", text);
							}
						}
						if (json.has("second_notification_type") && !json.isNull("second_notification_type")) {
							String text = json.getString("second_notification_type");
							if (text != null && text.length() > 0) {
								editor.putString("seconCallText", text);
							}
						}
						if (json.has("response_text")) {
							editor.putBoolean("response_text", json.getBoolean("response_text"));
						} else {
							editor.putBoolean("response_text", false);
						}
						if (json.has("record_email")) {
							editor.putBoolean("record_email", json.getBoolean("record_email"));
						}
						// placeName fills the default confirmation and notification texts; for
						// most keys below an empty reply value is treated like a missing one.
						String placeName = this.preferences.getString("placeName", "");
						if (json.has("eta_confirmation_type") && !json.isNull("eta_confirmation_type")) {
							String text = json.getString("eta_confirmation_type");
							editor.putString("res_confirm_text_email", text.isEmpty() ? "text" : text);
						} else {
							editor.putString("res_confirm_text_email", "text");
						}
						if (json.has("confirmation_eta_email") && !json.isNull("confirmation_eta_email")) {
							String text = json.getString("confirmation_eta_email");
							editor.putString("res_confirm_email_msg", text.isEmpty() ? "Your time is confirmed for " + placeName + "." : text);
						} else {
							editor.putString("res_confirm_email_msg", "Your time is confirmed for " + placeName + ".");
						}
						if (json.has("confirmation_eta_email_html") && !json.isNull("confirmation_eta_email_html")) {
							editor.putString("reservation_conf_eta_email_html", json.getString("confirmation_eta_email_html"));
						} else {
							editor.putString("reservation_conf_eta_email_html", "");
						}
						if (json.has("notification_type") && !json.isNull("notification_type")) {
							String text = json.getString("notification_type");
							editor.putString("res_notifi_text_email", text.isEmpty() ? "text" : text);
						} else {
							editor.putString("res_notifi_text_email", "text");
						}
						if (json.has("notification_eta_text") && !json.isNull("notification_eta_text")) {
							String text = json.getString("notification_eta_text");
							editor.putString("res_notifi_text_msg", text.isEmpty() ? "We're ready for you at " + placeName + ". Please text us 2 if you are on the way or 3 to cancel." : text);
						} else {
							editor.putString("res_notifi_text_msg", "We're ready for you at " + placeName + ". Please text us 2 if you are on the way or 3 to cancel.");
						}
						if (json.has("notification_eta_email") && !json.isNull("notification_eta_email")) {
							if (json.getString("notification_eta_email").isEmpty()) {
								editor.putString("res_notifi_email_msg", "We are expecting you at " + placeName + " at:");
							} else {
								editor.putString("res_notifi_email_msg", json.getString("notification_eta_email"));
							}
						} else {
							editor.putString("res_notifi_email_msg", "We are expecting you at " + placeName + " at:");
						}
						if (json.has("notification_eta_email_scheduling") && !json.isNull("notification_eta_email_scheduling")) {
							if (json.getString("notification_eta_email_scheduling").isEmpty()) {
								editor.putString("first_email_auto_manual", "manual");
							} else {
								editor.putString("first_email_auto_manual", json.getString("notification_eta_email_scheduling"));
							}
						} else {
							editor.putString("first_email_auto_manual", "manual");
						}
						// A scheduling time of 0 or less, or none at all, becomes 10 minutes.
						if (json.has("notification_eta_email_scheduling_time") && !json.isNull("notification_eta_email_scheduling_time")) {
							if (json.getInt("notification_eta_email_scheduling_time") <= 0) {
								editor.putInt("first_schedule_minute", 10);
							} else {
								editor.putInt("first_schedule_minute", json.getInt("notification_eta_email_scheduling_time"));
							}
						} else {
							editor.putInt("first_schedule_minute", 10);
						}
						if (json.has("notification_eta_email_html") && !json.isNull("notification_eta_email_html")) {
							if (json.getString("notification_eta_email_html").isEmpty()) {
								editor.putString("reservation_notification_eta_email_html", "");
							} else {
								editor.putString("reservation_notification_eta_email_html", json.getString("notification_eta_email_html"));
							}
						} else {
							editor.putString("reservation_notification_eta_email_html", "");
						}
						if (json.has("second_notification_type_reservation") && !json.isNull("second_notification_type_reservation")) {
							if (json.getString("second_notification_type_reservation").isEmpty()) {
								editor.putString("res_second_notifi_text_email", "text");
							} else {
								editor.putString("res_second_notifi_text_email", json.getString("second_notification_type_reservation"));
							}
						} else {
							editor.putString("res_second_notifi_text_email", "text");
						}
						if (json.has("second_notification_eta_text") && !json.isNull("second_notification_eta_text")) {
							if (json.getString("second_notification_eta_text").isEmpty()) {
								editor.putString("res_second_notifi_text_msg", "It's your turn! Please come by or let us know if you are not coming by texting back 3");
							} else {
								editor.putString("res_second_notifi_text_msg", json.getString("second_notification_eta_text"));
							}
						} else {
							editor.putString("res_second_notifi_text_msg", "It's your turn! Please come by or let us know if you are not coming by texting back 3");
						}
						if (json.has("second_notification_eta_email") && !json.isNull("second_notification_eta_email")) {
							if (json.getString("second_notification_eta_email").isEmpty()) {
								editor.putString("res_second_notifi_email_msg", "We are expecting you at " + placeName + " at:");
							} else {
								editor.putString("res_second_notifi_email_msg", json.getString("second_notification_eta_email"));
							}
						} else {
							editor.putString("res_second_notifi_email_msg", "We are expecting you at " + placeName + " at:");
						}
						if (json.has("second_notification_eta_email_scheduling") && !json.isNull("second_notification_eta_email_scheduling")) {
							if (json.getString("second_notification_eta_email_scheduling").isEmpty()) {
								editor.putString("second_email_auto_manual", "manual");
							} else {
								editor.putString("second_email_auto_manual", json.getString("second_notification_eta_email_scheduling"));
							}
						} else {
							editor.putString("second_email_auto_manual", "manual");
						}
						if (json.has("second_notification_eta_email_scheduling_time") && !json.isNull("second_notification_eta_email_scheduling_time")) {
							if (json.getInt("second_notification_eta_email_scheduling_time") <= 0) {
								editor.putInt("second_schedule_minute", 10);
							} else {
								editor.putInt("second_schedule_minute", json.getInt("second_notification_eta_email_scheduling_time"));
							}
						} else {
							editor.putInt("second_schedule_minute", 10);
						}
						if (json.has("second_notification_eta_email_html") && !json.isNull("second_notification_eta_email_html")) {
							if (json.getString("second_notification_eta_email_html").isEmpty()) {
								editor.putString("reservation_second_notification_eta_email_html", "");
							} else {
								editor.putString("reservation_second_notification_eta_email_html", json.getString("second_notification_eta_email_html"));
							}
						} else {
							editor.putString("reservation_second_notification_eta_email_html", "");
						}
						// These defaults apply when the keys are absent and feed waitlistState
						// below.
						String customerType = "groups";
						String scheduleType = "reservations";
						if (json.has("customer_type") && !json.isNull("customer_type")) {
							customerType = json.getString("customer_type");
							editor.putString("customer_type", customerType);
						}
						if (json.has("schedule_type") && !json.isNull("schedule_type")) {
							scheduleType = json.getString("schedule_type");
							editor.putString("schedule_type", scheduleType);
						}
						if (json.has("timezone") && !json.isNull("timezone")) {
							// The timezone name is stored as its index in the timezones string
							// array; a name not in the array leaves the saved index unchanged.
							int timezoneIndex = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(ArrayRes.timezones))).indexOf(json.getString("timezone"));
							if (timezoneIndex >= 0) {
								editor.putInt("timezone", timezoneIndex);
							}
						}
						// business_hours is an array whose entry at index d holds that day's key:
						// sun for 0 through fri for 5, and sat for 6 or more. A string value is
						// stored as the day's status, while an array of slots sets Specific_Hours
						// and replaces all hours for that day. Example: entry 1
						// {"mon":[{"start_time":"09:00","end_time":"17:00"}]} stores one slot for
						// day 1 with an empty rule id.
						if (json.has("business_timings") && !json.isNull("business_timings")) {
							JSONArray businessHours = json.getJSONObject("business_timings").getJSONArray("business_hours");
							BusinessHoursRepository businessHoursRepository = new BusinessHoursRepository(this.context);
							for (int day = 0; day < businessHours.length(); day++) {
								JSONObject dayObject = businessHours.getJSONObject(day);
								Object hours;
								if (day == 0) {
									hours = dayObject.get("sun");
								} else if (day == 1) {
									hours = dayObject.get("mon");
								} else if (day == 2) {
									hours = dayObject.get("tue");
								} else if (day == 3) {
									hours = dayObject.get("wed");
								} else if (day == 4) {
									hours = dayObject.get("thu");
								} else if (day == 5) {
									hours = dayObject.get("fri");
								} else {
									hours = dayObject.get("sat");
								}
								if (hours instanceof String) {
									businessHoursRepository.setDayStatus(day, hours.toString());
								} else {
									JSONArray slots = (JSONArray) hours;
									businessHoursRepository.setDayStatus(day, "Specific_Hours");
									businessHoursRepository.deleteBusinessHours(day);
									for (int j = 0; j < slots.length(); j++) {
										JSONObject slot = (JSONObject) slots.get(j);
										String ruleId = slot.has("rule_id") && !slot.isNull("rule_id") ? slot.getString("rule_id") : "";
										businessHoursRepository.addBusinessHours(day, slot.getString("start_time"), slot.getString("end_time"), ruleId);
									}
								}
							}
						}
						if (json.has("hide_phone")) {
							editor.putBoolean("hide_phone", json.getBoolean("hide_phone"));
						} else {
							editor.putBoolean("hide_phone", false);
						}
						if (json.has("phone_optional")) {
							editor.putBoolean("phone_optional", json.getBoolean("phone_optional"));
						} else {
							editor.putBoolean("phone_optional", false);
						}
						if (json.has("party_size_optional")) {
							editor.putBoolean("party_size_optional", json.getBoolean("party_size_optional"));
						} else {
							editor.putBoolean("party_size_optional", false);
						}
						if (json.has("hide_customer_history")) {
							editor.putBoolean("hide_customer_history", json.getBoolean("hide_customer_history"));
						}
						if (json.has("remove_customer_phonenumber")) {
							editor.putBoolean("remove_customer_phonenumber", json.getBoolean("remove_customer_phonenumber"));
						}
						if (json.has("phone_number_removal_interval")) {
							editor.putInt("phone_number_removal_interval", json.getInt("phone_number_removal_interval"));
						}
						// Individual with reservations gives 2 and individual with anything else
						// gives 3. Other customer types with appointments give 1, and anything
						// else gives 0. With neither key present, the defaults groups and
						// reservations give 0.
						editor.putInt("waitlistState", customerType.equalsIgnoreCase("individual") ? (scheduleType.equalsIgnoreCase("reservations") ? 2 : 3) : (scheduleType.equalsIgnoreCase("appointments") ? 1 : 0));
						if (json.has("scheduling_calculation")) {
							editor.putString("scheduling_calculation", json.getString("scheduling_calculation"));
						}
						if (json.has("scheduling_duration_time")) {
							editor.putInt("scheduling_duration_time", json.getInt("scheduling_duration_time"));
						}
						// Every editor change above is saved here in one apply; the earlier direct
						// apply calls are already saved.
						editor.apply();
						// Premium accounts get a broadcast carrying the auto-remove time chosen
						// above.
						if (this.preferences.getBoolean("isPremium", false)) {
							Intent intent = new Intent();
							intent.setPackage("com.velmerex.list.NoshList");
							intent.setAction("change_auto_view_state");
							intent.putExtra("remove_after", strIsRemoteSeatingAllow);
							Context appContext = this.context;
							if (appContext != null) {
								appContext.sendBroadcast(intent);
							}
						}
						// Read again after the apply, with true as the default for a key that was
						// never written. Allowed then not allowed stops the service, and not
						// allowed then allowed starts it. Not allowed both times stops it, and
						// allowed both times starts it only if it is not running.
						boolean isRemoteAddingAllowed = settings.getBoolean("isRemoteAddingAllow", true);
						if (wasRemoteAddingAllowed && !isRemoteAddingAllowed) {
							AppLogger.logInfo(context, "Stopping all party request service", "remoteAddingAllowBeforeGetSettingCall" + wasRemoteAddingAllowed + "remoteAddingAllowAftereGetSettingCall" + isRemoteAddingAllowed);
							stopPartyRequestService(context);
						} else if (!wasRemoteAddingAllowed && isRemoteAddingAllowed) {
							AppLogger.logInfo(context, "starting all party request service", "remoteAddingAllowBeforeGetSettingCall" + wasRemoteAddingAllowed + "remoteAddingAllowAftereGetSettingCall" + isRemoteAddingAllowed);
							startPartyRequestService(context);
						} else if (!wasRemoteAddingAllowed && !isRemoteAddingAllowed) {
							AppLogger.logInfo(context, "Stopping all party request service", "remoteAddingAllowBeforeGetSettingCall" + wasRemoteAddingAllowed + "remoteAddingAllowAftereGetSettingCall" + isRemoteAddingAllowed);
							stopPartyRequestService(context);
						} else if (wasRemoteAddingAllowed && isRemoteAddingAllowed) {
							if (!NoshUtils.isServiceRunning(PartyRequestService.class, context)) {
								AppLogger.logInfo(context, "starting all party request service", "remoteAddingAllowBeforeGetSettingCall" + wasRemoteAddingAllowed + "remoteAddingAllowAftereGetSettingCall" + isRemoteAddingAllowed);
								startPartyRequestService(context);
							} else {
								AppLogger.logInfo(context, "All party request is already started", "remoteAddingAllowBeforeGetSettingCall" + wasRemoteAddingAllowed + "remoteAddingAllowAftereGetSettingCall" + isRemoteAddingAllowed);
							}
						}
						// The enterprise file is fetched only with a stored enterpriseId and an
						// enterprisemodified newer than the saved one.
						if (!this.preferences.getString("enterpriseId", "").isEmpty() && enterpriseModified) {
							ServerSyncManager serverSyncManager = new ServerSyncManager(context);
							serverSyncManager.setType("enterprise");
							serverSyncManager.setUrl("https://storage.googleapis.com/enterpriselive/" + this.preferences.getString("enterpriseId", "") + ".json");
							serverSyncManager.sendRequest();
						}
						// These UI broadcasts go out on every status-0 reply, after all settings
						// are written.
						NoshUtils.sendBroadcastAction(context, "update_manage_resource_icon_ui");
						NoshUtils.sendDataReceivedBroadcast(context);
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the quick-notes reply. On status 0 the request is marked sent, and when the reply
	 * has a note, the local note id taken from the "note_id" parameter is replaced by the server's
	 * note id in the queued requests and in the NOTES table. Example: note_id "-8" with note.id
	 * "77" renames row -8 to 77. A data-received broadcast follows every status-0 reply.
	 */
	private void handleNotesResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Update Quick notes on server response", "AT:- Response on updating notes of manage quick notes [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						PostRequestStore store = new PostRequestStore(context);
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						JSONObject note;
						if (json.has("note") && !json.isNull("note")) {
							note = json.getJSONObject("note");
						} else {
							note = null;
						}
						if (note != null) {
							String localNoteId = "";
							String serverNoteId;
							// A note without an id gives an empty server id, which the rename
							// below then uses.
							if (note.has("id")) {
								serverNoteId = note.getString("id");
							} else {
								serverNoteId = "";
							}
							String objectId = request.getObjectId();
							List params = request.getParameters();
							for (int i = 0; i < params.size(); i++) {
								NameValue p = (NameValue) params.get(i);
								if (p.getName().equals("note_id")) {
									localNoteId = p.getValue();
									break;
								}
							}
							// The check compares the request's object id with the server id, but
							// passes the local note id from the parameters as the old value.
							if (!objectId.equals(serverNoteId)) {
								store.updateObjectId(localNoteId, serverNoteId, request);
							}
							// If no row has the local id, the second query by server id is only
							// opened and closed; it changes nothing.
							Cursor cursor = database.query("NOTES", null, "ID = ?", new String[]{localNoteId}, null, null, null);
							if (cursor.moveToNext()) {
								ContentValues values = new ContentValues();
								values.put("ID", serverNoteId);
								database.update("NOTES", values, "id=?", new String[]{localNoteId});
							} else {
								cursor.close();
								cursor = database.query("NOTES", null, "id=?", new String[]{serverNoteId}, null, null, null);
							}
							cursor.close();
						}
						NoshUtils.sendDataReceivedBroadcast(context);
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the table-numbers reply. Status 0 marks the request sent and broadcasts data
	 * received, and any other status marks it failed.
	 */
	private void handleTablesResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Update Table on server response", "AT:- Response on updating tables of manage table numbers [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						NoshUtils.sendDataReceivedBroadcast(context);
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the move-party reply. Status 0 marks the request sent; only for a replayed request
	 * it also starts QuickSyncService when no sync flag is set, and starts ResourceSyncService.
	 * Any other status marks the request failed.
	 */
	private void handleMovePartyResponse(Context context, final JSONObject json, final PostRequest request) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null && json.has("Resource Management Feature")) {
			return;
		}
		AppLogger.logInfo(context, "Change move party", "AT:- Response on moving party [" + json + "]");
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						if (this.pendingRequestId > 0) {
							if (!preferences.getBoolean("isWaitlistRunning", false) && !preferences.getBoolean("isRegularRunning", false)) {
								context.startService(new Intent(context, QuickSyncService.class));
							}
							context.startService(new Intent(context, ResourceSyncService.class));
						}
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Starts PartyRequestService with a Source extra naming this caller; a failure to start is
	 * only printed.
	 */
	private void startPartyRequestService(Context context) {
		Intent intent = new Intent(context, PartyRequestService.class);
		intent.putExtra("Source", "Post Request");
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops PartyRequestService; the settings handler calls it when remote adding is off after a
	 * settings reply.
	 */
	private void stopPartyRequestService(Context context) {
		context.stopService(new Intent(context, PartyRequestService.class));
	}

	/**
	 * Handles the update-settings reply. Status 0 marks the request sent and, when CommonListApp
	 * allows premium updates, copies is_premium into isPremium. initialize_main_screen is
	 * broadcast only when that value changed.
	 */
	private void handleUpdateSettingsResponse(Context context, final JSONObject json, final PostRequest request) {
		AppLogger.logInfo(context, "Update Settings on server response", "AT:- Response on updating settings of remotely added [" + json + "]");
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
						if (CommonListApp.shouldUpdatePremiumState()) {
							if (this.preferences == null) {
								this.preferences = NoshListDatabaseHelper.getPreferences(context);
							}
							boolean wasPremium = this.preferences.getBoolean("isPremium", false);
							if (json.has("is_premium") && !json.isNull("is_premium")) {
								boolean isPremium = json.getBoolean("is_premium");
								if (wasPremium != isPremium) {
									this.preferences.edit().putBoolean("isPremium", isPremium).apply();
									NoshUtils.sendBroadcastAction(this.context, "initialize_main_screen");
								}
							}
						}
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Handles the resource status details reply with the same status rule and early return as the
	 * status change reply.
	 */
	private void handleResourceStatusDetailsResponse(Context context, final JSONObject json, final PostRequest request) {
		this.database = NoshListDatabaseHelper.getDatabase(context);
		if (json != null && json.has("Resource Management Feature")) {
			return;
		}
		AppLogger.logInfo(context, "Update/Edit status response", "AT:- Response on adding/updating status [" + json + "]");
		if (json != null) {
			try {
				if (json.has("status") && !json.isNull("status")) {
					if (json.getInt("status") == 0) {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusSent.getCode());
					} else {
						request.setStatus(PostRequest.PostRequestStatus.PostRequestStatusFailed.getCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception ex) {
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
	}

	/**
	 * Sends the request, stores it, or drops it. It first rewrites a local party id. If the app is
	 * authenticated, it builds the form body and a Volley StringRequest whose listeners dispatch
	 * replies and handle errors, then sends at once, drops a local resource create, or inserts a
	 * POSTREQUEST row. When not authenticated it stores or drops the request by the same rules.
	 * Any exception is logged.
	 */
	public void execute() {
		try {
			// The parameters are copied into an array so setValueByName can change them in place
			// before they are written back.
			int size = request.getParameters().size();
			NameValue[] nameValues = new NameValue[size];
			request.getParameters().toArray(nameValues);
			String objectId = request.getObjectId();
			// partyIdParam is read once here; the rewrite below does not update it.
			String partyIdParam = NameValue.findValue(nameValues, "party_id");
			// A party edit without a party_id parameter qualifies for the rewrite only if the
			// store already holds this request.
			boolean missingPartyId = (request.getUrl().equals("api/v2/editparty") || request.getUrl().equals("api/editpartyrequest"))
					&& NameValue.findValue(nameValues, "party_id") == null;
			try {
				PostRequestStore store = new PostRequestStore(context);
				// replace a local party id with the server one if it is already known
				if ((!missingPartyId || store.containsRequest(request))
						&& (objectId != null && (objectId.length() == 0 || Long.valueOf(objectId) < 0L)
						|| partyIdParam != null && (partyIdParam.length() == 0 || Long.valueOf(partyIdParam) < 0L))) {
					// The rewrite runs when the guard holds and the object id or the party_id
					// parameter is empty or negative; PARTY_PK looks up the server id. Example:
					// object id "-5", party_id "-5", PARTY_PK "12" and a stored server id "4031"
					// set both the object id and party_id to 4031.
					String partyPk = NameValue.findValue(nameValues, "PARTY_PK");
					PartyDatabase partyDatabase = new PartyDatabase(context);
					String serverPartyId = partyDatabase.getPartyIdFromPk(partyPk);
					// A null server id leaves the request with its local ids.
					if (serverPartyId != null) {
						request.setObjectId(serverPartyId);
						if (preferences == null) {
							preferences = NoshListDatabaseHelper.getPreferences(context);
						}
						boolean isPro = preferences.getBoolean("is_pro", false);
						String resourceInfoId = partyDatabase.getResourceInfoId(partyPk);
						// For pro accounts a party edit also gets the stored resource info id.
						if (request.getUrl().equals("api/v2/editparty") && isPro && resourceInfoId != null) {
							NameValue.setValueByName(nameValues, "party_resource_info_id", resourceInfoId);
						}
						// A false return means no party_id parameter was present; it is only
						// logged.
						if (!NameValue.setValueByName(nameValues, "party_id", serverPartyId)) {
							AppLogger.logInfo(context, "Error: ", "Ive+ Party_Id not updated in paramlist, with URL: " + request.getUrl());
						}
					}
				}
			} catch (Exception ex) {
				// A non-numeric id makes Long.valueOf throw; the catch logs it and the request
				// goes on unchanged.
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(request.getContext(), "Exception", "Details:- [ " + errors + " ]");
			}
			// Writes the possibly rewritten array back as the request's parameter list.
			request.setParameters(Arrays.asList(nameValues));
			// Only an authenticated app sends; otherwise the else branch stores the request for
			// later or drops it.
			if (NoshUtils.isAuthenticated2(context)) {
				// Installs a new in-memory CookieManager as the process-wide default before every
				// send.
				CookieHandler.setDefault(new CookieManager());
				NoshListDatabaseHelper.getPreferences(context).getBoolean("securityEnableSetting", false);
				// requestUrl picks the request variant below and requestPath picks the reply
				// handler; the listener reads requestPath later.
				requestUrl = request.getUrl();
				requestPath = request.getPreparedUrl();
				// The endpoint is the base address followed by the request's relative URL.
				String url = "https://api.service.example/" + request.getUrl();
				params = new HashMap<>();
				StringBuilder bodyBuilder = new StringBuilder();
				int count = 0;
				// Parameters are joined in order, and values are form-encoded as UTF-8. Example:
				// [a=1, b=null] gives body "a=1&b=" and params {a=1, b=""}.
				for (int i = 0; i < size; i++) {
					NameValue nameValue = nameValues[i];
					if (count > 0) {
						bodyBuilder.append("&");
					}
					if (nameValue.getValue() != null) {
						params.put(nameValue.getName(), nameValue.getValue());
						bodyBuilder.append(nameValue.getName());
						bodyBuilder.append("=");
						bodyBuilder.append(URLEncoder.encode(nameValue.getValue(), "UTF-8"));
					} else {
						params.put(nameValue.getName(), "");
						bodyBuilder.append(nameValue.getName());
						bodyBuilder.append("=");
					}
					count++;
				}
				final String body = bodyBuilder.toString();
				// Success listener. It parses the reply as JSON, runs the handler chosen by
				// requestPath, then, for a replay, deletes the stored row and restarts the offline
				// queue. A reply that is not JSON throws in the JSONObject constructor and is only
				// printed, so the stored row is not deleted.
				Response.Listener listener = new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String response) {
						try {
							Long.toString(PostRequestManager.this.preferences.getLong("placeId", 0L));
							final JSONObject object = new JSONObject(response);
							// The switch uses the prepared URL, not getUrl(). Paths with no case
							// are ignored but still reach the replay clean-up.
							switch (PostRequestManager.this.requestPath) {
								case "api/add-edit-duration-rules":
									try {
										List params = PostRequestManager.this.request.getParameters();
										for (int i = 0; i < params.size(); i++) {
											NameValue p = (NameValue) params.get(i);
											// A duration rule add or edit broadcasts
											// server_duration_updated once for each matching
											// ajaxRuleAction parameter; the reply itself is not
											// read.
											if (p.getName().equals("ajaxRuleAction") && (p.getValue().equalsIgnoreCase("addNewDurationRule")
													|| p.getValue().equalsIgnoreCase("editDurationRule"))) {
												NoshUtils.sendBroadcastAction(PostRequestManager.this.context, "server_duration_updated");
											}
										}
										break;
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								case "api/v2/editparty":
									handlePartyResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/seatparty":
									handleSeatPartyResponse(PostRequestManager.this.context, object);
									break;
								case "api/removeparty":
									handleRemovePartyResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/updatepartycolor":
									handlePartyColorResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/returntowaitlist":
									handleReturnToWaitlistResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/notifycustomer":
									handleNotifyResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/assign_and_notify_party":
									handleNotifyResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/v2/getsettings":
									// settings parsing is heavy, run it off the response thread
									BackgroundExecutor.getExecutor().execute(new Runnable() {
										@Override
										public void run() {
											handleSettingsResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
										}
									});
									break;
								case "api/updatesettings":
									handleUpdateSettingsResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/editpartyrequest":
									handlePartyRequestResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/tables":
									handleTablesResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/notes":
									handleNotesResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/checkoff_resource":
									handleCheckoffResourceResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/add_update_resource":
									handleResourceResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/add_update_place_resource_status_details":
									handleResourceStatusDetailsResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/change_resource_status":
									handleResourceStatusChangeResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/move_party_over_resources":
									handleMovePartyResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/add_edit_resource_group":
									handleResourceGroupResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/add_edit_resource_layout":
									handleResourceLayoutResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "api/room":
									handleRoomResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "add_new_server":
									handleServerResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								case "assign_server_to_resource":
									handleServerAssignResponse(PostRequestManager.this.context, object, PostRequestManager.this.request);
									break;
								default:
									break;
							}
							// Deletes the replayed row by PR_PK, clears the queue-running flag and
							// starts ExecuteOfflineQueueService to send the next stored request;
							// fresh requests skip this.
							if (PostRequestManager.this.pendingRequestId > 0) {
								String[] whereArgs = {Integer.toString(PostRequestManager.this.pendingRequestId)};
								PostRequestManager.this.database.delete("POSTREQUEST", "PR_PK=?", whereArgs);
								CommonListApp.isQueueRunning = false;
								PostRequestManager.this.context.startService(new Intent(PostRequestManager.this.context, ExecuteOfflineQueueService.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Error listener. Timeouts and lost connections report connectivity. Codes other
				// than 400 and 500 store a fresh request for retry, or roll back a local resource
				// create, after the 403 handling. 400 and 500 end handling, and 500 also deletes a
				// replayed row. Errors with no HTTP response reach the same store-or-roll-back
				// step.
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							// updateConnectivity gets true for timeouts and lost connections;
							// other errors leave it alone.
							CommonListApp.updateConnectivity(true, PostRequestManager.this.context);
						}
						// networkResponse is null for errors with no HTTP reply, which skip both
						// status blocks.
						NetworkResponse networkResponse = error.networkResponse;
						if (networkResponse != null) {
							int statusCode = networkResponse.statusCode;
							if (statusCode != 500 && statusCode != 400) {
								// On 403, a session that never completed login or has no placeId
								// clears the whole queue, logs out and clears request tables. If
								// any sync cursor was saved it also clears all data, then returns.
								// A logged-in session only broadcasts login403receiver and goes
								// on.
								if (statusCode == 403) {
									AppLogger.logInfo(PostRequestManager.this.context, "Perform logout on 403 volley",
											"Request :" + PostRequestManager.this.request.getParameters().toString() + " URL:" + PostRequestManager.this.request.getUrl());
									boolean hasCompletedLogin = PostRequestManager.this.preferences.getBoolean("hasCompletedLogin", false);
									long placeId = PostRequestManager.this.preferences.getLong("placeId", 0L);
									if (!hasCompletedLogin || placeId <= 0L) {
										PostRequestManager.this.database.execSQL("DELETE from POSTREQUEST");
										NoshUtils.logout(PostRequestManager.this.context);
										NoshUtils.clearRequestTables(PostRequestManager.this.context);
										String syncPartiesCursor = PostRequestManager.this.preferences.getString("SyncPartiesCursor", "");
										String syncPartyRequestCursor = PostRequestManager.this.preferences.getString("syncPartyRequestCursor", "");
										if (syncPartiesCursor.length() > 0 || syncPartyRequestCursor.length() > 0) {
											NoshUtils.clearAllData(PostRequestManager.this.context);
										}
										return;
									}
									NoshUtils.sendBroadcastAction(PostRequestManager.this.context, "login403receiver");
								}
								// Only fresh requests are stored or rolled back; a replay keeps
								// its row for the next run.
								if (PostRequestManager.this.pendingRequestId == 0) {
									// A resource, group or layout created locally (negative object
									// id) is not retried: its queued requests and its local row
									// are deleted and the progress bar hidden. Example: a failed
									// add_update_resource with object id -9 deletes the
									// POSTREQUEST rows with OBJECTID=-9 and RESOURCE row -9.
									if (PostRequestManager.this.request.getObjectId() != null && !PostRequestManager.this.request.getObjectId().isEmpty() && Long.parseLong(PostRequestManager.this.request.getObjectId()) < 0L
											&& (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_update_resource")
											|| PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")
											|| PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout"))) {
										PostRequestManager.this.database.delete("POSTREQUEST", "OBJECTID=" + PostRequestManager.this.request.getObjectId(), null);
										if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_update_resource")) {
											PostRequestManager.this.database.delete("RESOURCE", "RESOURCEID=" + PostRequestManager.this.request.getObjectId(), null);
										} else if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")) {
											PostRequestManager.this.database.delete("RESOURCEGROUP", "GROUPID=" + PostRequestManager.this.request.getObjectId(), null);
										} else if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout")) {
											PostRequestManager.this.database.delete("RESOURCELAYOUT", "LAYOUTID=" + PostRequestManager.this.request.getObjectId(), null);
										}
										NoshUtils.sendBroadcastAction(PostRequestManager.this.context, "error_hide_progress_bar");
									} else {
										// Any other fresh request is saved as a POSTREQUEST row so
										// the offline queue can send it again.
										ContentValues values = toContentValues(PostRequestManager.this.request);
										PostRequestManager.this.database.insert("POSTREQUEST", null, values);
									}
								}
								CommonListApp.isQueueRunning = false;
								return;
							}
						}
						if (networkResponse != null) {
							int statusCode = networkResponse.statusCode;
							// 400 and 500 are not stored for fresh requests. A 500 also deletes a
							// replayed row, while a 400 keeps it.
							if (statusCode == 500 || statusCode == 400) {
								if (statusCode == 500 && PostRequestManager.this.pendingRequestId > 0) {
									PostRequestManager.this.database.delete("POSTREQUEST", "PR_PK=" + PostRequestManager.this.pendingRequestId, null);
								}
								CommonListApp.isQueueRunning = false;
								return;
							}
						}
						// Reached with no HTTP response, such as a timeout or lost connection; the
						// fresh request is stored or rolled back as for the other codes.
						if (PostRequestManager.this.pendingRequestId == 0) {
							if (PostRequestManager.this.request.getObjectId() != null
									&& !PostRequestManager.this.request.getObjectId().isEmpty()
									&& Long.parseLong(PostRequestManager.this.request.getObjectId()) < 0L
									&& (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_update_resource")
									|| PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")
									|| PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout"))) {
								PostRequestManager.this.database.delete("POSTREQUEST", "OBJECTID=" + PostRequestManager.this.request.getObjectId(), null);
								if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_update_resource")) {
									PostRequestManager.this.database.delete("RESOURCE", "RESOURCEID=" + PostRequestManager.this.request.getObjectId(), null);
								} else if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")) {
									PostRequestManager.this.database.delete("RESOURCEGROUP", "GROUPID=" + PostRequestManager.this.request.getObjectId(), null);
								} else if (PostRequestManager.this.request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout")) {
									PostRequestManager.this.database.delete("RESOURCELAYOUT", "LAYOUTID=" + PostRequestManager.this.request.getObjectId(), null);
								}
								NoshUtils.sendBroadcastAction(PostRequestManager.this.context, "error_hide_progress_bar");
							} else {
								ContentValues values = toContentValues(PostRequestManager.this.request);
								PostRequestManager.this.database.insert("POSTREQUEST", null, values);
							}
						}
						// Clears the queue-running flag so the offline queue can run again.
						CommonListApp.isQueueRunning = false;
					}
				};
				// Two variants: api/tables sends the prebuilt, already encoded body from getBody,
				// and every other path returns the params map from getParams for Volley to encode.
				// Both send the same headers and IMMEDIATE priority.
				final StringRequest volleyRequest = requestUrl.equals("api/tables") ? new StringRequest(request.getMethod(), url, listener, errorListener) {
					@Override
					public byte[] getBody() {
						// getBytes() uses the platform default charset; values are already
						// percent-encoded, but names are added as they are.
						return body.getBytes();
					}

					@Override
					public Map getHeaders() {
						HashMap<String, String> headers = new HashMap<>();
						try {
							// The user agent is the app name, a slash, the installed version name,
							// a space, then the http.agent system property. A lookup failure is
							// printed and the headers gathered so far are sent.
							String userAgent = PostRequestManager.this.context.getResources().getString(StringIds.app_name) + "/"
									+ PostRequestManager.this.context.getPackageManager().getPackageInfo(PostRequestManager.this.context.getPackageName(), 0).versionName
									+ " " + System.getProperty("http.agent");
							String sessionId = PostRequestManager.this.preferences.getString("", "");
							headers.put("Content-Type", "application/x-www-form-urlencoded");
							headers.put("User-agent", userAgent);
							headers.put("Cookie", "RHSID00=" + sessionId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return headers;
					}

					@Override
					public Request.Priority getPriority() {
						return Request.Priority.IMMEDIATE;
					}
				} : new StringRequest(request.getMethod(), url, listener, errorListener) {
					@Override
					public Map getHeaders() {
						HashMap<String, String> headers = new HashMap<>();
						try {
							String userAgent = PostRequestManager.this.context.getResources().getString(StringIds.app_name) + "/"
									+ PostRequestManager.this.context.getPackageManager().getPackageInfo(PostRequestManager.this.context.getPackageName(), 0).versionName
									+ " " + System.getProperty("http.agent");
							String sessionId = PostRequestManager.this.preferences.getString("", "");
							headers.put("Content-Type", "application/x-www-form-urlencoded");
							headers.put("User-agent", userAgent);
							headers.put("Cookie", "RHSID00=" + sessionId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return headers;
					}

					@Override
					protected Map getParams() {
						// Returns the map built in execute, where null values were stored as empty
						// strings.
						return PostRequestManager.this.params;
					}

					@Override
					public Request.Priority getPriority() {
						return Request.Priority.IMMEDIATE;
					}
				};
				// DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum
				// retries and the backoff multiplier. Resource, group and layout adds get no
				// retries, and every other path gets up to 5.
				if (!request.getUrl().equalsIgnoreCase("api/add_update_resource")
						&& !request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")
						&& !request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout")) {
					volleyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 5, 1.0F));
				} else {
					volleyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
				}
				// send right away only when nothing is waiting in the offline queue
				if (DatabaseUtils.queryNumEntries(database, "POSTREQUEST") <= 0L) {
					// A delayed request is queued 1.5 seconds later through a Handler on the
					// calling thread's looper.
					if (request.isDelayed()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								RequestQueueHolder.getInstance(PostRequestManager.this.context).addToRequestQueue(volleyRequest);
							}
						}, 1500L);
					} else {
						// Keep-alive is turned off process-wide before an immediate send.
						System.setProperty("http.keepAlive", "false");
						RequestQueueHolder.getInstance(context).addToRequestQueue(volleyRequest);
					}
				} else if (pendingRequestId > 0) {
					System.setProperty("http.keepAlive", "false");
					RequestQueueHolder.getInstance(context).addToRequestQueue(volleyRequest);
				} else if (!request.getObjectId().isEmpty() && Long.parseLong(request.getObjectId()) < 0L && (request.getUrl().equalsIgnoreCase("api/add_update_resource")
						|| request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")
						|| request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout"))) {
					// With a queue waiting, a new local resource, group or layout is dropped
					// instead of queued: its queued rows and its local row are deleted and the
					// progress bar hidden.
					database.delete("POSTREQUEST", "OBJECTID=" + request.getObjectId(), null);
					if (request.getUrl().equalsIgnoreCase("api/add_update_resource")) {
						database.delete("RESOURCE", "RESOURCEID=" + request.getObjectId(), null);
					} else if (request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")) {
						database.delete("RESOURCEGROUP", "GROUPID=" + request.getObjectId(), null);
					} else if (request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout")) {
						database.delete("RESOURCELAYOUT", "LAYOUTID=" + request.getObjectId(), null);
					}
					NoshUtils.sendBroadcastAction(context, "error_hide_progress_bar");
				} else {
					// Any other fresh request becomes a new POSTREQUEST row, so the offline queue
					// sends it later.
					ContentValues values = toContentValues(request);
					database.insert("POSTREQUEST", null, values);
					AppLogger.logInfo(context, "Insert Record in POSTREQUEST 0 ",
							"url = " + request.getUrl() + " Status: " + request.getStatus() + " Params: " + request.getParameters().toString());
				}
			} else {
				// Not authenticated: fresh requests are dropped or stored by the same rules, and a
				// replay keeps its row.
				if (pendingRequestId == 0) {
					if (!request.getObjectId().isEmpty() && Long.parseLong(request.getObjectId()) < 0L && (request.getUrl().equalsIgnoreCase("api/add_update_resource")
							|| request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")
							|| request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout"))) {
						database.delete("POSTREQUEST", "OBJECTID=" + request.getObjectId(), null);
						if (request.getUrl().equalsIgnoreCase("api/add_update_resource")) {
							database.delete("RESOURCE", "RESOURCEID=" + request.getObjectId(), null);
						} else if (request.getUrl().equalsIgnoreCase("api/add_edit_resource_group")) {
							database.delete("RESOURCEGROUP", "GROUPID=" + request.getObjectId(), null);
						} else if (request.getUrl().equalsIgnoreCase("api/add_edit_resource_layout")) {
							database.delete("RESOURCELAYOUT", "LAYOUTID=" + request.getObjectId(), null);
						}
						NoshUtils.sendBroadcastAction(context, "error_hide_progress_bar");
					} else {
						ContentValues values = toContentValues(request);
						database.insert("POSTREQUEST", null, values);
						AppLogger.logInfo(context, "Insert Record in POSTREQUEST 1 ",
								"url = " + request.getUrl() + " Status: " + request.getStatus() + " Params: " + request.getParameters().toString());
					}
				}
				// The queue flag is cleared and the skip is logged with the network and
				// authentication state.
				CommonListApp.isQueueRunning = false;
				AppLogger.logInfo(context, "Post request did not execute",
						"AT:PostRequestDao- Multipost volley No network = "
						+ Boolean.toString(!NoshUtils.isNetworkConnected(context)) + " and isAuthenticated() = "
						+ Boolean.toString(NoshUtils.isAuthenticated2(context)) + " Sending post request url = "
						+ request.getUrl());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
		}
	}

	/**
	 * Marks this manager as a replay of the stored POSTREQUEST row with this PR_PK and must be
	 * called before execute. A positive id changes how replies and errors treat the stored row,
	 * and 0 means a fresh request.
	 */
	void setPendingRequestId(int pendingRequestId) {
		this.pendingRequestId = pendingRequestId;
	}
}
