package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.ItemSelectionDialog;
import app.adapters.OptionListAdapter;
import app.adapters.ScheduleAdapter;
import analytics.AppLogger;
import app.waitlist.NamedRecord;
import data.PreferencesHelper;
import app.waitlist.ResourceItem;
import data.ResourceRecord;
import data.ResourceSummary;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import com.velmerex.list.NoshList.settings.RoomsSettings;
import com.velmerex.list.NoshList.util.AppUtils;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;
import java.util.List;

public class ManageResourceNew extends Activity implements
		ScheduleAdapter.OnItemClickListener,ScheduleAdapter.OnItemLongClickListener, ItemSelectionDialog.ItemSelectionListener,ItemSelectionDialog.ItemActionListener, PartyPopupView.ItemActionCallback{

	/**
	 * Each startActivityForResult call uses its own request code, so returning results can be told
	 * apart.
	 */
	private static final int RC_BACK = 21;
	private static final int RC_BACK_RESORVATION = 9;
	private static final int RC_ADD_SETTINGS = 106;

	private RecyclerView listView;
	private RecyclerView gridView;
	private RelativeLayout bottomPanel;


	private Handler handler;


	private TextView headerText;
	ArrayList labelList;
	private TextView assignmentView;
	private String assignmentLabel;
	private String selectedName;
	private int roomCount = 0;

	private TextView emptyText2;
	private TextView notesLabel;
	private RadioGroup listGroup;
	private RadioGroup gridGroup;
	private RadioGroup floorGroup;
	private RadioGroup filterGroup;

	SharedPreferences prefs;

	private boolean gridViewEnabled;
	private boolean spatialViewEnabled;
	private boolean isListLoaded = false;
	private boolean gridInitialized = false;
	private boolean floorInitialized = false;

	private List items;

	/* Hint PopUp */
	private PopupWindow hintPopup;

	private Runnable dismissRunnable;

	private TextView countText;
	TextView hintView;
	private ImageButton wifiIcon;

	TextView floorLabel, layoutEditText;

	/* Spatial Layout */
	private ZoomLayout zoomLayout;
	private RelativeLayout floorContainer;
	Context context;
	private ResourceItem selectedResource;

	long defaultLayoutId;
	private float density;
	private float defaultZoom;

	private RadioButton defaultRadio;

	private ImageButton actionButton2;

	private TextView emptyText;

	private RadioGroup sortRadioGroup;
	int callerMode;

	private ArrayList selectedIds;

	private ArrayList items_selected;
	private View selectedView;

	private ResourceSummary summary;
	private ResourceRecord record;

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
				assignmentLabel = AppUtils.getTranslation("waitlist_header_assign", context);
			}else if (prefs.getString("label_assignment","Assignments").equalsIgnoreCase("Tables")) {
				assignmentLabel = AppUtils.getTranslation("tables_option", context);
			}else if(prefs.getString("label_assignment","Assignments").equalsIgnoreCase("Staff")){
				assignmentLabel = AppUtils.getTranslation("staff_option", context);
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
					String gridTxt = AppUtils.getTranslation("resource_toggle_grid", context);
					// Each option falls back to an English label when no translation exists.
					list.add(gridTxt.isEmpty() ? "Grid" : gridTxt);

					String listTxt = AppUtils.getTranslation("resource_toggle_list", context);
					list.add(listTxt.isEmpty() ? "List" : listTxt);

					String floorTxt = AppUtils.getTranslation("navigation_floor", context);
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
					listPopup.showBelow(v);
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

									String gridLabel = AppUtils.getTranslation("resource_toggle_grid", context);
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

									String listLabel = AppUtils.getTranslation("resource_toggle_list", context);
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
												.setPositiveButton(AppUtils.getTranslation("toggle_no",context), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (floorInitialized==true) {
															defaultZoom = zoomLayout.getZoom();
															prefs.edit().putFloat("default_zoom_level", zoomLayout.getZoom()).apply();
														}
													}
												})
												.setNegativeButton(AppUtils.getTranslation("toggle_yes",context), new DialogInterface.OnClickListener() {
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
										showTopLayouts();
										promptAddRoom();
										String rawFloor = AppUtils.getTranslation("navigation_floor", context);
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
											showTopLayouts();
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
				String rawFloor = AppUtils.getTranslation("navigation_floor", context);
				String floorText = rawFloor.isEmpty() ? "Floor" : rawFloor;
				countText.setText(floorText);

				floorLabel.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);

				gridContainer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);

				layoutEditText.setVisibility(View.VISIBLE);

			} else if (gridViewEnabled) {

				String rawGrid = AppUtils.getTranslation("resource_toggle_grid", context);
				String gridLabel = rawGrid.isEmpty() ? "Grid" : rawGrid;
				countText.setText(gridLabel);

				floorLabel.setVisibility(View.GONE);
				listContainer.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);

				gridContainer.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);

				layoutEditText.setVisibility(View.VISIBLE);

			} else {

				String rawList = AppUtils.getTranslation("resource_toggle_list", context);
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
				floorText = AppUtils.getTranslation("sort_none", context);
			} else {
				floorText = "";
				for (NamedRecord auxId : (ArrayList<NamedRecord>) labelList) {
				    if(auxId.getId() == defaultLayoutId) {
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
					list.add(AppUtils.getTranslation("sort_none", context));
					for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
						list.add(name.getName());
					}

					// Preferences are fetched again each time the dropdown opens.
					prefs = PreferencesHelper.getPreferences(context);
					long defaultLayout = prefs.getLong("default_layout", 0);

					// Calculate default position
					int defaultPosition = 0;
					// Finds the row of the saved layout. For example, with labelList [A id 5, B id
					// 9] and default_layout 9, the result is 2. An id that is not found leaves row
					// 0.
					if (defaultLayout > 0) {
						int counter = 1;

						for (NamedRecord name : (ArrayList<NamedRecord>) labelList) {
							if (name.getId() == defaultLayout) {
								defaultPosition = counter;
							}
							counter = counter + 1;
						}
					}

					final OptionListAdapter adapter = new OptionListAdapter(context, list, defaultPosition, "");
					final ListPopup listPopup = ListPopup.create(context, LayoutIds.popup_option_list, 0, "");

					listPopup.listView.setAdapter(adapter);
					listPopup.configure(
							AppUtils.getTranslation("resource_grid_layout", context),
							275,
							0,
							false
					);

					listPopup.showBelow(v);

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
									defaultLayoutId = name.getId();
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
										AppUtils.getTranslation("sort_none", context)
								);

								if (hintView != null) {
									hintView.setText(
											AppUtils.getTranslation("sort_none", context)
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
									if (name.getId() == defaultLayoutId) {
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
							// The size test reads selectedIds but the loop reads items_selected,
							// so the two lists have to be kept in step.
							if (selectedIds.size() > 0) {
								StringBuilder objectToString=new StringBuilder();
								for(ResourceItem ci: (ArrayList<ResourceItem>) items_selected){
									// A comma goes only between entries, never before the first
									// one.
									if(!objectToString.toString().isEmpty()){
										objectToString.append(",");
									}
									objectToString.append(ci.getTableNumber());
								}
								add_wait_list.putExtra("ReservationTableNumber", objectToString.toString());

							} else {
								add_wait_list.putExtra("ReservationTableNumber", selectedResource.getTableNumber());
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
				AppUtils.showMessage(AppUtils.getTranslation("no_network_connection", context), context);
			}
		});
		
		/*Check network connectivity*/
		if(!AppUtils.isNetworkConnected(context)){
			wifiIcon.setVisibility(View.VISIBLE);
			AppLogger.i(context, "Wifi Icon", "WIFI icon shown - ManageResource");
			CommonListApp.setFailedCallCount(2);
			CommonListApp.updateConnectivity(true, context);
		}else{
			// Run on background thread
			new Thread() {
				public void run() {
					if(!AppUtils.isInternetAvailable()){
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

}
