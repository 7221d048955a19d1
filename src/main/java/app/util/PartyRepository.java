/*
 * Looks up the party occupying or waiting for a resource and builds a WaitlistEntry from it.
 * findPartyByResource first queries PARTYRESOURCEINFO for a party id, choosing the query by
 * status. It then reads that party's PARTY row by column position, loads its customer through
 * CustomerDao and its resource ids through loadResourcesForParty. The seated field is set by the
 * first query and copied into the entry after the second.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.ResourceRepository;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.WaitlistEntry;

public class PartyRepository {
   private Context context;
   // whether the last lookup was for a seated party
   private Boolean seated = Boolean.valueOf(false);

   public PartyRepository(Context context) {
      this.context = context;
   }

   /**
    * Collects resource ids for every link row of the party by mapping column 2 through
    * ResourceRepository; on a database error it returns whatever was gathered before the failure.
    */
   private ArrayList loadResourcesForParty(int partyId) {
      ArrayList resources = new ArrayList();
      SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(this.context);
      ResourceRepository resourceRepository = new ResourceRepository(this.context);
      String selection = "P_FK = " + partyId;
      Cursor cursor = null;

      try {
         cursor = db.query("PARTYRESOURCEINFO", null, selection, null, null, null, null);

         while(cursor.moveToNext()) {
            resources.add(resourceRepository.getResourceIdByPk(cursor.getInt(2)));
         }
      } catch (SQLException e) {
         e.printStackTrace();
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return resources;
   }

   public WaitlistEntry findPartyByResource(int resourceId, String status) {
      WaitlistEntry entry = new WaitlistEntry();
      SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(this.context);
      // Only the status is bound as an argument; the integer resource id is concatenated into the
      // selection.
      String[] statusArgs = new String[]{status};
      String selection = "R_FK = " + resourceId + " AND PARTYSTATUS = ?";
      Cursor cursor = null;
      int partyId;

      try {
         if(!status.equalsIgnoreCase("seated")) {
            // earliest arrival among parties with this status or still pending
            String pendingSelection = "R_FK = " + resourceId + " AND ( PARTYSTATUS = ? OR PARTYSTATUS = 'pending')";
            // An aggregate query yields one row even when nothing matches, so moveToFirst succeeds
            // and the id comes from that row's P_FK.
            cursor = db.query("PARTYRESOURCEINFO", new String[]{"MIN(ACTUALARRIVALDATE)", "P_FK"}, pendingSelection, statusArgs, null, null, null);
            this.seated = Boolean.FALSE;
         } else {
            // parties seated on this resource within the last six hours, latest first
            GregorianCalendar calendar = new GregorianCalendar();
            // The cutoff is compared as epoch milliseconds six hours back.
            calendar.add(Calendar.HOUR_OF_DAY, -6);
            // Example: with now at 1,000,000,000,000 ms the cutoff is 999,978,400,000, six hours
            // of 3,600,000 ms each earlier.
            String seatedSelection = selection + " AND ISRESOURCETAKEN=1 AND PARTYSEATEDDATE > " + calendar.getTime().getTime();
            cursor = db.query("PARTYRESOURCEINFO", new String[]{"PARTYSEATEDDATE", "P_FK"}, seatedSelection, statusArgs, null, null, "PARTYSEATEDDATE DESC");
            this.seated = Boolean.TRUE;
         }

         // Column 1 is P_FK in both projections; an empty seated result gives 0.
         partyId = cursor.moveToFirst() ? cursor.getInt(1) : 0;
      } catch (SQLException e) {
         e.printStackTrace();
         partyId = 0;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      // Zero means no party was found or the lookup failed, and the method returns null.
      if(partyId > 0) {
         try {
            // Fields are read by position, so this mapping depends on the PARTY table's column
            // order.
            cursor = db.query("PARTY", null, "P_PK=" + partyId, null, null, null, null);
            if(cursor.moveToNext()) {
               entry.setCapacity(cursor.getInt(0));
               entry.setAddedDate(new Date(cursor.getLong(1)));
               entry.setColorStatus(cursor.getInt(2));
               entry.setEstimatedWait(cursor.getInt(10));
               long etaTime = cursor.getLong(11);
               // A stored 0 timestamp means unset and becomes null.
               entry.setEstimatedArrivalTime(etaTime == 0L ? null : new Date(etaTime));
               long modifiedTime = cursor.getLong(12);
               entry.setModifiedDate(modifiedTime == 0L ? null : new Date(modifiedTime));
               entry.setName(cursor.getString(13));
               entry.setNotes(cursor.getString(14));
               entry.setEntryId(String.valueOf(cursor.getLong(16)));
               long removedTime = cursor.getLong(18);
               entry.setRemovedDate(removedTime == 0L ? null : new Date(removedTime));
               long seatedTime = cursor.getLong(19);
               entry.setSeatedDate(seatedTime == 0L ? null : new Date(seatedTime));
               entry.setSize(cursor.getInt(20));
               entry.setSmsNotification(cursor.getString(21));
               entry.setStatus(cursor.getString(22));
               entry.setTable(cursor.getString(23));
               entry.setAdults(cursor.getInt(24));
               entry.setChildren(cursor.getInt(25));
               entry.setSeniors(cursor.getInt(26));
               entry.setCustomer(new CustomerDao(this.context).load(new Customer(cursor.getInt(28))));
               String tags = cursor.getString(30);
               if(tags != null && tags.length() > 0) {
                  entry.setPartyResourceInfo(tags);
               }

               // Reflects which branch of the first query ran in this call.
               entry.setTakenResource(this.seated);
               entry.setResourcesAllocated(this.loadResourcesForParty(partyId));
               return entry;
            }

            // Null when the PARTY table has no row for the id.
            return null;
         } catch (SQLException e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               cursor.close();
            }

         }

         // Reached only after an error in the PARTY query, returning the entry with whatever
         // fields were set before it.
         return entry;
      }

      return null;
   }
}
