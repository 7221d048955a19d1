/*
 * Keeps waitlist notifications in the SQLite NOTIFICATION table, tied to a waitlist entry through
 * the P_FK column, which takes the entry's getCapacity() value. parseNotifications turns a server
 * JSON array into Notification2 objects. saveNotifications either updates each one by
 * notificationId and inserts it when no row matched, or deletes every row for the entry when the
 * list is empty. getNotifications reads the rows back ordered by ADDEDDATE. All three use the
 * database handle opened in the constructor, and saveNotifications first replaces the entry's
 * capacity with the party primary key, so later P_FK values come from that lookup.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;
import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * this class contains method to organize notification in SQLite
 * 
 * 
 */
public class NotificationStore {
	private SQLiteDatabase database = null;
	private Context context = null;

	public NotificationStore(Context prmInput) {
		context = prmInput;
		database = NoshListDatabaseHelper.getDatabase(context);
	}

	/**
	 * The added date must be set, because getTime() is called on it. P_FK takes the entry's
	 * capacity value, which saveNotifications has just set to the party key.
	 */
	private static ContentValues buildValues(Notification2 prmNotification2, WaitlistEntry prmWaitlistEntry) {
		ContentValues cv = new ContentValues();
		cv.put("notificationId", prmNotification2.getNotificationId());
		cv.put("type", prmNotification2.getType());
		cv.put("addedDate", prmNotification2.getAddedDate().getTime());
		cv.put("P_FK", prmWaitlistEntry.getCapacity());
		return cv;
	}

	/**
	 * Returns null rather than an empty list when no rows match or the query throws, so callers
	 * must check for null.
	 */
	public ArrayList getNotifications(WaitlistEntry prmWaitlistEntry) {
		ArrayList notifications = new ArrayList();
		try {
			// Columns are read by position from every column of the row: 0 as the position, 1 as
			// the date in milliseconds, 2 as the id and 3 as the type.
			Cursor dbCursor = database.query("NOTIFICATION", null, "P_FK="
					+ prmWaitlistEntry.getCapacity(), null, null, null,
					"ADDEDDATE");
			while (dbCursor.moveToNext()) {

				Notification2 notification = new Notification2();
				notification.setPosition(dbCursor.getInt(0));
				notification.setAddedDate(new Date(dbCursor.getLong(1)));
				// String.valueOf turns a NULL column into the text "null" instead of leaving the
				// field null.
				notification.setNotificationId(String.valueOf(dbCursor
						.getString(2)));
				notification.setType(String.valueOf(dbCursor.getString(3)));
				notifications.add(notification);
			}
			dbCursor.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
			StringWriter errors = new StringWriter();
			ioe.printStackTrace(new PrintWriter(errors));
			AppLogger.error(context, "Exception", "Details:- [ " + errors + " ]");
		}
		if (notifications.isEmpty())
			notifications = null;

		return notifications;
	}

	/**
	 * Every array element yields one Notification2, even one with none of the keys; missing or
	 * JSON-null keys keep the defaults. A JSONException ends the loop, and the items parsed so far
	 * are still returned.
	 */
	ArrayList parseNotifications(JSONArray prmJSONObject) {
		ArrayList notification_list = new ArrayList();

		try {
			for (int i = 0; i < prmJSONObject.length(); i++) {
				Notification2 notification = new Notification2();
				JSONObject notification_object = prmJSONObject.getJSONObject(i);
				if (notification_object.has("added_date")
						&& !notification_object.isNull("added_date")) {
					String connected_date = notification_object
							.getString("added_date");
					long converted_date = 0;
					if (connected_date != null
							&& connected_date.length() > 0
							&& !connected_date.equalsIgnoreCase("null")) {
						converted_date = Long
								.valueOf(NoshUtils.toMillis(connected_date));
						notification.setAddedDate(new Date(converted_date));
					}
				}
				if (notification_object.has("type_new")
						&& !notification_object.isNull("type_new")) {
					notification.setType(notification_object
							.getString("type_new"));
				}
				if (notification_object.has("id")
						&& !notification_object.isNull("id")) {
					notification.setNotificationId(notification_object
							.getString("id"));
				}
				notification_list.add(notification);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			StringWriter errors = new StringWriter();
			jsone.printStackTrace(new PrintWriter(errors));
			AppLogger.error(context, "JSONException", "Details:- [ " + errors
					+ " ]");
		} catch (Exception ioe) {
			ioe.printStackTrace();
			StringWriter errors = new StringWriter();
			ioe.printStackTrace(new PrintWriter(errors));
			AppLogger.error(context, "Exception", "Details:- [ " + errors + " ]");
		}

		return notification_list;
	}

	/**
	 * The caller's entry object keeps the replaced capacity. A non-empty list never deletes, so
	 * stored rows absent from the list remain. The update matches on notificationId alone, so an
	 * id already stored under another P_FK is rewritten rather than duplicated.
	 */
	void saveNotifications(ArrayList prmNotificationArrayList, WaitlistEntry prmWaitlistEntry) {
		PartyDatabase PartyDatabase = new PartyDatabase(context);

		prmWaitlistEntry.setCapacity(PartyDatabase.getPkFromPartyId(prmWaitlistEntry.getEntryId()));
		if (prmNotificationArrayList.isEmpty()) {
			database.delete("NOTIFICATION",
					"P_FK='" + prmWaitlistEntry.getCapacity() + "'",
					null);
		} else {
			Iterator<Notification2> it = prmNotificationArrayList.iterator();
			while (it.hasNext()) {
				Notification2 notification = it.next();
				ContentValues cv = buildValues(notification, prmWaitlistEntry);
				int check = database.update("NOTIFICATION", cv,
						"notificationId=?",
						new String[] { String.valueOf(notification.getNotificationId()) });
				if (check <= 0)
					database.insert("NOTIFICATION", null, cv);
			}
		}
	}
}
