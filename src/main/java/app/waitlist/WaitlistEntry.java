/*
 * Holds one waitlist party: its name, contact and notification data, party-size breakdown,
 * resource assignment and timing fields, mostly as plain getters and setters. The JSON constructor
 * first runs the no-argument constructor for defaults, then reads each known key from a server
 * object, and turns time values into Date objects. While parsing, it builds a Customer and passes
 * it to a CustomerDao, converts notification history through a NotificationStore, and expands
 * reservation history into ScheduleEntry objects. Parse errors are logged rather than thrown, so a
 * caller can receive a partly filled entry.
 */
package app.waitlist;

import android.content.Context;

import com.velmerex.list.NoshList.util.NoshUtils;

import analytics.AppLogger;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked Serializable with no transient fields, so Java serialization writes every field,
 * including the referenced Customer, lists, Stack and Dates.
 */
public class WaitlistEntry implements Serializable {

	private String name= "";
    private String notes = "";
    private String entryId = "";
    private String smsNotification = "";
    private String status = "";
    private Date addedDate;
    private String tag = "";
    private String table = "";
    /**
     * Starts true through the no-argument constructor, not through the field default.
     */
    private boolean active;
    /**
     * A boxed Boolean that the no-argument constructor sets to false, while getFlagged returns it
     * as a primitive boolean.
     */
    private Boolean flagged;
    private String partyRequest = "";
    private String partyResourceInfo = "";
    /**
     * Filled by the JSON constructor with the text of each element of "resources_allocated", in
     * array order.
     */
    private ArrayList<String> resourcesAllocated = new ArrayList();
    private int capacity;
    /**
     * Raw list that the JSON constructor fills with the text of each element of
     * "checked_off_resources".
     */
    private ArrayList checkedOffResources = new ArrayList();
    private Date checkedOffTime;
    private boolean takenResource;
    private long resourceUtilizationTime;
    private Date smsNotificationDate;
    private int resourceCount;
    private int estimatedServeDuration;
    private int size;
    private int adults;
    private int adultMales;
    private int adultFemales;
    private int seniors;
    private int oldMales;
    private int oldFemales;
    private int children;
    private int childMales;
    private int childFemales;
    private int unknownPersons;
    private int estimatedWait;
    private Date estimatedArrivalTime;
    /**
     * Stays null unless the JSON gives a non-empty value other than the text "null", which
     * NoshUtils.parseIntStack then parses.
     */
    private Stack sizeAllocationStack;

    /**
     * Typed as ResourceItem, but setAssignedResources accepts a raw list, so the element type is
     * not checked when the list is set.
     */
    private ArrayList<ResourceItem> assignedResources;

    private Date modifiedDate;

    private Date seatedDate;
    private Date removedDate;
    private boolean perklistContact;
    private int colorStatus;
    private boolean remotelyAdded;

	private boolean notificationRead;
	/**
	 * Holds whatever NotificationStore.parseNotifications returns, and stays null when the JSON
	 * has no "notification_history_v2".
	 */
	private ArrayList notificationHistory;
	private String requestSource;
    private String recentReceivedMessage;
    private String perklistContactId;
    /**
     * Set to "disabled" by the no-argument constructor and not read from JSON in this class.
     */
    private String notificationState;
    private String comment;
    private Customer customer;

    private boolean hidden;

    private boolean selected;
    
    /**
     * Null until the JSON constructor finds "reservation_history", then a list of ScheduleEntry
     * objects, one per history element.
     */
    private ArrayList reservationHistory;

    // Whether the customer is sent a confirmation when the party is saved; the add screens turn it off.
    private boolean sendConfirmation = true;
    // Carried over from a party request (NoshUtils.toPartyModel / toRequestModel).
    private String requestType = "";
    private String resourceId = "";
    /**
     * Unlike the fields around it, it has no "" initializer, so it is null until set.
     */
    private String resourceGroup;
    private String resourceGroupName = "";
    private Date reminderDate;
    private int waitPosition;
    private String phoneNumber = "";

