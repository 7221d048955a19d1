/*
 * Deferred step of a grid mode change; GridModeItemClickListener posts it so the activity's tables
 * are refreshed with false after the click handling has finished.
 */
package com.velmerex.list.NoshList;

class GridModeRefreshRunnable implements Runnable {

    GridModeItemClickListener item;

    GridModeRefreshRunnable(GridModeItemClickListener item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.grid.setup.activity.refreshTables(false);
    }//run

}
