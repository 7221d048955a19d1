/*
 * Collects the app's static helpers around one shared preferences store and one database. Kiosk
 * pages are built by reading an HTML asset, splitting it on a fixed marker comment and placing
 * Javascript and CSS, made from preferences, between the markers, unless a custom page is already
 * stored under a KIOSK_* key. Server syncs follow one path: build a query path from the stored
 * placeId, then hand it to a ServerSyncManager, many of them only when the isAuthenticate flag is
 * set and no ready-to-send GET for the same endpoint is waiting in the GETREQUEST table. Login
 * place selection runs through handlePlaceResponse, while logout and place changes go through
 * resetPlaceState and clearAllData, which remove preference keys and table rows. The static
 * preferences and editor fields are shared between these methods, so some of them depend on
 * another having assigned those fields first.
 */
package com.velmerex.list.NoshList.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.LinkBusinessActivity;
import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.SignupView;
import com.velmerex.list.NoshList.StartupView;

import analytics.AppLogger;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceRepository;
import app.waitlist.ServerSyncManager;
import app.waitlist.UserAccount;
import app.waitlist.WaitlistEntry;
import tasks.BackgroundExecutor;
import network.RequestQueueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a holder of static members; it is abstract, has no instance members, and its
 * methods are called on the class itself.
 */
public abstract class NoshUtils {
    /**
     * Editor shared across calls: handlePlaceResponse, logout and resetPlaceState assign it, and
     * selectPlace and navigateAfterLogin write through it, so those two expect one of the first
     * three to have run before them.
     */
    static SharedPreferences.Editor editor;
    /**
     * Last value read by isNetworkConnected. It stays set between calls, so if reading the active
     * network throws, the check falls back on the value from the previous call.
     */
    private static NetworkInfo networkInfo;
    /**
     * Lazily cached preferences. cancelResourceSyncAlarm reads it without setting it, so an
     * earlier call must already have assigned it.
     */
    static SharedPreferences preferences;
    public static boolean enabled;
    public static ArrayList<String> pendingRequests;
    public static ArrayList cachedPlaces;
    /**
     * Names of the resources picked for the party being added.
     */
    public static ArrayList selectedResources;
    /**
     * When above zero, syncEstimatePredictions adds it to the predictions request as the size
     * parameter.
     */
    public static int serviceSize;
    /**
     * Set to 1 by syncEstimatePredictions at the start of each call, before the authentication
     * check.
     */
    public static int predictionState;

    /**
     * Clears the request and error tables and resets the autoincrement sequences.
     *
     * @param applicationContext
     */
    public static void clearRequestTables(Context applicationContext) {
        // Uses the helper's shared database handle; each of the three deletes passes no where
        // clause, so it removes every row of its table.
        SQLiteDatabase sqliteDB = NoshListDatabaseHelper.getDatabase(applicationContext);

        // Clear Post Request Table
        sqliteDB.delete("POSTREQUEST", null, null);
        // Clear Get Request Table
        sqliteDB.delete("GETREQUEST", null, null);
        // Clear Error Logs Table
        sqliteDB.delete("ERRORDATA", null, null);

        //Remove Autoincrement index
        ContentValues values = new ContentValues();
        values.put("seq", 0);
        // With no where clause this sets the counter of every table listed in sqlite_sequence to
        // 0, not only the three cleared here, so the next AUTOINCREMENT insert into any emptied
        // table gets id 1.
        sqliteDB.update("sqlite_sequence", values, null, null);
    }

    /**
     *  Check whether the table number screen is required or not.
     * @param applicationContext
     * @return True if the table numbers screen is required for Kiosk mode else false.
     */
    public static boolean hasTableNumbers(Context applicationContext) {
        // Fills the shared preferences field on first use, so later methods that read it, such as
        // cancelResourceSyncAlarm, find it set.
        if (null == preferences) {
            preferences = NoshListDatabaseHelper.getPreferences(applicationContext);
        }
        // A value made only of spaces counts as no table numbers, because it is trimmed before the
        // length test.
        return (preferences.getString("tablenumbers", "").trim().length() > 0);
    }

