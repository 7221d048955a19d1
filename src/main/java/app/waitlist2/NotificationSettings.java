/*
 * Writes the fixed value "4" under the notification_device_type preference, and reports every
 * device as non-legacy.
 */
package app.waitlist2;

import android.content.Context;

import app.waitlist.NoshListDatabaseHelper;

public abstract class NotificationSettings {

    public static void setNotificationDeviceType(Context context) {
        NoshListDatabaseHelper.getPreferences(context).edit().putString("notification_device_type", "4").apply();
    }

    public static boolean isLegacyDevice() {
        return false;
    }
}
