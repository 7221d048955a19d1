/*
 * Persists Customer objects in the CUSTOMER table of the app's SQLite database and answers
 * questions that join it with the PARTY table through its C_FK column. Rows are matched by C_PK,
 * by CustomerId, or by name and phone number, and save, upsert and matchExisting each choose
 * between updating an existing row and inserting a new one. Three methods blank the phone number
 * of customers whose parties are no longer waiting or who have none. Queries that fetch whole
 * CUSTOMER rows read values by column position: C_PK first, then customer id, email, name, phone,
 * sync flag and country code.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import app.waitlist2.CustomerSearchAdapter;

/**
 * Repository for storing and retrieving Customer records
 */
public class CustomerDao {

    private Context context;
    private SQLiteDatabase database;

    public CustomerDao(Context context) {
        this.context = context;
        this.database = NoshListDatabaseHelper.getDatabase(context);
    }

    /**
     * C_PK is left out, so an update never rewrites a row's key. load later reads the sync flag
     * back as an int, with 1 meaning true.
     */
    private ContentValues toValues(Customer customer){
        ContentValues values = new ContentValues();
        values.put("customerId", customer.getCustomerId());
        values.put("email", customer.getEmail());
        values.put("name", customer.getName());
        values.put("phoneNumber", customer.getPhoneNumber());
        values.put("countryCode", customer.getCountryCode());
        values.put("syncParties", customer.isSyncParties());
        values.put("PHONE_REMOVAL_DATE", customer.getPhoneRemovalDate());
        return values;
    }

    public void save(Customer customer) {
        ContentValues values = toValues(customer);

        // When matchExisting finds a row, it has already copied that row's pk and id into customer
        // and overwritten the row, so only the no-match case inserts.
        if (!matchExisting(customer)) {
            long insert = database.insert("CUSTOMER",null,values);

            // Reads the key back through rowId, the value insert returns. If the insert failed, it
            // returns -1, nothing matches, and pk stays as it was.
            Cursor cursor = database.query("CUSTOMER",new String[]{"C_PK"},"rowId" + "=" + insert,null,null,null,null);
            if (cursor.moveToNext())
                customer.setPk(cursor.getInt(0));
            cursor.close();
        }
    }

    public int countPartiesForCustomer(String number, String email, String id, int cfk){
        int count=0;
        if(number!=null && (number.equals("null") || number.length()==0)){
            if(email!=null && !email.equals("null") && email.length()>0){

                Cursor cursor = database.query("CUSTOMER",null," email"+ "=" + DatabaseUtils.sqlEscapeString(email) +" COLLATE NOCASE",null, null,null,"C_PK DESC");
                if(cursor.moveToNext()){
                    Cursor payload = database.query("PARTY",new String[]{"count(P_PK)"},"C_FK"+ "=" + cursor.getInt(0)+" and "+"PartyId"+"<>?", new String[]{String.valueOf(id)},null,null,null);
                    if(payload.moveToNext()){
                        count=payload.getInt(0);
                    }
                    payload.close();
                }
                cursor.close();
            }
            else if(cfk!=0){
                Cursor payload = database.query("PARTY",new String[]{"count(P_PK)"},"C_FK"+ "=" + cfk+" and "+"PartyId"+"<>?", new String[]{String.valueOf(id)},null,null,null);
                if(payload.moveToNext()){
                    count=payload.getInt(0);
                }
                payload.close();
            }
        }else{
            // A phone match takes precedence; only when no row has this exact phone does the email
            // fallback below run.
            Cursor cursor = database.query("CUSTOMER",null,"phoneNumber"+ "=" + DatabaseUtils.sqlEscapeString(String.valueOf(number)), null,null,null,null);
            if(cursor.moveToNext()){
                Cursor payload = database.query("PARTY",new String[]{"count(P_PK)"},"C_FK"+ "=" + cursor.getInt(0)+" and "+"PartyId"+"<>?", new String[]{String.valueOf(id)},null,null,null);
                if(payload.moveToNext()){
                    count=payload.getInt(0);
                }
                payload.close();
            }else{
                if(email!=null && !email.equals("null") && email.length()>0){
                    Cursor cursor1 = database.query("CUSTOMER",null," email"+ "=" + DatabaseUtils.sqlEscapeString(email) +" COLLATE NOCASE",null, null,null,"C_PK DESC");
                    if(cursor1.moveToNext()){
                        Cursor payload = database.query("PARTY",new String[]{"count(P_PK)"},"C_FK"+ "=" + cursor1.getInt(0)+" and "+"PartyId"+"<>?", new String[]{String.valueOf(id)},null,null,null);
                        if(payload.moveToNext()){
                            count=payload.getInt(0);
                        }
                        payload.close();
                    }
                    cursor1.close();
                }
            }
            cursor.close();
        }
        return count;
    }


