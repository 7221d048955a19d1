/*
 * Fills one list row per waitlist entry, showing its added date, time, party size and a wait text.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, clears the four text
 * fields, then fills them from the entry and from values read from shared preferences. The list
 * and context given to the constructor are kept by reference and read on every call, so getCount
 * follows the list's current size.
 */
package app.waitlist2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.WaitlistEntry;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaitlistAdapter2 extends BaseAdapter {

    /**
     * Raw list; getView casts each element to WaitlistEntry, so it must hold only those.
     */
    private List waitlist;
    private Context context;

    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    private static class ViewHolder {
        private TextView dateView;
        private TextView partySizeView;
        private TextView timeView;
        private TextView waitView;
        private LinearLayout rowLayout;
    }

    public WaitlistAdapter2(Context context, List waitlist) {
        super();
        this.waitlist = waitlist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return waitlist.size();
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

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached as the tag.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(LayoutIds.a1, parent, false);

            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(ResourceIds.Db);
            holder.partySizeView = (TextView) convertView.findViewById(ResourceIds.Qp);
            holder.timeView = (TextView) convertView.findViewById(ResourceIds.C0);
            holder.waitView = (TextView) convertView.findViewById(ResourceIds.hw);
            holder.rowLayout = (LinearLayout) convertView.findViewById(ResourceIds.uf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // initialize
        holder.dateView.setText("");
        // Clearing first keeps a reused row from showing the previous entry's text when a branch
        // below sets nothing, for example when addedDate is null.
        holder.partySizeView.setText("");
        holder.timeView.setText("");
        holder.waitView.setText("");

        final SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);
        final int waitlistState = sharedPreferences.getInt("waitlistState", 0);
        // State 0, which is also the value when none is stored, and state 1 show the party size;
        // any other state hides it.
        if (waitlistState == 1 || waitlistState == 0) {
            holder.partySizeView.setVisibility(View.VISIBLE);
        } else {
            holder.partySizeView.setVisibility(View.GONE);
        }

        final WaitlistEntry entry = (WaitlistEntry) waitlist.get(position);
        // An entry with an empty status is drawn as a blank white row.
        if (entry.getStatus().equals("")) {
            holder.dateView.setText("");
            holder.partySizeView.setText("");
            holder.timeView.setText("");
            holder.waitView.setText("");

            holder.rowLayout.setBackgroundColor(Color.WHITE);
        } else {
            final Date addedDate = entry.getAddedDate();

            if (addedDate != null) {
                final String planName = sharedPreferences.getString("plan_name", "");
                // Plan names are compared ignoring case; an empty (unset) name or one of the
                // listed US or Canada names always uses month-first order, while other plans
                // follow the date_format setting.
                if (planName.isEmpty() || planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa") || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan") || planName.equalsIgnoreCase("canada")) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy", Locale.US);
                    holder.dateView.setText(sdf.format(addedDate));
                } else {
                    final String dateFormat = sharedPreferences.getString("date_format", "MM-dd-YYYY");
                    // The default "MM-dd-YYYY" also gives month first; any other stored value
                    // gives day first, so month 3, day 5 shows as 3/5 in one case and 5/3 in the
                    // other.
                    if (dateFormat.equalsIgnoreCase("MM-dd-YYYY")) {
                        final SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy", Locale.US);
                        holder.dateView.setText(sdf.format(addedDate));
                    } else {
                        final SimpleDateFormat sdf = new SimpleDateFormat("d/M/yy", Locale.US);
                        holder.dateView.setText(sdf.format(addedDate));
                    }
                }
                holder.timeView.setText(NoshUtils.formatTime12(addedDate));
            }
            holder.partySizeView.setText(String.valueOf(entry.getSize()));

            final String status = entry.getStatus();
            if (status.equals("removed")) {
                // Removed entries show a translated label instead of a minute count.
                holder.waitView.setText(NoshUtils.getTranslation("header_removed", context));
            } else {
                long waitMin;
                if (status.equals("seated")) {
                    final Date seatedDate = entry.getSeatedDate();
                    if (addedDate != null) {
                        // Milliseconds become whole minutes by truncating division; a gap of
                        // 150000 ms gives 2.
                        waitMin = (seatedDate.getTime() - addedDate.getTime()) / 60000;
                    } else {
                        waitMin = 0;
                    }
                } else {
                    // Entries that are neither seated nor removed count minutes from addedDate to
                    // now through NoshUtils.minutesSince.
                    waitMin = NoshUtils.minutesSince(addedDate);
                }
                holder.waitView.setText(waitMin + " " + NoshUtils.getTranslation("app_min", context));
            }
        }

        return convertView;
    }
}
