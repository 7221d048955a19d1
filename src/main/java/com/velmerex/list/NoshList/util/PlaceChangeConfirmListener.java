/*
 * Runs when the user confirms a place change in the dialog built by PlaceItemClickListener. It
 * resets place state, clears request tables and data, and selects the place at the captured
 * position. It then restarts background sync, records that the change came from settings and
 * reopens the main screen.
 */
package com.velmerex.list.NoshList.util;

import android.content.DialogInterface;

class PlaceChangeConfirmListener implements DialogInterface.OnClickListener {
    final PlaceItemClickListener outer;
    final int position;

    PlaceChangeConfirmListener(PlaceItemClickListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        NoshUtils.resetPlaceState(outer.context);
        NoshUtils.clearRequestTables(outer.context);
        NoshUtils.clearAllData(outer.context);
        NoshUtils.sendDataReceivedBroadcast(outer.context);
        NoshUtils.selectPlace(outer.dialog, outer.listView, outer.places, position);
        NoshUtils.startBackgroundSyncServices(outer.context);
        NoshUtils.editor.putBoolean("isPlaceChangedFromSettings", true);
        NoshUtils.editor.commit();
        NoshUtils.sendBroadcastAction(outer.context, "initialize_main_screen");
        NoshUtils.openMainScreen(outer.context);
    }
}
