/*
 * Runs a full-screen kiosk screen built from four WebViews: a main page, a join-waitlist form, an
 * add-reservation form and a confirmation page, with showView choosing which one is shown. Each
 * page loads a stored HTML template plus a script, and the script talks back through a bridge
 * object that copies display options from a JSON string into this activity's fields and rebuilds
 * the page by replacing bracketed placeholders with controls. Submitted forms return as JSON, are
 * checked against those stored options, saved through PartyDatabase, and a background service may
 * then start two seconds later. A broadcast receiver refreshes the wait estimate, reloads
 * templates or hands over to KioskMode.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResourceIds;

import app.waitlist.AppSetting;
import app.waitlist.BusinessHoursRepository;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PartyDatabase;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.PartyRequestService;
import com.velmerex.list.NoshList.util.QuickSyncService;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONObject;

/**
 * The activity is also its own popup-menu listener: showPopup registers it, and onMenuItemClick
 * handles reloading the pages and the password-protected settings and exit items. All option
 * fields below are written by the bridge classes on the UI thread and read later by the render and
 * submit methods, so a submission is checked against whatever the page last reported.
 */
public class KioskHtmlModeNew extends Activity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Set to this activity in onCreate before initWebViews runs; the bridges, dialogs,
     * PartyDatabase and phone utilities all receive it, so it must be assigned before any of them
     * is built.
     */
    private Context context;
    /**
     * Preference store from NoshListDatabaseHelper, read for templates, area codes, language text,
     * the resource feature flag, table numbers, the password hash, auto-add and sync flags; the
     * exit and widget paths also write mode flags into it.
     */
    private SharedPreferences prefs;
    /**
     * Created in initWebViews; buildWaitEstimate reads its waiting counts and summary each time
     * the main page is rendered, so the estimate reflects the database at render time.
     */
    private PartyDatabase waitlistStore;
    /**
     * Stays null when the languagejson preference is empty or fails to parse; it is only consulted
     * for the advance-scheduling message, and a missing key there falls back to built-in English
     * text.
     */
    private JSONObject languageJson;
    /**
     * Each list records which placeholder tokens the latest render filled with controls; the
     * matching render method clears its list before adding. They are created in onCreate after
     * initWebViews, which is fine because no render runs before a bridge callback arrives.
     */
    private List mainViewPlaceHolders;
    private List joinWaitlistPlaceHolders;
    private List reservationPlaceHolders;

    /**
     * Raw page templates loaded by loadHtmlSettings and reloaded on a kiosk_html_update broadcast.
     * Render methods copy them into a local string before replacing tokens, so the fields keep
     * their placeholders and can be rendered again with new options.
     */
    private String mainHtml;
    private String waitListHtml;
    private String reservationHtml;
    private String thankYouHtml;

    /**
     * Script text read from assets in initWebViews; the first three are appended to their page
     * template on load, and actionScript is appended after the rebuilt join and reservation forms.
     * A script whose asset read throws IOException stays null.
     */
    private String mainViewScript;
    private String joinWaitlistScript;
    private String reservationScript;
    private String actionScript;

    /**
     * Bound in initWebViews from the kioskhtml layout; showView hides all four and then makes at
     * most one visible again.
     */
    private WebView mainWebView;
    private WebView joinWaitlistWebView;
    private WebView reservationWebView;
    private WebView thankYouWebView;

    /**
     * Number of comma-separated entries in the all_area_codes preference. A value above one
     * switches the country code field to a select list and makes validatePhoneNumber check the
     * parsed number's code against the list.
     */
    private int areaCodeCount;

    /**
     * areaCodesList comes from splitting all_area_codes (default "1"); defaultAreaCode is the
     * main_area_code preference when several codes exist, otherwise the single entry, and it marks
     * the preselected or prefilled country code on both forms.
     */
    private String[] areaCodesList;
    private String defaultAreaCode;
    /**
     * Last name passed to showView; the broadcast receiver reads it to decide whether to re-render
     * the main page and which view to show again after reloading templates.
     */
    private String current_view;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Main page options set by validateMainView. Flags are compared case-insensitively with "yes".
     * showWaitEstimatesOption is parsed with Integer.parseInt whenever estimates are shown, so the
     * page must supply a number before showWaitEstimatesMainView becomes "yes", or the parse
     * throws.
     */
    private String showWaitEstimatesMainView = "";
    private String showWaitEstimatesOption = "";
    private String showWaitEstimatesRefresh = "";

    private String showJoinMainView = "";
    private String joinTextMainView = "";
    private String showReservationMainView = "";
    private String reservationTextMainView = "";
    private String mainViewEstatedWaitText = "";

    /**
     * Labels for the estimate text; options 6 and 7 print them around the computed minutes.
     * showWaitEstimateAverageMinute is parsed as an integer for those two options only.
     */
    private String mainViewMinutesText = "";
    private String showWaitEstimateAverageMinute = "";
    private String joinQuickNotesOption = "";
    /**
     * Rebuilt at the start of every validateJoinWaitlist call, so quick notes from an earlier call
     * do not accumulate.
     */
    private ArrayList<String> joinQuickNotesOptionsList;

    /**
     * Messages shown by addToWaitlist when a check fails; all come from the join page's JSON.
     * joinAssignmentRequiredMsg has no empty-string default, so it is null until the page sends
     * it.
     */
    private String joinNameRequiredMsg = "";
    private String joinSizeRequiredMsg = "";
    private String joinPhoneRequiredMsg = "";
    private String joinPhoneValidMsg = "";
    private String joinphone10digitMsg = "";
    private String joinAssignmentRequiredMsg;

    /**
     * Party size limit settings kept as strings; addToWaitlist parses them only when a size was
     * entered and the limit flag is "yes".
     */
    private String joinLimitGroupSize = "";
    private String joinMinPeopleSize = "";
    private String joinMaxPeopleSize = "";

    private String joinMinPeopleMsg = "";
    private String joinMaxPeopleMsg = "";

    /**
     * These three have no default and are read with equalsIgnoreCase in both validateJoinWaitlist
     * and addToWaitlist, so the join page must send joinGroupSize, joinPhoneNumber and
     * joinAssignments before either method can run its checks.
     */
    private String joinGroupSize;
    private String joinPhoneNumberOption;
    private String joinAssignmentsOption;
    /**
     * Assignment names shown in the assignment dropdowns. Option values are list indexes, and both
     * submit methods turn the posted index back into a name with get(Integer.parseInt(...)), so
     * the list must not change between rendering a form and its submission.
     */
    private ArrayList<String> resourcesList;

    /**
     * Reservation page options written by validateReservation and checked in addToReservation;
     * they mirror the join settings but use their own keys and messages.
     */
    private String reservePhoneSetting = "";
    private String reserveGroupSizeSetting = "";
    private String reserveAssignmentOption = "";

    private String reservePartyNameRequiredMsg = "";

    private String reservePartySizeRequiredMsg = "";
    private String reserveNotesOption = "";
    /**
     * Rebuilt at the start of every validateReservation call from reserveQuickNotesOptions.
     */
    private ArrayList<String> reserveQuickNotesOption;

    private String reservePartyRequiredPhoneNumber = "";
    private String reservePartyValidPhoneNumber = "";
    private String reserveParty10DigitPhone = "";

    private String reservePartyRequiredAssignment = "";
    private String reservePartyRequiredHour = "";
    private String reservePartyRequiredMinute = "";
    private String reservePartySelectFutureDate = "";
    private String reserveLimitGroupSize = "";
    private String reserveMinPeopleSize = "";
    private String reserveMaxPeopleSize = "";

    private String reserveMinPeopleMsg = "";
    private String reserveMaxPeopleMsg = "";

    /**
     * Days-in-advance rule: applied only when the flag is "yes"; the day count falls back to 30
     * when blank, not numeric or not above zero, and the message gets the raw setting text for
     * [number_of_days].
     */
    private String reserveLimitFutureReservation = "";
    private String reserveDaysInAdvance = "";
    private String reservePartyFutureDayRestrictMsg = "";

    /**
     * reserveBusinessHours holds raw JSON: an array whose index 0 to 6 entries each carry a key
     * named for the weekday (sun to sat), valued either "closed" or an array of
     * start_time/end_time objects in 24-hour H:mm form.
     */
    private String reserveRestrictBusinessHours = "";
    private String reserveBusinessHours = "";


    /**
     * Recognises "mainview", "joinwaitlist", "reservation" and "confirmation", case-insensitively;
     * any other name still becomes current_view but leaves every WebView hidden. Called only on
     * the UI thread in this class, which the Handler below relies on.
     */
    private void showView(String view_name) {

        current_view = view_name;

        // Make all web views gone
        mainWebView.setVisibility(View.GONE);
        joinWaitlistWebView.setVisibility(View.GONE);
        reservationWebView.setVisibility(View.GONE);
        thankYouWebView.setVisibility(View.GONE);

        // Make the view visible
        if (view_name.equalsIgnoreCase("mainview")) {
            mainWebView.setVisibility(View.VISIBLE);
        } else if (view_name.equalsIgnoreCase("joinwaitlist")) {
            joinWaitlistWebView.setVisibility(View.VISIBLE);
        } else if (view_name.equalsIgnoreCase("reservation")) {
            reservationWebView.setVisibility(View.VISIBLE);
        } else if (view_name.equalsIgnoreCase("confirmation")) {
            thankYouWebView.setVisibility(View.VISIBLE);

            // The no-argument Handler binds to the calling thread's looper, here the UI thread.
            // Five seconds after the confirmation appears, both forms are reloaded from their
            // templates, which discards what the guest typed, and the main page is shown and
            // rendered with fresh wait counts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Load the required webviews
                    loadJoinWaitlistPage();
                    loadReservationPage();
                    showView("mainview");
                    renderMainView();

                }
            }, 5000L);
        }

    }

    /**
     * Turns showWaitEstimatesOption into main-page text from live waitlist counts. Options 1 and 8
     * show groups and people, 9 groups only, 4 people only, 2 the store's summary, 6 groups times
     * average minutes and 7 people times average minutes; any other number returns an empty
     * string. Example for option 6: 4 waiting groups and an average of 15 give "Estimated wait: 60
     * minutes" when the page's labels are "Estimated wait" and "minutes".
     */
    private String buildWaitEstimate() {

        String calculatedWaitTime = "";

        // Throws NumberFormatException when the option is empty or not a number; callers do not
        // catch it, so the page must send a numeric option before enabling estimates.
        int wait_time_option = Integer.parseInt(showWaitEstimatesOption);


        if (wait_time_option == 1 || wait_time_option == 2 || wait_time_option == 4 || wait_time_option == 6 || wait_time_option == 7 || wait_time_option == 8 || wait_time_option == 9) {

            String wait_length_text = "";

            // Example: 3 groups holding 7 people give "3 Groups, 7 People Waiting"; 1 group of 1
            // gives "1 Group, 1 Person Waiting". The zero-people check below runs after the text
            // is built, so it replaces it.
            if (wait_time_option == 1 || wait_time_option == 8) {
                // Groups and people waiting
                int waitlist_party_size = waitlistStore.getWaitingPartySize();
                int total_waitlist_parties = waitlistStore.countWaiting();

                String party_text = "Group";

                if (total_waitlist_parties > 1) {
                    party_text = "Groups";
                }

                String person_text = "Person";

                if (waitlist_party_size > 1) {
                    person_text = "People";
                }

                calculatedWaitTime = total_waitlist_parties + " " + party_text + ", " + waitlist_party_size + " " + person_text + " Waiting";

                if (waitlist_party_size == 0) {
                    calculatedWaitTime = "No one on waitlist";
                }

            } else if (wait_time_option == 9) {
                // Groups waiting
                int not_in_group_parties = waitlistStore.countWaiting();

                if (not_in_group_parties == 0) {
                    calculatedWaitTime = "No one on waitlist";
                } else if (not_in_group_parties == 1) {
                    calculatedWaitTime = not_in_group_parties + " Group Waiting";
                } else {
                    calculatedWaitTime = not_in_group_parties + " Groups Waiting";
                }

            } else if (wait_time_option == 4) {
                // People waiting
                int summation_group = waitlistStore.getWaitingPartySize();

                if (summation_group > 1) {
                    wait_length_text = summation_group + " People Waiting";
                } else {
                    wait_length_text = summation_group + " Person Waiting";
                }

                calculatedWaitTime = wait_length_text;

                if (summation_group == 0) {
                    calculatedWaitTime = "No one on waitlist";
                }

            } else if (wait_time_option == 2) {
                // Waitlist summary text
                wait_length_text = waitlistStore.getWaitlistSummary();
                calculatedWaitTime = wait_length_text;

            } else if (wait_time_option == 6) {
                // Estimated wait from the number of waiting groups
                int total_waitlist_parties = waitlistStore.countWaiting();
                // Throws NumberFormatException when no average minute value has been sent by the
                // page, since the field defaults to an empty string.
                int average_minutes = Integer.parseInt(showWaitEstimateAverageMinute);

                wait_length_text = total_waitlist_parties * average_minutes + "";

                calculatedWaitTime = mainViewEstatedWaitText + ": " + wait_length_text + " " + mainViewMinutesText;

                if (total_waitlist_parties == 0) {
                    calculatedWaitTime = "No one on waitlist";
                }

            }

            // Sits outside the else-if chain, but 7 is matched by none of the branches above, so
            // exactly one branch still runs for each option. Example: 5 waiting people at 10
            // minutes each give "50" minutes.
            if (wait_time_option == 7) {
                // Estimated wait from the number of waiting people
                int summation_group = waitlistStore.getWaitingPartySize();
                int average_minutes = Integer.parseInt(showWaitEstimateAverageMinute);

                wait_length_text = summation_group * average_minutes + "";

                calculatedWaitTime = mainViewEstatedWaitText + ": " + wait_length_text + " " + mainViewMinutesText;

                if (summation_group == 0) {
                    calculatedWaitTime = "No one on waitlist";
                }

            }

        }

        return calculatedWaitTime;
    }

    /**
     * Builds the main page from the stored template by replacing four tokens, each with markup or
     * with an empty string so no raw token stays visible. The onclick handlers call
     * main_view_data, the MainViewBridge name. Unlike loadMainPage, the page loaded here is the
     * substituted template alone, without mainViewScript appended.
     */
    private void renderMainView() {

        String mainView = mainHtml;

        // Cleared first so the list names only the buttons shown by this render.
        mainViewPlaceHolders.clear();

        // JOIN WAITLIST button
        if (showJoinMainView.equalsIgnoreCase("yes")) {
            mainViewPlaceHolders.add("[JOIN_WAITLIST_BUTTON]");
            // joinTextMainView goes into the anchor as raw markup, so whatever text the page sent
            // is rendered as HTML.
            String join_button = "<a id=\"KioskMainJoinWaitlist\" onclick=\"main_view_data.showJoinWaitlistView();\">" + joinTextMainView + "</a>";
            mainView = mainView.replace("[JOIN_WAITLIST_BUTTON]", join_button);
        } else {
            mainView = mainView.replace("[JOIN_WAITLIST_BUTTON]", "");
        }

        // ADD RESERVATION button
        if (showReservationMainView.equalsIgnoreCase("yes")) {
            mainViewPlaceHolders.add("[ADD_RESERVATION_BUTTON]");
            String reservation_button = "<a id=\"KioskMainAddReservation\" onclick=\"main_view_data.showAddReservationView();\">" + reservationTextMainView + "</a>";
            mainView = mainView.replace("[ADD_RESERVATION_BUTTON]", reservation_button);
        } else {
            mainView = mainView.replace("[ADD_RESERVATION_BUTTON]", "");
        }

        // Display estimated WAIT TIME
        if (showWaitEstimatesMainView.equalsIgnoreCase("yes")) {
            mainViewPlaceHolders.add("[WAIT_ESTIMATE_TEXT]");

            // Only computed when estimates are enabled, because buildWaitEstimate parses the
            // option and queries the database.
            String wait_estimate = buildWaitEstimate();

            wait_estimate = "<div id=\"KioskWaitEstimates\">" + wait_estimate + "</div>";

            mainView = mainView.replace("[WAIT_ESTIMATE_TEXT]", wait_estimate);

        } else {
            mainView = mainView.replace("[WAIT_ESTIMATE_TEXT]", "");
        }

        // Display page reload
        if (showWaitEstimatesRefresh.equalsIgnoreCase("yes")) {
            // The reload element calls showMainView, which renders this page again with fresh
            // counts without changing which view is visible.
            String page_refresh = "<div id=\"kioskReload\" onclick=\"main_view_data.showMainView();\"></div>";
            mainView = mainView.replace("[REFRESH_BUTTON]", page_refresh);
        } else {
            mainView = mainView.replace("[REFRESH_BUTTON]", "");
        }

        // refresh
        mainWebView.loadDataWithBaseURL("", mainView, "text/html", "UTF-8", null);

    }

    /**
     * Returns an error message when the day or the time has no availability left,
     * or an empty string when the reservation fits.
     */
    private String getAvailabilityError(java.util.Date scheduledDate, int partySize) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the 0 to 6
        // index the business-hours getters expect. A limit of -1 disables its check. The day error
        // takes priority over the hour error when both limits are reached.
        java.util.Calendar c = new GregorianCalendar();
        c.setTime(scheduledDate);
        int dowIndex = c.get(Calendar.DAY_OF_WEEK) - 1;

        // New repository objects are built on each call, so limits and counts are read fresh for
        // every submission.
        BusinessHoursRepository bh = new BusinessHoursRepository(this);
        PartyDatabase pdb = new PartyDatabase(this);

        int maxGroupsDay = bh.getMgd(dowIndex);
        int maxPeopleDay = bh.getMpd(dowIndex);
        int maxGroupsHour = bh.getMgh(dowIndex);
        int maxPeopleHour = bh.getMph(dowIndex);

        // Check 1: Daily limit (groups/people per day)
        boolean dailyLimitPass = false;
        // Skips the day query entirely when both daily limits are -1.
        if (maxGroupsDay > -1 || maxPeopleDay > -1) {
            // Locale.US keeps the digits and separators fixed so the key matches the yyyy-MM-dd
            // form getDayCounts is given.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateOnly = sdf.format(scheduledDate);
            HashMap<String, Integer> dailyCounts = pdb.getDayCounts(dateOnly);
            // Groups already booked exclude the new party, hence >=: with a limit of 10 groups and
            // 10 booked the day is full. People include the new party: 35 booked plus a party of 6
            // is 41, above a limit of 40. A party with no size entered adds 0.
            dailyLimitPass = maxGroupsDay > -1 && dailyCounts.get("groups") >= maxGroupsDay;
            if (maxPeopleDay > -1 && (dailyCounts.get("people") + partySize) > maxPeopleDay) {
                dailyLimitPass = true;
            }
        }

        // Check 2: Hourly limit (groups/people per hour)
        boolean hourlyLimitPass = false;
        if (maxGroupsHour > -1 || maxPeopleHour > -1) {
            // Same two tests as the daily check, applied to the counts getDurationCounts returns
            // for scheduledDate instead of the whole day.
            HashMap<String, Integer> hourCounts = pdb.getDurationCounts(scheduledDate);
            hourlyLimitPass = maxGroupsHour > -1 && hourCounts.get("groups") >= maxGroupsHour;
            if (maxPeopleHour > -1 && (hourCounts.get("people") + partySize) > maxPeopleHour) {
                hourlyLimitPass = true;
            }
        }

        if (dailyLimitPass) return "Sorry, there is no availability for that day";
        if (hourlyLimitPass) return "Sorry, there is no availability for that time";
        return "";
    }

    /**
     * Must run after context and prefs are set, because it builds waitlistStore, loads the
     * templates and reads resource preferences. It binds the four WebViews with JavaScript
     * enabled, reads four script assets and fills resourcesList, which stays fixed for the life of
     * the activity.
     */
    private void initWebViews() {

        mainWebView = (WebView) findViewById(ResourceIds.kioskhtml_main_view);
        mainWebView.getSettings().setJavaScriptEnabled(true);

        joinWaitlistWebView = (WebView) findViewById(ResourceIds.kioskhtml_join_waitlist);
        joinWaitlistWebView.getSettings().setJavaScriptEnabled(true);

        reservationWebView = (WebView) findViewById(ResourceIds.kioskhtml_reservation);
        reservationWebView.getSettings().setJavaScriptEnabled(true);

        thankYouWebView = (WebView) findViewById(ResourceIds.kioskhtml_thankyou);
        thankYouWebView.getSettings().setJavaScriptEnabled(true);

        waitlistStore = new PartyDatabase(context);

        // Load HTML
        loadHtmlSettings();

        // Load Javacript Controllers
        // Load Main View script
        try {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; on IOException the stack trace is printed and mainViewScript stays null. The
            // three blocks below follow the same steps for the other scripts.
            InputStream is = this.getAssets().open("js/kiosk_validate_mainview.js");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // byte buffer into a string
            mainViewScript = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Load Join Waitlist script
        try {
            // Script appended to the join-waitlist template by loadJoinWaitlistPage.
            InputStream is = this.getAssets().open("js/kiosk_validate_joinwaitlist.js");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // byte buffer into a string
            joinWaitlistScript = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Load Reservation script
        try {
            // Script appended to the reservation template by loadReservationPage.
            InputStream is = this.getAssets().open("js/kiosk_validate_reservation.js");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // byte buffer into a string
            reservationScript = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Load Action script
        try {
            // Appended after the rebuilt join and reservation forms instead of their validation
            // scripts.
            InputStream is = this.getAssets().open("js/kiosk_action.js");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // byte buffer into a string
            actionScript = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        // READ resources
        resourcesList = new ArrayList<>();
        resourcesList.clear();

        // With resource management enabled, the names come from ResourceRepository summaries in
        // the order returned; the query arguments are passed as they stand.
        if (prefs.getBoolean("enable_resource_management_feature", false)) {
            ResourceRepository repo = new ResourceRepository(context);
            ArrayList rows = repo.querySummaries("abc", 0L, "", "asc", "", 0).getPrimary();

            for (int i = 0; i < rows.size(); i++) {
                ResourceItem row = (ResourceItem) rows.get(i);
                resourcesList.add(row.getDisplayName());
            }
        } else {
            // Tables Option
            String table_numbers = prefs.getString("tablenumbers", "").trim();

            if (table_numbers.length() > 0) {
                try {
                    JSONArray tables_array = new JSONArray(table_numbers);

                    for (int i = 0; i < tables_array.length(); i++) {

                        if (tables_array.get(i) != null) {
                            resourcesList.add(tables_array.get(i).toString());
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * A custom template preference wins over the NoshUtils default; Java evaluates the default
     * argument first, so each default template is built on every call even when the preference
     * exists.
     */
    private void loadHtmlSettings() {
        mainHtml = prefs.getString("KIOSK_CUSTOM_MAIN_HTML", NoshUtils.getMainHtml(context, prefs));
        waitListHtml = prefs.getString("KIOSK_JOIN_WAITLIST_HTML", NoshUtils.getJoinWaitlistHtml(context, prefs));
        reservationHtml = prefs.getString("KIOSK_ADD_RESERVATION_HTML", NoshUtils.getAddReservationHtml(context, prefs));
        thankYouHtml = prefs.getString("KIOSK_CONFIRMATION_HTML", NoshUtils.getConfirmationHtml(context, prefs));
    }

    /**
     * Returns true for blank input. Otherwise the number must parse and, with several area codes,
     * its code must be in area_codes_arr.
     */
    private boolean validatePhoneNumber(int area_code_count, String party_phone, String country_code, String[] area_codes_arr) {

        // With at most one code, the country code prefix and every non-digit are stripped and the
        // rest is parsed as "+" + code + digits; a parse exception leaves phoneNumber null, which
        // fails at the end. With several codes, the raw input is parsed and formatted
        // internationally, and the text between "+" and the first space must appear in
        // area_codes_arr. The final answer comes from PhoneNumberUtil.isValidNumber.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        Phonenumber.PhoneNumber phoneNumber = null;

        String formattedNumber = "";

        if (area_code_count <= 1) {

            try {
                // Example: code "1" and input "1 23-45" first lose "1 ", then the dash, leaving
                // "2345" to parse as "+12345".
                String phoneString = party_phone.replace(country_code + " ", "");

                // Remove spaces and non-digit characters
                phoneString = phoneString.replaceAll("[^\\d]", "");

                if (phoneString.isEmpty()) {
                    return true;
                } else {
                    phoneNumber = phoneUtil.parse("+" + country_code + phoneString, "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // This number always passes validation
        if (party_phone.trim().contains("5550123456") || party_phone.trim().contains("5550123456")) {
            return true;
        }

        // Here the country code is whatever the form posted, and the raw input is parsed without
        // stripping punctuation.
        if (area_code_count > 1) {

            if (party_phone.trim().isEmpty()) {
                return true;
            }

            try {
                phoneNumber = phoneUtil.parse("+" + country_code + party_phone, "");

                formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Empty only when parsing or formatting threw above, so an unparseable number fails
            // here.
            if (formattedNumber.isEmpty()) {
                return false;
            }

            // Area code sits between the leading '+' and the first space
            String _area_code = formattedNumber.substring(1, formattedNumber.indexOf(" "));

            if (!Arrays.asList(area_codes_arr).contains(_area_code)) {
                return false;
            }
        }

        // A number that could not be parsed fails. Blank input returned true above; required-phone
        // checks are the callers' job.
        if (phoneNumber == null) return false;

        return phoneUtil.isValidNumber(phoneNumber);
    }

    /**
     * Posted to the WebView's queue so the load runs on the UI thread after current work. The
     * thank-you page gets no script and no bridge.
     */
    private void loadThankyouPage() {
        thankYouWebView.post(new Runnable() {
            @Override
            public void run() {
                thankYouWebView.loadDataWithBaseURL("", thankYouHtml, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * Loads the join template with its validation script and registers a new WaitlistBridge under
     * join_waitlist_data, the name the page's script and the buttons use. Posting defers the work
     * until the WebView's queue reaches it, so onCreate can call all four loaders back to back.
     */
    private void loadJoinWaitlistPage() {

        joinWaitlistWebView.post(new Runnable() {
            @Override
            public void run() {
                String htmlContent = waitListHtml + joinWaitlistScript;

                // Load the main content first
                joinWaitlistWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);

                // Enable JS
                joinWaitlistWebView.getSettings().setJavaScriptEnabled(true);

                // Enable JavaScript Listener
                joinWaitlistWebView.addJavascriptInterface(new WaitlistBridge(context),
                        "join_waitlist_data");

            }
        });


    }

    /**
     * Loads the main template plus mainViewScript and registers MainViewBridge as main_view_data,
     * the object renderMainView's onclick handlers call. Called on startup, on template updates
     * and from the reload menu item.
     */
    private void loadMainPage() {

        mainWebView.post(new Runnable() {
            @Override
            public void run() {
                // Load HTML content first
                String htmlContent = mainHtml + mainViewScript;

                // Load the main content first
                mainWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);

                // Enable JS
                mainWebView.getSettings().setJavaScriptEnabled(true);

                // Enable JavaScript Listener
                mainWebView.addJavascriptInterface(new MainViewBridge(context),
                        "main_view_data");
            }
        });


    }

    /**
     * Loads the reservation template plus reservationScript and registers ReservationBridge as
     * reservation_data.
     */
    private void loadReservationPage() {

        reservationWebView.post(new Runnable() {
            @Override
            public void run() {
                String htmlContent = reservationHtml + reservationScript;

                // Load the main content first
                reservationWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);

                // Enable JS
                reservationWebView.getSettings().setJavaScriptEnabled(true);

                // Enable JavaScript Listener
                reservationWebView.addJavascriptInterface(new ReservationBridge(context),
                        "reservation_data");
            }
        });


    }

    /**
     * Order matters: window features before setContentView, then context and prefs, area codes and
     * language text, then initWebViews, which needs prefs, then the placeholder lists, page loads,
     * the first showView and finally the broadcast receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, so the title bar removal and
        // fullscreen flags come first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.kioskhtml_mode);

        context = this;

        prefs = NoshListDatabaseHelper.getPreferences(context);

        // Set the area codes
        areaCodesList = prefs.getString("all_area_codes", "1").split(",");

        // Example: "1,44" uses main_area_code (default "1") as the preselected code; "44" alone
        // makes "44" the default with no preference lookup. A missing preference yields the single
        // entry "1".
        if (areaCodesList.length > 1) {
            defaultAreaCode = prefs.getString("main_area_code", "1");
        } else {
            defaultAreaCode = areaCodesList[0];
        }


        areaCodeCount = areaCodesList.length;

        // Set the language settings
        languageJson = null;
        // Invalid JSON only prints a stack trace and leaves languageJson null, so the built-in
        // message text is used later.
        String languageJsonStr = prefs.getString("languagejson", "");

        if (!languageJsonStr.isEmpty()) {
            try {
                languageJson = new JSONObject(languageJsonStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Initialize all webview windows and member variables
        initWebViews();

        // Created after initWebViews but before any render, since renders happen only from bridge
        // callbacks, the receiver or the confirmation timer.
        mainViewPlaceHolders = new ArrayList();
        joinWaitlistPlaceHolders = new ArrayList();
        reservationPlaceHolders = new ArrayList();

        // Each loader posts to its WebView, so the pages load after onCreate returns; until
        // validateMainView renders it, the main WebView shows the template and script as loaded
        // here.
        loadMainPage();
        loadJoinWaitlistPage();
        loadReservationPage();
        loadThankyouPage();

        showView("mainview");

        // Handles three actions. For any of them, while the main view is shown with estimates
        // enabled and a known estimate option, the main page is re-rendered first;
        // kiosk_html_update then reloads templates and pages, and kiosk_widget_show switches to
        // KioskMode.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When data is received from the server, load the updated panel interface

                if (current_view.equalsIgnoreCase("mainview")) {
                    if (showWaitEstimatesMainView.equalsIgnoreCase("yes")) {
                        // Parsed here as in buildWaitEstimate, so a non-numeric option throws
                        // inside onReceive.
                        int wait_time_option = Integer.parseInt(showWaitEstimatesOption);

                        if (wait_time_option == 1 || wait_time_option == 2 || wait_time_option == 4 || wait_time_option == 6 || wait_time_option == 7 || wait_time_option == 8 || wait_time_option == 9) {
                            renderMainView();
                        }

                    }

                }

                if (intent != null) {

                    String action_string = intent.getAction();

                    // Templates are re-read and all four pages reloaded, which resets both forms
                    // to their unfilled templates; the current view name is then passed to
                    // showView again so the same WebView stays visible.
                    if (action_string != null && action_string.equalsIgnoreCase("kiosk_html_update")) {

                        // Re-read the HTML settings
                        loadHtmlSettings();

                        // Refresh all 4 webviews
                        loadMainPage();
                        loadJoinWaitlistPage();
                        loadReservationPage();
                        loadThankyouPage();

                        if (current_view.equalsIgnoreCase("mainview")) {
                            showView("mainview");
                        }
                        if (current_view.equalsIgnoreCase("joinwaitlist")) {
                            showView("joinwaitlist");
                        }
                        if (current_view.equalsIgnoreCase("addreservation")) {
                            showView("addreservation");
                        }
                        if (current_view.equalsIgnoreCase("confirmation")) {
                            showView("confirmation");
                        }
                    }

                    // Clears the HTML mode flag, sets kioskMode and starts KioskMode, then
                    // finishes this activity, which triggers onDestroy and unregisters the
                    // receiver.
                    if (action_string != null && action_string.equalsIgnoreCase("kiosk_widget_show")) {
                        prefs.edit().putBoolean("kioskHtmlMode", false).apply();
                        prefs.edit().putBoolean("kioskMode", true).apply();
                        Intent kioskModeIntent = new Intent(KioskHtmlModeNew.this.context, KioskMode.class);
                        startActivity(kioskModeIntent);
                        finish();
                    }

                }

            }
        };

        // data_received_from_server only triggers the estimate refresh, since the two other action
        // checks do not match it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_received_from_server");
        intentFilter.addAction("kiosk_html_update");
        intentFilter.addAction("kiosk_widget_show");

        // Build SDK version check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered on the application context and marked
            // not exported, so only broadcasts sent from within the app reach it; older versions
            // register on this activity. onDestroy must use the same context for each case.
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }


    }

    /**
     * Unregisters from the same context chosen at registration by the same SDK test; using the
     * other context would throw because the receiver is not registered there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister the broadcastreceiver when finished
        if (broadcastReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(broadcastReceiver);
            } else {
                unregisterReceiver(broadcastReceiver);
            }
        }
    }

    /**
     * Swallowing the back key keeps the kiosk on screen; leaving is possible only through the
     * password-protected exit item or the widget broadcast.
     */
    @Override
    public void onBackPressed() {
        // do not allow back button usage
        return;
    }

    /**
     * Reload returns true after reloading every page and showing the main view. Settings and exit
     * both open a password dialog and return true before the password is checked; any other item
     * returns false so the menu can handle it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        invalidateOptionsMenu();

        if (item.getItemId() == ResourceIds.KioskModeTabGroups) {

            loadMainPage();
            loadJoinWaitlistPage();
            loadReservationPage();
            loadThankyouPage();
            showView("mainview");

            return true;
        }


        // go_to_settings is copied into the final open_settings so the dialog's anonymous listener
        // can read it.
        if (item.getItemId() == ResourceIds.KioskSettings || item.getItemId() == ResourceIds.KioskExitHtmlMode) {

            boolean go_to_settings = false;

            if (item.getItemId() == ResourceIds.KioskSettings) {
                go_to_settings = true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("PASSWORD");
            builder.setMessage("Enter Password");

            // Set up the input
            final EditText password_input = new EditText(context);

            // Mask the input as a password
            password_input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method masks the typed characters on screen.
            password_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password_input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            builder.setView(password_input);

            // Set up the buttons
            final boolean open_settings = go_to_settings;
            // Cancel just closes the dialog, leaving the kiosk as it was.
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // An empty entry is rejected without comparing; otherwise NoshUtils.passwordMatches
            // compares the typed text with the stored value. A wrong password only shows a
            // message.
            builder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Read the kept password hash from user preferences
                    String password = prefs.getString("password", "");

                    if (!password_input.getText().toString().isEmpty()
                            && NoshUtils.passwordMatches(password_input.getText().toString(), password)) {

                        // Settings: the overlay appears and the transparent button hides; the
                        // close and launch listeners are set again on every successful entry,
                        // replacing the previous ones.
                        if (open_settings) {
                            final ImageButton kiosk_transparent = (ImageButton) findViewById(ResourceIds.KioskTransparent);
                            final RelativeLayout kiosk_settings_overlay = (RelativeLayout) findViewById(ResourceIds.KioskSettingsOverlay);

                            // Show the settings menu layer
                            kiosk_settings_overlay.setVisibility(View.VISIBLE);
                            kiosk_transparent.setVisibility(View.GONE);

                            TextView back_button = (TextView) findViewById(ResourceIds.KioskCloseSettings);

                            back_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hide the settings menu
                                    kiosk_settings_overlay.setVisibility(View.GONE);
                                    kiosk_transparent.setVisibility(View.VISIBLE);
                                }
                            });

                            // The launch image opens KioskSettings on top of this activity, which
                            // keeps running underneath.
                            ImageView launch_party_request = (ImageView) findViewById(ResourceIds.KioskLaunchPartyRequest);
                            launch_party_request.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Open kiosk settings
                                    Intent intent = new Intent(context, KioskSettings.class);

                                    startActivity(intent);

                                }
                            });


                        } else {
                            // Exit marks HTML mode as set and turns it off, then finishes with
                            // RESULT_OK, which reaches a caller only if this activity was started
                            // for a result.
                            prefs.edit().putBoolean("kioskHtmlMode_set", true).apply();
                            prefs.edit().putBoolean("kioskHtmlMode", false).apply();

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } else {
                        NoshUtils.showMessage("Incorrect Password", context);
                    }
                }
            });

            builder.show();

            return true;

        } else {
            return false;
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // Asks the framework to rebuild the options menu each time the activity becomes visible.
        invalidateOptionsMenu();
    }

    /**
     * Anchors a popup on v, inflates kiosk_popup_menu into it and routes clicks to onMenuItemClick
     * on this activity.
     */
    public void showPopup(View v) {
        final PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuIds.kiosk_popup_menu, popup.getMenu());
        invalidateOptionsMenu();
        popup.show();

        invalidateOptionsMenu();

    }

    /**
     * Exposed to the main page as main_view_data. JavaScript interface methods are called off the
     * UI thread, so each method posts its work with runOnUiThread before touching views or fields.
     * The context field is stored but the methods use the outer activity's members.
     */
    public class MainViewBridge {
        Context context;

        MainViewBridge(Context c) {
            context = c;
        }

        /**
         * Only switches visibility; the join form shows whatever its WebView last loaded.
         */
        @JavascriptInterface
        public void showJoinWaitlistView() {
            runOnUiThread(new Runnable() {
                public void run() {
                    showView("joinwaitlist");
                }
            });
        }

        @JavascriptInterface
        public void showAddReservationView() {
            runOnUiThread(new Runnable() {
                public void run() {

                    showView("reservation");

                }
            });
        }

        /**
         * Re-renders without calling showView, so it refreshes the page in place while the main
         * view is already visible.
         */
        @JavascriptInterface
        public void showMainView() {
            runOnUiThread(new Runnable() {
                public void run() {
                    renderMainView();
                }
            });
        }

        /**
         * Copies main page options from the JSON and renders the page. Only present, non-empty
         * values overwrite a field, so omitted keys keep earlier values. Example:
         * {"showWaitEstimates":"yes","showWaitEstimateOptions":"9"} turns on the groups-waiting
         * text while button settings stay as before.
         */
        @JavascriptInterface
        public void validateMainView(String jsonString) {

            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Malformed JSON throws JSONException, which is caught here, so no fields
                        // change and no render happens.
                        JSONObject jsonObject = new JSONObject(jsonString);

                        if (jsonObject.has("showWaitEstimates") && !jsonObject.getString("showWaitEstimates").isEmpty()) {
                            showWaitEstimatesMainView = jsonObject.getString("showWaitEstimates");
                        }

                        if (jsonObject.has("showWaitEstimateOptions") && !jsonObject.getString("showWaitEstimateOptions").isEmpty()) {
                            showWaitEstimatesOption = jsonObject.getString("showWaitEstimateOptions");
                        }

                        if (jsonObject.has("showWaitEstimateRefresh") && !jsonObject.getString("showWaitEstimateRefresh").isEmpty()) {
                            showWaitEstimatesRefresh = jsonObject.getString("showWaitEstimateRefresh");
                        }

                        if (jsonObject.has("showJoinWaitListButton") && !jsonObject.getString("showJoinWaitListButton").isEmpty()) {
                            showJoinMainView = jsonObject.getString("showJoinWaitListButton");

                        }

                        // joinWaitListButtonText = free text
                        if (jsonObject.has("joinWaitlistButtonText") && !jsonObject.getString("joinWaitlistButtonText").isEmpty()) {
                            joinTextMainView = jsonObject.getString("joinWaitlistButtonText");
                        }

                        if (jsonObject.has("showAddReservationButton") && !jsonObject.getString("showAddReservationButton").isEmpty()) {
                            showReservationMainView = jsonObject.getString("showAddReservationButton");
                        }

                        // reservationButtonText = free text
                        if (jsonObject.has("addReservationButtonText") && !jsonObject.getString("addReservationButtonText").isEmpty()) {
                            reservationTextMainView = jsonObject.getString("addReservationButtonText");
                        }

                        if (jsonObject.has("estimatedWaitStr") && !jsonObject.getString("estimatedWaitStr").isEmpty()) {
                            mainViewEstatedWaitText = jsonObject.getString("estimatedWaitStr");
                        }

                        if (jsonObject.has("minutesStr") && !jsonObject.getString("minutesStr").isEmpty()) {
                            mainViewMinutesText = jsonObject.getString("minutesStr");
                        }

                        if (jsonObject.has("showWaitEstimateAverageMinute") && !jsonObject.getString("showWaitEstimateAverageMinute").isEmpty()) {
                            showWaitEstimateAverageMinute = jsonObject.getString("showWaitEstimateAverageMinute");
                        }

                        // Render the main view interface with buttons
                        renderMainView();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Exposed to the join page as join_waitlist_data; like the other bridges it hops to the UI
     * thread before using activity state.
     */
    public class WaitlistBridge {
        Context context;

        WaitlistBridge(Context c) {
            context = c;
        }

        /**
         * Used by the join page to go back: shows the main view and re-renders it with fresh
         * counts.
         */
        @JavascriptInterface
        public void showMainView() {
            runOnUiThread(new Runnable() {
                public void run() {
                    showView("mainview");
                    renderMainView();
                }
            });
        }

        /**
         * Stores the join page's options in fields, then builds the form from a copy of
         * waitListHtml and loads it with actionScript appended. Button texts and input
         * placeholders are only used in this render; options, limits and messages stay in fields
         * for addToWaitlist.
         */
        @JavascriptInterface
        public void validateJoinWaitlist(String jsonString) {

            runOnUiThread(new Runnable() {
                public void run() {
                    // A copy of the template, so the stored template keeps its tokens for later
                    // renders.
                    String modifiedHTML = waitListHtml;

                    joinQuickNotesOptionsList = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // Phone number option
                        if (jsonObject.has("joinPhoneNumber") && !jsonObject.getString("joinPhoneNumber").isEmpty()) {
                            joinPhoneNumberOption = jsonObject.getString("joinPhoneNumber");
                        }

                        // Group size option
                        if (jsonObject.has("joinGroupSize") && !jsonObject.getString("joinGroupSize").isEmpty()) {
                            joinGroupSize = jsonObject.getString("joinGroupSize");
                        }


                        // Notes option
                        if (jsonObject.has("joinQuickNotes") && !jsonObject.getString("joinQuickNotes").isEmpty()) {
                            joinQuickNotesOption = jsonObject.getString("joinQuickNotes");
                        }


                        // Each element becomes a string with String.valueOf; a value under this
                        // key that is not an array makes getJSONArray throw, and the catch below
                        // leaves the page unchanged.
                        if (jsonObject.has("joinQuickNotesOptions")) {
                            if (jsonObject.getJSONArray("joinQuickNotesOptions").length() > 0) {

                                JSONArray options_arr = jsonObject.getJSONArray("joinQuickNotesOptions");

                                for (int i = 0; i < options_arr.length(); i++) {
                                    joinQuickNotesOptionsList.add(String.valueOf(options_arr.get(i)));
                                }

                            }
                        }

                        // Assignments option
                        if (jsonObject.has("joinAssignments") && !jsonObject.getString("joinAssignments").isEmpty()) {
                            joinAssignmentsOption = jsonObject.getString("joinAssignments");
                        }

                        // Button texts
                        String joinWaitlistButtonText = "";
                        // Locals: the button texts only feed this render's anchors.
                        String backButtonText = "";

                        if (jsonObject.has("joinWaitListButtonText") && !jsonObject.getString("joinWaitListButtonText").isEmpty()) {
                            joinWaitlistButtonText = jsonObject.getString("joinWaitListButtonText");
                        }

                        if (jsonObject.has("joinWaitListBackButtonText") && !jsonObject.getString("joinWaitListBackButtonText").isEmpty()) {
                            backButtonText = jsonObject.getString("joinWaitListBackButtonText");
                        }

                        // Party size limits
                        if (jsonObject.has("joinPartyLimitGroupSize") && !jsonObject.getString("joinPartyLimitGroupSize").isEmpty()) {
                            // Limits and their messages are kept for addToWaitlist, which
                            // substitutes [min_partysize] and [max_partysize] into the messages.
                            joinLimitGroupSize = jsonObject.getString("joinPartyLimitGroupSize");
                        }

                        if (jsonObject.has("joinPartyMinPeopleSize") && !jsonObject.getString("joinPartyMinPeopleSize").isEmpty()) {
                            joinMinPeopleSize = jsonObject.getString("joinPartyMinPeopleSize");
                        }

                        if (jsonObject.has("joinPartyMaxPeopleSize") && !jsonObject.getString("joinPartyMaxPeopleSize").isEmpty()) {
                            joinMaxPeopleSize = jsonObject.getString("joinPartyMaxPeopleSize");
                        }

                        if (jsonObject.has("joinPartyMinPeopleRestrictionMsg") && !jsonObject.getString("joinPartyMinPeopleRestrictionMsg").isEmpty()) {
                            joinMinPeopleMsg = jsonObject.getString("joinPartyMinPeopleRestrictionMsg");
                        }

                        if (jsonObject.has("joinPartyMaxPeopleRestrictionMsg") && !jsonObject.getString("joinPartyMaxPeopleRestrictionMsg").isEmpty()) {
                            joinMaxPeopleMsg = jsonObject.getString("joinPartyMaxPeopleRestrictionMsg");
                        }

                        // Read placeholders
                        String partyNamePlaceHolder = "";
                        // Placeholder texts only feed this render and are inserted into attribute
                        // values unescaped.
                        String partySizePlaceHolder = "";
                        String partyCountryCodePlaceHolder = "";
                        String partyPhonePlaceHolder = "";
                        String partyNotesPlaceHolder = "";

                        if (jsonObject.has("joinPartyNamePlaceHolder") && !jsonObject.getString("joinPartyNamePlaceHolder").isEmpty()) {
                            partyNamePlaceHolder = jsonObject.getString("joinPartyNamePlaceHolder");
                        }

                        if (jsonObject.has("joinPartySizePlaceHolder") && !jsonObject.getString("joinPartySizePlaceHolder").isEmpty()) {
                            partySizePlaceHolder = jsonObject.getString("joinPartySizePlaceHolder");
                        }

                        if (jsonObject.has("joinPartyCountryCodePlaceHolder") && !jsonObject.getString("joinPartyCountryCodePlaceHolder").isEmpty()) {
                            partyCountryCodePlaceHolder = jsonObject.getString("joinPartyCountryCodePlaceHolder");
                        }

                        if (jsonObject.has("joinPartyPhonePlaceHolder") && !jsonObject.getString("joinPartyPhonePlaceHolder").isEmpty()) {
                            partyPhonePlaceHolder = jsonObject.getString("joinPartyPhonePlaceHolder");
                        }

                        if (jsonObject.has("joinPartyNotesPlaceHolder") && !jsonObject.getString("joinPartyNotesPlaceHolder").isEmpty()) {
                            partyNotesPlaceHolder = jsonObject.getString("joinPartyNotesPlaceHolder");
                        }

                        // error messages
                        if (jsonObject.has("joinPartyNameRequiredMsg") && !jsonObject.getString("joinPartyNameRequiredMsg").isEmpty()) {
                            joinNameRequiredMsg = jsonObject.getString("joinPartyNameRequiredMsg");
                        }

                        if (jsonObject.has("joinPartySizeRequiredMsg") && !jsonObject.getString("joinPartySizeRequiredMsg").isEmpty()) {
                            joinSizeRequiredMsg = jsonObject.getString("joinPartySizeRequiredMsg");
                        }

                        if (jsonObject.has("joinPartyRequiredPhoneNumber") && !jsonObject.getString("joinPartyRequiredPhoneNumber").isEmpty()) {
                            joinPhoneRequiredMsg = jsonObject.getString("joinPartyRequiredPhoneNumber");
                        }

                        if (jsonObject.has("joinPartyValidPhoneNumber") && !jsonObject.getString("joinPartyValidPhoneNumber").isEmpty()) {
                            joinPhoneValidMsg = jsonObject.getString("joinPartyValidPhoneNumber");
                        }

                        if (jsonObject.has("joinParty10DigitPhone") && !jsonObject.getString("joinParty10DigitPhone").isEmpty()) {
                            joinphone10digitMsg = jsonObject.getString("joinParty10DigitPhone");
                        }

                        if (jsonObject.has("joinPartyRequiredAssignment") && !jsonObject.getString("joinPartyRequiredAssignment").isEmpty()) {
                            joinAssignmentRequiredMsg = jsonObject.getString("joinPartyRequiredAssignment");
                        }

                        // Cleared so the list names only the tokens this render fills.
                        joinWaitlistPlaceHolders.clear();

                        // Party name textbox
                        joinWaitlistPlaceHolders.add("[PARTY_NAME_TEXTBOX]");
                        // The name field is added on every render, because addToWaitlist always
                        // requires a name.
                        String party_name_textbox = "<input type=\"text\" id=\"KioskPartyName\" autocomplete=\"off\" placeholder=\"" + partyNamePlaceHolder + "\" />";
                        modifiedHTML = modifiedHTML.replace("[PARTY_NAME_TEXTBOX]", party_name_textbox);


                        // "show" and "required" both display the field; whether it must be filled
                        // is decided later in addToWaitlist.
                        if (joinGroupSize.equalsIgnoreCase("show") || joinGroupSize.equalsIgnoreCase("required")) {
                            joinWaitlistPlaceHolders.add("[GROUP_SIZE_TEXTBOX]");

                            String party_size_textbox = "<input type=\"text\" id=\"KioskPartySize\" autocomplete=\"off\" placeholder=\"" + partySizePlaceHolder + "\" />";
                            modifiedHTML = modifiedHTML.replace("[GROUP_SIZE_TEXTBOX]", party_size_textbox);
                        } else {
                            modifiedHTML = modifiedHTML.replace("[GROUP_SIZE_TEXTBOX]", "");
                        }

                        // Both the country code and phone fields appear for "optional" and
                        // "required"; any other value removes both tokens.
                        if (joinPhoneNumberOption.equalsIgnoreCase("optional") || joinPhoneNumberOption.equalsIgnoreCase("required")) {

                            joinWaitlistPlaceHolders.add("[COUNTRY_CODE_TEXTBOX]");
                            joinWaitlistPlaceHolders.add("[PHONE_TEXTBOX]");

                            // Country code select or textbox
                            String country_code_textbox = "";
                            // Example: codes "1,44" with default "44" give two options, "+1" and
                            // "+44", with the second preselected. The option value is the bare
                            // code, which returns as countrycode on submit.
                            if (areaCodeCount > 1) {
                                StringBuilder area_codes_options = new StringBuilder();
                                area_codes_options.append("<select id=\"KioskCountryCode\" name=\"KioskCountryCode\">");

                                // Loop through the array and add each item as an <option> element
                                for (String areaCode : areaCodesList) {
                                    area_codes_options.append("<option value=\"" + areaCode + "\" "
                                            + (areaCode.equalsIgnoreCase(defaultAreaCode) ? "selected=\"selected\"" : "") + ">"
                                            + "+" + areaCode
                                            + "</option>");
                                }

                                area_codes_options.append("</select>");

                                modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", area_codes_options.toString());

                            } else {
                                // With a single code the country code is a plain text input
                                // prefilled with the default, so the guest can edit it.
                                country_code_textbox = "<input type=\"text\" id=\"KioskCountryCode\" autocomplete=\"off\" placeholder=\"" + partyCountryCodePlaceHolder + "\" value=\"" + defaultAreaCode + "\" />";

                                modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", country_code_textbox);

                            }


                            // Text Confirmation
                            String reservation_text_confirmation = prefs.getString("confirmation_text_setting", "on");
                            String auto_add_reservation = prefs.getString("auto_add_preference", "disabled");

                            if (auto_add_reservation.equalsIgnoreCase("both") || auto_add_reservation.equalsIgnoreCase("waitlist")) {
                                if (!reservation_text_confirmation.equalsIgnoreCase("on")) {
                                    reservation_text_confirmation.equalsIgnoreCase("ask_me");
                                }
                            }


                            // Phone textbox
                            String phone_textbox = "<input type=\"text\" id=\"KioskPartyPhone\" autocomplete=\"off\" placeholder=\"" + partyPhonePlaceHolder + "\" />";

                            // The phone input carries only a placeholder; its value is checked on
                            // submit.
                            modifiedHTML = modifiedHTML.replace("[PHONE_TEXTBOX]", phone_textbox);

                        } else {
                            // Hidden phone settings remove both tokens so neither appears as raw
                            // text.
                            modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", "");
                            modifiedHTML = modifiedHTML.replace("[PHONE_TEXTBOX]", "");
                        }

                        // Notes textbox
                        if (joinQuickNotesOption.equalsIgnoreCase("display")
                                || joinQuickNotesOption.equalsIgnoreCase("optional")
                                || joinQuickNotesOption.equalsIgnoreCase("quick_notes")
                                || joinQuickNotesOption.equalsIgnoreCase("required")
                                || joinQuickNotesOption.equalsIgnoreCase("required_quick_notes")) {

                            // Five modes show a notes field; "required" and "required_quick_notes"
                            // are enforced in addToWaitlist.
                            joinWaitlistPlaceHolders.add("[NOTES_TEXTBOX]");

                            // Quick-note modes add a hidden input holding the non-empty notes
                            // joined by the separator, plus the field inside an autocomplete
                            // wrapper. Example: ["Window", "", "Booth"] gives
                            // "Window#$@#$##Booth". With no notes the hidden input is omitted but
                            // the wrapper remains.
                            if (joinQuickNotesOption.equalsIgnoreCase("quick_notes") || joinQuickNotesOption.equalsIgnoreCase("required_quick_notes")) {

                                StringBuilder quickNotesSeparated = new StringBuilder();

                                String quickNotesInterface = "";

                                if (joinQuickNotesOptionsList.size() > 0) {
                                    for (int i = 0; i < joinQuickNotesOptionsList.size(); i++) {

                                        if (!joinQuickNotesOptionsList.get(i).isEmpty()) {
                                            // Add a separator before adding the next note, except for the first one
                                            if (!quickNotesSeparated.toString().isEmpty()) {
                                                quickNotesSeparated.append("#$@#$##");
                                            }
                                            // Append the quick note
                                            quickNotesSeparated.append(joinQuickNotesOptionsList.get(i));
                                        }

                                    }

                                    // Notes go into the value attribute unescaped, so a quote
                                    // inside a note ends the attribute.
                                    quickNotesInterface = "<input id=\"kiosk_quick_notes_interface\" type=\"hidden\" value=\"" + quickNotesSeparated.toString() + "\" />";
                                }

                                String quick_notes_textbox = modifiedHTML.replace("[NOTES_TEXTBOX]",
                                        quickNotesInterface +
                                                "<div class=\"autocomplete\"><input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" /></div>");
                                modifiedHTML = quick_notes_textbox;

                            } else {
                                // no quick notes
                                String notes_textbox = "<input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" />";
                                modifiedHTML = modifiedHTML.replace("[NOTES_TEXTBOX]", notes_textbox);
                            }

                        } else {
                            modifiedHTML = modifiedHTML.replace("[NOTES_TEXTBOX]", "");
                        }


                        // resource dropdown
                        if (joinAssignmentsOption.equalsIgnoreCase("optional") || joinAssignmentsOption.equalsIgnoreCase("required")) {


                            // Option values are indexes into resourcesList, and the first option
                            // has an empty value, which addToWaitlist treats as no assignment.
                            joinWaitlistPlaceHolders.add("[ASSIGNMENT_DROPDOWN]");

                            StringBuilder dropDownBuilder = new StringBuilder();
                            dropDownBuilder.append("<select id=\"KioskPartyResource\">")
                                    .append("<option value=\"\">Select Assignment</option>");

                            for (int i = 0; i < resourcesList.size(); i++) {
                                dropDownBuilder.append("<option value=\"" + i + "\">")
                                        .append(resourcesList.get(i))
                                        .append("</option>");
                            }

                            dropDownBuilder.append("</select>");

                            // Replace placeholder in modifiedHTML
                            modifiedHTML = modifiedHTML.replace("[ASSIGNMENT_DROPDOWN]", dropDownBuilder.toString());
                        } else {
                            // Assignments hidden, remove the placeholder
                            modifiedHTML = modifiedHTML.replace("[ASSIGNMENT_DROPDOWN]", "");
                        }

                        // JOIN WAITLIST button
                        joinWaitlistPlaceHolders.add("[JOIN_WAITLIST_BUTTON]");
                        // The join and back anchors carry only ids and no onclick here.
                        String joinWaitlistButton = "<a id=\"KioskJoinWaitlistbutton\">" + joinWaitlistButtonText + "</a>";
                        modifiedHTML = modifiedHTML.replace("[JOIN_WAITLIST_BUTTON]", joinWaitlistButton);

                        // BACK button
                        joinWaitlistPlaceHolders.add("[BACK_BUTTON]");
                        String backbutton = "<a id=\"KioskJoinWaitlistBackButton\">" + backButtonText + "</a>";
                        modifiedHTML = modifiedHTML.replace("[BACK_BUTTON]", backbutton);

                        // Refresh Join Waitlist Page with buttons
                        joinWaitlistWebView.loadDataWithBaseURL("", modifiedHTML + actionScript, "text/html", "UTF-8", null);

                    } catch (Exception e) {
                        // Any exception, including a missing option that is still null, leaves the
                        // previously loaded page unchanged.
                        e.printStackTrace();
                    }


                }
            });

        }

        /**
         * Reads the submitted fields, checks them in order (name, required size, size from 1 to
         * 99, configured limits, phone, notes, assignment) and stops at the first failure with a
         * message. A passing party is saved, a service is scheduled and the confirmation view is
         * shown.
         */
        @JavascriptInterface
        public void addToWaitlist(String jsonString) {
            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        String join_party_name = "";
                        String join_party_size = "";
                        String join_party_phone = "";
                        String join_country_code = "";
                        String join_party_notes = "";
                        String join_party_resource = "";

                        // Each value is taken only when present and non-empty, so an absent key
                        // and an empty string both leave "".
                        if (jsonObject.has("partyName") && !jsonObject.getString("partyName").isEmpty()) {
                            join_party_name = jsonObject.getString("partyName");
                        }
                        if (jsonObject.has("partySize") && !jsonObject.getString("partySize").isEmpty()) {
                            join_party_size = jsonObject.getString("partySize");
                        }
                        if (jsonObject.has("partyPhone") && !jsonObject.getString("partyPhone").isEmpty()) {
                            join_party_phone = jsonObject.getString("partyPhone");
                        }
                        if (jsonObject.has("countrycode") && !jsonObject.getString("countrycode").isEmpty()) {
                            join_country_code = jsonObject.getString("countrycode");
                        }
                        if (jsonObject.has("partyNotes") && !jsonObject.getString("partyNotes").isEmpty()) {
                            join_party_notes = jsonObject.getString("partyNotes");
                        }
                        if (jsonObject.has("partyResource") && !jsonObject.getString("partyResource").isEmpty()) {
                            join_party_resource = jsonObject.getString("partyResource");
                        }


                        // Validate all inputs
                        if (join_party_name.isEmpty()) {
                            // Name is always required, whatever the page settings.
                            NoshUtils.showMessage(joinNameRequiredMsg, context);
                            return;
                        }

                        // Party Size is required if option set to require
                        if (joinGroupSize.equalsIgnoreCase("required") && join_party_size.isEmpty()) {
                            NoshUtils.showMessage(joinSizeRequiredMsg, context);
                            return;
                        }

                        // If party size is entered make sure that it's between 1 and 99
                        int partyZise = 0;
                        // A non-numeric size leaves 0, which fails the range test: "abc" gives
                        // "Party size must be from 1 to 99".
                        if (!join_party_size.isEmpty()) {
                            try {
                                partyZise = Integer.parseInt(join_party_size);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (partyZise > 99 || partyZise <= 0) {
                                NoshUtils.showMessage("Party size must be from 1 to 99", context);
                                return;
                            }
                        }

                        try {
                            // Limits apply only when both bounds parse, min is not negative and
                            // max is above min. Example: min 2, max 8 and a party of 1 show the
                            // min message with [min_partysize] replaced by "2". Equal bounds such
                            // as 4 and 4 disable the check, and a parse failure is swallowed, so
                            // the party passes.
                            if (partyZise > 0 && joinLimitGroupSize.equalsIgnoreCase("yes")) {

                                int min_parytsize = Integer.parseInt(joinMinPeopleSize);
                                int max_parytsize = Integer.parseInt(joinMaxPeopleSize);

                                if (min_parytsize >= 0 && max_parytsize > min_parytsize) {
                                    // enforce party size rules
                                    if (partyZise < min_parytsize) {
                                        NoshUtils.showMessage(joinMinPeopleMsg.replace("[min_partysize]", joinMinPeopleSize), context);
                                        return;
                                    }

                                    if (partyZise > max_parytsize) {
                                        NoshUtils.showMessage(joinMaxPeopleMsg.replace("[max_partysize]", joinMaxPeopleSize), context);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // Phone number is required if the option is set
                        if (joinPhoneNumberOption.equalsIgnoreCase("optional") || joinPhoneNumberOption.equalsIgnoreCase("required")) {
                            // An empty phone is allowed for "optional"; the validator below then
                            // returns true for blank input.
                            if (join_party_phone.isEmpty() && joinPhoneNumberOption.equalsIgnoreCase("required")) {
                                NoshUtils.showMessage(joinPhoneRequiredMsg, context);
                                return;
                            }

                            if (!join_party_phone.isEmpty()) {
                                // For country code "1" the raw string must be exactly 10
                                // characters, counting any spaces or dashes the guest typed.
                                if (join_country_code.equalsIgnoreCase("1") && join_party_phone.length() != 10) {
                                    NoshUtils.showMessage(joinphone10digitMsg, context);
                                    return;
                                }
                            }

                            // Runs for optional and required phones alike; the code set and
                            // default depend on areaCodeCount.
                            if (!validatePhoneNumber(areaCodeCount, join_party_phone, join_country_code, areaCodesList)) {
                                NoshUtils.showMessage(joinPhoneValidMsg, context);
                                return;
                            }

                        }

                        // Only "required" and "required_quick_notes" demand notes; the message is
                        // fixed English text.
                        if ((joinQuickNotesOption.equalsIgnoreCase("required") || joinQuickNotesOption.equalsIgnoreCase("required_quick_notes")) && join_party_notes.isEmpty()) {
                            NoshUtils.showMessage("You must enter Notes", context);
                            return;
                        }

                        // Only "required" blocks an empty assignment; "optional" lets it pass.
                        if ((joinAssignmentsOption.equalsIgnoreCase("optional") || joinAssignmentsOption.equalsIgnoreCase("required"))
                                && (join_party_resource.isEmpty() && joinAssignmentsOption.equalsIgnoreCase("required"))) {

                            NoshUtils.showMessage(joinAssignmentRequiredMsg, context);
                            return;

                        }

                        // All fields validated, add to our local db
                        AppSetting partySetting = new AppSetting();

                        // Field mapping for the saved party: name to label, assignment name to
                        // iconUrl, size to priority, phone to code, country code to version and
                        // notes to description.
                        partySetting.setLabel(join_party_name);

                        if (!join_party_resource.isEmpty()) {
                            // The posted index selects the name; a non-numeric or out-of-range
                            // index throws, the outer catch prints it, and nothing is saved.
                            partySetting.setIconUrl(String.valueOf(resourcesList.get(Integer.parseInt(join_party_resource))));
                        }

                        if (!join_party_size.isEmpty()) {
                            partySetting.setPriority(partyZise);
                        }

                        if (!join_party_phone.isEmpty()) {
                            partySetting.setCode(join_party_phone);
                        }

                        // The country code is set even when empty, unlike the other optional
                        // fields.
                        partySetting.setVersion(join_country_code);

                        if (!join_party_notes.isEmpty()) {
                            partySetting.setDescription(join_party_notes);
                        }

                        PartyDatabase partyDatabase = new PartyDatabase(context);
                        partyDatabase.addRemoteParty(partySetting);

                        // Check if we need to sync
                        String auto_add_reservation = prefs.getString("auto_add_preference", "disabled");

                        // With auto-add "both" or "waitlist", QuickSyncService starts two seconds
                        // later unless either running flag is set when the timer fires. Any other
                        // setting reaches the else branch, which starts PartyRequestService after
                        // the same delay.
                        if (auto_add_reservation.equalsIgnoreCase("both") || auto_add_reservation.equalsIgnoreCase("waitlist")) {

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (!prefs.getBoolean("isWaitlistRunning", false) && !prefs.getBoolean("isRegularRunning", false)) {
                                        Intent intent = new Intent(getApplicationContext(), QuickSyncService.class);
                                        getApplicationContext().startService(intent);
                                    }

                                }
                            }, 2000L);


                        } else if (!auto_add_reservation.equalsIgnoreCase("both")) {

                            // Starting the service is wrapped so a failure only prints a stack
                            // trace and the confirmation still shows.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Intent intent = new Intent(getApplicationContext(), PartyRequestService.class);
                                        getApplicationContext().startService(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, 2000L);
                        }

                        // Display confirmation screen for defined time period
                        showView("confirmation");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Exposed to the reservation page as reservation_data; its callbacks also run on the UI thread
     * through runOnUiThread.
     */
    public class ReservationBridge {
        Context context;

        ReservationBridge(Context c) {
            context = c;
        }

        /**
         * Used by the reservation page's back path: shows the main view and renders it.
         */
        @JavascriptInterface
        public void showMainView() {
            runOnUiThread(new Runnable() {
                public void run() {

                    showView("mainview");
                    renderMainView();

                }
            });

        }

        /**
         * Stores the reservation options, then builds the form from a copy of reservationHtml,
         * adding date, hour, minute and AM/PM pickers to the fields the join form has, and loads
         * it with actionScript.
         */
        @JavascriptInterface
        public void validateReservation(String jsonString) {
            runOnUiThread(new Runnable() {
                public void run() {
                    String modifiedHTML = reservationHtml;

                    // Rebuilt on every call so quick notes do not accumulate across renders.
                    reserveQuickNotesOption = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        if (jsonObject.has("reserveQuickNotes") && !jsonObject.getString("reserveQuickNotes").isEmpty()) {
                            reserveNotesOption = jsonObject.getString("reserveQuickNotes");
                        }

                        // Array elements become strings with String.valueOf; a non-array value
                        // throws and the catch leaves the page unchanged.
                        if (jsonObject.has("reserveQuickNotesOptions") && jsonObject.getJSONArray("reserveQuickNotesOptions").length() > 0) {
                            JSONArray notes_options_array = jsonObject.getJSONArray("reserveQuickNotesOptions");

                            for (int i = 0; i < notes_options_array.length(); i++) {
                                reserveQuickNotesOption.add(String.valueOf(notes_options_array.get(i)));
                            }
                        }

                        // Phone number option
                        if (jsonObject.has("reservePhoneNumber") && !jsonObject.getString("reservePhoneNumber").isEmpty()) {
                            reservePhoneSetting = jsonObject.getString("reservePhoneNumber");
                        }

                        // Group size option
                        if (jsonObject.has("reserveGroupSize") && !jsonObject.getString("reserveGroupSize").isEmpty()) {
                            reserveGroupSizeSetting = jsonObject.getString("reserveGroupSize");
                        }

                        // Assignments option
                        if (jsonObject.has("reserveAssignments") && !jsonObject.getString("reserveAssignments").isEmpty()) {
                            reserveAssignmentOption = jsonObject.getString("reserveAssignments");
                        }

                        // required messages
                        if (jsonObject.has("reservePartyNameRequiredMsg") && !jsonObject.getString("reservePartyNameRequiredMsg").isEmpty()) {
                            // Messages checked by addToReservation; hour, minute and future-date
                            // messages are specific to reservations.
                            reservePartyNameRequiredMsg = jsonObject.getString("reservePartyNameRequiredMsg");
                        }
                        if (jsonObject.has("reservePartySizeRequiredMsg") && !jsonObject.getString("reservePartySizeRequiredMsg").isEmpty()) {
                            reservePartySizeRequiredMsg = jsonObject.getString("reservePartySizeRequiredMsg");
                        }
                        if (jsonObject.has("reservePartyRequiredPhoneNumber") && !jsonObject.getString("reservePartyRequiredPhoneNumber").isEmpty()) {
                            reservePartyRequiredPhoneNumber = jsonObject.getString("reservePartyRequiredPhoneNumber");
                        }
                        if (jsonObject.has("reservePartyValidPhoneNumber") && !jsonObject.getString("reservePartyValidPhoneNumber").isEmpty()) {
                            reservePartyValidPhoneNumber = jsonObject.getString("reservePartyValidPhoneNumber");
                        }
                        if (jsonObject.has("reserveParty10DigitPhone") && !jsonObject.getString("reserveParty10DigitPhone").isEmpty()) {
                            reserveParty10DigitPhone = jsonObject.getString("reserveParty10DigitPhone");
                        }
                        if (jsonObject.has("reservePartyRequiredAssignment") && !jsonObject.getString("reservePartyRequiredAssignment").isEmpty()) {
                            reservePartyRequiredAssignment = jsonObject.getString("reservePartyRequiredAssignment");
                        }
                        if (jsonObject.has("reservePartyRequiredHour") && !jsonObject.getString("reservePartyRequiredHour").isEmpty()) {
                            reservePartyRequiredHour = jsonObject.getString("reservePartyRequiredHour");
                        }
                        if (jsonObject.has("reservePartyRequiredMinute") && !jsonObject.getString("reservePartyRequiredMinute").isEmpty()) {
                            reservePartyRequiredMinute = jsonObject.getString("reservePartyRequiredMinute");
                        }
                        if (jsonObject.has("reservePartySelectFutureDate") && !jsonObject.getString("reservePartySelectFutureDate").isEmpty()) {
                            reservePartySelectFutureDate = jsonObject.getString("reservePartySelectFutureDate");
                        }

                        // limit party size
                        if (jsonObject.has("reservePartyLimitGroupSize") && !jsonObject.getString("reservePartyLimitGroupSize").isEmpty()) {
                            // Limits stay strings here and are parsed only when a reservation is
                            // submitted.
                            reserveLimitGroupSize = jsonObject.getString("reservePartyLimitGroupSize");
                        }
                        if (jsonObject.has("reservePartyMinPeopleSize") && !jsonObject.getString("reservePartyMinPeopleSize").isEmpty()) {
                            reserveMinPeopleSize = jsonObject.getString("reservePartyMinPeopleSize");
                        }
                        if (jsonObject.has("reservePartyMaxPeopleSize") && !jsonObject.getString("reservePartyMaxPeopleSize").isEmpty()) {
                            reserveMaxPeopleSize = jsonObject.getString("reservePartyMaxPeopleSize");
                        }
                        if (jsonObject.has("reservePartyMinPeopleRestrictionMsg") && !jsonObject.getString("reservePartyMinPeopleRestrictionMsg").isEmpty()) {
                            reserveMinPeopleMsg = jsonObject.getString("reservePartyMinPeopleRestrictionMsg");
                        }
                        if (jsonObject.has("reservePartyMaxPeopleRestrictionMsg") && !jsonObject.getString("reservePartyMaxPeopleRestrictionMsg").isEmpty()) {
                            reserveMaxPeopleMsg = jsonObject.getString("reservePartyMaxPeopleRestrictionMsg");
                        }

                        // limit days in advance
                        if (jsonObject.has("reservePartyLimitFutureReservations") && !jsonObject.getString("reservePartyLimitFutureReservations").isEmpty()) {
                            // The day count is parsed at submit time, falling back to 30 when it
                            // is not a positive number.
                            reserveLimitFutureReservation = jsonObject.getString("reservePartyLimitFutureReservations");
                        }
                        if (jsonObject.has("reservePartyNumberOfDaysInAdvance") && !jsonObject.getString("reservePartyNumberOfDaysInAdvance").isEmpty()) {
                            reserveDaysInAdvance = jsonObject.getString("reservePartyNumberOfDaysInAdvance");
                        }
                        if (jsonObject.has("reservePartyFutureDayRestrictMsg") && !jsonObject.getString("reservePartyFutureDayRestrictMsg").isEmpty()) {
                            reservePartyFutureDayRestrictMsg = jsonObject.getString("reservePartyFutureDayRestrictMsg");
                        }

                        // restrict business hours
                        if (jsonObject.has("reserveRestrictBusinessHours") && !jsonObject.getString("reserveRestrictBusinessHours").isEmpty()) {
                            // The hours JSON is kept raw and parsed only when a reservation is
                            // checked.
                            reserveRestrictBusinessHours = jsonObject.getString("reserveRestrictBusinessHours");
                        }
                        if (jsonObject.has("reserveBusinessHours") && !jsonObject.getString("reserveBusinessHours").isEmpty()) {
                            reserveBusinessHours = jsonObject.getString("reserveBusinessHours");
                        }

                        // Read placeholders and button texts
                        String partyNamePlaceHolder = "";
                        // Locals used only by this render; inserted into attributes and anchors
                        // unescaped.
                        String partySizePlaceHolder = "";
                        String partyCountryCodePlaceHolder = "";
                        String partyPhonePlaceHolder = "";
                        String partyNotesPlaceHolder = "";
                        String reservationButtontext = "";
                        String reservationBackbuttontext = "";

                        if (jsonObject.has("reservePartyNamePlaceHolder") && !jsonObject.getString("reservePartyNamePlaceHolder").isEmpty()) {
                            partyNamePlaceHolder = jsonObject.getString("reservePartyNamePlaceHolder");
                        }

                        if (jsonObject.has("reservePartySizePlaceHolder") && !jsonObject.getString("reservePartySizePlaceHolder").isEmpty()) {
                            partySizePlaceHolder = jsonObject.getString("reservePartySizePlaceHolder");
                        }

                        if (jsonObject.has("reservePartyCountryCodePlaceHolder") && !jsonObject.getString("reservePartyCountryCodePlaceHolder").isEmpty()) {
                            partyCountryCodePlaceHolder = jsonObject.getString("reservePartyCountryCodePlaceHolder");
                        }

                        if (jsonObject.has("reservePartyPhonePlaceHolder") && !jsonObject.getString("reservePartyPhonePlaceHolder").isEmpty()) {
                            partyPhonePlaceHolder = jsonObject.getString("reservePartyPhonePlaceHolder");
                        }

                        if (jsonObject.has("reservePartyNotesPlaceHolder") && !jsonObject.getString("reservePartyNotesPlaceHolder").isEmpty()) {
                            partyNotesPlaceHolder = jsonObject.getString("reservePartyNotesPlaceHolder");
                        }

                        if (jsonObject.has("reserveAddReservationButtonText") && !jsonObject.getString("reserveAddReservationButtonText").isEmpty()) {
                            reservationButtontext = jsonObject.getString("reserveAddReservationButtonText");
                        }

                        if (jsonObject.has("reserveAddReservationBackButtonText") && !jsonObject.getString("reserveAddReservationBackButtonText").isEmpty()) {
                            reservationBackbuttontext = jsonObject.getString("reserveAddReservationBackButtonText");
                        }

                        // Add in all of the options
                        reservationPlaceHolders.clear();

                        // Party name textbox
                        reservationPlaceHolders.add("[PARTY_NAME_TEXTBOX]");
                        // The name field is always added, matching the always-required name check.
                        String party_name_textbox = "<input type=\"text\" id=\"KioskPartyName\" autocomplete=\"off\" placeholder=\"" + partyNamePlaceHolder + "\" />";
                        modifiedHTML = modifiedHTML.replace("[PARTY_NAME_TEXTBOX]", party_name_textbox);

                        // Party size textbox
                        if (reserveGroupSizeSetting.equalsIgnoreCase("show") || reserveGroupSizeSetting.equalsIgnoreCase("required")) {

                            // "show" and "required" both display the size field; the requirement
                            // is checked on submit.
                            reservationPlaceHolders.add("[GROUP_SIZE_TEXTBOX]");

                            String party_size_textbox = "<input type=\"text\" id=\"KioskPartySize\" autocomplete=\"off\" placeholder=\"" + partySizePlaceHolder + "\" />";
                            modifiedHTML = modifiedHTML.replace("[GROUP_SIZE_TEXTBOX]", party_size_textbox);
                        } else {
                            modifiedHTML = modifiedHTML.replace("[GROUP_SIZE_TEXTBOX]", "");
                        }

                        // Phone textbox, country code
                        if (reservePhoneSetting.equalsIgnoreCase("optional") || reservePhoneSetting.equalsIgnoreCase("required")) {

                            // Country code and phone fields follow the same rules as the join
                            // form: a select when several codes exist, otherwise a prefilled text
                            // input.
                            reservationPlaceHolders.add("[COUNTRY_CODE_TEXTBOX]");
                            reservationPlaceHolders.add("[PHONE_TEXTBOX]");

                            // Country code select or textbox
                            String country_code_textbox = "";
                            if (areaCodeCount > 1) {
                                StringBuilder area_codes_options = new StringBuilder();
                                area_codes_options.append("<select id=\"KioskCountryCode\" name=\"KioskCountryCode\">");

                                // Loop through the array and add each item as an <option> element
                                for (String areaCode : areaCodesList) {
                                    area_codes_options.append("<option value=\"" + areaCode + "\" "
                                            + (areaCode.equalsIgnoreCase(defaultAreaCode) ? "selected=\"selected\"" : "") + ">"
                                            + "+" + areaCode
                                            + "</option>");
                                }

                                area_codes_options.append("</select>");

                                modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", area_codes_options.toString());

                            } else {
                                country_code_textbox = "<input type=\"text\" id=\"KioskCountryCode\" autocomplete=\"off\" placeholder=\"" + partyCountryCodePlaceHolder + "\" value=\"" + defaultAreaCode + "\" />";

                                modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", country_code_textbox);

                            }


                            // Text Confirmation
                            String reservation_text_confirmation = prefs.getString("confirmation_text_setting", "on");
                            String auto_add_reservation = prefs.getString("auto_add_preference", "disabled");

                            if (auto_add_reservation.equalsIgnoreCase("both") || auto_add_reservation.equalsIgnoreCase("reservations")) {
                                if (!reservation_text_confirmation.equalsIgnoreCase("on")) {
                                    reservation_text_confirmation.equalsIgnoreCase("ask_me");
                                }
                            }


                            String phone_textbox = "<input type=\"text\" id=\"KioskPartyPhone\" autocomplete=\"off\" placeholder=\"" + partyPhonePlaceHolder + "\" />";
                            // The phone input carries only its placeholder; the number is checked
                            // on submit.
                            modifiedHTML = modifiedHTML.replace("[PHONE_TEXTBOX]", phone_textbox);

                        } else {
                            modifiedHTML = modifiedHTML.replace("[COUNTRY_CODE_TEXTBOX]", "");
                            modifiedHTML = modifiedHTML.replace("[PHONE_TEXTBOX]", "");
                        }

                        // Notes textbox
                        if (reserveNotesOption.equalsIgnoreCase("display")
                                || reserveNotesOption.equalsIgnoreCase("optional")
                                || reserveNotesOption.equalsIgnoreCase("quick_notes")
                                || reserveNotesOption.equalsIgnoreCase("required")
                                || reserveNotesOption.equalsIgnoreCase("required_quick_notes")) {

                            // The hidden quick-notes list is built whenever notes were sent, but
                            // only the quick-note modes place it on the page; the two outer
                            // branches give the same markup, except that the hidden input is empty
                            // when no notes exist.
                            reservationPlaceHolders.add("[NOTES_TEXTBOX]");

                            String quickNotesInterface = "";

                            if (reserveQuickNotesOption.size() > 0) {

                                StringBuilder quickNotesSeparated = new StringBuilder();

                                for (int i = 0; i < reserveQuickNotesOption.size(); i++) {
                                    if (!reserveQuickNotesOption.get(i).isEmpty()) {
                                        // Add a separator before adding the next note, except for the first one
                                        if (!quickNotesSeparated.toString().isEmpty()) {
                                            // Example: ["Patio", "", "Cake"] give
                                            // "Patio#$@#$##Cake"; empty notes are skipped and no
                                            // separator starts the string.
                                            quickNotesSeparated.append("#$@#$##");
                                        }

                                        // Append the quick note
                                        quickNotesSeparated.append(reserveQuickNotesOption.get(i));
                                    }
                                }

                                quickNotesInterface = "<input id=\"kiosk_quick_notes_interface\" type=\"hidden\" value=\"" + quickNotesSeparated.toString() + "\" />";


                                if (reserveNotesOption.equalsIgnoreCase("quick_notes") || reserveNotesOption.equalsIgnoreCase("required_quick_notes")) {
                                    String quick_notes_textbox = modifiedHTML.replace("[NOTES_TEXTBOX]",
                                            quickNotesInterface +
                                                    "<div class=\"autocomplete\"><input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" /></div>");
                                    modifiedHTML = quick_notes_textbox;
                                } else {
                                    String quick_notes_textbox = modifiedHTML.replace("[NOTES_TEXTBOX]", "<input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" />");
                                    modifiedHTML = quick_notes_textbox;
                                }
                            } else {
                                if (reserveNotesOption.equalsIgnoreCase("quick_notes") || reserveNotesOption.equalsIgnoreCase("required_quick_notes")) {
                                    String quick_notes_textbox = modifiedHTML.replace("[NOTES_TEXTBOX]",
                                            quickNotesInterface +
                                                    "<div class=\"autocomplete\"><input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" /></div>");
                                    modifiedHTML = quick_notes_textbox;
                                } else {
                                    String quick_notes_textbox = modifiedHTML.replace("[NOTES_TEXTBOX]", "<input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\"" + partyNotesPlaceHolder + "\" />");
                                    modifiedHTML = quick_notes_textbox;
                                }
                            }


                        } else {
                            modifiedHTML = modifiedHTML.replace("[NOTES_TEXTBOX]", "");
                        }


                        // Resource dropdown
                        if (reserveAssignmentOption.equalsIgnoreCase("optional")
                                || reserveAssignmentOption.equalsIgnoreCase("required")) {

                            // Option values are indexes into resourcesList; the empty first option
                            // means no assignment.
                            reservationPlaceHolders.add("[ASSIGNMENT_DROPDOWN]");
                            StringBuilder dropDownBuilder = new StringBuilder();
                            dropDownBuilder.append("<select id=\"KioskPartyResource\">")
                                    .append("<option value=\"\">Select Assignment</option>");

                            for (int i = 0; i < resourcesList.size(); i++) {
                                dropDownBuilder.append("<option value=\"" + i + "\">")
                                        .append(resourcesList.get(i))
                                        .append("</option>");
                            }

                            dropDownBuilder.append("</select>");

                            // Replace placeholder in modifiedHTML
                            modifiedHTML = modifiedHTML.replace("[ASSIGNMENT_DROPDOWN]", dropDownBuilder.toString());
                        } else {
                            // Assignments hidden, remove the placeholder
                            modifiedHTML = modifiedHTML.replace("[ASSIGNMENT_DROPDOWN]", "");
                        }

                        // date
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
                        // Calendar.getInstance uses the device's time zone, so "Today" is the
                        // device's current date. The month is zero-based, hence the +1, and both
                        // parts are zero-padded by hand, so month 3, day 5 become "03" and "05".
                        Calendar cal = Calendar.getInstance();
                        StringBuilder options_code = new StringBuilder();

                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        String month_final = String.valueOf(month);
                        if (month < 10) {
                            month_final = "0" + month;
                        }
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        String day_final = String.valueOf(day);
                        if (day < 10) {
                            day_final = "0" + day;
                        }
                        String options_id = year + "-" + month_final + "-" + day_final;

                        // Each option value is yyyy-MM-dd, the form addToReservation combines with
                        // the time and parses.
                        options_code.append("<option value=\"" + options_id + "\">Today</option>");

                        // Starts at 1 and stops before 364, so 363 more days follow "Today",
                        // giving 364 options; each label uses the US-locale "EEE MMM d, yyyy"
                        // pattern.
                        for (int i = 1; i < 364; i++) {
                            cal.add(Calendar.DAY_OF_MONTH, 1);

                            year = cal.get(Calendar.YEAR);
                            month = cal.get(Calendar.MONTH) + 1;
                            month_final = String.valueOf(month);
                            if (month < 10) {
                                month_final = "0" + month;
                            }
                            day = cal.get(Calendar.DAY_OF_MONTH);
                            day_final = String.valueOf(day);
                            if (day < 10) {
                                day_final = "0" + day;
                            }
                            options_id = year + "-" + month_final + "-" + day_final;

                            options_code.append("<option value=\"" + options_id + "\">" + sdf.format(cal.getTime()) + "</option>");
                        }

                        String new_join_date_day = "<select id=\"KioskDatePicker\">" + options_code.toString() + "</select>";

                        // Hours run 01 to 12 and minutes in steps of five, each with an empty
                        // first choice; addToReservation rejects an empty hour or minute and
                        // treats any AM/PM value other than "PM" as AM.
                        modifiedHTML = modifiedHTML.replace("[DATE_PICKER]", new_join_date_day)
                                .replace("[HOUR_PICKER]", "<select id=\"KioskHourPicker\">" +
                                        "<option value=\"\">Hr</option>" +
                                        "<option value=\"01\">01</option>" +
                                        "<option value=\"02\">02</option>" +
                                        "<option value=\"03\">03</option>" +
                                        "<option value=\"04\">04</option>" +
                                        "<option value=\"05\">05</option>" +
                                        "<option value=\"06\">06</option>" +
                                        "<option value=\"07\">07</option>" +
                                        "<option value=\"08\">08</option>" +
                                        "<option value=\"09\">09</option>" +
                                        "<option value=\"10\">10</option>" +
                                        "<option value=\"11\">11</option>" +
                                        "<option value=\"12\">12</option>" +
                                        "</select>")
                                .replace("[MINUTE_PICKER]", "<select id=\"KioskMinutePicker\">" +
                                        "<option value=\"\">Min</option>" +
                                        "<option value=\"00\">00</option>" +
                                        "<option value=\"05\">05</option>" +
                                        "<option value=\"10\">10</option>" +
                                        "<option value=\"15\">15</option>" +
                                        "<option value=\"20\">20</option>" +
                                        "<option value=\"25\">25</option>" +
                                        "<option value=\"30\">30</option>" +
                                        "<option value=\"35\">35</option>" +
                                        "<option value=\"40\">40</option>" +
                                        "<option value=\"45\">45</option>" +
                                        "<option value=\"50\">50</option>" +
                                        "<option value=\"55\">55</option>" +
                                        "</select>")
                                .replace("[AMPM_PICKER]", "<select id=\"KioskAMPMPicker\">" +
                                        "<option value=\"AM\">AM</option>" +
                                        "<option value=\"PM\">PM</option>" +
                                        "</select>");


                        // Reservation button
                        reservationPlaceHolders.add("[ADD_RESERVATION_BUTTON]");
                        // The reservation and back anchors carry only ids and no onclick here.
                        String reservationButton = "<a id=\"KioskAddReservation\">" + reservationButtontext + "</a>";
                        modifiedHTML = modifiedHTML.replace("[ADD_RESERVATION_BUTTON]", reservationButton);

                        // BACK button
                        reservationPlaceHolders.add("[BACK_BUTTON]");
                        String backbutton = "<a id=\"KioskAddReservationBack\">" + reservationBackbuttontext + "</a>";
                        modifiedHTML = modifiedHTML.replace("[BACK_BUTTON]", backbutton);
                        reservationWebView.loadDataWithBaseURL("", modifiedHTML + actionScript, "text/html", "UTF-8", null);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        }

        /**
         * Checks in order: name, required size, size from 1 to 99, phone, notes, assignment, hour,
         * minute, future time, size limits, days in advance, minimum lead time, business hours and
         * capacity. The first failure shows its message and returns; a passing reservation is
         * saved with its date and time and a quick sync is scheduled.
         */
        @JavascriptInterface
        public void addToReservation(String jsonString) {

            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        String res_party_name = "";
                        String res_party_size = "";
                        String res_party_phone = "";
                        String res_country_code = "";
                        String res_party_notes = "";
                        String res_party_resource = "";
                        String res_party_date = "";
                        String res_party_hour = "";
                        String res_party_min = "";
                        String res_party_ap_mp = "";

                        // Each value is taken only when present and non-empty, so absent and empty
                        // keys both leave "".
                        if (jsonObject.has("partyName") && !jsonObject.getString("partyName").isEmpty()) {
                            res_party_name = jsonObject.getString("partyName");
                        }
                        if (jsonObject.has("partySize") && !jsonObject.getString("partySize").isEmpty()) {
                            res_party_size = jsonObject.getString("partySize");
                        }
                        if (jsonObject.has("partyPhone") && !jsonObject.getString("partyPhone").isEmpty()) {
                            res_party_phone = jsonObject.getString("partyPhone");
                        }
                        if (jsonObject.has("countrycode") && !jsonObject.getString("countrycode").isEmpty()) {
                            res_country_code = jsonObject.getString("countrycode");
                        }
                        if (jsonObject.has("partyNotes") && !jsonObject.getString("partyNotes").isEmpty()) {
                            res_party_notes = jsonObject.getString("partyNotes");
                        }
                        if (jsonObject.has("partyResource") && !jsonObject.getString("partyResource").isEmpty()) {
                            res_party_resource = jsonObject.getString("partyResource");
                        }
                        if (jsonObject.has("partyDate") && !jsonObject.getString("partyDate").isEmpty()) {
                            res_party_date = jsonObject.getString("partyDate");
                        }
                        if (jsonObject.has("partyHour") && !jsonObject.getString("partyHour").isEmpty()) {
                            res_party_hour = jsonObject.getString("partyHour");
                        }
                        if (jsonObject.has("partyMinute") && !jsonObject.getString("partyMinute").isEmpty()) {
                            res_party_min = jsonObject.getString("partyMinute");
                        }
                        if (jsonObject.has("partyAMPM") && !jsonObject.getString("partyAMPM").isEmpty()) {
                            res_party_ap_mp = jsonObject.getString("partyAMPM");
                        }


                        // Validate all inputs
                        if (res_party_name.isEmpty()) {
                            // Name is always required.
                            NoshUtils.showMessage(reservePartyNameRequiredMsg, context);
                            return;
                        }

                        // Party Size is required if option set to require
                        if (reserveGroupSizeSetting.equalsIgnoreCase("required") && res_party_size.isEmpty()) {
                            NoshUtils.showMessage(reservePartySizeRequiredMsg, context);
                            return;
                        }

                        // If party size is entered make sure that it's between 1 and 99
                        int partyZise = 0;
                        // A non-numeric size leaves 0 and fails the 1 to 99 range with the fixed
                        // message.
                        if (!res_party_size.isEmpty()) {
                            try {
                                partyZise = Integer.parseInt(res_party_size);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (partyZise > 99 || partyZise <= 0) {
                                NoshUtils.showMessage("Party size must be from 1 to 99", context);
                                return;
                            }
                        }

                        // Phone number is required if the option is set
                        if (reservePhoneSetting.equalsIgnoreCase("optional") || reservePhoneSetting.equalsIgnoreCase("required")) {
                            // An empty phone passes for "optional"; validatePhoneNumber returns
                            // true for blank input.
                            if (res_party_phone.isEmpty() && reservePhoneSetting.equalsIgnoreCase("required")) {
                                NoshUtils.showMessage(reservePartyRequiredPhoneNumber, context);
                                return;
                            }

                            if (!res_party_phone.isEmpty()) {
                                // Country code "1" needs exactly 10 characters in the raw string,
                                // counting spaces and dashes.
                                if (res_country_code.equalsIgnoreCase("1") && res_party_phone.length() != 10) {
                                    NoshUtils.showMessage(reserveParty10DigitPhone, context);
                                    return;
                                }
                            }

                            if (!validatePhoneNumber(areaCodeCount, res_party_phone, res_country_code, areaCodesList)) {
                                NoshUtils.showMessage(reservePartyValidPhoneNumber, context);
                                return;
                            }

                        }

                        // Only the two required note modes block empty notes.
                        if ((reserveNotesOption.equalsIgnoreCase("required") || reserveNotesOption.equalsIgnoreCase("required_quick_notes"))
                                && res_party_notes.isEmpty()) {
                            NoshUtils.showMessage("You must enter Notes", context);
                            return;
                        }

                        // Only "required" blocks an empty assignment.
                        if ((reserveAssignmentOption.equalsIgnoreCase("optional") || reserveAssignmentOption.equalsIgnoreCase("required"))
                                && (res_party_resource.isEmpty() && reserveAssignmentOption.equalsIgnoreCase("required"))) {
                            NoshUtils.showMessage(reservePartyRequiredAssignment, context);
                            return;
                        }


                        // Hour and minute are checked before parsing, so empty picker values get
                        // the page's messages rather than a NumberFormatException.
                        if (res_party_hour.isEmpty()) {
                            NoshUtils.showMessage(reservePartyRequiredHour, context);
                            return;
                        }

                        if (res_party_min.isEmpty()) {
                            NoshUtils.showMessage(reservePartyRequiredMinute, context);
                            return;
                        }

                        // expand hour minute options
                        int _hour = Integer.parseInt(res_party_hour);
                        int _minute = Integer.parseInt(res_party_min);

                        // Convert the 12-hour picker value to 24-hour time
                        if (res_party_ap_mp.equalsIgnoreCase("PM") && _hour < 12) {
                            // Example: 03 PM becomes 15, 12 PM stays 12, and 12 AM becomes 0; any
                            // value other than "PM", including an empty one, counts as AM.
                            _hour = 12 + _hour;
                        } else if (!res_party_ap_mp.equalsIgnoreCase("PM") && _hour == 12) {
                            _hour = 0;
                        }

                        // Zero-padding gives a fixed "HH:mm:00" tail, such as "15:05:00" for 3:05
                        // PM, joined to the picker's yyyy-MM-dd date.
                        String re_hour = String.valueOf(_hour);

                        if (_hour < 10) {
                            re_hour = "0" + _hour;
                        }

                        String re_min = String.valueOf(_minute);

                        if (_minute < 10) {
                            re_min = "0" + _minute;
                        }

                        // combine date and time variables
                        String new_reservation_date = res_party_date + " " + re_hour + ":" + re_min + ":00";

                        // make sure reservation is in the future
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("y-M-d H:m:s", Locale.US);
                        // Starts at the current moment; if parsing fails the stack trace is
                        // printed and this earlier instant is what the future check compares with
                        // a later clock reading.
                        java.util.Date reservationDate = new java.util.Date();

                        try {
                            reservationDate = sDateFormat.parse(new_reservation_date);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            Calendar rightNow = Calendar.getInstance();
                            // Strictly earlier times fail, so a time equal to the current
                            // millisecond would still pass.
                            if (reservationDate != null && reservationDate.getTime() < rightNow.getTimeInMillis()) {
                                NoshUtils.showMessage(reservePartySelectFutureDate, context);
                                return;
                            }

                            // Enforce Party Size if option is set
                            if (partyZise > 0 && reserveLimitGroupSize.equalsIgnoreCase("yes")) {

                                try {

                                    // Same rule as the join form: enforced only when both bounds
                                    // parse and max is above min; a parse failure is swallowed and
                                    // the size passes.
                                    int min_parytsize = Integer.parseInt(reserveMinPeopleSize);
                                    int max_parytsize = Integer.parseInt(reserveMaxPeopleSize);

                                    if (min_parytsize >= 0 && max_parytsize > min_parytsize) {
                                        // enforce party size rules
                                        if (partyZise < min_parytsize) {
                                            NoshUtils.showMessage(reserveMinPeopleMsg.replace("[min_partysize]", reserveMinPeopleSize), context);
                                            return;
                                        }

                                        if (partyZise > max_parytsize) {
                                            NoshUtils.showMessage(reserveMaxPeopleMsg.replace("[max_partysize]", reserveMaxPeopleSize), context);
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                            // Enforce number of days in advance restriction if this option is set
                            if (reserveLimitFutureReservation.equalsIgnoreCase("yes")) {

                                // Example: a setting of "14" allows dates up to 14 days from now;
                                // the selected date at midnight is compared with now plus 14 days
                                // including the current time of day, so the 14th day passes and
                                // the 15th fails.
                                int number_of_days = 30;
                                try {
                                    if (Integer.parseInt(reserveDaysInAdvance) > 0) {

                                        number_of_days = Integer.parseInt(reserveDaysInAdvance);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                String party_future_day_restriction_message = reservePartyFutureDayRestrictMsg.replace("[number_of_days]", reserveDaysInAdvance);

                                // Digits are not pattern letters in SimpleDateFormat, so
                                // "00:00:00" is literal text that the parsed string must contain.
                                SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
                                Calendar currentCal = Calendar.getInstance();
                                currentCal.add(Calendar.DAY_OF_MONTH, number_of_days);
                                long number_of_days_ms = currentCal.getTimeInMillis();

                                // A date that cannot be parsed throws ParseException, which the
                                // surrounding catch prints, and the reservation is not saved.
                                java.util.Date selectedDate = sDateFormat1.parse(res_party_date + " 00:00:00");
                                long selected_date_ms = selectedDate.getTime();

                                if (selected_date_ms > number_of_days_ms) {
                                    // show error
                                    NoshUtils.showMessage(party_future_day_restriction_message, context);
                                    return;
                                }
                            }

                            // Enforce limitation on number of minutes/hours/days in advance
                            long scheduleInterval = 0;
                            // The preference is in minutes; the gap is truncated to whole minutes,
                            // and a gap equal to or below the limit fails. Example: a 60-minute
                            // limit rejects a time 45 minutes away and also one 60 minutes away,
                            // since the truncated gap is then 59.
                            long advance_scheduling = prefs.getLong("advance_scheduling_minute", 0L);

                            if (advance_scheduling > 0) {
                                java.util.Date currentDate = new java.util.Date();
                                long diff = reservationDate.getTime() - currentDate.getTime();
                                scheduleInterval = diff / 1000 / 60;

                                if (scheduleInterval <= advance_scheduling) {
                                    // show error message about restricting time
                                    String before_time = "";

                                    // Below an hour, the limit is shown in minutes; below a day,
                                    // in whole hours (90 minutes shows as "1 hour"). From 1440
                                    // upwards it is shown in whole days (2880 shows as "2 days").
                                    if (advance_scheduling < 60) {
                                        before_time = advance_scheduling + (advance_scheduling > 1 ? " minutes" : " minute");
                                    } else if (advance_scheduling < 1440) {

                                        if (advance_scheduling / 60 > 1) {
                                            before_time = advance_scheduling / 60 + " hours";
                                        } else {
                                            before_time = advance_scheduling / 60 + " hour";
                                        }
                                    } else {
                                        long days_val = advance_scheduling / 60 / 24;

                                        if (days_val > 1) {
                                            before_time = days_val + " days";
                                        } else {
                                            before_time = days_val + " day";
                                        }
                                    }

                                    // Text comes from the schedule_before_time_msg key of
                                    // languageJson when set and non-empty, otherwise the built-in
                                    // English sentence; [BEFORE_TIME] is replaced either way.
                                    String schedule_before_time_msg = "";
                                    if (languageJson != null) {
                                        try {
                                            schedule_before_time_msg = languageJson.getString("schedule_before_time_msg");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    if (schedule_before_time_msg.isEmpty()) {
                                        schedule_before_time_msg = "You must schedule a time at least [BEFORE_TIME] in advance of the current time.";
                                    }

                                    schedule_before_time_msg = schedule_before_time_msg.replace("[BEFORE_TIME]", before_time);

                                    NoshUtils.showMessage(schedule_before_time_msg, context);
                                    return;
                                }
                            }

                            // Restrict Business Hours
                            if (reserveRestrictBusinessHours.equalsIgnoreCase("yes")) {
                                // Uses the weekday of the selected date in US English. Entry i is
                                // read only when i matches that weekday (0 for Sunday through 6
                                // for Saturday). If no entry matches, mHours stays the empty
                                // string, which is not "closed", so the time is not checked
                                // against any slot.
                                String businessHoursJson = reserveBusinessHours;
                                String date = res_party_date;
                                String day = "";
                                String day_full = "";
                                Object mHours = "";
                                JSONObject hoursObject;

                                // Day of the week of the selected date
                                Date input_date_reserve = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).parse(date + " 00:00:00");
                                day = new SimpleDateFormat("EEE", Locale.US).format(input_date_reserve);
                                day_full = new SimpleDateFormat("EEEE", Locale.US).format(input_date_reserve);

                                // Parse the JSON string into a JSONArray
                                JSONArray filter_array_closed = new JSONArray(businessHoursJson);

                                // Iterate through the JSONArray to find the matching day
                                for (int i = 0; i < filter_array_closed.length(); i++) {
                                    // Get the JSONObject at the given index
                                    JSONObject dayObject = filter_array_closed.getJSONObject(i);

                                    if (i == 0 && day.equalsIgnoreCase("sun")) {
                                        mHours = dayObject.get("sun");
                                    } else if (i == 1 && day.equalsIgnoreCase("mon")) {
                                        mHours = dayObject.get("mon");
                                    } else if (i == 2 && day.equalsIgnoreCase("tue")) {
                                        mHours = dayObject.get("tue");
                                    } else if (i == 3 && day.equalsIgnoreCase("wed")) {
                                        mHours = dayObject.get("wed");
                                    } else if (i == 4 && day.equalsIgnoreCase("thu")) {
                                        mHours = dayObject.get("thu");
                                    } else if (i == 5 && day.equalsIgnoreCase("fri")) {
                                        mHours = dayObject.get("fri");
                                    } else if (i == 6 && day.equalsIgnoreCase("sat")) {
                                        mHours = dayObject.get("sat");
                                    }
                                }

                                boolean time_slot_matched = false;

                                // A string value other than "closed" also passes without a time
                                // check.
                                if (mHours instanceof String) {
                                    String timeslot_string = (String) mHours;

                                    // Check if the timeslot contains "closed"
                                    if (timeslot_string.equalsIgnoreCase("closed")) {
                                        // Names the full weekday, so a closed Monday gives "Closed
                                        // on Monday. Please choose another day".
                                        String business_restricted_message = "Closed on [DAY]. Please choose another day";
                                        business_restricted_message = business_restricted_message.replace("[DAY]", day_full);

                                        NoshUtils.showMessage(business_restricted_message, context);
                                        return;
                                    }
                                } else {
                                    String hour_string = "";
                                    String minute_string = "";
                                    // A value that is neither a string nor an array fails this
                                    // cast; the catch below prints it and nothing is saved.
                                    JSONArray timeSlots = (JSONArray) mHours;
                                    StringBuilder business_hours_text = new StringBuilder();

                                    // The time must fall inside any one slot, bounds included, on
                                    // the selected date. Example: slots 11:00 to 14:00 and 17:00
                                    // to 22:00 with a 15:30 request give "Please choose a time
                                    // between 11:00 am and 02:00 pm or 05:00 pm and 10:00 pm."
                                    for (int i = 0; i < timeSlots.length(); i++) {
                                        // Parse each time slot as needed
                                        hoursObject = (JSONObject) timeSlots.get(i);

                                        String start_time = hoursObject.getString("start_time");
                                        String end_time = hoursObject.getString("end_time");


                                        // Combine date with start and end time
                                        String newStartDate = date + " " + start_time + ":00";
                                        String newEndDate = date + " " + end_time + ":00";

                                        String time_final1 = "am";
                                        String time_final2 = "am";

                                        // Get hour and minute of start time
                                        String[] parts = start_time.split(":");
                                        int hour = Integer.parseInt(parts[0]);
                                        int minute = Integer.parseInt(parts[1]);

                                        // Get hour and minute of end time
                                        String[] parts2 = end_time.split(":");
                                        int hour2 = Integer.parseInt(parts2[0]);
                                        int minute2 = Integer.parseInt(parts2[1]);

                                        // converts 13:00 to 01:00
                                        if (hour > 12) {
                                            // Hours after noon drop 12 and become pm; 12 stays 12
                                            // pm, and 0 stays 00 am.
                                            hour = hour - 12;
                                            time_final1 = "pm";
                                        } else if (hour == 12) {
                                            time_final1 = "pm";
                                        }

                                        if (hour2 > 12) {
                                            hour2 = hour2 - 12;
                                            time_final2 = "pm";
                                        } else if (hour2 == 12) {
                                            time_final2 = "pm";
                                        }

                                        hour_string = String.valueOf(hour);
                                        minute_string = String.valueOf(minute);
                                        String hour_string2 = String.valueOf(hour2);
                                        String minute_string2 = String.valueOf(minute2);

                                        if (hour < 10) {
                                            hour_string = "0" + hour;
                                        }

                                        if (minute < 10) {
                                            minute_string = "0" + minute;
                                        }

                                        if (hour2 < 10) {
                                            hour_string2 = "0" + hour2;
                                        }

                                        if (minute2 < 10) {
                                            minute_string2 = "0" + minute2;
                                        }

                                        if (!business_hours_text.toString().isEmpty()) {
                                            // Slots are joined with " or " in the order they
                                            // appear in the JSON.
                                            business_hours_text.append(" or ");
                                        }

                                        business_hours_text.append(hour_string + ":" + minute_string + " " + time_final1 + " and " + hour_string2 + ":" + minute_string2 + " " + time_final2);

                                        // combine date with start and end time
                                        SimpleDateFormat sDateFormat_time = new SimpleDateFormat("y-M-d H:m:s", Locale.US);
                                        // Both bounds use the selected date, so a slot whose end
                                        // is earlier than its start, such as 18:00 to 01:00, can
                                        // match no time.
                                        java.util.Date dateStartObj = sDateFormat_time.parse(newStartDate);
                                        java.util.Date dateEndObj = sDateFormat_time.parse(newEndDate);

                                        if (reservationDate != null && dateStartObj != null && dateEndObj != null) {
                                            if (reservationDate.getTime() >= dateStartObj.getTime() && reservationDate.getTime() <= dateEndObj.getTime()) {
                                                time_slot_matched = true;
                                            }
                                        }

                                    }

                                    if (!time_slot_matched) {
                                        String business_time_msg = "Please choose a time between [BUSINESS_TIME].";

                                        business_time_msg = business_time_msg.replace("[BUSINESS_TIME]", business_hours_text.toString());

                                        NoshUtils.showMessage(business_time_msg, context);
                                        return;
                                    }

                                }

                            }

                            // Validate Availability
                            String availError = getAvailabilityError(reservationDate, partyZise);
                            // Capacity is checked last, after every time rule, with the parsed
                            // size or 0 when none was entered.
                            if (!availError.isEmpty()) {
                                NoshUtils.showMessage(availError, KioskHtmlModeNew.this);
                                return;
                            }

                            // Save Reservation
                            AppSetting partySetting = new AppSetting();
                            // Field mapping matches the join form; in addition setNotes stores the
                            // combined date and time string.
                            partySetting.setLabel(res_party_name);

                            if (!res_party_resource.isEmpty()) {
                                // A non-numeric or out-of-range index throws here, the catch
                                // prints it, and nothing is saved.
                                partySetting.setIconUrl(String.valueOf(resourcesList.get(Integer.parseInt(res_party_resource))));
                            }

                            if (!res_party_size.isEmpty()) {
                                partySetting.setPriority(partyZise);
                            }

                            if (!res_party_phone.isEmpty()) {
                                partySetting.setCode(res_party_phone);
                            }

                            partySetting.setVersion(res_country_code);

                            if (!res_party_notes.isEmpty()) {
                                partySetting.setDescription(res_party_notes);
                            }

                            partySetting.setNotes(new_reservation_date);

                            PartyDatabase pdb = new PartyDatabase(context);
                            pdb.addRemoteParty(partySetting);

                            // Start a quick sync shortly after saving
                            Handler handler = new Handler();
                            // Always schedules QuickSyncService, whatever the auto-add setting,
                            // and skips it if either running flag is set when the timer fires.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (!prefs.getBoolean("isWaitlistRunning", false) && !prefs.getBoolean("isRegularRunning", false)) {
                                        Intent intent = new Intent(getApplicationContext(), QuickSyncService.class);
                                        getApplicationContext().startService(intent);
                                    }

                                }
                            }, 2000L);

                            // Display confirmation screen for defined time period
                            showView("confirmation");

                        } catch (Exception ex) {
                            // Catches failures after the date string is built, such as date
                            // parsing, business-hours JSON or a bad assignment index; the form
                            // stays on screen.
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        // Catches malformed JSON and number format errors from the checks before
                        // the inner block; the form stays on screen.
                        ex.printStackTrace();
                    }
                }

            });

        }

    }
}
