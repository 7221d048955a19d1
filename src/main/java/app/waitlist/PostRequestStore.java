/*
 * Works on the POSTREQUEST table of queued outgoing requests and on the app's shared preferences.
 * Request parameters are stored as Java-serialized blobs, which serialize and deserialize convert
 * to and from objects. The store counts requests that are ready to send, checks for an existing
 * request, replaces object ids in request and resource rows, and deletes queued resource requests
 * for a removed resource. Sending is handed to PostRequestManager, and nextObjectId gives out
 * decreasing negative ids from a counter kept in preferences.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

import analytics.AppLogger;
import com.velmerex.list.NoshList.VolleyNetwork.PostRequestManager;

public class PostRequestStore
{
    private Context context;
    private SQLiteDatabase database;
    /**
     * Static, and reassigned by every constructor, so all instances share whichever preferences
     * were set last.
     */
    private static SharedPreferences preferences;

    public PostRequestStore(Context contextObj)
    {
        this.context = contextObj;
        this.database = NoshListDatabaseHelper.getDatabase(context);
        this.preferences = NoshListDatabaseHelper.getPreferences(context);
    }

    /**
     * Reads exactly one object and throws IOException or ClassNotFoundException when the bytes or
     * class don't match.
     */
    public static Object deserialize(byte[] byteArray) throws IOException, ClassNotFoundException 
    {
        ByteArrayInputStream bytestream = new ByteArrayInputStream(byteArray);
        ObjectInputStream ois = new ObjectInputStream(bytestream);
        return ois.readObject();
    }

    /**
     * The object and everything it refers to must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public static byte[] serialize(Object object) throws IOException
    {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytestream);
        oos.writeObject(object);
        return bytestream.toByteArray();
    }

    /**
     * If a row with primaryKey = primaryKeyValue exists, its key becomes newPrimaryKeyValue, and
     * PARTYRESOURCEINFOID is set when defaultId is neither "0" nor empty. If no row exists,
     * nothing is written. Both values are concatenated unquoted, so they must be numeric text.
     */
    public void upsertResourceRecord(String tableName, String primaryKey, String primaryKeyValue, String newPrimaryKeyValue, String defaultId)
    {
        Cursor cursorResource = database.query(tableName, null, primaryKey + "=" + primaryKeyValue, null, null, null, null);

        if(cursorResource.moveToNext()){
            ContentValues resourceContent = new ContentValues();
            resourceContent.put(primaryKey, newPrimaryKeyValue);

            if(!defaultId.equals("0") && !defaultId.isEmpty()) {
                resourceContent.put("PARTYRESOURCEINFOID", defaultId);
            }
            database.update(tableName, resourceContent, primaryKey + "=" + primaryKeyValue, null);
        }else{
            cursorResource.close();
            cursorResource = database.query(tableName, null, primaryKey + "=" + newPrimaryKeyValue, null, null, null, null);
        }
        cursorResource.close();
    }

    /**
     * Matches only a row whose OBJECTID equals objectId and whose PR_PK equals
     * parameter.getRetryCount(), then sets its OBJECTID to data.
     */
    public void updateObjectId(String objectId, String data, PostRequest parameter) {
        Cursor cursorPR = database.query("POSTREQUEST", null, "OBJECTID=?" + " AND PR_PK" + " = "  + parameter.getRetryCount(), new String[]{String.valueOf(objectId)}, null, null, null);
        if(cursorPR.moveToNext()){
            ContentValues prContent = new ContentValues();
            prContent.put("OBJECTID", data);
            database.update("POSTREQUEST", prContent, "OBJECTID=?" + " AND PR_PK" + " = " + parameter.getRetryCount(), new String[]{String.valueOf(objectId)});
        }
        cursorPR.close();
    }

    /**
     * Counts rows in the ready-to-send status. On any exception it logs the stack trace through
     * AppLogger and returns 0.
     */
    public int countPendingRequests()
    {
        int pendingCount = 0;
        try {
            Cursor cursor = database.query("POSTREQUEST", null, "STATUS=" + PostRequest.PostRequestStatus.PostRequestStatusReadyToSend.getCode(), null, null, null, "PR_PK");
            pendingCount = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            AppLogger.log(this.context, "Exception while counting pending post requests in db ","Details:- [ " + errors + " ]");
        }

        return pendingCount;
    }

    /**
     * Exact, case-sensitive match against five party-action URLs.
     */
    public boolean isPartyAction(PostRequest request){
        if(request.getUrl().equals("api/notifycustomer") || request.getUrl().equals("api/removeparty") || request.getUrl().equals("api/returntowaitlist")){
            return true;
        }else if(request.getUrl().equals("api/updatepartycolor")){
            return true;
        }else if(request.getUrl().equals("api/seatparty")){
            return true;
        }
        return false;
    }

    /**
     * Decrements the stored counter: "0" gives "-1", then "-2", and so on. Below -1000000000 it
     * restarts at -1. The class lock keeps callers in one process from getting the same id, and
     * apply updates the in-memory preferences at once. Non-numeric stored text throws
     * NumberFormatException.
     */
    public String nextObjectId()
    {
        Integer id;
        synchronized (PostRequestStore.class) {
            id = Integer.valueOf(preferences.getString("objectId", "0")).intValue() - 1;
            if (id < -1000000000)
                id = -1;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("objectId", id.toString());
            editor.apply();
        }

        return id.toString();
    }

    /**
     * Nothing is written to the table here; the manager gets this store's shared preferences.
     */
    public void sendRequest(PostRequest postRequest)
    {
        PostRequestManager manager = new PostRequestManager(context, postRequest, this.preferences);
        manager.execute();
    }

    /**
     * True when a row for the same object id and URL is waiting in POSTREQUEST.
     */
    public boolean containsRequest(PostRequest postRequest)
    {
        // Matches rows of any STATUS, not only those waiting to send.
        Cursor cursor = database.query("POSTREQUEST", null, "OBJECTID=? AND URLSTRING=?",
                new String[]{String.valueOf(postRequest.getObjectId()), postRequest.getUrl()}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    // Removes queued add/update resource requests that refer to the given resource id
    void removeResourceRequests(long deletedResourceId)
    {
        // Scans every queued add_update_resource request.
        Cursor cursor = this.database.rawQuery("select * from " + "POSTREQUEST" + " where " + "URLSTRING" + "=" + "'api/add_update_resource'", null);

        while(cursor.moveToNext())
        {
            try
            {
                // Column 3 is expected to hold a serialized Object[] of NameValue; any other shape
                // throws and the row is skipped.
                Object readObject = deserialize(cursor.getBlob(3));
                NameValue[] parameters;
                Object[] parameterObject = (Object[]) readObject;
                parameters = new NameValue[parameterObject.length];
                System.arraycopy(parameterObject, 0, parameters, 0, parameterObject.length);
                for(NameValue parameter: parameters)
                    if(parameter.getName().equalsIgnoreCase("resources"))
                    {
                        String data = parameter.getValue();
                        // Removing every bracket turns a one-element array such as [{"id":42}]
                        // into {"id":42}. With two or more elements, or brackets inside values,
                        // parsing fails and the row is kept.
                        data = data.replace("[","");
                        data = data.replace("]","");
                        JSONObject resourceObject = new JSONObject(data);
                        if(resourceObject.has("id"))
                        {
                            Object resourceIDObject  = resourceObject.get("id");
                            if(resourceIDObject != null)
                                if(resourceObject.getLong("id") == deletedResourceId)
                                    this.database.delete("POSTREQUEST", "PR_PK=" + cursor.getInt(0), null);
                        }

                    }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        cursor.close();
    }

}
