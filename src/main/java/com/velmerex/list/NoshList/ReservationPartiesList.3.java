package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;
import com.velmerex.list.NoshList.wheelpicker.WheelView;
import app.resources.ResourceIds;
import app.adapters.ReservationAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.NameValue;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

/**
 * Activity that lists reservation parties for a chosen date, checks scheduling hours and limits,
 * and queues party edits for sending.
 */
public class ReservationPartiesList extends Activity implements PartyPopupView.Listener {

    /**
     * Set to "abc", "size" or "room" by the header rows.
     */
    private String filterType;
    Context appContext;
    SharedPreferences prefs;
    PartyDatabase dialogHelper;
    public List displayedParties;
    private ReservationAdapter adapter2;
    private boolean hasPendingSync;
    private boolean isListView;
    private ArrayList acceptedParties;
    private ArrayList earlierParties;

    private LinearLayout listContainer;
    private LinearLayout calendarContainer;
    private LinearLayout defaultFilterPanel;
    private LinearLayout roomFilterPanel;
    private LinearLayout actionLayout;

    private RadioButton filterAllButton;
    private RadioButton filterRemovedButton;
    private RadioButton filterDeclinedButton;
    private RadioButton filterSeatedButton;
    private RadioButton filterPendingButton;

    private RelativeLayout defaultRow;
    private RelativeLayout headerLayoutMiddle;
    private RelativeLayout headerLayoutRight;
    private RelativeLayout filterBarLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout roomAbcRow;
    private RelativeLayout contentLayout;
    private RadioGroup firstSortGroup;
    private RadioGroup secondSortGroup;
    private RadioGroup orderGroup;

    private ImageView seatIcon;
    private ImageView defaultCheck;
    private ImageView declineIcon;
    private ImageView bottomIcon;
    private ImageView removeIcon;
    private ImageView roomCheck;
    private ImageView clearIcon;
    private ImageView callIcon;

    private SwipeRefreshLayout refreshLayout;

    boolean schedulingEnabled;
    String clickedDate;

    private TextView clearFilterText;
    private TextView backText;
    private TextView dayNameView;
    private TextView filterButton;
    /**
     * Holds the sub-sort "size_abc", "size_room", "room_abc" or "room_size".
     */
    private String selectedTime;
    /**
     * Holds "asc" or "desc" from the sort radio groups.
     */
    private String selectedName;

    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener sortClickListener;
    private View.OnClickListener callClickListener;
    private View.OnClickListener dismissClickListener;

    /**
     * Every displayed entry whose request matches, ignoring case, is replaced. Entries without a
     * request are skipped. The incoming party must have a non-null request.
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
     * Matching parties are removed before being re-added, so a party already in displayedParties
     * is not listed twice.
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

    private PostRequest buildEditPartyRequest(WaitlistEntry party) {
        PostRequest request = new PostRequest(
                appContext,
                dialogHelper.buildUpdateParams(party, false),
                false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/v2/editparty"
        );
        // party_id is appended after the update parameters. The same id becomes the request's
        // object id.
        List params = request.getParameters();
        params.add(new NameValue("party_id", party.getEntryId()));
        request.setParameters(params);
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    private void removeLoadedParties() {
        for (WaitlistEntry party : (ArrayList<WaitlistEntry>) earlierParties) {
            removePartyById(party.getPartyRequest());
        }
        for (WaitlistEntry party : (ArrayList<WaitlistEntry>) acceptedParties) {
            removePartyById(party.getPartyRequest());
        }
    }

    /**
     * Only parties still in "waiting" status are edited. Other statuses return with no save and no
     * request.
     */
    private void updateWaitingParty(WaitlistEntry party) {
        PostRequestStore store = new PostRequestStore(appContext);
        if (!party.getStatus().equals("waiting")) {
            return;
        }

        // The modified date is set first, so the saved details and the request built below see the
        // new date.
        party.setModifiedDate(new Date());
        dialogHelper.saveResourceAssignments(party);
        PostRequest request = buildEditPartyRequest(party);
        dialogHelper.updatePartyDetails(party);
        store.sendRequest(request);
    }

