/*
 * Shows a centered dialog for editing the notes on each section of the default layout. allNotes
 * backs the list adapter, while notes collects only the sections to be saved, and addNote keeps at
 * most one entry per section ID. Save writes notes through the resource store and closes. Clear
 * reloads every section without notes and marks all of them for saving.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.SectionNotesAdapter;

import app.waitlist.FormField;
import app.waitlist.ResourceStore;
import app.waitlist.Section;

import app.waitlist2.AppPreferences;

import java.util.ArrayList;

public class SectionNotes extends Activity {
	
	private Button saveButton;
	/**
	 * Sections queued for saving, at most one per ID; only these are written on save.
	 */
	private ArrayList notes;
	private ArrayList allNotes;
	private SectionNotesAdapter notesAdapter;
	
	/**
	 * Saves on the first touch instead of on release: focus moves to the button, then its click
	 * handler runs. Returning true consumes every touch event, so the normal click path never
	 * fires.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				saveButton.requestFocus();
				saveButton.performClick();
			}
			return true;	
		}
	};
	
	private void applyLabels() {

		ArrayList fields = new ArrayList();
		fields.add(new FormField((TextView)findViewById(ResourceIds.sectionNotesTitle), "section_notes"));
		fields.add(new FormField((TextView)findViewById(ResourceIds.saveButton), "action_save"));
		fields.add(new FormField((TextView)findViewById(ResourceIds.sectionHeader), "edit_layout_section"));
		fields.add(new FormField((TextView)findViewById(ResourceIds.notesHeader), "waitlist_header_notes"));

		NoshUtils.applyLanguageToViews(fields, this);
	}
	
	/**
	 * A section already present by ID is removed and the new one appended, so the latest version
	 * wins and moves to the end. For example, [A(1), B(2)] plus A'(1) gives [B, A'].
	 */
	public void addNote(Section section) {
    	if (notes.size() <= 0) {
    		notes.add(section);
		}
		else {
			int existingIndex = -1;
			int index = 0;
			for (Section note : (ArrayList<Section>)notes) {
				if (note.getId() == section.getId()) {
					existingIndex = index;
				}
				index++;
			}
			if (existingIndex == -1) {
				notes.add(section);
			}
			else {
				notes.remove(existingIndex);
				notes.add(section);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(LayoutIds.sectionNotes);
		
		long layoutId = AppPreferences.getDefaultLayout(this);

		final ResourceStore resourceStore = new ResourceStore(this);

		notes = new ArrayList();
		allNotes = resourceStore.getGroupsForLayout(layoutId);
		
		notesAdapter = new SectionNotesAdapter(this, allNotes);
		ListView listView = (ListView)findViewById(ResourceIds.sectionNotesList);
		listView.setAdapter(notesAdapter);
		
		saveButton = (Button)findViewById(ResourceIds.saveButton);
		// Lets requestFocus in the touch listener take focus while in touch mode.
		saveButton.setFocusableInTouchMode(true);
		saveButton.setOnTouchListener(touchListener);
		saveButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			resourceStore.updateGroups(notes);
    			finish();
    		}
        });
		
		final long layoutIdCapture = layoutId;
		TextView cleanSlate = (TextView)findViewById(ResourceIds.clearNotesButton);
		cleanSlate.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			// Reloads the sections without notes into the same list the adapter shows, then
    			// queues all of them so that save stores the cleared notes.
    			allNotes.clear();
    			allNotes.addAll(resourceStore.getGroupsForLayoutNoNotes(Long.valueOf(layoutIdCapture)));
    			notesAdapter.notifyDataSetChanged();
    			notes.clear();
    			notes.addAll(allNotes);
    		}
        });
		
		applyLabels();
	}

}
