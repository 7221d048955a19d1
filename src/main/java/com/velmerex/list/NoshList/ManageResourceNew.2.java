package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.velmerex.list.NoshList.settings.ServerSettings;
import com.velmerex.list.NoshList.settings.ServerStatus;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.adapters.ItemSelectionDialog;
import app.adapters.OptionListAdapter;
import app.adapters.RecipeAdapter;
import app.adapters.ScheduleAdapter;
import app.adapters.SectionedGridAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import app.waitlist.PartyDatabase;
import waitlist.ResourceHolder;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.RoomRepository;
import app.waitlist.ServerManager;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;

import wheel.ArrayWheelAdapter;

/**
 * This screen shows resources in grid, spatial or list form and handles assigning servers, parties
 * and times to the selected resource.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener,
        ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener,
        ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {

    /**
     * This request code tags results from the EditResource screen.
     */
    private static final int REQUEST_ADD_RESOURCE = 550;

    // Core Components
    Context context;
    SharedPreferences prefs;
    private ArrayList labelList;

    private ResourceRepository resourceStore;
    private ServerManager layoutHelper;
    private PartyDatabase eventStore;
    private RoomRepository dataSource;

    private ListPopup overlayController;

    private SectionedGridAdapter cellAdapter;

    private ArrayList selectedIds;
    private ResourceStatus currentFilter;
    ArrayList selectedItems;

    int callerMode;

    // UI Elements
    private RelativeLayout bottomPanel;
    private RelativeLayout actionPanel;
    private LinearLayout actionRow,bottomBar,actionLayout,assignLayout,bottomBar2;
    private LinearLayout emptyDashboardLayout;
    private RelativeLayout emptyStateLayout;
    private AutoResizeTextView titleLabel;
    private Button doneButton,assignButton,splitButton;
    private TextView customerNameText;
    private ImageButton leftNavButton,addPartyButton,actionButton2;
    private RelativeLayout dividerLayout2;
    private ViewStub emptyStateStub;
    private TextView noteView,endText;
    private TextView emptyText, serverNameText, emptyText2;
    TextView emptyText3;

    private TextView addLabel, removeLabel, headerText;

    private RecyclerView listView, gridView;
    private ScheduleAdapter listPresenter;
    private List items;
    private View selectedView;

    private TextView nameText, detailText, statusBadge;
    private TextView nameLabel, editLabel, capacityLabel, countLabel;
    private TextView headerText2;

    private ImageView blankIcon;
    ImageView editResourceIcon;
    private ResourceItem selectedResource;

    // Layout State
    private String currentLayoutName;
    private String sortKey;
    private boolean spatialViewEnabled;
    private boolean gridViewEnabled;

    private float scaleFactor;
    private float density;
    private int screenHeight, screenWidth;

    private int edgePadding;

    private RadioGroup sizeGroup,sortRadioGroup;

    private RadioButton cancelRadio, defaultRadio;


    private boolean floorInitialized = false;
    private List floorPlanEntries;
    private List displayedParties;

    private long lastRefreshTime;

    private boolean isSplitOn = false;

    private boolean isViewReady = false;

    private RadioButton descAbcRadio;
    private RadioButton ascAbcRadio;
    private ImageView splitIcon;
    private ImageView dividerIcon;
    private WheelView wheelPicker;

    long defaultLayoutId;
    private int baseSize;
    // Lowest and highest Y the split divider may be dragged to
    private int displayMode;
    private int maxCellSize;
    /**
     * This is the drag handle's width when it is not being dragged.
     */
    private int dividerWidth;
    private Animation slideAnimation;
    /**
     * This is the drag handle's Y minus the finger's raw Y, captured on ACTION_DOWN.
     */
    private float dragOffsetY;


    // Wheel text adapter with a fixed text size and a normal typeface
    private class PlainWheelTextAdapter extends ArrayWheelAdapter {
        PlainWheelTextAdapter(Context context, String[] items) {
            super(context, items);
            // This fixed size applies to every row of the wheel.
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            // A null typeface with NORMAL selects the default typeface, replacing any style the
            // base class applied.
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * This wires the resource screen's views and listeners. prefs, context, density and callerMode
     * must be set before it runs.
     */
    private void setupViews() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ManageResourceNew.this.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // screenHeight is the window height used while the split handle is dragged.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Inflated before the lookups below so views from the stub's layout can be found. A
        // ViewStub inflates only once, so running setupViews a second time would throw here.
        emptyStateStub.inflate();

        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_anim);

        actionPanel = (RelativeLayout) findViewById(R.id.default_layout_rel);
        if(actionPanel != null) {
            actionPanel.setBackgroundColor(Color.parseColor("#ECEBF1"));
        }

        actionRow = (LinearLayout) findViewById(R.id.linearlayout_action);
        actionLayout = (LinearLayout) findViewById(R.id.linearlayout_action2);

        emptyDashboardLayout = (LinearLayout) findViewById(R.id.empty_dashboard_rel);

        emptyText = (TextView) findViewById(R.id.setup_manual_mode_btn);
        serverNameText = (TextView) findViewById(R.id.setup_server_view_btn);
        removeLabel = (TextView) findViewById(R.id.activity_customer_service_tv);

        // An empty translation falls back to the English label. The same pattern repeats for the
        // other labels below.
        String removeString = NoshUtils.getTranslation("edit_party_remove", ManageResourceNew.this.context);
        if(removeString.isEmpty()) {
            removeString = "Remove";
        }

        removeLabel.setText(removeString);

        bottomBar2 = (LinearLayout) findViewById(R.id.linearlayout3);
        assignButton = (Button) findViewById(R.id.invi_btn);

        titleLabel = (AutoResizeTextView) findViewById(R.id.tv1_1);
        headerText = (TextView) findViewById(R.id.first_note);

        doneButton = (Button) findViewById(R.id.goto_sales_iv_txt);
        customerNameText = (TextView) findViewById(R.id.btn_remove2);

        leftNavButton = (ImageButton) findViewById(R.id.btn_serve2);

        addPartyButton = (ImageButton) findViewById(R.id.activity_server_tv);

        addLabel = (TextView) findViewById(R.id.guide05);

        String s = NoshUtils.getLocalizedString("add", this,"Add");
        addLabel.setText(s);

        nameLabel = (TextView) findViewById(R.id.img2);
        nameText = (TextView) findViewById(R.id.img3);
        detailText = (TextView) findViewById(R.id.img4);
        editLabel = (TextView) findViewById(R.id.img);
        statusBadge = (TextView) findViewById(R.id.img6);

        countLabel = (TextView) findViewById(R.id.img5);
        capacityLabel = (TextView) findViewById(R.id.img1);
        endText = (TextView) findViewById(R.id.img7);

        splitButton = (Button) findViewById(R.id.img12);

        editResourceIcon = (ImageView) findViewById(R.id.img8);
        LinearLayout my_dialog6 = (LinearLayout) findViewById(R.id.my_dialog6);
        View heading = (TextView) findViewById(R.id.heading);

        if(editResourceIcon != null) {
            editResourceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);


                    Intent intent = new Intent(ManageResourceNew.this.context, EditResource.class);
                    // The layout id travels as a string. The result comes back under
                    // REQUEST_ADD_RESOURCE.
                    intent.putExtra("resource_info",selectedResource);
                    intent.putExtra("curr_layout_id",String.valueOf(defaultLayoutId));

                    startActivityForResult(intent,REQUEST_ADD_RESOURCE);
                }
            });
        }

        if(statusBadge != null) {

            statusBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);

                    selectedView = view;

                    showPartyPopup(view);
                }
            });
        }

        if(editLabel != null) {
            editLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);

                    // The move popup opens only when the selected resource has a secondary
                    // reference. selectedResource must be set before this tap.
                    if(selectedResource.getSecondaryRef() != null) {
                        selectedView = view;

                        showMovePopup(view);
                    }
                }
            });
        }

        // The servers popup is wired only when the "is_platinum" preference is true. Otherwise
        // this tap target gets no listener here.
        boolean servers = prefs.getBoolean("is_platinum", false);
        if(servers) {

            if(emptyText != null) {
                emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        NoshUtils.disableViewBriefly(v);

                        // The sort key is loaded lazily from prefs, defaulting to "abc". An
                        // in-memory value wins over the stored one.
                        if(sortKey == null || sortKey.isEmpty()) {
                            sortKey = prefs.getString("server_sort_by", "abc");
                        }

                        String abthis = NoshUtils.getTranslation("sort_abc", ManageResourceNew.this.context);
                        if(abthis.isEmpty()) {
                            abthis = "ABC";
                        }

                        String xabc = NoshUtils.getTranslation("lbl_servings", ManageResourceNew.this.context);
                        if(xabc.isEmpty()) {
                            xabc = "Servings";
                        }

                        String xyz = NoshUtils.getTranslation("lbl_last_time", ManageResourceNew.this.context);
                        if(xyz.isEmpty()) {
                            xyz = "Last Time";
                        }

                        final ArrayList presenter = layoutHelper.getSortedServers(sortKey);

                        RecipeAdapter adapter = new RecipeAdapter(presenter,ManageResourceNew.this.context);

                        overlayController = ListPopup.create(ManageResourceNew.this.context, R.layout.arl_recipe_dialog, 0, "");
                        final TextView atlabel = (TextView) overlayController.contentView.findViewById(R.id.guide_popup_layout_ll);
                        atlabel.setText(NoshUtils.getTranslation("waitlist_header_status", ManageResourceNew.this.context));

                        final TextView atCancel = (TextView) overlayController.contentView.findViewById(R.id.viewFlipper3);
                        if(atCancel != null) {
                            atCancel.setText(NoshUtils.getTranslation("action_cancel",ManageResourceNew.this.context));

                            atCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    overlayController.dismiss();
                                    refreshAdapters();
                                }
                            });
                        }

                        String atScheduled = abthis;
                        final TextView atWaitlist = (TextView) overlayController.contentView.findViewById(R.id.viewFlipper2);

                        // The header shows the label for the current sort key. Unknown keys keep
                        // the ABC label.
                        if(sortKey.equalsIgnoreCase("server_party")) {
                            atScheduled = xabc;
                        } else if(sortKey.equalsIgnoreCase("last_time")) {
                            atScheduled = xyz;
                        } else if(sortKey.equalsIgnoreCase("table")) {
                            atScheduled = "Table";
                        }

                        if(atWaitlist != null) {
                            atWaitlist.setText(atScheduled);

                            atWaitlist.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View sortView) {
                                    NoshUtils.disableViewBriefly(sortView);

                                    ArrayList serverList = new ArrayList();
                                    String abthis = NoshUtils.getTranslation("sort_abc", ManageResourceNew.this.context);
                                    if(abthis.isEmpty()) {
                                        abthis = "ABC";
                                    }
                                    serverList.add(abthis);

                                    String xabc = NoshUtils.getTranslation("lbl_seated", ManageResourceNew.this.context);
                                    if(xabc.isEmpty()) {
                                        xabc = "Seated";
                                    }
                                    serverList.add(xabc);

                                    String xyz = NoshUtils.getTranslation("lbl_last_time", ManageResourceNew.this.context);
                                    if(xyz.isEmpty()) {
                                        xyz = "Last Time";
                                    }
                                    serverList.add(xyz);

                                    serverList.add("Table");

                                    // Index order must match the order the labels are added to
                                    // serverList: 0 abc, 1 server_party, 2 last_time, 3 table. Any
                                    // other key selects 0.
                                    int index = 0;
                                    if(sortKey.equalsIgnoreCase("server_party")) {
                                        index = 1;
                                    } else if(sortKey.equalsIgnoreCase("last_time")) {
                                        index = 2;
                                    } else if(sortKey.equalsIgnoreCase("table")) {
                                        index = 3;
                                    }

                                    final ListPopup bottomPopup = ListPopup.createDropDown(ManageResourceNew.this.context, R.layout.dialog_layout_drag_popup,0, "hide_arrow");

                                    OptionListAdapter listAdapter = new OptionListAdapter(ManageResourceNew.this.context, serverList, index, "");
                                    bottomPopup.listView.setAdapter(listAdapter);

                                    int controlWidth = 275;
                                    String id = "";

                                    bottomPopup.configure(id, controlWidth, 0, false);

                                    // Anchored to the button that opened the servers popup
                                    bottomPopup.showDropDown(v);

                                    bottomPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int newIndex, long id) {

                                            // This mapping mirrors the index lookup above. Any row
                                            // outside 1 to 3 falls back to "abc".
                                            if(newIndex == 1) {
                                                sortKey = "server_party";
                                            } else if(newIndex == 2) {
                                                sortKey = "last_time";
                                            } else if(newIndex == 3) {
                                                sortKey = "table";
                                            } else {
                                                sortKey = "abc";
                                            }

                                            // Saved so later opens read it back at the sortKey
                                            // lookup whenever sortKey is empty.
                                            prefs.edit().putString("server_sort_by",sortKey).apply();

                                            bottomPopup.dismiss();
                                            // Both popups are closed before the click below builds
                                            // a fresh servers popup with the new sort.
                                            overlayController.dismiss();

                                            // Reopen the servers popup with the new sort order
                                            emptyText.performClick();
                                        }
                                    });
                                }
                            });
                        }

                        final RelativeLayout aNotice = (RelativeLayout) overlayController.contentView.findViewById(R.id.linearlayout12_for_stop_now);
                        final RelativeLayout plivelayout = (RelativeLayout) overlayController.contentView.findViewById(R.id.custom_body_layout_ll);

                        // A non-empty server list shows the list and header. An empty one hides
                        // both and shows an "Add New" notice that opens ServerSettings.
                        if(presenter.size() > 0) {
                            if(plivelayout != null) {
                                plivelayout.setVisibility(View.VISIBLE);
                            }

                            if(aNotice != null) {
                                aNotice.setVisibility(View.GONE);
                            }

                            atlabel.setVisibility(View.VISIBLE);

                            if(atWaitlist != null) {
                                atWaitlist.setVisibility(View.VISIBLE);
                            }

                        } else {

                            if(aNotice != null) {

                                plivelayout.setVisibility(View.GONE);
                                aNotice.setVisibility(View.VISIBLE);

                                TextView aNoticeText = (TextView) overlayController.contentView.findViewById(R.id.linear);

                                if(aNoticeText != null) {
                                    String notify = NoshUtils.getTranslation("add_new", ManageResourceNew.this.context);
                                    if(notify.isEmpty()) {
                                        notify = "Add New";
                                    }
                                    aNoticeText.setText(notify);



                                    aNoticeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NoshUtils.disableViewBriefly(v);

                                            Intent intent = new Intent(ManageResourceNew.this.context, ServerSettings.class);
                                            // Request code 400 is shared with the ServerStatus
                                            // screen opened from the header below.
                                            startActivityForResult(intent,400);
                                        }
                                    });
                                }
                            }

                            atlabel.setVisibility(View.GONE);
                            if(atWaitlist != null) {
                                atWaitlist.setVisibility(View.GONE);
                            }

                        }

                        atlabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                NoshUtils.disableViewBriefly(v);

                                Intent intent = new Intent(ManageResourceNew.this.context, ServerStatus.class);
                                startActivityForResult(intent,400);
                            }
                        });

                        overlayController.listView.setAdapter(adapter);
                        overlayController.configure("Servers", 470, 0, true);
                        overlayController.show(v);
                        // Every dismissal path, including Cancel and item clicks, ends in release
                        // through this listener.
                        overlayController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            public void onDismiss() {
                                overlayController.release();
                            }
                        });

                        overlayController.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Each entry of presenter must be a ResourceHolder. The position
                                // must index the same list the RecipeAdapter shows.
                                long newHolderId = ((ResourceHolder) presenter.get(position)).getId();

                                // The current status stays 0 when the resource has no primary
                                // reference.
                                int currentStatus = 0;
                                if(selectedResource.getPrimaryRef() != null) {
                                    currentStatus = selectedResource.getPrimaryRef().getStatus();
                                }

                                // Same server picked again: just close the popup
                                if(selectedResource != null && selectedResource.getHolder() != null) {
                                    if(selectedResource.getHolder().getId() == newHolderId){
                                        overlayController.dismiss();
                                        refreshAdapters();
                                        return;
                                    }
                                }

                                // The final argument is passed as true. The selected resource's
                                // current status goes with the new holder id.
                                layoutHelper.beginServerLog(newHolderId, currentStatus, selectedResource, true);

                                overlayController.dismiss();
                                refreshAdapters();

                                // The reload is posted to run after this click finishes, so it
                                // happens after the popup is dismissed. The grid view takes
                                // priority over the spatial view, and the list is the fallback.
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    public void run() {

                                        if(gridViewEnabled) {
                                            refreshTables(false);
                                        } else if(spatialViewEnabled) {
                                            drawResources();
                                        } else {
                                            refreshResourceList();
                                        }
                                    }
                                });
                            }
                        });

                    }
                });
            }
        }


        addPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);


                // Only waiting parties with a non-negative estimated wait and no ETA are listed,
                // ordered by NAME. If none exist, the add-party flow runs instead, and which
                // variant depends on whether any ids are selected.
                ArrayList items = eventStore.getActivePartyList(" PARTY.status='waiting' and ESTIMATEDWAIT>=0 and (ETA=0 or ETA is null) ", "NAME", null);
                if (items.size() > 0) {
                    showAssignPopup(v, items);
                } else {
                    if( selectedIds.size() > 0) {
                        openAddParty();
                    } else {
                        openAddParty3();
                    }
                }
            }
        });


        splitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The popup is sized in density-scaled pixels and rounded up. Density 1.5 gives
                // 465 × 315 px, and density 2.0 gives 620 × 420.
                int widthBoth = (int) Math.ceil(310 * density);
                int heightBoth = (int) Math.ceil(210 * density);

                final ListPopup bottomPopup = ListPopup.create(ManageResourceNew.this.context,R.layout.dialog_layout_drag_popup,0, "split_arrow");
                bottomPopup.configure(NoshUtils.getTranslation("waitlist_header_assign",ManageResourceNew.this),widthBoth,heightBoth,false);
                bottomPopup.show(v);

                bottomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        bottomPopup.release();
                    }
                });

                wheelPicker = (WheelView) bottomPopup.contentView.findViewById(R.id.remove_animated_countries_items);
                if(wheelPicker != null) {
                    wheelPicker.setVisibility(View.VISIBLE);
                }

                TextView mDone = (TextView) bottomPopup.contentView.findViewById(R.id.revers_curve);
                if(mDone != null) {
                    mDone.setVisibility(View.VISIBLE);
                    mDone.setText(NoshUtils.getTranslation("action_done",ManageResourceNew.this));
                }

                TextView mCancel = (TextView) bottomPopup.contentView.findViewById(R.id.revers_curve2);
                if(mCancel != null) {
                    mCancel.setVisibility(View.VISIBLE);
                    mCancel.setText(NoshUtils.getTranslation("action_cancel",ManageResourceNew.this));
                }

                // Each entry of this array is one wheel row. The row index, not the text, sets the
                // time offset.
                String[] timelist = ManageResourceNew.this.getResources().getStringArray(R.array.assignment_interval_tab);
                wheelPicker.setViewAdapter(new PlainWheelTextAdapter(ManageResourceNew.this.context, timelist));

                if(mCancel != null) {
                    mCancel.setVisibility(View.VISIBLE);
                    mCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomPopup.dismiss();
                        }
                    });
                }

                if(mDone != null) {
                    mDone.setVisibility(View.VISIBLE);
                    mDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each wheel step stands for five minutes back from now
                            int lesstime = wheelPicker.getCurrentItem();
                            // For example, wheel index 3 gives 15, so the status change time is
                            // set 15 minutes before now. Index 0 means now.
                            int aDiff = 5 * lesstime;

                            Date dStartDate = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(dStartDate);
                            cal.add(Calendar.MINUTE, -aDiff);
                            Date sinceDate = cal.getTime();

                            ResourceItem item = selectedResource;
                            // The modified date is always now, while only the status change date
                            // is moved back. Both are set before the save.
                            item.setModifiedDate(new Date());
                            item.setStatusChangeDate(sinceDate);
                            resourceStore.saveOrUpdateResource(item);

                            Handler handler = new Handler();
                            // The adapters refresh at once. The view reload is posted, so it runs
                            // after the popup below is dismissed.
                            refreshAdapters();

                            handler.post(new Runnable() {
                                public void run() {

                                    if(gridViewEnabled) {
                                        refreshTables(false);
                                    } else if(spatialViewEnabled) {
                                        drawResources();
                                    } else {
                                        refreshResourceList();
                                    }
                                }
                            });

                            bottomPopup.dismiss();
                        }
                    });
                }
            }
        });

        my_dialog6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdapters();
            }
        });

        heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAdapters();
            }
        });

        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showStatusPopup(v);
            }
        });

        // Swallow clicks so they do not reach the views below
        actionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The split ratio defaults to 0.60 when none is stored.
        isSplitOn = prefs.getBoolean("is_split_on", false);
        scaleFactor = prefs.getFloat("split_screen_ratio",0.60f);

        // density must already hold the display density when this runs. For example, 25 at density
        // 2.0 gives 50 px. At density 0 every scaled size here would be 0.
        edgePadding = (int) Math.ceil(25 * density);

        actionButton2 = findViewById(R.id.ib_popup_quick_actions);

        dividerLayout2 = findViewById(R.id.voiceButton);

        noteView = (TextView) findViewById(R.id.first_note_layout);

        dividerIcon = findViewById(R.id.unpressed);

        emptyText2 = findViewById(R.id.slide_animation2);
        // The toggle stores "is_split_on" before switching modes, so the choice is read back on
        // the next setup.
        emptyText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isSplitOn) {
                    prefs.edit().putBoolean("is_split_on", true).apply();
                    isSplitOn = true;

                    enterSplitViewMode();

                } else {
                    prefs.edit().putBoolean("is_split_on", false).apply();
                    isSplitOn = false;

                    resetLayout();
                }
            }
        });

        baseSize = getScreenHeight();

        // The limits are 23% and 80% of the screen height. For example, 1920 px gives 441 (floor
        // of 441.6) and 1536.
        displayMode = (int) Math.floor(baseSize * 0.23);
        maxCellSize = (int) Math.ceil(baseSize * 0.80);

        // Drag handle that resizes the split window between the two limits
        actionButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // The handle is darkened on every touch event and goes transparent again only on
                // UP.
                actionButton2.setBackgroundColor(getResources().getColor(R.color.grey_900));

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        actionButton2.setBackgroundColor(getResources().getColor(R.color.grey_900));
                        WindowManager.LayoutParams layout = getWindow().getAttributes();
                        layout.height = screenHeight;
                        getWindow().setAttributes(layout);

                        // The offset between the handle's top and the finger's raw Y is kept so
                        // the handle does not jump to the finger during MOVE.
                        dragOffsetY = view.getY() - motionEvent.getRawY();

                        RelativeLayout.LayoutParams lp14 = (RelativeLayout.LayoutParams) actionButton2.getLayoutParams();
                        lp14.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        actionButton2.setLayoutParams(lp14);

                        break;

                    case MotionEvent.ACTION_UP:

                        actionButton2.setBackgroundColor(Color.TRANSPARENT);

                        RelativeLayout.LayoutParams lp15 = (RelativeLayout.LayoutParams) actionButton2.getLayoutParams();
                        // The handle goes back to its normal dividerWidth after being widened to
                        // full width on DOWN.
                        lp15.width = dividerWidth;
                        actionButton2.setLayoutParams(lp15);

                        // The window ends edgePadding below the handle's bottom edge. For example,
                        // handle Y 900, height 40 and padding 50 give a window of 990 px and a
                        // bottom panel of 940 px.
                        int resourceHeight = (int) view.getY() + view.getHeight() + edgePadding;

                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.height = resourceHeight;
                        getWindow().setAttributes(params);

                        RelativeLayout.LayoutParams lp17 = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                        lp17.height = resourceHeight - edgePadding;
                        bottomPanel.setLayoutParams(lp17);


                        // The ratio is reported from the new window height, including edgePadding.
                        broadcastScreenRatio(resourceHeight);

                        // The selection view is redrawn only while the action panel is showing, to
                        // fit the resized window.
                        if (actionPanel.getVisibility() == View.VISIBLE) {
                            updateSelectionView();
                        }


                        break;

                    case MotionEvent.ACTION_MOVE:

                        float afY = motionEvent.getRawY();

                        // The test uses the finger's raw Y, but clamping sets the handle's Y
                        // straight to the limit, without the drag offset. In range, the case falls
                        // into default and returns false.
                        if (afY >= displayMode && afY <= maxCellSize) {
                            view.setY(afY + dragOffsetY);


                        } else if (afY < displayMode) {
                            view.setY(displayMode);
                            return true;
                        } else if (afY > maxCellSize) {
                            view.setY(maxCellSize);
                            return true;
                        }
                        // falls through
                    default:
                        // Returning false passes the event on to the ImageButton's own touch
                        // handling. Since an ImageButton is clickable by default, that keeps the
                        // rest of the gesture coming to this listener.
                        return false;
                }
                return false;
            }
        });

        // This runs after the toggle and drag listeners are set, so in caller modes 2 to 4 they
        // end up removed. It must stay after them.
        if(callerMode == 2 || callerMode == 3 || callerMode == 4) {
            if(emptyText2 != null) {
                emptyText2.setOnClickListener(null);
            }


            if(actionButton2 != null) {
                actionButton2.setOnTouchListener(null);
            }

            if(emptyStateLayout != null) {
                emptyStateLayout.setVisibility(View.GONE);
            }
        }

        // Any positive caller mode shows the hint banner. Mode 1 asks to move a table, and modes 2
        // to 4 ask to assign one. Other positive values leave the text empty.
        if(callerMode > 0) {
            final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.first_note_layout1);
            topLayout.setVisibility(View.VISIBLE);

            String notify = "";
            if(callerMode == 1) {
                notify = NoshUtils.getTranslation("tap_to_move_table", context);
                if(notify.isEmpty()) {
                    notify = "Tap to Move table";
                }
            } else if(callerMode == 2 || callerMode == 3 || callerMode == 4) {
                notify = NoshUtils.getTranslation("tap_to_assign_table", context);
                if(notify.isEmpty()) {
                    notify = "Tap to assign table";
                }
            }

            TextView aNoticeText = (TextView) findViewById(R.id.first_note_layout2);
            if(aNoticeText != null) {
                aNoticeText.setText(notify);
            }
        }

        // Split view is restored from prefs only for callerMode 0, and only once the drag handle
        // and toggle are wired.
        if(isSplitOn && callerMode == 0) {
            enterSplitViewMode();
        }

        // Set last, so the flag is true only once every view and listener above is in place.
        isViewReady = true;
    }
}
