package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.PartyGridAdapter;
import app.adapters.ReservationAdapter;
import app.adapters.PartyListAdapter;
import app.adapters.OptionListAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.waitlist.WaitlistEntry;
import app.waitlist.PartyDatabase;
import app.waitlist.YearInfo;
import app.waitlist.Party;
import app.waitlist.PartyRequestStore;
import app.waitlist2.PartyPopupView;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

/**
 * Reservation party screen. It holds the calendar grid, the party lists and the calendar options
 * rows, and all option choices are kept in SharedPreferences as small integer indices or a
 * boolean.
 */
public class ReservationPartiesList extends Activity  implements PartyPopupView.Listener {
    private PartyGridAdapter adapter;
    boolean smsEnabled;
    private ImageView callIcon;
    private ImageView removeIcon;
    private View footerView;
    String clickedDate;
    private TableLayout calendarTable;
    private RadioButton filterWaitingButton;
    private Animation slideOutAnimation;
    private ArrayList reservationItems;
    private int pendingAction;
    private PartyPopupView optionsPopup;
    private RadioGroup orderGroup;
    private ListView listView;
    private int columnCount;
    private YearInfo eventAdapter;
    private ReservationAdapter adapter2;
    PartyDatabase dialogHelper;
    private PartyListAdapter adapter3;
    private boolean isListView;
    public List displayedParties;
    private boolean hasPendingSync;
    private List partyList;
    private BroadcastReceiver networkReceiver;
    private PartyRequestStore cacheManager;
    SharedPreferences prefs;
    Context appContext;
    private TextView dayNumberView;
    private String needsRefresh;
    private final int layoutResId;
    private final int phaseFirst;
    private final int phaseFourth;
    private View.OnClickListener dateClickListener;

    public void refreshGrid() {
        this.adapter.refresh();
    }

    /**
     * Assigns the resources, saves the party, and only then broadcasts, so receivers see the
     * updated party.
     */
    public void applyPartyList(ArrayList parties, WaitlistEntry party) {
        party.setResourcesAllocated(parties);
        updateWaitingParty(party);
        NoshUtils.sendDataReceivedBroadcast(appContext);
    }

    public void openAddParty(Party party) {
        Intent addPartyIntent = new Intent(appContext, AddPartyPrimary.class);

        // Writes "eta" under waitTimeEtaString before the add-party screen starts, so that screen
        // can read it at launch.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("waitTimeEtaString", "eta");
        editor.apply();

        addPartyIntent.putExtra("AddedPartyRequest", party);
        addPartyIntent.putExtra("ReservationDate", clickedDate);
        addPartyIntent.putExtra("ReservationTableNumber", party.getPartyAssign());
        // Closes the calendar before leaving. The result comes back through onActivityResult with
        // code 20.
        reloadCalendar();
        startActivityForResult(addPartyIntent, 20);
    }

    /**
     * Moves the start time back by avgTime minutes and returns the whole minutes from that shifted
     * start to the end time. If the shifted start is not before the end, the result is 0, never
     * negative.
     */
    public long minutesBetween(long timeInMillis, long endTimeInMillis, int avgTime) {
        Calendar onlyDate = Calendar.getInstance();
        onlyDate.setTime(new Date(timeInMillis));
        Calendar onlyDateEnd = Calendar.getInstance();
        onlyDateEnd.setTime(new Date(endTimeInMillis));

        onlyDate.add(Calendar.MINUTE, -avgTime);

        if (onlyDate.before(onlyDateEnd)) {
            // Integer division drops leftover seconds. For example, start 12:00, end 12:20 and
            // avgTime 30 shift the start to 11:30, which gives 50.
            return (onlyDateEnd.getTimeInMillis() - onlyDate.getTimeInMillis()) / 1000 / 60;
        }
        return 0;
    }

