package support;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyRequestStore;
import app.waitlist.PostRequestStore;
import app.waitlist2.AppPreferences;

/**
 * The app keeps one database and one preferences file per process (NoshListDatabaseHelper's
 * NoshUtils' and a few stores' statics); Robolectric gives each test a fresh file system, so each test lets them open anew.
 */
public final class LocalData {
    private LocalData() {
    }

    public static void reset() {
        StandIn.endEarlierWork();
        try {
            for (String name : new String[]{"database", "preferences"}) {
                Field field = NoshListDatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // NoshUtils caches the preferences and their editor too.
            for (String name : new String[]{"preferences", "editor"}) {
                Field field = NoshUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // So do these (static "prefs" / "preferences").
            for (Field field : new Field[]{AppPreferences.class.getDeclaredField("prefs"), PostRequestStore.class.getDeclaredField("preferences"),
                    PartyRequestStore.class.getDeclaredField("prefs")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A refused sync's silent mode and a replay's queue flag are process-wide too.
        CommonListApp.setSilentMode(false);
        CommonListApp.isQueueRunning = false;
        // Opened now on this test's application, so that work left over from an earlier test
        // (a late reply) can't cache that test's preferences or database for this one.
        NoshListDatabaseHelper.getPreferences(RuntimeEnvironment.getApplication());
        NoshListDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
    }
}
