/*
 * Holds a note attached to a place and sorts notes alphabetically by their text, ignoring case.
 * The JSON constructor starts from the no-argument defaults (empty note, place 0, null id, type 0)
 * and overwrites only the keys that are present and non-null. A parse error is logged and leaves
 * the remaining defaults in place; "type" is never read from JSON, so it stays 0 there.
 */
package app.waitlist;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;

public class PlaceNote implements Comparable<Object> {
    private long placeId;
    private String note;
    private String id;
    private int type;

    public PlaceNote(Context aContext, JSONObject jsonObject) {
        // Chaining to the no-argument constructor makes the note an empty string rather than null
        // when "note" is missing, which compareByNote relies on.
        this();
        try {
            if (jsonObject.has("note") && !jsonObject.isNull("note")) {
                note = jsonObject.getString("note");
            }
            if (jsonObject.has("place") && !jsonObject.isNull("place")) {
                placeId = jsonObject.getLong("place");
            }
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(aContext, "JSONException", "Details:- [ " + errors + " ]");
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(aContext, "Exception", "Details:- [ " + errors + " ]");
        }
    }

    public PlaceNote(String id, long placeId, String note, int type) {
        this.note = note;
        this.placeId = placeId;
        this.id = id;
        this.type = type;
    }

    public PlaceNote() {
        this.note = "";
    }

    @Override
    public int compareTo(Object another) {
        return compareByNote((PlaceNote) another);
    }

    public int compareByNote(PlaceNote another) {
        // Both notes must be non-null; the four-argument constructor and setNote accept null,
        // which would make this throw.
        return this.note.compareToIgnoreCase(another.getNote());
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public int getType() {
        return type;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlaceId(long i) {
        placeId = i;
    }

    @Override
    public String toString() {
        return "{ note = " + note + "; id = " + id + "; mPlaceId = " + placeId + "}";
    }
}
