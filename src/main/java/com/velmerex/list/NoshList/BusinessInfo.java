/*
 * Collects a business's name, phone, address, region, country, industry and time zone, checks
 * them, and forwards them in an Intent to SignupView. onCreate loads localized strings from shared
 * preferences and fills the fields from Intent extras or defaults. It then picks a country and
 * state layout by matching the device locale against the stored international_data JSON list. Each
 * picker either starts NotesView for a result (when the device_type resource is
 * "Except10InchTablet") or opens a ListPopup, and both paths update the same views and members.
 * submitBusiness calls validateInput, which re-reads every text view into the members before they
 * are sent, so a picked region only needs to reach regionField.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapters.OptionListAdapter;
import app.resources.ArrayRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessInfo extends Activity
{
    /**
     * Parsed language table. It stays null when the stored JSON fails to parse, and localize then
     * returns each caller's default text.
     */
    private JSONObject languageStrings;
    /**
     * Handles "language_received" by reloading the table and relabeling, and "close_activity" by
     * finishing. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver languageReceiver;
    private SharedPreferences prefs;
    /**
     * Result of requestWindowFeature for a custom title; applyTitle installs the title bar only
     * when this is true.
     */
    private boolean titleEnabled;

    /**
     * Loaded from resource arrays in onCreate. Entry 0 of each is the default region shown when
     * USA or Canada is chosen, and picker positions index straight into them. They are
     * package-visible because CountrySelectionListener reads them.
     */
    ArrayList usStates, canadaProvinces;
    private EditText businessNameField;
    private EditText phoneField;
    private EditText addressField;
    private EditText cityField;
    /**
     * Free-text region input, shown for countries other than USA and Canada. It is also kept in
     * step with stateLabel, so validateInput can always read the region from here.
     */
    EditText regionField;
    private EditText postalCodeField;
    private EditText countryField, timezoneField, industryField;
    /**
     * countrySelector shows the chosen country and opens the country picker; stateLabel shows the
     * picked state or province and opens the state picker.
     */
    TextView countrySelector, stateLabel;
    private TextView saveButton;
    private EditText websiteField;
    private View extraSection;
    private TableRow extraRow;

    /**
     * Seeded from Intent extras in onCreate, then overwritten from the text fields by
     * validateInput just before submit.
     */
    private String businessName;
    private String phoneNumber;
    private String address;
    private String city;
    private String region = "", postalCode;

    /**
     * Chosen country name as shown in the selector. It is compared case-insensitively against
     * "usa" and "canada" to choose between the state picker and the free-text region.
     */
    String country;
    /**
     * device_type string resource; when it equals "Except10InchTablet" ignoring case, the pickers
     * open NotesView for a result instead of a popup.
     */
    private String deviceType;
    private String website;

    /**
     * timezone holds a value from timezone_values. When timezoneMode is "manual" submit sends that
     * value; in any other mode (set to "auto" when extras are present) it sends
     * NoshUtils.getTimeZoneId() instead.
     */
    private String timezone, timezoneMode;
    private String defaultIndustry;
    /**
     * Industry value, not its label, taken from industry_values; the field shows the label at the
     * same index.
     */
    private String industryInfo;
    /**
     * Paired arrays: industryLabels.get(i) is the label for industryValues.get(i), and the
     * timezone pair works the same way. Both arrays of a pair must keep the same length and order.
     */
    private ArrayList industryValues, industryLabels;
    private ArrayList timezoneLabels, timezoneValues;

    /**
     * Number of marks the US phone watcher has added: 0 none, 1 "(", 2 ") ", 3 "-". The watcher
     * moves it up and down as the text grows and shrinks.
     */
    private int phoneFormatStep;

    /**
     * Copies every field's text into the members, then checks them in this order: name, phone,
     * address, city, region, postal code, country, then a phone format check when the country is
     * "US". The first failure shows a localized message, focuses that field with the cursor at its
     * end, and returns false. It returns true only when every check passes.
     */
    private boolean validateInput() {
        boolean isValid = false;

        businessName = businessNameField.getText().toString();
        phoneNumber = phoneField.getText().toString();
        address = addressField.getText().toString();
        city = cityField.getText().toString();
        region = regionField.getText().toString();
        postalCode = postalCodeField.getText().toString();
        // countryField is hidden in both layout branches of onCreate, so when it is empty the
        // country comes from the selector's text.
        country = countryField.getText().toString();
        if (country.isEmpty()) {
            country = countrySelector.getText().toString();
        }

        if(businessName == null || businessName.length() == 0) {
            // The template's "[label]" is replaced by the localized field name, so with the
            // defaults the message reads "Please enter business name".
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_business_name", "business name")), this);
            businessNameField.requestFocus();
            businessNameField.setSelection(businessNameField.getText().length());
        } else if(phoneNumber == null || phoneNumber.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("edit_party_phone", "phone")), this);
            phoneField.requestFocus();
            phoneField.setSelection(phoneField.getText().length());
        } else if(address == null || address.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_address", "address")), this);
            addressField.requestFocus();
            addressField.setSelection(addressField.getText().length());
        } else if(city == null || city.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_city", "city")), this);
            cityField.requestFocus();
            cityField.setSelection(cityField.getText().length());
        } else if(region == null || region.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_state", "state")), this);
            regionField.requestFocus();
            regionField.setSelection(regionField.getText().length());
        } else if(postalCode == null || postalCode.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_postal_code", "postal code")), this);
            postalCodeField.requestFocus();
            postalCodeField.setSelection(postalCodeField.getText().length());
        } else if(country == null || country.length() == 0) {
            NoshUtils.showMessage(localize("default_required_error", "Please enter [label]").replace("[label]", localize("place_country", "country")), this);
            countryField.requestFocus();
            countryField.setSelection(countryField.getText().length());
        } else if((phoneNumber == null || phoneNumber.length() == 0 || !NoshUtils.isValidPhone(phoneNumber)) && country.equalsIgnoreCase("US")) {
            NoshUtils.showMessage(localize("add_party_invalid_phone", "Invalide Phone"), this);
            phoneField.requestFocus();
            phoneField.setSelection(phoneField.getText().length());
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Builds the screen in a fixed order: the window feature before setContentView, the language
     * table before the title and hints, and the views found before listeners and values are set.
     * Extras from the caller prefill the form, hide the extra section and switch the time zone to
     * automatic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and its result decides whether
        // applyTitle can set the custom title bar.
        titleEnabled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LayoutIds.business_info);

        prefs = NoshListDatabaseHelper.getPreferences(this);
        try {
            // finalLanguageDownloaded selects the complete table over the temporary one. An empty
            // or malformed string throws, is caught, and leaves languageStrings as it was (null on
            // first load).
            if(prefs.getBoolean("finalLanguageDownloaded", false)) {
                languageStrings = new JSONObject(prefs.getString("frontlanguagejson", ""));
            } else {
                languageStrings = new JSONObject(prefs.getString("frontlanguagejsontemp", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyTitle();

        languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter below admits only these two actions, so the action is one of them.
                if(intent.getAction().equalsIgnoreCase("language_received")) {
                    try {
                        if(prefs.getBoolean("finalLanguageDownloaded", false)) {
                            languageStrings = new JSONObject(prefs.getString("frontlanguagejson", ""));
                        } else {
                            languageStrings = new JSONObject(prefs.getString("frontlanguagejsontemp", ""));
                        }
                        // Hints are reapplied so that a language table arriving after the screen
                        // opened takes effect without reopening it.
                        applyLocalizedLabels();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getAction().equalsIgnoreCase("close_activity")) {
                    finish();
                }
            }
        };


        IntentFilter filter = new IntentFilter();
        filter.addAction("language_received");
        filter.addAction("close_activity");

        // On API 33 and above the receiver is registered on the application context with
        // RECEIVER_NOT_EXPORTED, so other apps cannot send it these actions. onDestroy must
        // unregister it from that same context, because unregistering from another context throws.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), languageReceiver, filter, null,
                    null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(languageReceiver, filter);
        }



        businessNameField = findViewById(ResourceIds.business_name);
        phoneField = findViewById(ResourceIds.phone_number);
        addressField = findViewById(ResourceIds.address);
        cityField = findViewById(ResourceIds.city);
        regionField = findViewById(ResourceIds.state);
        stateLabel = findViewById(ResourceIds.state_label);
        postalCodeField =  findViewById(ResourceIds.postal_code);
        countryField = findViewById(ResourceIds.country);
        countrySelector = findViewById(ResourceIds.country_selector);
        saveButton = findViewById(ResourceIds.save_business);
        websiteField = findViewById(ResourceIds.website);
        industryField = findViewById(ResourceIds.industry_info);
        timezoneField = findViewById(ResourceIds.timezone);
        extraSection = findViewById(ResourceIds.extra_section);
        extraRow = findViewById(ResourceIds.extra_row);
        usStates = new ArrayList();
        canadaProvinces = new ArrayList();
        industryValues = new ArrayList();
        industryLabels = new ArrayList();
        timezoneLabels = new ArrayList();
        timezoneValues = new ArrayList();

        // Resource arrays replace the empty lists above. The industry, timezone and default-region
        // lookups below depend on these contents.
        industryValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.industry_values)));
        industryLabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.industry_labels)));
        usStates = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.us_states)));
        canadaProvinces = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.canada_provinces)));
        timezoneLabels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.timezone_labels)));
        timezoneValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.timezone_values)));

        setupListeners();

        deviceType = getResources().getString(StringIds.device_type);

        // Defaults for a screen opened without extras: an empty website and a manual time zone of
        // America/Los_Angeles.
        Bundle extras = getIntent().getExtras();
        industryInfo = "";
        defaultIndustry = "Restaurant & Food";
        website = "";
        timezoneMode = "manual";
        timezone= "America/Los_Angeles";

        // Extras prefill the form. Any missing key yields null, and the null checks below then
        // leave that field empty. Prefilled screens use the device time zone and hide the extra
        // section and row.
        if(extras != null)
        {
            businessName = extras.getString("name");
            phoneNumber = extras.getString("phone");
            city = extras.getString("city");
            postalCode = extras.getString("postal_code");
            address = extras.getString("address");
            region = extras.getString("region");
            country = extras.getString("country");
            industryInfo = extras.getString("industry_info");
            website = extras.getString("website");

            timezoneMode = "auto";

            extraSection.setVisibility(View.GONE);
            extraRow.setVisibility(View.GONE);
        }

        // Normalises industryInfo to a listed value: empty becomes "restaurant", and anything
        // absent from industry_values becomes "other". The label lookup further down therefore
        // needs "other" in that array.
        if(industryInfo == null || industryInfo.isEmpty()) {
            industryInfo = "restaurant";
        }

        if(industryValues.indexOf(industryInfo) < 0) {
            industryInfo = "other";
        }

        if(website != null) {
            websiteField.setText(website);
        }
        if(businessName != null) {
            businessNameField.setText(businessName);
        }
        if(phoneNumber != null) {
            phoneField.setText(phoneNumber);
        }
        if(city != null) {
            cityField.setText(city);
        }
        if(address != null) {
            // Only the text before the first comma is shown, so "A, B, C" becomes "A". The address
            // member stays as received until validateInput re-reads the field.
            addressField.setText(address.split(",")[0]);
        }
        if(postalCode != null) {
            postalCodeField.setText(postalCode);
        }
        // An empty or missing region falls back to the first US state in both the free-text field
        // and the label.
        if(region != null && !region.isEmpty()) {
            regionField.setText(region);
            stateLabel.setText(region);
        } else {
            regionField.setText((String) usStates.get(0));
            stateLabel.setText((String) usStates.get(0));
        }
        if(country != null) {
            countryField.setText(country);
        }

        String locale = "";

        // Country code of the device's first configured locale. getLocales() exists from API 24
        // (N); older versions use the deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else{
            locale = getResources().getConfiguration().locale.getCountry();
        }

        String isoValue = locale;
        String plan_name = "USA";

        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);

        // Finds the plan whose "iso" matches the locale code ignoring case. With no match, an
        // empty list or malformed JSON, plan_name stays "USA".
        try {
            JSONArray cntryList = new JSONArray( prefs.getString("international_data", ""));

            for(int i=0; i<cntryList.length();i++){
                JSONObject obj = cntryList.getJSONObject(i);
                if(obj.getString("iso").equalsIgnoreCase(isoValue)) {
                    plan_name = obj.getString("plan_name");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-USA plan: the region is free text, and the selector shows the prefilled country.
        // When no country was passed, it shows the plan name, which also becomes the country.
        if(!plan_name.equalsIgnoreCase("usa")) {
            regionField.setVisibility(View.VISIBLE);
            stateLabel.setVisibility(View.GONE);
            countryField.setVisibility(View.GONE);
            countrySelector.setVisibility(View.VISIBLE);
            countrySelector.setText(plan_name);
            if(country==null) {
                country = plan_name;
                countrySelector.setText(plan_name);
            } else {
                countrySelector.setText(country);
            }
            countrySelector.setOnClickListener(view -> showCountryPicker(view));

        } else {
            // USA plan: the region comes from the state picker, and the country is forced to
            // "USA", overriding any prefilled value.
            stateLabel.setVisibility(View.VISIBLE);
            regionField.setVisibility(View.GONE);
            country = "USA";
            stateLabel.setOnClickListener(view -> pickStateFromClick(view));
            countrySelector.setText("USA");
            countryField.setVisibility(View.GONE);
            countrySelector.setVisibility(View.VISIBLE);
            countrySelector.setOnClickListener(view -> showCountryPickerUsa(view));
        }

        if(industryField != null) {
            if( industryInfo != null) {
                industryField.setText((CharSequence) industryLabels.get(industryValues.indexOf(industryInfo)));
            }
            industryField.setOnClickListener(view -> showIndustryPicker(view));
        }

        if(timezoneField != null) {
            if(timezone!=null) {
                // Shows the label paired with the timezone value. The default
                // "America/Los_Angeles" must appear in timezone_values, because indexOf returns -1
                // otherwise and get(-1) throws.
                timezoneField.setText((CharSequence) timezoneLabels.get(timezoneValues.indexOf(timezone)));
            }
            timezoneField.setOnClickListener(view -> showTimezonePicker(view));
        }
        // Hints are applied last, once every view has been found.
        applyLocalizedLabels();
    }

    /**
     * Unregisters the receiver from the same context onCreate used (the application context on API
     * 33 and above), so the version test must match the one in onCreate.
     */
    @Override
    protected void onDestroy() {
        if(languageReceiver != null) {

            if (Build.VERSION.SDK_INT >= 33)
                getApplicationContext().unregisterReceiver(languageReceiver);
            else
                unregisterReceiver(languageReceiver);
        }


        super.onDestroy();
    }

    /**
     * Returns the string stored under label in the language table, or defaultValue when the table
     * is null or lacks the key. Any exception is caught and printed.
     */
    private String localize(String label, String defaultValue) {
        try {
            defaultValue = languageStrings.getString(label);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return defaultValue;
    }

    private void applyLocalizedLabels() {
        businessNameField.setHint(localize("place_business_name", "business name"));

        postalCodeField.setHint(localize("place_postal_code", "postal code"));
        phoneField.setHint(localize("edit_party_phone", "phone"));

        addressField.setHint(localize("place_address", "address"));
        cityField.setHint(localize("place_city", "city"));
        regionField.setHint(localize("place_state", "state"));
        saveButton.setText(localize("save_business", "Save Business"));
    }

    /**
     * Installs the custom title layout and its localized text. This works only if
     * requestWindowFeature succeeded before setContentView.
     */
    private void applyTitle() {
        if(titleEnabled) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.title_bar);
            TextView titleText = findViewById(ResourceIds.title_text);
            titleText.setText(localize("add_your_business", "Add Business"));
        }
    }

    /**
     * Handles NotesView results using the pickers' request codes: 3 country, 4 industry, 5 time
     * zone, 6 US state, 7 Canadian province. Each branch runs only for resultCode 1, and data is
     * then expected to carry the matching extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==3 && resultCode==1) {
            country = data.getStringExtra("country");
            countrySelector.setText(country);
            // Any country other than USA or Canada gets a cleared free-text region. Those two get
            // the state label preset to the first entry of their list, and a click on the label
            // reopens the state picker.
            if(!country.equalsIgnoreCase("usa") && !country.equalsIgnoreCase("canada")) {
                regionField.setVisibility(View.VISIBLE);
                stateLabel.setVisibility(View.GONE);
                stateLabel.setText("");
                regionField.setText("");
            } else {
                stateLabel.setVisibility(View.VISIBLE);
                regionField.setVisibility(View.GONE);
                if (country.equalsIgnoreCase("USA")) {
                    stateLabel.setText((String) usStates.get(0));
                    regionField.setText((String) usStates.get(0));
                } else {
                    stateLabel.setText((String) canadaProvinces.get(0));
                    regionField.setText((String) canadaProvinces.get(0));
                }

                stateLabel.setOnClickListener(view -> pickStateFromView(view));
            }
        }

        if(requestCode==4 && resultCode==1) {
            String industry_label = data.getStringExtra("industry_label");
            industryField.setText(industry_label);
            // The returned label is mapped back to its value through the label list's index; a
            // label missing from industry_labels would give index -1.
            industryInfo = (String) industryValues.get(industryLabels.indexOf(industry_label));
        }

        if(requestCode==5 && resultCode==1) {
            // String.valueOf followed by parseInt accepts the index whether the extra was stored
            // as a number or as text. The same index is used for both timezone lists.
            int time_zone_index = Integer.parseInt(String.valueOf(data.getExtras().get("timezone")));
            timezoneField.setText((CharSequence) timezoneLabels.get(time_zone_index));
            timezone = (String) timezoneValues.get(time_zone_index);
        }

        if(requestCode==6 && resultCode==1) {
            // State results set the region member directly, as well as both views.
            String state = data.getStringExtra("usa_state");
            regionField.setText(state);
            stateLabel.setText(state);
            region = state;
        }

        if(requestCode==7 && resultCode==1) {
            String state = data.getStringExtra("canada_state");
            regionField.setText(state);
            stateLabel.setText(state);
            region = state;
        }
    }

    /**
     * Wires up the save button, the US phone formatter and the phone field's Go key. It is called
     * once from onCreate after the views are found.
     */
    private void setupListeners() {
        saveButton.setOnClickListener(view -> submitBusiness(view));

        // Formats US numbers as "(xxx) xxx-xxxx" while they are typed
        phoneField.addTextChangedListener(new TextWatcher() {
            // Typing 5551234567 gives "(5" after the first digit (step 1), "(555) 1" at the fifth
            // character (step 2), and "(555) 123-4" at the tenth (step 3), ending as "(555)
            // 123-4567". Each setText re-enters this method, so the step is raised before setText
            // and the nested call finds no branch to run.
            @Override
            public void afterTextChanged(Editable s) {
                if(country==null || country.equalsIgnoreCase("us")) {
                    StringBuffer str = new StringBuffer(s.toString());

                    if(str.length()>9 && phoneFormatStep==2) {
                        if(str.charAt(9)!='-') {
                            str.insert(9, '-');
                        }
                        phoneFormatStep++;
                        phoneField.setText(str);
                        phoneField.setSelection(str.length());

                    } else if(str.length()>4 && phoneFormatStep==1) {
                        // Marks already present at these positions are not inserted a second time.
                        if(str.charAt(4)!=')') {
                            str.insert(4, ')');
                        }
                        if(str.charAt(5)!=' ') {
                            str.insert(5, ' ');
                        }
                        phoneFormatStep++;
                        phoneField.setText(str);
                        phoneField.setSelection(str.length());
                    } else if(str.length()>0 && phoneFormatStep==0) {
                        if(str.charAt(0)!='(') {
                            str.insert(0, '(');
                        }
                        phoneFormatStep++;
                        phoneField.setText(str);
                        phoneField.setSelection(str.length());
                    }
                    // Deleting back over a mark lowers the step, so the mark is reinserted on the
                    // next keystroke. For example, shortening "(555) 123-4" to "(555) 123" (length
                    // 9) moves step 3 back to 2.
                    if((str.length()<=9 && phoneFormatStep==3) || (str.length()<=5 && phoneFormatStep==2)) {
                        phoneFormatStep--;
                    }
                    // An emptied field restarts formatting from the opening parenthesis.
                    if(str.length()==0) {
                        phoneFormatStep=0;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go action toggles keyboard visibility. Returning false lets the default
                // editor action run as well.
                if(actionId==EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard, then picks a country through NotesView (request code 3) or a popup of
     * every plan name in international_data, sorted case-insensitively. The current selector text
     * is preselected. With a malformed list the popup is empty and index stays 0.
     */
    private void showCountryPicker(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if(deviceType.equalsIgnoreCase("Except10InchTablet")) {
            Intent i = new Intent(BusinessInfo.this, NotesView.class);
            i.putExtra("ManageActivityFor", "countries");
            this.startActivityForResult(i, 3);
        } else {
            String planList = prefs.getString("international_data", "");
            int index=0;
            ArrayList planItems = new ArrayList();
            try {
                JSONArray cntryList = new JSONArray(planList);

                for(int i=0; i<cntryList.length();i++){
                    JSONObject obj = cntryList.getJSONObject(i);
                    planItems.add(obj.getString("plan_name"));
                }
                Collections.sort(planItems, new CountryNameComparator(this));
                index = planItems.indexOf(countrySelector.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            OptionListAdapter adapter = new OptionListAdapter(this, planItems, index, "");
            ListPopup listPopup = ListPopup.create(this, LayoutIds.list_popup, 0, "");
            listPopup.listView.setAdapter(adapter);
            listPopup.configure("Select Country", 550, 0, false);
            listPopup.show(view);
            listPopup.setOnDismissListener(() ->  listPopup.dismiss());
            // Scrolls so the selected row sits three rows below the top, so index 10 scrolls to
            // row 7. Indexes 0 to 3, and -1 when the current country is not listed, leave the list
            // at the top.
            if(index > 3) {
                listPopup.listView.setSelection(index-3);
            }

            // The listener captures planItems, so each position indexes the same sorted list the
            // adapter shows.
            listPopup.listView.setOnItemClickListener((parent, listItemView, position, itemId) -> onCountrySelected(planItems, listPopup, parent, listItemView, position, itemId) );
        }
    }

    /**
     * Stores the tapped plan name as the country and switches the region input the same way
     * onActivityResult does for request code 3, then closes the popup.
     */
    private void onCountrySelected(ArrayList planItems, ListPopup listPopup, AdapterView<?> parent, View listItemView, int position, long itemId) {
        countrySelector.setText((String)planItems.get(position));
        country = (String)planItems.get(position);
        if(!country.equalsIgnoreCase("usa") && !country.equalsIgnoreCase("canada")) {
            regionField.setVisibility(View.VISIBLE);
            stateLabel.setVisibility(View.GONE);
            stateLabel.setText("");
            regionField.setText("");
        } else {
            stateLabel.setVisibility(View.VISIBLE);
            regionField.setVisibility(View.GONE);
            if (country.equalsIgnoreCase("USA")) {
                stateLabel.setText((String) usStates.get(0));
                regionField.setText((String) usStates.get(0));
            } else {
                stateLabel.setText((String) canadaProvinces.get(0));
                regionField.setText((String) canadaProvinces.get(0));
            }

            stateLabel.setOnClickListener(view3 -> pickStateFromOther(listItemView, view3));
        }
        listPopup.dismiss();
    }

    /**
     * Positions index usStates for USA and canadaProvinces otherwise, the same choice
     * showStatePicker made when building the adapter. Only the views change here; validateInput
     * later copies regionField into region.
     */
    private void onStateSelected(ListPopup listPopup, AdapterView<?> parent, View listItemView, int position, long itemId) {
        if(country.equalsIgnoreCase("USA")) {
            regionField.setText((String) usStates.get(position));
            stateLabel.setText((String) usStates.get(position));
        } else {
            regionField.setText((String) canadaProvinces.get(position));
            stateLabel.setText((String) canadaProvinces.get(position));
        }
        listPopup.dismiss();
    }

    /**
     * Checks the name's length and characters, runs validateInput, then builds the SignupView
     * intent from the validated members plus the website, time zone and plan_id. A name whose
     * first word matches one specific word gets a confirmation dialog instead of starting signup
     * directly.
     */
    private void submitBusiness(View view) {
        NoshUtils.disableViewBriefly(view);
        String location_name = businessNameField.getText().toString();
        // An empty name skips these checks and is reported by validateInput. The limit allows 26
        // characters and rejects 27.
        if(!location_name.isEmpty()) {
            if(location_name.length() > 26) {
                NoshUtils.showMessage("Please limit the length of the place name to 26 characters", BusinessInfo.this);
                return;
            } else if(!NoshUtils.isValidNameForPlan(this, location_name)){
                NoshUtils.showMessage("Please only use standard numbers, letters, and characters for text notifications", BusinessInfo.this);
                return;
            }
        }
        if(validateInput()) {
            // split(" ") on a name made only of spaces returns an empty array, which the length
            // check guards against.
            String[] bnames = businessName.split(" ");
            boolean isTarget = false;
            if(bnames.length > 0 && bnames[0].equals("Target")) {
                isTarget = true;
            }
            Intent i = new Intent(BusinessInfo.this, SignupView.class);
            i.putExtra("name", businessName);
            i.putExtra("phone_number", phoneNumber);
            i.putExtra("address", address);
            i.putExtra("city", city);
            i.putExtra("region", region);
            i.putExtra("postal_code", postalCode);
            i.putExtra("country", country);
            i.putExtra("industry_info", industryInfo);
            i.putExtra("website", websiteField.getText().toString());
            // Manual mode sends the picked zone; otherwise, on the prefilled path, it sends the id
            // returned by NoshUtils.getTimeZoneId().
            if(timezoneMode.equalsIgnoreCase("manual")) {
                i.putExtra("timezone", timezone);
            } else {
                String tz = NoshUtils.getTimeZoneId();
                i.putExtra("timezone", tz);
            }

            // Adds plan_id for the plan whose name equals the country ignoring case, and maps
            // "United States" to the "USA" plan. Later matches overwrite earlier ones because
            // putExtra replaces the key. A parse failure leaves plan_id out.
            try {
                String planList = prefs.getString("international_data", "");
                JSONArray cntryList = new JSONArray(planList);
                for(int x=0; x<cntryList.length(); x++) {
                    if(cntryList.getJSONObject(x).getString("plan_name").equalsIgnoreCase(country)) {
                        i.putExtra("plan_id", cntryList.getJSONObject(x).getString("plan_id"));
                    }

                    if(cntryList.getJSONObject(x).getString("plan_name").equalsIgnoreCase("USA") && country.equalsIgnoreCase("United States")) {
                        i.putExtra("plan_id", cntryList.getJSONObject(x).getString("plan_id"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(isTarget) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BusinessInfo.this);

                builder.setMessage("Please do not sign up an "+"additional account for a Target store, as it won’t work correctly. Ask your manager for the proper login method for your store." + "\r\n" + "Do you want to continue?");

                // The positive button, labeled with the "toggle_no" translation, goes to
                // LoginView. The negative one, labeled "toggle_yes", starts the prepared signup
                // intent.
                builder.setPositiveButton(NoshUtils.getTranslation("toggle_no", this), new LoginRedirectListener(this));
                builder.setNegativeButton(NoshUtils.fromHtml(NoshUtils.getTranslation("toggle_yes", this)), new ContinueSignupListener(this, i));

                builder.show();
            } else {
                startActivity(i);
            }
        }
    }

    /**
     * Package-visible and final so CountrySelectionListener can open it. USA uses the US list
     * (request code 6) and any other country uses the Canadian list (request code 7); the state
     * label is visible only for USA and Canada. The popup always preselects row 0.
     */
    final void showStatePicker(View view) {
        if(deviceType.equalsIgnoreCase("Except10InchTablet")) {
            if ( country.equalsIgnoreCase( "USA" ) ) {
                Intent i = new Intent( BusinessInfo.this, NotesView.class );
                i.putExtra( "ManageActivityFor", "usa_lists" );
                this.startActivityForResult( i, 6 );

            } else {
                Intent i = new Intent( BusinessInfo.this, NotesView.class );
                i.putExtra( "ManageActivityFor", "canada_lists" );
                this.startActivityForResult( i, 7 );
            }
        } else {
            OptionListAdapter adapter;
            if(country.equalsIgnoreCase("USA")) {
                adapter = new OptionListAdapter(this, usStates, 0, "");
            } else {
                adapter = new OptionListAdapter(this, canadaProvinces, 0, "");
            }

            ListPopup listPopup = ListPopup.create(this, LayoutIds.list_popup, 0, "");
            listPopup.listView.setAdapter(adapter);
            listPopup.configure("Select State", 425, 0, false);
            listPopup.show(view);
            listPopup.setOnDismissListener(() -> listPopup.dismiss());

            listPopup.listView.setOnItemClickListener((parent, listItemView, position, itemId) -> onStateSelected(listPopup, parent, listItemView, position, itemId));
        }
    }

    /**
     * Click handler for the state label in the USA layout: hides the keyboard, then opens the
     * state picker anchored at the label.
     */
    private void pickStateFromClick( View view ) {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showStatePicker(view);
    }

    /**
     * Hides the keyboard with the tapped label's window token and anchors the picker at that
     * label.
     */
    private void pickStateFromOther( View view2, View view3 ) {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view3.getWindowToken(), 0);
        showStatePicker(view3);
    }

    /**
     * Click handler set after a NotesView country result; it takes the same steps as
     * pickStateFromClick.
     */
    private void pickStateFromView( View view ) {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showStatePicker(view);
    }

    /**
     * Same flow as showCountryPicker, used by the USA layout. It differs only in its comparator,
     * its dismiss handler, and in handing the tap to CountrySelectionListener, which applies the
     * same region switching as onCountrySelected.
     */
    private void showCountryPickerUsa(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if(deviceType.equalsIgnoreCase("Except10InchTablet")) {
            Intent i = new Intent(BusinessInfo.this, NotesView.class);
            i.putExtra("ManageActivityFor", "countries");
            this.startActivityForResult(i, 3);
        } else {
            String planList = prefs.getString("international_data", "");
            int index=0;
            ArrayList planItems = new ArrayList();
            try {
                JSONArray cntryList = new JSONArray(planList);

                for(int i=0; i<cntryList.length();i++){
                    JSONObject obj = cntryList.getJSONObject(i);
                    planItems.add(obj.getString("plan_name"));
                }
                Collections.sort(planItems, new CountryNameOrderComparator(this));
                index = planItems.indexOf(countrySelector.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            OptionListAdapter adapter = new OptionListAdapter(this, planItems, index, "");
            ListPopup listPopup = ListPopup.create(this, LayoutIds.list_popup, 0, "");
            listPopup.listView.setAdapter(adapter);
            listPopup.configure("Select Country", 550, 0, false);
            listPopup.show(view);
            listPopup.setOnDismissListener(() -> dismissPicker(listPopup));
            if(index > 3) {
                listPopup.listView.setSelection(index-3);
            }
            listPopup.listView.setOnItemClickListener(new CountrySelectionListener(this, planItems, listPopup));
        }
    }

    /**
     * Static helper for the dismiss listener; it takes the popup as a parameter because it has no
     * instance.
     */
    private static void dismissPicker(ListPopup picker) {

        picker.dismiss();
    }

    /**
     * Opens NotesView with request code 4, or a popup of industry labels with row 0 preselected.
     * The selection is stored as the paired value, not the label.
     */
    private void showIndustryPicker(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if(deviceType.equalsIgnoreCase("Except10InchTablet")) {
            Intent i = new Intent(BusinessInfo.this, NotesView.class);
            i.putExtra("ManageActivityFor", "industry_info");
            this.startActivityForResult(i, 4);
        } else {
            OptionListAdapter adapter = new OptionListAdapter(this, industryLabels, 0, "");
            ListPopup listPopup = ListPopup.create(this, LayoutIds.list_popup, 0, "");
            listPopup.listView.setAdapter(adapter);
            listPopup.configure("Industry Info", 425, 0, false);
            listPopup.show(view);
            listPopup.setOnDismissListener(() -> listPopup.dismiss());

            listPopup.listView.setOnItemClickListener((parent, listItemView, position, itemId) -> onIndustrySelected(listPopup, parent, listItemView, position, itemId));
        }
    }

    /**
     * Shows the label and stores the value at the same position, so the two industry arrays must
     * stay aligned.
     */
    private void onIndustrySelected(ListPopup listPopup, AdapterView<?> parent, View listItemView, int position, long itemId) {
        industryField.setText((CharSequence) industryLabels.get(position));
        industryInfo = (String) industryValues.get(position);
        listPopup.dismiss();
    }

    /**
     * Opens NotesView with request code 5, or a popup of timezone labels that preselects the
     * current zone's index (-1 if timezone is not in timezone_values).
     */
    private void showTimezonePicker(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if(deviceType.equalsIgnoreCase("Except10InchTablet")) {
            Intent i = new Intent(BusinessInfo.this, NotesView.class);
            i.putExtra("ManageActivityFor", "timezone");
            this.startActivityForResult(i, 5);
        } else {
            int index = timezoneValues.indexOf(timezone);
            OptionListAdapter adapter = new OptionListAdapter(this, timezoneLabels, index, "");
            ListPopup listPopup = ListPopup.create(this, LayoutIds.list_popup, 0, "");
            listPopup.listView.setAdapter(adapter);
            listPopup.configure("Time Zone", 425, 0, false);
            listPopup.show(view);

            listPopup.setOnDismissListener(() -> listPopup.dismiss());

            listPopup.listView.setOnItemClickListener((tzParent, listItemView, position, itemId) -> onTimezoneSelected(listPopup, tzParent, listItemView, position, itemId));
        }
    }

    /**
     * Stores the label for display and the paired value for submit; timezone reaches the intent
     * only when timezoneMode is "manual".
     */
    private void onTimezoneSelected(ListPopup listPopup, AdapterView<?> tzParent, View listItemView, int position, long itemId) {
        timezoneField.setText((CharSequence) timezoneLabels.get(position));
        timezone = (String) timezoneValues.get(position);
        listPopup.dismiss();
    }
}
