package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.helperClasses.AutoResizeTextView;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import waitlist.PartyHelper;
import app.waitlist.RoomRepository;
import app.waitlist.BusinessHoursRepository;
import app.waitlist.ItemTable;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.SortableItem;

import org.json.JSONArray;
import org.json.JSONException;

import app.waitlist2.BaseListener;
import app.waitlist2.PartyPopupView;

/**
 * Activity showing reservations as a grid of time slots against tables or resources. bindCell
 * fills the shared popup views for the tapped cell.
 */
public class ReservationPartiesList extends Activity implements PartyPopupView.PopupListener
{
    private boolean calendarView;
    private RelativeLayout rootLayout;
    private ArrayList pendingParties;
    private ArrayList tableNameList;
    private BaseListener adapter;
    private ImageView previousDayImage;
    boolean resourceModeEnabled;
    private boolean hasResources;
    private ImageView nextDayImage;
    /**
     * Date of the displayed day as "yyyy-MM-dd". It is parsed with that pattern and compared as
     * text against strftime dates in the queries.
     */
    String clickedDate;
    private TableLayout calendarTable;
    private RadioButton filterWaitingButton;
    private Animation slideInAnimation;
    private ArrayList reservationItems;
    private View dialogView;
    private RadioGroup orderGroup;
    private ListView listView;
    private int columnCount;
    private SimpleDateFormat isoDateFormat;
    private String selectedName;
    private PartyRequestStore cacheManager;
    private String selectedTime;
    private PartyListAdapter partyListAdapter;
    PartyDatabase dialogHelper;
    private ReservationAdapter reservationAdapter;
    private boolean hasPendingSync;
    public List displayedParties;
    private List partyList;
    private boolean durationRulesEnabled;
    private BroadcastReceiver networkReceiver;
    private PartyHelper partyHelper;
    SharedPreferences prefs;
    boolean isTablet;
    private ArrayList acceptedParties;
    private ArrayList earlierParties;
    Context appContext;
    private WaitlistEntry partyModel;
    private int rowHeight;
    private RelativeLayout contentLayout;
    private int columnWidth;
    private TextView dayNumberView;
    private String fullDateLabel;
    private TextView dayNameView;
    private String dateFilter;
    private String reservationId;
    private String selectedTableName;
    private View.OnClickListener sortClickListener;


