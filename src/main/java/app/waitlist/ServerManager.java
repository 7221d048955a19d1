/*
 * Keeps a local SQLite record of waitlist servers (RESOURCESERVER) and of which server covers
 * which resource (SERVERLOGS), and queues matching requests to the remote API through
 * PostRequestStore. Local edits such as addServer, beginServerLog, endServerLog and updateServer
 * write the database first and then send a PostRequest. The sync methods apply JSON arrays from
 * the server back into the same tables and broadcast that data changed. A log row counts as open
 * while END_TIME is 0, and most reads and updates select open rows that way. In every CardItem
 * built here, Version holds S_PK and Description holds SERVERID.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmerex.list.NoshList.settings.ServerStatus;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerManager {
	
	/**
	 * Used for the preferences, the request store, the repositories and the broadcasts that every
	 * public method reaches.
	 */
	private Context context;
	
	/**
	 * Database handle obtained once from NoshListDatabaseHelper and shared by all queries in this
	 * class.
	 */
	private SQLiteDatabase db;
	
	public ServerManager(Context context) {
		db = NoshListDatabaseHelper.getDatabase(context);
		this.context = context;
	}
	
	/**
	 * Maps a CardItem onto RESOURCESERVER columns for addServer and updateServer. ADDED_DATE takes
	 * the item's created date in milliseconds when it has one, otherwise the current time in
	 * seconds; MODIFIED_DATE is always the current time in seconds.
	 */
	private ContentValues toContentValues(CardItem s) {
		Date addedDate = new Date();
		
		Long now = addedDate.getTime() / 1000L;
		
		ContentValues values = new ContentValues();
		
		if (s.getCreatedDate() != null) {
			addedDate = s.getCreatedDate();
			values.put("ADDED_DATE", addedDate.getTime());
		}
		else
		{
			values.put("ADDED_DATE", now);	
		}
		values.put("MODIFIED_DATE", now);
		values.put("NAME", s.getName());
		values.put("ENABLED", s.isActive() ? 1 : 0);
		values.put("DELETED", s.isFlagged() ? 1 : 0);
		// A null or empty colour becomes "#F0F0F0", and a colour without '#' gets one prefixed, so
		// "ff0000" is stored as "#ff0000".
		if (s.getHexColor() == null || s.getHexColor().isEmpty()) {
			values.put("COLOR_STATUS", "#" + "F0F0F0".replace("#",""));
		} else {
			values.put("COLOR_STATUS", s.getHexColor().contains("#") ? s.getHexColor() : "#" + s.getHexColor());
		}
				
		return values;
	}
	
	/**
	 * Looks up the SERVERID for a local S_PK and returns "" when no row matches; the result
	 * becomes the last path segment of the assign-server URLs.
	 */
	private String getServerId(long serverPk)
	{
		String serverid = "";

		String query = "Select SERVERID  FROM RESOURCESERVER WHERE S_PK =" + serverPk;
		
		Cursor res = db.rawQuery(query,null);
		
		if (res.moveToFirst()) {
			serverid = res.getString(res.getColumnIndex("SERVERID"));
		}
		
		res.close();
		
		return serverid;
	}
	
	/**
	 * Reverse lookup of S_PK for a SERVERID; returns 0 when no row matches, which makes
	 * syncServerLogs skip that log entry.
	 */
	private int getServerPk(String serverId)
	{
		int pk = 0;

		String query = "Select S_PK  FROM RESOURCESERVER WHERE SERVERID = ?";
		
		Cursor res = db.rawQuery(query, new String[] { String.valueOf(serverId) });
		
		if (res.moveToFirst()) {
			pk = res.getInt(res.getColumnIndex("S_PK"));
		}
		
		res.close();
		
		return pk;
	}
	
	/**
	 * Keeps at most one open log per resource. The grouped query finds resources with more than
	 * one row where END_TIME is 0, and for each one the delete removes every open row except the
	 * one whose SL_PK the grouped query reported, so a resource with 3 open logs loses 2 of them.
	 */
	private void removeDuplicateLogs()
	{
		String query = "SELECT * FROM (SELECT  R_FK, COUNT(R_FK) as cnt, START_TIME, SL_PK from serverlogs where END_TIME = 0 group by R_FK) as t1 where t1.cnt > 1 order by t1.cnt desc, t1.start_time DESC";
		Cursor cursor = db.rawQuery(query, null);

        String deletequery = "";

        while(cursor.moveToNext()) {
        	int pk = cursor.getInt(3);
            deletequery = "Delete from SERVERLOGS where R_FK = '"+cursor.getInt(0)
            + "' and END_TIME = 0 and SL_PK <> '" + pk + "' ";
            
            db.execSQL(deletequery);
        }
        cursor.close();
	}

	/**
	 * Inserts the server locally with a SERVERID taken from PostRequestStore.nextObjectId(), then
	 * queues an "add_new_server" request that carries the same id as its object id.
	 */
	public void addServer(CardItem s) {
		
		PostRequestStore prs = new PostRequestStore(context);
		
		String serverId = prs.nextObjectId();
		
		ContentValues values = toContentValues(s);
		values.put("SERVERID", serverId);
		db.insert("RESOURCESERVER", null, values);
		
		List<NameValue> pairs = new ArrayList<NameValue>();
		
		pairs.add(new NameValue("name",s.getName()));
		pairs.add(new NameValue("color_status", s.getHexColor()));
		pairs.add(new NameValue("active",String.valueOf(s.isActive())));
		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
		// The place id comes from preferences and falls back to 0 when it is missing, giving
		// "api/servers/0".
		String url = "api/servers/" + Long.toString(prefs.getLong("placeId",0));
		
		PostRequest post = new PostRequest(context, pairs, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), url, "add_new_server");
		
		post.setObjectId(serverId);
		
		post.setRestaurantData(false);
		
		prs.sendRequest(post);
	}

	/**
	 * Closes the open log that links this resource (its position as R_FK) to its current holder
	 * (the holder's version as S_FK), then queues an "assign_server_to_resource" request with
	 * method 2 for that pair. Returns without doing anything when the resource or its holder is
	 * null.
	 */
	public void endServerLog(ResourceItem r, boolean updateServer) {

		if (r == null || r.getHolder() == null)
			return;
		
		long rk = r.getPosition();

		long sk = r.getHolder().getVersion();

		Date now = new Date();
		
		ContentValues values = new ContentValues();
		values.put("END_TIME", now.getTime() / 1000L);
		String where = "R_FK=" + rk + " and END_TIME = 0 and S_FK="
				+ sk;

		db.update("SERVERLOGS", values, where, null);
		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
		String placeId = Long.toString(prefs.getLong("placeId",0));		
		
		List<NameValue> pairs = new ArrayList<NameValue>();
		
		String url = "api/resources/" + r.getResourceId() + "/servers/" + getServerId(sk);
		
		pairs.add(new NameValue("place_id",Long.toString(prefs.getLong("placeId",0))));
		PostRequest post = new PostRequest(context, pairs, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), url, "assign_server_to_resource");
		post.setObjectId("0");
		post.setMethod(2);
		post.setRestaurantData(false);
		
		PostRequestStore prs = new PostRequestStore(context);
		
		prs.sendRequest(post);
	}

	/**
	 * Builds one CardItem per enabled, undeleted server that has a positive numeric SERVERID, with
	 * statistics counted over a time window chosen by the "wait_total_served" preference. It then
	 * sorts by sortType; any value other than the three known ones keeps the SQL name order.
	 */
	public ArrayList getSortedServers(String sortType) {
		
		long selectedStartDate = 0;
		long selectedEndDate = 0;
		SharedPreferences settings = NoshListDatabaseHelper.getPreferences(context);
		String totalWaitPrefs = settings.getString("wait_total_served", "current_day"); 
		// The shift range is expected as "h:mm am - h:mm pm". For "11:30 am - 2:15 pm" the window
		// runs from 11:30 to 14:15 today, and "12:05 am" as a start becomes 00:05.
		if (totalWaitPrefs.equalsIgnoreCase("shifts"))
		{
			String currentServedTimeRange = NoshUtils.getCurrentServedTimeRange(context);
			if (currentServedTimeRange != null && !currentServedTimeRange.isEmpty())
			{
				String[] timeRangeSplit = currentServedTimeRange.split("-");
				String fromTime = timeRangeSplit[0].trim();
				int fromHour = 0;
				int fromMin = 0;
				
				String[] fromTimeArray = fromTime.split(" ");
				String fromAMPM = fromTimeArray[1];
				String[] fromTimeArr = fromTimeArray[0].split(":");
				fromHour = Integer.parseInt(fromTimeArr[0]);
				// A pm hour other than 12 gets 12 added, so 9 pm becomes 21, while 12 am as a
				// start time becomes hour 0.
				if (fromAMPM.equalsIgnoreCase("pm") && fromHour != 12)
					fromHour += 12;
				else if (fromAMPM.equalsIgnoreCase("am") && fromHour == 12)
					fromHour = 0;
				fromMin = Integer.parseInt(fromTimeArr[1]);
				
				String toTime = timeRangeSplit[1].trim();
				int toHour = 0;
				int toMin = 0;
				
				String[] toTimeArray = toTime.split(" ");
				String toAMPM = toTimeArray[1];
				String[] toTimeArr = toTimeArray[0].split(":");
				toHour = Integer.parseInt(toTimeArr[0]);
				// An end of "12:00 am" becomes hour 24. Calendar is lenient by default, so
				// HOUR_OF_DAY 24 rolls over to midnight of the next day, which lets a shift such
				// as "9:00 pm - 12:00 am" end after today.
				if (toAMPM.equalsIgnoreCase("pm") && toHour != 12)
					toHour += 12;
				else if (toAMPM.equalsIgnoreCase("am") && toHour == 12)
					toHour = 24;
				toMin = Integer.parseInt(toTimeArr[1]);
				
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,fromHour);
				cal.set(Calendar.MINUTE,fromMin);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);

				selectedStartDate = cal.getTimeInMillis();
				
				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,toHour);
				cal.set(Calendar.MINUTE,toMin);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);

				selectedEndDate = cal.getTimeInMillis();
			}
		}
		else if (totalWaitPrefs.equalsIgnoreCase("past_hours"))
		{
			int pastHour = settings.getInt("total_served_past_hours",24);
			
			int pastHourDiff = 0;
			
			int subtractVal = pastHourDiff - pastHour;
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.HOUR,subtractVal);
			selectedStartDate = cal.getTimeInMillis();

			Date today = new Date();
			cal = Calendar.getInstance();
			cal.setTime(today);
			selectedEndDate = cal.getTimeInMillis();
		}
		else //current day
		{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);

			selectedStartDate = cal.getTimeInMillis();
			
			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,23);
			cal.set(Calendar.MINUTE,59);
			cal.set(Calendar.SECOND,59);
			cal.set(Calendar.MILLISECOND,0);

			selectedEndDate = cal.getTimeInMillis();
		}
		
		ArrayList<CardItem> sortedServers = new ArrayList<CardItem>();

		// The GLOB matches names whose first character is not a digit, and those are ordered by
		// lowercase text; other names are cast to integers. SQLite orders integers before text, so
		// "10", "2", "Amy", "bob" come out as 2, 10, Amy, bob.
		String statusQuery = "Select * from RESOURCESERVER where DELETED = 0 and ENABLED = 1 and CAST(SERVERID AS INTEGER) > 0 " +
		"order by CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END asc";	

		Cursor res = db.rawQuery(statusQuery, null);
		
		ResourceStatsReader srr  = new ResourceStatsReader(context);
		
		while (res.moveToNext()) {
			CardItem si = new CardItem();
			si.setVersion(res.getInt(res.getColumnIndex("S_PK")));
			si.setName(res.getString(res.getColumnIndex("NAME")));
			if (res.getString(res.getColumnIndex("COLOR_STATUS")).isEmpty()) {
				si.setColor("#" + "F0F0F0");
			} else {
				String serverColor = res.getString(res.getColumnIndex("COLOR_STATUS"));
				si.setColor(serverColor.contains("#") ? serverColor : "#" + serverColor);
			}
			
			si.setDescription(res.getString(res.getColumnIndex("SERVERID")));
		
			int partyCount = 0;
			
			int totalpeoplecount = 0;
			
			// START_TIME is stored in seconds, so the millisecond window bounds are divided by
			// 1000 before they go into the SQL.
			long ststartdate = selectedStartDate / 1000L;
			
			long stenddate = selectedEndDate / 1000L;
			
			// Open logs in the window that are tied to a party, matched either by local key or by
			// PARTY_ID. Every row adds to partyCount, but a party's size is added to the people
			// total only the first time its P_PK appears.
			String uniquePartyQuery = "Select P_PK, size as people from SERVERLOGS,PARTY WHERE " +
			" START_TIME <= " + stenddate + " " +
			" AND START_TIME >= " + ststartdate + " AND END_TIME=0 AND ( P_PK=P_FK OR PARTY_ID = PARTYID) AND S_FK=" + 
			res.getInt(res.getColumnIndex("S_PK")) + " ";

			Cursor dres = db.rawQuery(uniquePartyQuery,null);
			
			ArrayList<Integer> suniquePartiesCount = new ArrayList<Integer>();
			
			while(dres.moveToNext()) {
				int pk = dres.getInt(0);
				partyCount++;
				if (!suniquePartiesCount.contains(pk))
				{
					suniquePartiesCount.add(pk);
					totalpeoplecount += dres.getInt(1);
				}
			}
			
			// Open logs that have no party, neither a P_FK nor a PARTY_ID, are counted once per
			// row, and the size of the linked resource is added to the people total.
			String resourceServerQuery = "Select R_PK, size as people from SERVERLOGS, RESOURCE WHERE " +
			" START_TIME <= " + stenddate + " " +
			" AND START_TIME >= " + ststartdate + " AND END_TIME=0 AND R_FK = RESOURCE.R_PK AND ( P_FK = 0 AND " + 
			"(PARTY_ID = '' or PARTY_ID IS NULL )  ) AND S_FK=" + 
			res.getInt(res.getColumnIndex("S_PK")) + " ";
			
			Cursor sres1 = db.rawQuery(resourceServerQuery,null);
			
			while(sres1.moveToNext())
			{
				partyCount++;
				totalpeoplecount += sres1.getInt(1);
			}
			
			sres1.close();
			
			// GridX holds the party count and GridY holds the people count, which is what
			// serverPartyComparator sorts on.
			si.setGridX(partyCount);
			
			si.setGridY(totalpeoplecount);
			
			dres.close();
			
			// SortIndex becomes the number of distinct resources (R_FK) with an open log in the
			// window; tableComparator sorts on it.
			String resourcequery = "Select R_FK from SERVERLOGS WHERE " +
			" START_TIME <= " + stenddate + " " +
			" AND START_TIME >= " + ststartdate + " AND END_TIME=0 AND S_FK=" + 
			res.getInt(res.getColumnIndex("S_PK")) + " ";

			Cursor resourceres = db.rawQuery(resourcequery,null);
			
			ArrayList<Integer> uniqueResourceCount = new ArrayList<Integer>();
			
			int resTotalServedCount = 0;
			
			while(resourceres.moveToNext()) {
				int pk = resourceres.getInt(0);
				if (!uniqueResourceCount.contains(pk))
				{
					uniqueResourceCount.add(pk);
					resTotalServedCount += 1;
				}
			}
			
			si.setSortIndex(resTotalServedCount);
			
			resourceres.close();
			
			// Latest START_TIME in the window, open or closed. DueDate gets it converted to
			// milliseconds and ElapsedMillis gets the raw seconds value; when the window has no
			// logs, max() is NULL, getInt reads it as 0, and both fields are cleared.
			String lastTimeQuery = "Select max(START_TIME) from SERVERLOGS WHERE " +
			" START_TIME <= " + stenddate + " " +
			" AND START_TIME >= " + ststartdate + " " +
			" AND S_FK=" + res.getInt(res.getColumnIndex("S_PK")) + " ";
			
			Cursor lastTimeRes = db.rawQuery(lastTimeQuery,null);
			
			if (lastTimeRes.moveToFirst()) {
				if (lastTimeRes.getInt(0) > 0) {
					long timeInMillis = (long)lastTimeRes.getInt(0) * 1000L;
					Date startTime = new Date(timeInMillis);
					si.setDueDate(startTime);
					si.setElapsedMillis(lastTimeRes.getInt(0));
				} else {
					si.setDueDate(null);
					si.setElapsedMillis(0);
				}
			} else {
				si.setDueDate(null);
				si.setElapsedMillis(0);
			}
			
			lastTimeRes.close();
			
			sortedServers.add(si);
		}

		res.close();
		
		if (sortType.equalsIgnoreCase("server_party"))
		Collections.sort(sortedServers, serverPartyComparator);
		else if (sortType.equalsIgnoreCase("last_time"))
		Collections.sort(sortedServers, lastTimeComparator);
		else if (sortType.equalsIgnoreCase("table"))
		Collections.sort(sortedServers, tableComparator);
		
		return sortedServers;
	}
	
	/**
	 * Returns all undeleted servers with enabled ones first, then the same name order as
	 * getSortedServers. When the context is the ServerStatus screen, only servers with a positive
	 * numeric SERVERID are included.
	 */
	public ArrayList getAllServers() {
		
		String addQuery = "";
		
		if (context instanceof ServerStatus)
		addQuery = " and CAST(SERVERID AS INTEGER) > 0 ";
		
		ArrayList<CardItem> servers = new ArrayList<CardItem>();

		String statusQuery = "Select * from RESOURCESERVER where DELETED = 0 " +
		addQuery+" order by ENABLED DESC, CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END asc";
		
		Cursor res = db.rawQuery(statusQuery, null);

		while (res.moveToNext()) {
			CardItem si = new CardItem();
			si.setVersion(res.getInt(res.getColumnIndex("S_PK")));
			Date addedDate = new Date();
			// ADDED_DATE is read as milliseconds.
			addedDate.setTime(res.getLong(res.getColumnIndex("ADDED_DATE")));
			si.setCreatedDate(addedDate);
			si.setName(res.getString(res.getColumnIndex("NAME")));
			if (res.getString(res.getColumnIndex("COLOR_STATUS")).isEmpty()) {
				si.setColor("#" + "F0F0F0");
			} else {
				String serverColor = res.getString(res.getColumnIndex("COLOR_STATUS"));
				si.setColor(serverColor.contains("#") ? serverColor : "#" + serverColor);
			}
			if (res.getInt(res.getColumnIndex("ENABLED")) == 0) {
				si.setActive(false);
			} else {
				si.setActive(true);
			}
			
			if (res.getInt(res.getColumnIndex("DELETED")) == 0) {
				si.setFlagged(false);
			} else {
				si.setFlagged(true);
			}			
			si.setDescription(res.getString(res.getColumnIndex("SERVERID")));
						
			servers.add(si);
		}

		res.close();

		return servers;
	}

	/**
	 * Returns the server on the first open log for resource rk whose server is enabled and not
	 * deleted, or null if there is none. Level holds R_FK.
	 */
	public CardItem getServerForResource(long rk) {

		CardItem si = null;

		String query = "Select S_PK, NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID, S_FK, R_FK, START_TIME, END_TIME  FROM RESOURCESERVER, SERVERLOGS"
				+ " WHERE R_FK = '" + rk + "' AND S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0";

		Cursor res = db.rawQuery(query, null);
		if (res.moveToFirst()) {
			si = new CardItem();

			si.setLevel(res.getInt(res.getColumnIndex("R_FK")));

			si.setVersion(res.getInt(res.getColumnIndex("S_PK")));

			String server_color = res.getString(res.getColumnIndex("SERVERSTATUS"));
			
			si.setColor(server_color.contains("#") ? server_color : "#" + server_color);
			
			si.setName(res.getString(res.getColumnIndex("SERVERNAME")));
			
			si.setDescription(res.getString(res.getColumnIndex("SERVERID")));
	
		}

		res.close();

		return si;
	}
	
	/**
	 * Ascending by SortIndex, the distinct resource count set in getSortedServers.
	 */
	public Comparator tableComparator = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			return compareByLevel((CardItem) arg0, (CardItem) arg1);
		}
		
		public int compareByLevel(CardItem u1, CardItem u2){
			if (u1.getSortIndex() == u2.getSortIndex())
				return 0;
			else if (u1.getSortIndex() < u2.getSortIndex())
				return -1;
			else
				return 1;
		}
	};
	
	/**
	 * Ascending by party count (GridX); equal counts are then ordered by people count (GridY).
	 */
	public Comparator serverPartyComparator = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			return compareByServerParty((CardItem) arg0, (CardItem) arg1);
		}
		
		public int compareByServerParty(CardItem u1, CardItem u2){
			if (u1.getGridX() == u2.getGridX())
			{
				if (u1.getGridY() < u2.getGridY())
					return -1;
				else if (u1.getGridY() > u2.getGridY())
					return 1;
				else
					return 0;
			}
			else if (u1.getGridX() < u2.getGridX())
				return -1;
			else
				return 1;
		}
	};
	
	/**
	 * Ascending by ElapsedMillis, which getSortedServers fills with the latest start time in
	 * seconds, so servers with no recent log (0) come first.
	 */
	public Comparator lastTimeComparator = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			return compareByLastTime((CardItem) arg0, (CardItem) arg1);
		}
		
		public int compareByLastTime(CardItem u1, CardItem u2){
			if (u1.getElapsedMillis() == u2.getElapsedMillis())
				return 0;
			else if (u1.getElapsedMillis() < u2.getElapsedMillis())
				return -1;
			else
				return 1;
		}
	};

	/**
	 * Ends the server log for every resource id in staleResources that is not also in
	 * freshResources. removeAll relies on equals, so both lists are expected to hold resource id
	 * strings. A lookup that finds no resource leads to a null, and endServerLog ignores it.
	 */
	public void releaseStaleResources(WaitlistEntry entry, ArrayList freshResources, ArrayList staleResources) {
		ArrayList rs = new ArrayList(staleResources);
		ArrayList ur = new ArrayList(freshResources);

		rs.removeAll(ur);
		
		ResourceRepository repository = new ResourceRepository(context);
		
		for (Object o : rs) {
			endServerLog(repository.getResourceByResourceId((String) o), true);
		}
	}
	
	/**
	 * Only runs when the "is_platinum" preference is set. It fills in the missing local party key
	 * on logs added in the last 1440 minutes (24 hours) that carry a PARTY_ID but have P_FK 0, and
	 * leaves a row alone when the party is not found locally (pk 0).
	 */
	public void fixPartyIds()
	{
		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
		boolean isPlat = prefs.getBoolean("is_platinum",false);
		
		if (!isPlat)
			return;
		
		PartyDatabase partyDatabase = new PartyDatabase(context);
		
		Date today = new Date();
		long startTime = today.getTime();
 
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -1440);

        long endtime = cal.getTimeInMillis();
		
		// ADDED_DATE on log rows is in seconds, hence both bounds are divided by 1000.
		String query = "Select * from SERVERLOGS where P_FK = 0 and PARTY_ID <> '' and " +  " ADDED_DATE >= " + endtime / 1000L + " AND ADDED_DATE <= " + startTime / 1000L;

		Cursor res = db.rawQuery(query, null);

		while (res.moveToNext()) {
			int slpk = res.getInt(res.getColumnIndex("SL_PK"));
			int pfk = partyDatabase.getPkFromPartyId(String.valueOf(res.getString(res.getColumnIndex("PARTY_ID"))));
			if (pfk > 0)
			{
				ContentValues values = new ContentValues();
				values.put("P_FK", pfk);
				db.update("SERVERLOGS", values, "SL_PK = " + slpk, null);
			}
		}
		res.close();	
	}

	/**
	 * Applies remote server/resource log entries to SERVERLOGS by matching LOG_ID with
	 * server_resource_log_id. Each entry is handled inside its own try, so a missing key or an
	 * unknown resource aborts only that entry. Afterwards duplicate open logs are pruned and a
	 * data-received broadcast is sent.
	 */
	public void syncServerLogs(JSONArray groups) {
		ResourceRepository resourceRepository = new ResourceRepository(context);
		PartyDatabase partyDatabase = new PartyDatabase(context);
		Date now = new Date();
		Long nowLong = now.getTime() / 1000L;
		for (int ix = 0; ix < groups.length(); ix++) {
			try {
				JSONObject obj = groups.getJSONObject(ix);
				
				String resourceId = obj.getString("resource_id");
				
				ResourceItem resourceItem = resourceRepository.getResourceByResourceId(resourceId);
				
				int serverPk = getServerPk(obj.getString("server_id"));
				
				int resourcePk = resourceItem.getPosition();
				
				int partyPk = 0;
				
				String partyId = "";
				
				// A positive party_id is kept as text in PARTY_ID and also resolved to a local
				// party key when one exists; otherwise P_FK is 0 and PARTY_ID is "".
				if (!obj.isNull("party_id") && obj.getLong("party_id") > 0)
				{
					long longPartyId =  obj.getLong("party_id");				
					partyId = String.valueOf(longPartyId);
					partyPk = partyDatabase.getPkFromPartyId(String.valueOf(longPartyId));
				}
				
				// Entries whose server or resource has no local row (key 0) are skipped.
				if (serverPk > 0 && resourcePk > 0) {
					
					ContentValues values = new ContentValues();
					values.put("ADDED_DATE", nowLong);
					
					values.put("MODIFIED_DATE", nowLong);
					
					values.put("R_FK", resourcePk);
					
					values.put("S_FK", serverPk);
					
					values.put("P_FK", partyPk);
					
					values.put("PARTY_ID", partyId);
					
					values.put("START_TIME", obj.getInt("added_date"));
					
					// An "ongoing" status is stored as END_TIME 0, which marks the log as open;
					// any other status copies end_time.
					if (obj.getString("status").equalsIgnoreCase("ongoing"))
					values.put("END_TIME", 0);
					else
					values.put("END_TIME", obj.getInt("end_time"));
					
					values.put("LOG_ID", String.valueOf(obj.getLong("server_resource_log_id")));
					
					long logId = obj.getLong("server_resource_log_id");
					
					Cursor cursor = db.query("SERVERLOGS", new String[] {
						"SL_PK"
					}, "LOG_ID = '" + logId + "' and END_TIME > 0 ", null, null, null, null);

					// If a local row with this LOG_ID is already closed, only its links are
					// refreshed and its START_TIME and END_TIME are left as they are. Otherwise
					// the whole row is updated, and it is inserted when no row has that LOG_ID.
					if (cursor.moveToNext())
					{
						ContentValues entryValue = new ContentValues();
						
						entryValue.put("MODIFIED_DATE", nowLong);
					
						entryValue.put("R_FK", resourcePk);
						
						entryValue.put("S_FK", serverPk);
						
						entryValue.put("P_FK", partyPk);
						
						entryValue.put("PARTY_ID", partyId);
						
						entryValue.put("LOG_ID", String.valueOf(obj.getLong("server_resource_log_id")));
						
						db.update("SERVERLOGS", entryValue, "LOG_ID='" + String.valueOf(logId) + "'", null);
					}
					else
					{
						if (db.update("SERVERLOGS", values, "LOG_ID='" + String.valueOf(logId) + "'", null) <= 0) {
							db.insert("SERVERLOGS", null, values);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		removeDuplicateLogs();
		
		NoshUtils.sendDataReceivedBroadcast(context);
	}

	/**
	 * Reconciles RESOURCESERVER with a remote server list. The first pass marks as deleted every
	 * local undeleted server with a positive SERVERID whose id is missing from the list. The
	 * second pass upserts each entry by SERVERID, and the method then broadcasts
	 * "servers_updated".
	 */
	public void syncServers(JSONArray groups) {

		String query = "SELECT * FROM RESOURCESERVER WHERE SERVERID > 0 AND DELETED = 0";

		Cursor res = db.rawQuery(query, null);

		while (res.moveToNext()) {
			String serverServerId = res.getString(res.getColumnIndex("SERVERID"));
			
			String sk = res.getString(res.getColumnIndex("S_PK"));
			
			// stays true while the local server is not in the received list
			boolean found = true;
			for (int ix = 0; ix < groups.length(); ix++) {
				try {
					JSONObject obj = groups.getJSONObject(ix);
					if (serverServerId.equalsIgnoreCase(obj.getString("id"))) {
						found = false;
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (found)
			{
				ContentValues values = new ContentValues();
				values.put("DELETED", true);
				db.update("RESOURCESERVER", values, "S_PK='" + sk + "'", null);
			}
		}
		
		res.close();

		for (int ix = 0; ix < groups.length(); ix++) {
			try {
				JSONObject obj = groups.getJSONObject(ix);
				Date now = new Date();
				ContentValues values = new ContentValues();				
				values.put("ADDED_DATE", obj.getInt("added_date"));
				
				values.put("NAME", obj.getString("name"));
				values.put("ENABLED", obj.getBoolean("active"));
				values.put("DELETED", false);
				
				values.put("COLOR_STATUS", obj.getString("color_status"));
				
				// This overwrites the colour put just above: an empty color_status is stored as
				// "#F0F0F0".
				if (obj.getString("color_status") == null || obj.getString("color_status").isEmpty()) {
					values.put("COLOR_STATUS", "#" + "F0F0F0".replace("#",""));
				} else {
					values.put("COLOR_STATUS", obj.getString("color_status"));
				}
				
				values.put("SERVERID", obj.getString("id"));
				
				// Update by SERVERID first and insert only when no row matched, so a repeated sync
				// never duplicates a server.
				if (db.update("RESOURCESERVER", values, "SERVERID = ?", new String[] { obj.getString("id") }) <= 0) {
					db.insert("RESOURCESERVER", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NoshUtils.sendBroadcastAction(context, "servers_updated");
	}

	/**
	 * Opens a new log linking serverId to the resource and queues the matching
	 * "assign_server_to_resource" request. If the resource is occupied (place status above 0) and
	 * held by a different server, that server's open log is closed first so the resource does not
	 * keep two open logs.
	 */
	public void beginServerLog(long serverId, int partyPk, ResourceItem resource, boolean notifyServerChange) {

		long rk = resource.getPosition();
		
		if (resource.getPlaceStatus().getValue() > 0 && resource.getHolder() != null && resource.getHolder().getVersion() != serverId)
		{
			endServerLog(resource, false);
		}

		Date now = new Date();
		ContentValues values = new ContentValues();

		values.put("ADDED_DATE", now.getTime() / 1000L);
		
		values.put("MODIFIED_DATE", now.getTime() / 1000L);
		
		values.put("R_FK", rk);
		
		// P_FK is only written for a positive party key; otherwise the column keeps its table
		// default.
		if (partyPk > 0)
		values.put("P_FK", partyPk);
		
		values.put("S_FK", serverId);
		
		values.put("START_TIME", now.getTime() / 1000L);
		
		values.put("END_TIME", 0);
		
		PostRequestStore prs = new PostRequestStore(context);
		
		// The same generated id becomes the row's LOG_ID and the request's object id, which ties
		// the local log to its queued request.
		String postId = prs.nextObjectId();
		
		values.put("LOG_ID", String.valueOf(postId));
		
		db.insert("SERVERLOGS", null, values);
		
		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
		String placeId = Long.toString(prefs.getLong("placeId",0));
		
		List<NameValue> pairs = new ArrayList<NameValue>();
		
		String url = "api/resources/" + resource.getResourceId() + "/servers/" + getServerId(serverId);
		
		pairs.add(new NameValue("place_id",Long.toString(prefs.getLong("placeId",0))));
		// The party_id parameter is added only when the resource has a primary reference.
		if (resource.getPrimaryRef() != null)
		{
			pairs.add(new NameValue("party_id", resource.getPrimaryRef().getEntryId()));
		}
		
		PostRequest post = new PostRequest(context, pairs, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), url, "assign_server_to_resource");
		
		post.setObjectId(postId);	
		
		post.setRestaurantData(false);
		
		prs.sendRequest(post);
	}
	
	/**
	 * Rewrites SERVERID from currentId to newId on the matching rows and tells listeners through a
	 * "servers_updated" broadcast.
	 */
	public void updateServerId(String currentId, String newId) {
		ContentValues values = new ContentValues();
		values.put("SERVERID", newId);
		
		db.update("RESOURCESERVER", values, "SERVERID = ?", new String[] { String.valueOf(currentId) });
		NoshUtils.sendBroadcastAction(context, "servers_updated");
	}

	/**
	 * Sets the party key and modified time on the open log for this server and resource; closed
	 * logs are left untouched.
	 */
	public void assignParty(long serverId, int partyId, ResourceItem resource) {
		ContentValues values = new ContentValues();

		values.put("MODIFIED_DATE", (new Date()).getTime() / 1000L);
		values.put("P_FK", partyId);
		
		db.update("SERVERLOGS", values, "S_FK = " + serverId + " AND r_fk =" + resource.getPosition() 
		+ " AND END_TIME = 0 ", null);		
	}

	/**
	 * Saves the edited fields locally by S_PK, then queues an update request with method 2 that
	 * carries the server id from the item's Description.
	 */
	public void updateServer(CardItem item) {
		ContentValues values = toContentValues(item);

		db.update("RESOURCESERVER", values, "S_PK='" + item.getVersion() + "'", null);
		
		// A server that is turned inactive or flagged as deleted has all of its open logs
		// (END_TIME <= 0) closed at the current time, so no resource stays assigned to it.
		if (!item.isActive() || item.isFlagged())
		{
			Date now = new Date();
			ContentValues serverLogVals = new ContentValues();
			
			serverLogVals.put("END_TIME", now.getTime() / 1000L);
			
			String where = "S_FK = " + item.getVersion() + " and END_TIME <= 0";
			db.update("SERVERLOGS", serverLogVals, where, null);
		}

		List<NameValue> pairs = new ArrayList<NameValue>();
		
		pairs.add(new NameValue("name",item.getName()));
		pairs.add(new NameValue("color_status", item.getHexColor()));
		pairs.add(new NameValue("active",String.valueOf(item.isActive())));
		pairs.add(new NameValue("deleted",String.valueOf(item.isFlagged())));
		pairs.add(new NameValue("server_id",String.valueOf(item.getDescription())));
		
		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
		String url = "api/servers/" + Long.toString(prefs.getLong("placeId",0));
		
		PostRequest post = new PostRequest(context, pairs, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), url);
		
		post.setObjectId(String.valueOf(0));
		
		post.setRestaurantData(false);
		
		post.setMethod(2);
		
		PostRequestStore prs = new PostRequestStore(context);
		
		prs.sendRequest(post);
	}
}
