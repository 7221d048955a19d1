/*
 * Shows each waitlist entry's name as a single-label row, coloured by the entry's status. getView
 * reuses recycled rows through a view holder kept in the row's tag. It then sets the label's
 * colour and text from the entry at that position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.WaitlistEntry;

import java.util.ArrayList;

public class SimpleWaitlistAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements getView casts to WaitlistEntry.
     */
    private ArrayList items;

    public SimpleWaitlistAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Kept in the row's tag so a recycled row skips findViewById.
     */
    private static class ViewHolder{
        private TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.simple_waitlist_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(ResourceIds.entry_name);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Both branches set a colour because a recycled label keeps its last one; only an exact,
        // case-sensitive seated gets #ff360c, and getStatus must not return null.
        if (((WaitlistEntry)items.get(position)).getStatus().equals("seated")) {
            viewHolder.label.setTextColor(Color.parseColor("#ff360c"));
        } else {
            viewHolder.label.setTextColor(Color.parseColor("#000000"));
        }

        viewHolder.label.setText(((WaitlistEntry)items.get(position)).getName());

        return convertView;
    }
}
