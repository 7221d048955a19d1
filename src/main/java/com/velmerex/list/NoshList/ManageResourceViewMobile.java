/*
 * Runs a mobile screen that shows a venue's resources either as a sortable list or as a zoomable
 * floor plan of tables and drawn shapes. Staff pick one or several resources to change status,
 * clear them, add or move parties, or serve the next waiting party. onCreate calls initViews,
 * which reads preferences and wires the controls; then either the list path (setupRecyclerView,
 * reloadPartyList) or the floor path (showFloorPlan, drawTables) fills the view. Both paths share
 * the selection fields, which updateSelectionPanel shows and clearSelection resets. Results from
 * started activities arrive in onActivityResult by request code, and a broadcast receiver plus a
 * one-minute timer trigger refreshes.
 */
package com.velmerex.list.NoshList;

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
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.AppConstants.ResourceStatusColor;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.otaliastudios.zoom.ZoomLayout;

import app.resources.AnimationIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import app.adapters.OptionListAdapter;
import app.adapters.ResourceAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import app.waitlist.FloorShape;
import app.waitlist.LayoutElementStore;
import app.waitlist.NamedRecord;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Notification2;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.TablePlacement;
import app.waitlist.WaitlistEntry;

import app.util.ShapeLabelView;
import app.util.ShapeLabelView2;

import app.waitlist2.ListPopup;

import analytics.AppLogger;

/**
 * Hosts both view modes and receives row taps and long-presses from ResourceAdapter through
 * onItemClick3 and onItemLongClick. Room, layout, view mode, zoom and sort order are read from
 * shared preferences and written back to them, so the screen reopens in the state last chosen.
 */
public class ManageResourceViewMobile extends Activity implements ResourceAdapter.OnItemClickListener, ResourceAdapter.OnItemLongClickListener {

    private Button statusButton;
    private TextView selectionLabel;
    private TextView currentTimeLabel;
    private TextView nextCustomerLabel;
    /**
     * Scratch span that updateSelectionPanel and the view menu each rebuild before setting it on a
     * label; it holds whichever label was built most recently.
     */
    private Spannable spannableLabel;
    private ImageView clearIcon;
    private ImageView addPartyIcon;
    private ImageView moveIcon;

    /**
     * Backing list handed to ResourceAdapter in setupRecyclerView. reloadPartyList clears and
     * refills this same object rather than replacing it, so the adapter and indexOfResource share
     * one list, and row positions from adapter callbacks index into it.
     */
    private List partyList;
    private ResourceAdapter partyAdapter;

    private TextView headerLabel;
    private RecyclerView recyclerView;

    private Context context;
    /**
     * Room key, compared with RoomRatio.getStatus(). 0 means no room has been chosen, and
     * showFloorPlan and the menus then fall back to the first room. Persisted under
     * selected_room_key.
     */
    private int selectedRoomId;
    /**
     * Layout key, compared with NamedRecord.getCreatedAt(). 0 matches the 'none' entry of the
     * layout picker. Persisted as default_layout and narrowed to int when passed to the shape
     * stores.
     */
    private long selectedLayoutId;
    /**
     * Mirrors the is_spatial_view_enabled preference and decides, at every refresh point, whether
     * showFloorPlan or reloadPartyList runs. It is forced to false whenever no rooms exist.
     */
    private boolean spatialViewEnabled;
    private int floorTextSize;
    private String floorTableInfo, floorLayoutColors, minutesLabel, selectionColorMode;
    /**
     * zoomLevel is the persisted ZoomLayout zoom. contentWidth and contentHeight are the floor
     * plan size in pixels, computed by showFloorPlan and passed to the stores so placements are
     * scaled to it. density is the display density used to pad the drawn shapes.
     */
    private float zoomLevel, density, contentWidth, contentHeight;

    /**
     * Spinner position that indexes sortOptions and picks the sort key in reloadPartyList;
     * persisted as mobile_list_view_sort. setupSortSpinner treats the value 100 as position 1.
     */
    private int sortMode;
    private String[] sortOptions;
    /**
     * Lazy-initialisation flags. listReady guards setupRecyclerView and floorReady guards
     * setupHeaderViews, so each runs at most once however often the view mode flips.
     */
    private boolean listReady, floorReady;

    private ResourceRepository dataStore;
    private RoomRepository roomStore;

    private RelativeLayout loadingOverlay, backdropLayout, floorPlanContainer, footerLayout, floorPlanLayout;

    /**
     * Multi-select state. selectedResources holds the items and selectedIds their getPosition()
     * values, in the same order. Every add and remove in this class touches both lists, which lets
     * code fetch the newest item with selectedResources.get(selectedIds.size() - 1). A non-empty
     * selectedIds means multi-select is active.
     */
    private ArrayList selectedResources;
    private ArrayList selectedIds;
    /**
     * Single-select state. It is set to null whenever multi-select starts, so only one of the two
     * selection forms is in use at a time.
     */
    private ResourceItem selectedResource;
    /**
     * Status whose value is 0. It is looked up once in initViews and applied when resources are
     * cleared.
     */
    private ResourceStatus defaultStatus;

    private ZoomLayout zoomLayout;
    private ScaleGestureDetector scaleDetector;
    /**
     * Kept in a field so that showFloorPlan can remove the previous listener before it adds a new
     * one on each call.
     */
    private View.OnLayoutChangeListener zoomLayoutListener;

    private SharedPreferences prefs;
    private ArrayList rooms, layouts;
    private TextView roomSelectorLabel, layoutSelectorLabel, viewToggleLabel;
    private TextView spatialButton;
    /**
     * Set to the view-menu button when that menu opens. The room, layout and view pickers then
     * anchor on it and show 'Label: current value' titles instead of plain ones.
     */
    private View anchorView;

    private ImageButton viewMenuButton;


    private ImageButton wifiWarningButton;
    private BroadcastReceiver wifiReceiver;

    private PopupWindow newPartyPopup;
    /**
     * Static, so it is shared by every instance. showNewPartyPopup assigns a fresh Handler on each
     * call, and both onDestroy and the popup's open action remove dismissRunnable from it.
     */
    private static Handler dismissHandler;
    private Runnable dismissRunnable;
    /**
     * Fires every 60 seconds, after a first delay of 60 seconds, to refresh the current view;
     * onDestroy cancels it.
     */
    private Timer refreshTimer;
    /**
     * Set to 0 in onCreate. drawTables' long-press handler redraws the floor when it is 1, and
     * uses highlight style 5 instead of 2 when it is above 1.
     */
    private int multiSelectMode;

