/*
 * Searches either locally stored waiting reservations or customers fetched from a server. A radio
 * group switches between the two views, and the choice is kept in preferences under "search_view".
 * Reservation searches query PartyDatabase directly and bind the results to one of two adapters,
 * chosen by the layout mode resource string. Customer searches send a paged GET request whose
 * handler fills the shared customers list and reports the outcome through local broadcasts; the
 * receiver registered in onCreate turns those into list refreshes, result labels and
 * network-warning icon changes. Tapping a customer opens a reusable edit dialog whose save path
 * validates the input, updates the list in place, posts the change, and swaps in a new customer id
 * if the server returns one.
 */
package com.velmerex.list.NoshList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.CommonListApp;

import androidx.core.content.ContextCompat;

import analytics.AppLogger;

import app.adapters.ItemListAdapter;
import app.adapters.PartyListAdapter;
import app.adapters.ReservationAdapter;
import app.adapters.ServiceHistoryAdapter;

import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.WaitlistEntry2;
import app.waitlist.FormField;
import app.waitlist.PartyDatabase;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.WaitlistEntry;

import network.RequestQueueHolder;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references, both result lists and the paging and selection state are fields because the
 * anonymous listeners and the broadcast receiver created in onCreate read and write them long
 * after onCreate returns.
 */
public class SearchReservations extends Activity {
	
	private ListView resultList, historyList;
	private EditText emailInput, nameInput, phoneInput, countryCodeInput;
	private LinearLayout editLayout, reservationsPanel, customerPanel;
	private SharedPreferences prefs;
	private FrameLayout loadingLayout;
	private TextView noResultLabel, loadMoreLabel, saveButton, cancelButton;
	private ReservationAdapter reservationsAdapter;
	private ItemListAdapter customerAdapter;
	private PartyListAdapter tabletAdapter;
	/**
	 * Starts as the list shared by reservationsAdapter and tabletAdapter; loadReservations later
	 * replaces this reference with the database result and builds new adapters around it.
	 */
	private ArrayList<WaitlistEntry> reservations;
	/**
	 * One list instance created in onCreate and only mutated in place, so customerAdapter always
	 * sees its contents: cleared for a new search, appended to for each further page.
	 */
	private ArrayList<Customer> customers;
	private Context context;
	/**
	 * searchQuery is the last submitted text; cursor is the server paging token, where "" means
	 * the next request fetches the first page; searchView is "reservations" or "customer";
	 * layoutMode selects the reservation adapter type.
	 */
	private String searchQuery, cursor, searchView, layoutMode;
	private RadioGroup viewGroup;
	private RadioButton reservationsRadio, customerRadio; 
	private Dialog editDialog;
	private BroadcastReceiver receiver;
	/**
	 * selectedPosition is the index in customers of the customer open in the edit dialog, or -1
	 * when none is open; numberOfAreaCodes is the count parsed from the "all_area_codes"
	 * preference.
	 */
	private int selectedPosition, numberOfAreaCodes;
	/**
	 * countryCodeFormatted is the digits placed after "+" when building the international phone
	 * number. It is fixed in onCreate when there is one area code, and re-read from the input by
	 * validatePhone when there are several.
	 */
	private String noSearchResultCaption, countryCodeFormatted;
	private String[] areaCodes;
	
	// show the assign header and hide the party size header when the waitlist state is 2 or 3
	private void updateHeaderVisibility(){
		final SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
		TextView partyAheadHeaderLabel = (TextView)findViewById(R.id.party_ahead_header);
		TextView timeHeaderLabel = (TextView)findViewById(R.id.time_header);
		TextView nameHeaderLabel = (TextView)findViewById(R.id.name_header);
		TextView assignHeaderLabel = (TextView)findViewById(R.id.assign_header);
		TextView doneHeaderLabel = (TextView)findViewById(R.id.done_header);
		
		assignHeaderLabel.setVisibility(View.VISIBLE);
		
		// With the default 0 and any state other than 2 or 3, the party-ahead header keeps the
		// visibility it already has.
		int waitlistState = prefs.getInt("waitlistState", 0);
		if(waitlistState==3 || waitlistState==2)
			partyAheadHeaderLabel.setVisibility(View.GONE);
	}
	
