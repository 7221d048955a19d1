package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.ItemSelectionDialog;
import app.adapters.OptionListAdapter;
import app.adapters.ScheduleAdapter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.RoomRepository;
import app.waitlist.ServerManager;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.StatusColors.ResourceStatusColor;
import java.util.ArrayList;
import java.util.List;

public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.Listener {

    private ArrayList<ResourceStatus> enabledItems;

    private RelativeLayout actionPanel, dividerLayout, emptyStateLayout, bottomPanel;

    private RecyclerView listView, gridView;

    private TextView emptyText2, noteView, titleText;
    private Button assignButton;
    private ImageView dividerIcon, splitIcon;
    private ImageButton actionButton2;
    private RadioButton firstRadioButton, secondRadioButton, thirdRadioButton;
    private RadioGroup optionGroup;

    private ArrayList<ResourceItem> selectedItems;
    private ArrayList selectedIds;
    private List resourceList;

    SharedPreferences prefs;
    private ServerManager layoutHelper;
    private ScheduleAdapter listPresenter;

    Context context;

    private ResourceItem selectedResource;
    private ResourceStatus currentFilter;

    private int dividerWidth, edgePadding;
    private float density, scaleFactor;

    private int screenWidth, defaultSelection;

    private ResourceRepository resourceStore;
    private RoomRepository dataSource;

    private boolean gridViewEnabled, spatialViewEnabled;

    private void enterSplitViewMode() {
        CommonListApp.setHistoryEnabled(true);
        actionButton2.setVisibility(View.VISIBLE);
        emptyText2.setText(NoshUtils.getTranslation("notify_close_button", context));

        // ────────────────────────── measure the tile area
        float dpToPx = density;
        // At density 2.0 the 120 dp slice is 240 px, so a 1080 px screen leaves dividerWidth = 840
        // px for the tiles.
        int remainingPx = (int)Math.ceil(dpToPx * 120);   // 120 dp wide slice

        // width available for the tile/table grid (left side)
        dividerWidth = screenWidth - remainingPx;

        splitIcon.setImageResource(0);
        splitIcon.setImageResource(DrawableIds.splitViewActive);

        // move the divider strip so it hugs the right edge of the tiles
        RelativeLayout.LayoutParams divLp = (RelativeLayout.LayoutParams) dividerLayout.getLayoutParams();
        divLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dividerLayout.setLayoutParams(divLp);

        noteView.setVisibility(View.VISIBLE);
        NoshUtils.sendBroadcastAction(this, "adjust_for_split_view");

        int screenHeight = getScreenHeight();

        // 1. Adjust window layout
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window height is scaled rather than fixed; with screenHeight 1920 and scaleFactor
        // 0.5 the window becomes 960 px tall.
        int newHeight =(int)(screenHeight * scaleFactor);

        params.height = newHeight;

        // Other components receive the new height before the window attributes are applied.
        broadcastScreenRatio(newHeight);

        getWindow().setAttributes(params);

        // 2. Adjust the bottom panel height
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        // The bottom panel keeps edgePadding clear of the window's new bottom edge, e.g. 960 - 40
        // = 920 px.
        layoutParams.height = newHeight - edgePadding;
        bottomPanel.setLayoutParams(layoutParams);

        int newDividerHeight = 0;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyStateLayout.getLayoutParams();
        newDividerHeight = lp.height;
        // This places actionButton2 so its bottom sits edgePadding above the window bottom, using
        // the empty-state layout's height as the button height.
        float newY = newHeight - newDividerHeight - edgePadding;
        actionButton2.setY(newY);

        RelativeLayout.LayoutParams  layoutParams2 = new RelativeLayout.LayoutParams(dividerWidth, newDividerHeight);
        actionButton2.setLayoutParams(layoutParams2);
        actionButton2.setVisibility(View.VISIBLE);

        // With FLAG_NOT_TOUCH_MODAL, touches outside the shrunken window pass to windows behind it
        // instead of being consumed here.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        );

        // The selection view is rebuilt only when the action panel is showing, so it picks up the
        // new sizes.
        if (actionPanel.getVisibility() == View.VISIBLE) updateSelectionView();

    }


    private void showStatusPopup(View anchorView) {

        ArrayList<String> optionsList = new ArrayList<>();
        // Popup rows are in enabledItems order, and the click handler indexes enabledItems by row
        // position.
        for (ResourceStatus statuses : enabledItems) {
            optionsList.add(String.valueOf(statuses.getValue()));
        }

        final ListPopup popupWindow = ListPopup.create(context, LayoutIds.statusPopup, 0, "split_arrow");
        OptionListAdapter adapter = new OptionListAdapter(context, optionsList, -1, "resource_status_new");
        popupWindow.listView.setAdapter(adapter);
        popupWindow.setTitle(NoshUtils.getTranslation("waitlist_header_status", context), 215, 0, false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Release runs on every dismissal, whether from the explicit dismiss after a pick
                // or from outside the popup.
                popupWindow.release();
            }
        });

        popupWindow.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceStatus statuses = enabledItems.get(position);

                // Get status color
                ResourceStatusColor[] resourceStatusColors = ResourceStatusColor.values();
                String txtColor = resourceStatusColors[0].getTextColor();
                String bgColor = resourceStatusColors[0].getBgColor();
                for (ResourceStatusColor status : ResourceStatusColor.values()) {
                    if (status.getId() == (statuses.getValue())) {
                        txtColor = status.getTextColor();
                        bgColor = status.getBgColor();
                    }
                }

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                // Color.parseColor throws IllegalArgumentException on a malformed colour string.
                drawable.setStroke(2, Color.parseColor(txtColor));
                drawable.setColor(Color.parseColor(bgColor));

                // change the color of the button 'assign' to the clicked color

                if(selectedIds.size() > 0)
                {
                    // The dialog count comes from selectedIds, but the status is applied to
                    // selectedItems. Confirming is wired to the negative button (labelled
                    // "toggle_yes"); the positive button ("toggle_no") only closes the dialog.
                    new AlertDialog.Builder(context).setTitle(
                                    NoshUtils.getTranslation("change_status_multiple", context)
                                            .replace("[size]", String.valueOf(selectedIds.size())))
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For platinum, each item is re-read by its position key and
                                    // synced before the local status change; null entries are
                                    // skipped.
                                    if (prefs.getBoolean("is_platinum", false)) {
                                        for(ResourceItem resourceItem : selectedItems) {
                                            if(resourceItem != null) {
                                                ResourceItem resourceItem1 = resourceStore.getResourceByPk(resourceItem.getPosition());
                                                layoutHelper.syncResource(resourceItem1, true);
                                            }
                                        }
                                    }

                                    assignButton.setBackground(drawable);
                                    assignButton.setText(statuses.getName());
                                    resourceStore.applyStatusToResources(selectedItems, statuses);
                                    // The view refresh is posted, so it runs after this click
                                    // returns, and refreshAdapters below runs first.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(gridViewEnabled) {
                                                refreshTables(false);
                                            } else if(spatialViewEnabled) {
                                                drawResources();
                                            }
                                            else {
                                                refreshResourceList();
                                            }
                                        }
                                    });
                                    refreshAdapters();
                                }
                            })
                            .show();
                }
                else {
                    // A single resource is synced only for platinum and only when the status value
                    // is zero or negative, and this happens before assignResource.
                    if(prefs.getBoolean("is_platinum", false)) {
                        if (statuses.getValue() <= 0) {
                            layoutHelper.syncResource(selectedResource, true);
                        }
                    }

                    assignButton.setBackground(drawable);
                    assignButton.setText(statuses.getName());
                    assignResource(selectedResource, statuses);
                    refreshAdapters();
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.show(anchorView);
    }

    private void openAddParty() {
        Intent intent = new Intent(context, AddPartyPrimary.class);
        intent.putExtra("AddPartyMangeResource", "AddPartyForManageResource");
        intent.putExtra("add_from_view", "grid_bottom");
        if (selectedResource != null) {
            intent.putExtra("ReservationTableNumber", selectedResource.getResourceId());
        }

        // Request code 14 identifies this launch in the result callback. The table number is sent
        // only when a resource is selected.
        startActivityForResult(intent, 14);
    }

}
