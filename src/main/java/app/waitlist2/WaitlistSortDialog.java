/*
 * Builds and runs a popup list of resources for one reservation, where the user can pick rows and
 * re-sort the list. show() creates and titles the dialog and resolves the stored sort option
 * through applySortOption. It then calls loadParties, which fills displayedParties, seeds the
 * shared pendingRequests list from selectedIds, and wires the row, done, close and dismiss
 * handlers. For full_sort_list with duration rules on, loadParties also scans current walk-in and
 * ETA parties to mark resources that are busy around the reservation time. Tapping the sort header
 * opens showSortPopup, which saves the choice and calls loadParties again, re-seeding
 * pendingRequests.
 */
package app.waitlist2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.OptionListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import app.waitlist.PartyDatabase;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.WaitlistEntry;

/**
 * Shows the resources for one reservation in a ListPopup and lets the user toggle rows. Selections
 * live in the shared NoshUtils.pendingRequests list and are reported through
 * resultCallback.onItemUpdated with the action "done", "close" or "dismiss".
 */
public class WaitlistSortDialog {
    private Context context;
    public ListPopup dialog;
    /**
     * Chooses the loading path and the preference key for the sort choice; it is compared
     * case-insensitively against "full_sort_list" and "reservation_list_info".
     */
    String listType;
    private String dialogTag;
    /**
     * Rows for the sort-option popup; a clicked row's position becomes the index passed to
     * applySortOption, so these rows line up with sortKeys and sortLabels.
     */
    private ArrayList popupItems;
    /**
     * Sort header view; it stays null until show() looks it up, so applySortOption only updates
     * its text after that.
     */
    private TextView headerLabel;
    /**
     * Parallel to sortLabels: the same index gives a sort option's key and its display text.
     */
    private ArrayList sortKeys;
    private ArrayList sortLabels;
    private long locationId;
    private com.velmerex.list.NoshList.util.ResultListAdapter adapter;                                      // Adapter for the resource rows shown in the dialog.
    private View anchorView;
    /**
     * Current sort key; the repository queries in loadParties use it, and loadParties may
     * overwrite it with "status".
     */
    private String sortKey;
    private String sortLabel;
    /**
     * Resource ids already allocated to the reservation, or null when no reservation was given;
     * every loadParties call re-seeds pendingRequests from it.
     */
    private ArrayList selectedIds;
    /**
     * Resource summaries fetched in the duration-rules path, before busy marks are applied.
     */
    private ArrayList matchedParties;
    /**
     * Rows currently in the dialog; toggleRow looks items up here by click position, so this list
     * must stay in adapter order.
     */
    private ArrayList displayedParties;
    private BaseListener resultCallback;
    private WaitlistEntry reservation;
    SharedPreferences prefs;
    /**
     * Sort-option popup, replaced each time showSortPopup runs.
     */
    ListPopup popup;
    /**
     * Only stores its arguments and reads preferences; nothing is shown until show() is called.
     */
    public WaitlistSortDialog(Context context, View anchorView, WaitlistEntry reservation, long locationId, ArrayList popupItems, ArrayList sortKeys, ArrayList sortLabels, String listType, String tag, BaseListener listener) {
        this.context=context;
        this.anchorView=anchorView;
        this.reservation=reservation;
        if (reservation!=null)
            this.selectedIds=reservation.getResourcesAllocated();
        // Starts empty, so show() keeps the sort header hidden unless applySortOption finds a
        // non-empty label.
        this.sortLabel="";
        this.locationId=locationId;
        this.popupItems=popupItems;
        this.sortKeys=sortKeys;
        this.sortLabels=sortLabels;
        this.listType=listType;
        this.dialogTag=tag;
        this.resultCallback=listener;
        prefs = NoshListDatabaseHelper.getPreferences(context);
    }