    /**
     * Watches pinch gestures on the floor plan only to remember the final zoom; the ZoomLayout
     * does the zooming itself.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The zoom read after the gesture is clamped to the range 0.5–2.5 before it is saved.
            // A pinch ending at 3.1 stores 2.5, and one ending at 0.3 stores 0.5. Only the stored
            // value is clamped; the layout's current zoom stays as it is.
            float newScale = zoomLayout.getZoom();
            if (newScale < 0.5) {
                newScale = 0.5f;
            }

            if (newScale > 2.5) {
                newScale = 2.5f;
            }
            zoomLevel = newScale;
            // Saved so that the next showFloorPlan or drawTables call restores the same zoom
            // through zoomTo.
            prefs.edit().putFloat("default_zoom_level", zoomLevel).apply();
        }
    }


    /**
     * Writes status to selectedResource, saves it, refreshes the current view and then clears the
     * selection. A status with a value of 0 or less first asks for confirmation when the
     * resource's primary party holds it (getTakenResource); in that case the party is checked off
     * before anything else happens. Callers must provide a non-null selectedResource.
     */
    private void applyStatus(ResourceStatus status) {
        // Only clearing statuses (value 0 or below) can need the confirmation step; positive
        // statuses always go straight to the save below.
        if (status.getValue() <= 0) {
            WaitlistEntry resource = selectedResource.getPrimaryRef();
            if (resource != null && resource.getTakenResource()) {
                // The 'No' label sits on the positive button and 'Yes' on the negative one, so the
                // confirmed action lives in the negative-button listener. Every confirmation
                // dialog in this class uses the same arrangement.
                new AlertDialog.Builder(context)
                        .setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
                        .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                        .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int id) {
                                dataStore.checkOffResource(selectedResource);
                                // A value of exactly 0 stops after checkOffResource and does not
                                // write the status itself. A negative value also stores the new
                                // status, stamps both the modified and the status-change dates,
                                // and saves.
                                if (status.getValue() == 0) {
                                    Handler mHandler = new Handler();
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (spatialViewEnabled) {
                                                showFloorPlan("yes");
                                            } else {
                                                reloadPartyList();
                                            }
                                        }
                                    });
                                    clearSelection();
                                } else {
                                    selectedResource.setPlaceStatus(status);
                                    selectedResource.setStatusId(status.getResourceStatusId());
                                    Date modifiedDate = new Date();
                                    selectedResource.setModifiedDate(modifiedDate);
                                    selectedResource.setStatusChangeDate(new Date());
                                    dataStore.saveOrUpdateResource(selectedResource);
                                    Handler mHandler = new Handler();
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (spatialViewEnabled) {
                                                showFloorPlan("yes");
                                            } else {
                                                reloadPartyList();
                                            }
                                        }
                                    });
                                    clearSelection();
                                }
                            }
                        })
                        .show();
                // Returning here leaves all saving to the dialog. Without it, the status would be
                // written at once below, before the user answers.
                return;
            }
        }
        selectedResource.setPlaceStatus(status);
        selectedResource.setStatusId(status.getResourceStatusId());
        Date modifiedDate = new Date();
        selectedResource.setModifiedDate(modifiedDate);
        selectedResource.setStatusChangeDate(new Date());
        dataStore.saveOrUpdateResource(selectedResource);
        // The refresh is posted to the main looper instead of running inline. clearSelection posts
        // its own runnable next, so the view reloads first and the selection is reset in the
        // following message.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (spatialViewEnabled) {
                    showFloorPlan("yes");
                } else {
                    reloadPartyList();
                }
            }
        });
        clearSelection();
    }

    /**
     * Finds an item's row index in partyList by comparing getPosition() values rather than object
     * identity, so a freshly reloaded copy of the same resource still matches. Returns -1 for null
     * or when nothing matches. Example: rows with positions [3, 8, 12] and an item with position 8
     * give 1.
     */
    private int indexOfResource(ResourceItem item) {
        if (item != null) {
            int pos = 0;
            for (Object o : partyList) {
                ResourceItem toCheck = (ResourceItem) o;
                if (toCheck.getPosition() == item.getPosition()) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    /**
     * Pixel height the floor plan cannot use: the status bar plus the navigation bar, both read
     * from platform dimensions, plus the footer's layout height. Example: 63 + 126 + 150 gives
     * 339, which showFloorPlan subtracts from the screen height.
     */
    private int getSystemBarsHeight() {
        int totalHeight = 0;
        // getIdentifier returns 0 when the resource does not exist, so each bar adds height only
        // when its dimension is found.
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            totalHeight += context.getResources().getDimensionPixelSize(statusBarId);
        }
        int navigationBarId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarId > 0) {
            totalHeight += context.getResources().getDimensionPixelSize(navigationBarId);
        }
        // Reads footerLayout, which onCreate looks up before initViews. showFloorPlan can run from
        // inside initViews, so that order must stay.
        totalHeight += footerLayout.getLayoutParams().height;
        return totalHeight;
    }

    /**
     * Resets all selection state and hides the bottom panel. The work is posted, so it runs after
     * UI messages already queued, such as a refresh posted just before. In list mode the
     * highlighted rows are notified so the adapter redraws them unselected; on the floor plan the
     * whole plan is redrawn instead.
     */
    private void clearSelection() {

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                loadingOverlay.setVisibility(View.GONE);

                if (spatialViewEnabled) {
                    // The spatial flag is set but there are no rooms to draw, so the list rows are
                    // handled as in list mode.
                    if (rooms.size() == 0) {
                        if (selectedIds.size() > 0) {
                            for (ResourceItem resource : ((ArrayList<ResourceItem>) selectedResources)) {
                                partyAdapter.notifyItemChanged(indexOfResource(resource));
                            }

                        } else if (selectedResource != null) {
                            partyAdapter.notifyItemChanged(indexOfResource(selectedResource));
                        }

                        selectedResource = null;
                        selectedResources.clear();
                        selectedIds.clear();
                    } else {
                        // The selection is cleared before drawTables runs, so every table is drawn
                        // with selection type 0.
                        selectedResources.clear();
                        selectedIds.clear();
                        selectedResource = null;
                        drawTables();
                    }
                } else {
                    // In multi-select, each previously selected row is notified after its current
                    // index is looked up again.
                    if (selectedIds.size() > 0) {
                        for (ResourceItem resource : ((ArrayList<ResourceItem>) selectedResources)) {
                            partyAdapter.notifyItemChanged(indexOfResource(resource));
                        }
                    } else {
                        partyAdapter.notifyItemChanged(indexOfResource(selectedResource));
                    }
                    selectedResource = null;
                    selectedResources.clear();
                    selectedIds.clear();
                }
            }
        });

    }

    private void setupHeaderViews() {
        // Optional header controls: each is looked up and wired only if the layout contains it.
        // showFloorPlan calls this method once, on its first run.
        roomSelectorLabel = findViewById(ResourceIds.room_selector);
        if (roomSelectorLabel != null) {
            roomSelectorLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View anchor;
                    boolean fromMenu;
                    // When the picker is opened from the view menu in floor mode, it anchors on
                    // the menu button and its title shows the current room with an 'add' action.
                    // Otherwise it anchors on the tapped label.
                    if (anchorView != null && spatialViewEnabled == true) {
                        anchor = anchorView;
                        fromMenu = true;
                    } else {
                        anchor = v;
                        fromMenu = false;
                    }
                    ArrayList list = new ArrayList<String>();
                    ArrayList list2 = new ArrayList<String>();
                    // Rooms are read again on every open, so rooms added in settings appear. list
                    // holds the display names and list2 the matching keys as strings, index for
                    // index.
                    rooms = roomStore.getAllRooms();
                    for (RoomRatio room : (ArrayList<RoomRatio>) rooms) {
                        list.add(String.valueOf(room.getRoomName()));
                        list2.add(String.valueOf(room.getStatus()));
                    }

                    int currentIndex = -1;

                    // Highlights the row whose key equals the saved room key. Example: room keys
                    // 4, 7 and 9 with saved key 7 give currentIndex 1. With no saved key (0),
                    // currentIndex stays -1.
                    if (prefs.getInt("selected_room_key", 0) > 0) {
                        int index2 = 0;
                        for (String roomId : (ArrayList<String>) list2) {
                            if (roomId.equalsIgnoreCase(String.valueOf(prefs.getInt("selected_room_key", 0)))) {
                                currentIndex = index2;
                            }
                            index2++;
                        }
                    }

                    OptionListAdapter adapter = new OptionListAdapter(context, list, currentIndex, "");

                    String selectedLabel;
                    String actionLabel;

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");
                    popup.listView.setAdapter(adapter);
                    if (fromMenu) {
                        // Falls back to the first room's key when none is chosen. This fallback
                        // only feeds the title and is not saved here.
                        if (rooms.size() > 0 && selectedRoomId == 0) {
                            selectedRoomId = ((RoomRatio) rooms.get(0)).getStatus();
                        }
                        RoomRatio selectedRoom = roomStore.getRoomByPk(selectedRoomId);
                        String lbl = NoshUtils.getTranslation("room_column", context);
                        selectedLabel = lbl.isEmpty() ? "Room" : lbl;
                        selectedLabel += ": " + selectedRoom.getRoomName();
                        actionLabel = NoshUtils.getTranslation("add_button", context);
                    } else {
                        selectedLabel = NoshUtils.getTranslation("rooms_title", context);
                        actionLabel = NoshUtils.getTranslation("add_new", context);
                    }
                    popup.configure(selectedLabel, 275, 0, false);

                    // The header action button, when the popup layout has one, closes the picker
                    // and opens room settings under request code 106.
                    TextView header_button2 = popup.contentView.findViewById(ResourceIds.header_action);
                    if (header_button2 != null) {
                        header_button2.setVisibility(View.VISIBLE);
                        header_button2.setText(actionLabel);
                        header_button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.dismiss();

                                // Open "Edit Rooms".
                                openRoomsSettings();
                            }
                        });
                        TextView header_text2 = popup.contentView.findViewById(ResourceIds.header_title);
                        // Moves the title from centred to the start side of the action button and
                        // stretches it, so a long title does not overlap the button.
                        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) header_text2.getLayoutParams();
                        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        textParams.addRule(RelativeLayout.START_OF, ResourceIds.header_action);
                        textParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        header_text2.setLayoutParams(textParams);
                    }
                    popup.show(anchor);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // release runs on every dismissal, including after an item is picked,
                            // so each popup instance is used only once.
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView p, View v, int pos, long id) {
                            // Row index pos maps into list2, so the key is parsed from the string
                            // form built above. The choice is saved, the label is underlined with
                            // the room's name, and the floor is redrawn with its selection reset.
                            selectedRoomId = Integer.parseInt((String) list2.get(pos));
                            popup.dismiss();

                            prefs.edit().putInt("selected_room_key", selectedRoomId).apply();
                            RoomRatio selectedRoom = roomStore.getRoomByPk(selectedRoomId);
                            roomSelectorLabel.setText(Html.fromHtml("<u>" + selectedRoom.getRoomName() + "</u>"));
                            //   Load floor plan based on the roomId.
                            showFloorPlan("yes");
                        }
                    });
                }
            });
        }

        // The layout label shows the translated 'Layout' fallback until a layout whose
        // getCreatedAt() equals selectedLayoutId is found. If several match, the last one wins.
        layoutSelectorLabel = findViewById(ResourceIds.layout_selector);
        if (layoutSelectorLabel != null) {
            String defaultLabel = NoshUtils.getTranslation("resource_grid_layout", context);
            defaultLabel = defaultLabel.isEmpty() ? "Layout" : defaultLabel;
            layoutSelectorLabel.setText(Html.fromHtml("<u>" + defaultLabel + "</u>"));
            for (NamedRecord record : (ArrayList<NamedRecord>) layouts) {
                if (record.getCreatedAt() == selectedLayoutId) {
                    layoutSelectorLabel.setText(record.getName());
                    if (layoutSelectorLabel != null) {
                        layoutSelectorLabel.setText(Html.fromHtml("<u>" + record.getName() + "</u>"));
                    }
                }
            }
            layoutSelectorLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View anchor;
                    boolean fromMenu;
                    if (anchorView != null && spatialViewEnabled == true) {
                        anchor = anchorView;
                        fromMenu = true;
                    } else {
                        anchor = v;
                        fromMenu = false;
                    }
                    ArrayList list = new ArrayList<String>();
                    list.add(NoshUtils.getTranslation("sort_none", context));
                    // Picker row 0 is the 'none' entry, and layout i sits at row i + 1. Example:
                    // layouts with keys 11 and 22 and saved key 22 give currentIndex 2. A saved
                    // key of 0 keeps row 0 highlighted.
                    long currentLayoutId = prefs.getLong("default_layout", 0);
                    for (Object o : layouts) {
                        NamedRecord record = (NamedRecord) o;
                        list.add(record.getName());
                    }
                    int currentIndex = 0;
                    if (currentLayoutId > 0) {
                        int index2 = 1;
                        for (NamedRecord section_i : (ArrayList<NamedRecord>) layouts) {
                            if (section_i.getCreatedAt() == currentLayoutId) {
                                currentIndex = index2;
                            }
                            index2++;
                        }
                    }
                    OptionListAdapter adapter = new OptionListAdapter(context, list, currentIndex, "");
                    String selectedLabel;

                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");
                    popup.listView.setAdapter(adapter);

                    if (fromMenu) {
                        //    show layout label
                        String selectedLayoutTitle = NoshUtils.getTranslation("sort_none", context);
                        selectedLayoutTitle = selectedLayoutTitle.isEmpty() ? "None" : selectedLayoutTitle;
                        for (NamedRecord record : (ArrayList<NamedRecord>) layouts) {
                            if (record.getCreatedAt() == selectedLayoutId) {
                                selectedLayoutTitle = record.getName();
                            }
                        }

                        String lbl = NoshUtils.getTranslation("resource_grid_layout", context);
                        selectedLabel = lbl.isEmpty() ? "Layout" : lbl;

                        selectedLabel += ": " + selectedLayoutTitle;

                    } else {
                        selectedLabel = NoshUtils.getTranslation("resource_grid_layout", context);
                    }
                    popup.configure(selectedLabel, 275, 0, false);

                    popup.show(anchor);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView p, View v, int pos, long id) {
                            // Maps the picked row back to a layout key with the same offset: row 0
                            // leaves selectedLayoutId at 0, and row 2 picks the second layout. The
                            // label changes only when a layout matches, so choosing 'none' keeps
                            // the previous label text.
                            selectedLayoutId = 0;
                            int index = 1;
                            for (NamedRecord layoutRecord : (ArrayList<NamedRecord>) layouts) {
                                if (pos == index) {
                                    selectedLayoutId = layoutRecord.getCreatedAt();
                                }
                                index++;
                            }
                            for (NamedRecord layoutRecord : (ArrayList<NamedRecord>) layouts) {
                                if (layoutRecord.getCreatedAt() == selectedLayoutId) {
                                    layoutSelectorLabel.setText(layoutRecord.getName());
                                    if (layoutSelectorLabel != null) {
                                        layoutSelectorLabel.setText(Html.fromHtml("<u>" + layoutRecord.getName() + "</u>"));
                                    }
                                }
                            }
                            popup.dismiss();

                            // Saved before the redraw, so drawTables' shape queries and later
                            // launches read the new layout.
                            prefs.edit().putLong("default_layout", selectedLayoutId).apply();
                            //   Reload floor plan based on the layoutId.
                            showFloorPlan("yes");
                        }
                    });
                }
            });
        }

        spatialButton = findViewById(ResourceIds.spatial_edit);
        if (spatialButton != null) {
            spatialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the floor editor for the current room and layout. Its return arrives
                    // under request code 64, which reloads layouts and rooms.
                    Intent spintent = new Intent(context, SpatialModular.class);
                    spintent.putExtra("selected_room_id", selectedRoomId);
                    spintent.putExtra("selected_layout_id", selectedLayoutId);
                    startActivityForResult(spintent, 64);
                }
            });
        }
    }

    /**
     * Builds the screen's state and controls. It reads preferences, loads rooms, layouts and the
     * clearing status, finds the views, wires the selection panel buttons, sort spinner, view
     * toggle, new-party popup, broadcast receiver and refresh timer, and draws the floor plan when
     * floor mode is on. It must run after setContentView and after footerLayout has been found.
     */
    private void initViews() {

        context = this;
        Context applicationContext = getApplicationContext();
        prefs = NoshListDatabaseHelper.getPreferences(applicationContext);
        spatialViewEnabled = prefs.getBoolean("is_spatial_view_enabled", false);
        selectedResources = new ArrayList();
        selectedIds = new ArrayList();
        selectedResource = null;

        // Order matters: index i is the spinner position, the sortMode value and the case in
        // reloadPartyList's switch, so inserting an entry shifts all three.
        sortOptions = new String[8];
        sortOptions[0] = NoshUtils.getTranslation("sort_abc", context);
        sortOptions[1] = NoshUtils.getTranslation("sort_time", context);
        sortOptions[2] = NoshUtils.getTranslation("sort_size_abc", context);
        sortOptions[3] = NoshUtils.getTranslation("sort_size_time", context);
        sortOptions[4] = NoshUtils.getTranslation("sort_status_abc", context);
        sortOptions[5] = NoshUtils.getTranslation("sort_status_time", context);
        sortOptions[6] = NoshUtils.getTranslation("sort_section_abc", context); // Sort by section (abc).
        sortOptions[7] = NoshUtils.getTranslation("sort_section_time", context); // Sort by section (time).

        // The status with value 0 serves as the 'cleared' status that the clear button applies.
        defaultStatus = (new ResourceStatusStore(context)).findByStatusValue(0);
        selectedRoomId = prefs.getInt("selected_room_key", 0);
        selectedLayoutId = prefs.getLong("default_layout", 0);

        viewMenuButton = findViewById(ResourceIds.view_menu_button);

        roomStore = new RoomRepository(context);
        rooms = roomStore.getAllRooms();
        // Floor mode cannot run without a room, so it is switched off and the preference rewritten
        // before anything tries to draw.
        if (rooms.size() <= 0) {
            spatialViewEnabled = false;
            prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
        }

        ResourceStore layoutRepo = new ResourceStore(context);
        layouts = layoutRepo.getAllLayouts();

        headerLabel = findViewById(ResourceIds.header_label);
        recyclerView = findViewById(ResourceIds.resource_list);
        loadingOverlay = findViewById(ResourceIds.selection_panel);
        backdropLayout = findViewById(ResourceIds.selection_backdrop);
        statusButton = findViewById(ResourceIds.status_button);
        selectionLabel = findViewById(ResourceIds.selection_label);
        clearIcon = findViewById(ResourceIds.clear_icon);
        addPartyIcon = findViewById(ResourceIds.add_party_icon);
        moveIcon = findViewById(ResourceIds.move_icon);
        currentTimeLabel = findViewById(ResourceIds.current_time_label);
        nextCustomerLabel = findViewById(ResourceIds.next_customer_label);

        // Store for resources, used both for list queries and for every status change made on this
        // screen.
        dataStore = new ResourceRepository(applicationContext);
        sortMode = prefs.getInt("mobile_list_view_sort", 0);

        partyList = new ArrayList();

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResourceItem resource;
                // In multi-select, the resource added most recently supplies the current status
                // shown to the picker; otherwise the single selection supplies it.
                if (selectedIds.size() > 0) {
                    resource = (ResourceItem) selectedResources.get(selectedIds.size() - 1);
                } else {
                    resource = selectedResource;
                }
                Intent it = new Intent(context, StatusSelector.class);
                it.putExtra("status", resource.getPlaceStatus().getValue());
                // Request code 1. onActivityResult applies the returned status either to every
                // selected resource or to the single one.
                startActivityForResult(it, 1);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing in multi-select: after confirmation, every selected resource gets
                // defaultStatus in one store call. The count fills the message; with three tables
                // selected, [number_of_places] becomes 3.
                if (selectedIds.size() > 0) {
                    String message = NoshUtils.getTranslation("resources_clear_message", context).replace("[number_of_places]", String.valueOf(selectedIds.size()));
                    new AlertDialog.Builder(context)
                            .setTitle(NoshUtils.getTranslation("resources_clear_title", context))
                            .setMessage(message)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int id) {
                                    dataStore.applyStatusToResources(selectedResources, defaultStatus);
                                    Handler mHandler = new Handler();
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (spatialViewEnabled) {
                                                showFloorPlan("yes");
                                            } else {
                                                reloadPartyList();
                                            }
                                        }
                                    });
                                    clearSelection();
                                }
                            })
                            .show();
                } else {
                    // Clearing a single resource: one that its primary party holds is checked off
                    // after confirmation. Any other resource goes through applyStatus with the
                    // value-0 status, which then saves directly because the taken check fails.
                    WaitlistEntry resource = null;
                    if (selectedResource != null) {
                        resource = selectedResource.getPrimaryRef();
                    }
                    if (resource != null && resource.getTakenResource()) {
                        new AlertDialog.Builder(context)
                                .setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int id) {
                                        dataStore.checkOffResource(selectedResource);
                                        Handler mHandler = new Handler();
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                if (spatialViewEnabled) {
                                                    showFloorPlan("yes");
                                                } else {
                                                    reloadPartyList();
                                                }
                                            }
                                        });
                                        clearSelection();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog2, int id) {
                                        applyStatus(defaultStatus);
                                    }
                                })
                                .show();
                    }
                }

            }
        });
        addPartyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(context, AddPartyPrimary.class);
                // Passes the selected resource ids to the add-party screen as one comma-separated
                // string; ids T1, T4 and T9 give "T1,T4,T9". The screen opens under request code
                // 21, and the selection is cleared right after the launch.
                if (selectedIds.size() > 0) {
                    StringBuilder res = new StringBuilder();
                    for (ResourceItem resourceItem : ((ArrayList<ResourceItem>) selectedResources)) {
                        if (!res.toString().isEmpty()) {
                            res.append(",");
                        }
                        res.append(resourceItem.getResourceId());
                    }
                    it.putExtra("ReservationTableNumber", res.toString());
                } else {
                    it.putExtra("ReservationTableNumber", selectedResource.getResourceId());
                }
                startActivityForResult(it, 21);
                clearSelection();
            }
        });
        moveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving works on a single resource only, so the button does nothing in
                // multi-select.
                if (selectedIds.size() > 0) {
                    return;
                }
                // Chooses what to move. getNext is the resource's upcoming party, and getSeated is
                // its primary party, counted only when the status value is above 0. With neither,
                // an occupied resource moves as an empty 'direct' move carrying only its own id.
                // With waiting parties and a seated one, or with more than one waiting, the user
                // picks from a list (request 3). Otherwise the single seated or upcoming party
                // moves directly (request 2).
                WaitlistEntry getNext = selectedResource.getSecondaryRef();
                WaitlistEntry getSeated = null;
                if (selectedResource.getPlaceStatus().getValue() > 0) {
                    getSeated = selectedResource.getPrimaryRef();
                }
                if (getNext == null && getSeated == null) {
                    if (selectedResource.getPlaceStatus().getValue() > 0) {
                        // NoshUtils.pendingRequests is static state, replaced here by a
                        // one-element list holding this resource's id before the move screen
                        // opens.
                        NoshUtils.pendingRequests = new ArrayList();
                        String resourceId = selectedResource.getResourceId();
                        NoshUtils.pendingRequests.add(resourceId);

                        WaitlistEntry party = new WaitlistEntry();
                        party.setResourcesAllocated(new ArrayList(NoshUtils.pendingRequests));

                        Intent it = new Intent(context, MoveParty.class);
                        it.putExtra("type", "direct");
                        it.putExtra("resourceid", selectedResource.getResourceId());
                        it.putExtra("party_type", "none");
                        it.putExtra("party", party);
                        startActivityForResult(it, 2);
                    }
                } else if (selectedResource.getWaitingCount() > 0 && getSeated != null) {
                    // The seated party is added to the upcoming parties so that it can be picked
                    // as well.
                    ArrayList entryArrayList = dataStore.getUpcomingWaitingParties(selectedResource.getPosition());
                    entryArrayList.add(getSeated);
                    Intent it = new Intent(context, MoveParty.class);
                    it.putExtra("type", "parties");
                    it.putExtra("resourceid", selectedResource.getResourceId());
                    it.putExtra("parties", entryArrayList);
                    startActivityForResult(it, 3);
                } else if (selectedResource.getWaitingCount() > 1) {
                    ArrayList entryArrayList = dataStore.getUpcomingWaitingParties(selectedResource.getPosition());
                    Intent it = new Intent(context, MoveParty.class);
                    it.putExtra("type", "parties");
                    it.putExtra("resourceid", selectedResource.getResourceId());
                    it.putExtra("parties", entryArrayList);
                    startActivityForResult(it, 3);
                } else {
                    Intent it = new Intent(context, MoveParty.class);
                    if (getSeated != null) {
                        NoshUtils.pendingRequests = new ArrayList();
                        // pendingRequests ends up referring to the seated party's own list of
                        // allocated resources.
                        NoshUtils.pendingRequests = getSeated.getResourcesAllocated();
                        it.putExtra("type", "direct");
                        it.putExtra("party_type", "seated");
                        it.putExtra("resourceid", selectedResource.getResourceId());
                        it.putExtra("party", getSeated);
                    } else {
                        NoshUtils.pendingRequests = new ArrayList();
                        NoshUtils.pendingRequests = getNext.getResourcesAllocated();
                        it.putExtra("type", "direct");
                        it.putExtra("resourceid", selectedResource.getResourceId());
                        it.putExtra("party_type", "upcoming");
                        it.putExtra("party", getNext);
                    }
                    startActivityForResult(it, 2);
                }
            }
        });
        // Runs after sortMode has been read from preferences, because the spinner's first
        // selection comes from it.
        setupSortSpinner();

        viewToggleLabel = findViewById(ResourceIds.view_toggle);
        if (viewToggleLabel != null) {
            viewToggleLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View anchor;
                    boolean fromMenu;
                    // Unlike the room and layout pickers, this one anchors on the menu button
                    // whenever that menu has been opened at least once, in either mode.
                    if (anchorView != null) {
                        anchor = anchorView;
                        fromMenu = true;
                    } else {
                        anchor = v;
                        fromMenu = false;
                    }
                    ArrayList options = new ArrayList<String>();
                    String lbl;

                    lbl = NoshUtils.getTranslation("resource_toggle_list", context);
                    options.add(lbl.isEmpty() ? "List" : lbl);
                    lbl = NoshUtils.getTranslation("navigation_floor", context);
                    options.add(lbl.isEmpty() ? "Floor" : lbl);

                    // Row 0 is list and row 1 is floor; the row for the current mode is
                    // highlighted.
                    int selectedIndex = spatialViewEnabled ? 1 : 0;

                    OptionListAdapter adapter = new OptionListAdapter(context, options, selectedIndex, "grid_list_floor_selection_selectormode");

                    String label = "";
                    if (fromMenu) {
                        if (spatialViewEnabled) {
                            label = NoshUtils.getTranslation("navigation_floor", context);
                            label = label.isEmpty() ? "Floor" : label;
                        } else {
                            label = NoshUtils.getTranslation("resource_toggle_list", context);
                            if (label.isEmpty()) label = "List";
                        }

                        label = "View: " + label;

                        Spannable spannableLabel = new SpannableString(label);
                        spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                                0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    }


                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");
                    popup.listView.setAdapter(adapter);
                    if (fromMenu) {
                        popup.configure(label, 275, 0, false);
                    } else {
                        popup.configure(label, 275, 0, false);
                    }

                    popup.show(anchor);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView p, View v, int pos, long id) {
                            // Floor mode can be chosen only while the is_platinum preference is
                            // true. Otherwise the tap is ignored and the popup stays open.
                            if (pos == 1) {
                                if (!prefs.getBoolean("is_platinum", false)) {
                                    return;
                                }
                            }
                            if (pos == 0) {
                                String lbl = NoshUtils.getTranslation("resource_toggle_list", context);
                                lbl = lbl.isEmpty() ? "List" : lbl;
                                selectedResource = null;
                                if (floorPlanContainer != null) {
                                    floorPlanContainer.setVisibility(View.GONE);
                                }
                                prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                                spatialViewEnabled = false;
                                reloadPartyList();
                                clearSelection();
                            } else {
                                // With no rooms, the user is asked to add one. 'No' falls back to
                                // list mode; 'Yes' opens room settings under request 106, whose
                                // result turns floor mode on if a room now exists.
                                if (rooms.size() == 0) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("You must add a room to continue. Add Room?")
                                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog2, int id) {
                                                    String lbl = NoshUtils.getTranslation("resource_toggle_list", context);
                                                    lbl = lbl.isEmpty() ? "List" : lbl;
                                                    selectedResource = null;
                                                    if (floorPlanContainer != null) {
                                                        floorPlanContainer.setVisibility(View.GONE);
                                                    }
                                                    prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                                                    spatialViewEnabled = false;
                                                    reloadPartyList();
                                                    clearSelection();
                                                }
                                            })
                                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog2, int id) {
                                                    Intent i = new Intent(context, RoomsSettings.class);
                                                    startActivityForResult(i, 106);
                                                }
                                            })
                                            .show();
                                } else {
                                    // With rooms present, the mode is saved and the floor is drawn
                                    // with its selection reset.
                                    prefs.edit().putBoolean("is_spatial_view_enabled", true).apply();
                                    spatialViewEnabled = true;
                                    showFloorPlan("yes");
                                }
                            }
                            popup.dismiss();
                        }
                    });
                }
            });
        }
        // The new-party popup is inflated once here; showNewPartyPopup reuses it for every
        // NewPartyRequest broadcast.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(LayoutIds.popup_new_party, null,
                false);// Create the view for the popup window.
        TextView closeBtn = (TextView) popupView.findViewById(ResourceIds.popup_close);
        TextView callButton = (TextView) popupView.findViewById(ResourceIds.popup_open_party);
        TextView nameLabel = (TextView) popupView.findViewById(ResourceIds.popup_party_label);
        // Tapping the party name or the open button cancels the pending auto-dismiss and finishes
        // this activity.
        final View.OnClickListener openPartyListener = new View.OnClickListener() {
            public void onClick(View v) {
                dismissHandler.removeCallbacks(dismissRunnable);
                finish();
            }
        };
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (newPartyPopup.isShowing()) {
                    newPartyPopup.dismiss();
                }
            }
        });
        callButton.setOnClickListener(openPartyListener);
        nameLabel.setOnClickListener(openPartyListener);
        // Set the popup window dimensions in dp (density-independent pixels)
        final float POPUP_WIDTH_DP = 300;
        final float POPUP_HEIGHT_DP = 120;

        // Convert dp to pixels for the popup window.
        int popupWidthPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_WIDTH_DP, getResources().getDisplayMetrics()));
        int popupHeightPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT_DP, getResources().getDisplayMetrics()));

        // Example: at density 2.625, 300 × 120 dp become 788 × 315 px after rounding.
        newPartyPopup = new PopupWindow(popupView, popupWidthPixels, popupHeightPixels, false);

        wifiWarningButton = findViewById(ResourceIds.wifi_warning);
        // Reacts to broadcasts. The warning actions toggle the wifi icon, NewPartyRequest shows
        // the popup, and anything else, which with this filter means data_received_from_server,
        // refreshes the current view without clearing the selection.
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("showWarning")) {
                    wifiWarningButton.setVisibility(View.VISIBLE);
                    AppLogger.logEvent(ManageResourceViewMobile.this.context, "Wifi Icon", "WIFI icon shown - ManageResource - Mobile");
                } else if (intent.getAction().equalsIgnoreCase("hideWarning")) {
                    wifiWarningButton.setVisibility(View.GONE);
                    AppLogger.logEvent(ManageResourceViewMobile.this.context, "Wifi Icon", "WIFI icon hidden - ManageResource - Mobile");
                } else if (intent.getAction().equalsIgnoreCase("NewPartyRequest")) {
                    // Customer has joined!
                    showNewPartyPopup();
                } else {
                    if (spatialViewEnabled) {
                        showFloorPlan("no");
                    } else {
                        reloadPartyList();
                    }
                }
            }
        };
        IntentFilter onFilter = new IntentFilter();
        onFilter.addAction("data_received_from_server");
        onFilter.addAction("showWarning");
        onFilter.addAction("hideWarning");
        onFilter.addAction("NewPartyRequest");
        // From API 33 on, the receiver is registered on the application context as not exported.
        // onDestroy unregisters it from the same context, and the two must stay matched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    getApplicationContext(),
                    wifiReceiver,
                    onFilter,
                    null, // permission (not needed for internal broadcasts)
                    null, // scheduler (no Handler needed)
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        } else {
            registerReceiver(wifiReceiver, onFilter);
        }
        wifiWarningButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.showMessage(NoshUtils.getTranslation("no_network_connection", context),
                        context);
            }
        });
        // With no network, the icon shows at once and the failure state is reported. With a
        // network, reachability is checked on a separate thread so the check does not run on the
        // UI thread.
        if (!NoshUtils.isNetworkConnected(context)) {
            wifiWarningButton.setVisibility(View.VISIBLE);
            AppLogger.logEvent(context, "Wifi Icon", "WIFI icon shown - ManageResource - Mobile");
            CommonListApp.setFailedCallCount(2);
            CommonListApp.updateConnectivity(true, context);
        } else {
            Thread checkNetworkThread = new Thread() {
                public void run() {
                    if (!NoshUtils.isInternetAvailable()) {
                        CommonListApp.setFailedCallCount(2);
                        CommonListApp.updateConnectivity(true, context);
                    }
                }
            };
            checkNetworkThread.start();
        }
        // This Handler is created on the main thread, since initViews runs from onCreate, so the
        // timer thread posts its work back to the UI thread, where views may be touched.
        final Handler uiHandler = new Handler();
        refreshTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            public void run() {
                uiHandler.post(new Runnable() {
                    public void run() {
                        try {
                            Handler mHandler = new Handler();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (spatialViewEnabled) {
                                        showFloorPlan("no");
                                    } else {
                                        reloadPartyList();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
        // The first refresh comes after 60 000 ms and then one every 60 000 ms. The floor is
        // redrawn with 'no', so a current selection survives the refresh.
        refreshTimer.schedule(refreshTask, 60000, 60000);
        ImageButton addButton = findViewById(ResourceIds.add_party_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button starts the add-party screen without a request code, so its return
                // never reaches onActivityResult.
                clearSelection();
                Intent it = new Intent(context, AddPartyPrimary.class);
                startActivity(it);

            }
        });

        // Load the data.
        if (spatialViewEnabled == true) {
            // Only floor mode is drawn here; onCreate loads the list.
            showFloorPlan("yes");
        }

    }

    /**
     * Rebuilds partyList from the store with the current sort key and hands it to the adapter.
     * setupRecyclerView runs on the first call, so switching from floor mode to list mode works
     * even when the list was never set up.
     */
    private void reloadPartyList() {
        if (!listReady) {
            setupRecyclerView();
        }
        listReady = true;
        String sort = "abc";
        // Maps sortMode to the store's sort key. Positions 6 and 7 (the section sorts in
        // sortOptions) have no case and fall to default, so they sort by 'time'; sortMode 4 gives
        // 'statusabc'.
        switch (sortMode) {
            case 0:
                sort = "abc";// Sort by Abc
                break;
            case 1:
                sort = "time";// Sort by time
                break;
            case 2:
                sort = "sizeabc";// Sort by Size (abc).
                break;
            case 3:
                sort = "sizetime";// Sort by Size (time).
                break;
            case 4:
                sort = "statusabc";// Sort by Status (abc).
                break;
            case 5:
                sort = "statustime";// Sort by Status (time).
                break;
            default:
                sort = "time";
                break;
        }
        // Cleared and refilled in place, so the adapter keeps its reference to the same list.
        partyList.clear();
        // querySummaries gets the sort key plus fixed values for its other arguments, and only the
        // getPrimary() part of its result is listed.
        partyList.addAll(dataStore.querySummaries(sort, 0, "", "asc", "", 0).getPrimary());
        if (partyAdapter != null) {
            partyAdapter.submitList(partyList);
        }

    }

    /**
     * Fills the sort spinner from sortOptions, styles its closed view, and saves and applies each
     * new choice.
     */
    private void setupSortSpinner() {
        final Spinner headerSpinner = findViewById(ResourceIds.sort_spinner);
        // sortMode 100 is shown as position 1; any other value is used directly as the position.
        if (sortMode == 100) {
            headerSpinner.setSelection(1);
        } else {
            headerSpinner.setSelection(sortMode);
        }

        final ArrayAdapter<String> sortArray = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                sortOptions) {
            public View getView(int position, View view, ViewGroup parent) {
                View v = super.getView(position, view, parent);
                float scale = getContext().getResources().getDisplayMetrics().density;
                // Minimum width of 170 dp, rounded: at density 2.0, 170 × 2 + 0.5 = 340.5, which
                // truncates to 340 px.
                int dpAsPixels = (int) (170 * scale + 0.5f);
                v.setMinimumWidth(dpAsPixels);
                TextView getTextView = (TextView) v;
                getTextView.setGravity(Gravity.CENTER);
                getTextView.setTextSize(22.0f);
                getTextView.setTextColor(Color.parseColor("#ffffff"));
                // For positions 2–7 the closed spinner shows a short header (size, status or
                // section) instead of the full option text; positions 0 and 1 keep the option
                // text.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        getTextView.setText(NoshUtils.getTranslation("waitlist_header_size", context));
                        break;
                    case 3:
                        getTextView.setText(NoshUtils.getTranslation("waitlist_header_size", context));
                        break;
                    case 4:
                        getTextView.setText(NoshUtils.getTranslation("waitlist_header_status", context));
                        break;
                    case 5:
                        getTextView.setText(NoshUtils.getTranslation("waitlist_header_status", context));
                        break;
                    case 6:
                        getTextView.setText(NoshUtils.getTranslation("edit_layout_section", context));
                        break;
                    case 7:
                        getTextView.setText(NoshUtils.getTranslation("edit_layout_section", context));
                        break;
                    default:
                        break;
                }
                return v;
            }
        };

        sortArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        headerSpinner.setAdapter(sortArray);
        headerSpinner.setSelection(sortMode == 100 ? 1 : sortMode);
        headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
                // Each pick is saved, and the list reloads at once.
                sortMode = position;
                prefs.edit().putInt("mobile_list_view_sort", sortMode).apply();
                reloadPartyList();
            }

            @Override
            public void onNothingSelected(AdapterView parentView) {

            }
        });
    }

    /**
     * Creates the layout manager, the divider and a ResourceAdapter over partyList, with this
     * activity as both click listeners. Stable ids, a fixed size and a three-view cache are set
     * before the adapter is attached.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(DrawableIds.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        partyAdapter = new ResourceAdapter(context, partyList, this, this);
        partyAdapter.setHasStableIds(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(3);
        recyclerView.setAdapter(partyAdapter);
    }

    /**
     * Sizes the floor plan to the chosen room's aspect ratio and draws it. The reset value 'yes'
     * clears the selection first, while 'no' keeps it, which is what refreshes use. With no rooms
     * it shows the add-room prompt and returns without drawing. The header controls are set up on
     * the first call.
     */
    private void showFloorPlan(String reset) {
        if (!floorReady) {

            setupHeaderViews();
            floorReady = true;
        }
        if (reset.equalsIgnoreCase("yes")) {
            clearSelection();
        }
        // A missing room choice falls back to the first room and is saved, so later calls and the
        // menu agree.
        if (rooms.size() > 0 && selectedRoomId == 0) {
            selectedRoomId = ((RoomRatio) rooms.get(0)).getStatus();
            prefs.edit().putInt("selected_room_key", selectedRoomId).apply();
        }
        if (rooms.size() <= 0) {
            new AlertDialog.Builder(context)
                    .setTitle("You must add a room to continue. Add Room?")
                    .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int id) {
                            String lbl = NoshUtils.getTranslation("resource_toggle_list", context);
                            lbl = lbl.isEmpty() ? "List" : lbl;
                            selectedResource = null;
                            if (floorPlanContainer != null) {
                                floorPlanContainer.setVisibility(View.GONE);
                            }
                            prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                            spatialViewEnabled = false;
                            reloadPartyList();
                            clearSelection();
                        }
                    })
                    .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int id) {
                            Intent i = new Intent(context, RoomsSettings.class);
                            startActivityForResult(i, 106);
                        }
                    })
                    .show();
            return;
        }
        viewMenuButton.setVisibility(View.VISIBLE);
        density = context.getResources().getDisplayMetrics().density;
        floorTableInfo = prefs.getString("floorplan_table_info", "time_spent");
        floorLayoutColors = prefs.getString("floorplan_layout_colors", "table_name");
        minutesLabel = NoshUtils.getTranslation("minutes_shortened", context);
        floorTextSize = prefs.getInt("floorplan_text_size", 5);

        floorPlanLayout = findViewById(ResourceIds.floor_plan);
        floorPlanContainer = findViewById(ResourceIds.floor_plan_container);
        floorPlanContainer.setVisibility(View.VISIBLE);
        zoomLayout = findViewById(ResourceIds.zoom_layout);
        // The zoom defaults to 1.0 when none has been saved.
        zoomLevel = prefs.getFloat("default_zoom_level", 1.0f);

        RoomRatio selectedRoom = roomStore.getRoomByPk(selectedRoomId);
        // The room's width and height are used only for their ratio.
        float ratioX = selectedRoom.getWidth();
        float ratioY = selectedRoom.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthToUse = displayMetrics.widthPixels;
        int totalSystemBarsHeight = getSystemBarsHeight();
        float heightToUse = displayMetrics.heightPixels - totalSystemBarsHeight;

        //  With and height of floor plan.
        float ratio = ratioX / ratioY;
        // A screen ratio above 1 means landscape. Example: a 20 × 10 room (ratio 2) on a 1080 ×
        // 2001 px portrait area takes width = heightToUse = 2001 and height 2001 / 2 = 1000.5. A
        // 10 × 20 room (ratio 0.5) on the same screen gets height 2001 and width 1000.5.
        float screenRatioX = widthToUse / heightToUse;
        float widthForFloorPlan = 0;
        float heightForFloorPlan = 0;

        if (ratio > 1) {
            if (screenRatioX > 1) {
                //  Screen landscape.
                widthForFloorPlan = widthToUse;
                heightForFloorPlan = widthForFloorPlan / ratio;
            } else {
                //  Portrait.
                widthForFloorPlan = heightToUse;
                heightForFloorPlan = heightToUse / ratio;
            }
        } else {
            if (screenRatioX > 1) {
                //  Screen landscape.
                heightForFloorPlan = widthToUse;
                widthForFloorPlan = widthToUse * ratio;
            } else {
                //  Portrait.
                heightForFloorPlan = heightToUse;
                widthForFloorPlan = heightForFloorPlan * ratio;
            }
        }
        //  Now with and height of floor plan selected.
        contentWidth = widthForFloorPlan;
        // Stored for drawTables, which passes them to the stores so placements are computed for
        // this size. The layout params truncate them to whole pixels.
        contentHeight = heightForFloorPlan;

        ViewGroup.LayoutParams planParams = floorPlanLayout.getLayoutParams();
        planParams.height = (int) contentHeight;
        planParams.width = (int) contentWidth;
        floorPlanLayout.setLayoutParams(planParams);
        // The saved zoom is applied again, without animation, before the tables are drawn.
        zoomLayout.zoomTo(zoomLevel, false);

        drawTables();

        // Removing the previous listener first keeps repeated calls from stacking listeners.
        zoomLayout.removeOnLayoutChangeListener(zoomLayoutListener);
        zoomLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {

            }
        };
        zoomLayout.addOnLayoutChangeListener(zoomLayoutListener);
        // The touch listener reads scaleDetector when a touch arrives, so assigning the detector
        // at the end of this method is enough. Returning false lets the ZoomLayout keep handling
        // the same events.
        zoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
    }

    /**
     * Rebuilds every view on the floor plan: one ShapeLabelView2 per table placement, with tap and
     * long-press selection handling, then one ShapeLabelView per layout element (line or
     * rectangle) with its labels. Depends on contentWidth, contentHeight, zoomLayout and
     * floorPlanLayout, which showFloorPlan sets.
     */
    private void drawTables() {
        selectionColorMode = prefs.getString("colors_for_selection", "section");

        zoomLayout.zoomTo(zoomLevel, false);
        // All views are removed and created again, so a redraw also resets each table's highlight
        // to what selType computes below.
        floorPlanLayout.removeAllViews();

        ArrayList mPlacements = dataStore.getSpatialShapes(contentWidth, contentHeight, selectedRoomId, (int) selectedLayoutId);

        for (Object o : mPlacements) {
            final TablePlacement placement = (TablePlacement) o;
            float w_1 = placement.getWidth();
            float h_1 = placement.getHeight();
            RectF rect = new RectF();
            rect.set(0, 0, w_1, h_1);

            // Highlight type 2 goes only to the table whose resource id matches selectedResource;
            // every other table is drawn with 0.
            int selType = 0;
            if (selectedResource != null) {
                if (selectedResource.getResourceId().equalsIgnoreCase(placement.getResourceId())) {
                    selType = 2;
                }
            }

            ShapeLabelView2 table = new ShapeLabelView2(this.context, rect, placement.getOrientation(), placement.getShape(), placement.getOrientation(), selType,
                    false, placement.getRoom(), floorTableInfo, floorLayoutColors, minutesLabel, floorTextSize, selectionColorMode);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                    (int) placement.getWidth(), (int) placement.getHeight());
            layoutParams3.leftMargin = (int) placement.getOriginX();
            layoutParams3.topMargin = (int) placement.getOriginY();
            layoutParams3.bottomMargin = -250;
            layoutParams3.rightMargin = -250;
            final ShapeLabelView2 tableView = table;
            table.setLayoutParams(layoutParams3);// Set position and size.
            floorPlanLayout.addView(table);

            // With the pivot at the placement's centre, rotating by the orientation turns the
            // table in place.
            table.setPivotX(placement.getCenterX());
            table.setPivotY(placement.getCenterY());
            table.setRotation(placement.getOrientation());// The view set rotation.
            table.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            table.setTag(placement);

            // The view id is the resource's position; the tap handlers use it with findViewById to
            // reach the previously selected table.
            table.setId(placement.getRoom().getPosition());
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIds.size() > 0) {
                        //  We are in multi-select mode, so ignore this click.
                        return;
                    }
                    // Tapping the selected table deselects it. Tapping another table moves the
                    // highlight only when the old table's view is found by its id; otherwise the
                    // selection stays as it was.
                    if (selectedResource != null) {
                        if (selectedResource.getPosition() == placement.getRoom().getPosition()) {
                            //  Same table selected so unselect.
                            selectedResource = null;
                            clearSelection();
                        } else {
                            //  Remove selection from 'old' selected table.
                            ShapeLabelView2 oldt = floorPlanLayout.findViewById(selectedResource.getPosition());
                            if (oldt != null) {
                                oldt.setSelected(0);
                                oldt.invalidate();
                                selectedResource = placement.getRoom();
                                tableView.setSelected(2);
                                tableView.invalidate();

                                updateSelectionPanel();
                            }
                        }
                    } else {
                        selectedResource = placement.getRoom();
                        tableView.setSelected(2);
                        tableView.invalidate();
                        updateSelectionPanel();
                    }

                }
            });
            table.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long-press always ends single selection: the old single highlight is
                    // removed and selectedResource cleared before the table is toggled into or out
                    // of the multi-selection.
                    if (selectedResource != null) {
                        ShapeLabelView2 oldt = floorPlanLayout.findViewById(selectedResource.getPosition());
                        if (oldt != null) {
                            oldt.setSelected(0);
                            oldt.invalidate();
                        }
                    }
                    selectedResource = null;
                    if (selectedIds.size() == 0) {
                        //  First selected table.
                        selectedIds.add(placement.getRoom().getPosition());
                        selectedResources.add(placement.getRoom());
                        tableView.setSelected(2);
                        tableView.invalidate();
                        updateSelectionPanel();
                    } else {
                        //  Check if this is already selected
                        if (selectedIds.contains(placement.getRoom().getPosition())) {
                            //  Already selected, so unselect.
                            ShapeLabelView2 oldt = floorPlanLayout.findViewById(placement.getRoom().getPosition());
                            if (oldt != null) {
                                oldt.setSelected(0);
                                oldt.invalidate();
                            }
                            // Integer.valueOf makes remove delete the matching value; remove(int)
                            // would treat the position as a list index.
                            selectedIds.remove(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedResources.remove(placement.getRoom());
                        } else {
                            // Not selected yet,so selected
                            selectedIds.add(placement.getRoom().getPosition());
                            selectedResources.add(placement.getRoom());
                            if (multiSelectMode > 1) {
                                tableView.setSelected(5);
                            } else {
                                tableView.setSelected(2);
                            }

                            tableView.invalidate();
                        }
                        // Unselecting the last table leaves multi-select completely through
                        // clearSelection, which also redraws the floor.
                        if (selectedIds.size() == 0) {
                            clearSelection();
                        } else {
                            updateSelectionPanel();
                        }
                    }

                    //  Draw whole floor again.
                    if (multiSelectMode == 1) {
                        drawTables();
                    }

                    return true;
                }
            });
        }

        // Loads the non-table layout elements for the same room and layout, scaled to the same
        // content size.
        LayoutElementStore _layoutStore = new LayoutElementStore(this.context);
        ArrayList mLayoutElements = _layoutStore.getLayoutElements(contentWidth, contentHeight, selectedRoomId, (int) selectedLayoutId);

        for (Object t : mLayoutElements) {
            final FloorShape shape = (FloorShape) t;
            String top = "";
            String bottom = "";
            // Label choices come from preferences: the main label defaults to 'notes' and the
            // secondary to 'totals', and 'none' hides the secondary label.
            String secondaryLabel = prefs.getString("label_element_secondary", "totals");
            String mainLabel = prefs.getString("label_element_main", "notes");
            // Only shapes of type 1 with a group get labels. The main label starts as the group
            // name and is replaced according to the setting.
            if (shape.getShapeType() == 1 && shape.getGroup() != null) {
                //  Table
                top = shape.getGroup().getName();
                switch (mainLabel) {
                    case "totals":
                        top = shape.getGroup().getColorName();
                        break;
                    case "open":
                        top = shape.getGroup().getTag(); //  Open Seats
                        break;
                    case "notes":
                        // With 'notes', empty notes keep the group name, and null notes also leave
                        // the name in place.
                        if (shape.getGroup().getNotes() != null) {
                            top = shape.getGroup().getNotes().isEmpty() ? shape.getGroup().getName() : shape.getGroup().getNotes();
                        }
                        break;
                    case "occupied":
                        top = shape.getGroup().getDescription(); // Occupied seats.
                        break;
                    default:
                        break;
                }
                if (!secondaryLabel.equalsIgnoreCase("none")) {
                    switch (secondaryLabel) {
                        case "totals":
                            bottom = shape.getGroup().getColorName();
                            break;
                        case "open":
                            bottom = shape.getGroup().getTag(); //  Open Seats
                            break;
                        case "notes":
                            // Like the main label, the secondary one falls back to the group name
                            // when the notes are null or empty.
                            bottom = shape.getGroup().getNotes() == null || shape.getGroup().getNotes().isEmpty() ? shape.getGroup().getName() : shape.getGroup().getNotes();
                            break;
                        case "occupied":
                            bottom = shape.getGroup().getDescription(); // Occupied seats.
                            break;
                        default:
                            break;
                    }
                }
            }

            ShapeLabelView shapeView;
            if (shape.getShapeType() == 0) {
                //  Line.
                shapeView = new ShapeLabelView(this.context, shape.getFirstX(), shape.getFirstY(), shape.getSecondX(), shape.getSecondY(), shape.getShapeType(), floorTextSize, top, bottom);
                // A line's view is its bounding box grown by 10 dp on every side. Example: a line
                // from (100, 50) to (300, 50) at density 2 gets a 240 × 40 px view at left 80, top
                // 30.
                RelativeLayout.LayoutParams line_layoutparmas = new RelativeLayout.LayoutParams((int) (Math.abs(shape.getSecondX() - shape.getFirstX()) + (density * 20)), (int) (Math.abs(shape.getSecondY() - shape.getFirstY()) + (density * 20)));
                line_layoutparmas.leftMargin = (int) (Math.min(shape.getFirstX(), shape.getSecondX()) - (density * 10));
                line_layoutparmas.topMargin = (int) (Math.min(shape.getFirstY(), shape.getSecondY()) - (density * 10));
                line_layoutparmas.bottomMargin = -250;
                line_layoutparmas.rightMargin = -250;
                shapeView.setLayoutParams(line_layoutparmas);
            } else {
                //  Rectangle.
                shapeView = new ShapeLabelView(this.context, shape.getFirstX(), shape.getFirstY(), shape.getWidth(), shape.getSecondY(), shape.getShapeType(), floorTextSize, top, bottom);
                // Rectangles are shifted up and left by 10 dp and padded by 10 dp on each side,
                // while the view keeps the shape's own width and height.
                RelativeLayout.LayoutParams rec_layoutparmas = new RelativeLayout.LayoutParams(Math.round(shape.getWidth()), Math.round(shape.getHeight()));
                rec_layoutparmas.leftMargin = (int) (shape.getFirstX() - (density * 10));
                rec_layoutparmas.topMargin = (int) (shape.getFirstY() - (density * 10));
                rec_layoutparmas.bottomMargin = -250;
                rec_layoutparmas.rightMargin = -250;
                shapeView.setLayoutParams(rec_layoutparmas);
                shapeView.setPadding((int) (density * 10), (int) (density * 10), (int) (density * 10), (int) (density * 10));
                // When either label shows notes, tapping the shape opens section notes under
                // request code 53; otherwise any earlier click listener is removed.
                if (mainLabel.equalsIgnoreCase("notes") || secondaryLabel.equalsIgnoreCase("notes")) {
                    shapeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            Intent it = new Intent(context, SectionNotes.class);
                            startActivityForResult(it, 53);
                        }
                    });
                } else {
                    shapeView.setOnClickListener(null);
                }

            }
            shapeView.setOrientation(LinearLayout.VERTICAL);
            floorPlanLayout.addView(shapeView);

        }

    }

    /**
     * Shows the bottom selection panel and fills it for the current selection. It is posted to the
     * main looper, so it reads the selection as it stands when the message runs. Multi-select uses
     * the resource added most recently for the colour and status text; single select uses
     * selectedResource, which must then be non-null.
     */
    private void updateSelectionPanel() {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                ResourceItem disPlace;
                boolean hidePlaceStatus = false;
                if (selectedIds.size() > 0) {
                    disPlace = (ResourceItem) selectedResources.get(selectedIds.size() - 1);
                    for (ResourceItem resourceItem : ((ArrayList<ResourceItem>) selectedResources)) {
                        // hidePlaceStatus becomes true when any selected resource has a status
                        // above 0; the clear icon then shows in place of add-party.
                        if (resourceItem.getPlaceStatus().getValue() > 0) {
                            hidePlaceStatus = true;
                            break;
                        }
                    }
                } else {
                    disPlace = selectedResource;
                    if (selectedResource != null && selectedResource.getPlaceStatus() != null && selectedResource.getPlaceStatus().getValue() > 0) {
                        hidePlaceStatus = true;
                    }
                }
                Animation slideUp = AnimationUtils.loadAnimation(context, AnimationIds.slide_up);
                // Tapping the dim backdrop behind the panel clears the selection.
                backdropLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        clearSelection();
                    }
                });

                // The slide-up animation plays only when the panel becomes visible, not on every
                // update.
                if (loadingOverlay.getVisibility() != View.VISIBLE) {
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.startAnimation(slideUp);

                }
                String placeColor;
                String statusColor;
                ResourceStatusColor statuses[] = ResourceStatusColor.values();

                //  Default values.
                ResourceStatusColor defaults = ResourceStatusColor.values()[0];
                // The first enum entry supplies the default colours. The loop then takes the entry
                // whose id equals the status value, and the last match wins.
                placeColor = defaults.getTextColor();
                statusColor = defaults.getBgColor();

                for (ResourceStatusColor status_i : statuses) {
                    if (disPlace != null && disPlace.getPlaceStatus() != null) {
                        if (status_i.getId() == disPlace.getPlaceStatus().getValue()) {
                            placeColor = status_i.getTextColor();
                            statusColor = status_i.getBgColor();
                        }
                    }
                }

                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.RECTANGLE);
                background.setStroke(2, Color.parseColor(placeColor));
                background.setColor(Color.parseColor(statusColor));
                statusButton.setBackground(background);
                if (disPlace != null) {
                    statusButton.setText(NoshUtils.capitalize(disPlace.getPlaceStatus().getName()));
                }

                // Multi-select shows a count, such as 'Multi-Select:' followed by '3 selected' on
                // the next line.
                if (selectedIds.size() > 0) {
                    selectionLabel.setText("Multi-Select:\n" + selectedIds.size() + " selected");
                } else {
                    selectionLabel.setText(selectedResource.getDisplayName());
                }
                if (hidePlaceStatus) {
                    clearIcon.setVisibility(View.VISIBLE);
                    addPartyIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                    addPartyIcon.setVisibility(View.VISIBLE);
                }

                //  Hide move icon and right side label if multiselect.
                WaitlistEntry getNext, getSeated;
                // In multi-select the move icon and both time labels are hidden. In single select
                // the move icon shows when there is an upcoming party, a seated party, or any
                // status above 0.
                if (selectedIds.size() > 0) {
                    moveIcon.setVisibility(View.INVISIBLE);
                    currentTimeLabel.setVisibility(View.INVISIBLE);
                    nextCustomerLabel.setVisibility(View.INVISIBLE);
                } else {
                    getNext = selectedResource.getSecondaryRef();
                    getSeated = null;
                    if (selectedResource.getPlaceStatus().getValue() > 0) {
                        getSeated = selectedResource.getPrimaryRef();
                    }
                    moveIcon.setVisibility(View.INVISIBLE);
                    if (getNext != null || getSeated != null || selectedResource.getPlaceStatus().getValue() > 0) {
                        moveIcon.setVisibility(View.VISIBLE);
                    }

                    //   Hide both right side labels.
                    currentTimeLabel.setVisibility(View.INVISIBLE);
                    //  Show current customer time label if checked in.
                    if (getSeated != null && getSeated.getTakenResource()) {
                        // The 'Current' label appears only for a seated party that holds the
                        // resource, with the minutes since seating read from the store and then
                        // the party's name when it has one.
                        currentTimeLabel.setVisibility(View.VISIBLE);
                        String currentTimeText = "Current:\n";
                        currentTimeText += dataStore.getMinutesSinceSeated(selectedResource.getPosition());
                        currentTimeText += " min\n";
                        if (getSeated.getName() != null) {
                            currentTimeText += getSeated.getName();
                        }
                        currentTimeLabel.setText(currentTimeText);

                    }
                    nextCustomerLabel.setVisibility(View.INVISIBLE);
                    nextCustomerLabel.setOnClickListener(null);
                    //  Show next customer label if available.
                    if (getNext != null) {
                        nextCustomerLabel.setVisibility(View.VISIBLE);
                        // The upcoming party is stored as the tag, so the serve dialog in
                        // showNextCustomerPopup can read it back from the tapped view.
                        nextCustomerLabel.setTag(getNext);
                        String nextCustomerTitle = NoshUtils.getTranslation("add_party_next", context) + ":";
                        String nextCustomerText = nextCustomerTitle;
                        nextCustomerText += "\n";
                        // The time shown is the estimated arrival when it is set; otherwise it is
                        // the added time plus the estimated wait in minutes. Added at 18:00 with a
                        // 25-minute wait, it shows 18:25.
                        if (getNext.getEstimatedArrivalTime() != null) {
                            nextCustomerText += NoshUtils.formatTime12(getNext.getEstimatedArrivalTime());
                            nextCustomerText += "\n";
                        } else {
                            if (getNext.getAddedDate() != null) {
                                nextCustomerText += NoshUtils.formatTime12(new Date(getNext.getAddedDate().getTime() + (getNext.getEstimatedWait() * 60000)));
                                nextCustomerText += "\n";
                            }
                        }

                        if (getNext.getName() != null) {
                            nextCustomerText += getNext.getName();
                        }
                        // Only the translated title and its colon get the accent colour, from 0 to
                        // the title's length.
                        spannableLabel = new SpannableString(nextCustomerText);
                        spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                                0, nextCustomerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nextCustomerLabel.setText(spannableLabel);
                        //  Bind click event.
                        nextCustomerLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNextCustomerPopup(view);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Shows the prebuilt new-party popup 10 dp from the right and 50 dp from the top of the window
     * and schedules it to close after 9000 ms. A WindowManager.BadTokenException, which the
     * platform throws when the window cannot host the popup, is caught and printed.
     */
    private void showNewPartyPopup() {
        try {
            View contentView = getWindow().getDecorView();


            int popupRightMarginPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
            int popupTopMarginPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

            newPartyPopup.showAtLocation(contentView, Gravity.TOP | Gravity.RIGHT, popupRightMarginPixels, popupTopMarginPixels);
            newPartyPopup.setTouchable(true);
            newPartyPopup.setFocusable(false);
            newPartyPopup.setOutsideTouchable(false);
            // Set up a Handler to dismiss the popup after 9 seconds
            dismissHandler = new Handler();
            dismissRunnable = new Runnable() {
                public void run() {
                    if (newPartyPopup != null) {
                        newPartyPopup.dismiss();
                    }
                }
            };
            dismissHandler.postDelayed(dismissRunnable, 9000);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds and shows the detail popup for the selected resource's upcoming party: a background
     * colour by party status, the allocated tables, the latest text or call note, size, phone,
     * children, wait minutes and a serve button. selectedResource must be non-null and have an
     * upcoming party, and anchor must be the label whose tag holds that party.
     */
    private void showNextCustomerPopup(View anchor) {
        final WaitlistEntry nextParty = selectedResource.getSecondaryRef();
        final ListPopup popup = ListPopup.create(context, LayoutIds.popup_next_customer, 0, "down_arrow");
        String customerTitle = NoshUtils.getTranslation("label_next_customer", context);
        customerTitle = customerTitle.isEmpty() ? "Next Customer" : customerTitle;

        popup.configure(customerTitle, 450, 0, false);
        TextView header_text2 = popup.contentView.findViewById(ResourceIds.header_title);
        if (header_text2 != null) {
            header_text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.release();
            }
        });

        Button noshButton = popup.contentView.findViewById(ResourceIds.serve_button);
        if (noshButton != null) {
            String title = NoshUtils.getTranslation("button_serve", context);
            title = title.isEmpty() ? "Serve" : title;

            noshButton.setText(title);
            noshButton.setBackground(null);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#edecf2"));
            background.setStroke(2, Color.parseColor("#7bcbce"));
            noshButton.setTextColor(Color.parseColor("#7bcbce"));
            noshButton.setBackground(background);
            noshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    NoshUtils.disableViewBriefly(v);
                    popup.dismiss();
                    // The message template has [customer] and [resource] placeholders. [resource]
                    // becomes the display names of the party's allocated resources joined with ',
                    // ', skipping ids the store cannot resolve; ids resolving to T1 and T4 give
                    // 'T1, T4'.
                    String title = NoshUtils.getTranslation("move_message", context);
                    title = title.isEmpty() ? "Move [customer] from waitlist to [resource]?" : title;
                    ArrayList selected = nextParty.getResourcesAllocated();
                    StringBuilder builder = new StringBuilder();
                    for (Object resourceid : (ArrayList<String>) selected) {
                        ResourceItem place = dataStore.getResourceByResourceId((String) resourceid);
                        if (place != null) {
                            if (!builder.toString().isEmpty()) {
                                builder.append(", ");
                            }
                            builder.append(place.getDisplayName());
                        }
                    }
                    String message = title.replace("[customer]", nextParty.getName()).replace("[resource]", builder.toString());
                    new AlertDialog.Builder(context)
                            .setTitle(message)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int id) {
                                    WaitlistEntry party = (WaitlistEntry) anchor.getTag();
                                    // The party comes from the anchor's tag, gets a seated date,
                                    // and is seated through PartyDatabase. The selection is then
                                    // cleared and the view refreshed without a reset.
                                    party.setSeatedDate(new Date());
                                    (new PartyDatabase(context)).seatAndNotify(party);
                                    clearSelection();
                                    Handler mHandler = new Handler();
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (spatialViewEnabled) {
                                                showFloorPlan("no");
                                            } else {
                                                reloadPartyList();
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                }
            });
        }
        TextView sizeView = popup.contentView.findViewById(ResourceIds.party_size);
        TextView nameView = popup.contentView.findViewById(ResourceIds.party_name);
        TextView phoneView = popup.contentView.findViewById(ResourceIds.party_phone);
        TextView minuteView = popup.contentView.findViewById(ResourceIds.party_minutes);
        TextView callView = popup.contentView.findViewById(ResourceIds.party_kids);
        TextView warningView1 = popup.contentView.findViewById(ResourceIds.party_wait_warning);
        TextView backGround = popup.contentView.findViewById(ResourceIds.party_background);
        TextView tableView = popup.contentView.findViewById(ResourceIds.party_table);
        TextView amountView = popup.contentView.findViewById(ResourceIds.party_minutes_label);
        TextView timeLable = popup.contentView.findViewById(ResourceIds.text_reply_time);
        TextView textReplyLable = popup.contentView.findViewById(ResourceIds.text_reply_label);
        TextView textReplyMessage = popup.contentView.findViewById(ResourceIds.text_reply_message);
        PartyDatabase db = (new PartyDatabase(this.context));
        // The full record is loaded with nextParty.getCapacity() as the key, and its fields, not
        // nextParty's, fill the rest of the popup.
        WaitlistEntry partyDetails = db.getPartyByPk(nextParty.getCapacity());
        String decision = partyDetails.getSmsNotification();
        int partyStatus = partyDetails.getColorStatus();
        // Background colour by party colour status 0–5; any other value leaves the background as
        // laid out.
        if (partyStatus == 3) {
            backGround.setBackgroundColor(Color.rgb(200, 241, 191));
        } else if (partyStatus == 2) {
            backGround.setBackgroundColor(Color.rgb(235, 227, 174));
        } else if (partyStatus == 5) {
            backGround.setBackgroundColor(Color.rgb(170, 198, 231));
        } else if (partyStatus == 4) {
            backGround.setBackgroundColor(Color.rgb(254, 224, 190));
        } else if (partyStatus == 1) {
            backGround.setBackgroundColor(Color.rgb(254, 189, 188));
        } else if (partyStatus == 0) {
            backGround.setBackgroundColor(Color.rgb(214, 175, 228));
        }
        String notifyMessageText = "";

        // Reply codes compared with the party's most recent received message.
        final String TEXT_CODE_COMING = "2";
        final String TEXT_CODE_NOTCOMING = "3";
        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean enable = prefs.getBoolean("is_pro", false);
        boolean resourceEnable = prefs.getBoolean("enable_resource_management_feature", true);
        // With both the is_pro and the resource-management preferences on, the table line lists
        // the names of the party's allocated resources joined with ', ', skipping null ids and
        // empty names. Otherwise it shows the party's table field, or the 'first available' string
        // when that field is empty.
        if (enable && resourceEnable) {
            String tableName = "";
            ResourceRepository displacePlaceManager = new ResourceRepository(context);
            ArrayList selected = partyDetails.getResourcesAllocated();
            StringBuilder res = new StringBuilder();

            for (Object selectedPlaceId : selected) {
                if (selectedPlaceId != null) {
                    String name = displacePlaceManager.getResourceNameByResourceId((String) selectedPlaceId);
                    if (!name.isEmpty()) {
                        if (res.toString().isEmpty()) {
                            res.append(name);
                        } else {
                            res.append(", ");
                            res.append(name);
                        }
                    }
                }
            }
            tableName = res.toString();
            if (!tableName.isEmpty()) {
                tableView.setText(tableName);
            } else {
                tableView.setText("");
            }
        } else {
            tableView.setVisibility(View.VISIBLE);

            String displayInformation = partyDetails.getTable();
            if (displayInformation.equalsIgnoreCase("")) {
                displayInformation = this.context.getResources().getString(StringIds.first_available_spot);
            }
            tableView.setText(displayInformation);
        }

        // Builds notifyMessageText. For a seated party it is the seated time. For a waiting party
        // it is the time of its only notification, or of the latest one, with 'call' wording for
        // table_reminder_call and ' (2)' appended for texts. A waiting party's customer reply can
        // then replace it.
        if (partyDetails.getStatus().equals("seated")) {
            if (partyDetails.getSeatedDate() != null) {

                String partyNotificationData = NoshUtils.getTranslation("waitlist_history_seated_at", context)
                        .replace("[time]", NoshUtils.formatTime12(partyDetails.getSeatedDate()));
                notifyMessageText = partyNotificationData;
            }
        } else if (partyDetails.getStatus().equals("waiting")) {
            ArrayList<Notification2> notifications = partyDetails.getNotificationHistory();
            if (notifications != null) {
                if (notifications.size() == 1) {
                    Date theDate = notifications.get(0).getAddedDate();
                    String partyNotificationData = "";
                    if (theDate != null) {
                        partyNotificationData = NoshUtils.getTranslation("text_at", context)
                                .replace("[time]", NoshUtils.formatTime12(theDate));
                        notifyMessageText = partyNotificationData;
                    }
                } else {
                    String lastTextType = notifications.get(notifications.size() - 1).getType();
                    Date theDate = notifications.get(notifications.size() - 1).getAddedDate();
                    String partyNotificationData = "";
                    if (theDate != null) {
                        if (lastTextType.equalsIgnoreCase("table_reminder_call")) {
                            partyNotificationData = NoshUtils.getTranslation("call_at", context)
                                    .replace("[time]", NoshUtils.formatTime12(theDate));
                        } else {
                            partyNotificationData = NoshUtils.getTranslation("text_at", context)
                                    .replace("[time]", NoshUtils.formatTime12(theDate)) + " (2)";
                        }

                        notifyMessageText = partyNotificationData;
                    }
                }
            }

            // The reply text replaces the notification line only for premium accounts, when an SMS
            // notification value exists, the notification is unread, and wait_text_response is not
            // 'hide'.
            if (isPremium && decision != null && decision.length() > 0 && !partyDetails.getNotificationRead() && !prefs.getString("wait_text_response", "labels").equalsIgnoreCase("hide")) {
                if (partyDetails.getSmsNotificationDate() != null && partyDetails.getRecentReceivedMessage() != null) {
                    // For reply code 2 or 3, the reply time and the 'coming' or 'not joining'
                    // label are shown. The label_text setting appends the code in quotes, and
                    // fulltext shows only the time and the quoted code.
                    if (partyDetails.getRecentReceivedMessage().equals(TEXT_CODE_COMING) && partyDetails.getSmsNotificationDate() != null) {
                        String nextNotficationData = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate())
                                + " " + NoshUtils.getTranslation("coming_soon", context);
                        String textSetting = prefs.getString("wait_text_response", "labels");
                        if (textSetting.equalsIgnoreCase("label_text")) {
                            nextNotficationData = nextNotficationData + " :\"" + TEXT_CODE_COMING + "\"";
                        } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                            nextNotficationData = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " \"" + TEXT_CODE_COMING + "\"";
                        }
                        notifyMessageText = nextNotficationData;
                    } else if (partyDetails.getRecentReceivedMessage().equals(TEXT_CODE_NOTCOMING) && partyDetails.getSmsNotificationDate() != null) {
                        String nextNotficationData = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate())
                                + " " + NoshUtils.getTranslation("not_joining", context);
                        String textSetting = prefs.getString("wait_text_response", "labels");
                        if (textSetting.equalsIgnoreCase("label_text")) {
                            nextNotficationData = nextNotficationData + " :\"" + TEXT_CODE_NOTCOMING + "\"";
                        } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                            nextNotficationData = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " \"" + TEXT_CODE_NOTCOMING + "\"";
                        }
                        notifyMessageText = nextNotficationData;
                    } else if (!partyDetails.getRecentReceivedMessage().equals(TEXT_CODE_COMING) && !partyDetails.getRecentReceivedMessage().equals(TEXT_CODE_NOTCOMING) && partyDetails.getSmsNotificationDate() != null && !partyDetails.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                        String textagainStatus = NoshUtils.getTranslation("label_text_reply", context);
                        String timeoutLable = "";
                        if (partyDetails.getSmsNotification().equals("unknown_response")) {
                            timeoutLable = textagainStatus;
                        } else if (partyDetails.getSmsNotification().equals("decided_not_to_join")) {
                            timeoutLable = NoshUtils.getTranslation("not_joining", context);
                        } else if (partyDetails.getSmsNotification().equals("need_a_few_minutes")) {
                            timeoutLable = NoshUtils.getTranslation("coming_soon", context);
                        }
                        // When the reply-label translation is empty, the literal prefix 'text
                        // reply' is used instead.
                        if (textagainStatus == null || textagainStatus.isEmpty()) {
                            timeoutLable = "text reply " + NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " " + timeoutLable;
                        } else {
                            timeoutLable = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " " + timeoutLable;
                        }

                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text") && partyDetails.getRecentReceivedMessage() != null && !partyDetails.getRecentReceivedMessage().isEmpty()) {
                            timeoutLable = "";
                            if (partyDetails.getSmsNotification().equals("decided_not_to_join")) {
                                timeoutLable = " " + NoshUtils.getTranslation("not_joining", context);
                            } else if (partyDetails.getSmsNotification().equals("need_a_few_minutes")) {
                                timeoutLable = " " + NoshUtils.getTranslation("coming_soon", context);
                            }
                            if (partyDetails.getSmsNotification().equals("unknown_response")) {
                                timeoutLable = textagainStatus;
                            }
                            timeoutLable = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " " + timeoutLable + ":\"" + partyDetails.getRecentReceivedMessage() + "\"";
                        }

                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext") && partyDetails.getRecentReceivedMessage() != null && !partyDetails.getRecentReceivedMessage().isEmpty()) {
                            timeoutLable = NoshUtils.formatTime12(partyDetails.getSmsNotificationDate()) + " \"" + partyDetails.getRecentReceivedMessage() + "\"";
                        }

                        notifyMessageText = timeoutLable;
                    }
                }

            }

            View detailsLayout = popup.contentView.findViewById(ResourceIds.party_details);
            if (detailsLayout != null) {
                detailsLayout.setBackgroundResource(DrawableIds.rounded_corner_dialog);
            }

        }
        textReplyLable.setText("");
        timeLable.setText("");
        textReplyMessage.setText("");
        if (notifyMessageText.length() > 0) {
            // The first space-separated word goes to the time field and the rest to the message;
            // 'A B C' splits into 'A' and 'B C'. A party comment, when present, shows in its label
            // and narrows the message to 100 dp in portrait.
            String coming = notifyMessageText.split(" ")[0];
            String systemLabel = notifyMessageText;
            systemLabel = systemLabel.replaceFirst(Pattern.quote(coming + " "), "");
            if (partyDetails.getComment().length() > 0) {
                textReplyLable.setVisibility(View.VISIBLE);
                textReplyLable.setText(partyDetails.getComment());
                // At density 3, 100 × 3 + 0.5 = 300.5, which truncates to 300 px.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    textReplyMessage.setMaxWidth((int) ((100 * context.getResources().getDisplayMetrics().density) + 0.5f));
                } else {
                    textReplyMessage.setMaxWidth(Integer.MAX_VALUE);
                }
            } else {
                textReplyLable.setVisibility(View.GONE);
                textReplyMessage.setMaxWidth(Integer.MAX_VALUE);
            }

            timeLable.setText(coming);
            textReplyMessage.setText(systemLabel);
        } else {
            if (partyDetails.getComment() != null) {
                textReplyLable.setText(partyDetails.getComment());
            }
        }
        if (sizeView != null) {
            sizeView.setText(String.valueOf(partyDetails.getSize()));
        }
        if (nameView != null) {
            nameView.setText(partyDetails.getName());
        }
        if (phoneView != null) {
            phoneView.setText("");
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText("");
            if (partyDetails.getCustomer() != null) {
                if (partyDetails.getCustomer().getPhoneNumber() != null) {
                    if (!partyDetails.getCustomer().getPhoneNumber().trim().isEmpty()) {
                        phoneView.setText(partyDetails.getCustomer().getPhoneNumber());
                        // all_area_codes is a comma-separated list and main_area_code the app's
                        // country code, both defaulting to '1'. With more than one area code, the
                        // number is handled as international and prefixed with '+' and the
                        // customer's country code; with one, only its digits are kept.
                        String userAreaCode = prefs.getString("all_area_codes", "1");
                        String appCountryCode = "+" + prefs.getString("main_area_code", "1");

                        final String[] areaCodes = userAreaCode.split(",");
                        String currentPhone = "";
                        String initialCode = "";
                        if (partyDetails.getCustomer().getCountryCode().isEmpty()) {
                            initialCode = "";
                        } else {
                            initialCode = partyDetails.getCustomer().getCountryCode();
                        }
                        if (areaCodes.length > 1) {
                            currentPhone = "+" + initialCode + phoneView.getText().toString().replaceAll("[^\\d]", "") + " ";
                        } else {
                            currentPhone = phoneView.getText().toString().replaceAll("[^\\d]", "");
                        }

                        // Only numbers longer than the country code plus one character are
                        // reformatted; with "+1" (2 chars) the number needs at least 4 characters.
                        // A parse failure shows the number as typed.
                        if (currentPhone.length() > appCountryCode.length() + 1) {
                            // With one area code, the app's country code is prefixed, the number
                            // is formatted nationally, and that code is stripped again. With
                            // several, the number is formatted internationally and the customer's
                            // '+code' is stripped.
                            PhoneNumberUtil pu = PhoneNumberUtil.createInstance(context);
                            String richPhone = "";
                            try {
                                if (areaCodes.length <= 1) {
                                    richPhone = pu.format(pu.parse(appCountryCode + currentPhone, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                    richPhone = richPhone.replace(appCountryCode + " ", "").replace(appCountryCode, "");
                                } else {
                                    richPhone = pu.format(pu.parse(currentPhone, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                    richPhone = richPhone.replace("+" + initialCode + " ", "").replace("+" + initialCode, "");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                richPhone = partyDetails.getCustomer().getPhoneNumber();
                            }
                            phoneView.setText(richPhone);
                        }

                        phoneView.setVisibility(View.VISIBLE);
                    }
                } else {
                    phoneView.setText("");
                }
            } else {
                phoneView.setText("");
            }

        }

        if (callView != null) {
            callView.setText("");
            // A children count above 1 takes the plural label, so 2 gives '2 ' followed by the
            // kids label.
            int demoCount = partyDetails.getChildren();
            if (demoCount > 0) {

                String allDemoStr;
                if (demoCount > 1) {
                    allDemoStr = demoCount + " " + NoshUtils.getTranslation("demographic_kids", context);
                } else {
                    allDemoStr = demoCount + " " + NoshUtils.getTranslation("demographic_kid", context);
                }
                callView.setText(allDemoStr);
            }
        }

        // Minutes since arrival: the millisecond difference is cast to int and then divided by
        // 60000. Example: 1 500 000 ms gives 25; with an estimated wait of 20, '25/20' is shown
        // with 25 in red. A wait of 25 or more leaves it uncoloured.
        if (partyDetails.getEstimatedWait() > 0) {
            int minutesSinceArrival = (int) (new Date().getTime() - partyDetails.getAddedDate().getTime()) / 60000;
            if (minutesSinceArrival > partyDetails.getEstimatedWait()) {
                minuteView.setText(NoshUtils.fromHtml("<font color='#FF0000'>" + minutesSinceArrival + "</font>" + "/" + partyDetails.getEstimatedWait()));

            } else {
                minuteView.setText(NoshUtils.fromHtml(minutesSinceArrival + "/" + partyDetails.getEstimatedWait()));
            }
            minuteView.setVisibility(View.VISIBLE);
            warningView1.setVisibility(View.GONE);
            amountView.setText(NoshUtils.getTranslation("minutes_shortened", context));

        } else if (partyDetails.getEstimatedWait() == 0) {
            // A zero estimated wait always shows the elapsed minutes in red over 0. A negative
            // wait leaves the minute views as laid out.
            int minutesSinceArrival = (int) (new Date().getTime() - partyDetails.getAddedDate().getTime()) / 60000;

            minuteView.setText(NoshUtils.fromHtml("<font color='#FF0000'>" + minutesSinceArrival + "</font>" + "/" + "0"));
            minuteView.setVisibility(View.VISIBLE);
            amountView.setText(NoshUtils.getTranslation("minutes_shortened", context));
        }

        popup.show(anchor);

    }

    /**
     * Row tap from ResourceAdapter. Outside multi-select it toggles the single selection: tapping
     * the selected row deselects it, and any other row becomes the selection and opens the panel;
     * both the old row and the new one are notified to redraw. In multi-select it toggles the row
     * in or out, and tapping the only selected row ends multi-select. Negative positions are
     * ignored.
     */
    @Override
    public void onItemClick3(int position) {
        if (position < 0) {
            return;
        }
        int currentPartyIndex = -1;
        if (selectedResource != null) {
            currentPartyIndex = indexOfResource(selectedResource);
        }
        if (selectedIds.size() <= 0) {
            // The single selection is matched by resource id, while the multi-select branch below
            // matches by getPosition().
            if (selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(((ResourceItem) partyList.get(position)).getResourceId())) {
                selectedResource = null;
                clearSelection();
            } else {
                selectedResource = (ResourceItem) partyList.get(position);
                updateSelectionPanel();
            }
            if (currentPartyIndex != -1) {
                partyAdapter.notifyItemChanged(currentPartyIndex);
            }
            partyAdapter.notifyItemChanged(position);
        } else {
            //  Multiselect active.
            if (selectedIds.size() == 1 && ((ResourceItem) partyList.get(position)).getPosition() == (int) selectedIds.get(0)) {
                clearSelection();
            } else {
                if (selectedIds.indexOf(((ResourceItem) partyList.get(position)).getPosition()) < 0) {
                    selectedResources.add((ResourceItem) partyList.get(position));
                    selectedIds.add(((ResourceItem) partyList.get(position)).getPosition());
                    updateSelectionPanel();
                } else {
                    if (selectedIds.indexOf(((ResourceItem) partyList.get(position)).getPosition()) >= 0) {
                        // selectedResources removes by object equality, while selectedIds removes
                        // the boxed position value, so both lists drop the same entry.
                        selectedResources.remove(partyList.get(position));
                        selectedIds.remove(Integer.valueOf(((ResourceItem) partyList.get(position)).getPosition()));
                        updateSelectionPanel();
                    }
                }
            }
            partyAdapter.notifyItemChanged(position);
        }

    }

    /**
     * Row long-press: it always drops the single selection and toggles the row in the
     * multi-selection. The first long-press starts multi-select and unhighlights the previous
     * single row; long-pressing the only selected row clears everything.
     */
    @Override
    public void onItemLongClick(int position) {
        int currentPartyIndex = -1;
        if (selectedResource != null) {
            currentPartyIndex = indexOfResource(selectedResource);
        }
        selectedResource = null;
        if (selectedIds.size() <= 0) {
            selectedResources.add((ResourceItem) partyList.get(position));
            selectedIds.add(((ResourceItem) partyList.get(position)).getPosition());
            if (currentPartyIndex >= 0) {
                partyAdapter.notifyItemChanged(currentPartyIndex);
            }
            updateSelectionPanel();
        } else if (selectedIds.size() == 1 && ((ResourceItem) partyList.get(position)).getPosition() == (int) selectedIds.get(0)) {
            clearSelection();
        } else {
            if (selectedIds.indexOf(((ResourceItem) partyList.get(position)).getPosition()) < 0) {
                selectedResources.add((ResourceItem) partyList.get(position));
                selectedIds.add(((ResourceItem) partyList.get(position)).getPosition());
                updateSelectionPanel();
            } else if (selectedIds.indexOf(((ResourceItem) partyList.get(position)).getPosition()) >= 0) {
                selectedResources.remove(partyList.get(position));
                selectedIds.remove(Integer.valueOf(((ResourceItem) partyList.get(position)).getPosition()));
                updateSelectionPanel();
            }
        }
        partyAdapter.notifyItemChanged(position);
    }

    /**
     * Returns the field itself, not a copy, so callers see later changes.
     */
    public ResourceItem getSelectedResource() {
        return selectedResource;
    }

    /**
     * Returns the live list of selected positions, not a copy.
     */
    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    /**
     * Handles results by request code: 1 applies a chosen status, 100 reloads the room and layout
     * from preferences, 106 reacts to room changes, and 64 reloads layouts and rooms after
     * editing. A resultCode of -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //  update list
            if (resultCode == -1) {
                // If a status is returned from the status picker, we'll apply this status.
                if (selectedIds.size() > 0) {
                    // The status picker returns the chosen ResourceStatus as the serializable
                    // extra 'statusid', which is applied to every selected resource in one call.
                    dataStore.applyStatusToResources(selectedResources, (ResourceStatus) data.getSerializableExtra("statusid"));
                    Handler mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (spatialViewEnabled) {
                                showFloorPlan("yes");
                            } else {
                                reloadPartyList();
                            }
                        }
                    });
                    clearSelection();
                } else {
                    ResourceStatus status = (ResourceStatus) data.getSerializableExtra("statusid");
                    applyStatus((ResourceStatus) data.getSerializableExtra("statusid"));
                }
            }
        } else if (resultCode == -1) {
            // This test comes before the request-specific branches, so any other request returning
            // RESULT_OK only clears the selection, and requests 100, 106 and 64 reach their
            // branches only with a result other than RESULT_OK.
            clearSelection();
        } else if (requestCode == 100) {
            // Reads the saved room and layout keys again, since another screen may have changed
            // them, and reloads the current view.
            selectedRoomId = prefs.getInt("selected_room_key", 0);
            selectedLayoutId = prefs.getLong("default_layout", 0);
            if (spatialViewEnabled == false) {
                if (floorPlanContainer != null) {
                    floorPlanContainer.setVisibility(View.GONE);
                }

                reloadPartyList();
            } else {
                showFloorPlan("yes");
            }
        } else if (requestCode == 106) {

            // Rooms are reloaded after room settings. If none are left, floor mode is turned off
            // and the list is shown; otherwise the first room is selected and saved and floor mode
            // is turned on.
            rooms = roomStore.getAllRooms();
            if (rooms.size() <= 0) {
                if (floorPlanContainer != null) {
                    floorPlanContainer.setVisibility(View.GONE);
                }
                prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                spatialViewEnabled = false;
                reloadPartyList();
            } else {
                selectedRoomId = ((RoomRatio) rooms.get(0)).getStatus();
                prefs.edit().putInt("selected_room_key", selectedRoomId).apply();
                prefs.edit().putBoolean("is_spatial_view_enabled", true).apply();
                spatialViewEnabled = true;
                showFloorPlan("yes");
            }
        } else if (requestCode == 64) {
            // After the floor editor, layouts and rooms are reloaded; if no rooms remain, the
            // add-room prompt is shown.
            layouts = new ResourceStore(context).getAllLayouts();
            rooms = roomStore.getAllRooms();
            if (rooms.size() <= 0) {
                new AlertDialog.Builder(context)
                        .setTitle("You must add a room to continue. Add Room?")
                        .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int id) {
                                String lbl = NoshUtils.getTranslation("resource_toggle_list", context);
                                lbl = lbl.isEmpty() ? "List" : lbl;
                                selectedResource = null;
                                if (floorPlanContainer != null) {
                                    floorPlanContainer.setVisibility(View.GONE);
                                }
                                prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                                spatialViewEnabled = false;
                                reloadPartyList();
                                clearSelection();
                            }
                        })
                        .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int id) {
                                Intent i = new Intent(context, RoomsSettings.class);
                                startActivityForResult(i, 106);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sets the untitled content view, resets the lazy flags and multiSelectMode, finds the footer,
     * then calls initViews. Afterwards list mode gets its recycler view and first load, and the
     * view menu button is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_manage_resource_view_mobile);
        multiSelectMode = 0;
        listReady = false;
        floorReady = false;

        // footerLayout must be found before initViews, because initViews may call showFloorPlan,
        // which measures it in getSystemBarsHeight.
        footerLayout = findViewById(ResourceIds.footer);

        initViews();
        // Floor mode was already drawn inside initViews; list mode is set up and loaded here.
        if (spatialViewEnabled) {
            if (rooms.size() <= 0) {
                spatialViewEnabled = false;
                prefs.edit().putBoolean("is_spatial_view_enabled", false).apply();
                reloadPartyList();
            }
        } else {
            setupRecyclerView();
            listReady = true;
            reloadPartyList();
        }

        if (viewMenuButton != null) {
            viewMenuButton.setVisibility(View.VISIBLE);
            // The view menu shows the current view and then either room, layout and edit rows in
            // floor mode or the sort row in list mode. Each row forwards to its control with
            // performClick, so every picker has a single implementation.
            viewMenuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Recording the anchor makes the forwarded pickers open from this button with
                    // their 'from menu' titles.
                    anchorView = v;
                    final ListPopup popup = ListPopup.create(context, LayoutIds.popup_view_menu, 0, "");
                    popup.configure("", 275, 0, false);
                    popup.show(v);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });
                    RelativeLayout option0 = null;

                    option0 = popup.contentView.findViewById(ResourceIds.menu_view_option);
                    if (option0 != null) {
                        option0.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                viewToggleLabel.performClick();
                                popup.dismiss();
                            }
                        });
                    }

                    String viewLabel;
                    if (spatialViewEnabled) {
                        viewLabel = NoshUtils.getTranslation("navigation_floor", context);
                        viewLabel = viewLabel.isEmpty() ? "Floor" : viewLabel;
                    } else {
                        viewLabel = NoshUtils.getTranslation("resource_toggle_list", context);
                        viewLabel = viewLabel.isEmpty() ? "List" : viewLabel;
                    }
                    viewLabel = "View: " + viewLabel;
                    spannableLabel = new SpannableString(viewLabel);
                    // The span from 0 to 6 colours exactly the 'View: ' prefix, which is six
                    // characters long.
                    spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                            0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView leftLabel = popup.contentView.findViewById(ResourceIds.menu_view_label);
                    if (leftLabel != null) {
                        leftLabel.setText(spannableLabel);
                    }

                    if (spatialViewEnabled) {
                        if (rooms.size() > 0 && selectedRoomId == 0) {
                            // The same first-room fallback as elsewhere, not saved. The room found
                            // here is captured by the edit row's click handler below.
                            selectedRoomId = ((RoomRatio) rooms.get(0)).getStatus();
                        }
                        RoomRatio selectedRoom = roomStore.getRoomByPk(selectedRoomId);
                        String lbl = NoshUtils.getTranslation("room_column", context);
                        String selectedRoomTitle = lbl.isEmpty() ? "Room" : lbl;

                        selectedRoomTitle = selectedRoomTitle + ": ";
                        String roomToShowLabel = selectedRoomTitle + selectedRoom.getRoomName();
                        spannableLabel = new SpannableString(roomToShowLabel);
                        spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                                0, selectedRoomTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView rightLabel = popup.contentView.findViewById(ResourceIds.menu_room_label);
                        if (rightLabel != null) {
                            rightLabel.setText(spannableLabel);
                        }

                        RelativeLayout option1 = null;

                        option1 = popup.contentView.findViewById(ResourceIds.menu_room_option);
                        if (option1 != null) {
                            option1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    roomSelectorLabel.performClick();
                                    popup.dismiss();
                                }
                            });
                        }


                        String selectedLayoutTitle = NoshUtils.getTranslation("sort_none", context);
                        selectedLayoutTitle = selectedLayoutTitle.isEmpty() ? "None" : selectedLayoutTitle;
                        for (NamedRecord layoutRecord : (ArrayList<NamedRecord>) layouts) {
                            if (layoutRecord.getCreatedAt() == selectedLayoutId) {
                                selectedLayoutTitle = layoutRecord.getName();
                            }
                        }

                        String layoutSelectedTitle = NoshUtils.getTranslation("resource_grid_layout", context);
                        layoutSelectedTitle = layoutSelectedTitle.isEmpty() ? "Layout" : layoutSelectedTitle;
                        layoutSelectedTitle = layoutSelectedTitle + ": ";
                        selectedLayoutTitle = layoutSelectedTitle + selectedLayoutTitle;

                        spannableLabel = new SpannableString(selectedLayoutTitle);
                        spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                                0, layoutSelectedTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        TextView layoutLabel = popup.contentView.findViewById(ResourceIds.menu_layout_label);
                        if (layoutLabel != null) {
                            layoutLabel.setText(spannableLabel);
                        }

                        RelativeLayout layoutview = popup.contentView.findViewById(ResourceIds.menu_layout_option);
                        if (layoutview != null) {
                            layoutview.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    layoutSelectorLabel.performClick();
                                    popup.dismiss();
                                }
                            });
                        }

                        String editLabel = NoshUtils.getTranslation("layout_edit", context);
                        editLabel = editLabel.isEmpty() ? "Edit" : editLabel;

                        TextView labelEdit = popup.contentView.findViewById(ResourceIds.menu_edit_label);
                        if (labelEdit != null) {
                            labelEdit.setText(editLabel);
                        }
                        RelativeLayout createLayout = popup.contentView.findViewById(ResourceIds.menu_edit_option);
                        if (createLayout != null) {
                            createLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    // Editing opens only for a room whose key is above 0;
                                    // spatialButton's handler then starts the editor.
                                    if (selectedRoom != null && selectedRoom.getStatus() > 0) {
                                        spatialButton.performClick();
                                    } else {
                                        NoshUtils.showMessage("Please select atleast one Room from List", context);
                                    }
                                    popup.dismiss();
                                }
                            });
                        }
                    } else {
                        // List mode hides the room, layout and edit rows with their dividers and
                        // shows the sort row, whose label reads the translated 'Sort By: '
                        // followed by the current option.
                        RelativeLayout option1 = popup.contentView.findViewById(ResourceIds.menu_room_divider);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }
                        option1 = popup.contentView.findViewById(ResourceIds.menu_layout_divider);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }
                        option1 = popup.contentView.findViewById(ResourceIds.menu_edit_divider);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }

                        option1 = popup.contentView.findViewById(ResourceIds.menu_room_option);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }
                        option1 = popup.contentView.findViewById(ResourceIds.menu_layout_option);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }
                        option1 = popup.contentView.findViewById(ResourceIds.menu_edit_option);
                        if (option1 != null) {
                            option1.setVisibility(View.GONE);
                        }

                        option1 = popup.contentView.findViewById(ResourceIds.menu_sort_divider);
                        if (option1 != null) {
                            option1.setVisibility(View.VISIBLE);
                        }
                        option1 = popup.contentView.findViewById(ResourceIds.menu_sort_option);
                        if (option1 != null) {
                            option1.setVisibility(View.VISIBLE);

                            option1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    Spinner spinner = findViewById(ResourceIds.sort_spinner);
                                    spinner.performClick();
                                    popup.dismiss();
                                }
                            });
                        }

                        TextView sortLayout = popup.contentView.findViewById(ResourceIds.menu_sort_label);

                        if (sortLayout != null) {
                            String sortTitle = NoshUtils.getTranslation("resource_grid_sortby", context);
                            sortTitle = sortTitle.isEmpty() ? "Sort By" : sortTitle;
                            String selectedViewTitle = sortTitle;
                            selectedViewTitle = selectedViewTitle + ": ";

                            String selectedLPt = selectedViewTitle + sortOptions[sortMode];

                            spannableLabel = new SpannableString(selectedLPt);
                            spannableLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#31B6B5")),
                                    0, selectedViewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            sortLayout.setText(spannableLabel);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops the refresh timer, cancels a pending popup dismissal, and unregisters the receiver
     * from the same context it was registered on, so none of them calls into this activity once it
     * is gone.
     */
    @Override
    protected void onDestroy() {
        refreshTimer.cancel();
        refreshTimer.purge();
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.removeCallbacks(dismissRunnable);
        }

        if (wifiReceiver != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(wifiReceiver);
            } else {
                unregisterReceiver(wifiReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Opens room settings under request code 106, whose result reloads the rooms and turns floor
     * mode on or off.
     */
    public void openRoomsSettings() {
        // Open "Edit Rooms".
        Intent intent = new Intent(context, RoomsSettings.class);
        startActivityForResult(intent, 106);
    }

    public void showHamburgerMenu(View anchor) {
    }

}
