/*
 * Previews a kiosk HTML template inside the app. onCreate reads the template and a page type from
 * the launching intent. It then either loads the template straight into the confirmation WebView,
 * or loads it into the main WebView with a bundled validation script and registers one of three
 * JavaScript bridges. When page script calls a bridge method with a JSON settings object, the
 * bridge copies the raw template into the shared htmlContent field, swaps each bracketed
 * placeholder for generated HTML or deletes it, and renders the result into the confirmation
 * WebView. Placeholders that the settings turn on but the template lacks are listed in a side
 * panel through showUnusedItem and the shared unusedItems list.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts two WebViews: mainView runs the template plus its validation script, and confirmationView
 * shows the substituted result. Every bridge callback posts its work to the UI thread, so their
 * writes to htmlContent and unusedItems are applied one after another and never interleave.
 */
public class KioskHtmlPreview extends Activity {

    /**
     * emptyMsg is the header of the unused-items panel and is filled by showUnusedItem;
     * kiosk_ps_title shows the page-type title chosen in onCreate.
     */
    private TextView emptyMsg, kiosk_ps_title;
    /**
     * Raw list of placeholder tokens such as "[BACK_BUTTON]". Each bridge clears it, adds the
     * token of every control it turns on, then removes the tokens found in the template, so
     * whatever is left is shown as unused.
     */
    private List unusedItems;
    /**
     * Hidden at the start of every validation and made visible again by showUnusedItem when at
     * least one token is left over.
     */
    private RelativeLayout unusedPanel;
    /**
     * Receives one TextView row per unused token, added by showUnusedItem.
     */
    private FlexboxLayout unusedItemsContainer;
    /**
     * mainView runs the editable template with its script; confirmationView receives the rendered
     * preview from every bridge and from the custom_confirmation case.
     */
    private WebView mainView, confirmationView;
    /**
     * htmlCode is the template from the "html_code" extra and is only read after onCreate, so
     * every validation starts again from the unmodified template; getHtmlType holds the
     * "pass_from" extra that picks the page type.
     */
    private String htmlCode, getHtmlType;
    /**
     * Working copy of the template that a bridge rewrites placeholder by placeholder before
     * loading it into confirmationView.
     */
    private String htmlContent;
    /**
     * Split from the comma-separated "all_area_codes" preference; for example "1,44" gives two
     * entries, and the default "1" gives one.
     */
    private String[] areaCodes;
    /**
     * Code preselected in the country-code control: the "main_area_code" preference when there are
     * several codes, otherwise the single code itself.
     */
    private String selectedAreaCode;
    private SharedPreferences preferences;
    /**
     * Cached count of area codes; above 1 the bridges build a select list, otherwise a prefilled
     * text input.
     */
    private int areaCodesLength;

