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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerex.list.NoshList.helperClasses.AutoResizeTextView;
import com.velmerex.list.NoshList.util.AppConstants;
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
import app.waitlist.ServerManager;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;

import app.waitlist2.WaitlistSortDialog;
import app.waitlist2.PartyPopupView;
import app.waitlist2.BaseListener;

/**
 * Screen for managing resources shown as a list, a grid or a spatial floor view, with a sliding
 * action panel for the current selection. It answers clicks, long clicks and item dialogs through
 * the listener interfaces it implements.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.PartyActionListener {
    private List items;
    private View selectedView;
    private ScheduleAdapter listPresenter;
    private LinearLayout filterPanel;
    private LinearLayout layoutY;
    private TextView doneView;
    private int selectedSizeType;
    int callerMode;
    int selectedSortType;
    int columnCount;
    Context context;
    SharedPreferences prefs;
    ArrayList resourceList;
    private ArrayList selectedItems;
    private ArrayList selectedIds;
    private List displayedParties;
    private PopupWindow hintPopup;
    private Handler handler;
    private Runnable dismissRunnable;
    private TextView nameLabel;
    private TextView emptyLabel;
    private TextView countLabel;
    private TextView endText;
    private TextView customerNameText;
    private TextView capacityLabel;
    private TextView nameText;
    private TextView detailText;
    private LinearLayout bottomBar2;
    private TextView statusBadge;
    private ImageButton addPartyButton;
    private Button doneButton;
    private LinearLayout actionRow;
    private LinearLayout actionLayout;
    private float scaleFactor;
    private float density;
    private int screenWidth;
    private AutoResizeTextView titleLabel;
    private TextView emptyText;
    private TextView emptyText2;
    TextView infoLabel;
    private TextView editLabel;
    private Button updateTimeButton;
    private LinearLayout assignLayout;
    private Button assignButton;
    private TextView removeLabel;
    private RecyclerView listView;
    private Animation slideAnimation;
    private TextView doneLabel;
    private RelativeLayout actionPanel;
    ImageView editResourceIcon;
    private ImageView headerImage;
    private boolean gridViewEnabled;
    private boolean spatialViewEnabled;
    private TextView serverNameText;
    private RecyclerView gridView;
    private SectionedGridAdapter cellAdapter;
    private ServerManager layoutHelper;
    private ResourceItem selectedResource;
    private long lastRefreshTime;
    private ResourceRepository resourceStore;
    private ResourceStatus currentFilter;
    private int sectionSortMode;
    private RadioButton ascAbcRadio;
    private RadioButton descStatusRadio;
    private RadioGroup sortRadioGroup;

    /**
     * Fills the action panel for the current selection. It does nothing when callerMode is above
     * zero. When more than one resource is selected it shows multi-select actions. Otherwise it
     * shows the details of the one resource.
     */
    private void updateSelectionView() {
        if (this.callerMode > 0) {
            return;
        }

        // The work is posted to the calling thread's looper, so it runs after the current message
        // has finished rather than inside it.
        final Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                ResourceItem item = null;
                if (selectedIds.size() > 0) {
                    // The last selected item sets the colours and the status text. This relies on
                    // selectedItems holding at least as many entries as selectedIds.
                    item = (ResourceItem) selectedItems.get(selectedIds.size() - 1);
                } else {
                    item = selectedResource;
                }

                assignLayout.setVisibility(View.INVISIBLE);

                // Colors of the status the shown resource is in, first status by default
                String color = AppConstants.ResourceStatusColor.values()[0].getColor();
                String colorBack = AppConstants.ResourceStatusColor.values()[0].getBackgroundColor();
                boolean setColors = true;

                // If no status code matches, the colours of the first status stay in place. A null
                // item or a null status clears setColors, and the panel is then closed through
                // refreshAdapters below.
                for (AppConstants.ResourceStatusColor statusColor : AppConstants.ResourceStatusColor.values()) {
                    if (item == null || item.getPlaceStatus() == null) {
                        setColors = false;
                    } else if (statusColor.getCode() == item.getPlaceStatus().getCode()) {
                        color = statusColor.getColor();
                        colorBack = statusColor.getBackgroundColor();
                    }
                }

                if (setColors) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so every status colour must be a valid colour string.
                    shape.setStroke(2, Color.parseColor(color));
                    shape.setColor(Color.parseColor(colorBack));
                    assignButton.setBackground(shape);

                    assignButton.setText(NoshUtils.formatStatusText(item.getPlaceStatus().getName()));
                    if (selectedIds.size() > 0) {
                        actionRow.setVisibility(View.INVISIBLE);
                        actionLayout.setVisibility(View.INVISIBLE);
                        bottomBar2.setVisibility(View.INVISIBLE);

                        boolean hidePartyButton = false;
                        boolean hideBar = false;
                        boolean hideTopButton = false;

                        // Status codes fall into three groups. Any positive code shows the bar and
                        // marks hideTopButton. Any negative code marks hidePartyButton. Any zero
                        // code marks hideBar.
                        for (ResourceItem tmpItem : (ArrayList<ResourceItem>) selectedItems) {
                            ResourceStatus status = tmpItem.getPlaceStatus();

                            if (status.getCode() > 0) {
                                bottomBar2.setVisibility(View.VISIBLE);
                                hideTopButton = true;
                            }
                            if (status.getCode() < 0) {
                                hidePartyButton = true;
                            }
                            if (status.getCode() == 0) {
                                hideBar = true;
                            }
                        }

                        // The add-party action is wired only when no selected resource has a
                        // positive or a negative code, that is, when every code is zero.
                        if (hideTopButton == false && hidePartyButton == false) {
                            bottomBar2.setVisibility(View.VISIBLE);

                            bottomBar2.setVisibility(View.VISIBLE);

                            addPartyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PartyDatabase pd = new PartyDatabase(context);
                                    // This lists waiting parties with a non-negative estimated
                                    // wait and no ETA, sorted by NAME. If there are none, the
                                    // add-party screen opens directly instead of the assign popup.
                                    ArrayList tmpParties = pd.getActivePartyList(" PARTY.status='waiting' and ESTIMATEDWAIT>=0 and (ETA=0 or ETA is null) ", "NAME", null);
                                    if (tmpParties.size() > 0) {
                                        showAssignPopup(v, tmpParties);
                                    } else {
                                        openAddParty();
                                    }
                                }
                            });
                        } else if (hideTopButton == true && hideBar == false) {
                            bottomBar2.setVisibility(View.VISIBLE);

                            bottomBar2.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar2.setVisibility(View.INVISIBLE);
                        }

                        if (editResourceIcon != null) {
                            editResourceIcon.setVisibility(View.GONE);
                        }

                        String str = NoshUtils.getTranslation("resource_action_multiselect", ManageResourceNew.this) + ":";
                        titleLabel.setText(str);
                        titleLabel.setMaxLines(1);

                        // For example, three selected resources give "3 " followed by the
                        // translated "selected" text.
                        str = selectedIds.size() + " " + NoshUtils.getTranslation("resource_action_selected", ManageResourceNew.this);
                        emptyLabel.setText(str);

                        doneButton.setVisibility(View.VISIBLE);
                        nameLabel.setVisibility(View.GONE);
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshAdapters();
                            }
                        });
                    } else {
                        // The edit icon comes back only while isBusy() is true. The multi-select
                        // branch always hides it.
                        if (isBusy() && editResourceIcon != null) {
                            editResourceIcon.setVisibility(View.VISIBLE);
                        }

                        titleLabel.setText(item.getDisplayName());
                        titleLabel.setMaxLines(3);
                        doneButton.setVisibility(View.GONE);

                        if (item.getType() != null) {
                            nameLabel.setText(NoshUtils.getTranslation("edit_layout_section", ManageResourceNew.this) + ": " + item.getType().getName());
                            nameLabel.setVisibility(View.VISIBLE);
                        } else {
                            nameLabel.setVisibility(View.GONE);
                        }

                        // The size label is taken from the groups_measured_text preference, with
                        // the translated default used when that key is unset.
                        String str = prefs.getString("groups_measured_text", NoshUtils.getTranslation("edit_layout_size", ManageResourceNew.this)) + ": " + item.getSize();
                        emptyLabel.setText(str);

                        WaitlistEntry party = item.getSecondaryRef();

                        actionLayout.setVisibility(View.INVISIBLE);
                        if (party != null) {
                            actionLayout.setVisibility(View.VISIBLE);

                            nameText.setVisibility(View.VISIBLE);
                            detailText.setVisibility(View.VISIBLE);
                            customerNameText.setVisibility(View.VISIBLE);
                            editLabel.setClickable(true);
                            editLabel.setTextColor(Color.parseColor("#31B6B5"));

                            //party name
                            if (party.getName() != null) {
                                nameText.setText(party.getName());
                            }

                            if (party.getNotes() != null) {
                                detailText.setText(party.getNotes());
                            }

                            // An explicit ETA takes precedence over a time worked out from the
                            // added date.
                            if (party.getEstimatedArrivalTime() != null) {
                                customerNameText.setText(NoshUtils.formatTime12(party.getEstimatedArrivalTime()));
                            } else if (party.getAddedDate() != null) {
                                // The estimated wait is in minutes and is turned into
                                // milliseconds. For example, a party added at 18:00 with a 15
                                // minute wait shows 18:15.
                                Date editDate = new Date(party.getAddedDate().getTime() + party.getEstimatedWait() * 60000);
                                customerNameText.setText(NoshUtils.formatTime12(editDate));
                            }

                            editLabel.setTag(party);
                        } else if (item.getPlaceStatus().getCode() > 0) {
                            actionLayout.setVisibility(View.INVISIBLE);
                            nameText.setVisibility(View.GONE);
                            detailText.setVisibility(View.GONE);
                            customerNameText.setVisibility(View.GONE);
                            editLabel.setClickable(false);
                            editLabel.setTextColor(Color.parseColor("#7f7f7f"));
                        }

                        // A status at or below zero hides the action row. The check at the end of
                        // this branch then hides more for negative codes.
                        if (item.getPlaceStatus().getCode() <= 0) {
                            actionRow.setVisibility(View.INVISIBLE);
                            bottomBar2.setVisibility(View.VISIBLE);
                        } else {

                            // Server assignment appears only when the is_platinum preference is
                            // set. In this branch selectedIds is empty, so item and
                            // selectedResource are the same resource.
                            if (prefs.getBoolean("is_platinum", false)) {
                                assignLayout.setVisibility(View.VISIBLE);
                                String serverName = "";
                                if (selectedResource.getHolder() != null) {
                                    serverName = selectedResource.getHolder().getName();
                                }
                                serverNameText.setText(serverName);

                                removeLabel.setVisibility(View.GONE);
                                // The remove action is offered only when a server name is shown.
                                if (!serverName.isEmpty()) {
                                    removeLabel.setVisibility(View.VISIBLE);

                                    removeLabel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new AlertDialog.Builder(context)
                                                    .setTitle(NoshUtils.getTranslation("edit_party_remove", context))
                                                    .setMessage("Are you sure want to remove server from \"" + selectedResource.getDisplayName() + "\" resource?")
                                                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The server log is ended first, then the adapters
                                                            // are refreshed. The view redraw is posted, so it
                                                            // runs after refreshAdapters has returned.
                                                            layoutHelper.endServerLog(selectedResource, true);

                                                            refreshAdapters();
                                                            final Handler handler = new Handler();
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Only the active view is redrawn: grid first, then
                                                                    // spatial, else the list.
                                                                    if (gridViewEnabled) {
                                                                        refreshTables(false);
                                                                    } else if (spatialViewEnabled) {
                                                                        drawResources();
                                                                    } else {
                                                                        refreshResourceList();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null)
                                                    .show();
                                        }
                                    });
                                }
                            }

                            bottomBar2.setVisibility(View.VISIBLE);
                            actionRow.setVisibility(View.VISIBLE);
                            capacityLabel.setVisibility(View.VISIBLE);
                            endText.setVisibility(View.VISIBLE);
                            updateTimeButton.setVisibility(View.GONE);

                            // For a seated party the counter shows minutes since seating, looked
                            // up by the resource position. Otherwise it shows getLastUpdate()
                            // minutes and offers the update-time button.
                            if (item.getPrimaryRef() != null && item.getPrimaryRef().isSeated() == true) {
                                statusBadge.setTextColor(Color.parseColor("#31B6B5"));
                                statusBadge.setBackgroundResource(DrawableIds.round_corner_blue);

                                countLabel.setText(resourceStore.getMinutesSinceSeated(item.getPosition()) +
                                        " " + NoshUtils.getTranslation("app_min", ManageResourceNew.this));
                                capacityLabel.setText(item.getPrimaryRef().getName());
                                endText.setText(item.getPrimaryRef().getNotes());
                            } else {
                                statusBadge.setBackgroundResource(0);
                                statusBadge.setTextColor(Color.parseColor("#7f7f7f"));

                                countLabel.setText(item.getLastUpdate() + " " + NoshUtils.getTranslation("app_min", ManageResourceNew.this));

                                capacityLabel.setVisibility(View.GONE);
                                endText.setVisibility(View.GONE);
                                updateTimeButton.setVisibility(View.VISIBLE);
                                updateTimeButton.setText(NoshUtils.getTranslation("action_update_time", ManageResourceNew.this));
                            }
                        }

                        // This runs last so that a negative status overrides every visibility set
                        // above and hides all action areas.
                        if (item.getPlaceStatus().getCode() < 0) {
                            actionRow.setVisibility(View.INVISIBLE);
                            actionLayout.setVisibility(View.INVISIBLE);
                            assignLayout.setVisibility(View.INVISIBLE);
                            bottomBar2.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Without a status there is nothing to show, so the selection is cleared and
                    // the panel is not slid in.
                    refreshAdapters();
                    return;
                }

                // The panel slides in only when it is not already visible. Re-anchoring waits 600
                // ms so the list or grid is laid out above the panel after the animation. The
                // spatial view is not re-anchored.
                if (isPanelVisible() == false) {

                    actionPanel.setVisibility(View.VISIBLE);
                    actionPanel.startAnimation(slideAnimation);

                    // Keep the list above the panel once it has slid in
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            if (gridViewEnabled) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                        gridView.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ABOVE, ResourceIds.action_panel);

                                gridView.setLayoutParams(layoutParams);
                            } else if (!spatialViewEnabled) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                        listView.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ABOVE, ResourceIds.action_panel);

                                listView.setLayoutParams(layoutParams);
                            }
                        }
                    }, 600);
                }
            }
        });
    }

    /**
     * Each view is null-checked, so this works even when some of the header views were never
     * bound.
     */
    private void toggleHeaderViews() {
        // Toggle visibility of header views
        if (filterPanel != null) {
            filterPanel.setVisibility(View.GONE);
        }
        if (layoutY != null) {
            layoutY.setVisibility(View.VISIBLE);
        }
        if (doneView != null) {
            doneView.setVisibility(View.GONE);
        }
        if (doneLabel != null) {
            doneLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hint is placed from the top-end corner at 20 dp across and 100 dp down, converted to
     * pixels. For example, at a density of 2.0 that is 40 px and 200 px.
     */
    private void showHintPopup() {
        try {
            hintPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.END, Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics())), Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100,
                    getResources().getDisplayMetrics())));

            hintPopup.setTouchable(true);
            // It is not focusable, so the hint does not take input focus from the activity while
            // it is shown.
            hintPopup.setFocusable(false);
            hintPopup.setOutsideTouchable(false);

            // Each call replaces handler and dismissRunnable with new instances.
            handler = new Handler();
            // Dismiss the hint after a while
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    if (hintPopup != null) {
                        try {
                            hintPopup.dismiss();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            };
            // The hint closes by itself after 9000 ms. Any failure while showing or dismissing is
            // only logged.
            handler.postDelayed(dismissRunnable, 9000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the sort options as three index-aligned lists: the labels, the keys sent back, and
     * the group headings. All three must grow together.
     */
    private void showSortDialog(View v, WaitlistEntry party) {
        ArrayList data = new ArrayList();
        ArrayList keys = new ArrayList();
        ArrayList subkeys = new ArrayList();

        data.add(NoshUtils.getTranslation("sort_abc", context));
        keys.add("abc");
        subkeys.add(NoshUtils.getTranslation("sort_abc", context));

        data.add(NoshUtils.getTranslation("sort_time", context));
        keys.add("time");
        subkeys.add(NoshUtils.getTranslation("sort_time", context));

        data.add(NoshUtils.getTranslation("sort_size_abc", context));
        keys.add("sizeabc");
        subkeys.add(NoshUtils.getTranslation("waitlist_header_size", context));

        data.add(NoshUtils.getTranslation("sort_size_time", context));
        keys.add("sizetime");
        subkeys.add(NoshUtils.getTranslation("waitlist_header_size", context));

        data.add(NoshUtils.getTranslation("sort_status_abc", context));
        keys.add("statusabc");
        subkeys.add(NoshUtils.getTranslation("waitlist_header_status", context));

        data.add(NoshUtils.getTranslation("sort_status_time", context));
        keys.add("statustime");
        subkeys.add(NoshUtils.getTranslation("waitlist_header_status", context));

        // The section sorts are offered only when a default layout id above zero is stored.
        if (prefs.getLong("default_layout", 0) > 0) {
            data.add(NoshUtils.getTranslation("sort_section_abc", context));
            keys.add("groupabc");
            subkeys.add(NoshUtils.getTranslation("edit_layout_section", context));

            data.add(NoshUtils.getTranslation("sort_section_time", context));
            keys.add("grouptime");
            subkeys.add(NoshUtils.getTranslation("edit_layout_section", context));
        }

        final WaitlistSortDialog sortDialog = new WaitlistSortDialog(context, v, party, prefs.getLong("default_layout", 0), data, keys, subkeys, "full_sort_list", "",
                new BaseListener() {
                    @Override
                    public void onItemUpdated(ArrayList values, String key, String payload) {
                        super.onItemUpdated(values, key, payload);

                        // Any key other than "close", in any letter case, saves the party with the
                        // chosen values.
                        if (key.equalsIgnoreCase("close") == false) {
                            saveParty(party, values, false, false);
                        }
                    }
                }
        );

        sortDialog.show(550, NoshUtils.getTranslation("notify_close_button", context),
                NoshUtils.getTranslation("action_done", context));

        // The dialog's title button is reused as a switch to the grid or floor view. It is shown
        // only when one of those views is enabled.
        TextView doneButton4Title = (TextView) sortDialog.dialog.contentView.findViewById(ResourceIds.title_button);
        if (doneButton4Title != null) {
            String switchViewText = "";
            boolean showSwitch = false;

            if (gridViewEnabled) {
                switchViewText = NoshUtils.getTranslation("resource_toggle_grid", context);
                // An empty translation falls back to fixed English text, so the button never shows
                // blank.
                if (switchViewText.isEmpty() == true) {
                    switchViewText = "Grid";
                }
                showSwitch = true;
            } else if (spatialViewEnabled) {
                switchViewText = NoshUtils.getTranslation("navigation_floor", context);
                if (switchViewText.isEmpty() == true) {
                    switchViewText = "Floor";
                }
                showSwitch = true;
            }

            if (showSwitch) {
                doneButton4Title.setVisibility(View.VISIBLE);
                doneButton4Title.setText(switchViewText);

                //background
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(Color.parseColor("#0099CC"));
                shape.setStroke(2, Color.parseColor("#0099CC"));
                shape.setCornerRadius(5.0f);

                doneButton4Title.setBackground(shape);
                doneButton4Title.setPadding(10, 3, 10, 3);
                doneButton4Title.setTextColor(Color.parseColor("#ffffff"));

                doneButton4Title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoshUtils.disableViewBriefly(v);

                        sortDialog.dialog.dismiss();

                        // This reopens this activity in selector mode 1 for the current resource
                        // and party. The party extra compiles only because WaitlistEntry is
                        // Serializable or Parcelable.
                        Intent intent = new Intent(context, ManageResourceNew.class);

                        intent.putExtra("selectorMode", 1);
                        intent.putExtra("selectorResource", selectedResource.getResourceId());
                        intent.putExtra("selectorParty", party);

                        if (gridViewEnabled) {
                            // In the extra, 1 means grid and 2 means floor. Any view that is not
                            // grid is sent as floor.
                            intent.putExtra("selectorGridOrFloor", 1);//grid
                        } else {
                            intent.putExtra("selectorGridOrFloor", 2);//floor
                        }

                        // Request code 102 lets the result be told apart from the add-party
                        // result, which uses 14.
                        startActivityForResult(intent, 102);
                    }
                });
            } else {
                doneButton4Title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the add-party screen for every selected resource. The resource ids are passed as one
     * comma-joined string.
     */
    private void openAddParty() {
        Intent i = new Intent(context, AddPartyPrimary.class);
        i.putExtra("AddPartyMangeResource", "AddPartyForManageResource");
        i.putExtra("add_from_view", "grid_bottom");

        StringBuilder resourceIds = new StringBuilder();
        for (ResourceItem tmpItem : (ArrayList<ResourceItem>) selectedItems) {
            // A comma goes only before the second and later ids. For example, ids 4, 7 and 9
            // become "4,7,9", and an empty selection sends an empty string.
            if (resourceIds.toString().isEmpty() == false) {
                resourceIds.append(",");
            }

            resourceIds.append(tmpItem.getResourceId());
        }

        i.putExtra("ReservationTableNumber", resourceIds.toString());

        startActivityForResult(i, 14);
    }
}
