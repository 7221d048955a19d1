/*
 * Shows a centered dialog for duration rules, where a toggle stored in preferences shows or hides
 * the add button and the rule list. The list is filled from DurationRuleStore through a
 * DurationRuleAdapter. A receiver registered in onCreate and unregistered in onDestroy reloads the
 * list when either of two broadcasts arrives. The public methods open the editor for one rule, or
 * change the local store and queue a POST request carrying the rule id and place id.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.DurationRuleAdapter;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.DurationRuleStore;
import app.waitlist.NameValue;

public class DurationRulesSettings extends Activity{
    private Context context;
    private ArrayList rules;
    private ListView rulesList;
    private SharedPreferences preferences;
    private ToggleButton enableToggle;
    private Button addButton;
    private DurationRuleAdapter adapter;
    private DurationRuleStore repository;
    /**
     * One receiver instance is registered for both actions, and onDestroy unregisters it once.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;

        getWindow().setAttributes(layoutParams);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.durationRulesSettings);

        this.context = this;
        this.preferences = NoshListDatabaseHelper.getPreferences(this);

        // Views are set up and the rules loaded before the receiver exists, because refreshRules
        // needs the toggle, button and list.
        setupViews();

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshRules();
            }
        };

        // On API 33 and later the receiver is registered on the application context with
        // RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to it. On older
        // versions it is registered on the activity itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    getApplicationContext(),
                    receiver,
                    new IntentFilter("data_received_from_server"),
                    null,
                    null,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(
                    getApplicationContext(),
                    receiver,
                    new IntentFilter("server_duration_updated"),
                    null,
                    null,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.receiver, new IntentFilter("data_received_from_server"));
            registerReceiver(this.receiver, new IntentFilter("server_duration_updated"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context that was used for registration, since Android throws
        // when a receiver is unregistered from a context it was never registered with.
        if (this.receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(this.receiver);
            } else {
                unregisterReceiver(this.receiver);
            }
        }

        super.onDestroy();
    }

    private void setupViews() {
        this.addButton = findViewById(ResourceIds.addDurationRuleButton);
        this.enableToggle = findViewById(ResourceIds.durationRulesToggle);
        this.repository = new DurationRuleStore(this.context);
        this.rulesList = findViewById(ResourceIds.durationRulesList);

        // The listener is attached before refreshRules calls setChecked, so a refresh that changes
        // the toggle state also runs it. That rewrites the same preference and sets
        // SettingsActivity.settingsDirty.
        this.enableToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.addButton.setVisibility(View.VISIBLE);
                this.rulesList.setVisibility(View.VISIBLE);

                this.preferences.edit().putBoolean("is_duration_rules_enabled", true).apply();
            } else {
                this.addButton.setVisibility(View.GONE);
                this.rulesList.setVisibility(View.GONE);

                this.preferences.edit().putBoolean("is_duration_rules_enabled", false).apply();
            }
            SettingsActivity.settingsDirty = true;
        });

        this.refreshRules();

        if (this.addButton != null) {
            this.addButton.setOnClickListener(view -> {
                NoshUtils.disableViewBriefly(view);

                Intent i = new Intent(context, AddDurationRules.class);
                startActivity(i);
            });
        }
    }

    /**
     * Opens AddDurationRules with the rule id as the "rule_id" extra; the add button opens the
     * same screen without that extra.
     */
    public void editRule(String ruleId) {
        Intent i = new Intent(this.context, AddDurationRules.class);
        i.putExtra("rule_id", ruleId);
        startActivity(i);
    }

    public void refreshRules() {
        // A missing key means disabled, which hides the add button and the list.
        boolean enabled = this.preferences.getBoolean("is_duration_rules_enabled", false);

        this.enableToggle.setChecked(enabled);

        if (enabled) {
            this.addButton.setVisibility(View.VISIBLE);
            this.rulesList.setVisibility(View.VISIBLE);
        } else {
            this.addButton.setVisibility(View.GONE);
            this.rulesList.setVisibility(View.GONE);
        }

        // The first call takes the list returned by the store. Later calls clear and refill that
        // same list object, so the adapter built over it sees the new rules after
        // notifyDataSetChanged.
        if (this.rules != null) {
            this.rules.clear();

            this.rules.addAll(this.repository.getDurationRules("DR_PK "));
        } else {
            this.rules = this.repository.getDurationRules("DR_PK ");
        }

        if (this.adapter == null) {
            this.adapter = new DurationRuleAdapter(context, this.rules);
        } else {
            this.adapter.notifyDataSetChanged();
        }

        this.rulesList.setAdapter(this.adapter);
    }

    /**
     * Deletes locally first, then queues the server request with the rule id and the place id,
     * which is 0 when "placeId" is missing. The shown list is not reloaded here.
     */
    public void deleteRule(String ruleId) {
        this.repository.deleteDurationRule(ruleId);

        List<NameValue> list = new ArrayList<>();
        list.add(new NameValue("ajaxRuleAction", "removeDurationRule"));
        list.add(new NameValue("ruleId", ruleId));
        list.add(new NameValue("place_id", Long.toString(this.preferences.getLong("placeId", 0))));
        this.repository.queuePostRequest("api/add-edit-duration-rules", list);
    }

    /**
     * Follows the same order as deleteRule, first the local change and then a queued request, but
     * it uses a different endpoint and different field names.
     */
    public void setDefaultRule(String ruleId) {
        this.repository.setDefaultDurationRule(ruleId);

        List<NameValue> list = new ArrayList<>();
        list.add(new NameValue("setAsDefaultRule", "setAsDefaultRule"));
        list.add(new NameValue("duration_rule_id", ruleId));
        list.add(new NameValue("place_id", Long.toString(this.preferences.getLong("placeId", 0))));
        this.repository.queuePostRequest("manage-duration-rules", list);
    }

    public void onBackPressed() {
        NoshUtils.sendDataReceivedBroadcast(context);
        super.onBackPressed();
    }
}
