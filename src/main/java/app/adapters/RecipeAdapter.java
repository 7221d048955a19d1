/*
 * Fills a list with one row per CardItem, reusing recycled rows through a view holder. Each row
 * shows the item's initials on a background of its hex colour, its name, a servings range built
 * from its grid X and Y values, and the time of its due date when it has one.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.CardItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RecipeAdapter extends BaseAdapter {
	
	/**
	 * Raw list; getItem and getView cast each element to CardItem, so it must hold only CardItem
	 * objects.
	 */
	private ArrayList items;
	private Context context;

	public RecipeAdapter(ArrayList l, Context c) {
		items = l;
		context = c;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CardItem getItem(int i) {
		return (CardItem) items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	// builds a row with the item's initials, name, servings and last use time
	public View getView(int i, View convertView, ViewGroup vg) {
		
        View v = convertView;
         
        RecipeViewHolder holder;
		
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            v = vi.inflate(LayoutIds.recipe_row, vg, false);
             
            holder = new RecipeViewHolder();
            holder.nameLabel = (TextView) v.findViewById(ResourceIds.r_abrev);
            holder.detailLabel = (TextView) v.findViewById(ResourceIds.r_name);
            holder.servingsLabel = (TextView) v.findViewById(ResourceIds.r_servings);
            holder.lastUsedLabel = (TextView) v.findViewById(ResourceIds.r_lastused);
            
            v.setTag(holder);
            
        } else {
            holder = (RecipeViewHolder) v.getTag();
        }
         
		 TextView nameView = holder.nameLabel;
		 TextView detailView = holder.detailLabel;
		 TextView servingsView = holder.servingsLabel;
		 TextView lastUsedView = holder.lastUsedLabel;
		 
		 CardItem listItem = (CardItem) items.get(i);
		 
		 // Color.parseColor throws on null or malformed input, so every item here must carry a
		 // valid colour such as "#ffc8c2".
		 String c = listItem.getHexColor();
		 nameView.setBackgroundColor(Color.parseColor(c));
		 
		 // name tag
		 String nameText = listItem.getName();
		 nameView.setText(listItem.getInitials());
		
		detailView.setText(nameText);
		// The servings range reads grid X then grid Y, so values 2 and 4 print "Servings: 2 - 4".
		servingsView.setText("Servings: " + listItem.getGridX() + " - " + listItem.getGridY());
		
		// last used date
		if (listItem.getDueDate() != null) {
			// Only the time of day is shown; 3:05 PM prints "3:05 pm  " with two trailing spaces,
			// giving "Last: 3:05 pm  ".
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
			String formattedDate = sdf.format(listItem.getDueDate())
					.replace("PM", "pm  ").replace("AM", "am  ");
			lastUsedView.setText("Last: " + formattedDate);
		} else {
			// The label is cleared for an item with no due date so a recycled row does not keep
			// the previous item's time.
			lastUsedView.setText("");
		}
		
		return v;
		
	}
	
	 private static class RecipeViewHolder 
	 {
		 TextView nameLabel;
		 TextView detailLabel;
		 TextView servingsLabel;
		 TextView lastUsedLabel;
	 }
	 

}
