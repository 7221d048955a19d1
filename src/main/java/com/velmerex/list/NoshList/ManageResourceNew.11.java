package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.OptionListAdapter;
import adapters.ResourceAdapter;
import adapters.ResourceListAdapter;
import analytics.AppLogger;
import com.velmerex.list.NoshList.util.NoshUtils;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.ResourceStore;
import app.waitlist.RoomRatio;
import app.waitlist.RoomRepository;
import app.waitlist.ServerManager;
import app.waitlist.WaitlistEntry;
import app.waitlist2.ListPopup;
import app.waitlist2.PartyPopupView;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ManageResourceNew extends Activity implements ResourceAdapter.OnItemClickListener,
		ResourceAdapter.OnItemLongClickListener, ResourceListAdapter.ItemActionCallback,
		ResourceListAdapter.SelectionCallback, PartyPopupView.ActionCallback {
	
	Context context;
	
	private boolean spatialViewEnabled;
    private boolean gridViewEnabled;
     private TextView headerText;

    private TextView emptyText2;

	private boolean gridInitialized = false;
    long defaultLayoutId;

    private ServerManager layoutHelper;
	boolean isPremium = false;
	private float density;
	private List items;
	private RecyclerView gridView;
	private RecyclerView listView;
	SharedPreferences prefs;
	private ResourceItem selectedResource;
	private ResourceStatus currentFilter;
	private PartyDatabase eventStore;
	private int initialTab;
	private RelativeLayout floorContainer;
	private float defaultZoom;
	private String colorSelection;
	private boolean floorInitialized = false;
	ArrayList labelList;
	private RoomRepository dataSource;
	private int roomCount;

	private RelativeLayout actionPanel;
	
	ImageView editResourceIcon;
	TextView floorLabel,layoutEditText;
	RelativeLayout bottomBar;
	private RadioButton defaultRadio;
	private RadioGroup listGroup;
	private RadioGroup gridGroup;
	private RadioGroup notesGroup;
	private RadioGroup filterGroup;
	private RadioGroup sortRadioGroup;
	private TextView actionButton;
	private BroadcastReceiver receiver;
	int callerMode; // 1 = move, 2/3/4 = assign resource
	

	private WaitlistEntry selectedParty;
	private ArrayList selectedItems;
	private ArrayList selectedIds;
	private ArrayList selectedResources;
	boolean isLoaded = false;

	private ImageButton wifiIcon;
	private Timer refreshTimer;
	private String rankBy;
	private ArrayList enabledItems;
	private ResourceRepository resourceStore;
	private String colorKeyOne;
	/**
	 * Wall-clock milliseconds of the last immediate (non-delayed) refresh; zero until the first
	 * broadcast, so the first one always refreshes at once.
	 */
	private long lastRefreshTime;
	/**
	 * Shared by every view's throttle in the receiver, so a pending refresh for one view also
	 * holds back broadcasts meant for another until the 4 s window has passed.
	 */
	private boolean refreshPending = false;

	int selectedSortType;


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
										refreshLayoutLabel();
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

								final LinearLayout listPanel = (LinearLayout) findViewById(ResourceIds.listPanel);
								final RelativeLayout gridPanel = findViewById(ResourceIds.gridPanel);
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
													clearSelection();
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
														prepareGridView();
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
														
														showTopLayouts();
														refreshLayoutLabel();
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
			showTopLayouts();
			refreshLayoutLabel();
		} else if (gridViewEnabled) {
			prepareGridView();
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
													
													prepareGridView();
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
												
												prepareGridView();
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

}
