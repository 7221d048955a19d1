/*
 * Runs a full-screen public kiosk screen for a waitlist. It shows either a styled summary area
 * with join and appointment actions or, for display type 8, a public list of waiting parties,
 * styled from shared preferences and an optional translation JSON. onCreate binds the views and
 * builds the add-party dialog, and refreshDisplay then styles the screen and attaches the action
 * click listeners; a "data_received_from_server" broadcast reruns applyStyles, which restyles the
 * screen but leaves the listeners as they are. The date picker's four wheels write the selected*
 * fields, which getSelectedDateTime turns into a future date string, and helper checks cover phone
 * numbers, business hours and capacity. Leaving kiosk mode or opening settings goes through a
 * password prompt in the popup menu.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.adapters.OptionListAdapter;
import app.adapters.PublicWaitlistAdapter;

import app.resources.ArrayRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResourceIds;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.PartyDatabase;
import app.waitlist.PlaceNote;

import app.waitlist2.ListPopup;

import wheel.ArrayWheelAdapter;
import wheel.BaseWheelAdapter;
import wheel.OnWheelChangedListener;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.math.BigInteger;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that showPopup can pass the activity itself to
 * the menu; onMenuItemClick then handles the refresh, settings and change-mode items.
 */
public class KioskMode extends Activity implements PopupMenu.OnMenuItemClickListener
{
	private LinearLayout mainArea;
	private LinearLayout listLayout;
	private LinearLayout listFooterLayout;
	private ListView waitlistView;
	private TextView emptyView;
	private TextView partyHeaderView;
	private TextView sizeHeaderView;
	private TextView timeHeaderView;
	private TextView joinWaitlistLinkView;
	private TextView appointmentLinkView;
	private LinearLayout headerRowLayout;
	/**
	 * Created on the first list-mode restyle around waitlistItems; later restyles only call
	 * notifyDataSetChanged, so the adapter keeps using the same list object.
	 */
	private PublicWaitlistAdapter waitlistAdapter;
	/**
	 * Registered in onCreate and unregistered in onDestroy; its only job is to call applyStyles
	 * when fresh server data is announced.
	 */
	private BroadcastReceiver dataReceiver;
	/**
	 * Allocated once in bindViews and then refilled in place (clear, then addAll) on each
	 * list-mode restyle, because the adapter holds this exact list instance.
	 */
	private ArrayList waitlistItems;
	private RelativeLayout rowsLayout;
	private LinearLayout titleLayout;
	private LinearLayout subtextLayout;
	private TextView waitlistTitleView;
	private TextView subtextView;
	private TextView joinWaitlistView;
	private TextView makeAppointmentView;
	TextView cancelView;
	TextView addYourselfView; 
	TextView addButton; 
	private WebView widgetWebView;
	EditText areaCodeEdit;
	EditText nameEdit;
	EditText assignmentEdit;
	EditText notesEdit;
	EditText sizeEdit;
	EditText dateEdit;
	EditText emailEdit;
	EditText phoneEdit;
	/**
	 * Source of nearly every color, label and option on the screen; it is assigned in onCreate
	 * before bindViews, which reads the translation string from it.
	 */
	SharedPreferences prefs;
	LinearLayout notesLayout;
	LinearLayout assignmentLayout;
	LinearLayout timeLayout;
	LinearLayout extraLayout;
	RelativeLayout confirmLayout;
	RelativeLayout phoneLayout;
	CheckBox confirmCheckBox;
	/**
	 * Parsed from the "languagejson" preference in bindViews. It is null when that preference is
	 * empty or not valid JSON, and the labels set from it then fall back to built-in English text.
	 * A missing key makes getString throw, and each caller catches that exception.
	 */
	JSONObject languageJson;
	/**
	 * The add-party dialog, built once in bindViews; the form fields above are looked up in its
	 * content view, and clearForm resets them.
	 */
	Dialog dialog;
	/**
	 * Recreated by each restyle and then used for the counts and list entries shown in the subtext
	 * and the public list.
	 */
	PartyDatabase waitlistData;
	/**
	 * Re-pointed by showDatePicker at the views of each newly opened picker dialog, so these
	 * fields always refer to the most recent picker.
	 */
	private WheelView dateWheel, hourWheel, minuteWheel, ampmWheel;
	/**
	 * Loaded from string-array resources in setupWheels; wheel positions are indexes into these
	 * arrays, and their entries are parsed as numbers where hours and minutes are compared.
	 */
	private String[] ampmValues, minutes, hourValues;
	/**
	 * Written by the wheel listeners and setWheelsToTime and read by getSelectedDateTime.
	 * selectedMonth is 0-based as in Calendar, selectedWeekday runs from 0 for Sunday to 6 for
	 * Saturday, and selectedHour is a 12-hour clock value in which 12 is mapped to 0 when the time
	 * is built.
	 */
	private int selectedHour, selectedMinute, selectedMonth, selectedYear, selectedWeekday, selectedDay;
	private String selectedAmPm;
	/**
	 * Date parsed from the date field when the picker opens; null makes setWheelsToTime start from
	 * the current time instead.
	 */
	private Date selectedDate;
	/**
	 * Sorted list that backs the assignment popup; the positions of tapped items index into it.
	 */
	private ArrayList assignments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.kiosk_mode);		
		prefs = NoshListDatabaseHelper.getPreferences(this);
		selectedDate = null;
		// bindViews has to run before refreshDisplay, because it creates waitlistItems, the
		// add-party dialog and every view that refreshDisplay dereferences.
		bindViews();
		refreshDisplay();
	
		// The receiver is registered without a handler, so onReceive and therefore applyStyles run
		// on the main thread and may touch views directly.
		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				applyStyles();
			}	
		};
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("data_received_from_server");
		// From API 33 the receiver is registered on the application context with
		// RECEIVER_NOT_EXPORTED, so other apps cannot deliver this action to it. onDestroy has to
		// unregister it from the same context it was registered on.
		if (Build.VERSION.SDK_INT >= 33) {
			// Register the receiver as not exported
			ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, filter,
					null, // Permission (if any)
					null, // Handler (if needed)
					ContextCompat.RECEIVER_NOT_EXPORTED
			);
		} else {
			// For older versions, use the standard registration
			registerReceiver(dataReceiver, filter);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// unregister  listener
		  if (dataReceiver != null) {
			  // Mirrors the registration branch in onCreate: the application context on API 33 and
			  // later, the activity otherwise. Unregistering from the other context would throw
			  // IllegalArgumentException.
			  if (Build.VERSION.SDK_INT >= 33) {
				  getApplicationContext().unregisterReceiver(dataReceiver);
			  }else {
				  unregisterReceiver(dataReceiver);
			  }
		  }
	
		super.onDestroy();
	}
	
	
	/**
	 * Builds the chosen moment from the selected* fields and returns it formatted as "yyyy-MM-dd
	 * hh:mm aa" in US English, the same pattern showDatePicker parses back from the date field. A
	 * moment before now returns the marker "invalide", which the Done handler compares against.
	 */
	private String getSelectedDateTime()
    {
    	// cal starts from the current instant, so it keeps the current seconds and milliseconds.
    	// Only date, hour, minute and AM/PM come from the wheels.
    	Calendar cal = Calendar.getInstance();
    	// selectedYear is the actual year of the chosen day, as set by the date wheel listener
    	// and setWheelsToTime.
    	cal.set(Calendar.DATE, selectedDay);
    	cal.set(Calendar.YEAR, selectedYear);
        cal.set(Calendar.MONTH, selectedMonth);
        // Calendar.HOUR runs from 0 to 11, so the wheel's 12 becomes 0 and AM_PM decides the half
        // of the day: 12:15 with PM gives a quarter past noon, and 12:15 with AM gives 00:15.
        if(selectedHour == 12) {
            cal.set(Calendar.HOUR, 0);
        }
        else {
            cal.set(Calendar.HOUR, selectedHour);
        }
        
    	cal.set(Calendar.MINUTE, selectedMinute);
    	// selectedAmPm is filled by setWheelsToTime and again from the AM/PM wheel in setupWheels
    	// before Done can be tapped, so it is not null here.
    	if(selectedAmPm.equalsIgnoreCase("AM"))
    		cal.set(Calendar.AM_PM, Calendar.AM);
    	else
    		cal.set(Calendar.AM_PM, Calendar.PM);
    	
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
       
        // The fields set on cal are resolved together when before() reads them, so the order of
        // the set calls above does not change the result.
        if(cal.before(cal2)){
        	return "invalide";
        }
        
        Date futureDate = cal.getTime();
		// Locale.US keeps the AM/PM marker and month digits in English, so the string parses back
		// with the same pattern when the picker reopens.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
				
    	return dateFormat.format(futureDate);
    }
	
    /**
     * Supplies the date wheel with 365 consecutive days starting at baseCalendar, one item per
     * day, where index 0 is the base day itself. Each item shows a weekday line and a date line,
     * and both are translated through languageJson when it is present.
     */
    private class CalendarWheelAdapter extends BaseWheelAdapter {
    	Calendar baseCalendar;
        private final int lastOffset;

        private CalendarWheelAdapter(Context context, Calendar baseCalendar) {

            super(context, LayoutIds.date_wheel_item, 0);
            this.baseCalendar = baseCalendar;
            lastOffset = 364;
            setItemTextResource(ResourceIds.date_text);
        }

        
        

        @Override
        public int getItemsCount() {
            // Offsets 0 through 364 from the base day; the dateWheel listener in setupWheels
            // converts a position back to a date by adding the same offset to today.
            return 365;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {


            // Add index days to a copy of the base calendar
            Calendar cal2 = (Calendar) baseCalendar.clone();
            // The clone keeps the shared baseCalendar in place. The offset is the wheel index, so
            // index 1 on a base of Mar 31 shows Apr 1.
            cal2.add(Calendar.DAY_OF_YEAR, index);
         
            View itemView = super.getItem(index, convertView, parent);

            try {
            TextView weekdayText = (TextView) itemView.findViewById(ResourceIds.weekday_text);
            // The first entry shows no weekday because its date line already reads as today.
            if(index == 0){
            	weekdayText.setText("");
            }else {
			// Weekday abbreviation in US English, lowercased and used as the translation key; for
			// example "Mon" looks up "mon".
			DateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
			String dayofWeek = dateFormat.format(cal2.getTime());
			String strDayOfweek = dateFormat.format(cal2.getTime());
			if (languageJson != null) {
					strDayOfweek = languageJson.getString(dayofWeek.toLowerCase());
			}
				weekdayText.setText(strDayOfweek);
			}
           
                
                String formattedDate = null;
                TextView dateText = (TextView) itemView.findViewById(ResourceIds.date_text);

	           	// Without a translation, index 0 reads "Today" and the other items read like "Apr
	           	// 1"; the translated branch below uses the same layout with translated words.
	           	if (languageJson == null) {

                        if (index == 0) {
                        	formattedDate = "Today";
                            dateText.setText(formattedDate);
       } else {
			DateFormat dateFormat2 = new SimpleDateFormat("MMM d", Locale.US);
			formattedDate = dateFormat2.format(cal2.getTime());

			dateText.setText(dateFormat2.format(cal2.getTime()));

	                   
					}

	          } else {
                        if (index == 0) {
                            dateText.setText(languageJson.getString("today"));
                        } else {
                        	DateFormat dateFormat2 = new SimpleDateFormat("MMM d", Locale.US);
					formattedDate = dateFormat2.format(cal2.getTime());

                            if (languageJson != null) {
                            	// The English month abbreviation inside the "MMM d" text is
                            	// swapped for the value under "m_s_" plus the lowercase
                            	// abbreviation; for example "Sep 4" uses the key "m_s_sep".
                            	DateFormat dateFormat3 = new SimpleDateFormat("MMM", Locale.US);
                                String month = languageJson.getString("m_s_" + dateFormat3.format(cal2.getTime()).toLowerCase());
						formattedDate = formattedDate.replace(dateFormat3.format(cal2.getTime()),
								month);
                            }

					dateText.setText(formattedDate);

                        }
               
                }
           
            }
            catch (Exception e1) {
            	 // A missing translation key throws JSONException. The item is still returned,
            	 // with whatever text had been set before the failure.
            	 e1.printStackTrace();

            }
            return itemView;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Empty because getItem writes the date text into the item itself.
            return "";
        }
    }
    
    /**
     * Used for all three text wheels (hours, minutes and AM/PM). It sets a text size of 22, resets
     * the style to normal, and swaps "am" or "pm" for their translations.
     */
    private class AmPmWheelAdapter extends ArrayWheelAdapter {
    	
    	private AmPmWheelAdapter(Context context, String[] items) {
            super(context, items);
            setTextSize(22);
        }
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
           
            return super.getItem(index, convertView, parent);
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);            
            // Resets the style to normal after the base configuration has run, whatever that
            // configuration applied.
            view.setTypeface(null, Typeface.NORMAL);
            if(languageJson != null) {
            	// Only text that equals "am" or "pm", in any case, is translated; hour and minute
            	// numbers pass through unchanged.
            	if(view.getText().toString().equalsIgnoreCase("am")){
            		 try {
 						view.setText(languageJson.getString("am"));
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
            	}
            	if(view.getText().toString().equalsIgnoreCase("pm")){
            		 try {
 						view.setText(languageJson.getString("pm"));
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
            	}
            }

            
        }

    }
	
	/**
	 * Positions the hour, minute, AM/PM and date wheels on selectedDate, or on a moment a few
	 * minutes from now when no date is set. It also fills selectedDay, selectedMonth,
	 * selectedWeekday and selectedYear from the matching day. It needs setupWheels to have loaded
	 * hourValues, minutes and ampmValues and attached the adapters.
	 */
	private void setWheelsToTime(){
		Calendar cal = Calendar.getInstance();
		if(selectedDate != null)
			cal.setTime(selectedDate);
		else
			cal.add(Calendar.MINUTE, 5);
        // Calendar.HOUR gives 0 to 11; the loop below moves the hour wheel only when some
        // hourValues entry parses to the same number, and otherwise the wheel keeps its position.
        selectedHour = cal.get(Calendar.HOUR);
        // Adding 5 can take the value past the largest entry in minutes; for example 58 + 5 = 63,
        // and the first check in the loop then selects the last minute entry.
        selectedMinute = cal.get(Calendar.MINUTE) + 5;
		selectedAmPm = cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" :"PM";
		
        for(int j = 0; j < hourValues.length; j++){
        	// Integer.valueOf parses each resource string, so every entry has to be a plain number
        	// or this line throws NumberFormatException.
        	if(selectedHour == Integer.valueOf(hourValues[j])) {
        		hourWheel.setCurrentItem(j);
        		break;
        	}
        }
        
        for(int j = 0; j < minutes.length; j++){
        	if(selectedMinute > Integer.valueOf(minutes[minutes.length - 1] )) {
        		minuteWheel.setCurrentItem(minutes.length - 1);

        		break;
        	}else if(selectedMinute == Integer.valueOf(minutes[j])) {
        		minuteWheel.setCurrentItem(j-1);
        	
        		break;
        	}
			else if(selectedMinute < Integer.valueOf(minutes[j])) {
				minuteWheel.setCurrentItem(j-1);

				break;
			}
        }
       
        // Matches the AM or PM marker case-insensitively against the resource entries and selects
        // the first match.
        for(int j = 0; j < ampmValues.length; j++){
        	if(selectedAmPm.equalsIgnoreCase(ampmValues[j])) {
        		ampmWheel.setCurrentItem(j);
        		break;
        	}
        }
        // The day search uses its own calendar, again 5 minutes after selectedDate or now, so a
        // time just before midnight lands on the next day: at 23:57 the search looks for tomorrow.
        Calendar selectedCal = Calendar.getInstance();
		if(selectedDate != null)
			selectedCal.setTime(selectedDate);
		
		selectedCal.add(Calendar.MINUTE, 5);
		
		Calendar cal2 = Calendar.getInstance();
		// Walks forward from today one day at a time, matching only the day of month and the
		// month, and stops at the first hit. The year is taken from cal2, so with today Nov 20 and
		// a selected Jan 5, selectedYear becomes next year. If no day matches, the wheel and the
		// day fields are left unchanged.
		for(int j = 0; j <= 365; j++){
			if(cal2.get(Calendar.DAY_OF_MONTH) == selectedCal.get(Calendar.DAY_OF_MONTH) && 
					cal2.get(Calendar.MONTH) == selectedCal.get(Calendar.MONTH)){
				dateWheel.setCurrentItem(j);
				selectedMonth = cal2.get(Calendar.MONTH);
				selectedDay = cal2.get(Calendar.DAY_OF_MONTH);
				selectedWeekday = cal2.get(Calendar.DAY_OF_WEEK) - 1;
				selectedYear = cal2.get(Calendar.YEAR);
				break;
			}
			cal2.add(Calendar.DATE, 1);	
		}
	}
	
	/**
	 * Loads the wheel value arrays, attaches the four adapters, positions the wheels and then
	 * registers change listeners that copy each new position into the selected* fields. The
	 * listeners are added after positioning, so the starting values come from the explicit reads
	 * below and not from a listener.
	 */
	private void setupWheels() {

		Calendar cal = Calendar.getInstance();
		prefs = NoshListDatabaseHelper.getPreferences(this);
		minutes = getResources().getStringArray(ArrayRes.minutes);
		ampmValues = getResources().getStringArray(ArrayRes.am_pm);
		hourValues = getResources().getStringArray(ArrayRes.hours);

		// The date adapter receives the current moment as its base, so index 0 is today and each
		// later index adds one day.
		dateWheel.setViewAdapter(new CalendarWheelAdapter(this, cal));
		
		hourWheel.setViewAdapter(new AmPmWheelAdapter(this, hourValues));
	
		minuteWheel.setViewAdapter(new AmPmWheelAdapter(this, minutes));
	
		ampmWheel.setViewAdapter(new AmPmWheelAdapter(this, ampmValues));
		

		// Seeds selectedDay with today's date; setWheelsToTime then overwrites it when it finds
		// the matching day.
		selectedDay = Calendar.getInstance().get(Calendar.DATE);
		setWheelsToTime();		

		
		// Reads back what the wheels actually show, so getSelectedDateTime uses the displayed
		// entries even when setWheelsToTime found no exact match for its computed hour or minute.
		selectedMinute = Integer.valueOf(minutes[minuteWheel.getCurrentItem()]);
		selectedHour = Integer.valueOf(hourValues[hourWheel.getCurrentItem()]);
		selectedAmPm = ampmValues[ampmWheel.getCurrentItem()];

		OnWheelChangedListener hourWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				selectedHour = Integer.valueOf(hourValues[newValue]);
				
			}
	
		};
		
		OnWheelChangedListener minuteWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				selectedMinute = Integer.valueOf(minutes[newValue]);
			}
	
		};
		
		OnWheelChangedListener ampmWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				selectedAmPm = ampmValues[newValue];
			}
	
		};
		
		// Turns a date wheel position back into a date by adding the index to today, which matches
		// the offsets used by CalendarWheelAdapter.
		OnWheelChangedListener dateWheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				Calendar cal2 = Calendar.getInstance();
				// adds days, so the year moves forward past Dec 31
				cal2.add(Calendar.DAY_OF_YEAR, newValue);
				
				
				// Example: today is Dec 30 and newValue is 3. Adding gives Jan 2 of next year.
				selectedWeekday = cal2.get(Calendar.DAY_OF_WEEK);
				
				selectedWeekday = selectedWeekday - 1; // set from 0-6

				selectedDay = cal2.get(Calendar.DAY_OF_MONTH);
				selectedMonth = cal2.get(Calendar.MONTH);
				selectedYear = cal2.get(Calendar.YEAR);

			}

		};
		
		hourWheel.addChangingListener(hourWheelListener);
		minuteWheel.addChangingListener(minuteWheelListener);
		ampmWheel.addChangingListener(ampmWheelListener);
		dateWheel.addChangingListener(dateWheelListener);	
    }
	
	/**
	 * Opens a new date-and-time picker dialog whose Done button writes the chosen future moment
	 * into dateEdit. The picker starts from the date already in dateEdit when that text parses,
	 * and from a few minutes after now when the field is empty. The dialog here is a local one and
	 * is separate from the add-party dialog field.
	 */
	final void showDatePicker(final EditText dateEdit) {
	   	final Dialog dialog = new Dialog(KioskMode.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutIds.date_picker_dialog);
		Typeface tf;
		// When setcustom_font is "no", a system typeface is created from the lowercased FONT name.
		// Otherwise a bundled file under assets/fonts is loaded: Times New Roman, Courier, or
		// Arial for any other name. showConfirmation, applyStyles and refreshDisplay choose the
		// font in the same way.
		if(prefs.getString("setcustom_font", "no").equalsIgnoreCase("no")){
			tf =  Typeface.create(prefs.getString("FONT", "Arial").toLowerCase(), Typeface.NORMAL);
		}
		else{
			Context context = getApplicationContext();
			
			AssetManager assetManager = context.getAssets();	
			
			
			final String mFontBold = prefs.getString("FONT", "Arial");	
			
			if(mFontBold.equalsIgnoreCase("times new roman"))
				tf =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "TimesNewRoman.ttf"));
			else if(mFontBold.equalsIgnoreCase("courier"))	
				tf =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Courier.ttf"));
			else
				tf =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Arial.ttf"));
		}
		
		
		TextView titleText = (TextView) dialog.findViewById(ResourceIds.title_text);
		titleText.setTypeface(tf);		
		TextView doneView = (TextView) dialog.findViewById(ResourceIds.done_text);
		doneView.setTypeface(tf);
		
		if(languageJson != null) {
			try {				
				titleText.setText(languageJson.getString("sel_date"));
				doneView.setText(languageJson.getString("done"));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// The wheel fields are re-pointed at this dialog's views before setupWheels runs, because
		// setupWheels configures whatever views these fields reference.
		dateWheel = (WheelView) dialog.findViewById(ResourceIds.date_wheel);
		hourWheel = (WheelView) dialog.findViewById(ResourceIds.hour_wheel);
		minuteWheel = (WheelView) dialog.findViewById(ResourceIds.minute_wheel);
		ampmWheel =  (WheelView) dialog.findViewById(ResourceIds.ampm_wheel);

		 // The text is parsed with getSelectedDateTime's own pattern. If it does not parse,
		 // selectedDate keeps its previous value, because the exception is only printed.
		 if(!dateEdit.getText().toString().isEmpty()){
			 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
			 try {
				 selectedDate = dateFormat.parse(dateEdit.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else {
			selectedDate = null;
		}
		setupWheels();
					
		doneView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// A past time keeps the dialog open and shows a message, translated when possible;
				// if the translation key is missing, no message appears.
				if(!getSelectedDateTime().equalsIgnoreCase("invalide")){
					dateEdit.setText(getSelectedDateTime());
					dialog.dismiss();
				}else{
					if(languageJson != null) { 
						try {
							NoshUtils.showMessage(languageJson.getString("sel_future_time"), KioskMode.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else
						NoshUtils.showMessage("Select a future time", KioskMode.this);
				}
			}	
		});

		TextView closeView = (TextView) dialog.findViewById(ResourceIds.cancel_text);
		closeView.setTypeface(tf);	

		closeView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				}	
			});		
		if(languageJson != null) {
			try {				
				closeView.setText(languageJson.getString("cancel"));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// Outside touches are ignored; the dialog's buttons close it only through Done with a
		// future time or through Cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	/**
	 * Returns true for an empty number and for the listed test number, and false for a number that
	 * could not be parsed. Otherwise the result of phoneUtil.isValidNumber on the parsed number
	 * decides, after the country-code check when several codes exist.
	 */
	final boolean isPhoneAllowed(int areaCodeCount, String phone, String areaCode, String[] areaCodes){

		// A PhoneNumberUtil is created for each call from this activity's context.
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
		Phonenumber.PhoneNumber phoneNumber =null;
		String nationalNumber = "";
		
		// With at most one country code, the "areaCode " prefix and every non-digit are removed
		// from phone. A result with no digits is accepted; otherwise the digits are parsed with
		// "+" and areaCode in front.
		if(areaCodeCount <= 1){
	
		try {
			nationalNumber = phone.replace(areaCode + " ", "").replaceAll("[^\\d]", "" );
			
			if(nationalNumber.isEmpty())
				return true;
			
			// The empty default region is passed because the number already carries its country
			// code after the "+".
			phoneNumber = phoneUtil.parse("+"+areaCode+nationalNumber, "");		
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		}
		
		// this test number is always accepted
		if(phone.trim().contains("5550100123") || phone.trim().contains("5550100123"))
			return true;

		
		// With several codes, phone is parsed as typed after "+" and areaCode, and the country
		// code is read back from the international form between "+" and the first space; for
		// example "+44 20 ..." gives "44". That code has to be one of areaCodes. A parse or format
		// failure leaves the read-back code empty for this check.
		if(areaCodeCount > 1){
		 if(phone.trim().isEmpty()) {			
			return true;
		}else {		
			String areaCode2 = "";
			try {
				phoneNumber = phoneUtil.parse("+"+areaCode+phone, "");
				String numberE164Format = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);			
				areaCode2 = numberE164Format.substring(1, numberE164Format.indexOf(" "));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!Arrays.asList(areaCodes).contains(areaCode2)){
				return false;
			}
		}	
		}
		

		// No parsed number, e.g. after a parse exception, is refused.
		if(phoneNumber == null){
			return false;
		}				
		// isValidNumber checks the parsed number against the library's length and prefix rules for
		// the region of its country code.
		return phoneUtil.isValidNumber(phoneNumber);			
	}
	
	/**
	 * Shows the thank-you or request-sent message after a submission and places the confirmation
	 * HTML around the main area or the list. After 8 seconds it hides the message and reruns
	 * refreshDisplay. When add is true the waitlist wording is used, otherwise the request
	 * wording.
	 */
	final void showConfirmation(boolean add){
    	TextView name ;
    	
    	// Display type 8 shows the message in a separate text view above the list, colored with
    	// the border color; the other types use the text inside the confirmation overlay.
    	if(prefs.getInt("display_type", 1) == 8){
			name  = (TextView) findViewById(ResourceIds.list_confirm_text);
			name.setVisibility(View.VISIBLE);
			name.setTextColor(Color.parseColor("#" + prefs.getString("color_borders", "cccccc")));
		} else {
			name=  (TextView) findViewById(ResourceIds.confirm_text);
		}
    
		Typeface tf1 ;
		if(prefs.getString("setcustom_font", "no").equalsIgnoreCase("no")){
			tf1 =  Typeface.create(prefs.getString("FONT", "Arial").toLowerCase(), Typeface.NORMAL);
		}
		else{
			Context context = getApplicationContext();
			
			AssetManager assetManager = context.getAssets();	
			
			
			final String mFontBold = prefs.getString("FONT", "Arial");	
			
			if(mFontBold.equalsIgnoreCase("times new roman"))
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "TimesNewRoman.ttf"));
			else if(mFontBold.equalsIgnoreCase("courier"))	
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Courier.ttf"));
			else
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Arial.ttf"));
		}	
		name.setTypeface(tf1);
 
    	
    	String customConfirmMessage = prefs.getString("custom_confirm_message", "");
    	
    	// A non-empty custom_confirm_message overrides both wordings and the translations; the
    	// checks below apply only when it is empty.
    	if(customConfirmMessage == null || customConfirmMessage.isEmpty()){
    		
    		if(languageJson != null) {
				if(add) {
					try {
						// The "[place_name]" marker in the translated text is replaced with the
						// placeName preference.
						name.setText(languageJson.getString("thankyou_welcome_place").replace("[place_name]", prefs.getString("placeName", "")));
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				else {
					try {
						name.setText(languageJson.getString("widget_reservation_msg_request"));
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
    		else{
    			if(add)
    				name.setText("Thank you! Welcome to " + prefs.getString("placeName", ""));					
    			else
    				name.setText("Your request has been sent. If you provided a phone number you should receive a confirmation text when your request is confirmed.");
    			
    		}
    		
    	}
    	else{
    		try {
				 name.setText(customConfirmMessage); 
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
	    	final RelativeLayout confirmationLayout = (RelativeLayout) findViewById(ResourceIds.confirmation_layout);
	    	// Outside list mode, the confirmation overlay is given the main area's current
	    	// on-screen size, which is 0 by 0 if the main area has not been laid out yet.
	    	if(prefs.getInt("display_type", 1) != 8){
		    	confirmationLayout.setVisibility(View.VISIBLE);
		    	
		    	
				GradientDrawable border = new GradientDrawable();
				border.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff"))); 
		        border.setCornerRadius(10); 
		        border.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc"))); 
		        
		        ViewGroup.LayoutParams params = confirmationLayout.getLayoutParams();
		       
		        params.height = mainArea.getHeight();
		        params.width = mainArea.getWidth();

		        //Adding the border to layout. 
		        confirmationLayout.setLayoutParams(params);
		        confirmationLayout.setBackground(border); 
	    	}
	    	
	  
	    	
	    	WebView wb = (WebView) findViewById(ResourceIds.widget_web_view);
	    
	   		wb.setBackgroundColor(0x00000000); 
	   		// loadData renders the stored confirmation_html as a page; an empty preference shows
	   		// an empty page.
	   		wb.loadData(prefs.getString("confirmation_html", ""), "text/html", "UTF-8");
	   		wb.setVisibility(View.VISIBLE);

	   		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) wb.getLayoutParams();
	   		String position = prefs.getString("confirmation_html_position", "bottom");
	   		
	   		// addRule with 0 removes a rule, so these four calls clear any placement left by an
	   		// earlier call before the chosen position is applied. The -1 used below is
	   		// RelativeLayout.TRUE.
	   		params2.addRule(RelativeLayout.BELOW, 0);
	   		params2.addRule(RelativeLayout.ABOVE, 0);
	   		params2.addRule(RelativeLayout.RIGHT_OF, 0);
	   		params2.addRule(RelativeLayout.LEFT_OF, 0);
	   		// For "top", the HTML sits between the top bar and the anchor, which is the list in
	   		// mode 8 and the main area otherwise. "left" and "right" place it beside the anchor
	   		// and push the anchor to the opposite parent edge. Any other value, including the
	   		// default "bottom", puts it below the anchor.
	   		if(position.equalsIgnoreCase("top")){
	   			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) confirmationLayout.getLayoutParams();
	   			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	   			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
	   			
	   			if(prefs.getInt("display_type", 1) == 8){
	   				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				       
	   				params2.addRule(RelativeLayout.BELOW, ((RelativeLayout)findViewById(ResourceIds.top_bar)).getId());
	   				params2.addRule(RelativeLayout.ABOVE, listLayout.getId());
	   			}else{
		   			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					       
		   			params2.addRule(RelativeLayout.BELOW, ((RelativeLayout)findViewById(ResourceIds.top_bar)).getId());
		   			params2.addRule(RelativeLayout.ABOVE, mainArea.getId());
	   			}
				
	   			params2.setMargins(20,0,0,20);
	   		}else if(position.equalsIgnoreCase("left")){
				
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) confirmationLayout.getLayoutParams();
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
				params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				
				if(prefs.getInt("display_type", 1) == 8){
	   				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, - 1);
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				       
	   				params2.addRule(RelativeLayout.LEFT_OF, listLayout.getId());
	   			}else{
		   			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, - 1);
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				       
		   			params2.addRule(RelativeLayout.LEFT_OF, mainArea.getId());
	   			}
                params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);
	   			params2.setMargins(10,135,10,0);
			
	   		}else if(position.equalsIgnoreCase("right")){
	   			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) confirmationLayout.getLayoutParams();
	   			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	   			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
	   			
	   			if(prefs.getInt("display_type", 1) == 8){
	   				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	   				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				       
	   				params2.addRule(RelativeLayout.RIGHT_OF, listLayout.getId());
	   			}else{
		   			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		   			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				       
		   			params2.addRule(RelativeLayout.RIGHT_OF, mainArea.getId());
	   			}
	   			
	   			params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);
	   			params2.setMargins(10,135,10,0);
			}else {
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) confirmationLayout.getLayoutParams();
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				if(prefs.getInt("display_type", 1) == 8){
					RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
					params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

					params2.addRule(RelativeLayout.BELOW, listLayout.getId());
				}else{
					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
					params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

					params2.addRule(RelativeLayout.BELOW, mainArea.getId());
				}

				params2.setMargins(0,15,0,0);
			}
	    	
	    	// timer for 8 s
    		Handler handler = new Handler();
    		// The Handler is created on the UI thread, so the delayed Runnable runs there too. It
    		// hides the overlay, and in mode 8 also the message, then calls refreshDisplay to
    		// rebuild the screen from current data.
    		handler.postDelayed(new Runnable() {
    			public void run() {
    				confirmationLayout.setVisibility(View.GONE);
	            	if(prefs.getInt("display_type", 1) == 8){
	    				 name.setVisibility(View.GONE);
	    			}
	            	refreshDisplay();
    			}
    		}, 8000L);

    }
	
	/**
	 * Lets the user pick several saved notes from a popup and appends them to notesEdit. The notes
	 * come from NoteDatabase, ordered case-insensitively by their text.
	 */
	final void showNotesPopup(View v) {
		// selected keeps the notes in tap order and holds each note at most once, because a second
		// tap on the same note removes it again.
		final ArrayList selected = new ArrayList();
		final ArrayList names2 = new ArrayList();
		
		NoteDatabase noteData = new NoteDatabase(this);
		ArrayList listData = noteData.getNotes("NOTE COLLATE NOCASE ASC");
		
		for (int i = 0; i < listData.size(); i++) {
			PlaceNote note =(PlaceNote) listData.get(i);
			
			names2.add(note.getNote());		
		}
	
		// The adapter shows names2, and the click positions below index the same list.
		OptionListAdapter listAdapter = new OptionListAdapter(this ,names2, -1, "");
	    final ListPopup popup = ListPopup.create(this, LayoutIds.list_popup, 0, "down_arrow");
	    popup.listView.setAdapter(listAdapter);
	    popup.configure(NoshUtils.getTranslation("quick_notes", this), 310, 0, false);
	   
		
		TextView clearView = (TextView) popup.contentView.findViewById(ResourceIds.clear_text);
		if(clearView != null)
			clearView.setVisibility(View.GONE);
		
		final TextView doneView = (TextView) popup.contentView.findViewById(ResourceIds.popup_done_text);
		if(doneView != null){
			doneView.setVisibility(View.VISIBLE);
			doneView.setText(NoshUtils.getTranslation("action_done", this));
		}
	      
	    popup.show(v);
	        
	    // popup.release runs on every dismissal, whether the popup closes through Done or in any
	    // other way.
	    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	  		@Override
	  		public void onDismiss() {
	  			popup.release();
	  		}
	  	});
	  		
		  	popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView parent, View view, int position, long id) {
		        	
		        	String tableObj = (String) names2.get(position);	        	
		        	final ImageView checkView = (ImageView) view.findViewById(ResourceIds.optionIcon);
		        	
		        	// The check icon and the selected list are toggled together, so the icon shows
		        	// whether the note will be appended.
		        	if(selected.contains(tableObj)){
		        		checkView.setVisibility(View.INVISIBLE);
		        		selected.remove(tableObj);
		        	}else{
		        		checkView.setVisibility(View.VISIBLE);		        
		        		selected.add(tableObj);
		        	}
		        	
		        }
		     });
		  	if(doneView != null){
				doneView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {				
						
						// Example: with notes already "Birthday" and picks "Window" then "Quiet",
						// the field becomes "Birthday, Window, Quiet". With nothing selected the
						// join is empty, and a non-empty field gains a trailing ", ".
						String selTables = TextUtils.join(", ", selected);
						
						if(notesEdit.getText().toString().isEmpty())
							notesEdit.setText(selTables);
						else {
							notesEdit.setText(notesEdit.getText().toString() + ", " + selTables);
						}
						popup.dismiss();
					}				
				});	
		  	}
	}
	
	/**
	 * Shows the assignment choices stored as a JSON array in the tablenumbers preference, in
	 * natural sort order. The tapped choice is written into assignmentEdit and saved in the
	 * user_sel_res preference.
	 */
	final void showAssignmentPopup(View v) {
		assignments = new ArrayList();
		
		String assignments2 = prefs.getString("tablenumbers", "").trim();
		JSONArray json = null;
		
		// An empty or unparsable preference leaves json null, and that null is what
		// parseStringArray receives.
		if (assignments2.length() > 0) {
			try {
				json = new JSONArray(assignments2);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.assignments = NoshUtils.parseStringArray(this, json);
		// Natural order puts numbers inside names in numeric order, so "T2" comes before "T10".
		Collections.sort(assignments, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {	
				return  compareNatural(o1, o2);
			}
		});

		String displayLabel = "";
		
		// The popup title follows label_assignment: translations for "Assignments", "Tables" and
		// "Staff", the custom label text for "custom", and an empty title for any other value.
		if(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments"))
			displayLabel = NoshUtils.getTranslation("waitlist_header_assign", this);
		else if(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables"))
			displayLabel = NoshUtils.getTranslation("tables_option", this);
		else if(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Staff"))
			displayLabel = NoshUtils.getTranslation("staff_option", this);
		else if(prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("custom"))
			displayLabel = prefs.getString("label_custom_assignment", "Assignments");
	
		OptionListAdapter listAdapter = new OptionListAdapter(this ,assignments, -1, "");
	    final ListPopup popup = ListPopup.create(this, LayoutIds.list_popup, 0, "down_arrow");
	    popup.listView.setAdapter(listAdapter);
	    popup.configure(displayLabel, 550, 0, false);
	    popup.show(v);
	        
	    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	  		@Override
	  		public void onDismiss() {
	  			popup.release();
	  		}
	  	});
	  		
		  	popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView parent, View view, int position, long id) {
		        	
		        	// The position indexes this.assignments, the same sorted list that the adapter
		        	// shows.
		        	assignmentEdit.setText((CharSequence) assignments.get(position));
		        	prefs.edit().putString("user_sel_res", (String) assignments.get(position)).apply();
		        	popup.dismiss();
		        }
		     });

	}
	
	 /**
	  * Chunks reach here only when they start with a digit, and nextChunk makes them all digits.
	  * Runs of any length compare by value, e.g. "99999999999" after "100".
	  */
	 private static int compareNumeric(String o1, String o2) {
        return new BigInteger(o1).compareTo(new BigInteger(o2));
	 }
	 
	 /**
	  * Uses the Collator of the default locale, so letters are ordered by that locale's rules
	  * rather than by char code.
	  */
	 private static int compareCollated(String o1, String o2) {
		 return Collator.getInstance().compare(o1, o2);
	 }
	  
	 /**
	  * Orders strings so that digit runs compare by numeric value, for example "T2" before "T10".
	  * Blank or null strings sort before non-blank ones, and two blank or null strings compare as
	  * equal. Both sides are trimmed, cut into chunks by nextChunk and compared chunk by chunk:
	  * numerically when both chunks are digits, by collation otherwise.
	  */
	 private static int compareNatural(String o1, String o2) {
		// handle null and empty strings
		if((o1 == null || o1.trim().isEmpty()) && (o2 != null && !o2.trim().isEmpty())){
			return -1;
		}	
		else if((o2 == null || o2.trim().isEmpty()) && (o1 != null && !o1.trim().isEmpty())){
			return 1;
		}
		
		else if((o1 != null && !o1.trim().isEmpty()) && (o2 != null && !o2.trim().isEmpty())){
			
			o1 = o1.trim();
			o2 = o2.trim();
		for (int i1 = 0, i2 = 0; i1 < o1.length() && i2 < o2.length();) {
	        String s1 = nextChunk(o1, i1);
	        i1 += s1.length();
	 
	        String s2 = nextChunk(o2, i2);
	        i2 += s2.length();
	 
	        int result;
	 
	        // Mixed chunks, such as "5" against "B", are compared by collation.
	        if(Character.isDigit(s1.charAt(0)) && Character.isDigit(s2.charAt(0))){
	        	result = compareNumeric(s1, s2);
	      } else {
	        	result = compareCollated(s1, s2);
	      }
	      if (result != 0) return result;
	    }
	    // When every chunk matched up to the end of the shorter string, the shorter trimmed string
	    // comes first. So "A1" comes before "A1B", and "A1" comes before "A01" because "1" and
	    // "01" have equal value but "A01" is longer.
	    return Integer.signum(o1.length() - o2.length());
		}		
		return 0;
	  }
	  
	/**
	 * Returns the longest digit run starting at index, or the single character at index when it is
	 * not a digit; index has to be below the string length. Example: "Table12A" from index 5 gives
	 * "12".
	 */
	private static String nextChunk(String string, int index) {
	    StringBuilder chunk = new StringBuilder();
	 
	    if (Character.isDigit(string.charAt(index))) {
	      while (index < string.length()
	                      && Character.isDigit(string.charAt(index))) {
	            chunk.append(string.charAt(index));
	            ++index;
	        }
	    } else {
	        chunk.append(string.charAt(index));
	        ++index;
	    }
	    return chunk.toString();
	}

	/**
	 * Converts "H:mm" text to minutes after midnight; for example "9:30" gives 570 and "17:05"
	 * gives 1025. Text without a colon, or with parts that are not numbers, throws.
	 */
	private static int minutesOfDay(String hourMinute) {
		String[] parts = hourMinute.trim().split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	/**
	 * Returns an error message for the selected moment, or an empty string when the moment is
	 * allowed. The day's status comes from BusinessHoursRepository for weekday 0 (Sunday) to 6:
	 * "Closed" rejects, "Specific_Hours" requires the time to fall inside at least one hour entry,
	 * and any other status accepts.
	 */
	final String validateBusinessHours(Date selectedDate){
		Calendar cal = new GregorianCalendar();
		cal.setTime(selectedDate);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
       	dayOfWeek = dayOfWeek - 1; // set from 0-6
       	
		BusinessHoursRepository data = new BusinessHoursRepository(this);
		
    	String availabilityStatus = data.getDayStatus(dayOfWeek);
    	ArrayList dayHours;
    	
    	boolean validTime = false;
    	
    	if(availabilityStatus.equalsIgnoreCase("Closed"))
			return "Business is closed on the selected Day";
    	
    	
		else if(availabilityStatus.equalsIgnoreCase("Specific_Hours")) {
			dayHours = data.getHourEntries(dayOfWeek);
			// Any entry that matches sets validTime, and later entries cannot clear it again; a
			// day with no entries rejects every time.
			for(int i = 0; i < dayHours.size();i++) {
       			String hourEntry = (String) dayHours.get(i);
       			// Each entry is split on "-". Indexes 0 and 1 are always read, so entries need
       			// at least two parts.
       			String[] hourEntryArry = hourEntry.split("-");
       			String hourValue1 = hourEntryArry[0];
       			String hourValue2 = hourEntryArry[1];
       			// The 24-hour pattern makes a 5:30 PM selection read "17:30", which matches the
       			// H:mm form that minutesOfDay expects.
       			DateFormat df = new SimpleDateFormat("H:mm", Locale.US);
       			String reportDate = df.format(selectedDate);

       			// Times are compared as minutes of the day from "H:mm" form against the entry's
       			// bounds, inclusive at both ends.
       			if(minutesOfDay(reportDate) >= minutesOfDay(hourValue1) && minutesOfDay(reportDate) <= minutesOfDay(hourValue2)){
       				validTime = true;
       			}

       		}
			// Example: with the entry "9:00-17:30", a time of 17:30 (1050 minutes) is accepted and
			// 17:31 is rejected.
			if(!validTime){
				return "Selected time is outside business hours";
			}
		}else {
			return "";
		}
		return "";
	}
	
	
	/**
	 * Checks a party of partySize against the day and time capacity limits stored for the weekday;
	 * a limit of -1 switches that check off. It returns a message naming the problem, or an empty
	 * string when there is room. A day problem is reported ahead of a time problem.
	 */
	final String checkAvailability(Date selectedDate, int partySize){
		Calendar cal = new GregorianCalendar();
		cal.setTime(selectedDate);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
       	dayOfWeek = dayOfWeek - 1; // set from 0-6
       	
		BusinessHoursRepository data = new BusinessHoursRepository(this);
		PartyDatabase partyData = new PartyDatabase(this);
		

		int MaxGroupsDay = data.getMgd(dayOfWeek);
		int MaxPeopleDay = data.getMpd(dayOfWeek);
		int MaxGroupsHour = data.getMgh(dayOfWeek);
		int MaxPeopleHour = data.getMph(dayOfWeek);

		HashMap valueCounts;

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
		String reportDate = dateFormat.format(selectedDate);
		String timeText = timeFormat.format(selectedDate);

		boolean noDayAvailability = false;
		boolean noTimeAvailability = false;

		if(MaxGroupsDay > -1  || MaxPeopleDay > -1){
			// getDayCounts has to return Integer values under "groups" and "people"; a missing key
			// unboxes null and throws.
			valueCounts = partyData.getDayCounts(reportDate);
			// The group limit counts the new party as one more group, so the day is full once the
			// existing groups reach the limit: a limit of 10 with 10 groups booked rejects.
			if((MaxGroupsDay > -1) && (((Integer)valueCounts.get("groups")) >= MaxGroupsDay)){
				noDayAvailability = true;
			}
			// The people limit adds the party size: a limit of 20 with 18 booked rejects a party
			// of 3 (21) and accepts a party of 2 (exactly 20).
			if((MaxPeopleDay > -1) && (((Integer) valueCounts.get("people")) + partySize > MaxPeopleDay)){
				noDayAvailability = true;
			}
		}

		if(MaxGroupsHour > -1  || MaxPeopleHour > -1){
			// The time limits apply the same two rules to the counts that getDurationCounts
			// returns for selectedDate.
			valueCounts = partyData.getDurationCounts(selectedDate);
			if(((MaxGroupsHour > -1) && (((Integer) valueCounts.get("groups")) >= MaxGroupsHour))){
				noTimeAvailability = true;
			}
			if(((MaxPeopleHour > -1 && ( ((Integer) valueCounts.get("people")) + partySize > MaxPeopleHour)))){
				noTimeAvailability = true;
			}
		}

		if(noDayAvailability)
			return "Sorry, there is no availability for that day";

		// timeText uses "h:mm a", so the message reads like "Sorry, 6:30 PM is not available".
		if(noTimeAvailability)
			return "Sorry, " + timeText + " is not available";
		return "";
	}
	
	/**
	 * Restyles the whole kiosk screen from the current preferences and data without touching any
	 * click listener; the broadcast receiver calls it when new server data arrives. It picks the
	 * font, colors the main area, title and subtext bars, and switches to the public list for
	 * display type 8. It then labels the join and appointment actions, fills the subtext for the
	 * display type, places the hosted widget HTML and configures the add-party form fields.
	 */
	private void applyStyles() {
		Typeface tf1 ;

		
		if(prefs.getString("setcustom_font", "no").equalsIgnoreCase("no")){
		tf1 =  Typeface.create(prefs.getString("FONT", "Arial").toLowerCase(), Typeface.NORMAL);
		}
		else{
			Context context = getApplicationContext();
			
			AssetManager assetManager = context.getAssets();	
			
			
			final String mFontBold = prefs.getString("FONT", "Arial");	
			
			if(mFontBold.equalsIgnoreCase("times new roman"))
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "TimesNewRoman.ttf"));
			else if(mFontBold.equalsIgnoreCase("courier"))	
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Courier.ttf"));
			else
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Arial.ttf"));
				
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff"))); 
	        border.setCornerRadius(10); 
	        border.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc"))); 
	       
	        mainArea.setBackground(border);        
	      
		}
		
		waitlistData = new PartyDatabase(this);
		
		String pcode = prefs.getString("main_area_code", "1");
		// all_area_codes is comma separated, and its count decides whether the area code field
		// appears; for example "1,44" gives 2.
		String[] allCodes = prefs.getString("all_area_codes", "1").split(",");
		
		String planName = prefs.getString("plan_name", "us");
		int areaCodeCount = allCodes.length;
		
		// The screen is first reset to the summary layout; display type 8 switches it to the list
		// further down.
		mainArea.setVisibility(View.VISIBLE);
		widgetWebView.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		
		GradientDrawable border = new GradientDrawable();
		// Color preferences hold hex digits without "#", such as "cccccc"; a value that
		// Color.parseColor cannot read throws IllegalArgumentException.
		border.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff"))); 
        border.setCornerRadius(10); 
        border.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
       
        mainArea.setBackground(border);
        
        if(rowsLayout != null){
        	rowsLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_rows", "ffffff")));
        }
       
        
        titleLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
        subtextLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));        
        
        waitlistTitleView.setTypeface(tf1);
        waitlistTitleView.setText(prefs.getString("waitlist_display", "Waitlist"));
        waitlistTitleView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));
        
        subtextView.setTypeface(tf1);
        subtextView.setTextColor(Color.parseColor("#" +  prefs.getString("color_subtext", "999999")));
        
        if(prefs.getInt("display_type", 1) == 8){
        	 // PUBLIC_TIME_DISPLAY_TYPE chooses the default time header text, which a non-empty
        	 // translation replaces; hide_time hides the column. The custom_text header option
        	 // then overrides the text with PUBLIC_HEADER_LABEL_TIME, and the icons option swaps
        	 // the text for an icon.
        	 String timeDisplayType = prefs.getString("PUBLIC_TIME_DISPLAY_TYPE", "waiting_time");
        	 String label_time = "";
        	 
        	 String label = "Group Size";
        	 String customerType = prefs.getString("customer_type", "groups");

			timeHeaderView.setVisibility(View.VISIBLE);
			sizeHeaderView.setVisibility(View.VISIBLE);
				
			if(timeDisplayType.equalsIgnoreCase("waiting_time")){
				label_time =  "Time Waited";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_waiting_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_waiting_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("remainging_time")){
				label_time = "Time Remaining";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_remaining_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_remaining_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("time_added")){
				label_time = "Time Added";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_added_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_added_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("hide_time")){
				timeHeaderView.setVisibility(View.GONE);
			} 
				
			// custom_text sets the label even under hide_time, but the header view stays hidden in
			// that case.
			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label_time =  prefs.getString("PUBLIC_HEADER_LABEL_TIME", "Time");
			} 
				
	        timeHeaderView.setText(label_time);
	        timeHeaderView.setTypeface(tf1);
	        timeHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666"))); 
	        timeHeaderView.setPadding(0, 0, 0, 0);
	        // The drawables and padding are reset first, so switching away from icons removes an
	        // icon set by an earlier restyle.
	        timeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	        
	        if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
	        	label_time =  "";
	        	timeHeaderView.setText(label_time);
	        	timeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.time_header_icon, 0, 0);
	        	timeHeaderView.setPadding(0, 7, 0, 0);
	        }
	        
	        label = "Party";			
			if(!NoshUtils.getTranslation("party_header", this).isEmpty()){
				label = NoshUtils.getTranslation("party_header", this);
			}
			
			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label =  prefs.getString("PUBLIC_HEADER_LABEL_NAME", "Name");
			}
			 
			partyHeaderView.setText(label);
			partyHeaderView.setTypeface(tf1);
			partyHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));    
			partyHeaderView.setVisibility(View.VISIBLE);
			partyHeaderView.setPadding(0, 0, 0, 0);
			partyHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
				label =  "";
				partyHeaderView.setText(label);
				partyHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.party_header_icon, 0, 0);
				partyHeaderView.setPadding(0, 7, 0, 0);
	        }
			
			label = "Group Size";			
			if(!NoshUtils.getTranslation("adding_customer_group_size", this).isEmpty()){
				label = NoshUtils.getTranslation("adding_customer_group_size", this);
			}
			
			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label =  prefs.getString("PUBLIC_HEADER_LABEL_SIZE", "Size");
			} 
				
			
			sizeHeaderView.setText(label);
			sizeHeaderView.setTypeface(tf1);
			sizeHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));     
			sizeHeaderView.setVisibility(View.VISIBLE);
			sizeHeaderView.setPadding(0, 0, 0, 0);
			sizeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
				label =  "";
				sizeHeaderView.setText(label);
				sizeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.size_header_icon, 0, 0);
				sizeHeaderView.setPadding(0, 7, 0, 0);
	        }
			
			// Individual customers have no group size, so the size column is hidden for them.
			if(customerType.equalsIgnoreCase("individual"))
				sizeHeaderView.setVisibility(View.GONE);
				
	        mainArea.setVisibility(View.GONE);
	        widgetWebView.setVisibility(View.GONE);
	        listLayout.setVisibility(View.VISIBLE);
	      
	        // The list is refilled in place so that the adapter, which holds this same list, sees
	        // the new entries after notifyDataSetChanged.
	        waitlistItems.clear();
			waitlistItems.addAll(waitlistData.getPublicWaitlistEntries());

			if(waitlistAdapter ==  null){
				waitlistAdapter = new PublicWaitlistAdapter(this, waitlistItems);
				waitlistView.setAdapter(waitlistAdapter);
			}
			else{
				waitlistAdapter.notifyDataSetChanged();
			}
		    
			// With no entries, the empty text replaces the list view.
			if(waitlistItems.size() <= 0) {
				waitlistView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("No one on waitlist");
				emptyView.setTextColor(Color.parseColor("#" +  prefs.getString("color_subtext", "999999")));
				emptyView.setTypeface(tf1);
	
			}else {
				emptyView.setVisibility(View.GONE);
				waitlistView.setVisibility(View.VISIBLE);
				waitlistView.setDivider(new ColorDrawable(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc"))));
				waitlistView.setDividerHeight(1);
			}
	
			GradientDrawable headerBorder = new GradientDrawable();
			headerBorder.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff")));
	        headerBorder.setCornerRadius(7);
	       
	        headerBorder.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
	       
	        headerRowLayout.setBackground(headerBorder);
			listFooterLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
        }
        
        joinWaitlistView.setTypeface(tf1);
        
        // The link color is used as the text color of link-style actions and as the fill color of
        // button-style actions.
        String  linkColor = "#" + prefs.getString("color_linktext", "66cc00");
        joinWaitlistView.setTextColor(Color.parseColor(linkColor));
       
        if(joinWaitlistLinkView != null){
        	joinWaitlistLinkView.setTypeface(tf1);     
        	 joinWaitlistLinkView.setTextColor(Color.parseColor(linkColor));
        }

        if(joinWaitlistView != null){
        	String add = "";
        	if(languageJson != null) {
				    try {
					add = languageJson.getString("join_waitlist");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        	if(add.isEmpty()){
        		add = "Join Waitlist";
        	}
        	
        	// action_waitlist_text, when it is set, overrides both the translation and the English
        	// default.
        	joinWaitlistView.setText(prefs.getString("action_waitlist_text", add));
        		if(joinWaitlistLinkView != null)
        			joinWaitlistLinkView.setText(prefs.getString("action_waitlist_text", add));
        }
        
        // Each restyle starts the action views as full-width plain links. The button style below
        // turns them into padded, wrap-content views filled with the link color, with text in the
        // background color.
        joinWaitlistView.setBackground(null);
        joinWaitlistView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
           
        if(joinWaitlistLinkView != null){
        	joinWaitlistLinkView.setBackground(null);
        	joinWaitlistLinkView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
        
        if(prefs.getString("action_waitlist_type", "link").equalsIgnoreCase("button")){
        	GradientDrawable buttonBorder = new GradientDrawable();
        	buttonBorder.setColor(Color.parseColor(linkColor)); 
       	 	buttonBorder.setCornerRadius(10); 
       	 
       	 	joinWaitlistView.setBackground(buttonBorder);
            joinWaitlistView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff"))); 
            joinWaitlistView.setPadding(10, 5, 10, 5);
            joinWaitlistView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            
            if(joinWaitlistLinkView != null){
            	joinWaitlistLinkView.setBackground(buttonBorder);
            	joinWaitlistLinkView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff"))); 
            	joinWaitlistLinkView.setPadding(10, 5, 10, 5);
            	joinWaitlistLinkView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
        }
        
       
        makeAppointmentView.setTypeface(tf1);
        
        String add ="";
        String schedule = prefs.getString("schedule_type", "appointments");
        // the English label is the default for the prefs text, the translation is set only on the view
        try {
        	if(languageJson != null) {
       
        			if(schedule.equalsIgnoreCase("reservations")) {
        				add = "Make Reservation";
        				makeAppointmentView.setText(languageJson.getString("make_reservation"));
        			}
        			else {
        				add = "Make Appointment";
        				makeAppointmentView.setText(languageJson.getString("make_appointment"));
        			}
        		
			} else {
				if(schedule.equalsIgnoreCase("reservations")) {
    				add = "Make Reservation";
    				makeAppointmentView.setText("Make Reservation");
				}
    			else {
    				add = "Make Appointment";
    				makeAppointmentView.setText("Make Appointment");
    			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
      
        // action_eta_text, when it is set, replaces the text chosen in the block above.
        if(makeAppointmentView != null)
        	makeAppointmentView.setText(prefs.getString("action_eta_text", add));
        
        makeAppointmentView.setTextColor(Color.parseColor(linkColor));
        makeAppointmentView.setBackground(null);
        makeAppointmentView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        
        if(appointmentLinkView != null){
        	appointmentLinkView.setTypeface(tf1);
        	appointmentLinkView.setText(prefs.getString("action_eta_text", add));
        	appointmentLinkView.setTextColor(Color.parseColor(linkColor));
        	appointmentLinkView.setBackground(null);
        	appointmentLinkView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
        
        if(prefs.getString("action_eta_type", "link").equalsIgnoreCase("button")){
        	GradientDrawable buttonBorder = new GradientDrawable();
            buttonBorder.setColor(Color.parseColor(linkColor)); 
            buttonBorder.setCornerRadius(10); 

       	 	makeAppointmentView.setBackground(buttonBorder);
            makeAppointmentView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff"))); 
            makeAppointmentView.setPadding(10, 5, 10, 5);
            makeAppointmentView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            
            if(appointmentLinkView != null){
            	appointmentLinkView.setBackground(buttonBorder);
            	appointmentLinkView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff"))); 
            	appointmentLinkView.setPadding(10, 5, 10, 5);
            	appointmentLinkView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
        }
        
        widgetWebView.setBackgroundColor(0x00000000); 
        // Renders the hosted_widget_html preference in the widget view; its placement is set
        // further down.
        widgetWebView.loadData(prefs.getString("hosted_widget_html", ""), "text/html", "UTF-8");
       
        
		String availabilityType = prefs.getString("public_waitlist_preference", "both");
		
		// "both" shows both actions, "waitlist" shows only the join action and "reservations"
		// shows only the appointment action; any other value leaves their visibility as it is.
		switch (availabilityType) {
		case "both":
				joinWaitlistView.setVisibility(View.VISIBLE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.VISIBLE);
				
				makeAppointmentView.setVisibility(View.VISIBLE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.VISIBLE);
				
				break;
		case "waitlist":
				makeAppointmentView.setVisibility(View.GONE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.GONE);
			
				joinWaitlistView.setVisibility(View.VISIBLE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.VISIBLE);
				break;
		case "reservations":
				joinWaitlistView.setVisibility(View.GONE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.GONE);
				
				makeAppointmentView.setVisibility(View.VISIBLE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.VISIBLE);
			
				break;
		}
		
		int displayType = prefs.getInt("display_type", 1);
		try {
			
			// Chooses the subtext for the display type. For type 1, 3 groups holding 9 people read
			// "3 groups, 9 people waiting".
			switch (displayType){
			
			case 1:  subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int total = waitlistData.getWaitingPartySize();
					int groups = waitlistData.countWaiting();
					String text = groups + " groups, " + total + " people waiting";
					
					if(languageJson != null) {
						text = groups + " " +languageJson.getString("groups") + ", " + total + " " + 
								languageJson.getString("people_waiting");
						// The "no one" text here depends on the people count, while case 9 uses
						// the group count.
						if(total == 0){
							 text = languageJson.getString("no_one_waitlist");	
						}
					}
					else{
						if(total == 0) text ="No one on waitlist";
					}
					subtextView.setText(text);
					break;
					
			case 9:  subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int groups2 = waitlistData.countWaiting();
					String text2 = "";        	
					if(languageJson != null) {
						if(groups2 == 0){
							text2=  languageJson.getString("no_one_waitlist");					
						}else{
			        		// The singular wording is used for exactly one group.
			        		if(groups2 == 1){
			        			text2 = groups2 + " " + languageJson.getString("group_waiting");
			        		}
					        else{ 
					        	text2 = groups2 + " " + languageJson.getString("groups_waiting");
					        }
						} 
					} else {    				
						if(groups2 == 0){
							text2="No one on waitlist";   				
						}else{
			        		if(groups2 == 1){
			        			text2 = groups2 + " Group Waiting";
			        		}
					        else{ 
					        	text2 = groups2 + " Groups Waiting";
					        }    			
						} 
					}        		
					subtextView.setText(text2);    	
					break;     
					
			case 2: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					String waitTime = waitlistData.getWaitlistSummary();
					// The summary is split at " min wait at " to fill [wait_time] and
					// [time_of_day] in the translated wait_at text; for example "15 min wait at
					// 7:30 PM" gives "15" and "7:30 PM". Without that separator, parts[1] throws,
					// the catch below ends the switch, and the subtext keeps its earlier text.
					String[] parts = waitTime.split(" min wait at ");        	
					if(languageJson != null) {
						waitTime = languageJson.getString("wait_at");
						waitTime = waitTime.replace("[wait_time]", parts[0]);
						waitTime = waitTime.replace("[time_of_day]", parts[1]);
						subtextView.setText(waitTime);
					}else{
		        		subtextView.setText(waitlistData.getWaitlistSummary());
					}
					break;
			case  3: subtextView.setVisibility(View.GONE);
					subtextLayout.setVisibility(View.GONE);
					break;
			case  4: 
				subtextView.setVisibility(View.VISIBLE);
				subtextLayout.setVisibility(View.VISIBLE);
				int total2 = waitlistData.getWaitingPartySize();
				String text4 = total2 + " people waiting";
				
				if(languageJson != null) {
					text4 = total2 + " " + languageJson.getString("people_waiting");				
					if(total2 == 0){
						text4 = languageJson.getString("no_one_waitlist");	
					}
				}else{
					if(total2 == 0) text4 ="No one on waitlist";
				}
				subtextView.setText(text4);
				break;
			case  5: 			
				subtextView.setVisibility(View.VISIBLE);
				// Type 5 shows the people count but hides the subtext bar and both actions.
				subtextLayout.setVisibility(View.GONE);	
				makeAppointmentView.setVisibility(View.GONE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.GONE);
			
				joinWaitlistView.setVisibility(View.GONE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.GONE);	
				int total3 = waitlistData.getWaitingPartySize();
				String text5 = total3 + " people waiting";
				
				if(languageJson != null) {
					text5 = total3 + " " + languageJson.getString("people_waiting");				
					if(total3 == 0){
						text5 = languageJson.getString("no_one_waitlist");	
					}
				}else{
					if(total3 == 0) text5 ="No one on waitlist";
				}
				subtextView.setText(text5);
				break;
				
			case 6: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int groups3 = waitlistData.countWaiting();
					int avg = prefs.getInt("average_waittime", 5);
					// The estimate is waiting groups times the average wait: 4 groups at an
					// average of 5 give "Estimated wait: 20 min".
					int estimatedWait = groups3*avg; 
					String text6 = "Estimated wait: " + estimatedWait + " min";
					
					if(languageJson != null) {
						text6 = languageJson.getString("estimated_wait") + ": " + estimatedWait + " " + languageJson.getString("min");
						if(groups3 == 0){
							text6 = languageJson.getString("no_one_waitlist");	
						}
					}else{
						if(groups3 == 0) text6 ="No one on waitlist";
					}
					subtextView.setText(text6);
			
					break;
					
			case 7: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int people = waitlistData.getWaitingPartySize();
					int avg2 = prefs.getInt("average_waittime", 5);
					// Type 7 multiplies by people instead of groups: 10 people at an average of 5
					// give 50 minutes.
					int estimatedWait2 = people * avg2; 
					String text7 = "Estimated wait: " + estimatedWait2 + " min";
					
					if(languageJson != null) {
						text7 = languageJson.getString("estimated_wait") + ": " + estimatedWait2 + " " + languageJson.getString("min");
						if(people == 0){
							text7 = languageJson.getString("no_one_waitlist");	
						}
					}else{
						if(people == 0) text7 ="No one on waitlist";
					}
					subtextView.setText(text7);
					break;
					
			// Type 8 repeats the list switch already made by the list block above.
			case  8: mainArea.setVisibility(View.GONE);
					widgetWebView.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
					break;
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Applied after the type switch so that display_only hides the actions and the subtext bar
		// whatever the display type showed.
		if(prefs.getBoolean("display_only", false)){    	    	
			joinWaitlistView.setVisibility(View.GONE);
			if(joinWaitlistLinkView != null)
				joinWaitlistLinkView.setVisibility(View.GONE);
		
			makeAppointmentView.setVisibility(View.GONE);
			if(appointmentLinkView != null)
				appointmentLinkView.setVisibility(View.GONE);
		
			subtextLayout.setVisibility(View.GONE);   	
		}
		
		
   		// Places the widget HTML with the same rule pattern as the confirmation HTML in
   		// showConfirmation, but the anchor is always the main area.
   		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) widgetWebView.getLayoutParams();

		String position = prefs.getString("hosted_widget_html_position", "bottom");	
		params2.addRule(RelativeLayout.BELOW, 0);
		params2.addRule(RelativeLayout.ABOVE, 0);
		params2.addRule(RelativeLayout.RIGHT_OF, 0);
		params2.addRule(RelativeLayout.LEFT_OF, 0);

   		if(position.equalsIgnoreCase("top")){
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			
			params2.addRule(RelativeLayout.BELOW, ((RelativeLayout)findViewById(ResourceIds.top_bar)).getId());
			params2.addRule(RelativeLayout.ABOVE, mainArea.getId());
			
			params2.setMargins(20,0,0,20);
		}else if(position.equalsIgnoreCase("left")){
			
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				       
			params2.addRule(RelativeLayout.LEFT_OF, mainArea.getId());
			params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);
			
			params2.setMargins(10,135,10,0);

		}else if(position.equalsIgnoreCase("right")){
			
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			   
			params2.addRule(RelativeLayout.RIGHT_OF, mainArea.getId());
			params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);
			
			params2.setMargins(10,135,10,0);

		}else {
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			  
			params2.addRule(RelativeLayout.BELOW, mainArea.getId());
		
			params2.setMargins(0,15,0,0);
		}	
		
		cancelView.setTypeface(tf1);
		areaCodeEdit.setTypeface(tf1);
		
		if(languageJson != null) {
			try {
				cancelView.setText(languageJson.getString("cancel"));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		if(prefs.getBoolean("hide_notes", false)){
			notesLayout.setVisibility(View.GONE);
		}else{
			notesLayout.setVisibility(View.VISIBLE);   	
		}
		
		if(prefs.getBoolean("hide_phone", false)){
			phoneLayout.setVisibility(View.GONE);
		}else{
			phoneLayout.setVisibility(View.VISIBLE);   	
					
			// For plans not named as a US plan, the area code field appears, filled with the main
			// code, when more than one code exists; for US plan names its visibility is left as it
			// is.
			if(!planName.equalsIgnoreCase("us") && !planName.equalsIgnoreCase("usa") && 
					!planName.equalsIgnoreCase("us plan") && !planName.equalsIgnoreCase("usa plan")){
				if(areaCodeCount > 1){
					areaCodeEdit.setVisibility(View.VISIBLE);
					areaCodeEdit.setText(pcode);
				}
				else areaCodeEdit.setVisibility(View.GONE);	
			}   			
			
			String confirmationSetting = prefs.getString("confirmation_text_setting", "on");	
			boolean showConfirm = false;
			
			// The confirmation checkbox row appears when auto-add is not "disabled" and
			// confirmation_text_setting is "on" or "ask_me".
			if(prefs.getString("auto_add_preference", "disabled").equalsIgnoreCase("disabled") == false && 
					((confirmationSetting.equalsIgnoreCase("on")) || (confirmationSetting.equalsIgnoreCase("ask_me")))){
				showConfirm = true;
			}

			if(showConfirm){
				confirmLayout.setVisibility(View.VISIBLE);
			}
			else{
				confirmLayout.setVisibility(View.GONE); 
			}
		}

		addYourselfView.setTypeface(tf1);
		
		String add2 = "Add Yourself";
		if(languageJson != null) {
			try {
				add2 = languageJson.getString("add_yourself");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		addYourselfView.setText(prefs.getString("add_yourself",add2));
			
		addButton.setTypeface(tf1);
		
		if(languageJson != null) {
			try {				
				String add3 = "+ " + languageJson.getString("add");				
				addButton.setText(add3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String assignType = prefs.getString("assignment_display", "Hide");
		
		if(assignType.equalsIgnoreCase("optional") || assignType.equalsIgnoreCase("required")){
			if(assignmentLayout != null){
				assignmentLayout.setVisibility(View.VISIBLE);
				
				if(assignmentEdit != null){ 
					assignmentEdit.setTypeface(tf1);
					// With TYPE_NULL the field takes no typed input, so its value comes from
					// showAssignmentPopup.
					assignmentEdit.setInputType(InputType.TYPE_NULL);
					assignmentEdit.setHint(prefs.getString("assignment_label", "Assignments"));
				}
			}
		}else{
			if(assignmentLayout != null){
				assignmentLayout.setVisibility(View.GONE);
			}
		}
		
		if(prefs.getBoolean("hide_notes", false)){
			if(notesLayout != null){
				notesLayout.setVisibility(View.GONE);
			}
		}
		else{
			if(notesLayout != null){
				notesLayout.setVisibility(View.VISIBLE);   	
			}
		}
		
		if(prefs.getBoolean("hide_phone", false)){
			if(phoneLayout != null){
				phoneLayout.setVisibility(View.GONE);
			}
		}else{
			if(phoneLayout != null){
			phoneLayout.setVisibility(View.VISIBLE);   	
			}
		}
		
		dateEdit.setTypeface(tf1);
		nameEdit.setTypeface(tf1);
		phoneEdit.setTypeface(tf1);
		emailEdit.setTypeface(tf1);
		sizeEdit.setTypeface(tf1);
		notesEdit.setTypeface(tf1);
		
		if(languageJson != null) {
			try {
				nameEdit.setHint(languageJson.getString("name"));
				notesEdit.setHint(languageJson.getString("notes"));
				phoneEdit.setHint(languageJson.getString("phone_number"));
				emailEdit.setHint(languageJson.getString("login_email"));
				if(sizeEdit != null)
					sizeEdit.setHint(prefs.contains("groups_measured_text") ? prefs.getString("groups_measured_text", "size") : languageJson.getString("public_size"));
				dateEdit.setHint(languageJson.getString("date"));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else
			if(sizeEdit != null)
			sizeEdit.setHint(prefs.getString("groups_measured_text", "size"));
		
		boolean partySizeOptional = prefs.getBoolean("party_size_optional", false);
		String customerType = prefs.getString("customer_type", "groups");
		
		// customerType is compared with equals here, so it has to be exactly "individual" in lower
		// case to hide the size field.
		if(partySizeOptional && customerType.equals("individual")){
			if(sizeEdit != null){
				sizeEdit.setVisibility(View.GONE);
				LayoutParams params3 = nameEdit.getLayoutParams();
				params3.width = LayoutParams.MATCH_PARENT;
			}
		}else{
			if(sizeEdit != null){
				sizeEdit.setVisibility(View.VISIBLE);		
				float scale = getResources().getDisplayMetrics().density;
				// 317 dp converted to pixels with rounding: at a density of 2.0, 317 × 2.0 + 0.5 =
				// 634.5, which truncates to 634.
				int px = (int) (317 * scale + 0.5f);		
				LayoutParams params3 = nameEdit.getLayoutParams();
				params3.width = px;		
			}
		}
		
	}
	
	/**
	 * Empties the add-party form fields bound in bindViews and unchecks the confirmation box.
	 */
	final void clearForm(){
		nameEdit.setText("");
		sizeEdit.setText("");
		phoneEdit.setText("");
		emailEdit.setText("");
		notesEdit.setText("");
		assignmentEdit.setText("");
		dateEdit.setText("");
		confirmCheckBox.setChecked(false);
	}
    
	/**
	 * Performs the same restyle as applyStyles and also attaches the click listeners for the join
	 * and appointment actions, which is why onCreate, the refresh menu item and the confirmation
	 * timeout call this method. Display type 8 is handled by the list block near the top, and the
	 * subtext switch here has no case for it.
	 */
	private void refreshDisplay() {
		Typeface tf1 ;
		
		if(prefs.getString("setcustom_font", "no").equalsIgnoreCase("no")){
			tf1 =  Typeface.create(prefs.getString("FONT", "Arial").toLowerCase(), Typeface.NORMAL);
		}
		else{
			Context context = getApplicationContext();

			AssetManager assetManager = context.getAssets();


			final String mFontBold = prefs.getString("FONT", "Arial");

			if(mFontBold.equalsIgnoreCase("times new roman"))
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "TimesNewRoman.ttf"));
			else if(mFontBold.equalsIgnoreCase("courier"))
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Courier.ttf"));
			else
				tf1 =  Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", "Arial.ttf"));

			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff")));
			border.setCornerRadius(10);
			border.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));

			mainArea.setBackground(border);

		}

		waitlistData = new PartyDatabase(this);

		String pcode = prefs.getString("main_area_code", "1");
		String[] allCodes = prefs.getString("all_area_codes", "1").split(",");

		String planName = prefs.getString("plan_name", "us");
		int areaCodeCount = allCodes.length;

		mainArea.setVisibility(View.VISIBLE);
		widgetWebView.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);

		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff")));
		border.setCornerRadius(10);
		border.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));

		mainArea.setBackground(border);

		if(rowsLayout != null){
			rowsLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_rows", "ffffff")));
		}


		titleLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
		subtextLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));

		waitlistTitleView.setTypeface(tf1);
		waitlistTitleView.setText(prefs.getString("waitlist_display", "Waitlist"));
		waitlistTitleView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));

		subtextView.setTypeface(tf1);
		subtextView.setTextColor(Color.parseColor("#" +  prefs.getString("color_subtext", "999999")));

		if(prefs.getInt("display_type", 1) == 8){
			String timeDisplayType = prefs.getString("PUBLIC_TIME_DISPLAY_TYPE", "waiting_time");
			String label_time = "";

			String label = "Group Size";
			String customerType = prefs.getString("customer_type", "groups");

			timeHeaderView.setVisibility(View.VISIBLE);
			sizeHeaderView.setVisibility(View.VISIBLE);

			if(timeDisplayType.equalsIgnoreCase("waiting_time")){
				label_time =  "Time Waited";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_waiting_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_waiting_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("remainging_time")){
				label_time = "Time Remaining";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_remaining_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_remaining_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("time_added")){
				label_time = "Time Added";
				timeHeaderView.setVisibility(View.VISIBLE);
				if(!NoshUtils.getTranslation("time_added_header", this).isEmpty()){
					label_time = NoshUtils.getTranslation("time_added_header", this);
				}
			} else if(timeDisplayType.equalsIgnoreCase("hide_time")){
				timeHeaderView.setVisibility(View.GONE);
			}

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label_time =  prefs.getString("PUBLIC_HEADER_LABEL_TIME", "Time");
			}

			timeHeaderView.setText(label_time);
			timeHeaderView.setTypeface(tf1);
			timeHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));
			timeHeaderView.setPadding(0, 0, 0, 0);
			timeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
				label_time =  "";
				timeHeaderView.setText(label_time);
				timeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.time_header_icon, 0, 0);
				timeHeaderView.setPadding(0, 7, 0, 0);
			}

			label = "Party";
			if(!NoshUtils.getTranslation("party_header", this).isEmpty()){
				label = NoshUtils.getTranslation("party_header", this);
			}

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label =  prefs.getString("PUBLIC_HEADER_LABEL_NAME", "Name");
			}

			partyHeaderView.setText(label);
			partyHeaderView.setTypeface(tf1);
			partyHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));
			partyHeaderView.setVisibility(View.VISIBLE);
			partyHeaderView.setPadding(0, 0, 0, 0);
			partyHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
				label =  "";
				partyHeaderView.setText(label);
				partyHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.party_header_icon, 0, 0);
				partyHeaderView.setPadding(0, 7, 0, 0);
			}

			label = "Group Size";
			if(!NoshUtils.getTranslation("adding_customer_group_size", this).isEmpty()){
				label = NoshUtils.getTranslation("adding_customer_group_size", this);
			}

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("custom_text")){
				label =  prefs.getString("PUBLIC_HEADER_LABEL_SIZE", "Size");
			}


			sizeHeaderView.setText(label);
			sizeHeaderView.setTypeface(tf1);
			sizeHeaderView.setTextColor(Color.parseColor("#" +  prefs.getString("color_title", "666666")));
			sizeHeaderView.setVisibility(View.VISIBLE);
			sizeHeaderView.setPadding(0, 0, 0, 0);
			sizeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			if(prefs.getString("PUBLIC_HEADER_LABEL_OPTION", "default_text").equalsIgnoreCase("icons")){
				label =  "";
				sizeHeaderView.setText(label);
				sizeHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.size_header_icon, 0, 0);
				sizeHeaderView.setPadding(0, 7, 0, 0);
			}

			if(customerType.equalsIgnoreCase("individual"))
				sizeHeaderView.setVisibility(View.GONE);

			mainArea.setVisibility(View.GONE);
			widgetWebView.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);

			waitlistItems.clear();
			waitlistItems.addAll(waitlistData.getPublicWaitlistEntries());

			if(waitlistAdapter ==  null){
				waitlistAdapter = new PublicWaitlistAdapter(this, waitlistItems);
				waitlistView.setAdapter(waitlistAdapter);
			}
			else{
				waitlistAdapter.notifyDataSetChanged();
			}

			if(waitlistItems.size() <= 0) {
				waitlistView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("No one on waitlist");
				emptyView.setTextColor(Color.parseColor("#" +  prefs.getString("color_subtext", "999999")));
				emptyView.setTypeface(tf1);

			}else {
				emptyView.setVisibility(View.GONE);
				waitlistView.setVisibility(View.VISIBLE);
				waitlistView.setDivider(new ColorDrawable(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc"))));
				waitlistView.setDividerHeight(1);
			}

			GradientDrawable headerBorder = new GradientDrawable();
			headerBorder.setColor(Color.parseColor("#" +  prefs.getString("color_bg", "ffffff")));
			headerBorder.setCornerRadius(7);

			headerBorder.setStroke(1, Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));

			headerRowLayout.setBackground(headerBorder);
			listFooterLayout.setBackgroundColor(Color.parseColor("#" +  prefs.getString("color_borders", "cccccc")));
		}

		joinWaitlistView.setTypeface(tf1);

		String  linkColor = "#" + prefs.getString("color_linktext", "66cc00");
		joinWaitlistView.setTextColor(Color.parseColor(linkColor));

		if(joinWaitlistView != null){
			String add = "";
			if(languageJson != null) {
				try {
					add = languageJson.getString("join_waitlist");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(add.isEmpty()){
				add = "Join Waitlist";
			}

			joinWaitlistView.setText(prefs.getString("action_waitlist_text", add));
			if(joinWaitlistLinkView != null) {
				joinWaitlistLinkView.setTypeface(tf1);
				joinWaitlistLinkView.setTextColor(Color.parseColor(linkColor));
				joinWaitlistLinkView.setText(prefs.getString("action_waitlist_text", add));
			}
		}

		joinWaitlistView.setBackground(null);
		joinWaitlistView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		if(joinWaitlistLinkView != null){
			joinWaitlistLinkView.setBackground(null);
			joinWaitlistLinkView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}

		if(prefs.getString("action_waitlist_type", "link").equalsIgnoreCase("button")){
			GradientDrawable buttonBorder = new GradientDrawable();
			buttonBorder.setColor(Color.parseColor(linkColor));
			buttonBorder.setCornerRadius(10);

			joinWaitlistView.setBackground(buttonBorder);
			joinWaitlistView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff")));
			joinWaitlistView.setPadding(10, 5, 10, 5);
			joinWaitlistView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

			if(joinWaitlistLinkView != null){
				joinWaitlistLinkView.setBackground(buttonBorder);
				joinWaitlistLinkView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff")));
				joinWaitlistLinkView.setPadding(10, 5, 10, 5);
				joinWaitlistLinkView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
		}

		// The link views forward their taps to the main action views, so both run the same
		// listener.
		if(joinWaitlistLinkView != null){
			joinWaitlistLinkView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					joinWaitlistView.performClick();
				}
			});
		}

		// The listener receives the current font and the phone settings computed above, so each
		// refresh replaces it with one that holds fresh values.
		joinWaitlistView.setOnClickListener(new OpenFormClickListener(this, tf1, planName, areaCodeCount, pcode, allCodes));

		makeAppointmentView.setTypeface(tf1);

		String add ="";
		String schedule = prefs.getString("schedule_type", "appointments");
		// the English label is the default for the prefs text, the translation is set only on the view
		try {
			if(languageJson != null) {

				if(schedule.equalsIgnoreCase("reservations")) {
					add = "Make Reservation";
					makeAppointmentView.setText(languageJson.getString("make_reservation"));
				}
				else {
					add = "Make Appointment";
					makeAppointmentView.setText(languageJson.getString("make_appointment"));
				}

			} else {
				if(schedule.equalsIgnoreCase("reservations")) {
					add = "Make Reservation";
					makeAppointmentView.setText("Make Reservation");
				}
				else {
					add = "Make Appointment";
					makeAppointmentView.setText("Make Appointment");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(makeAppointmentView != null)
			makeAppointmentView.setText(prefs.getString("action_eta_text", add));

		makeAppointmentView.setTextColor(Color.parseColor(linkColor));
		makeAppointmentView.setBackground(null);
		makeAppointmentView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		if(appointmentLinkView != null){
			appointmentLinkView.setTypeface(tf1);
			appointmentLinkView.setText(prefs.getString("action_eta_text", add));
			appointmentLinkView.setTextColor(Color.parseColor(linkColor));
			appointmentLinkView.setBackground(null);
			appointmentLinkView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}

		if(prefs.getString("action_eta_type", "link").equalsIgnoreCase("button")){
			GradientDrawable buttonBorder = new GradientDrawable();
			buttonBorder.setColor(Color.parseColor(linkColor));
			buttonBorder.setCornerRadius(10);

			makeAppointmentView.setBackground(buttonBorder);
			makeAppointmentView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff")));
			makeAppointmentView.setPadding(10, 5, 10, 5);
			makeAppointmentView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

			if(appointmentLinkView != null){
				appointmentLinkView.setBackground(buttonBorder);
				appointmentLinkView.setTextColor(Color.parseColor("#" +  prefs.getString("color_bg","ffffff")));
				appointmentLinkView.setPadding(10, 5, 10, 5);
				appointmentLinkView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
		}

		if(appointmentLinkView != null){
			appointmentLinkView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeAppointmentView.performClick();
				}
			});
		}

		// Built the same way as the join listener, with the same font and phone settings.
		makeAppointmentView.setOnClickListener(new KioskFormOpener(this, tf1, planName, areaCodeCount, pcode, allCodes));

		widgetWebView.setBackgroundColor(0x00000000);
		widgetWebView.loadData(prefs.getString("hosted_widget_html", ""), "text/html", "UTF-8");


		String availabilityType = prefs.getString("public_waitlist_preference", "both");

		switch (availabilityType) {
			case "both":
				joinWaitlistView.setVisibility(View.VISIBLE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.VISIBLE);

				makeAppointmentView.setVisibility(View.VISIBLE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.VISIBLE);

				break;
			case "waitlist":
				makeAppointmentView.setVisibility(View.GONE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.GONE);

				joinWaitlistView.setVisibility(View.VISIBLE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.VISIBLE);
				break;
			case "reservations":
				joinWaitlistView.setVisibility(View.GONE);
				if(joinWaitlistLinkView != null)
					joinWaitlistLinkView.setVisibility(View.GONE);

				makeAppointmentView.setVisibility(View.VISIBLE);
				if(appointmentLinkView != null)
					appointmentLinkView.setVisibility(View.VISIBLE);

				break;
		}

		if(prefs.getBoolean("display_only", false)){
			joinWaitlistView.setVisibility(View.GONE);
			if(joinWaitlistLinkView != null)
				joinWaitlistLinkView.setVisibility(View.GONE);

			makeAppointmentView.setVisibility(View.GONE);
			if(appointmentLinkView != null)
				appointmentLinkView.setVisibility(View.GONE);

			subtextLayout.setVisibility(View.GONE);
		}

		int displayType = prefs.getInt("display_type", 1);
		try {

			switch (displayType){

				case 1:  subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int total = waitlistData.getWaitingPartySize();
					int groups = waitlistData.countWaiting();
					String text = groups + " groups, " + total + " people waiting";

					if(languageJson != null) {
						text = groups + " " +languageJson.getString("groups") + ", " + total + " " +
								languageJson.getString("people_waiting");
						if(total == 0){
							text = languageJson.getString("no_one_waitlist");
						}
					}
					else{
						if(total == 0) text ="No one on waitlist";
					}
					subtextView.setText(text);
					break;

				case 9:  subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int groups2 = waitlistData.countWaiting();
					String text2 = "";
					if(languageJson != null) {
						if(groups2 == 0){
							text2=  languageJson.getString("no_one_waitlist");
						}else{
							if(groups2 == 1){
								text2 = groups2 + " " + languageJson.getString("group_waiting");
							}
							else{
								text2 = groups2 + " " + languageJson.getString("groups_waiting");
							}
						}
					} else {
						if(groups2 == 0){
							text2="No one on waitlist";
						}else{
							if(groups2 == 1){
								text2 = groups2 + " Group Waiting";
							}
							else{
								text2 = groups2 + " Groups Waiting";
							}
						}
					}
					subtextView.setText(text2);
					break;

				case 2: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					String waitTime = waitlistData.getWaitlistSummary();
					String[] parts = waitTime.split(" min wait at ");
					if(languageJson != null) {
						waitTime = languageJson.getString("wait_at");
						waitTime = waitTime.replace("[wait_time]", parts[0]);
						waitTime = waitTime.replace("[time_of_day]", parts[1]);
						subtextView.setText(waitTime);
					}else{
						subtextView.setText(waitlistData.getWaitlistSummary());
					}
					break;
				case  3: subtextView.setVisibility(View.GONE);
					subtextLayout.setVisibility(View.GONE);
					break;
				case  4:
					subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int total2 = waitlistData.getWaitingPartySize();
					String text4 = total2 + " people waiting";

					if(languageJson != null) {
						text4 = total2 + " " + languageJson.getString("people_waiting");
						if(total2 == 0){
							text4 = languageJson.getString("no_one_waitlist");
						}
					}else{
						if(total2 == 0) text4 ="No one on waitlist";
					}
					subtextView.setText(text4);
					break;
				case  5:
					subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.GONE);
					makeAppointmentView.setVisibility(View.GONE);
					if(appointmentLinkView != null)
						appointmentLinkView.setVisibility(View.GONE);

					joinWaitlistView.setVisibility(View.GONE);
					if(joinWaitlistLinkView != null)
						joinWaitlistLinkView.setVisibility(View.GONE);
					int total3 = waitlistData.getWaitingPartySize();
					String text5 = total3 + " people waiting";

					if(languageJson != null) {
						text5 = total3 + " " + languageJson.getString("people_waiting");
						if(total3 == 0){
							text5 = languageJson.getString("no_one_waitlist");
						}
					}else{
						if(total3 == 0) text5 ="No one on waitlist";
					}
					subtextView.setText(text5);
					break;

				case 6: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int groups3 = waitlistData.countWaiting();
					int avg = prefs.getInt("average_waittime", 5);
					int estimatedWait = groups3*avg;
					String text6 = "Estimated wait: " + estimatedWait + " min";

					if(languageJson != null) {
						text6 = languageJson.getString("estimated_wait") + ": " + estimatedWait + " " + languageJson.getString("min");
						if(groups3 == 0){
							text6 = languageJson.getString("no_one_waitlist");
						}
					}else{
						if(groups3 == 0) text6 ="No one on waitlist";
					}
					subtextView.setText(text6);

					break;

				case 7: subtextView.setVisibility(View.VISIBLE);
					subtextLayout.setVisibility(View.VISIBLE);
					int people = waitlistData.getWaitingPartySize();
					int avg2 = prefs.getInt("average_waittime", 5);
					int estimatedWait2 = people * avg2; // for estimated wait
					String text7 = "Estimated wait: " + estimatedWait2 + " min";

					if(languageJson != null) {
						text7 = languageJson.getString("estimated_wait") + ": " + estimatedWait2 + " " + languageJson.getString("min");
						if(people == 0){
							text7 = languageJson.getString("no_one_waitlist");
						}
					}else{
						if(people == 0) text7 ="No one on waitlist";
					}
					subtextView.setText(text7);
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// display_only is applied before the subtext switch and again after it, so the subtext bar
		// ends up hidden even where a display type showed it again.
		if(prefs.getBoolean("display_only", false)){
			joinWaitlistView.setVisibility(View.GONE);
			if(joinWaitlistLinkView != null)
				joinWaitlistLinkView.setVisibility(View.GONE);

			makeAppointmentView.setVisibility(View.GONE);
			if(appointmentLinkView != null)
				appointmentLinkView.setVisibility(View.GONE);

			subtextLayout.setVisibility(View.GONE);
		}


		// Clears and then reapplies the widget placement rules, as in applyStyles, so a changed
		// position preference does not stack on the old rules.
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) widgetWebView.getLayoutParams();

		String position = prefs.getString("hosted_widget_html_position", "bottom");
		params2.addRule(RelativeLayout.BELOW, 0);
		params2.addRule(RelativeLayout.ABOVE, 0);
		params2.addRule(RelativeLayout.RIGHT_OF, 0);
		params2.addRule(RelativeLayout.LEFT_OF, 0);

		if(position.equalsIgnoreCase("top")){
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			params2.addRule(RelativeLayout.BELOW, ((RelativeLayout)findViewById(ResourceIds.top_bar)).getId());
			params2.addRule(RelativeLayout.ABOVE, mainArea.getId());

			params2.setMargins(20,0,0,20);
		}else if(position.equalsIgnoreCase("left")){

			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			params2.addRule(RelativeLayout.LEFT_OF, mainArea.getId());
			params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);

			params2.setMargins(10,135,10,0);

		}else if(position.equalsIgnoreCase("right")){

			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

			params2.addRule(RelativeLayout.RIGHT_OF, mainArea.getId());
			params2.addRule(RelativeLayout.CENTER_IN_PARENT,1);

			params2.setMargins(10,135,10,0);

		}else {
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mainArea.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			params2.addRule(RelativeLayout.BELOW, mainArea.getId());

			params2.setMargins(0,15,0,0);
		}

    	
    }
    
	
	/**
	 * Loads the translation JSON and looks up the screen views and the add-party dialog form. It
	 * has to run before any restyle, because the styling methods dereference these fields. The
	 * dialog is created once here, and its fields keep pointing at its views for the life of the
	 * activity.
	 */
	private void bindViews(){	
		languageJson = null;
		String languageString = prefs.getString("languagejson", "");
				
		mainArea = (LinearLayout) findViewById(ResourceIds.main_area);
		listLayout = (LinearLayout) findViewById(ResourceIds.list_layout);
		listFooterLayout = (LinearLayout) findViewById(ResourceIds.list_footer);
		waitlistView = (ListView) findViewById(ResourceIds.waitlist_view);
		partyHeaderView = (TextView) findViewById(ResourceIds.party_header);
		sizeHeaderView = (TextView) findViewById(ResourceIds.size_header);
		timeHeaderView = (TextView) findViewById(ResourceIds.time_header);
		headerRowLayout = (LinearLayout) findViewById(ResourceIds.header_row);
		emptyView = (TextView) findViewById(ResourceIds.empty_text);
		// Created here, before any restyle fills it, because the list adapter wraps this instance.
		waitlistItems = new ArrayList();
		rowsLayout = (RelativeLayout) findViewById(ResourceIds.rows_layout);
		titleLayout =  (LinearLayout) findViewById(ResourceIds.title_layout);
		subtextLayout =  (LinearLayout) findViewById(ResourceIds.subtext_layout);
		waitlistTitleView = (TextView) findViewById(ResourceIds.waitlist_title);
		subtextView = (TextView)  findViewById(ResourceIds.subtext);
		joinWaitlistView = (TextView) findViewById(ResourceIds.join_waitlist);
		joinWaitlistLinkView = (TextView) findViewById(ResourceIds.join_waitlist_link);
		makeAppointmentView = (TextView) findViewById(ResourceIds.make_appointment);
		appointmentLinkView = (TextView) findViewById(ResourceIds.appointment_link);
		widgetWebView  = (WebView)  findViewById(ResourceIds.widget_web_view);
		
		// An empty preference or JSON that fails to parse leaves languageJson null, so the labels
		// use their English defaults.
		if(!languageString.isEmpty()){
			try { 
				languageJson = new JSONObject(languageString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The form views below are looked up in this dialog's content view, not in the activity
		// layout.
		dialog = new Dialog(KioskMode.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutIds.add_party_dialog);
		
		cancelView = (TextView) dialog.findViewById(ResourceIds.cancel_text);
		confirmLayout = (RelativeLayout) dialog.findViewById(ResourceIds.confirm_option_layout);
		confirmCheckBox  = (CheckBox) dialog.findViewById(ResourceIds.confirm_check);
		areaCodeEdit = (EditText) dialog.findViewById(ResourceIds.area_code_edit);	
		notesLayout = (LinearLayout) dialog.findViewById(ResourceIds.notes_layout);
		extraLayout = (LinearLayout) dialog.findViewById(ResourceIds.extra_layout);
		phoneLayout = (RelativeLayout) dialog.findViewById(ResourceIds.phone_layout);
		addYourselfView = (TextView) dialog.findViewById(ResourceIds.title_text);
		addButton = (TextView) dialog.findViewById(ResourceIds.done_text);
		assignmentLayout =  (LinearLayout) dialog.findViewById(ResourceIds.assignment_layout);		
		assignmentEdit =  (EditText) dialog.findViewById(ResourceIds.assignment_edit);
		dateEdit =  (EditText) dialog.findViewById(ResourceIds.date_edit);		
		nameEdit =  (EditText) dialog.findViewById(ResourceIds.name_edit);	
		phoneEdit =  (EditText) dialog.findViewById(ResourceIds.phone_edit);	
		emailEdit =  (EditText) dialog.findViewById(ResourceIds.email_edit);	
		sizeEdit =  (EditText) dialog.findViewById(ResourceIds.size_edit);	
		notesEdit =  (EditText) dialog.findViewById(ResourceIds.notes_edit);	
		timeLayout =  (LinearLayout) dialog.findViewById(ResourceIds.time_layout);	
	}
	
	
	@Override
	public void onStart() {	
		super.onStart();
		// Rebuilds the options menu each time the activity becomes visible.
		invalidateOptionsMenu();
	}
	
	
	/**
	 * Opens the kiosk popup menu anchored to v, with its refresh, change-mode and settings items
	 * titled from the translation JSON when it is present; taps come back to onMenuItemClick.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		MenuInflater  inflater = popup.getMenuInflater();
		inflater.inflate(MenuIds.kiosk_menu, popup.getMenu());
		invalidateOptionsMenu();
		
		Menu menu2 = popup.getMenu();	
	
		// A missing key stops the translation of the remaining titles, which then keep the titles
		// from the menu resource.
		if(languageJson != null) {
			try {				
				MenuItem refreshItem =  menu2.findItem(ResourceIds.refresh_item);
				MenuItem modeItem = menu2.findItem(ResourceIds.mode_item);
				
				refreshItem.setTitle(languageJson.getString("refresh_view"));
				modeItem.setTitle(languageJson.getString("change_mode"));
				menu2.findItem(ResourceIds.admin_item).setTitle(languageJson.getString("edit_settings"));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		popup.show();
		invalidateOptionsMenu();		
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		invalidateOptionsMenu();
		
		// Refresh rebuilds the screen directly without asking for the password.
		if(item.getItemId() == ResourceIds.refresh_item){
			refreshDisplay();
			return true;
		}
		
		// Any other item that is neither settings nor change mode is reported as not handled.
		if(!(item.getItemId() == ResourceIds.admin_item) && !(item.getItemId() == ResourceIds.mode_item)){
			return false;
		}
		
		final boolean goIntoAdmin;
		if(item.getItemId() == ResourceIds.admin_item){
			goIntoAdmin = true;
		}else{
			goIntoAdmin = false;
		}
		
		// Both the settings item and the change-mode item go through this password dialog;
		// goIntoAdmin records which of the two was chosen.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("PASSWORD");
        
        String submitText = "SUBMIT";
    	String cancelText = "CANCEL";
        if(languageJson != null) {
			try {				
				alert.setMessage(languageJson.getString("enter_password"));
				submitText = languageJson.getString("submit");
				cancelText = languageJson.getString("cancel");
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else {			
			alert.setMessage("Enter Password");
		}
        
        
         // set the custom layout
        final EditText input = new EditText(KioskMode.this);
        // The transformation method masks the typed characters.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        alert.setView(input);
                
        alert.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {	
		    public void onClick(DialogInterface dialog, int whichButton) {			 
		       dialog.cancel();
		    }
		 });

		 alert.setPositiveButton(submitText, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				 // The typed text is compared with the stored "password" preference through
				 // NoshUtils.passwordMatches; an empty entry is rejected without any comparison.
				 String password = prefs.getString("password", "");

				 if(!input.getText().toString().isEmpty() && 
						 NoshUtils.passwordMatches(input.getText().toString(), password)){

					 // The settings path reveals the settings layout and hides the menu button;
					 // close_text reverses this, and settings_button opens KioskSettings.
					 if(goIntoAdmin) {
						 final ImageButton menuButton = (ImageButton) findViewById(ResourceIds.menu_button);
						 final RelativeLayout settingsLayout =  (RelativeLayout) findViewById(ResourceIds.settings_layout);
						
						 settingsLayout.setVisibility(View.VISIBLE);
						 menuButton.setVisibility(View.GONE);
						
						 TextView closeText = (TextView) findViewById(ResourceIds.close_text);
						 closeText.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								settingsLayout.setVisibility(View.GONE);
								menuButton.setVisibility(View.VISIBLE);
							}
						});
						ImageView settingsButton = (ImageView) findViewById(ResourceIds.settings_button);
						settingsButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(KioskMode.this, KioskSettings.class);
								startActivity(intent);
							}
						});
					}else{
						// The change-mode path clears kioskMode and returns RESULT_OK to the
						// calling activity before finishing.
						prefs.edit().putBoolean("kioskMode", false).apply();
						Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
						finish();
					}
				 }else{
					 if(languageJson != null) { 
						 try {
							 NoshUtils.showMessage(languageJson.getString("incorrect_password"), KioskMode.this);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }else
						 NoshUtils.showMessage("Incorrect Password", KioskMode.this);
				 }
			 }
		 });
        alert.show();
		return true;
	}
	
	
	/**
	 * Left empty so that the back key never closes the kiosk screen; the password-protected
	 * change-mode item is the exit that this activity provides.
	 */
	@Override
	public void onBackPressed() {	
	}
	
}
