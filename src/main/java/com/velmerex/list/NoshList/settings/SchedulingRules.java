/*
 * Shows the scheduling-limit rules held by BusinessHoursRepository in a list, and lets the user
 * choose the calculation mode ("Arrival" or "Duration") and the duration length, both stored in
 * shared preferences. onCreate builds the window, calls setupViews to wire the two picker buttons,
 * then creates the repository and list adapter and registers a receiver for server data. Each
 * picker change writes its preference, sets SettingsActivity.settingsDirty and calls refreshRules.
 * Returning from the per-day details screen and each server broadcast also reload the rules, so
 * ruleMap and the adapter are always replaced together.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.SchedulingLimitAdapter;
import app.adapters.OptionListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.ListPopup;

/**
 * Settings screen that shows the per-day scheduling limit rules and lets the user choose whether
 * limits are calculated by arrival time or by an estimated duration.
 */
public class SchedulingRules extends Activity {

  /**
   * Set to this activity in onCreate and used for translations, adapters and popups.
   */
  private Context context;
  /**
   * Width taken from the root layout's params in onCreate, passed to every ListPopup, or 0 if it
   * could not be read.
   */
  private int layoutWidth;
  private SchedulingLimitAdapter rulesAdapter;
  /**
   * Raw map from the repository, looked up by list position in the item click handler below.
   */
  private HashMap ruleMap;
  private BusinessHoursRepository rulesRepository;
  private ArrayList<String> durationLabels;
  private ArrayList<Integer> durationMinutes;
  /**
   * Chosen duration in minutes, always a value from durationMinutes once picked through the popup.
   */
  private int durationTime;
  /**
   * Holds the stored preference value "Arrival" or "Duration", never the translated label shown on
   * the button.
   */
  private String calculationMode;

  private TextView sortLabel;
  private Button modeButton, durationButton;
  private SharedPreferences prefs;
  private String arrivalLabel, durationLabel;
  private String calculateByLabel, calculateByInfo;
  private BroadcastReceiver dataReceiver;

