package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;

import java.util.ArrayList;
import java.util.Date;

import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.ListPopup;
import app.waitlist2.RoomsAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * Dialog-styled screen listing rooms, with add and delete. The list reloads from RoomRepository
 * after each change and whenever a "room_received" broadcast arrives.
 */
public class RoomsSettings extends Activity {

    private Context context;

    private String openFrom;
    private String currentRoomPk;

    private String deviceType;

    private int contentWidth;

    private SharedPreferences preferences;

    private int orientationChoice;

    private ListView roomList;
    private RoomsAdapter roomAdapter;
    private BroadcastReceiver roomReceiver;

    private ArrayList rooms;

    private LinearLayout dimensionsContainer;

    /**
     * Writes a room's changes through a fresh RoomRepository. The list shown here is not refreshed
     * by this call.
     */
    public void saveRoom(RoomRatio roomRatio) {
        RoomRepository repository = new RoomRepository(context);
        repository.updateRoom(roomRatio);
    }

    /**
     * Width and height come from dimension resources. Landscape replaces only the height.
     */
    private void applyContainerSize(int orientation) {
        if (dimensionsContainer != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) getResources().getDimension(DimenIds.containerWidth),
                    (int) getResources().getDimension(DimenIds.containerHeight)
            );
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.height = (int) getResources().getDimension(DimenIds.containerLandscapeHeight);
            }
            dimensionsContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reloads the rooms and rebinds the views. roomList and deviceType must be set before the
     * first call. Because this runs after every add, delete and broadcast, the listeners below are
     * set again each time.
     */
    private void refreshRooms() {

        // Fetch all of the rooms that are stored in the database.

        RoomRepository roomRepository = new RoomRepository(context);

        // Clear the current set of rooms before adding the new ones.
        // This keeps any references to the rooms array still good.
        if (rooms != null) {
            rooms.clear();
            rooms.addAll(roomRepository.getAllRooms());
        } else {
            rooms = roomRepository.getAllRooms();
        }

        // Create or update an adapter for the list view.
        if (roomAdapter == null) {
            // The adapter is created once around the rooms list and afterwards only notified. For
            // that reason rooms must stay the same list object.
            roomAdapter = new RoomsAdapter(context, rooms);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
        roomList.setAdapter(roomAdapter);

        // Set up the orientation pick list. Unless the device type is "Except10InchTablet".
        final TextView orientation = findViewById(ResourceIds.orientationText);
        // On "Except10InchTablet" devices the picker is hidden. orientationChoice then stays -1,
        // and every new room gets portrait dimensions.
        if ((deviceType.equalsIgnoreCase("Except10InchTablet"))) {
            orientation.setVisibility(View.GONE);
        } else {
            orientation.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Create the options for portrait page dimensions options.
                    ArrayList<String> options = new ArrayList<String>();

                    // Option 0, portrait layout.
                    String option0 = NoshUtils.getTranslation("portrait_dimensions", context);
                    // Each translation falls back to built-in English text when the lookup returns
                    // empty.
                    if (option0.isEmpty()) {
                        option0 = "Portrait (8 ½ by 11)";
                    }
                    options.add(option0);

                    // Option 1, landscape layout.
                    String option1 = NoshUtils.getTranslation("landscape_dimensions", context);
                    if (option1.isEmpty()) {
                        option1 = "Landscape (11 by 8 ½)";
                    }
                    options.add(option1);

                    // Options for the options popup view.
                    OptionListAdapter optionAdapter = new OptionListAdapter(context, options, -1, "");

                    // Get the popup for showing a menu.
                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, contentWidth, "");

                    // Assign the adapter to the popup list.
                    popup.listView.setAdapter(optionAdapter);
                    popup.configure("", 275, 0, false);
                    popup.show(v);

                    // If the popup is dismissed, then clean up the popup view.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        // Cleans up the popup however it closes, whether by item choice or by
                        // touching outside it.
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    // Set the listener for clicking on an item in the list.
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView a, View v, int position, long id) {

                            // Save the selected position.
                            orientationChoice = position;

                            // Set the text of the orientation option label.
                            switch (position) {
                                case 0:
                                    String portraitLabel = NoshUtils.getTranslation("portrait_setting", context);
                                    if (portraitLabel.isEmpty()) {
                                        portraitLabel = "Portrait";
                                    }
                                    orientation.setText(portraitLabel);
                                    break;
                                case 1:
                                    String landscapeLabel = NoshUtils.getTranslation("landscape_setting", context);
                                    if (landscapeLabel.isEmpty()) {
                                        landscapeLabel = "Landscape";
                                    }
                                    orientation.setText(landscapeLabel);
                                    break;
                            }

                            // Dismiss the popup.
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        // The room name entry field.
        final EditText roomName = findViewById(ResourceIds.roomNameText);

        // Handle taps on the Add button.
        Button addButton = findViewById(ResourceIds.addButton);

        String addRoomLabel = NoshUtils.getTranslation("room_name", context);
        if (addRoomLabel.isEmpty()) {
            addRoomLabel = "Room Name";
        }
        roomName.setHint(addRoomLabel);

        String addButtonlabel = NoshUtils.getTranslation("add_button", context);
        if (addButtonlabel.isEmpty()) {
            addButtonlabel = "Add";
        }
        addButton.setText(addButtonlabel);

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Get the room name from the text entry box.
                String roomNameTypedIn = roomName.getText().toString().trim();

                // Create a new room.
                if (!roomNameTypedIn.isEmpty()) {

                    RoomRatio roomRatio = new RoomRatio();
                    roomRatio.setRoomName(roomNameTypedIn);
                    roomRatio.setAddedDate(new Date());
                    roomRatio.setModifiedDate(new Date());

                    // Default Portrait page layout.
                    float width = (float) 8.5;
                    // Page size in inches: 8.5 wide by 11 high. Only choice 1 (landscape) swaps
                    // them; -1 and 0 both give portrait.
                    float height = (float) 11.0;

                    // Landscape page layout choice.
                    if (orientationChoice == 1) {
                        width = (float) 11.0;
                        height = (float) 8.5;
                    }

                    // Reset the selected orientation for the next use.
                    orientationChoice = -1;

                    // Set the width and height.
                    roomRatio.setHeight(height);
                    roomRatio.setWidth(width);

                    // Saved to the repository before refreshRooms, which reloads the list from
                    // there.
                    roomRepository.saveRoom(roomRatio);

                    // Add the room to the head of the rooms array.
                    rooms.add(0, roomRatio);

                    // Clear the room name.
                    roomName.setText("");

                    // Refresh the Rooms list.
                    refreshRooms();
                }
            }
        });
    }

    private void bindViews() {

        // If the title exists, then set its label in the correct language.
        TextView title = findViewById(ResourceIds.titleText);
        if (title != null) {
            String titleLabel = NoshUtils.getTranslation("rooms_title", context);
            if (titleLabel.isEmpty()) {
                titleLabel = "Rooms";
            }
            title.setText(titleLabel);
        }

        // Handle taps on the Back button.
        TextView back = findViewById(ResourceIds.backButton);
        if (back != null) {
            String backLabel = NoshUtils.getTranslation("action_back", context);
            if (backLabel.isEmpty()) {
                backLabel = "Back";
            }
            back.setText(backLabel);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The Name label.
        TextView nameLabel = findViewById(ResourceIds.nameLabel);
        if (nameLabel != null) {
            String nameLabelStr = NoshUtils.getTranslation("edit_layout_name", context);
            if (nameLabelStr.isEmpty()) {
                nameLabelStr = "Name";
            }
            nameLabel.setText(nameLabelStr);
        }

        // The Dimensions label.
        TextView dimensionsLabel = findViewById(ResourceIds.dimensionsLabel);
        if (dimensionsLabel != null) {
            String dimensionsLabelStr = NoshUtils.getTranslation("dimensions_column", context);
            if (dimensionsLabelStr.isEmpty()) {
                dimensionsLabelStr = "Dimensions";
            }
            dimensionsLabel.setText(dimensionsLabelStr);
            if ((deviceType.equalsIgnoreCase("Except10InchTablet"))) {
                dimensionsLabel.setVisibility(View.GONE);
            }
        }

        // The Action label.
        TextView actionLabel = findViewById(ResourceIds.actionLabel);
        if (actionLabel != null) {
            String actionLabelStr = NoshUtils.getTranslation("party_detail_actions", context);
            if (actionLabelStr.isEmpty()) {
                actionLabelStr = "Action";
            }
            actionLabel.setText(actionLabelStr);
        }

        // roomList must be assigned before refreshRooms, which sets its adapter.
        roomList = findViewById(ResourceIds.roomList);
        roomList.setBackgroundColor(Color.WHITE);
        roomList.setCacheColorHint(Color.WHITE);

        // Fetch all of the rooms.
        refreshRooms();
    }

    /**
     * Asks before deleting the room at this index of rooms. The index is read only when Yes is
     * pressed. No just closes the dialog.
     */
    public void confirmDeleteRoom(final int position) {

        String deleteMessage = NoshUtils.getTranslation("delete_room_confirmaiton", context);
        if (deleteMessage.isEmpty()) {
            deleteMessage = "Are you sure want to delete this Room?";
        }

        // The dialog title.
        String deleteTitle = NoshUtils.getTranslation("delete_room", context);
        if (deleteTitle.isEmpty()) {
            deleteTitle = "Delete Room";
        }

        // The button labels.
        String yesLabel = NoshUtils.getTranslation("toggle_yes", context);
        if (yesLabel.isEmpty()) {
            yesLabel = "Yes";
        }
        String noLabel = NoshUtils.getTranslation("toggle_no", context);
        if (noLabel.isEmpty()) {
            noLabel = "No";
        }

        // Set the alert dialog message in the appropriate language.
        new AlertDialog.Builder(context).setTitle(deleteTitle).setMessage(deleteMessage).setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Get the room record for the position in the array.
                RoomRatio roomRatio = (RoomRatio) rooms.get(position);

                // Find out which room is the currently selected room.
                int selectedRoomPk = preferences.getInt("selected_room_key", 0);

                // If this is the currently selected room then unselect it by removing the preference.
                if (selectedRoomPk == roomRatio.getStatus()) {
                    preferences.edit().remove("selected_room_key").apply();
                }

                // The room is deleted from the repository first, and refreshRooms then reloads the
                // list from it.
                RoomRepository repository = new RoomRepository(RoomsSettings.this.context);
                repository.deleteRoom(roomRatio);

                // Refresh the Rooms list.
                refreshRooms();
            }
        }).setNegativeButton(noLabel, null).show();
    }

    public String getCurrentRoomPk() {
        return currentRoomPk;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getOpenFrom() {
        return openFrom;
    }

    @Override
    public void onBackPressed() {

        final TextView roomName = findViewById(ResourceIds.roomNameText);
        if (roomName != null) {
            roomName.requestFocus();
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // This runs only when the activity handles configuration changes itself instead of being
        // recreated. The container is resized on every device type except "Except10InchTablet".
        super.onConfigurationChanged(newConfig);

        // Get the screen size type as a string.
        String screenSize = getResources().getString(StringIds.deviceType);

        // Make adjustments when the tablet screen size is not 10 inches.
        if (!screenSize.equalsIgnoreCase("Except10InchTablet")) {
            applyContainerSize(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This code centers the dialog in the middle of the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Removes the title from the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Prevent a touch outside the dialog from closing the dialog.
        setFinishOnTouchOutside(false);

        // Set the view for this window.
        setContentView(LayoutIds.roomsSettings);

        // Set some generally used variables.
        context = this;

        dimensionsContainer = findViewById(ResourceIds.container);

        // contentWidth is the layout-params width of the first child of the content view and is
        // passed to the orientation popup. It can be a negative MATCH_PARENT or WRAP_CONTENT
        // constant, and it is 0 when the lookup throws.
        try {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            final ViewGroup ll = (ViewGroup) content.getChildAt(0);
            final ViewGroup.LayoutParams contentParams = ll.getLayoutParams();
            contentWidth = contentParams.width;
        } catch (Exception e) {
            contentWidth = 0;
        }

        // Read where this screen was opened from and the current room key.
        openFrom = "";
        // Both values stay "" when the intent has no extras or lacks the key.
        currentRoomPk = "";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("open_from")) {
                openFrom = getIntent().getExtras().getString("open_from");
            }
            if (getIntent().getExtras().containsKey("current_room_pk")) {
                currentRoomPk = getIntent().getExtras().getString("current_room_pk");
            }
        }

        preferences = NoshListDatabaseHelper.getPreferences(context);

        // Set a string that describes the device type.
        deviceType = getResources().getString(StringIds.deviceType);

        // -1 means no orientation has been picked yet. deviceType above must be set before
        // bindViews, since both bindViews and refreshRooms read it.
        orientationChoice = -1;

        // Bind the UI components.
        bindViews();

        // Refresh the rooms list when a room is received.
        roomReceiver = new BroadcastReceiver() {
            // The refresh touches the list view, so it runs on the UI thread.
            @Override
            public void onReceive(Context context, Intent intent) {

                // Run this on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Refresh the rooms view.
                        refreshRooms();
                    }
                });
            }
        };

        IntentFilter roomIntentFilter = new IntentFilter();
        roomIntentFilter.addAction("room_received");
        // From Android 13 the receiver is registered on the application context as not exported,
        // so only broadcasts from this app reach it. onDestroy must unregister it from that same
        // context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), roomReceiver, roomIntentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(roomReceiver, roomIntentFilter);
        }
    }

    @Override
    protected void onDestroy() {

        // Unregister the room receiver.
        if (roomReceiver != null) {
            // Unregisters from the same context used for registration. Unregistering a receiver
            // that context does not hold throws IllegalArgumentException.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(roomReceiver);
            } else {
                unregisterReceiver(roomReceiver);
            }
        }

        super.onDestroy();
    }

}
