/*
 * Stores and reads restaurant resources in the local SQLite database, which is shared with party,
 * status and server data, and queues API post requests for the changes it makes. Reads join
 * RESOURCE with its status detail and can attach the seated party, the next waiting party, the
 * active server and the group. The largest flow is querySummaries: it picks a time window from
 * preferences, builds a sorted SQL query from the sort mode, and hands the cursor to
 * buildResourceSummaries, which turns each row into a ResourceItem and, when asked, into grouped
 * header rows with seat statistics. Write methods first update the row by RESOURCEID and fall back
 * to deleting stale duplicates and inserting; many then queue a status or check-off request. The
 * database handle and preferences are taken once in the constructor and shared by every method.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.AppLogger;
import app.util.PartyRepository;
import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * Repository for resource rows. Each instance holds the context, a database handle and the
 * preferences, and creates helper stores and repositories on demand rather than keeping them.
 */
public class ResourceRepository {

    /**
     * Context used to create helper stores, look up translations, log and send broadcasts.
     */
    private Context context;
    /**
     * Database handle used by most queries. Some helpers ask NoshListDatabaseHelper for the handle
     * again instead of using this field.
     */
    private SQLiteDatabase db;
    /**
     * Preferences that supply placeId for requests, is_platinum for server-log handling, and the
     * served-total window and duration-rule settings.
     */
    private SharedPreferences prefs;

    /**
     * Both the database and the preferences come from NoshListDatabaseHelper, so every method
     * works on whatever handle that helper returns for this context.
     */
    public ResourceRepository(Context context) {
        this.context = context;
        db = NoshListDatabaseHelper.getDatabase(context);
        prefs = NoshListDatabaseHelper.getPreferences(context);
    }

    /**
     * Resolves the PARTYRESOURCEINFOID string sent with a check-off request in two lookups. First
     * it takes P_FK from a PARTYRESOURCEINFO row that links this R_PK with ISRESOURCETAKEN = 1,
     * then it reads PARTYRESOURCEINFOID from that PARTY row. It returns "" when either lookup
     * finds nothing or a SQLException occurs. Because it needs the taken flag to still be 1,
     * callers must build the check-off request before any step that clears that flag.
     */
    private String findPartyInfoId(int resourcePk) {
        String partyInfoId = "";
        Cursor partyInfoCursor = null;
        Cursor partyCursor = null;
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);

        try {
            String partyInfoWhere = "R_FK = " + resourcePk + " AND ISRESOURCETAKEN = 1";
            partyInfoCursor = database.query("PARTYRESOURCEINFO", new String[]{"P_FK"}, partyInfoWhere, null, null, null, null);
            // Only the first taken row is used. When there is none, the party key falls back to 0
            // and the second query looks up P_PK = 0, which normally leaves the result empty.
            int partyPk = partyInfoCursor.moveToNext() ? partyInfoCursor.getInt(0) : 0;
            partyCursor = db.query("PARTY", new String[]{"PARTYRESOURCEINFOID"}, "P_PK=" + partyPk, null, null, null, null);
            if (partyCursor.moveToNext()) {
                partyInfoId = partyCursor.getString(0);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            // Both cursors are closed in finally, including when the first query throws before the
            // second cursor exists.
            if (partyInfoCursor != null) partyInfoCursor.close();
            if (partyCursor != null) partyCursor.close();
        }
        return partyInfoId;
    }

    /**
     * Builds the status-only column set used by saveStatusAndLog. Unlike buildResourceValues it
     * omits NAME, SIZE, ADDEDDATE and MODIFIEDDATE, so an update through it leaves those columns
     * untouched.
     */
    private ContentValues buildStatusValues(ResourceItem resource) {
        ContentValues values = new ContentValues();
        // A missing status-change date is replaced by the current time, so the stored
        // STATUSCHANGEDATE is never left unset by this builder.
        if (resource.getStatusChangeDate() != null) {
            values.put("STATUSCHANGEDATE", resource.getStatusChangeDate().getTime());
        } else {
            values.put("STATUSCHANGEDATE", new Date().getTime());
        }
        values.put("ENABLED", (resource.isEnabled()) ? 1 : 0);
        values.put("NOTES", resource.getNotes());
        values.put("RESOURCEID", resource.getResourceId());
        // The place status must be non-null here, because it is dereferenced before the guarded
        // block below.
        values.put("RESOURCESTATUSID", resource.getPlaceStatus().getResourceStatusId());

        ResourceStatus status = resource.getPlaceStatus();
        // RSD_FK is resolved through ResourceStatusStore from the status id string. When the id is
        // null the column is left out, so an update keeps the previous foreign key.
        if (status != null && status.getResourceStatusId() != null) {
            ResourceStatusStore store = new ResourceStatusStore(context);
            int statusPk = store.getPrimaryKey(status.getResourceStatusId());
            values.put("RSD_FK", statusPk);
        }
        return values;
    }

