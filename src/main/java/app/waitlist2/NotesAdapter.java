/*
 * Backs a list of editable note rows. getView inflates or reuses a row, fills its name and count
 * fields from one ResourceEntry, and wires a delete button that asks the hosting ManageTableNotes
 * screen to confirm removal by position. Edits are committed when a field loses focus: the field's
 * text is saved on focus gain and compared on focus loss, and a change is written into the entry
 * and handed to the host's syncResource. The adapter needs its Context to be a ManageTableNotes
 * and each bound element to be a ResourceEntry that is also a ResourceItem.
 */
package app.waitlist2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.velmerex.list.NoshList.settings.ManageTableNotes;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceItem;

import java.util.List;

/**
 * Adapter for the table note rows.
 */
public class NotesAdapter extends BaseAdapter {

    /**
     * Elements are cast to ResourceEntry when a row is bound, and getCount reports the size of
     * this list.
     */
    private List items;
    private Context context;

    /**
     * Text captured when a field gains focus. It is shared by every row, so it holds whichever
     * count or name field was focused last, and it is reset to "" after each focus loss.
     */
    private String savedCountText;
    private String savedNameText;

    public NotesAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from items by position and does not go through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        NoteViewHolder viewHolder;
        // A new row is inflated once and its child views are cached in a NoteViewHolder stored as
        // the view's tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.tableNoteRow, parent, false);

            viewHolder = new NoteViewHolder();
            viewHolder.nameInput = (EditText) convertView.findViewById(ResourceIds.noteNameInput);
            viewHolder.countInput = (EditText) convertView.findViewById(ResourceIds.noteCountInput);
            viewHolder.actionButton = (ImageView) convertView.findViewById(ResourceIds.rowActionButton);

            convertView.setTag(viewHolder);
        } else {
            // View exists: reuse its holder.
            viewHolder = (NoteViewHolder) convertView.getTag();
        }

        // The listeners set below close over this entry and this position. Each bind sets new
        // listeners, replacing the ones a recycled row carried for another entry.
        final ResourceEntry wne = (ResourceEntry)items.get( position );

        final View cButton = viewHolder.actionButton;
        final EditText displayName = viewHolder.nameInput;
        final EditText displayCount = viewHolder.countInput;

        // Deletion is delegated to the host activity by row position, so the cast fails if the
        // adapter was built with any other Context.
        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ( (ManageTableNotes) context ).confirmDelete( position );
            }
        });

        // The waitlistState preference is read on every bind and defaults to 0.
        int wS = NoshListDatabaseHelper.getPreferences( context ).getInt( "waitlistState", 0 );

        // Values above 1 hide the count field: 2 hides it, while 0 or 1 show it. The explicit
        // VISIBLE branch matters because a recycled row may have been hidden earlier.
        if( wS > 1 ) { // HIDE COUNT VIEW.
            displayCount.setVisibility( View.GONE );
        } else {
            displayCount.setVisibility( View.VISIBLE );
        }

        displayName.setText( wne.getDisplayName() );
        displayCount.setText( String.valueOf( wne.getSize() ) );

        displayName.setOnFocusChangeListener( new View.OnFocusChangeListener()  {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {

                // Focus gain saves the current text, which is compared with the text on focus
                // loss.
                if ( hasFocus ) {
                    savedNameText = displayName.getText().toString();
                } else {
                    // Restore the old value if the field has no input.
                    if ( displayName.getText().toString().isEmpty() ) {
                        // An empty name on focus loss reverts to the saved text, so a name cannot
                        // be cleared.
                        displayName.setText( savedNameText );
                    }

                    // Check for updates.
                    if ( savedNameText.equalsIgnoreCase( displayName.getText().toString() ) == false ) {
                        wne.setDisplayName( displayName.getText().toString() ); // Update the entry with the changed value.
                        ( (ManageTableNotes) context ).syncResource( (ResourceItem) wne );
                    }
                    savedNameText = "";
                }
            }
        });

        displayCount.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( hasFocus ) {
                    savedCountText = displayCount.getText().toString();
                } else {

                    if ( displayCount.getText().toString().isEmpty() ) {
                        // An empty count becomes "1" rather than reverting. Clearing "4" leaves
                        // "1", which differs from the saved "4" and is stored as size 1.
                        displayCount.setText("1");
                    }

                    // Check for updates.
                    if ( savedCountText.equalsIgnoreCase( displayCount.getText().toString() ) == false ) {
                        // The text is parsed to an Integer and set as the entry's size before the
                        // host syncs the entry.
                        wne.setSize( Integer.valueOf( displayCount.getText().toString() ) ); // Update the entry with the changed value.
                        ( (ManageTableNotes) context ).syncResource( (ResourceItem) wne );
                    }
                    savedCountText = "";
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of one row so that reuse avoids repeated lookups.
     */
    private class NoteViewHolder {
        private ImageView actionButton;
        private EditText nameInput;
        private EditText countInput;
    }


}
