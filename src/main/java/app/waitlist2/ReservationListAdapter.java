/*
 * Backs an expandable list where each group is a header key and each child is a DayMessage taken
 * from the list stored under that key in the map. Child rows show a date block, party and people
 * counts with singular or plural labels, a translated status and a "today" marker. Which counts
 * and status texts appear depends on whether the hosting ReservationList reports reservations as
 * enabled. Column widths are set as fractions of the screen width on tablet categories read from
 * the app_category string resource. Some views are hidden according to the "Except10InchTablet"
 * category and the stored waitlistState. The context must be both an Activity and a
 * ReservationList, since both casts are made on it.
 */
package app.waitlist2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.ReservationList;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.DayMessage;
import app.waitlist.NoshListDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReservationListAdapter extends BaseExpandableListAdapter {
    private Context	context;
    private SharedPreferences prefs;
    private String customerType;

    /**
     * Group positions follow this list's order, and each key must be present in childrenByGroup;
     * otherwise getChild and getChildrenCount fail on the missing list.
     */
    private List groupKeys; // header titles
    // child items keyed by header title
    private HashMap childrenByGroup;

    public ReservationListAdapter(Context context, List groupKeys, HashMap mapChildrenByGroup)
    {
        this.context = context;
        this.groupKeys = groupKeys;
        this.childrenByGroup = mapChildrenByGroup;

        this.prefs = NoshListDatabaseHelper.getPreferences(context);
        // Read once, at construction, with "groups" as the default. Any other value makes the
        // party count use the person/people labels instead of group/groups.
        customerType =  prefs.getString("customer_type", "groups");
    }

    public Object getChild(int groupPosition, int childPosititon) {
        return ((ArrayList) this.childrenByGroup.get(this.groupKeys.get(groupPosition))).get(childPosititon);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The id is unique only within one group; ids repeat across groups, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        DayMessage dayMessage;
        LayoutInflater inflater;
        String appCategory;

        dayMessage = (DayMessage) getChild(groupPosition, childPosition);

        appCategory = context.getResources().getString(StringIds.app_category);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width, 5 pixels narrower, is the base for the column fractions below. For
        // example, 1280 px gives 1275, and a 1/10 column is then 1275*1/10 = 127 px, because the
        // multiply happens before the integer divide.
        int width=(displaymetrics.widthPixels)-5;

        // Recycled rows keep whatever visibility they last had, which is why every view that can
        // be hidden below is set back to visible or set explicitly on every bind.
        if(convertView == null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.reservation_list_item, parent, false);
        }

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.US);
        // Starts at the current time, so if parsing fails the stack trace is printed and the row
        // shows today's date.
        Calendar reserveDate    = new GregorianCalendar();

        try
        {
            // The stored date must match the yyyy-MM-dd pattern, parsed with the US locale.
            reserveDate.setTime(formatter.parse(dayMessage.getDate()));

        }catch(Exception ex){ex.printStackTrace();}

        LinearLayout llDateTop = (LinearLayout) convertView.findViewById(ResourceIds.ll_date_top);
        LinearLayout llDateDay = (LinearLayout) convertView.findViewById(ResourceIds.ll_date_day);
        TextView tvDateMonth = (TextView) convertView.findViewById(ResourceIds.tv_date_month);
        TextView tvDateDay      = (TextView) convertView.findViewById(ResourceIds.tv_date_day);
        TextView tvDateDayName = (TextView) convertView.findViewById(ResourceIds.tv_date_day_name);

        LinearLayout llPartyGroups = (LinearLayout)convertView.findViewById(ResourceIds.ll_party_groups);
        TextView tv_dr_party_counts = (TextView) convertView.findViewById(ResourceIds.tv_party_counts);

        LinearLayout llPeopleOnWaitlist = (LinearLayout)convertView.findViewById(ResourceIds.ll_people_on_waitlist);
        TextView tvPeopleOnWaitlist = (TextView) convertView.findViewById(ResourceIds.tv_people_on_waitlist);

        TextView tvtoday = (TextView) convertView.findViewById(ResourceIds.tv_today);
        ImageView ivArrow = (ImageView) convertView.findViewById(ResourceIds.iv_arrow);
        TextView tv_dr_party = (TextView) convertView.findViewById(ResourceIds.tv_party);
        TextView tv_dr_people = (TextView) convertView.findViewById(ResourceIds.tv_people);
        TextView tv_dr_processed = (TextView) convertView.findViewById(ResourceIds.tv_processed);
        tv_dr_processed.setVisibility(View.VISIBLE);


        // With reservations enabled, a message that matches none of the three cases below is shown
        // untranslated.
        String processed = dayMessage.getMessage();

        if( ((ReservationList) context).isReservationEnabled())
        {

            switch (dayMessage.getMessage()) {

                case "all active":
                    processed = NoshUtils.getTranslation("reservation_list_allactive", context);
                    break;

                case "mixed":
                    processed = NoshUtils.getTranslation("reservation_mixed", context);
                    break;

                case "all removed":
                    processed = NoshUtils.getTranslation("reservation_all_removed", context);
                    break;
            }
        } else
        {
            // With reservations disabled, the status always shows the all-active text, whatever
            // the message holds.
            processed = NoshUtils.getTranslation("reservation_list_allactive", context);
        }

        tv_dr_processed.setText(processed);

        // On both tablet categories the columns get fixed shares of the width. At width 1275: day
        // 127, day name 63, party and people 255 each, today 127, arrow 127, status 318.
        if(appCategory.equalsIgnoreCase("10InchTablet")|| appCategory.equalsIgnoreCase("7InchTablet")) {
            llDateDay.setLayoutParams(new LinearLayout.LayoutParams(width*1/10, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvDateDayName.setLayoutParams(new LinearLayout.LayoutParams(width*1/20, ViewGroup.LayoutParams.WRAP_CONTENT));
            llPartyGroups.setLayoutParams(new LinearLayout.LayoutParams(width*2/10, ViewGroup.LayoutParams.WRAP_CONTENT));
            llPeopleOnWaitlist.setLayoutParams(new LinearLayout.LayoutParams(width*2/10, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvtoday.setLayoutParams(new LinearLayout.LayoutParams(width*1/10, ViewGroup.LayoutParams.WRAP_CONTENT));
            ivArrow.setLayoutParams(new LinearLayout.LayoutParams(width*1/10, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_dr_processed.setLayoutParams(new LinearLayout.LayoutParams(width*25/100,ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            // On "Except10InchTablet" an empty status text removes the status view from the
            // layout.
            if(appCategory.equalsIgnoreCase("Except10InchTablet") && processed.equalsIgnoreCase(""))
                tv_dr_processed.setVisibility(View.GONE);
        }
        tvDateMonth.setVisibility(View.VISIBLE);
        tvDateDay.setVisibility(View.VISIBLE);
        tvDateDayName.setVisibility(View.VISIBLE);
        tv_dr_party_counts.setVisibility(View.VISIBLE);
        tvPeopleOnWaitlist.setVisibility(View.VISIBLE);
        tv_dr_people.setVisibility(View.VISIBLE);
        tv_dr_party.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.VISIBLE);

        // The key is "m_s_" plus the lowercased US three-letter month, for example "m_s_mar" for
        // March. The unlowered abbreviation is also passed to the lookup.
        tvDateMonth.setText(NoshUtils.getLocalizedString("m_s_" + new SimpleDateFormat("MMM",Locale.US).format(reserveDate.getTime()).toLowerCase(), context, new SimpleDateFormat("MMM",Locale.US).format(reserveDate.getTime())));


        tvDateDay.setText(dayMessage.getDisplayDate());

        // The day name is looked up the same way: the lowercased name is the key, and the original
        // name is also passed.
        tvDateDayName.setText(NoshUtils.getLocalizedString(dayMessage.getDayName().toLowerCase(), context, dayMessage.getDayName()));

        int count;

        // With reservations enabled the party count is shown. Otherwise this slot shows sortOrder,
        // and the people slot below shows maxCount.
        if( ((ReservationList) context).isReservationEnabled())
        {
            count = dayMessage.getPartyCount();
        }else{

            count = dayMessage.getSortOrder();
        }
        tv_dr_party_counts.setText(Integer.toString(count));

        int peopleCount;

        if( ((ReservationList) context).isReservationEnabled())
        {
            peopleCount = dayMessage.getPeopleCount();
        }else{
            peopleCount = dayMessage.getMaxCount();
        }

        tvPeopleOnWaitlist.setText(Integer.toString(peopleCount));
        // Counts 0 and 1 both get the singular label; 2 and up get the plural.
        if(peopleCount < 2 ){
            tv_dr_people.setText(NoshUtils.getTranslation("reservation_list_person", context));
        }else{
            tv_dr_people.setText(NoshUtils.getTranslation("reservation_list_people", context));
        }

        // setting party/group's lable
        if(customerType.equals("groups")) {
            // Uses the same below-2 rule as the people label.
            if (count < 2)
                tv_dr_party.setText(NoshUtils.getTranslation("reservation_list_group", context));
            else
                tv_dr_party.setText(NoshUtils.getTranslation("reservation_list_groups", context));

        } else
        {
            if (count < 2)
                tv_dr_party.setText(NoshUtils.getTranslation("reservation_list_person", context));
            else
                tv_dr_party.setText(NoshUtils.getTranslation("reservation_list_people", context));
        }

        Calendar todayDate = new GregorianCalendar();

        try { todayDate.setTime(new Date());

        }catch(Exception ex){ex.printStackTrace();}

        // Only day, month and year are compared, so the time of day on either calendar does not
        // matter.
        if(reserveDate.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH) && reserveDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH) && reserveDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR) )
        {
            tvtoday.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE frees the space on "Except10InchTablet". INVISIBLE keeps the empty slot
            // elsewhere, so the fixed-width tablet columns stay aligned.
            if(appCategory.equalsIgnoreCase("Except10InchTablet")) {

                tvtoday.setVisibility(View.GONE);
            }else{
                tvtoday.setVisibility(View.INVISIBLE);
            }
        }
        tvtoday.setText(NoshUtils.getTranslation("reservation_list_today", context));

        String reservationStatus = dayMessage.getMessage();
        if(reservationStatus!= null)
        {
            // The match is case-insensitive. An empty string, "all active" or "mixed" gets the
            // active background, and any other text, such as "all removed", gets the removed one.
            // A null message leaves the background a recycled view already had.
            if(!reservationStatus.equalsIgnoreCase("") &&!reservationStatus.equalsIgnoreCase("all active") && !reservationStatus.equalsIgnoreCase("mixed")  )
                llDateTop.setBackgroundResource(DrawableIds.date_background_removed);
            else
                llDateTop.setBackgroundResource(DrawableIds.date_background_active);
        }

        // The month text is set above in every case but hidden on "Except10InchTablet".
        if(appCategory.equalsIgnoreCase("Except10InchTablet"))
            tvDateMonth.setVisibility(View.GONE);


        // Read on every bind, with 0 as the default, so a change to the stored state shows the
        // next time a row is drawn.
        int wlState = prefs.getInt("waitlistState",0);

        // the people count is hidden in waitlist states 3 and 2
        if(wlState == 3 || wlState == 2)
        {
            if(appCategory.equalsIgnoreCase("Except10InchTablet"))
                llPeopleOnWaitlist.setVisibility(View.GONE);
            else
                llPeopleOnWaitlist.setVisibility(View.INVISIBLE);

        }else
            llPeopleOnWaitlist.setVisibility(View.VISIBLE);

        // The parsed Calendar is attached to the row so that code holding the view can read back
        // its date.
        convertView.setTag(reserveDate);

        return convertView;

    }

    public int getChildrenCount(int groupPosition) {
        return  ((ArrayList)this.childrenByGroup.get(this.groupKeys.get(groupPosition))).size();
    }

    public Object getGroup(int groupPosition) {

        return this.groupKeys.get(groupPosition);
    }

    public int getGroupCount() {
        return groupKeys.size();
    }

    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Group keys must be Strings, because of this cast.
        String headerTitle =   (String) getGroup(groupPosition);

        String appCategory = context.getResources().getString(StringIds.app_category);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width=(displaymetrics.widthPixels)-5;

        if(convertView == null)  {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.reservation_list_group, parent, false);
        }

        TextView tvListHeader = (TextView) convertView.findViewById(ResourceIds.tv_list_header);

        // The header is 1/5 of the width on "Except10InchTablet" and 1/10 elsewhere; at width 1275
        // that is 255 or 127 px.
        if(appCategory.equalsIgnoreCase("Except10InchTablet"))
            tvListHeader.setLayoutParams(new LinearLayout.LayoutParams(width*1/5, ViewGroup.LayoutParams.WRAP_CONTENT));
         else
            tvListHeader.setLayoutParams(new LinearLayout.LayoutParams(width*1/10, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvListHeader.setTypeface(null, Typeface.BOLD);
        // The lookup key uses the same "m_s_" prefix as the month text in child rows, for example
        // "m_s_" plus the lowercased title. The raw title is also passed.
        tvListHeader.setText (NoshUtils.getLocalizedString("m_s_" + headerTitle.toLowerCase(), context, headerTitle));

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The same static flag applies to every child, so no row can be selected until
        // ReservationList.dataLoaded is true.
        return ReservationList.dataLoaded;
    }

}
