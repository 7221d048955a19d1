/*
 * Binds RoomRatio rooms into rows with an editable name, a size label, and delete and edit
 * buttons, for a host that must be a RoomsSettings activity. Each bind classifies the room by its
 * width and height as portrait, landscape or custom and shows a translated label, falling back to
 * English. A room whose id is empty or not positive is shown read-only with its click listeners
 * cleared. Every other room gets a delete button that is blocked while the room is in use, an edit
 * button that opens EditRoomView, and a name field that saves on focus loss.
 */
package app.waitlist2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.list.NoshList.EditRoomView;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;

import java.util.Date;
import java.util.List;

public class RoomsAdapter extends BaseAdapter {
    /**
     * Elements are cast to RoomRatio when a row is bound.
     */
    private List items;
    private Context context;
    private RoomRepository settingsStore;
    /**
     * The name snapshot taken on focus gain. It is shared by all rows and reset to "" after each
     * focus loss.
     */
    private String savedNameText;

    public RoomsAdapter( Context c, List data ) {
        this.context = c;
        this.items = data;
        this.settingsStore = new RoomRepository( c );
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView( final int position, View rowView, ViewGroup parent ) {
        // reusable viewHolder pattern.
        RoomViewHolder viewHolder;

        // A row is inflated once and its four child views are cached in a RoomViewHolder kept as
        // the view's tag.
        if ( rowView == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate( LayoutIds.roomRow, parent, false );

            viewHolder = new RoomViewHolder();
            viewHolder.nameInput = (EditText)rowView.findViewById( ResourceIds.roomNameInput );
            viewHolder.sizeLabel = (TextView)rowView.findViewById( ResourceIds.roomSizeLabel );
            viewHolder.roomButton = (ImageView)rowView.findViewById( ResourceIds.rowActionButton );
            viewHolder.editButton = (ImageView)rowView.findViewById( ResourceIds.editButton );
            rowView.setTag( viewHolder );
        } else {
            // view exists: reuse its holder.
            viewHolder = (RoomViewHolder) rowView.getTag();
        }

        // always set the latest holder to our tag.
        rowView.setTag( viewHolder );

        // The room is captured by the listeners below, so each bind rebinds them to the current
        // room.
        final RoomRatio dr = (RoomRatio)items.get( position );

        // grab the nested views.
        final View cButton = viewHolder.roomButton;
        final EditText displayName = viewHolder.nameInput;
        final TextView displaySize = viewHolder.sizeLabel;
        final ImageView editButton = viewHolder.editButton;

        // The size label and edit button are hidden when the host's device type equals
        // "Except10InchTablet", compared ignoring case.
        if( ( (RoomsSettings)context ).getDeviceType().equalsIgnoreCase( "Except10InchTablet" ) ) {
            displaySize.setVisibility( View.GONE );
            editButton.setVisibility( View.GONE );
        }

        displayName.setText( dr.getRoomName() );

        // Determine Type
        final float width = dr.getWidth();
        final float height = dr.getHeight();

        String sizeName = "custom"; // default.
        if ( width == 8.5 && height == 11 ) { // Portrait
            sizeName = "portrait";
            // An empty translation falls back to the fixed English label. The same pattern holds
            // in the other two branches.
            String translation = NoshUtils.getTranslation( "portrait_setting", context);
            displaySize.setText( translation.isEmpty() ? "Portrait" : translation );
        } else if ( width == 11 && height == 8.5 ) { // Landscape
            sizeName = "landscape";
            String translation = NoshUtils.getTranslation( "landscape_setting", context);
            displaySize.setText( translation.isEmpty() ? "Landscape" : translation );
        } else {
            sizeName = "custom";
            String translation = NoshUtils.getTranslation( "custom_setting", context);
            displaySize.setText( translation.isEmpty() ? "Custom" : translation );
        }

        // Rooms without a valid id cannot be edited.
        if ( dr.getRoomId().isEmpty() || Long.parseLong( dr.getRoomId() ) <= 0 ) {
            // Listeners are cleared explicitly because a recycled row may still carry listeners
            // bound to another room.
            displaySize.setOnClickListener( null );
            displayName.setEnabled( false );
            cButton.setOnClickListener( null );
            editButton.setOnClickListener( null );
        } else { // load normal.
            // The field is re-enabled because a recycled row may have been disabled for a room
            // without an id.
            displayName.setEnabled( true );

            // The delete handler calls NoshUtils.disableViewBriefly on the tapped view, checks
            // whether the room is in use, and only then asks the host to confirm deletion by
            // position.
            cButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly( view );

                    // Check if room is in use.
                    if ( ( (RoomsSettings)context ).getOpenFrom().equalsIgnoreCase( "spatial_view" ) &&
                            ( (RoomsSettings)context ).getCurrentRoomPk().equalsIgnoreCase( String.valueOf( dr.getStatus() ) ) ) {
                        NoshUtils.showMessage( "Room is already in use", context );
                        return;
                    }

                    ( (RoomsSettings) context ).confirmDeleteRoom( position  );

                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The room's status is passed as the "pass_room_key" extra, and the Context is
                    // cast to Activity to start the screen.
                    Intent intent = new Intent( context, EditRoomView.class );
                    intent.putExtra( "pass_room_key", dr.getStatus() );
                    ( (Activity)context ).startActivity( intent );
                }
            });

            sizeName.equalsIgnoreCase( "custom" );

            // The name field uses the same protocol as elsewhere. It saves the text on focus gain,
            // reverts an empty field on focus loss, and saves only when the text differs ignoring
            // case.
            displayName.setOnFocusChangeListener( new View.OnFocusChangeListener()  {
                public void onFocusChange( View v, boolean hasFocus ) {

                    if ( hasFocus ) {
                        savedNameText = displayName.getText().toString();
                    } else {
                        // Restore the old value if the field has no input.
                        if ( displayName.getText().toString().isEmpty() ) {
                            displayName.setText( savedNameText );
                        }

                        // Check for updates.
                        if ( savedNameText.equalsIgnoreCase( displayName.getText().toString() ) == false ) {
                            // The name and a fresh modified date are set before saveRoom, so the
                            // host receives the updated object.
                            dr.setRoomName( displayName.getText().toString() );
                            dr.setModifiedDate( new Date() );
                            ( (RoomsSettings) context ).saveRoom( dr );
                        }
                        savedNameText = "";
                    }

                }
            });
        }

        // return the view with the nested values.
        return rowView;
    }

    /**
     * Holds the views of each row.
     */
    private class RoomViewHolder {
        private ImageView roomButton;
        private EditText nameInput;
        private TextView sizeLabel;
        private ImageView editButton;
    }

}
