package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.velmerex.list.NoshList.helperClasses.tableFixHeaders.TableFixHeaders;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.PartyGridAdapter;
import app.adapters.ReservationAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;

import app.resources.AnimationIds;
import app.resources.ResourceIds;

import app.util.SerializationUtils;

import tasks.BackgroundExecutor;
import tasks.BackgroundTask;

import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;

/**
 * Reservations screen for one day (clickedDate), shown as a time-slot grid, with a popup for
 * sorting and filtering.
 */
public class ReservationPartiesList extends Activity implements PartyPopupView.PopupListener {
    private TextView filterButton;
    private int avgTimeIndex;
    private TextView noteLabel;
    private boolean calendarView;
    private TextView orderSizeText;
    private boolean forceListView;
    private TextView roomColumnText;
    private PartyGridAdapter adapter;
    private TextView firstTypeText;
    private TableFixHeaders tableView;
    private TextView firstRoomTypeText;
    private TextView sortAbcHeaderText;
    private TextView sizeHeaderText;
    private TextView avgTimeText;
    private LinearLayout calendarContainer;
    private TextView avgTimeSummary;
    private LinearLayout listContainer;
    private LinearLayout roomFilterPanel;
    private ArrayList pendingParties;
    private LinearLayout actionLayout;
    private ArrayList tableNameList;
    private LinearLayout defaultFilterPanel;
    private BaseListener pendingAdapter;
    private ImageView clearIcon;
    private BaseListener tableSection;
    private ImageView removeIcon;
    private BaseListener pendingSection;
    private ImageView seatIcon;
    private BaseListener declinedAdapter;
    private ImageView declineIcon;
    boolean isPro;
    private ImageView callIcon;
    private boolean hasResources;
    private ImageView defaultCheck;
    private boolean filterEnabled;
    private ImageView roomCheck;
    private RadioButton filterAllButton;
    String clickedDate;
    private RadioButton filterPendingButton;
    private RadioButton filterWaitingButton;
    private Animation slideInAnimation;
    private RadioButton filterSeatedButton;
    private Animation slideOutAnimation;
    private RadioButton filterDeclinedButton;
    private ArrayList reservationItems;
    private RadioButton filterRemovedButton;
    private int clickedIndex;
    private RadioGroup firstSortGroup;
    private View mainView;
    private int action;
    private RadioGroup secondSortGroup;
    private TextView titleText;
    private RadioGroup orderGroup;
    private ListView partyListView;
    private String filterType;
    private int columnCount;
    private String selectedTime;
    private String selectedName;
    private ReservationAdapter listAdapter;
    PartyDatabase dialogHelper;
    public List displayedParties;
    private boolean loadingStarted;
    private boolean reloadRequested;
    private BroadcastReceiver refreshReceiver;
    private ImageView backIcon;
    private PartyRequestStore cacheManager;
    private ArrayList blockedTimes;
    private ImageView bottomIcon;
    SharedPreferences prefs;
    String deviceType;
    private RelativeLayout defaultRow;
    boolean isTablet;
    private RelativeLayout headerLayoutMiddle;
    private ArrayList earlierParties;
    private RelativeLayout headerLayoutRight;
    private ArrayList acceptedParties;
    private RelativeLayout filterBarLayout;
    Context appContext;
    private RelativeLayout roomAbcRow;
    private RelativeLayout contentLayout;
    private int columnWidth;
    private RelativeLayout subSortRow;
    private int currentHourRow;
    private TextView dayNameView;
    private TextView dayNumberView;
    private String needsRefresh;
    private TextView seatedCountText;
    private TextView declinedCountText;
    private TextView clearFilterText;
    private TextView backText;
    private final int screenMode;
    private View.OnClickListener headerClickListener;
    private View.OnClickListener dismissClickListener;
    private View.OnClickListener prevDayClickListener;
    private View.OnClickListener nextDayClickListener;

    /**
     * Fills earlierParties and acceptedParties for clickedDate from the request cache. This only
     * runs on tablets; on other devices it leaves both lists untouched.
     */
    private void loadTodaysReservations() {
        try {
            if (isTablet) {
                int partyCount = cacheManager.getCount();
                Calendar calendar = Calendar.getInstance();
                // A malformed or null clickedDate throws here, and the catch below swallows it.
                // Both lists then keep whatever they held before.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(clickedDate.toUpperCase()));
                long startCount = calendar.getTimeInMillis();
                // This adds 24 elapsed hours to local midnight, giving a half-open window
                // [startCount, endCount) in epoch milliseconds that the ETA column is compared
                // against.
                calendar.add(Calendar.HOUR, 24);
                long endCount = calendar.getTimeInMillis();

                if (partyCount != 0) {
                    // Pending requests for the day, most recently added first, then by name
                    // ignoring case.
                    earlierParties = NoshUtils.convertToViewModels(cacheManager.queryPartyRequests("ETA is not null and ETA >= " + startCount + " and ETA < " + endCount + " and status='pending'",
                            "ADDEDDATE DESC, NAME COLLATE NOCASE ASC"), this);
                } else {
                    // Requires earlierParties to be non-null already; initViews creates it.
                    earlierParties.clear();
                }

                acceptedParties.clear();
                // This query runs even when the count is zero. The list receives the day's
                // declined requests, oldest added first.
                acceptedParties = NoshUtils.convertToViewModels(cacheManager.queryPartyRequests("ETA is not null and ETA >= " + startCount + " and ETA < " + endCount + " and status='declined'",
                        "ADDEDDATE ASC, NAME COLLATE NOCASE ASC"), this);
            }
        } catch (Exception ex) {
            // Failures are only logged, so callers see stale or partly updated lists rather than
            // an error.
            ex.printStackTrace();
        }
    }


