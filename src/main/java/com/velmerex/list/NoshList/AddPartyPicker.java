/*
 * Collects a party's quoted wait or arrival date and time, with optional serve duration and table,
 * then saves the party or passes it to the resources screen. onCreate reads the intent extras,
 * setupViews reads preferences, and setupLayout builds either the waitlist wheels or the
 * reservation wheels. Wheel listeners write the shared selectedHour, selectedMinute, amPm and date
 * fields, which the validators, getSelectedDateTime and updateDurationWheel read. Submit fills
 * addedParty and checks business hours, scheduling limits and the confirmation setting. It then
 * opens the alert dialog (request 201) or the resources screen (request 300), or calls
 * finishWithParty, and onActivityResult resumes after either screen.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import analytics.AppLogger;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.DurationRuleStore;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.WaitlistFooter;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.FormField;
import app.waitlist.ServerSyncManager;
import app.waitlist.WaitlistEntry;

import wheel.ArrayWheelAdapter;
import wheel.BaseWheelAdapter;
import wheel.OnWheelChangedListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

//picker for a party's quoted wait time or its arrival date and time
//with ability to toggle between the "wait time" and "ETA" options
public class AddPartyPicker extends Activity {

	/**
	 * Shown as a text-only button. enableSubmit and disableSubmit swap its color and clickability,
	 * and its label switches among the translated serve-now, add and next texts depending on mode
	 * and account.
	 */
	private TextView submitButton;
	private RadioGroup waitTypeGroup;
	private LinearLayout durationLayout;
	/**
	 * Both duration wheels list options in five-minute steps, so item i stands for (i + 1) * 5
	 * minutes. Submit reads them that way, and updateDurationWheel sets them from a rule duration
	 * divided by 5, minus 1.
	 */
	private WheelView durationWheel, reservationDurationWheel;
	
	/**
	 * Filled from string-array resources. setupViews replaces the time units in waitTimeOptions
	 * and durations with translations. tableNumbers may be rebuilt from the "tablenumbers"
	 * preference with an empty first entry that means no table.
	 */
	private String[] hours, minutes, amPmValues, tableNumbers, durations, waitTimeOptions;
	
	/**
	 * The hour wheel sets selectedHour as a 12-hour value, with amPm carrying the half of the day.
	 * setupTimeWheels can also set it from Calendar.HOUR, where noon and midnight give 0.
	 * selectedMonth is the zero-based Calendar month, and selectedWeekday is DAY_OF_WEEK minus 1,
	 * so Sunday is 0. Only setWaitMinutes sets waitMinutes.
	 */
	private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedWeekday, waitMinutes;
	/**
	 * waitTimeSelection is the displayed text of the chosen wait option, not a number. Index 0 of
	 * waitTimeOptions means the party is served now, and setWaitMinutes turns the other texts into
	 * minutes.
	 */
	private String amPm, waitTimeSelection;
	/**
	 * Holds the picked table text. The empty string at index 0 of the table arrays stands for no
	 * table.
	 */
	private String tableNumber;
	private String reservationTableNumber;
	/**
	 * Comes from an extra, or setupTimeWheels rebuilds it as "yyyy-MM-dd hh:mm a" when editing a
	 * request with an arrival. Its date part seeds the date wheel and its time part seeds the time
	 * wheels.
	 */
	private String reservationDate;
	/**
	 * Only the yyyy-MM-dd part of reservationDate, set in onCreate. Submit compares it with the
	 * picked date so that an alert already shown for that date is not shown again.
	 */
	private String formattedReservationDate;
	/**
	 * Read from a string resource. The code compares it with "10InchTablet", "7InchTablet" and
	 * "Except10InchTablet" to choose phone or tablet labels, wheel text size and window style.
	 */
	private String screenSizeType;
	/**
	 * Set in onCreate from the "AddPartyForReservation" extra. "AddPartyForReservationList" sets
	 * fromReservationList, and any other value sets fromReservationParties. Either flag sends the
	 * screen down the reservation-wheel path.
	 */
	private boolean fromReservationList;
	private boolean fromReservationParties;
	/**
	 * When addedPartyRequest has an estimated arrival, the screen edits that reservation. The
	 * reservation wheels are used, and finishWithParty returns the request converted through
	 * NoshUtils.toPartyModel.
	 */
	private Party addedPartyRequest;
	/**
	 * The entry that submit fills in place and then saves, returns or forwards to the resources
	 * screen.
	 */
	private WaitlistEntry addedParty;
	private Context context;
	private Customer customer;
	/**
	 * Each flag is set only by the presence of its matching extra. While a flag is set, submit
	 * skips that alert as long as the picked date still equals formattedReservationDate, and
	 * startResourcesActivity passes the flags on again.
	 */
	private boolean schedulingAlerted;
	private boolean businessHoursAlerted;
	private boolean isNewCustomer;
	private boolean pickerChanged;
	/**
	 * setupViews clears isPro when resource management is disabled, so every later isPro check
	 * also requires that feature.
	 */
	private boolean isPro;
    private boolean isPremium;
    private boolean resourceManagementEnabled;

    private SharedPreferences prefs;
	
	/**
	 * Holds the elapsedRealtime of the last accepted submit press. That clock is monotonic, so
	 * changing the wall clock does not affect the 2000 ms guard.
	 */
	private long lastClickTime = 0;
	/**
	 * When set, the duration wheels are shown and updateDurationWheel moves them to the rule-based
	 * duration. Submit stores a picked duration only in that case.
	 */
	private boolean durationRulesEnabled;
	

	/**
	 * Lets another screen close this one by broadcasting "finish_activity_resource". It is
	 * registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish_activity_resource")) {
				AddPartyPicker.this.finish();
			}
		}
	};

	/**
	 * Once a press passes the click guard, it ends in the alert dialog, the resources screen or
	 * finishWithParty, and addedParty is changed in place before any of them.
	 */
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			//prevent double clicks
			if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
		        return;
		    }
		    lastClickTime = SystemClock.elapsedRealtime();
		
			// The button stays disabled while the flow goes on. onActivityResult enables it again
			// when the alert dialog returns RESULT_OK with data, or when the resources screen
			// returns 301.
			disableSubmit();
			pickerChanged = false;

			boolean show_resources;
			// Waitlist path: the screen was not opened from a reservation screen and is not
			// editing a request with an arrival. The wait radio sets a quoted wait, the ETA radio
			// sets an arrival time, and the resources screen does not follow here.
			if (!fromReservationParties && !fromReservationList && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
				if (waitTypeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
					//the first option means the party is served now, so no wait minutes are set
					if (waitTimeSelection == null || !waitTimeSelection.equals(waitTimeOptions[0])) {
						setWaitMinutes(waitTimeSelection);
						addedParty.setEstimatedWait(waitMinutes);
					}
				} else {
					// On this path the arrival is today at the picked time, unless waitlistState
					// is 2 or 3, in which case the date wheel counts too.
					addedParty.setEstimatedArrivalTime(getSelectedDateTime());

					if (durationRulesEnabled) {
						// Converts the duration wheel item to minutes: item 0 gives 5 and item 17
						// gives 90.
						int partyDurationPerMinutes = (durationWheel.getCurrentItem()+1) * 5;
						addedParty.setEstimatedServeDuration(partyDurationPerMinutes);
					}

				}
				show_resources = false;
			} else {
				// Reservation path: the arrival time always comes from the wheels. The resources
				// screen follows only for pro accounts whose "assignment_option" is not "Hide",
				// and only in that case can the reservation duration be stored.
				addedParty.setEstimatedArrivalTime(getSelectedDateTime());

				if (isPro && !prefs.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
					if (durationRulesEnabled) {
						int partyDurationPerMinutes = (reservationDurationWheel.getCurrentItem() + 1) * 5;
						addedParty.setEstimatedServeDuration(partyDurationPerMinutes);
					}
					show_resources = true;
				} else {
					show_resources = false;
				}
			}
			// A null or empty table choice is stored as "", so submit never stores a null table.
			if (tableNumber != null && tableNumber.length() > 0) {
				addedParty.setTable(tableNumber);
			} else {
				addedParty.setTable("");
			}

			// Only the wait radio affects the seated date and the remembered quote. The ETA radio
			// leaves both alone.
			if (waitTypeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
				if ((waitTimeSelection != null && waitTimeSelection.equals(waitTimeOptions[0])) && !(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff"))) {
					//this party is seated already
					addedParty.setSeatedDate(new Date());
				}

				// The chosen quote is kept under "last_waited_minutes_entered" for the "LastTime"
				// quote option in setupWaitlistWheels. A selection equal to the literal "5 mins"
				// is not stored, so the previous value stays.
				if (waitTimeSelection != null && !waitTimeSelection.equalsIgnoreCase("5 mins")) {

					String lastSelectedWaitTime = waitTimeSelection;
					prefs.edit().putString("last_waited_minutes_entered", lastSelectedWaitTime).apply();
				}
			}

			//get send arrival time confirmation text setting
			boolean sendArrivalTimeConfirmation = false;
			// Only the "ask_me" value can offer a confirmation here. "off" and any other value
			// leave sendArrivalTimeConfirmation false.
			String confirmationTextSetting = prefs.getString("confirmation_text_setting", "off");

			if (!confirmationTextSetting.equalsIgnoreCase("off")) {
				if (confirmationTextSetting.equalsIgnoreCase("ask_me")) {
					String resNotificationPref = prefs.getString("res_confirm_text_email", "text");
					//don't open for email with no email on record OR no arrival time object
					if (!((resNotificationPref.equalsIgnoreCase("email") && addedParty.getCustomer().getEmail().isEmpty() && addedParty.getEstimatedArrivalTime() != null) || (resNotificationPref.equalsIgnoreCase("email") && addedParty.getCustomer().getPhoneNumber().isEmpty() && addedParty.getEstimatedArrivalTime() == null))) {
						sendArrivalTimeConfirmation = true;
					}
					//don't open for text with no phone number
					if ((resNotificationPref.equalsIgnoreCase("text") && addedParty.getCustomer().getPhoneNumber().isEmpty())) {
						sendArrivalTimeConfirmation = false;
					}
				}
			}
			
			// Both values start empty, so a party without an arrival time, or a non-pro account,
			// reaches the no-alert branch unless a confirmation is due.
			boolean alertBusinessHours = false;
			String businessHoursMessage = "";
			
			// For a party with an arrival time on a pro account, the hours alert is skipped only
			// when it was already shown and the picked date equals formattedReservationDate.
			// Picking another date checks again. The scheduling message follows the same rule
			// using schedulingAlerted.
			if (addedParty.getEstimatedArrivalTime() != null && isPro) {
				//we'll check if we can skip duplicate alerts based on the settings updates

				String selectedDateTrimmed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(addedParty.getEstimatedArrivalTime()).trim();

				if (!businessHoursAlerted) {
					alertBusinessHours = !isWithinBusinessHours();
				} else if (formattedReservationDate.equalsIgnoreCase(selectedDateTrimmed)) {
					alertBusinessHours = false;
				} else {
					alertBusinessHours = !isWithinBusinessHours();
				}
				
				if (!schedulingAlerted) {
					businessHoursMessage = getScheduleMessage(getSelectedDateTime(), addedParty.getSize());
				} else if (!formattedReservationDate.equalsIgnoreCase(selectedDateTrimmed)) {
					businessHoursMessage = getScheduleMessage(getSelectedDateTime(), addedParty.getSize());
				}

			}
			// Editing a request with an arrival runs this block after the one above, using the
			// request's size instead of addedParty's. When an alert was already shown for the same
			// date, the value from the block above is kept.
			if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null && isPro) {
				//we'll check if we can skip duplicate alerts based on the settings updates

				Date selectedDate = getSelectedDateTime();
				String selectedDateTrimmed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate).trim();

				if (!businessHoursAlerted) {
					alertBusinessHours = !isWithinBusinessHours();
				} else if (!formattedReservationDate.equalsIgnoreCase(selectedDateTrimmed)) {
					alertBusinessHours = !isWithinBusinessHours();
				}

				if (!schedulingAlerted) {
					businessHoursMessage = getScheduleMessage(selectedDate, addedPartyRequest.getSize());
				} else if (!formattedReservationDate.equalsIgnoreCase(selectedDateTrimmed)) {
					businessHoursMessage = getScheduleMessage(selectedDate, addedPartyRequest.getSize());
				}

			}

			// A blank message means no scheduling limit was exceeded.
			boolean alertScheduleMessage = !businessHoursMessage.trim().isEmpty();
			//the confirmation is only asked here when no resources screen follows
			if (show_resources) {
				sendArrivalTimeConfirmation = false;
			}
			
			// The alert screen gets three yes/no flags with their titles, plus "show_resources".
			// Its reply to request 201 is read in onActivityResult.
			if (alertBusinessHours || sendArrivalTimeConfirmation || alertScheduleMessage) {
				//we'll start the alert activity now
				Intent alertIntent = new Intent(context, CustomAlertDialog.class);
				// check is reused for each flag, so it is reset to "no" before each one.
				String check = "no";
				if (alertBusinessHours) {
					check = "yes";
				}
				String businessTitle = NoshUtils.getTranslation("outside_business_hours", context);
				alertIntent.putExtra("business_title", businessTitle);
				alertIntent.putExtra("business_check", check);
				
				check = "no";
				if (alertScheduleMessage) {
					check = "yes";
				}
				String scheduleTitle = businessHoursMessage;
				alertIntent.putExtra("schedule_title", scheduleTitle);
				alertIntent.putExtra("schedule_check", check);

				check = "no";
				if (sendArrivalTimeConfirmation) {
					check = "yes";
				}
				alertIntent.putExtra("show_resources", (show_resources? "yes": "no"));

				String confirmTitle = NoshUtils.getTranslation("add_party_send_confirmation_text", context);
				String resNotificationPref = prefs.getString("res_confirm_text_email", "text");
				// The email wording is used only when the party has an arrival time and the
				// preference is "email". Otherwise the text-message wording stays.
				if (addedParty.getEstimatedArrivalTime() != null && resNotificationPref.equalsIgnoreCase("email")) {
					//email
					confirmTitle = NoshUtils.getTranslation("add_party_send_confirmation_email", context);
				}
				alertIntent.putExtra("confirm_title", confirmTitle);
				alertIntent.putExtra("confirm_check", check);

				startActivityForResult(alertIntent, 201);

			}  else {
				//add/edit party now
				if (!show_resources) {
					finishWithParty();
				} else {
					startResourcesActivity();
				}
				
			}

		}
	};

	/**
	 * Two cases set a result. A reservation-screen caller gets addedParty, and a waitlist-path
	 * edit of a request with an arrival gets the request converted by NoshUtils.toPartyModel. A
	 * plain waitlist add sets none. In every case the "finish_activity_picker" broadcast goes out
	 * and the party is saved before the activity closes.
	 */
	private void finishWithParty() {
		if (!fromReservationList && !fromReservationParties) {
			if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null) {
				Intent result = new Intent();
				result.putExtra("party", NoshUtils.toPartyModel(addedPartyRequest, this));
				setResult(Activity.RESULT_OK, result);
			}
		} else {
			Intent result = new Intent();
			result.putExtra("party", addedParty);
			setResult(Activity.RESULT_OK, result);
		}
		// setPackage limits the broadcast to receivers in this app's package.
		Intent finishIntent = new Intent("finish_activity_picker");
		finishIntent.setPackage("com.velmerex.list.NoshList");
		sendBroadcast(finishIntent);
		NoshUtils.savePartyAndNotify(context, addedParty, true, addedPartyRequest, customer);
		finish();
	}

	/**
	 * Disables submit when the picked date and time is already past, and enables it otherwise,
	 * then sets the label. For example, at 3:10 PM a pick of 3:05 PM today is disabled, while the
	 * same time a day later is allowed. Seconds and milliseconds are left from now, so a pick in
	 * the current minute counts as past.
	 */
	private void validateReservationTime() {
		Calendar selected = Calendar.getInstance();
		// selectedYear is the year of the picked day, as the date wheels set it. Calendar.HOUR takes 0
		// to 11 and AM_PM carries the half of the day, so the wheel's 12 is stored as 0. 12 AM is
		// midnight and 12 PM is noon.
		selected.set(Calendar.DAY_OF_MONTH, selectedDay);
		selected.set(Calendar.YEAR, selectedYear);
		selected.set(Calendar.MONTH, selectedMonth);
		if (selectedHour == 12) {
			selected.set(Calendar.HOUR, 0);
		} else {
			selected.set(Calendar.HOUR, selectedHour);
		}
		selected.set(Calendar.MINUTE, selectedMinute);
		if (amPm.equalsIgnoreCase("AM")) {
			selected.set(Calendar.AM_PM, Calendar.AM);
		} else {
			selected.set(Calendar.AM_PM, Calendar.PM);
		}
		Calendar current = Calendar.getInstance();
		current.setTime(new Date());
		if (selected.before(current)) {
			disableSubmit();
		} else {
			enableSubmit();
		}
		// The next label appears only for pro accounts with resource management opened from a
		// reservation screen, and non-pro accounts get the add label. The "Hide" check runs last,
		// so it overrides both.
		if (isPro && resourceManagementEnabled) {
			if (fromReservationList || fromReservationParties) {
				submitButton.setText(NoshUtils.getTranslation("add_party_next", context));
			}
		} else {
			submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
		}
		if (prefs.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
			submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
		}
	}

	private Date getSelectedDateTime() {
		// The 12-hour selectedHour is converted in place and put back before each return, so
		// callers always see the wheel value afterwards. 3 PM becomes 15, 12 PM stays 12, and
		// 12 AM becomes 0.
		int savedHour = selectedHour;
		// setupViews titles states 3 and 2 as appointments and reservations. In those states even
		// the waitlist path uses the picked day.
		int waitlistState = prefs.getInt("waitlistState", 0);
		//convert the 12 hour selection to a 24 hour value
		if (amPm.equals("PM") && selectedHour != 12) {
			selectedHour = selectedHour + 12;
		} else if (selectedHour == 12 && amPm.equals("AM")) {
			selectedHour = 0;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
		calendar.set(Calendar.MINUTE, selectedMinute);
		// On the waitlist path in other states, the result is today at the picked time, with
		// seconds and milliseconds left from now.
		if (!fromReservationParties && !fromReservationList) {
			if ((addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null) && waitlistState != 3 && waitlistState != 2) {
				selectedHour = savedHour;
				return calendar.getTime();
			}
		}
		// selectedYear is not used here, so a month and day before today is taken as next year. On
		// December 20, a pick of January 5 becomes January 5 of the next year, while December 20
		// itself stays in this year.
		if (selectedMonth < calendar.get(Calendar.MONTH) || selectedMonth == calendar.get(Calendar.MONTH) && selectedDay < calendar.get(Calendar.DAY_OF_MONTH)) {
			calendar.add(Calendar.YEAR, 1);
		}
		calendar.set(Calendar.MONTH, selectedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
		selectedHour = savedHour;
		return calendar.getTime();
	}

	/**
	 * Grey text and no click. The background is cleared in both states.
	 */
	private void disableSubmit() {
		submitButton.setBackground(null);
		submitButton.setTextColor(Color.parseColor("#bdbdbd"));
		submitButton.setClickable(false);
		submitButton.setEnabled(false);
	}

	private void enableSubmit() {
		submitButton.setBackground(null);
		submitButton.setTextColor(Color.parseColor("#31B6B5"));
		submitButton.setClickable(true);
		submitButton.setEnabled(true);
	}

	/**
	 * Resolves each name in the shared NoshUtils.selectedResources list to a ResourceItem through
	 * its id. Names that give no item, or an item with an empty id, are left out, so the list can
	 * be shorter than the names or empty.
	 */
	private ArrayList<ResourceItem> getSelectedResources() {
		ArrayList<ResourceItem> resources = new ArrayList<>();
		ResourceRepository resourceRepository = new ResourceRepository(context);
		for (int i = 0; i < NoshUtils.selectedResources.size(); i++) {
			ResourceItem resource = resourceRepository.getResourceByResourceId(resourceRepository.getResourceIdByName((String) NoshUtils.selectedResources.get(i)));
			if (resource != null && !resource.getResourceId().isEmpty()) {
				resources.add(resource);
			}
		}
		return resources;
	}

	private void setupViews() {
		// context and prefs are set first because every helper called below reads them.
		context = this;
		prefs = NoshListDatabaseHelper.getPreferences(this);
		submitButton = (TextView) findViewById(ResourceIds.submitLabel);
		waitTimeOptions = getResources().getStringArray(ArrayRes.waitTimeOptions);
		isPro = prefs.getBoolean("is_pro", false);
		durationRulesEnabled = prefs.getBoolean("is_duration_rules_enabled", false);
		isPremium = prefs.getBoolean("isPremium", false);
		resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);
		// Resource-dependent pro features are turned off together with resource management by
		// clearing isPro.
		if (isPro && !resourceManagementEnabled) {
			isPro = false;
		}
		//translate the time units of the options
		for (int i = 0; i < waitTimeOptions.length; i++) {
			String option = waitTimeOptions[i];
			if (option.contains("mins")) {
				option = option.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
			} else if (option.contains("min")) {
				option = option.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
			}
			if (option.contains("hrs")) {
				option = option.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
			} else if (option.contains("hr")) {
				option = option.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
			}
			waitTimeOptions[i] = option;
		}
		durations = getResources().getStringArray(ArrayRes.durationOptions);
		for (int i = 0; i < durations.length; i++) {
			String option = durations[i];
			if (option.contains("mins")) {
				option = option.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
			} else if (option.contains("min")) {
				option = option.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
			}
			if (option.contains("hrs")) {
				option = option.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
			} else if (option.contains("hr")) {
				option = option.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
			}
			durations[i] = option;
		}
		minutes = getResources().getStringArray(ArrayRes.minuteValues);
		amPmValues = getResources().getStringArray(ArrayRes.amPmValues);
		hours = getResources().getStringArray(ArrayRes.hourValues);
		tableNumbers = getResources().getStringArray(ArrayRes.tableNumbers);
		TextView tabletAvgWaitValue = (TextView) findViewById(ResourceIds.tabletAvgWaitValue);
		TextView phoneServedValue = (TextView) findViewById(ResourceIds.phoneServedValue);
		TextView phoneMinWaitValue = (TextView) findViewById(ResourceIds.phoneMinWaitValue);
		TextView phoneWaitingLabel = (TextView) findViewById(ResourceIds.phoneWaitingLabel);
		TextView phoneServedLabel = (TextView) findViewById(ResourceIds.phoneServedLabel);
		TextView phoneMinWaitLabel = (TextView) findViewById(ResourceIds.phoneMinWaitLabel);
		waitTypeGroup = (RadioGroup) findViewById(ResourceIds.waitTypeGroup);
		WheelView waitTimeWheel = (WheelView) findViewById(ResourceIds.waitTimeWheel);
		WheelView etaDateWheel = (WheelView) findViewById(ResourceIds.etaDateWheel);
		WheelView etaHourWheel = (WheelView) findViewById(ResourceIds.etaHourWheel);
		WheelView etaAmPmWheel = (WheelView) findViewById(ResourceIds.etaAmPmWheel);
		WheelView etaMinuteWheel = (WheelView) findViewById(ResourceIds.etaMinuteWheel);
		durationLayout = (LinearLayout) findViewById(ResourceIds.etaDurationLayout);
		durationWheel = (WheelView) findViewById(ResourceIds.etaDurationWheel);
		WheelView tableWheel = (WheelView) findViewById(ResourceIds.tableWheel);
		TextView tabletWaitingLabel = (TextView) findViewById(ResourceIds.tabletWaitingLabel);
		TextView tabletAvgWaitLabel = (TextView) findViewById(ResourceIds.tabletAvgWaitLabel);
		String waitTimeTitle = NoshUtils.getTranslation("add_party_waittime", context);
		String etaTitle = NoshUtils.getTranslation("waitlist_eta_section_header", context);
		// States 3 and 2 give the ETA radio the appointment or reservation title, but only when
		// the screen was opened from the reservation parties list.
		int waitlistState = prefs.getInt("waitlistState", 0);
		if (fromReservationParties) {
			if (waitlistState == 3) {
				etaTitle = NoshUtils.getTranslation("appointments_singular", context);
			} else if (waitlistState == 2) {
				etaTitle = NoshUtils.getTranslation("reservations_singular", context);
			}
		}
		boolean tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
		((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setText(waitTimeTitle);
		((RadioButton) findViewById(ResourceIds.etaRadio)).setText(etaTitle);
		String waitTimeEta = prefs.getString("waitTimeEtaString", "waitTime");
		// A request fixes the mode: an arrival time means ETA, and none means wait time. Without a
		// request, the saved "waitTimeEtaString" choice decides, except that reservation screens
		// always start in ETA.
		if (addedPartyRequest != null) {
			if (addedPartyRequest.getEstimatedArrival() != null) {
				((RadioButton) findViewById(ResourceIds.etaRadio)).setChecked(true);
			} else {
				((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
			}
		}
		String selectedMode = !waitTimeEta.equalsIgnoreCase("eta") && !fromReservationList && !fromReservationParties ? "waitlist" : "eta";
		if (addedPartyRequest != null) {
			selectedMode = addedPartyRequest.getEstimatedArrival() != null ? "eta" : "waitlist";
		}
		if (selectedMode.equalsIgnoreCase("eta")) {
			((RadioButton) findViewById(ResourceIds.etaRadio)).setChecked(true);
			// With a mandatory table, non-pro accounts start disabled when the wait wheel is at
			// its first item. Pro accounts are enabled either way.
			if (tableNumberMandatory && waitTimeWheel.getCurrentItem() == 0) {
				if (!isPro) {
					disableSubmit();
				} else {
					enableSubmit();
				}
			} else {
				enableSubmit();
			}
			waitTimeWheel.setVisibility(View.GONE);
			// In states 3 and 2 the footer shows the day's group and people counts instead of
			// waiting and served figures. The date wheel appears only for premium accounts opened
			// from the reservation parties list.
			if (waitlistState == 3 || waitlistState == 2) {
				if (isPremium && fromReservationParties) {
					etaDateWheel.setVisibility(View.VISIBLE);
				}
				if (!screenSizeType.equalsIgnoreCase("10InchTablet") && !screenSizeType.equalsIgnoreCase("7InchTablet")) {
					phoneWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
					phoneMinWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
					phoneServedValue.setVisibility(View.GONE);
					phoneServedLabel.setVisibility(View.GONE);
					phoneMinWaitLabel.setVisibility(View.INVISIBLE);
					phoneMinWaitValue.setVisibility(View.INVISIBLE);
				} else {
					tabletWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
					tabletAvgWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
					tabletAvgWaitLabel.setVisibility(View.INVISIBLE);
					tabletAvgWaitValue.setVisibility(View.INVISIBLE);
				}
				Date today = new Date();
				// Date.getDate and Date.getMonth give the day of month and the zero-based month,
				// the form updateDayTotals expects.
				updateDayTotals(today.getDate(), today.getMonth());
			}
			etaAmPmWheel.setVisibility(View.VISIBLE);
			etaMinuteWheel.setVisibility(View.VISIBLE);
			etaHourWheel.setVisibility(View.VISIBLE);
			if (durationRulesEnabled) {
				durationLayout.setVisibility(View.VISIBLE);
			} else {
				durationLayout.setVisibility(View.GONE);
			}
		} else {
			((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
			if (tableNumberMandatory && waitTimeWheel.getCurrentItem() == 0) {
				if (!isPro) {
					disableSubmit();
				} else {
					enableSubmit();
				}
			} else {
				enableSubmit();
			}
			// The first wait option means serve now, so the button says so.
			if (waitTimeWheel.getCurrentItem() == 0) {
				submitButton.setText(NoshUtils.getTranslation("serve_now", context));
			} else {
				submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
			}
			waitTimeWheel.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.GONE);
			if (waitlistState == 3 || waitlistState == 2) {
				enableSubmit();
				etaDateWheel.setVisibility(View.GONE);
				updateWaitlistFooter();
			}
			etaAmPmWheel.setVisibility(View.GONE);
			etaMinuteWheel.setVisibility(View.GONE);
			etaHourWheel.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
		}
		// The "hide" value of "waitlist_reservations" forces wait-time mode and hides the radio
		// group. INVISIBLE keeps the group's space in the layout.
		if (!prefs.getString("waitlist_reservations", "eta_below").equalsIgnoreCase("hide")) {
			waitTypeGroup.setVisibility(View.VISIBLE);
		} else {
			((RadioButton) findViewById(ResourceIds.waitTimeRadio)).setChecked(true);
			if (tableNumberMandatory && waitTimeWheel.getCurrentItem() == 0) {
				if (!isPro) {
					disableSubmit();
				} else {
					enableSubmit();
				}
			} else {
				enableSubmit();
			}
			if (waitTimeWheel.getCurrentItem() == 0) {
				submitButton.setText(NoshUtils.getTranslation("serve_now", context));
			} else {
				submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
			}
			waitTimeWheel.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.GONE);
			if (waitlistState == 3 || waitlistState == 2) {
				enableSubmit();
				etaDateWheel.setVisibility(View.GONE);
				updateWaitlistFooter();
			}
			etaAmPmWheel.setVisibility(View.GONE);
			etaMinuteWheel.setVisibility(View.GONE);
			etaHourWheel.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
			waitTypeGroup.setVisibility(View.INVISIBLE);
		}
		// Switching modes saves the choice to "waitTimeEtaString", swaps the visible wheels and
		// footer labels, then rechecks the time and the rule duration. validateEtaTime runs after
		// the table check above and, in wait mode, enables the button.
		waitTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ResourceIds.waitTimeRadio) {
					if (tableNumberMandatory && tableWheel.getCurrentItem() == 0 && !isPro) {
						disableSubmit();
					}
					prefs.edit().putString("waitTimeEtaString", "waitTime").apply();
					if (waitTimeWheel.getCurrentItem() == 0) {
						submitButton.setText(NoshUtils.getTranslation("serve_now", context));
					} else {
						submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
					}
					waitTimeWheel.setVisibility(View.VISIBLE);
					durationLayout.setVisibility(View.GONE);
					if (waitlistState == 3 || waitlistState == 2) {
						etaDateWheel.setVisibility(View.GONE);
						if (!screenSizeType.equalsIgnoreCase("10InchTablet") && !screenSizeType.equalsIgnoreCase("7InchTablet")) {
							phoneWaitingLabel.setText(NoshUtils.getTranslation("edit_party_footer_waiting", context));
							phoneServedLabel.setText(NoshUtils.getTranslation("waitlist_footer_served", context));
							phoneMinWaitLabel.setText(NoshUtils.getTranslation("waitlist_footer_min_wait_phone", context));
							phoneServedValue.setVisibility(View.VISIBLE);
							phoneServedLabel.setVisibility(View.VISIBLE);
						} else {
							tabletWaitingLabel.setText(NoshUtils.getTranslation("add_party_total_waiting", context));
							tabletAvgWaitLabel.setText(NoshUtils.getTranslation("avg_party_waittime", context));
						}
					}
					updateWaitlistFooter();
					etaAmPmWheel.setVisibility(View.GONE);
					etaMinuteWheel.setVisibility(View.GONE);
					etaHourWheel.setVisibility(View.GONE);
					durationLayout.setVisibility(View.GONE);
				} else if (checkedId == ResourceIds.etaRadio) {
					prefs.edit().putString("waitTimeEtaString", "eta").apply();
					if (tableNumberMandatory && tableWheel.getCurrentItem() == 0 && !isPro) {
						disableSubmit();
					} else {
						enableSubmit();
					}
					submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
					if (waitlistState == 3 || waitlistState == 2) {
						if (isPremium && fromReservationParties) {
							etaDateWheel.setVisibility(View.VISIBLE);
						}
						if (!screenSizeType.equalsIgnoreCase("10InchTablet") && !screenSizeType.equalsIgnoreCase("7InchTablet")) {
							phoneWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
							phoneMinWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
							phoneServedValue.setVisibility(View.GONE);
							phoneServedLabel.setVisibility(View.GONE);
						} else {
							tabletWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
							tabletAvgWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
						}
						Date today = new Date();
						updateDayTotals(today.getDate(), today.getMonth());
					}
					waitTimeWheel.setVisibility(View.GONE);
					etaAmPmWheel.setVisibility(View.VISIBLE);
					etaMinuteWheel.setVisibility(View.VISIBLE);
					if (durationRulesEnabled) {
						durationLayout.setVisibility(View.VISIBLE);
					} else {
						durationLayout.setVisibility(View.GONE);
					}
					etaHourWheel.setVisibility(View.VISIBLE);
				}
				validateEtaTime();
				updateDurationWheel();
			}
		});
		// A given reservation date without premium removes the radio group entirely, so the mode
		// chosen above cannot be changed.
		if (reservationDate != null && !reservationDate.isEmpty() && !isPremium) {
			waitTypeGroup.setVisibility(View.GONE);
		}
		// setupLayout builds the wheels and attaches the submit listener, so it must run after the
		// fields and arrays above are set.
		setupLayout();
		applyTranslations();
	}

	/**
	 * In wait mode this method always enables the button. In ETA mode the picked time is placed on
	 * today's date and must be later than now: at 9:40 AM, a pick of 9:35 AM disables and 9:45 AM
	 * enables. The date wheel plays no part here.
	 */
	private void validateEtaTime() {
		if (waitTypeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
			enableSubmit();
			return;
		}
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		Calendar selected = Calendar.getInstance();
		if (selectedHour == 12) {
			selected.set(Calendar.HOUR, 0);
		} else {
			selected.set(Calendar.HOUR, selectedHour);
		}
		selected.set(Calendar.MINUTE, selectedMinute);
		if (amPm.equalsIgnoreCase("AM")) {
			selected.set(Calendar.AM_PM, Calendar.AM);
		} else {
			selected.set(Calendar.AM_PM, Calendar.PM);
		}
		if (now.before(selected)) {
			enableSubmit();
		} else {
			disableSubmit();
		}
	}

	/**
	 * People waiting counts the sizes of parties in NoshUtils.cachedPlaces that are "waiting" and have
	 * no arrival time. Seated people counts those seated since the start of the business day.
	 */
	private void updateWaitlistFooter() {
		TextView phoneWaitingValue = (TextView) findViewById(ResourceIds.phoneWaitingValue);
		TextView phoneServedValue = (TextView) findViewById(ResourceIds.phoneServedValue);
		TextView phoneMinWaitValue = (TextView) findViewById(ResourceIds.phoneMinWaitValue);
		TextView tabletWaitingValue = (TextView) findViewById(ResourceIds.tabletWaitingValue);
		TextView tabletAvgWaitLabel = (TextView) findViewById(ResourceIds.tabletAvgWaitLabel);
		TextView tabletAvgWaitValue = (TextView) findViewById(ResourceIds.tabletAvgWaitValue);
		int seatedPeople = 0;
		int waitlistState = prefs.getInt("waitlistState", 0);
		ArrayList parties = NoshUtils.cachedPlaces;
		int waitingPeople = 0;
		if (parties != null) {
			for (WaitlistEntry party : (ArrayList<WaitlistEntry>) parties) {
				if (party.getStatus().equals("waiting") && party.getEstimatedArrivalTime() == null) {
					waitingPeople += party.getSize();
				}
			}
		}
		Date now = new Date();
		//the business day starts at 4 AM
		Calendar businessDay = Calendar.getInstance();
		// Before 4 AM the count still belongs to the previous day: at 2:30 AM on the 10th, seated
		// parties are counted from 4:00 AM on the 9th.
		if (businessDay.get(Calendar.HOUR_OF_DAY) < 4) {
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTime(now);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			businessDay.setTime(yesterday.getTime());
		}
		Calendar dayStart = Calendar.getInstance();
		dayStart.set(businessDay.get(Calendar.YEAR), businessDay.get(Calendar.MONTH), businessDay.get(Calendar.DAY_OF_MONTH), 4, 0, 0);
		// seatedDate is compared in epoch milliseconds, the form Date.getTime returns.
		String where = "(status == 'seated') AND (seatedDate >=" + dayStart.getTime().getTime() + ")";
		for (WaitlistEntry party : (ArrayList<WaitlistEntry>) new PartyDatabase(context).getActivePartyList(where, MainScreenView.sortOrder, "")) {
			if (party.getStatus().equals("seated")) {
				seatedPeople += party.getSize();
			}
		}
		int estimatedWait = ServerSyncManager.averageWaitTime(context);
		// Only "Except10InchTablet" fills the phone labels here. Any other type fills the tablet
		// labels.
		if (screenSizeType.equalsIgnoreCase("Except10InchTablet")) {
			phoneWaitingValue.setText(Integer.toString(waitingPeople));
			phoneServedValue.setText(Integer.toString(seatedPeople));
			phoneMinWaitValue.setText(Integer.toString(estimatedWait));
		} else {
			tabletWaitingValue.setText(Integer.toString(waitingPeople));
			WaitlistFooter statistics = new WaitlistFooter(context);
			String avgWaitLabel = NoshUtils.getTranslation("avg_party_waittime", context);
			// States 0 and 1 show an average for the party's size bracket: sizes 1 to 4, 5 to 6,
			// and everything else under "7+", queried as 7 to 99. A party of 5 reads the 5-6
			// average, and a size of 0 falls into the last bracket. Other states show the shared
			// estimate.
			if (waitlistState != 1 && waitlistState != 0) {
				tabletAvgWaitLabel.setText(NoshUtils.getTranslation("waitlist_footer_avg_wait", context));
				tabletAvgWaitValue.setText(Integer.toString(estimatedWait));
			} else {
				long averageWait;
				if (addedParty.getSize() >= 1 && addedParty.getSize() <= 4) {
					averageWait = statistics.averageWaitMinutes(1, 4);
					tabletAvgWaitLabel.setText(avgWaitLabel.replace("[label]", "1-4"));
				} else if (addedParty.getSize() >= 5 && addedParty.getSize() <= 6) {
					averageWait = statistics.averageWaitMinutes(5, 6);
					tabletAvgWaitLabel.setText(avgWaitLabel.replace("[label]", "5-6"));
				} else {
					averageWait = statistics.averageWaitMinutes(7, 99);
					tabletAvgWaitLabel.setText(avgWaitLabel.replace("[label]", "7+"));
				}
				tabletAvgWaitValue.setText(averageWait + " mins");
			}
		}
	}

	/**
	 * Moves the reservation date wheel and the selected date fields to the reservation's day. The
	 * list party's arrival only decides whether to go on. The target day comes from the request's
	 * arrival or, overriding it, from reservationDate. The method returns unchanged when no date
	 * was found and reservationDate is empty.
	 */
	private void selectReservationDate() {
		Calendar target = Calendar.getInstance();
		WheelView reservationDateWheel = (WheelView) findViewById(ResourceIds.reservationDateWheel);
		ReservationPartiesList reservationList = ReservationPartiesList.instance;
		Date date = null;
		if (reservationList != null) {
			List parties = reservationList.displayedParties;
			if (parties != null && parties.size() > 0) {
				date = ((WaitlistEntry) reservationList.displayedParties.get(0)).getEstimatedArrivalTime();
			}
		} else {
			if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null) {
				date = addedPartyRequest.getEstimatedArrival();
				target.setTime(addedPartyRequest.getEstimatedArrival());
			}
		}
		if (reservationDate != null && !reservationDate.isEmpty()) {
			// Only the text before the first space is split on "-", giving year, month and day.
			// The month is made zero-based by subtracting 1.
			String[] dateParts = reservationDate.split(" ")[0].split("-");
			target.set(Calendar.YEAR, Integer.valueOf(dateParts[0]).intValue());
			target.set(Calendar.MONTH, Integer.valueOf(dateParts[1]).intValue() - 1);
			target.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[2]).intValue());
		}
		if (date == null) {
			if (reservationDate == null || reservationDate.isEmpty()) {
				return;
			}
		}
		Calendar today = Calendar.getInstance();
		// Day offsets 0 to 365 from today are scanned, and the first with the same day and month
		// wins. The year is not matched, so a target in the past lands on the next occurrence of
		// that day and month. On March 10, a target of March 12 gives offset 2.
		for (int offset = 0; offset <= 365; offset++) {
			Calendar day = (Calendar) today.clone();
			day.add(Calendar.DAY_OF_YEAR, offset);
			if (day.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH) && day.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
				reservationDateWheel.setCurrentItem(offset);
				selectedMonth = day.get(Calendar.MONTH);
				selectedDay = day.get(Calendar.DAY_OF_MONTH);
				selectedWeekday = day.get(Calendar.DAY_OF_WEEK) - 1;
				selectedYear = day.get(Calendar.YEAR);
				break;
			}
		}
	}

	/**
	 * Places the hour, minute and AM/PM wheels on a start time: the ETA wheels on the waitlist
	 * path, the reservation wheels otherwise. The start time is the request's arrival, or now plus
	 * 5 minutes, and a time part in reservationDate overrides both.
	 */
	private void setupTimeWheels() {
		WheelView reservationHourWheel = (WheelView) findViewById(ResourceIds.reservationHourWheel);
		WheelView etaHourWheel = (WheelView) findViewById(ResourceIds.etaHourWheel);
		WheelView reservationMinuteWheel = (WheelView) findViewById(ResourceIds.reservationMinuteWheel);
		WheelView etaMinuteWheel = (WheelView) findViewById(ResourceIds.etaMinuteWheel);
		WheelView reservationAmPmWheel = (WheelView) findViewById(ResourceIds.reservationAmPmWheel);
		WheelView etaAmPmWheel = (WheelView) findViewById(ResourceIds.etaAmPmWheel);
		if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null) {
			Calendar arrival = Calendar.getInstance();
			arrival.setTime(addedPartyRequest.getEstimatedArrival());
			reservationDate = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(arrival.getTime());
			// Calendar.HOUR runs from 0 to 11, so noon and midnight give 0 here, which the
			// fallback below handles.
			selectedHour = arrival.get(Calendar.HOUR);
			selectedMinute = arrival.get(Calendar.MINUTE);
			amPm = arrival.get(Calendar.AM_PM) != 0 ? "PM" : "AM";
		} else {
			Calendar now = Calendar.getInstance();
			selectedHour = now.get(Calendar.HOUR);
			// Adding 5 can pass 59. For example, 10:57 gives 62, which the minute loop clamps to
			// the last option, and the hour is not carried.
			selectedMinute = now.get(Calendar.MINUTE) + 5;
			amPm = now.get(Calendar.AM_PM) != 0 ? "PM" : "AM";
		}
		if (reservationDate != null && !reservationDate.isEmpty()) {
			String[] dateParts = reservationDate.split(" ");
			if (dateParts.length > 1) {
				// The "hh:mm a" text gives an hour from 01 to 12 and the AM/PM marker, which
				// replace the values above. A time part must be followed by a marker part.
				String[] timeParts = dateParts[1].split(":");
				selectedHour = Integer.valueOf(timeParts[0]);
				selectedMinute = Integer.valueOf(timeParts[1]);
				amPm = dateParts[2].toUpperCase();
			}
		}
		boolean hourFound = false;
		for (int i = 0; i < hours.length; i++) {
			if (selectedHour == Integer.valueOf(hours[i]).intValue()) {
				if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
					etaHourWheel.setCurrentItem(i);
				} else {
					reservationHourWheel.setCurrentItem(i);
				}
				hourFound = true;
				break;
			}
		}
		// An hour of 0 matches no option, so item 11 is selected instead.
		if (!hourFound && selectedHour == 0) {
			if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
				etaHourWheel.setCurrentItem(11);
			} else {
				reservationHourWheel.setCurrentItem(11);
			}
		}
		// The minute wheel goes to the matching option, or to the option just below when the
		// minute falls between two, or to the last option when the minute is past all of them.
		// With options 00, 15, 30 and 45, a minute of 20 stops at 30 and selects 15, and 62
		// selects 45.
		for (int i = 0; i < minutes.length; i++) {
			if (selectedMinute > Integer.valueOf(minutes[minutes.length - 1]).intValue()) {
				if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
					etaMinuteWheel.setCurrentItem(minutes.length - 1);
				} else {
					reservationMinuteWheel.setCurrentItem(minutes.length - 1);
				}
				break;
			}
			if (selectedMinute == Integer.valueOf(minutes[i]).intValue()) {
				if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
					etaMinuteWheel.setCurrentItem(i);
				} else {
					reservationMinuteWheel.setCurrentItem(i);
				}
				break;
			}
			if (selectedMinute < Integer.valueOf(minutes[i]).intValue()) {
				//round down to the previous minute option
				if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
					etaMinuteWheel.setCurrentItem(i - 1);
				} else {
					reservationMinuteWheel.setCurrentItem(i - 1);
				}
				break;
			}
		}
		for (int i = 0; i < amPmValues.length; i++) {
			if (amPm.equalsIgnoreCase(amPmValues[i])) {
				if (!fromReservationList && !fromReservationParties && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
					etaAmPmWheel.setCurrentItem(i);
				} else {
					reservationAmPmWheel.setCurrentItem(i);
				}
				break;
			}
		}
		// This reads the ETA minute wheel on both paths. On the reservation path,
		// setupReservationWheels reads its own minute wheel afterwards and replaces the value.
		selectedMinute = Integer.valueOf(minutes[etaMinuteWheel.getCurrentItem()]);
		updateDurationWheel();
	}
	
	/**
	 * Turns a wait option text into minutes: the option at index k gives 5 * k, so index 1 gives 5
	 * and index 12 gives 60. Some entries also accept a short form such as "05" or "1:30". Index 0
	 * is never matched because callers skip it, and an unmatched text leaves waitMinutes as it
	 * was. Reaching the later checks needs waitTimeOptions to have at least 61 entries.
	 */
	private void setWaitMinutes(String waitTime) {
		if (waitTime.equals("05") || waitTime.equals(waitTimeOptions[1])) {
			waitMinutes = 5;
		} else if (waitTime.equals("10") || waitTime.equals(waitTimeOptions[2])) {
			waitMinutes = 10;
		} else if (waitTime.equals("15") || waitTime.equals(waitTimeOptions[3])) {
			waitMinutes = 15;
		} else if (waitTime.equals("20") || waitTime.equals(waitTimeOptions[4])) {
			waitMinutes = 20;
		} else if (waitTime.equals("25") || waitTime.equals(waitTimeOptions[5])) {
			waitMinutes = 25;
		} else if (waitTime.equals("30") || waitTime.equals(waitTimeOptions[6])) {
			waitMinutes = 30;
		} else if (waitTime.equals("35") || waitTime.equals(waitTimeOptions[7])) {
			waitMinutes = 35;
		} else if (waitTime.equals("40") || waitTime.equals(waitTimeOptions[8])) {
			waitMinutes = 40;
		} else if (waitTime.equals("45") || waitTime.equals(waitTimeOptions[9])) {
			waitMinutes = 45;
		} else if (waitTime.equals("50") || waitTime.equals(waitTimeOptions[10])) {
			waitMinutes = 50;
		} else if (waitTime.equals("55") || waitTime.equals(waitTimeOptions[11])) {
			waitMinutes = 55;
		} else if (waitTime.equals("1:00") || waitTime.equals(waitTimeOptions[12])) {
			waitMinutes = 60;
		} else if (waitTime.equals(waitTimeOptions[13])) {
			waitMinutes = 65;
		} else if (waitTime.equals(waitTimeOptions[14])) {
			waitMinutes = 70;
		} else if (waitTime.equals("1:15") || waitTime.equals(waitTimeOptions[15])) {
			waitMinutes = 75;
		} else if (waitTime.equals(waitTimeOptions[16])) {
			waitMinutes = 80;
		} else if (waitTime.equals(waitTimeOptions[17])) {
			waitMinutes = 85;
		} else if (waitTime.equals("1:30") || waitTime.equals(waitTimeOptions[18])) {
			waitMinutes = 90;
		} else if (waitTime.equals(waitTimeOptions[19])) {
			waitMinutes = 95;
		} else if (waitTime.equals(waitTimeOptions[20])) {
			waitMinutes = 100;
		} else if (waitTime.equals("1:45") || waitTime.equals(waitTimeOptions[21])) {
			waitMinutes = 105;
		} else if (waitTime.equals(waitTimeOptions[22])) {
			waitMinutes = 110;
		} else if (waitTime.equals(waitTimeOptions[23])) {
			waitMinutes = 115;
		} else if (waitTime.equals("2:00") || waitTime.equals(waitTimeOptions[24])) {
			waitMinutes = 120;
		} else if (waitTime.equals(waitTimeOptions[25])) {
			waitMinutes = 125;
		} else if (waitTime.equals(waitTimeOptions[26])) {
			waitMinutes = 130;
		} else if (waitTime.equals(waitTimeOptions[27])) {
			waitMinutes = 135;
		} else if (waitTime.equals(waitTimeOptions[28])) {
			waitMinutes = 140;
		} else if (waitTime.equals(waitTimeOptions[29])) {
			waitMinutes = 145;
		} else if (waitTime.equals("2:30") || waitTime.equals(waitTimeOptions[30])) {
			waitMinutes = 150;
		} else if (waitTime.equals(waitTimeOptions[31])) {
			waitMinutes = 155;
		} else if (waitTime.equals(waitTimeOptions[32])) {
			waitMinutes = 160;
		} else if (waitTime.equals(waitTimeOptions[33])) {
			waitMinutes = 165;
		} else if (waitTime.equals(waitTimeOptions[34])) {
			waitMinutes = 170;
		} else if (waitTime.equals(waitTimeOptions[35])) {
			waitMinutes = 175;
		} else if (waitTime.equals("3:00") || waitTime.equals(waitTimeOptions[36])) {
			waitMinutes = 180;
		} else if (waitTime.equals(waitTimeOptions[37])) {
			waitMinutes = 185;
		} else if (waitTime.equals(waitTimeOptions[38])) {
			waitMinutes = 190;
		} else if (waitTime.equals(waitTimeOptions[39])) {
			waitMinutes = 195;
		} else if (waitTime.equals(waitTimeOptions[40])) {
			waitMinutes = 200;
		} else if (waitTime.equals(waitTimeOptions[41])) {
			waitMinutes = 205;
		} else if (waitTime.equals("3:30") || waitTime.equals(waitTimeOptions[42])) {
			waitMinutes = 210;
		} else if (waitTime.equals(waitTimeOptions[43])) {
			waitMinutes = 215;
		} else if (waitTime.equals(waitTimeOptions[44])) {
			waitMinutes = 220;
		} else if (waitTime.equals(waitTimeOptions[45])) {
			waitMinutes = 225;
		} else if (waitTime.equals(waitTimeOptions[46])) {
			waitMinutes = 230;
		} else if (waitTime.equals(waitTimeOptions[47])) {
			waitMinutes = 235;
		} else if (waitTime.equals("4:00") || waitTime.equals(waitTimeOptions[48])) {
			waitMinutes = 240;
		} else if (waitTime.equals(waitTimeOptions[49])) {
			waitMinutes = 245;
		} else if (waitTime.equals(waitTimeOptions[50])) {
			waitMinutes = 250;
		} else if (waitTime.equals(waitTimeOptions[51])) {
			waitMinutes = 255;
		} else if (waitTime.equals(waitTimeOptions[52])) {
			waitMinutes = 260;
		} else if (waitTime.equals(waitTimeOptions[53])) {
			waitMinutes = 265;
		} else if (waitTime.equals("4:30") || waitTime.equals(waitTimeOptions[54])) {
			waitMinutes = 270;
		} else if (waitTime.equals(waitTimeOptions[55])) {
			waitMinutes = 275;
		} else if (waitTime.equals(waitTimeOptions[56])) {
			waitMinutes = 280;
		} else if (waitTime.equals(waitTimeOptions[57])) {
			waitMinutes = 285;
		} else if (waitTime.equals(waitTimeOptions[58])) {
			waitMinutes = 290;
		} else if (waitTime.equals(waitTimeOptions[59])) {
			waitMinutes = 295;
		} else if (waitTime.equals("5:00") || waitTime.equals(waitTimeOptions[60])) {
			waitMinutes = 300;
		}
	}

	/**
	 * Counts the waiting parties, and their people, whose arrival falls on the given day, then
	 * shows both in the footer. Here every screen type other than the two tablet types counts as
	 * phone.
	 */
	private void updateDayTotals(int day, int month) {
		PartyDatabase database = new PartyDatabase(context);
		TextView tabletWaitingValue = (TextView) findViewById(ResourceIds.tabletWaitingValue);
		TextView tabletAvgWaitValue = (TextView) findViewById(ResourceIds.tabletAvgWaitValue);
		TextView phoneWaitingValue = (TextView) findViewById(ResourceIds.phoneWaitingValue);
		TextView phoneMinWaitValue = (TextView) findViewById(ResourceIds.phoneMinWaitValue);
		Calendar calendar = Calendar.getInstance();
		int groups = 0;
		//a day earlier than today belongs to next year
		if (month < calendar.get(Calendar.MONTH) || month == calendar.get(Calendar.MONTH) && day < calendar.get(Calendar.DAY_OF_MONTH)) {
			calendar.add(Calendar.YEAR, 1);
		}
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// dayStart is local midnight. Adding one day to the calendar then gives the next midnight,
		// and Calendar keeps that correct across daylight-saving changes.
		long dayStart = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int people = 0;
		// The query window runs from the given day's local midnight to the next midnight. A party is
		// counted only if its arrival also matches the given day and the zero-based month.
		for (WaitlistEntry party : (ArrayList<WaitlistEntry>) database.getActivePartyList("STATUS = 'waiting' and ETA >= 0  and ETA >= " + dayStart
				+ " and ETA < " + calendar.getTimeInMillis(), "ETA ASC, NAME COLLATE NOCASE ASC", "")) {
			Calendar arrival = Calendar.getInstance();
			arrival.setTime(party.getEstimatedArrivalTime());
			if (arrival.get(Calendar.DAY_OF_MONTH) == day && arrival.get(Calendar.MONTH) == month) {
				groups++;
				people += party.getSize();
			}
		}
		if (!screenSizeType.equalsIgnoreCase("10InchTablet") && !screenSizeType.equalsIgnoreCase("7InchTablet")) {
			phoneWaitingValue.setText(Integer.toString(groups));
			phoneMinWaitValue.setText(Integer.toString(people));
		} else {
			tabletWaitingValue.setText(Integer.toString(groups));
			tabletAvgWaitValue.setText(Integer.toString(people));
		}
	}

	/**
	 * Builds the waitlist-path wheels, with a table wheel for non-pro accounts. The selected date
	 * starts as today, then setupTimeWheels sets the time and the wait wheel is preset from the
	 * quote option. The wait, time and table listeners are attached only at the end, so the
	 * presets made here trigger none of them.
	 */
	private void setupWaitlistWheels() {
		prefs = NoshListDatabaseHelper.getPreferences(context);
		WheelView waitTimeWheel = (WheelView) findViewById(ResourceIds.waitTimeWheel);
		WheelView etaDateWheel = (WheelView) findViewById(ResourceIds.etaDateWheel);
		WheelView etaHourWheel = (WheelView) findViewById(ResourceIds.etaHourWheel);
		WheelView etaAmPmWheel = (WheelView) findViewById(ResourceIds.etaAmPmWheel);
		WheelView etaMinuteWheel = (WheelView) findViewById(ResourceIds.etaMinuteWheel);
		WheelView tableWheel = (WheelView) findViewById(ResourceIds.tableWheel);
		LinearLayout tableLayout = (LinearLayout) findViewById(ResourceIds.tableLayout);
		waitTimeWheel.setViewAdapter(new PickerArrayAdapter(this, waitTimeOptions, waitTimeOptions[0]));
		etaHourWheel.setViewAdapter(new PickerArrayAdapter(this, hours, hours[0]));
		etaMinuteWheel.setViewAdapter(new PickerArrayAdapter(this, minutes, minutes[0]));
		durationWheel.setViewAdapter(new PickerArrayAdapter(this, durations, durations[0]));
		etaAmPmWheel.setViewAdapter(new PickerArrayAdapter(this, amPmValues, amPmValues[0]));
		Calendar today = Calendar.getInstance();
		JSONArray array = null;
		etaDateWheel.setViewAdapter(new DateWheelPickerAdapter(this, today));
		// A date wheel item is a day offset from today, so item 3 means three days ahead. The
		// listener refreshes the day totals, the past-time check and the duration.
		etaDateWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_YEAR, newValue);
				selectedWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
				selectedMonth = calendar.get(Calendar.MONTH);
				selectedYear = calendar.get(Calendar.YEAR);
				updateDayTotals(selectedDay, selectedMonth);
				// The ETA date wheel uses the full date check of validateReservationTime, while
				// the ETA time wheels use validateEtaTime.
				validateReservationTime();
				updateDurationWheel();
			}
		});
		Calendar now = Calendar.getInstance();
		selectedMonth = now.get(Calendar.MONTH);
		selectedDay = now.get(Calendar.DAY_OF_MONTH);
		selectedWeekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		selectedYear = now.get(Calendar.YEAR);
		int selectedTableIndex = 0;
		if (!isPro) {
			// The preference holds a JSON array of table names. When it parses, tableNumbers
			// becomes one slot longer than the array with "" first, and the entry matching
			// reservationTableNumber is preselected. If parsing fails, the error is logged and the
			// resource array stays.
			String tableNumbersJson = prefs.getString("tablenumbers", "").trim();
			if (tableNumbersJson.length() > 0) {
				try {
					array = new JSONArray(tableNumbersJson);
					tableNumbers = new String[array.length() + 1];
				} catch (JSONException e) {
					e.printStackTrace();
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
				} catch (Exception e) {
					e.printStackTrace();
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
				}
				//the first entry stands for no table
				try {
					// The loop runs up to array.length inclusive because of the extra first slot:
					// with three names, slot 0 holds "" and slots 1 to 3 hold the names.
					for (int i = 0; array != null && i <= array.length(); i++) {
						if (i == 0) {
							tableNumbers[i] = "";
							continue;
						}
						tableNumbers[i] = array.getString(i - 1);
						if (reservationTableNumber != null && array.getString(i - 1).equals(reservationTableNumber)) {
							tableNumber = reservationTableNumber;
							selectedTableIndex = i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
				} catch (Exception e) {
					e.printStackTrace();
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
				}
			}
			// "Hide" hides the table picker, but states 3 and 2 show it again below.
			if (prefs.getString("assignment_option", "Display").equalsIgnoreCase("Hide")) {
				tableLayout.setVisibility(View.GONE);
			} else {
				tableLayout.setVisibility(View.VISIBLE);
			}
			tableWheel.setViewAdapter(new PickerArrayAdapter(this, tableNumbers, tableNumbers[0]));
			int waitlistState = prefs.getInt("waitlistState", 0);
			if (waitlistState == 3 || waitlistState == 2) {
				tableLayout.setVisibility(View.VISIBLE);
			}
		} else {
			tableLayout.setVisibility(View.GONE);
		}
		setupTimeWheels();
		// Each setCurrentItem is mirrored into waitTimeSelection by hand because the wheel
		// listener is not attached yet. By default option 1 is chosen, "LastTime" restores the
		// saved text, and "TurnOff" chooses serve now.
		waitTimeSelection = waitTimeOptions[0];
		waitTimeWheel.setCurrentItem(1);
		waitTimeSelection = waitTimeOptions[1];
		if (prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("LastTime")) {
			waitTimeSelection = prefs.getString("last_waited_minutes_entered", "5 mins");
			// indexOf gives -1 when the saved text is not among the current translated options.
			waitTimeWheel.setCurrentItem(Arrays.asList(waitTimeOptions).indexOf(waitTimeSelection));
		} else if (prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
			waitTimeSelection = waitTimeOptions[0];
			waitTimeWheel.setCurrentItem(0);
		}
		tableWheel.setCurrentItem(selectedTableIndex);
		boolean tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
		// With no table picked, a mandatory table in wait mode makes non-pro accounts start
		// disabled, and tableNumber takes the empty first entry.
		if (selectedTableIndex <= 0) {
			String waitTimeEta = prefs.getString("waitTimeEtaString", "waitTime");
			if (tableNumberMandatory && waitTimeEta.equals("waitTime") && !isPro) {
				disableSubmit();
			}
			tableNumber = tableNumbers[0];
		} else {
			enableSubmit();
		}
		OnWheelChangedListener waitTimeWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				waitTimeSelection = waitTimeOptions[newValue];
				submitButton.setBackground(null);
				// With a mandatory table, moving the wait wheel reapplies the table rule for
				// non-pro accounts before the label is updated.
				if (tableNumberMandatory) {
					if (tableWheel.getCurrentItem() == 0 && !isPro) {
						disableSubmit();
					} else {
						enableSubmit();
					}
				}
				if (newValue == 0) {
					submitButton.setText(NoshUtils.getTranslation("serve_now", context));
				} else {
					submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
				}
			}
		};
		// Each time wheel writes its field, then rechecks the ETA time and the rule duration.
		OnWheelChangedListener hourWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = Integer.valueOf(hours[newValue]);
				validateEtaTime();
				updateDurationWheel();
			}
		};
		OnWheelChangedListener minuteWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMinute = Integer.valueOf(minutes[newValue]);
				validateEtaTime();
				updateDurationWheel();
			}
		};
		OnWheelChangedListener amPmWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				amPm = amPmValues[newValue];
				validateEtaTime();
				updateDurationWheel();
			}
		};
		// The mandatory-table rule applies only in wait mode and only to non-pro accounts. In ETA
		// mode, any table choice enables submit.
		OnWheelChangedListener tableWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tableNumber = tableNumbers[newValue];
				if (tableNumberMandatory) {
					if (waitTypeGroup.getCheckedRadioButtonId() == ResourceIds.waitTimeRadio) {
						if (tableWheel.getCurrentItem() == 0 && !isPro) {
							disableSubmit();
						} else {
							enableSubmit();
						}
					} else {
						enableSubmit();
					}
				} else {
					enableSubmit();
				}
			}
		};
		waitTimeWheel.addChangingListener(waitTimeWheelListener);
		etaHourWheel.addChangingListener(hourWheelListener);
		etaMinuteWheel.addChangingListener(minuteWheelListener);
		etaAmPmWheel.addChangingListener(amPmWheelListener);
		tableWheel.addChangingListener(tableWheelListener);
	}

	/**
	 * Builds the reservation-path wheels: date, hour, minute, AM/PM, duration and reservation
	 * table. It loads and translates the option arrays again, sets the time through
	 * setupTimeWheels, and sets the date through selectReservationDate or today. It then reads the
	 * final picks back from the wheels before attaching listeners.
	 */
	private void setupReservationWheels() {
		Calendar today = Calendar.getInstance();
		prefs = NoshListDatabaseHelper.getPreferences(context);
		WheelView reservationDateWheel = (WheelView) findViewById(ResourceIds.reservationDateWheel);
		WheelView reservationHourWheel = (WheelView) findViewById(ResourceIds.reservationHourWheel);
		WheelView reservationAmPmWheel = (WheelView) findViewById(ResourceIds.reservationAmPmWheel);
		WheelView reservationMinuteWheel = (WheelView) findViewById(ResourceIds.reservationMinuteWheel);
		reservationDurationWheel = (WheelView) findViewById(ResourceIds.reservationDurationWheel);
		minutes = getResources().getStringArray(ArrayRes.minuteValues);
		amPmValues = getResources().getStringArray(ArrayRes.amPmValues);
		hours = getResources().getStringArray(ArrayRes.hourValues);
		tableNumbers = getResources().getStringArray(ArrayRes.tableNumbers);
		durations = getResources().getStringArray(ArrayRes.durationOptions);
		for (int i = 0; i < durations.length; i++) {
			String option = durations[i];
			if (option.contains("mins")) {
				option = option.replace(" mins", " " + NoshUtils.getTranslation("app_mins", context));
			} else if (option.contains("min")) {
				option = option.replace(" min", " " + NoshUtils.getTranslation("app_min", context));
			}
			if (option.contains("hrs")) {
				option = option.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", context));
			} else if (option.contains("hr")) {
				option = option.replace(" hr", " " + NoshUtils.getTranslation("app_hr", context));
			}
			durations[i] = option;
		}
		WheelView tableWheel = (WheelView) findViewById(ResourceIds.tableWheel);
		WheelView reservationTableWheel = (WheelView) findViewById(ResourceIds.reservationTableWheel);
		LinearLayout reservationTableLayout = (LinearLayout) findViewById(ResourceIds.reservationTableLayout);
		reservationDateWheel.setViewAdapter(new DateWheelPickerAdapter(this, today));
		reservationHourWheel.setViewAdapter(new PickerArrayAdapter(this, hours, hours[0]));
		reservationMinuteWheel.setViewAdapter(new PickerArrayAdapter(this, minutes, minutes[0]));
		reservationAmPmWheel.setViewAdapter(new PickerArrayAdapter(this, amPmValues, amPmValues[0]));
		reservationDurationWheel.setViewAdapter(new PickerArrayAdapter(this, durations, durations[0]));
		// Uses the same table parsing as the waitlist path, with "" first for no table. The
		// preselection happens later through indexOf.
		String tableNumbersJson = prefs.getString("tablenumbers", "").trim();
		if (tableNumbersJson.length() > 0) {
			JSONArray array = null;
			try {
				array = new JSONArray(tableNumbersJson);
				tableNumbers = new String[array.length() + 1];
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
			//the first entry stands for no table
			try {
				for (int i = 0; array != null && i <= array.length(); i++) {
					if (i == 0) {
						tableNumbers[i] = "";
					} else {
						tableNumbers[i] = array.getString(i - 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "JSONException", "Details:- [ " + errors + " ]");
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
			}
		}
		// The reservation table picker appears only for premium accounts without pro resource
		// management. The check near the end hides it again for pro accounts with resource
		// management.
		if (isPremium && (!isPro || !resourceManagementEnabled)) {
			reservationTableLayout.setVisibility(View.VISIBLE);
			reservationTableWheel.setViewAdapter(new PickerArrayAdapter(this, tableNumbers, tableNumbers[0]));
		} else {
			reservationTableLayout.setVisibility(View.GONE);
		}
		setupTimeWheels();
		// A request with an arrival, or the reservation parties caller, sends the date wheel to
		// selectReservationDate. Otherwise the wheel starts on today.
		if (!fromReservationParties) {
			if (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null) {
				selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				reservationDateWheel.setCurrentItem(0);
			} else {
				selectReservationDate();
			}
		} else {
			selectReservationDate();
		}
		// Re-reading the wheels makes the fields match what is shown, such as a start minute of 62
		// that the minute wheel clamped.
		selectedMinute = Integer.valueOf(minutes[reservationMinuteWheel.getCurrentItem()]);
		selectedHour = Integer.valueOf(hours[reservationHourWheel.getCurrentItem()]);
		amPm = amPmValues[reservationAmPmWheel.getCurrentItem()];
		// indexOf gives -1 when the reservation's table is not in the list.
		if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
			int tableIndex = new ArrayList<>(Arrays.asList(tableNumbers)).indexOf(reservationTableNumber);
			tableNumber = reservationTableNumber;
			reservationTableWheel.setCurrentItem(tableIndex);
		} else {
			// Without a reservation table, tableNumber takes the empty first entry and the
			// waitlist tableWheel, not the reservation one, is reset to item 0.
			tableNumber = tableNumbers[0];
			tableWheel.setCurrentItem(0);
		}
		// The reservation list caller always gets today's date in the fields, whatever the date
		// wheel shows.
		if (fromReservationList) {
			Calendar now = Calendar.getInstance();
			selectedMonth = now.get(Calendar.MONTH);
			selectedDay = now.get(Calendar.DAY_OF_MONTH);
			selectedWeekday = now.get(Calendar.DAY_OF_WEEK) - 1;
			selectedYear = now.get(Calendar.YEAR);
		}
		// Changes on the reservation wheels run validateReservationTime, which also checks the
		// date, unlike validateEtaTime.
		OnWheelChangedListener hourWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedHour = Integer.valueOf(hours[newValue]);
				validateReservationTime();
				updateDurationWheel();
			}
		};
		OnWheelChangedListener minuteWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedMinute = Integer.valueOf(minutes[newValue]);
				validateReservationTime();
				updateDurationWheel();
			}
		};
		OnWheelChangedListener amPmWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				amPm = amPmValues[newValue];
				validateReservationTime();
				updateDurationWheel();
			}
		};
		// Uses the same day-offset rule as the ETA date wheel: item n is n days after today.
		OnWheelChangedListener dateWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_YEAR, newValue);
				selectedWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
				selectedMonth = calendar.get(Calendar.MONTH);
				selectedYear = calendar.get(Calendar.YEAR);
				updateDayTotals(selectedDay, selectedMonth);
				validateReservationTime();
				updateDurationWheel();
			}
		};
		OnWheelChangedListener tableWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tableNumber = tableNumbers[newValue];
			}
		};
		reservationHourWheel.addChangingListener(hourWheelListener);
		reservationMinuteWheel.addChangingListener(minuteWheelListener);
		reservationAmPmWheel.addChangingListener(amPmWheelListener);
		reservationTableWheel.addChangingListener(tableWheelListener);
		reservationDateWheel.addChangingListener(dateWheelListener);
		if (isPro && resourceManagementEnabled) {
			reservationTableLayout.setVisibility(View.GONE);
		}
		updateDurationWheel();
	}

	/**
	 * Moves the duration wheel to the duration of the rule named by the business-hours entry that
	 * contains the picked time, or to the default rule when no entry names one. Entries are read
	 * as "open-close-rules", with rules split on "@#@#@" and the first part taken as the rule
	 * name. When several entries contain the time, the last one wins.
	 */
	private void updateDurationWheel() {
		if (durationRulesEnabled) {
			String mode;
			// "eta" mode is the waitlist path and uses today's date and weekday. "reservation"
			// mode uses the picked day and selectedWeekday.
			if (!fromReservationParties && !fromReservationList) {
				if (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null) {
					mode = "eta";
				} else {
					mode = "reservation";
				}
			} else {
				mode = "reservation";
			}
			//find the duration rule of the business hours entry that holds the selected time
			String ruleName;
			if (mode.equalsIgnoreCase("eta")) {
				Calendar selected = Calendar.getInstance();
				if (selectedHour == 12) {
					selected.set(Calendar.HOUR, 0);
				} else {
					selected.set(Calendar.HOUR, selectedHour);
				}
				selected.set(Calendar.MINUTE, selectedMinute);
				if (amPm.equalsIgnoreCase("AM")) {
					selected.set(Calendar.AM_PM, Calendar.AM);
				} else {
					selected.set(Calendar.AM_PM, Calendar.PM);
				}
				int weekday = selected.get(Calendar.DAY_OF_WEEK) - 1;
				ruleName = "";
				for (String hoursEntry : (ArrayList<String>) new BusinessHoursRepository(context).getHourEntries(weekday)) {
					String[] entryParts = hoursEntry.split("-", 3);
					String openTime = entryParts[0];
					String closeTime = entryParts[1];
					String[] openParts = openTime.split(":");
					int openHour = Integer.parseInt(openParts[0]);
					int openMinute = Integer.parseInt(openParts[1]);
					String openAmPm;
					// Stored hours above 12 are turned into 12-hour form for Calendar.HOUR by
					// subtracting 12 and marking PM, so 18:30 becomes 6:30 PM.
					if (openHour > 12) {
						openHour -= 12;
						openAmPm = "PM";
					} else {
						openAmPm = "AM";
					}
					Calendar open = Calendar.getInstance();
					open.set(Calendar.HOUR, openHour);
					open.set(Calendar.MINUTE, openMinute);
					if (openAmPm.equalsIgnoreCase("AM")) {
						open.set(Calendar.AM_PM, Calendar.AM);
					} else {
						open.set(Calendar.AM_PM, Calendar.PM);
					}
					String[] closeParts = closeTime.split(":");
					int closeHour = Integer.parseInt(closeParts[0]);
					int closeMinute = Integer.parseInt(closeParts[1]);
					String closeAmPm;
					if (closeHour > 12) {
						closeHour -= 12;
						closeAmPm = "PM";
					} else {
						closeAmPm = "AM";
					}
					Calendar close = Calendar.getInstance();
					close.set(Calendar.HOUR, closeHour);
					close.set(Calendar.MINUTE, closeMinute);
					if (closeAmPm.equalsIgnoreCase("AM")) {
						close.set(Calendar.AM_PM, Calendar.AM);
					} else {
						close.set(Calendar.AM_PM, Calendar.PM);
					}
					if (selected.after(open) && selected.before(close)) {
						String rules = entryParts[2];
						if (!rules.replace("@#@#@", "").isEmpty()) {
							String[] ruleParts = rules.split("@#@#@");
							if (!ruleParts[0].isEmpty()) {
								ruleName = ruleParts[0];
							}
						}
					}
				}
			} else {
				Calendar selected = Calendar.getInstance();
				selected.set(Calendar.DAY_OF_MONTH, selectedDay);
				selected.set(Calendar.YEAR, selectedYear);
				selected.set(Calendar.MONTH, selectedMonth);
				if (selectedHour == 12) {
					selected.set(Calendar.HOUR, 0);
				} else {
					selected.set(Calendar.HOUR, selectedHour);
				}
				selected.set(Calendar.MINUTE, selectedMinute);
				if (amPm.equalsIgnoreCase("AM")) {
					selected.set(Calendar.AM_PM, Calendar.AM);
				} else {
					selected.set(Calendar.AM_PM, Calendar.PM);
				}
				int weekday = selectedWeekday;
				ruleName = "";
				for (String hoursEntry : (ArrayList<String>) new BusinessHoursRepository(context).getHourEntries(weekday)) {
					// The limit of 3 keeps everything after the second "-" in the rules part, even
					// if it holds more dashes.
					String[] entryParts = hoursEntry.split("-", 3);
					String openTime = entryParts[0];
					String closeTime = entryParts[1];
					String[] openParts = openTime.split(":");
					int openHour = Integer.parseInt(openParts[0]);
					int openMinute = Integer.parseInt(openParts[1]);
					String openAmPm;
					if (openHour > 12) {
						openHour -= 12;
						openAmPm = "PM";
					} else {
						openAmPm = "AM";
					}
					Calendar open = Calendar.getInstance();
					// Open and close are moved to the selected date so they can be
					// compared with a selection on a later date.
					open.setTime(selected.getTime());
					open.set(Calendar.HOUR, openHour);
					open.set(Calendar.MINUTE, openMinute);
					if (openAmPm.equalsIgnoreCase("AM")) {
						open.set(Calendar.AM_PM, Calendar.AM);
					} else {
						open.set(Calendar.AM_PM, Calendar.PM);
					}
					String[] closeParts = closeTime.split(":");
					int closeHour = Integer.parseInt(closeParts[0]);
					int closeMinute = Integer.parseInt(closeParts[1]);
					String closeAmPm;
					if (closeHour > 12) {
						closeHour -= 12;
						closeAmPm = "PM";
					} else {
						closeAmPm = "AM";
					}
					Calendar close = Calendar.getInstance();
					close.setTime(selected.getTime());
					close.set(Calendar.HOUR, closeHour);
					close.set(Calendar.MINUTE, closeMinute);
					if (closeAmPm.equalsIgnoreCase("AM")) {
						close.set(Calendar.AM_PM, Calendar.AM);
					} else {
						close.set(Calendar.AM_PM, Calendar.PM);
					}
					if (selected.after(open) && selected.before(close)) {
						String rules = entryParts[2];
						if (!rules.replace("@#@#@", "").isEmpty()) {
							String[] ruleParts = rules.split("@#@#@");
							if (!ruleParts[0].isEmpty()) {
								ruleName = ruleParts[0];
							}
						}
					}
				}
			}
			DurationRuleStore ruleStore = new DurationRuleStore(context);
			//duration options come in steps of 5 minutes starting at 5
			int durationIndex = Integer.parseInt(ruleStore.getDurationForSize(ruleName.isEmpty() ? ruleStore.getDefaultRuleId() : ruleName, addedParty.getSize())) / 5 - 1;
			if (durationIndex >= 0) {
				// An exception from setCurrentItem is printed and ignored, and the wheel keeps its
				// item.
				try {
					if (mode.equalsIgnoreCase("eta")) {
						durationWheel.setCurrentItem(durationIndex);
					} else {
						reservationDurationWheel.setCurrentItem(durationIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the resources screen with request code 300, passing the party, customer, request,
	 * caller type, date, table and alert flags. A 301 reply re-enables submit in onActivityResult.
	 */
	private void startResourcesActivity() {
		Intent resourcesIntent = new Intent(context, AddPartyResources.class);
		if (addedPartyRequest != null) {
			resourcesIntent.putExtra("AddedPartyRequest", addedPartyRequest);
		}
		if (fromReservationList) {
			resourcesIntent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
		}
		if (fromReservationParties) {
			resourcesIntent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
		}
		if (reservationDate != null && !reservationDate.isEmpty()) {
			resourcesIntent.putExtra("ReservationDate", reservationDate);
		}
		if (businessHoursAlerted) {
			resourcesIntent.putExtra("businessHoursAlerted", true);
		}
		if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
			resourcesIntent.putExtra("ReservationTableNumber", reservationTableNumber);
		}
		if (schedulingAlerted) {
			resourcesIntent.putExtra("SchedulingAlerted", true);
		}
		resourcesIntent.putExtra("AddedParty", addedParty);
		resourcesIntent.putExtra("customer", customer);
		resourcesIntent.putExtra("isNewCustomer", isNewCustomer);
		startActivityForResult(resourcesIntent, 300);
	}

	/**
	 * Sets up the back button, history panel and footer, then builds either the waitlist or the
	 * reservation wheels. The submit listener is attached last, so it can only fire once the
	 * wheels exist.
	 */
	private void setupLayout() {
		TextView backButton = (TextView) findViewById(ResourceIds.backButton);
		LinearLayout phoneHistoryLayout = (LinearLayout) findViewById(ResourceIds.phoneHistoryLayout);
		LinearLayout tabletHistoryLayout = (LinearLayout) findViewById(ResourceIds.tabletHistoryLayout);
		submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
		backButton.setTextColor(Color.parseColor("#32b7b5"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back answers the caller with result code 301, the same code this screen accepts
				// from the resources screen in onActivityResult.
				Intent intent = new Intent();
				setResult(301, intent);
				finish();
			}
		});
		// The history panel follows "is_history", which is shown by default. The phone panel is
		// used for "Except10InchTablet" and the tablet panel otherwise.
		if (screenSizeType.equalsIgnoreCase("Except10InchTablet")) {
			phoneHistoryLayout.setVisibility(View.VISIBLE);
			if (!prefs.getBoolean("is_history", true)) {
				phoneHistoryLayout.setVisibility(View.GONE);
			}
		} else {
			if (screenSizeType.equalsIgnoreCase("7InchTablet")) {
				if (prefs.getBoolean("is_history", true)) {
					tabletHistoryLayout.setVisibility(View.VISIBLE);
				} else {
					tabletHistoryLayout.setVisibility(View.GONE);
				}
			}
			if (prefs.getBoolean("is_history", true)) {
				tabletHistoryLayout.setVisibility(View.VISIBLE);
			} else {
				tabletHistoryLayout.setVisibility(View.GONE);
			}
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
		updateWaitlistFooter();
		backButton.setText(NoshUtils.getTranslation("action_back", context));
		LinearLayout waitlistPickerLayout = (LinearLayout) findViewById(ResourceIds.waitlistPickerLayout);
		LinearLayout reservationDurationLayout = (LinearLayout) findViewById(ResourceIds.reservationDurationLayout);
		LinearLayout reservationPickerLayout = (LinearLayout) findViewById(ResourceIds.reservationPickerLayout);
		int waitlistState = prefs.getInt("waitlistState", 0);
		boolean tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
		TextView tabletWaitingLabel = (TextView) findViewById(ResourceIds.tabletWaitingLabel);
		TextView tabletAvgWaitLabel = (TextView) findViewById(ResourceIds.tabletAvgWaitLabel);
		// Waitlist path. In states 3 and 2, the footer shows waiting figures in wait mode and
		// today's group and people counts in ETA mode.
		if (!fromReservationParties && !fromReservationList && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
			String waitTimeEta = prefs.getString("waitTimeEtaString", "waitTime");
			if (tableNumberMandatory && waitTimeEta.equals("waitTime") && !isPro) {
				disableSubmit();
			}
			reservationPickerLayout.setVisibility(View.GONE);
			waitlistPickerLayout.setVisibility(View.VISIBLE);
			setupWaitlistWheels();
			if (waitTimeEta.equalsIgnoreCase("waitTime")) {
				if (waitlistState == 3 || waitlistState == 2) {
					if (screenSizeType.equalsIgnoreCase("10InchTablet") || screenSizeType.equalsIgnoreCase("7InchTablet")) {
						tabletWaitingLabel.setText(NoshUtils.getTranslation("add_party_total_waiting", context));
						tabletAvgWaitLabel.setText(NoshUtils.getTranslation("avg_party_waittime", context));
					}
					updateWaitlistFooter();
				}
			} else if (waitlistState == 3 || waitlistState == 2) {
				if (screenSizeType.equalsIgnoreCase("10InchTablet") || screenSizeType.equalsIgnoreCase("7InchTablet")) {
					tabletWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
					tabletAvgWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
				}
				Date today = new Date();
				updateDayTotals(today.getDate(), today.getMonth());
			}
		} else {
			// Reservation path: pro accounts whose assignment option is not "Hide" see the next
			// label, because the resources screen follows submit for them.
			if (isPro && !prefs.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
				submitButton.setText(NoshUtils.getTranslation("add_party_next", context));
			}
			if (screenSizeType.equalsIgnoreCase("10InchTablet") || screenSizeType.equalsIgnoreCase("7InchTablet")) {
				tabletWaitingLabel.setText(NoshUtils.getTranslation("display_groups", context));
				tabletAvgWaitLabel.setText(NoshUtils.getTranslation("display_people", context));
			}
			// The reservation parties caller without a request shows totals for the first listed
			// party's day. The list caller and request edits show today's totals.
			if (!fromReservationList && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)) {
				if (fromReservationParties) {
					ReservationPartiesList reservationList = ReservationPartiesList.instance;
					if (reservationList != null) {
						ArrayList parties = (ArrayList) reservationList.displayedParties;
						if (parties.size() > 0) {
							WaitlistEntry firstParty = (WaitlistEntry) parties.get(0);
							if (firstParty.getEstimatedArrivalTime() != null) {
								updateDayTotals(firstParty.getEstimatedArrivalTime().getDate(), firstParty.getEstimatedArrivalTime().getMonth());
							}
						}
					}
				}
			} else {
				Date today = new Date();
				updateDayTotals(today.getDate(), today.getMonth());
			}
			reservationPickerLayout.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.GONE);
			if (durationRulesEnabled) {
				reservationDurationLayout.setVisibility(View.VISIBLE);
			} else {
				reservationDurationLayout.setVisibility(View.GONE);
			}
			waitlistPickerLayout.setVisibility(View.GONE);
			setupReservationWheels();
		}
		LinearLayout tableLayout = (LinearLayout) findViewById(ResourceIds.tableLayout);
		LinearLayout reservationTableLayout = (LinearLayout) findViewById(ResourceIds.reservationTableLayout);
		// The wait-quote settings panel is hidden only when quotes are turned off and neither pro
		// nor resource management is on.
		if (prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff") && !isPro && !resourceManagementEnabled) {
			((LinearLayout) findViewById(ResourceIds.waitTimeQuotesLayout)).setVisibility(View.GONE);
		}
		if (prefs.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")) {
			//assign the reservation's table directly since the table pickers are hidden
			tableNumber = reservationTableNumber;
			// NoshUtils.selectedResources is shared state, replaced here with just the
			// reservation's table so that getSelectedResources resolves only that name. When the
			// name resolves, addedParty gets its resource id and uses its display name as the
			// table.
			NoshUtils.selectedResources = new ArrayList<>();
			if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
				NoshUtils.selectedResources.add(reservationTableNumber);
			}
			ArrayList<ResourceItem> resources = getSelectedResources();
			if (resources.size() > 0) {
				ArrayList<String> resourceIds = new ArrayList<>();
				for (int i = 0; i < resources.size(); i++) {
					ResourceItem resource = resources.get(i);
					if (resource != null && !resource.getResourceId().isEmpty()) {
						resourceIds.add(resource.getResourceId());
					}
				}
				addedParty.setResourcesAllocated(resourceIds);
				addedParty.setTable(resources.get(0).getDisplayName());
			}
			tableLayout.setVisibility(View.GONE);
			reservationTableLayout.setVisibility(View.GONE);
		}
		submitButton.setOnClickListener(submitClickListener);
	}

	/**
	 * Pairs each label with its translation key and applies them all in one call. The two assign
	 * headers are then overwritten with NoshUtils.getAssignmentLabel, and the null checks cover
	 * layouts without those views.
	 */
	private void applyTranslations() {
		ArrayList<FormField> items = new ArrayList<>();
		items.add(new FormField((TextView) findViewById(ResourceIds.assignHeader), "waitlist_header_assign"));
		items.add(new FormField((TextView) findViewById(ResourceIds.assignHeaderTablet), "waitlist_header_assign"));
		items.add(new FormField((TextView) findViewById(ResourceIds.tabletWaitingLabel), "add_party_total_waiting"));
		items.add(new FormField((TextView) findViewById(ResourceIds.phoneWaitingLabel), "edit_party_footer_waiting"));
		items.add(new FormField((TextView) findViewById(ResourceIds.phoneServedLabel), "waitlist_footer_served"));
		items.add(new FormField((TextView) findViewById(ResourceIds.phoneMinWaitLabel), "waitlist_footer_min_wait_phone"));
		items.add(new FormField((TextView) findViewById(ResourceIds.infoLabel), "label_info"));
		items.add(new FormField((TextView) findViewById(ResourceIds.dateTimeLabel), "date_time"));
		items.add(new FormField((TextView) findViewById(ResourceIds.waitTimeQuotesTitle), "adding_customer_wait_time_quotes"));
		items.add(new FormField((TextView) findViewById(ResourceIds.waitTimeQuotesSubtitle), "adding_customer_wait_time_quotes_subtext"));
		items.add(new FormField((RadioButton) findViewById(ResourceIds.waitTimeQuotesFiveMinRadio), "adding_customer_wait_time_quotes_5min"));
		items.add(new FormField((RadioButton) findViewById(ResourceIds.waitTimeQuotesLastTimeRadio), "adding_customer_wait_time_quotes_lasttime"));
		items.add(new FormField((RadioButton) findViewById(ResourceIds.waitTimeQuotesTurnOffRadio), "adding_customer_wait_time_quotes_turnoff"));
		items.add(new FormField((TextView) findViewById(ResourceIds.historyTitle), "adding_customer_history"));
		items.add(new FormField((TextView) findViewById(ResourceIds.historySubtitle), "adding_customer_history_subtext"));
		NoshUtils.applyLanguageToViews(items, context);
		TextView assignHeader = (TextView) findViewById(ResourceIds.assignHeader);
		if (assignHeader != null) {
			assignHeader.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
		}
		TextView assignHeaderTablet = (TextView) findViewById(ResourceIds.assignHeaderTablet);
		if (assignHeaderTablet != null) {
			assignHeaderTablet.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
		}
	}
	
	/**
	 * Returns false only for an arrival outside the day's hours: a "closed" day, or a
	 * "specific_hours" day with no entry containing the time. A wait-time quote with positive
	 * minutes, and any other day status, count as within hours.
	 */
	private boolean isWithinBusinessHours() {
		Date date = getSelectedDateTime();
		RadioGroup group = waitTypeGroup;
		int quotedWait = group != null && group.getCheckedRadioButtonId() == ResourceIds.etaRadio ? 0 : waitMinutes;
		if (date != null && quotedWait <= 0) {
			Calendar selected = Calendar.getInstance();
			selected.setTime(date);
			int weekday = selected.get(Calendar.DAY_OF_WEEK) - 1;
			BusinessHoursRepository hoursRepo = new BusinessHoursRepository(context);
			String dayMode = hoursRepo.getDayStatus(weekday);
			if (dayMode.equalsIgnoreCase("specific_hours")) {
				boolean withinHours = false;
				for (String hoursEntry : (ArrayList<String>) hoursRepo.getHourEntries(weekday)) {
					// Entries are read here in 24-hour form with HOUR_OF_DAY on the picked date,
					// and anything after the second "-" is ignored.
					String[] entryParts = hoursEntry.split("-");
					int openHour = Integer.valueOf(entryParts[0].split(":")[0]);
					int openMinute = Integer.valueOf(entryParts[0].split(":")[1]);
					int closeHour = Integer.valueOf(entryParts[1].split(":")[0]);
					int closeMinute = Integer.valueOf(entryParts[1].split(":")[1]);
					Calendar open = Calendar.getInstance();
					open.setTime(date);
					open.set(Calendar.HOUR_OF_DAY, openHour);
					open.set(Calendar.MINUTE, openMinute);
					Calendar close = Calendar.getInstance();
					close.setTime(date);
					close.set(Calendar.HOUR_OF_DAY, closeHour);
					close.set(Calendar.MINUTE, closeMinute);
					//widen the range by a minute so the opening and closing times count as open
					open.add(Calendar.MINUTE, -1);
					close.add(Calendar.MINUTE, 1);
					// With an entry of 11:00-22:00, a pick of 22:00 falls inside the widened range
					// that ends at 22:01 and counts as open.
					if (selected.before(close) && selected.after(open)) {
						withinHours = true;
					}
				}
				return withinHours;
			}
			if (dayMode.equalsIgnoreCase("closed")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a warning when the picked day or hour would pass a per-weekday limit, where a limit
	 * of -1 or less is off. The first exceeded rule, in the order groups per day, people per day,
	 * groups per hour, people per hour, supplies the message. Any other exceeded rules are named
	 * after it.
	 */
	private String getScheduleMessage(Date date, int partySize) {
		ContentValues values = new ContentValues();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		BusinessHoursRepository hoursRepo = new BusinessHoursRepository(context);
		PartyDatabase database = new PartyDatabase(context);
		int maxGroupsPerDay = hoursRepo.getMgd(weekday);
		int maxPeoplePerDay = hoursRepo.getMpd(weekday);
		int maxGroupsPerHour = hoursRepo.getMgh(weekday);
		int maxPeoplePerHour = hoursRepo.getMph(weekday);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		//the first exceeded limit decides the message, the others are listed after it
		String firstRule;
		boolean peopleDayExceeded;
		int exceededCount;
		if (maxGroupsPerDay <= -1 && maxPeoplePerDay <= -1) {
			firstRule = "";
			peopleDayExceeded = false;
			exceededCount = 0;
		} else {
			HashMap dayTotals = database.getDayCounts(day);
			// A group limit trips when the current count already reaches it, since one more group
			// would pass it: a limit of 10 with 10 booked trips, and 9 booked does not. values
			// keeps the count before this party for the message.
			if (maxGroupsPerDay > -1 && ((Integer) dayTotals.get("groups")).intValue() >= maxGroupsPerDay) {
				values.put("groupsDay", (Integer) dayTotals.get("groups"));
				firstRule = "groupsday";
				exceededCount = 1;
			} else {
				firstRule = "";
				exceededCount = 0;
			}
			// A people limit trips when the current count plus this party passes it: with a limit
			// of 50 and 46 booked, a party of 5 (51) trips and a party of 4 (50) does not.
			if (maxPeoplePerDay > -1 && ((Integer) dayTotals.get("people")).intValue() + partySize > maxPeoplePerDay) {
				values.put("peopleDay", (Integer) dayTotals.get("people"));
				if (firstRule.isEmpty()) {
					firstRule = "peopleday";
				}
				exceededCount++;
				peopleDayExceeded = true;
			} else {
				peopleDayExceeded = false;
			}
		}
		boolean groupsHourExceeded;
		boolean peopleHourExceeded;
		if (maxGroupsPerHour <= -1 && maxPeoplePerHour <= -1) {
			groupsHourExceeded = false;
			peopleHourExceeded = false;
		} else {
			// getDurationCounts gives the groups and people counted for the picked time, which the
			// hourly limits use.
			HashMap hourTotals = database.getDurationCounts(date);
			if (maxGroupsPerHour > -1 && ((Integer) hourTotals.get("groups")).intValue() >= maxGroupsPerHour) {
				values.put("groupsHour", (Integer) hourTotals.get("groups"));
				if (firstRule.isEmpty()) {
					firstRule = "groupshour";
				}
				exceededCount++;
				groupsHourExceeded = true;
			} else {
				groupsHourExceeded = false;
			}
			if (maxPeoplePerHour > -1 && ((Integer) hourTotals.get("people")).intValue() + partySize > maxPeoplePerHour) {
				values.put("peopleHour", (Integer) hourTotals.get("people"));
				if (firstRule.isEmpty()) {
					firstRule = "peoplehour";
				}
				exceededCount++;
				peopleHourExceeded = true;
			} else {
				peopleHourExceeded = false;
			}
		}
		String message;
		// The message shows the current count and the limit of the first exceeded rule. An empty
		// firstRule gives an empty message, which submit reads as no scheduling alert.
		switch (firstRule) {
			case "peopleday":
				message = NoshUtils.getSchedulingRuleMessage(this, "peopleday", Integer.parseInt(values.get("peopleDay").toString()), maxPeoplePerDay);
				break;
			case "groupsday":
				message = NoshUtils.getSchedulingRuleMessage(this, "groupsday", Integer.parseInt(values.get("groupsDay").toString()), maxGroupsPerDay);
				break;
			case "peoplehour":
				message = NoshUtils.getSchedulingRuleMessage(this, "peoplehour", Integer.parseInt(values.get("peopleHour").toString()), maxPeoplePerHour);
				break;
			case "groupshour":
				message = NoshUtils.getSchedulingRuleMessage(this, "groupshour", Integer.parseInt(values.get("groupsHour").toString()), maxGroupsPerHour);
				break;
			default:
				message = "";
				break;
		}
		// Other exceeded rules are named in English after the translated lead-in, and an English
		// lead-in is used when the translation is empty.
		if (exceededCount > 1) {
			String otherRules;
			switch (firstRule) {
				case "peopleday":
					otherRules = "";
					if (groupsHourExceeded) {
						otherRules = "groups per hour";
					}
					if (peopleHourExceeded) {
						if (!otherRules.isEmpty()) {
							otherRules = otherRules + ", ";
						}
						otherRules = otherRules + "people per hour";
					}
					break;
				case "groupsday":
					otherRules = "";
					if (peopleDayExceeded) {
						otherRules = "people per day";
					}
					if (groupsHourExceeded) {
						if (!otherRules.isEmpty()) {
							otherRules = otherRules + ", ";
						}
						otherRules = otherRules + "groups per hour";
					}
					if (peopleHourExceeded) {
						if (!otherRules.isEmpty()) {
							otherRules = otherRules + ", ";
						}
						otherRules = otherRules + "people per hour";
					}
					break;
				case "groupshour":
					otherRules = peopleHourExceeded ? "people per hour" : "";
					break;
				default:
					otherRules = "";
					break;
			}
			String multipleRules = NoshUtils.getTranslation("multiple_rules", this);
			message = message + " " + (multipleRules.isEmpty() ? "You would also be over the limit for:" : multipleRules) + " " + otherRules;
		}
		return message;
	}

	/**
	 * A 301 from the resources screen re-enables submit. From the alert dialog, only RESULT_OK
	 * with data is handled: "sendmessage" set to "no" turns off the confirmation, and "proceed"
	 * set to "yes" opens the resources screen or finishes, according to "showresources". Other
	 * results leave submit as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 300 && resultCode == 301) {
			enableSubmit();
		}
	    if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
			enableSubmit();
			Bundle extras = data.getExtras();
			String backPress = "";
			String proceed;
			String sendMessage;
			String showResources;
			if (extras != null) {
				proceed = data.getExtras().getString("proceed", "");
				sendMessage = data.getExtras().getString("sendmessage", "");
				backPress = data.getExtras().getString("backpress", "");
				showResources = data.getExtras().getString("showresources", "");
			} else {
				proceed = "";
				showResources = "";
				sendMessage = "";
			}
			if (backPress.equalsIgnoreCase("yes")) {
				enableSubmit();
			}
			if (sendMessage.equalsIgnoreCase("no")) {
				addedParty.setSendConfirmation(false);
			}
			if (proceed.equalsIgnoreCase("yes")) {
				if (showResources.equalsIgnoreCase("yes")) {
					startResourcesActivity();
				} else {
					finishWithParty();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenSizeType = getResources().getString(StringIds.screenType);
		// The theme and window feature are set before super.onCreate and setContentView, where
		// Android applies them. Phones get the plain theme, and tablets place the window at the
		// top and stay open on outside touches.
		if (!screenSizeType.equals("10InchTablet") && !screenSizeType.equalsIgnoreCase("7InchTablet")) {
			super.setTheme(android.R.style.Theme);
		} else {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.gravity = Gravity.TOP;
			getWindow().setAttributes(attributes);
			setFinishOnTouchOutside(false);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.addPartyPicker);
		if (screenSizeType.equals("10InchTablet") || screenSizeType.equals("7InchTablet")) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("AddedPartyRequest")) {
				addedPartyRequest = (Party) extras.getSerializable("AddedPartyRequest");
			}
			if (extras.containsKey("AddedParty")) {
				addedParty = (WaitlistEntry) extras.getSerializable("AddedParty");
			}
			if (extras.containsKey("customer")) {
				customer = (Customer) extras.getSerializable("customer");
			}
			if (extras.containsKey("isNewCustomer")) {
				isNewCustomer = extras.getBoolean("isNewCustomer");
			}
			if (extras.containsKey("ReservationTableNumber")) {
				reservationTableNumber = extras.getString("ReservationTableNumber");
			}
			if (extras.containsKey("AddPartyForReservation")) {
				String source = extras.getString("AddPartyForReservation");
				if (source != null && source.equals("AddPartyForReservationList")) {
					fromReservationList = true;
				} else {
					fromReservationParties = true;
				}
			}
			if (extras.containsKey("ReservationDate")) {
				reservationDate = extras.getString("ReservationDate");
				DateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				formattedReservationDate = "";
				try {
					// DateFormat.parse reads from the start of the text and ignores what follows,
					// so a value with a time part still yields its date. A parse failure leaves
					// formattedReservationDate empty.
					formattedReservationDate = formatter.format(parser.parse(reservationDate.toUpperCase()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the presence of these extras matters. Their values are not read.
			if (extras.containsKey("businessHoursAlerted")) {
				businessHoursAlerted = true;
			}
			if (extras.containsKey("SchedulingAlerted")) {
				schedulingAlerted = true;
			}
		}
		// setupViews runs after all the extras are read because it branches on the flags and
		// objects set above.
		setupViews();
		// From API 33 the receiver is registered on the application context as not exported, so
		// other apps cannot send to it. onDestroy unregisters it from the same context.
		if (Build.VERSION.SDK_INT >= 33) {
			ContextCompat.registerReceiver(getApplicationContext(), finishReceiver, new IntentFilter("finish_activity_resource"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, new IntentFilter("finish_activity_resource"));
		}
	}
	
	@Override
	protected void onDestroy() {
		BroadcastReceiver receiver = finishReceiver;
		if (receiver != null) {
			//unregister from the same context it was registered with
			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().unregisterReceiver(finishReceiver);
			} else {
				unregisterReceiver(receiver);
			}
		}
		super.onDestroy();
	}

	/**
	 * Text wheel adapter over a string array, using text size 18 on "Except10InchTablet" screens
	 * and 22 otherwise, in a normal typeface. currentIndex records the last index drawn, and
	 * initialValue and items are kept as given.
	 */
	private class PickerArrayAdapter extends ArrayWheelAdapter {
		int currentIndex;
		String initialValue;
		String[] items;

		private PickerArrayAdapter(Context context, String[] items, String initialValue) {
			super(context, items);
			this.initialValue = initialValue;
			this.items = items;
			if (AddPartyPicker.this.screenSizeType.equalsIgnoreCase("Except10InchTablet")) {
				setTextSize(18);
			} else {
				setTextSize(22);
			}
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			currentIndex = index;
			return super.getItem(index, convertView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * Date wheel adapter for 365 days starting at startDate, where item n is n days later. Item 0
	 * reads the translated "today" with no weekday. Other items show a localized weekday and
	 * month, looked up from lower-case US-locale abbreviations with the month key prefixed "m_s_",
	 * followed by the day number. getItemText returns "" because getItem fills both labels itself.
	 */
	private class DateWheelPickerAdapter extends BaseWheelAdapter {
		private final int maxIndex;
		Calendar startDate;

		private DateWheelPickerAdapter(Context context, Calendar startDate) {
			super(context, LayoutIds.dateWheelItem, 0);
			maxIndex = 364;
			this.startDate = startDate;
			setItemTextResource(ResourceIds.dateLabel);
		}

		@Override
		public int getItemsCount() {
			return 365;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Cloning keeps startDate itself from being moved by add, so each item is offset from
			// the same start.
			Calendar day = (Calendar) startDate.clone();
			day.add(Calendar.DAY_OF_YEAR, index);
			View view = super.getItem(index, convertView, parent);
			TextView dayOfWeekLabel = (TextView) view.findViewById(ResourceIds.dayOfWeekLabel);
			if (index == 0) {
				dayOfWeekLabel.setText("");
			} else {
				DateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.US);
				dayOfWeekLabel.setText(NoshUtils.getLocalizedString(weekdayFormat.format(day.getTime()).toLowerCase(),
						AddPartyPicker.this.context, weekdayFormat.format(day.getTime())));
			}
			TextView dateLabel = (TextView) view.findViewById(ResourceIds.dateLabel);
			if (index == 0) {
				dateLabel.setText(NoshUtils.getTranslation("reservation_list_today", AddPartyPicker.this.context));
			} else {
				DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
				DateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
				dateLabel.setText(NoshUtils.getLocalizedString("m_s_"
						+ monthFormat.format(day.getTime()).toLowerCase(), AddPartyPicker.this.context,
						monthFormat.format(day.getTime())) + " " + dayFormat.format(day.getTime()));
			}
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}
}
