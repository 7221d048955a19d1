package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velmerex.list.NoshList.wheelpicker.WheelView;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.adapters.OptionListAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.NameValue;
import app.waitlist.YearInfo;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

import analytics.AppLogger;
import wheeladapters.StringWheelAdapter;

/*
Reservation party list with its sort options.
*/
public class ReservationPartiesList extends Activity implements PartyPopupView.PopupCallback {

	/*Instance for view.*/
	public static ReservationPartiesList instance = null;
	
	private BroadcastReceiver networkReceiver;
	
	SharedPreferences prefs;

	private ImageView callIcon;
	private RadioButton filterAllButton;
	private RadioButton filterWaitingButton;
	private RadioButton filterDeclinedButton;
	private RadioButton filterRemovedButton;

	String clickedDate;
	
	PartyDatabase dialogHelper; // reads and updates stored parties
	
	ListView listView;
	
	private View dialogView;
	
	private YearInfo eventAdapter;
	
	private int columnCount;
	
	private List partyList;
	
	private ReservationAdapter adapter2;
	/*Parties shown in the list.*/
	public List displayedParties; 
	
	private PartyListAdapter adapter3;
	
	String deviceType ;

	Context appContext;
	
	private TextView titleDate;
	private ImageView dateDown;
	private ImageView dateUp;
	private TextView emptyStateText;
	
	private LinearLayout actionLayout;
	private LinearLayout defaultFilterPanel;
	private LinearLayout roomFilterPanel;
	private ImageView defaultCheck;
	private ImageView seatIcon;
	private ImageView roomCheck;
	
	private ImageView declineIcon;
	private ImageView removeIcon;
	private ImageView clearIcon;
	
	private LinearLayout headerLayout;
	private TextView	headerTitle;
	
	private TextView avgTimeText;		// average time label
	private TextView avgTimeSummary;	// average time label
	private int avgTimeIndex;			// selected average time option (1-based)

	private int pendingAction;
	private int pendingCount = 0;
	private boolean hasPendingSync;
	
	final private int phaseFirst;
	final private int phaseFourth;
	
	private SwipeRefreshLayout refreshLayout;

	private RadioGroup filterGroup;
	private RadioGroup orderGroup;
	private String filterType;
	private String selectedName;
	private String selectedTime;
	private boolean roomFilterChecked;
	private boolean durationRulesEnabled;
		
	private PartyPopupView optionsPopup;
	
	private boolean isListView = false;

	/*reserve_main_sorting_type shared preferance*/
	private static final String PREF_RESERVATION_MAIN_SORT_TYPE = "reserve_main_sorting_type";

	/*reserve_sub_sorting_type shared preferance*/
	private static final String PREF_RESERVATION_SUB_SORT_TYPE = "reserve_sub_sorting_type";

	/*reserve_sorting_order_type shared preferance*/
	private static final String PREF_RESERVATION_SORT_ORDER = "reserve_sorting_order_type";
	
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;
	
	private View.OnClickListener prevDayClickListener;
	
	private View.OnClickListener nextDayClickListener;
	
	private View.OnClickListener dateClickListener;
	private View.OnClickListener sortClickListener;
	private View.OnClickListener callClickListener;
	private View.OnClickListener dismissClickListener;

	/*Text adapter for the ETA hour, minute and AM/PM wheels.*/	
	private class DateWheelAdapter extends StringWheelAdapter {
	    
	    String label;
	    String[] items;
	    int selectedIndex;
	    
	    /*Adapter constructor set initial values.*/
	    DateWheelAdapter(final Context context, final String[] items, final String label) {
	        super(context, items);
	        this.label = label;
	        this.items = items;
	        setTextSize(22);
	    }

	    /*Remembers the index of the last requested item.*/
	    @Override
	    public View getItemView(final int index, View cachedView, final ViewGroup parent) {
	        // Holds the last index passed to getItemView. This follows rendering order, not
	        // necessarily the wheel's current item.
	        selectedIndex = index;
	        View view = super.getItemView(index, cachedView, parent);
	        return view;
	    }

