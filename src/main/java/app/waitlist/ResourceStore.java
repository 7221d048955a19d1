/*
 * Keeps local SQLite tables of resource groups, layouts and their per-resource mappings in step
 * with a server, and queues outgoing edit requests. Server JSON enters through saveGroups,
 * saveLayoutsFromJson and saveLayoutMappings. These insert or update rows keyed by server ids,
 * delete rows absent from the payload, and broadcast that data arrived. Local edits change the
 * tables first, then build PostRequest objects sent through PostRequestStore and tagged with the
 * stored place id. Mapping rows hold local primary keys, so a mapping whose layout or resource is
 * not stored yet is skipped; groups and layouts should therefore be saved before mappings.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.AppLogger;
import com.velmerex.list.NoshList.util.NoshUtils;

public class ResourceStore {
    /**
     * Used to build requests, send broadcasts and log errors; saveLayoutMappings skips its final
     * broadcast when this is null.
     */
    private Context context;
    /**
     * Shared handle from the helper; every read and write in this class goes through it, with no
     * transactions.
     */
    private SQLiteDatabase database;
    private SharedPreferences preferences;

    /**
     * Fetches the database and preferences once, so every method works on the same handles.
     */
    public ResourceStore(Context c) {
        context = c;
        database = NoshListDatabaseHelper.getDatabase(context);
        preferences = NoshListDatabaseHelper.getPreferences(context);
    }

    /**
     * Update-then-insert: the row is matched on its server GROUPID, and only when no row matched
     * is a new one inserted with ADDED_DATE.
     */
    private void saveGroup(Section section) {
        ContentValues value = new ContentValues();
        value.put("NAME", section.getName());
        value.put("MODIFIED_DATE", new Date().getTime());
        value.put("GROUPID", section.getGroupId());
        value.put("NOTES", section.getNotes());
        int updatedRows = database.update("RESOURCEGROUP", value, "GROUPID=?", new String[]{String.valueOf(section.getGroupId())});
        // On a fresh insert, ELEMENTS rows that already carry this GROUPID get the new row id in
        // RG_FK, so elements stored before their group become linked.
        if (updatedRows <= 0) {
            value.put("ADDED_DATE", new Date().getTime());
            long sectionID = database.insert("RESOURCEGROUP", null, value);
            // link elements of this group to the newly inserted row
            ContentValues groupValue = new ContentValues();
            groupValue.put("RG_FK", sectionID);
            database.update("ELEMENTS", groupValue, "GROUPID=?", new String[]{String.valueOf(section.getGroupId())});
        }
    }

    /**
     * Same update-then-insert pattern as saveGroup, keyed on LAYOUTID; on insert, ELEMENTS rows
     * with this LAYOUTID get the new id in RL_FK.
     */
    private void saveLayout(NamedRecord layout) {
        ContentValues value = new ContentValues();
        value.put("NAME", layout.getName());
        value.put("MODIFIED_DATE", new Date().getTime());
        value.put("LAYOUTID", layout.getId());
        int updatedRows = database.update("RESOURCELAYOUT", value, "LAYOUTID=?", new String[]{String.valueOf(layout.getId())});
        if (updatedRows <= 0) {
            value.put("ADDED_DATE", new Date().getTime());
            long layoutID = database.insert("RESOURCELAYOUT", null, value);
            // link elements of this layout to the newly inserted row
            ContentValues roomValue = new ContentValues();
            roomValue.put("RL_FK", layoutID);
            database.update("ELEMENTS", roomValue, "LAYOUTID=?", new String[]{String.valueOf(layout.getId())});
        }
    }

    /**
     * The request's object id is the group id of the first section, so the list must hold at least
     * one entry; get(0) throws on an empty list.
     */
    private PostRequest createGroupRequest(ArrayList sectionList) {
        PostRequestStore mRequestStore = new PostRequestStore(context);
        PostRequest request = new PostRequest(context, groupParams(sectionList), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/add_edit_resource_group");
        request.setObjectId(((Section) sectionList.get(0)).getGroupId());
        request.setRestaurantData(false);

        return request;
    }

    /**
     * Like createGroupRequest: the first record's id becomes the object id, so an empty list
     * throws.
     */
    private PostRequest createLayoutRequest(ArrayList layoutList) {
        PostRequestStore mRequestStore = new PostRequestStore(context);
        PostRequest request = new PostRequest(context, layoutParams(layoutList), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/add_edit_resource_layout");
        request.setObjectId(((NamedRecord) layoutList.get(0)).getId());
        request.setRestaurantData(false);

        return request;
    }

    // Removes groups (and their mappings and elements) whose ids are not in the given quoted list.
    private void removeStaleGroups(String string) {
        // Mapping rows are removed first, while the stale groups still exist to give their RG_PK
        // values; deleting groups first would leave those mappings with nothing to find them by.
        Cursor c = database.rawQuery("SELECT RG_PK FROM RESOURCEGROUP WHERE GROUPID NOT IN (" + string + ")", null);
        while (c.moveToNext()) {
            database.delete("RESOURCEGROUPLAYOUT", "RG_FK=" + c.getInt(0), null);
        }
        c.close();
        // The argument is spliced in raw, so callers pass already quoted and escaped literals;
        // SQLite accepts an empty list, and then NOT IN matches, and removes, every row.
        database.delete("RESOURCEGROUP", "GROUPID NOT IN (" + string + ")", null);
        database.delete("ELEMENTS", "GROUPID NOT IN (" + string + ")", null);
    }

    // Removes layouts (and their mappings and elements) whose ids are not in the given quoted list.
    private void removeStaleLayouts(String string) {
        // Same order as removeStaleGroups: the RL_PK values are read and their mappings deleted
        // before the layout and element rows go.
        Cursor c = database.rawQuery("SELECT RL_PK FROM RESOURCELAYOUT WHERE LAYOUTID NOT IN (" + string + ")", null);
        while (c.moveToNext()) {
            database.delete("RESOURCEGROUPLAYOUT", "RL_FK=" + c.getInt(0), null);
        }
        c.close();
        database.delete("RESOURCELAYOUT", "LAYOUTID NOT IN (" + string + ")", null);
        database.delete("ELEMENTS", "LAYOUTID NOT IN (" + string + ")", null);
    }

    /**
     * The groups value is the list's toString output, so its wire form depends on how each element
     * renders itself.
     */
    private List groupParams(ArrayList sectionList) {
        List params = new ArrayList();
        params.add(new NameValue("groups", sectionList.toString()));
        SharedPreferences defaultPrefs = NoshListDatabaseHelper.getPreferences(context);
        // With no stored placeId the parameter is sent as "0".
        params.add(new NameValue("place_id", Long.toString(defaultPrefs.getLong("placeId", 0))));
        return params;
    }

    private List layoutParams(ArrayList layouts) {
        List params = new ArrayList();
        params.add(new NameValue("layouts", layouts.toString()));
        SharedPreferences defaultPrefs = NoshListDatabaseHelper.getPreferences(context);
        params.add(new NameValue("place_id", Long.toString(defaultPrefs.getLong("placeId", 0))));

        return params;
    }

    /**
     * Builds a one-element JSON array by hand, e.g. id 42 becomes [{"id":"42"}].
     */
    private List groupIdParams(String id) {
        List params = new ArrayList();
        params.add(new NameValue("groups", "[{\"id\":\"" + id + "\"}]"));
        SharedPreferences defaultPrefs = NoshListDatabaseHelper.getPreferences(context);
        params.add(new NameValue("place_id", Long.toString(defaultPrefs.getLong("placeId", 0))));
        return params;
    }

    private List layoutIdParams(String id) {
        List params = new ArrayList();
        params.add(new NameValue("layouts", "[{\"id\":\"" + id + "\"}]"));
        SharedPreferences defaultPrefs = NoshListDatabaseHelper.getPreferences(context);
        params.add(new NameValue("place_id", Long.toString(defaultPrefs.getLong("placeId", 0))));

        return params;
    }

    /**
     * Like groupParams, but sends the given elements under layout_mappings.
     */
    private List layoutMappingParams(ArrayList elements) {
        List params = new ArrayList();
        params.add(new NameValue("layout_mappings", elements.toString()));
        SharedPreferences defaultPrefs = NoshListDatabaseHelper.getPreferences(context);
        params.add(new NameValue("place_id", Long.toString(defaultPrefs.getLong("placeId", 0))));

        return params;
    }

    /**
     * For each mapping entry, resolves the server resource, layout and group ids to local keys,
     * then updates or inserts one RESOURCEGROUPLAYOUT row. syncDate is stamped on each written
     * row.
     */
    public void saveLayoutMappings(JSONArray layouts, long syncDate) {

        for (int i = 0; i < layouts.length(); i++) {
            try {
                JSONObject obj = layouts.getJSONObject(i);

                // Stays 0 when resource_id is null or has no row; getInt(0) takes the first column
                // of the full RESOURCE row as its local key.
                int localResourceId = 0;
                if (!obj.isNull("resource_id")) {
                    Cursor cr = database.query("RESOURCE", null, "RESOURCEID=?", new String[]{obj.getString("resource_id")}, null, null, null);
                    if (cr.moveToFirst()) {
                        localResourceId = cr.getInt(0);
                    }
                    cr.close();
                }

                int localLayoutId = 0;
                if (!obj.isNull("layout_id")) {
                    Cursor cr = database.query("RESOURCELAYOUT", null, "LAYOUTID=?", new String[]{obj.getString("layout_id")}, null, null, null);
                    if (cr.moveToFirst()) {
                        localLayoutId = cr.getInt(0);
                    }
                    cr.close();
                }

                // Both keys must resolve. Zero means "not found", so an entry whose layout or
                // resource is not stored locally is dropped without error.
                if (localLayoutId > 0 && localResourceId > 0) {
                    int localGroupId = 0;
                    ContentValues values = new ContentValues();
                    values.put("RL_FK", localLayoutId);
                    values.put("R_FK", localResourceId);
                    if (!obj.isNull("group_id")) {
                        Cursor cr2 = database.query("RESOURCEGROUP", null, "GROUPID=?", new String[]{obj.getString("group_id")}, null, null, null);
                        if (cr2.moveToFirst()) {
                            localGroupId = cr2.getInt(0);
                        }
                        cr2.close();
                    }
                    // An unknown or null group_id is stored as 0, which the group queries below
                    // exclude through RG_FK > 0.
                    values.put("RG_FK", localGroupId);
                    int color = 0;
                    if (!obj.isNull("group_color")) {
                        color = obj.getInt("group_color");
                    }
                    values.put("COLOR", color);
                    if (!obj.isNull("group_color")) {
                        values.put("RGLAYOUTID", obj.getString("layout_mapping_id"));
                    }
                    values.put("SYNCDATE", syncDate);
                    // The (RL_FK, R_FK) pair acts as the mapping's key: at most one insert happens
                    // per pair on each sync.
                    // This cursor only answers whether a row for this (layout, resource) pair
                    // already exists. It stays open until after the write below.
                    Cursor cr = database.query("RESOURCEGROUPLAYOUT", null, "RL_FK=" + localLayoutId + " and R_FK=" + localResourceId, null, null, null, null);
                    if (cr.getCount() > 0) {
                        database.update("RESOURCEGROUPLAYOUT", values, "RL_FK=" + localLayoutId + " and R_FK=" + localResourceId, null);
                    } else {
                        database.insert("RESOURCEGROUPLAYOUT", null, values);
                    }
                    cr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();

                AppLogger.log(context, "Exception", "Details:- [ " + exceptionAsString + " ]");
            }
        }

        // Both broadcasts go out after the loop, even when some or all entries failed.
        NoshUtils.sendDataReceivedBroadcast(context);

        Intent mIntent = new Intent();
        mIntent.setPackage("com.example.waitlist");
        mIntent.setAction("GroupLayoutUpdate");
        if (context != null) context.sendBroadcast(mIntent);
    }

    /**
     * Upserts each layout from the server array, collects their ids as a quoted SQL list, then
     * deletes every local layout not in that list.
     */
    public void saveLayoutsFromJson(JSONArray layouts) {
        StringBuilder groupString = new StringBuilder();
        for (int i = 0; i < layouts.length(); i++) {
            try {
                NamedRecord layout = new NamedRecord();
                JSONObject obj = layouts.getJSONObject(i);
                if (!obj.isNull("name")) {
                    layout.setName(obj.getString("name"));
                }
                if (!obj.isNull("layout_id")) {
                    layout.setKey(obj.getString("layout_id"));
                    // The comma depends on whether something was already appended, so entries
                    // without layout_id never leave a leading comma.
                    if (groupString.length() > 0) {
                        groupString.append(",");
                    }
                    groupString.append("'");
                    // Single quotes are doubled to keep the literal valid in the raw NOT IN
                    // clause, e.g. ab'c becomes 'ab''c'.
                    groupString.append(obj.getString("layout_id").replace("'", "''"));
                    groupString.append("'");
                }
                // Saved even when layout_id is absent; such a row is not in the list and is
                // deleted again by the pruning step below.
                saveLayout(layout);
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();

                AppLogger.log(context, "Exception", "Details:- [ " + exceptionAsString + " ]");
            }
        }
        // Runs once after all entries, with whatever ids were collected, including none.
        removeStaleLayouts(groupString.toString());
        NoshUtils.sendDataReceivedBroadcast(context);
    }

    /**
     * There is no single object here, so the request gets a fresh id from nextObjectId instead of
     * a record id.
     */
    public void sendGroupLayoutEdit(ArrayList elements) {
        PostRequestStore mRequestStore = new PostRequestStore(context);
        PostRequest request = new PostRequest(context, layoutMappingParams(elements), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/edit_resource_group_layout");
        request.setObjectId(mRequestStore.nextObjectId());
        request.setRestaurantData(false);

        mRequestStore.sendRequest(request);
    }

    /**
     * Changes only the local mapping color for one resource in one layout and sends nothing. A
     * missing mapping row is created with a new RGLAYOUTID.
     */
    public void setLayoutColor(ResourceItem resource, int color, long layout) {
        // Deletion needs both a color below -1 and a null type, e.g. color -2 with a null type
        // deletes; color -1, or -2 with a type set, stores that value.
        if (color < -1 && resource.getType() == null) {
            database.delete("RESOURCEGROUPLAYOUT", "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null);
        } else {
            Cursor cursor = database.query("RESOURCEGROUPLAYOUT", null, "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null, null, null, null);
            ContentValues cv = new ContentValues();
            cv.put("COLOR", color);
            if (cursor.getCount() > 0) {
                database.update("RESOURCEGROUPLAYOUT", cv, "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null);
            } else {
                cv.put("R_FK", resource.getPosition());
                cv.put("RL_FK", layout);
                // A new mapping gets its own id from the request store, which getMappingLayoutId
                // later returns.
                cv.put("RGLAYOUTID", new PostRequestStore(context).nextObjectId());
                database.insert("RESOURCEGROUPLAYOUT", null, cv);
            }
            cursor.close();
        }
    }

    /**
     * Writes name, notes and modification time by local RG_PK, then sends all changed groups in
     * one request.
     */
    public void updateGroups(ArrayList sectionList) {
        ArrayList<Section> sendList = new ArrayList();
        for (Section section : (ArrayList<Section>) sectionList) {
            // Sections with an empty name are neither written nor sent; e.g. three sections with
            // one blank name give two updates and a single request.
            if (!section.getName().isEmpty()) {
                ContentValues groupValue = new ContentValues();
                groupValue.put("NAME", section.getName());
                groupValue.put("MODIFIED_DATE", new Date().getTime());
                groupValue.put("NOTES", section.getNotes());
                database.update("RESOURCEGROUP", groupValue, "RG_PK=" + section.getId(), null);
                sendList.add(section);
            }
        }
        if (sendList.size() > 0) {
            PostRequestStore mRequestStore = new PostRequestStore(context);
            // createGroupRequest takes the first sent section's group id as the request object id.
            PostRequest groupRequest = createGroupRequest(sendList);
            mRequestStore.sendRequest(groupRequest);
        }
    }

    /**
     * Sets or clears the group of one resource in one layout, locally only; a missing mapping row
     * is inserted with a new RGLAYOUTID.
     */
    public void setLayoutGroup(ResourceItem resource, Section group, long layout) {
        // The row is deleted only when there is no group and the index is negative; a null group
        // with a non-negative index keeps the row, with RG_FK set to 0.
        if (group == null && resource.getIndex() < 0) {
            database.delete("RESOURCEGROUPLAYOUT", "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null);
        } else {
            Cursor cursor = database.query("RESOURCEGROUPLAYOUT", null, "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null, null, null, null);
            ContentValues cv = new ContentValues();
            if (group == null) {
                cv.put("RG_FK", 0);
            } else {
                cv.put("RG_FK", group.getId());
            }
            if (cursor.getCount() > 0) {
                database.update("RESOURCEGROUPLAYOUT", cv, "R_FK=" + resource.getPosition() + " and RL_FK=" + layout, null);
            } else {
                cv.put("R_FK", resource.getPosition());
                cv.put("RL_FK", layout);
                cv.put("RGLAYOUTID", new PostRequestStore(context).nextObjectId());
                database.insert("RESOURCEGROUPLAYOUT", null, cv);
            }
            cursor.close();
        }
    }

    /**
     * Layout counterpart of updateGroups: blank names are skipped, the rest are written and sent
     * together in one request.
     */
    public void updateLayouts(ArrayList layoutList) {
        ArrayList<NamedRecord> sendList = new ArrayList();
        for (NamedRecord section : (ArrayList<NamedRecord>) layoutList) {
            if (!section.getName().isEmpty()) {
                ContentValues layoutValue = new ContentValues();
                layoutValue.put("NAME", section.getName());
                layoutValue.put("MODIFIED_DATE", new Date().getTime());
                // getCreatedAt carries the local RL_PK here, as set by the layout readers in this
                // class.
                database.update("RESOURCELAYOUT", layoutValue, "RL_PK=" + section.getCreatedAt(), null);
                sendList.add(section);
            }
        }
        if (sendList.size() > 0) {
            PostRequestStore mRequestStore = new PostRequestStore(context);
            PostRequest layoutRequest = createLayoutRequest(sendList);
            mRequestStore.sendRequest(layoutRequest);
        }
    }

    /**
     * Rewrites the server id of the group row that has oldId; no row changes if none matches.
     */
    public void changeGroupId(String oldId, String newID) {
        ContentValues value = new ContentValues();
        value.put("GROUPID", newID);
        database.update("RESOURCEGROUP", value, "GROUPID=?", new String[]{String.valueOf(oldId)});
    }

    /**
     * Rewrites LAYOUTID from oldId to newID, leaving RL_PK and the mappings that point to it
     * unchanged.
     */
    public void changeLayoutId(String oldId, String newID) {
        ContentValues value = new ContentValues();
        value.put("LAYOUTID", newID);
        database.update("RESOURCELAYOUT", value, "LAYOUTID=?", new String[]{String.valueOf(oldId)});
    }

    /**
     * Inserts the group locally under a generated id and sends it to the server in the same call.
     */
    public void addGroup(String name) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", name);
        cv.put("ADDED_DATE", new Date().getTime());
        cv.put("MODIFIED_DATE", new Date().getTime());
        PostRequestStore mRequestStore = new PostRequestStore(context);
        // The same generated id is stored as GROUPID and becomes the request object id through
        // createGroupRequest.
        String groupId = mRequestStore.nextObjectId();
        cv.put("GROUPID", groupId);
        long id = database.insert("RESOURCEGROUP", null, cv);
        Section section = new Section();
        section.setId((int) id);
        section.setGroupId(groupId);
        section.setName(name);
        ArrayList sectionList = new ArrayList();
        sectionList.add(section);
        PostRequest groupRequest = createGroupRequest(sectionList);
        mRequestStore.sendRequest(groupRequest);
    }

    /**
     * Returns the new RL_PK, which is -1 if SQLiteDatabase.insert fails; the request is still sent
     * either way.
     */
    public long addLayout(String name) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", name);
        cv.put("ADDED_DATE", new Date().getTime());
        cv.put("MODIFIED_DATE", new Date().getTime());
        PostRequestStore mRequestStore = new PostRequestStore(context);
        String layoutId = mRequestStore.nextObjectId();
        cv.put("LAYOUTID", layoutId);
        long id = database.insert("RESOURCELAYOUT", null, cv);
        NamedRecord layout = new NamedRecord();
        layout.setCreatedAt(id);
        layout.setKey(layoutId);
        layout.setName(name);
        ArrayList layoutList = new ArrayList();
        layoutList.add(layout);
        PostRequest layoutRequest = createLayoutRequest(layoutList);
        mRequestStore.sendRequest(layoutRequest);

        return id;
    }

    /**
     * Removes the group, its mappings and its elements by local RG_PK, queues a delete request,
     * then refreshes every room.
     */
    public void deleteGroup(Section section) {
        database.delete("RESOURCEGROUP", "RG_PK=" + section.getId(), null);
        database.delete("RESOURCEGROUPLAYOUT", "RG_FK=" + section.getId(), null);
        database.delete("ELEMENTS", "RG_FK=" + section.getId(), null);
        PostRequestStore mRequestStore = new PostRequestStore(context);
        // The server is given the group's server id, while the request itself gets a fresh object
        // id.
        PostRequest request = new PostRequest(context, groupIdParams(section.getGroupId()), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/delete_resource_group");
        request.setObjectId(mRequestStore.nextObjectId());
        request.setRestaurantData(false);
        request.markSending();
        mRequestStore.sendRequest(request);

        // Each room is passed back through updateRoom after the group rows are gone.
        RoomRepository roomRepository = new RoomRepository(context);
        for (RoomRatio room : (ArrayList<RoomRatio>) roomRepository.getAllRooms()) {
            roomRepository.updateRoom(room);
        }
    }

    /**
     * Mirror of deleteGroup for layouts, keyed on the local RL_PK held in getCreatedAt.
     */
    public void deleteLayout(NamedRecord layout) {
        database.delete("RESOURCELAYOUT", "RL_PK=" + layout.getCreatedAt(), null);
        database.delete("RESOURCEGROUPLAYOUT", "RL_FK=" + layout.getCreatedAt(), null);
        database.delete("ELEMENTS", "RL_FK=" + layout.getCreatedAt(), null);
        PostRequestStore mRequestStore = new PostRequestStore(context);
        PostRequest request = new PostRequest(context, layoutIdParams(layout.getId()), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/delete_resource_layout");
        request.setObjectId(mRequestStore.nextObjectId());
        request.setRestaurantData(false);
        request.markSending();
        mRequestStore.sendRequest(request);

        RoomRepository roomRepository = new RoomRepository(context);
        for (RoomRatio room : (ArrayList<RoomRatio>) roomRepository.getAllRooms()) {
            roomRepository.updateRoom(room);
        }
    }

    /**
     * Reads columns by position (0 key, 1 name, 4 notes, 5 group id), so it depends on the table's
     * column order; returns null when no row matches.
     */
    public Section getGroupByGroupId(String groupId) {
        Section group = new Section();
        Cursor c = database.query("RESOURCEGROUP", null, "GROUPID=?", new String[]{String.valueOf(groupId)}, null, null, null);
        if (c.moveToFirst()) {
            group.setId(c.getInt(0));
            group.setName(c.getString(1));
            group.setNotes(c.getString(4));
            group.setGroupId(c.getString(5));
            c.close();
            return group;
        }
        c.close();
        return null;
    }

    /**
     * Looks up a group by local RG_PK and adds display fields from colorArray; returns null when
     * the key has no row.
     */
    public Section getGroup(int key, int size, ArrayList colorArray) {
        Section group = null;
        Cursor cursor = database.rawQuery("select * from RESOURCEGROUP where RG_PK = " + key,
                null);
        if (cursor.moveToFirst()) {
            group = new Section();
            group.setId(key);
            group.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            group.setNotes(cursor.getString(cursor.getColumnIndex("NOTES")));
            group.setGroupId(cursor.getString(cursor.getColumnIndex("GROUPID")));
            // Every entry is checked; when several match the key, the last one's values remain.
            for (ListItemModel color : (ArrayList<ListItemModel>) colorArray) {
                if (color.getType() == key) {
                    group.setTag(color.getTitle());
                    group.setColorName(color.getSubtitle());
                    group.setDescription(color.getNote());
                }
            }
        }
        cursor.close();
        return group;
    }

    /**
     * Returns "" when the resource has no mapping in that layout.
     */
    public String getMappingLayoutId(int mFK, long layout) {
        String layoutID = "";
        Cursor cursor = database.query("RESOURCEGROUPLAYOUT", new String[]{"RGLAYOUTID"}, "R_FK=" + mFK + " and RL_FK=" + layout,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            layoutID = cursor.getString(0);
        }
        cursor.close();
        return layoutID;
    }

    /**
     * Order example: names "Bar", "10" and "2" come back as 2, 10, Bar, because SQLite sorts
     * integer values before text; text names compare lowercased.
     */
    public ArrayList getAllGroups() {
        ArrayList groupList = new ArrayList();
        // non-numeric names sort alphabetically, numeric names by value
        Cursor cursor = database.rawQuery("select * from RESOURCEGROUP order by CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END ",
                null);
        while (cursor.moveToNext()) {
            Section group = new Section();
            group.setId(cursor.getInt(0));
            group.setName(cursor.getString(1));
            group.setGroupId(cursor.getString(5));
            group.setNotes(cursor.getString(4));
            groupList.add(group);
        }
        cursor.close();
        return groupList;
    }

    /**
     * The join picks distinct groups used by this layout with a real resource and group; each
     * group's full row is then read again by RG_PK.
     */
    public ArrayList getGroupsForLayout(Long layout) {
        ArrayList groupList = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT distinct RG_FK,NAME from RESOURCEGROUPLAYOUT,RESOURCEGROUP WHERE RG_PK=RG_FK and  R_FK > 0 and RL_FK="
                        + layout + " and RG_FK > 0 order by NAME",
                null);
        while (cursor.moveToNext()) {
            Section group = new Section();
            // One extra query per group keeps the row decoding identical to getAllGroups, at the
            // cost of N queries.
            Cursor cursor2 = database.query("RESOURCEGROUP", null, "RG_PK =" + cursor.getLong(0), null, null, null, null);
            if (cursor2.moveToFirst()) {
                group.setId(cursor2.getInt(0));
                group.setName(cursor2.getString(1));
                group.setGroupId(cursor2.getString(5));
                group.setNotes(cursor2.getString(4));
                groupList.add(group);
            }
            cursor2.close();
        }
        cursor.close();

        return groupList;
    }

    /**
     * Same as getGroupsForLayout but leaves notes empty.
     */
    public ArrayList getGroupsForLayoutNoNotes(Long layout) {
        ArrayList groupList = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT distinct RG_FK,NAME from RESOURCEGROUPLAYOUT,RESOURCEGROUP WHERE RG_PK=RG_FK and  R_FK > 0 and RL_FK="
                        + layout + " and RG_FK > 0 order by NAME",
                null);
        while (cursor.moveToNext()) {
            Section group = new Section();
            Cursor cursor2 = database.query("RESOURCEGROUP", null, "RG_PK =" + cursor.getLong(0), null, null, null, null);
            if (cursor2.moveToFirst()) {
                group.setId(cursor2.getInt(0));
                group.setName(cursor2.getString(1));
                group.setGroupId(cursor2.getString(5));
                group.setNotes("");
                groupList.add(group);
            }
            cursor2.close();
        }
        cursor.close();

        return groupList;
    }

    /**
     * Same positional column use as getGroupByGroupId; the local key goes into createdAt and
     * column 5 becomes the key; null when not found.
     */
    public NamedRecord getLayoutByLayoutId(String layoutID) {
        NamedRecord layout = new NamedRecord();
        Cursor c = database.query("RESOURCELAYOUT", null, "LAYOUTID=?", new String[]{String.valueOf(layoutID)}, null, null, null);
        if (c.moveToFirst()) {
            layout.setCreatedAt(c.getLong(0));
            layout.setName(c.getString(1));
            layout.setKey(c.getString(5));
            c.close();
            return layout;
        }
        c.close();
        return null;
    }

    /**
     * Same as getLayoutByLayoutId but matched on the local RL_PK.
     */
    public NamedRecord getLayoutByPk(long key) {
        NamedRecord layout = new NamedRecord();
        Cursor c = database.query("RESOURCELAYOUT", null, "RL_PK=" + key, null, null, null, null);
        if (c.moveToFirst()) {
            layout.setCreatedAt(c.getLong(0));
            layout.setName(c.getString(1));
            layout.setKey(c.getString(5));
            c.close();
            return layout;
        }
        c.close();
        return null;
    }

    /**
     * Returns "" when no layout has this key.
     */
    public String getLayoutIdByPk(long key) {
        String id = "";
        Cursor cursor = database.query("RESOURCELAYOUT", new String[]{"LAYOUTID"}, "RL_PK=" + key, null, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns 0 when the server id is unknown, a value no inserted row gets.
     */
    public int getLayoutPkByLayoutId(String layout) {
        int pk = 0;
        Cursor cursor = database.query("RESOURCELAYOUT", new String[]{"RL_PK"}, "LAYOUTID=?", new String[]{String.valueOf(layout)}, null, null, null);
        if (cursor.moveToFirst()) {
            pk = cursor.getInt(0);
        }
        cursor.close();
        return pk;
    }

    /**
     * Plain ORDER BY NAME uses SQLite's default binary collation, so uppercase names sort before
     * lowercase ones.
     */
    public ArrayList getAllLayouts() {
        ArrayList layoutList = new ArrayList();
        Cursor cursor = database.rawQuery("select * from RESOURCELAYOUT order by NAME", null);
        while (cursor.moveToNext()) {
            NamedRecord make = new NamedRecord();
            make.setCreatedAt(cursor.getLong(0));
            make.setName(cursor.getString(1));
            make.setKey(cursor.getString(5));
            layoutList.add(make);
        }
        cursor.close();
        return layoutList;
    }

    /**
     * True if the layout has at least one mapping with both a resource and a group set, the same
     * filter the group queries above use.
     */
    public boolean hasGroupsForLayout(NamedRecord layout) {
        boolean hasGroups = false;
        Cursor cursor = database.query("RESOURCEGROUPLAYOUT", new String[]{"RGLAYOUTID"}, "R_FK > 0 and RL_FK=" + layout.getCreatedAt() + " and RG_FK > 0", null, null, null, null);
        if (cursor.getCount() > 0) {
            hasGroups = true;
        }
        cursor.close();
        return hasGroups;
    }

    /**
     * Group counterpart of saveLayoutsFromJson: upserts each entry, gathers quoted ids and finally
     * deletes groups not in the payload.
     */
    public void saveGroups(JSONArray groups) {
        String groupString = "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < groups.length(); i++) {
            try {
                Section group = new Section();
                JSONObject obj = groups.getJSONObject(i);
                if (!obj.isNull("name")) {
                    group.setName(obj.getString("name"));
                }
                if (!obj.isNull("group_id")) {
                    group.setGroupId(obj.getString("group_id"));
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append("'");
                    builder.append(obj.getString("group_id").replace("'", "''"));
                    builder.append("'");
                    // Refreshed after each appended id, so it holds the full list after the loop,
                    // or stays empty if no entry had group_id.
                    groupString = builder.toString();
                }
                if (!obj.isNull("notes")) {
                    group.setNotes(obj.getString("notes"));
                }
                saveGroup(group);
            } catch (Exception e) {
                e.printStackTrace();

                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();

                AppLogger.log(context, "Exception", "Details:- [ " + exceptionAsString + " ]");
            }
        }
        // Called once with the collected ids; groups saved without a group_id are not in the list
        // and are removed here.
        removeStaleGroups(groupString);
        NoshUtils.sendDataReceivedBroadcast(context);
    }
}
