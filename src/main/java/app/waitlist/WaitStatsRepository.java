/*
 * Computes hourly wait-time statistics for a waitlist from two SQLite tables: PARTY rows of seated
 * parties and HISTORICALWAIT rows that hold one wait value per party size. Results are packed into
 * LayoutMetrics objects: ten setters carry the average wait for sizes 1 to 9 and 10+, one carries
 * the combined average, and three carry the averages of three size groups. weeklySummary calls
 * loadHourlyStats four times, stepping back a week each time, and stores each list with a date
 * title in a FilterOptions. loadHourStat builds a single LayoutMetrics for one hour. All methods
 * share the database handle taken in the constructor, and each call reads the group boundaries
 * from preferences again.
 */
package app.waitlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WaitStatsRepository {

    /**
     * Kept only to fetch the preferences on every stats call, so a changed group boundary takes
     * effect on the next call without building a new repository.
     */
    private Context context;
    /**
     * Obtained once in the constructor and used by every query in this class; each method closes
     * its own cursors, but the handle itself is never closed here.
     */
    private SQLiteDatabase database;

    public WaitStatsRepository(Context context) {
        this.context = context;
        database = NoshListDatabaseHelper.getDatabase(context);
    }

    /**
     * Each loadHourlyStats call below passes "last_week" with an empty hourly filter, which reads
     * HISTORICALWAIT for the day one week before the date it is given. The four lists therefore
     * hold the days 7, 14, 21 and 28 days before dateStat, in that order.
     */
    public FilterOptions weeklySummary(Date dateStat) {

        FilterOptions filterOptions = new FilterOptions();
        // Hourly stats for the given day and the same weekday of the three weeks before
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStat);
        // Midnight is set here so that every -7 day step lands on a midnight; loadHourlyStats
        // zeroes the time again, so this mainly keeps the titles on whole days.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Titles use month/day/two-digit year with no leading zeros and the US locale, so they
        // read the same on any device language.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yy", Locale.US);
        // The list is read from the current date, and only afterwards is cal stepped back to
        // format the title. This order matters because loadHourlyStats reads data from one week
        // before its argument, so the data and the title both refer to dateStat minus 7.
        filterOptions.setLabels(loadHourlyStats(cal.getTime(), "last_week", ""));
        cal.add(Calendar.DATE, -7);
        filterOptions.setLabelsTitle(format.format(cal.getTime()));
        // The same pattern repeats: the date passed here is dateStat minus 7, so the data comes
        // from dateStat minus 14, which is exactly the day the next title formats. Swapping the
        // add and the load calls would shift every title one week away from its data.
        filterOptions.setValues(loadHourlyStats(cal.getTime(), "last_week", ""));
        cal.add(Calendar.DATE, -7);
        filterOptions.setValuesTitle(format.format(cal.getTime()));
        filterOptions.setSizes(loadHourlyStats(cal.getTime(), "last_week", ""));
        cal.add(Calendar.DATE, -7);
        filterOptions.setSizesTitle(format.format(cal.getTime()));
        filterOptions.setStatuses(loadHourlyStats(cal.getTime(), "last_week", ""));
        cal.add(Calendar.DATE, -7);
        filterOptions.setStatusesTitle(format.format(cal.getTime()));

        // All four lists and all four titles are always set, even when a day has no data; those
        // lists then hold hours with zero averages.
        return filterOptions;
    }

    // Builds one entry per hour of the day with the average wait per party size and per size group.
    // "rolling_average" reads the seated parties of the given day, otherwise the historical waits
    // of the same weekday a week earlier (and the three weeks before that for "4_week").
    public ArrayList loadHourlyStats(Date dateStat, String filterOption, String filterHourly) {

        // Filled in hour order by either branch; the rolling branch always adds 24 entries, the
        // SQL branch adds one per row of HOURSOFDAY.
        ArrayList stats = new ArrayList();

        // Party sizes are split into three groups by these two boundaries
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
        // One is added so that both values act as exclusive loop bounds below. With the defaults
        // the bounds are 5 and 8, which gives the groups 1-4, 5-7 and 8-10+. A stored value above
        // 10 makes the rolling branch read past the ten per-size slots and throw
        // IndexOutOfBoundsException, which this method does not catch.
        int sectionOne =    prefs.getInt("display_groups_section_1", 4)+1;
        int sectionTwo =    prefs.getInt("display_groups_section_2", 7)+1;

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStat);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // From midnight of dateStat one week back, startDate to endDate spans one full day seven
        // days earlier, from midnight to the next midnight.
        cal.add(Calendar.DATE, -7);
        // Same day of last week
        Date firstweek_startDate = new Date();
        Date firstweek_upto_endDate = new Date();
        Date second_week_startDate = new Date();
        Date second_week_upto_endDate = new Date();
        Date third_week_startDate = new Date();
        Date third_week_upto_endDate = new Date();

        Date startDate = cal.getTime();
        cal.add(Calendar.DATE, 1);
        Date endDate = cal.getTime();

        // The calendar stands at dateStat minus 6 days after endDate was taken. Going back 8 and
        // forward 1 repeatedly gives the days dateStat minus 14 (to minus 13), minus 21 (to minus
        // 20) and minus 28 (to minus 27). This is the same weekday in the three weeks before the
        // one-week-back day.
        if(filterOption.equalsIgnoreCase("4_week")){
            cal.add(Calendar.DATE, -8);
            firstweek_startDate = cal.getTime();
            cal.add(Calendar.DATE, 1);
            firstweek_upto_endDate = cal.getTime();

            cal.add(Calendar.DATE, -8);
            second_week_startDate = cal.getTime();
            cal.add(Calendar.DATE, 1);
            second_week_upto_endDate = cal.getTime();

            cal.add(Calendar.DATE, -8);
            third_week_startDate = cal.getTime();
            cal.add(Calendar.DATE, 1);
            third_week_upto_endDate = cal.getTime();

        }


        // This branch reads the PARTY rows of dateStat itself. The week ranges computed above are
        // not used here.
        if(filterHourly.equalsIgnoreCase("rolling_average")){
            for (int i = 0; i <= 23; i++) {
                String hourMark = "";

                // Hours map to labels with a leading zero for single digits: 0 gives "12:00 AM", 9
                // gives "09:00 AM", 12 gives "12:00 PM", 15 gives "03:00 PM", and 22 gives "10:00
                // PM".
                if (i == 0) {
                    hourMark = "12:00 AM";
                } else if (i < 10) {
                    hourMark = "0" + i + ":00 AM";
                } else if (i < 12) {
                    hourMark = i + ":00 AM";
                } else if (i == 12) {
                    hourMark = i + ":00 PM";
                } else if (i < 22) {
                    hourMark = "0" + (i - 12) + ":00 PM";
                } else {
                    hourMark = (i - 12) + ":00 PM";
                }

                LayoutMetrics stat0to23 = new LayoutMetrics();
                stat0to23.setName(hourMark);

                // Each hour of the given day is read from hh:00:00.000 to hh:59:59.999 in local
                // time, with both ends inclusive.
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(dateStat);
                cal1.set(Calendar.HOUR_OF_DAY, i);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);
                cal1.set(Calendar.MILLISECOND, 0);
                Date startDate0 = cal1.getTime();

                // The end bound is taken from the same calendar after startDate0 has already been
                // captured as its own Date, so changing cal1 here does not alter the start.
                cal1.set(Calendar.HOUR_OF_DAY, i);
                cal1.set(Calendar.MINUTE, 59);
                cal1.set(Calendar.SECOND, 59);
                cal1.set(Calendar.MILLISECOND, 999);
                Date endDate1 = cal1.getTime();

                ArrayList aWait = new ArrayList();
                ArrayList wDuration = new ArrayList();

                // SEATEDDATE is compared in milliseconds, so the bounds use getTime() without
                // dividing; both ends are inclusive. Only rows whose ETA is NULL are read.
                String hisToryWaitQuery = "Select * from PARTY where SEATEDDATE >=" + startDate0.getTime() + " AND SEATEDDATE <=" + endDate1.getTime()+" AND ETA IS NULL";

                Cursor cu = database.rawQuery(hisToryWaitQuery, null);
                // Per-size sums and counts are kept in separate variables, one pair for each of
                // sizes 1 to 9 and one pair for 10 and above.
                int waitDuration = 0;
                int maxDouration = 0;
                int oneToThreeDouration = 0;
                int moreThanThreeDouration = 0;
                int waitSize1 = 0;
                int waitSize2 = 0;
                int waitSize3 = 0;
                int waitSize5 = 0;
                int waitSize4 = 0;
                int waitSizeMore10= 0;
                int waitSize6 = 0;
                int waitSize7 = 0;
                int waitSize8 = 0;
                int waitSize9 = 0;
                int totalEstimatedWaits = 0;
                int noOfWaits1 =0;
                int noOfWaits2 =0;
                int noOfWaits3 =0;
                int noOfWaits4 =0;
                int noOfWaits5 =0;
                int noOfWaits6 =0;
                int noOfWaits7 =0;
                int noOfWaits8 =0;
                int noOfWaits9 =0;
                int noOfWaits_10_plus =0;
                int waitCount=0;
                int average = 0;

                while (cu.moveToNext()) {
                    int btSize = cu.getInt(cu.getColumnIndex("SIZE"));
                    long arrivalTime = cu.getLong(cu.getColumnIndex("ADDEDDATE"));
                    // Both timestamps are converted to whole seconds before subtracting. For
                    // example, added at 12:00:00 and seated at 12:25:30 gives 1530 seconds, and
                    // the division below turns that into 25 minutes by truncation.
                    long mountTime = (cu.getLong(cu.getColumnIndex("SEATEDDATE")) / 1000) - (arrivalTime / 1000);
                    long waittime = mountTime / 60; // in minutes
                    long estimatedtime = cu.getInt(cu.getColumnIndex("ESTIMATEDWAIT"));

                    if (estimatedtime > 0) totalEstimatedWaits = totalEstimatedWaits + (int) estimatedtime;

                    // Only waits from 1 to 299 minutes are kept. Rows outside that range,
                    // including parties seated before they were added, add nothing to any wait
                    // total or count.
                    if(waittime> 0 && waittime < 300) {
                        aWait.add((int) waittime);
                        waitDuration = waitDuration + ((int) waittime);
                        if (waittime > maxDouration) {
                            maxDouration = (int) waittime;
                        }
                        if (waittime > 0) {
                            oneToThreeDouration = oneToThreeDouration + (int) waittime;
                        }

                        // A size above 9 falls into the 10+ bucket. A size of 0 or less is counted
                        // in waitCount but in no size bucket, so it affects the gate below but not
                        // the per-size or combined figures.
                        if (btSize == 1) {
                            noOfWaits1 = noOfWaits1 + 1;
                            waitSize1 = waitSize1 + (int) waittime;
                        }
                        if (btSize == 2) {
                            noOfWaits2 = noOfWaits2 + 1;
                            waitSize2 = waitSize2 + (int) waittime;
                        }
                        if (btSize == 3) {
                            noOfWaits3 = noOfWaits3 + 1;
                            waitSize3 = waitSize3 + (int) waittime;
                        }
                        if (btSize == 4) {
                            noOfWaits4 = noOfWaits4 + 1;
                            waitSize4 = waitSize4 + (int) waittime;
                        }
                        if (btSize == 5) {
                            noOfWaits5 = noOfWaits5 + 1;
                            waitSize5 = waitSize5 + (int) waittime;
                        }
                        if (btSize == 6) {
                            noOfWaits6 = noOfWaits6 + 1;
                            waitSize6 = waitSize6 + (int) waittime;
                        }
                        if (btSize == 7) {
                            noOfWaits7= noOfWaits7 + 1;
                            waitSize7 = waitSize7 + (int) waittime;
                        }
                        if (btSize == 8) {
                            noOfWaits8 = noOfWaits8 + 1;
                            waitSize8 = waitSize8 + (int) waittime;
                        }
                        if (btSize == 9) {
                            noOfWaits9 = noOfWaits9 + 1;
                            waitSize9 = waitSize9 + (int) waittime;
                        }
                        if (btSize > 9) {
                            noOfWaits_10_plus = noOfWaits_10_plus + 1;
                            waitSizeMore10= waitSizeMore10+ (int) waittime;
                        }

                        waitCount++;
                    }
                }
                cu.close();
                if (aWait.size() > 0)
                    average = (int) Math.floor(waitDuration / aWait.size());

                // Here oneToThreeDouration becomes the plain average of all kept waits, and the
                // only use of this value is as the gate on the per-size averages below.
                if (waitCount > 0){
                    oneToThreeDouration = (int) Math.floor(oneToThreeDouration / waitCount);
                    moreThanThreeDouration = (int) Math.floor(totalEstimatedWaits / waitCount);
                } else {
                    oneToThreeDouration = 0;
                }

                int s1_BC = 0;
                int s2_BC = 0;
                int s3_BC = 0;
                int s4_BC = 0;
                int s5_BC = 0;
                int s6_BC = 0;
                int s7_BC = 0;
                int s8_BC = 0;
                int s9_BC = 0;
                int s10_BC = 0;

                // Average wait per party size
                if (oneToThreeDouration > 0) {
                    if (noOfWaits1 > 0)
                        s1_BC = (int) Math.floor(waitSize1 / noOfWaits1);
                    if (noOfWaits2 > 0)
                        s2_BC = (int) Math.floor(waitSize2 / noOfWaits2);
                    if (noOfWaits3 > 0)
                        s3_BC = (int) Math.floor(waitSize3 / noOfWaits3);
                    if (noOfWaits4 > 0)
                        s4_BC = (int) Math.floor(waitSize4 / noOfWaits4);
                    if (noOfWaits5 > 0)
                        s5_BC = (int) Math.floor(waitSize5 / noOfWaits5);
                    if (noOfWaits6 > 0)
                        s6_BC = (int) Math.floor(waitSize6 / noOfWaits6);
                    if (noOfWaits7 > 0)
                        s7_BC = (int) Math.floor(waitSize7 / noOfWaits7);
                    if (noOfWaits8 > 0)
                        s8_BC = (int) Math.floor(waitSize8 / noOfWaits8);
                    if (noOfWaits9 > 0)
                        s9_BC = (int) Math.floor(waitSize9 / noOfWaits9);
                    if (noOfWaits_10_plus > 0)
                        s10_BC = (int) Math.floor( waitSizeMore10 / noOfWaits_10_plus);
                }

                // The slots are filled as follows: Level for size 1, MaxCount for size 2, RowCount
                // for 3, ColumnCount for 4, LeftMargin for 5, RightMargin for 6, TopMargin for 7,
                // BottomMargin for 8, Spacing for 9, and Padding for 10+. The SQL branch and
                // loadHourStat use the same layout.
                stat0to23.setLevel(s1_BC);
                stat0to23.setMaxCount(s2_BC);
                stat0to23.setRowCount(s3_BC);
                stat0to23.setColumnCount(s4_BC);
                stat0to23.setLeftMargin(s5_BC);
                stat0to23.setRightMargin(s6_BC);
                stat0to23.setTopMargin(s7_BC);
                stat0to23.setBottomMargin(s8_BC);
                stat0to23.setSpacing(s9_BC);
                stat0to23.setPadding(s10_BC);

                // The ten size averages are kept in size order, where index 0 is size 1 and index
                // 9 is 10+, so the group loops can read size x at index x-1.
                wDuration.add(s1_BC);
                wDuration.add(s2_BC);
                wDuration.add(s3_BC);
                wDuration.add(s4_BC);
                wDuration.add(s5_BC);
                wDuration.add(s6_BC);
                wDuration.add(s7_BC);
                wDuration.add(s8_BC);
                wDuration.add(s9_BC);
                wDuration.add(s10_BC);

                // The combined figure is weighted by party count across all sized waits. For
                // example, three size-2 waits totalling 45 and one size-6 wait of 15 give 60/4 =
                // 15.
                int w2wEligibleSum = waitSize1
                        + waitSize2 + waitSize3 + waitSize4 + waitSize5 + waitSize6
                        + waitSize7 + waitSize8 + waitSize9 + waitSizeMore10;

                int w2wEligibleCount = noOfWaits1 + noOfWaits2 + noOfWaits3 + noOfWaits4
                        + noOfWaits5 + noOfWaits6 + noOfWaits7 + noOfWaits8
                        + noOfWaits9 + noOfWaits_10_plus;

                // A positive sum implies a positive count, because every counted wait is at least
                // 1 minute, so this division cannot be by zero.
                if (w2wEligibleSum > 0)
                    stat0to23.setMinCount(w2wEligibleSum / w2wEligibleCount);
                else
                    stat0to23.setMinCount(0);
                int t1groupAVG = 0; //number of sizes with a positive average
                int t1TotalSum = 0; //sum of the size averages
                // The group 1 figure is the plain average of the non-zero size averages, not
                // weighted by how many parties each size had. For example, size averages of 10, 0,
                // 20 and 30 give 60/3 = 20.
                for (int x=1;x<sectionOne;x++){
                    t1TotalSum = t1TotalSum + (int)wDuration.get(x-1);
                    if((int)wDuration.get(x-1) > 0){
                        t1groupAVG = t1groupAVG+1;
                    }
                }
                if (t1groupAVG > 0)
                    stat0to23.setEndOffset((int) Math.floor(t1TotalSum/t1groupAVG));
                else
                    stat0to23.setEndOffset(0);
                //------------------------------------------------------
                int t2groupAVG = 0;
                int t2TotalSum = 0;
                // Group 2 covers sizes sectionOne through sectionTwo-1, which are 5 to 7 by
                // default. The loop does not run when the second boundary is not above the first,
                // which leaves the TotalCount figure at 0.
                for (int x=sectionOne;x<sectionTwo;x++){
                    t2TotalSum = t2TotalSum + (int)wDuration.get(x-1);
                    if((int)wDuration.get(x-1) > 0){
                        t2groupAVG = t2groupAVG+1;
                    }
                }
                if (t2groupAVG > 0)
                    stat0to23.setTotalCount((int) Math.floor(t2TotalSum/t2groupAVG));
                else
                    stat0to23.setTotalCount(0);
                //------------------------------------------------------
                int t3groupAVG = 0;
                int t3TotalSum = 0;
                // Group 3 runs up to index 9, so the 10+ slot always belongs to it unless
                // sectionTwo is above 10.
                for (int x=sectionTwo;x<11;x++){
                    t3TotalSum = t3TotalSum + (int)wDuration.get(x-1);
                    if((int)wDuration.get(x-1) > 0){
                        t3groupAVG = t3groupAVG+1;
                    }
                }
                if (t3groupAVG > 0)
                    stat0to23.setStartOffset((int) Math.floor(t3TotalSum/t3groupAVG));
                else
                    stat0to23.setStartOffset(0);

                // Entries are added hour by hour, so index i of the list is hour i of the day.
                stats.add(stat0to23);
            }
        }else {

            // Columns: 0 hour, 1-10 average per size, 11 combined average, 12-21 number of waits per size
            String sql = "Select todayDate2_t as todayTime,  CASE WHEN firstAV_f is NOT NULL AND firstAV_f > 0 then ROUND(firstTotal_f/firstAV_f,0) ELSE 0 End as firstAvg, CASE WHEN secondAV_f is NOT NULL AND secondAV_f > 0 then ROUND(secondTotal_f/secondAV_f,0) ELSE 0 End as secondAvg, CASE WHEN thirdAV_f is NOT NULL AND thirdAV_f > 0 then ROUND(thirdTotal_f/thirdAV_f,0) ELSE 0 End as thirdAvg, CASE WHEN forthAV_f is NOT NULL AND forthAV_f > 0 then ROUND(forthTotal_f/forthAV_f,0) ELSE 0 End as forthAvg, CASE WHEN fifthAV_f is NOT NULL AND fifthAV_f > 0 then ROUND(fifthTotal_f/fifthAV_f,0) ELSE 0 End as fifthAvg, CASE WHEN sixthAV_f is NOT NULL AND sixthAV_f > 0 then ROUND(sixthTotal_f/sixthAV_f,0) ELSE 0 End as sixthAvg, CASE WHEN sevenAV_f is NOT NULL AND sevenAV_f > 0 then ROUND(sevenTotal_f/sevenAV_f,0) ELSE 0 End as sevenAvg, CASE WHEN eightAV_f is NOT NULL AND eightAV_f > 0 then ROUND(eightTotal_f/eightAV_f,0) ELSE 0 End as eightAvg, CASE WHEN nineAV_f is NOT NULL AND nineAV_f > 0 then ROUND(nineTotal_f/nineAV_f,0) ELSE 0 End as nineAvg, CASE WHEN tenAV_f is NOT NULL AND tenAV_f > 0 then ROUND(tenTotal_f/tenAV_f,0) ELSE 0 End as tenAvg, CASE WHEN firstAV_f+secondAV_f+thirdAV_f+forthAV_f+fifthAV_f+sixthAV_f+sevenAV_f+eightAV_f+nineAV_f+tenAV_f > 0 then ROUND(( firstTotal_f+secondTotal_f+thirdTotal_f+forthTotal_f+fifthTotal_f+sixthTotal_f+sevenTotal_f+eightTotal_f+nineTotal_f+tenTotal_f )/( firstAV_f+secondAV_f+thirdAV_f+forthAV_f+fifthAV_f+sixthAV_f+sevenAV_f+eightAV_f+nineAV_f+tenAV_f ),0) ELSE 0 END As combined," +
                    "  CASE WHEN firstAV_f is NULL THEN '0' ELSE firstAV_f END  as firstAV, CASE WHEN secondAV_f is NULL THEN '0' ELSE secondAV_f END  as secondAV, CASE WHEN thirdAV_f is NULL THEN '0' ELSE thirdAV_f END  as thirdAV, CASE WHEN forthAV_f is NULL THEN '0' ELSE forthAV_f END  as forthAV, CASE WHEN fifthAV_f is NULL THEN '0' ELSE fifthAV_f END  as fifthAV, CASE WHEN sixthAV_f is NULL THEN '0' ELSE sixthAV_f END  as sixthAV, CASE WHEN sevenAV_f is NULL THEN '0' ELSE sevenAV_f END  as sevenAV, CASE WHEN eightAV_f is NULL THEN '0' ELSE eightAV_f END  as eightAV, CASE WHEN nineAV_f is NULL THEN '0' ELSE nineAV_f END  as nineAV, CASE WHEN tenAV_f is NULL THEN '0' ELSE tenAV_f END  as tenAV"+
                    " from  HOURSOFDAY " +
                    " LEFT JOIN ( Select "+
                    " strftime('%H', "+
                    " datetime(HISTORICAL_DATE, 'unixepoch','localtime')) as todayDate2_f, SUM(CASE WHEN CAST(WAIT_1 AS INT) BETWEEN 1 AND 300 THEN WAIT_1 ELSE 0 END) as firstTotal_f," +
                    "  SUM(CASE WHEN CAST(WAIT_1 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as firstAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_2 AS INT) BETWEEN 1 AND 300 THEN WAIT_2 ELSE 0 END) as secondTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_2 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as secondAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_3 AS INT) BETWEEN 1 AND 300 THEN WAIT_3 ELSE 0 END) as thirdTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_3 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as thirdAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_4 AS INT) BETWEEN 1 AND 300 THEN WAIT_4 ELSE 0 END) as forthTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_4 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as forthAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_5 AS INT) BETWEEN 1 AND 300 THEN WAIT_5 ELSE 0 END) as fifthTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_5 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as fifthAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_6 AS INT) BETWEEN 1 AND 300 THEN WAIT_6 ELSE 0 END) as sixthTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_6 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as sixthAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_7 AS INT) BETWEEN 1 AND 300 THEN WAIT_7 ELSE 0 END) as sevenTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_7 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as sevenAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_8 AS INT) BETWEEN 1 AND 300 THEN WAIT_8 ELSE 0 END) as eightTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_8 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as eightAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_9 AS INT) BETWEEN 1 AND 300 THEN WAIT_9 ELSE 0 END) as nineTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_9 AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as nineAV_f,"+
                    "   SUM(CASE WHEN CAST(WAIT_10_PLUS AS INT) BETWEEN 1 AND 300 THEN WAIT_10_PLUS ELSE 0 END) as tenTotal_f,"+
                    "  SUM(CASE WHEN CAST(WAIT_10_PLUS AS INT) BETWEEN 1 AND 300 THEN 1 ELSE 0 END) as tenAV_f"+
                    "  from HISTORICALWAIT WHERE "+" ( ( HISTORICAL_DATE >= "+startDate.getTime()/1000 +" AND HISTORICAL_DATE <  "+endDate.getTime()/1000 +" )";


            // Include the same day of the three earlier weeks
            if((filterHourly.isEmpty()) && (filterOption.equalsIgnoreCase("4_week"))) {
                // The HISTORICAL_DATE ranges for days minus 14, minus 21 and minus 28 are
                // half-open and in seconds. They are appended before the closing " )" so that they
                // stay inside the outer parentheses of WHERE, ahead of GROUP BY.
                sql += "  or ( HISTORICAL_DATE >= "+ firstweek_startDate.getTime()/1000 +" AND  HISTORICAL_DATE <  "+firstweek_upto_endDate.getTime()/1000 +" )"+
                        " or ( HISTORICAL_DATE >= "+second_week_startDate.getTime()/1000+" AND HISTORICAL_DATE <  "+second_week_upto_endDate.getTime()/1000 +" )"+
                        " or ( HISTORICAL_DATE >= "+third_week_startDate.getTime()/1000+" AND HISTORICAL_DATE <  "+third_week_upto_endDate.getTime()/1000 +" )";
            }

            // Totals are grouped by hour of the day
            sql += " )"+" "+
                    " group by "+" todayDate2_f ) as table222 "+" ON "+"HOURSOFDAY.todayDate2_t "+"= "+"table222.todayDate2_f";
            // The inner query converts each HISTORICAL_DATE from epoch seconds to a local
            // two-digit hour and groups by that hour. For each size it sums the waits whose
            // integer value is 1 to 300 and counts them. The LEFT JOIN from HOURSOFDAY keeps hours
            // that have no data as rows with 0 averages and '0' counts.
            Cursor cu = database.rawQuery(sql, null);
            while (cu.moveToNext()) {

                LayoutMetrics stat0to23 = new LayoutMetrics();
                String hourMark;

                // The hour column is two-digit text, so "09" parses to 9 and gets the same label
                // rules as the rolling branch.
                int hourValue = Integer.valueOf(cu.getString(0));
                if(hourValue == 0) {
                    hourMark = "12:00 AM";
                }else if(hourValue < 10) {
                    hourMark = "0" + hourValue + ":00 AM";
                }else if(hourValue < 12) {
                    hourMark = hourValue + ":00 AM";
                }else if(hourValue == 12) {
                    hourMark = hourValue + ":00 PM";
                }else if(hourValue < 22) {
                    hourMark = "0" + (hourValue -12) + ":00 PM";
                }else {
                    hourMark = (hourValue -12) + ":00 PM";
                }

                stat0to23.setName(hourMark);
                // Columns 1 to 10 go to the same size slots as the rolling branch, and column 11,
                // the count-weighted combined average, goes to MinCount.
                stat0to23.setLevel(cu.getInt(1));
                stat0to23.setMaxCount(cu.getInt(2));
                stat0to23.setRowCount(cu.getInt(3));
                stat0to23.setColumnCount(cu.getInt(4));
                stat0to23.setLeftMargin(cu.getInt(5));
                stat0to23.setRightMargin(cu.getInt(6));
                stat0to23.setTopMargin(cu.getInt(7));
                stat0to23.setBottomMargin(cu.getInt(8));
                stat0to23.setSpacing(cu.getInt(9));
                stat0to23.setPadding(cu.getInt(10));
                stat0to23.setMinCount(cu.getInt(11));

                // The average for size x is at column x and its count is at column x+11; for
                // example, size 3 reads columns 3 and 14. Only sizes with waits are counted, so
                // the group value is the unweighted average of the size averages, as in the
                // rolling branch.
                int t1groupAVG = 0;
                int t1TotalSum = 0;
                for (int x=1;x<sectionOne;x++){
                    t1TotalSum = t1TotalSum + cu.getInt(x);
                    if(cu.getInt(x+11) > 0){
                        t1groupAVG = t1groupAVG+1;
                    }
                }
                if (t1groupAVG > 0)
                    stat0to23.setEndOffset(t1TotalSum/t1groupAVG);
                else
                    stat0to23.setEndOffset(0);
                //------------------------------------------------------
                int t2groupAVG = 0;
                int t2TotalSum = 0;
                for (int x=sectionOne;x<sectionTwo;x++){
                    t2TotalSum = t2TotalSum + cu.getInt(x);
                    if(cu.getInt(x+11) > 0){
                        t2groupAVG = t2groupAVG+1;
                    }
                }
                if (t2groupAVG > 0)
                    stat0to23.setTotalCount(t2TotalSum/t2groupAVG);
                else
                    stat0to23.setTotalCount(0);
                //------------------------------------------------------
                int t3groupAVG = 0;
                int t3TotalSum = 0;
                for (int x=sectionTwo;x<11;x++){
                    t3TotalSum = t3TotalSum + cu.getInt(x);
                    if(cu.getInt(x+11) > 0){
                        t3groupAVG = t3groupAVG+1;
                    }
                }
                if (t3groupAVG > 0)
                    stat0to23.setStartOffset(t3TotalSum/t3groupAVG);
                else
                    stat0to23.setStartOffset(0);

                stats.add(stat0to23);


            }
            // The cursor is closed only after the loop finishes; an exception thrown while reading
            // a row leaves it open and propagates to the caller.
            cu.close();
        }
        return stats;
    }

    // Average historical waits for the hour of the given time, taken from the same hour one week
    // earlier (and the three weeks before that for "4_week").
    LayoutMetrics loadHourStat(Date date, String period) {

        // This object is returned even when reading fails, so callers always get a LayoutMetrics;
        // on failure the fields set before the exception stay as set.
        LayoutMetrics metrics = new LayoutMetrics();
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);

        // Any exception inside this block, including bad wait text or out-of-range preferences, is
        // caught below instead of reaching the caller.
        try {

            // Here the raw values are inclusive upper bounds, and secondGroupStart/thirdGroupStart are
            // the first sizes of the second and third groups. The defaults give the same 1-4, 5-7 and
            // 8-10+ split as loadHourlyStats. Values outside 0..10 make sizeTotals[index] throw, and
            // the catch then returns metrics with only the name set.
            int sectionOne = prefs.getInt("display_groups_section_1", 4);
            int sectionTwo = prefs.getInt("display_groups_section_2", 7);
            //----------------------------------
            int secondGroupStart = sectionOne + 1;
            int thirdGroupStart = sectionTwo + 1;
            //----------------------------------

            Calendar choosenTimeFormat = Calendar.getInstance();
            choosenTimeFormat.setTimeInMillis(date.getTime());

            // The time is truncated to the start of its hour in local time, and selectedMinute
            // holds that hour start in milliseconds for the ranges below.
            choosenTimeFormat.set(choosenTimeFormat.MINUTE,0);
            choosenTimeFormat.set(choosenTimeFormat.SECOND,0);
            choosenTimeFormat.set(choosenTimeFormat.MILLISECOND,0);
            long selectedMinute  = choosenTimeFormat.getTimeInMillis();// will use later
            // This pattern gives labels such as "3:00 PM" without a leading zero, unlike the
            // "03:00 PM" labels built in loadHourlyStats.
            String fdt = "h:mm a";
            SimpleDateFormat sdfT = new SimpleDateFormat(fdt, Locale.US);
            metrics.setName(sdfT.format(choosenTimeFormat.getTime()));

            //-----------------------------------------------------------
            Calendar firstTimeFormat = Calendar.getInstance();
            firstTimeFormat.setTimeInMillis(selectedMinute);
            firstTimeFormat.set(firstTimeFormat.MINUTE,0);
            firstTimeFormat.set(firstTimeFormat.SECOND,0);
            firstTimeFormat.set(firstTimeFormat.MILLISECOND,0);
            // The start is the same hour exactly one week earlier, in local calendar days.
            firstTimeFormat.add(Calendar.DATE,-7);
            long firstStartDate = firstTimeFormat.getTimeInMillis();

            Calendar firstTimeFormatForEndMN = Calendar.getInstance();
            firstTimeFormatForEndMN.setTimeInMillis(selectedMinute);
            firstTimeFormatForEndMN.set(firstTimeFormatForEndMN.MINUTE,59);
            firstTimeFormatForEndMN.set(firstTimeFormatForEndMN.SECOND,59);
            // The end is hh:59:59 one week earlier. The query compares whole seconds with <=, so
            // this bound includes the last second of the hour.
            firstTimeFormatForEndMN.set(firstTimeFormatForEndMN.MILLISECOND,0);
            firstTimeFormatForEndMN.add(Calendar.DATE,-7);
            long firstEndDate = firstTimeFormatForEndMN.getTimeInMillis();

            String filterOption = "";
             // Each calendar is built from the previous week's start and moved back 7 more days.
             // FWFST and FWFEND cover the hour 14 days back, SECST and SECEND cover it 21 days
             // back, and TMSSTPast with TMSSTDE cover it 28 days back. For any other period
             // filterOption stays empty and only one week is read.
             if(   period.equalsIgnoreCase("4_week")){

                    Calendar firstTimeFormatForWeleONE = Calendar.getInstance();
                    firstTimeFormatForWeleONE.setTimeInMillis(firstTimeFormat.getTimeInMillis());
                    firstTimeFormatForWeleONE.set(firstTimeFormatForWeleONE.MINUTE,0);
                    firstTimeFormatForWeleONE.set(firstTimeFormatForWeleONE.SECOND,0);
                    firstTimeFormatForWeleONE.set(firstTimeFormatForWeleONE.MILLISECOND,0);
                    firstTimeFormatForWeleONE.add(Calendar.DATE,-7);
                    long FWFST   = firstTimeFormatForWeleONE.getTimeInMillis()/1000;
                    //--------------------------------------------------------------
                    Calendar FWFSUNDEL = Calendar.getInstance();
                    FWFSUNDEL.setTimeInMillis(firstTimeFormat.getTimeInMillis());
                    FWFSUNDEL.set(FWFSUNDEL.MINUTE,59);
                    FWFSUNDEL.set(FWFSUNDEL.SECOND,59);
                    FWFSUNDEL.set(FWFSUNDEL.MILLISECOND,0);
                    FWFSUNDEL.add(Calendar.DATE,-7);
                    long FWFEND  = FWFSUNDEL.getTimeInMillis()/1000;
                 //--------------------------------------------------------------------------------------------
                    Calendar FWSWO = Calendar.getInstance();
                    FWSWO.setTimeInMillis(firstTimeFormatForWeleONE.getTimeInMillis());
                    FWSWO.set(FWSWO.MINUTE,0);
                    FWSWO.set(FWSWO.SECOND,0);
                    FWSWO.set(FWSWO.MILLISECOND,0);
                    FWSWO.add(Calendar.DATE,-7);
                    long SECST   = FWSWO.getTimeInMillis()/1000;
                    //--------------------------------------------------------------
                    Calendar SECSDEL = Calendar.getInstance();
                    SECSDEL.setTimeInMillis(firstTimeFormatForWeleONE.getTimeInMillis());
                    SECSDEL.set(SECSDEL.MINUTE,59);
                    SECSDEL.set(SECSDEL.SECOND,59);
                    SECSDEL.set(SECSDEL.MILLISECOND,0);
                    SECSDEL.add(Calendar.DATE,-7);
                    long SECEND  = SECSDEL.getTimeInMillis()/1000;
                 //--------------------------------------------------------------------------------------------

                 //--------------------------------------------------------------
                 Calendar TMSST = Calendar.getInstance();
                 TMSST.setTimeInMillis(FWSWO.getTimeInMillis());
                 TMSST.set(TMSST.MINUTE,0);
                 TMSST.set(TMSST.SECOND,0);
                 TMSST.set(TMSST.MILLISECOND,0);
                 TMSST.add(Calendar.DATE,-7);
                 long TMSSTPast   = TMSST.getTimeInMillis()/1000;
                 //--------------------------------------------------------------
                 Calendar TMSSTDE = Calendar.getInstance();
                 TMSSTDE.setTimeInMillis(FWSWO.getTimeInMillis());
                 TMSSTDE.set(TMSSTDE.MINUTE,59);
                 TMSSTDE.set(TMSSTDE.SECOND,59);
                 TMSSTDE.set(TMSSTDE.MILLISECOND,0);
                 TMSSTDE.add(Calendar.DATE,-7);

                // The three extra ranges are wrapped in their own parentheses and joined with OR
                // after the parenthesized base range, so a row matches if it falls in any of the
                // four hours.
                filterOption =  " OR (( HISTORICAL_DATE >="+FWFST+" AND HISTORICAL_DATE <= "+FWFEND+" ) OR ( HISTORICAL_DATE >="+SECST+" AND HISTORICAL_DATE <= "+SECEND+" ) OR ( HISTORICAL_DATE >="+TMSSTPast+" AND HISTORICAL_DATE <= "+TMSSTDE.getTimeInMillis()/1000+" ) ) ";
             }
             //------------------------------------------------------------------------

            String query = "Select * from HISTORICALWAIT WHERE  ( HISTORICAL_DATE >=" + firstStartDate/1000 + " AND HISTORICAL_DATE <= " + firstEndDate/1000 +" )"+" "+filterOption;
            // The descending order does not change any total or count below.
            String oderByMNH = " ORDER BY HISTORICAL_DATE desc  ";
            Cursor cu = database.rawQuery(query + oderByMNH, null);
            // The inner finally closes the cursor even when parsing a row throws, before the outer
            // catch runs.
            try {

            double sizeTotals[] = new double[10];
            int sizeCounts[] = new int[10];
            double t1TotalSum = 0, t2TotalSum = 0, t3TotalSum = 0, t4TotalSum = 0, t5TotalSum = 0, t6TotalSum = 0, t7TotalSum = 0, t8TotalSum = 0, t9TotalSum = 0, t10TotalSum = 0;
            int t1Count = 0, t2Count = 0, t3Count = 0, t4Count = 0, t5Count = 0, t6Count = 0, t7Count = 0, t8Count = 0, t9Count = 0, t10Count = 0;

            // Sum and count the waits between 1 and 300 minutes per party size
            while (cu.moveToNext()) {
                int wValue = 0;

                // Each wait is stored as text and parsed with parseInt. A NULL or non-numeric
                // value throws NumberFormatException, which skips every setter below, so metrics
                // comes back with only its name. Here the kept range is 1 to 300 inclusive.
                String waitvar1 = cu.getString(cu.getColumnIndex("WAIT_1"));
                if ((Integer.parseInt(waitvar1) > 0) && Integer.parseInt(waitvar1) <= 300) {
                    wValue = Integer.parseInt(waitvar1);
                    t1TotalSum = t1TotalSum + wValue;
                    t1Count = t1Count + 1;
                }

                String waitvar2 = cu.getString(cu.getColumnIndex("WAIT_2"));
                if ((Integer.parseInt(waitvar2) > 0) && Integer.parseInt(waitvar2) <= 300) {
                    wValue = Integer.parseInt(waitvar2);
                    t2TotalSum = t2TotalSum + wValue;
                    t2Count = t2Count + 1;
                }

                String waitvar3 = cu.getString(cu.getColumnIndex("WAIT_3"));
                if ((Integer.parseInt(waitvar3) > 0) && Integer.parseInt(waitvar3) <= 300) {
                    wValue = Integer.parseInt(waitvar3);
                    t3TotalSum = t3TotalSum + wValue;
                    t3Count = t3Count + 1;
                }

                String waitvar4 = cu.getString(cu.getColumnIndex("WAIT_4"));
                if ((Integer.parseInt(waitvar4) > 0) && Integer.parseInt(waitvar4) <= 300) {
                    wValue = Integer.parseInt(waitvar4);
                    t4TotalSum = t4TotalSum + wValue;
                    t4Count = t4Count + 1;
                }

                String waitvar5 = cu.getString(cu.getColumnIndex("WAIT_5"));
                if ((Integer.parseInt(waitvar5) > 0) && Integer.parseInt(waitvar5) <= 300) {
                    wValue = Integer.parseInt(waitvar5);
                    t5TotalSum = t5TotalSum + wValue;
                    t5Count = t5Count + 1;
                }

                String waitvar6 = cu.getString(cu.getColumnIndex("WAIT_6"));
                if ((Integer.parseInt(waitvar6) > 0) && Integer.parseInt(waitvar6) <= 300) {
                    wValue = Integer.parseInt(waitvar6);
                    t6TotalSum = t6TotalSum + wValue;
                    t6Count = t6Count + 1;
                }

                String waitvar7 = cu.getString(cu.getColumnIndex("WAIT_7"));
                if ((Integer.parseInt(waitvar7) > 0) && Integer.parseInt(waitvar7) <= 300) {
                    wValue = Integer.parseInt(waitvar7);
                    t7TotalSum = t7TotalSum + wValue;
                    t7Count = t7Count + 1;
                }

                String waitvar8 = cu.getString(cu.getColumnIndex("WAIT_8"));
                if ((Integer.parseInt(waitvar8) > 0) && Integer.parseInt(waitvar8) <= 300) {
                    wValue = Integer.parseInt(waitvar8);
                    t8TotalSum = t8TotalSum + wValue;
                    t8Count = t8Count + 1;
                }

                String waitvar9 = cu.getString(cu.getColumnIndex("WAIT_9"));
                if ((Integer.parseInt(waitvar9) > 0) && Integer.parseInt(waitvar9) <= 300) {
                    wValue = Integer.parseInt(waitvar9);
                    t9TotalSum = t9TotalSum + wValue;
                    t9Count = t9Count + 1;
                }

                String waitvar10 = cu.getString(cu.getColumnIndex("WAIT_10_PLUS"));
                if ((Integer.parseInt(waitvar10) > 0) && Integer.parseInt(waitvar10) <= 300) {
                    wValue = Integer.parseInt(waitvar10);
                    t10TotalSum = t10TotalSum + wValue;
                    t10Count = t10Count + 1;
                }
            }
            // Copying the sums and counts into arrays lets the group loops address a size by index
            // x-1.
            sizeTotals[0] = t1TotalSum;
            sizeTotals[1] = t2TotalSum;
            sizeTotals[2] = t3TotalSum;
            sizeTotals[3] = t4TotalSum;
            sizeTotals[4] = t5TotalSum;
            sizeTotals[5] = t6TotalSum;
            sizeTotals[6] = t7TotalSum;
            sizeTotals[7] = t8TotalSum;
            sizeTotals[8] = t9TotalSum;
            sizeTotals[9] = t10TotalSum;

            sizeCounts[0] = t1Count;
            sizeCounts[1] = t2Count;
            sizeCounts[2] = t3Count;
            sizeCounts[3] = t4Count;
            sizeCounts[4] = t5Count;
            sizeCounts[5] = t6Count;
            sizeCounts[6] = t7Count;
            sizeCounts[7] = t8Count;
            sizeCounts[8] = t9Count;
            sizeCounts[9] = t10Count;

            double groupValSum = 0.0, secondgroupSum = 0.0, thirdgroupSum = 0.0;
            int groupCount = 0, secondgroupCount = 0, thirdgroupCount =0;
            // Unlike loadHourlyStats, each group adds raw totals and counts, which weights the
            // result by the number of waits. For example, size 1 totalling 30 over 3 waits and
            // size 2 totalling 50 over 1 wait give 80/4 = 20, where averaging the size averages
            // would give 30.
            for (int x = 1; x <= sectionOne; x++) {
                int index = x - 1;
                double value = sizeTotals[index];
                if (value > 0) {
                    groupValSum = groupValSum + value;
                    groupCount = groupCount + sizeCounts[index];
                }
            }
            for (int x = secondGroupStart; x <= sectionTwo; x++) {
                int index = x - 1;
                double value = sizeTotals[index];
                if (value > 0) {
                    secondgroupSum = secondgroupSum + value;
                    secondgroupCount = secondgroupCount + sizeCounts[index];
                }
            }
            for (int x = thirdGroupStart; x <= 10; x++) {
                int index = x - 1;
                double value = sizeTotals[index];
                if (value > 0) {
                    thirdgroupSum = thirdgroupSum + value;
                    thirdgroupCount = thirdgroupCount + sizeCounts[index];
                }
            }

            // When the group has no waits, groupSum stays 0. The second and third group variables
            // are reused to hold their averages, and they stay 0 when empty.
            double groupSum =  Math.floor(groupValSum);

            if (groupValSum > 0)
                groupSum = Math.floor(groupValSum / (double) groupCount);
            if (secondgroupSum > 0)
                secondgroupSum = Math.floor(secondgroupSum / (double) secondgroupCount);
            if (thirdgroupSum > 0)
                thirdgroupSum = Math.floor(thirdgroupSum / (double) thirdgroupCount);

            // The cast applies to the total before the division, and the totals are whole numbers,
            // so this is integer division that truncates: a total of 25 over 2 waits gives 12.
            if (t1Count > 0)
                metrics.setLevel((int) t1TotalSum / t1Count);
            else
                metrics.setLevel(0);
            if (t2Count > 0)
                metrics.setMaxCount((int) t2TotalSum / t2Count);
            else
                metrics.setMaxCount(0);
            if (t3Count > 0)
                metrics.setRowCount((int) t3TotalSum / t3Count);
            else
                metrics.setRowCount(0);
            if (t4Count > 0)
                metrics.setColumnCount((int) t4TotalSum / t4Count);
            else
                metrics.setColumnCount(0);
            if (t5Count > 0)
                metrics.setLeftMargin((int) t5TotalSum / t5Count);
            else
                metrics.setLeftMargin(0);
            if (t6Count > 0)
                metrics.setRightMargin((int) t6TotalSum / t6Count);
            else
                metrics.setRightMargin(0);
            if (t7Count > 0)
                metrics.setTopMargin((int) t7TotalSum / t7Count);
            else
                metrics.setTopMargin(0);
            if (t8Count > 0)
                metrics.setBottomMargin((int) t8TotalSum / t8Count);
            else
                metrics.setBottomMargin(0);
            if (t9Count > 0)
                metrics.setSpacing((int) t9TotalSum / t9Count);
            else
                metrics.setSpacing(0);
            if (t10Count > 0)
                metrics.setPadding((int) t10TotalSum / t10Count);
            else
                metrics.setPadding(0);

            // This is the combined figure over all sizes, weighted by wait count. allSizesTotal
            // truncates the summed double total to an int before dividing.
            int allSizesCount = t1Count + t2Count + t3Count + t4Count + t5Count + t6Count + t7Count + t8Count + t9Count + t10Count;
            int allSizesTotal = (int) (t1TotalSum + t2TotalSum + t3TotalSum + t4TotalSum + t5TotalSum + t6TotalSum + t7TotalSum + t8TotalSum + t9TotalSum + t10TotalSum);
            if (allSizesCount > 0)
                metrics.setMinCount(allSizesTotal / allSizesCount);
            else
                metrics.setMinCount(0);

            // The group figures use the same slots as in loadHourlyStats: EndOffset for the first
            // group, TotalCount for the second and StartOffset for the third.
            metrics.setEndOffset((int) groupSum);
            metrics.setTotalCount((int) secondgroupSum);
            metrics.setStartOffset((int) thirdgroupSum);

            } finally {
                cu.close();
            }

        } catch (Exception e) {
            // The failure is only printed; the caller cannot tell a failed read from an hour with
            // no data, since both leave zero or unset figures.
            e.printStackTrace();
        }

        return metrics;
    }
}
