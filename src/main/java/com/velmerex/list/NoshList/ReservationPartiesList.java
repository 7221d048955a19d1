/*
 * Runs the reservations screen for one day, driven by intent extras and SharedPreferences.
 * onCreate works out clickedDate from the "clickeddate" extra, a YearInfo extra, or today, builds
 * the views, creates the PartyDatabase and calls prepareScreen, which picks a view mode.
 * setViewMode sends work either to loadDayParties, a synchronous query that fills displayedParties
 * and a list adapter and sets pendingAction to 1, or to loadReservationsAsync, which builds grid
 * rows off the UI thread and hands them to a PartyGridAdapter. Day changes, option pickers and the
 * data broadcast all end in one of these two loaders. Party edits update the local database first
 * and then queue an "api/v2/editparty" PostRequest through PostRequestStore.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmerex.list.NoshList.helperClasses.AutoResizeTextView;
import com.velmerex.list.NoshList.helperClasses.tableFixHeaders.TableFixHeaders;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.adapters.IconTextAdapter;
import app.adapters.OptionListAdapter;
import app.adapters.PartyGridAdapter;
import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.resources.AnimationIds;
import app.resources.ArrayRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.SerializationUtils;
import app.waitlist.BusinessHoursRepository;
import app.waitlist.FormField;
import app.waitlist.ItemTable;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.RoomRepository;
import app.waitlist.SortableItem;
import app.waitlist.WaitlistEntry;
import app.waitlist.YearInfo;
import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;

import analytics.AppLogger;
import tasks.BackgroundExecutor;
import tasks.BackgroundTask;
import wheel.ArrayWheelAdapter;
import wheel.BaseWheelAdapter;
import wheel.OnWheelChangedListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the parties of reservations for one selected day (clickedDate). It switches
 * between the calendar (a time-slot grid against tables or resources) and list views, steps
 * through days, sorts and filters by chosen resources, checks scheduling hours and limits, and
 * queues party edits for sending. highlightCell fills the shared popup views for the tapped
 * cell; the calendar options rows keep their choices in SharedPreferences as small integer
 * indices or a boolean.
 */
public class ReservationPartiesList extends Activity implements PartyPopupView.Delegate, PartyPopupView.ItemActionCallback {

    /**
     * Request code used when a waiting party is opened in PartyDetailsFinal. selectCustomer passes
     * the literal 12 for the same case. onActivityResult reacts only to codes 14 and 20, so coming
     * back with this code reloads nothing in this class.
     */
    private static final int REQUEST_CODE_PARTY_DETAILS_WAITING = 12;
    /**
     * Request code for parties sent to PartyDetailsFinal that are not waiting. On the first device
     * branch that means seated and removed; on the other branch it covers every status except
     * waiting, pending and declined. selectCustomer passes the literal 15 for the same case.
     */
    private static final int REQUEST_CODE_PARTY_DETAILS_SEATED = 15;
    /**
     * Party behind the row tapped last. The context menu title and every context menu action read
     * it, so itemClickListener must set it before openContextMenu runs.
     */
    private WaitlistEntry partyModel;
    /**
     * Sub-sort key used by the sort popup: "none", "size_abc", "size_room", "room_abc" or
     * "room_size". handlePartyAction saves it under the reserve_sub_sorting_type preference.
     */
    private String selectedTime;
    /**
     * The day on screen, as a yyyy-MM-dd string in the US locale. The loaders, day arrows, date
     * wheel and highlightCell all parse it, so it must keep that pattern. setSelectedDate is the
     * route that both changes it and reloads the data.
     */
    String clickedDate;
    /*Parties shown in the list.*/
    public List displayedParties;
    /**
     * Copy of displayedParties, taken at the end of loadDayParties before the pending and declined
     * requests are merged in.
     */
    private List partyList;
    /**
     * Resources offered by the resource popup. When Done is pressed it is replaced by the chosen
     * subset. The popup's click handlers look entries up in it by position, so its order must
     * match the adapter built from it.
     */
    private ArrayList pendingFilterList;
    String deviceType;
    /*Instance for view.*/
    public static ReservationPartiesList instance = null;
    private boolean isListView = false;
    /**
     * Grid adapter for the calendar view. loadReservationsAsync creates it and reuses it on later
     * loads unless needsRefresh is "yes". reloadCalendar and refreshGrid redraw it.
     */
    private PartyGridAdapter adapter;
    /**
     * List adapter used on "Except10InchTablet" devices, created by setupAdapter with view type 0.
     * refreshList and refreshPartyEntry notify it without a null check.
     */
    private PartyListAdapter adapter3;
    /**
     * List adapter used on all other devices, created by setupAdapter with view type 1.
     * refreshPartyEntry and refreshAdapter notify it without a null check.
     */
    private ReservationAdapter adapter2;
    /**
     * Day descriptor holding the day number, short month name, weekday label and year. It comes
     * from the "selectedPartyData" extra or is rebuilt by loadDayParties, and onCreate can derive
     * clickedDate from it.
     */
    private YearInfo eventAdapter;
    private LinearLayout listContainer;
    private LinearLayout calendarContainer;
    private RelativeLayout rootLayout;
    private LinearLayout actionLayout;
    private TableLayout calendarTable;
    private View footerView;
    /**
     * Set by initViews to the display width in pixels.
     */
    private int columnCount;
    private ListView listView;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private View dialogView;
    private PartyPopupView optionsPopup;
    /**
     * Starts as the hour passed in the "clickedindex" extra. onCreate turns it into a grid row,
     * the slot index minus 3. The first grid build scrolls to that row when the value is positive.
     */
    private int clickedIndex;
    private LinearLayout headerLayout;
    private TextView headerText;
    private TextView headerTitle;
    private TableFixHeaders tableView;
    private TextView dateLabel;
    private ImageView backIcon;
    private ImageView callIcon;
    private ImageView clearIcon;
    private ImageView removeIcon;
    /**
     * loadDayParties sets this to 1. setSelectedDate, the data receiver and onActivityResult check
     * it to decide between reloading the day list and reloading the grid. Nothing in this class
     * assigns it any other value.
     */
    private int pendingAction;
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat weekdayFormat;
    private SimpleDateFormat fullDateFormat2;
    /**
     * These are final and set here once.
     */
    private final int phaseFirst = 1;
    private final int phaseSecond = 2;
    private final int phaseThird = 3;
    private final int phaseFourth = 4;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Grid rows from getReservationGrid. Row 0 holds the time headers, row 1 the totals per slot,
     * and every later row one table or resource. highlightCell reads row tableIndex + 2 for the
     * column named names[tableIndex].
     */
    private ArrayList reservationItems;
    /**
     * Sort order, "asc" or "desc". handlePartyAction saves it as reserve_sorting_order_type.
     */
    private String selectedName;
    private LinearLayout roomFilterPanel;
    private TextView orderSizeText;
    private TextView filterButton;
    private TextView roomColumnText;
    private TextView avgTimeText;		// average time label
    private TextView noteLabel;
    private TextView errorText;
    private ImageView roomCheck;
    private ImageView clearNoteIcon;
    private ImageView defaultCheck;
    private RadioGroup firstSortGroup;
    private RadioGroup secondSortGroup;
    private RadioGroup thirdSortGroup;
    private LinearLayout defaultFilterPanel;
    private TextView sizeHeaderText;
    private TextView avgTimeSummary;	// average time label
    private BaseListener tableSection;
    private BaseListener pendingSection;
    private BaseListener pendingAdapter;
    private TextView sortAbcText;
    private TextView sortAbcHeaderText;
    /**
     * Store of remote party requests. loadTodaysReservations counts and queries the pending and
     * declined requests through it.
     */
    PartyRequestStore cacheManager;
    /**
     * Counts check changes on filterGroup. restoreFilterChecks seeds it with 1, and
     * checkedChangeListener switches views only once the count has reached 2.
     */
    private int pendingCount = 0;
    /**
     * Created in onCreate after initViews has run, so nothing that runs inside initViews can use
     * it.
     */
    PartyDatabase dialogHelper; // reads and updates stored parties
    private BaseListener declinedAdapter;
    /**
     * Time slot list for clickedDate from getAvailableTimeSlots. Each grid load hands a copy of it
     * to the grid adapter.
     */
    private ArrayList blockedTimes;
    /**
     * Ids or names of the tables or resources picked as the grid filter; an empty list means no
     * filter. loadReservationsAsync copies it, and highlightCell uses it to turn a column index
     * into a name.
     */
    private ArrayList tableNameList;
    /**
     * Chosen resources. In resource mode initViews restores them from the serialized
     * "reservation_resources" preference, and the resource popup's Done button replaces them.
     */
    private ArrayList pendingParties;
    private ArrayList filteredItems;
    private ArrayList sectionItems;
    SharedPreferences prefs;
    Context appContext;
    private BroadcastReceiver networkReceiver;
    private RadioButton filterPendingButton;
    private RadioButton filterSeatedButton;
    private RadioButton filterDeclinedButton;
    private RadioButton filterAllButton;
    private RadioButton filterWaitingButton;
    private RadioButton filterRemovedButton;
    private ImageView clearIcon2;
    /**
     * Main sort key: "abc", "size" or "room". Saved as reserve_main_sorting_type.
     */
    private String filterType;
    private String startTime;
    private String endTime;
    private String searchText;
    private String sortOrder;
    /**
     * The default of 4 from the "avg_time" preference shows as 30 min. Values outside 1 to 14 show
     * an empty label.
     */
    private int avgTimeIndex;			// selected average time option (1-based)
    private int selectedPosition;
    private int partyCount;
    boolean hasResources;
    private boolean hasPendingSync;
    /**
     * True only when isPlatinum and the is_duration_rules_enabled preference are both set.
     * highlightCell shows the estimated duration line only then.
     */
    private boolean durationRulesEnabled;
    private RadioGroup orderGroup;
    private TextView tableHeader;
    /**
     * Set from the "fromMainScreenRequest" extra. When true, initViews forces calendarView to
     * false.
     */
    private boolean forceListView;
    private TextView searchHint;
    private TextView partyCountText;
    private TextView waitTimeText;
    private TextView statusText;
    /**
     * Saved "calendar_view" preference, default true. It picks which radio button
     * restoreFilterChecks checks.
     */
    boolean calendarView;
    private boolean isPlatinum;
    private boolean isRefreshing;
    private boolean isFirstLoad;
    private ImageView calendarIcon;
    private RelativeLayout headerPanel;
    private RelativeLayout footerPanel;
    private RelativeLayout searchPanel;
    private RelativeLayout filterPanel;
    private RelativeLayout sortPanel;
    private RelativeLayout calendarPanel;
    private RelativeLayout progressPanel;
    /**
     * Holds DAY_OF_WEEK minus 2 for the ETA of the first party shown; computeWeekdayOffset sets
     * it.
     */
    private int columnWidth;
    private int rowHeight;
    /**
     * Pending remote requests for the day on screen. On tablets loadTodaysReservations reloads
     * them, and they are merged at the top of displayedParties.
     */
    private ArrayList earlierParties;
    /**
     * Declined remote requests for the day on screen, merged at the end of displayedParties.
     */
    private ArrayList acceptedParties;
    boolean isTablet;
    boolean isPro;
    private String dateFilter;
    /**
     * Month name followed by the two-digit day, built by setSelectedDate.
     */
    private String reservationId;
    /**
     * Weekday, month and two-digit day that setSelectedDate writes into dateLabel.
     */
    private String fullDateLabel;
    /**
     * Flag holding the string "yes" or "no". "yes" makes the next grid load build a new adapter
     * and scroll it, after which the flag goes back to "no". onCreate sets it before any load,
     * because loadReservationsAsync reads it without a null check.
     */
    private String needsRefresh;
    private TextView dayNameView;
    private TextView dayNumberView;
    private TextView clearFilterText;
    private ImageView bottomIcon;
    private RelativeLayout defaultRow;
    private RelativeLayout headerLayoutMiddle;
    private RelativeLayout headerLayoutRight;
    private RelativeLayout filterBarLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout roomAbcRow;
    private RelativeLayout contentLayout;
    private ImageView seatIcon;
    private ImageView declineIcon;
    private TextView backText;
    private TextView firstTypeText;
    private TextView firstRoomTypeText;
    private View mainView;
    /**
     * Reset to 0 after each grid load.
     */
    private int action;
    private TextView titleText;
    private ListView partyListView;
    private ReservationAdapter listAdapter;
    private boolean loadingStarted;
    private boolean reloadRequested;
    private BroadcastReceiver refreshReceiver;
    /**
     * Grid row a few slots before the current hour. The first grid build scrolls there when no
     * clicked row was passed in.
     */
    private int currentHourRow;
    private TextView seatedCountText;
    private TextView declinedCountText;
    private View.OnClickListener headerClickListener;
    private TextView titleDate;
    private ImageView dateDown;
    private ImageView dateUp;
    private RadioGroup filterGroup;
    /*reserve_main_sorting_type shared preferance*/
    private static final String PREF_RESERVATION_MAIN_SORT_TYPE = "reserve_main_sorting_type";
    /*reserve_sub_sorting_type shared preferance*/
    private static final String PREF_RESERVATION_SUB_SORT_TYPE = "reserve_sub_sorting_type";
    /*reserve_sorting_order_type shared preferance*/
    private static final String PREF_RESERVATION_SORT_ORDER = "reserve_sorting_order_type";
    private ImageView previousDayImage;
    private ImageView nextDayImage;
    private PartyListAdapter partyListAdapter;
    private ReservationAdapter reservationAdapter;
    private String selectedTableName;
    boolean smsEnabled;
    private View.OnClickListener optionsClickListener;
    /**
     * Saved "reservation_by_tablesize" toggle. Tapping its icon flips it, commits the preference
     * and reloads the grid.
     */
    private boolean reservationByTableSize;
    /**
     * Saved "reservation_by_room" toggle. Tapping its icon flips it, commits the preference and
     * reloads the grid.
     */
    private boolean reservationByRoom;
    private TextView sortTypeText;
    /**
     * Saved sort keys, read once in onCreate to build the sort label.
     */
    private String subSortingType;
    private String mainSortingType;
    boolean isPremium;

  /**
   * Handles row taps. Each row's tag is a Hashtable holding the WaitlistEntry under "party"; a tag
   * without one makes the tap do nothing. Pending and declined parties open the context menu.
   * Other parties open PartyDetailsFinal in reservation edit mode, with a request code chosen by
   * status.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> av, View view, int index, long id) {
      // On "Except10InchTablet" devices only waiting, seated and removed parties open the details
      // screen; any other status does nothing. The other branch sends every status that is not
      // waiting, pending or declined to the details screen with code 15.
      if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
        // The cast assumes every row carries a Hashtable tag; a row without a tag would throw
        // here.
        Hashtable<String, Object> tag = (Hashtable<String, Object>) view.getTag();

        partyModel = (WaitlistEntry)tag.get("party");
        // different behavior based on the status
        if (partyModel != null) {

          if (partyModel.getStatus().equals("pending")) {
            // registerForContextMenu must run on the list before openContextMenu so that
            // onCreateContextMenu is called. partyModel is already set for the menu's title and
            // items.
            registerForContextMenu(av);
            openContextMenu(view);
          } else if (partyModel.getStatus().equals("declined")) {
            registerForContextMenu(av);
            openContextMenu(view);
          } else {

            Intent intent = new Intent(ReservationPartiesList.this, PartyDetailsFinal.class);
            intent.putExtra("party", partyModel);
            intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");

            if (partyModel.getStatus().equals("waiting")) {
              startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_WAITING);
            } else if (partyModel.getStatus().equals("seated") || partyModel.getStatus().equals("removed")) {
              startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_SEATED);
            }
          }
        }

      } else {
        Hashtable<String, Object> tag = (Hashtable<String, Object>) view.getTag();
        partyModel = (WaitlistEntry) tag.get("party");
        // different behavior based on the status
        if (partyModel != null) {
          // Switches on the status string. A null status would throw here, just as it would in the
          // equals calls of the first branch.
          switch (partyModel.getStatus()) {
            case "waiting": {
              Intent intent = new Intent(appContext, PartyDetailsFinal.class);
              intent.putExtra("party", partyModel);
              intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
              ((Activity) appContext).startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_WAITING);
            }
            break;
            case "pending":
              registerForContextMenu(av);
              openContextMenu(view);
              break;
            case "declined":
              registerForContextMenu(av);
              openContextMenu(view);
              break;
            default: {
              Intent intent = new Intent(appContext, PartyDetailsFinal.class);
              intent.putExtra("party", partyModel);
              intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
              ((Activity) appContext).startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_SEATED);
            }
            break;
          }
        }
      }
    }
  };

    public ReservationPartiesList() {
    }

    /**
     * Handles the list/calendar radio group. setViewMode(phaseFirst) shows the day list and
     * setViewMode(0) shows the grid. Every change, whether it switches views or only counts, ends
     * with reloadCalendar.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // the first two checked changes only advance the counter
            if (pendingCount >= 2) {
                // The list button maps to mode 1, the day list loaded synchronously. The calendar
                // button maps to mode 0, the grid loaded in the background.
                if (checkedId == R.id.reservation_view_list) {
                    setViewMode(phaseFirst);
                } else if (checkedId == R.id.reservation_view_cal) {
                    setViewMode(0);
                }
                // Holding the counter at 2 keeps every later change switching views and stops the
                // value from growing. restoreFilterChecks seeds 1 and then checks a button, which
                // raises it to 2 without a switch; the next change by the user does switch.
                pendingCount = 2;
            } else {
                pendingCount = pendingCount + 1;
            }
            reloadCalendar();

        }

    };

    /**
     * Resource filter button. Only when isPro and hasResources are both true does it open a
     * multi-select popup of every resource, with the saved choices already checked. Either way the
     * tap ends with reloadCalendar.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View theView) {

            if (isPro && hasResources) {

                // An empty WaitlistEntry is used only to carry the chosen resource ids from
                // pendingParties through setResourcesAllocated, so that getResourcesAllocated
                // below returns them.
                JSONObject jsonObject = new JSONObject();
                WaitlistEntry party = new WaitlistEntry(ReservationPartiesList.this, jsonObject);
                ArrayList resList2 = new ArrayList();
                for (ResourceEntry sharedData : (ArrayList<ResourceEntry>) pendingParties) {
                    resList2.add(sharedData.getResourceId());
                }
                party.setResourcesAllocated(resList2);
                final ListPopup popup = ListPopup.create(ReservationPartiesList.this, R.layout.list_popup_window_all_icons, 0, "");
                ArrayList selectedResources = party.getResourcesAllocated();
                ArrayList resList = new ArrayList();
                ResourceRepository resourceRepo = new ResourceRepository(ReservationPartiesList.this);
                // Every resource, in the order of the "abc" query, backs both the popup adapter
                // and the lookups by position in the click handlers below.
                pendingFilterList = resourceRepo.querySummaries("abc", 0L, "", "asc", "", 0).getPrimary();
                for (ResourceEntry sharedData : (ArrayList<ResourceEntry>) pendingFilterList) {
                    resList.add(sharedData.getResourceId());
                }

                RoomRepository roomRepo = new RoomRepository(ReservationPartiesList.this);
                ArrayList<SortableItem> list = new ArrayList<SortableItem>();
                // Each SortableItem keeps the resource id as its title, the display name as its
                // code, the size as its priority and the room name as its category, so the
                // comparators below can order by any of these.
                for (int i = 0; i < resList.size(); i++) {
                    SortableItem sortitem = new SortableItem();
                    if (isPro) {
                        sortitem.setTitle((String) resList.get(i));
                        ResourceEntry resource = resourceRepo.getResourceByResourceId((String) resList.get(i));
                        sortitem.setCode(resource.getDisplayName());
                        sortitem.setPriority(resource.getSize());
                        sortitem.setCategory(roomRepo.getRoomNameForResource((String) resList.get(i)));
                    } else
                        sortitem.setCode((String) resList.get(i));

                    list.add(sortitem);
                }
                // The order follows the saved sort preferences. With main type "abc" the sub type
                // is ignored. Otherwise the sub type picks the comparator, and "none" or an
                // unknown value leaves the query order. For example, "desc" with "room_size" uses
                // BY_CATEGORY_DESC_PRIORITY.
                if (isPro) {
                    String sorting_type = prefs.getString("reserve_main_sorting_type", "abc");
                    String sub_sorting_type = prefs.getString("reserve_sub_sorting_type", "none");
                    String orderVal = prefs.getString("reserve_sorting_order_type", "asc");

                    if (orderVal.equalsIgnoreCase("asc")) {

                        if (sorting_type.equalsIgnoreCase("abc"))
                            java.util.Collections.sort(list, SortableItem.BY_CODE);
                        else if (sub_sorting_type.equals("size_abc")) {
                            java.util.Collections.sort(list, SortableItem.BY_PRIORITY_CODE);
                        } else if (sub_sorting_type.equals("size_room")) {
                            java.util.Collections.sort(list, SortableItem.BY_PRIORITY_CATEGORY);
                        } else if (sub_sorting_type.equals("room_abc")) {
                            java.util.Collections.sort(list, SortableItem.BY_CATEGORY_CODE);
                        } else if (sub_sorting_type.equals("room_size")) {
                            java.util.Collections.sort(list, SortableItem.BY_CATEGORY_PRIORITY);
                        }

                    } else {

                        if (sorting_type.equalsIgnoreCase("abc"))
                            java.util.Collections.sort(list, SortableItem.BY_CODE_DESC);
                        else if (sub_sorting_type.equals("size_abc")) {
                            java.util.Collections.sort(list, SortableItem.BY_PRIORITY_CODE_DESC);
                        } else if (sub_sorting_type.equals("size_room")) {
                            java.util.Collections.sort(list, SortableItem.BY_PRIORITY_DESC_CATEGORY);
                        } else if (sub_sorting_type.equals("room_abc")) {
                            java.util.Collections.sort(list, SortableItem.BY_CATEGORY_DESC_CODE);
                        } else if (sub_sorting_type.equals("room_size")) {
                            java.util.Collections.sort(list, SortableItem.BY_CATEGORY_DESC_PRIORITY);
                        }
                    }
                }
                // resList now holds the ids in sorted order. It is used only to find where the
                // first chosen id sits, so the list can be scrolled to it.
                resList.clear();
                for (SortableItem item : list) {
                    resList.add(item.getTitle());
                }
                // NoshUtils.pendingRequests is a static list. It is replaced each time the popup
                // opens and then filled with the ids chosen so far; the row click handler toggles
                // ids in it.
                NoshUtils.pendingRequests = new ArrayList();
                NoshUtils.pendingRequests.clear();
                if (selectedResources.size() > 0)
                    NoshUtils.pendingRequests.addAll(party.getResourcesAllocated());
                IconTextAdapter iconAdapter = new IconTextAdapter(pendingFilterList, ReservationPartiesList.this);
                popup.configure(NoshUtils.getTranslation("reservation_cal_slected_resource_header", ReservationPartiesList.this), 400, 0, true);
                TextView doneTV = (TextView) popup.contentView.findViewById(R.id.action_mode_bar_done_button);
                popup.listView.setAdapter(iconAdapter);
                // Scrolls so the first chosen resource sits about three rows below the top. Index
                // 7 gives setSelection(4); indexes 0 to 3 leave the list at the top.
                if (NoshUtils.pendingRequests.size() > 0) {
                    int positionOfItem = resList.indexOf(NoshUtils.pendingRequests.get(0));
                    if (positionOfItem > 3)
                        popup.listView.setSelection(positionOfItem - 3);
                }
                // Checks each row whose resource is already chosen. The list's own click listener
                // is attached only near the end of onClick, so these calls do not reach it and do
                // not toggle pendingRequests a second time.
                for (int i = 0; i < pendingFilterList.size(); i++) {
                    if (selectedResources.contains(((ResourceEntry) pendingFilterList.get(i)).getResourceId())) {
                        popup.listView.performItemClick(popup.listView.getChildAt(i), i, popup.listView.getAdapter().getItemId(
                                i));
                    }
                }
                if (doneTV != null) {
                    doneTV.setVisibility(View.VISIBLE);
                    doneTV.setText(NoshUtils.getTranslation("action_done", ReservationPartiesList.this));
                    doneTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View doneView) {

                            // Done keeps only the rows still checked, in adapter order. It saves
                            // them serialized under "reservation_resources", rebuilds
                            // tableNameList with their ids and the label with their display names
                            // joined by commas, reloads the grid and closes the popup. With no row
                            // checked, the label shows the "sort_all" translation and the filter
                            // is empty.
                            SparseBooleanArray checked = popup.listView.getCheckedItemPositions();
                            ArrayList<ResourceEntry> selectedItems = new ArrayList<ResourceEntry>();
                            for (int i = 0; i < checked.size(); i++) {
                                if (checked.valueAt(i)) {
                                    selectedItems.add((ResourceEntry) popup.listView.getItemAtPosition(checked.keyAt(i)));
                                }
                            }
                            pendingFilterList = new ArrayList<ResourceEntry>(selectedItems);
                            pendingParties = pendingFilterList;
                            // If serialization fails, the error is printed and the editor is
                            // applied without the new value, so the saved choice stays as it was.
                            SharedPreferences.Editor spEditor = prefs.edit();
                            try {
                                spEditor.putString("reservation_resources", SerializationUtils.serialize(pendingFilterList));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            spEditor.apply();
                            String resourceId = NoshUtils.getTranslation("sort_all", ReservationPartiesList.this);
                            tableNameList.clear();
                            if (pendingFilterList.size() > 0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < pendingFilterList.size(); i++) {
                                    if (i > 0) {
                                        stringBuilder.append(",");
                                    }
                                    ResourceEntry data = (ResourceEntry) pendingFilterList.get(i);
                                    tableNameList.add(data.getResourceId());
                                    stringBuilder.append(data.getDisplayName());
                                }
                                resourceId = stringBuilder.toString();
                            }

                            TextView titleTextView = (TextView) findViewById(R.id.filter_resources_tv);
                            if (titleTextView != null)
                                titleTextView.setText(resourceId);
                            // Reloads the grid with the new filter before closing the popup. The
                            // grid reads a copy of tableNameList taken when the load starts.
                            loadReservationsAsync();
                            popup.dismiss();
                        }
                    });
                }

                TextView resetTV = (TextView) popup.contentView.findViewById(R.id.action_mode_bar_cancel_button);
                if (resetTV != null) {
                    resetTV.setVisibility(View.VISIBLE);
                    resetTV.setText(NoshUtils.getTranslation("button_clear", ReservationPartiesList.this));
                    resetTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View doneView) {
                            // Clear unchecks every checked row and drops its id from
                            // pendingRequests. Nothing is saved until Done is pressed.
                            SparseBooleanArray checked = popup.listView.getCheckedItemPositions();
                            for (int i = 0; i < checked.size(); i++) {
                                int position = checked.keyAt(i);
                                popup.listView.setItemChecked(position, false);
                                NoshUtils.pendingRequests.remove(((ResourceEntry) pendingFilterList.get(position)).getResourceId());
                            }

                        }
                    });
                }

                if (NoshUtils.pendingRequests.size() > 0) {
                    int positionOfItem = resList.indexOf(NoshUtils.pendingRequests.get(0));
                    if (positionOfItem > 3)
                        popup.listView.setSelection(positionOfItem - 3);
                }
                // The popup is released when dismissed, so every tap on the filter builds a fresh
                // popup and adapter.
                popup.show(theView);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popup.release();
                    }
                });
                // Toggles the tapped resource's id in pendingRequests, looking it up by position
                // in pendingFilterList, then redraws the rows. A null row view leaves the set
                // unchanged but still redraws.
                popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        if (view != null) {
                            if (NoshUtils.pendingRequests.contains(((ResourceEntry) pendingFilterList.get(position)).getResourceId())) {
                                NoshUtils.pendingRequests.remove(((ResourceEntry) pendingFilterList.get(position)).getResourceId());
                            } else
                                NoshUtils.pendingRequests.add(((ResourceEntry) pendingFilterList.get(position)).getResourceId());
                        }
                        iconAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Runs even when the popup was not opened, so every tap refreshes a calendarTable that
            // is showing.
            reloadCalendar();
        }
    };
    /**
     * The average-time labels open the picker anchored at the tapped label. reloadCalendar then
     * hides calendarTable if it is showing.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showAvgTimePicker(v);
            reloadCalendar();

            return;
        }
    };
    /**
     * Header taps only call reloadCalendar, which hides calendarTable and refreshes the grid data
     * when the table is showing.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadCalendar();
        }


    };

    /**
     * Moves back one day. If clickedDate fails to parse, the error is printed and the step starts
     * from the current time. The forward arrow is shown again, since stepping back always leaves
     * room ahead.
     */
    private View.OnClickListener prevDayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            GregorianCalendar gc = new GregorianCalendar();
            try {
                gc.setTime(dateFormat.parse(clickedDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            gc.add(Calendar.DAY_OF_MONTH, -1);
            String previousDate = dateFormat.format(gc.getTime());
            setSelectedDate(previousDate);
            bottomIcon.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Moves forward one day. The forward arrow is hidden once the new day is no longer before the
     * current moment plus 364 days. The new day sits at midnight, so a day 364 days ahead still
     * falls before that bound and keeps the arrow; the next step, 365 days ahead, hides it.
     */
    private View.OnClickListener nextDayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            GregorianCalendar gc = new GregorianCalendar();
            try {
                gc.setTime(dateFormat.parse(clickedDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            gc.add(Calendar.DAY_OF_MONTH, +1);
            String nextDate = dateFormat.format(gc.getTime());
            bottomIcon.setVisibility(View.VISIBLE);
            GregorianCalendar endCal = new GregorianCalendar();
            endCal.add(Calendar.DAY_OF_MONTH, 364);
            if (!gc.before(endCal))
                bottomIcon.setVisibility(View.INVISIBLE);

            setSelectedDate(nextDate);

        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The date wheel popup opens only on tablets or with isPro; otherwise
            // the click does nothing.
            if (isTablet || isPro) {

                // dateFilter holds the pending choice. Only the Done button applies it through
                // setSelectedDate, so dismissing the popup any other way keeps the current day.
                dateFilter = clickedDate;
                final ListPopup popup = ListPopup.create(appContext, R.layout.list_popup_window_all_icons, 300, "hide_arrow");
                popup.configure(NoshUtils.getLocalizedString("date", appContext, "Date"), 300, 0, false);
                TextView button = (TextView) popup.contentView.findViewById(R.id.action_mode_bar_done_button);
                final WheelView day = (WheelView) popup.contentView.findViewById(R.id.day);
                if (day != null) {
                    day.setVisibility(View.VISIBLE);
                    day.setMinimumHeight(200);
                }
                DisplayMetrics display = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(display);
                int widthInPx = display.widthPixels;
                final float scale = appContext.getResources().getDisplayMetrics().density;
                // Converts 300 dp to pixels with rounding, then offsets the popup by half the
                // spare width to center it. At density 2 on a 1080 px screen, 600 px leaves 480
                // spare, so the offset is 240.
                int pixels = (int) (300 * scale + 0.5f);
                int dimension = (widthInPx - pixels) / 2;
                popup.show(dateLabel, dimension);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popup.release();
                    }
                });
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(NoshUtils.getTranslation("action_done", appContext));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            setSelectedDate(dateFilter);
                        }
                    });
                }
                GregorianCalendar gcal = new GregorianCalendar();
                GregorianCalendar theDate = new GregorianCalendar();
                theDate.add(GregorianCalendar.DAY_OF_MONTH, 365);