  private void setupViews() {
    // The defaults apply when nothing has been saved: Duration mode with a 60 minute duration.
    calculationMode = prefs.getString("scheduling_calculation", "Duration");
    durationTime = prefs.getInt("scheduling_duration_time", 60);

    sortLabel = findViewById(ResourceIds.timeLabel);
    durationButton = findViewById(ResourceIds.durationButton);
    modeButton = findViewById(ResourceIds.calculationModeButton);

    arrivalLabel = NoshUtils.getTranslation("arrival_label", context);
    durationLabel = NoshUtils.getTranslation("duration_label", context);

    // An empty translation falls back to the English word so the button and popup never show a
    // blank entry.
    if (arrivalLabel.isEmpty()) {
      arrivalLabel = "Arrival";
    }

    if (durationLabel.isEmpty()) {
      durationLabel = "Duration";
    }

    String d = durationLabel;
    // Arrival mode has no duration, so the time label and duration button are hidden until
    // Duration is chosen again.
    if (calculationMode.equalsIgnoreCase("Arrival")) {
      d = arrivalLabel;

      sortLabel.setVisibility(View.GONE);
      durationButton.setVisibility(View.GONE);
    }


    modeButton.setText(d);
    modeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The order here fixes the mapping used below: position 0 is Arrival and position 1 is
        // Duration.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(arrivalLabel);
        modes.add(durationLabel);

        int chosen = 0;
        if (calculationMode.equalsIgnoreCase("Duration")) {
          chosen = 1;
        }
        OptionListAdapter modeAdapter = new OptionListAdapter(context, modes, chosen, "");

        final ListPopup popup = ListPopup.create(context, LayoutIds.popupList, layoutWidth, "");
        popup.listView.setAdapter(modeAdapter);
        // Second argument 350 is passed through to ListPopup; its meaning lies in that class.
        popup.configure("", 350, 0, false);
        popup.show(v);
        // Release is tied to dismissal, so a popup closed by an item click or by touching outside
        // is released the same way.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

          @Override
          public void onDismiss() {
            popup.release();
          }
        });

        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            // Marks the settings as changed before the new mode is saved.
            SettingsActivity.settingsDirty = true;
            String display = durationLabel;
            String value = "Duration";
            // Any position other than 0 is treated as Duration.
            if (pos == 0) {
              display = arrivalLabel;
              value = "Arrival";
            }

            calculationMode = value;

            if (calculationMode.equalsIgnoreCase("Arrival")) {
              sortLabel.setVisibility(View.GONE);
              durationButton.setVisibility(View.GONE);
            } else {
              sortLabel.setVisibility(View.VISIBLE);
              durationButton.setVisibility(View.VISIBLE);
            }

            // The untranslated value is saved, so the stored mode does not depend on the current
            // language.
            prefs.edit().putString("scheduling_calculation", value).apply();
            modeButton.setText(display);
            popup.dismiss();

            // Reloads the rules so the list matches the new calculation mode.
            refreshRules();
          }
        });
      }
    });


    String hr = NoshUtils.getTranslation("app_hr", context);
    String hrs = NoshUtils.getTranslation("app_hrs", context);
    String mins = NoshUtils.getTranslation("app_mins", context);

    // Unit words fall back to English when their translations are empty, as with the mode labels
    // above.
    if (hr.isEmpty()) {
      hr = "hr";
    }
    if (hrs.isEmpty()) {
      hrs = "hrs";
    }
    if (mins.isEmpty()) {
      mins = "mins";
    }

    // Builds 72 labels from 5 minutes to 6 hours in 5 minute steps: 11 entries under an hour, 12
    // for each of hours 1 to 5, and a final 6 hours.
    durationLabels = new ArrayList<>();
    durationLabels.add("5 " + mins);
    durationLabels.add("10 " + mins);
    durationLabels.add("15 " + mins);
    durationLabels.add("20 " + mins);
    durationLabels.add("25 " + mins);
    durationLabels.add("30 " + mins);
    durationLabels.add("35 " + mins);
    durationLabels.add("40 " + mins);
    durationLabels.add("45 " + mins);
    durationLabels.add("50 " + mins);
    durationLabels.add("55 " + mins);

    durationLabels.add("1 " + hr);
    durationLabels.add("1 " + hr + " 5 " + mins);
    durationLabels.add("1 " + hr + " 10 " + mins);
    durationLabels.add("1 " + hr + " 15 " + mins);
    durationLabels.add("1 " + hr + " 20 " + mins);
    durationLabels.add("1 " + hr + " 25 " + mins);
    durationLabels.add("1 " + hr + " 30 " + mins);
    durationLabels.add("1 " + hr + " 35 " + mins);
    durationLabels.add("1 " + hr + " 40 " + mins);
    durationLabels.add("1 " + hr + " 45 " + mins);
    durationLabels.add("1 " + hr + " 50 " + mins);
    durationLabels.add("1 " + hr + " 55 " + mins);

    durationLabels.add("2 " + hrs);
    durationLabels.add("2 " + hrs + " 5 " + mins);
    durationLabels.add("2 " + hrs + " 10 " + mins);
    durationLabels.add("2 " + hrs + " 15 " + mins);
    durationLabels.add("2 " + hrs + " 20 " + mins);
    durationLabels.add("2 " + hrs + " 25 " + mins);
    durationLabels.add("2 " + hrs + " 30 " + mins);
    durationLabels.add("2 " + hrs + " 35 " + mins);
    durationLabels.add("2 " + hrs + " 40 " + mins);
    durationLabels.add("2 " + hrs + " 45 " + mins);
    durationLabels.add("2 " + hrs + " 50 " + mins);
    durationLabels.add("2 " + hrs + " 55 " + mins);

    durationLabels.add("3 " + hrs);
    durationLabels.add("3 " + hrs + " 5 " + mins);
    durationLabels.add("3 " + hrs + " 10 " + mins);
    durationLabels.add("3 " + hrs + " 15 " + mins);
    durationLabels.add("3 " + hrs + " 20 " + mins);
    durationLabels.add("3 " + hrs + " 25 " + mins);
    durationLabels.add("3 " + hrs + " 30 " + mins);
    durationLabels.add("3 " + hrs + " 35 " + mins);
    durationLabels.add("3 " + hrs + " 40 " + mins);
    durationLabels.add("3 " + hrs + " 45 " + mins);
    durationLabels.add("3 " + hrs + " 50 " + mins);
    durationLabels.add("3 " + hrs + " 55 " + mins);

    durationLabels.add("4 " + hrs);
    durationLabels.add("4 " + hrs + " 5 " + mins);
    durationLabels.add("4 " + hrs + " 10 " + mins);
    durationLabels.add("4 " + hrs + " 15 " + mins);
    durationLabels.add("4 " + hrs + " 20 " + mins);
    durationLabels.add("4 " + hrs + " 25 " + mins);
    durationLabels.add("4 " + hrs + " 30 " + mins);
    durationLabels.add("4 " + hrs + " 35 " + mins);
    durationLabels.add("4 " + hrs + " 40 " + mins);
    durationLabels.add("4 " + hrs + " 45 " + mins);
    durationLabels.add("4 " + hrs + " 50 " + mins);
    durationLabels.add("4 " + hrs + " 55 " + mins);

    durationLabels.add("5 " + hrs);
    durationLabels.add("5 " + hrs + " 5 " + mins);
    durationLabels.add("5 " + hrs + " 10 " + mins);
    durationLabels.add("5 " + hrs + " 15 " + mins);
    durationLabels.add("5 " + hrs + " 20 " + mins);
    durationLabels.add("5 " + hrs + " 25 " + mins);
    durationLabels.add("5 " + hrs + " 30 " + mins);
    durationLabels.add("5 " + hrs + " 35 " + mins);
    durationLabels.add("5 " + hrs + " 40 " + mins);
    durationLabels.add("5 " + hrs + " 45 " + mins);
    durationLabels.add("5 " + hrs + " 50 " + mins);
    durationLabels.add("5 " + hrs + " 55 " + mins);

    durationLabels.add("6 " + hrs);

    // Parallel list of minute values, so index i holds (i + 1) * 5: index 0 is 5, index 11 is 60
    // and index 71 is 360.
    durationMinutes = new ArrayList<>();
    int min = 5;
    int step = 5;

    for (int i = 0; i < 72; i++) {
      durationMinutes.add(min);
      min += step;
    }

    // Maps the stored minutes to a label, e.g. the default 60 is at index 11, which is "1 " + hr;
    // the stored value must be one of the 72 minute values for this lookup to find a label.
    int pos = durationMinutes.indexOf(durationTime);
    final String durationDisplay = durationLabels.get(pos);
    durationButton.setText(durationDisplay);
    durationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Read again on each click because durationTime changes when the user picks a new value.
        int chosen = durationMinutes.indexOf(durationTime);

        OptionListAdapter modeAdapter = new OptionListAdapter(context, durationLabels, chosen, "");

        final ListPopup popup = ListPopup.create(context, LayoutIds.popupList, layoutWidth, "");
        popup.listView.setAdapter(modeAdapter);
        // Second argument 300 is passed through to ListPopup; its meaning lies in that class.
        popup.configure("", 300, 0, false);
        popup.show(v);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

          @Override
          public void onDismiss() {
            popup.release();
          }
        });

        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            SettingsActivity.settingsDirty = true;
            // Label and minutes share an index, so one position gives both the button text and the
            // saved value.
            String value = durationLabels.get(pos);
            durationTime = durationMinutes.get(pos);

            durationButton.setText(value);
            prefs.edit().putInt("scheduling_duration_time", durationTime).apply();
            popup.dismiss();

            refreshRules();
          }
        });

        //center the selected item
        int start = chosen;
        // Scrolls so the current choice sits about four rows down, e.g. index 11 (60 minutes)
        // scrolls to index 8; choices 0 to 3 are already near the top.
        if (start > 3) {
          popup.listView.setSelection(start - 3);
        }
      }
    });

  }

  private void setupHints() {
    ArrayList<FormField> hintFields = new ArrayList<>();

    // The title's text comes from the "scheduling_rules" translation key.
    hintFields.add(new FormField((TextView) findViewById(ResourceIds.schedulingRulesTitle), "scheduling_rules"));

    NoshUtils.applyLanguageToViews(hintFields, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reloads whatever the request or result code, so any return to this screen, such as from the
    // details screen (request 11), shows fresh rules.
    refreshRules();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Centers the window and below drops its title; touches outside do not close the screen.
    WindowManager.LayoutParams wlp = getWindow().getAttributes();
    wlp.gravity = Gravity.CENTER;
    getWindow().setAttributes(wlp);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setFinishOnTouchOutside(false);
    setContentView(LayoutIds.schedulingRules);

    context = SchedulingRules.this;
    prefs = NoshListDatabaseHelper.getPreferences(this);

    // Runs before rulesRepository and rulesAdapter exist, which is only sound because refreshRules
    // is called from click handlers that fire after onCreate finishes.
    setupViews();

    ListView limitsLV;

    rulesRepository = new BusinessHoursRepository(context);
    // Loaded after setupViews so the list reflects the calculation mode and duration just read
    // from preferences.
    ruleMap = rulesRepository.getSchedulingRules();

    rulesAdapter = new SchedulingLimitAdapter(context, ruleMap);

    // Create list UI
    limitsLV = findViewById(ResourceIds.rulesList);
    limitsLV.setAdapter(rulesAdapter);
    limitsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        Intent i = new Intent(SchedulingRules.this, SchedulingRulesDetails.class);
        // The list position is sent as the day, and the same position is the key used to fetch
        // that day's rule.
        i.putExtra("day", pos);
        // The raw map is indexed by the boxed position, so its keys must be Integers for a rule to
        // be found and sent.
        i.putExtra("value", (Serializable) ruleMap.get(pos));
        startActivityForResult(i, 11);
      }
    });

    //Adding a broadcast receiver for when data from the server is received
    dataReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Repeats refreshRules: clears the old map, loads a new one from the repository and hands
        // it to the adapter.
        ruleMap.clear();
        ruleMap = rulesRepository.getSchedulingRules();
        rulesAdapter.setLimits(ruleMap);
        rulesAdapter.notifyDataSetChanged();
      }
    };

    try {
      ViewGroup contentView = findViewById(android.R.id.content);
      // getChildAt returns null if the content view has no child, which throws here and is caught
      // below.
      ViewGroup masterContainer = (ViewGroup) contentView.getChildAt(0);
      // This is the width from the layout params, which can be a pixel size or a negative
      // MATCH_PARENT or WRAP_CONTENT constant.
      layoutWidth = masterContainer.getLayoutParams().width;
    } catch (Exception ce) {
      layoutWidth = 0;
    }

    TextView scheduleGuide = findViewById(ResourceIds.calculateByInfo);
    calculateByLabel = NoshUtils.getTranslation("calculate_by_label", context);
    if (calculateByLabel.isEmpty()) {
      calculateByLabel = "Calculate By";
    }

    calculateByInfo = NoshUtils.getTranslation("calculate_by_info", context);
    if (calculateByInfo.isEmpty()) {
      // English fallback for the help text shown when the info view is tapped.
      calculateByInfo = "Set scheduling limits using an estimated duration based on how long you would be serving customers to have more flexibility in the limit calculations. Alternatively, limits can be set based on arrival time on an hourly basis, where any customer scheduled during the hour would count towards the limit for that hour.";
    }

    TextView tv = findViewById(ResourceIds.calculateByLabel);
    if (tv != null) {
      tv.setText(calculateByLabel);
    }

    String sort = NoshUtils.getTranslation("sort_time", context);
    if (sort.isEmpty()) {
      sort = "Time";
    }

    // Same view as sortLabel, which setupViews hides in Arrival mode.
    tv = findViewById(ResourceIds.timeLabel);
    if (tv != null) {
      tv.setText(sort);
    }

    if (scheduleGuide != null) {
      scheduleGuide.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Disables the tapped view briefly before showing the help alert.
          NoshUtils.disableViewBriefly(v);
          NoshUtils.showAlert(calculateByLabel, calculateByInfo, context);
        }
      });
    }

    // On API 33 and above the receiver is registered on the application context and marked not
    // exported; below that it is registered on the activity.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      ContextCompat.registerReceiver(getApplicationContext(), dataReceiver,
          new IntentFilter("data_received_from_server"), null, null,
          ContextCompat.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(dataReceiver, new IntentFilter("data_received_from_server"));
    }

    setupHints();
  }

  @Override
  protected void onDestroy() {
    // Unregisters from the same context used in onCreate, so this branch must match the version
    // check there.
    if (dataReceiver != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        getApplicationContext().unregisterReceiver(dataReceiver);
      } else {
        unregisterReceiver(dataReceiver);
      }
    }

    super.onDestroy();
  }

  /**
   * Returns the live list built in setupViews, which is null until onCreate has run.
   */
  public ArrayList getDurationLabels() {
    return durationLabels;
  }

  /**
   * Returns the live minute list that matches getDurationLabels index by index.
   */
  public ArrayList getDurationMinutes() {
    return durationMinutes;
  }

  /**
   * Needs onCreate to have set rulesRepository and rulesAdapter; the old map is cleared, then
   * replaced with a fresh load and passed to the adapter before it redraws.
   */
  public void refreshRules() {
    ruleMap.clear();
    ruleMap = rulesRepository.getSchedulingRules();
    rulesAdapter.setLimits(ruleMap);
    rulesAdapter.notifyDataSetChanged();
  }
}
