/*
 * Binds a list of NamedRecord entries to editable rows, each with a name field, an edit label and
 * a remove icon. Rows are inflated once and reused through a ViewHolder kept in the view tag.
 * Label and icon clicks pass the row position to the hosting ManageLayouts, so the context must be
 * that activity when they fire. When a name field loses focus after a real change, the new name is
 * written into the activity's layouts list, added once to its changedLayouts, and its modified
 * flag is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.list.NoshList.settings.ManageLayouts;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NamedRecord;

import java.util.ArrayList;

public class LayoutListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Each element is cast to NamedRecord in getView.
	 */
	private ArrayList items = null;
	/**
	 * Only the key "layouts" can make the edit label appear.
	 */
	private String listKey = "";
	/**
	 * One field for the whole adapter: it holds the text captured when a row's field gains focus
	 * and is reset to "" when focus leaves.
	 */
	private String originalText;

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		private EditText editText;
		private TextView titleView;
		private ImageView iconView;
	}

	public LayoutListAdapter(ArrayList items, String listKey, Context con) {
		this.items = items;
		this.listKey = listKey;
		context = con;
	}

	/**
	 * The list is swapped without notifyDataSetChanged, so the caller must trigger the refresh.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}
	

	public int getCount() {
		return items.size();
	}

	
	/**
	 * Always null; the record for a row is read only inside getView.
	 */
	public Object getItem(int item) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(LayoutIds.layoutListRow, parent, false);
			holder = new ViewHolder();
			holder.editText = (EditText) v.findViewById(ResourceIds.layoutNameInput);
			holder.titleView = (TextView) v.findViewById(ResourceIds.layoutEditLabel);
			holder.iconView = (ImageView)v.findViewById(ResourceIds.layoutRemoveIcon);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final NamedRecord nr = (NamedRecord) items.get(position);
		
		final EditText editText = holder.editText;
		final TextView uploadLayoutView = holder.titleView;
		View removeLayoutView = holder.iconView;
		editText.setText(nr.getName());
		// Hide the label and drop its listener first, because a recycled row may still carry the
		// state of another record.
		uploadLayoutView.setVisibility(View.INVISIBLE);
		uploadLayoutView.setOnClickListener(null);
		
		if (listKey.equals("layouts")) {
			uploadLayoutView.setText(NoshUtils.getTranslation("layout_edit", context));

			// Only records with a positive id get a visible, clickable label: an id of 12 shows
			// it, an id of 0 leaves it hidden.
			if (Long.valueOf(nr.getId()) > 0) {
				uploadLayoutView.setVisibility(View.VISIBLE);
				uploadLayoutView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((ManageLayouts) context).openLayout(position);
					}
				});
			}
		}
		
		// Set on every bind so the listener captures this row's current position.
		removeLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ManageLayouts) context).confirmDelete(position);
			}
		});
		
		// Remember the name on focus and store a changed name when focus leaves
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus){
					 originalText = editText.getText().toString();
			        } else {
			            // A blank or whitespace-only name is put back to the text captured on
			            // focus.
			            if (editText.getText().toString().trim().isEmpty()) {
			            	editText.setText(originalText);
			            }
			            // The comparison is case-insensitive and untrimmed, so "Bar" to "bar"
			            // stores nothing, while " Bar " against "Bar" differs and stores the
			            // trimmed "Bar".
			            if (!originalText.equalsIgnoreCase(editText.getText().toString())){
			            	String text = editText.getText().toString().trim();
			            	// The record is read from the activity's layouts list at the same
			            	// position, not from items.
			            	NamedRecord nr = (NamedRecord) ((ManageLayouts) context).layouts.get(position);
			            	nr.setName(text);
			            	((ManageLayouts) context).layouts.set(position, nr);
			            	// The contains check keeps a record from being queued twice when it is
			            	// renamed again.
			            	if (!((ManageLayouts) context).changedLayouts.contains(nr)) {
			            		((ManageLayouts) context).changedLayouts.add(nr);
			            	}
			            	((ManageLayouts) context).modified = true;
			            }
			            originalText = "";
			        }
			}
		    });
		return v;
	}

}
