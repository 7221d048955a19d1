/*
 * Builds the summary texts for the waitlist screen's header and footer and attaches click handlers
 * that open the stats, totals, graph and wait-estimate screens. refresh hands a BackgroundTask to
 * BackgroundExecutor, and its doInBackground does the work: it counts waiting parties from
 * NoshUtils.cachedPlaces, queries PartyDatabase for parties seated in a period chosen by
 * preferences, and works out average waits for three party-size bands. doInBackground writes its
 * results into the instance fields, and updateViews reads them after doInBackground returns, so
 * the fields are the only channel between the two. The context must be a MainScreenView, because
 * both steps cast it to reach its layoutType and its widgets.
 */
package app.waitlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.google.gson.Gson;
import com.velmerex.list.NoshList.HistoricalEstimatesGraph;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.StatsView;
import com.velmerex.list.NoshList.settings.Totals;
import com.velmerex.list.NoshList.settings.WaitEstimates;
import com.velmerex.list.NoshList.util.NoshUtils;

import tasks.BackgroundExecutor;
import tasks.BackgroundTask;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * These fields are written by doInBackground and read by updateViews. They persist across refresh
 * calls, and only some branches assign each one, so a value not reassigned on a given run keeps
 * whatever an earlier run left. For example, the phone layout never touches the three section
 * strings or totals text.
 */
public class WaitlistFooter {  private String avgWaitText, avgWaitPeriod, extraText, totalsLabel;
 /**
  * updateViews shows waitOverSection in tabletLabelA, waitMiddleSection in tabletLabelB and
  * waitFirstSection in tabletLabelC, so the largest party-size band goes in the first label.
  */
 private SpannableString waitingHeader, servedFooter, waitOverSection,waitMiddleSection, waitFirstSection;

 private Context context;
 private SharedPreferences prefs;

    /**
     * The Context passed here is later cast to MainScreenView in refresh and updateViews, so any
     * other Context type makes those casts throw ClassCastException.
     */
    public WaitlistFooter(Context con){
        context = con;
        prefs = NoshListDatabaseHelper.getPreferences(con);
    }

    /**
     * Lowercases the string, splits it on single spaces and uppercases the first character of each
     * piece, so "AVG WAIT" becomes "Avg Wait". Every piece must be non-empty, because substring(0,
     * 1) throws on an empty piece. That rules out an empty input, a leading space and a double
     * space, which is why callers replace an empty translation with a default before calling.
     */
    private static String capitalizeWords(String str){
        String words[]=str.toLowerCase().split(" ");
        StringBuilder ret = new StringBuilder();
        for(int i=0; i < words.length; i++) {
            String word = words[i];
            if (i > 0 && word.length() > 0) {
                ret.append(" ");
            }
            String capitalizedWord = word.substring(0, 1).toUpperCase() + word.substring(1);
            ret.append(capitalizedWord);
        }
        return ret.toString();
    }

    /**
     * Turns a long into its decimal text, so 15 gives "15".
     */
    private static String longToString(long value) {
        return value + "";
    }

    /**
     * Starts the StatsView activity from the stored context, which is used as the click target for
     * the totals and count widgets on tablets.
     */
    private void openStatsScreen(){
        Intent i = new Intent(context,StatsView.class);
        context.startActivity(i);
    }

    /**
     * Starts the Totals settings activity, which updateViews binds to tabletHeaderTwo.
     */
    private void openTotalsScreen(){
        Intent i = new Intent(context,Totals.class);
        context.startActivity(i);
    }