	/**
	 * Requests one page of customers for the stored place id and returns at once; results arrive
	 * on the Volley callback. For a fresh search, callers reset cursor to "" and clear customers
	 * first, as the search button does. The load-more label calls this with cursor unchanged, so
	 * the next page is appended. The loading overlay shown here is hidden by the receiver or by
	 * the empty-data branch below.
	 */
	private void searchCustomers(String keyword){
		loadingLayout.setVisibility(View.VISIBLE);
		// Uri.encode keeps spaces, ampersands and similar characters in the keyword from breaking
		// the query string; placeId falls back to 0 when it is not stored.
		String requestUrl = "https://www.queue-app.example/api/find_customers/?place_id="+prefs.getLong("placeId", 0L)+"&keyword="+Uri.encode(keyword);
		// The cursor parameter is sent only after a first page has supplied one.
		if(!cursor.isEmpty())
			requestUrl+="&cursor="+cursor;
		
		final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response!=null){
						if(response.has("status"))
						{
							// Status 0 is the only success value; any other status, or a missing
							// status key, broadcasts search_result_error, which makes the receiver
							// clear the list and show the error text.
							int status = response.getInt("status");
							if(status==0){
								JSONArray dataArray = null;
								// Remembers whether this response answers a first-page request
								// before cursor is overwritten below; only an empty first page
								// reports no_search_result.
								String oldCursor = cursor;
								if(!response.isNull("customerdata"))
									dataArray = response.getJSONArray("customerdata");
								
								// A first page replaces the list and later pages append. For
								// example, a first page of 20 customers and then a next page of 5
								// leaves 25 entries in the list.
								if(cursor.isEmpty()){
									customers.clear();
								}
								
								// When the response has no cursor key, the previous cursor value
								// is kept.
								if(response.has("cursor"))
									cursor = response.getString("cursor");
								
								// An empty cursor from the server means there are no further
								// pages, so load more is hidden.
								if(cursor.isEmpty())
									loadMoreLabel.setVisibility(View.GONE);
								
								if(dataArray!=null && dataArray.length()>0){
									for(int i=0;i<dataArray.length();i++){
										JSONObject customerObj = dataArray.getJSONObject(i);
										
										// Each key is read with getString, getLong or getInt, so a
										// missing key throws. The catch below then broadcasts
										// search_result_error, and the receiver clears the whole
										// list.
										String name = customerObj.getString("name");
										String phone = customerObj.getString("phone");
										String email = customerObj.getString("email");
										String customerId = customerObj.getString("id");
										String countryCode = customerObj.getString("countrycode");
										
										ArrayList<WaitlistEntry2> parties = new ArrayList<WaitlistEntry2>();
										if(customerObj.has("customer_history") && !customerObj.isNull("customer_history")){
											JSONArray partiesArray = customerObj.getJSONArray("customer_history");
											
											for(int q=0;q<partiesArray.length();q++){
												JSONObject partyObj = partiesArray.getJSONObject(q);
												String historyStatus = partyObj.getString("status");
												
												long addedDate = partyObj.getLong("added_date");
												long seatedDate = partyObj.getLong("seated_removed_date");
												int size = partyObj.getInt("size");
												// The server sends times in seconds and Date expects
												// milliseconds; because addedDate is a long, the
												// product cannot overflow int, and 60 seconds
												// becomes 60000 ms.
												parties.add(new WaitlistEntry2(historyStatus,new Date(addedDate*1000),new Date(seatedDate*1000),size));
											}
										}
										
										Customer customer = new Customer(customerId,email,name,phone,countryCode,parties);
										customers.add(customer);
									}
									
									// Views are not touched here; the receiver hides the overlay,
									// sets load-more visibility and notifies customerAdapter.
									NoshUtils.sendBroadcastAction(context, "search_result");
								}
								else{
									// An empty first page shows the no-result caption through the
									// receiver. An empty later page only hides the overlay; load
									// more was already hidden above if the cursor ran out.
									if(oldCursor.isEmpty())
										NoshUtils.sendBroadcastAction(context, "no_search_result");
									loadingLayout.setVisibility(View.GONE);
								}
							}
							else
								NoshUtils.sendBroadcastAction(context, "search_result_error");
						}
						else
							NoshUtils.sendBroadcastAction(context, "search_result_error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					NoshUtils.sendBroadcastAction(context, "search_result_error");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NoshUtils.sendBroadcastAction(context, "search_result_error");
			}
		}){
			// Builds a User-agent from the app name, the package version name and the system
			// http.agent property, plus the session cookie. If an exception occurs, the headers
			// put before it are still returned.
			@Override
			public Map<String, String> getHeaders() {
				// add header data here
				String sessionId = "";
				String userAgent = "";
				HashMap<String, String> headers = new HashMap<String, String>();
				try{
					final String appName = getString(R.string.app_name);
					userAgent = appName+"/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName+" " +System.getProperty("http.agent");
					sessionId = prefs.getString("", "");
					headers.put("User-agent", userAgent);
					headers.put("Cookie", "RHSID00="+sessionId);
				}catch(Exception e){
					e.printStackTrace();
				}
				return headers;
			}
			
			@Override
			public Priority getPriority() {
				// HIGH lets Volley dispatch this request ahead of normal-priority requests waiting
				// in the same queue.
				return Priority.HIGH;
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		
		// This system property is process-wide, so it also affects HTTP connections opened
		// elsewhere in the app after this point.
		System.setProperty("http.keepAlive", "false");
		
		// Volley delivers onResponse and onErrorResponse on the main thread, which is why the
		// callbacks above may touch views and shared lists.
		RequestQueueHolder.getInstance(context).add(jsObjRequest);
	}
	
	/**
	 * Runs the database query on the calling thread and rebuilds the adapter each time. The
	 * adapter bound in onCreate is therefore replaced after the first search, and refreshList
	 * notifies the new one.
	 */
	private void loadReservations(String keyword){
		// load data from the database
		PartyDatabase database = new PartyDatabase(this);
		reservations = database.searchWaitingParties(keyword);
		// The comparison ignores case; only this exact value chooses PartyListAdapter, and every
		// other value uses ReservationAdapter.
		if(layoutMode.equalsIgnoreCase("Except10InchTablet")){
		  tabletAdapter = new PartyListAdapter(context, reservations,0);
		  resultList.setAdapter(tabletAdapter);
		  tabletAdapter.notifyDataSetChanged();
		 }
		 else{
		  reservationsAdapter = new ReservationAdapter(context, reservations);
		  resultList.setAdapter(reservationsAdapter);
		  reservationsAdapter.notifyDataSetChanged();
		 }
		
		if(reservations.size()>0)
			noResultLabel.setVisibility(View.GONE);
		else{
			noResultLabel.setVisibility(View.VISIBLE);
			// The caption's [label] placeholder is replaced with the query. For example, query
			// "Lee" turns "... [label]" into "... Lee". The caption is only set by
			// applyLocalizedText.
			noResultLabel.setText(this.noSearchResultCaption.replace("[label]", this.searchQuery));
		}
	}
	
	/**
	 * Pairs header views with translation keys, then sets the radio, button and dialog captions
	 * directly. It must run after onCreate has built editDialog and assigned the cancelButton and
	 * saveButton fields, because it dereferences all three.
	 */
	private void applyLocalizedText(){
		ArrayList<FormField> labels = new ArrayList<FormField>();
		labels.add(new FormField((TextView)findViewById(R.id.time_header), "resource_list_header_time"));
		labels.add(new FormField((TextView)findViewById(R.id.status_header), "waitlist_header_status"));
		labels.add(new FormField((TextView)findViewById(R.id.party_ahead_header), "waitlist_header_size"));
		labels.add(new FormField((TextView)findViewById(R.id.name_header), "waitlist_header_name"));
		labels.add(new FormField((TextView)findViewById(R.id.notes_header), "waitlist_header_notes"));
		labels.add(new FormField((TextView)findViewById(R.id.assign_header), "waitlist_header_assign"));
		labels.add(new FormField((TextView)findViewById(R.id.editpartyname), "waitlist_header_name"));
		labels.add(new FormField((TextView)findViewById(R.id.editpartyphone), "customer_phone_label"));
		labels.add(new FormField((TextView)findViewById(R.id.editpartyemail), "customer_email_label"));
		labels.add(new FormField((TextView)findViewById(R.id.done_header), "waitlist_header_done"));
		
		EditText searchBar = (EditText)findViewById(R.id.searchtext);
		searchBar.setHint(NoshUtils.getTranslation("enter_search", this));
		NoshUtils.applyLanguageToViews(labels, this);
		
		reservationsRadio.setText(NoshUtils.getTranslation("scheduled", this));
		customerRadio.setText(NoshUtils.getTranslation("sort_all", this));
		// noSearchResultCaption stays null until this runs. Nothing that reads it can run earlier,
		// because it is only read after user actions or broadcasts once onCreate has finished.
		this.noSearchResultCaption = NoshUtils.getTranslation("no_search_results", this);
		this.cancelButton.setText(NoshUtils.getTranslation("action_cancel", this));
		this.saveButton.setText(NoshUtils.getTranslation("action_save", this));
		
		// These headers live in the dialog's own view tree, so they are looked up on editDialog
		// rather than on the activity.
		TextView title = (TextView)editDialog.findViewById(R.id.edittitle);
		TextView customerNameHeader = (TextView)editDialog.findViewById(R.id.editcustomername);
		TextView emailHeader = (TextView)editDialog.findViewById(R.id.editcustomeremail);
		TextView phoneHeader = (TextView)editDialog.findViewById(R.id.editcustomerphone);
		TextView statusHeader = (TextView)editDialog.findViewById(R.id.status);
		TextView sizeHeader = (TextView)editDialog.findViewById(R.id.size);
		TextView historyHeader = (TextView)editDialog.findViewById(R.id.historytitle);
		TextView dateHeader = (TextView)editDialog.findViewById(R.id.date);
		
		title.setText(NoshUtils.getTranslation("edit_customer", this));
		customerNameHeader.setText(NoshUtils.getTranslation("waitlist_header_name", this));
		emailHeader.setText(NoshUtils.getTranslation("customer_email_label", this));
		phoneHeader.setText(NoshUtils.getTranslation("customer_phone_label", this));
		historyHeader.setText(NoshUtils.getTranslation("adding_customer_history", this));
		dateHeader.setText(NoshUtils.getTranslation("customer_date_caption", this));
		statusHeader.setText(NoshUtils.getTranslation("waitlist_header_status", this));
		sizeHeader.setText(NoshUtils.getTranslation("waitlist_header_size", this));
	}
	
	// country code error message
	private boolean validateCountryCode(){
		// An empty phone needs no country code, so validation passes regardless of the code field.
		if(phoneInput.getText().toString().isEmpty())
			return true;
				
		// check for the area codes
		if(numberOfAreaCodes>1){
			if(countryCodeInput.getText().toString().isEmpty()){
				NoshUtils.showMessage(NoshUtils.getTranslation("add_party_enter_valid_country_code",this), context);
				return false;
			}
			else{
				// The entered text must equal one stored code exactly, with no trimming. With
				// stored "1,44", entering "44" passes and " 44" fails.
				if(!Arrays.asList(areaCodes).contains(countryCodeInput.getText().toString())){
					NoshUtils.showMessage(NoshUtils.getTranslation("add_party_country_code_not_exist",this), context);
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean validateEmail(){
		// The address is trimmed; an empty email is allowed, and anything else must match
		// Patterns.EMAIL_ADDRESS.
		String email = emailInput.getText().toString().trim();
		if(email.isEmpty())
			return true;
		else if(!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
			NoshUtils.showMessage(NoshUtils.getTranslation("customer_invalid_email",this), context);
	    	return false;
	    }
		
		return true;
	}
	
	private boolean validateName(){
		if(nameInput.getText().toString().isEmpty()){
			// The required-field message has its [label] placeholder replaced with the translated
			// name caption.
			NoshUtils.showMessage(NoshUtils.getTranslation("default_required_error",this).replace("[label]", NoshUtils.getTranslation("edit_party_name", this)), context);
			return false;
		}
		
		return true;
	}
	
	// phone number validation via libphonenumber
	private boolean validatePhone(){
		String phone = this.phoneInput.getText().toString().trim();
		// With several area codes, the prefix is refreshed from the input on every call, before
		// the empty-phone check.
		if(this.numberOfAreaCodes>1)
			this.countryCodeFormatted = this.countryCodeInput.getText().toString();
		
		if(phone.isEmpty())
			return true;
		
		// With country code 1 and phone 2025550123 this builds "+12025550123". Because the number
		// starts with "+", libphonenumber can resolve the region from it even though the default
		// region passed is empty.
		String formattedPhoneNumber = "+" + this.countryCodeFormatted + phone;
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
		try {
			PhoneNumber phoneNumber = phoneUtil.parse(formattedPhoneNumber, "");
			// A number that parses but is not valid for its region, and one that fails to parse at
			// all (such as letters), both show the same invalid-phone message.
			if(!phoneUtil.isValidNumber(phoneNumber)){
				NoshUtils.showMessage(NoshUtils.getTranslation("add_party_invalid_phone",this), context);	
				return false;
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
			NoshUtils.showMessage(NoshUtils.getTranslation("add_party_invalid_phone",this), context);
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Only re-notifies whichever reservation adapter the layout mode selects; it does not query
	 * the database again.
	 */
	public void refreshList(){
		 if(layoutMode.equalsIgnoreCase("Except10InchTablet")){
		  tabletAdapter.notifyDataSetChanged();
		 }
		 else{
		  reservationsAdapter.notifyDataSetChanged();
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(searchQuery!=null && !searchQuery.isEmpty()){
			loadReservations(searchQuery);
		}
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_boxtest);
		
		// Read from resources, so the value can differ with the device's resource qualifiers.
		layoutMode = getResources().getString(R.string.enable_layout_mode);
		// This local cancelButton shadows the field. It closes the activity and takes focus after
		// a search, while the field of the same name is the dialog button assigned later.
		TextView cancelButton = (TextView)findViewById(R.id.cancel_search);
		noResultLabel = (TextView)findViewById(R.id.default_noresultlabel);
		loadMoreLabel = (TextView)findViewById(R.id.loadcustomersmore);
		reservationsPanel = (LinearLayout)findViewById(R.id.reservations_panel);
		customerPanel = (LinearLayout)findViewById(R.id.customer_panel);
		reservationsRadio = (RadioButton)findViewById(R.id.reservations);
		customerRadio = (RadioButton)findViewById(R.id.customers);
		viewGroup = (RadioGroup)findViewById(R.id.view);
		loadingLayout = (FrameLayout)findViewById(R.id.loadingLayout);
		// A clickable, focusable overlay absorbs touches meant for the views beneath it while it
		// is visible.
		loadingLayout.setClickable(true);
		loadingLayout.setFocusable(true);
		loadingLayout.setVisibility(View.GONE);
		// searchQuery is set to "" rather than null so the listeners can check isEmpty before any
		// search.
		searchQuery = "";
		loadMoreLabel.setVisibility(View.GONE);
		
		// load the next page of customers
		loadMoreLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the current cursor, so the server returns the following page and the
				// handler appends it.
				if(searchQuery!=null && !searchQuery.isEmpty())
					searchCustomers(searchQuery);
			}
		});
		
		prefs = NoshListDatabaseHelper.getPreferences(this);
		// multiple area codes are stored comma separated
		String areaCodeList = prefs.getString("all_area_codes", "1");
		areaCodes = areaCodeList.split(",");
		numberOfAreaCodes = areaCodes.length;
		if(numberOfAreaCodes==1)
			this.countryCodeFormatted = areaCodes[0];
		else
			this.countryCodeFormatted = "";
		
		
		searchView = prefs.getString("search_view", "reservations");
		context = this;
		// cursor must be non-null before any search, because searchCustomers and the receiver call
		// isEmpty on it.
		cursor = "";
		
		prefs.getInt("waitlistState", 0); 
		

		cancelButton.setText("<<");
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final EditText searchInput = (EditText)findViewById(R.id.searchtext);
		final ImageButton searchButton = (ImageButton)findViewById(R.id.searchbutton);
		
		searchInput.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN stops the matching key-up event from starting a
				// second search; returning true consumes Enter so the field does not act on it.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					 if(keyCode == KeyEvent.KEYCODE_ENTER)    
					  {
						 if(!searchInput.getText().toString().isEmpty()){
							 searchQuery = searchInput.getText().toString();
							 // Moving focus to the back button and hiding the keyboard before
							 // callOnClick reuses the search button's path, so both triggers
							 // behave the same.
							 cancelButton.setFocusableInTouchMode(true);
							 cancelButton.requestFocus();  
							 InputMethodManager in = (InputMethodManager) SearchReservations.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
							in.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
							searchButton.callOnClick();
						 }
						 else{
							NoshUtils.showMessage(NoshUtils.getTranslation("search_values", SearchReservations.this), SearchReservations.this); 
						}
						return true;
					  }
					
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!searchInput.getText().toString().isEmpty()){
					searchQuery = searchInput.getText().toString();
					
					// The reservations view searches locally and synchronously; the customer view
					// resets paging so the new query starts from its first page.
					if(searchView.equalsIgnoreCase("reservations")){
						loadReservations(searchQuery);
					}
					else{
						// start a new search from the first page
						cursor = "";
						customers.clear();
						searchCustomers(searchQuery);
					}
					
					cancelButton.setFocusableInTouchMode(true);
					cancelButton.requestFocus();  
				    InputMethodManager in = (InputMethodManager) SearchReservations.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					in.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
				}
				else{
					NoshUtils.showMessage(NoshUtils.getTranslation("search_values", SearchReservations.this), SearchReservations.this);
				}

			}
		});
		
		// Handles the six filtered actions. Any action not matched below, which with this filter
		// can only be data_received_from_server, reloads reservations for the current query when
		// that view is active.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				ImageButton wifiWarning = (ImageButton)findViewById(R.id.wifiwarning);
				if(intent.getAction().equalsIgnoreCase("showWarning"))
				{
					wifiWarning.setVisibility(View.VISIBLE);
					// Report wifi icon visible
					AppLogger.logEvent( context, "Wifi Icon", "WIFI icon shown - SearchReservations");
				}
				else if(intent.getAction().equalsIgnoreCase("hideWarning"))
				{
					wifiWarning.setVisibility(View.INVISIBLE);

					// Report wifi icon hidden
					AppLogger.logEvent( context, "Wifi Icon", "WIFI icon hidden - SearchReservations");
				}
				else if(intent.getAction().equalsIgnoreCase("search_result")){
					// Load more is hidden first and shown again only while the server has supplied
					// a further page.
					loadMoreLabel.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					
					if(!cursor.isEmpty())
						loadMoreLabel.setVisibility(View.VISIBLE);
					
					customerAdapter.notifyDataSetChanged();
					
					if(customers.size()>0)
						noResultLabel.setVisibility(View.GONE);
					else{
						noResultLabel.setText(noSearchResultCaption.replace("[label]", searchQuery));
						noResultLabel.setVisibility(View.VISIBLE);
					}
				}
				else if(intent.getAction().equalsIgnoreCase("search_result_error")){
					// On failure any partial results are cleared, so the list never shows a
					// half-loaded page next to the error text.
					loadingLayout.setVisibility(View.GONE);
					
					customers.clear();
					customerAdapter.notifyDataSetChanged();
					noResultLabel.setVisibility(View.VISIBLE);
					noResultLabel.setText(NoshUtils.getTranslation("search_error", SearchReservations.this));
				}
				else if(intent.getAction().equalsIgnoreCase("no_search_result")){
					loadingLayout.setVisibility(View.GONE);
					customers.clear();
					customerAdapter.notifyDataSetChanged();
					noResultLabel.setVisibility(View.VISIBLE);
					noResultLabel.setText(noSearchResultCaption.replace("[label]", searchQuery));
				}
				else{
					if(searchView.equalsIgnoreCase("reservations")){
						loadingLayout.setVisibility(View.GONE);
						
						// load data if the search query is filled
						if(searchQuery!=null && !searchQuery.isEmpty()){
							loadReservations(searchQuery);
						}
					}
				}
					
				
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("data_received_from_server");
		filter.addAction("showWarning");
		filter.addAction("hideWarning");
		filter.addAction("search_result");
		filter.addAction("no_search_result");
		filter.addAction("search_result_error");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and above, the receiver is registered on the application context as not
			// exported, so broadcasts from other apps are not delivered. onDestroy unregisters
			// from the same context using the same version check.
			ContextCompat.registerReceiver(getApplicationContext(),receiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);

		} else {
			registerReceiver(receiver, filter);
		}
		
		ImageButton wifiWarning = (ImageButton)findViewById(R.id.wifiwarning);
		wifiWarning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NoshUtils.showMessage(NoshUtils.getTranslation("no_network_connection", SearchReservations.this), SearchReservations.this);
			}
		});
		// Without a network, the warning icon is shown, the failed-call count is set to 2 and
		// connectivity is updated at once. Otherwise the internet check runs on a separate thread,
		// not the UI thread, and on failure marks connectivity the same way.
		if(!NoshUtils.isNetworkConnected(this)){
			wifiWarning.setVisibility(View.VISIBLE);
			// Report wifi icon visible
			AppLogger.logEvent( this, "Wifi Icon", "WIFI icon shown - SearchReservations");
			CommonListApp.setFailedCallCount(2);
			CommonListApp.updateConnectivity(true, SearchReservations.this);
		}
		else{
			Thread internetCheckingThread = new Thread(){
				  public void run(){
					  if(!NoshUtils.isInternetAvailable()){
						  CommonListApp.setFailedCallCount(2);
						  CommonListApp.updateConnectivity(true, SearchReservations.this);
					  }
				  }
			  };
			  internetCheckingThread.start();
		}
		
		Button closeButton = (Button)findViewById(R.id.closesearch);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only clears the text; the current results and searchQuery stay until the next
				// search.
				searchInput.setText("");
				searchInput.requestFocus();
			}
		});

		// A single dialog is built once and reused for every customer; its inputs are refilled on
		// each item click.
		editDialog = new Dialog(this);
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editDialog.setContentView(R.layout.customer_edit_form);
		// Touches outside do not dismiss it, so only the two dialog buttons end an edit, and the
		// cancel path resets selectedPosition.
		editDialog.setCanceledOnTouchOutside(false);
		nameInput = (EditText)editDialog.findViewById(R.id.name_header);
		emailInput = (EditText)editDialog.findViewById(R.id.viewcustomeremail);
		phoneInput = (EditText)editDialog.findViewById(R.id.viewcustomerphone);
		countryCodeInput = (EditText)editDialog.findViewById(R.id.viewcustomercountrycode);
		
		
		// the country code field is only shown when there are several area codes
		if(numberOfAreaCodes>1)
			countryCodeInput.setVisibility(View.VISIBLE);
		else
			countryCodeInput.setVisibility(View.GONE);
		
		
		editLayout = (LinearLayout)editDialog.findViewById(R.id.layout);
		historyList = (ListView)editDialog.findViewById(R.id.partyhistorylist);
		// The field named cancelButton is bound to the view with id save and gets the cancel
		// caption and action; saveButton is bound to id cancelsave and runs the save path.
		this.cancelButton = (TextView)editDialog.findViewById(R.id.save);
		saveButton = (TextView)editDialog.findViewById(R.id.cancelsave);
		// -1 marks that no customer is open in the dialog.
		selectedPosition = -1;
		
		this.cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedPosition = -1;
				editDialog.dismiss();
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			// Validations run in this order, and the first failure shows its message and leaves
			// the dialog open. The local entry is updated and the dialog closed before the request
			// is sent, so the list shows the edit immediately.
			@Override
			public void onClick(View v) {
				// validate customer name
			    if(!validateName())
			    	return;
			    
			    // validate email format before proceeding
			    if(!validateEmail())
			    	return;
			    
			    // validate the country code
			    if(numberOfAreaCodes>1){
			    	if(!validateCountryCode())
			    		return;
			    }
			    
			    // phone number validation via libphonenumber
			    if(!validatePhone())
			    	return;
			    
				// selectedPosition was set by the last item click; the same Customer object is
				// changed and written back at its index.
				Customer customer = customers.get(selectedPosition);
				final String customerId = customer.getCustomerId();
				
				customer.setName(nameInput.getText().toString());
				customer.setEmail(emailInput.getText().toString());
				customer.setPhoneNumber(phoneInput.getText().toString());
				customer.setCountryCode(countryCodeInput.getText().toString());
				
				customers.set(selectedPosition, customer);
				customerAdapter.notifyDataSetChanged();
				editDialog.dismiss();
				
				final Map<String, String> params = new HashMap<String, String>();
				params.put("customer_id", customer.getCustomerId());
				params.put("name", customer.getName());
				params.put("email", customer.getEmail());
				params.put("phone", customer.getPhoneNumber());
				params.put("country_code", customer.getCountryCode());
				// The index is copied before selectedPosition is reset, because the response
				// callback runs later and needs it.
				final int position = selectedPosition;
				selectedPosition = -1;
				params.put("place_id", String.valueOf(prefs.getLong("placeId", 0L)));
				
				StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.queue-app.example/api/update_customer", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject data = new JSONObject(response);
							// When the server returns a customer_id, both the list entry at the
							// saved position and the local customer record switch from the old id
							// to it. The old id was captured before the request; for example,
							// "abc" becomes "5012" in both places.
							if(data.has("customer_id") && !data.isNull("customer_id")){
								long newCustomerId = data.getLong("customer_id");
								Customer customer = customers.get(position);
								customer.setCustomerId(String.valueOf(newCustomerId));
								customers.set(position, customer);
								customerAdapter.notifyDataSetChanged();
								
								// update customer id on the local db
								CustomerDao customerDao = new CustomerDao(context);
								customerDao.updateCustomerId(customerId, String.valueOf(newCustomerId));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed update broadcasts search_result_error, so the receiver clears
						// the customer list and shows the search error text.
						NoshUtils.sendBroadcastAction(context, "search_result_error");
					}
				}) {
					
					@Override
					public Map<String, String> getHeaders() {
						// add header data here
						String sessionId = "";
						String userAgent = "";
						HashMap<String, String> headers = new HashMap<String, String>();
						try{
							final String appName = getString(R.string.app_name);
							userAgent = appName+"/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName+" " +System.getProperty("http.agent");
							sessionId = prefs.getString("", "");
							headers.put("User-agent", userAgent);
							headers.put("Cookie", "RHSID00="+sessionId);
						}catch(Exception e){
							e.printStackTrace();
						}
						return headers;
					}
					
					@Override
					protected Map<String, String> getParams() {
						// Sends the map filled before the request was queued as the POST form
						// body.
						Map<String, String> postParams = params;
				        return postParams;
					}
					
					@Override
					public Priority getPriority() {
						return Priority.HIGH;
					}
				};
				
				RequestQueueHolder.getInstance(context).add(postRequest);
				
			}
		});
		
		// The list view, data lists and adapters are created after the listeners that use them.
		// This works because those listeners only run once onCreate has returned.
		resultList = (ListView)findViewById(R.id.partylist2);
		customers = new ArrayList<Customer>();
		reservations = new ArrayList<WaitlistEntry>();
		
		customerAdapter = new ItemListAdapter(context, customers);
		reservationsAdapter = new ReservationAdapter(context, reservations);
		// Both reservation adapters start on the same empty list, so either can be bound until the
		// first search replaces it.
		tabletAdapter = new PartyListAdapter(context, reservations, 0);
		
		// Restores the view last chosen, as stored by the radio listener.
		if(searchView.equalsIgnoreCase("reservations")){
			reservationsPanel.setVisibility(View.VISIBLE);
			customerPanel.setVisibility(View.GONE);
			
			updateHeaderVisibility();
			
			reservationsRadio.setChecked(true);
			if(layoutMode.equalsIgnoreCase("Except10InchTablet"))
				resultList.setAdapter(tabletAdapter);
			else
				resultList.setAdapter(reservationsAdapter);
		}
		else{
			reservationsPanel.setVisibility(View.GONE);
			customerPanel.setVisibility(View.VISIBLE);
			
			customerRadio.setChecked(true);
			resultList.setAdapter(customerAdapter);
		}
		
		noResultLabel.setText(NoshUtils.getTranslation("enter_search", this));
		noResultLabel.setVisibility(View.VISIBLE);
		// Switching views persists the choice, clears the other view's data, and reruns the
		// trimmed search text in the new view. An empty text shows the enter-search prompt
		// instead.
		viewGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.reservations){
					reservationsPanel.setVisibility(View.VISIBLE);
					customerPanel.setVisibility(View.GONE);
					
					updateHeaderVisibility();
					
					reservationsRadio.setChecked(true);
					if(layoutMode.equalsIgnoreCase("Except10InchTablet"))
						resultList.setAdapter(tabletAdapter);
					else
						resultList.setAdapter(reservationsAdapter);
					
					
					// Leaving the customer view drops its paging state and selection, so a later
					// switch back starts from the first page.
					cursor = "";
					searchView = "reservations";
					prefs.edit().putString("search_view", "reservations").apply();
					
					selectedPosition = -1;
					customers.clear();
					customerAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					
					searchQuery = searchInput.getText().toString().trim();
					if(searchQuery.isEmpty()){
						noResultLabel.setText(NoshUtils.getTranslation("enter_search", SearchReservations.this));
						noResultLabel.setVisibility(View.VISIBLE);
					}
					else if(searchQuery!=null && !searchQuery.isEmpty())
						loadReservations(searchQuery);
				}
				else{
					reservationsPanel.setVisibility(View.GONE);
					customerPanel.setVisibility(View.VISIBLE);
					
					customerRadio.setChecked(true);
					resultList.setAdapter(customerAdapter);
							
					searchView = "customer";
					prefs.edit().putString("search_view", "customer").apply();
					// Clears the list that the currently bound reservation adapter holds, since
					// loadReservations rebinds adapters to each new list.
					reservations.clear();
					if(layoutMode.equalsIgnoreCase("Except10InchTablet"))
						tabletAdapter.notifyDataSetChanged();
					else
						reservationsAdapter.notifyDataSetChanged();
					
					searchQuery = searchInput.getText().toString().trim();
					if(searchQuery.isEmpty()){
						noResultLabel.setText(NoshUtils.getTranslation("enter_search", SearchReservations.this));
						noResultLabel.setVisibility(View.VISIBLE);
					}
					else if(searchQuery!=null && !searchQuery.isEmpty())
						searchCustomers(searchQuery);
				}
			}
		});
		
		resultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Customers open the edit dialog. The history adapter is replaced when the
				// customer has history entries and cleared otherwise.
				if(searchView.equalsIgnoreCase("customer")){
					// The position is kept so save knows which entry to update; the inputs are
					// filled from that customer.
					selectedPosition = position;
					Customer customer = customers.get(position);
					emailInput.setText(customer.getEmail());
					nameInput.setText(customer.getName());
					phoneInput.setText(customer.getPhoneNumber());
					countryCodeInput.setText(customer.getCountryCode());
					
					ArrayList<WaitlistEntry2> parties = customer.getParties();
					
					// Customers with no history get a null adapter, so rows from a previously
					// opened customer do not stay visible.
					if(parties.size()>0){
						ServiceHistoryAdapter historyAdapter = new ServiceHistoryAdapter(context, parties);
						historyList.setAdapter(historyAdapter);
					}
					else
						historyList.setAdapter(null);
					
					editDialog.show();
					
					// Setting the layout's own params again after show requests a fresh layout
					// pass of the dialog content.
					LayoutParams currentLayout = editLayout.getLayoutParams();
					editLayout.setLayoutParams(currentLayout);
				}
				else{
					// Reservation rows carry their WaitlistEntry in a Hashtable tag under "party",
					// which is passed to the details screen.
					WaitlistEntry entry = (WaitlistEntry)((Hashtable)view.getTag()).get("party");
					Intent intent = new Intent(SearchReservations.this,PartyDetailsFinal.class);
					intent.putExtra("party", entry);
					intent.putExtra("EditPartyOfReservation", "EditPartyOfReservation");
					// The result, whatever its code, comes back to onActivityResult, which reloads
					// the current reservation search.
					startActivityForResult(intent, 12);
				}
			}
		});
		
		// apply translations
		applyLocalizedText();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if(receiver!=null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				getApplicationContext().unregisterReceiver(receiver);
			}
			else{
				unregisterReceiver(receiver);
			}
		}
	}
}
