/*
 * Opens and caches one process-wide SQLite connection to the noshlist.sqlite file at schema
 * version 38, and builds or migrates the schema behind it. getDatabase loads the shared
 * preferences first, then on its first successful call creates the helper, opens it writable and
 * turns on write-ahead logging. While opening, SQLiteOpenHelper calls onCreate for a new file or
 * onUpgrade for an older one. onCreate runs every CREATE TABLE and CREATE INDEX statement and
 * seeds HOURSOFDAY through insertHours. onUpgrade hands off to SchemaMigrator, applies cumulative
 * version steps and clears stored sync dates in the cached preferences.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Instances are made only inside getDatabase, since the constructor is private; the two static
 * fields hold the state that every caller shares.
 */
public class NoshListDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Null until the first successful open, and still null after a failed one, so the next
     * getDatabase call tries to open again.
     */
    private static SQLiteDatabase database;
    /**
     * Loaded from whichever Context reaches getPreferences first; onUpgrade writes through this
     * field rather than through its own lookup.
     */
    private static SharedPreferences preferences;


    /**
     * Private, so the only route to a connection is getDatabase, which fixes the file name and the
     * version number.
     */
    private NoshListDatabaseHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Seeds HOURSOFDAY with 24 rows holding two-character hour strings from "00" to "23", each
     * getting its ID from AUTOINCREMENT. It is called only from onCreate, so seeding happens on a
     * new file and never during an upgrade.
     */
    private void insertHours(SQLiteDatabase db) {
        int i = 0;
        for (i = 0; i < 24; i++) {
            ContentValues contentValues = new ContentValues();
            // Single-digit hours get a leading zero: i = 7 stores "07", while i = 15 stores "15".
            // Every value is therefore two characters and sorts in hour order when compared as
            // text.
            if (i <= 9) {
                contentValues.put("todayDate2_t", "0" + i);
            } else {
                contentValues.put("todayDate2_t", i + "");
            }
            db.insert("HOURSOFDAY", null, contentValues);
        }
    }

    /**
     * Returns the shared writable connection, opening it on first use; the Context matters only on
     * the call that opens it. If opening throws, the stack trace is printed and null is returned.
     */
    public static SQLiteDatabase getDatabase(Context c) {

        // onUpgrade relies on the preferences being loaded before the database opens
        getPreferences(c);

        if (database == null) {
            try {
            // SQLiteOpenHelper compares 38 with the version stored in the file when
            // getWritableDatabase runs: a new file goes through onCreate, and a lower stored
            // version goes through onUpgrade. Raising this number is what makes new upgrade steps
            // run.
            NoshListDatabaseHelper helper = new NoshListDatabaseHelper(c, "noshlist.sqlite", null, 38);
            database = helper.getWritableDatabase();


                // Write-ahead logging lets reads proceed in parallel with a write on this shared
                // database. It is enabled only after getWritableDatabase has finished any create
                // or upgrade work.
                database.enableWriteAheadLogging();

        } catch (Exception e) {
            e.printStackTrace();
        }
        }

        return database;
    }

    /**
     * Lazily loads the private "NoshList" preferences file and returns that same instance on every
     * later call, whatever Context is passed.
     */
    public static SharedPreferences getPreferences(Context c) {
        if (preferences == null) {
            preferences = c.getSharedPreferences("NoshList", Context.MODE_PRIVATE);
        }
        return preferences;
    }


    /**
     * Builds the full version-38 schema in one pass for a new file, so it has to contain every
     * table and column that the onUpgrade steps add. A schema change therefore needs an edit here
     * and a new oldVersion block in onUpgrade. SQLiteOpenHelper runs this inside a transaction, so
     * a failing statement leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // PHONE_REMOVAL_DATE is the column that the oldVersion <= 31 step adds to older files.
        db.execSQL("CREATE TABLE " + "CUSTOMER" +
                " (" + "C_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "CUSTOMERID" + " VARCHAR, "
                + "EMAIL" + " VARCHAR, "
                + "NAME" + " VARCHAR, "
                + "PHONENUMBER" + " VARCHAR, "
                + "SYNCPARTIES" + " INTEGER, "
                + "COUNTRYCODE" + " VARCHAR, "
                + "PHONE_REMOVAL_DATE" + " INTEGER)"
        );

        // C_FK links each party to a CUSTOMER row; SQLite applies ON DELETE and ON UPDATE CASCADE
        // only on a connection with foreign key enforcement turned on. SMS_ANIMATE,
        // ESTIMATE_SERVER_TIME and PERK_CONTACT_ID match the columns added by the upgrade steps
        // for versions 32, 36 and 37.
        db.execSQL("CREATE TABLE " + "PARTY" +
                " ( " + "P_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ADDEDDATE" + " INTEGER, "
                + "COLORSTATUS" + " INTEGER, "
                + "DEMOADULTFEMALES" + " INTEGER, "
                + "DEMOADULTMALES" + " INTEGER, "
                + "DEMOCHILDFEMALES" + " INTEGER, "
                + "DEMOCHILDMALES" + " INTEGER, "
                + "DEMOOLDFEMALES" + " INTEGER, "
                + "DEMOOLDMALES" + " INTEGER, "
                + "DEMOUNKNOWNPERSONS" + " INTEGER, "
                + "ESTIMATEDWAIT" + " INTEGER, "
                + "ETA" + " INTEGER, "
                + "MODIFIEDDATE" + " INTEGER, "
                + "NAME" + " VARCHAR, "
                + "NOTES" + " VARCHAR, "
                + "NOTIFICATIONREAD" + " INTEGER, "
                + "PARTYID" + " VARCHAR, "
                + "REMOTELYADDED" + " INTEGER, "
                + "REMOVEDDATE" + " INTEGER, "
                + "SEATEDDATE" + " INTEGER, "
                + "SIZE" + " INTEGER, "
                + "SMSNOTIFICATION" + " VARCHAR, "
                + "STATUS" + " VARCHAR, "
                + "TABLENUM" + " VARCHAR, "
                + "DEMOADULT" + " INTEGER, "
                + "DEMOCHILD" + " INTEGER, "
                + "DEMOOLD" + " INTEGER, "
                + "SIZEALLOCATIONSTACK" + " VARCHAR, "
                + "C_FK" + " INTEGER, "
                + "PARTY_REQUEST_ID" + " VARCHAR, "
                + "PARTYRESOURCEINFOID" + " VARCHAR, "
                + "RESOURCECHECKOFFTIME" + " INTEGER, "
                + "RESOURCEUTILIZATIONTIME" + " INTEGER, "
                + "SMSNOTIFICATIONDATE" + " INTEGER, "
                + "CUSTOMMESSAGERECEIVED" + " VARCHAR, "
                + "SOURCE" + " VARCHAR, "
                + "SMS_ANIMATE" + " INTEGER DEFAULT 0, "
                + " ESTIMATE_SERVER_TIME" + " INTEGER DEFAULT 0, "
                + "PERK_CONTACT_ID" + " VARCHAR, "
                + "FOREIGN KEY(C_FK) REFERENCES CUSTOMER(C_PK) ON DELETE CASCADE ON UPDATE CASCADE )"

        );
        // Each notification points at a PARTY row through P_FK, with the same cascade rules that
        // PARTY has toward CUSTOMER.
        db.execSQL("CREATE TABLE " + "NOTIFICATION" +
                " ( " + "N_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ADDEDDATE" + " INTEGER, "
                + "NOTIFICATIONID" + " VARCHAR, "
                + "TYPE" + " VARCHAR, "
                + "P_FK" + " INTEGER, "
                + "FOREIGN KEY(P_FK) REFERENCES PARTY(P_PK) ON DELETE CASCADE ON UPDATE CASCADE )"

        );

        // METHOD defaults to 1, the same value that every PostRequest constructor gives its method
        // field. METHOD and STATIC_URL are the two columns that the oldVersion <= 33 step adds.
        db.execSQL("CREATE TABLE " + "POSTREQUEST" +
                " ( " + "PR_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DELEGATECLASSNAME" + " VARCHAR, " +
                "OBJECTID" + " VARCHAR, " +
                "PARAMETERS" + " BLOB, " +
                "READYTOSENDDATE" + " INTEGER, " +
                "RESTAURANTDATA" + " INTEGER, " +
                "SECURE" + " INTEGER, " +
                "STATUS" + " INTEGER, " +
                "URLSTRING" + " VARCHAR, " +
                "RETRYCOUNT" + " INTEGER," +
                "METHOD" + " INTEGER DEFAULT 1," +
                "STATIC_URL" + " VARCHAR )");


        db.execSQL("CREATE TABLE " + "PARTYREQUEST" +
                " ( " + "PARTY_REQ_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "PARTYREQUESTID" + " VARCHAR, "
                + "ADDEDDATE" + " INTEGER, "
                + "MODIFIEDDATE" + " INTEGER, "
                + "NAME" + " VARCHAR, "
                + "SIZE" + " INTEGER, "
                + "STATUS" + " VARCHAR, "
                + "NOTES" + " VARCHAR, "
                + "C_FK" + " INTEGER, "
                + "ETA" + " INTEGER, "
                + "RESOURCE" + " VARCHAR, "
                + "SOURCE" + " VARCHAR, "
                + "STATUS_TYPE" + " VARCHAR, "
                + "FOREIGN KEY(C_FK) REFERENCES CUSTOMER(C_PK) ON DELETE CASCADE ON UPDATE CASCADE )"

        );
        db.execSQL("CREATE TABLE " + "GETREQUEST" +
                " ( " + "GR_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "DELEGATECLASSNAME" + " VARCHAR, "
                + "READYTOSENDDATE" + " INTEGER, "
                + "STATUS" + " INTEGER, "
                + "URLSTRING" + " VARCHAR, "
                + "PREPAREDURL" + " VARCHAR)"
        );
        db.execSQL("CREATE TABLE " + "NOTES" +
                " ( " + "NOTES_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NOTE" + " VARCHAR, "
                + "ID" + " VARCHAR, "
                + "PLACEID" + " INTEGER)"
        );
        db.execSQL("CREATE TABLE " + "ERRORDATA" +
                " ( " + "ER_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ERRORTYPE" + " VARCHAR, "
                + "ERRORCODE" + " INTEGER, "
                + "ERRORLEVEL" + " VARCHAR, "
                + "ERRORDESC" + " VARCHAR, "
                + "ERRORTIME" + " INTEGER, "
                + "ERRORCOUNT" + " INTEGER, "
                + "ERRORTRACE" + " VARCHAR, "
                + "ISEXECUTING" + " INTEGER)"
        );
        // RSD_FK refers to RESOURCESTATUSDETAIL, which is only created by the next statement.
        // SQLite accepts this because it checks parent tables when rows change, not at CREATE
        // TABLE time.
        db.execSQL("CREATE TABLE " + "RESOURCE" +
                " ( " + "R_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME" + " VARCHAR, "
                + "SIZE" + " INTEGER, "
                + "ADDEDDATE" + " INTEGER, "
                + "MODIFIEDDATE" + " INTEGER, "
                + "NOTES" + " VARCHAR, "
                + "RESOURCEID" + " VARCHAR, "
                + "RESOURCESTATUSID" + " VARCHAR, "
                + "RSD_FK" + " INTEGER, "
                + "ENABLED" + " INTEGER, "
                + "STATUSCHANGEDATE" + " INTEGER, "
                + "RR_FK" + " INTEGER DEFAULT 0, "
                + "RESOURCEROOMID" + " VARCHAR, "
                + "SHAPE" + " INTEGER, "
                + "ANGLE" + " INTEGER, "
                + "WIDTH" + " REAL, "
                + "HEIGHT" + " REAL, "
                + "X" + " REAL,"
                + "Y" + " REAL, "
                + "FOREIGN KEY(RSD_FK) REFERENCES RESOURCESTATUSDETAIL(RSD_PK) ON DELETE CASCADE ON UPDATE CASCADE)"

        );


        db.execSQL("CREATE TABLE " + "RESOURCESTATUSDETAIL" +
                " ( " + "RSD_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME" + " VARCHAR, "
                + "STATUSVALUE" + " INTEGER, "
                + "ADDEDDATE" + " INTEGER, "
                + "MODIFIEDDATE" + " INTEGER, "
                + "RESOURCESTATUSID" + " VARCHAR, "
                + "ENABLED" + " INTEGER)"
        );
        // Links PARTY rows (P_FK) to RESOURCE rows (R_FK) and keeps per-pair status and timing;
        // deleting either parent cascades to the link rows when enforcement is on.
        db.execSQL("CREATE TABLE " + "PARTYRESOURCEINFO" +
                " (" + "PRI_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "P_FK" + " INTEGER, "
                + "R_FK" + " INTEGER, "
                + "PARTYSTATUS" + " VARCHAR, "
                + "ISRESOURCETAKEN" + " INTEGER, "
                + "PARTYSEATEDDATE" + " INTEGER, "
                + "PARTYETA" + " INTEGER, "
                + "ACTUALARRIVALDATE" + " INTEGER, "
                + "FOREIGN KEY(P_FK) REFERENCES PARTY(P_PK) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "FOREIGN KEY(R_FK) REFERENCES RESOURCE(R_PK) ON DELETE CASCADE ON UPDATE CASCADE )");

        // Composite index on (R_FK, PARTYSTATUS) serves lookups by R_FK alone, or by R_FK together
        // with PARTYSTATUS. The prinfo1 and prinfo2 indexes below serve lookups led by P_FK.
        db.execSQL("CREATE INDEX prinfo ON PARTYRESOURCEINFO(R_FK,PARTYSTATUS)");

        db.execSQL("CREATE TABLE " + "RESOURCELAYOUT" +
                " (" + "RL_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME" + " VARCHAR, "
                + "ADDED_DATE" + " INTEGER, "
                + "MODIFIED_DATE" + " INTEGER, "
                + "NOTES" + " VARCHAR, "
                + "LAYOUTID" + " VARCHAR)"
        );
        db.execSQL("CREATE TABLE " + "RESOURCEGROUP" +
                " (" + "RG_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME" + " VARCHAR, "
                + "ADDED_DATE" + " INTEGER, "
                + "MODIFIED_DATE" + " INTEGER, "
                + "NOTES" + " VARCHAR, "
                + "GROUPID" + " VARCHAR)"
        );
        // R_FK, RG_FK and RL_FK carry no FOREIGN KEY clauses, so SQLite attaches no cascade rules
        // to them.
        db.execSQL("CREATE TABLE " + "RESOURCEGROUPLAYOUT" +
                " (" + "RGL_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "R_FK" + " INTEGER, "
                + "RG_FK" + " INTEGER, "
                + "RL_FK" + " INTEGER,"
                + "RGLAYOUTID" + " VACHAR,"
                + "COLOR" + " INTEGER DEFAULT 0,"
                + "SYNCDATE" + " INTEGER"
                + ")");

        db.execSQL("CREATE INDEX rgl_r_fk_index ON RESOURCEGROUPLAYOUT(R_FK)");

        // These tables declare no primary key, so rows are told apart only by SQLite's implicit
        // rowid, and two rows may share a DOW.
        db.execSQL("CREATE TABLE " + "BUSINESSDAYS" + " (" + "DOW" + " INTEGER" +
                ", " + "STATUS" + " VARCHAR)");
        // RULEID is the column that the oldVersion <= 36 step adds to older files.
        db.execSQL("CREATE TABLE BUSINESSHOURS (DOW INTEGER, STARTTIME VARCHAR, ENDTIME VARCHAR, RULEID VARCHAR)");

        // Each of MGD, MGH, MPD and MPH reads -1 when a row is inserted without a value for it.
        db.execSQL("CREATE TABLE " + "SCHEDULINGRULES" + " (" + "DOW" + " INTEGER" +
                ", " + "MGD" + " INTEGER DEFAULT -1" +
                ", " + "MGH" + " INTEGER DEFAULT -1" +
                ", " + "MPD" + " INTEGER DEFAULT -1" +
                ", " + "MPH" + " INTEGER DEFAULT -1)");
        db.execSQL("CREATE INDEX prinfo1 ON PARTYRESOURCEINFO(P_FK)");

        //Create Historical Wait table
        db.execSQL("CREATE TABLE " + "HISTORICALWAIT" +
                " ( " + "P_PK" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "WAIT_PEAK" + " INTEGER, "
                + "MAX_GROUPS_WAITING" + " INTEGER, "
                + "WAIT_1" + " VARCHAR, "
                + "WAIT_2" + " VARCHAR, "
                + "WAIT_3" + " VARCHAR, "
                + "WAIT_4" + " VARCHAR, "
                + "WAIT_5" + " VARCHAR, "
                + "WAIT_6" + " VARCHAR, "
                + "WAIT_7" + " VARCHAR, "
                + "WAIT_8" + " VARCHAR, "
                + "WAIT_9" + " VARCHAR, "
                + "WAIT_10_PLUS" + " VARCHAR, "
                + "HISTORICAL_DATE" + " INTEGER, "
                + "MAX_PEOPLE_WAITING" + " INTEGER, "
                + "WAIT_MEDIAN" + " INTEGER, "
                + "QUOTED_AVERAGE" + " INTEGER, "
                + "WAIT_AVERAGE" + " INTEGER)"
        );
        db.execSQL("CREATE INDEX histwait ON HISTORICALWAIT(HISTORICAL_DATE)");

        // todayDate2_t has no declared type, so SQLite gives it no type affinity and keeps the
        // strings from insertHours as text. On a new file, ID numbers the seeded rows 1 to 24 in
        // insertion order.
        db.execSQL("CREATE TABLE " + "HOURSOFDAY" +
                " (" + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "todayDate2_t)"
        );
        db.execSQL("CREATE INDEX hoursly ON HOURSOFDAY(todayDate2_t)");

        db.execSQL("CREATE TABLE RESOURCEROOM (RR_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NAME VARCHAR, WIDTH REAL, HEIGHT REAL, RESOURCEROOMID VARCHAR)");


        db.execSQL("CREATE TABLE DURATIONRULE (DR_PK INTEGER PRIMARY KEY AUTOINCREMENT, DURATIONRULEID VARCHAR, NAME VARCHAR, IS_DEFAULT INTEGER DEFAULT 0) ");


        db.execSQL("CREATE TABLE DURATIONRULEGROUP (DRG_PK INTEGER PRIMARY KEY AUTOINCREMENT, DR_FK INTEGER, DURATIONRULEGROUPID VARCHAR, DURATION INTEGER, FROMSIZE INTEGER, TOSIZE INTEGER, FOREIGN KEY(DR_FK) REFERENCES DURATIONRULE(DR_PK) ON DELETE CASCADE ON UPDATE CASCADE)");

        db.execSQL("CREATE INDEX prinfo2 ON PARTYRESOURCEINFO(P_FK,R_FK)");
        // prty serves queries that filter or sort by ADDEDDATE, optionally together with NAME;
        // partyind serves lookups by PARTYID.
        db.execSQL("CREATE INDEX prty ON PARTY(ADDEDDATE,NAME)");
        db.execSQL("CREATE INDEX partyind ON PARTY(PARTYID)");

        db.execSQL("CREATE TABLE ELEMENTS (E_PK INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ELEMENTID VARCHAR, ELEMENTTYPE INTEGER, ELEMENTX1 FLOAT, ELEMENTX2 FLOAT, ELEMENTY1 FLOAT, ELEMENTY2 FLOAT," +
                "RR_FK INTEGER,RG_FK INTEGER,RL_FK INTEGER,WIDTH REAL,HEIGHT REAL,ADDED_DATE INTEGER,LAYOUTID VARCHAR,GROUPID VARCHAR)");


        // ENABLED defaults to 1 and DELETED to 0, so a server inserted without them is stored as
        // enabled and not deleted.
        db.execSQL("CREATE TABLE RESOURCESERVER (S_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NAME VARCHAR, COLOR_STATUS VARCHAR, "
                + "ENABLED INTEGER DEFAULT 1, DELETED INTEGER DEFAULT 0,SERVERID VARCHAR)");

        // END_TIME and P_FK fall back to 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE SERVERLOGS (SL_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, R_FK INTEGER, S_FK INTEGER,START_TIME INTEGER, END_TIME INTEGER DEFAULT 0, P_FK INTEGER DEFAULT 0, LOG_ID VARCHAR, PARTY_ID VARCHAR)");


        db.execSQL("CREATE TABLE USERALERTS (AL_PK INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE_TITLE VARCHAR, MESSAGE_CONTENT VARCHAR, MESSAGE_ACTION VARCHAR, MESSAGE_LINK VARCHAR, MESSAGE_TYPE VARCHAR, SCHEDULE INTEGER, SENT INTEGER DEFAULT 0, EXPIRATION INTEGER, ADDED_DATE INTEGER, READ_DATE INTEGER, IS_BROADCAST INTEGER DEFAULT 0, READ INTEGER DEFAULT 0, USERALERTID VARCHAR)");

        // Every column has a default (0 for integers, an empty string for text), so an insert that
        // names only some columns stores no NULLs in the rest. No primary key is declared, so only
        // the implicit rowid identifies a row.
        db.execSQL("CREATE TABLE RESERVATIONHISTORY (ADDED_DATE INTEGER  DEFAULT 0, PARTY_FK INTEGER  DEFAULT 0, PARTYREQ_ID VARCHAR DEFAULT '',PARTYREQ_SOURCENAME VARCHAR DEFAULT '', RESHISTORYID VARCHAR DEFAULT '', ETA INTEGER DEFAULT 0, CHANGEDBYDISPLAY VARCHAR DEFAULT '', CHANGEDBYID VARCHAR DEFAULT '',STATUS VARCHAR DEFAULT '')");

        // Seeding runs last, after HOURSOFDAY and its index both exist.
        insertHours(db);
    }

    /**
     * SchemaMigrator runs first, then the blocks below. Each block tests oldVersion <= N rather
     * than equality, so a file at an older version runs every later block in order. For example,
     * oldVersion 34 runs the 34, 35, 36 and 37 blocks, while oldVersion 37 runs only the last one.
     * newVersion is used only as an argument to SchemaMigrator.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SchemaMigrator schemaMigrator = new SchemaMigrator();
        schemaMigrator.upgradeSchema(db, oldVersion, newVersion);
        if (oldVersion <= 31) {
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PHONE_REMOVAL_DATE INTEGER ");
        }
        if (oldVersion<=32){
            // Because the column has DEFAULT 0, ALTER TABLE fills it with 0 for every existing
            // PARTY row.
            db.execSQL("ALTER TABLE PARTY ADD COLUMN SMS_ANIMATE INTEGER DEFAULT 0");
        }
        // These two CREATE TABLE statements use the same text as onCreate, so upgraded and new
        // files end up with identical RESOURCESERVER and SERVERLOGS tables.
        if (oldVersion<=33){
            db.execSQL("CREATE TABLE RESOURCESERVER (S_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, NAME VARCHAR, COLOR_STATUS VARCHAR, "
                    + "ENABLED INTEGER DEFAULT 1, DELETED INTEGER DEFAULT 0,SERVERID VARCHAR)");

            db.execSQL("CREATE TABLE SERVERLOGS (SL_PK INTEGER PRIMARY KEY AUTOINCREMENT, ADDED_DATE INTEGER, MODIFIED_DATE INTEGER, R_FK INTEGER, S_FK INTEGER,START_TIME INTEGER, END_TIME INTEGER DEFAULT 0, P_FK INTEGER DEFAULT 0, LOG_ID VARCHAR, PARTY_ID VARCHAR)");

            db.execSQL("ALTER TABLE POSTREQUEST ADD COLUMN METHOD INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE POSTREQUEST ADD COLUMN STATIC_URL VARCHAR");
        }
        if (oldVersion <= 34) {
            db.execSQL("CREATE TABLE USERALERTS (AL_PK INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE_TITLE VARCHAR, MESSAGE_CONTENT VARCHAR, MESSAGE_ACTION VARCHAR, MESSAGE_LINK VARCHAR, MESSAGE_TYPE VARCHAR, SCHEDULE INTEGER, SENT INTEGER DEFAULT 0, EXPIRATION INTEGER, ADDED_DATE INTEGER, READ_DATE INTEGER, IS_BROADCAST INTEGER DEFAULT 0, READ INTEGER DEFAULT 0, USERALERTID VARCHAR)");
        }
        if (oldVersion <= 35) {
            db.execSQL("CREATE TABLE RESERVATIONHISTORY (ADDED_DATE INTEGER  DEFAULT 0, PARTY_FK INTEGER  DEFAULT 0, PARTYREQ_ID VARCHAR DEFAULT '',PARTYREQ_SOURCENAME VARCHAR DEFAULT '', RESHISTORYID VARCHAR DEFAULT '', ETA INTEGER DEFAULT 0, CHANGEDBYDISPLAY VARCHAR DEFAULT '', CHANGEDBYID VARCHAR DEFAULT '',STATUS VARCHAR DEFAULT '')");

        }
        // DURATIONRULE is created before DURATIONRULEGROUP, whose foreign key names it.
        if (oldVersion <= 36) {
            db.execSQL("ALTER TABLE BUSINESSHOURS ADD COLUMN RULEID VARCHAR");
            db.execSQL("ALTER TABLE PARTY ADD COLUMN ESTIMATE_SERVER_TIME INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE DURATIONRULE (DR_PK INTEGER PRIMARY KEY AUTOINCREMENT, DURATIONRULEID VARCHAR, NAME VARCHAR, IS_DEFAULT INTEGER DEFAULT 0) ");
            db.execSQL("CREATE TABLE DURATIONRULEGROUP (DRG_PK INTEGER PRIMARY KEY AUTOINCREMENT, DR_FK INTEGER, DURATIONRULEGROUPID VARCHAR, DURATION INTEGER, FROMSIZE INTEGER, TOSIZE INTEGER, FOREIGN KEY(DR_FK) REFERENCES DURATIONRULE(DR_PK) ON DELETE CASCADE ON UPDATE CASCADE)");

        }
        if (oldVersion <= 37) {
            db.execSQL("ALTER TABLE PARTY ADD COLUMN PERK_CONTACT_ID VARCHAR");
        }
        // Runs after every upgrade, whatever oldVersion was, and sets the six sync date keys to
        // empty strings. apply() writes them in the background without blocking the upgrade.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AllPartySyncDate", "");
        editor.putString("FastRequestSyncDate", "");
        editor.putString("CursorSyncDate", "");
        editor.putString("partyRequestSyncDate", "");
        editor.putString("fastPartyRequestSyncDate", "");
        editor.putString("partyRequestCursorSyncDate", "");
        editor.apply();
    }



}
