/*
 * Deferred table refresh for a layout change; SortItemClickListener posts it so
 * refreshTables(false) runs after its click handling.
 */
package com.velmerex.list.NoshList;

class SortRefreshRunnable implements Runnable {

    SortItemClickListener item;

    SortRefreshRunnable(SortItemClickListener item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.sort.setup.activity.refreshTables(false);
    }//run

}
