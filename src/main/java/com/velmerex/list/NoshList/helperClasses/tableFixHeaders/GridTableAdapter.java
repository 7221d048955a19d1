package com.velmerex.list.NoshList.helperClasses.tableFixHeaders;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells for a TableFixHeaders. Row -1 is the fixed header row, column -1 the fixed header
 * column; (-1, -1) is the corner. Sizes are in pixels.
 */
public abstract class GridTableAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Tells the table to lay its cells out again from the adapter. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