	    /*Shows items in the normal typeface.*/
	    @Override
	    protected void styleItemText(final TextView view) {
	        super.styleItemText(view);
	        view.setTypeface(null, Typeface.NORMAL);
	    }
	}
	
	private void loadDayParties() {
		// Marks the day view as active. The broadcast receiver checks this to decide which list to
		// reload.
		pendingAction = 1;
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		GregorianCalendar calendar = new GregorianCalendar(); 
		try {
		 	// If clickedDate does not parse, the calendar keeps the current time and the day
		 	// window starts now.
		 	calendar.setTime(format.parse(clickedDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The window [start, start + 24 h) is half-open, so a party whose ETA is the next midnight
		// belongs only to the next day.
		long start = calendar.getTimeInMillis();
		calendar.add(Calendar.HOUR, 24);
		long endTime = calendar.getTimeInMillis();
		displayedParties = dialogHelper.getServedPartyList(" ETA >=" + start
														+ " and ETA <" + endTime, " sort,ETA  ", "");
		if (eventAdapter == null) {
		    eventAdapter = new YearInfo();
		}
		
		String[] dateArray = clickedDate.split("-");
		// Calendar months are 0-based, so the parsed month is reduced by one. clickedDate must be
		// in yyyy-MM-dd form, or parseInt throws here.
		Calendar cal = new GregorianCalendar(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
		
        eventAdapter.setId(cal.get(GregorianCalendar.DAY_OF_MONTH));
        eventAdapter.setTitle(getMonthName(cal.get(GregorianCalendar.MONTH)));
        // DAY_OF_WEEK runs from 1 to 7. Subtracting one gives the 0-to-6 index passed to
        // NoshUtils.weekdayName.
        eventAdapter.setLabel(NoshUtils.weekdayName(cal.get(Calendar.DAY_OF_WEEK) - 1));
        eventAdapter.setYear(cal.get(GregorianCalendar.YEAR));
        computeWeekdayOffset();
		// Copies the day's parties before setupAdapter drops empty-status entries, so partyList
		// keeps them.
		partyList = new ArrayList(displayedParties);
		if (deviceType.equalsIgnoreCase("Except10InchTablet"))
			setupAdapter(0);
		else
			setupAdapter(1);
	}

	/*Switch between the day's party list (1) and the reservations list.*/
	private void switchView(final int viewImageType) {
	    // Type 1 shows the day list and loads the day's parties. Any other value shows the
	    // reservations layout and loads reservations.
	    if (viewImageType == 1) {
	        if (!deviceType.equalsIgnoreCase("Except10InchTablet")) {
	            FrameLayout listHeader = (FrameLayout) findViewById(ResourceIds.dayListFrame);
	            LinearLayout listHeader2 = (LinearLayout) findViewById(ResourceIds.reservationsLayout);
	            listHeader.setVisibility(View.VISIBLE);
	            headerLayout.setVisibility(View.VISIBLE);
	            listHeader2.setVisibility(View.GONE);
	            dialogView.setVisibility(View.VISIBLE);
	            updateAssignmentLabel();
	        } else {
	            // States 2 and 3 hide the header title. Nothing in this method shows it again.
	            int waitlistState = prefs.getInt("waitlistState", 0);
	            if (waitlistState == 3 || waitlistState == 2)
	                headerTitle.setVisibility(View.INVISIBLE);
	        }
	        loadDayParties();
	    } else {
	        if (!deviceType.equalsIgnoreCase("Except10InchTablet")) {
	            FrameLayout listHeader = (FrameLayout) findViewById(ResourceIds.dayListFrame);
	            LinearLayout listHeader2 = (LinearLayout) findViewById(ResourceIds.reservationsLayout);
	            listHeader.setVisibility(View.GONE);
	            headerLayout.setVisibility(View.GONE);
	            listHeader2.setVisibility(View.VISIBLE);
	            dialogView.setVisibility(View.INVISIBLE);
	        }
	        loadReservationsAsync();
	    }
	}
	
	/*Shows the day list on 10 inch tablets, otherwise restores the radio selection.*/
	private void restoreFilterChecks() {
		if (deviceType.equals("Except10InchTablet"))
			switchView(1);
		else {
			// pendingCount is set before the listener is attached and check() is called, so the
			// listener sees it when check() fires.
			pendingCount = 1;
			orderGroup.setOnCheckedChangeListener(checkedChangeListener);
			if (roomFilterChecked) {
				orderGroup.check(ResourceIds.roomFilterRadio);
			} else {
				orderGroup.check(ResourceIds.defaultFilterRadio);
			}
		}
	}

	
	/*Updates the assignment header label and the status column visibility.*/
	private void updateAssignmentLabel() {
		TextView assignmentTextView = (TextView) findViewById(ResourceIds.assignmentHeader);
		TextView arrivedDeclinedRemovedTextView = (TextView) findViewById(ResourceIds.statusHeader);
		if (prefs.getBoolean("wait_show_assignment", true))
			assignmentTextView.setVisibility(View.VISIBLE);
		else
			assignmentTextView.setVisibility(View.GONE);
		
		// When true, INVISIBLE keeps the column's space. When false, GONE removes it.
		if (prefs.getBoolean("is_status", true))
			arrivedDeclinedRemovedTextView.setVisibility(View.INVISIBLE);
		else
			arrivedDeclinedRemovedTextView.setVisibility(View.GONE);
		// "Assignments", "Tables" and "Staff" map to translations, "custom" uses
		// "label_custom_assignment", and any other value gives an empty label.
		assignmentTextView
				.setText(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments") ? NoshUtils
						.getTranslation("waitlist_header_assign", appContext)
						: prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables") ? NoshUtils
								.getTranslation("tables_option", appContext)
								: prefs.getString("label_assignment", "Assignments")
										.equalsIgnoreCase("Staff") ? NoshUtils.getTranslation("staff_option",
										appContext) : prefs.getString("label_assignment", "Assignments")
										.equalsIgnoreCase("custom") ? prefs.getString("label_custom_assignment",
										"Assignments") : "");
		int waitlistState = prefs.getInt("waitlistState", 0);
	    if (waitlistState == 3 || waitlistState == 2)
	        headerTitle.setVisibility(View.INVISIBLE);
	}

	/*Saves the chosen sort settings and updates the sort label.*/
	private void applySortChoice(ListPopup popup, final boolean triggerRefresh) {
	    // The sub-sort comes from whichever status icon is visible. If neither icon of a pair is
	    // visible, selectedTime keeps its previous value.
	    if (filterType.equalsIgnoreCase("abc")) {
	        selectedTime = "none";
	        selectedName = filterAllButton.isChecked() ? "asc" : "desc";
	    } else if (filterType.equalsIgnoreCase("size")) {
	    	if (declineIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "size_abc";
	    	} else if (removeIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "size_room";
	    	}
	        selectedName = filterWaitingButton.isChecked() ? "asc" : "desc";
	    } else if (filterType.equalsIgnoreCase("room")) {
			if (clearIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "room_abc";
	    	} else if (callIcon.getVisibility() == View.VISIBLE) {
	    		selectedTime = "room_size";
	    	}
	        selectedName = filterDeclinedButton.isChecked() ? "asc" : "desc";
	    }
	    String str;
	    if (filterType.equalsIgnoreCase("abc")) {
	        str = "Abc";
	    } else if (filterType.equalsIgnoreCase("size")) {
	    	str = NoshUtils.getTranslation("resource_grid_size", appContext);
	    	// Example labels: "size" with "size_room" shows the translated size text, then " then
	    	// ", then the room text. "none" or an empty sub-sort falls back to " then ABC".
	    	if (selectedTime.isEmpty() || selectedTime.equalsIgnoreCase("none")) {
	    		str = str+" then ABC";
	    	} else {
	    		if (selectedTime.equalsIgnoreCase("size_abc"))
		    		str = str+" then ABC";
		    	if (selectedTime.equalsIgnoreCase("size_room"))
		    		str = str+" then "+NoshUtils.getTranslation("room_column", appContext);
	    	}
	    } else if (filterType.equalsIgnoreCase("room")) {
	    	str = NoshUtils.getTranslation("room_column", appContext);
	    	if (selectedTime.isEmpty() || selectedTime.equalsIgnoreCase("none")) {
	    		str = str+" then ABC";
	    	} else {
	    		if (selectedTime.equalsIgnoreCase("room_abc"))
			    	str = str+" then ABC";
			    if (selectedTime.equalsIgnoreCase("room_size"))
			    	str = str+" then "+NoshUtils.getTranslation("resource_grid_size", appContext);
	    	}
	    } else {
	    	str = "";
	    }
	    emptyStateText.setText(str);
	    // Each setting is written with its own synchronous commit, so all three are stored before
	    // the refresh below starts.
	    prefs.edit().putString(PREF_RESERVATION_MAIN_SORT_TYPE, filterType).commit();
	    prefs.edit().putString(PREF_RESERVATION_SUB_SORT_TYPE, selectedTime).commit();
	    prefs.edit().putString(PREF_RESERVATION_SORT_ORDER, selectedName).commit();
	    if (triggerRefresh) {
			  loadReservationsAsync();
	    }
	    popup.dismiss();
	}
	
	/*Pushes displayedParties to the current adapter.*/
	private void refreshAdapter() {
		if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
			adapter3.setParties(displayedParties);
			adapter3.notifyDataSetChanged();
		} else {
		if (adapter2 != null) {
			adapter2.updateParties(displayedParties);
			adapter2.notifyDataSetChanged();
		}
		}
	}
	
	/*Removes parties whose status is empty.*/
	private void removeEmptyParties() {
		// Every entry must have a non-null status, or equalsIgnoreCase throws.
		if (displayedParties != null && displayedParties.size() > 0) {
			ArrayList removeList = new ArrayList();
			for (int i = 0; i < displayedParties.size(); i++) {
				WaitlistEntry curItem = (WaitlistEntry)displayedParties.get(i);
				if (curItem.getStatus().equalsIgnoreCase("")) {
					removeList.add(curItem);
				}
			}
			displayedParties.removeAll(removeList);
		}
	}
	
	/*Removes parties whose request id matches the given one.*/
	private void removeByStatus(String partyId) {
		ArrayList removeList = new ArrayList();
		
		int i = 0;
		while (i < displayedParties.size()) {
			WaitlistEntry entry = (WaitlistEntry)displayedParties.get(i);
			// Entries with no request id are never removed.
			if (entry.getPartyRequest() != null && entry.getPartyRequest().length() > 0) {
				if (partyId.equalsIgnoreCase(entry.getPartyRequest())) {
					removeList.add(entry);
				}
			}
			i++;
		}
		
		if (removeList.size() > 0) {
			displayedParties.removeAll(removeList);
		}		
	}
	
	/*Removes the parties matching the given party's request id and updates the adapter.*/
	private void removePartyAndRefresh(WaitlistEntry oldParty) {
		int i;
		ArrayList removeList = new ArrayList();
		for (i = 0; i < displayedParties.size(); i++) {
			WaitlistEntry item = (WaitlistEntry) displayedParties.get(i);
			if (item.getPartyRequest() != null) {
				// oldParty must have a non-null request id.
				if (oldParty.getPartyRequest().equalsIgnoreCase(item.getPartyRequest())) {
					removeList.add(item);
				}
			}
		}
		displayedParties.removeAll(removeList);
		removeEmptyParties();
		// If nothing is left, the screen finishes. The adapter is still notified below.
		if (displayedParties.size() == 0) {
			finish();
		}
		if (deviceType.equalsIgnoreCase("Except10InchTablet"))
			adapter3.notifyDataSetChanged();
		else {
		// Padding is applied only on the non-tablet path, the same as in setupAdapter.
		padPartyList();
		refreshAdapter();
		adapter2.notifyDataSetChanged();
		}
	}
	
	/*Hides the three status icons.*/
	private void hideStatusIcons() {
		defaultCheck.setVisibility(View.INVISIBLE);
		seatIcon.setVisibility(View.INVISIBLE);
		roomCheck.setVisibility(View.INVISIBLE);
	}
	
	/*Hides the action and filter panels.*/
	private void hideActionLayouts() {
		if (defaultFilterPanel != null) 
			defaultFilterPanel.setVisibility(View.GONE);
		if (actionLayout != null)
		actionLayout.setVisibility(View.GONE);
		if (roomFilterPanel != null)
			roomFilterPanel.setVisibility(View.GONE);
	}

	/*Sets or refreshes the list adapter (0: party list, otherwise reservation list).*/
	private void setupAdapter(int viewType) {
		if (viewType == 0) {
			if (adapter3 == null) {
				// Each adapter is created once and then reused with new data.
				adapter3 = new PartyListAdapter(ReservationPartiesList.this, displayedParties, 0);
				listView.setAdapter(adapter3);
			} else {
				adapter3.setParties(displayedParties);
				adapter3.notifyDataSetChanged();
			}
		} else {
	        if (adapter2 == null) {
	            adapter2 = new ReservationAdapter(ReservationPartiesList.this, displayedParties);
	    	    listView.setAdapter(adapter2);
	        } else {
	            adapter2.updateParties(displayedParties);
	            adapter2.notifyDataSetChanged();
	        }

	    }
		// Order matters: reload the lists, drop empty-status parties, pad for non-tablets, then
		// push to the adapter.
		reloadPartyLists();
		
		removeEmptyParties();
		if (!deviceType.equalsIgnoreCase("Except10InchTablet"))
			padPartyList();
	    refreshAdapter();
	    
	}
	
	
	/*Registers the receiver for data, Wi-Fi warning and party resource broadcasts.*/
	private void registerReceivers() {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ImageButton wifi = (ImageButton) findViewById(ResourceIds.wifiWarningButton);
				if (intent.getAction().equalsIgnoreCase("showWarning")) {
					wifi.setVisibility(View.VISIBLE);
					AppLogger.logEvent(appContext, "Wifi Icon", "WIFI icon shown - ReservationPartiesList");
				} else if (intent.getAction().equalsIgnoreCase("hideWarning")) {
					wifi.setVisibility(View.GONE);
					AppLogger.logEvent(appContext, "Wifi Icon", "WIFI icon hidden - ReservationPartiesList");
				} else if (intent.getAction().equalsIgnoreCase("open_party_resource_popup_reserve")) {
					clickSelectedRow();
				} else if (intent.getAction().equalsIgnoreCase(
						"update_party_resource_from_manage_resource_view_reserve")) {
					if (intent.getExtras() != null) {
						WaitlistEntry selectedParty = (WaitlistEntry) intent.getExtras().get("selected_party");
						String resourcesStr = intent.getExtras().getString("new_resource_str");
						// "new_resource_str" must be present in the extras. An empty string gives
						// a one-element list holding "".
						ArrayList resourceArry = new ArrayList(new ArrayList(Arrays.asList(resourcesStr.split(","))));
						applyPartyList(resourceArry, selectedParty);
					}
				} else {
					// Reservations are reloaded only when the list is hidden, the device is not
					// the "Except10InchTablet" type, and the day view was never loaded. Every
					// other case reloads the day's parties.
					if (!listView.isShown() && !deviceType.equals("Except10InchTablet") && pendingAction != 1) {
			                loadReservationsAsync();
			          } else {
			        	  loadDayParties();
			          }
				}
				if (refreshLayout != null)
					refreshLayout.setRefreshing(false);
			}
		};
		
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("data_received_from_server");
		networkFilter.addAction("showWarning");
		networkFilter.addAction("hideWarning");
		networkFilter.addAction("open_party_resource_popup_reserve");
		networkFilter.addAction("update_party_resource_from_manage_resource_view_reserve");
		// From API 33 the receiver is registered on the application context with
		// RECEIVER_NOT_EXPORTED. Unregistering must therefore use the same context.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(getApplicationContext(), networkReceiver, networkFilter, null, null,
					ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(networkReceiver, networkFilter);
        }
	}
	
