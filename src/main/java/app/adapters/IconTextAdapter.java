/*
 * Lists ResourceItem rows as a label plus an icon. The icon is visible only when the item's
 * resource id is present in NoshUtils.pendingRequests. Views are recycled through a tag-stored
 * holder, so the icon's visibility is set on every bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.ResourceItem;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class IconTextAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;

    public IconTextAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public ResourceItem getItem(int i) {
        // The cast assumes every list element is a ResourceItem; any other type throws
        // ClassCastException.
        return (ResourceItem) items.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView labelText;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View v = view;
        ResourceItem row;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(LayoutIds.icon_text_item, viewgroup, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) v.findViewById(ResourceIds.icon_image);
            holder.labelText = (TextView) v.findViewById(ResourceIds.label_text);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        ImageView iconView = holder.iconView;
        TextView labelText = holder.labelText;

        row = (ResourceItem) (items.get(i));
        labelText.setText(row.getDisplayName());

        // The pending set is read at bind time, so a change shows only after the row is rebound.
        if (NoshUtils.pendingRequests.contains(row.getResourceId())) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
            // not the icon shows.
            iconView.setVisibility(View.INVISIBLE);
        }

        return v;
    }
}
