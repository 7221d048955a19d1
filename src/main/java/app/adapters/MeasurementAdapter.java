/*
 * Shows a read-only table of LayoutMetrics with one row per entry: a name and four measurements,
 * each given a " m" suffix, on alternating row backgrounds. Unlike the other adapters here,
 * getItem returns the element itself and getItemId returns its position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.LayoutMetrics;

import java.util.ArrayList;

public class MeasurementAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;

    public MeasurementAdapter(ArrayList items, Context context){
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.measurementRow, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceIds.metricName);
            holder.firstView = (TextView) convertView.findViewById(ResourceIds.metricFirst);
            holder.secondView = (TextView) convertView.findViewById(ResourceIds.metricSecond);
            holder.thirdView = (TextView) convertView.findViewById(ResourceIds.metricThird);
            holder.fourthView = (TextView) convertView.findViewById(ResourceIds.metricFourth);
            holder.rowLayout = (LinearLayout) convertView.findViewById(ResourceIds.metricRow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LayoutMetrics metrics = (LayoutMetrics) this.items.get(pos);
        holder.titleView.setText(metrics.getName());
        // The columns do not follow getter order: first shows getMinCount, second getEndOffset,
        // third getTotalCount and fourth getStartOffset.
        holder.firstView.setText(metrics.getMinCount() + " m");
        holder.secondView.setText(metrics.getEndOffset() + " m");
        holder.thirdView.setText(metrics.getTotalCount() + " m");
        holder.fourthView.setText(metrics.getStartOffset() + " m");
        // Rows 0, 2, 4 and so on get light grey, and odd rows get white. Both branches set a
        // colour, so a recycled row always takes the right stripe.
        if(pos  % 2 == 0){
            holder.rowLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }else{
            holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        }
        return convertView;
    }
    private static class ViewHolder {
        TextView titleView;
        TextView firstView;
        TextView secondView;
        TextView thirdView;
        TextView fourthView;
        LinearLayout rowLayout;
    }
}
