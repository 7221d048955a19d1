/*
 * Handles a tap on a place-list row in two modes. From settings, tapping the stored place just
 * closes the dialog. Any other place switches at once, or, when queued post requests exist, only
 * after confirmation through PlaceChangeConfirmListener. Outside settings, the place is selected;
 * moving away from an earlier place wipes stored data but keeps the place and plan preferences.
 * Background sync then starts, optionally followed by navigation onward.
 */
package com.velmerex.list.NoshList.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import app.waitlist.PostRequestStore;
import app.waitlist.UserAccount;

class PlaceItemClickListener implements AdapterView.OnItemClickListener {
    final boolean fromSettings;
    final List places;
    final Dialog dialog;
    final Context context;
    final ListView listView;
    /**
     * When set, a non-settings pick continues to navigateAfterLogin after sync starts.
     */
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
            // Compared with the stored placeId, 0 when none is stored, so tapping the current
            // place again changes nothing.
            if (((UserAccount) places.get(i)).getId() == NoshUtils.preferences.getLong("placeId", 0L)) {
                dialog.dismiss();
            } else if (new PostRequestStore(context).countPendingRequests() > 0) {
                // Unsent requests would be lost, so ask before switching
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Change Place");
                builder.setMessage("Are you sure, you want to change the place?\nIf you change in low network you will lose some records.").setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), new PlaceChangeConfirmListener(this, i)).setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null).show();
            } else {
                // Same sequence as PlaceChangeConfirmListener.onClick, run directly because no
                // pending request can be lost.
                NoshUtils.resetPlaceState(context);
                NoshUtils.clearRequestTables(context);
                NoshUtils.clearAllData(context);
                NoshUtils.sendDataReceivedBroadcast(context);
                NoshUtils.selectPlace(dialog, listView, places, i);
                NoshUtils.startBackgroundSyncServices(context);
                NoshUtils.editor.putBoolean("isPlaceChangedFromSettings", true);
                NoshUtils.editor.commit();
                NoshUtils.sendBroadcastAction(context, "initialize_main_screen");
                NoshUtils.openMainScreen(context);
            }
        } else {
            NoshUtils.selectPlace(dialog, listView, places, i);
            // Read after selectPlace runs, so both values reflect whatever it stored.
            Long previousPlaceId = NoshUtils.preferences.getLong("previousPlaceId", 0L);
            Long placeId = NoshUtils.preferences.getLong("placeId", 0L);
            // Compared via longValue because == on two boxed Long objects compares references, not
            // values.
            if (previousPlaceId.longValue() != placeId.longValue()) {
                // A previous id of 0 means no earlier place was stored, so a first pick keeps
                // everything; only a real switch wipes data.
                if (previousPlaceId > 0) {
                    // These place fields and plan flags are saved before clearAllPreferences and
                    // written back with the new placeId, so the wipe keeps the chosen place and
                    // its plan.
                    String placeName = NoshUtils.preferences.getString("placeName", "");
                    String placeAddress = NoshUtils.preferences.getString("placeAddress", "");
                    boolean isPremium = NoshUtils.preferences.getBoolean("isPremium", false);
                    boolean is_pro = NoshUtils.preferences.getBoolean("is_pro", false);
                    boolean isLimitedUser = NoshUtils.preferences.getBoolean("isLimitedUser", false);
                    boolean is_platinum = NoshUtils.preferences.getBoolean("is_platinum", false);
                    NoshUtils.clearRequestTables(context);
                    NoshUtils.clearAllData(context);
                    NoshUtils.clearAllPreferences(context);
                    NoshUtils.editor.putLong("placeId", placeId);
                    NoshUtils.editor.putString("placeName", placeName);
                    NoshUtils.editor.putString("placeAddress", placeAddress);
                    NoshUtils.editor.putBoolean("isPremium", isPremium);
                    NoshUtils.editor.putBoolean("is_pro", is_pro);
                    NoshUtils.editor.putBoolean("is_platinum", is_platinum);
                    NoshUtils.editor.putBoolean("isLimitedUser", isLimitedUser);
                    NoshUtils.editor.commit();
                }
            } else {
                // Picking the same place again keeps the data and only refreshes the last sync
                // dates.
                NoshUtils.updateLastSyncDates(context);
            }

            NoshUtils.startBackgroundSyncServices(context);
            if (navigate) {
                NoshUtils.navigateAfterLogin(context);
            }
        }

    }
}
