/*
 * Binds a list of rule strings to editable rows, each with a start field, an end field, a duration
 * field, a unit label and a delete button. Each string is split on "-" into start, end and
 * duration parts. Placeholder parts are shown as empty fields with hints. Rules whose end is open
 * are shown as "N+" with the end field hidden. Deleting asks for confirmation and then hands the
 * index to the hosting AddDurationRules, so the context passed in must be that activity.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.velmerex.list.NoshList.settings.AddDurationRules;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class DurationRulesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element is cast to String and must split on "-" into at least three parts, or getView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList items;
	
	public DurationRulesAdapter(Context applicationContext,ArrayList data) {
		this.context=applicationContext;
		this.items=data;
	}
	/**
	 * The dialog and button arguments are unused. The cast throws ClassCastException if the
	 * adapter was built with any context other than AddDurationRules.
	 */
	private void deleteRule(int index,DialogInterface dialog, int which){
		((AddDurationRules)context).removeRule(index);
	}
	private void confirmDelete(final int position,View view){
		// Deletion is refused while one rule or none is left, so the list never drops below one
		// rule through this button.
		if(getCount() <= 1 ){
			NoshUtils.showMessage("Atleast one group required",context);
		}else {
			final DurationRulesAdapter adapter = this;
			(new AlertDialog.Builder(context))
					.setTitle("Duration")
					.setMessage("Are you sure want to delete Group?")
					.setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, button) -> adapter.deleteRule(position, dialog, button))
					.setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null)
					.show();
		}
	}
	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) context                   
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(LayoutIds.durationRuleRow, parent, false);
			 holder = new ViewHolder();
			 holder.startEdit = (EditText) convertView.findViewById(ResourceIds.startRangeEdit);
			 holder.endEdit = (EditText) convertView.findViewById(ResourceIds.endRangeEdit);
			 holder.durationEdit = (EditText) convertView.findViewById(ResourceIds.durationEdit);
			 holder.deleteButton = (TextView) convertView.findViewById(ResourceIds.deleteButton);
			 holder.unitLabel = (TextView) convertView.findViewById(ResourceIds.unitLabel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String entity = (String) items.get(position);
		// For example "5-10-30" gives min "5", max "10" and duration "30".
		String[] ruledate = entity.split("-");
		String min = String.valueOf(ruledate[0]);
		String max = String.valueOf(ruledate[1]);
		String value = String.valueOf(ruledate[2]);
		// The start placeholder is replaced by an empty field that shows the "From" hint.
		if(min.equalsIgnoreCase("xxxxx")){
			holder.startEdit.setHint("From");
			min = "";
		}
		holder.startEdit.setText(min);
		// The tags carry the row position, so row 2 gets "startrange_2", "endrange_2" and
		// "duration_2". They are set on every bind so a recycled row never keeps an old position.
		holder.startEdit.setTag("startrange_" + position);
		holder.endEdit.setTag("endrange_" + position);
		holder.durationEdit.setTag("duration_" + position);
		// A start that already contains "+" marks an open-ended rule, so any end value is dropped,
		// as is the "eeeeee" end placeholder.
		if(max.equalsIgnoreCase("eeeeee") || min.contains("+")){
			max = "";
		}
		// An end of "99" is handled like an empty end. For example "8-99-45" goes to the else
		// branch, which shows "8+" and hides the end field and unit label.
		if(!max.isEmpty() && !max.equalsIgnoreCase("99")){
			if (min.equalsIgnoreCase("7+")) {
				holder.endEdit.setVisibility(View.INVISIBLE);
				holder.endEdit.setText(max);
				holder.unitLabel.setVisibility(View.INVISIBLE);
			}else{
				// The end placeholder becomes an empty field with the "Up to" hint. A real end
				// such as "10" is shown as it is.
				if (max.equalsIgnoreCase("yyyyy")) {
					holder.endEdit.setHint("Up to");
					max = "";
				}
				holder.endEdit.setVisibility(View.VISIBLE);
				holder.endEdit.setText(max);
				holder.unitLabel.setVisibility(View.VISIBLE);
			}
		}else{
			// The "+" is added only once, so "8" becomes "8+" and "8+" stays "8+".
			if(!min.contains("+")){
				min = min + "+";
			}
			holder.startEdit.setText(min);
			holder.endEdit.setText(max);
			holder.endEdit.setVisibility(View.INVISIBLE);
			holder.unitLabel.setVisibility(View.INVISIBLE);
		}
		// The duration placeholder becomes an empty field with the "Minutes" hint.
		if (value.equalsIgnoreCase("zzzzz")) {
			holder.durationEdit.setHint("Minutes");
			value = "";
		}
		holder.durationEdit.setText(value);
		// The listener is replaced on every bind, so a recycled row deletes the position it
		// currently shows.
		holder.deleteButton.setOnClickListener((view)->{
			confirmDelete(position,view);
		});
		return convertView;
	}
	private static class ViewHolder {
		  private EditText startEdit;
		  private EditText endEdit;
		  private EditText durationEdit;
		  private TextView deleteButton;
		  private TextView unitLabel;
    }
}
