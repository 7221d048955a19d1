package com.velmerex.list.NoshList.util;

import android.content.DialogInterface;

/**
 * Positive-button handler for the place-change prompt. It repeats the no-pending-requests branch
 * of PlaceItemClickListener step for step, so any change must be made in both places.
 */
class PlaceChangeConfirmListener implements DialogInterface.OnClickListener {
    final PlaceItemClickListener outer;
    final int position;

    PlaceChangeConfirmListener(PlaceItemClickListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppUtils.resetPlaceState(outer.context);
        AppUtils.clearRequestTables(outer.context);
        AppUtils.clearAllData(outer.context);
        AppUtils.sendDataReceivedBroadcast(outer.context);
        AppUtils.selectPlace(outer.dialog, outer.listView, outer.places, position);
        AppUtils.startBackgroundSyncServices(outer.context);
        AppUtils.editor.putBoolean("isPlaceChangedFromSettings", true);
        AppUtils.editor.commit();
        AppUtils.sendBroadcastAction(outer.context, "initialize_main_screen");
        AppUtils.openMainScreen(outer.context);
    }
}
