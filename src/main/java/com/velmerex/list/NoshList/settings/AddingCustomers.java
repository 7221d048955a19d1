/*
 * Builds a settings screen that shows the stored options for adding customers and writes each
 * change straight back to shared preferences. onCreate loads every option into fields with
 * defaults, then bindToggles sets each toggle and radio button from those fields and attaches
 * listeners that save new choices, and bindLabels fills the texts through translation keys. The
 * reset dialog overwrites the fields, binds the controls again and saves the defaults in one edit.
 * The categories link opens a separate screen with request code 101, and onActivityResult puts the
 * returned summary text on that link.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import com.velmerex.list.NoshList.R;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

/*
 * Settings screen for the fields and options used when adding customers.
 */
public class AddingCustomers extends Activity {

	/**
	 * Snapshot of stored options, read in onCreate and overwritten by reset; bindToggles reads
	 * them only to set initial states, and the listeners write to prefs without updating these
	 * fields.
	 */
	private boolean isPhone;
	private boolean recordEmail;
	private boolean autoCompleteEnabled;
	private String customerType;
	private boolean statusEnabled;
	private boolean notesEnabled;
	private boolean historyEnabled;
	private String assignmentOption;
	private String demographicsOption;
	private String waitTimeQuotesOption;
	/**
	 * Preferences store obtained in onCreate; listeners write one key per edit with apply, while
	 * reset groups its writes into a single edit.
	 */
	private SharedPreferences prefs;

