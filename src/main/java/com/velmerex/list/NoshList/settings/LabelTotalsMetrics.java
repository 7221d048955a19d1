/*
 * Lets the user choose which of four metric totals to show: open, total, occupied and last seated.
 * onCreate loads each toggle from its boolean preference. Pressing back writes every present
 * toggle back, counts the checked ones and returns that count to the caller as an "N Metrics"
 * string before finishing.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class LabelTotalsMetrics extends Activity{
    /**
     * Any toggle missing from the layout stays null and is skipped on both load and save.
     */
    private ToggleButton openMetricsToggle,totalMetricsToggle,occupiedMetricsToggle,lastSeatedToggle;
    private SharedPreferences prefs;
    private Context context;

    @Override
    public void onBackPressed(){
        // Saving first sets the result Intent, so the caller gets RESULT_OK with the count.
        saveMetrics();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.labelTotalsMetrics);
        this.context=this;
        this.prefs = NoshListDatabaseHelper.getPreferences(this);

        // Both helpers call findViewById, so they must run after setContentView.
        bindStatusLabels();
        loadToggleStates();
    }

    private void loadToggleStates(){
       openMetricsToggle=(ToggleButton)this.findViewById(ResourceIds.openMetricsToggle);
       totalMetricsToggle=(ToggleButton)this.findViewById(ResourceIds.totalMetricsToggle);
       occupiedMetricsToggle=(ToggleButton)this.findViewById(ResourceIds.occupiedMetricsToggle);
       lastSeatedToggle=(ToggleButton)this.findViewById(ResourceIds.lastSeatedToggle);

        // Defaults differ: open and last seated start off, total and occupied start on. A false
        // preference leaves the toggle in its layout's initial state, since these branches only
        // check, never uncheck.
        if(openMetricsToggle!=null && prefs.getBoolean("show_open_metrics", false))
        {
            openMetricsToggle.setChecked(true);
        }
        if(totalMetricsToggle!=null && prefs.getBoolean("show_total_metrics", true))
        {
            totalMetricsToggle.setChecked(true);
        }
        if(occupiedMetricsToggle!=null && prefs.getBoolean("show_occupied_metrics", true))
        {
            occupiedMetricsToggle.setChecked(true);
        }
        if(lastSeatedToggle!=null && prefs.getBoolean("show_last_seated", false))
        {
            lastSeatedToggle.setChecked(true);
        }
    }

    private void saveMetrics(){
        // Counts checked toggles among those present; e.g. total, occupied and last seated on with
        // open off gives 3, returned as "3 Metrics".
        int count=0;
        if(openMetricsToggle!=null)
        {
           if(openMetricsToggle.isChecked())
           {
               count++;
               prefs.edit().putBoolean("show_open_metrics", true).apply();
           }
            else
           {
               prefs.edit().putBoolean("show_open_metrics", false).apply();
           }
        }
         if(totalMetricsToggle!=null)
        {
            if(totalMetricsToggle.isChecked())
            {
                count++;
                prefs.edit().putBoolean("show_total_metrics", true).apply();
            }
            else
            {
                prefs.edit().putBoolean("show_total_metrics", false).apply();
            }
        }

        if(occupiedMetricsToggle!=null)
        {
            if(occupiedMetricsToggle.isChecked())
            {
                count++;
                prefs.edit().putBoolean("show_occupied_metrics", true).apply();
            }
            else
           {
               prefs.edit().putBoolean("show_occupied_metrics", false).apply();
           }
        }

        if(lastSeatedToggle!=null)
        {
            if(lastSeatedToggle.isChecked())
            {
                count++;
                prefs.edit().putBoolean("show_last_seated", true).apply();
            }
            else
           {
               prefs.edit().putBoolean("show_last_seated", false).apply();
           }
        }

        Intent backIntent = new Intent();
        // The extra is a display string, not a number, so the caller reads text such as "0
        // Metrics".
        backIntent.putExtra("metrics_enabled",  Integer.toString(count) + " Metrics");
        setResult(RESULT_OK, backIntent);
        // saveMetrics finishes the activity itself after setting the result.
        finish();
    }

    private void bindStatusLabels(){
        // Pairs each status label with its translation key for applyLanguageToViews.
        ArrayList<FormField> renderable=new ArrayList<FormField>();
        renderable.add(new FormField((TextView)this.findViewById(ResourceIds.statusGreenLabel), "status_green_default"));
        renderable.add(new FormField((TextView)this.findViewById(ResourceIds.statusRedLabel), "status_red_default"));
        NoshUtils.applyLanguageToViews(renderable, this.context);
    }

}
