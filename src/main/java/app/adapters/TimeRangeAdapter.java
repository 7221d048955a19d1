/*
 * Lists time ranges stored as "H:MM-H:MM" strings, formatted in 12-hour am/pm style, each with
 * Edit and Delete actions. The row at selectedIndex is drawn greyed out and its delete action is
 * disabled. Tapping Edit makes that row the selected one and calls Totals.editRange. Deleting any
 * other row opens a translated confirmation dialog that calls Totals.deleteRange, so the context
 * must be a Totals instance. setEditIndex lets the host change the selected row between redraws.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.velmerex.list.NoshList.settings.Totals;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class TimeRangeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    /**
     * This is the row currently being edited. A value matching no position, such as one outside
     * 0..count-1, leaves every row active.
     */
    private int selectedIndex;

    public TimeRangeAdapter(Context context, ArrayList items,int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }
    /**
     * Both parts must parse as integers or Integer.valueOf throws NumberFormatException. For
     * example, "00:05" gives "12:05 am", "12:30" gives "12:30 pm", "13:07" gives "1:07 pm" and
     * "9:00" gives "9:00 am". Minutes are zero-padded; hours are not.
     */
    private String formatTime(String str) {
        String[] time = str.split(":");
        int hour = Integer.valueOf(time[0]).intValue();
        int minutes = Integer.valueOf(time[1]).intValue();
        String am = "am";
        if (hour > 12) {
            hour -= 12;
            am = "pm";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            am = "pm";
        }
        return hour + ":" + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + " " + am;
    }
    public void setEditIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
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
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.timeRangeRow, parent, false);
            holder = new ViewHolder();
            holder.rangeView = (TextView) convertView.findViewById(ResourceIds.rangeLabel);
            holder.editView = (TextView) convertView.findViewById(ResourceIds.editButton);
            holder.deleteView = (TextView) convertView.findViewById(ResourceIds.deleteButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String rangeName = (String) items.get(position);
        // For example "09:00-17:30" is shown as "9:00 am - 5:30 pm".
        String[] timerange = rangeName.split("-");
        String ranges = formatTime(timerange[0]) + " - " + formatTime(timerange[1]);
        holder.rangeView.setText(ranges);

        holder.editView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only this row is greyed at once. Another row greyed earlier keeps its grey
                // colours and disabled delete until the list is bound again.
                selectedIndex = position;
                holder.rangeView.setTextColor(Color.parseColor("#cccccc"));
                holder.editView.setTextColor(Color.parseColor("#cccccc"));
                holder.deleteView.setTextColor(Color.parseColor("#cccccc"));
                ((Totals)context).editRange(position);
            }
        });
        // The listener is cleared for the selected row because a recycled view may still carry one
        // from another position.
        if(selectedIndex != position) {
            holder.deleteView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String message = NoshUtils.getTranslation("default_delete", context);
                    String label = NoshUtils.getTranslation("label_range", context);
                    // The translated template holds a "[label]" token, which is replaced with the
                    // translated word for a range.
                    message = message.replace("[label]", label);
                    (new AlertDialog.Builder(context))
                            .setTitle(NoshUtils.getTranslation("total_served", context))
                            .setMessage(message)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Totals)context).deleteRange(position);
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null)
                            .show();
                }
            });
        }else{
            holder.deleteView.setOnClickListener(null);
        }
        // Colours are set on both paths so a recycled row never keeps the grey of a previously
        // selected one.
        if(selectedIndex == position){
            holder.rangeView.setTextColor(Color.parseColor("#cccccc"));
            holder.editView.setTextColor(Color.parseColor("#cccccc"));
            holder.deleteView.setTextColor(Color.parseColor("#cccccc"));
        }else{
            holder.rangeView.setTextColor(Color.parseColor("#4E586D"));
            holder.editView.setTextColor(Color.parseColor("#31B6B5"));
            holder.deleteView.setTextColor(Color.parseColor("#31B6B5"));
        }
        String strEdit=NoshUtils.getTranslation("layout_edit", this.context);
        holder.editView.setText(strEdit);

        return convertView;
    }
    private static class ViewHolder {
        private TextView rangeView;
        private TextView editView;
        private TextView deleteView;
    }
}