    public void reloadCalendar() {
        // Acts only while the calendar table is on screen. Otherwise the adapter keeps its current
        // data and selection.
        if (calendarTable != null && calendarTable.isShown()) {
            calendarTable.setVisibility(View.GONE);
            calendarTable.startAnimation(slideOutAnimation);
            ArrayList slotKeys = dialogHelper.getAvailableTimeSlots(clickedDate);
            int sizeCode = prefs.getInt("block_size", 1);
            int increment = prefs.getInt("time_inc", 4);
            // Maps the stored time_inc index to minutes: 0→5, 1→10, 2→15, 3→20, 4→30, and any
            // other value→60. The default 4 gives 30 minutes. This mapping must stay in step with
            // the labels built in setupSettingsRows.
            increment = increment == 0 ? 5 : increment == 1 ? 10 : increment == 2 ? 15 : increment == 3 ? 20 : increment == 4 ? 30 : 60;
            // Clears the selection before new data is loaded, so a selection cannot outlive the
            // slot layout it belonged to.
            this.adapter.resetSelection();
            // 1440 / increment is the number of time slots in one day. For example, 30 minutes
            // gives 48 slots and 5 minutes gives 288. Every mapped increment divides 1440 evenly,
            // so no slot is lost to truncation.
            this.adapter.setData(reservationItems, sizeCode, 1440 / increment, slotKeys);
            adapter.refresh();
        }
    }

    /**
     * These PartyPopupView.Listener callbacks take no action in this activity.
     */
    @Override
    public void onPartiesLoaded(ArrayList arrayList) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onPopupShown(PartyPopupView listPopupWindow) {

    }

    @Override
    public void onPopupDismissed(PartyPopupView listPopupWindow) {

    }

    @Override
    public void onPopupItemChanged(PartyPopupView listPopupWindow) {

    }

    @Override
    public void onSettingsReset() {

    }

    @Override
    public void onPopupCancelled(PartyPopupView listPopupWindow) {

    }

