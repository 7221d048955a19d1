/*
 * Represents one resource status, with a server id, a display name, a numeric value, an enabled
 * flag, dates and a local primary key in id. ResourceStatusStore saves and loads it from SQLite,
 * and its toString text is what the store sends to the server. The JSON constructor starts from
 * the field defaults and replaces only values that are present. For dates it skips empty strings
 * and the literal "null", converting the rest through NoshUtils.toMillis. A failure partway keeps
 * the fields already parsed and logs the error.
 */
package app.waitlist;

import android.content.Context;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;

public class ResourceStatus implements Serializable {

    private Date addedDate;
    private Date modifiedDate;
    private boolean enabled = false;
    private String resourceStatusId = "";
    private int id;
    private String name = "";
    private int value;

    public ResourceStatus() {
    }

    /**
     * The id is the local database key; the JSON constructor never sets it, so statuses built from
     * the server have id 0 until loaded from the table.
     */
    public ResourceStatus(int primaryKey) {
        this();
        setId(primaryKey);
    }

    public ResourceStatus(Context aContext, JSONObject jsonObject) {
        this();
        try {

            // org.json's isNull is also true for an absent key, so a missing field keeps its
            // default, for example an empty name or value 0.
            if (!jsonObject.isNull("status_name")) {
                name = jsonObject.getString("status_name");
            }
            if (!jsonObject.isNull("status_value")) {
                value = jsonObject.getInt("status_value");
            }
            if (!jsonObject.isNull("enabled")) {
                enabled = jsonObject.getBoolean("enabled");
            }
            if (!jsonObject.isNull("status_id")) {
                resourceStatusId = jsonObject.getString("status_id");
            }

            if (!jsonObject.isNull("added_date")) {
                String aDate = jsonObject.getString("added_date");
                // The extra check skips a date sent as the text "null" or as an empty string,
                // leaving the date field null instead of failing to parse it.
                if (aDate != null && aDate.length() > 0 && !aDate.equalsIgnoreCase("null")) {
                    Long millis = Long.valueOf(NoshUtils.toMillis(aDate));
                    Date date = new Date(millis);
                    this.setAddedDate(date);
                }
            }

            if (!jsonObject.isNull("modified_date")) {
                String aDate = jsonObject.getString("modified_date");
                if (aDate != null && aDate.length() > 0 && !aDate.equalsIgnoreCase("null")) {
                    Long millis = Long.valueOf(NoshUtils.toMillis(aDate));
                    Date date = new Date(millis);
                    this.setModifiedDate(date);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
            StringWriter errors = new StringWriter();
            je.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(aContext, "JSONException", "Details:- [ " + errors + " ]");
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(aContext, "Exception", "Details:- [ " + errors + " ]");
        }
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getResourceStatusId() {
        return resourceStatusId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setResourceStatusId(String resourceStatusId) {
        this.resourceStatusId = resourceStatusId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The JSON "id" holds the server status id, not the local key, and value is written as a
        // quoted string while enabled is a bare boolean. For example, server id "a1", value 3,
        // name Seated and enabled true give
        // {"id":"a1","value":"3","name":"Seated","enabled":true}.
        String str = "{\"id\":\"" + resourceStatusId + "\"," +
                "\"value\":\"" + value + "\"," +
                "\"name\":\"" + name + "\"," +
                "\"enabled\":" + enabled +
                "}";
        return str;
    }
}