    /**
     * Builds the style block of the kiosk confirmation html from the preferences.
     */
    public static String getConfirmationStyle(Context applicationContext) {
        String style = "";

        // A local variable that hides the static preferences field; this method neither reads nor
        // sets the shared one.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(applicationContext);
        String font = preferences.getString("FONT", "Arial");

        // Only the three font names are accepted, compared ignoring case, and the stored spelling
        // is kept; any other value, for example Verdana, becomes Arial.
        if (font.equalsIgnoreCase("Arial") ||
                font.equalsIgnoreCase("Courier") ||
                font.equalsIgnoreCase("Times new roman")) {
            // do nothing
        } else {
            font = "Arial";
        }

        // Colors are stored as bare hex digits and the '#' is added when the CSS is written, so
        // ffffff becomes #ffffff.
        String bg_rows = preferences.getString("color_rows", "ffffff");
        String bg_bg = preferences.getString("color_bg", "ffffff");
        String title = preferences.getString("color_title", "666666");
        String subtext = preferences.getString("color_subtext", "999999");
        String borders = preferences.getString("color_borders", "cccccc");

        // Targets body and the elements kiosk_html_container, kiosk_html_title and
        // kiosk_html_subtext, which the confirmation page must carry for the colors to apply; the
        // border color is used both for the container border and for the line above the subtext.
        style = "\n" +
                " \t\t body{\n" +
                "\t\t\t background: #" + bg_rows + "; \n" +
                "\t\t\t font-family: " + font + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_container{\n" +
                "\t\t\t background: #" + bg_bg + "; \n" +
                "\t\t\t border:1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_title{\n" +
                "\t\t\t color: #" + title + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_subtext{\n" +
                "\t\t\t color: #" + subtext + "; \n" +
                "\t\t\t border-top: 1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                " \t\t";

        return style;
    }

    /**
     * Checks if the Device is connected to Network
     * @param context
     * @return true if it connected otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean haveConnectedWifi = false;
        // Any connected active network counts, whatever its type; the result is false when there
        // is no active network or it is not connected.
        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // Stored in the static field rather than a local, so when this call throws, the test
            // below sees the previous call's network info.
            networkInfo = conMgr.getActiveNetworkInfo();
        } catch (Exception ex) {
            final StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // The full stack trace is written into the log message through a StringWriter.
            AppLogger.error(context, "Exception",
                    "Details:- [ " + sw + " ]");
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            haveConnectedWifi = true;
        }

        return haveConnectedWifi;
    }

    /**
     * Return the confirmation.html from the asset directory.
     * @param context
     * @return
     */
    public static String loadConfirmationHtml(Context context) {
        // The asset must hold the marker comment at least four times: the string is split on it,
        // pieces 0, 2 and 4 are kept, and pieces 1 and 3, the text inside the two marked blocks,
        // are replaced. Writing M for the marker, A M x M B M y M C becomes A MM B M style M C.
        String htmlString = "";
        try {
            /**
             * Loading html from asset directory
             */
            InputStream is = context.getAssets().open("html/confirmation.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            htmlString = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            htmlString = "";
        }

        /**
         * Added style from preferences
         */
        String style = getConfirmationStyle(context);

        /**
         * Replace the style in HTML
         */
        String[] params = htmlString.replace(
                "/*#################DO NOT REMOVE THIS LINE#################*/",
                "DONOTREMOVETHISLINEFROMHERE").split("DONOTREMOVETHISLINEFROMHERE");

        // The first marked block is emptied, the second one gets the style
        return params[0]
                + "/*#################DO NOT REMOVE THIS LINE#################*//*#################DO NOT REMOVE THIS LINE#################*/"
                + params[2]
                + "/*#################DO NOT REMOVE THIS LINE#################*/"
                + style
                + "/*#################DO NOT REMOVE THIS LINE#################*/"
                + params[4];
    }

    /**
     * Check if particular service is running or not.
     * if running then it return true else false.
     * @param serviceClass
     * @param c
     * @return
     */
    public static boolean isServiceRunning(Class serviceClass, Context c) {
        // Asks ActivityManager for the running services and compares each one's class name with
        // the given class's fully qualified name; the first match returns true, and no match
        // returns false.
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit puts no cap on how many services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored kiosk confirmation html, or the one from the assets.
     */
    public static String getConfirmationHtml(Context context, SharedPreferences prefs) {
        String html = "";
        // A custom page stored under KIOSK_CONFIRMATION_HTML wins; only an empty or absent value
        // falls back to building the page from the asset and the style preferences.
        html = prefs.getString("KIOSK_CONFIRMATION_HTML", "");

        if (html.isEmpty()) {
            html = loadConfirmationHtml(context);
        }
        return html;
    }

    /**
     * Validates the email format
     * @param email : Contains the email address to be checked for valid format
     * @return : Returns true if the email format is valid otherwise returns false
     */
    public static boolean isValidEmail(String email) {
        final String EMAIL_REGEX = ".+@.+\\.[A-Za-z]+(\\.)?([A-Za-z])*";
        Pattern emailPattner = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = emailPattner.matcher(email);

        // matches() tests the whole string: trailing spaces make the address fail, while leading
        // spaces are absorbed by the first .+ and still pass.
        return matcher.matches();
    }

    /**
     * The form in which the sign-in password is kept for the kiosk's password check: a salted
     * PBKDF2 hash, "pbkdf2:salt:hash" in Base64. Each character is folded as equalsIgnoreCase
     * folds it, so the check still ignores case.
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte salt from SecureRandom on each call, so hashing the same password twice
        // gives two different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    /**
     * Derives a key with PBKDF2-HMAC-SHA1 from the case-folded characters and the given salt, then
     * joins the prefix, the Base64 salt and the Base64 key with colons; passwordMatches calls it
     * with the stored salt to rebuild the same string.
     */
    private static String hashPassword(String password, byte[] salt) {
        char[] folded = password.toCharArray();
        for (int i = 0; i < folded.length; i++) {
            folded[i] = Character.toLowerCase(Character.toUpperCase(folded[i]));
        }
        try {
            // 10000 iterations and a 160-bit key, so the encoded key is 20 bytes; changing either
            // value makes every stored hash stop matching.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(folded, salt, 10000, 160)).getEncoded();
            // NO_WRAP keeps each Base64 part on one line with no line breaks, which the colon
            // split in passwordMatches relies on; a 16-byte salt gives 24 Base64 characters.
            return "pbkdf2:" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // If the PBKDF2 algorithm or the key spec is not available, the checked exception is
            // turned into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the typed password, ignoring case, is the one kept by hashPassword. A password kept
     * by an earlier version is plain text and is compared as it is.
     */
    public static boolean passwordMatches(String typed, String kept) {
        // Any stored value that does not start with the prefix is taken as a plain password.
        if (!kept.startsWith("pbkdf2:")) {
            return typed.equalsIgnoreCase(kept);
        }
        // The prefix pbkdf2: has 7 characters, so the salt runs from index 7 up to the next colon;
        // for kept = pbkdf2:SALT:KEY this yields SALT.
        String salt = kept.substring(7, kept.indexOf(':', 7));
        // Hashing the typed text with the stored salt reproduces the whole kept string only when
        // the case-folded passwords agree.
        return hashPassword(typed, Base64.decode(salt, Base64.NO_WRAP)).equals(kept);
    }

    /**
     * Turns an H:mm or HH:mm 24-hour time into h:mm:AM or h:mm:PM, with a colon before the marker.
     * 00:30 gives 12:30:AM, 12:00 gives 12:00:PM and 16:05 gives 4:05:PM. Only the first two colon
     * parts are read, and a part that is not a number throws NumberFormatException.
     */
    public static String convertTo12Hour(String workingTime) {
        String convertTime = "";

        String[] time = workingTime.split(":");
        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);

        String amPm = "AM";
        if (hour == 0) {
            hour = 12;
        } else if (hour >= 12) {
            amPm = "PM";
            if (hour > 12)
                hour = hour - 12;
        }
        String res = "" + hour + ":";
        // Minutes under 10 get a leading zero, so 9:5 becomes 9:05.
        String min = (minute < 10) ? "0" + minute : minute + "";
        // getCurrentServedTimeRange splits this result on ':' and expects three parts, so the
        // separator before AM or PM has to stay a colon.
        res += min + ":" + amPm;

        convertTime = res;

        return convertTime;
    }

    /**
     * Resolves a fixed host name through DNS and blocks until the lookup ends; any exception from
     * the lookup gives false.
     */
    public static boolean isInternetAvailable() {
        String hostAddress = "";
        try {
            hostAddress = InetAddress.getByName("www.google.com").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (hostAddress.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Convert milliseconds to seconds; values below one second give "0".
     * @param time
     * @return
     */
    public static String toSeconds(String time) {
        // Drops any fractional part first, so 12345.6 is read as 12345.
        if (time.contains(".")) {
            time = time.substring(0, time.indexOf("."));

        }
        // Long.valueOf throws NumberFormatException for text that is not a whole number after the
        // trimming above.
        Long millis = Long.valueOf(time);
        // Integer division truncates toward zero, so 12345 ms gives 12 seconds.
        Long seconds = millis / 1000;

        // Values under one second and negative values both come back as "0".
        if (seconds < 1) {
            return "0";
        }

        return Long.toString(seconds);
    }

    /**
     * Accepts only the exact 14-character mask (ddd) ddd-dddd, for example (555) 123-4567; any
     * other length is rejected before the regex runs.
     */
    public static boolean isValidPhone(String phone) {
        if (phone.length() == 14) {
            return phone.matches("\\(\\d{3}\\)\\s\\d{3}-\\d{4}");
        } else {
            return false;
        }
    }

    /**
     * Convert Seconds to Milliseconds.
     * @param time
     * @return
     */
    public static String toMillis(String time) {
        // Drops any fractional part, so 1.5 is read as 1 and gives "1000".
        if (time.contains(".")) {
            time = time.substring(0, time.indexOf("."));
        }

        Long seconds = Long.valueOf(time);
        Long millis = seconds * 1000;

        // Zero and negative inputs come back as "0".
        if (millis < 1) {
            return "0";
        }

        return Long.toString(millis);
    }


    /**
     * Looks up the stored placeId in the list and, when found, copies that account's name, phone,
     * plan flags and address into preferences and returns true. Returns false when no place is
     * stored (0) or the stored one is not in the list. The placeId itself is not written, because
     * it already holds the matching value.
     */
    private static boolean selectPlaceById(Context context, List placeList) {
        SharedPreferences myPrefs = NoshListDatabaseHelper
                .getPreferences(context);
        final SharedPreferences.Editor prefsEditor = myPrefs.edit();
        long previousPlaceId = myPrefs.getLong("placeId", 0);
        if (previousPlaceId != 0) {
            // List elements must be UserAccount instances, otherwise reading one throws
            // ClassCastException.
            Iterator<UserAccount> iterator = placeList.iterator();
            while (iterator.hasNext()) {
                UserAccount userAccount = iterator.next();
                // Ids are compared as longs and the first match wins.
                if (userAccount.getId() == previousPlaceId) {
                    prefsEditor.putString("placeName",
                            userAccount.getName());
                    prefsEditor.putString("property_place_phone_number",
                            userAccount.getPhoneNumber());
                    prefsEditor.putBoolean("isPremium",
                            userAccount.isPremium());
                    prefsEditor.putBoolean("is_pro", userAccount.isPro());
                    prefsEditor.putBoolean("is_platinum", userAccount.isPlatinum());
                    // The address is saved as address, city, region postalCode, the same format
                    // handlePlaceResponse and selectPlace write.
                    prefsEditor.putString("placeAddress",
                            userAccount.getAddress() + ", " + userAccount.getCity() + ", "
                                    + userAccount.getRegion() + " "
                                    + userAccount.getPostalCode());
                    // apply() writes to disk later, but the in-memory preferences hold the new
                    // values as soon as it returns.
                    prefsEditor.apply();
                    return true;
                }
            }
        }
        return false;
    }

    // Broadcast action
    public static void sendBroadcastAction(Context context, String action) {
        Intent mBroadcastIntent = new Intent();
        // setPackage limits delivery to receivers inside the app's own package.
        mBroadcastIntent.setPackage("com.velmerex.list.NoshList");
        mBroadcastIntent.setAction(action);
        // A null context sends nothing.
        if (context != null) {
            context.sendBroadcast(mBroadcastIntent);
        }
    }

    /**
     * Compares the date with now on day of week, day of month, month and year in the default time
     * zone; all four must agree.
     */
    public static boolean isSameDay(Date date) {
        Calendar currentTime = Calendar.getInstance();
        int currentDay = currentTime.get(Calendar.DAY_OF_WEEK);

        Calendar savedTime = Calendar.getInstance();
        savedTime.setTime(date);
        int savedDay = savedTime.get(Calendar.DAY_OF_WEEK);

        return currentDay - 1 == savedDay - 1
                && currentTime.get(Calendar.DAY_OF_MONTH) == savedTime
                .get(Calendar.DAY_OF_MONTH)
                && currentTime.get(Calendar.YEAR) == savedTime
                .get(Calendar.YEAR)
                && currentTime.get(Calendar.MONTH) == savedTime
                .get(Calendar.MONTH);
    }

    /**
     * Sends the data_received_from_server action to the app's own receivers; finishPartySave calls
     * it after a party is saved.
     */
    public static void sendDataReceivedBroadcast(Context context) {
        Intent mBroadcastIntent = new Intent();

        mBroadcastIntent.setPackage("com.velmerex.list.NoshList");
        mBroadcastIntent.setAction("data_received_from_server");
        if (context != null) {
            context.sendBroadcast(mBroadcastIntent);
        }
    }

    /**
     * Builds the style block of the kiosk join waitlist html from the preferences.
     */
    public static String getJoinWaitlistStyle(Context context) {
        String style = "";

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        String font = preferences.getString("FONT", "Arial");

        // Same font rule as the confirmation style: fonts other than the three listed fall back to
        // Arial.
        if (font.equalsIgnoreCase("Arial") ||
                font.equalsIgnoreCase("Courier") ||
                font.equalsIgnoreCase("Times new roman")) {
            // do nothing
        } else {
            font = "Arial";
        }

        String bg_rows = preferences.getString("color_rows", "ffffff");
        String bg_bg = preferences.getString("color_bg", "ffffff");
        String title = preferences.getString("color_title", "666666");
        String linktext = preferences.getString("color_linktext", "66cc00");
        String borders = preferences.getString("color_borders", "cccccc");

        // The join button swaps colors, taking the container background as text color and the link
        // color as fill, while the back button only takes the link color as text. The page needs
        // elements with ids kiosk_form_container, KioskJoinWaitlistbutton and
        // KioskJoinWaitlistBackButton for these rules to apply.
        style = "\n"
                + " \t\t body{\n"
                + "\t\t\t background: #" + bg_rows + "; \n"
                + "\t\t\t font-family: " + font + "; \n"
                + "\t\t }\n"
                + "\t\t #kiosk_html_container{\n"
                + "\t\t\tbackground: #" + bg_bg + "; \n"
                + "\t\t\tborder:1px solid #" + borders + "; \n"
                + "\t\t }\n"
                + "\t\t #kiosk_form_container{\n"
                + "\t\t\tborder-top: 1px solid #" + borders + "; \n"
                + "\t\t }\n"
                + "\t\t #kiosk_html_title{\n"
                + "\t\t\tcolor: #" + title + "; \n"
                + "\t\t }\n"
                + "\t\t #KioskJoinWaitlistbutton{\n"
                + "\t\t\t color: #" + bg_bg + "; "
                + "background-color: #" + linktext + ";\n"
                + "\t\t }\n"
                + "\t\t #KioskJoinWaitlistBackButton{\n"
                + "\t\t\t color: #" + linktext + ";\n"
                + "\t\t } \n" + " \t\t";

        return style;
    }

    /**
     * Applies the texts of the selected language to the given form fields.
     *
     * @param mFieldObjects
     * @param applicationContext
     */
    public static void applyLanguageToViews(
            List mFieldObjects, Context applicationContext) {
        // Each field's getValue() is the language key, and its translation from the front language
        // map becomes text, hint or both depending on the field type.
        SharedPreferences appPrefs = NoshListDatabaseHelper
                .getPreferences(applicationContext);

        try {
            // Read once for the whole loop; if reading it throws, no field is changed.
            HashMap<String, String> languagemap = CommonListApp
                    .getFrontLanguage(appPrefs);
            // Elements are cast one by one as the loop reaches them; a non-FormField element
            // throws here, outside the inner try, and the outer catch ends the loop, so the fields
            // after it stay unchanged.
            for (FormField obj : (List<FormField>) mFieldObjects) {

                // An error on one field is printed and the loop continues with the next field.
                try {

                    // Types are compared ignoring case; a field whose type matches none of the
                    // five names is left as it is.
                    if (obj.getType().equalsIgnoreCase(
                            "textView")) {
                        TextView tv = obj.getTextView();
                        if (tv != null) {
                            tv.setText(languagemap.get(obj.getValue()));
                            // The add_party_header text view gets the translation as text only,
                            // without a hint.
                            if (!obj.getValue().equalsIgnoreCase(
                                    "add_party_header")) {
                                tv.setHint(languagemap.get(obj.getValue()));
                            }

                        }

                    }
                    // Radio buttons and buttons get the translation as both text and hint.
                    if (obj.getType().equalsIgnoreCase(
                            "radio")) {
                        TextView rb = obj.getRadioButton();
                        if (rb != null) {
                            rb.setText(languagemap.get(obj.getValue()));
                            rb.setHint(languagemap.get(obj.getValue()));

                        }
                    }
                    if (obj.getType().equalsIgnoreCase(
                            "button")) {
                        TextView btn = obj.getButton();
                        if (btn != null) {
                            btn.setText(languagemap.get(obj.getValue()));
                            btn.setHint(languagemap.get(obj.getValue()));
                        }
                    }

                    // Edit and auto-complete fields get it only as hint, so text the user has
                    // typed is not overwritten.
                    if (obj.getType().equalsIgnoreCase(
                            "editText")) {

                        TextView edt = obj.getEditText();
                        if (edt != null) {
                            edt.setHint(languagemap.get(obj.getValue()));
                        }

                    }
                    if (obj.getType().equalsIgnoreCase(
                            "autoText")) {
                        TextView autoTv = obj.getAutoCompleteText();
                        if (autoTv != null) {
                            autoTv.setHint(languagemap.get(obj.getValue()));
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the join waitlist html from the assets and fills in its script and style.
     */
    public static String loadJoinWaitlistHtml(Context context) {
        // Same marker rule as loadConfirmationHtml, but the first marked block receives the join
        // script and the second the style. On an IOException the method returns the empty string,
        // since htmlString is assigned only after a full read.
        String htmlString = "";
        try {
            /**
             * Loading html from asset directory
             */
            InputStream is = context.getAssets().open("html/join_waitlist.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            htmlString = new String(buffer, "UTF-8");
            // Built only after the asset has been read; building it queries the notes database.
            String script = buildJoinWaitlistScript(context);

            /**
             * Added style from preferences
             */
            String style = getJoinWaitlistStyle(context);

            /**
             * Replace the style in HTML
             */
            htmlString = htmlString
                    .replace(
                            "/*#################DO NOT REMOVE THIS LINE#################*/",
                            "DONOTREMOVETHISLINEFROMHERE");

            // Needs at least four markers, which give five pieces; pieces 1 and 3 are the old
            // block contents and are dropped.
            String[] params = htmlString
                    .split("DONOTREMOVETHISLINEFROMHERE");
            htmlString = params[0]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + script
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[2]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + style
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[4];

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return htmlString;
    }

    /**
     * @param html
     * @return
     */
    public static Spanned fromHtml(String html) {
        // API 24 and above take a mode flag; FROM_HTML_MODE_LEGACY keeps the parsing of the
        // one-argument call used below API 24.
        Spanned result;
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Build a Javascript part for Join Waitlist html from account settings.
     *
     * @param context
     * @return
     */
    public static String buildJoinWaitlistScript(Context context) {
        // Each setting read here becomes a token the page script understands, and the tokens are
        // then written out as var declarations.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        boolean phone_optional = preferences.getBoolean("phone_optional", false);
        boolean hide_phone = preferences.getBoolean("hide_phone", false);
        String phoneNumber = "required";
        // hide_phone takes precedence over phone_optional; with neither set, the phone is
        // required.
        if (hide_phone) {
            phoneNumber = "hide";
        } else if (phone_optional) {
            phoneNumber = "optional";
        } else {
            phoneNumber = "required";
        }

        // Get party size display from preferences.
        boolean party_size_optional = preferences.getBoolean("party_size_optional", false);
        String customer_type = preferences.getString("customer_type", "groups");
        String groupSize = "required";
        // party_size_optional only has an effect for the customer types individual, where size is
        // hidden, and groups, where size is shown but optional; any other type, or the flag off,
        // makes size required.
        if (party_size_optional && customer_type.equalsIgnoreCase("individual")) {
            groupSize = "hide";
        } else if (party_size_optional && customer_type.equalsIgnoreCase("groups")) {
            groupSize = "show";
        } else {
            groupSize = "required";
        }

        // Get quick notes to display from preferences and account settings.
        boolean hide_notes = preferences.getBoolean("hide_notes", false);
        boolean widget_quick_notes = preferences.getBoolean("widget_quick_notes", false);
        boolean notes_required = preferences.getBoolean("widget_notes_required", false);
        // Only four flag combinations have their own token: hide_notes alone gives hide,
        // widget_quick_notes alone gives quick_notes, widget_notes_required alone gives required,
        // and quick notes with required gives required_quick_notes. Every other combination,
        // including all three off or hide_notes together with another flag, gives display.
        String quickNotes = "";
        // Case 1
        if (hide_notes && !widget_quick_notes && !notes_required) {
            quickNotes = "hide";
        }
        // Case 2
        else if (!hide_notes && widget_quick_notes && !notes_required) {
            quickNotes = "quick_notes";
        }
        // Case 3
        else if (!hide_notes && !widget_quick_notes && notes_required) {
            quickNotes = "required";
        }
        // Case 4
        else if (!hide_notes && widget_quick_notes && notes_required) {
            quickNotes = "required_quick_notes";
        } else {
            quickNotes = "display";
        }

        String notes = "";
        // Passed through jsString later because it lands inside a single-quoted literal.
        String assignments = preferences.getString("assignment_display", "Hide");

        NoteDatabase note = new NoteDatabase(context);
        // Notes are sorted ignoring case, so the option list in the page comes out in alphabetical
        // order.
        ArrayList<PlaceNote> placeNotes = note.getNotes("NOTE COLLATE NOCASE ASC");

        StringBuilder sb = new StringBuilder();
        for (PlaceNote note_item : placeNotes) {
            // A comma goes before every note but the first; the builder is empty only before the
            // first append.
            if (!String.valueOf(sb).isEmpty()) {
                sb.append(",");
            }
            // Each note is escaped and single-quoted, so a note such as Kid's chair becomes
            // 'Kid\'s chair'.
            sb.append("'" + jsString(note_item.getNote()) + "'");
        }
        notes = String.valueOf(sb);

        // With no stored notes the page gets three fixed sample notes instead of an empty array.
        notes = !notes.isEmpty() ? "[" + notes + "]" : "['Note1', 'Note2', 'Note3']";

        // The party size limits 2 and 15, the limit flag no, and all messages and placeholders are
        // fixed English text; only the phone, size, notes and assignment values come from
        // settings.
        String script = "";
        //javascript
        script = "\n" +
                " \t\t var joinPhoneNumber = '" + phoneNumber + "'; //optional, required, hide \n " +
                "\t\t var joinGroupSize = '" + groupSize + "'; //show, hide, required \n " +
                "\t\t var joinPartyLimitGroupSize = 'no'; //yes, no \n " +
                "\t\t var joinPartyMinPeopleSize = " + String.valueOf(2) + "; \n " +
                "\t\t var joinPartyMaxPeopleSize = " + String.valueOf(15) + ";  \n " +
                "\t\t var joinPartyMinPeopleRestrictionMsg = 'Sorry, joining the waitlist is only available for groups of more than [min_partysize] people.';  \n " +
                "\t\t var joinPartyMaxPeopleRestrictionMsg = 'Sorry, joining the waitlist is only available for groups of less than [max_partysize] people.';  \n " +
                "\t\t var joinQuickNotes = '" + quickNotes + "'; //hide, display, quick_notes, required, required_quick_notes \n " +
                "\t\t var joinQuickNotesOptions = " + notes + "; \n " +
                "\t\t var joinAssignments = '" + jsString(assignments) + "'; //Hide, Required, Optional \n " +
                "\t\t var joinWaitListButtonText = \"" + "+" + "Add" + "\"; \n " +
                "\t\t var joinWaitListBackButtonText = \"" + "Back" + "\"; \n " +
                "\t\t var joinPartyNameRequiredMsg = \"" + "You must enter your name." + "\"; \n " +
                "\t\t var joinPartySizeRequiredMsg = \"" + "You must enter party size." + "\"; \n " +
                "\t\t var joinPartyRequiredPhoneNumber = \"" + "You must enter a phone number." + "\"; \n " +
                "\t\t var joinPartyValidPhoneNumber = \"" + "You must input only numbers in phone." + "\"; \n " +
                "\t\t var joinParty10DigitPhone = \"" + "You must enter 10 digit Phone number." + "\"; \n " +
                "\t\t var joinPartyRequiredAssignment = \"" + "Please select Assignments." + "\"; \n " +
                "\t\t var joinPartyNamePlaceHolder = \"" + "Name" + "\"; \n " +
                "\t\t var joinPartySizePlaceHolder = \"" + "Size" + "\"; \n " +
                "\t\t var joinPartyCountryCodePlaceHolder = \"" + "Code" + "\"; \n " +
                "\t\t var joinPartyPhonePlaceHolder = \"" + "Phone" + "\"; \n " +
                "\t\t var joinPartyNotesPlaceHolder = \"" + "Notes (optional)" + "\"; \n" +
                " \t\t";

        return script;
    }

    /**
     * Fades from fully visible to invisible over one second and back again, without end, so one
     * blink takes two seconds; the caller starts it on a view and clears it when done.
     */
    public static Animation createBlinkAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Returns the stored kiosk join waitlist html, or the one from the assets.
     */
    public static String getJoinWaitlistHtml(Context context, SharedPreferences prefs) {
        String html = "";
        html = prefs.getString("KIOSK_JOIN_WAITLIST_HTML", "");

        if (html.isEmpty()) {
            html = loadJoinWaitlistHtml(context);
        }
        return html;
    }

    /**
     * Gets the file name of the international language file
     * @param serverURL : Contains the server URL to check the language to be
     *                  retrieved for either live or staging
     * @param fileFor : Contains the flag to indicate the file whether for
     *                customer or reservation list app
     * @return : Returns the file name for the language file with respect to
     * the file & server URL
     */
    static String getLanguageFileName(String serverURL, String fileFor) {

        // Any server URL containing examplestaging picks a staging file name, and a fileFor other
        // than exactly customer picks the app file; a staging URL with customer gives
        // international_language_staging.
        String languageFileName = "";

        if (serverURL.contains("examplestaging")) {
            if (fileFor.equals("customer")) {
                languageFileName = "international_language_staging";
            } else {
                languageFileName = "international_app_language_staging";
            }
        } else {
            if (fileFor.equals("customer")) {
                languageFileName = "international_language";
            } else {
                languageFileName = "international_app_language";
            }
        }

        return languageFileName;
    }

    /**
     * Builds the style block of the kiosk main html from the preferences.
     */
    public static String getMainStyle(Context context) {
        String style = "";

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        String font = preferences.getString("FONT", "Arial");

        if (font.equalsIgnoreCase("Arial") ||
                font.equalsIgnoreCase("Courier") ||
                font.equalsIgnoreCase("Times new roman")) {
            // do nothing
        } else {
            font = "Arial";
        }

        String bg_rows = preferences.getString("color_rows", "ffffff");
        String bg_bg = preferences.getString("color_bg", "ffffff");
        String title = preferences.getString("color_title", "666666");
        String subtext = preferences.getString("color_subtext", "999999");
        String linktext = preferences.getString("color_linktext", "66cc00");
        String borders = preferences.getString("color_borders", "cccccc");

        // Adds a kiosk_html_actions rule in the link color to the rules of the confirmation style,
        // with the same font rule and color keys.
        style = "\n" +
                " \t\t body{ \n" +
                "\t\t\t background: #" + bg_rows + "; \n" +
                "\t\t\t font-family: " + font + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_container{ \n" +
                "\t\t\t background: #" + bg_bg + "; \n" +
                "\t\t\t border:1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_title{ \n" +
                "\t\t\t color: #" + title + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_subtext{ \n" +
                "\t\t\t color: #" + subtext + "; \n" +
                "\t\t\t border-top: 1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_actions{ \n" +
                "\t\t\t color: #" + linktext + "; \n" +
                "\t\t\t border-top: 1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                " \t\t";

        return style;
    }

    /**
     * Schedules a sync of the party resource info 10 seconds from now, using
     * the last clear-assignment sync date or, if there is none, the time
     * 10 seconds ago.
     *
     * @param context : The context for source calling the method
     *
     */
    public static void scheduleAssignmentRefresh(final Context context) {
        // Posts the sync through a Handler built without arguments, which binds to the calling
        // thread's Looper, so the call must come from a thread that has one, such as the main
        // thread.
        Calendar calendar = Calendar.getInstance();
        SharedPreferences preferences = NoshListDatabaseHelper
                .getPreferences(context);

        String lastSync = preferences.getString(
                "clear_assignment_last_sync", "");

        // 10000 ms: the fallback start is ten seconds before now, and the same amount is the
        // posting delay below.
        long difference = 10000;
        // The fallback is in seconds: at now = 12,345,000 ms it becomes toSeconds of 12,335,000,
        // that is "12335". A stored value is passed on unchanged.
        lastSync = (!(lastSync == null || lastSync.isEmpty())) ? lastSync : NoshUtils.toSeconds(String.valueOf(calendar.getTimeInMillis() - difference));

        // Copied into a final local so the anonymous Runnable can capture it.
        final String lastSyncString = lastSync;

        // Create a handler to sync resource info after 10 seconds
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                syncResourceInfo(context, lastSyncString);
            }
        };
        // The sync runs ten seconds after this call; the request is built at that moment, so the
        // authentication check in syncResourceInfo sees the state of that time.
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Loads the main html from the assets and fills in its script and style.
     */
    public static String loadMainHtml(Context context) {
        String htmlString = "";
        try {
            /**
             * Loading html from asset directory
             */
            InputStream is = context.getAssets().open("html/main.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            htmlString = new String(buffer, "UTF-8");
            // Script first, style second, in the same marker layout as the join page; an
            // IOException returns the empty string.
            String script = getMainScript(context);

            /**
             * Added style from preferences
             */
            String style = getMainStyle(context);

            /**
             * Replace the style in HTML
             */
            htmlString = htmlString.replace(
                    "/*#################DO NOT REMOVE THIS LINE#################*/",
                    "DONOTREMOVETHISLINEFROMHERE");

            String[] params = htmlString
                    .split("DONOTREMOVETHISLINEFROMHERE");
            htmlString = params[0]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + script
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[2]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + style
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[4];

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return htmlString;
    }

    /**
     * Does nothing unless the isAuthenticate flag is set; unlike syncGroupsFromServer, it does not
     * look for an already queued request.
     */
    public static void syncResourceInfo(Context context, String date) {
        if (isAuthenticated2(context)) {
            SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
            long place_id = prefs.getLong("placeId", 0);
            ServerSyncManager mgr = new ServerSyncManager(context);
            String url = "api/get_party_resource_info_update";
            // The bare endpoint goes to setUrl and the full path with its query to setPath, the
            // same pairing syncGroupsFromServer uses.
            mgr.setUrl(url);
            // The date string is appended as given, without URL encoding.
            url += "?place_id=" + place_id + "&modified_date=" + date;
            mgr.setPath(url);
            mgr.sendRequest();
        }
    }

    /**
     * Builds the Javascript part of the kiosk main html from the preferences.
     */
    public static String getMainScript(Context context) {

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        // display_type defaults to 1 and average_waittime to 5 minutes; both are written into the
        // script as quoted strings.
        int displayType = preferences.getInt("display_type", 1);
        int timeInterval = preferences.getInt("average_waittime", 5);

        String groupLabel = preferences.getString("action_waitlist_text", "Join Waitlist");
        String reservationLabel = preferences.getString("action_eta_text", "Make Reservation");

        String waitEstimates = "yes";
        // Display type 3 turns off both the wait estimates and their refresh; every other type
        // shows them.
        if (displayType == 3) {
            waitEstimates = "no";
        } else {
            waitEstimates = "yes";
        }
        // Set which buttons are displayed.
        String join = "yes", reservation = "no";
        // Maps the stored value, ignoring case, to two button flags: both shows join and
        // reservation, waitlist shows only join, reservations shows only reservation, and any
        // other value shows neither.
        String value = preferences.getString("public_waitlist_preference",
                "both");
        if (value.equalsIgnoreCase("both")) {
            reservation = "yes";
        } else if (value.equalsIgnoreCase("waitlist")) {
            // Join button only
        } else if (value.equalsIgnoreCase("reservations")) {
            reservation = "yes";
            join = "no";
        } else {
            join = "no";
        }

        // Button labels come from settings and go through jsString because they land in
        // single-quoted literals; the estimate labels are fixed English.
        String script = "";
        //javascript
        script = "\n" +
                " \t\t var showWaitEstimates = '" + waitEstimates + "'; // yes, no \n " +
                " " +
                "\t\t var showWaitEstimateOptions = '" + String.valueOf(displayType) + "'; " +
                "\n \t\t // 1 - People and Groups,  2 - Last Estimated Time, 4 - People," +
                " 6 - Minutes By Group, 7 - Minutes By People, 8 - List view, 9 - Groups \n " +
                "\t\t var showWaitEstimateAverageMinute = '" +
                String.valueOf(timeInterval) +
                "'; //For People and Group \n " +
                "\t\t var showWaitEstimateRefresh = '" + waitEstimates + "'; // yes, no \n " +
                "\t\t var showJoinWaitListButton = '" + join + "'; // yes, no \n " +
                "\t\t var joinWaitlistButtonText = '" + jsString(groupLabel) + "'; \n " +
                "\t\t var showAddReservationButton = '" + reservation + "'; // yes, no \n " +
                "\t\t var addReservationButtonText = '" + jsString(reservationLabel) + "'; \n " +
                "\t\t var estimatedWaitStr = 'Estimated wait'; \n " +
                "\t\t var minutesStr = 'min'; \n" +
                " \t\t";

        return script;
    }

    /**
     *	Returns month and day, as in	11/15
     * @param d : Contains the date
     * @return : Returns the month/day format
     */
    public static String formatMonthDay(final Date d) {
        // Month and day without leading zeros, formatted in the default locale.
        return new SimpleDateFormat("M/d").format(d);
    }

    /**
     * Returns the stored kiosk main html, or the one from the assets.
     */
    public static String getMainHtml(Context context, SharedPreferences prefs) {
        String html = prefs.getString("KIOSK_CUSTOM_MAIN_HTML", "");

        if (html.isEmpty()) {
            html = loadMainHtml(context);
        }
        return html;
    }

    /**
     *	Returns short date format, as in	11/15/10
     * @param d : Contains the date
     * @return : Returns the short date format
     */
    public static String formatDate(final Date d) {
        String dateString = "";
        String format = "M/d/yy";
        // Month and day without leading zeros and a two-digit year, in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        dateString = formatter.format(d);
        return dateString;
    }

    /**
     * Converts a list of parties to waitlist entries.
     *
     * @param parties
     * @param context
     * @return
     */
    public static ArrayList convertToViewModels(ArrayList parties, Context context) {
        // Each element must be a Party, or the cast throws ClassCastException. Every conversion
        // builds its own repository and database objects through toPartyModel, so the work grows
        // with the list.
        ArrayList models = new ArrayList<>();
        for (int i = 0; i < parties.size(); i++) {
            Party party = (Party) parties.get(i);
            WaitlistEntry partyModel = toPartyModel(party, context);
            models.add(partyModel);
        }
        return models;
    }

    /**
     *	Returns the day names as in Mon, Tue
     * @param n : Contains the day number as in Java Calendar, minus one
     * @return : Returns the day name
     */
    public static String dayName(int n) {
        // Takes Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to 0 and Sun; a value outside 0
        // to 6 gives Invalid Day, which formatFullDate then uses as its fallback label.
        String dayName = "Invalid Day";
        switch (n) {
            case 0:
                dayName = "Sun";
                break;
            case 1:
                dayName = "Mon";
                break;
            case 2:
                dayName = "Tue";
                break;
            case 3:
                dayName = "Wed";
                break;
            case 4:
                dayName = "Thu";
                break;
            case 5:
                dayName = "Fri";
                break;
            case 6:
                dayName = "Sat";
                break;
        }
        return dayName;
    }

    /**
     * Converts a party request to a waitlist entry
     *
     * @param party The model object of the party
     * @return WaitlistEntry
     */
    public static WaitlistEntry toPartyModel(Party party, Context ctx) {
        // Copies the request fields first, then adds the single assigned resource and the group,
        // and only then asks PartyDatabase for the wait position, estimated wait, notification
        // state and group name; those queries take the entry as built so far, so the copying has
        // to stay before them.
        WaitlistEntry result = new WaitlistEntry();
        result.setEntryId(party.getId());
        // The request's own id is the link its rows are matched by.
        result.setPartyRequest(party.getId());
        result.setName(party.getName());
        result.setAddedDate(party.getAddedDate());
        result.setSize(party.getSize());
        result.setStatus(party.getStatus());
        result.setPhoneNumber(party.getPhoneNumber());
        result.setEstimatedArrivalTime(party.getEstimatedArrival());
        result.setCustomer(party.getCustomer());
        result.setModifiedDate(party.getModifiedDate());
        result.setResourceId(party.getPartyAssign());
        result.setRequestType(party.getStatusType());
        // The request's source (google, widget, kiosk ...) is what the request rows show.
        result.setRequestSource(party.getSource());
        // Used party note for quick notes.
        if (party.getNotes() != null && !party.getNotes().isEmpty()) {
            result.setNotes(party.getNotes());
        }

        // Used party resource for assignments.
        if (party.getPartyAssign() != null && !party.getPartyAssign().isEmpty()) {
            // Only when an assignment id is present; the list then holds exactly the one resource
            // the repository returns for that id.
            ResourceRepository repo = new ResourceRepository(ctx);
            ArrayList assignments = new ArrayList();
            assignments.add(repo.getResourceByResourceId(party.getPartyAssign()));
            result.setAssignedResources(assignments);
        }
        // Check party resource group and set it.
        if (party.getResourceGroup() != null) {
            result.setResourceGroup(party.getResourceGroup());
        }
        PartyDatabase db = new PartyDatabase(ctx);
        result.setWaitPosition(db.getWaitPosition(result));
        result.setEstimatedWait(db.getEstimatedWait(result));
        // The notify icon's state, as PartyDatabase gives it to the parties it reads.
        result.setNotificationState(db.getNotificationStatus(result));

        // The group name is looked up only when a resource group was copied above.
        if (result.getResourceGroup() != null) {
            result.setResourceGroupName(db.getResourceGroupName(result));
        }
        return result;
    }

    /**
     * Return the ID of the default time zone.
     */
    public static String getTimeZoneId() {
        // The device's default zone, not one stored in preferences.
        return TimeZone.getDefault().getID();
    }

    /**
     * Converts a waitlist entry to a party request.
     *
     * @param member
     * @return
     */
    public static Party toRequestModel(WaitlistEntry member) {
        // Copies back only the fields listed; the request source, assigned resource list, wait
        // figures, notification state and group name stay on the entry. The resource group is set
        // only when the entry has one.
        Party result = new Party();
        result.setId(member.getEntryId());
        result.setName(member.getName());
        result.setAddedDate(member.getAddedDate());
        result.setSize(member.getSize());
        result.setStatus(member.getStatus());
        result.setPhoneNumber(member.getPhoneNumber());
        result.setEstimatedArrival(member.getEstimatedArrivalTime());
        result.setCustomer(member.getCustomer());
        result.setModifiedDate(member.getModifiedDate());
        result.setPartyAssign(member.getResourceId());
        result.setNotes(member.getNotes());
        result.setStatusType(member.getRequestType());
        if (member.getResourceGroup() != null) {
            result.setResourceGroup(member.getResourceGroup());
        }
        return result;
    }

    /**
     * Returns a localized date and time string as in	Mon, Nov 15, 4:56pm
     * @param date : Contains the date for which String representation is required
     * @return : Returns the DateTime String, or an empty one for a null date
     */
    public static String formatFullDate(final Date date, Context context) {
        // A null date gives the empty string. Each label is looked up in the stored language json,
        // with the English short name as fallback.
        String dateString = "";
        if (date != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // The day key is the lowercase short name, for example mon; with no language json or
            // no such key the label Mon is used.
            dateString = getLocalizedString(
                    dayName(cal.get(Calendar.DAY_OF_WEEK) - 1).toLowerCase(),
                    context, dayName(cal.get(Calendar.DAY_OF_WEEK) - 1));
            dateString += ", ";
            // Month keys carry the m_s_ prefix, for example m_s_nov with fallback Nov.
            dateString += getLocalizedString(
                    "m_s_" + monthName(cal.get(Calendar.MONTH)).toLowerCase(),
                    context, monthName(cal.get(Calendar.MONTH)));
            // The day number has no leading zero, and the time comes from formatTime12 with
            // lowercase am or pm.
            dateString += " " + cal.get(Calendar.DAY_OF_MONTH) + ", "
                    + formatTime12(date);

        }
        return dateString;
    }

    /**
     * Converts a waitlist entry to a party request with the given resource id
     * @param reservationModel : Contains the entry whose data is copied to the party model
     * @param resourceId : Contains the resource id to be set to party
     * @return : Returns the party model copied from the entry
     */
    public static Party toRequestModelWithStatus(WaitlistEntry reservationModel, final String resourceId) {
        // Same copy as toRequestModel except for the assignment: the given resourceId replaces the
        // entry's own.
        Party result = new Party();
        result.setId(reservationModel.getEntryId());
        result.setName(reservationModel.getName());
        result.setAddedDate(reservationModel.getAddedDate());
        result.setSize(reservationModel.getSize());
        result.setStatus(reservationModel.getStatus());
        result.setPhoneNumber(reservationModel.getPhoneNumber());
        result.setEstimatedArrival(reservationModel.getEstimatedArrivalTime());
        result.setCustomer(reservationModel.getCustomer());
        result.setModifiedDate(reservationModel.getModifiedDate());
        result.setNotes(reservationModel.getNotes());
        result.setPartyAssign(resourceId);
        result.setStatusType(reservationModel.getRequestType());
        if (reservationModel.getResourceGroup() != null) {
            result.setResourceGroup(reservationModel.getResourceGroup());
        }
        return result;
    }

    /**
     * Converts date to time as in 4:56pm
     * @param date : Contains the date for which String representation is required
     * @return : Returns the time String, or an empty one for a null date
     */
    public static String formatTime(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = formatTime12(date);
        }
        return dateString;
    }

    /**
     * Plays the default notification sound at most once every 10 seconds, tracked through
     * last_sound_play in preferences.
     */
    public static void playNotificationSound(Context context) {
        // Play at most once every 10 seconds
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
        long time = prefs.getLong("last_sound_play", 0);
        Date date = new Date();
        long now = date.getTime();
        long diff = now - time;
        // Strictly more than 10000 ms: a call 9 s after the last play is skipped, while one 11 s
        // after plays.
        if (diff > 10000) {
            Uri soundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                // The time is saved before playback starts, so a failed attempt also blocks the
                // next 10 seconds.
                prefs.edit().putLong("last_sound_play", new Date().getTime()).apply();
                mMediaPlayer.setDataSource(context, soundUri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // prepare() is synchronous, so start() can follow directly once the listener is
                // set.
                mMediaPlayer.prepare();
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                mMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            }
        }
    }

    /**
     * Requests the resource groups from the server.
     *
     * @param context
     */
    public static void syncGroupsFromServer(Context context) {

        // Groups are requested only when authenticated and when no ready-to-send GET for
        // api/get_resource_group is already in GETREQUEST, so repeated calls do not stack
        // duplicates; otherwise the network and login state are only logged.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/get_resource_group" + "?";

        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        // The string passed to setUrl is the same endpoint isRequestNotPending matches against.
        mgr.setUrl("api/get_resource_group");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/get_resource_group")) {
            AppLogger.info(context, "Get groups API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getGroupsFromServer", "AT:getGroupsFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Performs the processes required at the time of logging out of the
     * application by removing the relevant details from shared preferences
     * @param context : Contains the context of the Application
     */
    public static void logout(Context context) {

        // Fills the shared preferences field first, because resetPlaceState below calls
        // cancelResourceSyncAlarm, which reads that field.
        if (null == preferences) {
            preferences = NoshListDatabaseHelper
                    .getPreferences(context);
        }
        editor = preferences.edit();

        Long placeId = preferences.getLong(
                "placeId", 0);
        // The current place id is saved as previousPlaceId and applied at once, before
        // resetPlaceState sets placeId to 0.
        if (placeId != 0) {
            editor.putLong("previousPlaceId",
                    placeId).apply();
        }

        // Reset place state; this also replaces the shared editor
        resetPlaceState(context);

        // From here on, puts and removes go to the editor resetPlaceState left in the shared
        // field, not to the one created above; they take effect at the commit at the end.
        editor.putString("password", "");

        editor.putBoolean("hasCompletedLogin", false);
        editor.putBoolean("hasPerformedLogout", true);
        editor.putString("userName", "");
        editor.remove("placeList");
        editor.remove("isAuthenticate");
        editor.remove("isHistoryRunning");
        editor.remove("isWaitlistRunning");
        editor.remove("isHistoryStarted");
        editor.remove("isRegularRunning");
        editor.remove("is24Running");

        // Copy English Language json from assets to app
        String data = "";
        // A failed read leaves data empty, and then nothing is written.
        try {
            InputStream is = context.getAssets().open(
                    "settings-localizable.en.json");

            int size = is.available();


            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            data = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (!data.isEmpty()) {
            preferences.edit().putString("frontlanguagejson", data).apply();
        }

        editor.remove("applanguagemodified");
        editor.remove("languagemodified");
        editor.remove("initial_sync_running");
        editor.remove("enterprisemodified");
        editor.remove("enterpriseId");
        editor.remove("frontlanguagejson");
        editor.remove("finalLanguageDownloaded");

        // Pending network requests are cancelled before the logout state is committed.
        RequestQueueHolder.getInstance(context).cancelAll();

        // commit() writes synchronously, so the logout state is on disk when this returns.
        editor.commit();
    }

    /**
     * Requests the resource group layouts from the server, starting shortly
     * before the last layout sync date when there is one.
     *
     * @param context
     * @param trigger
     */
    public static void syncGroupLayouts(Context context, String trigger) {

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/get_resource_group_layout" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        String lastSync = preferences.getString("RESOURCE_LAYOUT_SYNC_DATE", "");
        // The stored layout sync date is read as milliseconds: 5000 ms is subtracted and the
        // result converted to seconds, so 12345000 becomes date=12340. A stored value that is not
        // a whole number makes Long.valueOf throw.
        if (!lastSync.isEmpty()) {
            path += "&date=" + toSeconds(String.valueOf(Long.valueOf(lastSync) - 5000L));
        }

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/get_resource_group_layout");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/get_resource_group_layout")) {
            AppLogger.info(context, "Get Groups Layouts API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getGroupLayoutsFromServer", "AT:getQuickNotesFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * <p>This method updates the default wait list messages on the
     * background thread.</p>
     *
     * @param context
     */
    public static void updateDefaultTexts(final Context context) {
        // The texts are built on the background executor, so the preferences change some time
        // after this method returns.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Uses the shared preferences field and fills it when it is empty.
                if (preferences == null) {
                    preferences = NoshListDatabaseHelper
                            .getPreferences(context);
                }

                String place_name = preferences.getString(
                        "placeName", "");

                String defaultWaitList = context.getResources().getString(
                        StringIds.default_waitlist_add_text);
                String defaultAddReservation = context.getResources().getString(
                        StringIds.default_waitlist_eta_text);
                String defaultNotifications = context.getResources().getString(
                        StringIds.default_notification_text);
                // Each default text is a resource string whose PLACE placeholder becomes the
                // stored place name; with no name saved, the placeholder is replaced by the empty
                // string.
                defaultWaitList = defaultWaitList.replaceAll("PLACE", place_name);
                defaultAddReservation = defaultAddReservation.replaceAll("PLACE", place_name);
                defaultNotifications = defaultNotifications.replaceAll("PLACE", place_name);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("defaultWaitlistAddText",
                        defaultWaitList);
                editor.putString("defaultWaitlistEtaText",
                        defaultAddReservation);
                editor.putString("defaultNotification",
                        defaultNotifications);
                editor.apply();
            }
        };

        BackgroundExecutor.getExecutor().execute(task);
    }

    /**
     * @param serverURL
     * @return the key of the hosted widget html for live or staging
     */
    static String widgetHtmlKey(String serverURL) {
        // A server URL containing examplestaging selects the staging key; every other URL selects
        // the live key.
        String htmlKey = "";

        if (serverURL.contains("examplestaging")) {
            htmlKey = "html_widget_staging";
        } else {
            htmlKey = "html_widget_live";
        }

        return htmlKey;
    }

    /**
     * Clears the place settings from the preferences and the advance
     * scheduling tables.
     *
     * @param context : Contains the context to access preferences and databases
     */
    public static void clearAllPreferences(Context context) {

        // Login keys such as placeId, password and userName are not removed here.
        SQLiteDatabase sqliteDB = NoshListDatabaseHelper.getDatabase(context);

        // Fills the shared preferences field when it is empty, then edits through a local editor
        // rather than the shared one.
        if (preferences == null) {
            preferences = NoshListDatabaseHelper.getPreferences(context);
        }
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("maxPartiesCanAddInMonth");
        editor.remove("is_pro");
        editor.remove("is_platinum");
        editor.remove("enterpriseId");
        editor.remove("wait_estimate_method");
        editor.remove("enterprisemodified");
        editor.remove("isRemoteAddingAllow");
        editor.remove("isAutoAddingAllow");
        editor.remove("label_assignment");
        editor.remove("label_custom_assignment");
        editor.remove("remoteAddOptions");
        editor.remove("public_waitlist_preference");
        editor.remove("auto_add_preference");
        editor.remove("disable_removal_text");
        editor.remove("prepaid_balance");
        editor.remove("language");
        editor.remove("languagejson");
        editor.remove("plan_name");
        editor.remove("current_payment_method");
        editor.remove("property_place_phone_number");
        editor.remove("main_area_code");
        editor.remove("all_area_codes");
        editor.remove("maxAutoRemoveTime");
        editor.remove("waitlist_add_text");
        editor.remove("waitlist_eta_text");
        editor.remove("notification_text");
        editor.remove("voice_call_file");
        editor.remove("confirmation_text_setting");
        editor.remove("second_notification_text");
        editor.remove("seconCallText");
        editor.remove("response_text");
        editor.remove("customer_type");
        editor.remove("schedule_type");
        editor.remove("timezone");
        editor.remove("hide_phone");
        editor.remove("phone_optional");
        editor.remove("party_size_optional");
        editor.remove("waitlistState");
        editor.remove("wait_show_quoted_time");
        editor.remove("wait_show_waiting_time");
        editor.remove("wait_text_response");
        editor.remove("show_demographics");
        editor.remove("wait_show_phone_number");
        editor.remove("wait_show_assignment");
        editor.remove("wait_main_actions");
        editor.remove("display_groups_section_1");
        editor.remove("display_groups_section_2");
        // Background sync dates
        editor.remove("partyRequestCursorSyncDate");
        // The sync-date keys in this group are removed so that the next sync starts without a
        // stored date.
        editor.remove("fastPartyRequestSyncDate");
        editor.remove("partyRequestSyncDate");
        editor.remove("CursorSyncDate");
        editor.remove("FastRequestSyncDate");
        editor.remove("AllPartySyncDate");
        editor.remove("show_demographics");
        editor.remove("waitlist_view_show_history");
        editor.remove("lastHistoryUpdateDate");
        editor.remove("isHistoryRunning");
        editor.remove("isWaitlistRunning");
        editor.remove("isHistoryStarted");
        editor.remove("isRegularRunning");
        editor.remove("is24Running");
        editor.remove("tablenumbers");
        editor.remove("total_served_past_hours");
        editor.remove("wait_daily_totals");
        editor.remove("wait_total_served");
        editor.remove("perklist_place_id");
        editor.remove("action_eta_text");
        editor.remove("assignment_label");
        editor.remove("action_waitlist_type");
        editor.remove("removal_notification_text");
        editor.remove("reservation_sort");
        editor.remove("last_waited_minutes_entered");
        // Kiosk views
        editor.remove("confirmation_html_position");
        editor.remove("confirmation_html");
        editor.remove("device_local_timezone");
        editor.remove("current_system_local_time");
        // Hosted widget
        editor.remove("hosted_widget_html_position");
        editor.remove("hosted_widget_html");
        editor.remove("kioskHtmlMode");
        editor.remove("kioskHtmlMode_set");
        editor.remove("kioskMode");
        editor.remove("wait_time_quotes_option");
        editor.remove("demographics_option");
        editor.remove("groups_measured_text");
        editor.remove("status_label");
        editor.remove("waitlist_reservations");
        editor.remove("assignment_option");
        editor.remove("is_history");
        editor.remove("is_notes");
        editor.remove("addYourSelfSound");
        editor.remove("custom_confirm_message");
        editor.remove("action_waitlist_text");
        editor.remove("assignment_display");
        editor.remove("widget_quick_notes");
        editor.remove("action_eta_type");
        editor.remove("display_only");
        editor.remove("color_rows");
        editor.remove("hide_notes");
        editor.remove("message_desc_when_inactive");
        editor.remove("hosted_status");
        editor.remove("has_quicknotes");
        editor.remove("business_timings");
        // Clears the Customer Language file.
        editor.remove("frontlanguagejson");
        editor.remove("frontlanguagejsontemp");
        editor.remove("is_status");
        editor.remove("WAIT_SHOW_SIZE_COLUMN");
        editor.remove("waitlist_display");
        editor.remove("add_yourself");
        editor.remove("average_waittime");
        editor.remove("widgetid");
        editor.remove("display_times");
        editor.remove("display_type");
        editor.remove("widget_size_option");
        editor.remove("place_custom_url");
        editor.remove("color_title");
        editor.remove("color_borders");
        editor.remove("color_subtext");
        editor.remove("edit_mode");
        editor.remove("color_linktext");
        editor.remove("message_title_when_inactive");
        editor.remove("color_bg");
        editor.remove("block_size");
        editor.remove("time_inc");
        //international language
        editor.remove("languageiso");
        editor.remove("international_data");
        editor.remove("applanguagemodified");
        editor.remove("initial_sync_running");
        editor.remove("languagemodified");
        editor.remove("finalLanguageDownloaded");
        editor.remove("avg_time");
        editor.remove("week_view");
        editor.remove("calendar_view");
        editor.remove("last_all_party_call_time");
        editor.remove("is_queue_exe");
        editor.remove("date_format");
        editor.remove("FONT");
        editor.remove("RESOURCE_SYNC_DATE_KAL");
        // With RESOURCE_LAYOUT_SYNC_DATE removed, syncGroupLayouts requests layouts without a date
        // parameter.
        editor.remove("RESOURCE_LAYOUT_SYNC_DATE");
        editor.remove("RESOURCE_SYNC_DATE_NEW");
        editor.remove("predictiondata_str");
        editor.remove("reservation_resources");
        editor.remove("reservation_tables");
        editor.remove("auto_remove_after");
        editor.remove("is_phone");
        editor.remove("historical_wait_times");
        editor.remove("prev_historical_wait_time");
        editor.remove("PARTNERS_INTEGRATION_APPROVED");
        editor.remove("PARTNERS_INTEGRATION_ACTIVE");
        editor.remove("PARTNERS_INTEGRATION_AUTO_APPROVAL");
        editor.remove("GOOGLE_PLAY_SOUND");
        editor.remove("GOOGLE_PEOPLE_SIZE");
        editor.remove("enabled_google_policy_text");
        editor.remove("enabled_google_maxsize_text");
        editor.remove("google_policy_text_message");
        editor.remove("waitlist_avg_time_period_custom");
        editor.remove("isTableNumberMandatory");
        editor.remove("quickNotesEnabled");
        editor.remove("quotedEtaString");
        editor.remove("propertyAutoCompleteEnabled");
        editor.remove("INTERNATIONAL_PLAN_BUNDLE_TYPE");
        editor.remove("TOTAL_USED_BUNDLE_SMS");
        editor.remove("TOTAL_FREE_BUNDLE_SMS");
        editor.remove("BUNDLE_ALLOW_CALLING");
        editor.remove("BUNDLE_UPDATE_DATE");
        editor.remove("PER_SMS_CHARGE");
        editor.remove("BUNDLE_PREMIUM_NUMBER");
        editor.remove("PUBLIC_TIME_DISPLAY_TYPE");
        editor.remove("PUBLIC_NAME_DISPLAY_TYPE");
        editor.remove("PUBLIC_HEADER_LABEL_OPTION");
        editor.remove("PUBLIC_HEADER_LABEL_NAME");
        editor.remove("PUBLIC_HEADER_LABEL_SIZE");
        editor.remove("PUBLIC_HEADER_LABEL_TIME");
        editor.remove("STAT_SHIFT_RANGE_INDEX");
        editor.remove("total_served_times");
        // Remove Queue on open resources.
        editor.remove("queue_on_resource_status");
        editor.remove("resource_status_sync_date");
        editor.remove("first_resource_status_call");
        editor.remove("new_sorting_type");
        editor.remove("new_rank_by");
        editor.remove("selected_sort_type");
        editor.remove("grid_orientation");
        editor.remove("is_grid_view_enabled");
        editor.remove("is_spatial_view_enabled");
        editor.remove("selected_size_type");
        editor.remove("default_layout");
        editor.remove("default_mode");
        editor.remove("listviewsort");
        editor.remove("listviewsortad");
        editor.remove("selected_sort_type_add_party");
        editor.remove("show_open_metrics");
        editor.remove("show_total_metrics");
        editor.remove("show_occupied_metrics");
        editor.remove("clear_assignment_time");
        // Clearing INITIAL_SYNC_COMPLETED makes syncServerResources return early until the flag is
        // set again.
        editor.remove("INITIAL_SYNC_COMPLETED");
        editor.remove("clear_assignment_last_sync");
        editor.remove("selected_room_key");
        editor.remove("selected_room_key_spatial_modular");
        // Floor Plan Settings
        editor.remove("floorplan_text_size");
        editor.remove("floorplan_table_info");
        editor.remove("floorplan_layout_colors");
        editor.remove("label_element_main");
        editor.remove("label_element_secondary");
        editor.remove("shape_selection_size");
        // Remove kiosk html keys from preferences.
        editor.remove("KIOSK_ADD_RESERVATION_HTML");
        // Removing the stored kiosk pages makes the get*Html methods build pages from the assets
        // again.
        editor.remove("KIOSK_JOIN_WAITLIST_HTML");
        editor.remove("KIOSK_CONFIRMATION_HTML");
        editor.remove("KIOSK_CUSTOM_MAIN_HTML");
        editor.remove("KIOSK_TEMPLATE_LIST");
        editor.remove("kioskHtmlMode");
        editor.remove("kioskHtmlMode_set");
        editor.remove("text_response_behavior");
        editor.remove("last_sound_play");
        editor.remove("direct_grid_floor_move");
        editor.remove("assignment_selection");
        editor.remove("advance_scheduling_minute");
        editor.remove("widget_notes_required");
        editor.remove("server_sort_by");
        editor.remove("colors_for_selection");
        editor.remove("analytics_stats");
        editor.remove("show_last_seated");
        editor.remove("reserve_main_sorting_type");
        editor.remove("reserve_sub_sorting_type");
        editor.remove("reserve_sorting_order_type");
        editor.remove("reservation_by_room");
        editor.remove("reservation_by_tablesize");
        editor.remove("display_names_daily_cal_view");
        editor.remove("statsview_graph_open_close");
        editor.remove("is_duration_rules_enabled");

        // Remove Advance Scheduling Data
        sqliteDB.delete("SCHEDULINGRULES", null, null);
        // These table deletes run immediately, while the preference removals are applied only
        // after them.
        sqliteDB.delete("BUSINESSDAYS", null, null);
        sqliteDB.delete("BUSINESSHOURS", null, null);

        // Apply all changes
        editor.apply();
    }

    /**
     * Requests the historical wait data of the last 35 days.
     *
     * @param context : Contains the context of the Application
     */
    static void syncHistoricalWaitTimes(Context context) {
        // Asks for history starting 35 days before now; sent when authenticated, without looking
        // for an already queued request.
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
        try {
            String path = "api/get_historical_data" + "?";

            String place_id = "place_id="
                    + Long.toString(prefs.getLong("placeId", 0));
            path += "" + place_id;

            path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // DAY_OF_YEAR arithmetic rolls across month and year boundaries; the result is then
            // truncated to whole seconds.
            cal.add(Calendar.DAY_OF_YEAR, -35);
            long prevTime = cal.getTimeInMillis();
            // Convert above milliseconds to seconds
            String diffTime = toSeconds(String.valueOf(prevTime));

            // Append timestamp of 35 days ago
            path += "&last_timestamp=" + diffTime;

            ServerSyncManager mgr = new ServerSyncManager(context);

            mgr.setUrl("api/get_historical_data");
            mgr.setPath(path);
            if (isAuthenticated2(context)) {
                AppLogger.info(context, "Get get Historical Wait Time API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
                mgr.sendRequest();
            } else {
                AppLogger.info(context, "getHistoricalWaitTime", "AT:getHistoricalWaitTime method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
            }
        } catch (Exception ex) {
            // Any exception while building or sending is printed and dropped.
            ex.printStackTrace();
        }
    }


    /**
     * This method gets the assignment labels
     *
     * @param key     : Not used
     * @param context : Contains the context of the Application
     * @return : Returns the label value
     */
    public static String getAssignmentLabel(String key, Context context) {
        // The key parameter plays no part; the label depends only on label_assignment.
        if (preferences == null)
            preferences = NoshListDatabaseHelper.getPreferences(context);
        String value = "";
        String assignments = preferences.getString(
                "label_assignment", "Assignments");
        // Assignments, Tables and Staff map to translated labels with English fallbacks; any other
        // value, such as Custom, uses label_custom_assignment and falls back to Assign when that
        // is empty.
        if (assignments.equalsIgnoreCase("Assignments")) {
            value = getTranslation("waitlist_header_assign", context);
            value = !value.isEmpty() ? value : "Assign";
        } else if (assignments.equalsIgnoreCase("Tables")) {
            value = getTranslation("tables_option", context);
            value = !value.isEmpty() ? value : "Tables";
        } else if (assignments.equalsIgnoreCase("Staff")) {
            value = getTranslation("staff_option", context);
            value = !value.isEmpty() ? value : "Staff";
        } else {
            value = preferences.getString(
                    "label_custom_assignment", "");
            value = !value.isEmpty() ? value : "Assign";
        }

        return value;
    }

    /**
     * Check for the user authentication
     *
     * @param context
     * @return
     */
    public static boolean isAuthenticated2(Context context) {
        // Reads the isAuthenticate flag that setAuthenticated writes; an absent key means not
        // authenticated.
        SharedPreferences myPrefs = NoshListDatabaseHelper.getPreferences(context);
        return myPrefs.getBoolean("isAuthenticate", false);
    }

    /**
     * This method gets the translated text with 'Assignments' replaced by the
     * chosen assignment label
     *
     * @param key     : Contains the key label to be retrieved
     * @param context : Contains the context of the Application
     * @return : Returns the label value
     */
    public static String getAssignmentLabelFormatted(String key, Context context) {
        if (preferences == null)
            preferences = NoshListDatabaseHelper.getPreferences(context);
        // The empty string when the key has no translation in either language map.
        String value = getTranslation(key, context);

        String key_value = preferences.getString(
                "label_assignment", "Assignments");
        String text_replacement = "Assignments";
        // Custom uses the custom label; every other value, such as Tables or Staff, is used as the
        // replacement text itself.
        if (key_value.equalsIgnoreCase("Custom")) {
            text_replacement = preferences.getString(
                    "label_custom_assignment", "Assignments");
        } else {
            text_replacement = key_value;
        }
        /**
         * Capitalized 'Assignments' gets the capitalized label,
         * lowercase 'assignments' the lowercase one
         */
        text_replacement = text_replacement.toLowerCase();
        // Lowercase and first-letter-upper forms of the label: with Tables, 'Assignments' becomes
        // 'Tables' and 'assignments' becomes 'tables'. The label needs at least one character for
        // substring(0, 1).
        String capitalized = text_replacement.substring(0, 1).toUpperCase()
                + text_replacement.substring(1).toLowerCase();
        // The capitalized form goes in first; matching is case-sensitive, so the second pass only
        // touches the all-lowercase word.
        value = value.replaceAll("Assignments", capitalized);
        value = value.replaceAll("assignments", text_replacement);

        return value;
    }

    /**
     * Send a layout request to get resource layouts from server.
     *
     * @param context : Contains the context of the Application
     */
    public static void syncLayouts(Context context) {

        // Same queue guard as syncGroupsFromServer, keyed on api/get_resource_layout.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/get_resource_layout" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/get_resource_layout");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/get_resource_layout")) {
            AppLogger.info(context, "Get Layouts API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getLayoutsFromServer", "AT:getQuickNotesFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Business days run from 4:00 to 4:00: before 4 am the start is 4:00 of the previous day, so
     * 02:30 gives yesterday at 04:00 and 09:00 gives today at 04:00.
     */
    public static Date getBusinessDayStart() {
        Date now = new Date();
        // Before 4 am the business day started on the previous day
        if (now.getHours() < 4) {
            now = previousDay(now);
        }
        // The deprecated Date constructor uses the default time zone, a year offset by 1900 and a
        // zero-based month, the same forms getYear and getMonth return, so the values pass
        // straight through.
        return new Date(now.getYear(), now.getMonth(), now.getDate(), 4, 0, 0);
    }

    /**
     * Takes Calendar.MONTH, which is zero-based, so 0 is Jan and 11 is Dec; anything else gives
     * Invalid month.
     */
    public static String monthName(int n) {
        String monthName = "Invalid month";
        switch (n) {
            case 0:
                monthName = "Jan";
                break;
            case 1:
                monthName = "Feb";
                break;
            case 2:
                monthName = "Mar";
                break;
            case 3:
                monthName = "Apr";
                break;
            case 4:
                monthName = "May";
                break;
            case 5:
                monthName = "Jun";
                break;
            case 6:
                monthName = "Jul";
                break;
            case 7:
                monthName = "Aug";
                break;
            case 8:
                monthName = "Sep";
                break;
            case 9:
                monthName = "Oct";
                break;
            case 10:
                monthName = "Nov";
                break;
            case 11:
                monthName = "Dec";
                break;
        }
        return monthName;
    }

    /**
     * Stores the latest modified dates of the local parties (and of the party
     * requests for premium accounts) as the sync dates
     *
     * @param context
     */
    static void updateLastSyncDates(Context context) {
        // Stores the newest PARTY MODIFIEDDATE, read as milliseconds, as AllPartySyncDate in
        // seconds, and for premium accounts does the same for PARTYREQUEST into
        // partyRequestSyncDate.
        SharedPreferences myPrefs = NoshListDatabaseHelper.getPreferences(context);
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);

        String lastUpdate = "0";
        // An aggregate query without GROUP BY returns exactly one row, so moveToFirst succeeds
        // even when the table is empty.
        Cursor cursor = db.query("PARTY",
                new String[]{"MAX(MODIFIEDDATE)"}, null, null, null, null, null);

        cursor.moveToFirst();

        // A newest date of 12,345,000 ms is saved as "12345".
        Date updateRow = new Date(cursor.getLong(0));
        cursor.close();
        lastUpdate = NoshUtils.toSeconds(String.valueOf(updateRow.getTime()));
        myPrefs.edit().putString("AllPartySyncDate",
                lastUpdate).apply();
        lastUpdate = "0";

        boolean is_premium = myPrefs.getBoolean("isPremium", false);
        if (is_premium) {
            // Retrieve last party modified date from
            // party requests table for premium users only
            cursor = db.query(
                    "PARTYREQUEST",
                    new String[]{"MAX(MODIFIEDDATE)"}, null, null, null, null,
                    null);
            cursor.moveToFirst();
            Date updateRequestRow = new Date(cursor.getLong(0));
            cursor.close();
            lastUpdate = NoshUtils.toSeconds(String.valueOf(updateRequestRow.getTime()));
            myPrefs.edit().putString("partyRequestSyncDate",
                    lastUpdate).apply();
        }
    }

    /**
     * Gets the OPEN table status id.
     *
     * @param context
     * @return the first matching status id, or an empty string
     */
    public static String getOpenResourceStatusId(Context context) {
        // Returns the id from the first row the query yields; no ordering is given, so with
        // several matches the database decides which one comes first.
        String status_id = "";
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
        // A status counts as open by its name or by STATUSVALUE 0.
        String query = "Name = 'open' OR STATUSVALUE = 0";
        Cursor c = db.query("RESOURCESTATUSDETAIL", new String[]{"RESOURCESTATUSID"}, query, null, null, null, null);
        if (c.moveToNext()) {
            status_id = c.getString(0);
        }
        c.close();

        return status_id;
    }

    /**
     * Hides the soft keyboard from the view's window.
     */
    public static void hideKeyboard(View view) {
        // The window token is taken from the given view, so the view must be attached to a window
        // for the call to have an effect.
        InputMethodManager keyboard = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of an activity, from its focused view. Other contexts show none.
     */
    public static void hideKeyboard(Context context) {
        // Non-activity contexts, and activities with no focused view, are left alone.
        if (context instanceof Activity) {
            View focused = ((Activity) context).getCurrentFocus();
            if (focused != null) {
                hideKeyboard(focused);
            }
        }
    }

    /**
     * Disable click in a view for a moment, and re-enable it. To prevent
     * duplicate taps in a button.
     *
     * @param viewToDisable - View to be disabled
     */
    public static void disableViewBriefly(final View viewToDisable) {
        // Disables the view at once and re-enables it 300 ms later on the calling thread's Looper,
        // which must exist; the view is re-enabled even if something else disabled it in between.
        viewToDisable.setEnabled(false);

        // Create a handler to re-enable button after 300 milliseconds
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                viewToDisable.setEnabled(true);
            }
        };

        handler.postDelayed(runnable, 300);
    }

    /**
     * Send a placeInfo request to update current place info
     *
     * @param context : Contains the context of the Application
     */
    public static void syncPlaceInfo(Context context) {
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/place" + "?";
        String place_id = "place_id="
                + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);
        mgr.setUrl("api/place");

        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/place")) {
            AppLogger.info(context, "Get Place Info API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getPlaceInfoFromServer", "AT:getPlaceInfoFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /*
     * Returns the scheduling duration as text in the hours/minutes format.
     */
    public static String getDurationOptions(Context context) {
        // Picks the label for scheduling_duration_time, default 60 minutes, from 72 labels for 5
        // to 360 minutes in 5-minute steps, where label i stands for 5 times (i + 1) minutes.
        SharedPreferences sharedPreferences = NoshListDatabaseHelper.getPreferences(context);

        String strHour = NoshUtils.getTranslation("app_hr", context);
        strHour = !strHour.isEmpty() ? strHour : "hr";
        String strHours = NoshUtils.getTranslation("app_hrs", context);
        strHours = !strHours.isEmpty() ? strHours : "hrs";
        String strMinutes = NoshUtils.getTranslation("app_mins", context);
        strMinutes = !strMinutes.isEmpty() ? strMinutes : "mins";

        int durationMinutes = sharedPreferences.getInt("scheduling_duration_time", 60);
        ArrayList<String> options = new ArrayList<String>();

        options.add("5 " + strMinutes);
        options.add("10 " + strMinutes);
        options.add("15 " + strMinutes);
        options.add("20 " + strMinutes);
        options.add("25 " + strMinutes);
        options.add("30 " + strMinutes);
        options.add("35 " + strMinutes);
        options.add("40 " + strMinutes);
        options.add("45 " + strMinutes);
        options.add("50 " + strMinutes);
        options.add("55 " + strMinutes);
        // One hour uses the singular unit, and two hours and up use the plural one.
        options.add("1 " + strHour);
        options.add("1 " + strHour + " 5 " + strMinutes);
        options.add("1 " + strHour + " 10 " + strMinutes);
        options.add("1 " + strHour + " 15 " + strMinutes);
        options.add("1 " + strHour + " 20 " + strMinutes);
        options.add("1 " + strHour + " 25 " + strMinutes);
        options.add("1 " + strHour + " 30 " + strMinutes);
        options.add("1 " + strHour + " 35 " + strMinutes);
        options.add("1 " + strHour + " 40 " + strMinutes);
        options.add("1 " + strHour + " 45 " + strMinutes);
        options.add("1 " + strHour + " 50 " + strMinutes);
        options.add("1 " + strHour + " 55 " + strMinutes);
        options.add("2 " + strHours);
        options.add("2 " + strHours + " 5 " + strMinutes);
        options.add("2 " + strHours + " 10 " + strMinutes);
        options.add("2 " + strHours + " 15 " + strMinutes);
        options.add("2 " + strHours + " 20 " + strMinutes);
        options.add("2 " + strHours + " 25 " + strMinutes);
        options.add("2 " + strHours + " 30 " + strMinutes);
        options.add("2 " + strHours + " 35 " + strMinutes);
        options.add("2 " + strHours + " 40 " + strMinutes);
        options.add("2 " + strHours + " 45 " + strMinutes);
        options.add("2 " + strHours + " 50 " + strMinutes);
        options.add("2 " + strHours + " 55 " + strMinutes);
        options.add("3 " + strHours);
        options.add("3 " + strHours + " 5 " + strMinutes);
        options.add("3 " + strHours + " 10 " + strMinutes);
        options.add("3 " + strHours + " 15 " + strMinutes);
        options.add("3 " + strHours + " 20 " + strMinutes);
        options.add("3 " + strHours + " 25 " + strMinutes);
        options.add("3 " + strHours + " 30 " + strMinutes);
        options.add("3 " + strHours + " 35 " + strMinutes);
        options.add("3 " + strHours + " 40 " + strMinutes);
        options.add("3 " + strHours + " 45 " + strMinutes);
        options.add("3 " + strHours + " 50 " + strMinutes);
        options.add("3 " + strHours + " 55 " + strMinutes);
        options.add("4 " + strHours);
        options.add("4 " + strHours + " 5 " + strMinutes);
        options.add("4 " + strHours + " 10 " + strMinutes);
        options.add("4 " + strHours + " 15 " + strMinutes);
        options.add("4 " + strHours + " 20 " + strMinutes);
        options.add("4 " + strHours + " 25 " + strMinutes);
        options.add("4 " + strHours + " 30 " + strMinutes);
        options.add("4 " + strHours + " 35 " + strMinutes);
        options.add("4 " + strHours + " 40 " + strMinutes);
        options.add("4 " + strHours + " 45 " + strMinutes);
        options.add("4 " + strHours + " 50 " + strMinutes);
        options.add("4 " + strHours + " 55 " + strMinutes);
        options.add("5 " + strHours);
        options.add("5 " + strHours + " 5 " + strMinutes);
        options.add("5 " + strHours + " 10 " + strMinutes);
        options.add("5 " + strHours + " 15 " + strMinutes);
        options.add("5 " + strHours + " 20 " + strMinutes);
        options.add("5 " + strHours + " 25 " + strMinutes);
        options.add("5 " + strHours + " 30 " + strMinutes);
        options.add("5 " + strHours + " 35 " + strMinutes);
        options.add("5 " + strHours + " 40 " + strMinutes);
        options.add("5 " + strHours + " 45 " + strMinutes);
        options.add("5 " + strHours + " 50 " + strMinutes);
        options.add("5 " + strHours + " 55 " + strMinutes);
        options.add("6 " + strHours);

        // Minute values 5, 10, ... 360 matching the options above
        ArrayList<Integer> numMinutes = new ArrayList<>();
        // Builds the parallel minute list 5, 10 and so on up to 360, one value for each label
        // above.
        int minuteStart = 5;
        int minuteEnd = minuteStart;

        for (int i = 0; i < 72; i++) {
            minuteEnd = minuteStart;
            numMinutes.add(minuteEnd);

            minuteStart = minuteStart + 5;
        }

        // indexOf finds the label's position: 60 is at index 11, giving 1 hr, and 95 at index 18,
        // giving 1 hr 35 mins. A stored duration that is not a multiple of 5 between 5 and 360
        // gives -1, and get then throws IndexOutOfBoundsException.
        return options.get(numMinutes.indexOf(durationMinutes));
    }

    /**
     * Builds a display string of name and address for each place. Parsing stops at the first bad
     * element; the strings built before it are still returned after the error is logged.
     */
    public static ArrayList parsePlaceNames(Context context, JSONArray places) {
        ArrayList placeList = new ArrayList();

        try {
            for (int i = 0; i < places.length(); i++) {
                JSONObject placeJson = places.getJSONObject(i);

                String placeBuilder = placeJson.getString("name") + ", "
                        + placeJson.getString("address");
                placeList.add(placeBuilder);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            final StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "JSONException",
                    "Details:- [ " + sw + " ]");
        } catch (Exception ex) {
            ex.printStackTrace();
            final StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "Exception",
                    "Details:- [ " + sw + " ]");
        }
        return placeList;
    }

    /**
     * Returns the first configured served-time range that starts after the
     * current time, or the last one, as in "4:00 PM - 11:59 PM".
     *
     * @param context
     * @return
     */
    public static String getCurrentServedTimeRange(Context context) {
        // Each entry of total_served_times is HH:mm-HH:mm, separated by commas. The loop returns
        // the first range whose start lies after now today; if none does, it keeps overwriting and
        // ends with the last range. With the default list, both 13:00 and 17:00 give 4:00 PM -
        // 11:59 PM.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(new Date());
        long currentTimeMillis = currentTime.getTimeInMillis();

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        String served_times = preferences.getString("total_served_times",
                "01:00-11:00,11:00-16:00,16:00-23:59");
        String start_time = "";
        String end_time = "";

        // An empty stored list returns the empty string rather than " - ".
        if (served_times == null || served_times.isEmpty()) {
            return start_time;
        }

        String[] served_time_array = served_times.split(",");

        for (String time : served_time_array) {
            String[] time_array = time.split("-");

            // Starts and ends are shown in 12-hour form, so each start is converted and then
            // turned back into a 24-hour hour for the comparison.
            String start_time_12Hour = convertTo12Hour(time_array[0]);
            String end_time_12Hour = convertTo12Hour(time_array[1]);
            String[] add_start_time_12Hour_array = start_time_12Hour.split(":");
            String[] add_start_time_12Hour_array2 = end_time_12Hour.split(":");


            int hour = Integer.parseInt(add_start_time_12Hour_array[0]);
            int minute = Integer.parseInt(add_start_time_12Hour_array[1]);
            String amPM = add_start_time_12Hour_array[2];
            // 12 PM stays 12 and other PM hours add 12, while 12 AM becomes 0; for example 4:00:PM
            // gives 16 and 12:15:AM gives 0.
            if (amPM.equalsIgnoreCase("pm")) {
                if (hour == 12) {
                } else {
                    hour += 12;
                }
            } else if (amPM.equalsIgnoreCase("am")) {
                if (hour == 12) {
                    hour = 0;
                }
            }
            Calendar tempCal = Calendar.getInstance();
            tempCal.set(Calendar.HOUR_OF_DAY, hour);
            tempCal.set(Calendar.MINUTE, minute);
            // The comparison point is one second past the start minute, with milliseconds cleared.
            tempCal.set(Calendar.SECOND, 1);
            tempCal.set(Calendar.MILLISECOND, 0);
            long tempTime = tempCal.getTimeInMillis();
            // Strictly before: once the start plus one second has passed, the range is no longer
            // chosen and the loop moves on.
            if (currentTimeMillis < tempTime) {
                start_time = add_start_time_12Hour_array[0] + ":" + add_start_time_12Hour_array[1] + " " + add_start_time_12Hour_array[2];
                end_time = add_start_time_12Hour_array2[0] + ":" + add_start_time_12Hour_array2[1] + " " + add_start_time_12Hour_array2[2];
                break;

            } else {
                // Remembered so that, when no later start exists, the last range is returned.
                start_time = add_start_time_12Hour_array[0] + ":" + add_start_time_12Hour_array[1] + " " + add_start_time_12Hour_array[2];
                end_time = add_start_time_12Hour_array2[0] + ":" + add_start_time_12Hour_array2[1] + " " + add_start_time_12Hour_array2[2];
            }
        }
        return start_time + " - " + end_time;
    }

    /**
     * Uses the same queue guard as syncGroupsFromServer but sends only the place id, with no
     * secret key.
     */
    public static void syncResourceStatuses(Context context) {
        String path = "api/get_place_resource_statuses" + "?";
        String place_id = "place_id="
                + Long.toString(NoshListDatabaseHelper.getPreferences(context)
                .getLong("placeId", 0));
        path += place_id;
        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/get_place_resource_statuses");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/get_place_resource_statuses")) {
            AppLogger.info(context, "Get Place Resource Status API Call", "AT:- After succesfull login [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "Get Place Resource Status API Call", "getPlaceResouceStatusFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * This method generates the scheduling rule message that will be displayed in an Alert Dialog
     *
     * @param context
     * @param metric
     * @param currentValue
     * @param maximumValue
     * @return
     */
    public static String getSchedulingRuleMessage(Context context, String metric, int currentValue, int maximumValue) {
        // Fills a translated or fixed English template. For the Arrival calculation with metric
        // peoplehour, current 1 and maximum 20, it reads: you already have 1 person scheduled for
        // this hour, then asks about the hourly limit of 20 people.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String strGroup = NoshUtils.getTranslation("reservation_list_group", context);
        strGroup = !strGroup.isEmpty() ? strGroup : "group";
        String strGroups = NoshUtils.getTranslation("reservation_list_groups", context);
        strGroups = !strGroups.isEmpty() ? strGroups : "groups";
        String strPerson = NoshUtils.getTranslation("reservation_list_person", context);
        strPerson = !strPerson.isEmpty() ? strPerson : "person";
        String strPeople = NoshUtils.getTranslation("reservation_list_people", context);
        strPeople = !strPeople.isEmpty() ? strPeople : "people";

        String strDay = NoshUtils.getTranslation("app_day", context);
        strDay = !strDay.isEmpty() ? strDay : "day";
        String strHour = NoshUtils.getTranslation("lbl_hour", context);
        strHour = !strHour.isEmpty() ? strHour : "hour";
        String strTime = NoshUtils.getTranslation("lbl_time", context);
        strTime = !strTime.isEmpty() ? strTime : "hour";
        String strHourly = NoshUtils.getTranslation("lbl_hourly", context);
        strHourly = !strHourly.isEmpty() ? strHourly : "hourly";
        String strDaily = NoshUtils.getTranslation("lbl_daily", context);
        strDaily = !strDaily.isEmpty() ? strDaily : "daily";

        String strMessage = "";

        // Any calculation other than Arrival, compared ignoring case, uses the Duration template.
        String calculationType = preferences.getString("scheduling_calculation", "Duration");
        if (calculationType.equalsIgnoreCase("Arrival")) {
            strMessage = NoshUtils.getTranslation("scheduling_rule_arrival_message", context);
            strMessage = !strMessage.isEmpty() ? strMessage : "You already have [amount] [people or groups] scheduled for this [hour/day]. \n" +
                    "Do you want to schedule this over your [hourly/daily] limit of [scheduling limit]?";
        } else {
            strMessage = NoshUtils.getTranslation("scheduling_rule_duration_message", context);
            strMessage = !strMessage.isEmpty() ? strMessage : "You already have [amount] [people or groups] scheduled for this [time/day]. \n" +
                    "Do you want to schedule this over your limit of [scheduling limit] per [duration/day]?";
        }

        // Metrics groupsday and groupshour count groups; every other metric counts people. A value
        // above 1 takes the plural word, so 0 and 1 take the singular.
        String strCheckGroups = "";
        String strCheckAmount = "";
        // Capacity based on groups
        if (metric.equalsIgnoreCase("groupsday") || metric.equalsIgnoreCase("groupshour")) {
            if (currentValue > 1)
                strCheckGroups = strGroups;
            else
                strCheckGroups = strGroup;

            if (maximumValue > 1)
                strCheckAmount = strGroups;
            else
                strCheckAmount = strGroup;
        }
        // Capacity based on people
        else {
            if (currentValue > 1)
                strCheckGroups = strPeople;
            else
                strCheckGroups = strPerson;

            if (maximumValue > 1)
                strCheckAmount = strPeople;
            else
                strCheckAmount = strPerson;
        }

        if (calculationType.equalsIgnoreCase("Arrival")) {

            strMessage = strMessage.replace("[amount]", String.valueOf(currentValue))
                    .replace("[people or groups]", strCheckGroups);

            // Only groupsday and peopleday count as daily; any other metric is treated as hourly.
            if (!metric.equalsIgnoreCase("groupsday") && !metric.equalsIgnoreCase("peopleday")) {
                strMessage = strMessage.replace("[hour/day]", strHour).replace("[hourly/daily]", strHourly);
            } else {
                strMessage = strMessage.replace("[hour/day]", strDay).replace("[hourly/daily]", strDaily);
            }
        } else {
            strMessage = strMessage.replace("[amount]", String.valueOf(currentValue))
                    .replace("[people or groups]", strCheckGroups);

            if (!metric.equalsIgnoreCase("groupsday") && !metric.equalsIgnoreCase("peopleday")) {
                // For Duration with an hourly metric, the limit period is the configured
                // scheduling duration label from getDurationOptions, for example 1 hr.
                strMessage = strMessage.replace("[time/day]", strTime).replace("[duration/day]", getDurationOptions(context));
            } else {
                // Daily metrics put the day word into both placeholders.
                strMessage = strMessage.replace("[time/day]", strDay).replace("[duration/day]", strDay);
            }
        }

        // The limit placeholder gets the maximum and its own singular or plural word, chosen
        // separately from the current amount's word.
        strMessage = strMessage.replace("[scheduling limit]", String.valueOf(maximumValue) + " " + strCheckAmount);

        return strMessage;
    }

    /**
     * Saves the places of the login response to the preferences and selects one.
     *
     * @param context
     * @param state
     * @param authenticated
     * @param launchPlaceChooser
     * @throws JSONException if state has place parameters and fails to parse
     */
    public static void handlePlaceResponse(Context context,
                                           JSONObject state,
                                           boolean authenticated,
                                           boolean launchPlaceChooser) throws JSONException {

        // Overwrites both shared fields. resetPlaceState, called below, replaces the shared editor
        // again, and the puts that follow go to that new editor.
        preferences = NoshListDatabaseHelper.getPreferences(context);
        editor = preferences.edit();
        boolean noJson = true;
        // Only a present place_list takes the list path; without it, the response's own place
        // fields are used further down.
        if (state.has("place_list")) {
            // Create PlaceList array object.
            JSONArray placesArray = state
                    .getJSONArray("place_list");
            if (placesArray != null) {
                if (placesArray.length() > 0) {
                    // The raw list is stored before parsing, so it is kept even if some elements
                    // fail to parse.
                    editor.putString("placeList",
                            placesArray.toString());
                    editor.apply();
                    List placeList = parsePlaces(context,
                            placesArray);
                    // With exactly one place, that place is selected without asking the user.
                    if (placeList.size() == 1) {
                        // Select the only place in the returned list.
                        final UserAccount account = (UserAccount) placeList
                                .get(0);
                        long previousPlaceId = preferences.getLong(
                                "placeId", 0);
                        // When a different place was stored before, its data is dropped: the sync
                        // is stopped and place keys are reset, then the request tables and the
                        // place tables are emptied before the new place is saved. A stored id of
                        // 0, or the same id, keeps the data.
                        if (previousPlaceId > 0
                                && previousPlaceId != account.getId()) {
                            resetPlaceState(context);
                            clearRequestTables(context);
                            clearAllData(context);
                        }
                        // These puts go to the shared editor, which resetPlaceState may just have
                        // replaced; the apply below writes them.
                        editor.putLong("placeId",
                                account.getId());
                        editor.putString("placeName",
                                account.getName());
                        editor.putString("property_place_phone_number",
                                account.getPhoneNumber());

                        editor.putBoolean("isPremium",
                                account.isPremium());
                        editor.putString("placeAddress",
                                account.getAddress() + ", " + account.getCity()
                                        + ", " + account.getRegion()
                                        + " " + account.getPostalCode());
                        editor.putBoolean("is_pro",
                                account.isPro());
                        editor.putBoolean("is_platinum",
                                account.isPlatinum());
                        editor.apply();
                        // Navigation runs only for an authenticated response; otherwise the place
                        // is stored and the current screen stays.
                        if (authenticated) {
                            navigateAfterLogin(context);
                        }
                    } else if (!selectPlaceById(context, placeList)) {
                        // The previous place is not in the list; let the
                        // user choose one
                        if (context instanceof LoginView
                                || context instanceof SignupView) {
                            // Only the login and signup screens show the chooser; from other
                            // contexts, a list without the stored place leaves no place selected.
                            showPlaceChooser(context, placeList, authenticated,
                                    false);
                        }
                    } else {
                        // Else select account that was previously
                        // selected.
                        startBackgroundSyncServices(context);
                        // Pro accounts also get resource groups and layouts.
                        if (preferences.getBoolean("is_pro", false)) {
                            syncGroupsFromServer(context);
                            syncLayouts(context);
                        }
                        if (authenticated) {
                            navigateAfterLogin(context);
                        }
                    }
                } else {
                    // An empty place list sends the login screen on to the screen for linking a
                    // business; from any other context nothing happens.
                    if (context instanceof LoginView) {
                        LoginView viewContext = (LoginView) context;
                        Intent intent = new Intent(viewContext, LinkBusinessActivity.class);
                        viewContext.finish();
                        viewContext.startActivity(intent);
                    }
                }
                // Reached for any non-null place list, empty or not, so the fallback below is
                // skipped.
                noJson = false;
            }
        }

        // Fallback: place_id, business_name, is_premium and phone_number are read when present,
        // with 0 or empty defaults.
        if (noJson) {
            // No place list was returned; read place_id,
            // business_name and is_premium from the json.
            long placeId = state.has("place_id") ? state
                    .getLong("place_id") : 0;

            String name = "";
            if (state.has("business_name"))
                name = state.getString("business_name");
            int is_premium = 0;
            if (state.has("is_premium"))
                is_premium = state.getInt("is_premium");
            String phone_number = "";
            if (state.has("phone_number"))
                phone_number = state.getString("phone_number");
            editor.putLong("placeId", placeId);
            editor.putString("placeName", name);
            if (!phone_number.isEmpty()) {
                editor.putString("property_place_phone_number",
                        phone_number);
            }
            // Only the value 1 marks premium; any other number clears the flag.
            if (is_premium == 1) {
                editor.putBoolean("isPremium", true);
            } else {
                editor.putBoolean("isPremium", false);
            }
            editor.apply();
            // Background syncs start once the place is saved, followed by the pro syncs and
            // navigation, as in the branch for a known place above.
            startBackgroundSyncServices(context);

            if (preferences.getBoolean("is_pro", false)) {
                syncGroupsFromServer(context);
                syncLayouts(context);
            }

            if (authenticated) {
                navigateAfterLogin(context);
            }
        }
    }

    /**
     * Sets whether the user is authenticated
     *
     * @param context
     */
    public static void setAuthenticated(Context context, boolean auth) {
        // The flag read by isAuthenticated2 and so by the sync guards in this class.
        SharedPreferences myPrefs = NoshListDatabaseHelper.getPreferences(context);
        myPrefs.edit().putBoolean("isAuthenticate", auth).apply();
    }

    /**
     * Builds a UserAccount from each element, stops at the first parsing error and sorts what was
     * built; the elements must be comparable with each other for Collections.sort, or it throws
     * ClassCastException.
     */
    private static List parsePlaces(Context context, JSONArray placesArray) {
        List placeList = new ArrayList();

        try {
            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject placeObj = placesArray.getJSONObject(i);

                UserAccount account = new UserAccount(context, placeObj);
                placeList.add(account);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            final StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "JSONException",
                    "Details:- [ " + sw + " ]");
        } catch (Exception ex) {
            ex.printStackTrace();
            final StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "Exception",
                    "Details:- [ " + sw + " ]");
        }

        // Sorting happens after the try, so even a partial list comes back sorted.
        Collections.sort(placeList);

        return placeList;
    }

    /**
     * Moves on from the login, signup or startup screen after a login
     */
    static void navigateAfterLogin(Context context) {
        // Chooses the next screen by the type of the calling context: a startup screen with a
        // linked place goes to the main screen, the login screen opens its main screen, the signup
        // screen goes to business linking or the main screen, and every other context, including a
        // startup screen with no linked place, only broadcasts login_success.
        try {
            if (context instanceof StartupView
                    && CommonListApp.hasLinkedPlace()) {
                StartupView startupView = (StartupView) context;
                Intent intent = new Intent(startupView,
                        MainScreenView.class);
                startupView.finish();
                startupView.startActivity(intent);
            } else if (context instanceof LoginView) {
                LoginView loginView = (LoginView) context;
                loginView.openMainScreen();
            } else if (context instanceof SignupView) {
                SignupView signupView = (SignupView) context;
                // When a business link is still needed, the signup and login flags are set and the
                // user is sent to link a business instead of to the main screen.
                if (CommonListApp.needsBusinessLink()) {
                    CommonListApp.setSignupCompleted(true);
                    CommonListApp.setLoginCompleted(true);
                    // Marks the login as done and clears isRememberMe before leaving the signup
                    // screen; the other signup branch makes the same three changes.
                    SharedPreferences myPrefs = NoshListDatabaseHelper
                            .getPreferences(context);
                    SharedPreferences.Editor prefsEditor = myPrefs
                            .edit();
                    prefsEditor.putBoolean(
                            "hasCompletedLogin",
                            true);
                    prefsEditor.putBoolean(
                            "hasPerformedLogout",
                            false);
                    prefsEditor
                            .remove("isRememberMe");
                    prefsEditor.apply();
                    Intent intent = new Intent(context,
                            LinkBusinessActivity.class);
                    signupView.startActivity(intent);
                    signupView.finish();
                } else {
                    // Inform that a login has successfully completed
                    sendBroadcastAction(context, "login_success");
                    SharedPreferences myPrefs = NoshListDatabaseHelper.getPreferences(context);
                    SharedPreferences.Editor prefsEditor = myPrefs.edit();
                    prefsEditor.putBoolean("hasCompletedLogin", true);
                    prefsEditor.putBoolean("hasPerformedLogout", false);
                    prefsEditor.remove("isRememberMe");
                    prefsEditor.apply();
                    Intent intent = new Intent(signupView, MainScreenView.class);
                    signupView.startActivity(intent);
                    signupView.finish();
                }
            } else {
                sendBroadcastAction(context, "login_success");
            }
            // Applies whatever is pending in the shared editor that handlePlaceResponse or
            // resetPlaceState assigned.
            editor.apply();
        } catch (Exception ex) {
            // Any failure, including one from the screen transitions above, is printed and logged,
            // not rethrown.
            ex.printStackTrace();
            final StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "Exception", "Details:- [ " + sw + " ]");
        }
    }

    /**
     * @param options
     * @param context
     */
    public static void fillWaitEstimateOptions(ArrayList options,
                                               Context context) {
        // Empties the caller's list and refills it with 14 labels from 5 minutes to 5 hours; an
        // untranslated key leaves only the number, for example "5 ".
        options.clear();

        options.add("5 " + getTranslation("app_min", context));
        options.add("10 " + getTranslation("app_min", context));
        options.add("15 " + getTranslation("app_min", context));
        options.add("30 " + getTranslation("app_min", context));
        options.add("45 " + getTranslation("app_min", context));
        options.add("1 " + getTranslation("app_hr", context));
        options.add("1 " + getTranslation("app_hr", context) + " 30 " + getTranslation("app_min",
                context));
        options.add("2 " + getTranslation("app_hr", context));
        options.add("2 " + getTranslation("app_hr", context) + " 30 " + getTranslation("app_min",
                context));
        options.add("3 " + getTranslation("app_hr", context));
        options.add("3 " + getTranslation("app_hr", context) + " 30 " + getTranslation("app_min",
                context));
        options.add("4 " + getTranslation("app_hr", context));
        options.add("4 " + getTranslation("app_hr", context) + " 30 " + getTranslation("app_min",
                context));
        options.add("5 " + getTranslation("app_hr", context));
    }

    private static Date previousDay(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.DATE arithmetic rolls back across month and year boundaries.
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Checks whether a GET request for the url is still queued to be sent
     *
     * @param context  : The calling activity
     * @param urlString : The partial URL from the original GET request
     * @return : Returns true if there is no GET request for the same
     * endpoint that is ready to be sent
     */
    private static boolean isRequestNotPending(Context context,
                                               String urlString) {
        // True when GETREQUEST has no row with the ready-to-send status for this endpoint; the
        // sync methods use it so the same GET is not queued twice.
        SQLiteDatabase query = NoshListDatabaseHelper.getDatabase(context);
        boolean notPending = false;

        // The endpoint is placed in the SQL between single quotes, so it must not contain a quote;
        // the callers pass fixed endpoint strings.
        Cursor cursor = query
                .query("GETREQUEST",
                        null,
                        "STATUS"
                                + "="
                                + ServerSyncManager.GetRequestStatus.GetRequestStatusReadyToSend.getCode()
                                + " AND "
                                + "URLSTRING"
                                + "='" + urlString + "'", null, null, null,
                        "GR_PK");

        if (cursor.getCount() <= 0) {
            notPending = true;
        }
        cursor.close();

        return notPending;
    }

    /**
     * @param options
     * @param context
     */
    public static void fillPartyTimeOptions(ArrayList options,
                                            Context context) {
        // Empties the caller's list and refills it with six minute labels from 5 to 60.
        options.clear();
        options.add("5 " + getTranslation("app_min", context));
        options.add("10 " + getTranslation("app_min", context));
        options.add("15 " + getTranslation("app_min", context));
        options.add("20 " + getTranslation("app_min", context));
        options.add("30 " + getTranslation("app_min", context));
        options.add("60 " + getTranslation("app_min", context));
    }

    /**
     * Requests the quick notes of the place from the server
     *
     * @param context
     */
    public static void syncQuickNotes(Context context) {

        // Same guard as syncGroupsFromServer, keyed on api/notes.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/notes" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/notes");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/notes")) {
            AppLogger.info(context, "Get Quick Notes API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getQuickNotesFromServer", "AT:getQuickNotesFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * This method will display the message on the Alert Dialog.
     *
     * @param msg
     * @param context
     */
    public static void showMessage(String msg, Context context) {

        // On the main screen the dialog may be placed lower from the top when the activity window
        // is shorter than the display; from other contexts it is shown normally.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(msg);
        // The OK handler does nothing; pressing the button closes the dialog by itself.
        alertBuilder.setPositiveButton(
                NoshUtils.getTranslation("button_OK", context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        if (context instanceof MainScreenView) {
            // Push the alert up when the activity window is much shorter than the screen
            int heightDiff = 0;
            int pushUpHeight = 0;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager m = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            m.getDefaultDisplay().getMetrics(metrics);
            // Full display height in pixels from the default display.
            pushUpHeight = metrics.heightPixels;

            Window window = ((MainScreenView) context).getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // Only an explicit window height counts; MATCH_PARENT (-1) and WRAP_CONTENT (-2) leave
            // the difference at 0.
            if (attr.height > 0) {
                heightDiff = pushUpHeight - attr.height;
            }

            boolean shouldPushUp = false;
            int pushUpValue = 0;
            // A gap over 50 px moves the dialog: for a 1920 px display and a 1500 px window the
            // gap is 420, and the dialog's top is placed 450 px down.
            if (heightDiff > 50) {
                shouldPushUp = true;
                pushUpValue = heightDiff + 30;
            }

            if (shouldPushUp) {
                AlertDialog dialog = alertBuilder.create();
                // Requested before show(), as window features must be set before the dialog's
                // content is installed.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                attr = dialog.getWindow().getAttributes();
                // Anchored at the top center, so y counts from the top edge.
                attr.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                attr.y = pushUpValue;

                dialog.show();
            } else {
                alertBuilder.show();
            }
        } else {
            alertBuilder.show();
        }
    }

    /**
     * Saves a new party locally, optionally with its customer, and marks the
     * party request as accepted.
     *
     * @param localParty
     * @param context
     * @param partyRequest
     * @param customerModel
     * @param reservationType whether the customer is saved too
     */
    public static void savePartyAndNotify(final Context context, WaitlistEntry localParty,
                                           boolean reservationType, Party partyRequest, Customer customerModel) {

        // Stamps the entry with the current time, gives it an id when it has none, optionally
        // saves the customer, stores the party and its resource assignments, then finishes through
        // finishPartySave.
        PostRequestStore storePostRequest = new PostRequestStore(context);

        // Both the added and the modified date are set to now, replacing any earlier values.
        localParty.setAddedDate(
                new java.util.Date());
        localParty.setModifiedDate(new Date());
        // Use auto-generated id as party unique key
        if (localParty.getEntryId().isEmpty()) {
            // Only an empty id is replaced, using the same id sequence as post requests.
            localParty.setEntryId(
                    storePostRequest.nextObjectId());
        }

        // The customer is saved before the party, so the entry already refers to it when inserted.
        if (reservationType) {
            // Add customer model to database

            CustomerDao customerDao = new CustomerDao(context);
            customerDao.save(customerModel);
            localParty.setCustomer(customerModel);
        }

        /**
         * Save party to database
         */
        PartyDatabase partyDatabase = new PartyDatabase(context);
        // The party is inserted before its resource assignments are saved.
        partyDatabase.insertParty(localParty);
        partyDatabase.saveResourceAssignments(localParty);

        finishPartySave(context, localParty, reservationType,
                partyRequest);
    }

    /**
     * @param timeString
     * @return the minutes of a time option, or 0 if unknown
     */
    public static int minutesFromTimeString(String timeString) {

        // Reverse of the labels from fillTimeOptions: two-digit minutes 05 to 55, then h:mm up to
        // 5:00, so 2:35 gives 155. Null, and any other text such as 5 without its leading zero,
        // give 0.
        int minutes = 0;
        if (timeString != null) {
            switch (timeString) {
                case "05":
                    minutes = 5;
                    break;
                case "10":
                    minutes = 10;
                    break;
                case "15":
                    minutes = 15;
                    break;
                case "20":
                    minutes = 20;
                    break;
                case "25":
                    minutes = 25;
                    break;
                case "30":
                    minutes = 30;
                    break;
                case "35":
                    minutes = 35;
                    break;
                case "40":
                    minutes = 40;
                    break;
                case "45":
                    minutes = 45;
                    break;
                case "50":
                    minutes = 50;
                    break;
                case "55":
                    minutes = 55;
                    break;
                case "1:00":
                    minutes = 60;
                    break;
                case "1:05":
                    minutes = 65;
                    break;
                case "1:10":
                    minutes = 70;
                    break;
                case "1:15":
                    minutes = 75;
                    break;
                case "1:20":
                    minutes = 80;
                    break;
                case "1:25":
                    minutes = 85;
                    break;
                case "1:30":
                    minutes = 90;
                    break;
                case "1:35":
                    minutes = 95;
                    break;
                case "1:40":
                    minutes = 100;
                    break;
                case "1:45":
                    minutes = 105;
                    break;
                case "1:50":
                    minutes = 110;
                    break;
                case "1:55":
                    minutes = 115;
                    break;
                case "2:00":
                    minutes = 120;
                    break;
                case "2:05":
                    minutes = 125;
                    break;
                case "2:10":
                    minutes = 130;
                    break;
                case "2:15":
                    minutes = 135;
                    break;
                case "2:20":
                    minutes = 140;
                    break;
                case "2:25":
                    minutes = 145;
                    break;
                case "2:30":
                    minutes = 150;
                    break;
                case "2:35":
                    minutes = 155;
                    break;
                case "2:40":
                    minutes = 160;
                    break;
                case "2:45":
                    minutes = 165;
                    break;
                case "2:50":
                    minutes = 170;
                    break;
                case "2:55":
                    minutes = 175;
                    break;
                case "3:00":
                    minutes = 180;
                    break;
                case "3:05":
                    minutes = 185;
                    break;
                case "3:10":
                    minutes = 190;
                    break;
                case "3:15":
                    minutes = 195;
                    break;
                case "3:20":
                    minutes = 200;
                    break;
                case "3:25":
                    minutes = 205;
                    break;
                case "3:30":
                    minutes = 210;
                    break;
                case "3:35":
                    minutes = 215;
                    break;
                case "3:40":
                    minutes = 220;
                    break;
                case "3:45":
                    minutes = 225;
                    break;
                case "3:50":
                    minutes = 230;
                    break;
                case "3:55":
                    minutes = 235;
                    break;
                case "4:00":
                    minutes = 240;
                    break;
                case "4:05":
                    minutes = 245;
                    break;
                case "4:10":
                    minutes = 250;
                    break;
                case "4:15":
                    minutes = 255;
                    break;
                case "4:20":
                    minutes = 260;
                    break;
                case "4:25":
                    minutes = 265;
                    break;
                case "4:30":
                    minutes = 270;
                    break;
                case "4:35":
                    minutes = 275;
                    break;
                case "4:40":
                    minutes = 280;
                    break;
                case "4:45":
                    minutes = 285;
                    break;
                case "4:50":
                    minutes = 290;
                    break;
                case "4:55":
                    minutes = 295;
                    break;
                case "5:00":
                    minutes = 300;
                    break;
            }
        }
        return minutes;
    }

    /**
     * Show Place chooser dialog
     *
     * @param context
     * @param placeList
     * @param authenticated
     * @param showOnAppStart
     */
    private static void showPlaceChooser(final Context context,
                                         final List placeList,
                                         final boolean authenticated,
                                         boolean showOnAppStart) {

        // Shows the places in a plain list inside a dialog; the item click listener receives the
        // list, dialog, view and flags and handles the choice.
        final Dialog dialog = new Dialog(context);

        final ListView listview = new ListView(context);
        listview.setBackgroundColor(Color.WHITE);
        listview.setCacheColorHint(Color.WHITE);

        PlaceListAdapter adapter = new PlaceListAdapter(context,
                placeList);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new PlaceItemClickListener(
                showOnAppStart, placeList, dialog, context, listview,
                authenticated));

        dialog.setContentView(listview);
        dialog.setTitle(StringIds.choose_place_title);
        // Back closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Updates the party reminder, accepts the party request and notifies
     * that data has changed.
     *
     * @param localParty
     * @param context
     * @param wasReservationRequest
     * @param partyRequest
     */
    private static void finishPartySave(final Context context,
                                        final WaitlistEntry localParty,
                                        boolean wasReservationRequest,
                                        final Party partyRequest) {
        // A party without a reminder date is passed with true and one with a reminder date with
        // false; wasReservationRequest is handed on unchanged.
        PartyDatabase db = new PartyDatabase(context);
        final PartyRequestStore partyRequestStore = new PartyRequestStore(context);
        if (localParty.getReminderDate() == null) {
            db.seatParty(true, localParty,
                    wasReservationRequest);
        } else {

            db.seatParty(false, localParty,
                    wasReservationRequest);
        }

        // The request is marked accepted locally only when one was given.
        if (partyRequest != null) {
            partyRequest.setStatus("accepted");
            partyRequestStore.updateInDb(partyRequest);
        }

        // Receivers of data_received_from_server are told only after both writes.
        sendDataReceivedBroadcast(context);
    }

    /**
     * This method syncs the rooms added on the web on initial sync
     *
     * @param context
     */
    public static void syncRooms(Context context) {

        // Sent on every call, without the authentication and queue checks syncGroupsFromServer
        // uses.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/room" + "?";

        String place_id = "place_id=" + preferences.getLong("placeId", 0);
        path += "" + place_id;
        path += "&secret_key=" + "WEB_ACCESS_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);
        mgr.setUrl("api/room");
        mgr.setPath(path);
        mgr.sendRequest();
    }

    /**
     * Any exception while building or showing the dialog is printed, and the alert is skipped.
     */
    public static void showAlert(final String titleString,
                                 final String alertString, Context context) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    context);
            alertDialog.setTitle(titleString);
            alertDialog.setMessage(alertString);
            // The button label comes from the stored language json with Ok as fallback; a null
            // listener just closes the dialog.
            alertDialog.setNeutralButton(getLocalizedString("ok", context, "Ok"), null);

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the style block of the kiosk add reservation html from the preferences.
     */
    public static String getAddReservationStyle2(Context context) {
        String style = "";

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        String font = preferences.getString("FONT", "Arial");

        if (font.equalsIgnoreCase("Arial") ||
                font.equalsIgnoreCase("Courier") ||
                font.equalsIgnoreCase("Times new roman")) {
            // do nothing
        } else {
            font = "Arial";
        }

        String bg_rows = preferences.getString("color_rows", "ffffff");
        String bg_bg = preferences.getString("color_bg", "ffffff");
        String title = preferences.getString("color_title", "666666");
        String linktext = preferences.getString("color_linktext", "66cc00");
        String borders = preferences.getString("color_borders", "cccccc");

        // Mirrors the join waitlist style, with KioskAddReservation and KioskAddReservationBack as
        // the button ids.
        style = "\n" +
                " \t\t body{\n" +
                "\t\t\t background: #" + bg_rows + "; \n" +
                "\t\t\t font-family: " + font + "; \n" +
                "\t\t }\n" +
                "\t\t #kiosk_html_container{\n" +
                "\t\t\t background: #" + bg_bg + "; \n" +
                "\t\t\t border:1px solid #" + borders + "; \n" +
                "\t\t }\n" +
                "\t\t #kiosk_form_container{\n" +
                "\t\t\t border-top: 1px solid #" + borders + "; \n" +
                "\t\t } \n" +
                "\t\t #kiosk_html_title{\n" +
                "\t\t\t color: #" + title + "; \n" +
                "\t\t } \n" +
                "\t\t #KioskAddReservation{\n" +
                "\t\t\t color: #" + bg_bg + "; " +
                "background-color: #" + linktext + ";\n" +
                "\t\t } \n" +
                "\t\t #KioskAddReservationBack{\n" +
                "\t\t\t color: #" + linktext + ";\n" +
                "\t\t } \n" +
                " \t\t";

        return style;
    }

    /**
     * Get Place servers from server
     *
     * @param context
     */
    public static void syncServers(Context context) {

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        // The place id is a path segment here, api/servers/ followed by the id, with no query and
        // no secret key.
        String path = "api/servers" + "/";
        String place_id = Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/servers");
        mgr.setPath(path);
        // The action name getServers travels with the request, while the queue guard below still
        // matches the bare api/servers endpoint.
        mgr.setAction("getServers");

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/servers")) {
            AppLogger.info(context, "Get Place server API Call", "AT:- After succesfull login [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "Get Place server API Call",
                    "getPlaceserverFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }

    }

    /**
     * Launch the background sync services of the selected place.
     *
     * @param context
     */
    public static void startBackgroundSyncServices(Context context) {
        // Starts the background work that matches the stored plan flags and running-state flags;
        // each start sits in a try, so a failure is logged instead of thrown.
        preferences = NoshListDatabaseHelper
                .getPreferences(context);

        if (preferences != null) {

            // Pro accounts start the resource sync service and ask for resource statuses.
            if (preferences.getBoolean("is_pro", false)) {

                try {
                    Intent serviceIntent = new Intent(context, ResourceSyncService.class);
                    context.startService(serviceIntent);
                } catch (Exception ex) {
                    AppLogger.error(context, "Background Sync Error", String.valueOf(ex.getMessage()));
                }
                syncResourceStatuses(context);
            }

            try {
                // Quick sync starts only when neither the waitlist nor the regular sync is marked
                // running; history sync only when it was started before and is not running now.
                // Both starts share one try, so if the first throws, the second is skipped.
                if (!preferences
                        .getBoolean("isWaitlistRunning", false)
                        && !preferences.getBoolean("isRegularRunning", false)) {
                    Intent serviceIntent = new Intent(context,
                            QuickSyncService.class);
                    context.startService(serviceIntent);
                }

                if (!preferences
                        .getBoolean("isHistoryRunning", false)
                        && preferences.getBoolean("isHistoryStarted", false)) {
                    Intent serviceIntent = new Intent(context,
                            HistorySyncService.class);
                    context.startService(serviceIntent);
                }
            } catch (Exception ex) {
                AppLogger.error(context, "Background Sync Error", String.valueOf(ex.getMessage()));
            }

            SharedPreferences refPrefs = NoshListDatabaseHelper.getPreferences(context);
            boolean isRemoteAddingAllow = refPrefs.getBoolean("isRemoteAddingAllow", false);

            // Party requests are synced only for premium accounts that allow remote adding.
            if (preferences.getBoolean("isPremium", false) && isRemoteAddingAllow) {
                //start service to sync party Requests from server
                Intent mServiceIntent = new Intent(context, PartyRequestService.class);
                try {
                    context.startService(mServiceIntent);
                } catch (Exception ex) {
                    AppLogger.error(context, "Background Sync Error", String.valueOf(ex.getMessage()));
                }
            }
            // Get and update server resources from server
            if (preferences.getBoolean("is_platinum", false)) {
                // Platinum accounts also sync servers and resources, which syncServerResources
                // skips until the initial sync is completed.
                syncServerResources(context);
            }
        }
    }

    /**
     * Loads the add reservation html from the assets and fills in its script and style.
     */
    public static String loadAddReservationHtml(Context context) {
        // Same marker layout as the join page, with the reservation script in the first block and
        // the style in the second; an IOException returns the empty string.
        String htmlString = "";
        try {
			/*
			 * Loading html from asset directory
			 */
            InputStream is = context.getAssets().open("html/add_reservation.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            htmlString = new String(buffer, "UTF-8");
            String script = getReservationScript(context);

			/*
			 * Added style from preferences
			 */
            String style = getAddReservationStyle2(context);

			/*
			 * Replace the style in HTML
			 */
            htmlString = htmlString
                    .replace(
                            "/*#################DO NOT REMOVE THIS LINE#################*/",
                            "DONOTREMOVETHISLINEFROMHERE");

            String[] params = htmlString
                    .split("DONOTREMOVETHISLINEFROMHERE");
            htmlString = params[0]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + script
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[2]
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + style
                    + "/*#################DO NOT REMOVE THIS LINE#################*/"
                    + params[4];

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return htmlString;
    }

    /**
     * Get Settings from server
     *
     * @param context
     */
    public static void syncSettings(Context context) {
        // Unlike the GET syncs, settings go as a POST through PostRequestStore, though the queue
        // guard still checks GETREQUEST for api/v2/getsettings.
        PostRequestStore storePostRequest = new PostRequestStore(
                context);

        // The settings request goes to the post request store, which sends it, or queues it behind
        // stored requests.
        if (isAuthenticated2(context) && isRequestNotPending(context, "api/v2/getsettings")) {
            PostRequest setSettingRequest = buildSettingsRequest(context,
                    storePostRequest);
            // Add settings request to database
            storePostRequest.sendRequest(setSettingRequest);
            AppLogger.info(context, "Get Settings from server API call", "AT:- CommonUtilities class [" + setSettingRequest.getUrl() + "]");
        } else {
            AppLogger.info(context, "getSettingFromServer API did not execute.", "AT:- CommonUtilities class due to haveNetworkConnection = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Starts the first sync after login: table numbers, the sync services,
     * the servers, the daily user alerts and the party request service.
     *
     * @param context
     */
    public static void startInitialSync(Context context) {
        // Assigns the shared preferences field and goes on only when it is not null.
        if ((preferences = NoshListDatabaseHelper.getPreferences(context)) != null) {
            try {
                // Table numbers are requested first, before any service starts.
                syncTableNumbers(context);
                if (preferences.getBoolean("is_pro", false)) {
                    context.startService(new Intent(context, ResourceSyncService.class));
                }
                // WaitlistSyncService runs until isWaitlistCompleted is set; after that
                // RegularSyncService runs instead.
                if (!preferences.getBoolean("isWaitlistCompleted", false)) {
                    context.startService(new Intent(context, WaitlistSyncService.class));
                } else {
                    context.startService(new Intent(context, RegularSyncService.class));
                }
                if (preferences.getBoolean("is_platinum", false)) {
                    syncServers(context);
                }
                // User alerts are requested once a day
                Date date = new Date();
                // Today's date as yyyy-MM-dd in the US locale, used as a once-a-day marker.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
                if (!preferences.getString("last_alert_sync_date", "").equalsIgnoreCase(today)) {
                    // The marker is saved before the request, so alerts are not asked for again
                    // that day even when syncUserAlerts does not send, for example when not
                    // authenticated.
                    preferences.edit().putString("last_alert_sync_date", today).apply();
                    syncUserAlerts(context);
                }
                // Only non-pro accounts are marked here: the flag is committed synchronously once,
                // and initialSyncDone is broadcast to the app's own receivers.
                if (!preferences.getBoolean("is_pro", false)
                        && !preferences.getBoolean("INITIAL_SYNC_COMPLETED", false)) {
                    preferences.edit().putBoolean("INITIAL_SYNC_COMPLETED", true).commit();
                    Intent mBroadcastIntent = new Intent();
                    mBroadcastIntent.setPackage("com.velmerex.list.NoshList");
                    mBroadcastIntent.setAction("initialSyncDone");
                    context.sendBroadcast(mBroadcastIntent);
                }
            } catch (Exception ex) {
                AppLogger.error(context, "Background First load Sync Error", String.valueOf(ex.getMessage()));
            }

            // Party request service for premium accounts that allow remote adding, as in
            // startBackgroundSyncServices; it sits outside the try above, so it still runs if a
            // step there failed.
            boolean isRemoteAddingAllow = NoshListDatabaseHelper.getPreferences(context)
                    .getBoolean("isRemoteAddingAllow", false);
            if (preferences.getBoolean("isPremium", false) && isRemoteAddingAllow) {
                Intent mServiceIntent = new Intent(context, PartyRequestService.class);
                try {
                    context.startService(mServiceIntent);
                } catch (Exception ex) {
                    AppLogger.error(context, "Background Sync Error", String.valueOf(ex.getMessage()));
                }
            }
        }
    }

    /**
     * Return the Javascript part of the add reservation html, including
     * the business hours
     *
     * @param context
     * @return
     */
    public static String getReservationScript(Context context) {

        // Builds an array with one object per weekday from the business hours summaries, then
        // writes the reservation script around it.
        BusinessHoursRepository repo = new BusinessHoursRepository(context);
        // Get week days
        ArrayList<String> days = repo.getBusinessHourSummaries();
        StringBuilder schedule = new StringBuilder();
        schedule.append(" [");
        // count is both the weekday index, 0 for Sunday to 6 for Saturday, and the day passed to
        // getHourEntries; past 6 the name stays sun.
        int count = 0;
        for (String day : days) {
            if (count > 0) {
                schedule.append(",");
            }
            String name = "sun";
            switch (count) {
                case 0:
                    name = "sun";
                    break;
                case 1:
                    name = "mon";
                    break;
                case 2:
                    name = "tue";
                    break;
                case 3:
                    name = "wed";
                    break;
                case 4:
                    name = "thu";
                    break;
                case 5:
                    name = "fri";
                    break;
                case 6:
                    name = "sat";
                    break;
            }

            String value = "";
            // All Day and Closed become a quoted token with the space replaced, for example
            // "All_Day"; any other summary means time slots are listed.
            if (day.equalsIgnoreCase("All Day") || day.equalsIgnoreCase("Closed")) {
                value = "\"" + day.replace(" ", "_") + "\"";
            } else {
                // Hours are of format 10:00-13:00
                ArrayList<String> hours = repo.getHourEntries(count);
                StringBuilder timeSlots = new StringBuilder();
                timeSlots.append("[");
                for (int i = 0; i < hours.size(); i++) {
                    if (i > 0) {
                        timeSlots.append(",");
                    }
                    String time = hours.get(i);
                    // Each entry must have the form start-end: 10:00-13:00 becomes {"start_time":
                    // "10:00","end_time": "13:00"}, and an entry without '-' makes times[1] throw.
                    String[] times = time.split("-");
                    timeSlots.append(" { ");
                    timeSlots.append("\"start_time\": \"");
                    timeSlots.append(times[0]);
                    timeSlots.append("\",");
                    timeSlots.append("\"end_time\": \"");
                    timeSlots.append(times[1]);
                    timeSlots.append("\"}");
                }
                value = timeSlots.toString() + "]";
            }
            // A Monday with one slot adds {"mon": [ { ... }]}, and days are joined by commas
            // inside the brackets.
            schedule.append("{");
            schedule.append("\"");
            schedule.append(name);
            schedule.append("\": ");
            schedule.append(value);
            schedule.append("}");
            count++;
        }

        schedule.append("]");

        // The whole schedule later goes through jsString into a single-quoted literal, so its
        // double quotes reach the page preceded by a backslash.
        String businessHours = schedule.toString();

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        boolean phone_optional = preferences.getBoolean("phone_optional", false);
        boolean hide_phone = preferences.getBoolean("hide_phone", false);
        String phoneNumber = "required";
        if (hide_phone) {
            phoneNumber = "hide";
        } else if (phone_optional) {
            phoneNumber = "optional";
        } else {
            phoneNumber = "required";
        }

        // Get party size display from preferences.
        boolean party_size_optional = preferences.getBoolean("party_size_optional", false);
        String customer_type = preferences.getString("customer_type", "groups");
        String groupSize = "required";
        if (party_size_optional && customer_type.equalsIgnoreCase("individual")) {
            groupSize = "hide";
        } else if (party_size_optional && customer_type.equalsIgnoreCase("groups")) {
            groupSize = "show";
        } else {
            groupSize = "required";
        }

        // Get quick notes to display from preferences and account settings.
        boolean hide_notes = preferences.getBoolean("hide_notes", false);
        boolean widget_quick_notes = preferences.getBoolean("widget_quick_notes", false);
        boolean notes_required = preferences.getBoolean("widget_notes_required", false);
        String quickNotes = "";
        // Case 1
        if (hide_notes && !widget_quick_notes && !notes_required) {
            quickNotes = "hide";
        }
        // Case 2
        else if (!hide_notes && widget_quick_notes && !notes_required) {
            quickNotes = "quick_notes";
        }
        // Case 3
        else if (!hide_notes && !widget_quick_notes && notes_required) {
            quickNotes = "required";
        }
        // Case 4
        else if (!hide_notes && widget_quick_notes && notes_required) {
            quickNotes = "required_quick_notes";
        } else {
            quickNotes = "display";
        }

        String notes = "";
        String assignments = preferences.getString("assignment_display", "Hide");

        NoteDatabase note = new NoteDatabase(context);
        ArrayList<PlaceNote> placeNotes = note.getNotes("NOTE COLLATE NOCASE ASC");

        StringBuilder sb = new StringBuilder();
        for (PlaceNote note_item : placeNotes) {
            if (!String.valueOf(sb).isEmpty()) {
                sb.append(",");
            }
            sb.append("'" + jsString(note_item.getNote()) + "'");
        }
        notes = String.valueOf(sb);

        notes = !notes.isEmpty() ? "[" + notes + "]" : "['Note1', 'Note2', 'Note3']";

        // The size limits 2 to 15, the 30 days in advance and the restriction flags are fixed,
        // while phone, size, notes, assignment and business hours come from settings and the
        // database.
        String script = "";
        //javascript
        script =
                "\n" +
                        " \t\t var reservePhoneNumber = '" + phoneNumber + "'; //optional, required, hide \n " +
                        "\t\t var reserveGroupSize = '" + groupSize + "'; //show, hide, required \n " +
                        "\t\t var reserveQuickNotes = '" + quickNotes + "'; //hide, display, quick_notes, required, required_quick_notes \n " +
                        "\t\t var reserveQuickNotesOptions = " + notes + "; \n " +
                        "\t\t var reserveAssignments = '" + jsString(assignments) + "'; //Hide, Required, Optional \n " +
                        "\t\t var reserveAddReservationButtonText = \"" + "+" + "Add" + "\"; \n " +
                        "\t\t var reserveAddReservationBackButtonText = \"" + "Back" + "\"; \n " +
                        "\t\t var reservePartyLimitGroupSize = 'no'; //yes, no \n " +
                        "\t\t var reservePartyMinPeopleSize = " + String.valueOf(2) + "; \n " +
                        "\t\t var reservePartyMaxPeopleSize = " + String.valueOf(15) + "; \n " +
                        "\t\t var reservePartyMinPeopleRestrictionMsg = 'Reservations are limited to groups of more than [min_partysize] people.'; \n " +
                        "\t\t var reservePartyMaxPeopleRestrictionMsg = 'Reservations are limited to groups of less than [max_partysize] people.'; \n " +
                        "\t\t var reservePartyLimitFutureReservations = 'no'; //yes, no \n " +
                        "\t\t var reservePartyNumberOfDaysInAdvance = " + String.valueOf(30) + "; \n " +
                        "\t\t var reservePartyFutureDayRestrictMsg = 'You can only make a reservation [number_of_days] days in advance'; \n " +
                        "\t\t var reservePartyNameRequiredMsg = \"" + "You must enter your name." + "\"; \n " +
                        "\t\t var reservePartySizeRequiredMsg = \"" + "You must enter party size." + "\"; \n " +
                        "\t\t var reservePartyRequiredPhoneNumber = \"" + "You must enter a phone number." + "\"; \n " +
                        "\t\t var reservePartyValidPhoneNumber = \"" + "You must input only numbers in phone." + "\"; \n " +
                        "\t\t var reserveParty10DigitPhone = \"" + "You must enter 10 digit Phone number." + "\"; \n " +
                        "\t\t var reservePartyRequiredAssignment = \"" + "Please select Assignments." + "\"; \n " +
                        "\t\t var reservePartyRequiredHour = \"" + "You must select Hours." + "\"; \n " +
                        "\t\t var reservePartyRequiredMinute = \"" + "You must select Minutes." + "\"; \n " +
                        "\t\t var reservePartySelectFutureDate = \"" + "Please select valid future date time." + "\"; \n " +
                        "\t\t var reserveRestrictBusinessHours = 'yes'; //yes, no \n " +
                        "\t\t var reserveBusinessHours = '" + jsString(businessHours) + "' ; \n " +
                        "\t\t var reservePartyNamePlaceHolder = \"" + "Name" + "\"; \n " +
                        "\t\t var reservePartySizePlaceHolder = \"" + "Size" + "\"; \n " +
                        "\t\t var reservePartyCountryCodePlaceHolder = \"" + "Code" + "\"; \n " +
                        "\t\t var reservePartyPhonePlaceHolder = \"" + "Phone" + "\"; \n " +
                        "\t\t var reservePartyNotesPlaceHolder = \"" + "Notes (optional)" + "\"; \n" +
                        " \t\t";

        return script;
    }

    /**
     * Build a POST request for calling web API to get settings.
     *
     * @param context
     * @param storePostRequest
     * @return
     */
    private static PostRequest buildSettingsRequest(
                                                    Context context, PostRequestStore storePostRequest) {
        // Builds a POST for api/v2/getsettings with only place_id, in the preparing status, with a
        // fresh object id from the store and not yet processed.
        List<NameValue> nameValues = new ArrayList<NameValue>();

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        nameValues.add(new NameValue("place_id", Long.toString(preferences.getLong("placeId", 0))));
        PostRequest auth_req = new PostRequest(context, nameValues, false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                "api/v2/getsettings");
        String unique_id = storePostRequest.nextObjectId();
        auth_req.setObjectId(unique_id);
        auth_req.setProcessed(false);

        return auth_req;
    }

    /**
     * Cancels only for pro accounts. The PendingIntent must match the one that scheduled the
     * alarm, with the same request code 3 and an equal service intent; otherwise nothing is
     * cancelled.
     */
    private static void cancelResourceSyncAlarm(Context context) {
        // Stop sync service
        if (preferences.getBoolean("is_pro", false)) {
            int requestCode = 3;
            Intent serviceIntent = new Intent(context, ResourceSyncService.class);
            PendingIntent servicePendingIntent = PendingIntent.getService(context,
                    requestCode, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(servicePendingIntent);
        }
    }

    /**
     * Returns the stored kiosk add reservation html, or the one from the assets.
     */
    public static String getAddReservationHtml(Context context, SharedPreferences prefs) {
        String html = "";
        html = prefs.getString("KIOSK_ADD_RESERVATION_HTML", "");

        if (html.isEmpty()) {
            html = loadAddReservationHtml(context);
        }
        return html;
    }


    /**
     * Parses the stack from String to an integer Stack
     *
     * @param stackValues
     * @return
     */
    public static Stack parseIntStack(String stackValues) {
        // Removes the brackets, splits on commas and pushes each integer in order, so [1, 2, 3]
        // gives a stack with 3 on top. [] or blank text gives an empty stack, and a part that is
        // not an integer throws NumberFormatException.
        Stack values = new Stack();
        stackValues = stackValues.replace("[", "");
        stackValues = stackValues.replace("]", "");
        stackValues = stackValues.trim();

        if (stackValues.length() > 0) {
            String[] parts = stackValues.split(",");

            for (String s : parts) {
                int val = Integer.parseInt(s.trim());
                values.push(val);
            }
        }

        return values;
    }

    /**
     * Request code 0 with RegularSyncService; the cancel only takes effect on an alarm scheduled
     * with a matching PendingIntent.
     */
    private static void cancelRegularSyncAlarm(Context context) {
        // Stop sync service
        int requestCode = 0;
        Intent serviceIntent = new Intent(context, RegularSyncService.class);
        PendingIntent servicePendingIntent = PendingIntent.getService(context,
                requestCode, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(servicePendingIntent);
    }

    /**
     * @param times
     */
    public static void fillTimeOptions(ArrayList times) {
        // Empties the caller's list and adds the 60 labels that minutesFromTimeString maps back:
        // 05 to 55, then 1:00 to 4:55 in 5-minute steps, then 5:00.
        times.clear();

        times.add("05");
        times.add("10");
        times.add("15");
        times.add("20");
        times.add("25");
        times.add("30");
        times.add("35");
        times.add("40");
        times.add("45");
        times.add("50");
        times.add("55");
        times.add("1:00");
        times.add("1:05");
        times.add("1:10");
        times.add("1:15");
        times.add("1:20");
        times.add("1:25");
        times.add("1:30");
        times.add("1:35");
        times.add("1:40");
        times.add("1:45");
        times.add("1:50");
        times.add("1:55");
        times.add("2:00");
        times.add("2:05");
        times.add("2:10");
        times.add("2:15");
        times.add("2:20");
        times.add("2:25");
        times.add("2:30");
        times.add("2:35");
        times.add("2:40");
        times.add("2:45");
        times.add("2:50");
        times.add("2:55");
        times.add("3:00");
        times.add("3:05");
        times.add("3:10");
        times.add("3:15");
        times.add("3:20");
        times.add("3:25");
        times.add("3:30");
        times.add("3:35");
        times.add("3:40");
        times.add("3:45");
        times.add("3:50");
        times.add("3:55");
        times.add("4:00");
        times.add("4:05");
        times.add("4:10");
        times.add("4:15");
        times.add("4:20");
        times.add("4:25");
        times.add("4:30");
        times.add("4:35");
        times.add("4:40");
        times.add("4:45");
        times.add("4:50");
        times.add("4:55");
        times.add("5:00");
    }

    /**
     * Converts JSONArray to its equivalant list.
     *
     * @param context
     * @param jsonArray
     * @return
     */
    public static ArrayList parseStringArray(Context context, JSONArray jsonArray) {
        // Reads each element as a string; parsing stops at the first failure, and the elements
        // read before it are returned.
        ArrayList list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String val = jsonArray.getString(i);
                list.add(val);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            final StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "JSONException",
                    "Details:- [ " + sw + " ]");
        } catch (Exception ex) {
            ex.printStackTrace();
            final StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            AppLogger.error(context, "Exception",
                    "Details:- [ " + sw + " ]");
        }
        return list;
    }

    /**
     * Escapes non-ASCII characters as \\uXXXX.
     *
     * @param text
     * @return
     */
    public static String escapeUnicode(String text) {

        StringBuilder str = new StringBuilder();
        for (char ch: text.toCharArray()) {
            if ( (int)ch>=128) {
                str.append("\\u").append(String.format("%04X", (int) ch));
            } else {
                str.append(ch);
            }
        }

        return str.toString();
    }

    /**
     * Escapes a value for use inside a quoted Javascript string literal.
     *
     * @param value
     * @return
     */
    private static String jsString(String value) {
        // null becomes the text null through String.valueOf.
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            // Backslash and both kinds of quote are escaped, so the result can sit inside single
            // or double quotes; CR and LF get their short escapes.
            switch (ch) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                default:
                    if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&'
                            || ch == 0x2028 || ch == 0x2029) {
                        out.append(String.format(Locale.US, "\\u%04X", (int) ch));
                    } else {
                        out.append(ch);
                    }
            }
        }
        return out.toString();
    }

    /**
     * Whole minutes from startTime to endTime, truncated toward zero: 90 s gives 1, and an end 90
     * s before the start gives -1.
     */
    public static int minutesBetween(Date endTime, Date startTime) {
        long diff = endTime.getTime() - startTime.getTime();
        int mins = 0;
        if (diff != 0) {
            mins = (int) (diff / 60000);
        }
        return mins;
    }

    /**
     * Requests the table numbers of the place from the server.
     *
     * @param context
     */
    public static void syncTableNumbers(Context context) {
        // Same guard as syncGroupsFromServer, keyed on api/tables; startInitialSync calls this
        // first.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/tables" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/tables");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/tables")) {
            AppLogger.info(context, "Get Table Numbers API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getTableNumbersFromServer", "AT:getQuickNotesFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Requests the servers and resources changed since the last server sync,
     * once the initial sync is completed.
     *
     * @param context
     */
    public static void syncServerResources(Context context) {
        // Does nothing until INITIAL_SYNC_COMPLETED is set. It uses the full URL for both setUrl
        // and setPath and sends without authentication or queue checks.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        if (!preferences.getBoolean("INITIAL_SYNC_COMPLETED", false)) {
            return;
        }

        String place_id = String.valueOf(preferences.getLong("placeId", 0));
        // With no server_sync_time stored, the date parameter is left off.
        String date = preferences.getString("server_sync_time", "");

        String getUrl = "api/place/" + place_id + "/sync_servers_resources?secret_key=" + "WEB_ACCESS_KEY_PLACEHOLDER";

        if (!date.isEmpty()) {
            getUrl += "&date=" + date;
        }

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl(getUrl);
        mgr.setPath(getUrl);
        mgr.setAction("getServerLogs");
        mgr.sendRequest();
    }

    /**
     * @param date
     * @return the whole minutes since the date, never negative
     */
    public static long minutesSince(Date date) {
        // Whole minutes elapsed; a date in the future counts as 0, and 125 s ago gives 2.
        Date now = new Date();
        long millis = now.getTime() - date.getTime();
        long seconds = millis / 1000;
        if (seconds < 0) seconds = 0;
        return seconds / 60;
    }

    /**
     * Gets the TAKEN table status id.
     *
     * @param context : Contains the context of the Application
     * @return : Returns the first matching TAKEN status id, or an empty string
     */
    public static String getTakenResourceStatusId(Context context) {
        // Same lookup as getOpenResourceStatusId, for the name taken or STATUSVALUE 1.
        String status_id = "";
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
        String query = "Name = 'taken' OR STATUSVALUE = 1";
        Cursor c = db.query(
                "RESOURCESTATUSDETAIL",
                new String[]{"RESOURCESTATUSID"},
                query, null, null, null, null);
        if (c.moveToNext()) {
            status_id = c.getString(0);
        }
        c.close();

        return status_id;
    }

    /**
     * Queues a POST to api/notes through PostRequestStore when authenticated; otherwise it only
     * logs.
     */
    public static void updateNote(final PlaceNote note, Context context) {

        if (isAuthenticated2(context)) {
            PostRequestStore store = new PostRequestStore(context);
            List<NameValue> nameValues = new ArrayList<NameValue>();

            nameValues.add(new NameValue("place_id", Long.toString(note.getPlaceId())));
            nameValues.add(new NameValue("secret_key", "SECRET_KEY_PLACEHOLDER"));

            // The note text is sent only when it is non-empty, while note_id is sent every time.
            if (note.getNote().length() > 0) {
                nameValues.add(new NameValue("note", note.getNote()));
            }
            nameValues.add(new NameValue("note_id", note.getId()));
            String endPoint = "api/notes";

            PostRequest mWalkInPostRequest = new PostRequest(context,
                    nameValues, false,
                    PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                    endPoint);
            mWalkInPostRequest.setObjectId(store.nextObjectId());
            mWalkInPostRequest.setProcessed(false);
            // Add request to database
            store.sendRequest(mWalkInPostRequest);

            AppLogger.info(context, "Update Quick Notes API call", "AT:- Manage Quick Notes screen [" + mWalkInPostRequest.getUrl() + "]");
        } else {
            AppLogger.info(context, "updateNotesList did not execute.", "AT:- updateNotesList due to haveNetworkConnection = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * @param input
     * @return the input with its first letter in upper case
     */
    public static String capitalize(String input) {
        // null stays null and the empty string stays empty; otherwise the first char is
        // upper-cased and the rest kept, so hello world becomes Hello world.
        if (input == null) return null;
        if (input.length() == 1) return input.toUpperCase();
        if (input.length() > 1) return input.substring(0, 1).toUpperCase() + input.substring(1);
        return "";
    }

    /**
     * Formats the time in 12 hour format using lowercase am/pm
     * @param date
     * @return
     */
    public static String formatTime12(Date date) {
        // Locale.US makes the marker AM or PM, which the replacements below depend on; 16:56 gives
        // 4:56pm.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        String amPm = simpleDateFormat.format(date);
        return amPm.replace(" AM", "am").replace(" PM", "pm");
    }

    /**
     * This method updates the table numbers on the server.
     *
     * @param tables
     * @param context
     */
    public static void updateTableNumbers(ArrayList tables, Context context) {
        // Removes the first empty entry from the caller's own list, before the authentication
        // check.
        tables.remove("");
        if (isAuthenticated2(context)) {
            PostRequestStore store = new PostRequestStore(context);
            List<NameValue> nameValues = new ArrayList<NameValue>();

            SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

            nameValues.add(new NameValue("place_id", Long.toString(preferences.getLong("placeId", 0))));
            nameValues.add(new NameValue("secret_key", "SECRET_KEY_PLACEHOLDER"));
            // Each table goes as a repeated table_numbers[] field, and every element must be a
            // String.
            for (int i = 0; i < tables.size(); i++) {
                nameValues.add(new NameValue("table_numbers[]", (String) tables.get(i)));
            }
            String endPoint = "api/tables";

            PostRequest mWalkInPostRequest = new PostRequest(context,
                    nameValues, false,
                    PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(),
                    endPoint);
            mWalkInPostRequest.setObjectId(store.nextObjectId());
            mWalkInPostRequest.setProcessed(false);
            // Add request to database
            store.sendRequest(mWalkInPostRequest);

            AppLogger.info(context, "Update Quick notes API call", "AT:- Manage Quick Notes screen [" + mWalkInPostRequest.getUrl() + "]");
        } else {
            AppLogger.info(context, "updateTableList did not execute.", "AT:- updateTableList due to haveNetworkConnection = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Selects place
     *
     * @param dialog
     * @param listview
     * @param placeList
     * @param selectedPosition
     */
    static void selectPlace(Dialog dialog, ListView listview, List placeList, int selectedPosition) {

        // Closes the chooser and marks only the chosen row, writing its account to preferences
        // through the shared editor that handlePlaceResponse set up.
        dialog.dismiss();

        // Only rows the ListView currently has created are visited, and each row's check image
        // must carry its UserAccount as its tag.
        for (int i = 0; i < listview.getChildCount(); i++) {
            ImageView valid = (ImageView) listview.getChildAt(i)
                    .findViewById(ResourceIds.placeChecked);
            final UserAccount account = (UserAccount) valid.getTag();
            if (account.getId() == ((UserAccount) placeList
                    .get(selectedPosition)).getId()) {
                valid.setVisibility(View.VISIBLE);
                editor.putLong("placeId", account.getId());
                editor.putString("placeName", account.getName());
                editor.putString("property_place_phone_number", account.getPhoneNumber());
                editor.putString("placeAddress",
                        account.getAddress() + ", " + account.getCity() + ", "
                                + account.getRegion() + " "
                                + account.getPostalCode());
                editor.putBoolean("isPremium",
                        account.isPremium());
                editor.putBoolean("is_pro",
                        account.isPro());
                editor.putBoolean("is_platinum",
                        account.isPlatinum());
                editor.putBoolean("isLimitedUser",
                        account.isLimitedUser());
                // commit() writes synchronously before the next row is checked.
                editor.commit();
            } else {
                valid.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the text for the key from the stored language json, or the label.
     *
     * @param languageKey
     * @param context
     * @param label
     * @return
     */
    public static String getLocalizedString(String languageKey, Context context, String label) {
        // Parses languagejson on each call; a key not in the json, invalid json or no stored json
        // all give the label.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        try {
            if (!preferences.getString("languagejson", "").isEmpty()) {
                JSONObject jobj = new JSONObject(preferences.getString("languagejson", ""));
                return jobj.getString(languageKey);
            } else {
                return label;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return label;
        }
    }

    /**
     * Returns false for a name with non-ASCII characters on a US plan in English
     */
    public static boolean isValidNameForPlan(Context ctx, String name) {
        // Assigns the shared preferences field. Only plans named us, usa, us plan or usa plan,
        // ignoring case, with no language or english selected, check the name.
        preferences = NoshListDatabaseHelper.getPreferences(ctx);
        String planName = preferences.getString("plan_name", "us");
        if (planName != null) {
            if (planName.equalsIgnoreCase("us")
                    || planName.equalsIgnoreCase("usa")
                    || planName.equalsIgnoreCase("us plan")
                    || planName.equalsIgnoreCase("usa plan")) {
                String selectedLanguage = preferences.getString("language", "");
                if ((selectedLanguage != null)
                        && (selectedLanguage.isEmpty() || selectedLanguage.equalsIgnoreCase("english"))) {
                    // Strips every non-ASCII character; if that changes the name, as with Café,
                    // the name is rejected.
                    String stringRemovingASCII = name.replaceAll("[^\\p{ASCII}]", "");
                    if (!name.equalsIgnoreCase(stringRemovingASCII)) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Replaces stack element with another value
     *
     * @param stack
     * @param compare
     * @param newValue
     */
    public static void replaceStackValue(Stack stack, int compare, int newValue) {
        // Pops down to the first element equal to compare, drops it, puts newValue in its place
        // and restores the popped elements. With [1,2,3,4] from bottom to top, compare 2 and
        // newValue 9, the result is [1,9,3,4]. If compare is absent, every element is popped and
        // newValue ends at the bottom: [9,1,2,3,4] for compare 7.
        Stack tempStack = new Stack();
        while (stack.size() > 0) {
            // Elements must be Integers for the cast to int.
            int value = (int) stack.pop();
            if (value == compare) {
                break;
            }
            tempStack.push(value);
        }
        // Push new value to stack
        stack.push(newValue);
        // Push tempStack elements to stack
        while (tempStack.size() > 0) {
            int value = (int) tempStack.pop();
            stack.push(value);
        }
    }

    /**
     * Returns a translated string from prefs language json for a given key.
     *
     * @param key
     * @param ctx
     * @return
     */
    public static String getTranslation(String key, Context ctx) {
        // Looks in the front language map first, then in the English strings, and returns the
        // empty string when neither has the key; many callers here add their own English fallback
        // for that empty result.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(ctx);
        HashMap<String, String> map = CommonListApp.getFrontLanguage(preferences);
        // Check if user enabled selected language data
        if (map.get(key) == null) {
            // If language data is not found fall back to English
            HashMap<String, String> eng = CommonListApp.getEnglishStrings(preferences);
            if (eng.get(key) == null) {
                // If English data is not found on preferences, return empty
                return "";
            }
            return eng.get(key);

        }
        return map.get(key);
    }

    /**
     * Clears customer phone numbers on a background thread when their
     * removal is enabled.
     *
     * @param applicationContext
     */
    public static void cleanUpPhoneNumbers(final Context applicationContext) {
        // Runs on the background executor and does nothing unless remove_customer_phonenumber is
        // on.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (preferences == null) {
                    preferences = NoshListDatabaseHelper
                            .getPreferences(applicationContext);
                }

                if (preferences.getBoolean(
                        "remove_customer_phonenumber", false)) {

                    int time = preferences.getInt(
                            "phone_number_removal_interval", 0);
                    CustomerDao db = new CustomerDao(applicationContext);
                    // Expired and orphaned numbers are cleared whatever the interval is.
                    db.clearExpiredPhones();
                    db.clearOrphanPhones();
                    if (time > 0) {
                        // The interval is in minutes: 30 gives a cutoff 1,800,000 ms before now.
                        // Zero or a negative value skips this step.
                        long beforeTime = new Date().getTime() - (time * 60 * 1000L);
                        db.clearPhoneBefore(beforeTime);
                    }

                }
            }
        };
        BackgroundExecutor.getExecutor().execute(task);
    }

    /**
     * Fetch user alerts from server.
     *
     * @param context
     */
    public static void syncUserAlerts(Context context) {
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/get_user_alerts" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/get_user_alerts");
        mgr.setPath(path);

        if (isAuthenticated2(context) && isRequestNotPending(context, "api/get_user_alerts")) {
            AppLogger.info(context, "Get Place Alerts API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getPlaceAlertsFromServer", "AT:getPlaceAlertsFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Stops the place sync and resets all preferences related to a place
     *
     * @param context
     */
    static void resetPlaceState(Context context) {
        // Stops syncing before clearing keys: the regular and resource alarms are cancelled and
        // the party request service is stopped. cancelResourceSyncAlarm reads the shared
        // preferences field, so that field must already be set.
        cancelRegularSyncAlarm(context);
        Intent service = new Intent(context, PartyRequestService.class);
        context.stopService(service);
        cancelResourceSyncAlarm(context);

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        // Replaces the shared editor; callers such as logout and handlePlaceResponse keep writing
        // through this new one.
        editor = preferences.edit();

        // Reset current place
        editor.putLong("placeId", 0);
        // placeId 0 is the value selectPlaceById and handlePlaceResponse treat as no place chosen.
        editor.putBoolean("isPremium", false);
        editor.putString("placeName", "");
        editor.putString("property_place_phone_number", "");
        editor.putString("placeAddress", "");

        editor.remove("AllPartySyncDate");
        editor.remove("IsFastRequest");
        editor.remove("CursorSyncDate");
        editor.remove("SyncPartiesCursor");
        editor.remove("FastRequestSyncDate");
        editor.remove("NextUpdateTime");

        editor.remove("partyRequestSyncDate");
        editor.remove("isFastPartyRequest");
        editor.remove("partyRequestCursorSyncDate");
        editor.remove("syncPartyRequestCursor");
        editor.remove("fastPartyRequestSyncDate");
        editor.remove("partyRequestNextUpdateTime");
        editor.remove("isRemoteAddingAllow");
        editor.remove("maxAutoRemoveTime");
        editor.remove("tablenumbers");
        editor.remove("totalPartiesOfCurrentMonth");
        editor.remove("maxPartiesCanAddInMonth");
        editor.remove("isCloverPremium");
        editor.remove("waitTimeEtaString");
        editor.remove("propertyAutoCompleteEnabled");
        editor.remove("customer_type");
        editor.remove("schedule_type");
        editor.remove("waitlistState");
        editor.remove("waitlist_add_text");
        editor.remove("waitlist_eta_text");
        editor.remove("notification_text");
        editor.remove("voice_call_file");
        editor.remove("defaultWaitlistAddText");
        editor.remove("defaultWaitlistEtaText");
        editor.remove("defaultNotification");
        editor.remove("quotedEtaString");
        editor.remove("isTableNumberMandatory");
        editor.remove("quickNotesEnabled");

        editor.remove("securityEnableSetting");
        editor.remove("android_id");
        editor.remove("isNetworkSlow");
        editor.remove("networkSlowStartTime");
        editor.remove("notificationRejectionStartFrom");
        editor.remove("rejectedNotificationCount");


        editor.remove("is_pro");
        editor.remove("is_platinum");
        editor.remove("KIOSK_ADD_RESERVATION_HTML");
        editor.remove("KIOSK_JOIN_WAITLIST_HTML");
        editor.remove("KIOSK_CONFIRMATION_HTML");
        editor.remove("KIOSK_CUSTOM_MAIN_HTML");
        editor.remove("KIOSK_TEMPLATE_LIST");
        editor.remove("kioskHtmlMode");
        editor.remove("kioskHtmlMode_set");
        editor.remove("isLimitedUser");
        editor.remove("enterprisemodified");
        editor.remove("enterpriseId");
        editor.remove("plan_name");
        editor.remove("main_area_code");
        editor.remove("all_area_codes");
        editor.remove("languagejson");
        editor.remove("setcustom_font");
        editor.remove("server_sync_time");
        editor.remove("last_alert_sync_date");
        editor.remove("show_alert_on_main_screen");
        editor.remove("scheduling_calculation");
        editor.remove("scheduling_duration_time");
        editor.remove("total_column");
        editor.remove("record_email");
        editor.remove("email_required");
        editor.remove("collect_email");
        editor.remove("res_confirm_email_msg");
        editor.remove("res_notifi_text_msg");
        editor.remove("res_notifi_email_msg");
        editor.remove("second_notification_text");
        editor.remove("res_second_notifi_text_msg");
        editor.remove("res_second_notifi_email_msg");
        editor.remove("second_schedule_minute");
        editor.remove("first_schedule_minute");
        editor.remove("res_confirm_text_email");
        editor.remove("first_email_auto_manual");
        editor.remove("second_email_auto_manual");

        editor.remove("res_second_notifi_text_email");
        editor.remove("res_notifi_text_email");
        editor.remove("reservation_conf_eta_email_html");
        editor.remove("reservation_notification_eta_email_html");
        editor.remove("reservation_second_notification_eta_email_html");
        // apply() writes to disk later, while the in-memory values change at once.
        editor.apply();
    }


    /**
     * Send a request to server to get the list of wait estimate predictions.
     *
     * @param context
     */
    public static void syncEstimatePredictions(Context context) {
        predictionState = 1;

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/allpredictions" + "?";
        String place_id = "place_id=" +
                Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        // The size is added only when serviceSize is above zero, so 0 or a negative value leaves
        // it off.
        if (serviceSize > 0) {
            path += "&size=" + serviceSize;
        }

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/allpredictions");
        mgr.setPath(path);

        if (isAuthenticated2(context)) {
            AppLogger.info(context, "Get Estimate Wait Prediction API Call",
                    "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getEstimateWaitPredictionFromServer",
                    "AT:getEstimateWaitPredictionFromServer method = " +
                            Boolean.toString(isNetworkConnected(context)) +
                            " and isAuthenticated() = " +
                            Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Clear the taken flags of resources seated before today.
     *
     * @param context
     */
    public static void resetResourceTaken(Context context) {
        // Marks resources as free again when their party was seated before today.
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("ISRESOURCETAKEN", 0);
        // PARTYSEATEDDATE is in milliseconds and is divided by 1000 for unixepoch; SQLite works
        // out both dates as UTC days, so the cutoff is midnight UTC, not local midnight. Rows with
        // a NULL date compare as NULL and are left unchanged.
        String where = "date(" + "PARTYSEATEDDATE"
                + "/1000,'unixepoch') < date('now','start of day')";
        db.update("PARTYRESOURCEINFO", values, where, null);
    }

    /**
     * Get widget settings added on the server
     *
     * @param context
     */
    public static void syncWidgetSettings(Context context) {

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);

        String path = "api/get_widget_settings" + "?";
        String place_id = "place_id=" + Long.toString(preferences.getLong("placeId", 0));
        path += "" + place_id;
        path += "&secret_key=" + "SECRET_KEY_PLACEHOLDER";

        ServerSyncManager mgr = new ServerSyncManager(context);

        mgr.setUrl("api/get_widget_settings");
        mgr.setPath(path);

        if (isAuthenticated2(context)) {
            AppLogger.info(context, "Get Widget settings API Call", "AT:- When start setting screen [" + mgr.getPath() + "]");
            mgr.sendRequest();
        } else {
            AppLogger.info(context, "getWidgetSettingsFromServer", "AT:getWidgetSettingsFromServer method = " + Boolean.toString(isNetworkConnected(context)) + " and isAuthenticated() = " + Boolean.toString(isAuthenticated2(context)));
        }
    }

    /**
     * Clean up the application data.
     * Deletes all entries of the place data tables, resets the autoincrement
     * sequences and removes the sync state from the preferences
     *
     * @param context
     */
    public static void clearAllData(Context context) {
        // Empties the place data tables and resets every autoincrement counter, then removes the
        // sync cursors, running flags and enterprise keys.
        SQLiteDatabase db = NoshListDatabaseHelper.getDatabase(context);

        db.delete("PARTY", null, null);
        // Party customer table
        db.delete("CUSTOMER", null, null);
        // Notifications table
        db.delete("NOTIFICATION", null, null);
        // Party Request table
        db.delete("PARTYREQUEST", null, null);
        // Party Notes table
        db.delete("NOTES", null, null);
        // Error Data Table
        db.delete("ERRORDATA", null, null);

        db.delete("RESOURCE", null, null); // Resource table

        db.delete("RESOURCESTATUSDETAIL", null, null); // Resource status detail table

        db.delete("PARTYRESOURCEINFO", null, null); // party resource information table

        db.delete("RESOURCELAYOUT", null, null); // Resource layout table

        db.delete("RESOURCEGROUP", null, null); // Resource group table

        db.delete("RESOURCEGROUPLAYOUT", null, null); // Resource group layout table

        db.delete("BUSINESSDAYS", null, null); // Business Days Table

        db.delete("BUSINESSHOURS", null, null); // Business Hours Table

        db.delete("DURATIONRULEGROUP", null, null); // Duration Rule Group Table

        db.delete("DURATIONRULE", null, null); // Duration Rule Table

        db.delete("HISTORICALWAIT", null, null); // Historical Wait Table

        db.delete("RESOURCEROOM", null, null); // Resource Room Table

        db.delete("ELEMENTS", null, null); // Elements Table

        db.delete("RESOURCESERVER", null, null); // Resource server Table

        db.delete("SERVERLOGS", null, null); // Server Logs Table

        db.delete("USERALERTS", null, null); // User Alerts Table

        db.delete("RESERVATIONHISTORY", null, null); // Reservation History Table

        // Reset autoincrement indexes for all tables
        ContentValues values = new ContentValues();
        values.put("seq", 0);
        // Without a where clause every row of sqlite_sequence is set to 0, including those of
        // tables not cleared here.
        db.update("sqlite_sequence", values, null, null);

        // Assigns the shared preferences field; each removal below uses its own editor and apply
        // call.
        preferences = NoshListDatabaseHelper
                .getPreferences(context);
        preferences.edit().remove("isHistoryRunning").apply();
        preferences.edit().remove("isWaitlistRunning").apply();
        preferences.edit().remove("isHistoryStarted").apply();
        preferences.edit().remove("isRegularRunning").apply();
        preferences.edit().remove("is24Running").apply();
        preferences.edit().remove("historyCursor").apply();
        preferences.edit().remove("24Cursor").apply();
        preferences.edit().remove("waitListCursor").apply();
        preferences.edit().remove("regularCursor").apply();
        preferences.edit().remove("last24UpdateDate").apply();
        preferences.edit().remove("isWaitlistCompleted").apply();
        preferences.edit().remove("enterpriseId").apply();
        preferences.edit().remove("enterprisemodified").apply();
    }

    /**
     * Opens the main screen, clearing the activities above it; from a
     * service it is started in a new task.
     *
     * @param context
     */
    static void openMainScreen(final Context context) {

        // CLEAR_TOP reuses a main screen already in the back stack and finishes the activities
        // above it.
        Intent intent = new Intent(context, MainScreenView.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only these two service contexts get NEW_TASK, which starting an activity from outside an
        // activity requires.
        if (context instanceof PartyRequestService
                || context instanceof ResourceSyncService) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