    /**
     * Fills the popup for one grid cell. timeIndex picks the time column. tableIndex picks a table
     * or resource row, or is -100 for the summary row of that slot. The popup views are looked up
     * on the activity, so each call overwrites whatever the previous call set on them.
     */
    public void bindCell(final int timeIndex, final int tableIndex) {

        ArrayList names = new ArrayList();
        ResourceRepository resRepo = new ResourceRepository(appContext);

        // A non-empty tableNameList overrides both sources below. names must end up in the same
        // order as the grid rows, because names.get(tableIndex) is read by row position.
        if (tableNameList.size() > 0) {
            names.addAll(tableNameList);
        } else {
            // if table names filter is empty, display either number of tables set
            // or full list of reservation tables
            if(resourceModeEnabled && hasResources){
                // in resource mode, get resources
                ArrayList<ResourceItem> arrAllResources = resRepo.querySummaries("abc", 0L, "", "asc", "", 0).getItems();
                for (int i = 0; i < arrAllResources.size(); i++) {
                    names.add(arrAllResources.get(i).getResourceId());
                }
            }else{
                // in non-resource mode, get tables from tablenumbers preferences string
                String tablenumbers = prefs.getString("tablenumbers", "").trim();

                // "tablenumbers" holds a JSON array. Each element is added through toString(), so
                // numeric and string entries both become names. A malformed array leaves names
                // empty.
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
        // In resource mode names holds resource ids. They are sorted by display name, size or room
        // and then rebuilt from the item titles, so names still holds ids afterwards.
        if (resourceModeEnabled && hasResources) {
            // go through each of these items, get the size= priority, categoryName=category
            // and resourceName = displayname
            RoomRepository roomRepo = new RoomRepository(ReservationPartiesList.this);
            // create a list of sortable items
            ArrayList<SortableItem> slist = new ArrayList<SortableItem>();
            for (int i = 0; i < names.size(); i++) {
                SortableItem li = new SortableItem();
                if(resourceModeEnabled) {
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
            if(resourceModeEnabled) {
                // A main sort of "abc" sorts by display name and ignores subSort. Any other main
                // sort uses subSort. A subSort matching none of the four keys, such as the default
                // "none", keeps the repository order.
                String mainSort = prefs.getString("reserve_main_sorting_type", "abc");
                String subSort = prefs.getString("reserve_sub_sorting_type", "none");
                String sortOrder = prefs.getString("reserve_sorting_order_type", "asc");
                // Any sort order other than "asc" sorts descending.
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

        // Row 0 of reservationItems is the time header, row 1 the slot summary, and table or
        // resource rows start at index 2. Cell 0 of every row is not a time slot, so slot
        // timeIndex is cell timeIndex + 1.
        ItemTable rowHeader = (ItemTable) reservationItems.get(0);
        ItemTable.Cell time = rowHeader.getCell(timeIndex + 1);
        String h = time.getSubtitle();
        String h1[] = h.split(":");
        // Integer.valueOf throws NumberFormatException if the subtitle is not in "h:mm" form.
        int hour = Integer.valueOf(h1[0]);
        int minutes = Integer.valueOf(h1[1]);

        // Index 0 to 4 maps to 5, 10, 15, 20 and 30 minutes. Any other index, including a negative
        // one, gives 60. The default index 4 gives 30.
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
            // If clickedDate does not parse, the calendar keeps today's date and only the clicked
            // time of day is applied.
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
        // The average duration only applies when "total_column" is 1. Otherwise reservationTimeAvg
        // stays 0 and the window is one increment long. Index 0, index 4 and any unlisted index
        // keep the default of 30 minutes.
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
            // When the average duration is longer than one increment, the window is widened
            // backwards so it still ends one increment after the clicked slot. Example: clicked
            // 19:00, increment 30, average 90. The start moves by 30 - 90 = -60 to 18:00, and the
            // end is 18:00 + 90 = 19:30.
            long startTime = calStartTime.getTimeInMillis();

            int toSubtractFirst = -reservationTimeAvg + timeIncrementValue;
            calStartTime.add(Calendar.MINUTE, toSubtractFirst);

            // now, compare this amount to the actual start time
            long newStartTime = calStartTime.getTime().getTime();
            // Only a positive result changes anything. The start moves back by that amount and
            // reservationTimeAvg grows by the same amount, so the end stays at clicked time +
            // increment.
            int toSubtractSecond = (int) minutesBetween(startTime, newStartTime, timeIncrementValue);

            if (toSubtractSecond > 0) {
                calStartTime.add(Calendar.MINUTE, -toSubtractSecond);
                // need the value as if in reservationTimeAvg, so add the difference
                // back in
                reservationTimeAvg += toSubtractSecond;
            }
        } else {
            // An average no longer than one increment counts as no average, so the window is
            // exactly clicked time up to clicked time + increment.
            reservationTimeAvg = 0;
        }

        // Hours and minutes are zero padded so the "yyyy-MM-dd HH:mm" text compares correctly, as
        // plain strings, against SQLite strftime output in the where clauses below. The date part
        // comes from clickedDate, not from the shifted calendar.
        String startTimeString = this.clickedDate + " " + this.padTwoDigits(calStartTime.get(Calendar.HOUR_OF_DAY)) + ":" + this.padTwoDigits(calStartTime.get(Calendar.MINUTE));

        // now get the end time.  If an average duration applies, add the reservationTimeAvg otherwise the timeIncrementValue
        if (reservationTimeAvg > 0) {
            calStartTime.add(Calendar.MINUTE, reservationTimeAvg);
        } else {
            calStartTime.add(Calendar.MINUTE, timeIncrementValue);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd ", Locale.US);
        // The end string takes its date from the calendar, so a window that passes midnight
        // carries the next day's date. Example: 23:30 with a 60 minute increment gives the
        // following day at 00:30.
        String reservationTime = fmt.format(calStartTime.getTime()) + this.padTwoDigits(calStartTime.get(Calendar.HOUR_OF_DAY)) + ":" + this.padTwoDigits(calStartTime.get(Calendar.MINUTE));

        textTableNum.setText(time.getSubtitle() + " " + time.getTitle());

        final String reservationTimeTitle = this.clickedDate + " " + time.getSubtitle() + " " + time.getTitle();

        // -100 marks the summary row. The popup shows the slot totals, and the create button adds
        // a reservation with no table.
        if (tableIndex == -100) {
            tableCellLayout.setVisibility(View.INVISIBLE);

            if (txtViewDuration != null) {
                txtViewDuration.setVisibility(View.GONE);
            }

            resourceNextTimeLayout.setVisibility(View.INVISIBLE);
            containerInfoPickDelete.setVisibility(View.INVISIBLE);
            // Status colour 0 is also the style used below for disabled cells. Colour 1 is used
            // for enabled ones.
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
            // Uppercasing turns "am" and "pm" into the "AM" and "PM" that pattern "a" expects
            // under Locale.US. If parsing fails, formattedDate keeps the time at which it was
            // created.
            SimpleDateFormat isoDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
            try {
                formattedDate.setTime(isoDateFormat.parse(reservationTimeTitle.toUpperCase()));
            } catch (Exception e) {
            }
            final Date finalReservationDate = formattedDate.getTime();

            // Only slots later than now show the active controls.
            if (formattedDate.after(rightNow)) {
                // not before today
                active.setVisibility(View.VISIBLE);
            } else {
                // older date, don't show it
                active.setVisibility(View.INVISIBLE);
            }

            ItemTable rowLabels = (ItemTable) reservationItems.get(1);


            ItemTable.Cell cell = rowLabels.getCell(timeIndex + 1);
            // In the summary row the title holds the people count and the subtitle holds the group
            // count. An empty subtitle means no reservations. A non-empty one must be an integer,
            // or parseInt throws.
            final String cellData = cell.getSubtitle();

            if (cellData.isEmpty()) {
                tvTitle.setText(com.velmerex.list.NoshList.util.NoshUtils.getTranslation("no_reservations",ReservationPartiesList.this));
                textGroupsTitle.setVisibility(View.INVISIBLE);
                containerInfoPickDelete.setVisibility(View.INVISIBLE);
            } else {
                // non-empty cell
                containerInfoPickDelete.setVisibility(View.VISIBLE);

                // first line is "x people"
                tvTitle.setText(cell.getTitle() + " " + com.velmerex.list.NoshList.util.NoshUtils.getTranslation("reservation_list_people",ReservationPartiesList.this));

                // The group count is shown only when there is more than one group and
                // waitlistState is 0 or 1.
                int waitlistState = prefs.getInt("waitlistState", 0);
                // groups title
                if (Integer.parseInt(cell.getSubtitle()) > 1 && (waitlistState == 1 || waitlistState == 0)) {
                    //groups mode
                    textGroupsTitle.setText(cell.getSubtitle() + " " + com.velmerex.list.NoshList.util.NoshUtils.getTranslation("reservation_list_groups",ReservationPartiesList.this));
                    textGroupsTitle.setVisibility(View.VISIBLE);
                } else {
                    textGroupsTitle.setVisibility(View.INVISIBLE);
                }
                // The start bound is inclusive and the end bound exclusive, so a party at exactly
                // reservationTime belongs to the next slot.
                String whereClause = "ETA is not null and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
                final ArrayList tempData = this.dialogHelper.getActivePartyList(whereClause, "ETA", "");
                btPick.setOnClickListener(new CustomerPickClick(ReservationPartiesList.this, tempData));
            }

            btCreateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);
                    ContentValues partyInfo = new ContentValues();
                    String schedulingRuleMessage = "";
                    Calendar cal = new GregorianCalendar();

                    if (resourceModeEnabled) {
                        // check the business hours for limits
                        cal.setTime(finalReservationDate);
                        // DAY_OF_WEEK starts with Sunday = 1, so the limits are read with 0 for
                        // Sunday through 6 for Saturday.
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
                        // The first breached limit wins, in this order: groups per day, people per
                        // day, groups per hour, people per hour. numberBroken counts every breach.
                        boolean groupsDayBreached = false;
                        boolean peopleDayBreached = false;
                        boolean groupsHourBreached = false;
                        boolean peopleHourBreached = false;

                        int numberBroken = 0;

                        // A limit below 0 is switched off. A limit counts as breached when the
                        // existing count already equals or exceeds it, because the new party would
                        // push it over. Example: mgd 20 with 20 groups already booked that day is
                        // breached.
                        if (mgd > -1 || mpd > -1) {
                            // find out the day start and end, and compare
                            // to the number of people and groups per day in order
                            // to know if we should lock this out
                            HashMap<String,Integer> hm=dialogHelper.getDayCounts(clickedDate);
                            // getDayCounts must return both "groups" and "people". Unboxing a
                            // missing entry throws NullPointerException.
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
                            // An empty translation falls back to the English sentence.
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
                                            if (isTablet || resourceModeEnabled) {
                                                in.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                                            }
                                            // "businessHoursAlerted" is a boolean extra, while
                                            // "SchedulingAlerted" is the string "true".
                                            // AddPartyPrimary has to read each one with the
                                            // matching type.
                                            in.putExtra("businessHoursAlerted", true);
                                            // Every path to the add screen sets
                                            // "waitTimeEtaString" to "eta" and reloads the
                                            // calendar before launching. The result comes back
                                            // with request code 14.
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
                                                            if (isTablet || resourceModeEnabled) {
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
                                        if (isTablet || resourceModeEnabled) {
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
                        if (isTablet || resourceModeEnabled) {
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
            // Rows start at tableIndex + 2 here, while names is read at tableIndex. names must
            // list rows in the same order as reservationItems from index 2 on.
            ItemTable rowLabels = (ItemTable) reservationItems.get(tableIndex + 2);


            ItemTable.Cell cell = rowLabels.getCell(timeIndex + 1);
            String colorCodeTextColor = "";
            String colorCodeBgColor = "";
            // An enabled cell gets status colour 1 and keeps its listener. A disabled cell gets
            // colour 0 and cannot be tapped.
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
            // A non-empty cell title means a party occupies this slot.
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
            if (resourceModeEnabled && hasResources) {
                // get the party for this resource using the particular resource selected
                String whereClause = "";
                ResourceItem resourceItem = resRepo.getResourceByResourceId((String) names.get(tableIndex));
                // get the reservations for this time block
                if (!cell.getTitle().isEmpty()) {
                    whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getId() + " and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')<= '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
                    tempData1 = this.dialogHelper.getPartiesByResourceQuery(whereClause);
                    // A flagged cell is blocked, and it is shown as cancelled below. It uses the
                    // first match of any status. Otherwise the first party not removed is shown.
                    // If there is none, the grid is reloaded and the method returns here, leaving
                    // the rest of the popup unset and the table not shown.
                    if (!cell.isFlagged()) {
                        // not blocked, so get the first one not removed
                        whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getId() + " and PARTY.STATUS<>'removed' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')< '" + reservationTime + "' and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime')>= '" + startTimeString + "'";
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
                        if (pi.getDurationMinutes() > 0) {
                            txtViewDuration.setVisibility(View.VISIBLE);

                            // Example: 135 minutes gives hr 2 and min 15. Under 60 minutes the
                            // hour part is left out, so 45 shows as "45 mins". Zero or less hides
                            // the view.
                            int duration = pi.getDurationMinutes();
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
                whereClause = " PARTYRESOURCEINFO.R_FK=" + resourceItem.getId() + " and strftime('%Y-%m-%d %H:%M', PARTY.ETA/1000, 'unixepoch','localtime') >= '" + reservationTime + "' and strftime('%Y-%m-%d', PARTY.ETA/1000, 'unixepoch','localtime') = '" + this.clickedDate + "' and PARTY.status = 'waiting'";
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
                // "groups_measured_text", when set, replaces the translated label.
                String gridName = prefs.getString("groups_measured_text",NoshUtils.getTranslation("resource_grid_size",ReservationPartiesList.this));
                textGroupsTitle.setText(gridName + ": " + resourceItem.getSize());
                textGroupsTitle.setVisibility(View.VISIBLE);
            } else {
                // get the reservation for this time block
                String whereClause = "";
                if (!cell.getTitle().isEmpty()) {
                    // Single quotes in the table name are doubled so the name stays one SQL string
                    // literal.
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
                        txtViewDuration.setText("Estimated Duration: " + pi.getDurationMinutes() + " mins");
                    }
                    getTextCapacityView.setText(pi.getNotes());
                    getTextETAView.setText(NoshUtils.formatTime12(pi.getEstimatedArrivalTime()));
                }
                // The next reservation is the first waiting party at this table from the end of
                // this window to the end of clickedDate, ordered by ETA.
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

                tvTitle.setText((String) names.get(tableIndex));
                textGroupsTitle.setVisibility(View.INVISIBLE);
            }
            Date formattedDateTime;
            // Pick and schedule controls are wired only when a party was actually loaded for the
            // cell.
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
                // A flagged cell shows "Cancelled" and cannot be picked. An unflagged one picks by
                // timeIndex from all matches in the window.
                if (cell.isFlagged()) {
                    textTableNum.setOnClickListener(null);
                    btnScheduledReservation.setText(NoshUtils.getLocalizedString("cancelled",ReservationPartiesList.this,"Cancelled"));
                } else {
                    // button is active and can pick
                    btnScheduledReservation.setText(NoshUtils.getTranslation("label_scheduled",ReservationPartiesList.this));
                    textTableNum.setOnClickListener(new CustomerPickIndexClick(ReservationPartiesList.this, tempData1, timeIndex));

                }

                // Past slots hide the active controls and drop the pick listener, even when a
                // party is present.
                if ((formattedDate).after(rightNow)) {
                    // not before today
                    active.setVisibility(View.VISIBLE);
                } else {
                    // older date, don't show it, and disable the button
                    active.setVisibility(View.INVISIBLE);
                    textTableNum.setOnClickListener(null);
                }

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
            final String finalTablename = (String) names.get(tableIndex);

            // for reservations, check the scheduling rules for adding and editing

            // get rule info and then check them.
            // put the "mostRestrictive" tag in here and compare
            ContentValues partyInfo = new ContentValues();
            String schedulingRuleMessage = "";
            Calendar cal = new GregorianCalendar();
            cal.setTime(finalReservationDate);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // we then figure out the most restrictive and use that for the rule.
            if (resourceModeEnabled) {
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
            btCreateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);

                    SharedPreferences sharedPrefs = prefs;
                    // plan_name has "plan", "Plan" and "PLAN" removed and is then trimmed, with
                    // "us" as the default. Example: "US Plan" becomes "US".
                    String httpDomain = sharedPrefs.getString("plan_name", "us").replace("plan", "").replace("Plan", "").replace("PLAN", "").trim();

                    int totalPartiesOfCurrentMonth = sharedPrefs.getInt("totalPartiesOfCurrentMonth", 0);
                    int maxPartiesCanAddInMonth = sharedPrefs.getInt("maxPartiesCanAddInMonth", 100);
                    boolean allowToAdd = false;

                    // Only non-tablet devices on "us" or "usa" are held to the monthly cap.
                    // Tablets and every other plan can always add.
                    if (isTablet || !(httpDomain.equalsIgnoreCase("us") || httpDomain.equalsIgnoreCase("usa"))) {
                        allowToAdd = true;
                    } else if (totalPartiesOfCurrentMonth < maxPartiesCanAddInMonth) {
                        allowToAdd = true;
                    }


                    if (allowToAdd) {
                        // First check to see if this is restricted based on business hours or
                        // other rules. If so, HALT, and prompt the user so they can take action.
                        boolean available = isDateAvailable(finalReservationDate, "slot");
                        // ruleText holds the message computed when the cell was bound.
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
                                                if (resourceModeEnabled || isTablet) {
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
                                                                if (resourceModeEnabled || isTablet) {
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
                            NoshUtils.disableViewBriefly(v);
                            if (ruleTextCopy.isEmpty()) {
                                // save ETA date
                                Intent in = new Intent(appContext,
                                        AddPartyPrimary.class);

                                if (resourceModeEnabled || isTablet) {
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

                                                if (resourceModeEnabled || isTablet) {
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
                        // Shown when the monthly cap is reached. The text quotes
                        // maxPartiesCanAddInMonth.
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
                                    // If no activity can open the link, the address is shown as a
                                    // message instead.
                                    com.velmerex.list.NoshList.util.NoshUtils.showMessage("Please go to " + "https://www.app-vendor.example/premium", ReservationPartiesList.this);
                                }
                                alertTrialEndedDialog.dismiss();
                            }
                        });

                        checkmySpot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // placeId is 0 when it has never been stored.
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
            this.calendarTable.setVisibility(View.VISIBLE);
            this.calendarTable.startAnimation(this.slideInAnimation);
        }
    }

}
