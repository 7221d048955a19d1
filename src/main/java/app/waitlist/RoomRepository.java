/*
 * Keeps rooms in the local RESOURCEROOM table and queues matching server requests. A RoomRatio
 * carries two keys: status holds the local RR_PK row key, and roomId holds the RESOURCEROOMID sent
 * to the server. saveRoom and updateRoom write the row and queue an api/room request through
 * PostRequestStore that embeds the room's tables and layout elements, and deleteRoom queues
 * api/removeroom. upsertRoom writes room data by roomId, links resources to a newly inserted row
 * and starts a layout-element sync through ServerSyncManager.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomRepository {

    private SQLiteDatabase database;
    private Context context;
    private SharedPreferences preferences;
    public RoomRepository(Context context) {
        this.context = context;
        this.database = NoshListDatabaseHelper.getDatabase(this.context);
        this.preferences = NoshListDatabaseHelper.getPreferences(this.context);
    }
    /**
     * ADDED_DATE keeps the room's own value when it is set and otherwise uses now; MODIFIED_DATE
     * is always now, and both are epoch milliseconds. RR_PK is not included, so an update never
     * changes the row key.
     */
    private ContentValues buildRoomValues(RoomRatio resourceRoom){
        Date date = new Date();
        ContentValues values = new ContentValues();
        if (resourceRoom.getAddedDate() != null) {
            values.put("ADDED_DATE", resourceRoom.getAddedDate().getTime());
        } else {
            values.put("ADDED_DATE", date.getTime());
        }
        values.put("MODIFIED_DATE", date.getTime());
        values.put("NAME", resourceRoom.getRoomName());
        values.put("WIDTH", resourceRoom.getWidth());
        values.put("HEIGHT", resourceRoom.getHeight());
        values.put("RESOURCEROOMID", resourceRoom.getRoomId());
        return values;

    }

    /**
     * Carries only the place and room ids for the removal request. place_id falls back to 0 when
     * the preference is absent.
     */
    private List buildPlaceParams(RoomRatio resourceRoom) {
        List params = new ArrayList();
        params.add(new NameValue("place_id", Long.toString(this.preferences.getLong("placeId", 0))));
        params.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
        params.add(new NameValue("room_id", resourceRoom.getRoomId()));
        return params;
    }

    // Parameters for the api/room request.
    private List buildRoomParams(RoomRatio resourcroom) {
        List params = new ArrayList();
        params.add(new NameValue("place_id", Long.toString(this.preferences.getLong("placeId", 0))));
        params.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
        params.add(new NameValue("room_id", resourcroom.getRoomId()));
        params.add(new NameValue("room_name", resourcroom.getRoomName()));
        // getAddedDate must be non-null here, or getTime throws.
        params.add(new NameValue("added_date", String.valueOf(resourcroom.getAddedDate().getTime())));

        // Floats print in Java's default form, so a width of 8.5 and a height of 11 give
        // {"width":8.5,"height":11.0}.
        String roomRatioJson = "{\"width\":" + resourcroom.getWidth() + ",\"height\":" + resourcroom.getHeight() + "}";
        params.add(new NameValue("room_ratio",roomRatioJson));

        ResourceRepository resourceRepository = new ResourceRepository(this.context);
        // Tables and elements are fetched by getStatus, the local row key, so that key must be set
        // before this method runs.
        List<TablePlacement> tablesList = resourceRepository.getSpatialShapes(1, 1, resourcroom.getStatus(), 0);
        StringBuilder tableBuilder = new StringBuilder();
        tableBuilder.append("[");
        for (TablePlacement table : tablesList) {
            // Adds ", " before every entry except the first, giving "[a, b]". An empty list gives
            // "[]".
            if (!tableBuilder.toString().equalsIgnoreCase("[")) {
                tableBuilder.append(", ");
            }
                tableBuilder.append(table.toString());

        }
        tableBuilder.append("]");
           params.add(new NameValue("resource_list", tableBuilder.toString()));
        LayoutElementStore layoutElementStore = new LayoutElementStore(this.context);
        List<FloorShape> floorShapes = layoutElementStore.getLayoutElements(1, 1, resourcroom.getStatus(), -1);
        StringBuilder shapeBuilder = new StringBuilder();
        shapeBuilder.append("[");
        for (FloorShape shape : floorShapes) {
            if (!shapeBuilder.toString().equalsIgnoreCase("[")) {
                shapeBuilder.append(", ");
            }
            shapeBuilder.append( shape.toString());
        }
        shapeBuilder.append("]");

        params.add(new NameValue("element_list", shapeBuilder.toString()));
        return params;
    }

    /**
     * The order of steps matters. The id is assigned before the values are built, so
     * RESOURCEROOMID is stored. The row key returned by insert goes into status before
     * buildRoomParams runs, because that method uses it to find the room's tables and elements. A
     * failed insert returns -1, which then becomes the status.
     */
    public void saveRoom(RoomRatio resourcecRoom) {
         PostRequestStore store = new PostRequestStore(this.context);
        resourcecRoom.setRoomId(store.nextObjectId());
        ContentValues values = buildRoomValues(resourcecRoom);
        long rrfk = database.insert("RESOURCEROOM", null, values);
        resourcecRoom.setStatus((int) rrfk);
        PostRequest request = new PostRequest(this.context, buildRoomParams(resourcecRoom), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/room");
        request.setObjectId(resourcecRoom.getRoomId());
        request.setRestaurantData(true);
        store.sendRequest(request);
    }

    public ArrayList getAllRooms() {
        String[] where = null;
        // Names whose first character is not a digit sort case-insensitively as text, while names
        // starting with a digit are cast to integers, and SQLite sorts integers before text. For
        // example, "10", "2", "patio" and "Bar" come back as 2, 10, Bar, patio. An empty name
        // fails the GLOB and casts to 0.
        String query  = "Select * from RESOURCEROOM order by CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END asc";
        Cursor cursor = this.database.rawQuery(query, where);
        ArrayList<RoomRatio> responseList = new ArrayList();
        while (cursor.moveToNext()) {
            boolean needsUpdate = false;
            RoomRatio resourceRoom = new RoomRatio();
            // Columns are read by position: 0 RR_PK, 1 ADDED_DATE, 3 NAME, 4 WIDTH, 5 HEIGHT, 6
            // RESOURCEROOMID. Column 2 is not read.
            resourceRoom.setStatus(cursor.getInt(0));
            Date date = new Date();
            date.setTime(cursor.getLong(1));
            resourceRoom.setAddedDate(date);
            resourceRoom.setRoomName(cursor.getString(3));
            resourceRoom.setWidth(cursor.getFloat(4));
            resourceRoom.setHeight(cursor.getFloat(5));

                // Snap dimensions near 215 and 279 to 8.5 and 11
                if(resourceRoom.getWidth() > 214 && resourceRoom.getWidth() < 216){
                    resourceRoom.setWidth(8.5f);
                    needsUpdate = true;
                }
            if(resourceRoom.getHeight() > 214 && resourceRoom.getHeight() < 216){
                resourceRoom.setHeight(8.5f);
                needsUpdate = true;
            }

            // For example, a width of 279.5 becomes 11 and a height of 215.2 becomes 8.5. Values
            // outside the open ranges, such as 216, are left as they are.
            if(resourceRoom.getWidth() > 278 && resourceRoom.getWidth() < 280){
                resourceRoom.setWidth(11f);
                needsUpdate = true;
            }
            if(resourceRoom.getHeight() > 278 && resourceRoom.getHeight() < 280){
                resourceRoom.setHeight(11f);
                needsUpdate = true;
            }

            // The id is set before the update below, because updateRoom sends it to the server.
            resourceRoom.setRoomId(cursor.getString(6));

            if(needsUpdate){
                // Snapped rows are written back and re-posted during the read, so the next read
                // finds the corrected values and does not snap them again.
                updateRoom(resourceRoom);
            }
            responseList.add(resourceRoom);
        }
        cursor.close();
        return responseList;
    }

    /**
     * Returns an empty RoomRatio, never null, when no row matches; with several matches the last
     * row wins. getRoomByPk behaves the same way but matches on RR_PK.
     */
    public RoomRatio getRoomById(String roomId){
        String query  = "Select * from RESOURCEROOM where RESOURCEROOMID = ? ";
        Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(roomId)});
        RoomRatio responseRoom = new RoomRatio();
        while (cursor.moveToNext()) {
            responseRoom.setStatus(cursor.getInt(0));
            Date date = new Date();
            date.setTime(cursor.getLong(1));
            responseRoom.setAddedDate(date);
            responseRoom.setRoomName(cursor.getString(3));
            responseRoom.setWidth(cursor.getFloat(4));
            responseRoom.setHeight(cursor.getFloat(5));
            responseRoom.setRoomId(cursor.getString(6));
        }
        cursor.close();
        return responseRoom;
    }

    public RoomRatio getRoomByPk(int roomFk){
        String query  = "Select * from RESOURCEROOM where RR_PK ='"+roomFk+"' ";
        Cursor cursor = this.database.rawQuery(query, null);
        RoomRatio responseRoom = new RoomRatio();
        while (cursor.moveToNext()) {
            responseRoom.setStatus(cursor.getInt(0));
            Date date = new Date();
            date.setTime(cursor.getLong(1));
            responseRoom.setAddedDate(date);
            responseRoom.setRoomName(cursor.getString(3));
            responseRoom.setWidth(cursor.getFloat(4));
            responseRoom.setHeight(cursor.getFloat(5));
            responseRoom.setRoomId(cursor.getString(6));
        }
        cursor.close();
        return responseRoom;
    }

    public String getRoomNameForResource(String resourceId) {

        // Joins resources to rooms on RR_FK = RR_PK. Returns "" when the resource is missing or
        // has no room.
        String query = "Select RESOURCEROOM.NAME from RESOURCE,RESOURCEROOM Where RR_PK=RR_FK and RESOURCEID=?";
        Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(resourceId)});
        String roomName = "";
        if (cursor.moveToFirst()) {
            roomName = cursor.getString(0);
        }
        cursor.close();
        return roomName;
    }

    /**
     * Tries an update by RESOURCEROOMID first and inserts only when no row changed. rrfk stays 0
     * on the update path, so resources are relinked only after a successful insert, which passes
     * the new row key to updateRoomFk for resources with this room id.
     */
    public RoomRatio upsertRoom(RoomRatio resourcecRoom) {
        ContentValues values = buildRoomValues(resourcecRoom);

        long rrfk = 0;
        if(database.update("RESOURCEROOM", values, "RESOURCEROOMID=?", new String[]{String.valueOf(resourcecRoom.getRoomId())}) <=0){
            rrfk = database.insert("RESOURCEROOM", null, values);
        }

        ResourceRepository res = new ResourceRepository(context);
        if(rrfk > 0){

            res.updateRoomFk(resourcecRoom.getRoomId(), (int)rrfk);

        }
        //sync the layout section.
        long placeId = NoshListDatabaseHelper.getPreferences(context).getLong("placeId", 0);
        // The sync path carries the place id and room id as query parameters, and setLayoutKey
        // passes the room id along with the request.
        String urlParams = "api/layout_elements?place_id="+placeId+"&room_id="+resourcecRoom.getRoomId()+"&secret_key=YOUR_SECRET_KEY";
        ServerSyncManager syncManager = new ServerSyncManager(context);
        syncManager.setUrl("api/layout_elements");
        syncManager.setPath(urlParams);
        syncManager.setLayoutKey(resourcecRoom.getRoomId());
        syncManager.sendRequest();
        // Reads the row back so the caller gets the stored RR_PK and dates.
        return getRoomById(resourcecRoom.getRoomId());
    }

    /**
     * Removes the local data first: the room row, then its ELEMENTS rows. The room's resources are
     * kept and detached by resetting RR_FK to 0, and only then is the removal queued to
     * api/removeroom.
     */
    public void deleteRoom(RoomRatio resourceRoom) {
        database.delete("RESOURCEROOM", "RR_PK= " + resourceRoom.getStatus(), null);
        database.delete("ELEMENTS", "RR_FK=" + resourceRoom.getStatus(), null);
        ContentValues values = new ContentValues();
        values.put("RR_FK",0);
        database.update("RESOURCE", values, "RR_FK=" + resourceRoom.getStatus(), null);
        PostRequestStore store = new PostRequestStore(this.context);
        PostRequest request = new PostRequest(this.context, buildPlaceParams(resourceRoom), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/removeroom");
        request.setObjectId(resourceRoom.getRoomId());
        request.setRestaurantData(true);
        store.sendRequest(request);
    }

    /**
     * Only RESOURCEROOMID changes. RR_PK and every RR_FK link stay valid because they use the row
     * key.
     */
    public void updateRoomId(String oldRoomId, String newRoomId) {
        ContentValues values = new ContentValues();

        values.put("RESOURCEROOMID", newRoomId);
        database.update("RESOURCEROOM", values, "RESOURCEROOMID=?", new String[]{String.valueOf(oldRoomId)});
    }

    /**
     * Matches the row by RR_PK taken from getStatus, then queues the same api/room request as
     * saveRoom, built with the room's current tables and elements.
     */
    public void updateRoom(RoomRatio resourceRoom) {

        PostRequestStore store = new PostRequestStore(this.context);

        ContentValues values = buildRoomValues(resourceRoom);
        database.update("RESOURCEROOM", values, "RR_PK='"+resourceRoom.getStatus()+"'", null);


        PostRequest request = new PostRequest(this.context, buildRoomParams(resourceRoom), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/room");
        request.setObjectId(resourceRoom.getRoomId());
        request.setRestaurantData(true);
        store.sendRequest(request);
    }
}
