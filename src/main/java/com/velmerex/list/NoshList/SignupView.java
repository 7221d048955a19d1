/*
 * Runs an account-creation screen. It reads email, password, confirmation and names, checks them,
 * adds place details from the launching intent's extras, and posts everything as form fields
 * through a Volley request queue. A successful reply marks the user as signed in, clears old local
 * data, saves user and place details to shared preferences, starts syncing and opens the main
 * screen; a failed reply shows a message. Hints and title text come from a translation JSON kept
 * in preferences, reloaded whenever a language broadcast arrives. The phone field adds punctuation
 * as the user types.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.StringRequest;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;

import app.waitlist2.AppPreferences;

import analytics.AppLogger;

import com.velmerex.list.NoshList.util.NoshUtils;

import network.RequestQueueHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;



public class SignupView extends Activity {

    // region Variables
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private TextView createAccountButton;
    private TextView termsText;
    private String email;
    private String password;
    private String confirmPassword;
    private String firstName;
    private String lastName;
    private ProgressDialog progressDialog;

    /**
     * Parsed translation table. It stays null if the stored text can't be parsed, and
     * getLocalizedString then falls back to its default strings.
     */
    private JSONObject languageJson;
    private BroadcastReceiver languageReceiver;
    private Context appContext;

    /**
     * Raw list of NameValue pairs, rebuilt by buildSignupParams on each submit. submitSignup then
     * adds and removes password entries on it. It is shadowed by the local HashMap of the same
     * name inside sendSignupRequest.
     */
    private List requestParams;
    private String phoneNumber;
    private String placeName;
    private String address;
    private String city;
    private String region;
    private String postalCode;
    private String country;
    private String industryInfo;
    private String timezone;
    private String planId;
    /**
     * Starts empty, but onCreate overwrites it from the extras whenever extras exist.
     * Bundle.getString gives null if the "website" key is absent.
     */
    private String website = "";

    /**
     * Counts the punctuation stages the phone watcher has applied, from 0 to 3: opening
     * parenthesis, then ") ", then the dash. It steps back down as the text is deleted.
     */
    private int phoneFormatStep;
    private SharedPreferences prefs;

    /**
     * Result of requestWindowFeature. The custom title layout may only be set when the window
     * granted the feature.
     */
    private boolean featureRequested;
    //endregion

    //region Private Methods

    private void submitSignup() {
        // Reads the fields into members, because the response listener reads firstName, lastName,
        // email and password again later, after the request returns.
        email = emailField.getText().toString().trim();
        email = email.split(" ")[0];
        password = passwordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();
        firstName = firstNameField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();
        // validateInput shows its own message and moves focus to the failing field, so nothing
        // else happens here when it returns false.
        if (validateInput() == true) {

            buildSignupParams();
            String maskedPassword = "";
            // Every character (except line terminators) becomes an asterisk, so the log shows the
            // password's length but not its content. For example, "secret1" becomes "*******".
            maskedPassword = password.replaceAll(".", "*");
            NameValue passwordNamevalue = new NameValue("password",maskedPassword);
            // The masked entry exists only for the log call below. It is removed right after,
            // before the real password and confirmation are appended.
            requestParams.add(passwordNamevalue);
            AppLogger.logInfo(appContext,"Signup API Call","AT:- Signing up with new account [" + maskedRequestParams() + "]" );
            requestParams.remove(passwordNamevalue);
            requestParams.add(new NameValue("password",password));
            // Sends the password value for the confirmation as well. By this point validateInput
            // has already checked that the two match.
            requestParams.add(new NameValue("password_confirmation", password));
            PostRequest request = new PostRequest(SignupView.this, requestParams, true, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/signup");
            // The request is only queued when a network is available. Otherwise an alert is shown
            // and no progress dialog is opened.
            boolean isInternetConnected = NoshUtils.isNetworkConnected(SignupView.this);
            if (isInternetConnected) {
                sendSignupRequest(request);
                // The dialog is created after the request is queued. It can't be cancelled, so
                // only the response or error listener in sendSignupRequest dismisses it.
                progressDialog = new ProgressDialog(request.getContext());
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", this), NoshUtils.getTranslation("no_network_connection_message", this), this);
            }
        }
    }

    /**
     * Copies the pending parameters for logging. It replaces only the values named secret_key and
     * clover_access_token with "***" and keeps every other pair as is. toString of the list gives
     * the text that gets logged.
     */
    private String maskedRequestParams() {
        List<NameValue> masked = new ArrayList<NameValue>();
        for (Object item : requestParams) {
            NameValue pair = (NameValue) item;
            String name = pair.getName();
            boolean sensitive = "secret_key".equals(name) || "clover_access_token".equals(name);
            masked.add(sensitive ? new NameValue(name, "***") : pair);
        }
        return masked.toString();
    }

    /**
     * Must run after setContentView, and only when featureRequested is true. Setting the custom
     * title without the feature being granted fails.
     */
    private void applyTitleStyle() {
        if (featureRequested) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
            TextView title = (TextView) findViewById(ResourceIds.customTitleText);
            title.setText(getLocalizedString("create_business_login", "Create Business Login"));
        }
    }

    /**
     * Called at the end of onCreate and again from the language receiver, so the hints and texts
     * update when a new translation arrives.
     */
    private void applyLocalizedStrings() {
        emailField.setHint(getLocalizedString("login_email", "Email"));
        passwordField.setHint(getLocalizedString("login_password", "Password"));
        firstNameField.setHint(getLocalizedString("user_first_name", "first name"));
        lastNameField.setHint(getLocalizedString("user_last_name", "last name"));
        confirmPasswordField.setHint(getLocalizedString("confirm_password", "confirm password"));
        createAccountButton.setText(getLocalizedString("action_create_account", "Create Account"));
        String termsConditionStrng = getLocalizedString("sign_up_terms", "By signing up, you agree to our Terms of Service.");
        termsText.setText(termsConditionStrng);
        // setPaintFlags replaces all paint flags with the underline flag alone, which makes the
        // terms text look like a link.
        termsText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Checks the fields in a fixed order: email, password length, password match, first name, last
     * name. Only the first failure is reported, with its field focused and the cursor at the end.
     * Returns true only when all five checks pass.
     */
    private boolean validateInput() {
        boolean adapterView = false;
        boolean validEmail = email != null && email.length() != 0 && NoshUtils.isValidEmail(email);
        // Six characters is the minimum. For example, "abcde" fails here and "abcdef" passes.
        boolean validPassword = password != null && password.length() >= 6;
        boolean passwordsMatch = password.equals(confirmPassword);
        boolean validFirstName = firstName != null && firstName.length() != 0;
        boolean validLastName = lastName != null && lastName.length() != 0;
        if (!validEmail) {
            String errorInvalidEmail = getLocalizedString("invalid_email", "Invalid Email");
            NoshUtils.showMessage(errorInvalidEmail, this);
            emailField.requestFocus();
            emailField.setSelection(emailField.getText().length());
        } else if (!validPassword) {
            String message = getLocalizedString("password_length_check", "Your password must be 6+ characters long.");
            NoshUtils.showMessage(message, this);
            passwordField.requestFocus();
            passwordField.setSelection(passwordField.getText().length());
        } else if (!passwordsMatch) {
            String message = getLocalizedString("password_match_check", "Password don't match");
            NoshUtils.showMessage(message, this);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setSelection(confirmPasswordField.getText().length());
        } else if (!validFirstName) {
            String firstNameString = getLocalizedString("user_first_name", "first name");
            // The shared "default_required_error" template holds a [label] placeholder. It is
            // filled with the localized field name, for example "Please enter first name".
            String message = getLocalizedString("default_required_error", "Please enter [label]").replace("[label]", firstNameString);
            NoshUtils.showMessage(message, this);
            firstNameField.requestFocus();
            firstNameField.setSelection(firstNameField.getText().length());
        } else if (!validLastName) {
            String lastNameString = getLocalizedString("user_last_name", "last name");
            String message = getLocalizedString("default_required_error", "Please enter [label]").replace("[label]", lastNameString);
            NoshUtils.showMessage(message, this);
            lastNameField.requestFocus();
            lastNameField.setSelection(lastNameField.getText().length());
        } else { adapterView = true; }

        return adapterView;
    }

    /**
     * Returns the translation for key, or defaultValue when languageJson is null or lacks the key.
     * Both cases throw inside the try and are only printed.
     */
    private String getLocalizedString(String key, String defaultValue) {
        String localizedString = defaultValue;
        try {
            localizedString = languageJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localizedString;
    }

    private void sendSignupRequest(PostRequest request) {

        // The parameter list becomes an array and then a map keyed by name. Pairs with a null name
        // are dropped, and for a repeated name the later value wins in the HashMap.
        List<NameValue> params = request != null ? request.getParameters() : null;
        NameValue[] paramsArray = new NameValue[params.size()];

        params.toArray(paramsArray);

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(appContext);
        // Read here but not used further in this method.
        boolean securitySettingEnabled = preferences.getBoolean("securityEnableSetting", false);

            //Get the url
            String url = "https://www.signup-host.example/" + request.getUrl();

            //Generate the parameters
            final HashMap<String, String> requestParams = new HashMap<String, String>();
            for (int index = 0; index < paramsArray.length; index++) {
                NameValue nameValuePair = paramsArray[index];
                if (nameValuePair.getName() != null) {
                    requestParams.put(nameValuePair.getName(), nameValuePair.getValue());
                }
            }

            // Volley calls this with the body as a string. It first closes the progress dialog and
            // then parses the JSON. A "status" of "0" is treated as success, and any other status
            // is handled through the "errors" array.
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        if (json.has("status")) {
                            final String status = json.getString("status");
                            if (status.equals("0")) {
                                // Marks the session as signed in before local tables are cleared.
                                // A SQLiteException during clearing is logged but does not stop
                                // the signup from finishing.
                                NoshUtils.setAuthenticated(SignupView.this, true);
                                try {
                                    NoshUtils.clearRequestTables(SignupView.this);
                                    NoshUtils.clearAllData(SignupView.this);
                                } catch (SQLiteException exception) {
                                    StringWriter sw = new StringWriter();
                                    exception.printStackTrace(new PrintWriter(sw));
                                    AppLogger.logError(SignupView.this,"SQLiteException","Details:- [ " + sw + " ]");
                                }

                                SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(SignupView.this);
                                SharedPreferences.Editor preferencesEditor = preferences.edit();

                                String userName = firstName + " " + lastName;
                                preferencesEditor.putString("userName", userName);

                                preferencesEditor.putString("email", email);
                                // Saves only the hashed form of the password. The plain value
                                // stays in the member field until the activity finishes.
                                preferencesEditor.putString("password", NoshUtils.hashPassword(password));

                                //setup place preferences
                                JSONObject placeObject = json.getJSONObject("place");
                                long placeId = 0;
                                String placeNameString = "";
                                boolean isPremium = false;
                                String addressString = "";
                                if (placeObject.has("id")) { placeId = placeObject.getLong("id"); }
                                if (placeObject.has("name")) { placeNameString = placeObject.getString("name"); }
                                if (placeObject.has("is_premium")) { isPremium = placeObject.getBoolean("is_premium"); }
                                // City, region and postal code are joined only when an address
                                // exists. For example, address "1 Main St", city "Springfield",
                                // region "IL" and postal code "62701" give "1 Main St,
                                // Springfield, IL 62701".
                                if (placeObject.has("address")) {
                                    addressString = placeObject.getString("address");
                                    if (placeObject.has("city")) {
                                        addressString += ", " + placeObject.getString("city");
                                    }
                                    if (placeObject.has("region")) {
                                        addressString += ", " + placeObject.getString("region");
                                    }
                                    if (placeObject.has("postal_code")) {
                                        addressString += " " + placeObject.getString("postal_code");
                                    }
                                }
                                // The place phone is saved only when present, not JSON null and
                                // not empty. Otherwise any value already stored under that key is
                                // left alone.
                                if (placeObject.has("phone_number") && !placeObject.isNull("phone_number")) {
                                    String placePhoneNumber = placeObject.getString("phone_number");
                                    if (!placePhoneNumber.isEmpty()) {
                                        preferencesEditor.putString("property_place_phone_number", placePhoneNumber);
                                    }
                                }

                                preferencesEditor.putString("placeAddress", addressString);
                                preferencesEditor.putLong("placeId", placeId);
                                preferencesEditor.putString("placeName", placeNameString);
                                preferencesEditor.putBoolean("isPremium", isPremium);

                                preferencesEditor.putBoolean("hasCompletedLogin", true);
                                preferencesEditor.putBoolean("hasPerformedLogout", false);

                                // Writes the user and place values synchronously, so background
                                // sync and the main screen read them right away.
                                boolean success = preferencesEditor.commit();
                                NoshUtils.startBackgroundSyncServices(SignupView.this);
                                NoshUtils.syncSettings(SignupView.this);
                                // Sent only within this app's package with the "close_activity"
                                // action, so other screens listening for it can close before the
                                // main screen opens.
                                Intent closeIntent = new Intent();
                                closeIntent.setPackage("com.velmerex.list.NoshList");
                                closeIntent.setAction("close_activity");
                                Context context = SignupView.this;
                                if (context != null) {
                                    context.sendBroadcast(closeIntent);
                                }
                                Intent mainScreenIntent = new Intent(SignupView.this, MainScreenView.class);
                                startActivity(mainScreenIntent);
                                SignupView.this.finish();
                                // A second edit after commit: it removes the remember-me flag and
                                // saves asynchronously with apply.
                                preferencesEditor.remove("isRememberMe");
                                preferencesEditor.apply();
                            } else {
                                // Only the first error string is examined. Two known phrasings map
                                // to localized messages, and any other text is shown as is in an
                                // alert with an empty title. An empty array makes getString(0)
                                // throw, which ends in the JSONException logger.
                                if (json.has("errors")) {
                                    JSONArray errors = json.getJSONArray("errors");
                                    if (errors.getString(0).equals("phone must be only numbers")) {
                                        NoshUtils.showAlert("Invalid phone number", "Please enter a valid US phone number, including area code.", SignupView.this);
                                    } else if (errors.getString(0).equals("e-mail conflict")) {
                                        String errorMessage = getLocalizedString("email_already_taken", "This email address already has a Queuely account.");
                                        NoshUtils.showMessage(errorMessage, SignupView.this);
                                    } else if (errors.getString(0).contains("User with this email address already exists in Nosh")) {
                                            String errorMessage = getLocalizedString("email_already_taken", "This email address already has a Queuely account.");
                                            NoshUtils.showMessage(errorMessage, SignupView.this);
                                    } else {
                                        NoshUtils.showAlert("", errors.getString(0), SignupView.this);
                                    }
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        StringWriter sw = new StringWriter();
                        exception.printStackTrace(new PrintWriter(sw));
                        AppLogger.logError(appContext,"JSONException","Details:- [ " + sw + " ]");
                    }
                }
            };

            Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismiss the non-cancelable progress dialog so the screen stays usable
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            };

            // Anonymous StringRequest that sends the map built above as form fields, adds app
            // headers, and reads the session cookie from the raw response.
            Request postRequest = new StringRequest( Request.Method.POST, url, responseListener, responseErrorListener) {

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    String value = response.headers.get("Set-Cookie");
                    if (value != null && value.length() > 0) {
                        String session[] = value.split(";");
                        String sessionId  = session[0].replace("RHSID00=","").replace("\"","");

                        SharedPreferences preferences = prefs;
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("", sessionId);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                //region Volley Request Overrides
                @Override
                public Map getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    try {
                        String appName = appContext.getResources().getString(StringIds.appName);
                        PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        String userAgent = appName + "/" + pInfo.versionName + " " + System.getProperty("http.agent");
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        params.put("User-agent", userAgent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                protected Map getParams() {
                    return requestParams;
                }
                //endregion
            };

            // Add the request to the RequestQueue.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(0, -1, 1.0F);
            postRequest.setRetryPolicy(retryPolicy);
            RequestQueueHolder.getInstance(appContext).add(postRequest);
    }

    /**
     * Builds the form fields in a fixed order: place fields from the intent extras, then email,
     * first name, the secret key and device fields. Fields that can be null are added anyway; a
     * null-named pair is the only kind dropped later.
     */
    private void buildSignupParams() {
        requestParams = new ArrayList();

        NameValue nameParam= new NameValue("place_name", placeName);
        requestParams.add(nameParam);

        NameValue phoneParam= new NameValue("phone_number", phoneNumber);
        requestParams.add(phoneParam);

        NameValue addressParam= new NameValue("address", address);
        requestParams.add(addressParam);

        NameValue cityParam= new NameValue("city", city);
        requestParams.add(cityParam);

        NameValue regionParam= new NameValue("region", region);
        requestParams.add(regionParam);

        NameValue postalCodeParam= new NameValue("postal_code", postalCode);
        requestParams.add(postalCodeParam);

        NameValue countryParam= new NameValue("country", country);
        requestParams.add(countryParam);

        NameValue industryInfoParam= new NameValue("industry_info", industryInfo);
        requestParams.add(industryInfoParam);

        NameValue websiteParam= new NameValue("website", website);
        requestParams.add(websiteParam);

        NameValue timezoneParam= new NameValue("timezone", timezone);
        requestParams.add(timezoneParam);

        // plan_id is sent only when the extras supplied a non-empty value.
        if (planId != null && !planId.isEmpty()){
            NameValue planParam= new NameValue("plan_id", planId);
            requestParams.add(planParam);
        }

        NameValue emailParam= new NameValue("email", email);
        requestParams.add(emailParam);

        NameValue firstNameParam= new NameValue("first_name", firstName);
        requestParams.add(firstNameParam);

        String secretKey = "YOUR_SECRET_KEY";

        requestParams.add(new NameValue("secret_key",secretKey));

        // An empty string when no device id is stored. In that case device_id is still sent empty,
        // but unique_device_id is left out below.
        String deviceToken = prefs.getString("new_device_id", "");
        requestParams.add(new NameValue("device_id", deviceToken));

        // Defaults to "4" when the preference is absent.
        String type = prefs.getString("notification_device_type", "4");
        requestParams.add(new NameValue("device_type", type));

        if (!deviceToken.isEmpty()) {
            requestParams.add(new NameValue("unique_device_id", deviceToken));
        }

        // The extra block is added only when this preference string is non-empty. It adds a second
        // secret_key, which collapses into the same map key when the map is built.
        if (!(prefs.getString("isCloverPremium", "").isEmpty())) {
            requestParams.add(new NameValue("clover_app_extra", "new_clover_app"));
            requestParams.add(new NameValue("clover_data", prefs.getString("isCloverPremium", "")));
            requestParams.add(new NameValue("clover_id", prefs.getString("cloverId", "")));
            requestParams.add(new NameValue("secret_key", secretKey));
            requestParams.add(new NameValue("clover_access_token", AppPreferences.getCloverAuthToken(appContext)));
        }
    }

    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application context is kept for preferences, logging and headers, since the request
        // callbacks may run after this activity is gone.
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        //custom title bar
        featureRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(LayoutIds.signupView);
        prefs = NoshListDatabaseHelper.getPreferences(SignupView.this);

        // The final translation is used once it has been downloaded; until then the temporary one
        // is used. A parse failure leaves languageJson null, so every text falls back to its
        // built-in default.
        try {
            if (prefs.getBoolean("finalLanguageDownloaded", false)) {
                languageJson = new JSONObject(prefs.getString("frontlanguagejson", ""));
            } else {
                languageJson = new JSONObject(prefs.getString("frontlanguagejsontemp", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyTitleStyle();
        // Reloads the translation from preferences the same way onCreate does, then reapplies the
        // hints and texts on each "language_received" broadcast.
        languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (prefs.getBoolean("finalLanguageDownloaded", false)) {
                        languageJson = new JSONObject(prefs.getString("frontlanguagejson", ""));
                    } else {
                        languageJson = new JSONObject(prefs.getString("frontlanguagejsontemp", ""));
                    }
                    applyLocalizedStrings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter languageFilter = new IntentFilter();
        languageFilter.addAction("language_received");
        // On API 33 and above the receiver is registered on the application context as not
        // exported. onDestroy must unregister it from the same context it was registered on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), languageReceiver, languageFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else{
            registerReceiver(languageReceiver, languageFilter);
        }

        createAccountButton = (TextView) findViewById(ResourceIds.createAccountButton);
        emailField = (EditText) findViewById(ResourceIds.emailField);
        passwordField = (EditText) findViewById(ResourceIds.passwordField);
        confirmPasswordField = (EditText) findViewById(ResourceIds.confirmPasswordField);
        firstNameField = (EditText) findViewById(ResourceIds.firstNameField);
        lastNameField = (EditText) findViewById(ResourceIds.lastNameField);
        phoneField = (EditText) findViewById(ResourceIds.phoneField);
        termsText = (TextView) findViewById(ResourceIds.termsText);

        // Place details come only from the extras of the launching intent. Without extras, they
        // stay null, and website stays as an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            placeName = extras.getString("name");
            phoneNumber = extras.getString("phone_number");
            address = extras.getString("address");
            city = extras.getString("city");
            region = extras.getString("region");
            postalCode = extras.getString("postal_code");
            country = extras.getString("country");
            industryInfo = extras.getString("industry_info");
            timezone = extras.getString("timezone");
            planId = extras.getString("plan_id");
            website = extras.getString("website");
        }

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                StringBuffer phoneBuffer = new StringBuffer(editable.toString());
                // Stage 3. Typing "(555) 1234" gives a length over 9, so a dash is inserted at
                // index 9, making "(555) 123-4".
                if (phoneBuffer.length() > 9 && phoneFormatStep == 2) {
                    if (phoneBuffer.charAt(9) != '-') {
                        phoneBuffer.insert(9, '-');
                    }
                    phoneFormatStep++;
                    phoneField.setText(phoneBuffer);
                    phoneField.setSelection(phoneBuffer.length());
                } else if (phoneBuffer.length() > 4 && phoneFormatStep == 1) {
                    if (phoneBuffer.charAt(4) != ')') {
                        phoneBuffer.insert(4, ')');
                    }
                    if (phoneBuffer.length() <= 5 || phoneBuffer.charAt(5) != ' ') {
                        phoneBuffer.insert(5, ' ');
                    }
                    phoneFormatStep++;
                    phoneField.setText(phoneBuffer);
                    phoneField.setSelection(phoneBuffer.length());
                } else if (phoneBuffer.length() > 0 && phoneFormatStep == 0) {
                    if (phoneBuffer.charAt(0) != '(') {
                        phoneBuffer.insert(0,'(');
                    }
                    phoneFormatStep++;
                    phoneField.setText(phoneBuffer);
                    phoneField.setSelection(phoneBuffer.length());
                }
                // When deleting drops the text back below a punctuation point, the step moves back
                // one. Typing forward again then re-inserts that punctuation.
                if ((phoneBuffer.length() <= 9 && phoneFormatStep == 3) || (phoneBuffer.length() <= 5 && phoneFormatStep == 2)) {
                    phoneFormatStep--;
                }
                // A cleared field resets the formatter, so the next character gets the opening
                // parenthesis again.
                if (phoneBuffer.length() == 0) {
                    phoneFormatStep = 0;
                }
            }
        });

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode,
                                          KeyEvent event) {
                // Only the keyboard's Go action submits. Returning false lets the editor continue
                // its default handling of the action.
                if (keyCode == EditorInfo.IME_ACTION_GO) {
                    submitSignup();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
                return false;
            }
        });


        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs first on every click, before the email domain check and any submit.
                NoshUtils.disableViewBriefly(v);
                // Warn before signing up a separate account for a chain store email domain
                final String enteredEmail = emailField.getText().toString().trim();
                // A case-sensitive substring check of the trimmed email against two listed
                // domains. Matching emails get a confirmation dialog before signup.
                final boolean isTargetEmail = !enteredEmail.isEmpty() && (enteredEmail.contains("@retailer.example") || enteredEmail.contains("@fieldagency.example"));

                if(isTargetEmail){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SignupView.this);
                    builder.setMessage("Please do not sign up an additional account for a Northmart store, as it won\u2019t work correctly. Ask your manager for the proper login method for your store.\r\n" + "Do you want to continue?");
                    // The button labeled with the "toggle_no" translation opens LoginView without
                    // finishing this screen. The one labeled "toggle_yes" goes on with
                    // submitSignup.
                    builder.setPositiveButton(NoshUtils.getTranslation("toggle_no", SignupView.this),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(SignupView.this, LoginView.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(NoshUtils.fromHtml(NoshUtils.getTranslation("toggle_yes", SignupView.this)),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            submitSignup();
                        }
                    });
                    builder.show();
                } else{
                    submitSignup();
                }

            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupView.this, TermsAndConditions.class);
                startActivity(intent);
            }
        });
        // Runs after every view is looked up, since it sets hints and text on those views.
        applyLocalizedStrings();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context used in onCreate for this API level. Unregistering
        // from the other context would throw IllegalArgumentException.
        if (languageReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(languageReceiver);
            } else{
                unregisterReceiver(languageReceiver);
            }
        }
        super.onDestroy();
    }


    //endregion
}