    /**
     * Pads to two digits so the built timestamps keep a fixed "yyyy-MM-dd HH:mm" width, which the
     * text comparisons in the SQL filters rely on: 7 gives "07", 12 stays "12".
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Maps a stored sort position to sortKey and sortLabel and refreshes the header. 100 is the
     * default show() passes when nothing is stored; it becomes 1 for full_sort_list and 2 for
     * other list types.
     */
    final void applySortOption(int sortIndex) {
        if (this.listType.equalsIgnoreCase("full_sort_list")) {
            if (sortIndex == 100) {
                sortIndex = 1;
            }
        } else if (sortIndex == 100) {
            sortIndex = 2;
        }
        // Without a positive default_layout preference, positions 6 and above fall back to 1; for
        // example, a stored 7 loads option 1.
        if (this.prefs.getLong("default_layout", 0L) <= 0 && sortIndex >= 6) {
            sortIndex = 1;
        }
        // The index must lie within both sortKeys and sortLabels, or get throws.
        this.sortKey = (String) this.sortKeys.get(sortIndex);
        String str = (String) this.sortLabels.get(sortIndex);
        this.sortLabel = str;
        // show() calls this before it looks up headerLabel, so on that first call only the fields
        // change and show() sets the text itself.
        TextView textView = this.headerLabel;
        if (textView != null) {
            textView.setText(str);
        }
    }

    /**
     * Flips the row's resource id in pendingRequests and swaps the name view for the gray selected
     * view. With a null row nothing is toggled; only the adapter is refreshed.
     */
    private void toggleRow(final AdapterView parent, final View rowView, final int position, final long id) {
        if (rowView != null) {
            // Each row has a name view and a selected view, and toggling swaps which of the two is
            // visible.
            final TextView nameView = (TextView) rowView.findViewById(ResourceIds.resource_name);
            final LinearLayout checkView = (LinearLayout) rowView.findViewById(ResourceIds.selected_layout);
            final ResourceItem item = (ResourceItem) displayedParties.get(position);
            if (com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.contains(item.getResourceId())) {
                com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.remove(item.getResourceId());
                checkView.setBackgroundColor(Color.WHITE);
                checkView.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
            } else {
                checkView.setBackgroundColor(Color.GRAY);
                nameView.setVisibility(View.GONE);
                checkView.setVisibility(View.VISIBLE);
                com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.add(item.getResourceId());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports an empty list, so a plain dismissal carries no picked ids.
     */
    private void notifyDismissed() {
        resultCallback.onItemUpdated(new ArrayList<>(), "dismiss", "");
    }

    /**
     * Releases the dialog; every dismiss listener installed in this class ends here, after any
     * callback has run.
     */
    private void closeDialog() {
        dialog.release();
    }

    /**
     * Opens the option list under anchorView with the current option highlighted; sortKeys.indexOf
     * returns -1 when sortKey is not among the keys.
     */
    private void showSortPopup(final String closeLabel, final String doneLabel, final View arrow) {
        popup = ListPopup.create(context, LayoutIds.sort_popup, 0, "hide_arrow");
        int selectedIndex = sortKeys.indexOf(sortKey);
        OptionListAdapter optionAdapter = new OptionListAdapter(context, popupItems, selectedIndex, "");
        popup.listView.setAdapter(optionAdapter);
        popup.configure("", 400, 0, false);
        popup.show(anchorView);
        // Saves the picked position under the same key show() reads, so the choice is restored on
        // the next open. It then reapplies the option through applySortOption's fallback rules and
        // reloads the rows before closing the popup.
        popup.listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listType.equalsIgnoreCase("full_sort_list"))
                prefs.edit().putInt("selected_sort_type_add_party", position).apply();
            else
                prefs.edit().putInt("reservation_sort", position).apply();
            applySortOption(position);
            loadParties(closeLabel, doneLabel);
            popup.dismiss();
        });
    }

