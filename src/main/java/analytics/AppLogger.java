/*
 * Each call to write sends one line to logcat and adds a timestamped copy to an in-memory buffer.
 * Once the buffer holds BATCH lines and a Context is given, flushLogs appends every buffered line
 * to the log file and empties the buffer. The nine public entry points differ only in the level
 * letter they pass: five pass I, one passes W and three pass E. The buffer is the only shared
 * state, and every access locks on it. Lines still in the buffer are not in the file until
 * flushLogs runs.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log: each entry goes to logcat and to a log file in the app's files directory, which
 * the issue report and the log upload send to the server. Entries are buffered in memory and
 * written in batches; flushLogs writes what is buffered.
 */
public class AppLogger {
    private static final String TAG = "NoshList";
    /**
     * The 20th buffered line triggers the write of all 20, so up to 19 lines can sit only in
     * memory.
     */
    private static final int BATCH = 20;
    /**
     * This list is also the lock. Each line keeps its trailing newline, so flushLogs writes the
     * lines as they are.
     */
    private static final List<String> buffer = new ArrayList<>();

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "noshlist.log");
    }

    public static void flushLogs(Context context) {
        synchronized (buffer) {
            if (buffer.isEmpty()) return;
            // Passing true opens the file in append mode, so it grows across flushes and runs.
            try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
                for (String line : buffer) writer.write(line);
                // The buffer is cleared only after every line was written. If a write throws, all
                // lines stay buffered, including any that already reached the file, and the next
                // flush writes them again.
                buffer.clear();
            } catch (IOException e) {
                // The failure is reported only to logcat and is not passed on to the caller.
                Log.e(TAG, "log file not written", e);
            }
        }
    }

    public static String getDeviceSummary(Context context) {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + "), package " + context.getPackageName();
    }

    private static void write(Context context, String level, String title, String details) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII on every device.
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Any level letter other than E or W logs at INFO.
        Log.println("E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : Log.INFO, TAG, title + ": " + details);
        synchronized (buffer) {
            buffer.add(stamp + " " + level + " " + title + " " + details + "\n");
            // With a null Context there is no file to reach, so the lines wait for a later call
            // that has one.
            if (buffer.size() < BATCH || context == null) return;
        }
        // Another thread may flush first after the lock is released; flushLogs then returns on the
        // empty buffer.
        flushLogs(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void log(Context context, String title, String details) { write(context, "I", title, details); }

    public static void i(Context context, String title, String details) { write(context, "I", title, details); }

    public static void info(Context context, String title, String details) { write(context, "I", title, details); }

    public static void logInfo(Context context, String title, String details) { write(context, "I", title, details); }

    public static void logEvent(Context context, String title, String details) { write(context, "I", title, details); }

    public static void logWarning(Context context, String title, String details) { write(context, "W", title, details); }

    public static void error(Context context, String title, String details) { write(context, "E", title, details); }

    public static void logError(Context context, String title, String details) { write(context, "E", title, details); }

    public static void logException(Context context, String title, String details) { write(context, "E", title, details); }
}
