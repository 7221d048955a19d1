package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.adapters.IconTextAdapter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.YearInfo;
import app.waitlist.PartyRequestStore;
import app.waitlist.FormField;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceRepository;
import app.waitlist.RoomRepository;
import app.waitlist.SortableItem;
import org.json.JSONObject;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;

import app.util.SerializationUtils;
import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * Activity that lists reservation parties for one selected day. It switches between calendar and
 * list views, steps through days, and filters by chosen resources.
 */
public class ReservationPartiesList extends Activity implements PartyPopupView.Callback {

    PartyDatabase dialogHelper;
    private int columnWidth, rowHeight;
    public List displayedParties;
    private View dialogView;
    private ArrayList pendingParties, pendingFilterList;
    private List partyList;
    private ArrayList earlierParties, acceptedParties;
    Context appContext;
    boolean isTablet, resourceListEnabled;
    private int columnCount;
    private TextView dateLabel;
    private boolean hasResources;
    private boolean hasPendingSync;
    private boolean isListView;
    private YearInfo eventAdapter;
    private PartyListAdapter adapter3;
    private ReservationAdapter adapter2;
    private String dateFilter, selectedTime, reservationId, fullDateLabel;
    private int pendingAction;
    private boolean calendarView;
    private String needsRefresh;
    private LinearLayout calendarContainer, listContainer;
    private ArrayList tableNameList;
    private WaitlistEntry partyModel;
    String clickedDate;
    private SimpleDateFormat weekdayFormat;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat isoDateFormat;
    private ImageView defaultCheck;
    private RadioGroup orderGroup;
    private TextView dayNameView;
    private TextView dayNumberView;
    private TextView clearFilterText;
    private TextView headerTitle;
    private ImageView clearIcon;
    private ImageView bottomIcon;
    private BroadcastReceiver networkReceiver;
    private PartyRequestStore cacheManager;
    private ListView listView;
    SharedPreferences prefs;
    /**
     * Counts checked changes on the view toggle; see the listener below.
     */
    private int pendingCount = 0;
    public static ReservationPartiesList instance;
    private final int phaseFirst = 1;
    private final int layoutResId = 2;
    private final int phaseThird = 3;
    private final int phaseFourth = 4;

