/*
 * Shows wait estimates for one selected day as a line chart and a table, with a series selector, a
 * view mode selector and day-by-day arrows. onCreate reads the graph type from the launching
 * intent, then runs findViews, setUpControls, setUpChart, refreshDisplay and showGroupHeaders in
 * that order, because each step uses views or fields that an earlier step assigned. Records come
 * from WaitStatsRepository, either into the estimates list for the hourly views or into
 * comparisonData for the four week lines. refreshDisplay picks the legend set for the current
 * series, and updateChart rebuilds every chart line from those records, leaving out keys held in
 * hiddenSeries. The two popovers change series and viewMode and then call back into the same
 * reload and refresh steps.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;

import app.adapters.MeasurementAdapter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.waitlist.FilterOptions;
import app.waitlist.LayoutMetrics;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.WaitStatsRepository;
import app.waitlist2.PartyPopupView;

import com.velmerex.list.NoshList.util.NoshUtils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is the delegate for both popovers, and it wires the option views inside them in
 * onPopoverDidShow.
 */
public class HistoricalEstimatesGraph
        extends Activity
        implements PartyPopupView.Delegate {

    /**
     * Hourly records for the current date and range. The same list object goes to the list adapter
     * and is read by updateChart, and reloadEstimates refills it in place. Each record's index
     * plus one is its x position on the chart.
     */
    private ArrayList<LayoutMetrics> estimates;
    private MeasurementAdapter adapter;
    private WaitStatsRepository repository;
    private RelativeLayout chartHeader;
    private LinearLayout tableHeader;
    private ListView listView;
    /**
     * Twenty-seven axis labels indexed by x position, filled in setUpChart. Both the axis
     * formatter and the chart marker look labels up here by truncated x value.
     */
    private ArrayList<String> hourLabels;
    /**
     * Keys of lines the user has hidden by long-pressing a legend, such as size3, group1 or week2.
     * Nothing here clears it, so a hidden key carries over when the series changes and applies
     * again whenever that kind of line is drawn.
     */
    private ArrayList<String> hiddenSeries;
    private String deviceType;
    /**
     * Value of the open_graph_for extra, or empty when the intent lacks it. The value
     * "rolling_average" (any case) narrows the view modes to graph and table and hides day
     * navigation. The value is also passed to every hourly load.
     */
    private String graphType;
    /**
     * Four weeks of records for the comparison view: one list per week through getLabels,
     * getValues, getSizes and getStatuses, each with a matching title getter. It stays null until
     * loadDailyEstimates runs, so every path that draws week lines or week legends needs that call
     * first.
     */
    private FilterOptions comparisonData;
    private LineChart chart;
    /**
     * Ten legend TextViews shared by every series. refreshDisplay decides how many are shown and
     * which hidden-series key each one toggles.
     */
    private TextView legend1;
    private TextView legend2;
    private TextView legend3;
    private TextView legend4;
    private TextView legend5;
    private TextView legend6;
    private TextView legend7;
    private TextView legend8;
    private TextView legend9;
    private TextView legend10;
    private TextView rangeLabel;
    private TextView selectionLabel;
    private TextView dateLabel;
    private TextView titleLabel;
    private TextView footerLabel;
    private Context context;
    /**
     * Current series: "Groups", "Combined", "Detailed", or the tag of a comparison option.
     * updateChart and refreshDisplay switch on this exact string, which is case-sensitive.
     */
    private String series;
    /**
     * Current range or layout. It starts as "4-Week", or "graphview" for the rolling average, and
     * the view mode options set "lastWeek", "week4", "graphview", "table" or "comparision". Checks
     * use equalsIgnoreCase, and only "lastWeek" changes which range reloadEstimates requests.
     */
    private String viewMode;
    /**
     * Labels built from the two preference cut-offs. The legends, the table headers and the series
     * options use them, and the chart line labels use them with the prefix swapped.
     */
    private String smallGroupLabel;
    private String mediumGroupLabel;
    private String largeGroupLabel;
    /**
     * Day being shown. The arrow buttons move it one day at a time, and it is passed to every
     * repository load.
     */
    private Date date;
    /**
     * Recreated on each tap of its selector and kept so the option click listeners can dismiss it.
     */
    private PartyPopupView seriesPopover;
    private PartyPopupView viewModePopover;

    /**
     * Depends on findViews having run, because it writes to selectionLabel, rangeLabel,
     * titleLabel, dateLabel and listView, and on graphType having been set. It sets the first
     * series and view mode, builds the group labels, installs the selector and arrow listeners,
     * and makes the first hourly load.
     */
    private void setUpControls() {
        this.context = this;
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
        this.deviceType = getResources().getString(StringIds.deviceType);
        // Starts empty each time the activity is created; no hidden line survives a recreation
        // through this code.
        this.hiddenSeries = new ArrayList<>();
        this.series = "Groups";
        this.selectionLabel.setText("Groups");
        this.viewMode = "4-Week";
        this.rangeLabel.setText("4-week");

        // The rolling average opens in graph view with its own title. Later reloads still ask for
        // "4_week", because reloadEstimates maps every mode except "lastWeek" to that range.
        if(graphType.equalsIgnoreCase("rolling_average")) {
            this.viewMode = "graphview";
            this.rangeLabel.setText("Graph View");
            this.titleLabel.setText("Rolling Average Graph");
        }

        // The chart is assigned only here, so setUpChart and every later draw depend on this
        // method having run.
        this.chart = (LineChart) findViewById(ResourceIds.chart);

        this.date = new Date();

        // Formats as an abbreviated weekday, then month/day/year without zero padding, in the US
        // locale. Both arrow listeners reuse this one instance, which is why it is final.
        final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE, M/d/yyyy", Locale.US);

        this.dateLabel.setText(weekdayFormat.format(this.date));

        // Upper bounds of the first and second group ranges, read from preferences with defaults 4
        // and 7.
        int low = prefs.getInt("display_groups_section_1", 4);
        int medium = prefs.getInt("display_groups_section_2", 7);
        // With the default preferences 4 and 7, the labels are "Group of 1-4", "Group of 5-7" and
        // "Group of 8+".
        this.smallGroupLabel = "Group of 1-" + low;
        // Each range starts one above the previous bound. Nothing orders the two values, so low 7
        // with medium 4 would give a middle label of "Group of 8-4".
        this.mediumGroupLabel = "Group of " + (low + 1) + "-" + medium;
        this.largeGroupLabel = "Group of " + (medium + 1) + "+";

        ((LinearLayout) findViewById(ResourceIds.seriesSelector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popover content is sized in dp scaled by density. It is 300 dp wide, and 1006 dp
                // tall when the comparison option list is in use, else 214 dp. With density 2.0
                // the non-comparison content is 600 by 428 px.
                RelativeLayout contentLayout = (RelativeLayout) findViewById(ResourceIds.rootLayout);
                seriesPopover = new PartyPopupView(context, LayoutIds.seriesPopover);
                double density = context.getResources().getDisplayMetrics().density;

                double content_w = Math.ceil(300.0 * density);
                double content_h;
                if(viewMode.equalsIgnoreCase("comparision")) {
                    content_h = Math.ceil(1006.0 * density);
                }else {
                    content_h = Math.ceil(214.0 * density);
                }

                seriesPopover.setContentSizeForViewInPopover(new Point((int) content_w, (int) content_h));
                // The last argument, 1, is the id that onPopoverDidShow branches on to wire the
                // series options. The view mode popover passes 2.
                seriesPopover.setDelegate(HistoricalEstimatesGraph.this);
                seriesPopover.show(contentLayout, PartyPopupView.getViewRect(v), 1, true, 1);
            }
        });

        ((LinearLayout) findViewById(ResourceIds.viewModeSelector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout contentLayout = (RelativeLayout) findViewById(ResourceIds.rootLayout);
                viewModePopover = new PartyPopupView(context, LayoutIds.viewModePopover);
                double density = context.getResources().getDisplayMetrics().density;
                // Normally 350 by 286 dp, or 142 dp tall for the rolling average. With density 3.0
                // that gives 1050 px wide and either 858 or 426 px tall.
                double content_w = Math.ceil(350.0 * density);
                double content_h = Math.ceil(286.0 * density);
                if(graphType.equalsIgnoreCase("rolling_average")) {
                    content_h = Math.ceil(142 * density); //rolling average offers only the graph and table views
                }

                viewModePopover.setContentSizeForViewInPopover(new Point((int) content_w, (int) content_h));
                viewModePopover.setDelegate(HistoricalEstimatesGraph.this);
                viewModePopover.show(contentLayout, PartyPopupView.getViewRect(v), 1, true, 2);
                // After show, the rolling-average case hides the last-week, 4-week and comparison
                // options with their rows, and forces the graph and table options visible. Views
                // are found through the activity and null-checked, so any that are not found are
                // skipped.
                if(graphType.equalsIgnoreCase("rolling_average")) {
                    TextView lastweek = (TextView) findViewById(ResourceIds.lastWeekOption);
                    if(lastweek!= null) {
                        lastweek.setVisibility(View.GONE);
                    }
                    LinearLayout lastweekLayout = (LinearLayout) findViewById(ResourceIds.lastWeekRow);
                    if(lastweekLayout!= null) {
                        lastweekLayout.setVisibility(View.GONE);
                    }
                    TextView week = (TextView) findViewById(ResourceIds.fourWeekOption);
                    if(week!= null) {
                        week.setVisibility(View.GONE);
                    }
                    LinearLayout weekLayout = (LinearLayout) findViewById(ResourceIds.fourWeekRow);
                    if(weekLayout!= null) {
                        weekLayout.setVisibility(View.GONE);
                    }
                    TextView comparison = (TextView) findViewById(ResourceIds.comparisonOption);
                    if(comparison!= null) {
                        comparison.setVisibility(View.GONE);
                    }
                    LinearLayout comparisonLayout = (LinearLayout) findViewById(ResourceIds.comparisonRow);
                    if(comparisonLayout!= null) {
                        comparisonLayout.setVisibility(View.GONE);
                    }

                    //Rolling average graph keeps the graph and table options
                    TextView graphLayout = (TextView) findViewById(ResourceIds.graphViewOption);
                    if(graphLayout!= null) {
                        graphLayout.setVisibility(View.VISIBLE);
                    }
                    TextView tabularLayout = (TextView) findViewById(ResourceIds.tableOption);
                    if(tabularLayout!= null) {
                        tabularLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        final ImageView previousMonth = (ImageView) findViewById(ResourceIds.previousDay);
        ImageView nextMonth = (ImageView) findViewById(ResourceIds.nextDay);

        // Day navigation is hidden for the rolling average. The listeners below are still
        // installed whenever the arrow views exist.
        if(graphType.equalsIgnoreCase("rolling_average")) {
            if(previousMonth != null)
            previousMonth.setVisibility(View.GONE);

            if(nextMonth != null)
            nextMonth.setVisibility(View.GONE);
        }

        if(previousMonth != null) {
            // Steps the date back one day through Calendar, so month and year boundaries roll
            // over. In comparison mode only the weekly summary is reloaded, otherwise only the
            // hourly list. refreshDisplay then redraws the legends and chart from whichever one
            // was refreshed.
            previousMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -1);
                    date = calendar.getTime();

                    dateLabel.setText(weekdayFormat.format(date));

                    if (viewMode.equalsIgnoreCase("comparision")) {
                        loadDailyEstimates();
                    } else {
                        reloadEstimates();
                    }
                    refreshDisplay();
                }
            });
        }

        if(nextMonth != null) {
            // Same steps as the previous-day handler, with the date moved forward one day.
            nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, 1);
                    date = calendar.getTime();

                    dateLabel.setText(weekdayFormat.format(date));

                    if (viewMode.equalsIgnoreCase("comparision")) {
                        loadDailyEstimates();
                    } else {
                        reloadEstimates();
                    }
                    refreshDisplay();
                }
            });
        }

        // First load: the range is "4_week" whatever viewMode is, and the list adapter is built on
        // this list.
        this.repository = new WaitStatsRepository(context);
        this.estimates = repository.loadHourlyStats(this.date, "4_week", graphType);
        this.adapter = new MeasurementAdapter(this.estimates, context);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Must run before setUpControls and any refresh, since those use these fields without null
     * checks.
     */
    private void findViews() {
        this.legend1 = (TextView) findViewById(ResourceIds.legend1);
        this.legend2 = (TextView) findViewById(ResourceIds.legend2);
        this.legend3 = (TextView) findViewById(ResourceIds.legend3);
        this.legend4 = (TextView) findViewById(ResourceIds.legend4);
        this.legend5 = (TextView) findViewById(ResourceIds.legend5);
        this.legend6 = (TextView) findViewById(ResourceIds.legend6);
        this.legend7 = (TextView) findViewById(ResourceIds.legend7);
        this.legend8 = (TextView) findViewById(ResourceIds.legend8);
        this.legend9 = (TextView) findViewById(ResourceIds.legend9);
        this.legend10 = (TextView) findViewById(ResourceIds.legend10);
        this.rangeLabel = (TextView) findViewById(ResourceIds.viewModeLabel);
        this.selectionLabel = (TextView) findViewById(ResourceIds.seriesLabel);
        this.dateLabel = (TextView) findViewById(ResourceIds.dateLabel);
        this.listView = (ListView) findViewById(ResourceIds.estimatesList);
        this.chartHeader = (RelativeLayout) findViewById(ResourceIds.chartHeader);
        this.tableHeader = (LinearLayout) findViewById(ResourceIds.tableHeader);
        this.titleLabel = (TextView) findViewById(ResourceIds.graphTitle);
        this.footerLabel = (TextView) findViewById(ResourceIds.graphSubtitle);
    }

    /**
     * Needs the chart field from setUpControls. Axis ranges are fixed at 0 to 27 on x, with a
     * floor of 0 on y, so the (0,0) point that each line starts with sits in the corner.
     */
    private void setUpChart() {
        this.hourLabels = new ArrayList<>();
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Dashed grid lines with dash length 2, gap 3 and phase 2 on both axes. Only the left y
        // axis is used.
        xAxis.enableGridDashedLine(2.0f, 3.0f, 2.0f);
        xAxis.setLabelCount(27);
        this.chart.getAxisRight().setEnabled(false);
        xAxis.setAxisMaximum(27.0f);
        AxisBase yAxis = this.chart.getAxisLeft();
        yAxis.enableGridDashedLine(2.0f, 3.0f, 2.0f);
        yAxis.setAxisMinimum(0.0f);
        // Slot 0 is the origin, slots 1-24 are the hours of the day, the rest stay blank
        int hour = 0;
        // Trace: index 1 gives "12am", index 5 gives "4am" (5 minus 1), index 13 gives "12pm",
        // index 20 gives "7pm" (20 minus 13) and index 24 gives "11pm". Indexes 25 and 26 give
        // empty strings, so no text shows past the last hour.
        while (hour < 27) {
            if (hour == 0) {
                this.hourLabels.add(String.valueOf(hour));
            }else if (hour == 1) {
                this.hourLabels.add("12am");
            }else if (hour > 1 && hour < 13) {
                this.hourLabels.add(String.valueOf(hour - 1) + "am");
            }else if (hour == 13) {
                this.hourLabels.add("12pm");
            }else if (hour < 25) {
                this.hourLabels.add(String.valueOf(hour - 13) + "pm");
            }else {
                this.hourLabels.add("");
            }
            hour += 1;
        }

        // Truncates the axis value to an index. Positions at or past 27 get an empty label instead
        // of reading past the list.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int v = (int) value;
                if (v < 27) {
                    return hourLabels.get(v);
                }
                return "";
            }
        });

        // Granularity 1 keeps labels on whole positions, so each label maps to a single hourLabels
        // entry.
        xAxis.setGranularity(1.0F);
        Description description = new Description();
        description.setText("");
        this.chart.setDescription(description);

        // The library legend is off because the legend TextViews show the series names instead.
        this.chart.getLegend().setEnabled(false);
        this.chart.setPinchZoom(true);
        this.chart.setExtraBottomOffset(11.0F);
    }

    // Keeps at least one line of each kind (group, size, week) visible
    private boolean canHide(String key) {
        // Counts hidden keys of the same kind as key. Group keys count hidden entries containing
        // "group", week keys count those containing "week", and any other key counts those
        // containing "size". At most 2 of 3 groups, 9 of 10 sizes and 3 of 4 weeks may be hidden.
        // Example: with hidden [group1, group3] and key group2 the count is 2, so hiding is
        // refused.
        int count = 0;
        for (String hidden : this.hiddenSeries) {
            if (key.contains("group") ? hidden.contains("group")
                    : key.contains("week") ? hidden.contains("week") : hidden.contains("size")) {
                count++;
            }
        }
        if (key.contains("group") && count >= 2) {
            return false;
        }
        if (key.contains("size") && count >= 9) {
            return false;
        }
        // A key of none of the three kinds is always allowed, because none of the checks matches
        // it.
        return !key.contains("week") || count < 3;
    }

    /**
     * Rebuilds the chart from scratch on every call. The data is cleared, then the Groups,
     * Combined or Detailed branch fills lines from estimates and clears showWeeks. Any other
     * series, and Combined in comparison mode, reaches the week branch built from comparisonData.
     * The marker receives the same list passed to LineData, so highlight data-set indexes line up
     * with labels even when hidden lines are left out.
     */
    private void updateChart() {
        this.chart.setData(null);
        boolean showWeeks = true;

        switch (this.series) {
            case "Combined": {
                if (this.viewMode.equalsIgnoreCase("comparision")) {
                    // Leaving the switch with showWeeks still true sends Combined in comparison
                    // mode to the week lines, which then plot getMinCount for each week.
                    break;
                }

                ArrayList entries = new ArrayList<>();
                // Every line starts with a (0,0) point. Each record then takes x equal to its
                // index plus one, so with 24 records x runs from 1 to 24 and lines up with the
                // labels 12am to 11pm.
                entries.add(new Entry(0.0f, 0.0f));
                int position = 1;
                for (LayoutMetrics measurement : this.estimates) {
                    entries.add(new Entry(position, measurement.getMinCount()));
                    position += 1;
                }
                // A single filled line of getMinCount values. It is never checked against
                // hiddenSeries, which matches showCombinedLabels removing the legend long press.
                LineDataSet combinedSet = new LineDataSet(entries, "Size: 1-10+");
                combinedSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                ArrayList dataSets = new ArrayList<>();
                dataSets.add(combinedSet);
                combinedSet.setColor(Color.parseColor("#00c2c2"));
                combinedSet.setCircleColor(Color.parseColor("#00c2c2"));
                combinedSet.setDrawCircleHole(false);
                combinedSet.setDrawFilled(true);
                combinedSet.setFillColor(Color.parseColor("#00c2c2"));
                combinedSet.setLineWidth(2.0f);
                LineData lineData = new LineData(dataSets);
                lineData.setDrawValues(false);
                chart.setData(lineData);
                chart.setMarker(new WaitTimeMarker(context, LayoutIds.chartMarker, dataSets));
                chart.setDrawMarkers(false);
                showWeeks = false;
                break;
            }
            case "Detailed": {
                // Ten lines, one per LayoutMetrics getter: size1 getLevel, size2 getMaxCount,
                // size3 getRowCount, size4 getColumnCount, size5 getLeftMargin, size6
                // getRightMargin, size7 getTopMargin, size8 getBottomMargin, size9 getSpacing,
                // size10 getPadding. The week branch uses the same getter for each matching "Size
                // N" series.
                ArrayList size1Entries = new ArrayList<>();
                ArrayList size2Entries = new ArrayList<>();
                ArrayList size3Entries = new ArrayList<>();
                ArrayList size4Entries = new ArrayList<>();
                ArrayList size5Entries = new ArrayList<>();
                ArrayList size6Entries = new ArrayList<>();
                ArrayList size7Entries = new ArrayList<>();
                ArrayList size8Entries = new ArrayList<>();
                ArrayList size9Entries = new ArrayList<>();
                ArrayList size10Entries = new ArrayList<>();
                size1Entries.add(new Entry(0.0f, 0.0f));
                size2Entries.add(new Entry(0.0f, 0.0f));
                size3Entries.add(new Entry(0.0f, 0.0f));
                size4Entries.add(new Entry(0.0f, 0.0f));
                size5Entries.add(new Entry(0.0f, 0.0f));
                size6Entries.add(new Entry(0.0f, 0.0f));
                size7Entries.add(new Entry(0.0f, 0.0f));
                size8Entries.add(new Entry(0.0f, 0.0f));
                size9Entries.add(new Entry(0.0f, 0.0f));
                size10Entries.add(new Entry(0.0f, 0.0f));
                int position = 1;
                for (LayoutMetrics measurement : this.estimates) {
                    float x = position;
                    size1Entries.add(new Entry(x, measurement.getLevel()));
                    size2Entries.add(new Entry(x, measurement.getMaxCount()));
                    size3Entries.add(new Entry(x, measurement.getRowCount()));
                    size4Entries.add(new Entry(x, measurement.getColumnCount()));
                    size5Entries.add(new Entry(x, measurement.getLeftMargin()));
                    size6Entries.add(new Entry(x, measurement.getRightMargin()));
                    size7Entries.add(new Entry(x, measurement.getTopMargin()));
                    size8Entries.add(new Entry(x, measurement.getBottomMargin()));
                    size9Entries.add(new Entry(x, measurement.getSpacing()));
                    size10Entries.add(new Entry(x, measurement.getPadding()));
                    position += 1;
                }
                YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
                LineDataSet size1Set = new LineDataSet(size1Entries, "Size: 1");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size2Set = new LineDataSet(size2Entries, "Size: 2");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size3Set = new LineDataSet(size3Entries, "Size: 3");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size4Set = new LineDataSet(size4Entries, "Size: 4");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size5Set = new LineDataSet(size5Entries, "Size: 5");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size6Set = new LineDataSet(size6Entries, "Size: 6");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size7Set = new LineDataSet(size7Entries, "Size: 7");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size8Set = new LineDataSet(size8Entries, "Size: 8");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size9Set = new LineDataSet(size9Entries, "Size: 9");
                size1Set.setAxisDependency(axisDependency);
                LineDataSet size10Set = new LineDataSet(size10Entries, "Size: 10");
                size1Set.setAxisDependency(axisDependency);

                // Only lines whose key is not hidden go into dataSets, in fixed order. Styling set
                // later still applies, because the same set objects are the ones added.
                ArrayList dataSets = new ArrayList<>();
                if (!this.hiddenSeries.contains("size1")) {
                    dataSets.add(size1Set);
                }
                if (!this.hiddenSeries.contains("size2")) {
                    dataSets.add(size2Set);
                }
                if (!this.hiddenSeries.contains("size3")) {
                    dataSets.add(size3Set);
                }
                if (!this.hiddenSeries.contains("size4")) {
                    dataSets.add(size4Set);
                }
                if (!this.hiddenSeries.contains("size5")) {
                    dataSets.add(size5Set);
                }
                if (!this.hiddenSeries.contains("size6")) {
                    dataSets.add(size6Set);
                }
                if (!this.hiddenSeries.contains("size7")) {
                    dataSets.add(size7Set);
                }
                if (!this.hiddenSeries.contains("size8")) {
                    dataSets.add(size8Set);
                }
                if (!this.hiddenSeries.contains("size9")) {
                    dataSets.add(size9Set);
                }
                if (!this.hiddenSeries.contains("size10")) {
                    dataSets.add(size10Set);
                }

                // Each line uses one color string for its line, its point circles and its fill.
                size1Set.setColor(Color.parseColor("#0000ff"));
                size2Set.setColor(Color.parseColor("#33ff33"));
                size3Set.setColor(Color.parseColor("#ff6600"));
                size4Set.setColor(Color.parseColor("#663300"));
                size5Set.setColor(Color.parseColor("#ccffff"));
                size6Set.setColor(Color.parseColor("#ff0000"));
                size7Set.setColor(Color.parseColor("#800080"));
                size8Set.setColor(Color.parseColor("#00ffff"));
                size9Set.setColor(Color.parseColor("#ff00ff"));
                size10Set.setColor(Color.parseColor("#ffff00"));

                size1Set.setCircleColor(Color.parseColor("#0000ff"));
                size2Set.setCircleColor(Color.parseColor("#33ff33"));
                size3Set.setCircleColor(Color.parseColor("#ff6600"));
                size4Set.setCircleColor(Color.parseColor("#663300"));
                size5Set.setCircleColor(Color.parseColor("#ccffff"));
                size6Set.setCircleColor(Color.parseColor("#ff0000"));
                size7Set.setCircleColor(Color.parseColor("#800080"));
                size8Set.setCircleColor(Color.parseColor("#00ffff"));
                size9Set.setCircleColor(Color.parseColor("#ff00ff"));
                size10Set.setCircleColor(Color.parseColor("#ffff00"));

                size1Set.setDrawCircleHole(false);
                size2Set.setDrawCircleHole(false);
                size3Set.setDrawCircleHole(false);
                size4Set.setDrawCircleHole(false);
                size5Set.setDrawCircleHole(false);
                size6Set.setDrawCircleHole(false);
                size7Set.setDrawCircleHole(false);
                size8Set.setDrawCircleHole(false);
                size9Set.setDrawCircleHole(false);
                size10Set.setDrawCircleHole(false);
                // Points have radius 1 with no hole, lines have width 1, and the area under each
                // line is filled.
                size1Set.setCircleRadius(1.0f);
                size2Set.setCircleRadius(1.0f);
                size3Set.setCircleRadius(1.0f);
                size4Set.setCircleRadius(1.0f);
                size5Set.setCircleRadius(1.0f);
                size6Set.setCircleRadius(1.0f);
                size7Set.setCircleRadius(1.0f);
                size8Set.setCircleRadius(1.0f);
                size9Set.setCircleRadius(1.0f);
                size10Set.setCircleRadius(1.0f);
                size1Set.setDrawFilled(true);
                size1Set.setFillColor(Color.parseColor("#0000ff"));
                size1Set.setLineWidth(1.0f);
                size2Set.setDrawFilled(true);
                size2Set.setFillColor(Color.parseColor("#33ff33"));
                size2Set.setLineWidth(1.0f);
                size3Set.setDrawFilled(true);
                size3Set.setFillColor(Color.parseColor("#ff6600"));
                size3Set.setLineWidth(1.0f);
                size4Set.setDrawFilled(true);
                size4Set.setFillColor(Color.parseColor("#663300"));
                size4Set.setLineWidth(1.0f);
                size5Set.setDrawFilled(true);
                size5Set.setFillColor(Color.parseColor("#ccffff"));
                size5Set.setLineWidth(1.0f);
                size6Set.setDrawFilled(true);
                size6Set.setFillColor(Color.parseColor("#ff0000"));
                size6Set.setLineWidth(1.0f);
                size7Set.setDrawFilled(true);
                size7Set.setFillColor(Color.parseColor("#800080"));
                size7Set.setLineWidth(1.0f);
                size8Set.setDrawFilled(true);
                size8Set.setFillColor(Color.parseColor("#00ffff"));
                size8Set.setLineWidth(1.0f);
                size9Set.setDrawFilled(true);
                size9Set.setFillColor(Color.parseColor("#ff00ff"));
                size9Set.setLineWidth(1.0f);
                size10Set.setDrawFilled(true);
                size10Set.setFillColor(Color.parseColor("#ffff00"));
                size10Set.setLineWidth(1.0f);

                LineData lineData = new LineData(dataSets);
                lineData.setDrawValues(false);
                chart.setData(lineData);
                chart.setMarker(new WaitTimeMarker(context, LayoutIds.chartMarker, dataSets));
                chart.setDrawMarkers(false);
                showWeeks = false;
                break;
            }
            // Three lines built from getEndOffset, getTotalCount and getStartOffset, in that order
            // for group1 to group3. The same getters back "Group 1" to "Group 3" in the week
            // branch.
            case "Groups": {
                ArrayList group1Entries = new ArrayList<>();
                ArrayList group2Entries = new ArrayList<>();
                ArrayList group3Entries = new ArrayList<>();
                group1Entries.add(new Entry(0.0f, 0.0f));
                group2Entries.add(new Entry(0.0f, 0.0f));
                group3Entries.add(new Entry(0.0f, 0.0f));
                int position = 1;
                for (LayoutMetrics measurement : this.estimates) {
                    float x = position;
                    group1Entries.add(new Entry(x, measurement.getEndOffset()));
                    group2Entries.add(new Entry(x, measurement.getTotalCount()));
                    group3Entries.add(new Entry(x, measurement.getStartOffset()));
                    position += 1;
                }
                YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
                // Line labels swap the "Group of " prefix for "Size: ", so with the default
                // preferences the first line is labelled "Size: 1-4". The marker prints this
                // label.
                LineDataSet group1Set = new LineDataSet(group1Entries, this.smallGroupLabel.replace("Group of ", "Size: "));
                group1Set.setAxisDependency(axisDependency);
                LineDataSet group2Set = new LineDataSet(group2Entries, this.mediumGroupLabel.replace("Group of ", "Size: "));
                group2Set.setAxisDependency(axisDependency);
                LineDataSet group3Set = new LineDataSet(group3Entries, this.largeGroupLabel.replace("Group of ", "Size: "));
                group2Set.setAxisDependency(axisDependency);
                ArrayList dataSets = new ArrayList<>();
                if (!this.hiddenSeries.contains("group1")) {
                    dataSets.add(group1Set);
                }
                if (!this.hiddenSeries.contains("group2")) {
                    dataSets.add(group2Set);
                }
                if (!this.hiddenSeries.contains("group3")) {
                    dataSets.add(group3Set);
                }
                group1Set.setColor(Color.parseColor("#1aff1a"));
                group2Set.setColor(Color.parseColor("#ff751a"));
                group3Set.setColor(Color.parseColor("#663300"));
                group1Set.setCircleColor(Color.parseColor("#1aff1a"));
                group2Set.setCircleColor(Color.parseColor("#ff751a"));
                group3Set.setCircleColor(Color.parseColor("#663300"));
                group1Set.setDrawCircleHole(false);
                group2Set.setDrawCircleHole(false);
                group3Set.setDrawCircleHole(false);
                group1Set.setCircleRadius(1.0f);
                group2Set.setCircleRadius(1.0f);
                group3Set.setCircleRadius(1.0f);
                group1Set.setDrawFilled(true);
                group1Set.setFillColor(Color.parseColor("#1aff1a"));
                group1Set.setLineWidth(1.0f);
                group2Set.setDrawFilled(true);
                group2Set.setFillColor(Color.parseColor("#ff751a"));
                group2Set.setLineWidth(1.0f);
                group3Set.setDrawFilled(true);
                group3Set.setFillColor(Color.parseColor("#663300"));
                group3Set.setLineWidth(1.0f);
                LineData lineData = new LineData(dataSets);
                lineData.setDrawValues(false);
                chart.setData(lineData);
                chart.setMarker(new WaitTimeMarker(context, LayoutIds.chartMarker, dataSets));
                chart.setDrawMarkers(false);
                showWeeks = false;
                break;
            }
            default:
                break;
        }

        // Week comparison: one line per week for the selected series
        if (showWeeks) {
            // Each of the four weekly lists produces one line, again starting at (0,0). The inner
            // switch picks the getter for the selected series. An unmatched series adds no points,
            // but the position still advances, so x keeps matching the record index in each list.
            ArrayList week1Entries = new ArrayList<>();
            ArrayList week2Entries = new ArrayList<>();
            ArrayList week3Entries = new ArrayList<>();
            ArrayList week4Entries = new ArrayList<>();
            week1Entries.add(new Entry(0.0f, 0.0f));
            week2Entries.add(new Entry(0.0f, 0.0f));
            week3Entries.add(new Entry(0.0f, 0.0f));
            week4Entries.add(new Entry(0.0f, 0.0f));

            int week1Position = 1;
            // Week 1 comes from getLabels, week 2 from getValues, week 3 from getSizes and week 4
            // from getStatuses. Each list is cast to LayoutMetrics records to be iterated.
            for (LayoutMetrics measurement : (ArrayList<LayoutMetrics>) this.comparisonData.getLabels()) {
                switch (this.series) {
                    case "Size 1":
                        week1Entries.add(new Entry(week1Position, measurement.getLevel()));
                        break;
                    case "Size 2":
                        week1Entries.add(new Entry(week1Position, measurement.getMaxCount()));
                        break;
                    case "Size 3":
                        week1Entries.add(new Entry(week1Position, measurement.getRowCount()));
                        break;
                    case "Size 4":
                        week1Entries.add(new Entry(week1Position, measurement.getColumnCount()));
                        break;
                    case "Size 5":
                        week1Entries.add(new Entry(week1Position, measurement.getLeftMargin()));
                        break;
                    case "Size 6":
                        week1Entries.add(new Entry(week1Position, measurement.getRightMargin()));
                        break;
                    case "Size 7":
                        week1Entries.add(new Entry(week1Position, measurement.getTopMargin()));
                        break;
                    case "Size 8":
                        week1Entries.add(new Entry(week1Position, measurement.getBottomMargin()));
                        break;
                    case "Size 9":
                        week1Entries.add(new Entry(week1Position, measurement.getSpacing()));
                        break;
                    case "Combined":
                        week1Entries.add(new Entry(week1Position, measurement.getMinCount()));
                        break;
                    case "Size 10+":
                        week1Entries.add(new Entry(week1Position, measurement.getPadding()));
                        break;
                    case "Group 1":
                        week1Entries.add(new Entry(week1Position, measurement.getEndOffset()));
                        break;
                    case "Group 2":
                        week1Entries.add(new Entry(week1Position, measurement.getTotalCount()));
                        break;
                    case "Group 3":
                        week1Entries.add(new Entry(week1Position, measurement.getStartOffset()));
                        break;
                    default:
                        break;
                }
                week1Position += 1;
            }

            int week2Position = 1;
            for (LayoutMetrics measurement : (ArrayList<LayoutMetrics>) this.comparisonData.getValues()) {
                switch (this.series) {
                    case "Size 1":
                        week2Entries.add(new Entry(week2Position, measurement.getLevel()));
                        break;
                    case "Size 2":
                        week2Entries.add(new Entry(week2Position, measurement.getMaxCount()));
                        break;
                    case "Size 3":
                        week2Entries.add(new Entry(week2Position, measurement.getRowCount()));
                        break;
                    case "Size 4":
                        week2Entries.add(new Entry(week2Position, measurement.getColumnCount()));
                        break;
                    case "Size 5":
                        week2Entries.add(new Entry(week2Position, measurement.getLeftMargin()));
                        break;
                    case "Size 6":
                        week2Entries.add(new Entry(week2Position, measurement.getRightMargin()));
                        break;
                    case "Size 7":
                        week2Entries.add(new Entry(week2Position, measurement.getTopMargin()));
                        break;
                    case "Size 8":
                        week2Entries.add(new Entry(week2Position, measurement.getBottomMargin()));
                        break;
                    case "Size 9":
                        week2Entries.add(new Entry(week2Position, measurement.getSpacing()));
                        break;
                    case "Combined":
                        week2Entries.add(new Entry(week2Position, measurement.getMinCount()));
                        break;
                    case "Size 10+":
                        week2Entries.add(new Entry(week2Position, measurement.getPadding()));
                        break;
                    case "Group 1":
                        week2Entries.add(new Entry(week2Position, measurement.getEndOffset()));
                        break;
                    case "Group 2":
                        week2Entries.add(new Entry(week2Position, measurement.getTotalCount()));
                        break;
                    case "Group 3":
                        week2Entries.add(new Entry(week2Position, measurement.getStartOffset()));
                        break;
                    default:
                        break;
                }
                week2Position += 1;
            }

            int week3Position = 1;
            for (LayoutMetrics measurement : (ArrayList<LayoutMetrics>) this.comparisonData.getSizes()) {
                switch (this.series) {
                    case "Size 1":
                        week3Entries.add(new Entry(week3Position, measurement.getLevel()));
                        break;
                    case "Size 2":
                        week3Entries.add(new Entry(week3Position, measurement.getMaxCount()));
                        break;
                    case "Size 3":
                        week3Entries.add(new Entry(week3Position, measurement.getRowCount()));
                        break;
                    case "Size 4":
                        week3Entries.add(new Entry(week3Position, measurement.getColumnCount()));
                        break;
                    case "Size 5":
                        week3Entries.add(new Entry(week3Position, measurement.getLeftMargin()));
                        break;
                    case "Size 6":
                        week3Entries.add(new Entry(week3Position, measurement.getRightMargin()));
                        break;
                    case "Size 7":
                        week3Entries.add(new Entry(week3Position, measurement.getTopMargin()));
                        break;
                    case "Size 8":
                        week3Entries.add(new Entry(week3Position, measurement.getBottomMargin()));
                        break;
                    case "Size 9":
                        week3Entries.add(new Entry(week3Position, measurement.getSpacing()));
                        break;
                    case "Combined":
                        week3Entries.add(new Entry(week3Position, measurement.getMinCount()));
                        break;
                    case "Size 10+":
                        week3Entries.add(new Entry(week3Position, measurement.getPadding()));
                        break;
                    case "Group 1":
                        week3Entries.add(new Entry(week3Position, measurement.getEndOffset()));
                        break;
                    case "Group 2":
                        week3Entries.add(new Entry(week3Position, measurement.getTotalCount()));
                        break;
                    case "Group 3":
                        week3Entries.add(new Entry(week3Position, measurement.getStartOffset()));
                        break;
                    default:
                        break;
                }
                week3Position += 1;
            }

            int week4Position = 1;
            for (LayoutMetrics measurement : (ArrayList<LayoutMetrics>) this.comparisonData.getStatuses()) {
                switch (this.series) {
                    case "Size 1":
                        week4Entries.add(new Entry(week4Position, measurement.getLevel()));
                        break;
                    case "Size 2":
                        week4Entries.add(new Entry(week4Position, measurement.getMaxCount()));
                        break;
                    case "Size 3":
                        week4Entries.add(new Entry(week4Position, measurement.getRowCount()));
                        break;
                    case "Size 4":
                        week4Entries.add(new Entry(week4Position, measurement.getColumnCount()));
                        break;
                    case "Size 5":
                        week4Entries.add(new Entry(week4Position, measurement.getLeftMargin()));
                        break;
                    case "Size 6":
                        week4Entries.add(new Entry(week4Position, measurement.getRightMargin()));
                        break;
                    case "Size 7":
                        week4Entries.add(new Entry(week4Position, measurement.getTopMargin()));
                        break;
                    case "Size 8":
                        week4Entries.add(new Entry(week4Position, measurement.getBottomMargin()));
                        break;
                    case "Size 9":
                        week4Entries.add(new Entry(week4Position, measurement.getSpacing()));
                        break;
                    case "Combined":
                        week4Entries.add(new Entry(week4Position, measurement.getMinCount()));
                        break;
                    case "Size 10+":
                        week4Entries.add(new Entry(week4Position, measurement.getPadding()));
                        break;
                    case "Group 1":
                        week4Entries.add(new Entry(week4Position, measurement.getEndOffset()));
                        break;
                    case "Group 2":
                        week4Entries.add(new Entry(week4Position, measurement.getTotalCount()));
                        break;
                    case "Group 3":
                        week4Entries.add(new Entry(week4Position, measurement.getStartOffset()));
                        break;
                    default:
                        break;
                }
                week4Position += 1;
            }

            YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
            // Line labels read "Date: " followed by the week's title from comparisonData. The same
            // titles fill legends 1 to 4 in showWeekLabels.
            LineDataSet week1Set = new LineDataSet(week1Entries, "Date: " + this.comparisonData.getLabelsTitle());
            week1Set.setAxisDependency(axisDependency);
            LineDataSet week2Set = new LineDataSet(week2Entries, "Date: " + this.comparisonData.getValuesTitle());
            week1Set.setAxisDependency(axisDependency);
            LineDataSet week3Set = new LineDataSet(week3Entries, "Date: " + this.comparisonData.getSizesTitle());
            week1Set.setAxisDependency(axisDependency);
            LineDataSet week4Set = new LineDataSet(week4Entries, "Date: " + this.comparisonData.getStatusesTitle());
            week1Set.setAxisDependency(axisDependency);
            ArrayList dataSets = new ArrayList<>();
            // Keys week1 to week4 are filtered like the other kinds, and canHide keeps at least
            // one of them shown.
            if (!this.hiddenSeries.contains("week1")) {
                dataSets.add(week1Set);
            }
            if (!this.hiddenSeries.contains("week2")) {
                dataSets.add(week2Set);
            }
            if (!this.hiddenSeries.contains("week3")) {
                dataSets.add(week3Set);
            }
            if (!this.hiddenSeries.contains("week4")) {
                dataSets.add(week4Set);
            }
            week1Set.setColor(Color.parseColor("#0000ff"));
            week2Set.setColor(Color.parseColor("#33ff33"));
            week3Set.setColor(Color.parseColor("#ff6600"));
            week4Set.setColor(Color.parseColor("#663300"));

            week1Set.setCircleColor(Color.parseColor("#0000ff"));
            week2Set.setCircleColor(Color.parseColor("#33ff33"));
            week3Set.setCircleColor(Color.parseColor("#ff6600"));
            week4Set.setCircleColor(Color.parseColor("#663300"));
            week1Set.setDrawCircleHole(false);
            week2Set.setDrawCircleHole(false);
            week3Set.setDrawCircleHole(false);
            week4Set.setDrawCircleHole(false);
            week1Set.setCircleRadius(1.0f);
            week2Set.setCircleRadius(1.0f);
            week3Set.setCircleRadius(1.0f);
            week4Set.setCircleRadius(1.0f);
            week1Set.setDrawFilled(true);
            week1Set.setFillColor(Color.parseColor("#0000ff"));
            week1Set.setLineWidth(1.0f);
            week2Set.setDrawFilled(true);
            week2Set.setFillColor(Color.parseColor("#33ff33"));
            week2Set.setLineWidth(1.0f);
            week3Set.setDrawFilled(true);
            week3Set.setFillColor(Color.parseColor("#ff6600"));
            week3Set.setLineWidth(1.0f);
            week4Set.setDrawFilled(true);
            week4Set.setFillColor(Color.parseColor("#663300"));
            week4Set.setLineWidth(1.0f);
            LineData lineData = new LineData(dataSets);
            lineData.setDrawValues(false);
            chart.setData(lineData);
            chart.setMarker(new WaitTimeMarker(context, LayoutIds.chartMarker, dataSets));
            chart.setDrawMarkers(false);
        }

        // Requests a redraw with the new data before the visible range and minimum height are set.
        this.chart.invalidate();
        double density = context.getResources().getDisplayMetrics().density;
        // Landscape shows 17 x units at a time and portrait shows 12, and the rest scrolls.
        // Minimum height is in dp scaled by density. With density 2.0, a non-tablet landscape gets
        // ceil(400 x 2.0) = 800 px, a 7InchTablet landscape gets 400 px, and portrait gets 980 px
        // on either.
        if (this.deviceType.equalsIgnoreCase("7InchTablet")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.chart.setVisibleXRangeMaximum(17.0f);
                double minHeight = Math.ceil(density * 200.0);
                this.chart.setMinimumHeight((int) minHeight);
            } else {
                this.chart.setVisibleXRangeMaximum(12.0f);
                double minHeight = Math.ceil(density * 490.0);
                this.chart.setMinimumHeight((int) minHeight);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.chart.setVisibleXRangeMaximum(17.0f);
            double minHeight = Math.ceil(density * 400.0);
            this.chart.setMinimumHeight((int) minHeight);
        } else {
            this.chart.setVisibleXRangeMaximum(12.0f);
            double minHeight = Math.ceil(density * 490.0);
            this.chart.setMinimumHeight((int) minHeight);
        }
    }

    /**
     * Sets the legends for the current series before rebuilding the chart, so each legend's toggle
     * reflects hiddenSeries as it stands. The default branch handles comparison series values and
     * needs comparisonData already loaded, as does Combined in comparison mode.
     */
    private void refreshDisplay() {
        switch (this.series) {
            case "Combined":
                if (this.viewMode.equalsIgnoreCase("comparision")) {
                    showWeekLabels();
                    updateChart();
                    break;
                }
                showCombinedLabels();
                updateChart();
                break;
            case "Detailed":
                showDetailedLabels();
                updateChart();
                break;
            case "Groups":
                showGroupLabels();
                updateChart();
                break;
            default:
                showWeekLabels();
                updateChart();
                break;
        }
    }

    /**
     * Only one legend is shown. Its strike-through and grey are cleared and its long press is
     * removed, which matches updateChart never filtering the combined line.
     */
    private void showCombinedLabels() {
        legend1.setVisibility(View.VISIBLE);
        legend2.setVisibility(View.GONE);
        legend3.setVisibility(View.GONE);
        legend4.setVisibility(View.GONE);
        legend5.setVisibility(View.GONE);
        legend6.setVisibility(View.GONE);
        legend7.setVisibility(View.GONE);
        legend8.setVisibility(View.GONE);
        legend9.setVisibility(View.GONE);
        legend10.setVisibility(View.GONE);
        legend1.setText("Combined");
        legend1.setPaintFlags(legend1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        legend1.setTextColor(Color.WHITE);

        Drawable icon = ContextCompat.getDrawable(context, DrawableIds.legendTeal);
        legend1.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        legend1.setOnLongClickListener(null);
    }

    /**
     * Shows all ten legends and binds each one to its sizeN key through setLegendToggle. That call
     * also restores the struck-through look of any key that is already hidden.
     */
    private void showDetailedLabels() {
        legend1.setVisibility(View.VISIBLE);
        legend2.setVisibility(View.VISIBLE);
        legend3.setVisibility(View.VISIBLE);
        legend4.setVisibility(View.VISIBLE);
        legend5.setVisibility(View.VISIBLE);
        legend6.setVisibility(View.VISIBLE);
        legend7.setVisibility(View.VISIBLE);
        legend8.setVisibility(View.VISIBLE);
        legend9.setVisibility(View.VISIBLE);
        legend10.setVisibility(View.VISIBLE);
        legend1.setText("Size 1");
        legend2.setText("Size 2");
        legend3.setText("Size 3");
        legend4.setText("Size 4");

        Drawable icon1 = ContextCompat.getDrawable(context, DrawableIds.legendBlue);
        legend1.setCompoundDrawablesWithIntrinsicBounds(icon1, null, null, null);

        Drawable icon2 = ContextCompat.getDrawable(context, DrawableIds.legendGreen);
        legend2.setCompoundDrawablesWithIntrinsicBounds(icon2, null, null, null);

        Drawable icon3 = ContextCompat.getDrawable(context, DrawableIds.legendOrange);
        legend3.setCompoundDrawablesWithIntrinsicBounds(icon3, null, null, null);

        setLegendToggle(legend1, "size1");
        setLegendToggle(legend2, "size2");
        setLegendToggle(legend3, "size3");
        setLegendToggle(legend4, "size4");
        setLegendToggle(legend5, "size5");
        setLegendToggle(legend6, "size6");
        setLegendToggle(legend7, "size7");
        setLegendToggle(legend8, "size8");
        setLegendToggle(legend9, "size9");
        setLegendToggle(legend10, "size10");
    }

    /**
     * Three legends use the same labels as the table headers and series options, and the rest are
     * hidden.
     */
    private void showGroupLabels() {
        legend1.setVisibility(View.VISIBLE);
        legend2.setVisibility(View.VISIBLE);
        legend3.setVisibility(View.VISIBLE);
        legend4.setVisibility(View.GONE);
        legend5.setVisibility(View.GONE);
        legend6.setVisibility(View.GONE);
        legend7.setVisibility(View.GONE);
        legend8.setVisibility(View.GONE);
        legend9.setVisibility(View.GONE);
        legend10.setVisibility(View.GONE);
        legend1.setText(this.smallGroupLabel);
        Drawable icon1 = ContextCompat.getDrawable(context, DrawableIds.legendGroup1);
        legend1.setCompoundDrawablesWithIntrinsicBounds(icon1, null, null, null);
        legend2.setText(this.mediumGroupLabel);
        Drawable icon2 = ContextCompat.getDrawable(context, DrawableIds.legendGroup2);
        legend2.setCompoundDrawablesWithIntrinsicBounds(icon2, null, null, null);
        legend3.setText(this.largeGroupLabel);
        Drawable icon3 = ContextCompat.getDrawable(context, DrawableIds.legendGroup3);
        legend3.setCompoundDrawablesWithIntrinsicBounds(icon3, null, null, null);
        setLegendToggle(legend1, "group1");
        setLegendToggle(legend2, "group2");
        setLegendToggle(legend3, "group3");
    }

    /**
     * Four legends are titled with comparisonData's week titles and bound to week1 to week4.
     * comparisonData must be loaded before this runs.
     */
    private void showWeekLabels() {
        legend1.setVisibility(View.VISIBLE);
        legend2.setVisibility(View.VISIBLE);
        legend3.setVisibility(View.VISIBLE);
        legend4.setVisibility(View.VISIBLE);
        legend5.setVisibility(View.GONE);
        legend6.setVisibility(View.GONE);
        legend7.setVisibility(View.GONE);
        legend8.setVisibility(View.GONE);
        legend9.setVisibility(View.GONE);
        legend10.setVisibility(View.GONE);
        legend1.setText(this.comparisonData.getLabelsTitle());
        legend2.setText(this.comparisonData.getValuesTitle());
        legend3.setText(this.comparisonData.getSizesTitle());
        legend4.setText(this.comparisonData.getStatusesTitle());

        Drawable icon1 = ContextCompat.getDrawable(context, DrawableIds.legendBlue);
        legend1.setCompoundDrawablesWithIntrinsicBounds(icon1, null, null, null);
        Drawable icon2 = ContextCompat.getDrawable(context, DrawableIds.legendGreen);
        legend2.setCompoundDrawablesWithIntrinsicBounds(icon2, null, null, null);
        Drawable icon3 = ContextCompat.getDrawable(context, DrawableIds.legendOrange);
        legend3.setCompoundDrawablesWithIntrinsicBounds(icon3, null, null, null);
        setLegendToggle(legend1, "week1");
        setLegendToggle(legend2, "week2");
        setLegendToggle(legend3, "week3");
        setLegendToggle(legend4, "week4");
    }

    /**
     * Fills the three table column headers once at startup. The header views are used without null
     * checks.
     */
    private void showGroupHeaders() {
        TextView smallGroupHeader = (TextView) findViewById(ResourceIds.groupHeader1);
        TextView mediumGroupHeader = (TextView) findViewById(ResourceIds.groupHeader2);
        TextView largeGroupHeader = (TextView) findViewById(ResourceIds.groupHeader3);
        smallGroupHeader.setText(this.smallGroupLabel);
        mediumGroupHeader.setText(this.mediumGroupLabel);
        largeGroupHeader.setText(this.largeGroupLabel);
    }

    /**
     * Only viewMode "lastWeek" requests "last_week"; "week4", "graphview", "table" and the
     * starting "4-Week" all request "4_week". The list is cleared and refilled in place, so the
     * object handed to the adapter in setUpControls stays the same, and the adapter is then
     * notified.
     */
    private void reloadEstimates() {
        String str = "4_week";
        if(this.viewMode.equalsIgnoreCase("lastWeek")) {
            str = "last_week";
        }
        this.estimates.clear();
        this.estimates.addAll(this.repository.loadHourlyStats(this.date, str, graphType));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Replaces comparisonData with the weekly summary for the current date. This must happen
     * before any week line or week legend is drawn.
     */
    private void loadDailyEstimates() {
        this.comparisonData = this.repository.weeklySummary(this.date);
    }

    /**
     * Choosing an option stores the view's tag as series, so tags must match the case strings in
     * updateChart and refreshDisplay. The label shows str when it is given, so group options
     * display their computed ranges while series holds the tag; an empty str shows the tag itself.
     * The popover is dismissed after the redraw.
     */
    private void setSeriesClickListener(TextView tv, final String str) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                series = (String) v.getTag();
                if(str.isEmpty()) {
                    selectionLabel.setText(series);
                } else {
                    selectionLabel.setText(str);
                }
                refreshDisplay();
                seriesPopover.dismiss(true);
            }
        });
    }

    // Long press toggles a line; hidden lines are greyed out and struck through
    private void setLegendToggle(final TextView target, final String str) {
        // Applies the current hidden look first, because legends are re-bound on every
        // refreshDisplay and may show a key that was hidden earlier.
        if(this.hiddenSeries.contains(str)) {
            target.setTextColor(Color.LTGRAY);
            target.setPaintFlags(target.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            target.setPaintFlags(target.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            target.setTextColor(Color.WHITE);
        }
        target.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hiding goes through canHide, and a refusal shows an alert and leaves the list
                // unchanged; showing a line again is always allowed. Only the chart is rebuilt,
                // not the legends, so the legend is restyled here directly. Returning false
                // reports the long press as not consumed.
                if(!hiddenSeries.contains(str)) {
                    if (canHide(str)) {
                        hiddenSeries.add(str);
                        target.setTextColor(Color.LTGRAY);
                        target.setPaintFlags(target.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        String title = "Waitlist Me";
                        String message = "At least one graph is required";
                        NoshUtils.showAlert(title, message, context);
                    }
                } else {
                    target.setPaintFlags(target.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    target.setTextColor(Color.WHITE);
                    hiddenSeries.remove(str);
                }
                updateChart();
                return false;
            }
        });
    }

    /**
     * Marker text for a highlighted point, built from the line label and the hour label. It reads
     * hourLabels from the activity and the data-set list from updateChart.
     */
    private class WaitTimeMarker extends MarkerView {

        private MPPointF offset;
        private TextView markerText;
        private ArrayList dataSets;

        /**
         * sets must be the exact list passed to LineData, so that highlight.getDataSetIndex picks
         * the right label.
         */
        public WaitTimeMarker(Context markerContext, int layoutId, ArrayList sets) {
            super(markerContext, layoutId);

            this.markerText = ((TextView) findViewById(ResourceIds.markerText));
            this.dataSets = sets;
        }

        @Override
        public void refreshContent(Entry entry, Highlight highlight) {
            // Example: line "Size: 1-4" at x 9 with y 12.7 gives "Size: 1-4, Time: 8am, Wait: 12
            // min", since hourLabels index 9 is 8am and the cast to int truncates. At the origin
            // point, x 0, the text is hidden.
            String str = ((ILineDataSet) this.dataSets.get(highlight.getDataSetIndex())).getLabel() + ", ";
            str = str + "Time: " + HistoricalEstimatesGraph.this.hourLabels.get((int) entry.getX()) + ", ";
            str = str + "Wait: " + (int) entry.getY() + " min";
            this.markerText.setText(str);
            if (entry.getX() > 0.0F) {
                this.markerText.setVisibility(View.VISIBLE);
            } else {
                this.markerText.setVisibility(View.GONE);
            }
            super.refreshContent(entry, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Computed once, on the first call. It centres the marker horizontally and lifts it by
            // its own height plus 15 px. Size changes after the first call do not alter the cached
            // offset.
            if (this.offset == null) {
                this.offset = new MPPointF(-(getWidth() / 2), -getHeight() - 15);
            }
            return this.offset;
        }
    }

    /**
     * Nothing is done before show; the options are wired in onPopoverDidShow.
     */
    @Override
    public void onPopoverWillShow(PartyPopupView popover) {

    }

    @Override
    public void onPopoverDidShow(PartyPopupView popover, int popoverId) {

        // Id 1 is the series popover. Group option texts come from the computed labels, and the
        // comparison list or the hourly list is shown depending on viewMode. Listeners are
        // re-attached on every show, replacing any from earlier shows.
        if (popoverId == 1) {

            LinearLayout seriesOptions = (LinearLayout) findViewById(ResourceIds.seriesOptions);
            LinearLayout comparisonOptions = (LinearLayout) findViewById(ResourceIds.comparisonSeriesOptions);
            TextView groupOption1 = (TextView) findViewById(ResourceIds.groupOption1);
            TextView groupOption2 = (TextView) findViewById(ResourceIds.groupOption2);
            TextView groupOption3 = (TextView) findViewById(ResourceIds.groupOption3);
            groupOption1.setText(smallGroupLabel);
            groupOption2.setText(mediumGroupLabel);
            groupOption3.setText(largeGroupLabel);
            // Comparison shows its own option list because its series draw week lines rather than
            // hourly lines.
            if (this.viewMode.equalsIgnoreCase("comparision")) {
                seriesOptions.setVisibility(View.GONE);
                comparisonOptions.setVisibility(View.VISIBLE);
            } else {
                comparisonOptions.setVisibility(View.GONE);
                seriesOptions.setVisibility(View.VISIBLE);
            }

            // Options passed an empty label show their own tag in selectionLabel once chosen.
            setSeriesClickListener((TextView) findViewById(ResourceIds.groupsOption), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.combinedOption), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.detailedOption), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.combinedComparisonOption), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption1), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption2), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption3), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption4), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption5), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption6), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption7), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption8), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption9), "");
            setSeriesClickListener((TextView) findViewById(ResourceIds.sizeOption10), "");

            setSeriesClickListener(groupOption1, this.smallGroupLabel);
            setSeriesClickListener(groupOption2, this.mediumGroupLabel);
            setSeriesClickListener(groupOption3, this.largeGroupLabel);
        }
        // Id 2 is the view mode popover. Last week, 4-week and graph view reload hourly records
        // and redraw. Each of these, and table, first resets series to "Groups" when leaving
        // comparison, so no comparison-only series value reaches the hourly branches.
        if (popoverId == 2) {

            TextView lastWeek = (TextView) findViewById(ResourceIds.lastWeekOption);
            TextView last4Week = (TextView) findViewById(ResourceIds.fourWeekOption);
            TextView comparison = (TextView) findViewById(ResourceIds.comparisonOption);
            TextView table = (TextView) findViewById(ResourceIds.tableOption);
            TextView graphView = (TextView) findViewById(ResourceIds.graphViewOption);

            lastWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModePopover.dismiss(true);

                    // equalsIgnoreCase lets "Comparision" match the stored "comparision".
                    if(viewMode.equalsIgnoreCase("Comparision")) {
                        HistoricalEstimatesGraph.this.series = "Groups";
                        HistoricalEstimatesGraph.this.selectionLabel.setText("Groups");
                    }
                    HistoricalEstimatesGraph.this.viewMode = "lastWeek";
                    HistoricalEstimatesGraph.this.rangeLabel.setText("Last week");

                    // Reload comes before refresh so the chart is built from the new range.
                    reloadEstimates();
                    HistoricalEstimatesGraph.this.refreshDisplay();

                    HistoricalEstimatesGraph.this.chartHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.titleLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.footerLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.tableHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.listView.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.chart.setVisibility(View.VISIBLE);
                }
            });

            last4Week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModePopover.dismiss(true);

                    if(viewMode.equalsIgnoreCase("Comparision")) {
                        HistoricalEstimatesGraph.this.series = "Groups";
                        HistoricalEstimatesGraph.this.selectionLabel.setText("Groups");
                    }
                    // Sets "week4", which reloadEstimates treats like any mode other than
                    // "lastWeek", so it loads "4_week".
                    HistoricalEstimatesGraph.this.viewMode = "week4";
                    HistoricalEstimatesGraph.this.rangeLabel.setText("4-week");

                    reloadEstimates();
                    HistoricalEstimatesGraph.this.refreshDisplay();

                    HistoricalEstimatesGraph.this.chartHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.titleLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.footerLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.tableHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.listView.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.chart.setVisibility(View.VISIBLE);
                }
            });

            graphView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModePopover.dismiss(true);

                    if(viewMode.equalsIgnoreCase("Comparision")) {
                        HistoricalEstimatesGraph.this.series = "Groups";
                        HistoricalEstimatesGraph.this.selectionLabel.setText("Groups");
                    }
                    HistoricalEstimatesGraph.this.viewMode = "graphview";
                    HistoricalEstimatesGraph.this.rangeLabel.setText("Graph View");

                    reloadEstimates();
                    HistoricalEstimatesGraph.this.refreshDisplay();

                    HistoricalEstimatesGraph.this.chartHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.titleLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.footerLabel.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.tableHeader.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.listView.setVisibility(View.VISIBLE);
                    HistoricalEstimatesGraph.this.chart.setVisibility(View.VISIBLE);
                }
            });

            comparison.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModePopover.dismiss(true);

                    // Hides the table, switches to the Combined series and loads weekly data
                    // before refreshDisplay, which needs comparisonData. refreshDisplay then shows
                    // the week legends again and draws getMinCount for each week.
                    viewMode = "comparision";
                    rangeLabel.setText("Comparision");

                    chartHeader.setVisibility(View.VISIBLE);
                    titleLabel.setVisibility(View.VISIBLE);
                    footerLabel.setVisibility(View.VISIBLE);

                    chart.setVisibility(View.VISIBLE);
                    tableHeader.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);

                    series = "Combined";
                    selectionLabel.setText("Combined");

                    loadDailyEstimates();
                    showWeekLabels();
                    refreshDisplay();
                }
            });

            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModePopover.dismiss(true);

                    if(viewMode.equalsIgnoreCase("Comparision")) {
                        HistoricalEstimatesGraph.this.series = "Groups";
                        HistoricalEstimatesGraph.this.selectionLabel.setText("Groups");
                    }
                    // Table only swaps visibility. No reload or chart rebuild happens, so the list
                    // shows whatever the last load filled in.
                    HistoricalEstimatesGraph.this.viewMode = "table";
                    HistoricalEstimatesGraph.this.rangeLabel.setText("Table");

                    chartHeader.setVisibility(View.GONE);
                    titleLabel.setVisibility(View.GONE);
                    footerLabel.setVisibility(View.GONE);

                    chart.setVisibility(View.GONE);
                    tableHeader.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Left empty; dismissal needs no extra work here.
     */
    @Override
    public void onPopoverWillDismiss(PartyPopupView popover) {

    }

    /**
     * Left empty, like the other dismissal callback.
     */
    @Override
    public void onPopoverDidDismiss(PartyPopupView popover) {

    }

    /**
     * graphType is read before setUpControls, which branches on it, and defaults to empty when the
     * intent has no extras or lacks the key. The calls after it run in dependency order: views,
     * controls (which assign chart and the first estimates), chart axes and labels, the first
     * draw, then the table headers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.activityHistoricalEstimatesGraph);
        super.onCreate(savedInstanceState);
        this.graphType = "";
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String key = "open_graph_for";
            if(extras.containsKey(key)) {
                this.graphType = extras.getString(key);
            }
        }
        findViews();

        setUpControls();
        setUpChart();
        refreshDisplay();
        showGroupHeaders();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Applies the same per-device, per-orientation heights as updateChart when the activity
        // receives the change instead of being recreated. This path calls the maximum
        // visible-range setter, with the same 17 and 12.
        double density = this.context.getResources().getDisplayMetrics().density;

        // Uses the context assigned in setUpControls. With density 3.0, a 7InchTablet in landscape
        // gets ceil(200 x 3.0) = 600 px, other devices in landscape get 1200 px, and portrait gets
        // 1470 px.
        if(this.deviceType.equalsIgnoreCase("7InchTablet")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.chart.setVisibleXRangeMaximum(17.0F);
                double minHeight = Math.ceil(200.0 * density);
                this.chart.setMinimumHeight((int) minHeight);
            } else {
                this.chart.setVisibleXRangeMaximum(12.0F);
                double minHeight = Math.ceil(490.0 * density);
                this.chart.setMinimumHeight((int) minHeight);
            }
        }else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.chart.setVisibleXRangeMaximum(17.0F);
                double minHeight = Math.ceil(400.0 * density);
                this.chart.setMinimumHeight((int) minHeight);
            } else {
                this.chart.setVisibleXRangeMaximum(12.0F);
                double minHeight = Math.ceil(490.0 * density);
                this.chart.setMinimumHeight((int) minHeight);
            }
        }
    }
}