    /**
     * footerNumberType selects what the counts show: "people" for party sizes summed, "groups" for
     * the number of parties, "both" for both. On tablets, any other value gives fixed "0-0" texts,
     * and on phones it leaves the waiting and served texts unchanged.
     */
    public void refresh(final String footerNumberType) {

        // doInBackground computes and stores every text, and onPostExecute receives its return
        // value and hands it to updateViews, which applies the texts to the views.
        BackgroundExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void onPostExecute(Object result) {
                // doInBackground always returns 1, so the value carries no information, and
                // updateViews ignores it.
                updateViews((Integer) result);
            }

            @Override
            protected Integer doInBackground() {

                //count the parties that are still waiting
                ArrayList<WaitlistEntry> cachedPlaces = NoshUtils.cachedPlaces;
                // Only parties whose status is "waiting" and that have no estimated arrival time
                // are counted, so parties with an ETA are left out. If the cached list is null,
                // both totals stay 0.
                int activePeopleSize = 0;
                int activeGroupsSize = 0;
                if(cachedPlaces != null) {
                    for(WaitlistEntry entry: cachedPlaces){
                        if(entry.getStatus().equals("waiting") && entry.getEstimatedArrivalTime() == null){
                            activePeopleSize += entry.getSize();
                            activeGroupsSize++;
                        }
                    }
                }
                    // The two counts are copied under the names used by every text branch below.
                    int waitingTotal = activePeopleSize;
                    int teslsTotal = activeGroupsSize;

                    //SERVED FOR ALL
                    String servedDataType;
                    //if havn't value like current_day then servedDataType will be sets current_day
                    servedDataType = prefs.getString("wait_total_served", "current_day");
                    // The query stays empty if the preference holds none of "shifts",
                    // "current_day" or "past_hours", and that empty string is passed as-is to
                    // getActivePartyList.
                    String queryForServed = "";

                    //for total_served
                    totalsLabel = NoshUtils.getTranslation("waitlist_footer_totals", context);
                    // An empty translation falls back to the English label before capitalizeWords
                    // runs, because capitalizeWords would throw on an empty string.
                    if(totalsLabel.isEmpty()){
                        totalsLabel = "Totals";
                    }
                    totalsLabel = capitalizeWords(totalsLabel);
                    int servedGroup = 0, servedPeople = 0;
                    // "Current Day" with no parentheses survives only when no period branch below
                    // assigns the label. Every branch that matches a known preference value
                    // replaces it.
                    String servedTotalTimeLabel = "Current Day";
                    // extraText is reset here because the tablet branches append to it with +=.
                    // Without the reset, each refresh would add another "(People)" to the old
                    // text.
                    extraText = "";
                    // cal is only used by the current_day branch, where its date and time are set
                    // to the 4 AM start of the business day.
                    Calendar cal = Calendar.getInstance();
                    // In shifts mode, the served window is the latest configured shift that has
                    // already started today.
                    if (servedDataType != null && servedDataType.equalsIgnoreCase("shifts")) {
                        Calendar calendar = Calendar.getInstance();
                        Date today = new Date();
                        calendar.setTime(today);
                        long currentTime = calendar.getTimeInMillis();

                        // The preference holds comma-separated "start-end" ranges in 24-hour
                        // "HH:mm" form, and the default defines three shifts covering 01:00 to
                        // 23:59.
                        String customizeHoursTime_Period = prefs.getString("total_served_times", "01:00-11:00,11:00-16:00,16:00-23:59");
                        // If the current time is before the first shift's start, both values stay
                        // 0, and the query below asks for seatedDate between 0 and 0.
                        long newStartTime = 0;
                        long newEndTime = 0;

                        if (customizeHoursTime_Period != null && !customizeHoursTime_Period.isEmpty()) {
                            //shifts are listed in order; the last one that has already started is used
                            boolean continueForShift = true;
                            for (String str : customizeHoursTime_Period.split(",")) {
                                // After a shift whose start is still in the future is found, the
                                // flag turns false, and the remaining pieces are skipped without
                                // being parsed.
                                if (continueForShift) {
                                    // A piece without a "-" leaves separateStartEnd with one
                                    // element, and reading index 1 below throws
                                    // ArrayIndexOutOfBoundsException.
                                    String[] separateStartEnd = str.split("-");
                                    // The code below expects NoshUtils.convertTo12Hour to return three
                                    // colon-separated parts, hour, minute and am/pm, as in
                                    // "4:00:pm". With any other shape the split and parseInt calls
                                    // throw.
                                    String startTime = NoshUtils.convertTo12Hour(separateStartEnd[0]);
                                    String endTime = NoshUtils.convertTo12Hour(separateStartEnd[1]);

                                    String splitTimeInHourAndMinutesStart[] = startTime.split(":");
                                    String splitTimeInHourAndMinutesEnd[] = endTime.split(":");

                                    // The 12-hour parts are turned back into a 24-hour hour:
                                    // "4:00:pm" gives 16, "12:00:pm" stays 12 and "12:00:am" gives
                                    // 0.
                                    int newStartHour = Integer.parseInt(splitTimeInHourAndMinutesStart[0]);
                                    int newStartMinute = Integer.parseInt(splitTimeInHourAndMinutesStart[1]);
                                    String timeAmOrPmStart = splitTimeInHourAndMinutesStart[2];
                                    if (timeAmOrPmStart.equalsIgnoreCase("pm")) {
                                        if (newStartHour != 12) newStartHour = newStartHour + 12;
                                    } else if (timeAmOrPmStart.equalsIgnoreCase("am")) {
                                        if (newStartHour == 12) newStartHour = 0;
                                    }
                                    // The shift start is placed on today's date at the parsed hour
                                    // and minute, so "16:00" becomes today at 16:00:01.000.
                                    Calendar startTime4AM = Calendar.getInstance();
                                    startTime4AM.set(Calendar.HOUR_OF_DAY, newStartHour);
                                    startTime4AM.set(Calendar.MINUTE, newStartMinute);
                                    // With the second set to 1, the lower bound is one second past
                                    // the minute, so a party seated at exactly 16:00:00 falls
                                    // before the window.
                                    startTime4AM.set(Calendar.SECOND, 1);
                                    startTime4AM.set(Calendar.MILLISECOND, 0);
                                    long shiftStartTime = startTime4AM.getTimeInMillis();

                                    // The end time goes through the same 12-hour to 24-hour
                                    // conversion as the start time.
                                    int newEndHour = Integer.parseInt(splitTimeInHourAndMinutesEnd[0]);
                                    int newEndMinute = Integer.parseInt(splitTimeInHourAndMinutesEnd[1]);
                                    String timeAmOrPmEnd = splitTimeInHourAndMinutesEnd[2];
                                    if (timeAmOrPmEnd.equalsIgnoreCase("pm")) {
                                        if (newEndHour != 12) newEndHour = newEndHour + 12;
                                    } else if (timeAmOrPmEnd.equalsIgnoreCase("am")) {
                                        if (newEndHour == 12) newEndHour = 0;
                                    }
                                    // The end is also placed on today's date, so a range like
                                    // "22:00-02:00" produces an end earlier than its start.
                                    Calendar endTime4AM = Calendar.getInstance();
                                    endTime4AM.set(Calendar.HOUR_OF_DAY, newEndHour);
                                    endTime4AM.set(Calendar.MINUTE, newEndMinute);
                                    // With the second set to 59, an end of "23:59" covers up to
                                    // 23:59:59.000.
                                    endTime4AM.set(Calendar.SECOND, 59);
                                    endTime4AM.set(Calendar.MILLISECOND, 0);
                                    long shiftEndTime = endTime4AM.getTimeInMillis();

                                    // Shifts are checked in listed order. At 13:30 with the
                                    // default list, 01:00 and 11:00 have both started, so 11:00
                                    // wins, and 16:00 has not, so the scan stops. The window is
                                    // then 11:00:01 to 16:00:59.
                                    if (currentTime < shiftStartTime) {
                                        continueForShift = false;
                                    } else {
                                        newStartTime = shiftStartTime;
                                        newEndTime = shiftEndTime;
                                    }
                                }
                            }

                            // The " (shift)" label is only set when the period list is non-empty.
                            // An empty list leaves "Current Day" in place.
                            String thisShiftLabel = NoshUtils.getTranslation("shift", context);
                            if (thisShiftLabel.isEmpty()) {
                                thisShiftLabel = "shift";
                            }
                            servedTotalTimeLabel = " (" + thisShiftLabel + ")";
                        }

                        // This query is built even when the period list was empty, using the 0 and
                        // 0 bounds from above.
                        queryForServed = "(status == 'seated') AND (seatedDate >=" + newStartTime + " and seatedDate <=  " + newEndTime + ")";
                    }
                    else if (servedDataType != null && servedDataType.equalsIgnoreCase("current_day")) {
                        // The current_day window runs from 4 AM of the business day to now. There
                        // is no upper bound, so any seatedDate after the start counts.
                        Date today = new Date();
                        Calendar cal2 = Calendar.getInstance();
                        int hour = cal2.get(Calendar.HOUR_OF_DAY);
                        //the business day starts at 4 AM
                        if (hour < 4) {
                            Calendar cal21 = Calendar.getInstance();
                            cal21.setTime(today);
                            cal21.add(Calendar.DATE, -1);
                            cal2.setTime(cal21.getTime());
                        }
                        // After the early-hours shift, cal2 holds the business date. At 02:30 on
                        // the 10th, the date used is the 9th, and the window starts on the 9th at
                        // 04:00:00.
                        int year = cal2.get(Calendar.YEAR);
                        int month = cal2.get(Calendar.MONTH);
                        int day = cal2.get(Calendar.DAY_OF_MONTH);
                        cal.set(year, month, day, 4, 0, 0);

                        queryForServed = "(status == 'seated') AND (seatedDate >=" + cal.getTime().getTime() + ")";
                        // Unlike the other labels, this translation has no fallback for an empty
                        // value, so it can give " ()".
                        servedTotalTimeLabel = " (" + NoshUtils.getTranslation("reservation_list_today", context) + ")";

                    } else if (servedDataType != null && servedDataType.equalsIgnoreCase("past_hours")) {
                        // The served window is the last N hours, where N defaults to 24. With 24
                        // at 15:00, the window starts at 15:00 yesterday.
                        int hours = prefs.getInt("total_served_past_hours", 24);
                        Calendar cal1 = Calendar.getInstance();
                        Date curr4ams = new Date();
                        cal1.setTime(curr4ams);
                        cal1.add(Calendar.HOUR, -hours);

                        queryForServed = "(status == 'seated') AND (seatedDate >=" + cal1.getTime().getTime() + ")";
                        servedTotalTimeLabel = " (" + hours + " " + NoshUtils.getTranslation("app_hr", context) + ")";
                    }

                    PartyDatabase db = new PartyDatabase(context);
                    // The query text goes straight to PartyDatabase, along with the sort order
                    // kept statically on MainScreenView.
                    ArrayList<WaitlistEntry> dataSeated = db.getActivePartyList(queryForServed, MainScreenView.sortOrder, "");
                    // Only rows whose status is "seated" are counted: servedGroup counts the
                    // parties and servedPeople adds up their sizes.
                    for (WaitlistEntry w : dataSeated) {
                        if (w.getStatus().equals("seated")) {
                            servedGroup++;
                            servedPeople = servedPeople + w.getSize();
                        }
                    }

                    // On the phone layout this value is shown as-is. The tablet layout computes
                    // its own per-band averages below.
                    int averageWait = ServerSyncManager.averageWaitTime(context);

                    String wait = NoshUtils.getTranslation("waitlist_header_waiting", context);

                    String served = NoshUtils.getTranslation("waitlist_footer_served", context);

                    // Only "Except10InchTablet", "10InchTablet" and "7InchTablet" are handled.
                    // With any other layoutType, the waiting, served, average and section fields
                    // keep their previous values.
                    if (((MainScreenView)context).layoutType.equals("Except10InchTablet")) {
                        // The phone layout shows a count with the label on one line, except in
                        // "both" mode.
                        String min = NoshUtils.getTranslation("waitlist_footer_min_wait_phone", context);

                        if (footerNumberType.equalsIgnoreCase("people")) {
                            String waitText = waitingTotal + " " + wait;
                            waitingHeader = new SpannableString(waitText);

                            String servedText = servedPeople + " " + served;
                            servedFooter = new SpannableString(servedText);
                        } else if (footerNumberType.equalsIgnoreCase("groups")) {
                            String waitText = teslsTotal + " " + wait;
                            waitingHeader = new SpannableString(waitText);

                            String servedText = servedGroup + " " + served;
                            servedFooter = new SpannableString(servedText);
                        } else if (footerNumberType.equalsIgnoreCase("both")) {

                            String groupsSuffix = NoshUtils.getTranslation("reservation_list_groups", context);
                            if (groupsSuffix.isEmpty()) {
                                groupsSuffix = "Groups";
                            }
                            groupsSuffix = capitalizeWords(groupsSuffix);

                            String peopleSuffix = NoshUtils.getTranslation("reservation_list_people", context);
                            if (peopleSuffix.isEmpty()) {
                                peopleSuffix = "People";
                            }
                            peopleSuffix = capitalizeWords(peopleSuffix);

                            String waitText = wait + "\n" + teslsTotal + " " + groupsSuffix + "\n" + waitingTotal + " " + peopleSuffix;
                            waitingHeader = new SpannableString(waitText);
                            waitingHeader.setSpan(
                                    new StyleSpan(Typeface.BOLD), // span to add
                                    0,                 // start
                                    wait.length(),      // end
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            String servedText = served + "\n" + servedGroup + " " + groupsSuffix + "\n" + servedPeople + " " + peopleSuffix;
                            servedFooter = new SpannableString(servedText);
                            servedFooter.setSpan(
                                    new StyleSpan(Typeface.BOLD), // span to add
                                    0,                 // start
                                    served.length(),      // end
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        // avgWaitText holds the bare number of minutes, and avgWaitPeriod wraps
                        // the short minute label in parentheses.
                        avgWaitText = averageWait + "";
                        avgWaitPeriod = "(" + min + ")";
                    } else if (((MainScreenView)context).layoutType.equals("10InchTablet") || ((MainScreenView)context).layoutType.equals("7InchTablet")) {

                        //peoples or groups label//
                        String peoplesLabel = NoshUtils.getTranslation("reservation_list_people", context);
                        if (peoplesLabel.isEmpty()) {
                            peoplesLabel = "People";
                        }
                        peoplesLabel = capitalizeWords(peoplesLabel);
                        String groupsLabel = NoshUtils.getTranslation("reservation_list_groups", context);
                        if (groupsLabel.isEmpty()) {
                            groupsLabel = "Groups";
                        }
                        groupsLabel = capitalizeWords(groupsLabel);

                        if (footerNumberType.equalsIgnoreCase("people")) {
                            String waitText = waitingTotal + "\n" + wait;
                            waitingHeader = new SpannableString(waitText);
                            // The 0.25 size span starts right after the number and runs to the end
                            // of the text. For 12 waiting, the span starts at 2, so "12" stays
                            // full size and "\nWaiting" is shrunk.
                            waitingHeader.setSpan(new RelativeSizeSpan(0.25f), String.valueOf(waitingTotal).length(), waitText.length(), 0);
                            extraText += "(" + peoplesLabel + ")";

                            // The served text adds the period label, for example "5\nServed
                            // (Today)". The size span again starts after the digits.
                            String servedText = servedPeople + "\n" + served + servedTotalTimeLabel;
                            servedFooter = new SpannableString(servedText);
                            servedFooter.setSpan(new RelativeSizeSpan(0.25f), String.valueOf(servedPeople).length(), servedText.length(), 0);
                        } else if (footerNumberType.equalsIgnoreCase("groups")) {
                            String waitText = teslsTotal + "\n" + wait;
                            waitingHeader = new SpannableString(waitText);
                            waitingHeader.setSpan(new RelativeSizeSpan(0.25f), String.valueOf(teslsTotal).length(), waitText.length(), 0);
                            extraText += "(" + groupsLabel + ")";

                            String servedText = servedGroup + "\n" + served + servedTotalTimeLabel;
                            servedFooter = new SpannableString(servedText);
                            servedFooter.setSpan(new RelativeSizeSpan(0.25f), String.valueOf(servedGroup).length(), servedText.length(), 0);
                        } else if (footerNumberType.equalsIgnoreCase("both")) {
                            // In "both" mode the number reads "groups-people", for example
                            // "3-9\nWaiting", and the span starts after the full "3-9".
                            String waitText = teslsTotal + "-" + waitingTotal + "\n" + wait;
                            waitingHeader = new SpannableString(waitText);
                            waitingHeader.setSpan(new RelativeSizeSpan(0.25f), (teslsTotal + "-" + waitingTotal).length(), waitText.length(), 0);
                            extraText += "(" + groupsLabel + "-" + peoplesLabel + ")";

                            String servedText = servedGroup + "-" + servedPeople + "\n" + served + servedTotalTimeLabel;
                            servedFooter = new SpannableString(servedText);
                            servedFooter.setSpan(new RelativeSizeSpan(0.25f), (servedGroup + "-" + servedPeople).length(), servedText.length(), 0);
                        } else {
                            // For an unknown type, fixed "0-0" texts are shown. The span start of
                            // 3 is the length of "0-0".
                            String waitText = "0-0" + "\n" + wait;
                            waitingHeader = new SpannableString(waitText);
                            waitingHeader.setSpan(new RelativeSizeSpan(0.25f), 3, waitText.length(), 0);
                            extraText += "(" + groupsLabel + "-" + peoplesLabel + ")";

                            String servedText = "0-0" + "\n" + served + servedTotalTimeLabel;
                            servedFooter = new SpannableString(servedText);
                            servedFooter.setSpan(new RelativeSizeSpan(0.25f), 3, servedText.length(), 0);
                        }

                        int status = prefs.getInt("waitlistState", 0);

                        // The "Avg Wait" heading gets the same empty-translation fallback and
                        // capitalization as the other tablet labels.
                        avgWaitText = NoshUtils.getTranslation("edit_party_avg_wait", context);
                        if (avgWaitText.isEmpty()) {
                            avgWaitText = "Avg Wait";
                        }
                        avgWaitText = capitalizeWords(avgWaitText);


                        // For pro users, the period label depends on the estimate method. With any
                        // method other than "0" or "2", avgWaitPeriod is not reassigned here and
                        // keeps its earlier value.
                        if (prefs.getBoolean("is_pro",false)) {

                            if (prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("0")) {
                                if (prefs.getString("waitlist_avg_time_period", "0").equalsIgnoreCase("0")) {
                                    String avgotxt = NoshUtils.getTranslation("reservation_list_today", context);
                                    String avgwt = "(" + avgotxt + ")";
                                    avgWaitPeriod = avgwt;
                                } else {
                                    // A count above 1 uses the plural hours label, and 1 or less
                                    // uses the singular one. In this pro branch, the text has a
                                    // leading space inside the parentheses, for example "( 3
                                    // hrs)".
                                    int avghrtxt = prefs.getInt("waitlist_avg_time_period_custom", 24);
                                    String avgwt;
                                    if (avghrtxt > 1) {
                                        String hrTxt = NoshUtils.getTranslation("app_hrs", context);
                                        avgwt = " " + avghrtxt + " " + hrTxt;
                                    } else {
                                        String hrTxt = NoshUtils.getTranslation("app_hr", context);
                                        avgwt = " " + avghrtxt + " " + hrTxt;
                                    }
                                    String avgwtts = "(" + avgwt + ")";
                                    avgWaitPeriod = avgwtts;
                                }
                            } else if (prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("2")) {
                                // With the historical method, the period label is the translated
                                // "historical" word in parentheses.
                                String avgotxt = NoshUtils.getTranslation("historical", context);
                                String avgwt = "(" + avgotxt + ")";
                                avgWaitPeriod = avgwt;
                            }
                        } else {


                            // Non-pro users always get the period label from
                            // waitlist_avg_time_period, whatever the estimate method.
                            if (prefs.getString("waitlist_avg_time_period", "0").equalsIgnoreCase("0")) {
                                String avgotxt = NoshUtils.getTranslation("reservation_list_today", context);
                                String avgwt = "(" + avgotxt + ")";
                                avgWaitPeriod = avgwt;
                            } else {
                                // Here the parentheses come directly around the count, for example
                                // "(3 hrs)", unlike the pro branch.
                                int avghrtxt = prefs.getInt("waitlist_avg_time_period_custom", 24);
                                String avgwt;
                                if (avghrtxt > 1) {
                                    String hrTxt = NoshUtils.getTranslation("app_hrs", context);
                                    avgwt = "(" + avghrtxt + " " + hrTxt + ")";
                                } else {
                                    String hrTxt = NoshUtils.getTranslation("app_hr", context);
                                    avgwt = "(" + avghrtxt + " " + hrTxt + ")";
                                }
                                avgWaitPeriod = avgwt;
                            }
                        }

                        //..display page..//
                        int group1 = prefs.getInt("display_groups_section_1", 4);
                        int group2 = group1 + 1;
                        int group3 = prefs.getInt("display_groups_section_2", 7);
                        int group5 = 99;
                        // The expression group2 - group2 + 1 always equals 1, so the first band
                        // label always starts at 1.
                        String wait1 = NoshUtils.getTranslation("display_group_of", context) + " " + (group2 - group2 + 1) + "-" + group1;
                        String wait2 = NoshUtils.getTranslation("display_group_of", context) + " " + group2 + "-" + group3;
                        String wait3 = NoshUtils.getTranslation("display_group_of", context) + " " + (group3 + 1) + "+";

                        String mins = NoshUtils.getTranslation("minutes_shortened", context);
                        // The sections are reset to empty so that a branch that assigns nothing
                        // leaves blank labels rather than stale ones. This happens, for example,
                        // when the prediction data is empty.
                        waitFirstSection = new SpannableString("");
                        waitMiddleSection = new SpannableString("");
                        waitOverSection = new SpannableString("");

                        // With the historical method, the three numbers come from
                        // WaitStatsRepository.loadHourStat for the current time and the chosen
                        // span. The first band uses getEndOffset, the middle band getTotalCount
                        // and the top band getStartOffset.
                        if (prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("2")) {

                            String historicalDays = prefs.getString("historical_wait_times", "4_week");
                            WaitStatsRepository repo = new WaitStatsRepository(context);
                            LayoutMetrics layoutMetrics = repo.loadHourStat(new Date(), historicalDays);

                            String historicalfirst = layoutMetrics.getEndOffset() + " " + mins + "\n" + wait1;
                            waitFirstSection = new SpannableString(historicalfirst);
                            waitFirstSection.setSpan(new RelativeSizeSpan(0.25f), (layoutMetrics.getEndOffset() + " " + mins).length(), historicalfirst.length(), 0);

                            String historicalMiddle = layoutMetrics.getTotalCount() + " " + mins + "\n" + wait2;
                            waitMiddleSection = new SpannableString(historicalMiddle);
                            waitMiddleSection.setSpan(new RelativeSizeSpan(0.25f), (layoutMetrics.getTotalCount() + " " + mins).length(), historicalMiddle.length(), 0);

                            String historicalOver = layoutMetrics.getStartOffset() + " " + mins + "\n" + wait3;
                            waitOverSection = new SpannableString(historicalOver);
                            waitOverSection.setSpan(new RelativeSizeSpan(0.25f), (layoutMetrics.getStartOffset() + " " + mins).length(), historicalOver.length(), 0);

                        } else if(!prefs.getString("enterpriseId","").isEmpty() && prefs.getBoolean("is_pro",false) && prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("1")) {
                            // The stored JSON is parsed by Gson into a String-to-String map. If
                            // the string is empty, all three sections stay empty.
                            String jsonString = prefs.getString("predictiondata_str", "");

                            if (!jsonString.isEmpty()) {
                                Gson xgson = new Gson();
                                Type xtype = new TypeToken<HashMap<String, String>>() {}.getType();

                                HashMap<String, String> xretMap;
                                xretMap = xgson.fromJson(jsonString, xtype);
                                int group1AverageWaitTimeCloser = 0;
                                int group1AverageWaitTimeCloserCount = 0;
                                int group2AverageWaitTimeCloser = 0;
                                int group2AverageWaitTimeCloserCount = 0;
                                int group3AverageWaitTimeCloser = 0;
                                int group3AverageWaitTimeCloserCount = 0;

                                //keys look like prediction_size_<party size>, values are seconds
                                for (Map.Entry<String, String> entry : xretMap.entrySet()) {


                                   String keyString = String.valueOf(entry.getKey());
                                   // Each value is parsed as an int outside the try block below,
                                   // so a non-numeric value throws NumberFormatException out of
                                   // doInBackground.
                                   int preWaitTime = Integer.parseInt(String.valueOf(entry.getValue()));
                                   // Negative waits, and keys without the "prediction_size_"
                                   // marker, are skipped.
                                   if(!keyString.isEmpty() && preWaitTime >= 0 && keyString.contains("prediction_size_")) {
                                       String keySplit[] = keyString.split("_");
                                       // "prediction_size_6" splits on "_" into ["prediction",
                                       // "size", "6"], so index 2 holds the party size, here 6.
                                       int sizeOfGroup = Integer.parseInt(keySplit[2]);
                                       // Sizes are put into the same bands as the labels. With
                                       // group1 4 and group3 7, size 3 goes to the first band, 6
                                       // to the middle and 9 to the top. A size of 0 or less is
                                       // ignored.
                                       if(sizeOfGroup > 0) {
                                           if(sizeOfGroup <= group1) {
                                               group1AverageWaitTimeCloser = group1AverageWaitTimeCloser + preWaitTime;
                                               group1AverageWaitTimeCloserCount = group1AverageWaitTimeCloserCount + 1;
                                           } else if(sizeOfGroup >= group2 && sizeOfGroup <= group3) {
                                               group2AverageWaitTimeCloser = group2AverageWaitTimeCloser + preWaitTime;
                                               group2AverageWaitTimeCloserCount = group2AverageWaitTimeCloserCount + 1;
                                           } else if(sizeOfGroup > group3) {
                                               group3AverageWaitTimeCloser = group3AverageWaitTimeCloser + preWaitTime;
                                               group3AverageWaitTimeCloserCount = group3AverageWaitTimeCloserCount + 1;
                                           }
                                       }
                                   }
                                }

                                // Each band's seconds are averaged, then turned into whole minutes
                                // by integer division. For 600 and 900 seconds, 1500 / 2 = 750 and
                                // 750 / 60 = 12 minutes. A band with no entries shows 0.
                                if(group1AverageWaitTimeCloserCount > 0) {
                                    group1AverageWaitTimeCloser = group1AverageWaitTimeCloser / group1AverageWaitTimeCloserCount;
                                    group1AverageWaitTimeCloser = group1AverageWaitTimeCloser / 60;
                                }

                                if(group2AverageWaitTimeCloserCount > 0) {
                                    group2AverageWaitTimeCloser = group2AverageWaitTimeCloser / group2AverageWaitTimeCloserCount;
                                    group2AverageWaitTimeCloser = group2AverageWaitTimeCloser / 60;
                                }

                                if(group3AverageWaitTimeCloserCount > 0) {
                                    group3AverageWaitTimeCloser = group3AverageWaitTimeCloser / group3AverageWaitTimeCloserCount;
                                    group3AverageWaitTimeCloser = group3AverageWaitTimeCloser / 60;
                                }
                                // If building one section throws, the sections already built keep
                                // their new text, and the later ones stay empty.
                                try {
                                    String historicalMiddleGroup1 = group1AverageWaitTimeCloser + " " + mins + "\n" + wait1;
                                    waitFirstSection = new SpannableString(historicalMiddleGroup1);
                                    waitFirstSection.setSpan(new RelativeSizeSpan(0.25f), (group1AverageWaitTimeCloser + " " + mins).length(), historicalMiddleGroup1.length(), 0);

                                    String historicalMiddle = group2AverageWaitTimeCloser + " " + mins + "\n" + wait2;
                                    waitMiddleSection = new SpannableString(historicalMiddle);
                                    waitMiddleSection.setSpan(new RelativeSizeSpan(0.25f), (group2AverageWaitTimeCloser + " " + mins).length(), historicalMiddle.length(), 0);

                                    String historicalOver = group3AverageWaitTimeCloser + " " + mins + "\n" + wait3;
                                    waitOverSection = new SpannableString(historicalOver);
                                    waitOverSection.setSpan(new RelativeSizeSpan(0.25f), (group3AverageWaitTimeCloser + " " + mins).length(), historicalOver.length(), 0);
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // This is the fallback for every other case: averageWaitMinutes
                            // averages real seated waits from the database, one query per band.
                            String str1 = longToString(averageWaitMinutes(1, group1));
                            String str2 = longToString(averageWaitMinutes(group2, group3));
                            String str3 = longToString(averageWaitMinutes(group3 + 1, group5));


                            String timeFirstSection = str1 + " " + mins + "\n" + wait1;
                            waitFirstSection = new SpannableString(timeFirstSection);
                            waitFirstSection.setSpan(new RelativeSizeSpan(0.25f), (str1 + " " + mins).length(), timeFirstSection.length(), 0);

                            String timeMiddleSection = str2 + " " + mins + "\n" + wait2;
                            waitMiddleSection = new SpannableString(timeMiddleSection);
                            waitMiddleSection.setSpan(new RelativeSizeSpan(0.25f), (str2 + " " + mins).length(), timeMiddleSection.length(), 0);

                            String timeOverSection = str3 + " " + mins + "\n" + wait3;
                            waitOverSection = new SpannableString(timeOverSection);
                            waitOverSection.setSpan(new RelativeSizeSpan(0.25f), (str3 + " " + mins).length(), timeOverSection.length(), 0);
                        }
                    }
                return 1;
            }

            // Each widget is null-checked before its text is set, so a layout that lacks a widget
            // simply shows nothing for it.
            protected void updateViews(Integer result) {

                //..total section...//
                if (((MainScreenView)context).tabletHeaderOne != null) {
                    ((MainScreenView)context).tabletHeaderOne.setText(totalsLabel);
                }

                //..avg wait..//
                if (((MainScreenView)context).firstSubheader != null) {
                    ((MainScreenView)context).firstSubheader.setText(avgWaitText);
                }
                // secondSubheader shows the period label, such as "(Today)", next to the average
                // in firstSubheader.
                if (((MainScreenView)context).secondSubheader != null) {
                    ((MainScreenView)context).secondSubheader.setText(avgWaitPeriod);
                }

                //..total pax and groups..//
                if (((MainScreenView)context).tabletHeaderTwo != null) {
                    ((MainScreenView)context).tabletHeaderTwo.setText(extraText);
                }

                //..waits..//
                if (((MainScreenView)context).thirdSubheader != null) {
                    ((MainScreenView)context).thirdSubheader.setText(waitingHeader);
                }

                //..served..//
                if (((MainScreenView)context).fourthSubheader != null) {
                    ((MainScreenView)context).fourthSubheader.setText(servedFooter);
                }

                //..waits history details...//
                if (((MainScreenView)context).tabletLabelA != null) {
                    ((MainScreenView)context).tabletLabelA.setText(waitOverSection);
                }
                // The middle band goes to the middle label. The first and top bands are swapped
                // between A and C.
                if (((MainScreenView)context).tabletLabelB != null) {
                    ((MainScreenView)context).tabletLabelB.setText(waitMiddleSection);
                }
                if (((MainScreenView)context).tabletLabelC != null) {
                    ((MainScreenView)context).tabletLabelC.setText(waitFirstSection);
                }

                // Click handlers are only wired on tablet layouts. They are cleared first so that
                // handlers left from an earlier refresh with different settings do not survive.
                if (((MainScreenView)context).layoutType.equals("10InchTablet") || ((MainScreenView)context).layoutType.equals("7InchTablet")) {

                    ((MainScreenView)context).firstSubheader.setOnClickListener(null);
                    // firstSubheader is used here without a null check, while secondSubheader has
                    // one.
                    if (((MainScreenView)context).secondSubheader != null) {
                        ((MainScreenView)context).secondSubheader.setOnClickListener(null);
                    }

                    // Pro users get clickable totals and counts. With the historical method, the
                    // average opens the estimates graph without extras, and the period opens
                    // WaitEstimates.
                    if(prefs.getBoolean("is_pro",false)) {
                        if (prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("2")) {

                            ((MainScreenView)context).firstSubheader.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent i = new Intent(context, HistoricalEstimatesGraph.class);
                                    context.startActivity(i);
                                }
                            });


                            ((MainScreenView)context).secondSubheader.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent i = new Intent(context, WaitEstimates.class);
                                    context.startActivity(i);
                                }


                            });
                        }

                        ((MainScreenView)context).thirdSubheader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStatsScreen();

                            }
                        });
                        ((MainScreenView)context).fourthSubheader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStatsScreen();
                            }
                        });

                        ((MainScreenView)context).tabletHeaderOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStatsScreen();
                            }
                        });

                        if (((MainScreenView)context).tabletHeaderTwo != null) {

                            ((MainScreenView)context).tabletHeaderTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTotalsScreen();

                                }
                            });
                        }

                    } else {

                        if (((MainScreenView)context).tabletHeaderTwo != null) {

                            ((MainScreenView)context).tabletHeaderTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTotalsScreen();

                                }
                            });
                        }

                    }

                    // Unless the user is pro with the historical method, the average instead opens
                    // the graph with open_graph_for set to "rolling_average".
                    if (!prefs.getBoolean("is_pro",false) || !prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("2")) ((MainScreenView)context).firstSubheader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(context, HistoricalEstimatesGraph.class);
                            i.putExtra("open_graph_for", "rolling_average");
                            context.startActivity(i);
                        }
                    });
                    ((MainScreenView)context).secondSubheader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(context, WaitEstimates.class);
                            context.startActivity(i);
                        }


                    });
                }
            }
        });
    }

    /**
     * Returns the average wait in whole minutes of seated parties whose size is between the two
     * bounds, inclusive. The result is 0 when none match and at most 999.
     */
    public long averageWaitMinutes(int startNumberOfGroup, int endNumberOfGroup) {
        Date selectedReservationDate;
        Date todayDate;
        Calendar cal2 = Calendar.getInstance();
        // Period "0" starts the window at 4 AM of the business day. Before 4 AM, that is the
        // previous day's 4 AM.
        if (prefs.getString("waitlist_avg_time_period", "0").equalsIgnoreCase("0")) {
            todayDate = new Date();
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            //the business day starts at 4 AM
            if (hour < 4) {
                Calendar cal21 = Calendar.getInstance();
                cal21.setTime(todayDate);
                cal21.add(Calendar.DATE, -1);
                cal.setTime(cal21.getTime());
            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day2 = cal.get(Calendar.DAY_OF_MONTH);
            cal2.set(year, month, day2, 4, 0, 0);
            selectedReservationDate = cal2.getTime();
        } else {
            // A custom period starts the window N hours before now, so with 3 the lower bound is
            // three hours ago.
            int hr = -prefs.getInt("waitlist_avg_time_period_custom", 24);

            Calendar cal1 = Calendar.getInstance();
            todayDate = new Date();
            cal1.setTime(todayDate);
            cal1.add(Calendar.HOUR, hr);
            selectedReservationDate = cal1.getTime();
        }


        // The base query bounds only the start time and the size range. The lower bound must also
        // match the band ranges built in refresh.
        String queryF = "(status = 'seated') AND (seatedDate >= " + selectedReservationDate.getTime() + ") AND (size >= " + startNumberOfGroup + ") AND (size <= " + endNumberOfGroup + ")";
        // With method "0" and period "0", the 4 AM window above is replaced by the calendar day
        // from 00:00:00 to 23:59:59, and parties with an ETA are also excluded in the query.
        if (prefs.getString("wait_estimate_method", "0").equalsIgnoreCase("0")) {
            if (prefs.getString("waitlist_avg_time_period", "0").equalsIgnoreCase("0")) {
                todayDate = new Date();
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(todayDate);
                Date todaySelectedHistoryDate = todayCal.getTime();

                Calendar todayCal_startTime = Calendar.getInstance();
                todayCal_startTime.setTime(todaySelectedHistoryDate);
                todayCal_startTime.set(Calendar.HOUR_OF_DAY, 0);
                todayCal_startTime.set(Calendar.MINUTE, 0);
                todayCal_startTime.set(Calendar.SECOND, 0);
                todayCal_startTime.set(Calendar.MILLISECOND, 0);
                Date changedStartTime = todayCal_startTime.getTime();

                Calendar todayCal_endTime = Calendar.getInstance();
                todayCal_endTime.setTime(todaySelectedHistoryDate);
                todayCal_endTime.set(Calendar.HOUR_OF_DAY, 23);
                todayCal_endTime.set(Calendar.MINUTE, 59);
                todayCal_endTime.set(Calendar.SECOND, 59);
                todayCal_endTime.set(Calendar.MILLISECOND, 0);
                Date changedEndTime = todayCal_endTime.getTime();

                queryF = "(status = 'seated') AND (seatedDate >= " + changedStartTime.getTime() + " and seatedDate <= " + changedEndTime.getTime() + ") AND (size >= " + startNumberOfGroup + ") AND (size <= " + endNumberOfGroup + ") AND ETA IS NULL";
            }
        }

        PartyDatabase db = new PartyDatabase(context);
        // The empty list is replaced by the query result on the next line.
        ArrayList<WaitlistEntry> data = new ArrayList<WaitlistEntry>();
        data = db.getActivePartyList(queryF, MainScreenView.sortOrder, "");
        long avgWaitSync = 0;
        long syncCount = 0;
        // Only parties without an ETA are counted. Each wait is cut to whole minutes before
        // summing, so waits of 10m30s and 20m give (10 + 20) / 2 = 15.
        for (WaitlistEntry w : data) {
            if (w.getEstimatedArrivalTime() == null) {
                syncCount = syncCount + 1;
                avgWaitSync = avgWaitSync + (w.getSeatedDate().getTime() - w.getAddedDate().getTime()) / 60000;
            }
        }


        if (syncCount > 0) {
            avgWaitSync = avgWaitSync / syncCount;
            // The average is capped at 999 minutes so the number stays at most three digits.
            if (avgWaitSync > 999) {
                avgWaitSync = 999;
            }
            return avgWaitSync;
        } else {
            return 0;
        }
    }
}