    public ReservationPartiesList() {
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // the first two checked changes only advance the counter
            if (pendingCount >= 2) {
                if (checkedId == R.id.reservation_view_list) {
                    setViewMode(phaseFirst);
                } else if (checkedId == R.id.reservation_view_cal) {
                    setViewMode(0);
                }
                // Pinning the counter at 2 keeps it from growing; from then on every change
                // switches the view mode.
                pendingCount = 2;
            } else {
                pendingCount = pendingCount + 1;
            }
            // Runs on every checked change, including the first two that only advance the counter.
            reloadCalendar();

        }

    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View theView) {

            // The resource popup opens only when both flags are set. In all other cases a click
            // only reloads the calendar.
            if (resourceListEnabled && hasResources) {

                JSONObject jsonObject = new JSONObject();
                WaitlistEntry party = new WaitlistEntry(ReservationPartiesList.this, jsonObject);
                ArrayList resList2 = new ArrayList();
                // pendingParties must hold ResourceEntry items, since the loop casts them.
                for (ResourceEntry sharedData : (ArrayList<ResourceEntry>) pendingParties) {
                    resList2.add(sharedData.getResourceId());
                }
                party.setResourcesAllocated(resList2);
                final ListPopup popup = ListPopup.create(ReservationPartiesList.this, R.layout.list_popup_window_all_icons, 0, "");
                ArrayList selectedResources = party.getResourcesAllocated();
                ArrayList resList = new ArrayList();
                ResourceRepository resourceRepo = new ResourceRepository(ReservationPartiesList.this);
                pendingFilterList = resourceRepo.querySummaries("abc", 0L, "", "asc", "", 0).getItems();
                for (ResourceEntry sharedData : (ArrayList<ResourceEntry>) pendingFilterList) {
                    resList.add(sharedData.getResourceId());
                }

                RoomRepository roomRepo = new RoomRepository(ReservationPartiesList.this);
                ArrayList<SortableItem> list = new ArrayList<SortableItem>();
                for (int i = 0; i < resList.size(); i++) {
                    SortableItem sortitem = new SortableItem();
                    if (resourceListEnabled) {
                        sortitem.setTitle((String) resList.get(i));
                        ResourceEntry resource = resourceRepo.getResourceByResourceId((String) resList.get(i));
                        sortitem.setCode(resource.getDisplayName());
                        sortitem.setPriority(resource.getSize());
                        sortitem.setCategory(roomRepo.getRoomNameForResource((String) resList.get(i)));
                    } else
                        sortitem.setCode((String) resList.get(i));

                    list.add(sortitem);
                }
                // Picks a comparator from prefs. A main type of "abc" (any case) sorts by code
                // alone; otherwise the sub type chooses, and an unknown sub type such as the
                // default "none" keeps query order. Any order value other than "asc" sorts
                // descending.
                if (resourceListEnabled) {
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
                // From here resList follows the sorted order and serves only to find the scroll
                // position; the popup rows come from pendingFilterList in query order.
                resList.clear();
                for (SortableItem item : list) {
                    resList.add(item.getTitle());
                }
                // NoshUtils.pendingRequests is static state shared with the item click listener
                // below and holds the ids currently selected in the popup.
                NoshUtils.pendingRequests = new ArrayList();
                NoshUtils.pendingRequests.clear();
                if (selectedResources.size() > 0)
                    NoshUtils.pendingRequests.addAll(party.getResourcesAllocated());
                IconTextAdapter iconAdapter = new IconTextAdapter(pendingFilterList, ReservationPartiesList.this);
                popup.setup(NoshUtils.getTranslation("reservation_cal_slected_resource_header", ReservationPartiesList.this), 400, 0, true);
                TextView doneTV = (TextView) popup.contentView.findViewById(R.id.action_mode_bar_done_button);
                popup.listView.setAdapter(iconAdapter);
                if (NoshUtils.pendingRequests.size() > 0) {
                    // Scrolls so the first selected resource has three rows above it, e.g. index
                    // 10 gives setSelection(7). Indexes 0 to 3 and an id not found (-1) cause no
                    // scroll.
                    int positionOfItem = resList.indexOf(NoshUtils.pendingRequests.get(0));
                    if (positionOfItem > 3)
                        popup.listView.setSelection(positionOfItem - 3);
                }
                for (int i = 0; i < pendingFilterList.size(); i++) {
                    if (selectedResources.contains(((ResourceEntry) pendingFilterList.get(i)).getResourceId())) {
                        // The item click listener is attached further down, after these calls, so
                        // these preselecting clicks only check the rows and do not toggle ids in
                        // NoshUtils.pendingRequests, which already holds them. getChildAt returns
                        // null for rows not yet laid out, which is the case before the popup is
                        // shown.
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

                            // getCheckedItemPositions can hold false entries for rows that were
                            // unchecked, so only true values are taken.
                            SparseBooleanArray checked = popup.listView.getCheckedItemPositions();
                            ArrayList<ResourceEntry> selectedItems = new ArrayList<ResourceEntry>();
                            for (int i = 0; i < checked.size(); i++) {
                                if (checked.valueAt(i)) {
                                    selectedItems.add((ResourceEntry) popup.listView.getItemAtPosition(checked.keyAt(i)));
                                }
                            }
                            // Both fields end up pointing at the same new list of the chosen
                            // entries.
                            pendingFilterList = new ArrayList<ResourceEntry>(selectedItems);
                            pendingParties = pendingFilterList;
                            SharedPreferences.Editor spEditor = prefs.edit();
                            try {
                                // If serialization fails, the key keeps its old value and apply()
                                // still runs.
                                spEditor.putString("reservation_resources", SerializationUtils.serialize(pendingFilterList));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            spEditor.apply();
                            // With nothing selected the title shows the "sort_all" translation;
                            // otherwise it shows display names joined by commas with no spaces,
                            // e.g. "T1,T2".
                            String resourceId = NoshUtils.getTranslation("sort_all", ReservationPartiesList.this);
                            // tableNameList is rebuilt with the chosen ids in the same order as
                            // the names in the title.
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

                            TextView titleTextView = (TextView) findViewById(R.id.title);
                            if (titleTextView != null)
                                titleTextView.setText(resourceId);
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
                            // NoshUtils.pendingRequests. Removing an id that is not in the list
                            // has no effect.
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
                popup.show(theView);
                popup.setDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popup.release();
                    }
                });
                // Toggles the clicked row's resource id in NoshUtils.pendingRequests. The position
                // indexes pendingFilterList because that list is the adapter's data. A null row
                // view leaves the set unchanged but still refreshes the adapter.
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
            // Runs whether or not the popup opened, and right after it is shown, not after Done.
            reloadCalendar();
        }
    };
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            handleFilterClick(v);
            reloadCalendar();

            return;
        }
    };
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadCalendar();
        }


    };

    /**
     * Moves one day back from clickedDate, which must be "yyyy-MM-dd"; if it fails to parse, gc
     * stays at now and the result is yesterday. Going back always leaves room to go forward, so
     * bottomIcon is shown again.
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
     * Moves one day ahead. bottomIcon is hidden once the new date, at midnight, is not before now
     * plus 364 days, which is the date 365 days from today. The date is still applied either way.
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
            // endCal keeps the current time of day while gc is at midnight, so a date 364 days
            // ahead still counts as before it.
            if (!gc.before(endCal))
                bottomIcon.setVisibility(View.INVISIBLE);

            setSelectedDate(nextDate);

        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The date wheel popup opens only on tablets or with resourceListEnabled; otherwise
            // the click does nothing.
            if (isTablet || resourceListEnabled) {

                dateFilter = clickedDate;
                final ListPopup popup = ListPopup.create(appContext, R.layout.list_popup_window_all_icons, 300, "hide_arrow");
                popup.setup(NoshUtils.getLocalizedString("date", appContext, "Date"), 300, 0, false);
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
                // Converts 300dp to pixels, rounding to nearest. Offset centres the popup, e.g.
                // 1080px wide at density 3 gives (1080 - 900) / 2 = 90.
                int pixels = (int) (300 * scale + 0.5f);
                int dimension = (widthInPx - pixels) / 2;
                popup.showWithOffset(dateLabel, dimension);
                popup.setDismissListener(new PopupWindow.OnDismissListener() {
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

                ArrayList<String> futureDateList = new ArrayList<String>();
                ArrayList<String> displayDateList = new ArrayList<String>();
                SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
                DateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.US);
                DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                DateFormat dayyearFormat = new SimpleDateFormat("d, yyyy", Locale.US);
                // Builds one entry per day from now to about a year ahead. displayDateList holds
                // the localized text shown on the wheel, and futureDateList holds the same day in
                // a fixed US format. Both are filled in step, so a wheel index maps to the same
                // day in both lists.
                while (gcal.before(theDate)) {
                    // The month key is "m_s_" plus the lowercase English short month; the English
                    // text is the fallback.
                    String month = NoshUtils.getLocalizedString("m_s_" + monthFormat.format(gcal.getTime()).toLowerCase(), appContext, monthFormat.format(gcal.getTime()));
                    String str = NoshUtils.getLocalizedString(weekdayFormat.format(gcal.getTime()).toLowerCase(), appContext, weekdayFormat.format(gcal.getTime())) + ", " + month + " " + dayyearFormat.format(gcal.getTime());
                    displayDateList.add(str);
                    futureDateList.add(format.format(gcal.getTime()));
                    gcal.add(GregorianCalendar.DAY_OF_MONTH, 1);

                }

                String dateArr[] = displayDateList.toArray(new String[displayDateList.size()]);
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
                // A filter earlier than now is replaced by today's date. Today itself also
                // matches, since midnight is before now, but its value does not change.
                if (receivedDate.before(currentDate))
                    dateFilter = formatter.format(currentDate.getTime());
                DateWheelAdapter adapter = new DateWheelAdapter(appContext, dateArr, ("S, dic 30, 2017"));
                day.setViewAdapter(adapter);

                // The wheel is positioned by matching the fixed-format form of the original filter
                // against futureDateList.
                day.setCurrentItem(futureDateList.indexOf(dateString));

                day.addChangedListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        Date foundDate = new Date();
                        try {
                            // Each wheel move maps the index back through futureDateList to
                            // "yyyy-MM-dd". Done then applies that value through setSelectedDate.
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
     * Hides listContainer and shows calendarContainer and dayNameView, and hides clearFilterText.
     * Each view may be null and is then skipped.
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
     * Wheel adapter for the date popup with fixed 22 text size and normal typeface. selectedIndex
     * records the last row rendered, not the row the wheel is set to.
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
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            selectedIndex = index;
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(null, Typeface.NORMAL);

        }

    }

    /**
     * Delegates to updatePartyTime with "update_time"; pos is not used.
     */
    final void refreshPartyView(View theView, WaitlistEntry party, int pos) {
        updatePartyTime(theView, party, "update_time");
    }


    /**
     * Sets clickedDate and refreshes the labels and data for it. If parsing fails, the calendar
     * keeps the current date. These are the member formatters, and fullDateFormat has its calendar
     * replaced here.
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
        // reservationId is the localized short month plus the day; fullDateLabel puts the
        // localized weekday in front of that.
        reservationId = dayString + " " + padTwoDigits(Integer.parseInt(dayFormat.format(gcalL.getTime())));
        fullDateLabel = output + " " + dayString + " " + padTwoDigits(Integer.parseInt(dayFormat.format(gcalL.getTime())));
        dateLabel.setText(fullDateLabel);
        // In phaseFirst mode the day list is refreshed; in any other mode reservations are
        // reloaded.
        if (pendingAction == phaseFirst)
            refreshDayList();
        else loadReservationsAsync();
    }

    /**
     * Pairs views with translation keys and applies them together. A non-empty "status_label" pref
     * overrides the status header translation.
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
            // The custom label is used as is and is not passed through translation.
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

}