	/*Shows the average time list popup.*/
	private void showAvgTimePopup(final View parent) {
		final ListPopup popup;

		ArrayList options = new ArrayList();
		NoshUtils.fillWaitEstimateOptions(options, appContext);
		// avgTimeIndex is 1-based, while the adapter wants a 0-based row.
		int selectedIndex = avgTimeIndex - 1;

		OptionListAdapter optionsAdapter = new OptionListAdapter(appContext, options, selectedIndex, "");
		popup = ListPopup.create(appContext, LayoutIds.avgTimePopup, 0, "");
		popup.list.setAdapter(optionsAdapter);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		popup.configure(NoshUtils.getTranslation("cal_view_avg_time_occupied", appContext), 300, 0, false);
		popup.show(parent);
		popup.setDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.cleanup();
			}
		});
		popup.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
				// (position + 1) * 30 / 30 is just position + 1, so the stored "avg_time" is the
				// 1-based option number. For example, tapping row 3 stores 4, which the switch
				// below shows as "30 min".
				int duration = (position + 1) * 30 / 30;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("avg_time", duration);
				editor.apply();
				avgTimeIndex = duration;
				String timeStr = "";
				switch (avgTimeIndex) {
				case 1 : 
					timeStr = "5 min";
					break;
				case 2 : 
					timeStr = "10 min";
					break;
				case 3 : 
					timeStr = "15 min";
					break;
				case 4 : 
					timeStr = "30 min";
					break;
				case 5 : 
					timeStr = "45 min";
					break;
				case 6 : 
					timeStr = "1 hr";
					break;
				case 7 : 
					timeStr = "1 hr 30 min";
					break;
				case 8 : 
					timeStr = "2 hr";
					break;
				case 9 : 
					timeStr = "2 hr 30 min";
					break;
				case 10 : 
					timeStr = "3 hr";
					break;
				case 11 : 
					timeStr = "3 hr 30 min";
					break;
				case 12 : 
					timeStr = "4 hr";
					break;
				case 13 : 
					timeStr = "4 hr 30 min";
					break;
				case 14 : 
					timeStr = "5 hr";
					break;
				}
				// The English units are swapped for translations. For example, "1 hr 30 min"
				// becomes the translated hour and minute words.
				timeStr = timeStr.replace(" min", " "+NoshUtils.getTranslation("app_min", ReservationPartiesList.this)).replace(" hr", " "+NoshUtils.getTranslation("app_hr", appContext));
				avgTimeText.setText(timeStr);
				avgTimeSummary.setText(timeStr);
				loadReservationsAsync();
				if (optionsPopup != null && optionsPopup.isShown()) {
					optionsPopup.setExpanded(true);
				}
				popup.dismiss();
			}
		});
		// When the selected option is past the fourth row, the list scrolls so it sits near the
		// middle. For example, selectedIndex 7 scrolls to row 4. Indexes 0 to 3 keep the list at
		// the top.
		int half = 3;
		if (selectedIndex > half)
			popup.list.setSelection(selectedIndex - half);
		
	}
	
	/*Shows the ETA picker for a party, preset to its current ETA.*/
	private void showEtaPicker(View parent, WaitlistEntry party, String type) {
		ListPopup popup = ListPopup.create(appContext, LayoutIds.etaPickerPopup, 0, "");

		String[] hours = appContext.getResources().getStringArray(ArrayRes.etaHours);
		String[] minutes = appContext.getResources().getStringArray(ArrayRes.etaMinutes);
		String[] ampm = appContext.getResources().getStringArray(ArrayRes.etaAmPm);
		
		Locale locale = Locale.US;
		
		 // Start date for the day wheel
        Calendar calendar = Calendar.getInstance(locale);
             
        WheelView month = (WheelView) popup.contentView.findViewById(ResourceIds.etaDayWheel);
        WheelView hour = (WheelView) popup.contentView.findViewById(ResourceIds.etaHourWheel);
        WheelView min = (WheelView) popup.contentView.findViewById(ResourceIds.etaMinuteWheel);
        WheelView ampmWheel = (WheelView) popup.contentView.findViewById(ResourceIds.etaAmPmWheel);
		month.setViewAdapter(new DayAdapter(appContext, calendar));
		hour.setViewAdapter(new DateWheelAdapter(appContext, hours, hours[0]));
		min.setViewAdapter(new DateWheelAdapter(appContext, minutes, minutes[0]));
		ampmWheel.setViewAdapter(new DateWheelAdapter(appContext, ampm, ampm[0]));
		popup.configure(NoshUtils.getTranslation("waitlist_eta_section_header", appContext), 0, 220, false);
				
		final TextView doneButton;
		doneButton = (TextView) popup.contentView.findViewById(ResourceIds.doneButton);
		Date eta = party.getEstimatedArrivalTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(party.getEstimatedArrivalTime());
		int monthV = cal.get(Calendar.MONTH);
		int dayV = cal.get(Calendar.DAY_OF_MONTH);
		int weekday = (cal.get(Calendar.DAY_OF_WEEK)) - 1;
		int yearV = cal.get(Calendar.YEAR);
		
		String dateStr = NoshUtils.monthName(monthV)+" "+dayV;
		
		// The "hh" pattern gives 1 to 12, the same range as the hour wheel values. The AM/PM text
		// is matched separately below.
		int hourV = Integer.parseInt(new SimpleDateFormat("hh", locale).format(eta));
		int minV = cal.get(Calendar.MINUTE);		
		String amPm = new SimpleDateFormat("aa", locale).format(eta);
		
		
		for (int i = 0; i < hours.length; i++) {
			if (hourV == Integer.valueOf(hours[i])) {
				hour.setCurrentItem(i);
				break;
			}
		}
		
		// Select the matching minute, or the one just below it
		for (int i = 0; i < minutes.length; i++) {
			// This test does not depend on i, so when it holds it fires on the first pass and
			// selects item 0.
			if (minV > Integer.valueOf(minutes[minutes.length-1])) {
				min.setCurrentItem(i);
				break;
			}
			if (minV == Integer.valueOf(minutes[i])) {
				min.setCurrentItem(i);
				break;
			} 
			// Picks the option just below the ETA minute. For example, with options 00, 15, 30, 45
			// and minute 20, the item for 15 is chosen.
			if (minV < Integer.valueOf(minutes[i])) {
				min.setCurrentItem(i-1);
				break;
			} 
			
		}
		
		for (int i = 0; i < ampm.length; i++) {
			if (amPm.equalsIgnoreCase(ampm[i])) {
				ampmWheel.setCurrentItem(i);
				break;
			}
		}
		
		DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
		// Finds how many days from today carry the ETA's "MMM d" label, and uses that count as the
		// day wheel position. The year is not compared. An ETA before today, or more than 364 days
		// ahead, leaves the wheel unchanged. A match needs NoshUtils.monthName to give the same
		// text as the US "MMM" pattern.
		for (int i = 0 ; i < 365; i++) {
			Calendar newCal = (Calendar) Calendar.getInstance().clone();
			newCal.add(Calendar.DAY_OF_YEAR, i);
			String date = format.format(newCal.getTime());
			if (date.equalsIgnoreCase(dateStr)) {
				month.setCurrentItem(i);
				break;
			}
		}
		if (doneButton != null) {
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setText(NoshUtils.getTranslation("action_done", this));
			doneButton.setOnClickListener(v -> {
				// Build the new ETA from the day, hour, minute and AM/PM wheels
				Calendar newEta = Calendar.getInstance();
				// Day wheel item i means today plus i days. This matches the 365-day search that
				// preset the wheel.
				newEta.add(Calendar.DAY_OF_YEAR, month.getCurrentItem());
				// The hour strings are taken modulo 12 so that "12" becomes 0. PM then adds 12, so
				// 12 AM gives hour 0, 12 PM gives 12, and 3 PM gives 15.
				int newHour = Integer.parseInt(hours[hour.getCurrentItem()]) % 12;
				if (ampm[ampmWheel.getCurrentItem()].equalsIgnoreCase("PM")) {
					newHour += 12;
				}
				newEta.set(Calendar.HOUR_OF_DAY, newHour);
				newEta.set(Calendar.MINUTE, Integer.parseInt(minutes[min.getCurrentItem()]));
				// Seconds and milliseconds are cleared so the new ETA falls exactly on the chosen
				// minute.
				newEta.set(Calendar.SECOND, 0);
				newEta.set(Calendar.MILLISECOND, 0);
				saveNewEta(popup, newEta.getTime(), party);
			});
		} 		
		popup.show(parent);
		popup.setDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.cleanup();
			}
		});
	}
		
	/*Saves the new ETA for the party and posts the edit to the server.*/
	final void saveNewEta(final ListPopup popup, final Date newDate, final WaitlistEntry entry) {
		entry.setEstimatedArrivalTime(newDate);
		// updatedAt is set before serializing, so the posted edit carries the new time. The local
		// database is updated before the request is sent.
		entry.setUpdatedAt(new Date());
		dialogHelper.updateParty(entry);
		PostRequest pRequest = new PostRequest(appContext,
				dialogHelper.serializeParty(entry, false), false,
				PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
		List parameters;
		parameters = pRequest.getParameters();
		// party_id is appended to the serialized party fields so the edit targets this entry.
		NameValue nv = new NameValue("party_id", entry.getEntryId());
		parameters.add(nv);
		pRequest.setParameters(parameters);
		pRequest.setObjectId(entry.getEntryId());
		pRequest.setRestaurantData(true);
		AppLogger.logEvent(appContext, "Edit Party API call While Calendar time change", "AT:- Calender time change daily calender view [" + pRequest.getParameters() + "]");
		PostRequestStore requestStore = new PostRequestStore(appContext);
		requestStore.sendRequest(pRequest);
		reloadCalendar();
		loadReservationsAsync();
		popup.dismiss();	
	}
	
	/*Opens the party details screen to edit the party.*/
	public void openAddParty(WaitlistEntry party) {
		// Waiting parties use request code 12 and all others use 15. Both launches go through
		// appContext cast to an Activity.
		if (party.getStatus().equals("waiting")) {
			Intent intent = new Intent(this, PartyDetailsFinal.class);
			intent.putExtra("party", party);
			intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
			((Activity) appContext).startActivityForResult(intent, 12);
		} else {
			Intent intent = new Intent(appContext,PartyDetailsFinal.class);
			intent.putExtra("party", party);
			intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
			((Activity) appContext).startActivityForResult(intent, 15);
		}
		reloadCalendar();
	}
}
