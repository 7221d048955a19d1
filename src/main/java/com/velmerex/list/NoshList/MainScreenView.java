/*
 * Drives the main waitlist screen: a background task reads waiting, ETA, history and
 * remote-request parties from local stores, and the UI thread refills the groupKeys and
 * groupedParties maps that the phone or tablet adapter was built on, then notifies it. Header
 * clicks rewrite the static sortOrder string used as the SQL ORDER BY, and refreshHeaders re-reads
 * preferences before calling reloadWaitlist. Receivers registered in onCreate handle connectivity
 * and app broadcasts and throttle refreshes; onDestroy unregisters them. Popups and context menus
 * accept, decline or restore the selected request by writing it locally and queuing a PostRequest.
 */
package com.velmerex.list.NoshList;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velmerex.list.NoshList.VolleyNetwork.ExecuteOfflineQueueService;
import com.velmerex.list.NoshList.kiosk.KioskHtmlModeNew;
import com.velmerex.list.NoshList.kiosk.KioskMode;
import com.velmerex.list.NoshList.settings.SettingsActivity;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;

import app.adapters.OptionListAdapter;
import app.adapters.PartyGroupListAdapter;
import app.adapters.WaitlistAdapter;

import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceRepository;
import app.waitlist.UserAlertStore;
import app.waitlist.WaitlistEntry;
import app.waitlist.WaitlistFooter;
import app.waitlist.YearInfo;

import app.util.OrderedMap;

import app.waitlist2.ConfigListener;
import app.waitlist2.ListPopup;
import app.waitlist2.NotificationSettings;
import app.waitlist2.ResourceSyncClient;

import analytics.AppLogger;

import tasks.BackgroundExecutor;
import tasks.BackgroundTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale", "SimpleDateFormat"})
public class MainScreenView extends BaseActivity {
	
	// ORDER BY clause for the waiting-party query in reloadWaitlist. It is static, starts from the
	// lastSorting preference in onCreate, is toggled by the header click handlers and is saved
	// back by highlightSortHeader. highlightSortHeader recognises only the exact strings those
	// handlers assign.
	static public String sortOrder;
	// Copied from the isSizeEnable preference by updateTabletHeaders; resetSortIcons reads it.
	private boolean is_size_enabled = true;
	private boolean isFilterLocked;
	private boolean isPro;
	private boolean isPremium;
	static private boolean isRefreshPending = false;
	// Static copy of enable_resource_management_feature. loadSettings, updateResourceButtons,
	// onCreate and onResume re-read it before they decide whether the resource button is visible.
	private static boolean isResourceManagementEnabled;
	// Recomputed by connectivityReceiver on every broadcast it receives.
	private static boolean offlineMode;
	// View registered through setOpenPartySelectorView. performResourceClick clicks it when the
	// open_party_resource_popup broadcast arrives; nothing happens while it is null.
	private View openPartySelector;
	public Context context;
	private RelativeLayout alertsLayout;
	private Context appContext;
	private BroadcastReceiver actionReceiver;
	private BroadcastReceiver connectivityReceiver;
	private ImageButton settingsButton;
	private ImageButton addPartyButton;
	// The four party lists are replaced on the worker thread in reloadWaitlist and read in its
	// onPostExecute. The groups always receive copies, so the adapter never holds these lists
	// directly.
	private ArrayList waitlistParties;
	private ArrayList historyParties;
	private ArrayList etaParties;
	private ArrayList remoteRequests;
	// groupedParties maps a group key to its rows, and groupKeys maps each key to its title in
	// display order, so a group position is an index into groupKeys. Both instances are passed to
	// the adapter in onCreate. That is why reloadWaitlist clears and refills them instead of
	// assigning new maps.
	private HashMap groupedParties;
	private OrderedMap groupKeys;
	// Copy of the waiting parties from the last reload, published to NoshUtils.cachedPlaces.
	public ArrayList currentParties;
	private Button reservationsButton;
	private ImageButton wifiWarningButton;
	private PartyRequestStore partyStore;
	// The three popups are kept in fields so that their own buttons and dismissPopups can close
	// them.
	public PopupWindow acceptPopup;
	public PopupWindow confirmPopup;
	public PopupWindow restorePopup;
	// Row last tapped in partyList. The popups, the context menus, openPartyEditor and
	// restoreRemoteRequest all act on it, so it must be set before any of them runs.
	private WaitlistEntry selectedParty;
	public TextView firstSubheader;
	public TextView secondSubheader;
	public TextView thirdSubheader;
	public TextView fourthSubheader;
	public TextView tabletHeaderOne;
	public TextView tabletHeaderTwo;
	public TextView tabletLabelA;
	public TextView tabletLabelB;
	public TextView tabletLabelC;
	// Value of the layout_type string resource. "Except10InchTablet" takes the phone paths with
	// WaitlistAdapter. "10InchTablet" and "7InchTablet" take the tablet paths with
	// PartyGroupListAdapter and the extra sort headers.
	public String layoutType;
	private TextView emptyHeader;
	private TextView resourceLabel;
	private Button resourceButton;
	private ExpandableListView partyList;
	// History tab filter: "All", "Served", "Removed" or "Requests". filterPartiesByTab switches on
	// it, so it must be non-null before the first reload; onCreate sets it to "All".
	private String filterType;
	private PartyDatabase partyDatabase;
	private SharedPreferences prefs;
	// Background looper and task that poll for internet availability after a showWarning
	// broadcast. onStart reposts the task, onStop removes it, and onDestroy quits the thread.
	private Handler wifiHandler;
	private Runnable wifiCheckTask;
	private HandlerThread wifiThread;
	private ConnectivityManager.NetworkCallback networkCallback;
	private SwipeRefreshLayout refreshLayout;
	// Throttle state for the default branch of actionReceiver: the time of the last immediate
	// refresh, and whether a delayed refresh is already pending.
	private long lastRefreshTime;
	private boolean isRefreshScheduled = false;
	private Handler mainHandler = new Handler();
	// In onCreateContextMenu, a value of 1 selects the restore menu; any other value falls through
	// to the accept/reject menus. Choosing accept sets it to 2.
	private int contextMenuMode;
	// Row view from the last child click. It is used to reopen the context menu for the rejection
	// confirmation.
	private View lastClickedView;
	// When false, the next onCreateContextMenu builds the yes/no/cancel confirmation menu (items
	// 31 to 33) and then sets this back to true.
	private boolean isContextAllowed = true;

	private ImageView logoImage;
	private TextView sizeHeader;
	private TextView statusHeader;
	private TextView nameHeader;
	private TextView addedHeader;
	private TextView quotedHeader;
	private TextView notesHeader;
	private TextView assignmentHeader;
	private TextView notifyHeader;
	private TextView doneHeader;
	private TextView premiumCounter;
	private WaitlistAdapter phoneAdapter;
	private PartyGroupListAdapter tabletAdapter;

