package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

import app.adapters.ItemSelectionDialog;
import app.adapters.SectionedGridAdapter;
import app.adapters.ScheduleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.NameValue;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ServerManager;
import app.waitlist2.PartyPopupView;
import app.util.PartyRepository;

import analytics.AppLogger;

/**
 * Screen for assigning and moving resources for waitlist parties, shown as grid, spatial or list
 * view.
 */
public class ManageResourceNew extends Activity
        
        implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

    /**
     * Kept in step with selectedItems; its size decides between multi-selection and the single
     * selectedResource.
     */
    private ArrayList<String> selectedIds;

    Context context;
    private Handler handler;

    SharedPreferences prefs;

    // UI and Resources
    private List items;
    /**
     * Grid is checked before spatial; when neither is set the list view is used.
     */
    private boolean gridViewEnabled, spatialViewEnabled, isFloorLayout;
    private ArrayList<ResourceItem> selectedItems;
    private ArrayList<ResourceItem> enabledItems;
    private ResourceItem selectedResource;

    private RadioButton defaultRadio, descAbcRadio, descStatusRadio, descServerRadio, cancelRadio;

    // UI Elements
    private View selectedView;
    private RecyclerView gridView, listView;
    private RelativeLayout emptyStateLayout, bottomPanel, actionPanel, dividerLayout;
    RelativeLayout bottomBar;
    private LinearLayout actionRow;
    private ImageButton actionButton2;
    private ImageView splitIcon;
    private TextView noteView, emptyText, hintView, emptyText2;
    TextView sortLabel, addLabel;
    private Button assignButton;
    private RadioGroup sortRadioGroup, sizeGroup;

    // UI Adaptors and data model
    private SectionedGridAdapter cellAdapter;
    private ScheduleAdapter listPresenter;
    private ItemSelectionDialog listAdapter;
    private ResourceRepository resourceStore;
    private ServerManager layoutHelper;
    private ResourceStatus currentFilter;

    ArrayList<NameValue> labelList;
    private String currentLayoutName;

    // popup dialog
    private PartyPopupView dialogHost;
    private BroadcastReceiver receiver;
    private int displayMode, currentScreenRatio;

    private PartyDatabase eventStore;

    private List displayedParties;

    // A party without taken resources is edited through the server; otherwise its resources are moved locally.
    private void saveParty(WaitlistEntry party,  ArrayList<String> resourceIds, final boolean move, final boolean isForceApply) {

        // With an empty id list nothing is saved and only the adapters are refreshed.
        if (resourceIds.size() > 0) {
            
            // existingIds is copied before setResourcesAllocated replaces the list, so the old
            // allocation is still at hand to compare against in the platinum branch.
            ArrayList<String> updatedIds = new ArrayList<>(resourceIds);
            ArrayList<String> existingIds = new ArrayList<>(party.getResourcesAllocated());

            party.setResourcesAllocated(updatedIds);
            party.setModifiedDate(new Date());

            // A party with a positive estimated wait loses its estimated arrival time whenever its
            // resources change.
            if (party.getEstimatedWait() > 0) {
                party.setEstimatedArrivalTime(null);
            }

            if (!party.getTakenResource()) {
                party.setTable("");
                if (move) {
                    party.setStatus("seated");
                    party.setSeatedDate(new Date());
                }

                eventStore.updatePartyDetails(party);
                eventStore.saveResourceAssignments(party);

                if (move) eventStore.applySeated(party, false);

                // Forced saves use the assign-and-notify endpoint, other saves use the edit
                // endpoint.
                String apiPath = isForceApply ? "api/assign_and_notify_party" : "api/v2/editparty";

                final PostRequest postRequest = new PostRequest(context, eventStore.buildUpdateParams(party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), apiPath);
                List<NameValue> params = postRequest.getParameters();
                params.add(new NameValue("party_id", party.getEntryId()));
                // On a move the request also asks the server to reject the party's previous
                // resources.
                if (move) params.add(new NameValue("reject_old_resources", "1"));
                postRequest.setParameters(params);
                postRequest.setObjectId(party.getEntryId());
                postRequest.setRestaurantData(true);

                AppLogger.i(context, "Edit Party API call While Move", "AT:- PartyDetailScreen, when Party details changed [" + postRequest.getParameters() + "]");

                new PostRequestStore(context).sendRequest(postRequest);

                // The redraw waits 300 ms, so it runs after the runnable that refreshAdapters
                // posts at once.
                if (gridViewEnabled) {
                    refreshAdapters();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshTables(false);
                        }
                    }, 300);
                } else if (spatialViewEnabled) {
                    refreshAdapters();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            drawResources();
                        }
                    }, 300);
                } else {
                    // The delayed list refresh is scheduled before refreshAdapters, but with its
                    // 300 ms delay it still runs after it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshResourceList();
                        }
                    }, 300);
                    refreshAdapters();
                    if (dialogHost != null) {
                        dialogHost.setVisible(false);
                    }
                }
                // Returning here skips the trailing refreshAdapters; this branch has already
                // called it.
                return;
            } else {

                ArrayList<String> newIds = party.getResourcesAllocated();

                if (prefs.getBoolean("is_platinum", false)) {
                    layoutHelper.releaseStaleResources(party, newIds, existingIds);
                }

                // The taken-resource branch reads selectedResource's id here and again in
                // assignResources, so selectedResource must be set before saveParty runs.
                eventStore.moveResources(party, selectedResource.getResourceId());
                PartyRepository partyRepo = new PartyRepository(context);

                for (String resourceId : newIds) {
                    ResourceItem resource = resourceStore.getResourceByResourceId(resourceId);
                    WaitlistEntry existing = partyRepo.findPartyByResource(resource.getPosition(), "seated");
                    int oldCapacity = existing != null ? existing.getCapacity() : 0;
                    int newCapacity = party.getCapacity();

                    // A seated party already on this resource has the resource released only if it
                    // holds a taken resource and its capacity differs from the moved party's, e.g.
                    // 4 against 6.
                    if (existing != null && existing.getTakenResource()) {
                        if (oldCapacity != newCapacity) resourceStore.releaseResource(resource);
                    }

                    if (prefs.getBoolean("is_platinum", false)) {
                        // The resource is fetched again after a possible release, so the holder
                        // check sees the current state.
                        ResourceItem updated = resourceStore.getResourceByResourceId(resourceId);
                        if (updated.getHolder() != null) {
                            long holderId = updated.getHolder().getId();
                            layoutHelper.assignParty(holderId, party.getCapacity(), updated);
                        }
                    }
                }

                eventStore.assignResources(selectedResource.getResourceId(), party);

                if (gridViewEnabled) {
                    refreshAdapters();
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            refreshTables(false);
                        }
                    });

                } else if (spatialViewEnabled) {
                    refreshAdapters();
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            drawResources();
                        }
                    });
                } else {
                    refreshAdapters();
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            refreshResourceList();
                        }
                    });
                    if (dialogHost != null) {
                        dialogHost.setVisible(false);
                    }
                }
            }
        }
        // Reached after the taken-resource branch or for an empty list.
        refreshAdapters();
    }

    private int getScreenHeight() {
        WindowManager wm = getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    // Height of the status bar, navigation bar and the fixed bars of this screen
    private int getChromeHeight() {
        int height = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and then that bar adds
        // nothing.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0) {
            height = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }

        int navBarHeightId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (navBarHeightId > 0) {
            height += context.getResources().getDimensionPixelSize(navBarHeightId);
        }
        // These layout heights are added as they are, so they must be fixed pixel sizes. Match or
        // wrap constants are negative and would lower the sum. Example: 24 status + 48 navigation
        // + 96 + 80 gives 248.
        height += bottomBar.getLayoutParams().height + emptyStateLayout.getLayoutParams().height;
        return height;
    }

    final void refreshAdapters(){

        android.os.Handler handler = new android.os.Handler();
        handler.post(new Runnable() {
            public void run() {

                // Nothing is changed unless the action panel is showing.
                if (isPanelVisible()) {
                    actionPanel.setVisibility(View.GONE);

                    if (gridViewEnabled) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, ResourceIds.bottomControls);
                        gridView.setLayoutParams(params);


                        // With no multi-selection the single selectedResource is used, so it must
                        // not be null here.
                        if (selectedIds.size() > 0) {
                            for (ResourceItem item: selectedItems) {
                                int pos = indexOfItem(item);
                                // The grid adapter is given the position after toOuterPosition;
                                // the list adapter below takes indexOfItem's result directly.
                                pos = cellAdapter.toOuterPosition(pos);
                                cellAdapter.k(pos);
                            }
                        } else {
                            int pos = indexOfItem(selectedResource);
                            pos = cellAdapter.toOuterPosition(pos);
                            cellAdapter.k(pos);
                        }

                        // The selection is cleared only after every selected position has been
                        // passed to k; clearing first would leave nothing to pass.
                        selectedItems.clear();
                        selectedIds.clear();
                        selectedResource = null;

                    } else if (spatialViewEnabled) {
                        selectedItems.clear();
                        selectedIds.clear();
                        selectedResource = null;
                        drawResources();
                    } else {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, ResourceIds.bottomControls);
                        listView.setLayoutParams(params);

                        if (selectedIds.size() > 0) {
                            for (ResourceItem item: selectedItems) {
                                int pos = indexOfItem(item);
                                listAdapter.k(pos);
                            }
                        } else {
                            int pos = indexOfItem(selectedResource);
                            listAdapter.k(pos);
                        }
                        selectedItems.clear();
                        selectedIds.clear();
                        selectedResource = null;
                    }
                }
            }
        });
    }

    private void resetLayout() {

        NoshUtils.sendBroadcastAction(this, "close_popup_windows");

        String emptyMsg = NoshUtils.getTranslation("status_green_default", context);
        emptyText2.setText(emptyMsg);

        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerLayout.getLayoutParams();
        // An anchor of 0 removes the right-alignment rule, so only the centering applies.
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        dividerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dividerLayout.setLayoutParams(dividerParams);

        actionButton2.setVisibility(View.GONE);
        // The current drawable is cleared before the default split-view image is set.
        splitIcon.setImageResource(0);
        splitIcon.setImageResource(DrawableIds.splitViewDefault);
        noteView.setVisibility(View.GONE);
        NoshUtils.sendBroadcastAction(this, "adjust_for_split_view");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window and the bottom panel are both set to the full display height, so the panels
        // fill the screen again.
        params.height = getScreenHeight();
        getWindow().setAttributes(params);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        layoutParams.height = params.height;
        bottomPanel.setLayoutParams(layoutParams);

        // A ratio of 0 is broadcast for the reset layout.
        broadcastScreenRatio(0);

        // The selection view is rebuilt only while the action panel is visible.
        if (actionPanel.getVisibility() == View.VISIBLE) {
            updateSelectionView();
        }
    }
}