    /**
     * Sets columnWidth from the weekday of the first displayed party's ETA. An empty or null list
     * leaves columnWidth unchanged.
     */
    private void computeWeekdayOffset() {
        if (displayedParties != null && displayedParties.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(((WaitlistEntry) displayedParties.get(0)).getEstimatedArrivalTime());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this yields -1 for Sunday, 0
            // for Monday and 5 for Saturday. Only the first displayed entry is read, so the list
            // is assumed to hold a single day.
            columnWidth = (calendar.get(Calendar.DAY_OF_WEEK) - 1) - 1;
        }
    }


    /**
     * Wires header and day-navigation clicks, creates the working lists, and restores the resource
     * or table filter and the average-time label from preferences.
     */
    private void initViews() {
        TextView avgSummaryText;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // columnCount holds the screen width in pixels, not a number of columns.
        columnCount = metrics.widthPixels;

        if (!deviceType.equals("Except10InchTablet")) {
            ((TableRow) findViewById(ResourceIds.header_row)).setOnClickListener(dismissClickListener);

            ImageView leftArrow = (ImageView) findViewById(ResourceIds.header_left_icon);
            leftArrow.setOnClickListener(dismissClickListener);

            ((ImageView) findViewById(ResourceIds.header_right_icon)).setOnClickListener(dismissClickListener);
            leftArrow.setOnClickListener(dismissClickListener);
            ((TextView) findViewById(ResourceIds.header_title_tv)).setOnClickListener(dismissClickListener);

            backIcon = (ImageView) findViewById(ResourceIds.prev_day_icon);
            bottomIcon = (ImageView) findViewById(ResourceIds.next_day_icon);

            // Tablets and pro users get real day switching. Everyone else gets the upgrade message
            // on both arrows.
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

        // These lists must exist before loadTodaysReservations runs, which clears earlierParties
        // when the cache is empty.
        displayedParties = new ArrayList();
        earlierParties = new ArrayList();
        slideInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.slide_out);

        appContext = this;

        // The calendar view is the default. forceListView always overrides the stored choice.
        calendarView = prefs.getBoolean("calendar_view", true);
        if (forceListView) {
            calendarView = false;
        }

        pendingParties = new ArrayList();
        tableNameList = new ArrayList();
        String displayText = NoshUtils.getTranslation("sort_all", this);

        // Pro users with resources filter by ResourceItem and collect their ids into
        // tableNameList. Everyone else stores plain table names directly in tableNameList.
        if (isPro && hasResources) {
            try {
                // The serialized empty list is the fallback, so a missing preference deserializes
                // to an empty list. On IOException the empty list assigned above is kept.
                pendingParties = (ArrayList) SerializationUtils.deserialize(
                        prefs.getString("reservation_resources", SerializationUtils.serialize(new ArrayList())));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (pendingParties.size() > 0) {
                StringBuilder sb = new StringBuilder();
                // Display names are joined with commas and no spaces, e.g. "A,B". The label keeps
                // the "sort_all" text when nothing is stored.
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

        TextView filterLabel = (TextView) findViewById(ResourceIds.filter_resources_tv);
        if (filterLabel != null) {
            filterLabel.setText(displayText);
            // INVISIBLE rather than GONE keeps the label's space in the layout for non-resource
            // users.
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
            // The default index 4 shows "30 min". An index outside 1 to 14 leaves an empty string,
            // so both labels end up blank.
            avgTimeIndex = prefs.getInt("avg_time", 4);
            String avgDisplay = "";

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

            // The English units are swapped for translations after the switch. For example, "1 hr
            // 30 min" gets both replacements.
            avgDisplay = avgDisplay.replace(" min", " " + NoshUtils.getTranslation("app_min", this));
            avgDisplay = avgDisplay.replace(" hr", " " + NoshUtils.getTranslation("app_hr", this));

            avgTimeText.setText(avgDisplay);
            avgTimeSummary.setText(avgDisplay);

            // Only one of pendingAdapter and tableSection is created for a given mode. The other
            // stays null.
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
     * Binds the sort/filter popup's views, applies translated labels, and restores the saved sort
     * type, sub-sort and order from preferences.
     */
    private void bindHeaderViews(ListPopup popup) {
        defaultRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_default_row_rlv);
        headerLayoutMiddle = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_middle_rlv);
        headerLayoutRight = (RelativeLayout) popup.contentView.findViewById(ResourceIds.waitlist_filter_right_rlv);
        if (!filterEnabled) {
            // headerLayoutRight and roomAbcRow are dereferenced without a null check, so the popup
            // layout must contain both views.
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
            // The layout's own text is kept when a translation comes back empty.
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
        subSortRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.reservation_sub_sort_rlv);

        if (!filterEnabled) {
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

        filterType = "abc";
        selectedTime = "none";
        selectedName = "asc";

        // Only "desc", in any case, selects descending order. Any other stored value means
        // ascending.
        if (prefs.getString("reserve_sorting_order_type", "asc").equalsIgnoreCase("desc")) {
            selectedName = "desc";
        }

        filterType = prefs.getString("reserve_main_sorting_type", "abc");
        selectedTime = prefs.getString("reserve_sub_sorting_type", "none");

        // The sub-sort default depends on the main type: "size_abc" for size, "room_abc" for room,
        // and "none" otherwise. A stored value always wins over these defaults.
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

        // These marks are only ever made visible here, never hidden, so each one reflects just the
        // restored state.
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

        // Each of the three order groups gets exactly one checked button. A group's descending
        // button is checked only when its own type is the main type and the order is desc;
        // otherwise its ascending button is checked.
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

        // Listeners are attached after the initial checks, so restoring the saved state does not
        // trigger them.
        bindFilterListeners(popup);
    }


    /**
     * Loads the day's reservations and blocked times in the background, then either refreshes the
     * existing grid adapter or builds a new one and scrolls to the target row.
     */
    private void loadReservationsAsync() {
        BackgroundExecutor.getInstance().background().execute(new BackgroundTask<Integer>() {
            @Override
            protected Integer compute() {
                reservationItems = dialogHelper.getReservations(clickedDate, tableNameList, (isPro && hasResources), avgTimeIndex);
                blockedTimes = dialogHelper.getBlockedTimes(clickedDate);

                Calendar calendar = new GregorianCalendar();
                String hourStr = new SimpleDateFormat("HH:00", Locale.US).format(calendar.getTime());
                // The grid starts three slots before the current hour. For example, if "14:00"
                // maps to slot 28, currentHourRow is 25.
                currentHourRow = dialogHelper.getTimeSlotIndex(hourStr) - 3;
                return Integer.valueOf(1);
            }

            @Override
            protected void onResult(Integer result) {
                action = 0;
                int blockSize = prefs.getInt("block_size", 1);
                // Row height in dp per time slot: 63 when block_size is 0, 90 for any other value.
                int blocks = blockSize == 0 ? 63 : 90;
                int timeInc = prefs.getInt("time_inc", 4);
                // time_inc 0 to 4 maps to 5, 10, 15, 20 and 30 minutes. Any other stored value
                // falls through to 60.
                int timeIncValue = timeInc == 0 ? 5 : timeInc == 1 ? 10 : timeInc == 2 ? 15 : timeInc == 3 ? 20 : timeInc == 4 ? 30 : 60;
                int totalMinutes = 1440;
                // Slots per day. For example, 1440 / 30 = 48 rows, and 1440 / 5 = 288 rows.
                int dateHeight = totalMinutes / timeIncValue;

                // The adapter is reused unless a rebuild is requested. When adapter is null,
                // needsRefresh is never read; otherwise it must be non-null. Scrolling only
                // happens on a rebuild, so a plain refresh keeps the user's scroll position.
                if (adapter != null && !needsRefresh.equalsIgnoreCase("yes")) {
                    // The adapter gets its own shallow copies, so a later load that reassigns
                    // reservationItems or blockedTimes does not change the lists the adapter
                    // holds.
                    adapter.updateData(new ArrayList(reservationItems), blockSize, dateHeight, new ArrayList(blockedTimes));
                    adapter.refresh();
                } else {
                    adapter = new PartyGridAdapter(ReservationPartiesList.this,
                            new ArrayList(reservationItems), blockSize, dateHeight, new ArrayList(blockedTimes));
                    tableView.setAdapter(adapter);
                    float dp = getResources().getDisplayMetrics().density;
                    // Scroll to the clicked row, otherwise to a few rows before the current hour
                    int scrollPos = clickedIndex > 0 ? clickedIndex * blocks : currentHourRow * blocks;
                    tableView.scrollTo(0, (int) (scrollPos * dp));
                    // Clearing the flag makes the next load take the cheaper refresh path.
                    needsRefresh = "no";
                }
            }
        });
    }
}
