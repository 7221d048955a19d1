/*
 * Keeps the local record of waitlist and reservation parties in SQLite and queues the matching
 * server calls. Write paths such as insertParty, applySeated, seatParty, removeParty,
 * moveToWaitlistWithRelease and syncParties change PARTY, PARTYRESOURCEINFO, RESERVATIONHISTORY
 * and RESOURCE rows first, and most of them then build a PostRequest carrying place_id and
 * PARTY_PK for a PostRequestStore. Read paths rebuild WaitlistEntry objects from fixed PARTY
 * column positions and attach the customer, notification history, resources, a notification state
 * from getNotificationStatus and a status line from getStatusText. Throughout, the value passed
 * through getCapacity and setCapacity is the party's local PARTY primary key. Some preference
 * values are cached at construction, while others are reread on each call.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import analytics.AppLogger;

import app.resources.ArrayRes;
import app.util.PartyRepository;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyDatabase {
    /**
     * Queue for the server calls made by notifyCustomer, moveResources, seatParty, removeParty,
     * addRemoteParty and applySeated; moveToWaitlistWithRelease sends through a fresh
     * PostRequestStore instead.
     */
    private PostRequestStore apiSender;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Reads and saves per-party notification history. The row readers call getNotifications on it,
     * and syncParties and moveBackToWaitlist save history through it; moveBackToWaitlist recreates
     * it if it is null.
     */
    private NotificationStore notificationScheduler;
    /**
     * Cached from "is_pro" at construction and used by applySeated and buildUpdateParams.
     * buildSeatParams and seatParty reread the preference on each call, so only those two see a
     * change made after this object was built.
     */
    private boolean isPro;
    /**
     * Shared preferences from the helper; apart from the four cached settings, every setting is
     * read from here at the moment it is needed.
     */
    private SharedPreferences prefs;
    /**
     * Starts false and is set only by setSkipNotification; while it is true, removeParty and
     * applySeated call markSending on their requests before handing them to apiSender.
     */
    private boolean skipNotification;
    /**
     * Read once. When it equals "full" in any case, the readers compute children and seniors from
     * the gendered counts instead of reading the stored child and senior columns.
     */
    private String demographicsOption;
    /**
     * Cached at construction. Together with isPro it makes buildUpdateParams send the first
     * allocated resource's name as the table.
     */
    private boolean resourceManagementEnabled;

    /**
     * Takes the shared database handle and preferences from NoshListDatabaseHelper and writes
     * nothing; the cached settings keep their construction-time values for the life of this
     * object.
     */
    public PartyDatabase(Context context) {
        this.context = context;
        this.database = NoshListDatabaseHelper.getDatabase(context);
        this.prefs = NoshListDatabaseHelper.getPreferences(context);
        this.notificationScheduler = new NotificationStore(this.context);
        this.apiSender = new PostRequestStore(this.context);
        this.isPro = this.prefs.getBoolean("is_pro", false);
        this.resourceManagementEnabled = this.prefs.getBoolean("enable_resource_management_feature", true);
        this.skipNotification = false;
        this.demographicsOption = this.prefs.getString("demographics_option", "Simple");
    }

    /**
     * PARTY_PK is the local key from getCapacity, and place_id falls back to 0 when no place is
     * stored. Only buildNotifyCustomerRequest uses this list.
     */
    private List<NameValue> buildPartyIdParams(WaitlistEntry entry) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        params.add(new NameValue("party_id", entry.getEntryId()));
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        return params;
    }

    /**
     * Builds one PARTYRESOURCEINFO row that links the party (P_FK) to a resource (R_FK). Null
     * dates are left out, so an update with these values keeps what the row already holds.
     * ACTUALARRIVALDATE is the ETA when there is one, otherwise the added time plus the quoted
     * wait; with no added date it is left out.
     */
    private static ContentValues buildResourceValues(WaitlistEntry entry, int resourcePk) {
        ContentValues entries = new ContentValues();
        entries.put("P_FK", Integer.valueOf(entry.getCapacity()));
        entries.put("R_FK", Integer.valueOf(resourcePk));
        // A pending party is recorded against the resource as waiting; any other status is copied
        // as it is.
        if (entry.getStatus().equalsIgnoreCase("pending")) {
            entries.put("PARTYSTATUS", "waiting");
        } else {
            entries.put("PARTYSTATUS", entry.getStatus());
        }
        entries.put("ISRESOURCETAKEN", Integer.valueOf(entry.getTakenResource() ? 1 : 0));
        if (entry.getSeatedDate() != null) {
            entries.put("PARTYSEATEDDATE", Long.valueOf(entry.getSeatedDate().getTime()));
        }
        if (entry.getEstimatedArrivalTime() != null) {
            entries.put("PARTYETA", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        }
        if (entry.getAddedDate() != null) {
            long mEta;
            // The quoted wait is in minutes. A party added at ms value 1,000,000 with a 15 minute
            // wait gets 1,000,000 + 15 × 60,000 = 1,900,000.
            mEta = entry.getAddedDate().getTime() + entry.getEstimatedWait() * 60000;
            // An ETA, when present, overrides the computed arrival.
            if (entry.getEstimatedArrivalTime() != null) {
                entries.put("ACTUALARRIVALDATE", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
            } else {
                entries.put("ACTUALARRIVALDATE", Long.valueOf(mEta));
            }
        }
        return entries;
    }

    /**
     * removed_date is the current time in ms with a decimal point inserted before the last three
     * digits, which turns ms into seconds with a fraction: 12345678 becomes "12345.678".
     * is_send_removal_message carries getFlagged as "true" or "false".
     */
    private List<NameValue> buildRemoveParams(WaitlistEntry entry) {
        StringBuffer buffer = new StringBuffer(String.valueOf(new Date().getTime()));
        buffer.insert(buffer.length() - 3, ".");
        String time = new String(buffer);
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("party_id", entry.getEntryId()));
        params.add(new NameValue("removed_date", time));
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        params.add(new NameValue("is_send_removal_message", String.valueOf(entry.getFlagged())));
        return params;
    }

    /**
     * Needs a non-null seated date, which is sent in the same seconds-with-fraction form as in
     * buildRemoveParams. The taken resource status id is added only when "is_pro" is set at call
     * time.
     */
    private List<NameValue> buildSeatParams(WaitlistEntry entry) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        String time = String.valueOf(entry.getSeatedDate().getTime());
        StringBuffer buffer = new StringBuffer(time);
        buffer.insert(buffer.length() - 3, ".");
        String seatTime = new String(buffer);
        params.add(new NameValue("seated_date", seatTime));
        params.add(new NameValue("party_id", entry.getEntryId()));
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        if (this.prefs.getBoolean("is_pro", false)) {
            String resourcestatusId = NoshUtils.getTakenResourceStatusId(this.context);
            params.add(new NameValue("place_resource_status_id", resourcestatusId));
        }
        return params;
    }

    /**
     * True when at least one PARTYRESOURCEINFO row for the party has ISRESOURCETAKEN = 1. False
     * when the party has no rows or the query throws, because both catches only print the trace.
     */
    private boolean isResourceTaken(int partyPk) {
        String whereClause = "P_FK = " + partyPk;
        boolean taken = false;
        try {
            Cursor cursor = this.database.query("PARTYRESOURCEINFO", new String[]{"ISRESOURCETAKEN"}, whereClause, null, null, null, null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) != 1) continue;
                taken = true;
            }
            cursor.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return taken;
    }

    /**
     * The five build...Request methods share this shape: a PostRequest in the preparing state for
     * one endpoint, tagged with the party's server id as object id and flagged as restaurant data.
     */
    private PostRequest buildNotifyCustomerRequest(WaitlistEntry entry) {
        PostRequest request = new PostRequest(this.context, this.buildPartyIdParams(entry), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/notifycustomer");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * Zero-pads to two digits (7 gives "07", 12 gives "12") so that built day keys match the
     * yyyy-MM-dd strings SQLite strftime produces in the queries.
     */
    private String padTwoDigits(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Upserts one party received from the server. It reads the stored row by server id to choose
     * the SMS_ANIMATE value, kept on the entry through setResourceCount, which toContentValues
     * writes next to SMSNOTIFICATIONDATE. It then updates by partyId, or inserts when no row
     * changed, removes unsynced local copies and replaces the reservation history of reservations.
     * The key it uses is the stored P_PK, or the insert's row id for a new row.
     */
    private void savePartyWithResources(WaitlistEntry entry) {
        long entryPk;
        // Default for a party not yet stored, and for stored rows whose animate value is not 0, 1
        // or 2 while an SMS date exists.
        entry.setResourceCount(1);
        String qry = "SELECT P_PK,SMSNOTIFICATIONDATE,SMS_ANIMATE from PARTY WHERE partyId=?";
        Cursor cursor = this.database.rawQuery(qry, new String[]{entry.getEntryId()});
        // With a stored SMS date: 0 stays 0; 2 stays 2 unless the server's SMS date is newer, then
        // 0; 1 stays 1 unless newer, then 0. Example: stored date 1000 with animate 2 and server
        // date 2000 gives 0. With no stored date the value is 0.
        if (cursor.moveToNext()) {
            if (cursor.getLong(1) > 0L) {
                long localNotifiDate = cursor.getLong(1);
                if (cursor.getLong(2) == 0L) {
                    entry.setResourceCount(0);
                } else if (cursor.getLong(2) == 2L) {
                    entry.setResourceCount(2);
                    if (localNotifiDate < entry.getSmsNotificationDate().getTime()) {
                        entry.setResourceCount(0);
                    }
                } else if (cursor.getLong(2) == 1L && localNotifiDate < entry.getSmsNotificationDate().getTime()) {
                    entry.setResourceCount(0);
                }
            } else {
                entry.setResourceCount(0);
            }
            entryPk = cursor.getInt(0);
        } else {
            entryPk = 0L;
        }
        cursor.close();
        ContentValues entryValues = this.toContentValues(entry);
        long count = this.database.update("PARTY", entryValues, "partyId=?", new String[]{entry.getEntryId()});
        // Zero rows updated means the server id is new here, so the row is inserted and its party
        // request, if any, is marked accepted.
        if (count <= 0L) {
            entryPk = this.database.insert("PARTY", null, entryValues);
            // A request id that is not numeric throws NumberFormatException after the insert;
            // syncParties catches and logs it, and the rest of that party's save is skipped.
            if (entry.getPartyRequest() != null && !entry.getPartyRequest().isEmpty() && Long.parseLong(entry.getPartyRequest()) > 0L) {
                ContentValues values = new ContentValues();
                values.put("status", "accepted");
                this.database.update("PARTYREQUEST", values, "partyRequestId=?", new String[]{entry.getPartyRequest()});
            }
        }
        // Runs after the server row is written. That row has a non-negative id, so only the local
        // negative-id copies are deleted.
        this.removeDuplicateParties(entry);
        // History is replaced, not merged: all rows for the key are deleted and the server's list
        // is inserted again, and this is done only for parties with an ETA.
        if (entry.getEstimatedArrivalTime() != null && entry.getReservationHistory() != null) {
            ArrayList<ScheduleEntry> reservationHistory = entry.getReservationHistory();
            this.database.delete("RESERVATIONHISTORY", "PARTY_FK=" + entryPk, null);
            for (ScheduleEntry history : reservationHistory) {
                // The party key is stored on the history object and read back as PARTY_FK.
                history.setCount((int)entryPk);
                ContentValues reservationValues = new ContentValues();
                reservationValues.put("ADDED_DATE", Long.valueOf(history.getStartDate().getTime()));
                reservationValues.put("PARTY_FK", Integer.valueOf(history.getCount()));
                reservationValues.put("PARTYREQ_ID", history.getType());
                reservationValues.put("PARTYREQ_SOURCENAME", history.getName());
                reservationValues.put("RESHISTORYID", history.getCode());
                reservationValues.put("ETA", Long.valueOf(history.getEndDate().getTime()));
                reservationValues.put("CHANGEDBYDISPLAY", history.getLabel());
                reservationValues.put("CHANGEDBYID", history.getNotes());
                reservationValues.put("STATUS", history.getColor());
                this.database.insert("RESERVATIONHISTORY", null, reservationValues);
            }
        }
    }

    private PostRequest buildRemovePartyRequest(WaitlistEntry entry) {
        PostRequest request = new PostRequest(this.context, this.buildRemoveParams(entry), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/removeparty");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    // Deletes local, not yet synced copies (negative party id) of a party that came back from the server.
    private void removeDuplicateParties(WaitlistEntry entry) {
        Cursor cursor;
        // Candidates must have the same added time to the millisecond and the same name by SQL
        // equality.
        String whereClause = "ADDEDDATE = " + entry.getAddedDate().getTime() + " AND NAME = ?";
        cursor = this.database.query("PARTY", null, whereClause, new String[]{String.valueOf(entry.getName())}, null, null, null);
        while (cursor.moveToNext()) {
            // Columns by position: 0 is P_PK, 16 the server party id and 28 the customer key.
            int primaryKey = cursor.getInt(0);
            int customerRef = cursor.getInt(28);
            // Rows with a party id of 0 or above are kept; only negative ids go on to the phone
            // check.
            if (cursor.getLong(16) >= 0L) continue;
            String selection1 = "C_PK = " + customerRef;
            Cursor cursor1 = this.database.query("CUSTOMER", null, selection1, null, null, null, null);
            // A row is deleted only when its customer's column 4 equals the entry's phone number
            // ignoring case; a row whose customer is not found is kept.
            if (cursor1.moveToNext() && cursor1.getString(4).equalsIgnoreCase(entry.getCustomer().getPhoneNumber())) {
                this.database.delete("PARTY", "P_PK= " + primaryKey, null);
            }
            cursor1.close();
        }
        cursor.close();
    }

    /**
     * Server call for returning a party to the waitlist, used by moveToWaitlistWithRelease.
     */
    private PostRequest buildReturnToWaitlistRequest(WaitlistEntry entry) {
        PostRequest request = new PostRequest(this.context, this.buildReturnToWaitlistParams(entry), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/returntowaitlist");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * isNew is passed to buildUpdateParams as isCopy, which leaves customer_id out of the
     * parameters.
     */
    private PostRequest buildEditPartyRequest(WaitlistEntry entry, boolean isNew) {
        PostRequest request = new PostRequest(this.context, this.buildUpdateParams(entry, isNew), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * Server call for seating, built by applySeated only when notify is true.
     */
    private PostRequest buildSeatPartyRequest(WaitlistEntry entry) {
        PostRequest request = new PostRequest(this.context, this.buildSeatParams(entry), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/seatparty");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    /**
     * Builds the day's slot start times from the "time_inc" index: 0→5, 1→10, 2→15, 3→20, 4→30
     * minutes, anything else 60. It returns 1440 / step + 1 dates from midnight of workingDate, so
     * the last one is the next midnight: with 30 minutes that is 49 dates, 0:00 through 24:00.
     */
    private ArrayList<Date> getTimeSlotsForDate(Date workingDate) {
        int timeIncrement = this.prefs.getInt("time_inc", 4);
        int timeInc;
        if (timeIncrement == 0) {
            timeInc = 5;
        } else if (timeIncrement == 1) {
            timeInc = 10;
        } else if (timeIncrement == 2) {
            timeInc = 15;
        } else if (timeIncrement == 3) {
            timeInc = 20;
        } else if (timeIncrement == 4) {
            timeInc = 30;
        } else {
            timeInc = 60;
        }
        int hours = 1440 / timeInc + 1;
        Calendar cal = Calendar.getInstance();
        cal.setTime(workingDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        ArrayList<Date> timeSlots = new ArrayList<Date>();
        // Index 0 is midnight; the loop adds the remaining 1440 / step slots, one step apart.
        timeSlots.add(cal.getTime());
        cal.add(Calendar.MINUTE, timeInc);
        for (int i = 1; i < hours; ++i) {
            timeSlots.add(cal.getTime());
            cal.add(Calendar.MINUTE, timeInc);
        }
        return timeSlots;
    }

    /**
     * Same step and count as getTimeSlotsForDate, but as "H:mm" text for today. The first label is
     * the literal "00:00", the later ones are unpadded, and the last is the next midnight: a 60
     * minute step gives "00:00", "1:00" up to "23:00", then "0:00", 25 labels.
     */
    private ArrayList<String> getTimeSlotLabels() {
        int timeIncrement = this.prefs.getInt("time_inc", 4);
        int timeInc;
        if (timeIncrement == 0) {
            timeInc = 5;
        } else if (timeIncrement == 1) {
            timeInc = 10;
        } else if (timeIncrement == 2) {
            timeInc = 15;
        } else if (timeIncrement == 3) {
            timeInc = 20;
        } else if (timeIncrement == 4) {
            timeInc = 30;
        } else {
            timeInc = 60;
        }
        int hours = 1440 / timeInc + 1;
        SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        ArrayList<String> timeSlots = new ArrayList<String>();
        timeSlots.add("00:00");
        cal.add(Calendar.MINUTE, timeInc);
        for (int i = 1; i < hours; ++i) {
            timeSlots.add(formatter.format(cal.getTime()));
            cal.add(Calendar.MINUTE, timeInc);
        }
        return timeSlots;
    }

    /**
     * Frees the party's resources locally. Its PARTYRESOURCEINFO rows take the entry's status, are
     * marked not taken and get an empty seated date; then each RESOURCE linked by those rows is
     * set to the status whose value is 0, with a new change date. moveBackToWaitlist calls it
     * after updating the PARTY row.
     */
    private void resetResourceStatus(WaitlistEntry entry) {
        int resourcePk;
        ContentValues values = new ContentValues();
        values.put("PARTYSTATUS", entry.getStatus());
        values.put("ISRESOURCETAKEN", (Integer)0);
        values.put("PARTYSEATEDDATE", "");
        this.database.update("PARTYRESOURCEINFO", values, "P_FK=" + entry.getCapacity(), null);
        ResourceStatusStore resourceStatusStore = new ResourceStatusStore(this.context);
        ResourceStatus availableResourceStatus = resourceStatusStore.findByStatusValue(0);
        String qry = "Select * from PARTYRESOURCEINFO where P_FK=" + entry.getCapacity();
        Cursor cursor = this.database.rawQuery(qry, null);
        while (cursor.moveToNext()) {
            // Column 2 of PARTYRESOURCEINFO is read as the resource key, as in
            // saveResourceAssignments.
            resourcePk = cursor.getInt(2);
            values = new ContentValues();
            values.put("RESOURCESTATUSID", availableResourceStatus.getResourceStatusId());
            values.put("RSD_FK", Integer.valueOf(availableResourceStatus.getId()));
            values.put("STATUSCHANGEDATE", NoshUtils.toSeconds(String.valueOf(new Date().getTime())));
            this.database.update("RESOURCE", values, "R_PK=" + resourcePk, null);
        }
        cursor.close();
    }

    /**
     * Maps the whole entry to PARTY columns for savePartyWithResources. Optional dates are left
     * out when null so the update keeps the stored value, while a null check-off time is written
     * as an empty string so it is cleared. SMS_ANIMATE goes in only with a non-null SMS date, and
     * C_FK only when the customer has a server id, looked up through CustomerDao.
     */
    private ContentValues toContentValues(WaitlistEntry entry) {
        ContentValues entryValues = new ContentValues();
        if (entry.getAddedDate() != null) {
            entryValues.put("addedDate", Long.valueOf(entry.getAddedDate().getTime()));
        }
        entryValues.put("colorStatus", Integer.valueOf(entry.getColorStatus()));
        entryValues.put("demoAdultFemales", Integer.valueOf(entry.getAdultFemales()));
        entryValues.put("ESTIMATE_SERVER_TIME", Integer.valueOf(entry.getEstimatedServeDuration()));
        entryValues.put("demoAdultMales", Integer.valueOf(entry.getAdultMales()));
        entryValues.put("demoChildFemales", Integer.valueOf(entry.getChildFemales()));
        entryValues.put("demoChildMales", Integer.valueOf(entry.getChildMales()));
        entryValues.put("demoOldFemales", Integer.valueOf(entry.getOldFemales()));
        entryValues.put("demoOldMales", Integer.valueOf(entry.getOldMales()));
        entryValues.put("demoUnknownPersons", Integer.valueOf(entry.getUnknownPersons()));
        entryValues.put("demoAdult", Integer.valueOf(entry.getAdults()));
        entryValues.put("demoChild", Integer.valueOf(entry.getChildren()));
        entryValues.put("demoOld", Integer.valueOf(entry.getSeniors()));
        if (entry.getSizeAllocationStack() != null) {
            entryValues.put("sizeAllocationStack", entry.getSizeAllocationStack().toString());
        }
        entryValues.put("estimatedWait", Integer.valueOf(entry.getEstimatedWait()));
        if (entry.getEstimatedArrivalTime() != null) {
            entryValues.put("eta", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        }
        if (entry.getModifiedDate() != null) {
            entryValues.put("modifiedDate", Long.valueOf(entry.getModifiedDate().getTime()));
        }
        entryValues.put("name", entry.getName());
        entryValues.put("notes", entry.getNotes());
        entryValues.put("notificationRead", Integer.valueOf(entry.getNotificationRead() ? 1 : 0));
        entryValues.put("partyId", entry.getEntryId());
        entryValues.put("remotelyAdded", Boolean.valueOf(entry.getRemotelyAdded()));
        if (entry.getRemovedDate() != null) {
            entryValues.put("removedDate", Long.valueOf(entry.getRemovedDate().getTime()));
        }
        if (entry.getSeatedDate() != null) {
            entryValues.put("seatedDate", Long.valueOf(entry.getSeatedDate().getTime()));
        }
        entryValues.put("size", Integer.valueOf(entry.getSize()));
        entryValues.put("smsNotification", entry.getSmsNotification());
        entryValues.put("customMessageReceived", entry.getRecentReceivedMessage());
        entryValues.put("status", entry.getStatus());
        entryValues.put("tableNum", entry.getTable());
        Customer customer = entry.getCustomer();
        if (customer != null && customer.getCustomerId() != null) {
            CustomerDao customerStore = new CustomerDao(this.context);
            int customerPk = customerStore.findPkByCustomerId(customer.getCustomerId());
            entryValues.put("C_FK", Integer.valueOf(customerPk));
        }
        String mPartyRequestId = entry.getPartyRequest();
        // A null id or the literal text "null" leaves PARTY_REQUEST_ID out instead of storing it.
        if (mPartyRequestId != null && !mPartyRequestId.equals("null")) {
            entryValues.put("PARTY_REQUEST_ID", mPartyRequestId);
        }
        String mPartyResourceInfoId = entry.getPartyResourceInfo();
        if (mPartyResourceInfoId != null && mPartyResourceInfoId.length() > 0) {
            entryValues.put("PARTYRESOURCEINFOID", mPartyResourceInfoId);
        }
        if (entry.getCheckedOffTime() != null) {
            entryValues.put("RESOURCECHECKOFFTIME", Long.valueOf(entry.getCheckedOffTime().getTime()));
        } else {
            entryValues.put("RESOURCECHECKOFFTIME", "");
        }
        // Utilization is written only when non-zero, and it is forced to 0 without a check-off
        // time: 120 with no check-off stores 0, and 120 with one stores 120.
        if (entry.getResourceUtilizationTime() != 0L) {
            if (entry.getCheckedOffTime() == null) {
                entryValues.put("RESOURCEUTILIZATIONTIME", Integer.valueOf(0));
            } else {
                entryValues.put("RESOURCEUTILIZATIONTIME", Long.valueOf(entry.getResourceUtilizationTime()));
            }
        }
        if (entry.getSmsNotificationDate() != null) {
            entryValues.put("SMSNOTIFICATIONDATE", Long.valueOf(entry.getSmsNotificationDate().getTime()));
            entryValues.put("SMS_ANIMATE", Integer.valueOf(entry.getResourceCount()));
        }
        if (entry.getRequestSource() != null) {
            entryValues.put("SOURCE", entry.getRequestSource());
        }
        if (entry.getPerklistContact() && !entry.getPerklistContactId().isEmpty()) {
            entryValues.put("PERK_CONTACT_ID", entry.getPerklistContactId());
        } else {
            entryValues.put("PERK_CONTACT_ID", entry.getPerklistContactId());
        }
        return entryValues;
    }

    /**
     * Writes only the status column of the row keyed by getCapacity, logging the values first.
     */
    private void updateStatusInDb(WaitlistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("Status", entry.getStatus());
        AppLogger.info(this.context, "Update Party in DB", "AT:- Update Party status in DB [" + values.toString() + "]");
        this.database.update("PARTY", values, "P_PK=" + entry.getCapacity(), null);
    }

    /**
     * Local half of a return to the waitlist. Removed and seated dates are stored as empty
     * strings, which the row readers read back as 0 and turn into null. The party's resources are
     * then released through resetResourceStatus and the entry's notification history is saved
     * again; a failure there is logged and not rethrown, so the PARTY update above stays.
     */
    private void moveBackToWaitlist(WaitlistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("status", entry.getStatus());
        values.put("removedDate", "");
        values.put("seatedDate", "");
        if (entry.getEstimatedArrivalTime() != null) {
            values.put("eta", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        }
        values.put("smsNotification", entry.getSmsNotification());
        values.put("customMessageReceived", entry.getRecentReceivedMessage());
        values.put("notificationRead", Integer.valueOf(entry.getNotificationRead() ? 1 : 0));
        AppLogger.info(this.context, "Update Party in DB", "AT:- Update Party status in DB when moved back to WaitList from History [" + values.toString() + "]");
        this.database.update("PARTY", values, "P_PK=" + entry.getCapacity(), null);
        this.resetResourceStatus(entry);
        if (entry.getNotificationHistory() != null) {
            ArrayList<Notification2> notifiToSaveArray = entry.getNotificationHistory();
            if (this.notificationScheduler == null) {
                this.notificationScheduler = new NotificationStore(this.context);
            }
            try {
                this.notificationScheduler.saveNotifications(notifiToSaveArray, entry);
            }
            catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                AppLogger.error(this.context, "Exception", "Details:- [ " + sw + " ]");
            }
        }
    }

    /**
     * Needs a non-null removed date; writes removed date, table and status for the party's key.
     */
    private void markRemovedInDb(WaitlistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("removedDate", Long.valueOf(entry.getRemovedDate().getTime()));
        values.put("tableNum", entry.getTable());
        values.put("status", entry.getStatus());
        AppLogger.info(this.context, "Update Party in DB ", "AT:- Update Party status in DB when removed [" + values.toString() + "]");
        this.database.update("PARTY", values, "P_PK=" + entry.getCapacity(), null);
    }

    /**
     * Needs a non-null seated date; writes only seated date and status.
     */
    private void markSeatedInDb(WaitlistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("seatedDate", Long.valueOf(entry.getSeatedDate().getTime()));
        values.put("status", entry.getStatus());
        AppLogger.info(this.context, "Update Party in DB", "AT:- Update Party status in DB when seated/served [" + values.toString() + "]");
        this.database.update("PARTY", values, "P_PK=" + entry.getCapacity(), null);
    }

    /**
     * Parameters for api/returntowaitlist: server id, local key and place.
     */
    private List<NameValue> buildReturnToWaitlistParams(WaitlistEntry entry) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("party_id", entry.getEntryId()));
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        return params;
    }

    /**
     * Oldest ADDEDDATE among this party's notifications of the given type. With no matching rows
     * MIN gives NULL, which reads as 0, so the result is a Date at time 0 rather than null.
     */
    public Date getEarliestNotificationDate(WaitlistEntry party, String type) {
        String[] selectionArgs = new String[]{Integer.toString(party.getCapacity()), type};
        Cursor cursor = this.database.query("NOTIFICATION", new String[]{"min(ADDEDDATE)"}, "P_FK=? AND TYPE= ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        Date earliestDate = new Date(cursor.getLong(0));
        cursor.close();
        return earliestDate;
    }

    /** 1 for the first of the parties waiting now (by added date), 2 for the next, and so on. */
    public int getWaitPosition(WaitlistEntry entry) {
        // A missing added date is treated as now, so every waiting walk-in already stored counts
        // as ahead.
        long added = entry.getAddedDate() == null ? System.currentTimeMillis() : entry.getAddedDate().getTime();
        // Counts waiting walk-ins (no ETA or ETA 0) added strictly earlier; equal timestamps are
        // not counted. Three earlier parties give position 4.
        Cursor cursor = this.database.rawQuery("SELECT COUNT(*) FROM PARTY WHERE status = 'waiting' AND (ETA is null or ETA = 0) AND ADDEDDATE < ?", new String[]{String.valueOf(added)});
        int ahead = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return ahead + 1;
    }

    /** The wait quoted to a new party: today's average wait of seated parties. */
    public int getEstimatedWait(WaitlistEntry entry) {
        return ServerSyncManager.averageWaitTime(this.context);
    }

    /** The name of the entry's resource group (section), or "" when it is not stored. */
    public String getResourceGroupName(WaitlistEntry entry) {
        Cursor cursor = this.database.rawQuery("SELECT NAME FROM RESOURCEGROUP WHERE GROUPID = ?", new String[]{String.valueOf(entry.getResourceGroup())});
        String name = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return name;
    }

    /**
     * Fields are read by position from SELECT *, so they follow the PARTY column order: 0 key, 1
     * added, 2 color, 3–9 gendered counts, 10 quoted wait, 11 ETA, 12 modified, 13 name, 14 notes,
     * 15 read flag, 16 server id, 17 remote flag, 18 removed, 19 seated, 20 size, 21 SMS state, 22
     * status, 23 table, 24–26 adults, children, seniors, 27 size stack, 28 customer key, 29 party
     * request id, 30 resource info id, 31 check-off, 32 utilization, 33 SMS date, 34 last message,
     * 35 source, 36 SMS_ANIMATE.
     */
    public WaitlistEntry getPartyByPk(int pkToGet) {
        String qry = "SELECT * from PARTY WHERE P_Pk=" + pkToGet;
        Cursor cursor = this.database.rawQuery(qry, null);
        WaitlistEntry party = new WaitlistEntry();
        // With no such row the method returns the new, empty WaitlistEntry rather than null.
        if (cursor.moveToNext()) {
            party.setCapacity(cursor.getInt(0));
            party.setAddedDate(new Date(cursor.getLong(1)));
            party.setColorStatus(cursor.getInt(2));
            party.setAdultFemales(cursor.getInt(3));
            party.setAdultMales(cursor.getInt(4));
            party.setChildFemales(cursor.getInt(5));
            party.setChildMales(cursor.getInt(6));
            party.setOldFemales(cursor.getInt(7));
            party.setOldMales(cursor.getInt(8));
            party.setUnknownPersons(cursor.getInt(9));
            party.setEstimatedWait(cursor.getInt(10));
            long timeToBeAdded = cursor.getLong(11);
            // A stored 0, or a NULL, which reads as 0, becomes null; most date columns below
            // follow the same rule.
            if (timeToBeAdded == 0L) {
                party.setEstimatedArrivalTime(null);
            } else {
                party.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                party.setModifiedDate(null);
            } else {
                party.setModifiedDate(new Date(timeToSet));
            }
            party.setName(cursor.getString(13));
            party.setNotes(cursor.getString(14));
            if (cursor.getInt(15) == 0) {
                party.setNotificationRead(false);
            } else {
                party.setNotificationRead(true);
            }
            // Kept as a decimal string. Values of 0 or below mark a party the server does not know
            // yet, and getNotificationStatus parses it back with Long.parseLong.
            party.setEntryId(String.valueOf(cursor.getLong(16)));
            if (cursor.getInt(17) == 0) {
                party.setRemotelyAdded(false);
            } else {
                party.setRemotelyAdded(true);
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                party.setRemovedDate(null);
            } else {
                party.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                party.setSeatedDate(null);
            } else {
                party.setSeatedDate(new Date(timeToSet));
            }
            party.setSize(cursor.getInt(20));
            // Looked up by name. When the column is absent (index −1), or its value is null or
            // empty, the contact flag is cleared and the id set to ""; otherwise both are set from
            // the value.
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        party.setPerklistContact(true);
                        party.setPerklistContactId(perkContactId);
                    } else {
                        party.setPerklistContact(false);
                        party.setPerklistContactId("");
                    }
                } else {
                    party.setPerklistContact(false);
                    party.setPerklistContactId("");
                }
            } else {
                party.setPerklistContact(false);
                party.setPerklistContactId("");
            }
            party.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            party.setSmsNotification(cursor.getString(21));
            party.setRecentReceivedMessage(cursor.getString(34));
            party.setStatus(cursor.getString(22));
            party.setTable(cursor.getString(23));
            CustomerDao customerDao = new CustomerDao(this.context);
            // The customer is loaded by the key in column 28.
            party.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            // Notification history is loaded here because getNotificationStatus and getStatusText,
            // called further down, both read it.
            party.setNotificationHistory(this.notificationScheduler.getNotifications(party));
            party.setAdults(cursor.getInt(24));
            // In "full" mode the stored child and senior columns are ignored and the totals are
            // rebuilt: 1 child female and 2 child males give 3 children.
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                party.setChildren(party.getChildFemales() + party.getChildMales());
                party.setSeniors(party.getOldFemales() + party.getOldMales());
            } else {
                party.setChildren(cursor.getInt(25));
                party.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            // Null, empty or the literal "null" leaves the stack unset.
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                party.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            // Column 29 holds the party request id and column 35 the source. When a request id
            // exists but no resource info id is stored, the assignment is taken from the
            // PartyRequestStore entry for that request.
            String requestSource = cursor.getString(29);
            party.setRequestSource(cursor.getString(35));
            if (requestSource != null && !requestSource.isEmpty()) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    party.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    party.setPartyResourceInfo(cursor.getString(30));
                }
            }
            String mPartyRequestId = cursor.getString(29);
            if (mPartyRequestId != null && mPartyRequestId.length() > 0) {
                party.setPartyRequest(mPartyRequestId);
            }
            // Resources come from PARTYRESOURCEINFO and are kept in two forms: the full items and
            // their resource ids.
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(party.getCapacity());
            ArrayList<String> assignedResources2 = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResources2.add(resource.getResourceId());
            }
            party.setResourcesAllocated(assignedResources2);
            party.setAssignedResources(assignedResources);
            timeToSet = cursor.getLong(31);
            if (timeToSet == 0L) {
                party.setCheckedOffTime(null);
            } else {
                party.setCheckedOffTime(new Date(timeToSet));
            }
            party.setResourceUtilizationTime(cursor.getLong(32));
            // Taken when any of the party's resource rows has ISRESOURCETAKEN = 1.
            party.setTakenResource(this.isResourceTaken(party.getCapacity()));
            if (cursor.getLong(33) > 0L) {
                party.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            // SMS_ANIMATE is carried in resourceCount, the same field savePartyWithResources and
            // toContentValues use for it.
            if (cursor.getLong(36) > 0L) {
                party.setResourceCount((int)cursor.getLong(36));
            } else {
                party.setResourceCount(0);
            }
            // Needs status, customer, ETA, notification history, last message and read flag, all
            // set above.
            party.setNotificationState(this.getNotificationStatus(party));
            party.setComment(this.getStatusText(party));
            // Only reservations are checked; hidden becomes true when the latest history row was
            // written by someone other than "Admin".
            if (party.getEstimatedArrivalTime() != null) {
                party.setHidden(this.isChangedByCustomer(party));
            }
        }
        cursor.close();
        return party;
    }

    /**
     * Parameters for a color status change: server id, color, local key and place.
     */
    public List<NameValue> buildColorStatusParams(WaitlistEntry entry) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("party_id", entry.getEntryId()));
        params.add(new NameValue("color_status", String.valueOf(entry.getColorStatus())));
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        return params;
    }

    /**
     * Server party id for a local key given as text, or null when no row has that key.
     */
    public String getPartyIdFromPk(String partyPk) {
        String whereClause = "P_PK=?";
        Cursor cursor = this.database.query("PARTY", new String[]{"PartyId"}, whereClause, new String[]{partyPk}, null, null, null);
        if (cursor.moveToNext()) {
            String partyId = cursor.getString(0);
            cursor.close();
            return partyId;
        }
        cursor.close();
        return null;
    }

    /**
     * Local key for a server party id, or 0 when none is stored; saveResourceAssignments uses this
     * to fill a missing key.
     */
    int getPkFromPartyId(String partyId) {
        String whereClause = "PartyId=?";
        Cursor cursor = this.database.query("PARTY", new String[]{"P_PK"}, whereClause, new String[]{partyId}, null, null, null);
        if (cursor.moveToNext()) {
            int partyPk = cursor.getInt(0);
            cursor.close();
            return partyPk;
        }
        cursor.close();
        return 0;
    }

    /**
     * Stored PARTYRESOURCEINFOID for a local key; null when the row is missing or the column holds
     * NULL.
     */
    public String getResourceInfoId(String partyPk) {
        String whereClause = "P_PK=?";
        Cursor cursor = this.database.query("PARTY", new String[]{"PARTYRESOURCEINFOID"}, whereClause, new String[]{partyPk}, null, null, null);
        if (cursor.moveToNext()) {
            String resourceInfoId = cursor.getString(0);
            cursor.close();
            return resourceInfoId;
        }
        cursor.close();
        return null;
    }

    /**
     * Total people among waiting walk-ins. SUM over no rows is NULL, which reads as 0, so an empty
     * list gives 0.
     */
    public int getWaitingPartySize() {
        Cursor cursor = this.database.rawQuery("select sum(SIZE) from PARTY Where  status = 'waiting' AND (ETA is null or ETA = 0)", null);
        int waitCount = 0;
        if (cursor.moveToFirst()) {
            waitCount = cursor.getInt(0);
        }
        cursor.close();
        return waitCount;
    }

    /**
     * History rows for the party, oldest ADDED_DATE first. Column 0 is read by position as the
     * added date while the others are looked up by name, and each object's count field is set to
     * the party key, matching how savePartyWithResources writes PARTY_FK.
     */
    public ArrayList<ScheduleEntry> getReservationHistory(int partyKey) {
        ScheduleEntry schedule;
        ArrayList<ScheduleEntry> reservationsArray = new ArrayList<ScheduleEntry>();
        String qry = "Select * from RESERVATIONHISTORY where PARTY_FK=" + partyKey + " order by ADDED_DATE";
        Cursor cursor = this.database.rawQuery(qry, null);
        while (cursor.moveToNext()) {
            schedule = new ScheduleEntry();
            schedule.setStartDate(new Date(cursor.getLong(0)));
            schedule.setCount(partyKey);
            schedule.setCode(cursor.getString(cursor.getColumnIndex("RESHISTORYID")));
            schedule.setType(cursor.getString(cursor.getColumnIndex("PARTYREQ_ID")));
            schedule.setName(cursor.getString(cursor.getColumnIndex("PARTYREQ_SOURCENAME")));
            schedule.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("ETA"))));
            schedule.setLabel(cursor.getString(cursor.getColumnIndex("CHANGEDBYDISPLAY")));
            schedule.setNotes(cursor.getString(cursor.getColumnIndex("CHANGEDBYID")));
            schedule.setColor(cursor.getString(cursor.getColumnIndex("STATUS")));
            reservationsArray.add(schedule);
        }
        cursor.close();
        return reservationsArray;
    }

    /**
     * Counts waiting reservations whose ETA falls on the given local day, passed as "yyyy-MM-dd"
     * and compared with strftime output. The map holds "groups" (rows) and "people" (summed size):
     * parties of 2, 4 and 5 that day give groups 3 and people 11; an empty day gives 0 and 0.
     */
    public HashMap getDayCounts(String date) {
        Cursor cursor = this.database.rawQuery("select count(*) as cnt from PARTY where  STATUS='waiting' and ETA is not null and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + date + "' ", null);
        int partyCount = 0;
        while (cursor.moveToNext()) {
            partyCount = cursor.getInt(0);
        }
        cursor.close();
        // Second query on the same filter for the size total; the first cursor is closed before it
        // runs.
        cursor = this.database.rawQuery("select sum(size) as cnt from PARTY where  STATUS='waiting' and ETA is not null and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + date + "' ", null);
        int totalPeople = 0;
        while (cursor.moveToNext()) {
            totalPeople = cursor.getInt(0);
        }
        HashMap counts = new HashMap();
        counts.put("groups", partyCount);
        counts.put("people", totalPeople);
        cursor.close();
        return counts;
    }

    /**
     * Same counts as getDayCounts, leaving out the party whose key is excludePk.
     */
    public HashMap getDayCountsExcluding(String date, int excludePk) {
        Cursor cursor = this.database.rawQuery("select count(*) as cnt from PARTY where  STATUS='waiting' AND P_PK <> " + excludePk + " and ETA is not null and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + date + "' ", null);
        int partyCount = 0;
        while (cursor.moveToNext()) {
            partyCount = cursor.getInt(0);
        }
        cursor.close();
        cursor = this.database.rawQuery("select sum(size) as cnt from PARTY where  STATUS='waiting' AND P_PK <> " + excludePk + " and ETA is not null and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + date + "' ", null);
        int totalPeople = 0;
        while (cursor.moveToNext()) {
            totalPeople = cursor.getInt(0);
        }
        HashMap counts = new HashMap();
        counts.put("groups", partyCount);
        counts.put("people", totalPeople);
        cursor.close();
        return counts;
    }

    /**
     * Counts waiting reservations with ETA in a window around dateTime. In "duration" mode the
     * window runs from timeUnit minutes before to timeUnit minutes after: 60 at 19:30 gives 18:30
     * inclusive to 20:30 exclusive. In any other mode it is the clock hour holding dateTime: 19:30
     * gives 19:00 to 20:00.
     */
    public HashMap getDurationCounts(Date dateTime) {
        int groups;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        String schedulingArc = this.prefs.getString("scheduling_calculation", "duration");
        if (schedulingArc.equalsIgnoreCase("duration")) {
            int timeUnit = this.prefs.getInt("scheduling_duration_time", 60);
            start.setTime(dateTime);
            start.add(Calendar.MINUTE, -timeUnit);
            end.setTime(dateTime);
            end.add(Calendar.MINUTE, timeUnit);
        } else {
            start.setTime(dateTime);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            end.setTime(dateTime);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.add(Calendar.HOUR, 1);
        }
        Cursor cursor = this.database.rawQuery("select count(*) as cnt from PARTY where  STATUS='waiting' and ETA is not null and ETA>= " + start.getTimeInMillis() + " and ETA< " + end.getTimeInMillis(), null);
        if (cursor.moveToFirst()) {
            groups = cursor.getInt(0);
        } else {
            groups = 0;
        }
        cursor.close();
        cursor = this.database.rawQuery("select sum(size) as cnt from PARTY where  STATUS='waiting' and ETA is not null and ETA>= " + start.getTimeInMillis() + " and ETA< " + end.getTimeInMillis(), null);
        int people = 0;
        while (cursor.moveToNext()) {
            people = cursor.getInt(0);
        }
        HashMap counts = new HashMap();
        counts.put("groups", groups);
        counts.put("people", people);
        cursor.close();
        return counts;
    }

    /**
     * Clock-hour window around selectDate, as in the non-duration branch of getDurationCounts,
     * leaving out the party whose key is exludePk.
     */
    public HashMap getHourCountsExcluding(Date selectDate, int exludePk) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(selectDate);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(selectDate);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.add(Calendar.HOUR, 1);
        Cursor cursor = this.database.rawQuery("select count(*) as cnt from PARTY where  STATUS='waiting' AND P_PK <> " + exludePk + " and ETA is not null and ETA>= " + startCal.getTimeInMillis() + " and ETA< " + endCal.getTimeInMillis(), null);
        int groups = 0;
        if (cursor.moveToFirst()) {
            groups = cursor.getInt(0);
        }
        cursor.close();
        cursor = this.database.rawQuery("select sum(size) as cnt from PARTY where  STATUS='waiting' AND P_PK <> " + exludePk + " and ETA is not null and ETA>= " + startCal.getTimeInMillis() + " and ETA< " + endCal.getTimeInMillis(), null);
        int people = 0;
        while (cursor.moveToNext()) {
            people = cursor.getInt(0);
        }
        HashMap counts = new HashMap();
        counts.put("groups", groups);
        counts.put("people", people);
        cursor.close();
        return counts;
    }

    /**
     * Type of the party's newest notification by N_PK. With no rows, reading the empty cursor
     * throws, and the catch returns "table_reminder_call".
     */
    public String getLastNotificationType(WaitlistEntry entry) {
        String[] selectionArgs = new String[]{Integer.toString(entry.getCapacity())};
        Cursor cursor = this.database.query("NOTIFICATION", new String[]{"TYPE"}, "P_FK=?", selectionArgs, null, null, "N_PK desc", "0,1");
        String notificationType;
        try {
            cursor.moveToFirst();
            notificationType = cursor.getString(0);
        }
        catch (Exception e) {
            e.printStackTrace();
            notificationType = "table_reminder_call";
        }
        cursor.close();
        return notificationType;
    }

    /**
     * Builds seven HourlyCounts starting at dateString ("yyyy-MM-dd"), each holding summed party
     * size per local ETA hour for waiting reservations. With filterRids empty, both settings of
     * useRasourceEta run the same query. With a filter, the resource-ETA form keeps parties linked
     * to a listed resource with a PARTYETA on that day, and the other form matches TABLENUM.
     * filterRids is pasted after IN, so it must be a parenthesised SQL list.
     */
    public ArrayList<HourlyCounts> getWeeklyHourCounts(String dateString, String filterRids, boolean useRasourceEta) {
        ArrayList<HourlyCounts> hourlyCounts = new ArrayList<HourlyCounts>();
        String[] parts = dateString.split("-");
        GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        for (int i = 0; i < 7; ++i) {
            // The day key uses a two-digit month and day so that it matches strftime '%Y-%m-%d'.
            String dateSelStr = gc.get(Calendar.YEAR) + "-" + this.padTwoDigits(gc.get(Calendar.MONTH) + 1) + "-" + this.padTwoDigits(gc.get(Calendar.DAY_OF_MONTH));
            Cursor cursor = useRasourceEta ? (filterRids.isEmpty() ? this.database.rawQuery("Select cast(strftime('%H', ETA/1000, 'unixepoch','localtime') as integer) as dt,Sum(size) as parties from PARTY WHERE ETA is not null and PARTY.status='waiting'  and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + dateSelStr + "'  GROUP By dt", null) : this.database.rawQuery("Select cast(strftime('%H', ETA/1000, 'unixepoch','localtime') as integer) as dt,Sum(size) as parties from PARTY WHERE  P_PK IN (Select distinct P_FK from PARTYRESOURCEINFO WHERE PARTYETA is not null and strftime('%Y-%m-%d', PARTYETA/1000, 'unixepoch','localtime')= '" + dateSelStr + "' and R_FK in " + filterRids + ") and ETA is not null and PARTY.status='waiting' and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + dateSelStr + "'  GROUP By dt", null)) : (filterRids.isEmpty() ? this.database.rawQuery("Select cast(strftime('%H', ETA/1000, 'unixepoch','localtime') as integer) as dt,Sum(size) as parties from PARTY WHERE ETA is not null  and PARTY.status='waiting' and  strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + dateSelStr + "'  GROUP By dt", null) : this.database.rawQuery("Select cast(strftime('%H', PARTY.ETA/1000, 'unixepoch','localtime') as integer) as dt,Sum(PARTY.size) as parties from PARTY WHERE TABLENUM IN " + filterRids + " and PARTY.ETA is not null  and PARTY.status='waiting' and  strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')= '" + dateSelStr + "'  GROUP By dt", null));
            HourlyCounts hCounts = new HourlyCounts();
            while (cursor.moveToNext()) {
                try {
                    // Column 0 is the hour (0–23) and column 1 the people for that hour; a failing
                    // setCount is printed and the next row read.
                    hCounts.setCount(cursor.getInt(0), cursor.getInt(1));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hourlyCounts.add(hCounts);
            // GregorianCalendar rolls over month and year, so a week starting on the 30th
            // continues into the next month.
            gc.add(Calendar.DATE, 1);
            cursor.close();
        }
        return hourlyCounts;
    }

    /**
     * Looks only at the newest history row. No rows give false, and a row written as "Admin" in
     * any case gives false.
     */
    public boolean isChangedByCustomer(WaitlistEntry entry) {
        String qry = "Select CHANGEDBYDISPLAY from RESERVATIONHISTORY where PARTY_FK=" + entry.getCapacity() + " order by ADDED_DATE desc";
        Cursor cursor = this.database.rawQuery(qry, null);
        boolean changed = cursor.moveToFirst() && !cursor.getString(0).equalsIgnoreCase("Admin");
        cursor.close();
        return changed;
    }

    /**
     * Uses the most recently added waiting walk-in: a 25 minute quote added at 7:05 PM gives "25
     * min wait at 7:05 PM". With no one waiting, the fixed no-one text is returned.
     */
    public String getWaitlistSummary() {
        String summary;
        Cursor cursor = this.database.rawQuery("select ESTIMATEDWAIT,ADDEDDATE from PARTY Where  status = 'waiting' AND (ETA is null or ETA = 0) order by ADDEDDATE desc Limit 0,1", null);
        if (cursor.moveToFirst()) {
            int waitTime = cursor.getInt(0);
            Date addedDate = new Date(cursor.getLong(1));
            SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);
            summary = waitTime + " min wait at " + timeFormatter.format(addedDate);
        } else {
            summary = "No one on waitlist";
        }
        cursor.close();
        return summary;
    }

    /**
     * Needs a non-null ETA. The history row is added before the update; the status becomes waiting
     * with a new modified date, removed and seated dates become NULL and the ETA is written again.
     * No server call is made here.
     */
    public void returnToWaitlist(WaitlistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("status", "waiting");
        values.put("modifiedDate", Long.valueOf(new Date().getTime()));
        values.putNull("removedDate");
        values.putNull("seateddate");
        values.put("eta", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        this.addHistoryEntry(entry, "return_waitlist");
        this.database.update("PARTY", values, "P_PK=" + entry.getCapacity(), null);
    }

    /**
     * Swaps resource status and rebuilds the party's resource rows. The chosen resource is set to
     * the status whose value is 0, keeping its former status id. Dates from the party's taken row
     * on that resource are copied, all the party's PARTYRESOURCEINFO rows are deleted, one seated,
     * taken row is inserted per allocated resource, and each of those resources gets the chosen
     * resource's former status.
     */
    public void assignResources(String resourceId, WaitlistEntry entry) {
        ArrayList<String> newResources = entry.getResourcesAllocated();
        ResourceRepository em = new ResourceRepository(this.context);
        ResourceStatusStore rm = new ResourceStatusStore(this.context);
        int selectedResourcePk = em.getResourcePkByResourceId(resourceId);
        ResourceItem selectedResourceEntry = em.getResourceByResourceId(resourceId);
        String resourceStatusId = selectedResourceEntry.getStatusId();
        String takentResourceStatusId = rm.findByStatusValue(0).getResourceStatusId();
        // The resource item's getPosition value is used as its R_PK here.
        String whereClause = "R_PK=" + selectedResourceEntry.getPosition();
        ContentValues values = new ContentValues();
        values.put("RSD_FK", Integer.valueOf(rm.getPrimaryKey(takentResourceStatusId)));
        values.put("RESOURCESTATUSID", takentResourceStatusId);
        values.put("STATUSCHANGEDATE", Long.valueOf(new Date().getTime()));
        this.database.update("RESOURCE", values, whereClause, null);
        values.clear();
        String resourceTakenClause = "P_FK=" + entry.getCapacity() + " AND R_FK=" + selectedResourcePk + " AND ISRESOURCETAKEN=1";
        String partyClause = "P_FK=" + entry.getCapacity();
        Cursor resourceTakenCursor = this.database.query("PARTYRESOURCEINFO", null, resourceTakenClause, null, null, null, null);
        ContentValues values1 = new ContentValues();
        // Only the first matching taken row is read; without one, the new rows get no seated, ETA
        // or arrival dates.
        if (resourceTakenCursor.moveToNext()) {
            values1.put("PARTYSEATEDDATE", Long.valueOf(resourceTakenCursor.getLong(5)));
            values1.put("PARTYETA", Long.valueOf(resourceTakenCursor.getLong(6)));
            values1.put("ACTUALARRIVALDATE", Long.valueOf(resourceTakenCursor.getLong(7)));
        }
        this.database.delete("PARTYRESOURCEINFO", partyClause, null);
        // values1 is reused: the four fields below are overwritten on each pass, while the copied
        // dates stay the same for every row.
        for (String resourceId1 : newResources) {
            int newPk = em.getResourcePkByResourceId(resourceId1);
            values1.put("R_FK", Integer.valueOf(newPk));
            values1.put("P_FK", Integer.valueOf(entry.getCapacity()));
            values1.put("PARTYSTATUS", "seated");
            values1.put("ISRESOURCETAKEN", Integer.valueOf(1));
            this.database.insert("PARTYRESOURCEINFO", null, values1);
            String rclause = "R_PK=" + newPk;
            values.put("RSD_FK", Integer.valueOf(rm.getPrimaryKey(resourceStatusId)));
            values.put("RESOURCESTATUSID", resourceStatusId);
            values.put("STATUSCHANGEDATE", Long.valueOf(new Date().getTime()));
            this.database.update("RESOURCE", values, rclause, null);
        }
        resourceTakenCursor.close();
    }

    /**
     * Returns without change if the party is already waiting. Otherwise, for platinum places it
     * ends the server log of each assigned resource, resets the entry to a fresh waiting state,
     * records a history row for reservations, writes the database through moveBackToWaitlist and
     * sends api/returntowaitlist.
     */
    public void moveToWaitlistWithRelease(WaitlistEntry entry) {
        if (entry.getStatus().equals("waiting")) {
            return;
        }
        if (this.prefs.getBoolean("is_platinum", false)) {
            ServerManager srm = new ServerManager(this.context);
            ArrayList<String> assignedResources = entry.getResourcesAllocated();
            for (String selResId : assignedResources) {
                ResourceItem item = new ResourceRepository(this.context).getResourceByResourceId(selResId);
                // Only resources with a holder are passed to endServerLog.
                if (item.getHolder() == null) continue;
                srm.endServerLog(item, true);
            }
        }
        entry.setStatus("waiting");
        entry.setRemovedDate(null);
        entry.setSeatedDate(null);
        // Clearing the history here means moveBackToWaitlist saves an empty list for the party.
        entry.setNotificationHistory(new ArrayList<>());
        entry.setNotificationRead(false);
        entry.setSmsNotification("");
        entry.setRecentReceivedMessage("");
        // Added before the database update, while the ETA is still set.
        if (entry.getEstimatedArrivalTime() != null) {
            this.addHistoryEntry(entry, "return_waitlist");
        }
        this.moveBackToWaitlist(entry);
        PostRequest request = this.buildReturnToWaitlistRequest(entry);
        PostRequestStore store = new PostRequestStore(this.context);
        store.sendRequest(request);
    }

    public void notifyCustomer(WaitlistEntry entry) {
        PostRequest request = this.buildNotifyCustomerRequest(entry);
        AppLogger.info(this.context, "Notify API call", "AT:- Sending message or making call to Party for notification [" + request.getParameters() + "]");
        this.apiSender.sendRequest(request);
    }

    /**
     * Builds and sends api/move_party_over_resources. For each resource the party holds, it
     * appends the id to a comma list and looks for a seated party on that resource that has taken
     * it. Each such party with a resource info id adds that id to a comma list and an object to a
     * JSON-like array: table T1 held by info id A gives [{"occupied_party_resource_info_id" :
     * "A","resource_to_id" : "T1"}].
     */
    public void moveResources(WaitlistEntry entry, String newResourceId) {
        List<NameValue> params = new ArrayList<NameValue>();
        ArrayList<String> resourceIdsForParty = entry.getResourcesAllocated();
        PartyRepository partyRepository = new PartyRepository(this.context);
        ResourceRepository resourceRepository = new ResourceRepository(this.context);
        StringBuilder fromresources = new StringBuilder();
        StringBuilder occupyingPartyInfoIds = new StringBuilder();
        StringBuilder resources = new StringBuilder();
        int count = 0;
        for (String resourceId : resourceIdsForParty) {
            if (!fromresources.toString().isEmpty()) {
                fromresources.append(",");
            }
            fromresources.append(resourceId);
            int resourcePk = resourceRepository.getResourceByResourceId(resourceId).getPosition();
            WaitlistEntry pe2 = partyRepository.findPartyByResource(resourcePk, "seated");
            if (pe2 == null) continue;
            if (!pe2.getTakenResource()) continue;
            // The first recorded occupant opens the array with "["; each later one puts a comma
            // before its id and its object.
            if (count > 0) {
                if (!occupyingPartyInfoIds.toString().isEmpty()) {
                    occupyingPartyInfoIds.append(",");
                }
                if (!resources.toString().isEmpty()) {
                    resources.append(",");
                }
            } else {
                resources.append("[");
            }
            if (!pe2.getPartyResourceInfo().isEmpty()) {
                occupyingPartyInfoIds.append(pe2.getPartyResourceInfo());
                resources.append("{");
                resources.append("\"occupied_party_resource_info_id\" : \"");
                resources.append(pe2.getPartyResourceInfo());
                resources.append("\",\"resource_to_id\" : \"");
                resources.append(resourceId);
                resources.append("\"}");
                ++count;
            }
        }
        String fromresourceStr = fromresources.toString();
        String occupiedpartyinfoidsStr = occupyingPartyInfoIds.toString();
        String resourceStr = resources.toString();
        // Empty lists are not sent, and the array is closed with "]" only when it was opened.
        if (!occupiedpartyinfoidsStr.isEmpty()) {
            params.add(new NameValue("occupied_party_resource_info_id", occupiedpartyinfoidsStr));
        }
        if (!resourceStr.isEmpty()) {
            resourceStr = resourceStr + "]";
            params.add(new NameValue("place_resource_status_for_resource_hash", resourceStr));
        }
        ResourceItem resItem = resourceRepository.getResourceByResourceId(newResourceId);
        params.add(new NameValue("resource_to_id", fromresourceStr));
        params.add(new NameValue("resource_from_id", newResourceId));
        // The new resource's current status id is sent, along with the status whose value is 0 for
        // the other parameter.
        params.add(new NameValue("place_resource_status_for_to_resource", resItem.getStatusId()));
        ResourceStatusStore rm = new ResourceStatusStore(this.context);
        ResourceStatus takentResourceStatusId = rm.findByStatusValue(0);
        params.add(new NameValue("place_resource_status_for_from_resource", takentResourceStatusId.getResourceStatusId()));
        params.add(new NameValue("moving_party_resource_info_id", entry.getPartyResourceInfo()));
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        PostRequest request = new PostRequest(this.context, params, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/move_party_over_resources");
        request.setObjectId(entry.getEntryId());
        request.setRestaurantData(true);
        this.apiSender.sendRequest(request);
    }

    /**
     * Inserts a new local party, or reuses the existing key when the entry is selected. The values
     * mirror toContentValues, but the added date and customer must be non-null. It then marks the
     * party request accepted, reads back P_PK by row id, links the entry to its customer, saves
     * resource assignments, may seat the party at once and adds an "added" history row for
     * reservations. Nothing is sent to the server here.
     */
    public void insertParty(WaitlistEntry entry) {
        long partyPk;
        ContentValues entryValues = new ContentValues();
        entryValues.put("addedDate", Long.valueOf(entry.getAddedDate().getTime()));
        entryValues.put("colorStatus", Integer.valueOf(entry.getColorStatus()));
        entryValues.put("demoAdultFemales", Integer.valueOf(entry.getAdultFemales()));
        entryValues.put("ESTIMATE_SERVER_TIME", Integer.valueOf(entry.getEstimatedServeDuration()));
        entryValues.put("demoAdultMales", Integer.valueOf(entry.getAdultMales()));
        entryValues.put("demoChildFemales", Integer.valueOf(entry.getChildFemales()));
        entryValues.put("demoChildMales", Integer.valueOf(entry.getChildMales()));
        entryValues.put("demoOldFemales", Integer.valueOf(entry.getOldFemales()));
        entryValues.put("demoOldMales", Integer.valueOf(entry.getOldMales()));
        entryValues.put("demoUnknownPersons", Integer.valueOf(entry.getUnknownPersons()));
        entryValues.put("demoAdult", Integer.valueOf(entry.getAdults()));
        entryValues.put("demoChild", Integer.valueOf(entry.getChildren()));
        entryValues.put("demoOld", Integer.valueOf(entry.getSeniors()));
        if (entry.getSizeAllocationStack() != null) {
            entryValues.put("sizeAllocationStack", entry.getSizeAllocationStack().toString());
        }
        entryValues.put("estimatedWait", Integer.valueOf(entry.getEstimatedWait()));
        if (entry.getEstimatedArrivalTime() != null) {
            entryValues.put("eta", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        }
        if (entry.getModifiedDate() != null) {
            entryValues.put("modifiedDate", Long.valueOf(entry.getModifiedDate().getTime()));
        }
        entryValues.put("name", entry.getName());
        entryValues.put("notes", entry.getNotes());
        if (entry.getNotificationRead()) {
            entryValues.put("notificationRead", Integer.valueOf(1));
        } else {
            entryValues.put("notificationRead", (Integer)0);
        }
        entryValues.put("partyId", entry.getEntryId());
        entryValues.put("remotelyAdded", Boolean.valueOf(entry.getRemotelyAdded()));
        if (entry.getRemovedDate() != null) {
            entryValues.put("removedDate", Long.valueOf(entry.getRemovedDate().getTime()));
        }
        if (entry.getSeatedDate() != null) {
            entryValues.put("seatedDate", Long.valueOf(entry.getSeatedDate().getTime()));
        }
        entryValues.put("size", Integer.valueOf(entry.getSize()));
        entryValues.put("smsNotification", entry.getSmsNotification());
        entryValues.put("customMessageReceived", entry.getRecentReceivedMessage());
        entryValues.put("status", entry.getStatus());
        entryValues.put("tableNum", entry.getTable());
        entryValues.put("source", entry.getRequestSource());
        if (entry.getPerklistContact() && !entry.getPerklistContactId().isEmpty()) {
            entryValues.put("PERK_CONTACT_ID", entry.getPerklistContactId());
        } else {
            entryValues.put("PERK_CONTACT_ID", entry.getPerklistContactId());
        }
        // C_FK comes straight from the customer's local key, unlike toContentValues, which looks
        // it up by server id.
        entryValues.put("C_FK", Integer.valueOf(entry.getCustomer().getPk()));
        if (entry.getPartyRequest() != null && !entry.getPartyRequest().equalsIgnoreCase("null")) {
            entryValues.put("PARTY_REQUEST_ID", entry.getPartyRequest());
        }
        String mPartyRequestId = entry.getPartyRequest();
        if (mPartyRequestId != null && !mPartyRequestId.equals("null")) {
            entryValues.put("PARTY_REQUEST_ID", mPartyRequestId);
        }
        String mPartyResourceInfoId = entry.getPartyResourceInfo();
        if (mPartyResourceInfoId != null && mPartyResourceInfoId.length() > 0) {
            entryValues.put("PARTYRESOURCEINFOID", mPartyResourceInfoId);
        }
        if (entry.getCheckedOffTime() != null) {
            entryValues.put("RESOURCECHECKOFFTIME", Long.valueOf(entry.getCheckedOffTime().getTime()));
        }
        if (entry.getResourceUtilizationTime() != 0L) {
            entryValues.put("RESOURCEUTILIZATIONTIME", Long.valueOf(entry.getResourceUtilizationTime()));
        }
        AppLogger.info(this.context, "Add New Party", "AT:- Adding new Party in DB [" + entryValues.toString() + "]");
        // A selected entry already has a row: no insert is made, and its key is used for the
        // row-id lookup below.
        if (entry.getSelected()) {
            partyPk = entry.getCapacity();
        } else {
            partyPk = this.database.insert("PARTY", null, entryValues);
        }
        // This is outside the try, so a request id that is not numeric throws
        // NumberFormatException out of insertParty.
        if (entry.getPartyRequest() != null && !entry.getPartyRequest().isEmpty() && Long.parseLong(entry.getPartyRequest()) > 0L) {
            ContentValues values = new ContentValues();
            values.put("status", "accepted");
            this.database.update("PARTYREQUEST", values, "partyRequestId=?", new String[]{entry.getPartyRequest()});
        }
        Cursor cursor = null;
        try {
            // Reads P_PK for the row id from the insert; when no row matches, the key and the
            // resource rows are left as they were.
            cursor = this.database.query("PARTY", new String[]{"P_PK"}, "rowId=" + partyPk, null, null, null, null);
            if (cursor.moveToNext()) {
                entry.setCapacity(cursor.getInt(0));
                // The entry is added to the customer's getIds list.
                entry.getCustomer().getIds().add(entry);
                ArrayList<String> resources = entry.getResourcesAllocated();
                if (resources != null && resources.size() > 0) {
                    this.saveResourceAssignments(entry);
                }
            }
            // A walk-in with no quoted wait and no ETA is seated straight away without a server
            // call, unless wait quotes are turned off. Example: wait 0 with the option "Normal"
            // runs applySeated(entry, false).
            if (entry.getEstimatedWait() == 0 && entry.getEstimatedArrivalTime() == null && !this.prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
                this.applySeated(entry, false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            AppLogger.error(this.context, "Exception", "Details:- [ " + sw + " ]");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // History is added last, after the key has been read back, so PARTY_FK holds the new key.
        if (entry.getEstimatedArrivalTime() != null) {
            this.addHistoryEntry(entry, "added");
        }
    }

    /**
     * Each array element is saved on its own: a parse or database error for one element is logged
     * and the loop moves to the next. For each party the order is PARTY row and history, then
     * notifications, then resource rows when the server sent an assigned resource list.
     */
    public void syncParties(JSONArray resources) {
        for (int jj = 0; jj < resources.length(); ++jj) {
            try {
                WaitlistEntry entry = new WaitlistEntry(this.context, resources.getJSONObject(jj));
                this.savePartyWithResources(entry);
                if (entry.getNotificationHistory() != null) {
                    ArrayList<Notification2> notifiToSaveArray = entry.getNotificationHistory();
                    this.notificationScheduler.saveNotifications(notifiToSaveArray, entry);
                }
                if (entry.getAssignedResources() == null) continue;
                this.saveResourceAssignments(entry);
            }
            catch (JSONException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                AppLogger.error(this.context, "JSONException", "Details:- [ " + sw + " ]");
            }
            catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                AppLogger.error(this.context, "Exception", "Details:- [ " + sw + " ]");
            }
        }
    }

    /**
     * Appends a RESERVATIONHISTORY row stamped now, written as changed by "Admin", with the ETA
     * and the party request. For "updated" the row is written only when the ETA differs from the
     * stored one, so callers must call this before writing the new ETA. A null ETA on the party
     * throws.
     */
    public void addHistoryEntry(WaitlistEntry party, String type) {
        boolean isDiffTime = true;
        if (type.equalsIgnoreCase("updated")) {
            WaitlistEntry sMWEntry = this.getPartyByPk(party.getCapacity());
            isDiffTime = !party.getEstimatedArrivalTime().equals(sMWEntry.getEstimatedArrivalTime());
        }
        if (isDiffTime) {
            ContentValues values = new ContentValues();
            values.put("ADDED_DATE", Long.valueOf(new Date().getTime()));
            values.put("PARTY_FK", Integer.valueOf(party.getCapacity()));
            values.put("PARTYREQ_ID", party.getPartyRequest());
            values.put("PARTYREQ_SOURCENAME", party.getRequestSource());
            values.put("RESHISTORYID", "0");
            values.put("ETA", Long.valueOf(party.getEstimatedArrivalTime().getTime()));
            values.put("CHANGEDBYDISPLAY", "Admin");
            values.put("CHANGEDBYID", "Admin");
            values.put("STATUS", type);
            this.database.insert("RESERVATIONHISTORY", null, values);
        }
    }

    /**
     * Brings the party's PARTYRESOURCEINFO rows in line with getResourcesAllocated. A missing key
     * is first filled from the server id. An empty list deletes all the party's rows; otherwise
     * rows for resources no longer listed are deleted, and each listed resource is upserted twice:
     * first as not taken, then with the buildResourceValues values, which set the final taken flag
     * and status.
     */
    public void saveResourceAssignments(WaitlistEntry entry) {
        ResourceRepository rm = new ResourceRepository(this.context);
        if (entry.getCapacity() == 0) {
            int pkFromPartyId = this.getPkFromPartyId(entry.getEntryId());
            entry.setCapacity(pkFromPartyId);
        }
        if (entry.getResourcesAllocated().isEmpty()) {
            this.database.delete("PARTYRESOURCEINFO", "P_FK=" + entry.getCapacity(), null);
        } else {
            int resourcePk;
            String within = "P_FK=" + entry.getCapacity();
            Cursor existingAssignments = this.database.query("PARTYRESOURCEINFO", null, within, null, null, null, null);
            if (existingAssignments != null) {
                while (existingAssignments.moveToNext()) {
                    resourcePk = existingAssignments.getInt(2);
                    String resourceId = rm.getResourceIdByPk(resourcePk);
                    String whereClause = "P_FK=" + entry.getCapacity() + " AND R_FK=" + resourcePk;
                    // Rows whose resource is still listed are kept.
                    if (entry.getResourcesAllocated().contains(resourceId)) continue;
                    this.database.delete("PARTYRESOURCEINFO", whereClause, null);
                }
                existingAssignments.close();
            }
            ArrayList<String> allocatedResources = entry.getResourcesAllocated();
            if (allocatedResources != null && allocatedResources.size() > 0) {
                for (String resourceId : allocatedResources) {
                    int resourcePk2 = rm.getResourcePkByResourceId(resourceId);
                    ContentValues values = PartyDatabase.buildResourceValues(entry, resourcePk2);
                    // This first pass writes not taken; the second loop below overwrites it.
                    values.put("ISRESOURCETAKEN", (Integer)0);
                    String whereClause = "P_FK=" + entry.getCapacity() + " AND R_FK=" + resourcePk2;
                    int rowsUpdated = this.database.update("PARTYRESOURCEINFO", values, whereClause, null);
                    if (rowsUpdated > 0) continue;
                    this.database.insert("PARTYRESOURCEINFO", null, values);
                }
            }
            for (String resourceId : entry.getResourcesAllocated()) {
                resourcePk = rm.getResourcePkByResourceId(resourceId);
                String status = entry.getStatus();
                // The final taken flag follows the entry, except that a waiting party is forced to
                // 0.
                int taken = entry.getTakenResource() ? 1 : 0;
                if (status.equalsIgnoreCase("waiting")) {
                    taken = 0;
                }
                ContentValues values2 = new ContentValues();
                values2.put("ISRESOURCETAKEN", Integer.valueOf(taken));
                within = "R_FK=" + resourcePk + " and P_FK<>" + entry.getCapacity();
                this.database.update("PARTYRESOURCEINFO", values2, within, null);
                ContentValues values1 = PartyDatabase.buildResourceValues(entry, resourcePk);
                String whereClause = "P_FK=" + entry.getCapacity() + " AND R_FK=" + resourcePk;
                int rowsUpdated = this.database.update("PARTYRESOURCEINFO", values1, whereClause, null);
                // Update first, and insert only when no row matched.
                if (rowsUpdated > 0) continue;
                this.database.insert("PARTYRESOURCEINFO", null, values1);
            }
        }
    }

    /**
     * Returns early for an existing, unselected party that is already waiting. Otherwise it sets
     * the status to waiting, builds api/v2/editparty from the entry, writes the status and sends
     * the request. With notify false the request gets no_sms = 1, and a walk-in without ETA is
     * also recorded as seated at its added time, both locally and in the request.
     */
    public void seatParty(boolean notify, WaitlistEntry entry, boolean isNew) {
        if (!isNew && !entry.getSelected() && entry.getStatus().equals("waiting")) {
            return;
        }
        entry.setStatus("waiting");
        PostRequest request = this.buildEditPartyRequest(entry, isNew);
        if (!notify) {
            request.getParameters().add(new NameValue("no_sms", "1"));
            if (entry.getEstimatedArrivalTime() == null) {
                entry.setSeatedDate(entry.getAddedDate());
                entry.setStatus("seated");
                this.markSeatedInDb(entry);
                String seatDateTime = "0";
                if (entry.getAddedDate() != null) {
                    // The seated date is converted with NoshUtils.toSeconds; "0" is sent when
                    // there is no added date.
                    seatDateTime = NoshUtils.toSeconds(String.valueOf(entry.getAddedDate().getTime()));
                }
                request.getParameters().add(new NameValue("seated_date", seatDateTime));
                request.getParameters().add(new NameValue("status", "seated"));
                // Pro and resource management are both read from preferences at call time here.
                if (this.prefs.getBoolean("is_pro", false) && this.prefs.getBoolean("enable_resource_management_feature", true)) {
                    String resourcestatusId = NoshUtils.getTakenResourceStatusId(this.context);
                    request.getParameters().add(new NameValue("place_resource_status_id", resourcestatusId));
                }
            }
        }
        // Writes the entry's current status: seated for the walk-in case above, waiting otherwise.
        this.updateStatusInDb(entry);
        this.apiSender.sendRequest(request);
    }

    /**
     * Marks the party removed now, clears the table unless the place is premium, adds a "removed"
     * history row for reservations, writes the row, logs and sends api/removeparty.
     */
    public void removeParty(WaitlistEntry entry) {
        entry.setRemovedDate(new Date());
        entry.setStatus("removed");
        if (!this.prefs.getBoolean("isPremium", false)) {
            entry.setTable("");
        }
        if (entry.getEstimatedArrivalTime() != null) {
            this.addHistoryEntry(entry, "removed");
        }
        this.markRemovedInDb(entry);
        PostRequest request = this.buildRemovePartyRequest(entry);
        if (this.skipNotification) {
            request.markSending();
        }
        AppLogger.info(this.context, "Remove Party API call", "AT:- When Party is removed [" + request.getParameters() + "]");
        this.apiSender.sendRequest(request);
    }

    /**
     * Sends api/add_party_remotely from an AppSetting used as a form: label → name, token → email,
     * priority → size, icon URL → assignment, description → notes, enabled "yes" → confirmation
     * flag. Nothing is stored locally.
     */
    public void addRemoteParty(AppSetting appSetting) {
        ArrayList<NameValue> reqparams = new ArrayList<NameValue>();
        reqparams.add(new NameValue("name", appSetting.getLabel()));
        reqparams.add(new NameValue("email", appSetting.getToken()));
        reqparams.add(new NameValue("size", String.valueOf(appSetting.getPriority())));
        reqparams.add(new NameValue("assignment", String.valueOf(appSetting.getIconUrl())));
        String planName = this.prefs.getString("plan_name", "us");
        String phoneStr = "";
        // US plan names or an empty number send the number as entered; other plans prefix the
        // country code from getVersion, so version 33 with number 612 gives "(+33)612".
        if (planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa") || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan") || appSetting.getCode().isEmpty()) {
            phoneStr = phoneStr + appSetting.getCode();
        } else {
            phoneStr = phoneStr + "(+" + appSetting.getVersion() + ")" + appSetting.getCode();
        }
        reqparams.add(new NameValue("phone", phoneStr));
        reqparams.add(new NameValue("notes", appSetting.getDescription()));
        if (!appSetting.getNotes().isEmpty()) {
            // getNotes carries the arrival as "yyyy-MM-dd H:mm", read in the device time zone and
            // sent as whole seconds. A string without the space or the colon throws
            // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
            String[] dateTime = appSetting.getNotes().split(" ");
            String date = dateTime[0];
            String time = dateTime[1];
            String[] selectedDate = date.split("-");
            int selectedYear = Integer.parseInt(selectedDate[0]);
            int selectedMonth = Integer.parseInt(selectedDate[1]) - 1;
            int selectedDay = Integer.parseInt(selectedDate[2]);
            String[] selectedTime = time.split(":");
            int selectedHour = Integer.parseInt(selectedTime[0]);
            int selectedMin = Integer.parseInt(selectedTime[1]);
            Calendar selectedDateTime = Calendar.getInstance();
            selectedDateTime.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMin, 0);
            long time_in_second = selectedDateTime.getTime().getTime();
            time_in_second /= 1000L;
            reqparams.add(new NameValue("estimated_arrival_time", String.valueOf(time_in_second)));
            // The time zone name is the entry of the timezones string array at the stored
            // "timezone" index, 5 when unset.
            ArrayList<String> timeZoneIds = new ArrayList<String>(Arrays.asList(this.context.getResources().getStringArray(ArrayRes.timezones)));
            String tz2 = timeZoneIds.get(this.prefs.getInt("timezone", 5));
            reqparams.add(new NameValue("currtimezone", tz2));
        }
        reqparams.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        reqparams.add(new NameValue("source", "kiosk"));
        boolean intent = appSetting.getEnabled().equalsIgnoreCase("yes");
        reqparams.add(new NameValue("is_send_confirmation_text", String.valueOf(intent)));
        PostRequest request = new PostRequest(this.context, reqparams, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/add_party_remotely");
        this.apiSender.sendRequest(request);
    }

    /**
     * Searches waiting reservations whose ETA is now or later, matching the name or the customer
     * phone with LIKE '%search%', so % and _ in the search act as wildcards. Parties without ETA
     * fail the comparison and are left out. Results come latest ETA first, built like getPartyByPk
     * rows, and unsynced duplicates are then dropped.
     */
    public ArrayList<WaitlistEntry> searchWaitingParties(String search) {
        WaitlistEntry wEntry;
        Date addedDateNow = new Date();
        ArrayList<WaitlistEntry> partyArray = new ArrayList<WaitlistEntry>();
        String qry = "Select PARTY.* from PARTY,CUSTOMER where STATUS='waiting' and PARTY.C_FK=CUSTOMER.C_PK and ETA >= " + addedDateNow.getTime() + " and (PARTY.NAME like ? or CUSTOMER.PHONENUMBER like ?) order by STATUS desc, ETA desc";
        String pattern = "%" + search + "%";
        Cursor cursor = this.database.rawQuery(qry, new String[]{pattern, pattern});
        ArrayList<WaitlistEntry> filteredParties = new ArrayList<WaitlistEntry>();
        while (cursor.moveToNext()) {
            boolean filtered = false;
            wEntry = new WaitlistEntry();
            wEntry.setCapacity(cursor.getInt(0));
            wEntry.setAddedDate(new Date(cursor.getLong(1)));
            wEntry.setColorStatus(cursor.getInt(2));
            wEntry.setAdultFemales(cursor.getInt(3));
            wEntry.setAdultMales(cursor.getInt(4));
            wEntry.setChildFemales(cursor.getInt(5));
            wEntry.setChildMales(cursor.getInt(6));
            wEntry.setOldFemales(cursor.getInt(7));
            wEntry.setOldMales(cursor.getInt(8));
            wEntry.setUnknownPersons(cursor.getInt(9));
            wEntry.setEstimatedWait(cursor.getInt(10));
            long timeToBeAdded = cursor.getLong(11);
            if (timeToBeAdded == 0L) {
                wEntry.setEstimatedArrivalTime(null);
            } else {
                wEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                wEntry.setModifiedDate(null);
            } else {
                wEntry.setModifiedDate(new Date(timeToSet));
            }
            wEntry.setName(cursor.getString(13));
            wEntry.setNotes(cursor.getString(14));
            if (cursor.getInt(15) == 0) {
                wEntry.setNotificationRead(false);
            } else {
                wEntry.setNotificationRead(true);
            }
            wEntry.setEntryId(String.valueOf(cursor.getLong(16)));
            // An id of 0 or below marks an unsynced party that may be dropped as a duplicate
            // below.
            if (cursor.getLong(16) <= 0L) {
                filtered = true;
            }
            if (cursor.getInt(17) == 0) {
                wEntry.setRemotelyAdded(false);
            } else {
                wEntry.setRemotelyAdded(true);
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                wEntry.setRemovedDate(null);
            } else {
                wEntry.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                wEntry.setSeatedDate(null);
            } else {
                wEntry.setSeatedDate(new Date(timeToSet));
            }
            wEntry.setSize(cursor.getInt(20));
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        wEntry.setPerklistContact(true);
                        wEntry.setPerklistContactId(perkContactId);
                    } else {
                        wEntry.setPerklistContact(false);
                        wEntry.setPerklistContactId("");
                    }
                } else {
                    wEntry.setPerklistContact(false);
                    wEntry.setPerklistContactId("");
                }
            } else {
                wEntry.setPerklistContact(false);
                wEntry.setPerklistContactId("");
            }
            wEntry.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            wEntry.setSmsNotification(cursor.getString(21));
            wEntry.setStatus(cursor.getString(22));
            wEntry.setTable(cursor.getString(23));
            CustomerDao customerDao = new CustomerDao(this.context);
            wEntry.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            wEntry.setNotificationHistory(this.notificationScheduler.getNotifications(wEntry));
            wEntry.setAdults(cursor.getInt(24));
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                wEntry.setChildren(wEntry.getChildFemales() + wEntry.getChildMales());
                wEntry.setSeniors(wEntry.getOldFemales() + wEntry.getOldMales());
            } else {
                wEntry.setChildren(cursor.getInt(25));
                wEntry.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                wEntry.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            String requestSource = cursor.getString(29);
            wEntry.setRequestSource(cursor.getString(35));
            if (!(requestSource == null || requestSource.isEmpty())) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    wEntry.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    wEntry.setPartyResourceInfo(cursor.getString(30));
                }
            }
            String mPartyRequestId = cursor.getString(29);
            if (mPartyRequestId != null && mPartyRequestId.length() > 0) {
                wEntry.setPartyRequest(mPartyRequestId);
            }
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(wEntry.getCapacity());
            ArrayList<String> assignedResources2 = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResources2.add(resource.getResourceId());
            }
            wEntry.setResourcesAllocated(assignedResources2);
            wEntry.setAssignedResources(assignedResources);
            timeToSet = cursor.getLong(31);
            if (timeToSet == 0L) {
                wEntry.setCheckedOffTime(null);
            } else {
                wEntry.setCheckedOffTime(new Date(timeToSet));
            }
            wEntry.setResourceUtilizationTime(cursor.getLong(32));
            wEntry.setTakenResource(this.isResourceTaken(wEntry.getCapacity()));
            if (cursor.getLong(33) > 0L) {
                wEntry.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            if (cursor.getLong(36) > 0L) {
                wEntry.setResourceCount((int)cursor.getLong(36));
            } else {
                wEntry.setResourceCount(0);
            }
            wEntry.setNotificationState(this.getNotificationStatus(wEntry));
            wEntry.setComment(this.getStatusText(wEntry));
            if (wEntry.getEstimatedArrivalTime() != null) {
                wEntry.setHidden(this.isChangedByCustomer(wEntry));
            }
            partyArray.add(wEntry);
            if (!filtered) continue;
            filteredParties.add(wEntry);
        }
        cursor.close();
        ArrayList<WaitlistEntry> removeParties = new ArrayList<WaitlistEntry>();
        // An unsynced entry is removed when another listed party has a different id, the same name
        // ignoring case, the same size and the same added time in whole seconds: 12,345,678 ms and
        // 12,345,999 ms both give 12345.
        for (WaitlistEntry fEntry : filteredParties) {
            for (WaitlistEntry wEntry2 : partyArray) {
                if (!(Math.floor(fEntry.getAddedDate().getTime() / 1000L) == Math.floor(wEntry2.getAddedDate().getTime() / 1000L) && !fEntry.getEntryId().equalsIgnoreCase(wEntry2.getEntryId()) && fEntry.getName().equalsIgnoreCase(wEntry2.getName()) && fEntry.getSize() == wEntry2.getSize())) continue;
                removeParties.add(fEntry);
            }
        }
        partyArray.removeAll(removeParties);
        return partyArray;
    }

    /**
     * Public board rows for waiting walk-ins, oldest first, then by name ignoring case. Each
     * triple holds the display name, the size and a time text chosen by preference.
     */
    public ArrayList<StringTriple> getPublicWaitlistEntries() {
        ArrayList<StringTriple> nameArray = new ArrayList<StringTriple>();
        Cursor cursor = this.database.rawQuery("select * from PARTY Where status = 'waiting' AND (ETA is null or ETA = 0) order by ADDEDDATE ASC, NAME COLLATE NOCASE ASC", null);
        String timeDisplayType = this.prefs.getString("PUBLIC_TIME_DISPLAY_TYPE", "waiting_time");
        int mNameDis = this.prefs.getInt("PUBLIC_NAME_DISPLAY_TYPE", 0);
        while (cursor.moveToNext()) {
            StringTriple triple = new StringTriple();
            String oName = cursor.getString(13);
            String finalName = "";
            int waitTime = cursor.getInt(10);
            String strTime = "";
            // Name modes: 0 gives initials in upper case ("ann lee" → "AL"), 1 the first word, 2
            // the last word, 3 the full trimmed name; any other value shows an empty name.
            if (mNameDis == 0) {
                String str = oName.trim();
                StringBuilder initialName = new StringBuilder();
                for (String part : str.split(" ")) {
                    if (part == null || part.isEmpty()) continue;
                    initialName.append(part.charAt(0));
                }
                finalName = String.valueOf(initialName).toUpperCase();
            } else if (mNameDis == 1) {
                String str = oName.trim();
                String tempArray = str.split(" ")[0];
                finalName = tempArray;
            } else if (mNameDis == 2) {
                String str = oName.trim();
                String[] tempArray = str.split(" ");
                finalName = tempArray[tempArray.length - 1];
            } else if (mNameDis == 3) {
                String str = oName.trim();
                finalName = str;
            }
            Date addedDate = new Date(cursor.getLong(1));
            // "waiting_time" shows minutes since added. "remainging_time" shows quoted minus
            // elapsed minutes, e.g. 20 − 8 = "12", and nothing once elapsed reaches the quote.
            // "time_added" shows the 12-hour clock time. Other values leave the time empty.
            if (timeDisplayType.equalsIgnoreCase("waiting_time")) {
                strTime = String.valueOf(NoshUtils.minutesSince(addedDate));
            } else if (timeDisplayType.equalsIgnoreCase("remainging_time")) {
                long currentTime = NoshUtils.minutesSince(addedDate);
                if ((long)waitTime > currentTime) {
                    strTime = String.valueOf((long)waitTime - currentTime);
                }
            } else if (timeDisplayType.equalsIgnoreCase("time_added")) {
                strTime = String.valueOf(NoshUtils.formatTime12(addedDate));
            }
            triple.setFirst(finalName);
            triple.setSecond(String.valueOf(cursor.getInt(20)));
            triple.setThird(strTime);
            nameArray.add(triple);
        }
        cursor.close();
        return nameArray;
    }

    /**
     * Seats now and sends api/seatparty.
     */
    public void seatAndNotify(WaitlistEntry entry) {
        this.applySeated(entry, true);
    }

    /**
     * Lists parties for the main screen. An empty where selects all waiting parties plus those
     * seated or removed since 4:00 of the current business day. Rows are built like getPartyByPk
     * rows, and unsynced duplicates are dropped as in searchWaitingParties.
     */
    public ArrayList<WaitlistEntry> getActivePartyList(String where, String selectString, String limit) {
        int noId;
        String qry;
        if (where.equals("")) {
            Date addedDateNow = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(addedDateNow);
            // Before 4 a.m. the business day began yesterday: at 2:30 the cutoff is 4:00 of the
            // previous day, and at 10:00 it is 4:00 today.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 4) {
                calendar = Calendar.getInstance();
                calendar.setTime(addedDateNow);
                calendar.add(Calendar.DATE, -1);
                addedDateNow = calendar.getTime();
            }
            // The deprecated Date constructor reads its fields in local time.
            Date setDate = new Date(addedDateNow.getYear(), addedDateNow.getMonth(), addedDateNow.getDate(), 4, 0, 0);
            where = "((status = 'waiting') OR ((status = 'seated') AND (seatedDate >= " + setDate.getTime() + ")) OR ((status = 'removed') AND (removeddate > " + setDate.getTime() + ")))";
        }
        ArrayList<WaitlistEntry> partyArray = new ArrayList<WaitlistEntry>();
        // The extra sort column is 0 for any status but removed and 1 for removed, so ordering by
        // it ascending puts removed parties last.
        qry = "SELECT *,CASE WHEN status<> 'removed' THEN 0 ELSE 1 END as sort from PARTY WHERE " + where;
        // selectString is pasted after ORDER BY and limit after LIMIT 0, as given.
        qry = limit != null && limit.length() > 0 ? qry + " order by " + selectString + " LIMIT 0," + limit : qry + " order by " + selectString;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Cursor cursor = this.database.rawQuery(qry, null);
        ArrayList<WaitlistEntry> filteredParties = new ArrayList<WaitlistEntry>();
        WaitlistEntry wEntry;
        while (cursor.moveToNext()) {
            noId = 0;
            wEntry = new WaitlistEntry();
            wEntry.setCapacity(cursor.getInt(0));
            wEntry.setAddedDate(new Date(cursor.getLong(1)));
            wEntry.setColorStatus(cursor.getInt(2));
            wEntry.setAdultFemales(cursor.getInt(3));
            wEntry.setAdultMales(cursor.getInt(4));
            wEntry.setChildFemales(cursor.getInt(5));
            wEntry.setChildMales(cursor.getInt(6));
            wEntry.setOldFemales(cursor.getInt(7));
            wEntry.setOldMales(cursor.getInt(8));
            wEntry.setUnknownPersons(cursor.getInt(9));
            wEntry.setEstimatedWait(cursor.getInt(10));
            long timeToBeAdded = cursor.getLong(11);
            if (timeToBeAdded == 0L) {
                wEntry.setEstimatedArrivalTime(null);
            } else {
                wEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                wEntry.setModifiedDate(null);
            } else {
                wEntry.setModifiedDate(new Date(timeToSet));
            }
            wEntry.setName(cursor.getString(13));
            wEntry.setNotes(cursor.getString(14));
            if (cursor.getInt(15) == 0) {
                wEntry.setNotificationRead(false);
            } else {
                wEntry.setNotificationRead(true);
            }
            wEntry.setEntryId(String.valueOf(cursor.getLong(16)));
            if (cursor.getLong(16) <= 0L) {
                noId = 1;
            }
            if (cursor.getInt(17) == 0) {
                wEntry.setRemotelyAdded(false);
            } else {
                wEntry.setRemotelyAdded(true);
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                wEntry.setRemovedDate(null);
            } else {
                wEntry.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                wEntry.setSeatedDate(null);
            } else {
                wEntry.setSeatedDate(new Date(timeToSet));
            }
            wEntry.setSize(cursor.getInt(20));
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        wEntry.setPerklistContact(true);
                        wEntry.setPerklistContactId(perkContactId);
                    } else {
                        wEntry.setPerklistContact(false);
                        wEntry.setPerklistContactId("");
                    }
                } else {
                    wEntry.setPerklistContact(false);
                    wEntry.setPerklistContactId("");
                }
            } else {
                wEntry.setPerklistContact(false);
                wEntry.setPerklistContactId("");
            }
            wEntry.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            wEntry.setSmsNotification(cursor.getString(21));
            wEntry.setRecentReceivedMessage(cursor.getString(34));
            wEntry.setStatus(cursor.getString(22));
            wEntry.setTable(cursor.getString(23));
            CustomerDao customerDao = new CustomerDao(this.context);
            wEntry.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            wEntry.setNotificationHistory(this.notificationScheduler.getNotifications(wEntry));
            wEntry.setAdults(cursor.getInt(24));
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                wEntry.setChildren(wEntry.getChildFemales() + wEntry.getChildMales());
                wEntry.setSeniors(wEntry.getOldFemales() + wEntry.getOldMales());
            } else {
                wEntry.setChildren(cursor.getInt(25));
                wEntry.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                wEntry.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            String requestSource = cursor.getString(29);
            wEntry.setRequestSource(cursor.getString(35));
            if (!(requestSource == null || requestSource.isEmpty())) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    wEntry.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    wEntry.setPartyResourceInfo(cursor.getString(30));
                }
            }
            String mPartyRequestId = cursor.getString(29);
            if (mPartyRequestId != null && mPartyRequestId.length() > 0) {
                wEntry.setPartyRequest(mPartyRequestId);
            }
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(wEntry.getCapacity());
            ArrayList<String> assignedResources2 = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResources2.add(resource.getResourceId());
            }
            wEntry.setResourcesAllocated(assignedResources2);
            wEntry.setAssignedResources(assignedResources);
            timeToSet = cursor.getLong(31);
            if (timeToSet == 0L) {
                wEntry.setCheckedOffTime(null);
            } else {
                wEntry.setCheckedOffTime(new Date(timeToSet));
            }
            wEntry.setResourceUtilizationTime(cursor.getLong(32));
            wEntry.setTakenResource(this.isResourceTaken(wEntry.getCapacity()));
            if (cursor.getLong(33) > 0L) {
                wEntry.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            if (cursor.getLong(36) > 0L) {
                wEntry.setResourceCount((int)cursor.getLong(36));
            } else {
                wEntry.setResourceCount(0);
            }
            wEntry.setNotificationState(this.getNotificationStatus(wEntry));
            wEntry.setComment(this.getStatusText(wEntry));
            if (wEntry.getEstimatedArrivalTime() != null) {
                wEntry.setHidden(this.isChangedByCustomer(wEntry));
            }
            partyArray.add(wEntry);
            if (noId == 0) continue;
            filteredParties.add(wEntry);
        }
        cursor.close();
        ArrayList<WaitlistEntry> removeParties = new ArrayList<WaitlistEntry>();
        for (WaitlistEntry fEntry : filteredParties) {
            for (WaitlistEntry wEntry2 : partyArray) {
                if (!(Math.floor(fEntry.getAddedDate().getTime() / 1000L) == Math.floor(wEntry2.getAddedDate().getTime() / 1000L) && !fEntry.getEntryId().equalsIgnoreCase(wEntry2.getEntryId()) && fEntry.getName().equalsIgnoreCase(wEntry2.getName()) && fEntry.getSize() == wEntry2.getSize())) continue;
                removeParties.add(fEntry);
            }
        }
        partyArray.removeAll(removeParties);
        return partyArray;
    }

    /**
     * Records the party as seated now. Platinum places assign the party to the holder of each of
     * its resources, reservations get a "seated" history row and the PARTY row is written. For pro
     * places with resources, the resource rows and statuses are updated, and when notify is true
     * api/seatparty is sent.
     */
    public void applySeated(WaitlistEntry entry, boolean notify) {
        Date seatedDate = new Date();
        entry.setSeatedDate(seatedDate);
        entry.setStatus("seated");
        if (this.prefs.getBoolean("is_platinum", false)) {
            ArrayList<String> assignedResources = entry.getResourcesAllocated();
            ResourceRepository rm = new ResourceRepository(this.context);
            ServerManager srm = new ServerManager(this.context);
            for (String selResId : assignedResources) {
                ResourceItem item = rm.getResourceByResourceId(selResId);
                if (item.getHolder() == null) continue;
                srm.assignParty(item.getHolder().getVersion(), entry.getCapacity(), item);
            }
        }
        if (entry.getEstimatedArrivalTime() != null) {
            this.addHistoryEntry(entry, "seated");
        }
        this.markSeatedInDb(entry);
        // isPro is the value cached at construction.
        if (this.isPro && entry.getResourcesAllocated() != null && entry.getResourcesAllocated().size() > 0) {
            ResourceRepository rm = new ResourceRepository(this.context);
            // First the taken rows of each allocated resource are cleared, whichever party holds
            // them, so that after the marking loop this party holds each resource.
            for (String resourceId : entry.getResourcesAllocated()) {
                int resourcePk = rm.getResourcePkByResourceId(resourceId);
                String clauseTaken = "ISRESOURCETAKEN=1 AND R_FK=" + resourcePk;
                ContentValues values0 = new ContentValues();
                values0.put("ISRESOURCETAKEN", (Integer)0);
                this.database.update("PARTYRESOURCEINFO", values0, clauseTaken, null);
            }
            // This party's rows become taken and seated at the same seated time, and each resource
            // gets the status whose value is 1, with its notes cleared, saved through
            // saveResourceAndLog.
            for (String resourceId : entry.getResourcesAllocated()) {
                int resourcePk = rm.getResourcePkByResourceId(resourceId);
                String whereClause = " P_FK=" + entry.getCapacity() + " AND R_FK=" + resourcePk;
                ContentValues values = new ContentValues();
                values.put("ISRESOURCETAKEN", (Integer)1);
                values.put("PARTYSTATUS", "seated");
                values.put("PARTYSEATEDDATE", Long.valueOf(seatedDate.getTime()));
                this.database.update("PARTYRESOURCEINFO", values, whereClause, null);
                ResourceItem reSourceItem = rm.getResourceByResourceId(resourceId);
                ResourceStatusStore rssStore = new ResourceStatusStore(this.context);
                reSourceItem.setNotes("");
                ResourceStatus resourceStatus = rssStore.findByStatusValue(1);
                reSourceItem.setStatusId(resourceStatus.getResourceStatusId());
                reSourceItem.setPlaceStatus(resourceStatus);
                rm.saveResourceAndLog(reSourceItem);
            }
            entry.setTakenResource(true);
            // saveResourceAssignments then rewrites the rows from the entry, which is now marked
            // as taken.
            this.saveResourceAssignments(entry);
            if (entry.getNotes() != null) {
                rm.updateNotesForParty(entry);
            }
        }
        if (notify) {
            PostRequest request = this.buildSeatPartyRequest(entry);
            if (this.skipNotification) {
                request.markSending();
            }
            AppLogger.info(this.context, "Seat/Serve Party API call", "AT:- Party status when seated/served [" + request.getParameters() + "]");
            this.apiSender.sendRequest(request);
        }
    }

    /**
     * Same default filter, ordering and duplicate handling as getActivePartyList, with a different
     * sort column. This reader sets fewer fields: quoted wait, read flag, remote flag, party
     * request, check-off, utilization and taken flag are not filled in, so callers should not rely
     * on them from this list.
     */
    public ArrayList<WaitlistEntry> getServedPartyList(String where, String selectString, String limit) {
        String qry;
        if (where.equals("")) {
            Date addedDateNow = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(addedDateNow);
            if (calendar.get(Calendar.HOUR_OF_DAY) < 4) {
                calendar = Calendar.getInstance();
                calendar.setTime(addedDateNow);
                calendar.add(Calendar.DATE, -1);
                addedDateNow = calendar.getTime();
            }
            Date setDate = new Date(addedDateNow.getYear(), addedDateNow.getMonth(), addedDateNow.getDate(), 4, 0, 0);
            where = "((status = 'waiting') OR ((status = 'seated') AND (seatedDate >= " + setDate.getTime() + ")) OR ((status = 'removed') AND (removeddate > " + setDate.getTime() + ")))";
        }
        ArrayList<WaitlistEntry> partyArray = new ArrayList<WaitlistEntry>();
        // The sort column is 2 for removed or seated, 1 for pending and 0 for any other status.
        qry = "SELECT *,CASE WHEN status= 'removed' OR status = 'seated' THEN 2 ELSE CASE WHEN status='pending' THEN 1 else 0 END END as sort from PARTY WHERE " + where;
        qry = limit != null && limit.length() > 0 ? qry + " order by " + selectString + " LIMIT 0," + limit : qry + " order by " + selectString;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Cursor cursor = this.database.rawQuery(qry, null);
        ArrayList<WaitlistEntry> filteredParties = new ArrayList<WaitlistEntry>();
        CustomerDao customerDao = new CustomerDao(this.context);
        WaitlistEntry wEntry;
        while (cursor.moveToNext()) {
            int noId = 0;
            wEntry = new WaitlistEntry();
            wEntry.setAdultFemales(cursor.getInt(3));
            wEntry.setAdultMales(cursor.getInt(4));
            wEntry.setChildFemales(cursor.getInt(5));
            wEntry.setChildMales(cursor.getInt(6));
            wEntry.setOldFemales(cursor.getInt(7));
            wEntry.setOldMales(cursor.getInt(8));
            wEntry.setUnknownPersons(cursor.getInt(9));
            wEntry.setAdults(cursor.getInt(24));
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                wEntry.setChildren(wEntry.getChildFemales() + wEntry.getChildMales());
                wEntry.setSeniors(wEntry.getOldFemales() + wEntry.getOldMales());
            } else {
                wEntry.setChildren(cursor.getInt(25));
                wEntry.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                wEntry.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            wEntry.setCapacity(cursor.getInt(0));
            wEntry.setAddedDate(new Date(cursor.getLong(1)));
            wEntry.setColorStatus(cursor.getInt(2));
            long timeToBeAdded = cursor.getLong(11);
            if (timeToBeAdded == 0L) {
                wEntry.setEstimatedArrivalTime(null);
            } else {
                wEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                wEntry.setModifiedDate(null);
            } else {
                wEntry.setModifiedDate(new Date(timeToSet));
            }
            wEntry.setName(cursor.getString(13));
            wEntry.setNotes(cursor.getString(14));
            wEntry.setEntryId(String.valueOf(cursor.getLong(16)));
            if (cursor.getLong(16) <= 0L) {
                noId = 1;
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                wEntry.setRemovedDate(null);
            } else {
                wEntry.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                wEntry.setSeatedDate(null);
            } else {
                wEntry.setSeatedDate(new Date(timeToSet));
            }
            wEntry.setSize(cursor.getInt(20));
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        wEntry.setPerklistContact(true);
                        wEntry.setPerklistContactId(perkContactId);
                    } else {
                        wEntry.setPerklistContact(false);
                        wEntry.setPerklistContactId("");
                    }
                } else {
                    wEntry.setPerklistContact(false);
                    wEntry.setPerklistContactId("");
                }
            } else {
                wEntry.setPerklistContact(false);
                wEntry.setPerklistContactId("");
            }
            wEntry.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            wEntry.setSmsNotification(cursor.getString(21));
            wEntry.setRecentReceivedMessage(cursor.getString(34));
            wEntry.setStatus(cursor.getString(22));
            wEntry.setTable(cursor.getString(23));
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(wEntry.getCapacity());
            ArrayList<String> assignedResources2 = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResources2.add(resource.getResourceId());
            }
            wEntry.setResourcesAllocated(assignedResources2);
            wEntry.setAssignedResources(assignedResources);
            wEntry.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            wEntry.setNotificationHistory(this.notificationScheduler.getNotifications(wEntry));
            String requestSource = cursor.getString(29);
            wEntry.setRequestSource(cursor.getString(35));
            if (!(requestSource == null || requestSource.isEmpty())) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    wEntry.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    wEntry.setPartyResourceInfo(cursor.getString(30));
                }
            }
            if (cursor.getLong(33) > 0L) {
                wEntry.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            if (cursor.getLong(36) > 0L) {
                wEntry.setResourceCount((int)cursor.getLong(36));
            } else {
                wEntry.setResourceCount(0);
            }
            wEntry.setNotificationState(this.getNotificationStatus(wEntry));
            wEntry.setComment(this.getStatusText(wEntry));
            if (wEntry.getEstimatedArrivalTime() != null) {
                wEntry.setHidden(this.isChangedByCustomer(wEntry));
            }
            partyArray.add(wEntry);
            if (noId == 0) continue;
            filteredParties.add(wEntry);
        }
        cursor.close();
        ArrayList<WaitlistEntry> removeParties = new ArrayList<WaitlistEntry>();
        for (WaitlistEntry fEntry : filteredParties) {
            for (WaitlistEntry wEntry2 : partyArray) {
                if (!(Math.floor(fEntry.getAddedDate().getTime() / 1000L) == Math.floor(wEntry2.getAddedDate().getTime() / 1000L) && !fEntry.getEntryId().equalsIgnoreCase(wEntry2.getEntryId()) && fEntry.getName().equalsIgnoreCase(wEntry2.getName()) && fEntry.getSize() == wEntry2.getSize())) continue;
                removeParties.add(fEntry);
            }
        }
        partyArray.removeAll(removeParties);
        return partyArray;
    }

    /**
     * Parties joined to their PARTYRESOURCEINFO rows, with ETA set and the caller's SQL condition,
     * ordered by ETA. There is no DISTINCT, so a party appears once per matching resource row.
     * getReservationGrid uses it to find parties spread over several resources.
     */
    public ArrayList<WaitlistEntry> getPartiesByResourceQuery(String where) {
        WaitlistEntry wEntry;
        ArrayList<WaitlistEntry> partyArray = new ArrayList<WaitlistEntry>();
        String qry = "Select PARTY.* from PARTY,PARTYRESOURCEINFO Where PARTY.P_PK=PARTYRESOURCEINFO.P_FK and PARTY.ETA is NOT null and " + where + " Order by PARTY.ETA";
        Cursor cursor = this.database.rawQuery(qry, null);
        ArrayList<WaitlistEntry> filteredParties = new ArrayList<WaitlistEntry>();
        while (cursor.moveToNext()) {
            int noId = 0;
            wEntry = new WaitlistEntry();
            wEntry.setCapacity(cursor.getInt(0));
            wEntry.setAddedDate(new Date(cursor.getLong(1)));
            wEntry.setColorStatus(cursor.getInt(2));
            wEntry.setAdultFemales(cursor.getInt(3));
            wEntry.setAdultMales(cursor.getInt(4));
            wEntry.setChildFemales(cursor.getInt(5));
            wEntry.setChildMales(cursor.getInt(6));
            wEntry.setOldFemales(cursor.getInt(7));
            wEntry.setOldMales(cursor.getInt(8));
            wEntry.setUnknownPersons(cursor.getInt(9));
            wEntry.setEstimatedWait(cursor.getInt(10));
            long timeToBeAdded = cursor.getLong(11);
            if (timeToBeAdded == 0L) {
                wEntry.setEstimatedArrivalTime(null);
            } else {
                wEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                wEntry.setModifiedDate(null);
            } else {
                wEntry.setModifiedDate(new Date(timeToSet));
            }
            wEntry.setName(cursor.getString(13));
            wEntry.setNotes(cursor.getString(14));
            if (cursor.getInt(15) == 0) {
                wEntry.setNotificationRead(false);
            } else {
                wEntry.setNotificationRead(true);
            }
            wEntry.setEntryId(String.valueOf(cursor.getLong(16)));
            if (cursor.getLong(16) <= 0L) {
                noId = 1;
            }
            if (cursor.getInt(17) == 0) {
                wEntry.setRemotelyAdded(false);
            } else {
                wEntry.setRemotelyAdded(true);
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                wEntry.setRemovedDate(null);
            } else {
                wEntry.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                wEntry.setSeatedDate(null);
            } else {
                wEntry.setSeatedDate(new Date(timeToSet));
            }
            wEntry.setSize(cursor.getInt(20));
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        wEntry.setPerklistContact(true);
                        wEntry.setPerklistContactId(perkContactId);
                    } else {
                        wEntry.setPerklistContact(false);
                        wEntry.setPerklistContactId("");
                    }
                } else {
                    wEntry.setPerklistContact(false);
                    wEntry.setPerklistContactId("");
                }
            } else {
                wEntry.setPerklistContact(false);
                wEntry.setPerklistContactId("");
            }
            wEntry.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            wEntry.setSmsNotification(cursor.getString(21));
            wEntry.setRecentReceivedMessage(cursor.getString(34));
            wEntry.setStatus(cursor.getString(22));
            wEntry.setTable(cursor.getString(23));
            CustomerDao customerDao = new CustomerDao(this.context);
            wEntry.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            wEntry.setNotificationHistory(this.notificationScheduler.getNotifications(wEntry));
            wEntry.setAdults(cursor.getInt(24));
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                wEntry.setChildren(wEntry.getChildFemales() + wEntry.getChildMales());
                wEntry.setSeniors(wEntry.getOldFemales() + wEntry.getOldMales());
            } else {
                wEntry.setChildren(cursor.getInt(25));
                wEntry.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                wEntry.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            String requestSource = cursor.getString(29);
            wEntry.setRequestSource(cursor.getString(35));
            if (!(requestSource == null || requestSource.isEmpty())) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    wEntry.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    wEntry.setPartyResourceInfo(cursor.getString(30));
                }
            }
            String mPartyRequestId = cursor.getString(29);
            if (mPartyRequestId != null && mPartyRequestId.length() > 0) {
                wEntry.setPartyRequest(mPartyRequestId);
            }
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(wEntry.getCapacity());
            ArrayList<String> assignedResources2 = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResources2.add(resource.getResourceId());
            }
            wEntry.setResourcesAllocated(assignedResources2);
            wEntry.setAssignedResources(assignedResources);
            timeToSet = cursor.getLong(31);
            if (timeToSet == 0L) {
                wEntry.setCheckedOffTime(null);
            } else {
                wEntry.setCheckedOffTime(new Date(timeToSet));
            }
            wEntry.setResourceUtilizationTime(cursor.getLong(32));
            wEntry.setTakenResource(this.isResourceTaken(wEntry.getCapacity()));
            if (cursor.getLong(33) > 0L) {
                wEntry.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            if (cursor.getLong(36) > 0L) {
                wEntry.setResourceCount((int)cursor.getLong(36));
            } else {
                wEntry.setResourceCount(0);
            }
            wEntry.setNotificationState(this.getNotificationStatus(wEntry));
            wEntry.setComment(this.getStatusText(wEntry));
            if (wEntry.getEstimatedArrivalTime() != null) {
                wEntry.setHidden(this.isChangedByCustomer(wEntry));
            }
            partyArray.add(wEntry);
            if (noId == 0) continue;
            filteredParties.add(wEntry);
        }
        cursor.close();
        ArrayList<WaitlistEntry> removeParties = new ArrayList<WaitlistEntry>();
        for (WaitlistEntry fEntry : filteredParties) {
            for (WaitlistEntry wEntry2 : partyArray) {
                if (!(Math.floor(fEntry.getAddedDate().getTime() / 1000L) == Math.floor(wEntry2.getAddedDate().getTime() / 1000L) && !fEntry.getEntryId().equalsIgnoreCase(wEntry2.getEntryId()) && fEntry.getName().equalsIgnoreCase(wEntry2.getName()) && fEntry.getSize() == wEntry2.getSize())) continue;
                removeParties.add(fEntry);
            }
        }
        partyArray.removeAll(removeParties);
        return partyArray;
    }

    /**
     * One-way switch; nothing in this class sets it back.
     */
    public void setSkipNotification() {
        this.skipNotification = true;
    }

    /**
     * Parties linked to resources whose status is not removed or pending, filtered by the caller's
     * SQL condition, with DISTINCT so each party appears once. The estimated arrival field is
     * filled differently from the other readers, as described below.
     */
    ArrayList<WaitlistEntry> getPartiesForResources(String resourceCtr) {
        WaitlistEntry partyEntry;
        ArrayList<WaitlistEntry> partyArray = new ArrayList<WaitlistEntry>();
        String qry = "Select distinct PARTY.* from PARTY,PARTYRESOURCEINFO Where PARTY.P_PK=PARTYRESOURCEINFO.P_FK and PARTY.status<>'removed' and PARTY.status<>'pending' and " + resourceCtr;
        Cursor cursor = this.database.rawQuery(qry, null);
        // The loop ends by closing the cursor and returning once the cursor is exhausted.
        while (true) {
            if (!cursor.moveToNext()) {
                cursor.close();
                return partyArray;
            }
            partyEntry = new WaitlistEntry();
            partyEntry.setCapacity(cursor.getInt(0));
            partyEntry.setAddedDate(new Date(cursor.getLong(1)));
            partyEntry.setColorStatus(cursor.getInt(2));
            partyEntry.setAdultFemales(cursor.getInt(3));
            partyEntry.setAdultMales(cursor.getInt(4));
            partyEntry.setChildFemales(cursor.getInt(5));
            partyEntry.setChildMales(cursor.getInt(6));
            partyEntry.setOldFemales(cursor.getInt(7));
            partyEntry.setOldMales(cursor.getInt(8));
            partyEntry.setUnknownPersons(cursor.getInt(9));
            partyEntry.setEstimatedWait(cursor.getInt(10));
            long timeToBeAdded = cursor.getLong(11);
            // Status is read first because it decides which time goes into the arrival field.
            partyEntry.setStatus(cursor.getString(22));
            String status = cursor.getString(22);
            // Seated parties show their seat time; walk-ins without ETA get added time plus quoted wait.
            if (status.equals("seated")) {
                timeToBeAdded = cursor.getLong(19);
                partyEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            } else if (status.equals("waiting") && timeToBeAdded <= 0L) {
                // Added at 1,000,000 ms with a 25 minute quote gives 1,000,000 + 25 × 60,000 =
                // 2,500,000.
                timeToBeAdded = cursor.getLong(1) + (long)(cursor.getInt(10) * 60000);
                partyEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            } else if (timeToBeAdded == 0L) {
                partyEntry.setEstimatedArrivalTime(null);
            } else {
                partyEntry.setEstimatedArrivalTime(new Date(timeToBeAdded));
            }
            long timeToSet = cursor.getLong(12);
            if (timeToSet == 0L) {
                partyEntry.setModifiedDate(null);
            } else {
                partyEntry.setModifiedDate(new Date(timeToSet));
            }
            partyEntry.setName(cursor.getString(13));
            partyEntry.setNotes(cursor.getString(14));
            if (cursor.getInt(15) == 0) {
                partyEntry.setNotificationRead(false);
            } else {
                partyEntry.setNotificationRead(true);
            }
            partyEntry.setEntryId(String.valueOf(cursor.getLong(16)));
            if (cursor.getInt(17) == 0) {
                partyEntry.setRemotelyAdded(false);
            } else {
                partyEntry.setRemotelyAdded(true);
            }
            if ((timeToSet = cursor.getLong(18)) == 0L) {
                partyEntry.setRemovedDate(null);
            } else {
                partyEntry.setRemovedDate(new Date(timeToSet));
            }
            if ((timeToSet = cursor.getLong(19)) == 0L) {
                partyEntry.setSeatedDate(null);
            } else {
                partyEntry.setSeatedDate(new Date(timeToSet));
            }
            partyEntry.setSize(cursor.getInt(20));
            int perkContactIdIndex = cursor.getColumnIndex("PERK_CONTACT_ID");
            if (perkContactIdIndex >= 0) {
                String perkContactId = cursor.getString(perkContactIdIndex);
                if (perkContactId != null) {
                    if (!perkContactId.isEmpty()) {
                        partyEntry.setPerklistContact(true);
                        partyEntry.setPerklistContactId(perkContactId);
                    } else {
                        partyEntry.setPerklistContact(false);
                        partyEntry.setPerklistContactId("");
                    }
                } else {
                    partyEntry.setPerklistContact(false);
                    partyEntry.setPerklistContactId("");
                }
            } else {
                partyEntry.setPerklistContact(false);
                partyEntry.setPerklistContactId("");
            }
            partyEntry.setEstimatedServeDuration(cursor.getInt(cursor.getColumnIndex("ESTIMATE_SERVER_TIME")));
            partyEntry.setSmsNotification(cursor.getString(21));
            partyEntry.setRecentReceivedMessage(cursor.getString(34));
            partyEntry.setTable(cursor.getString(23));
            CustomerDao customerDao = new CustomerDao(this.context);
            partyEntry.setCustomer(customerDao.load(new Customer(cursor.getInt(28))));
            partyEntry.setNotificationHistory(this.notificationScheduler.getNotifications(partyEntry));
            partyEntry.setAdults(cursor.getInt(24));
            if (this.demographicsOption.equalsIgnoreCase("full")) {
                partyEntry.setChildren(partyEntry.getChildFemales() + partyEntry.getChildMales());
                partyEntry.setSeniors(partyEntry.getOldFemales() + partyEntry.getOldMales());
            } else {
                partyEntry.setChildren(cursor.getInt(25));
                partyEntry.setSeniors(cursor.getInt(26));
            }
            String sizeAllocationStackStr = cursor.getString(27);
            if (!(sizeAllocationStackStr == null || sizeAllocationStackStr.equals("") || sizeAllocationStackStr.equalsIgnoreCase("null"))) {
                partyEntry.setSizeAllocationStack(NoshUtils.parseIntStack(sizeAllocationStackStr));
            }
            String requestSource = cursor.getString(29);
            partyEntry.setRequestSource(cursor.getString(35));
            if (!(requestSource == null || requestSource.isEmpty())) {
                String parInfo = cursor.getString(30);
                if (parInfo == null || parInfo.isEmpty()) {
                    PartyRequestStore prs = new PartyRequestStore(this.context);
                    partyEntry.setPartyResourceInfo(prs.findByPartyRequestId(requestSource).getPartyAssign());
                } else {
                    partyEntry.setPartyResourceInfo(cursor.getString(30));
                }
            }
            String mPartyRequestId = cursor.getString(29);
            if (mPartyRequestId != null && mPartyRequestId.length() > 0) {
                partyEntry.setPartyRequest(mPartyRequestId);
            }
            ArrayList<ResourceItem> assignedResources = this.getResourcesForParty(partyEntry.getCapacity());
            ArrayList<String> assignedResourcesId = new ArrayList<String>();
            for (ResourceItem resource : assignedResources) {
                assignedResourcesId.add(resource.getResourceId());
            }
            partyEntry.setResourcesAllocated(assignedResourcesId);
            partyEntry.setAssignedResources(assignedResources);
            timeToSet = cursor.getLong(31);
            if (timeToSet == 0L) {
                partyEntry.setCheckedOffTime(null);
            } else {
                partyEntry.setCheckedOffTime(new Date(timeToSet));
            }
            partyEntry.setResourceUtilizationTime(cursor.getLong(32));
            partyEntry.setTakenResource(this.isResourceTaken(partyEntry.getCapacity()));
            if (cursor.getLong(33) > 0L) {
                partyEntry.setSmsNotificationDate(new Date(cursor.getLong(33)));
            }
            if (cursor.getLong(36) > 0L) {
                partyEntry.setResourceCount((int)cursor.getLong(36));
            } else {
                partyEntry.setResourceCount(0);
            }
            partyEntry.setNotificationState(this.getNotificationStatus(partyEntry));
            partyEntry.setComment(this.getStatusText(partyEntry));
            if (partyEntry.getEstimatedArrivalTime() != null) {
                partyEntry.setHidden(this.isChangedByCustomer(partyEntry));
            }
            partyArray.add(partyEntry);
        }
    }

    /**
     * Writes SMS_ANIMATE on a new background thread and returns null at once, so the caller cannot
     * tell when the write has happened.
     */
    public WaitlistEntry updateSmsAnimate(final int pk, final int val) {
        new Thread(){

            @Override
            public void run() {
                String whereClause = " P_Pk=" + pk;
                ContentValues values = new ContentValues();
                values.put("SMS_ANIMATE", Integer.valueOf(val));
                PartyDatabase.this.database.update("PARTY", values, whereClause, null);
            }
        }.start();
        return null;
    }

    /**
     * Maps each R_FK of the party to a ResourceItem. A failure is printed and the items read so
     * far are returned; a party with no rows gives an empty list.
     */
    public ArrayList<ResourceItem> getResourcesForParty(int partyPk) {
        ArrayList<ResourceItem> resources = new ArrayList<ResourceItem>();
        ResourceRepository em = new ResourceRepository(this.context);
        String whereClause = "P_FK = " + partyPk;
        try {
            Cursor cursor = this.database.query("PARTYRESOURCEINFO", new String[]{"R_FK"}, whereClause, null, null, null, null);
            while (cursor.moveToNext()) {
                resources.add(em.getResourceByPk(cursor.getInt(0)));
            }
            cursor.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * Index of an "H:mm" label in a list that starts with an empty string at index 0, followed by
     * today's slot labels from 0:00 until the day changes. With 15 minute steps "0:00" is 1 and
     * "9:15" is 38. A label that is not a slot, or a zero-padded one such as "09:15", gives −1.
     */
    public int findTimeSlotIndex(String targetTime) {
        int timeIncrement = this.prefs.getInt("time_inc", 4);
        int timeInc;
        if (timeIncrement == 0) {
            timeInc = 5;
        } else if (timeIncrement == 1) {
            timeInc = 10;
        } else if (timeIncrement == 2) {
            timeInc = 15;
        } else if (timeIncrement == 3) {
            timeInc = 20;
        } else if (timeIncrement == 4) {
            timeInc = 30;
        } else {
            timeInc = 60;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("H:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        ArrayList<String> timeSlots = new ArrayList<String>();
        timeSlots.add("");
        // Stops when the date rolls over, so the list follows the actual length of today and has
        // no next-midnight label.
        while (cal.get(Calendar.DAY_OF_MONTH) == day) {
            timeSlots.add(formatter.format(cal.getTime()));
            cal.add(Calendar.MINUTE, timeInc);
        }
        int idx = timeSlots.indexOf(targetTime);
        return idx;
    }

    /**
     * Writes only colorStatus for the party's key, logging first.
     */
    public void updateColorStatus(WaitlistEntry preEntry) {
        ContentValues entryValues = new ContentValues();
        entryValues.put("colorStatus", Integer.valueOf(preEntry.getColorStatus()));
        AppLogger.info(this.context, "Update Party Color Status", "AT:- Update Party color status in DB [" + entryValues.toString() + "]");
        this.database.update("PARTY", entryValues, "P_PK=" + preEntry.getCapacity(), null);
    }

    /**
     * Builds one day's reservation grid as a list of ItemTable rows: a header of slot times, a
     * totals row, then one row per resource or table. Waiting reservations are bucketed by ETA
     * into [slot start, next slot start). Each cell shows groups or a name as subtitle and people
     * as title, and a reservation also fills the following slots for its duration.
     */
    public ArrayList<ItemTable> getReservationGrid(String datestring, ArrayList<String> resourceIdsArray, Boolean byResource, int duration) {
        int tsint;
        int durationMins = 30;
        // Duration index to minutes: 1→5, 2→10, 3→15, 5→45, 6→60, then 7–14 step by 30 from 90 to
        // 300; 0, 4 and any other value keep 30.
        switch (duration) {
            case 1: {
                durationMins = 5;
                break;
            }
            case 2: {
                durationMins = 10;
                break;
            }
            case 3: {
                durationMins = 15;
                break;
            }
            case 5: {
                durationMins = 45;
                break;
            }
            case 6: {
                durationMins = 60;
                break;
            }
            case 7: {
                durationMins = 90;
                break;
            }
            case 8: {
                durationMins = 120;
                break;
            }
            case 9: {
                durationMins = 150;
                break;
            }
            case 10: {
                durationMins = 180;
                break;
            }
            case 11: {
                durationMins = 210;
                break;
            }
            case 12: {
                durationMins = 240;
                break;
            }
            case 13: {
                durationMins = 270;
                break;
            }
            case 14: {
                durationMins = 300;
                break;
            }
            default: {
                break;
            }
        }
        int timeIncrement = this.prefs.getInt("time_inc", 4);
        if (timeIncrement == 0) {
            tsint = 5;
        } else if (timeIncrement == 1) {
            tsint = 10;
        } else if (timeIncrement == 2) {
            tsint = 15;
        } else if (timeIncrement == 3) {
            tsint = 20;
        } else {
            tsint = timeIncrement == 4 ? 30 : 60;
        }
        boolean enableDurationDisplay = this.prefs.getBoolean("is_duration_rules_enabled", false);
        // A float, so the division below is not truncated: 90 minutes over 30 minute slots gives
        // ceil(3.0) = 3, and 45 over 30 gives ceil(1.5) = 2.
        float slotMinutes = tsint;
        // Number of slots a reservation of the chosen duration covers.
        double divider = Math.ceil(durationMins / slotMinutes);
        // One column per slot plus the label column: 30 minute slots give 1440 / 30 + 1 = 49.
        int segments = 1440 / tsint + 1;
        ArrayList<ItemTable> mdtableData = new ArrayList<ItemTable>();
        ItemTable mtableData = new ItemTable(segments);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm", Locale.US);
        SimpleDateFormat timeFormatter2 = new SimpleDateFormat("a", Locale.US);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // An unparseable date is only printed; the calendar then keeps the current day.
        try {
            Date workingDate = dateFormatter.parse(datestring);
            cal.setTime(workingDate);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        int selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        ItemTable.Cell mcell = mtableData.newCell();
        mcell.setSubtitle("");
        mcell.setTitle("");
        mtableData.setCell(0, mcell);
        int column = 1;
        ArrayList<Long> unixTimeStamps = new ArrayList<Long>();
        // Header cells: column 0 is blank, then one cell per slot with "h:mm" as subtitle and "am"
        // or "pm" as title. Each slot start is also kept in epoch seconds for bucketing.
        while (cal.get(Calendar.DAY_OF_MONTH) == selectedDay) {
            mcell = mtableData.newCell();
            mcell.setSubtitle(timeFormatter.format(cal.getTime()));
            mcell.setTitle(timeFormatter2.format(cal.getTime()).toLowerCase());
            mtableData.setCell(column, mcell);
            long unixTime = (long)Math.floor(cal.getTimeInMillis() / 1000L);
            unixTimeStamps.add(unixTime);
            cal.add(Calendar.MINUTE, tsint);
            ++column;
        }
        ArrayList<String> tablenosArray = new ArrayList<String>(resourceIdsArray);
        mdtableData.add(mtableData);
        ResourceRepository em = new ResourceRepository(this.context);
        // With no ids passed, the rows come from the resources returned by querySummaries when by
        // resource, or otherwise from the JSON array in the "tablenumbers" preference; bad JSON
        // leaves the list empty.
        if (tablenosArray.size() == 0) {
            if (byResource.booleanValue()) {
                ArrayList<ResourceItem> items = em.querySummaries("abc", 0L, "", "asc", "", 0).getPrimary();
                for (int p = 0; p < items.size(); ++p) {
                    tablenosArray.add(items.get(p).getResourceId());
                }
            } else {
                String tableNoStr = this.prefs.getString("tablenumbers", "").trim();
                if (tableNoStr.length() > 0) {
                    try {
                        JSONArray jArray = new JSONArray(tableNoStr);
                        for (int p = 0; p < jArray.length(); ++p) {
                            tablenosArray.add(jArray.get(p).toString());
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ItemTable totalsTable = new ItemTable(segments);
        SimpleDateFormat dtformatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        GregorianCalendar mcalender = new GregorianCalendar();
        try {
            mcalender.setTime(dtformatter.parse(datestring));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Day range in ms: from the start of the parsed day to 24 hours later.
        long startTime = mcalender.getTimeInMillis();
        mcalender.add(Calendar.HOUR, 24);
        long endTime = mcalender.getTimeInMillis();
        // ETA/1000 is integer division to seconds, so rows group by exact second.
        String qry = "Select PARTY.ETA/1000 as dt, Sum(PARTY.size) as parties,count(PARTY.size) as groups from PARTY WHERE  PARTY.status = 'waiting' and ETA >= " + startTime + " and ETA <" + endTime + " group by  dt";
        Cursor cursor = this.database.rawQuery(qry, null);

        // Per-ETA totals read from the grouped reservation queries.
        class DatePartyType {
            private long etaSeconds;
            private int people;
            private int groups;
            /**
             * R_FK from the per-row queries; it stays 0 for the totals query, which has no fourth
             * column.
             */
            private long resourcePk;

            private long getResourcePk() {
                return resourcePk;
            }

            private void setResourcePk(Long value) {
                resourcePk = value;
            }

            long getEtaSeconds() {
                return etaSeconds;
            }

            int getGroups() {
                return groups;
            }

            int getPeople() {
                return people;
            }

            void setEtaSeconds(Long value) {
                etaSeconds = value;
            }

            void setGroups(int value) {
                groups = value;
            }

            void setPeople(int value) {
                people = value;
            }
        }

        ArrayList<DatePartyType> dayplacepartyArray = new ArrayList<DatePartyType>();
        while (cursor.moveToNext()) {
            DatePartyType entry = new DatePartyType();
            entry.setEtaSeconds(cursor.getLong(0));
            entry.setPeople(cursor.getInt(1));
            entry.setGroups(cursor.getInt(2));
            dayplacepartyArray.add(entry);
        }
        mcell = mtableData.newCell();
        mcell.setSubtitle(NoshUtils.getTranslation("sort_all", this.context));
        totalsTable.setCell(0, mcell);
        for (int p = 0; p < unixTimeStamps.size(); ++p) {
            long strTime = unixTimeStamps.get(p).longValue();
            // With "total_column" set to 1, the totals window for slot p starts divider − 1 slots
            // earlier, so reservations still running are counted: with divider 3, slot 5 counts
            // from slot 3's start. Early slots without that many predecessors use their own start.
            int intervalsToSubtract = p - (int)divider + 1;
            if (this.prefs.getInt("total_column", 0) == 1 && intervalsToSubtract >= 0) {
                strTime = unixTimeStamps.get(intervalsToSubtract);
            }
            // The last slot ends at the end of the day.
            long etime = (long)Math.floor(endTime / 1000L);
            if (p < unixTimeStamps.size() - 1) {
                etime = unixTimeStamps.get(p + 1);
            }
            int totalSize = 0;
            int partySize = 0;
            for (DatePartyType entry : dayplacepartyArray) {
                if (entry.getEtaSeconds() < strTime || entry.getEtaSeconds() >= etime) continue;
                partySize += entry.getPeople();
                totalSize += entry.getGroups();
            }
            // Empty slots get no cell in the totals row.
            if (totalSize > 0) {
                mcell = mtableData.newCell();
                mcell.setSubtitle(String.valueOf(totalSize));
                mcell.setTitle(String.valueOf(partySize));
                totalsTable.setCell(p + 1, mcell);
            }
        }
        cursor.close();
        mdtableData.add(totalsTable);
        boolean showPartyNames = this.prefs.getBoolean("display_names_daily_cal_view", true);
        boolean resourceByroom = this.prefs.getBoolean("reservation_by_room", false);
        boolean showRoomSize = this.prefs.getBoolean("reservation_by_tablesize", false);
        RoomRepository roomrepo = new RoomRepository(this.context);
        ArrayList<SortableItem> mSortArray = new ArrayList<SortableItem>();
        for (int p = 0; p < tablenosArray.size(); ++p) {
            SortableItem mSortableItem = new SortableItem();
            if (byResource.booleanValue()) {
                mSortableItem.setTitle(tablenosArray.get(p));
                ResourceItem resItem = em.getResourceByResourceId(tablenosArray.get(p));
                mSortableItem.setCode(resItem.getDisplayName());
                mSortableItem.setPriority(resItem.getSize());
                mSortableItem.setCategory(roomrepo.getRoomNameForResource(tablenosArray.get(p)));
            } else {
                mSortableItem.setCode(tablenosArray.get(p));
            }
            mSortArray.add(mSortableItem);
        }
        // Sorting applies only by resource. "abc" as main type sorts by display name; otherwise
        // the sub type picks size or room ordering, ascending or descending by
        // "reserve_sorting_order_type". An unknown sub type leaves the order as listed.
        if (byResource.booleanValue()) {
            String rmst = this.prefs.getString("reserve_main_sorting_type", "abc");
            String rsst = this.prefs.getString("reserve_sub_sorting_type", "none");
            String roTy = this.prefs.getString("reserve_sorting_order_type", "asc");
            if (roTy.equalsIgnoreCase("asc")) {
                if (rmst.equalsIgnoreCase("abc")) {
                    Collections.sort(mSortArray, SortableItem.BY_CODE);
                } else if (rsst.equals("size_abc")) {
                    Collections.sort(mSortArray, SortableItem.BY_PRIORITY_CODE);
                } else if (rsst.equals("size_room")) {
                    Collections.sort(mSortArray, SortableItem.BY_PRIORITY_CATEGORY);
                } else if (rsst.equals("room_abc")) {
                    Collections.sort(mSortArray, SortableItem.BY_CATEGORY_CODE);
                } else if (rsst.equals("room_size")) {
                    Collections.sort(mSortArray, SortableItem.BY_CATEGORY_PRIORITY);
                }
            } else if (rmst.equalsIgnoreCase("abc")) {
                Collections.sort(mSortArray, SortableItem.BY_CODE_DESC);
            } else if (rsst.equals("size_abc")) {
                Collections.sort(mSortArray, SortableItem.BY_PRIORITY_CODE_DESC);
            } else if (rsst.equals("size_room")) {
                Collections.sort(mSortArray, SortableItem.BY_PRIORITY_DESC_CATEGORY);
            } else if (rsst.equals("room_abc")) {
                Collections.sort(mSortArray, SortableItem.BY_CATEGORY_DESC_CODE);
            } else if (rsst.equals("room_size")) {
                Collections.sort(mSortArray, SortableItem.BY_CATEGORY_DESC_PRIORITY);
            }
        }
        for (int ctr1 = 0; ctr1 < mSortArray.size(); ++ctr1) {
            ItemTable tableData2 = new ItemTable(segments);
            int resourcePk;
            if (byResource.booleanValue()) {
                resourcePk = em.getResourcePkByResourceId(mSortArray.get(ctr1).getTitle());
                qry = "Select PARTY.ETA/1000 as dt, Sum(PARTY.size) as parties,count(PARTY.size) as groups, PARTYRESOURCEINFO.R_FK as RFK from PARTY,PARTYRESOURCEINFO WHERE  PARTY.P_PK=PARTYRESOURCEINFO.P_FK and PARTY.status='waiting' and PARTYRESOURCEINFO.R_FK = " + resourcePk + " and ETA is not null and ETA>= '" + startTime + "' and ETA <" + endTime + " group by  dt ";
                cursor = this.database.rawQuery(qry, null);
                mcell = tableData2.newCell();
                String roomNameStr = mSortArray.get(ctr1).getCode();
                // With table size display on, the size is appended after a fixed separator, then "
                // - " and the room when room display is on as well; room display alone appends the
                // room after the same separator.
                if (showRoomSize) {
                    roomNameStr = roomNameStr + "janedoe" + mSortArray.get(ctr1).getPriority();
                    if (resourceByroom) {
                        String catStr = mSortArray.get(ctr1).getCategory();
                        if (!catStr.isEmpty()) {
                            roomNameStr = roomNameStr + " - " + catStr;
                        }
                    }
                } else if (resourceByroom) {
                    String catStr = mSortArray.get(ctr1).getCategory();
                    if (!catStr.isEmpty()) {
                        roomNameStr = roomNameStr + "janedoe" + catStr;
                    }
                }
                mcell.setSubtitle(roomNameStr);
                tableData2.setCell(0, mcell);
            } else {
                // Single quotes in the table name are doubled so that it stays a valid SQL string
                // literal.
                qry = "Select PARTY.ETA/1000 as dt, Sum(PARTY.size) as parties,count(PARTY.size) as groups,'0' as RFK  from PARTY WHERE TABLENUM = '" + mSortArray.get(ctr1).getCode().replace("'", "''") + "' and ETA is not null and PARTY.status='waiting' and ETA>= '" + startTime + "' and ETA <" + endTime + " group by  dt";
                cursor = this.database.rawQuery(qry, null);
                mcell = tableData2.newCell();
                mcell.setSubtitle(mSortArray.get(ctr1).getCode());
                tableData2.setCell(0, mcell);
                resourcePk = 0;
            }
            dayplacepartyArray = new ArrayList<DatePartyType>();
            while (cursor.moveToNext()) {
                DatePartyType entry = new DatePartyType();
                entry.setEtaSeconds(cursor.getLong(0));
                entry.setPeople(cursor.getInt(1));
                entry.setGroups(cursor.getInt(2));
                entry.setResourcePk(cursor.getLong(3));
                dayplacepartyArray.add(entry);
            }
            for (int ztr = 0; ztr < unixTimeStamps.size(); ++ztr) {
                long strTime = unixTimeStamps.get(ztr);
                long etime = (long)Math.floor(endTime / 1000L);
                if (ztr < unixTimeStamps.size() - 1) {
                    etime = unixTimeStamps.get(ztr + 1);
                }
                int totalSize = 0;
                long internalresourcePk = 0L;
                int partySize = 0;
                for (DatePartyType entry : dayplacepartyArray) {
                    if (entry.getEtaSeconds() < strTime || entry.getEtaSeconds() >= etime) continue;
                    partySize += entry.getPeople();
                    totalSize += entry.getGroups();
                    // Keeps the R_FK of the last matching group, which is used below to look up
                    // the parties in this slot.
                    internalresourcePk = entry.getResourcePk();
                }
                if (totalSize > 0) {
                    mcell = mtableData.newCell();
                    int serveDuration;
                    // Subtitle: with names hidden, the group count when there is more than one;
                    // with names shown and one group on a resource row, that party's name and
                    // serve duration; otherwise the group count when above one. The title is the
                    // people count.
                    if (!showPartyNames) {
                        if (totalSize > 1) {
                            mcell.setSubtitle(String.valueOf(totalSize));
                        }
                        serveDuration = 0;
                    } else if (totalSize == 1 && byResource.booleanValue()) {
                        String nameQry = "Select NAME, ESTIMATE_SERVER_TIME from PARTY,PARTYRESOURCEINFO WHERE PARTY.ETA is not null and PARTY.status='waiting' and PARTY.ETA/1000>= " + strTime + " and PARTY.ETA/1000 <" + etime + " AND PARTY.P_PK=PARTYRESOURCEINFO.P_FK AND PARTYRESOURCEINFO.R_FK = " + resourcePk;
                        Cursor nameCursor = this.database.rawQuery(nameQry, null);
                        if (nameCursor.moveToFirst()) {
                            mcell.setSubtitle(nameCursor.getString(0));
                            serveDuration = nameCursor.getInt(1);
                        } else {
                            serveDuration = 0;
                        }
                        nameCursor.close();
                    } else {
                        if (totalSize > 1) {
                            mcell.setSubtitle(String.valueOf(totalSize));
                        }
                        serveDuration = 0;
                    }
                    mcell.setTitle(String.valueOf(partySize));
                    mcell.setEnabled(Boolean.TRUE);
                    if (byResource.booleanValue()) {
                        // A party in this slot on this resource that holds more than one resource
                        // marks the cell "Split".
                        for (WaitlistEntry mentry : this.getPartiesByResourceQuery("PARTY.STATUS='waiting' and ETA/1000 < " + etime + "  and ETA/1000 >= " + strTime + " and R_FK=" + internalresourcePk)) {
                            if (mentry.getAssignedResources().size() <= 1) continue;
                            mcell.setHint("Split");
                        }
                    }
                    int cellColumn = ztr + 1;
                    tableData2.setCell(cellColumn, mcell);
                    // Cells covered: ceil(serve duration / slot) when duration rules are on and
                    // the party has a duration, else divider. Example: 75 minutes over 30 minute
                    // slots gives 3, so two blank enabled cells follow the marked one.
                    double localdivider = serveDuration > 0 && enableDurationDisplay ? Math.ceil(serveDuration / slotMinutes) : divider;
                    for (int ll = 1; ll < localdivider; ++ll) {
                        ItemTable.Cell mtcell = tableData2.newCell();
                        mtcell.setEnabled(Boolean.TRUE);
                        tableData2.setCell(cellColumn + ll, mtcell);
                    }
                }
            }
            cursor.close();
            mdtableData.add(tableData2);
        }
        return mdtableData;
    }

    /**
     * Builds the api/v2/editparty parameters. A selected entry is sent by party_id, a new one by
     * new_added_date in ms, and added_date carries whole seconds; both are passed through
     * Double.toString. It also adds status, name, quote, color, seated date, ETA in seconds or
     * "0", duration, contact, size, non-zero demographics, table, key, read flag, request id,
     * customer id unless isCopy, resources and a confirmation choice.
     */
    public List<NameValue> buildUpdateParams(WaitlistEntry entry, boolean isCopy) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        String addedDateStr = "0";
        String addedDateStr1 = "0";
        if (entry.getAddedDate() != null) {
            addedDateStr = Double.toString(entry.getAddedDate().getTime() / 1000L);
            addedDateStr1 = Double.toString(entry.getAddedDate().getTime());
        }
        if (entry.getSelected()) {
            params.add(new NameValue("party_id", entry.getEntryId()));
        } else {
            params.add(new NameValue("new_added_date", addedDateStr1));
        }
        if (entry.getStatus() != null) {
            if (!entry.getStatus().isEmpty()) {
                params.add(new NameValue("status", entry.getStatus()));
            }
        }
        params.add(new NameValue("added_date", addedDateStr));
        params.add(new NameValue("name", entry.getName()));
        params.add(new NameValue("estimated_wait", Integer.toString(entry.getEstimatedWait())));
        params.add(new NameValue("color_status", Integer.toString(entry.getColorStatus())));
        if (entry.getStatus() != null && entry.getStatus().equals("seated") && entry.getSeatedDate() != null) {
            String time = String.valueOf(entry.getSeatedDate().getTime());
            StringBuffer buffer = new StringBuffer(time);
            // Same seconds-with-fraction form as in buildSeatParams.
            buffer.insert(buffer.length() - 3, ".");
            String seatTime = new String(buffer);
            params.add(new NameValue("seated_date", seatTime));
        }
        if (entry.getEstimatedArrivalTime() != null) {
            String eta = NoshUtils.toSeconds(String.valueOf(entry.getEstimatedArrivalTime().getTime()));
            params.add(new NameValue("estimated_arrival_time", eta));
        } else {
            params.add(new NameValue("estimated_arrival_time", "0"));
        }
        if (entry.getEstimatedServeDuration() > 0) {
            params.add(new NameValue("estimatedDuration", String.valueOf(entry.getEstimatedServeDuration())));
        }
        if (entry.getCustomer().getEmail() != null) {
            params.add(new NameValue("email", entry.getCustomer().getEmail()));
        }
        params.add(new NameValue("notes", entry.getNotes()));
        if (entry.getCustomer().getPhoneNumber() != null) {
            if (entry.getCustomer().getPhoneNumber().isEmpty()) {
                params.add(new NameValue("phone", ""));
            } else {
                // The plan name has "plan" removed in three spellings, e.g. "UK Plan" → "UK". A
                // country code is used unless it is missing or the plan is us, usa or canada,
                // which get "+1": code 44 with number 7700 gives "(+44)7700", while a US plan
                // gives "+17700".
                String countryCodeTemp = this.prefs.getString("plan_name", "us").replace("plan", "").replace("Plan", "").replace("PLAN", "").trim();
                if (!(entry.getCustomer().getCountryCode() == null || entry.getCustomer().getCountryCode().isEmpty() || countryCodeTemp.equalsIgnoreCase("us") || countryCodeTemp.equalsIgnoreCase("usa") || countryCodeTemp.equalsIgnoreCase("canada"))) {
                    params.add(new NameValue("phone", "(+" + entry.getCustomer().getCountryCode() + ")" + entry.getCustomer().getPhoneNumber()));
                } else {
                    params.add(new NameValue("phone", "+1" + entry.getCustomer().getPhoneNumber()));
                }
            }
        }
        params.add(new NameValue("place_id", Long.toString(this.prefs.getLong("placeId", 0L))));
        params.add(new NameValue("size", Integer.toString(entry.getSize())));
        // Demographic fields are sent only when above zero.
        if (entry.getAdultFemales() > 0) {
            params.add(new NameValue("adult_females", Integer.toString(entry.getAdultFemales())));
        }
        if (entry.getAdultMales() > 0) {
            params.add(new NameValue("adult_males", Integer.toString(entry.getAdultMales())));
        }
        if (entry.getChildFemales() > 0) {
            params.add(new NameValue("child_females", Integer.toString(entry.getChildFemales())));
        }
        if (entry.getChildMales() > 0) {
            params.add(new NameValue("child_males", Integer.toString(entry.getChildMales())));
        }
        if (entry.getOldFemales() > 0) {
            params.add(new NameValue("old_females", Integer.toString(entry.getOldFemales())));
        }
        if (entry.getOldMales() > 0) {
            params.add(new NameValue("old_males", Integer.toString(entry.getOldMales())));
        }
        if (entry.getUnknownPersons() > 0) {
            params.add(new NameValue("unknown_persons", Integer.toString(entry.getUnknownPersons())));
        }
        if (entry.getAdults() > 0) {
            params.add(new NameValue("adult", Integer.toString(entry.getAdults())));
        }
        if (entry.getChildren() > 0) {
            params.add(new NameValue("child", Integer.toString(entry.getChildren())));
        }
        if (entry.getSeniors() > 0) {
            params.add(new NameValue("old", Integer.toString(entry.getSeniors())));
        }
        if (!(entry.getSizeAllocationStack() == null || entry.getSizeAllocationStack().size() <= 0)) {
            params.add(new NameValue("size_allocation_stack", entry.getSizeAllocationStack().toString()));
        }
        // With pro and resource management on, table is the name of the first allocated resource;
        // otherwise it is the stored table text.
        if (this.isPro && this.resourceManagementEnabled) {
            ResourceRepository em = new ResourceRepository(this.context);
            if (entry.getResourcesAllocated() != null && entry.getResourcesAllocated().size() > 0) {
                ArrayList<String> assignedResources = entry.getResourcesAllocated();
                params.add(new NameValue("table", em.getResourceNameByResourceId(assignedResources.get(0))));
            } else {
                params.add(new NameValue("table", entry.getTable()));
            }
        } else {
            params.add(new NameValue("table", entry.getTable()));
        }
        params.add(new NameValue("PARTY_PK", Integer.toString(entry.getCapacity())));
        String read = entry.getNotificationRead() ? "1" : "0";
        params.add(new NameValue("notificationread", read));
        String partyRequestId = entry.getPartyRequest();
        if (!(partyRequestId == null || partyRequestId.equals("null"))) {
            params.add(new NameValue("party_request_id", partyRequestId));
        }
        Customer currCustomer = entry.getCustomer();
        if (!(currCustomer == null || isCopy)) {
            String customerId = currCustomer.getCustomerId();
            if (!(customerId == null || customerId.equals("null"))) {
                params.add(new NameValue("customer_id", currCustomer.getCustomerId()));
            }
        }
        // Resource ids joined with commas, e.g. T1 and T2 give "T1,T2", sent together with the
        // party's resource info id.
        if (this.isPro && entry.getAssignedResources() != null) {
            int i = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (String mid : entry.getResourcesAllocated()) {
                if (i == 0) {
                    stringBuilder.append(mid);
                } else {
                    stringBuilder.append(",");
                    stringBuilder.append(mid);
                }
                ++i;
            }
            String resourcesStr = stringBuilder.toString();
            params.add(new NameValue("resources", resourcesStr));
            params.add(new NameValue("party_resource_info_id", entry.getPartyResourceInfo()));
        }
        // The confirmation choice is passed only when the setting is "ask_me" and the customer has
        // a phone or an email.
        if (this.prefs.getString("confirmation_text_setting", "off").equalsIgnoreCase("ask_me") && (!entry.getCustomer().getPhoneNumber().isEmpty() || !entry.getCustomer().getEmail().isEmpty())) {
            params.add(new NameValue("is_send_message", String.valueOf(entry.getSendConfirmation())));
        }
        return params;
    }

    /**
     * Returns the indexes of the given day's slots whose start is already before now. With 30
     * minute slots at 10:10 on that day it returns 0 to 20 (0:00 through 10:00); a past day gives
     * all 49 and a future day none. An unparseable date falls back to today.
     */
    public ArrayList<Integer> getAvailableTimeSlots(String datestring) {
        int timeIncrement = this.prefs.getInt("time_inc", 4);
        int slotsPerDay = 1440 / (timeIncrement == 0 ? 5 : timeIncrement == 1 ? 10 : timeIncrement == 2 ? 15 : timeIncrement == 3 ? 20 : timeIncrement == 4 ? 30 : 60);
        ArrayList<Integer> retTimeSlots = new ArrayList<Integer>();
        Date workingDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            workingDate = dateFormatter.parse(datestring);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        int ctr = 0;
        for (Date date : this.getTimeSlotsForDate(workingDate)) {
            if (date.before(new Date())) {
                retTimeSlots.add(ctr);
            }
            ++ctr;
        }
        if (this.prefs.getBoolean("business_timings", false)) {
            new BusinessHoursRepository(this.context);
            this.getTimeSlotLabels();
        }
        return retTimeSlots;
    }

    /**
     * Number of waiting walk-ins (no ETA or ETA 0); 0 when the query yields no row.
     */
    public int countWaiting() {
        Cursor mCursor = this.database.rawQuery("select count(*) from PARTY Where  status = 'waiting' AND (ETA is null or ETA = 0)", null);
        int returnVal = 0;
        if (mCursor.moveToFirst()) {
            returnVal = mCursor.getInt(0);
        }
        mCursor.close();
        return returnVal;
    }

    /**
     * Writes the editable fields of an existing party by its key; the modified date and customer
     * must be non-null. The ETA is written only when set, so it cannot be cleared here. For
     * reservations the "updated" history row is added before the update, so addHistoryEntry
     * compares the new ETA with the stored one.
     */
    public void updatePartyDetails(WaitlistEntry entry) {
        ContentValues entryValues = new ContentValues();
        entryValues.put("colorStatus", Integer.valueOf(entry.getColorStatus()));
        entryValues.put("modifiedDate", Long.valueOf(entry.getModifiedDate().getTime()));
        entryValues.put("name", entry.getName());
        entryValues.put("notes", entry.getNotes());
        entryValues.put("demoAdultFemales", Integer.valueOf(entry.getAdultFemales()));
        entryValues.put("ESTIMATE_SERVER_TIME", Integer.valueOf(entry.getEstimatedServeDuration()));
        entryValues.put("demoAdultMales", Integer.valueOf(entry.getAdultMales()));
        entryValues.put("demoChildFemales", Integer.valueOf(entry.getChildFemales()));
        entryValues.put("demoChildMales", Integer.valueOf(entry.getChildMales()));
        entryValues.put("demoOldFemales", Integer.valueOf(entry.getOldFemales()));
        entryValues.put("demoOldMales", Integer.valueOf(entry.getOldMales()));
        entryValues.put("demoUnknownPersons", Integer.valueOf(entry.getUnknownPersons()));
        entryValues.put("size", Integer.valueOf(entry.getSize()));
        entryValues.put("demoAdult", Integer.valueOf(entry.getAdults()));
        entryValues.put("demoChild", Integer.valueOf(entry.getChildren()));
        entryValues.put("demoOld", Integer.valueOf(entry.getSeniors()));
        if (entry.getSizeAllocationStack() != null) {
            entryValues.put("sizeAllocationStack", entry.getSizeAllocationStack().toString());
        }
        entryValues.put("tableNum", entry.getTable());
        entryValues.put("estimatedWait", Integer.valueOf(entry.getEstimatedWait()));
        entryValues.put("c_fk", Integer.valueOf(entry.getCustomer().getPk()));
        if (entry.getPartyRequest() != null && !entry.getPartyRequest().equalsIgnoreCase("null")) {
            entryValues.put("PARTY_REQUEST_ID", entry.getPartyRequest());
        }
        if (entry.getEstimatedArrivalTime() != null) {
            entryValues.put("eta", Long.valueOf(entry.getEstimatedArrivalTime().getTime()));
        }
        if (entry.getNotificationRead()) {
            entryValues.put("notificationRead", Integer.valueOf(1));
        } else {
            entryValues.put("notificationRead", Integer.valueOf(0));
        }
        String mPartyResourceInfoId = entry.getPartyResourceInfo();
        if (mPartyResourceInfoId != null && mPartyResourceInfoId.length() > 0) {
            entryValues.put("PARTYRESOURCEINFOID", mPartyResourceInfoId);
        }
        if (entry.getCheckedOffTime() != null) {
            entryValues.put("RESOURCECHECKOFFTIME", Long.valueOf(entry.getCheckedOffTime().getTime()));
        }
        if (entry.getResourceUtilizationTime() != 0L) {
            entryValues.put("RESOURCEUTILIZATIONTIME", Long.valueOf(entry.getResourceUtilizationTime()));
        }
        AppLogger.info(this.context, "Updating Party details in DB", "AT:- PartyDetailScreen, updation in DB [" + entryValues.toString() + "]");
        if (entry.getEstimatedArrivalTime() != null) {
            this.addHistoryEntry(entry, "updated");
        }
        this.database.update("PARTY", entryValues, "P_PK=" + entry.getCapacity(), null);
    }

    /**
     * Per-day summary between two "yyyy-MM-dd" strings, inclusive, over PARTY reservations and
     * PARTYREQUEST rows with an ETA, combined with UNION ALL and summed by local day. Columns: 0
     * day, 1 day of month, 2 weekday, 3 rows, 4 people, 5 waiting or pending rows, 6 waiting or
     * pending people, 7 removed, seated or declined rows.
     */
    public ArrayList<DayMessage> getDailyStats(String startDate, String endDate) {
        ArrayList<DayMessage> daymsgs = new ArrayList<DayMessage>();
        String qry = "Select dt, dispdate, servdayofweek, sum(cnt) as cn1, sum(sz) as sz1, sum(waitingcount) as wc1, sum(waitingcount1) as wc2, sum(removedcount) as rc from(\nSelect strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime') \nas dt, strftime('%d', ETA/1000, 'unixepoch','localtime') as dispdate,\ncase cast (strftime('%w', ETA/1000, 'unixepoch','localtime') as integer) \nwhen 0 then 'Sun'\nwhen 1 then 'Mon' \nwhen 2 then 'Tue' \nwhen 3 then 'Wed' \nwhen 4 then 'Thu' \nwhen 5 then 'Fri' \n  else 'Sat' end as servdayofweek,\ncount(*) as cnt ,Sum(size) as sz,\nsum (case when STATUS = 'waiting' THEN  1 ELSE 0 END) as waitingcount,\nsum (case when STATUS = 'waiting' THEN  size ELSE 0 END) as waitingcount1,\nsum (case when STATUS = 'removed' or STATUS = 'seated' THEN  1 ELSE 0 END) as removedcount\n from PARTY WHERE ETA is not null  and  \n strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and \n strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')<='" + endDate + "' \n GROUP By dt\n \n UNION ALL\n \n Select strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime') \nas dt, strftime('%d', ETA/1000, 'unixepoch','localtime') as dispdate,\ncase cast (strftime('%w', ETA/1000, 'unixepoch','localtime') as integer) \nwhen 0 then 'Sun'\nwhen 1 then 'Mon' \nwhen 2 then 'Tue' \nwhen 3 then 'Wed' \nwhen 4 then 'Thu' \nwhen 5 then 'Fri' \n  else 'Sat' end as servdayofweek,\n\ncount(*) as cnt ,Sum(size) as sz,\nsum (case when STATUS = 'pending' THEN  1 ELSE 0 END) as waitingcount,\nsum (case when STATUS = 'pending' THEN  size ELSE 0 END) as waitingcount1,\nsum (case when STATUS = 'declined'  THEN  1 ELSE 0 END) as removedcount\n from PARTYREQUEST WHERE ETA is not null  and  \n strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and \n strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')<='" + endDate + "' \n GROUP By dt ) Group by dt order by dt\n \n";
        Cursor cursor = this.database.rawQuery(qry, null);
        String statusName;
        while (cursor.moveToNext()) {
            DayMessage day = new DayMessage();
            day.setDate(cursor.getString(0));
            day.setDisplayDate(cursor.getString(1));
            day.setDayName(cursor.getString(2));
            day.setPartyCount(cursor.getInt(3));
            day.setPeopleCount(cursor.getInt(4));
            statusName = "mixed";
            // No waiting or pending people gives "all removed"; otherwise no removed, seated or
            // declined rows gives "all active", and anything else "mixed". Example: 4 rows, 2
            // waiting with 5 people and 2 seated give "mixed", sort order 2, max count 5.
            if (cursor.getInt(6) == 0) {
                statusName = "all removed";
                day.setSortOrder(cursor.getInt(5));
                day.setMaxCount(cursor.getInt(6));
                day.setMessage(statusName);
                daymsgs.add(day);
                continue;
            }
            if (cursor.getInt(7) == 0) {
                statusName = "all active";
            }
            day.setSortOrder(cursor.getInt(5));
            day.setMaxCount(cursor.getInt(6));
            day.setMessage(statusName);
            daymsgs.add(day);
        }
        cursor.close();
        return daymsgs;
    }

    /**
     * Maps each "yyyy-MM-dd" day to {"groups", "members"} for waiting reservations in the
     * inclusive range. typeRids is pasted after IN as an SQL list: with byRoom it keeps parties
     * linked to those resources with a PARTYETA in range, and without it parties whose TABLENUM is
     * in the list. Days without parties have no key.
     */
    public JSONObject getCalendarCounts(String startDate, String endDate, String typeRids, boolean byRoom) {
        Cursor cursor;
        JSONObject msg = new JSONObject();
        if (byRoom) {
            if (typeRids.isEmpty()) {
                cursor = this.database.rawQuery("Select strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime') as dt,count(*),Sum(size) from PARTY WHERE ETA is not null  and PARTY.status='waiting' and  strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')<='" + endDate + "'  GROUP By dt", null);
            } else {
                cursor = this.database.rawQuery("Select strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime') as dt,count(*),Sum(size) from PARTY WHERE ETA is not null  and PARTY.status='waiting' and  P_PK IN (select distinct P_FK from PARTYRESOURCEINFO WHERE R_FK IN " + typeRids + " and strftime('%Y-%m-%d', PARTYETA/1000, 'unixepoch','localtime')>='" + startDate + "' and strftime('%Y-%m-%d', PARTYETA/1000, 'unixepoch','localtime')<='" + endDate + "') and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')<='" + endDate + "'  GROUP By dt", null);
            }
        } else {
            cursor = typeRids.isEmpty() ? this.database.rawQuery("Select strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime') as dt,count(*),Sum(size) from PARTY WHERE ETA is not null  and PARTY.status='waiting' and  strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and strftime('%Y-%m-%d', ETA/1000, 'unixepoch','localtime')<='" + endDate + "'  GROUP By dt", null) : this.database.rawQuery("Select strftime('%Y-%m-%d', PARTY.ETA/1000, 'unixepoch','localtime') as dt,count(*),Sum(PARTY.size) from PARTY WHERE TABLENUM IN " + typeRids + " and PARTY.ETA is not null  and PARTY.status='waiting' and  strftime('%Y-%m-%d', PARTY.ETA/1000, 'unixepoch','localtime')>='" + startDate + "' and strftime('%Y-%m-%d', PARTY.ETA/1000, 'unixepoch','localtime')<='" + endDate + "'  GROUP By dt", null);
        }
        while (cursor.moveToNext()) {
            JSONObject dayjosn = new JSONObject();
            try {
                dayjosn.put("groups", cursor.getInt(1));
                dayjosn.put("members", cursor.getInt(2));
                msg.put(cursor.getString(0), dayjosn);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return msg;
    }

    /**
     * Chooses the notification button state. Non-waiting parties get "invisible". A waiting party
     * starts "enabled" when synced (id above 0), else "disabled". Missing phone or email for the
     * channel in play, several history conditions, and reservations not for today then lower it to
     * a disabled form; if it is still enabled, an orange or enabled variant is chosen and
     * "-animated" may be appended.
     */
    public String getNotificationStatus(WaitlistEntry party) {
        if (!party.getStatus().equalsIgnoreCase("waiting")) {
            return "invisible";
        }
        String comType = this.prefs.getString("res_notifi_text_email", "text");
        String secondCallType = this.prefs.getString("res_second_notifi_text_email", "text");
        // Walk-ins use text for the first notice and "seconCallText" for the second; reservations
        // use the two reservation settings.
        if (party.getEstimatedArrivalTime() == null) {
            secondCallType = this.prefs.getString("seconCallText", "text");
            comType = "text";
        }
        ArrayList<Notification2> notifications = party.getNotificationHistory();
        String notiStatus = "disabled";
        if (Long.parseLong(party.getEntryId()) > 0) {
            notiStatus = "enabled";
        }
        boolean hasReadyMessage = false;
        boolean hasDelayMessage = false;
        boolean hasEtaAddMessage = false;
        boolean hasDelayScheduleMessage = false;
        // Flags: a ready message sent (including a skipped email), a reminder sent, a ready email
        // scheduled, a reminder email scheduled.
        if (notifications != null) {
            for (Notification2 mNoti : notifications) {
                if (mNoti.getType().equalsIgnoreCase("table_ready") || mNoti.getType().equalsIgnoreCase("table_ready_email") || mNoti.getType().equalsIgnoreCase("table_ready_email_skipped")) {
                    hasReadyMessage = true;
                }
                if (mNoti.getType().equalsIgnoreCase("table_reminder_email_skipped") || mNoti.getType().equalsIgnoreCase("table_reminder_email") || mNoti.getType().equalsIgnoreCase("table_reminder_text") || mNoti.getType().equalsIgnoreCase("table_reminder_call")) {
                    hasDelayMessage = true;
                }
                if (mNoti.getType().equalsIgnoreCase("table_ready_email_scheduled")) {
                    Log.e("in_correct", "rightplace");
                    hasEtaAddMessage = true;
                }
                if (mNoti.getType().equalsIgnoreCase("table_reminder_email_scheduled")) {
                    hasDelayScheduleMessage = true;
                }
            }
        }
        // Only the first matching branch runs. Once a ready message has been sent, the first two
        // branches are skipped and the second channel is checked instead.
        if (comType.equalsIgnoreCase("text") && !hasReadyMessage) {
            if (party.getCustomer().getPhoneNumber() == null || party.getCustomer().getPhoneNumber().trim().isEmpty()) {
                // A missing phone with an email second channel, a customer email and no reminder
                // email scheduled gives "disabled-phonealert".
                if (secondCallType.equalsIgnoreCase("email") && !party.getCustomer().getEmail().isEmpty() && !hasDelayScheduleMessage) {
                    notiStatus = "disabled-phonealert";
                } else {
                    notiStatus = "disabled";
                }
                Log.e("cond", "1");
            }
        } else if (comType.equalsIgnoreCase("email") && !hasReadyMessage) {
            if (party.getCustomer().getEmail() == null || party.getCustomer().getEmail().trim().isEmpty()) {
                if ((secondCallType.equalsIgnoreCase("text") || secondCallType.equalsIgnoreCase("call")) && !party.getCustomer().getPhoneNumber().isEmpty()) {
                    notiStatus = "disabled-emailalert";
                } else {
                    notiStatus = "disabled";
                }
                Log.e("cond", "2");
            }
        } else if (secondCallType.equalsIgnoreCase("text") && !hasDelayMessage) {
            if (party.getCustomer().getPhoneNumber() == null || party.getCustomer().getPhoneNumber().trim().isEmpty()) {
                Log.e("cond", "3");
                notiStatus = "disabled";
            }
        } else if (secondCallType.equalsIgnoreCase("call") && !hasDelayMessage) {
            if (party.getCustomer().getPhoneNumber() == null || party.getCustomer().getPhoneNumber().trim().isEmpty()) {
                Log.e("cond", "4");
                notiStatus = "disabled";
            }
        } else if (secondCallType.equalsIgnoreCase("email") && !hasDelayMessage && (party.getCustomer().getEmail() == null || party.getCustomer().getEmail().trim().isEmpty())) {
            Log.e("cond", "5");
            notiStatus = "disabled";
        }
        // These overrides come after the channel checks: a scheduled ready email not yet sent, a
        // scheduled reminder after a ready message, or any sent reminder each give "disabled".
        if (hasEtaAddMessage && !hasReadyMessage) {
            Log.e("cond", "6");
            notiStatus = "disabled";
        }
        if (hasDelayScheduleMessage && hasReadyMessage) {
            Log.e("cond", "7");
            notiStatus = "disabled";
        }
        if (hasDelayMessage) {
            Log.e("cond", "8");
            notiStatus = "disabled";
        }
        // Reservations stay enabled only on their own calendar day; a reservation for tomorrow is
        // disabled.
        if (party.getEstimatedArrivalTime() != null) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTime(party.getEstimatedArrivalTime());
            selectedDay.set(Calendar.HOUR_OF_DAY, 0);
            selectedDay.set(Calendar.MINUTE, 0);
            selectedDay.set(Calendar.SECOND, 0);
            selectedDay.set(Calendar.MILLISECOND, 0);
            Date todayDate = today.getTime();
            Date selectedDayDate = selectedDay.getTime();
            if (!selectedDayDate.equals(todayDate)) {
                Log.e("cond", "9");
                notiStatus = "disabled";
            }
        }
        // Example: a synced walk-in with a phone, a sent table_ready and "seconCallText" = "call"
        // gives "orange-call", which becomes "orange-call-animated" when the last message is "2"
        // and unread. With nothing sent it is "enabled-text", or "enabled-email" for a reservation
        // whose first channel is not text.
        if (notiStatus.equalsIgnoreCase("enabled")) {
            if (hasReadyMessage && !hasDelayMessage) {
                if (party.getEstimatedArrivalTime() != null) {
                    String secondCallTemp = this.prefs.getString("res_second_notifi_text_email", "text");
                    if (secondCallTemp.equalsIgnoreCase("call")) {
                        notiStatus = "orange-call";
                    } else if (secondCallTemp.equalsIgnoreCase("text")) {
                        notiStatus = "orange-text";
                    } else {
                        notiStatus = "orange-email";
                    }
                } else {
                    String callTemp = this.prefs.getString("seconCallText", "call");
                    if (callTemp.equalsIgnoreCase("call")) {
                        notiStatus = "orange-call";
                    } else {
                        notiStatus = "orange-text";
                    }
                }
            } else if (!hasReadyMessage) {
                Date mConteStamp = party.getEstimatedArrivalTime();
                notiStatus = "enabled-text";
                if (mConteStamp != null) {
                    comType = this.prefs.getString("res_notifi_text_email", "text");
                    if (!comType.equalsIgnoreCase("text")) {
                        notiStatus = "enabled-email";
                    }
                }
            }
            // Any other non-empty last message, or a "2" that has been read, strips "-animated".
            if (!(party.getRecentReceivedMessage() == null || party.getRecentReceivedMessage().isEmpty())) {
                if (party.getRecentReceivedMessage().equals("2")) {
                    if (!party.getNotificationRead()) {
                        notiStatus = notiStatus + "-animated";
                    } else {
                        notiStatus = notiStatus.replace("-animated", "");
                    }
                } else {
                    notiStatus = notiStatus.replace("-animated", "");
                }
            }
        }
        return notiStatus;
    }

    /**
     * Builds the status line shown for a party. Removed, seated and declined parties get a
     * time-stamped label. Waiting parties get the latest customer reply if there is one, otherwise
     * a label for the last counted notification. Other statuses give an empty text.
     */
    public String getStatusText(WaitlistEntry party) {
        String comType = this.prefs.getString("res_notifi_text_email", "text");
        this.prefs.getString("res_second_notifi_text_email", "text");
        if (party.getEstimatedArrivalTime() == null) {
            this.prefs.getString("seconCallText", "text");
            comType = "text";
        }
        String statusText = "";
        // Removed: a customer cancellation shows "Customer cancelled", with the removed time when
        // known; otherwise the translated removed-at label, or plain "removed" without a removed
        // date.
        if (party.getStatus().equalsIgnoreCase("removed")) {
            if (party.getSmsNotification() != null && party.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                if (party.getRemovedDate() != null) {
                    statusText = "Customer cancelled : " + NoshUtils.formatTime12(party.getRemovedDate());
                } else {
                    statusText = "Customer cancelled";
                }
            } else if (party.getRemovedDate() != null) {
                statusText = NoshUtils.getTranslation("waitlist_history_removed_at", this.context).replace("[time]", NoshUtils.formatTime12(party.getRemovedDate()));
            } else {
                statusText = "removed";
            }
        }
        // Seated shows the translated seated-at label with the seated time.
        if (party.getStatus().equalsIgnoreCase("seated")) {
            statusText = NoshUtils.getTranslation("waitlist_history_seated_at", this.context).replace("[time]", NoshUtils.formatTime12(party.getSeatedDate()));
        }
        // Declined shows text only for the "customer_cancelled" and "auto" tags, with the removed
        // time appended when known.
        if (party.getStatus().equalsIgnoreCase("declined")) {
            statusText = "";
            if (party.getTag().equalsIgnoreCase("customer_cancelled")) {
                statusText = "customer cancelled";
            } else if (party.getTag().equalsIgnoreCase("auto")) {
                statusText = "auto removed";
            }
            if (party.getRemovedDate() != null && !statusText.isEmpty()) {
                statusText = statusText + " : " + NoshUtils.formatTime12(party.getRemovedDate());
            }
        }
        if (!party.getStatus().equalsIgnoreCase("waiting")) return statusText;
        // Replies "2" and "3" map to the coming soon and not joining labels after the reply time.
        // "label_text" appends the raw reply in quotes, and "fulltext" shows only the time and the
        // quoted reply. Example: reply "2" with "labels" gives the time followed by the coming
        // soon label.
        if (!(party.getRecentReceivedMessage() == null || party.getRecentReceivedMessage().isEmpty())) {
            String customerWaitTextResponse = this.prefs.getString("wait_text_response", "labels");
            if (party.getRecentReceivedMessage().equals("2")) {
                statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("coming_soon", this.context);
                if (customerWaitTextResponse.equalsIgnoreCase("label_text")) {
                    statusText = statusText + " :\"2\"";
                } else if (customerWaitTextResponse.equalsIgnoreCase("fulltext")) {
                    statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"2\"";
                }
            } else if (party.getRecentReceivedMessage().equals("3")) {
                statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("not_joining", this.context);
                if (customerWaitTextResponse.equalsIgnoreCase("label_text")) {
                    statusText = statusText + " :\"3\"";
                } else if (customerWaitTextResponse.equalsIgnoreCase("fulltext")) {
                    statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"3\"";
                }
            } else {
                // Other replies are labelled from the SMS state code; the label_text and fulltext
                // settings then replace the line with one that quotes the reply.
                String textResText = NoshUtils.getTranslation("label_text_reply", this.context);
                String otherText = "";
                if (party.getSmsNotification().equals("unknown_response")) {
                    otherText = textResText;
                } else if (party.getSmsNotification().equals("decided_not_to_join")) {
                    otherText = NoshUtils.getTranslation("not_joining", this.context);
                } else if (party.getSmsNotification().equals("need_a_few_minutes")) {
                    otherText = NoshUtils.getTranslation("coming_soon", this.context);
                }
                // When the reply label has a translation, the line starts with the time; without
                // one it starts with "text reply".
                if (textResText != null && !textResText.isEmpty()) {
                    statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + otherText;
                } else {
                    statusText = "text reply " + NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + otherText;
                }
                if (customerWaitTextResponse.equalsIgnoreCase("label_text") && party.getRecentReceivedMessage() != null && !party.getRecentReceivedMessage().isEmpty()) {
                    String textPrefix = "";
                    if (party.getSmsNotification().equals("decided_not_to_join")) {
                        textPrefix = " " + NoshUtils.getTranslation("not_joining", this.context);
                    } else if (party.getSmsNotification().equals("need_a_few_minutes")) {
                        textPrefix = " " + NoshUtils.getTranslation("coming_soon", this.context);
                    }
                    if (party.getSmsNotification().equals("unknown_response")) {
                        textPrefix = textResText;
                    }
                    statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " " + textPrefix + ":\"" + party.getRecentReceivedMessage() + "\"";
                }
                if (customerWaitTextResponse.equalsIgnoreCase("fulltext") && party.getRecentReceivedMessage() != null && !party.getRecentReceivedMessage().isEmpty()) {
                    statusText = NoshUtils.formatTime12(party.getSmsNotificationDate()) + " \"" + party.getRecentReceivedMessage() + "\"";
                }
            }
            return statusText;
        }
        if (party.getNotificationHistory() == null) return statusText;
        if (party.getNotificationHistory().size() <= 0) return statusText;
        ArrayList<Notification2> notifications = party.getNotificationHistory();
        Date notiDate = new Date();
        String notiType = "";
        long lastStamp = 0L;
        // Reminders only count when not older than the last counted notification; ready messages always count.
        for (Notification2 mNoti : notifications) {
            boolean nextNoti;
            // In list order: ready at 200, then reminder at 100, leaves the ready message counted,
            // since 100 < 200; reminder at 100, then ready at 50, counts the ready message,
            // because ready types skip the time check. Other types are ignored.
            if (mNoti.getType().equalsIgnoreCase("table_reminder_text")) {
                if (mNoti.getAddedDate().getTime() < lastStamp) {
                    nextNoti = false;
                } else {
                    notiDate = mNoti.getAddedDate();
                    notiType = "table_reminder_text";
                    nextNoti = true;
                }
            } else if (mNoti.getType().equalsIgnoreCase("table_reminder_call")) {
                if (mNoti.getAddedDate().getTime() < lastStamp) {
                    nextNoti = false;
                } else {
                    notiDate = mNoti.getAddedDate();
                    notiType = "table_reminder_call";
                    nextNoti = true;
                }
            } else if (mNoti.getType().equalsIgnoreCase("table_reminder_email")) {
                if (mNoti.getAddedDate().getTime() < lastStamp) {
                    nextNoti = false;
                } else {
                    notiDate = mNoti.getAddedDate();
                    notiType = "table_reminder_email";
                    nextNoti = true;
                }
            } else if (mNoti.getType().equalsIgnoreCase("table_reminder_email_skipped")) {
                if (mNoti.getAddedDate().getTime() < lastStamp) {
                    nextNoti = false;
                } else {
                    notiDate = mNoti.getAddedDate();
                    notiType = "table_reminder_email_skipped";
                    nextNoti = true;
                }
            } else if (mNoti.getType().equalsIgnoreCase("table_ready")) {
                notiDate = mNoti.getAddedDate();
                notiType = "table_ready";
                nextNoti = true;
            } else if (mNoti.getType().equalsIgnoreCase("table_ready_email")) {
                notiDate = mNoti.getAddedDate();
                notiType = "table_ready_email";
                nextNoti = true;
            } else if (!mNoti.getType().equalsIgnoreCase("table_ready_email_skipped")) {
                nextNoti = false;
            } else {
                notiDate = mNoti.getAddedDate();
                notiType = "table_ready_email_skipped";
                nextNoti = true;
            }
            if (nextNoti) {
                lastStamp = mNoti.getAddedDate().getTime();
            }
        }
        if (notiDate == null) return statusText;
        // Skipped types show the skipped-at text. Reminders add "(2)" when sent on the same
        // channel as the first notice: email reminders when comType is email, text reminders when
        // it is text. Ready messages show mailed-at or text-at, and call reminders show call-at.
        // With no counted notification the text stays empty.
        switch (notiType) {
            case "table_reminder_email_skipped":
            case "table_ready_email_skipped": {
                return NoshUtils.getTranslation("skipped_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
            }
            case "table_reminder_email": {
                statusText = NoshUtils.getTranslation("mailed_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
                if (comType.equalsIgnoreCase("email")) {
                    statusText = statusText + "(2)";
                }
                return statusText;
            }
            case "table_ready_email": {
                return NoshUtils.getTranslation("mailed_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
            }
            case "table_reminder_call": {
                return NoshUtils.getTranslation("call_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
            }
            case "table_reminder_text": {
                statusText = NoshUtils.getTranslation("text_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
                if (comType.equalsIgnoreCase("text")) {
                    statusText = statusText + "(2)";
                }
                return statusText;
            }
            case "table_ready": {
                return NoshUtils.getTranslation("text_at", this.context).replace("[time]", NoshUtils.formatTime12(notiDate));
            }
            default:
                break;
        }
        return statusText;
    }

}
