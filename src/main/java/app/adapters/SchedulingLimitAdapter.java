/*
 * Shows one row per weekday of scheduling limits, taking the day name from the stored language
 * JSON and building a groups line and a people line from each day's limit map. The hosting context
 * must be a SchedulingRules, which supplies the parallel lists of duration labels and minutes at
 * construction. When the stored calculation is Duration, a row's hour unit comes from those lists.
 * setLimits swaps in a new map, and each getView call rebuilds its row's text.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;

import com.velmerex.list.NoshList.settings.SchedulingRules;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SchedulingLimitAdapter extends BaseAdapter {
	/* holder for the views in the list rows */
	private static class ViewHolder {
		private TextView dayText, limitText, detailText;		
	}
	
	/**
	 * Keyed by row position 0 to 6, Sunday first. Each value is a map whose mgd, mpd, mgh and mph
	 * entries are Integers, and -1 marks an unset limit.
	 */
	private HashMap limits;
	private Context context;	
	/**
	 * Parallel to durationMinutes: the label at an index names the minute count at the same index.
	 */
	private ArrayList durationLabels;
    private ArrayList durationMinutes;	
	
	public SchedulingLimitAdapter(Context caller, HashMap input) {
		context = caller;		
		limits = input;
		durationLabels = ((SchedulingRules)context).getDurationLabels();
		durationMinutes = ((SchedulingRules)context).getDurationMinutes();
	}
	
	/**
	 * Does not redraw by itself; the list updates only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setLimits(HashMap input) {
		limits = input;
	}
	
	@Override
	public int getCount() {
		return limits.size();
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
	public View getView(final int position, View vi, ViewGroup parent) {
		ViewHolder holder;		
		if (vi == null) {
			LayoutInflater vi2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(LayoutIds.scheduling_limit_row, parent, false);				
			holder = new ViewHolder();	
			holder.dayText = (TextView)vi.findViewById(ResourceIds.limit_day);
			holder.limitText = (TextView)vi.findViewById(ResourceIds.limit_summary);
			holder.detailText = (TextView)vi.findViewById(ResourceIds.limit_details);
			vi.setTag(holder);			
		}			
		else {
			holder = (ViewHolder)vi.getTag();
		}
		
		String result = "";
        String details = "";
        String none = NoshUtils.getTranslation("no_limits", context);
        String grpStr = NoshUtils.getTranslation("limit_groups", context);
        String ptyStr = NoshUtils.getTranslation("limit_people", context);
        String dayStr = NoshUtils.getTranslation("app_day", context);
        String hrStr = NoshUtils.getTranslation("app_hr", context);        
        try {
            SharedPreferences settings = NoshListDatabaseHelper.getPreferences(context); 
            // With the default Duration calculation and a positive duration (60 if unset), the
            // hour unit becomes the label paired with that minute count in place of app_hr. A
            // minute value not in durationMinutes makes indexOf return -1 and get throw, and the
            // catch below then leaves this row's day label unchanged.
            if (settings.getString("scheduling_calculation", "Duration").equalsIgnoreCase("Duration")) {
                if (settings.getInt("scheduling_duration_time", 60) > 0) {
                    hrStr = (String)durationLabels.get(durationMinutes.indexOf(settings.getInt("scheduling_duration_time", 60)));
                }
            }
			// Day names come from the saved language JSON when one is stored; otherwise the raw
			// keys such as sun are shown. Positions outside 0 to 6 leave the day text as it was.
			if (!settings.getString("languagejson", "").isEmpty()) {
                JSONObject lngObj = new JSONObject(settings.getString("languagejson", ""));			
				switch (position) {
					case 0:
						holder.dayText.setText(lngObj.getString("sun"));				
						break;
					case 1:	
						holder.dayText.setText(lngObj.getString("mon"));				
						break;
					case 2:	
						holder.dayText.setText(lngObj.getString("tue"));				
						break;
					case 3:		
						holder.dayText.setText(lngObj.getString("wed"));				
						break;
					case 4:	
						holder.dayText.setText(lngObj.getString("thu"));				
						break;
					case 5:
						holder.dayText.setText(lngObj.getString("fri"));				
						break;
					case 6:	
						holder.dayText.setText(lngObj.getString("sat"));				
						break;				
				}					
			}
			else {
				switch (position) {
					case 0:
						holder.dayText.setText("sun");				
						break;
					case 1:	
						holder.dayText.setText("mon");				
						break;
					case 2:	
						holder.dayText.setText("tue");				
						break;
					case 3:		
						holder.dayText.setText("wed");				
						break;
					case 4:	
						holder.dayText.setText("thu");				
						break;
					case 5:
						holder.dayText.setText("fri");				
						break;
					case 6:	
						holder.dayText.setText("sat");				
						break;				
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// The map is looked up by the Integer position, so it must hold a key for every position
		// below its size.
		HashMap oneLimit = (HashMap)limits.get(position);
        holder.detailText.setVisibility(View.GONE);		
        // When all four values are -1, the row shows the no_limits text and the detail line stays
        // hidden. Example: mpd 10, mph -1, mgd -1 and mgh 3 give details ptyStr 10/dayStr and
        // result grpStr 3/hrStr.
        if ((Integer)oneLimit.get("mgd") != -1 || (Integer)oneLimit.get("mpd") != -1 || (Integer)oneLimit.get("mgh") != -1 || (Integer)oneLimit.get("mph") != -1) {
			if ((Integer)oneLimit.get("mpd") > -1 || (Integer)oneLimit.get("mph") > -1){				
                holder.detailText.setVisibility(View.VISIBLE);				
				if ((Integer)oneLimit.get("mpd") > -1) {
					details = ptyStr + " " + oneLimit.get("mpd") + "/" + dayStr;
				}
				if ((Integer)oneLimit.get("mph") > -1) {
					if (details.isEmpty()) {
						details += ptyStr + " " + oneLimit.get("mph") + "/" + hrStr;
					}
					else {
						// When both a per-day and a per-hour value exist they share one prefix, so
						// mpd 10 and mph 2 give ptyStr 10/dayStr & 2/hrStr.
						details += " & " + oneLimit.get("mph") + "/" + hrStr;
					}
				}					
            }
			if ((Integer)oneLimit.get("mgd") > -1 || (Integer)oneLimit.get("mgh") > -1){					
				if ((Integer)oneLimit.get("mgd") > -1) {
					result = grpStr + " " + oneLimit.get("mgd") + "/" + dayStr;
				}
				if ((Integer)oneLimit.get("mgh") > -1) {
					if (result.isEmpty()) {
						result += grpStr + " " + oneLimit.get("mgh") + "/" + hrStr;
					}	
					else {
						result += " & " + oneLimit.get("mgh") + "/" + hrStr;
					}					
				}
			}			
		}
		else {
			result = none;
		}
		
		holder.limitText.setText(result);
        holder.detailText.setText(details);
		return vi;
	}
}
