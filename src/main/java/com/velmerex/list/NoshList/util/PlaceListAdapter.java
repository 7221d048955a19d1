/*
 * Builds one row per place for the place chooser list, showing the name, an optional address and a
 * check mark on the place whose id matches the stored placeId. Entries are cast to UserAccount by
 * position, just as PlaceItemClickListener casts its list entries by the clicked index.
 */
package com.velmerex.list.NoshList.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

import app.waitlist.UserAccount;
import app.waitlist.NoshListDatabaseHelper;

class PlaceListAdapter extends BaseAdapter {

    private Context context;
    private List places;

    PlaceListAdapter(Context context, List places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, so the check mark only ever needs to be made visible,
        // never reset.
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutIds.placeListItem, parent, false);
        TextView name = rowView.findViewById(ResourceIds.placeName);
        TextView address = rowView.findViewById(ResourceIds.placeAddress);
        ImageView checkedIcon = rowView.findViewById(ResourceIds.placeChecked);

        UserAccount p = (UserAccount) places.get(position);
        checkedIcon.setTag(p);
        // The stored placeId, 0 if absent, marks the current place.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(this.context);
        long placeId = preferences.getLong("placeId", 0);
        if (p.getId() == placeId) {
            checkedIcon.setVisibility(View.VISIBLE);
        }
        name.setText(p.getName());
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setSingleLine();
        name.setMaxLines(1);
        // Trimmed so a whitespace-only address counts as empty and hides the address view; a
        // non-empty address is shown as the view's hint text.
        String addr = p.getAddress().trim();
        if (addr.length() > 0) {
            address.setVisibility(View.VISIBLE);
            address.setHint(addr);
        } else {
            address.setVisibility(View.GONE);
        }

        return rowView;
    }
}