    /**
     * Sets the strings and lists again with the same values as their initializers, and also sets
     * active, flagged, notificationState and the contact fields. Fields it does not touch keep
     * Java defaults: null dates, zero counts and false booleans. The JSON constructor calls it
     * first, so every key missing from the JSON falls back to these values.
     */
    public WaitlistEntry() {
        this.name= "";
        this.notes = "";
        this.entryId = "";
        this.smsNotification = "";
        this.status = "";
        this.sizeAllocationStack = null;
        // Fresh lists mean the JSON constructor's loops append to empty lists, never to shared
        // ones.
        this.resourcesAllocated = new ArrayList();
        this.checkedOffResources = new ArrayList();
        this.assignedResources = new ArrayList();
        this.estimatedArrivalTime = null;
        this.active = true;
        this.flagged = false;
        this.recentReceivedMessage = "";
        this.requestSource = "";
        this.perklistContactId = "";
        this.notificationState = "disabled";
        this.comment = "";
        this.hidden = false;
        selected = false;
        this.perklistContact = false;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public void setResourceGroup(String resourceGroup) {
        this.resourceGroup = resourceGroup;
    }

    public String getResourceGroupName() {
        return resourceGroupName;
    }

    public void setResourceGroupName(String resourceGroupName) {
        this.resourceGroupName = resourceGroupName;
    }

    /** A new party's local key (a negative id) stands in its entry id until the server gives it one. */
    public String getUniqueId() {
        return entryId;
    }

    public void setUniqueId(String uniqueId) {
        this.entryId = uniqueId;
    }

    public Date getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(Date reminderDate) {
        this.reminderDate = reminderDate;
    }

    public int getWaitPosition() {
        return waitPosition;
    }

    public void setWaitPosition(int waitPosition) {
        this.waitPosition = waitPosition;
    }

    /** The phone number given with the party, else its customer's, else "". */
    public String getPhoneNumber() {
        if (phoneNumber != null && !phoneNumber.isEmpty()) return phoneNumber;
        return customer == null ? "" : customer.getPhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean getSendConfirmation() {
        return sendConfirmation;
    }

    public void setSendConfirmation(boolean sendConfirmation) {
        this.sendConfirmation = sendConfirmation;
    }

    /**
     * Reads the same field as getUniqueId; setEntryId and setUniqueId both write that field as
     * well.
     */
    public String getEntryId() {
        return entryId;
    }

	public void setNotificationHistory(ArrayList notificationHistory) {
		this.notificationHistory = notificationHistory;
	}

    public boolean getSelected() {
        return selected;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPerklistContactId() {
        return perklistContactId;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getPartyRequest() {
        return partyRequest;
    }

    public void setPerklistContactId(String perklistContactId) {
        this.perklistContactId = perklistContactId;
    }

    public String getRequestSource() {
		return requestSource;
	}

	public void setPartyRequest(String partyRequest) {
        this.partyRequest = partyRequest;
    }

    /**
     * Package-private, like getResourceUtilizationTime, getActive, getFlagged, getRemotelyAdded
     * and getCheckedOffResources, so only code in app.waitlist can read these values.
     */
    String getPartyResourceInfo() {
        return partyResourceInfo;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public Date getRemovedDate() {
        return removedDate;
    }

    public void setPartyResourceInfo(String partyResourceInfo) {
        this.partyResourceInfo = partyResourceInfo;
    }

    /**
     * Returns null when no reservation history was parsed, so callers must check before iterating.
     */
    public ArrayList getReservationHistory() {
        return reservationHistory;
    }

    public void setRemotelyAdded(boolean remotelyAdded) {
		this.remotelyAdded = remotelyAdded;
	}

    public Date getCheckedOffTime() {
        return checkedOffTime;
    }

    public void setRemovedDate(Date removedDate) {
        this.removedDate = removedDate;
    }

    long getResourceUtilizationTime() {
        return resourceUtilizationTime;
    }

    public void setCheckedOffTime(Date checkedOffTime) {
        this.checkedOffTime = checkedOffTime;
    }

    public ArrayList<String> getResourcesAllocated() {
        return resourcesAllocated;
    }

    public void setTakenResource(boolean takenResource) {
        this.takenResource = takenResource;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceUtilizationTime(long resourceUtilizationTime) {
        this.resourceUtilizationTime = resourceUtilizationTime;
    }

    public Date getSmsNotificationDate() {
        return smsNotificationDate;
    }

    /**
     * Stores the given list reference as is, so later changes made through either reference show
     * up in both.
     */
    public void setResourcesAllocated(ArrayList resourcesAllocated) {
        this.resourcesAllocated = resourcesAllocated;
    }

    public Date getSeatedDate() {
        return seatedDate;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    boolean getActive(){
        return active;
    }

    public void setSmsNotificationDate(Date smsNotificationDate) {
        this.smsNotificationDate = smsNotificationDate;
    }

    boolean getFlagged(){
        return flagged;
    }

    public void setSeatedDate(Date seatedDate) {
        this.seatedDate = seatedDate;
    }

    public int getEstimatedServeDuration() {
        return estimatedServeDuration;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSize() {
        return size;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Returns null unless a stack was parsed or set.
     */
    public Stack getSizeAllocationStack() {
        return sizeAllocationStack;
    }

    public void setEstimatedServeDuration(int estimatedServeDuration) {
        this.estimatedServeDuration = estimatedServeDuration;
    }

    public String getSmsNotification() {
        return smsNotification;
    }

    public void setSize(int size) {
        this.size = size;
    }

    boolean getRemotelyAdded() {
        return remotelyAdded;
    }

    public String getStatus() {
        return status;
    }

    public void setSizeAllocationStack(Stack sizeAllocationStack) {
        this.sizeAllocationStack = sizeAllocationStack;
    }

    public String getTag() {
        return tag;
    }

    public void setSmsNotification(String smsNotification) {
        this.smsNotification = smsNotification;
    }

    public String getTable() {
        return table;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public boolean getTakenResource() {
        return takenResource;
    }

    ArrayList getCheckedOffResources() {
        return checkedOffResources;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public int getColorStatus() {
        return colorStatus;
    }

    public void setColorStatus(int colorStatus) {
        this.colorStatus = colorStatus;
    }

    public String getRecentReceivedMessage() {
        return recentReceivedMessage;
    }

    /**
     * Package-private. In this class only the JSON constructor sets it, and only when a valid
     * sms_notification is present.
     */
    void setRecentReceivedMessage(String recentReceivedMessage) {
        this.recentReceivedMessage = recentReceivedMessage;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer c) {
        this.customer = c;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getAdults() {
		return adults;
	}

	public void setAdults(int adults) {
		this.adults = adults;
	}

	public int getAdultFemales() {
		return adultFemales;
	}

	public void setAdultFemales(int adultFemales) {
		this.adultFemales = adultFemales;
	}

	public int getAdultMales() {
		return adultMales;
	}

	public void setAdultMales(int adultMales) {
		this.adultMales = adultMales;
	}

	public int getChildren() {
		return children;
	}

	public void setChildren(int children) {
		this.children = children;
	}

	public int getChildFemales() {
		return childFemales;
	}

	public void setChildFemales(int childFemales) {
		this.childFemales = childFemales;
	}

	public int getChildMales() {
		return childMales;
	}

	public void setChildMales(int childMales) {
		this.childMales = childMales;
	}

	public int getSeniors() {
		return seniors;
	}

	public void setSeniors(int seniors) {
		this.seniors = seniors;
	}

	public int getOldFemales() {
		return oldFemales;
	}

	public void setOldFemales(int oldFemales) {
		this.oldFemales = oldFemales;
	}

	public int getOldMales() {
		return oldMales;
	}

	public void setOldMales(int oldMales) {
		this.oldMales = oldMales;
	}

	public int getUnknownPersons() {
		return unknownPersons;
	}

	public void setUnknownPersons(int unknownPersons) {
		this.unknownPersons = unknownPersons;
	}

	public int getEstimatedWait() {
		return estimatedWait;
	}

	public void setEstimatedWait(int estimatedWait) {
		this.estimatedWait = estimatedWait;
	}

	public Date getEstimatedArrivalTime() {
		return estimatedArrivalTime;
	}

	public void setEstimatedArrivalTime(Date estimatedArrivalTime) {
		this.estimatedArrivalTime = estimatedArrivalTime;
	}

	/**
	 * After either constructor this is an empty list, because the JSON constructor never fills it.
	 */
	public ArrayList<ResourceItem> getAssignedResources() {
		return assignedResources;
	}

	public void setAssignedResources(ArrayList assignedResources) {
		this.assignedResources = assignedResources;
	}

	public boolean getPerklistContact() {
		return perklistContact;
	}

	public void setPerklistContact(boolean perklistContact) {
		this.perklistContact = perklistContact;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name= name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNotificationState() {
		return notificationState;
	}

	public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getNotificationRead() {
        return notificationRead;
    }

    public void setNotificationRead(boolean notificationRead) {
        this.notificationRead = notificationRead;
    }

    /**
     * Null unless "notification_history_v2" was present in the JSON or a history was set.
     */
    public ArrayList getNotificationHistory() {
        return notificationHistory;
    }

    public void setNotificationState(String notificationState) {
        this.notificationState = notificationState;
    }


    /**
     * Builds an entry from a server JSON object. All keys are optional, and keys that are missing
     * or JSON null leave the defaults from this(). Both catch blocks cover the whole body, so the
     * first failure stops parsing: fields read before it keep their values and the rest keep their
     * defaults.
     */
    public WaitlistEntry(Context context, JSONObject jsonData){

        // Must run first to seed the defaults and create the lists that the resource loops below
        // append to.
        this();
        try {
            // Each key is guarded by has and isNull. A present value that is not numeric makes
            // getInt throw JSONException, which ends parsing at that key.
            if (jsonData.has("adult") &&
                    !jsonData.isNull("adult"))
                this.setAdults(jsonData.getInt("adult"));

            if (jsonData.has("old") &&
                    !jsonData.isNull("old"))
                this.setSeniors(jsonData.getInt("old"));

            if (jsonData.has("child") &&
                    !jsonData.isNull("child"))
                this.setChildren(jsonData.getInt("child"));

            // Server values can hold the literal text "null" as well as JSON null, so the string
            // is checked again before it is parsed.
            if (jsonData.has("size_allocation_stack") &&
                    !jsonData.isNull("size_allocation_stack")) {
                String stack = jsonData.getString("size_allocation_stack");
                if (stack != null && stack.length() > 0 && !stack.equalsIgnoreCase("null"))
                    this.setSizeAllocationStack(NoshUtils.parseIntStack(stack));
            }

            if (jsonData.has("adult_males") &&
                    !jsonData.isNull("adult_males"))
                this.setAdultMales(jsonData.getInt("adult_males"));

            if (jsonData.has("old_males") &&
                    !jsonData.isNull("old_males"))
                this.setOldMales(jsonData.getInt("old_males"));

            if (jsonData.has("child_males") &&
                    !jsonData.isNull("child_males"))
                this.setChildMales(jsonData.getInt("child_males"));

            // Only the literal "null" is rejected here, so an empty string is accepted and stored,
            // which matches the default.
            if (jsonData.has("table") &&
                    !jsonData.isNull("table")) {
                String table = jsonData.getString("table");
                if (table != null && !table.equalsIgnoreCase("null"))
                    this.setTable(table);
            }
            // getString also accepts a numeric id and returns its text form, so the entry id is
            // always held as a string.
            if (jsonData.has("id") &&
                    !jsonData.isNull("id"))
                this.setEntryId(jsonData.getString("id"));

            if (jsonData.has("size") &&
                    !jsonData.isNull("size"))
                this.setSize(jsonData.getInt("size"));

            // NoshUtils.toMillis returns the time as a string of milliseconds, and Long.valueOf
            // turns it into the Date value. A result that is not a number throws
            // NumberFormatException, which the general catch logs.
            if (jsonData.has("modified_date") &&
                    !jsonData.isNull("modified_date")) {
                String modifDate = jsonData.getString("modified_date");
                if (modifDate != null && modifDate.length() > 0
                        && !modifDate.equalsIgnoreCase("null"))
                    this.setModifiedDate(new Date(Long.valueOf(NoshUtils.toMillis(modifDate))));
            }

            if (jsonData.has("seated_date") &&
                    !jsonData.isNull("seated_date")) {
                String seatedDate = jsonData.getString("seated_date");
                if (seatedDate != null && seatedDate.length() > 0
                        && !seatedDate.equalsIgnoreCase("null"))
                    this.setSeatedDate(new Date(Long.valueOf(NoshUtils.toMillis(seatedDate))));
            }
            if (jsonData.has("removed_date") &&
                    !jsonData.isNull("removed_date")) {
                String removedDate = jsonData.getString("removed_date");
                if (removedDate != null && removedDate.length() > 0
                        && !removedDate.equalsIgnoreCase("null"))
                    this.setRemovedDate(new Date(Long.valueOf(NoshUtils.toMillis(removedDate))));
            }
            if (jsonData.has("child_females") &&
                    !jsonData.isNull("child_females"))
                this.setChildFemales(jsonData.getInt("child_females"));

            if (jsonData.has("color_status") &&
                    !jsonData.isNull("color_status"))
                this.setColorStatus(jsonData.getInt("color_status"));

            if (jsonData.has("unknown_persons") &&
                    !jsonData.isNull("unknown_persons"))
                this.setUnknownPersons(jsonData.getInt("unknown_persons"));

            if (jsonData.has("status") &&
                    !jsonData.isNull("status"))
                this.setStatus(jsonData.getString("status"));

            if (jsonData.has("estimated_wait") &&
                    !jsonData.isNull("estimated_wait"))
                this.setEstimatedWait(jsonData.getInt("estimated_wait"));

            if (jsonData.has("added_date") &&
                    !jsonData.isNull("added_date")) {
                // seconds to milliseconds, the fraction is dropped below
                double estimatedTime = jsonData.getDouble("added_date") * 1000;
                // The decimal format is used because Double.toString switches to exponent form for
                // large values, which Long.valueOf cannot parse. Locale.US fixes "." as the
                // separator that the cut below looks for. For example, 12.3456 seconds becomes
                // 12345.6, formats as "12345.6" and is cut to "12345" milliseconds.
                DecimalFormat formater = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                formater.applyPattern("#.#####");
                String addedDate = formater.format(estimatedTime);
                if (addedDate != null && addedDate.length() > 0 && !addedDate.equalsIgnoreCase("null")) {
                    // The pattern has up to five fraction digits and no grouping, so everything
                    // before the first "." is the whole millisecond count.
                    if (addedDate.contains("."))
                        addedDate = addedDate.substring(0, addedDate.indexOf("."));
                    Long longAddedDate = Long.valueOf(addedDate);
                    this.setAddedDate(new Date(longAddedDate));
                }
            }

            if (jsonData.has("adult_females") &&
                    !jsonData.isNull("adult_females"))
                this.setAdultFemales(jsonData.getInt("adult_females"));

            if (jsonData.has("estimated_arrival_time") &&
                    !jsonData.isNull("estimated_arrival_time")) {
                String arrivalTime = jsonData.getString("estimated_arrival_time");
                if (arrivalTime != null && arrivalTime.length() > 0 && !arrivalTime.equalsIgnoreCase("null"))
                    this.setEstimatedArrivalTime(new Date(Long.valueOf(NoshUtils.toMillis(arrivalTime))));
            }
            if (jsonData.has("estimated_serve_duration") &&
                    !jsonData.isNull("estimated_serve_duration"))
                this.setEstimatedServeDuration(jsonData.getInt("estimated_serve_duration"));

            if (jsonData.has("name") &&
                    !jsonData.isNull("name"))
                this.setName(jsonData.getString("name"));

            if (jsonData.has("notes") &&
                    !jsonData.isNull("notes"))
                this.setNotes(jsonData.getString("notes"));

            // getBoolean also accepts the strings "true" and "false" in any case, and throws
            // JSONException for other values.
            if (jsonData.has("remotely_added") &&
                    !jsonData.isNull("remotely_added"))
                this.setRemotelyAdded(jsonData.getBoolean("remotely_added"));

            if (jsonData.has("old_females") && !jsonData.isNull("old_females"))
                this.setOldFemales(jsonData.getInt("old_females"));

            if (jsonData.has("notificationread") && !jsonData.isNull("notificationread"))
                this.setNotificationRead(jsonData.getBoolean("notificationread"));

            if (jsonData.has("request_source") && !jsonData.isNull("request_source"))
                this.setRequestSource(jsonData.getString("request_source"));

            if (jsonData.has("is_perklistcontact") && !jsonData.isNull("is_perklistcontact"))
                this.setPerklistContact(jsonData.getBoolean("is_perklistcontact"));

            if (jsonData.has("perklist_contactid") && !jsonData.isNull("perklist_contactid"))
                this.setPerklistContactId(jsonData.getString("perklist_contactid"));

            // The stored message is read only together with a valid notification, so an entry
            // without sms_notification keeps recentReceivedMessage as "".
            if (jsonData.has("sms_notification") && !jsonData.isNull("sms_notification")) {
                String smsNotification = jsonData.getString(
                        "sms_notification");
                if (smsNotification != null && !smsNotification.equalsIgnoreCase("null")){
                    this.setSmsNotification(smsNotification);
                    // Guarded by has only. A JSON null value here comes back from getString as the
                    // text "null".
                    if (jsonData.has("recent_received_message"))
                        this.setRecentReceivedMessage(jsonData.getString("recent_received_message"));
                }
            }
            if (jsonData.has("customer") && !jsonData.isNull("customer")) {
                // optJSONObject returns null when the value is not an object, and that null would
                // be passed on to the Customer constructor.
                JSONObject customerJson = jsonData.optJSONObject("customer");
                Customer customer = new Customer(context, customerJson);
                this.setCustomer(customer);
                // Parsing an entry also hands its customer to upsert on a new CustomerDao, so this
                // constructor has an effect beyond the entry itself.
                new CustomerDao(context).upsert(customer);
            }

            if (jsonData.has("notification_history_v2") &&
                    !jsonData.isNull("notification_history_v2")) {
                JSONArray notificationHistoryArray = jsonData.getJSONArray(
                        "notification_history_v2");
                // A new NotificationStore is built with the same context for each parsed entry
                // that has a history.
                NotificationStore store = new NotificationStore(context);
                this.setNotificationHistory(store.parseNotifications(notificationHistoryArray));
            }

            // Party requests that are empty or the text "null" are skipped, leaving partyRequest
            // as "".
            if (jsonData.has("party_request") &&
                    !jsonData.isNull("party_request")) {
                String partyRequest = jsonData.getString("party_request");
                if (partyRequest != null && partyRequest.length() > 0 && !partyRequest.equalsIgnoreCase("null"))
                    this.setPartyRequest(partyRequest);
            }

            // isNull is also true for a missing key, so this single check covers both absence and
            // JSON null.
            if (!jsonData.isNull("party_resource_info"))
                this.setPartyResourceInfo(jsonData.getString("party_resource_info"));

            if (!jsonData.isNull("resources_allocated")) {
                JSONArray resources = jsonData.getJSONArray("resources_allocated");
                // Each element is stored by its toString text, so numbers or nested objects become
                // strings in the list.
                if (resources.length() > 0) {
                    for (int i = 0; i < resources.length(); i++) {
                        String resourceName = resources.get(i).toString();
                        this.resourcesAllocated.add(resourceName);
                    }
                }
            }

            if (!jsonData.isNull("checked_off_resources")) {
                JSONArray resources = jsonData.getJSONArray("checked_off_resources");
                if (resources.length() > 0) {
                    for (int i = 0; i < resources.length(); i++) {
                        String resourceName = resources.get(i).toString();
                        this.checkedOffResources.add(resourceName);
                    }
                }
            }

            // Unlike the other dates, this one is guarded by has only. A JSON null comes back from
            // getString as "null" and, like an empty string, clears checkedOffTime to null.
            if (jsonData.has("checked_off_time")) {
                String checkedOffTimeStr = jsonData.getString("checked_off_time");
                if (checkedOffTimeStr.length() > 0 && !checkedOffTimeStr.equalsIgnoreCase("null"))
                    this.setCheckedOffTime(new Date(Long.valueOf(NoshUtils.toMillis(checkedOffTimeStr))));
                else
                    this.setCheckedOffTime(null);
            }

            // getLong coerces numeric strings and truncates fractional numbers. A value that
            // cannot be converted throws JSONException.
            if (!jsonData.isNull("resource_utilization_time"))
                this.setResourceUtilizationTime(jsonData.getLong("resource_utilization_time"));

            // Present keys with values other than a boolean or the strings "true"/"false" throw
            // and end parsing here.
            if (!jsonData.isNull("taken_resource"))
                this.setTakenResource(jsonData.getBoolean("taken_resource"));

            if (jsonData.has("sms_notification_date") &&
                    !jsonData.isNull("sms_notification_date")) {
                String notificationDate = jsonData.getString("sms_notification_date");
                if (notificationDate != null && notificationDate.length() > 0 && !notificationDate.equalsIgnoreCase("null"))
                    this.setSmsNotificationDate(new Date(Long.valueOf(NoshUtils.toMillis(notificationDate))));
            }
            if (jsonData.has("reservation_history") &&
                    !jsonData.isNull("reservation_history")) {
                JSONArray reservationHistory = jsonData.getJSONArray("reservation_history");
                // The list is replaced rather than appended to, and is created even when the array
                // is empty, so an empty array gives an empty list instead of null.
                this.reservationHistory = new ArrayList();
                for (int i = 0; i < reservationHistory.length(); i++) {
                    JSONObject historyJson = reservationHistory.getJSONObject(i);
                    ScheduleEntry schedule = new ScheduleEntry();
                    // Unlike the outer added_date, this key is required. If it is missing,
                    // getDouble throws JSONException and parsing stops, leaving reservationHistory
                    // with only the elements added so far. The same seconds-to-milliseconds cut as
                    // above follows.
                    double estimatedTime = historyJson.getDouble("added_date") * 1000;
                    DecimalFormat formater = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    formater.applyPattern("#.#####");
                    String addedDate = formater.format(estimatedTime);
                    if (addedDate != null && addedDate.length() > 0 && !addedDate.equalsIgnoreCase("null")) {
                        if (addedDate.contains("."))
                            addedDate = addedDate.substring(0, addedDate.indexOf("."));
                        long longAddedDate = Long.parseLong(addedDate);
                        schedule.setStartDate(new Date(longAddedDate));
                    }
                    // Also required: getString throws when "new_eta_time" is absent, which ends
                    // parsing of this and later elements.
                    String expectedTime = historyJson.getString(
                            "new_eta_time");
                    if (expectedTime != null && expectedTime.length() > 0
                            && !expectedTime.equalsIgnoreCase("null"))
                        schedule.setEndDate(new Date(Long.parseLong(NoshUtils.toMillis(expectedTime))));
                    if (historyJson.has("party_request") &&
                            !historyJson.isNull("party_request")) {
                        String partyRequest = historyJson.getString("party_request");
                        if (partyRequest != null && partyRequest.length() > 0 && !partyRequest.equalsIgnoreCase("null"))
                            schedule.setType(partyRequest);
                    }
                    // The name comes from the outer object's request_source, so every schedule in
                    // this history gets the same name.
                    if (jsonData.has("request_source") &&
                            !jsonData.isNull("request_source"))
                        schedule.setName(jsonData.getString("request_source"));


                    if (historyJson.has("id") &&
                            !historyJson.isNull("id"))
                        schedule.setCode(historyJson.getString("id"));
                    if (historyJson.has("changed_by") &&
                            !historyJson.isNull("changed_by")) {
                        // The changed_by text is kept as the schedule's notes, and the same value
                        // decides the label below.
                        schedule.setNotes(historyJson.getString(
                                "changed_by"));
                        // an e-mail address means the customer made the change
                        if (historyJson.getString("changed_by").contains("@"))
                            schedule.setLabel("Customer");
                        else
                            schedule.setLabel("Admin");
                    }
                    // The history status string is stored as the schedule's color value as is.
                    if (historyJson.has("status") &&
                            !historyJson.isNull("status"))
                        schedule.setColor(historyJson.getString("status"));

                    // Elements are added in array order, and each one is added only after all of
                    // its fields have been read without error.
                    this.reservationHistory.add(schedule);
                }
            }
        } catch (JSONException jsonException) {

            // Both handlers print the stack trace and also send it as text to AppLogger, under a
            // label that tells JSON errors from other errors.
            jsonException.printStackTrace();

            // The stack trace is captured into a string so it can go into the log message.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            jsonException.printStackTrace(printWriter);

            AppLogger.log(context,"JSONException","Details:- [ " +result + " ]");
        } catch (Exception e){

            // Catches other runtime failures, such as NumberFormatException from the Long
            // conversions or errors raised by the Customer, CustomerDao or NotificationStore
            // calls.
            e.printStackTrace();

            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);

            AppLogger.log(context,"Exception","Details:- [ " +result + " ]");
        }
    }
}
