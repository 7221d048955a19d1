package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velmerex.list.NoshList.helperClasses.AutoResizeTextView;
import com.velmerex.list.NoshList.wheelpicker.WheelView;
import com.otaliastudios.zoom.ZoomLayout;
import app.resources.ResourceIds;
import app.adapters.ItemSelectionDialog;
import app.adapters.ScheduleAdapter;
import app.adapters.SectionedGridAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import app.waitlist.WaitlistEntry;
import app.waitlist.RoomRepository;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceStatus;
import app.waitlist.ServerManager;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import com.velmerex.list.NoshList.settings.ServerSettings;
import com.velmerex.list.NoshList.settings.ServerStatus;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.adapters.OptionListAdapter;
import app.adapters.RecipeAdapter;
import java.util.Calendar;
import java.util.Date;
import app.waitlist.CardItem;
import wheel.ArrayWheelAdapter;
import android.graphics.RectF;
import app.util.ShapeLabelView;
import app.util.ShapeLabelView2;
import app.waitlist.ListItemModel;
import app.waitlist.ListPair;
import app.waitlist.LayoutElementStore;
import app.waitlist.FloorShape;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.TablePlacement;
import java.util.Iterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import java.util.Arrays;
import app.waitlist.Notification2;
import android.util.TypedValue;
import android.view.Gravity;
import com.velmerex.list.NoshList.util.AppConstants;
import app.waitlist2.WaitlistSortDialog;
import app.waitlist2.BaseListener;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.AppConstants.ResourceStatusColor;
import android.content.res.Resources;
import android.text.Html;
import androidx.core.content.ContextCompat;
import app.waitlist2.WaitlistAdapter;
import app.waitlist.NoshListDatabaseHelper;
import android.graphics.Point;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.NameValue;
import app.util.PartyRepository;
import analytics.AppLogger;
import android.content.IntentFilter;
import android.os.Build;
import app.waitlist.ResourceStatusStore;
import java.util.TimerTask;
import java.util.regex.Pattern;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import android.view.LayoutInflater;
import app.waitlist.NamedRecord;
import android.widget.ListView;
import app.adapters.RoomListAdapter;
import android.view.Window;
import app.resources.ArrayRes;

