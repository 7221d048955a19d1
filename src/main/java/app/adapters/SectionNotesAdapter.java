/*
 * Lists sections, each with its name and an editable notes field. A section's notes are saved
 * through the hosting SectionNotes context when its field loses focus with changed text.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.Section;

import com.velmerex.list.NoshList.SectionNotes;

import java.util.ArrayList;

public class SectionNotesAdapter extends BaseAdapter {	
	/* holder for the views in the list rows */
	private static class ViewHolder {
		TextView label;
		EditText input;
	}
		
	private ArrayList items;
	private Context context;
	/**
	 * Shared by all rows: the text a field had when it gained focus. It is compared when that
	 * field loses focus and cleared afterwards.
	 */
	private String textBeforeEdit;
	
	public SectionNotesAdapter(Context caller, ArrayList c) {
		context = caller;
		items = c;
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
	public View getView(final int position, View vi, ViewGroup parent) {
		ViewHolder holder;		
		if (vi == null) {
			LayoutInflater vi2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(LayoutIds.section_notes_row, parent, false);				
			holder = new ViewHolder();	
			holder.label = (TextView)vi.findViewById(ResourceIds.section_name);
			holder.input = (EditText)vi.findViewById(ResourceIds.section_notes);
			vi.setTag(holder);					
		}			
		else {
			holder = (ViewHolder)vi.getTag();
		}
		
		TextView label = holder.label;
		EditText et = holder.input;

		Section sect = (Section)items.get(position);
		label.setText(sect.getName());
		// Each bind loads this section's stored notes into the field and replaces the previous
		// focus listener, so a recycled row saves to the section it now shows.
		et.setText(sect.getNotes());
		
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                        //In focus
                     textBeforeEdit=et.getText().toString();
                 }           
                 else {                    //Out of focus
                     // The comparison is case-sensitive, so an edit that only changes letter case
                     // is saved.
                     if(!textBeforeEdit.equals(et.getText().toString())) {
                         // The Section object is updated in place before being passed to addNote,
                         // so the list's own entry already holds the new text.
                         sect.setNotes(et.getText().toString());
						((SectionNotes)context).addNote(sect);     
                     }
                     textBeforeEdit="";
                 }
             }
             });
		
		return vi;
	}	
}
