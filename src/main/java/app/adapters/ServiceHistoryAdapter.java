/*
 * Shows past waitlist entries as rows of arrival date, outcome and party size, reading them
 * directly from the list passed in.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.WaitlistEntry2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ServiceHistoryAdapter extends BaseAdapter {
	/*
	 * This is the data used to populate the views
	 */
	private ArrayList entries;
	private Context context;
	
	public ServiceHistoryAdapter(Context c, ArrayList a) {
		entries = a;
		context = c;
	}
	
	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
		// A new row is inflated on every call; the recycled view passed in is not reused.
		vi = layoutInflater.inflate(LayoutIds.service_history_row, parent, false);
		WaitlistEntry2 entry = (WaitlistEntry2)entries.get(position);

		TextView action = (TextView)vi.findViewById(ResourceIds.history_date);	
		TextView status = (TextView)vi.findViewById(ResourceIds.history_status);		
		TextView size = (TextView)vi.findViewById(ResourceIds.history_party_size);
		
		// Gives a two-digit day, an English short month and a four-digit year, whatever the device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		action.setText(sdf.format(entry.getArrival()));		
		// The entry's name field carries the outcome here: seated in any letter case shows Served,
		// and any other value shows Cancelled.
		if (entry.getName().equalsIgnoreCase("seated")) {
			status.setText("Served");
		}
		else {
			status.setText("Cancelled");		
		}
		size.setText(String.valueOf(entry.getSize()));
		return vi;
	}
}
