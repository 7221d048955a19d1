package app.waitlist2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static members over the private "NoshList" preferences file, so it is never
 * instantiated.
 */
public abstract class AppPreferences {

    /**
     * Preferences.
     */
    private static SharedPreferences prefs;

    /**
     * Get Clover auth token.
     *
     * @return Clover auth token, or an empty string if none is stored
     */
    public static String getCloverAuthToken(final Context context) {
        return getPreferences(context).getString("clover_auth_token", "");
    }

    /**
     * Get default layout id, 0 if none is stored.
     */
    public static long getDefaultLayout(final Context context) {
        return getPreferences(context).getLong("default_layout", 0);
    }

    /**
     * Get the grid mode that rows are drawn in (0 compact, 1 spaced, 2 labeled), 2 if none is
     * stored.
     */
    public static int getListAppearance(final Context context) {
        return getPreferences(context).getInt("default_mode", 2);
    }

    /**
     * Get selected size type, 1 if none is stored.
     */
    public static int getSelectedSizeType(final Context context) {
        return getPreferences(context).getInt("selected_size_type", 1);
    }

    /**
     * Get selected sort type for adding a party, 100 if none is stored.
     */
    public static int getSelectedSortTypeAddParty(final Context context) {
        return getPreferences(context).getInt("selected_sort_type_add_party", 100);
    }

    /**
     * Get shared preferences, created on first use.
     */
    private static SharedPreferences getPreferences(final Context context) {
        // The first context's preferences are cached for the process. Later context arguments are
        // used only while the cache is empty.
        if (prefs == null) {
            prefs = context.getSharedPreferences("NoshList", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Set default layout id.
     */
    public static void setDefaultLayout(final long groupId, final Context context) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // reads through the same cached instance see the new value right away.
        getPreferences(context).edit()
                .putLong("default_layout", groupId)
                .apply();
    }

    /**
     * Set default mode of the app.
     */
    public static void setDefaultMode(final int mode, final Context context) {
        getPreferences(context).edit()
                .putInt("default_mode", mode)
                .apply();
    }

    /**
     * Set selected size type.
     */
    public static void setSelectedSizeType(final int sizeOrRange, final Context context) {
        getPreferences(context).edit()
                .putInt("selected_size_type", sizeOrRange)
                .apply();
    }

    /**
     * Set selected sort type.
     */
    public static void setSelectedSortType(final int selectedSortType, final Context context) {
        // This writes "selected_sort_type", a different key from the add-party sort that
        // getSelectedSortTypeAddParty reads.
        getPreferences(context).edit()
                .putInt("selected_sort_type", selectedSortType)
                .apply();
    }

    /**
     * Set selected sort type for adding a party.
     */
    public static void setSelectedSortTypeAddParty(final int selectedSortType, final Context context) {
        getPreferences(context).edit()
                .putInt("selected_sort_type_add_party", selectedSortType)
                .apply();
    }

    /**
     * Stored under "listviewsort".
     */
    public static void setListViewSort(final int listViewSort, final Context context) {
        getPreferences(context).edit()
                .putInt("listviewsort", listViewSort)
                .apply();
    }

    /**
     * Stored as a boolean under "listviewsortad".
     */
    public static void setListViewSortAd(final boolean listViewSortAd, final Context context) {
        getPreferences(context).edit()
                .putBoolean("listviewsortad", listViewSortAd)
                .apply();
    }

    public static void setGridViewEnabled(final boolean isGridViewEnabled, final Context context) {
        getPreferences(context).edit()
                .putBoolean("is_grid_view_enabled", isGridViewEnabled)
                .apply();
    }
}
