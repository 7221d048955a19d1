/*
 * Signs a user in by POSTing form parameters to the server's api/login path with Volley, then
 * applies the result to shared preferences, local data and the screen. startLogin (or
 * startLoginWithFlag, which first records the remember-me choice) keeps the credentials in fields
 * and builds the parameter list. It logs a masked copy and, if the device is online, wraps the
 * real values in a PostRequest and passes it to sendLogin. sendLogin copies the parameters into
 * the params map that getParams later returns, and queues the request with success, error and
 * cookie handlers. The email, password, rememberMe and params fields are read later by those
 * callbacks, so a second startLogin before the first response arrives replaces the values the
 * first handler uses.
 */
package app.waitlist;

import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.MainScreenView;
import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.CommonListApp;
import com.velmerex.list.NoshList.util.NoshUtils;

import analytics.AppLogger;
import app.resources.StringIds;
import app.waitlist2.AppPreferences;
import network.RequestQueueHolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginSession {
    private String email;
    private String password;
    private SharedPreferences prefs;
    private Context context;
    private String lastEmail;
    private String lastPassword;
    /**
     * Passed to handlePlaceResponse on success; it stays false, or keeps its previous value, when
     * startLogin is called directly instead of startLoginWithFlag.
     */
    private boolean rememberMe;
    /**
     * Holds the login parameters; startLogin builds it first with masked values for logging, then
     * swaps the real ones in before sending.
     */
    private List formParams;
    private String requestTag;
    /**
     * Filled by sendLogin and returned by the request's getParams override, which Volley
     * form-encodes into the POST body.
     */
    private Map<String, String> params;
    private String cloverId;
    private Context appContext;

    /**
     * The activity context decides which UI path runs later, through the instanceof LoginView and
     * MainScreenView checks, and is also the source of the preferences.
     */
    public LoginSession(Context aContext, Context applicationContext) {
        this.context = aContext;
        this.lastEmail = "";
        this.lastPassword = "";
        this.prefs = NoshListDatabaseHelper.getPreferences(context);
        this.appContext = applicationContext;
    }

    /**
     * Only the URL and the parameter list of the PostRequest are used; the request itself is not
     * stored or queued through any store, so the login is sent exactly once through Volley's
     * queue.
     */
    private void sendLogin(final PostRequest request) {
        final Context cntx = this.context;

        List<NameValue> params = null;
        if (request != null) {
            params = request.getParameters();
            AppLogger.logInfo(cntx, request.getUrl(), "AT:- Executing Login in Volley");
        }

        int count = params.size();
        NameValue[] nameValues = new NameValue[count];
        params.toArray(nameValues);

        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(context);
        preferences.getBoolean("securityEnableSetting", false);

        requestTag = request.getUrl();
        // The request's relative path, "api/login" when called from startLogin, is appended to the
        // fixed service host to form the full endpoint.
        String requestUrl = "https://www.service.example/" + request.getUrl();

        this.params = new HashMap<String, String>();

        // A HashMap keeps one value per name, so if the list held two entries with the same name
        // the later one would win; startLogin removes the masked password before adding the real
        // one, so only one "password" entry reaches this loop.
        for (int i = 0; i < count; i++) {
            this.params.put(nameValues[i].getName().toString(), nameValues[i].getValue().toString());
        }

        // Volley delivers both listeners on the main thread by default, so the preference writes,
        // dialogs and broadcasts below run on the UI thread.
        Request postRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLogin(response); // The type of response is String if it is string and is Json.

            }

            // The body must be a JSON object with an integer "status"; 0 is treated as success and
            // any other value as a rejected login. If "status" is missing or null, neither branch
            // runs and nothing changes.
            public void handleLogin(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    if (resultObj.has("status") && !resultObj.isNull("status")) {
                        int status = resultObj.getInt("status");
                        if (status == 0) {

                            NoshUtils.enabled = false;
                            CommonListApp.onLoginSucceeded();
                            NoshUtils.setAuthenticated(context, true);
                            NoshUtils.resetResourceTaken(context);
                            // The previous email is read before the editor below overwrites it,
                            // because the account-switch check at the next step needs the old
                            // value.
                            String cachedUsername = prefs.getString("email", "");

                            // Starts a download of the English localization JSON for the app's
                            // base URL, so that text from localizedText can use the downloaded
                            // file later.
                            ServerSyncManager syncTaker = new ServerSyncManager(context);
                            syncTaker.setType("languagefront");
                            syncTaker.setUrl("https://storage.googleapis.com/" + AppConstants.appBaseUrl + "/" + "settings-localizable.en.json");
                            syncTaker.sendRequest();

                            if (!email.equalsIgnoreCase(cachedUsername)) {
                                try {
                                    NoshUtils.clearAllPreferences(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    NoshUtils.clearRequestTables(context);
                                    NoshUtils.clearAllData(context);
                                } catch (SQLiteException e) {
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    AppLogger.logError(context, "SQLiteException", "Details:- [ " + errors + " ]");
                                    String message = e.getMessage();
                                }
                            }

                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("email", email);
                            // Only the hashed form of the password is persisted; the plain text is
                            // kept in the field and was sent in the request.
                            editor.putString("password", NoshUtils.hashPassword(password));
                            NoshUtils.handlePlaceResponse(context, resultObj, true, rememberMe);
                            editor.putBoolean("hasCompletedLogin", true);
                            editor.putBoolean("hasPerformedLogout", false);
                            // user_type defaults to an empty string, so isLimitedUser is true only
                            // for exactly "limited_user" and false for a missing value.
                            String userType = resultObj.optString("user_type", "");
                            if (resultObj.has("prepaid_balance") && !resultObj.isNull("prepaid_balance")) {
                                // The JSON double is narrowed to float for storage, so very
                                // precise balances may lose digits.
                                editor.putFloat("prepaid_balance", (float) resultObj.getDouble("prepaid_balance"));
                            }
                            if (resultObj.has("phone_number") && !resultObj.isNull("phone_number")) {
                                editor.putString("property_place_phone_number", resultObj.getString("phone_number"));
                            }
                            if (userType.equals("limited_user")) {
                                editor.putBoolean("isLimitedUser", true);
                            } else {
                                editor.putBoolean("isLimitedUser", false);
                            }
                            if (!TextUtils.isEmpty(cloverId)) {
                                editor.putString("clover_id", cloverId);
                            }
                            // commit writes synchronously, so the new credentials and flags are
                            // already stored when the sync calls below start.
                            editor.commit();

                            if (CommonListApp.isSyncAllowed()) {

                                NoshUtils.syncQuickNotes(context);
                                NoshUtils.syncSettings(context);
                                Boolean premiumEnabled = prefs.getBoolean("isPremium", false);
                                Boolean isPremiumWaitlistPlus = prefs.getBoolean("is_pro", false);
                                // isPremium syncs table numbers, and is_pro syncs table numbers
                                // and resource statuses; when both flags are true,
                                // syncTableNumbers is called twice.
                                if (premiumEnabled) {
                                    NoshUtils.syncTableNumbers(context);
                                }
                                if (isPremiumWaitlistPlus) {
                                    NoshUtils.syncTableNumbers(context);
                                    NoshUtils.syncResourceStatuses(context);
                                }
                            }


                            if (CommonListApp.isLoginSyncPending()) {

                                // The pending flag is cleared before the services start, so a
                                // later successful login does not start them again.
                                CommonListApp.setLoginSyncPending(false);
                                NoshUtils.startBackgroundSyncServices(context);
                            }


                        } else {
                            if (resultObj.has("errors") && !resultObj.isNull("errors")) {
                                resultObj.getJSONArray("errors");
                            }
                            try {
                                // On a rejected login every row of the POSTREQUEST table is
                                // deleted. The login screen then shows its sign-in error, while
                                // the main screen is told through a "login_failure" broadcast.
                                NoshListDatabaseHelper.getDatabase(context).execSQL("DELETE from POSTREQUEST");
                                if (context instanceof LoginView) {
                                    LoginView dialogMainView = ((LoginView) context);
                                    if (dialogMainView != null) {
                                        dialogMainView.showSignInError();
                                    }
                                } else if (context instanceof MainScreenView) {
                                    NoshUtils.sendBroadcastAction(context, "login_failure");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                StringWriter errors = new StringWriter();
                                e.printStackTrace(new PrintWriter(errors));
                                AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
                            }
                        }
                    }
                } catch (Throwable tx) {
                    tx.printStackTrace();
                    StringWriter errors = new StringWriter();
                    tx.printStackTrace(new PrintWriter(errors));
                    AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
                    if (context instanceof LoginView) {
                        LoginView dialogMainView = ((LoginView) context);
                        if (dialogMainView.progressDialog != null && dialogMainView.progressDialog.isShowing()) {
                            dialogMainView.progressDialog.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    CommonListApp.setLoginSyncPending(false);
                    if (context instanceof LoginView) {
                        LoginView dialogMainView = ((LoginView) context);
                        if (dialogMainView != null) {
                            NetworkResponse loginResponse = error.networkResponse;
                            if (loginResponse != null && loginResponse.statusCode == 403) {
                                NoshUtils.showMessage(localizedText("sign_in_error", "Can't sign in. The email or password you entered is invalid."), context);
                            } else {
                                NoshUtils.showAlert(localizedText("no_network_connection", "No Network Connection"), localizedText("no_network_connection_message", "Please check your connection and try again"), context);
                            }
                            if (dialogMainView.progressDialog != null && dialogMainView.progressDialog.isShowing()) {
                                dialogMainView.progressDialog.dismiss();
                            }
                        }
                    } else {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            int statusCode = networkResponse.statusCode;
                            if (statusCode != 500 && statusCode == 403) {
                                NoshUtils.showMessage(localizedText("sign_in_error", "Can't sign in. The email or password you entered is invalid."), context);
                                resetSession();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // Runs on Volley's worker thread before the listener. The part of Set-Cookie up to
                // the first ";" is kept and the "RHSID00=" prefix and quotes are stripped, so
                // RHSID00="abc"; Path=/ is stored as abc.
                Map<String, String> responseHeaders = response.headers;
                String rawCookies = responseHeaders.get("Set-Cookie");

                if (rawCookies != null && rawCookies.length() > 0) {

                    String[] splitCookie = rawCookies.split(";");
                    String cookie = splitCookie[0].replace("RHSID00=", "").replace("\"", "");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("", cookie);
                    editor.commit();
                }

                // The parent class turns the body bytes into the String that reaches onResponse.
                return super.parseNetworkResponse(response);
            }

            @Override

            public Map<String, String> getHeaders() {
                // This is for Headers If You Needed
                String userAgent;
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // The user agent is the app name, a slash, the installed version name, a
                    // space, then the system http.agent value. If the package lookup throws, the
                    // empty map is returned, so neither the user agent nor the content type header
                    // is sent.
                    String userAgentString = context.getResources().getString(StringIds.app_name) + "/" +
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                            + " " + System.getProperty("http.agent");
                    userAgent = userAgentString;
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("User-agent", userAgent);
                } catch (Exception e) {

                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting params to login url
                return LoginSession.this.params;
            }
        };

        // The property is process-wide, so it turns off HTTP keep-alive for every
        // HttpURLConnection in the app, not just this request.
        System.setProperty("http.keepAlive", "false");

        // A 10000 ms timeout with one retry and a backoff multiplier of 1.0 gives a first attempt
        // of 10 s and a retry of 10000 + 10000 × 1.0 = 20 s, so the POST may reach the server
        // twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        RequestQueueHolder.getInstance(context).addToRequestQueue(postRequest);
    }

    /**
     * Called after a 403 outside the login screen. It logs out and clears the pending request
     * tables. Local data is wiped only if either sync cursor is non-empty, meaning a sync has
     * already stored data. It then closes the main screen by broadcast and opens the login screen.
     */
    private void resetSession() {
        final Context cntx = context;
        NoshUtils.logout(cntx);
        NoshUtils.clearRequestTables(cntx);
        String left_position = prefs.getString("SyncPartiesCursor", "");
        String right_position = prefs.getString("syncPartyRequestCursor", "");
        if (left_position.length() > 0 || right_position.length() > 0) {
            NoshUtils.clearAllData(cntx);
        }
        Intent dashboardActivityIntent = new Intent(cntx, LoginView.class);
        // Started from the application context, so it needs its own task
        dashboardActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NoshUtils.sendBroadcastAction(cntx, "finish_main_screen");
        cntx.getApplicationContext().startActivity(dashboardActivityIntent);
    }

    /**
     * Uses the downloaded language JSON when "finalLanguageDownloaded" is true and the temporary
     * copy otherwise. Any failure, such as an empty or invalid stored string or a missing key,
     * returns defaultString unchanged.
     */
    private String localizedText(String key, String defaultString) {
        String localizedString = defaultString;
        try {
            boolean isLocalizedFileExist = prefs.getBoolean("finalLanguageDownloaded", false);
            JSONObject jsonObject = null;
            if (isLocalizedFileExist) {
                final String JSON = prefs.getString("frontlanguagejson", "");
                jsonObject = new JSONObject(JSON);
            } else {
                final String JSON = prefs.getString("frontlanguagejsontemp", "");
                jsonObject = new JSONObject(JSON);
            }
            localizedString = (jsonObject.getString(key));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return localizedString;
    }

    public void startLogin(String email, String password) {
        this.email = email;
        this.password = password;
        formParams = new ArrayList();

        formParams.add(new NameValue("email", email));
        // replaceAll takes a regex, so every character except line terminators becomes "*"; for
        // example "abc1" is logged as "****".
        String hiddenPassword = password.replaceAll(".", "*");
        NameValue nv_1 = new NameValue("password", hiddenPassword);
        formParams.add(nv_1);

        String new_device = prefs.getString("new_device_id", "");
        // Unless a value is stored, "4" is sent as the device type. The two device-id fields are
        // sent only when a device id has been saved.
        String device_type = prefs.getString("notification_device_type", "4");
        formParams.add(new NameValue("device_type", device_type));
        if (!new_device.isEmpty()) {
            formParams.add(new NameValue("unique_device_id", new_device));
            formParams.add(new NameValue("device_id", new_device));
        }
        String isCloverPremium = prefs.getString("isCloverPremium", "");
        String cloverAccessToken = null;
        NameValue hiddenToken = null;
        // The extra clover parameters are added only when the stored "isCloverPremium" string is
        // non-empty.
        if (!isCloverPremium.isEmpty()) {
            formParams.add(new NameValue("clover_app_extra", "new_clover_app"));
            formParams.add(new NameValue("clover_data", isCloverPremium));
            formParams.add(new NameValue("clover_id", prefs.getString("cloverId", "")));
            formParams.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
            cloverAccessToken = AppPreferences.getCloverAuthToken(context);
            // The access token is masked in the log like the password
            hiddenToken = new NameValue("clover_access_token", "*****");
            formParams.add(hiddenToken);
        }

        // The log text is taken here, while the list still holds the masked password and token, so
        // the real values never reach AppLogger.
        String formParamsLog = formParams.toString();

        AppLogger.logInfo(context, "Login API Call", "AT:- Login call on starting/restarting App [" + formParamsLog + "]");

        // ArrayList.remove(Object) drops the exact masked entry added above, and the real value is
        // appended. Order does not matter because sendLogin turns the list into a map.
        formParams.remove(nv_1);
        formParams.add(new NameValue("password", password));
        if (hiddenToken != null) {
            formParams.remove(hiddenToken);
            formParams.add(new NameValue("clover_access_token", cloverAccessToken));
        }

        // Offline, the alert is shown only on the login screen; from any other context the login
        // silently does not happen.
        if (NoshUtils.isNetworkConnected(context)) {
            try {
                if (context instanceof LoginView) {
                    LoginView dialogMainView = ((LoginView) context);
                    if (dialogMainView != null) {
                        // The dialog cannot be cancelled by the user, so it stays until an error
                        // or exception path in sendLogin's callbacks dismisses it.
                        dialogMainView.progressDialog = new ProgressDialog(context);
                        dialogMainView.progressDialog.setMessage("Loading...");
                        dialogMainView.progressDialog.setCancelable(false);
                        dialogMainView.progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));

                AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
            }
            final PostRequest request = new PostRequest(context, formParams, true, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/login");
            sendLogin(request);
        } else {
            try {
                if (context instanceof LoginView) {
                    LoginView dialogMainView = ((LoginView) context);
                    if (dialogMainView != null) {
                        NoshUtils.showAlert(localizedText("no_network_connection", "No Network Connection"), localizedText("no_network_connection_message", "Please check your connection and try again1."), context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));

                AppLogger.logError(context, "Exception", "Details:- [ " + errors + " ]");
            }
        }
    }

    /**
     * The flag must be set before startLogin, because the success handler reads it only when the
     * response arrives.
     */
    public void startLoginWithFlag(String email, String password, boolean rememberMe) {
        this.rememberMe = rememberMe;
        startLogin(email, password);
    }
}