	/**
	 * Sets the state of every toggle and radio button from the fields, then attaches listeners
	 * that persist changes. States are set before listeners are attached, so the first bind writes
	 * nothing; when reset calls this again, the listeners from the earlier bind are still attached
	 * while setChecked runs and fire for any state that changes. Requires prefs, the fields and
	 * the layout to be set first.
	 */
	private void bindToggles() {
		boolean isPremium = prefs.getBoolean("isPremium", false);
		// Non-premium users see auto complete off whatever is stored; only the field changes, the
		// preference keeps its value.
		if (!isPremium)
			autoCompleteEnabled = false;
		
		// Limited users get the auto complete and history toggles disabled further down.
		boolean isLimited = prefs.getBoolean("isLimitedUser", false);
		
		// Hide the history options if user had turned on 'Hide Customer History'
        Boolean customHistoryFlag = prefs.getBoolean("hide_customer_history", false);
        // The flag hides the notes row as well as the history row.
        if (customHistoryFlag) {
	      	((RelativeLayout) findViewById(R.id.adding_customers_history_outer_layout)).setVisibility(View.GONE);
	      	((RelativeLayout) findViewById(R.id.adding_customers_notes_outer_layout)).setVisibility(View.GONE);
        }       
		
		// Phone
		ToggleButton phoneToggle = (ToggleButton) findViewById(R.id.toggle_phone);
		if (isPhone) {
			phoneToggle.setChecked(true);
		} else {
			phoneToggle.setChecked(false);
		}
		// Every change writes is_phone, which onCreate reads with a default of true.
		phoneToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putBoolean("is_phone", true).apply();
				} else {
					prefs.edit().putBoolean("is_phone", false).apply();
				}
			}
		});
		
		// Email
		final ToggleButton recordEmailToggle = (ToggleButton) findViewById(R.id.toggle_record_email);
		if (recordEmail) {
			recordEmailToggle.setChecked(true);
		} else {
			recordEmailToggle.setChecked(false);
		}
		// prompt if 'email' is selected somewhere
		
		final String email = "email";
		// The three message channel settings are read once here, so the listener checks their
		// values as of bind time, not later edits; the default text never matches email, so a
		// missing key never triggers the prompt.
		final String confirmTextEmail     = prefs.getString("res_confirm_text_email", "text");
		final String notifiTextEmail      = prefs.getString("res_notifi_text_email", "text");
		final String secondNotifTextEmail = prefs.getString("res_second_notifi_text_email", "text");
		recordEmailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Turn on email recording
					prefs.edit().putBoolean("record_email", true).apply();
					// Only email changes set the static settingsDirty flag on SettingsActivity; no
					// other toggle here does.
					SettingsActivity.settingsDirty = true;
				} else {
					// Turning email off while any channel is set to email, case ignored, asks for
					// confirmation and writes the preference only on Yes. For example, with the
					// first notification stored as EMAIL, unchecking shows the dialog and
					// record_email is untouched until the user answers.
					if (confirmTextEmail.equalsIgnoreCase(email) 
							|| notifiTextEmail.equalsIgnoreCase(email) 
							|| secondNotifTextEmail.equalsIgnoreCase(email)){
						
						AlertDialog.Builder alert = new AlertDialog.Builder(AddingCustomers.this);
						alert.setMessage("You have set your confirmation message / first notification / second notification by email. You also need to change that. Are you sure you want to continue?")
						.setPositiveButton(NoshUtils.getTranslation("toggle_yes", AddingCustomers.this), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Turn off email recording
								prefs.edit().putBoolean("record_email", false).apply();
								SettingsActivity.settingsDirty = true;
							}
						}).setNeutralButton(NoshUtils.getTranslation("toggle_no", AddingCustomers.this), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-checking the toggle fires this same listener with isChecked
								// true, which writes record_email true and sets settingsDirty
								// again.
								recordEmailToggle.setChecked(true);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog by back or an outside tap is handled like
								// No, so the toggle does not stay off without a Yes.
								recordEmailToggle.setChecked(true);
							}
						}).show();
						
					} else {
						// Turn off email recording
						prefs.edit().putBoolean("record_email", false).apply();
						SettingsActivity.settingsDirty = true;
					}
				}
			}
		});
		
		// Auto complete
		ToggleButton autoCompleteToggle = (ToggleButton) findViewById(R.id.toggle_auto_complete);
		if (this.autoCompleteEnabled) {
			autoCompleteToggle.setChecked(true);
		} else {
			autoCompleteToggle.setChecked(false);
		}
		// Either limited or non-premium status alone is enough to disable this toggle.
		if (isLimited)
			autoCompleteToggle.setEnabled(false);
		
		if (!isPremium)
			autoCompleteToggle.setEnabled(false);
		
		autoCompleteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // Turn on auto complete
				if (isChecked) 
					prefs.edit().putBoolean("propertyAutoCompleteEnabled", true).apply();
				// Turn off auto complete
				else 
					prefs.edit().putBoolean("propertyAutoCompleteEnabled", false).apply();
			}
		});
		
		// Group vs Individual
		ToggleButton customerTypeToggle = (ToggleButton) findViewById(R.id.toggle_customer_type);
		// Any stored value other than groups, case ignored, is shown as individual.
		if (customerType.equalsIgnoreCase("groups")) {
			customerTypeToggle.setChecked(true);
		} else {
			customerTypeToggle.setChecked(false);
			// For individuals the demographics radio group is made not clickable at bind time;
			// switching to groups afterwards does not change this here.
			RadioGroup customerDemo = (RadioGroup) findViewById(R.id.adding_customers_demographics_radio);
			customerDemo.setClickable(false);
		}
		customerTypeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // schedule_type is read on each change, with appointments when the key is absent.
				 String scheduleType = prefs.getString("schedule_type", "appointments");
				 // Groups
				if (isChecked) {
					int waitListState;
						
					// Groups map to state 1 for appointments and 0 for anything else, so schedule
					// type reservations with groups on gives 0.
					if (scheduleType.equalsIgnoreCase("appointments")) {
						waitListState = 1;
					} else {
						waitListState = 0;
					}
					// waitlistState, customer_type and schedule_type are each saved in a separate
					// edit.
					prefs.edit().putInt("waitlistState", waitListState).apply();
					prefs.edit().putString("customer_type", "groups").apply();
					// Writing schedule_type back unchanged stores the appointments default when
					// the key was absent.
					prefs.edit().putString("schedule_type", scheduleType).apply();
				// Individuals
				} else {	
					int waitListState;
					
					// Individuals map to 2 for reservations and 3 for anything else, so
					// appointments with individuals gives 3.
					if (scheduleType.equalsIgnoreCase("reservations")) {
						waitListState = 2;
					} else {
						waitListState = 3;
					}
					prefs.edit().putInt("waitlistState", waitListState).apply();					
					prefs.edit().putString("customer_type", "individual").apply();
					prefs.edit().putString("schedule_type", scheduleType).apply();
				}
			}
		});
		
		// Status
		ToggleButton statusToggle = (ToggleButton) findViewById(R.id.toggle_status);
		if (statusEnabled) {
			statusToggle.setChecked(true);
		} else {
			statusToggle.setChecked(false);
		}
		statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // Turn on status
				if (isChecked) 
					prefs.edit().putBoolean("is_status", true).apply();
				// Turn off status
				else 
					prefs.edit().putBoolean("is_status", false).apply();
			}
		});
									
		// Notes
		ToggleButton notesToggle = (ToggleButton) findViewById(R.id.toggle_notes);
		if (notesEnabled) {
			notesToggle.setChecked(true);
		} else {
			notesToggle.setChecked(false);
		}
		notesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // Turn on notes
				if (isChecked) 
					prefs.edit().putBoolean("is_notes", true).apply();
				// Turn off notes
				else 
					prefs.edit().putBoolean("is_notes", false).apply();
			}
		});
				
		// History
		ToggleButton historyToggle = (ToggleButton) findViewById(R.id.toggle_history);
		if (historyEnabled) {
			historyToggle.setChecked(true);
		} else {
			historyToggle.setChecked(false);
		}
		
		// History is disabled for limited users only, whereas auto complete is also gated by
		// premium status.
		if (isLimited)
			historyToggle.setEnabled(false);
		
		historyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
					prefs.edit().putBoolean("is_history", true).apply();
				else 
					prefs.edit().putBoolean("is_history", false).apply();
			}
		});
			
		// Table Number
		final RadioButton assignmentDisplay  = (RadioButton) findViewById(R.id.radioAssignDisplay);
		final RadioButton assignmentHide     = (RadioButton) findViewById(R.id.radioAssignHide);
		final RadioButton assignmentRequire  = (RadioButton) findViewById(R.id.radioAssignRequire);
		// Any stored assignment value other than Display or Hide selects Require.
		if (assignmentOption.equalsIgnoreCase("Display")) {
			assignmentDisplay.setChecked(true);
		} else if (assignmentOption.equalsIgnoreCase("Hide")) {
			assignmentHide.setChecked(true);
		} else {
			assignmentRequire.setChecked(true);
		}
		
		assignmentDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each radio listener acts only when its button becomes checked, since the button
				// being unchecked in the same group also fires; this gives one write per choice.
				if (isChecked) {
					prefs.edit().putString("assignment_option", "Display").apply();
					prefs.edit().putBoolean("isTableNumberMandatory", false).apply();
				}
			}
		});
				
		assignmentHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("assignment_option", "Hide").apply();
					prefs.edit().putBoolean("isTableNumberMandatory", false).apply();
				}
			}
		});
				
		assignmentRequire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Only Require marks the table number as mandatory; Display and Hide both
					// clear that flag.
					prefs.edit().putString("assignment_option", "Require").apply();
					prefs.edit().putBoolean("isTableNumberMandatory", true).apply();
				}
			}
		});
		
		// Demographics
		final RadioButton demographicsOn  = (RadioButton) findViewById(R.id.adding_customers_demographics_simple);
		final RadioButton demographicsOff = (RadioButton) findViewById(R.id.adding_customers_demographics_off);
		final RadioButton demographicsFull = (RadioButton) findViewById(R.id.adding_customers_demographics_full);
		
		// Any stored demographics value other than Simple or Full selects Off.
		if (demographicsOption.equalsIgnoreCase("Simple")) {
			demographicsOn.setChecked(true);
		} else if (demographicsOption.equalsIgnoreCase("Full")) {
			demographicsFull.setChecked(true);
		} else  {
			demographicsOff.setChecked(true);
		} 
		
		demographicsOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("demographics_option", "Simple").apply();
					// Simple and Full both set isDemographics true and only Off clears it; the
					// option string records which of the two is chosen.
					prefs.edit().putBoolean("isDemographics", true).apply();
				}
			}
		});
				
		demographicsFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("demographics_option", "Full").apply();
					prefs.edit().putBoolean("isDemographics", true).apply();
				}
			}
		});
				
		demographicsOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("demographics_option", "Off").apply();
					prefs.edit().putBoolean("isDemographics", false).apply();
				}
			}	
		});
			 
		// Wait Time quotes
		final RadioButton quotesOn  = (RadioButton) findViewById(R.id.wt_quotes_5min);
		final RadioButton quotesLastTime = (RadioButton) findViewById(R.id.wt_quotes_last_time);
		final RadioButton quotesOff = (RadioButton) findViewById(R.id.wt_quotes_off);
									
		// The value saved for off is TurnOff, which matches neither test and lands in the else
		// branch, as does any unknown value.
		if (waitTimeQuotesOption.equalsIgnoreCase("Normal")) {
			quotesOn.setChecked(true);
		} else if (waitTimeQuotesOption.equalsIgnoreCase("LastTime")) {
			quotesLastTime.setChecked(true);
		} else {
			quotesOff.setChecked(true);
		} 
		
		// The button with id wt_quotes_5min stores Normal.
		quotesOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("wait_time_quotes_option", "Normal").apply();
				}
			}
		});
				
		quotesLastTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("wait_time_quotes_option", "LastTime").apply();
				}
			}
		});
				
		quotesOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putString("wait_time_quotes_option", "TurnOff").apply();
				}
			}	
		});
		
		// Categories custom list
		TextView categoriesLink = (TextView) findViewById(R.id.adding_customer_categories_link);
		
		// Counts the six colors that are not hidden; with red and blue hidden the count is 4 and
		// the link reads 4 followed by the translated word for colors.
		int categoriesCount = 0;
		
        Boolean hideCategoryPurple = prefs.getBoolean("hide_category_purple", false);
        if (!hideCategoryPurple) {
        	categoriesCount++;
        }
        Boolean hideCategoryRed = prefs.getBoolean("hide_category_red", false);
        if (!hideCategoryRed) {
        	categoriesCount++;
        }
        Boolean hideCategoryYellow = prefs.getBoolean("hide_category_yellow", false);
        if (!hideCategoryYellow) {
        	categoriesCount++;
        }
        Boolean hideCategoryGreen = prefs.getBoolean("hide_category_green", false);
        if (!hideCategoryGreen) {
        	categoriesCount++;
        }
        Boolean hideCategoryOrange = prefs.getBoolean("hide_category_orange", false);
        if (!hideCategoryOrange) {
        	categoriesCount++;
        }
        Boolean hideCategoryBlue = prefs.getBoolean("hide_category_blue", false);
        if (!hideCategoryBlue) {
         	categoriesCount++;
        }
	    
        // Layouts without this link skip both the count label and the way into the categories
        // screen.
        if (categoriesLink != null) {
			categoriesLink.setText(Integer.toString(categoriesCount) + " " + NoshUtils.getTranslation("colors", getApplicationContext()));
        	categoriesLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   	Intent intent = new Intent(getApplicationContext(), CategoriesView.class);
				   	// Request code 101 must match the check in onActivityResult for the returned
				   	// summary to appear.
				   	startActivityForResult(intent, 101);
				}
			});
        }
	}

	/**
	 * Pairs each label view with a translation key and applies them all at the end; views whose
	 * text comes from a stored custom title are set directly and left out of the list, so the
	 * translation pass does not overwrite them.
	 */
	private void bindLabels() {
		// These strings can be changed in the miscellaneous settings page
		ArrayList<FormField> formFields = new ArrayList<FormField>();
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_screen_title), "adding_customers"));
		
		Resources res = getResources();
		String deviceString = res.getString(R.string.device_typeB);
		// When the device_typeB resource equals Except10InchTablet the shorter reset key is used;
		// otherwise reset_to_default.
		if (deviceString.equalsIgnoreCase("Except10InchTablet")) {
			formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_reset), "reset"));
		}
		else {
			formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_reset), "reset_to_default"));
		}
		
		formFields.add(new FormField((TextView) findViewById(R.id.phone_number_member), "adding_customer_phone_number"));
		formFields.add(new FormField((TextView) findViewById(R.id.email_member), "adding_customer_phone_number_subtext"));
		
		// Category title
		TextView categoriesMember = (TextView) findViewById(R.id.adding_customers_categories_member);
		// A non-empty status_label replaces the categories title; an empty one leaves the
		// translated default.
		String categoriesTitle = prefs.getString("status_label", "");
		if (!categoriesTitle.isEmpty()) {
			categoriesMember.setText(categoriesTitle);
		} else {
			formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_categories_member), "adding_customer_categories"));
		}
		
		TextView categoriesMemberText = (TextView) findViewById(R.id.adding_customers_categories_member_text);
		if (!categoriesTitle.isEmpty()) {
			String categoriesTitleSubtext = NoshUtils.getTranslation("adding_customer_categories_subtext_custom", AddingCustomers.this);
			// If the custom subtext translation is empty the default subtext key is used;
			// otherwise [custom_text] is replaced with the title, e.g. Pick your [custom_text]
			// with title Tags becomes Pick your Tags.
			if (categoriesTitleSubtext.isEmpty()) {
				formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_categories_member_text), "adding_customer_categories_subtext"));
			} else {
				categoriesMemberText.setText(categoriesTitleSubtext.replace("[custom_text]", categoriesTitle));
			}
		} else {
			formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_categories_member_text), "adding_customer_categories_subtext"));
		}
		
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_notes_member), "adding_customer_notes"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_notes_member_text), "adding_customer_notes_subtext"));

		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_group_member), "adding_customer_group_size"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_group_member_text), "adding_customer_group_size_subtext"));
		
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_demographics_engaged), "adding_customer_demographics"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_demographics_engaged_text), "adding_customer_demographics_subtext"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.adding_customers_demographics_simple), "adding_customer_demographics_simple"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.adding_customers_demographics_full), "adding_customer_demographics_full"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.adding_customers_demographics_off), "adding_customer_demographics_off"));
		
		formFields.add(new FormField((RadioButton) findViewById(R.id.radioAssignDisplay), "adding_customer_assignment_display"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.radioAssignHide), "adding_customer_assignment_hide"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.radioAssignRequire), "adding_customer_assignment_require"));
		
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_wait_time_quotes), "adding_customer_wait_time_quotes"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_wait_time_quotes_text), "adding_customer_wait_time_quotes_subtext"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.wt_quotes_5min), "adding_customer_wait_time_quotes_5min"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.wt_quotes_last_time), "adding_customer_wait_time_quotes_lasttime"));
		formFields.add(new FormField((RadioButton) findViewById(R.id.wt_quotes_off), "adding_customer_wait_time_quotes_turnoff"));
		
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_history), "adding_customer_history"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_history_text), "adding_customer_history_subtext"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_auto_complete_name), "adding_customer_auto_complete_names"));
		formFields.add(new FormField((TextView) findViewById(R.id.adding_customers_auto_complete_name_text), "adding_customer_auto_complete_names_subtext"));
		// Update UI with all labels
		NoshUtils.applyLanguageToViews(formFields, this);
	}
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Acts only on the categories request code with an OK result and extras; an empty
	    // categories_enabled keeps the count label set in bindToggles.
	    super.onActivityResult(requestCode, resultCode, data);
        
	    if ((requestCode == 101) && (resultCode == RESULT_OK)
	    	&& (data != null) && (data.getExtras() != null)) {
	    	
        	String categoriesText = data.getExtras().getString("categories_enabled", "");
        	if (!categoriesText.isEmpty()) {
        		TextView categoriesLink = (TextView) findViewById(R.id.adding_customer_categories_link);
        		if (categoriesLink != null) {
        			categoriesLink.setText(categoriesText);
        		}
        	}
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Centers the window and removes the title before setContentView, as Android requires for
		// window features, and keeps outside touches from closing the screen.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(wmlp);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.screen_adding_customers);
		
		// Fields must be loaded before bindToggles runs; each default here is what the screen
		// shows when a key is missing, and reset uses the same defaults except for record_email.
		prefs = NoshListDatabaseHelper.getPreferences(this);
		isPhone = prefs.getBoolean("is_phone", true);
		recordEmail = prefs.getBoolean("record_email", false);
		autoCompleteEnabled = prefs.getBoolean("propertyAutoCompleteEnabled", true);
		customerType = prefs.getString("customer_type", "groups");
		statusEnabled = prefs.getBoolean("is_status", true);
		notesEnabled = prefs.getBoolean("is_notes", true);
		historyEnabled = prefs.getBoolean("is_history", true);
		assignmentOption =  prefs.getString("assignment_option", "Display");
		demographicsOption =  prefs.getString("demographics_option", "Simple");
		waitTimeQuotesOption =  prefs.getString("wait_time_quotes_option", "Normal");
		
		bindToggles();

		    // Reset button onclick event
			TextView reset = (TextView) findViewById(R.id.adding_customers_reset);
	        // The reset confirmation uses translated title, message and button texts.
	        reset.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	new AlertDialog.Builder(AddingCustomers.this)
					.setTitle(NoshUtils.getTranslation("reset_to_default", AddingCustomers.this))
	                .setMessage(NoshUtils.getTranslation("reset_to_default_confirmation_message", AddingCustomers.this))
	                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", AddingCustomers.this), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {  
	                		  
    				    	// Fields are set before bindToggles because it reads them. recordEmail
    				    	// is not part of the reset and is reloaded from prefs.
    				    	recordEmail = prefs.getBoolean("record_email", false);
    				    	isPhone = true;
    				    	autoCompleteEnabled = true;
    				    	statusEnabled = true;
    				    	notesEnabled = true;
    				    	historyEnabled = true;
    				    	customerType = "groups";
    				    	assignmentOption = "Display";
    				    	demographicsOption = "Simple";
    				    	waitTimeQuotesOption = "Normal";
	                		
	                		bindToggles();
	                		
	                		// All defaults go into one editor and are applied together;
	                		// record_email and the keys only the listeners write, such as
	                		// waitlistState, isTableNumberMandatory and isDemographics, are not
	                		// part of this edit.
	                		SharedPreferences.Editor editor = prefs.edit();
	                		editor.putBoolean("is_phone", true);
	                		editor.putBoolean("propertyAutoCompleteEnabled", true);
	                		editor.putBoolean("is_status", true);
	                		editor.putBoolean("is_notes", true);
	                		editor.putBoolean("is_history", true);
	                		editor.putString("customer_type", "groups");
	                		editor.putString("assignment_option", "Display");
	                		editor.putString("demographics_option", "Simple");
	                		editor.putString("wait_time_quotes_option", "Normal");
	                		
	    				    editor.apply();      
	                	} 
	                })
	                .setNegativeButton(NoshUtils.getTranslation("toggle_no", AddingCustomers.this), new DialogInterface.OnClickListener() {
     					// No just closes the dialog with nothing changed.
     					public void onClick(DialogInterface dialog, int which) {  
     					 
     					}  
     				}).show();
	            }
			});
		 
	   	// Labels are bound after the toggles; the assignment title and subtitle below are filled
	   	// from getAssignmentLabelFormatted rather than through the label list.
	   	bindLabels();
		    
	      /*
			 * Provider Assignment Title
			 */
		    TextView assignTitle = (TextView) findViewById(R.id.adding_customers_assignment_member);
		    // The null checks let layouts that omit the assignment views still open.
		    if (assignTitle != null) {
		    	
	    	   /*
	    	    * Supply field title with text using dynamic text
	    	    */
		    	TextView title = assignTitle;
		    	String tempText = NoshUtils.getAssignmentLabelFormatted("adding_customer_assignment", AddingCustomers.this);  
	    	
		    	title.setText(tempText);
		    }
						
		   /*
			 * Provider Assignment SubTitle
			 */
		    TextView assignSubTitle = (TextView) findViewById(R.id.adding_customers_assignment_member_text);
		    if (assignSubTitle != null) {
		    	
	    	   /*
	    	    * Supply field title with text using dynamic text
	    	    */
		    	TextView subTitle = assignSubTitle;
		    	String tempText = NoshUtils.getAssignmentLabelFormatted("adding_customer_assignment_subtext", AddingCustomers.this);  
		    	subTitle.setText(tempText);
			}
	}	 	
}
