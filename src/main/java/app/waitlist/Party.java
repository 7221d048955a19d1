/*
 * Represents one waitlist party, filled either through setters or from a server JSON object whose
 * optional keys are copied when present and not JSON null. Date strings go through
 * NoshUtils.toMillis, while added_date arrives as seconds that are scaled to milliseconds. A
 * nested customer object is parsed into a Customer and, as a side effect of construction, written
 * to the CUSTOMER table through CustomerDao.upsert, so building a Party needs a Context with
 * database access. Parsing stops at the first failing key, which is logged, and later keys keep
 * their defaults.
 */
package app.waitlist;

import android.content.Context;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import analytics.AppLogger;

import com.velmerex.list.NoshList.util.NoshUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Party implements Serializable {
    private String name = "";
    private String status = "";
    private String id = "";
    private String notes = "";
    private String partyAssign = "";
    /**
     * Null until set; the JSON constructor sets it only when added_date is present.
     */
    private Date addedDate;
    private Date modifiedDate;
    private int position;
    private Customer customer;
    private Date estimatedArrival;
    private int size;
    private String source ="";
    /**
     * Boxed so setFlagged accepts a Boolean; isFlagged unboxes it, so it must not be set to null.
     */
    private Boolean flagged =false;
    private String statusType = "";
    private String phoneNumber = "";
    private String resourceGroup;


    public Party(){

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public void setResourceGroup(String resourceGroup) {
        this.resourceGroup = resourceGroup;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusType(String type) {
        this.statusType = type;
    }

    public Date getAddedDate() {
        return addedDate;
    }


    public Customer getCustomer()
    {
        return customer;

    }


    public Date getEstimatedArrival()
    {
        return estimatedArrival;

    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getPartyAssign() {
        return partyAssign;
    }

    public String getId() {
        return id;
    }


    public int getPosition() {
        return position;
    }

    public String getSource() {
        return source;
    }


    boolean isFlagged() {
        return flagged;
    }

    public int getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusType() {
        return statusType;
    }


    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }




    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }


    public void setEstimatedArrival(Date estimatedArrival)
    {
        this.estimatedArrival = estimatedArrival;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPartyAssign(String partyAssign) {
        this.partyAssign = partyAssign;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setSource(String source)
    {
        this.source = source;
    }


    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setSize(int size) {
        this.size = size;
    }



    /**
     * phoneNumber, resourceGroup and position are not read here and keep their defaults.
     */
    public Party( Context context,JSONObject offerObj) {
        this();
        try {


            if (offerObj.has("party_assign") && !offerObj.isNull("party_assign")) {
                this.partyAssign = offerObj.getString("party_assign");
            }
            if (offerObj.has("id") && !offerObj.isNull("id")) {
                this.id = offerObj.getString("id");
            }
            // getInt throws for a non-numeric size, which ends parsing before status, dates, name,
            // notes and customer are read.
            if (offerObj.has("size") && !offerObj.isNull("size")) {
                this.size =  offerObj.getInt("size");
            }
            if (offerObj.has("modified_date") && !offerObj.isNull("modified_date")) {
                String modifiedDate = offerObj.getString("modified_date");
               // Empty strings and the text "null" are skipped. Otherwise, whatever
               // NoshUtils.toMillis returns becomes a Long used as epoch milliseconds.
               if (modifiedDate!=null && modifiedDate.length()>0 && !modifiedDate.equalsIgnoreCase("null")) {
                   this.modifiedDate = new Date((Long.valueOf(NoshUtils.toMillis(modifiedDate))));
               }
            }

            if (offerObj.has("status") && !offerObj.isNull("status")) {
                this.status = offerObj.getString("status");
            }
            if (offerObj.has("added_date") && !offerObj.isNull("added_date")) {
                // Seconds, possibly fractional, become milliseconds; for example, 1700000000.25
                // gives 1700000000250.0.
                double d = offerObj.getDouble("added_date")*1000;
                // A US-locale format keeps "." as the decimal separator whatever the device
                // locale. The pattern has no grouping, and unlike Double.toString it never yields
                // scientific notation, so the text parses as a long once the fraction is cut.
                DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    df.applyPattern("#.#####");
                String output = df.format(d);
                String addedDateStr = output;
                if (addedDateStr!=null && addedDateStr.length()>0 && !addedDateStr.equalsIgnoreCase("null")) {
                    // Drops the fraction rather than rounding, so 1700000000250.7 becomes
                    // 1700000000250.
                    if(addedDateStr.contains(".")) {
                        addedDateStr = addedDateStr.substring(0, addedDateStr.indexOf("."));
                    }
                    Long millis = Long.valueOf(addedDateStr);
                    this.addedDate = new Date(millis);
                }
            }

            if (offerObj.has("name") && !offerObj.isNull("name")) {
                this.name = offerObj.getString("name");
            }
            if (offerObj.has("notes") && !offerObj.isNull("notes")) {
                this.notes = offerObj.getString("notes");
            }

            if (offerObj.has("customer") && !offerObj.isNull("customer")) {
                // optJSONObject returns null if the value is not an object. The Customer
                // constructor then logs the failure and keeps its empty defaults, and that empty
                // customer is still upserted.
                JSONObject obj = offerObj.optJSONObject("customer");
                Customer customer = new Customer(context, obj);
                setCustomer(customer);
                CustomerDao customerDao = new CustomerDao(context);
                // Runs before the remaining keys are read, so a later failure still leaves the
                // customer stored.
                customerDao.upsert(customer);
            }

            if (offerObj.has("estimated_arrival_time") && !offerObj.isNull("estimated_arrival_time")) {
                String estimated = offerObj.getString("estimated_arrival_time");
                if (estimated!=null && estimated.length()>0 && !estimated.equalsIgnoreCase("null")) {
                    this.setEstimatedArrival(new Date((Long.valueOf(NoshUtils.toMillis(estimated)))));
                }
            }
            if (offerObj.has("source") && !offerObj.isNull("source")) {
                this.source = offerObj.getString("source");
            }
            if (offerObj.has("status_type") && !offerObj.isNull("status_type")) {
                this.statusType = offerObj.getString("status_type");
            }
        } catch (JSONException jsonException) {
            // Failures are printed and logged with the stack trace, and the Party keeps the fields
            // set before the failing key.
            jsonException.printStackTrace();
            StringWriter errors = new StringWriter();
            jsonException.printStackTrace(new PrintWriter(errors));
            AppLogger.logException(context,"JSONException","Details:- [ "+errors+" ]");

        } catch (Exception exception) {
            exception.printStackTrace();
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            AppLogger.logException(context,"Exception","Details:- [ "+errors+" ]");
        }
    }
}
