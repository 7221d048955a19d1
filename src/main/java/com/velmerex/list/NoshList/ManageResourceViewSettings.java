/*
 * Shows a centered settings window where the user picks a view mode (list or floor), a room and a
 * default layout, each kept in SharedPreferences obtained from NoshListDatabaseHelper. onCreate
 * loads rooms and layouts, reads the saved room key and layout id, and fills three buttons with
 * localized labels; an empty translation falls back to a fixed English word. Each button opens a
 * fresh ListPopup, and that popup's item click commits the choice to preferences at once and
 * updates the button text. Tapping the edit row passes the current room key and layout id to
 * SpatialModular.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.NamedRecord;

import java.util.ArrayList;

public class ManageResourceViewSettings extends Activity
{

    /*
    * SHARED VARIABLES
    */
    private Context context;
    /**
     * Shared with other screens through the keys selected_room_key, default_layout and
     * is_spatial_view_enabled; every write in this class uses commit(), which writes synchronously
     * before returning.
     */
    private SharedPreferences prefs;

    /*
     * UI COMPONENTS
     */
    private Button viewModeButton;
    private Button roomButton;
    private Button layoutButton;

    /*
     * DATA COMPONENTS
     */
    private RoomRepository roomRepository;

    // data points
    private int selectedRoomKey;
    /**
     * Holds a layout's getCreatedAt() value, not a list position; 0 means no default layout and
     * matches the "None" entry in the layout popup.
     */
    private long defaultLayoutId;

    // dynamic data
    private ArrayList rooms;
    /**
     * Raw list of NamedRecord objects, cast in each loop below.
     */
    private ArrayList layouts;

    /**
     * Must run after setContentView, because findViewById returns null for views that are not
     * inflated yet.
     */
    public void localizeViews() {
        String translation_text ;
        TextView tvSettings = findViewById(ResourceIds.settings_title);//settings
        TextView tvRoom = findViewById(ResourceIds.room_label);
        TextView tvLayout = findViewById(ResourceIds.layout_label);
        TextView ttitle = findViewById(ResourceIds.edit_label);
        translation_text = NoshUtils.getTranslation("layout_edit", context);
        if (translation_text.isEmpty()) translation_text = "Edit";
        ttitle.setText(translation_text);

        translation_text = NoshUtils.getTranslation("settings", context);
        if (translation_text.isEmpty()) translation_text = "Settings";
        tvSettings.setText(translation_text);

        translation_text = NoshUtils.getTranslation("resource_grid_layout", context);
        if (translation_text.isEmpty()) translation_text = "Layout";
        tvLayout.setText(translation_text);

        translation_text = NoshUtils.getTranslation("room_column", context);
        if (translation_text.isEmpty()) translation_text = "Room";
        tvRoom.setText(translation_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        // requestWindowFeature has to come before setContentView; the platform throws if a feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside this window does not close the activity, so it can only be left through
        // its own controls.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.manage_resource_view_settings);
        // initial setup
        context = this;
        // Runs after context is assigned, because every getTranslation call passes context.
        localizeViews();

        prefs = NoshListDatabaseHelper.getPreferences(this);

        // look up the buttons
        viewModeButton = findViewById(ResourceIds.view_mode_button);
        roomButton = findViewById(ResourceIds.room_button);
        layoutButton = findViewById(ResourceIds.layout_button);

        // initialize session data
        roomRepository = new RoomRepository(context);
        rooms = roomRepository.getAllRooms();
        layouts = new app.waitlist.ResourceStore(context) .getAllLayouts();
        // 0 stands for no saved room; the block further down replaces it with the first room.
        selectedRoomKey = prefs.getInt("selected_room_key", 0);
        defaultLayoutId = prefs.getLong("default_layout", 0);

        // reload rooms
        roomRepository = new RoomRepository(context);
        rooms = roomRepository.getAllRooms();

        // decide view mode based on application state (default view mode is list)
        if (prefs.getBoolean("is_spatial_view_enabled", false)) {
            // The saved flag defaults to false, so a fresh install shows the list label.
            String translation_text = NoshUtils.getTranslation("navigation_floor", context);
            if (translation_text.isEmpty()) translation_text = "Floor";
            viewModeButton.setText(translation_text);
        } else {
            String translation_text = NoshUtils.getTranslation("resource_toggle_list", context);
            if (translation_text.isEmpty()) translation_text = "List";
            viewModeButton.setText(translation_text);
        }

        // set room according to last saved selection otherwise first room should be default
        if (rooms.size() > 0 && selectedRoomKey == 0) {
            // The room's getStatus() value serves as its key. Example: with no saved key and a
            // first room whose getStatus() is 5, the key becomes 5 and is committed so later
            // screens read the same room.
            selectedRoomKey = ((RoomRatio) rooms.get(0)).getStatus();
            prefs.edit().putInt("selected_room_key", selectedRoomKey).commit();
        }
        RoomRatio selectedRoom = roomRepository.getRoomByPk(selectedRoomKey);
        roomButton.setText(selectedRoom.getRoomName());

        // show default layout if available
        String translation_text = NoshUtils.getTranslation("sort_none", context);
        if (translation_text.isEmpty()) translation_text = "None";
        // Starts as "None" and is replaced only if some layout's getCreatedAt() equals the saved
        // default id.
        layoutButton.setText(translation_text);
        // Every layout is checked; if several match, the last one's name stays on the button.
        for (NamedRecord layout : (ArrayList<NamedRecord>) layouts) {
            if (layout.getCreatedAt() == defaultLayoutId) {
                layoutButton.setText(layout.getName());
                if (layoutButton != null) {
                    layoutButton.setText(layout.getName());
                }
            }
        }

        // listen to spatial view mode
        viewModeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View button)
                    {
                        // display view mode menu
                        final ArrayList data = new ArrayList();
                        String translation_text = NoshUtils.getTranslation("resource_toggle_list", context);
                        if (translation_text.isEmpty()) translation_text = "List";
                        data.add(translation_text);
                        translation_text = NoshUtils.getTranslation("navigation_floor", context);
                        if (translation_text.isEmpty()) translation_text = "Floor";
                        data.add(translation_text);
                        // Converts the saved boolean into a row index so the current mode is
                        // highlighted: true gives 1, false gives 0.
                        int selectedIndex = prefs.getBoolean("is_spatial_view_enabled", false) ? 1 : 0;
                        OptionListAdapter adapter = new OptionListAdapter(context,
                                data,
                                selectedIndex,
                                "grid_list_floor_selection_selectormode");

                        // display popup
                        final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, 0, "");
                        popup.listView.setAdapter(adapter);
                        popup.configure("", 275, 0, false);
                        popup.show(button);

                        // clean up when the popup is dismissed
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Each button tap builds a new popup, so it is released on every
                                // dismissal, whether from a row click or another close.
                                popup.release();
                            }
                        });
                        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                // Choosing Floor does nothing and leaves the popup open unless the
                                // is_platinum preference is true; List can always be chosen.
                                if (position == 1 && !prefs.getBoolean("is_platinum", false) ) {
                                    return;
                                }

                                String translation_text = "";
                                if (position == 0) {
                                    translation_text = NoshUtils.getTranslation("resource_toggle_list", context);
                                    if (translation_text.isEmpty()) translation_text = "List";
                                    // The saved flag is what onCreate and the next popup read to
                                    // pick the label and highlighted row.
                                    prefs.edit().putBoolean("is_spatial_view_enabled", false).commit();
                                } else {
                                    translation_text = NoshUtils.getTranslation("navigation_floor", context);
                                    if (translation_text.isEmpty()) translation_text = "Floor";
                                    prefs.edit().putBoolean("is_spatial_view_enabled", true).commit();
                                }
                                viewModeButton.setText(translation_text);

                                // dismiss the pop up
                                popup.dismiss();
                            }

                        });
                    }
                }
        );

        // listen to room selection
        roomButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View button)
                    {
                        // display all rooms
                        final ArrayList data = new ArrayList();
                        // Parallel to data: the row at a given position has its key at the same
                        // index in ids, stored as a string and parsed back on click.
                        final ArrayList ids = new ArrayList();
                        for (RoomRatio room : (ArrayList<RoomRatio>) rooms) {
                            data.add(String.valueOf(room.getRoomName()));
                            ids.add(String.valueOf(room.getStatus()));
                        }
                        // -1 leaves no row highlighted when no room key is saved or the saved key
                        // matches no room.
                        int selectedIndex = -1;
                        if (prefs.getInt("selected_room_key", 0) > 0) {
                            int i = 0;
                            for (String id : (ArrayList<String>) ids) {
                                // Keys are compared as strings; a saved key of 12 matches the
                                // entry "12". If several match, the last index wins.
                                if (id.equalsIgnoreCase(String.valueOf(prefs.getInt("selected_room_key", 0)))) {
                                    selectedIndex = i;
                                }
                                ++i;
                            }
                        }
                        OptionListAdapter adapter = new OptionListAdapter(context,
                                data,
                                selectedIndex,
                                "");

                        // display popup
                        final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, 0, "");
                        popup.listView.setAdapter(adapter);
                        popup.configure(NoshUtils.getTranslation("rooms_title", context), 275, 0, false);
                        popup.show(button);

                        // clean up when the popup is dismissed
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popup.release();
                            }
                        });
                        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                // select the room clicked
                                selectedRoomKey = Integer.parseInt((String) ids.get(position));

                                // dismiss popup
                                popup.dismiss();

                                // save room
                                prefs.edit().putInt("selected_room_key", selectedRoomKey).commit();

                                // set new room name
                                RoomRatio selectedRoom = roomRepository.getRoomByPk(selectedRoomKey);
                                roomButton.setText(selectedRoom.getRoomName());

                            }

                        });
                    }
                }
        );

        // listen to layout selection
        layoutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View button)
                    {
                        // display all layouts
                        final ArrayList data = new ArrayList();
                        // "None" sits at index 0, which shifts every layout up by one; the
                        // counters below start at 1 for that reason.
                        data.add(NoshUtils.getTranslation("sort_none", context));
                        for (NamedRecord layout : (ArrayList<NamedRecord>) layouts) {
                            data.add(layout.getName());
                        }
                        // Defaults to the "None" row when no layout id above 0 is saved or none
                        // matches.
                        int selectedIndex = 0;
                        if (prefs.getLong("default_layout", 0) > 0) {
                            // Example: if the saved id equals the second layout's getCreatedAt(),
                            // the loop ends with selectedIndex 2.
                            int i = 1;
                            for (NamedRecord layout : (ArrayList<NamedRecord>) layouts) {
                                if (layout.getCreatedAt() == prefs.getLong("default_layout", 0) ) {
                                    selectedIndex = i;
                                }
                                ++i;
                            }
                        }
                        OptionListAdapter adapter = new OptionListAdapter(context,
                                data,
                                selectedIndex,
                                "");

                        // display popup
                        final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, 0, "");
                        popup.listView.setAdapter(adapter);
                        popup.configure(NoshUtils.getTranslation("resource_grid_layout", context), 275, 0, false);
                        popup.show(button);

                        // clean up when the popup is dismissed
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popup.release();
                            }
                        });
                        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                // select the layout clicked
                                defaultLayoutId = 0;
                                // defaultLayoutId was reset to 0 first, so clicking position 0
                                // ("None") matches no layout and keeps it at 0; position 3 picks
                                // the third layout's getCreatedAt().
                                int i = 1;
                                for (NamedRecord layout : (ArrayList<NamedRecord>) layouts) {
                                    if (position == i) {
                                        defaultLayoutId = layout.getCreatedAt();
                                    }
                                    ++i;
                                }

                                // show "none" unless a layout matches below
                                String noneText = NoshUtils.getTranslation("sort_none", context);
                                // Unlike the list entry, the button text falls back to "None" when
                                // the translation is empty.
                                layoutButton.setText(noneText.isEmpty() ? "None" : noneText);

                                // set new layout name
                                for (NamedRecord layout : (ArrayList<NamedRecord>) layouts) {
                                    // The name is found by id match, not by the clicked position.
                                    if (layout.getCreatedAt() == defaultLayoutId) {
                                        layoutButton.setText(layout.getName());
                                        if (layoutButton != null) {
                                            layoutButton.setText(layout.getName());
                                        }
                                    }
                                }

                                // dismiss popup
                                popup.dismiss();

                                // save layout key
                                prefs.edit().putLong("default_layout", defaultLayoutId).commit();
                            }

                        });
                    }
                }
        );

        // start spatial grid layout
        RelativeLayout nextOption = findViewById(ResourceIds.edit_layout_row);
        // The click handler is attached only when the layout contains the edit row.
        if (nextOption != null) {
            nextOption.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Reads the fields when the row is clicked, so room and layout choices
                            // made earlier in the popups are passed along.
                            Intent nav = new Intent(context, SpatialModular.class);
                            nav.putExtra("selected_room_id", selectedRoomKey);
                            nav.putExtra("selected_layout_id", defaultLayoutId);
                            // Started with request code 64 so its result is delivered back to this
                            // activity.
                            startActivityForResult(nav, 64);
                        }
                    }
            );
        }
    }

}
