/*
 * Fills a month-style calendar grid, one cell per entry in the parallel counts and dates lists,
 * with the day number and optional member and group totals. setData must run before the adapter is
 * used, because getCount and getView read the lists and settings it stores. getView shades each
 * cell by date: past days light grey, days outside the shown month darker grey, with the day
 * number hidden. It also records the cell's "yyyy-MM-dd" date in the view tag for in-month days.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {

    private Context context;
    /**
     * Day numbers as Integer, index-aligned with dates.
     */
    private ArrayList counts;
    private ArrayList dates;
    /**
     * Two-digit month ("MM"), compared against each date's formatted month.
     */
    private String month;
    /**
     * Per-day totals keyed by "yyyy-MM-dd", each holding integer "members" and "groups".
     */
    private JSONObject stats;
    /**
     * Pixel height applied to every cell at the end of getView.
     */
    private int height;
    private String customerType;

    public CalendarAdapter(Context ctx) {
        context = ctx;
    }

    public void setData(ArrayList counts, String month, ArrayList dates,
                        JSONObject stats, int height) {
        this.counts = counts;
        this.month = month;
        this.dates = dates;
        this.stats = stats;
        this.height = height;

        SharedPreferences settings = NoshListDatabaseHelper.getPreferences(context);
        // Defaults to "groups" when the preference is unset, which turns group counts on.
        customerType = settings.getString("customer_type", "groups");
    }

    public int getCount() {
        return this.counts.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        private TextView dayText;
        private TextView membersText;
        private TextView groupsText;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        // The view tag is a Hashtable holding the ViewHolder under "holder" and the cell's date
        // string under "dt".
        Hashtable hTable = new Hashtable();

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.calendar_day, viewgroup, false);

            holder = new ViewHolder();
            holder.dayText = (TextView) view.findViewById(ResourceIds.day_text);
            holder.membersText = (TextView) view.findViewById(ResourceIds.members_text);
            holder.groupsText = (TextView) view.findViewById(ResourceIds.groups_text);

            hTable.put("holder", holder);
            hTable.put("dt", "");

            view.setTag(hTable);

        } else {
            hTable = (Hashtable) view.getTag();
            holder = (ViewHolder) hTable.get("holder");
        }

        TextView membersText = holder.membersText;
        TextView groupsText = holder.groupsText;
        TextView dayText = holder.dayText;

        // Visibility and text are reset first because recycled cells may have been hidden or
        // filled for another day.
        membersText.setVisibility(View.VISIBLE);
        groupsText.setVisibility(View.VISIBLE);
        dayText.setVisibility(View.VISIBLE);
        dayText.setText(((Integer) counts.get(i)).toString());
        membersText.setText("");
        groupsText.setText("");
        Boolean insideMonth = true;
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        layout.height = view.getLayoutParams().width;
        Date dt = (Date) dates.get(i);

        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // The threshold is this same moment one day earlier. If now is 10:00 on the 15th and dates
        // are stored at midnight, the 14th is before it and shaded, but the 15th is not.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        view.setBackgroundColor(Color.parseColor("#ffffff"));

        if (dt.before(cal.getTime())) {
            view.setBackgroundColor(Color.parseColor("#e4e4e4"));
        }

        // Out-of-month shading overrides the past-day colour. For example, with month "03", any
        // date formatted to "02" or "04" is shaded.
        if (!new SimpleDateFormat("MM", Locale.US).format(dt).equals(month)) {
            view.setBackgroundColor(Color.parseColor("#c0bcbc"));
            insideMonth = false;
        }

        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) dates.get(i));

        // Only in-month cells get their "dt" updated; outside days leave whatever value the tag
        // already held.
        if (insideMonth) {
            hTable = (Hashtable) view.getTag();
            hTable.put("dt", d);
            view.setTag(hTable);
        }

        if (insideMonth && stats != null && stats.has(d)) {
            try {
                JSONObject x = stats.getJSONObject(d);
                if (x != null && x.has("members")) {
                    membersText.setVisibility(View.VISIBLE);
                    membersText.setText(String.valueOf(x.getInt("members")));

                    if (customerType.equals("groups")) {
                        // The group count is shown only when above one; a single group leaves just
                        // the member total.
                        if (x.getInt("groups") > 1) {
                            groupsText.setVisibility(View.VISIBLE);
                            groupsText.setText(String.valueOf(x.getInt("groups")));

                        } else {
                            groupsText.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        groupsText.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
                // A JSON error, such as a missing "groups" key, is only logged; the member text
                // may already have been set by then.
                e.printStackTrace();
            }

        } else {
            membersText.setVisibility(View.INVISIBLE);
            groupsText.setVisibility(View.INVISIBLE);

            // Out-of-month cells hide the day number too, leaving an empty shaded cell.
            if (!insideMonth) {
                dayText.setVisibility(View.INVISIBLE);
            }
        }

        // The height passed to setData is applied last, so it decides the final cell height.
        view.getLayoutParams().height = height;

        return view;

    }

}
