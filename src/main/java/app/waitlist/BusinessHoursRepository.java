/*
 * Keeps a weekly opening schedule in SQLite. BUSINESSDAYS holds one status per day of the week,
 * BUSINESSHOURS holds the time intervals of days with specific hours, and SCHEDULINGRULES holds
 * four integer settings per day. Writers call setDayStatus first, which seeds the table with seven
 * rows and clears the intervals for any status other than specific hours, then call
 * addBusinessHours once per interval; both send the data-received broadcast. Readers turn the rows
 * into display strings, editor entries or per-day maps, and fill gaps with "All_Day" or -1. When
 * the is_duration_rules_enabled preference is on, interval output also carries the linked duration
 * rule from DurationRuleStore.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessHoursRepository {

    /**
     * The database and preferences both come from NoshListDatabaseHelper for the given context.
     * The context is kept for translations, broadcasts and rule lookups.
     */
    private SQLiteDatabase database;
    private Context context;
    private SharedPreferences preferences;

    public BusinessHoursRepository(Context context) {
        this.context = context;
        this.database = NoshListDatabaseHelper.getDatabase(this.context);
        this.preferences = NoshListDatabaseHelper.getPreferences(this.context);
    }

    /**
     * Converts a 24-hour "HH:mm" string to 12-hour text. Hour 0 becomes 12 am, 12 stays 12 pm, and
     * 13 to 23 drop 12 and become pm. For example, "13:05" gives "1:05 pm" and "00:07" gives
     * "12:07 am". Input without ":" or with non-numeric parts throws.
     */
    private String formatTime(String stringType) {
        String[] splitTime = stringType.split(":");
        int val1 = Integer.valueOf(splitTime[0]);
        int val2 = Integer.valueOf(splitTime[1]);
        String append = "";
        if (val1 > 12) {
            val1 = val1 - 12;
            append = "pm";
        } else if (val1 == 0) {
            val1 = val1 + 12;
            append = "am";
        } else if (val1 == 12) {
            append = "pm";
        } else {
            append = "am";
        }
        String val2Str;
        // Minutes below 10 are padded, so "9:5" gives "9:05 am". The hour is never padded.
        if (val2 < 10) {
            val2Str = "0" + val2;
        }else {
            val2Str = String.valueOf(val2);
        }
        String result = val1 + ":" + val2Str + " " + append;
        return result;
    }

    /**
     * Removes every interval for the day. Unlike the other writers, it sends no broadcast itself.
     */
    public void deleteBusinessHours(int dow) {
        database.delete("BUSINESSHOURS", "DOW=" + dow, null);
    }

    /**
     * Returns one display string per BUSINESSDAYS row in DOW order, so index i matches the i-th
     * stored day. Closed and All_Day use translations, and any other status lists the day's
     * intervals by start time.
     */
    public ArrayList getBusinessHourSummaries() {
        boolean isRulesEnabled = this.preferences.getBoolean("is_duration_rules_enabled", false);
        Cursor cursor;
        ArrayList businessHours = new ArrayList();
        cursor = this.database.query("BUSINESSDAYS", null, null, null, null, null, "DOW");
        String editString;
        // When no days are stored, all seven entries read as open all day.
        if (cursor.getCount() <= 0) {
            editString = NoshUtils.getTranslation("business_hours_all_day", this.context);
            businessHours.add(editString);
            businessHours.add(editString);
            businessHours.add(editString);
            businessHours.add(editString);
            businessHours.add(editString);
            businessHours.add(editString);
            businessHours.add(editString);
        } else {
            while (cursor.moveToNext()) {
                // Column 1 is the status, compared case-insensitively. Column 0 is the DOW used
                // for the interval query.
                if (cursor.getString(1).equalsIgnoreCase("Closed")) {
                    editString = NoshUtils.getTranslation("business_hours_closed", this.context);
                } else if (cursor.getString(1).equalsIgnoreCase("All_Day")) {
                    editString = NoshUtils.getTranslation("business_hours_all_day", this.context);
                } else {
                    String hours = "";
                    Cursor hoursCursor = this.database.query("BUSINESSHOURS", null, "DOW=" + cursor.getInt(0), null, null, null, "STARTTIME");
                    StringBuilder sb = new StringBuilder();
                    sb.append(hours);
                    // Intervals are joined with "\r\n". For example, rows 09:00-11:30 and
                    // 13:00-17:00 give "9:00 am - 11:30 am\r\n1:00 pm - 5:00 pm". A day with any
                    // other status and no interval rows yields an empty string.
                    while (hoursCursor.moveToNext()) {
                        if (!sb.toString().isEmpty()) {
                            sb.append("\r\n");
                        }

                        sb.append(formatTime(hoursCursor.getString(1)));
                        sb.append(" - ");
                        sb.append(formatTime(hoursCursor.getString(2)));

                        if(isRulesEnabled){
                            // RULEID is looked up by name, not by position. A null or empty id, or
                            // an unknown rule, appends nothing. Otherwise a space and the rule's
                            // getEmail value follow the interval.
                            int ruleIdColumn = hoursCursor.getColumnIndex("RULEID");
                            String ruleId = hoursCursor.getString(ruleIdColumn);
                            if (ruleId!=null && !ruleId.isEmpty()){
                                DurationRuleStore store = new DurationRuleStore(this.context);

                                CustomerContact rule = store.getDurationRule(ruleId);
                                if(rule!=null){
                                    String ruleName =rule.getEmail();
                                    sb.append(" ");
                                    sb.append(ruleName);

                                }
                            }
                        }

                    }
                    editString = sb.toString();
                    hoursCursor.close();
                }
                businessHours.add(editString);
            }
        }
        cursor.close();
        return businessHours;
    }

    /**
     * A missing row reads as "All_Day", the same default the summaries use.
     */
    public String getDayStatus(int dow) {
        Cursor cursor = this.database.query("BUSINESSDAYS", null, "DOW=" + dow, null, null, null, null);
        String dayStatus = "All_Day";
        if (cursor.moveToFirst()) {
            dayStatus = cursor.getString(1);
        }
        cursor.close();
        return dayStatus;
    }

    /**
     * Returns raw entries for editing one day, ordered by STARTTIME. With rules disabled, ruleId
     * and ruleName stay empty, so an interval from "09:00" to "17:00" gives "09:00-17:00-@#@#@".
     */
    public ArrayList getHourEntries(int dow) {
        ArrayList hours = new ArrayList();
        Cursor cursor = this.database.query("BUSINESSHOURS", null, "DOW=" + dow, null, null, null, "STARTTIME");
        boolean isRulesEnabled = this.preferences.getBoolean("is_duration_rules_enabled", false);
        while (cursor.moveToNext()) {
            String ruleId = "";
            String ruleName = "";
            if(isRulesEnabled){
                int ruleIdColumn = cursor.getColumnIndex("RULEID");
                ruleId = cursor.getString(ruleIdColumn);
                // A null RULEID is normalised to "" so the joined entry never contains the text
                // "null".
                if (ruleId == null) {
                    ruleId = "";
                }
                if (!ruleId.isEmpty()){
                    DurationRuleStore store = new DurationRuleStore(this.context);
                    CustomerContact rule = store.getDurationRule(ruleId);
                    if(rule!=null){
                        ruleName =rule.getEmail();
                    }
                }
            }
            // Format: start-end-ruleId@#@#@ruleName
            hours.add(cursor.getString(1) + "-" + cursor.getString(2) + "-" + ruleId +"@#@#@"+ ruleName);
        }
        cursor.close();
        return hours;
    }

    /**
     * Reads the MGD column of the day's first SCHEDULINGRULES row, and returns -1 when there is no
     * row, the same default getSchedulingRules uses. getMgh, getMpd and getMph follow the same
     * pattern for their own columns.
     */
    public int getMgd(int dow) {
        Cursor cursor = database.query("SCHEDULINGRULES", new String[]{"MGD"}, "DOW=" + dow, null, null, null, null);

        if(cursor.moveToFirst()){
            int rule = cursor.getInt(0);
            cursor.close();
            return rule;
        }
        cursor.close();
        return -1;
    }
    public int getMgh(int dow) {
        Cursor cursor  = database.query("SCHEDULINGRULES", new String[]{"MGH"}, "DOW=" + dow, null, null, null, null);

        if(cursor.moveToFirst()){
            int rule = cursor.getInt(0);
            cursor.close();
            return rule;
        }
        cursor.close();
        return -1;
    }
    public int getMpd(int dow) {
        Cursor cursor  = database.query("SCHEDULINGRULES", new String[]{"MPD"}, "DOW=" + dow, null, null, null, null);

        if(cursor.moveToFirst()){
            int rule = cursor.getInt(0);
            cursor.close();
            return rule;
        }
        cursor.close();
        return -1;
    }
    public int getMph(int dow) {
        Cursor cursor  = database.query("SCHEDULINGRULES", new String[]{"MPH"}, "DOW=" + dow, null, null, null, null);

        if(cursor.moveToFirst()){
            int rule = cursor.getInt(0);
            cursor.close();
            return rule;
        }
        cursor.close();
        return -1;
    }
    /**
     * Builds a map from day index to a map of the four settings. Days 0 to 6 start at -1, and each
     * stored row replaces its day by DOW; a stored DOW outside 0 to 6 adds an extra key. Columns
     * are read by position in the order DOW, MGD, MGH, MPD, MPH.
     */
    public HashMap getSchedulingRules(){
        HashMap day_component;
        HashMap rules = new HashMap();
        Cursor cursor;
        cursor = this.database.query("SCHEDULINGRULES",null, null,null,null,null,"DOW");
        // One shared default map for all seven days
        day_component = new HashMap();
        // The same map object is stored for every defaulted day, so a put into one of those
        // entries shows up on all of them.
        for(int i = 0; i < 7 ; i++){
            day_component.put("mgd", -1);
            day_component.put("mgh", -1);
            day_component.put("mpd", -1);
            day_component.put("mph", -1);
            rules.put(i,day_component);
        }

       if(cursor.getCount() > 0){
        while(cursor.moveToNext()){
            // Each stored row gets its own map, so a stored day does not share state with the
            // defaults.
            day_component = new HashMap();
            day_component.put("mgd", cursor.getInt(1));
            day_component.put("mgh", cursor.getInt(2));
            day_component.put("mpd", cursor.getInt(3));
            day_component.put("mph", cursor.getInt(4));
            rules.put(cursor.getInt(0),day_component );
        }
       }
        cursor.close();
        return rules;
    }


    public void setDayStatus(int dow, String status) {
        // The first day saved stores the whole week as all day first, so that the summaries keep
        // one entry per day in day order.
        if (DatabaseUtils.queryNumEntries(database, "BUSINESSDAYS") == 0) {
            for (int day = 0; day < 7; day++) {
                ContentValues allDay = new ContentValues();
                allDay.put("DOW", day);
                allDay.put("STATUS", "All_Day");
                database.insert("BUSINESSDAYS", null, allDay);
            }
        }
        // Deleting before inserting keeps one row per DOW, so the seeded count of seven rows stays
        // seven.
        database.delete("BUSINESSDAYS", "DOW=" + dow, null);
        ContentValues values = new ContentValues();
        values.put("DOW", dow);
        values.put("STATUS", status);
        database.insert("BUSINESSDAYS", null, values);
        // Only "specific_hours", in any case, keeps the day's intervals. Switching a day to
        // "Closed", for example, removes them.
        if (!status.equalsIgnoreCase("specific_hours")) {
            deleteBusinessHours(dow);
        }
        NoshUtils.sendDataReceivedBroadcast(this.context);
    }

    /**
     * Appends one interval row without checking for overlaps or duplicates. The times are stored
     * as given and later read back by formatTime, so they must be in "HH:mm" form.
     */
    public void addBusinessHours(int dow, String startTime, String endTime, String ruleId) {
        ContentValues values = new ContentValues();
        values.put("DOW", dow);
        values.put("STARTTIME", startTime);
        values.put("ENDTIME", endTime);
        values.put("RULEID", ruleId);
        database.insert("BUSINESSHOURS", null, values);
        NoshUtils.sendDataReceivedBroadcast(this.context);
    }

    /**
     * Updates the day's row when one exists and otherwise inserts one with its DOW. Each map value
     * must be an Integer, or the cast throws ClassCastException; a missing key stores null.
     */
    public void saveSchedulingRules(HashMap schedulingRule, int dow){
        Cursor cursor  = this.database.rawQuery("select count(*) as cnt from SCHEDULINGRULES where dow = "+dow, null);
        ContentValues values = new ContentValues();
        values.put("MGD", (Integer) schedulingRule.get("mgd"));
        values.put("MGH", (Integer) schedulingRule.get("mgh"));
        values.put("MPD", (Integer) schedulingRule.get("mpd"));
        values.put("MPH", (Integer) schedulingRule.get("mph"));
        if(cursor.moveToFirst()){

            if(cursor.getInt(0)>0){

                database.update("SCHEDULINGRULES",values, "dow="+dow, null);
            }else{
                // DOW is only needed on insert, because the update already selects the row by day.
                values.put("DOW", dow);
                database.insert("SCHEDULINGRULES", null, values );
            }
        }
        cursor.close();
    }

}
