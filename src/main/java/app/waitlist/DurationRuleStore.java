/*
 * Stores duration rules in the local SQLite database. Each rule is one DURATIONRULE row, linked to
 * DURATIONRULEGROUP rows whose DR_FK matches its DR_PK; each group row gives a party size range
 * (FROMSIZE to TOSIZE) and a DURATION. Reads return CustomerContact objects whose name, phone,
 * email, SMS and country-code fields are reused to carry rule columns, so callers must know that
 * mapping. Writes go straight to the tables with no transaction, so a multi-step change that fails
 * part way leaves the earlier steps applied.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DurationRuleStore {

    /**
     * Comes from NoshListDatabaseHelper.getDatabase when the store is built and is never replaced.
     */
    private final SQLiteDatabase database;
    private Context context;

    public DurationRuleStore(Context contextObj)
    {
        this.context = contextObj;
        this.database = NoshListDatabaseHelper.getDatabase(context);
    }

    /**
     * Builds the request in the preparing status, marks it as not restaurant data, and passes it
     * to PostRequestStore.sendRequest, which starts a PostRequestManager for it.
     */
    public void queuePostRequest(String urlString, List parameters) {
        PostRequest request = new PostRequest(context, parameters, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), urlString);
        PostRequestStore store = new PostRequestStore(context);
        request.setRestaurantData(false);
        store.sendRequest(request);
    }

    /**
     * A null where clause makes each delete remove every row, so all rules and all their groups
     * are gone afterwards.
     */
    public void clearDurationRules() {
        database.delete("DURATIONRULEGROUP", null, null);
        database.delete("DURATIONRULE", null, null);
    }

    /**
     * Detaches the rule from BUSINESSHOURS by blanking RULEID, then deletes its groups, then the
     * rule row itself.
     */
    public void deleteDurationRule(String durationRuleId) {
        String query = "UPDATE BUSINESSHOURS set RULEID = '' WHERE RULEID = ?";
        database.execSQL(query, new Object[]{String.valueOf(durationRuleId)});
        Cursor cursor = database.rawQuery("select * from " + "DURATIONRULE" + " where " + "DURATIONRULEID" + "=?", new String[]{String.valueOf(durationRuleId)});
        // Groups are found through the rule row's DR_PK, so this loop must run before that row is
        // deleted below.
        while (cursor.moveToNext()) {
            query = "DELETE from " + "DURATIONRULEGROUP" + " where " + "DR_FK" + "=" + cursor.getInt(cursor.getColumnIndex("DR_PK"));
            database.execSQL(query);
        }

        // The id is placed in the SQL without quotes, so it must be numeric text.
        query = "DELETE from " + "DURATIONRULE" + " where " + "DURATIONRULEID" + "=" + durationRuleId;
        database.execSQL(query);
        cursor.close();
    }

    /**
     * orderby is placed raw after ORDER BY, so it must be a valid column expression such as
     * "NAME". Each row maps to name = DR_PK, phone number = DURATIONRULEID, email = NAME, and SMS
     * opt-in = (IS_DEFAULT == 1).
     */
    public ArrayList getDurationRules(String orderby) {
        ArrayList<CustomerContact> durationRulesArray = new ArrayList<>();
        String query = "SELECT * FROM DURATIONRULE ORDER BY " + orderby;
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            CustomerContact customerContact = new CustomerContact();

            customerContact.setName(cursor.getString(cursor.getColumnIndex("DR_PK")));
            customerContact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("DURATIONRULEID")));
            customerContact.setEmail(cursor.getString(cursor.getColumnIndex("NAME")));
            int defaultRule = cursor.getInt(cursor.getColumnIndex("IS_DEFAULT"));
            customerContact.setSmsOptIn(defaultRule==1);

            durationRulesArray.add(customerContact);
        }
        cursor.close();
        return durationRulesArray;
    }

    /**
     * Returns the DURATIONRULEID of the first row flagged IS_DEFAULT = 1, or "" when no rule is
     * flagged.
     */
    public String getDefaultRuleId(){
        String defaultRuleId="";
        Cursor cursor= database.query("DURATIONRULE", null, "IS_DEFAULT = 1", null, null, null, null);
        if(cursor.moveToFirst()) {
            defaultRuleId = cursor.getString(cursor.getColumnIndex("DURATIONRULEID"));
        }
        cursor.close();
        return defaultRuleId;
    }

    /**
     * Groups are packed into the country-code field. For example, groups (1,2,30) and (3,4,45)
     * give "1-2-30#@@#3-4-45". If no rule matches, the name, email and country-code fields are "",
     * but the phone number still holds the id that was passed in.
     */
    public CustomerContact getDurationRule(String durationRuleID){
        CustomerContact customerContact=new CustomerContact();
        String groupValues="";
        String groupName="";
        String fk_dr = "";
        String query = "SELECT * FROM DURATIONRULE where DURATIONRULEID="+durationRuleID;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            fk_dr = cursor.getString(cursor.getColumnIndex("DR_PK"));
            groupName = cursor.getString(cursor.getColumnIndex("NAME"));
            String sql = "select * from " + "DURATIONRULEGROUP" + " where " + "DR_FK" + " = " + "'" + fk_dr + "'";
            Cursor groupCursor = database.rawQuery(sql, null);
            StringBuilder sb=new StringBuilder();
            // groups are joined as "from-to-duration", separated by "#@@#"
            while (groupCursor.moveToNext()) {
                String fromSize = groupCursor.getString(groupCursor.getColumnIndex("FROMSIZE"));
                String toSize = groupCursor.getString(groupCursor.getColumnIndex("TOSIZE"));
                String duration = groupCursor.getString(groupCursor.getColumnIndex("DURATION"));

                // A group is left out when any of its three values is empty text.
                if(!fromSize.isEmpty() && !toSize.isEmpty() && !duration.isEmpty()) {
                    // The separator is only added before the second and later entries, so the
                    // string never starts with "#@@#".
                    if (!sb.toString().isEmpty())
                        sb.append("#@@#");
                    sb.append(fromSize);
                    sb.append("-");
                    sb.append(toSize);
                    sb.append("-");
                    sb.append(duration);
                }
            }
            groupValues = sb.toString();
            groupCursor.close();
        }
        customerContact.setEmail(groupName);
        customerContact.setPhoneNumber(durationRuleID);
        customerContact.setName(fk_dr);
        customerContact.setCountryCode(groupValues);

        cursor.close();
        return customerContact;
    }

    /**
     * Picks the groups whose FROMSIZE..TOSIZE range includes size, in DRG_PK order. Each match
     * overwrites the last, so the highest-DRG_PK match wins. For example, groups 1-4:30 then
     * 2-6:45 with size 3 give "45". With no match the result is "".
     */
    public String getDurationForSize(String duratonRuleID, int size) {
        String estimatedDuration = "";
        Cursor cursor = database.rawQuery("select * from " + "DURATIONRULE" + " where " + "DURATIONRULEID" + "=?", new String[]{String.valueOf(duratonRuleID)});
        while (cursor.moveToNext()) {
            String sql = "select * from " + "DURATIONRULEGROUP" + " where " + "DR_FK" + "=" + cursor.getInt(cursor.getColumnIndex("DR_PK")) + " and " + "FROMSIZE" + " <= " + size + " and " + "TOSIZE" + " >= " + size + " order by " + "DRG_PK";
            Cursor grpCursor = database.rawQuery(sql, null);
            while (grpCursor.moveToNext()) {
                estimatedDuration = grpCursor.getString(grpCursor.getColumnIndex("DURATION"));
            }
            grpCursor.close();
        }
        cursor.close();
        return estimatedDuration;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails. Nothing here
     * clears IS_DEFAULT on other rules, so inserting with useAsDefault true can leave two
     * defaults.
     */
    public long insertDurationRule(boolean useAsDefault, long durationRuleId, String durationRuleName) {
        ContentValues groupContent = new ContentValues();
        groupContent.put("DURATIONRULEID", durationRuleId);
        groupContent.put("NAME", durationRuleName);
        groupContent.put("IS_DEFAULT", useAsDefault?1:0);

        long fk = database.insert("DURATIONRULE", null, groupContent);
        return fk;
    }

    /**
     * The new group is tied to its rule only by DR_FK = fk. Ranges are not checked for overlap or
     * for min <= max.
     */
    public void insertDurationRuleGroup(long fk, long durationGroupId, int groupMinSize, int groupMaxSize, int duration) {
        ContentValues groupContent = new ContentValues();
        groupContent.put("DR_FK", fk);
        groupContent.put("DURATIONRULEGROUPID", durationGroupId);
        groupContent.put("DURATION", duration);
        groupContent.put("FROMSIZE", groupMinSize);
        groupContent.put("TOSIZE", groupMaxSize);
        database.insert("DURATIONRULEGROUP", null, groupContent);
    }

    /**
     * fk is concatenated unquoted into the SQL, so it must be numeric text.
     */
    public void deleteDurationRuleGroups(String fk) {
        String query = "DELETE from " + "DURATIONRULEGROUP" + " where " + "DR_FK" + "=" + fk;
        database.execSQL(query);
    }

    /**
     * Clears the flag on every row first, then sets it on the matching rows. If the id matches no
     * row, no default remains and getDefaultRuleId returns "".
     */
    public void setDefaultDurationRule(String durationRuleId){
        String query = "UPDATE DURATIONRULE set IS_DEFAULT = 0";
        database.execSQL(query);
        query = "UPDATE DURATIONRULE set IS_DEFAULT = 1 where DURATIONRULEID=?";
        database.execSQL(query, new Object[]{String.valueOf(durationRuleId)});
    }

    /**
     * Only NAME changes; the rule's groups and default flag are left as they are.
     */
    public void renameDurationRule(String durationRuleID, String name)
    {
        ContentValues groupContent = new ContentValues();
        groupContent.put("NAME", name);
        database.update("DURATIONRULE", groupContent, "DURATIONRULEID" + "=?", new String[]{String.valueOf(durationRuleID)});
    }
}
