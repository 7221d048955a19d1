/*
 * Edits the waitlist totals settings stored in SharedPreferences: how daily totals are shown,
 * whether the analytics bar is on, how "total served" is counted (current day, past hours or
 * shifts), the past-hours window and the list of shift time ranges. onCreate loads prefs and the
 * device-type string, then setupViews wires each control and applyLabels sets translated text.
 * When the device type is not "Except10InchTablet", shift ranges live in timeRanges as
 * "HH:mm-HH:mm" strings; six wheel pickers feed the start/end fields, and validateRange checks
 * them before a range is added or replaced. deleteRange and editRange work on that same list and
 * editor. Pressing back runs saveSettings and returns the served type in the result intent.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;
import app.adapters.TimeRangeAdapter;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.ListPopup;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class Totals extends Activity {


	/**
	 * Start and end wheels for the shift editor; each wheel's index selects an entry of
	 * hourValues, minuteValues or amPmValues. They are only looked up on the
	 * non-"Except10InchTablet" layout.
	 */
	private WheelView startHourWheel;
	private WheelView startAmPmWheel;
	private WheelView startMinuteWheel;
	private WheelView endHourWheel;
	private WheelView endAmPmWheel;
	private WheelView endMinuteWheel;

	/**
	 * One of "current_day", "past_hours" or "shifts"; sent back to the caller as "new_served_type"
	 * when back is pressed.
	 */
	private String servedType;
	/**
	 * "people", "groups" or "both"; changed by the radio listener and only written to prefs in
	 * saveSettings.
	 */
	private String dailyTotalsMode;
	private Context context;
	/**
	 * Read from a string resource in onCreate; the value "Except10InchTablet" switches to radio
	 * buttons for total served and leaves out the shift editor.
	 */
	public String deviceType;
	private SharedPreferences prefs;
	
	/**
	 * Loaded with a default of true and written back in saveSettings.
	 */
	private Boolean analyticsBarOn;

	/**
	 * Shift ranges as 24-hour "HH:mm-HH:mm" strings. The same list object is given to
	 * rangeAdapter, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList timeRanges;
	private ListView rangeListView;
	private TimeRangeAdapter rangeAdapter;

	/**
	 * -1 while adding a new range, otherwise the index of the range being edited. Save replaces
	 * that entry, and validateRange skips it so a range is not tested against itself.
	 */
	private int editIndex;

	private TextView addHoursButton;
	private LinearLayout editorLayout;
	private RelativeLayout shiftsLayout;

	/**
	 * 12-hour values picked on the wheels (hour 1–12 plus "AM"/"PM" text); they are converted to
	 * 24-hour form in validateRange and in the save handler.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private String startAmPm;
	private String endAmPm;
	/**
	 * Loaded from resource arrays; hour and minute entries go through Integer.valueOf, so they
	 * must be numeric strings.
	 */
	private String [] hourValues;
	private String [] minuteValues;
	private String [] amPmValues;

	/**
	 * Width for the list popups, taken from the root layout's params in onCreate, or 0 if that
	 * lookup throws.
	 */
	private int popupWidth;
	
	/**
	 * Turns "h:m:ampm" into zero-padded "HH:mm". For example, "12:5:am" gives "00:05" and
	 * "3:30:PM" gives "15:30". A suffix other than am/pm leaves the hour unchanged.
	 */
	private String to24HourString(String time){
		String [] hourMinuteAmPm = time.split(":");
		int hour = Integer.valueOf(hourMinuteAmPm[0]);
		int minute = Integer.valueOf(hourMinuteAmPm[1]);
		String amPm = hourMinuteAmPm[2];
		
		int hour24 = hour;
		
		if(amPm.equalsIgnoreCase("am")){
			if(hour == 12){
				hour24 = 0;
			}
			else{
				hour24 = hour;
			}
		}
		else if (amPm.equalsIgnoreCase("pm")){
			if(hour == 12){
				hour24 = 12;
			}
			else{
				hour24 = hour + 12;
			}
		}
		
		// Zero padding keeps every stored time fixed-width, so the string sort in saveSettings
		// puts ranges in start-time order.
		String minuteStr = "";
		if(minute < 10){
			minuteStr = "0" + minute;
		}
		else{
			minuteStr = String.valueOf(minute);
		}
		
		String hourStr = "";
		if(hour24 < 10){
			hourStr = "0" + String.valueOf(hour24);
		}
		else{
			hourStr = String.valueOf(hour24);
		}
		
		String time24 = hourStr + ":" + minuteStr;
		
		return time24;
	}

	
	/**
	 * Fills each control from prefs and attaches listeners. Only the shift-editor and total-served
	 * button code is skipped on the "Except10InchTablet" layout.
	 */
	private void setupViews(){
		
		if(deviceType.equalsIgnoreCase("Except10InchTablet") == false){
		
		rangeListView = (ListView) findViewById(ResourceIds.time_range_list);
		editIndex = -1;
		timeRanges = new ArrayList<String>();
		// With no saved value, the list starts with three default ranges.
		String timesStr = prefs.getString("total_served_times", "01:00-11:00,11:00-16:00,16:00-23:59");

		// "".split(",") would return one empty element, so an empty pref string gives an empty
		// list instead.
		if(timesStr.isEmpty() == false){

			ArrayList timeRangesTemp = new ArrayList(Arrays.asList(timesStr.split(",")));
			timeRanges.addAll(timeRangesTemp);
		}
		rangeAdapter = new TimeRangeAdapter(context, timeRanges, editIndex);
		rangeListView.setAdapter(rangeAdapter);
		}
		
		RadioButton radioPeople = (RadioButton) findViewById(ResourceIds.radio_display_people);
		RadioButton radioGroups = (RadioButton) findViewById(ResourceIds.radio_display_groups);
		RadioButton radioBoth = (RadioButton) findViewById(ResourceIds.radio_display_both);
		
		RadioButton barToggleOn = (RadioButton) findViewById(ResourceIds.radio_analytics_bar_on);
		RadioButton barToggleOff = (RadioButton) findViewById(ResourceIds.radio_analytics_bar_off);
		// Radio buttons are null-checked so layouts without them still work. Checking happens
		// before the listener is attached, so the initial state does not trigger it.
		analyticsBarOn = prefs.getBoolean("analytics_bar_on_off", true);
		if(analyticsBarOn){
			if(barToggleOn != null){
				barToggleOn.setChecked(true);
			}
		}
		else{
			if(barToggleOff != null){
				barToggleOff.setChecked(true);
			}
		}
		
		RadioGroup barRadioGroup = (RadioGroup) findViewById(ResourceIds.analytics_bar_radio_group);
		if(barRadioGroup != null){
			// Only updates the field; the value is saved on back press.
			barRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                 
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == ResourceIds.radio_analytics_bar_on){
						analyticsBarOn = true;
					}
					else if(checkedId == ResourceIds.radio_analytics_bar_off){
						analyticsBarOn = false;
					}
			 
				}
			});
		}
		
		
		
		// A stored value other than the three modes leaves every radio unchecked, but the field
		// keeps that value and it is saved again unchanged.
		dailyTotalsMode = prefs.getString("wait_daily_totals", "people");
		if(dailyTotalsMode.equalsIgnoreCase("people")){
			if(radioPeople != null){
			radioPeople.setChecked(true);
			}
		}
		else if(dailyTotalsMode.equalsIgnoreCase("groups")){
			if(radioGroups != null){
			radioGroups.setChecked(true);
			}
		}
		else if(dailyTotalsMode.equalsIgnoreCase("both")){
			if(radioBoth != null){
			radioBoth.setChecked(true);
			}
		}

		
		RadioGroup radioGroup = (RadioGroup) findViewById(ResourceIds.daily_totals_radio_group);
		if(radioGroup != null){
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                 
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == ResourceIds.radio_display_people){
						dailyTotalsMode = "people";
					}
					else if(checkedId == ResourceIds.radio_display_groups){
						dailyTotalsMode = "groups";
					}
					else if(checkedId == ResourceIds.radio_display_both){
						dailyTotalsMode = "both";
					}
			 
				}
			});
		}
		

		
		
		// Shared by both layouts; it is shown only when the served type is "past_hours".
		final Button pastHoursButton = (Button) findViewById(ResourceIds.past_hours_button);

		if(deviceType.equalsIgnoreCase("Except10InchTablet") == false){
			shiftsLayout = (RelativeLayout) findViewById(ResourceIds.shifts_layout);
			// The button label and the visibility of the past-hours button, shifts layout and
			// range list follow the stored type. An unknown value leaves them as the layout
			// defines them.
			servedType = prefs.getString("wait_total_served", "current_day");
			final Button servedButton = (Button) findViewById(ResourceIds.total_served_button);
			if(servedType.equalsIgnoreCase("current_day")){
				pastHoursButton.setVisibility(View.GONE);
				servedButton.setText(NoshUtils.getTranslation("current_day", context));
				
				shiftsLayout.setVisibility(View.GONE);
				rangeListView.setVisibility(View.GONE);
			}
			else if(servedType.equalsIgnoreCase("past_hours")){
				pastHoursButton.setVisibility(View.VISIBLE);
				servedButton.setText(NoshUtils.getTranslation("past_hours", context));
				
				shiftsLayout.setVisibility(View.GONE);
				rangeListView.setVisibility(View.GONE);
			}
			else if(servedType.equalsIgnoreCase("shifts")){
				pastHoursButton.setVisibility(View.GONE);
				String val = NoshUtils.getTranslation("action_label_shifts", context);
				if(val.isEmpty()){
					val = "Shifts";
				}
				servedButton.setText(val);
				
				shiftsLayout.setVisibility(View.VISIBLE);
				rangeListView.setVisibility(View.VISIBLE);
			}
			
			// Opens a popup with three options in a fixed order. Positions 0, 1 and 2 match
			// current day, past hours and shifts in the item handler below.
			servedButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ArrayList valuesList = new ArrayList();
					String val = NoshUtils.getTranslation("current_day", context);
					if(val.isEmpty()){
						val = "Current Day";
					}
					valuesList.add(val);
					val = NoshUtils.getTranslation("past_hours", context);
					if(val.isEmpty()){
						val = "Past Hours";
					}
					valuesList.add(val);
					val = NoshUtils.getTranslation("action_label_shifts", context);
					if(val.isEmpty()){
						val = "Shifts";
					}
					valuesList.add(val);
					
					// Reads the pref instead of servedType. The item handler writes the pref at
					// once, so both agree on this layout. Any value other than the first two
					// highlights position 2.
					String wait_total_served = prefs.getString("wait_total_served", "current_day");
					final int currentPosition;
					if(wait_total_served.equalsIgnoreCase("current_day")){
						currentPosition = 0;
					}
					else if(wait_total_served.equalsIgnoreCase("past_hours")){
						currentPosition = 1;
					}
					else{
						currentPosition = 2;
					}
					
					OptionListAdapter listAdapter = new OptionListAdapter(context, valuesList, currentPosition, "");
					final ListPopup listPopup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "down_arrow");
					listPopup.listView.setAdapter(listAdapter);
					listPopup.configure(NoshUtils.getTranslation("total_served", context), 400, 0, false);
					listPopup.show(v);
					// The popup is released when dismissed, so each click builds a new one.
					listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							listPopup.release();
						}
					});

					listPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView a, View v, int position, long id) {
							if(position == 0){
								String val = NoshUtils.getTranslation("current_day", context);
								servedButton.setText(val);
								
								pastHoursButton.setVisibility(View.GONE);
								servedType = "current_day";
								shiftsLayout.setVisibility(View.GONE);
								rangeListView.setVisibility(View.GONE);
							}
							else if(position == 1){
								String val = NoshUtils.getTranslation("past_hours", context);
								servedButton.setText(val);
								
								pastHoursButton.setVisibility(View.VISIBLE);
								servedType = "past_hours";
								shiftsLayout.setVisibility(View.GONE);
								rangeListView.setVisibility(View.GONE);
							}
							else{
								String val = NoshUtils.getTranslation("action_label_shifts", context);
								if(val.isEmpty()){
									val = "Shifts";
								}
								servedButton.setText(val);
								
								pastHoursButton.setVisibility(View.GONE);
								servedType = "shifts";
								shiftsLayout.setVisibility(View.VISIBLE);
								rangeListView.setVisibility(View.VISIBLE);
							}
							// On this layout the choice is saved immediately. The tablet branch
							// saves it in saveSettings instead.
							prefs.edit().putString("wait_total_served", servedType).apply();
							
							listPopup.dismiss();
						}
					});

				}
				
			});
		}
		else{
			// The tablet layout offers only current day and past hours; a stored "shifts" leaves
			// both radios unchecked.
			RadioButton currentRadio = (RadioButton) findViewById(ResourceIds.radio_current_day);
			RadioButton pastHoursRadio = (RadioButton) findViewById(ResourceIds.radio_past_hours);
			
			RadioGroup totalServedGroup = (RadioGroup) findViewById(ResourceIds.total_served_radio_group);
			
			
			servedType = prefs.getString("wait_total_served", "current_day");
			if(servedType.equalsIgnoreCase("current_day")){
				currentRadio.setChecked(true);
				pastHoursButton.setVisibility(View.GONE);
			}
			else if(servedType.equalsIgnoreCase("past_hours")){
				pastHoursRadio.setChecked(true);
				pastHoursButton.setVisibility(View.VISIBLE);
			}

			if(totalServedGroup != null){
				totalServedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                 
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId == ResourceIds.radio_current_day){
							servedType = "current_day";
							pastHoursButton.setVisibility(View.GONE);
						}
						else if(checkedId == ResourceIds.radio_past_hours){
							servedType = "past_hours";
							pastHoursButton.setVisibility(View.VISIBLE);
						}

					}
				});
			}
		}

		// Defaults to 24. The plural label is used only above 1, so a value of 1 (or less) gets
		// the singular label.
		if(pastHoursButton != null){
			int hours = prefs.getInt("total_served_past_hours", 24);
			String nHours = String.valueOf(hours);
			if(hours > 1){
				nHours += " " + NoshUtils.getTranslation("app_hrs", context);
			}
			else{
				nHours += " " + NoshUtils.getTranslation("app_hr", context);
			}

			pastHoursButton.setText(nHours);

			final LinearLayout pastHoursLayout = (LinearLayout) findViewById(ResourceIds.past_hours_layout);

			pastHoursButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Labels for 1 to 24 hours, so list position p stands for p+1 hours, as stored
					// at the item click.
					final ArrayList hoursList = new ArrayList();
					try{
						String val;
						for(int hour=1; hour<=24; hour++){
							val = String.valueOf(hour);
							if(hour > 1){
								val += " " + NoshUtils.getTranslation("app_hrs", context);
							}
							else{
								val += " " + NoshUtils.getTranslation("app_hr",context);
							}
							hoursList.add(val);
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					final int currentPosition;
					int hours = prefs.getInt("total_served_past_hours", 24);
					String nHours = String.valueOf(hours);
					if(hours > 1){
						nHours += " " + NoshUtils.getTranslation("app_hrs", context);
					}
					else{
						nHours += " " + NoshUtils.getTranslation("app_hr", context);
					}

					// Rebuilds the current label the same way and looks it up. A stored value
					// outside 1–24 gives -1, and no row is highlighted.
					currentPosition = hoursList.indexOf(nHours);

					OptionListAdapter listAdapter = new OptionListAdapter(context, hoursList, currentPosition, "");
					final ListPopup listPopup = ListPopup.create(context, LayoutIds.popup_list, popupWidth, "");
					listPopup.listView.setAdapter(listAdapter);
					listPopup.configure(NoshUtils.getTranslation("total_served", context), 400, 0, false);
					listPopup.show(pastHoursLayout);
					listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							listPopup.release();
						}
					});



					listPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView a, View v, int position, long id) {
							String val = (String)hoursList.get(position);
							pastHoursButton.setText(val);
							prefs.edit().putInt("total_served_past_hours", position+1).apply();
							listPopup.dismiss();
						}
					});
					
					// Scrolls so the current row sits three rows below the top. For example, 24
					// hours is index 23, so setSelection(20).
					if(currentPosition > 3){
						listPopup.listView.setSelection(currentPosition - 3);
					}

				}

			});
		}

		// The wheel editor exists only on the non-tablet layout; deleteRange and editRange depend
		// on these views being set here.
		if(deviceType.equalsIgnoreCase("Except10InchTablet") == false){

		startHourWheel = (WheelView) findViewById(ResourceIds.start_hour_wheel);
		startAmPmWheel = (WheelView) findViewById(ResourceIds.start_am_pm_wheel);
		startMinuteWheel = (WheelView) findViewById(ResourceIds.start_minute_wheel);

		endHourWheel = (WheelView) findViewById(ResourceIds.end_hour_wheel);
		endAmPmWheel = (WheelView) findViewById(ResourceIds.end_am_pm_wheel);
		endMinuteWheel = (WheelView) findViewById(ResourceIds.end_minute_wheel);


		minuteValues = getResources().getStringArray(ArrayRes.minutes);
		amPmValues = getResources().getStringArray(ArrayRes.am_pm);
		hourValues = getResources().getStringArray(ArrayRes.hours);
		
		editorLayout = (LinearLayout) findViewById(ResourceIds.range_editor_layout);
		addHoursButton = (TextView) findViewById(ResourceIds.add_hours_button);
		addHoursButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new range starts at hourValues[8] to hourValues[9], with the first minute and
				// first am/pm entries. The fields are set together with the wheels so they match
				// the shown items.
				startHourWheel.setCurrentItem(8);
				startHour = Integer.valueOf(hourValues[8]);
				
				startMinuteWheel.setCurrentItem(0);
				startMinute = 0;
				
				startAmPmWheel.setCurrentItem(0);
				startAmPm = amPmValues[0];
				
				endHourWheel.setCurrentItem(9);
				endHour = Integer.valueOf(hourValues[9]);
				
				endMinuteWheel.setCurrentItem(0);
				endMinute = 0;
				endAmPmWheel.setCurrentItem(0);
				endAmPm = amPmValues[0];
				
				addHoursButton.setVisibility(View.GONE);
				editorLayout.setVisibility(View.VISIBLE);
			}
		});

		// Closes the editor without touching timeRanges and clears any edit selection.
		TextView cancelButton = (TextView) findViewById(ResourceIds.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addHoursButton.setVisibility(View.VISIBLE);
				editorLayout.setVisibility(View.GONE);
				editIndex = -1;
				rangeAdapter.setEditIndex(editIndex);
				rangeAdapter.notifyDataSetChanged();
			}
		});
		startHourWheel.setViewAdapter(new TextWheelAdapter(this, hourValues, hourValues[8]));
		startMinuteWheel.setViewAdapter(new TextWheelAdapter(this, minuteValues, minuteValues[0]));
		startAmPmWheel.setViewAdapter(new TextWheelAdapter(this, amPmValues, amPmValues[0]));
		
		endHourWheel.setViewAdapter(new TextWheelAdapter(this, hourValues, hourValues[9]));
		endMinuteWheel.setViewAdapter(new TextWheelAdapter(this, minuteValues, minuteValues[0]));
		endAmPmWheel.setViewAdapter(new TextWheelAdapter(this, amPmValues, amPmValues[0]));
		
		
		// Each listener maps the new wheel index back into its value array, keeping the start/end
		// fields in step with the wheels.
		OnWheelChangedListener startHourListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				startHour = Integer.valueOf(hourValues[newValue]);
			}
		};
		
		OnWheelChangedListener startMinuteListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				startMinute = Integer.valueOf(minuteValues[newValue]);
			}
		};
		
		OnWheelChangedListener startAmPmListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				startAmPm = amPmValues[newValue];
			}
		};
		
		OnWheelChangedListener endHourListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				endHour = Integer.valueOf(hourValues[newValue]);
			}
		};
		
		OnWheelChangedListener endMinuteListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				endMinute = Integer.valueOf(minuteValues[newValue]);
			}
		};
		
		OnWheelChangedListener endAmPmListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				endAmPm = amPmValues[newValue];
			}
		};
		
		startHourWheel.addChangingListener(startHourListener);
		endHourWheel.addChangingListener(endHourListener);
		startMinuteWheel.addChangingListener(startMinuteListener);
		endMinuteWheel.addChangingListener(endMinuteListener);
		startAmPmWheel.addChangingListener(startAmPmListener);
		endAmPmWheel.addChangingListener(endAmPmListener);
		
		TextView saveButton = (TextView) findViewById(ResourceIds.save_button);
		// validateRange returns 0 when valid, 1 when the range overlaps another, and 2 when the
		// end is not after the start. Only 0 changes the list.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result = validateRange();
				if(result == 0){// valid
					addHoursButton.setVisibility(View.VISIBLE);
					editorLayout.setVisibility(View.GONE);
					
					// For example, hour 9, minute 0 and "AM" build "9:0:AM", which becomes
					// "09:00". The unpadded pieces are fixed by to24HourString.
					String start24Hour = to24HourString(startHour+":"+startMinute+":"+startAmPm);
					String end24Hour = to24HourString(endHour+":"+endMinute+":"+endAmPm);
					String rangeStr = start24Hour + "-" + end24Hour;

					// Changes stay in memory until saveSettings runs on back press.
					if(editIndex >= 0){
						timeRanges.set(editIndex, rangeStr);
					}
					else{
						timeRanges.add(rangeStr);
					}
					
					editIndex = -1;
					rangeAdapter.setEditIndex(editIndex);
					rangeAdapter.notifyDataSetChanged();
				}
				else if(result == 1){// overlap
					NoshUtils.showMessage(NoshUtils.getTranslation("hours_overlap", Totals.this), context);
				}
				else if(result == 2){
					NoshUtils.showMessage(NoshUtils.getTranslation("hours_range_error", Totals.this), context);
				}
			}
		});
		}

	}
	
	/**
	 * Treats ranges as half-open. Since before() is strict, 11:00-16:00 and 16:00-23:59 touch but
	 * do not overlap.
	 */
	private static boolean rangesOverlap(Date newStart, Date newEnd, Date startTime, Date endTime){
		boolean overlap = newStart.before(endTime) && startTime.before(newEnd);
		return overlap;
	}
	
	/**
	 * Sets the picked times on today's date in 24-hour form, then checks order and tests each
	 * other stored range for overlap. Ranges cannot cross midnight: 10 PM to 2 AM becomes 22:00
	 * and 02:00 on the same day, so the method returns 2.
	 */
	private int validateRange(){

		// Every calendar here starts from the current date and time, and seconds and milliseconds
		// are cleared, so only hour and minute are compared.
		Date startDate = new Date();
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		int startHourFinal = startHour;
		// 12 PM stays 12 and 12 AM becomes 0; other PM hours gain 12, for example 4 PM becomes 16.
		if(startAmPm.equalsIgnoreCase("pm") && startHour < 12){
			startHourFinal = startHour + 12;
		}
		else if(startAmPm.equalsIgnoreCase("am") && startHour == 12){
			startHourFinal = 0;
		}
		startCal.set(Calendar.HOUR_OF_DAY, startHourFinal);
		startCal.set(Calendar.MINUTE, startMinute);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		
		Date endDate = new Date();
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		
		int endHourFinal = endHour;
		if(endAmPm.equalsIgnoreCase("pm") && endHour < 12){
			endHourFinal = endHour + 12;
		}
		else if(endAmPm.equalsIgnoreCase("am") && endHour == 12){
			endHourFinal = 0;
		}
		endCal.set(Calendar.HOUR_OF_DAY, endHourFinal);
		endCal.set(Calendar.MINUTE, endMinute);
		endCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.MILLISECOND, 0);

		// Equal start and end also count as invalid, so a range is never empty.
		if(startCal.equals(endCal) || endCal.before(startCal)){
			return 2;
		}
		
		int index = 0;
		String existingStartTime;
		String existingEndTime;
		
		// index counts every entry, including the skipped one, so it stays aligned with editIndex.
		// The first overlap found returns 1.
		for(String timeRange : (ArrayList<String>)timeRanges){
			
			if(index != editIndex){
				// Stored ranges are already 24-hour "HH:mm", so they are parsed without any AM/PM
				// handling.
				String [] times = timeRange.split("-");
				existingStartTime = times[0];
				existingEndTime = times[1];
	
				String [] hourMinute = existingStartTime.split(":");
				int existingHour = Integer.valueOf(hourMinute[0]);
				int existingMinute = Integer.valueOf(hourMinute[1]);
				
				Date startTime = new Date();
				Calendar startTimeCal = Calendar.getInstance();
				startTimeCal.setTime(startTime);
				startTimeCal.set(Calendar.HOUR_OF_DAY, existingHour);
				startTimeCal.set(Calendar.MINUTE, existingMinute);
				startTimeCal.set(Calendar.SECOND, 0);
				startTimeCal.set(Calendar.MILLISECOND, 0);
				
				hourMinute = existingEndTime.split(":");
				existingHour = Integer.valueOf(hourMinute[0]);
				existingMinute = Integer.valueOf(hourMinute[1]);
				
				Date endTime = new Date();
				Calendar endTimeCal = Calendar.getInstance();
				endTimeCal.setTime(endTime);
				endTimeCal.set(Calendar.HOUR_OF_DAY, existingHour);
				endTimeCal.set(Calendar.MINUTE, existingMinute);
				endTimeCal.set(Calendar.SECOND, 0);
				endTimeCal.set(Calendar.MILLISECOND, 0);
							
				
				boolean rangesOverlap = rangesOverlap(startCal.getTime(), endCal.getTime(), startTimeCal.getTime(), endTimeCal.getTime());

				if(rangesOverlap){
					return 1;
				}
			}
			index += 1;
		}
		
		return 0;
	}
	
	/**
	 * Writes edited values to prefs. Ranges are sorted and joined with commas. The served type is
	 * saved here only on the tablet layout, because the other layout saves it on selection.
	 */
	private void saveSettings(){
		if(deviceType.equalsIgnoreCase("Except10InchTablet") == false){
			Collections.sort(timeRanges);
			StringBuilder strBuilder = new StringBuilder();
			String tempStr;
			for(int i=0; i<timeRanges.size(); i++){
				if(i > 0){
					strBuilder.append(",");
				}
				tempStr = (String) timeRanges.get(i);
				strBuilder.append(tempStr);
			}

			String str = strBuilder.toString();
			// Deleting every range means the three default ranges are stored again.
			if(str.isEmpty()){
				str = "01:00-11:00,11:00-16:00,16:00-23:59";
			}
			// commit() writes synchronously. The edits below use apply(), which writes in the
			// background.
			prefs.edit().putString("total_served_times", str).commit();
		}
		else{
			prefs.edit().putString("wait_total_served", servedType).apply();
		}
		
		// save analytics bar toggle
		prefs.edit().putBoolean("analytics_bar_on_off", analyticsBarOn).apply();
		prefs.edit().putString("wait_daily_totals", dailyTotalsMode).apply();
		
	}
	
	private void applyLabels(){
		// Each FormField pairs a view with a translation key; applyLanguageToViews then applies
		// the text to them all at once.
		ArrayList formFields = new ArrayList();
		
		formFields.add(new FormField((TextView)findViewById(ResourceIds.waitlist_totals_title), "waitlist_totals"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.daily_totals_title), "daily_totals"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.daily_totals_subtext), "daily_totals_subtext"));
		formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_display_people), "display_people"));
		formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_display_groups), "display_groups"));
		formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_display_both), "display_both"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.total_served_title), "total_served"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.total_served_subtext), "total_served_subtext"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.analytics_bar_title), "analytics_bar_title"));
		formFields.add(new FormField((TextView)findViewById(ResourceIds.analytics_bar_desc), "analytics_bar_desc"));
		formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_analytics_bar_on), "toggle_on"));
		formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_analytics_bar_off), "toggle_off"));
		
		if(deviceType.equalsIgnoreCase("Except10InchTablet") == false){

			formFields.add(new FormField((TextView)findViewById(ResourceIds.add_hours_button), "add_hours"));
			formFields.add(new FormField((TextView)findViewById(ResourceIds.save_button), "action_save"));
			TextView cancelButton = (TextView) findViewById(ResourceIds.cancel_button);
			// The cancel button gets its text directly instead of through a FormField.
			cancelButton.setText(NoshUtils.getTranslation("action_cancel", this));
			formFields.add(new FormField((TextView)findViewById(ResourceIds.range_starts_label), "range_starts"));
			formFields.add(new FormField((TextView)findViewById(ResourceIds.range_ends_label), "range_ends"));
		}
		else{
			formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_current_day), "current_day"));
			formFields.add(new FormField((RadioButton)findViewById(ResourceIds.radio_past_hours), "past_hours"));
		}

		NoshUtils.applyLanguageToViews(formFields, this);
	}

	//converting 24hr to 12 hr format
	public String to12HourString(String hourMinute24){
		// For example, "00:05" gives "12:05:AM", "12:30" gives "12:30:PM", "15:00" gives "3:00:PM"
		// and "09:00" gives "9:00:AM". The hour is unpadded and the minute padded. editRange looks
		// these pieces up in the wheel arrays.
		String [] hourMinute = hourMinute24.split(":");
		int startHour24 = Integer.valueOf(hourMinute[0]);
		int startMinute = Integer.valueOf(hourMinute[1]);
		String amPm = "AM";
		int startHour12 = startHour24;
		if(startHour24 > 12){
			startHour12 =startHour24 - 12;
			amPm = "PM";
		}
		else if(startHour24 == 0){
			startHour12 = startHour24 + 12;
			amPm = "AM";
		}
		else if(startHour24 == 12){
			startHour12 = 12;
			amPm = "PM";
		}


		String startMinuteStr = "";
		if(startMinute < 10){
			startMinuteStr = "0" + startMinute;
		}
		else{
			startMinuteStr = String.valueOf(startMinute);
		}
		String startTime12 = startHour12+":"+startMinuteStr+":"+amPm;

		return startTime12;
	}

	/**
	 * Wheel adapter that forces a normal typeface and a text size of 22; getItem records the last
	 * position requested.
	 */
	private class TextWheelAdapter extends ArrayWheelAdapter {
		int currentPosition;
		String [] items;
		String selectedValue;
		@Override
		public View getItem(int position, View convertView, ViewGroup parent) {
			currentPosition = position;
			return super.getItem(position, convertView, parent);
		}
		@Override
		protected void configureTextView(TextView textView) {
			super.configureTextView(textView);

			textView.setTypeface(null, Typeface.NORMAL);

		}
		private TextWheelAdapter(Context context, String [] items, String selectedValue) {
			super(context, items);
			this.selectedValue = selectedValue;
			this.items = items;
			setTextSize(22);
		}
	}

	/**
	 * Removes a range and closes the editor. An edit in progress is dropped because editIndex is
	 * reset. The removal is saved only on back press.
	 */
	public void deleteRange(int position){
		timeRanges.remove(position);
		addHoursButton.setVisibility(View.VISIBLE);
		editorLayout.setVisibility(View.GONE);
		editIndex = -1;
		rangeAdapter.setEditIndex(editIndex);
		rangeAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the chosen range into the fields and the wheels. Wheel positions come from exact,
	 * case-sensitive text matches against the resource arrays (unpadded hour, two-digit minute,
	 * "AM"/"PM"). A miss gives indexOf -1.
	 */
	public void editRange(int position){
		rangeAdapter.notifyDataSetChanged();
		editIndex = position;
		addHoursButton.setVisibility(View.GONE);
		editorLayout.setVisibility(View.VISIBLE);
		String timeRange = (String) timeRanges.get(position);
		String [] startAndEndTime = timeRange.split("-");
		String startTime = startAndEndTime[0];
		String endTime = startAndEndTime[1];
		String startTime12 = to12HourString(startTime);
		String [] hourMinuteAmPm = startTime12.split(":");

		startHour = Integer.valueOf(hourMinuteAmPm[0]);
		startMinute = Integer.valueOf(hourMinuteAmPm[1]);
		startAmPm = hourMinuteAmPm[2];

		startHourWheel.setCurrentItem(Arrays.asList(hourValues).indexOf(hourMinuteAmPm[0]));
		startMinuteWheel.setCurrentItem(Arrays.asList(minuteValues).indexOf(hourMinuteAmPm[1]));
		startAmPmWheel.setCurrentItem(Arrays.asList(amPmValues).indexOf(hourMinuteAmPm[2]));

		String endTime12 = to12HourString(endTime);
		String [] hourMinuteAmPm2 = endTime12.split(":");
		endHour = Integer.valueOf(hourMinuteAmPm2[0]);
		endMinute = Integer.valueOf(hourMinuteAmPm2[1]);
		endAmPm = hourMinuteAmPm2[2];

		endHourWheel.setCurrentItem(Arrays.asList(hourValues).indexOf(hourMinuteAmPm2[0]));
		endMinuteWheel.setCurrentItem(Arrays.asList(minuteValues).indexOf(hourMinuteAmPm2[1]));
		endAmPmWheel.setCurrentItem(Arrays.asList(amPmValues).indexOf(hourMinuteAmPm2[2]));
	}

	@Override
	public void onBackPressed() {

		// Settings are written before the result is built, and the result carries servedType so
		// the caller can react to a changed type.
		saveSettings();
		NoshUtils.hideKeyboard(this);

		Intent intent = new Intent();
		intent.putExtra("new_served_type", servedType);
		setResult(RESULT_OK, intent); 
		finish();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, as Android requires.
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);

		setContentView(LayoutIds.activity_totals);

		context = this;
		
		try{
		ViewGroup content = (ViewGroup) ((ViewGroup)this
				.findViewById(android.R.id.content)).getChildAt(0);
		
		// Uses the width from the first content child's layout params. Any exception, such as a
		// missing child, falls back to 0.
		popupWidth = content.getLayoutParams().width;
		}
		catch(Exception ex){
			popupWidth = 0;
		}

		// prefs and deviceType must be set before setupViews and applyLabels, which both read
		// them.
		prefs = NoshListDatabaseHelper.getPreferences(context);

		deviceType = getResources().getString(StringIds.device_type);
		
		setupViews();
		applyLabels();
	}

}
