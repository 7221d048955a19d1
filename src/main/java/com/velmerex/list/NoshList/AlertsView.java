/*
 * Shows the user's alerts as a list in a centered dialog window. onCreate sets the filter from the
 * launch extras and does the first load; later "check_alerts" broadcasts run the same refresh.
 * handleAlertClick marks one alert read in the local store and then posts a read report to the
 * server through the shared Volley queue. Leaving by system back, or any path that ends in
 * onDestroy, marks every alert read and unregisters the broadcast receiver from the same context
 * it was registered on.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.core.content.ContextCompat;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.adapters.AlertAdapter;

import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.UserAlertStore;

import app.waitlist2.AlertsHelper;

import analytics.AppLogger;

import network.RequestQueueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;

import com.velmerex.list.NoshList.util.NoshUtils;

public class AlertsView extends Activity {
    private AlertAdapter adapter;
    private Context context;
    private UserAlertStore alertStore;
    private ListView listView;
    /**
     * Raw list that the adapter is built over; after the first load it is refilled in place, so
     * this object must stay the one the adapter holds.
     */
    private ArrayList alerts;
    private SharedPreferences prefs;
    /**
     * Holds "all" when opened from the help view and is empty otherwise; any value other than
     * "all" selects only active alerts.
     */
    private String filter;
    private BroadcastReceiver alertReceiver;
    private LinearLayout container;

    /**
     * Reloads alerts for the current filter. On the first call the list comes straight from the
     * store. Later calls clear and refill the existing list instead of replacing it, because the
     * adapter was constructed on that object and would keep showing the old list otherwise.
     */
    private void refreshAlerts() {
        View emptyView;
        if (alerts != null) {
            alerts.clear();
            if (filter.equalsIgnoreCase("all")) {
                alerts.addAll(alertStore.getAllAlerts());
            } else {
                alerts.addAll(alertStore.getActiveAlerts());
            }
        } else {
            if (filter.equalsIgnoreCase("all")) {
                alerts = alertStore.getAllAlerts();
            } else {
                alerts = alertStore.getActiveAlerts();
            }
        }
        emptyView = (TextView) findViewById(ResourceIds.emptyAlertsText);
        // With zero alerts the empty-state text is shown; the list view stays attached either way.
        if (alerts.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is created once, on the first call; later calls only notify it of changed
        // contents, and it is attached to the list view on every call.
        if (adapter == null) {
            adapter = new AlertAdapter(alerts, context);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setAdapter(adapter);
    }

    /**
     * Does nothing when the layout has no container. Width always comes from dialogWidth. In
     * landscape only the height switches to the landscape dimension, so rotating changes the
     * height and leaves the width unchanged.
     */
    private void updateLayoutSize(int orientation) {
        int width;
        int height;
        FrameLayout.LayoutParams container_layout_params;

        if (container != null) {
            width = (int) getResources().getDimension(DimenIds.dialogWidth);
            height = (int) getResources().getDimension(DimenIds.dialogHeight);
            container_layout_params = new FrameLayout.LayoutParams(width, height);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) getResources().getDimension(DimenIds.dialogHeightLandscape);
                container_layout_params.height = height;
            }
            container.setLayoutParams(container_layout_params);
        }
    }

    /**
     * Copies the request's parameters into a form map and POSTs them to the fixed host plus the
     * request's relative URL. A response is only logged, and the error listener is empty, so
     * nothing here changes local state or retries on failure.
     */
    private void sendReadRequest(PostRequest postRequest) {
        List<NameValue> params;
        NameValue nameValues[];
        final SharedPreferences preferences;
        StringRequest req;
        final HashMap<String, String> postParams;
        int numParams;
        String serverUrl;

        if (postRequest != null) {
            params = postRequest.getParameters();
        } else {
            params = null;
        }
        numParams = params.size();
        nameValues = new NameValue[numParams];
        params.toArray(nameValues);

        preferences = NoshListDatabaseHelper.getPreferences(context);
        // Read but not used: the request always goes to the same host.
        preferences.getBoolean("securityEnableSetting", false);

        serverUrl = "https://www.server.example/" + postRequest.getUrl();

        postParams = new HashMap<String, String>();
        // A parameter name that appears twice keeps only its last value in the map.
        for (int i = 0; i < numParams; i++) {
            postParams.put(nameValues[i].getName(), nameValues[i].getValue());
        }

        req = new StringRequest(Request.Method.POST, serverUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        logResponse((String) response);
                    }

                    public void logResponse(String response) {
                        try {
                            Log.v("zkzccde", "Send Completed :" + response);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            // Volley encodes this map as the form body, which matches the form-urlencoded
            // Content-Type set in getHeaders.
            @Override
            protected Map getParams() {
                return postParams;
            }

            // User-agent is the app name, a slash, the version name, a space and the system
            // http.agent property. All three headers are put after the lookups, so if any lookup
            // throws, the returned map is empty.
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                String projectName = "";

                try {
                    projectName = context.getResources().getString(StringIds.appName) + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");

                    String cookieValue = preferences.getString("", "");

                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("User-agent", projectName);
                    headers.put("Cookie", "RHSID00=" + cookieValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return headers;
            }

        };

        // With a maximum of 0 retries the request is sent once and is not repeated on failure, so
        // the backoff multiplier has no effect.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        RequestQueueHolder.getInstance(context).add(req);

    }

    /**
     * Opens its own store instance rather than using the field; the effect is the same local read
     * mark.
     */
    public void storeAlertRead(String alertId) {
        UserAlertStore alertStore = new UserAlertStore(context);
        alertStore.markAsRead(alertId);
    }

    /**
     * Builds the read report from the stored place id, the alert id and the platform name. It
     * wraps the report in a PostRequest in preparing status with the next object id, sends it at
     * once and records an analytics event that includes the parameter list.
     */
    public void readAlert(String alertId, String platform) {
        PostRequestStore restPostRequestStore;
        PostRequest postRequest;
        List parameters;
        String urlString;

        urlString = "api/waitlist_read";

        restPostRequestStore = new PostRequestStore(this);
        parameters = new ArrayList();
        // placeId falls back to 0 when the preference was never stored, so the report then carries
        // "0".
        parameters.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0L))));
        parameters.add(new NameValue("secret_key", "YOUR_SECRET_KEY"));
        parameters.add(new NameValue("alert_id", alertId));
        parameters.add(new NameValue("os", platform));

        postRequest = new PostRequest(context, parameters, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), urlString);
        postRequest.setObjectId(restPostRequestStore.nextObjectId());
        postRequest.setRestaurantData(true);
        sendReadRequest(postRequest);

        AppLogger.logEvent(this, "Perform Rate It", "AT:- AlertView" + " [" + postRequest.getParameters() + "]");
    }

    /**
     * If starting the view intent throws, for example because no app handles the URL, the URL is
     * shown to the user as a message instead.
     */
    public void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            NoshUtils.showMessage(url, context);
        }

    }

    /**
     * The local read mark is written before the server report, so it holds even if the request
     * later fails.
     */
    public void handleAlertClick(String code) {
        String platform = AlertsHelper.getPlatformName(this);

        storeAlertRead(code);
        readAlert(code, platform);
    }

    /**
     * Leaving by system back counts as having seen every alert.
     */
    @Override
    public void onBackPressed() {
        UserAlertStore alertStore = new UserAlertStore(context);
        alertStore.markAllAsRead();
        super.onBackPressed();
    }

    /**
     * Resizes only when the tabletLayoutMode string is not "Except10InchTablet", compared ignoring
     * case.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String layoutPattern;

        layoutPattern = getResources().getString(StringIds.tabletLayoutMode);
        if (!layoutPattern.equalsIgnoreCase("Except10InchTablet")) {
            updateLayoutSize(newConfig.orientation);
        }
    }

    /**
     * Window gravity and the no-title feature are set before setContentView, because Android
     * requires window features to be requested before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent startIntent;
        Bundle extras;
        String pass_from;

        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams params = this.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close it, so it closes only through the back button
        // or system back.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.alertsView);

        context = this;
        container = (LinearLayout) findViewById(ResourceIds.alertsContainer);
        alertStore = new UserAlertStore(context);
        listView = (ListView) findViewById(ResourceIds.alertsList);
        prefs = NoshListDatabaseHelper.getPreferences(this);

        // The empty default means active alerts only, unless the extras say otherwise.
        filter = "";

        // getString returns null when pass_from is absent, which makes equalsIgnoreCase throw; the
        // catch then keeps the default filter.
        try {
            startIntent = getIntent();
            extras = startIntent.getExtras();
            if (extras != null) {
                pass_from = extras.getString("pass_from");
                if (pass_from.equalsIgnoreCase("help_view")) {
                    filter = "all";
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The label falls back to "Back" when the translation is empty. This button calls finish()
        // and does not go through onBackPressed, so in that case the mark-all-read step happens
        // only in onDestroy.
        TextView backView = (TextView) findViewById(ResourceIds.backButton);
        if(backView != null){
            String backText = NoshUtils.getTranslation("action_back", context);
            if(backText.isEmpty())
                backText = "Back";
            backView.setText(backText);
            backView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    finish();
                }
            });
        }

        // The first load runs before the receiver is registered, so the list is filled even if no
        // broadcast ever arrives.
        refreshAlerts();

        // Registered without a handler, so each "check_alerts" broadcast runs refreshAlerts on the
        // main thread.
        alertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAlerts();
            }

        };

        // On Android 13 and later the receiver is registered on the application context as not
        // exported, so broadcasts from other apps do not reach it; onDestroy unregisters it from
        // that same context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), alertReceiver, new IntentFilter("check_alerts"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alertReceiver, new IntentFilter("check_alerts"));
        }



    }

    /**
     * Repeats the mark-all-read step, which covers exits through the back button's finish().
     * Unregistering must use the context that registered the receiver, or Android throws
     * IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        UserAlertStore alertStore = new UserAlertStore(context);
        alertStore.markAllAsRead();
        if (alertReceiver != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(alertReceiver);
            } else {
                unregisterReceiver(alertReceiver);
            }
        }

        super.onDestroy();
    }
}
