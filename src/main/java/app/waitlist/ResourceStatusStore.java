/*
 * Reads and writes ResourceStatus rows in the RESOURCESTATUSDETAIL table and sends changed
 * statuses to the server. Reads use a null projection and fixed column positions: 0 primary key, 1
 * name, 2 value, 3 added date, 4 modified date, 5 server id and 6 enabled. These positions must
 * match the table's column order. saveStatus updates by server id or inserts when nothing matched.
 * submitStatuses turns a list into one PostRequest carrying the statuses text and the stored place
 * id, and hands it to PostRequestStore.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import analytics.AppLogger;

public class ResourceStatusStore {
    private Context context;
    private SQLiteDatabase db;
    private SharedPreferences prefs;

    public ResourceStatusStore(Context aContext) {
        context = aContext;
        db = NoshListDatabaseHelper.getDatabase(context);
        prefs = NoshListDatabaseHelper.getPreferences(context);
    }

    /**
     * Dates are written only when set, so an update keeps the stored dates of a status without
     * them. The local primary key is never written, and the boolean enabled is stored by SQLite as
     * 1 or 0.
     */
    private ContentValues toContentValues(ResourceStatus status) {
        ContentValues values = new ContentValues();
        if (status.getAddedDate() != null) {
            values.put("ADDEDDATE", status.getAddedDate().getTime());
        }
        if (status.getModifiedDate() != null) {
            values.put("MODIFIEDDATE", status.getModifiedDate().getTime());
        }
        values.put("NAME", status.getName());
        values.put("RESOURCESTATUSID", status.getResourceStatusId());
        values.put("STATUSVALUE", status.getValue());
        values.put("ENABLED", status.isEnabled());

        return values;
    }

    private List buildStatusesParams(ArrayList<ResourceStatus> statuses) {
        List params = new ArrayList();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (ResourceStatus status : statuses) {
            // A separator is added before every item except the first, because after the first
            // item the buffer is no longer just "[". Two statuses give "[s1, s2]" and an empty
            // list gives "[]".
            if (!sb.toString().isEmpty() && !sb.toString().equalsIgnoreCase("[")) {
                sb.append(", ");
            }
            sb.append(status.toString());
        }
        String statusesString = sb.toString() + "]";

        params.add(new NameValue("statuses", statusesString));
        // Place id 0 is sent if no "placeId" has been stored.
        params.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0))));
        return params;
    }

    private PostRequest buildSubmitRequest(ArrayList<ResourceStatus> statuses) {
        PostRequestStore store = new PostRequestStore(context);
        final PostRequest request = new PostRequest(
                context,
                buildStatusesParams(statuses),
                false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/add_update_place_resource_status_details");
        // Each submit gets a fresh object id from PostRequestStore. The request is marked as not
        // carrying restaurant data.
        String objectId = store.nextObjectId();
        request.setObjectId(objectId);
        request.setRestaurantData(false);
        return request;
    }

    /**
     * The where clause and order are passed to SQLite as given, and enabled is true only when
     * column 6 is exactly 1.
     */
    public ArrayList<ResourceStatus> queryStatuses(String whereClause, String orderBy) {
        ArrayList<ResourceStatus> statuses = new ArrayList<ResourceStatus>();

        Cursor cursor = db.query("RESOURCESTATUSDETAIL",
                null,
                whereClause,
                null,
                null,
                null,
                orderBy);
        while (cursor.moveToNext()) {
            ResourceStatus status = new ResourceStatus();
            status.setId(cursor.getInt(0));
            status.setName(cursor.getString(1));
            status.setValue(cursor.getInt(2));
            status.setAddedDate(new Date(cursor.getLong(3)));
            status.setModifiedDate(new Date(cursor.getLong(4)));
            status.setResourceStatusId(cursor.getString(5));
            if (cursor.getInt(6) == 1) {
                status.setEnabled(true);
            } else {
                status.setEnabled(false);
            }
            statuses.add(status);
        }

        cursor.close();
        // The reordering applies only when the clause is exactly "ENABLED=1". If the first value
        // is -1, the first two swap and the third moves to the end, so [-1, A, B, C] becomes [A,
        // -1, C, B]. Otherwise the second moves to the end, so [A, B, C] becomes [A, C, B].
        if (statuses.size() > 0 && whereClause.equals("ENABLED=1")) {
            if (statuses.get(0).getValue() == -1) {
                //Swap the first two items.
                if (statuses.size() > 1) {
                    Collections.swap(statuses, 1, 0);
                }
                if (statuses.size() > 2) {
                    // A copy of index 2 is appended first and the original, still at index 2, is
                    // then removed, so the list size is unchanged.
                    statuses.add(statuses.size(), statuses.get(2));
                    //Remove the extra copy of the item.
                    statuses.remove(2);
                }
            } else if (statuses.size() > 1) {
                statuses.add(statuses.size(), statuses.get(1));
                //Remove the extra copy of the item.
                statuses.remove(1);
            }

        }

        return statuses;
    }

    /**
     * Reloads a status in place by its primary key. The enabled flag is not refreshed, and if no
     * row matches the object is returned unchanged.
     */
    ResourceStatus refreshStatus(ResourceStatus status) {
        Cursor cursor = db.query("RESOURCESTATUSDETAIL",
                null,
                "RSD_PK=" + status.getId(),
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            status.setName(cursor.getString(1));
            status.setValue(cursor.getInt(2));
            status.setAddedDate(new Date(cursor.getLong(3)));
            status.setModifiedDate(new Date(cursor.getLong(4)));
            status.setResourceStatusId(cursor.getString(5));
            break;
        }

        cursor.close();

        return status;
    }

    /**
     * Returns the first row with this value. With no match it returns a fresh status with id 0 and
     * an empty name rather than null, so callers need to check the id.
     */
    public ResourceStatus findByStatusValue(int resourceStatusValue) {
        ResourceStatus status = new ResourceStatus();

        Cursor cursor = db.query("RESOURCESTATUSDETAIL",
                null,
                "STATUSVALUE = " + resourceStatusValue,
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            status.setId(cursor.getInt(0));
            status.setName(cursor.getString(1));
            status.setValue(cursor.getInt(2));
            status.setAddedDate(new Date(cursor.getLong(3)));
            status.setModifiedDate(new Date(cursor.getLong(4)));
            status.setResourceStatusId(cursor.getString(5));
            if (cursor.getInt(6) == 1) {
                status.setEnabled(true);
            } else {
                status.setEnabled(false);
            }
            break;
        }

        cursor.close();

        return status;
    }

    /**
     * The server id is bound as a query argument. Returns 0 when no row has this id.
     */
    int getPrimaryKey(String resourceStatusId) {
        Cursor cursor = db.query("RESOURCESTATUSDETAIL",
                new String[]{"RSD_PK"},
                "RESOURCESTATUSID=?",
                new String[]{String.valueOf(resourceStatusId)},
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            int primaryKey = cursor.getInt(0);
            cursor.close();
            return primaryKey;
        }

        cursor.close();

        return 0;
    }

    public void saveStatus(ResourceStatus status) {
        ContentValues values = toContentValues(status);
        // Upsert by server id: if the update touches no row, the same values are inserted as a new
        // row.
        int updated = db.update("RESOURCESTATUSDETAIL", values, "RESOURCESTATUSID=?", new String[]{String.valueOf(status.getResourceStatusId())});
        if (updated <= 0) {
            db.insert("RESOURCESTATUSDETAIL", null, values);
        }
    }

    /**
     * The parameters are logged before PostRequestStore.sendRequest takes over the request.
     */
    public void submitStatuses(ArrayList<ResourceStatus> statuses) {
        PostRequestStore store = new PostRequestStore(context);
        PostRequest request = buildSubmitRequest(statuses);

        AppLogger.logInfo(context, "add edit resource API call", "AT:- resources [" + request.getParameters() + "]");

        store.sendRequest(request);
    }
}
