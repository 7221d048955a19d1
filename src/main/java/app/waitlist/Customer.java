/*
 * Holds one waitlist customer's contact details and optional party list, built either from plain
 * values or from a server JSON object, and read and written by CustomerDao through its getters and
 * package-private setters. String fields start as empty strings rather than null, and the JSON
 * constructor keeps them empty when a key is absent, JSON null, or the literal text "null". The
 * party-list constructor sorts the list it is given in place, newest added date first, so callers
 * see the reordering in their own list.
 */
package app.waitlist;

import android.content.Context;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import analytics.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements Serializable {

    /**
     * Database key, 0 until CustomerDao.save or matchExisting copies in the row's C_PK;
     * CustomerDao.findPkByCustomerId also returns 0 when no row matches.
     */
    private int pk;
    private String customerId = "";
    private String email = "";
    private String name = "";
    private String phoneNumber = "";
    private String countryCode = "";
    /**
     * Stored as an integer column by CustomerDao; load turns 1 into true and any other value into
     * false.
     */
    private boolean syncParties;
    private ArrayList parties;
    private Set ids = new HashSet();
    /**
     * Filled from phone_number_removal_date; CustomerDao.clearExpiredPhones compares the stored
     * column with the current time in seconds.
     */
    private long phoneRemovalDate;

    private Customer() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ArrayList getParties() {
        return parties;
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getPk() {
        return pk;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Set getIds() {
        return ids;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getPhoneRemovalDate() {
        return phoneRemovalDate;
    }

    boolean isSyncParties() {
        return syncParties;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    void setPk(int pk) {
        this.pk = pk;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    void setSyncParties(boolean syncParties) {
        this.syncParties = syncParties;
    }

    @Override
    public String toString() {
        // Returns "" when the name is empty or the text "null". The phone is appended only after a
        // usable name, so "Ana" with "555" gives "Ana, 555", while an empty name hides the phone
        // too.
        String name = "";
        if (this.name.length() > 0 && !this.name.equalsIgnoreCase("null")) {
            name += this.name;
            if (this.phoneNumber.length() > 0 && !this.phoneNumber.equalsIgnoreCase("null")) {
                name += ", " + this.phoneNumber;
            }
        }
        return name;
    }

    public Customer(String customerId, String email, String name, String phoneNumber, String countryCode, ArrayList parties) {
        this();
        this.customerId = customerId;
        this.email = email;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.parties = parties;
        // Comparing e2 to e1 sorts descending, so the latest added entry comes first. Every
        // element must be a WaitlistEntry2 with a non-null added date, or the cast or compareTo
        // throws.
        Collections.sort(parties, (e1, e2)
                -> ((WaitlistEntry2) e2).getAddedDate()
                .compareTo(((WaitlistEntry2) e1).getAddedDate()));
        this.countryCode=countryCode;
    }

    public Customer(int pk) {
        this();
        this.pk = pk;
    }

    /**
     * Country code keeps its empty default, and parties stays null.
     */
    public Customer(String customerId, String email, String name, String phoneNumber) {
        this();
        this.customerId = customerId;
        this.email = email;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public Customer(Context context, JSONObject customerObj) {
        this();

        try {
            // The id is taken as is, without the "null" text check the other string keys get.
            if (customerObj.has("id") && !customerObj.isNull("id")) {
                this.customerId = customerObj.getString("id");
            }
            if (customerObj.has("phone_number") && !customerObj.isNull("phone_number")) {
                String phoneNumber = customerObj.getString("phone_number");
                if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("null")) {
                    this.phoneNumber = phoneNumber;

                }
            }
            // getLong throws if the value is not numeric. The catch below then ends parsing, so
            // country_code, name and email stay empty.
            if (customerObj.has("phone_number_removal_date") && !customerObj.isNull("phone_number_removal_date")) {
                this.phoneRemovalDate = customerObj.getLong("phone_number_removal_date");
            }
            if (customerObj.has("country_code") && !customerObj.isNull("country_code")) {
                String countryCode = customerObj.getString("country_code");
                if (countryCode != null && !countryCode.equalsIgnoreCase("null")) {
                    this.countryCode = countryCode;

                }
            }
            if (customerObj.has("name") && !customerObj.isNull("name")) {
                String name = customerObj.getString("name");
                if (name != null && !name.equalsIgnoreCase("null")) {
                    this.name = name;
                }
            }

            if (customerObj.has("email") && !customerObj.isNull("email")) {
                String email = customerObj.getString("email");
                if (email != null && !email.equalsIgnoreCase("null")) {
                    this.email = email;
                }
            }


        } catch (JSONException jsonException) {
            // Any failure is printed and logged with its stack trace, and the object keeps
            // whatever fields were set before the failing key.
            jsonException.printStackTrace();
            StringWriter errors = new StringWriter();
            jsonException.printStackTrace(new PrintWriter(errors));
            AppLogger.logException(context, "JSONException", "Details:- [ " + errors + " ]");

        } catch (Exception exception) {
            // Non-JSON failures, such as a null customerObj, take the same path.
            exception.printStackTrace();
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            AppLogger.logException(context, "Exception", "Details:- [ " + errors + " ]");
        }
    }


}
