/*
 * Shows a dialog-style screen listing one business-hours summary per weekday, a toggle for greying
 * out non-business hours and, for platinum accounts, an entry to the duration-rules settings.
 * onCreate loads the summaries from BusinessHoursRepository into the items list that
 * WeekdayAdapter displays, and tapping a row opens BusinessHoursDetails for that position. A
 * broadcast receiver listening for "data_received_from_server" reloads the same list and refreshes
 * the duration-rules label. The receiver registration in onCreate and its removal in onDestroy
 * must therefore stay paired.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.WeekdayAdapter;

import java.util.ArrayList;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.CustomerContact;
import app.waitlist.DurationRuleStore;

public class BusinessHours extends Activity {
    private Context context;
    /**
     * Raw list of summaries whose positions match the weekday rows; openDayDetails casts each
     * entry to String, so every entry must be a String.
     */
    private ArrayList items;
    private WeekdayAdapter adapter;
    private BroadcastReceiver durationRulesReceiver;
    private SharedPreferences preferences;
    private boolean durationRulesEnabled;

    /**
     * Re-reads the enabled flag from preferences on each call, so the label reflects the latest
     * stored value whenever onCreate or the receiver calls it.
     */
    private void updateDurationRulesLabel() {
        durationRulesEnabled = preferences.getBoolean("is_duration_rules_enabled", false);
        TextView durationRulesStatus = findViewById(ResourceIds.durationRulesStatus);
        TextView durationStatusValue = findViewById(ResourceIds.durationRulesDefaultRule);
        if (durationRulesEnabled) {
            // Show status if enabled
            durationRulesStatus.setVisibility(View.VISIBLE);
            durationStatusValue.setVisibility(View.VISIBLE);

            // Set the status text
            String onText = NoshUtils.getTranslation("toggle_on", context);
            // An empty translation falls back to literal text; for example, a missing "toggle_on"
            // entry shows "ON".
            durationRulesStatus.setText(onText.isEmpty() ? "ON" : onText);

            // Get default rule info
            DurationRuleStore ruleStore = new DurationRuleStore(context);
            String defaultRuleId = ruleStore.getDefaultRuleId();

            // When no default rule id is stored or the lookup returns null, the value view stays
            // visible but keeps whatever text it already had.
            if (defaultRuleId != null && !defaultRuleId.isEmpty()) {
                CustomerContact rule = ruleStore.getDurationRule(defaultRuleId);
                if (rule != null) {
                    // Show default rule
                    String defaultText = "Default Rule: " + rule.getEmail();
                    durationStatusValue.setText(defaultText);
                }
            }
        } else {
            // Hide status if disabled
            durationRulesStatus.setVisibility(View.GONE);
            durationStatusValue.setVisibility(View.GONE);
        }
    }

    private void onBusinessHoursClick(View view) {
        NoshUtils.disableViewBriefly(view);
        // Title and message both come from label lookups and are shown as a plain alert; nothing
        // is stored.
        String title = NoshUtils.getAssignmentLabelFormatted("business_hours", this);
        String message = NoshUtils.getAssignmentLabelFormatted("grey_out_non_business_hours_info", this);
        NoshUtils.showAlert(title, message, this);
    }

    /**
     * Stores the toggle state under "business_timings"; the int only selects a branch, so the
     * saved boolean always equals isChecked, written asynchronously by apply().
     */
    private static void saveBusinessTimings(SharedPreferences preferences, CompoundButton buttonView, boolean isChecked) {
        int isChecked1 = isChecked ? 1 : 0;
        if (isChecked1 == 1) {
            preferences.edit().putBoolean("business_timings", true).apply();
        } else {
            preferences.edit().putBoolean("business_timings", false).apply();
        }
    }

    /**
     * The list position is sent as the "day" extra and the matching summary as "value"; for
     * example, tapping the first row sends day 0 and items.get(0).
     */
    private void openDayDetails(AdapterView parent, View itemView, int position, long id) {
        Intent intent = new Intent(this, BusinessHoursDetails.class);
        intent.putExtra("day", position);
        intent.putExtra("value", (String)(items.get(position)));
        startActivity(intent);
    }

    private void openDurationRules(View view) {
        NoshUtils.disableViewBriefly(view);
        Intent intent = new Intent(context, DurationRulesSettings.class);
        startActivity(intent);
    }

    private void setupTextLabels() {
        ArrayList fields = new ArrayList();
        fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "business_hours"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.greyOutNonBusinessHoursLabel), "grey_out_non_business_hours"));
        NoshUtils.applyLanguageToViews(fields, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Centering the window and dropping the title give the activity its dialog look, and
        // setFinishOnTouchOutside(false) keeps a touch outside the window from closing it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.businessHours);
        context = this;

        preferences = NoshListDatabaseHelper.getPreferences(BusinessHours.this);
        BusinessHoursRepository store = new BusinessHoursRepository(context);
        items = store.getBusinessHourSummaries();

        adapter = new WeekdayAdapter(context, items);
        ListView weekdaysList = findViewById(ResourceIds.weekdaysList);

        TextView businessHoursLink = findViewById(ResourceIds.businessHoursInfo);
        businessHoursLink.setOnClickListener(view -> onBusinessHoursClick(view));

        ToggleButton toggleButton = findViewById(ResourceIds.businessTimingsToggle);
        // This local shadows the field, but both come from the same getPreferences call; the
        // toggle listener captures the local.
        SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(BusinessHours.this);
        boolean isBusinessTimingsEnabled = preferences.getBoolean("business_timings", false);
        boolean isPlatinumEnabled = preferences.getBoolean("is_platinum", false);
        durationRulesEnabled = preferences.getBoolean("is_duration_rules_enabled", false);
        toggleButton.setChecked(isBusinessTimingsEnabled);
        // The listener is attached after setChecked so that restoring the saved state does not
        // trigger a write.
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> saveBusinessTimings(preferences, buttonView, isChecked));

        weekdaysList.setAdapter(adapter);
        weekdaysList.setOnItemClickListener((parent, itemView, position, id) -> openDayDetails(parent, itemView, position, id));

        RelativeLayout durationRulesToggle = findViewById(ResourceIds.durationRulesLayout);
        // Unless "is_platinum" is true, the duration-rules row keeps its layout visibility and
        // gets no click handler; only in the platinum case does the label get filled here.
        if (durationRulesToggle != null) {
            // Show the toggle based on platinum status
            if (isPlatinumEnabled) {
                durationRulesToggle.setVisibility(View.VISIBLE);
                durationRulesToggle.setOnClickListener(view -> openDurationRules(view));

                // Update the status text
                updateDurationRulesLabel();
            }
        }

        durationRulesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clearing first empties the list the adapter still holds, then setDays hands it
                // the freshly loaded list and notifyDataSetChanged redraws the rows.
                items.clear();
                items = store.getBusinessHourSummaries();
                adapter.setDays(items);
                adapter.notifyDataSetChanged();

                // Refresh the label when data is received
                updateDurationRulesLabel();
            }
        };

        // On Android 13 and later, registration takes an export flag, and RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app; this branch registers on the application
        // context, the older branch on the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    getApplicationContext(),
                    durationRulesReceiver,
                    new IntentFilter("data_received_from_server"),
                    null,
                    null,
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            registerReceiver(
                    durationRulesReceiver,
                    new IntentFilter("data_received_from_server")
            );
        }

        setupTextLabels();

    }

    @Override
    protected void onDestroy() {
        // Unregistration must use the same context as registration in onCreate: the application
        // context on API 33 and above, the activity otherwise.
        if (durationRulesReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(durationRulesReceiver);
            } else {
                unregisterReceiver(durationRulesReceiver);
            }
        }
        super.onDestroy();
    }
}
