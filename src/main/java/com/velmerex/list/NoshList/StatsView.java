/*
 * Shows wait-list totals as a sortable table and a bar chart in one Android activity, grouped by
 * tables, sections or servers over a chosen time range. onCreate reads the layout id, wires views
 * and listeners in initViews, lays out the split panels, then calls loadStats. loadStats turns the
 * range, grouping and sort column into millisecond bounds and an SQL order clause, asks
 * ResourceStatsReader for rows, and refreshes the table and the current chart. Sort headers, the
 * range picker, the grouping picker, the settings result and a data broadcast all change shared
 * fields and call loadStats again; the chart-metric picker only redraws the chart from rows
 * already loaded. A draggable divider and an open/close toggle resize the top and bottom panels,
 * and the graph state, range index and grouping persist in SharedPreferences.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.settings.Totals;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.SummaryAdapter;
import app.adapters.TotalsAdapter;
import app.adapters.OptionListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PageInfo;
import app.waitlist.ResourceStatsReader;
import app.waitlist.ChartItem;

import app.waitlist2.ListPopup;

/**
 * Keeps all screen state in fields that the listeners created in initViews and onCreate read and
 * change, so every reload goes through loadStats using whatever those fields hold at that moment.
 */
public class StatsView extends Activity {
    private ImageView nameSortArrow;
    private ImageView groupsSortArrow;
    private ImageView peopleSortArrow;
    private ImageView avgSizeSortArrow;
    private ImageView avgTimeSortArrow;

    private TextView assignText;
    private TextView groupsHeader;
    private TextView peopleHeader;
    private TextView avgSizeHeader;
    private TextView avgTimeHeader;
    private TextView nameHeader;

    private ListView tableList;
    private ListView chartList;

    private TotalsAdapter tableAdapter;
    private SummaryAdapter chartAdapter;

    /**
     * Current sort column tag ("name", "groups", "people", "avgsize" or "avgtime") and direction
     * ("ASC" or "DESC"); both start at name ASC in initViews and are changed only by sortBy.
     */
    private String sortColumn;
    private String sortOrder;

    /**
     * One of "serving_now", "current_day", "past_hours" or "shifts"; anything else is handled by
     * loadStats like current_day.
     */
    private String rangeType;
    private Context context;
    /**
     * Row list shared with TotalsAdapter and read by the chart builders; loadStats clears and
     * refills this same instance, so the adapter must not be given a new list.
     */
    private ArrayList rows;
    /**
     * Range labels in picker order: index 0 serving now, 1 today, 2 past N hours, 3 current shift
     * range; STAT_SHIFT_RANGE_INDEX holds an index into this order.
     */
    private ArrayList rangeLabels;
    private SharedPreferences prefs;
    /**
     * Grouping passed to the report: "tables", "sections" or "servers"; it is set only inside the
     * assign block of initViews and by the grouping picker.
     */
    private String groupBy;
    /**
     * Text placed after "Groups by", "People by" and similar in the chart title.
     */
    private String selectedLabel;
    /**
     * Translated assignment label built in initViews, used in the chart-metric picker labels when
     * grouping by tables.
     */
    private String assignLabel;
    /**
     * Layout id from the launching intent; null or "0" means no layout, which hides the sections
     * grouping.
     */
    private String layoutId;
    private TextView rangeLabel;

    /**
     * Bar entries shared with SummaryAdapter; each show*Chart method clears and refills this same
     * list.
     */
    private ArrayList chartItems;
    private TextView chartTitle;
    private TextView axisMinText;
    private TextView axisMidText;
    private TextView axisMaxText;
    /**
     * Which value the chart plots: "groups", "people", "avgsize" or "avgtime"; starts as "groups".
     */
    private String chartMetric;
    private TextView graphToggleText;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout toggleRow;
    /**
     * "close" or anything else (written as "open"); read by updateGraphLayout and the divider
     * touch handler, which ignores drags while closed.
     */
    private String graphState;
    private TextView graphHintText;
    private ImageView graphToggleArrow;
    private float density;
    private int graphLimit;
    /**
     * Pixel height of 25 density-independent units, subtracted with the header and divider heights
     * from the screen height when sizing panels.
     */
    private int handleOffset;
    private int headerHeight;
    private int dividerHeight;
    private RelativeLayout dividerPanel;
    private RelativeLayout topPanel;
    private RelativeLayout bottomPanel;

    private RelativeLayout.LayoutParams topParams;
    private RelativeLayout.LayoutParams bottomParams;
    private RelativeLayout headerPanel;

    /**
     * Difference between the divider's Y and the finger's raw Y at touch-down, added on each move
     * so the divider follows the finger without jumping.
     */
    private float dragOffset;

    /**
     * Allowed Y range for the dragged divider, 23% and 64% of heightBase; recomputed when the
     * configuration changes.
     */
    private int dragMinY;
    private int dragMaxY;
    private int heightBase;

    /**
     * Text of range option 0; initViews and the pickers use it as a literal label and not a
     * translation.
     */
    private String servingNowLabel = "Serving Now";
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver dataReceiver;

