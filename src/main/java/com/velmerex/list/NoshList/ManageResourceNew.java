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

/**
 * Because this activity implements the ScheduleAdapter, ItemSelectionDialog and PartyPopupView
 * callback interfaces, it can be passed straight to those classes as their listener. Any change to
 * one of those interfaces means changing this class as well.
 */
public class ManageResourceNew extends Activity implements ScheduleAdapter.OnItemClickListener, ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener, ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback {
    private int selectedSortType;
    /**
     * Every view reference below is null until it is assigned. A method that touches one, such as
     * showSecondaryPanel, throws NullPointerException if it runs first.
     */
    private TextView headerText;
    private RelativeLayout floorPlanPanel;
    private LinearLayout actionRow;
    private int colorMode;
    private TextView countText;
    private RelativeLayout bookingPanel;
    private LinearLayout assignLayout;
    private int screenWidth;
    private ImageButton addPartyButton;
    private RelativeLayout sortPanel;
    private LinearLayout splitLayout;
    private int screenHeight;
    private ImageButton actionButton;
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
    private boolean floorInitialized;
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
    private ArrayList floorPlanEntries;
    private RelativeLayout abcPanel;
    private ImageView sectionCheck;
    private Animation slideAnimation;
    private RelativeLayout sizePanel;
    private ImageView sizeCheck;
    private boolean gridInitialized;
    private WaitlistEntry selectedParty;
    private RelativeLayout notesOption;
    private ImageView sortDirectionIcon;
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
    private TextView sortLabel;
    private ImageView partySizeCheck;
    private LinearLayout orderActionButtons;
    private PopupWindow hintPopup;
    private TextView statusLabel;
    private ImageView startTimeCheck;
    private LinearLayout gridLegend;
    private Handler handler;
    private TextView serverLabel;
    private ImageView assignmentCheck;
    private TextView floorLabel;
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
    private List items;
    private TextView nameText;
    private ZoomLayout zoomLayout;
    private TextView sectionSelectionView;
    private RadioButton descStatusRadio;
    private List displayedParties;
    private TextView assignLabel;
    private String colorKeyOne;
    private TextView countView;
    private RadioButton ascTimeRadio;
    private ArrayList selectedItems;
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
    private TextView addLabel;
    private int colorIndex;
    private TextView defaultLabel;
    private RadioButton descNotesRadio;
    ArrayList labelList;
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
    private float dragOffsetY;
    TextView servedLabel;
    private int sectionSortMode;
    private TextView sortHeading;
    private RadioButton cancelRadio;
    private SectionedGridAdapter cellAdapter;
    TextView moreNotesLabel;
    private String sortOrder;
    private TextView cancelPartyText;
    private RadioGroup filterGroup;
    int displayMode;
    TextView timeLabelOne;
    private ListPopup overlayController;
    private TextView timeLabelTwo;
    private RadioGroup gridGroup;
    private int dividerWidth;
    TextView abcLabelOne;
    private String rankField;
    private TextView abcLabelTwo;
    private RadioGroup listGroup;
    private int edgePadding;
    private TextView abcLabelThree;
    private String secondarySortType;
    private TextView doneLabelTwo;
    private RadioGroup floorGroup;
    int columnCount;
    private TextView editResourceOption;
    private String selectedSection;
    private TextView searchLabel;
    private RadioGroup sizeGroup;
    private int selectedSizeType;
    TextView secondaryLabel;
    private String searchText;
    private TextView layoutEditText;
    private RadioGroup statusGroup;
    private int lineHeight;
    private TextView headerSubtitle;
    private String cameFrom;
    private LinearLayout bottomBar;
    private RadioGroup notesGroup;
    private int nameButtonHeight;
    private TextView countTextView;
    private RelativeLayout sortSection;
    private LinearLayout fifthSectionLayout;
    /**
     * These flags are explicitly false at construction, the same value Java gives a boolean field
     * by default. The initialisers show the starting state without changing it.
     */
    private boolean isLoaded = false;
    private boolean isViewReady = false;
    boolean gridViewEnabled = false;
    private boolean isPremium = false;
    private boolean spatialViewEnabled = false;
    private boolean isListLoaded = false;
    boolean isBusy = false;
    private boolean refreshPending = false;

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
}