    @Override
    public void setupSettingsRows() {
        // Each settings row must be a RelativeLayout in the layout, or these casts throw.
        View avgTimeButton = (RelativeLayout) findViewById(ResourceIds.avg_time_row);
        final TextView avgTimeLabel = (TextView) avgTimeButton.findViewById(ResourceIds.avg_time_value);
        avgTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar reload follows the picker call immediately, not after a value is
                // chosen.
                showAvgTimePicker(avgTimeLabel);
                reloadCalendar();
            }
        });
        // avg_time uses 1-based codes 1..14, unlike the 0-based time_inc and block_size indices.
        // Any value outside 1..14, including 0, leaves the label empty.
        int savedTime = prefs.getInt("avg_time", 4);
        String avgTimeValue = "";
        switch (savedTime) {
            case 1: avgTimeValue = "5 min"; break;
            case 2: avgTimeValue = "10 min"; break;
            case 3: avgTimeValue = "15 min"; break;
            case 4: avgTimeValue = "30 min"; break;
            case 5: avgTimeValue = "45 min"; break;
            case 6: avgTimeValue = "1 hr"; break;
            case 7: avgTimeValue = "1 hr 30 min"; break;
            case 8: avgTimeValue = "2 hr"; break;
            case 9: avgTimeValue = "2 hr 30 min"; break;
            case 10: avgTimeValue = "3 hr"; break;
            case 11: avgTimeValue = "3 hr 30 min"; break;
            case 12: avgTimeValue = "4 hr"; break;
            case 13: avgTimeValue = "4 hr 30 min"; break;
            case 14: avgTimeValue = "5 hr"; break;
        }
        // Translates both units in one pass, so a mixed value such as "1 hr 30 min" gets both its
        // hour and minute words replaced.
        avgTimeValue = avgTimeValue.replace(" min", " " + NoshUtils.getTranslation("app_min",this)).replace(" hr", " " + NoshUtils.getTranslation("app_hr",this));
        avgTimeLabel.setText(avgTimeValue);

        View sizeButton = (RelativeLayout) findViewById(ResourceIds.box_size_row);
        final TextView sizeLabel = (TextView) findViewById(ResourceIds.box_size_value);
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List sizeList = new ArrayList();
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_small",appContext));
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_medium",appContext));
                sizeList.add(NoshUtils.getTranslation("cal_view_size_of_box_large",appContext));
                int sizeIndex = prefs.getInt("block_size", 1);
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, sizeList, sizeIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float dpHeight = 1300.f;
                int height = Math.round(dpHeight * metrics.density);

                sizePopup.setup(NoshUtils.getTranslation("cal_view_size_of_box", appContext), 250, 0,false);
                sizePopup.show(sizeLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the popup's contents when it closes, whether by a selection or by
                        // dismissal.
                        sizePopup.clear();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selectedString = "";
                        if (position == 0)
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_small",appContext);
                        else if (position == 1)
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_medium",appContext);
                        else
                            selectedString = NoshUtils.getTranslation("cal_view_size_of_box_large",appContext);
                        // Falls back to the English word when no translation exists, so the label
                        // is never left blank.
                        if (selectedString.isEmpty())
                            selectedString = position == 0 ? "Small" : position == 1 ? "Medium" : "Large";
                        ((TextView) findViewById(ResourceIds.box_size_value)).setText(selectedString);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The popup position is stored directly as block_size, so the order of
                        // sizeList must stay small, medium, large.
                        editor.putInt("block_size", position);
                        editor.apply();
                        loadReservationsAsync();
                        // Refreshes the options popup only while it is showing, so it reflects the
                        // new setting.
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.refresh(true);
                        sizePopup.dismiss();
                    }
                });
                // Runs as soon as the popup opens, before any choice is made. The stored choice is
                // applied later through loadReservationsAsync.
                reloadCalendar();
            }
        });
        int blockSize = prefs.getInt("block_size", 1);
        // block_size 0 is Small and 1 is Medium. Any other stored value shows as Large, which
        // matches the popup's fallback branch.
        String size = blockSize == 0 ? "Small" : blockSize == 1 ? "Medium" : "Large";

        if (size.equalsIgnoreCase("small"))
            size = NoshUtils.getTranslation("cal_view_size_of_box_small",this);
        else if (size.equalsIgnoreCase("medium"))
            size = NoshUtils.getTranslation("cal_view_size_of_box_medium",this);
        else
            size = NoshUtils.getTranslation("cal_view_size_of_box_large",this);

        ((TextView) findViewById(ResourceIds.box_size_value)).setText(size);

        View incrementButton = (RelativeLayout) findViewById(ResourceIds.time_increment_row);
        final TextView incrementLabel = (TextView) findViewById(ResourceIds.time_increment_value);
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List incList = new ArrayList();
                NoshUtils.fillPartyTimeOptions(incList,appContext);
                int incSelectedPos = prefs.getInt("time_inc", 4);
                OptionListAdapter incAdapter = new OptionListAdapter(appContext, incList, incSelectedPos, "");
                final ListPopup listPopupWindow = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                listPopupWindow.listView.setAdapter(incAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);


                String descrStr = NoshUtils.getTranslation("cal_view_time_increment",appContext);
                listPopupWindow.setup(descrStr, 250, 0,false);
                listPopupWindow.show(incrementLabel);
                listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        listPopupWindow.clear();
                    }
                });
                listPopupWindow.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Uses the same index-to-minutes order as reloadCalendar. Positions past 4
                        // all show 60 min.
                        String selected = position == 0 ? "5 min" : position == 1 ? "10 min" : position == 2 ? "15 min" :
                                position == 3 ? "20 min" : position == 4 ? "30 min" : "60 min";
                        selected = selected.replace(" min", " " + NoshUtils.getTranslation("app_min",ReservationPartiesList.this));
                        ((TextView) findViewById(ResourceIds.time_increment_value)).setText(selected);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The list position is stored as the time_inc index. The order returned by
                        // fillPartyTimeOptions must therefore match the minute mapping.
                        editor.putInt("time_inc", position);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.refresh(true);
                        listPopupWindow.dismiss();
                    }
                });
                // For selections past the fourth row, scrolls the list so the row three above the
                // selected one is at the top, which keeps the selected entry visible.
                if (incSelectedPos > 3) {
                    listPopupWindow.listView.setSelection(incSelectedPos - 3);
                }
                reloadCalendar();
            }
        });
        int timeInc = prefs.getInt("time_inc", 4);

        String tIncString = timeInc == 0 ? "5 min" : timeInc == 1 ? "10 min" : timeInc == 2 ? "15 min" :
                timeInc == 3 ? "20 min" : timeInc == 4 ? "30 min" : "60 min";
        tIncString = tIncString.replace(" min", " " + NoshUtils.getTranslation("app_min",this));
        ((TextView) findViewById(ResourceIds.time_increment_value)).setText(tIncString);

        View totalColumnButton = (RelativeLayout) findViewById(ResourceIds.total_column_row);
        final TextView totalColumnLabel = (TextView) totalColumnButton.findViewById(ResourceIds.total_column_value);
        totalColumnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List sizeList = new ArrayList();
                sizeList.add(NoshUtils.getTranslation("arrivals",ReservationPartiesList.this));
                sizeList.add(NoshUtils.getTranslation("scheduled",ReservationPartiesList.this));


                // total_column 0 means arrivals and 1 means scheduled. Any other stored value is
                // displayed as arrivals.
                int selectedIndex = prefs.getInt("total_column", 0);
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, sizeList, selectedIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                sizePopup.setup(NoshUtils.getTranslation("total_column",appContext), 250, 0,false);
                sizePopup.show(totalColumnLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sizePopup.clear();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String label = NoshUtils.getTranslation("arrivals",appContext);
                        if (position == 1) {
                            label = NoshUtils.getTranslation("scheduled",appContext);
                        }
                        totalColumnLabel.setText(label);
                        // Sets the string flag "yes" to mark that the options changed.
                        needsRefresh = "yes";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("total_column", position);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.refresh(true);
                        sizePopup.dismiss();
                        reloadCalendar();
                    }
                });
            }
        });
        String defTotal = NoshUtils.getTranslation("arrivals",appContext);
        int indexTotal = prefs.getInt("total_column", 0);

        totalColumnLabel.setText(indexTotal == 1 ? NoshUtils.getTranslation("scheduled",appContext) : defTotal);

        View smsButton = (RelativeLayout) findViewById(ResourceIds.display_names_row);
        // Only hides the row. The click listener and the label are still set up below.
        if (!this.smsEnabled)
            smsButton.setVisibility(View.GONE);
        final TextView smsLabel = (TextView) smsButton.findViewById(ResourceIds.display_names_value);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List names = new ArrayList();
                names.add(NoshUtils.getTranslation("confirmation_text_settings_on", appContext));
                names.add(NoshUtils.getTranslation("confirmation_text_settings_off", appContext));

                // The stored boolean is inverted into a list index: true (the default) selects row
                // 0 "on", and false selects row 1 "off".
                int selectedIndex = prefs.getBoolean("display_names_daily_cal_view", true) ? 0 : 1;
                OptionListAdapter sizeAdapter = new OptionListAdapter(appContext, names, selectedIndex, "");
                final ListPopup sizePopup = ListPopup.create(appContext, LayoutIds.option_list_layout_custom, 0, "");
                sizePopup.listView.setAdapter(sizeAdapter);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                sizePopup.setup(NoshUtils.getTranslation("display_names", appContext), 250, 0,false);
                sizePopup.show(smsLabel);
                sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sizePopup.clear();
                    }
                });
                sizePopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String label = NoshUtils.getTranslation("confirmation_text_settings_on", appContext);
                        boolean showDisplayName = true;
                        if (position == 1) {
                            label = NoshUtils.getTranslation("confirmation_text_settings_off", appContext);
                            showDisplayName = false;
                        }
                        smsLabel.setText(label);
                        needsRefresh = "yes";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("display_names_daily_cal_view", showDisplayName);
                        editor.apply();
                        loadReservationsAsync();
                        if (optionsPopup != null && optionsPopup.isShown())
                            optionsPopup.refresh(true);
                        sizePopup.dismiss();
                        reloadCalendar();
                    }
                });
            }
        });
        String smsDefault = NoshUtils.getTranslation("confirmation_text_settings_on", appContext);
        int smsIndex = prefs.getBoolean("display_names_daily_cal_view", true) ? 0 : 1;
        smsLabel.setText(smsIndex == 0 ? smsDefault : NoshUtils.getTranslation("confirmation_text_settings_off", appContext));

        TextView overlayTitleLabel = (TextView) findViewById(ResourceIds.cal_options_header);
        overlayTitleLabel.setText(NoshUtils.getTranslation("cal_view_options_header", this));

        TextView boxSizeLabel = (TextView) findViewById(ResourceIds.box_size_title);
        boxSizeLabel.setText(NoshUtils.getTranslation("cal_view_size_of_box",this));

        TextView boxSizeSubLabel = (TextView) findViewById(ResourceIds.box_size_subtitle);
        boxSizeSubLabel.setText(NoshUtils.getTranslation("cal_view_size_of_box_subtext", this));

        TextView timeIncLabel = (TextView) findViewById(ResourceIds.time_increment_title);
        timeIncLabel.setText(NoshUtils.getTranslation("cal_view_time_increment",this));

        TextView timeIncSubLabel = (TextView) findViewById(ResourceIds.time_increment_subtitle);
        timeIncSubLabel.setText(NoshUtils.getTranslation("cal_view_time_increment_subtext", this));

        TextView avgGuestsLabel = (TextView) findViewById(ResourceIds.avg_time_title);
        avgGuestsLabel.setText(NoshUtils.getTranslation("cal_view_avg_time_occupied", this));

        TextView avgGuestsSubLabel = (TextView) findViewById(ResourceIds.avg_time_subtitle);
        avgGuestsSubLabel.setText(NoshUtils.getTranslation("cal_view_avg_time_occupied_subtext", this));

        TextView totalColumnLabel2 = (TextView) findViewById(ResourceIds.total_column_title);
        totalColumnLabel2.setText(NoshUtils.getTranslation("total_column", this));

        TextView totalSubLabel = (TextView) findViewById(ResourceIds.total_column_subtitle);
        totalSubLabel.setText(NoshUtils.getTranslation("total_column_desc", this));

        TextView displayNamesLabel = (TextView) findViewById(ResourceIds.display_names_title);
        displayNamesLabel.setText(NoshUtils.getTranslation("display_names",this));

        TextView displayNamesSubLabel = (TextView) findViewById(ResourceIds.display_names_subtitle);
        displayNamesSubLabel.setText(NoshUtils.getTranslation("display_name_desc",this));
    }

    /**
     * Does nothing when footerView is null. Otherwise it fires the footer's click handler as if it
     * had been tapped.
     */
    public void clickSelectedRow() {
        if (footerView != null)
            footerView.performClick();
    }

    public void refreshAdapter() {
        // Rebuilds the list items before notifying adapter2, so the redraw uses the new data.
        refreshListItems();
        this.adapter2.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 14: when a party comes back and pendingAction is 1, pending sync handling
        // replaces the calendar reload and the reservation load.
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                WaitlistEntry party = (WaitlistEntry) intent.getSerializableExtra("party");
                if (party != null) {
                    if (this.pendingAction == 1) {
                        handlePendingSync();
                    } else {

                        reloadCalendar();
                        loadReservationsAsync();
                    }
                }
            }

            // These four steps run for every result code, including cancellation, and always in
            // this order: lists, phase views, padding, then list items.
            reloadPartyLists();
            updatePhaseViews();
            padPartyList();
            refreshListItems();
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                WaitlistEntry party = (WaitlistEntry) intent.getSerializableExtra("party");
                // The returned party replaces the existing one only on RESULT_OK.
                replaceParty(party);
            }

            reloadPartyLists();
            updatePhaseViews();
            padPartyList();
            refreshListItems();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the options popup after a configuration change, but only when it is showing.
        if (this.optionsPopup != null && this.optionsPopup.isShown()) {
            this.optionsPopup.refresh(true);
        }

    }
}
