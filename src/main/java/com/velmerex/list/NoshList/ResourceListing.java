/*
 * Shows a centered dialog listing resources so the user can choose which ones are allocated to the
 * waitlist party passed in the "passParty" extra. onCreate builds three parallel sort lists and
 * resolves the stored sort type through applySortType. It then calls populateList, which needs
 * sortKey to be set and loads the rows in that order. The chosen resource IDs live in the static
 * NoshUtils.pendingRequests list, which each load seeds from the party's current allocation and
 * row taps toggle. Done copies that list into the party, saves it and queues a server edit for
 * waiting parties, then broadcasts. Close and the grid or floor button leave without saving.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.ResultListAdapter;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.OptionListAdapter;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceListing extends Activity {
	
	private Context context;
	private SharedPreferences preferences;

	private String closeLabel;
	private String doneLabel;
	private ResultListAdapter adapter;
	/**
	 * Rows in display order; click positions from the list view index straight into it.
	 */
	private ArrayList resources;
	private ListView listView;
	private WaitlistEntry party;
	private TextView sortView;
	private String sortKey;
	private String sortLabel;
	/**
	 * Parallel lists indexed by sort type: sortKeys feeds the query, sortLabels the popup options
	 * and sortHeaders the text shown in sortView.
	 */
	private ArrayList sortKeys;
	private ArrayList sortLabels;
	private ArrayList sortHeaders;
	/**
	 * Allocation the party had when the dialog opened; every load restarts the pending selection
	 * from it.
	 */
	private ArrayList selectedIds;
	private long defaultLayout;

	/**
	 * Turns a stored sort type into sortKey and sortLabel. 100 is the value read when no sort has
	 * been saved, and it maps to type 1, "time". Example: a stored 7 with no default layout, where
	 * only indices 0 to 5 exist, falls back to 1 rather than reading past the lists.
	 */
	private void applySortType(int type) {
        if (type == 100) {
            type = 1;
        }
        // Section sorts (index 6 and up) exist only when a default layout is set
        if (preferences.getLong("default_layout", 0) <= 0 && type >= 6) {
            type = 1;
        }
        sortKey = (String) sortKeys.get(type);
        sortLabel = (String) sortHeaders.get(type);
        if (sortView != null) {
            sortView.setText(sortLabel);
        }
    }

	private void populateList(final String closeTitle, final String doneTitle) {

		ResourceRepository resourceDao = new ResourceRepository(context);
		// Loads resource summaries ordered by the current sortKey for the default layout.
		resources = resourceDao.querySummaries(sortKey, defaultLayout, "name", "asc", "", 0).getPrimary();
		
		// IDs in row order, so a resource ID can be turned back into a list position.
		ArrayList allResourceIds = new ArrayList();
		
		for (ResourceItem resource : (ArrayList<ResourceItem>) resources) {
			allResourceIds.add(resource.getResourceId());
		}

		// Each load starts a fresh shared selection from the party's saved allocation, so toggles
		// made before a re-sort are dropped.
		NoshUtils.pendingRequests = new ArrayList<>();
		NoshUtils.pendingRequests.clear();
		if (selectedIds != null && selectedIds.size() > 0) {
			NoshUtils.pendingRequests.addAll(selectedIds);
		}
		
		adapter = new ResultListAdapter(resources, context);
		// connecting the adapter to the listview
		listView.setAdapter(adapter);
		
		if (NoshUtils.pendingRequests.size() > 0) {
			// Scrolls so the first preselected resource sits three rows below the top. For
			// example, at position 10 the list starts at row 7. Positions 0 to 3, or -1 when the
			// ID is not listed, leave the list at the top.
			int position = allResourceIds.indexOf(NoshUtils.pendingRequests.get(0));
			if (position > 3) {
				listView.setSelection(position-3);
			}
		}
		
		// simple tap to toggle selection
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A row has two states, an unselected text and a gray selected layout; a tap flips
				// both and also the ID's membership in pendingRequests.
				if (view != null) {
				
					TextView selectText = (TextView)view.findViewById(ResourceIds.rowUnselectedText);
					LinearLayout selectLayout = (LinearLayout)view.findViewById(ResourceIds.rowSelectedLayout);
	
					ResourceItem item = (ResourceItem)resources.get(position);
					
					if (NoshUtils.pendingRequests.contains(item.getResourceId())) {
						NoshUtils.pendingRequests.remove(item.getResourceId());
						selectLayout.setBackgroundColor(Color.WHITE);
						selectLayout.setVisibility(View.GONE);
						selectText.setVisibility(View.VISIBLE);
					}
					else {
						selectLayout.setBackgroundColor(Color.GRAY);
						selectText.setVisibility(View.GONE);
						selectLayout.setVisibility(View.VISIBLE);
						NoshUtils.pendingRequests.add(item.getResourceId());
					}
				}
				// Runs after every click, including one that arrives with no view and so changes
				// nothing.
				adapter.notifyDataSetChanged();
			}

		});

		TextView txtDone = (TextView) findViewById(ResourceIds.doneButton);
		if (txtDone != null) {
			txtDone.setVisibility(View.VISIBLE);
			txtDone.setText(doneTitle);
			txtDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the shared pending list itself to the party, then saves and broadcasts
					// before closing.
					party.setResourcesAllocated(NoshUtils.pendingRequests);

					updateWaitingParty(party);
					
					NoshUtils.sendDataReceivedBroadcast(context);

					finish();
				}

			});
		}

		// Close finishes without touching the party, so its allocation stays as it was.
		TextView btnClose = (TextView) findViewById(ResourceIds.closeButton);
		if (btnClose != null) {
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setText(closeTitle);
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}

		// Replays a click for each already-allocated row, passing the child view at that index.
		// getChildAt returns null when no child is laid out there, and the listener then only
		// refreshes the adapter.
		for (int index=0; index<resources.size(); index++) {
			ResourceItem item = (ResourceItem)resources.get(index);
			if (selectedIds != null && selectedIds.contains(item.getResourceId())) {
				listView.performItemClick(listView.getChildAt(index),  index, listView.getAdapter().getItemId(index));
			}
		}
	}
	
	/**
	 * Builds a queued edit request for the party. It holds the update parameters plus party_id, is
	 * posted to "api/v2/editparty" in the preparing state and is tagged with the party's ID as its
	 * object ID.
	 */
	private PostRequest buildEditPartyRequest(WaitlistEntry party) {
		
		PartyDatabase database = new PartyDatabase(context);
		
		List parameters = database.buildUpdateParams(party, false);

		PostRequest request = new PostRequest(context, parameters, 
				 false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
		
		// Reads the parameters back from the request before adding party_id, then sets them again
		// so the request holds the extended list.
		parameters = request.getParameters();
		
		parameters.add(new NameValue("party_id", party.getEntryId()));
		
		request.setParameters(parameters);
		
		request.setObjectId(party.getEntryId());
		request.setRestaurantData(true);
		
		return request;
	}
	
	private void updateWaitingParty(WaitlistEntry party) {
		
		// Only parties with status "waiting" are saved; for any other status Done just broadcasts
		// and closes.
		if(!party.getStatus().equals("waiting")) {
			return;
		}
		
		PartyDatabase database = new PartyDatabase(context);
    	PostRequestStore store = new PostRequestStore(context);

		// Stamps the change time before the request and the local update are built from the party.
		party.setModifiedDate(new Date());
		
		// Resource assignments are written separately only for pro accounts.
		boolean isPro = preferences.getBoolean("is_pro", false);
		if (isPro) {
			database.saveResourceAssignments(party);
		}

		// The request is built before the local update and sent after it, through the request
		// store.
		PostRequest request = buildEditPartyRequest(party);
		
		database.updatePartyDetails(party);
		
		store.sendRequest(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside the dialog does not close it.
		setFinishOnTouchOutside(false);
		setContentView(LayoutIds.resourceListing);

        this.context = this;
        preferences = NoshListDatabaseHelper.getPreferences(this);
		
		Bundle extras = getIntent().getExtras();
		// Without a passParty extra, party and selectedIds stay null and the list starts with
		// nothing selected.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("passParty")) {
	        // save reference to party
	        party = (WaitlistEntry)extras.getSerializable("passParty");
	        if (party != null) {
	        	selectedIds = party.getResourcesAllocated();
	        }
		}
		
		defaultLayout = preferences.getLong("default_layout", 0);
		
		sortView = (TextView)findViewById(ResourceIds.sortText);
		listView = (ListView)findViewById(ResourceIds.resourceList);
		
		// The first six sort types (indices 0 to 5) are always added. Two section sorts are
		// appended as 6 and 7 only when a default layout is set, which matches the check in
		// applySortType.
		sortLabels = new ArrayList<>();
		sortKeys = new ArrayList<>();
		sortHeaders = new ArrayList<>();
		
		sortLabels.add(NoshUtils.getTranslation("sort_abc", context));
		sortKeys.add("abc");
		sortHeaders.add(NoshUtils.getTranslation("sort_abc", context));
		
		sortLabels.add(NoshUtils.getTranslation("sort_time", context));
		sortKeys.add("time");
		sortHeaders.add(NoshUtils.getTranslation("sort_time", context));
		
		sortLabels.add(NoshUtils.getTranslation("sort_size_abc", context));
		sortKeys.add("sizeabc");
		sortHeaders.add(NoshUtils.getTranslation("waitlist_header_size", context));
		
		sortLabels.add(NoshUtils.getTranslation("sort_size_time", context));
		sortKeys.add("sizetime");
		sortHeaders.add(NoshUtils.getTranslation("waitlist_header_size", context));
		
		sortLabels.add(NoshUtils.getTranslation("sort_status_abc", context));
		sortKeys.add("statusabc");
		sortHeaders.add(NoshUtils.getTranslation("waitlist_header_status", context));
		
		sortLabels.add(NoshUtils.getTranslation("sort_status_time", context));
		sortKeys.add("statustime");
		sortHeaders.add(NoshUtils.getTranslation("waitlist_header_status", context));
		
		if (preferences.getLong("default_layout", 0) > 0) {
			sortLabels.add(NoshUtils.getTranslation("sort_section_abc", context));
			sortKeys.add("groupabc");
			sortHeaders.add(NoshUtils.getTranslation("edit_layout_section", context));
			
			sortLabels.add(NoshUtils.getTranslation("sort_section_time", context));
			sortKeys.add("grouptime");
			sortHeaders.add(NoshUtils.getTranslation("edit_layout_section", context));
		}
		
		String label = preferences.getString("label_assignment", "Assignments");
		// Maps the assignment label setting to a translated header, matched case-insensitively.
		// "custom" uses the user's own label, and an unrecognised value leaves the header empty.
		label = label.equalsIgnoreCase("Assignments") ? NoshUtils.getTranslation("waitlist_header_assign", context)
				: label.equalsIgnoreCase("Tables") ? NoshUtils.getTranslation("tables_option", context)
				: label.equalsIgnoreCase("Staff") ? NoshUtils.getTranslation("staff_option", context)
				: label.equalsIgnoreCase("custom") ? preferences.getString("label_custom_assignment", "Assignments")
				: "";
		TextView headerText = (TextView)findViewById(ResourceIds.assignmentHeader);
		if (headerText != null) {
			headerText.setText(label);
		}
        int selectedSorting = preferences.getInt("selected_sort_type_add_party", 100);
        // Must run after the sort lists are built and before populateList, which queries by
        // sortKey.
        applySortType(selectedSorting);

		closeLabel = NoshUtils.getTranslation("notify_close_button", context);
		doneLabel = NoshUtils.getTranslation("action_done", context);

		populateList(closeLabel, doneLabel);
		// The sort control is shown only when the chosen header text is non-empty.
		if (!sortLabel.isEmpty() && sortView != null) {
			sortView.setVisibility(View.VISIBLE);
			sortView.setText(sortLabel);
			sortView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					final ListPopup popup = ListPopup.create(context, LayoutIds.sortPopup, 0, "hide_arrow");
					// The popup options come from sortLabels, so a tapped position is also the
					// sort type index; the current key's index is passed as the selected option.
					int selectedOption = sortKeys.indexOf(sortKey);
					OptionListAdapter adapter = new OptionListAdapter(context, sortLabels, selectedOption, "");
					popup.listView.setAdapter(adapter);
					popup.configure("", 400, 0, false); 
					popup.show(view);
					ListView listView = popup.listView;
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Saves the choice for the next opening, then reloads the list with
							// the new key.
							preferences.edit().putInt("selected_sort_type_add_party", position).apply();
                            applySortType(position);
							populateList(closeLabel, doneLabel);
							popup.dismiss();
						}

					});
				}
			});
		}

        TextView zoneView = (TextView)findViewById(ResourceIds.gridFloorToggle);
        if (zoneView != null) {
            // Only platinum accounts with the spatial view use the grid setting; everyone else gets the grid
            boolean isGrid = true;
            if(preferences.getBoolean("is_platinum", false) && preferences.getBoolean("is_spatial_view_enabled", false)) {
                isGrid = preferences.getBoolean("is_grid_view_enabled", true);
            }
            String buttonTitle = "";
            if (isGrid) {
                buttonTitle = NoshUtils.getTranslation("resource_toggle_grid", context);
                buttonTitle = buttonTitle.isEmpty() ? "Grid" : buttonTitle;
            }
            else {
                buttonTitle = NoshUtils.getTranslation("navigation_floor", context);
                buttonTitle = buttonTitle.isEmpty() ? "Floor" : buttonTitle;
            }
            zoneView.setVisibility(View.VISIBLE);
            zoneView.setText(buttonTitle);

            // Rounded teal button drawn in code; the fill and the 2px stroke share one color.
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#31B6B5"));
            background.setStroke(2, Color.parseColor("#31B6B5"));
            background.setCornerRadius(5);
            zoneView.setBackground(background);
            zoneView.setPadding(10, 3, 10, 3);
            zoneView.setTextColor(Color.parseColor("#ffffff"));
            // Copied into a final local so the click listener can read it.
            final boolean isGridView = isGrid;
            zoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NoshUtils.disableViewBriefly(v);

                    // finish only marks this dialog to close; the rest of the handler still runs
                    // and opens the resource manager.
                    finish();


                    // Joins the party's non-empty resource IDs with commas; for example ["4", "",
                    // "9"] gives "4,9".
                    StringBuilder assignedResourceIds = new StringBuilder();
                    for (String assignId : (ArrayList<String>) party.getResourcesAllocated()) {

                        if (assignId == null || assignId.isEmpty()) {
                            continue;
                        }

                        if (!assignedResourceIds.toString().isEmpty()) {
                            assignedResourceIds.append(",");
                        }
                        assignedResourceIds.append(assignId);
                    }
                    String resourceIds = assignedResourceIds.toString();

                    Intent intent = new Intent(context, ManageResourceNew.class);
                    intent.putExtra("selectorMode", 2);
                    intent.putExtra("selectorResource", resourceIds);
                    intent.putExtra("selectorParty", party);
                    // 1 asks for the grid view and 2 for the floor view.
                    if (isGridView) {
                        intent.putExtra("selectorGridOrFloor", 1);
                    }
                    else {
                        intent.putExtra("selectorGridOrFloor", 2);
                    }

                    ((Activity) context).startActivityForResult(intent,	102);
                }
            });
        }
	}
}