    /**
     * Sets up the layout and area codes, then picks what to load from the intent extras, and
     * finally wires the close button, which is set up even if the loading step throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_kiosk_html_preview);

        emptyMsg = (TextView) findViewById(ResourceIds.unused_items_title);
        unusedPanel = (RelativeLayout) findViewById(ResourceIds.unused_items_panel);

        preferences = NoshListDatabaseHelper.getPreferences(this);
        // The default "1" means a device with no stored list still gets exactly one code.
        String getAreaCodes = preferences.getString("all_area_codes", "1");
        areaCodes = getAreaCodes.split(",");
        // Example: "1,44" has two entries, so the stored main code is used (default "1"); a single
        // entry such as "44" is used as is and the main-code preference is not read.
        if (areaCodes.length > 1) {
            selectedAreaCode = preferences.getString("main_area_code", "1");
        } else {
            selectedAreaCode = areaCodes[0];
        }
        areaCodesLength = areaCodes.length;

        // Created empty here; each bridge call clears and refills it.
        unusedItems = new ArrayList();
        unusedItemsContainer = (FlexboxLayout) findViewById(ResourceIds.unused_items_container);
        kiosk_ps_title = (TextView)findViewById(ResourceIds.preview_title);

        // Looked up before the intent is read because the custom_confirmation case and every
        // bridge render into this view.
        confirmationView = (WebView) findViewById(ResourceIds.confirmation_web_view);
        // Any exception while handling the extras is printed and swallowed, so the activity still
        // opens with whatever was loaded and the close button still works.
        try {
        // With no extras nothing is loaded and both WebViews stay empty.
        if (getIntent().getExtras() != null) {

                htmlCode = getIntent().getStringExtra("html_code");
                getHtmlType = getIntent().getStringExtra("pass_from");

                // mainView is only looked up once a page type is given; without "html_code" no
                // page loads at all.
                if (getHtmlType != null) {
                    mainView = (WebView) findViewById(ResourceIds.main_web_view);
                    if (htmlCode != null) {
                        // Page types are matched ignoring case, so "MAIN_VIEW" selects this branch
                        // too.
                        if (getHtmlType.equalsIgnoreCase("main_view")) {
                            // The title joins two translated strings with " - ".
                            String kioskPageTitle = (NoshUtils.getTranslation("kiosk_mainview_toptitle", this)) + " - " + (NoshUtils.getTranslation("preview", this));
                            kioskPageTitle = (kioskPageTitle.isEmpty()) ? "Main View - Preview" : kioskPageTitle;
                            kiosk_ps_title.setText(kioskPageTitle);
                            // The validation script is appended to the template; it reports back via the JS bridge
                            String mystring = "";
                            try {
                                // Reads the whole validation script from the assets as UTF-8 text;
                                // if reading fails the trace is printed and the template loads
                                // without any script, so no bridge call comes back.
                                AssetManager assetManager = getAssets();
                                InputStream in_s = assetManager.open("js/kiosk_validate_mainview.js");
                                byte[] buffer = new byte[in_s.available()];
                                in_s.read(buffer);
                                in_s.close();
                                mystring = new String(buffer, "UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // JavaScript has to be on for the appended script and any scripts in
                            // the template to run.
                            mainView.getSettings().setJavaScriptEnabled(true);
                            // The script text is appended after the template markup, so it is
                            // parsed after the template's elements; the base URL is empty and no
                            // history URL is given.
                            mainView.loadDataWithBaseURL("", htmlCode + mystring, "text/html", "UTF-8", null);

                            mainView.getSettings().setJavaScriptEnabled(true);
                            // Exposes MainViewBridge to page JavaScript as an object named
                            // main_view_data, through which the page reaches validateMainView.
                            mainView.addJavascriptInterface(new MainViewBridge(this), "main_view_data");
                        } else if (getHtmlType.equalsIgnoreCase("kiosk_join_waitlist")) {
                            String kioskPageTitle = (NoshUtils.getTranslation("kiosk_html_join_waitlist_view", this)) + " - " + (NoshUtils.getTranslation("preview", this));
                            kioskPageTitle = (kioskPageTitle.isEmpty()) ? "Join Waitlist View - Preview" : kioskPageTitle;
                            kiosk_ps_title.setText(kioskPageTitle);
                            String mystring = "";
                            try {
                                AssetManager assetManager = getAssets();
                                InputStream in_s = assetManager.open("js/kiosk_validate_joinwaitlist.js");
                                byte[] buffer = new byte[in_s.available()];
                                in_s.read(buffer);
                                in_s.close();
                                mystring = new String(buffer, "UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mainView.getSettings().setJavaScriptEnabled(true);
                            mainView.loadDataWithBaseURL("", htmlCode + mystring, "text/html", "UTF-8", null);

                            mainView.getSettings().setJavaScriptEnabled(true);
                            mainView.addJavascriptInterface(new JoinWaitlistBridge(this), "join_waitlist_data");
                        } else if (getHtmlType.equalsIgnoreCase("kiosk_add_reservation")) {
                            String kioskPageTitle = (NoshUtils.getTranslation("kiosk_html_add_reservation_view", this)) + " - " + (NoshUtils.getTranslation("preview", this));
                            kioskPageTitle = (kioskPageTitle.isEmpty()) ? "Add Reservation View - Preview" : kioskPageTitle;
                            kiosk_ps_title.setText(kioskPageTitle);
                            String mystring = "";
                            try {
                                AssetManager assetManager = getAssets();
                                InputStream in_s = assetManager.open("js/kiosk_validate_reservation.js");
                                byte[] buffer = new byte[in_s.available()];
                                in_s.read(buffer);
                                in_s.close();
                                mystring = new String(buffer, "UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mainView.getSettings().setJavaScriptEnabled(true);
                            mainView.loadDataWithBaseURL("", htmlCode + mystring, "text/html", "UTF-8", null);

                            mainView.getSettings().setJavaScriptEnabled(true);
                            mainView.addJavascriptInterface(new ReservationBridge(this), "reservation_data");
                        }
                        // A separate check, not part of the else-if chain: a custom confirmation
                        // page gets no script and no bridge, and its template goes into
                        // confirmationView with placeholders untouched.
                        if (getHtmlType.equalsIgnoreCase("custom_confirmation")) {
                            String kioskPageTitle = (NoshUtils.getTranslation("kiosk_html_confirmation_view", this)) + " - " + (NoshUtils.getTranslation("preview", this));
                            kioskPageTitle = (kioskPageTitle.isEmpty()) ? "Confirmation View - Preview" : kioskPageTitle;
                            kiosk_ps_title.setText(kioskPageTitle);
                            confirmationView.loadDataWithBaseURL("", htmlCode, "text/html", "UTF-8", null);
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The close control is only wired when the layout contains a view with this id.
        TextView closeButton = (TextView) findViewById(ResourceIds.close_button);
        if (closeButton != null) {
            String closeLabel = NoshUtils.getTranslation("notify_close_button", this);
            closeLabel = (closeLabel.isEmpty()) ? "Close" : closeLabel;
            closeButton.setText(closeLabel);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoshUtils.disableViewBriefly(view);
                    // Closing ends the preview activity.
                    finish();
                }
            });
        }

    }

    /**
     * Marks the panel visible, sets its header to the translated text (falling back to "Item(s)
     * not used" when the translation is empty), and appends a white, single-line, 15sp row reading
     * "- " plus the token, with 10px left padding. It is called once per leftover token, so each
     * call adds one row to the container.
     */
    private void showUnusedItem(String name) {
        unusedPanel.setVisibility(View.VISIBLE);
        String noItemText = NoshUtils.getTranslation("preview_item_not_used", this);
        noItemText = (noItemText.isEmpty()) ? "Item(s) not used" : noItemText;
        emptyMsg.setText(noItemText);
        TextView itemName = new TextView(this);
        itemName.setText("- " + name);
        itemName.setTextColor(Color.parseColor("#FFFFFF"));
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        itemName.setSingleLine(true);
        itemName.setPadding(10, 0, 0, 0);
        unusedItemsContainer.addView(itemName);
    }

    /**
     * Bridge for the main kiosk page; its one callback turns the button and wait-estimate settings
     * into HTML and reports placeholders the template does not use.
     */
    public class MainViewBridge {

        Context mContext;

