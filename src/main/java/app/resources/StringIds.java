/*
 * Copies string resource ids from R into public static, non-final fields, assigned once when the
 * class loads. Each field holds only an id; the text comes from a Context's resources and follows
 * the device locale. Because the fields are not final, they are not compile-time constants and can
 * be reassigned at run time, which affects every later reader.
 */
package app.resources;

import com.velmerex.list.NoshList.R;

/**
 * String resource ids.
 */
public abstract class StringIds
{
	public static int app_category = R.string.app_category;
	/**
	 * app_name and appName read separate R entries, as do device_type and deviceType, and
	 * screen_type and screenType. Each field holds its own id.
	 */
	public static int app_name = R.string.app_name;
	public static int appName = R.string.appName;
	public static int choose_place_title = R.string.choose_place_title;
	public static int default_name = R.string.default_name;
	public static int default_notification_text = R.string.default_notification_text;
	public static int default_waitlist_add_text = R.string.default_waitlist_add_text;
	public static int default_waitlist_eta_text = R.string.default_waitlist_eta_text;
	public static int device_size_class = R.string.device_size_class;
	public static int device_type = R.string.device_type;
	public static int deviceCategory = R.string.deviceCategory;
	public static int deviceType = R.string.deviceType;
	public static int first_available_spot = R.string.first_available_spot;
	public static int formFactor = R.string.formFactor;
	public static int model_type = R.string.model_type;
	public static int no_assignment = R.string.no_assignment;
	public static int no_name = R.string.no_name;
	public static int no_selection = R.string.no_selection;
	public static int no_table = R.string.no_table;
	public static int no_table_assigned = R.string.no_table_assigned;
	public static int not_assigned = R.string.not_assigned;
	public static int o = R.string.o;
	public static int screen_type = R.string.screen_type;
	public static int screenType = R.string.screenType;
	public static int sizeClass = R.string.sizeClass;
	public static int table_placeholder = R.string.table_placeholder;
	public static int tableNumbersSubtitle = R.string.tableNumbersSubtitle;
	public static int tablet_type = R.string.tablet_type;
	public static int tabletLayoutMode = R.string.tabletLayoutMode;
	public static int text_no_table = R.string.text_no_table;
	/**
	 * voice_nl1 to voice_nl8 are string entries, separate from the raw resources nl1 to nl8 that
	 * SoundIds holds.
	 */
	public static int voice_nl1 = R.string.voice_nl1;
	public static int voice_nl2 = R.string.voice_nl2;
	public static int voice_nl3 = R.string.voice_nl3;
	public static int voice_nl4 = R.string.voice_nl4;
	public static int voice_nl5 = R.string.voice_nl5;
	public static int voice_nl6 = R.string.voice_nl6;
	public static int voice_nl7 = R.string.voice_nl7;
	public static int voice_nl8 = R.string.voice_nl8;
	public static int WalkinDialogWidth = R.string.WalkinDialogWidth;
}
