/*
 * Reads and writes the NOTES table through the database that the helper returns. saveNotes applies
 * a server array inside one transaction and passes each object to saveNote. saveNote deletes a
 * note whose text is empty, otherwise updates the row by ID and inserts it when no row matched.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The place's quick notes, kept in the NOTES table as the server sends them (api/notes).
 */
public class NoteDatabase {
    private final Context context;
    private final SQLiteDatabase db;

    public NoteDatabase(Context context) {
        this.context = context;
        this.db = NoshListDatabaseHelper.getDatabase(context);
    }

    public int getCount() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM NOTES", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public ArrayList<PlaceNote> getNotes(String orderBy) {
        ArrayList<PlaceNote> notes = new ArrayList<>();
        // orderBy is passed on as the ORDER BY text; null leaves the order to the database.
        Cursor cursor = db.query("NOTES", new String[]{"ID", "PLACEID", "NOTE"}, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position, so they must stay in the order of the projection
                // above.
                notes.add(new PlaceNote(cursor.getString(0), cursor.getLong(1), cursor.getString(2), 0));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    /** Updates the note with the same id, or adds it; a note whose text was emptied is removed. */
    public void saveNote(PlaceNote note) {
        if (note.getNote() == null || note.getNote().isEmpty()) {
            // Deleting an ID that is not stored changes nothing, so an empty note that was never
            // saved is simply skipped.
            db.delete("NOTES", "ID = ?", new String[]{String.valueOf(note.getId())});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ID", note.getId());
        values.put("PLACEID", note.getPlaceId());
        values.put("NOTE", note.getNote());
        // update returns the number of rows changed; 0 means no row has this ID, so the note is
        // inserted instead.
        if (db.update("NOTES", values, "ID = ?", new String[]{String.valueOf(note.getId())}) == 0) {
            db.insert("NOTES", null, values);
        }
    }

    public void saveNotes(JSONArray notes) throws JSONException {
        // A JSONException from any object skips setTransactionSuccessful, so endTransaction rolls
        // back every note already saved in this call.
        db.beginTransaction();
        try {
            for (int i = 0; i < notes.length(); i++) {
                saveNote(new PlaceNote(context, notes.getJSONObject(i)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