    /**
     * Returns the newest ADDEDDATE among the customer's parties other than id, turned into a Date
     * as epoch milliseconds.
     */
    public Date getLatestAddedDate(int cfk, String id) {
            Cursor cursor = database.query("PARTY",new String[]{"max(" + "ADDEDDATE"+")"},"C_FK"+ "=" + cfk+" and "+"PartyId"+"<>?", new String[]{String.valueOf(id)}, null, null, null);
            cursor.moveToFirst();
            Date date = new Date(cursor.getLong(0));
        cursor.close();
        return date;
    }

    public CustomerSearchAdapter premiumFor(String ssid) {
        // Returns null unless the isPremium preference is true, so callers must check before using
        // the adapter.
        boolean premium = NoshListDatabaseHelper.getPreferences(context)
                .getBoolean("isPremium", false);
        return premium ? new CustomerSearchAdapter(context, ssid) : null;
    }

    /**
     * Returns the C_PK of the first row with this CustomerId, or 0 when there is none. A null id
     * is searched as the text "null" because of String.valueOf.
     */
    public int findPkByCustomerId(String id) {
        Cursor cursor = database.query("CUSTOMER", new String[]{"C_PK"}, "CustomerId" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null, null, null, null);
        if (cursor.moveToNext()) {
            int id2 = cursor.getInt(0);
            cursor.close();
            return id2;
        }
        cursor.close();
        return 0;
    }

    /**
     * Fills the given customer from the row with its pk and returns the same object; with no such
     * row, it comes back unchanged. The phone removal date is not read back.
     */
    public Customer load(Customer customer) {
        Cursor cursor = database.query("CUSTOMER",null,"C_PK" + "=" + customer.getPk(),null,null,null,null);
        try {
            if (cursor.moveToNext()) {
                customer.setCustomerId(cursor.getString(1));
                customer.setEmail(cursor.getString(2));
                customer.setName(cursor.getString(3));
                customer.setPhoneNumber(cursor.getString(4));
                int syncParties =cursor.getInt(5);
                // An empty or null stored country code becomes "1".
                if(cursor.getString(6)!=null && !cursor.getString(6).isEmpty()){
                    customer.setCountryCode(cursor.getString(6));
                }else{
                    customer.setCountryCode("1");
                }
                if(syncParties==1)
                 customer.setSyncParties(true);
                else
                    customer.setSyncParties(false);
            }

        }catch (Exception e){
            // Read failures are printed and swallowed; fields set before the failure keep their
            // new values.
            e.printStackTrace();
        }finally {
            if(cursor!=null)
            cursor.close();
        }
        return customer;
    }

