package com.velmerex.list.NoshList.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import waitlist.ApiRequestSender;
import app.waitlist.UserAccount;

/**
 * Handles a tap in the place list. When fromSettings is true, the current place is switched after
 * a possible prompt. Otherwise the tapped place is applied, and navigate decides whether
 * navigateAfterLogin runs.
 */
class PlaceItemClickListener implements AdapterView.OnItemClickListener {
    final boolean fromSettings;
    final List places;
    final Dialog dialog;
    final Context context;
    final ListView listView;
    final boolean navigate;

    PlaceItemClickListener(boolean fromSettings, List places, Dialog dialog, Context context, ListView listView, boolean navigate) {
        this.fromSettings = fromSettings;
        this.places = places;
        this.dialog = dialog;
        this.context = context;
        this.listView = listView;
        this.navigate = navigate;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (fromSettings) {
            // Tapping the place already stored under "placeId" only closes the dialog. Nothing is
            // cleared.
            if (((UserAccount) places.get(i)).getId() == AppUtils.preferences.getLong("placeId", 0L)) {
                dialog.dismiss();
            } else if (new ApiRequestSender(context).countPendingRequests() > 0) {
                // Unsent requests would be lost, so ask before switching
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Change Place");
                builder.setMessage("Are you sure, you want to change the place?\nIf you change in low network you will lose some records.").setPositiveButton(AppUtils.getTranslation("toggle_yes", context), new PlaceChangeConfirmListener(this, i)).setNegativeButton(AppUtils.getTranslation("toggle_no", context), null).show();
            } else {
                // Everything is cleared before selectPlace and before the sync services start, so
                // the new place begins with empty request tables and data.
                AppUtils.resetPlaceState(context);
                AppUtils.clearRequestTables(context);
                AppUtils.clearAllData(context);
                AppUtils.sendDataReceivedBroadcast(context);
                AppUtils.selectPlace(dialog, listView, places, i);
                AppUtils.startBackgroundSyncServices(context);
                // commit() writes synchronously, so the flag is stored before the main screen is
                // told to initialize.
                AppUtils.editor.putBoolean("isPlaceChangedFromSettings", true);
                AppUtils.editor.commit();
                AppUtils.sendBroadcastAction(context, "initialize_main_screen");
                AppUtils.openMainScreen(context);
            }
        } else {
            AppUtils.selectPlace(dialog, listView, places, i);
            // Both ids are read after selectPlace has run. 0 means the key is absent.
            Long previousPlaceId = AppUtils.preferences.getLong("previousPlaceId", 0L);
            Long placeId = AppUtils.preferences.getLong("placeId", 0L);
            if (previousPlaceId.longValue() != placeId.longValue()) {
                // A previousPlaceId of 0 means there was no earlier place, so there is nothing to
                // wipe.
                if (previousPlaceId > 0) {
                    // These values would be lost by clearAllPreferences. They are read first and
                    // written back, together with the new placeId, in a single commit.
                    String placeName = AppUtils.preferences.getString("placeName", "");
                    String placeAddress = AppUtils.preferences.getString("placeAddress", "");
                    boolean isPremium = AppUtils.preferences.getBoolean("isPremium", false);
                    boolean is_pro = AppUtils.preferences.getBoolean("is_pro", false);
                    boolean isLimitedUser = AppUtils.preferences.getBoolean("isLimitedUser", false);
                    boolean is_platinum = AppUtils.preferences.getBoolean("is_platinum", false);
                    AppUtils.clearRequestTables(context);
                    AppUtils.clearAllData(context);
                    AppUtils.clearAllPreferences(context);
                    AppUtils.editor.putLong("placeId", placeId);
                    AppUtils.editor.putString("placeName", placeName);
                    AppUtils.editor.putString("placeAddress", placeAddress);
                    AppUtils.editor.putBoolean("isPremium", isPremium);
                    AppUtils.editor.putBoolean("is_pro", is_pro);
                    AppUtils.editor.putBoolean("is_platinum", is_platinum);
                    AppUtils.editor.putBoolean("isLimitedUser", isLimitedUser);
                    AppUtils.editor.commit();
                }
            } else {
                // The same place was chosen again, so the data is kept and only the last sync
                // dates are refreshed.
                AppUtils.updateLastSyncDates(context);
            }

            AppUtils.startBackgroundSyncServices(context);
            if (navigate) {
                AppUtils.navigateAfterLogin(context);
            }
        }

    }
}