    /**
     * Form fields for the change_resource_status request. The status-change date must be non-null
     * because its millisecond value is converted to seconds with NoshUtils.toSeconds. A missing
     * placeId preference is sent as "0".
     */
    private List buildStatusRequestParams(ResourceItem resource) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("place_resource_status_id", resource.getStatusId()));
        nameValues.add(new NameValue("resource_id", resource.getResourceId()));
        String seconds = NoshUtils.toSeconds(String.valueOf(resource.getStatusChangeDate().getTime()));
        nameValues.add(new NameValue("status_change_time", seconds));
        nameValues.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0L))));
        return nameValues;
    }

    /**
     * Turns a resource query cursor into a list of ResourceItems and, when summaryDepth is greater
     * than 0, a list of group header rows. Depth 1 only marks where groups start. Depth 2 also
     * writes open, occupied and last-seated statistics into each header, runs one totals query per
     * header and appends an overall row. A new header starts whenever the grouping key (server,
     * status value, size or group, chosen by viewMode) differs from the previous row. The cursor
     * must therefore be sorted by that key, or the same key will produce several headers. The
     * cursor is read to its end and left open for the caller to close.
     */
    private ListPair buildResourceSummaries(Cursor cursor, long startMillis, long endMillis, long layoutId, String viewMode, int summaryDepth) {
        ArrayList resourceList = new ArrayList<>();
        ArrayList summaryList = new ArrayList<>();
        // Every translated label falls back to an English default when NoshUtils.getTranslation
        // returns an empty string.
        String sizeTranslation = NoshUtils.getTranslation("size", context);
        String sizeLabel = sizeTranslation.isEmpty() ? "Size" : sizeTranslation;
        String statusTranslation = NoshUtils.getTranslation("waitlist_header_status", context);
        String statusLabel = statusTranslation.isEmpty() ? "Status" : statusTranslation;
        String sectionTranslation = NoshUtils.getTranslation("edit_layout_section", context);
        String sectionLabel = sectionTranslation.isEmpty() ? "Section" : sectionTranslation;
        String otherTranslation = NoshUtils.getTranslation("label_other", context);
        String otherLabel = otherTranslation.isEmpty() ? "Other" : otherTranslation;
        String noServerTranslation = NoshUtils.getTranslation("lbl_no_server", context);
        String noServerLabel = noServerTranslation.isEmpty() ? "No Server" : noServerTranslation;
        String openTranslation = NoshUtils.getTranslation("status_green_default", context);
        String openLabel = openTranslation.isEmpty() ? "Open" : openTranslation;
        String occupiedTranslation = NoshUtils.getTranslation("status_red_default", context);
        String occupiedLabel = occupiedTranslation.isEmpty() ? "Occupied" : occupiedTranslation;
        // The last-key trackers hold the previous row's grouping key. The server and group
        // trackers start at -1, so any real key on the first row opens a header.
        long lastGroupId = -1L;
        // Per-group counters cover the group currently being read and are cleared each time a
        // depth-2 header is closed. Latest seated time in the group, in epoch milliseconds.
        long maxLastTime = 0L;
        int totalSeats = 0;
        int openSeats = 0;
        int openCount = 0;
        // Counts every row read and so equals the index in the resource list of the current row.
        // Each header stores it, pointing at the first resource of its group.
        int groupIndex = 0;
        // Sentinel for the previous status value, chosen so that the first row opens a status
        // header unless its status value happens to equal it.
        int lastStatusValue = -250;
        // Overall counters collect the per-group values at the moment each header is closed. The
        // final block adds the last open group, so the overall row covers every group.
        int overallOpenCount = 0;
        int overallOpenSeats = 0;
        int lastSize = 0;
        int overallOccupiedSeats = 0;
        int overallTotalSeats = 0;
        int occupiedSeats = 0;
        int lastServerId = -1;

        while (cursor.moveToNext()) {
            ResourceItem resourceItem = new ResourceItem();
            resourceItem.setEnabled(true);
            // R_PK is stored as the position. Later lookups such as waiting counts, party lookups
            // and server lookups use it as the resource primary key.
            resourceItem.setPosition(cursor.getInt(cursor.getColumnIndex("R_PK")));
            resourceItem.setSize(cursor.getInt(cursor.getColumnIndex("SIZE")));
            resourceItem.setDisplayName(cursor.getString(cursor.getColumnIndex("NAME")));
            resourceItem.setAddedDate(new Date(cursor.getLong(cursor.getColumnIndex("ADDEDDATE"))));
            resourceItem.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("MODIFIEDDATE"))));
            resourceItem.setNotes(cursor.getString(cursor.getColumnIndex("NOTES")));
            resourceItem.setResourceId(cursor.getString(cursor.getColumnIndex("RESOURCEID")));
            resourceItem.setStatusId(cursor.getString(cursor.getColumnIndex("RESOURCESTATUSID")));
            resourceItem.setStatusChangeDate(new Date(cursor.getLong(cursor.getColumnIndex("STATUSCHANGEDATE"))));

            // The status is built directly from the joined RESOURCESTATUSDETAIL columns rather
            // than through ResourceStatusStore, so it reflects exactly what the query returned.
            ResourceStatus status = new ResourceStatus();
            status.setAddedDate(new Date(cursor.getLong(cursor.getColumnIndex("STATUSADDEDDATE"))));
            status.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("STATUSMODIFIEDDATE"))));
            status.setResourceStatusId(cursor.getString(cursor.getColumnIndex("RESOURCESTATUSID")));
            status.setEnabled(true);
            status.setId(cursor.getInt(cursor.getColumnIndex("RSD_PK")));
            status.setName(cursor.getString(cursor.getColumnIndex("STATUSNAME")));
            status.setValue(cursor.getInt(cursor.getColumnIndex("STATUSVALUE")));
            resourceItem.setPlaceStatus(status);
            int statusValue = status.getValue();

            try {
                // S_PK comes from the LEFT JOIN on server logs with END_TIME = 0, so it is null
                // when no active server is attached. In that case the holder is cleared.
                if (!cursor.isNull(cursor.getColumnIndex("S_PK"))) {
                    // The server card reuses generic fields: level holds R_PK, version holds S_PK,
                    // count holds the party key P_FK, and description holds SERVERID. The "server"
                    // grouping below keys on the version, which is S_PK.
                    CardItem cardItem = new CardItem();
                    cardItem.setLevel(cursor.getInt(cursor.getColumnIndex("R_PK")));
                    cardItem.setVersion(cursor.getInt(cursor.getColumnIndex("S_PK")));
                    cardItem.setColor(cursor.getString(cursor.getColumnIndex("SERVERSTATUS")));
                    cardItem.setCount(cursor.getInt(cursor.getColumnIndex("P_FK")));
                    cardItem.setName(cursor.getString(cursor.getColumnIndex("SERVERNAME")));
                    cardItem.setDescription(cursor.getString(cursor.getColumnIndex("SERVERID")));
                    resourceItem.setHolder(cardItem);
                } else {
                    resourceItem.setHolder(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            PartyRepository partyRepository = new PartyRepository(context);
            // Only resources whose status value is above 0 get elapsed times: minutes since the
            // status changed and minutes since seating, each capped at 999 by the helpers.
            if (statusValue > 0) {
                resourceItem.setLastUpdate(getMinutesSinceStatusChange(cursor.getInt(cursor.getColumnIndex("R_PK"))));
                resourceItem.setDurationMs(getMinutesSinceSeated(cursor.getInt(cursor.getColumnIndex("R_PK"))));
            }

            // Both branches compute the same waiting count (waiting links without an ETA plus
            // waiting links whose ETA is today) and attach the first waiting party as the
            // secondary reference. The waiting party is attached only if it has no ETA or its ETA
            // is today. Only the branch for non-zero status also attaches the seated party as the
            // primary reference, so an open resource (value 0) never gets one here.
            if (statusValue == 0) {
                int waitCount = countWaitingWithoutEta(cursor.getInt(cursor.getColumnIndex("R_PK"))) +
                        countTodayWaitingParties(cursor.getInt(cursor.getColumnIndex("R_PK")));
                resourceItem.setWaitingCount(waitCount);
                if (waitCount > 0) {
                    WaitlistEntry waitlistEntry = partyRepository.findPartyByResource(cursor.getInt(cursor.getColumnIndex("R_PK")), "waiting");
                    if (waitlistEntry != null) {
                        if (waitlistEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitlistEntry.getEstimatedArrivalTime()))
                                resourceItem.setSecondaryRef(waitlistEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitlistEntry);
                        }
                    }
                }
            } else {
                int waitCount = countWaitingWithoutEta(cursor.getInt(cursor.getColumnIndex("R_PK"))) +
                        countTodayWaitingParties(cursor.getInt(cursor.getColumnIndex("R_PK")));
                resourceItem.setWaitingCount(waitCount);
                if (waitCount > 0) {
                    WaitlistEntry waitlistEntry = partyRepository.findPartyByResource(cursor.getInt(cursor.getColumnIndex("R_PK")), "waiting");
                    if (waitlistEntry != null) {
                        if (waitlistEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitlistEntry.getEstimatedArrivalTime()))
                                resourceItem.setSecondaryRef(waitlistEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitlistEntry);
                        }
                    }
                }
                // A resource with a negative status value also takes this path, so it too can show
                // a seated party.
                WaitlistEntry activePartyEntry = partyRepository.findPartyByResource(cursor.getInt(cursor.getColumnIndex("R_PK")), "seated");
                resourceItem.setPrimaryRef(activePartyEntry);
            }

            // Group data is filled only when the query includes an RG_PK column with a non-zero
            // value. Queries built without a layout have no group columns, so their items get no
            // type.
            if (cursor.getColumnIndex("RG_PK") >= 0) {
                if (cursor.getInt(cursor.getColumnIndex("RG_PK")) != 0) {
                    Section section = new Section();
                    section.setGroupId(cursor.getString(cursor.getColumnIndex("GROUPID")));
                    section.setName(cursor.getString(cursor.getColumnIndex("GROUPNAME")));
                    section.setNotes(cursor.getString(cursor.getColumnIndex("GROUPNOTES")));
                    section.setId(cursor.getInt(cursor.getColumnIndex("RG_PK")));
                    resourceItem.setType(section);
                } else {
                    resourceItem.setType(null);
                }
            } else {
                resourceItem.setType(null);
            }

            if (cursor.getColumnIndex("RG_PK") >= 0) {
                // Group color is used only when a layout is active and the resource belongs to a
                // group. Every other case stores -2.
                if (layoutId > 0L && cursor.getInt(cursor.getColumnIndex("RG_PK")) > 0) {
                    resourceItem.setColor(cursor.getInt(cursor.getColumnIndex("COLOR")));
                } else {
                    resourceItem.setColor(-2);
                }
            } else {
                resourceItem.setColor(-2);
            }

            // The sort label is the seated party's notes, else the waiting party's notes, else a
            // fixed sentinel string. The notes sort in querySummaries maps that sentinel back to
            // "No Notes". Party notes must be non-null here, since isEmpty is called on them.
            if (resourceItem.getPrimaryRef() != null && !resourceItem.getPrimaryRef().getNotes().isEmpty()) {
                resourceItem.setLabel(resourceItem.getPrimaryRef().getNotes());
            } else if (resourceItem.getSecondaryRef() != null && !resourceItem.getSecondaryRef().getNotes().isEmpty()) {
                resourceItem.setLabel(resourceItem.getSecondaryRef().getNotes());
            } else {
                resourceItem.setLabel("ZZZZZZZZZZZZZZZZ*!");
            }

            // Geometry is read only in spatialmode, which querySummaries selects for the roomabc
            // sort. Other modes do not read X, Y, WIDTH or HEIGHT and set the priority to 0.
            // RR_FK, the room key, is stored as the priority.
            if (viewMode.equalsIgnoreCase("spatialmode")) {
                resourceItem.setX(cursor.getFloat(cursor.getColumnIndex("X")));
                resourceItem.setY(cursor.getFloat(cursor.getColumnIndex("Y")));
                resourceItem.setWidth(cursor.getFloat(cursor.getColumnIndex("WIDTH")));
                resourceItem.setHeight(cursor.getFloat(cursor.getColumnIndex("HEIGHT")));
                resourceItem.setAngle(cursor.getInt(cursor.getColumnIndex("ANGLE")));
                resourceItem.setDepth(cursor.getInt(cursor.getColumnIndex("SHAPE")));
                resourceItem.setPriority(cursor.getInt(cursor.getColumnIndex("RR_FK")));
            } else {
                resourceItem.setPriority(0);
            }

            resourceList.add(resourceItem);

            // The switch keys on viewMode and is case-sensitive. A mode other than the four
            // handled below adds resources but never adds headers.
            if (summaryDepth > 0) {
                switch (viewMode) {
                    case "server": {
                        CardItem cardItem;
                        // Resources without an active server share a synthetic card with version 0
                        // and the "No Server" label, so they collect under one header with key 0.
                        if (resourceItem.getHolder() == null) {
                            cardItem = new CardItem();
                            cardItem.setVersion(0);
                            cardItem.setName(noServerLabel);
                        } else {
                            cardItem = resourceItem.getHolder();
                        }
                        // A header starts only when the server key changes from the previous row,
                        // which relies on the query ordering all of one server's resources
                        // together.
                        if (cardItem != null && lastServerId != cardItem.getVersion()) {
                            ListItemModel currentItem;
                            // At depth 2, the header being opened is labelled, and the previous
                            // header, the last one in the list, is finished from the running
                            // counters before they are reset.
                            if (summaryDepth == 2) {
                                currentItem = new ListItemModel("server", cardItem.getVersion(), groupIndex, "Server: " + cardItem.getName());
                                currentItem.setSubtitle("");
                                if (summaryList.size() > 0) {
                                    ListItemModel listItemModel = (ListItemModel) summaryList.get(summaryList.size() - 1);
                                    // Seat counts are shown only when they exceed the resource
                                    // count. For example, 3 open tables with 10 seats in total
                                    // gives "Open: 3(10)", while 2 open one-seat tables gives
                                    // "Open: 2".
                                    if (openSeats > openCount) {
                                        listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                                        overallOpenCount += openCount;
                                        overallOpenSeats += openSeats;
                                    } else {
                                        listItemModel.setTitle(openLabel + ": " + openCount);
                                        overallOpenCount += openCount;
                                    }
                                    if (totalSeats > 0) {
                                        // The percentage is truncated by the int cast. For
                                        // example, 5 occupied of 12 seats is 41.67, shown as "41%
                                        // (5/12)". The note is skipped when the group has no
                                        // seats, which avoids dividing by zero.
                                        double percentOccupied = (double) occupiedSeats / (double) totalSeats * 100.0;
                                        listItemModel.setNote(occupiedLabel + ": " + (int) percentOccupied + "% (" + occupiedSeats + "/" + totalSeats + ")");
                                        overallOccupiedSeats += occupiedSeats;
                                        overallTotalSeats += totalSeats;
                                    }
                                    if (maxLastTime > 0L) {
                                        Date lastDate = new Date(maxLastTime);
                                        // The "m" pattern prints single-digit minutes without
                                        // padding. When the minute has one digit the pattern
                                        // becomes "h:0m a", where the 0 is literal text, so 7:05
                                        // PM prints as "7:05 PM" instead of "7:5 PM".
                                        DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                                        DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                                        if (minuteFormat.format(lastDate).length() == 1) {
                                            timeFormat = new SimpleDateFormat("h:0m a", Locale.US);
                                        }
                                        String timeString = timeFormat.format(lastDate);
                                        listItemModel.setTimestamp(maxLastTime);
                                        listItemModel.setFooter("Last: " + timeString);
                                    }
                                    summaryList.set(summaryList.size() - 1, listItemModel);
                                }
                                // Counters reset for the new group whether or not a previous
                                // header existed. On the first header they are already zero.
                                maxLastTime = 0L;
                                openCount = 0;
                                occupiedSeats = 0;
                                openSeats = 0;
                                totalSeats = 0;
                            } else {
                                // At depth 1 the header carries only its kind, key and start
                                // index, with no text, and the counters are left running because
                                // nothing reads them at this depth.
                                currentItem = new ListItemModel("server", cardItem.getVersion(), groupIndex, "");
                                currentItem.setSubtitle("");
                            }
                            summaryList.add(currentItem);
                        }
                        // A resource counts as open when its status value is exactly 0. Its size
                        // adds to open seats and to total seats either way.
                        if (resourceItem.getPlaceStatus().getValue() == 0) {
                            openCount++;
                            openSeats += resourceItem.getSize();
                        }
                        totalSeats += resourceItem.getSize();
                        // Occupied seats use the seated party's size when there is one, otherwise
                        // the full table size. For example, a 6-seat table holding a party of 4
                        // adds 4 occupied and 6 total.
                        if (resourceItem.getPlaceStatus().getValue() > 0) {
                            occupiedSeats += resourceItem.getPrimaryRef() != null
                                    ? resourceItem.getPrimaryRef().getSize()
                                    : resourceItem.getSize();
                        }
                        // Tracks the latest seating time in the group for the "Last:" footer. A
                        // seated party reached here must have a non-null seated date.
                        if (resourceItem.getPrimaryRef() != null && resourceItem.getPrimaryRef().getSeatedDate().getTime() > maxLastTime) {
                            maxLastTime = resourceItem.getPrimaryRef().getSeatedDate().getTime();
                        }
                        lastServerId = cardItem.getVersion();
                        break;
                    }
                    // Groups by status value and labels each header with the status name. The
                    // status header, statistics and counters are handled the same way as in the
                    // server case.
                    case "status": {
                        if (lastStatusValue != resourceItem.getPlaceStatus().getValue()) {
                            ListItemModel currentItem;
                            if (summaryDepth == 2) {
                                currentItem = new ListItemModel("status", resourceItem.getPlaceStatus().getValue(), groupIndex, statusLabel + ": " + resourceItem.getPlaceStatus().getName());
                                currentItem.setSubtitle("");
                                if (summaryList.size() > 0) {
                                    ListItemModel listItemModel = (ListItemModel) summaryList.get(summaryList.size() - 1);
                                    if (openSeats > openCount) {
                                        listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                                        overallOpenCount += openCount;
                                        overallOpenSeats += openSeats;
                                    } else {
                                        listItemModel.setTitle(openLabel + ": " + openCount);
                                        overallOpenCount += openCount;
                                    }
                                    if (totalSeats > 0) {
                                        double percentOccupied = (double) occupiedSeats / (double) totalSeats * 100.0;
                                        listItemModel.setNote(occupiedLabel + ": " + (int) percentOccupied + "% (" + occupiedSeats + "/" + totalSeats + ")");
                                        overallOccupiedSeats += occupiedSeats;
                                        overallTotalSeats += totalSeats;
                                    }
                                    if (maxLastTime > 0L) {
                                        Date lastDate = new Date(maxLastTime);
                                        DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                                        DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                                        if (minuteFormat.format(lastDate).length() == 1) {
                                            timeFormat = new SimpleDateFormat("h:0m a", Locale.US);
                                        }
                                        String timeString = timeFormat.format(lastDate);
                                        listItemModel.setTimestamp(maxLastTime);
                                        listItemModel.setFooter("Last: " + timeString);
                                    }
                                    summaryList.set(summaryList.size() - 1, listItemModel);
                                }
                                maxLastTime = 0L;
                                openCount = 0;
                                occupiedSeats = 0;
                                openSeats = 0;
                                totalSeats = 0;
                            } else {
                                currentItem = new ListItemModel("status", resourceItem.getPlaceStatus().getValue(), groupIndex, "");
                                currentItem.setSubtitle("");
                            }
                            summaryList.add(currentItem);
                        }
                        if (resourceItem.getPlaceStatus().getValue() == 0) {
                            openCount++;
                            openSeats += resourceItem.getSize();
                        }
                        totalSeats += resourceItem.getSize();
                        if (resourceItem.getPlaceStatus().getValue() > 0) {
                            occupiedSeats += resourceItem.getPrimaryRef() != null
                                    ? resourceItem.getPrimaryRef().getSize()
                                    : resourceItem.getSize();
                        }
                        if (resourceItem.getPrimaryRef() != null && resourceItem.getPrimaryRef().getSeatedDate().getTime() > maxLastTime) {
                            maxLastTime = resourceItem.getPrimaryRef().getSeatedDate().getTime();
                        }
                        lastStatusValue = resourceItem.getPlaceStatus().getValue();
                        break;
                    }
                    // Groups by table size, labelling each header "Size: n". The closing and
                    // accumulation steps repeat the server case.
                    case "size": {
                        if (lastSize != resourceItem.getSize()) {
                            ListItemModel currentItem;
                            if (summaryDepth == 2) {
                                currentItem = new ListItemModel("size", resourceItem.getSize(), groupIndex, sizeLabel + ": " + resourceItem.getSize());
                                currentItem.setSubtitle("");
                                if (summaryList.size() > 0) {
                                    ListItemModel listItemModel = (ListItemModel) summaryList.get(summaryList.size() - 1);
                                    if (openSeats > openCount) {
                                        listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                                        overallOpenCount += openCount;
                                        overallOpenSeats += openSeats;
                                    } else {
                                        listItemModel.setTitle(openLabel + ": " + openCount);
                                        overallOpenCount += openCount;
                                    }
                                    if (totalSeats > 0) {
                                        double percentOccupied = (double) occupiedSeats / (double) totalSeats * 100.0;
                                        listItemModel.setNote(occupiedLabel + ": " + (int) percentOccupied + "% (" + occupiedSeats + "/" + totalSeats + ")");
                                        overallOccupiedSeats += occupiedSeats;
                                        overallTotalSeats += totalSeats;
                                    }
                                    if (maxLastTime > 0L) {
                                        Date lastDate = new Date(maxLastTime);
                                        DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                                        DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                                        if (minuteFormat.format(lastDate).length() == 1) {
                                            timeFormat = new SimpleDateFormat("h:0m a", Locale.US);
                                        }
                                        String timeString = timeFormat.format(lastDate);
                                        listItemModel.setTimestamp(maxLastTime);
                                        listItemModel.setFooter("Last: " + timeString);
                                    }
                                    summaryList.set(summaryList.size() - 1, listItemModel);
                                }
                                maxLastTime = 0L;
                                openCount = 0;
                                openSeats = 0;
                                occupiedSeats = 0;
                                totalSeats = 0;
                            } else {
                                currentItem = new ListItemModel("size", resourceItem.getSize(), groupIndex, "");
                                currentItem.setSubtitle("");
                            }
                            summaryList.add(currentItem);
                        }
                        if (resourceItem.getPlaceStatus().getValue() == 0) {
                            openCount++;
                            openSeats += resourceItem.getSize();
                        }
                        totalSeats += resourceItem.getSize();
                        if (resourceItem.getPlaceStatus().getValue() > 0) {
                            occupiedSeats += resourceItem.getPrimaryRef() != null
                                    ? resourceItem.getPrimaryRef().getSize()
                                    : resourceItem.getSize();
                        }
                        if (resourceItem.getPrimaryRef() != null && resourceItem.getPrimaryRef().getSeatedDate().getTime() > maxLastTime) {
                            maxLastTime = resourceItem.getPrimaryRef().getSeatedDate().getTime();
                        }
                        lastSize = resourceItem.getSize();
                        break;
                    }
                    case "group": {
                        int groupId;
                        // Ungrouped resources use key 0, and at depth 2 they are labelled with the
                        // "Other" text instead of a group name.
                        if (resourceItem.getType() == null) {
                            groupId = 0;
                        } else {
                            groupId = resourceItem.getType().getId();
                        }
                        if (lastGroupId != groupId) {
                            ListItemModel currentItem;
                            if (summaryDepth == 2) {
                                String groupName = groupId == 0 ? otherLabel : resourceItem.getType().getName();
                                currentItem = new ListItemModel("group", groupId, groupIndex, sectionLabel + ": " + groupName);
                                // Group notes are carried on the header as its extra text, when
                                // the resource has a group.
                                if (resourceItem.getType() != null) {
                                    currentItem.setExtra(resourceItem.getType().getNotes());
                                }
                                if (summaryList.size() > 0) {
                                    ListItemModel previousItem = (ListItemModel) summaryList.get(summaryList.size() - 1);
                                    if (openSeats > openCount) {
                                        previousItem.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                                        overallOpenCount += openCount;
                                        overallOpenSeats += openSeats;
                                    } else {
                                        previousItem.setTitle(openLabel + ": " + openCount);
                                        overallOpenCount += openCount;
                                    }
                                    if (totalSeats > 0) {
                                        double percentage = (double) occupiedSeats / (double) totalSeats * 100.0;
                                        previousItem.setNote(occupiedLabel + ": " + (int) percentage + "% (" + occupiedSeats + "/" + totalSeats + ")");
                                        overallOccupiedSeats += occupiedSeats;
                                        overallTotalSeats += totalSeats;
                                    }
                                    if (maxLastTime > 0L) {
                                        Date lastDate = new Date(maxLastTime);
                                        DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                                        DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                                        if (minuteFormat.format(lastDate).length() == 1) {
                                            timeFormat = new SimpleDateFormat("h:0m a", Locale.US);
                                        }
                                        String timeString = timeFormat.format(lastDate);
                                        previousItem.setTimestamp(maxLastTime);
                                        previousItem.setFooter("Last: " + timeString);
                                    }
                                    summaryList.set(summaryList.size() - 1, previousItem);
                                }
                                maxLastTime = 0L;
                                occupiedSeats = 0;
                                openCount = 0;
                                openSeats = 0;
                                totalSeats = 0;
                            } else {
                                currentItem = new ListItemModel("group", groupId, groupIndex, "");
                                currentItem.setSubtitle("");
                            }
                            summaryList.add(currentItem);
                        }
                        totalSeats += resourceItem.getSize();
                        if (resourceItem.getPlaceStatus().getValue() > 0) {
                            occupiedSeats += resourceItem.getPrimaryRef() != null
                                    ? resourceItem.getPrimaryRef().getSize()
                                    : resourceItem.getSize();
                        }
                        // The same 0 fallback as the key above keeps consecutive ungrouped
                        // resources under one header.
                        lastGroupId = resourceItem.getType() != null ? resourceItem.getType().getId() : 0L;
                        if (resourceItem.getPlaceStatus().getValue() == 0) {
                            openCount++;
                            openSeats += resourceItem.getSize();
                        }
                        if (resourceItem.getPrimaryRef() != null && resourceItem.getPrimaryRef().getSeatedDate().getTime() > maxLastTime) {
                            maxLastTime = resourceItem.getPrimaryRef().getSeatedDate().getTime();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            groupIndex++;
        }

        // After the loop, the last header has not been closed yet, so it is finished here, and
        // only at depth 2. Unlike the in-loop closing, the occupied note is not guarded: with zero
        // total seats 0/0 gives NaN, which the int cast turns into "0% (0/0)".
        if (summaryList.size() > 0 && summaryDepth == 2) {
            // The totals queries below switch on the first header's label. Since every header in
            // one call shares the same kind, the first stands for all of them.
            String summaryType = ((ListItemModel) summaryList.get(0)).getLabel();
            ListItemModel listItemModel = (ListItemModel) summaryList.get(summaryList.size() - 1);
            int totalOpenCount;
            if (openSeats > openCount) {
                listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                // The overall open count adds the last group's open count to the total of the
                // closed groups.
                totalOpenCount = overallOpenCount + openCount;
                overallOpenSeats += openSeats;
            } else {
                listItemModel.setTitle(openLabel + ": " + openCount);
                totalOpenCount = overallOpenCount + openCount;
            }
            double percentOccupied = (double) occupiedSeats / (double) totalSeats * 100.0;
            listItemModel.setNote(occupiedLabel + ": " + (int) percentOccupied + "% (" + occupiedSeats + "/" + totalSeats + ")");
            int totalOccupiedSeats = overallOccupiedSeats + occupiedSeats;
            int totalAllSeats = overallTotalSeats + totalSeats;
            if (maxLastTime > 0L) {
                Date lastDate = new Date(maxLastTime);
                DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                String timeString = (minuteFormat.format(lastDate).length() == 1 ? new SimpleDateFormat("h:0m a", Locale.US) : timeFormat)
                        .format(lastDate);
                listItemModel.setTimestamp(maxLastTime);
                listItemModel.setFooter("Last: " + timeString);
            }
            summaryList.set(summaryList.size() - 1, listItemModel);
            long totalLastTime = 0L;
            String summarySql = "";
            int totalGroups = 0;
            int totalPeople = 0;
            // Each header gets a "Total: groups-people" subtitle from one SQL count, keyed by the
            // header's getType value. For server headers it counts parties on that server's open
            // logs (END_TIME = 0), with no time window. For status, size and group headers it
            // counts seated parties with SEATEDDATE in [startMillis, endMillis).
            for (int i = 0; i < summaryList.size(); i++) {
                ListItemModel itemModel = (ListItemModel) summaryList.get(i);
                switch (summaryType) {
                    case "server":
                        summarySql = "SELECT count(*) as groups, sum(PARTY.SIZE) as people from PARTY,SERVERLOGS \nWHERE SERVERLOGS.P_FK=PARTY.P_PK \nAND SERVERLOGS.S_FK="
                                + itemModel.getType() + " AND END_TIME=0\n";
                        break;
                    case "status":
                        summarySql = "SELECT count(*) as groups, sum(PARTY.SIZE) as people from PARTY,RESOURCE,PARTYRESOURCEINFO,RESOURCESTATUSDETAIL \nWHERE PARTY.STATUS='seated' AND\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK \nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCESTATUSDETAIL.STATUSVALUE="
                                + itemModel.getType() + "\nAND PARTY.SEATEDDATE >= " + startMillis + " and PARTY.SEATEDDATE<" + endMillis;
                        break;
                    case "size":
                        summarySql = "SELECT COUNT(*) as groups, SUM(PARTY.SIZE) as people from PARTY,RESOURCE,PARTYRESOURCEINFO \nWHERE PARTY.STATUS='seated' AND RESOURCE.SIZE ="
                                + itemModel.getType()
                                + "\nAND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.P_PK = PARTYRESOURCEINFO.P_FK AND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<" + endMillis;
                        break;
                    case "group":
                        // The group totals also restrict to the given layout through
                        // RESOURCEGROUPLAYOUT.RL_FK, since a resource can belong to different
                        // groups in different layouts.
                        summarySql = "SELECT count(*) as groups, sum(PARTY.SIZE) as people from PARTY,RESOURCE,PARTYRESOURCEINFO,RESOURCEGROUPLAYOUT \nWHERE PARTY.STATUS='seated' AND\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK \nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK \nAND RESOURCEGROUPLAYOUT.RG_FK = "
                                + itemModel.getType() + "\nAND PARTY.SEATEDDATE >= " + startMillis + " and PARTY.SEATEDDATE<" + endMillis;
                        break;
                    default:
                        break;
                }
                Cursor summaryCursor = db.rawQuery(summarySql, null);
                if (summaryCursor.moveToFirst()) {
                    itemModel.setSubtitle("Total: " + summaryCursor.getInt(0) + "-" + summaryCursor.getInt(1));
                    totalGroups += summaryCursor.getInt(0);
                    totalPeople += summaryCursor.getInt(1);
                }
                summaryCursor.close();
                // Keeps the latest "Last:" timestamp across all headers for the overall row's
                // footer.
                if (itemModel.getTimestamp() > 0L && itemModel.getTimestamp() > totalLastTime) {
                    totalLastTime = itemModel.getTimestamp();
                }
                summaryList.set(i, itemModel);
            }

            // The overall row goes last, with key -1 and an index equal to the number of
            // resources. Its open title always shows the seat count in parentheses.
            ListItemModel overallItem = new ListItemModel("status", -1, groupIndex, "Overall Stats:");
            overallItem.setSubtitle("");
            overallItem.setTitle(openLabel + ": " + totalOpenCount + "(" + overallOpenSeats + ")");
            if (totalAllSeats > 0) {
                double avg = (double) totalOccupiedSeats / (double) totalAllSeats * 100.0;
                overallItem.setNote(occupiedLabel + ": " + (int) avg + "% (" + totalOccupiedSeats + "/" + totalAllSeats + ")");
            }
            overallItem.setSubtitle("Total: " + totalGroups + "-" + totalPeople);
            if (totalLastTime > 0L) {
                Date lastDate = new Date(totalLastTime);
                DateFormat minuteFormat = new SimpleDateFormat("m", Locale.US);
                DateFormat timeFormat = new SimpleDateFormat("h:m a", Locale.US);
                overallItem.setFooter("Last: " + (minuteFormat.format(lastDate).length() == 1 ? new SimpleDateFormat("h:0m a", Locale.US) : timeFormat)
                        .format(lastDate));
            }

            summaryList.add(overallItem);
        }
        return new ListPair(resourceList, summaryList);
    }

    /**
     * Resets every geometry column and the room link of the resource, found by RESOURCEID. Imports
     * use it when the incoming resource carries no shape details, so an old layout position does
     * not persist.
     */
    private void clearResourceShape(ResourceItem resourceItem) {
        ContentValues resourceRoomValues = new ContentValues();
        resourceRoomValues.put("RR_FK", 0);
        resourceRoomValues.put("WIDTH", 0);
        resourceRoomValues.put("HEIGHT", 0);
        resourceRoomValues.put("ANGLE", 0);
        resourceRoomValues.put("SHAPE", 0);
        resourceRoomValues.put("RESOURCEROOMID", "");
        resourceRoomValues.put("Y", 0);
        resourceRoomValues.put("X", 0);
        db.update("RESOURCE", resourceRoomValues,
                "RESOURCEID=?", new String[]{String.valueOf(resourceItem.getResourceId())});
    }

    /**
     * Clears the taken flag only on the link between this resource and its currently seated party.
     * findPartyByResource must find a seated party, because its entry id is read immediately. The
     * resource position is used as R_FK.
     */
    private void releaseResourceTaken(ResourceItem resourceItem) {
        String where = "P_FK="
                + new PartyRepository(context).findPartyByResource(resourceItem.getPosition(), "seated").getEntryId() +
                " AND R_FK=" + resourceItem.getPosition();
        ContentValues releaseValues = new ContentValues();
        releaseValues.put("ISRESOURCETAKEN", 0);
        db.update("PARTYRESOURCEINFO", releaseValues, where, null);
    }

    /**
     * Builds one add_update_resource request covering the whole list. The list must be non-empty,
     * since the first item supplies the object id, and every resource id must parse as a long. For
     * ids below zero, pending requests stored for that id are removed first, so earlier queued
     * requests for it are not sent as well.
     */
    private PostRequest buildResourceSyncRequest(ArrayList resources) {
        PostRequestStore store = new PostRequestStore(context);
        PostRequest request = new PostRequest(context, buildResourceListParams(resources), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/add_update_resource");
        for (ResourceItem item : (ArrayList<ResourceItem>) resources) {
            long localId = Long.parseLong(item.getResourceId());
            if (localId < 0L) {
                store.removeResourceRequests(localId);
            }
        }
        request.setObjectId(((ResourceItem) resources.get(0)).getResourceId());
        request.setUnique(false);
        return request;
    }

    /**
     * Zero-pads calendar fields to two digits, so 7 becomes "07" and 12 stays "12". Callers pass
     * month+1, day, hour or minute values, which are never negative.
     */
    private String padTwoDigits(int value) {
        return value < 10 ? ("0" + value) : String.valueOf(value);
    }

    /**
     * Minutes since the resource's status last changed. The elapsed milliseconds are floored to
     * whole minutes and capped at 999. For example, 20 hours gives 1200, which is returned as 999.
     * A missing row, a zero timestamp or a timestamp in the future gives 0.
     */
    private long getMinutesSinceStatusChange(int resourcePk) {
        Cursor cursor = null;
        long minutesSinceChange = 0L;
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);
        String where = "R_PK = " + resourcePk;
        try {
            cursor = database.query("RESOURCE", null, where, null, null, null, "STATUSCHANGEDATE DESC");
            if (cursor.moveToNext()) {
                // Column 10 is the same position that getResourceByResourceId reads as the
                // status-change date.
                long statusChangeTime = cursor.getLong(10);
                if (statusChangeTime > 0L) {
                    long difference = new Date().getTime() - statusChangeTime;
                    if (difference > 0L) {
                        minutesSinceChange = difference / 60000L;
                    }
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return minutesSinceChange > 999L ? 999L : minutesSinceChange;
    }

    /**
     * Queues the change_resource_status request for the resource's current status. A negative
     * status value also marks the request for removal. The parameters are logged before sending.
     */
    private void sendCheckOffStatus(ResourceItem resourceItem) {
        PostRequestStore postRequestStore = new PostRequestStore(context);
        PostRequest postRequest = buildStatusChangeRequest(resourceItem);
        if (resourceItem.getPlaceStatus().getValue() < 0) {
            postRequest.markForRemoval();
        }
        AppLogger.logInfo(context, "Check off resource API call", "AT:- Resource status when checked off [" + postRequest.getParameters() + "]");
        postRequestStore.sendRequest(postRequest);
    }

    /**
     * The status-change request is marked unique and identified by the resource id.
     */
    private PostRequest buildStatusChangeRequest(ResourceItem resourceItem) {
        List params = buildStatusRequestParams(resourceItem);
        PostRequest request = new PostRequest(context, params, false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/change_resource_status");
        request.setObjectId(resourceItem.getResourceId());
        request.setUnique(true);
        return request;
    }

    /**
     * The check-off request carries the party link id from findPartyInfoId. It must therefore be
     * built while the resource is still marked as taken.
     */
    private PostRequest buildCheckoffRequest(ResourceItem resourceItem) {
        List params = buildCheckoffParams(resourceItem);
        PostRequest request = new PostRequest(context, params, false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/checkoff_resource");
        request.setObjectId(resourceItem.getResourceId());
        request.setUnique(true);
        return request;
    }

    /**
     * Frees every link that still holds this resource, not only the seated party's: the taken flag
     * is cleared and the link status is set to 'removed'.
     */
    private void releaseRemovedParty(ResourceItem resourceItem) {
        ContentValues resourceReleaseValues = new ContentValues();
        resourceReleaseValues.put("ISRESOURCETAKEN", 0);
        resourceReleaseValues.put("PARTYSTATUS", "removed");
        String where = " R_FK=" + resourceItem.getPosition() + " and ISRESOURCETAKEN=1";
        db.update("PARTYRESOURCEINFO", resourceReleaseValues, where, null);
    }

    /**
     * For shape 3 with orientation 2, 3, 6 or 7 the stored width and height are swapped before
     * saving. Other shapes and orientations pass through unchanged. The placement is modified in
     * place and returned.
     */
    private TablePlacement swapShapeDimensions(TablePlacement placement, float width, float height) {
        if (placement.getShape() == 3
                && (placement.getOrientation() == 2 || placement.getOrientation() == 3
                || placement.getOrientation() == 6 || placement.getOrientation() == 7)) {
            float temp = placement.getHeight();
            placement.setHeight(placement.getWidth());
            placement.setWidth(temp);
        }
        return placement;
    }

    /**
     * Runs before each insert in the upsert methods. It looks for rows with the same ADDEDDATE and
     * NAME (the name is escaped with sqlEscapeString) and deletes those whose column 6 reads as a
     * negative integer. Column 6 is the position that getResourceByResourceId reads as RESOURCEID.
     * Items without an added date are ignored.
     */
    private void deleteExistingResource(ResourceItem resourceItem) {
        if (resourceItem == null || resourceItem.getAddedDate() == null) return;
        String whereClause = "ADDEDDATE = " + resourceItem.getAddedDate().getTime() +
                " AND NAME = " + DatabaseUtils.sqlEscapeString(resourceItem.getDisplayName());
        Cursor cursor = db.query("Resource", null, whereClause, null, null, null, null);
        while (cursor.moveToNext()) {
            int resourcePk = cursor.getInt(0);
            if (cursor.getInt(6) < 0) {
                db.delete("Resource", "R_PK= " + resourcePk, null);
            }
        }
        cursor.close();
    }

    /**
     * The whole list goes into one "resources" field through ArrayList.toString, which wraps the
     * elements' toString output in brackets separated by commas. The wire format therefore depends
     * on ResourceItem.toString.
     */
    private List buildResourceListParams(ArrayList resources) {
        List nameValues = new ArrayList<>();
        nameValues.add(new NameValue("resources", resources.toString()));
        nameValues.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0L))));
        return nameValues;
    }

    /**
     * Form fields for checkoff_resource. The party_resource_info_id lookup reads the taken link at
     * call time.
     */
    private List buildCheckoffParams(ResourceItem resourceItem) {
        List nameValues = new ArrayList<>();
        nameValues.add(new NameValue("party_resource_info_id", findPartyInfoId(resourceItem.getPosition())));
        nameValues.add(new NameValue("resources", resourceItem.getResourceId()));
        nameValues.add(new NameValue("status_id", resourceItem.getPlaceStatus().getResourceStatusId()));
        nameValues.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0L))));
        return nameValues;
    }

    /**
     * Full column set for a resource row. Added and modified dates are left out when null, so an
     * update keeps the stored values. The status-change date defaults to now, like
     * buildStatusValues. The place status must be non-null.
     */
    private ContentValues buildResourceValues(ResourceItem resourceItem) {
        ContentValues values = new ContentValues();
        if (resourceItem.getAddedDate() != null) {
            values.put("ADDEDDATE", resourceItem.getAddedDate().getTime());
        }
        if (resourceItem.getModifiedDate() != null) {
            values.put("MODIFIEDDATE", resourceItem.getModifiedDate().getTime());
        }
        if (resourceItem.getStatusChangeDate() != null) {
            values.put("STATUSCHANGEDATE", resourceItem.getStatusChangeDate().getTime());
        } else {
            values.put("STATUSCHANGEDATE", new Date().getTime());
        }
        values.put("ENABLED", (resourceItem.isEnabled()) ? 1 : 0);
        values.put("NAME", resourceItem.getDisplayName());
        values.put("SIZE", resourceItem.getSize());
        values.put("NOTES", resourceItem.getNotes());
        values.put("RESOURCEID", resourceItem.getResourceId());
        values.put("RESOURCESTATUSID", resourceItem.getPlaceStatus().getResourceStatusId());

        ResourceStatus status = resourceItem.getPlaceStatus();
        if (status != null && status.getResourceStatusId() != null) {
            ResourceStatusStore store = new ResourceStatusStore(context);
            int statusPk = store.getPrimaryKey(status.getResourceStatusId());
            values.put("RSD_FK", statusPk);
        }
        return values;
    }

    /**
     * Counts waiting links for the resource with PARTYETA > 0 whose ETA (column 6) falls on
     * today's date in the device's default time zone. Together with countWaitingWithoutEta this
     * gives the waiting count shown on a resource. A link with PARTYETA = 0 is counted by neither
     * method.
     */
    public int countTodayWaitingParties(int resourcePk) {
        Cursor cursor = null;
        int todayWaitingCount = 0;
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);
        String where = "R_FK = " + resourcePk + " AND  PARTYSTATUS = 'waiting'  AND PARTYETA > 0 ";
        try {
            cursor = database.query("PARTYRESOURCEINFO", null, where, null, null, null, null);
            // The first move puts the cursor on row one, and each pass moves once at its end, so
            // the loop visits exactly getCount rows.
            cursor.moveToNext();
            for (int i = 0; i < cursor.getCount(); i++) {
                long etaTime = cursor.getLong(6);
                Calendar today = Calendar.getInstance();
                Date etaDate = new Date(etaTime);
                Calendar etaCal = Calendar.getInstance();
                etaCal.setTime(etaDate);
                if (etaTime > 0L
                        && etaCal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                        && etaCal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && etaCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    todayWaitingCount++;
                }
                cursor.moveToNext();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return todayWaitingCount;
    }

    /**
     * Loads one resource with its status, waiting count, party references and server, matching
     * RESOURCEID through a bound argument. It never returns null: an unknown id yields a blank
     * ResourceItem, and with several matches the last row wins. Columns are read by position: 0
     * R_PK, 1 name, 2 size, 3 added, 4 modified, 5 notes, 6 RESOURCEID, 7 status id, 8 status key,
     * 9 enabled, 10 status-change date.
     */
    public ResourceItem getResourceByResourceId(String resourceIdString) {
        String selectAll = "SELECT * FROM RESOURCE INNER JOIN RESOURCESTATUSDETAIL resstatus ON RESOURCE.RSD_FK=resstatus.RSD_PK where RESOURCEID = ?";
        Cursor cursor = db.rawQuery(selectAll, new String[]{String.valueOf(resourceIdString)});
        ResourceItem resourceItem = new ResourceItem();
        while (cursor.moveToNext()) {
            resourceItem.setPosition(cursor.getInt(0));
            resourceItem.setSize(cursor.getInt(2));
            resourceItem.setDisplayName(cursor.getString(1));
            resourceItem.setAddedDate(new Date(cursor.getLong(3)));
            resourceItem.setModifiedDate(new Date(cursor.getLong(4)));
            resourceItem.setNotes(cursor.getString(5));
            resourceItem.setResourceId(cursor.getString(6));
            if (cursor.getInt(9) == 0) {
                resourceItem.setEnabled(false);
            } else {
                resourceItem.setEnabled(true);
            }
            resourceItem.setStatusId(cursor.getString(7));
            // The status is rebuilt from the status key in column 8 and refreshed through
            // ResourceStatusStore, so its name and value come from the store rather than from the
            // joined columns.
            resourceItem.setPlaceStatus(new ResourceStatusStore(context).refreshStatus(new ResourceStatus(cursor.getInt(8))));
            resourceItem.setStatusChangeDate(new Date(cursor.getLong(10)));

            int statusValue = resourceItem.getPlaceStatus().getValue();
            PartyRepository partyRepository = new PartyRepository(context);
            // The elapsed times, waiting count and party references follow the same rules as in
            // buildResourceSummaries. Only a resource whose status is not 0 gets a seated party as
            // its primary reference.
            if (statusValue > 0) {
                resourceItem.setLastUpdate(getMinutesSinceStatusChange(cursor.getInt(0)));
                resourceItem.setDurationMs(getMinutesSinceSeated(cursor.getInt(0)));
            }

            if (statusValue == 0) {
                int waitingCount = countWaitingWithoutEta(cursor.getInt(0)) + countTodayWaitingParties(cursor.getInt(0));
                resourceItem.setWaitingCount(waitingCount);
                if (waitingCount > 0) {
                    WaitlistEntry waitingEntry = partyRepository.findPartyByResource(cursor.getInt(0), "waiting");
                    if (waitingEntry != null) {
                        if (waitingEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitingEntry.getEstimatedArrivalTime())) resourceItem.setSecondaryRef(waitingEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitingEntry);
                        }
                    }
                }
            } else {
                int waitingCount = countWaitingWithoutEta(cursor.getInt(0)) + countTodayWaitingParties(cursor.getInt(0));
                resourceItem.setWaitingCount(waitingCount);
                if (waitingCount > 0) {
                    WaitlistEntry waitingEntry = partyRepository.findPartyByResource(cursor.getInt(0), "waiting");
                    if (waitingEntry != null) {
                        if (waitingEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitingEntry.getEstimatedArrivalTime())) resourceItem.setSecondaryRef(waitingEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitingEntry);
                        }
                    }
                }
                WaitlistEntry activePartyEntry = partyRepository.findPartyByResource(cursor.getInt(0), "seated");
                resourceItem.setPrimaryRef(activePartyEntry);
            }

            // The server comes from ServerManager by R_PK, not from the server-log join that
            // buildResourceSummaries uses.
            ServerManager serverManager = new ServerManager(context);
            CardItem serverEntry = serverManager.getServerForResource(resourceItem.getPosition());
            resourceItem.setHolder(serverEntry);
        }
        cursor.close();
        return resourceItem;
    }

    /**
     * Same loading as getResourceByResourceId, but it matches R_PK against the number written into
     * the SQL as a quoted literal. A missing key also returns a blank item.
     */
    public ResourceItem getResourceByPk(int resourcePkInt) {
        String selectAll = "SELECT * FROM RESOURCE INNER JOIN RESOURCESTATUSDETAIL resstatus ON RESOURCE.RSD_FK=resstatus.RSD_PK where R_PK = '"
                + resourcePkInt + "'";
        Cursor cursor = db.rawQuery(selectAll, null);
        ResourceItem resourceItem = new ResourceItem();
        while (cursor.moveToNext()) {
            resourceItem.setPosition(cursor.getInt(0));
            resourceItem.setSize(cursor.getInt(2));
            resourceItem.setDisplayName(cursor.getString(1));
            resourceItem.setAddedDate(new Date(cursor.getLong(3)));
            resourceItem.setModifiedDate(new Date(cursor.getLong(4)));
            resourceItem.setNotes(cursor.getString(5));
            resourceItem.setResourceId(cursor.getString(6));
            if (cursor.getInt(9) == 0) {
                resourceItem.setEnabled(false);
            } else {
                resourceItem.setEnabled(true);
            }
            resourceItem.setStatusId(cursor.getString(7));
            resourceItem.setPlaceStatus(new ResourceStatusStore(context).refreshStatus(new ResourceStatus(cursor.getInt(8))));
            resourceItem.setStatusChangeDate(new Date(cursor.getLong(10)));

            int statusValue = resourceItem.getPlaceStatus().getValue();
            PartyRepository partyRepository = new PartyRepository(context);
            if (statusValue > 0) {
                resourceItem.setLastUpdate(getMinutesSinceStatusChange(cursor.getInt(0)));
                resourceItem.setDurationMs(getMinutesSinceSeated(cursor.getInt(0)));
            }

            if (statusValue == 0) {
                int waitingCount = countWaitingWithoutEta(cursor.getInt(0)) + countTodayWaitingParties(cursor.getInt(0));
                resourceItem.setWaitingCount(waitingCount);
                if (waitingCount > 0) {
                    WaitlistEntry waitingEntry = partyRepository.findPartyByResource(cursor.getInt(0), "waiting");
                    if (waitingEntry != null) {
                        if (waitingEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitingEntry.getEstimatedArrivalTime())) resourceItem.setSecondaryRef(waitingEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitingEntry);
                        }
                    }
                }
            } else {
                int waitingCount = countWaitingWithoutEta(cursor.getInt(0)) + countTodayWaitingParties(cursor.getInt(0));
                resourceItem.setWaitingCount(waitingCount);
                if (waitingCount > 0) {
                    WaitlistEntry waitingEntry = partyRepository.findPartyByResource(cursor.getInt(0), "waiting");
                    if (waitingEntry != null) {
                        if (waitingEntry.getEstimatedArrivalTime() != null) {
                            if (NoshUtils.isSameDay(waitingEntry.getEstimatedArrivalTime())) resourceItem.setSecondaryRef(waitingEntry);
                        } else {
                            resourceItem.setSecondaryRef(waitingEntry);
                        }
                    }
                }
                WaitlistEntry activePartyEntry = partyRepository.findPartyByResource(cursor.getInt(0), "seated");
                resourceItem.setPrimaryRef(activePartyEntry);
            }

            ServerManager serverManager = new ServerManager(context);
            CardItem serverEntry = serverManager.getServerForResource(resourceItem.getPosition());
            resourceItem.setHolder(serverEntry);
        }
        cursor.close();
        return resourceItem;
    }

    /**
     * RESOURCEID of the first enabled resource with this exact name, or "" when none matches.
     */
    public String getResourceIdByName(String resourceName) {
        Cursor cursor = db.query("Resource", new String[]{"RESOURCEID"},
                "NAME=? and ENABLED = 1 ", new String[]{resourceName}, null, null, null);
        if (cursor.moveToNext()) {
            String id = cursor.getString(0);
            cursor.close();
            return id;
        }
        cursor.close();
        return "";
    }

    /**
     * RESOURCEID for an R_PK, restricted to enabled rows, or "" when no enabled row matches.
     */
    public String getResourceIdByPk(int rId) {
        Cursor cursor = db.query("Resource", new String[]{"RESOURCEID"}, "R_PK=" + rId + " AND ENABLED = 1", null, null, null, null);
        if (cursor.moveToNext()) {
            String id = cursor.getString(0);
            cursor.close();
            return id;
        }
        cursor.close();
        return "";
    }

    /**
     * R_PK for a RESOURCEID, including disabled rows, or 0 when none matches. The save methods use
     * it to find server logs after an upsert.
     */
    public int getResourcePkByResourceId(String resourceId) {
        Cursor cursor = db.query("RESOURCE", new String[]{"R_PK"}, "RESOURCEID=?", new String[]{String.valueOf(resourceId)}, null, null, null);
        if (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            cursor.close();
            return id;
        }
        cursor.close();
        return 0;
    }

    /**
     * Resource name for a RESOURCEID, or "" when no row matches.
     */
    public String getResourceNameByResourceId(String resourceId) {
        Cursor cursor = db.query("RESOURCE", new String[]{"NAME"}, "RESOURCEID=?", new String[]{String.valueOf(resourceId)}, null, null, null);
        if (cursor.moveToNext()) {
            String name = cursor.getString(0);
            cursor.close();
            return name;
        }
        cursor.close();
        return "";
    }

    /**
     * Builds on-screen placements for one room. querySummaries is run with the roomabc sort, which
     * switches row reading to spatialmode so the geometry columns are loaded, and with the
     * spatialeditmode view, which filters on RR_FK = roomFk. The room key travels as the sortParam
     * string. No summary headers are built. The placements are sorted by TablePlacement.BY_EXTENT.
     */
    public ArrayList getSpatialShapes(float screenWidth, float screenHeight, int roomFk, int layoutId) {
        ArrayList shapes = new ArrayList<>();
        ArrayList<ResourceItem> resources = (ArrayList<ResourceItem>) querySummaries("roomabc", layoutId, String.valueOf(roomFk), "asc", "spatialeditmode", 0).getPrimary();
        for (ResourceItem resource : resources) {
            TablePlacement shape = new TablePlacement(resource.getAngle(), resource.getX(),
                    resource.getY(), resource.getWidth(), resource.getHeight(), resource.getDepth(),
                    resource.getResourceId(), screenWidth, screenHeight, resource);
            shapes.add(shape);
        }
        Collections.sort(shapes, TablePlacement.BY_EXTENT);
        return shapes;
    }

    /**
     * Updates the row whose RESOURCEID matches. If no row changed, stale duplicates are removed
     * and a new row is inserted. It returns 0 when an update happened; otherwise it returns the
     * insert result, a new row id, or -1 if the insert failed.
     */
    public long insertOrUpdateResource(ResourceItem resourceItem) {
        long rowId = 0L;
        ContentValues values = buildResourceValues(resourceItem);

        int updated = db.update("Resource", values,
                "resourceId=?", new String[]{String.valueOf(resourceItem.getResourceId())});
        if (updated <= 0) {
            deleteExistingResource(resourceItem);
            rowId = db.insert("Resource", null, values);
        }
        return rowId;
    }

    /**
     * Copies the source resource's status, status id, status-change date and modified date onto
     * each listed resource and saves each one, which also queues a status request per resource.
     * The source is then reset to the status with value 0 and saved last. The source's status id
     * and status are read before the reset, because the reset overwrites the same item.
     */
    public void copyStatusToResources(String resourceIdNumber, ArrayList resourceIds) {

        ResourceItem statusInfo = getResourceByResourceId(resourceIdNumber);
        String statusId = statusInfo.getStatusId();
        ResourceStatus currentStatus = statusInfo.getPlaceStatus();

        ResourceStatusStore resourceStatusStore = new ResourceStatusStore(context);
        ResourceStatus openStatus = resourceStatusStore.findByStatusValue(0);
        statusInfo.setPlaceStatus(openStatus);
        statusInfo.setStatusId(openStatus.getResourceStatusId());

        for (String id : (ArrayList<String>) resourceIds) {
            ResourceItem sharedResource = getResourceByResourceId(id);
            sharedResource.setStatusId(statusId);
            sharedResource.setStatusChangeDate(statusInfo.getStatusChangeDate());
            sharedResource.setModifiedDate(statusInfo.getModifiedDate());
            sharedResource.setPlaceStatus(currentStatus);
            saveOrUpdateResource(sharedResource);
        }
        saveOrUpdateResource(statusInfo);
    }

    /**
     * Upserts the full resource row like insertOrUpdateResource. When the is_platinum preference
     * is set and the status value is 0 or below, it also closes every open SERVERLOGS row for the
     * resource by setting END_TIME, which is stored in seconds. It returns the insert row id, or 0
     * after an update.
     */
    public long saveResourceAndLog(ResourceItem resourceItem) {
        ContentValues values = buildResourceValues(resourceItem);
        long result = 0L;
        int updated = db.update("Resource", values, "resourceId=?", new String[]{String.valueOf(resourceItem.getResourceId())});
        if (updated <= 0) {
            deleteExistingResource(resourceItem);
            result = db.insert("Resource", null, values);
        }
        // The key is looked up after the upsert so that a newly inserted row is found too.
        int resourcePk = getResourcePkByResourceId(resourceItem.getResourceId());

        if (resourceItem.getPlaceStatus().getValue() <= 0 && prefs.getBoolean("is_platinum", false)) {
            ContentValues logValues = new ContentValues();
            logValues.put("END_TIME", new Date().getTime() / 1000L);
            db.update("SERVERLOGS", logValues,
                    "R_FK=" + resourcePk + " and END_TIME = 0 ", null);
        }
        return result;
    }

    /**
     * Checks for an existing row first, then updates it or inserts after removing stale
     * duplicates. It always ends by queuing the status-change request on the calling thread. Every
     * caller that saves through here therefore triggers a server sync.
     */
    public void saveOrUpdateResource(ResourceItem resourceItem) {
        ContentValues values = buildResourceValues(resourceItem);
        Cursor cursor = db.query("Resource", null, "resourceId=?", new String[]{String.valueOf(resourceItem.getResourceId())}, null, null, null);
        if (cursor.moveToNext()) {
            db.update("Resource", values, "resourceId=?", new String[]{String.valueOf(resourceItem.getResourceId())});
        } else {
            deleteExistingResource(resourceItem);
            db.insert("Resource", null, values);
        }
        cursor.close();
        sendCheckOffStatus(resourceItem);
    }

    /**
     * Imports server resources one JSON object at a time. Each one is saved through
     * saveResourceAndLog, then its shape details are applied, or its geometry is cleared when the
     * object has none. Each element has its own try block, so a bad element is logged through
     * AppLogger and the rest still import.
     */
    public void importResourcesFromJson(JSONArray resources) {
        for (int i = 0; i < resources.length(); i++) {
            try {
                JSONObject currentResource = resources.getJSONObject(i);
                ResourceItem resourceItem = new ResourceItem(context, currentResource);
                long rowId = saveResourceAndLog(resourceItem);
                // Only a fresh insert returns a positive row id. That id becomes the item's
                // position, while an updated row keeps the position the item was given at
                // construction.
                if (rowId > 0L) {
                    resourceItem.setPosition((int) rowId);
                }
                if (currentResource.has("shape_details")) {
                    JSONObject shapeJson = currentResource.getJSONObject("shape_details");
                    updateShapeDetails(new TablePlacement(shapeJson, resourceItem, context));
                } else {
                    clearResourceShape(resourceItem);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                StringWriter stringWriter = new StringWriter();
                exception.printStackTrace(new PrintWriter(stringWriter));
                AppLogger.logException(context, "Exception",
                        "Details:- [ " + stringWriter + " ]");
            }
        }
    }

    /**
     * Status-only version of saveResourceAndLog that writes buildStatusValues. If no row matched,
     * the inserted row contains only the status columns. For platinum places, a status value of 0
     * or below also closes the resource's open server logs, stamping MODIFIED_DATE and END_TIME in
     * seconds.
     */
    public long saveStatusAndLog(ResourceItem resourceItem) {
        ContentValues values = buildStatusValues(resourceItem);
        long result = 0L;
        int updated = db.update("Resource", values, "resourceId=?", new String[]{String.valueOf(resourceItem.getResourceId())});
        if (updated <= 0) {
            deleteExistingResource(resourceItem);
            result = db.insert("Resource", null, values);
        }
        if (prefs.getBoolean("is_platinum", false)) {
            int resourcePk = getResourcePkByResourceId(resourceItem.getResourceId());
            if (resourceItem.getPlaceStatus().getValue() <= 0) {
                ContentValues logValues = new ContentValues();
                logValues.put("MODIFIED_DATE", new Date().getTime() / 1000L);
                logValues.put("END_TIME", new Date().getTime() / 1000L);
                db.update("SERVERLOGS", logValues,
                        "R_FK=" + resourcePk + " and END_TIME = 0 ", null);
            }
        }
        return result;
    }

    /**
     * Copies the party's notes onto every resource id allocated to it. The notes are written as
     * given, including when empty.
     */
    void updateNotesForParty(WaitlistEntry waitlistEntry) {
        Iterator iterator = waitlistEntry.getResourcesAllocated().iterator();
        while (iterator.hasNext()) {
            String resourceId = (String) iterator.next();
            String where = "RESOURCEID = ?";
            ContentValues values = new ContentValues();
            values.put("NOTES", waitlistEntry.getNotes());
            db.update("RESOURCE", values, where, new String[]{String.valueOf(resourceId)});
        }
    }

    /**
     * Applies one status to every listed item inside a single transaction and starts one
     * low-priority thread per item to sync with the server. For status value 0 and a seated party
     * that holds a resource, the check-off request is built before releaseRemovedParty clears the
     * taken flag, because findPartyInfoId needs that flag. The thread then sends the check-off; in
     * every other case the thread sends a plain status change. The threads start before the
     * transaction commits.
     */
    public void applyStatusToResources(ArrayList resources, ResourceStatus status) {
        Date now = new Date();
        db.beginTransaction();
        boolean shouldNotify = false;
        for (ResourceItem item : (ArrayList<ResourceItem>) resources) {
            item.setStatusId(status.getResourceStatusId());
            item.setPlaceStatus(status);
            item.setModifiedDate(now);
            item.setStatusChangeDate(new Date());
            saveResourceAndLog(item);
            final PostRequest checkoffRequest = status.getValue() == 0 && item.getPrimaryRef() != null
                    && item.getPrimaryRef().getTakenResource() ? buildCheckoffRequest(item) : null;
            // Setting status 0 frees every link still holding the resource and marks those links
            // removed.
            if (status.getValue() == 0) releaseRemovedParty(item);
            // A data-received broadcast is sent after the commit, but only when at least one item
            // released a seated party that held its resource.
            if (status.getValue() == 0 && item.getPrimaryRef() != null && item.getPrimaryRef().getTakenResource())
                shouldNotify = true;
            Thread syncThread = new Thread() {
                @Override
                public void run() {
                    if (status.getValue() == 0) {
                        if (item.getPrimaryRef() != null && item.getPrimaryRef().getTakenResource()) {
                            new PostRequestStore(context).sendRequest(checkoffRequest);
                        } else {
                            sendCheckOffStatus(item);
                        }
                    } else {
                        sendCheckOffStatus(item);
                    }
                }
            };
            syncThread.setPriority(Thread.MIN_PRIORITY);
            syncThread.start();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        if (shouldNotify) {
            NoshUtils.sendDataReceivedBroadcast(context);
        }
    }

    /**
     * Changes a resource's RESOURCEID in place, matching the old value exactly. Rows keyed by R_PK
     * are unaffected.
     */
    public void renameResourceId(String oldResourceId, String newResourceId) {
        ContentValues renameValues = new ContentValues();
        renameValues.put("RESOURCEID", newResourceId);
        db.update("Resource", renameValues, "resourceId=?", new String[]{String.valueOf(oldResourceId)});
    }

    /**
     * Moves a resource to another group within one layout only, so the same resource can sit in
     * different groups in other layouts.
     */
    public void updateResourceGroupFk(int resourcePk, long layoutId, int groupFk) {
        ContentValues groupValues = new ContentValues();
        groupValues.put("RG_FK", groupFk);
        db.update("RESOURCEGROUPLAYOUT", groupValues,
                "R_FK = " + resourcePk + " and RL_FK = " + layoutId, null);
    }

    /**
     * Writes a placement's geometry and room id onto the resource with its RESOURCEID. RR_FK is
     * taken from the placement's getCapacity value.
     */
    public void updateShapeDetails(TablePlacement shape) {
        ContentValues shapeValues = new ContentValues();
        shapeValues.put("SHAPE", shape.getShape());
        shapeValues.put("ANGLE", shape.getAngle());
        shapeValues.put("WIDTH", shape.getWidth());
        shapeValues.put("HEIGHT", shape.getHeight());
        shapeValues.put("X", shape.getOriginX());
        shapeValues.put("Y", shape.getOriginY());
        shapeValues.put("RR_FK", shape.getCapacity());
        shapeValues.put("RESOURCEROOMID", shape.getRoomId());
        db.update("RESOURCE", shapeValues, "RESOURCEID=?", new String[]{String.valueOf(shape.getResourceId())});
    }

    /**
     * Each element becomes a ResourceItem saved through saveStatusAndLog, so only status columns
     * change. Failures are logged per element and the loop continues.
     */
    public void importShapesFromJson(JSONArray shapes) {
        for (int i = 0; i < shapes.length(); i++) {
            try {
                JSONObject currentShape = shapes.getJSONObject(i);
                saveStatusAndLog(new ResourceItem(context, currentShape));
            } catch (Exception exception) {
                exception.printStackTrace();
                StringWriter stringWriter = new StringWriter();
                exception.printStackTrace(new PrintWriter(stringWriter));
                AppLogger.logException(context, "Exception",
                        "Details:- [ " + stringWriter + " ]");
            }
        }
    }

    /**
     * Sets the room key on every resource whose RESOURCEROOMID equals the given string.
     */
    public void updateRoomFk(String resourceRoomId, int roomFk) {
        ContentValues roomValues = new ContentValues();
        roomValues.put("RR_FK", roomFk);
        db.update("RESOURCE", roomValues, "RESOURCEROOMID=?", new String[]{String.valueOf(resourceRoomId)});
    }

    /**
     * Saves edited placements into one room inside a transaction. Width, X and height, Y are
     * divided by the view size, so the stored values are fractions: an X of 300 in a 1200-wide
     * view is stored as 0.25. Shape 3 may have its width and height swapped first. Each updated
     * resource is assigned to newRoomId, and each deleted shape is unlinked with RR_FK 0. After
     * the commit the room is re-read by key and saved through RoomRepository.
     */
    public void saveLayoutWithRoom(List updatedShapes, float w, float h, List deletedShapes, int newRoomId) {
        db.beginTransaction();
        for (TablePlacement shape : (List<TablePlacement>) updatedShapes) {
            if (shape.getShape() == 3) {
                shape = swapShapeDimensions(shape, w, h);
            } else shape.setOrientation(shape.getOrientation());

            shape.setWidth(shape.getWidth() / w);
            shape.setHeight(shape.getHeight() / h);
            shape.setOriginX(shape.getOriginX() / w);
            shape.setOriginY(shape.getOriginY() / h);

            ContentValues values = new ContentValues();

            values.put("ANGLE", shape.getAngle());
            values.put("SHAPE", shape.getShape());
            values.put("X", shape.getOriginX());
            values.put("Y", shape.getOriginY());
            values.put("WIDTH", shape.getWidth());
            values.put("HEIGHT", shape.getHeight());
            values.put("RR_FK", newRoomId);

            db.update("RESOURCE", values, "RESOURCEID=?", new String[]{String.valueOf(shape.getResourceId())});
        }
        for (TablePlacement shape : (List<TablePlacement>) deletedShapes) {
            ContentValues values = new ContentValues();
            values.put("RR_FK", 0);
            db.update("RESOURCE", values, "RESOURCEID=?", new String[]{String.valueOf(shape.getResourceId())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        RoomRepository roomRepository = new RoomRepository(context);
        roomRepository.updateRoom(roomRepository.getRoomByPk(newRoomId));
    }

    /**
     * Like saveLayoutWithRoom, but updated shapes keep their current room link. The given room
     * object is saved as passed, and the room_resized and room_received broadcasts follow the
     * commit.
     */
    public void saveLayout(List updatedShapes, float w, float h, List deletedShapes, RoomRatio room) {
        db.beginTransaction();
        for (TablePlacement shape : (List<TablePlacement>) updatedShapes) {
            if (shape.getShape() == 3) {
                shape = swapShapeDimensions(shape, w, h);
            } else shape.setOrientation(shape.getOrientation());

            shape.setWidth(shape.getWidth() / w);
            shape.setHeight(shape.getHeight() / h);
            shape.setOriginX(shape.getOriginX() / w);
            shape.setOriginY(shape.getOriginY() / h);

            ContentValues values = new ContentValues();
            values.put("ANGLE", shape.getAngle());
            values.put("SHAPE", shape.getShape());
            values.put("X", shape.getOriginX());
            values.put("Y", shape.getOriginY());
            values.put("WIDTH", shape.getWidth());
            values.put("HEIGHT", shape.getHeight());

            db.update("RESOURCE", values, "RESOURCEID=?", new String[]{String.valueOf(shape.getResourceId())});
        }
        for (TablePlacement shape : (List<TablePlacement>) deletedShapes) {
            ContentValues values = new ContentValues();
            values.put("RR_FK", 0);
            db.update("RESOURCE", values, "RESOURCEID=?", new String[]{String.valueOf(shape.getResourceId())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        new RoomRepository(context).updateRoom(room);
        NoshUtils.sendBroadcastAction(context, "room_resized");
        NoshUtils.sendBroadcastAction(context, "room_received");
    }

    /**
     * Queues one add_update_resource request for the whole list and logs its parameters first. The
     * list must be non-empty.
     */
    public void sendResourceSync(ArrayList resources) {
        PostRequestStore postRequestStore = new PostRequestStore(context);
        PostRequest postRequest = buildResourceSyncRequest(resources);
        AppLogger.logInfo(context, "add edit resource API call", "AT:- resources [" + postRequest.getParameters() + "]");
        postRequestStore.sendRequest(postRequest);
    }

    /**
     * Minutes since the resource's most recent taken link was seated, read from column 5 and
     * ordered by PARTYSEATEDDATE descending. Like the status-change timer, it floors to whole
     * minutes, caps at 999, and returns 0 when there is no taken link or the time is zero or in
     * the future. The result is stored through setDurationMs even though it is in minutes.
     */
    public long getMinutesSinceSeated(int resourcePk) {
        Cursor cursor = null;
        long minutesSinceSeated = 0L;
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);
        String where = "R_FK = " + resourcePk + " AND ISRESOURCETAKEN = 1";
        try {
            cursor = database.query("PARTYRESOURCEINFO", null, where, null, null, null, "PARTYSEATEDDATE DESC");
            if (cursor.moveToNext()) {
                long seatedTime = cursor.getLong(5);
                if (seatedTime > 0L) {
                    long difference = new Date().getTime() - seatedTime;
                    if (difference > 0L) {
                        minutesSinceSeated = difference / 60000L;
                    }
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return minutesSinceSeated > 999L ? 999L : minutesSinceSeated;
    }

    /**
     * Checks off a resource in this order: end its server log if it has a holder; set the open
     * status id on its current status object; save locally; build the check-off request while the
     * link is still taken; release and mark the links removed; queue the request; broadcast. Only
     * the status id is replaced, so the in-memory status value stays the old one. That value is
     * what saveResourceAndLog tests before closing server logs.
     */
    public void checkOffResource(ResourceItem resourceItem) {
        if (resourceItem.getHolder() != null) {
            ServerManager serverManager = new ServerManager(context);
            serverManager.endServerLog(resourceItem, true);
        }

        ResourceStatus openStatus = resourceItem.getPlaceStatus();
        String openStatusId = NoshUtils.getOpenResourceStatusId(context);
        openStatus.setResourceStatusId(openStatusId);
        resourceItem.setPlaceStatus(openStatus);
        saveResourceAndLog(resourceItem);
        PostRequestStore postRequestStore = new PostRequestStore(context);
        PostRequest postRequest = buildCheckoffRequest(resourceItem);
        AppLogger.logInfo(context, "Check off resource API call", "AT:- Resource status when checked off [" + postRequest.getParameters() + "]");
        releaseRemovedParty(resourceItem);
        postRequestStore.sendRequest(postRequest);
        NoshUtils.sendDataReceivedBroadcast(context);
    }

    /**
     * Frees the seated party's link, clears the notes and saves the resource with the open status
     * id. A seated party must exist, since releaseResourceTaken reads its entry id. No server
     * request is queued here.
     */
    public void releaseResource(ResourceItem resourceItem) {
        releaseResourceTaken(resourceItem);
        resourceItem.setNotes("");
        ResourceStatus openStatus = resourceItem.getPlaceStatus();
        String openStatusId = NoshUtils.getOpenResourceStatusId(context);
        openStatus.setResourceStatusId(openStatusId);
        resourceItem.setPlaceStatus(openStatus);
        saveResourceAndLog(resourceItem);
    }

    /**
     * Deletes, rather than flags, every waiting or pending link for the resource. Seated and
     * removed links stay.
     */
    public void removeWaitingParties(int resourcePk) {
        String where = "R_FK = " + resourcePk + " AND ( PARTYSTATUS = 'waiting' OR PARTYSTATUS='pending')";
        db.delete("PARTYRESOURCEINFO", where, null);
    }

    /**
     * Lists enabled resources. The "default" view puts resources with status value 0 or above 1
     * first, then those with value 1, and leaves out negative values. Each part is sorted by the
     * numeric value of the name (NAME*1), then by added date. Any other view string is appended
     * unchanged as the ORDER BY clause. Party references, waiting counts and servers are not
     * loaded here.
     */
    public ArrayList listResources(String view) {
        ArrayList resourceList = new ArrayList<>();
        Cursor cursor;
        if (view.equals("default")) {
            cursor = db.rawQuery("SELECT * FROM RESOURCE INNER JOIN RESOURCESTATUSDETAIL resstatus ON RESOURCE.RSD_FK=resstatus.RSD_PK where RESOURCE.ENABLED = 1 AND (STATUSVALUE = 0 or STATUSVALUE > 1)  order by RESOURCE.NAME*1 COLLATE NOCASE ASC, ADDEDDATE ASC",
                    null);
        } else {
            String query = "SELECT * FROM RESOURCE INNER JOIN RESOURCESTATUSDETAIL resstatus ON RESOURCE.RSD_FK=resstatus.RSD_PK where RESOURCE.ENABLED = 1 order by "
                    + view;
            cursor = db.rawQuery(query, null);
        }
        while (cursor.moveToNext()) {
            ResourceItem entry = new ResourceItem();
            entry.setPosition(cursor.getInt(0));
            entry.setSize(cursor.getInt(2));
            entry.setDisplayName(cursor.getString(1));
            entry.setAddedDate(new Date(cursor.getLong(3)));
            entry.setModifiedDate(new Date(cursor.getLong(4)));
            entry.setNotes(cursor.getString(5));
            entry.setResourceId(cursor.getString(6));
            entry.setStatusId(cursor.getString(7));
            if (cursor.getInt(9) == 0) {
                entry.setEnabled(false);
            } else {
                entry.setEnabled(true);
            }
            entry.setPlaceStatus(new ResourceStatusStore(context).refreshStatus(new ResourceStatus(cursor.getInt(8))));
            resourceList.add(entry);
        }
        cursor.close();
        if (view.equals("default")) {
            Cursor occupiedCursor = db.rawQuery("SELECT * FROM RESOURCE INNER JOIN RESOURCESTATUSDETAIL resstatus ON RESOURCE.RSD_FK=resstatus.RSD_PK where RESOURCE.ENABLED = 1 AND STATUSVALUE = 1 order by RESOURCE.NAME*1 COLLATE NOCASE ASC, ADDEDDATE ASC",
                    null);
            while (occupiedCursor.moveToNext()) {
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.setPosition(occupiedCursor.getInt(0));
                resourceItem.setSize(occupiedCursor.getInt(2));
                resourceItem.setDisplayName(occupiedCursor.getString(1));
                resourceItem.setAddedDate(new Date(occupiedCursor.getLong(3)));
                resourceItem.setModifiedDate(new Date(occupiedCursor.getLong(4)));
                resourceItem.setNotes(occupiedCursor.getString(5));
                resourceItem.setResourceId(occupiedCursor.getString(6));
                resourceItem.setStatusId(occupiedCursor.getString(7));
                if (occupiedCursor.getInt(9) == 0) {
                    resourceItem.setEnabled(false);
                } else {
                    resourceItem.setEnabled(true);
                }
                resourceItem.setPlaceStatus(new ResourceStatusStore(context).refreshStatus(new ResourceStatus(occupiedCursor.getInt(8))));
                resourceList.add(resourceItem);
            }
            occupiedCursor.close();
        }
        return resourceList;
    }

    /**
     * Builds the main resource list and its optional summary headers. It picks the served-totals
     * time window from preferences, builds a base query (with group columns only when layoutId >
     * 0), adds an ORDER BY or wrapping query chosen by sortMode and sortParam, and passes the
     * cursor to buildResourceSummaries. The notes sort is then re-sorted in Java with its own
     * headers. Primary holds the ResourceItems; secondary holds the headers.
     */
    public ListPair querySummaries(String sortMode, long layoutId, String sortParam, String orderBy, String viewMode, int summaryDepth) {
        long startMillis;
        long endMillis;

        // In "shifts" mode the window is the latest configured shift that has already started
        // today. With the default "01:00-11:00,11:00-16:00,16:00-23:59" and the time 14:30, the
        // first shift is taken, then replaced by the second, and the third stops the scan because
        // it starts after now, so the window is 11:00:01 to 16:00:59. Before the first shift
        // starts both bounds stay 0.
        if (prefs.getString("wait_total_served", "current_day").equalsIgnoreCase("shifts")) {
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            long currentTimeMillis = calendarNow.getTimeInMillis();
            String shiftTimes = prefs.getString("total_served_times", "01:00-11:00,11:00-16:00,16:00-23:59");
            if (shiftTimes != null && !shiftTimes.isEmpty()) {
                String[] shifts = shiftTimes.split(",");
                endMillis = 0L;
                startMillis = 0L;
                boolean searching = true;
                for (String shift : shifts) {
                    if (searching) {
                        String[] splitShift = shift.split("-");
                        // convertTo12Hour must return three colon-separated parts, hour, minute
                        // and am/pm, because the split below reads index 2.
                        String firstHalf = NoshUtils.convertTo12Hour(splitShift[0]);
                        String secondHalf = NoshUtils.convertTo12Hour(splitShift[1]);
                        String[] firstHalfSplit = firstHalf.split(":");
                        String[] secondHalfSplit = secondHalf.split(":");
                        int startHour = Integer.parseInt(firstHalfSplit[0]);
                        int startMin = Integer.parseInt(firstHalfSplit[1]);
                        String amPmStart = firstHalfSplit[2];
                        // Converts back to a 24-hour clock: 12 pm stays 12, 12 am becomes 0, and
                        // any other pm hour adds 12. For example, "4:00:pm" gives 16.
                        if (amPmStart.equalsIgnoreCase("pm")) {
                            if (startHour != 12) {
                                startHour += 12;
                            }
                        } else if (amPmStart.equalsIgnoreCase("am") && startHour == 12) {
                            startHour = 0;
                        }
                        Calendar startMillisCalendar = Calendar.getInstance();
                        startMillisCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                        startMillisCalendar.set(Calendar.MINUTE, startMin);
                        // The start is set at second 1 and the end at second 59 of their minutes,
                        // so adjacent shifts such as 11:00-16:00 and 16:00-23:59 do not share an
                        // instant.
                        startMillisCalendar.set(Calendar.SECOND, 1);
                        startMillisCalendar.set(Calendar.MILLISECOND, 0);
                        long tempStartMillis = startMillisCalendar.getTimeInMillis();
                        int endHour = Integer.parseInt(secondHalfSplit[0]);
                        int endMin = Integer.parseInt(secondHalfSplit[1]);
                        String amPmEnd = secondHalfSplit[2];
                        if (amPmEnd.equalsIgnoreCase("pm")) {
                            if (endHour != 12) {
                                endHour += 12;
                            }
                        } else if (amPmEnd.equalsIgnoreCase("am") && endHour == 12) {
                            endHour = 0;
                        }
                        Calendar endMillisCalendar = Calendar.getInstance();
                        endMillisCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                        endMillisCalendar.set(Calendar.MINUTE, endMin);
                        endMillisCalendar.set(Calendar.SECOND, 59);
                        endMillisCalendar.set(Calendar.MILLISECOND, 0);
                        long tempEndMillis = endMillisCalendar.getTimeInMillis();
                        if (currentTimeMillis < tempStartMillis) {
                            searching = false;
                        } else {
                            endMillis = tempEndMillis;
                            startMillis = tempStartMillis;
                        }
                    }
                }
            } else {
                endMillis = 0L;
                startMillis = 0L;
            }
        } else if (prefs.getString("wait_total_served", "current_day").equalsIgnoreCase("past_hours")) {
            int hoursBack = -prefs.getInt("total_served_past_hours", 24);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            calendarNow.add(Calendar.HOUR, hoursBack);
            startMillis = calendarNow.getTimeInMillis();
            Date now = new Date();
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(now);
            endMillis = endCalendar.getTimeInMillis();
        } else {
            // The default window is today from 00:00:00.000 to 23:59:59.000 in the device time
            // zone.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            startMillis = start.getTimeInMillis();
            Calendar end = Calendar.getInstance();
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 0);
            endMillis = end.getTimeInMillis();
        }

        String resourceQuery;
        if (layoutId > 0L) {
            String whereClause;
            // The spatialeditmode view filters by room, and sortParam must then parse as an
            // integer or Integer.valueOf throws.
            if (viewMode.equalsIgnoreCase("spatialeditmode")) {
                whereClause = " RR_FK=" + Integer.valueOf(sortParam);
            } else {
                whereClause = "";
            }
            // With a layout, the rows are the union of the layout's grouped resources and every
            // enabled resource not grouped in that layout, with null group columns. Active server
            // logs are joined on R_PK. Computed sort keys: roomsort is 1 when the resource has a
            // room; timesort puts negative statuses last, open ones at 1 and the rest at their
            // status-change time; statussort gives 0 to open, 5 to other positive values, 100 to
            // value 1 and 101 to negative values.
            resourceQuery = "SELECT *,NAME, CASE WHEN RR_FK>  0 THEN 1 ELSE 0 END as roomsort,CASE WHEN STATUSVALUE <0 THEN 9999999999999999999 ELSE CASE WHEN STATUSVALUE=0 THEN 1 ELSE STATUSCHANGEDATE END END as timesort, CASE WHEN STATUSVALUE = 1 THEN 100 ELSE CASE WHEN STATUSVALUE = 0 THEN 0 ELSE CASE WHEN STATUSVALUE<0 then 101 ELSE 5 END END END as statussort, STATUSNAME from (  SELECT * FROM\n\t(SELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES, RESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE, RESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, RESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,X,Y,WIDTH,HEIGHT,ANGLE,SHAPE,RR_FK  FROM RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUP,RESOURCEGROUPLAYOUT WHERE RESOURCE.RSD_FK=RESOURCESTATUSDETAIL.RSD_PK AND RESOURCE.ENABLED = 1 AND RESOURCEGROUP.RG_PK=RESOURCEGROUPLAYOUT.RG_FK AND RESOURCEGROUPLAYOUT.R_FK = RESOURCE.R_PK AND RESOURCEGROUPLAYOUT.RL_FK = "
                    + layoutId
                    + " UNION SELECT R_PK,RESOURCE.NAME as NAME, SIZE, RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES, RESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE, RESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, Null as RG_PK, Null as GROUPNAME,Null as  ADDED_DATE,Null as MODIFIED_DATE,Null as GROUPNOTES,Null as GROUPID,Null as COLOR,X,Y,WIDTH,HEIGHT,ANGLE,SHAPE,RR_FK FROM RESOURCE,RESOURCESTATUSDETAIL WHERE RESOURCE.RSD_FK=RESOURCESTATUSDETAIL.RSD_PK  AND RESOURCE.ENABLED = 1 AND R_PK NOT IN ( SELECT R_PK FROM RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUP,RESOURCEGROUPLAYOUT WHERE RESOURCE.RSD_FK=RESOURCESTATUSDETAIL.RSD_PK AND RESOURCE.ENABLED = 1 AND RESOURCEGROUP.RG_PK=RESOURCEGROUPLAYOUT.RG_FK AND RESOURCEGROUPLAYOUT.R_FK = RESOURCE.R_PK AND RESOURCEGROUPLAYOUT.RL_FK = "
                    + layoutId
                    + " ) ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,S_FK,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)) as new_table";

            if (!whereClause.isEmpty()) {
                // The room filter is applied by wrapping the union, because the filter has to
                // apply after both branches are combined.
                resourceQuery = "Select * from (" + resourceQuery + ") as tKal where" + whereClause;
            }
        } else {
            // Without a layout, the same computed sort keys are produced but there are no group
            // columns, so buildResourceSummaries assigns no groups or colors.
            resourceQuery = "SELECT *,NAME,CASE WHEN RR_FK>  0 THEN 1 ELSE 0 END as roomsort,\nCASE WHEN STATUSVALUE <0 THEN \n\t999999999 \nELSE \n\tCASE WHEN STATUSVALUE=0 THEN \n\t\t1 \n\tELSE \n\t\tSTATUSCHANGEDATE \n\tEND \nEND as timesort, \nCASE WHEN STATUSVALUE = 1 THEN \n\t100 \nELSE\n\tCASE WHEN STATUSVALUE = 0 THEN \n\t\t0 \n\tELSE \n\t\tCASE WHEN STATUSVALUE<0 then \n\t\t\t101\n\t\tELSE \n\t\t\t5 \n\t\tEND \n\tEND \nEND as statussort,\nSTATUSNAME from (\n\n select * from (\tSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE,X,Y,WIDTH,HEIGHT,ANGLE,SHAPE,RR_FK\n\n\tFROM RESOURCE,RESOURCESTATUSDETAIL\n\tWHERE RESOURCE.RSD_FK=RESOURCESTATUSDETAIL.RSD_PK \n "
                    + (viewMode.equalsIgnoreCase("spatialeditmode") ? " AND RR_FK=" + Integer.valueOf(sortParam) : "")
                    + " \tAND RESOURCE.ENABLED=1\n) as RMP  LEFT JOIN ((\n\t\tselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \n\t\tFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK) \n) as new_table";
        }
        // Placeholder that sorts resources without a server first or last depending on the direction
        String blankServerSort = orderBy.equalsIgnoreCase("desc") ? "00000000000000000000" : "zzzzzzzzzzzzzzzzzzzzzzz";
        String orderedResourcesQuery;
        String summaryMode = viewMode;
        // Each name ordering uses the same CASE: names starting with a non-digit sort by lowercase
        // text, and the rest by their integer value. SQLite orders numbers before text, so
        // ascending order lists numeric names first. An unrecognized sortMode or sortParam leaves
        // the query empty.
        switch (sortMode) {
            case "statusabc":
                // statusabc: by status rank, then status name, then resource name.
                orderedResourcesQuery = resourceQuery + " order by statussort " + orderBy + ",statusname " + orderBy
                        + ", CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            // Server sorts join per-server aggregates of open logs (party count, people and latest
            // start time) onto each resource's server. Resources without a server are pushed to
            // the end by servernamesort, and the sortParam picks which aggregate leads. Within a
            // server, open resources are ordered by name and the others by status-change time.
            case "servertime":
                switch (sortParam) {
                    case "lasttime":
                        orderedResourcesQuery = "select *,CASE WHEN last_time IS NULL THEN 999999999999999999999999 ELSE last_time END as lastimesort,CASE WHEN SERVERNAME is NULL THEN \"+serverNameSort+\" ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people, max(start_time) as last_time from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc, lastimesort "
                                + orderBy
                                + ",  \ntimesort,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "groups":
                        // Servers with no counted parties get 50000 in place of a null count, so
                        // they sort after realistic counts in ascending order.
                        orderedResourcesQuery = "select *,CASE WHEN groups IS NULL THEN 50000 ELSE groups END as grpsort, CASE WHEN SERVERNAME is NULL THEN 999999 ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc,  grpsort "
                                + orderBy
                                + ",  CASE WHEN SERVERNAME GLOB '[^0-9]*' THEN LOWER(SERVERNAME) ELSE cast(SERVERNAME AS INTEGER) END ASC, \ntimesort,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "people":
                        orderedResourcesQuery = "select *,CASE WHEN people IS NULL THEN 50000 ELSE people END as peoplesort, CASE WHEN SERVERNAME is NULL THEN 999999 ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc, peoplesort "
                                + orderBy
                                + ",   CASE WHEN SERVERNAME GLOB '[^0-9]*' THEN LOWER(SERVERNAME) ELSE cast(SERVERNAME AS INTEGER) END ASC, \ntimesort,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "name":
                        // blankServerSort stands in for a missing server name, so in both
                        // directions resources without a server end up after the named ones.
                        orderedResourcesQuery = resourceQuery + " order by CASE WHEN SERVERNAME IS NULL THEN '" + blankServerSort
                                + "' ELSE LOWER(SERVERNAME) END " + orderBy
                                + ", CASE WHEN SERVERNAME GLOB '[^0-9]*' THEN LOWER(SERVERNAME)\n\tELSE cast(SERVERNAME AS INTEGER) END asc,\ntimesort,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    default:
                        orderedResourcesQuery = "";
                        break;
                }
                break;
            // Group sorts rank each group of the layout by a measure taken from seated parties in
            // the time window. The groups sortParam counts distinct parties, the people sortParam
            // sums party sizes, and groups with none get 0 through the UNION. Ungrouped (key 0) is
            // forced to -1 so it comes first in ascending order. Within a group: open, then
            // occupied, then negative statuses, with open ones by name and the rest by
            // status-change time.
            case "grouptime":
                switch (sortParam) {
                    case "groups":
                        orderedResourcesQuery = "SELECT *,CASE WHEN RG1=0 THEN -1 else countsort end as countsort1,RG1,CASE WHEN STATUSVALUE<0 THEN 2 ELSE CASE WHEN STATUSVALUE=0 THEN 0 ELSE 1 END END as SORT from ( select * from \n\t(\n\tSELECT RG_FK as RG1, count(*) as countsort from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCE.ENABLED=1 AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK\nUNION\nSELECT RG_FK, 0 as countsour from RESOURCEGROUPLAYOUT where RG_FK NOT IN (SELECT RG_FK from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND RESOURCE.ENABLED=1 AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK)\n\t) AS D_RESOURCEGROUPLAYOUT,  \n\t(\n\tSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\n\t) as D_NEW \n\twhere RG1= RG2 \n ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)\n\torder by countsort1 "
                                + orderBy
                                + ",RG1,\n\tSORT,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "people":
                        orderedResourcesQuery = "SELECT *,CASE WHEN RG1=0 THEN -1 else countsort end as countsort1,RG1,CASE WHEN STATUSVALUE<0 THEN 2 ELSE CASE WHEN STATUSVALUE=0 THEN 0 ELSE 1 END END as SORT from \n\t( select * from (\n\tSELECT RG_FK as RG1, sum(SIZE) as countsort from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND RESOURCE.ENABLED=1 AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK\nUNION\nSELECT RG_FK, 0 as countsour from RESOURCEGROUPLAYOUT where RG_FK NOT IN (SELECT RG_FK from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK  AND RESOURCE.ENABLED=1 AND  RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK)\n\t) AS D_RESOURCEGROUPLAYOUT,  \n\t(\n\tSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\n\t) as D_NEW \n\twhere RG1= RG2 ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)\n\torder by countsort1 "
                                + orderBy
                                + ",RG1,\n\tSORT,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "name":
                        // grouptime name: ungrouped resources get the group name 'ZZZZZZZ', which
                        // places them after named groups in ascending order.
                        orderedResourcesQuery = "SELECT * from (\n\n select * from(SELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR, CASE WHEN RESOURCESTATUSDETAIL.STATUSVALUE<0 THEN 2 ELSE CASE WHEN RESOURCESTATUSDETAIL.STATUSVALUE=0 THEN 0 ELSE 1 END END as SORT   from RESOURCE, RESOURCEGROUP, RESOURCEGROUPLAYOUT,RESOURCESTATUSDETAIL where \nRESOURCEGROUP.RG_PK = RESOURCEGROUPLAYOUT.RG_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  \nUNION\n\nSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE,Null as RG_PK, \n\t'ZZZZZZZ' as GROUPNAME, Null as ADDED_DATE, Null as MODIFIED_DATE, Null as GROUPNOTES, Null as GROUPID,Null as COLOR, CASE WHEN RESOURCESTATUSDETAIL.STATUSVALUE<0 THEN 2 ELSE CASE WHEN RESOURCESTATUSDETAIL.STATUSVALUE=0 THEN 0 ELSE 1 END END as SORT  from RESOURCE, RESOURCEGROUPLAYOUT,RESOURCESTATUSDETAIL where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  \nAND RESOURCEGROUPLAYOUT.RG_FK = 0\n ) AS RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)) as t1\norder by CASE WHEN GROUPNAME GLOB '[^0-9]*' THEN LOWER(GROUPNAME)\n\tELSE cast(GROUPNAME AS INTEGER) END "
                                + orderBy
                                + ",\nSORT,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    case "open":
                        // grouptime open ranks groups by their number of open resources. The count
                        // subquery holds only groups that have at least one open resource, and the
                        // inner join on RG1 = RG2 then keeps only resources of those groups.
                        orderedResourcesQuery = "SELECT *, countsort as countsort1,RG1,CASE WHEN STATUSVALUE<0 THEN 2 ELSE CASE WHEN STATUSVALUE=0 THEN 0 ELSE 1 END END as SORT from \n\t(select * from (\n\tSELECT RESOURCEGROUPLAYOUT.RG_FK as RG1,COUNT(RESOURCESTATUSDETAIL.STATUSVALUE) AS countsort \nfrom RESOURCEGROUPLAYOUT, RESOURCESTATUSDETAIL, RESOURCE\nwhere RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\nAND STATUSVALUE =0 \nGROUP BY RESOURCEGROUPLAYOUT.RG_FK\n\t) AS D_RESOURCEGROUPLAYOUT,  \n\t(\n\tSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\n\t) as D_NEW \n\twhere RG1= RG2 \n ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)\torder by countsort1 "
                                + orderBy
                                + ", RG1,\n\tSORT,\n(CASE WHEN STATUSVALUE=0 THEN\n\tCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\tELSE cast(NAME AS INTEGER)\n\tEND END) ASC,  \n(CASE WHEN STATUSVALUE >0 THEN\n\tSTATUSCHANGEDATE \nEND) ASC";
                        break;
                    default:
                        orderedResourcesQuery = "";
                        break;
                }
                break;
            // serverabc uses the same server aggregates as servertime, but breaks ties by resource
            // name instead of status time.
            case "serverabc":
                switch (sortParam) {
                    case "lasttime":
                        orderedResourcesQuery = "select *,CASE WHEN last_time IS NULL THEN 999999999999999999999999 ELSE last_time END as lastimesort,CASE WHEN SERVERNAME is NULL THEN \"+serverNameSort+\" ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people, max(start_time) as last_time from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc, lastimesort "
                                + orderBy
                                + ",   \ntimesort,\nCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    case "groups":
                        orderedResourcesQuery = "select *,CASE WHEN groups IS NULL THEN 50000 ELSE groups END as grpsort, CASE WHEN SERVERNAME is NULL THEN 999999 ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc, grpsort "
                                + orderBy
                                + ",CASE WHEN SERVERNAME GLOB '[^0-9]*' THEN LOWER(SERVERNAME) ELSE cast(SERVERNAME AS INTEGER) END ASC, \nCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    case "people":
                        orderedResourcesQuery = "select *,CASE WHEN people IS NULL THEN 50000 ELSE people END as peoplesort, CASE WHEN SERVERNAME is NULL THEN 999999 ELSE 0 END as servernamesort from \n(\n\t("
                                + resourceQuery
                                + ") as t1 LEFT JOIN \n\t(\n\t\tselect S_FK as RSFK,count(*) as groups, sum(size) as people from SERVERLOGS,PARTY where P_PK = P_FK and END_TIME=0 group by RSFK\n\t) as t2 ON (RSFK=S_PK)\n) as t3 order by servernamesort asc, peoplesort "
                                + orderBy
                                + ", CASE WHEN SERVERNAME GLOB '[^0-9]*' THEN LOWER(SERVERNAME) ELSE cast(SERVERNAME AS INTEGER) END ASC, \nCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    case "name":
                        orderedResourcesQuery = resourceQuery + " order by CASE \n\t\tWHEN SERVERNAME IS NULL THEN '" + blankServerSort
                                + "' \n\t\tELSE LOWER(SERVERNAME) END  " + orderBy
                                + ", \nCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    default:
                        orderedResourcesQuery = "";
                        break;
                }
                break;
            // abc: by name, with added date as the tiebreak for equal names.
            case "abc":
                orderedResourcesQuery = resourceQuery + " order by CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END "
                        + orderBy + ", ADDEDDATE " + orderBy;
                break;
            // time: timesort runs against the requested direction, so an ascending request lists
            // the most recently changed resources first within each status rank.
            case "time":
                orderedResourcesQuery = resourceQuery + " order by statussort " + orderBy + ", timesort "
                        + (orderBy.equalsIgnoreCase("asc") ? "desc" : "asc")
                        + ", CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            // The SQL order for notes is provisional. After loading, the list is re-sorted in Java
            // by each item's label.
            case "notes":
                orderedResourcesQuery = resourceQuery + " order by CASE WHEN NOTES GLOB '[^0-9]*' THEN LOWER(NOTES) ELSE cast(NOTES AS INTEGER) END "
                        + orderBy;
                break;
            case "statustime":
                orderedResourcesQuery = resourceQuery + " order by statussort " + orderBy + ",statusname " + orderBy
                        + ",timesort, CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            // Group sorts that do not consider time. groups and people rank by the same
            // seated-party measures as grouptime, using SELECT DISTINCT; name orders by the group
            // name; open ranks by open count and then group name.
            case "groupabc":
                switch (sortParam) {
                    case "groups":
                        orderedResourcesQuery = "SELECT distinct *, countsort  as countsort1,RG1 from ( select * from (\n SELECT RG_FK as RG1, count(*) as countsort from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK \nAND RESOURCE.ENABLED=1 \nAND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK\nUNION\nSELECT RG_FK, 0 as countsour from RESOURCEGROUPLAYOUT where RG_FK NOT IN (SELECT RG_FK from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK \nAND RESOURCE.ENABLED=1\nAND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK)) AS D_RESOURCEGROUPLAYOUT,  (\n\n\nSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.ENABLED=1\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  \n) as D_NEW where (RG1= RG2 ) ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)\norder by countsort1 "
                                + orderBy
                                + ",RG1,CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    case "people":
                        orderedResourcesQuery = "SELECT distinct *, countsort as countsort1,RG1 from (select * from (\nSELECT RG_FK as RG1, sum(SIZE) as countsort from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.ENABLED=1\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK\nUNION\nSELECT RG_FK, 0 as countsour from RESOURCEGROUPLAYOUT where RG_FK NOT IN (SELECT RG_FK from (\nSELECT distinct PARTY.P_PK, PARTY.SIZE,RESOURCEGROUPLAYOUT.RG_FK from PARTY,PARTYRESOURCEINFO,RESOURCE,RESOURCEGROUPLAYOUT where\nPARTY.P_PK = PARTYRESOURCEINFO.P_FK AND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.STATUS = 'seated' \nAND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<=" + endMillis
                                + " AND RESOURCE.ENABLED=1\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK AND RESOURCEGROUPLAYOUT.RL_FK="
                                + layoutId
                                + " )\nas t1 group by RG_FK)) AS D_RESOURCEGROUPLAYOUT,  (\nSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.ENABLED=1\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\n) as D_NEW where (RG1= RG2 ) ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK) order by countsort1 "
                                + orderBy
                                + ",RG1,CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC\n";
                        break;
                    case "name": {
                        // Ungrouped resources take the translated "Other" label as their group
                        // name, or "Other" when there is no translation, so they sort among the
                        // group names under that text.
                        String noGroupLabel = NoshUtils.getTranslation("label_other", context);
                        orderedResourcesQuery = "Select * from (\n\n select * from(SELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR\n\nfrom RESOURCE, RESOURCEGROUP, RESOURCEGROUPLAYOUT,RESOURCESTATUSDETAIL where \nRESOURCEGROUP.RG_PK = RESOURCEGROUPLAYOUT.RG_FK\nAND RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + " \n UNION ALL \n\nSELECT R_PK,RESOURCE.NAME as NAME, SIZE, RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, Null as RG_PK, \n\t '"
                                + (noGroupLabel.isEmpty() ? "Other" : noGroupLabel)
                                + "' as GROUPNAME,Null as  ADDED_DATE,Null as MODIFIED_DATE,Null as GROUPNOTES,Null as GROUPID,Null as COLOR \n from RESOURCE, RESOURCEGROUPLAYOUT,RESOURCESTATUSDETAIL where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCEGROUPLAYOUT.RG_FK = 0\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  \n ) AS RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK)) as t1 \norder by LOWER(GROUPNAME) "
                                + orderBy
                                + ", \nCASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    }
                    case "open":
                        orderedResourcesQuery = "SELECT *, countsort as countsort1,RG1 from (select * from (\nSELECT RESOURCEGROUPLAYOUT.RG_FK as RG1,COUNT(RESOURCESTATUSDETAIL.STATUSVALUE) AS countsort \nfrom RESOURCEGROUPLAYOUT, RESOURCESTATUSDETAIL, RESOURCE\nwhere RESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "\nAND STATUSVALUE =0 \nGROUP BY RESOURCEGROUPLAYOUT.RG_FK) AS D_RESOURCEGROUPLAYOUT,  (\n\nSELECT R_PK, RESOURCE.NAME as NAME, SIZE,  RESOURCE.ADDEDDATE as ADDEDDATE, RESOURCE.MODIFIEDDATE as MODIFIEDDATE, RESOURCE.NOTES as NOTES,\n\tRESOURCEID, RESOURCE.RESOURCESTATUSID as RESOURCESTATUSID, STATUSCHANGEDATE, RSD_PK, RESOURCESTATUSDETAIL.NAME as STATUSNAME, STATUSVALUE,\n\tRESOURCESTATUSDETAIL.ADDEDDATE as STATUSADDEDDATE, RESOURCESTATUSDETAIL.MODIFIEDDATE as STATUSMODIFIEDDATE, RG_PK, \n\tRESOURCEGROUP.NAME as GROUPNAME, ADDED_DATE, MODIFIED_DATE, RESOURCEGROUP.NOTES as GROUPNOTES, GROUPID,COLOR,RG_FK as RG2\nfrom RESOURCE,RESOURCESTATUSDETAIL,RESOURCEGROUPLAYOUT LEFT OUTER JOIN RESOURCEGROUP ON RG_PK=RG_FK where \nRESOURCE.R_PK = RESOURCEGROUPLAYOUT.R_FK\nAND RESOURCE.ENABLED=1\nAND RESOURCESTATUSDETAIL.RSD_PK = RESOURCE.RSD_FK\nAND RESOURCEGROUPLAYOUT.RL_FK = "
                                + layoutId
                                + "  \n) as D_NEW where RG1= RG2 ) as RMP LEFT JOIN ((\nselect S_PK,NAME as SERVERNAME, COLOR_STATUS as SERVERSTATUS, SERVERID,R_FK,P_FK,START_TIME,END_TIME \nFROM RESOURCESERVER, SERVERLOGS WHERE S_FK = S_PK and END_TIME=0 and ENABLED=1 and DELETED=0) as t1) S ON (R_PK=R_FK) order by countsort1 "
                                + orderBy
                                + ",CASE WHEN GROUPNAME GLOB '[^0-9]*' THEN LOWER(GROUPNAME)\n\t\t\t\t\t ELSE cast(GROUPNAME AS INTEGER) END,CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME)\n\t\t\t\t\t ELSE cast(NAME AS INTEGER) END ASC";
                        break;
                    default:
                        orderedResourcesQuery = "";
                        break;
                }
                break;
            case "sizetime":
                orderedResourcesQuery = resourceQuery + " order by SIZE " + orderBy
                        + ", timesort, CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            // listview: by status rank, then by name length, so "9" sorts before "10" in ascending
            // order, then by name.
            case "listview":
                orderedResourcesQuery = resourceQuery + " order by statussort " + orderBy + ", LENGTH(NAME)" + orderBy
                        + ",CASE WHEN NAME GLOB '*[^0-9]' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            // roomabc puts resources without a room first, then sorts by name and added date. It
            // also switches row reading to spatialmode so geometry is loaded.
            case "roomabc":
                orderedResourcesQuery = resourceQuery + " order by roomsort, CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END asc, ADDEDDATE asc";
                summaryMode = "spatialmode";
                break;
            case "sizeabc":
                orderedResourcesQuery = resourceQuery + " order by SIZE " + orderBy
                        + ", CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ";
                break;
            default:
                orderedResourcesQuery = "";
                break;
        }

        // The cursor is read to its end inside buildResourceSummaries and closed here afterwards.
        Cursor resourcesCursor = db.rawQuery(orderedResourcesQuery, null);
        // Seat total for the notes grouping below. It lives outside the loop because the final
        // header statistics also read it.
        int totalSeats = 0;
        ListPair listPair = buildResourceSummaries(resourcesCursor, startMillis, endMillis, layoutId, summaryMode, summaryDepth);
        ArrayList resourcesList = listPair.getPrimary();
        resourcesCursor.close();
        ArrayList detailList = listPair.getSecondary();

        // For the notes sort the headers built from SQL are discarded. The resources are sorted by
        // label with ResourceItem.LABEL_ORDER and reversed for descending order, and new headers
        // are built wherever the label changes, compared case-insensitively.
        if (sortMode.equals("notes")) {
            detailList = new ArrayList<>();
            Collections.sort(resourcesList, ResourceItem.LABEL_ORDER);
            if (orderBy.equalsIgnoreCase("desc")) {
                Collections.reverse(resourcesList);
            }
            if (summaryDepth > 0) {
                String notesLabel = NoshUtils.getTranslation("sort_notes", context);
                if (notesLabel.isEmpty()) {
                    notesLabel = "Notes";
                }
                String openLabel = NoshUtils.getTranslation("status_green_default", context);
                if (openLabel.isEmpty()) {
                    openLabel = "Open";
                }
                String occupiedLabel = NoshUtils.getTranslation("status_red_default", context);
                if (occupiedLabel.isEmpty()) {
                    occupiedLabel = "Occupied";
                }
                String lastNote = "";
                int occupiedSeats = 0;
                int groupNumber = 0;
                int openSeats = 0;
                int openCount = 0;
                int entryIndex = 0;
                for (ResourceItem entry : (ArrayList<ResourceItem>) resourcesList) {
                    if (!lastNote.equalsIgnoreCase(entry.getLabel())) {
                        groupNumber++;
                        ListItemModel item;
                        if (summaryDepth == 2) {
                            String note = entry.getLabel();
                            // The sentinel label set for resources without notes is shown as "No
                            // Notes".
                            if (note.equalsIgnoreCase("ZZZZZZZZZZZZZZZZ*!")) {
                                note = "No Notes";
                            }
                            // Headers are numbered from 1 in the order they appear, and store the
                            // list index of their first resource.
                            item = new ListItemModel("notes", groupNumber, entryIndex, notesLabel + ": " + note);
                            item.setSubtitle("");
                            if (detailList.size() > 0) {
                                ListItemModel listItemModel = (ListItemModel) detailList.get(detailList.size() - 1);
                                if (openSeats > openCount) {
                                    listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                                } else {
                                    listItemModel.setTitle(openLabel + ": " + openCount);
                                }
                                if (totalSeats > 0) {
                                    double percentage = (double) occupiedSeats / (double) totalSeats * 100.0;
                                    listItemModel.setNote(occupiedLabel + ": " + (int) percentage + "% (" + occupiedSeats + "/" + totalSeats + ")");
                                }
                                detailList.set(detailList.size() - 1, listItemModel);
                            }
                            occupiedSeats = 0;
                            openSeats = 0;
                            totalSeats = 0;
                            openCount = 0;
                        } else {
                            item = new ListItemModel("notes", groupNumber, entryIndex, "");
                            item.setSubtitle("");
                        }
                        detailList.add(item);
                    }
                    // Open, total and occupied seats accumulate with the same rules as the other
                    // groupings. Unlike those, no "Last:" time or overall row is produced for
                    // notes.
                    if (entry.getPlaceStatus().getValue() == 0) {
                        openCount++;
                        openSeats += entry.getSize();
                    }
                    totalSeats += entry.getSize();
                    if (entry.getPlaceStatus().getValue() > 0) {
                        occupiedSeats += entry.getPrimaryRef() != null
                                ? entry.getPrimaryRef().getSize() : entry.getSize();
                    }
                    lastNote = entry.getLabel();
                    entryIndex++;
                }
                if (detailList.size() > 0 && summaryDepth == 2) {
                    ((ListItemModel) detailList.get(0)).getType();
                    ListItemModel listItemModel = (ListItemModel) detailList.get(detailList.size() - 1);
                    if (openSeats > openCount) {
                        listItemModel.setTitle(openLabel + ": " + openCount + "(" + openSeats + ")");
                    } else {
                        listItemModel.setTitle(openLabel + ": " + openCount);
                    }
                    // The last header is closed without a zero check, so a group with no seats
                    // shows "0% (0/0)" because the int cast turns the NaN into 0.
                    double percentOccupied = (double) occupiedSeats / (double) totalSeats * 100.0;
                    listItemModel.setNote(occupiedLabel + ": " + (int) percentOccupied + "% (" + occupiedSeats + "/" + totalSeats + ")");
                    detailList.set(detailList.size() - 1, listItemModel);
                    for (int i = 0; i < detailList.size(); i++) {
                        ListItemModel noteItem = (ListItemModel) detailList.get(i);
                        String noteValue = noteItem.getTitle().split(": ")[1];
                        // A note value of "No notes", compared case-insensitively, is looked up as
                        // an empty string.
                        if (noteValue.equalsIgnoreCase("No notes")) {
                            noteValue = "";
                        }
                        // Counts seated parties in the time window whose notes equal the header's
                        // value. The value is passed as a bound argument.
                        String summaryQuery = "SELECT COUNT(*) as groups, SUM(PARTY.SIZE) as people from PARTY,RESOURCE,PARTYRESOURCEINFO \nWHERE PARTY.STATUS='seated' AND PARTY.NOTES =?"
                                + "\nAND RESOURCE.R_PK = PARTYRESOURCEINFO.R_FK AND PARTY.P_PK = PARTYRESOURCEINFO.P_FK AND PARTY.SEATEDDATE >= "
                                + startMillis + " and PARTY.SEATEDDATE<" + endMillis;
                        Cursor summaryCursor = db.rawQuery(summaryQuery, new String[]{noteValue});
                        if (summaryCursor.moveToFirst()) {
                            noteItem.setSubtitle("Total: " + summaryCursor.getInt(0) + "-" + summaryCursor.getInt(1));
                        }
                        summaryCursor.close();
                        detailList.set(i, noteItem);
                    }
                }
            }
        }
        return new ListPair(resourcesList, detailList);
    }

    /**
     * Predicts which enabled resources are free or taken at a chosen "yyyy-MM-dd HH:mm" time.
     * Parties near that time mark their allocated resources as used. Each resource then gets the
     * open or occupied status, the minutes since its party's reference time as its last update,
     * and counts and references for parties due later that day. When duration rules are on and a
     * duration is given, the party scan uses serve durations instead of the fixed time window. The
     * "status" sort lists free resources before taken ones.
     */
    public ArrayList buildAvailability(String sortMode, String selectedDateTime,
                                       int durationMinutes, WaitlistEntry currentParty) {

        ArrayList resources = new ArrayList<>();
        ArrayList freeResources = new ArrayList<>();
        ArrayList takenResources = new ArrayList<>();
        // The input must contain a space between date and time, with "-" between date parts and
        // ":" between time parts. Otherwise the array reads or the integer parses throw.
        String[] dateTimePart = selectedDateTime.split(" ");
        String[] dateParts = dateTimePart[0].split("-");
        String[] timeParts = dateTimePart[1].split(":");
        int selectedMinute = Integer.parseInt(timeParts[1]);
        int averageMinutesPerGroup;

        // The avg_time preference is an index into fixed minutes per group. The default index 4
        // and any unlisted index both mean 30 minutes.
        switch (prefs.getInt("avg_time", 4)) {
            case 1:
                averageMinutesPerGroup = 5;
                break;
            case 2:
                averageMinutesPerGroup = 10;
                break;
            case 3:
                averageMinutesPerGroup = 15;
                break;
            case 5:
                averageMinutesPerGroup = 45;
                break;
            case 6:
                averageMinutesPerGroup = 60;
                break;
            case 7:
                averageMinutesPerGroup = 90;
                break;
            case 8:
                averageMinutesPerGroup = 120;
                break;
            case 9:
                averageMinutesPerGroup = 150;
                break;
            case 10:
                averageMinutesPerGroup = 180;
                break;
            case 11:
                averageMinutesPerGroup = 210;
                break;
            case 12:
                averageMinutesPerGroup = 240;
                break;
            case 13:
                averageMinutesPerGroup = 270;
                break;
            case 14:
                averageMinutesPerGroup = 300;
                break;
            default:
                averageMinutesPerGroup = 30;
                break;
        }
        // Month fields in GregorianCalendar start at 0, so the parsed month is reduced by one.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                Integer.parseInt(dateParts[2]), Integer.parseInt(timeParts[0]), selectedMinute);
        Date selectedTime = calendar.getTime();
        Date nowTime = new GregorianCalendar().getTime();

        GregorianCalendar timeRangeStartCalendar = new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                Integer.parseInt(dateParts[2]), Integer.parseInt(timeParts[0]), selectedMinute);
        // The matching window spans the average time minus one minute on each side. For an average
        // of 30 minutes and a selected time of 19:00, it runs from 18:31 to 19:29.
        timeRangeStartCalendar.add(Calendar.MINUTE, 0 - averageMinutesPerGroup + 1);
        GregorianCalendar timeRangeEndCalendar = new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                Integer.parseInt(dateParts[2]), Integer.parseInt(timeParts[0]), selectedMinute);
        timeRangeEndCalendar.add(Calendar.MINUTE, averageMinutesPerGroup - 1);
        // The bounds are formatted with zero padding so they compare correctly as strings with
        // SQLite strftime output in '%Y-%m-%d %H:%M' format.
        String timeRangeStart = timeRangeStartCalendar.get(Calendar.YEAR) + "-" + padTwoDigits(timeRangeStartCalendar.get(Calendar.MONTH) + 1)
                + "-" + padTwoDigits(timeRangeStartCalendar.get(Calendar.DAY_OF_MONTH)) + " " + padTwoDigits(timeRangeStartCalendar.get(Calendar.HOUR_OF_DAY))
                + ":" + padTwoDigits(timeRangeStartCalendar.get(Calendar.MINUTE));
        String timeRangeEnd = timeRangeEndCalendar.get(Calendar.YEAR) + "-" + padTwoDigits(timeRangeEndCalendar.get(Calendar.MONTH) + 1)
                + "-" + padTwoDigits(timeRangeEndCalendar.get(Calendar.DAY_OF_MONTH)) + " " + padTwoDigits(timeRangeEndCalendar.get(Calendar.HOUR_OF_DAY))
                + ":" + padTwoDigits(timeRangeEndCalendar.get(Calendar.MINUTE));

        Calendar endOfDayCalendar = new GregorianCalendar();
        endOfDayCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endOfDayCalendar.set(Calendar.MINUTE, 59);
        endOfDayCalendar.set(Calendar.SECOND, 59);
        String partyTimeCondition;
        // A selected time after the end of today only considers parties with an ETA inside the
        // window, since seated and walk-in times do not apply to future days.
        if (calendar.after(endOfDayCalendar)) {
            partyTimeCondition = "status<>'removed' and ETA is not null and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')>= '"
                    + timeRangeStart + "' and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')<= '" + timeRangeEnd + "'";
        } else {
            // For today, each status has its own reference time in the window: seated parties use
            // SEATEDDATE, waiting parties without an ETA use ADDEDDATE plus ESTIMATEDWAIT minutes,
            // and waiting parties with an ETA use the ETA. Any other status not excluded above
            // always matches.
            partyTimeCondition = "status<>'removed' and status<>'pending' and (CASE WHEN status='seated' THEN strftime('%Y-%m-%d %H:%M', (SEATEDDATE/1000), 'unixepoch','localtime')>= '"
                    + timeRangeStart + "' and strftime('%Y-%m-%d %H:%M', (SEATEDDATE/1000), 'unixepoch','localtime') <= '" + timeRangeEnd
                    + "' ELSE (CASE WHEN (status='waiting' and eta is null) THEN strftime('%Y-%m-%d %H:%M',((ADDEDDATE/1000)+(60*ESTIMATEDWAIT)), 'unixepoch','localtime')>= '"
                    + timeRangeStart
                    + "' and strftime('%Y-%m-%d %H:%M', ((ADDEDDATE/1000)+(60*ESTIMATEDWAIT)), 'unixepoch','localtime') <= '"
                    + timeRangeEnd
                    + "' ELSE (CASE WHEN (status='waiting' and eta is not null) THEN strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')>= '"
                    + timeRangeStart + "' and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime') <= '" + timeRangeEnd
                    + "' ELSE 1=1 END) END) END)";
        }

        boolean durationRulesEnabled = prefs.getBoolean("is_duration_rules_enabled", false);
        ArrayList<String> partiesIdList = new ArrayList<>();
        PartyDatabase partyDatabase = new PartyDatabase(context);
        ArrayList<String> holdBackResources = new ArrayList<>();
        HashMap<String, WaitlistEntry> resourcePartyMap = new HashMap<>();
        HashMap<String, Long> resourceWaitTimeMap = new HashMap<>();

        // Duration rules build three lookups keyed by RESOURCEID: the resources in use, the
        // waiting party that holds a resource (with -100 as its wait), and the minutes since the
        // occupying party's reference time. Resources whose waiting party should already have
        // finished go into holdBackResources and are shown open later.
        if (durationRulesEnabled && durationMinutes > 0) {
            Calendar referenceTimeCalendar = new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                    Integer.parseInt(dateParts[2]), Integer.parseInt(timeParts[0]), selectedMinute);
            Calendar minuteBeforeCalendar = Calendar.getInstance();
            minuteBeforeCalendar.setTime(referenceTimeCalendar.getTime());
            minuteBeforeCalendar.add(Calendar.MINUTE, -1);
            Calendar startOfDayCalendar = new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1,
                    Integer.parseInt(dateParts[2]), 0, 1);
            String startOfDayString = startOfDayCalendar.get(Calendar.YEAR) + "-" + padTwoDigits(startOfDayCalendar.get(Calendar.MONTH) + 1) +
                    "-" + padTwoDigits(startOfDayCalendar.get(Calendar.DAY_OF_MONTH)) + " " +
                    padTwoDigits(startOfDayCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(startOfDayCalendar.get(Calendar.MINUTE));

            Calendar durationEndCalendar = Calendar.getInstance();
            durationEndCalendar.setTime(referenceTimeCalendar.getTime());
            durationEndCalendar.add(Calendar.MINUTE, durationMinutes);
            durationEndCalendar.get(Calendar.YEAR);
            padTwoDigits(durationEndCalendar.get(Calendar.MONTH) + 1);
            padTwoDigits(durationEndCalendar.get(Calendar.DAY_OF_MONTH));
            padTwoDigits(durationEndCalendar.get(Calendar.HOUR_OF_DAY));
            padTwoDigits(durationEndCalendar.get(Calendar.MINUTE));
            // The scan ends at 23:59 on the date reached after adding the duration to the selected
            // time, so a booking that runs past midnight also covers the next day.
            String endOfTimeString = durationEndCalendar.get(Calendar.YEAR) + "-" + padTwoDigits(durationEndCalendar.get(Calendar.MONTH) + 1)
                    + "-" + padTwoDigits(durationEndCalendar.get(Calendar.DAY_OF_MONTH)) + " 23:59";

            String negatePartyID;
            if (currentParty != null) {
                // The party being placed is excluded by PARTYID, so its own allocations do not
                // block the resources.
                negatePartyID = " AND PARTYID <> " + DatabaseUtils.sqlEscapeString(String.valueOf(currentParty.getEntryId())) + " ";
            } else {
                negatePartyID = "";
            }
            ArrayList partiesList = partyDatabase.getActivePartyList("status<>'removed' " + negatePartyID
                            + " and ETA is not null and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')>= '"
                            + startOfDayString + "' and strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')<= '" + endOfTimeString + "'",
                    "ETA", "");
            Calendar selectedEndCalendar = Calendar.getInstance();
            selectedEndCalendar.setTime(selectedTime);
            // One minute after the selected time, so an ETA inside the selected minute counts as
            // already started.
            selectedEndCalendar.add(Calendar.MINUTE, 1);
            Calendar nowMinus12HoursCalendar = Calendar.getInstance();
            // Parties without an ETA are considered when they were added within the last 719
            // minutes.
            nowMinus12HoursCalendar.add(Calendar.MINUTE, -719);
            String nowMinus12HoursString = nowMinus12HoursCalendar.get(Calendar.YEAR) + "-" + padTwoDigits(nowMinus12HoursCalendar.get(Calendar.MONTH) + 1) +
                    "-" + padTwoDigits(nowMinus12HoursCalendar.get(Calendar.DAY_OF_MONTH)) + " "
                    + padTwoDigits(nowMinus12HoursCalendar.get(Calendar.HOUR_OF_DAY))
                    + ":" + padTwoDigits(nowMinus12HoursCalendar.get(Calendar.MINUTE));

            ArrayList partiesListWithoutEta = partyDatabase.getActivePartyList("status<>'removed' " + negatePartyID
                    + " and ETA is null AND strftime('%Y-%m-%d %H:%M', (ADDEDDATE/1000), 'unixepoch','localtime')>= '"
                    + nowMinus12HoursString + "' ", "ADDEDDATE", "");

            if (partiesListWithoutEta.size() > 0) {
                for (WaitlistEntry partyEntry : (ArrayList<WaitlistEntry>) partiesListWithoutEta) {
                    Calendar waitEndCalendar = Calendar.getInstance();
                    Calendar serveEndCalendar = Calendar.getInstance();
                    Calendar seatedStartCalendar = Calendar.getInstance();
                    String onServeHolds;
                    String waitingHolds;
                    String isRelevant;
                    String stillServing;
                    // For a waiting party without an ETA, its expected seating time is the added
                    // time plus getCapacity() minutes. If the selected time is earlier it still
                    // holds the resource as waiting. If that time has passed while a party is
                    // being placed, the resource counts as being served.
                    if (partyEntry.getStatus().equalsIgnoreCase("waiting")) {
                        waitEndCalendar.setTime(partyEntry.getAddedDate());
                        waitEndCalendar.add(Calendar.MINUTE, partyEntry.getCapacity());
                        if (selectedTime.before(waitEndCalendar.getTime())) {
                            waitingHolds = "yes";
                        } else {
                            waitingHolds = "no";
                        }
                        if (nowTime.after(waitEndCalendar.getTime()) && currentParty != null) {
                            onServeHolds = "yes";
                        } else {
                            onServeHolds = "no";
                        }
                        // When neither case applies, the expected end is the seating time plus the
                        // serve duration. If that end is before the selected time, the party is
                        // treated as waiting but no longer serving, which later releases the
                        // resource through holdBackResources.
                        if (waitingHolds.equalsIgnoreCase("no") && onServeHolds.equalsIgnoreCase("no")) {
                            Calendar expectedEndCalendar = Calendar.getInstance();
                            expectedEndCalendar.setTime(waitEndCalendar.getTime());
                            expectedEndCalendar.add(Calendar.MINUTE, partyEntry.getEstimatedServeDuration());
                            if (expectedEndCalendar.getTime().before(selectedTime)) {
                                stillServing = "no";
                                waitingHolds = "yes";
                            } else {
                                stillServing = "yes";
                            }
                            isRelevant = "yes";
                        } else {
                            stillServing = "yes";
                            isRelevant = "yes";
                        }
                    } else {
                        // Seated parties only matter when the selected time is no later than their
                        // seating time plus the serve duration.
                        serveEndCalendar.setTime(partyEntry.getSeatedDate());
                        seatedStartCalendar.setTime(partyEntry.getSeatedDate());
                        serveEndCalendar.add(Calendar.MINUTE, partyEntry.getEstimatedServeDuration());
                        if (selectedTime.after(serveEndCalendar.getTime())) {
                            waitingHolds = "no";
                            onServeHolds = "no";
                            isRelevant = "no";
                            stillServing = "yes";
                        } else {
                            waitingHolds = "no";
                            onServeHolds = "no";
                            stillServing = "yes";
                            isRelevant = "yes";
                        }
                    }
                    // Seated parties that have already been checked off never hold resources.
                    boolean notCheckedOff = !(partyEntry.getStatus().equalsIgnoreCase("seated")
                            && partyEntry.getCheckedOffTime() != null);
                    if (notCheckedOff && isRelevant.equalsIgnoreCase("yes")) {
                        ArrayList partyResources = partyEntry.getResourcesAllocated();
                        if (partyResources != null && partyResources.size() > 0) {
                            for (int index = 0; index < partyResources.size(); index++) {
                                ResourceItem resourceItem;
                                boolean counts;
                                // A seated party's resource that is currently open does not count.
                                // For every other party and resource the allocation counts.
                                if (partyEntry.getStatus().equalsIgnoreCase("seated")
                                        && (resourceItem = getResourceByResourceId((String) partyResources.get(index))) != null
                                        && resourceItem.getPlaceStatus().getValue() == 0) {
                                    counts = false;
                                } else {
                                    counts = true;
                                }
                                // The first party to claim a resource id wins. Later parties for
                                // the same id are skipped, so the list order (by ADDEDDATE, then
                                // by ETA) decides.
                                if (counts && !partiesIdList.contains(partyResources.get(index))) {
                                    partiesIdList.add((String) partyResources.get(index));
                                    if (waitingHolds.equalsIgnoreCase("yes")) {
                                        resourcePartyMap.put((String) partyResources.get(index), partyEntry);
                                        resourceWaitTimeMap.put((String) partyResources.get(index), -100L);
                                    } else if (onServeHolds.equalsIgnoreCase("yes")) {
                                        resourcePartyMap.put((String) partyResources.get(index), null);
                                        // While the placed party's own wait is still running, its
                                        // wait minutes minus one are recorded for the resource.
                                        int minutesWait = currentParty.getCapacity() - 1;
                                        resourceWaitTimeMap.put((String) partyResources.get(index), (long) minutesWait);
                                    } else {
                                        resourcePartyMap.put((String) partyResources.get(index), null);
                                        long selectedMillis;
                                        long referenceMillis;
                                        if (partyEntry.getSeatedDate() == null) {
                                            selectedMillis = selectedTime.getTime();
                                            referenceMillis = waitEndCalendar.getTime().getTime();
                                        } else {
                                            selectedMillis = selectedTime.getTime();
                                            referenceMillis = seatedStartCalendar.getTime().getTime();
                                        }
                                        // Otherwise the record is the number of whole minutes from
                                        // the party's reference time to the selected time, using
                                        // the seating time when the party has one. Negative
                                        // results are stored as -100. For example, a party seated
                                        // at 18:40 with 19:00 selected gives 20.
                                        long minutesWait = (selectedMillis - referenceMillis) / 1000L / 60L;
                                        if (minutesWait < 0L) {
                                            minutesWait = -100L;
                                        }
                                        resourceWaitTimeMap.put((String) partyResources.get(index), minutesWait);
                                    }
                                    if (waitingHolds.equalsIgnoreCase("yes") && stillServing.equalsIgnoreCase("no")) {
                                        holdBackResources.add((String) partyResources.get(index));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Parties with an ETA hold resources only when their ETA plus serve duration ends
            // after the minute before the selected time.
            if (partiesList.size() > 0) {
                for (WaitlistEntry partyEntry : (ArrayList<WaitlistEntry>) partiesList) {
                    Calendar serveEndCalendar = Calendar.getInstance();
                    serveEndCalendar.setTime(partyEntry.getEstimatedArrivalTime());
                    serveEndCalendar.add(Calendar.MINUTE, partyEntry.getEstimatedServeDuration());
                    if (serveEndCalendar.after(minuteBeforeCalendar)) {
                        String serveBeforeStart;
                        // A party arriving after the selected minute holds the resource as
                        // waiting. A party whose ETA falls within the selected minute, or earlier,
                        // counts as present, and the minutes since its ETA are recorded instead.
                        if (selectedTime.before(partyEntry.getEstimatedArrivalTime())) {
                            serveBeforeStart = "yes";
                        } else {
                            serveBeforeStart = "no";
                        }
                        if (serveBeforeStart.equalsIgnoreCase("yes") && partyEntry.getEstimatedArrivalTime().before(selectedEndCalendar.getTime())) {
                            serveBeforeStart = "no";
                        }
                        boolean notCheckedOff = !(partyEntry.getStatus().equalsIgnoreCase("seated")
                                && partyEntry.getCheckedOffTime() != null);
                        if (notCheckedOff) {
                            ArrayList partyResources = partyEntry.getResourcesAllocated();
                            if (partyResources != null && partyResources.size() > 0) {
                                for (int index = 0; index < partyResources.size(); index++) {
                                    ResourceItem resourceItem;
                                    boolean counts;
                                    if (partyEntry.getStatus().equalsIgnoreCase("seated")
                                            && (resourceItem = getResourceByResourceId((String) partyResources.get(index))) != null
                                            && resourceItem.getPlaceStatus().getValue() == 0) {
                                        counts = false;
                                    } else {
                                        counts = true;
                                    }
                                    if (counts && !partiesIdList.contains(partyResources.get(index))) {
                                        partiesIdList.add((String) partyResources.get(index));
                                        if (serveBeforeStart.equalsIgnoreCase("yes")) {
                                            resourcePartyMap.put((String) partyResources.get(index), partyEntry);
                                            resourceWaitTimeMap.put((String) partyResources.get(index), -100L);
                                        } else {
                                            resourcePartyMap.put((String) partyResources.get(index), null);
                                            long minutesWait = (selectedTime.getTime() - partyEntry.getEstimatedArrivalTime().getTime()) / 1000L / 60L;
                                            if (minutesWait < 0L) {
                                                minutesWait = -100L;
                                            }
                                            resourceWaitTimeMap.put((String) partyResources.get(index), minutesWait);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without duration rules, any party that matches the time window marks all of its
            // allocated resources as used.
            ArrayList partiesList = partyDatabase.getActivePartyList(partyTimeCondition, "ETA", "");

            if (partiesList != null && partiesList.size() > 0) {
                for (WaitlistEntry partyEntry : (ArrayList<WaitlistEntry>) partiesList) {
                    ArrayList partyResources = partyEntry.getResourcesAllocated();
                    if (partyResources != null && partyResources.size() > 0) {
                        for (int index = 0; index < partyResources.size(); index++) {
                            if (!partiesIdList.contains(partyResources.get(index))) {
                                partiesIdList.add((String) partyResources.get(index));
                            }
                        }
                    }
                }
            }
        }
        String searchQuery;
        // The "status" and "abc" modes run the same name-ordered query. Only the "status" mode
        // reorders the results afterwards.
        switch (sortMode) {
            case "status":
                searchQuery = "SELECT *  FROM RESOURCE where RESOURCE.ENABLED = 1   order by CASE WHEN RESOURCE.NAME GLOB '[^0-9]*' THEN LOWER(RESOURCE.NAME) ELSE cast(RESOURCE.NAME AS INTEGER) END , ADDEDDATE ASC";
                break;
            case "abc":
                searchQuery = "SELECT *  FROM RESOURCE where RESOURCE.ENABLED = 1   order by CASE WHEN RESOURCE.NAME GLOB '[^0-9]*' THEN LOWER(RESOURCE.NAME) ELSE cast(RESOURCE.NAME AS INTEGER) END , ADDEDDATE ASC";
                break;
            case "size":
                searchQuery = "Select * from RESOURCE where RESOURCE.ENABLED = 1 order by RESOURCE.SIZE, CASE WHEN RESOURCE.NAME GLOB '[^0-9]*' THEN LOWER(RESOURCE.NAME) ELSE cast(RESOURCE.NAME AS INTEGER) END , ADDEDDATE ASC";
                break;
            default:
                searchQuery = "";
                break;
        }

        Cursor cursor = db.rawQuery(searchQuery, null);
        ResourceStatusStore resourceStatusStore = new ResourceStatusStore(context);
        // Every resource is given one of these two shared status objects: the one with value 0 or
        // the one with value 1.
        ResourceStatus openResourceStatus = resourceStatusStore.findByStatusValue(0);
        ResourceStatus occupiedResourceStatus = resourceStatusStore.findByStatusValue(1);
        while (cursor.moveToNext()) {
            ResourceItem resourceItem = new ResourceItem();
            resourceItem.setPosition(cursor.getInt(0));
            resourceItem.setSize(cursor.getInt(2));
            resourceItem.setDisplayName(cursor.getString(1));
            resourceItem.setAddedDate(new Date(cursor.getLong(3)));
            resourceItem.setModifiedDate(new Date(cursor.getLong(4)));
            resourceItem.setNotes(cursor.getString(5));
            resourceItem.setResourceId(cursor.getString(6));
            int count;
            boolean hasWaitingParty;
            boolean isUsed;
            // A used resource is shown occupied. Its parties in the window are fetched in order of
            // their reference time, and the first one decides the display.
            if (partiesIdList.contains(cursor.getString(6))) {
                resourceItem.setPlaceStatus(occupiedResourceStatus);
                resourceItem.setStatusId(occupiedResourceStatus.getResourceStatusId());
                ArrayList partyList;
                if (calendar.after(endOfDayCalendar)) {
                    partyList = partyDatabase.getPartiesByResourceQuery(" PARTYRESOURCEINFO.R_FK=" + cursor.getInt(0)
                            + " and strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime') >= '" + timeRangeStart
                            + "' and strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime') <= '" + timeRangeEnd
                            + "'");
                } else {
                    partyList = partyDatabase.getPartiesForResources(" PARTYRESOURCEINFO.R_FK=" + cursor.getInt(0)
                            + " and (CASE WHEN PARTY.status='seated' THEN strftime('%Y-%m-%d %H:%M', (PARTY.SEATEDDATE/1000), 'unixepoch','localtime')>= '"
                            + timeRangeStart
                            + "' and strftime('%Y-%m-%d %H:%M', (PARTY.SEATEDDATE/1000), 'unixepoch','localtime') <= '"
                            + timeRangeEnd
                            + "' ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is null) THEN strftime('%Y-%m-%d %H:%M',((PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT)), 'unixepoch','localtime')>= '"
                            + timeRangeStart
                            + "' and strftime('%Y-%m-%d %H:%M', ((PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT)), 'unixepoch','localtime') <= '"
                            + timeRangeEnd
                            + "' ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is not null) THEN strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime')>= '"
                            + timeRangeStart + "' and strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime') <= '"
                            + timeRangeEnd
                            + "' ELSE 1=1 END) END) END) ORDER BY (CASE WHEN PARTY.status='seated' THEN PARTY.SEATEDDATE ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is null) THEN (PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT) ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is not null) THEN PARTY.ETA ELSE PARTY.NAME END) END) END)");
                }
                if (partyList != null && partyList.size() > 0) {
                    WaitlistEntry waitlistEntry = (WaitlistEntry) partyList.get(0);
                    Date referenceTime = waitlistEntry.getEstimatedArrivalTime();
                    // The reference time is the ETA, or else the seating time, or else the added
                    // time plus the estimated wait.
                    if (referenceTime == null) {
                        referenceTime = waitlistEntry.getSeatedDate() != null ? waitlistEntry.getSeatedDate()
                                : new Date(waitlistEntry.getAddedDate().getTime() + waitlistEntry.getEstimatedWait() * 60000L);
                    }
                    long elapsedMinutes = (selectedTime.getTime() - referenceTime.getTime()) / 1000L / 60L;
                    long minutesWait;
                    // If the party's reference time is still after the selected time, it counts as
                    // waiting: every matched party adds to the count and the last update is -100.
                    // Otherwise the last update is the elapsed minutes plus one, so 18:50 against
                    // 19:00 gives 11.
                    if (elapsedMinutes < 0L) {
                        count = partyList.size();
                        resourceItem.setSecondaryRef(waitlistEntry);
                        minutesWait = -100L;
                        hasWaitingParty = true;
                    } else {
                        count = 0;
                        hasWaitingParty = false;
                        minutesWait = elapsedMinutes + 1L;
                    }
                    resourceItem.setLastUpdate(minutesWait);
                    waitlistEntry.setSelected(false);
                    resourceItem.setPrimaryRef(waitlistEntry);
                } else {
                    count = 0;
                    hasWaitingParty = false;
                }
                isUsed = true;
            } else {
                resourceItem.setPlaceStatus(openResourceStatus);
                resourceItem.setStatusId(openResourceStatus.getResourceStatusId());
                count = 0;
                isUsed = false;
                hasWaitingParty = false;
            }
            // Parties on this resource later the same day, after the window ends, add to the
            // waiting count. The first of them becomes the secondary reference unless a waiting
            // party already holds that slot.
            ArrayList laterParties;
            if (calendar.after(endOfDayCalendar)) {
                laterParties = partyDatabase.getPartiesByResourceQuery(" PARTYRESOURCEINFO.R_FK=" + cursor.getInt(0)
                        + " and strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime') > '" + timeRangeEnd
                        + "' and strftime('%Y-%m-%d', (PARTY.ETA/1000), 'unixepoch','localtime') = '" + dateTimePart[0]
                        + "'");
            } else {
                laterParties = partyDatabase.getPartiesForResources(" PARTYRESOURCEINFO.R_FK=" + cursor.getInt(0)
                        + " and (CASE WHEN PARTY.status='seated' THEN strftime('%Y-%m-%d %H:%M', (PARTY.SEATEDDATE/1000), 'unixepoch','localtime')> '"
                        + timeRangeEnd + "' and strftime('%Y-%m-%d', (PARTY.SEATEDDATE/1000), 'unixepoch','localtime') = '"
                        + dateTimePart[0]
                        + "' ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is null) THEN strftime('%Y-%m-%d %H:%M',((PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT)), 'unixepoch','localtime')> '"
                        + timeRangeEnd
                        + "' and strftime('%Y-%m-%d', ((PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT)), 'unixepoch','localtime') = '"
                        + dateTimePart[0]
                        + "' ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is not null) THEN strftime('%Y-%m-%d %H:%M', (PARTY.ETA/1000), 'unixepoch','localtime')> '"
                        + timeRangeEnd + "' and strftime('%Y-%m-%d', (PARTY.ETA/1000), 'unixepoch','localtime') = '" + dateTimePart[0]
                        + "' ELSE 1=1 END) END) END) ORDER BY (CASE WHEN PARTY.status='seated' THEN PARTY.SEATEDDATE ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is null) THEN (PARTY.ADDEDDATE/1000)+(60*PARTY.ESTIMATEDWAIT) ELSE (CASE WHEN (PARTY.status='waiting' and PARTY.eta is not null) THEN PARTY.ETA ELSE PARTY.NAME END) END) END)");
            }
            if (laterParties.size() > 0) {
                count += laterParties.size();
                WaitlistEntry waitlistEntry = (WaitlistEntry) laterParties.get(0);
                if (!hasWaitingParty) {
                    resourceItem.setSecondaryRef(waitlistEntry);
                }
            }
            resourceItem.setWaitingCount(count);

            // Under duration rules the lookups replace the window result. Every used id was added
            // to both maps together, so both lookups find entries. A holding waiting party is
            // shown with a last update of -1; otherwise the recorded minutes plus one are shown.
            if (isUsed && partiesIdList.size() > 0 && durationRulesEnabled && durationMinutes > 0) {
                try {
                    WaitlistEntry entry = resourcePartyMap.get(resourceItem.getResourceId());
                    if (entry != null) {
                        resourceItem.setPlaceStatus(occupiedResourceStatus);
                        resourceItem.setSecondaryRef(entry);
                        resourceItem.setLastUpdate(-1L);
                    } else {
                        resourceItem.setLastUpdate(resourceWaitTimeMap.get(resourceItem.getResourceId()) + 1L);
                        resourceItem.setSecondaryRef(null);
                        resourceItem.setPlaceStatus(occupiedResourceStatus);
                    }
                    // Resources held back by a finished waiting party end up open, although they
                    // still count as taken for the status ordering below.
                    if (holdBackResources.contains(resourceItem.getResourceId())) {
                        resourceItem.setPlaceStatus(openResourceStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For the status sort, items are split into free and taken while reading and joined
            // afterwards, keeping the name order within each part.
            if (sortMode.equals("status")) {
                if (isUsed) {
                    takenResources.add(resourceItem);
                } else {
                    freeResources.add(resourceItem);
                }
            } else {
                resources.add(resourceItem);
            }
        }
        if (sortMode.equals("status")) {
            resources.clear();
            resources.addAll(freeResources);
            resources.addAll(takenResources);
        }
        cursor.close();
        return resources;
    }

    /**
     * Lists parties waiting on a resource that do not hold it yet, whose ETA falls today or that
     * have no ETA (null or 0). They are ordered latest first, by ETA when set and otherwise by
     * added time plus estimated wait.
     */
    public ArrayList getUpcomingWaitingParties(int resourcePk) {

        ArrayList upcomingParties = new ArrayList<>();
        Calendar midnightCalendar = Calendar.getInstance();
        midnightCalendar.set(Calendar.HOUR_OF_DAY, 0);
        midnightCalendar.set(Calendar.MINUTE, 0);
        midnightCalendar.set(Calendar.SECOND, 0);
        midnightCalendar.set(Calendar.MILLISECOND, 0);
        long midnightTimeMillis = midnightCalendar.getTimeInMillis();
        midnightCalendar.add(Calendar.DAY_OF_MONTH, 1);
        PartyDatabase partyDatabase = new PartyDatabase(context);
        String parties = "Select DISTINCT PARTY.*,CASE WHEN PARTYETA > 0 THEN PARTYETA ELSE (ADDEDDATE + (ESTIMATEDWAIT * 60000)) END AS SORT from PARTYRESOURCEINFO,PARTY WHERE P_FK=P_PK AND R_FK=" + resourcePk +
                " and ISRESOURCETAKEN=0 and (PARTYSTATUS = 'waiting') and ( (ETA >=" + midnightTimeMillis + " and  ETA <" + midnightCalendar.getTimeInMillis() + " ) or ETA is null or ETA=0) Order by sort desc";
        Cursor cursor = db.rawQuery(parties, null);
        while (cursor.moveToNext()) {
            // The row is read through PartyDatabase, which maps PARTY.* by its column layout.
            WaitlistEntry waitlistEntry = partyDatabase.getPartyByPk(cursor.getInt(0));
            upcomingParties.add(waitlistEntry);
        }
        cursor.close();
        return upcomingParties;
    }

    /**
     * Party key of the link that currently holds the resource, or 0 when the id is unknown or the
     * resource is free. The first link found wins.
     */
    public int getSeatedPartyId(String resourceId) {
        int resourcePk = getResourcePkByResourceId(resourceId);
        Cursor cursor = db.rawQuery("Select P_FK from PARTYRESOURCEINFO where r_fk=" + resourcePk + " and ISRESOURCETAKEN=1",
                null);
        int result = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return result;
    }

    /**
     * Counts waiting links for the resource whose PARTYETA is null. It is the other half of the
     * waiting count next to countTodayWaitingParties. Errors are printed and give 0.
     */
    public int countWaitingWithoutEta(int resourcePk) {
        Cursor cursor = null;
        int numberOfParties = 0;
        SQLiteDatabase database = NoshListDatabaseHelper.getDatabase(context);
        String where = "R_FK = " + resourcePk + " AND PARTYSTATUS = 'waiting'  AND PARTYETA is NULL";
        try {
            cursor = database.query("PARTYRESOURCEINFO", null, where, null, null, null, null);
            if (cursor != null) {
                numberOfParties = cursor.getCount();
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return numberOfParties;
    }

}
