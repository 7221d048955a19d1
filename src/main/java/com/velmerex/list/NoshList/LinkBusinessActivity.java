/*
 * Lets a user look up their business by name and postal code through a remote place search, pick
 * one result, and open the BusinessInfo screen pre-filled with that place's details, or open that
 * screen empty through manual entry. onCreate finds the views, loads the translation JSON from
 * preferences and wires the click handlers. For a non-US device locale it also shows a country
 * picker built from the "international_data" JSON array in preferences. Before each PostRequest,
 * buildSearchParams or buildPlaceDetailParams rebuilds the shared requestParams list, and the
 * Volley callbacks dismiss the shared loadingDialog. A broadcast receiver reloads translations or
 * closes the screen, and the title-bar radio group switches to LoginView.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;

import androidx.core.content.ContextCompat;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;

import app.waitlist2.ListPopup;

import network.RequestQueueHolder;

import com.android.volley.toolbox.StringRequest;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkBusinessActivity extends Activity {
    private Context appContext;
    /**
     * Holds the result of requesting the custom title feature in onCreate; setupSignInToggle
     * touches the title-bar views only when this is true.
     */
    private boolean windowFeatureRequested;

    private EditText businessNameInput;
    private EditText zipCodeInput;
    private TextView manualEntryButton;
    private TextView searchButton;
    private TextView noResultsView;
    private TextView countryView;
    private ListView resultsList;
    private RadioGroup modeRadioGroup;

    /**
     * Rebuilt on every search that returns places, from names parsed out of searchedPlaces.
     */
    private ArrayAdapter resultsAdapter;
    /**
     * Shared NameValue list that each build method replaces with a new list rather than clearing;
     * the PostRequest created right after a build receives it.
     */
    private List requestParams;
    /**
     * Result array of the last successful search; a tapped row's position is used directly as an
     * index into this array.
     */
    private JSONArray searchedPlaces;
    private JSONObject placeDetail;
    /**
     * Created fresh after each request is queued and dismissed by that request's callbacks; stays
     * null until the first request.
     */
    private ProgressDialog loadingDialog;

    private String businessName;
    private String zipCode;
    /**
     * Starts as the device locale's country code and is replaced by a plan's "iso" when a country
     * is picked from the tablet popup.
     */
    private String countryIso;
    /**
     * Null until a country is picked, either from the popup or from the result of the separate
     * country screen.
     */
    private String selectedCountry;
    /**
     * Read from a string resource; the value "Except10InchTablet" sends country selection to a
     * separate screen instead of a popup.
     */
    private String formFactor;

    private SharedPreferences preferences;
    /**
     * Translation key/value map; when it is null or lacks a key, translate returns the caller's
     * default.
     */
    private JSONObject frontLanguage;
    private BroadcastReceiver languageReceiver;

    /**
     * Expects validateInputs to have just filled businessName and zipCode. The country pair is
     * added only when countryView exists, which happens just for non-US locales, and shows
     * non-empty text.
     */
    private void buildSearchParams() {
        requestParams = new ArrayList();
        requestParams.add(new NameValue("business_name", businessName));
        requestParams.add(new NameValue("zip_code", zipCode));
        requestParams.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
        requestParams.add(new NameValue("iso", countryIso));
        if (countryView != null && !countryView.getText().toString().isEmpty()) {
            requestParams.add(new NameValue("country", countryView.getText().toString()));
        }
    }

    /**
     * A null place leaves the list empty. If "reference" or "industry_info" is missing, getString
     * throws and any pairs added before it stay in the list; for example, a missing industry_info
     * leaves just reference and secret_key.
     */
    private void buildPlaceDetailParams(JSONObject place) {
        requestParams = new ArrayList();
        if (place != null) {
            try {
                String reference = place.getString("reference");
                requestParams.add(new NameValue("reference", reference));
                requestParams.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
                requestParams.add(new NameValue("industry_info", place.getString("industry_info")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies both inputs into fields and returns true only when neither is empty. The business
     * name is checked first, so with both fields blank only the business-name message appears and
     * focus goes to that field.
     */
    private boolean validateInputs() {
        boolean valid = false;
        businessName = businessNameInput.getText().toString();
        zipCode = zipCodeInput.getText().toString();
        if (businessName != null && businessName.length() != 0) {
            if (zipCode != null && zipCode.length() != 0) {
                valid = true;
            } else {
                // Puts the translated label into the "[label]" placeholder, e.g. "Please enter
                // [label]" becomes "Please enter postal code".
                NoshUtils.showMessage(translate("default_required_error", "Please enter [label]").replace("[label]", translate("place_postal_code", "postal code")), this);
                zipCodeInput.requestFocus();
                // Moves the cursor to the end of whatever text the field already holds.
                zipCodeInput.setSelection(zipCodeInput.getText().length());
            }
        } else {
            NoshUtils.showMessage(translate("default_required_error", "Please enter [label]").replace("[label]", translate("place_business_name", "business name")), this);
            businessNameInput.requestFocus();
            businessNameInput.setSelection(businessNameInput.getText().length());
        }

        return valid;
    }

    /**
     * Swaps the custom title text for a sign up / sign in toggle and must run after
     * setContentView, because it looks up views. Sign up starts checked; the change listener is
     * attached later in onCreate and reacts only to the sign-in button.
     */
    private void setupSignInToggle() {
        if (windowFeatureRequested) {
            getWindow().setFeatureInt(7, LayoutIds.customTitle);
            TextView titleText = (TextView)this.findViewById(ResourceIds.customTitleText);
            View headerRow = this.findViewById(ResourceIds.signInToggleRow);
            headerRow.setVisibility(View.VISIBLE);
            modeRadioGroup = (RadioGroup)this.findViewById(ResourceIds.signInRadioGroup);
            RadioButton signUpButton = (RadioButton)this.findViewById(ResourceIds.signUpButton);
            signUpButton.setText(this.translate("action_sign_up", "Sign up"));
            RadioButton signInButton = (RadioButton)this.findViewById(ResourceIds.signInButton);
            signInButton.setText(this.translate("action_sign_in", "Sign in"));
            signUpButton.setChecked(true);
            titleText.setVisibility(View.GONE);
        }

    }

    /**
     * Looks the key up in frontLanguage and keeps the default when the lookup throws, whether the
     * key is missing or frontLanguage is null. translate("action_search", "Search") returns
     * "Search" until translations load.
     */
    private String translate(String key, String defaultValue) {
        String result = defaultValue;
        try {
            result = frontLanguage.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs at the end of onCreate and again on each "language_received" broadcast; it needs the
     * input and button views to be found first.
     */
    private void applyTranslations() {
        ((TextView)this.findViewById(ResourceIds.registerBusinessTitle)).setText(this.translate("register_business", "Register Your Business"));
        businessNameInput.setHint(this.translate("place_business_name", "business name"));
        zipCodeInput.setHint(this.translate("place_postal_code", "postal code"));
        noResultsView.setText(this.translate("no_results_message", "0 Results Found"));
        manualEntryButton.setText(this.translate("enter_manually", "Enter Manually"));
        searchButton.setText(this.translate("action_search", "Search"));
    }

    /**
     * Copies the request's name/value pairs into a map that is sent as the form body of a request
     * to the base URL plus the PostRequest path. The response fills the results list or shows the
     * no-results text.
     */
    private void searchPlaces(PostRequest postRequest) {
        List postCollection = null;
        if (postRequest != null) {
            postCollection = postRequest.getParameters();
        }

        int size = postCollection.size();
        NameValue[] params = new NameValue[size];
        postCollection.toArray(params);
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(appContext);
        boolean enableSecurity = preferences.getBoolean("securityEnableSetting", false);
        String url = "https://www.booking.example/" + postRequest.getUrl();
        Map parameters = new HashMap();

        // Pairs are inserted in list order into a HashMap, so a later pair with a repeated name
        // overwrites an earlier one.
        for(int i = 0; i < size; ++i) {
            NameValue param = params[i];
            parameters.put(param.getName(), param.getValue());
        }

        Request request = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so a malformed response still clears
                    // it.
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    JSONObject loginData = new JSONObject(response);
                    // A missing or null "status" leaves the list and dialog state as they are and
                    // shows nothing.
                    if (loginData.has("status") && !loginData.isNull("status")) {
                        String status = loginData.getString("status");
                        // Any status other than "0" with an "errors" array shows its first
                        // element: the "mismatch" text when that element is an object holding one,
                        // otherwise the element read as a string. A non-"0" status without
                        // "errors" shows nothing.
                        if (!status.equals("0")) {
                            if (loginData.has("errors")) {
                                JSONArray alertArray = loginData.getJSONArray("errors");
                                JSONObject jsonObject = alertArray.optJSONObject(0);
                                if (jsonObject != null && jsonObject.has("mismatch")) {
                                    NoshUtils.showAlert("", jsonObject.getString("mismatch"), LinkBusinessActivity.this);
                                } else {
                                    NoshUtils.showAlert("", alertArray.getString(0), LinkBusinessActivity.this);
                                }
                                return;
                            }
                        } else {
                            // Status "0" reads "searched_places"; if the key is absent,
                            // getJSONArray throws and the catch below swallows it.
                            searchedPlaces = loginData.getJSONArray("searched_places");
                            if (searchedPlaces != null && searchedPlaces.length() > 0) {
                                //Process result depending on search places
                                ArrayList places = NoshUtils.parsePlaceNames(LinkBusinessActivity.this, searchedPlaces);
                                resultsAdapter = new ArrayAdapter((Context)appContext, LayoutIds.placeListItem, android.R.id.text1, places);
                                resultsList.setAdapter(resultsAdapter);
                                resultsList.setVisibility(View.VISIBLE);
                                noResultsView.setVisibility(View.GONE);
                            } else {
                                // An empty result array hides the list and shows the translated
                                // no-results text.
                                resultsList.setVisibility(View.GONE);
                                noResultsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only dismisses the dialog; the user sees no message.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map getParams() {
                return parameters;
            }

            @Override
            public Map getHeaders() {
                HashMap localHashMap = new HashMap();
                try {
                    StringBuilder localStringBuilder = new StringBuilder();
                    localStringBuilder.append(appContext.getResources().getString(StringIds.appName));
                    localStringBuilder.append("/");
                    localStringBuilder.append(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
                    localStringBuilder.append(" ");
                    localStringBuilder.append(System.getProperty("http.agent"));
                    String str1 = localStringBuilder.toString();
                    String str2 = preferences.getString("", "");
                    localHashMap.put("Content-Type", "application/x-www-form-urlencoded");
                    localHashMap.put("User-agent", str1);
                    localHashMap.put("Cookie", "RHSID00=" + str2);
                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                }
                return localHashMap;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        // Queued on the shared queue from RequestQueueHolder, obtained with the application
        // context.
        RequestQueueHolder.getInstance(appContext).add(request);
    }

    /**
     * Uses the same request setup as searchPlaces, but a successful response opens BusinessInfo
     * with the place's fields as extras instead of updating the list.
     */
    private void fetchPlaceDetails(PostRequest postRequest) {
        List postCollection = null;
        if (postRequest != null) {
            postCollection = postRequest.getParameters();
        }

        int size = postCollection.size();
        NameValue[] params = new NameValue[size];
        postCollection.toArray(params);
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(appContext);
        boolean enableSecurity = preferences.getBoolean("securityEnableSetting", false);
        String url = "https://www.booking.example/" + postRequest.getUrl();
        Map parameters = new HashMap();

        for(int i = 0; i < size; ++i) {
            NameValue param = params[i];
            parameters.put(param.getName(), param.getValue());
        }

        Request request = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    JSONObject loginData = new JSONObject(response);
                    if (loginData.has("status") && !loginData.isNull("status")) {
                        String status = loginData.getString("status");
                        // Only status "0" is handled; any other status is ignored without a
                        // message.
                        if (status.equals("0")) {
                            // Each mandatory getString below throws if its key is missing, and the
                            // outer catch then skips the navigation entirely.
                            placeDetail = loginData.getJSONObject("place_detail");
                            Intent intent = new Intent(LinkBusinessActivity.this, BusinessInfo.class);
                            intent.putExtra("name", placeDetail.getString("name"));
                            intent.putExtra("phone", placeDetail.getString("phone_number"));
                            intent.putExtra("city", placeDetail.getString("city"));
                            intent.putExtra("postal_code", placeDetail.getString("postal_code"));
                            intent.putExtra("address", placeDetail.getString("address"));
                            intent.putExtra("region", placeDetail.getString("region"));
                            // "United States", in any letter case, is passed on as "USA"; every
                            // other country name is passed unchanged.
                            if (placeDetail.getString("country").equalsIgnoreCase("United States")) {
                                intent.putExtra("country", "USA");
                            }
                            else {
                                intent.putExtra("country", placeDetail.getString("country"));
                            }
                            // Website and industry_info are optional and become empty strings when
                            // absent or empty.
                            if (placeDetail.has("website") && !placeDetail.getString("website").isEmpty()) {
                                intent.putExtra("website", placeDetail.getString("website"));
                            }
                            else {
                                intent.putExtra("website", "");
                            }
                            if (placeDetail.has("industry_info") && !placeDetail.getString("industry_info").isEmpty()) {
                                intent.putExtra("industry_info", placeDetail.getString("industry_info"));
                            }
                            else {
                                intent.putExtra("industry_info", "");
                            }
                            // For other countries appending plan id to the parameters
                            try {
                                String jItem = preferences.getString("international_data", "");
                                JSONArray jArray = new JSONArray(jItem);
                                for (int i = 0; i < jArray.length(); i++) {
                                    if (jArray.getJSONObject(i).getString("plan_name").equalsIgnoreCase(placeDetail.getString("country"))) {
                                        requestParams.add(new NameValue("plan_id", jArray.getJSONObject(i).getString("plan_id")));
                                    }
                                    if ((jArray.getJSONObject(i).getString("plan_name")).equalsIgnoreCase("USA") &&
                                            selectedCountry.equalsIgnoreCase("United States")) {
                                        requestParams.add(new NameValue("plan_id", jArray.getJSONObject(i).getString("plan_id")));
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map getParams() {
                return parameters;
            }

            @Override
            public Map getHeaders() {
                HashMap localHashMap = new HashMap();
                try {
                    StringBuilder localStringBuilder = new StringBuilder();
                    localStringBuilder.append(appContext.getResources().getString(StringIds.appName));
                    localStringBuilder.append("/");
                    localStringBuilder.append(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
                    localStringBuilder.append(" ");
                    localStringBuilder.append(System.getProperty("http.agent"));
                    String str1 = localStringBuilder.toString();
                    String str2 = preferences.getString("", "");
                    localHashMap.put("Content-Type", "application/x-www-form-urlencoded");
                    localHashMap.put("User-agent", str1);
                    localHashMap.put("Cookie", "RHSID00=" + str2);
                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                }
                return localHashMap;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        RequestQueueHolder.getInstance(appContext).add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 3, the code used when the separate country screen is started,
        // with result code 1. It updates the label and selectedCountry but leaves countryIso as it
        // was.
        if (requestCode == 3 && resultCode == 1) {
            selectedCountry = data.getStringExtra("country");
            countryView.setText(selectedCountry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // Android requires requestWindowFeature to be called before setContentView, which is why
        // this comes first.
        windowFeatureRequested = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LayoutIds.activityLinkBusiness);
        preferences = NoshListDatabaseHelper.getPreferences(this);

        // Uses the final translation JSON once it is marked downloaded, otherwise the temporary
        // one. An empty or invalid string makes JSONObject throw, leaving frontLanguage null so
        // translate falls back to defaults.
        try {
            if (preferences.getBoolean("finalLanguageDownloaded", false)) {
                frontLanguage = new JSONObject(preferences.getString("frontlanguagejson", ""));
            }
            else {
                frontLanguage = new JSONObject(preferences.getString("frontlanguagejsontemp", ""));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Shows the sign up / sign in toggle in the custom title bar
        setupSignInToggle();
        this.languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "language_received" reloads translations the same way as above and reapplies
                // them to the views; "close_activity" finishes the screen.
                if (intent.getAction().equalsIgnoreCase("language_received")) {
                    try {
                        if (preferences.getBoolean("finalLanguageDownloaded", false)) {
                            frontLanguage = new JSONObject(preferences.getString("frontlanguagejson", ""));
                        }
                        else {
                            frontLanguage = new JSONObject(preferences.getString("frontlanguagejsontemp", ""));
                        }
                        applyTranslations();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (intent.getAction().equalsIgnoreCase("close_activity")) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("language_received");
        intentFilter.addAction("close_activity");
        // On API 33 and later the receiver is registered on the application context through
        // ContextCompat with an explicit flag; onDestroy unregisters it from the same context
        // chosen by the same version check.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(this.getApplicationContext(), this.languageReceiver, intentFilter, null, null, 4);
        } else {
            this.registerReceiver(this.languageReceiver, intentFilter);
        }
        resultsList = this.findViewById(ResourceIds.placesList);
        noResultsView = this.findViewById(ResourceIds.noResultsText);
        // Both the result list and the no-results text stay hidden until the first search
        // response.
        resultsList.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        businessNameInput = (EditText)this.findViewById(ResourceIds.businessNameInput);
        zipCodeInput = (EditText)this.findViewById(ResourceIds.postalCodeInput);
        manualEntryButton = (TextView)this.findViewById(ResourceIds.enterManuallyButton);
        searchButton = (TextView)this.findViewById(ResourceIds.searchButton);
        formFactor = getResources().getString(StringIds.formFactor);

        manualEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoshUtils.disableViewBriefly(view);
                // Opens BusinessInfo with no extras, so its fields start empty.
                Intent intent = new Intent(LinkBusinessActivity.this, BusinessInfo.class);
                startActivity(intent);
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View arg1, int position, long arg3)
            {
                // If the position is out of range or searchedPlaces is null, place stays null and
                // an empty parameter list is still sent.
                JSONObject place = null;
                try {
                    place = searchedPlaces.getJSONObject(position);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Fetch place details for the place
                buildPlaceDetailParams(place);
                PostRequest postRequest = new PostRequest(LinkBusinessActivity.this, requestParams, true, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/get_place_details");
                if (NoshUtils.isNetworkConnected(LinkBusinessActivity.this)) {
                    // The request is queued before the dialog is created; its callbacks run later
                    // on the main thread, after the dialog is shown.
                    fetchPlaceDetails(postRequest);
                    loadingDialog = new ProgressDialog(postRequest.getContext());
                    loadingDialog.setMessage("Loading...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } else {
                    NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", LinkBusinessActivity.this), NoshUtils.getTranslation("no_network_connection_message", LinkBusinessActivity.this), LinkBusinessActivity.this);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoshUtils.disableViewBriefly(view);
                String planName = businessNameInput.getText().toString();
                // The length and character checks apply only to a non-empty name. A 27-character
                // name shows the limit message and stops here; an empty name goes on to
                // validateInputs, which reports it.
                if (!planName.isEmpty()) {
                    if (planName.length() > 26) {
                        NoshUtils.showMessage("Please limit the length of the place name to 26 characters", LinkBusinessActivity.this);
                        return;
                    }
                    if (!NoshUtils.isValidNameForPlan(LinkBusinessActivity.this, planName)) {
                        NoshUtils.showMessage("Please only use standard numbers, letters, and characters for text notifications", LinkBusinessActivity.this);
                        return;
                    }
                }
                try {
                    // Hides the soft keyboard before validation messages or the loading dialog
                    // appear.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (validateInputs()) {
                    buildSearchParams();
                    PostRequest postRequest = new PostRequest(LinkBusinessActivity.this, requestParams, true, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/search_places");
                    if (NoshUtils.isNetworkConnected(LinkBusinessActivity.this)) {
                        searchPlaces(postRequest);
                        loadingDialog = new ProgressDialog(postRequest.getContext());
                        loadingDialog.setMessage("Loading...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } else {
                        NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", LinkBusinessActivity.this), NoshUtils.getTranslation("no_network_connection_message", LinkBusinessActivity.this), LinkBusinessActivity.this);
                    }
                }
            }
        });

        String deviceLocale;
        // API 24 and later read the first locale of the configuration's locale list; older
        // versions use the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            deviceLocale = getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        else {
            deviceLocale = getResources().getConfiguration().locale.getCountry();
        }
        countryIso = deviceLocale;
        // For a US locale the country row stays hidden and countryView stays null, so searches
        // carry no country pair.
        if (!deviceLocale.equalsIgnoreCase("us")) {
            View zipTitleView = findViewById(ResourceIds.countryHeader);
            View zipValueView = (TableRow) this.findViewById(ResourceIds.countryRow);
            zipTitleView.setVisibility(View.VISIBLE);
            zipValueView.setVisibility(View.VISIBLE);

            SharedPreferences sharedPref = NoshListDatabaseHelper.getPreferences(this);
            String jItem = sharedPref.getString("international_data", "");
            // Stays "US" when no plan's "iso" matches the locale or the stored data cannot be
            // parsed.
            String country = "US";
            try {
                JSONArray jArray = new JSONArray(jItem);
                for(int i = 0; i < jArray.length(); i++ ) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Filter plan value
                    if (jObject.getString("iso").equalsIgnoreCase(deviceLocale)) {
                        country = jObject.getString("plan_name");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            countryView = (TextView) this.findViewById(ResourceIds.countryValue);
            countryView.setText(country);
            countryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    int selectedIndex;
                    // Phones and smaller tablets pick the country on a separate screen; other form
                    // factors get a popup list.
                    if (formFactor.equalsIgnoreCase("Except10InchTablet")) {
                        // Select country in a separate screen
                        Intent iNotes = new Intent(LinkBusinessActivity.this, NotesView.class);
                        iNotes.putExtra("ManageActivityFor", "countries");
                        // Request code 3 is the one onActivityResult checks for.
                        startActivityForResult(iNotes, 3);
                    }
                    else {
                        // Showing Country list on tablet
                        String jItem = preferences.getString("international_data", "");
                        ArrayList<String> countrylist = new ArrayList<String>();
                        try {
                            JSONArray jArray = new JSONArray(jItem);
                            for(int i = 0; i < jArray.length(); i++ ) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                String country = jObject.getString("plan_name");
                                countrylist.add(country);
                            }
                            Collections.sort(countrylist, new Comparator<String>() {

                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                            // Becomes -1 when the current label is not among the plan names, e.g.
                            // the default "US" when no plan is named that.
                            selectedIndex = countrylist.indexOf(countryView.getText().toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Falls back to the first row when the stored data cannot be parsed.
                            selectedIndex = 0;
                        }
                        final OptionListAdapter adapter = new OptionListAdapter(LinkBusinessActivity.this, countrylist, selectedIndex, "");
                        final ListPopup listPopup = ListPopup.create(LinkBusinessActivity.this, LayoutIds.countryPopup, 0, "");
                        listPopup.listView.setAdapter(adapter);
                        listPopup.configure("Select Country", 550, 0, false);
                        listPopup.show(view);
                        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Calls release on the popup when it is dismissed.
                                listPopup.release();
                            }
                        });
                        // Scrolls so the selected row sits below up to three earlier rows; index
                        // 10 makes row 7 the first visible one.
                        if (selectedIndex > 3) {
                            listPopup.listView.setSelection(selectedIndex - 3);
                        }
                        listPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView adapterView, View arg1, int position, long arg3) {
                                // Looks up the picked plan's "iso" to use for searches; if no plan
                                // matches, countryIso keeps its previous value while the label
                                // still changes.
                                String country = countrylist.get(position);
                                try {
                                    String jItem = preferences.getString("international_data", "");
                                    JSONArray jArray = new JSONArray(jItem);
                                    for(int i = 0; i < jArray.length(); i++ ) {
                                        JSONObject jObject = jArray.getJSONObject(i);
                                        String planName = jObject.getString("plan_name");
                                        if (planName.equalsIgnoreCase(country)) {
                                            countryIso = jObject.getString("iso");
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                countryView.setText(country);
                                selectedCountry = country;
                                listPopup.dismiss();
                            }
                        });
                    }
                }
            });
        }
        // The group exists only when the custom title was granted. Picking sign in opens LoginView
        // and finishes this screen.
        if (modeRadioGroup != null) modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.signInButton) {
                    Intent intent = new Intent(LinkBusinessActivity.this, LoginView.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Runs last because it needs every view found above.
        applyTranslations();
    }

    @Override
    protected void onDestroy() {
        if (this.languageReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                this.getApplicationContext().unregisterReceiver(this.languageReceiver);
            } else {
                this.unregisterReceiver(this.languageReceiver);
            }

        }

        super.onDestroy();
    }
}
