package support;

import java.lang.reflect.Field;

import app.waitlist.NoshListDatabaseHelper;

/**
 * The app keeps one database and one preferences file per process (NoshListDatabaseHelper's
 * statics); Robolectric gives each test a fresh file system, so each test lets them open anew.
 */
public final class LocalData {
    private LocalData() {
    }

    public static void reset() {
        try {
            for (String name : new String[]{"database", "preferences"}) {
                Field field = NoshListDatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