    /**
     * Tries three writes in turn: update rows with the same CustomerId, else rows with exactly the
     * same name and phone, else insert a new row. Every matching row is updated, and this path
     * never sets the customer's pk. For example, a customer whose id is new but whose name and
     * phone already exist overwrites that row, including its CustomerId.
     */
    void upsert(Customer customer) {
        ContentValues values = toValues(customer);
        if (database.update("CUSTOMER",values,"CustomerId" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(customer.getCustomerId())),null) <= 0)
            if (database.update("CUSTOMER",values,"NAME=" + DatabaseUtils.sqlEscapeString(customer.getName()) + " AND PHONENUMBER =" + DatabaseUtils.sqlEscapeString(String.valueOf(customer.getPhoneNumber())),null) <=0)
                    database.insert("CUSTOMER",null,values);

    }




    /**
     * Blanks the phone of customers with no removal date who have at least one non-waiting party
     * added before date. date must use the same unit as ADDEDDATE.
     */
    public void clearPhoneBefore(long date) {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", "");
        String ids = "SELECT C_FK from PARTY WHERE ADDEDDATE < "
                + date + " and status <> 'waiting'";
        database.update("CUSTOMER",values,"PHONE_REMOVAL_DATE" + " is NULL AND C_PK IN (" + ids + ") ",null);
    }


    public void clearExpiredPhones() {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", "");

        // Milliseconds are divided by 1000, so PHONE_REMOVAL_DATE is compared in seconds. Rows
        // whose removal date is NULL never satisfy <= and are left alone.
        long now = new Date().getTime();
        now = now / 1000;
        // Only customers with at least one party whose status is not 'waiting' qualify.
        String ids = "SELECT C_FK from PARTY WHERE status <> 'waiting'";
        database.update("CUSTOMER",values,"PHONE_REMOVAL_DATE <= "
                + now + " AND C_PK IN (" + ids + ")",null);
    }


    /**
     * Blanks the phone of customers with no removal date and no PARTY row referring to them.
     */
    public void clearOrphanPhones() {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", "");
        String ids = "SELECT DISTINCT(C_FK) from PARTY";
        database.update("CUSTOMER",values,"PHONE_REMOVAL_DATE" + " is NULL AND C_PK NOT IN (" + ids + ")",null);
    }

    /**
     * Looks for an existing row using whichever of phone and trimmed name are non-empty,
     * preferring the newest C_PK. With neither, nothing is queried and false is returned. On a
     * hit, it copies the row's pk and customer id into customer and then overwrites the row
     * through update.
     */
    public boolean matchExisting(Customer customer) {
        boolean alreadyExist=false;
        // The phone is tested by length without trimming while the name is trimmed, so a phone
        // made of spaces counts as present.
        if (customer.getPhoneNumber().length() <= 0 && customer.getName().trim().length() > 0) {
            // COLLATE NOCASE binds only to the comparison it follows, so here the name is matched
            // case-sensitively and the empty phone test carries the collation.
            Cursor cursor = database.query("CUSTOMER",null,"name" + "=" + DatabaseUtils.sqlEscapeString(customer.getName().trim()) + " and phoneNumber = '' COLLATE NOCASE",null,null,null, "C_PK DESC");
            if (cursor.moveToNext()) {
                customer.setPk(cursor.getInt(0));
                customer.setCustomerId(cursor.getString(1));
                update(customer);
                alreadyExist=true;
            }
            cursor.close();
        } else if (customer.getPhoneNumber().length() > 0 && customer.getName().trim().length() <= 0) {
            Cursor cursor = database.query("CUSTOMER",null,"name"+ "=" + "'" + "'" + " and phoneNumber = " + DatabaseUtils.sqlEscapeString(customer.getPhoneNumber()) + " COLLATE NOCASE",null,null,null, "C_PK DESC");
            if (cursor.moveToNext()) {
                customer.setPk(cursor.getInt(0));
                customer.setCustomerId(cursor.getString(1));
                update(customer);
                alreadyExist=true;
            }
            cursor.close();
        } else if (customer.getPhoneNumber().length() > 0 && customer.getName().trim().length() > 0) {
            // Here the collation follows the name, so the name matches ignoring case while the
            // phone must match exactly.
            Cursor cursor = database.query("CUSTOMER",null,"phoneNumber"+ "=" + DatabaseUtils.sqlEscapeString(customer.getPhoneNumber()) + " and name" + "=" + DatabaseUtils.sqlEscapeString(customer.getName().trim())+" COLLATE NOCASE",null,null,null,"C_PK DESC");
            if (cursor.moveToNext()) {
                customer.setPk(cursor.getInt(0));
                customer.setCustomerId(cursor.getString(1));
                update(customer);
                alreadyExist=true;
            }
            cursor.close();
        }
        return alreadyExist;
    }


    /**
     * Writes only when a row with this pk exists, and says whether it did.
     */
    public boolean update(Customer customer) {
        Cursor cursor = database.query("CUSTOMER",null," C_PK" + "=" + customer.getPk(),null,null,null,null);
        boolean exists = cursor.moveToNext();
        if (exists) {
            // Values come from toValues, so every stored field except C_PK is replaced by the
            // object's current values.
            ContentValues values = toValues(customer);
            database.update("CUSTOMER",values," C_PK" + "=" + customer.getPk(),null);
        }
        cursor.close();
        return exists;
    }


    /**
     * Rewrites CustomerId on every row holding oldId; nothing changes when no row matches.
     */
    public void updateCustomerId(String oldId, String newId) {
        ContentValues values = new ContentValues();
        values.put("CustomerId", newId);
        database.update("CUSTOMER",values,"CustomerId" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(oldId)),null);
    }
}