/**
 * Because this activity implements the ScheduleAdapter, ItemSelectionDialog and PartyPopupView
 * callback interfaces, it can be passed straight to those classes as their listener. Any change to
 * one of those interfaces means changing this class as well.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {
    int selectedSortType;

    /**
     * Every view reference below is null until it is assigned. A method that touches one, such as
     * showSecondaryPanel, throws NullPointerException if it runs first.
     */
    TextView headerText;
    private RelativeLayout floorPlanPanel;
    private LinearLayout actionRow;
    private int colorMode;
    private TextView countText;
    private RelativeLayout bookingPanel;
    private LinearLayout assignLayout;
    int screenWidth;
    private ImageButton addPartyButton;
    private RelativeLayout sortPanel;
    private LinearLayout splitLayout;
    private int screenHeight;
    private TextView actionButton;
    private RelativeLayout editResourcePanel;
    private LinearLayout filterPanel;
    private int maxCellSize;
    private ImageButton leftNavButton;
    private RelativeLayout moreOptionsPanel;
    private LinearLayout bottomLayout;

    /**
     * Fields with no access modifier are package-private. Other classes in com.velmerex.list.NoshList
     * can read and write them, so renaming one or making it private can break code outside this
     * file.
     */
    long defaultLayoutId;
    private ImageButton wifiButton;
    private RelativeLayout resourceOptionsPanel;
    private ScrollView bottomScrollView;
    String assignmentLabel;
    ImageView editResourceIcon;
    private RelativeLayout loadOptionsPanel;
    private ScrollView sortScrollView;
    private String assignmentMode;
    ImageView statusIcon;
    private RelativeLayout assignPanel;
    private ImageView nameIcon;
    private String currentLayoutName;
    private ImageView splitIcon;
    private RelativeLayout bottomPage;
    private ImageView openIcon;
    private String colorSelection;
    private PartyPopupView dialogHost;
    private RelativeLayout headerLayout;
    private ImageView addIcon;
    private boolean isFloorLayout;
    private RelativeLayout floorContainer;
    private RelativeLayout searchPane;
    private ImageView dividerIcon;
    private boolean floorInitialized = false;
    private RelativeLayout bottomPanel;
    private RelativeLayout mainPanel;
    private ImageView sortIconTop;
    private RelativeLayout serverPanel;
    private RelativeLayout statusSubPanel;
    private ImageView serverCheck;
    RelativeLayout emptyStateLayout;
    private RelativeLayout orderActionPanel;
    private ImageView statusCheck;
    private RelativeLayout secondaryContainer;
    private RelativeLayout actionSubPanel;
    private ImageView notesCheck;
    private RelativeLayout secondaryPanel;
    private RelativeLayout actionPanel;
    private ImageView abcCheck;

    /**
     * This is a raw collection type, as are the other List and ArrayList fields. Elements are not
     * type-checked when added, and whatever is read out needs a cast.
     */
    private List floorPlanEntries;
    private RelativeLayout abcPanel;
    private ImageView sectionCheck;
    private Animation slideAnimation;
    private RelativeLayout sizePanel;
    private ImageView sizeCheck;
    private boolean gridInitialized = false;
    private WaitlistEntry selectedParty;
    private RelativeLayout notesOption;
    ImageView sortDirectionIcon;
    private ArrayList selectedResources;
    private RelativeLayout platinumPanel;
    private ImageView timeCheck;
    private ViewStub layoutStub;
    private ItemSelectionDialog listAdapter;
    private RelativeLayout nameOption;
    private ImageView preferenceCheck;
    private RelativeLayout resourceLayout;
    private float layoutWidth;
    private RelativeLayout sizeOptionsPanel;
    private ImageView cancelCheck;
    private LinearLayout bottomBarLayout;
    private float layoutHeight;
    private RelativeLayout notesPanel;
    private ImageView customerNameCheck;
    private LinearLayout actionBarLayout;
    private BroadcastReceiver receiver;
    TextView sortLabel;
    private ImageView partySizeCheck;
    private LinearLayout orderActionButtons;

	/* Hint PopUp */
    private PopupWindow hintPopup;
    private TextView statusLabel;
    private ImageView startTimeCheck;
    private LinearLayout gridLegend;
    private Handler handler;
    private TextView serverLabel;
    private ImageView assignmentCheck;
    TextView floorLabel;
    private Runnable dismissRunnable;
    private TextView orderServerLabel;
    private ImageView statusIndicator;
    private RecyclerView listView;
    private TextView endText;
    private Timer refreshTimer;
    private TextView orderStatusLabel;
    private ImageView rotateIcon;
    private RecyclerView gridView;
    private TextView titleText;

	/**
	 * Wall-clock milliseconds of the last immediate (non-delayed) refresh; zero until the first
	 * broadcast, so the first one always refreshes at once.
	 */
    private long lastRefreshTime;
    private TextView sortButtonText;
    private ImageView moveIcon;
    private ResourceStatus currentFilter;
    private Button assignButton;
    private TextView moreButtonText;
    private ImageView legendIcon;
    private RoomRepository dataSource;
    private Button doneButton;
    private PartyDatabase eventStore;
    private TextView sizeLabel;
    private RadioButton defaultRadio;
    Context context;
    private Button splitButton;

    /**
     * The float, int and long fields without initialisers start at 0 (0.0f for floats) until some
     * code sets them. A zero scale or zoom factor is therefore the state before anything has run.
     */
    private float scaleFactor;
    private TextView timeLabel;
    private RadioButton ascServerRadio;
    SharedPreferences prefs;
    private AutoResizeTextView titleLabel;
    private float defaultZoom;
    private TextView notesLabel;
    private RadioButton descServerRadio;
    private ScheduleAdapter listPresenter;
    private TextView assignmentView;
    private float lastZoomLevel;
    private TextView abcLabel;
    private RadioButton ascStatusRadio;
    private List<ResourceItem> items;
    private TextView nameText;

	/* Spatial Layout */
    private ZoomLayout zoomLayout;
    private TextView sectionSelectionView;
    private RadioButton descStatusRadio;
    private List<ResourceItem> displayedParties;
    private TextView assignLabel;
    private String colorKeyOne;
    private TextView countView;
    private RadioButton ascTimeRadio;

    /**
     * selectedIds (boxed room positions) and selectedItems (the matching rooms) are always added
     * to and removed from together. Any other code that edits one must also edit the other.
     */
    ArrayList<ResourceItem> selectedItems;
    private TextView serverNameText;
    private String colorKeyTwo;
    private TextView sizeLabelTwo;
    private RadioButton descTimeRadio;
    private ArrayList sectionList;
    private TextView customerNameText;
    private String colorKeyThree;
    private TextView layoutText;
    private RadioButton ascNotesRadio;
    private ServerManager layoutHelper;
    TextView addLabel;
    private int colorIndex;
    private TextView defaultLabel;
    private RadioButton descNotesRadio;
    ArrayList<NamedRecord> labelList;
    private TextView removeLabel;
    private ScaleGestureDetector scaleDetector;
    private TextView dividerLabel;
    private RadioButton ascAbcRadio;
    private List floorItems;
    private TextView backLabel;
    private ResourceRepository resourceStore;
    private TextView statusText;
    private RadioButton descAbcRadio;
    private ResourceItem selectedResource;
    private TextView doneLabel;
    private WheelView wheelPicker;
    private TextView statusHint;
    private RadioButton ascSizeRadio;
    private View selectedView;
    private TextView moreTimeLabel;
    int initialTab;
    private TextView assignPartyText;
    private RadioButton descSizeRadio;

    /**
     * This is the drag handle's Y minus the finger's raw Y, captured on ACTION_DOWN.
     */
    private float dragOffsetY;
    TextView servedLabel;
    private int sectionSortMode;
    private TextView sortHeading;
    private RadioButton cancelRadio;
    private SectionedGridAdapter cellAdapter;
    TextView moreNotesLabel;
    private String sortOrder; // "asc" or "desc"
    private TextView cancelPartyText;
    private RadioGroup filterGroup;
    int displayMode;
    TextView timeLabelOne;
    private ListPopup overlayController;
    private TextView timeLabelTwo;
    private RadioGroup gridGroup;

    /**
     * This is the drag handle's width when it is not being dragged.
     */
    private int dividerWidth;
    TextView abcLabelOne;
    private String rankField; // "name", "groups", "people", "open" or "lasttime"
    private TextView abcLabelTwo;
    private RadioGroup listGroup;
    private int edgePadding;
    private TextView abcLabelThree;
    private String secondarySortType; // "abc" or "time"
    private TextView doneLabelTwo;
    private RadioGroup floorGroup;
    int columnCount;
    private TextView editResourceOption;

    /**
     * selectedSection takes one of abc, time, size, status, section, notes or server.
     * secondarySortType is none, abc or time. sortOrder is asc or desc.
     */
    private String selectedSection; // "abc", "size", "notes", "server", "section", "status", "time"
    private TextView searchLabel;
    private RadioGroup sizeGroup;
    int selectedSizeType;
    TextView secondaryLabel;
    String searchText;
    TextView layoutEditText;
    private RadioGroup statusGroup;
    private int lineHeight;
    private TextView headerSubtitle;
    private String cameFrom;
    RelativeLayout bottomBar;
    private RadioGroup notesGroup;
    private int nameButtonHeight;
    private TextView countTextView;
    private RelativeLayout sortSection;
    private LinearLayout fifthSectionLayout;

    /**
     * These flags are explicitly false at construction, the same value Java gives a boolean field
     * by default. The initialisers show the starting state without changing it.
     */
    boolean isLoaded = false;
    private boolean isViewReady = false;

    /**
     * Grid is checked before spatial; when neither is set the list view is used.
     */
    boolean gridViewEnabled = false;
    boolean isPremium = false;
    private boolean spatialViewEnabled = false;
    private boolean isListLoaded = false;
    boolean isBusy = false;

	/**
	 * Shared by every view's throttle in the receiver, so a pending refresh for one view also
	 * holds back broadcasts meant for another until the 4 s window has passed.
	 */
    private boolean refreshPending = false;

    /**
     * This request code tags results from the EditResource screen.
     */
    private static final int REQUEST_ADD_RESOURCE = 550;

    /**
     * Kept in step with selectedItems; its size decides between multi-selection and the single
     * selectedResource.
     */
    private ArrayList<Integer> selectedIds;
    int callerMode; // 1 = move, 2/3/4 = assign resource
    private LinearLayout actionLayout;
    private LinearLayout bottomBar2;
    private LinearLayout emptyDashboardLayout;
    private ImageButton actionButton2;
    private RelativeLayout dividerLayout;
    private ViewStub emptyStateStub;
    private TextView noteView;
    private TextView emptyText;
    private TextView emptyText2;
    TextView emptyText3;
    private TextView detailText;
    private TextView statusBadge;
    private TextView nameLabel;
    private TextView editLabel;
    private TextView capacityLabel;
    private TextView countLabel;
    private TextView headerText2;
    private ImageView blankIcon;
    private String sortKey;
    private float density;
    private RadioGroup sortRadioGroup;
    private boolean isSplitOn = false;
    private int baseSize;
    private RadioButton ascRadio;
    private ImageView ascIconA;
    private ImageView descIconA;
    private ImageView ascIconB;
    private ImageView ascIconC;
    private ImageView descIconC;
    private ImageView ascIconD;
    private ImageView descIconD;
    private ImageView descIconE;
    private ImageView ascIconF;
    private ImageView descIconF;
    private String rankBy;
    private int roomCount = 0;
    private LinearLayout layoutA;
    private LinearLayout layoutB;
    private LinearLayout layoutC;
    private ScrollView scrollF;
    private TextView nameTextView;
    private String selectedLabel;
    private LinearLayout layoutY;
    private TextView doneView;
    ArrayList resourceList;
    private TextView emptyLabel;
    TextView infoLabel;
    private Button updateTimeButton;
    private ImageView headerImage;
    private ArrayList<ResourceStatus> enabledItems;
    private RadioButton firstRadioButton;
    private RadioButton secondRadioButton;
    private RadioButton thirdRadioButton;
    private RadioGroup optionGroup;
    private int defaultSelection;
    TextView hintView;
    private int placeCount;
    private RelativeLayout sectionPanel;

    // Sort options inside the sections
    private RelativeLayout sortNameAscOption;
    private RelativeLayout panelJ;
    private RelativeLayout panelK;
    private RelativeLayout panelV;
    private RelativeLayout panelW;
    private RelativeLayout panelT;
    private RelativeLayout panelU;
    private RelativeLayout panelL;
    private RelativeLayout panelM;
    private RelativeLayout panelN;
    private RelativeLayout panelO;
    private RelativeLayout panelP;
    private RelativeLayout panelQ;
    private RelativeLayout panelR;
    private RelativeLayout panelS;
    private ImageButton wifiIcon;
    private int currentScreenRatio;

	/**
	 * Each startActivityForResult call uses its own request code, so returning results can be told
	 * apart.
	 */
    private static final int RC_BACK = 21;
    private static final int RC_BACK_RESORVATION = 9;
    private static final int RC_ADD_SETTINGS = 106;
    private String selectedName;
    private TextView timeLabelThree;
    private TextView sectionLabelTwo;
    private TextView sectionLabel;
    private TextView moreAbcLabel;
    private String currentLabel;
    private TextView txt_list_title;
    private RadioGroup rgGrp;
    private RadioGroup rgFloor;
    private RadioGroup rgSize;
    private RadioGroup rgSort;
    private RadioButton rbtnDefaultSort;
    private RadioButton rbtnAscendingTime;
    private RadioButton rbtnDescendingTime;
    private RadioButton rbtnAscendingServer;
    private RadioButton rbtnDescendingServer;
    private RadioButton rbtnAscendingStatus;
    private RadioButton rbtnDescendingStatus;
    private ImageView sortAscIcon;
    private ImageView sortDescIcon;
    private View view;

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
     * Scale gesture listener that persists the final zoom level to SharedPreferences.
     * Clamps zoom to [0.5x, 2.5x] before saving, so layout is never too small or too large.
     * The saved zoom level is restored via `zoomLayout.zoomTo(defaultZoom, false)` on every layout rebuild.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only the saved value is clamped. The live zoom stays as it is until the next layout
            // rebuild. For example, a pinch ending at 3.1 is stored as 2.5.
            float zoom = zoomLayout.getZoom();
            if(zoom < 0.5) zoom = (float) 0.5;
            if(zoom > 2.5) zoom = (float) 2.5;
            defaultZoom = zoom;
            prefs.edit().putFloat("default_zoom_level", defaultZoom).apply();
        }
    }

    /**
     * Shows the secondary label and the secondary container. Precondition: secondaryLabel and
     * secondaryContainer have already been assigned.
     */
    private void showSecondaryPanel() {
        secondaryLabel.setVisibility(View.VISIBLE);
        // Re-reads the panel from the activity's current content view, replacing any earlier
        // reference. findViewById returns null when that id is not in the layout, and the lookup
        // alone does not change the panel's visibility. The cast throws ClassCastException if the
        // view with that id is not a RelativeLayout. In that case the label has already been made
        // visible, but the container below has not.
        secondaryPanel = (RelativeLayout) findViewById(ResourceIds.secondaryPanel);
        // This runs last, so it depends on the cast above succeeding. The panel's visibility is
        // not set here; only the container's is.
        secondaryContainer.setVisibility(View.VISIBLE);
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

        actionPanel = (RelativeLayout) findViewById(ResourceIds.action_panel);
        if(actionPanel != null) {
            actionPanel.setBackgroundColor(Color.parseColor("#ECEBF1"));
        }

        actionRow = (LinearLayout) findViewById(R.id.linearlayout_action);
        actionLayout = (LinearLayout) findViewById(R.id.linearlayout_action2);

        assignLayout = (LinearLayout) findViewById(R.id.empty_dashboard_rel);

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
        emptyLabel = (TextView) findViewById(R.id.first_note);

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

                                    final ListPopup bottomPopup = ListPopup.create(ManageResourceNew.this.context, R.layout.dialog_layout_drag_popup,0, "hide_arrow");

                                    OptionListAdapter listAdapter = new OptionListAdapter(ManageResourceNew.this.context, serverList, index, "");
                                    bottomPopup.listView.setAdapter(listAdapter);

                                    int controlWidth = 275;
                                    String id = "";

                                    bottomPopup.configure(id, controlWidth, 0, false);

                                    // Anchored to the button that opened the servers popup
                                    bottomPopup.show(v);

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

                                // Each entry of presenter must be a CardItem (a server). The position
                                // must index the same list the RecipeAdapter shows.
                                long newHolderId = ((CardItem) presenter.get(position)).getVersion();

                                // The seated party's key stays 0 when the resource has no primary
                                // reference.
                                int currentStatus = 0;
                                if(selectedResource.getPrimaryRef() != null) {
                                    currentStatus = selectedResource.getPrimaryRef().getCapacity();
                                }

                                // Same server picked again: just close the popup
                                if(selectedResource != null && selectedResource.getHolder() != null) {
                                    if(selectedResource.getHolder().getVersion() == newHolderId){
                                        overlayController.dismiss();
                                        refreshAdapters();
                                        return;
                                    }
                                }

                                // The final argument is passed as true. The seated party's key goes
                                // with the new holder id.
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

        dividerLayout = findViewById(R.id.voiceButton);

        noteView = (TextView) findViewById(R.id.first_note_layout);

        splitIcon = findViewById(R.id.unpressed);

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

    final void refreshTables(boolean fullRefresh) {
        // Sort types 0 to 10 map to grouping keys. Any other value falls back to "abc".
        String groupBy = "abc";
        if(selectedSortType == 0) {
            groupBy = "abc";
            selectedSortType = 0;
        } else if(selectedSortType == 1) {
            groupBy = "time";
        } else if(selectedSortType == 2) {
            groupBy = "sizeabc";
        } else if(selectedSortType == 3) {
            groupBy = "sizetime";
        } else if(selectedSortType == 4) {
            groupBy = "statusabc";
        } else if(selectedSortType == 5) {
            groupBy = "statustime";
        } else if(selectedSortType ==6) {
            groupBy = "groupabc";
        }else if(selectedSortType ==7) {
            groupBy = "grouptime";
        } else if(selectedSortType ==8){
            groupBy = "notes";
        } else if(selectedSortType ==9){
            groupBy = "serverabc";
        } else if(selectedSortType ==10){
            groupBy = "servertime";
        }

        ListPair listPair = resourceStore.querySummaries(groupBy, defaultLayoutId, rankBy, searchText, currentLayoutName, columnCount);
        items.clear();
        items.addAll(listPair.getPrimary());

        ArrayList sections = listPair.getSecondary();
        floorPlanEntries = new ArrayList<SectionedGridAdapter.SectionEntry>();
        // The metric flags are read from preferences for each section. By default, open metrics
        // are hidden and total, occupied and last-seated metrics are shown.
        for(ListItemModel section : (ArrayList<ListItemModel>) sections) {
            floorPlanEntries.add(new SectionedGridAdapter.SectionEntry(section.getIndex(), section.getKey(), section.getTitle(), section.getSubtitle(),
                    section.getNote(), section.getExtra(), section.getActionLabel(),
                    prefs.getBoolean("show_open_metrics", false),
                    prefs.getBoolean("show_total_metrics", true),
                    prefs.getBoolean("show_occupied_metrics", true),
                    section.getFooter(),
                    prefs.getBoolean("show_last_seated", true)));
        }
        // The array is presized so that toArray fills it and returns the typed array.
        SectionedGridAdapter.SectionEntry[] itemArray = new SectionedGridAdapter.SectionEntry[floorPlanEntries.size()];
        // Before the grid adapter exists, only the backing lists are refreshed.
        if(cellAdapter != null) {
            // A full refresh pushes the sections before submitting the list. A partial refresh
            // replaces the items first.
            if(fullRefresh) {
                cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) floorPlanEntries.toArray(itemArray), false);
                listPresenter.submitList(items);
            } else {
                listPresenter.replaceItems(items);
                cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) floorPlanEntries.toArray(itemArray), true);
            }
        }
    }

    private void refreshResourceList() {
        String groupBy;
        // Section sort modes 0 to 3 map to grouping keys. Any other value sorts by "abc".
        if(sectionSortMode == 0) {
            groupBy = "statusabc";
        } else if(sectionSortMode == 1) {
            groupBy = "time";
        } else if(sectionSortMode == 2) {
            groupBy = "abc";
        } else if(sectionSortMode == 3) {
            groupBy = "groupabc";
        } else {
            groupBy = "abc";
        }

        String orderField;
        String direction;
        // A group sort needs a layout. With layout id 0 the method returns, and displayedParties
        // keeps its previous contents.
        if(sectionSortMode == 3 && defaultLayoutId==0) {
            return;
        }
        if(sectionSortMode == 3) {
            orderField = "name";
        } else {
            orderField = "";
        }

        if(isFloorLayout) {
            direction = "desc";
        } else {
            direction = "asc";
        }

        // This query uses no search text and a column count of 0.
        ListPair listPair = resourceStore.querySummaries(groupBy, defaultLayoutId, orderField, direction, "", 0);
        displayedParties.clear();
        displayedParties.addAll( listPair.getPrimary());
        if(listAdapter !=null) {
            listAdapter.submitList(displayedParties);
        }
    }

    private void setupLayout() {
        RoomRepository roomStore = new RoomRepository(context);
        RoomRatio roomRatio = roomStore.getRoomByPk(roomCount);
        float roomWidth = roomRatio.getWidth();
        float roomHeight = roomRatio.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The usable height is the display height minus getChromeHeight().
        int screenHeight = metrics.heightPixels - getChromeHeight();

        float widthPx, heightPx;
        // Worked example: a 20x10 room has ratio 2. On a 1920x1000 area it becomes 1920x960. On a
        // 1000x1920 area it also becomes 1920x960, wider than the screen, so panning is needed. A
        // square room takes the else branch, and both sides get the longer screen side. A zero
        // room height gives an infinite ratio and a zero layout height.
        float ratioRoom = roomWidth / roomHeight;
        float ratioScreen = screenWidth / (float) screenHeight;
        // The room's longer side spans the screen's longer side
        if(ratioRoom > 1) {
            if(ratioScreen > 1) {
                widthPx = (float) screenWidth;
                heightPx = (float) widthPx / ratioRoom;
            } else {
                widthPx = (float) screenHeight;
                heightPx = widthPx / ratioRoom;
            }
        } else {
            if(ratioScreen > 1) {
                heightPx = (float) screenWidth;
                widthPx = heightPx * ratioRoom;
            } else {
                heightPx = (float) screenHeight;
                widthPx = heightPx * ratioRoom;
            }
        }

        // drawResources passes these sizes to the stores to place shapes, so they must be set
        // before it runs.
        layoutWidth = widthPx;
        layoutHeight = heightPx;

        ViewGroup.LayoutParams layoutParams = resourceLayout.getLayoutParams();
        // The int casts truncate fractional pixels.
        layoutParams.height = (int) heightPx;
        layoutParams.width = (int) widthPx;
        resourceLayout.setLayoutParams(layoutParams);
        zoomLayout.zoomTo(defaultZoom, false);
        drawResources();

        zoomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });

        zoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the ZoomLayout still gets it for
                // its own pinch and pan.
                return false;
            }
        });
        // Creating the detector after the listener is attached is fine, because the listener only
        // reads it when a touch arrives, and that happens after this method returns.
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
    }

    /**
     * Reads the popup's visible icons and checked radios for the chosen selectedSection, then
     * applies the sort and closes the popup. A value whose indicators are all hidden keeps its
     * previous setting. An unmatched selectedSection reapplies the previous values.
     */
    private void applySort(ListPopup popup) {
        if (selectedSection.equalsIgnoreCase("abc")) {
            if (ascIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "abc";
            } else if (descIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "time";
            }
            if (ascAbcRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descAbcRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (selectedSection.equalsIgnoreCase("notes")) {
            if (ascNotesRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descNotesRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (selectedSection.equalsIgnoreCase("size")) {
            if (ascIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "abc";
            } else if (descIconA.getVisibility() == View.VISIBLE) {
                secondarySortType = "time";
            }
            if (ascSizeRadio.isChecked()) {
                sortOrder = "asc";
            } else if (descSizeRadio.isChecked()) {
                sortOrder = "desc";
            }
        } else if (selectedSection.equalsIgnoreCase("section")) {
            if (ascIconB.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (statusIcon.getVisibility() == View.VISIBLE) secondarySortType = "time";
            // The assignment label is changed only by the section and server sorts.
            if (ascIconD.getVisibility() == View.VISIBLE) assignmentLabel = "name";
            else if (descIconD.getVisibility() == View.VISIBLE) assignmentLabel = "groups";
            else if (descIconE.getVisibility() == View.VISIBLE) assignmentLabel = "people";
            else if (openIcon.getVisibility() == View.VISIBLE) assignmentLabel = "open";
            if (ascRadio.isChecked()) sortOrder = "asc";
            else if (defaultRadio.isChecked()) sortOrder = "desc";
        } else if (selectedSection.equalsIgnoreCase("server")) {
            if (ascIconC.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (descIconC.getVisibility() == View.VISIBLE) secondarySortType = "time";
            if (nameIcon.getVisibility() == View.VISIBLE) assignmentLabel = "name";
            else if (blankIcon.getVisibility() == View.VISIBLE) assignmentLabel = "groups";
            else if (addIcon.getVisibility() == View.VISIBLE) assignmentLabel = "people";
            else if (dividerIcon.getVisibility() == View.VISIBLE) assignmentLabel = "lasttime";
            if (ascServerRadio.isChecked()) sortOrder = "asc";
            else if (descServerRadio.isChecked()) sortOrder = "desc";
        } else if (selectedSection.equalsIgnoreCase("status")) {
            if (ascIconF.getVisibility() == View.VISIBLE) secondarySortType = "abc";
            else if (descIconF.getVisibility() == View.VISIBLE) secondarySortType = "time";
            if (ascStatusRadio.isChecked()) sortOrder = "asc";
            else if (descStatusRadio.isChecked()) sortOrder = "desc";
        } else if (selectedSection.equalsIgnoreCase("time")) {
            if (ascTimeRadio.isChecked()) sortOrder = "asc";
            else if (cancelRadio.isChecked()) sortOrder = "desc";
        }

        applySort(selectedSection, secondarySortType, assignmentLabel, sortOrder);
        popup.dismiss();
    }

    private void filterPartyList(WaitlistEntry party) {
        ArrayList resources = party.getResourcesAllocated();
        resources.remove(selectedResource.getResourceId());
        Iterator iterator = resources.iterator();

        while (iterator.hasNext()) {
            String itemId = (String) iterator.next();
            if (party.getCapacity() != resourceStore.getSeatedPartyId(itemId)) {
                iterator.remove();
            }
        }
        party.setResourcesAllocated(resources);
    }

    /**
     * Clears and redraws all tables and section shapes onto the floor layout.
     * Calls zoomLayout.zoomTo() with the saved zoom level first, ensuring the zoom state
     * set by ZoomScaleListener is applied each time the layout is rebuilt.
     * For each TablePlacement: creates a ShapeLabelView2, sets its position
     * and size via LayoutParams, and attaches click and long-click listeners that
     * select the table or, when a caller opened this screen, assign it to the selected party.
     * When opened by a caller with initialTab == 2, tables already in selectedResources are shown as selected.
     */
    private void drawResources() {
        // If no choice is saved, colours are taken by section.
        String colorPref = prefs.getString("colors_for_selection", "section");

        int tableState;
        colorSelection = colorPref;

        zoomLayout.zoomTo(defaultZoom, false);
        // Every redraw starts from an empty layout. Leaving old views would duplicate ids, and
        // findViewById could then return a stale copy.
        resourceLayout.removeAllViews();

        ArrayList spatialShapes = resourceStore.getSpatialShapes(layoutWidth, layoutHeight, roomCount, (int) defaultLayoutId);
        for(TablePlacement placement : (ArrayList<TablePlacement>) spatialShapes) {
            RectF bounds = new RectF();
            bounds.set(0.0F, 0.0F, placement.getWidth(), placement.getHeight());

            // State 2 marks the single selected table, or one already allocated to the party.
            // State 5, for multi-selection membership, overrides it.
            int seatedCount = 0;
            if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(placement.getRoomId())) {
                seatedCount = 2;
            }

            if(callerMode > 0 && initialTab == 2 && selectedResources != null && selectedResources.indexOf(placement.getRoomId()) >= 0) {
                seatedCount = 2;
            }

            if(selectedIds.size() > 0 && selectedIds.contains(Integer.valueOf(placement.getRoom().getPosition()))) {
                tableState = 5;
            } else {
                tableState = seatedCount;
            }

            final ShapeLabelView2 shapeButton = new ShapeLabelView2(context, bounds, placement.getTiltAngle(), placement.getShape(), placement.getOrientation(), tableState, false, placement.getRoom(), colorKeyOne, colorKeyTwo, colorKeyThree, colorMode, colorSelection);
            RelativeLayout.LayoutParams shapeButtonParams = new RelativeLayout.LayoutParams((int) placement.getWidth(), (int) placement.getHeight());
            shapeButtonParams.leftMargin = (int) placement.getOriginX();
            shapeButtonParams.topMargin = (int) placement.getOriginY();
            // The negative right and bottom margins give views near those edges extra room, so
            // they keep their full size instead of being squeezed to fit the layout.
            shapeButtonParams.bottomMargin = -250;
            shapeButtonParams.rightMargin = -250;
            shapeButton.setLayoutParams(shapeButtonParams);
            resourceLayout.addView(shapeButton);
            // The pivot is the table's centre, so tilting turns it in place rather than around its
            // top-left corner.
            shapeButton.setPivotX(placement.getHalfWidth());
            shapeButton.setPivotY(placement.getHalfHeight());
            shapeButton.setRotation(placement.getTiltAngle());
            shapeButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            shapeButton.setTag(placement);
            // The view id is the room position. Both click handlers find the previously selected
            // table with findViewById on this id, so positions need to be unique within one
            // layout.
            shapeButton.setId(placement.getRoom().getPosition());

            shapeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no multi-selection, a tap selects, swaps or clears the single selected
                    // table. Otherwise it toggles the table's membership in the multi-selection.
                    if(selectedIds.size() <= 0) {
                        if(selectedResource != null) {
                            if(selectedResource.getPosition() == placement.getRoom().getPosition()) {
                                selectedResource = null;
                                refreshAdapters();
                            } else {
                                // When the previously selected view is not in the layout, the
                                // selection stays on the old table.
                                ShapeLabelView2 selectedView = resourceLayout.findViewById(selectedResource.getPosition());
                                if(selectedView != null) {
                                    selectedView.setSelected(0);
                                    selectedView.invalidate();
                                    selectedResource = placement.getRoom();
                                    shapeButton.setSelected(2);
                                    shapeButton.invalidate();
                                    updateSelectionView();
                                }
                            }
                        } else {
                            selectedResource = placement.getRoom();
                            shapeButton.setSelected(2);
                            shapeButton.invalidate();
                            updateSelectionView();
                        }

                        // This runs even when the tap just cleared the selection. The tapped table
                        // is the one assigned, and the screen closes. selectedParty must be set in
                        // every caller mode.
                        if(callerMode > 0) {
                            if(callerMode == 2 || callerMode == 4) {
                                String newResourceId = placement.getRoom().getResourceId();
                                Intent broadcast = new Intent();
                                // setPackage limits delivery of the broadcast to this app's own
                                // package. Mode 2 and mode 4 differ only in the action name.
                                broadcast.setPackage("com.velmerex.list.NoshList");
                                if(callerMode == 2) {
                                    broadcast.setAction("update_party_resource_from_manage_resource_view");
                                } else {
                                    broadcast.setAction("update_party_resource_from_manage_resource_view_reserve");
                                }
                                broadcast.putExtra("selected_party", selectedParty);
                                broadcast.putExtra("new_resource_str", newResourceId);
                                sendBroadcast(broadcast);
                                finish();
                            } else {
                                String tabName;
                                // Only a "waiting" party goes back to the upcoming tab. Every
                                // other status goes to seated.
                                if(selectedParty.getStatus().equalsIgnoreCase("waiting")) {
                                    tabName = "upcoming";
                                } else {
                                    tabName = "seated";
                                }
                                Intent result = new Intent();
                                result.putExtra("return_msg", "refresh_currentview");
                                result.putExtra("party_type", tabName);
                                result.putExtra("new_resource_id", placement.getRoom().getResourceId());
                                // -1 is Activity.RESULT_OK.
                                setResult(-1, result);
                                finish();
                            }
                        }
                    } else {
                        if(selectedIds.contains(placement.getRoom().getPosition())) {
                            ShapeLabelView2 tableView = resourceLayout.findViewById(placement.getRoom().getPosition());
                            if(tableView != null) {
                                tableView.setSelected(0);
                                tableView.invalidate();
                            }
                            // remove(Integer) deletes by value. Passing a bare int would call
                            // remove(int) and delete by index instead, dropping the wrong entry or
                            // throwing once a position passes the list size.
                            selectedIds.remove(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.remove(placement.getRoom());
                        } else {
                            selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.add(placement.getRoom());
                            if(callerMode > 1) {
                                // Caller modes above 1 mark multi-selected tables with state 5
                                // rather than 2.
                                shapeButton.setSelected(5);
                            } else {
                                shapeButton.setSelected(2);
                            }
                            shapeButton.invalidate();
                        }
                        // Emptying the multi-selection returns to the normal list view.
                        if(selectedIds.size() == 0) {
                            refreshAdapters();
                        } else {
                            updateSelectionView();
                        }
                        updateSelectionHeader();
                        // In any caller mode, the whole floor is rebuilt from the store so that
                        // every table's state is derived again.
                        if(callerMode > 0) {
                            drawResources();
                        }
                    }
                }
            });

            // A long press always drops the single selection. It then either starts a
            // multi-selection with this table or toggles the table within the one already running.
            shapeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selectedResource != null) {
                        ShapeLabelView2 prevView = resourceLayout.findViewById(selectedResource.getPosition());
                        if(prevView != null) {
                            prevView.setSelected(0);
                            prevView.invalidate();
                        }
                    }
                    selectedResource = null;

                    if(selectedIds.size() == 0) {
                        selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                        selectedItems.add(placement.getRoom());
                        shapeButton.setSelected(2);
                        shapeButton.invalidate();
                        updateSelectionView();
                    } else {
                        if(selectedIds.contains(placement.getRoom().getPosition())) {
                            ShapeLabelView2 tableView = resourceLayout.findViewById(placement.getRoom().getPosition());
                            if(tableView != null) {
                                tableView.setSelected(0);
                                tableView.invalidate();
                            }
                            // Boxed for the same reason as the tap handler, so the position is
                            // removed by value rather than used as an index.
                            selectedIds.remove(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.remove(placement.getRoom());
                        } else {
                            selectedIds.add(Integer.valueOf(placement.getRoom().getPosition()));
                            selectedItems.add(placement.getRoom());
                            if(callerMode > 1) {
                                shapeButton.setSelected(5);
                            } else {
                                shapeButton.setSelected(2);
                            }
                            shapeButton.invalidate();
                        }
                        if(selectedIds.size() == 0) {
                            refreshAdapters();
                        } else {
                            updateSelectionView();
                        }
                    }
                    updateSelectionHeader();
                    // Unlike a tap, a long press redraws the floor only in caller mode 1.
                    if(callerMode == 1) {
                        drawResources();
                    }
                    // Returning true consumes the press, so the click listener does not fire as
                    // well.
                    return true;
                }
            });
        }

        List layoutElements = new LayoutElementStore(context).getLayoutElements(layoutWidth, layoutHeight, roomCount, (int) defaultLayoutId);
        for(FloorShape floorShape : (List<FloorShape>) layoutElements) {
            // Both label preferences are read again for every shape. By default the main label
            // shows notes and the secondary label shows totals.
            String secondaryField = prefs.getString("label_element_secondary", "totals");
            String primaryField = prefs.getString("label_element_main", "notes");
            String primaryText = "";
            String secondaryText = "";
            // Only shapes of type 1 that have a group get text. All others draw with empty labels.
            if(floorShape.getShapeType() == 1 && floorShape.getGroup() != null) {
                primaryText = floorShape.getGroup().getName();
                switch(primaryField) {
                    case "notes":
                        if(floorShape.getGroup().getNotes() != null) {
                            // Empty notes fall back to the label. Null notes keep the label set
                            // above.
                            primaryText = floorShape.getGroup().getNotes().isEmpty() ? floorShape.getGroup().getName() : floorShape.getGroup().getNotes();
                        }
                        break;
                    case "occupied":
                        primaryText = floorShape.getGroup().getDescription();
                        break;
                    case "open":
                        primaryText = floorShape.getGroup().getTag();
                        break;
                    case "totals":
                        primaryText = floorShape.getGroup().getColorName();
                        break;
                }
                switch(secondaryField) {
                    case "none":
                        secondaryText = "";
                        break;
                    case "notes":
                        secondaryText = (floorShape.getGroup().getNotes() == null || floorShape.getGroup().getNotes().isEmpty()) ? floorShape.getGroup().getName() : floorShape.getGroup().getNotes();
                        break;
                    case "occupied":
                        secondaryText = floorShape.getGroup().getDescription();
                        break;
                    case "open":
                        secondaryText = floorShape.getGroup().getTag();
                        break;
                    case "totals":
                        secondaryText = floorShape.getGroup().getColorName();
                        break;
                }
            }

            ShapeLabelView floorLabel;
            if(floorShape.getShapeType() == 0) {
                floorLabel = new ShapeLabelView(context, floorShape.getFirstX(), floorShape.getFirstY(), floorShape.getSecondX(), floorShape.getSecondY(), floorShape.getShapeType(), colorMode, primaryText, secondaryText);
                // Worked example at density 2 with points (100,50) and (300,50): the view is
                // 240x40 with margins 80 left and 30 top. That is 10dp of slack on each side of
                // the stroke. Math.min and Math.abs accept the two points in either order.
                RelativeLayout.LayoutParams floorLabelParams = new RelativeLayout.LayoutParams((int) (Math.abs(floorShape.getSecondX() - floorShape.getFirstX()) + density * 20), (int) (Math.abs(floorShape.getSecondY() - floorShape.getFirstY()) + density * 20));
                floorLabelParams.leftMargin = (int) (Math.min(floorShape.getFirstX(), floorShape.getSecondX()) - density * 10);
                floorLabelParams.topMargin = (int) (Math.min(floorShape.getFirstY(), floorShape.getSecondY()) - density * 10);
                floorLabelParams.bottomMargin = -250;
                floorLabelParams.rightMargin = -250;
                floorLabel.setLayoutParams(floorLabelParams);
            } else {
                floorLabel = new ShapeLabelView(context, floorShape.getFirstX(), floorShape.getFirstY(), floorShape.getWidth(), floorShape.getSecondY(), floorShape.getShapeType(), colorMode, primaryText, secondaryText);
                RelativeLayout.LayoutParams floorLabelParams = new RelativeLayout.LayoutParams(Math.round(floorShape.getWidth()), Math.round(floorShape.getHeight()));
                // This type is placed 10dp up and left of its first point, with 10dp of padding on
                // every side.
                floorLabelParams.leftMargin = (int) (floorShape.getFirstX() - density * 10);
                floorLabelParams.topMargin = (int) (floorShape.getFirstY() - density * 10);
                floorLabelParams.bottomMargin = -250;
                floorLabelParams.rightMargin = -250;
                floorLabel.setLayoutParams(floorLabelParams);
                floorLabel.setPadding((int) (density * 10), (int) (density * 10), (int) (density * 10), (int) (density * 10));
                // A tap opens the section notes screen with request code 53, but only when either
                // label shows notes. Otherwise any click listener is cleared.
                if(primaryField.equalsIgnoreCase("notes") || secondaryField.equalsIgnoreCase("notes")) {
                    floorLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent notesIntent = new Intent(context, SectionNotes.class);
                            startActivityForResult(notesIntent, 53);
                        }
                    });
                } else {
                    floorLabel.setOnClickListener(null);
                }
            }
            floorLabel.setOrientation(LinearLayout.VERTICAL);
            resourceLayout.addView(floorLabel);
        }

        // Set only after all tables and shapes have been added.
        floorInitialized = true;
    }

    private void loadLabels() {
        labelList = new ResourceStore(context).getAllLayouts();
    }

    /**
     * INVISIBLE keeps each icon's space, so the rows do not shift when a check mark is shown
     * again.
     */
    private void hideSectionIcons() {
        abcCheck.setVisibility(View.INVISIBLE);
        sizeCheck.setVisibility(View.INVISIBLE);
        sectionCheck.setVisibility(View.INVISIBLE);
        statusCheck.setVisibility(View.INVISIBLE);
        serverCheck.setVisibility(View.INVISIBLE);
        sortIconTop.setVisibility(View.INVISIBLE);
        notesCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Each section is null-checked, so this can run before every view has been bound.
     */
    private void hideAllSections() {
        if (layoutA != null) layoutA.setVisibility(View.GONE);
        if (layoutB != null) layoutB.setVisibility(View.GONE);
        if (scrollF != null) scrollF.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (fifthSectionLayout != null) fifthSectionLayout.setVisibility(View.GONE);
        if (layoutC != null) layoutC.setVisibility(View.GONE);
        if (bottomScrollView != null) bottomScrollView.setVisibility(View.GONE);
    }

    private void readSelectorExtras(Bundle savedInstanceState) {
        // Defaults used when nothing was saved: callerMode 0 and initial tab 1. They change only
        // when savedInstanceState is non-null and holds the matching key.
        this.callerMode = 0;
        this.initialTab = 1;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectorParty")) {
                this.selectedParty = (WaitlistEntry) savedInstanceState.getSerializable("selectorParty");
            }
            if (savedInstanceState.containsKey("selectorResource")) {
                // These values come from the intent extras, but only when the same key is present
                // in savedInstanceState. The resource string is split on commas, so "a,b" becomes
                // ["a", "b"].
                String resourceIdsStr = getIntent().getExtras().getString("selectorResource");
                List<String> resourceIdsList = new ArrayList<>(Arrays.asList(resourceIdsStr.split(",")));
                this.selectedResources = new ArrayList<>(resourceIdsList);
            }
            if (savedInstanceState.containsKey("selectorMode")) {
                this.callerMode = getIntent().getExtras().getInt("selectorMode");
            }
            if (savedInstanceState.containsKey("selectorGridOrFloor")) {
                this.initialTab = getIntent().getExtras().getInt("selectorGridOrFloor");
            }
        }
    }

    private void loadDisplaySettings() {
        // Defaults apply when the settings were never saved: time spent, table name, and text size
        // 5.
        this.colorKeyOne = this.prefs.getString("floorplan_table_info", "time_spent");
        this.colorKeyTwo = this.prefs.getString("floorplan_layout_colors", "table_name");
        this.colorKeyThree = NoshUtils.getTranslation("minutes_shortened", this.context);
        this.colorMode = this.prefs.getInt("floorplan_text_size", 5);
    }

    private void setupGridView() {
        // Column counts: in portrait, size type 0, 1 and any other value give 6, 5 and 4 columns.
        // In landscape they give 10, 8 and 6, because other types keep the default of 6.
        int numColumns = 6;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.selectedSizeType != 0) {
                if (this.selectedSizeType == 1) {
                    numColumns = 5;
                } else {
                    numColumns = 4;
                }
            }

        } else {
            if (this.selectedSizeType == 0) {
                numColumns = 10;
            } else if (this.selectedSizeType == 1) {
                numColumns = 8;
            }

        }

        gridView.setLayoutManager(new GridLayoutManager(context, numColumns));
        listPresenter = new ScheduleAdapter(ManageResourceNew.this.context, items, ManageResourceNew.this, ManageResourceNew.this);
        // Stable ids must be set before setAdapter. RecyclerView throws if this flag changes once
        // the adapter has observers.
        listPresenter.setHasStableIds(true);
        // The array is sized to floorPlanEntries, so toArray fills it in place. Every entry must
        // be a SectionEntry, or toArray throws ArrayStoreException.
        SectionedGridAdapter.SectionEntry[] sections = new SectionedGridAdapter.SectionEntry[this.floorPlanEntries.size()];
        // cellAdapter wraps listPresenter and adds section headers. The grid is bound to
        // cellAdapter, not directly to listPresenter.
        cellAdapter = new SectionedGridAdapter(ManageResourceNew.this.context, LayoutIds.grid_section_header, gridView, listPresenter);
        cellAdapter.setHasStableIds(true);
        cellAdapter.setSections((SectionedGridAdapter.SectionEntry[]) this.floorPlanEntries.toArray(sections), true);
        gridView.setHasFixedSize(true);
        gridView.setItemViewCacheSize(12);
        gridView.setAdapter(cellAdapter);
        // Records that the grid adapter now exists.
        gridInitialized = true;
    }

    private void setupListView() {
        listView.setLayoutManager(new LinearLayoutManager(ManageResourceNew.this.context));
        // Orientation 1 is DividerItemDecoration.VERTICAL, so dividers are drawn between rows of
        // the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ManageResourceNew.this.context, 1);
        dividerItemDecoration.setDrawable(getResources().getDrawable(DrawableIds.list_divider));
        listView.addItemDecoration(dividerItemDecoration);
        listAdapter = new ItemSelectionDialog(ManageResourceNew.this.context, displayedParties, ManageResourceNew.this, ManageResourceNew.this);
        // Set before setAdapter for the same reason as the grid adapter.
        listAdapter.setHasStableIds(true);
        listView.setHasFixedSize(true);
        listView.setItemViewCacheSize(3);
        listView.setAdapter(listAdapter);

        // Records that the list adapter now exists.
        isListLoaded = true;
    }

    private void showPartyPopup(View partyInfoView) {
        // The popup only appears for a resource whose party has taken it. A resource with no
        // party, or whose party has not taken it, does nothing.
        final ResourceItem resource = this.selectedResource;
        if (resource.getPrimaryRef() == null) {
            return;
        }
        if (resource.getPrimaryRef().getTakenResource()) {
            final WaitlistEntry party = resource.getPrimaryRef();
            final ListPopup popupView = ListPopup.create(context, LayoutIds.party_popup, 0, "split_arrow");
            String currentCustomerText = NoshUtils.getTranslation("label_current_customer", context);
            // Falls back to an English header when the translation is empty.
            if (currentCustomerText.isEmpty()) {
                currentCustomerText = "Current Customer";
            }

            popupView.configure(currentCustomerText, 450, 0, false);
            TextView headerTextView = (TextView) popupView.contentView.findViewById(ResourceIds.popup_title);
            if (headerTextView != null) {
                headerTextView.setTextSize(2,18.0F);
            }

            TextView moveTextView = (TextView) popupView.contentView.findViewById(ResourceIds.popup_action);

            if (moveTextView != null) {
                moveTextView.setVisibility(View.VISIBLE);
                moveTextView.setPadding(0, 0, 10, 0);
                moveTextView.setTextSize(2,20.0F);
                moveTextView.setText(NoshUtils.getTranslation("action_move", this));

                moveTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        popupView.dismiss();
                        // Move routing. In grid or spatial view, "full_view" always opens a new
                        // selector screen. "pop_up", or direct move set to "no", shows the sort
                        // dialog. Any other combination opens the selector screen. List view
                        // always uses the sort dialog.
                        if (gridViewEnabled || spatialViewEnabled) {
                            String assignmentSelection = prefs.getString("assignment_selection", "last_used");
                            
                            // If full_view is selected, always open full view panel
                            if (assignmentSelection.equalsIgnoreCase("full_view")) {
                                Intent intent = new Intent(context, ManageResourceNew.class);
                                intent.putExtra("selectorMode", 1);
                                intent.putExtra("selectorResource", selectedResource.getResourceId());
                                intent.putExtra("selectorParty", party);
                                
                                // Set initial tab based on current view mode
                                if (gridViewEnabled) {
                                    // Tab 1 means grid and tab 2 means floor. Grid is checked
                                    // first, so it wins when both flags are set.
                                    intent.putExtra("selectorGridOrFloor", 1); // Grid mode
                                } else if (spatialViewEnabled) {
                                    intent.putExtra("selectorGridOrFloor", 2); // Floor mode
                                }
                                
                                // Request code 102 identifies this selector launch when its result
                                // comes back.
                                startActivityForResult(intent, 102);
                            } else {
                                String directMove = prefs.getString("direct_grid_floor_move", "no");
                                
                                if (assignmentSelection.equalsIgnoreCase("pop_up") || directMove.equalsIgnoreCase("no")) {
                                    showSortDialog(partyInfoView, party);
                                } else {
                                    // Direct move is enabled, go straight to the full panel view
                                    Intent intent = new Intent(context, ManageResourceNew.class);
                                    intent.putExtra("selectorMode", 1);
                                    intent.putExtra("selectorResource", selectedResource.getResourceId());
                                    intent.putExtra("selectorParty", party);
                                    
                                    // Set initial tab based on current view mode
                                    if (gridViewEnabled) {
                                        intent.putExtra("selectorGridOrFloor", 1); // Grid mode
                                     } else if (spatialViewEnabled) {
                                        intent.putExtra("selectorGridOrFloor", 2); // Floor mode
                                    }
                                    
                                    startActivityForResult(intent, 102);
                                }
                            }
                        } else {
                            showSortDialog(partyInfoView, party);
                        }
                    }
                });
            }

            // Releases the popup's resources on every dismissal, whether from Move, Clear or an
            // outside touch.
            popupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupView.release();
                }
            });
            Button clearButton = (Button) popupView.contentView.findViewById(ResourceIds.button_clear);
            if (clearButton != null) {
                clearButton.setText(NoshUtils.getTranslation("button_clear", context));
                clearButton.setBackground(null);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(0);
                shape.setColor(Color.parseColor("#edecf2"));
                shape.setStroke(2, Color.parseColor("#7bcbce"));
                clearButton.setTextColor(Color.parseColor("#7bcbce"));
                clearButton.setBackground(shape);


                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoshUtils.disableViewBriefly(view);
                        new AlertDialog.Builder(context)
                                .setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    // The confirming action is on the negative button, which is
                                    // labelled "yes". The positive button, labelled "no", has no
                                    // listener and just closes the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int index) {
                                        popupView.dismiss();
                                        resourceStore.checkOffResource(selectedResource);
                                        refreshAdapters();
                                        // The redraw is posted to run after the current click and
                                        // dialog handling finishes. Only the view that is active
                                        // is refreshed, with grid taking precedence over spatial.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gridViewEnabled) {
                                                    refreshTables( false);
                                                } else if (spatialViewEnabled) {
                                                    drawResources();
                                                } else {
                                                    refreshResourceList();
                                                }
                                            }
                                        });
                                    }
                                }).show();
                    }
                });
            }


            TextView sizeTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_size);
            TextView nameTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_name);
            TextView phoneTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_phone);
            TextView tableTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_minutes);
            TextView childrenTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_kids);
            TextView tableNameTextView = (TextView) popupView.contentView.findViewById(ResourceIds.table_name);
            View statusViewTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_color);
            TextView statusTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_table);
            TextView textLink = (TextView) popupView.contentView.findViewById(ResourceIds.minutes_label);
            TextView historyTextView = (TextView) popupView.contentView.findViewById(ResourceIds.party_notes);
            TextView notesTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_time);
            TextView notesMessageTextView = (TextView) popupView.contentView.findViewById(ResourceIds.status_message);

            // The party is re-read from PartyDatabase, and the fields below use that stored copy
            // rather than the one held by the resource.
            WaitlistEntry party3 = new PartyDatabase(context).getPartyByPk(party.getCapacity());
            String smsNotification = party3.getSmsNotification();

            // Colour statuses 0 to 5 each map to a fixed pastel. Any other value leaves the status
            // view's background unchanged.
            switch (party3.getColorStatus()) {
                case 0:
                    statusViewTextView.setBackgroundColor(Color.rgb(214, 175, 228));
                    break;
                case 1:
                    statusViewTextView.setBackgroundColor(Color.rgb(254, 189, 188));
                    break;
                case 2:
                    statusViewTextView.setBackgroundColor(Color.rgb(235, 227, 174));
                    break;
                case 3:
                    statusViewTextView.setBackgroundColor(Color.rgb(200, 241, 191));
                    break;
                case 4:
                    statusViewTextView.setBackgroundColor(Color.rgb(254, 224, 190));
                    break;
                case 5:
                    statusViewTextView.setBackgroundColor(Color.rgb(170, 198, 231));
                    break;
            }
            boolean premium = this.prefs.getBoolean("isPremium", false);
            boolean isPro = this.prefs.getBoolean("is_pro", false);
            boolean resourceManagementEnabled = this.prefs.getBoolean("enable_resource_management_feature", true);

            // With pro and resource management both enabled, the allocated resource names are
            // listed instead of the single table. Null ids and empty names are skipped, and the
            // rest are joined with ", ", e.g. "T1, T2".
            if (isPro && resourceManagementEnabled) {
                // Instantiate ResourceRepository and retrieve the list of resource names
                ResourceRepository resourceRepository = new ResourceRepository(ManageResourceNew.this.context);
                StringBuilder resourceNamesBuilder = new StringBuilder();

                ArrayList<String> resourceAllocatedIds = party3.getResourcesAllocated();
                for (String resourceId : resourceAllocatedIds) {
                    if (resourceId != null) {
                        String resourceName = resourceRepository.getResourceNameByResourceId(resourceId);
                        if (!resourceName.isEmpty()) {
                            if (resourceNamesBuilder.toString().isEmpty()) {
                                resourceNamesBuilder.append(resourceName);
                            } else {
                                resourceNamesBuilder.append(", ").append(resourceName);
                            }
                        }
                    }
                }

                String resourceNames = resourceNamesBuilder.toString();

                if (!resourceNames.isEmpty()) {
                    statusTextView.setText(resourceNames);
                } else {
                    statusTextView.setText("");
                }
            }else  {

                // The table string is compared to "", so an empty table shows the localized "no
                // table assigned" text.
                statusTextView.setVisibility(View.VISIBLE);


                String table = party3.getTable();
                if (table.equalsIgnoreCase("")) {
                    statusTextView.setText(context.getResources().getString(StringIds.no_table_assigned));
                } else {
                    statusTextView.setText(table);
                }
            }

            String characterSlicingKey = "";
            Date addedDate;

            // Builds the time and status line. A seated party shows its seated time. A waiting
            // party shows its last notification, and an SMS reply can override that below.
            if (party3.getStatus().equals("seated")) {
                if (party3.getSeatedDate() != null) {
                    addedDate = party3.getSeatedDate();
                    String timeString = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.formatTime12(addedDate));
                    characterSlicingKey = timeString;
                }
            } else if (party3.getStatus().equals("waiting")) {

                java.util.ArrayList notificationHistory = party3.getNotificationHistory();

                if (notificationHistory != null) {
                    // With a single notification, it is shown as "text at <time>" with no count
                    // suffix.
                    if (notificationHistory.size() == 1) {
                        addedDate = ((Notification2) notificationHistory.get(0)).getAddedDate();
                        if (addedDate != null) {
                            String timeString = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(addedDate));
                            characterSlicingKey = timeString;
                        }
                    } else {
                        // With more than one notification, the last one decides the text. A
                        // reminder call shows "call at", and anything else gets " (2)" appended.
                        String type = ((Notification2) notificationHistory.get(notificationHistory.size() - 1)).getType();
                        addedDate = ((Notification2) notificationHistory.get(notificationHistory.size() - 1)).getAddedDate();
                        if (addedDate != null) {

                            String dateTypeText = NoshUtils.getTranslation("text_at", context);
                            if (type.equalsIgnoreCase("table_reminder_call")) {
                                dateTypeText = NoshUtils.getTranslation("call_at", context);
                            }
                            String timeString = dateTypeText.replace("[time]", NoshUtils.formatTime12(addedDate));
                            if (!type.equalsIgnoreCase("table_reminder_call")) {
                                timeString = timeString + " (2)";
                            }
                            characterSlicingKey = timeString;
                        }
                    }
                }

                // An SMS reply replaces the notification line only for premium accounts, a
                // non-empty notification and an unread reply. The "hide" setting suppresses it.
                if (premium && smsNotification != null && smsNotification.length() > 0 && !party3.getNotificationRead()) {
                    String historyType = prefs.getString("wait_text_response", "labels");
                    if (!historyType.equalsIgnoreCase("hide")) {
                        if (party3.getSmsNotificationDate() != null && party3.getRecentReceivedMessage() != null) {
                            if (party3.getRecentReceivedMessage().equals("2")) {
                                if (party3.getSmsNotificationDate() != null) {
                                    Date smsNotifDate = party3.getSmsNotificationDate();
                                    String timeString = NoshUtils.formatTime12(smsNotifDate) + " " + NoshUtils.getTranslation("coming_soon", context);
                                    characterSlicingKey = timeString;
                                    // "labels" shows the label only, "label_text" adds the raw
                                    // reply after a colon, and "fulltext" shows the time and raw
                                    // reply without the label.
                                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        characterSlicingKey = timeString + " :\"2\"";
                                    } else {
                                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                            characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"2\"";
                                        }
                                    }
                                }

                            } else if (party3.getRecentReceivedMessage().equals("3")) {
                                if (party3.getSmsNotificationDate() != null) {
                                    Date smsNotifDate = party3.getSmsNotificationDate();
                                    String timeString = NoshUtils.formatTime12(smsNotifDate) + " " + NoshUtils.getTranslation("not_joining", context);
                                    characterSlicingKey = timeString;
                                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                        characterSlicingKey = timeString + " :\"3\"";
                                    } else {
                                        if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                            characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"3\"";
                                        }
                                    }
                                }
                            } else {
                                // Replies other than "2" or "3" are labelled by notification type.
                                // A customer_cancelled notification leaves the earlier line in
                                // place.
                                if (!party3.getRecentReceivedMessage().equals("2")) {
                                    if (!party3.getRecentReceivedMessage().equals("3")) {
                                        if (party3.getSmsNotificationDate() != null && !party3.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {
                                            Date smsNotifDate = party3.getSmsNotificationDate();
                                            String timeString = NoshUtils.formatTime12(smsNotifDate);
                                            String textStatus = NoshUtils.getTranslation("label_text_reply", context);
                                            String text = "";  // Initialize with a default value to prevent null

                                            if (party3.getSmsNotification().equals("unknown_response")) {
                                                text = NoshUtils.getTranslation("label_text_reply", context);
                                            } else if (party3.getSmsNotification().equals("decided_not_to_join")) {
                                                text = NoshUtils.getTranslation("not_joining", context);
                                            } else if (party3.getSmsNotification().equals("need_a_few_minutes")) {
                                                text = NoshUtils.getTranslation("coming_soon", context);
                                            }

                                            // If the reply label has no translation, a literal
                                            // "text reply" prefix is used instead.
                                            if (textStatus != null && !textStatus.isEmpty()) {
                                                characterSlicingKey = timeString + " " + text;
                                            } else {
                                                characterSlicingKey = "text reply " + timeString + " " + text;
                                            }

                                            // Handling response types based on user-defined preferences
                                            if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                                                if (party3.getRecentReceivedMessage() != null && !party3.getRecentReceivedMessage().isEmpty()) {
                                                    String text1 = "";
                                                    if (party3.getSmsNotification().equals("decided_not_to_join")) {
                                                        text1 = " " + NoshUtils.getTranslation("not_joining", context);
                                                    } else if (party3.getSmsNotification().equals("need_a_few_minutes")) {
                                                        text1 = " " + NoshUtils.getTranslation("coming_soon", context);
                                                    }

                                                    // unknown_response replaces text1 without the
                                                    // leading space that the other labels carry.
                                                    if (party3.getSmsNotification().equals("unknown_response")) {
                                                        text1 = NoshUtils.getTranslation("label_text_reply", context);
                                                    }
                                                    characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " " + text1 + ":\"" + party3.getRecentReceivedMessage() + "\"";
                                                }
                                            }

                                            if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                                                if (party3.getRecentReceivedMessage() != null && !party3.getRecentReceivedMessage().isEmpty()) {
                                                    characterSlicingKey = NoshUtils.formatTime12(party3.getSmsNotificationDate()) + " \"" + party3.getRecentReceivedMessage() + "\"";
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The highlight background is applied to every waiting party, whether or not a
                // reply was found.
                LinearLayout partyInfoLinearLayout = (LinearLayout) popupView.contentView.findViewById(ResourceIds.party_info_layout);
                if (partyInfoLinearLayout != null) {
                    partyInfoLinearLayout.setBackgroundResource(DrawableIds.party_info_highlight);
                }
            }
            // All three history fields start empty, so a party with no status line shows no
            // leftover text.
            String historyInfoText = "";
            historyTextView.setText(historyInfoText);
            notesTextView.setText(historyInfoText);
            notesMessageTextView.setText(historyInfoText);

            // The key is split on the first space: words[0] becomes the time label and the rest
            // becomes the status message. For example, "12:05 coming soon" shows "12:05" and
            // "coming soon". When the key is empty, only the notes text is set.
            if (characterSlicingKey.length() > 0) {
                // The first word is the time, the rest is the status message
                String[] words = characterSlicingKey.split(" ");
                historyInfoText = words[0];
                String remainingText = characterSlicingKey.replaceFirst(Pattern.quote(historyInfoText + " "), "");
                if (party3.getNotes().length() > 0) {
                    historyTextView.setVisibility(View.VISIBLE);
                    historyTextView.setText(party3.getNotes());
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Converts 100dp to pixels, rounded to the nearest pixel. Density 2.0
                        // gives 200 px, and density 1.5 gives 150.5, truncated to 150. Landscape,
                        // or no notes, lifts the limit.
                        notesMessageTextView.setMaxWidth((int) ((100.0F * context.getResources().getDisplayMetrics().density) + 0.5F));
                    } else {
                        notesMessageTextView.setMaxWidth(Integer.MAX_VALUE);
                    }
                } else {
                    historyTextView.setVisibility(View.GONE);
                    notesMessageTextView.setMaxWidth(Integer.MAX_VALUE);
                }
                notesTextView.setText(historyInfoText);
                notesMessageTextView.setText(remainingText);
            } else if (party3.getNotes() != null) {
                historyTextView.setText(party3.getNotes());
            }

            if (sizeTextView != null) {
                sizeTextView.setText(String.valueOf(party3.getSize()));
            }
            if (nameTextView != null) {
                nameTextView.setText(party3.getName());
            }

            if (phoneTextView != null) {
                phoneTextView.setText("");
                phoneTextView.setVisibility(View.VISIBLE);
                phoneTextView.setText("");

                if (party3.getCustomer() != null) {
                    if (party3.getCustomer().getPhoneNumber() != null) {
                        if (!party3.getCustomer().getPhoneNumber().trim().isEmpty()) {
                            phoneTextView.setText(party3.getCustomer().getPhoneNumber());
                            // Both preferences default to "1". A comma-separated list with more
                            // than one entry switches to international formatting.
                            String allAreaCodes = prefs.getString("all_area_codes", "1");
                            String[] areaCodeArray = allAreaCodes.split(",");
                            String areaCode = "+" + prefs.getString("main_area_code", "1");
                            String phoneNumber = "";
                            int numAreaCodes = areaCodeArray.length;
                            
                            // When the customer has no country code, phoneNumber stays "", and the
                            // multi-code prefix is just "+".
                            if (!party3.getCustomer().getCountryCode().isEmpty()) {
                                phoneNumber = party3.getCustomer().getCountryCode();
                            }

                            String fullPhoneNumber;
                            if (numAreaCodes > 1) {
                                // With several configured area codes, the number is built as "+",
                                // then the customer's country code, then the digits only, then a
                                // trailing space. For example, country "44" and phone "(20) 7946"
                                // give "+44207946 ".
                                fullPhoneNumber = "+" + phoneNumber + phoneTextView.getText().toString().replaceAll("[^\\d]", "") + " ";
                            } else {
                                // With one area code, only the digits are kept here. The
                                // configured area code is prepended when parsing below, e.g. "+1"
                                // + "5551234567".
                                fullPhoneNumber = phoneTextView.getText().toString().replaceAll("[^\\d]", "");
                            }

                            // Formatting is only attempted when the number is longer than the area
                            // code plus one character. With the default "+1", that means four or
                            // more characters; shorter input keeps the raw phone text set above.
                            if (fullPhoneNumber.length() > areaCode.length() + 1) {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
                                String phoneDisplayText = "";
                                
                                try {
                                    if (numAreaCodes <= 1) {
                                        phoneDisplayText = phoneNumberUtil.format(phoneNumberUtil.parse(areaCode + fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                        // Strips any leading area code text so that only the local
                                        // part of the formatted number is shown.
                                        phoneDisplayText = phoneDisplayText.replace(areaCode + " ", "").replace(areaCode, "");
                                    } else {
                                        phoneDisplayText = phoneNumberUtil.format(phoneNumberUtil.parse(fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        // Strips the "+<country code>" prefix, with or without its
                                        // space, from the international format.
                                        phoneDisplayText = phoneDisplayText.replace("+" + phoneNumber + " ", "").replace("+" + phoneNumber, "");
                                    }
                                } catch (Exception phoneException) {
                                    phoneException.printStackTrace();
                                    phoneDisplayText = party3.getCustomer().getPhoneNumber();
                                }
                                
                                phoneTextView.setText(phoneDisplayText);
                            }
                            phoneTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        phoneTextView.setText("");
                    }
                } else {
                    phoneTextView.setText("");
                }
            }

            if (childrenTextView != null) {
                childrenTextView.setText("");
                // Pluralised by count: 1 gives "1 kid" and 3 gives "3 kids". Zero or negative
                // counts leave the field empty.
                int childCount = party3.getChildren();
                String childrenText = "";
                if (childCount > 0) {
                    if (childCount > 1) {
                        childrenText = childCount + " " + NoshUtils.getTranslation("demographic_kids", context);
                    } else {
                        childrenText = childCount + " " + NoshUtils.getTranslation("demographic_kid", context);
                    }
                    childrenTextView.setText(childrenText);
                }
            }

            if (resource.getPrimaryRef() != null && resource.getPrimaryRef().getTakenResource()) {
                // Minutes are looked up by the resource's position, not by the party.
                tableTextView.setText(String.valueOf(this.resourceStore.getMinutesSinceSeated(resource.getPosition())));
                tableTextView.setVisibility(View.VISIBLE);
                textLink.setText(NoshUtils.getTranslation("app_min", this));
            }

            popupView.show(partyInfoView);
        }
    }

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
                String color = AppConstants.ResourceStatusColor.values()[0].getTextColor();
                String colorBack = AppConstants.ResourceStatusColor.values()[0].getBgColor();
                boolean setColors = true;

                // If no status code matches, the colours of the first status stay in place. A null
                // item or a null status clears setColors, and the panel is then closed through
                // refreshAdapters below.
                for (AppConstants.ResourceStatusColor statusColor : AppConstants.ResourceStatusColor.values()) {
                    if (item == null || item.getPlaceStatus() == null) {
                        setColors = false;
                    } else if (statusColor.getId() == item.getPlaceStatus().getValue()) {
                        color = statusColor.getTextColor();
                        colorBack = statusColor.getBgColor();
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

                    assignButton.setText(NoshUtils.capitalize(item.getPlaceStatus().getName()));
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

                            if (status.getValue() > 0) {
                                bottomBar2.setVisibility(View.VISIBLE);
                                hideTopButton = true;
                            }
                            if (status.getValue() < 0) {
                                hidePartyButton = true;
                            }
                            if (status.getValue() == 0) {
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
                        } else if (item.getPlaceStatus().getValue() > 0) {
                            actionLayout.setVisibility(View.INVISIBLE);
                            nameText.setVisibility(View.GONE);
                            detailText.setVisibility(View.GONE);
                            customerNameText.setVisibility(View.GONE);
                            editLabel.setClickable(false);
                            editLabel.setTextColor(Color.parseColor("#7f7f7f"));
                        }

                        // A status at or below zero hides the action row. The check at the end of
                        // this branch then hides more for negative codes.
                        if (item.getPlaceStatus().getValue() <= 0) {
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
                            splitButton.setVisibility(View.GONE);

                            // For a seated party the counter shows minutes since seating, looked
                            // up by the resource position. Otherwise it shows getLastUpdate()
                            // minutes and offers the update-time button.
                            if (item.getPrimaryRef() != null && item.getPrimaryRef().getTakenResource() == true) {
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
                                splitButton.setVisibility(View.VISIBLE);
                                splitButton.setText(NoshUtils.getTranslation("action_update_time", ManageResourceNew.this));
                            }
                        }

                        // This runs last so that a negative status overrides every visibility set
                        // above and hides all action areas.
                        if (item.getPlaceStatus().getValue() < 0) {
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
        popupWindow.configure(NoshUtils.getTranslation("waitlist_header_status", context), 215, 0, false);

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
                                                layoutHelper.endServerLog(resourceItem1, true);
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
                            layoutHelper.endServerLog(selectedResource, true);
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

    private void openAddParty3() {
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

    /**
     * Builds and shows the details popup for the party tied to the selected resource. The popup
     * offers Move (choose a new resource) and Serve (seat after confirmation). It fills in size,
     * name, phone, children, resources, notification status and wait time, then anchors at the
     * given view.
     */
    private void showMovePopup(View anchor) {
        WaitlistEntry party = selectedResource.getSecondaryRef();


        ListPopup popup = ListPopup.create(context, LayoutIds.popup_party_details, 0, "split_arrow");

        String nextCustomer = NoshUtils.getTranslation("label_next_customer", context);
        // An empty translation falls back to the English title. The same pattern is used for the
        // serve button and the move message.
        popup.configure(nextCustomer.isEmpty() ? "Next Customer" : nextCustomer, 450, 0, false);


        TextView title = (TextView)popup.contentView.findViewById(ResourceIds.popup_title_text);
        if (title!=null)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        TextView title3 = (TextView) popup.contentView.findViewById(ResourceIds.special_label_center);
        if (title3!=null) {
            title3.setVisibility(TextView.VISIBLE);
            title3.setPadding(0, 0, 10, 0);
            title3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            String move = NoshUtils.getTranslation("action_move", this);

            title3.setText(move);
            title3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    popup.dismiss();
                    // The list view (neither grid nor floor) always moves through the sort dialog,
                    // whatever the preferences say.
                    if  (!gridViewEnabled && !spatialViewEnabled)
                        showSortDialog(anchor, party);
                    else {
                        // "full_view" always opens this activity as a selector (selectorMode 1)
                        // for result 102. It passes the resource id and party, plus 1 for grid or
                        // 2 for floor.
                        if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")) {
                            Intent intent = new Intent(context, ManageResourceNew.class);
                            intent.putExtra("selectorMode", 1);
                            intent.putExtra("selectorResource", selectedResource.getResourceId());
                            intent.putExtra("selectorParty", party);
                            if (gridViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 1);
                            else if (spatialViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 2);
                            ManageResourceNew.this.startActivityForResult(intent, 102);
                        }
                        else if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up") || prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no")) {
                            showSortDialog(anchor, party);
                        } else {
                            // Direct grid/floor move: launch the selector view
                            Intent intent = new Intent(context, ManageResourceNew.class);
                            intent.putExtra("selectorMode", 1);
                            intent.putExtra("selectorResource", selectedResource.getResourceId());
                            intent.putExtra("selectorParty", party);
                            if (gridViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 1);
                            else if (spatialViewEnabled)
                                intent.putExtra("selectorGridOrFloor", 2);
                            ManageResourceNew.this.startActivityForResult(intent, 102);
                        }
                    }
                }
            });

        }


        // The popup is released whenever it is dismissed, including by the move and serve actions.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.release();
            }
        });


        Button acceptBtn = (Button)popup.contentView.findViewById(ResourceIds.popup_action_button);
        if (acceptBtn!=null) {
            String serve = NoshUtils.getTranslation("button_serve", context);
            acceptBtn.setText(serve.isEmpty() ? "Serve" : serve);


            // The theme background is cleared before a flat rectangle with a 2px outline is
            // applied, so only the custom drawable shows.
            acceptBtn.setBackground(null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor("#edecf2"));
            drawable.setStroke(2, Color.parseColor("#7bcbce"));
            acceptBtn.setTextColor(Color.parseColor("#7bcbce"));
            acceptBtn.setBackground(drawable);

            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);

                    popup.dismiss();


                    String moveCustomer = NoshUtils.getTranslation("move_message", context);
                    if (moveCustomer.isEmpty())
                        moveCustomer = "Move [customer] from waitlist to [resource]?";


                    // 1. Get the list of IDs from the party object
                    ArrayList<String> allocatedIds = party.getResourcesAllocated();
                    StringBuilder resourceNameBuilder = new StringBuilder();

                    // 2. Loop through the IDs
                    for (String id : allocatedIds) {
                        ResourceItem resource = resourceStore.getResourceByResourceId(id);
                        if (resource!=null) {
                            // 3. Only add a comma if this isn't the first name
                            if (!resourceNameBuilder.toString().isEmpty()) {
                                resourceNameBuilder.append(", ");
                            }
                            resourceNameBuilder.append(resource.getDisplayName());
                        }
                    }

                    String displayResourceNames = resourceNameBuilder.toString();
                    // Every [customer] and [resource] placeholder in the message is replaced, and
                    // an empty name list leaves nothing after "to".
                    String message = moveCustomer.replace("[customer]", party.getName())
                            .replace("[resource]", displayResourceNames);

                    new AlertDialog.Builder(context)
                            .setTitle(message)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_no", ManageResourceNew.this), null)
                            .setNegativeButton(NoshUtils.getTranslation("toggle_yes", ManageResourceNew.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    refreshAdapters();

                                    // Retrieve the party object
                                    WaitlistEntry party = (WaitlistEntry) anchor.getTag();
                                    party.setModifiedDate(new Date());


                                    // Store the updated party
                                    eventStore.seatAndNotify(party);

                                    // Refresh the current view to reflect changes
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (gridViewEnabled)
                                                refreshTables(true);
                                            else if (spatialViewEnabled)
                                                drawResources();
                                            else
                                                refreshResourceList();
                                        }
                                    });

                                }
                            })
                            .show();
                }
            });

        }


        // Find the views of the popup layout
        TextView customerSize = (TextView) popup.contentView.findViewById(ResourceIds.text_party_size);
        TextView partyName = (TextView) popup.contentView.findViewById(ResourceIds.text_customer_name);
        TextView phoneNumber = (TextView) popup.contentView.findViewById(ResourceIds.text_phone_number);
        TextView elapsedWait = (TextView) popup.contentView.findViewById(ResourceIds.text_elapsed_time);
        TextView partyDemo = (TextView) popup.contentView.findViewById(ResourceIds.text_party_demo);
        View separator = (TextView) popup.contentView.findViewById(ResourceIds.separator);
        View statusIndicator = (TextView) popup.contentView.findViewById(ResourceIds.status_indicator);
        TextView tableNumber = (TextView) popup.contentView.findViewById(ResourceIds.text_table_number);
        TextView elapsedWaitLabel = (TextView) popup.contentView.findViewById(ResourceIds.wl_mins);

        TextView textNotes = (TextView) popup.contentView.findViewById(ResourceIds.text_note_details);
        TextView textNotesLabel = (TextView) popup.contentView.findViewById(ResourceIds.text_note_label);
        TextView textNotesDetail = (TextView) popup.contentView.findViewById(ResourceIds.text_note_detail);

        PartyDatabase partyDatabase = new PartyDatabase(context);
        // The popup details come from a separate database lookup (party2), not from the selected
        // resource's party object.
        WaitlistEntry party2 = partyDatabase.getPartyByPk(party.getCapacity());

        String smsNotification = party2.getSmsNotification();
        int colorStatus = party2.getColorStatus();


        // Set the status colour of the view

        if (colorStatus == 3) {
            statusIndicator.setBackgroundColor(Color.rgb(200, 241, 191));
        } else if (colorStatus == 2) {
            statusIndicator.setBackgroundColor(Color.rgb(235, 227, 174));
        } else if (colorStatus == 5) {
            statusIndicator.setBackgroundColor(Color.rgb(170, 198, 231));
        } else if (colorStatus == 4) {
            statusIndicator.setBackgroundColor(Color.rgb(254, 224, 190));
        } else if (colorStatus == 1) {
            statusIndicator.setBackgroundColor(Color.rgb(254, 189, 188));
        } else if (colorStatus == 0) {
            statusIndicator.setBackgroundColor(Color.rgb(214, 175, 228));
        }


        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean isProFeature = prefs.getBoolean("is_pro", false);
        boolean resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);

        // Pro accounts with resource management show the names of all allocated resources joined
        // by ", ". Null ids and ids with no name are skipped, so nothing found gives an empty
        // field.
        if (isProFeature && resourceManagementEnabled) {
            ResourceRepository resourceRepository = new ResourceRepository(context);
            StringBuilder resourceNamesBuilder = new StringBuilder();

            ArrayList<String> allocatedResources = party2.getResourcesAllocated();
            for (String resourceNameOrId : allocatedResources) {
                if (resourceNameOrId == null) continue;

                String resourceName = resourceRepository.getResourceNameByResourceId(resourceNameOrId);

                if (resourceName.isEmpty()) continue;

                if (resourceNamesBuilder.toString().isEmpty()) {
                    resourceNamesBuilder.append(resourceName);
                } else {
                    resourceNamesBuilder.append(", ");
                    resourceNamesBuilder.append(resourceName);
                }
            }

            String resourceNames = resourceNamesBuilder.toString();

            if (!resourceNames.isEmpty()) {
                tableNumber.setText(resourceNames);
            } else {
                tableNumber.setText("");
            }
        } else {
            // Otherwise the single table field is shown, and an empty table is replaced by the
            // no-table string.
            tableNumber.setVisibility(TextView.VISIBLE);

            String tableNum = party2.getTable();
            if (tableNum.equalsIgnoreCase("")) {
                tableNumber.setText(context.getResources().getString(StringIds.text_no_table));
            } else {
                tableNumber.setText(tableNum);
            }
        }


        String textDescription = "";

        if (party2.getStatus().equals("seated")) {

            if (party2.getSeatedDate() != null) {
                textDescription = NoshUtils.getTranslation("waitlist_history_seated_at", context).replace("[time]", NoshUtils.formatTime12(party2.getSeatedDate()));
            }

        } else if (party2.getStatus().equals("waiting")) {

            ArrayList<Notification2> notifications = (ArrayList<Notification2>) party2.getNotificationHistory();

            // A single notification is shown as a text at its time. With more, the last entry is
            // described: a reminder call as "call at", anything else as a text with " (2)"
            // appended.
            if (notifications != null) {
                if (notifications.size() == 1) {
                    Date date = notifications.get(0).getAddedDate();
                    if (date != null)
                        textDescription = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(date));
                }
                // More than one notification: describe the most recent one
                else {
                    String type = notifications.get(notifications.size() - 1).getType();
                    Date date = notifications.get(notifications.size() - 1).getAddedDate();
                    if (date != null) {
                        if (type.equalsIgnoreCase("table_reminder_call")) {
                            textDescription = NoshUtils.getTranslation("call_at", context).replace("[time]", NoshUtils.formatTime12(date));
                        } else {
                            textDescription = NoshUtils.getTranslation("text_at", context).replace("[time]", NoshUtils.formatTime12(date)) + " (2)";
                        }
                    }
                }
            }


            // A received SMS reply overrides the notification text. This happens only for premium
            // accounts with an unread reply, a reply date and message present, and
            // "wait_text_response" not set to "hide".
            if (isPremium && smsNotification != null && smsNotification.length() > 0 && !party2.getNotificationRead() && !prefs.getString("wait_text_response", "labels").equalsIgnoreCase("hide") && party2.getSmsNotificationDate() != null && party2.getRecentReceivedMessage() != null) {


                // Replies "2" and "3" map to the coming-soon and not-joining labels. "label_text"
                // appends the raw reply, and "fulltext" shows only the time and the quoted reply.
                if (party2.getRecentReceivedMessage().equals("2") && party2.getSmsNotificationDate() != null ) {
                    textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("coming_soon", context);
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                        textDescription = textDescription + " :\"2\"";
                    } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"2\"";
                    }
                } else if (party2.getRecentReceivedMessage().equals("3") && party2.getSmsNotificationDate() != null ) {
                    textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + NoshUtils.getTranslation("not_joining", context);
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text")) {
                        textDescription = textDescription + " :\"3\"";
                    } else if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext")) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"3\"";
                    }
                } else if (!party2.getRecentReceivedMessage().equals("2") && !party2.getRecentReceivedMessage().equals("3") && party2.getSmsNotificationDate() != null && !party2.getSmsNotification().equalsIgnoreCase("customer_cancelled")) {

                    String textResponseTrans = NoshUtils.getTranslation("label_text_reply", context);

                    String reply = "";
                    if (party2.getSmsNotification().equals("unknown_response")) {
                        reply = textResponseTrans;
                    } else if (party2.getSmsNotification().equals("decided_not_to_join")) {
                        reply = NoshUtils.getTranslation("not_joining", context);
                    } else if (party2.getSmsNotification().equals("need_a_few_minutes")) {
                        reply = NoshUtils.getTranslation("coming_soon", context);
                    }


                    if (textResponseTrans != null && !textResponseTrans.isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + reply;
                    } else {
                        textDescription = "text reply " + NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " " + reply;
                    }


                    // In label_text and fulltext modes, a non-empty received message replaces the
                    // text built above.
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("label_text") && party2.getRecentReceivedMessage() != null && !party2.getRecentReceivedMessage().isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " ";

                        String msg = "";
                        if (party2.getSmsNotification().equals("decided_not_to_join")) {
                            msg = " " + NoshUtils.getTranslation("not_joining", context);
                        } else if (party2.getSmsNotification().equals("need_a_few_minutes")) {
                            msg = " " + NoshUtils.getTranslation("coming_soon", context);
                        }
                        if (party2.getSmsNotification().equals("unknown_response"))
                            msg = textResponseTrans;

                        textDescription = textDescription + msg + ":\"" + party2.getRecentReceivedMessage() + "\"";
                    }
                    if (prefs.getString("wait_text_response", "labels").equalsIgnoreCase("fulltext") && party2.getRecentReceivedMessage() != null && !party2.getRecentReceivedMessage().isEmpty()) {
                        textDescription = NoshUtils.formatTime12(party2.getSmsNotificationDate()) + " \"" + party2.getRecentReceivedMessage() + "\"";
                    }
                }
            }

            // Waiting parties get a border around the notification line
            LinearLayout notificationLine = (LinearLayout) popup.contentView.findViewById(ResourceIds.notification_line);
            if (notificationLine != null)
                notificationLine.setBackgroundResource(DrawableIds.border_notification);

        }


        // All three note fields are cleared first so that no text remains from the layout defaults
        // when a branch sets nothing.
        textNotesLabel.setText("");
        textNotesDetail.setText("");
        textNotes.setText("");

        // The description is split at its first space: the first word goes to the label and the
        // remainder to the detail. For example "A B C" gives label "A" and detail "B C".
        if (textDescription.length() > 0) {

            // Split the string into an array
            String[] parts = textDescription.split(" ");

            // The first part of the string
            String firstWord = parts[0];

            // The rest of the string
            String restOfString = textDescription.replaceFirst(Pattern.quote(firstWord + " "), "");


            // Notes are shown beside the description only when non-empty. Otherwise the notes view
            // is hidden.
            if (party2.getNotes().length() > 0) {
                textNotes.setVisibility(TextView.VISIBLE);
                textNotes.setText(party2.getNotes());

                // Get the current orientation
                int orientation = context.getResources().getConfiguration().orientation;

                // In portrait the note detail is capped at 100dp converted to pixels. At density
                // 2.0 that is 200px; the +0.5f rounds to the nearest pixel. Landscape and
                // note-less popups remove the cap.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Convert DP to pixels
                    float dp = 100f;
                    Resources r = context.getResources();
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

                    // Limit the detail text to the converted pixel width
                    textNotesDetail.setMaxWidth((int) (px + 0.5f));
                } else {
                    // Code for landscape mode
                    textNotesDetail.setMaxWidth(Integer.MAX_VALUE);
                }

            } else {
                textNotes.setVisibility(TextView.GONE);

                textNotesDetail.setMaxWidth(Integer.MAX_VALUE);
            }

            textNotesLabel.setText(firstWord);
            textNotesDetail.setText(restOfString);
        } else {
            // With no description, the notes text is filled without changing its visibility.
            if (party2.getNotes() != null)
                textNotes.setText(party2.getNotes());
        }


        if (customerSize != null)
            customerSize.setText(String.valueOf(party2.getSize()));
        if (partyName != null)
            partyName.setText(party2.getName());
        // The phone field is cleared and made visible up front. It stays empty when there is no
        // customer, no number, or only whitespace.
        if (phoneNumber != null) {
            phoneNumber.setText("");
            phoneNumber.setVisibility(TextView.VISIBLE);

            phoneNumber.setText("");
            if (party2.getCustomer() != null) {
                if (party2.getCustomer().getPhoneNumber() != null) {
                    String phoneDigits = party2.getCustomer().getPhoneNumber().trim();
                    if (!phoneDigits.isEmpty()) {
                        phoneNumber.setText(party2.getCustomer().getPhoneNumber());

                        // Get the area codes from preferences
                        String areaCodesString = prefs.getString("all_area_codes", "1");
                        String[] areaCodes = areaCodesString.split(",");

                        // Main area code stored in preferences
                        String mainAreaCode = "+" + prefs.getString("main_area_code", "1");

                        int areaCodeSectionCount = areaCodes.length;


                        String areaCode = !party2.getCustomer().getCountryCode().isEmpty() ? party2.getCustomer().getCountryCode() : "";


                        // Construct the full phone number with an additional space
                        String fullPhoneNumber;

                        // Several configured area codes mean the customer's own area code is
                        // prefixed as "+code", followed by the number's digits and a trailing
                        // space. With only one code (the default "all_area_codes" of "1" splits
                        // into one entry), only the digits are kept and the main code is added at
                        // parse time.
                        if (areaCodeSectionCount > 1) {
                            fullPhoneNumber = "+" + areaCode + phoneNumber.getText().toString().replaceAll("[^\\d]", "") + " ";
                        } else {
                            fullPhoneNumber = phoneNumber.getText().toString().replaceAll("[^\\d]", "");
                        }

                        // Format only when the number is longer than the main area code
                        if (fullPhoneNumber.length() > (mainAreaCode).length() + 1) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                            String formattedPhoneNumber = "";

                            // If parsing or formatting throws, the phone field shows the number as
                            // typed.
                            try {
                                if (areaCodeSectionCount <= 1) {
                                    // The national format still carries the main code, so both the
                                    // "code " and bare "code" forms are stripped.
                                    formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(mainAreaCode + fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                    // Remove the area code and the space before it
                                    formattedPhoneNumber = formattedPhoneNumber.replace(mainAreaCode + " ", "");
                                    formattedPhoneNumber = formattedPhoneNumber.replace(mainAreaCode, "");
                                } else {
                                    // International format begins with "+areaCode ". Both the
                                    // spaced and unspaced prefixes are removed, leaving the local
                                    // part.
                                    formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(fullPhoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                    // Remove the area code and the space before it
                                    formattedPhoneNumber = formattedPhoneNumber.replace("+" + areaCode + " ", "");
                                    formattedPhoneNumber = formattedPhoneNumber.replace("+" + areaCode, "");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                formattedPhoneNumber = party2.getCustomer().getPhoneNumber();
                            }

                            phoneNumber.setText(formattedPhoneNumber);
                        }

                        phoneNumber.setVisibility(TextView.VISIBLE);
                    }
                } else {
                    phoneNumber.setText("");
                }
            } else {
                phoneNumber.setText("");
            }
        }
        if (partyDemo != null) {
            partyDemo.setText("");
            int kids = party2.getChildren();
            if (kids > 0) {
                // One child uses the singular label and more use the plural. Zero or negative
                // shows nothing.
                String s = kids > 1 ? kids + " " + NoshUtils.getTranslation("demographic_kids", context) : kids + " " + NoshUtils.getTranslation("demographic_kid", context);
                partyDemo.setText(s);
            }
        }

        if (party2.getEstimatedWait() > 0) {
            Date currentDate = new Date();
            // Minutes since the party was added, truncated toward zero. For example, added 25
            // minutes ago with an estimate of 20 gives "25/20" with the 25 in red; when it is 20
            // or less, the plain "diff/estimate" form is used.
            int diff = (int) (currentDate.getTime() - party2.getAddedDate().getTime()) / 60000;

            String difference = "";
            if (diff > party2.getEstimatedWait())
                difference = "<font color='#FF0000'>" + diff + "</font>" + "/" + party2.getEstimatedWait();
            else
                difference = diff + "/" + party2.getEstimatedWait();


            elapsedWait.setText(NoshUtils.fromHtml(difference));
            elapsedWait.setVisibility(TextView.VISIBLE);

            // The separator is hidden only when a positive estimate is shown.
            separator.setVisibility(TextView.GONE);

            elapsedWaitLabel.setText(NoshUtils.getTranslation("minutes_shortened", context));
        } else if (party2.getEstimatedWait() == 0) {
            Date currentDate = new Date();
            int diff = (int) (currentDate.getTime() - party2.getAddedDate().getTime()) / 60000;
            String difference = "<font color='#FF0000'>" + diff + "</font>" + "/0";
            elapsedWait.setText(NoshUtils.fromHtml(difference));
            elapsedWait.setVisibility(TextView.VISIBLE);

            elapsedWaitLabel.setText(NoshUtils.getTranslation("minutes_shortened", context));
        }
        popup.show(anchor);
    }

	/**
	 * Shows the parties found for the anchor view. Several parties are listed
	 * to pick one from; a single party gets its assign, notify and serve
	 * actions.
	 */
	private void showAssignPopup(final View anchor, final ArrayList entries) {
		final WaitlistAdapter adapter = new WaitlistAdapter(
				context, entries, -200);
		final ListPopup popup = ListPopup.create(context,
				LayoutIds.list_popup, 0,
				"split_arrow");
		popup.listView.setAdapter(adapter);
		popup.configure(
				com.velmerex.list.NoshList.util.NoshUtils.getTranslation("select_customer",
						context), 500, 0, false);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every path that closes the popup, including the button handlers, ends here and
				// releases it.
				popup.release();
			}
		});
		TextView addNewView = (TextView) popup.contentView
				.findViewById(ResourceIds.add_new_text);
		if (addNewView != null) {
			addNewView.setVisibility(View.VISIBLE);
			addNewView.setText(com.velmerex.list.NoshList.util.NoshUtils.getTranslation(
					"add_new", context));
			addNewView.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View view) {
					openAddParty2();
					popup.dismiss();
				}
			});
		}
		if (entries.size() > 1) {
			popup.show(anchor);
			popup.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent,
								View itemView, int position, long id) {
							final WaitlistEntry selectedEntry = (WaitlistEntry) entries
									.get(position);
							popup.dismiss();
							assignToView(anchor, selectedEntry);
						}
					});
		} else {
			// With a single party, taps on the row do nothing; its actions go through the buttons.
			popup.listView.setOnItemClickListener(null);
			RelativeLayout layoutRow = (RelativeLayout) popup.contentView.findViewById(ResourceIds.action_layout);
			if (layoutRow != null) {
				layoutRow.setVisibility(View.VISIBLE);
			}
			Button assignOnlyButton = (Button) popup.contentView
					.findViewById(ResourceIds.assign_only_button);
			if (assignOnlyButton != null) {
				assignOnlyButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getTranslation("action_assign_only", context));
			}
			Button notifyButton = (Button) popup.contentView
					.findViewById(ResourceIds.notify_button);
			if (notifyButton != null) {
				notifyButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getTranslation("action_assign_notify", context));
				// Notify starts hidden. The phone check below is the only place that shows it
				// again, so the pre-assigned relabel stays invisible for a party without a number.
				notifyButton.setVisibility(View.GONE);
			}

			// Only a single party reaches this branch. entries must not be empty, since get(0)
			// throws on an empty list.
			final WaitlistEntry hostEntry = (WaitlistEntry) entries.get(0);
			ArrayList hostResourceIds = hostEntry.getResourcesAllocated();
			ResourceItem currentPlace = getCurrentParty();
			// The party counts as pre-assigned when the current resource's id is among its
			// resource ids. With no current resource it never does.
			boolean isPreAssigned = (currentPlace != null && hostResourceIds
					.contains(currentPlace.getResourceId()));

			if (isPreAssigned) {
				// Party already sits on the current resource: only notify it
				if (assignOnlyButton != null)
					assignOnlyButton.setVisibility(View.GONE);
				if (notifyButton != null) {
					notifyButton
							.setText(com.velmerex.list.NoshList.util.NoshUtils
									.getTranslation("waitlist_header_notify", context));
					notifyButton.setBackground(ContextCompat.getDrawable(
							context, DrawableIds.button_background));
				}
			} else {
				if (assignOnlyButton != null)
					assignOnlyButton.setVisibility(View.VISIBLE);
				if (notifyButton != null) {
					notifyButton.setBackground(ContextCompat.getDrawable(
							context, DrawableIds.button_background));
				}
			}

			// Notifying needs a phone number
			if (hostEntry.getCustomer()
					.getPhoneNumber() != null
					&& !hostEntry.getCustomer()
							.getPhoneNumber().isEmpty()) {
				if (notifyButton != null) {
					notifyButton.setVisibility(View.VISIBLE);
				}
			}

			popup.show(anchor);

			if (assignOnlyButton != null) {
				assignOnlyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popup.dismiss();
						showWithoutSelection(hostEntry, false);
					}
				});
			}

			if (notifyButton != null) {
				notifyButton.setOnClickListener(new NotifyClickListener(ManageResourceNew.this, hostEntry, entries, popup));
			}

			Button serveNowButton = (Button) popup.contentView
					.findViewById(ResourceIds.serve_now_button);
			if (serveNowButton != null) {
				serveNowButton.setText(com.velmerex.list.NoshList.util.NoshUtils
						.getTranslation("serve_now", context));
				serveNowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showWithoutSelection(hostEntry, true);
						popup.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Sends the given ratio and the screen height to the main screen by broadcast.
	 */
	private void broadcastScreenRatio(int ratio) {
		final int screenHeight = this.getScreenHeight();
		Intent intent = new Intent();
		// Limits delivery to receivers in this app's package.
		intent.setPackage("com.velmerex.list.NoshList");
		intent.setAction("adjust_main_screen_to_ratio");
		intent.putExtra("resheight", ratio);
		intent.putExtra("height", screenHeight);
		sendBroadcast(intent);
	}

	/**
	 * Shows the multi-select count and turns the action button into Done while anything is
	 * selected, or into a plain Cancel when nothing is.
	 */
	private void updateSelectionHeader() {
		// The header is only maintained when selectedSizeType is above 0.
		if (selectedSizeType > 0) {
			TextView headerView = (TextView) findViewById(ResourceIds.selection_header);
			if (headerView != null) {
				if (selectedIds.size() > 0) {
					String labelBase = com.velmerex.list.NoshList.util.NoshUtils
							.getTranslation("resource_action_multiselect", context);
					// An empty lookup result falls back to the English text.
					if (labelBase.isEmpty()) {
						labelBase = "Multi-Select";
					}
					String selectedWord = com.velmerex.list.NoshList.util.NoshUtils
							.getTranslation("resource_action_selected", context);
					if (selectedWord.isEmpty()) {
						selectedWord = "selected";
					}
					// With 3 selected and no translations, this renders "Multi-Select" in bold, a
					// line break, then "3 selected".
					String labelText = "<strong>" + labelBase + "</strong>"
							+ "<br />" + selectedIds.size() + " "
							+ selectedWord;
					headerView.setText(Html
							.fromHtml(labelText));
					if (actionButton != null) {
						String doneLabel = com.velmerex.list.NoshList.util.NoshUtils
								.getTranslation("action_done", context);
						if (doneLabel.isEmpty()) {
							doneLabel = "Done";
						}
						GradientDrawable background = new GradientDrawable();
						// Shape 0 is a rectangle. Stroke width, radius and padding are in pixels.
						background.setShape(0);
						background.setColor(Color.parseColor("#60bdbd"));
						background.setStroke(2, Color.WHITE);
						background.setCornerRadius(5F);
						actionButton.setBackground(background);
						actionButton.setPadding(10, 3, 10, 3);
						actionButton.setTextColor(Color.parseColor("#ffffff"));
						actionButton.setText(doneLabel);
					}
				} else {
					headerView.setText(Html
							.fromHtml("Tap to Assign"));
					if (actionButton != null) {
						String cancelLabel = com.velmerex.list.NoshList.util.NoshUtils
								.getTranslation("action_cancel", context);
						if (cancelLabel.isEmpty()) {
							cancelLabel = "Cancel";
						}
						// Resource id 0 removes the Done background set in the other branch.
						actionButton.setBackgroundResource(0);
						actionButton.setText(cancelLabel);
					}
				}
			}
		}
	}

	/**
	 * Applies a status to a resource. Clearing a seated party goes through removeAssignment
	 * instead of a plain status update.
	 */
	private void assignResource(final ResourceItem selectedEntry,
			final ResourceStatus status) {
		// The party popup is hidden first, even when selectedEntry is null.
		if (dialogHost != null) {
			dialogHost.dismiss(true);
		}
		if (selectedEntry != null) {
			// status must not be null; its type is read before any other check.
			if (status.getValue() <= 0) {
				WaitlistEntry assignedParty = selectedEntry.getPrimaryRef();
				if (assignedParty != null && assignedParty.getTakenResource()) {
					// While a multi-selection is active, the assignment is removed at once without
					// asking.
					if (selectedIds.size() > 0) {
						resourceStore.checkOffResource(selectedEntry);
					} else {
						// The positive button carries the "toggle_no" label and only closes the
						// dialog. The change is applied from the negative "toggle_yes" button. A
						// seated party's clearing is confirmed only when nothing is
						// multi-selected.
						new AlertDialog.Builder(context)
								.setTitle(
										com.velmerex.list.NoshList.util.NoshUtils
												.getTranslation(
														"clear_assignment_confirmation",
														context))
								.setPositiveButton(
										com.velmerex.list.NoshList.util.NoshUtils
												.getTranslation("toggle_no", context),
										null)
								.setNegativeButton(
										com.velmerex.list.NoshList.util.NoshUtils
												.getTranslation("toggle_yes",
														context),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int optionChosen) {
												// A negative type keeps the party on the resource
												// and only records the new status; type 0 clears the
												// assignment.
												if (status.getValue() != 0) {
													selectedEntry
															.setStatusId(status
																	.getResourceStatusId());
													selectedEntry
															.setPlaceStatus(status);
													Date currentDate = new Date();
													selectedEntry
															.setModifiedDate(currentDate);
													selectedEntry
															.setStatusChangeDate(new Date());
													resourceStore
															.saveOrUpdateResource(selectedEntry);
												} else {
													resourceStore
															.checkOffResource(selectedEntry);
												}
												refreshAdapters();
												new Handler()
														.post(new Runnable() {
															@Override
															public void run() {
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
										}).show();
					}
					// Returning here keeps the general status update below from running for a
					// seated party, whether it was cleared, left to the dialog or left alone.
					return;
				}
			}
			selectedEntry.setStatusId(status.getResourceStatusId());
			selectedEntry.setPlaceStatus(status);
			Date currentDate = new Date();
			selectedEntry.setModifiedDate(currentDate);
			selectedEntry.setStatusChangeDate(new Date());
			resourceStore.saveOrUpdateResource(selectedEntry);
			// The refresh runs after the current handler call returns, so it sees the state left
			// by refreshAdapters.
			Handler handler = new Handler();
			refreshAdapters();
			handler.post(new Runnable() {
				@Override
				public void run() {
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
	}

	/**
	 * Advances the per-minute counters of every resource and rewrites the labels of those that
	 * show one.
	 */
	private void refreshResourceLabels() {
		final String minutesSuffix = com.velmerex.list.NoshList.util.NoshUtils
				.getTranslation("app_min", context);
		final String minutesWord = com.velmerex.list.NoshList.util.NoshUtils
				.getTranslation("minutes_shortened", context);
		int itemIndex = 0;
		// Each call advances the counters by one and the labels read them as minutes. Example with
		// columnCount 0: a seated entry whose status type is not 1, at duration 12 and lastUpdate
		// 3, becomes 13 and 4 and shows "13 (4)" followed by the minutes_shortened text.
		for (ResourceItem entry : (List<ResourceItem>) items) {
			final WaitlistEntry assignedParty = entry.getPrimaryRef();
			String durationText = "";
			if (assignedParty != null && assignedParty.getTakenResource()) {
				// A seated entry at a status of type 1 advances only its duration. Any other
				// status also advances lastUpdate and shows it in brackets.
				if (entry.getPlaceStatus().getValue() == 1) {
					entry.setDurationMs(entry.getDurationMs() + 1);
					items.set(itemIndex, entry);
					if (columnCount == 0) {
						durationText = entry.getDurationMs() + " " + minutesWord;
					} else {
						durationText = entry.getDurationMs() + " " + minutesSuffix;
					}
				} else {
					entry.setDurationMs(entry.getDurationMs() + 1);
					entry.setLastUpdate(entry.getLastUpdate() + 1);
					items.set(itemIndex, entry);
					if (columnCount == 0) {
						durationText = entry.getDurationMs() + " (" + entry.getLastUpdate() + ") "
								+ minutesWord;
					} else {
						durationText = entry.getDurationMs() + " " + minutesSuffix + " ("
								+ entry.getLastUpdate() + ")";
					}
				}
			} else if (entry.getPlaceStatus().getValue() > 0) {
				// An unseated entry counts only lastUpdate, and only while its status type is
				// above 0. Otherwise it gets no label and its counters stay unchanged.
				entry.setLastUpdate(entry.getLastUpdate() + 1);
				items.set(itemIndex, entry);
				if (columnCount == 0) {
					durationText = entry.getLastUpdate() + " " + minutesWord;
				} else {
					durationText = String.valueOf(entry.getLastUpdate());
				}
			}
			if (!durationText.isEmpty()) {
				// The cell is addressed by toOuterPosition of the item index, not by the index
				// itself.
				cellAdapter.notifyItemChanged(cellAdapter.toOuterPosition(itemIndex),
						durationText);
			}
			// The index advances for every entry, labelled or not, so it stays aligned with items.
			itemIndex++;
		}
		// The presenter gets the whole list on every call, even when no label changed.
		listPresenter.replaceItems(items);
	}

    private void bindListeners(ListPopup popup) {
        prefs  = NoshListDatabaseHelper.getPreferences(context);
        // Read once, when the listeners are bound. The section-panel handler captures this value,
        // so a later change to "default_layout" is not seen until bindListeners runs again. A
        // missing key gives 0, which blocks that panel.
        long defaultLayout = prefs.getLong("default_layout", 0);

        if (doneView != null) {
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-opens whichever section is currently marked by clicking that section's
                    // own panel. Panel names do not match their sections: abcPanel is size,
                    // notesPanel is section, platinumPanel is server, sizePanel is status and
                    // sectionPanel is time. If several checks are visible, the first one in this
                    // order wins. If none is visible, the click does nothing.
                    if (abcCheck.getVisibility() == View.VISIBLE) {
                        if (nameOption != null) nameOption.performClick();
                    } else if (sizeCheck.getVisibility() == View.VISIBLE) {
                        if (abcPanel != null) abcPanel.performClick();
                    } else if (sectionCheck.getVisibility() == View.VISIBLE) {
                        // Goes through the same default-layout guard as a direct tap, so with no
                        // default layout this shows the warning instead of re-opening.
                        if (notesPanel != null) notesPanel.performClick();
                    } else if (serverCheck.getVisibility() == View.VISIBLE) {
                        if (platinumPanel != null) platinumPanel.performClick();
                    } else if (statusCheck.getVisibility() == View.VISIBLE) {
                        if (sizePanel != null) sizePanel.performClick();
                    } else if (sortIconTop.getVisibility() == View.VISIBLE) {
                        if (sectionPanel != null) sectionPanel.performClick();
                    } else if (notesCheck.getVisibility() == View.VISIBLE) {
                        if (notesOption != null) notesOption.performClick();
                    }
                }
            });
        }

        // Back navigation: return to home state
        if (backLabel != null) {
            backLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the option list but leaves selectedSection and all sort choices
                    // as they were, so a later done still applies them.
                    hideAllSections();

                    if (layoutY != null) layoutY.setVisibility(View.GONE);

                    if (filterPanel != null) filterPanel.setVisibility(View.VISIBLE);

                    if (doneView!= null) doneView.setVisibility(View.VISIBLE);
                    if (doneLabel != null) doneLabel.setVisibility(View.GONE);
                }
            });
        }

        // Name panel selection
        if (nameOption != null) {
            nameOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every panel handler runs the same three resets before marking its own check
                    // and content view. The order matters: showing first would let the resets hide
                    // the view that was just shown.
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "abc";
                    if (abcCheck != null) abcCheck.setVisibility(View.VISIBLE);
                    if (layoutA != null) layoutA.setVisibility(View.VISIBLE);
                }
            });
        }

        // Notes panel selection
        if (notesOption != null) {
            notesOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "notes";
                    if (notesCheck != null) notesCheck.setVisibility(View.VISIBLE);
                    if (layoutC != null) layoutC.setVisibility(View.VISIBLE);
                }
            });
        }

        // Size panel selection
        if (abcPanel != null) {
            abcPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "size";
                    if (sizeCheck != null) sizeCheck.setVisibility(View.VISIBLE);
                    if (layoutB != null) layoutB.setVisibility(View.VISIBLE);
                }
            });
        }

        // Server panel selection
        if (platinumPanel != null) {
            platinumPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "server";
                    if (serverCheck != null) serverCheck.setVisibility(View.VISIBLE);
                    if (bottomScrollView != null) bottomScrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Section panel selection, only once a default layout is set
        if (notesPanel != null) {
            notesPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns before any view is hidden, so the current screen and selectedSection
                    // stay unchanged while only the warning appears.
                    if (defaultLayout<=0){
                        NoshUtils.showMessage(NoshUtils.getTranslation("resource_warning_choose_section",context), context);
                        return;
                    }

                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "section";
                    if (sectionCheck != null) sectionCheck.setVisibility(View.VISIBLE);
                    if (scrollF != null) scrollF.setVisibility(View.VISIBLE);
                }
            });
        }

        // Status panel selection
        if (sizePanel != null) {
            sizePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "status";
                    if (statusCheck != null) statusCheck.setVisibility(View.VISIBLE);
                    if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Time panel selection
        if (sectionPanel != null) {
            sectionPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllSections();
                    toggleHeaderViews();
                    hideSectionIcons();
                    selectedSection = "time";
                    if (sortIconTop != null) sortIconTop.setVisibility(View.VISIBLE);
                    if (fifthSectionLayout != null) fifthSectionLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Done clicked: apply the chosen sort
        if (doneLabel != null) {
            doneLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both done labels apply the same sort with the popup passed to bindListeners.
                    applySort(popup);
                }
            });
        }
        if (doneLabelTwo != null) {
            doneLabelTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySort(popup);
                }
            });
        }

        // All four abc/time pairs write the single secondarySortType, so the last tap in any section wins.
        // Each handler toggles only its own pair of checks, and checks in the other sections stay
        // as they were.
        sortNameAscOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconA.setVisibility(View.VISIBLE);
                descIconA.setVisibility(View.INVISIBLE);
                secondarySortType = "abc";
            }
        });
        serverPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descIconA.setVisibility(View.VISIBLE);
                ascIconA.setVisibility(View.INVISIBLE);
                secondarySortType = "time";
            }
        });
        panelJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconB.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.INVISIBLE);
                secondarySortType = "abc";
            }
        });
        panelK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusIcon.setVisibility(View.VISIBLE);
                ascIconB.setVisibility(View.INVISIBLE);
                secondarySortType = "time";
            }
        });
        // First secondary group: name, groups, people and open. The second group further down uses
        // lasttime in place of open. Both write the single rankField, and each clears only
        // the checks of its own group.
        panelL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconD.setVisibility(View.VISIBLE);
                descIconD.setVisibility(View.INVISIBLE);
                descIconE.setVisibility(View.INVISIBLE);
                openIcon.setVisibility(View.INVISIBLE);
                rankField = "name";
            }
        });
        panelM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconD.setVisibility(View.INVISIBLE);
                descIconD.setVisibility(View.VISIBLE);
                descIconE.setVisibility(View.INVISIBLE);
                openIcon.setVisibility(View.INVISIBLE);
                rankField = "groups";
            }
        });
        panelN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconD.setVisibility(View.INVISIBLE);
                descIconD.setVisibility(View.INVISIBLE);
                descIconE.setVisibility(View.VISIBLE);
                openIcon.setVisibility(View.INVISIBLE);
                rankField = "people";
            }
        });
        // "open" exists only in this first group.
        panelO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconD.setVisibility(View.INVISIBLE);
                descIconD.setVisibility(View.INVISIBLE);
                descIconE.setVisibility(View.INVISIBLE);
                openIcon.setVisibility(View.VISIBLE);
                rankField = "open";
            }
        });
        panelV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconC.setVisibility(View.VISIBLE);
                descIconC.setVisibility(View.INVISIBLE);
                secondarySortType = "abc";
            }
        });
        panelW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descIconC.setVisibility(View.VISIBLE);
                ascIconC.setVisibility(View.INVISIBLE);
                secondarySortType = "time";
            }
        });
        panelP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameIcon.setVisibility(View.VISIBLE);
                blankIcon.setVisibility(View.INVISIBLE);
                addIcon.setVisibility(View.INVISIBLE);
                dividerIcon.setVisibility(View.INVISIBLE);
                rankField = "name";
            }
        });
        panelQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameIcon.setVisibility(View.INVISIBLE);
                blankIcon.setVisibility(View.VISIBLE);
                addIcon.setVisibility(View.INVISIBLE);
                dividerIcon.setVisibility(View.INVISIBLE);
                rankField = "groups";
            }
        });
        panelR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameIcon.setVisibility(View.INVISIBLE);
                blankIcon.setVisibility(View.INVISIBLE);
                addIcon.setVisibility(View.VISIBLE);
                dividerIcon.setVisibility(View.INVISIBLE);
                rankField = "people";
            }
        });
        // "lasttime" exists only in the second group.
        panelS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameIcon.setVisibility(View.INVISIBLE);
                blankIcon.setVisibility(View.INVISIBLE);
                addIcon.setVisibility(View.INVISIBLE);
                dividerIcon.setVisibility(View.VISIBLE);
                rankField = "lasttime";
            }
        });
        panelT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconF.setVisibility(View.VISIBLE);
                descIconF.setVisibility(View.INVISIBLE);
                secondarySortType = "abc";
            }
        });
        panelU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ascIconF.setVisibility(View.INVISIBLE);
                descIconF.setVisibility(View.VISIBLE);
                secondarySortType = "time";
            }
        });

        // Sort direction for each section
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.sizeAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.sizeDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        floorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.floorAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.floorDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        notesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.notesAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.notesDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.filterAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.filterDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.sortAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.sortDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        gridGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.gridAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.gridDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
        listGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.listAscRadio) {
                    sortOrder = "asc";
                } else if (checkedId == ResourceIds.listDescRadio) {
                    sortOrder = "desc";
                }
            }
        });
    }

    /**
     * Finds an item by comparing getPosition() with ==, not by identity, and returns the index of
     * the first match. Grid mode searches items; list mode, meaning neither grid nor spatial,
     * searches displayedParties. Spatial mode, a null item or no match returns -1. gridViewEnabled
     * is tested first, so it wins if both flags are set.
     */
    private int indexOfItem(ResourceItem item) {
        if(item != null) {
            if (gridViewEnabled) {
                int index = 0 ;
                // The raw List is cast per element, so a non-ResourceItem element throws
                // ClassCastException here.
                for (ResourceItem mItem : (List<ResourceItem>) items) {
                    if (mItem.getPosition() == item.getPosition()){
                        return index ;
                    }
                    index++;
                }
            } else if (!spatialViewEnabled) {
                int index = 0 ;
                for (ResourceItem mItem : (List<ResourceItem>) displayedParties) {
                    if (mItem.getPosition() == item.getPosition()){
                        return index ;
                    }
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * findViewById only finds views after the content view is set, so this must run after
     * setContentView. Ids absent from the layout leave their fields null, which is why later code
     * null-checks many of them.
     */
    private void bindViews() {
        gridView = findViewById(ResourceIds.gridRecyclerView);
        listView = findViewById(ResourceIds.listRecyclerView);
        emptyStateStub = findViewById(ResourceIds.emptyStateStub);
        bottomPanel = findViewById(ResourceIds.bottomPanel);
        bottomBar = findViewById(ResourceIds.bottomBar);
        wifiIcon = findViewById(ResourceIds.wifiButton);
        floorContainer = findViewById(ResourceIds.floorContainer);
        emptyStateLayout = findViewById(ResourceIds.emptyStateLayout);
        // callerMode must be set before this runs. Modes 1 and 3 hide the empty-state layout here,
        // and other modes leave its visibility as the layout defines it.
        if ((callerMode == 1 || callerMode == 3)&& emptyStateLayout != null)
            emptyStateLayout.setVisibility(View.GONE);
        zoomLayout =  findViewById(ResourceIds.zoomLayout);
        resourceLayout = findViewById(R.id.resourceLayout);
        secondaryLabel = findViewById(R.id.secondaryLabel);
        secondaryContainer = findViewById(R.id.secondaryContainer);
        layoutEditText = findViewById(ResourceIds.layoutEditText);
        countText = findViewById(ResourceIds.countText);
        actionButton = findViewById(ResourceIds.actionButton);
    }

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
                        dialogHost.dismiss(true);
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
                            long holderId = updated.getHolder().getVersion();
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
                        dialogHost.dismiss(true);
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
                        params.addRule(RelativeLayout.ABOVE, ResourceIds.bottomBar);
                        gridView.setLayoutParams(params);


                        // With no multi-selection the single selectedResource is used, so it must
                        // not be null here.
                        if (selectedIds.size() > 0) {
                            for (ResourceItem item: selectedItems) {
                                int pos = indexOfItem(item);
                                // The grid adapter is given the position after toOuterPosition;
                                // the list adapter below takes indexOfItem's result directly.
                                pos = cellAdapter.toOuterPosition(pos);
                                cellAdapter.notifyItemChanged(pos);
                            }
                        } else {
                            int pos = indexOfItem(selectedResource);
                            pos = cellAdapter.toOuterPosition(pos);
                            cellAdapter.notifyItemChanged(pos);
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
                        params.addRule(RelativeLayout.ABOVE, ResourceIds.bottomBar);
                        listView.setLayoutParams(params);

                        if (selectedIds.size() > 0) {
                            for (ResourceItem item: selectedItems) {
                                int pos = indexOfItem(item);
                                listAdapter.refreshItem(pos);
                            }
                        } else {
                            int pos = indexOfItem(selectedResource);
                            listAdapter.refreshItem(pos);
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

	/**
	 * Reads preferences and stores, then wires the views. Fields used later here (bottomBar,
	 * layoutEditText, floorLabel, gridView, listView, floorContainer) must be assigned by
	 * loadDisplaySettings or setupControls; bottomBar and layoutEditText are used without a null
	 * check.
	 */
	private void setupScreen() {

		context = this;

		Context appContext = getApplicationContext();

		resourceStore = new ResourceRepository(appContext);
		dataSource = new RoomRepository(appContext);
		density = context.getResources().getDisplayMetrics().density;
		ResourceStatusStore statusStore = new ResourceStatusStore(appContext);
		eventStore = new PartyDatabase(context);
		currentFilter = statusStore.findByStatusValue(0);
		layoutHelper = new ServerManager(context);

		prefs = NoshListDatabaseHelper.getPreferences(appContext);
		if (callerMode > 0) {
			// Selection mode marks the direct grid/floor flow; the "Use Pop-up" button below
			// overwrites this key with "temp_open" or "no".
			prefs.edit().putString("direct_grid_floor_move", "yes").apply();
		}
		isPremium = prefs.getBoolean("isPremium", false);
		selectedItems = new ArrayList();
		selectedIds = new ArrayList();
		roomCount = prefs.getInt("selected_room_key", 0);
		defaultZoom = prefs.getFloat("default_zoom_level", 1);
		
		// Zero means no room chosen yet: take the first room's status value and store it. With no
		// rooms it stays 0, the room label stays blank and floor editing only shows a message.
		if(roomCount==0){
			ArrayList rooms = dataSource.getAllRooms();
			if(rooms.size()>0){
				roomCount=((RoomRatio)rooms.get(0)).getStatus();
				prefs.edit().putInt("selected_room_key", roomCount).apply();
			}
		}


		gridViewEnabled = prefs.getBoolean("is_grid_view_enabled", true);

		// Spatial view is honoured only on the platinum plan; otherwise it is forced off whatever
		// the stored setting.
		if (prefs.getBoolean("is_platinum", false)) {
			spatialViewEnabled = prefs.getBoolean("is_spatial_view_enabled", false);
		} else {
			spatialViewEnabled = false;
		}
		// Selection mode needs a view to pick from.
		if (callerMode > 0) {
			// If neither view is enabled, fall back to Grid view.
			if (!gridViewEnabled && !spatialViewEnabled) {
				gridViewEnabled = true;
			}
		}


		// Only enabled statuses, ordered by status value.
		enabledItems = statusStore.queryStatuses("ENABLED=1",
				"STATUSVALUE");

		labelList = new ResourceStore(appContext).getAllLayouts();
		defaultLayoutId = prefs.getLong("default_layout", 0);
		colorSelection = prefs.getString("colors_for_selection", "section");

		loadDisplaySettings();
		setupControls();



		// callerMode above zero opens the screen as a picker for a party: the selection bar
		// replaces the bottom bar and leaving returns the choice.
		if (callerMode > 0) {
			
			
			RelativeLayout paneLayout = findViewById(ResourceIds.selectModeBar);
			   paneLayout.setVisibility(View.VISIBLE);
			
			bottomBar.setVisibility(View.INVISIBLE);

			TextView backBtn = findViewById(ResourceIds.selectBackText);
			if (backBtn != null) {
				String txt = NoshUtils.getTranslation("action_back", context);
				// Each label falls back to English text when the translation is empty.
				backBtn.setText("< " + (txt.isEmpty() ? "Back" : txt));
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}

			if (actionButton != null) {
				String txt = NoshUtils.getTranslation("action_cancel", context);
				actionButton.setText(txt.isEmpty() ? "Cancel" : txt);
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
											
						
						// The size check uses selectedIds but the result string is built from
						// selectedItems, so both lists must hold the same selection.
						if (selectedIds.size() > 0) {
							if (selectedParty != null) {
								
								
								// Comma-joins the selected resource ids, e.g. ids 4 and 7 give
								// "4,7"; a single id has no comma.
								StringBuilder newResources = new StringBuilder();
								Iterator iterRes = selectedItems.iterator();
								while (iterRes.hasNext()) {
									ResourceItem resItem = (ResourceItem) iterRes.next();

									if (!newResources.toString().isEmpty())
										newResources.append(",");
									newResources.append(resItem.getResourceId());
								}
								String res_nameStr = newResources.toString();

								// Mode 3 returns the ids as an activity result; modes 2 and 4
								// broadcast them with the party instead, 4 using the "_reserve"
								// action; other modes also return party_type.
								if (callerMode == 3) {
									
									
									Intent resultIntent = new Intent();
									resultIntent.putExtra("return_msg",
											"refresh_currentview");
									resultIntent.putExtra("new_resource_id",
											res_nameStr);
									setResult(Activity.RESULT_OK, resultIntent);
									finish();
								} else if (callerMode == 2 || callerMode == 4) {

									
									Intent updateIntent1 = new Intent();
									updateIntent1.setPackage("com.velmerex.list.NoshList");
									if (callerMode == 2) {
										updateIntent1
												.setAction("update_party_resource_from_manage_resource_view");
									} else {
										updateIntent1
												.setAction("update_party_resource_from_manage_resource_view_reserve");
									}
									updateIntent1.putExtra("selected_party",
											selectedParty);
									updateIntent1.putExtra("new_resource_str",
											res_nameStr);
									sendBroadcast(updateIntent1);
									
									finish();

								} else {
									
									// Only a status of "waiting" (any case) counts as upcoming;
									// every other status, including an empty one, is reported as
									// seated.
									String itemFlag = "upcoming";
									if (!selectedParty.getStatus()
											.equalsIgnoreCase("waiting")) {
										itemFlag = "seated";
									}

									Intent resultIntent = new Intent();
									resultIntent.putExtra("return_msg",
											"refresh_currentview");
									resultIntent.putExtra("party_type", itemFlag);
									resultIntent.putExtra("new_resource_id",
											res_nameStr);
									setResult(Activity.RESULT_OK, resultIntent);
									finish();
								}

							}
						}
						else {
							finish();
						}


					}
				});
			}

			TextView roomText = findViewById(ResourceIds.roomNameText);
			String startViewName = "";
			// initialTab 1 opens Grid; any other value opens Floor and sets spatialViewEnabled
			// even when the platinum check above turned it off.
			if (initialTab == 1) {
				gridViewEnabled = true;
				spatialViewEnabled = false;
				startViewName = NoshUtils
						.getTranslation("resource_toggle_grid", context);
				startViewName = startViewName.isEmpty() ? "Grid" : startViewName;
				if (roomText != null)
					roomText.setVisibility(View.GONE);
			} else {
				spatialViewEnabled = true;
				startViewName = NoshUtils
						.getTranslation("navigation_floor", context);
				startViewName = startViewName.isEmpty() ? "Floor" : startViewName;
				if (roomText != null)
					roomText.setVisibility(View.VISIBLE);
			}

			if (roomText != null) {
				if (roomCount > 0) {
					RoomRatio selectedRoom = dataSource
							.getRoomByPk(roomCount);
					// The initial room name is underlined through HTML; the name set after picking
					// a room is plain text.
					roomText.setText(Html.fromHtml("<u>"
							+ selectedRoom.getRoomName() + "</u>"));
				}
				roomText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ArrayList names = new ArrayList();
						final ArrayList ids = new ArrayList();
						Iterator rooms = dataSource.getAllRooms()
								.iterator();
						while (rooms.hasNext()) {
							RoomRatio ratio = (RoomRatio) rooms.next();
							names.add(String.valueOf(ratio.getRoomName()));
							ids.add(String.valueOf(ratio.getStatus()));
						}
						// The highlighted row comes from the stored room key, not from roomCount,
						// so in selection mode it can differ from the room last picked here.
						prefs = NoshListDatabaseHelper.getPreferences(context);

						int selectedIndex = -1;
						if (prefs.getInt("selected_room_key", 0) > 0) {
							Iterator v2iter = ids.iterator();
							int index = 0;
							while (v2iter.hasNext()) {
								String st = (String) v2iter.next();
								if (st.equalsIgnoreCase(String.valueOf(prefs.getInt(
										"selected_room_key", 0)))) {
									selectedIndex = index;
								}
								index++;
							}
						}

						final OptionListAdapter adapter = new OptionListAdapter(
								context, names, selectedIndex, "");
						final ListPopup popup = ListPopup.create(
								context, LayoutIds.popupList, 0, "");
						popup.listView.setAdapter(adapter);
						popup.configure(NoshUtils
								.getTranslation("rooms_title", context), 275, 0, false);

						popup.show(v);
						popup.setOnDismissListener(
								new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										popup.release();

									}
								});

						popup.listView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
															View view, int position, long id) {
										// ids holds room status values as strings in the same
										// order as names, so the list position maps straight to a
										// room.
										roomCount = Integer
												.parseInt((String) ids.get(position));
										popup.dismiss();
										if(callerMode <= 0) {
											prefs.edit().putInt("selected_room_key", roomCount)
													.apply();
										}
										RoomRatio selectedRoom = dataSource
												.getRoomByPk(roomCount);
										roomText.setText(selectedRoom.getRoomName());
										setupLayout();
									}
								});
					}
				});

			}
			TextView tapHintText = findViewById(ResourceIds.tapHintText);
			if (tapHintText != null) {
				String txt = "";
				if (callerMode == 1) {
					txt = NoshUtils
							.getTranslation("tap_to_move", context);
					tapHintText.setText(txt.isEmpty() ? "Tap to Move" : txt);
				} else if (callerMode == 2 || callerMode==3 || callerMode == 4) {
					txt = NoshUtils.getTranslation("tap_to_assign",
							context);
					tapHintText.setText(txt.isEmpty() ? "Tap to Assign" : txt);
				}
			}

                // Switches back to the pop-up selector. The "assignment_selection" preference
                // decides whether the next assignment reopens this full view once ("temp_open") or
                // not ("no").
                TextView popupText;
                String txt = "";
                popupText = findViewById(
                        ResourceIds.usePopupText);
                if (popupText != null) {

                    txt = NoshUtils.getTranslation(
                            "use_popup", context);
                    popupText.setText(txt.isEmpty() ? "Use Pop-up" : txt);
                    popupText
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (callerMode == 3) {


                                        if (prefs.getString(
                                                "assignment_selection",
                                                "last_used")
                                                .equalsIgnoreCase("full_view")) {
                                            prefs.edit()
                                                    .putString("direct_grid_floor_move", "temp_open")
                                                    .apply();
                                        } else {
                                            prefs.edit().putString("direct_grid_floor_move", "no").apply();
                                        }

                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("return_msg", "reopen_popup");
                                        setResult(Activity.RESULT_OK, resultIntent);
                                        finish();


                                    } else if (callerMode == 2 || callerMode == 4) {

                                        if (prefs.getString(
                                                "assignment_selection",
                                                "last_used")
                                                .equalsIgnoreCase("full_view")) {
                                            prefs.edit()
                                                    .putString("direct_grid_floor_move", "temp_open")
                                                    .apply();
                                        } else {
                                            prefs.edit().putString("direct_grid_floor_move", "no").apply();
                                        }

                                        if (callerMode == 2) {

                                            NoshUtils.sendBroadcastAction(ManageResourceNew.this,
                                                    "open_party_resource_popup");

                                        } else {
                                            NoshUtils.sendBroadcastAction(ManageResourceNew.this,
                                                    "open_party_resource_popup_reserve");
                                        }

                                        finish();

                                    } else {
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("return_msg", "reopen_popup");

                                        // Only the first selected resource is passed back; none is
                                        // passed when nothing is selected.
                                        if (selectedResources != null && selectedResources.size() > 0) {

                                            intent1.putExtra("passed_resource_id",
                                                    (String) selectedResources.get(0));
                                        }


                                        String itemFlag1 = "upcoming";
                                        if (!selectedParty.getStatus()
                                                .equalsIgnoreCase("waiting")) {
                                            itemFlag1 = "seated";
                                        }
                                        intent1.putExtra("party_type", itemFlag1);

                                        setResult(Activity.RESULT_OK, intent1);
                                        finish();
                                    }
                                }
                            });
                }



			TextView viewSwapText = findViewById(ResourceIds.viewSwitchText);
			if (viewSwapText != null) {
				viewSwapText.setText(startViewName);
				viewSwapText
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final ArrayList views = new ArrayList();
								String txt = NoshUtils.getTranslation(
										"resource_toggle_grid", context);
								views.add(txt.isEmpty() ? "Grid" : txt);
								txt = NoshUtils.getTranslation(
										"navigation_floor", context);
								views.add(txt.isEmpty() ? "Floor" : txt);
								// Index 0 is Grid and 1 is Floor; this order must match the views
								// list and the position checks in the click handler.
								int targetIndex = 0;
								if (!gridViewEnabled) {
									targetIndex = 1;
								}
								final OptionListAdapter adapter = new OptionListAdapter(
										context, views, targetIndex,
										"grid_list_floor_selection_selectormode");
								final ListPopup popup = ListPopup.create(
										context, LayoutIds.popupList, 0, "");
								popup.listView.setAdapter(adapter);
								popup.configure("", 275, 0, false);

								popup.show(v);
								popup.setOnDismissListener(
										new PopupWindow.OnDismissListener() {

											@Override
											public void onDismiss() {
												popup.release();

											}
										});

								final LinearLayout listPanel = (LinearLayout) findViewById(ResourceIds.list_container);
								final RelativeLayout gridPanel = findViewById(ResourceIds.grid_container);
								popup.listView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

												// Floor view is available on the platinum plan only.
												if (position == 1
														&& !prefs.getBoolean(
																"is_platinum",
																false)) {
													// The popup stays open, so the user can still pick
													// Grid.
													return;
												}
												if (position == 0) {
													String txt = NoshUtils
															.getTranslation(
																	"resource_toggle_grid",
																	context);
													txt = txt.isEmpty() ? "Grid"
															: txt;
													viewSwapText.setText(txt);
													roomText.setVisibility(View.GONE);

													// Changing view drops any selection, since it
													// belongs to the view being left.
													selectedResource = null;
													refreshAdapters();
													gridViewEnabled = true;
													spatialViewEnabled = false;
													floorLabel
															.setVisibility(View.GONE);
													listPanel.setVisibility(View.GONE);
													listView.setVisibility(View.GONE);
													
													floorContainer
															.setVisibility(View.GONE);
													gridPanel.setVisibility(View.VISIBLE);
													gridView.setVisibility(View.VISIBLE);
													
													 layoutEditText.setVisibility(View.VISIBLE);
													
													// The first switch builds the grid; later switches
													// only refresh, posted 20 ms later so the refresh
													// runs after this click's visibility changes are
													// handled.
													if (!gridInitialized) {
														refreshSortLabel();
														refreshTables(true);
														setupGridView();
													} else {
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																refreshTables(true);
															}
														}, 20);
													}
												} else if (position == 1) {
													String txt = NoshUtils
															.getTranslation(
																	"navigation_floor",
																	context);
													txt = txt.isEmpty() ? "Floor"
															: txt;
													viewSwapText.setText(txt);
													roomText.setVisibility(View.VISIBLE);
													floorContainer
															.setVisibility(View.VISIBLE);
													gridViewEnabled = false;
													spatialViewEnabled = true;
													floorLabel
															.setVisibility(View.VISIBLE);

													listPanel.setVisibility(View.GONE);
													listView.setVisibility(View.GONE);
													gridPanel.setVisibility(View.GONE);
													gridView.setVisibility(View.GONE);
													layoutEditText.setVisibility(View.VISIBLE);
													
													// The floor is built on the first switch only; later
													// switches just redraw after a 20 ms delay.
													if (!floorInitialized) {
														
														showSecondaryPanel();
														setupLayout();
													} else {
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																drawResources();
															}
														}, 20);
													}

												}
												popup.dismiss();
											}
										});

							}
						});
			}
		}

		// Start-up precedence is Floor, then Grid, then the sorted list.
		if (spatialViewEnabled) {
			showSecondaryPanel();
			setupLayout();
		} else if (gridViewEnabled) {
			refreshSortLabel();
			refreshTables(true);
			setupGridView();
		} else {
			setupSortHeaders();
			refreshResourceList();
			setupListView();
		}

		
		
		// Deferred 300 ms so it runs after the view chosen above has been built; a resource that
		// is already selected is then shown as selected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setupViews();
				if (selectedResource != null) {
					updateSelectionView();
				}
			}
		}, 300);

		receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					if (intent != null && intent.getAction() != null) {
						if (intent.getAction().equalsIgnoreCase(
								"showWarning")) {
							wifiIcon.setVisibility(View.VISIBLE);
							AppLogger.log(ManageResourceNew.this.context, "Wifi Icon",
									"WIFI icon shown - ManageResource");
						} else if (intent.getAction().equalsIgnoreCase(
								"hideWarning")) {
							wifiIcon.setVisibility(View.GONE);
							AppLogger.log(ManageResourceNew.this.context, "Wifi Icon",
									"WIFI icon hidden - ManageResource");
						} else if (intent.getAction().equalsIgnoreCase(
								"NewPartyRequest")) {
							
							showHintPopup();
						} else {
							// Each refresh below is throttled to at most one every 4 seconds.
							if (intent.getAction().equalsIgnoreCase(
									"GroupLayoutUpdate")) {
								// A layout update rebuilds the whole grid only if the grid was
								// built before. The grid branch below skips this action so the
								// grid is not refreshed twice; in floor view this block stamps
								// lastRefreshTime first, which makes the floor check below defer
								// its redraw.
								if (gridInitialized) {
									final Handler handler = new Handler();
									long durr = new Date().getTime();
									if ((durr - lastRefreshTime) < 4000) {
										if (!refreshPending) {
											refreshPending = true;
											handler.removeCallbacks(null);
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													
													refreshSortLabel();
													refreshTables(false);
													setupGridView();

												}
											}, 4000 - (new Date().getTime() - lastRefreshTime));
										}

									} else {
										refreshPending = false;
										lastRefreshTime = new Date().getTime();
										handler.post(new Runnable() {
											@Override
											public void run() {
												
												refreshSortLabel();
												refreshTables(false);
												setupGridView();
												
											}
										});
									}
								}

							}
							if (spatialViewEnabled) {
								final Handler handler = new Handler();

								long durr = new Date().getTime();
								if ((durr - lastRefreshTime) < 4000) {
									if (!refreshPending) {
										refreshPending = true;
										handler.removeCallbacks(null);
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												drawResources();
											}
										}, 4000 - (new Date().getTime() - lastRefreshTime));
									}

								} else {
									refreshPending = false;
									lastRefreshTime = new Date().getTime();
									handler.post(new Runnable() {
										@Override
										public void run() {
											
											drawResources();
										}
									});
								}

							} else if (gridViewEnabled) {
								// GroupLayoutUpdate was already handled above for the grid; only
								// other actions refresh the tables here.
								if(!intent.getAction().equalsIgnoreCase("GroupLayoutUpdate")) {
									final Handler handler = new Handler();

									long durr = new Date().getTime();
									if ((durr - lastRefreshTime) < 4000) {
										if (!refreshPending) {
											refreshPending = true;
											handler.removeCallbacks(null);
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													refreshTables(true);
												}
											}, 4000 - (new Date().getTime() - lastRefreshTime));
										}

									} else {
										refreshPending = false;
										lastRefreshTime = new Date().getTime();
										handler.post(new Runnable() {
											@Override
											public void run() {
												refreshTables(true);
											}
										});
									}
								}

								
							} else {
								final Handler handler = new Handler();

								long durr = new Date().getTime();
								if ((durr - lastRefreshTime) < 4000) {
									if (!refreshPending) {
										refreshPending = true;
										handler.removeCallbacks(null);
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												refreshResourceList();
											}
										}, 4000 - (new Date().getTime() - lastRefreshTime));
									}

								} else {
									refreshPending = false;
									lastRefreshTime = new Date().getTime();
									handler.post(new Runnable() {
										@Override
										public void run() {
											
											refreshResourceList();
										}
									});
								}

								
							}						
							
							// Runs for every action except the three handled above, and is not
							// throttled.
							loadLabels();

						}

					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("data_received_from_server");
			filter.addAction("showWarning");
			filter.addAction("hideWarning");
			filter.addAction("NewPartyRequest");
			filter.addAction("GroupLayoutUpdate");
			// On API 33+ the receiver is registered on the application context as not exported;
			// below that it is registered on the activity. Unregistering must use the matching
			// context. The broadcasts sent from this screen call setPackage so they reach
			// receivers in this app.
			if (Build.VERSION.SDK_INT >= 33) {
				ContextCompat.registerReceiver(getApplicationContext(), receiver,
						filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}

			// Created on the thread running setupScreen, so posts run there. TimerTask.run
			// executes on the Timer's own thread, which is why every view update is posted back
			// through a Handler.
			final Handler handler = new Handler();
			refreshTimer = new Timer();
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							try {
								if(spatialViewEnabled){
									new Handler().post(new Runnable() {
										public void run() {
									drawResources();
										}
									});
								}
								else if (gridViewEnabled) {
									new Handler().post(new Runnable() {
										public void run() {
									refreshResourceLabels();
										}
									});
								} else {
									new Handler().post(new Runnable() {
										public void run() {
									refreshResourceList();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			// First refresh after 60 s, then every 60 s, until refreshTimer is cancelled.
			refreshTimer.schedule(doAsynchronousTask, 60000, 60000);

			layoutEditText.setText(NoshUtils.getTranslation("layout_edit", context));
			layoutEditText.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   if(spatialViewEnabled ){
		        	   // The floor editor needs a stored room; it opens with the current room and
		        	   // layout ids, request code 64.
		        	   if(prefs.getInt("selected_room_key", 0)>0){
			       		Intent appInfo = new Intent(context, SpatialModular.class); 
			       		appInfo.putExtra("selected_room_id", roomCount);
			       	        appInfo.putExtra("selected_layout_id", defaultLayoutId);
			       	 	startActivityForResult(appInfo,64);		        		 
		        	}else{
						NoshUtils.showMessage("Please select atleast one Room from List", context);
		        	}	        	   
		        	   }else{

						// Outside floor view, editing opens the edit panel in place and hides the
						// bottom bar; the edit icon appears only while the panel is visible and
						// nothing is selected.
						isLoaded = true;
						if (isPanelVisible()) {
							if (!(selectedIds.size() > 0)) {
								if (editResourceIcon != null) {
									editResourceIcon.setVisibility(View.VISIBLE);
								}
							}
						}

						RelativeLayout paneLayout = findViewById(ResourceIds.editPanel);
						paneLayout.setVisibility(View.VISIBLE);

						if (bottomBar != null) {
							bottomBar.setVisibility(View.GONE);
						}

		        	   }
		           }
		     });
			
	}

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
                            LinearLayout floorView = findViewById(ResourceIds.list_container);
                            RelativeLayout gridLayoutView = findViewById(ResourceIds.grid_container);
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
                            layoutEditText.setVisibility(View.VISIBLE);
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
                    popup.configure(NoshUtils.getTranslation("rooms_title", context), 275, 0, false);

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
                    popup.show(view);
                    // Forwards dismissal to the popup's own cleanup, whether through a row, the
                    // add label or an outside tap.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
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
   * Reloads sort settings from preferences and maps selectedSortType to a grouping name and a
   * label. Types come in pairs: even-odd such as 0/1, 2/3 and 4/5 differ only in the name-or-time
   * label. Values outside 0 to 10 keep the alphabetical label and "none".
   */
  private void refreshSortLabel() {
        columnCount = prefs.getInt("default_mode", 2);
        selectedSizeType = prefs.getInt("selected_size_type", 1);
        selectedSortType = prefs.getInt("selected_sort_type", 0);
        searchText = prefs.getString("new_sorting_type", "asc");
        rankBy = prefs.getString("new_rank_by", "name");
        currentLayoutName = "none";
        // Any previously built item list is dropped here.
        items = new ArrayList<>();
        String sortLabel = NoshUtils.getTranslation("sort_abc", this.context);
        if (this.selectedSortType == 0) {
            this.currentLayoutName = "none";
        } else if (this.selectedSortType == 1) {
            this.currentLayoutName = "none";
            sortLabel = NoshUtils.getTranslation("sort_time", this.context);
        } else if (this.selectedSortType == 2) {
            this.currentLayoutName = "size";
            sortLabel = NoshUtils.getTranslation("sort_size_abc", this.context);
        } else if (this.selectedSortType == 3) {
            this.currentLayoutName = "size";
            sortLabel = NoshUtils.getTranslation("sort_size_time", this.context);
        } else if (this.selectedSortType == 4) {
            this.currentLayoutName = "status";
            sortLabel = NoshUtils.getTranslation("sort_status_abc", this.context);
        } else if (this.selectedSortType == 5) {
            this.currentLayoutName = "status";
            sortLabel = NoshUtils.getTranslation("sort_status_time", this.context);
        } else if ((this.selectedSortType == 6) || (this.selectedSortType == 7)) {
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
        } else if (this.selectedSortType == 8) {
            this.currentLayoutName = "none";
            sortLabel = NoshUtils.getTranslation("sort_notes", this.context);
        } else if ((this.selectedSortType == 9) || (this.selectedSortType == 10)) {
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

	/**
	 * Wires up the header buttons, the view-mode and floor-plan dropdowns, the add-party button,
	 * the network icon and the hint popup. It dereferences prefs, context, countText, wifiIcon,
	 * labelList, listView, gridView, floorContainer and layoutEditText, so these must be set
	 * before it runs.
	 */
	private void setupControls() {


		Button nextBtn_exit = (Button) findViewById(ResourceIds.btn_exit);
		if (nextBtn_exit != null) {
			nextBtn_exit.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {

					finish();
				}
			});

		}

		assignmentView = findViewById(ResourceIds.assignment_header);
		assignmentView.setOnClickListener(null);
		if (assignmentView != null) {
			// Any label_assignment value other than these four leaves assignmentLabel as it was,
			// which may be null.
			if (prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments")) {
				assignmentLabel = NoshUtils.getTranslation("waitlist_header_assign", context);
			}else if (prefs.getString("label_assignment","Assignments").equalsIgnoreCase("Tables")) {
				assignmentLabel = NoshUtils.getTranslation("tables_option", context);
			}else if(prefs.getString("label_assignment","Assignments").equalsIgnoreCase("Staff")){
				assignmentLabel = NoshUtils.getTranslation("staff_option", context);
			}else if(prefs.getString("label_assignment","Assignments").equalsIgnoreCase("custom")){
				assignmentLabel = prefs.getString("label_custom_assignment", "Assignments");
			}
			assignmentView.setText(assignmentLabel);

		}



		Button list_button = (Button) findViewById(ResourceIds.btn_reservations);
		// The reservations button is hidden only when the value is "hide", in any case. The
		// default "eta_below" shows it.
		if(!prefs.getString("waitlist_reservations","eta_below").equalsIgnoreCase("hide")){
			list_button.setVisibility(View.VISIBLE);
		}else {
			list_button.setVisibility(View.GONE);
		}
		if (list_button != null) {
			list_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReservationList.class);

					startActivityForResult(intent, RC_BACK_RESORVATION);
				}
			});

		}

		Button statsListButton = (Button) findViewById(ResourceIds.btn_stats);
        if (statsListButton != null) {
            statsListButton.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
						Intent StatsList = new Intent(context,StatsView.class);
						// The layout id is passed as a string, with "0" when no layout is
						// selected.
						StatsList.putExtra("sel_layout_id", String.valueOf(defaultLayoutId));
						startActivity(StatsList);

				}
			});
        }


		/*Map buttons*/


		floorLabel = (TextView) findViewById(ResourceIds.layout_label);

		final LinearLayout listContainer = (LinearLayout) findViewById(ResourceIds.list_container);
		final RelativeLayout gridContainer = (RelativeLayout) findViewById(ResourceIds.grid_container);

		// View mode dropdown
		if(countText != null) {
			countText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList list = new ArrayList();
					String gridTxt = NoshUtils.getTranslation("resource_toggle_grid", context);
					// Each option falls back to an English label when no translation exists.
					list.add(gridTxt.isEmpty() ? "Grid" : gridTxt);

					String listTxt = NoshUtils.getTranslation("resource_toggle_list", context);
					list.add(listTxt.isEmpty() ? "List" : listTxt);

					String floorTxt = NoshUtils.getTranslation("navigation_floor", context);
					list.add(floorTxt.isEmpty() ? "Floor" : floorTxt);

					boolean gridEnabledPref = prefs.getBoolean("is_grid_view_enabled", true);
					boolean spatialEnabledPref = prefs.getBoolean("is_spatial_view_enabled", false);

					// Picks the highlighted row, which must match the list order Grid=0, List=1,
					// Floor=2. Spatial wins over grid when both preferences are true.
					int defaultMode = 1; // list
					if (spatialEnabledPref) {
						defaultMode = 2; // floor
					} else if (gridEnabledPref) {
						defaultMode = 0; // grid
					}

					final OptionListAdapter adapter =
							new OptionListAdapter(context, list, defaultMode, "grid_list_floor_selection");

					final ListPopup listPopup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");
					listPopup.listView.setAdapter(adapter);
					listPopup.configure("", 275, 0, false);
					listPopup.show(v);
					listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Popup resources are released on every dismissal, whether from a
							// selection or from outside.
							listPopup.release();
						}
					});

					listPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, final int position, long id) {

							// Floor mode (row 2) is ignored unless "is_platinum" is set. In that
							// case the popup stays open and no view-mode preference is written.
							if (position == 2 && !prefs.getBoolean("is_platinum", false)) {
								return; // feature not available in this plan
							}

							// Reset the assignment header
							assignmentView.setText(assignmentLabel);
							assignmentView.setOnClickListener(null);


							switch (position) {

								// ================= GRID =================
								case 0:

									String gridLabel = NoshUtils.getTranslation("resource_toggle_grid", context);
									countText.setText(gridLabel.isEmpty() ? "Grid" : gridLabel);


									if (selectedResource != null) {
										selectedResource = null;
									}

									refreshAdapters();

									gridViewEnabled = true;
									spatialViewEnabled = false;

									// Visibility toggling
									floorLabel.setVisibility(View.GONE);
									listContainer.setVisibility(View.GONE);
									listView.setVisibility(View.GONE);

									gridContainer.setVisibility(View.VISIBLE);
									gridView.setVisibility(View.VISIBLE);
									floorContainer.setVisibility(View.GONE);

									layoutEditText.setVisibility(View.VISIBLE);

									// Lazy init grid
									if (!gridInitialized) {
										refreshSortLabel();
										refreshTables(true);
										setupGridView();
									} else {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												refreshTables(true);
											}
										}, 20);
									}
									break;

								// ================= LIST =================
								case 1:

									String listLabel = NoshUtils.getTranslation("resource_toggle_list", context);
									countText.setText(listLabel.isEmpty() ? "List" : listLabel);


									selectedResource = null;
									refreshAdapters();

									gridViewEnabled = false;
									spatialViewEnabled = false;

									floorLabel.setVisibility(View.VISIBLE);
									listContainer.setVisibility(View.VISIBLE);
									listView.setVisibility(View.VISIBLE);

									gridContainer.setVisibility(View.GONE);
									floorContainer.setVisibility(View.GONE);
									gridView.setVisibility(View.GONE);

									layoutEditText.setVisibility(View.GONE);

									// Lazy init list
									if (!isListLoaded) {
										setupSortHeaders();
										refreshResourceList();
										setupListView();
									} else {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												refreshResourceList();
											}
										}, 20);
									}
									break;

								// ================= FLOOR / SPATIAL =================
								case 2:

									// With no rooms, the view mode does not change. Both buttons
									// save the current zoom once the floor view exists. Only the
									// button labelled "toggle_yes", the negative one, opens room
									// settings.
									if(roomCount ==0){
										new AlertDialog.Builder(context).setTitle("You must add a room to continue. Add Room?")
												.setPositiveButton(NoshUtils.getTranslation("toggle_no",context), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (floorInitialized==true) {
															defaultZoom = zoomLayout.getZoom();
															prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).apply();
														}
													}
												})
												.setNegativeButton(NoshUtils.getTranslation("toggle_yes",context), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														if (floorInitialized==true) {
															defaultZoom = zoomLayout.getZoom();
															prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).apply();
														}
														Intent roomMgmtIntent = new Intent(context, RoomsSettings.class);
														startActivityForResult(roomMgmtIntent, RC_ADD_SETTINGS);
													}
												}).show();
									}else {

										// In floor mode the header reads "Room" and keeps no click
										// listener.
										assignmentView.setText(Html.fromHtml("<u>Room</u>"));
										showSecondaryPanel();
										promptAddRoom();
										String rawFloor = NoshUtils.getTranslation("navigation_floor", context);
										String floorText = rawFloor.isEmpty() ? "Floor" : rawFloor;
										countText.setText(floorText);
										refreshAdapters();

										gridViewEnabled = false;
										spatialViewEnabled = true;

										floorLabel.setVisibility(View.VISIBLE);
										listContainer.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);

										gridContainer.setVisibility(View.GONE);
										gridView.setVisibility(View.GONE);
										floorContainer.setVisibility(View.VISIBLE);
										layoutEditText.setVisibility(View.VISIBLE);

										// Floor init
										if (!floorInitialized) {
											showSecondaryPanel();
											setupLayout();
										} else {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													drawResources();
												}
											}, 20);
										}
										break;
									}
							}

							// Persist view mode
							prefs.edit().putBoolean("is_grid_view_enabled", gridViewEnabled).apply();
							prefs.edit().putBoolean("is_spatial_view_enabled", spatialViewEnabled).apply();

							listPopup.dismiss();
						}
					});
				}

			});

			// Initial view mode state

			if (spatialViewEnabled) {

				promptAddRoom();
				String rawFloor = NoshUtils.getTranslation("navigation_floor", context);
				String floorText = rawFloor.isEmpty() ? "Floor" : rawFloor;
				countText.setText(floorText);

				floorLabel.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);

				gridContainer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);

				layoutEditText.setVisibility(View.VISIBLE);

			} else if (gridViewEnabled) {

				String rawGrid = NoshUtils.getTranslation("resource_toggle_grid", context);
				String gridLabel = rawGrid.isEmpty() ? "Grid" : rawGrid;
				countText.setText(gridLabel);

				floorLabel.setVisibility(View.GONE);
				listContainer.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);

				gridContainer.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);

				layoutEditText.setVisibility(View.VISIBLE);

			} else {

				String rawList = NoshUtils.getTranslation("resource_toggle_list", context);
				String listLabel = rawList.isEmpty() ? "List" : rawList;
				countText.setText(listLabel);

				floorLabel.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);

				gridContainer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);

				layoutEditText.setVisibility(View.GONE);
			}

		}




		
		/*Floor Plan Dropdown*/
		if(floorLabel != null) {
			String floorText;
			// An id of 0 or less shows "none". An id missing from labelList leaves the label
			// empty.
			if (defaultLayoutId <= 0) {
				floorText = NoshUtils.getTranslation("sort_none", context);
			} else {
				floorText = "";
				for (NamedRecord auxId : (ArrayList<NamedRecord>) labelList) {
				    if(auxId.getCreatedAt() == defaultLayoutId) {
						floorText = auxId.getName();
					}
				}
			}

			floorLabel.setText(floorText);

			floorLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Build floor options
					final ArrayList list = new ArrayList();

					// Row 0 is always "none". Rows 1..n map to labelList in order, so row p stands
					// for labelList entry p-1.
					list.add(NoshUtils.getTranslation("sort_none", context));
					for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
						list.add(name.getName());
					}

					// Preferences are fetched again each time the dropdown opens.
					prefs = NoshListDatabaseHelper.getPreferences(context);
					long defaultLayout = prefs.getLong("default_layout", 0);

					// Calculate default position
					int defaultPosition = 0;
					// Finds the row of the saved layout. For example, with labelList [A id 5, B id
					// 9] and default_layout 9, the result is 2. An id that is not found leaves row
					// 0.
					if (defaultLayout > 0) {
						int counter = 1;

						for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
							if (name.getCreatedAt() == defaultLayout) {
								defaultPosition = counter;
							}
							counter = counter + 1;
						}
					}

					final OptionListAdapter adapter = new OptionListAdapter(context, list, defaultPosition, "");
					final ListPopup listPopup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");

					listPopup.listView.setAdapter(adapter);
					listPopup.configure(
							NoshUtils.getTranslation("resource_grid_layout", context),
							275,
							0,
							false
					);

					listPopup.show(v);

					listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							listPopup.release();
						}
					});

					// Floor selection handler
					listPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, final int position, long id) {

							// Row 0, or any row past the end of labelList, leaves defaultLayoutId
							// at 0, meaning no layout.
							defaultLayoutId = 0;
							int counter = 1;

							for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
								if (position == counter) {
									defaultLayoutId = name.getCreatedAt();
								}
								counter++;
							}

							// Persist default layout immediately
							if (callerMode <= 0) {
								prefs.edit().putLong("default_layout", defaultLayoutId).apply();
							}

							// Update labels based on selection
							if (defaultLayoutId <= 0) {
								floorLabel.setText(
										NoshUtils.getTranslation("sort_none", context)
								);

								if (hintView != null) {
									hintView.setText(
											NoshUtils.getTranslation("sort_none", context)
									);
								}

								// Reset sort if required
								int sortType = prefs.getInt("selected_sort_type_add_party", 0);
								// Clearing the layout also resets sort types 6 and 7 to 0, under
								// the same callerMode rule.
								if ((sortType == 6 || sortType == 7) && callerMode <= 0) {
									prefs.edit().putInt("selected_sort_type_add_party", 0).apply();
								}

							} else {
								for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
									if (name.getCreatedAt() == defaultLayoutId) {
										floorLabel.setText(name.getName());

										if (hintView != null) {
											hintView.setText(name.getName());
										}
									}
								}
							}

							// Posted so the redraw happens after the label updates. Only views
							// that have already been initialized are refreshed.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									if (floorInitialized) {
										drawResources();
									}
									if (isListLoaded) {
										refreshResourceList();
									}
								}
							});

							refreshAdapters();
							listPopup.dismiss();
						}
					});
				}
			});
		}

		ImageButton addPeopleBtn = (ImageButton) findViewById(ResourceIds.btn_add_party);
	    if (addPeopleBtn != null) {
	        addPeopleBtn.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
                {
						refreshAdapters();
						final Intent add_wait_list = new Intent(context, AddPartyPrimary.class);
						// Table numbers are attached only while the bottom panel is visible. With
						// selections, their table numbers are joined by commas, for example
						// "4,7,12". With none, selectedResource must be non-null here.
						if (isPanelVisible()) {
							add_wait_list.putExtra("add_from_view", "grid_bottom");
							add_wait_list.putExtra("AddPartyMangeResource", "AddPartyForManageResource");
							// The size test reads selectedIds but the loop reads selectedItems,
							// so the two lists have to be kept in step.
							if (selectedIds.size() > 0) {
								StringBuilder objectToString=new StringBuilder();
								for(ResourceItem ci: (ArrayList<ResourceItem>) selectedItems){
									// A comma goes only between entries, never before the first
									// one.
									if(!objectToString.toString().isEmpty()){
										objectToString.append(",");
									}
									objectToString.append(ci.getResourceId());
								}
								add_wait_list.putExtra("ReservationTableNumber", objectToString.toString());

							} else {
								add_wait_list.putExtra("ReservationTableNumber", selectedResource.getResourceId());
							}
						}

						startActivityForResult(add_wait_list, RC_BACK);
					}
			});
	    }
		
		
		/*Wifi icon*/
		wifiIcon.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				NoshUtils.showMessage(NoshUtils.getTranslation("no_network_connection", context), context);
			}
		});
		
		/*Check network connectivity*/
		if(!NoshUtils.isNetworkConnected(context)){
			wifiIcon.setVisibility(View.VISIBLE);
			AppLogger.i(context, "Wifi Icon", "WIFI icon shown - ManageResource");
			CommonListApp.setFailedCallCount(2);
			CommonListApp.updateConnectivity(true, context);
		}else{
			// Run on background thread
			new Thread() {
				public void run() {
					if(!NoshUtils.isInternetAvailable()){
						CommonListApp.setFailedCallCount(2);
						CommonListApp.updateConnectivity(true, context);
					}
				}
			}.start();
		}



        /* Setup Floating Hint PopUp */
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// bottomPanel only supplies layout parameters. The view is not attached to it.
		View popupView = inflater.inflate(LayoutIds.hint_popup, bottomPanel, false);
		// The popup is 300×120 dp converted to pixels, for example 600×240 px at density 2.0.
		int popupWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
		int popupHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()));
		// Created non-focusable, so the screen beneath keeps receiving input while it is shown.
		hintPopup = new PopupWindow(popupView, popupWidth, popupHeight,false);
		TextView dismissTxt = (TextView) popupView.findViewById(ResourceIds.hint_dismiss);
		TextView actionLeftTxt = (TextView) popupView.findViewById(ResourceIds.hint_action_left);
		TextView actionRightTxt = (TextView) popupView.findViewById(ResourceIds.hint_action_right);

		View.OnClickListener goToWaitlistListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel the pending automatic dismissal
				handler.removeCallbacks(dismissRunnable);
				if (hintPopup.isShowing()) {
					hintPopup.dismiss();
				}

				finish();
			}
		};
		dismissTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(hintPopup.isShowing()){
					hintPopup.dismiss();
                }
			}
		});
		// Both action links leave this screen through the same listener.
		actionLeftTxt.setOnClickListener(goToWaitlistListener);
		actionRightTxt.setOnClickListener(goToWaitlistListener);
	}

    /**
     * Reads the saved sort column and direction, labels the headers, puts an arrow on the sorted
     * column and makes each sortable header a sort toggle. prefs, context and the content view
     * holding these header ids must be set before this runs. A saved mode outside 0..3 leaves
     * every header without an arrow.
     */
    private void setupSortHeaders() {
        sectionSortMode = prefs.getInt("listviewsort", 0); // 0=status,1=time,2=assigned,3=section
        // True means descending: it shows arrowDown and is saved under "listviewsortad". It
        // defaults to false, so a first run sorts ascending.
        isFloorLayout = prefs.getBoolean("listviewsortad", false);
        // Replaced on every call, so any list built earlier is dropped.
        displayedParties = new ArrayList();

        // Declared final so the click listeners below can read and redraw the headers.
        final TextView statusHeader = (TextView) findViewById(ResourceIds.statusHeader);
        statusHeader.setText(NoshUtils.getTranslation("waitlist_header_status", context));
        final TextView timeHeader = (TextView) findViewById(ResourceIds.timeHeader);
        timeHeader.setText(NoshUtils.getTranslation("resource_list_header_time", context));
        final TextView assignHeader = (TextView) findViewById(ResourceIds.assignHeader);
        assignHeader.setText(NoshUtils.getTranslation("waitlist_header_assign", context));
        ((TextView) findViewById(ResourceIds.notesHeader)).setText(NoshUtils.getTranslation("waitlist_header_notes", context));
        ((TextView) findViewById(ResourceIds.customerHeader)).setText(NoshUtils.getTranslation("resource_list_header_customer", context));
        final TextView sectionHeader = (TextView) findViewById(ResourceIds.sectionHeader);
        sectionHeader.setText(NoshUtils.getTranslation("edit_layout_section", context));

        // Clears all arrows first so that only the sorted column ends up with one.
        statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (sectionSortMode == 0) {
            if (isFloorLayout) {
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
            } else {
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 1) {
            if (isFloorLayout) {
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 2) {
            if (isFloorLayout) {
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        } else if (sectionSortMode == 3) {
            if (isFloorLayout) {
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowDown);
            } else {
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, DrawableIds.arrowUp);
            }
        }


        statusHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the mode and direction change, so it sees the previous sort.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Clicking the current column flips its direction. Clicking another column
                // switches to it and starts ascending. For example, mode 1 ascending becomes mode
                // 0 ascending, and a second click makes it mode 0 descending.
                if (sectionSortMode == 0) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 0;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    statusHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                // Two separate editors, so direction and mode are committed as two asynchronous
                // writes rather than one.
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                // The Handler is bound to this thread's looper. The posted refresh runs after this
                // click returns, once the new mode and arrow are in place.
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });


        timeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 1.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 1) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 1;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    timeHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    timeHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });

        assignHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 2.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 2) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 2;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    assignHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    assignHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });

        sectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the status header, for mode 3.
                refreshAdapters();
                statusHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                timeHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                assignHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (sectionSortMode == 3) {
                    isFloorLayout = !isFloorLayout;
                } else {
                    sectionSortMode = 3;
                    isFloorLayout = false;
                }

                if (isFloorLayout) {
                    sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowDown);
                } else {
                    sectionHeader.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableIds.arrowUp);
                }
                prefs.edit().putBoolean("listviewsortad", isFloorLayout).apply();
                prefs.edit().putInt("listviewsort", sectionSortMode).apply();
                new Handler().post(new Runnable() {
                    public void run() {
                        refreshResourceList();
                    }
                });
            }
        });
    }

    /**
     * Binds the sort popup's views from listPopup.contentView and restores the saved sort
     * selection into checks, radios and icons. It then attaches listeners. Calling it again
     * rebinds every field to the given popup.
     */
    final void initSortScreen(ListPopup listPopup){
        nameOption=(RelativeLayout) listPopup.contentView.findViewById(ResourceIds.nameOption);
        notesOption = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.notesOption);
        abcPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.abcPanel);
        notesPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.notesPanel);
        platinumPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.platinumPanel);
        if (prefs.getBoolean("is_platinum", false)) {
            platinumPanel.setVisibility(View.VISIBLE);
        } else {
            platinumPanel.setVisibility(View.GONE);
        }

        sizePanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sizePanel);
        sectionPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sectionPanel);
        sizeOptionsPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sizeOptionsPanel);

        abcLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabel);
        notesLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.notesLabel);
        sizeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.sizeLabel);
        sectionLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.sectionLabel);
        serverLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.serverLabel);
        statusLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.statusLabel);
        timeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabel);
        doneView = (TextView) listPopup.contentView.findViewById(ResourceIds.doneView);

        backLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.backLabel);
        moreAbcLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreAbcLabel);
        moreNotesLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreNotesLabel);
        headerText = (TextView) listPopup.contentView.findViewById(ResourceIds.headerText);
        nameTextView = (TextView) listPopup.contentView.findViewById(ResourceIds.nameTextView);
        orderServerLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.orderServerLabel);
        orderStatusLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.orderStatusLabel);
        moreTimeLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.moreTimeLabel);
        assignLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.assignLabel);


        layoutY = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutY);

        filterPanel = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.filterPanel);

        layoutA = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutA);
        layoutC = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutC);
        layoutB = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.layoutB);

        bottomLayout = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.bottomLayout);
        fifthSectionLayout = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.fifthSectionLayout);
        bottomScrollView = (ScrollView) listPopup.contentView.findViewById(ResourceIds.bottomScrollView);
        scrollF = (ScrollView) listPopup.contentView.findViewById(ResourceIds.scrollF);

        abcCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.abcCheck);
        notesCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.notesCheck);
        sizeCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.sizeCheck);
        sectionCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.sectionCheck);
        serverCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.serverCheck);
        statusCheck = (ImageView) listPopup.contentView.findViewById(ResourceIds.statusCheck);
        sortIconTop = (ImageView) listPopup.contentView.findViewById(ResourceIds.sortIconTop);

        ascAbcRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascAbcRadio);
        descAbcRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descAbcRadio);


        ascNotesRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascNotesRadio);
        descNotesRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descNotesRadio);

        ascSizeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascSizeRadio);
        descSizeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descSizeRadio);

        ascRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascRadio);
        defaultRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.defaultRadio);

        ascServerRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascServerRadio);
        descServerRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descServerRadio);

        ascStatusRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascStatusRadio);
        descStatusRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.descStatusRadio);

        ascTimeRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.ascTimeRadio);
        cancelRadio = (RadioButton) listPopup.contentView.findViewById(ResourceIds.cancelRadio);

        doneLabel = (TextView) listPopup.contentView.findViewById(ResourceIds.doneLabel);
        doneLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.doneLabelTwo);

        sortNameAscOption = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.sortNameAscOption);
        ascIconA = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconA);
        serverPanel = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.serverPanel);
        descIconA = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconA);
        panelV = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelV);
        panelW = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelW);

        panelJ = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelJ);
        panelK = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelK);
        ascIconB = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconB);
        statusIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.statusIcon);

        ascIconC = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconC);
        descIconC = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconC);
        panelL = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelL);
        panelM = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelM);
        panelN = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelN);
        panelO = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelO);
        panelP = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelP);
        panelQ = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelQ);
        panelR = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelR);
        panelS = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelS);

        ascIconD = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconD);
        descIconD = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconD);
        descIconE = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconE);
        openIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.openIcon);

        nameIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.nameIcon);
        blankIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.blankIcon);
        addIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.addIcon);
        dividerIcon = (ImageView) listPopup.contentView.findViewById(ResourceIds.dividerIcon);

        panelT = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelT);
        panelU = (RelativeLayout) listPopup.contentView.findViewById(ResourceIds.panelU);

        ascIconF = (ImageView) listPopup.contentView.findViewById(ResourceIds.ascIconF);
        descIconF = (ImageView) listPopup.contentView.findViewById(ResourceIds.descIconF);

        sortRadioGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.sortRadioGroup);
        notesGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.notesGroup);
        sizeGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.sizeGroup);
        filterGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.filterGroup);
        floorGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.floorGroup);
        gridGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.gridGroup);
        listGroup = (RadioGroup) listPopup.contentView.findViewById(ResourceIds.listGroup);

        abcLabelOne = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelOne);
        timeLabelOne = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelOne);
        abcLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelTwo);
        timeLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelTwo);
        abcLabelThree = (TextView) listPopup.contentView.findViewById(ResourceIds.abcLabelThree);
        timeLabelThree = (TextView) listPopup.contentView.findViewById(ResourceIds.timeLabelThree);
        sizeLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.sizeLabelTwo);
        sectionLabelTwo = (TextView) listPopup.contentView.findViewById(ResourceIds.sectionLabelTwo);
        LinearLayout col2Part = (LinearLayout) listPopup.contentView.findViewById(ResourceIds.col2Part);

        // Fixed width of 325dp, converted to pixels
        RelativeLayout.LayoutParams layoutManageParams = (RelativeLayout.LayoutParams) col2Part.getLayoutParams();
        // The context field must be set before this call, because the density is read through it.
        float scaleFactor = this.context.getResources().getDisplayMetrics().density;
        // The +0.5f rounds to the nearest pixel before the int cast truncates. At density 2.0 this
        // gives 650.5, which becomes 650 px. At density 1.5 it gives 488.0, which becomes 488 px.
        // At density 1.33 it gives 432.75, which becomes 432 px.
        layoutManageParams.width = (int) (325 * scaleFactor + 0.5f);
        col2Part.setLayoutParams(layoutManageParams);

        selectedSection = "abc";
        secondarySortType = "none";

        sortOrder = "asc";
        // The reloaded preferences replace the field before any sort keys are read, so every read
        // after this point uses this instance.
        prefs = NoshListDatabaseHelper.getPreferences(context);
        // Only "desc" in any letter case gives a descending order. A missing key or any other
        // value stays ascending.
        String sortType = prefs.getString("new_sorting_type", "asc");
        if (sortType.equalsIgnoreCase("desc")) {
            sortOrder = "desc";
        }
        // rankField is compared below against "groups", "people", "open" and "lasttime". Any other
        // value, including the default "name", selects the fallback icons.
        rankField = prefs.getString("new_rank_by", "name");

        int selectedSortBy = prefs.getInt("selected_sort_type", 0);
        if (selectedSortBy == 0) {
            selectedSection = "abc";
        } else if (selectedSortBy == 1) {
            selectedSection = "time";
        } else if (selectedSortBy == 2) {
            selectedSection = "size";
            secondarySortType = "abc";
        } else if (selectedSortBy == 3) {
            selectedSection = "size";
            secondarySortType = "time";
        } else if (selectedSortBy == 4) {
            selectedSection = "status";
            secondarySortType = "abc";
        } else if (selectedSortBy == 5) {
            selectedSection = "status";
            secondarySortType = "time";
        } else if (selectedSortBy == 6) {
            selectedSection = "section";
            secondarySortType = "abc";
        } else if (selectedSortBy == 7) {
            selectedSection = "section";
            secondarySortType = "time";
        } else if (selectedSortBy == 8) {
            selectedSection = "notes";
        } else if (selectedSortBy == 9) {
            selectedSection = "server";
            secondarySortType = "abc";
        } else if (selectedSortBy == 10) {
            selectedSection = "server";
            secondarySortType = "time";
        }


        TextView sortByTitle = (TextView) listPopup.contentView.findViewById(ResourceIds.sortByTitle);
        if (sortByTitle != null) {
            sortByTitle.setText(NoshUtils.getTranslation("resource_grid_sortby", context));
        }
        if (abcLabel != null) {
            abcLabel.setText(NoshUtils.getTranslation("sort_abc", context));
        }

        if (serverLabel != null) {
            String translation = NoshUtils.getTranslation("lbl_server", context);
            // An empty translation falls back to the fixed text "Server". The other labels above
            // are set to the translation even when it is empty.
            if (translation.isEmpty()) {
                translation = "Server";
            }
            serverLabel.setText(translation);
        }

        if (notesLabel != null) {
            notesLabel.setText(NoshUtils.getTranslation("sort_notes", context));
        }
        if (sizeLabel != null) {
            sizeLabel.setText(NoshUtils.getTranslation("waitlist_header_size", context));
        }
        if (sectionLabel != null) {
            sectionLabel.setText(NoshUtils.getTranslation("edit_layout_section", context));
        }
        if (statusLabel != null) {
            statusLabel.setText(NoshUtils.getTranslation("waitlist_header_status", context));
        }
        if (timeLabel != null) {
            timeLabel.setText(NoshUtils.getTranslation("sort_time", context));
        }

        // The prefix is added even when the translation is empty, which leaves just "<< ".
        String backLabelText = "<< " + NoshUtils.getTranslation("action_back", context);
        if (backLabel != null) {
            backLabel.setText(backLabelText);
        }

        // These labels are overwritten only when the translation is non-empty; otherwise the
        // layout's own text remains. The translation is looked up twice, once for the check and
        // once for the text.
        if (moreAbcLabel != null && !NoshUtils.getTranslation("more_sort_abc", context).isEmpty()) {
            moreAbcLabel.setText(NoshUtils.getTranslation("more_sort_abc", context));
        }
        if (moreNotesLabel != null && !NoshUtils.getTranslation("more_sort_notes", context).isEmpty()) {
            moreNotesLabel.setText(NoshUtils.getTranslation("more_sort_notes", context));
        }
        if (headerText != null && !NoshUtils.getTranslation("order_size_by", context).isEmpty()) {
            headerText.setText(NoshUtils.getTranslation("order_size_by", context));
        }
        if (nameTextView != null && !NoshUtils.getTranslation("order_section_by", context).isEmpty()) {
            nameTextView.setText(NoshUtils.getTranslation("order_section_by", context));
        }
        if (orderStatusLabel != null && !NoshUtils.getTranslation("order_status_by", context).isEmpty()) {
            orderStatusLabel.setText(NoshUtils.getTranslation("order_status_by", context));
        }
        if (moreTimeLabel != null && !NoshUtils.getTranslation("more_sort_time", context).isEmpty()) {
            moreTimeLabel.setText(NoshUtils.getTranslation("more_sort_time", context));
        }
        if (assignLabel != null && !NoshUtils.getTranslation("rank_by", context).isEmpty()) {
            assignLabel.setText(NoshUtils.getTranslation("rank_by", context));
        }

        // These blocks only turn a check on and never hide one. Because selectedSection holds a
        // single value, at most one check is shown.
        if (selectedSection.equalsIgnoreCase("abc") && abcCheck != null) {
            abcCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("notes") && notesCheck != null) {
            notesCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("size") && sizeCheck != null) {
            sizeCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("section") && sectionCheck != null) {
            sectionCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("server") && serverCheck != null) {
            serverCheck.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("status") && statusCheck != null) {
            statusCheck.setVisibility(View.VISIBLE);
        }

        // The time row uses sortIconTop as its check mark.
        if (selectedSection.equalsIgnoreCase("time") && sortIconTop != null) {
            sortIconTop.setVisibility(View.VISIBLE);
        }



        int size_filter = prefs.getInt("selected_size_type", 1);

        // Only a saved value of 2 shows the size options. The default is 1, and every other value
        // hides them. notesOption is changed inside the sizeOptionsPanel null check, so if that
        // panel is missing, notesOption keeps its layout visibility.
        if (size_filter == 2) {
            if (sizeOptionsPanel != null) {
                sizeOptionsPanel.setVisibility(View.VISIBLE);
                notesOption.setVisibility(View.VISIBLE);
            }
        } else {
            if (sizeOptionsPanel != null) {
                sizeOptionsPanel.setVisibility(View.GONE);
                notesOption.setVisibility(View.GONE);
            }
        }

        // Unlike the labels above, these six labels have no null check, so each must exist in the
        // popup content view.
        abcLabelOne.setText(NoshUtils.getTranslation("sort_abc", context));
        timeLabelOne.setText(NoshUtils.getTranslation("sort_time", context));

        abcLabelTwo.setText(NoshUtils.getTranslation("sort_abc", context));
        timeLabelTwo.setText(NoshUtils.getTranslation("sort_time", context));

        abcLabelThree.setText(NoshUtils.getTranslation("sort_abc", context));
        timeLabelThree.setText(NoshUtils.getTranslation("sort_time", context));

        if (ascAbcRadio != null) {
            ascAbcRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }

        if (descAbcRadio != null) {
            descAbcRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }

        // The saved order applies only to the group of the selected section. Every other group
        // falls back to its ascending radio, so each group starts with one button checked.
        if (selectedSection.equalsIgnoreCase("abc") && sortOrder.equalsIgnoreCase("desc")) {
            if (descAbcRadio != null) {
                descAbcRadio.setChecked(true);
            }
        } else {
            if (ascAbcRadio != null) {
                ascAbcRadio.setChecked(true);
            }
        }


        if (ascNotesRadio != null) {
            ascNotesRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descNotesRadio != null) {
            descNotesRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("notes") && sortOrder.equalsIgnoreCase("desc")) {
            if (descNotesRadio != null) {
                descNotesRadio.setChecked(true);
            }
        } else {
            if (ascNotesRadio != null) {
                ascNotesRadio.setChecked(true);
            }
        }

        if (ascSizeRadio != null) {
            ascSizeRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descSizeRadio != null) {
            descSizeRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }
        if (selectedSection.equalsIgnoreCase("size") && sortOrder.equalsIgnoreCase("desc")) {
            if (descSizeRadio != null) {
                descSizeRadio.setChecked(true);
            }
        } else {
            if (ascSizeRadio != null) {
                ascSizeRadio.setChecked(true);
            }
        }

        //Section
        if (ascRadio != null) {
            ascRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (defaultRadio != null) {
            defaultRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("section") && sortOrder.equalsIgnoreCase("desc")) {
            if (defaultRadio != null) {
                defaultRadio.setChecked(true);
            }
        } else {
            if (ascRadio != null) {
                ascRadio.setChecked(true);
            }
        }


        // The server radios get no translated text here, so they keep the text from the layout.
        if (selectedSection.equalsIgnoreCase("server") && sortOrder.equalsIgnoreCase("desc")) {
            if (descServerRadio != null) {
                descServerRadio.setChecked(true);
            }
        } else {
            if (ascServerRadio != null) {
                ascServerRadio.setChecked(true);
            }
        }

        //Status
        if (ascStatusRadio != null) {
            ascStatusRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (descStatusRadio != null) {
            descStatusRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("status") && sortOrder.equalsIgnoreCase("desc")) {
            if (descStatusRadio != null) {
                descStatusRadio.setChecked(true);
            }
        } else {
            if (ascStatusRadio != null) {
                ascStatusRadio.setChecked(true);
            }
        }

        //Time
        if (ascTimeRadio != null) {
            ascTimeRadio.setText(NoshUtils.getTranslation("waitlist_order_by_ascending", context));
        }
        if (cancelRadio != null) {
            cancelRadio.setText(NoshUtils.getTranslation("waitlist_order_by_descending", context));
        }

        if (selectedSection.equalsIgnoreCase("time") && sortOrder.equalsIgnoreCase("desc")) {
            if (cancelRadio != null) {
                cancelRadio.setChecked(true);
            }
        } else {
            if (ascTimeRadio != null) {
                ascTimeRadio.setChecked(true);
            }
        }

        //Done Labels
        if (doneLabel != null) {
            doneLabel.setText(NoshUtils.getTranslation("action_done", context));
        }
        if (doneLabelTwo != null) {
            doneLabelTwo.setText(NoshUtils.getTranslation("action_done", context));
        }

        // Exactly one of each ascending/descending icon pair is made visible. The descending icon
        // is chosen only when this section is selected with a time secondary sort, so abc and none
        // both show the ascending icon. None of these icons are null-checked.
        if (selectedSection.equalsIgnoreCase("size") && secondarySortType.equalsIgnoreCase("time")) {
            descIconA.setVisibility(View.VISIBLE);
        } else {
            ascIconA.setVisibility(View.VISIBLE);
        }

        // For the section rows, statusIcon is the time marker and ascIconB is the abc marker.
        if (selectedSection.equalsIgnoreCase("section") && secondarySortType.equalsIgnoreCase("time")) {
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            ascIconB.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("server") && secondarySortType.equalsIgnoreCase("time")) {
            descIconC.setVisibility(View.VISIBLE);
        } else {
            ascIconC.setVisibility(View.VISIBLE);
        }

        // This block ranks the section rows by rankField. "groups", "people" and "open" each light
        // their own icon. Every other value, including the default "name" and any case where
        // section is not the selected sort, falls through to ascIconD, so exactly one of the four
        // icons is turned on.
        if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("groups")) {
            descIconD.setVisibility(View.VISIBLE);
        } else {
            if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("people")) {
                descIconE.setVisibility(View.VISIBLE);
            } else if (selectedSection.equalsIgnoreCase("section") && rankField.equalsIgnoreCase("open")) {
                openIcon.setVisibility(View.VISIBLE);
            } else {
                ascIconD.setVisibility(View.VISIBLE);
            }
        }

        // The server rows accept "lasttime" where the section rows accept "open", so the same
        // rankField value can light different icons in the two blocks. Unmatched values show
        // nameIcon.
        if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("groups")) {
            blankIcon.setVisibility(View.VISIBLE);
        } else if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("people")) {
            addIcon.setVisibility(View.VISIBLE);
        } else if (selectedSection.equalsIgnoreCase("server") && rankField.equalsIgnoreCase("lasttime")) {
            dividerIcon.setVisibility(View.VISIBLE);
        } else {
            nameIcon.setVisibility(View.VISIBLE);
        }

        if (selectedSection.equalsIgnoreCase("status") && secondarySortType.equalsIgnoreCase("time")) {
            descIconF.setVisibility(View.VISIBLE);
        } else {
            ascIconF.setVisibility(View.VISIBLE);
        }

        // Listeners are bound last, so any listeners attached there do not see the setChecked and
        // setVisibility calls above. Moving this call earlier could make the initial state fire
        // change handlers.
        bindListeners(listPopup);
    }

	/**
	 * Reports isLoaded.
	 */
	public boolean isBusy() {
		if(isLoaded)
			return true;
		return false;
	}

	
	/**
	 * actionPanel must already be bound, because it is read without a null check.
	 */
	public boolean isPanelVisible(){
		if(actionPanel.getVisibility() == View.VISIBLE){
			return true;
		}
		else
			return false;
	}

	
	/**
	 * Maps sortby plus subSort to selectedSortType 0 to 10, then persists the type and direction.
	 * If nothing matches, type 0 and the "abc" label are kept. subSort is read only for size,
	 * status, section and server sorts.
	 */
	public void applySort(String sortby, String subSort, String ranking, String asc) {
		refreshAdapters();
		// Only grouped sorts (size, status, section, server) replace "none" here.
		currentLayoutName="none";
		selectedSortType=0;

		rankBy = ranking;
		searchText = asc;
		String text = NoshUtils.getTranslation("sort_abc", context);
		if(sortby.equalsIgnoreCase("abc")){
			selectedSortType=0;
		}
		else if(sortby.equalsIgnoreCase("time")){
			selectedSortType=1;
			text = NoshUtils.getTranslation("sort_time", context);
		}
		else if(sortby.equalsIgnoreCase("size") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="size";
			selectedSortType=2;
			text = NoshUtils.getTranslation("sort_size_abc", context);
		}
		else if(sortby.equalsIgnoreCase("size") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="size";
			selectedSortType=3;
			text = NoshUtils.getTranslation("sort_size_time", context);
		}
		else if(sortby.equalsIgnoreCase("status") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="status";
			selectedSortType=4;
			text = NoshUtils.getTranslation("sort_status_abc", context);
		}
		else if(sortby.equalsIgnoreCase("status") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="status";
			selectedSortType=5;
			text = NoshUtils.getTranslation("sort_status_time", context);
		}
		else if(sortby.equalsIgnoreCase("section") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="group";
			selectedSortType=6;
		}
		else if(sortby.equalsIgnoreCase("section") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="group";
			selectedSortType=7;
		}
		else if(sortby.equalsIgnoreCase("notes")){
			selectedSortType=8;
			text = NoshUtils.getTranslation("sort_notes", context);
		}
		else if(sortby.equalsIgnoreCase("server") && subSort.equalsIgnoreCase("abc")){
			currentLayoutName="server";
			selectedSortType=9;
			text = NoshUtils.getTranslation("lbl_server", context);
			// Falls back to a literal label when the translation comes back empty.
			if(text.isEmpty())
				text="Server";
		}
		else if(sortby.equalsIgnoreCase("server") && subSort.equalsIgnoreCase("time")){
			currentLayoutName="server";
			selectedSortType=10;
			text = NoshUtils.getTranslation("lbl_server", context);
			if(text.isEmpty())
				text="Server";
		}
		prefs.edit().putInt("selected_sort_type", selectedSortType).apply();
		prefs.edit().putString("new_sorting_type", asc).apply();
		
		// Section sorts get their label only here; until this point they still carry the "abc"
		// text. rankBy is persisted only for section and server sorts.
		if(selectedSortType == 6 || selectedSortType ==7){
			text = NoshUtils.getTranslation("edit_layout_section", context);
			if(ranking.equalsIgnoreCase("groups"))
				text = text + " - " + NoshUtils.getTranslation("display_groups", context);
			else if(ranking.equalsIgnoreCase("people"))
				text = text + " - " + NoshUtils.getTranslation("display_people", context);
			else if(ranking.equalsIgnoreCase("open"))
				text = text + " - " + NoshUtils.getTranslation("status_green_default", context);
			else
				text = text + " - " + NoshUtils.getTranslation("edit_layout_name", context);

			prefs.edit().putString("new_rank_by", rankBy).apply();
		}
		
		// This rebuilds the server label set above and appends the ranking, e.g. "Server - Last
		// Time" for ranking "lasttime".
		if(selectedSortType == 9 || selectedSortType ==10){
			text = NoshUtils.getTranslation("lbl_server", context);
			if(text.isEmpty())
				text="Server";
			
			if(ranking.equalsIgnoreCase("groups"))
				text = text + " - " + NoshUtils.getTranslation("display_groups", context);
			else if(ranking.equalsIgnoreCase("people"))
				text = text + " - " + NoshUtils.getTranslation("display_people", context);
			else if(ranking.equalsIgnoreCase("lasttime"))
				text = text + " - Last Time";
			else
				text = text + " - " + NoshUtils.getTranslation("edit_layout_name", context);

			prefs.edit().putString("new_rank_by", rankBy).apply();
		}
			
		
		sortLabel.setText(text);
		// The direction icon may be absent from the layout, and any value other than "asc" shows
		// the descending icon.
		if(sortDirectionIcon != null){
		if(asc.equalsIgnoreCase("asc"))
			sortDirectionIcon.setBackgroundResource(DrawableIds.sortAscending);
		else
			sortDirectionIcon.setBackgroundResource(DrawableIds.sortDescending);
		}
		// The posted refresh runs only after this method returns, so the refreshAdapters call at
		// the end runs before refreshTables.
		new Handler().post(new Runnable() {
			  @Override
			  public void run() {
				refreshTables(false);
				
			  }
			});

		refreshAdapters();
	}

	
	
	public void openRoomsSettings(){
		Intent in = new Intent(context, RoomsSettings.class);
		startActivity(in);
	}

	
	public void openSectionNotes(){
		Intent in = new Intent(context, SectionNotes.class);
		startActivityForResult(in, 53);
	}

	
	/**
	 * With fewer than 2 columns this is always allowed. Otherwise it is refused while a section
	 * sort (6 or 7) is active.
	 */
	public boolean canSortByGroup(){
		if(columnCount < 2)
			return true;
		if(selectedSortType == 6 || selectedSortType ==7)
			return false;
		else
			return true;
		
	}

	
	/**
	 * Same rule as canSortByGroup, but applied to the server sorts 9 and 10.
	 */
	public boolean canSortByServer(){
		if(columnCount < 2)
			return true;
		if(selectedSortType == 9 || selectedSortType ==10)
			return false;
		else
			return true;
		
	}

	/**
	 * selectedIds and selectedItems are kept in step, one entry each per selected resource. While
	 * either holds entries, a tap toggles multi-selection membership; otherwise it toggles the
	 * single selectedResource.
	 */
	@Override
	public void onItemToggled(int position) {

		int currentPosition = -1;

		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;

		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && displayedParties.get(position).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) < 0){
				selectedItems.add(displayedParties.get(position));
				selectedIds.add(displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) >= 0){
				selectedItems.remove(displayedParties.get(position));
				// The Integer cast makes this remove(Object), which removes the matching id;
				// without it, remove(int) would treat the position as a list index.
				selectedIds.remove((Integer) displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

			listAdapter.refreshItem(position);

		} else {

			// Resource ids are compared case-insensitively, and tapping the current single
			// selection clears it.
			if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(displayedParties.get(position).getResourceId())){
				selectedResource = null;
				if(isViewReady)
					refreshAdapters();

			} else {
				selectedResource = displayedParties.get(position);
				if(isViewReady)
					updateSelectionView();
			}

			// currentPosition is -1 when nothing was selected before the tap.
			listAdapter.refreshItem(currentPosition);
			listAdapter.refreshItem(position);
		}
	}

	
	/**
	 * Always clears the single selection. With no multi-selection yet, the tapped item becomes the
	 * first entry.
	 */
	@Override
	public void onItemSelected(final int position) {
		int currentPosition = -1;
		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;
		selectedResource = null;
		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && displayedParties.get(position).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) < 0){
				selectedItems.add(displayedParties.get(position));
				selectedIds.add(displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(displayedParties.get(position).getPosition()) >= 0){
				selectedItems.remove(displayedParties.get(position));
				selectedIds.remove((Integer) displayedParties.get(position).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

		} else {
			selectedItems.add(displayedParties.get(position));
			selectedIds.add(displayedParties.get(position).getPosition());
			if(currentPosition >= 0)
				listAdapter.refreshItem(currentPosition);
			
			if(isViewReady)
				updateSelectionView();
		}
		listAdapter.refreshItem(position);
	}

    //Grid onItemClickListener
	@Override
	public void onItemClick2(final int pos) {
		int currentPosition = -1;
		if(selectedResource != null)
			currentPosition = indexOfItem(selectedResource);
		else
			currentPosition = -1;

		if(selectedIds.size() > 0){

			//toggle this resource in the multi-selection
			if(selectedIds.size() == 1 && items.get(cellAdapter.toInnerPosition(pos)).getPosition() == selectedIds.get(0)){
				if(isViewReady)
					refreshAdapters();
			
			}
			else if(selectedIds.indexOf(items.get(cellAdapter.toInnerPosition(pos)).getPosition()) < 0){
				selectedItems.add(items.get(cellAdapter.toInnerPosition(pos)));
				selectedIds.add(items.get(cellAdapter.toInnerPosition(pos)).getPosition());
				if(isViewReady)
					updateSelectionView();
			}
			else if(selectedIds.indexOf(items.get(cellAdapter.toInnerPosition(pos)).getPosition()) >= 0){
				selectedItems.remove(items.get(cellAdapter.toInnerPosition(pos)));
				selectedIds.remove((Integer) items.get(cellAdapter.toInnerPosition(pos)).getPosition());
				if(isViewReady)
					updateSelectionView();
			}

			cellAdapter.notifyItemChanged(pos, 1);
			updateSelectionHeader();
		} else {

			if(selectedResource != null && selectedResource.getResourceId().equalsIgnoreCase(items.get(cellAdapter.toInnerPosition(pos)).getResourceId())){
				selectedResource = null;
				if(isViewReady)
					refreshAdapters();

			} else {
				// When opened for a party (callerMode > 0), picking a resource returns it to the
				// caller and finishes this screen.
				selectedResource = items.get(cellAdapter.toInnerPosition(pos));
				
				//hand the chosen resource back to whoever opened this screen for a party
				if(callerMode > 0
						&& selectedParty != null){
					if(callerMode == 3){
						Intent intent = new Intent();
						intent.putExtra("return_msg", "refresh_currentview");
						intent.putExtra("new_resource_id", selectedResource.getResourceId());
						// -1 is Activity.RESULT_OK.
						setResult(-1, intent);
						finish();
					} else if (callerMode == 2 ||
							callerMode == 4){
						final String temp= items.get(cellAdapter.toInnerPosition(pos)).getResourceId();
						Intent intent = new Intent();
						// setPackage limits the broadcast to receivers inside this application
						// package. Mode 2 and mode 4 differ only in the action name.
						intent.setPackage("com.velmerex.list.NoshList");
						if(callerMode == 2)
							intent.setAction("update_party_resource_from_manage_resource_view");
						else
							intent.setAction("update_party_resource_from_manage_resource_view_reserve");
						intent.putExtra("selected_party", selectedParty);
						intent.putExtra("new_resource_str", temp);
						sendBroadcast(intent);
						finish();
					} else {
						// For other positive caller modes, a party whose status is "waiting" is
						// reported as "upcoming"; any other status is reported as "seated".
						String partyType = selectedParty.getStatus().equalsIgnoreCase("waiting") ? "upcoming" : "seated";
						Intent intent = new Intent();
						intent.putExtra("return_msg", "refresh_currentview");
						intent.putExtra("party_type", partyType);
						intent.putExtra("new_resource_id", selectedResource.getResourceId());
						setResult(-1, intent);
						finish();
					}

				}

				if(isViewReady)
					updateSelectionView();
			}
			// finish() does not return early, so the selection view and both cells are still
			// refreshed after a result is handed back.
			cellAdapter.notifyItemChanged(cellAdapter.toOuterPosition(currentPosition), 1);
			cellAdapter.notifyItemChanged(pos, 1);
		}

	}

	

	/**
	 * When the panel is visible, the selected resources go along as one comma-joined string. For
	 * example, ids "4" and "7" become "4,7". Without a multi-selection, selectedResource must be
	 * set.
	 */
	public void openAddParty2(){
				Intent in = new Intent(context, AddPartyPrimary.class);
				if(isPanelVisible()){
					in.putExtra("AddPartyMangeResource", "AddPartyForManageResource");
					in.putExtra("add_from_view", "grid_bottom");
					if(selectedIds.size() > 0){
						StringBuilder sb =new StringBuilder();  
			
				    	for (ResourceItem result : selectedItems) { 
				            // A separator goes before every id except the first.
				            if(!sb.toString().isEmpty())
				            	sb.append( "," );
				            sb.append(result.getResourceId());
				         }
					    in.putExtra("ReservationTableNumber", sb.toString());
					}
					else {
						in.putExtra("ReservationTableNumber", selectedResource.getResourceId());
					}	
					refreshAdapters();
				}
				startActivityForResult(in, 21);

	}

	
/**
 * "No" sits on the positive button and "yes" on the negative one, so only the negative listener
 * changes anything. The same layout is used by every confirmation dialog in this class.
 */
public void checkOffResource(final View view){
		
		if(selectedIds.size()>0){
			String message = NoshUtils.getTranslation("resources_clear_message", context);
			// The placeholder becomes the selection count, e.g. "3" for three resources.
			message = message.replace("[number_of_places]", String.valueOf(selectedIds.size()));
	    	new AlertDialog.Builder(context)
			.setTitle(message)
			.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
			.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resourceStore.applyStatusToResources(selectedItems, currentFilter);
					refreshAdapters();
					Handler h = new Handler();
					h.post(new Runnable() {
						  @Override
						  public void run() {
							if(gridViewEnabled)
							  refreshTables(false);
							else if(spatialViewEnabled)
								drawResources();
							else
								refreshResourceList();
						  }
						});
				}
			}).show();
		} else {
			// With no multi-selection, the tapped view's tag must be a ResourceItem.
			final ResourceItem resource = (ResourceItem) view.getTag();
			final WaitlistEntry party = resource.getPrimaryRef();
			if(party != null && party.getTakenResource()){
				// An existing single selection takes priority, so that resource is checked off
				// instead of the tapped view's tag.
				if(selectedResource == null)
					selectedResource = resource;
				// Copied when the dialog opens, so a later selection change does not alter which
				// resource gets checked off.
				final ResourceItem selected = selectedResource;
				new AlertDialog.Builder(context)
				.setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
				.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
				.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						resourceStore.checkOffResource(selected);
						refreshAdapters();
						Handler h = new Handler();
						h.post(new Runnable() {
							  @Override
							  public void run() {
								if(gridViewEnabled)
							      refreshTables(false);
								else if(spatialViewEnabled)
									drawResources();
								else
									refreshResourceList();
							  }
							});
					}
    		    }).show();
			} else {
				new AlertDialog.Builder(context)
				.setTitle(NoshUtils.getTranslation("clear_assignment_confirmation", context))
				.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
				.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(gridViewEnabled){
							assignResource(resource, currentFilter);
							refreshAdapters();
						}
						else {
							assignResource(resource, currentFilter);
							refreshAdapters();
						}
							
					}
    		    }).show();
			}
		}
	}

	
	/** Applies the tapped status to the selected resource, or to all
	 * selected resources after confirmation
	 */
	@Override
	public void colorSelected(final View statusView) {
		// If the tag's value matches no enum id, the first enum entry's colors are used. The
		// enum's text color is stored in bgColor and draws the stroke, while its background color
		// is stored in textColor and fills the shape.
		AppConstants.ResourceStatusColor bgColors = AppConstants.ResourceStatusColor.values()[0];
		String bgColor = bgColors.getTextColor();
		String textColor = bgColors.getBgColor();
		for(AppConstants.ResourceStatusColor color : AppConstants.ResourceStatusColor.values()){
			if(color.getId() == ((ResourceStatus) statusView.getTag()).getValue()){
				bgColor = color.getTextColor();
				textColor = color.getBgColor();
			}
		}
		
		final TextView text = (TextView) statusView;
		final GradientDrawable b = new GradientDrawable();
		b.setShape(GradientDrawable.RECTANGLE);
		b.setStroke(2, Color.parseColor(bgColor));
		b.setColor(Color.parseColor(textColor));
		// With a multi-selection the status goes to all selected resources after confirmation;
		// otherwise it goes straight to selectedResource.
		if(selectedIds.size()>0){
			new AlertDialog.Builder(context)
			.setTitle(NoshUtils.getTranslation("change_status_multiple", context).replace("[size]", String.valueOf(selectedIds.size())))
			.setPositiveButton(NoshUtils.getTranslation("toggle_no", context), null)
			.setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					assignButton.setBackground(b);
					assignButton.setText(text.getText());
					resourceStore.applyStatusToResources(selectedItems, (ResourceStatus) statusView.getTag());
					if(dialogHost != null)
						dialogHost.dismiss(true);
					Handler h = new Handler();
					h.post(new Runnable() {
						  @Override
						  public void run() {
							if(gridViewEnabled)
							  refreshTables(false);
							else if(spatialViewEnabled)
								drawResources();
							else
								refreshResourceList();
						  }
						});
					refreshAdapters();
				}
			}).show();
		} else {
		assignButton.setBackground(b);
		assignButton.setText(text.getText());
		assignResource(selectedResource, (ResourceStatus) statusView.getTag());
		if(dialogHost != null)
			dialogHost.dismiss(true);
		refreshAdapters();
		}
	}

	public void showRoomsList(final ArrayList parties) {
		final ListView lv = (ListView)findViewById(ResourceIds.roomsList);
		RoomListAdapter adapter = new RoomListAdapter(parties, context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes into the same list handed to the adapter.
				WaitlistEntry party= (WaitlistEntry)parties.get(position);
				filterPartyList(party);
				
			}
		});
	}

	@Override
	public void buildColorSwatches() {
		LinearLayout lv = (LinearLayout) findViewById(ResourceIds.statusButtons);
		lv.removeAllViews();
		// Enabled statuses are loaded once, ordered by STATUSVALUE. An empty result is queried
		// again on the next call, and enabledItems must not be null.
		if(enabledItems.size()<=0){
			ResourceStatusStore dbh;  
			dbh = new ResourceStatusStore(this);
			String query = "ENABLED=1";
			String sortOn = "STATUSVALUE";
			enabledItems = dbh.queryStatuses(query, sortOn);
		}
		for(ResourceStatus status : enabledItems){
			int value =status.getValue();
			// Black is used when no status color id matches.
			String bColor = "#000000";
			for(AppConstants.ResourceStatusColor color : AppConstants.ResourceStatusColor.values()){
				if(color.getId() == value){
					bColor = color.getTextColor();
				}
			}
			View v = View.inflate(context, LayoutIds.statusButtonItem,null);
			TextView tt = (TextView) v.findViewById(ResourceIds.statusButtonText);
			tt.setText(NoshUtils.capitalize(status.getName()));
			tt.setTextColor(Color.parseColor(bColor));
			// colorSelected reads the status back from this tag.
			tt.setTag(status);
			lv.addView(v);
		}
		
		
	}

	/**
	 * Wraps the single party in a one-element list for showAssignPopup.
	 */
	public void assignToView(final View v, WaitlistEntry party) {
		ArrayList<WaitlistEntry> partyList = new ArrayList<WaitlistEntry>();
		partyList.add(party);
		showAssignPopup(v, partyList);
	}

    public void onOverlayShown(PartyPopupView view) {}

    // call back
    public void showWithSelection(WaitlistEntry param, boolean is_multi_entry) {
        ArrayList targetIds = new ArrayList();
        // The size of the position list decides whether the multi-selection is used. This relies
        // on it staying parallel with selectedItems.
        if (this.selectedIds.size() > 0) {
            Iterator iterator = this.selectedItems.iterator();
            while (iterator.hasNext()) {
                ResourceItem item = (ResourceItem) iterator.next();
                targetIds.add(item.getResourceId());
            }
        } else {
            targetIds.add(this.selectedResource.getResourceId());
        }
        this.saveParty(param, targetIds, is_multi_entry, true);
    }

    // call back
    public void showWithoutSelection(WaitlistEntry param, boolean is_multi_entry) {
        ArrayList targetIds = new ArrayList();
        if (this.selectedIds.size() > 0) {
            Iterator iterator = this.selectedItems.iterator();
            while (iterator.hasNext()) {
                ResourceItem item = (ResourceItem) iterator.next();
                targetIds.add(item.getResourceId());
            }
        } else {
            targetIds.add(this.selectedResource.getResourceId());
        }
        this.saveParty(param, targetIds, is_multi_entry, false);
    }

    public void onOverlayDismissed(PartyPopupView view) {}

    public void onOverlayAction() {

    }

    public void onOverlayClosed(PartyPopupView view) {

    }

    public void onOverlayCancelled(PartyPopupView view) {

    }

    public void onOverlayReset() {

    }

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
                dialogHost.dismiss(true);
            }
        });
        btnActionOk.setOnClickListener(new View.OnClickListener() {
            /** Called when the user clicks the dialog's positive button. */
            @Override
            public void onClick(View v) {
                ResourceItem mWait = selectedResource;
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
                dialogHost.dismiss(true);
            }
        });
    }

    @Override
    public void onItemLongClick(int position, View v) {

        // The previously single-selected cell is found before selectedResource is cleared, so its cell
        // can be redrawn as unselected.
        int alreadySelectedAt = -1;
        if (selectedResource != null) {
            alreadySelectedAt = indexOfItem(selectedResource);
        }
        selectedResource = null;
        // selectedItems and selectedIds are kept parallel: every add or remove here
        // touches both, one holding the item and the other its position.
        if (selectedIds.size() <= 0) {
            selectedItems.add((ResourceItem) items.get(cellAdapter.toInnerPosition(position)));
            selectedIds.add(((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition());
            if (alreadySelectedAt >= 0) {
                cellAdapter.notifyItemChanged(cellAdapter.toOuterPosition(alreadySelectedAt));
            }
            if (isViewReady) {
                updateSelectionView();
            }
        } else {
            // The (int) cast unboxes the stored Integer so the positions are compared by value,
            // not by reference.
            if (selectedIds.size() == 1 && ((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition() == (int) selectedIds.get(0)) {
                // will unselected grid
                if (isViewReady) {
                    refreshAdapters();
                }
            } else {
                if (selectedIds.indexOf(((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition()) < 0) {
                    selectedItems.add((ResourceItem) items.get(cellAdapter.toInnerPosition(position)));
                    selectedIds.add(((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition());
                    if (isViewReady) {
                        updateSelectionView();
                    }

                } else if (selectedIds.indexOf(((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition()) >= 0) {
                    selectedItems.remove((ResourceItem) items.get(cellAdapter.toInnerPosition(position)));
                    // The (Object) cast makes ArrayList remove the matching value. A bare int
                    // would be taken as an index and would remove the wrong entry or throw.
                    selectedIds.remove((Object) ((ResourceItem) items.get(cellAdapter.toInnerPosition(position))).getPosition());
                    if (isViewReady) {
                        updateSelectionView();
                    }
                }
            }

        }
        cellAdapter.notifyItemChanged(position);
        updateSelectionHeader();
    }

    /**
     * Returns the single selected resource.
     * @return party
     */
    public ResourceItem getCurrentParty() {
        return selectedResource;
    }

    public ArrayList getSelectedIds() {

        // Returns the live list, not a copy, so changes made by the caller alter the selection.
        return selectedIds;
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
            overlayController.dismiss();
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
                            selectedSizeType = prefs.getInt("selected_size_type", 1);

                            // Sort type 8 is only kept in grid view while the size type is 2 or
                            // more. Otherwise it falls back to sort 0, which is persisted and
                            // relabelled.
                            if (gridViewEnabled && selectedSortType == 8 && selectedSizeType < 2) {
                                selectedSortType = 0;
                                prefs.edit().putInt("selected_sort_type", selectedSortType).apply();
                                String currentSort = NoshUtils.getTranslation("sort_abc", context);
                                sortLabel.setText(currentSort);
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
                        servedLabel.setText(msg_title);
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
                roomCount = mRoom.getStatus();
                prefs.edit().putInt("selected_room_key", roomCount).apply();
                LinearLayout roomSelectionLayout = (LinearLayout) findViewById(ResourceIds.list_container);
                RelativeLayout gridConfigLayout = (RelativeLayout) findViewById(ResourceIds.grid_container);
                showSecondaryPanel();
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
                floorLabel.setVisibility(View.VISIBLE);
                roomSelectionLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                gridConfigLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                layoutEditText.setVisibility(View.VISIBLE);

                showSecondaryPanel();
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
                                    m_wait = selectedResource.getSecondaryRef();
                                } else if (partyType.equalsIgnoreCase("seated")) {
                                    m_wait = selectedResource.getPrimaryRef();
                                }
                                saveParty(m_wait, newIds, false, false);
                                NoshUtils.sendDataReceivedBroadcast(context);
                            }
                        } else if (liveRefresh.equalsIgnoreCase("reopen_popup")) {
                            if (selectedView != null) {
                                String popuptype = data.getExtras().getString("party_type", "");
                                WaitlistEntry m_wait;
                                if (popuptype.equalsIgnoreCase("upcoming")) {
                                    m_wait = selectedResource.getSecondaryRef();
                                } else {
                                    m_wait = selectedResource.getPrimaryRef();
                                }
                                prefs.edit().putString("direct_grid_floor_move", "no").apply();
                                showSortDialog(selectedView, m_wait);
                            }
                        }
                    }
                }
            } else {

                // Any other request code refreshes the adapters and hides the overlay, whatever
                // the result code.
                refreshAdapters();
                if (dialogHost != null) {
                    dialogHost.dismiss(true);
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
            if (isSplitOn == true) {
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
        screenWidth = metrics.widthPixels;
        baseSize = (int) getScreenHeight();
        // Both values follow baseSize. For baseSize 1000, displayMode is 230 (floor of
        // 230.0) and maxCellSize is 800 (ceil of 800.0).
        displayMode = (int) Math.floor(baseSize * .23);
        maxCellSize = (int) Math.ceil(baseSize * .80);

        if (gridViewEnabled == true) {
            // A new column count is set only when none is fixed yet. Otherwise setupGridView
            // rebuilds the grid.
            if (columnCount == 0) {
                int orient = getResources().getConfiguration().orientation;
                // Portrait uses 6, 5 or 4 columns for size types 0, 1 and others. Landscape uses
                // 10, 8 or 6.
                int numberColumns = 6;
                if (orient == Configuration.ORIENTATION_PORTRAIT) {
                    if (selectedSizeType != 0) {
                        numberColumns = 4;
                        if (selectedSizeType == 1) {
                            numberColumns = 5;
                        }
                    }
                } else {
                    if (selectedSizeType == 0) {
                        numberColumns = 10;
                    } else if (selectedSizeType == 1) {
                        numberColumns = 8;
                    }
                }
                GridLayoutManager mgr = new GridLayoutManager(context, numberColumns);
                gridView.setLayoutManager(mgr);
            }

            if (columnCount > 0 && gridViewEnabled == true) {
                setupGridView();
            }
        }

        if (isSplitOn == true) {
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
            zoomLayout.zoomTo(defaultZoom, false);
        } else {
            if (floorInitialized) {
                // commit writes synchronously, so the zoom is stored before the window is left. It
                // only does so once the floor has been set up.
                prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).commit();
            }
        }
    }

    public int getViewMode() {
        return callerMode;
    }

    public ArrayList getSelectedParties() {
        return selectedResources;
    }
}
