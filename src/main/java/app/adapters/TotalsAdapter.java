/*
 * Shows one summary row per PageInfo entry: title, subtitle, counts, optional seniors and kids
 * figures, a total and a duration. Minutes are turned into hours and minutes using translated
 * units. When the entry's offset is positive, a "Serving" line and a last-update time are also
 * shown. The stored "customer_type" preference hides the count column when it is "individual". The
 * first row gets its own background drawable.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PageInfo;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Date;

public class TotalsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    /**
     * The unit labels are loaded only when a new row is inflated and are then shared by every row.
     */
    private String hourLabel;
    private String minuteLabel;
    private SharedPreferences prefs;
    public TotalsAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        prefs = NoshListDatabaseHelper.getPreferences(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            //Translations
            hourLabel = NoshUtils.getTranslation("app_hr", this.context);
            minuteLabel = NoshUtils.getTranslation("minutes_shortened", this.context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.totalsRow, parent, false);
            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(ResourceIds.servingContainer);
            holder.nameView = (TextView) convertView.findViewById(ResourceIds.totalsTitle);
            holder.subtitleView = (TextView) convertView.findViewById(ResourceIds.totalsSubtitle);
            holder.countView = (TextView) convertView.findViewById(ResourceIds.totalsCount);
            holder.valueView = (TextView) convertView.findViewById(ResourceIds.totalsValue);
            holder.seniorsView = (TextView) convertView.findViewById(ResourceIds.totalsSeniors);
            holder.kidsView = (TextView) convertView.findViewById(ResourceIds.totalsKids);
            holder.totalView = (TextView) convertView.findViewById(ResourceIds.totalsTotal);
            holder.durationView = (TextView) convertView.findViewById(ResourceIds.totalsDuration);
            holder.servingView = (TextView) convertView.findViewById(ResourceIds.totalsServing);
            holder.lastView = (TextView) convertView.findViewById(ResourceIds.totalsLast);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The background is cleared for other positions because a recycled view may have been row
        // 0.
        if(position == 0){
            convertView.setBackground(context.getResources().getDrawable(DrawableIds.firstRowBackground));
        }else{
            convertView.setBackground(null);
        }
        PageInfo data = (PageInfo) items.get(position);
        // The views are filled as follows: name from getNextToken, subtitle from getPrevToken,
        // count from getTotalItems, value from getItemsOnPage.
        holder.nameView.setText(data.getNextToken());
        holder.subtitleView.setText(data.getPrevToken());
        holder.countView.setText(String.valueOf(data.getTotalItems()));
        holder.valueView.setText(String.valueOf(data.getItemsOnPage()));
        // The figure is shown with its translated word only when it is positive. Otherwise the
        // text is cleared so a recycled row shows nothing.
        if (data.getSelectedIndex() > 0) {
            String seniors = String.valueOf(data.getSelectedIndex()) + " " + NoshUtils.getTranslation("demographic_seniors", this.context);
            holder.seniorsView.setText(seniors);
        } else {
            holder.seniorsView.setText("");
        }
        if (data.getPageSize() > 0) {
            String kids = String.valueOf(data.getPageSize()) + " " + NoshUtils.getTranslation("demographic_kids", this.context);
            holder.kidsView.setText(kids);
        } else {
            holder.kidsView.setText("");
        }

        holder.totalView.setText(String.valueOf(data.getStartIndex()));
        String strTime = "";
        // Split the minutes into hours and remaining minutes
        int minutes = data.getEndIndex();
        // For example, 135 gives hours 2 and remainder 15, so "2 hr 15 min" in the translated
        // units. 120 gives "2 hr" with no minutes part, 45 gives "45 min", and 0 or a negative
        // value gives "0 min". The remainder always equals minutes % 60.
        if (minutes > 0) {
            if (minutes > 59) {
                int hours = minutes / 60;
                int remmin = 0;
                int minutesTaken = hours * 60;
                if (minutesTaken < minutes)
                    remmin = minutes - minutesTaken;
                strTime = hours + " " + this.hourLabel;
                if (remmin > 0)
                    strTime = strTime + " " + remmin + " " + this.minuteLabel;
            } else {
                strTime = minutes + " " + this.minuteLabel;
            }
        } else {
            strTime = "0 " + this.minuteLabel;
        }
        holder.durationView.setText(strTime);
        try {
            // The default is "groups" when the preference is missing. Any exception is logged, and
            // the count keeps whatever visibility the recycled row had.
            String customerType = this.prefs.getString("customer_type", "groups");
            if (customerType != null && customerType.equalsIgnoreCase("individual")) {
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page number is read as seconds since the epoch. The long literal 1000L keeps the
        // product from overflowing int on its way to milliseconds for Date. For example, offset 3
        // and count 8 show "Serving: 3-8".
        if(data.getOffset() > 0) {
            holder.container.setVisibility(View.VISIBLE);
            String currentserving = "Serving: " + String.valueOf(data.getOffset()) + "-" + String.valueOf(data.getCount());
            holder.servingView.setText(currentserving);
            long timestamp = data.getPageNumber() * 1000L;
            Date date = new Date(timestamp);
            String lastupdated = "Last: " + NoshUtils.formatTime12(date);
            holder.lastView.setText(lastupdated);
        }else{
            holder.container.setVisibility(View.GONE);
        }
        return convertView;
    }
    private static class ViewHolder {
        private TextView nameView;
        private TextView countView;
        private TextView valueView;
        private TextView totalView;
        private TextView durationView;
        private TextView subtitleView;
        private TextView seniorsView;
        private TextView kidsView;
        private TextView servingView;
        private TextView lastView;
        private LinearLayout container;
    }
}
