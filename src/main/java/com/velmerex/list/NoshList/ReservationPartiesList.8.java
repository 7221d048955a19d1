package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velmerex.list.NoshList.helperClasses.tableFixHeaders.TableFixHeaders;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.WaitlistEntry;
import app.waitlist.YearInfo;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import wheel.BaseWheelAdapter;
import wheel.StringWheelAdapter;
import analytics.AppLogger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservationPartiesList extends Activity implements PartyPopupView.Delegate {
    public static ReservationPartiesList instance = null;
    private final int phaseThird;
    private ArrayList earlierParties;
    private ArrayList acceptedParties;
    private RadioGroup firstSortGroup;
    private ListView front_view;
    private TextView dateLabel;
    private RadioGroup filterGroup;
    private TextView avgTimeText;
    private TextView avgTimeSummary;
    private TextView headerText;
    private RelativeLayout rootLayout;
    private TableFixHeaders tableView;
    private YearInfo eventAdapter;
    private LinearLayout headerLayout;
    private View.OnClickListener dateClickListener;
    private View.OnClickListener sortClickListener;
    private View.OnClickListener callClickListener;
    private View.OnClickListener optionsClickListener;
    private WaitlistEntry partyModel;
    private boolean hasResources;
    private boolean isPlatinum;
    private boolean durationRulesEnabled;
    private boolean reservationByTableSize;
    private ImageView removeIcon;
    private ImageView clearIcon;
    private ImageView callIcon;
    private ImageView declineIcon;
    private String needsRefresh;
    private boolean reservationByRoom;
    private TableLayout calendarTable;
    private TextView dayNameView;
    private TextView dayNumberView;
    private TextView headerTitle;
    private PartyPopupView optionsPopup;
    private boolean forceListView;
    private ImageView backIcon;
    private ImageView bottomIcon;
    private SwipeRefreshLayout refreshLayout;
    private TextView sortTypeText;
    private int pendingCount;
    String clickedDate;
    private View footerView;
    private int clickedIndex;
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat weekdayFormat;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat fullDateFormat2;
    private SimpleDateFormat dayFormat;
    public List displayedParties;
    PartyDatabase dbHelper;
    private BroadcastReceiver networkReceiver;
    private PartyRequestStore cacheManager;
    private ReservationAdapter adapter2;
    private ArrayList pendingFilterList;
    private int avgTimeIndex;
    private PartyListAdapter adapter3;
    private int columnCount;
    private String subSortingType;
    private String mainSortingType;
    private String selectedName;
    private RadioButton filterDeclinedButton;
    private View dialogView;
    SharedPreferences prefs;
    String deviceType;
    Context appContext;
    boolean isPremium;
    boolean isPro;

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
                String reponse = NoshUtils.getTranslation("default_delete", ReservationPartiesList.this).replace("[label]", NoshUtils.getTranslation("remote_party_waitlist_request", ReservationPartiesList.this));
                new AlertDialog.Builder(appContext)
                        .setTitle(NoshUtils.getTranslation("edit_party_remove", ReservationPartiesList.this)).setMessage(reponse)
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", ReservationPartiesList.this), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Party party = NoshUtils.toRequestModel(partyModel);
                                if (party.getStatus().equals("declined"))
                                    return;
                                party.setStatus("declined");
                                party.setStatusType("");
                                PartyRequestStore storage = new PartyRequestStore(appContext);
                                storage.updateInDb(party);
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
                Party party = NoshUtils.toRequestModel(partyModel);
                party.setStatus("pending");
                PartyRequestStore storage = new PartyRequestStore(appContext);
                storage.updateInDb(party);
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
        prefs = NoshListDatabaseHelper.getPreferences(this);
        localizeLabels();
        deviceType = getResources().getString(StringIds.device_type);
        instance = this;
        dateLabel = (TextView) findViewById(ResourceIds.tv_date);
        dateLabel.setOnClickListener(null);
        needsRefresh = "no";
        durationRulesEnabled = false;
        forceListView = false;
        dialogView = (View) this.findViewById(ResourceIds.btn_add);
        isPremium = prefs.getBoolean("isPremium", false);
        isPro = prefs.getBoolean("is_pro", false);
        isPlatinum = prefs.getBoolean("is_platinum", false);
        if (isPlatinum) {
            durationRulesEnabled = prefs.getBoolean("is_duration_rules_enabled", false);
        }
        hasResources = prefs.getBoolean("enable_resource_management_feature", false);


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
                        double ceil = Math.ceil(470 * scale);
                        double ceil2and = Math.ceil(440 * scale);

                        // Non-pro users get a shorter popover
                        if (!isPro) {
                            ceil2and = Math.ceil(scale * 370);
                        }

                        optionsPopup.setContentSizeForViewInPopover(new Point((int) ceil, (int) ceil2and));
                        optionsPopup.setDelegate(ReservationPartiesList.this);
                        optionsPopup.showPopover(ddd, PartyPopupView.getViewFrame(v), 1, true, 4);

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
            if (!isPremium) {
                TextView resources = (TextView) findViewById(ResourceIds.tv_resources);
                resources.setVisibility(View.GONE);
            }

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
        if (clickedIndex > 0) {
            String slot = padTwoDigits(clickedIndex) + ":00";
            int cl = new PartyDatabase(this).findTimeSlotIndex(slot);
            clickedIndex = cl - 3;
        }

        eventAdapter = (YearInfo) getIntent().getSerializableExtra("selectedPartyData");
        if (getIntent().getBooleanExtra("fromMainScreenRequest", false))
            forceListView = true;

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

        initViews();
        dbHelper = new PartyDatabase(this);
        front_view = (ListView) findViewById(ResourceIds.list_parties);
        headerLayout = (LinearLayout) findViewById(ResourceIds.layout_header);
        front_view.setDivider(new ColorDrawable(Color.LTGRAY));
        front_view.setDividerHeight(1);
        front_view.setOnItemClickListener(itemClickListener);

        ImageButton wifiButton = (ImageButton) findViewById(ResourceIds.btn_wifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.showMessage(NoshUtils.getTranslation("no_network_connection", ReservationPartiesList.this), appContext);
            }
        });

        if (!NoshUtils.isNetworkConnected(appContext)) {
            wifiButton.setVisibility(View.VISIBLE);
            AppLogger.i(appContext, "Wifi Icon", "WIFI icon shown - ReservationPartiesList");
            CommonListApp.setFailedCallCount(2);
            CommonListApp.updateConnectivity(true, ReservationPartiesList.this);
        } else {
            CommonListApp.setFailedCallCount(2);
            CommonListApp.updateConnectivity(true, ReservationPartiesList.this);
        }

        prepareScreen();
        dialogView.setOnClickListener(new AddReservationClick(this));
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
        headerTitle.setText(prefs.getString("groups_measured_text", NoshUtils.getTranslation("waitlist_header_size", appContext)));
        updateHeader();

        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startSyncServices();
                }
            });
        }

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
            tv_sortby.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final ListPopup listPopup = ListPopup.create(appContext, LayoutIds.popup_sort, 0, "");
                    bindHeaderViews(listPopup);
                    listPopup.show(view);
                    listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        public void onDismiss() {
                            listPopup.cleanup();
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

    public void refreshPartyList() {
        adapter3.notifyDataSetChanged();
    }

    public void footerClick(View view) {
    }

    public void setOpenPartySelectorView(View introButton) {
        this.footerView = introButton;
    }

    private class DateWheelAdapter extends StringWheelAdapter {

        int selectedIndex;
        String label;
        String[] items;

        DateWheelAdapter(Context context, String[] items, String label) {
            super(context, items);
            this.label = label;
            this.items = items;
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

            return "";
        }

        @Override
        public View getItem(final int index, View cachedView, ViewGroup parent) {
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
