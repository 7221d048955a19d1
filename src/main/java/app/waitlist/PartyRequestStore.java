/*
 * Maps Party objects to and from rows of the local PARTYREQUEST SQLite table and builds the server
 * edit request for a party. Server JSON arrives through saveAll, which turns each element into a
 * Party and passes it to upsert. upsert converts it with toContentValues and then either updates
 * the row matching partyRequestId or inserts a new one. The query methods read rows back by column
 * position and load the customer through CustomerDao. The constructor must run first, because it
 * sets the database handle and the static preferences that buildRequestParams reads.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;

public class PartyRequestStore {
    private SQLiteDatabase database;
    /**
     * Static but set by every constructor, so all instances share the preferences loaded most
     * recently.
     */
    private static SharedPreferences prefs;
    private Context context;
    /**
     * Optional fields (resource, dates, source, eta, customer) are put only when present, so an
     * update leaves those columns unchanged instead of nulling them. Dates are stored as epoch
     * milliseconds.
     */
    private ContentValues toContentValues(Party partyRequest) {
        ContentValues values = new ContentValues();
        if(partyRequest.getPartyAssign() != null){
            values.put("RESOURCE",partyRequest.getPartyAssign());
        }
        if (partyRequest.getAddedDate() != null)
            values.put("addedDate", partyRequest.getAddedDate().getTime());
        if (partyRequest.getModifiedDate() != null)
            values.put("modifiedDate", partyRequest.getModifiedDate().getTime());

        values.put("name", partyRequest.getName());
        values.put("partyRequestId", partyRequest.getId());
        values.put("size", partyRequest.getSize());
        values.put("status", partyRequest.getStatus());
        values.put("status_type", partyRequest.getStatusType());
        values.put("notes", partyRequest.getNotes());
        if(partyRequest.getSource() != null) {
            values.put("source", partyRequest.getSource());
        }
        Customer Customer = partyRequest.getCustomer();
        // C_FK holds the local customer key, not the server customer id, so the id is converted
        // through CustomerDao before it is written.
        if (Customer != null && Customer.getCustomerId() != null) {
            CustomerDao customerDao = new CustomerDao(context);
            int customerId = customerDao.findPkByCustomerId(Customer.getCustomerId());

            values.put("C_FK",customerId);
        }
        if (partyRequest.getEstimatedArrival() != null) {
            values.put("eta", partyRequest.getEstimatedArrival().getTime());
        }
        return values;
    }
    private List buildRequestParams(Party partyRequest) {
        List requestParams = new ArrayList();
        // placeId falls back to 0 when the preference is missing.
        requestParams.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0L))));
        requestParams.add(new NameValue("party_request_id", partyRequest.getId()));
        // getStatus must be non-null here, because the declined check below calls equalsIgnoreCase
        // on it.
        requestParams.add(new NameValue("status", partyRequest.getStatus()));

        // If the party is declined, tell the server whether to send the reject message
        if (partyRequest.getStatus().equalsIgnoreCase("declined")) {
            requestParams.add(new NameValue("is_send_reject_message", String.valueOf(partyRequest.isFlagged())));
        }
        return requestParams;
    }
    public PartyRequestStore(Context context) {
        this.context = context;
        this.database = NoshListDatabaseHelper.getDatabase(context);
        this.prefs = NoshListDatabaseHelper.getPreferences(context);
    }
    /**
     * Matching on the server id means the same party arriving twice updates a single row. Only the
     * insert path broadcasts NewPartyRequest, limited to this app's package, and only when a
     * context was given.
     */
    public void upsert(Party PartyRequest){
        ContentValues values = toContentValues(PartyRequest);
        String whereClause = "partyRequestId=?";
        String[] whereArgs = new String[]{String.valueOf(PartyRequest.getId())};
        Cursor cursor = database.query("PARTYREQUEST", null, whereClause, whereArgs, null, null, null);
        if (cursor.moveToNext()) {
            database.update("PARTYREQUEST", values, whereClause, whereArgs);

        } else {
            database.insert("PARTYREQUEST", null, values);

            Intent intent = new Intent();
            intent.setPackage("com.velmerex.list.NoshList");
            intent.setAction("NewPartyRequest");
            if (context != null)
                context.sendBroadcast(intent);
        }
        cursor.close();
    }

    public PostRequest createEditRequest(Party partyRequest) {
        // The party's id is attached as the object id, so the request is tied to that party.
        PostRequest editRequest = new PostRequest(context, buildRequestParams(partyRequest), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/editpartyrequest");
        editRequest.setObjectId(partyRequest.getId());
        editRequest.setRestaurantData(true);
        return editRequest;
    }

    /**
     * clause is raw SQL placed in the WHERE with no bound arguments, and null selects pending
     * rows. Columns are read by position: 0 local key, 1 server id, 2 added, 3 modified, 4 name, 5
     * size, 6 status, 7 notes, 8 customer key, 9 eta, 10 resource, 11 source, 12 status type.
     * Reordering the table's columns changes which value lands in each field.
     */
    public ArrayList queryPartyRequests(String clause,String orderBy) {
        ArrayList partyRequests = new ArrayList();
        if(clause==null) {
            clause = "STATUS='pending'";
        }
        Cursor cursor = database.query("PartyRequest", null,clause, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            Party p = new Party();

            p.setPosition(cursor.getInt(0));
            p.setAddedDate(new Date(cursor.getLong(2)));
            long modifieddt = cursor.getLong(3);
            // A stored 0 means no modified date and returns null. Any other value, such as
            // 1700000000000, becomes a Date at that many milliseconds.
            if(modifieddt==0){
                p.setModifiedDate(null);
            }
            else{
                Date modified = new Date(modifieddt);
                p.setModifiedDate(modified);
            }
            p.setName(cursor.getString(4));
            p.setSize(cursor.getInt(5));
            p.setStatus(cursor.getString(6));
            p.setId(cursor.getString(1));
            p.setNotes(cursor.getString(7));
            p.setPartyAssign(cursor.getString(10));
            p.setSource(cursor.getString(11));
            p.setStatusType(cursor.getString(12));
            // Each row makes one extra CustomerDao lookup, starting from a Customer that holds
            // only the local key.
            int customer=cursor.getInt(8);
            CustomerDao customerDao = new CustomerDao(context);
            Customer c =customerDao.load(new Customer(customer));
            p.setCustomer(c);
            long eta = cursor.getLong(9);
            if (eta == 0) {
                p.setEstimatedArrival(null);
            } else {
                p.setEstimatedArrival(new Date(eta));
            }

            partyRequests.add(p);
        }
        cursor.close();
        return partyRequests;

    }

    /**
     * When no row matches, this returns a new empty Party, never null, so callers must check its
     * fields to tell a miss from a hit.
     */
    public Party findByPartyRequestId(String partyRequestId){
        String whereClause = "partyRequestId=?";
        String[] whereArgs = new String[]{String.valueOf(partyRequestId)};
        Cursor cursor = database.query("PARTYREQUEST", null, whereClause, whereArgs, null, null, null);
        Party party = new Party();
        if (cursor.moveToNext()){
            party.setPosition(cursor.getInt(0));
            party.setAddedDate(new Date(cursor.getLong(2)));
            long modifieddt = cursor.getLong(3);
            if(modifieddt==0){
                party.setModifiedDate(null);
            }
            else{
                Date modified = new Date(modifieddt);
                party.setModifiedDate(modified);
            }
            party.setName(cursor.getString(4));
            party.setSize(cursor.getInt(5));
            party.setStatus(cursor.getString(6));
            party.setId(cursor.getString(1));
            party.setNotes(cursor.getString(7));
            party.setSource(cursor.getString(11));
            party.setStatusType(cursor.getString(12));
            party.setPartyAssign(cursor.getString(10));

            // Unlike the other reads, eta is found by column name, so it does not depend on column
            // position.
            long eta = cursor.getLong(cursor.getColumnIndex("ETA"));
            if (eta == 0) {
                party.setEstimatedArrival(null);
            } else {
                party.setEstimatedArrival(new Date(eta));
            }
            int customer=cursor.getInt(8);
            CustomerDao customerDao = new CustomerDao(context);
            Customer c =customerDao.load(new Customer(customer));
            party.setCustomer(c);
        }
        cursor.close();
        return party;
    }
    /**
     * Gets the database from the helper again instead of using the field, and returns 0 when that
     * is null. Only rows whose status is exactly 'pending' are counted.
     */
    public int countPending(){

        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
        if (db != null) {
            int result = 0;
            Cursor cursor = db.query("PARTYREQUEST", null, "STATUS='pending'", null, null, null, null);
            result = cursor.getCount();

            cursor.close();
            return result;
        }
        return 0;

   }
    /**
     * Each element is saved separately. Bad JSON or any other exception is logged and that element
     * is skipped, so one bad element does not stop the rest.
     */
    void saveAll(JSONArray partyRequests) {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        Calendar calEnd = Calendar.getInstance();

        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);
        for (int i=0; i<partyRequests.length(); i++) {
            try {
                JSONObject partyRequest = partyRequests.getJSONObject(i);
                Party party = new Party(context,partyRequest);

                upsert(party);
            } catch (JSONException ex) {
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                AppLogger.error(context, "JSONException", "Details:- [ " + errors +" ]");
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                AppLogger.error(context, "Exception", "Details:- [ " + errors +" ]");
            }
        }
    }
    /**
     * Overwrites the row whose PARTY_REQ_PK equals the party's position, which the query methods
     * fill from column 0. Every column is written, and getModifiedDate and getCustomer must be
     * non-null or this throws NullPointerException. The customer key is taken directly from getPk
     * with no lookup.
     */
    public void updateInDb(Party party){
        ContentValues values = new ContentValues();
        values.put("modifiedDate",party.getModifiedDate().getTime());
        values.put("name",party.getName());
        values.put("size",party.getSize());
        values.put("c_fk",party.getCustomer().getPk());
        values.put("status",party.getStatus());
        values.put("partyrequestid",party.getId());
        values.put("resource",party.getPartyAssign());
        values.put("notes",party.getNotes());
        values.put("source",party.getSource());
        values.put("status_type",party.getStatusType());
        AppLogger.info(context, "Updating Party Request details in DB", "AT:- RemotePartyView, updation in DB [" + values.toString() +"]");
        database.update("PARTYREQUEST",values,"PARTY_REQ_PK=" + party.getPosition(),null);
    }
}