    /**
     * Fills the list for the current sortKey and rewires all dialog handlers. The dialog must
     * already exist and be configured, because its listView and contentView are used directly.
     * This runs on the first show and again after each re-sort.
     */
    final void loadParties(String closeLabel, String doneLabel) {
        ResourceRepository resourceRepo = new ResourceRepository(context);
        // Set to 1 only when both duration rules and the platinum flag are on; otherwise it is 0
        // and no busy marking is done.
        int isDurationRulesenabled = prefs.getBoolean("is_duration_rules_enabled", false) && prefs.getBoolean("is_platinum", false) ? 1 : 0;
        if (this.listType.equalsIgnoreCase("full_sort_list")) {
            if (isDurationRulesenabled != 0) {
                int convertedAverageTime;
                String reservationDate = "";
                ArrayList<String> waitlistEntries = new ArrayList<>();
                ArrayList<String> addParties = new ArrayList<>();
                HashMap<String, WaitlistEntry> partiesResourceMap = new HashMap<>();
                HashMap<String, Long> delayTimes = new HashMap<>();
                PartyDatabase partyDS = new PartyDatabase(context);
                // The reservation time is the ETA when set, otherwise the added date plus the
                // estimated serve duration in minutes: a party added at 18:00 with a 45-minute
                // duration gives 18:45.
                Calendar paCal = Calendar.getInstance();
                if (this.reservation.getEstimatedArrivalTime() != null)
                    paCal.setTime(this.reservation.getEstimatedArrivalTime());
                else {
                    paCal.setTime(this.reservation.getAddedDate());
                    paCal.add(Calendar.MINUTE, this.reservation.getEstimatedServeDuration());
                }
                // The time is formatted to minutes and split back into parts below, so seconds and
                // milliseconds drop out: 18:45:30 becomes 18:45.
                reservationDate = paCal.get(Calendar.YEAR) + "-" + padTwoDigits(paCal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(paCal.get(Calendar.DATE)) + " " + padTwoDigits(paCal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(paCal.get(Calendar.MINUTE));
                int duration = this.reservation.getEstimatedServeDuration();
                // Candidate rows come from this query; the scans below only decide how each row is
                // marked.
                matchedParties = resourceRepo.querySummaries(this.sortKey, locationId, "name", "asc", "", 0).getPrimary();
                String[] dataArray = reservationDate.split(" ");
                String date = dataArray[0];
                String[] splitDate = date.split("-");
                String time = dataArray[1];
                String[] splitTime = time.split(":");
                int pubDurationInMin = Integer.parseInt(splitTime[1]);
                // avg_time holds an option index (default 4) that the switch maps to minutes; any
                // index outside 1 to 14 maps to 30.
                int averageTime = this.prefs.getInt("avg_time", 4);
                switch (averageTime) {
                    case 1:
                        convertedAverageTime = 5;
                        break;
                    case 2:
                        convertedAverageTime = 10;
                        break;
                    case 3:
                        convertedAverageTime = 15;
                        break;
                    case 4:
                    default:
                        convertedAverageTime = 30;
                        break;
                    case 5:
                        convertedAverageTime = 45;
                        break;
                    case 6:
                        convertedAverageTime = 60;
                        break;
                    case 7:
                        convertedAverageTime = 90;
                        break;
                    case 8:
                        convertedAverageTime = 120;
                        break;
                    case 9:
                        convertedAverageTime = 150;
                        break;
                    case 10:
                        convertedAverageTime = 180;
                        break;
                    case 11:
                        convertedAverageTime = 210;
                        break;
                    case 12:
                        convertedAverageTime = 240;
                        break;
                    case 13:
                        convertedAverageTime = 270;
                        break;
                    case 14:
                        convertedAverageTime = 300;
                        break;
                }
                // reservationDateObj is the reservation time cut to the minute, and every overlap
                // test below is measured against it.
                Date reservationDateObj = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]), Integer.parseInt(splitTime[0]), pubDurationInMin).getTime();
                Date currentTime = new GregorianCalendar().getTime();
                GregorianCalendar lowerBoundCal = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]), Integer.parseInt(splitTime[0]), pubDurationInMin);
                lowerBoundCal.add(Calendar.MINUTE, 0 - convertedAverageTime + 1);
                GregorianCalendar upperBoundCal = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]), Integer.parseInt(splitTime[0]), pubDurationInMin);
                upperBoundCal.add(Calendar.MINUTE, convertedAverageTime - 1);
                String lowerBoundDate = lowerBoundCal.get(Calendar.YEAR) + "-" + padTwoDigits(lowerBoundCal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(lowerBoundCal.get(Calendar.DATE)) + " " + padTwoDigits(lowerBoundCal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(lowerBoundCal.get(Calendar.MINUTE));
                String upperBoundDate = upperBoundCal.get(Calendar.YEAR) + "-" + padTwoDigits(upperBoundCal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(upperBoundCal.get(Calendar.DATE)) + " " + padTwoDigits(upperBoundCal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(upperBoundCal.get(Calendar.MINUTE));
                Calendar calendar = new GregorianCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                // round sits one minute before the reservation, so an ETA party that ends exactly
                // at the reservation minute still passes waitingCalendar.after(round).
                Calendar c3 = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]), Integer.parseInt(splitTime[0]), pubDurationInMin);
                Calendar round = Calendar.getInstance();
                round.setTime(c3.getTime());
                round.add(Calendar.MINUTE, -1);
                // Lower bound for the ETA query: 00:01 on the reservation day.
                Calendar beginDatePaCal = new GregorianCalendar(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) - 1, Integer.parseInt(splitDate[2]), 0, 1);
                String beginDate = beginDatePaCal.get(Calendar.YEAR) + "-" + padTwoDigits(beginDatePaCal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(beginDatePaCal.get(Calendar.DATE)) + " " + padTwoDigits(beginDatePaCal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(beginDatePaCal.get(Calendar.MINUTE));
                Calendar reservationEndDate = Calendar.getInstance();
                reservationEndDate.setTime(c3.getTime());
                reservationEndDate.add(Calendar.MINUTE, duration);
                String end_date = reservationEndDate.get(Calendar.YEAR) + "-" + padTwoDigits(reservationEndDate.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(reservationEndDate.get(Calendar.DATE)) + " " + padTwoDigits(reservationEndDate.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(reservationEndDate.get(Calendar.MINUTE));
                // The upper bound is 23:59 on the day the reservation ends, so a 60-minute
                // reservation at 23:30 stretches the window to the end of the next day.
                String todayTimeToUseWhileAssigning = reservationEndDate.get(Calendar.YEAR) + "-" + padTwoDigits(reservationEndDate.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(reservationEndDate.get(Calendar.DATE)) + " " + "23:59";
                String query = "";
                // Leaves the reservation's own party out of both party queries.
                if (reservation != null)
                    query = " AND PARTYID <> '" + reservation.getEntryId() + "' ";
                // ETA is stored in milliseconds; dividing by 1000 gives Unix seconds for strftime.
                // The result is compared as local-time text, which orders correctly only because
                // both sides use the same zero-padded format.
                ArrayList<WaitlistEntry> parties = partyDS.getActivePartyList("status<>'removed' " + query + " and ETA is not null and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')>= '" + beginDate + "' and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')<= '" + todayTimeToUseWhileAssigning + "'", "ETA", "");
                Calendar resEndTime = Calendar.getInstance();
                // resEndTime is one minute after the reservation; ETA parties arriving before it
                // are not treated as conflicting.
                resEndTime.setTime(reservationDateObj);
                resEndTime.add(Calendar.MINUTE, 1);
                Calendar calDay = Calendar.getInstance();
                // Unassigned parties are those with no ETA that were added within the last 719
                // minutes, that is, 11 hours 59 minutes before now.
                calDay.add(Calendar.MINUTE, -719);
                String aWantEndTip = calDay.get(Calendar.YEAR) + "-" + padTwoDigits(calDay.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(calDay.get(Calendar.DATE)) + " " + padTwoDigits(calDay.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calDay.get(Calendar.MINUTE));
                ArrayList<WaitlistEntry> unassignedParties = partyDS.getActivePartyList("status<>'removed' " + query + " and ETA is null AND strftime('%Y-%m-%d %H:%M', (ADDEDDATE/1000), 'unixepoch','localtime')>= '" + aWantEndTip + "' ", "ADDEDDATE", "");
                // Walk-in parties are scanned before ETA parties, and only the first party to
                // claim a resource id in addParties marks it, so walk-ins take precedence.
                if (unassignedParties.size() > 0) {
                    for (WaitlistEntry entry : unassignedParties) {
                        Calendar waitingStartCalendar = Calendar.getInstance();
                        Calendar seatedEndCalendar = Calendar.getInstance();
                        Calendar seatedTime = Calendar.getInstance();
                        boolean isconflicting = false;
                        boolean ispartyLate = false;
                        boolean includeParty = false;
                        boolean overlapsReservation = true;
                        // A waiting party's expected seating time is its added date plus its
                        // estimated wait. If the reservation comes before that time, the party
                        // conflicts; if now is already past that time, the party is late.
                        if (entry.getStatus().equalsIgnoreCase("waiting")) {
                            waitingStartCalendar.setTime(entry.getAddedDate());
                            waitingStartCalendar.add(Calendar.MINUTE, entry.getEstimatedWait());
                            if (reservationDateObj.before(waitingStartCalendar.getTime()))
                                isconflicting = true;
                            if (currentTime.after(waitingStartCalendar.getTime()) && this.reservation != null)
                                ispartyLate = true;
                            includeParty = true;
                            // if the party is available at the reservation time, check whether it is already finished by then
                            if (!isconflicting && !ispartyLate) {
                                // Example: a party added at 18:00 with a 20-minute wait and a
                                // 30-minute serve ends at 18:50. Against a 19:00 reservation,
                                // while now is before 18:20, it is marked conflicting but not
                                // overlapping, which later gives its resources status value 0.
                                Calendar waitingEndCalendar = Calendar.getInstance();
                                waitingEndCalendar.setTime(waitingStartCalendar.getTime());
                                waitingEndCalendar.add(Calendar.MINUTE, entry.getEstimatedServeDuration());
                                if (waitingEndCalendar.getTime().before(reservationDateObj)) {
                                    overlapsReservation = false;
                                    isconflicting = true;
                                }
                            }
                        } else {
                            // Any status other than waiting is handled as seated: the party's end
                            // is its seated date plus its serve duration.
                            seatedEndCalendar.setTime(entry.getSeatedDate());
                            seatedTime.setTime(entry.getSeatedDate());
                            seatedEndCalendar.add(Calendar.MINUTE, entry.getEstimatedServeDuration());

                            // a seated party counts only while it is still at the table at the reservation time
                            if (!reservationDateObj.after(seatedEndCalendar.getTime()))
                                includeParty = true;
                        }
                        // Seated parties with a checked-off time never mark a resource.
                        if (!(entry.getStatus().equalsIgnoreCase("seated") && entry.getCheckedOffTime() != null) && includeParty) {
                            ArrayList resIds = entry.getResourcesAllocated();
                            if (resIds != null && resIds.size() > 0) {
                                for (int i = 0; i < resIds.size(); i++) {
                                    boolean updatePlace = true;
                                    // For a seated party, a resource whose place status value is 0
                                    // is not marked; a resource the repository cannot find is
                                    // still marked.
                                    if (entry.getStatus().equalsIgnoreCase("seated")) {
                                        ResourceItem rObj = resourceRepo.getResourceByResourceId((String) resIds.get(i));
                                        if (rObj != null) {
                                            if (rObj.getPlaceStatus().getValue() == 0)
                                                updatePlace = false;
                                        }
                                    }
                                    if (updatePlace) {
                                        if (!addParties.contains(resIds.get(i))) {
                                            addParties.add((String) resIds.get(i));
                                            // Only conflicting parties are stored per resource;
                                            // late and on-time parties map to null, which later
                                            // selects the delay display instead.
                                            if (isconflicting)
                                                partiesResourceMap.put((String) resIds.get(i), entry);
                                            else if (ispartyLate)
                                                partiesResourceMap.put((String) resIds.get(i), null);
                                            else
                                                partiesResourceMap.put((String) resIds.get(i), null);
                                            // -100 flags a conflict. A late party gets the
                                            // reservation's estimated wait minus one. Otherwise
                                            // the delay is the minutes from the party's actual or
                                            // expected seating to the reservation: seated at 18:10
                                            // against 19:00 gives 50, and a negative gap becomes
                                            // -100.
                                            if (isconflicting)
                                                delayTimes.put((String) resIds.get(i), new Long(-100));
                                            else if (ispartyLate) {
                                                int diff_minute = reservation.getEstimatedWait() - 1;
                                                delayTimes.put((String) resIds.get(i), new Long(diff_minute));
                                            } else {
                                                long diff;
                                                if (entry.getSeatedDate() != null)
                                                    diff = (reservationDateObj.getTime() - seatedTime.getTime().getTime()) / 1000 / 60;
                                                else
                                                    diff = (reservationDateObj.getTime() - waitingStartCalendar.getTime().getTime()) / 1000 / 60;
                                                if (diff < 0)
                                                    diff = -100;
                                                delayTimes.put((String) resIds.get(i), diff);
                                            }
                                            // Resources of a party expected to finish before the
                                            // reservation are listed here, so their status is set
                                            // to value 0 below.
                                            if (isconflicting && !overlapsReservation)
                                                waitlistEntries.add((String) resIds.get(i));

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // An ETA party counts only if its ETA plus serve duration ends after round, that
                // is, no earlier than the reservation minute.
                if (parties.size() > 0) {
                    for (WaitlistEntry entry : parties) {
                        Calendar waitingCalendar = Calendar.getInstance();
                        waitingCalendar.setTime(entry.getEstimatedArrivalTime());
                        waitingCalendar.add(Calendar.MINUTE, entry.getEstimatedServeDuration());
                        boolean isconflicting = false;
                        boolean includeParty = false;
                        // A party whose ETA is at least one minute after the reservation
                        // conflicts; earlier arrivals get a minute delay instead. With a 19:00
                        // reservation, an ETA of 19:15 conflicts, while an ETA of 18:40 gives a
                        // delay of 20.
                        if (waitingCalendar.after(round)) {
                            if (reservationDateObj.before(entry.getEstimatedArrivalTime()))
                                isconflicting = true;
                            if (isconflicting)
                                if (entry.getEstimatedArrivalTime().before(resEndTime.getTime()))
                                    isconflicting = false;
                            includeParty = true;
                            if (entry.getStatus().equalsIgnoreCase("seated") && entry.getCheckedOffTime() != null)
                                includeParty = false;

                            if (includeParty) {
                                ArrayList resIds = entry.getResourcesAllocated();
                                if (resIds != null && resIds.size() > 0) {
                                    for (int i = 0; i < resIds.size(); i++) {
                                        boolean updatePlace = true;
                                        if (entry.getStatus().equalsIgnoreCase("seated")) {
                                            ResourceItem rObj = resourceRepo.getResourceByResourceId((String) resIds.get(i));
                                            if (rObj != null) {
                                                if (rObj.getPlaceStatus().getValue() == 0)
                                                    updatePlace = false;
                                            }
                                        }
                                        if (updatePlace) {
                                            if (!addParties.contains(resIds.get(i))) {
                                                addParties.add((String) resIds.get(i));
                                                if (isconflicting)
                                                    partiesResourceMap.put((String) resIds.get(i), entry);
                                                else
                                                    partiesResourceMap.put((String) resIds.get(i), null);
                                                if (isconflicting)
                                                    delayTimes.put((String) resIds.get(i), new Long(-100));
                                                else {
                                                    long diff = (reservationDateObj.getTime() - entry.getEstimatedArrivalTime().getTime()) / 1000 / 60;
                                                    if (diff < 0)
                                                        diff = -100;
                                                    delayTimes.put((String) resIds.get(i), diff);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The statuses with values 0 and 1 are looked up once and reused for every marked
                // row.
                ResourceStatusStore pdStore = new ResourceStatusStore(context);
                ResourceStatus resourceStatusBean = pdStore.findByStatusValue(0);
                ResourceStatus statusBean = pdStore.findByStatusValue(1);
                displayedParties = new ArrayList();
                for (int i = 0; i < matchedParties.size(); i++) {
                    ResourceItem obj = (ResourceItem) matchedParties.get(i);
                    if (obj != null) {
                        boolean alertOverlap = false;

                        // Ids in addParties are strings, so the resource id is converted before
                        // the lookup.
                        if (addParties.contains(String.valueOf(obj.getResourceId())))
                            alertOverlap = true;

                        // Marks are applied only when the reservation has a positive serve
                        // duration; otherwise rows are added unchanged.
                        if (alertOverlap && duration > 0) {
                            try {
                                WaitlistEntry timelineEntry = partiesResourceMap.get(obj.getResourceId());
                                // A conflicting party is attached as the secondary ref with
                                // lastUpdate -1. Otherwise lastUpdate holds the delay plus one, so
                                // 50 becomes 51 and -100 becomes -99. Both cases use status value
                                // 1 unless the id is in waitlistEntries.
                                if (timelineEntry != null) {
                                    obj.setPlaceStatus(statusBean);
                                    obj.setSecondaryRef(timelineEntry);
                                    obj.setLastUpdate(-1);
                                } else {
                                    obj.setLastUpdate(delayTimes.get(obj.getResourceId()) + 1);
                                    obj.setSecondaryRef(null);
                                    obj.setPlaceStatus(statusBean);
                                }
                                if (waitlistEntries.contains(obj.getResourceId()))
                                    obj.setPlaceStatus(resourceStatusBean);
                            } catch (Exception e) {
                                // A failure while marking is printed, and the row is still added
                                // below with whatever fields were set before the failure.
                                e.printStackTrace();
                            }
                        }
                        // add the object to the displayed objects
                        displayedParties.add(obj);
                    }
                }

            } else {
                // Without duration rules, the full list is just the repository query with no busy
                // marks.
                displayedParties = resourceRepo.querySummaries(this.sortKey, locationId, "name", "asc", "", 0).getPrimary();
            }
        } else {
            // Other list types take their rows from buildAvailability, which is given the
            // reservation time as text, computed the same way as in the branch above.
            ResourceRepository availabilityRepo = new ResourceRepository(context);
            String reservationDate = "";
            Calendar item_pa_CalendarInstance = Calendar.getInstance();
            if (this.reservation.getEstimatedArrivalTime() == null) {
                item_pa_CalendarInstance.setTime(this.reservation.getAddedDate());
                item_pa_CalendarInstance.add(Calendar.MINUTE, this.reservation.getEstimatedServeDuration());
            } else
                item_pa_CalendarInstance.setTime(this.reservation.getEstimatedArrivalTime());
            reservationDate = item_pa_CalendarInstance.get(Calendar.YEAR) + "-" + padTwoDigits(item_pa_CalendarInstance.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(item_pa_CalendarInstance.get(Calendar.DATE)) + " " + padTwoDigits(item_pa_CalendarInstance.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(item_pa_CalendarInstance.get(Calendar.MINUTE));
            int duration = 0;
            // The duration is passed only when duration rules are on. In that case any sort key
            // other than status, abc or size is replaced by status, which also changes sortKey for
            // later calls.
            if (isDurationRulesenabled != 0) {
                duration = this.reservation.getEstimatedServeDuration();
                if (!this.sortKey.equalsIgnoreCase("status") && !this.sortKey.equalsIgnoreCase("abc") && !this.sortKey.equalsIgnoreCase("size"))
                    this.sortKey = "status";
            }
            displayedParties = availabilityRepo.buildAvailability(this.sortKey, reservationDate, duration, this.reservation);
        }

        // Ids in display order, used to find the scroll position of the first preselected row.
        final ArrayList entityIds = new ArrayList();
        for (ResourceItem item : (ArrayList<ResourceItem>) displayedParties)
            entityIds.add(item.getResourceId());

        // pendingRequests is shared static state; a new list replaces the old one, so a list
        // handed to the callback by an earlier load is not changed afterwards.
        com.velmerex.list.NoshList.util.NoshUtils.pendingRequests = new ArrayList<>();
        com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.clear();

        if (this.selectedIds != null && this.selectedIds.size() > 0) {
            com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.addAll(this.selectedIds);
        }

        adapter = new com.velmerex.list.NoshList.util.ResultListAdapter(displayedParties, context);
        dialog.listView.setAdapter(adapter);
        // Scrolls so the first preselected row appears three rows down: at index 10 the selection
        // is 7. An id at index 3 or less, or one not displayed (index -1), leaves the scroll as it
        // is.
        if (com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.size() > 0) {
            int i = entityIds.indexOf(com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.get(0));
            if (i > 3) {
                dialog.listView.setSelection(i - 3);
            }
        }
        // The info list starts with an empty selection; the replay loop at the end adds back the
        // preselected rows whose views exist.
        if (this.listType.equalsIgnoreCase("reservation_list_info"))
            com.velmerex.list.NoshList.util.NoshUtils.pendingRequests.clear();
        // Row clicks go through toggleRow, which uses the position to index displayedParties.
        dialog.listView.setOnItemClickListener((parent, view, position, id) -> toggleRow(parent, view, position, id));
        // Dismissing reports "dismiss" and releases the dialog.
        dialog.setOnDismissListener(() -> { notifyDismissed(); closeDialog(); });
        // Done and close both report the live pendingRequests list along with listType. They then
        // replace the dismiss listener with closeDialog alone, so that dismiss() does not also
        // send "dismiss".
        TextView listDone = dialog.contentView.findViewById(ResourceIds.done_button);
        if (listDone != null) {
            listDone.setVisibility(View.VISIBLE);
            listDone.setText(doneLabel);
            listDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultCallback.onItemUpdated(com.velmerex.list.NoshList.util.NoshUtils.pendingRequests, "done", listType);
                    dialog.setOnDismissListener(() -> closeDialog());
                    dialog.dismiss();
                }
            });
        }
        // Same flow as done, but it reports "close".
        TextView listClose = dialog.contentView.findViewById(ResourceIds.close_button);
        if (listClose != null) {
            listClose.setVisibility(View.VISIBLE);
            listClose.setText(closeLabel);
            listClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultCallback.onItemUpdated(com.velmerex.list.NoshList.util.NoshUtils.pendingRequests, "close", listType);
                    dialog.setOnDismissListener(() -> closeDialog());
                    dialog.dismiss();
                }
            });
        }
        // Replays a click for each preselected row through toggleRow, which flips that id in
        // pendingRequests. getChildAt counts only child views currently attached; when it returns
        // null, only the adapter is refreshed.
        for (int i = 0; i < displayedParties.size(); i++) {
            ResourceItem currentObj = (ResourceItem) displayedParties.get(i);
            if (this.selectedIds != null && this.selectedIds.contains(currentObj.getResourceId())) {
                dialog.listView.performItemClick(dialog.listView.getChildAt(i), i, dialog.listView.getAdapter().getItemId(i));
            }
        }
    }

    /**
     * Order matters: the dialog is created and configured before loadParties, which uses its list
     * and content views. The stored sort option is applied first so that loadParties queries with
     * the right sortKey.
     */
    public void show(int layoutId, String closeLabel, String doneLabel) {
        dialog = ListPopup.create(context, 0, 0, dialogTag);

        // The title follows label_assignment, compared case-insensitively: Assignments, Tables and
        // Staff use translated strings, custom uses label_custom_assignment, and any other value
        // leaves the title empty.
        String assignmentLabel = prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments") ? com.velmerex.list.NoshList.util.NoshUtils.getTranslation("waitlist_header_assign", context) : prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables") ? com.velmerex.list.NoshList.util.NoshUtils.getTranslation("tables_option", context) : prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Staff") ? com.velmerex.list.NoshList.util.NoshUtils.getTranslation("staff_option", context) : prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("custom") ? prefs.getString("label_custom_assignment", "Assignments") : "";
        dialog.configure(assignmentLabel, layoutId, 0, true);
        if (this.listType.equalsIgnoreCase("full_sort_list"))
            applySortOption(prefs.getInt("selected_sort_type_add_party", 100));
        else
            applySortOption(prefs.getInt("reservation_sort", 100));
        loadParties(closeLabel, doneLabel);
        dialog.show(anchorView);
        // Set after show(), replacing the listener that loadParties installed with the same
        // report-then-release behavior.
        dialog.setOnDismissListener(() -> {
            notifyDismissed();
            closeDialog();
        });

        // The sort header is shown only when the stored option has a label; tapping it opens
        // showSortPopup with the same button labels.
        if (!this.sortLabel.isEmpty()) {
            headerLabel = dialog.contentView.findViewById(ResourceIds.sort_label);
            if (headerLabel != null) {
                headerLabel.setVisibility(View.VISIBLE);
                headerLabel.setText(sortLabel);
                headerLabel.setOnClickListener(v -> {
                    showSortPopup(closeLabel, doneLabel, v);
                });
            }
        }
    }
}
