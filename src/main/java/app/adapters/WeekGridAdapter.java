/*
 * Draws a week as a grid of 24 hour rows by seven day columns, with each cell showing that hour's
 * party count for its day. setWeek must run before the grid is drawn, because getView reads the
 * week start, the date strings and the counts it stores. Cells in the past get a separate
 * background. Tapping a cell asks the hosting ReservationList to open the parties for that date
 * and hour.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.HourlyCounts;

import com.velmerex.list.NoshList.ReservationList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeekGridAdapter extends BaseAdapter {
	/* holder for the views in the list rows */
	private static class ViewHolder {
		private TextView hourText, dayText0, dayText1, dayText2, dayText3, dayText4, dayText5, dayText6;
	}
	
	/**
	 * Holds one HourlyCounts per day column, in column order. An empty list shows no numbers;
	 * otherwise it needs at least seven entries.
	 */
	private ArrayList counts;
	private GregorianCalendar weekStart;
	private ArrayList dates;
	private Context context;	
	
	public WeekGridAdapter(Context c) {
		context = c;
	}
	
	/**
	 * Pads a number to two digits for the date strings: 7 gives 07, and 12 stays 12.
	 */
	private String twoDigits(int num) {
		if (num < 10) {
			return "0" + String.valueOf(num);
		}
		else {
			return String.valueOf(num);
		}
	}
	
	/* startStr is yyyy-MM-dd; builds the date strings of the seven days from that date on */
	public void setWeek(ArrayList c, String startStr) {
		counts = c;
		String[] dateSegs = startStr.split("-");
		dates = new ArrayList();
		// Calendar months start at 0, so the parsed month is reduced by one; month 03 becomes
		// index 2.
		weekStart = new GregorianCalendar(Integer.valueOf(dateSegs[0]), Integer.valueOf(dateSegs[1]) - 1, Integer.valueOf(dateSegs[2]));
		for (int i = 0; i < 7; i++) {
			GregorianCalendar gc = new GregorianCalendar(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH));
			// Adding days through the calendar carries over month and year ends, so a start on a
			// month's last day gives the next month's first day at i 1.
			if (i > 0) gc.add(Calendar.DATE, i);
			String str = gc.get(Calendar.YEAR) + "-" + twoDigits(gc.get(Calendar.MONTH) + 1) + "-" + twoDigits(gc.get(Calendar.DAY_OF_MONTH));
			dates.add(str);
		}
	}
	
	@Override
	public int getCount() {
		return 24;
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
	public View getView(final int hour, View vi, ViewGroup parent) {
		ViewHolder holder;		
		if (vi == null) {
			LayoutInflater vi2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(LayoutIds.week_grid_row, parent, false);				
			holder = new ViewHolder();	
			holder.hourText = (TextView)vi.findViewById(ResourceIds.hour_label);
			holder.dayText0 = (TextView)vi.findViewById(ResourceIds.day_cell_0);
			holder.dayText1 = (TextView)vi.findViewById(ResourceIds.day_cell_1);
			holder.dayText2 = (TextView)vi.findViewById(ResourceIds.day_cell_2);
			holder.dayText3 = (TextView)vi.findViewById(ResourceIds.day_cell_3);
			holder.dayText4 = (TextView)vi.findViewById(ResourceIds.day_cell_4);
			holder.dayText5 = (TextView)vi.findViewById(ResourceIds.day_cell_5);
			holder.dayText6 = (TextView)vi.findViewById(ResourceIds.day_cell_6);				
			vi.setTag(holder);					
		}			
		else {
			holder = (ViewHolder)vi.getTag();
		}

		// Cells are cleared first because a recycled row keeps the previous hour's counts, and
		// only counts above zero are written below.
		holder.dayText0.setText("");
		holder.dayText1.setText("");
		holder.dayText2.setText("");
		holder.dayText3.setText("");
		holder.dayText4.setText("");
		holder.dayText5.setText("");
		holder.dayText6.setText("");		
		
		// Hour 0 shows 12 am and 1 to 11 show as am. Hour 12 shows 12 pm, and 13 to 23 become 1 to
		// 11 pm.
		String hourLabel = "12", amPm = "am";
		if (hour == 0) {
			hourLabel = "12";
		}
		else if (hour > 12) {
			hourLabel = String.valueOf(hour - 12);
			amPm = "pm";
		}
		else {
			if (hour == 12) {
				amPm = "pm";
			}
			hourLabel = String.valueOf(hour);
		}
		
		holder.hourText.setText(hourLabel + " " + amPm);

		for (int i = 0; i < 7; i++) {
			// The cell's instant is the start of its hour, so the current hour already counts as
			// past in the check below.
			GregorianCalendar gc = new GregorianCalendar(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH), hour, 0);
			if (i > 0) gc.add(Calendar.DATE, i);			
			GregorianCalendar today = new GregorianCalendar();

			TextView dayText = holder.dayText0;
			switch (i) {
				case 1:
					dayText = holder.dayText1;
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));							
					break;
				case 2:
					dayText = holder.dayText2;
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));								
					break;
				case 3:
					dayText = holder.dayText3;
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));					
					break;
				case 4:
					dayText = holder.dayText4;
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));					
					break;
				case 5:
					dayText = holder.dayText5;
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));					
					break;
				// The last column gets no background, unlike the other six; the past-hour
				// background set below still replaces this.
				case 6:
					dayText = holder.dayText6;
					dayText.setBackground(null);						
					break;
				default:
					dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.cell_background));									
					break;					
			}
			// The click handler reads the date back from this tag, so each cell opens its own day
			// with the row's hour.
			dayText.setTag(dates.get(i));
			if (counts.size() > 0) {
				HourlyCounts hc = (HourlyCounts)counts.get(i);
				int c = hc.getCount(hour);
				if (c > 0) {
					dayText.setText(String.valueOf(c));
				}			
			}
			if (gc.before(today)) {
				dayText.setBackground(ContextCompat.getDrawable(context, DrawableIds.past_cell_background));					
			}
			dayText.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) { 
	            	String dateStr = v.getTag().toString();
	            	((ReservationList)context).openPartiesForDate(dateStr, hour);
	            } 
	        }); 					
		}

		return vi;
	}
}
