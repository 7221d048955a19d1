/*
 * On a fresh database, saves two notes from a JSON array of id, note and place. It then checks the
 * count and the order given by the ORDER BY text passed to getNotes. It also checks that saving an
 * edited note updates it in place and that saving one with empty text deletes it.
 */
package app.waitlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import support.LocalData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteDatabaseTest {
    @Before
    public void freshDatabase() {
        LocalData.reset();
    }

    @Test
    public void notesFromTheServerAreSavedCountedAndRemovedWhenEmptied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NoteDatabase notes = new NoteDatabase(context);
        notes.saveNotes(new JSONArray()
                .put(new JSONObject().put("id", "7").put("note", "window").put("place", 3))
                .put(new JSONObject().put("id", "8").put("note", "Booth").put("place", 3)));
        assertEquals(2, notes.getCount());

        // The argument serves as the sort clause; case-insensitive order puts Booth first.
        ArrayList<PlaceNote> sorted = notes.getNotes("NOTE COLLATE NOCASE ASC");
        assertEquals("Booth", sorted.get(0).getNote());
        assertEquals("window", sorted.get(1).getNote());
        // The JSON place 3 is read back as place id 3.
        assertEquals(3L, sorted.get(1).getPlaceId());

        PlaceNote edited = sorted.get(1);
        edited.setNote("patio");
        notes.saveNote(edited);
        // The edited note keeps its id, so the count stays 2.
        assertEquals(2, notes.getCount());
        assertEquals("patio", notes.getNotes("NOTE COLLATE NOCASE ASC").get(1).getNote());

        PlaceNote deleted = sorted.get(0);
        deleted.setNote("");
        // Saving empty text removes the note, leaving one.
        notes.saveNote(deleted);
        assertEquals(1, notes.getCount());
    }
}
