/*
 * Keeps user alerts in the SQLite USERALERTS table. syncAlerts reconciles the table with a server
 * JSON array by expiring local alerts the server no longer sends and then updating or inserting
 * each server alert. queryAlerts and countUnread select alerts of type message or trigger_rating
 * whose SCHEDULE to EXPIRATION day range, in device local time, covers today. markAsRead and
 * markAllAsRead set READ and then broadcast "check_alerts" so listeners can refresh. SCHEDULE,
 * EXPIRATION and READ_DATE hold Unix seconds.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * this class contains method to organize user alerts in SQLite
 *
 */
public class UserAlertStore {

	private SQLiteDatabase database = null;
	private Context context = null;

	public UserAlertStore(Context prmInputContext) {
		database = NoshListDatabaseHelper.getDatabase(prmInputContext);
		context=prmInputContext;
	}
	
	/**
	 * alertFilter is used for listing and counting. The narrower messageFilter is used only by
	 * markAllAsRead, so trigger_rating alerts are not marked read there.
	 */
	final String alertFilter =	" (MESSAGE_TYPE = 'message' or MESSAGE_TYPE = 'trigger_rating') ";
	final String messageFilter = " (MESSAGE_TYPE = 'message') ";
														  
	
	public ArrayList getActiveAlerts(){
		return queryAlerts("active");
	}
	
	/**
	 * "all" and "active" apply the same date window and differ only in order: "all" also sorts by
	 * EXPIRATION descending. Any other value adds no filter beyond alertFilter and no ordering.
	 */
	public ArrayList queryAlerts(String prmIn){
		String query="";
		
		//DateTime filters
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 1);
		time.set(Calendar.MILLISECOND, 0);
		
		//UTC Time Zone
		long i= time.getTimeInMillis()/1000;
		
		//GMT Time Zone
		Calendar calGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// SimpleDateFormat formats in the default time zone, so strDate is today's device-local
		// date, which matches the 'localtime' modifier in the SQL. Zero-padded yyyy-MM-dd text
		// sorts like the date, so <= and >= compare whole days.
		String strDate = sdf.format(calGMT.getTime());
		
		// Unread rows (READ 0) come first. Titles not starting with a digit sort
		// case-insensitively; titles starting with a digit are cast to integers, which SQLite
		// orders before text, so "10" follows "9".
		if (prmIn.equalsIgnoreCase("all"))
			query=" AND  1 = 1 AND (strftime('%Y-%m-%d', SCHEDULE, 'unixepoch','localtime') <= '"+ strDate +"' " +
							  "AND strftime('%Y-%m-%d', EXPIRATION, 'unixepoch','localtime') >= '"+ strDate+"') " +
									  "order by READ, EXPIRATION DESC, SCHEDULE, ADDED_DATE, CASE WHEN MESSAGE_TITLE GLOB '[^0-9]*' THEN LOWER(MESSAGE_TITLE) ELSE cast(MESSAGE_TITLE AS INTEGER) END asc";
		else if(prmIn.equalsIgnoreCase("active"))
			query=" AND (strftime('%Y-%m-%d', SCHEDULE, 'unixepoch','localtime') <= '"+ strDate +"' " +
							  "AND strftime('%Y-%m-%d', EXPIRATION, 'unixepoch','localtime') >= '"+ strDate+"') " +
							  		"order by READ, SCHEDULE, ADDED_DATE, CASE WHEN MESSAGE_TITLE GLOB '[^0-9]*' THEN LOWER(MESSAGE_TITLE) ELSE cast(MESSAGE_TITLE AS INTEGER) END asc";
		
