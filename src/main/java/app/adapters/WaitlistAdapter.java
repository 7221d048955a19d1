package app.adapters;

import android.content.Context;

import java.util.HashMap;

import app.util.OrderedMap;

/**
 * The waitlist's grouped rows on phones: the tablet adapter's groups, rows, filters and actions.
 */
public class WaitlistAdapter extends PartyGroupListAdapter {

    public WaitlistAdapter(Context context, OrderedMap groupMapping, HashMap groupItemsMap, String sortMode) {
        super(context, groupMapping, groupItemsMap, sortMode);
    }
}