    /**
     * Computes the [from, to] time window for rangeType, builds the ORDER BY clause and grid type
     * from groupBy and sortColumn, loads the report rows, then refreshes the table and redraws the
     * chart for chartMetric.
     */
    private void loadStats() {
        long from = 0;
        long to = 0;


        if (this.rangeType.equalsIgnoreCase("shifts")) {
            // The shift label is looked up by the saved index, which initViews writes as 3 for the
            // shifts type before onCreate first calls loadStats; default 2 applies only when
            // nothing was saved.
            String label = (String) rangeLabels.get(prefs.getInt("STAT_SHIFT_RANGE_INDEX", 2));
            String timePart = label;
            if (timePart != null && !timePart.isEmpty()) {
                // Expects "h:mm am - h:mm pm": "5:30 pm - 10:00 pm" splits on "-" into "5:30 pm "
                // and " 10:00 pm", each trimmed half splits on the space into time and am/pm, and
                // the time splits on ":" into hour and minute.
                String[] partsTime = timePart.split("-");
                String[] partsTime2 = partsTime[0].trim().split(" ");
                String strampm = partsTime2[1];
                String strtime = partsTime2[0];
                partsTime2 = strtime.split(":");
                int strhour = Integer.parseInt(partsTime2[0]);
                // 12 pm stays 12 and other pm hours gain 12, so "5:30 pm - 10:00 pm" gives 17:30
                // to 22:00. 12 am becomes 0 and other am hours are used as written.
                if (strampm.equalsIgnoreCase("pm") && strhour != 12) {
                    strhour = strhour + 12;
                } else if (strampm.equalsIgnoreCase("am") && strhour == 12) {
                    strhour = 0;
                }
                int strmin = Integer.parseInt(partsTime2[1]);
                String endTime = partsTime[1];
                partsTime2 = endTime.trim().split(" ");
                strampm = partsTime2[1];
                strtime = partsTime2[0];
                partsTime2 = strtime.split(":");
                int endhour = Integer.parseInt(partsTime2[0]);
                if (strampm.equalsIgnoreCase("pm") && endhour != 12) {
                    endhour = endhour + 12;
                } else if (strampm.equalsIgnoreCase("am") && endhour == 12) {
                    endhour = 0;
                }
                int endmin = Integer.parseInt(partsTime2[1]);

                // Both ends are placed on today's date in the default time zone, with seconds and
                // milliseconds zeroed, so 17:30 gives today at 17:30:00.000.
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, strhour);
                startTime.set(Calendar.MINUTE, strmin);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                from = startTime.getTimeInMillis();

                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, endhour);
                c.set(Calendar.MINUTE, endmin);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                to = c.getTimeInMillis();
            }
        } else if (this.rangeType.equalsIgnoreCase("past_hours")) {
            // Negated hour count moves the start back from now: with the default 24, from is
            // exactly 24 hours before now and to is the current time.
            int hours = prefs.getInt("total_served_past_hours", 24);
            hours = 0 - hours;

            Calendar cstart = Calendar.getInstance();
            Date d = new Date();
            cstart.setTime(d);
            cstart.add(Calendar.HOUR, (int) hours);
            from = cstart.getTimeInMillis();
            d = new Date();
            Calendar cend = Calendar.getInstance();
            cend.setTime(d);
            to = cend.getTimeInMillis();
        } else if (this.rangeType.equalsIgnoreCase("serving_now")) {
            // Zero for both bounds is passed to the report as-is; no time window is computed for
            // this range.
            from = 0;
            to = 0;
        } else {

            // Default range covers today from 00:00:00.000 to 23:59:59.000 local time; current_day
            // and any unrecognized type land here.
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);

            from = startTime.getTimeInMillis();

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 0);

            to = c.getTimeInMillis();
        }


        // gridType stays "name" unless a numeric column is chosen below; it is passed to the
        // report alongside the order clause.
        String gridType = "name";
        String orderBy = "";
        if (this.groupBy.equalsIgnoreCase("tables")) {
            if (this.sortColumn.equalsIgnoreCase("name")) {
                // SQLite GLOB '[^0-9]*' matches names whose first character is not a digit, so
                // such names sort as lowercase text while names starting with a digit are cast to
                // integers, putting "2" before "10". Tables use the t1-qualified column; sections
                // and servers use the bare column.
                orderBy = " order by CASE WHEN t1.resname GLOB '[^0-9]*' THEN LOWER(t1.resname) ELSE cast(t1.resname AS INTEGER) END ";
            }
        } else if (this.groupBy.equalsIgnoreCase("sections")) {
            if (this.sortColumn.equalsIgnoreCase("name")) {
                orderBy = " order by CASE WHEN resname GLOB '[^0-9]*' THEN LOWER(resname) ELSE cast(resname AS INTEGER) END ";
            }
        } else if (this.groupBy.equalsIgnoreCase("servers")) {
            if (this.sortColumn.equalsIgnoreCase("name")) {
                orderBy = " order by CASE WHEN resname GLOB '[^0-9]*' THEN LOWER(resname) ELSE cast(resname AS INTEGER) END ";
            }
        }


        // A numeric sort column replaces any name clause set above, so for these columns groupBy
        // does not affect the ordering expression.
        if (this.sortColumn.equalsIgnoreCase("groups")) {
            orderBy = " order by totalgroups ";
            gridType = "totalgroups";
        } else if (this.sortColumn.equalsIgnoreCase("people")) {
            orderBy = " order by totalpeoples ";
            gridType = "totalpeoples";
        } else if (this.sortColumn.equalsIgnoreCase("avgsize")) {
            orderBy = " order by avgsizes ";
            gridType = "avgsizes";
        } else if (this.sortColumn.equalsIgnoreCase("avgtime")) {
            orderBy = " order by avgtime ";
            gridType = "avgtime";
        }

        // Appends the direction without a space, relying on the trailing space in each clause:
        // people with DESC gives " order by totalpeoples DESC".
        orderBy += this.sortOrder;
        // Cleared before the reader runs; if buildReport fails, the table is left holding the
        // emptied list.
        this.rows.clear();

        ResourceStatsReader rsreader = new ResourceStatsReader(this.context);
        ArrayList grows = rsreader.buildReport(this.groupBy, orderBy, from, to, this.layoutId, gridType, this.sortOrder);
        this.rows.addAll(grows);
        // The adapter is created on the first load and bound once; later loads only notify it,
        // because it holds the same rows list that was just refilled.
        if (this.tableAdapter == null) {
            this.tableAdapter = new TotalsAdapter(this.context, this.rows);
            this.tableList.setAdapter(this.tableAdapter);
        } else {
            this.tableAdapter.notifyDataSetChanged();
        }

        // Redraws the chart from the new rows so chart and table show the same range and grouping;
        // an unknown chartMetric leaves the old chart items in place.
        if (this.chartMetric.equalsIgnoreCase("groups")) {
            this.showGroupsChart();
        } else if (this.chartMetric.equalsIgnoreCase("people")) {
            this.showPeopleChart();
        } else if (this.chartMetric.equalsIgnoreCase("avgsize")) {
            this.showAvgSizeChart();
        } else if (this.chartMetric.equalsIgnoreCase("avgtime")) {
            this.showAvgTimeChart();
        }
    }


    /**
     * Closed-graph look: sets the toggle text from the "status_green_default" translation, centers
     * the toggle row, shows the closed arrow and hides the hint.
     */
    private void collapseGraph() {

        graphToggleText.setText(NoshUtils.getTranslation("status_green_default", this.context));
        RelativeLayout.LayoutParams toparams = (RelativeLayout.LayoutParams) this.toggleRow.getLayoutParams();
        // Adding the rule with anchor 0 clears the right alignment that expandGraph adds, so the
        // row can be centered.
        toparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        toparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.toggleRow.setLayoutParams(toparams);
        // Clearing the image first makes the next call set the drawable even when the view already
        // shows a resource.
        graphToggleArrow.setImageResource(0);
        graphToggleArrow.setImageResource(DrawableIds.graph_closed_arrow);
        this.graphHintText.setVisibility(View.GONE);
    }


    /**
     * Sizes the top and bottom panels from the screen height, then applies the matching toggle
     * look. Example: height 1920, handle 50, header 100, divider 40 give available 1730; closed
     * makes top 1730 and bottom 40, open makes both 865.
     */
    private void updateGraphLayout() {
        // Header and divider heights are read from their layout params, so they are the heights
        // set on the params and not measured sizes.
        headerHeight = ((RelativeLayout.LayoutParams) headerPanel.getLayoutParams()).height;
        dividerHeight = ((RelativeLayout.LayoutParams) dividerPanel.getLayoutParams()).height;
        int top = 0;
        int bottom = 0;

        int available = screenHeight - handleOffset - headerHeight - dividerHeight;
        int baseHeight = available / 2;

        if (this.graphState.equalsIgnoreCase("close")) {
            top = available;
            bottom = dividerHeight;
        } else {
            top = baseHeight;
            bottom = baseHeight;
        }

        this.topParams.height = top;
        this.topPanel.setLayoutParams(this.topParams);
        this.bottomParams.height = bottom;
        this.bottomPanel.setLayoutParams(this.bottomParams);

        // The toggle look is applied after resizing, so the text, arrow and hint always match
        // graphState at the end of this call.
        if (this.graphState.equalsIgnoreCase("close")) {
            collapseGraph();
        } else {
            expandGraph();
        }
    }


    /**
     * Returns the chart axis maximum for a metric: the largest row value plus 10, lowered by one
     * when odd so axisMax / 2 is whole. Example: largest value 37 gives 47, then 46, with a middle
     * mark of 23. With no rows, or a metric that matches no case, the result is 10, so the chart
     * divisions never divide by zero.
     */
    private int computeAxisMax (String metric) {
        int axisMax = 0;
        for (int i = 0; i < this.rows.size(); i++) {
            PageInfo pi = (PageInfo) this.rows.get(i);
            // Each metric reads its own PageInfo getter; the show*Chart methods must read the same
            // getter as their metric here, or bars can exceed 100%.
            switch (metric) {
                case "people":
                if (axisMax < pi.getItemsOnPage()) axisMax = pi.getItemsOnPage();
                break;
                case "avgsize":
                if (axisMax < pi.getStartIndex()) axisMax = pi.getStartIndex();
                break;
                case "avgtime":
                    if (axisMax < pi.getEndIndex()) axisMax = pi.getEndIndex();
                    break;
                case "groups":
                    if (axisMax < pi.getTotalItems()) axisMax = pi.getTotalItems();
                    break;
            }
        }
        axisMax = axisMax + 10;

        if (axisMax % 2 != 0) axisMax = axisMax - 1;

        return axisMax;
    }
    
    private void showAvgSizeChart() {
        int axisMax = this.computeAxisMax("avgsize");
        this.chartTitle.setText("Avg Size by " + this.selectedLabel);
        this.axisMinText.setText("0");
        this.axisMidText.setText(String.valueOf(axisMax / 2));
        this.axisMaxText.setText(String.valueOf(axisMax));
        this.chartItems.clear();
        for (int i = 0; i < this.rows.size(); i++) {
            PageInfo pi = (PageInfo) this.rows.get(i);
            ChartItem l = new ChartItem();
            l.setLabel(pi.getNextToken());
            l.setValue(pi.getStartIndex());
            // Bar length as a whole percent of the axis: value 37 on axis 46 gives 3700 / 46 = 80
            // after integer division.
            int percent = pi.getStartIndex() * 100 / axisMax;
            l.setPercent(percent);
            this.chartItems.add(l);
        }
        // Created and bound on the first chart draw; later draws notify it, because chartItems was
        // refilled in place.
        if (this.chartAdapter == null) {
            this.chartAdapter = new SummaryAdapter(this.context, this.chartItems);
            this.chartList.setAdapter(this.chartAdapter);
        } else {
            this.chartAdapter.notifyDataSetChanged();
        }
    }
     /**
      * Same construction as the avg-size chart but plots the getEndIndex value, and each axis
      * label ends with the translated "app_min" text, for example "0 <text>", "23 <text>", "46
      * <text>".
      */
     private void showAvgTimeChart() {
         int axisMax = this.computeAxisMax("avgtime");
         this.chartTitle.setText("Avg Time by " + this.selectedLabel);
         String min = NoshUtils.getTranslation("app_min",  this.context);
         String min0 = "0 " + min;
         this.axisMinText.setText(min0);
         String min1 = axisMax / 2 + " " + min;
         this.axisMidText.setText(min1);
         String min2 = axisMax + " " + min;
         this.axisMaxText.setText(min2);
         this.chartItems.clear();
         for (int i = 0; i < this.rows.size(); i++) {
             PageInfo pi = (PageInfo) this.rows.get(i);
             ChartItem l = new ChartItem();
             l.setLabel(pi.getNextToken());
             l.setValue(pi.getEndIndex());
             int percent = pi.getEndIndex() * 100 / axisMax;
             l.setPercent(percent);
             this.chartItems.add(l);
         }
         if (this.chartAdapter == null) {
             this.chartAdapter = new SummaryAdapter(this.context, this.chartItems);
             this.chartList.setAdapter(this.chartAdapter);
         } else {
             this.chartAdapter.notifyDataSetChanged();
         }
     }

    /**
     * Plots the getTotalItems value per row with a plain numeric axis from 0 to
     * computeAxisMax("groups").
     */
    private void showGroupsChart() {
        int axisMax = this.computeAxisMax("groups");
        this.chartTitle.setText("Groups by " + this.selectedLabel);
        this.axisMinText.setText("0");
        this.axisMidText.setText(String.valueOf(axisMax / 2));
        this.axisMaxText.setText(String.valueOf(axisMax));
        this.chartItems.clear();
        for (int i = 0; i < this.rows.size(); i++) {
            PageInfo pi = (PageInfo) this.rows.get(i);
            ChartItem l = new ChartItem();
            l.setLabel(pi.getNextToken());
            l.setValue(pi.getTotalItems());
            int percent = pi.getTotalItems() * 100 / axisMax;
            l.setPercent(percent);
            this.chartItems.add(l);
        }
        if (this.chartAdapter == null) {
            this.chartAdapter = new SummaryAdapter(this.context, this.chartItems);
            this.chartList.setAdapter(this.chartAdapter);
        } else {
            this.chartAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Plots the getItemsOnPage value per row with a plain numeric axis from 0 to
     * computeAxisMax("people").
     */
    private void showPeopleChart() {
        int axisMax = this.computeAxisMax("people");
        this.chartTitle.setText("People by " + this.selectedLabel);
        this.axisMinText.setText("0");
        this.axisMidText.setText(String.valueOf(axisMax / 2));
        this.axisMaxText.setText(String.valueOf(axisMax));
        this.chartItems.clear();
        for (int i = 0; i < this.rows.size(); i++) {
            PageInfo pi = (PageInfo) this.rows.get(i);
            ChartItem l = new ChartItem();
            l.setLabel(pi.getNextToken());
            l.setValue(pi.getItemsOnPage());
            int percent = pi.getItemsOnPage() * 100 / axisMax;
            l.setPercent(percent);
            this.chartItems.add(l);
        }
        if (this.chartAdapter == null) {
            this.chartAdapter = new SummaryAdapter(this.context, this.chartItems);
            this.chartList.setAdapter(this.chartAdapter);
        } else {
            this.chartAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds views, sets initial sort and chart state, builds the range labels, writes the saved
     * range index and installs every listener except the graph toggle. It must run after layoutId
     * is set and before anything reads prefs, groupBy or the panel params.
     */
    private void initViews() {
        // context and prefs are set first because the listeners and translations below use them.
        this.context = this;
        this.prefs = NoshListDatabaseHelper.getPreferences(this);


        this.tableList = (ListView) findViewById(ResourceIds.stats_list);
        this.chartList = (ListView) findViewById(ResourceIds.chart_list);
        this.chartTitle = (TextView) findViewById(ResourceIds.chart_title);
        this.axisMinText = (TextView) findViewById(ResourceIds.chart_axis_min);
        this.axisMidText = (TextView) findViewById(ResourceIds.chart_axis_mid);
        this.axisMaxText = (TextView) findViewById(ResourceIds.chart_axis_max);
        this.chartItems = new ArrayList();
        this.selectedLabel = "";
        this.chartMetric = "groups";

        this.rows = new ArrayList();
        this.sortColumn = "name";
        this.sortOrder = "ASC";
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the height is taken here; the width and density are read later in onCreate.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        // Example: density 2.0 gives ceil(50.0) = 50 pixels.
        handleOffset = (int) Math.ceil(this.context.getResources().getDisplayMetrics().density * 25);


        // Every sort header passes its view tag to sortBy, so each tag must equal one of the
        // column names sortBy checks, or the click only clears the arrows and reloads.
        LinearLayout layout = (LinearLayout) findViewById(ResourceIds.sort_name_column);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortBy(String.valueOf(v.getTag()));
                }
            });
        }
        
        layout = (LinearLayout) findViewById(ResourceIds.sort_groups_column);
        if (layout != null) {
            // The groups column is hidden when customer_type is "individual"; the chart-metric
            // picker checks the same preference to drop its groups option.
            String ct = this.prefs.getString("customer_type", "groups");
            if (ct != null && ct.equalsIgnoreCase("individual")) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortBy(String.valueOf(v.getTag()));
                }
            });
        }

        layout = (LinearLayout) findViewById(ResourceIds.sort_people_column);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortBy(String.valueOf(v.getTag()));
                }
            });
        }

        layout = (LinearLayout) findViewById(ResourceIds.sort_avg_size_column);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortBy(String.valueOf(v.getTag()));
                }
            });
        }

        layout = (LinearLayout) findViewById(ResourceIds.sort_avg_time_column);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortBy(String.valueOf(v.getTag()));
                }
            });
        }

        ImageButton ibutton = (ImageButton) findViewById(ResourceIds.totals_settings_button);
        if (ibutton != null) {
            ibutton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Intent settingsIntent = new Intent(context, Totals.class);
                         // Request code 101 is what onActivityResult checks to apply the range
                         // chosen in Totals.
                         startActivityForResult(settingsIntent, 101);
                     }
                 }
            );
        }

        this.nameSortArrow = (ImageView) findViewById(ResourceIds.name_sort_arrow);
        this.groupsSortArrow = (ImageView) findViewById(ResourceIds.groups_sort_arrow);
        this.peopleSortArrow = (ImageView) findViewById(ResourceIds.people_sort_arrow);
        this.avgSizeSortArrow = (ImageView) findViewById(ResourceIds.avg_size_sort_arrow);
        this.avgTimeSortArrow = (ImageView) findViewById(ResourceIds.avg_time_sort_arrow);


        this.dividerPanel = (RelativeLayout) findViewById(ResourceIds.divider_panel);
        this.headerPanel = (RelativeLayout) findViewById(ResourceIds.header_panel);
        this.topPanel = (RelativeLayout) findViewById(ResourceIds.top_panel);
        this.bottomPanel = (RelativeLayout) findViewById(ResourceIds.bottom_panel);
        // These param objects are kept and changed in place by updateGraphLayout and
        // setDividerPosition, then set back on the panels to apply new heights.
        this.topParams = (RelativeLayout.LayoutParams) this.topPanel.getLayoutParams();
        this.bottomParams = (RelativeLayout.LayoutParams) this.bottomPanel.getLayoutParams();
        this.rangeLabels = new ArrayList();
        this.rangeLabels.clear();
        // Built from the saved hour count, default 24, followed by the translated "app_hrs" text.
        String past24hrs = "Past " + prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs",  this.context);
        String today = NoshUtils.getTranslation("reservation_list_today",  this.context);

        // The add order fixes the indexes 0 to 3 that STAT_SHIFT_RANGE_INDEX and both range
        // pickers use.
        this.rangeLabels.add(servingNowLabel);
        this.rangeLabels.add(today);
        this.rangeLabels.add(past24hrs);
        this.rangeLabels.add(NoshUtils.getCurrentServedTimeRange(this.context));

        // Saved range type, default "current_day"; the branches below show its label and store the
        // matching index so loadStats and the picker agree.
        this.rangeType = this.prefs.getString("wait_total_served", "current_day");
        rangeLabel = (TextView) findViewById(ResourceIds.range_label);
        if (rangeLabel != null) {
            if (this.rangeType.equalsIgnoreCase("shifts")) {
               rangeLabel.setText(NoshUtils.getCurrentServedTimeRange(this));
                prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", 3).apply();
            } else if (this.rangeType.equalsIgnoreCase("past_hours")) {
                rangeLabel.setText(past24hrs);
                prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", 2).apply();
            } else if (this.rangeType.equalsIgnoreCase("serving_now")) {
                rangeLabel.setText(servingNowLabel);
                prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", 0).apply();
            } else {
                rangeLabel.setText(today);
                prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", 1).apply();
            }

            // The first tap installs the listener that opens the range picker and runs it at once.
            rangeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rangeLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View r) {
                            // Labels are rebuilt on each open so the past-hours text uses the
                            // current hour setting; the shift label chosen below still comes from
                            // rangeLabels.
                            final ArrayList labels = new ArrayList();
                            labels.add(servingNowLabel);

                            String today = NoshUtils.getTranslation("reservation_list_today",  context);
                            labels.add(today);

                            String past24hrs = "Past " + prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs",  context);

                            labels.add(past24hrs);
                            labels.add(NoshUtils.getCurrentServedTimeRange(context));
                            // The saved index marks the selected row; default 1 is today.
                            int def = prefs.getInt("STAT_SHIFT_RANGE_INDEX", 1);

                            String tag = (String) rangeLabels.get(def);
                            final OptionListAdapter adapter = new OptionListAdapter(context, labels, def, "");
                            final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, 0, "");
                            popup.listView.setAdapter(adapter);
                            popup.configure("",310, 0, false);
                            popup.show(r);

                            // The popup releases its resources when dismissed, whether by a
                            // selection or by tapping outside.
                            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    popup.release();
                                }
                            });

                            popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions follow the label order: 0 serving now, 1 today, 2
                                    // past hours, 3 and above shifts, whose label is taken from
                                    // rangeLabels at that position.
                                    if (position == 0) {
                                        rangeLabel.setText(servingNowLabel);
                                        rangeType = "serving_now";

                                    } else if (position == 1) {
                                        rangeLabel.setText(today);
                                        rangeType = "current_day";

                                    } else if (position == 2) {
                                        rangeLabel.setText(past24hrs);
                                        rangeType = "past_hours";

                                    } else {
                                        rangeType = "shifts";
                                        rangeLabel.setText((CharSequence) rangeLabels.get(position));
                                    }
                                    // The index is saved before loadStats so the shifts branch
                                    // there reads the row just picked.
                                    prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", position).apply();

                                    loadStats();

                                    // Dismissed after the reload, so the popup stays up while the
                                    // query runs on this thread.
                                    popup.dismiss();
                                }
                            });
                        }
                    });
                    rangeLabel.performClick();
                }
            });
        }


        TextView tview = (TextView) findViewById(ResourceIds.back_button);
        if (tview != null) {
            tview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Drag bounds are taken from the full screen height: height 1920 gives dragMinY
        // floor(441.6) = 441 and dragMaxY ceil(1228.8) = 1229.
        if (this.dividerPanel != null) {
            this.heightBase = this.screenHeight;
            this.dragMinY = (int) Math.floor(this.heightBase * 0.23);
            this.dragMaxY = (int) Math.ceil(this.heightBase * 0.64);


            // Dragging moves the divider view and then resizes both panels from its on-screen Y;
            // nothing moves while the graph is closed.
            this.dividerPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // While closed, the down event is still consumed, so the rest of the
                            // gesture keeps coming here and is ignored by the move branch.
                            if (StatsView.this.graphState.equalsIgnoreCase("close")) {
                                return true;
                            }

                            // Stores the offset between the divider's position and the finger so
                            // moves keep the same grab point.
                            dragOffset = view.getY() - event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            if (StatsView.this.graphState.equalsIgnoreCase("close")) {
                                return true;
                            }
                            float newY = event.getRawY() + dragOffset;
                            // Inside the bounds the divider follows the finger; outside, it is
                            // pinned to the nearest bound and the panels are resized for that
                            // bound.
                            if (newY >= dragMinY && newY <= dragMaxY) {
                                view.setY(newY);
                                int[] location = new int[2];
                                dividerPanel.getLocationOnScreen(location);
                                // The screen Y is read after setY so setDividerPosition sizes the
                                // panels for the new position.
                                setDividerPosition(location[1]);

                            } else if (newY < dragMinY) {
                                view.setY(dragMinY);
                                int[] location = new int[2];
                                dividerPanel.getLocationOnScreen(location);
                                setDividerPosition(location[1]);

                                return true;
                            } else if (newY > dragMaxY) {
                                view.setY(dragMaxY);
                                int[] location = new int[2];
                                dividerPanel.getLocationOnScreen(location);
                                setDividerPosition(location[1]);
                                return true;
                            }

                            break;

                        // Up, cancel and other actions are not consumed.
                        default:
                            return false;
                    }


                    return false;
                }
            });

        }


        this.nameHeader = (TextView) findViewById(ResourceIds.name_header);
        this.groupsHeader = (TextView) findViewById(ResourceIds.groups_header);
        this.peopleHeader = (TextView) findViewById(ResourceIds.people_header);
        this.avgSizeHeader = (TextView) findViewById(ResourceIds.avg_size_header);
        this.avgTimeHeader = (TextView) findViewById(ResourceIds.avg_time_header);

        // Parallel lists for the grouping picker: labels.get(i) is shown and tags.get(i) is the
        // groupBy value it selects.
        final ArrayList labels = new ArrayList();
        final ArrayList tags = new ArrayList();

        this.assignText = (TextView) findViewById(ResourceIds.assign_text);
        if (assignText != null) {

            // Tapping the arrow forwards to assignText, so both open the same picker.
            ImageView arrow = (ImageView) findViewById(ResourceIds.assign_arrow);
            if (arrow != null) {
                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assignText.performClick();
                    }
                });
            }

            // Sections is offered, and is the default, only when a layout is set; otherwise tables
            // is the default.
            String defTag = "tables";
            if (this.layoutId != null && !this.layoutId.equalsIgnoreCase("0")) {
                String label = NoshUtils.getTranslation("sections", this.context);
                if (label.isEmpty()) {
                    label = "Sections";
                }
                labels.add(label);
                tags.add("sections");
                defTag = "sections";
            }

            // A saved grouping overrides the default; a saved "sections" with no layout falls back
            // to tables, and a value matching none of the three leaves groupBy unset.
            defTag = prefs.getString("analytics_stats", defTag);

            if (defTag.equalsIgnoreCase("sections")) {
                if (this.layoutId != null && !this.layoutId.equalsIgnoreCase("0")) {
                    this.groupBy = "sections";
                } else {
                    this.groupBy = "tables";
                }
            } else if (defTag.equalsIgnoreCase("tables")) {
                this.groupBy = "tables";
            } else if (defTag.equalsIgnoreCase("servers")) {
                this.groupBy = "servers";
            }

            String label2 = "";
            // The assignment label follows label_assignment: "Assignments", "Tables" and "Staff"
            // use translations, "custom" uses the stored custom text, and any other value leaves
            // it empty.
            String natureOfService = prefs.getString("label_assignment", "Assignments");

            if (natureOfService != null && natureOfService.equalsIgnoreCase("Assignments")) {
                label2 = NoshUtils.getTranslation("waitlist_header_assign", this.context);
            } else if (natureOfService != null && natureOfService.equalsIgnoreCase("Tables")) {
                label2 = NoshUtils.getTranslation("tables_option", this.context);
            } else if (natureOfService != null && natureOfService.equalsIgnoreCase("Staff")) {
                label2 = NoshUtils.getTranslation("staff_option", this.context);
            } else if (natureOfService != null && natureOfService.equalsIgnoreCase("custom")) {
                label2 = prefs.getString("label_custom_assignment", "Assignments");
            }
            this.assignLabel = label2;

            // The tables option comes after sections when sections is present, so positions differ
            // with and without a layout.
            labels.add(label2);
            tags.add("tables");

            // The server option is added only when is_platinum is true.
            boolean platinum = prefs.getBoolean("is_platinum", false);
            if (platinum) {
                String label3 = NoshUtils.getTranslation("lbl_server", this.context);
                if (label3.isEmpty()) {
                    label3 = "Server";
                }
                labels.add(label3);
                tags.add("servers");
            }

            // Name-column header text: "Server" for servers, the assignment label for tables,
            // otherwise the sections and "adding_customer_notes" translations joined by "/".
            String text = "";
            if (this.groupBy != null && this.groupBy.equalsIgnoreCase("servers")) {
                text = "Server";
                label2 = "Server";
            } else if (this.groupBy != null && this.groupBy.equalsIgnoreCase("tables")) {
                text = label2;
            } else {
                text = NoshUtils.getTranslation("sections", this.context) + "/" + NoshUtils.getTranslation("adding_customer_notes", this.context);
                label2 = NoshUtils.getTranslation("sections", this.context);
            }
            this.selectedLabel = label2;
            this.assignText.setText(label2);
            this.nameHeader.setText(text);


            assignText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The current grouping's position marks the selected row; indexOf gives -1 when
                // groupBy is not in tags.
                int def = tags.indexOf(StatsView.this.groupBy);
                final OptionListAdapter adapter = new OptionListAdapter(context, labels, def, "section_assign_server_selection");
                final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, 0, "arrow_down");
                popup.listView.setAdapter(adapter);
                popup.configure("", 275, 0, false);
                popup.show(v);

                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popup.release();
                    }
                });

                popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position maps to a tag through the parallel list, so labels and tags
                        // must be built in the same order.
                        String tag = (String) tags.get(position);
                        String label = (String) labels.get(position);

                        if (tag.equalsIgnoreCase("tables")) {
                            StatsView.this.groupBy = "tables";
                            StatsView.this.selectedLabel = label;

                            StatsView.this.assignText.setText(StatsView.this.selectedLabel);
                            StatsView.this.nameHeader.setText(StatsView.this.selectedLabel);
                        } else if (tag.equalsIgnoreCase("sections")) {
                            StatsView.this.groupBy = "sections";
                            String validName = NoshUtils.getTranslation("sections", context) + "/" + NoshUtils.getTranslation("adding_customer_notes", context);

                            StatsView.this.groupBy = "sections";
                            StatsView.this.selectedLabel = label;
                            StatsView.this.assignText.setText(label);
                            StatsView.this.nameHeader.setText(validName);
                        } else if (tag.equalsIgnoreCase("servers")) {
                            StatsView.this.groupBy = "servers";
                            StatsView.this.selectedLabel = label;
                            StatsView.this.assignText.setText(label);
                            StatsView.this.nameHeader.setText(tag);
                        }
                        // The chosen grouping is saved so the next launch starts with it through
                        // the analytics_stats lookup above.
                        StatsView.this.prefs.edit().putString("analytics_stats", StatsView.this.groupBy).apply();

                        popup.dismiss();

                        // Reloads after dismissing because a new grouping changes the report rows,
                        // not only the chart.
                        loadStats();
                    }
                });
                }});
        }

        // Chart-metric picker: lets the user choose which value the chart plots and redraws from
        // the loaded rows without querying again.
        if (this.chartTitle != null) {
            this.chartTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList labels = new ArrayList();
                    final ArrayList tags = new ArrayList();

                    // Groups is offered unless customer_type is "individual", matching the hidden
                    // groups column in the table.
                    String groupLabel = StatsView.this.prefs.getString("customer_type", "groups");
                    String groupPresent = "yes";
                    if (groupLabel != null && groupLabel.equalsIgnoreCase("individual")) {
                        groupPresent = "no";
                    }

                    // Labels follow the grouping: tables use the assignment label, sections and
                    // servers use fixed English words.
                    if (StatsView.this.groupBy.equalsIgnoreCase("tables")) {
                        if (groupPresent.equalsIgnoreCase("yes")) {
                            labels.add("Groups by " + StatsView.this.assignLabel);
                            tags.add("groups");
                        }
                        labels.add("People by " + StatsView.this.assignLabel);
                        labels.add("Avg Size by " + StatsView.this.assignLabel);

                        labels.add("Avg Time by " + StatsView.this.assignLabel);

                    } else if (StatsView.this.groupBy.equalsIgnoreCase("sections")) {
                        if (groupPresent.equalsIgnoreCase("yes")) {
                            labels.add("Groups by Sections");
                            tags.add("groups");
                        }

                        labels.add("People by Sections");
                        labels.add("Avg Size by Sections");
                        labels.add("Avg Time by Sections");

                    } else if (StatsView.this.groupBy.equalsIgnoreCase("servers")) {
                        if (groupPresent.equalsIgnoreCase("yes")) {
                            labels.add("Groups by Server");
                            tags.add("groups");
                        }

                        labels.add("People by Server");
                        labels.add("Avg Size by Server");

                        labels.add("Avg Time by Server");
                    }

                    // Tags are built to line up with the labels: "groups" first when present, then
                    // people, avgsize, avgtime, so a list position maps to the same metric in
                    // both.
                    tags.add("people");
                    tags.add("avgsize");
                    tags.add("avgtime");

                    // Selected row is the current metric's position in that list. Example: with
                    // groups offered, avgtime is 3; without groups it is 2; groups is 0.
                    int def = 0;
                    if (StatsView.this.chartMetric.equalsIgnoreCase("people")) {
                        if (groupPresent.equalsIgnoreCase("no")) {
                            def = 0;
                        } else {
                            def = 1;
                        }
                    } else if (StatsView.this.chartMetric.equalsIgnoreCase("avgsize")) {
                        if (groupPresent.equalsIgnoreCase("no")) {
                            def = 1;
                        } else {
                            def = 2;
                        }
                    } else if (StatsView.this.chartMetric.equalsIgnoreCase("avgtime")) {
                        if (groupPresent.equalsIgnoreCase("no")) {
                            def = 2;
                        } else {
                            def = 3;
                        }
                    }

                    final OptionListAdapter adapter = new OptionListAdapter(StatsView.this.context, labels, def, "");
                    final ListPopup popup = ListPopup.create(StatsView.this.context, LayoutIds.popup_list, 0, "arrow_down");
                    popup.listView.setAdapter(adapter);
                    popup.configure("", 350, 0, false);
                    popup.show(view);

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only chartMetric changes and the chart is redrawn; the rows, range
                            // and sort stay as they were.
                            String tag = (String) tags.get(position);
                            if (tag.equalsIgnoreCase("groups")) {
                                StatsView.this.chartMetric = "groups";
                                StatsView.this.showGroupsChart();
                            } else if (tag.equalsIgnoreCase("people")) {
                                StatsView.this.chartMetric = "people";
                                StatsView.this.showPeopleChart();
                            } else if (tag.equalsIgnoreCase("avgsize")) {
                                StatsView.this.chartMetric = "avgsize";
                                StatsView.this.showAvgSizeChart();
                            } else if (tag.equalsIgnoreCase("avgtime")) {
                                StatsView.this.chartMetric = "avgtime";
                                StatsView.this.showAvgTimeChart();
                            } 

                            popup.dismiss();
                        }
                    });
                }
            });
        }
    }


    /**
     * Puts every header back to the unselected text color and hides every sort arrow, so sortBy
     * can then mark only the chosen column.
     */
    private void resetSortArrows() {
        this.nameHeader.setTextColor(Color.parseColor("#3f3f3f"));
        this.groupsHeader.setTextColor(Color.parseColor("#3f3f3f"));
        this.peopleHeader.setTextColor(Color.parseColor("#3f3f3f"));
        this.avgSizeHeader.setTextColor(Color.parseColor("#3f3f3f"));
        this.avgTimeHeader.setTextColor(Color.parseColor("#3f3f3f"));

        this.nameSortArrow.setVisibility(View.GONE);
        this.groupsSortArrow.setVisibility(View.GONE);
        this.peopleSortArrow.setVisibility(View.GONE);
        this.avgSizeSortArrow.setVisibility(View.GONE);
        this.avgTimeSortArrow.setVisibility(View.GONE);
    }

    /**
     * Sizes the panels from the divider's screen Y. Example: Y 900, handle 50 and header 100 give
     * a top of 750; with height 1920 and divider 40 the bottom is 980, so handle, header, top,
     * divider and bottom add up to the screen height.
     */
    private void setDividerPosition(float location) {
        int top = (int) (location - handleOffset - headerHeight);
        int bottom = screenHeight - handleOffset - headerHeight - (top + dividerHeight);
        this.topParams.height = top;
        this.topPanel.setLayoutParams(this.topParams);
        this.bottomParams.height = bottom;
        this.bottomPanel.setLayoutParams(this.bottomParams);
    }

    /**
     * Clicking the current column flips between ASC and DESC; clicking a new column selects it in
     * ASC. The arrow drawable and header color are set to match, then loadStats runs again because
     * the sort is applied by the query.
     */
    private void sortBy(String sortField) {
        this.resetSortArrows();
        if (sortField.equalsIgnoreCase("name")) {
            nameSortArrow.setVisibility(View.VISIBLE);
            if (this.sortColumn.equalsIgnoreCase("name")) {
                if (sortOrder.equalsIgnoreCase("asc")) {
                    this.sortOrder = "DESC";
                    nameSortArrow.setBackgroundResource(DrawableIds.sort_desc);
                } else {
                    this.sortOrder = "ASC";
                    nameSortArrow.setBackgroundResource(DrawableIds.sort_asc);
                }
            } else {
                this.sortColumn = "name";
                this.sortOrder = "ASC";
                nameSortArrow.setBackgroundResource(DrawableIds.sort_asc);
            }
            nameHeader.setTextColor(Color.parseColor("#79CBCE"));
        } else if (sortField.equalsIgnoreCase("groups")) {
            groupsSortArrow.setVisibility(View.VISIBLE);
            if (this.sortColumn.equalsIgnoreCase("groups")) {
                if (sortOrder.equalsIgnoreCase("asc")) {
                    this.sortOrder = "DESC";
                    groupsSortArrow.setBackgroundResource(DrawableIds.sort_desc);
                } else {
                    this.sortOrder = "ASC";
                    groupsSortArrow.setBackgroundResource(DrawableIds.sort_asc);
                }
            } else {
                this.sortColumn = "groups";
                this.sortOrder = "ASC";
                groupsSortArrow.setBackgroundResource(DrawableIds.sort_asc);
            }
            groupsHeader.setTextColor(Color.parseColor("#79CBCE"));
        } else if (sortField.equalsIgnoreCase("people")) {
            peopleSortArrow.setVisibility(View.VISIBLE);
            if (this.sortColumn.equalsIgnoreCase("people")) {
                if (sortOrder.equalsIgnoreCase("asc")) {
                    this.sortOrder = "DESC";
                    peopleSortArrow.setBackgroundResource(DrawableIds.sort_desc);
                } else {
                    this.sortOrder = "ASC";
                    peopleSortArrow.setBackgroundResource(DrawableIds.sort_asc);
                }
            } else {
                this.sortColumn = "people";
                this.sortOrder = "ASC";
                peopleSortArrow.setBackgroundResource(DrawableIds.sort_asc);
            }
            peopleHeader.setTextColor(Color.parseColor("#79CBCE"));
        } else if (sortField.equalsIgnoreCase("avgsize")) {
            this.avgSizeSortArrow.setVisibility(View.VISIBLE);
            if (this.sortColumn.equalsIgnoreCase("avgsize")) {
                if (sortOrder.equalsIgnoreCase("asc")) {
                    this.sortOrder = "DESC";
                    avgSizeSortArrow.setBackgroundResource(DrawableIds.sort_desc);
                } else {
                    this.sortOrder = "ASC";
                    avgSizeSortArrow.setBackgroundResource(DrawableIds.sort_asc);
                }
            } else {
                this.sortColumn = "avgsize";
                this.sortOrder = "ASC";
                avgSizeSortArrow.setBackgroundResource(DrawableIds.sort_asc);
            }
            avgSizeHeader.setTextColor(Color.parseColor("#79CBCE"));
        } else if (sortField.equalsIgnoreCase("avgtime")) {
            avgTimeSortArrow.setVisibility(View.VISIBLE);
            if (this.sortColumn.equalsIgnoreCase("avgtime")) {
                if (sortOrder.equalsIgnoreCase("asc")) {
                    this.sortOrder = "DESC";
                    avgTimeSortArrow.setBackgroundResource(DrawableIds.sort_desc);
                } else {
                    this.sortOrder = "ASC";
                    avgTimeSortArrow.setBackgroundResource(DrawableIds.sort_asc);
                }
            } else {
                this.sortColumn = "avgtime";
                this.sortOrder = "ASC";
                avgTimeSortArrow.setBackgroundResource(DrawableIds.sort_asc);
            }
            avgTimeHeader.setTextColor(Color.parseColor("#79CBCE"));
        }
        // Reload is needed even for a direction change, because the rows are ordered by the SQL
        // clause and not sorted in memory.
        this.loadStats();
    }

    /**
     * Open-graph look: sets the toggle text from the "notify_close_button" translation, shows the
     * open arrow, aligns the toggle row right and shows the hint.
     */
    private void expandGraph() {
        this.graphToggleText.setText(NoshUtils.getTranslation("notify_close_button", this.context));

        // 120 density-independent units in pixels: density 2.625 gives 315, so a width of 1080
        // gives graphLimit 765.
        int start = (int) Math.ceil(this.density * 120.0F);
        this.graphLimit = this.screenWidth - start;

        graphToggleArrow.setImageResource(0);
        graphToggleArrow.setImageResource(DrawableIds.graph_open_arrow);
        RelativeLayout.LayoutParams toparams = (RelativeLayout.LayoutParams) this.toggleRow.getLayoutParams();
        toparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.toggleRow.setLayoutParams(toparams);
        this.graphHintText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the result of the Totals screen launched with request code 101; a cancel or
        // missing extras leaves the range unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
           if (data == null || data.getExtras() == null) {
                return;
           }
           Bundle extras = data.getExtras();

           String updatedRangeType = extras.getString("new_served_type", "");
           String label = "";
           int pos = 1; //default current_day

            // Range labels are rebuilt because Totals can change the past-hours count and the
            // shift range shown at indexes 2 and 3.
            this.rangeLabels.clear();
           String past24hrs = "Past " + prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs",  this.context);
           String today = NoshUtils.getTranslation("reservation_list_today",  this.context);

           this.rangeLabels.add(servingNowLabel);
           this.rangeLabels.add(today);
           this.rangeLabels.add(past24hrs);
           this.rangeLabels.add(NoshUtils.getCurrentServedTimeRange(this.context));




            // Maps the returned type to its picker index; an empty or unknown type keeps pos 1,
            // which selects current_day below.
            if (updatedRangeType.equalsIgnoreCase("serving_now")) {
                label = servingNowLabel;
                pos = 0;
            } else if (updatedRangeType.equalsIgnoreCase("current_day")) {
                label = NoshUtils.getTranslation("reservation_list_today",  this.context);
                pos = 1;
            } else if (updatedRangeType.equalsIgnoreCase("past_hours")) {
                label = "Past " + prefs.getInt("total_served_past_hours", 24) + " " + NoshUtils.getTranslation("app_hrs",  this.context);
                pos = 2;
            } else if (updatedRangeType.equalsIgnoreCase("shifts")) {
                label = NoshUtils.getCurrentServedTimeRange(this.context);
                pos = 3;
            }

           if (pos == 0) {
               this.rangeType = "serving_now";
           } else if (pos == 1) {
               this.rangeType = "current_day";
           } else if (pos == 2) {
               this.rangeType = "past_hours";
           } else {
               this.rangeType = "shifts";
               // Index 3 is the shift range just added above, so the label matches what loadStats
               // will parse.
               label = (String) this.rangeLabels.get(pos);
           }
           rangeLabel.setText(label);
           // Saved before loadStats so the shifts branch reads the updated index.
           prefs.edit().putInt("STAT_SHIFT_RANGE_INDEX", pos).apply();

            this.loadStats();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the height is refreshed; screenWidth keeps the value read in onCreate.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;

        // Re-applying the open or closed split discards any position set by dragging.
        this.updateGraphLayout();

        // Cleared so a drag from the earlier orientation does not carry its offset into the next
        // gesture.
        this.dragOffset = 0;

        // Drag bounds follow the new height, for example 1080 gives 248 and 692.
        this.heightBase = this.screenHeight;
        this.dragMinY = (int) Math.floor(this.heightBase * 0.23);
        this.dragMaxY = (int) Math.ceil(this.heightBase * 0.64);
    }

    /**
     * Order matters: layoutId must be set before initViews, initViews must run before graphState
     * reads prefs, and density, screen width and the toggle views must be found before
     * updateGraphLayout calls expandGraph or collapseGraph.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stats_view);
        // Without extras, layoutId is "0", the value callers pass when no layout is selected;
        // initViews treats null and "0" as having no layout.
        Bundle bundle = getIntent().getExtras();
        // bundle.getString gives null when the key is absent, which initViews handles the same as
        // "0".
        this.layoutId = "0";
        if (bundle != null) {
            this.layoutId = bundle.getString("sel_layout_id");
        }
        this.initViews();

        // Restores the last open or closed state; the first launch starts closed.
        this.graphState = this.prefs.getString("statsview_graph_open_close", "close");

        this.density = this.context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;

        this.toggleRow = (RelativeLayout) findViewById(ResourceIds.graph_toggle_row);
        this.graphHintText = (TextView) findViewById(ResourceIds.graph_hint_text);
        this.graphToggleArrow = (ImageView) findViewById(ResourceIds.graph_toggle_arrow);
        this.graphToggleText = (TextView) findViewById(ResourceIds.graph_toggle_text);
        // Set after initViews has already built rangeLabels from the field initializer, so
        // changing only this line does not change the labels built there.
        servingNowLabel = "Serving Now";

        // Panel sizes are set before the first load so the table and chart appear in their final
        // areas.
        this.updateGraphLayout();
        this.loadStats();
        // Flips between "close" and "open", saves the new state and re-sizes the panels; any other
        // stored value is treated as open and flips to close.
        this.graphToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String state = "close";
                if (StatsView.this.graphState.equalsIgnoreCase("close")) {
                    state = "open";
                }
                StatsView.this.graphState = state;
                StatsView.this.prefs.edit().putString("statsview_graph_open_close", StatsView.this.graphState).apply();
                StatsView.this.updateGraphLayout();
            }
        });
        // Every broadcast with this action reloads the report with the current range, grouping and
        // sort.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadStats();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("data_received_from_server");

        // On SDK 33 and later the receiver is registered on the application context through
        // ContextCompat; earlier versions register on this activity. onDestroy must unregister
        // from the same context.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, filter, null, null, 4);
        } else {
            this.registerReceiver(dataReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the context used in onCreate; unregistering from another context throws
        // because the receiver is not registered there.
        if (dataReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(dataReceiver);
            } else {
                unregisterReceiver(dataReceiver);
            }
        }
        super.onDestroy();
    }
}