		ArrayList<UserAlert> userAlerts=new ArrayList();
		query="Select * from USERALERTS where " + alertFilter + " " + query;
		Cursor c=database.rawQuery(query, null);
		while(c.moveToNext()){
			UserAlert userAlert = new UserAlert();
			userAlert.setTitle(c.getString(c.getColumnIndex("MESSAGE_TITLE")));
			userAlert.setContent(c.getString(c.getColumnIndex("MESSAGE_CONTENT")));
			userAlert.setAction(c.getString(c.getColumnIndex("MESSAGE_ACTION")));
			userAlert.setLink(c.getString(c.getColumnIndex("MESSAGE_LINK")));
			userAlert.setType(c.getString(c.getColumnIndex("MESSAGE_TYPE")));
			userAlert.setRead(c.getInt(c.getColumnIndex("READ")));
			userAlert.setAlertId(c.getString(c.getColumnIndex("USERALERTID")));
			// SCHEDULE is stored in seconds, so it is multiplied by 1000 for Date. Dismissed is
			// always false here because no column supplies it.
			Date dtSchedule=new Date(); dtSchedule.setTime(c.getLong(c.getColumnIndex("SCHEDULE"))*1000);
			userAlert.setScheduleDate(dtSchedule);
			userAlert.setDismissed(0);
			userAlerts.add(userAlert);
		}
		c.close();
		
		
		return userAlerts;
	}
	
	public ArrayList getAllAlerts(){
		return queryAlerts("all");
	}
	
	/**
	 * Counts unread alerts in the same date window, returning 0 if no row comes back. The
	 * formatter again yields the local date, not the UTC one.
	 */
	public int countUnread(){
		//UTC Time Zone
		Calendar calGMT = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String strDate = sdf.format(calGMT.getTime());
		
		String query="Select count(AL_PK) as cnt from USERALERTS where " + alertFilter + " AND (strftime('%Y-%m-%d', SCHEDULE, 'unixepoch','localtime') <= '"+ strDate +"' AND strftime('%Y-%m-%d', EXPIRATION, 'unixepoch','localtime') >= '"+ strDate+"') and READ = 0";
		Cursor cursor = database.rawQuery(query, null);
		int _count  = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("cnt")) : 0;
		cursor.close();
		return _count;
	}
	
	/**
	 * Scan the local list, mark entries not coming from the server as read and expired,
	 * then update or insert the entries from the server
	 * 
	 * @param jsonArray  from server 
	 */
	public void syncAlerts(JSONArray jsonArray) {
		// First pass: each local row is checked against the whole JSON array by case-insensitive
		// alert_id. Rows with no match are expired through markAsRead, which broadcasts once per
		// row. An empty array expires every local alert.
		String query="SELECT * FROM USERALERTS";
		Cursor c=database.rawQuery(query, null);
		Boolean alertNotFoundInDb=false;
		String alertId="";
        while(c.moveToNext()){
        	alertId = c.getString(c.getColumnIndex("USERALERTID"));
        	alertNotFoundInDb=true;

            for (int i = 0; i < jsonArray.length(); i++) {
            	try {
            		if(alertId.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("alert_id"))){
            			alertNotFoundInDb=false;
            		}
				} catch (Exception ioe) {
					ioe.printStackTrace();
				}
            }
            if(alertNotFoundInDb){
            	markAsRead(alertId);
            }
        }
		c.close();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject JSONObjectAlert = jsonArray.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("MESSAGE_TITLE", JSONObjectAlert.getString("message_title"));
				cv.put("MESSAGE_CONTENT", JSONObjectAlert.getString("message_content"));
				cv.put("MESSAGE_ACTION", JSONObjectAlert.getString("message_action"));
                cv.put("MESSAGE_LINK", JSONObjectAlert.getString("message_link"));
                
                cv.put("MESSAGE_TYPE", JSONObjectAlert.getString("message_type"));

				cv.put("USERALERTID", JSONObjectAlert.getString("alert_id"));
				cv.put("ADDED_DATE", JSONObjectAlert.getLong("added_date"));
				cv.put("SCHEDULE", JSONObjectAlert.getLong("schedule_date"));

				// The update leaves EXPIRATION and READ untouched, so an existing alert keeps its
				// read state and any expiration set by markAsRead. EXPIRATION is written only on
				// insert. A missing key throws, and that element is skipped.
				int check = database.update("USERALERTS", cv,"USERALERTID=?", new String[] { JSONObjectAlert.getString("alert_id") });

				if (check <= 0){
					cv.put("EXPIRATION", JSONObjectAlert.getLong("expiration_date"));
					database.insert("USERALERTS", null, cv);
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * READ_DATE and EXPIRATION become now minus 86400 seconds. For example, 1,000,000 becomes
	 * 913,600, which puts the expiration day at yesterday, so the alert leaves every date-window
	 * query. The broadcast is sent even when no row matched.
	 */
	public void markAsRead(String prmAlertId){
		ContentValues cv = new ContentValues();
		
		//REad Date
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Date currentLocalTime = new Date();
		Calendar calendar = Calendar.getInstance(tz);
		long date_read= calendar.getTimeInMillis() / 1000;
		
		//Expire yesterday
		date_read= date_read - (24*60*60);
		
		cv.put("READ", 1);
		cv.put("READ_DATE", date_read);
		cv.put("EXPIRATION", date_read);
		database.update("USERALERTS", cv," USERALERTID = ?", new String[] { String.valueOf(prmAlertId) });
		
		NoshUtils.sendBroadcastAction(context,"check_alerts");
		
	}
	
	/**
	 * Sets READ and READ_DATE (now, in seconds) only for message-type alerts that are unread and
	 * inside today's window. Unlike markAsRead, EXPIRATION is unchanged, so these alerts stay
	 * listed but sort as read.
	 */
	public void markAllAsRead(){
		//Get list of unread alerts
		StringBuilder idsToExpire=new StringBuilder();
		
		String myQuery="Select * from USERALERTS where " + alertFilter + " and READ = 0 ";
		
		Cursor c=database.rawQuery(myQuery, null);
		while(c.moveToNext()){
			if(idsToExpire.length()>0){
				idsToExpire.append(",");
			}
			idsToExpire.append(c.getString(c.getColumnIndex("USERALERTID")));
		}
		c.close();
		
		TimeZone tz = TimeZone.getTimeZone( "UTC");
		Date currentLocalTime = new Date();
		Calendar calendar = Calendar.getInstance(tz);
		long date_read= calendar.getTimeInMillis() / 1000;
		
		//Today's date
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String strDate = sdf.format(time.getTime());
		
		ContentValues cv = new ContentValues();
		cv.put("READ", 1);
		cv.put("READ_DATE", date_read);
		
		database.update("USERALERTS", cv, messageFilter +
													 " AND (  " +
							                                   "(strftime('%Y-%m-%d', SCHEDULE, 'unixepoch','localtime') <= '"+ strDate +"' " +
													                    "AND strftime('%Y-%m-%d', EXPIRATION, 'unixepoch','localtime') >= '"+ strDate+"') " +
							                                   "AND READ = 0) ", null);	
		
		NoshUtils.sendBroadcastAction(context,"check_alerts");
	}
	

}
