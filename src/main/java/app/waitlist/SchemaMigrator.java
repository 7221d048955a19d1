/*
 * Brings an older on-device SQLite schema up to date by running a fixed series of DDL steps, each
 * guarded by a check on the version the database was at. upgradeSchema tests the thresholds in
 * ascending order and does not stop after a match, so a database at version 20 gets every step
 * from 20 through 30 in turn. Later steps rely on tables made by earlier ones, so the blocks must
 * stay in this order. One step calls insertHoursOfDay to fill a lookup table right after creating
 * it.
 */
package app.waitlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SchemaMigrator {

	/**
	 * Fills HOURSOFDAY with 24 rows, one per hour, stored as two-character strings from "00" to
	 * "23". The table must already exist, which is why the caller creates it and its index first.
	 */
	private void insertHoursOfDay(SQLiteDatabase db) {
		ContentValues cv = null;
		String time = null;
		// For example, i = 7 becomes "07" and i = 15 stays "15", so the stored strings sort by
		// hour when compared as text.
		for (int i = 0; i < 24; i++) {
			// A new ContentValues on each pass means each insert carries only its own hour.
			cv = new ContentValues();
			// Two-digit, zero-padded hour
			if (i <= 9)
				time = "0" + i;
			else
				time = String.valueOf(i);

			cv.put("todayDate2_t", time);
			db.insert("HOURSOFDAY", null, cv);
		}

	}

	/**
	 * Runs every schema step whose threshold is at or above oldVersion. The first check is strict
	 * (< 8) while the rest use <=, so a database at version 8 skips the error-log table but still
	 * gets the ETA column.
	 */
	public void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 8) {
			// Creating a new table to hold error logging catched in the
			// application
			db.execSQL("CREATE TABLE ERRORDATA ( ER_PK INTEGER PRIMARY KEY AUTOINCREMENT, ERRORTYPE VARCHAR, ERRORCODE INTEGER, ERRORLEVEL VARCHAR, ERRORDESC VARCHAR, ERRORTIME INTEGER, ERRORCOUNT INTEGER, ERRORTRACE VARCHAR, ISEXECUTING INTEGER)");

			// Altering the already existing table to maintain the count for how
			// many times this request was been hit.
			db.execSQL("ALTER TABLE POSTREQUEST ADD COLUMN RETRYCOUNT INTEGER DEFAULT 0");

		}
		if (oldVersion <= 8)
			db.execSQL("ALTER TABLE PARTYREQUEST ADD COLUMN ETA INTEGER");

		// Creates the resource tables and adds resource columns to PARTY. This block must run
		// before the version-10, 11 and 27 steps, which alter or index these same tables.
		if (oldVersion <= 9) {
			// Table to hold Resources.
			db.execSQL("CREATE TABLE RESOURCE ( R_PK INTEGER PRIMARY KEY AUTOINCREMENT, NAME VARCHAR, SIZE INTEGER, ADDEDDATE INTEGER, MODIFIEDDATE INTEGER, NOTES VARCHAR, RESOURCEID VARCHAR, RESOURCESTATUSID VARCHAR, RSD_FK INTEGER, ENABLED INTEGER, FOREIGN KEY(RSD_FK) REFERENCES RESOURCESTATUSDETAIL(RSD_PK) ON DELETE CASCADE ON UPDATE CASCADE)");

			// Table to hold Resource Status Types.
			db.execSQL("CREATE TABLE RESOURCESTATUSDETAIL ( RSD_PK INTEGER PRIMARY KEY AUTOINCREMENT, NAME VARCHAR, STATUSVALUE INTEGER, ADDEDDATE INTEGER, MODIFIEDDATE INTEGER, RESOURCESTATUSID VARCHAR)");

			// Table to hold Resource to Party info.
			db.execSQL("CREATE TABLE PARTYRESOURCEINFO ( PRI_PK INTEGER PRIMARY KEY AUTOINCREMENT, P_FK INTEGER, R_FK INTEGER, PARTYSTATUS VARCHAR, ISRESOURCETAKEN INTEGER, PARTYSEATEDDATE INTEGER, PARTYETA INTEGER, ACTUALARRIVALDATE INTEGER, FOREIGN KEY(P_FK) REFERENCES PARTY(P_PK) ON DELETE CASCADE ON UPDATE CASCADE, FOREIGN KEY(R_FK) REFERENCES RESOURCE(R_PK) ON DELETE CASCADE ON UPDATE CASCADE )");

			// Adding resource columns to Party table.
			db.execSQL("ALTER TABLE PARTY ADD COLUMN RESOURCES VARCHAR");
			db.execSQL("ALTER TABLE PARTY ADD COLUMN PARTYRESOURCEINFOID VARCHAR");
			db.execSQL("ALTER TABLE PARTY ADD COLUMN RESOURCECHECKOFFTIME INTEGER");
			db.execSQL("ALTER TABLE PARTY ADD COLUMN RESOURCEUTILIZATIONTIME INTEGER");
		}

		if (oldVersion <= 10) {
			db.execSQL("ALTER TABLE RESOURCESTATUSDETAIL ADD COLUMN ENABLED INTEGER");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN STATUSCHANGEDATE INTEGER");
		}

		if (oldVersion <= 11) {
			db.execSQL("CREATE INDEX prinfo ON PARTYRESOURCEINFO(R_FK,PARTYSTATUS)");
		}
		if (oldVersion <= 12) {
			// Creating table for resource layout.
			db.execSQL("CREATE TABLE RESOURCELAYOUT (RL_PK INTEGER PRIMARY KEY AUTOINCREMENT, NAME VARCHAR, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NOTES VARCHAR, LAYOUTID VARCHAR)");
			// Creating table for resource group.
			db.execSQL("CREATE TABLE RESOURCEGROUP (RG_PK INTEGER PRIMARY KEY AUTOINCREMENT, NAME VARCHAR, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NOTES VARCHAR, GROUPID VARCHAR)");
			// Creating table for Group Layout
			db.execSQL("CREATE TABLE RESOURCEGROUPLAYOUT (RGL_PK INTEGER PRIMARY KEY AUTOINCREMENT, R_FK INTEGER, RG_FK INTEGER, RL_FK INTEGER,RGLAYOUTID VARCHAR,COLOR INTEGER DEFAULT 0,SYNCDATE INTEGER)");

			db.execSQL("CREATE INDEX rgl_r_fk_index ON RESOURCEGROUPLAYOUT(R_FK)");

		}
		if (oldVersion <= 13) // old version for creation of the business hours
								// and business timing was 13.
		{
			db.execSQL("CREATE TABLE BUSINESSDAYS (DOW INTEGER, STATUS VARCHAR)");
			db.execSQL("CREATE TABLE BUSINESSHOURS (DOW INTEGER, STARTTIME VARCHAR, ENDTIME VARCHAR)");
		}
		if (oldVersion <= 14)
			db.execSQL("CREATE INDEX prinfo1 ON PARTYRESOURCEINFO(P_FK)");

		// A database at 13 or below already got BUSINESSDAYS and BUSINESSHOURS from the block
		// above, and creating them again would fail. The sqlite_master lookup finds the existing
		// table, so the CREATE statements run only when it returns no row. If rawQuery returns
		// null the step is skipped.
		if (oldVersion <= 15) {
			// Create the business tables only if they do not exist yet
			Cursor cur = db.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = 'BUSINESSDAYS'", null);

			if (cur != null) {
				// Only BUSINESSDAYS is looked up, so when it exists BUSINESSHOURS is not created
				// either. Both branches close the cursor.
				if (cur.getCount() > 0)
					cur.close();
				else {
					db.execSQL("CREATE TABLE BUSINESSDAYS (DOW INTEGER, STATUS VARCHAR)");
					db.execSQL("CREATE TABLE BUSINESSHOURS (DOW INTEGER, STARTTIME VARCHAR, ENDTIME VARCHAR)");
					cur.close();
				}
			}
		}

		if (oldVersion <= 16)
			db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN COUNTRYCODE VARCHAR");

		if (oldVersion <= 17)
			db.execSQL("ALTER TABLE PARTY ADD COLUMN SMSNOTIFICATIONDATE INTEGER");

		if (oldVersion <= 18)
			db.execSQL("ALTER TABLE PARTYREQUEST ADD COLUMN RESOURCE VARCHAR");

		if (oldVersion <= 19)
			db.execSQL("ALTER TABLE PARTY ADD COLUMN CUSTOMMESSAGERECEIVED VARCHAR");

		if (oldVersion <= 20) {
			// Each of the four limit columns defaults to -1 when a row omits it.
			db.execSQL("CREATE TABLE SCHEDULINGRULES (DOW INTEGER, MGD INTEGER DEFAULT -1, MGH INTEGER DEFAULT -1, MPD INTEGER DEFAULT -1, MPH INTEGER DEFAULT -1)");
		}

		if (oldVersion <= 21) {
			// request source
			db.execSQL("ALTER TABLE PARTYREQUEST ADD COLUMN SOURCE VARCHAR");
			db.execSQL("CREATE TABLE HISTORICALWAIT ( P_PK INTEGER PRIMARY KEY AUTOINCREMENT, WAIT_PEAK INTEGER, MAX_GROUPS_WAITING INTEGER, WAIT_1 VARCHAR, WAIT_2 VARCHAR, WAIT_3 VARCHAR, WAIT_4 VARCHAR, WAIT_5 VARCHAR, WAIT_6 VARCHAR, WAIT_7 VARCHAR, WAIT_8 VARCHAR, WAIT_9 VARCHAR, WAIT_10_PLUS VARCHAR, HISTORICAL_DATE INTEGER, MAX_PEOPLE_WAITING INTEGER, WAIT_MEDIAN INTEGER, QUOTED_AVERAGE INTEGER, WAIT_AVERAGE INTEGER)");

		}

		if (oldVersion <= 22)
			db.execSQL("ALTER TABLE PARTY ADD COLUMN SOURCE VARCHAR");

		if (oldVersion <= 23)
			db.execSQL("ALTER TABLE PARTYREQUEST ADD COLUMN STATUS_TYPE VARCHAR");

		if (oldVersion <= 24)
			db.execSQL("CREATE INDEX histwait ON HISTORICALWAIT(HISTORICAL_DATE)");

		// Table, index and rows are made together. insertHoursOfDay runs after the CREATE
		// statements because it inserts into this table.
		if (oldVersion <= 25) {
			db.execSQL("CREATE TABLE HOURSOFDAY (ID INTEGER PRIMARY KEY AUTOINCREMENT, todayDate2_t)");
			db.execSQL("CREATE INDEX hoursly ON HOURSOFDAY(todayDate2_t)");
			insertHoursOfDay(db);
		}

		if (oldVersion <= 26) {
			db.execSQL("CREATE INDEX prinfo2 ON PARTYRESOURCEINFO(P_FK,R_FK)");
			db.execSQL("CREATE INDEX prty ON PARTY(ADDEDDATE,NAME)");
			db.execSQL("CREATE INDEX partyind ON PARTY(PARTYID)");

		}

		// Adds the room table and room placement columns to RESOURCE. RR_FK is declared with
		// DEFAULT 0, so resources that already exist read 0 there rather than NULL.
		if (oldVersion <= 27) {
			db.execSQL("CREATE TABLE RESOURCEROOM (RR_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NAME VARCHAR, WIDTH REAL, HEIGHT REAL, RESOURCEROOMID VARCHAR)");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN RR_FK INTEGER DEFAULT 0");

			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN RESOURCEROOMID VARCHAR ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN SHAPE INTEGER ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN ANGLE INTEGER ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN WIDTH REAL ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN HEIGHT REAL ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN X REAL ");
			db.execSQL("ALTER TABLE RESOURCE ADD COLUMN Y REAL ");
		}

		if (oldVersion <= 28) {
			db.execSQL("CREATE TABLE ELEMENTS (E_PK INTEGER PRIMARY KEY AUTOINCREMENT,ELEMENTID VARCHAR, ELEMENTTYPE INTEGER, ELEMENTX1 FLOAT, ELEMENTX2 FLOAT, ELEMENTY1 FLOAT, ELEMENTY2 FLOAT,RR_FK INTEGER,RG_FK INTEGER,RL_FK INTEGER)");
		}
		// ELEMENTS is created at 28 and widened at 29 and 30. On an upgrade from 28 or lower all
		// three blocks run in that order, so these ALTER statements find the table.
		if (oldVersion <= 29) {
			db.execSQL("ALTER TABLE ELEMENTS ADD COLUMN WIDTH REAL ");
			db.execSQL("ALTER TABLE ELEMENTS ADD COLUMN HEIGHT REAL ");
		}
		if (oldVersion <= 30) {
			db.execSQL("ALTER TABLE ELEMENTS ADD COLUMN ADDED_DATE INTEGER ");
			db.execSQL("ALTER TABLE ELEMENTS ADD COLUMN LAYOUTID VARCHAR ");
			db.execSQL("ALTER TABLE ELEMENTS ADD COLUMN GROUPID VARCHAR ");

		}

	}
}
