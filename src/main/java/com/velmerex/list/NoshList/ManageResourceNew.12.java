package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.ItemSelectionDialog;
import app.adapters.OptionListAdapter;
import app.adapters.ScheduleAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;
import java.util.List;

public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener,ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

   String searchText;
   Context context;
   private int roomCount;
   int callerMode;
   private int selectedSizeType;
   int selectedLayoutType;
   int defaultMode;
   private RecyclerView listView;
   private RecyclerView gridView;
   private RelativeLayout floorContainer;
   TextView floorLabel;
   private String rankBy;
   private String currentLayoutName;
   private ResourceRepository resourceStore;
   private RoomRepository dataSource;
   private ZoomLayout zoomLayout;
   private float defaultZoom;
   private RadioButton defaultRadio;
   private RadioGroup floorGroup;
   private RadioGroup sortRadioGroup;
   private RadioGroup gridGroup;
   private ResourceItem selectedResource;
   private List items;
   private TextView countText;
   TextView headerText;
   private TextView emptyText2;
   private ArrayList selectedItems;
   private boolean spatialViewEnabled;
   private boolean gridViewEnabled;
   private TextView layoutEditText;
   private TextView assignmentView;
   private ResourceStatus currentFilter;
   private String assignmentLabel;
   SharedPreferences prefs;

   private boolean gridInitialized = false;
   private boolean floorInitialized = false;
   private ScheduleAdapter listPresenter;


    private void promptAddRoom() {
        // Prompts only when a room is stored in roomCount but none exist any more; otherwise the
        // room label becomes a picker. Room lists are re-read on every tap so additions made in
        // settings show up.
        if (this.dataSource.getAllRooms().size() <= 0 && this.roomCount > 0) {
            new AlertDialog.Builder(this.context).setTitle("You must add a room to continue. Add Room?")
                    .setPositiveButton(NoshUtils.getTranslation("toggle_no", this.context), new DialogInterface.OnClickListener() {

                        // Declining falls back to the grid view without a room.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // zoomLayout is read only once the floor view has been set up; the
                            // current zoom is saved so it can be restored as the default on
                            // return.
                            if(floorInitialized) {
                                defaultZoom = zoomLayout.getZoom();
                                prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).apply();
                            }
                            assignmentView.setText(assignmentLabel);
                            assignmentView.setOnClickListener(null);
                            LinearLayout floorView = findViewById(ResourceIds.floor_layout);
                            RelativeLayout gridLayoutView = findViewById(ResourceIds.grid_layout);
                            // roomCount 0 means no room. It is saved under selected_room_key
                            // below, and the picker ignores keys of 0 or less.
                            roomCount = 0; String gridLabel = NoshUtils.getTranslation("resource_toggle_grid", context); if(gridLabel.isEmpty()) { gridLabel = "Grid"; }
                            countText.setText(gridLabel);
                            selectedResource = null;
                            refreshAdapters();
                            gridViewEnabled = true;
                            spatialViewEnabled = false;
                            prefs.edit().putBoolean("is_grid_view_enabled", gridViewEnabled).apply();
                            prefs.edit().putBoolean("is_spatial_view_enabled", spatialViewEnabled).apply();
                            prefs.edit().putInt("selected_room_key", roomCount).apply();
                            floorLabel.setVisibility(View.GONE);
                            floorView.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            floorContainer.setVisibility(View.GONE);
                            gridLayoutView.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            headerText.setVisibility(View.VISIBLE);
                            // The first switch builds the grid. Later switches only reload tables,
                            // posted 20 ms later so they run after this dialog callback returns.
                            if(!gridInitialized) {
                                refreshSortLabel();
                                refreshTables(true);
                                setupGridView();
                            }
                            else
                            {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshTables(true);
                                    } }, 20 );
                            }
                        }
                    })
                    .setNegativeButton(NoshUtils.getTranslation("toggle_yes", this.context), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the zoom before leaving for settings, as the other button
                            // does.
                            if(floorInitialized) {
                                defaultZoom = zoomLayout.getZoom();
                                prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).apply();
                            }
                            Intent resourceIntent = new Intent(context, RoomsSettings.class);
                            // Request code 106 marks this launch when its result comes back to the
                            // activity.
                            startActivityForResult(resourceIntent, 106);
                        }
                    }).show();
        } else {
            if (this.roomCount > 0) {
                RoomRatio room = this.dataSource.getRoomByPk(this.roomCount);
                assignmentView.setText(Html.fromHtml("<u>" + room.getRoomName() + "</u>"));
            }

            assignmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // names and keys are filled in the same order, so a row index in the popup
                    // picks the matching key.
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<RoomRatio> totalNames = (ArrayList<RoomRatio>) dataSource.getAllRooms();
                    for (RoomRatio totalName : totalNames) {
                        String name = String.valueOf(totalName.getRoomName());
                        names.add(name);
                        // The key is each room's getStatus value. It is later passed to
                        // Integer.parseInt, so a non-numeric value throws there.
                        keys.add(String.valueOf(totalName.getStatus()));
                    }
                    prefs = NoshListDatabaseHelper.getPreferences(context);
                    int curPosition = 0;
                    // Stays -1 when no room is stored or none matches. The loop does not stop
                    // early, so with duplicate keys the last match wins.
                    int position = -1;
                    if (prefs.getInt("selected_room_key", 0) > 0) {
                        for (String key : keys) {
                            if (key.equalsIgnoreCase(String.valueOf(prefs.getInt("selected_room_key", 0))))
                                position = curPosition;
                            curPosition++;
                        }
                    }
                    OptionListAdapter adapter = new OptionListAdapter(context, names, position, "");
                    ListPopup popup = ListPopup.create(context, LayoutIds.room_popup, 0, "");
                    popup.listView.setAdapter(adapter);
                    popup.show(NoshUtils.getTranslation("rooms_title", context), 275, 0, false);

                    // The add label may be absent from the inflated layout, hence the null check.
                    TextView addText = popup.contentView.findViewById(ResourceIds.popup_add_label); // Shared popup add label.
                    if (addText != null) {
                        addText.setVisibility(View.VISIBLE);
                        addText.setText(NoshUtils.getTranslation("add_new", context));
                        addText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View addTapped) {
                                popup.dismiss();
                                openRoomsSettings();
                            }
                        });
                    }
                    popup.showAsDropDown(view);
                    // Forwards dismissal to the popup's own cleanup, whether through a row, the
                    // add label or an outside tap.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.onDismissed();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            // This position is the tapped row and shadows the preselection index
                            // above.
                            roomCount = Integer.parseInt(keys.get(position));
                            popup.dismiss();
                            // Only a non-positive callerMode saves the choice; otherwise the
                            // change lasts only for this screen.
                            if(callerMode <= 0) {
                                prefs.edit().putInt("selected_room_key", roomCount).apply();
                            }
                            RoomRatio room = dataSource.getRoomByPk(roomCount);
                            assignmentView.setText(Html.fromHtml("<u>" + room.getRoomName() + "</u>"));
                            // Adapters are refreshed before the layout is rebuilt for the new
                            // room.
                            refreshAdapters();
                            setupLayout();
                        }
                    });
                }
            });
        }
    }

  /**
   * Reloads sort settings from preferences and maps selectedLayoutType to a grouping name and a
   * label. Types come in pairs: even-odd such as 0/1, 2/3 and 4/5 differ only in the name-or-time
   * label. Values outside 0 to 10 keep the alphabetical label and "none".
   */
  private void refreshSortLabel() {
        defaultMode = prefs.getInt("default_mode", 2);
        selectedSizeType = prefs.getInt("selected_size_type", 1);
        selectedLayoutType = prefs.getInt("selected_sort_type", 0);
        searchText = prefs.getString("new_sorting_type", "asc");
        rankBy = prefs.getString("new_rank_by", "name");
        currentLayoutName = "none";
        // Any previously built item list is dropped here.
        items = new ArrayList<>();
        String sortLabel = NoshUtils.getTranslation("sort_abc", this.context);
        if (this.selectedLayoutType == 0) {
            this.currentLayoutName = "none";
        } else if (this.selectedLayoutType == 1) {
            this.currentLayoutName = "none";
            sortLabel = NoshUtils.getTranslation("sort_time", this.context);
        } else if (this.selectedLayoutType == 2) {
            this.currentLayoutName = "size";
            sortLabel = NoshUtils.getTranslation("sort_size_abc", this.context);
        } else if (this.selectedLayoutType == 3) {
            this.currentLayoutName = "size";
            sortLabel = NoshUtils.getTranslation("sort_size_time", this.context);
        } else if (this.selectedLayoutType == 4) {
            this.currentLayoutName = "status";
            sortLabel = NoshUtils.getTranslation("sort_status_abc", this.context);
        } else if (this.selectedLayoutType == 5) {
            this.currentLayoutName = "status";
            sortLabel = NoshUtils.getTranslation("sort_status_time", this.context);
        } else if ((this.selectedLayoutType == 6) || (this.selectedLayoutType == 7)) {
            this.currentLayoutName = "group";
            sortLabel = NoshUtils.getTranslation("edit_layout_section", this.context);
            if (this.rankBy.equalsIgnoreCase("groups")) {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("display_groups", this.context);
            } else if (this.rankBy.equalsIgnoreCase("people")) {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("display_people", this.context);
            } else if (this.rankBy.equalsIgnoreCase("open")) {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("status_green_default", this.context);
            } else {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("edit_layout_name", this.context);
            }
        } else if (this.selectedLayoutType == 8) {
            this.currentLayoutName = "none";
            sortLabel = NoshUtils.getTranslation("sort_notes", this.context);
        } else if ((this.selectedLayoutType == 9) || (this.selectedLayoutType == 10)) {
            this.currentLayoutName = "server";
            // An empty translation falls back to the literal "Server", as "Grid" does in the room
            // prompt.
            sortLabel = NoshUtils.getTranslation("lbl_server", this.context); if(sortLabel.isEmpty()) { sortLabel = "Server"; }
            if (this.rankBy.equalsIgnoreCase("groups")) {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("display_groups", this.context);
            } else if (this.rankBy.equalsIgnoreCase("people")) {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("display_people", this.context);
            } else if (this.rankBy.equalsIgnoreCase("lasttime")) {
                // "lasttime" is the only server suffix without a translation key.
                sortLabel = sortLabel + " - " + "Last Time";
            } else {
                sortLabel = sortLabel + " - " + NoshUtils.getTranslation("edit_layout_name", this.context);
            }
        }
        // The label is applied through ResourceViewSetupRunnable after 500 ms rather than set
        // directly.
        new Handler().postDelayed(new ResourceViewSetupRunnable(this, sortLabel), 500);
    }

}