                // Builds two parallel lists. displayDateList holds the localized labels the wheel
                // shows. futureDateList holds the same days as English "EEE, MMM d, yyyy" text, so
                // a wheel index maps back to a date by parsing the English entry at that index.
                // The loop covers about a year starting today.
                ArrayList<String> futureDateList = new ArrayList<String>();
                ArrayList<String> displayDateList = new ArrayList<String>();
                SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
                DateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.US);
                DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                DateFormat dayyearFormat = new SimpleDateFormat("d, yyyy", Locale.US);
                while (gcal.before(theDate)) {
                    String month = NoshUtils.getLocalizedString("m_s_" + monthFormat.format(gcal.getTime()).toLowerCase(), appContext, monthFormat.format(gcal.getTime()));
                    String str = NoshUtils.getLocalizedString(weekdayFormat.format(gcal.getTime()).toLowerCase(), appContext, weekdayFormat.format(gcal.getTime())) + ", " + month + " " + dayyearFormat.format(gcal.getTime());
                    displayDateList.add(str);
                    futureDateList.add(format.format(gcal.getTime()));
                    gcal.add(GregorianCalendar.DAY_OF_MONTH, 1);

                }

                String dateArr[] = displayDateList.toArray(new String[displayDateList.size()]);
                // The English label of the current day sets the wheel's starting position. A day
                // before now sets dateFilter to today, so pressing Done without turning the wheel
                // moves the screen to today.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date foundDate = new Date();
                try {
                    foundDate = formatter.parse(dateFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String dateString = format.format(foundDate);
                GregorianCalendar receivedDate = new GregorianCalendar();
                receivedDate.setTime(foundDate);
                GregorianCalendar currentDate = new GregorianCalendar();
                if (receivedDate.before(currentDate))
                    dateFilter = formatter.format(currentDate.getTime());
                DateWheelAdapter adapter = new DateWheelAdapter(appContext, dateArr, ("S, dic 30, 2017"));
                day.setViewAdapter(adapter);

                day.setCurrentItem(futureDateList.indexOf(dateString));

                // Each wheel move parses the English label at the new index and stores it as
                // yyyy-MM-dd in dateFilter. If parsing fails, the current date is stored instead.
                day.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        Date foundDate = new Date();
                        try {
                            foundDate = format.parse(futureDateList.get(newValue));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dateFilter = formatter.format(foundDate);
                    }
                });
            }

        }
    };

    /**
     * Moves the sort popup to the panel in calendarContainer: it hides listContainer and the clear
     * button and shows the Done button, dayNameView. Each of these views is null until
     * bindHeaderViews has bound a popup, hence the checks.
     */
    private void showListPanel()

    {
        if (listContainer != null)
            listContainer.setVisibility(View.GONE);
        if (calendarContainer != null) {
            calendarContainer.setVisibility(View.VISIBLE);
        }
        if (clearFilterText != null) {
            clearFilterText.setVisibility(View.GONE);
        }
        if (dayNameView != null)
            dayNameView.setVisibility(View.VISIBLE);
    }

    /**
     * Text wheel adapter over a fixed String array, drawn at text size 22 in the normal typeface.
     * selectedIndex records only the last index the wheel asked to draw, not the wheel's current
     * item.
     */
    private class DateWheelAdapter extends ArrayWheelAdapter {
        int selectedIndex;
        String label;
        String str[];

        DateWheelAdapter(Context context, String items[], String label) {
            super(context, items);
            this.label = label;
            str = items;
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            selectedIndex = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(null, Typeface.NORMAL);

        }

    }

    /**
     * Opens the ETA picker for the party, anchored at theView. The pos argument is not passed on.
     */
    final void refreshPartyView(View theView, WaitlistEntry party, int pos) {
        updatePartyTime(theView, party, "update_time");
    }


    /**
     * Switches the screen to dateToSet (yyyy-MM-dd) and relabels the date. It relies on
     * monthFormat, weekdayFormat, dayFormat and fullDateFormat, which onCreate creates only on
     * devices other than "Except10InchTablet", the same devices where the day arrows and date
     * wheel are wired. If parsing fails, the error is printed and the labels use the current date.
     */
    private void setSelectedDate(String dateToSet) {
        clickedDate = dateToSet;
        Calendar gcalL = new GregorianCalendar();
        try {
            gcalL.setTime(isoDateFormat.parse(clickedDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat FullDateFormat1 = new SimpleDateFormat("EEE MMM d", Locale.US);
        FullDateFormat1.setCalendar(gcalL);
        fullDateFormat.setCalendar(gcalL);
        String dayString = NoshUtils.getLocalizedString("m_s_" + monthFormat.format(gcalL.getTime()).toLowerCase(), appContext, monthFormat.format(gcalL.getTime()));
        String output = NoshUtils.getLocalizedString(weekdayFormat.format(gcalL.getTime()).toLowerCase(), appContext, weekdayFormat.format(gcalL.getTime()));
        // The day of month is parsed back out of the "d" format and padded, so day 5 shows as
        // "05". Month and weekday names go through localized lookups that fall back to the English
        // short name.
        reservationId = dayString + " " + padTwoDigits(Integer.parseInt(dayFormat.format(gcalL.getTime())));
        fullDateLabel = output + " " + dayString + " " + padTwoDigits(Integer.parseInt(dayFormat.format(gcalL.getTime())));
        dateLabel.setText(fullDateLabel);
        // pendingAction picks the loader. Once the day list has loaded (value 1), the list reloads
        // synchronously; otherwise the grid reloads in the background.
        if (pendingAction == phaseFirst)
            loadDayParties();
        else loadReservationsAsync();
    }

    /**
     * Pairs header and button views with translation keys and applies them all in one call. The
     * status header uses the "status_label" preference when it is not empty and the translation
     * otherwise. onCreate calls this after prefs is set, which that lookup needs.
     */
    private void localizeLabels() {
        ArrayList fieldList = new ArrayList();

        fieldList.add(new FormField((TextView) this.findViewById(R.id.reservation_popup_header), "reservation_cal_slected_resource_header"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.receive_cal_options_header_textview), "cal_view_options"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.receive_average_time_header_textview), "cal_view_avg_time_occupied"));
        fieldList.add(new FormField((RadioButton) this.findViewById(R.id.reservation_view_cal), "reservation_toggle_cal"));
        fieldList.add(new FormField((RadioButton) this.findViewById(R.id.reservation_view_list), "reservation_toggle_list"));

        fieldList.add(new FormField((TextView) this.findViewById(R.id.header_close_nofi), "notify_close_button"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.add_update_time_btn), "resource_list_header_time"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.add_next_in_list_btn), "add_party_next"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.header_add_layout_btn), "resource_list_header_time"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.header_add_layout), "layout_edit"));
        if (this.findViewById(R.id.btnCancel) != null)
            ((Button) this.findViewById(R.id.btnCancel)).setText(NoshUtils.getTranslation("action_cancel", ReservationPartiesList.this));

        if (this.findViewById(R.id.add_waitlist_btn) != null)
            ((TextView) this.findViewById(R.id.add_waitlist_btn)).setText(NoshUtils.getLocalizedString("add", this, "Add"));


        fieldList.add(new FormField((TextView) this.findViewById(R.id.party_time_tv), "resource_list_header_time"));
        TextView statusHeader = (TextView) this.findViewById(R.id.status_tv);
        if (statusHeader != null) {
            if (!(prefs.getString("status_label", "").isEmpty())) {
                statusHeader.setText(prefs.getString("status_label", ""));
            } else {
                fieldList.add(new FormField(statusHeader, "waitlist_header_status"));
            }
        }
        fieldList.add(new FormField((TextView) this.findViewById(R.id.assign_tv), "waitlist_header_assign"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.name_tv), "waitlist_header_name"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.notes_tv), "waitlist_header_notes"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.status2_tv), "waitlist_header_done"));
        fieldList.add(new FormField((TextView) this.findViewById(R.id.clear_filter_text), "label_scheduled"));
        NoshUtils.applyLanguageToViews(fieldList, this);
    }

    /**
     * Replaces, in place, every entry whose party request id matches the given one, ignoring case.
     * Entries without a request id are skipped. The given party's request id is dereferenced, so
     * it must not be null.
     */
    private void replaceParty(WaitlistEntry party) {
        for (int index = 0; index < displayedParties.size(); index++) {
            WaitlistEntry existing = (WaitlistEntry) displayedParties.get(index);
            if (existing.getPartyRequest() != null
                    && party.getPartyRequest().equalsIgnoreCase(existing.getPartyRequest())) {
                displayedParties.set(index, party);
            }
        }
    }

    /**
     * On tablets, reloads the day's pending and declined requests. Then, for each of those lists
     * that is not empty, it removes all of their entries from displayedParties before adding back
     * the ones for clickedDate. Because of the removal, the second pass, which runs when both
     * lists hold entries, re-adds them without creating duplicates.
     */
    private void reloadPartyLists() {
        loadTodaysReservations();

        if (earlierParties != null && earlierParties.size() > 0) {
            removeLoadedParties();
            addPartiesForDate();
        }
        if (acceptedParties != null && acceptedParties.size() > 0) {
            removeLoadedParties();
            addPartiesForDate();
        }
    }

    /**
     * Builds a PostRequest to "api/v2/editparty" in the Preparing state from the party's update
     * parameters, appends party_id, and tags the request with the party id as its object id and as
     * restaurant data. Sending it is left to the caller.
     */
    private PostRequest buildEditPartyRequest(WaitlistEntry party) {
        PostRequest request = new PostRequest(
                appContext,
                dialogHelper.buildUpdateParams(party, false),
                false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/v2/editparty"
        );
        List params = request.getParameters();
        params.add(new NameValue("party_id", party.getEntryId()));
        request.setParameters(params);
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * Removes from displayedParties every entry whose request id matches a pending or declined
     * request. Both lists must be non-null, which onCreate and initViews ensure by creating them.
     */
    private void removeLoadedParties() {
        for (WaitlistEntry party : (ArrayList<WaitlistEntry>) earlierParties) {
            removePartyById(party.getPartyRequest());
        }
        for (WaitlistEntry party : (ArrayList<WaitlistEntry>) acceptedParties) {
            removePartyById(party.getPartyRequest());
        }
    }

    /**
     * Only waiting parties pass this check. The order is: stamp the modified date, save the
     * resource assignments, build the request from the party object, update the stored row, then
     * queue the request. The modified date is therefore set before both the request and the stored
     * row are built from the party.
     */
    private void updateWaitingParty(WaitlistEntry party) {
        PostRequestStore store = new PostRequestStore(appContext);
        if (!party.getStatus().equals("waiting")) {
            return;
        }

        party.setModifiedDate(new Date());
        dialogHelper.saveResourceAssignments(party);
        PostRequest request = buildEditPartyRequest(party);
        dialogHelper.updatePartyDetails(party);
        store.sendRequest(request);
    }

    /**
     * For isPro accounts, checks a date against that day's business hours; with no date or no
     * isPro it reports the date as available. For type "slot" on a "specific_hours" day, the time
     * must fall inside one of the hour ranges. For any type, a "closed" day is unavailable, and
     * other day states are available.
     */
    final boolean isDateAvailable(Date date, String type) {
        if (date == null || !isPro) {
            return true;
        }

        // The weekday comes from the default Calendar, the same time zone the range boundaries
        // below use.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so dayOfWeek
        // runs 0 for Sunday to 6 for Saturday.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        BusinessHoursRepository businessHours = new BusinessHoursRepository(appContext);
        String dayStatus = businessHours.getDayStatus(dayOfWeek);

        if (type.equalsIgnoreCase("slot")) {
            if (dayStatus.equalsIgnoreCase("specific_hours")) {
                boolean available = false;
                // Ranges are written "HH:mm-HH:mm". The boundaries copy the date's day, seconds
                // and milliseconds, so only the hour and minute differ. With "09:00-17:00", 17:00
                // falls before 17:01 and counts as open, while 17:01 does not. A range whose end
                // is earlier than its start matches no time, and a malformed range throws.
                for (String range : (ArrayList<String>) businessHours.getHourEntries(dayOfWeek)) {
                    String[] parts = range.split("-");
                    int startHour = Integer.valueOf(parts[0].split(":")[0]);
                    int startMinute = Integer.valueOf(parts[0].split(":")[1]);
                    int endHour = Integer.valueOf(parts[1].split(":")[0]);
                    int endMinute = Integer.valueOf(parts[1].split(":")[1]);

                    Calendar startBoundary = Calendar.getInstance();
                    startBoundary.setTime(date);
                    startBoundary.set(Calendar.HOUR_OF_DAY, startHour);
                    startBoundary.set(Calendar.MINUTE, startMinute);

                    Calendar endBoundary = Calendar.getInstance();
                    endBoundary.setTime(date);
                    endBoundary.set(Calendar.HOUR_OF_DAY, endHour);
                    endBoundary.set(Calendar.MINUTE, endMinute);

                    // Widen the range by a minute on each side so the boundaries count as open
                    startBoundary.add(Calendar.MINUTE, -1);
                    endBoundary.add(Calendar.MINUTE, 1);

                    if (calendar.before(endBoundary) && calendar.after(startBoundary)) {
                        available = true;
                    }
                }
                return available;
            }
            if (dayStatus.equalsIgnoreCase("closed")) {
                return false;
            }
        } else if (dayStatus.equalsIgnoreCase("closed")) {
            return false;
        }

        return true;
    }

    /**
     * For isPro accounts, builds the scheduling-limit warning for a new party of partySize on the
     * date's day and hour; an empty string means no limit is reached. The first limit hit sets the
     * message, checked in this order: groups per day, people per day, groups per hour, people per
     * hour. values keeps the booked counts that the message formats.
     */
    final String getReservationWarning(Date date, int partySize) {
        String message = "";
        if (!isPro) {
            return message;
        }

        ContentValues values = new ContentValues();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        BusinessHoursRepository businessHours = new BusinessHoursRepository(appContext);
        int dayGroupLimit = businessHours.getMgd(dayOfWeek);
        int dayPeopleLimit = businessHours.getMpd(dayOfWeek);
        int hourGroupLimit = businessHours.getMgh(dayOfWeek);
        int hourPeopleLimit = businessHours.getMph(dayOfWeek);
        String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);

        String limitType = "";
        int limitCount = 0;
        boolean peopleDayOver = false;
        boolean groupsHourOver = false;
        boolean peopleHourOver = false;

        // A limit of -1 or lower means no limit. Group counts include the new group: with a
        // limit of 5 and 5 groups booked, the day or hour is over. People counts add the new
        // party: with a limit of 20, 15 booked and a party of 6, 21 > 20 is over.
        if (dayGroupLimit > -1 || dayPeopleLimit > -1) {
            // getDayCounts and getDurationCounts return maps whose "groups" and "people" values
            // are unboxed directly, so both keys must be present.
            HashMap map = dialogHelper.getDayCounts(dateKey);
            if (dayGroupLimit > -1 && (Integer) map.get("groups") >= dayGroupLimit) {
                values.put("groupsDay", (Integer) map.get("groups"));
                limitType = "groupsday";
                limitCount++;
            }
            if (dayPeopleLimit > -1 && (Integer) map.get("people") + partySize > dayPeopleLimit) {
                values.put("peopleDay", (Integer) map.get("people"));
                if (limitType.isEmpty()) {
                    limitType = "peopleday";
                }
                limitCount++;
                peopleDayOver = true;
            }
        }

        if (hourGroupLimit > -1 || hourPeopleLimit > -1) {
            HashMap map = dialogHelper.getDurationCounts(date);
            if (hourGroupLimit > -1 && (Integer) map.get("groups") >= hourGroupLimit) {
                values.put("groupsHour", (Integer) map.get("groups"));
                if (limitType.isEmpty()) {
                    limitType = "groupshour";
                }
                limitCount++;
                groupsHourOver = true;
            }
            if (hourPeopleLimit > -1 && (Integer) map.get("people") + partySize > hourPeopleLimit) {
                values.put("peopleHour", (Integer) map.get("people"));
                if (limitType.isEmpty()) {
                    limitType = "peoplehour";
                }
                limitCount++;
                peopleHourOver = true;
            }
        }

        // Formats the message for the first limit hit, using the booked count and that limit. When
        // limitType is empty no case matches and the message stays empty.
        switch (limitType) {
            case "groupsday": {
                int parseInt = Integer.parseInt(values.get("groupsDay").toString());
                message = NoshUtils.getSchedulingRuleMessage(appContext, "groupsday", parseInt, dayGroupLimit);
                break;
            }
            case "peopleday": {
                int parseInt = Integer.parseInt(values.get("peopleDay").toString());
                message = NoshUtils.getSchedulingRuleMessage(appContext, "peopleday", parseInt, dayPeopleLimit);
                break;
            }
            case "groupshour": {
                int parseInt = Integer.parseInt(values.get("groupsHour").toString());
                message = NoshUtils.getSchedulingRuleMessage(appContext, "groupshour", parseInt, hourGroupLimit);
                break;
            }
            case "peoplehour": {
                int parseInt = Integer.parseInt(values.get("peopleHour").toString());
                message = NoshUtils.getSchedulingRuleMessage(appContext, "peoplehour", parseInt, hourPeopleLimit);
                break;
            }
        }

        // When two or more limits are hit, the other ones are named after the lead message. Only
        // rules later in the check order can follow: all three after groupsday, only the hour
        // rules after peopleday, and only people per hour after groupshour. Example: groups per
        // day and people per hour both hit gives the groups-per-day text, then the multiple-rules
        // phrase, then "people per hour".
        if (limitCount > 1) {
            StringBuilder additionalRules = new StringBuilder();
            switch (limitType) {
                case "peopleday":
                    if (groupsHourOver) {
                        additionalRules.append("groups per hour");
                    }
                    if (peopleHourOver) {
                        if (additionalRules.toString().isEmpty()) {
                            additionalRules.append("people per hour");
                        } else {
                            additionalRules.append(", ").append("people per hour");
                        }
                    }
                    break;
                case "groupsday":
                    if (peopleDayOver) {
                        additionalRules.append("people per day");
                    }
                    if (groupsHourOver) {
                        if (additionalRules.toString().isEmpty()) {
                            additionalRules.append("groups per hour");
                        } else {
                            additionalRules.append(", ").append("groups per hour");
                        }
                    }
                    if (peopleHourOver) {
                        if (additionalRules.toString().isEmpty()) {
                            additionalRules.append("people per hour");
                        } else {
                            additionalRules.append(", ").append("people per hour");
                        }
                    }
                    break;
                case "groupshour":
                    if (peopleHourOver) {
                        additionalRules.append("people per hour");
                    }
                    break;
            }

            String multipleRulesText = NoshUtils.getTranslation("multiple_rules", appContext);
            // Falls back to English when the translation is missing.
            if (multipleRulesText.isEmpty()) {
                multipleRulesText = "You would also be over the limit for:";
            }
            message = message + " " + multipleRulesText + " " + additionalRules.toString();
        }

        return message;
    }

    private void padPartyList() {
        int emptyCount = 0 - displayedParties.size();
        if (emptyCount > 0) {
            for (int index = 0; index < emptyCount; index++) {
                WaitlistEntry placeholder = new WaitlistEntry();
                placeholder.setCapacity(-1);
                displayedParties.add(placeholder);
            }
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Keeps only requests whose ETA falls on clickedDate in the device time zone. Pending ones are
     * inserted at index 0 one at a time, which reverses their order: A, B, C end up as C, B, A at
     * the top. Declined ones are appended in list order.
     */
    private void addPartiesForDate() {
        int index;
        for (index = 0; index < earlierParties.size(); index++) {
            WaitlistEntry party = (WaitlistEntry) earlierParties.get(index);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(party.getEstimatedArrivalTime());
            String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
            if (clickedDate.equalsIgnoreCase(dateKey)) {
                displayedParties.add(0, party);
            }
        }

        for (index = 0; index < acceptedParties.size(); index++) {
            WaitlistEntry party = (WaitlistEntry) acceptedParties.get(index);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(party.getEstimatedArrivalTime());
            String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
            if (clickedDate.equalsIgnoreCase(dateKey)) {
                displayedParties.add(party);
            }
        }
    }

    /**
     * Wires up the sort popup that bindHeaderViews bound. Header rows set filterType and show one
     * sub panel. Sub rows set selectedTime and swap their check icons. The radio groups set
     * selectedName. Done saves the result through handlePartyAction.
     */
    private void bindFilterListeners(ListPopup popup) {
        if (clearFilterText != null) {
            clearFilterText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    // Clicking this replays the header whose check mark is showing, in the order
                    // default, size, room.
                    if (defaultCheck.getVisibility() == View.VISIBLE) {
                        if (defaultRow != null) {
                            defaultRow.performClick();
                        }
                    } else if (seatIcon.getVisibility() == View.VISIBLE) {
                        if (headerLayoutMiddle != null) {
                            headerLayoutMiddle.performClick();
                        }
                    } else if (roomCheck.getVisibility() == View.VISIBLE && headerLayoutRight != null) {
                        headerLayoutRight.performClick();
                    }
                }
            });
        }

        // Back hides the calendarContainer panel, shows listContainer and the clear button, and
        // hides Done. It is the reverse of showListPanel.
        if (backText != null) {
            backText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    if (calendarContainer != null) {
                        calendarContainer.setVisibility(View.GONE);
                    }
                    if (listContainer != null) {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                    if (clearFilterText != null) {
                        clearFilterText.setVisibility(View.VISIBLE);
                    }
                    if (dayNameView != null) {
                        dayNameView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The default alphabetical row first hides every sub panel and check, then shows only the
        // default check and its panel.
        if (defaultRow != null) {
            defaultRow.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "abc";
                    if (defaultCheck != null) {
                        defaultCheck.setVisibility(View.VISIBLE);
                    }
                    if (defaultFilterPanel != null) {
                        defaultFilterPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Size row. A sub-sort that is not already a size kind becomes "size_abc" and its icon is
        // shown, so switching over from room does not keep a room sub-sort.
        if (headerLayoutMiddle != null) {
            headerLayoutMiddle.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "size";
                    if (!selectedTime.equalsIgnoreCase("size_abc") && !selectedTime.equalsIgnoreCase("size_room")) {
                        selectedTime = "size_abc";
                        declineIcon.setVisibility(View.VISIBLE);
                    }
                    if (seatIcon != null) {
                        seatIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionLayout != null) {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Room row, the counterpart of the size row; it defaults to "room_abc".
        if (headerLayoutRight != null) {
            headerLayoutRight.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "room";
                    if (!selectedTime.equalsIgnoreCase("room_abc") && !selectedTime.equalsIgnoreCase("room_size")) {
                        selectedTime = "room_abc";
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                    if (roomCheck != null) {
                        roomCheck.setVisibility(View.VISIBLE);
                    }
                    if (roomFilterPanel != null) {
                        roomFilterPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (dayNameView != null) {
            dayNameView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    // Done saves the sort without reloading the grid; the filter button below
                    // saves and reloads.
                    handlePartyAction(popup, false);
                }
            });
        }

        if (filterButton != null) {
            filterButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    handlePartyAction(popup, true);
                }
            });
        }

        // Size sub rows. Each one shows its own icon and hides its partner's, so handlePartyAction
        // can tell the choice from which icon is visible: declineIcon means "size_abc" and
        // removeIcon means "size_room".
        bottomLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                declineIcon.setVisibility(View.VISIBLE);
                removeIcon.setVisibility(View.INVISIBLE);
                selectedTime = "size_abc";
            }
        });

        filterBarLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                removeIcon.setVisibility(View.VISIBLE);
                declineIcon.setVisibility(View.INVISIBLE);
                selectedTime = "size_room";
            }
        });

        // Room sub rows, paired the same way: clearIcon means "room_abc" and callIcon means
        // "room_size".
        roomAbcRow.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                clearIcon.setVisibility(View.VISIBLE);
                callIcon.setVisibility(View.INVISIBLE);
                selectedTime = "room_abc";
            }
        });

        contentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                callIcon.setVisibility(View.VISIBLE);
                clearIcon.setVisibility(View.INVISIBLE);
                selectedTime = "room_size";
            }
        });

        // Each order group sets selectedName as soon as a button is checked. handlePartyAction
        // reads the buttons again when it saves, so these values matter only until then.
        firstSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.reservation_filter_all) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });

        secondSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.reservation_filter_waiting) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });

        orderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.reservation_filter_declined) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });
    }

    /**
     * Reads the day, hour, minute and AM/PM wheels into a Date. 12-hour values become 24-hour
     * ones: "12" AM gives 0, "1" PM gives 13 and "12" PM stays 12. Seconds and milliseconds keep
     * the values of the current time.
     */
    final Date readPickedDate(ListPopup popup, String[] hours, String[] minutes, String[] ampm) {
        WheelView dayWheel = (WheelView) popup.contentView.findViewById(ResourceIds.dayWheel);
        WheelView hourWheel = (WheelView) popup.contentView.findViewById(ResourceIds.hourWheel);
        WheelView minuteWheel = (WheelView) popup.contentView.findViewById(ResourceIds.minuteWheel);
        WheelView ampmWheel = (WheelView) popup.contentView.findViewById(ResourceIds.ampmWheel);

        // Wheel positions index the arrays passed in, so those arrays must be the same ones the
        // wheels display.
        int hour = Integer.valueOf(hours[hourWheel.getCurrentItem()]);
        int minute = Integer.valueOf(minutes[minuteWheel.getCurrentItem()]);
        String period = ampm[ampmWheel.getCurrentItem()];

        if (period.equals("PM") && hour != 12) {
            hour += 12;
        } else if (hour == 12 && period.equals("AM")) {
            hour = 0;
        }

        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);

        Calendar dayCalendar = Calendar.getInstance();
        // add() steps through the days as the wheel's labels do. From Dec 30, index 3 gives Jan 2.
        // Month 0 is less than 11, so the check below adds a year.
        dayCalendar.add(Calendar.DAY_OF_YEAR, dayWheel.getCurrentItem());
        int dayOfMonth = dayCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dayCalendar.get(Calendar.MONTH);

        // A picked day earlier in the year than today belongs to next year
        if (month < picked.get(Calendar.MONTH)
                || (month == picked.get(Calendar.MONTH) && dayOfMonth < picked.get(Calendar.DAY_OF_MONTH))) {
            picked.add(Calendar.YEAR, 1);
        }

        // Month and day are set after the year step, so a January day picked in December lands in
        // January of the next year.
        picked.set(Calendar.MONTH, month);
        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return picked.getTime();
    }

    /**
     * Pull-to-refresh handler. When online, it starts QuickSyncService unless the
     * isWaitlistRunning or isRegularRunning flag is set, and always starts PartyRequestService;
     * stopping the spinner is left to the broadcast receiver, which does it for any action it
     * receives. When offline, it shows a message and stops the spinner itself.
     */
    private void startSyncServices() {
        if (NoshUtils.isNetworkConnected(this)) {
            if (!prefs.getBoolean("isWaitlistRunning", false)
                    && !prefs.getBoolean("isRegularRunning", false)) {
                startService(new Intent(this, QuickSyncService.class));
            }

            startService(new Intent(this, PartyRequestService.class));
        } else {
            String message = NoshUtils.getTranslation("no_network_connection_message", this);
            NoshUtils.showMessage(message, this);

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Maps a 0-based Calendar month to its English short name. Any value outside 0 to 11 gives an
     * empty string.
     */
    private String getMonthName(int index) {
        switch (index) {
            case 0:
                return "Jan";
            case 1:
                return "Feb";
            case 2:
                return "Mar";
            case 3:
                return "Apr";
            case 4:
                return "May";
            case 5:
                return "Jun";
            case 6:
                return "Jul";
            case 7:
                return "Aug";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
            default:
                return "";
        }
    }

    /**
     * Inverse of getMonthName. An unknown name falls through to 0, so it is read as January.
     */
    private int getMonthIndex(String monthName) {
        switch (monthName) {
            case "Feb":
                return 1;
            case "Mar":
                return 2;
            case "Apr":
                return 3;
            case "May":
                return 4;
            case "Jun":
                return 5;
            case "Jul":
                return 6;
            case "Aug":
                return 7;
            case "Sep":
                return 8;
            case "Oct":
                return 9;
            case "Nov":
                return 10;
            case "Dec":
                return 11;
            case "Jan":
            default:
                return 0;
        }
    }

    /**
     * On tablets only, loads the day's pending and declined requests for the window from local
     * midnight to 24 hours later, compared as ETA milliseconds. Pending requests are queried only
     * when countPending is not zero and are sorted newest first; declined ones are sorted oldest
     * first. Any failure is printed, and the lists keep what they held before.
     */
    private void loadTodaysReservations() {
        try {
            if (isTablet) {
                int partyCount = cacheManager.countPending();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(clickedDate.toUpperCase()));
                long startCount = calendar.getTimeInMillis();
                calendar.add(Calendar.HOUR, 24);
                long endCount = calendar.getTimeInMillis();

                if (partyCount != 0) {
                    // The ETA bounds include the start and exclude the end, so a party at the next
                    // midnight belongs to the next day.
                    earlierParties = NoshUtils.convertToViewModels(cacheManager.queryPartyRequests("ETA is not null and ETA >= " + startCount + " and ETA < " + endCount + " and status='pending'",
                            "ADDEDDATE DESC, NAME COLLATE NOCASE ASC"), this);
                } else {
                    earlierParties.clear();
                }

                acceptedParties.clear();
                acceptedParties = NoshUtils.convertToViewModels(cacheManager.queryPartyRequests("ETA is not null and ETA >= " + startCount + " and ETA < " + endCount + " and status='declined'",
                        "ADDEDDATE ASC, NAME COLLATE NOCASE ASC"), this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stores DAY_OF_WEEK minus 2 for the first party's ETA in columnWidth: Monday gives 0 and
     * Sunday gives -1. An empty list leaves the field unchanged.
     */
    private void computeWeekdayOffset() {
        if (displayedParties != null && displayedParties.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(((WaitlistEntry) displayedParties.get(0)).getEstimatedArrivalTime());
            columnWidth = (calendar.get(Calendar.DAY_OF_WEEK) - 1) - 1;
        }
    }


    /**
     * Sets up the header controls for the device, the party lists, the slide animations and the
     * saved filter. It runs before dialogHelper exists, so it must not use it.
     */
    private void initViews() {
        TextView avgSummaryText;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels from the default display.
        columnCount = metrics.widthPixels;

        // On devices other than "Except10InchTablet", every header tap only calls reloadCalendar.
        // The day arrows step through days when isTablet or isPro is true; otherwise they show the
        // upgrade message.
        if (!deviceType.equals("Except10InchTablet")) {
            ((TableRow) findViewById(ResourceIds.header_row)).setOnClickListener(dismissClickListener);

            ImageView leftArrow = (ImageView) findViewById(ResourceIds.header_left_icon);
            leftArrow.setOnClickListener(dismissClickListener);

            ((ImageView) findViewById(ResourceIds.header_right_icon)).setOnClickListener(dismissClickListener);
            leftArrow.setOnClickListener(dismissClickListener);
            ((TextView) findViewById(ResourceIds.header_title_tv)).setOnClickListener(dismissClickListener);

            backIcon = (ImageView) findViewById(ResourceIds.prev_day_icon);
            bottomIcon = (ImageView) findViewById(ResourceIds.next_day_icon);

            if (isTablet || isPro) {
                backIcon.setOnClickListener(prevDayClickListener);
                bottomIcon.setOnClickListener(nextDayClickListener);
            } else {
                // Without the upgrade, switching days only shows the upgrade message
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.showMessage(NoshUtils.getTranslation("upgrade_reservations", ReservationPartiesList.this), ReservationPartiesList.this);
                    }
                });

                bottomIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.showMessage(NoshUtils.getTranslation("upgrade_reservations", ReservationPartiesList.this), ReservationPartiesList.this);
                    }
                });
            }
        }

        // New empty lists, so the merge and removal helpers can run before any load fills them.
        displayedParties = new ArrayList();
        earlierParties = new ArrayList();
        slideInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_out);

        appContext = this;

        // The saved view choice is overridden by forceListView, which onCreate sets from the
        // intent before this method runs.
        calendarView = prefs.getBoolean("calendar_view", true);
        if (forceListView) {
            calendarView = false;
        }

        pendingParties = new ArrayList();
        tableNameList = new ArrayList();
        String displayText = NoshUtils.getTranslation("sort_all", this);

        // Resource mode restores the chosen ResourceItem list from "reservation_resources", whose
        // default is a serialized empty list, then fills tableNameList with their ids and the
        // label with their display names. Table mode restores plain table names from
        // "reservation_tables". A failed read leaves the empty lists created above.
        if (isPro && hasResources) {
            try {
                pendingParties = (ArrayList) SerializationUtils.deserialize(
                        prefs.getString("reservation_resources", SerializationUtils.serialize(new ArrayList())));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (pendingParties.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pendingParties.size(); i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    ResourceItem item = (ResourceItem) pendingParties.get(i);
                    tableNameList.add(item.getResourceId());
                    sb.append(item.getDisplayName());
                }
                displayText = sb.toString();
            }
        } else {
            try {
                tableNameList = (ArrayList) SerializationUtils.deserialize(
                        prefs.getString("reservation_tables", SerializationUtils.serialize(new ArrayList())));
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            if (tableNameList.size() > 0) {
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < tableNameList.size(); i++) {
                    if (i > 0) {
                        sb2.append(",");
                    }
                    sb2.append((String) tableNameList.get(i));
                }
                displayText = sb2.toString();
            }
        }

        // The filter label and its caption are shown only in resource mode. INVISIBLE keeps their
        // space in the layout.
        TextView filterLabel = (TextView) findViewById(ResourceIds.filter_resources_tv);
        if (filterLabel != null) {
            filterLabel.setText(displayText);
            if (isPro && hasResources) {
                filterLabel.setVisibility(View.VISIBLE);
            } else {
                filterLabel.setVisibility(View.INVISIBLE);
            }
        }

        avgSummaryText = (TextView) findViewById(ResourceIds.filter_label_tv);
        if (avgSummaryText != null) {
            if (isPro && hasResources) {
                avgSummaryText.setVisibility(View.VISIBLE);
            } else {
                avgSummaryText.setVisibility(View.INVISIBLE);
            }
        }

        if (!deviceType.equals("Except10InchTablet")) {
            avgTimeIndex = prefs.getInt("avg_time", 4);
            String avgDisplay = "";

            // Maps the index to a label: 1 is 5 min, 4 is 30 min and 14 is 5 hr. " min" is
            // replaced before " hr", so both units in "1 hr 30 min" get translated.
            switch (avgTimeIndex) {
                case 1: avgDisplay = "5 min"; break;
                case 2: avgDisplay = "10 min"; break;
                case 3: avgDisplay = "15 min"; break;
                case 4: avgDisplay = "30 min"; break;
                case 5: avgDisplay = "45 min"; break;
                case 6: avgDisplay = "1 hr"; break;
                case 7: avgDisplay = "1 hr 30 min"; break;
                case 8: avgDisplay = "2 hr"; break;
                case 9: avgDisplay = "2 hr 30 min"; break;
                case 10: avgDisplay = "3 hr"; break;
                case 11: avgDisplay = "3 hr 30 min"; break;
                case 12: avgDisplay = "4 hr"; break;
                case 13: avgDisplay = "4 hr 30 min"; break;
                case 14: avgDisplay = "5 hr"; break;
            }

            avgDisplay = avgDisplay.replace(" min", " " + NoshUtils.getTranslation("app_min", this));
            avgDisplay = avgDisplay.replace(" hr", " " + NoshUtils.getTranslation("app_hr", this));

            avgTimeText.setText(avgDisplay);
            avgTimeSummary.setText(avgDisplay);

            if (isPro && hasResources) {
                pendingAdapter = new BaseListener() {};
            } else {
                tableSection = new BaseListener() {};
            }

            pendingSection = new BaseListener() {};

            declinedAdapter = new BaseListener() {};
        }
    }


    /**
     * Binds the views of a freshly created sort popup into fields and restores the saved choices.
     * It runs every time the popup opens, so the fields always point at the latest popup. Accounts
     * without isPlatinum lose the room header and the room sub row.
     */
    private void bindHeaderViews(ListPopup popup) {
        defaultRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_default_row_rlv);
        headerLayoutMiddle = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_middle_rlv);
        headerLayoutRight = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_right_rlv);
        if (!isPlatinum) {
            headerLayoutRight.setVisibility(View.GONE);
        }

        dayNameView = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_done_btn);
        if (dayNameView != null) {
            dayNameView.setText(NoshUtils.getTranslation("action_done", appContext));
        }

        dayNumberView = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_default_type_tv);
        if (dayNumberView != null) {
            dayNumberView.setText(NoshUtils.getTranslation("sort_abc", appContext));
        }

        seatedCountText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_default_size_tv);
        if (seatedCountText != null) {
            seatedCountText.setText(NoshUtils.getTranslation("waitlist_header_size", appContext));
        }

        declinedCountText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_default_created_tv);
        if (declinedCountText != null) {
            declinedCountText.setText(NoshUtils.getTranslation("room_column", appContext));
        }

        clearFilterText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_clear_filters_btn);
        backText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_back_btn);

        String backLabel = "<< " + NoshUtils.getTranslation("action_back", appContext);
        if (backText != null) backText.setText(backLabel);

        filterButton = (TextView) popup.contentView.findViewById(ResourceIds.reservation_filter_btn);
        if (filterButton != null) {
            filterButton.setText(NoshUtils.getTranslation("action_done", appContext));
        }

        if ((noteLabel = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_title_tv)) != null) {
            if (NoshUtils.getTranslation("more_sort_abc", appContext).length() > 0) {
                noteLabel.setText(NoshUtils.getTranslation("more_sort_abc", appContext));
            }
        }

        if ((orderSizeText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_ordersize_title_tv)) != null) {
            if (NoshUtils.getTranslation("order_size_by", appContext).length() > 0) {
                orderSizeText.setText(NoshUtils.getTranslation("order_size_by", appContext));
            }
        }

        roomColumnText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_roomcolumn_title_tv);

        filterBarLayout = (RelativeLayout) popup.contentView.findViewById(ResourceIds.reservation_filter_rlv);
        roomAbcRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.reservation_roomabc_rlv);
        contentLayout = (RelativeLayout) popup.contentView.findViewById(ResourceIds.reservation_content_rlv);
        bottomLayout = (RelativeLayout) popup.contentView.findViewById(ResourceIds.reservation_sub_sort_rlv);

        if (!isPlatinum) {
            roomAbcRow.setVisibility(View.GONE);
        }

        calendarContainer = (LinearLayout) popup.contentView.findViewById(ResourceIds.reservation_calendar_ll);
        listContainer = (LinearLayout) popup.contentView.findViewById(ResourceIds.waitlist_list_ll);

        roomFilterPanel = (LinearLayout) popup.contentView.findViewById(ResourceIds.reservation_roomabc_ll);
        actionLayout = (LinearLayout) popup.contentView.findViewById(ResourceIds.reservation_second_level_ll);
        defaultFilterPanel = (LinearLayout) popup.contentView.findViewById(ResourceIds.reservation_default_ll);

        (firstTypeText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_first_type_tv)).setText(
                NoshUtils.getTranslation("sort_abc", appContext));

        firstRoomTypeText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_first_roomtype_tv);
        if (firstRoomTypeText != null) {
            firstRoomTypeText.setText(NoshUtils.getTranslation("room_column", appContext));
        }

        sortAbcHeaderText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_second_type_tv);
        if (sortAbcHeaderText != null) {
            sortAbcHeaderText.setText(NoshUtils.getTranslation("sort_abc", appContext));
        }

        sizeHeaderText = (TextView) popup.contentView.findViewById(ResourceIds.waitlist_filter_second_size_tv);
        if (sizeHeaderText != null) {
            sizeHeaderText.setText(NoshUtils.getTranslation("size", appContext));
        }

        firstSortGroup = (RadioGroup) popup.contentView.findViewById(ResourceIds.waitlist_filter_first_rg);
        secondSortGroup = (RadioGroup) popup.contentView.findViewById(ResourceIds.waitlist_filter_second_rg);
        orderGroup = (RadioGroup) popup.contentView.findViewById(ResourceIds.waitlist_filter_order_rg);

        // Each main type has an ascending and descending button pair: filterAllButton and
        // filterPendingButton for "abc", filterWaitingButton and filterSeatedButton for "size",
        // filterDeclinedButton and filterRemovedButton for "room".
        filterAllButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_all);
        if (filterAllButton != null) {
            filterAllButton.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", appContext));
        }

        filterPendingButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_pending);
        if (filterPendingButton != null) {
            filterPendingButton.setText(NoshUtils.getTranslation("waitlist_order_by_descending", appContext));
        }

        filterWaitingButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_waiting);
        if (filterWaitingButton != null) {
            filterWaitingButton.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", appContext));
        }

        filterSeatedButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_seated);
        if (filterSeatedButton != null) {
            filterSeatedButton.setText(NoshUtils.getTranslation("waitlist_order_by_descending", appContext));
        }

        filterDeclinedButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_declined);
        if (filterDeclinedButton != null) {
            filterDeclinedButton.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", appContext));
        }

        filterRemovedButton = (RadioButton) popup.contentView.findViewById(ResourceIds.reservation_filter_removed);
        if (filterRemovedButton != null) {
            filterRemovedButton.setText(NoshUtils.getTranslation("waitlist_order_by_descending", appContext));
        }

        // The sub-sort default depends on the main type. With main "size" and nothing saved, the
        // sub becomes "size_abc"; with "room" it becomes "room_abc"; with "abc" it stays "none". A
        // saved value always wins over these defaults.
        filterType = "abc";
        selectedTime = "none";
        selectedName = "asc";

        if (prefs.getString("reserve_sorting_order_type", "asc").equalsIgnoreCase("desc")) {
            selectedName = "desc";
        }

        filterType = prefs.getString("reserve_main_sorting_type", "abc");
        selectedTime = prefs.getString("reserve_sub_sorting_type", "none");

        if (filterType.equalsIgnoreCase("size")) {
            selectedTime = prefs.getString("reserve_sub_sorting_type", "size_abc");
        }

        if (filterType.equalsIgnoreCase("room")) {
            selectedTime = prefs.getString("reserve_sub_sorting_type", "room_abc");
        }

        clearIcon = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_first_icon);
        removeIcon = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_removed_icon);
        seatIcon = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_seated_icon);
        declineIcon = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_declined_icon);
        callIcon = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_contacted_icon);
        defaultCheck = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_default_abc);
        roomCheck = (ImageView) popup.contentView.findViewById(ResourceIds.reservation_mark_default_room);

        // The check icons are set from the saved choices before any listener is attached.
        if (selectedTime.equalsIgnoreCase("size_abc") && declineIcon != null) {
            declineIcon.setVisibility(View.VISIBLE);
        }

        if (selectedTime.equalsIgnoreCase("size_room") && callIcon != null) {
            callIcon.setVisibility(View.VISIBLE);
        }

        if (selectedTime.equalsIgnoreCase("room_abc") && defaultCheck != null) {
            defaultCheck.setVisibility(View.VISIBLE);
        }

        if (selectedTime.equalsIgnoreCase("room_size") && roomCheck != null) {
            roomCheck.setVisibility(View.VISIBLE);
        }

        if (filterType.equalsIgnoreCase("abc") && clearIcon != null) {
            clearIcon.setVisibility(View.VISIBLE);
        }

        if (filterType.equalsIgnoreCase("size") && removeIcon != null) {
            removeIcon.setVisibility(View.VISIBLE);
        }

        if (filterType.equalsIgnoreCase("room") && seatIcon != null) {
            seatIcon.setVisibility(View.VISIBLE);
        }

        // Only the group for the saved main type can show descending; the other two groups default
        // to ascending. Example: main "size" with "desc" checks filterSeatedButton, together with
        // filterAllButton and filterDeclinedButton.
        if (filterType.equalsIgnoreCase("abc") && selectedName.equalsIgnoreCase("desc")) {
            if (filterPendingButton != null) {
                filterPendingButton.setChecked(true);
            }
        } else if (filterAllButton != null) {
            filterAllButton.setChecked(true);
        }

        if (filterType.equalsIgnoreCase("size") && selectedName.equalsIgnoreCase("desc")) {
            if (filterSeatedButton != null) {
                filterSeatedButton.setChecked(true);
            }
        } else if (filterWaitingButton != null) {
            filterWaitingButton.setChecked(true);
        }

        if (filterType.equalsIgnoreCase("room") && selectedName.equalsIgnoreCase("desc")) {
            if (filterRemovedButton != null) {
                filterRemovedButton.setChecked(true);
            }
        } else if (filterDeclinedButton != null) {
            filterDeclinedButton.setChecked(true);
        }

        // Listeners are attached last, so the setChecked calls above do not fire the order
        // listeners.
        bindFilterListeners(popup);
    }


    /**
     * Rebuilds the grid off the UI thread. The date, filter, mode and average time are copied
     * first, so later changes do not affect a load already running. Each finished load overwrites
     * the grid fields, so the load that finishes last wins.
     */
    private void loadReservationsAsync() {
        final String loadDate = clickedDate;
        final ArrayList loadTables = new ArrayList(tableNameList);
        final boolean loadResources = isPro && hasResources;
        final int loadAvgTime = avgTimeIndex;
        BackgroundExecutor.getInstance().background().execute(new BackgroundTask<Integer>() {
            private ArrayList loadedItems;
            private ArrayList loadedBlocked;
            private int loadedHourRow;

            @Override
            protected Integer doInBackground() {
                // Grid rows, the day's slot list and the current-hour row are read in the
                // background; views are touched only in onPostExecute.
                loadedItems = dialogHelper.getReservationGrid(loadDate, loadTables, loadResources, loadAvgTime);
                loadedBlocked = dialogHelper.getAvailableTimeSlots(loadDate);

                Calendar calendar = new GregorianCalendar();
                String hourStr = new SimpleDateFormat("HH:00", Locale.US).format(calendar.getTime());
                // The grid starts three slots before the current hour. For example, if "14:00"
                // maps to slot 28, the row is 25.
                loadedHourRow = dialogHelper.findTimeSlotIndex(hourStr) - 3;
                return Integer.valueOf(1);
            }

            @Override
            protected void onPostExecute(Integer result) {
                reservationItems = loadedItems;
                blockedTimes = loadedBlocked;
                currentHourRow = loadedHourRow;
                action = 0;
                // Block size 0 (small) scrolls 63 dp per row; the other sizes scroll 90. The time
                // increment index maps to minutes, and a day splits into 1440 / minutes rows, so
                // 30 minutes gives 48 rows.
                int blockSize = prefs.getInt("block_size", 1);
                int blocks = blockSize == 0 ? 63 : 90;
                int timeInc = prefs.getInt("time_inc", 4);
                int timeIncValue = timeInc == 0 ? 5 : timeInc == 1 ? 10 : timeInc == 2 ? 15 : timeInc == 3 ? 20 : timeInc == 4 ? 30 : 60;
                int totalMinutes = 1440;
                int dateHeight = totalMinutes / timeIncValue;

                // An existing adapter receives the new data unless needsRefresh is "yes".
                // Otherwise a new adapter is set, scrolled once, and the flag is cleared. Example:
                // row 25 at 90 dp and density 2 scrolls 4500 px.
                if (adapter != null && !needsRefresh.equalsIgnoreCase("yes")) {
                    adapter.setData(new ArrayList(reservationItems), blockSize, dateHeight, new ArrayList(blockedTimes));
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new PartyGridAdapter(ReservationPartiesList.this,
                            new ArrayList(reservationItems), blockSize, dateHeight, new ArrayList(blockedTimes));
                    tableView.setAdapter(adapter);
                    float dp = getResources().getDisplayMetrics().density;
                    // Scroll to the clicked row, otherwise to a few rows before the current hour
                    int scrollPos = clickedIndex > 0 ? clickedIndex * blocks : currentHourRow * blocks;
                    tableView.scrollTo(0, (int) (scrollPos * dp));
                    needsRefresh = "no";
                }
            }
        });
    }

	
	/**
	 * Loads the day's parties synchronously for local midnight up to 24 hours later and sets
	 * pendingAction to 1, so later day changes reload this list. It refreshes the YearInfo
	 * descriptor from clickedDate and hands the list to the adapter for this device.
	 */
	private void loadDayParties() {
		pendingAction = 1;
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		GregorianCalendar calendar = new GregorianCalendar(); 
		try {
		 	calendar.setTime(format.parse(clickedDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		long start = calendar.getTimeInMillis();
		calendar.add(Calendar.HOUR, 24);
		long endTime = calendar.getTimeInMillis();
		// The where clause compares ETA milliseconds; results are ordered by the sort column and
		// then by ETA.
		displayedParties = dialogHelper.getServedPartyList(" ETA >=" + start
														+ " and ETA <" + endTime, " sort,ETA  ", "");
		if (eventAdapter == null) {
		    eventAdapter = new YearInfo();
		}
		
		// Splits clickedDate on "-" and shifts the month to 0-based: month "03" gives index 2,
		// which getMonthName turns into "Mar".
		String[] dateArray = clickedDate.split("-");
		Calendar cal = new GregorianCalendar(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
		
        eventAdapter.setId(cal.get(GregorianCalendar.DAY_OF_MONTH));
        eventAdapter.setTitle(getMonthName(cal.get(GregorianCalendar.MONTH)));
        eventAdapter.setLabel(NoshUtils.dayName(cal.get(Calendar.DAY_OF_WEEK) - 1));
        eventAdapter.setYear(cal.get(GregorianCalendar.YEAR));
        computeWeekdayOffset();
		partyList = new ArrayList(displayedParties);
		// "Except10InchTablet" devices get the party list adapter (type 0); all others get the
		// reservation adapter.
		if (deviceType.equalsIgnoreCase("Except10InchTablet"))
			setupAdapter(0);
		else
			setupAdapter(1);
	}

	/*Switch between the day's party list (1) and the reservations list.*/
	private void setViewMode(final int viewImageType) {
	    // In list mode on devices other than "Except10InchTablet", shows the day list frame, the
	    // header and the add button, hides the reservations layout, and refreshes the assignment
	    // labels.
	    if (viewImageType == 1) {
	        if (!deviceType.equalsIgnoreCase("Except10InchTablet")) {
	            FrameLayout listHeader = (FrameLayout) findViewById(ResourceIds.dayListFrame);
	            LinearLayout listHeader2 = (LinearLayout) findViewById(ResourceIds.reservationsLayout);
	            listHeader.setVisibility(View.VISIBLE);
	            headerLayout.setVisibility(View.VISIBLE);
	            listHeader2.setVisibility(View.GONE);
	            dialogView.setVisibility(View.VISIBLE);
	            updateAssignmentLabel();
	        } else {
	            // On "Except10InchTablet" devices, a waitlistState of 2 or 3 hides the header
	            // title.
	            int waitlistState = prefs.getInt("waitlistState", 0);
	            if (waitlistState == 3 || waitlistState == 2)
	                headerTitle.setVisibility(View.INVISIBLE);
	        }
	        loadDayParties();
	    } else {
	        // Grid mode hides the day list and header, shows the reservations layout and makes the
	        // add button INVISIBLE before the background load starts.
	        if (!deviceType.equalsIgnoreCase("Except10InchTablet")) {
	            FrameLayout listHeader = (FrameLayout) findViewById(ResourceIds.dayListFrame);
	            LinearLayout listHeader2 = (LinearLayout) findViewById(ResourceIds.reservationsLayout);
	            listHeader.setVisibility(View.GONE);
	            headerLayout.setVisibility(View.GONE);
	            listHeader2.setVisibility(View.VISIBLE);
	            dialogView.setVisibility(View.INVISIBLE);
	        }
	        loadReservationsAsync();
	    }
	}
	
	/*Registers the receivers and shows the saved list or calendar view.*/
	private void prepareScreen() {
		// The receiver is registered before the first view is loaded, so a data broadcast that
		// arrives during loading triggers a reload.
		registerReceivers();
		restoreFilterChecks();
		// The restored radio check only advances pendingCount, so the tablet's first view is
		// loaded here.
		if (isTablet)
			setViewMode(calendarView ? 0 : phaseFirst);
	}

	/*Shows the day list on 10 inch tablets, otherwise restores the radio selection.*/
	private void restoreFilterChecks() {
		if (deviceType.equals("Except10InchTablet"))
			setViewMode(1);
		else {
			// The listener is attached before check(), so the restored check goes through it and
			// raises the counter from 1 to 2 without switching views.
			pendingCount = 1;
			filterGroup.setOnCheckedChangeListener(checkedChangeListener);
			if (!calendarView) {
				filterGroup.check(R.id.reservation_view_list);
			} else {
				filterGroup.check(R.id.reservation_view_cal);
			}
		}
	}

	
	/*Updates the assignment header label and the status column visibility.*/
	private void updateAssignmentLabel() {
		// The assignment column label comes from "label_assignment". "Assignments", "Tables" and
		// "Staff" map to translations, "custom" uses "label_custom_assignment", and any other
		// value leaves the label empty. Both headers are looked up without null checks, so the
		// layout must contain them.
		TextView assignmentTextView = (TextView) findViewById(R.id.assign_tv);
		TextView arrivedDeclinedRemovedTextView = (TextView) findViewById(R.id.status_tv);
		if (prefs.getBoolean("wait_show_assignment", true))
			assignmentTextView.setVisibility(View.VISIBLE);
		else
			assignmentTextView.setVisibility(View.GONE);
		
		// When true, the column is shown. When false, GONE removes it.
		if (prefs.getBoolean("is_status", true))
			arrivedDeclinedRemovedTextView.setVisibility(View.VISIBLE);
		else
			arrivedDeclinedRemovedTextView.setVisibility(View.GONE);
		assignmentTextView
				.setText(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments") ? NoshUtils
						.getTranslation("waitlist_header_assign", appContext)
						: prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables") ? NoshUtils
								.getTranslation("tables_option", appContext)
								: prefs.getString("label_assignment", "Assignments")
										.equalsIgnoreCase("Staff") ? NoshUtils.getTranslation("staff_option",
										appContext) : prefs.getString("label_assignment", "Assignments")
										.equalsIgnoreCase("custom") ? prefs.getString("label_custom_assignment",
										"Assignments") : "");
		int waitlistState = prefs.getInt("waitlistState", 0);
	    if (waitlistState == 3 || waitlistState == 2)
	        headerTitle.setVisibility(View.INVISIBLE);
	}

	/*Saves the chosen sort settings and updates the sort label.*/
	private void handlePartyAction(ListPopup popup, final boolean triggerRefresh) {
	    // The sub-sort is read from whichever sub icon is visible, and the order from the first
	    // radio button of the main type's group. If neither icon of the size or room pair is
	    // visible, the previous selectedTime stays.
	    if (filterType.equalsIgnoreCase("abc")) {
	        selectedTime = "none";
	        selectedName = filterAllButton.isChecked() ? "asc" : "desc";
	    } else if (filterType.equalsIgnoreCase("size")) {
	    	if (declineIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "size_abc";
	    	} else if (removeIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "size_room";
	    	}
	        selectedName = filterWaitingButton.isChecked() ? "asc" : "desc";
	    } else if (filterType.equalsIgnoreCase("room")) {
			if (clearIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "room_abc";
	    	} else if (callIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "room_size";
	    	}
	        selectedName = filterDeclinedButton.isChecked() ? "asc" : "desc";
	    }
	    // Label examples: "abc" gives "Abc"; "size" with "size_room" gives the size translation,
	    // then " then ", then the room translation; a missing or "none" sub-sort reads " then
	    // ABC".
	    String str;
	    if (filterType.equalsIgnoreCase("abc")) {
	        str = "Abc";
	    } else if (filterType.equalsIgnoreCase("size")) {
	    	str = NoshUtils.getTranslation("resource_grid_size", appContext);
	    	if (selectedTime.isEmpty() || selectedTime.equalsIgnoreCase("none")) {
	    		str = str+" then ABC";
	    	} else {
	    		if (selectedTime.equalsIgnoreCase("size_abc"))
		    		str = str+" then ABC";
		    	if (selectedTime.equalsIgnoreCase("size_room"))
		    		str = str+" then "+NoshUtils.getTranslation("room_column", appContext);
	    	}
	    } else if (filterType.equalsIgnoreCase("room")) {
	    	str = NoshUtils.getTranslation("room_column", appContext);
	    	if (selectedTime.isEmpty() || selectedTime.equalsIgnoreCase("none")) {
	    		str = str+" then ABC";
	    	} else {
	    		if (selectedTime.equalsIgnoreCase("room_abc"))
			    	str = str+" then ABC";
			    if (selectedTime.equalsIgnoreCase("room_size"))
			    	str = str+" then "+NoshUtils.getTranslation("resource_grid_size", appContext);
	    	}
	    } else {
	    	str = "";
	    }
	    sortTypeText.setText(str);
	    // Three separate commit() calls write each key synchronously before the optional grid
	    // reload and the dismiss.
	    prefs.edit().putString(PREF_RESERVATION_MAIN_SORT_TYPE, filterType).commit();
	    prefs.edit().putString(PREF_RESERVATION_SUB_SORT_TYPE, selectedTime).commit();
	    prefs.edit().putString(PREF_RESERVATION_SORT_ORDER, selectedName).commit();
	    if (triggerRefresh) {
			  loadReservationsAsync();
	    }
	    popup.dismiss();
	}
	
	/*Pushes displayedParties to the current adapter.*/
	private void refreshListItems() {
		// On "Except10InchTablet" devices adapter3 must already exist; on other devices a missing
		// adapter2 is skipped.
		if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
			adapter3.setParties(displayedParties);
			adapter3.notifyDataSetChanged();
		} else {
		if (adapter2 != null) {
			adapter2.updateParties(displayedParties);
			adapter2.notifyDataSetChanged();
		}
		}
	}
	
	/*Removes parties whose status is empty.*/
	private void removeEmptyParties() {
		// Matches are collected first and removed together, so the list is not changed while it is
		// being walked. Every entry's status is read, so none may be null.
		if (displayedParties != null && displayedParties.size() > 0) {
			ArrayList removeList = new ArrayList();
			for (int i = 0; i < displayedParties.size(); i++) {
				WaitlistEntry curItem = (WaitlistEntry)displayedParties.get(i);
				if (curItem.getStatus().equalsIgnoreCase("")) {
					removeList.add(curItem);
				}
			}
			displayedParties.removeAll(removeList);
		}
	}
	
	/*Removes parties whose request id matches the given one.*/
	private void removePartyById(String partyId) {
		// Entries with a null or empty request id are kept. partyId itself must not be null.
		ArrayList removeList = new ArrayList();
		
		int i = 0;
		while (i < displayedParties.size()) {
			WaitlistEntry entry = (WaitlistEntry)displayedParties.get(i);
			if (entry.getPartyRequest() != null && entry.getPartyRequest().length() > 0) {
				if (partyId.equalsIgnoreCase(entry.getPartyRequest())) {
					removeList.add(entry);
				}
			}
			i++;
		}
		
		if (removeList.size() > 0) {
			displayedParties.removeAll(removeList);
		}		
	}
	
	/*Removes the parties matching the given party's request id and updates the adapter.*/
	private void refreshPartyEntry(WaitlistEntry oldParty) {
		// Removes entries matching oldParty's request id, then entries with an empty status. If
		// nothing is left, finish() is requested; it does not return, so the adapter refresh below
		// still runs.
		int i;
		ArrayList removeList = new ArrayList();
		for (i = 0; i < displayedParties.size(); i++) {
			WaitlistEntry item = (WaitlistEntry) displayedParties.get(i);
			if (item.getPartyRequest() != null) {
				if (oldParty.getPartyRequest().equalsIgnoreCase(item.getPartyRequest())) {
					removeList.add(item);
				}
			}
		}
		displayedParties.removeAll(removeList);
		removeEmptyParties();
		if (displayedParties.size() == 0) {
			finish();
		}
		if (deviceType.equalsIgnoreCase("Except10InchTablet"))
			adapter3.notifyDataSetChanged();
		else {
		padPartyList();
		refreshListItems();
		adapter2.notifyDataSetChanged();
		}
	}
	
	/*Hides the three status icons.*/
	private void resetSortState() {
		// These fields belong to the sort popup, so this method is called only from the popup's
		// listeners, after bindHeaderViews.
		defaultCheck.setVisibility(View.INVISIBLE);
		seatIcon.setVisibility(View.INVISIBLE);
		roomCheck.setVisibility(View.INVISIBLE);
	}
	
	/*Hides the action and filter panels.*/
	private void clearSelection() {
		// Hides all three sub panels; the header handlers call this before showing the panel they
		// own.
		if (defaultFilterPanel != null) 
			defaultFilterPanel.setVisibility(View.GONE);
		if (actionLayout != null)
		actionLayout.setVisibility(View.GONE);
		if (roomFilterPanel != null)
			roomFilterPanel.setVisibility(View.GONE);
	}

	/*Sets or refreshes the list adapter (0: party list, otherwise reservation list).*/
	private void setupAdapter(int viewType) {
		// The first call creates and attaches the adapter. Later calls pass in the current list,
		// which loadDayParties replaces on every load. Afterwards the pending and declined
		// requests are merged in, entries with an empty status are removed, and the adapter is
		// refreshed.
		if (viewType == 0) {
			if (adapter3 == null) {
				adapter3 = new PartyListAdapter(ReservationPartiesList.this, displayedParties, 0);
				listView.setAdapter(adapter3);
			} else {
				adapter3.setParties(displayedParties);
				adapter3.notifyDataSetChanged();
			}
		} else {
	        if (adapter2 == null) {
	            adapter2 = new ReservationAdapter(ReservationPartiesList.this, displayedParties);
	    	    listView.setAdapter(adapter2);
	        } else {
	            adapter2.updateParties(displayedParties);
	            adapter2.notifyDataSetChanged();
	        }

	    }
		reloadPartyLists();
		
		removeEmptyParties();
		if (!deviceType.equalsIgnoreCase("Except10InchTablet"))
			padPartyList();
	    refreshListItems();
	    
	}
	
	
	/*Registers the receiver for data, Wi-Fi warning and party resource broadcasts.*/
	private void registerReceivers() {
		// One receiver handles the data, Wi-Fi warning and resource popup actions. The branch for
		// the action runs first, and every receipt then stops the pull-to-refresh spinner.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ImageButton wifi = (ImageButton) findViewById(ResourceIds.btn_wifi);
				if (intent.getAction().equalsIgnoreCase("showWarning")) {
					wifi.setVisibility(View.VISIBLE);
					AppLogger.logEvent(appContext, "Wifi Icon", "WIFI icon shown - ReservationPartiesList");
				} else if (intent.getAction().equalsIgnoreCase("hideWarning")) {
					wifi.setVisibility(View.GONE);
					AppLogger.logEvent(appContext, "Wifi Icon", "WIFI icon hidden - ReservationPartiesList");
				} else if (intent.getAction().equalsIgnoreCase("open_party_resource_popup_reserve")) {
					// Clicks the view stored by setOpenPartySelectorView.
					clickSelectedRow();
				} else if (intent.getAction().equalsIgnoreCase(
						"update_party_resource_from_manage_resource_view_reserve")) {
					// The extras "selected_party" and "new_resource_str" must both be present. The
					// string is split on commas into the resource ids for the party.
					if (intent.getExtras() != null) {
						WaitlistEntry selectedParty = (WaitlistEntry) intent.getExtras().get("selected_party");
						String resourcesStr = intent.getExtras().getString("new_resource_str");
						ArrayList resourceArry = new ArrayList(new ArrayList(Arrays.asList(resourcesStr.split(","))));
						applyPartyList(resourceArry, selectedParty);
					}
				} else {
					// Any other action, which in this filter means only the data action, triggers
					// a reload. The grid reloads when the list is hidden, the device is not
					// "Except10InchTablet" and the day list has not been loaded; otherwise the day
					// list reloads.
					if (!listView.isShown() && !deviceType.equals("Except10InchTablet") && pendingAction != 1) {
			                loadReservationsAsync();
			          } else {
			        	  loadDayParties();
			          }
				}
				if (refreshLayout != null)
					refreshLayout.setRefreshing(false);
			}
		};
		
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("data_received_from_server");
		networkFilter.addAction("showWarning");
		networkFilter.addAction("hideWarning");
		networkFilter.addAction("open_party_resource_popup_reserve");
		networkFilter.addAction("update_party_resource_from_manage_resource_view_reserve");
		// From API 33 on, the receiver is registered on the application context as not exported.
		// onDestroy unregisters it from the same context.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(getApplicationContext(), networkReceiver, networkFilter, null, null,
					ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(networkReceiver, networkFilter);
        }
	}
	
	/*Shows the average time list popup.*/
	private void showAvgTimePicker(final View parent) {
		// Average time picker. List positions are 0-based while avgTimeIndex is 1-based, hence the
		// minus one for the highlighted row.
		final ListPopup popup;

		ArrayList options = new ArrayList();
		NoshUtils.fillWaitEstimateOptions(options, appContext);
		int selectedIndex = avgTimeIndex - 1;

		OptionListAdapter optionsAdapter = new OptionListAdapter(appContext, options, selectedIndex, "");
		popup = ListPopup.create(appContext, LayoutIds.avgTimePopup, 0, "");
		popup.listView.setAdapter(optionsAdapter);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		popup.configure(NoshUtils.getTranslation("cal_view_avg_time_occupied", appContext), 300, 0, false);
		popup.show(parent);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.release();
			}
		});
		popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
				// (position + 1) * 30 / 30 equals position + 1, so row 0 saves 1 (5 min) and row 3
				// saves 4 (30 min).
				int duration = (position + 1) * 30 / 30;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("avg_time", duration);
				editor.apply();
				avgTimeIndex = duration;
				String timeStr = "";
				switch (avgTimeIndex) {
				case 1 : 
					timeStr = "5 min";
					break;
				case 2 : 
					timeStr = "10 min";
					break;
				case 3 : 
					timeStr = "15 min";
					break;
				case 4 : 
					timeStr = "30 min";
					break;
				case 5 : 
					timeStr = "45 min";
					break;
				case 6 : 
					timeStr = "1 hr";
					break;
				case 7 : 
					timeStr = "1 hr 30 min";
					break;
				case 8 : 
					timeStr = "2 hr";
					break;
				case 9 : 
					timeStr = "2 hr 30 min";
					break;
				case 10 : 
					timeStr = "3 hr";
					break;
				case 11 : 
					timeStr = "3 hr 30 min";
					break;
				case 12 : 
					timeStr = "4 hr";
					break;
				case 13 : 
					timeStr = "4 hr 30 min";
					break;
				case 14 : 
					timeStr = "5 hr";
					break;
				}
				timeStr = timeStr.replace(" min", " "+NoshUtils.getTranslation("app_min", ReservationPartiesList.this)).replace(" hr", " "+NoshUtils.getTranslation("app_hr", appContext));
				avgTimeText.setText(timeStr);
				avgTimeSummary.setText(timeStr);
				// The saved value takes effect through a grid reload. The options popover is also
				// closed if it is showing.
				loadReservationsAsync();
				if (optionsPopup != null && optionsPopup.isShown()) {
					optionsPopup.dismiss(true);
				}
				popup.dismiss();
			}
		});
		// Scrolls so the current choice sits about three rows from the top: index 6 selects row 3,
		// and indexes up to 3 do not scroll.
		int half = 3;
		if (selectedIndex > half)
			popup.listView.setSelection(selectedIndex - half);
		
	}
	
	/*Shows the ETA picker for a party, preset to its current ETA.*/
	private void updatePartyTime(View parent, WaitlistEntry party, String type) {
		// ETA picker. The day wheel lists 365 days starting today, and the other wheels use the
		// hour, minute and AM/PM arrays. Each wheel is preset to the party's current ETA.
		ListPopup popup = ListPopup.create(appContext, LayoutIds.etaPickerPopup, 0, "");

		String[] hours = appContext.getResources().getStringArray(ArrayRes.etaHours);
		String[] minutes = appContext.getResources().getStringArray(ArrayRes.etaMinutes);
		String[] ampm = appContext.getResources().getStringArray(ArrayRes.etaAmPm);
		
		Locale locale = Locale.US;
		
		 // Start date for the day wheel
        Calendar calendar = Calendar.getInstance(locale);
             
        WheelView month = (WheelView) popup.contentView.findViewById(ResourceIds.etaDayWheel);
        WheelView hour = (WheelView) popup.contentView.findViewById(ResourceIds.etaHourWheel);
        WheelView min = (WheelView) popup.contentView.findViewById(ResourceIds.etaMinuteWheel);
        WheelView ampmWheel = (WheelView) popup.contentView.findViewById(ResourceIds.etaAmPmWheel);
		month.setViewAdapter(new DayAdapter(appContext, calendar));
		hour.setViewAdapter(new DateWheelAdapter(appContext, hours, hours[0]));
		min.setViewAdapter(new DateWheelAdapter(appContext, minutes, minutes[0]));
		ampmWheel.setViewAdapter(new DateWheelAdapter(appContext, ampm, ampm[0]));
		popup.configure(NoshUtils.getTranslation("waitlist_eta_section_header", appContext), 0, 220, false);
				
		final TextView doneButton;
		doneButton = (TextView) popup.contentView.findViewById(ResourceIds.doneButton);
		Date eta = party.getEstimatedArrivalTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(party.getEstimatedArrivalTime());
		int monthV = cal.get(Calendar.MONTH);
		int dayV = cal.get(Calendar.DAY_OF_MONTH);
		int weekday = (cal.get(Calendar.DAY_OF_WEEK)) - 1;
		int yearV = cal.get(Calendar.YEAR);
		
		String dateStr = NoshUtils.monthName(monthV)+" "+dayV;
		
		// The hour comes from the 12-hour "hh" format, 1 to 12, to match the values in the hour
		// array.
		int hourV = Integer.parseInt(new SimpleDateFormat("hh", locale).format(eta));
		int minV = cal.get(Calendar.MINUTE);		
		String amPm = new SimpleDateFormat("aa", locale).format(eta);
		
		
		// Selects the first hour option equal to the ETA hour; with no match, the wheel stays
		// where it was.
		for (int i = 0; i < hours.length; i++) {
			if (hourV == Integer.valueOf(hours[i])) {
				hour.setCurrentItem(i);
				break;
			}
		}
		
		// Select the matching minute, or the one just below it
		for (int i = 0; i < minutes.length; i++) {
			// A minute past the last option selects the last option.
			if (minV > Integer.valueOf(minutes[minutes.length-1])) {
				min.setCurrentItem(minutes.length-1);
				break;
			}
			// A minute with no exact option takes the option below it. With options 0, 15, 30 and
			// 45, minute 20 selects 15 and minute 50 selects 45.
			if (minV == Integer.valueOf(minutes[i])) {
				min.setCurrentItem(i);
				break;
			} 
			if (minV < Integer.valueOf(minutes[i])) {
				min.setCurrentItem(i-1);
				break;
			} 
			
		}
		
		// The AM/PM text is matched ignoring case.
		for (int i = 0; i < ampm.length; i++) {
			if (amPm.equalsIgnoreCase(ampm[i])) {
				ampmWheel.setCurrentItem(i);
				break;
			}
		}
		
		// Finds the day wheel index by comparing the "MMM d" text of each of the next 365 days
		// with dateStr. An ETA outside that range leaves the day wheel where it was.
		DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
		for (int i = 0 ; i < 365; i++) {
			Calendar newCal = Calendar.getInstance();
			newCal.add(Calendar.DAY_OF_YEAR, i);
			String date = format.format(newCal.getTime());
			if (date.equalsIgnoreCase(dateStr)) {
				month.setCurrentItem(i);
				break;
			}
		}
		if (doneButton != null) {
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(NoshUtils.getTranslation("action_done", this));
			// Done rebuilds the ETA from today plus the day index. The hour is taken modulo 12 and
			// PM adds 12, so "12" AM gives 0, "12" PM gives 12 and "3" PM gives 15. Seconds and
			// milliseconds are zeroed.
			doneButton.setOnClickListener(v -> {
				// Build the new ETA from the day, hour, minute and AM/PM wheels
				Calendar newEta = Calendar.getInstance();
				newEta.add(Calendar.DAY_OF_YEAR, month.getCurrentItem());
				int newHour = Integer.parseInt(hours[hour.getCurrentItem()]) % 12;
				if (ampm[ampmWheel.getCurrentItem()].equalsIgnoreCase("PM")) {
					newHour += 12;
				}
				newEta.set(Calendar.HOUR_OF_DAY, newHour);
				newEta.set(Calendar.MINUTE, Integer.parseInt(minutes[min.getCurrentItem()]));
				newEta.set(Calendar.SECOND, 0);
				newEta.set(Calendar.MILLISECOND, 0);
				createReservation(popup, newEta.getTime(), party);
			});
		} 		
		popup.show(parent);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.release();
			}
		});
	}
		
	/*Saves the new ETA for the party and posts the edit to the server.*/
	final void createReservation(final ListPopup popup, final Date newDate, final WaitlistEntry entry) {
		// Sets newDate as the party's ETA, stamps the modified date and saves the party locally
		// before building the edit request from the same object. It then logs and queues the
		// request, hides calendarTable, reloads the grid and closes the picker.
		entry.setEstimatedArrivalTime(newDate);
		entry.setModifiedDate(new Date());
		dialogHelper.updatePartyDetails(entry);
		PostRequest pRequest = new PostRequest(appContext,
				dialogHelper.buildUpdateParams(entry, false), false,
				PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
		List parameters;
		parameters = pRequest.getParameters();
		NameValue nv = new NameValue("party_id", entry.getEntryId());
		parameters.add(nv);
		pRequest.setParameters(parameters);
		pRequest.setObjectId(entry.getEntryId());
		pRequest.setRestaurantData(true);
		AppLogger.logEvent(appContext, "Edit Party API call While Calendar time change", "AT:- Calender time change daily calender view [" + pRequest.getParameters() + "]");
		PostRequestStore requestStore = new PostRequestStore(appContext);
		requestStore.sendRequest(pRequest);
		reloadCalendar();
		loadReservationsAsync();
		popup.dismiss();	
	}
	
	/*Opens the party details screen to edit the party.*/
	public void selectCustomer(WaitlistEntry party) {
		// Opens PartyDetailsFinal in reservation edit mode: code 12 for waiting parties, 15 for
		// every other status.
		if (party.getStatus().equals("waiting")) {
			Intent intent = new Intent(this, PartyDetailsFinal.class);
			intent.putExtra("party", party);
			intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
			((Activity) appContext).startActivityForResult(intent, 12);
		} else {
			Intent intent = new Intent(appContext,PartyDetailsFinal.class);
			intent.putExtra("party", party);
			intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
			((Activity) appContext).startActivityForResult(intent, 15);
		}
		reloadCalendar();
	}


    /**
     * Fills the shared views for a tap on grid slot timeIndex. A tableIndex of -100 means the
     * totals row; any other value picks the column names[tableIndex] and grid row tableIndex + 2.
     * The method works out the slot's time window, looks up matching parties, wires the pick and
     * create buttons, and finally shows calendarTable with a slide-in.
     */
    public void highlightCell(final int timeIndex, final int tableIndex) {

        ArrayList names = new ArrayList();
        ResourceRepository resRepo = new ResourceRepository(appContext);

        // Column names come from the filter when it is set. Otherwise they are every resource in
        // resource mode, or the "tablenumbers" JSON array in table mode. A malformed array leaves
        // the list empty.
        if (tableNameList.size() > 0) {
            names.addAll(tableNameList);
        } else {
            // if table names filter is empty, display either number of tables set
            // or full list of reservation tables
            if(isPro && hasResources){
                // in resource mode, get resources
                ArrayList<ResourceItem> arrAllResources = resRepo.querySummaries("abc", 0L, "", "asc", "", 0).getPrimary();
                for (int i = 0; i < arrAllResources.size(); i++) {
                    names.add(arrAllResources.get(i).getResourceId());
                }
            }else{
                // in non-resource mode, get tables from tablenumbers preferences string
                String tablenumbers = prefs.getString("tablenumbers", "").trim();

                if (tablenumbers.length() > 0) {
                    try {
                        JSONArray tables = new JSONArray(tablenumbers);
                        for (int i = 0; i < tables.length(); i++) {
                            names.add(tables.get(i).toString());
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
        // In resource mode the names are re-sorted by the saved preferences, the same way the
        // resource popup sorts them, before tableIndex is used to pick one.
        if (isPro && hasResources) {
            // go through each of these items, get the size= priority, categoryName=category
            // and resourceName = displayname
            RoomRepository roomRepo = new RoomRepository(ReservationPartiesList.this);
            // create a list of sortable items
            ArrayList<SortableItem> slist = new ArrayList<SortableItem>();
            for (int i = 0; i < names.size(); i++) {
                SortableItem li = new SortableItem();
                if(isPro) {
                    li.setTitle((String) names.get(i));
                    ResourceItem resourceItem = resRepo.getResourceByResourceId((String) names.get(i));
                    li.setCode(resourceItem.getDisplayName());
                    li.setPriority(resourceItem.getSize());
                    String roomName=roomRepo.getRoomNameForResource((String) names.get(i));
                    li.setCategory(roomName);
                }else{
                    li.setCode((String) names.get(i));
                }
                slist.add(li);
            }

            // now sort the list based on the correct order
            if(isPro) {
                String mainSort = prefs.getString("reserve_main_sorting_type", "abc");
                String subSort = prefs.getString("reserve_sub_sorting_type", "none");
                String sortOrder = prefs.getString("reserve_sorting_order_type", "asc");
                if (sortOrder.equalsIgnoreCase("asc")) {
                    if (mainSort.equalsIgnoreCase("abc")) {
                        Collections.sort(slist, SortableItem.BY_CODE);
                    } else if (subSort.equals("size_abc")) {
                        Collections.sort(slist, SortableItem.BY_PRIORITY_CODE);
                    } else if (subSort.equals("size_room")) {
                        Collections.sort(slist, SortableItem.BY_PRIORITY_CATEGORY);
                    } else if (subSort.equals("room_abc")) {
                        Collections.sort(slist, SortableItem.BY_CATEGORY_CODE);
                    } else if (subSort.equals("room_size")) {
                        Collections.sort(slist, SortableItem.BY_CATEGORY_PRIORITY);
                    }
                } else {
                    // sort desc
                    if (mainSort.equalsIgnoreCase("abc")) {
                        Collections.sort(slist, SortableItem.BY_CODE_DESC);
                    } else if (subSort.equals("size_abc")) {
                        Collections.sort(slist, SortableItem.BY_PRIORITY_CODE_DESC);
                    } else if (subSort.equals("size_room")) {
                        Collections.sort(slist, SortableItem.BY_PRIORITY_DESC_CATEGORY);
                    } else if (subSort.equals("room_abc")) {
                        Collections.sort(slist, SortableItem.BY_CATEGORY_DESC_CODE);
                    } else if (subSort.equals("room_size")) {
                        Collections.sort(slist, SortableItem.BY_CATEGORY_DESC_PRIORITY);
                    }
                }
            }

            // then re-create the names list
            names.clear();
            for (SortableItem si : slist) {
                names.add(si.getTitle());
            }
        }
        // All views below belong to the activity layout and are looked up again on every call.
        final LinearLayout tableCellLayout = (LinearLayout) findViewById(ResourceIds.tableCellLayout);
        final LinearLayout resourceNextTimeLayout = (LinearLayout) findViewById(ResourceIds.resourceNextTimeLayout);
        final LinearLayout containerInfoPickDelete = (LinearLayout) findViewById(ResourceIds.containerInfoPickDelete);
        final LinearLayout active = (LinearLayout) findViewById(ResourceIds.active);
        Button textTableNum = (Button) findViewById(ResourceIds.textTableNum);
        AutoResizeTextView tvTitle = (AutoResizeTextView) findViewById(ResourceIds.tvTitle);
        TextView textGroupsTitle = (TextView) findViewById(ResourceIds.textGroupsTitle);
        TextView txtViewDuration = (TextView) findViewById(ResourceIds.txtViewDuration);
        TextView resourceNextTime = (TextView) findViewById(ResourceIds.resourceNextTime);
        TextView resourceNextName = (TextView) findViewById(ResourceIds.resourceNextName);
        TextView resourceNextCapacity = (TextView) findViewById(ResourceIds.resourceNextCapacity);
        ImageButton btCreateNew = (ImageButton) findViewById(ResourceIds.btCreateNew);
        ImageButton btPick = (ImageButton) findViewById(ResourceIds.btPick);
        final TextView getTextETAView = (TextView) findViewById(ResourceIds.textETA);
        final TextView getTextNameView = (TextView) findViewById(ResourceIds.textName);
        final TextView getTextCapacityView = (TextView) findViewById(ResourceIds.textCapacity);

        // Row 0 is the time header, and its cells run one ahead of the slot index. The subtitle
        // holds "h:mm" and the title "am" or "pm".
        ItemTable rowHeader = (ItemTable) reservationItems.get(0);
        ItemTable.Cell time = rowHeader.getCell(timeIndex + 1);
        String h = time.getSubtitle();
        String h1[] = h.split(":");
        int hour = Integer.valueOf(h1[0]);
        int minutes = Integer.valueOf(h1[1]);

        // Maps the time increment index to minutes: 0 is 5, 1 is 10, 2 is 15, 3 is 20, 4 is 30,
        // and anything else is 60.
        int timeIncrementIndex = prefs.getInt("time_inc", 4);
        int timeIncrementValue = 30;
        if (timeIncrementIndex == 0) {
            timeIncrementValue = 5;
        } else if (timeIncrementIndex == 1) {
            timeIncrementValue = 10;
        } else if (timeIncrementIndex == 2) {
            timeIncrementValue = 15;
        } else if (timeIncrementIndex == 3) {
            timeIncrementValue = 20;
        } else if (timeIncrementIndex == 4) {
            timeIncrementValue = 30;
        } else {
            timeIncrementValue = 60;
        }

        // put in pm if needed- that's why we need hours minutes
        if (time.getTitle().equals("am")) {
            // 12 am becomes 0. Any pm hour below 12 gains 12, so 3 pm becomes 15 and 12 pm stays
            // 12.
            if (hour == 12) {
                hour = 0;
            }
        } else {
            if (hour < 12) {
                hour += 12;
            }
        }

        // get the start and end time
        Calendar calStartTime = Calendar.getInstance();

        try {
            calStartTime.setTime((new SimpleDateFormat("yyyy-MM-dd", Locale.US)).parse(this.clickedDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get start time
        calStartTime.set(Calendar.HOUR_OF_DAY, hour);
        calStartTime.set(Calendar.MINUTE, minutes);

        int reservationTimeAvg = 0;

        /*
        check the average time for a reservation.
        If no average else, then it's the same as the time increment selected.
        If the average is longer than the time increment,
        then you need to subtract the time increment—rounded down—from the average duration,
        and then subtract the remainder from the starting time (time clicked on).
        Round down to match the actual start time. reservationTimeAvg is the time to add.
        But you have to subtract that from calStartTime!
        */

        int averageTimeIncrementIndex = prefs.getInt("avg_time", 4);
        // The average duration counts only when "total_column" is 1. In that case indexes 1 to 14
        // map to 5 to 300 minutes, and index 4 keeps the default of 30.
        int averageTimeIncrementValue = 30;
        if (prefs.getInt("total_column", 0) == 1) {
            switch (averageTimeIncrementIndex) {
                case 1:
                    averageTimeIncrementValue = 5;
                    break;
                case 2:
                    averageTimeIncrementValue = 10;
                    break;
                case 3:
                    averageTimeIncrementValue = 15;
                    break;
                case 5:
                    averageTimeIncrementValue = 45;
                    break;
                case 6:
                    averageTimeIncrementValue = 60;
                    break;
                case 7:
                    averageTimeIncrementValue = 90;
                    break;
                case 8:
                    averageTimeIncrementValue = 120;
                    break;
                case 9:
                    averageTimeIncrementValue = 150;
                    break;
                case 10:
                    averageTimeIncrementValue = 180;
                    break;
                case 11:
                    averageTimeIncrementValue = 210;
                    break;
                case 12:
                    averageTimeIncrementValue = 240;
                    break;
                case 13:
                    averageTimeIncrementValue = 270;
                    break;
                case 14:
                    averageTimeIncrementValue = 300;
                    break;
            }

            // set to be the correct value
            reservationTimeAvg = averageTimeIncrementValue;
        }


        // find start time, which is subtraction of reservation and time inc
        if (reservationTimeAvg > timeIncrementValue) {
            // Example with 30-minute slots and a 90-minute average at 19:00: the start moves back
            // 60 minutes to 18:00, minutesBetween returns 0, and the window runs 18:00 to 19:30.
            // With a 45-minute average, the start first moves to 18:45; minutesBetween then
            // returns 15, so the start becomes 18:30 on a slot boundary and the average becomes
            // 60, ending at 19:30.
            long startTime = calStartTime.getTimeInMillis();

            int toSubtractFirst = -reservationTimeAvg + timeIncrementValue;
            calStartTime.add(Calendar.MINUTE, toSubtractFirst);

            // now, compare this amount to the actual start time
            long newStartTime = calStartTime.getTime().getTime();
            int toSubtractSecond = (int) minutesBetween(startTime, newStartTime, timeIncrementValue);

            if (toSubtractSecond > 0) {
                calStartTime.add(Calendar.MINUTE, -toSubtractSecond);
                // need the value as if in reservationTimeAvg, so add the difference
                // back in
                reservationTimeAvg += toSubtractSecond;
            }
        } else {
            // An average no longer than the slot is dropped, so the window is just the slot: 19:00
            // to 19:30 with 30-minute slots.
            reservationTimeAvg = 0;
        }

        // Both ends are "yyyy-MM-dd HH:mm" strings. The start uses clickedDate, while the end
        // takes its date from the calendar, so a window that crosses midnight ends on the next
        // day. The fixed width of these strings lets the SQL below compare them as text.
        String startTimeString = this.clickedDate + " " + this.padTwoDigits(calStartTime.get(Calendar.HOUR_OF_DAY)) + ":" + this.padTwoDigits(calStartTime.get(Calendar.MINUTE));

        // now get the end time.  If an average duration applies, add the reservationTimeAvg otherwise the timeIncrementValue
        if (reservationTimeAvg > 0) {
            calStartTime.add(Calendar.MINUTE, reservationTimeAvg);
        } else {
            calStartTime.add(Calendar.MINUTE, timeIncrementValue);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd ", Locale.US);
        String reservationTime = fmt.format(calStartTime.getTime()) + this.padTwoDigits(calStartTime.get(Calendar.HOUR_OF_DAY)) + ":" + this.padTwoDigits(calStartTime.get(Calendar.MINUTE));

        // The slot button shows the header text, such as "7:30 pm".
        textTableNum.setText(time.getSubtitle() + " " + time.getTitle());

        final String reservationTimeTitle = this.clickedDate + " " + time.getSubtitle() + " " + time.getTitle();

        // Totals row: hides the panels specific to a table, colors the button with the first
        // status color, and shows counts from row 1, where the title is the people count and the
        // subtitle the group count.
        if (tableIndex == -100) {
            tableCellLayout.setVisibility(View.INVISIBLE);

            if (txtViewDuration != null) {
                txtViewDuration.setVisibility(View.GONE);
            }

            resourceNextTimeLayout.setVisibility(View.INVISIBLE);
            containerInfoPickDelete.setVisibility(View.INVISIBLE);
            AppConstants.ResourceStatusColor cnst = AppConstants.ResourceStatusColor.values()[0];
            //Assigning autoColorCode by text and bg color
            String textColor = cnst.getTextColor();
            String bgColor = cnst.getBgColor();
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(2, Color.parseColor(textColor));
            shape.setColor(Color.parseColor(bgColor));
            Button autoColorBtn = textTableNum;
            autoColorBtn.setBackground(shape);

            // get this time
            GregorianCalendar rightNow = new GregorianCalendar();

            Calendar formattedDate = new GregorianCalendar();
            // The slot time is parsed from clickedDate plus the "h:mm am" header, uppercased to
            // suit the "a" pattern. If parsing fails, the current time is kept; it is not after
            // now, so the slot shows as inactive.
            SimpleDateFormat isoDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
            try {
                formattedDate.setTime(isoDateFormat.parse(reservationTimeTitle.toUpperCase()));
            } catch (Exception e) {
            }
            final Date finalReservationDate = formattedDate.getTime();

            if (formattedDate.after(rightNow)) {
                // not before today
                active.setVisibility(View.VISIBLE);
            } else {
                // older date, don't show it
                active.setVisibility(View.INVISIBLE);
            }

            ItemTable rowLabels = (ItemTable) reservationItems.get(1);


            ItemTable.Cell cell = rowLabels.getCell(timeIndex + 1);
            final String cellData = cell.getSubtitle();

            // An empty subtitle means the slot has no reservations. A non-empty subtitle must
            // parse as an integer for the groups line.
            if (cellData.isEmpty()) {
                tvTitle.setText(com.velmerex.list.NoshList.util.NoshUtils.getTranslation("no_reservations",ReservationPartiesList.this));
                textGroupsTitle.setVisibility(View.INVISIBLE);
                containerInfoPickDelete.setVisibility(View.INVISIBLE);
            } else {
                // non-empty cell
                containerInfoPickDelete.setVisibility(View.VISIBLE);

                // first line is "x people"
                tvTitle.setText(cell.getTitle() + " " + com.velmerex.list.NoshList.util.NoshUtils.getTranslation("reservation_list_people",ReservationPartiesList.this));

                // The groups line appears only when there is more than one group and waitlistState
                // is 0 or 1.
                int waitlistState = prefs.getInt("waitlistState", 0);
                // groups title
                if (Integer.parseInt(cell.getSubtitle()) > 1 && (waitlistState == 1 || waitlistState == 0)) {
                    //groups mode
                    textGroupsTitle.setText(cell.getSubtitle() + " " + com.velmerex.list.NoshList.util.NoshUtils.getTranslation("reservation_list_groups",ReservationPartiesList.this));
                    textGroupsTitle.setVisibility(View.VISIBLE);
                } else {
                    textGroupsTitle.setVisibility(View.INVISIBLE);
                }
                // ETA is stored in milliseconds. Dividing by 1000 and formatting in local time
                // gives text that compares with the window strings, including the start and
                // excluding the end.
                String whereClause = "ETA is not null and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
                final ArrayList tempData = this.dialogHelper.getActivePartyList(whereClause, "ETA", "");
                // The pick button receives every party in the window, in ETA order.
                btPick.setOnClickListener(new CustomerPickClick(ReservationPartiesList.this, tempData));
            }

            // Add button for the totals row. For isPro accounts the day and hour limits are
            // checked when the button is tapped; business hours then decide which confirmations
            // appear before AddPartyPrimary opens with the slot's time.
            btCreateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);
                    ContentValues partyInfo = new ContentValues();
                    String schedulingRuleMessage = "";
                    Calendar cal = new GregorianCalendar();

                    if (isPro) {
                        // check the business hours for limits
                        cal.setTime(finalReservationDate);
                        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

                        BusinessHoursRepository bhRepo = new BusinessHoursRepository(appContext);
                        int mgd = bhRepo.getMgd(dayOfWeek);
                        int mpd = bhRepo.getMpd(dayOfWeek);
                        int mgh = bhRepo.getMgh(dayOfWeek);
                        int mph = bhRepo.getMph(dayOfWeek);

                        // can get person count or group count, keep track of both, though we'd
                        //  only display one message.  We need to track these in case there
                        // are multiple.
                        // first, check the full day limits, then the 1 hour limits

                        // group per day limit
                        String mostRestrictive = "";
                        boolean groupsDayBreached = false;
                        boolean peopleDayBreached = false;
                        boolean groupsHourBreached = false;
                        boolean peopleHourBreached = false;

                        int numberBroken = 0;

                        // Unlike getReservationWarning, no party size is known here, so the people
                        // limits are compared with >= against the booked count alone.
                        if (mgd > -1 || mpd > -1) {
                            // find out the day start and end, and compare
                            // to the number of people and groups per day in order
                            // to know if we should lock this out
                            HashMap<String,Integer> hm=dialogHelper.getDayCounts(clickedDate);
                            if (mgd > -1) {
                                if (hm.get("groups")>= mgd) {
                                    partyInfo.put("groupsDay", hm.get("groups"));
                                    mostRestrictive = "groupsday";
                                    numberBroken += 1;
                                    groupsDayBreached = true;
                                }
                            }
                            if (mpd > -1) {
                                if (hm.get("people")>= mpd) {
                                    partyInfo.put("peopleDay", hm.get("people"));
                                    if (mostRestrictive.isEmpty()) {
                                        mostRestrictive = "peopleday";
                                    }
                                    numberBroken += 1;
                                    peopleDayBreached = true;
                                }
                            }
                        }
                        if (mgh > -1 || mph > -1) {
                            // get the duration reservation for a party
                            // create a date using the original date, and add the duration
                            // then find the groups and people breakage counts
                            HashMap<String,Integer> hm=dialogHelper.getDurationCounts(finalReservationDate);

                            if (mgh > -1) {
                                if (hm.get("groups")>= mgh) {
                                    partyInfo.put("groupsHour", hm.get("groups"));
                                    if (mostRestrictive.isEmpty()) {
                                        mostRestrictive = "groupshour";
                                    }
                                    numberBroken += 1;
                                    groupsHourBreached = true;
                                }
                            }
                            if (mph > -1) {
                                if (hm.get("people")>= mph) {
                                    partyInfo.put("peopleHour", hm.get("people"));
                                    if (mostRestrictive.isEmpty()) {
                                        mostRestrictive = "peoplehour";
                                    }
                                    numberBroken += 1;
                                    peopleHourBreached = true;
                                }
                            }
                        }

                        // if we're over 1, use the most restrictive
                        // displayed message.  If we're over more than 1, display
                        // the number of limits you would be over if you add the reservation

                        // message based on mostRestrictive
                        switch (mostRestrictive) {
                            case "groupsday":
                                int groupsDay = Integer.parseInt(partyInfo.get("groupsDay").toString());
                                schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "groupsday", groupsDay, mgd);
                                break;
                            case "peopleday":
                                int peopleDay = Integer.parseInt(partyInfo.get("peopleDay").toString());
                                schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "peopleday", peopleDay, mpd);
                                break;
                            case "groupshour":
                                int groupsHour = Integer.parseInt(partyInfo.get("groupsHour").toString());
                                schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "groupshour", groupsHour, mgh);
                                break;
                            case "peoplehour":
                                int peopleHour = Integer.parseInt(partyInfo.get("peopleHour").toString());
                                schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "peoplehour", peopleHour, mph);
                                break;
                        }
                        // if the number is > 1, it's important to tell the user so they know that
                        // further rules are being violated.
                        if (numberBroken > 1) {

                            String ruleText = "";
                            switch (mostRestrictive) {
                                case "peopleday":
                                    if (groupsHourBreached) {
                                        ruleText += "groups per hour";
                                    }
                                    if (peopleHourBreached) {
                                        if (!ruleText.isEmpty()) {
                                            ruleText += ", ";
                                        }
                                        ruleText += "people per hour";
                                    }
                                    break;
                                case "groupsday":
                                    if (peopleDayBreached) {
                                        ruleText += "people per day";
                                    }
                                    if (groupsHourBreached) {
                                        if (!ruleText.isEmpty()) {
                                            ruleText += ", ";
                                        }
                                        ruleText += "groups per hour";
                                    }
                                    if (peopleHourBreached) {
                                        if (!ruleText.isEmpty()) {
                                            ruleText += ", ";
                                        }
                                        ruleText += "people per hour";
                                    }
                                    break;
                                case "groupshour":
                                    if (peopleHourBreached) {
                                        ruleText += "people per hour";
                                    }
                                    break;
                            }
                            final String multipleScheduling = com.velmerex.list.NoshList.util.NoshUtils.getTranslation("multiple_rules",ReservationPartiesList.this);
                            if (multipleScheduling.isEmpty()) {
                                schedulingRuleMessage += " You would also be over the limit for:";
                            } else {
                                schedulingRuleMessage += " " + multipleScheduling;
                            }


                            schedulingRuleMessage += " " + ruleText;
                        }
                    }

                    // if there's no business hours for this,  it's closed.
                    // so we need to allow the user to decide whether to cancel
                    // and whether to exceed the scheduling limits
                    boolean available = isDateAvailable(finalReservationDate, "slot");
                    // A closed slot asks first, and if limits are also hit a second dialog asks
                    // again. The businessHoursAlerted and SchedulingAlerted extras record which
                    // prompts were answered. Every path saves "waitTimeEtaString" as "eta" and
                    // starts AddPartyPrimary with code 14, which onActivityResult reloads on.
                    if (!available) {
                        // tell them it's closed but allow override
                        final String ruleText = schedulingRuleMessage;
                        new AlertDialog.Builder(appContext)
                                .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                .setMessage(NoshUtils.getTranslation("outside_business_hours",ReservationPartiesList.this))
                                .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        if (ruleText.isEmpty()) {
                                            Intent in = new Intent(appContext,
                                                    AddPartyPrimary.class);
                                            if (isTablet || isPro) {
                                                in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                            }
                                            in.putExtra("businessHoursAlerted", true);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("waitTimeEtaString", "eta");
                                            editor.apply();
                                            in.putExtra("ReservationDate", reservationTimeTitle);
                                            ReservationPartiesList.this.reloadCalendar();
                                            ReservationPartiesList.this.startActivityForResult(in, 14);
                                        } else {
                                            // closed, but over limit - display that message
                                            new AlertDialog.Builder(appContext)
                                                    .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                                    .setMessage(ruleText)
                                                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            Intent in = new Intent(appContext,
                                                                    AddPartyPrimary.class);
                                                            if (isTablet || isPro) {
                                                                in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                                            }
                                                            in.putExtra("SchedulingAlerted", "true");
                                                            in.putExtra("businessHoursAlerted", true);
                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putString("waitTimeEtaString", "eta");
                                                            editor.apply();
                                                            in.putExtra("ReservationDate", reservationTimeTitle);
                                                            ReservationPartiesList.this.reloadCalendar();
                                                            ReservationPartiesList.this.startActivityForResult(in, 14);
                                                            return;
                                                        }
                                                    }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                                        }
                                    }
                                }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                    } else if (!schedulingRuleMessage.isEmpty()) {
                        // don't check scheduling alerted since this rule is checked here
                        new AlertDialog.Builder(appContext)
                                .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                .setMessage(schedulingRuleMessage)
                                .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent in = new Intent(appContext,
                                                AddPartyPrimary.class);
                                        if (isTablet || isPro) {
                                            in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                        }
                                        in.putExtra("SchedulingAlerted", "true");
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("waitTimeEtaString", "eta");
                                        editor.apply();
                                        in.putExtra("ReservationDate", reservationTimeTitle);
                                        ReservationPartiesList.this.reloadCalendar();
                                        ReservationPartiesList.this.startActivityForResult(in, 14);
                                        return;
                                    }
                                }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                    } else {
                        // save ETA date
                        Intent in = new Intent(appContext,
                                AddPartyPrimary.class);
                        if (isTablet || isPro) {
                            in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("waitTimeEtaString", "eta");
                        editor.apply();
                        in.putExtra("ReservationDate", reservationTimeTitle);

                        ReservationPartiesList.this.reloadCalendar();
                        ReservationPartiesList.this.startActivityForResult(in, 14);
                    }
                }
            });

            // disable the reservation on the entire grid box, it doesn't do anything.
            textTableNum.setOnClickListener(null);
        } else {
            // display content
            final String reservationTimeStartTime = reservationTimeTitle;
            tvTitle.setOnClickListener(null);
            // Rows 0 and 1 are the header and the totals, so column tableIndex reads row
            // tableIndex + 2.
            ItemTable rowLabels = (ItemTable) reservationItems.get(tableIndex + 2);


            ItemTable.Cell cell = rowLabels.getCell(timeIndex + 1);
            String colorCodeTextColor = "";
            String colorCodeBgColor = "";
            // Enabled cells use the second status color and keep the slot button. All other cells
            // use the first color and lose the button's click.
            if (cell.isEnabled()) {
                AppConstants.ResourceStatusColor cnst = AppConstants.ResourceStatusColor.values()[1];

                //Assigning autoColorCode by text and bg color
                colorCodeTextColor = cnst.getTextColor();
                colorCodeBgColor = cnst.getBgColor();
            } else {
                AppConstants.ResourceStatusColor cnst = AppConstants.ResourceStatusColor.values()[0];

                //Assigning autoColorCode by text and bg color
                colorCodeTextColor = cnst.getTextColor();
                colorCodeBgColor = cnst.getBgColor();

                textTableNum.setOnClickListener(null);
            }
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(2, Color.parseColor(colorCodeTextColor));
            shape.setColor(Color.parseColor(colorCodeBgColor));
            Button autoColorBtn = textTableNum;
            autoColorBtn.setBackground(shape);
            // A non-empty cell title means a reservation sits in the slot.
            if (!cell.getTitle().isEmpty()) {
                tableCellLayout.setVisibility(View.VISIBLE);
                containerInfoPickDelete.setVisibility(View.VISIBLE);
            } else {
                tableCellLayout.setVisibility(View.INVISIBLE);
                if (txtViewDuration != null) {
                    txtViewDuration.setVisibility(View.GONE);
                }
                containerInfoPickDelete.setVisibility(View.INVISIBLE);
            }

            ArrayList tempData1 = new ArrayList();
            WaitlistEntry pi = null;
            // Resource mode finds parties through the resource's position, used as the
            // PARTYRESOURCEINFO key. An unflagged cell shows the first party that is not removed;
            // if there is none, reloadCalendar runs and the method returns before the table is
            // shown. A flagged cell shows the first party in the window.
            if (isPro && hasResources) {
                // get the party for this resource using the particular resource selected
                String whereClause = "";
                ResourceItem resourceItem = resRepo.getResourceByResourceId((String) names.get(tableIndex));
                // get the reservations for this time block
                if (!cell.getTitle().isEmpty()) {
                    whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getPosition() + " and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
                    tempData1 = this.dialogHelper.getPartiesByResourceQuery(whereClause);
                    if (!cell.isFlagged()) {
                        // not blocked, so get the first one not removed
                        whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getPosition() + " and PARTY.STATUS<>'removed' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
                        ArrayList<WaitlistEntry> tempData3 = this.dialogHelper.getPartiesByResourceQuery(whereClause);
                        if (tempData3 != null && tempData3.size() > 0) {
                            pi = tempData3.get(0);
                        } else {
                            reloadCalendar();
                            return;
                        }
                    } else {
                        // blocked,  so we can use the first one
                        pi = (WaitlistEntry) tempData1.get(0);
                    }
                    getTextNameView.setText(pi.getName());

                    // Display party duration only if duration feature is enabled
                    if (durationRulesEnabled && txtViewDuration != null) {
                        // Duration text: 135 minutes gives hr 2 and min 15, printed as "2 hr  15
                        // mins" with two spaces; 45 gives "45 mins". A zero or negative duration
                        // hides the line.
                        if (pi.getEstimatedServeDuration() > 0) {
                            txtViewDuration.setVisibility(View.VISIBLE);

                            int duration = pi.getEstimatedServeDuration();
                            int hr = duration / 60;
                            int min = duration % 60;

                            String durationStr = "";
                            if (hr > 0) {
                                durationStr = hr + " hr ";
                            }

                            if (!durationStr.isEmpty()) {
                                durationStr += " ";
                            }
                            durationStr += min + " mins";

                            txtViewDuration.setText("Estimated Duration: " + durationStr);
                        } else {
                            txtViewDuration.setVisibility(View.GONE);
                            txtViewDuration.setText("");
                        }
                    }

                    getTextCapacityView.setText(pi.getNotes());
                    getTextETAView.setText(NoshUtils.formatTime12(pi.getEstimatedArrivalTime()));
                }

                // get the next reservation for today later
                whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getPosition() + " and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime') >= '" + reservationTime + "' and strftime('%Y-%m-%d', PARTY.ETA/1000, 'unixepoch','localtime') = '" + this.clickedDate + "' and PARTY.status = 'waiting'";
                // Next booking: the first waiting party for this resource that starts at or after
                // the window's end on the same day.
                ArrayList<WaitlistEntry> entries = this.dialogHelper.getPartiesByResourceQuery(whereClause);
                if (entries != null && entries.size() > 0) {
                    WaitlistEntry pi2 = entries.get(0);
                    resourceNextName.setText(pi2.getName());
                    resourceNextCapacity.setText(pi2.getNotes());
                    resourceNextTime.setText(NoshUtils.formatTime12(pi2.getEstimatedArrivalTime()));
                    resourceNextTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    resourceNextTimeLayout.setVisibility(View.INVISIBLE);
                }

                tvTitle.setText(resRepo.getResourceNameByResourceId((String) names.get(tableIndex)));
                // The size caption comes from "groups_measured_text" when that preference is set,
                // otherwise from the size translation.
                String gridName = prefs.getString("groups_measured_text",NoshUtils.getTranslation("resource_grid_size",ReservationPartiesList.this));
                textGroupsTitle.setText(gridName + ": " + resourceItem.getSize());
                textGroupsTitle.setVisibility(View.VISIBLE);
            } else {
                // get the reservation for this time block
                String whereClause = "";
                if (!cell.getTitle().isEmpty()) {
                    // Table mode matches TABLENUM against the column name, with single quotes
                    // doubled for the SQL literal, so "Patio's" becomes 'Patio''s'.
                    whereClause = "ETA is not null and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "' and TABLENUM ='" + ((String) names.get(tableIndex)).replace("'", "''") + "'";
                    tempData1 = this.dialogHelper.getActivePartyList(whereClause, "ETA", "");

                    if (!cell.isFlagged()) {
                        // not blocked, so get the first one not removed
                        whereClause = "ETA is not null and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "' and TABLENUM ='" + ((String) names.get(tableIndex)).replace("'", "''") + "' and status<>'removed'";
                        ArrayList<WaitlistEntry> tempData3 = this.dialogHelper.getActivePartyList(whereClause, "ETA", "");
                        if (tempData3 != null && tempData3.size() > 0) {
                            pi = tempData3.get(0);
                        } else {
                            reloadCalendar();
                            return;
                        }
                    } else {
                        pi = (WaitlistEntry) tempData1.get(0);
                    }

                    getTextNameView.setText(pi.getName());
                    // Display party duration only if duration feature is enabled
                    if (durationRulesEnabled && txtViewDuration != null) {
                        txtViewDuration.setVisibility(View.VISIBLE);
                        txtViewDuration.setText("Estimated Duration: " + pi.getEstimatedServeDuration() + " mins");
                    }
                    getTextCapacityView.setText(pi.getNotes());
                    getTextETAView.setText(NoshUtils.formatTime12(pi.getEstimatedArrivalTime()));
                }
                whereClause = "ETA is not null and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime') >= '" + reservationTime + "' and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + this.clickedDate + "' and TABLENUM ='" + ((String) names.get(tableIndex)).replace("'", "''") + "' and status = 'waiting'";
                ArrayList tempData2 = this.dialogHelper.getActivePartyList(whereClause, "ETA", "");
                if (tempData2 != null && tempData2.size() > 0) {
                    WaitlistEntry pi2 = (WaitlistEntry) tempData2.get(0);
                    resourceNextName.setText(pi2.getName());
                    resourceNextCapacity.setText(pi2.getNotes());
                    resourceNextTime.setText(NoshUtils.formatTime12(pi2.getEstimatedArrivalTime()));
                    resourceNextTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    resourceNextTimeLayout.setVisibility(View.INVISIBLE);
                }

                // Table mode shows the table name as the title and hides the size line.
                tvTitle.setText((String) names.get(tableIndex));
                textGroupsTitle.setVisibility(View.INVISIBLE);
            }
            Date formattedDateTime;
            // Actions need both a reservation title and a party row. Flagged cells read
            // "Cancelled" and lose the slot click; other cells let the slot button pick among the
            // window's parties. Past slots hide the active panel and drop the slot click.
            if (!cell.getTitle().isEmpty() && pi != null) {
                // if there's no DB info, we shouldn't allow modifying
                // get this time
                GregorianCalendar rightNow = new GregorianCalendar();
                GregorianCalendar formattedDate = new GregorianCalendar();
                SimpleDateFormat isoDate = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                try {
                    formattedDate.setTime(isoDate.parse(reservationTimeStartTime.toUpperCase()));
                } catch (Exception e) {
                }
                formattedDateTime = formattedDate.getTime();

                // set to visible
                containerInfoPickDelete.setVisibility(View.VISIBLE);
                TextView btnScheduledReservation = (TextView) findViewById(ResourceIds.btnScheduledReservation);
                if (cell.isFlagged()) {
                    textTableNum.setOnClickListener(null);
                    btnScheduledReservation.setText(NoshUtils.getLocalizedString("cancelled",ReservationPartiesList.this,"Cancelled"));
                } else {
                    // button is active and can pick
                    btnScheduledReservation.setText(NoshUtils.getTranslation("label_scheduled",ReservationPartiesList.this));
                    textTableNum.setOnClickListener(new CustomerPickIndexClick(ReservationPartiesList.this, tempData1, timeIndex));

                }

                if ((formattedDate).after(rightNow)) {
                    // not before today
                    active.setVisibility(View.VISIBLE);
                } else {
                    // older date, don't show it, and disable the button
                    active.setVisibility(View.INVISIBLE);
                    textTableNum.setOnClickListener(null);
                }

                // Pick button for a table or resource cell, given every party in the window.
                btPick.setOnClickListener(new SingleCustomerPickClick(ReservationPartiesList.this, tempData1));
            } else {
                // no reservation in this cell
                textTableNum.setOnClickListener(null);
                containerInfoPickDelete.setVisibility(View.INVISIBLE);

                // if time is before now, inactive: otherwise, active
                // get this time
                GregorianCalendar rightNow = new GregorianCalendar();

                Calendar formattedDate = new GregorianCalendar();
                SimpleDateFormat isoDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                try {
                    formattedDate.setTime(isoDateFormat.parse(reservationTimeStartTime.toUpperCase()));
                } catch (Exception e) {
                }
                formattedDateTime = formattedDate.getTime();

                if (formattedDate.after(rightNow)) {
                    // not before today
                    active.setVisibility(View.VISIBLE);
                } else {
                    // older date, don't show it
                    active.setVisibility(View.INVISIBLE);
                }
            }
            // figure out the date
            final Date finalReservationDate = formattedDateTime;
            // The column name becomes the ReservationTableNumber extra for the add screen.
            final String finalTablename = (String) names.get(tableIndex);

            // for reservations, check the scheduling rules for adding and editing

            // get rule info and then check them.
            // put the "mostRestrictive" tag in here and compare
            ContentValues partyInfo = new ContentValues();
            // Limits are checked once, when the cell is tapped, and the resulting message is
            // captured for the add button to use later.
            String schedulingRuleMessage = "";
            Calendar cal = new GregorianCalendar();
            cal.setTime(finalReservationDate);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // we then figure out the most restrictive and use that for the rule.
            if (isPro) {
                BusinessHoursRepository bhRepo = new BusinessHoursRepository(appContext);
                int mgd = bhRepo.getMgd(dayOfWeek);
                int mpd = bhRepo.getMpd(dayOfWeek);

                int mgh = bhRepo.getMgh(dayOfWeek);
                int mph = bhRepo.getMph(dayOfWeek);

                // can get person count or group count, keep track of both, though we'd
                //  only display one message.  We need to track these in case there
                // are multiple.
                // first, check the full day limits, then the 1 hour limits

                // group per day limit
                String mostRestrictive = "";
                boolean groupsDayBreached = false;
                boolean peopleDayBreached = false;
                boolean groupsHourBreached = false;
                boolean peopleHourBreached = false;

                int numberBroken = 0;

                if (mgd > -1 || mpd > -1) {
                    // find out the day start and end, and compare
                    // to the number of people and groups per day in order
                    // to know if we should lock this out
                    HashMap<String,Integer> hm=dialogHelper.getDayCounts(clickedDate);
                    if (mgd > -1) {
                        if (hm.get("groups")>= mgd) {
                            partyInfo.put("groupsDay", hm.get("groups"));
                            mostRestrictive = "groupsday";
                            numberBroken += 1;
                            groupsDayBreached = true;
                        }
                    }
                    if (mpd > -1) {
                        if (hm.get("people")>= mpd) {
                            partyInfo.put("peopleDay", hm.get("people"));
                            if (mostRestrictive.isEmpty()) {
                                mostRestrictive = "peopleday";
                            }
                            numberBroken += 1;
                            peopleDayBreached = true;
                        }
                    }
                }
                if (mgh > -1 || mph > -1) {
                    // get the duration reservation for a party
                    // create a date using the original date, and add the duration
                    // then find the groups and people breakage counts
                    HashMap<String,Integer> hm=dialogHelper.getDurationCounts(finalReservationDate);

                    if (mgh > -1) {
                        if (hm.get("groups")>= mgh) {
                            partyInfo.put("groupsHour", hm.get("groups"));
                            if (mostRestrictive.isEmpty()) {
                                mostRestrictive = "groupshour";
                            }
                            numberBroken += 1;
                            groupsHourBreached = true;
                        }
                    }
                    if (mph > -1) {
                        if (hm.get("people") >= mph) {
                            partyInfo.put("peopleHour", hm.get("people"));
                            if (mostRestrictive.isEmpty()) {
                                mostRestrictive = "peoplehour";
                            }
                            numberBroken += 1;
                            peopleHourBreached = true;
                        }
                    }
                }

                // if we're over 1, use the most restrictive
                // displayed message.  If we're over more than 1, display
                // the number of limits you would be over if you add the reservation

                // message based on mostRestrictive
                switch (mostRestrictive) {
                    case "groupsday":
                        int groupsDay = Integer.parseInt(partyInfo.get("groupsDay").toString());
                        schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "groupsday", groupsDay, mgd);
                        break;
                    case "peopleday":
                        int peopleDay = Integer.parseInt(partyInfo.get("peopleDay").toString());
                        schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "peopleday", peopleDay, mpd);
                        break;
                    case "groupshour":
                        int groupsHour = Integer.parseInt(partyInfo.get("groupsHour").toString());
                        schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "groupshour", groupsHour, mgh);
                        break;
                    case "peoplehour":
                        int peopleHour = Integer.parseInt(partyInfo.get("peopleHour").toString());
                        schedulingRuleMessage = com.velmerex.list.NoshList.util.NoshUtils.getSchedulingRuleMessage(ReservationPartiesList.this, "peoplehour", peopleHour, mph);
                        break;
                }
                // if the number is > 1, it's important to tell the user so they know that
                // further rules are being violated.
                if (numberBroken > 1) {

                    String ruleText = "";
                    switch (mostRestrictive) {
                        case "peopleday":
                            if (groupsHourBreached) {
                                ruleText += "groups per hour";
                            }
                            if (peopleHourBreached) {
                                if (!ruleText.isEmpty()) {
                                    ruleText += ", ";
                                }
                                ruleText += "people per hour";
                            }
                            break;
                        case "groupsday":
                            if (peopleDayBreached) {
                                ruleText += " people per day";
                            }
                            if (groupsHourBreached) {
                                if (!ruleText.isEmpty()) {
                                    ruleText += ", ";
                                }
                                ruleText += "groups per hour";
                            }
                            if (peopleHourBreached) {
                                if (!ruleText.isEmpty()) {
                                    ruleText += ", ";
                                }
                                ruleText += "people per hour";
                            }
                            break;
                        case "groupshour":
                            if (peopleHourBreached) {
                                ruleText += "people per hour";
                            }
                            break;
                    }
                    final String multipleScheduling = com.velmerex.list.NoshList.util.NoshUtils.getTranslation("multiple_rules",ReservationPartiesList.this);
                    if (multipleScheduling.isEmpty()) {
                        schedulingRuleMessage += " You would also be over the limit for:";
                    } else {
                        schedulingRuleMessage += " " + multipleScheduling;
                    }


                    schedulingRuleMessage += " " + ruleText;
                }
            }

            final String ruleText = schedulingRuleMessage;
            // Add button for a table or resource cell. It checks the monthly cap first, then
            // business hours and the captured limit message, and finally opens AddPartyPrimary
            // with the slot time and the column name.
            btCreateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);

                    SharedPreferences sharedPrefs = prefs;
                    // The plan name loses "plan" in three casings and is trimmed, so "US Plan"
                    // becomes "US". Tablets and plans other than "us" or "usa" can always add.
                    // Otherwise this month's count must stay below the maximum, default 100: a
                    // count of 99 allows the add, while 100 shows the limit dialog.
                    String httpDomain = sharedPrefs.getString("plan_name", "us").replace("plan", "").replace("Plan", "").replace("PLAN", "").trim();

                    int totalPartiesOfCurrentMonth = sharedPrefs.getInt("totalPartiesOfCurrentMonth", 0);
                    int maxPartiesCanAddInMonth = sharedPrefs.getInt("maxPartiesCanAddInMonth", 100);
                    boolean allowToAdd = false;

                    if (isTablet || !(httpDomain.equalsIgnoreCase("us") || httpDomain.equalsIgnoreCase("usa"))) {
                        allowToAdd = true;
                    } else if (totalPartiesOfCurrentMonth < maxPartiesCanAddInMonth) {
                        allowToAdd = true;
                    }


                    if (allowToAdd) {
                        // First check to see if this is restricted based on business hours or
                        // other rules. If so, HALT, and prompt the user so they can take action.
                        boolean available = isDateAvailable(finalReservationDate, "slot");
                        final String ruleTextCopy = ruleText;
                        if (!available) {
                            // tell them it's potentially closed
                            new AlertDialog.Builder(appContext)
                                    .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                    .setMessage(NoshUtils.getTranslation("outside_business_hours",ReservationPartiesList.this))
                                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (ruleTextCopy.isEmpty()) {
                                                // save ETA date
                                                Intent in = new Intent(appContext,
                                                        AddPartyPrimary.class);
                                                if (isPro || isTablet) {
                                                    in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                                }
                                                in.putExtra("businessHoursAlerted", true);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("waitTimeEtaString", "eta");
                                                editor.apply();
                                                in.putExtra("ReservationDate", reservationTimeStartTime);
                                                in.putExtra("ReservationTableNumber", finalTablename);

                                                ReservationPartiesList.this.reloadCalendar();
                                                ReservationPartiesList.this.startActivityForResult(in, 14);
                                            } else {
                                                // closed, but over limit - display that message
                                                new AlertDialog.Builder(appContext)
                                                        .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                                        .setMessage(ruleTextCopy)
                                                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                // save ETA date
                                                                Intent in = new Intent(appContext,
                                                                        AddPartyPrimary.class);
                                                                if (isPro || isTablet) {
                                                                    in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                                                }
                                                                in.putExtra("SchedulingAlerted", "true");
                                                                in.putExtra("businessHoursAlerted", true);
                                                                SharedPreferences.Editor editor = prefs.edit();
                                                                editor.putString("waitTimeEtaString", "eta");
                                                                editor.apply();
                                                                in.putExtra("ReservationDate", reservationTimeStartTime);
                                                                in.putExtra("ReservationTableNumber", finalTablename);

                                                                ReservationPartiesList.this.reloadCalendar();
                                                                ReservationPartiesList.this.startActivityForResult(in, 14);
                                                                return;
                                                            }
                                                        }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                                            }
                                        }
                                    }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                        } else {
                            // Disables the button briefly a second time before opening the add
                            // screen.
                            NoshUtils.disableViewBriefly(v);
                            if (ruleTextCopy.isEmpty()) {
                                // save ETA date
                                Intent in = new Intent(appContext,
                                        AddPartyPrimary.class);

                                if (isPro || isTablet) {
                                    in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                }
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("waitTimeEtaString", "eta");
                                editor.apply();
                                in.putExtra("ReservationDate", reservationTimeStartTime);
                                in.putExtra("ReservationTableNumber", finalTablename);

                                ReservationPartiesList.this.reloadCalendar();
                                ReservationPartiesList.this.startActivityForResult(in, 14);
                            } else {
                                // over limit - display that message
                                new AlertDialog.Builder(appContext)
                                        .setTitle(NoshUtils.getTranslation("auto_adding_reservation",ReservationPartiesList.this))
                                        .setMessage(ruleTextCopy)
                                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationPartiesList.this), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // save ETA date
                                                Intent in = new Intent(appContext,
                                                        AddPartyPrimary.class);

                                                if (isPro || isTablet) {
                                                    in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                                }
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("waitTimeEtaString", "eta");
                                                editor.apply();
                                                in.putExtra("SchedulingAlerted", "true");
                                                in.putExtra("ReservationDate", reservationTimeStartTime);
                                                in.putExtra("ReservationTableNumber", finalTablename);

                                                ReservationPartiesList.this.reloadCalendar();
                                                ReservationPartiesList.this.startActivityForResult(in, 14);
                                                return;


                                            }
                                        }).setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationPartiesList.this), null).show();
                            }
                        }
                    } else {
                        // Limit dialog. Its two buttons open web pages; if that fails, the page
                        // address is shown as a message. Either way the dialog closes.
                        final Dialog alertTrialEndedDialog = new Dialog(ReservationPartiesList.this);
                        alertTrialEndedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertTrialEndedDialog.setContentView(LayoutIds.alertTrialEnded);

                        final TextView redeemCode;
                        redeemCode = (TextView) alertTrialEndedDialog.findViewById(ResourceIds.redeemCode);
                        redeemCode.setText("You have served " + maxPartiesCanAddInMonth + " parties this month. Upgrade to premium for unlimited parties, as well many more features.");

                        final Button invitePromoCode = (Button) alertTrialEndedDialog.findViewById(ResourceIds.invitePromoCode);
                        final Button checkmySpot = (Button) alertTrialEndedDialog.findViewById(ResourceIds.checkmySpot);
                        invitePromoCode.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/premium"));
                                    ReservationPartiesList.this.startActivity(intent);
                                } catch (Exception e) {
                                    com.velmerex.list.NoshList.util.NoshUtils.showMessage("Please go to " + "https://www.app-vendor.example/premium", ReservationPartiesList.this);
                                }
                                alertTrialEndedDialog.dismiss();
                            }
                        });

                        checkmySpot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = "https://www.app-vendor.example/account?place_id=" + prefs.getLong("placeId", 0);
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    ReservationPartiesList.this.startActivity(intent);
                                } catch (Exception e) {
                                    com.velmerex.list.NoshList.util.NoshUtils.showMessage("Please go to " + url, ReservationPartiesList.this);
                                }
                                alertTrialEndedDialog.dismiss();
                            }
                        });


                        alertTrialEndedDialog.show();
                    }
                }


            });

        }


        // show table, animated
        if (!this.calendarTable.isShown()) {
            // Shows calendarTable with the slide-in animation if it is hidden; reloadCalendar
            // hides it again.
            this.calendarTable.setVisibility(View.VISIBLE);
            this.calendarTable.startAnimation(this.slideInAnimation);
        }
    }

    /**
     * Redraws the grid; the grid adapter must already exist.
     */
    public void refreshGrid() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Stores the given resource ids on the party and saves it through updateWaitingParty, which
     * acts only on waiting parties, then sends the data-received broadcast.
     */
    public void applyPartyList(ArrayList parties, WaitlistEntry party) {
        party.setResourcesAllocated(parties);
        updateWaitingParty(party);
        NoshUtils.sendDataReceivedBroadcast(appContext);
    }

    /**
     * Opens AddPartyPrimary prefilled from a remote request, for the day on screen and the
     * request's assignment, with request code 20. onActivityResult then replaces the entry with
     * the same request id.
     */
    public void openAddParty(Party party) {
        Intent addPartyIntent = new Intent(appContext, AddPartyPrimary.class);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("waitTimeEtaString", "eta");
        editor.apply();

        addPartyIntent.putExtra("AddedPartyRequest", party);
        addPartyIntent.putExtra("ReservationDate", clickedDate);
        addPartyIntent.putExtra("ReservationTableNumber", party.getPartyAssign());
        reloadCalendar();
        startActivityForResult(addPartyIntent, 20);
    }

    /**
     * Returns the minutes by which endTimeInMillis lies after timeInMillis minus avgTime, or 0
     * when it does not. Start 19:00, end 18:45 and 30 give 18:30 and 15 minutes; an end of 18:00
     * gives 0. highlightCell passes the slot length as avgTime.
     */
    public long minutesBetween(long timeInMillis, long endTimeInMillis, int avgTime) {
        Calendar onlyDate = Calendar.getInstance();
        onlyDate.setTime(new Date(timeInMillis));
        Calendar onlyDateEnd = Calendar.getInstance();
        onlyDateEnd.setTime(new Date(endTimeInMillis));

        onlyDate.add(Calendar.MINUTE, -avgTime);

        if (onlyDate.before(onlyDateEnd)) {
            return (onlyDateEnd.getTimeInMillis() - onlyDate.getTimeInMillis()) / 1000 / 60;
        }
        return 0;
    }

    /**
     * Acts only while calendarTable is showing. It hides the table with the slide-out, clears the
     * grid selection, and refreshes the grid with the current rows and a slot list read
     * synchronously. While the table is hidden, nothing is refreshed.
     */
    public void reloadCalendar() {
        if (calendarTable != null && calendarTable.isShown()) {
            calendarTable.setVisibility(View.GONE);
            calendarTable.startAnimation(slideOutAnimation);
            ArrayList slotKeys = dialogHelper.getAvailableTimeSlots(clickedDate);
            int sizeCode = prefs.getInt("block_size", 1);
            int increment = prefs.getInt("time_inc", 4);
            // Same mapping from index to minutes as the loader, so 30-minute slots give 48 rows.
            increment = increment == 0 ? 5 : increment == 1 ? 10 : increment == 2 ? 15 : increment == 3 ? 20 : increment == 4 ? 30 : 60;
            this.adapter.resetSelection();
            this.adapter.setData(reservationItems, sizeCode, 1440 / increment, slotKeys);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * These PartyPopupView callbacks take no action in this activity.
     */
    public void onPartiesLoaded(ArrayList arrayList) {

    }

    public void onLoadStarted() {

    }

    public void onLoadFinished() {

    }

    @Override
    public void onPopoverWillShow(PartyPopupView listPopupWindow) {

    }

    @Override
    public void onPopoverDidDismiss(PartyPopupView listPopupWindow) {

    }

    @Override
    public void onPopoverWillDismiss(PartyPopupView listPopupWindow) {

    }

    public void onSettingsReset() {

    }

    @Override
    public void onPopoverDidShow(PartyPopupView listPopupWindow, int popoverId) {

    }

    /**
     * Fills the options popover's rows once it shows (PartyPopupView calls it on its delegate).
     */
    @Override
    public void buildColorSwatches() {
        // Average time row: shows the saved "avg_time" label and opens the same picker as the
        // toolbar labels.
        View avgTimeButton = (RelativeLayout) findViewById(ResourceIds.avg_time_row);
        final TextView avgTimeLabel = (TextView) avgTimeButton.findViewById(ResourceIds.avg_time_value);
        avgTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvgTimePicker(avgTimeLabel);
                reloadCalendar();
            }
        });
        int savedTime = prefs.getInt("avg_time", 4);
        String avgTimeValue = "";
        switch (savedTime) {
            case 1: avgTimeValue = "5 min"; break;
            case 2: avgTimeValue = "10 min"; break;
            case 3: avgTimeValue = "15 min"; break;
            case 4: avgTimeValue = "30 min"; break;
            case 5: avgTimeValue = "45 min"; break;
            case 6: avgTimeValue = "1 hr"; break;
            case 7: avgTimeValue = "1 hr 30 min"; break;
            case 8: avgTimeValue = "2 hr"; break;
            case 9: avgTimeValue = "2 hr 30 min"; break;
            case 10: avgTimeValue = "3 hr"; break;
            case 11: avgTimeValue = "3 hr 30 min"; break;
            case 12: avgTimeValue = "4 hr"; break;
            case 13: avgTimeValue = "4 hr 30 min"; break;
            case 14: avgTimeValue = "5 hr"; break;
        }
        avgTimeValue = avgTimeValue.replace(" min", " " + NoshUtils.getTranslation("app_min",this)).replace(" hr", " " + NoshUtils.getTranslation("app_hr",this));
        avgTimeLabel.setText(avgTimeValue);

        // Box size row: "block_size" 0 is small, 1 medium and 2 large. Picking an option saves the
        // index, reloads the grid and closes the options popover. The row label falls back to
        // English only in the pick handler, when the translation is empty.
        View sizeButton = (RelativeLayout) findViewById(ResourceIds.box_size_row);
        final TextView sizeLabel = (TextView) findViewById(ResourceIds.box_size_value);
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList sizeList = new ArrayList();
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_small",appContext));
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_medium",appContext));
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_large",appContext));
                int sizeIndex = prefs.getInt("block_size", 1);
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, sizeList, sizeIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float dpHeight = 1300.f;
                int height = Math.round(dpHeight * metrics.density);

                sizePopup.configure(NoshUtils.getTranslation("cal_view_size_of_box", appContext), 250, 0,false);
                sizePopup.show(sizeLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sizePopup.release();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectedString = "";
                        if (position == 0)
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_small",appContext);
                        else if (position == 1)
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_medium",appContext);
                        else
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_large",appContext);
                        if (selectedString.isEmpty())
                            selectedString = position == 0 ? "Small" : position == 1 ? "Medium" : "Large";
                        ((TextView) findViewById(ResourceIds.box_size_value)).setText(selectedString);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("block_size", position);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.dismiss(true);
                        sizePopup.dismiss();
                    }
                });
                reloadCalendar();
            }
        });
        int blockSize = prefs.getInt("block_size", 1);
        String size = blockSize == 0 ? "Small" : blockSize == 1 ? "Medium" : "Large";

        if (size.equalsIgnoreCase("small"))
            size = NoshUtils.getTranslation("cal_view_size_of_box_small",this);
        else if (size.equalsIgnoreCase("medium"))
            size = NoshUtils.getTranslation("cal_view_size_of_box_medium",this);
        else
            size = NoshUtils.getTranslation("cal_view_size_of_box_large",this);

        ((TextView) findViewById(ResourceIds.box_size_value)).setText(size);

        // Time increment row: "time_inc" indexes 0 to 5 mean 5, 10, 15, 20, 30 and 60 minutes. The
        // list scrolls so a saved index above 3 sits three rows down.
        View incrementButton = (RelativeLayout) findViewById(ResourceIds.time_increment_row);
        final TextView incrementLabel = (TextView) findViewById(ResourceIds.time_increment_value);
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList incList = new ArrayList();
                NoshUtils.fillPartyTimeOptions(incList,appContext);
                int incSelectedPos = prefs.getInt("time_inc", 4);
                OptionListAdapter incAdapter = new OptionListAdapter(appContext, incList, incSelectedPos, "");
                final ListPopup listPopupWindow = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                listPopupWindow.listView.setAdapter(incAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);


                String descrStr = NoshUtils.getTranslation("cal_view_time_increment",appContext);
                listPopupWindow.configure(descrStr, 250, 0,false);
                listPopupWindow.show(incrementLabel);
                listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        listPopupWindow.release();
                    }
                });
                listPopupWindow.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selected = position == 0 ? "5 min" : position == 1 ? "10 min" : position == 2 ? "15 min" :
                                position == 3 ? "20 min" : position == 4 ? "30 min" : "60 min";
                        selected = selected.replace(" min", " " + NoshUtils.getTranslation("app_min",ReservationPartiesList.this));
                        ((TextView) findViewById(ResourceIds.time_increment_value)).setText(selected);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("time_inc", position);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.dismiss(true);
                        listPopupWindow.dismiss();
                    }
                });
                if (incSelectedPos > 3) {
                    listPopupWindow.listView.setSelection(incSelectedPos - 3);
                }
                reloadCalendar();
            }
        });
        int timeInc = prefs.getInt("time_inc", 4);

        String tIncString = timeInc == 0 ? "5 min" : timeInc == 1 ? "10 min" : timeInc == 2 ? "15 min" :
                timeInc == 3 ? "20 min" : timeInc == 4 ? "30 min" : "60 min";
        tIncString = tIncString.replace(" min", " " + NoshUtils.getTranslation("app_min",this));
        ((TextView) findViewById(ResourceIds.time_increment_value)).setText(tIncString);

        // Total column row: 0 is arrivals and 1 is scheduled. Setting needsRefresh to "yes" makes
        // the next grid load build a new adapter. highlightCell counts the average duration only
        // in scheduled mode.
        View totalColumnButton = (RelativeLayout) findViewById(ResourceIds.total_column_row);
        final TextView totalColumnLabel = (TextView) totalColumnButton.findViewById(ResourceIds.total_column_value);
        totalColumnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList sizeList = new ArrayList();
                sizeList.add(NoshUtils.getTranslation("arrivals",ReservationPartiesList.this));
                sizeList.add(NoshUtils.getTranslation("scheduled",ReservationPartiesList.this));


                int selectedIndex = prefs.getInt("total_column", 0);
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, sizeList, selectedIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                sizePopup.configure(NoshUtils.getTranslation("total_column",appContext), 250, 0,false);
                sizePopup.show(totalColumnLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sizePopup.release();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String label = NoshUtils.getTranslation("arrivals",appContext);
                        if (position == 1) {
                            label = NoshUtils.getTranslation("scheduled",appContext);
                        }
                        totalColumnLabel.setText(label);
                        needsRefresh = "yes";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("total_column", position);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.dismiss(true);
                        sizePopup.dismiss();
                        reloadCalendar();
                    }
                });
            }
        });
        String defTotal = NoshUtils.getTranslation("arrivals",appContext);
        int indexTotal = prefs.getInt("total_column", 0);

        totalColumnLabel.setText(indexTotal == 1 ? NoshUtils.getTranslation("scheduled",appContext) : defTotal);

        // Display names row. The boolean "display_names_daily_cal_view" is true for On, the option
        // at position 0.
        View smsButton = (RelativeLayout) findViewById(ResourceIds.display_names_row);
        if (!this.smsEnabled)
            smsButton.setVisibility(View.GONE);
        final TextView smsLabel = (TextView) smsButton.findViewById(ResourceIds.display_names_value);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList names = new ArrayList();
                names.add(NoshUtils.getTranslation("confirmation_text_settings_on", appContext));
                names.add(NoshUtils.getTranslation("confirmation_text_settings_off", appContext));

                int selectedIndex = prefs.getBoolean("display_names_daily_cal_view", true) ? 0 : 1;
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, names, selectedIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                sizePopup.configure(NoshUtils.getTranslation("display_names", appContext), 250, 0,false);
                sizePopup.show(smsLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sizePopup.release();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String label = NoshUtils.getTranslation("confirmation_text_settings_on", appContext);
                        boolean showDisplayName = true;
                        if (position == 1) {
                            label = NoshUtils.getTranslation("confirmation_text_settings_off", appContext);
                            showDisplayName = false;
                        }
                        smsLabel.setText(label);
                        // A change makes the next grid load build a new adapter, so the grid
                        // redraws with or without names.
                        needsRefresh = "yes";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("display_names_daily_cal_view", showDisplayName);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.dismiss(true);
                        sizePopup.dismiss();
                        reloadCalendar();
                    }
                });
            }
        });
        String smsDefault = NoshUtils.getTranslation("confirmation_text_settings_on", appContext);
        int smsIndex = prefs.getBoolean("display_names_daily_cal_view", true) ? 0 : 1;
        smsLabel.setText(smsIndex == 0 ? smsDefault : NoshUtils.getTranslation("confirmation_text_settings_off", appContext));

        // The titles and subtitles of the popover rows are translated on every call.
        TextView overlayTitleLabel = (TextView) findViewById(ResourceIds.cal_options_header);
        overlayTitleLabel.setText(NoshUtils.getTranslation("cal_view_options_header", this));

        TextView boxSizeLabel = (TextView) findViewById(ResourceIds.box_size_title);
        boxSizeLabel.setText(NoshUtils.getTranslation("cal_view_size_of_box",this));

        TextView boxSizeSubLabel = (TextView) findViewById(ResourceIds.box_size_subtitle);
        boxSizeSubLabel.setText(NoshUtils.getTranslation("cal_view_size_of_box_subtext", this));

        TextView timeIncLabel = (TextView) findViewById(ResourceIds.time_increment_title);
        timeIncLabel.setText(NoshUtils.getTranslation("cal_view_time_increment",this));

        TextView timeIncSubLabel = (TextView) findViewById(ResourceIds.time_increment_subtitle);
        timeIncSubLabel.setText(NoshUtils.getTranslation("cal_view_time_increment_subtext", this));

        TextView avgGuestsLabel = (TextView) findViewById(ResourceIds.avg_time_title);
        avgGuestsLabel.setText(NoshUtils.getTranslation("cal_view_avg_time_occupied", this));

        TextView avgGuestsSubLabel = (TextView) findViewById(ResourceIds.avg_time_subtitle);
        avgGuestsSubLabel.setText(NoshUtils.getTranslation("cal_view_avg_time_occupied_subtext", this));

        TextView totalColumnLabel2 = (TextView) findViewById(ResourceIds.total_column_title);
        totalColumnLabel2.setText(NoshUtils.getTranslation("total_column", this));

        TextView totalSubLabel = (TextView) findViewById(ResourceIds.total_column_subtitle);
        totalSubLabel.setText(NoshUtils.getTranslation("total_column_desc", this));

        TextView displayNamesLabel = (TextView) findViewById(ResourceIds.display_names_title);
        displayNamesLabel.setText(NoshUtils.getTranslation("display_names",this));

        TextView displayNamesSubLabel = (TextView) findViewById(ResourceIds.display_names_subtitle);
        displayNamesSubLabel.setText(NoshUtils.getTranslation("display_name_desc",this));
    }

    /**
     * Clicks the view handed in through setOpenPartySelectorView, if there is one; the receiver
     * calls this for the resource popup action.
     */
    public void clickSelectedRow() {
        if (footerView != null)
            footerView.performClick();
    }

    /**
     * adapter2 must already exist, so this suits devices other than "Except10InchTablet".
     */
    public void refreshAdapter() {
        refreshListItems();
        this.adapter2.notifyDataSetChanged();
    }


    /**
     * Code 14 returns from adding a reservation: with RESULT_OK and a party extra, it reloads the
     * day list or the grid depending on pendingAction. Code 20 returns from accepting a remote
     * request and replaces the entry with the same request id; the returned party must not be
     * null. Both codes then merge the pending and declined requests again and refresh the list.
     * Codes 12 and 15 are not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                WaitlistEntry party = (WaitlistEntry) intent.getSerializableExtra("party");
                if (party != null) {
                    if (this.pendingAction == 1) {
                        loadDayParties();
                    } else {

                        reloadCalendar();
                        loadReservationsAsync();
                    }
                }
            }

            reloadPartyLists();
            removeEmptyParties();
            padPartyList();
            refreshListItems();
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                WaitlistEntry party = (WaitlistEntry) intent.getSerializableExtra("party");
                replaceParty(party);
            }

            reloadPartyLists();
            removeEmptyParties();
            padPartyList();
            refreshListItems();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the options popover when the configuration changes.
        if (this.optionsPopup != null && this.optionsPopup.isShown()) {
            this.optionsPopup.dismiss(true);
        }

    }

    /**
     * Context menu actions on partyModel; item ids match onCreateContextMenu. 1 accepts by opening
     * the add screen, asking for confirmation first when offline. 2 rejects after a confirmation.
     * 3 is cancel and does nothing here. 4 restores a declined request to pending.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (NoshUtils.isNetworkConnected(appContext)) {
                    openAddParty(NoshUtils.toRequestModel(partyModel));
                } else {
                    new AlertDialog.Builder(appContext)
                            .setTitle(NoshUtils.getTranslation("hey_title", ReservationPartiesList.this))
                            .setMessage(NoshUtils.getTranslation("adding_offline", ReservationPartiesList.this))
                            .setPositiveButton(NoshUtils.getLocalizedString("ok", ReservationPartiesList.this, "Ok"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openAddParty(NoshUtils.toRequestModel(partyModel));
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("action_cancel", ReservationPartiesList.this), null).show();
                }

                break;
            case 2:
                // The delete prompt puts the request label in place of the "[label]" placeholder.
                String reponse = NoshUtils.getTranslation("default_delete", ReservationPartiesList.this).replace("[label]", NoshUtils.getTranslation("remote_party_waitlist_request", ReservationPartiesList.this));
                new AlertDialog.Builder(appContext)
                        .setTitle(NoshUtils.getTranslation("edit_party_remove", ReservationPartiesList.this)).setMessage(reponse)
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", ReservationPartiesList.this), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Rejecting saves the request locally as declined, sends the
                                // broadcast, queues the edit and removes the request from the
                                // list. A request that is already declined is left alone.
                                Party party = NoshUtils.toRequestModel(partyModel);
                                if (party.getStatus().equals("declined"))
                                    return;
                                party.setStatus("declined");
                                party.setStatusType("");
                                PartyRequestStore storage = new PartyRequestStore(appContext);
                                storage.upsert(party);
                                NoshUtils.sendDataReceivedBroadcast(appContext);
                                PostRequest request = storage.createEditRequest(party);
                                PostRequestStore store = new PostRequestStore(appContext);
                                AppLogger.i(appContext, "Reject Party Request", "AT:- Remote Added Party Request View, when Party request rejected [" + request.getParameters() + "]");
                                store.sendRequest(request);
                                refreshPartyEntry(NoshUtils.toPartyModel(party, ReservationPartiesList.this));
                            }
                        }).setNegativeButton("No", null).show();

                break;
            case 3:

                break;
            case 4:
                // Restoring sets the status back to pending, saves it locally, sends the broadcast
                // and queues the edit; the list itself is not refreshed here.
                Party party = NoshUtils.toRequestModel(partyModel);
                party.setStatus("pending");
                PartyRequestStore storage = new PartyRequestStore(appContext);
                storage.upsert(party);
                NoshUtils.sendDataReceivedBroadcast(appContext);
                PostRequest request = storage.createEditRequest(party);
                PostRequestStore store = new PostRequestStore(appContext);
                AppLogger.i(appContext, "Reject Party Request", "AT:- Remote Added Party Request View, when Party request rejected [" + request.getParameters() + "]");
                store.sendRequest(request);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_reservation_parties);
        // prefs must be set before localizeLabels runs, because it reads "status_label".
        prefs = NoshListDatabaseHelper.getPreferences(this);
        localizeLabels();
        deviceType = getResources().getString(StringIds.device_type);
        // isTablet is true exactly when the device type resource is not "Except10InchTablet"; many
        // branches in this class test that string directly instead.
        isTablet = !deviceType.equals("Except10InchTablet");
        instance = this;
        dateLabel = (TextView) findViewById(ResourceIds.tv_date);
        dateLabel.setOnClickListener(null);
        needsRefresh = "no";
        durationRulesEnabled = false;
        forceListView = false;
        dialogView = (View) this.findViewById(ResourceIds.btn_add);
        isPremium = prefs.getBoolean("isPremium", false);
        // Plan flags read from preferences. isPro turns on the limits and resource sorting;
        // isPlatinum turns on the room options and duration rules; hasResources selects resource
        // mode together with isPro.
        isPro = prefs.getBoolean("is_pro", false);
        isPlatinum = prefs.getBoolean("is_platinum", false);
        if (isPlatinum) {
            durationRulesEnabled = prefs.getBoolean("is_duration_rules_enabled", false);
        }
        hasResources = prefs.getBoolean("enable_resource_management_feature", false);


        // Grid controls, day navigation and the date formats exist only on devices other than
        // "Except10InchTablet"; setSelectedDate depends on those formats.
        if (!deviceType.equals("Except10InchTablet")) {
            dateLabel.setOnClickListener(dateClickListener);
            filterGroup = (RadioGroup) findViewById(ResourceIds.radio_group_filter);
            tableView = (TableFixHeaders) findViewById(ResourceIds.table_fix_headers);
            rootLayout = (RelativeLayout) findViewById(ResourceIds.layout_table);

            TextView sq = (TextView) findViewById(ResourceIds.tv_sort_first);
            sq.setOnClickListener(sortClickListener);
            TextView temp = (TextView) findViewById(ResourceIds.tv_sort_second);
            temp.setOnClickListener(sortClickListener);
            avgTimeText = (TextView) findViewById(ResourceIds.tv_avg_time_text);
            avgTimeText.setOnClickListener(callClickListener);
            avgTimeSummary = (TextView) findViewById(ResourceIds.tv_avg_time_summary);
            avgTimeSummary.setOnClickListener(callClickListener);
            // Resource mode swaps the average time labels for a resources button. That button
            // opens the options popover with this activity as its delegate, so buildColorSwatches
            // fills the popover's rows.
            if (isPro
                    && hasResources) {
                TextView resources = (TextView) findViewById(ResourceIds.tv_resources);
                TextView avgTime = (TextView) findViewById(ResourceIds.tv_avg_time);
                resources.setVisibility(View.VISIBLE);
                avgTime.setVisibility(View.GONE);
                avgTimeSummary.setVisibility(View.GONE);
                resources.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RelativeLayout ddd = (RelativeLayout) findViewById(ResourceIds.popover_container);
                        optionsPopup = new PartyPopupView(ReservationPartiesList.this, LayoutIds.popover_options);

                        final double scale = appContext.getResources().getDisplayMetrics().density;
                        // The popover size converts dp to pixels and rounds up: 470 by 440 dp at
                        // density 2 gives 940 by 880 px.
                        double ceil = Math.ceil(470 * scale);
                        double ceil2and = Math.ceil(440 * scale);

                        // Non-pro users get a shorter popover
                        if (!isPro) {
                            ceil2and = Math.ceil(scale * 370);
                        }

                        optionsPopup.setContentSizeForViewInPopover(new Point((int) ceil, (int) ceil2and));
                        optionsPopup.setDelegate(ReservationPartiesList.this);
                        optionsPopup.show(ddd, PartyPopupView.getViewRect(v), 1, true, 4);

                    }
                });
            } else if (isPremium) {
                TextView avgTime = (TextView) findViewById(ResourceIds.tv_avg_time);
                avgTime.setOnClickListener(callClickListener);
                TextView resources = (TextView) findViewById(ResourceIds.tv_resources);
                resources.setVisibility(View.GONE);
                avgTime.setVisibility(View.VISIBLE);
                avgTimeSummary.setVisibility(View.VISIBLE);
            }
            // Without isPremium the resources button is hidden in every mode, resource mode
            // included.
            if (!isPremium) {
                TextView resources = (TextView) findViewById(ResourceIds.tv_resources);
                resources.setVisibility(View.GONE);
            }

            // These formats use the US locale, so their month and weekday text matches the English
            // keys used in localized lookups.
            fullDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            weekdayFormat = new SimpleDateFormat("EEE", Locale.US);
            monthFormat = new SimpleDateFormat("MMM", Locale.US);
            dayFormat = new SimpleDateFormat("d", Locale.US);
            fullDateFormat2 = new SimpleDateFormat("EEE MMM d", Locale.US);
            calendarTable = (TableLayout) findViewById(ResourceIds.table_calendar);
        } else {
            dateLabel.setOnClickListener(null);
        }
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        cacheManager = new PartyRequestStore(this);
        clickedDate = getIntent().getStringExtra("clickeddate");
        clickedIndex = getIntent().getIntExtra("clickedindex", 0);
        acceptedParties = new ArrayList();
        earlierParties = new ArrayList();
        // An hour such as 14 becomes "14:00"; its slot index is looked up and 3 is subtracted, so
        // the grid opens a little before that hour.
        if (clickedIndex > 0) {
            String slot = padTwoDigits(clickedIndex) + ":00";
            int cl = new PartyDatabase(this).findTimeSlotIndex(slot);
            clickedIndex = cl - 3;
        }

        eventAdapter = (YearInfo) getIntent().getSerializableExtra("selectedPartyData");
        if (getIntent().getBooleanExtra("fromMainScreenRequest", false))
            forceListView = true;

        // Resolving the date: no date and no YearInfo means today; a date without a YearInfo calls
        // finish(); a YearInfo without a date builds yyyy-MM-dd from its year, its month title
        // (0-based index plus one) and its day. finish() does not stop this method, so setup
        // continues.
        if (eventAdapter == null && clickedDate == null) {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            clickedDate = dateFormat2.format(new Date());
        } else {
            if (eventAdapter == null)
                finish();
            if (clickedDate == null) {
                clickedDate = String.valueOf(eventAdapter.getYear()) + "-" + padTwoDigits(1 + getMonthIndex(eventAdapter.getTitle())) + "-" + padTwoDigits(eventAdapter.getId());
            }
        }

        // initViews runs before dialogHelper is created. The list view and header are bound after
        // it, and prepareScreen, which loads data, comes after both.
        initViews();
        dialogHelper = new PartyDatabase(this);
        listView = (ListView) findViewById(ResourceIds.list_parties);
        headerLayout = (LinearLayout) findViewById(ResourceIds.layout_header);
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(itemClickListener);

        ImageButton wifiButton = (ImageButton) findViewById(ResourceIds.btn_wifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.showMessage(NoshUtils.getTranslation("no_network_connection", ReservationPartiesList.this), appContext);
            }
        });

        // Both branches reset the failed call count to 2 and update connectivity; when offline,
        // the Wi-Fi icon is shown as well.
        if (!NoshUtils.isNetworkConnected(appContext)) {
            wifiButton.setVisibility(View.VISIBLE);
            AppLogger.i(appContext, "Wifi Icon", "WIFI icon shown - ReservationPartiesList");
            CommonListApp.setFailedCallCount(2);
            CommonListApp.updateConnectivity(true, ReservationPartiesList.this);
        } else {
            CommonListApp.setFailedCallCount(2);
            CommonListApp.updateConnectivity(true, ReservationPartiesList.this);
        }

        headerTitle = (TextView) findViewById(ResourceIds.tv_header_title);
        prepareScreen();
        dialogView.setOnClickListener(new AddReservationClick(this));
        // The date label comes from the YearInfo when there is one, and otherwise from the current
        // date rather than from clickedDate.
        if (eventAdapter != null) {
            String bulateday = NoshUtils.getLocalizedString(eventAdapter.getLabel().toLowerCase(), ReservationPartiesList.this, eventAdapter.getLabel());
            String bulatemonth = NoshUtils.getLocalizedString("m_s_" + eventAdapter.getTitle().toLowerCase(), ReservationPartiesList.this, eventAdapter.getTitle());
            dateLabel.setText(bulateday + " " + bulatemonth + " " + eventAdapter.getId());
        } else {
            SimpleDateFormat randomDate = new SimpleDateFormat("EEE", Locale.US);
            SimpleDateFormat localrandomDate = new SimpleDateFormat("MMM", Locale.US);
            SimpleDateFormat localrandomDate2 = new SimpleDateFormat("d", Locale.US);

            String bulateday = NoshUtils.getLocalizedString(randomDate.format(new Date()).toLowerCase(), ReservationPartiesList.this, randomDate.format(new Date()));
            String bulatemonth = NoshUtils.getLocalizedString("m_s_" + localrandomDate.format(new Date()).toLowerCase(), ReservationPartiesList.this, localrandomDate.format(new Date()));
            dateLabel.setText(bulateday + " " + bulatemonth + " " + localrandomDate2.format(new Date()));

        }

        headerTitle = (TextView) findViewById(ResourceIds.tv_header_title);
        // The size header uses "groups_measured_text" when set, otherwise the size translation.
        headerTitle.setText(prefs.getString("groups_measured_text", NoshUtils.getTranslation("waitlist_header_size", appContext)));
        updateAssignmentLabel();

        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startSyncServices();
                }
            });
        }

        // Builds the initial sort label the same way handlePartyAction does after a change.
        mainSortingType = prefs.getString("reserve_main_sorting_type", "abc");
        subSortingType = prefs.getString("reserve_sub_sorting_type", "none");
        sortTypeText = (TextView) findViewById(ResourceIds.tv_sort_type);
        if (sortTypeText != null) {
            if (!isPro) {
                sortTypeText.setVisibility(View.GONE);
            }
            // Builds the label describing the current main and secondary sort order
            String layout = "";
            if (mainSortingType.equalsIgnoreCase("abc")) {
                layout = "Abc";
            }
            if (mainSortingType.equalsIgnoreCase("size")) {
                layout = NoshUtils.getTranslation("resource_grid_size", appContext);
                if (subSortingType.isEmpty() == false && subSortingType.equalsIgnoreCase("none") == false) {
                    if (subSortingType.equalsIgnoreCase("size_abc")) {
                        layout += " then ABC";
                    }
                    if (subSortingType.equalsIgnoreCase("size_room")) {
                        layout += " then " + NoshUtils.getTranslation("room_column", appContext);

                    }
                } else {
                    layout += " then ABC";
                }
            }
            if (mainSortingType.equalsIgnoreCase("room")) {
                layout = NoshUtils.getTranslation("room_column", appContext);
                if (subSortingType.isEmpty() == false && subSortingType.equalsIgnoreCase("none") == false) {
                    if (subSortingType.equalsIgnoreCase("room_abc")) {
                        layout += " then ABC";
                    }
                    if (subSortingType.equalsIgnoreCase("room_size")) {
                        layout += " then " + NoshUtils.getTranslation("resource_grid_size", appContext);
                    }
                } else {
                    layout += " then ABC";
                }
            }

            sortTypeText.setText(layout);
        }
        final TextView tv_sortby = (TextView) findViewById(ResourceIds.tv_sortby);
        if (tv_sortby != null) {
            if (!isPro) {
                tv_sortby.setVisibility(View.GONE);
            }
            // Each tap creates a new sort popup and binds its views, and the popup is released
            // when dismissed. Tapping the sort label does the same through callOnClick.
            tv_sortby.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final ListPopup listPopup = ListPopup.create(appContext, LayoutIds.popup_sort, 0, "");
                    bindHeaderViews(listPopup);
                    listPopup.show(view);
                    listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        public void onDismiss() {
                            listPopup.release();
                        }
                    });
                }
            });
            tv_sortby.setText(NoshUtils.getTranslation("resource_grid_sortby", appContext));
        }
        if (sortTypeText != null) {
            sortTypeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    tv_sortby.callOnClick();
                }
            });
        }
        ImageView img_room = (ImageView) findViewById(ResourceIds.img_room);
        if (img_room != null) {
            if (!isPlatinum) {
                img_room.setVisibility(View.GONE);
            }
            reservationByRoom = prefs.getBoolean("reservation_by_room", false);
            if (reservationByRoom) {
                img_room.setBackgroundResource(DrawableIds.room_on);
            } else {
                img_room.setBackgroundResource(DrawableIds.room_off);
            }
            // Flips "reservation_by_room", commits it and reloads the grid; the icon shows the new
            // state.
            img_room.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (reservationByRoom) {
                        img_room.setBackgroundResource(DrawableIds.room_off);
                        reservationByRoom = false;
                    } else {
                        img_room.setBackgroundResource(DrawableIds.room_on);
                        reservationByRoom = true;
                    }
                    prefs.edit().putBoolean("reservation_by_room", reservationByRoom).commit();
                    loadReservationsAsync();
                }
            });
        }

        ImageView img_tablesize = (ImageView) findViewById(ResourceIds.img_tablesize);
        if (img_tablesize != null) {
            if (!isPro) {
                img_tablesize.setVisibility(View.GONE);
            }
            reservationByTableSize = prefs.getBoolean("reservation_by_tablesize", false);
            if (reservationByTableSize) {
                img_tablesize.setBackgroundResource(DrawableIds.tablesize_on);
            } else {
                img_tablesize.setBackgroundResource(DrawableIds.tablesize_off);
            }
            // Flips "reservation_by_tablesize", commits it and reloads the grid; the icon shows
            // the new state.
            img_tablesize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (reservationByTableSize) {
                        img_tablesize.setBackgroundResource(DrawableIds.tablesize_off);
                        reservationByTableSize = false;
                    } else {
                        img_tablesize.setBackgroundResource(DrawableIds.tablesize_on);
                        reservationByTableSize = true;
                    }
                    prefs.edit().putBoolean("reservation_by_tablesize", reservationByTableSize).commit();
                    loadReservationsAsync();
                }
            });
        }

    }

    @Override
    public void colorSelected(View view) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // partyModel is set by the row tap before this menu opens. Pending requests get accept
        // (1), reject (2) and cancel (3); declined ones get restore (4) and cancel (3).
        menu.setHeaderTitle(partyModel.getName());
        if (partyModel.getStatus().equalsIgnoreCase("pending")) {
            menu.add(0, 1, 0, NoshUtils.getTranslation("remote_party_accept", this));
            menu.add(0, 2, 0, NoshUtils.getTranslation("remote_party_reject", this));
            menu.add(0, 3, 0, NoshUtils.getTranslation("action_cancel", this));
        } else {
            menu.add(0, 4, 0, NoshUtils.getTranslation("remote_party_restore_request", this));
            menu.add(0, 3, 0, NoshUtils.getTranslation("action_cancel", this));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context used in registerReceivers. instance is cleared only
        // after the superclass call.
        if (networkReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(networkReceiver);
            } else {
                unregisterReceiver(networkReceiver);
            }
        }
        super.onDestroy();
        instance = null;
    }

    public void refreshList() {
        // adapter3 must already exist, so this suits "Except10InchTablet" devices.
        adapter3.notifyDataSetChanged();
    }

    public void footerClick(View view) {
    }

    public void setOpenPartySelectorView(View introButton) {
        // Stores the view that clickSelectedRow clicks.
        this.footerView = introButton;
    }


    /**
     * Day wheel of 365 entries starting at startDate, which the ETA picker sets to the current
     * time. Entry 0 reads as today. Every other entry shows the localized weekday and "MMM d",
     * computed on a clone so startDate is never shifted.
     */
    private class DayAdapter extends BaseWheelAdapter {

        private final int dayOffset;
        Calendar startDate;

        DayAdapter(Context context, Calendar initialDate) {
            super(context, LayoutIds.item_day_wheel, 0);
            dayOffset = 364;
            this.startDate = initialDate;
            setItemTextResource(ResourceIds.tv_day_text);
        }

        @Override
        public int getItemsCount() {
            return 365;
        }

        @Override
        protected CharSequence getItemText(int index) {

            // Text is set in getItem instead, so the base adapter's text stays empty.
            return "";
        }

        @Override
        public View getItem(final int index, View cachedView, ViewGroup parent) {
            // A clone moved forward by index days, so each entry's date depends only on its index.
            Calendar modifiedCalendar = (Calendar) startDate.clone();
            modifiedCalendar.add(Calendar.DAY_OF_YEAR, index);
            View returnedView = super.getItem(index, cachedView, parent);
            TextView day_name = (TextView) returnedView.findViewById(ResourceIds.tv_day_name);

            // The first entry is today and shows no weekday name
            if (index == 0)
                day_name.setText("");
            else {
                SimpleDateFormat randomDate = new SimpleDateFormat("EEE", Locale.US);
                day_name.setText(NoshUtils.getLocalizedString(randomDate.format(modifiedCalendar.getTime()).toLowerCase(), appContext, randomDate.format(modifiedCalendar.getTime())));
            }

            TextView dayText = (TextView) returnedView.findViewById(ResourceIds.tv_day_text);
            // The first entry shows the "reservation_list_today" translation in place of a month
            // and day.
            if (index == 0)
                dayText.setText(NoshUtils.getTranslation("reservation_list_today", appContext));
            else {
                SimpleDateFormat localrandomDate = new SimpleDateFormat("MMM", Locale.US);
                SimpleDateFormat localrandomDate2 = new SimpleDateFormat("d", Locale.US);

                String nameert = "m_s_" + localrandomDate.format(modifiedCalendar.getTime()).toLowerCase();
                String bulatemonth = NoshUtils.getLocalizedString(nameert, appContext, localrandomDate.format(modifiedCalendar.getTime()));

                dayText.setText(bulatemonth + " " + localrandomDate2.format(modifiedCalendar.getTime()));
            }
            return returnedView;

        }

    }
}