        MainViewBridge(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript with a JSON string of settings; all real work is posted to
         * the UI thread.
         */
        @JavascriptInterface
        public void validateMainView(final String jsonData) {
            // Methods annotated with JavascriptInterface run on a WebView background thread, so
            // the view changes and the WebView load must be posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starting from htmlCode on each call means repeated validations never see
                    // tokens already replaced by an earlier run.
                    htmlContent = htmlCode;
                    // Hidden before recomputing; showUnusedItem makes it visible again only if a
                    // token is left over.
                    unusedPanel.setVisibility(View.GONE);

                    try {
                        JSONObject data = new JSONObject(jsonData);
                        // Every setting defaults to an empty string, which fails the later "yes"
                        // tests, so a missing or blank key turns that feature off.
                        String showWaitTimes = "",
                                auto_refresh = "",
                                join_button = "", join_button_text = "",
                                reserve_button = "", reserve_button_text = "";

                        // has() guards getString, which throws JSONException for a missing key; a
                        // present but blank value is also skipped.
                        if (data.has("showWaitEstimates") && !data.getString("showWaitEstimates").isEmpty()) {
                            showWaitTimes = data.getString("showWaitEstimates");
                        }
                        if (data.has("showWaitEstimateRefresh") && !data.getString("showWaitEstimateRefresh").isEmpty()) {
                            auto_refresh = data.getString("showWaitEstimateRefresh");
                        }
                        if (data.has("showJoinWaitListButton") && !data.getString("showJoinWaitListButton").isEmpty()) {
                            join_button = data.getString("showJoinWaitListButton");
                        }
                        if (data.has("joinWaitlistButtonText") && !data.getString("joinWaitlistButtonText").isEmpty()) {
                            join_button_text = data.getString("joinWaitlistButtonText");
                        }
                        if (data.has("showAddReservationButton") && !data.getString("showAddReservationButton").isEmpty()) {
                            reserve_button = data.getString("showAddReservationButton");
                        }
                        if (data.has("addReservationButtonText") && !data.getString("addReservationButtonText").isEmpty()) {
                            reserve_button_text = data.getString("addReservationButtonText");
                        }

                        // Cleared first so tokens from an earlier validation are not reported
                        // again.
                        unusedItems.clear();
                        // Example: showJoinWaitListButton "Yes" and text "Join" record the token
                        // and turn every occurrence of "[JOIN_WAITLIST_BUTTON]" into <a
                        // id="KioskMainJoinWaitlist">Join</a>; any other value removes the token
                        // silently and never reports it.
                        if (join_button.equalsIgnoreCase("yes")) {
                            unusedItems.add("[JOIN_WAITLIST_BUTTON]");
                            String list = "<a id=\"KioskMainJoinWaitlist\">" + join_button_text + "</a>";
                            htmlContent = htmlContent.replace("[JOIN_WAITLIST_BUTTON]", list);
                        } else {
                            htmlContent = htmlContent.replace("[JOIN_WAITLIST_BUTTON]", "");
                        }

                        if (reserve_button.equalsIgnoreCase("yes")) {
                            unusedItems.add("[ADD_RESERVATION_BUTTON]");
                            String reservation = "<a id=\"KioskMainAddReservation\">" + reserve_button_text + "</a>";
                            htmlContent = htmlContent.replace("[ADD_RESERVATION_BUTTON]", reservation);
                        } else {
                            htmlContent = htmlContent.replace("[ADD_RESERVATION_BUTTON]", "");
                        }

                        // Turned on, the placeholder becomes a div with the fixed text "No one on
                        // waitlist".
                        if (showWaitTimes.equalsIgnoreCase("yes")) {
                            unusedItems.add("[WAIT_ESTIMATE_TEXT]");
                            String speed = "<div id=\"KioskWaitEstimates\">No one on waitlist</div>";
                            htmlContent = htmlContent.replace("[WAIT_ESTIMATE_TEXT]", speed);
                        } else {
                            htmlContent = htmlContent.replace("[WAIT_ESTIMATE_TEXT]", "");
                        }

                        // Turned on, the placeholder becomes an empty div with id kioskReload.
                        if (auto_refresh.equalsIgnoreCase("yes")) {
                            unusedItems.add("[REFRESH_BUTTON]");
                            String kioskReload = "<div id=\"kioskReload\"></div>";
                            htmlContent = htmlContent.replace("[REFRESH_BUTTON]", kioskReload);
                        } else {
                            htmlContent = htmlContent.replace("[REFRESH_BUTTON]", "");
                        }

                        // Placeholders present in the template are used; whatever remains is listed as unused
                        if (htmlCode.length() > 1) {
                            if (htmlCode.contains("[WAIT_ESTIMATE_TEXT]")) {
                                unusedItems.remove("[WAIT_ESTIMATE_TEXT]");
                            }
                            if (htmlCode.contains("[REFRESH_BUTTON]")) {
                                unusedItems.remove("[REFRESH_BUTTON]");
                            }
                            if (htmlCode.contains("[JOIN_WAITLIST_BUTTON]")) {
                                unusedItems.remove("[JOIN_WAITLIST_BUTTON]");
                            }
                            if (htmlCode.contains("[ADD_RESERVATION_BUTTON]")) {
                                unusedItems.remove("[ADD_RESERVATION_BUTTON]");
                            }
                        }

                        // Shows every token still in the list, one row each.
                        for (int i = 0; i < unusedItems.size(); i++) {
                            String item = (String) unusedItems.get(i);
                            if (!item.isEmpty()) {
                                showUnusedItem(item);
                            }

                        }

                        // Loading replaces whatever page confirmationView showed before.
                        confirmationView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);
                    } catch (JSONException e) {
                        // On malformed JSON the trace is printed, confirmationView keeps its
                        // previous page and the panel stays hidden.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Bridge for the join-waitlist form; its callback builds inputs, the country-code control, the
     * assignment dropdown and the two buttons from the settings.
     */
    public class JoinWaitlistBridge {

        Context mContext;

        JoinWaitlistBridge(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript with the join settings as JSON; the work runs on the UI
         * thread for the same reason as in validateMainView.
         */
        @JavascriptInterface
        public void validateJoinWaitlist(final String jsonData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the working copy to the raw template so each run substitutes from
                    // scratch.
                    htmlContent = htmlCode;

                    ArrayList<String> qnotes_options = new ArrayList<>();
                    // Hidden before recomputing; showUnusedItem shows it again when needed.
                    unusedPanel.setVisibility(View.GONE);
                    try {
                        JSONObject data = new JSONObject(jsonData);
                        // Blank or missing keys leave these empty, which disables the matching
                        // control or leaves its placeholder text or button label empty.
                        String phone_number = "",
                                group_size = "", j_quick_notes = "", j_assignments = "", join_waitlist_text = "";
                        String j_back_text="", j_name_text="", j_size_text="", j_code_text="";
                        String j_phone_text="", j_notes_text="";

                        if (data.has("joinPhoneNumber") && !data.getString("joinPhoneNumber").isEmpty()) {
                            phone_number = data.getString("joinPhoneNumber");
                        }
                        if (data.has("joinGroupSize") && !data.getString("joinGroupSize").isEmpty()) {
                            group_size = data.getString("joinGroupSize");
                        }
                        if (data.has("joinQuickNotes") && !data.getString("joinQuickNotes").isEmpty()) {
                            j_quick_notes = data.getString("joinQuickNotes");
                        }
                        // getJSONArray throws if the key holds something other than an array; that
                        // aborts the whole run through the outer catch.
                        if (data.has("joinQuickNotesOptions") && data.getJSONArray("joinQuickNotesOptions").length() > 0) {
                            JSONArray tableItems = data.getJSONArray("joinQuickNotesOptions");
                            for (int i = 0; i < tableItems.length(); i++) {
                                qnotes_options.add(String.valueOf(tableItems.get(i)));
                            }
                        }
                        if (data.has("joinAssignments") && !data.getString("joinAssignments").isEmpty()) {
                            j_assignments = data.getString("joinAssignments");
                        }
                        if (data.has("joinWaitListButtonText") && !data.getString("joinWaitListButtonText").isEmpty()) {
                            join_waitlist_text = data.getString("joinWaitListButtonText");
                        }
                        if (data.has("joinWaitListBackButtonText") && !data.getString("joinWaitListBackButtonText").isEmpty()) {
                            j_back_text = data.getString("joinWaitListBackButtonText");
                        }
                        if (data.has("joinPartyNamePlaceHolder") && !data.getString("joinPartyNamePlaceHolder").isEmpty()) {
                            j_name_text = data.getString("joinPartyNamePlaceHolder");
                        }
                        if (data.has("joinPartySizePlaceHolder") && !data.getString("joinPartySizePlaceHolder").isEmpty()) {
                            j_size_text = data.getString("joinPartySizePlaceHolder");
                        }
                        if (data.has("joinPartyCountryCodePlaceHolder") && !data.getString("joinPartyCountryCodePlaceHolder").isEmpty()) {
                            j_code_text = data.getString("joinPartyCountryCodePlaceHolder");
                        }
                        if (data.has("joinPartyPhonePlaceHolder") && !data.getString("joinPartyPhonePlaceHolder").isEmpty()) {
                            j_phone_text = data.getString("joinPartyPhonePlaceHolder");
                        }
                        if (data.has("joinPartyNotesPlaceHolder") && !data.getString("joinPartyNotesPlaceHolder").isEmpty()) {
                            j_notes_text = data.getString("joinPartyNotesPlaceHolder");
                        }

                        // Cleared so only tokens from this run are reported.
                        unusedItems.clear();
                        // The party-name input, join button and back button are always generated
                        // and recorded, so a template lacking any of them always lists it as
                        // unused.
                        unusedItems.add("[PARTY_NAME_TEXTBOX]");
                        String kioskPartyName = "<input type=\"text\" id=\"KioskPartyName\" autocomplete=\"off\" placeholder=\""+j_name_text+"\" />";
                        htmlContent = htmlContent.replace("[PARTY_NAME_TEXTBOX]", kioskPartyName);

                        // "show" or "required" (any case) adds the size input; any other value
                        // removes the placeholder without reporting it.
                        if (group_size.equalsIgnoreCase("show") || group_size.equalsIgnoreCase("required")) {
                            unusedItems.add("[GROUP_SIZE_TEXTBOX]");
                            String kioskPartySize = "<input type=\"text\" id=\"KioskPartySize\" autocomplete=\"off\" placeholder=\""+j_size_text+"\" />";
                            htmlContent = htmlContent.replace("[GROUP_SIZE_TEXTBOX]", kioskPartySize);
                        } else {
                            htmlContent = htmlContent.replace("[GROUP_SIZE_TEXTBOX]", "");
                        }
                        // "optional" or "required" turns on both the country-code and phone
                        // controls and records both tokens; otherwise both placeholders are
                        // removed.
                        if (phone_number.equalsIgnoreCase("optional") || phone_number.equalsIgnoreCase("required")) {
                            unusedItems.add("[COUNTRY_CODE_TEXTBOX]");
                            unusedItems.add("[PHONE_TEXTBOX]");

                            // With several area codes a select list is built with one option per
                            // code, in stored order.
                            if (areaCodesLength > 1) {
                                StringBuilder list = new StringBuilder();
                                list.append("<select id=\"KioskCountryCode\" name=\"KioskCountryCode\">");
                                for (String item : areaCodes) {
                                    String checked = "";
                                    if (item.equalsIgnoreCase(selectedAreaCode)) {
                                        checked = "selected=\"selected\"";
                                    }
                                    // Example: codes "1,44" with "44" selected give <option
                                    // value="44" selected="selected">+44</option>; the value has
                                    // no plus sign, only the label does.
                                    list.append("<option value=\"" + item + "\" " + checked + ">+" + item + "</option>");
                                }
                                list.append("</select>");
                                htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", list.toString());
                            } else {
                                // With a single code a text input is used instead, prefilled with
                                // that code and carrying the configured placeholder.
                                String txtList = "<input type=\"text\" id=\"KioskCountryCode\" autocomplete=\"off\" placeholder=\""+j_code_text+"\" value=\"" + selectedAreaCode + "\" />";
                                htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", txtList);
                            }
                            String kioskPartyPhone = "<input type=\"text\" id=\"KioskPartyPhone\" autocomplete=\"off\" placeholder=\""+j_phone_text+"\" />";
                            htmlContent = htmlContent.replace("[PHONE_TEXTBOX]", kioskPartyPhone);
                        } else {
                            htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", "");
                            htmlContent = htmlContent.replace("[PHONE_TEXTBOX]", "");
                        }
                        // Notes show for "display" or "quick_notes", compared ignoring case.
                        if (j_quick_notes.equalsIgnoreCase("display") || j_quick_notes.equalsIgnoreCase("quick_notes")) {
                            unusedItems.add("[NOTES_TEXTBOX]");
                            String partyNotes = "<input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\""+j_notes_text+"\" />";
                            htmlContent = htmlContent.replace("[NOTES_TEXTBOX]", partyNotes);
                        } else {
                            htmlContent = htmlContent.replace("[NOTES_TEXTBOX]", "");
                        }
                        // "optional" or "required" adds an assignment dropdown whose entries come
                        // from one of two sources chosen by a preference.
                        if (j_assignments.equalsIgnoreCase("optional") || j_assignments.equalsIgnoreCase("required")) {
                            unusedItems.add("[ASSIGNMENT_DROPDOWN]");
                            ArrayList<String> tableNumbers = new ArrayList<>();
                            tableNumbers.clear();
                            // When the resource-management preference is on (default off), entries
                            // come from the resource repository; otherwise from the stored
                            // "tablenumbers" JSON.
                            if (preferences.getBoolean("enable_resource_management_feature", false)) {
                                ResourceRepository resourceRepository = new ResourceRepository(KioskHtmlPreview.this);

                                // Only the primary list of the query result is used, and display
                                // names are added in the order it returns them.
                                List<ResourceItem> resources = resourceRepository.querySummaries(
                                        "abc",
                                        0L,
                                        "",
                                        "asc",
                                        "",
                                        0
                                ).getPrimary();

                                for (int i = 0; i < resources.size(); i++) {
                                    tableNumbers.add(resources.get(i).getDisplayName());
                                }
                            } else {
                                // Trimmed so a whitespace-only value counts as empty and is not
                                // parsed.
                                String storedtable_numbers = preferences.getString("tablenumbers", "").trim();
                                if (storedtable_numbers.length() > 0) {
                                    try {
                                        // If the stored value is not a JSON array, the trace is
                                        // printed and the list stays empty, leaving only the
                                        // "Select Assignment" option.
                                        JSONArray tableItems = new JSONArray(storedtable_numbers);
                                        for (int i = 0; i < tableItems.length(); i++) {
                                            if (tableItems.get(i) != null) {
                                                tableNumbers.add(tableItems.get(i).toString());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            // The first option is a fixed "Select Assignment" prompt; the other
                            // options have no value attribute, so their text doubles as their
                            // value.
                            StringBuilder dropdownList = new StringBuilder();
                            dropdownList.append("<select id=\"KioskPartyResource\">");
                            dropdownList.append("<option>Select Assignment</option>");
                            for (String item : tableNumbers) {
                                dropdownList.append("<option>" + item + "</option>");
                            }
                            dropdownList.append("</select>");
                            htmlContent = htmlContent.replace("[ASSIGNMENT_DROPDOWN]", dropdownList.toString());
                        } else {
                            htmlContent = htmlContent.replace("[ASSIGNMENT_DROPDOWN]", "");
                        }

                        // The button label comes from joinWaitListButtonText and is empty when
                        // that key is missing.
                        unusedItems.add("[JOIN_WAITLIST_BUTTON]");
                        String join_waitlist_button = "<a id=\"KioskJoinWaitlistbutton\">" + join_waitlist_text + "</a>";
                        htmlContent = htmlContent.replace("[JOIN_WAITLIST_BUTTON]", join_waitlist_button);

                        unusedItems.add("[BACK_BUTTON]");
                        String join_waitlist_back_button = "<a id=\"KioskJoinWaitlistBackButton\">" + j_back_text + "</a>";
                        htmlContent = htmlContent.replace("[BACK_BUTTON]", join_waitlist_back_button);

                        // A template of one character or less skips every removal, so all recorded
                        // tokens are reported as unused.
                        if (htmlCode.length() > 1) {
                            if (htmlCode.contains("[PARTY_NAME_TEXTBOX]")) {
                                unusedItems.remove("[PARTY_NAME_TEXTBOX]");
                            }
                            if (htmlCode.contains("[GROUP_SIZE_TEXTBOX]")) {
                                unusedItems.remove("[GROUP_SIZE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[COUNTRY_CODE_TEXTBOX]")) {
                                unusedItems.remove("[COUNTRY_CODE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[PHONE_TEXTBOX]")) {
                                unusedItems.remove("[PHONE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[NOTES_TEXTBOX]")) {
                                unusedItems.remove("[NOTES_TEXTBOX]");
                            }
                            if (htmlCode.contains("[ASSIGNMENT_DROPDOWN]")) {
                                unusedItems.remove("[ASSIGNMENT_DROPDOWN]");
                            }
                            if (htmlCode.contains("[JOIN_WAITLIST_BUTTON]")) {
                                unusedItems.remove("[JOIN_WAITLIST_BUTTON]");
                            }
                            if (htmlCode.contains("[BACK_BUTTON]")) {
                                unusedItems.remove("[BACK_BUTTON]");
                            }

                        }

                        // Shows each leftover token as a row in the panel.
                        for (int i = 0; i < unusedItems.size(); i++) {
                            String item = (String) unusedItems.get(i);
                            if (!item.isEmpty()) {
                                showUnusedItem(item);
                            }

                        }

                        // The rendered form replaces the previous content of confirmationView.
                        confirmationView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);

                    } catch (Exception e) {
                        // Any failure, whether bad JSON or a repository error, ends here: the
                        // trace is printed and confirmationView keeps its previous page.
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * Bridge for the add-reservation form; it builds the same party inputs as the join form plus
     * date, hour, minute and AM/PM pickers.
     */
    public class ReservationBridge {

        Context mContext;

        ReservationBridge(Context c) {
            mContext = c;
        }

        /**
         * Called from page JavaScript with the reservation settings as JSON; work is posted to the
         * UI thread because it changes views.
         */
        @JavascriptInterface
        public void validateReservation(final String jsonData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restarts from the raw template so earlier substitutions do not carry over.
                    htmlContent = htmlCode;

                    ArrayList<String> qnotes_options = new ArrayList<>();
                    // Hidden until showUnusedItem finds a leftover token.
                    unusedPanel.setVisibility(View.GONE);
                    try {
                        // Keys use the "reserve" prefix, but otherwise follow the same
                        // blank-means-off rule as the join form.
                        JSONObject data = new JSONObject(jsonData);
                        String r_phone_number = "", r_group_size = "",
                                r_quick_notes = "",
                                r_assignments = "", r_reservations = "";
                                String ra_back_text="", ra_name_text="";
                                String ra_size_text="", ra_code_text="", ra_phone_text="", ra_notes_text="";


                        // Each value is read only when its key exists and is not blank.
                        if (data.has("reservePhoneNumber") && !data.getString("reservePhoneNumber").isEmpty()) {
                            r_phone_number = data.getString("reservePhoneNumber");
                        }
                        if (data.has("reserveGroupSize") && !data.getString("reserveGroupSize").isEmpty()) {
                            r_group_size = data.getString("reserveGroupSize");
                        }
                        if (data.has("reserveQuickNotes") && !data.getString("reserveQuickNotes").isEmpty()) {
                            r_quick_notes = data.getString("reserveQuickNotes");
                        }
                        // A non-array value here throws and ends the run through the outer catch.
                        if (data.has("reserveQuickNotesOptions") && data.getJSONArray("reserveQuickNotesOptions").length() > 0) {
                            JSONArray tableItems = data.getJSONArray("reserveQuickNotesOptions");
                            for (int i = 0; i < tableItems.length(); i++) {
                                qnotes_options.add(String.valueOf(tableItems.get(i)));
                            }
                        }
                        if (data.has("reserveAssignments") && !data.getString("reserveAssignments").isEmpty()) {
                            r_assignments = data.getString("reserveAssignments");
                        }
                        if (data.has("reserveAddReservationButtonText") && !data.getString("reserveAddReservationButtonText").isEmpty()) {
                            r_reservations = data.getString("reserveAddReservationButtonText");
                        }
                        if (data.has("reserveAddReservationBackButtonText") && !data.getString("reserveAddReservationBackButtonText").isEmpty()) {
                            ra_back_text = data.getString("reserveAddReservationBackButtonText");
                        }
                        if (data.has("reservePartyNamePlaceHolder") && !data.getString("reservePartyNamePlaceHolder").isEmpty()) {
                            ra_name_text = data.getString("reservePartyNamePlaceHolder");
                        }
                        if (data.has("reservePartySizePlaceHolder") && !data.getString("reservePartySizePlaceHolder").isEmpty()) {
                            ra_size_text = data.getString("reservePartySizePlaceHolder");
                        }
                        if (data.has("reservePartyCountryCodePlaceHolder") && !data.getString("reservePartyCountryCodePlaceHolder").isEmpty()) {
                            ra_code_text = data.getString("reservePartyCountryCodePlaceHolder");
                        }
                        if (data.has("reservePartyPhonePlaceHolder") && !data.getString("reservePartyPhonePlaceHolder").isEmpty()) {
                            ra_phone_text = data.getString("reservePartyPhonePlaceHolder");
                        }
                        if (data.has("reservePartyNotesPlaceHolder") && !data.getString("reservePartyNotesPlaceHolder").isEmpty()) {
                            ra_notes_text = data.getString("reservePartyNotesPlaceHolder");
                        }

                        // Cleared so tokens from an earlier run are dropped.
                        unusedItems.clear();
                        // The party-name input is always generated and recorded.
                        unusedItems.add("[PARTY_NAME_TEXTBOX]");
                        String kioskPartyName = "<input type=\"text\" id=\"KioskPartyName\" autocomplete=\"off\" placeholder=\""+ra_name_text+"\" />";
                        htmlContent = htmlContent.replace("[PARTY_NAME_TEXTBOX]", kioskPartyName);

                        // Size input for "show" or "required", otherwise removed silently.
                        if (r_group_size.equalsIgnoreCase("show") || r_group_size.equalsIgnoreCase("required")) {
                            unusedItems.add("[GROUP_SIZE_TEXTBOX]");
                            String kioskPartySize = "<input type=\"text\" id=\"KioskPartySize\" autocomplete=\"off\" placeholder=\""+ra_size_text+"\" />";
                            htmlContent = htmlContent.replace("[GROUP_SIZE_TEXTBOX]", kioskPartySize);
                        } else {
                            htmlContent = htmlContent.replace("[GROUP_SIZE_TEXTBOX]", "");
                        }
                        // Phone "optional" or "required" enables both the country-code and phone
                        // controls, as in the join form.
                        if (r_phone_number.equalsIgnoreCase("optional") || r_phone_number.equalsIgnoreCase("required")) {
                            unusedItems.add("[COUNTRY_CODE_TEXTBOX]");
                            unusedItems.add("[PHONE_TEXTBOX]");

                            // Several codes produce a select list with the preselected code
                            // marked; one code produces a prefilled text input.
                            if (areaCodesLength > 1) {
                                StringBuilder list = new StringBuilder();
                                list.append("<select id=\"KioskCountryCode\" name=\"KioskCountryCode\">");
                                for (String item : areaCodes) {
                                    String checked = "";
                                    if (item.equalsIgnoreCase(selectedAreaCode)) {
                                        checked = "selected=\"selected\"";
                                    }
                                    list.append("<option value=\"" + item + "\" " + checked + ">+" + item + "</option>");
                                }
                                list.append("</select>");
                                htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", list.toString());
                            } else {
                                // The single-code input carries the configured country-code
                                // placeholder and the code as its value.
                                String txtList = "<input type=\"text\" id=\"KioskCountryCode\" autocomplete=\"off\" placeholder=\""+ra_code_text+"\" value=\"" + selectedAreaCode + "\" />";
                                htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", txtList);
                            }

                            String kioskPartyPhone = "<input type=\"text\" id=\"KioskPartyPhone\" autocomplete=\"off\" placeholder=\""+ra_phone_text+"\" />";
                            htmlContent = htmlContent.replace("[PHONE_TEXTBOX]", kioskPartyPhone);
                        } else {
                            htmlContent = htmlContent.replace("[COUNTRY_CODE_TEXTBOX]", "");
                            htmlContent = htmlContent.replace("[PHONE_TEXTBOX]", "");
                        }
                        // Notes input for "display" or "quick_notes", otherwise removed silently.
                        if (r_quick_notes.equalsIgnoreCase("display") || r_quick_notes.equalsIgnoreCase("quick_notes")) {
                            unusedItems.add("[NOTES_TEXTBOX]");
                            String partyNotes = "<input type=\"text\" id=\"KioskPartyNotes\" autocomplete=\"off\" placeholder=\""+ra_notes_text+"\" />";
                            htmlContent = htmlContent.replace("[NOTES_TEXTBOX]", partyNotes);
                        } else {
                            htmlContent = htmlContent.replace("[NOTES_TEXTBOX]", "");
                        }

                        // Unlike the join form, assignments here always come from the
                        // "tablenumbers" preference, whatever the resource-management setting.
                        if (r_assignments.equalsIgnoreCase("optional") || r_assignments.equalsIgnoreCase("required")) {
                            unusedItems.add("[ASSIGNMENT_DROPDOWN]");

                            String storedtable_numbers = preferences.getString("tablenumbers", "").trim();
                            // Stays null when the stored value is blank or cannot be parsed, and
                            // is passed on as null in that case.
                            JSONArray tableItems = null;
                            if (storedtable_numbers.length() > 0) {
                                try {
                                    tableItems = new JSONArray(storedtable_numbers);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // NoshUtils.parseStringArray turns the parsed array into the dropdown
                            // entries.
                            ArrayList<String> tableNumbers = NoshUtils.parseStringArray(KioskHtmlPreview.this, tableItems);
                            StringBuilder dropdownList = new StringBuilder();

                            // Same dropdown layout as the join form: a "Select Assignment" prompt,
                            // then one option per entry.
                            dropdownList.append("<select id=\"KioskPartyResource\">");
                            dropdownList.append("<option>Select Assignment</option>");
                            for (String item : tableNumbers) {
                                dropdownList.append("<option>" + item + "</option>");
                            }
                            dropdownList.append("</select>");
                            htmlContent = htmlContent.replace("[ASSIGNMENT_DROPDOWN]", dropdownList.toString());
                        } else {
                            htmlContent = htmlContent.replace("[ASSIGNMENT_DROPDOWN]", "");
                        }

                        // Locale.US keeps weekday and month abbreviations in English whatever the
                        // device locale is.
                        DateFormat print_format = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);

                        // Date choices: today plus the following 29 days
                        Calendar calendar = Calendar.getInstance();
                        // The first option is the literal word "Today" rather than a formatted
                        // date.
                        StringBuilder dropdownList = new StringBuilder();
                        dropdownList.append("<option>Today</option>");
                        // The calendar moves forward one day before each format, and the steps add
                        // up, so the 29 formatted entries run from tomorrow onward.
                        for (int i = 1; i < 30; i++) {
                            calendar.add(Calendar.DATE, 1);
                            dropdownList.append("<option>" + print_format.format(calendar.getTime()) + "</option>");
                        }
                        // Wrapped in a select with id KioskDatePicker; every date option is always
                        // generated, whatever the settings say.
                        String date_picker = "<select id=\"KioskDatePicker\">" + dropdownList.toString() + "</select>";
                        // The date, hour, minute and AM/PM pickers and both buttons are always
                        // recorded, so a template lacking any of them lists it as unused.
                        unusedItems.add("[DATE_PICKER]");
                        htmlContent = htmlContent.replace("[DATE_PICKER]", date_picker);

                        // A "Hr" prompt followed by hours 01 to 12, for use with the AM/PM picker.
                        String hourPicker = "<select id=\"KioskHourPicker\"><option>Hr</option>\n" +
                                "<option>01</option><option>02</option><option>03</option><option>04</option>\n" +
                                "<option>05</option><option>06</option><option>07</option><option>08</option>\n" +
                                "<option>09</option><option>10</option><option>11</option><option>12</option>\n" +
                                "</select>";
                        // The hour-picker token is recorded here.
                        unusedItems.add("[HOUR_PICKER]");
                        htmlContent = htmlContent.replace("[HOUR_PICKER]", hourPicker);

                        // A "Min" prompt followed by twelve values from 00 to 55 in steps of five.
                        String minutePicker = "<select id=\"KioskMinutePicker\">\n" +
                                "<option>Min</option>\n" +
                                "<option>00</option><option>05</option><option>10</option><option>15</option>\n" +
                                "<option>20</option><option>25</option><option>30</option><option>35</option>\n" +
                                "<option>40</option><option>45</option><option>50</option><option>55</option>\n" +
                                "</select>";
                        unusedItems.add("[MINUTE_PICKER]");
                        htmlContent = htmlContent.replace("[MINUTE_PICKER]", minutePicker);

                        // Two options, AM first, so AM is the default choice.
                        String ampmPicker = "<select id=\"KioskAMPMPicker\">\n" +
                                "<option>AM</option><option>PM</option></select>";
                        unusedItems.add("[AMPM_PICKER]");
                        htmlContent = htmlContent.replace("[AMPM_PICKER]", ampmPicker);

                        // The label comes from reserveAddReservationButtonText and is empty when
                        // that key is missing.
                        unusedItems.add("[ADD_RESERVATION_BUTTON]");
                        String add_reservation_button = "<a id=\"KioskAddReservation\">" + r_reservations + "</a>";
                        htmlContent = htmlContent.replace("[ADD_RESERVATION_BUTTON]", add_reservation_button);

                        // The back button label comes from reserveAddReservationBackButtonText.
                        unusedItems.add("[BACK_BUTTON]");
                        String add_reservation_back_button = "<a id=\"KioskAddReservationBack\">" + ra_back_text + "</a>";
                        htmlContent = htmlContent.replace("[BACK_BUTTON]", add_reservation_back_button);

                        // All twelve tokens are checked against the raw template; a template of
                        // one character or less skips this, so every recorded token is reported.
                        if (htmlCode.length() > 1) {
                            if (htmlCode.contains("[PARTY_NAME_TEXTBOX]")) {
                                unusedItems.remove("[PARTY_NAME_TEXTBOX]");
                            }
                            if (htmlCode.contains("[GROUP_SIZE_TEXTBOX]")) {
                                unusedItems.remove("[GROUP_SIZE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[COUNTRY_CODE_TEXTBOX]")) {
                                unusedItems.remove("[COUNTRY_CODE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[PHONE_TEXTBOX]")) {
                                unusedItems.remove("[PHONE_TEXTBOX]");
                            }
                            if (htmlCode.contains("[NOTES_TEXTBOX]")) {
                                unusedItems.remove("[NOTES_TEXTBOX]");
                            }
                            if (htmlCode.contains("[ASSIGNMENT_DROPDOWN]")) {
                                unusedItems.remove("[ASSIGNMENT_DROPDOWN]");
                            }
                            if (htmlCode.contains("[DATE_PICKER]")) {
                                unusedItems.remove("[DATE_PICKER]");
                            }
                            if (htmlCode.contains("[HOUR_PICKER]")) {
                                unusedItems.remove("[HOUR_PICKER]");
                            }
                            if (htmlCode.contains("[MINUTE_PICKER]")) {
                                unusedItems.remove("[MINUTE_PICKER]");
                            }
                            if (htmlCode.contains("[AMPM_PICKER]")) {
                                unusedItems.remove("[AMPM_PICKER]");
                            }
                            if (htmlCode.contains("[ADD_RESERVATION_BUTTON]")) {
                                unusedItems.remove("[ADD_RESERVATION_BUTTON]");
                            }
                            if (htmlCode.contains("[BACK_BUTTON]")) {
                                unusedItems.remove("[BACK_BUTTON]");
                            }
                        }

                        // Shows each leftover token as a row in the panel.
                        for (int i = 0; i < unusedItems.size(); i++) {
                            String item = (String) unusedItems.get(i);
                            if (!item.isEmpty()) {
                                showUnusedItem(item);
                            }

                        }

                        // The rendered reservation form replaces the previous content of
                        // confirmationView.
                        confirmationView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);

                    } catch (Exception e) {
                        // Any failure ends here with a printed trace, and confirmationView keeps
                        // its previous page.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

}
