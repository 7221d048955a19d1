package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.Customer;

import java.util.ArrayList;

/**
 * Adapter serves as the list drawn by ListView
 */
public class ItemListAdapter extends BaseAdapter {
	/* holder for the views in the list rows */
	private static class ViewHolder {
		TextView primaryText, secondaryText, tertiaryText;
	}
		
	private ArrayList items;
	private Context context;
	
	/**
	 * The list is held by reference. The caller must call notifyDataSetChanged() after changing
	 * it.
	 */
	public ItemListAdapter(Context caller, ArrayList c) {
		items = c;
		context = caller;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Inflates the customer row, reusing the recycled view and its holder when there is one,
	 * and fills in name, phone number and e-mail.
	 */
	@Override
	public View getView(final int position, View vi, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder;
		if (vi == null) {
			holder = new ViewHolder();		
			vi = layoutInflater.inflate(LayoutIds.customer_row, parent, false);
			holder.primaryText = (TextView)vi.findViewById(ResourceIds.customer_name);
			holder.secondaryText = (TextView)vi.findViewById(ResourceIds.customer_phone);
			holder.tertiaryText = (TextView)vi.findViewById(ResourceIds.customer_email);
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder)vi.getTag();
		}
		
		// items must hold only Customer objects; anything else throws ClassCastException here.
		Customer one = (Customer)items.get(position);
		holder.primaryText.setText(one.getName());
		holder.secondaryText.setText(one.getPhoneNumber());
		holder.tertiaryText.setText(one.getEmail());
		
		return vi;
	}
}
