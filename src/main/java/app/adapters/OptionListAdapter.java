/*
 * Renders option rows, each a text view and an icon, and styles each row by listKey. Duration
 * rules split each item at a marker to pick a label and color, fonts preview their own typeface,
 * and floor selection entries are greyed when is_platinum is false. Resource statuses take their
 * name and color from rows loaded from the status store. Shape choices get a sized icon with a
 * drawable chosen by position. The first constructor loads the statuses; the second stores an
 * extra list and loads none.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.ViewFinder;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;

import com.velmerex.list.NoshList.util.AppConstants.ResourceStatusColor;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class OptionListAdapter extends BaseAdapter {

	/**
	 * Each element's toString is the row text; a null list becomes empty, so getCount returns 0.
	 */
	private ArrayList items = null;
	/**
	 * Loaded only by the first constructor, and only for "resource_status_new"; getView iterates
	 * it for that key.
	 */
	private ArrayList statusList = null;
	private ArrayList extraList = null;
	private Context context = null;
	private int mode = 0;
	private String listKey = "";

	public OptionListAdapter(Context con, ArrayList optionList, int saveMode, String listKeyOption) {

		context = con;
		if (optionList == null) {
			items = new ArrayList();
		} else {
			items = optionList;
		}
		mode = saveMode;
		listKey = listKeyOption;
		if (listKey.equalsIgnoreCase("resource_status_new")) {
			// The filter string becomes "ENABLED=1", and rows are ordered by STATUSVALUE.
			statusList = (ArrayList) new ResourceStatusStore(context)
					.queryStatuses("ENABLED=" + 1, "STATUSVALUE");
		}
	}

	/**
	 * Leaves statusList null, so this constructor must not get "resource_status_new", or getView
	 * fails on statusList.iterator().
	 */
	public OptionListAdapter(Context con, ArrayList optionList, ArrayList other, String listKeyOption) {

		context = con;
		if (optionList == null) {
			items = new ArrayList();
		} else {
			items = optionList;
		}

		extraList = other;
		listKey = listKeyOption;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int item) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(LayoutIds.optionListRow, parent, false);
		}

		// Row children are looked up through ViewFinder.findCachedView.
		TextView view = (TextView) ViewFinder.findCachedView(v, ResourceIds.optionText);
		view.setText(items.get(position).toString());

		if (listKey.contains("duration_rules_")) {
			// The key needs a non-empty third underscore segment: "duration_rules_x" gives "x",
			// but "duration_rules_" alone makes index 2 out of range.
			String rule = listKey.split("_")[2];
			String val = items.get(position).toString();
			// val1 is the text after the last marker; an item without the marker makes lastIndexOf
			// return -1 and substring throw. For example, Lunch plus marker plus 0000000000 shows
			// in red as "Default (Lunch)", and Lunch plus marker plus 42 shows "Lunch" in black.
			String val1 = val.substring(val.lastIndexOf("@#@EV#@#@")).replace("@#@EV#@#@","");
			if (val1.equalsIgnoreCase("0000000000")){
				view.setTextColor(Color.parseColor("#ff0000"));
				view.setText("Default (" + val.replace("@#@EV#@#@" + "0000000000","") + ")");
			} else {
				view.setTextColor(Color.parseColor("#000000"));
				view.setText(val.replace("@#@EV#@#@" + val1,""));
			}
			
		}
		
		if (listKey.equalsIgnoreCase("font_list")) {
			// The lowercased item text is passed as the font family name.
			Typeface tf = Typeface.create(items.get(position).toString().toLowerCase(), Typeface.NORMAL);
			view.setTypeface(tf);
		}
		ImageView imgView = (ImageView) ViewFinder.findCachedView(v, ResourceIds.optionIcon);
		// The icon starts hidden; shape_selection shows it and resource_status_new removes it from
		// layout with GONE.
		imgView.setVisibility(View.INVISIBLE);
		if (listKey.equalsIgnoreCase("layout_colors")) {
			view.setTextColor(Color.parseColor("#000000"));
		}
		if (listKey.equalsIgnoreCase("grid_list_floor_selection")) {
			SharedPreferences sharedPrefs = NoshListDatabaseHelper.getPreferences(context);
			view.setTextColor(Color.parseColor("#000000"));
			// Only the text is greyed here; the entry itself stays in the list.
			if (position == 2) {
				boolean isPlatinum = sharedPrefs.getBoolean("is_platinum", false);
				if (!isPlatinum) {
					view.setTextColor(Color.parseColor("#e2e2e2"));
				}
			}
		}
		if (listKey.equalsIgnoreCase("grid_list_floor_selection_selectormode")) {
			SharedPreferences sharedPrefs = NoshListDatabaseHelper.getPreferences(context);
			view.setTextColor(Color.parseColor("#000000"));
			// In selector mode the gated entry sits at position 1 instead of 2.
			if (position == 1) { 
				boolean isPlatinum = sharedPrefs.getBoolean("is_platinum", false);
				if (!isPlatinum) {
					view.setTextColor(Color.parseColor("#e2e2e2"));
				}
			}
		}
		if (listKey.equalsIgnoreCase("resource_status_new")){
			imgView.setVisibility(View.GONE);
			for (Iterator iterator = statusList.iterator(); iterator.hasNext();) {
				ResourceStatus status = (ResourceStatus) iterator.next();
				int statusValue = status.getValue();
				// Each item must be an integer string or parseInt throws; the row is restyled only
				// when it equals a loaded status value.
				if(Integer.parseInt(items.get(position).toString())==statusValue){
					String textColor = "#000000";
					// Text color starts black and takes the text color of the ResourceStatusColor
					// whose id matches; if several match, the last one wins.
					for (ResourceStatusColor rsc : ResourceStatusColor.values()){
						if (rsc.getId()==statusValue){
							textColor = rsc.getTextColor();
						}
					}
					view.setText(NoshUtils.capitalize(status.getName()));
					// Gravity value 1 is Gravity.CENTER_HORIZONTAL.
					view.setGravity(1);
					view.setTypeface(Typeface.DEFAULT);
					view.setTextColor(Color.parseColor(textColor));
					// The cast requires the row's parent layout to be a RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
					params.removeRule(RelativeLayout.ALIGN_PARENT_START);
					params.addRule(RelativeLayout.ALIGN_BASELINE);
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					params.setMarginStart(0);
					view.setLayoutParams(params);	
				}
			}
		}

		if (listKey.equalsIgnoreCase("shape_selection")) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
			params.removeRule(RelativeLayout.ALIGN_PARENT_END);
			params.addRule(RelativeLayout.ALIGN_PARENT_START);
			// 25 dp converted to pixels: at density 2.0 the icon is 50 by 50 px.
			int size = (int) (25 * context.getResources().getDisplayMetrics().density);
			params.height = size;
			params.width = size;
			imgView.setLayoutParams(params);
			imgView.setVisibility(View.VISIBLE);
			// Positions 0 and 1 use a background with no image, 2 and 3 an image with no
			// background; positions above 3 set no drawable.
			switch (position) {
			    case 0:
			    	imgView.setImageResource(0);
			        imgView.setBackground(context.getResources().getDrawable(DrawableIds.shapeBackgroundFirst));
			    	break;
			    case 1:
			    	imgView.setImageResource(0);
			        imgView.setBackground(context.getResources().getDrawable(DrawableIds.shapeBackgroundSecond));
			        break;
			    case 2:
			    	imgView.setImageResource(0);
			        imgView.setBackground(null);
			        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			        imgView.setImageResource(DrawableIds.shapeImageThird);
			    	break;
			    case 3:
			        imgView.setImageResource(0);
			        imgView.setBackground(null);
			        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			        imgView.setImageResource(DrawableIds.shapeImageFourth);
			        break;
			}
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)view.getLayoutParams();
			params2.removeRule(RelativeLayout.ALIGN_PARENT_START);
			params2.addRule(RelativeLayout.END_OF, ResourceIds.optionIcon);
			params2.setMarginStart(0);
			// Puts the text just after the icon with a 5 px bottom margin.
			params2.setMargins(0, 0, 0, 5);
			view.setLayoutParams(params2);
		}
		
		return v;
	}

}
