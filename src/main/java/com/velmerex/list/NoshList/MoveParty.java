/*
 * Lets the user pick resources for a party and then commits the move. With type "parties" a
 * customer list is shown first. Picking a customer rewrites the intent extras and switches to move
 * mode; any other type enters move mode at once. Move mode shows a sortable resource list whose
 * taps toggle resource IDs in the static NoshUtils.pendingRequests list. The list stays current
 * through a broadcast receiver and a one-minute timer. The done button applies pendingRequests
 * according to the party_type extra, then finishes with RESULT_OK.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapters.SimpleWaitlistAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.PartyRepository;
import app.waitlist.NameValue;
import app.waitlist.PartyDatabase;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.WaitlistEntry;
import app.waitlist2.AppPreferences;

import analytics.AppLogger;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.ResultListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoveParty extends Activity
{
	private Context context;
	private ListView partyList;
	private ListView customerList;
	
	/**
	 * Backing list held by the adapter. It is cleared and refilled in place, so
	 * notifyDataSetChanged on the same adapter shows new rows.
	 */
	private ArrayList items;
	private ResultListAdapter adapter;
	
	/**
	 * False until the spinner's first selection event has been absorbed, so that event does not
	 * count as a user choice.
	 */
	private boolean spinnerReady;
	/**
	 * The timer and receiver are created only by setupMoveMode. onDestroy cleans up only when both
	 * are non-null.
	 */
	private Timer refreshTimer;
	private BroadcastReceiver refreshReceiver;

	/**
	 * Builds the sort spinner (and the list, the first time), starts the two refresh sources, and
	 * wires the done button. It reads getIntent(), so callers must set the final intent before
	 * calling it.
	 */
	private void setupMoveMode()
	{
		setupSortSpinner();
		
		refreshReceiver = new BroadcastReceiver()
		{
		    @Override
		    public void onReceive(android.content.Context context,Intent intent)
		    {
		    	refreshItems();
		    }
		};
		
		// On API 33 and later the receiver is registered on the application context as not
		// exported, so only this app's broadcasts reach it. onDestroy must unregister from that
		// same context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
		    ContextCompat.registerReceiver(getApplicationContext(), refreshReceiver, new IntentFilter("data_received_from_server"), null, null,
		    		ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(refreshReceiver, new IntentFilter("data_received_from_server"));
		}

		// The Handler is tied to the thread that runs setupMoveMode, and here that is always the
		// UI thread. Timer tasks run on the timer's own thread, so each tick is posted back before
		// refreshItems touches the adapter.
		final Handler handler = new Handler();
		refreshTimer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask()
		{
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							refreshItems();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};

		// The first refresh runs after 60,000 ms (60 × 1000), and the rest follow every 60,000 ms.
		refreshTimer.schedule(doAsynchronousTask, 60*1000, 60*1000);	
		
		// These extras are read once, when move mode is set up. The seated and upcoming branches
		// use this party object.
		final String partyType = getIntent().getStringExtra("party_type");
		final WaitlistEntry party = (WaitlistEntry)getIntent().getSerializableExtra("party");
			
		Button doneButton = (Button)findViewById(ResourceIds.done_button);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ResourceRepository rr = new ResourceRepository(context);
				PartyDatabase pd = new PartyDatabase(context);
				
				// Chooses how pendingRequests is committed. Each case broadcasts (seated and
				// upcoming always, none only when the party has resources), then finishes with
				// RESULT_OK. An unmatched type does nothing, and the screen stays open.
				switch (partyType)
				{
				case "none":
				{
					final WaitlistEntry party = (WaitlistEntry)getIntent().getSerializableExtra("party");
					if (party != null)
					{
						final ArrayList resourceIds = party.getResourcesAllocated();
						
						// Only the first allocated resource gets the status copied from
						// pendingRequests.
						if (resourceIds.size() > 0)
						{
							rr.copyStatusToResources((String)resourceIds.get(0), NoshUtils.pendingRequests);
							NoshUtils.sendDataReceivedBroadcast(context);
						}
					}
	
					MoveParty.this.setResult(RESULT_OK);
					MoveParty.this.finish();
								
					break;
				}
				
				case "seated":
				{
					// The selected IDs become the party's allocation before moveResources runs, so
					// the loop below walks the new resources.
					party.setResourcesAllocated(NoshUtils.pendingRequests);

					ArrayList resourceIds = party.getResourcesAllocated();
					final String resourceId = getIntent().getStringExtra("resourceid");
									
					pd.moveResources(party, resourceId);

					// remove the party from any existing resources
					PartyRepository sr = new PartyRepository(context);
								
					// get all the resourceIds corresponding to the new party
					for (int i = 0; i < resourceIds.size(); i++)
					{
						final String id = (String)resourceIds.get(i);
						ResourceItem resource = rr.getResourceByResourceId(id);
	
						// get the party currently attached to this resource
						WaitlistEntry resourceParty = sr.findPartyByResource(resource.getPosition(), "seated");
	
						int resourcePartySize = 0;
						
						if (resourceParty != null)
							resourcePartySize = resourceParty.getCapacity();
	
						int newPartySize = party.getCapacity();
	
						// A resource is released only when a seated party holding it has a
						// different capacity from the moving party. For example, capacities 4 and
						// 4 keep the resource, while 4 and 6 release it.
						if ((resourceParty != null) && resourceParty.getTakenResource())
						{
							if (resourcePartySize != newPartySize)
							{
								// release the resource
								rr.releaseResource(resource);
							}
						}
					}
	
					// The assignment runs after the releases above, so the freed resources are
					// already released when it happens.
					pd.assignResources(resourceId, party);
					
					NoshUtils.sendDataReceivedBroadcast(context);
	
					MoveParty.this.setResult(RESULT_OK);
					MoveParty.this.finish();
								
					break;
				}
				
				case "upcoming":
				{
					// An upcoming party loses its table text and takes the selected resources.
					// pendingRequests then gets a new list, so later selections start empty and do
					// not share the list now held by the party.
					party.setTable("");
					party.setResourcesAllocated(NoshUtils.pendingRequests);
					NoshUtils.pendingRequests = new ArrayList();
	
					pd.updatePartyDetails(party);
					pd.saveResourceAssignments(party);
	
					// The edit goes out as a PostRequest built from the party's update params,
					// with party_id added by hand. It is sent through PostRequestStore after the
					// local database has been updated.
					PostRequest editRequest = new PostRequest(context, pd.buildUpdateParams(party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
					List parameters = editRequest.getParameters();
					parameters.add(new NameValue("party_id", party.getEntryId()));
					editRequest.setParameters(parameters);
					editRequest.setObjectId(party.getEntryId());
					editRequest.setRestaurantData(true);
					
					AppLogger.log(context, "Edit Party API call While Move", "AT:- PartyDetailScreen, when Party details changed [" + editRequest.getParameters() + "]");
					
					PostRequestStore prs = new PostRequestStore(context);
					prs.sendRequest(editRequest);
	
					NoshUtils.sendDataReceivedBroadcast(context);
	
					MoveParty.this.setResult(RESULT_OK);
					MoveParty.this.finish();
					
					break;
				}
				}				
			}});
	}

	/**
	 * Fills the customer list from the serialized "parties" extra. Errors while reading extras or
	 * setting the adapter are caught and printed, and the list stays empty.
	 */
	private void setupPartySelection()
	{
		try
		{
			final ArrayList parties = (ArrayList)getIntent().getSerializableExtra("parties");
			
			SimpleWaitlistAdapter adapter = new SimpleWaitlistAdapter(context, parties);
			customerList.setAdapter(adapter);
			
			final String resourceId = getIntent().getStringExtra("resourceid");
	
			customerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					WaitlistEntry w = (WaitlistEntry)parties.get(position);
					
					Intent intent = getIntent();
					// The tapped party's allocation becomes the starting selection in move mode.
					NoshUtils.pendingRequests = new ArrayList();
					NoshUtils.pendingRequests = w.getResourcesAllocated();
					
					intent.putExtra("type", "direct");
					intent.putExtra("resourceid", resourceId);
					intent.putExtra("party", w);
					
					// A party holding a taken resource is handled as seated on done; any other
					// party is handled as upcoming.
					if (w.getTakenResource())
					{
						intent.putExtra("party_type", "seated");
					}
					else
					{
						intent.putExtra("party_type", "upcoming");
					}
					
					Spinner spinner = (Spinner)findViewById(ResourceIds.sort_spinner);
					Button doneButton = (Button)findViewById(ResourceIds.done_button);
					TextView titleText = (TextView)findViewById(ResourceIds.title_text);
	
					spinner.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.VISIBLE);
					titleText.setText("Move Party");
					partyList.setVisibility(View.VISIBLE);
					customerList.setVisibility(View.GONE);
					
					// setIntent must come before setupMoveMode, because setupMoveMode reads
					// party_type and party from getIntent().
					setIntent(intent);
					setupMoveMode();
				}
			});
		}
		catch (Exception ie) 
		{
			ie.printStackTrace();
		}
	}

	/**
	 * Maps the stored sort position to an order key, loads the resource summaries into items, and
	 * attaches a new multi-choice adapter. Positions 6 and 7 and any other unmatched value keep
	 * the default "time".
	 */
	private void setupItemList()
	{
		String orderBy = "time";

		int sortMode = AppPreferences.getSelectedSortTypeAddParty(context);

		switch (sortMode)
		{
			case 0:
			{
				orderBy = "abc";
				break;
			}

			case 1:
			{
				orderBy = "time";
				break;
			}

			case 2:
			{
				orderBy = "sizeabc";
				break;
			}

			case 3:
			{
				orderBy = "sizetime";
				break;
			}

			case 4:
			{
				orderBy = "statusabc";
				break;
			}

			case 5:
			{
				orderBy = "statustime";
				break;
			}
		}

		ResourceRepository rr = new ResourceRepository(this);

		items.clear();
		items.addAll(rr.querySummaries(orderBy, 0, "", "asc", "", 0).getPrimary());

		adapter = new ResultListAdapter(items, context);

		partyList.setVisibility(View.VISIBLE);
		// Taps toggle resource IDs in pendingRequests instead of using the ListView's own checked
		// state. Each tap then refreshes the list.
		partyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		partyList.setAdapter(adapter);

		partyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ResourceItem r = (ResourceItem)items.get(position);
				
				if (NoshUtils.pendingRequests.contains(r.getResourceId()))
				{
					NoshUtils.pendingRequests.remove(r.getResourceId());
					refreshItems();
				}
				else
				{
					NoshUtils.pendingRequests.add(r.getResourceId());
					refreshItems();
				}
			}});
		
	}
	
	/**
	 * Builds the eight-entry sort spinner and restores the saved position. The list is built here
	 * only when no adapter exists yet.
	 */
	private void setupSortSpinner()
	{
		spinnerReady = false;
		String[] items = new String[] { NoshUtils.getTranslation("sort_abc", this), NoshUtils.getTranslation("sort_time", this), NoshUtils.getTranslation("sort_size_abc", this), NoshUtils.getTranslation("sort_size_time", this),
				NoshUtils.getTranslation("sort_status_abc", this), NoshUtils.getTranslation("sort_status_time", this), NoshUtils.getTranslation("sort_section_abc", this), NoshUtils.getTranslation("sort_section_time", this) };

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items) 
			{
			  public View getView(int position, View convertView, ViewGroup parent)
			  {
				  View v = super.getView(position, convertView, parent);
				  
				  // 170 dp is converted to pixels and rounded with +0.5. At density 2.0 that gives
				  // 340 px.
				  int width = (int)(170 * getContext().getResources().getDisplayMetrics().density + 0.5f);
				  v.setMinimumWidth(width);
				  
				  TextView tv = (TextView)v;
				  tv.setGravity(Gravity.CENTER);
				  tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
				  tv.setTextColor(Color.parseColor("#79CBCE"));
				  
				  // Only getView is overridden, so the collapsed spinner shows a short header for
				  // positions 2 to 7, while the drop-down keeps the full labels.
				  switch (position)
				  {
				  case 2:
				  case 3:
					  {
						  tv.setText(NoshUtils.getTranslation("waitlist_header_size", MoveParty.this));
						  break;
					  }

				  case 4:
				  case 5:
					  {
						  tv.setText(NoshUtils.getTranslation("waitlist_header_status", MoveParty.this));
						  break;
					  }
					  
				  case 6:
				  case 7:
					  {
						  tv.setText(NoshUtils.getTranslation("edit_layout_section", MoveParty.this));
						  break;
					  }
				  }
				  
				  return v;
			  }
			};
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner sortSpinner = (Spinner)findViewById(ResourceIds.sort_spinner);
		sortSpinner.setAdapter(dataAdapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// the first selection comes from setSelection below, not from the user
				if (spinnerReady)
				{
					AppPreferences.setSelectedSortTypeAddParty(pos, context);
					setupItemList();
				}
				else
				{
					spinnerReady = true;
				}
			}

		    public void onNothingSelected(AdapterView<?> parent) {}
		});

		int sortMode = AppPreferences.getSelectedSortTypeAddParty(context);
		
		// A stored value of 100 is shown as position 1. setupItemList maps both values to "time".
		if (sortMode == 100)
			sortSpinner.setSelection(1);
		else
			sortSpinner.setSelection(sortMode);
		
		sortSpinner.setVisibility(View.VISIBLE);
		
		// The guard keeps a spinner rebuild from replacing an existing adapter. Later sort changes
		// go through the listener.
		if (adapter == null)
			setupItemList();
	}
	
	/**
	 * Reloads items with the same mapping as setupItemList and reuses the adapter, so
	 * setupItemList must have run first. Both switches must map positions the same way, or
	 * refreshes would reorder the list.
	 */
	private void refreshItems()
	{
		String orderBy = "time";
		int sortMode = AppPreferences.getSelectedSortTypeAddParty(context);

		switch (sortMode)
		{
			case 0:
				{
					orderBy = "abc";
					break;
				}
	
			case 1:
				{
					orderBy = "time";
					break;
				}
	
			case 2:
				{
					orderBy = "sizeabc";
					break;
				}
	
			case 3:
				{
					orderBy = "sizetime";
					break;
				}
	
			case 4:
				{
					orderBy = "statusabc";
					break;
				}
	
			case 5:
				{
					orderBy = "statustime";
					break;
				}
		}

		ResourceRepository rr = new ResourceRepository(this);

		items.clear();
		items.addAll(rr.querySummaries(orderBy, 0, "", "asc", "", 0).getPrimary());
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.move_party);
		// context must be set before the setup methods run, because they pass it to repositories
		// and preferences.
		context = this;
		
		partyList = (ListView)findViewById(ResourceIds.party_list);
		customerList = (ListView)findViewById(ResourceIds.customer_list);
		
		String type = getIntent().getStringExtra("type");
		// items must exist before any setup runs, because setupItemList clears and refills it.
		items = new ArrayList();
		
		if (type.equals("parties"))
		{
			Spinner spinner = (Spinner)findViewById(ResourceIds.sort_spinner);
			Button doneButton = (Button)findViewById(ResourceIds.done_button);
			TextView titleText = (TextView)findViewById(ResourceIds.title_text);
			
			spinner.setVisibility(View.INVISIBLE);
			doneButton.setVisibility(View.INVISIBLE);
			titleText.setText(NoshUtils.getTranslation("select_customer", this));
			partyList.setVisibility(View.GONE);
			customerList.setVisibility(View.VISIBLE);
		
			setupPartySelection();	
		}
		else
		{
			TextView pt = (TextView)findViewById(ResourceIds.title_text);
			pt.setText(NoshUtils.getTranslation("action_move", this));
			
			Button doneButton = (Button)findViewById(ResourceIds.done_button);
			doneButton.setText(NoshUtils.getTranslation("action_done", this));

			setupMoveMode();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// In customer-selection mode before any pick, neither object exists, so nothing is
		// cancelled or unregistered.
		if ((refreshTimer != null) && (refreshReceiver != null))
		{
			refreshTimer.cancel();
			refreshTimer.purge();
			
			if (refreshReceiver != null)
			{
				// This must match the registration branch: on API 33 and later the receiver was
				// registered on the application context.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					getApplicationContext().unregisterReceiver(refreshReceiver);
				}
				else
				{
					unregisterReceiver(refreshReceiver);
				}
			}
		}
			
			super.onDestroy();
		}
}
