/*
 * Shows and edits one waitlist party or reservation on the large-tablet layout; on any other
 * device type it forwards the received party to PartyDetailsFinal and closes at once. onCreate
 * takes the party from the intent, keeps a snapshot of its editable fields in partyForm, and wires
 * up phone formatting, the colour category buttons, the pickers started for a result, and the
 * notify, check-off and remove actions. Edits are copied into the shared party object by
 * readFieldsIntoParty and recorded in the hasPendingSave, needsSave and userEdited flags;
 * sendEditIfChanged compares against the snapshot, stores the party and sends an edit request. A
 * broadcast receiver and a one-minute handler loop refresh the status and history while the screen
 * is open, and leaving goes through onBackPressed, which may show a business-hours warning screen
 * before confirmAndLeave.
 */
package com.velmerex.list.NoshList;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.Notification2;
import app.waitlist.NotificationStore;
import app.waitlist.PartyDatabase;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceRepository;
import app.waitlist.ServerSyncManager;
import app.waitlist.WaitlistEntry;
import app.waitlist.WaitlistEntry3;

import org.json.JSONArray;
import org.json.JSONObject;

import app.waitlist2.BaseListener;
import app.waitlist2.WaitlistAdapter2;

import analytics.AppLogger;

@SuppressLint("DefaultLocale")
public class PartyDetail extends PartyCountActivity {

	private TextView nameText;
	private EditText nameEdit;
	private EditText sizeEdit;
	private TextView sizeHeaderText;
	private TextView resourcesText;
	private EditText phoneEdit;
	private EditText notesEdit;
	private EditText resourceEdit;
	private Button notifyButton;
	private Button removeButton;
	private Button checkOffButton;
	private Button purpleCategoryButton;
	private Button redCategoryButton;
	private Button yellowCategoryButton;
	private Button greenCategoryButton;
	private Button orangeCategoryButton;
	private Button blueCategoryButton;
	private TextView sizeText;
	private String countryCodePrefix;
	/**
	 * Count of comma-separated entries in the all_area_codes preference; above one, the screen
	 * shows a separate country-code box and builds numbers as "+" plus that box's text instead of
	 * countryCodePrefix.
	 */
	private int areaCodeCount;
	private String[] areaCodes;
	private TextView etaText;
	private Context appContext;
	/**
	 * Progress, from 0 to 3, of the watcher used for the "+1" prefix: 0 before '(' is inserted, 1
	 * before ") " and 2 before '-'. It steps back as the text is shortened and resets to 0 when
	 * the box is emptied.
	 */
	private int phoneFormatStage;
	private TextView statusText;
	private Animation blinkAnimation;
	private boolean sizeEnabled;
	private BaseListener firstCallback;
	private BaseListener secondCallback;
	public WaitlistAdapter2 partyAdapter;
	/**
	 * Other active visits by the same customer, at most 20, shown in the related-parties list;
	 * reloadRelatedParties replaces the contents in place so the adapter keeps its list reference.
	 */
	private List relatedParties;
	private PartyDatabase partyDatabase;
	private boolean isReservation;
	private boolean quickNotesEnabled;
	/**
	 * The entry being edited; user edits, picker results and server refreshes all write into this
	 * one object, and it goes back in the result intent for reservations.
	 */
	private WaitlistEntry party;
	/**
	 * Set by validatePhone when the number fails to parse or is not a valid number;
	 * confirmAndLeave reads it to offer leaving without saving. It stays false when validatePhone
	 * rejects only the country code.
	 */
	private boolean phoneInvalid;
	private PostRequestStore apiClient;
	private static boolean isTableNumberMandatory;
	/**
	 * Selected colour category: 0 purple, 1 red, 2 yellow, 3 green, 4 orange, 5 blue, matching the
	 * button handlers and setCategoryEnabled.
	 */
	private int colorStatus;
	private boolean isPro;
	/**
	 * Picks which context menu onCreateContextMenu builds: 1000 gives the removal yes/no/cancel
	 * menu, any other value the quoted-wait menu.
	 */
	private int contextMenuId;
	private static boolean isResourceManagementEnabled;
	private String resourceName;
	private String tabletType;
	/**
	 * The customer's reply code from the party's SMS notification, such as need_a_few_minutes or
	 * decided_not_to_join; it decides the notify dialog text and the status line.
	 */
	private String smsStatus;
	/**
	 * Number of notifications already sent, taken from the notification history; at two or more
	 * the notify button only shows a message.
	 */
	private int notifiedCount;
	/**
	 * Marks edits that should reach the server. savePendingChanges sends and then clears it, and
	 * applyColorStatus posts a colour change only while it is set, so the first applyColorStatus
	 * in onCreate posts nothing.
	 */
	private boolean hasPendingSave;
	/**
	 * Set by name or phone focus, a colour tap or a removal; saveAndExit and checkOffAndExit save
	 * the form fields before acting only when it is true.
	 */
	private boolean needsSave;
	private ImageView statusIcon;
	private ImageView statusIconBottom;
	/**
	 * Static, so it keeps the latest party's notes split on tab characters after the screen
	 * closes.
	 */
	public static ArrayList noteTokens;
	/**
	 * Forces sendEditIfChanged to send even when hasPartyChanged finds no difference, and on back
	 * press enables the business-hours check for pro reservations.
	 */
	private boolean userEdited;
	private TextWatcher phoneWatcher;
	private RelativeLayout waitBanner;
	/**
	 * Raw JSON from the last message_received broadcast; it starts empty, and while empty
	 * buildHistory adds no sent or received SMS rows.
	 */
	private String messageJson;
	private String responseText;
	/**
	 * Snapshot of the party's editable fields taken once at open by loadPartyForm; hasPartyChanged
	 * compares against it and onBackPressed reads its label as the status the party had on open.
	 */
	private WaitlistEntry3 partyForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The device-type resource string decides the path: only "Except10InchTablet" stays on
		// this screen, every other value is sent to PartyDetailsFinal.
		tabletType = getResources().getString(StringIds.deviceType);
		Log.v("kalt", "old");
		if(!tabletType.equalsIgnoreCase("Except10InchTablet")) //loading new party details screen for phone and tablet size < 10 inches
		{
			Intent i = new Intent(this, PartyDetailsFinal.class);
			// Without extras the new screen starts with no party; with extras but no party this
			// screen just closes.
			if(getIntent().getExtras() != null) {
				party = (WaitlistEntry) getIntent().getSerializableExtra("party");
				if(party == null) {
					finish();
					return;
				}
				// Pass data to the new Details Screen
				i.putExtra("party", party);
				// The reservation marker is forwarded when the caller flagged it or the party has
				// an estimated arrival time.
				if(getIntent().getExtras().containsKey("EditPartyOfReservation")|| party.getEstimatedArrivalTime() != null) {

					i.putExtra("EditPartyOfReservation", "yes");
				}
			}
			// finish follows startActivity, so this activity never reaches the layout setup below
			// on those devices.
			startActivity(i);
			finish();
			return;
		}
		
		needsSave = false;
		Context context = appContext = getApplicationContext();
		partyDatabase = new PartyDatabase(context);
		apiClient = new PostRequestStore(this);
		tabletType = getResources().getString(StringIds.deviceType);
		// The theme and the no-title feature are set before setContentView, since a window feature
		// must be requested before content is added.
		super.setTheme(android.R.style.Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activity_party_detail);
		
		messageJson = "";

		// set on the app preferences
		prefs = NoshListDatabaseHelper.getPreferences(this);
		
		sizeHeaderText = (TextView) findViewById(ResourceIds.header_size);
		waitBanner = (RelativeLayout) findViewById(ResourceIds.waitBanner);
		statusIcon = (ImageView) findViewById(ResourceIds.statusImageView);
		statusIconBottom = (ImageView) findViewById(ResourceIds.statusImageViewBottom);
		
		TextView quoteText = (TextView)findViewById(ResourceIds.edit_party_quoted);
		
		// Runs after prefs and sizeHeaderText are assigned, since setupFieldLabels reads the
		// groups_measured_text preference and may write into sizeHeaderText.
		setupFieldLabels();
		
		userEdited = false;
		isPro = prefs.getBoolean("is_pro", false);
		
		isResourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);
		
		quickNotesEnabled = prefs.getBoolean("quickNotesEnabled", true);
		demographicsOn = prefs.getBoolean("isDemographics", false);
		sizeEnabled = prefs.getBoolean("isSizeEnable", false);
		// The main code gets a '+' prepended, so a stored "44" becomes "+44"; without a stored
		// value it is "+1", which switches on the punctuation watcher and digit stripping further
		// down.
		countryCodePrefix = "+" + prefs.getString("main_area_code", "1");
		// A stored "1,44" gives ["1", "44"] and an areaCodeCount of 2; the default "1" gives a
		// single entry.
		areaCodes = prefs.getString("all_area_codes", "1").split(",");
		areaCodeCount = areaCodes.length;
		
		blinkAnimation = NoshUtils.createBlinkAnimation();
		
		try {
			if(getIntent().getExtras() != null) {
				party = (WaitlistEntry) getIntent().getSerializableExtra("party");
				
				if(party == null) {
					finish();
					return;
				}
				else{
				// A resource count of 0 or 2 is treated as not yet opened: it is marked 1 both
				// locally and through updateSmsAnimate, keyed by getCapacity, the value this class
				// also matches against P_PK.
				if(party.getResourceCount() == 0||party.getResourceCount() == 2){
					partyDatabase.updateSmsAnimate(party.getCapacity(), 1);// Mark the party as opened
					party.setResourceCount(1);
				}
				
				// A party that arrives without its customer is reloaded in full from the database
				// by the same key.
				if(party.getCustomer() == null)
					party = partyDatabase.getPartyByPk(party.getCapacity());
				}
				if(getIntent().getExtras().containsKey("EditPartyOfReservation")|| party.getEstimatedArrivalTime() != null) {
					isReservation = true;
				}
			} else {
				finish();
				return;
			}
			// Splits on tab characters, so notes without a tab give a one-element list.
			noteTokens = new ArrayList<String>(Arrays.asList(party.getNotes().split("\\t")));
			
			// Taken after the party is reloaded, so the snapshot reflects what was opened and
			// every later edit compares against it.
			loadPartyForm();
			
			// One receiver serves two actions: data_received_from_server reloads this party from
			// the database and copies newer data into the screen, and message_received rebuilds
			// the message history.
			updateReceiver = new BroadcastReceiver() {
			   @Override
			   public void onReceive(Context context, Intent intent) {
			  
	            if( intent.getAction().equalsIgnoreCase("data_received_from_server")) 
	            {
	            	 // Restricts the active-party query to this party's row, so at most this
	            	 // party's current copy comes back.
	            	 String where = "(P_PK = " + party.getCapacity() + ")";
	            	 
	            	 ArrayList<WaitlistEntry> parties = new PartyDatabase(getApplicationContext()).getActivePartyList(where, MainScreenView.sortOrder, "");
	            	
	            	String  place_id = String.valueOf(prefs.getLong("placeId", 0));
	            	
	            	// Asks again for the custom message details on every data refresh, whether or
	            	// not the party changed.
	            	loadCustomMessages(place_id,party.getEntryId());
	 
	            		// The stored copy is applied only to a waiting party whose modified time
	            		// differs from the one on screen, so a refresh that changed nothing leaves
	            		// the user's unsaved typing alone.
	            		if(party != null&&party.getStatus().equals("waiting")&&parties.size() > 0&&parties.get(0).getModifiedDate()!= null&&party != null&&party.getModifiedDate()!= null&&parties.get(0).getModifiedDate().getTime() != party.getModifiedDate().getTime()) {
            			WaitlistEntry currentParty = parties.get(0);
	            			party.setCustomer(currentParty.getCustomer());
	            			
	            			nameEdit.setText(currentParty.getName());
	            			phoneEdit.setText("");
	    					String phone1 = party.getCustomer().getPhoneNumber();
	    					PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(PartyDetail.this);
	    					try {
	    						
	    				        	// With several country codes the number is formatted
	    				        	// internationally and its "+code " prefix removed; the code
	    				        	// itself goes into the separate country-code box.
	    				        	if(areaCodeCount > 1) {
	    				        	String countryCode = party.getCustomer().getCountryCode();
	    				        	
	    				        	if (!phone1.isEmpty()) {
		    				        	Phonenumber.PhoneNumber numberProto = phoneUtil.parse("+" + countryCode + phone1, "");
		    				        	phone1 = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		    				        	phone1 = phone1.replace("+" + countryCode + " ", "");
	    				        	}
	    				        	
			    					EditText areaCodeEdit = (EditText)findViewById(ResourceIds.partyDetailMobileEditAreaCode);
			    					areaCodeEdit.setVisibility(View.VISIBLE);
			    					areaCodeEdit.setText(party.getCustomer().getCountryCode());
		    				        } 
	    				        	else if (!phone1.isEmpty()) {
		    				        	// With one code, e.g. "+1" and "2015550123", INTERNATIONAL
		    				        	// format gives "+1 201-555-0123" and removing "+1 " leaves
		    				        	// "201-555-0123".
		    				        	Phonenumber.PhoneNumber numberProto = phoneUtil.parse(countryCodePrefix + phone1, "");
	    	        					phone1 = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim().replace(countryCodePrefix + " ", "");
	    				        	}
	    				    	} catch (Exception e) {
	    				    		e.printStackTrace();
	    				    	}

    				        	// For "+1" only the digits stay, e.g. "2015550123", because the
    				        	// "+1" watcher adds its own brackets, space and dash.
    				        	if(countryCodePrefix.equalsIgnoreCase("+1"))
    				        		phone1 = phone1.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");

	    					// phoneEdit is disabled during back press, which stops a refresh from
	    					// rewriting the number then.
	    					if(phoneEdit.isEnabled())
	    					phoneEdit.setText(phone1);
	    				
	    					party.setNotificationHistory(currentParty.getNotificationHistory());
							party.setNotificationRead(currentParty.getNotificationRead());
							party.setSmsNotification(currentParty.getSmsNotification());
							smsStatus = party.getSmsNotification();
							colorStatus = currentParty.getColorStatus();
							party.setEstimatedWait(currentParty.getEstimatedWait());
							party.setColorStatus(colorStatus);
							party.setStatus(currentParty.getStatus());
							
							party.setModifiedDate(currentParty.getModifiedDate());
							party.setNotes(currentParty.getNotes());
							party.setSize(currentParty.getSize());
							party.setTable(currentParty.getTable());
							resourceName = currentParty.getTable();
							
							// Resource assignments are copied and shown only for pro accounts;
							// other accounts keep their table text in resourceName.
							if(isPro){
								party.setResourcesAllocated(currentParty.getResourcesAllocated());	
								
								showResourceNames(currentParty.getResourcesAllocated());
							}
							
							// The view refresh is posted to the UI thread, and updateStatusViews
							// runs before refreshViews.
							runOnUiThread(new Runnable() { 
							     @Override
							     public void run() {
							    	 updateStatusViews();
							    	 refreshViews();
							     } 
							});
	            		}
				}
	            
	            if( intent.getAction().equalsIgnoreCase("message_received"))
	            {
	            	// Keeps the payload for buildHistory, which reads messageJson rather than
	            	// taking a parameter.
	            	messageJson = intent.getStringExtra("jsonstring");
	            	
	            	buildHistory();
	            }
			   }
			}; 				
			
			// Removing first keeps a single pending refreshRunnable, which reschedules itself
			// every 60 000 ms (one minute).
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 60000);
			
		} catch(Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			AppLogger.logException(appContext, "Exception", "Details:- [ " + sw + " ]");
		}

		nameText = (TextView) findViewById(ResourceIds.edit_party_name_title);
		if(party.getName().length() > 0)
			nameText.setText(party.getName());
		else
			nameText.setText(StringIds.default_name);

		etaText = (TextView) findViewById(ResourceIds.edit_party_eta);
		// Reservations show their formatted arrival time; waitlist parties show the quoted wait,
		// e.g. 15 and "minutes", with "minutes" used when no translation exists.
		if(isReservation){
			etaText.setText(NoshUtils.formatFullDate(party.getEstimatedArrivalTime(), this));
		}
		else{
			String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
			if(unit_title == null || unit_title.isEmpty())
				unit_title = "minutes";	
			String quoted_wait = party.getEstimatedWait() + " " + unit_title;
			etaText.setText(quoted_wait);
		}
		
		nameEdit = (EditText) findViewById(ResourceIds.edit_party_name);
		phoneEdit = (EditText) findViewById(ResourceIds.edit_party_phone);
		notifyButton = (Button) findViewById(ResourceIds.edit_party_notify);
		checkOffButton = (Button) findViewById(ResourceIds.edit_party_checkoff);
		checkOffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
		removeButton = (Button) findViewById(ResourceIds.edit_party_remove);
		statusText = (TextView) findViewById(ResourceIds.edit_party_status);

		flagOne = prefs.getBoolean("isPremium", false);
		
		isTableNumberMandatory =  prefs.getBoolean("isTableNumberMandatory", false);
		resourceName = party.getTable();
		
		// Length of the country prefix plus a space when several codes are in use, else 0; with
		// "+1" that is 3, so formatting starts above 6 characters in that mode and above 3 digits
		// otherwise.
		final int n = areaCodeCount > 1 ? (countryCodePrefix + " ").length() : 0;
	    phoneWatcher = new TextWatcher() { 
	    	
	    	public void beforeTextChanged(CharSequence s, int inStart, int before, int count) { } 
	    	public void onTextChanged(CharSequence s, int inStart, int before, int count) { } 
	    	
	    	public void afterTextChanged(final Editable edt) { 
	    		 	
	    	    // The watcher removes itself while it rewrites the text, so its own setText does
	    	    // not call it again.
	    	    phoneEdit.removeTextChangedListener(phoneWatcher);
	    	    // Starts from the digits only, e.g. "(201) 555" gives "201555".
	    	    String result = phoneEdit.getText().toString().replaceAll("[^\\d]", "");
	    	    
	    	    EditText areaCodeEdit = (EditText)findViewById(ResourceIds.partyDetailMobileEditAreaCode);
	    	    String  area_code = areaCodeEdit.getText().toString();
	    	    if (areaCodeCount > 1) {
	    	    // With several codes the parse input becomes "+" plus the boxed code plus the
	    	    // digits plus a space, so libphonenumber reads the country from the number itself.
	    	    result= "+"+area_code+phoneEdit.getText().toString().replaceAll("[^\\d]", "")+" ";}
	    		if (result.length() > (n + 3)) { 
	    			PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(PartyDetail.this);
	    			String formatterNumber = "";
	    				try {
	    					if (areaCodeCount <= 1) {
	    					formatterNumber = phoneUtil.format(phoneUtil.parse(countryCodePrefix + result, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
	    					formatterNumber = formatterNumber.replace(countryCodePrefix + " ", "");
	    					}
	    					else {
	    					formatterNumber = phoneUtil.format(phoneUtil.parse(  result, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
	    					formatterNumber = formatterNumber.replace("+" + area_code + " ", "");
	    					}
		    	    	} 
	    				catch (Exception e) {
	    					e.printStackTrace();
	    					formatterNumber = phoneEdit.getText().toString();
	    				}
	    				
    					if(phoneEdit.isEnabled())
    					phoneEdit.setText(formatterNumber);
	    	    		if (formatterNumber.length() > 0) {
	    	    			if (areaCodeCount <= 1) {
	    	    				// Puts the cursor at the end of the formatted text.
	    	    				phoneEdit.setSelection(formatterNumber.replace(countryCodePrefix + " ", "").length());
	    	    			}
	    	    			else {							
	    	    				phoneEdit.setSelection(formatterNumber.length());
	    	    			}
	    	    		}
	    		}
	    
	    		// For prefixes other than "+1" the same watcher is re-added; for "+1" a separate
	    		// stage-based watcher is added instead.
	    		if (!countryCodePrefix.equalsIgnoreCase("+1")) phoneEdit.addTextChangedListener(phoneWatcher);
	    	else {
	    		
	    		phoneEdit.addTextChangedListener(new TextWatcher() {

	    		public void afterTextChanged(Editable e) {
	    			StringBuffer phone = new StringBuffer(e.toString());

	    			// Typing "2" at stage 0 gives "(2"; at "(2015" stage 1 inserts ')' and a space
	    			// for "(201) 5"; at "(201) 5550" stage 2 inserts '-' at index 9 for "(201)
	    			// 555-0".
	    			if (phone.length() > 9 && phoneFormatStage == 2) {
	    				phone.insert(9, '-');
	    				phoneFormatStage++;
	    	    		if(phoneEdit.isEnabled())
	    				phoneEdit.setText(phone);
	    				phoneEdit.setSelection(phone.length());
	    			} 
	    			else if (phone.length() > 4 && phoneFormatStage == 1) {
	    					if(phone.charAt(4) != ')') phone.insert(4, ')');
	    					
	    					phone.insert(5, ' ');
	    					phoneFormatStage++;
	    					if(phoneEdit.isEnabled())
		    					phoneEdit.setText(phone);
	    					phoneEdit.setSelection(phone.length());
	    			} 
	    			else if (phone.length() > 0 && phoneFormatStage == 0) {
	    				phone.insert(0, '(');
	    				phoneFormatStage++;
	    				if(phoneEdit.isEnabled())
	    				phoneEdit.setText(phone);
	    				phoneEdit.setSelection(phone.length());
	    			}

	    			// Backspacing to 9 characters or fewer from stage 3, or to 5 or fewer from
	    			// stage 2, moves back one stage so the mark is added again when the user types
	    			// forward.
	    			if ((phone.length() <= 9 && phoneFormatStage == 3)
	    					|| (phone.length() <= 5 && phoneFormatStage == 2)) {
	    				phoneFormatStage--;
	    			}

	    			if (phone.length() == 0) {
	    				phoneFormatStage = 0;
	    			}
	    		}

	    		public void  onTextChanged(CharSequence s, int inStart, int before, int count) {}

				public void beforeTextChanged(CharSequence s, int inStart,
						int before, int count) {
				}
	    		});
	    	
	    	}
	    	
	    	}
	    };
	    // First registration; afterTextChanged takes it off and puts a watcher back each time it
	    // runs.
	    phoneEdit.addTextChangedListener(phoneWatcher);

		purpleCategoryButton = (Button) findViewById(ResourceIds.purple_button);
		redCategoryButton = (Button) findViewById(ResourceIds.red_button);
		yellowCategoryButton = (Button) findViewById(ResourceIds.yellow_button);
		greenCategoryButton = (Button) findViewById(ResourceIds.green_button);
		orangeCategoryButton = (Button) findViewById(ResourceIds.orange_button);
		blueCategoryButton = (Button) findViewById(ResourceIds.blue_button);
		// Each preference hides one colour button; a party already in a hidden category still has
		// it selected in colorStatus.
		if (prefs.getBoolean("hide_category_purple", false)) purpleCategoryButton.setVisibility(View.GONE);
		if (prefs.getBoolean("hide_category_red", false)) redCategoryButton.setVisibility(View.GONE);
		if (prefs.getBoolean("hide_category_yellow", false)) yellowCategoryButton.setVisibility(View.GONE);
		if (prefs.getBoolean("hide_category_green", false)) greenCategoryButton.setVisibility(View.GONE);
		if (prefs.getBoolean("hide_category_orange", false)) orangeCategoryButton.setVisibility(View.GONE);
		if (prefs.getBoolean("hide_category_blue", false)) blueCategoryButton.setVisibility(View.GONE);

		colorStatus = party.getColorStatus();
		// hasPendingSave is still false here, so this call only draws the buttons and stores the
		// colour locally without posting.
		applyColorStatus();

		// Each colour button stores its code, marks the party for saving and posts the colour
		// change through applyColorStatus right away.
		greenCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 3;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		yellowCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 2;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		blueCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 5;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		orangeCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 4;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		redCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 1;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		purpleCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorStatus = 0;
				hasPendingSave = true;
				needsSave = true;
				applyColorStatus();
			}
		});

		LinearLayout relatedPartiesLayout = (LinearLayout) findViewById(ResourceIds.relatedlayout);
		
		TextView countText = (TextView) findViewById(ResourceIds.related_count);
		
		// waitlistState 0 or 1 shows the size header; any other value hides it.
		int visitState = prefs.getInt("waitlistState", 0);		
		if(visitState == 1 || visitState == 0)
		{
		sizeHeaderText.setVisibility(View.VISIBLE);
		}
		else
		{
		sizeHeaderText.setVisibility(View.GONE);	
		}
		
		ListView relatedPartiesList = (ListView) findViewById(ResourceIds.relatedPartiesList);
		relatedPartiesList.setDivider (new ColorDrawable(0xFFCCCCCC));
		relatedPartiesList.setDividerHeight(1);
		
		// The entry id must be numeric here; a non-numeric id makes Long.parseLong throw.
		long partyId = Long.parseLong(party.getEntryId());
	
		// Related visits are looked up only for a stored customer (pk above 0), leaving out this
		// party, newest first, at most 20.
		if (party.getCustomer().getPk() > 0) {
			String innerWhere = "C_FK=" + party.getCustomer().getPk() + " and PartyId<>" + partyId;
			relatedParties = partyDatabase.getActivePartyList(innerWhere, "ADDEDDATE DESC, NAME COLLATE NOCASE ASC", "20");
			
			countText.setText(Integer.toString(relatedParties.size()));
			int pixels = (int)getResources().getDimension(DimenIds.ROW_HEIGHT);
			// The list is sized to row count times the fixed row height so every row shows at full
			// length; zero rows give height 0.
			relatedPartiesList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, relatedParties.size() * pixels));

			if(relatedParties.size() > 0) {
				relatedPartiesLayout.setVisibility(View.VISIBLE);

				relatedPartiesList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels * relatedParties.size()));
				
				partyAdapter = new WaitlistAdapter2(this, relatedParties);
				relatedPartiesList.setAdapter(partyAdapter);

				long totalSeated = 0;
				long averageWait = 0;
				// Only seated waitlist visits count; reservations, waiting and removed visits are
				// skipped.
				for(WaitlistEntry partyToCount:(List<WaitlistEntry>)relatedParties){
					if(partyToCount.getEstimatedArrivalTime() == null){
						if(partyToCount.getStatus().equals("seated")){
							totalSeated += 1;
							// Wait in whole minutes from added to seated, e.g. 25.5 minutes counts
							// as 25.
							averageWait += (partyToCount.getSeatedDate().getTime()-partyToCount.getAddedDate().getTime())/60000;
						} 
					}
				}
				
				// Two seated visits of 10 and 25 minutes give 35 / 2 = 17 by integer division;
				// anything over 999 is shown as 999, and no seated visits show 0.
				if(totalSeated > 0 ){
					averageWait = averageWait / totalSeated;
					if(averageWait > 999)averageWait = 999;
				}
				else{
					averageWait = 0;
				}
				((TextView) findViewById(ResourceIds.edit_party_avg_wait)).setText(Long.toString(averageWait));
			}
		}

		if(tabletType.equals("Except10InchTablet")) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // hide keyboard

			LinearLayout demographicsLayout1 = (LinearLayout) findViewById(ResourceIds.edit_party_counts_section);
			LinearLayout demographicsLayout = (LinearLayout) findViewById(ResourceIds.edit_party_demographics_section);
			notesEdit = (EditText) findViewById(ResourceIds.edit_party_special_requests);
			LinearLayout statusLayout = (LinearLayout) findViewById(ResourceIds.edit_status_section);

			// is_status defaults to true, so the status section hides only when the preference is
			// explicitly off.
			boolean showStatus = prefs.getBoolean("is_status", true);
			if(!showStatus)
			{
				statusLayout.setVisibility(View.GONE);
			}

			resourceEdit = (EditText) findViewById(ResourceIds.edit_party_resource_edit);
			smsStatus = party.getSmsNotification();

			if(visitState == 1 || visitState == 0)
			{
				demographicsLayout1.setVisibility(View.VISIBLE);
			}
			else
			{
				demographicsLayout1.setVisibility(View.GONE);
			}
			
			if(demographicsOn)
			demographicsLayout.setVisibility(View.VISIBLE);
			else
			demographicsLayout.setVisibility(View.GONE);
	
			// Pro accounts with resource management list the assigned resources by name, joined
			// with ","; other accounts show the table text unless it is empty or the text "null".
			if(isPro && isResourceManagementEnabled)
			{
				resourceEdit.setVisibility(View.VISIBLE);
				if (party.getResourcesAllocated() != null&&(party.getResourcesAllocated()).size() > 0) {
					
					ResourceRepository resourceRepository = new ResourceRepository(appContext);
					StringBuilder sb = new StringBuilder();
					int counter = 0;
					for( String resource :(ArrayList<String>)party.getResourcesAllocated()){
						String resource_name = resourceRepository.getResourceNameByResourceId(resource);
						if(counter == 0){
							sb.append(resource_name);
						}
						else{
							sb.append(",");
							sb.append(resource_name);
						}
						counter++;
					}
					String resource_names = sb.toString();
					
					resourceEdit.setText(resource_names);
				}
			}
			else if( resourceName != null && resourceName.length() > 0 && !resourceName.equalsIgnoreCase("null"))
			{
				resourceEdit.setText(resourceName);
				resourceEdit.setVisibility(View.VISIBLE);
			}
			
			notesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {		

				@Override	
				public void onFocusChange(View v, boolean hasFocus) {	
					if(hasFocus)
					notesEdit.setSelection(notesEdit.getText().length());

				}
			});
			notesEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
					// Pressing Done in the notes box copies every field into the party; returning
					// false lets the keyboard handle the action as usual.
					if ((actionId == EditorInfo.IME_ACTION_DONE)) {
						readFieldsIntoParty();
					}
					return false;
				}
			});

			// The ETA row opens NotesView for a quoted-wait pick (result 18) on waitlist parties,
			// or an arrival-time pick (result 19) on reservations.
			etaText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					userEdited = true;
					Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
					if(!isReservation) {
					callingIntent.putExtra("ManageActivityFor","quotedWait");
					callingIntent.putExtra("quotedWait", Integer.toString(party.getEstimatedWait()));
					
					startActivityForResult(callingIntent, 18);
					}else{
						callingIntent.putExtra("party", party);
						callingIntent.putExtra("ManageActivityFor","eta");
						startActivityForResult(callingIntent, 19);
					}

				}
			});

			notesEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoteDatabase noteDatabase = new NoteDatabase(appContext);

					// The quick-notes picker opens only when quick notes are enabled and at least
					// one saved note exists; otherwise the tap just edits the text.
					if(quickNotesEnabled && noteDatabase.getCount() > 0) {
						removeKnownNotes();
						Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);

						callingIntent.putExtra("party", party);
						callingIntent.putExtra("ManageActivityFor","quickNotes");
						callingIntent.putExtra("edit_party", true);
						startActivityForResult(callingIntent, 16);
					}
				}

			});
			
			notesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					if(hasFocus)
					{
					NoteDatabase noteDatabase = new NoteDatabase(appContext);
					if(quickNotesEnabled && noteDatabase.getCount() > 0) {
						removeKnownNotes();
						Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
						
						callingIntent.putExtra("ManageActivityFor","quickNotes");
						callingIntent.putExtra("party", party);
						callingIntent.putExtra("edit_party", true);
						startActivityForResult(callingIntent, 16);
					}
				}
				}
			});
			
			// Pro accounts with resource management pick resources (result 555, current
			// assignments and reservation time passed along); other accounts pick a table number
			// (result 17) only when tablenumbers is configured.
			resourceEdit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					userEdited = true;
					if(isPro&& isResourceManagementEnabled) {
						Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
						//Put resource names that are already requested
						callingIntent.putExtra("resourceName", party.getResourcesAllocated());
						if(party.getEstimatedArrivalTime()!= null){
							callingIntent.putExtra("is_reservation", true);
							callingIntent.putExtra("eta", party.getEstimatedArrivalTime().getTime());
						}else{
							callingIntent.putExtra("is_reservation", false);
						}
						
						callingIntent.putExtra("ManageActivityFor","resourceName");
						startActivityForResult(callingIntent, 555);
						
					}
					else if(prefs.getString("tablenumbers", "").trim().length() > 0)
					{
						String table_number = resourceEdit.getText().toString().trim();
						
						Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
						
						callingIntent.putExtra("tableNumber", table_number);
						callingIntent.putExtra("ManageActivityFor","tableNumber");
						
						startActivityForResult(callingIntent, 17); 
					}

				}

			});
			
			resourceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// userEdited is set on both focus gain and focus loss.
					userEdited = true;
					if(hasFocus) {
						
						if(isPro&& isResourceManagementEnabled) {
							Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
							//Put resource names that are already requested
							callingIntent.putExtra("resourceName", party.getResourcesAllocated());
							if(party.getEstimatedArrivalTime()!= null){
								callingIntent.putExtra("is_reservation", true);
								callingIntent.putExtra("eta", party.getEstimatedArrivalTime().getTime());
							}else{
								callingIntent.putExtra("is_reservation", false);
							}
							
							callingIntent.putExtra("ManageActivityFor","resourceName");
							startActivityForResult(callingIntent, 555);
							
						}
						else if(prefs.getString("tablenumbers", "").trim().length() > 0)
						{
							String table_number = resourceEdit.getText().toString().trim();
							
							Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
							
							callingIntent.putExtra("tableNumber", table_number);
							callingIntent.putExtra("ManageActivityFor","tableNumber");
							
							startActivityForResult(callingIntent, 17); 													
						}
						
					}
				}
			});
			
			setupCounter(this, 6, party);
			
			if(isReservation){
				quoteText.setText(NoshUtils.getTranslation("waitlist_eta_section_header", this));
				
				LinearLayout timelayout = (LinearLayout) findViewById(ResourceIds.timelayoutV24);
				timelayout.setVisibility(View.GONE);
				
			}else{
				
				TextView t1 = (TextView)findViewById(ResourceIds.waited_min);
				
				// Minutes waited run from the added time to now, to the seated time, or to the
				// removed time, the removed time taking priority; e.g. added at 12:00 and viewed
				// at 12:47 gives 47, shown red when above the quoted wait.
				final long quoted = party.getEstimatedWait();
				Date timeAdded = party.getAddedDate();
				Date timeClose=   new Date();  
				
				long minus = timeClose.getTime() - timeAdded.getTime();
				
				if(party.getSeatedDate() != null)
				{
					Date partyseated = party.getSeatedDate();
					minus = partyseated.getTime() - timeAdded.getTime();
				}
				
					if(party.getRemovedDate() != null)
					{
						Date partyRemove = party.getRemovedDate();
						minus = partyRemove.getTime() - timeAdded.getTime();
					}
				
				long difference = minus / 1000 / 60;
				
				String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
				if(unit_title == null || unit_title.isEmpty())
					unit_title = "minutes";	
				String waited_min = difference + " " + unit_title;
				t1.setText(waited_min);
				
				if(difference > quoted)
				{
					t1.setTextColor(Color.parseColor("#FF0000"));		
				}
				
				final TextView   minuteText = t1;
				final long wait_min  = difference;
				
				// Starts from the computed minutes and adds one per tick instead of reading the
				// clock again, so the count can drift from the real elapsed time.
				Runnable runnable = new Runnable() {
				      private long elapsed = wait_min;
				      @Override
				      public void run() {
				    	  // A seated or removed party's wait is over, so it no longer counts up.
				    	  if(party.getSeatedDate() != null || party.getRemovedDate() != null)
				    		  return;
				    	  elapsed++;
				    	  String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", PartyDetail.this);
							if(unit_title == null || unit_title.isEmpty())
								unit_title = "minutes";	
				    	  String waited_min = elapsed + " " + unit_title;
							minuteText.setText(waited_min);
							
				    	  if(elapsed > quoted)
							{
				    		  minuteText.setTextColor(Color.parseColor("#FF0000"));		
							}
				    	  
				    	  handler.postDelayed(this, 60000);
				      }
				   };

				handler.postDelayed(runnable, 60000);
			}
		}
		else if(!tabletType.equals("10InchTablet"))
		{
			tabletType.equals("7InchTablet");
		}
		
		Calendar currentCal = Calendar.getInstance();
		Calendar etaCal = Calendar.getInstance();
		if(party.getEstimatedArrivalTime() != null) {
			etaCal.setTime(party.getEstimatedArrivalTime());
		}
		
		// An open reservation for another day cannot be checked off or notified, so both sections
		// are drawn disabled; seated or removed parties get the re-add layout instead.
		if(!party.getStatus().equalsIgnoreCase("seated") && !party.getStatus().equalsIgnoreCase("removed")) {
			if(isReservation && party.getEstimatedArrivalTime() != null && (etaCal.get(Calendar.DAY_OF_MONTH) != currentCal.get(Calendar.DAY_OF_MONTH) || etaCal.get(Calendar.MONTH) != currentCal.get(Calendar.MONTH) || etaCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR)))
			{
			checkOffButton.setEnabled(false);
			checkOffButton.setClickable(false);
			checkOffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
			
			LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.re_add_layout);
			sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
			
			statusIcon.setImageResource(DrawableIds.icon_checkoff_disabled);
        	
        	notifyButton.setClickable(false);
        	notifyButton.setEnabled(false);
        	notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
        	
        	LinearLayout sectionFour1  = (LinearLayout)findViewById(ResourceIds.status_layout);
			sectionFour1.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
			
			statusIconBottom.setImageResource(DrawableIds.icon_notify_disabled);
			}
		}
		else {
			showReAddState();
		}
		
		firstCallback = new BaseListener() {
		};

		secondCallback = new BaseListener() {
		};
        
		// Runs after the phone watcher is attached, so the phone number put into the box passes
		// through the formatter.
		refreshFields();

		notifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userEdited = true;
				NoshUtils.disableViewBriefly(view);

				// Notifying needs a network connection; without it only an alert shows.
				if(NoshUtils.isNetworkConnected(PartyDetail.this))
    	    	{
					readFieldsIntoParty();
					String currentMethod = prefs.getString("current_payment_method", "none");
			        
					prefs.getString("plan_name", "us");
					// Unless the plan bundle type is free_sms, sending is blocked when the used
					// bundle messages reach the bundle size, the prepaid balance is 0 or less, and
					// the payment method is not "other".
					if(!prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
						int bundleSize = prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
						if(prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0) >= bundleSize && prefs.getFloat("prepaid_balance", 0) <= 0 && !currentMethod.equalsIgnoreCase("other"))
						{
							String title = NoshUtils.getTranslation("low_balance_warning", PartyDetail.this);
				    		NoshUtils.showMessage(title, PartyDetail.this);
				    		return;
						}
					}
					
				// The dialog needs a non-null phone number that passes validatePhone, which also
				// accepts an empty number.
				if(party.getCustomer().getPhoneNumber() != null && validatePhone(party.getCustomer().getPhoneNumber())) {
					
					String titleString = NoshUtils.getTranslation("waitlist_header_notify", PartyDetail.this);
					
					String messageString = NoshUtils.getTranslation("confirmation_send_text", PartyDetail.this);
	    					if(party.getNotificationHistory() != null) {
	    						notifiedCount = party.getNotificationHistory().size();
	    					}

	    					// A second notice uses the seconCallText preference: "call" gives the
	    					// call confirmation, any other value the text confirmation.
	    					if(notifiedCount > 0) {
	    						
	    						messageString = prefs.getString("seconCallText", "call");
	    						if(messageString.equalsIgnoreCase("call"))
	    						{
	    							messageString = NoshUtils.getTranslation("confirmation_call", PartyDetail.this);
	    						}
	    						else
	    						{
	    							messageString = NoshUtils.getTranslation("confirmation_send_text", PartyDetail.this);
	    						}

	    					}

	    					// With two or more notifications already sent, only a message shows
	    					// and nothing is sent.
	    					if(notifiedCount > 1) {
	    						String title = NoshUtils.getTranslation("notified_twice", PartyDetail.this);
	    			    		NoshUtils.showMessage(title, PartyDetail.this);
	    					}
	    					else {
	    						if(flagOne) {

	    						if(smsStatus != null && smsStatus.length() > 0)
	    						{

	    							// With the reply flag on, a need_a_few_minutes reply puts the
	    							// party name and "coming soon" in the title, and
	    							// decided_not_to_join changes the message.
	    							if(smsStatus.equals("need_a_few_minutes"))
	    							{
	    								titleString = party.getName() + ": " + NoshUtils.getTranslation("coming_soon", PartyDetail.this);
	    								if(!party.getNotificationRead() && notifiedCount > 1)
	    								{
	    									party.setNotificationRead(true);
	    									sendEditIfChanged();
	    								}
	    							}
	    							
	    							if(smsStatus.equals("decided_not_to_join"))
	    							{
	    								messageString = NoshUtils.getTranslation("decided_not_to_join", PartyDetail.this); 			
	    							}
	    						
	    						}
	    						}

	    				    	new AlertDialog.Builder(PartyDetail.this)
	    					    .setTitle(titleString)
	    					    .setMessage(messageString)
	    					    .setPositiveButton(
	    					   		NoshUtils.getTranslation("toggle_yes", PartyDetail.this), new DialogInterface.OnClickListener() {
	    					        public void onClick(DialogInterface dialog, int which) { 
	    					        	// The send happens only after the user confirms;
	    					        	// saveVisitChanges marks the reply read and asks the
	    					        	// database to notify the customer.
	    					        	saveVisitChanges();
	    					        }
	    					    }
	    					    )
	    					    .setNegativeButton(
	    					    	NoshUtils.getTranslation("toggle_no", PartyDetail.this), null)
	    					    .show();
	    				}
				}
    	    	} else
	    	    {
	    		   	//Connect to Network and try again.
	    	    	NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", PartyDetail.this), NoshUtils.getTranslation("no_network_connection_message", PartyDetail.this), PartyDetail.this);
	    	    }
			}

		});
		
		checkOffButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userEdited = true;
				NoshUtils.disableViewBriefly(v);
				
				// A finished reservation re-adds: an arrival time in the past becomes now, then
				// the arrival picker opens with re_add so its result reaches reAddParty.
				if(isReservation && (party.getStatus().equalsIgnoreCase("seated") || party.getStatus().equalsIgnoreCase("removed"))) {
					Date currentDate = new Date();
					if(party.getEstimatedArrivalTime().before(currentDate))
					{
						party.setEstimatedArrivalTime(new Date());
					}
					if(tabletType.equalsIgnoreCase("Except10InchTablet"))
					{
						userEdited = true;
						Intent callingIntent = new Intent(PartyDetail.this, NotesView.class);
					    callingIntent.putExtra("party", party);
						callingIntent.putExtra("ManageActivityFor","eta");
						callingIntent.putExtra("re_add", true);
						startActivityForResult(callingIntent, 19);
					}
				}
				else {
					// A finished waitlist party can only be returned to the waitlist, after a
					// confirmation; the party goes back in the result for reservations.
					if(party.getStatus().equalsIgnoreCase("seated") || party.getStatus().equalsIgnoreCase("removed")){
						new AlertDialog.Builder(PartyDetail.this)
						.setTitle(NoshUtils.getTranslation("return_to_waitlist", PartyDetail.this))
						.setMessage(null)
						.setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetail.this), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								partyDatabase.returnToWaitlist(party);
								Intent result = new Intent();
								if(isReservation) {
									result.putExtra("party", party);
								}
								setResult(RESULT_OK, result);
								NoshUtils.hideKeyboard(PartyDetail.this);
								finish();
							}
						})
						.setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetail.this), null)
						.show();
					}
					else{
						// For a waiting party pending form edits are saved first, then check-off
						// needs a valid or empty phone and a confirmation.
						if(needsSave) {
							readFieldsIntoParty();
							partyDatabase.setSkipNotification();
						}
						if(party.getCustomer().getPhoneNumber() != null && validatePhone(party.getCustomer().getPhoneNumber())) {
							
							String title = NoshUtils.getTranslation("edit_party_checkoff", PartyDetail.this);
							
							new AlertDialog.Builder(PartyDetail.this)
							.setTitle(title)
							.setMessage(NoshUtils.getTranslation("edit_party_checkoff_from_waitlist", PartyDetail.this))
							.setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetail.this), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									checkOffAndExit();
								}
							})
							.setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetail.this), null)
							.show();
						}
					}

				}		
			}
		});

		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String title = NoshUtils.getTranslation("edit_party_remove", PartyDetail.this);
				
				new AlertDialog.Builder(PartyDetail.this)
				.setTitle(title)
				.setMessage(NoshUtils.getTranslation("edit_party_remove_from_waitlist", PartyDetail.this))
				.setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetail.this), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						NoshUtils.disableViewBriefly(v);
						readFieldsIntoParty();
						// Removal goes ahead only with a valid or empty phone number; an invalid
						// one stops here with the phone box focused by validatePhone.
						if (party.getCustomer().getPhoneNumber() != null && validatePhone(party.getCustomer().getPhoneNumber())) {
							boolean toggleStatus = prefs.getBoolean("disable_removal_text", true);
							// Pro accounts with removal texts allowed (disable_removal_text off)
							// and a phone number get the removal menu, whose answers decide the
							// flagged value; every other case removes straight away with flagged
							// false.
							if(isPro && !toggleStatus&&party.getCustomer()!= null&&party.getCustomer().getPhoneNumber()!= null&&!party.getCustomer().getPhoneNumber().isEmpty()) {
								contextMenuId = 1000;
								// The button is registered for the context menu right before
								// opening it, and contextMenuId 1000 makes onCreateContextMenu
								// build the yes/no/cancel items.
								registerForContextMenu(v);
								openContextMenu(v);
							}
							else {
								userEdited = true;
								party.setStatus("removed");	
								party.setRemovedDate(new Date());

								needsSave = true;
								party.setFlagged(Boolean.FALSE);
								saveAndExit();
							}
						}
					}
				})
				.setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetail.this), null)
				.show();
			}
		});

		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {		

			@Override	
			public void onFocusChange(View v, boolean hasFocus) {	
				if(hasFocus){
					nameEdit.setSelection(nameEdit.getText().length());
					// Focusing the name is enough to count as an edit, so check-off and removal
					// save the form even if nothing was typed.
					needsSave = true;
				}

			}
		});
		
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					phoneEdit.setSelection(phoneEdit.getText().length());
					needsSave = true;
				}
				else{
					// Losing focus copies the fields into the party, and refreshFields then
					// rewrites the box in its formatted form.
					readFieldsIntoParty();
				}
			}
		});

		TextView addedFooterText = (TextView) findViewById(ResourceIds.edit_party_footer_added);
		
		// Reservations hide the added-time footer while keeping its space in the layout.
		if(addedFooterText != null && isReservation)
		{
			addedFooterText.setVisibility(View.INVISIBLE);
		}

		IntentFilter intentFilter = new IntentFilter();
		   intentFilter.addAction("data_received_from_server"); 
		   intentFilter.addAction("message_received"); 
		 
		   // On API 33 and later the receiver is registered on the application context as not
		   // exported; onDestroy unregisters it from that same context.
		   if (Build.VERSION.SDK_INT >= 33) {
			   ContextCompat.registerReceiver(getApplicationContext(),updateReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED); 
		   }
		   else {
			   registerReceiver(updateReceiver, intentFilter); 
		   }
		   
		   // The history shows at once from local data; messageJson is still empty here, so SMS
		   // rows appear only after a message_received broadcast.
		   buildHistory();
		   
		   String  place_id = String.valueOf(prefs.getLong("placeId", 0));
		   
		   // Sent after the receiver is registered.
		   loadCustomMessages(place_id,String.valueOf(partyId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results are handled by request code: 16 notes, 19 arrival time or re-add, 17 table
		// number, 18 quoted wait, 555 resources, 201 the business-hours screen; only 555 and 201
		// require RESULT_OK.
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 16) {
			if(intent != null && intent.getStringExtra("currentNote")!= null) {
				String  note = intent.getStringExtra("currentNote");
				notesEdit.setText(note);
				party.setNotes(note);
				hasPendingSave = true;
			}
		} else if(requestCode == 19) {
			// A re-add result carries both extras: the party goes back to waiting with the chosen
			// arrival time and no removed date, then reAddParty stores and sends it right away.
			if(intent != null && intent.hasExtra("selectedEta") && intent.hasExtra("re-add-result")) {
				try {
					String selected_eta = intent.getStringExtra("selectedEta");
					// The selected time is parsed with the Date(String) constructor; a text it
					// cannot parse throws, and the catch leaves the party unchanged.
					Date eta_date = new Date(selected_eta);

					party.setEstimatedArrivalTime(eta_date);
					party.setStatus("waiting");	
					
					etaText.setText(NoshUtils.formatFullDate(eta_date, this));
					
					party.setModifiedDate(new Date());	
					party.setRemovedDate(null);
					
					reAddParty();
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else if(intent != null && intent.hasExtra("selectedEta")) {
				String selectedEtaString = intent.getStringExtra("selectedEta");
				try {
					Date eta_date = new Date(selectedEtaString);
					
					party.setEstimatedArrivalTime(eta_date);
					etaText.setText(NoshUtils.formatFullDate(party.getEstimatedArrivalTime(), this));
					hasPendingSave = true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if(requestCode == 17) {
			if(intent != null && intent.hasExtra("selectedResource")) {
				
				String selectedResource = intent.getStringExtra("selectedResource");
				// Clearing the box before setting it makes sure text watchers see the change.
				resourceEdit.setText("");
				
				resourceEdit.setText(selectedResource);
				
				if(selectedResource != null)
				{
				resourceEdit.setSelection(selectedResource.length());
				}
				
				resourceName = selectedResource;
				party.setTable(selectedResource);
				hasPendingSave = true;
			}
		}
		else if(requestCode == 18) {
			if(intent != null && intent.hasExtra("selectedQuotedWait")) {
				// A picked time is turned into minutes; only a positive value updates the party,
				// though hasPendingSave is set either way.
				int selectednumber = NoshUtils.minutesFromTimeString(intent.getStringExtra("selectedQuotedWait"));
				
				if(selectednumber > 0)
				{
					String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
					if(unit_title == null || unit_title.isEmpty())
						unit_title = "minutes";	
				String  number = selectednumber + " " + unit_title;
				etaText.setText(number);
				
				party.setEstimatedWait(selectednumber);
				}
				hasPendingSave = true;
			}
		}
		else if (requestCode == 555 && resultCode == RESULT_OK) {
				if(intent != null && intent.hasExtra("selectedResources")) {

					ArrayList<String> resources = intent.getStringArrayListExtra("selectedResources");
					// Null and empty ids are dropped before the list is stored and shown.
					resources.removeAll(Arrays.asList(new String[]{null, ""}));
					party.setResourcesAllocated(resources);
					ResourceRepository resourceRepository = new ResourceRepository(appContext);
					StringBuilder sb = new StringBuilder();
					int counter = 0;
					// Names are joined with ", ", e.g. ids for "T1" and "T2" show "T1, T2".
					for( String resource :resources){
						if(counter > 0){
							sb.append(", ");
						}
						sb.append(resourceRepository.getResourceNameByResourceId(resource));
						counter++;
					}
					String resource_names = sb.toString();
					resourceEdit.setText(resource_names);

					hasPendingSave = true;
				}
		}
		else if(requestCode == 201 && resultCode == RESULT_OK && intent != null) {
				String proceedValue = "";
				Bundle intentExtras = intent.getExtras();
				if(intentExtras != null){
					proceedValue = intentExtras.getString("proceed", "");
				}

				// Only a "yes" proceed value saves and leaves; any other answer keeps the user on
				// the screen.
				if(proceedValue.equalsIgnoreCase("yes")){
					confirmAndLeave();
				}
		}
	}

	@Override
	public void onBackPressed() {
		
		// A party opened as removed and still removed leaves without validating or saving.
		if (partyForm.getLabel().equalsIgnoreCase("removed") && party.getStatus().equalsIgnoreCase("removed")) {
			super.onBackPressed();
			return;
		}

		// Disabling the phone box stops refreshFields, which runs inside readFieldsIntoParty, from
		// rewriting it during the save; the "no" choice in the invalid-phone dialog turns it back
		// on.
		phoneEdit.setEnabled(false);
			
		// Only waiting parties copy the form and chosen colour back before saving.
		if(party.getStatus().equals("waiting")) {
			readFieldsIntoParty();
			party.setColorStatus(colorStatus);
		}

		String businessHoursWarningString = "";

		// The capacity check runs only for pro reservations that changed or were touched;
		// otherwise the warning stays empty and the screen saves and leaves.
		if((hasPartyChanged() || userEdited) && party.getEstimatedArrivalTime() != null && isPro)
		{
			businessHoursWarningString = getBusinessHoursWarning(party.getEstimatedArrivalTime() , party.getSize());
		}
		else
		{
			 businessHoursWarningString = "";
		}
		
		businessHoursWarningString = businessHoursWarningString.trim();
		
		if(businessHoursWarningString.isEmpty())
		{
			confirmAndLeave();
		}
		else
		{
		// Opens the warning screen with only the schedule check shown; its answer returns as
		// request 201 in onActivityResult.
		Intent i = new Intent(appContext,CustomAlertDialog.class);
		
		i.putExtra("business_title", NoshUtils.getTranslation("outside_business_hours", appContext));
		
		i.putExtra("business_check", "no");
		
		i.putExtra("schedule_title", businessHoursWarningString);
		i.putExtra("schedule_check", "yes");
		
		i.putExtra("confirm_title", NoshUtils.getTranslation("add_party_send_confirmation_text", appContext));
		i.putExtra("confirm_check", "no");
		
		i.putExtra("show_resources", "no");
		
		startActivityForResult(i, 201);
		}		
	} 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilt only when related visits were loaded at open, since the adapter exists only
		// then.
		if(relatedParties != null && relatedParties.size() > 0) {
			reloadRelatedParties();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids from 1000 up belong to the removal menu: 1001 removes with flagged true, 1002
		// removes with flagged false, and 1003 just closes the menu.
		if(item.getItemId() >= 1000) {
			if(item.getItemId() == 1001) {
				userEdited = true;
				party.setStatus("removed");
				party.setRemovedDate(new Date());
			
				needsSave = true;

				party.setFlagged(Boolean.TRUE);

				saveAndExit();
			}
			else if(item.getItemId() == 1002) {
				userEdited = true;
				party.setStatus("removed");
				party.setRemovedDate(new Date());
				needsSave = true;
				
				party.setFlagged(Boolean.FALSE);

				saveAndExit();
			}
			return true;
		}

		// Other items are quoted-wait choices matched by their title text, e.g. "1:15" gives 75
		// minutes; any other title returns false so the event passes on.
		int selectedAmount = 0;
		if(item.getTitle() == "05") { selectedAmount = 5; }
		else if(item.getTitle() == "10") { selectedAmount = 10; }
		else if(item.getTitle() == "15") { selectedAmount = 15; }
		else if(item.getTitle() == "20") { selectedAmount = 20; }
		else if(item.getTitle() == "25") { selectedAmount = 25; }
		else if(item.getTitle() == "30") { selectedAmount = 30; }
		else if(item.getTitle() == "35") { selectedAmount = 35; }
		else if(item.getTitle() == "40") { selectedAmount = 40; }
		else if(item.getTitle() == "45") { selectedAmount = 45; }
		else if(item.getTitle() == "50") { selectedAmount = 50; }
		else if(item.getTitle() == "55") { selectedAmount = 55; }
		else if(item.getTitle() == "1:00") { selectedAmount = 60; }
		else if(item.getTitle() == "1:15") { selectedAmount = 75; }
		else if(item.getTitle() == "1:30") { selectedAmount = 90; }
		else if(item.getTitle() == "1:45") { selectedAmount = 105; }
		else if(item.getTitle() == "2:00") { selectedAmount = 120; }
		else if(item.getTitle() == "2:30") { selectedAmount = 150; }
		else if(item.getTitle() == "3:00") { selectedAmount = 180; }
		else { return false; }

		party.setEstimatedWait(selectedAmount);
		
		hasPendingSave = true;
		
		String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
		if(unit_title == null || unit_title.isEmpty())
			unit_title = "minutes";	
		String waited_min = party.getEstimatedWait() + " " + unit_title;
		etaText.setText(waited_min);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The removal menu uses fixed ids 1001 to 1003; the wait menu gives every item the view's
		// id, so onContextItemSelected tells them apart by title.
		if(contextMenuId == 1000) {
			menu.setHeaderTitle(NoshUtils.getTranslation("party_removal_confirmation_text",this));
			menu.add(0, 1001, 0, NoshUtils.getTranslation("toggle_yes",this));
			menu.add(0, 1002, 0, NoshUtils.getTranslation("toggle_no",this));
			menu.add(0, 1003, 0, NoshUtils.getTranslation("action_cancel",this));
		}
		else {
			menu.setHeaderTitle(NoshUtils.getTranslation("add_party_waittime", this));
			menu.add(0, v.getId(), 0, "05");
			menu.add(0, v.getId(), 0, "10");
			menu.add(0, v.getId(), 0, "15");
			menu.add(0, v.getId(), 0, "20");
			menu.add(0, v.getId(), 0, "25");
			menu.add(0, v.getId(), 0, "30");
			menu.add(0, v.getId(), 0, "35");
			menu.add(0, v.getId(), 0, "40");
			menu.add(0, v.getId(), 0, "45");
			menu.add(0, v.getId(), 0, "1:00");
			menu.add(0, v.getId(), 0, "1:15");
			menu.add(0, v.getId(), 0, "1:30");
			menu.add(0, v.getId(), 0, "1:45");
			menu.add(0, v.getId(), 0, "2:00");
			menu.add(0, v.getId(), 0, "2:30");
			menu.add(0, v.getId(), 0, "3:00");
		}
	}
	
	private void refreshFields() {
		
		// An empty name leaves the box empty and puts the default name string in the title.
		if(party.getName() != null && party.getName().length() > 0)
		{
			nameEdit.setText(party.getName());
			
			if(tabletType.equalsIgnoreCase("Except10InchTablet")) {
				nameText.setText(party.getName());
			}
		}
		else
		{
			nameEdit.setText("");
			
			if(tabletType.equalsIgnoreCase("Except10InchTablet")) {
				nameText.setText(StringIds.default_name);
			}
		}
		
		if(party.getCustomer() != null)
		{
		if(party.getCustomer().getPhoneNumber() != null)
		{
		String phone = party.getCustomer().getPhoneNumber();
		// The box is cleared before the formatted number is set, so watchers start from empty.
		if(phoneEdit.isEnabled())
		phoneEdit.setText("");
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
		try {
				EditText areaCodeEdit = (EditText)findViewById(ResourceIds.partyDetailMobileEditAreaCode);
				String countryCode = party.getCustomer().getCountryCode();
				if (areaCodeCount > 1)
			    { 
					areaCodeEdit.setVisibility(View.VISIBLE);
					areaCodeEdit.setText(party.getCustomer().getCountryCode());
					
					// With several codes the number is formatted internationally, e.g. "+44" plus
					// the digits, and its prefix removed below.
					if (!phone.isEmpty()) {
						phone = "+" + countryCode +phone;
    					phone = phoneUtil.format(phoneUtil.parse(phone, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
					}
			    } 
				else {
				areaCodeEdit.setVisibility(View.GONE);
				if (!phone.isEmpty()) {
					phone = "+" + countryCode + phone;
    					Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone, "");
    					// For code "1" the NATIONAL format, e.g. "(201) 555-0123", is used; other
    					// codes use INTERNATIONAL with the prefix.
    					if (countryCode.equalsIgnoreCase("1"))
    						phone = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim();
    					else
    						phone = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim();
					}
				}
			// Removes the "+code " prefix left by international formatting, e.g. "+44 7911 123456"
			// becomes "7911 123456".
			phone = phone.replace("+" + countryCode + " ", "");
			
			// For code "1" the punctuation is stripped back to digits so the "+1" watcher can add
			// it again as text is set.
			if(countryCode.equalsIgnoreCase("1"))
		    	phone = phone.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		if(phoneEdit.isEnabled())
			phoneEdit.setText(phone);
		}
		
		if(tabletType.equals("Except10InchTablet"))
		{
		if(party.getNotes() != null && party.getNotes().length() > 0)
		{
			notesEdit.setText(party.getNotes());
		}
		else
		{
			notesEdit.setText("");
		}
		}
		
		// Only waiting parties get their notify and status views refreshed here.
		if(party != null&&party.getStatus().equals("waiting"))
		{
			updateStatusViews();
		}
		}
	}

	private void readFieldsIntoParty() {
		String phone = phoneEdit.getText().toString();
		String name = nameEdit.getText().toString().trim();
		
		String notes = "";
		// The notes source depends on the layout: the notes box on this layout, sizeEdit on the
		// 10InchTablet and 7InchTablet layouts, which also store resourceName as the table, and
		// nothing otherwise.
		if(tabletType.equals("Except10InchTablet")) {
			notes = notesEdit.getText().toString().trim();
		}
		else if(!tabletType.equals("10InchTablet") && !tabletType.equals("7InchTablet")) 
		{
			notes = "";
		}
		else
		{
			notes = sizeEdit.getText().toString().trim();
			party.setTable(resourceName);
		}
		
		Customer customer = party.getCustomer();
		boolean hasPhoneChanged = false;
		
			if(!phone.trim().isEmpty()){
				// Only digits are stored, e.g. "(201) 555-0123" becomes "2015550123"; an empty box
				// stores an empty number.
				customer.setPhoneNumber(phone.replaceAll("[^\\d]", ""));
				hasPhoneChanged = true;
			}
			else
			{
				customer.setPhoneNumber("");
			}
			
			// The country code comes from the separate box when several codes are in use, else
			// from the main prefix without '+', e.g. "+1" gives "1".
			if(areaCodeCount > 1)
			{
				EditText edt_area_code = (EditText) findViewById(ResourceIds.partyDetailMobileEditAreaCode);
				String  area_code = edt_area_code.getText().toString();
		    	customer.setCountryCode(area_code);
			}else{
				customer.setCountryCode(countryCodePrefix.replace("+", ""));
			}
			
			// A customer with any phone, country code or email not empty and not the text "null"
			// counts as present; only then is the typed name kept on the customer, otherwise name,
			// phone and email are cleared.
			if(!hasPhoneChanged && (customer.getPhoneNumber() != null && !customer.getPhoneNumber().equalsIgnoreCase("null") && customer.getPhoneNumber().length() > 0 || customer.getCountryCode() != null && !customer.getCountryCode().equalsIgnoreCase("null") && customer.getCountryCode().length() > 0 || customer.getEmail() != null  && !customer.getEmail().equalsIgnoreCase("null")  && customer.getEmail().length() > 0)) {
				hasPhoneChanged=true;
			}
			
			if(!hasPhoneChanged) {
				customer.setName("");
				customer.setPhoneNumber("");
				customer.setEmail("");
			}else{
			customer.setName(name);
			}
		
		CustomerDao databaseAdapter3 = new CustomerDao(this);
		// Update first and save as new only when update reports false.
		if(!databaseAdapter3.update(customer)) {
			databaseAdapter3.save(customer);
		}

		party.setName(name);
		party.setNotes(notes);
		
		party.setCustomer(customer);

		if(tabletType.equalsIgnoreCase("Except10InchTablet")){
			
			// The demographic counts and totals come from the counter section set up by
			// setupCounter and replace the party's stored counts on this layout.
			party.setAdultFemales(slot5Count);
			party.setAdultMales(slot2Count);
			party.setChildFemales(slot6Count);
			party.setChildMales(slot3Count);
			party.setOldFemales(slot4Count);
			party.setOldMales(slot1Count);
			party.setUnknownPersons(slot7Count);
			
			party.setAdults(adultTotal);
			party.setChildren(childTotal);
			party.setSeniors(seniorTotal);
			
			party.setSizeAllocationStack(pickHistory);
			
			party.setSize(grandTotal);
			
			party.setTable(resourceEdit.getText().toString().trim());
			
			party.setNotes(notesEdit.getText().toString().trim());
			
			hasPendingSave = true;
		}
		
		// hasPendingSave is set on every call, so savePendingChanges always goes on to
		// sendEditIfChanged after reading the fields.
		hasPendingSave = true;
		// The views are rebuilt from the updated party, which reformats the phone box unless it is
		// disabled.
		refreshFields();
	}
	
	private void saveAndExit() {

		if(flagOne && !tabletType.equalsIgnoreCase("Except10InchTablet"))
		{
		if(smsStatus != null&&smsStatus.length() > 0 && smsStatus.equals("decided_not_to_join")) {
			if(!party.getNotificationRead()) {
				party.setNotificationRead(true);
			sendEditIfChanged(); 
			
			removeButton.setBackgroundResource(DrawableIds.button_remove);
			removeButton.clearAnimation();
			}
		}
		}
		
		// Pending form edits are saved before the party is removed, and setSkipNotification is
		// called after the save.
		if(needsSave) {
			savePendingChanges();
			partyDatabase.setSkipNotification();
		}
		partyDatabase.removeParty(party);
		Intent result = new Intent();
		// Only reservations put the party in the result intent; waitlist results carry no extras.
		if(isReservation) {
			result.putExtra("party", party);
		}
		setResult(RESULT_OK, result);
		NoshUtils.hideKeyboard(appContext);
		finish();
	}
	
	private void checkOffAndExit() {
		// Same order as saveAndExit: pending edits first, then seatAndNotify marks the party
		// seated.
		if(needsSave) {
			savePendingChanges();
			partyDatabase.setSkipNotification();
		}
		partyDatabase.seatAndNotify(party);
		Intent result = new Intent();
		if(isReservation) {
			result.putExtra("party", party);
		}
		setResult(RESULT_OK, result);
		NoshUtils.hideKeyboard(this);
		finish();
	}
	
	private void reAddParty()
	{
		// A fresh database helper is built on the application context before the party is returned
		// to the waitlist.
		partyDatabase = new PartyDatabase(appContext);
		partyDatabase.returnToWaitlist(party);
		
		if( isPro )
		{
			partyDatabase.saveResourceAssignments(party);		
		}
		// Builds the same edit request as buildEditRequest but on the application context, adds
		// party_id and sends it right away.
		PostRequest post2 = new PostRequest(appContext, partyDatabase.buildUpdateParams(party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
		
		List<NameValue> nvp_array = post2.getParameters();
		
		nvp_array.add(new NameValue("party_id", party.getEntryId()));
		
		post2.setParameters(nvp_array);
		
		post2.setObjectId(party.getEntryId());
		post2.setSendNow(true);
		AppLogger.logEvent(appContext, "Edit Party API call While Return", "AT:- PartyDetailScreen, when future party moved to reservation [" + post2.getParameters() + "]");
		new PostRequestStore(appContext).sendRequest(post2);

		// Ends by switching the screen from the re-add layout back to the live layout.
		showReAddState2();
		NoshUtils.hideKeyboard(appContext);
	}
	
	private void savePendingChanges() 
	{
		// readFieldsIntoParty always sets hasPendingSave, so this always reaches
		// sendEditIfChanged, which still sends only when something changed or userEdited is set.
		readFieldsIntoParty();
		
		if(hasPendingSave) {
			sendEditIfChanged();

			hasPendingSave = false;
		}
	}
	
	private void updateCategoryButtons() 
	{
		// Resets every colour button to its off drawing and enabled state; setCategoryEnabled then
		// marks the chosen one.
		purpleCategoryButton.setBackgroundResource(DrawableIds.purplecircle);
		redCategoryButton.setBackgroundResource(DrawableIds.redcircle);
		yellowCategoryButton.setBackgroundResource(DrawableIds.yellowcircle);
		greenCategoryButton.setBackgroundResource(DrawableIds.greencircle);
		orangeCategoryButton.setBackgroundResource(DrawableIds.orangecircle);
		blueCategoryButton.setBackgroundResource(DrawableIds.bluecircle);

		purpleCategoryButton.setEnabled(true);
		redCategoryButton.setEnabled(true);
		yellowCategoryButton.setEnabled(true);
		greenCategoryButton.setEnabled(true);
		orangeCategoryButton.setEnabled(true);
		blueCategoryButton.setEnabled(true);
	}
	
	private void refreshViews() 
	{
		// sizeText and resourcesText are used only on layouts other than Except10InchTablet; on
		// this layout the size goes through setupCounter and the table text through resourceEdit.
		if(sizeEnabled && !tabletType.equalsIgnoreCase("Except10InchTablet")) {
			sizeText.setText(String.valueOf(party.getSize()));
		}
		else if(sizeEnabled)
		{
			setupCounter(this, 4, party);
		}
		
		if(!isPro && !isResourceManagementEnabled && !tabletType.equalsIgnoreCase("Except10InchTablet"))
		{
			resourcesText.setText(resourceName);
		}
		else if(!isPro && !isResourceManagementEnabled)
		{
			resourceEdit.setText(resourceName);
		}
		
		if(party != null){
			if(sizeEdit != null)
			{
				// Both boxes get the notes, since the other tablet layouts keep notes in sizeEdit.
				sizeEdit.setText(party.getNotes());
			}
			
			if(notesEdit != null)
			{
				notesEdit.setText(party.getNotes());
			}

			// Reservations keep the arrival time shown; only waitlist parties refresh the quoted
			// wait.
			if (!isReservation) {
				String unit_title = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);	
				
				if(unit_title == null || unit_title.isEmpty())
					unit_title = "minutes";																	
				String quoted_wait = party.getEstimatedWait() + " " + unit_title;
				etaText.setText(quoted_wait);
			}

			updateCategoryButtons();
			setCategoryEnabled(party.getColorStatus());
		}
	}

	private void setupFieldLabels() {
		// Each FormField pairs a view with a translation key, and applyLanguageToViews sets all
		// their texts in one pass at the end.
		ArrayList<FormField> formFields = new ArrayList<FormField>();
		formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_remove), "edit_party_remove"));
		formFields.add(new FormField((Button) findViewById(ResourceIds.edit_party_notify), "edit_party_notify"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_visits), "edit_party_visits")); 
		formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_avg_wait_title), "edit_party_avg_wait"));

		if( !tabletType.equals("Except10InchTablet") ){

			formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_size_title), "edit_party_party_size"));
			formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_quoted), "waitlist_header_quoted"));

			// A non-empty groups_measured_text preference replaces the translated size header with
			// the user's own wording.
			String mText = prefs.getString("groups_measured_text", "");
			if(mText.isEmpty()) {
				formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_header_size), "waitlist_header_size"));
			}
			else {
				TextView sizeHeader = ((TextView)findViewById(ResourceIds.edit_party_header_size));
				sizeHeader.setText(prefs.getString("groups_measured_text", ""));
			}
		}
		else{
			
			formFields.add(new FormField((EditText) findViewById(ResourceIds.edit_party_name), "edit_party_name"));
			
			String mText = prefs.getString("groups_measured_text", "");
			if(mText.isEmpty()) {
				formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_size_header), "waitlist_header_size"));
			}
			else {
				((TextView)findViewById(ResourceIds.edit_party_size_header)).setText(prefs.getString("groups_measured_text", ""));
			}

			formFields.add(new FormField((EditText) findViewById(ResourceIds.edit_party_phone), "edit_party_phone"));
			formFields.add(new FormField((EditText) findViewById(ResourceIds.edit_party_special_requests), "edit_party_notes"));
		
			String mText2 = prefs.getString("groups_measured_text", "");
			if(mText2.isEmpty()) {
				formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_header_size), "waitlist_header_size"));
			}
			else {
				((TextView)findViewById(ResourceIds.edit_party_header_size)).setText(prefs.getString("groups_measured_text", ""));
			}
	        
	        formFields.add(new FormField((TextView) findViewById(ResourceIds.header_current_visit), "header_current_visit"));
			formFields.add(new FormField((TextView) findViewById(ResourceIds.partyDetailTimeWaited), "party_detail_waited"));

			formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_quoted), "waitlist_header_quoted"));

			// The resource box hint follows label_assignment: Assignments, Tables, Staff, or the
			// custom label text; any other value leaves the hint empty.
			String currentState = prefs.getString("label_assignment", "Assignments");
			
			String status = "";
			
			if (currentState.equalsIgnoreCase("Assignments")) {
				status = NoshUtils.getTranslation("waitlist_header_assign", appContext);
			}
			else if (currentState.equalsIgnoreCase("Tables")) {
				status = NoshUtils.getTranslation("tables_option", appContext);
			}
			else if (currentState.equalsIgnoreCase("Staff")) {
				status = NoshUtils.getTranslation("staff_option", appContext);
			}
			else if (currentState.equalsIgnoreCase("custom")) {
				status = prefs.getString("label_custom_assignment", "Assignments");
			}
			
			EditText editText = (EditText)findViewById(ResourceIds.edit_party_resource_edit);
			editText.setHint(status);
			formFields.add(new FormField((TextView) findViewById(ResourceIds.esta), "edit_party_footer_eta"));
			formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_footer_added), "edit_party_footer_added"));
			formFields.add(new FormField((TextView) findViewById(ResourceIds.edit_party_footer_waiting), "edit_party_footer_waiting"));
			
			String mText3 = prefs.getString("groups_measured_text", "");
			if(mText3.isEmpty()) {
				formFields.add(new FormField((TextView) findViewById(ResourceIds.header_size), "waitlist_header_size"));
			}
			else {
				sizeHeaderText.setText(prefs.getString("groups_measured_text", ""));
			}
		}

		NoshUtils.applyLanguageToViews(formFields, this);
	}
	
	private PostRequest buildColorRequest() {
		// Posts the party's colour to api/updatepartycolor, with the entry id as the object id and
		// marked to send now.
		PostRequest post = new PostRequest(this, partyDatabase.buildColorStatusParams(party), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatepartycolor");
		post.setObjectId(party.getEntryId());
		post.setSendNow(true);

		return post;
	}

	private PostRequest buildEditRequest() {

		// Posts the party's update parameters plus party_id to api/v2/editparty, marked to send
		// now.
		PostRequest post = new PostRequest(this, partyDatabase.buildUpdateParams(party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
		List<NameValue> nvps = post.getParameters();
		nvps.add(new NameValue("party_id", party.getEntryId()));
		post.setParameters(nvps);

		post.setObjectId(party.getEntryId());
		post.setSendNow(true);

		return post;
	}
	
	private void showReAddState() 
	{
		LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.re_add_layout);
		sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
		
		statusIcon.setImageResource(DrawableIds.icon_re_add);
		// The check-off button turns into a re-add button, and removal is hidden while the party
		// is finished.
		checkOffButton.setText(NoshUtils.getTranslation("edit_party_re-add_button", this));
		
		removeButton.setVisibility(View.INVISIBLE);

		notifyButton.setEnabled(false);
		notifyButton.setClickable(false);
		notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
		
		LinearLayout sectionFour1  = (LinearLayout)findViewById(ResourceIds.status_layout);
		sectionFour1.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
		
     	statusIconBottom.setImageResource(DrawableIds.icon_notify_disabled);
     	
     	waitBanner.setVisibility(View.VISIBLE); 
     	TextView waittitle = (TextView)findViewById(ResourceIds.textViewWaitingTitle1);
	 	
	 	if(isReservation)
		{
			waittitle.setText(NoshUtils.getTranslation("edit_party_re-add_reservation_title", this));
		}
		else
		{
			waittitle.setText(NoshUtils.getTranslation("edit_party_re-add_waitlist_title", this));
		}
     	// Both formats use Locale.US, so the month text is English and can build the key, e.g.
     	// "Mar" looks up "m_s_mar" and falls back to "Mar", followed by e.g. "05, 07:30 PM".
     	DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.US);
     	DateFormat timeformat = new SimpleDateFormat("dd, hh:mm a", Locale.US);
     	
     	String titleString = "";
	 	
		// The banner shows the removed or seated time; with neither date the title stays empty.
		if(party.getStatus().equals("removed") && party.getRemovedDate() != null)
		{
			String monthName = dateFormat.format(party.getRemovedDate());
			String dateString = NoshUtils.getLocalizedString("m_s_" + monthName.toLowerCase(), appContext, monthName) + " " + timeformat.format(party.getRemovedDate());	
			titleString = NoshUtils.getTranslation("waitlist_history_removed_at", this).replace("[time]", dateString);
		}
		else if(party.getStatus().equals("seated") && party.getSeatedDate() != null)
		{
			String monthName = dateFormat.format(party.getSeatedDate());
			String dateString = NoshUtils.getLocalizedString("m_s_" + monthName.toLowerCase(), appContext, monthName) + " " + timeformat.format(party.getSeatedDate());	
			titleString = NoshUtils.getTranslation("waitlist_history_seated_at", this).replace("[time]", dateString);
		}		
		
    	notifyButton.setVisibility(View.INVISIBLE);
    	sectionFour1.setVisibility(View.INVISIBLE);
	 	
	 	statusText.setText(null);
		statusText.setTextColor(Color.parseColor("#FFA500"));

		statusText.setText(titleString);
	}
	
	private void showReAddState2() {

		Calendar etaCal = new GregorianCalendar();
		etaCal.setTime(party.getEstimatedArrivalTime());
		LinearLayout sectionFour1 = (LinearLayout)findViewById(ResourceIds.status_layout);
		Calendar currentCal = new GregorianCalendar();
		
		// An arrival today enables check-off; any other day leaves check-off and notify disabled
		// until then.
		if(etaCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH) && etaCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) && etaCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR))
		{
			checkOffButton.setEnabled(true);
			checkOffButton.setClickable(true);
			LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.re_add_layout);
			sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
			statusIcon.setImageResource(DrawableIds.icon_checkoff);
			checkOffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
		}
		else
		{
			checkOffButton.setEnabled(false);
			checkOffButton.setClickable(false);
			checkOffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
			LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.re_add_layout);
			sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
			statusIcon.setImageResource(DrawableIds.icon_checkoff_disabled);
			notifyButton.setClickable(false);
			notifyButton.setEnabled(false);
			notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
			sectionFour1.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
			statusIconBottom.setImageResource(DrawableIds.icon_notify_disabled);
		}

		// Puts back the remove, notify and status sections that showReAddState hid, and hides the
		// re-add banner.
		removeButton.setVisibility(View.VISIBLE);
		notifyButton.setVisibility(View.VISIBLE);
		sectionFour1.setVisibility(View.VISIBLE);
		updateStatusViews();
		waitBanner.setVisibility(View.GONE); 

		statusText.setText(null);
		hasPendingSave = true;
	}

	private void buildHistory() {
		
		LinearLayout messageView = (LinearLayout) findViewById(ResourceIds.edit_party_messages);
		// The whole history is rebuilt on every call; each row is inserted at index 0, so later
		// rows end up above earlier ones.
		messageView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		ImageView refreshImageView = (ImageView)findViewById(ResourceIds.refresh_imageview);
		
		final ProgressBar progressbar1 = (ProgressBar)findViewById(ResourceIds.progressBar1);
		progressbar1.setVisibility(View.GONE);
		
		refreshImageView.setOnClickListener (new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View view) 
		    {
		    	progressbar1.setVisibility(View.VISIBLE);
		    	String place_id = String.valueOf(prefs.getLong("placeId", 0));
		    	loadCustomMessages(place_id, party.getEntryId());
		    }			
		});
		
		if(party.getPartyRequest() != null&&!party.getPartyRequest().isEmpty()) {
			View titleRow = inflater.inflate(LayoutIds.history_row, null, false);
			TextView rowTime = (TextView) titleRow.findViewById(ResourceIds.row_time);
			TextView rowText = (TextView) titleRow.findViewById(ResourceIds.row_text);
			// Reads the request row matching the party's request id, taking the source from column
			// 11 and the start time in milliseconds from column 2.
			Cursor dbCursor = NoshListDatabaseHelper.getDatabase(appContext).query("PARTYREQUEST", null, "PARTYREQUESTID = ?", new String[] { party.getPartyRequest() }, null, null, null);
			
			String partySource = "";
			
			if(dbCursor.moveToFirst())
			{
				partySource = dbCursor.getString(11);
				
				if(partySource != null && partySource.equalsIgnoreCase("google"))
				{
					partySource = "Google";
				}
				
				DateFormat timeformat = new SimpleDateFormat("hh:mm a", Locale.US);
				
				long g = dbCursor.getLong(2);
				 
				Date partyStartTime = new Date(g);
				 
				rowTime.setText(timeformat.format(partyStartTime));
			}
			
			dbCursor.close();
			
			String text = "";
		
		if(party.getEstimatedArrivalTime() == null)
		{
			// Waitlist requests fill [request_source]; reservations also fill [reservation_eta],
			// with only the time for today and time plus date otherwise.
			text = NoshUtils.getTranslation("visit_history_waitlist_request", appContext).replace("[request_source]", partySource);
		}
		else
		{
			text = NoshUtils.getTranslation("accept_eta_request_title", appContext);
			
			String eta_time = NoshUtils.formatTime12(party.getEstimatedArrivalTime());
			
			String date_of_appointment = NoshUtils.formatDate(party.getEstimatedArrivalTime());
			String request_date = NoshUtils.formatDate(new Date());
			
			String eta = "";
			
			if(date_of_appointment.equalsIgnoreCase(request_date))
			{
				eta = eta_time;
			}
			else
			{
				String date_eta = NoshUtils.formatDate(party.getEstimatedArrivalTime());
				eta = eta_time + " - " + date_eta;
			}
			
			text = text.replace("[reservation_eta]", eta);
			text = text.replace("[request_source]", partySource);
		}
			
			rowText.setText(text);
			messageView.addView(titleRow, 0);
		}
		
		// The added row goes in after the request row, so it sits just above it.
		View titleRow = inflater.inflate(LayoutIds.history_row, null, false);
		TextView rowTime = (TextView) titleRow.findViewById(ResourceIds.row_time);
		TextView rowText = (TextView) titleRow.findViewById(ResourceIds.row_text);
		
		DateFormat timeformat = new SimpleDateFormat("hh:mm a", Locale.US);
		
		rowTime.setText(timeformat.format(party.getAddedDate()));

		String partyScheduledServed = "";
		
		if(party.getEstimatedArrivalTime() != null)
		{
			DateFormat dateFormat;
			String currentState = prefs.getString("plan_name", "");
			// US-style plans, or no plan name, use month/day/year; other plans follow the
			// date_format preference, where "MM-dd-YYYY" keeps month first and any other value
			// puts the day first.
			if(currentState.isEmpty() || currentState.equalsIgnoreCase("us") || currentState.equalsIgnoreCase("usa") || currentState.equalsIgnoreCase("us plan") || currentState.equalsIgnoreCase("usa plan") || currentState.equalsIgnoreCase("canada"))
			{
				dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			}
			else 
			{
				String dateFormatFromDB = prefs.getString("date_format", "MM-dd-YYYY");
				if(dateFormatFromDB.equalsIgnoreCase("MM-dd-YYYY")) {
					dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				}
				else
					dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			}
			
			// The English text is the fallback, replaced by the visit_scheduled translation with
			// its [eta] filled in when one exists.
			partyScheduledServed = "Scheduled on " + dateFormat.format(party.getAddedDate());
			String schedule_text = NoshUtils.getTranslation("visit_scheduled", this);
			if(schedule_text != null && !schedule_text.isEmpty())
				partyScheduledServed = schedule_text.replace("[eta]", dateFormat.format(party.getAddedDate()));
			
			rowText.setText(partyScheduledServed);
		}
		else
		{
			partyScheduledServed = "Added to waitlist";
			String added_text = NoshUtils.getTranslation("visit_added", this);
			if(added_text != null && !added_text.isEmpty())
				partyScheduledServed = added_text;
			
			rowText.setText(partyScheduledServed);
		}
		
		messageView.addView(titleRow, 0);
		
		final ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
		if(!messageJson.isEmpty())
		{
			try {
				
				JSONObject jObj = new JSONObject(messageJson);
				JSONArray jSmsSent = jObj.getJSONArray("SmsSent");
				
				if(jSmsSent.length() > 0)
				{
					for(int count = 0; count < jSmsSent.length(); count++)
					{
						JSONObject JobjParty = jSmsSent.getJSONObject(count);
						
							String title = NoshUtils.getTranslation("visit_sent_text", this);
							if(title == null || title.isEmpty())
								title = "Sent text";
							
							// Server times are in seconds and are multiplied by 1000 to get
							// milliseconds for Date.
							long date =  JobjParty.getLong("added_date") * 1000;
							
							String messageSent = JobjParty.getString("custom_message");
							
							messageSent = title + " - " + "\"" + messageSent +"\"";
							
							list.add(new HistoryItem(date, messageSent, "black", "CustomSent"));
					}
				}
				
				JSONArray jSmsreceived = jObj.getJSONArray("SmsReceived");
				if(jSmsreceived.length() > 0)
				{
					for(int count = 0; count < jSmsreceived.length(); count++)
					{
						JSONObject JobjParty = jSmsreceived.getJSONObject(count);
						String type = JobjParty.getString("type");
						String text = JobjParty.getString("received_message");
						String t1 = "";
						String color = "black";
						// Replies are coloured by type: need_a_few_minutes green,
						// decided_not_to_join red, anything else orange as a generic text reply.
						if(type.equalsIgnoreCase("need_a_few_minutes"))
						{
							t1 = "Coming soon";
							String title = NoshUtils.getTranslation("visit_coming_soon", this);
							if(title != null && !title.isEmpty())
								t1 = title;
								
							t1 = t1 + " - " + "\"" + text +"\"";
							color = "green";
						}
						else if(type.equalsIgnoreCase("decided_not_to_join"))
						{
							t1 = "Not joining";
							String title = NoshUtils.getTranslation("visit_not_joining", this);
							if(title != null && !title.isEmpty())
								t1 = title;
							
							t1 = t1 + " - " + "\"" + text +"\"";
							color = "red";
						}
						else
						{
							t1 = "Text reply";
						    String title = NoshUtils.getTranslation("label_text_reply", this);
							if(title != null && !title.isEmpty())
								t1 = title;
							
							t1 = t1 + " - " + "\"" + text +"\"";
							color = "orange";
						}
						
						long date =  JobjParty.getLong("added_date");
						
						date = date * 1000;
						
						list.add(new HistoryItem(date, t1, color, type));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ArrayList notifications = new NotificationStore(this).getNotifications(party);

		if(notifications != null) {

			for(Notification2 note:(ArrayList<Notification2>)notifications) {
				
				// Locally stored notifications join the same list; table_reminder_text and
				// table_reminder_call are shown as call notifications, all other types as text
				// notifications.
				long g = note.getAddedDate().getTime();
				String title;
				if(!note.getType().equalsIgnoreCase("table_reminder_text") && !note.getType().equalsIgnoreCase("table_reminder_call"))
				{
					title = NoshUtils.getTranslation("visit_sent_text_notification", this);
					if(title == null || title.isEmpty())
						title = "Sent text notification";
				}
				else
				{
					title = NoshUtils.getTranslation("visit_sent_call_notification", this);
					if(title == null || title.isEmpty())
						title = "Sent call notification";
				}
				
				list.add(new HistoryItem(g, title, "black", "notification"));
			}
		}

		// Sorts oldest first; inserting each at index 0 then leaves the newest message on top.
		Collections.sort(list);
		// populate the screen with stuff
		for(HistoryItem item:list) {
			
			View row = inflater.inflate(LayoutIds.history_row, null, false);
			rowTime = (TextView) row.findViewById(ResourceIds.row_time);
			rowText = (TextView) row.findViewById(ResourceIds.row_text);
			
			timeformat = new SimpleDateFormat("hh:mm a", Locale.US);
			rowTime.setText(timeformat.format(new Date(item.getTime2())));
			rowText.setText(item.getText2());
			
			if(item.getColor().equalsIgnoreCase("red"))
			{
				rowText.setTextColor(Color.parseColor("#FF0000"));
			}
			
			if(item.getColor().equalsIgnoreCase("orange"))
			{
				rowText.setTextColor(Color.parseColor("#e8a50b"));
			}
			
			if(item.getColor().equalsIgnoreCase("green"))
			{
				rowText.setTextColor(Color.parseColor("#01ad3d"));
			}
			
			messageView.addView(row, 0);
		}
		
		// A Respond row goes on top when a customer reply follows the last custom message sent.
		boolean flagHistory = hasUnsentHistory(list);
		if(flagHistory)
		{
			View row = inflater.inflate(LayoutIds.history_row, null, false);
			rowTime = (TextView) row.findViewById(ResourceIds.row_time);
			rowText = (TextView) row.findViewById(ResourceIds.row_text);
			rowTime.setVisibility(View.INVISIBLE);
			rowText.setText("Respond");
			
			String title = NoshUtils.getTranslation("action_respond", this);
			if(title != null && !title.isEmpty())
				rowText.setText(title);
			
			rowText.setTextColor(Color.parseColor("#79CBCE"));
			
			rowText.setTypeface(rowText.getTypeface(), Typeface.BOLD);
			
			rowText.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View view) 
			    {
			    	userEdited = true;
			    	if(!isPro)
			    	{
			    		String title = NoshUtils.getTranslation("msg_text_response_pro", PartyDetail.this);
			    		if(title == null || title.isEmpty())
			    			title = "The custom text response feature is only available for Pro users";
			    		NoshUtils.showAlert("", title, PartyDetail.this);
			    		return;
			    	}

			    	// At three or more custom messages already sent the limit message shows
			    	// instead of the dialog.
			    	if(countCustomSent(list))
			    	{
			    		String title = NoshUtils.getTranslation("msg_text_response_limit", PartyDetail.this);
			    		if(title == null || title.isEmpty())
			    			title = "You have reached your limit of 3 responses per customer";
			    	    NoshUtils.showAlert("", title, PartyDetail.this);
			    		return;
			    	}
					
			    	// The reply feature must also be switched on in the response_text preference.
			    	if(!prefs.getBoolean("response_text", false))
			    	{
			    		String title = NoshUtils.getTranslation("msg_text_response_enable", PartyDetail.this);
			    		if(title == null || title.isEmpty())
			    			title = "To use the custom text response feature, please turn it on in your Notification Settings";
			    	     NoshUtils.showAlert("", title, PartyDetail.this);
			    		return;
			    	}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(PartyDetail.this);
		    	    alert.setTitle("Send Text Response");
		    	    
		    	    String title1 = NoshUtils.getTranslation("send_text_response", PartyDetail.this);
		    	    if(title1 != null && !title1.isEmpty())
		    	    {
		    	    	alert.setTitle(title1);
		    	    }
		    	    
		    	    final EditText input = new EditText(PartyDetail.this);
		    	    input.setInputType(InputType.TYPE_CLASS_TEXT);

		    	    // Replies are capped at 150 characters by the input filter.
		    	    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });

		    	    alert.setView(input);

		    	    // The positive button carries the cancel label and only hides the keyboard;
		    	    // the negative button carries the send label and does the sending.
		    	    alert.setPositiveButton(NoshUtils.getTranslation("action_cancel", PartyDetail.this), new DialogInterface.OnClickListener() 
		    	    {
		    	        public void onClick(DialogInterface dialog, int whichButton) 
		    	        {
		    	        	InputMethodManager keyboard1 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					   		keyboard1.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    	        	
		    	            dialog.cancel();
		    	        }
		    	    });

		    	    alert.setNegativeButton(NoshUtils.getTranslation("action_send", PartyDetail.this), new DialogInterface.OnClickListener() 
		    	    {
		    	        public void onClick(DialogInterface dialog, int whichButton) 
		    	        {
		    	        	responseText = input.getText().toString();
		    	        	
		    				// A blank reply shows the required-field message, built from the
		    				// translated template with [label] filled in, or a fixed English text.
		    				if(responseText.trim().isEmpty())
		    				{
		    					String title = NoshUtils.getTranslation("default_required_error", PartyDetail.this);
		    					
		    					String head = NoshUtils.getTranslation("header_response_text", PartyDetail.this);
		    					String errorTitle = "";
		    					
		    					if(head != null && !head.isEmpty())
		    					{
		    						errorTitle = title.replace("[label]", head);
		    					}
		    					
		    					if(errorTitle.isEmpty())
		    					{
		    						errorTitle = "Please enter Response Text";
		    					}
		    	    	
		    					NoshUtils.showMessage(errorTitle, PartyDetail.this);
		    					
		    					InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    					keyboard.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    					return;
		    				}

		    				if(!isPro)
		        	    	{
		    					String title = NoshUtils.getTranslation("msg_text_response_pro", PartyDetail.this);
		    					if(title == null || title.isEmpty())
		    						title = "The custom text response feature is only available for Pro users";
		    					
		    		    		NoshUtils.showMessage(title, PartyDetail.this);
		    		    		
		    		    		InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    		    		keyboard.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    		    		return;
		    		    	}
		    				
		    				// Only text accepted by isValidNameForPlan is sent; anything else gets
		    				// the standard-characters message and the dialog stays as it is.
		    				if(NoshUtils.isValidNameForPlan(PartyDetail.this, responseText))
		    				{
		    					String  place_id = String.valueOf(prefs.getLong("placeId", 0));
		    					
		    					List<NameValue> nvps = new ArrayList<NameValue>();
		    	    		    nvps.add(new NameValue("party_id", party.getEntryId()));
		    	    		    nvps.add(new NameValue("place_id", place_id));
		    	    		    nvps.add(new NameValue("custom_message", responseText));
		    	    		    
		    	    		    // The request is stored with a new object id and not sent right
		    	    		    // away; the progress bar shows until buildHistory hides it on the
		    	    		    // next rebuild.
		    	    		    PostRequest post = new PostRequest(PartyDetail.this, nvps , true, 0, "api/notifycustomer");
		    	    		    PostRequestStore apiClient = new PostRequestStore(PartyDetail.this);
		    	    			// queue post request
		    	    			post.setObjectId(apiClient.nextObjectId());
		    	    			// do not try to send at this time
		    	    			post.setSendNow(false);
		    	    			apiClient.sendRequest(post);

		    	    			progressbar1.setVisibility(View.VISIBLE);
		    	    			
		    	    		    InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	    		    keyboard.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    	    			
		    	    			dialog.dismiss();
		    				}
		    				else
		    				{
		    					NoshUtils.showMessage("Please only use standard numbers, letters, and characters for text notifications", PartyDetail.this);
		    				}
		    	        }
		    	    });
		    	    alert.show();  
			    }			
			});
			
			messageView.addView(row, 0);
		}
	}
	
	private void updateStatusViews() 
	{
		Calendar currentCal = Calendar.getInstance();
		Calendar etaCal = Calendar.getInstance();
		if(party.getEstimatedArrivalTime() != null) { etaCal.setTime(party.getEstimatedArrivalTime()); }

		smsStatus = party.getSmsNotification();
		
		// Runs for waitlist parties and for reservations due today; for any other reservation
		// every view is left as it is.
		if(!isReservation || party.getEstimatedArrivalTime() != null && etaCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH) && etaCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) && etaCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR))
		{
		
		String statusTitle;
		// Only a party with a real phone number, not empty and not the text "null", can be
		// notified; otherwise the notify section is greyed out.
		if(party.getCustomer().getPhoneNumber() != null && party.getCustomer().getPhoneNumber().length() > 0 && !party.getCustomer().getPhoneNumber().equalsIgnoreCase("null")) {
			if(party.getNotificationHistory() != null) {
				updateServedCount();

				// No notification yet shows a plain notify section; one shows the first
				// table_ready time in orange; two or more show the last reminder time in red, with
				// "(2)" after text reminders.
				if(notifiedCount == 0) {
					notifyButton.setTextColor(Color.parseColor("#626262"));
					
					LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.status_layout);
					sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
					
					statusIconBottom.setImageResource(DrawableIds.icon_notify);
					statusTitle = "";
				}
				else if(notifiedCount == 1) 
				{
					statusText.setVisibility(View.VISIBLE);
					Date tableReady = partyDatabase.getEarliestNotificationDate(party, "table_ready");
					if(tableReady != null)
					{
						String messageString = NoshUtils.getTranslation("text_at", this);
						messageString = messageString.replace("[time]", NoshUtils.formatTime12(tableReady));
						statusTitle = messageString;
					}
					else
					{
						statusTitle = "";
					}
					
					statusText.setTextColor(Color.parseColor("#FFA500"));
					
					LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.status_layout);
					sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
					
					statusIconBottom.setImageResource(DrawableIds.icon_notify);
					statusText.setText(statusTitle);
					
				} else {
					String reminderType = partyDatabase.getLastNotificationType(party);
					Date reminderTime = partyDatabase.getEarliestNotificationDate(party, reminderType);
					
					statusText.setVisibility(View.VISIBLE);
					
					if(reminderTime != null) {
						if(reminderType.equalsIgnoreCase("table_reminder_call"))
						{
							String messageString = NoshUtils.getTranslation("call_at", this);
							messageString = messageString.replace("[time]", NoshUtils.formatTime12(reminderTime));
							statusTitle = messageString;
						}else{
							String messageString = NoshUtils.getTranslation("text_at", this);
							messageString = messageString.replace("[time]", NoshUtils.formatTime12(reminderTime));
							statusTitle = messageString + "(2)";
						}
					}
					else
					{
						statusTitle = "";
					}

					LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.status_layout);
					sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
					
					statusIconBottom.setImageResource(DrawableIds.icon_notify);
					statusText.setText(statusTitle);
					statusText.setTextColor(Color.parseColor("#E83F3F"));
				}
				notifyButton.setEnabled(true);
			}

			else {
				notifyButton.setTextColor(Color.parseColor("#626262"));
				notifyButton.setEnabled(true);

				LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.status_layout);
				sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar);
				
				statusIconBottom.setImageResource(DrawableIds.icon_notify);

				statusText.setVisibility(View.GONE);
				statusTitle = "";
			}

		}
		else {
			notifyButton.setText(NoshUtils.getTranslation("edit_party_notify", this));
			
			notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
			notifyButton.setEnabled(false);

			LinearLayout sectionFour = (LinearLayout)findViewById(ResourceIds.status_layout);
			sectionFour.setBackgroundResource(DrawableIds.rounded_corner_bar_grey);
			
			statusIconBottom.setImageResource(DrawableIds.icon_notify_disabled);
			statusText.setVisibility(View.GONE);
			statusTitle = "";
		}
		
		// With the reply flag on, an unread customer reply replaces the status line:
		// need_a_few_minutes makes the notify button blink, decided_not_to_join stops it.
		if(flagOne && party.getStatus().equals("waiting")) {
			if(smsStatus != null &&smsStatus.length() > 0 && !party.getNotificationRead()) {
				statusText.setVisibility(View.VISIBLE);
				
				Date estTableReady = new PartyDatabase(appContext).getEarliestNotificationDate(party, "table_ready");
				 
				if(estTableReady != null) {
					if(smsStatus.equals("need_a_few_minutes")) {
						notifyButton.startAnimation(blinkAnimation);

						statusTitle = NoshUtils.getTranslation("coming_soon", this) + " " + NoshUtils.formatTime12(estTableReady);
					}
					else if(smsStatus.equals("decided_not_to_join")) {
						notifyButton.clearAnimation();

						statusTitle = NoshUtils.getTranslation("not_joining", this)+ " " + NoshUtils.formatTime12(estTableReady);
					}
				}

				statusText.setTextColor(Color.parseColor("#30AFBB"));
				statusText.setText(statusTitle);
			}
		}

		// Finished parties cannot be notified; the status line shows the removed or seated time in
		// orange.
		if(party.getStatus().equals("removed") || party.getStatus().equals("seated")) {
			notifyButton.setClickable(false);
			notifyButton.setEnabled(false);
			
			statusText.setVisibility(View.VISIBLE);
			
			if(party.getStatus().equals("removed") && party.getRemovedDate() != null)
			{
				String messageString = NoshUtils.getTranslation("waitlist_history_removed_at", this);
				messageString = messageString.replace("[time]", NoshUtils.formatTime12(party.getRemovedDate()));
				statusTitle = messageString;
			}
			else if(party.getStatus().equals("seated") && party.getSeatedDate() != null)
			{
				String messageString = NoshUtils.getTranslation("waitlist_history_seated_at", this);
				messageString = messageString.replace("[time]", NoshUtils.formatTime12(party.getSeatedDate()));
				statusTitle = messageString;
			}
			 
			notifyButton.setText("");
			notifyButton.setText(NoshUtils.getTranslation("edit_party_notify", this));
			
			statusText.setText(null);
			statusText.setTextColor(Color.parseColor("#FFA500"));
			statusText.setText(statusTitle);
		}
	}
	}
	
	private void updateServedCount() {
		// Reads the history size on each call, so it follows the latest server refresh; the
		// history must not be null here.
		notifiedCount = party.getNotificationHistory().size();
	}

	private void applyColorStatus() {
		updateCategoryButtons();
		setCategoryEnabled(colorStatus);

		// The colour is stored locally on every call; the server request goes out only while
		// hasPendingSave is set.
		party.setColorStatus(colorStatus);
		partyDatabase.updateColorStatus(party);
		
		if(hasPendingSave) {
			PostRequest post = buildColorRequest();
			AppLogger.logEvent(appContext, "Color Status API call", "AT:- Change of Party color status [" + post.getParameters() + "]");
			apiClient.sendRequest(post);
		}
	}

	private boolean validatePhone(String number) {
		phoneInvalid = false;
		if(number.trim().contains("5550100123") || number.trim().contains("5550100123")) {
			return true;
		}
		// An empty number counts as valid, since a party does not need a phone.
		if(number.trim().isEmpty()) {
			return true;
		}
		
		EditText edt_area_code = (EditText) findViewById(ResourceIds.partyDetailMobileEditAreaCode);
    	String area_code = edt_area_code.getText().toString();
    	
    	String phone_number = "";
    	// The full number is the main prefix plus the digits, e.g. "+1" and "2015550123" gives
    	// "+12015550123", or "+" plus the country-code box when several codes are in use.
    	if(areaCodeCount <= 1) {
	    	phone_number =  countryCodePrefix + number;
	    }
	    else {
	    	phone_number =  "+" + area_code +  number ;
	    }
    	
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone_number, "");
		    boolean valid = phoneUtil.isValidNumber(numberProto);
		    // An invalid number focuses the phone box with the cursor at the end so the user can
		    // correct it.
		    if(!valid){
	    	phoneInvalid = true;
			phoneEdit.requestFocus();
			phoneEdit.setSelection(phoneEdit.getText().length());
			return false;
		    }

		    // With several codes the boxed code must also be one of the configured ones, e.g. "44"
		    // fails when only "1" and "33" are listed.
		    if(areaCodeCount > 1 && !Arrays.asList(areaCodes).contains(area_code))
		    {
		    	String title = NoshUtils.getTranslation("add_party_invalid_phone", this);
		    	String message = NoshUtils.getTranslation("add_party_enter_valid_country_code", this);
		    	NoshUtils.showAlert(title, message, this);
			    return false;
		    }
		    return true;
		    	
		} catch (NumberParseException e) {
		    Log.i("zkzerror","error:"+ e.toString());
		    e.printStackTrace();
		    phoneInvalid = true;
		    phoneEdit.requestFocus();
		    phoneEdit.setSelection(phoneEdit.getText().length());
		    return false;
		}
	}

	private void setCategoryEnabled(int categoryValue){
		// The chosen category is drawn in its on style and disabled so it cannot be picked again;
		// any value outside 0 to 5 leaves every button off.
		switch(categoryValue){
		case 0:
			purpleCategoryButton.setEnabled(false);
			purpleCategoryButton.setBackgroundResource(DrawableIds.purplecircle_on);			
			break;
		case 1:
			redCategoryButton.setEnabled(false);
			redCategoryButton.setBackgroundResource(DrawableIds.redcircle_on);				
			break;
		case 2:
			yellowCategoryButton.setEnabled(false);
			yellowCategoryButton.setBackgroundResource(DrawableIds.yellowcircle_on);				
			break;
		case 3:
			greenCategoryButton.setEnabled(false);
			greenCategoryButton.setBackgroundResource(DrawableIds.greencircle_on);				
			break;
		case 4:
			orangeCategoryButton.setEnabled(false);
			orangeCategoryButton.setBackgroundResource(DrawableIds.orangecircle_on);				
			break;
		case 5:
			blueCategoryButton.setEnabled(false);
			blueCategoryButton.setBackgroundResource(DrawableIds.bluecircle_on);				
			break;
		default:
			break;
		}
	}
	
	private String getBusinessHoursWarning(Date etaDate, int size)
	{	
		ContentValues businessHours = new ContentValues();
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(etaDate);
		// Calendar counts Sunday as 1, so subtracting 1 gives 0 for Sunday up to 6 for Saturday.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
		
		BusinessHoursRepository businessHoursRepository = new BusinessHoursRepository(appContext);
		PartyDatabase  databaseAdapter1 = new PartyDatabase(appContext);
		
		int limitGroupDay = businessHoursRepository.getMgd(dayOfWeek);
		int	limitPeopleDay = businessHoursRepository.getMpd(dayOfWeek);
		int limitGroupHours = businessHoursRepository.getMgh(dayOfWeek);
		int limitPeopleHours = businessHoursRepository.getMph(dayOfWeek);

		String rule = "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String etaDay = f.format(etaDate);
		
		int rulesBroken = 0;
		boolean day_peoplerulebroken = false;
		boolean hour_groupsrulebroken = false;
		boolean hour_peoplerulebroken = false;

		// Per day limits
		if(limitGroupDay > -1 || limitPeopleDay > -1) {

			HashMap countHash = databaseAdapter1.getDayCountsExcluding(etaDay,party.getCapacity());
			 
			// The group limit trips when existing groups already reach it, since this party would
			// add one more; the people limit trips when existing people plus this party's size
			// exceed it, e.g. 46 + 6 = 52 against 50.
			if(limitGroupDay > -1 && (Integer) countHash.get("groups") >= limitGroupDay) {
				businessHours.put("groupsDay", (Integer) countHash.get("groups"));
				rule = "groupsday";
				rulesBroken++;
			}
			if(limitPeopleDay > -1 && (Integer) countHash.get("people") + size > limitPeopleDay) {
				day_peoplerulebroken = true;
				businessHours.put("peopleDay", (Integer) countHash.get("people"));
				// The first broken rule, in the order groups per day, people per day, groups per
				// hour, people per hour, supplies the main message; later ones only add to the
				// count.
				if(rule.isEmpty()) {rule = "peopleday";}
				rulesBroken++;
			}
		}
		
		// Per hour limits
		if(limitGroupHours > -1 || limitPeopleHours > -1) {

			HashMap count2 = databaseAdapter1.getHourCountsExcluding(etaDate,party.getCapacity());
			
			if(limitGroupHours > -1 && (Integer) count2.get("groups") >= limitGroupHours) {
				hour_groupsrulebroken = true;
				businessHours.put("groupsHour", (Integer) count2.get("groups"));
				if(rule.isEmpty()) { rule = "groupshour"; }
				rulesBroken++;
			}
			if(limitPeopleHours > -1 && (Integer) count2.get("people") + size > limitPeopleHours) {
				hour_peoplerulebroken = true;
				businessHours.put("peopleHour", (Integer) count2.get("people"));
				if(rule.isEmpty()) { rule = "peoplehour"; }
				rulesBroken++;
			}
		}

		String returnedRule = "";
		switch(rule) {
			case "peopleday":
				returnedRule = NoshUtils.getSchedulingRuleMessage(this, "peopleday", Integer.parseInt(businessHours.get("peopleDay").toString()), limitPeopleDay);
				break;
			case "groupsday":
				returnedRule = NoshUtils.getSchedulingRuleMessage(this, "groupsday", Integer.parseInt(businessHours.get("groupsDay").toString()), limitGroupDay);
				break;
			case "peoplehour":
				returnedRule = NoshUtils.getSchedulingRuleMessage(this, "peoplehour", Integer.parseInt(businessHours.get("peopleHour").toString()), limitPeopleHours);
				break;
			case "groupshour":
				returnedRule = NoshUtils.getSchedulingRuleMessage(this, "groupshour", Integer.parseInt(businessHours.get("groupsHour").toString()), limitGroupHours);
				break;
			default:
				returnedRule = "";
				break;
		}
		
		// With more than one broken rule the other broken rules are listed after the main message,
		// behind the multiple_rules text or its English fallback.
		if(rulesBroken > 1) {
			String subRules = "";
			switch(rule) {
			case "peopleday":
				if(hour_groupsrulebroken) { subRules = subRules + "groups per hour"; }
				if(hour_peoplerulebroken) {
					if(!subRules.isEmpty()) { subRules = subRules + ", "; }
					subRules = subRules + "people per hour";	
				}
				break;
			case "groupsday":
				if(day_peoplerulebroken) { subRules = subRules + "people per day"; }
				if(hour_groupsrulebroken) {
					if(!subRules.isEmpty()) { subRules = subRules + ", "; }
					subRules = subRules + "groups per hour";
				}
				if(hour_peoplerulebroken) {
					if(!subRules.isEmpty()) { subRules = subRules + ", "; }
					subRules = subRules + "people per hour";
				}
				break;
			case "groupshour": 
				if(hour_peoplerulebroken) { subRules = subRules + "people per hour"; }
				break;
			default:
				break;
			}

		String   title = NoshUtils.getTranslation("multiple_rules", this);
    	if(title.isEmpty())
    	{
    		title = "You would also be over the limit for:";		
    	}
			
			returnedRule = returnedRule + " " + title + " " + subRules; 
		}

		return returnedRule;
	}
	
	private void removeKnownNotes() {
		
		String partyNote = "";
		if(tabletType.equalsIgnoreCase("Except10InchTablet"))
		{
			partyNote = notesEdit.getText().toString().trim();
		}
		else 
		{
			partyNote = sizeEdit.getText().toString().trim();
		}
		
		NoteDatabase dbAdapter= new NoteDatabase(appContext);
		ArrayList dbMatches = dbAdapter.getNotes("NOTE COLLATE NOCASE ASC");
		
		for(int counter2=0;counter2<dbMatches.size();counter2++) {
			
			String token = ((PlaceNote)dbMatches.get(counter2)).getNote();
			
			if(partyNote.contains(token)){
				partyNote = partyNote.replace(token,"");
			}
		}
	}
	
	private void confirmAndLeave() {
		
		if(validatePhone(party.getCustomer().getPhoneNumber()))
		{
			savePendingChanges();
			if(party.getCustomer().getPhoneNumber() != null)
			{
				// The result intent is set before super.onBackPressed closes the screen, so the
				// caller receives it.
				Intent result = new Intent();
				if(isReservation) {
					result.putExtra("party", party);
				}
				setResult(RESULT_OK, result);
				
				try {
					NoshUtils.hideKeyboard(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				super.onBackPressed();
			}
		}
		else if(phoneInvalid)
		{
			new AlertDialog.Builder(this)
		    .setTitle(NoshUtils.getTranslation("add_party_invalid_phone", this))
		    .setMessage(NoshUtils.getTranslation("phone_not_valid", this))
		    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	
		        	if(party.getCustomer().getPhoneNumber() != null)
					{
		        		Intent result = new Intent();
						if(isReservation) {
							result.putExtra("party", party);
						}
						setResult(RESULT_OK, result);
						
						try {
							NoshUtils.hideKeyboard(PartyDetail.this);
						} catch (Exception e) {
							e.printStackTrace();	
						}

						finish();
					}
		        }
		     })
		    .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), new DialogInterface.OnClickListener() {
		        // "No" turns the phone box back on so the number can be corrected.
		        public void onClick(DialogInterface dialog, int which) { 
		        	phoneEdit.setEnabled(true);
		        }
		     })
		     .show();
		}
	}
	
	private boolean hasUnsentHistory(ArrayList list) {
		boolean haveUnsentHistory = false;
		// E.g. a reply, then a custom message, then a notification gives false; a custom message
		// followed by a reply gives true.
		for(HistoryItem item: (ArrayList<HistoryItem>)list) {
			if(!item.getType().equalsIgnoreCase("notification")&&!item.getType().equalsIgnoreCase("CustomSent")){
				haveUnsentHistory = true;
			}
			
			// a custom reply resets the flag for the entries before it
			if(item.getType().equalsIgnoreCase("CustomSent"))
			{
				haveUnsentHistory = false;
			}
		}
		return haveUnsentHistory;
	}
	
	private void reloadRelatedParties() {
		// Same query as in onCreate but keyed by the customer id and sorted oldest first; the list
		// is changed in place so the adapter sees the new rows.
		String innerWhere = "C_FK=" + party.getCustomer().getCustomerId() + " and PartyId<>" + party.getEntryId();
		ArrayList relatedParties_a = partyDatabase.getActivePartyList(innerWhere, "ADDEDDATE ASC, NAME COLLATE NOCASE ASC", "20");
		
		relatedParties.clear();
		relatedParties.addAll(relatedParties_a);
		if(partyAdapter != null) {
			partyAdapter.notifyDataSetChanged();	
		}
	}
	
	private void showResourceNames(ArrayList resourceNames1)
	{
		ResourceRepository resourceRepository = new ResourceRepository(appContext);

    	// Resource ids are turned into names joined with ", " and written to whichever of the two
    	// resource views exists; an empty or null list changes nothing.
    	if(resourceNames1 != null && resourceNames1.size() > 0)
    	{
			StringBuilder sb = new StringBuilder();
			int counter = 0;
			for( String resource : (ArrayList<String>)resourceNames1){
				String resource_name = resourceRepository.getResourceNameByResourceId(resource);
				if(counter == 0){
					sb.append(resource_name);
				}
				else{
					sb.append(", ");
					sb.append(resource_name);
				}
				counter++;
			}
			String resource_names = sb.toString();
  	
        	if(resourcesText != null) 
        	{
        		resourcesText.setText(resource_names);
        	}
        	
        	if(resourceEdit != null) 
        	{
        		resourceEdit.setText(resource_names);
        	}
    	}
	}
	
	private void sendEditIfChanged() {
	
		// Nothing is stored or sent unless the snapshot differs or the user touched a field; a
		// send also stamps the modified time so later server refreshes compare against it.
		if(hasPartyChanged() || userEdited)
		{
			party.setModifiedDate(new Date());
			partyDatabase.updatePartyDetails(party);

			// Resource assignments are saved only when the resource feature is on for a pro
			// account.
			if( isPro && isResourceManagementEnabled )
			{
				partyDatabase.saveResourceAssignments(party);
			}
			PostRequest post = buildEditRequest();
			AppLogger.logEvent(appContext, "Edit Party API call", "AT:- PartyDetailScreen, when Party details changed [" + post.getParameters() + "]");
			apiClient.sendRequest(post);
		}
	}
	
	  private void  loadCustomMessages(String place_id, String party_id) 
		{
		        ServerSyncManager listener = new ServerSyncManager(this); 
		        listener.setUrl("api/custom_message_details");
		        // The place and party ids go in the query string of the request path.
		        String api_url = "api/custom_message_details?place_id="+place_id + "&party_id=" + party_id;
		        listener.setPath(api_url);
		        listener.sendRequest();
		}

	 private BroadcastReceiver updateReceiver;
	 
	 	@Override
		protected void onDestroy() {
			try
			{
				// Unregisters from the context used to register on the same API level, then drops
				// every pending handler task, including the refresh loop and the waited-minutes
				// counter.
				if (updateReceiver != null) 
				{
					if (Build.VERSION.SDK_INT >= 33) {
							getApplicationContext().unregisterReceiver(updateReceiver);
					}
					else {
						unregisterReceiver(updateReceiver);
					}
				}
				handler.removeCallbacksAndMessages(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			super.onDestroy();
		}
	
	 private void loadPartyForm()
	 {
		 // Each party field is stored in the slot that hasPartyChanged compares it with; the
		 // pairing must stay in step with that method, e.g. the child count goes into
		 // setStatusCode and is read back by getStatusCode.
		 partyForm = new WaitlistEntry3();
		 partyForm.setCustomerName(party.getName());
		 partyForm.setComments(party.getNotes());
		 if (party.getCustomer() != null)
		 {
			 if (party.getCustomer().getPhoneNumber() != null)
			 {
				 partyForm.setPhone(party.getCustomer().getPhoneNumber());
			 } else
			 {
				 partyForm.setPhone("");
			 }
		 }
		 else
		 {
			 partyForm.setPhone("");
		 }
		 partyForm.setPriority(party.getColorStatus());
		 partyForm.setPartySize(party.getSize());
		 partyForm.setStatusCode(party.getChildren());
		 partyForm.setMaxWait(party.getAdultFemales());
		 partyForm.setPosition(party.getAdultMales());
		 partyForm.setTimeSlot(party.getChildFemales());
		 partyForm.setTableCount(party.getChildMales());
		 partyForm.setTotalCount(party.getSeniors());
		 partyForm.setReservedCount(party.getOldMales());
		 partyForm.setWaitMinutes(party.getOldFemales());
		 partyForm.setEstimatedWait(party.getUnknownPersons());
		 partyForm.setLocation(party.getTable());
		 partyForm.setLabel(party.getStatus());
	 }

	 private boolean hasPartyChanged()
	 {
		 try
		 {
			 boolean flag = false;
			 if(!this.partyForm.getCustomerName().equals(party.getName())) flag = true;
			 if(!this.partyForm.getComments().equals(party.getNotes())) flag = true;
			 if (party.getCustomer() !=null)
			 {
				 if (party.getCustomer().getPhoneNumber() != null)
				 {
					 // Phone numbers are compared without brackets, spaces and dashes, so "(201)
					 // 555-0123" and "2015550123" count as equal.
					 if(!this.partyForm.getPhone().replace("(","").replace(")","").replace(" ","").replace("-","").equalsIgnoreCase(party.getCustomer().getPhoneNumber().replace("(", "").replace(")","").replace(" ","").replace("-",""))) flag = true;
				 }
				 else
				 {
					 if (!this.partyForm.getPhone().equalsIgnoreCase("")) flag = true;
				 }
			 }
			 else
			 {
				 if (!this.partyForm.getPhone().equalsIgnoreCase("")) flag = true;
			 }
			 if(this.partyForm.getPriority() != party.getColorStatus()) flag = true;
			 if(this.partyForm.getPartySize() != party.getSize()) flag = true;
			 if(this.partyForm.getStatusCode() != party.getChildren()) flag = true;
			 if(this.partyForm.getMaxWait() != party.getAdultFemales()) flag = true;
			 if(this.partyForm.getPosition() != party.getAdultMales()) flag = true;
			 if(this.partyForm.getTimeSlot() != party.getChildFemales()) flag = true;
			 if(this.partyForm.getTableCount() != party.getChildMales()) flag = true;
			 if(this.partyForm.getTotalCount() != party.getSeniors()) flag = true;
			 if(this.partyForm.getReservedCount() != party.getOldMales()) flag = true;
			 if(this.partyForm.getWaitMinutes() != party.getOldFemales()) flag = true;
			 if(this.partyForm.getEstimatedWait() != party.getUnknownPersons()) flag = true;
			 if(!this.partyForm.getLocation().equals(party.getTable())) flag = true;
			 return flag;
		 }
		 catch (Exception e)
		 {
			 // Any exception, such as a null name or table, counts as a change, so the edit is
			 // sent.
			 return true;
		 }
	 }
	 
	 private boolean countCustomSent(ArrayList list)
	 {
		 boolean haveMoreThanThreeMessage = false;
		 int count = 0;
		 
		 for(HistoryItem item: (ArrayList<HistoryItem>)list) {
			if(item.getType().equalsIgnoreCase("CustomSent"))
			{
				count++;
			}
		 }
		 
		 // True at three or more custom messages sent, which blocks further replies.
		 if(count >= 3)
		 {
			 haveMoreThanThreeMessage = true;
		 }
		 
		 return haveMoreThanThreeMessage; 
	 }

	 private void saveVisitChanges()
	 {
		 // With the reply flag on, sending marks an unread reply as read and marks the party for
		 // saving before notifying.
		 if(flagOne)
		 {
			 if(smsStatus != null && smsStatus.length() > 0 && !party.getNotificationRead())
			 {
				 party.setNotificationRead(true);
				 hasPendingSave = true;
			 }
		 }
		 partyDatabase.notifyCustomer(party);
	 }
	 
	 // The HistoryItem classes to manage the list of messages we send shown in party details
	 private class HistoryItem  implements Comparable  {

		private long timeMillis; 
		private String text; 
		private String color; 
		private String type;
		
		HistoryItem(long inTime, String inText, String c, String t) { timeMillis = inTime; text = inText; color = c; type = t;}
		/**
		 * Orders by the millisecond difference cast to int, so Collections.sort puts items oldest
		 * first.
		 */
		public int compareByTime(HistoryItem another) {return (int) (timeMillis - another.getTime2());}
		long getTime2() {
			return timeMillis;
		} 
		/**
		 * Returns an empty string; rows read text through getText2 instead.
		 */
		public String toString() { return ""; } 
		
		String getText2() {
			return text;
		}
		
		String getColor() {
			return color;
		}
		
		String getType() {
			return type;
		}

		@Override
		public int compareTo(Object arg0) {
			return compareByTime((HistoryItem)arg0);
		}
	}
	 
	 /**
	  * Created on the main thread with the activity, so posted runnables run on the UI thread;
	  * onDestroy clears it.
	  */
	 private final Handler handler = new Handler();
	 private final Runnable refreshRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	// Only waiting parties are refreshed, but the loop keeps rescheduling itself every
	        	// minute until onDestroy.
	        	if(party != null && party.getStatus().equals("waiting")) {
	        		updateStatusViews();
	        	}
	        	handler.removeCallbacks(refreshRunnable);
	    	    handler.postDelayed(refreshRunnable, 60000);
	        }
	    };
}