	// Counts unread alerts off the UI thread and applies the result in onPostExecute. If
	// show_alert_on_main_screen is true, the alerts layout stays visible even at zero; otherwise
	// it shows only for a positive count. The badge shows the number when it is positive, e.g. 3
	// unread gives a visible "3". At 0 the badge text is cleared and the badge is hidden.
	private void loadAlertCount() {
		BackgroundExecutor.getInstance().background().execute(new BackgroundTask<Integer>() {

			@Override
			protected Integer doInBackground() {
				UserAlertStore store = new UserAlertStore(appContext);
				int unreadCount = store.countUnread();
				return unreadCount;
			}

			@Override
			protected void onPostExecute(Integer result) {
				showAlertCount(result);
			}

			protected void showAlertCount(Integer result) {
				if (prefs.getBoolean("show_alert_on_main_screen", false)) {
					alertsLayout.setVisibility(View.VISIBLE);
				} else {
					if (result <= 0) {
						alertsLayout.setVisibility(View.GONE);
					} else {
						alertsLayout.setVisibility(View.VISIBLE);
					}
				}
				TextView alertCount = (TextView) findViewById(R.id.alertCount);
				if (result > 0) {
					if (alertCount != null) {
						alertCount.setVisibility(View.VISIBLE);
						alertCount.setText(String.valueOf(result));
					}
				} else {
					if (alertCount != null) {
						alertCount.setVisibility(View.GONE);
						alertCount.setText("");
					}
				}
				// On the phone layout, the place-name label is hidden whenever the alerts layout
				// and the plan counter are both visible. updateResourceButtons and onResume apply
				// the same rule.
				if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
					if (alertsLayout != null && premiumCounter != null) {
						if (alertsLayout.getVisibility() == View.VISIBLE
								&& premiumCounter.getVisibility() == View.VISIBLE
								&& resourceLabel != null) {
							resourceLabel.setVisibility(View.GONE);
						}
					}
				}
			}

		});

	}

	// Removes the sort arrows from every header and, on tablets, restores the unhighlighted text
	// colour, so that highlightSortHeader can then mark exactly one header. assignmentHeader is
	// bound only on tablets, and this method is reached only from non-phone paths.
	private void resetSortIcons() {
		nameHeader.setCompoundDrawables(null, null, null, null);
		statusHeader.setCompoundDrawables(null, null, null, null);
		sizeHeader.setCompoundDrawables(null, null, null, null);
		addedHeader.setCompoundDrawables(null, null, null, null);
		quotedHeader.setCompoundDrawables(null, null, null, null);
		notesHeader.setCompoundDrawables(null, null, null, null);
		assignmentHeader.setCompoundDrawables(null, null, null, null);
		notifyHeader.setCompoundDrawables(null, null, null, null);
		doneHeader.setCompoundDrawables(null, null, null, null);
		int waitlistServiceType = prefs.getInt("waitlistState", 0);
		if (is_size_enabled) {
			sizeHeader.setCompoundDrawables(null, null, null, null);
			if (waitlistServiceType == 3 || waitlistServiceType == 2) {
				sizeHeader.setCompoundDrawables(null, null, null, null);
			}
		}
		nameHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (layoutType.equals("10InchTablet")
				|| layoutType.equals("7InchTablet")) {
			statusHeader.setCompoundDrawables(null, null, null, null);
			addedHeader.setCompoundDrawables(null, null, null, null);
			quotedHeader.setCompoundDrawables(null, null, null, null);
			statusHeader.setTextColor(Color.parseColor("#979797"));
			nameHeader.setTextColor(Color.parseColor("#979797"));
			addedHeader.setTextColor(Color.parseColor("#979797"));
			quotedHeader.setTextColor(Color.parseColor("#979797"));
			sizeHeader.setTextColor(Color.parseColor("#979797"));

		}
		boolean isStatusEnable = prefs.getBoolean("is_status", true);
		if (!isStatusEnable) {
			statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	// Handles the swipe-to-refresh gesture. Offline, it shows the no-network message, stops the
	// spinner and returns. Online, it starts QuickSyncService only when neither isWaitlistRunning
	// nor isRegularRunning is true; otherwise it stops the spinner at once. A started sync leaves
	// the spinner running until actionReceiver clears it on its next action. PartyRequestService
	// is started in both online cases.
	private void requestSync() {

		if (!NoshUtils.isNetworkConnected(MainScreenView.this)) {
			NoshUtils.showMessage(
					NoshUtils.getTranslation("no_network_connection_message",
							MainScreenView.this), MainScreenView.this);
			refreshLayout.setRefreshing(false);
			return;
		}
		boolean isQuickSync = prefs.getBoolean("isWaitlistRunning", false)
				|| prefs.getBoolean("isRegularRunning", false);
		if (isQuickSync) {
			refreshLayout.setRefreshing(false);
		} else {
			final Intent syncIntent = new Intent(MainScreenView.this,
					QuickSyncService.class);
			startService(syncIntent);
		}
		Intent i = new Intent(MainScreenView.this, PartyRequestService.class);
		startService(i);
	}

	// Full display height in pixels, read from the default display. resetWindowHeight and onResume
	// write it back into the window attributes.
	private int getDisplayHeight() {
		WindowManager wm = getWindowManager();
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		int height = point.y;
		return height;
	}

	// "All" keeps every history entry, "Requests" keeps the declined requests, "Served" keeps
	// seated entries and "Removed" keeps removed ones, compared case-insensitively. Any other
	// filterType yields an empty list.
	private ArrayList filterPartiesByTab() {
		ArrayList<WaitlistEntry> list = new ArrayList<WaitlistEntry>();
		for (WaitlistEntry entry : (ArrayList<WaitlistEntry>) historyParties) {
			// A null filterType would throw here, because a switch on a String calls hashCode.
			// onCreate sets "All" before the first reload.
			switch (filterType) {
			case "All":
				list.add(entry);
				break;
			case "Requests":
				if (entry.getStatus().equalsIgnoreCase("declined")) {
					list.add(entry);
				}
				break;
			case "Served":
				if (entry.getStatus().equalsIgnoreCase("seated")) {
					list.add(entry);
				}
				break;
			case "Removed":
				if (entry.getStatus().equalsIgnoreCase("removed")) {
					list.add(entry);
				}
				break;
			}
		}
		return list;
	}

	// Looks up every view this screen uses and prepares the sort arrows. The tablet-only headers,
	// including assignmentHeader, are bound only for the tablet layout types and stay null on
	// phones. Any code that uses them must therefore sit behind a layoutType check.
	private void bindViews() {

		logoImage = (ImageView) findViewById(R.id.main_screen_logo_iv);
		resourceLabel = (TextView) findViewById(R.id.resource_label);
		alertsLayout = (RelativeLayout) findViewById(R.id.alerts_layout);
		premiumCounter = (TextView) findViewById(R.id.main_screen_counter);
		reservationsButton = (Button) findViewById(R.id.main_screen_reservation_button);
		resourceButton = (Button) findViewById(R.id.manage_resources_button);
		wifiWarningButton = (ImageButton) findViewById(R.id.main_screen_wifi_warning);
		emptyHeader = (TextView) findViewById(R.id.main_screen_empty_header);
		partyList = (ExpandableListView) findViewById(R.id.main_screen_listview);
		settingsButton = (ImageButton) findViewById(R.id.main_screen_settings_button);
		addPartyButton = (ImageButton) findViewById(R.id.main_screen_add_button);

		if (layoutType.equals("10InchTablet")
				|| layoutType.equals("7InchTablet")) {
			tabletHeaderOne = (TextView) findViewById(R.id.tablet_list_header_1);
			tabletHeaderTwo = (TextView) findViewById(R.id.tablet_list_header_2);
			tabletLabelA = (TextView) findViewById(R.id.tablet_lower_header_1);
			tabletLabelB = (TextView) findViewById(R.id.tablet_lower_header_2);
			tabletLabelC = (TextView) findViewById(R.id.tablet_lower_header_3);
			assignmentHeader = (TextView) findViewById(R.id.tablet_list_header_4);
		}

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.party_list_swipe_refresh_layout);
		sizeHeader = (TextView) findViewById(R.id.tablet_list_header_sizeheader);
		statusHeader = (TextView) findViewById(R.id.party_list_header_status);
		nameHeader = (TextView) findViewById(R.id.party_list_header_name);
		addedHeader = (TextView) findViewById(R.id.party_list_header_waiting);
		quotedHeader = (TextView) findViewById(R.id.party_list_header_quoted);
		notesHeader = (TextView) findViewById(R.id.party_list_header_notes);
		notifyHeader = (TextView) findViewById(R.id.party_list_header_notify);
		doneHeader = (TextView) findViewById(R.id.party_list_header_done);
		thirdSubheader = (TextView) findViewById(R.id.tablet_header_third_subheader);
		fourthSubheader = (TextView) findViewById(R.id.tablet_header_fourth_subheader);

		firstSubheader = (TextView) findViewById(R.id.tablet_header_first_subheader);
		secondSubheader = (TextView) findViewById(R.id.tablet_header_second_subheader);
		// Both arrows get the ascending icon's intrinsic size as their bounds.
		// setCompoundDrawables draws a drawable with its own bounds and would show nothing if they
		// were empty.
		sortAscIcon = ContextCompat.getDrawable(this, R.drawable.gv_sort_asc);
		int h = sortAscIcon.getIntrinsicHeight();
		int w = sortAscIcon.getIntrinsicWidth();
		sortAscIcon.setBounds(0, 0, w, h);
		sortDescIcon = ContextCompat.getDrawable(this, R.drawable.gv_sort_desc);
		sortDescIcon.setBounds(0, 0, w, h);

	}

	private Drawable sortAscIcon;
	private Drawable sortDescIcon;

	// Sets up the phone header for the size column. Its text is groups_measured_text, falling back
	// to the waitlist_header_size translation. It becomes INVISIBLE, keeping its space in the row,
	// when waitlistState is 2 or 3 or when WAIT_SHOW_SIZE_COLUMN is false.
	private void updateSizeHeader() {
		sizeHeader.setText(prefs.getString("groups_measured_text", NoshUtils
				.getTranslation("waitlist_header_size", appContext)));

		int waitlistServiceType = prefs.getInt("waitlistState", 0);
		Boolean isVisibleSize = prefs.getBoolean("WAIT_SHOW_SIZE_COLUMN", true);
		if ((waitlistServiceType == 3 || waitlistServiceType == 2)
				|| !isVisibleSize) {
			sizeHeader.setVisibility(View.INVISIBLE);
		} else {
			sizeHeader.setVisibility(View.VISIBLE);
		}
	}

	// Sets up the tablet headers. The assignment title follows label_assignment: Assignments,
	// Tables and Staff use translations, custom uses label_custom_assignment, and any other value
	// leaves the title empty. The size header is shown only when isSizeEnable and
	// WAIT_SHOW_SIZE_COLUMN are both true and waitlistState is neither 2 nor 3. Otherwise it is
	// GONE and its arrow is removed.
	private void updateTabletHeaders() {
		sizeHeader.setText(prefs.getString("groups_measured_text", NoshUtils
				.getTranslation("waitlist_header_size", appContext)));
		String title = "";
		if (prefs.getString("label_assignment", "Assignments")
				.equalsIgnoreCase("Assignments")) {
			title = NoshUtils.getTranslation("waitlist_header_assign",
					appContext);
		} else if (prefs.getString("label_assignment", "Assignments")
				.equalsIgnoreCase("Tables")) {
			title = NoshUtils.getTranslation("tables_option", appContext);
		} else if (prefs.getString("label_assignment", "Assignments")
				.equalsIgnoreCase("Staff")) {
			title = NoshUtils.getTranslation("staff_option", appContext);
		} else if (prefs.getString("label_assignment", "Assignments")
				.equalsIgnoreCase("custom")) {
			title = prefs.getString("label_custom_assignment", "Assignments");
		}
		assignmentHeader.setText(title);
		notesHeader.setClickable(false);
		if (!prefs.getBoolean("is_status", true)) {
			statusHeader.setVisibility(View.GONE);
		} else {
			statusHeader.setVisibility(View.VISIBLE);
		}
		notifyHeader.setVisibility(View.VISIBLE);
        assignmentHeader.setVisibility(View.VISIBLE);
		if (!prefs.getBoolean("wait_show_assignment", true)) {
			assignmentHeader.setVisibility(View.GONE);
		}
		doneHeader.setVisibility(View.VISIBLE);
		is_size_enabled = prefs.getBoolean("isSizeEnable", false);
		Boolean isVisibleSize = prefs.getBoolean("WAIT_SHOW_SIZE_COLUMN", true);
		if (is_size_enabled && isVisibleSize) {
			sizeHeader.setVisibility(View.VISIBLE);
			int waitlistServiceType = prefs.getInt("waitlistState", 0);
			if (waitlistServiceType == 3 || waitlistServiceType == 2) {
				sizeHeader.setVisibility(View.GONE);
				sizeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			sizeHeader.setVisibility(View.GONE);
			sizeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	// Puts a declined request back to pending. It converts the selected entry to a Party, upserts
	// it into the local request store and broadcasts the change. It then builds an edit request
	// from that Party, logs its parameters and queues it. Everything runs on the calling thread,
	// which is the UI thread for both the popup caller and the context-menu caller.
	private void restoreRemoteRequest() {
		Party party = NoshUtils.toRequestModel(selectedParty);
		party.setStatus("pending");
		PartyRequestStore partyStore = new PartyRequestStore(appContext);
		partyStore.upsert(party);
		NoshUtils.sendDataReceivedBroadcast(appContext);
		PostRequest request = partyStore.createEditRequest(party);
		PostRequestStore store = new PostRequestStore(appContext);
		AppLogger.logInfo(appContext, "Reject Party Request",
				"AT:- Remote Added Party Request View, when Party request rejected ["
						+ request.getParameters() + "]");
		store.sendRequest(request);
	}

	// Clears NoshUtils.enabled on login_success. While that flag is false, onResume checks the
	// logout and login preferences and may send the user to LoginView. connectivityReceiver sets
	// the flag to true when offline.
	public static void clearPendingFlag() {
		NoshUtils.enabled = false;
	}

	// Rebuilds all list groups. The worker half runs the database queries and builds the history
	// view. onPostExecute runs on the UI thread: it refills the shared maps, expands or collapses
	// groups and notifies the adapter.
	private void reloadWaitlist() {
		BackgroundExecutor.getInstance().background().execute(new BackgroundTask<Integer>() {

			@Override
			protected Integer doInBackground() {
				remoteRequests = new ArrayList<WaitlistEntry>();
				waitlistParties = new ArrayList<WaitlistEntry>();
				historyParties = new ArrayList<WaitlistEntry>();
				etaParties = new ArrayList<WaitlistEntry>();
				// Pending remote requests are read only on premium accounts, ordered oldest first
				// and then by name. Otherwise remoteRequests stays the empty list created above.
				if (isPremium) {
					int pendingCount = partyStore.countPending();
					if (pendingCount != 0) {
						ArrayList pendingList = partyStore
								.queryPartyRequests(null,
										"ADDEDDATE ASC, NAME COLLATE NOCASE ASC");
						if (isPro) {
							remoteRequests = NoshUtils.convertToViewModels(
									pendingList, MainScreenView.this);
						} else {
							remoteRequests = NoshUtils.convertToViewModels(
									pendingList, MainScreenView.this);
						}
					} else {
						remoteRequests.clear();
					}
				}
				Date currentDate = new Date();
				PartyDatabase pd = new PartyDatabase(MainScreenView.this);
				// Waiting parties without an ETA, in the user's chosen sortOrder.
				waitlistParties = pd
						.getActivePartyList(
								"(STATUS = 'waiting')  AND ETA is NULL",
								sortOrder, "");
				// todayStart is local midnight and tomorrowStart is the next midnight, so the ETA
				// group holds waiting parties due today. Example: at 15:00 the window runs from
				// 00:00 today up to, but excluding, 00:00 tomorrow. When waitlist_reservations is
				// set to hide, the ETA list is left empty.
				Calendar calendarObject = Calendar.getInstance();
				calendarObject.set(Calendar.HOUR_OF_DAY, 0);
				calendarObject.set(Calendar.MINUTE, 0);
				calendarObject.set(Calendar.SECOND, 0);
				calendarObject.set(Calendar.MILLISECOND, 0);
				long todayStart = calendarObject.getTimeInMillis();
				calendarObject.add(Calendar.DATE, 1);
				long tomorrowStart = calendarObject.getTimeInMillis();
				if (!prefs.getString("waitlist_reservations", "eta_below")
						.equalsIgnoreCase("hide")) {
					ArrayList<WaitlistEntry> etaPartiesList = pd
							.getActivePartyList("STATUS = 'waiting'"
									+ " and ETA is not NULL" + " and ETA >= "
									+ todayStart + " and ETA < " + tomorrowStart,
									"ETA ASC, NAME COLLATE NOCASE ASC", "");
					etaParties = etaPartiesList;
				} else {
					etaParties.clear();
				}
				// Before 4 AM, the business day is taken to be the previous date. Example: at
				// 02:30 the history start becomes 04:00 yesterday; at 09:00 it is 04:00 today.
				if (currentDate.getHours() < 4) {
					Calendar cal1 = Calendar.getInstance();
					cal1.setTime(currentDate);
					cal1.add(Calendar.DATE, -1);
					currentDate = cal1.getTime();
				}
				// History starts at 4 AM of the current business day
				Date dateStart = new Date(currentDate.getYear(),
						currentDate.getMonth(), currentDate.getDate(), 4, 0, 0);
				// dateEnd is 23:59:59 of the current calendar date, not of the shifted business
				// day. It is used only to bound the ETA test for removed parties.
				Calendar calend = new GregorianCalendar();
				calend.set(Calendar.HOUR_OF_DAY, 23);
				calend.set(Calendar.MINUTE, 59);
				calend.set(Calendar.SECOND, 59);
				Date dateEnd = calend.getTime();
				// History covers parties seated since dateStart, and parties removed since
				// dateStart whose ETA is absent or no later than dateEnd. A removed party with a
				// later ETA hits ELSE 1=0 and is left out.
				String whereClause = "((status = 'seated')"
						+ " AND (SEATEDDATE >= " + dateStart.getTime()
						+ ")) OR ((STATUS = 'removed')"
						+ " AND (CASE WHEN (ETA is null or ETA <= "
						+ dateEnd.getTime() + ") THEN REMOVEDDATE > "
						+ dateStart.getTime() + " ELSE 1=0 END ))";
				// Declined requests count as history when they were modified since the
				// business-day start.
				String remoteWhere = "((status = 'declined')"
						+ " AND (MODIFIEDDATE >= " + dateStart.getTime() + "))";
				ArrayList historyResult = pd.getActivePartyList(whereClause,
						"SEATEDDATE DESC, REMOVEDDATE DESC", "");
				ArrayList partyRequests = partyStore.queryPartyRequests(
						remoteWhere, "ADDEDDATE ASC, NAME COLLATE NOCASE ASC");
				// Declined requests are appended after the database rows. historyList then keeps
				// only the current tab's rows and is re-sorted with the newest modification first.
				// The SEATEDDATE/REMOVEDDATE order survives only between rows that
				// sortByRequestDate treats as equal.
				historyResult.addAll(NoshUtils.convertToViewModels(
						partyRequests, MainScreenView.this));
				historyParties = historyResult;
				historyList = new ArrayList<WaitlistEntry>(
						filterPartiesByTab());
				sortByRequestDate(historyList);
				currentParties = new ArrayList<WaitlistEntry>(waitlistParties);
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// These are the maps the adapter was built with, so they are emptied and refilled
				// in place. Assigning new maps would leave the adapter showing the old data.
				if (groupKeys != null) {
					groupKeys.clear();
				}
				if (groupedParties != null) {
					groupedParties.clear();
				}

				// Insertion order fixes the group positions: RemoteRequest first, then waitlist
				// and eta, then history. eta_below puts waitlist before eta, and any other
				// waitlist_reservations value puts eta first. Keys are always present, even when
				// groupedParties has no rows for them. The history title here is "Hide History",
				// while onCreate uses "Show History".
				groupKeys.put("RemoteRequest", "RemoteRequest");
				if (prefs.getString("waitlist_reservations", "eta_below")
						.equalsIgnoreCase("eta_below")) {
					groupKeys.put("waitlist", waitlistTitle);
					groupKeys.put("eta", etaTitle);
				} else {
					groupKeys.put("eta", etaTitle);
					groupKeys.put("waitlist", waitlistTitle);
				}
				groupKeys.put("history", "Hide History");
				if (remoteRequests.size() > 0) {
					groupedParties.put("RemoteRequest", new ArrayList<>(
							remoteRequests));
				}
				if (prefs.getString("waitlist_reservations", "eta_below")
						.equalsIgnoreCase("eta_below")) {
					if (waitlistParties.size() > 0) {
						groupedParties.put("waitlist", new ArrayList<>(
								waitlistParties));
						// On tablets, the sort headers are clickable only while the waitlist group
						// has rows. An empty waitlist clears the arrows and disables the headers.
						if (!layoutType
								.equalsIgnoreCase("Except10InchTablet")) {
							setSortHeadersClickable(true);
							highlightSortHeader(lastSortView);
						}
					} else {
						if (!layoutType
								.equalsIgnoreCase("Except10InchTablet")) {
							resetSortIcons();
							setSortHeadersClickable(false);
						}
					}
					if (etaParties.size() > 0) {
						groupedParties.put("eta",
								new ArrayList<>(etaParties));
					}
				} else {
					if (etaParties.size() > 0) {
						groupedParties.put("eta",
								new ArrayList<>(etaParties));
					}
					if (waitlistParties.size() > 0) {
						groupedParties.put("waitlist", new ArrayList<>(
								waitlistParties));
						if (!layoutType
								.equalsIgnoreCase("Except10InchTablet")) {
							setSortHeadersClickable(true);
							highlightSortHeader(lastSortView);
						}
					} else {
						if (!layoutType
								.equalsIgnoreCase("Except10InchTablet")) {
							resetSortIcons();
							setSortHeadersClickable(false);
						}
					}
				}

				// The empty message shows only when the ETA list, the waitlist and the
				// pending-request count are all zero. History rows do not count.
				int pendingCount = partyStore.countPending();
				if (etaParties.size() == 0 && waitlistParties.size() == 0
						&& pendingCount == 0) {
					emptyHeader.setVisibility(View.VISIBLE);
				} else {
					emptyHeader.setVisibility(View.GONE);
				}

				if (historyList.size() > 0) {
					groupedParties.put("history", new ArrayList<>(historyList));
				}

				// Group indexes come from groupKeys, so expansion follows the same order the
				// adapter uses. Remote requests, waitlist and ETA are each expanded when they have
				// rows and collapsed when empty. History is left as the user set it.
				if (pendingCount > 0) {
					if (!partyList.isGroupExpanded(groupKeys
							.indexOfKey("RemoteRequest"))) {
						partyList.expandGroup(groupKeys
								.indexOfKey("RemoteRequest"));
					}
				} else {
					if (partyList.isGroupExpanded(groupKeys
							.indexOfKey("RemoteRequest"))) {
						partyList.collapseGroup(groupKeys
								.indexOfKey("RemoteRequest"));
					}
				}

				if (waitlistParties.size() > 0) {
					if (!partyList.isGroupExpanded(groupKeys
							.indexOfKey("waitlist"))) {
						partyList.expandGroup(groupKeys
								.indexOfKey("waitlist"));
					}
				} else {
					if (partyList.isGroupExpanded(groupKeys
							.indexOfKey("waitlist"))) {
						partyList.collapseGroup(groupKeys
								.indexOfKey("waitlist"));
					}
				}
				if (etaParties.size() > 0) {
					if (!partyList
							.isGroupExpanded(groupKeys.indexOfKey("eta"))) {
						partyList.expandGroup(groupKeys.indexOfKey("eta"));
					}
				} else {
					if (partyList
							.isGroupExpanded(groupKeys.indexOfKey("eta"))) {
						partyList.collapseGroup(groupKeys.indexOfKey("eta"));
					}
				}
				// Publishes the waiting parties and refreshes the footer totals using the
				// wait_daily_totals mode. Only the adapter that matches layoutType is then
				// notified.
				NoshUtils.cachedPlaces = currentParties;
				new WaitlistFooter(MainScreenView.this).refresh(prefs
						.getString("wait_daily_totals", "people"));
				if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
					phoneAdapter.notifyDataSetChanged();
				} else {
					tabletAdapter.notifyDataSetChanged();
				}
			}

		});

	}

	// From API 21, listens for any network becoming available or being lost. Each event becomes a
	// CONNECTIVITY_ACTION_LOLLIPOP broadcast restricted to this app's package, carrying
	// noConnectivity false or true, which connectivityReceiver handles. The callback is kept so
	// onDestroy can unregister it. Registration failures are only printed.
	private void registerNetworkCallback2() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				connectivityManager.registerNetworkCallback(builder.build(),
						networkCallback = new ConnectivityManager.NetworkCallback() {
							@Override
							public void onAvailable(Network network) {
								Intent i = new Intent(
										"CONNECTIVITY_ACTION_LOLLIPOP");
								i.setPackage("com.velmerex.list.NoshList");
								i.putExtra("noConnectivity", false);
								sendBroadcast(i);
							}

							@Override
							public void onLost(Network network) {
								Intent i = new Intent(
										"CONNECTIVITY_ACTION_LOLLIPOP");
								i.setPackage("com.velmerex.list.NoshList");
								i.putExtra("noConnectivity", true);
								sendBroadcast(i);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The name and size headers exist on both layouts. The quoted, added and status headers are
	// toggled only on tablets.
	private void setSortHeadersClickable(boolean flag) {
		sizeHeader.setClickable(flag);
		nameHeader.setClickable(flag);
		if (layoutType.equals("10InchTablet")
				|| layoutType.equals("7InchTablet")) {
			quotedHeader.setClickable(flag);
			addedHeader.setClickable(flag);
			statusHeader.setClickable(flag);
		}
	}

	private void highlightSortHeader(View v) {
		resetSortIcons();
		// The order in force is kept for the next start (onCreate reads lastSorting).
		prefs.edit().putString("lastSorting", sortOrder).apply();
		// Each recognised sortOrder string gives its header the highlight colour and an arrow. For
		// added date and colour status the pairing is reversed: ADDEDDATE ASC and COLORSTATUS ASC
		// show the descending arrow, and their DESC forms show the ascending one. Size, name and
		// quoted use the direct pairing. An unrecognised string or a null view leaves every header
		// plain after the reset.
		if (v != null) {
			if (sortOrder.equals("SIZE DESC, ADDEDDATE ASC")) {
				sizeHeader.setTextColor(Color.parseColor("#61BFC1"));
				sizeHeader.setCompoundDrawables(null, null, null, sortDescIcon);
			} else if (sortOrder.equals("SIZE ASC, ADDEDDATE ASC")) {
				sizeHeader.setTextColor(Color.parseColor("#61BFC1"));
				sizeHeader.setCompoundDrawables(null, null, null, sortAscIcon);
			} else if (sortOrder
					.equals("NAME COLLATE NOCASE DESC, ADDEDDATE ASC")) {
				nameHeader.setTextColor(Color.parseColor("#61BFC1"));
				nameHeader.setCompoundDrawables(null, null, null, sortDescIcon);
			} else if (sortOrder
					.equals("NAME COLLATE NOCASE ASC, ADDEDDATE ASC")) {
				nameHeader.setTextColor(Color.parseColor("#61BFC1"));
				nameHeader.setCompoundDrawables(null, null, null, sortAscIcon);
			} else if (sortOrder.equals("ESTIMATEDWAIT DESC, ADDEDDATE ASC")) {
				quotedHeader.setTextColor(Color.parseColor("#61BFC1"));
				quotedHeader.setCompoundDrawables(null, null, null,
						sortDescIcon);
			} else if (sortOrder.equals("ESTIMATEDWAIT ASC, ADDEDDATE ASC")) {
				quotedHeader.setTextColor(Color.parseColor("#61BFC1"));
				quotedHeader.setCompoundDrawables(null, null, null, sortAscIcon);
			} else if (sortOrder.equals("ADDEDDATE ASC, NAME COLLATE NOCASE ASC")) {
				addedHeader.setTextColor(Color.parseColor("#61BFC1"));
				addedHeader.setCompoundDrawables(null, null, null, sortDescIcon);
			} else if (sortOrder
					.equals("ADDEDDATE DESC, NAME COLLATE NOCASE ASC")) {
				addedHeader.setTextColor(Color.parseColor("#61BFC1"));
				addedHeader.setCompoundDrawables(null, null, null, sortAscIcon);
			} else if (layoutType.equals("10InchTablet")
					|| layoutType.equals("7InchTablet")) {
				if (sortOrder.equals("COLORSTATUS ASC, ADDEDDATE ASC")) {
					statusHeader.setTextColor(Color.parseColor("#61BFC1"));
					statusHeader.setCompoundDrawables(null, null, null,
							sortDescIcon);
				} else if (sortOrder.equals("COLORSTATUS DESC, ADDEDDATE ASC")) {
					statusHeader.setTextColor(Color.parseColor("#61BFC1"));
					statusHeader.setCompoundDrawables(null, null, null,
							sortAscIcon);
				}
			}
		}
	}

	private View lastSortView;

	// Each header flips its own column between two orders, and any other current order jumps to a
	// fixed first choice. Example: from the default ADDEDDATE ASC, tapping size gives SIZE ASC and
	// tapping again gives SIZE DESC. Tapping status first gives COLORSTATUS DESC, and tapping
	// added first gives ADDEDDATE DESC. Every handler highlights its header, which saves the
	// order, then reloads through refreshHeaders.
	private void bindSortClickListeners() {

		sizeHeader.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (sortOrder.equals("SIZE ASC, ADDEDDATE ASC")) {
					sortOrder = "SIZE DESC, ADDEDDATE ASC";
				} else {
					sortOrder = "SIZE ASC, ADDEDDATE ASC";
				}
				lastSortView = sizeHeader;
				highlightSortHeader(sizeHeader);
				refreshHeaders();
			}
		});
		nameHeader.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (sortOrder.equals("NAME COLLATE NOCASE ASC, ADDEDDATE ASC")) {
					sortOrder = "NAME COLLATE NOCASE DESC, ADDEDDATE ASC";
				} else {
					sortOrder = "NAME COLLATE NOCASE ASC, ADDEDDATE ASC";
				}
				lastSortView = nameHeader;
				highlightSortHeader(nameHeader);
				refreshHeaders();
			}
		});
		// Status, quoted and added sorting exist only on tablet layouts. This method is itself
		// called only for non-phone layouts.
		if (layoutType.equals("10InchTablet")
				|| layoutType.equals("7InchTablet")) {
			statusHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (sortOrder.equals("COLORSTATUS DESC, ADDEDDATE ASC")) {
						sortOrder = "COLORSTATUS ASC, ADDEDDATE ASC";
					} else {
						sortOrder = "COLORSTATUS DESC, ADDEDDATE ASC";
					}
					lastSortView = statusHeader;
					highlightSortHeader(statusHeader);
					refreshHeaders();
				}
			});
			quotedHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (sortOrder.equals("ESTIMATEDWAIT ASC, ADDEDDATE ASC")) {
						sortOrder = "ESTIMATEDWAIT DESC, ADDEDDATE ASC";
					} else {
						sortOrder = "ESTIMATEDWAIT ASC, ADDEDDATE ASC";
					}
					lastSortView = quotedHeader;
					highlightSortHeader(quotedHeader);
					refreshHeaders();
				}
			});
			addedHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (sortOrder
							.equals("ADDEDDATE DESC, NAME COLLATE NOCASE ASC")) {
						sortOrder = "ADDEDDATE ASC, NAME COLLATE NOCASE ASC";
					} else {
						sortOrder = "ADDEDDATE DESC, NAME COLLATE NOCASE ASC";
					}
					highlightSortHeader(addedHeader);
					refreshHeaders();
				}
			});

		}
	}

	// Re-reads the display preferences and then reloads the lists. Any exception is printed and
	// sent to AppLogger with its full stack trace instead of propagating.
	private void refreshHeaders() {
		try {
			// Free accounts see "used /\nlimit". The thresholds use integer arithmetic. With a
			// limit of 100, the counter turns red from 90 and olive from 80. With a limit of 15,
			// it turns red from 13 and olive from 12. Below the olive threshold this method leaves
			// the colour unchanged.
			if (!isPremium) {
				int partiesCount = prefs.getInt(
						"totalPartiesOfCurrentMonth", 0);
				int maxPartiesForMonth = prefs.getInt(
						"maxPartiesCanAddInMonth", 100);
				premiumCounter.setText(partiesCount + " /\n"
						+ maxPartiesForMonth);
				if (partiesCount >= maxPartiesForMonth * 9 / 10) {
					premiumCounter.setTextColor(ContextCompat.getColor(
							appContext, R.color.red));
				} else if (partiesCount >= maxPartiesForMonth * 4 / 5) {
					premiumCounter.setTextColor(ContextCompat.getColor(
							appContext, R.color.olive));
				}
			}

			if (layoutType.equals("10InchTablet")
					|| layoutType.equals("7InchTablet")) {
				updateTabletHeaders();
			} else {
				updateSizeHeader();
			}
			if (!prefs.getString("waitlist_reservations", "eta_below")
					.equalsIgnoreCase("hide")) {
				reservationsButton.setVisibility(View.VISIBLE);
			} else {
				reservationsButton.setVisibility(View.GONE);
			}

			String statusText = prefs.getString("status_label", "");
			if (!statusText.isEmpty()) {
				if (statusHeader != null) {
					statusHeader.setText(prefs.getString("status_label", ""));
				}
			}
			reloadWaitlist();
		} catch (Exception ee) {
			ee.printStackTrace();
			StringWriter sw = new StringWriter();
			ee.printStackTrace(new PrintWriter(sw));
			AppLogger.logError(appContext, "Exception",
					"Details:- [ " + sw + " ]");
		}
	}

	// Full-screen popup for a tapped remote request. Its title is built only for pending requests.
	// The buttons are wired whenever they exist in the inflated layout.
	private void showRemoteRequestPopup() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_layout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.party_request_popup,
				null);
		acceptPopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		acceptPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		if (selectedParty.getStatus().equalsIgnoreCase("pending")) {
			String popupString = "";
			// With an ETA, the title is the arrival time, plus " - date" when that date is not
			// today. Then comes the appointment or reservation label chosen by schedule_type, then
			// the source text with [request_source] replaced. "google" in any letter case is
			// written as "Google". Without an ETA, the title reads "<waitlist request> <source>:
			// <added time>".
			if (selectedParty.getEstimatedArrivalTime() != null) {
				popupString = NoshUtils
						.formatTime(selectedParty.getEstimatedArrivalTime());
				if (!NoshUtils.formatDate(selectedParty.getEstimatedArrivalTime())
						.equalsIgnoreCase(NoshUtils.formatDate(new Date())))
					popupString += " - "
							+ NoshUtils.formatDate(selectedParty
									.getEstimatedArrivalTime());
				String requestString = "";
				if (prefs.getString("schedule_type", "appointments")
						.equalsIgnoreCase("appointments")) {
					requestString = NoshUtils.getTranslation(
							"appointment_request", appContext);
				} else {
					requestString = NoshUtils.getTranslation(
							"reservation_request", appContext);
				}
				popupString += " " + requestString + " ";
				if (selectedParty.getRequestSource() != null) {
					String requestSource = selectedParty.getRequestSource();
					if (requestSource.equalsIgnoreCase("google")) {
						requestSource = "Google";
					}
					requestString = NoshUtils.getTranslation("request_source",
							appContext).replace("[request_source]",
							requestSource);
					popupString += requestString;
				}
			} else {
				String requestSource = "";
				String requestString = NoshUtils.getTranslation(
						"waitlist_request", appContext);
				requestSource = selectedParty.getRequestSource();
				if (requestSource != null) {
					if (requestSource.equalsIgnoreCase("google")) {
						requestSource = "Google";
					}
					requestString += " "
							+ NoshUtils.getTranslation("request_source", appContext)
									.replace("[request_source]", requestSource);
				}
				popupString = requestString + ": ";
				popupString += NoshUtils.formatTime(selectedParty.getAddedDate());
			}
			TextView title = (TextView) customView
					.findViewById(R.id.party_request_title);
			if (title != null) {
				title.setText(popupString);
			}
		}
		TextView cancelBtn = (TextView) customView
				.findViewById(R.id.party_request_cancel);
		if (cancelBtn != null) {
			cancelBtn.setText(NoshUtils.getTranslation("action_cancel", this));
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptPopup.dismiss();
				}
			});
		}
		TextView okBtn = (TextView) customView
				.findViewById(R.id.party_request_ok);
		if (okBtn != null) {
			okBtn.setText(NoshUtils.getTranslation("remote_party_accept", this));
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Online, a pro account whose request already has resources passes the name of
					// the first allocated resource into the editor model. Offline, a dialog warns
					// first, and its OK button still opens the editor, without the resource name.
					acceptPopup.dismiss();
					boolean isOnline = NoshUtils
							.isNetworkConnected(appContext);
					if (isOnline) {
						if (isPro
								&& selectedParty.getResourcesAllocated().size() > 0) {
							ResourceRepository db = new ResourceRepository(
									MainScreenView.this);
							String r = db
									.getResourceNameByResourceId((String) selectedParty
											.getResourcesAllocated().get(0));
							openPartyEditor(
									NoshUtils.toRequestModelWithStatus(selectedParty, r));
						} else {
							openPartyEditor(NoshUtils
									.toRequestModel(selectedParty));
						}
					} else {
						AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
								MainScreenView.this);
						confirmBuilder.setTitle(NoshUtils.getTranslation(
								"hey_title", MainScreenView.this));
						confirmBuilder.setMessage(NoshUtils.getTranslation(
								"adding_offline", MainScreenView.this));
						confirmBuilder.setPositiveButton(NoshUtils
								.getLocalizedString("ok", MainScreenView.this,
										"Ok"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int i) {
										openPartyEditor(NoshUtils
												.toRequestModel(selectedParty));
									}
								});
						confirmBuilder.setNegativeButton(NoshUtils
								.getTranslation("action_cancel",
										MainScreenView.this), null);
						// The offline dialog is moved up when the window is shorter than the
						// display. Example: a 1200 px display and a window height of 800 give a
						// difference of 400, so the dialog is placed top-centre at y = 30 + 400 =
						// 430. It is shown normally when the window height is zero or a negative
						// MATCH_PARENT/WRAP_CONTENT constant, or when the gap is 50 px or less.
						DisplayMetrics metrics = new DisplayMetrics();
						WindowManager windowManager = (WindowManager) appContext
								.getSystemService(Context.WINDOW_SERVICE);
						windowManager.getDefaultDisplay().getMetrics(metrics);
						int height = metrics.heightPixels;
						int spaceDiff = 0;
						boolean showAboveKeyboard = false;
						WindowManager.LayoutParams layoutParams = getWindow()
								.getAttributes();
						int windowHeight = layoutParams.height;
						if (windowHeight > 0) {
							spaceDiff = height - windowHeight;
							if (spaceDiff > 50) {
								showAboveKeyboard = true;
							}
						}
						if (showAboveKeyboard) {
							Dialog dialog = confirmBuilder.create();
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

							WindowManager.LayoutParams layoutParams2 = dialog
									.getWindow().getAttributes();
							layoutParams2.gravity = Gravity.CENTER_HORIZONTAL
									| Gravity.TOP;
							int yPos = (25 + 5);
							layoutParams2.y = yPos + spaceDiff;
							dialog.show();
						} else {
							confirmBuilder.show();
						}
					}
				}
			});
		}

		TextView rejectBtn = (TextView) customView
				.findViewById(R.id.party_request_reject);
		if (rejectBtn != null) {
			rejectBtn.setText(NoshUtils.getTranslation("remote_party_reject",
					this));
			rejectBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A request from a customer with a phone number, added at most 30 minutes ago,
					// goes to showRejectConfirmation; anything else is declined immediately.
					// Example: added 20 minutes ago with a number, it asks first; added 45 minutes
					// ago, it is declined at once. Minutes are truncated, so 30 min 59 s still
					// counts as 30.
					acceptPopup.dismiss();
					Calendar cal = Calendar.getInstance();
					Date currentDatetimeinMilli = cal.getTime();
					long diffInMilliseconds = currentDatetimeinMilli.getTime()
							- selectedParty.getAddedDate().getTime();
					long timeInSeconds = TimeUnit.MILLISECONDS
							.toSeconds(diffInMilliseconds);
					long timeInMin = timeInSeconds / 60;
					if (selectedParty != null
							&& selectedParty.getCustomer() != null
							&& selectedParty.getCustomer().getPhoneNumber() != null
							&& !selectedParty.getCustomer().getPhoneNumber().isEmpty()
							&& timeInMin <= 30) {
						showRejectConfirmation();
					} else {
						// The direct decline runs off the UI thread. It sets the status to
						// declined with an empty status type, upserts locally, broadcasts the
						// change, then queues the edit request.
						BackgroundExecutor.getInstance().background().execute(new Runnable() {
							@Override
							public void run() {
								Party party = NoshUtils
										.toRequestModel(selectedParty);
								party.setStatus("declined");
								party.setStatusType("");
								PartyRequestStore partyStore = new PartyRequestStore(
										appContext);
								partyStore.upsert(party);
								NoshUtils.sendDataReceivedBroadcast(appContext);
								PostRequest request = partyStore
										.createEditRequest(party);
								PostRequestStore store = new PostRequestStore(
										appContext);
								store.sendRequest(request);
							}
						});
					}
				}
			});
		}
	}

	// Popup for a declined history row. The cancel button is hidden and the title is the party
	// name. The OK button restores the request through restoreRemoteRequest. The reject button,
	// relabelled cancel, only closes the popup.
	private void showDeclinedPopup() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_layout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.party_request_popup,
				null);
		restorePopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		restorePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView cancelBtn = (TextView) customView
				.findViewById(R.id.party_request_cancel);
		if (cancelBtn != null) {
			cancelBtn.setVisibility(View.GONE);
		}
		TextView title = (TextView) customView
				.findViewById(R.id.party_request_title);
		if (title != null) {
			title.setText(selectedParty.getName());
		}
		TextView okBtn = (TextView) customView
				.findViewById(R.id.party_request_ok);
		if (okBtn != null) {
			okBtn.setText(NoshUtils.getTranslation(
					"remote_party_restore_request", this));
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					restorePopup.dismiss();
					restoreRemoteRequest();
				}
			});
		}
		TextView rejectBtn = (TextView) customView
				.findViewById(R.id.party_request_reject);
		if (rejectBtn != null) {
			rejectBtn.setText(NoshUtils.getTranslation("action_cancel", this));
			rejectBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					restorePopup.dismiss();
				}
			});
		}
	}

	// Second step of rejecting a recent request that has a phone number. Yes declines with the
	// flag set, No declines with the flag cleared, and Cancel only closes. Both decline paths skip
	// requests that are already declined, and they do their writes on a background thread.
	private void showRejectConfirmation() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_layout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.party_request_popup,
				null);
		confirmPopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		confirmPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		TextView title = (TextView) customView
				.findViewById(R.id.party_request_title);

		if (title != null) {
			title.setText(NoshUtils.getTranslation(
					"request_rejection_confirmation", this));
		}
		TextView okBtn = (TextView) customView
				.findViewById(R.id.party_request_ok);
		if (okBtn != null) {
			okBtn.setText(NoshUtils.getTranslation("toggle_yes", this));
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmPopup.dismiss();
					BackgroundExecutor.getInstance().background().execute(new Runnable() {
						@Override
						public void run() {
							Party party = NoshUtils
									.toRequestModel(selectedParty);
							if (!party.getStatus().equals("declined")) {
								party.setStatus("declined");
								party.setStatusType("");
								party.setFlagged(true);
								PartyRequestStore partyStore = new PartyRequestStore(
										appContext);
								partyStore.upsert(party);
								NoshUtils.sendDataReceivedBroadcast(appContext);
								PostRequest request = partyStore
										.createEditRequest(party);
								PostRequestStore store = new PostRequestStore(
										appContext);
								store.sendRequest(request);
							}
						}
					});
				}
			});
		}

		TextView rejectBtn = (TextView) customView
				.findViewById(R.id.party_request_reject);
		if (rejectBtn != null) {
			rejectBtn.setText(NoshUtils.getTranslation("toggle_no", this));
			rejectBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmPopup.dismiss();
					BackgroundExecutor.getInstance().background().execute(new Runnable() {
						@Override
						public void run() {
							Party party = NoshUtils
									.toRequestModel(selectedParty);
							if (!party.getStatus().equals("declined")) {
								party.setStatus("declined");
								party.setStatusType("");
								party.setFlagged(false);
								PartyRequestStore partyStore = new PartyRequestStore(
										appContext);
								partyStore.upsert(party);
								NoshUtils.sendDataReceivedBroadcast(appContext);
								PostRequest request = partyStore
										.createEditRequest(party);
								PostRequestStore store = new PostRequestStore(
										appContext);
								store.sendRequest(request);
							}
						}
					});
				}
			});
		}
		TextView cancelBtn = (TextView) customView
				.findViewById(R.id.party_request_cancel);
		if (cancelBtn != null) {
			cancelBtn.setText(NoshUtils.getTranslation("action_cancel", this));
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmPopup.dismiss();
				}
			});
		}
	}

	// Orders entries with the newest modification first. When either entry lacks a modified date,
	// the pair compares equal. Because Collections.sort is stable, those rows keep their incoming
	// order. An empty list is left untouched.
	private static void sortByRequestDate(ArrayList list) {
		if (list.size() > 0) {
			Collections.sort((List<WaitlistEntry>) list,
					new Comparator<WaitlistEntry>() {
						private int compareByDate(WaitlistEntry obj1,
								WaitlistEntry obj2) {
							int result = 0;
							if (obj1.getModifiedDate() != null
									&& obj2.getModifiedDate() != null) {
								result = obj2.getModifiedDate().compareTo(
										obj1.getModifiedDate());
							}
							return result;
						}

						@Override
						public int compare(WaitlistEntry o1, WaitlistEntry o2) {
							return compareByDate(o1, o2);
						}

					});
		}
	}

	// Applies translations to the column headers and sets the group titles. waitlistTitle falls
	// back to "Waitlist" when the lookup throws or returns empty; etaTitle falls back to "ETA"
	// when empty. onCreate needs these titles before it fills groupKeys. connectivityReceiver
	// re-runs this method on language_received.
	private void initLabels() {
		ArrayList<FormField> fields = new ArrayList<FormField>();
		String orientation = getResources().getString(R.string.layout_type);
		// The status and assignment headers are touched only for tablet layouts, because they are
		// null on phones. The assignment title follows the same label_assignment rules as
		// updateTabletHeaders.
		if (orientation.equalsIgnoreCase("10InchTablet")
				|| orientation.equalsIgnoreCase("7InchTablet")) {
			fields.add(new FormField(statusHeader, "waitlist_header_status"));
			String title = "";
			if (prefs.getString("label_assignment", "Assignments")
					.equalsIgnoreCase("Assignments")) {
				title = NoshUtils.getTranslation("waitlist_header_assign",
						appContext);
			} else if (prefs.getString("label_assignment", "Assignments")
					.equalsIgnoreCase("Tables")) {
				title = NoshUtils.getTranslation("tables_option", appContext);
			} else if (prefs.getString("label_assignment", "Assignments")
					.equalsIgnoreCase("Staff")) {
				title = NoshUtils.getTranslation("staff_option", appContext);
			} else if (prefs.getString("label_assignment", "Assignments")
					.equalsIgnoreCase("custom")) {
				title = prefs.getString("label_custom_assignment",
						"Assignments");
			}
			assignmentHeader.setText(title);
		}
		fields.add(new FormField(nameHeader, "waitlist_header_name"));
		fields.add(new FormField(addedHeader, "waitlist_header_waiting"));
		fields.add(new FormField(quotedHeader, "waitlist_header_quoted"));
		fields.add(new FormField(notesHeader, "waitlist_header_notes"));
		fields.add(new FormField(notifyHeader, "waitlist_header_notify"));
		fields.add(new FormField(doneHeader, "waitlist_header_done"));

		TextView resourceListHeaderTime = (TextView) findViewById(R.id.resource_list_header_time);
		fields.add(new FormField(resourceListHeaderTime,
				"resource_list_header_time"));
		NoshUtils.applyLanguageToViews(fields, this);

		waitlistTitle = "";

		try {
			waitlistTitle = NoshUtils.getTranslation("waitlist", appContext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (waitlistTitle.isEmpty()) {
			waitlistTitle = "Waitlist";
		}
		etaTitle = NoshUtils.getTranslation("waitlist_eta_section_header",
				appContext);

		if (etaTitle.isEmpty()) {
			etaTitle = "ETA";
		}
	}

	// Builds the edit request for a party. It takes the update fields from PartyDatabase, uses the
	// preparing status and the api/v2/editparty path, and adds party_id. It also sets the object
	// id and the restaurant-data flag.
	private PostRequest buildEditPartyRequest(WaitlistEntry party) {
		PartyDatabase db = new PartyDatabase(appContext);
		List<NameValue> params = db.buildUpdateParams(party, false);
		PostRequest request = new PostRequest(
				appContext,
				params,
				false,
				PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
				"api/v2/editparty");
		List requestParams = request.getParameters();
		requestParams.add(new NameValue("party_id", party.getEntryId()));
		request.setParameters(requestParams);
		request.setObjectId(party.getEntryId());
		request.setRestaurantData(true);
		return request;
	}

	// historyList is the filtered, sorted history shown in the history group. onGroupCollapse
	// replaces it with an unfiltered copy.
	private ArrayList historyList;
	private String waitlistTitle;
	private String etaTitle;

	// Only waiting parties are sent; other statuses are ignored. On a background thread it stamps
	// the modified date and saves resource assignments for pro accounts. It then builds the
	// request from the updated entry, writes the details locally and queues the request.
	private void sendPartyUpdate(final WaitlistEntry party) {
		if (party.getStatus().equals("waiting")) {
			BackgroundExecutor.getInstance().background().execute(new Runnable() {
				@Override
				public void run() {
					PartyDatabase db = new PartyDatabase(appContext);
					PostRequestStore store = new PostRequestStore(appContext);
					party.setModifiedDate(new Date());
					if (isPro) {
						db.saveResourceAssignments(party);
					}
					PostRequest request = buildEditPartyRequest(party);
					db.updatePartyDetails(party);
					store.sendRequest(request);
				}
			});
		}
	}

	// The branch depends on selectedParty's ETA, not on the party argument, which is used only in
	// the AddPartyPrimary branch. With an ETA, it opens the reservation list for that day for
	// result 1. It passes a YearInfo with the day of month, the year, and US-locale weekday and
	// month abbreviations. Example: an ETA on a Friday in March gives the label "Fri" and the
	// title "Mar".
	private void openPartyEditor(Party party) {
		if (selectedParty.getEstimatedArrivalTime() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedParty.getEstimatedArrivalTime());
			YearInfo dd = new YearInfo();
			dd.setId(calendar.get(Calendar.DATE));
			dd.setYear(calendar.get(Calendar.YEAR));
			String labelString = new SimpleDateFormat("EEE", Locale.US)
					.format(calendar.getTime());
			String titleString = new SimpleDateFormat("MMM", Locale.US)
					.format(calendar.getTime());
			dd.setLabel(labelString);
			dd.setTitle(titleString);
			Intent i = new Intent(MainScreenView.this,
					ReservationPartiesList.class);
			i.putExtra("selectedPartyData", dd);
			i.putExtra("fromMainScreenRequest", true);
			startActivityForResult(i, 1);
		} else {
			Intent i = new Intent(MainScreenView.this, AddPartyPrimary.class);
			i.putExtra("AddedPartyRequest", party);
			startActivity(i);
		}
	}

	// Gives the window the full display height again and shows the split and footer views. It
	// undoes setWindowHeightRatio and hideSplitViewLayouts and runs on
	// before_back_from_split_view.
	public void resetWindowHeight() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int actualHeight = getDisplayHeight();
		layoutParams.height = actualHeight;
		getWindow().setAttributes(layoutParams);
		showAnalyticsBar();
	}

	// The split layout is always shown. The footer follows analytics_bar_on_off, which defaults to
	// on.
	public void showAnalyticsBar() {
		final RelativeLayout splitView = (RelativeLayout) findViewById(R.id.scheduler_linear_layout);
		splitView.setVisibility(View.VISIBLE);
		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.main_screen_footer);
		boolean analyticsBarSetting = prefs.getBoolean("analytics_bar_on_off",
				true);
		if (analyticsBarSetting) {
			if (bottomView != null) {
				bottomView.setVisibility(View.VISIBLE);
			}
		} else {
			if (bottomView != null) {
				bottomView.setVisibility(View.GONE);
			}
		}
	}

	// Closes whichever of the three request popups is showing. It is used by the
	// close_popup_windows broadcast.
	public void dismissPopups() {
		if (acceptPopup != null) {
			if (acceptPopup.isShowing()) {
				acceptPopup.dismiss();
			}
		}
		if (confirmPopup != null) {
			if (confirmPopup.isShowing()) {
				confirmPopup.dismiss();
			}
		}
		if (restorePopup != null) {
			if (restorePopup.isShowing()) {
				restorePopup.dismiss();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	// Counts the unfiltered history list, not the waitlist.
	public int getPartyCount() {
		return historyParties.size();
	}

	// Refreshes the plan flags and the reservations button. planName loses "plan", "Plan" or
	// "PLAN" and is trimmed, so "us plan" becomes "us". Premium accounts open ReservationList;
	// every other account opens ReservationPartiesList. Only the free "us"/"usa" plans show the
	// counter. Server syncs then run in the background, with more of them for premium and pro
	// accounts; their exceptions are printed.
	public void loadSettings() {
		isPremium = prefs.getBoolean("isPremium", false);
		isPro = prefs.getBoolean("is_pro", false);
		isResourceManagementEnabled = prefs.getBoolean(
				"enable_resource_management_feature", true);
		String planName = prefs.getString("plan_name", "us").replace("plan", "")
				.replace("Plan", "").replace("PLAN", "").trim();

		if (!prefs.getString("waitlist_reservations", "eta_below")
				.equalsIgnoreCase("hide")) {
			reservationsButton.setVisibility(View.VISIBLE);
		} else {
			reservationsButton.setVisibility(View.GONE);
		}

		String statusText = prefs.getString("status_label", "");
		if (!statusText.isEmpty()) {
			if (statusHeader != null) {
				statusHeader.setText(prefs.getString("status_label", ""));
			}
		}
		if (isPremium) {
			premiumCounter.setVisibility(View.GONE);
			reservationsButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(MainScreenView.this,
							ReservationList.class);
					startActivityForResult(i, 9);
				}
			});
		} else if (planName.equalsIgnoreCase("us")
				|| planName.equalsIgnoreCase("usa")) {
			premiumCounter.setVisibility(View.VISIBLE);
			reservationsButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(MainScreenView.this,
							ReservationPartiesList.class);
					startActivityForResult(i, 9);
				}
			});
		} else {
			premiumCounter.setVisibility(View.GONE);
			reservationsButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(MainScreenView.this,
							ReservationPartiesList.class);
					startActivityForResult(i, 9);
				}
			});
		}

		BackgroundExecutor.getInstance().background().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (isPremium || isPro) {
						NoshUtils.syncTableNumbers(MainScreenView.this);
					}
					NoshUtils.syncPlaceInfo(MainScreenView.this);
					NoshUtils.syncSettings(MainScreenView.this);
					if (isPremium || isPro) {
						NoshUtils.syncWidgetSettings(appContext);
					}
					if (isPro) {
						NoshUtils.syncRooms(MainScreenView.this);
						NoshUtils.syncGroupsFromServer(MainScreenView.this);
						NoshUtils.syncLayouts(MainScreenView.this);
						NoshUtils.syncResourceStatuses(MainScreenView.this);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		updateResourceButtons();

	}

	// Waits 1.5 seconds on the main thread, then closes this screen and opens LoginView with
	// showLoginError set.
	public void logoutToLogin() {

		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MainScreenView.this,
						LoginView.class);
				intent.putExtra("showLoginError", Boolean.TRUE);
				finish();
				startActivity(intent);
			}
		}, 1500);

	}

	// Does nothing until a selector view has been registered.
	public void performResourceClick() {
		if (openPartySelector != null) {
			openPartySelector.performClick();
		}
	}

	// Re-reads is_pro and the resource flags. On tablets, the button opens ManageResourceNew for
	// result 20 and hides the counter. On phones, the button replaces the place-name label and
	// opens ManageResourceViewMobile. enterprise_resource_enable set to false hides the button on
	// either layout, whatever the plan.
	public void updateResourceButtons() {
		isPro = prefs.getBoolean("is_pro", false);
		isResourceManagementEnabled = prefs.getBoolean(
				"enable_resource_management_feature", true);
		boolean enterpriseResourceEnabled = prefs.getBoolean(
				"enterprise_resource_enable", true);
		if (!layoutType.equalsIgnoreCase("Except10InchTablet")) {
			if (isPro && isResourceManagementEnabled) {
				resourceButton.setVisibility(View.VISIBLE);
				premiumCounter.setVisibility(View.GONE);
				resourceButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						NoshUtils.disableViewBriefly(v);
						Intent i = new Intent(MainScreenView.this,
								ManageResourceNew.class);
						startActivityForResult(i, 20);
					}
				});
			} else {
				resourceButton.setVisibility(View.GONE);
			}
			if (!enterpriseResourceEnabled) {
				resourceButton.setVisibility(View.GONE);
			}
		}

		if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
			if (isPro && isResourceManagementEnabled) {
				resourceLabel.setVisibility(View.GONE);
				resourceButton.setVisibility(View.VISIBLE);
				resourceButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						NoshUtils.disableViewBriefly(v);
						Intent i = new Intent(MainScreenView.this,
								ManageResourceViewMobile.class);
						startActivity(i);
					}
				});
			} else {
				resourceLabel.setVisibility(View.VISIBLE);
				resourceButton.setVisibility(View.GONE);
				if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
					if (alertsLayout != null && premiumCounter != null) {
						if (alertsLayout.getVisibility() == View.VISIBLE
								&& premiumCounter.getVisibility() == View.VISIBLE
								&& resourceLabel != null) {
							resourceLabel.setVisibility(View.GONE);
						}
					}
				}
			}
			if (!enterpriseResourceEnabled) {
				resourceButton.setVisibility(View.GONE);
			}

		}
	}

	// Replaces the entry's resource ids, sends the update (which proceeds only for waiting
	// parties) and announces the change.
	public void updatePartyResources(ArrayList resIds, WaitlistEntry entry) {
		entry.setResourcesAllocated(resIds);
		sendPartyUpdate(entry);
		NoshUtils.sendDataReceivedBroadcast(appContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Only request codes 6 and 8 trigger a refresh here. Results for the other codes this
		// screen starts are not handled in this method.
		if (requestCode == 6 || requestCode == 8) {
			refreshHeaders();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	// Resets the logo and forwards the change to the active and the secondary list-popup listeners
	// when they are present.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getResources().getString(R.string.layout_type);
		logoImage.setImageResource(R.drawable.logo);
		ConfigListener config = ListPopup.getActiveConfigListener();
		if (config != null) {
			config.onConfigurationChanged();
		}
		config = ListPopup.secondaryConfigListener;
		if (config != null) {
			config.onConfigurationChanged();
		}
	}

	// Menu ids: 1 accept, 2 reject, 3 and 33 cancel, 4 restore, 31 decline with the flag, 32
	// decline without it. Every path ends in super.onContextItemSelected, except the reject case
	// that reopens the menu and returns true.
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (NoshUtils.isNetworkConnected(appContext)) {
				// Accept mirrors the popup. Online, it opens the editor, with the first resource
				// name for pro accounts, and sets contextMenuMode to 2. Offline, it warns first.
				if (isPro && selectedParty.getResourcesAllocated().size() > 0) {
					ResourceRepository db = new ResourceRepository(this);
					String r = db.getResourceNameByResourceId((String) selectedParty
							.getResourcesAllocated().get(0));
					openPartyEditor(NoshUtils.toRequestModelWithStatus(selectedParty, r));
				} else {
					openPartyEditor(NoshUtils.toRequestModel(selectedParty));
				}
				contextMenuMode = 2;
			} else {
				new AlertDialog.Builder(this)
						.setTitle(
								NoshUtils.getTranslation("hey_title", this))
						.setMessage(
								NoshUtils.getTranslation("adding_offline", this))
						.setPositiveButton(
								NoshUtils.getLocalizedString("ok", this, "Ok"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										openPartyEditor(NoshUtils
												.toRequestModel(selectedParty));
									}
								}).setNegativeButton(
								NoshUtils.getTranslation("action_cancel", this),
								null).show();
			}
			break;
		case 2:
			long diffInMilliseconds = Calendar.getInstance().getTime().getTime()
					- selectedParty.getAddedDate().getTime();
			long timeInSeconds = TimeUnit.MILLISECONDS
					.toSeconds(diffInMilliseconds);
			long timeInMin = timeInSeconds / 60;
			// Reject on a recent request with a phone number does not decline yet. It clears
			// isContextAllowed and reopens the context menu on the same row, which then shows the
			// yes/no confirmation. Other requests are declined in the background through
			// updateInDb, whereas the popup path uses upsert.
			if (selectedParty != null && selectedParty.getCustomer() != null
					&& selectedParty.getCustomer().getPhoneNumber() != null
					&& !selectedParty.getCustomer().getPhoneNumber().isEmpty()
					&& timeInMin <= 30) {
				isContextAllowed = false;
				lastClickedView.post(new Runnable() {
					@Override
					public void run() {
						if (lastClickedView != null) {
							lastClickedView.showContextMenu();
						}
					}
				});
				return true;
			} else {
				BackgroundExecutor.getInstance().background().execute(new Runnable() {
					@Override
					public void run() {
						Party party = NoshUtils.toRequestModel(selectedParty);
						party.setStatus("declined");
						party.setStatusType("");
						PartyRequestStore partyStore = new PartyRequestStore(
								appContext);
						partyStore.updateInDb(party);
						NoshUtils.sendDataReceivedBroadcast(appContext);
						PostRequest request = partyStore
								.createEditRequest(party);
						PostRequestStore store = new PostRequestStore(appContext);
						store.sendRequest(request);
					}
				});
			}
			break;
		case 3:
			break;
		case 4:
			restoreRemoteRequest();
			break;
		case 31:
			// Yes and No answers of the confirmation menu. Requests that are already declined are
			// left alone.
			BackgroundExecutor.getInstance().background().execute(new Runnable() {
				@Override
				public void run() {
					Party party = NoshUtils.toRequestModel(selectedParty);
					if (!party.getStatus().equals("declined")) {
						party.setStatus("declined");
						party.setStatusType("");
						party.setFlagged(true);
						PartyRequestStore partyStore = new PartyRequestStore(
								appContext);
						partyStore.updateInDb(party);
						NoshUtils.sendDataReceivedBroadcast(appContext);
						PostRequest request = partyStore
								.createEditRequest(party);
						PostRequestStore store = new PostRequestStore(appContext);
						store.sendRequest(request);
					}
				}
			});
			break;
		case 32:
			BackgroundExecutor.getInstance().background().execute(new Runnable() {
				@Override
				public void run() {
					Party party = NoshUtils.toRequestModel(selectedParty);
					if (!party.getStatus().equals("declined")) {
						party.setStatus("declined");
						party.setStatusType("");
						party.setFlagged(false);
						PartyRequestStore partyStore = new PartyRequestStore(
								appContext);
						partyStore.updateInDb(party);
						NoshUtils.sendDataReceivedBroadcast(appContext);
						PostRequest request = partyStore
								.createEditRequest(party);
						PostRequestStore store = new PostRequestStore(appContext);
						store.sendRequest(request);
					}
				}
			});
			break;
		case 33:
			break;
		}
		return super.onContextItemSelected(item);
	}

	// Order matters here. The layout type and preferences must be known before bindViews and
	// initLabels run. The titles from initLabels must exist before groupKeys is filled and handed
	// to the adapter. The later part wires listeners and receivers, then runs refreshHeaders,
	// loadSettings and loadAlertCount for the first load.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen_layout);
		layoutType = getResources().getString(R.string.layout_type);
		prefs = NoshListDatabaseHelper.getPreferences(this);
		bindViews();
		appContext = getApplicationContext();
		initLabels();
		String placeId = String.valueOf(prefs.getLong("placeId", 0));
		String placeName = prefs.getString("placeName", "");

		// Kiosk modes start their own activity for result 144 on top of this one, and the setup
		// here still runs in full. HTML kiosk mode takes precedence over plain kiosk mode.
		boolean isKioskHTMLMode = prefs.getBoolean("kioskHtmlMode", false);
		if (isKioskHTMLMode) {
			Intent kioskIntent = new Intent(MainScreenView.this,
					KioskHtmlModeNew.class);
			startActivityForResult(kioskIntent, 144);
		} else {
			boolean isKioskMode = prefs.getBoolean("kioskMode", false);
			if (isKioskMode) {
				Intent kioskIntent = new Intent(MainScreenView.this,
						KioskMode.class);
				startActivityForResult(kioskIntent, 144);
			}
		}

		isPremium = prefs.getBoolean("isPremium", false);

		appContext = getApplicationContext();
		isFilterLocked = false;
		filterType = "All";
		resourceLabel.setVisibility(View.VISIBLE);
		resourceLabel.setText(placeName);
		partyDatabase = new PartyDatabase(MainScreenView.this);
		partyStore = new PartyRequestStore(MainScreenView.this);
		// The default order is added date ascending, then name. lastSortView is set to the added
		// header below to match it.
		sortOrder = prefs.getString("lastSorting",
				"ADDEDDATE ASC, NAME COLLATE NOCASE ASC");
		emptyHeader.setText(NoshUtils.getTranslation("waitlist_empty_header",
				appContext));
		remoteRequests = new ArrayList<WaitlistEntry>();
		waitlistParties = new ArrayList<WaitlistEntry>();
		etaParties = new ArrayList<WaitlistEntry>();
		historyParties = new ArrayList<WaitlistEntry>();
		// Creates the initial empty groups, with the same key order that reloadWaitlist later
		// rebuilds.
		groupedParties = new HashMap<>();
		groupKeys = new OrderedMap();
		groupKeys.put("RemoteRequest", "RemoteRequest");
		if (prefs.getString("waitlist_reservations", "eta_below")
				.equalsIgnoreCase("eta_below")) {
			groupKeys.put("waitlist", waitlistTitle);
			groupKeys.put("eta", etaTitle);
		} else {
			groupKeys.put("eta", etaTitle);
			groupKeys.put("waitlist", waitlistTitle);
		}
		groupKeys.put("history", "Show History");

		// The adapter keeps the groupKeys and groupedParties instances, which is why later reloads
		// change them in place. A layout type other than the three known values sets no adapter.
		if (layoutType.equals("Except10InchTablet")) {
			phoneAdapter = new WaitlistAdapter(this, groupKeys, groupedParties,
					filterType);
			partyList.setAdapter(phoneAdapter);
		} else if (layoutType.equals("10InchTablet")
				|| layoutType.equals("7InchTablet")) {
			tabletAdapter = new PartyGroupListAdapter(this, groupKeys,
					groupedParties, filterType);
			partyList.setAdapter(tabletAdapter);
		}

		lastSortView = addedHeader;
		// The waitlist and ETA groups start expanded. Their positions come from the key order
		// chosen above.
		if (groupKeys.containsKey("waitlist")) {
			partyList.expandGroup(groupKeys.indexOfKey("waitlist"));
		}
		if (groupKeys.containsKey("eta")) {
			partyList.expandGroup(groupKeys.indexOfKey("eta"));
		}

		isPremium = prefs.getBoolean("isPremium", false);
		isPro = prefs.getBoolean("is_pro", false);
		isResourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);
		// Shows the phone-only resource button for pro accounts with the feature on.
		// enterprise_resource_enable set to false hides it again just below.
		if (isPro && isResourceManagementEnabled && layoutType.equalsIgnoreCase("Except10InchTablet")) {
			resourceLabel.setVisibility(View.GONE);
			resourceButton.setVisibility(View.VISIBLE);
			resourceButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(MainScreenView.this, ManageResourceViewMobile.class);
					startActivity(i);
				}
			});
		}

        boolean enterpriseResourceEnabled = prefs.getBoolean("enterprise_resource_enable", true);
        if (!enterpriseResourceEnabled) {
			resourceButton.setVisibility(View.GONE);
		}

		// On newer Android versions, starting a service can throw when the app is not in the
		// foreground. That case is logged rather than crashing the screen.
		try {
			appContext.startService(new Intent(MainScreenView.this, ExecuteOfflineQueueService.class));
		} catch (Exception ez) {
			AppLogger.logInfo(appContext, "Execute Offline Service", "AT:- Application in Background [" + ez.getMessage() + "]");
		}
		// Both branches reset the failed-call count to 2 and call updateConnectivity with true.
		// Offline, the warning icon is also shown.
		if (!NoshUtils.isNetworkConnected(appContext)) {
			wifiWarningButton.setVisibility(View.VISIBLE);
			AppLogger.logInfo(appContext, "Wifi Icon", "WIFI icon shown - MainScreenView");
			CommonListApp.setFailedCallCount(2);
			CommonListApp.updateConnectivity(true, MainScreenView.this);
		} else {
			CommonListApp.setFailedCallCount(2);
			CommonListApp.updateConnectivity(true, MainScreenView.this);
		}
		// The timezone preference is an index into time_zone_values, defaulting to 5, and the
		// chosen value is stored as current_sel_time_zone. An index outside the array throws and
		// shows a reinstall message.
		try {
			int tzIndex = prefs.getInt("timezone", 5);
			List<String> timeZones = new ArrayList<String>(
					Arrays.asList(getResources().getStringArray(
							R.array.time_zone_values)));
			String timeZoneSelected = timeZones.get(tzIndex);
			prefs.edit()
					.putString("current_sel_time_zone", timeZoneSelected)
					.apply();
		} catch (Exception ex) {
			NoshUtils.showMessage(
					"Issue with the time zone settings. Please re-install the app",
					MainScreenView.this);
			ex.printStackTrace();
		}
		if (alertsLayout != null) {
			alertsLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent(appContext, AlertsView.class);
					startActivity(intent);
				}
			});
		}

		// The alerts button forwards to the alerts layout's click handler, which opens AlertsView.
		Button alertButton = (Button) findViewById(R.id.alertsButton);
		if (alertButton != null) {
			alertButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					if (alertsLayout != null) {
						alertsLayout.performClick();
					}
				}
			});
		}
		onScreenCreated();
		// Handles the system CONNECTIVITY_ACTION below API 21 and this app's
		// CONNECTIVITY_ACTION_LOLLIPOP from API 21, plus language_received. When a network is
		// connected or connecting, it marks connectivity restored and shows a syncing message
		// until INITIAL_SYNC_COMPLETED. It then starts syncing in the background.
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (TextUtils
						.equals(intent.getAction(),
								ConnectivityManager.CONNECTIVITY_ACTION)))
						|| ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (TextUtils
								.equals(intent.getAction(),
										"CONNECTIVITY_ACTION_LOLLIPOP")))) {
					boolean isRemoteAddingAllowed = prefs.getBoolean(
							"isRemoteAddingAllow", false);
					if (intent.getExtras() != null) {
						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();
						if (info != null
								&& info.isConnectedOrConnecting()) {
							CommonListApp.updateConnectivity(false,
									MainScreenView.this);
							if (!prefs.getBoolean("INITIAL_SYNC_COMPLETED",
									false)) {
								String syncHeaderTitle = NoshUtils
										.getTranslation(
												"waitlist_syncing_header",
												appContext);
								if (syncHeaderTitle.isEmpty()) {
									syncHeaderTitle = "Please wait while we sync your data and settings";
								}
								emptyHeader.setText(syncHeaderTitle);
							}
							BackgroundExecutor.getInstance().background().execute(new Runnable() {

								@Override
								public void run() {
									try {
										// Pro accounts that finished the first sync, and all
										// non-pro accounts, start the background sync services.
										// Pro accounts before the first sync instead fetch table
										// numbers, fetch servers when is_platinum is set, and send
										// a resource sync request.
										if (isPro) {
											if (prefs
													.getBoolean(
															"INITIAL_SYNC_COMPLETED",
															false)) {
												NoshUtils
														.startBackgroundSyncServices(getApplicationContext());
											} else {
												NoshUtils
														.syncTableNumbers(getApplicationContext());
												if (prefs
														.getBoolean(
																"is_platinum",
																false)) {
													NoshUtils
															.syncServers(getApplicationContext());
												}
												ResourceSyncClient client = new ResourceSyncClient(
														getApplicationContext());
												client.sendRequest();
											}
										} else {
											NoshUtils
													.startBackgroundSyncServices(getApplicationContext());
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
						}
					}
					// An explicit loss sets the failed-call count and marks connectivity lost. For
					// premium accounts with remote adding allowed, it also stops
					// PartyRequestService.
					boolean noConnectivity = intent.getExtras().getBoolean(
							"noConnectivity", false);
					if (noConnectivity) {
						CommonListApp.setFailedCallCount(2);
						CommonListApp.updateConnectivity(true,
								MainScreenView.this);
						if (isPremium && isRemoteAddingAllowed) {
							Intent i = new Intent(MainScreenView.this,
									PartyRequestService.class);
							stopService(i);
						}
					}
				}
				// Runs for every action this receiver gets. Going offline sets NoshUtils.enabled,
				// which makes onResume skip its login check; clearPendingFlag resets it.
				offlineMode = !NoshUtils.isNetworkConnected(context);
				if (offlineMode) {
					NoshUtils.enabled = true;
				}
				updateResourceButtons();
				if (intent.getAction().equalsIgnoreCase("language_received")) {
					initLabels();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("CONNECTIVITY_ACTION_LOLLIPOP");
		filter.addAction("language_received");
		// From API 33, the receiver is registered on the application context as not exported.
		// onDestroy must unregister it from the same context for the same API range, since
		// unregistering from another context throws.
		if (Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(getApplicationContext(), connectivityReceiver, filter, null, null,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(connectivityReceiver, filter);
		}
		registerNetworkCallback2();
		// One-shot timer that prints once after a second and then cancels itself, which ends its
		// thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				System.out.println("timer task");
				timer.cancel();
			}
		}, 1000);

		// Ten seconds after creation, this schedules the assignment refresh and starts the initial
		// sync.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				NoshUtils.scheduleAssignmentRefresh(appContext);
				NoshUtils.startInitialSync(appContext);
			}
		}, 10000);

		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				Intent i = new Intent(MainScreenView.this, SettingsActivity.class);
				startActivity(i);
			}
		});
		// Premium accounts and plans other than "us"/"usa" add parties freely. Free us/usa
		// accounts compare totalPartiesOfCurrentMonth with maxPartiesCanAddInMonth, which defaults
		// to 100. Example: at 99 of 100 the user may add, and at 100 of 100 the upgrade dialog
		// appears. Its two buttons open web pages and fall back to a message showing the address
		// when no app can handle the intent.
		addPartyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				String planName = prefs.getString("plan_name", "us")
						.replace("plan", "").replace("Plan", "")
						.replace("PLAN", "").trim();
				boolean canAdd = false;
				int maxLimit = 0;
				if (isPremium
						|| (!planName.equalsIgnoreCase("us") && !planName
								.equalsIgnoreCase("usa"))) {
					canAdd = true;
				} else {
					int currentPartiesMonthWise = prefs.getInt(
							"totalPartiesOfCurrentMonth", 0);
					if (partyDatabase == null) {
						partyDatabase = new PartyDatabase(MainScreenView.this);
					}
					int monthlyCount = prefs.getInt(
							"maxPartiesCanAddInMonth", 100);
					maxLimit = monthlyCount;
					if (currentPartiesMonthWise < monthlyCount) {
						canAdd = true;
					}
				}
				if (canAdd) {
					Intent i = new Intent(MainScreenView.this, AddPartyPrimary.class);
					startActivityForResult(i, 1);
				} else {
					final Dialog dialog = new Dialog(MainScreenView.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.upgrade2);
					TextView tt = (TextView) dialog
							.findViewById(R.id.upgradeContent);
					tt.setText("You have served " + maxLimit
							+ " parties this month. Upgrade to premium for unlimited parties, as well many more features.");
					Button upgradeButton = (Button) dialog
							.findViewById(R.id.upgradeBtn);
					Button accountButton = (Button) dialog
							.findViewById(R.id.accountBtn);
					upgradeButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://www.vendor.example/premium"));
								startActivity(intent);
							} catch (Exception e) {
								NoshUtils.showMessage("Please go to "
										+ "https://www.vendor.example/premium",
										MainScreenView.this);
							}
							dialog.dismiss();
						}
					});
					accountButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							final String url = "https://www.vendor.example/account?place_id="
									+ prefs.getLong("placeId", 0);
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
							} catch (Exception e) {
								NoshUtils.showMessage("Please go to " + url,
										MainScreenView.this);
							}
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
		// The group position is mapped to its key through groupKeys, and the row is fetched from
		// groupedParties. Remote requests open the accept popup. Seated and removed rows open the
		// details for result 3, and waiting rows for result 2. Declined rows open the restore
		// popup, any other status does nothing, and the click is always consumed.
		partyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.e("status", "abc");
				lastClickedView = v;
				String key = (String) groupKeys.getKeyAt(groupPosition);
				selectedParty = (WaitlistEntry) ((ArrayList) groupedParties.get(key)).get(childPosition);
				if (!key.equalsIgnoreCase("RemoteRequest")) {
					switch (selectedParty.getStatus()) {
					case "seated":
					case "removed":
						Intent i;
						if (layoutType
								.equalsIgnoreCase("Except10InchTablet")) {
							i = new Intent(MainScreenView.this, PartyDetailsFinal.class);
						} else {
							i = new Intent(MainScreenView.this, PartyDetailsFinal.class);
						}
						i.putExtra("party", selectedParty);
						startActivityForResult(i, 3);
						break;
					case "waiting":
						Intent it = new Intent(MainScreenView.this, PartyDetailsFinal.class);
						it.putExtra("party", selectedParty);
						startActivityForResult(it, 2);
						break;
					case "declined":
						showDeclinedPopup();
					}
				} else {
					showRemoteRequestPopup();
				}
				return true;
			}
		});
		// Collapsing history resets the filter to All and swaps in an unfiltered copy of
		// historyParties, which is not re-sorted by modified date. Collapsing any other group is
		// ignored.
		partyList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.e("header", "click");
				if (((String) groupKeys.getKeyAt(groupPosition)).equals("history")) {
					filterType = "All";
					historyList = new ArrayList<>(historyParties);
					groupedParties.remove("history");
					groupedParties.put("history",
							new ArrayList<>(historyList));
					if (layoutType
							.equalsIgnoreCase("Except10InchTablet")) {
						phoneAdapter.setFilterType(filterType);
						phoneAdapter.notifyDataSetChanged();
					} else {
						tabletAdapter.setFilterType(filterType);
						tabletAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Every action first stops the refresh spinner. The final else catches
		// data_received_from_server and check_alerts, so check_alerts also refreshes the lists
		// before loading the alert count.
		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshLayout.setRefreshing(false);
				if (intent.getAction().equalsIgnoreCase("showWarning")) {
					wifiWarningButton.setVisibility(View.VISIBLE);
					AppLogger.logInfo(appContext, "Wifi Icon", "WIFI icon shown - MainScreenView");
					// After five seconds, the polling task is recreated on the handler thread,
					// which is started on first use. If no network warning is shown any more, the
					// icon is hidden, polling stops, and a missing new_device_id triggers
					// notification device setup. Otherwise polling starts at once.
					new CountDownTimer(5000, 1000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							if (wifiThread == null) {
								wifiThread = new HandlerThread(
										"MyHandlerThread");
								wifiThread.start();
								wifiHandler = new Handler(wifiThread.getLooper());
							}
							if (wifiCheckTask != null) {
								wifiHandler.removeCallbacks(wifiCheckTask);
							}
							// Polls connectivity every 10 seconds until the internet is back
							wifiCheckTask = new Runnable() {
								@Override
								public void run() {
									if (NoshUtils.isInternetAvailable()) {
										CommonListApp.updateConnectivity(false,
												MainScreenView.this);
										wifiHandler.removeCallbacks(this);
									} else {
										CommonListApp.updateConnectivity(true,
												MainScreenView.this);
										wifiHandler.postDelayed(this, 10000);
									}
								}
							};
							if (!CommonListApp.isNetworkWarningShown()) {
								wifiWarningButton.setVisibility(View.GONE);
								AppLogger.logInfo(appContext, "Wifi Icon", "WIFI icon hidden - MainScreenView");
								String existingDeviceId = prefs.getString("new_device_id", "");
								if (existingDeviceId.isEmpty()) {
									NotificationSettings.setNotificationDeviceType(MainScreenView.this);
								}
								wifiHandler.removeCallbacks(wifiCheckTask);
							} else {
								wifiHandler.postDelayed(wifiCheckTask, 1);
							}
						}
					}.start();
				} else if (intent.getAction().equalsIgnoreCase("hideWarning")) {
					// Clears the shared warning flag as well as hiding the icon.
					CommonListApp.setNetworkWarningShown(false);
					wifiWarningButton.setVisibility(View.GONE);
					AppLogger.logInfo(appContext, "Wifi Icon", "WIFI icon hidden - MainScreenView");
				} else if (intent.getAction().equalsIgnoreCase(
						"adjust_for_split_view")) {
					hideSplitViewLayouts();
				} else if (intent.getAction().equalsIgnoreCase(
						"before_back_from_split_view")) {
					resetWindowHeight();
				} else if (intent.getAction().equalsIgnoreCase(
						"close_popup_windows")) {
					dismissPopups();
				} else if (intent.getAction().equalsIgnoreCase(
						"adjust_main_screen_to_ratio")) {
					// The window height becomes height minus resheight, anchored to the bottom.
					// Each extra reads as 0 when absent.
					if (intent.getExtras() != null) {
						int prefHeight = intent.getExtras().getInt("resheight");
						int defaultHeight = intent.getExtras().getInt("height");
						setWindowHeightRatio(defaultHeight, prefHeight);
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"open_party_resource_popup")) {
					performResourceClick();
				} else if (intent.getAction().equalsIgnoreCase(
						"update_party_resource_from_manage_resource_view")) {
					// new_resource_str is split on commas, so "12,15" becomes ["12","15"]. An
					// empty string yields one empty element.
					if (intent.getExtras() != null) {
						WaitlistEntry selParty = (WaitlistEntry) intent
								.getExtras().get("selected_party");
						String prefNewValues = intent.getExtras().getString(
								"new_resource_str");
						ArrayList r = new ArrayList(Arrays.asList(prefNewValues
								.split(",")));

						ArrayList ll = new ArrayList(r);
						updatePartyResources(ll, selParty);
					}
				} else if (intent.getAction().equalsIgnoreCase(
						"update_manage_resource_icon_ui")) {
					updateResourceButtons();
				} else if (intent.getAction().equalsIgnoreCase(
						"finish_main_screen")) {
					finish();
				} else if (intent.getAction().equalsIgnoreCase(
						"initialize_main_screen")) {
					loadSettings();
				} else if (intent.getAction().equalsIgnoreCase("login_success")) {
					clearPendingFlag();
				} else if (intent.getAction().equalsIgnoreCase("login_failure")) {
					logoutToLogin();
				}  else if (intent.getAction().equalsIgnoreCase("initialSyncDone")) {
					String syncHeaderTitle = NoshUtils.getTranslation(
							"waitlist_empty_header", appContext);
					if (syncHeaderTitle.isEmpty()) {
						syncHeaderTitle = "Your waitlist is empty. Tap the + button to add to it";
					}
					emptyHeader.setText(syncHeaderTitle);
				} else {
					prefs.getString("plan_name", "us")
							.replace("plan", "").replace("Plan", "")
							.replace("PLAN", "").trim();
					// Non-premium accounts show the counter only for the free_sms bundle type.
					if (!isPremium) {
						String bundleType = prefs.getString(
								"INTERNATIONAL_PLAN_BUNDLE_TYPE", "");
						if (bundleType.equalsIgnoreCase("free_sms")) {
							premiumCounter.setVisibility(View.VISIBLE);
						} else {
							premiumCounter.setVisibility(View.GONE);
						}
					}
					// Refresh at most once every 4 seconds
					Handler handler = new Handler();
					long timeSinceLastRefresh = new Date().getTime()
							- lastRefreshTime;
					// Example: a broadcast 1.5 s after the last immediate refresh schedules one
					// refresh 2.5 s later. Further broadcasts in that window are dropped while
					// isRefreshScheduled is true. The delayed run does not update lastRefreshTime.
					// The flag is cleared only when a broadcast arrives 4 s or more after the last
					// immediate refresh.
					if (timeSinceLastRefresh < 4000) {
						if (!isRefreshScheduled) {
							isRefreshScheduled = true;
							handler.removeCallbacks(null);
							long delay = 4000
									- (new Date().getTime() - lastRefreshTime);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshHeaders();
									updateResourceButtons();
									refreshLayout.setRefreshing(false);
								}
							}, delay);
						}
					} else {
						isRefreshScheduled = false;
						lastRefreshTime = new Date().getTime();
						handler.post(new Runnable() {
							@Override
							public void run() {
								refreshHeaders();
								updateResourceButtons();
								refreshLayout.setRefreshing(false);
							}
						});
					}
				}
				if (intent.getAction().equalsIgnoreCase("check_alerts")) {
					loadAlertCount();
				}
			}
		};
		// Every action handled above must be added here, or the receiver never receives it.
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("data_received_from_server");
		actionFilter.addAction("showWarning");
		actionFilter.addAction("hideWarning");
		actionFilter.addAction("adjust_for_split_view");
		actionFilter.addAction("before_back_from_split_view");
		actionFilter.addAction("close_popup_windows");
		actionFilter.addAction("adjust_main_screen_to_ratio");
		actionFilter.addAction("open_party_resource_popup");
		actionFilter.addAction("update_manage_resource_icon_ui");
		actionFilter
				.addAction("update_party_resource_from_manage_resource_view");
		actionFilter.addAction("finish_main_screen");
		actionFilter.addAction("initialize_main_screen");
		actionFilter.addAction("login_success");
		actionFilter.addAction("login_failure");
		actionFilter.addAction("initialSyncDone");
		actionFilter.addAction("check_alerts");
		if (Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(getApplicationContext(), actionReceiver, actionFilter,
					null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, actionFilter);
		}
		// A swipe triggers requestSync. The spinner is stopped by requestSync on its early exits,
		// or otherwise by actionReceiver.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestSync();
			}
		});
		wifiWarningButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NoshUtils.showMessage(NoshUtils.getTranslation(
						"no_network_connection", MainScreenView.this),
						MainScreenView.this);
			}
		});
		// Sort headers are clickable only on non-phone layouts.
		if (!layoutType.equalsIgnoreCase("Except10InchTablet")) {
			bindSortClickListeners();
		}
		// First load: refreshHeaders ends in reloadWaitlist, loadSettings starts the server syncs,
		// and loadAlertCount fills the badge.
		refreshHeaders();
		loadSettings();
		loadAlertCount();
		// Crash reports are tagged with the place id as the user id, plus the place name and the
		// login email.
		BackgroundExecutor.getInstance().background().execute(new Runnable() {
			@Override
			public void run() {
				FirebaseCrashlytics CS = FirebaseCrashlytics.getInstance();
				String siteId = prefs.getString("email", "");
				CS.setUserId(placeId);
				CS.setCustomKey("place_name", placeName);
				CS.setCustomKey("login_email", siteId);
			}
		});
	}

	// Builds one of three menus. contextMenuMode 1 gives restore and cancel. Otherwise, while
	// isContextAllowed is true, it gives accept, reject and cancel, with a header for pending
	// requests built as in the accept popup. When isContextAllowed is false, it gives the
	// yes/no/cancel confirmation and then sets the flag back, so the next menu is the normal one.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(selectedParty.getName());
		if (contextMenuMode == 1) {
			menu.setHeaderTitle(selectedParty.getName());
			menu.add(0, 4, 0,
					NoshUtils.getTranslation("remote_party_restore_request",
							this));
			menu.add(0, 3, 0, NoshUtils.getTranslation("action_cancel", this));
		} else if (isContextAllowed) {
			if (selectedParty.getStatus().equalsIgnoreCase("pending")) {
				String popupString = "";
				if (selectedParty.getEstimatedArrivalTime() != null) {
					popupString = NoshUtils.formatTime(selectedParty
							.getEstimatedArrivalTime());
					if (!NoshUtils
							.formatDate(selectedParty.getEstimatedArrivalTime())
							.equalsIgnoreCase(NoshUtils.formatDate(new Date())))
						popupString += " - "
								+ NoshUtils.formatDate(selectedParty
										.getEstimatedArrivalTime());
					String requestString = "";
					if (prefs.getString("schedule_type", "appointments")
							.equalsIgnoreCase("appointments")) {
						requestString = NoshUtils.getTranslation(
								"appointment_request", appContext);
					} else {
						requestString = NoshUtils.getTranslation(
								"reservation_request", appContext);
					}
					popupString += " " + requestString + " ";
					if (selectedParty.getRequestSource() != null) {
						String requestSource = selectedParty.getRequestSource();
						if (requestSource.equalsIgnoreCase("google")) {
							requestSource = "Google";
						}
						requestString = NoshUtils.getTranslation(
								"request_source", appContext).replace(
								"[request_source]", requestSource);
						popupString += requestString;
					}
				} else {
					String requestSource = "";
					String requestString = NoshUtils.getTranslation(
							"waitlist_request", appContext);
					requestSource = selectedParty.getRequestSource();
					if (requestSource.equalsIgnoreCase("google")) {
						requestSource = "Google";
					}
					requestString += " "
							+ NoshUtils.getTranslation("request_source",
									appContext).replace("[request_source]",
									requestSource);
					popupString = requestString + ": ";
					popupString += NoshUtils.formatTime(selectedParty.getAddedDate());
				}
				menu.setHeaderTitle(popupString);
			}
			menu.add(0, 1, 0, NoshUtils.getTranslation("remote_party_accept", this));
			menu.add(0, 2, 0, NoshUtils.getTranslation("remote_party_reject", this));
			menu.add(0, 3, 0, NoshUtils.getTranslation("action_cancel", this));
		} else {
			menu.setHeaderTitle(NoshUtils.getTranslation(
					"request_rejection_confirmation", this));
			menu.add(0, 31, 0, NoshUtils.getTranslation("toggle_yes", this));
			menu.add(0, 32, 0, NoshUtils.getTranslation("toggle_no", this));
			menu.add(0, 33, 0, NoshUtils.getTranslation("action_cancel", this));
			isContextAllowed = true;
		}
	}

	// Clears the sync running flags and unregisters both receivers from the context matching their
	// registration. It then stops polling and its thread and unregisters the network callback
	// before calling super.
	@Override
	protected void onDestroy() {
		onScreenDestroyed();
		prefs.edit().remove("isHistoryRunning").apply();
		prefs.edit().remove("isHistoryStarted").apply();
		prefs.edit().remove("isRegularRunning").apply();
        prefs.edit().remove("is24Running").apply();
		AppLogger.logInfo(MainScreenView.this, "Main screen destroyed",
				"At: MainScreen View, isAuthenticated() = "
						+ NoshUtils.isAuthenticated2(MainScreenView.this));
		if (actionReceiver != null) {

			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().unregisterReceiver(actionReceiver);
			} else {
				unregisterReceiver(actionReceiver);
			}
		}

		if (connectivityReceiver != null) {
			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().unregisterReceiver(connectivityReceiver);
			} else {
				unregisterReceiver(connectivityReceiver);
			}
		}
		if (wifiHandler != null) {
			wifiHandler.removeCallbacks(wifiCheckTask);
		}
		if (wifiThread != null) {
			wifiThread.quit();
		}
		if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
						.unregisterNetworkCallback(networkCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	// Restores the window from a history split view once, then re-applies the resource button
	// rules using the cached isPro. It may redirect to login, and otherwise applies the footer
	// setting.
	@Override
	protected void onResume() {
		super.onResume();
		if (CommonListApp.isHistoryEnabled()) {
			int actualHeight = getDisplayHeight();
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.height = actualHeight;
			getWindow().setAttributes(layoutParams);
			showAnalyticsBar();
			CommonListApp.setHistoryEnabled(false);

		}
		if (!layoutType.equalsIgnoreCase("Except10InchTablet")) {
			isResourceManagementEnabled = prefs.getBoolean(
					"enable_resource_management_feature", true);
			if (isResourceManagementEnabled && isPro) {
				resourceButton.setVisibility(View.VISIBLE);
				resourceButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						NoshUtils.disableViewBriefly(v);
						Intent i = new Intent(MainScreenView.this, ManageResourceNew.class);
						startActivityForResult(i,20);
					}
				});
			} else {
				resourceButton.setVisibility(View.GONE);
			}
			boolean enterpriseResourceEnabled = prefs.getBoolean("enterprise_resource_enable", true);
			if(!enterpriseResourceEnabled) {
				resourceButton.setVisibility(View.GONE);
			}
		}

		if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
			if (isPro && isResourceManagementEnabled) {
				resourceLabel.setVisibility(View.GONE);
				resourceButton.setVisibility(View.VISIBLE);
				resourceButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						NoshUtils.disableViewBriefly(v);
						Intent i = new Intent(MainScreenView.this, ManageResourceViewMobile.class);
						startActivity(i);
					}
				});
			} else {
				resourceLabel.setVisibility(View.VISIBLE);
				resourceButton.setVisibility(View.GONE);
				if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
					if (alertsLayout != null && premiumCounter != null) {
						if (alertsLayout.getVisibility() == View.VISIBLE
								&& premiumCounter.getVisibility() == View.VISIBLE
								&& resourceLabel != null) {
							resourceLabel.setVisibility(View.GONE);
						}
					}
				}
			}
			boolean enterpriseResourceEnabled = prefs.getBoolean("enterprise_resource_enable", true);
			if(!enterpriseResourceEnabled) {
				resourceButton.setVisibility(View.GONE);
			}
		}
		// While NoshUtils.enabled is false, a performed logout or an unfinished login sends the
		// user to LoginView and returns before the footer update.
		if (!NoshUtils.enabled) {
			boolean hasPerformedLogout = prefs.getBoolean(
					"hasPerformedLogout", false);

			boolean hasCompletedLogin = prefs.getBoolean("hasCompletedLogin",
					false);
			if (hasPerformedLogout || !hasCompletedLogin) {
				logoutToLogin();
				return;
			}

		}
		// isPlaceChangedFromSettings is a one-shot flag, removed as soon as it is seen.
		boolean isPlaceChanged = prefs.getBoolean("isPlaceChangedFromSettings",
				false);
		if (isPlaceChanged) {
			prefs.edit().remove("isPlaceChangedFromSettings").apply();
		}
		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.main_screen_footer);
		boolean analyticsBarSetting = prefs.getBoolean("analytics_bar_on_off",
				true);
		if (analyticsBarSetting) {
			if (bottomView != null) {
				bottomView.setVisibility(View.VISIBLE);
			}
		} else {
			if (bottomView != null) {
				bottomView.setVisibility(View.GONE);
			}
		}
	}

	// Polling resumes two seconds after the screen becomes visible, once a polling task exists.
	@Override
	protected void onStart() {
		super.onStart();
		if (wifiHandler != null && wifiCheckTask != null) {
			wifiHandler.postDelayed(wifiCheckTask, 2000);
		}
	}

	// Polling stops while the screen is hidden; the thread stays alive until onDestroy.
	@Override
	protected void onStop() {
		super.onStop();
		if (wifiHandler != null && wifiCheckTask != null) {
			wifiHandler.removeCallbacks(wifiCheckTask);
		}
	}

	public void setOpenPartySelectorView(View button) {
		openPartySelector = button;
	}

	// Shows the history filter list with the current filter checked (All 0, Served 1, Removed 2,
	// Requests 3). Picking the current filter returns without closing the popup. A new filter
	// updates the adapter's filter and reloads through refreshHeaders, which re-filters history.
	// Example: from Served, tapping Removed sets "Removed", and history then keeps only removed
	// rows.
	public void showSortPopup(View v) {
		int selectedPosition = 0;
		switch (filterType) {
		case "All":
			selectedPosition = 0;
			break;
		case "Served":
			selectedPosition = 1;
			break;
		case "Removed":
			selectedPosition = 2;
			break;
		case "Requests":
			selectedPosition = 3;
			break;
		}
		ArrayList<String> menuValues = new ArrayList<String>();
		menuValues.add("All");
		menuValues.add("Served");
		menuValues.add("Removed");
		menuValues.add("Requests");
		final OptionListAdapter adapter = new OptionListAdapter(
				MainScreenView.this, menuValues, selectedPosition, "");
		final ListPopup popup = ListPopup.create(this,
				R.layout.layout_list_popup_with_arrow, 0, "split_arrow");
		popup.listView.setAdapter(adapter);
		popup.configure("", 300, 0, false);
		popup.show(v);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.release();
			}
		});
		popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (filterType.equalsIgnoreCase("All")) {
						return;
					}
					filterType = "All";
					break;
				case 1:
					if (filterType.equalsIgnoreCase("Served")) {
						return;
					}
					filterType = "Served";
					break;
				case 2:
					if (filterType.equalsIgnoreCase("Removed")) {
						return;
					}
					filterType = "Removed";
					break;
				case 3:
					if (filterType.equalsIgnoreCase("Requests")) {
						return;
					}
					filterType = "Requests";
					break;
				}
				if (layoutType.equalsIgnoreCase("Except10InchTablet")) {
					phoneAdapter.setFilterType(filterType);
				} else {
					tabletAdapter.setFilterType(filterType);
				}
				refreshHeaders();
				popup.dismiss();
			}
		});
	}

	// Hides the split and footer layouts; showAnalyticsBar brings them back.
	public void hideSplitViewLayouts() {
		final RelativeLayout splitView = (RelativeLayout) findViewById(R.id.scheduler_linear_layout);
		splitView.setVisibility(View.GONE);
		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.main_screen_footer);
		bottomView.setVisibility(View.GONE);
	}

	// Example: a height of 1600 and a prefHeight of 600 give a 1000 px window anchored to the
	// bottom centre.
	public void setWindowHeightRatio(int height, int prefHeight) {
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.height = height - prefHeight;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		this.getWindow().setAttributes(params);
	}
}
