package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;
import com.otaliastudios.zoom.ZoomLayout;
import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import app.adapters.SectionedGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import app.waitlist.ResourceItem;
import app.waitlist.ResourceStatus;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.ResourceRepository;
import app.waitlist.PartyDatabase;
import app.waitlist.WaitlistEntry;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

import wheel.WheelTextAdapter;

public class ManageResourceNew extends Activity
        implements ScheduleAdapter.OnItemClickListener,
        ScheduleAdapter.OnItemLongClickListener,
        ItemSelectionDialog.ItemSelectionListener,
        ItemSelectionDialog.ItemActionListener,
        PartyPopupView.ItemActionCallback {

    Context context;
    SharedPreferences prefs;

    private PartyPopupView dialogHost;

    private RecyclerView gridView;
    private RecyclerView listView;
    private SectionedGridAdapter adapterGrid;
    private ScheduleAdapter scheduleAdapter;
    private boolean gridViewEnabled;
    private int screenHeight;

    // Zoom / 2D map
    private ZoomLayout zoomEngine;
    private RelativeLayout floorContainer;
    private float defaultZoom;
    private boolean floorInitialized = false;

    TextView txtFloor;

    private List parties;
    private ArrayList partySelection;
    private boolean spatialViewEnabled;

    private int baseSize;
    private int maxCells;

    int columns;

    private float screenDensity;

    private String currentLabel;

    ////Party Pop-up

    private ListPopup dialogController;

    private TextView txt_list_title, emptyText, countText;
    TextView txt_sub_header, txt_title, layoutEditText;

    // Sort UI
    int selectedSort;
    private int selectedSize;
    private boolean isReady = false;

    private RadioGroup rgGrp, rgFloor, rgSize, rgSort;

    private RadioButton rbtnDefaultSort, rbtnAscendingTime, rbtnDescendingTime, rbtnAscendingServer, rbtnDescendingServer, rbtnAscendingStatus, rbtnDescendingStatus;
    private ImageView sortAscIcon, sortDescIcon;
    @Override
    public void onOverlayShown(PartyPopupView view) {}

    // call back
    public void showWithSelection(WaitlistEntry param, boolean is_multi_entry) {
        ArrayList targetIds = new ArrayList();
        // The size of the position list decides whether the multi-selection is used. This relies
        // on it staying parallel with selectedParties.
        if (this.selectedParticipation.size() > 0) {
            Iterator iterator = this.selectedParties.iterator();
            while (iterator.hasNext()) {
                ResourceItem item = (ResourceItem) iterator.next();
                targetIds.add(item.getResourceId());
            }
        } else {
            targetIds.add(this.selectParty.getResourceId());
        }
        this.saveParty(param, targetIds, is_multi_entry, true);
    }

    // call back
    public void showWithoutSelection(WaitlistEntry param, boolean is_multi_entry) {
        ArrayList targetIds = new ArrayList();
        if (this.selectedParticipation.size() > 0) {
            Iterator iterator = this.selectedParties.iterator();
            while (iterator.hasNext()) {
                ResourceItem item = (ResourceItem) iterator.next();
                targetIds.add(item.getResourceId());
            }
        } else {
            targetIds.add(this.selectParty.getResourceId());
        }
        this.saveParty(param, targetIds, is_multi_entry, false);
    }
    @Override
    public void onOverlayDismissed(PartyPopupView view) {}

    @Override
    public void onOverlayAction() {

    }

    @Override
    public void onOverlayClosed(PartyPopupView view) {

    }

    @Override
    public void onOverlayCancelled(PartyPopupView view) {

    }

    @Override
    public void onOverlayReset() {

    }

    @Override
    public void setupDialogButtons() {
        // The OK button reads this wheel when clicked, so its adapter must be installed before the
        // listeners below are attached.
        WheelView wvLaunchTime = (WheelView) findViewById(ResourceIds.wv_launch_time);
        String[] launchTimes = getResources().getStringArray(ArrayRes.launch_times);
        wvLaunchTime.setViewAdapter(new PlainWheelTextAdapter(this, launchTimes));
        Button btnActionCancel = (Button) findViewById(ResourceIds.btn_action_cancel);
        Button btnActionOk = (Button) findViewById(ResourceIds.btn_action_ok);
        btnActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogHost.setVisible(false);
            }
        });
        btnActionOk.setOnClickListener(new View.OnClickListener() {
            /** Called when the user clicks the dialog's positive button. */
            @Override
            public void onClick(View v) {
                ResourceItem mWait = selectParty;
                int index_time = wvLaunchTime.getCurrentItem();
                // each wheel step moves the status change back by five minutes
                int time_intvl = index_time * 5;
                Calendar cal = Calendar.getInstance();
                Date currentLocalTime = new Date();
                cal.setTime(currentLocalTime);
                cal.add(Calendar.MINUTE, -time_intvl);
                Date createdDate = cal.getTime();
                // The modified date is always now, even though the status change date is moved
                // back.
                mWait.setModifiedDate(new Date());
                mWait.setStatusChangeDate(createdDate);
                resourceStore.saveOrUpdateResource(mWait);
                Handler listRefresh = new Handler();
                // The adapters are refreshed first. The view redraw is posted so it runs after
                // this click handler returns. Only one view is redrawn, and grid takes priority
                // over spatial, then list.
                refreshAdapters();
                listRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridViewEnabled == true) {
                            refreshTables(false);
                        } else if (spatialViewEnabled == true) {
                            drawResources();
                        } else {
                            refreshResourceList();
                        }

                    }
                });
                dialogHost.setVisible(false);
            }
        });
    }
    private class PlainWheelTextAdapter extends WheelTextAdapter
    {
        PlainWheelTextAdapter(Context context, String[] data)
        {
            super(context, data);
            // Every wheel row uses size 22 text.
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
        @Override
        protected void configureTextView(TextView item)
        {
            super.configureTextView(item);
            // Forces the normal typeface on top of whatever the base adapter applied.
            item.setTypeface(null, Typeface.NORMAL);
        }
    }

    ////Party Pop-up

    private RoomRepository dataSource;
    private int roomIdentifier;
    private boolean splitViewEnabled = false;

    private PartyDatabase partyDatabase;
    private ResourceRepository resourceStore;

    private BroadcastReceiver receiver;
    private Timer refreshTimer;
    private Handler handler;
    private Runnable dismissRunnable;

    private int maxWidth;
    private int displayedItemCount;

    int callerMode;

    private ResourceStatus currentFilter;
    private ResourceItem selectParty;
    private List displayedParticipation;
    private ArrayList selectedParticipation;
    private ArrayList selectedParties;
    private View view;

    @Override
    public void onItemLongClick(int position, View v) {

        // The previously single-selected cell is found before selectParty is cleared, so its cell
        // can be redrawn as unselected.
        int alreadySelectedAt = -1;
        if (selectParty != null) {
            alreadySelectedAt = indexOfItem(selectParty);
        }
        selectParty = null;
        // selectedParties and selectedParticipation are kept parallel: every add or remove here
        // touches both, one holding the item and the other its position.
        if (selectedParticipation.size() <= 0) {
            selectedParties.add((ResourceItem) parties.get(adapterGrid.toInnerPosition(position)));
            selectedParticipation.add(((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition());
            if (alreadySelectedAt >= 0) {
                adapterGrid.refreshItem(adapterGrid.toOuterPosition(alreadySelectedAt));
            }
            if (isReady) {
                updateSelectionView();
            }
        } else {
            // The (int) cast unboxes the stored Integer so the positions are compared by value,
            // not by reference.
            if (selectedParticipation.size() == 1 && ((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition() == (int) selectedParticipation.get(0)) {
                // will unselected grid
                if (isReady) {
                    refreshAdapters();
                }
            } else {
                if (selectedParticipation.indexOf(((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition()) < 0) {
                    selectedParties.add((ResourceItem) parties.get(adapterGrid.toInnerPosition(position)));
                    selectedParticipation.add(((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition());
                    if (isReady) {
                        updateSelectionView();
                    }

                } else if (selectedParticipation.indexOf(((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition()) >= 0) {
                    selectedParties.remove((ResourceItem) parties.get(adapterGrid.toInnerPosition(position)));
                    // The (Object) cast makes ArrayList remove the matching value. A bare int
                    // would be taken as an index and would remove the wrong entry or throw.
                    selectedParticipation.remove((Object) ((ResourceItem) parties.get(adapterGrid.toInnerPosition(position))).getPosition());
                    if (isReady) {
                        updateSelectionView();
                    }
                }
            }

        }
        adapterGrid.refreshItem(position);
        updateSelectionHeader();
    }

    /**
     * Returns the single selected resource.
     * @return party
     */
    public ResourceItem getCurrentParty() {
        return selectParty;
    }

    public ArrayList getSelectedIds() {

        // Returns the live list, not a copy, so changes made by the caller alter the selection.
        return selectedParticipation;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 64) {

            loadDisplaySettings();
            drawResources();
        }

        if (requestCode == 400) {

            // Unlike the dialog OK path, both redraws run if both view flags are set. They run 300
            // ms later, after the dismiss and click below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (gridViewEnabled == true) {
                        refreshTables(false);
                    }

                    if (spatialViewEnabled == true) {
                        drawResources();
                    }

                }
            }, 300);
            dialogController.dismiss();
            emptyText.performClick();

        } else {
            if (requestCode == 53) {
                refreshAdapters();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (gridViewEnabled == true) {
                            refreshTables(false);
                        }

                        if (spatialViewEnabled == true) {
                            drawResources();
                        }

                    }
                }, 300);

            } else if (requestCode == 550) {

                loadDisplaySettings();
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null && data.getExtras() != null) {
                        String person_data_msg = data.getExtras().getString("send_msg", "");

                        if (person_data_msg.equalsIgnoreCase("reset_grid")) {
                            refreshAdapters();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    refreshTables(false);

                                }
                            }, 300);

                        }
                    }

                }

            } else if (requestCode == 551) {

                loadDisplaySettings();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String doReset = data.getExtras().getString("reset_grid", "");
                        if (doReset.equalsIgnoreCase("reset_grid_yes")) {
                            selectedSize = prefs.getInt("selected_size_type", 1);

                            // Sort type 8 is only kept in grid view while the size type is 2 or
                            // more. Otherwise it falls back to sort 0, which is persisted and
                            // relabelled.
                            if (gridViewEnabled && selectedSort == 8 && selectedSize < 2) {
                                selectedSort = 0;
                                prefs.edit().putInt("selected_sort_type", selectedSort).apply();
                                String currentSort = NoshUtils.getTranslation("sort_abc", context);
                                txt_sub_header.setText(currentSort);
                                refreshAdapters();
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshTables(false);
                                    }
                                });


                            }
                            // Runs whenever a reset was requested, whether or not the sort was
                            // changed.
                            setupGridView();
                        }
                    }
                }
            } else if (requestCode == 101) {
                loadDisplaySettings();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String msg_title = "";
                        String doReset = data.getExtras().getString("new_served_type", "");
                        if (doReset.equalsIgnoreCase("current_day")) {
                            msg_title = NoshUtils.getTranslation("current_day", context);
                        } else if (doReset.equalsIgnoreCase("past_hours")) {
                            // With the stored value 24 this reads "Past 24 " followed by the
                            // translated hours label. The default is 24 when the preference is
                            // absent.
                            msg_title = "Past " + prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs", context);
                        } else if (doReset.equalsIgnoreCase("shifts")) {
                            msg_title = NoshUtils.getCurrentServedTimeRange(context);
                        }

                        // An unrecognised served type leaves the title empty.
                        txt_title.setText(msg_title);
                        refreshAdapters();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshTables(false);
                            }
                        });

                    }

                }
            } else if (requestCode == 106) {

                // When no rooms exist, the method returns before display settings are reloaded and
                // before the view is switched.
                ArrayList allRooms = dataSource.getAllRooms();
                if (allRooms.size() <= 0) {
                    return;
                }
                loadDisplaySettings();
                RoomRatio mRoom = (RoomRatio) allRooms.get(0);
                // The first room's status value becomes the selected room key and is persisted.
                roomIdentifier = mRoom.getStatus();
                prefs.edit().putInt("selected_room_key", roomIdentifier).apply();
                LinearLayout roomSelectionLayout = (LinearLayout) findViewById(ResourceIds.layout_room_selection);
                RelativeLayout gridConfigLayout = (RelativeLayout) findViewById(ResourceIds.layout_grid_config);
                showTopLayouts();
                promptAddRoom();
                String activeName = NoshUtils.getTranslation("navigation_floor", context);
                if (activeName.isEmpty()) {
                    activeName = "Floor";
                }
                countText.setText(activeName);

                refreshAdapters();

                floorContainer.setVisibility(View.VISIBLE);
                gridViewEnabled = false;
                spatialViewEnabled = true;
                txtFloor.setVisibility(View.VISIBLE);
                roomSelectionLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                gridConfigLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                layoutEditText.setVisibility(View.VISIBLE);

                showTopLayouts();
                setupLayout();
                // Both view flags are persisted so the spatial view is restored the next time the
                // screen opens.
                prefs.edit().putBoolean("is_grid_view_enabled", gridViewEnabled).apply();
                prefs.edit().putBoolean("is_spatial_view_enabled", spatialViewEnabled).apply();

            } else if (requestCode == 102) {

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String liveRefresh = data.getExtras().getString("return_msg", "");
                        String partyId = data.getExtras().getString("new_resource_id", "");
                        String partyType = data.getExtras().getString("party_type", "");
                        if (liveRefresh.equalsIgnoreCase("refresh_currentview")) {
                            if (!partyId.isEmpty()) {
                                // The ids arrive comma-separated, so "a,b" becomes two target ids.
                                String[] viewId_holder = partyId.split(",");
                                List<String> list_data = new ArrayList<String>(Arrays.asList(viewId_holder));
                                ArrayList newIds = new ArrayList<String>(list_data);
                                // Any party type other than upcoming or seated saves a fresh empty
                                // WaitlistEntry.
                                WaitlistEntry m_wait = new WaitlistEntry();
                                if (partyType.equalsIgnoreCase("upcoming")) {
                                    m_wait = selectParty.getSecondaryRef();
                                } else if (partyType.equalsIgnoreCase("seated")) {
                                    m_wait = selectParty.getPrimaryRef();
                                }
                                saveParty(m_wait, newIds, false, false);
                                NoshUtils.sendDataReceivedBroadcast(context);
                            }
                        } else if (liveRefresh.equalsIgnoreCase("reopen_popup")) {
                            if (view != null) {
                                String popuptype = data.getExtras().getString("party_type", "");
                                WaitlistEntry m_wait;
                                if (popuptype.equalsIgnoreCase("upcoming")) {
                                    m_wait = selectParty.getSecondaryRef();
                                } else {
                                    m_wait = selectParty.getPrimaryRef();
                                }
                                prefs.edit().putString("direct_grid_floor_move", "no").apply();
                                showSortDialog(view, m_wait);
                            }
                        }
                    }
                }
            } else {

                // Any other request code refreshes the adapters and hides the overlay, whatever
                // the result code.
                refreshAdapters();
                if (dialogHost != null) {
                    dialogHost.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {

        // Split view is reset and announced only when callerMode is 0.
        if (callerMode == 0) {
            if (splitViewEnabled == true) {
                resetLayout();
                NoshUtils.sendBroadcastAction(this, "before_back_from_split_view");

            }
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        maxWidth = metrics.widthPixels;
        baseSize = (int) getScreenHeight();
        // Both values follow baseSize. For baseSize 1000, displayedItemCount is 230 (floor of
        // 230.0) and maxCells is 800 (ceil of 800.0).
        displayedItemCount = (int) Math.floor(baseSize * .23);
        maxCells = (int) Math.ceil(baseSize * .80);

        if (gridViewEnabled == true) {
            // A new column count is set only when none is fixed yet. Otherwise setupGridView
            // rebuilds the grid.
            if (columns == 0) {
                int orient = getResources().getConfiguration().orientation;
                // Portrait uses 6, 5 or 4 columns for size types 0, 1 and others. Landscape uses
                // 10, 8 or 6.
                int numberColumns = 6;
                if (orient == Configuration.ORIENTATION_PORTRAIT) {
                    if (selectedSize != 0) {
                        numberColumns = 4;
                        if (selectedSize == 1) {
                            numberColumns = 5;
                        }
                    }
                } else {
                    if (selectedSize == 0) {
                        numberColumns = 10;
                    } else if (selectedSize == 1) {
                        numberColumns = 8;
                    }
                }
                GridLayoutManager mgr = new GridLayoutManager(context, numberColumns);
                gridView.setLayoutManager(mgr);
            }

            if (columns > 0 && gridViewEnabled == true) {
                setupGridView();
            }
        }

        if (splitViewEnabled == true) {
            if (callerMode == 0) {
                enterSplitViewMode();
            }
        } else {
            if (callerMode == 0) {
                resetLayout();
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gravity is changed before the content is set, so the window is pinned to the top centre.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);

        // requestWindowFeature must be called before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_manage_resource);

        readSelectorExtras(getIntent().getExtras());
        bindViews();
        setupScreen();
    }

    /**
     * Is called on activity exiting
     */
    @Override
    protected void onDestroy() {

        // The timer is cancelled unconditionally, so it must have been created by the time the
        // activity is destroyed.
        this.refreshTimer.cancel();
        this.refreshTimer.purge();
        // Pending dismiss callbacks are removed so they cannot run against a destroyed activity.
        if (handler != null && dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        if (receiver != null) {
            // On Android 13 and later the receiver is unregistered through the application
            // context, otherwise through the activity. Unregistering from a different context than
            // the one used for registration throws IllegalArgumentException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }

        }

        if (callerMode == 0) {
            NoshUtils.sendBroadcastAction(this, "before_back_from_split_view");
        }
        super.onDestroy();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            zoomEngine.f(defaultZoom, false);
        } else {
            if (floorInitialized) {
                // commit writes synchronously, so the zoom is stored before the window is left. It
                // only does so once the floor has been set up.
                prefs.edit().putFloat("default_zoom_level", zoomEngine.getZoom()).commit();
            }
        }
    }
    public int getViewMode() {
        return callerMode;
    }
    public ArrayList getSelectedParties() {
        return partySelection;
    }

    /**
     * Handle spatial view zoom gestures.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep delivering this scale gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float loc_scale_factor = zoomEngine.getZoom();

            // Only the stored default is clamped to the range 0.5 to 2.5, not the layout's current
            // zoom. For example, 3.1 is stored as 2.5.
            if (loc_scale_factor < 0.5) {
                loc_scale_factor = 0.5f;
            } else if (loc_scale_factor > 2.5) {
                loc_scale_factor = 2.5f;
            }
            defaultZoom = loc_scale_factor;
            prefs.edit().putFloat("default_zoom_level", defaultZoom).apply();

        }


    }
}