    final boolean isDateAvailable(Date date, String type) {
        if (date == null || !schedulingEnabled) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar field 7 is DAY_OF_WEEK, which runs 1 for Sunday to 7 for Saturday, so dayOfWeek
        // runs 0 for Sunday to 6 for Saturday.
        int dayOfWeek = calendar.get(7) - 1;
        BusinessHoursRepository businessHours = new BusinessHoursRepository(appContext);
        String dayStatus = businessHours.getDayStatus(dayOfWeek);

        // For "slot", a day with specific hours is open only inside one of its ranges. For any
        // other type, only a closed day blocks. A status that is neither "specific_hours" nor
        // "closed" counts as open.
        if (type.equalsIgnoreCase("slot")) {
            if (dayStatus.equalsIgnoreCase("specific_hours")) {
                boolean available = false;
                for (String range : (ArrayList<String>) businessHours.getHourEntries(dayOfWeek)) {
                    // Each entry must look like "HH:mm-HH:mm". Any other shape throws while
                    // parsing.
                    String[] parts = range.split("-");
                    int startHour = Integer.valueOf(parts[0].split(":")[0]);
                    int startMinute = Integer.valueOf(parts[0].split(":")[1]);
                    int endHour = Integer.valueOf(parts[1].split(":")[0]);
                    int endMinute = Integer.valueOf(parts[1].split(":")[1]);

                    // Only hour and minute are overwritten, so each boundary keeps the seconds and
                    // milliseconds of the checked date.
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

                    // before() and after() are strict, so the widening above makes both ends count
                    // as open. With "09:00-17:00", 17:00 is before 17:01 and passes, but 08:59 is
                    // not after 08:59 and fails. Matching any one range is enough.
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

    final String getLimitMessage(Date date, int partySize) {
        String message = "";
        if (!schedulingEnabled) {
            return message;
        }

        ContentValues values = new ContentValues();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(7) - 1;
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

        // A limit of -1 or lower means no limit. Group counts compare only the groups already
        // booked, with a strict "greater than": with a limit of 5 and 5 groups, the day is not
        // over. People counts add the new party: with a limit of 20, 15 booked and a party of 6,
        // 21 > 20 is over.
        if (dayGroupLimit > -1 || dayPeopleLimit > -1) {
            // The count map must hold Integer values under "groups" and "people", because they are
            // unboxed directly.
            HashMap map = dialogHelper.getDayCounts(dateKey);
            if (dayGroupLimit > -1 && (Integer) map.get("groups") > dayGroupLimit) {
                // The stored count is the existing total without partySize. That is the figure the
                // message shows.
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
            if (hourGroupLimit > -1 && (Integer) map.get("groups") > hourGroupLimit) {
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

        // The main message comes from the first breached rule, in the order groupsday, peopleday,
        // groupshour, peoplehour. An empty message means scheduling is off or no limit is
        // breached.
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

        // The suffix lists only breached rules that come after the main one in that order. A
        // "peoplehour" main rule is always the last breach, so it gets no suffix.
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
            // This English text is used when no translation exists.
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
     * 7 gives "07" and 12 gives "12".
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    private void addPartiesForDate() {
        int index;
        // Each matching earlier party is inserted at the front, so they end up ahead of the
        // existing rows in reverse order. Earlier [A, B] on the clicked date gives B, A first.
        for (index = 0; index < earlierParties.size(); index++) {
            WaitlistEntry party = (WaitlistEntry) earlierParties.get(index);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(party.getEstimatedArrivalTime());
            calendar.get(7);
            String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
            // clickedDate must be a "yyyy-MM-dd" string for this comparison to match.
            if (clickedDate.equalsIgnoreCase(dateKey)) {
                displayedParties.add(0, party);
            }
        }

        // Matching accepted parties are appended after the existing rows.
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

    private void bindFilterListeners(ListPopup popup) {
        if (clearFilterText != null) {
            clearFilterText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    // The numbers passed to setVisibility or compared with getVisibility are the
                    // View constants 0 VISIBLE, 4 INVISIBLE and 8 GONE. Clicking this replays the
                    // header whose check mark is showing, in the order default, size, room.
                    if (defaultCheck.getVisibility() == 0) {
                        if (defaultRow != null) {
                            defaultRow.performClick();
                        }
                    } else if (seatIcon.getVisibility() == 0) {
                        if (headerLayoutMiddle != null) {
                            headerLayoutMiddle.performClick();
                        }
                    } else if (roomCheck.getVisibility() == 0 && headerLayoutRight != null) {
                        headerLayoutRight.performClick();
                    }
                }
            });
        }

        if (backText != null) {
            backText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    if (calendarContainer != null) {
                        calendarContainer.setVisibility(8);
                    }
                    if (listContainer != null) {
                        listContainer.setVisibility(0);
                    }
                    if (clearFilterText != null) {
                        clearFilterText.setVisibility(0);
                    }
                    if (dayNameView != null) {
                        dayNameView.setVisibility(8);
                    }
                }
            });
        }

        if (defaultRow != null) {
            defaultRow.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "abc";
                    if (defaultCheck != null) {
                        defaultCheck.setVisibility(0);
                    }
                    if (defaultFilterPanel != null) {
                        defaultFilterPanel.setVisibility(0);
                    }
                }
            });
        }

        if (headerLayoutMiddle != null) {
            headerLayoutMiddle.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "size";
                    // selectedTime must be non-null here. Entering size mode keeps an existing
                    // size sub-choice and otherwise defaults to "size_abc".
                    if (!selectedTime.equalsIgnoreCase("size_abc") && !selectedTime.equalsIgnoreCase("size_room")) {
                        selectedTime = "size_abc";
                        declineIcon.setVisibility(0);
                    }
                    if (seatIcon != null) {
                        seatIcon.setVisibility(0);
                    }
                    if (actionLayout != null) {
                        actionLayout.setVisibility(0);
                    }
                }
            });
        }

        if (headerLayoutRight != null) {
            headerLayoutRight.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    resetSortState();
                    showListPanel();
                    clearSelection();
                    filterType = "room";
                    // Entering room mode keeps an existing room sub-choice and otherwise defaults
                    // to "room_abc".
                    if (!selectedTime.equalsIgnoreCase("room_abc") && !selectedTime.equalsIgnoreCase("room_size")) {
                        selectedTime = "room_abc";
                        clearIcon.setVisibility(0);
                    }
                    if (roomCheck != null) {
                        roomCheck.setVisibility(0);
                    }
                    if (roomFilterPanel != null) {
                        roomFilterPanel.setVisibility(0);
                    }
                }
            });
        }

        // The day name opens the party action with false and the filter button with true.
        if (dayNameView != null) {
            dayNameView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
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

        // The next four listeners toggle a pair of icons and set selectedTime to match. INVISIBLE
        // rather than GONE keeps each icon's space so rows do not shift. These views must be
        // non-null, because unlike the headers they are not checked.
        bottomLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                declineIcon.setVisibility(0);
                removeIcon.setVisibility(4);
                selectedTime = "size_abc";
            }
        });

        filterBarLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                removeIcon.setVisibility(0);
                declineIcon.setVisibility(4);
                selectedTime = "size_room";
            }
        });

        roomAbcRow.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                clearIcon.setVisibility(0);
                callIcon.setVisibility(4);
                selectedTime = "room_abc";
            }
        });

        contentLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                callIcon.setVisibility(0);
                clearIcon.setVisibility(4);
                selectedTime = "room_size";
            }
        });

        // All three sort groups write to the same selectedName, so the last one changed wins.
        firstSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.firstSortAscending) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });

        secondSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.secondSortAscending) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });

        orderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.orderAscending) {
                    selectedName = "asc";
                } else {
                    selectedName = "desc";
                }
            }
        });
    }

    /**
     * Builds the date and time from the popup's four wheels. The day wheel's index counts days
     * forward from today.
     */
    final Date readPickedDate(ListPopup popup, String[] hours, String[] minutes, String[] ampm) {
        WheelView dayWheel = (WheelView) popup.contentView.findViewById(ResourceIds.dayWheel);
        WheelView hourWheel = (WheelView) popup.contentView.findViewById(ResourceIds.hourWheel);
        WheelView minuteWheel = (WheelView) popup.contentView.findViewById(ResourceIds.minuteWheel);
        WheelView ampmWheel = (WheelView) popup.contentView.findViewById(ResourceIds.ampmWheel);

        // Each wheel index must be in range for its array. Hour and minute strings must be
        // numeric.
        int hour = Integer.valueOf(hours[hourWheel.getCurrentItem()]);
        int minute = Integer.valueOf(minutes[minuteWheel.getCurrentItem()]);
        String period = ampm[ampmWheel.getCurrentItem()];

        // This converts to a 24-hour value: 3 PM gives 15, 12 PM stays 12, and 12:00 AM gives 0.
        if (period.equals("PM") && hour != 12) {
            hour += 12;
        } else if (hour == 12 && minute == 0 && period.equals("AM")) {
            hour = 0;
        }

        // Seconds and milliseconds keep the current time's values.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);

        Calendar dayCalendar = (Calendar) Calendar.getInstance().clone();
        // roll() moves through the day of the year without changing the year. From Dec 30, index 3
        // gives Jan 2 of the same year. Month 0 is less than 11, so the check below adds a year.
        dayCalendar.roll(Calendar.DAY_OF_YEAR, dayWheel.getCurrentItem());
        int dayOfMonth = dayCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dayCalendar.get(Calendar.MONTH);

        // A picked day earlier in the year than today belongs to next year
        if (month < picked.get(Calendar.MONTH)
                || (month == picked.get(Calendar.MONTH) && dayOfMonth < picked.get(Calendar.DAY_OF_MONTH))) {
            // The year is added while picked still holds today's date. Month and day are set only
            // afterwards.
            picked.add(Calendar.YEAR, 1);
        }

        picked.set(Calendar.MONTH, month);
        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return picked.getTime();
    }

    private void startSyncServices() {
        if (NoshUtils.isNetworkConnected(this)) {
            // Quick sync starts only when neither sync flag is set. The party request service
            // starts whenever the network is up.
            if (!prefs.getBoolean("isWaitlistRunning", false)
                    && !prefs.getBoolean("isRegularRunning", false)) {
                startService(new Intent(this, QuickSyncService.class));
            }

            startService(new Intent(this, PartyRequestService.class));
        } else {
            String message = NoshUtils.getTranslation("no_network_connection_message", this);
            NoshUtils.showMessage(message, this);

            // Without a connection the spinner is stopped here, or a pull-to-refresh would keep
            // spinning.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * The index is 0-based, matching Calendar.MONTH. Anything outside 0 to 11 gives "".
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
     * Matching is case-sensitive. An unknown name returns 0, the same as "Jan".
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
}
