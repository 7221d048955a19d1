/*
 * Builds one list row per ChartItem, label first. An item whose percent is zero hides its count
 * entirely. Otherwise the count shows the item's value and gets a width of 0 with a layout weight
 * equal to the percent. Inside the row's TableRow, that width is then shared out in proportion to
 * the weights.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.ChartItem;

import java.util.ArrayList;

/**
 * Shows one row per ChartItem: a label plus a count column whose width depends on the item's
 * count.
 */
public class SummaryAdapter extends BaseAdapter {

    /**
     * ChartItem objects; each position is cast when bound.
     */
    private ArrayList items;
    private Context context;

    public SummaryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        private TextView labelText;
        private TextView countText;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {

        SummaryAdapter.ViewHolder holder = null;
        // The row is inflated and its two TextViews looked up once, then the holder is kept in the
        // tag for recycling.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.summary_item, viewgroup, false);
            holder = new SummaryAdapter.ViewHolder();
            holder.labelText = (TextView) view.findViewById(ResourceIds.summary_label);
            holder.countText = (TextView) view.findViewById(ResourceIds.summary_count);
            view.setTag(holder);

        } else {
            holder = (SummaryAdapter.ViewHolder) view.getTag();
        }

        TextView labelText = holder.labelText;
        TextView countText = holder.countText;

        // Visibility is set on both branches because a recycled row may have been hidden for a
        // zero-percent item.
        if (((ChartItem) items.get(i)).getPercent() == 0) {
            countText.setVisibility(View.GONE);

        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(((ChartItem) items.get(i)).getValue()));
            // The weight is the percent itself: 30 gives weight 30, so beside a sibling weighted
            // 70 the count takes 30% of the free width.
            countText.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
                    (float) ((ChartItem) items.get(i)).getPercent() * 1));
        }

        ChartItem item = (ChartItem) items.get(i);
        labelText.setText(item.getLabel());
        return view;
    }

}
