package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velmerex.list.NoshList.helperClasses.tableFixHeaders.TableFixHeaders;

import app.adapters.PartyGridAdapter;
import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.WaitlistEntry;
import app.waitlist.YearInfo;
import app.waitlist2.BaseListener;
import app.waitlist2.PartyPopupView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Screen listing the parties of reservations.
public class ReservationPartiesList extends Activity implements PartyPopupView.Listener {

  /**
   * Request code for the details screen when a waiting party is tapped, so the result can be told
   * apart from the seated flow.
   */
  private static final int REQUEST_CODE_PARTY_DETAILS_WAITING = 12;
  /**
   * Request code for the details screen when the party is seated or removed, and on the
   * non-"Except10InchTablet" path for every status except waiting, pending and declined.
   */
  private static final int REQUEST_CODE_PARTY_DETAILS_SEATED = 15;
  private WaitlistEntry partyModel;
  private String selectedTime;

  String clickedDate;
  public List displayedParties;
  private List partyList;
  private ArrayList pendingFilterList;
  /**
   * Each row's tag must be a Hashtable holding the WaitlistEntry under "party". A row without one
   * does nothing. The tapped entry stays in partyModel after the tap.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> av, View view, int index, long id) {
      // The device type must not be null here, because it is dereferenced before the comparison.
      // The match ignores case.
      if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
        Hashtable<String, Object> tag = (Hashtable<String, Object>) view.getTag();

        partyModel = (WaitlistEntry)tag.get("party");
        // different behavior based on the status
        if (partyModel != null) {

          // Pending and declined parties get a context menu instead of the details screen.
          if (partyModel.getStatus().equals("pending")) {
            // The list must be registered for context menus before openContextMenu, or no menu is
            // built for the tapped row.
            registerForContextMenu(av);
            openContextMenu(view);
          } else if (partyModel.getStatus().equals("declined")) {
            registerForContextMenu(av);
            openContextMenu(view);
          } else {

            // The extra's key and value are the same string, "EditPartyOfReservation".
            Intent intent = new Intent(ReservationPartiesList.this, PartyDetailsFinal.class);
            intent.putExtra("party", partyModel);
            intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");

            // In this branch, waiting uses code 12, while seated and removed use code 15.
            if (partyModel.getStatus().equals("waiting")) {
              startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_WAITING);
            } else if (partyModel.getStatus().equals("seated") || partyModel.getStatus().equals("removed")) {
              startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_SEATED);
            }
          }
        }

      } else {
        Hashtable<String, Object> tag = (Hashtable<String, Object>) view.getTag();
        partyModel = (WaitlistEntry) tag.get("party");
        // different behavior based on the status
        if (partyModel != null) {
          // Switching on a String throws NullPointerException if getStatus() returns null, so
          // every listed entry needs a status.
          switch (partyModel.getStatus()) {
            case "waiting": {
              // The intent is started through appContext, which must be an Activity, or the cast
              // below throws ClassCastException.
              Intent intent = new Intent(appContext, PartyDetailsFinal.class);
              intent.putExtra("party", partyModel);
              intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
              ((Activity) appContext).startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_WAITING);
            }
            break;
            // Pending and declined behave the same as on the other device path.
            case "pending":
              registerForContextMenu(av);
              openContextMenu(view);
              break;
            case "declined":
              registerForContextMenu(av);
              openContextMenu(view);
              break;
            // Every status other than waiting, pending and declined lands here, including any
            // unknown value. All of them open details with the seated request code.
            default: {
              Intent intent = new Intent(appContext, PartyDetailsFinal.class);
              intent.putExtra("party", partyModel);
              intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
              ((Activity) appContext).startActivityForResult(intent, REQUEST_CODE_PARTY_DETAILS_SEATED);
            }
            break;
          }
        }
      }
    }
  };
  String deviceType;
  public static ReservationPartiesList instance;
  private boolean isListView;
  private PartyGridAdapter adapter;
  private PartyListAdapter adapter3;
  private ReservationAdapter adapter2;
  private YearInfo eventAdapter;
  private LinearLayout listContainer;
  private LinearLayout calendarContainer;
  private RelativeLayout rootLayout;
  private LinearLayout actionLayout;
  private TableLayout calendarTable;
  private TextView emptyStateText;
  private View footerView;
  private int columnCount;
  private ListView listView;
  private Animation slideOutAnimation;
  private Animation slideInAnimation;
  private View dialogView;
  private PartyPopupView optionsPopup;
  private int clickedIndex;
  private LinearLayout headerLayout;
  private TextView headerText;
  private TextView headerTitle;
  private TableFixHeaders tableView;
  private TextView dateLabel;
  private ImageView backIcon;
  private ImageView callIcon;
  private ImageView clearIcon;
  private ImageView removeIcon;
  private int pendingAction;
  private SimpleDateFormat isoDateFormat;
  private SimpleDateFormat dayFormat;
  private SimpleDateFormat fullDateFormat;
  private SimpleDateFormat monthFormat;
  private SimpleDateFormat weekdayFormat;
  private SimpleDateFormat fullDateFormat2;

  /**
   * These are final, so every constructor must assign each of them exactly once.
   */
  private final int phaseFirst;
  private final int phaseSecond;
  private final int phaseThird;
  private final int phaseFourth;
  private View.OnClickListener sortClickListener;
  private SwipeRefreshLayout refreshLayout;
  private ArrayList reservationItems;
  private View.OnClickListener callClickListener;
  private View.OnClickListener dismissClickListener;
  private String selectedName;
  private View.OnClickListener prevDayClickListener;
  private View.OnClickListener nextDayClickListener;
  private View.OnClickListener dateClickListener;
  private LinearLayout roomFilterPanel;
  private TextView orderSizeText;
  private TextView filterButton;
  private TextView roomColumnText;
  private TextView avgTimeText;
  private TextView noteLabel;
  private TextView errorText;
  private ImageView roomCheck;
  private ImageView clearNoteIcon;
  private ImageView defaultCheck;
  private RadioGroup firstSortGroup;
  private RadioGroup secondSortGroup;
  private RadioGroup thirdSortGroup;
  private LinearLayout defaultFilterPanel;
  private TextView sizeHeaderText;
  private TextView avgTimeSummary;
  private BaseListener tableSection;
  private BaseListener pendingSection;
  private BaseListener pendingAdapter;
  private TextView sortAbcText;
  private TextView sortAbcHeaderText;
  PartyRequestStore cacheManager;
  private int pendingCount;
  private PartyDatabase dialogHelper;
  private BaseListener declinedAdapter;
  private ArrayList blockedTimes;
  private ArrayList tableNameList;
  private ArrayList pendingParties;
  private ArrayList filteredItems;
  private ArrayList sectionItems;
  SharedPreferences prefs;
  Context appContext;
  private BroadcastReceiver networkReceiver;
  private RadioButton filterPendingButton;
  private RadioButton filterSeatedButton;
  private RadioButton filterDeclinedButton;
  private RadioButton filterAllButton;
  private RadioButton filterWaitingButton;
  private RadioButton filterRemovedButton;
  private ImageView clearIcon2;
  private String filterType;
  private String startTime;
  private String endTime;
  private String searchText;
  private String sortOrder;
  private int avgTimeIndex;
  private int selectedPosition;
  private int partyCount;
  boolean hasResources;
  private boolean hasPendingSync;
  private boolean durationRulesEnabled;
  private RadioGroup orderGroup;
  private TextView tableHeader;
  private boolean forceListView;
  private TextView searchHint;
  private TextView partyCountText;
  private TextView waitTimeText;
  private TextView statusText;
  boolean calendarView;
  private boolean filterEnabled;
  private boolean isRefreshing;
  private boolean isFirstLoad;
  private ImageView calendarIcon;
  private RelativeLayout headerPanel;
  private RelativeLayout footerPanel;
  private RelativeLayout searchPanel;
  private RelativeLayout filterPanel;
  private RelativeLayout sortPanel;
  private RelativeLayout calendarPanel;
  private RelativeLayout progressPanel;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;

}
