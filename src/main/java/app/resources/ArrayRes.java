/*
 * Copies array resource ids from the generated R class into public static fields, assigned once
 * when the class loads. The fields are not final, so they are not compile-time constants: they
 * cannot be switch case labels, and any code may reassign one, which changes it for every later
 * reader.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * Array resource ids.
 */
public abstract class ArrayRes
{
	/**
	 * am_pm, am_pm_options, amPm, ampm and amPmValues each read a separate R entry, so each holds
	 * its own id.
	 */
	public static int am_pm = R.array.am_pm;
	public static int am_pm_options = R.array.am_pm_options;
	public static int amPm = R.array.amPm;
	public static int ampm = R.array.ampm;
	public static int amPmValues = R.array.amPmValues;
	public static int canada_lists = R.array.canada_lists;
	public static int canada_provinces = R.array.canada_provinces;
	public static int durationOptions = R.array.durationOptions;
	public static int durations = R.array.durations;
	public static int etaAmPm = R.array.etaAmPm;
	public static int etaHours = R.array.etaHours;
	public static int etaMinutes = R.array.etaMinutes;
	public static int hour_options = R.array.hour_options;
	public static int hours = R.array.hours;
	public static int hourValues = R.array.hourValues;
	public static int industry_info = R.array.industry_info;
	public static int industry_labels = R.array.industry_labels;
	public static int industry_values = R.array.industry_values;
	public static int launch_times = R.array.launch_times;
	public static int mins_701 = R.array.mins_701;
	public static int minute_options = R.array.minute_options;
	public static int minutes = R.array.minutes;
	public static int minuteValues = R.array.minuteValues;
	public static int tableNumbers = R.array.tableNumbers;
	public static int time2 = R.array.time2;
	public static int timezone = R.array.timezone;
	public static int timezone_entries = R.array.timezone_entries;
	public static int timezone_labels = R.array.timezone_labels;
	public static int timezone_values = R.array.timezone_values;
	public static int timezones = R.array.timezones;
	public static int us_states = R.array.us_states;
	public static int usa_lists = R.array.usa_lists;
	public static int waitMinutes = R.array.waitMinutes;
	public static int waitTimeOptions = R.array.waitTimeOptions;
}
