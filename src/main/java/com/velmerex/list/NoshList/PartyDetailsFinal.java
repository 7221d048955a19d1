/*
 * Android screen that shows and edits one waitlist or reservation entry, passed in the launching
 * intent under "party", and writes edits to the local party database and a queued server edit
 * request. onCreate reads preferences in initSettings, binds views and takes a change snapshot in
 * setupViews, copies the entry into the form in fillViews, wires handlers in setupListeners, and
 * builds the visit history and past-visit statistics on background tasks. The entry in the party
 * field is shared state: pickers, activity results and the update broadcast receiver all change
 * that one object in place, and finishEdit compares it with the snapshot to decide whether to
 * save. A Handler redraws the status line every minute and, for quoted-wait entries, counts the
 * waited minutes up. Checkoff and remove save the form, seat or remove the entry, send a
 * data-received broadcast and finish with RESULT_OK.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.Notice;
import app.waitlist.Notification2;
import app.waitlist.NotificationStore;
import app.waitlist.PartyDatabase;
import app.waitlist.Party;
import app.waitlist.PartyRequestStore;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.ScheduleEntry;
import app.waitlist.ServerSyncManager;
import app.waitlist.WaitlistEntry;

import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistAdapter2;
import app.waitlist2.WaitlistSortDialog;

import analytics.AppLogger;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import network.RequestQueueHolder;

import tooltip.Tooltip;

import wheel.ArrayWheelAdapter;
import wheel.BaseWheelAdapter;

import tasks.BackgroundExecutor;
import tasks.BackgroundTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its superclass chain for prefs, the static demographicsOn flag, setupCounter and the
 * slot and total counters that readFormIntoParty copies into the entry's demographic fields.
 */
public class PartyDetailsFinal
        extends PartyCountActivity
{
    private EditText phoneInput;
    private EditText notesInput;
    private EditText areaCodeInput;
    private EditText emailInput;
    private Button categoryZeroButton;
    private Button categoryRedButton;
    private Button categoryOrangeButton;
    private Button categoryBlueButton;
    private Button categoryGreenButton;
    private Button categoryYellowButton;
    private Button notifyButton;
    private Button removeButton;
    private Button checkoffButton;
    private Button resourceButton;
    private ImageView editIcon;
    private ImageView checkoffIcon;
    private ImageView notifyIcon;
    private ProgressBar sendProgress;
    private ProgressBar receivedProgress;
    private ProgressBar sentProgress;
    private ProgressBar perksProgress;
    private ProgressBar feedbackProgress;
    private ProgressBar visitsProgress;
    private LayoutInflater inflater;
    private View historyItemView;
    private TextView historyTimeText;
    private TextView historyText;
    private TextView historyMoreText;
    private TextView etaText;
    /**
     * Tablet layout type read from a string resource in initSettings and only ever compared with
     * "Except10InchTablet". With that value, notes, ETA, quoted wait, re-add and several resource
     * edits open separate activities such as NotesView; with any other value many of them open
     * popups or wheels inside this screen instead.
     */
    private String tabletType;
    TextView resourcesText;
    /**
     * Prefix used to parse phone numbers when only one country code is configured: "+" followed by
     * the main_area_code preference, so the default is "+1". readFormIntoParty strips the "+"
     * again when it stores the customer's country code.
     */
    private String defaultAreaCode;
    private TextView nameText;
    /**
     * Latest custom-message JSON delivered by the message_received broadcast. initSettings starts
     * it empty, and loadHistory parses its SmsSent and SmsReceived arrays only when it holds text.
     */
    private String jsonString;
    private TextView statusText;
    /**
     * Copy of the entry's SMS notification response, set in setupViews and refreshed by server
     * merges; persistEdits reads it to decide whether a premium account marks the notification
     * read before notifying.
     */
    private String lastStatus;
    private TextView etaLabel;
    private String customMessage;
    private TextView receivedCountText;
    private boolean tableNumberMandatory;
    private TextView sentCountText;
    private boolean resourceManagementEnabled;
    private TextView perksCountText;
    private boolean quickNotesEnabled;
    private TextView feedbackCountText;
    /**
     * Set when a quoted wait is picked in the in-screen popup; initSettings clears it.
     */
    boolean quotedChanged;
    private TextView visitsCountText;
    /**
     * Set by validatePhone and isPhoneNumberValid when the phone library rejects the number or
     * cannot parse it; validatePhone clears it at the start of each call.
     */
    private boolean phoneInvalid;
    private SimpleDateFormat timeFormat;
    /**
     * Raised by many edit and action handlers to record that the user touched the entry;
     * initSettings starts it false.
     */
    boolean partyModified;
    private LinearLayout historyContainer;
    /**
     * True once the custom-message JSON lists three or more sent texts; the history reply link
     * then shows the limit alert instead of the send dialog.
     */
    private boolean smsLimitReached;
    private boolean isPro;
    private boolean isPremium;
    private LinearLayout statusContainer;
    private boolean durationRulesEnabled;
    private LinearLayout actionsContainer;
    /**
     * Entry being edited, read from the launching intent. Handlers and the broadcast receiver
     * change this one object in place, and it is what gets saved, sent to the server and returned
     * in the result intent.
     */
    WaitlistEntry party;
    private LinearLayout perkListContainer;
    /**
     * Values of the entry as first loaded, taken in setupViews; finishEdit compares the edited
     * entry against it to decide whether a save is needed.
     */
    private PartySnapshot snapshot;
    private RelativeLayout reservationEditLayout;
    private Context appContext;
    private ScrollView mainScroll;
    /**
     * Local entry store created in initSettings; reAddToWaitlist replaces it with a fresh instance
     * before returning the entry to the waitlist.
     */
    private PartyDatabase partyDb;
    /**
     * Queue for outgoing server requests; saveAndFinish and savePartyChanges send their edit
     * requests through it.
     */
    private PostRequestStore requestQueue;
    /**
     * Configured country codes from the comma-separated all_area_codes preference, so "1,44" gives
     * two entries; validatePhone and isPhoneResolvable check the chosen code against this list.
     */
    private String[] areaCodes;
    /**
     * Localized duration labels built from the time2 array in setupViews; fillViews picks one with
     * the serve duration divided by 5, minus 1, clamped at 0.
     */
    private ArrayList timeLabels;
    /**
     * Number of configured country codes. Above 1 the country code field is shown and its value is
     * used for parsing and storing; at 1 or below defaultAreaCode is used.
     */
    private int areaCodeCount;
    /**
     * Receives the color status from a server merge before it is written back onto the entry.
     */
    private int partySize;
    private EditText nameInput;
    /**
     * Handler on the looper of the thread that builds the activity. It drives the minute refresh
     * of the status line and the waited-minutes counter, and onDestroy removes everything posted
     * to it.
     */
    private final Handler refreshHandler = new Handler();
    /**
     * Redraws the status line every 60 seconds. It removes its own pending copy before posting
     * again, so at most one instance is queued even when setupViews restarts it.
     */
    private final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Only redraws while the entry is waiting, but the loop keeps re-posting for every
            // status, so a later return to waiting is picked up without restarting it.
            if ((PartyDetailsFinal.this.party != null) && (PartyDetailsFinal.this.party.getStatus().equals("waiting"))) {
                PartyDetailsFinal.this.updateStatusView();
            }
            PartyDetailsFinal.this.refreshHandler.removeCallbacks(this);
            PartyDetailsFinal.this.refreshHandler.postDelayed(this, 60000L);
        }
    };

    /**
     * Handles the three actions registered in setupViews: fresh server data, a custom-message
     * result and a server id replacing a temporary local id. Each action is compared
     * case-insensitively in its own if block.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Fresh server data: the custom-message request is fired again, the entry's row is
            // re-read from the database on a background task, and the fresh copy is merged in
            // onPostExecute.
            if (intent.getAction().equalsIgnoreCase("data_received_from_server")) {
                if (PartyDetailsFinal.this.party == null) {
                    return;
                }
                PartyDetailsFinal.this.reloadHistory();
                BackgroundExecutor.getInstance().getExecutor().execute(new BackgroundTask()
                {
                    @Override
                    protected void onPostExecute(Object result)
                    {
                        applyPartyUpdate((WaitlistEntry)result);
                    }

                    @Override
                    protected WaitlistEntry doInBackground()
                    {
                        PartyDetailsFinal.this.party.getCapacity();

                        // Reads the stored row using the value from getCapacity, which this class
                        // passes as the entry key wherever it looks the entry up in the database.
                        return new PartyDatabase(PartyDetailsFinal.this.getApplicationContext()).getPartyByPk(PartyDetailsFinal.this.party.getCapacity());
                    }

                    protected void applyPartyUpdate(WaitlistEntry latest)
                    {
                        // Merges only when both modification dates exist and their millisecond
                        // values differ; an update carrying the same modified date as the shown
                        // entry leaves the screen untouched.
                        if ((latest.getModifiedDate() != null) && (PartyDetailsFinal.this.party != null) && (PartyDetailsFinal.this.party.getModifiedDate() != null)) {
                            Log.e("notif_received", "yes2");
                            if (latest.getModifiedDate().getTime() != PartyDetailsFinal.this.party.getModifiedDate().getTime())
                            {
                                PartyDetailsFinal.this.party.setCustomer(latest.getCustomer());
                                PartyDetailsFinal.this.nameInput.setText(latest.getName());

                                String format = PartyDetailsFinal.this.party.getCustomer().getPhoneNumber();

                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(PartyDetailsFinal.this);

                                // Falls back to "+1" when the prefix is empty so the parse below
                                // has a country prefix to work with.
                                if (PartyDetailsFinal.this.defaultAreaCode.isEmpty()) {
                                    PartyDetailsFinal.this.defaultAreaCode = "+1";
                                }
                                try
                                {
                                    // With several country codes the number is parsed with the
                                    // customer's own code and shown in international style without
                                    // that prefix: code 44 and 2071234567 give "+44 20 7123 4567",
                                    // which becomes "20 7123 4567". The country code field is then
                                    // shown and filled.
                                    if (PartyDetailsFinal.this.areaCodeCount > 1)
                                    {
                                        String countryCode = PartyDetailsFinal.this.party.getCustomer().getCountryCode();
                                        if (!format.isEmpty()) {
                                            format = phoneUtil.format(phoneUtil.parse("+" + countryCode + format, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                                            format = format.replace("+" + countryCode + " ", "");
                                        }
                                        PartyDetailsFinal.this.areaCodeInput.setVisibility(View.VISIBLE);
                                        PartyDetailsFinal.this.areaCodeInput.setText(PartyDetailsFinal.this.party.getCustomer().getCountryCode());
                                    }
                                    else if (!format.isEmpty())
                                    {
                                        // With one country code the default prefix is used
                                        // instead: "+1" and 2015550123 give "+1 201-555-0123",
                                        // which loses its "+1 " and becomes "201-555-0123". A
                                        // parse failure is printed and format keeps the raw stored
                                        // number.
                                        format = phoneUtil.format(phoneUtil.parse(PartyDetailsFinal.this.defaultAreaCode + format, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim()
                                                .replace(PartyDetailsFinal.this.defaultAreaCode + " ", "");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // Removes brackets, dashes and spaces, so the two examples above
                                // end as the plain digits "2071234567" and "2015550123".
                                String format2 = format.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                                // The phone field is only overwritten while it is enabled.
                                if (PartyDetailsFinal.this.phoneInput.isEnabled()) {
                                    PartyDetailsFinal.this.phoneInput.setText(format2);
                                }
                                // Copies the fresh values onto the existing entry object instead
                                // of swapping it, because every other part of the screen holds
                                // this same reference.
                                PartyDetailsFinal.this.party.setName(latest.getName());
                                PartyDetailsFinal.this.party.setNotificationHistory(latest.getNotificationHistory());
                                // Marks the notification read; hasChanges compares this flag with
                                // the snapshot, so it can count as a change on back press.
                                PartyDetailsFinal.this.party.setNotificationRead(true);
                                PartyDetailsFinal.this.party.setSmsNotification(latest.getSmsNotification());
                                PartyDetailsFinal.this.lastStatus = PartyDetailsFinal.this.party.getSmsNotification();

                                PartyDetailsFinal.this.partySize = latest.getColorStatus();
                                PartyDetailsFinal.this.party.setEstimatedWait(latest.getEstimatedWait());
                                PartyDetailsFinal.this.party.setColorStatus(PartyDetailsFinal.this.partySize);
                                PartyDetailsFinal.this.party.setStatus(latest.getStatus());
                                PartyDetailsFinal.this.party.setModifiedDate(latest.getModifiedDate());
                                PartyDetailsFinal.this.party.setNotes(latest.getNotes());
                                PartyDetailsFinal.this.party.setSize(latest.getSize());
                                PartyDetailsFinal.this.party.setEstimatedServeDuration(latest.getEstimatedServeDuration());
                                PartyDetailsFinal.this.party.setTable(latest.getTable());
                                PartyDetailsFinal.this.party.setEstimatedArrivalTime(latest.getEstimatedArrivalTime());
                                PartyDetailsFinal.this.party.setComment(latest.getComment());
                                PartyDetailsFinal.this.party.setNotificationState(latest.getNotificationState());
                                // Resource data is merged only for Pro accounts: the allocated ids
                                // come from the fresh row and the assigned resource items are
                                // re-read by key. A failing read is printed and leaves the
                                // previous items in place.
                                if (PartyDetailsFinal.this.isPro)
                                {
                                    PartyDetailsFinal.this.party.setResourcesAllocated(latest.getResourcesAllocated());
                                    try
                                    {
                                        PartyDatabase db = new PartyDatabase(PartyDetailsFinal.this.getApplicationContext());
                                        PartyDetailsFinal.this.party.setAssignedResources(db.getResourcesForParty(latest.getCapacity()));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                PartyDetailsFinal.this.party.setPerklistContactId(latest.getPerklistContactId());
                                PartyDetailsFinal.this.party.setPerklistContact(latest.getPerklistContact());

                                // Same rule as onCreate: the perk section appears and starts
                                // loading only when a perk place id is configured, the entry is
                                // marked as a perk contact and its contact id is non-empty;
                                // otherwise it is hidden.
                                if ((!PartyDetailsFinal.this.prefs.getString("perklist_place_id", "").isEmpty()) && (latest.getPerklistContact()) && (!latest.getPerklistContactId().isEmpty())) {
                                    PartyDetailsFinal.this.perkListContainer.setVisibility(View.VISIBLE);
                                    PartyDetailsFinal.this.startPerkLoad();
                                }
                                else {
                                    PartyDetailsFinal.this.perkListContainer.setVisibility(View.GONE);
                                }
                                // Redraws every field from the merged entry, then rebuilds the
                                // history list.
                                PartyDetailsFinal.this.fillViews();
                                PartyDetailsFinal.this.loadHistory();
                            }
                        }
                    }
                });
            }
            // Custom-message result: hides the send spinner shown by the reply dialog or the
            // refresh icon, keeps the JSON for loadHistory and rebuilds the history.
            if (intent.getAction().equalsIgnoreCase("message_received"))
            {
                PartyDetailsFinal.this.sendProgress.setVisibility(View.GONE);
                PartyDetailsFinal.this.jsonString = intent.getStringExtra("jsonstring");
                PartyDetailsFinal.this.loadHistory();
            }
            // Replaces a temporary id with the server's id. It applies only when the entry's id is
            // negative and equals the local id in the intent, so "-3" with localobjectid "-3"
            // takes the global id while a positive id is left alone. A non-numeric id throws in
            // parseLong and is printed.
            if (intent.getAction().equalsIgnoreCase("update_mparty_object_id"))
            {
                try
                {
                    String globalObjectId = intent.getStringExtra("globalobjectid");
                    String localObjectId = intent.getStringExtra("localobjectid");
                    if ((Long.parseLong(PartyDetailsFinal.this.party.getEntryId()) < 0L)
                            && (PartyDetailsFinal.this.party.getEntryId().equalsIgnoreCase(localObjectId))) {
                        PartyDetailsFinal.this.party.setEntryId(globalObjectId);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs after the user accepts a busy-resource warning for the wheel's ETA. In re_add mode it
     * hides the re-add panel, marks the entry waiting and returns it to the waitlist; in any other
     * mode it only stores the ETA and shows it. Both close the wheel popup.
     */
    private void applyEtaAfterBusyConfirm(String mode, Date resultDate, ListPopup popup, DialogInterface dialog, int which)
    {
        if (mode.equalsIgnoreCase("re_add"))
        {
            this.reservationEditLayout.setVisibility(View.GONE);
            this.party.setEstimatedArrivalTime(resultDate);
            this.party.setStatus("waiting");
            this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
            reAddToWaitlist();
            popup.dismiss();
        }
        else
        {
            this.party.setEstimatedArrivalTime(resultDate);
            this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
            popup.dismiss();
        }
    }

    /**
     * Neutral button of the busy-resource dialog: opens the read-only resource list anchored at
     * the resources field, leaving the ETA unchanged.
     */
    private void onViewDetailsClicked(DialogInterface dialog, int which)
    {
        showResourceList(this.resourcesText);
    }

    /**
     * Done button of the ETA wheel. The chosen date is checked against business hours with the
     * "slot" rule, and outside them a Yes goes to applyEtaFromWheel. Inside them, when duration
     * rules are on, a resource conflict at that ETA asks for confirmation first; with no conflict,
     * or with the rules off, the ETA is applied at once in the chosen mode.
     */
    private void onEtaWheelDone(String[] hours, WheelView hourWheel, ListPopup popup, String[] mins, String[] amPm, String mode, View view)
    {
        Integer.parseInt(hours[hourWheel.getCurrentItem()]);
        if (!isWithinBusinessHours(readWheelDate(popup, hours, mins, amPm), "slot"))
        {
            new AlertDialog.Builder(this).setTitle(NoshUtils.getTranslation("auto_adding_reservation", this))
                    .setMessage(NoshUtils.getTranslation("outside_business_hours", this))
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this),
                            (dialog, which) -> applyEtaFromWheel(popup, hours, mins, amPm, mode, dialog, which))
                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null).show();
        }
        else
        {
            Date resultDate = readWheelDate(popup, hours, mins, amPm);
            if (this.durationRulesEnabled)
            {
                // The conflict check uses the entry's own serve duration as the length of the new
                // slot.
                String errorMessage = busyMessageFor(resultDate);
                if (!errorMessage.isEmpty())
                {
                    new AlertDialog.Builder(this).setTitle("Busy Resource")
                            .setMessage(errorMessage + ",\r\nAre you sure want to change ETA?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this),
                                    (dialog, which) -> applyEtaAfterBusyConfirm(mode, resultDate, popup, dialog, which))
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                            .setNeutralButton("View Details", (dialog, which) -> onViewDetailsClicked(dialog, which))
                            .setCancelable(false).show();
                }
                else if (mode.equalsIgnoreCase("re_add"))
                {
                    this.reservationEditLayout.setVisibility(View.GONE);
                    this.party.setEstimatedArrivalTime(resultDate);
                    this.party.setStatus("waiting");
                    this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                    reAddToWaitlist();
                    popup.dismiss();
                }
                else
                {
                    this.party.setEstimatedArrivalTime(resultDate);
                    this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                    popup.dismiss();
                }
            }
            else if (mode.equalsIgnoreCase("re_add"))
            {
                this.reservationEditLayout.setVisibility(View.GONE);
                this.party.setEstimatedArrivalTime(resultDate);
                this.party.setStatus("waiting");
                this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                reAddToWaitlist();
                popup.dismiss();
            }
            else
            {
                this.party.setEstimatedArrivalTime(resultDate);
                this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                popup.dismiss();
            }
        }
    }

    /**
     * Applies a quoted wait after the user accepts a busy-resource warning. The label uses the
     * translated minutes unit or falls back to "minutes", so 45 shows "45 minutes"; both changed
     * flags are raised and the popup closes.
     */
    private void applyQuotedTimeAfterConfirm(int minutes, ListPopup popup, DialogInterface dialog, int which)
    {
        this.partyModified = true;
        this.party.setEstimatedWait(minutes);
        String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
        String text = minutes + " " + ((label == null) || (label.isEmpty()) ? "minutes" : label);
        this.etaText.setText(text);
        this.quotedChanged = true;
        popup.dismiss();
    }

    /**
     * Item click in the quoted-time popup. The chosen slot text is turned into minutes; with
     * duration rules on, the arrival at added time plus those minutes is checked for resource
     * conflicts and a conflict asks for confirmation. Otherwise the wait, its label and both
     * changed flags are set and the popup closes.
     */
    private void onQuotedTimeSelected(ArrayList timeSlots, ListPopup popup, AdapterView parent, View view, int position, long id)
    {
        int minutes = NoshUtils.minutesFromTimeString((String)timeSlots.get(position));
        if (this.durationRulesEnabled)
        {
            String errorMessage = conflictMessageForQuoted(minutes);
            if (errorMessage.isEmpty())
            {
                this.partyModified = true;
                this.party.setEstimatedWait(minutes);
                String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
                String text = minutes + " " + ((label != null) && (!label.isEmpty()) ? label : "minutes");
                this.etaText.setText(text);
                this.quotedChanged = true;
                popup.dismiss();
            }
            else
            {
                new AlertDialog.Builder(this).setTitle("Busy Resource")
                        .setMessage(errorMessage + ",\r\nAre you sure want to change Quoted Time?")
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this),
                                (dialog, which) -> applyQuotedTimeAfterConfirm(minutes, popup, dialog, which))
                        .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                        .setCancelable(false).show();
            }
        }
        else
        {
            this.partyModified = true;
            this.party.setEstimatedWait(minutes);
            String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
            String text = minutes + " " + ((label != null) && (!label.isEmpty()) ? label : "minutes");
            this.etaText.setText(text);
            this.quotedChanged = true;
            popup.dismiss();
        }
    }

    /**
     * Restores the white page background that showQuotedTimePicker dimmed to grey while the popup
     * was open.
     */
    private void onQuotedPopupDismissed(ListPopup popup)
    {
        if (this.mainScroll != null) {
            this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        popup.dismiss();
    }

    /**
     * Yes in the invalid-phone dialog from finishEdit saves the entry with the number as typed.
     */
    private void onPhoneDialogConfirm(DialogInterface dialog, int which)
    {
        saveAndFinish();
    }

    /**
     * No in the invalid-phone dialog re-enables the phone field so it can be corrected.
     */
    private void onPhoneDialogCancel(DialogInterface dialog, int which)
    {
        this.phoneInput.setEnabled(true);
    }

    /**
     * Fills the past-visits section. Only customers stored with a positive key get it: their
     * earlier entries are listed newest first, at most 20, with a visit count and the average wait
     * of the seated ones. For any other customer the section stays hidden.
     */
    private void loadLinkedPartiesAndStats()
    {
        ListView pastVisits = (ListView)findViewById(ResourceIds.pastVisitslistview);
        TextView visitsNumber = (TextView)findViewById(ResourceIds.visitsnumber);
        LinearLayout pastVisitsHeader = (LinearLayout)findViewById(ResourceIds.rellayt);

        pastVisitsHeader.setVisibility(View.GONE);
        pastVisits.setVisibility(View.GONE);
        if (this.party.getCustomer().getPk() > 0)
        {
            // Selects rows of the same customer whose key is below this entry's key, so this entry
            // itself is not listed.
            String visitSelection = "C_FK=" + this.party.getCustomer().getPk() + " and P_PK < " + this.party.getCapacity();

            List pastVisitsArray = this.partyDb.getActivePartyList(visitSelection, "ADDEDDATE DESC, NAME COLLATE NOCASE ASC", "20");
            // The visit count is the number of rows returned, so it stops at 20.
            visitsNumber.setText(String.valueOf(pastVisitsArray.size()));

            TextView avgWait = (TextView)findViewById(ResourceIds.avgwait);
            avgWait.setText("0");
            // Headers, list and average are only filled when at least one earlier visit exists;
            // otherwise the average text stays "0".
            if (pastVisitsArray.size() > 0)
            {
                ((TextView)findViewById(ResourceIds.visits_groups_header)).setText(this.prefs.getString("groups_measured_text", NoshUtils.getTranslation("edit_party_footer_size", this.appContext)));
                ((TextView)findViewById(ResourceIds.groups_footer)).setText(NoshUtils.getTranslation("edit_party_footer_size", this.appContext));
                ((TextView)findViewById(ResourceIds.time_text)).setText(NoshUtils.getTranslation("edit_party_footer_added", this.appContext));
                ((TextView)findViewById(ResourceIds.avg_wait_text)).setText(NoshUtils.getTranslation("edit_party_footer_waiting", this.appContext));

                pastVisits.setVisibility(View.VISIBLE);
                pastVisitsHeader.setVisibility(View.VISIBLE);
                // Thin divider of one pixel between visit rows.
                pastVisits.setDivider(new ColorDrawable(-3355444));
                pastVisits.setDividerHeight(1);
                int listItemHeight = (int)getResources().getDimension(DimenIds.default_item_height);
                // Sets the list height to one item height per visit so every row shows inside the
                // page scroll: with 3 visits the list is three rows tall.
                pastVisits.setLayoutParams(new RelativeLayout.LayoutParams(-1, listItemHeight * pastVisitsArray.size()));
                pastVisits.setAdapter(new WaitlistAdapter2(this, pastVisitsArray));

                long average = 0L;
                long seatedCount = 0L;
                long totalMinutes = 0L;
                // Only entries that were seated and never removed count. Each adds the whole
                // minutes between being added and being seated; a partial minute is dropped.
                for (WaitlistEntry listItem : (List<WaitlistEntry>)pastVisitsArray)
                {
                    if ((listItem.getRemovedDate() == null) && (listItem.getStatus().equals("seated")))
                    {
                        seatedCount += 1L;
                        totalMinutes += (listItem.getSeatedDate().getTime() - listItem.getAddedDate().getTime()) / 60000L;
                    }
                }
                // Integer average capped at 999: seated waits of 10 and 25 minutes give 35 / 2 =
                // 17. With no seated visits the average stays 0.
                if (seatedCount > 0L)
                {
                    average = totalMinutes / seatedCount;
                    if (average > 999L) {
                        average = 999L;
                    }
                }
                avgWait.setText(String.valueOf(average));
            }
        }
    }

    /**
     * Copies the entry into the form and sets button and status states. It runs on create and
     * after each server merge, so it first hides the re-add panel and only shows it again for
     * seated or removed entries.
     */
    private void fillViews()
    {
        this.reservationEditLayout.setVisibility(View.GONE);

        this.nameInput.setText(this.party.getName());
        this.nameText.setText(this.party.getName());

        Customer customer = this.party.getCustomer();
        String newtext = "";
        if (customer != null)
        {
            if (this.party.getCustomer().getPhoneNumber() != null)
            {
                String format = this.party.getCustomer().getPhoneNumber();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
                try
                {
                    // Country code used for parsing, with "1" when the stored code is blank. A
                    // missing code throws here and is caught, leaving the stored number untouched.
                    String countryCode = this.party.getCustomer().getCountryCode();
                    if (countryCode.trim().isEmpty()) {
                        countryCode = "1";
                    }
                    // Several codes: the country code field is shown with the stored code and the
                    // number is formatted in international style.
                    if (this.areaCodeCount > 1)
                    {
                        this.areaCodeInput.setVisibility(View.VISIBLE);
                        this.areaCodeInput.setText(this.party.getCustomer().getCountryCode());
                        if (!format.isEmpty())
                        {
                            format = "+" + countryCode + format;
                            format = phoneUtil.format(phoneUtil.parse(format, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        }
                    }
                    else
                    {
                        // Single code: the country code field is hidden, code "1" uses national
                        // style and other codes international style; 2015550123 in national style
                        // is "(201) 555-0123".
                        this.areaCodeInput.setVisibility(View.GONE);
                        if (!format.isEmpty())
                        {
                            format = "+" + countryCode + format;

                            Phonenumber.PhoneNumber number = phoneUtil.parse(format, "");
                            if (countryCode.equalsIgnoreCase("1")) {
                                format = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim();
                            } else {
                                format = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim();
                            }
                        }
                    }
                    // Strips the "+code " prefix, then for code "1" also brackets, spaces and
                    // dashes: "(201) 555-0123" becomes "2015550123", while "+44 20 7123 4567"
                    // becomes "20 7123 4567" and keeps its spaces.
                    format = format.replace("+" + countryCode + " ", "");
                    if (countryCode.equalsIgnoreCase("1")) {
                        format = format.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The phone field keeps its text while it is disabled.
                if (this.phoneInput.isEnabled()) {
                    this.phoneInput.setText(format);
                }
            }
            if (this.party.getCustomer().getEmail() != null) {
                this.emailInput.setText(this.party.getCustomer().getEmail());
            }
        }
        // Notes are only written when the entry has some, so an empty value leaves the field's
        // existing text.
        if ((this.party.getNotes() != null) && (this.party.getNotes().length() > 0)) {
            this.notesInput.setText(this.party.getNotes());
        }
        // Resources field shows names, a table or the "..." placeholder from resourceNamesText.
        this.resourcesText.setText(resourceNamesText());

        updateCategoryButtons();

        // The size counter is only set up when the isSizeEnable preference is on.
        if (this.prefs.getBoolean("isSizeEnable", false)) {
            setupCounter(this, 6, this.party);
        }
        // Reservation: an ETA on today's date shows only the time, another day the full date; any
        // lowercase am or pm becomes a spaced uppercase marker, so "7:30pm" reads "7:30 PM".
        if (this.party.getEstimatedArrivalTime() != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.party.getEstimatedArrivalTime());
            Calendar currDate = Calendar.getInstance();
            // Same-day test compares year, month and day of the ETA with the current date.
            boolean same = (cal.get(Calendar.YEAR) == currDate.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) == currDate.get(Calendar.MONTH)) && (cal.get(Calendar.DAY_OF_MONTH) == currDate.get(Calendar.DAY_OF_MONTH));

            String text = (same ? NoshUtils.formatTime(this.party.getEstimatedArrivalTime())
                    : NoshUtils.formatFullDate(this.party.getEstimatedArrivalTime(), this)).replace("pm", " PM").replace("am", " AM");
            if (this.durationRulesEnabled)
            {
                // With duration rules, the serve duration picks a label: index = minutes / 5 - 1,
                // clamped at 0, so 90 minutes uses entry 17 and 0 minutes uses entry 0. The ETA
                // area is then restyled as a tappable box.
                int labelIndex = Integer.parseInt(String.valueOf(this.party.getEstimatedServeDuration() / 5)) - 1;
                if (labelIndex < 0) {
                    labelIndex = 0;
                }
                text = text + " (" + (String)this.timeLabels.get(labelIndex) + ")";
                LinearLayout container = (LinearLayout)findViewById(ResourceIds.eta_container);
                try
                {
                    this.etaLabel.setTextColor(Color.parseColor("#79CBCE"));
                    container.setBackground(getResources().getDrawable(DrawableIds.button_rounded_bb));
                    if (this.tabletType.equalsIgnoreCase("Except10InchTablet")) {
                        container.setPadding(10, 10, 10, 10);
                    } else {
                        container.setPadding(15, 15, 15, 15);
                    }
                    // Tapping the container forwards the click to the ETA text, which opens the
                    // ETA editor.
                    container.setOnClickListener(this::onEtaContainerClicked);
                    this.etaText.setTypeface(Typeface.DEFAULT);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            this.etaText.setText(text);
        }
        else
        {
            // Waitlist entry: shows the quoted wait such as "30 minutes", using the translated
            // unit or "minutes".
            String minutes = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
            if ((minutes == null) || (minutes.isEmpty())) {
                minutes = "minutes";
            }
            String text = this.party.getEstimatedWait() + " " + minutes;

            this.etaText.setText(text);
        }
        this.checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
        // Checkoff stays enabled only when the ETA falls on today's date. Both dates are cut to
        // midnight and compared, so 9:00 and 21:00 on the same day match; another day gets a
        // disabled checkoff with grey styling.
        if (this.party.getEstimatedArrivalTime() != null)
        {
            Calendar currDate = Calendar.getInstance();
            currDate.set(Calendar.HOUR_OF_DAY, 0);
            currDate.set(Calendar.MINUTE, 0);
            currDate.set(Calendar.SECOND, 0);
            currDate.set(Calendar.MILLISECOND, 0);

            Calendar etaDate = Calendar.getInstance();
            etaDate.setTime(this.party.getEstimatedArrivalTime());
            etaDate.set(Calendar.HOUR_OF_DAY, 0);
            etaDate.set(Calendar.MINUTE, 0);
            etaDate.set(Calendar.SECOND, 0);
            etaDate.set(Calendar.MILLISECOND, 0);

            Date currDate1 = currDate.getTime();
            Date etaDate1 = etaDate.getTime();
            this.checkoffButton.setEnabled(true);
            this.checkoffButton.setClickable(true);
            if (!etaDate1.equals(currDate1)) {
                this.checkoffButton.setEnabled(false);
                this.checkoffButton.setClickable(false);
                this.statusContainer.setBackgroundResource(DrawableIds.button_rounded_gray);
                this.checkoffIcon.setImageResource(DrawableIds.checkoff);
            }
        }
        // The status line and notify controls are drawn first, then seated or removed entries
        // override them below.
        updateStatusView();
        // Seated or removed: checkoff turns into a re-add button, remove is hidden, notify is
        // greyed and hidden, and the re-add panel appears with the seated or removed time in the
        // status line.
        if ((this.party.getStatus().equalsIgnoreCase("seated")) || (this.party.getStatus().equalsIgnoreCase("removed")))
        {
            this.statusContainer.setBackgroundResource(DrawableIds.button_rounded_bb);
            this.checkoffIcon.setImageResource(DrawableIds.checkoff_turquoise);
            this.checkoffButton.setText(NoshUtils.getTranslation("edit_party_re-add_button", this));
            this.checkoffButton.setEnabled(true);
            this.removeButton.setVisibility(View.INVISIBLE);
            this.notifyButton.setEnabled(false);
            this.notifyButton.setClickable(false);
            this.notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_gray);
            this.notifyIcon.setImageResource(DrawableIds.ic_power);
            this.reservationEditLayout.setVisibility(View.VISIBLE);

            TextView reAddTitle = (TextView)findViewById(ResourceIds.currentReservation);
            if (this.party.getEstimatedArrivalTime() != null) {
                reAddTitle.setText(NoshUtils.getTranslation("edit_party_re-add_reservation_title", this));
            } else {
                reAddTitle.setText(NoshUtils.getTranslation("edit_party_re-add_waitlist_title", this));
            }
            // Month and time are formatted in US English, then the short month is translated
            // through a key made of "m_s_" and the lowercased month, such as "m_s_mar", with the
            // English month as fallback; the result fills the [time] placeholder.
            DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
            DateFormat todayFormat = new SimpleDateFormat("d, h:mm a", Locale.US);

            if ((this.party.getStatus().equals("removed")) && (this.party.getRemovedDate() != null))
            {
                String dateTime = NoshUtils.getLocalizedString("m_s_" + monthFormat.format(this.party.getRemovedDate()).toLowerCase(), this.appContext, monthFormat.format(this.party.getRemovedDate())) + " " + todayFormat.format(this.party.getRemovedDate());

                newtext = NoshUtils.getTranslation("waitlist_history_removed_at", this).replace("[time]", dateTime);
            }
            else if ((this.party.getStatus().equals("seated")) && (this.party.getSeatedDate() != null))
            {
                String dateTime = NoshUtils.getLocalizedString("m_s_" + monthFormat.format(this.party.getSeatedDate()).toLowerCase(), this.appContext, monthFormat.format(this.party.getSeatedDate())) + " " + todayFormat.format(this.party.getSeatedDate());

                newtext = NoshUtils.getTranslation("waitlist_history_seated_at", this).replace("[time]", dateTime);
            }
            this.notifyButton.setVisibility(View.INVISIBLE);
            this.actionsContainer.setVisibility(View.INVISIBLE);
            this.statusText.setTextColor(Color.parseColor("#FFA500"));
            this.statusText.setText(newtext);
        }
    }

    /**
     * Runs when the notify confirmation is accepted. For a premium account with a stored customer
     * response the notification is marked read first; then the entry is handed to notifyCustomer.
     */
    private void persistEdits()
    {
        if (this.isPremium)
        {
            String lastStatus = this.lastStatus;
            if ((lastStatus != null) && (lastStatus.length() > 0) && (!this.party.getNotificationRead())) {
                this.party.setNotificationRead(true);
            }
        }
        this.partyDb.notifyCustomer(this.party);
    }

    /**
     * Removes the entry. The form changes are saved synchronously first, so the edit request is
     * queued before the removal; setSkipNotification is called right before removeParty. The
     * result carries the entry only when it has an ETA, and a data-received broadcast goes out
     * before finishing.
     */
    private void saveAndClose()
    {
        savePartyChanges(false);
        this.partyDb.setSkipNotification();
        this.partyDb.removeParty(this.party);
        Intent resultIntent = new Intent();
        if (this.party.getEstimatedArrivalTime() != null) {
            resultIntent.putExtra("party", this.party);
        }
        setResult(-1, resultIntent);
        NoshUtils.sendDataReceivedBroadcast(this.appContext);
        finish();
    }

    /**
     * Zero-pads to two digits for the date strings in conflictMessage: 7 gives "07" and 12 gives
     * "12".
     */
    private String twoDigits(int n)
    {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Checks the entry off: same steps as saveAndClose, but the entry is seated through
     * seatAndNotify instead of removed.
     */
    private void cameraInt()
    {
        savePartyChanges(false);
        this.partyDb.setSkipNotification();
        this.partyDb.seatAndNotify(this.party);
        Intent resultIntent = new Intent();
        if (this.party.getEstimatedArrivalTime() != null) {
            resultIntent.putExtra("party", this.party);
        }
        setResult(-1, resultIntent);
        NoshUtils.sendDataReceivedBroadcast(this);
        finish();
    }

    /**
     * Resets the action area after a re-add; the entry must have an ETA. An ETA on today's date
     * enables checkoff with active styling, any other day disables checkoff and notify with grey
     * styling. Remove and notify become visible again, the status line is redrawn, and the re-add
     * panel and status text are cleared.
     */
    private void refreshCheckoffState()
    {
        Calendar newCalendar = new GregorianCalendar();
        newCalendar.setTime(this.party.getEstimatedArrivalTime());

        LinearLayout notificationLayout = (LinearLayout)findViewById(ResourceIds.notificationContainer);

        Calendar todayCalendar = new GregorianCalendar();
        if ((newCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) && (newCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) && (newCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)))
        {
            this.checkoffButton.setEnabled(true);
            this.checkoffButton.setClickable(true);
            ((LinearLayout)findViewById(ResourceIds.checkoffContainer)).setBackgroundResource(DrawableIds.button_rounded_bb);
            this.checkoffIcon.setImageResource(DrawableIds.checkoff_white);
            this.checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
        }
        else
        {
            this.checkoffButton.setEnabled(false);
            this.checkoffButton.setClickable(false);
            this.checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
            ((LinearLayout)findViewById(ResourceIds.checkoffContainer)).setBackgroundResource(DrawableIds.button_rounded_gray);
            this.checkoffIcon.setImageResource(DrawableIds.checkoff);
            this.notifyButton.setClickable(false);
            this.notifyButton.setEnabled(false);
            this.notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
            notificationLayout.setBackgroundResource(DrawableIds.button_rounded_gray);
            this.notifyIcon.setImageResource(DrawableIds.ic_power);
        }
        this.removeButton.setVisibility(View.VISIBLE);
        this.notifyButton.setVisibility(View.VISIBLE);
        notificationLayout.setVisibility(View.VISIBLE);
        updateStatusView();
        this.reservationEditLayout.setVisibility(View.GONE);
        this.statusText.setText(null);
    }

    /**
     * Returns a seated or removed entry to the waitlist. The store is recreated and
     * returnToWaitlist runs, Pro accounts save their resource assignments, and each allocated
     * resource gets the status whose value is 0. The entry then becomes waiting without seated or
     * removed dates, an edit request is queued, the action area is reset and a data-received
     * broadcast is sent.
     */
    private void reAddToWaitlist()
    {
        (this.partyDb = new PartyDatabase(this.appContext)).returnToWaitlist(this.party);
        if (this.isPro) {
            this.partyDb.saveResourceAssignments(this.party);
        }
        ResourceStatus status = new ResourceStatusStore(this.appContext).findByStatusValue(0);

        ArrayList allocatedResources = this.party.getResourcesAllocated();
        ResourceRepository resourceDb = new ResourceRepository(this.appContext);
        for (String resourceId : (ArrayList<String>)allocatedResources)
        {
            // Each allocated id is looked up and saved with the new status and the current time as
            // both modified and status-change date.
            ResourceItem resourceItem = resourceDb.getResourceByResourceId(resourceId);
            resourceItem.setStatusId(status.getResourceStatusId());
            resourceItem.setPlaceStatus(status);
            resourceItem.setModifiedDate(new Date());
            resourceItem.setStatusChangeDate(new Date());
            resourceDb.saveOrUpdateResource(resourceItem);
        }
        this.party.setRemovedDate(null);
        this.party.setSeatedDate(null);
        this.party.setStatus("waiting");
        this.party.setModifiedDate(new Date());
        // Same request shape as buildEditRequest: the update parameters plus party_id, with the
        // entry id as object id and restaurant data on.
        PostRequest pr = new PostRequest(this.appContext, this.partyDb.buildUpdateParams(this.party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");

        List params = pr.getParameters();
        params.add(new NameValue("party_id", this.party.getEntryId()));
        pr.setParameters(params);
        pr.setObjectId(this.party.getEntryId());
        pr.setRestaurantData(true);

        AppLogger.log(this.appContext, "Edit Party API call While Return", "AT:- PartyDetailScreen, when future party moved to reservation [" + pr.getParameters() + "]");

        // Sent through a fresh request store rather than the requestQueue field.
        new PostRequestStore(this.appContext).sendRequest(pr);

        refreshCheckoffState();

        NoshUtils.sendDataReceivedBroadcast(this.appContext);
    }

    /**
     * Rebuilds the history list from the sorted notices. Each row is inserted at position 0, so
     * the screen shows the reverse of the given order. Rows dated before today get an underlined
     * time that opens a tooltip with the full date.
     */
    private void showHistoryItems(ArrayList items)
    {
        this.historyContainer.removeAllViews();
        DateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm aa", Locale.US);
        boolean hasReply = false;
        for (int i = 0; i < items.size(); i++)
        {
            Notice notice = (Notice)items.get(i);

            // These fields are reassigned for every row, so after the loop they point at the views
            // of the last notice, which sits at the top.
            this.historyTimeText = (TextView)(this.historyItemView = this.inflater.inflate(LayoutIds.historyitem3, null, false)).findViewById(ResourceIds.timeStamp);
            this.historyText = (TextView)this.historyItemView.findViewById(ResourceIds.actionText);
            (this.historyMoreText = (TextView)this.historyItemView.findViewById(ResourceIds.actionMoreText)).setVisibility(View.GONE);
            // Once any notice is marked read, the reply link is shown on the last row only.
            if (notice.isRead()) {
                hasReply = true;
            }
            this.historyTimeText.setText(this.timeFormat.format(notice.getDate()));
            // DateUtils.isToday decides whether the underline and full-date tooltip are added.
            if (!DateUtils.isToday(notice.getDate().getTime()))
            {
                String fullDate = format.format(notice.getDate());
                TextView timeView = this.historyTimeText;
                timeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | timeView.getPaintFlags());
                this.historyTimeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new Tooltip.Builder(PartyDetailsFinal.this)
                                .anchorView(v)
                                .text(fullDate)
                                .animated(false)
                                .transparentOverlay(false)
                                .backgroundColor(Color.DKGRAY)
                                .textColor(Color.WHITE)
                                .dismissOnInsideTouch(true)
                                .dismissOnOutsideTouch(true)
                                .gravity(Gravity.BOTTOM)
                                .build()
                                .show();
                    }
                });
            }
            this.historyText.setText(notice.getTitle());
            this.historyText.setTextColor(Color.parseColor("#000000"));
            if ((i == items.size() - 1) && (hasReply)) {
                this.historyMoreText.setVisibility(View.VISIBLE);
            }
            this.historyContainer.addView(this.historyItemView, 0);
        }
        // The reply listener attaches to the last row's link, the only one that can be visible. It
        // checks Pro, the three-reply limit and the response_text preference in that order, each
        // with a translated alert and an English fallback, before opening the send dialog.
        this.historyMoreText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PartyDetailsFinal.this.partyModified = true;
                if (!PartyDetailsFinal.this.isPro)
                {
                    String message = NoshUtils.getTranslation("msg_text_response_pro", PartyDetailsFinal.this);
                    NoshUtils.showAlert("", (message == null) || (message.isEmpty())
                            ? "The custom text response feature is only available for Pro users" : message, PartyDetailsFinal.this);
                    return;
                }
                if (PartyDetailsFinal.this.smsLimitReached)
                {
                    String message = NoshUtils.getTranslation("msg_text_response_limit", PartyDetailsFinal.this);
                    NoshUtils.showAlert("", (message == null) || (message.isEmpty())
                            ? "You have reached your limit of 3 responses per customer" : message, PartyDetailsFinal.this);
                    return;
                }
                if (!PartyDetailsFinal.this.prefs.getBoolean("response_text", false))
                {
                    String message = NoshUtils.getTranslation("msg_text_response_enable", PartyDetailsFinal.this);
                    NoshUtils.showAlert("", (message == null) || (message.isEmpty())
                            ? "To use the custom text response feature, please turn it on in your Notification Settings" : message, PartyDetailsFinal.this);
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(PartyDetailsFinal.this);
                alert.setTitle("Send Text Response");
                String title = NoshUtils.getTranslation("send_text_response", PartyDetailsFinal.this);
                if ((title != null) && (!title.isEmpty())) {
                    alert.setTitle(title);
                }
                // Reply text is a single line, capped at 150 characters.
                final EditText input = new EditText(PartyDetailsFinal.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
                alert.setView(input);

                // The positive slot holds the cancel action and the negative slot holds send; both
                // hide the keyboard.
                alert.setPositiveButton(NoshUtils.getTranslation("action_cancel", PartyDetailsFinal.this), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ((InputMethodManager)PartyDetailsFinal.this.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 2);
                        dialog.cancel();
                    }
                });
                alert.setNegativeButton(NoshUtils.getTranslation("action_send", PartyDetailsFinal.this), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Send: blank text shows a required-field message, and non-Pro accounts or
                        // text failing isValidNameForPlan are refused. A valid reply posts
                        // party_id, place_id and custom_message to api/notifycustomer with an
                        // object id from the store's counter, and the send spinner stays until a
                        // message_received broadcast hides it.
                        PartyDetailsFinal.this.customMessage = input.getText().toString();
                        if (PartyDetailsFinal.this.customMessage.trim().isEmpty())
                        {
                            String requiredError = NoshUtils.getTranslation("default_required_error", PartyDetailsFinal.this);
                            String fieldName = NoshUtils.getTranslation("header_response_text", PartyDetailsFinal.this);
                            String message;
                            if ((fieldName != null) && (!fieldName.isEmpty())) {
                                // Without a translated field name the message stays empty and the
                                // English fallback below is shown.
                                message = requiredError.replace("[label]", fieldName);
                            } else {
                                message = "";
                            }
                            NoshUtils.showMessage(message.isEmpty() ? "Please enter Response Text" : message, PartyDetailsFinal.this);
                            ((InputMethodManager)PartyDetailsFinal.this.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 2);
                            return;
                        }
                        if (!PartyDetailsFinal.this.isPro)
                        {
                            String message = NoshUtils.getTranslation("msg_text_response_pro", PartyDetailsFinal.this);
                            NoshUtils.showMessage((message == null) || (message.isEmpty())
                                    ? "The custom text response feature is only available for Pro users" : message, PartyDetailsFinal.this);
                            ((InputMethodManager)PartyDetailsFinal.this.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 2);
                            return;
                        }
                        if (!NoshUtils.isValidNameForPlan(PartyDetailsFinal.this, PartyDetailsFinal.this.customMessage))
                        {
                            NoshUtils.showMessage("Please only use standard numbers, letters, and characters for text notifications", PartyDetailsFinal.this);
                            return;
                        }
                        // The place id is a long preference sent as text; an unset value gives
                        // "0".
                        String placeId = String.valueOf(PartyDetailsFinal.this.prefs.getLong("placeId", 0L));

                        List nv = new ArrayList<>();
                        nv.add(new NameValue("party_id", PartyDetailsFinal.this.party.getEntryId()));
                        nv.add(new NameValue("place_id", placeId));
                        nv.add(new NameValue("custom_message", PartyDetailsFinal.this.customMessage));

                        PostRequest pr = new PostRequest(PartyDetailsFinal.this, nv, true, 0, "api/notifycustomer");
                        PostRequestStore store = new PostRequestStore(PartyDetailsFinal.this);
                        pr.setObjectId(store.nextObjectId());
                        pr.setRestaurantData(false);
                        store.sendRequest(pr);
                        PartyDetailsFinal.this.sendProgress.setVisibility(View.VISIBLE);

                        ((InputMethodManager)PartyDetailsFinal.this.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 2);
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Saves the edited entry locally, saves resource assignments for Pro accounts with resource
     * management, queues the edit request and finishes with RESULT_OK. Called when finishEdit
     * finds valid changes or when the user keeps an invalid phone.
     */
    private void saveAndFinish()
    {
        this.party.setModifiedDate(new Date());
        this.partyDb.updatePartyDetails(this.party);
        if ((this.isPro) && (this.resourceManagementEnabled)) {
            this.partyDb.saveResourceAssignments(this.party);
        }
        PostRequest pr = buildEditRequest();

        AppLogger.log(this.appContext, "Edit Party API call", "AT:- PartyDetailScreen, when Party details changed [" + pr.getParameters() + "]");
        this.requestQueue.sendRequest(pr);
        Log.v("kalt", pr.getParameters().toString());
        Intent resultIntent = new Intent();
        if (this.party.getEstimatedArrivalTime() != null) {
            resultIntent.putExtra("party", this.party);
        }
        setResult(-1, resultIntent);
        finish();
    }

    /**
     * Builds the visit history on a background task and hands the notices to showHistoryItems.
     * Sources are the linked party request, the added or scheduled event, reservation history
     * rows, custom texts from jsonString and stored notifications, sorted by Notice.DATE_ORDER at
     * the end.
     */
    private void loadHistory()
    {
        BackgroundExecutor.getInstance().getExecutor().execute(new BackgroundTask()
        {
            @Override
            protected void onPostExecute(Object result)
            {
                showResult((ArrayList)result);
            }

            @Override
            protected ArrayList doInBackground()
            {
                ArrayList<Notice> notices = new ArrayList<>();

                String partyRequestId = PartyDetailsFinal.this.party.getPartyRequest();
                Date requestTime = null;
                Party partyRequest;
                String requestSource;
                // A linked request supplies the time and source of the request notice; a request
                // without an added date gets no request notice.
                if ((partyRequestId != null) && (!PartyDetailsFinal.this.party.getPartyRequest().isEmpty()))
                {
                    partyRequest = new PartyRequestStore(PartyDetailsFinal.this.appContext).findByPartyRequestId(PartyDetailsFinal.this.party.getPartyRequest());
                    if (partyRequest.getAddedDate() != null)
                    {
                        requestTime = partyRequest.getAddedDate();
                        requestSource = partyRequest.getSource();
                    }
                    else
                    {
                        requestSource = "";
                    }
                }
                else
                {
                    partyRequest = null;
                    requestSource = "";
                }
                // Waitlist entry: an optional request notice with [request_source] filled, then an
                // added-to-waitlist notice whose title is replaced by the visit_added translation
                // when that exists.
                if (PartyDetailsFinal.this.party.getEstimatedArrivalTime() == null)
                {
                    if (requestTime != null)
                    {
                        Notice requestNotice = new Notice();
                        requestNotice.setDate(requestTime);
                        requestNotice.setPhone("#000000");
                        requestNotice.setNote("partyRequest");
                        requestNotice.setTitle(NoshUtils.getTranslation("visit_history_waitlist_request", PartyDetailsFinal.this.appContext).replace("[request_source]", requestSource));
                        notices.add(requestNotice);
                    }
                    Notice addedNotice = new Notice();
                    addedNotice.setDate(PartyDetailsFinal.this.party.getAddedDate());
                    addedNotice.setPhone("#000000");
                    addedNotice.setNote("partyWaitlist");
                    addedNotice.setTitle(NoshUtils.getTranslation("added_to_waitlist", PartyDetailsFinal.this));

                    String customAddedText = NoshUtils.getTranslation("visit_added", PartyDetailsFinal.this);
                    if ((customAddedText != null) && (!customAddedText.isEmpty())) {
                        addedNotice.setTitle(customAddedText);
                    }
                    notices.add(addedNotice);
                }
                else
                {
                    String plan = PartyDetailsFinal.this.prefs.getString("plan_name", "");
                    DateFormat format;
                    // Date style for reservation notices: an empty plan name and the US and Canada
                    // plan names use month first; other plans follow date_format, month first for
                    // "MM-dd-YYYY" and day first for any other value.
                    if ((!plan.isEmpty()) && (!plan.equalsIgnoreCase("us")) && (!plan.equalsIgnoreCase("usa")) && (!plan.equalsIgnoreCase("us plan")) && (!plan.equalsIgnoreCase("usa plan")) && (!plan.equalsIgnoreCase("canada")))
                    {
                        if (PartyDetailsFinal.this.prefs.getString("date_format", "MM-dd-YYYY").equalsIgnoreCase("MM-dd-YYYY")) {
                            format = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);
                        } else {
                            format = new SimpleDateFormat("d/M/yyyy h:mm a", Locale.US);
                        }
                    }
                    else
                    {
                        format = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);
                    }
                    // Reservation history for this entry's key. With more than one row, the first
                    // row's end date replaces the ETA in the scheduled notice, and rows from the
                    // second on become their own events.
                    ArrayList data = PartyDetailsFinal.this.partyDb.getReservationHistory(PartyDetailsFinal.this.party.getCapacity());
                    if ((requestTime != null) && (partyRequest != null))
                    {
                        // The request notice fills [reservation_eta] with the request's own
                        // estimated arrival and [request_source] with its source.
                        String requestText = NoshUtils.getTranslation("accept_eta_request_title", PartyDetailsFinal.this.appContext)
                                .replace("[reservation_eta]", format.format(partyRequest.getEstimatedArrival()))
                                .replace("[request_source]", requestSource);
                        Notice requestNotice = new Notice();
                        requestNotice.setDate(requestTime);
                        requestNotice.setPhone("#000000");
                        requestNotice.setNote("partyRequest");
                        requestNotice.setTitle(requestText);
                        notices.add(requestNotice);
                    }
                    Date arrival = PartyDetailsFinal.this.party.getEstimatedArrivalTime();
                    if (data.size() > 1) {
                        arrival = ((ScheduleEntry)data.get(0)).getEndDate();
                    }
                    // English "Scheduled for" text is used when visit_scheduled_for has no
                    // translation; otherwise its [eta] placeholder is filled.
                    String defaultScheduled = "Scheduled for " + format.format(arrival);
                    String scheduledText = NoshUtils.getTranslation("visit_scheduled_for", PartyDetailsFinal.this);
                    String message2 = (scheduledText != null) && (!scheduledText.isEmpty()) ? scheduledText.replace("[eta]", format.format(arrival)) : defaultScheduled;

                    Notice addedNotice = new Notice();
                    addedNotice.setTitle(message2);
                    addedNotice.setDate(PartyDetailsFinal.this.party.getAddedDate());
                    addedNotice.setNote("partyReservation");
                    addedNotice.setPhone("#000000");
                    notices.add(addedNotice);
                    for (int i = 1; i < data.size(); i++)
                    {
                        ScheduleEntry entry = (ScheduleEntry)data.get(i);
                        Notice notice = new Notice();
                        // Each row's color field names the event: removed, seated, returned to the
                        // waitlist with an ETA, or otherwise an ETA change; a change whose label
                        // is not "admin" gets the by_user suffix.
                        if (entry.getColor().equalsIgnoreCase("removed"))
                        {
                            notice.setTitle(NoshUtils.getTranslation("reservation_removed", PartyDetailsFinal.this));
                        }
                        else if (entry.getColor().equalsIgnoreCase("seated"))
                        {
                            notice.setTitle(NoshUtils.getTranslation("party_served", PartyDetailsFinal.this));
                        }
                        else if (entry.getColor().equalsIgnoreCase("return_to_waitlist"))
                        {
                            notice.setTitle(NoshUtils.getTranslation("added_back_with_eta", PartyDetailsFinal.this).replace("[label]", format.format(entry.getEndDate())));
                        }
                        else
                        {
                            String message = NoshUtils.getTranslation("eta_changed_to", PartyDetailsFinal.this).replace("[label]", format.format(entry.getEndDate()));
                            if (!entry.getLabel().equalsIgnoreCase("admin")) {
                                message = message + " " + NoshUtils.getTranslation("by_user", PartyDetailsFinal.this);
                            }
                            notice.setTitle(message);
                        }
                        notice.setDate(entry.getStartDate());
                        notice.setNote("partyReservation");
                        notice.setPhone("#000000");
                        notices.add(notice);
                    }
                }
                // Custom-message JSON: added_date is in seconds and multiplied by 1000 for Date.
                // Three or more sent texts set smsLimitReached. Any JSON error is printed and the
                // notices collected so far are kept.
                if (!PartyDetailsFinal.this.jsonString.isEmpty()) {
                    try
                    {
                        JSONObject object = new JSONObject(PartyDetailsFinal.this.jsonString);

                        JSONArray array = object.getJSONArray("SmsSent");
                        if (array.length() >= 3) {
                            PartyDetailsFinal.this.smsLimitReached = true;
                        } else {
                            PartyDetailsFinal.this.smsLimitReached = false;
                        }
                        if (array.length() > 0) {
                            for (int y = 0; y < array.length(); y++)
                            {
                                JSONObject object2 = array.getJSONObject(y);
                                String customSentText = "Sent text";
                                Date sentDate = new Date(object2.getLong("added_date") * 1000L);
                                String translated = NoshUtils.getTranslation("visit_sent_text", PartyDetailsFinal.this);
                                if ((translated != null) && (!translated.isEmpty())) {
                                    customSentText = translated;
                                }
                                // Sent texts read as the label, a dash and the message in quotes.
                                String message = customSentText + " - \"" + object2.getString("custom_message") + "\"";

                                Notice sentNotice = new Notice();
                                sentNotice.setDate(sentDate);
                                sentNotice.setPhone("#000000");
                                sentNotice.setNote("CustomSent");
                                sentNotice.setTitle(message);
                                notices.add(sentNotice);
                            }
                        }
                        // Each received text gets a color and label from its type: green for
                        // need_a_few_minutes, red for decided_not_to_join and amber for any other
                        // reply. The color rides in the notice's phone field and the type in its
                        // note.
                        JSONArray array2 = object.getJSONArray("SmsReceived");
                        if (array2.length() > 0) {
                            for (int y = 0; y < array2.length(); y++)
                            {
                                JSONObject object2 = array2.getJSONObject(y);
                                String type = object2.getString("type");
                                String colorCode = "#e8a50b";
                                Date date = new Date(object2.getLong("added_date") * 1000L);
                                String responseText = object2.getString("received_message");
                                String message;
                                if (type.equalsIgnoreCase("need_a_few_minutes"))
                                {
                                    colorCode = "#01ad3d";
                                    String label = "Coming soon";
                                    String translated = NoshUtils.getTranslation("visit_coming_soon", PartyDetailsFinal.this);
                                    if ((translated != null) && (!translated.isEmpty())) {
                                        label = translated;
                                    }
                                    message = label + " - \"" + responseText + "\"";
                                }
                                else if (type.equalsIgnoreCase("decided_not_to_join"))
                                {
                                    colorCode = "#FF0000";
                                    String label = "Not joining";
                                    String translated = NoshUtils.getTranslation("visit_not_joining", PartyDetailsFinal.this);
                                    if ((translated != null) && (!translated.isEmpty())) {
                                        label = translated;
                                    }
                                    message = label + " - \"" + responseText + "\"";
                                }
                                else
                                {
                                    String label = "Text reply";
                                    String translated = NoshUtils.getTranslation("label_text_reply", PartyDetailsFinal.this);
                                    if ((translated != null) && (!translated.isEmpty())) {
                                        label = translated;
                                    }
                                    message = label + " - \"" + responseText + "\"";
                                }
                                Notice receivedNotice = new Notice();
                                receivedNotice.setDate(date);
                                receivedNotice.setPhone(colorCode);
                                receivedNotice.setNote(type);
                                receivedNotice.setTitle(message);
                                // The last received text is marked read when there are more
                                // received texts than sent ones, which makes showHistoryItems show
                                // the reply link. With 1 sent and 2 received the second reply is
                                // marked; with 2 and 2 none is.
                                if ((y == array2.length() - 1) && (array.length() < array2.length())) {
                                    receivedNotice.setRead(true);
                                }
                                notices.add(receivedNotice);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Stored notifications: the two scheduled email types are skipped; text, email and
                // skipped-email types get their own labels, and any other type is logged and shown
                // as a call notification.
                ArrayList notifications = new NotificationStore(PartyDetailsFinal.this).getNotifications(PartyDetailsFinal.this.party);
                if (notifications != null) {
                    for (Notification2 notify : (ArrayList<Notification2>)notifications)
                    {
                        if ((!notify.getType().equalsIgnoreCase("table_ready_email_scheduled")) && (!notify.getType().equalsIgnoreCase("table_reminder_email_scheduled")))
                        {
                            notify.getAddedDate().getTime();

                            String message3;
                            if ((notify.getType().equalsIgnoreCase("table_reminder_text")) || (notify.getType().equalsIgnoreCase("table_ready")))
                            {
                                message3 = NoshUtils.getTranslation("visit_sent_text_notification", PartyDetailsFinal.this);
                                if ((message3 == null) || (message3.isEmpty())) {
                                    message3 = "Sent text notification";
                                }
                            }
                            else if ((notify.getType().equalsIgnoreCase("table_reminder_email")) || (notify.getType().equalsIgnoreCase("table_ready_email")))
                            {
                                message3 = NoshUtils.getTranslation("visit_sent_email_notification", PartyDetailsFinal.this);
                                if ((message3 == null) || (message3.isEmpty())) {
                                    message3 = "Sent email notification";
                                }
                            }
                            else if ((notify.getType().equalsIgnoreCase("table_reminder_email_skipped")) || (notify.getType().equalsIgnoreCase("table_ready_email_skipped")))
                            {
                                message3 = NoshUtils.getTranslation("visit_skipped_email_notification", PartyDetailsFinal.this);
                                if ((message3 == null) || (message3.isEmpty())) {
                                    message3 = "Skipped email notification";
                                }
                            }
                            else
                            {
                                Log.e("realtype", notify.getType());

                                message3 = NoshUtils.getTranslation("visit_sent_call_notification", PartyDetailsFinal.this);
                                if ((message3 == null) || (message3.isEmpty())) {
                                    message3 = "Sent call notification";
                                }
                            }
                            Notice notice = new Notice();
                            notice.setPhone("#000000");
                            notice.setDate(notify.getAddedDate());
                            notice.setNote("notification");
                            notice.setTitle(message3);
                            notices.add(notice);
                        }
                    }
                }
                // Sorted by Notice.DATE_ORDER; showHistoryItems then reverses this order on
                // screen.
                Collections.sort(notices, Notice.DATE_ORDER);
                return notices;
            }

            protected void showResult(ArrayList items)
            {
                PartyDetailsFinal.this.showHistoryItems(items);
            }
        });
    }

    /**
     * Draws the six category buttons. All are reset to their normal look and enabled, then the one
     * matching the color status is drawn pressed and disabled: 0 zero, 1 red, 2 yellow, 3 green, 4
     * orange, 5 blue. Any other value leaves all six enabled.
     */
    private void updateCategoryButtons()
    {
        this.categoryZeroButton.setBackgroundResource(DrawableIds.category_grey);
        this.categoryRedButton.setBackgroundResource(DrawableIds.category_red);
        this.categoryYellowButton.setBackgroundResource(DrawableIds.category_yellow);
        this.categoryGreenButton.setBackgroundResource(DrawableIds.category_green);
        this.categoryOrangeButton.setBackgroundResource(DrawableIds.category_orange);
        this.categoryBlueButton.setBackgroundResource(DrawableIds.category_blue);

        this.categoryZeroButton.setEnabled(true);
        this.categoryRedButton.setEnabled(true);
        this.categoryYellowButton.setEnabled(true);
        this.categoryGreenButton.setEnabled(true);
        this.categoryOrangeButton.setEnabled(true);
        this.categoryBlueButton.setEnabled(true);
        switch (this.party.getColorStatus())
        {
            case 0:
                this.categoryZeroButton.setEnabled(false);
                this.categoryZeroButton.setBackgroundResource(DrawableIds.category_grey_down);
                break;
            case 1:
                this.categoryRedButton.setEnabled(false);
                this.categoryRedButton.setBackgroundResource(DrawableIds.category_red_down);
                break;
            case 2:
                this.categoryYellowButton.setEnabled(false);
                this.categoryYellowButton.setBackgroundResource(DrawableIds.category_yellow_down);
                break;
            case 3:
                this.categoryGreenButton.setEnabled(false);
                this.categoryGreenButton.setBackgroundResource(DrawableIds.category_green_down);
                break;
            case 4:
                this.categoryOrangeButton.setEnabled(false);
                this.categoryOrangeButton.setBackgroundResource(DrawableIds.category_orange_down);
                break;
            case 5:
                this.categoryBlueButton.setEnabled(false);
                this.categoryBlueButton.setBackgroundResource(DrawableIds.category_blue_down);
                break;
        }
    }

    /**
     * Shows the entry's comment in orange and styles the notify controls from the notification
     * state. Exact "invisible" and exact "disabled" are tested first, then substring tests for
     * disabled, animated, enabled and orange in that order; the first match wins, and a state
     * matching none leaves the controls as they were.
     */
    private void updateStatusView()
    {
        String statuses = this.party.getComment();
        this.statusText.setText(statuses);
        this.statusText.setTextColor(Color.parseColor("#FFA500"));

        String states = this.party.getNotificationState();
        if (states.equalsIgnoreCase("invisible"))
        {
            this.actionsContainer.setVisibility(View.INVISIBLE);
            this.notifyIcon.setVisibility(View.INVISIBLE);
            this.notifyIcon.setEnabled(false);
        }
        else if (states.equalsIgnoreCase("disabled"))
        {
            // Exact "disabled": notify is greyed and disabled, and a non-empty comment turns red.
            this.actionsContainer.setVisibility(View.VISIBLE);
            this.notifyIcon.setVisibility(View.VISIBLE);
            this.notifyIcon.setEnabled(false);

            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_gray);
            this.notifyIcon.setImageResource(DrawableIds.ic_power);
            this.notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
            this.notifyButton.setEnabled(false);
            if (!statuses.isEmpty()) {
                this.statusText.setTextColor(Color.parseColor("#E83F3F"));
            }
        }
        else if (states.contains("disabled"))
        {
            // A compound state such as "disabled-phonealert" lands here: it looks grey but notify
            // stays enabled, so onNotifyClicked can explain what is missing.
            this.actionsContainer.setVisibility(View.VISIBLE);
            this.notifyIcon.setVisibility(View.VISIBLE);
            this.notifyIcon.setEnabled(true);

            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_gray);
            this.notifyIcon.setImageResource(DrawableIds.ic_power);
            this.notifyButton.setEnabled(true);
            this.notifyButton.setTextColor(Color.parseColor("#b0b0b0"));
        }
        else if (states.contains("animated"))
        {
            // Animated, enabled and orange states share the active look: turquoise background,
            // turquoise bell and enabled notify.
            this.actionsContainer.setVisibility(View.VISIBLE);
            this.notifyIcon.setVisibility(View.VISIBLE);
            this.notifyIcon.setEnabled(true);

            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_bb);
            this.notifyIcon.setImageResource(DrawableIds.bell_turquoise);
            this.notifyButton.setEnabled(true);
            this.notifyButton.setTextColor(Color.parseColor("#626262"));
        }
        else if (states.contains("enabled"))
        {
            this.actionsContainer.setVisibility(View.VISIBLE);
            this.notifyIcon.setVisibility(View.VISIBLE);
            this.notifyIcon.setEnabled(true);

            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_bb);
            this.notifyIcon.setImageResource(DrawableIds.bell_turquoise);
            this.notifyButton.setTextColor(Color.parseColor("#626262"));
            this.notifyButton.setEnabled(true);
        }
        else if (states.contains("orange"))
        {
            this.actionsContainer.setVisibility(View.VISIBLE);
            this.notifyIcon.setVisibility(View.VISIBLE);
            this.notifyIcon.setEnabled(true);

            this.actionsContainer.setBackgroundResource(DrawableIds.button_rounded_bb);
            this.notifyIcon.setImageResource(DrawableIds.bell_turquoise);
            this.notifyButton.setTextColor(Color.parseColor("#626262"));
            this.notifyButton.setEnabled(true);
        }
    }

    /**
     * Binds views, builds duration labels, takes the change snapshot, registers the update
     * receiver and applies display preferences. It must run after setContentView and initSettings
     * and before fillViews, which reads the fields bound here.
     */
    private void setupViews()
    {
        this.timeLabels = new ArrayList<>();
        for (String t : getResources().getStringArray(ArrayRes.time2))
        {
            // Localizes unit words in each duration label. "mins" is tested before "min" and "hrs"
            // before "hr", so "15 mins" has " mins" replaced whole instead of leaving a stray "s".
            String tstr = t;
            if (tstr.contains("mins")) {
                tstr = tstr.replace(" mins", " " + NoshUtils.getTranslation("app_mins", this.appContext));
            } else if (tstr.contains("min")) {
                tstr = tstr.replace(" min", " " + NoshUtils.getTranslation("app_min", this.appContext));
            }
            if (tstr.contains("hrs")) {
                tstr = tstr.replace(" hrs", " " + NoshUtils.getTranslation("app_hrs", this.appContext));
            } else if (tstr.contains("hr")) {
                tstr = tstr.replace(" hr", " " + NoshUtils.getTranslation("app_hr", this.appContext));
            }
            this.timeLabels.add(tstr);
        }
        this.perkListContainer = ((LinearLayout)findViewById(ResourceIds.fragmentPerkListContaner));
        this.receivedCountText = ((TextView)findViewById(ResourceIds.receivedCountText));
        this.sentCountText = ((TextView)findViewById(ResourceIds.sentCountText));
        this.perksCountText = ((TextView)findViewById(ResourceIds.perksCountText));
        this.feedbackCountText = ((TextView)findViewById(ResourceIds.feedbackCountText));
        this.visitsCountText = ((TextView)findViewById(ResourceIds.visitsCountText));

        this.receivedProgress = ((ProgressBar)findViewById(ResourceIds.progressbarReceivePB));
        this.sentProgress = ((ProgressBar)findViewById(ResourceIds.progressbarSentPB));
        this.perksProgress = ((ProgressBar)findViewById(ResourceIds.pearkPB));
        this.feedbackProgress = ((ProgressBar)findViewById(ResourceIds.feedbackPB));
        this.visitsProgress = ((ProgressBar)findViewById(ResourceIds.visitsPB));

        this.nameInput = ((EditText)findViewById(ResourceIds.nameInput));
        this.phoneInput = ((EditText)findViewById(ResourceIds.phoneNumberInput));
        this.notesInput = ((EditText)findViewById(ResourceIds.notesInput));
        this.resourcesText = ((TextView)findViewById(ResourceIds.resourcesInput));
        this.areaCodeInput = ((EditText)findViewById(ResourceIds.partyAreacodeInput));

        this.categoryZeroButton = ((Button)findViewById(ResourceIds.categoryZeroButton));
        this.categoryRedButton = ((Button)findViewById(ResourceIds.categoryRedButton));
        this.categoryYellowButton = ((Button)findViewById(ResourceIds.categoryYellowButton));
        this.categoryGreenButton = ((Button)findViewById(ResourceIds.category3Button));
        this.categoryOrangeButton = ((Button)findViewById(ResourceIds.categoryOrangeButton));
        this.categoryBlueButton = ((Button)findViewById(ResourceIds.categoryBlueButton));

        this.notifyButton = ((Button)findViewById(ResourceIds.notifyButton));
        this.removeButton = ((Button)findViewById(ResourceIds.seatButton));
        this.checkoffButton = ((Button)findViewById(ResourceIds.checkOffButton));
        this.editIcon = ((ImageView)findViewById(ResourceIds.editIcon));

        this.sendProgress = ((ProgressBar)findViewById(ResourceIds.progressbar));

        this.inflater = LayoutInflater.from(this);

        this.etaLabel = ((TextView)findViewById(ResourceIds.resetReservationLayoutTxt));

        this.timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        this.etaText = ((TextView)findViewById(ResourceIds.resetTime));

        this.historyContainer = ((LinearLayout)findViewById(ResourceIds.historyContainerAll));

        this.nameText = ((TextView)findViewById(ResourceIds.partyNameText));
        this.statusContainer = ((LinearLayout)findViewById(ResourceIds.checkoffContainer));
        this.checkoffIcon = ((ImageView)findViewById(ResourceIds.checkoffIcon));
        this.notifyIcon = ((ImageView)findViewById(ResourceIds.notificationIcon));
        this.actionsContainer = ((LinearLayout)findViewById(ResourceIds.notificationContainer));

        this.statusText = ((TextView)findViewById(ResourceIds.statusText));
        this.emailInput = ((EditText)findViewById(ResourceIds.emailInput));
        this.reservationEditLayout = ((RelativeLayout)findViewById(ResourceIds.reservationEditLayout));

        this.mainScroll = ((ScrollView)findViewById(ResourceIds.mainScroll));
        this.resourceButton = ((Button)findViewById(ResourceIds.ResourceButton));

        // Taken before fillViews and any listener runs, so it records the entry as loaded;
        // finishEdit compares against it.
        this.snapshot = new PartySnapshot(this.party, this.isPro);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_received_from_server");
        intentFilter.addAction("message_received");
        intentFilter.addAction("update_mparty_object_id");

        // On API 33 and above the receiver is registered on the application context as not
        // exported; onDestroy unregisters from the matching context.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), this.updateReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.updateReceiver, intentFilter);
        }
        // The send spinner stays hidden until a reply is sent or the refresh icon is tapped.
        this.sendProgress.setVisibility(View.GONE);

        if (this.prefs.getBoolean("record_email", false)) {
            this.emailInput.setVisibility(View.VISIBLE);
        }
        else {
            this.emailInput.setVisibility(View.GONE);
        }
        // Each hide_category preference hides one category button; hide_category_purple hides the
        // zero button.
        if (this.prefs.getBoolean("hide_category_purple", false)) {
            this.categoryZeroButton.setVisibility(View.GONE);
        }
        if (this.prefs.getBoolean("hide_category_red", false)) {
            this.categoryRedButton.setVisibility(View.GONE);
        }
        if (this.prefs.getBoolean("hide_category_yellow", false)) {
            this.categoryYellowButton.setVisibility(View.GONE);
        }
        if (this.prefs.getBoolean("hide_category_green", false)) {
            this.categoryGreenButton.setVisibility(View.GONE);
        }
        if (this.prefs.getBoolean("hide_category_orange", false)) {
            this.categoryOrangeButton.setVisibility(View.GONE);
        }
        if (this.prefs.getBoolean("hide_category_blue", false)) {
            this.categoryBlueButton.setVisibility(View.GONE);
        }
        LinearLayout statusLayout = (LinearLayout)findViewById(ResourceIds.historySectionContainer);
        if (!this.prefs.getBoolean("is_status", true)) {
            statusLayout.setVisibility(View.GONE);
        }
        int waitlistState = this.prefs.getInt("waitlistState", 0);

        LinearLayout waitlistSection = (LinearLayout)findViewById(ResourceIds.waitlistSectionContainer);
        // The waitlist section shows only for waitlistState 0 or 1.
        if ((waitlistState != 0) && (waitlistState != 1)) {
            waitlistSection.setVisibility(View.GONE);
        }
        else {
            waitlistSection.setVisibility(View.VISIBLE);
        }
        LinearLayout demographicsSection = (LinearLayout)findViewById(ResourceIds.demographicsSectionContainer);
        if (PartyCountActivity.demographicsOn) {
            demographicsSection.setVisibility(View.VISIBLE);
        }
        else {
            demographicsSection.setVisibility(View.GONE);
        }
        // Reservations hide the waited section. Waitlist entries show minutes waited so far with a
        // minute counter.
        if (this.party.getEstimatedArrivalTime() != null)
        {
            this.etaLabel.setText(NoshUtils.getTranslation("waitlist_eta_section_header", this) + ": ");
            ((LinearLayout)findViewById(ResourceIds.quotedWaitContainer)).setVisibility(View.GONE);
        }
        else
        {
            this.etaLabel.setText(NoshUtils.getTranslation("waitlist_header_quoted", this));

            final TextView quotedWaitTextView = (TextView)findViewById(ResourceIds.quotedWaitTxt);

            // Waited minutes end at the removed date if set, else the seated date, else now,
            // counted from the added date: added at 12:00 and seated at 12:40 gives 40. The text
            // turns red once this exceeds the quoted wait.
            final long quotedWait = this.party.getEstimatedWait();

            Date addedDate = this.party.getAddedDate();
            long waitTime = new Date().getTime() - addedDate.getTime();
            long seatedWait = this.party.getSeatedDate() != null ? this.party.getSeatedDate().getTime() - addedDate.getTime() : waitTime;
            final long waitMinutes = (this.party.getRemovedDate() != null ? this.party.getRemovedDate().getTime() - addedDate.getTime() : seatedWait) / 1000L / 60L;
            String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
            quotedWaitTextView.setText(waitMinutes + " " + ((label == null) || (label.isEmpty()) ? "minutes" : label));
            if (waitMinutes > quotedWait) {
                quotedWaitTextView.setTextColor(Color.parseColor("#FF0000"));
            }
            // Adds one minute to the shown count every 60 seconds instead of recomputing it, and
            // turns red once the count passes the quote.
            this.refreshHandler.postDelayed(new Runnable()
            {
                private long shownMinutes = waitMinutes;

                @Override
                public void run()
                {
                    // A seated or removed party's wait is over, so it no longer counts up.
                    if ((PartyDetailsFinal.this.party.getSeatedDate() != null) || (PartyDetailsFinal.this.party.getRemovedDate() != null)) {
                        return;
                    }
                    String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", PartyDetailsFinal.this);
                    String unit = (label == null) || (label.isEmpty()) ? "minutes" : label;
                    long nextMinutes = ++this.shownMinutes;
                    String labelText = nextMinutes + " " + unit;
                    quotedWaitTextView.setText(labelText);
                    if (nextMinutes > quotedWait) {
                        quotedWaitTextView.setTextColor(Color.parseColor("#FF0000"));
                    }
                    PartyDetailsFinal.this.refreshHandler.postDelayed(this, 60000L);
                }
            }, 60000L);
        }
        this.lastStatus = this.party.getSmsNotification();

        // Removing first keeps a single copy of the status refresh queued.
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
        this.refreshHandler.postDelayed(this.refreshRunnable, 60000L);
    }

    /**
     * Checks a phone number before remove or checkoff. Blank numbers pass. A number the library
     * cannot parse fails like an invalid one.
     */
    private boolean validatePhone(String phone)
    {
        // Cleared at the start so only this call's outcome remains.
        this.phoneInvalid = false;
        // Phone numbers containing the reserved test number skip validation
        if ((!phone.trim().contains("5550100100")) && (!phone.trim().contains("5550100100")))
        {
            if (phone.trim().isEmpty()) {
                return true;
            }
            String areaCode = this.areaCodeInput.getText().toString();
            // Single code: default prefix plus the number, so "+1" and 2015550123 give
            // "+12015550123". Several codes: "+" plus the code typed in the country code field.
            String phoneNumber = this.areaCodeCount <= 1 ? this.defaultAreaCode + phone : "+" + areaCode + phone;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            try
            {
                if (!phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, "")))
                {
                    this.phoneInvalid = true;
                    return false;
                }
                // A valid number whose country code is outside the configured list also fails,
                // with an alert shown here; phoneInvalid stays false in this case.
                if ((this.areaCodeCount > 1) && (!Arrays.asList(this.areaCodes).contains(areaCode)))
                {
                    NoshUtils.showAlert(NoshUtils.getTranslation("add_party_invalid_phone", this), NoshUtils.getTranslation("add_party_enter_valid_country_code", this), this);
                    return false;
                }
                return true;
            }
            catch (NumberParseException e)
            {
                Log.i("zkzerror", "error:" + e.toString());
                e.printStackTrace();
                this.phoneInvalid = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Reads preferences into fields and creates the stores. It runs first in onCreate because
     * every later step reads these values.
     */
    private void initSettings()
    {
        this.tabletType = getResources().getString(StringIds.tablet_type);

        // Assigns appContext and prefs inside this expression, so no preference can be read before
        // this line.
        this.isPremium = (this.prefs = NoshListDatabaseHelper.getPreferences(this.appContext = getApplicationContext())).getBoolean("isPremium", false);

        this.tableNumberMandatory = this.prefs.getBoolean("isTableNumberMandatory", false);

        this.resourceManagementEnabled = this.prefs.getBoolean("enable_resource_management_feature", true);

        boolean platinumEnabled = this.prefs.getBoolean("is_platinum", false);
        // Duration rules need three switches at once: is_duration_rules_enabled, resource
        // management and platinum.
        this.durationRulesEnabled = ((this.prefs.getBoolean("is_duration_rules_enabled", false)) && (this.resourceManagementEnabled) && (platinumEnabled));

        this.quickNotesEnabled = this.prefs.getBoolean("quickNotesEnabled", true);

        // Writes the shared static demographics flag that setupViews reads to show or hide the
        // demographics section.
        PartyCountActivity.demographicsOn = this.prefs.getBoolean("isDemographics", false);

        this.quotedChanged = false;

        this.isPro = this.prefs.getBoolean("is_pro", false);

        this.phoneInvalid = false;

        this.defaultAreaCode = ("+" + this.prefs.getString("main_area_code", "1"));

        this.jsonString = "";

        this.partyDb = new PartyDatabase(this.appContext);

        this.requestQueue = new PostRequestStore(this.appContext);

        this.partyModified = false;

        // Splits all_area_codes on commas: the default "1" gives one code and "1,44" gives two.
        this.areaCodeCount = (this.areaCodes = this.prefs.getString("all_area_codes", "1").split(",")).length;
    }

    /**
     * Turns the four wheel positions into a Date: a day offset from today, a 12-hour hour, a
     * minute and AM or PM. Seconds and milliseconds keep the current time's values.
     */
    private static Date readWheelDate(ListPopup popup, String[] hours, String[] mins, String[] amPm)
    {
        WheelView vw_day = (WheelView)popup.contentView.findViewById(ResourceIds.wv_day);
        WheelView vw_hrs = (WheelView)popup.contentView.findViewById(ResourceIds.wv_hour_option);
        WheelView vw_min = (WheelView)popup.contentView.findViewById(ResourceIds.wv_minutes);
        WheelView vw_meridiem = (WheelView)popup.contentView.findViewById(ResourceIds.wv_day_option);
        // Wheel positions index the same arrays the wheels were built with in showEtaWheel.
        int newHrs = Integer.parseInt(hours[vw_hrs.getCurrentItem()]);
        int newMin = Integer.parseInt(mins[vw_min.getCurrentItem()]);
        String timeOfDay = amPm[vw_meridiem.getCurrentItem()];
        // 12-hour to 24-hour: 3 PM gives 15, 12 PM stays 12 and 12 AM gives 0.
        if ((timeOfDay.equals("PM")) && (newHrs != 12)) {
            newHrs += 12;
        } else if ((newHrs == 12) && (timeOfDay.equals("AM"))) {
            newHrs = 0;
        }
        // The time goes onto a calendar for now; month and day come from the offset day below.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, newHrs);
        cal.set(Calendar.MINUTE, newMin);

        Calendar newCalendar = Calendar.getInstance();
        // add() steps through the days as DateWheelAdapter labels them.
        newCalendar.add(Calendar.DAY_OF_YEAR, vw_day.getCurrentItem());
        int currDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        int currMonth = newCalendar.get(Calendar.MONTH);
        // Only month and day are kept. If they fall before today's, the year moves forward by
        // one. For example, on December 30 an offset of 3 gives January 2, and this check moves
        // it into next year.
        if ((currMonth < cal.get(Calendar.MONTH)) || ((currMonth == cal.get(Calendar.MONTH)) && (currDay < cal.get(Calendar.DAY_OF_MONTH)))) {
            cal.add(Calendar.YEAR, 1);
        }
        cal.set(Calendar.MONTH, currMonth);
        cal.set(Calendar.DAY_OF_MONTH, currDay);
        return cal.getTime();
    }

    /**
     * Opens the ETA wheel popup preset to the entry's ETA; mode "re_add" makes Done return the
     * entry to the waitlist, any other mode only changes the ETA. The entry must have an ETA,
     * which both callers check before calling.
     */
    private void showEtaWheel(View v, String mode)
    {
        ListPopup popup = ListPopup.create(this.appContext, LayoutIds.list_popup_time_picker_new, 0, "");
        this.mainScroll.setBackgroundColor(Color.parseColor("#D9D9D9"));

        String[] hours = this.appContext.getResources().getStringArray(ArrayRes.hour_options);
        String[] mins = this.appContext.getResources().getStringArray(ArrayRes.mins_701);
        String[] amPm = this.appContext.getResources().getStringArray(ArrayRes.am_pm);
        Calendar currDate = Calendar.getInstance(Locale.US);

        WheelView vw_day = (WheelView)popup.contentView.findViewById(ResourceIds.wv_day);
        WheelView vw_hrs = (WheelView)popup.contentView.findViewById(ResourceIds.wv_hour_option);
        WheelView vw_min = (WheelView)popup.contentView.findViewById(ResourceIds.wv_minutes);
        WheelView vw_meridiem = (WheelView)popup.contentView.findViewById(ResourceIds.wv_day_option);
        // Day wheel lists 365 days from today; the other wheels show the hour, minute and AM/PM
        // arrays with their first entry as default.
        vw_day.setViewAdapter(new DateWheelAdapter(this.appContext, currDate));
        vw_hrs.setViewAdapter(new TextWheelAdapter(this.appContext, hours, hours[0]));
        vw_min.setViewAdapter(new TextWheelAdapter(this.appContext, mins, mins[0]));
        vw_meridiem.setViewAdapter(new TextWheelAdapter(this.appContext, amPm, amPm[0]));
        popup.configure(NoshUtils.getTranslation("waitlist_eta_section_header", this.appContext), 0, 220, false);

        Date dateTime = this.party.getEstimatedArrivalTime();
        Calendar date = Calendar.getInstance();
        date.setTime(this.party.getEstimatedArrivalTime());
        int lastmonth = date.get(Calendar.MONTH);
        int lastday = date.get(Calendar.DAY_OF_MONTH);
        String day = NoshUtils.monthName(lastmonth) + " " + lastday;

        // The hour is taken in 12-hour form ("hh") to match hour_options; with no matching option
        // the wheel keeps its default.
        int newHrs = Integer.parseInt(new SimpleDateFormat("hh", Locale.US).format(dateTime));
        int newMin = date.get(Calendar.MINUTE);
        String amPmParam = new SimpleDateFormat("aa", Locale.US).format(dateTime);
        for (int i = 0; i < hours.length; i++) {
            if (newHrs == Integer.parseInt(hours[i]))
            {
                vw_hrs.setCurrentItem(i);
                break;
            }
        }
        // Chooses the minute option. An exact match is selected. A minute between two options
        // selects the lower one: with options 0, 15, 30, 45, a minute of 20 selects 15. A minute
        // past the last option selects the last item.
        for (int i = 0; i < mins.length; i++) {
            if (newMin > Integer.parseInt(mins[(mins.length - 1)]))
            {
                vw_min.setCurrentItem(mins.length - 1);
                break;
            }
            if (newMin == Integer.parseInt(mins[i]))
            {
                vw_min.setCurrentItem(i);
                break;
            }
            if (newMin < Integer.parseInt(mins[i]))
            {
                vw_min.setCurrentItem(i - 1);
                break;
            }
        }
        // AM/PM is matched case-insensitively against the am_pm array.
        for (int i = 0; i < amPm.length; i++) {
            if (amPmParam.equalsIgnoreCase(amPm[i]))
            {
                vw_meridiem.setCurrentItem(i);
                break;
            }
        }
        // Day wheel: the first offset whose "MMM d" text equals the label built from the ETA is
        // selected; with no match within 365 days the wheel keeps its default.
        DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
        for (int i = 0; i < 365; i++)
        {
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.DAY_OF_YEAR, i);
            if (format.format(newCalendar.getTime()).equalsIgnoreCase(day))
            {
                vw_day.setCurrentItem(i);
                break;
            }
        }
        // Dismissing restores the white background and closes the popup.
        popup.setOnDismissListener(() -> resetBackground(popup));
        TextView doneButton = (TextView)popup.contentView.findViewById(ResourceIds.nosh_inner_done_btn);
        if (doneButton != null)
        {
            doneButton.setVisibility(View.VISIBLE);
            // Done reads the wheels and applies the ETA through onEtaWheelDone.
            doneButton.setOnClickListener(v1 -> onEtaWheelDone(hours, vw_hrs, popup, mins, amPm, mode, v1));
        }
        popup.show(v);
        try
        {
            ((InputMethodManager)this.appContext.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs fetchPerkSummary on the background executor; the request itself is added to the shared
     * Volley queue there.
     */
    private void startPerkLoad()
    {
        BackgroundExecutor.getInstance().getExecutor().execute(() -> fetchPerkSummary());
    }

    /**
     * Shows the quoted-time list with the current wait preselected. The wait is turned into
     * "h:mm", so 75 minutes looks up "1:15"; a value missing from the list passes index -1 to the
     * adapter. The popup is 2/5 of the screen height tall.
     */
    private void showQuotedTimePicker(View view)
    {
        this.mainScroll.setBackgroundColor(Color.parseColor("#D9D9D9"));
        int estimatedWait = this.party.getEstimatedWait();
        int hrs = estimatedWait / 60;
        int mins = estimatedWait % 60;
        String estString = hrs + ":" + (mins < 10 ? "0" + mins : String.valueOf(mins));

        ArrayList timeSlots = new ArrayList<>();
        NoshUtils.fillTimeOptions(timeSlots);
        int startIndex = timeSlots.indexOf(estString);

        OptionListAdapter adapter = new OptionListAdapter(this.appContext, timeSlots, startIndex, "");
        ListPopup popup = ListPopup.create(this.appContext, LayoutIds.option_list_popup_new, 0, "");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        popup.configure(NoshUtils.getTranslation("quoted_time", this.appContext), 250, height * 2 / 5, false);
        popup.listView.setAdapter(adapter);
        popup.show(view);
        try
        {
            ((InputMethodManager)this.appContext.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Item clicks go to onQuotedTimeSelected, dismissal to onQuotedPopupDismissed.
        popup.listView.setOnItemClickListener((parent, itemView, position, id) -> onQuotedTimeSelected(timeSlots, popup, parent, itemView, position, id));
        popup.setOnDismissListener(() -> onQuotedPopupDismissed(popup));
    }

    /**
     * Text for the resources field: for Pro accounts with resource management, the display names
     * of the assigned resources joined with ", "; otherwise the table value. An empty result
     * becomes "...", which readFormIntoParty treats as no table.
     */
    private String resourceNamesText()
    {
        String result = "";
        if ((this.isPro) && (this.resourceManagementEnabled))
        {
            ArrayList items = this.party.getAssignedResources();
            for (int i = 0; i < items.size(); i++)
            {
                if (i > 0) {
                    result = result + ", ";
                }
                result = result + ((ResourceItem)items.get(i)).getDisplayName();
            }
        }
        else
        {
            String table = this.party.getTable();
            if ((table != null) && (!table.isEmpty())) {
                result = table;
            }
        }
        return result.isEmpty() ? "..." : result;
    }

    /**
     * Read-only resource list opened from the busy-resource dialog: after it shows, item clicks
     * are removed and the sort options and notes divider are hidden.
     */
    private void showResourceList(View view)
    {
        ArrayList labels = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        ArrayList headerText = new ArrayList<>();

        labels.add(NoshUtils.getTranslation("sort_abc", this.appContext));
        values.add("abc");
        headerText.add(NoshUtils.getTranslation("sort_abc", this.appContext));

        labels.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));
        values.add("size");
        headerText.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));

        labels.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));
        values.add("status");
        headerText.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));

        WaitlistSortDialog waitlistSort = new WaitlistSortDialog(this.appContext, view, this.party, 0L, labels, values, headerText, "reservation_list_info", "", new BaseListener()
        {
            @Override
            public void onItemUpdated(ArrayList values, String where, String values2)
            {
                super.onItemUpdated(values, where, values2);
            }
        });
        // Shown 550 wide with the close translation on both buttons.
        waitlistSort.show(550, NoshUtils.getTranslation("notify_close_button", this.appContext), NoshUtils.getTranslation("notify_close_button", this.appContext));

        waitlistSort.dialog.contentView.findViewById(ResourceIds.sortOptionsLayout).setVisibility(View.GONE);
        waitlistSort.dialog.listView.setOnItemClickListener(null);
        waitlistSort.dialog.contentView.findViewById(ResourceIds.notes_divider).setVisibility(View.GONE);
    }

    /**
     * Fires the custom-message request on the background executor; this screen reads
     * custom-message JSON only from the message_received broadcast.
     */
    private void reloadHistory()
    {
        BackgroundExecutor.getInstance().getExecutor().execute(() -> fetchCustomMessages());
    }

    /**
     * Assignment picker for Pro accounts with resource management. It opens either the full
     * ManageResourceNew screen or a sortable popup, and picks a grid or floor view for either.
     */
    private void showResourceOrSortPicker(View view)
    {
        // View choice: grid unless the account is platinum with spatial view on, in which case
        // is_grid_view_enabled decides; duration rules then force the floor view.
        boolean gridView = this.prefs.getBoolean("is_grid_view_enabled", true);
        if (this.prefs.getBoolean("is_platinum", false) ? !this.prefs.getBoolean("is_spatial_view_enabled", false) : true) {
            gridView = true;
        }
        if (this.durationRulesEnabled) {
            gridView = false;
        }
        // Mode 0 (full screen) when assignment_selection is full_view, or when it is not pop_up
        // and direct_grid_floor_move is anything but "no"; otherwise mode 1 (popup). With
        // full_view and "temp_open" the preference is reset to "no" and the popup is used this
        // once.
        int selectionMode = (this.prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view"))
                || ((!this.prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up"))
                && (!this.prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no"))) ? 0 : 1;
        if ((this.prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")) && (this.prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("temp_open")))
        {
            this.prefs.edit().putString("direct_grid_floor_move", "no").apply();
            selectionMode = 1;
        }
        if (selectionMode == 0)
        {
            // Allocated ids joined with commas, skipping null and empty ones: ["3", "", "7"] gives
            // "3,7".
            StringBuilder sb = new StringBuilder();
            for (String string : (ArrayList<String>)this.party.getResourcesAllocated()) {
                if ((string != null) && (!string.isEmpty()))
                {
                    if (!sb.toString().isEmpty()) {
                        sb.append(",");
                    }
                    sb.append(string);
                }
            }
            String allResourcesAssigned = sb.toString();

            Intent intent = new Intent(this.appContext, ManageResourceNew.class);
            intent.putExtra("selectorMode", 3);
            intent.putExtra("selectorResource", allResourcesAssigned);
            intent.putExtra("selectorParty", this.party);
            if (gridView) {
                intent.putExtra("selectorGridOrFloor", 1);
            } else {
                intent.putExtra("selectorGridOrFloor", 2);
            }
            // Request code 102; onActivityResult reads return_msg and new_resource_id from the
            // result.
            startActivityForResult(intent, 102);
        }
        else
        {
            ArrayList labels = new ArrayList<>();
            ArrayList values = new ArrayList<>();
            ArrayList headerText = new ArrayList<>();

            labels.add(NoshUtils.getTranslation("sort_abc", this.appContext));
            values.add("abc");
            headerText.add(NoshUtils.getTranslation("sort_abc", this.appContext));

            labels.add(NoshUtils.getTranslation("sort_time", this.appContext));
            values.add("time");
            headerText.add(NoshUtils.getTranslation("sort_time", this.appContext));

            labels.add(NoshUtils.getTranslation("sort_size_abc", this.appContext));
            values.add("sizeabc");
            headerText.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));

            labels.add(NoshUtils.getTranslation("sort_size_time", this.appContext));
            values.add("sizetime");
            headerText.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));

            labels.add(NoshUtils.getTranslation("sort_status_abc", this.appContext));
            values.add("statusabc");
            headerText.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));

            labels.add(NoshUtils.getTranslation("sort_status_time", this.appContext));
            values.add("statustime");
            headerText.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));

            // Section sort options appear only when a default layout is set.
            if (this.prefs.getLong("default_layout", 0L) > 0L)
            {
                labels.add(NoshUtils.getTranslation("sort_section_abc", this.appContext));
                values.add("groupabc");
                headerText.add(NoshUtils.getTranslation("edit_layout_section", this.appContext));

                labels.add(NoshUtils.getTranslation("sort_section_time", this.appContext));
                values.add("grouptime");
                headerText.add(NoshUtils.getTranslation("edit_layout_section", this.appContext));
            }
            WaitlistSortDialog waitlistSort = new WaitlistSortDialog(this.appContext, view, this.party, this.prefs.getLong("default_layout", 0L), labels, values, headerText, "full_sort_list", "", new BaseListener()
            {
                @Override
                public void onItemUpdated(ArrayList values, String where, String values2)
                {
                    super.onItemUpdated(values, where, values2);
                    // Done: the chosen ids are looked up, items with an empty resource id are
                    // dropped, and the rest replace the allocation and the shown names.
                    if (where.equalsIgnoreCase("done"))
                    {
                        ArrayList modifiedTables = new ArrayList<>();
                        ResourceRepository resourceDb = new ResourceRepository(PartyDetailsFinal.this.appContext);
                        for (int i = 0; i < values.size(); i++) {
                            modifiedTables.add(resourceDb.getResourceByResourceId((String)values.get(i)));
                        }
                        PartyDetailsFinal.this.partyModified = true;
                        ArrayList resourcesAllocated = new ArrayList<>();
                        for (ResourceItem resourceItem : (ArrayList<ResourceItem>)modifiedTables) {
                            if (!resourceItem.getResourceId().isEmpty()) {
                                resourcesAllocated.add(resourceItem.getResourceId());
                            }
                        }
                        PartyDetailsFinal.this.party.setResourcesAllocated(resourcesAllocated);
                        PartyDetailsFinal.this.showResourceNames(resourcesAllocated);
                    }
                    if ((where.equalsIgnoreCase("dismiss")) && (PartyDetailsFinal.this.mainScroll != null)) {
                        PartyDetailsFinal.this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });
            waitlistSort.show(550, NoshUtils.getTranslation("notify_close_button", this.appContext), NoshUtils.getTranslation("action_done", this.appContext));

            // The dialog's title view is reused as a toggle naming the current view, hidden under
            // duration rules. Tapping it closes the popup and opens the full screen with the same
            // allocation, as mode 0 does.
            TextView viewToggleButton = (TextView)waitlistSort.dialog.contentView.findViewById(ResourceIds.waitlist_violation_title);
            if (viewToggleButton != null)
            {
                String title;
                if (gridView)
                {
                    title = NoshUtils.getTranslation("resource_toggle_grid", this.appContext);
                    if (title.isEmpty()) {
                        title = "Grid";
                    }
                }
                else
                {
                    title = NoshUtils.getTranslation("navigation_floor", this.appContext);
                    if (title.isEmpty()) {
                        title = "Floor";
                    }
                }
                viewToggleButton.setVisibility(View.VISIBLE);
                if (this.durationRulesEnabled) {
                    viewToggleButton.setVisibility(View.GONE);
                }
                viewToggleButton.setText(title);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(0);
                drawable.setColor(Color.parseColor("#0099CC"));
                drawable.setStroke(2, Color.parseColor("#0099CC"));
                drawable.setCornerRadius(5.0F);
                viewToggleButton.setBackground(drawable);
                viewToggleButton.setPadding(10, 3, 10, 3);
                viewToggleButton.setTextColor(Color.parseColor("#ffffff"));
                // Captured so the click handler keeps the view chosen when the popup opened.
                final boolean openGrid = gridView;
                viewToggleButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NoshUtils.disableViewBriefly(v);
                        waitlistSort.dialog.dismiss();

                        StringBuilder sb = new StringBuilder();
                        for (String string : (ArrayList<String>)PartyDetailsFinal.this.party.getResourcesAllocated()) {
                            if ((string != null) && (!string.isEmpty()))
                            {
                                if (!sb.toString().isEmpty()) {
                                    sb.append(",");
                                }
                                sb.append(string);
                            }
                        }
                        String allResourcesAssigned = sb.toString();

                        Intent intent = new Intent(PartyDetailsFinal.this.appContext, ManageResourceNew.class);
                        intent.putExtra("selectorMode", 3);
                        intent.putExtra("selectorResource", allResourcesAssigned);
                        intent.putExtra("selectorParty", PartyDetailsFinal.this.party);
                        if (openGrid) {
                            intent.putExtra("selectorGridOrFloor", 1);
                        } else {
                            intent.putExtra("selectorGridOrFloor", 2);
                        }
                        PartyDetailsFinal.this.startActivityForResult(intent, 102);
                    }
                });
            }
        }
    }

    /**
     * Wires every control. The quick notes picker is only attached when quick notes are enabled
     * and at least one note exists; focusing the notes field fires its click, so the first tap
     * already opens the picker.
     */
    private void setupListeners()
    {
        final ArrayList notes = new NoteDatabase(this.appContext).getNotes("NOTE COLLATE NOCASE ASC");

        if ((this.quickNotesEnabled) && (notes.size() > 0))
        {
            this.notesInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus) {
                        PartyDetailsFinal.this.notesInput.callOnClick();
                    }
                }
            });
            this.notesInput.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if ((PartyDetailsFinal.this.quickNotesEnabled) && (notes.size() > 0)) {
                        // The "Except10InchTablet" type opens NotesView with request 16 and
                        // receives the note in onActivityResult; other types show a popup of the
                        // note texts.
                        if (PartyDetailsFinal.this.tabletType.equalsIgnoreCase("Except10InchTablet"))
                        {
                            Intent intent = new Intent(PartyDetailsFinal.this, NotesView.class);
                            intent.putExtra("party", PartyDetailsFinal.this.party);
                            intent.putExtra("ManageActivityFor", "quickNotes");
                            intent.putExtra("edit_party", true);

                            PartyDetailsFinal.this.startActivityForResult(intent, 16);
                        }
                        else
                        {
                            ArrayList noteStrings = new ArrayList<>();
                            for (PlaceNote note : (ArrayList<PlaceNote>)notes) {
                                noteStrings.add(note.getNote());
                            }
                            OptionListAdapter adapter = new OptionListAdapter(PartyDetailsFinal.this, noteStrings, -1, "add_party_notes");

                            ListPopup popup = ListPopup.create(PartyDetailsFinal.this, LayoutIds.option_list_popup_new, 0, "down_arrow");
                            popup.listView.setAdapter(adapter);
                            popup.configure(NoshUtils.getTranslation("quick_notes", PartyDetailsFinal.this), 310, 0, false);
                            TextView doneBtn = (TextView)popup.contentView.findViewById(ResourceIds.nosh_inner_done_btn);
                            if (doneBtn != null)
                            {
                                doneBtn.setVisibility(View.VISIBLE);
                                doneBtn.setText(NoshUtils.getTranslation("action_done", PartyDetailsFinal.this));
                                doneBtn.setOnClickListener(v2 -> popup.dismiss());
                            }
                            popup.show(v);
                            PartyDetailsFinal.this.mainScroll.setBackgroundColor(Color.parseColor("#D9D9D9"));
                            popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView parent, View view, int position, long id)
                                {
                                    // Choosing a note toggles it, with a tab between notes. With
                                    // "Window" in the field, choosing "Booth" gives Window, a tab
                                    // and Booth; choosing "Window" again removes it, leaving a tab
                                    // and Booth, and the leading tab is then dropped to give
                                    // "Booth".
                                    String selectedItem = (String)noteStrings.get(position);
                                    String frmStr = PartyDetailsFinal.this.notesInput.getText().toString();
                                    String updated;
                                    if (frmStr.contains(selectedItem))
                                    {
                                        if (frmStr.contains("\t" + selectedItem)) {
                                            updated = frmStr.replace("\t" + selectedItem, "");
                                        } else {
                                            updated = frmStr.replace(selectedItem, "");
                                        }
                                    }
                                    else if (frmStr.length() > 0) {
                                        updated = frmStr + "\t" + selectedItem;
                                    } else {
                                        updated = frmStr + selectedItem;
                                    }
                                    String result = updated.indexOf("\t") == 0 ? updated.replaceFirst("\t", "") : updated;
                                    PartyDetailsFinal.this.notesInput.setText(result);
                                }
                            });
                            popup.setOnDismissListener(() -> {
                                if (PartyDetailsFinal.this.mainScroll != null) {
                                    PartyDetailsFinal.this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                                popup.dismiss();
                            });
                        }
                    }
                }
            });
        }
        // Direct handlers for fields and buttons; the resource button is wired to re-add only on
        // types other than "Except10InchTablet".
        this.resourcesText.setOnClickListener(this::onResourcesFieldClicked);
        this.etaText.setOnClickListener(this::onEtaClicked);
        this.editIcon.setOnClickListener(this::onRefreshClicked);
        this.removeButton.setOnClickListener(this::onRemoveClicked);
        this.checkoffButton.setOnClickListener(this::onCheckoffClicked);
        this.notifyButton.setOnClickListener(this::onNotifyClicked);
        this.categoryGreenButton.setOnClickListener(this::onCategoryGreenClicked);
        this.categoryYellowButton.setOnClickListener(this::onCategoryYellowClicked);
        this.categoryBlueButton.setOnClickListener(this::onCategoryBlueClicked);
        this.categoryOrangeButton.setOnClickListener(this::onCategoryOrangeClicked);
        this.categoryRedButton.setOnClickListener(this::onCategoryRedClicked);
        this.categoryZeroButton.setOnClickListener(this::onCategoryZeroClicked);
        if (!this.tabletType.equalsIgnoreCase("Except10InchTablet")) {
            this.resourceButton.setOnClickListener(this::onReAddClicked);
        }
    }

    /**
     * Resource popup for reservations from the end of today onward; Done replaces the allocation
     * as in the sort popup, and dismiss restores the background.
     */
    private void showReservationResourcePicker(View view)
    {
        ArrayList labels = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        ArrayList headers = new ArrayList<>();

        labels.add(NoshUtils.getTranslation("sort_abc", this.appContext));
        values.add("abc");
        headers.add(NoshUtils.getTranslation("sort_abc", this.appContext));

        labels.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));
        values.add("size");
        headers.add(NoshUtils.getTranslation("waitlist_header_size", this.appContext));

        labels.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));
        values.add("status");
        headers.add(NoshUtils.getTranslation("waitlist_header_status", this.appContext));

        new WaitlistSortDialog(this.appContext, view, this.party, 0L, labels, values, headers, "reservation_list", "", new BaseListener()
        {
            @Override
            public void onItemUpdated(ArrayList values, String where, String values2)
            {
                super.onItemUpdated(values, where, values2);
                if (where.equalsIgnoreCase("done"))
                {
                    PartyDetailsFinal.this.partyModified = true;
                    ArrayList modifiedTables = new ArrayList<>();
                    ResourceRepository resourceDb = new ResourceRepository(PartyDetailsFinal.this.appContext);
                    for (int i = 0; i < values.size(); i++) {
                        modifiedTables.add(resourceDb.getResourceByResourceId((String)values.get(i)));
                    }
                    PartyDetailsFinal.this.partyModified = true;
                    ArrayList resourcesAllocated = new ArrayList<>();
                    for (ResourceItem resourceItem : (ArrayList<ResourceItem>)modifiedTables) {
                        if (!resourceItem.getResourceId().isEmpty()) {
                            resourcesAllocated.add(resourceItem.getResourceId());
                        }
                    }
                    PartyDetailsFinal.this.party.setResourcesAllocated(resourcesAllocated);
                    PartyDetailsFinal.this.showResourceNames(resourcesAllocated);
                }
                if ((where.equalsIgnoreCase("dismiss")) && (PartyDetailsFinal.this.mainScroll != null)) {
                    PartyDetailsFinal.this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        }).show(550, NoshUtils.getTranslation("notify_close_button", this.appContext), NoshUtils.getTranslation("action_done", this.appContext));
    }

    /**
     * Blank email passes; anything else must match the platform email pattern.
     */
    private boolean isEmailValid()
    {
        String email = this.emailInput.getText().toString();
        if (email.trim().isEmpty()) {
            return true;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Sets translated labels and hints; views that some layouts lack are null-checked before use.
     */
    private void setLabels()
    {
        this.removeButton.setText(NoshUtils.getTranslation("edit_party_remove", this.appContext));
        this.notifyButton.setText(NoshUtils.getTranslation("edit_party_notify", this.appContext));
        ((TextView)findViewById(ResourceIds.historyHeadertext)).setText(NoshUtils.getTranslation("header_current_visit", this.appContext));
        ((TextView)findViewById(ResourceIds.quotedWaitHeaderTxt)).setText(NoshUtils.getTranslation("party_detail_waited", this.appContext));
        ((TextView)findViewById(ResourceIds.visitHeader)).setText(NoshUtils.getTranslation("edit_party_visits", this.appContext));
        ((TextView)findViewById(ResourceIds.avgwaitheadertext)).setText(NoshUtils.getTranslation("edit_party_avg_wait", this.appContext));
        TextView groupHeader = (TextView)findViewById(ResourceIds.groups_header);
        if (groupHeader != null) {
            // Group header uses the groups_measured_text preference, with the size translation as
            // default.
            groupHeader.setText(this.prefs.getString("groups_measured_text", NoshUtils.getTranslation("waitlist_header_size", this.appContext)));
        }
        this.nameInput.setHint(NoshUtils.getTranslation("edit_party_name", this.appContext));
        this.phoneInput.setHint(NoshUtils.getTranslation("edit_party_phone", this.appContext));
        this.notesInput.setHint(NoshUtils.getTranslation("edit_party_notes", this.appContext));

        if (!this.tabletType.equalsIgnoreCase("Except10InchTablet"))
        {
            TextView ch = (TextView)findViewById(ResourceIds.customerHeader);
            if (ch != null) {
                ch.setText(NoshUtils.getTranslation("label_customer_information", this.appContext));
            }
            TextView ah = (TextView)findViewById(ResourceIds.actionHeader);
            if (ah != null) {
                ah.setText(NoshUtils.getTranslation("party_detail_actions", this.appContext));
            }
        }
    }

    /**
     * Perk summary response: only when data.success is "1" are the five counts filled and their
     * spinners hidden. A missing key or other error is logged, leaving the spinners showing.
     */
    private void onPerkSummaryLoaded(JSONObject response)
    {
        Log.v("zkzccdef", "Res: " + response);
        try
        {
            JSONObject data = response.getJSONObject("data");
            if (data.getString("success").equalsIgnoreCase("1"))
            {
                JSONObject msg = data.getJSONObject("msg");

                this.receivedCountText.setText(msg.getString("total_received_message"));
                this.sentCountText.setText(msg.getString("total_sent_message"));
                this.perksCountText.setText(msg.getString("total_perks"));
                this.feedbackCountText.setText(msg.getString("total_feedback"));
                this.visitsCountText.setText(msg.getString("total_visits"));

                this.receivedCountText.setVisibility(View.VISIBLE);
                this.sentCountText.setVisibility(View.VISIBLE);
                this.perksCountText.setVisibility(View.VISIBLE);
                this.feedbackCountText.setVisibility(View.VISIBLE);
                this.visitsCountText.setVisibility(View.VISIBLE);

                this.receivedProgress.setVisibility(View.GONE);
                this.sentProgress.setVisibility(View.GONE);
                this.perksProgress.setVisibility(View.GONE);
                this.feedbackProgress.setVisibility(View.GONE);
                this.visitsProgress.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            Log.v("zkzccdef", "PRINT ERROR");
        }
    }

    /**
     * Copies form fields onto the entry and its customer before a save. The phone keeps only
     * digits, so "(201) 555-0123" is stored as "2015550123"; the country code comes from its field
     * with several codes, or from the default without its "+".
     */
    private void readFormIntoParty()
    {
        String phone = this.phoneInput.getText().toString();
        String mName = this.nameInput.getText().toString().trim();
        String notes = this.notesInput.getText().toString().trim();
        String email = this.emailInput.getText().toString().trim();

        boolean hasCustomerData = false;

        Customer cust = this.party.getCustomer();
        if (!phone.trim().isEmpty())
        {
            cust.setPhoneNumber(phone.replaceAll("[^\\d]", ""));
            hasCustomerData = true;
        }
        else
        {
            cust.setPhoneNumber("");
        }
        if (!email.trim().isEmpty())
        {
            cust.setEmail(email);
            hasCustomerData = true;
        }
        else
        {
            cust.setEmail("");
        }
        if (this.areaCodeCount > 1) {
            cust.setCountryCode(this.areaCodeInput.getText().toString());
        } else {
            cust.setCountryCode(this.defaultAreaCode.replace("+", ""));
        }
        // The customer counts as having data unless phone, country code and email are all empty.
        // With one configured code and a "+1" default the country is "1", so blank phone and email
        // still keep the typed name; only when all three are empty are name, phone and email
        // cleared.
        if ((!hasCustomerData) && ((cust.getPhoneNumber() == null) || (cust.getPhoneNumber().equalsIgnoreCase("null")) || (cust.getPhoneNumber().length() <= 0)) && ((cust.getCountryCode() == null) || (cust.getCountryCode().equalsIgnoreCase("null")) || (cust.getCountryCode().length() <= 0)) && ((cust.getEmail() == null) || (cust.getEmail().equalsIgnoreCase("null")) || (cust.getEmail().length() <= 0))) {
            hasCustomerData = false;
        } else {
            hasCustomerData = true;
        }
        if (!hasCustomerData)
        {
            cust.setName("");
            cust.setPhoneNumber("");
            cust.setEmail("");
        }
        else
        {
            cust.setName(mName);
        }
        // The customer record is updated unless matchExisting reports a match.
        CustomerDao customerDao = new CustomerDao(this);
        if (!customerDao.matchExisting(cust)) {
            customerDao.update(cust);
        }
        this.party.setName(mName);
        this.party.setNotes(notes);
        this.party.setCustomer(cust);
        // Demographic counters and the pick history come from the superclass counter.
        this.party.setAdultFemales(this.slot5Count);
        this.party.setAdultMales(this.slot2Count);
        this.party.setChildFemales(this.slot6Count);
        this.party.setChildMales(this.slot3Count);
        this.party.setSeniors(this.seniorTotal);
        this.party.setOldMales(this.slot1Count);
        this.party.setOldFemales(this.slot4Count);
        this.party.setAdults(this.adultTotal);
        this.party.setChildren(this.childTotal);
        this.party.setUnknownPersons(this.slot7Count);
        this.party.setSizeAllocationStack(this.pickHistory);
        this.party.setSize(this.grandTotal);
        // The "..." placeholder is never written into the table.
        if (!this.resourcesText.getText().toString().trim().equalsIgnoreCase("...")) {
            this.party.setTable(this.resourcesText.getText().toString());
        }
    }

    /**
     * Volley error handler for the perk summary; the counts keep their spinners.
     */
    private static void onPerkError(VolleyError error)
    {
        Log.v("zkzccdef", "Hello Error Found");
    }

    /**
     * Same copy as readFormIntoParty, with any failure printed instead of thrown; used just before
     * handing the entry to a picker activity.
     */
    private void readFormIntoPartySafe()
    {
        try
        {
            String mName = this.nameInput.getText().toString().trim();
            String notes = this.notesInput.getText().toString().trim();
            String email = this.emailInput.getText().toString().trim();
            String phone = this.phoneInput.getText().toString();

            boolean hasCustomerData = false;

            Customer cust = this.party.getCustomer();
            if (!phone.trim().isEmpty())
            {
                cust.setPhoneNumber(phone.replaceAll("[^\\d]", ""));
                hasCustomerData = true;
            }
            else
            {
                cust.setPhoneNumber("");
            }
            if (!email.trim().isEmpty())
            {
                cust.setEmail(email);
                hasCustomerData = true;
            }
            else
            {
                cust.setEmail("");
            }
            if (this.areaCodeCount > 1) {
                cust.setCountryCode(this.areaCodeInput.getText().toString());
            } else {
                cust.setCountryCode(this.defaultAreaCode.replace("+", ""));
            }
            if ((!hasCustomerData) && ((cust.getPhoneNumber() == null) || (cust.getPhoneNumber().equalsIgnoreCase("null")) || (cust.getPhoneNumber().length() <= 0)) && ((cust.getCountryCode() == null) || (cust.getCountryCode().equalsIgnoreCase("null")) || (cust.getCountryCode().length() <= 0)) && ((cust.getEmail() == null) || (cust.getEmail().equalsIgnoreCase("null")) || (cust.getEmail().length() <= 0)))
            {
                hasCustomerData = false;
            }
            else {
                hasCustomerData = true;
            }
            if (!hasCustomerData)
            {
                cust.setName("");
                cust.setPhoneNumber("");
                cust.setEmail("");
            }
            else
            {
                cust.setName(mName);
            }
            CustomerDao customerDao = new CustomerDao(this);
            if (!customerDao.matchExisting(cust)) {
                customerDao.update(cust);
            }
            this.party.setName(mName);
            this.party.setNotes(notes);
            this.party.setCustomer(cust);
            this.party.setAdultFemales(this.slot5Count);
            this.party.setAdultMales(this.slot2Count);
            this.party.setChildFemales(this.slot6Count);
            this.party.setChildMales(this.slot3Count);
            this.party.setSeniors(this.seniorTotal);
            this.party.setOldMales(this.slot1Count);
            this.party.setOldFemales(this.slot4Count);
            this.party.setAdults(this.adultTotal);
            this.party.setChildren(this.childTotal);
            this.party.setUnknownPersons(this.slot7Count);
            this.party.setSizeAllocationStack(this.pickHistory);
            this.party.setSize(this.grandTotal);
            if (!this.resourcesText.getText().toString().trim().equalsIgnoreCase("...")) {
                this.party.setTable(this.resourcesText.getText().toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON body with the perk place id and the entry's contact id to the perk summary
     * endpoint using Volley method 1, which is POST; the response goes to onPerkSummaryLoaded and
     * errors to onPerkError.
     */
    private void fetchPerkSummary()
    {
        String perkListPlaceId = this.prefs.getString("perklist_place_id", "");
        String perkListContactId = this.party.getPerklistContactId();

        Map<String, String> params = new HashMap<>();
        params.put("secret_key", "YOUR_PERK_SECRET_KEY");
        params.put("perk_place_id", perkListPlaceId);
        params.put("perk_contact_id", perkListContactId);

        String url = "https://www.loyalty.example" + "/api/get_place_contact_summary";

        PerkSummaryRequest request = new PerkSummaryRequest(1, url, new JSONObject(params),
                response -> onPerkSummaryLoaded(response), error -> onPerkError(error));
        // Added to the queue held by RequestQueueHolder for the application context.
        RequestQueueHolder.getInstance(this.appContext).add(request);
    }

    /**
     * Edit request for api/v2/editparty in the preparing state: the update parameters of the entry
     * plus party_id, with the entry id as object id and restaurant data on.
     */
    private PostRequest buildEditRequest()
    {
        PostRequest pr = new PostRequest(this, this.partyDb.buildUpdateParams(this.party, false), false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");

        List params = pr.getParameters();
        params.add(new NameValue("party_id", this.party.getEntryId()));
        pr.setParameters(params);
        pr.setObjectId(this.party.getEntryId());
        pr.setRestaurantData(true);

        return pr;
    }

    /**
     * Requests custom message details only for entries with a positive id; an entry still holding
     * a negative local id is skipped.
     */
    private void fetchCustomMessages()
    {
        String placeId = String.valueOf(this.prefs.getLong("placeId", 0L));
        String partyId = this.party.getEntryId();
        if (Long.parseLong(partyId) > 0L)
        {
            ServerSyncManager syncManager = new ServerSyncManager(this);
            syncManager.setUrl("api/custom_message_details");
            syncManager.setPath("api/custom_message_details?place_id=" + placeId + "&party_id=" + partyId);
            syncManager.sendRequest();
        }
    }

    /**
     * Shows the names of the given resource ids joined with ", "; a null or empty list leaves the
     * field unchanged.
     */
    private void showResourceNames(ArrayList resourcesAllocated)
    {
        ResourceRepository resourceDb = new ResourceRepository(this.appContext);
        if ((resourcesAllocated != null) && (resourcesAllocated.size() > 0))
        {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (String res : (ArrayList<String>)resourcesAllocated)
            {
                String resName = resourceDb.getResourceNameByResourceId(res);
                if (i == 0) {
                    sb.append(resName);
                } else {
                    sb.append(", ");
                    sb.append(resName);
                }
                i++;
            }
            this.resourcesText.setText(sb.toString());
        }
    }

    /**
     * Restores the background dimmed when the table popup opened.
     */
    private void onResourcePopupDismissed(ListPopup popup)
    {
        if (this.mainScroll != null) {
            this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        popup.dismiss();
    }

    /**
     * Saves the entry locally, saves resource assignments for Pro accounts with resource
     * management, and queues the edit request. The modified date is set on the calling thread
     * first; with isBackground true the remaining steps run on the executor, as onNotifyClicked
     * uses it.
     */
    private void savePartyChanges(boolean isBackground)
    {
        this.party.setModifiedDate(new Date());
        if (isBackground)
        {
            BackgroundExecutor.getInstance().getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    PartyDetailsFinal.this.partyDb.updatePartyDetails(PartyDetailsFinal.this.party);
                    if ((PartyDetailsFinal.this.isPro) && (PartyDetailsFinal.this.resourceManagementEnabled)) {
                        PartyDetailsFinal.this.partyDb.saveResourceAssignments(PartyDetailsFinal.this.party);
                    }
                    PostRequest pr = PartyDetailsFinal.this.buildEditRequest();

                    AppLogger.log(PartyDetailsFinal.this.appContext, "Edit Party API call", "AT:- PartyDetailScreen, when Party details changed [" + pr.getParameters() + "]");
                    PartyDetailsFinal.this.requestQueue.sendRequest(pr);
                }
            });
        }
        else
        {
            this.partyDb.updatePartyDetails(this.party);
            if ((this.isPro) && (this.resourceManagementEnabled)) {
                this.partyDb.saveResourceAssignments(this.party);
            }
            PostRequest pr = buildEditRequest();

            AppLogger.log(this.appContext, "Edit Party API call", "AT:- PartyDetailScreen, when Party details changed [" + pr.getParameters() + "]");
            this.requestQueue.sendRequest(pr);
        }
    }

    private void onNotifyConfirmed(DialogInterface dialog, int which)
    {
        persistEdits();
    }

    /**
     * Checks a date against stored business hours; a null date passes. DAY_OF_WEEK minus 1 gives 0
     * for Sunday up to 6 for Saturday. For "slot", a specific_hours day needs the time inside one
     * of its ranges and a closed day fails; for other origins only a closed day fails.
     */
    private boolean isWithinBusinessHours(Date dateTime, String origin)
    {
        if (dateTime != null)
        {
            Calendar date = Calendar.getInstance();
            date.setTime(dateTime);
            int selectedDayInt = date.get(Calendar.DAY_OF_WEEK) - 1;

            BusinessHoursRepository businessHoursDb = new BusinessHoursRepository(this.appContext);
            String dayType = businessHoursDb.getDayStatus(selectedDayInt);
            if (origin.equalsIgnoreCase("slot"))
            {
                if (dayType.equalsIgnoreCase("specific_hours"))
                {
                    boolean withinHours = false;
                    for (String hour : (ArrayList<String>)businessHoursDb.getHourEntries(selectedDayInt))
                    {
                        // Each range splits on "-" and then ":", so "09:00-17:00" gives 9, 0, 17
                        // and 0.
                        String[] split = hour.split("-");
                        int startHours = Integer.parseInt(split[0].split(":")[0]);
                        int startMins = Integer.parseInt(split[0].split(":")[1]);
                        int endHours = Integer.parseInt(split[1].split(":")[0]);
                        int endMins = Integer.parseInt(split[1].split(":")[1]);

                        Calendar start = Calendar.getInstance();
                        start.setTime(dateTime);
                        start.set(Calendar.HOUR_OF_DAY, startHours);
                        start.set(Calendar.MINUTE, startMins);
                        Calendar end = Calendar.getInstance();
                        end.setTime(dateTime);
                        end.set(Calendar.HOUR_OF_DAY, endHours);
                        end.set(Calendar.MINUTE, endMins);

                        // Each range is widened by one minute on both sides and compared strictly,
                        // so both ends count as inside: for "09:00-17:00", 9:00 and 17:00 pass
                        // while 8:59 and 17:01 fail.
                        start.add(Calendar.MINUTE, -1);
                        end.add(Calendar.MINUTE, 1);
                        if ((date.before(end)) && (date.after(start))) {
                            withinHours = true;
                        }
                    }
                    // Any single matching range is enough.
                    return withinHours;
                }
                if (dayType.equalsIgnoreCase("closed")) {
                    return false;
                }
            }
            else if (dayType.equalsIgnoreCase("closed"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Notify button: offline shows a network alert; online, a confirmation chosen from the
     * notification state is shown, and Yes goes to persistEdits.
     */
    private void onNotifyClicked(View view)
    {
        this.partyModified = true;
        NoshUtils.disableViewBriefly(view);
        if (NoshUtils.isNetworkConnected(this))
        {
            try
            {
                this.prefs.getString("seconCallText", "text");
                String states = this.party.getNotificationState();
                String currentPaymentMethod = this.prefs.getString("current_payment_method", "none");
                String title = "";
                String message;
                // Text and call states first check the SMS allowance unless the bundle is
                // free_sms: once used bundle texts reach the free total and the prepaid balance is
                // zero or less, US and Canada plans without premium get a no-notifications message
                // and payment methods other than "other" get a low balance warning, and no dialog
                // opens.
                if ((states.contains("enabled-text")) || (states.contains("orange-text")) || (states.contains("orange-call")))
                {
                    String textConfirmation = NoshUtils.getTranslation("confirmation_send_text", this.appContext);
                    if (!this.prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms"))
                    {
                        int totalFreeBundle = this.prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
                        if (this.prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0) >= totalFreeBundle)
                        {
                            double total = this.prefs.getFloat("prepaid_balance", 0.0F);
                            Log.v("zkzccdef", "Updated Balance: " + String.valueOf(total));
                            if (total <= 0.0D)
                            {
                                String plan = this.prefs.getString("plan_name", "US");
                                if (((plan.equalsIgnoreCase("us")) || (plan.equalsIgnoreCase("usa")) || (plan.equalsIgnoreCase("us plan")) || (plan.equalsIgnoreCase("usa plan")) || (plan.equalsIgnoreCase("canada"))) && (!this.isPremium))
                                {
                                    NoshUtils.showMessage("Your Free plan includes access to core waitlist features. It does not include notifications.", this);
                                    return;
                                }
                                if (!currentPaymentMethod.equalsIgnoreCase("other"))
                                {
                                    NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", this.appContext), this);
                                    return;
                                }
                            }
                        }
                    }
                    String textMessage = (states.contains("enabled-text")) || (states.contains("orange-text"))
                            ? NoshUtils.getTranslation("confirmation_send_text", this.appContext) : textConfirmation;
                    // orange-call asks to confirm a call; the other text states ask to confirm a
                    // text.
                    message = states.contains("orange-call") ? NoshUtils.getTranslation("confirmation_call", this.appContext) : textMessage;
                }
                else if (states.equalsIgnoreCase("disabled-phonealert"))
                {
                    // Alert states explain what is missing. For a missing email the label names
                    // the second notification type, taken from res_second_notifi_text_email for
                    // reservations and seconCallText otherwise.
                    message = NoshUtils.getTranslation("no_phone_entered", this.appContext);
                }
                else if (states.equalsIgnoreCase("disabled-emailalert"))
                {
                    String type;
                    if (this.party.getEstimatedArrivalTime() == null) {
                        type = this.prefs.getString("seconCallText", "call");
                    } else {
                        type = this.prefs.getString("res_second_notifi_text_email", this.prefs.getString("seconCallText", "call"));
                    }
                    String textLabel = NoshUtils.getTranslation("second_notification_type_text", this.appContext);
                    String label = type.equalsIgnoreCase("call") ? NoshUtils.getTranslation("second_notification_type_call", this.appContext) : textLabel;
                    message = NoshUtils.getTranslation("no_email_entered", this.appContext).replace("[label]", label);
                }
                else
                {
                    // Email states confirm an email; any other state gets an empty message.
                    message = (!states.contains("orange-email")) && (!states.contains("enabled-email")) ? ""
                            : NoshUtils.getTranslation("confirmation_send_email", this.appContext);
                }
                // For premium accounts with a customer response, "need_a_few_minutes" sets the
                // coming-soon title, marks the notification read and saves in the background, and
                // "decided_not_to_join" replaces the message.
                String response = this.party.getSmsNotification();
                if ((this.isPremium) && (response != null) && (response.length() > 0))
                {
                    if (response.equals("need_a_few_minutes"))
                    {
                        title = NoshUtils.getTranslation("coming_soon", this.appContext);
                        this.party.setNotificationRead(true);
                        savePartyChanges(true);
                        this.notifyButton.clearAnimation();
                    }
                    if (response.equals("decided_not_to_join")) {
                        message = NoshUtils.getTranslation("decided_not_to_join", this.appContext);
                    }
                }
                // The title stays empty unless the coming-soon branch set it.
                new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onNotifyConfirmed(dialog, which))
                        .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null).show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", this),
                    NoshUtils.getTranslation("no_network_connection_message", this), this);
        }
    }

    /**
     * Country code check for finishEdit: an empty phone passes, a single configured code passes,
     * otherwise the stored country code must be in the configured list.
     */
    private boolean isPhoneResolvable()
    {
        if (this.party.getCustomer().getPhoneNumber().trim().isEmpty()) {
            return true;
        }
        return (this.areaCodeCount <= 1) || (Arrays.asList(this.areaCodes).contains(this.party.getCustomer().getCountryCode()));
    }

    /**
     * Green is color status 3; redrawing the buttons shows it pressed.
     */
    private void onCategoryGreenClicked(View view)
    {
        this.party.setColorStatus(3);
        updateCategoryButtons();
    }

    /**
     * Conflict message for an ETA, using the entry's serve duration as the slot length.
     */
    private String busyMessageFor(Date date)
    {
        return conflictMessage(date, this.party.getEstimatedServeDuration());
    }

    /**
     * Yellow is color status 2.
     */
    private void onCategoryYellowClicked(View view)
    {
        this.party.setColorStatus(2);
        updateCategoryButtons();
    }

    /**
     * Finds another active entry that shares a resource with this entry while their time slots
     * overlap; this entry's slot runs from eta to eta plus duration. Empty text means no conflict;
     * otherwise the text names the resource and the other party.
     */
    private String conflictMessage(Date eta, int duration)
    {
        String message = "";
        if (eta != null)
        {
            ArrayList selectedNumbers = this.party.getResourcesAllocated();
            ArrayList selectedTables = this.party.getAssignedResources();

            // Query window: ETAs from 6 hours before eta to the end of the slot, or, for entries
            // with no ETA, entries added within the last 12 hours.
            Calendar windowStart = Calendar.getInstance();
            windowStart.setTime(eta);
            windowStart.add(Calendar.MINUTE, -360);

            Calendar etaStart = Calendar.getInstance();
            etaStart.setTime(eta);

            Calendar etaStartOriginal = Calendar.getInstance();
            etaStartOriginal.setTime(eta);

            Calendar etaEnd = Calendar.getInstance();
            etaEnd.setTime(eta);
            etaEnd.add(Calendar.MINUTE, duration);

            Calendar etaEndOriginal = Calendar.getInstance();
            etaEndOriginal.setTime(eta);
            etaEndOriginal.add(Calendar.MINUTE, duration);

            // Start and end are written as year-month-day hour:minute strings with two-digit
            // fields, matching the strftime pattern in the query; seconds are dropped.
            String[] startParts = (windowStart.get(Calendar.YEAR) + "-" + twoDigits(windowStart.get(Calendar.MONTH) + 1) + "-" + twoDigits(windowStart.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(windowStart.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(windowStart.get(Calendar.MINUTE))).split(" ");
            String[] startDay = startParts[0].split("-");
            String[] startTime = startParts[1].split(":");

            String[] endParts = (etaEnd.get(Calendar.YEAR) + "-" + twoDigits(etaEnd.get(Calendar.MONTH) + 1) + "-" + twoDigits(etaEnd.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(etaEnd.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(etaEnd.get(Calendar.MINUTE))).split(" ");
            String[] endDay = endParts[0].split("-");
            String[] endTime = endParts[1].split(":");

            Calendar startDate = new GregorianCalendar(Integer.parseInt(startDay[0]), Integer.parseInt(startDay[1]) - 1, Integer.parseInt(startDay[2]), Integer.parseInt(startTime[0]), Integer.parseInt(startTime[1]));
            Calendar endDate = new GregorianCalendar(Integer.parseInt(endDay[0]), Integer.parseInt(endDay[1]) - 1, Integer.parseInt(endDay[2]), Integer.parseInt(endTime[0]), Integer.parseInt(endTime[1]));

            String startDateStr = startDate.get(Calendar.YEAR) + "-" + twoDigits(startDate.get(Calendar.MONTH) + 1) + "-" + twoDigits(startDate.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(startDate.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(startDate.get(Calendar.MINUTE));
            String endDateStr = endDate.get(Calendar.YEAR) + "-" + twoDigits(endDate.get(Calendar.MONTH) + 1) + "-" + twoDigits(endDate.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(endDate.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(endDate.get(Calendar.MINUTE));

            Calendar nowDate = Calendar.getInstance();
            nowDate.add(Calendar.MINUTE, -720);
            String nowDateStr = nowDate.get(Calendar.YEAR) + "-" + twoDigits(nowDate.get(Calendar.MONTH) + 1) + "-" + twoDigits(nowDate.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(nowDate.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(nowDate.get(Calendar.MINUTE));

            // Removed entries are excluded, and the rows come back ordered by ETA.
            String where = "status<>'removed' and \n(\n     (\n     ETA is not null and \n     strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')>= '"
                    + startDateStr + "' and \n     strftime('%Y-%m-%d %H:%M', (ETA/1000), 'unixepoch','localtime')<= '" + endDateStr
                    + "' \n     ) \n     OR \n     (\n     ETA is null and \n     strftime('%Y-%m-%d %H:%M', (ADDEDDATE/1000), 'unixepoch','localtime')>= '"
                    + nowDateStr + "'      )\n)";
            message = "";
            for (WaitlistEntry entry : (List<WaitlistEntry>)this.partyDb.getActivePartyList(where, "ETA", ""))
            {
                // The slot is reset on each pass because the seated case below moves it.
                etaStart.setTime(etaStartOriginal.getTime());
                etaEnd.setTime(etaEndOriginal.getTime());
                if (!this.party.getEntryId().equalsIgnoreCase(entry.getEntryId()))
                {
                    // Another entry's slot starts at its ETA, or for a waitlist entry at added
                    // time plus quoted wait, and lasts its own serve duration.
                    Calendar start = Calendar.getInstance();
                    if (entry.getEstimatedArrivalTime() == null)
                    {
                        start.setTime(entry.getAddedDate());
                        start.add(Calendar.MINUTE, entry.getEstimatedWait());
                    }
                    else
                    {
                        start.setTime(entry.getEstimatedArrivalTime());
                    }
                    Calendar end = Calendar.getInstance();
                    if (entry.getEstimatedArrivalTime() == null)
                    {
                        end.setTime(entry.getAddedDate());
                        end.add(Calendar.MINUTE, entry.getEstimatedWait());
                    }
                    else
                    {
                        end.setTime(entry.getEstimatedArrivalTime());
                    }
                    end.add(Calendar.MINUTE, entry.getEstimatedServeDuration());
                    // A waitlist entry already seated: its slot starts at the seated time, and
                    // this entry's slot is moved to start there too for this comparison.
                    if ((entry.getEstimatedArrivalTime() == null) && (entry.getSeatedDate() != null))
                    {
                        end.setTime(entry.getSeatedDate());
                        end.add(Calendar.MINUTE, entry.getEstimatedServeDuration());
                        etaStart.setTime(entry.getSeatedDate());
                        etaEnd.setTime(entry.getSeatedDate());
                        etaEnd.add(Calendar.MINUTE, duration);
                        start.setTime(entry.getSeatedDate());
                    }
                    // Overlap uses strict comparisons plus an identical-slot case. For a 19:00
                    // slot of 90 minutes, another slot from 18:00 to 19:30 conflicts, while one
                    // from 17:30 to 19:00 only touches it and does not.
                    boolean isConflict = (end.after(etaStart)) && (end.before(etaEnd));
                    if ((!isConflict) && (start.after(etaStart)) && (start.before(etaEnd))) {
                        isConflict = true;
                    }
                    if ((!isConflict) && (etaStart.after(start)) && (etaStart.before(end))) {
                        isConflict = true;
                    }
                    if ((!isConflict) && (etaEnd.after(start)) && (etaEnd.before(end))) {
                        isConflict = true;
                    }
                    if ((!isConflict) && (start.getTimeInMillis() == etaStart.getTimeInMillis()) && (end.getTimeInMillis() == etaEnd.getTimeInMillis())) {
                        isConflict = true;
                    }
                    // A time overlap only counts when the other entry holds one of this entry's
                    // allocated ids. The message uses the display name from this entry's assigned
                    // items, and a later conflicting entry overwrites an earlier message.
                    if (isConflict)
                    {
                        ArrayList items = entry.getResourcesAllocated();
                        if ((items != null) && (items.size() > 0)) {
                            for (int i = 0; i < items.size(); i++) {
                                if (selectedNumbers.contains(items.get(i)))
                                {
                                    String conflictingTable = (String)items.get(i);
                                    String conflictingString = "";
                                    for (ResourceItem resourceItem : (ArrayList<ResourceItem>)selectedTables) {
                                        if (resourceItem.getResourceId().equalsIgnoreCase(conflictingTable))
                                        {
                                            conflictingString = resourceItem.getDisplayName();
                                            break;
                                        }
                                    }
                                    message = "Resource \"" + conflictingString + "\" is busy with Party \"" + entry.getName() + "\"";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return message;
    }

    /**
     * Blue is color status 5.
     */
    private void onCategoryBlueClicked(View view)
    {
        this.party.setColorStatus(5);
        updateCategoryButtons();
    }

    /**
     * Quoted waits are checked as an ETA at added time plus the minutes: added at 18:00 with 45
     * minutes gives 18:45.
     */
    private String conflictMessageForQuoted(int minutes)
    {
        Calendar newEta = Calendar.getInstance();
        newEta.setTime(this.party.getAddedDate());
        newEta.add(Calendar.MINUTE, minutes);
        return conflictMessage(newEta.getTime(), this.party.getEstimatedServeDuration());
    }

    /**
     * Orange is color status 4.
     */
    private void onCategoryOrangeClicked(View view)
    {
        this.party.setColorStatus(4);
        updateCategoryButtons();
    }

    /**
     * Back handling. Only a waiting entry is read from the form and compared with the snapshot;
     * with changes, email, country code and phone are validated in that order, and an invalid
     * phone asks whether to save anyway. Unchanged or non-waiting entries just finish with
     * RESULT_OK.
     */
    private void finishEdit()
    {
        if (this.party.getStatus().equalsIgnoreCase("waiting"))
        {
            readFormIntoParty();
            if (this.snapshot.hasChanges(this.party))
            {
                if (!isEmailValid())
                {
                    NoshUtils.showAlert("Invalid Email", "The email entered is invalid", this);
                    return;
                }
                if (!isPhoneResolvable())
                {
                    NoshUtils.showAlert(NoshUtils.getTranslation("add_party_invalid_phone", this), NoshUtils.getTranslation("add_party_enter_valid_country_code", this), this);
                    return;
                }
                if (!isPhoneNumberValid())
                {
                    new AlertDialog.Builder(this)
                            .setTitle(NoshUtils.getTranslation("add_party_invalid_phone", this))
                            .setMessage(NoshUtils.getTranslation("phone_not_valid", this))
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onPhoneDialogConfirm(dialog, which))
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), (dialog, which) -> onPhoneDialogCancel(dialog, which))
                            .show();
                    return;
                }
                saveAndFinish();
                return;
            }
        }
        Intent resultIntent = new Intent();
        if (this.party.getEstimatedArrivalTime() != null) {
            resultIntent.putExtra("party", this.party);
        }
        setResult(-1, resultIntent);
        finish();
    }

    /**
     * Red is color status 1.
     */
    private void onCategoryRedClicked(View view)
    {
        this.party.setColorStatus(1);
        updateCategoryButtons();
    }

    /**
     * Validates the customer's stored phone, using its own country code when several codes exist.
     * Empty passes; an invalid or unparsable number sets phoneInvalid and places the cursor at the
     * end of the phone field.
     */
    private boolean isPhoneNumberValid()
    {
        String phone = this.party.getCustomer().getPhoneNumber().trim();
        if (this.party.getCustomer().getPhoneNumber().trim().isEmpty()) {
            return true;
        }
        String phoneNumber = this.areaCodeCount <= 1 ? this.defaultAreaCode + phone : "+" + this.party.getCustomer().getCountryCode() + phone;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
        try
        {
            if (!phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, "")))
            {
                this.phoneInvalid = true;
                this.phoneInput.requestFocus();
                EditText input = this.phoneInput;
                input.setSelection(input.getText().length());
                return false;
            }
            return true;
        }
        catch (NumberParseException e)
        {
            e.printStackTrace();
            this.phoneInvalid = true;
            this.phoneInput.requestFocus();
            this.phoneInput.setSelection(this.phoneInput.getText().length());
            return false;
        }
    }

    /**
     * Zero is color status 0.
     */
    private void onCategoryZeroClicked(View view)
    {
        this.party.setColorStatus(0);
        updateCategoryButtons();
    }

    /**
     * Moves a seated or removed waitlist entry back to the waitlist and finishes with RESULT_OK.
     */
    private void onReturnReservationConfirmed(DialogInterface dialog, int which)
    {
        this.partyDb.moveToWaitlistWithRelease(this.party);
        Intent resultIntent = new Intent();
        if (this.party.getEstimatedArrivalTime() != null) {
            resultIntent.putExtra("party", this.party);
        }
        setResult(-1, resultIntent);
        NoshUtils.sendDataReceivedBroadcast(this);
        finish();
    }

    /**
     * Re-add button. A seated or removed reservation has a past ETA moved to now, then the new ETA
     * is chosen in NotesView (request 19) on "Except10InchTablet" or in the wheel in re_add mode
     * elsewhere. A seated or removed waitlist entry asks before moving back; a waiting entry is
     * left as it is.
     */
    private void onReAddClicked(View view)
    {
        this.partyModified = true;
        if ((this.party.getEstimatedArrivalTime() != null) && ((this.party.getStatus().equalsIgnoreCase("seated")) || (this.party.getStatus().equalsIgnoreCase("removed"))))
        {
            Date date = new Date();
            if (this.party.getEstimatedArrivalTime().before(date)) {
                this.party.setEstimatedArrivalTime(new Date());
            }
            if (this.tabletType.equalsIgnoreCase("Except10InchTablet"))
            {
                Intent reAddEta = new Intent(this, NotesView.class);
                reAddEta.putExtra("party", this.party);
                reAddEta.putExtra("ManageActivityFor", "eta");
                reAddEta.putExtra("re_add", true);
                startActivityForResult(reAddEta, 19);
            }
            else
            {
                showEtaWheel(view, "re_add");
            }
        }
        else if ((this.party.getStatus().equalsIgnoreCase("seated")) || (this.party.getStatus().equalsIgnoreCase("removed")))
        {
            new AlertDialog.Builder(this)
                    .setTitle(NoshUtils.getTranslation("return_to_waitlist", this))
                    .setMessage(null)
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onReturnReservationConfirmed(dialog, which))
                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                    .show();
        }
    }

    /**
     * Resources field. On "Except10InchTablet", Pro accounts with resource management open the
     * duration picker (506) or the resource list (555), and others with table numbers open the
     * table list (17). On other types, Pro accounts use the duration picker, the reservation popup
     * for ETAs at or after 23:59:59 today, or the sort picker; others with table numbers get an
     * in-screen table popup.
     */
    private void onResourcesFieldClicked(View view)
    {
        if (this.tabletType.equalsIgnoreCase("Except10InchTablet"))
        {
            if ((this.isPro) && (this.resourceManagementEnabled))
            {
                if (this.durationRulesEnabled)
                {
                    Intent selectGroupsIntent = new Intent(this, AddPartyResourcesDuration.class);
                    selectGroupsIntent.putExtra("EditPartyDuration", this.party);

                    // Allocated ids joined with commas, skipping empty ones.
                    StringBuilder sb = new StringBuilder();
                    for (String string : (ArrayList<String>)this.party.getResourcesAllocated()) {
                        if (!string.isEmpty())
                        {
                            if (!sb.toString().isEmpty()) {
                                sb.append(",");
                            }
                            sb.append(string);
                        }
                    }
                    selectGroupsIntent.putExtra("ReservationTableNumber", sb.toString());
                    selectGroupsIntent.putExtra("open_edit_duration", "yes");
                    selectGroupsIntent.putExtra("open_assignment_edit", "yes");
                    startActivityForResult(selectGroupsIntent, 506);
                }
                else
                {
                    Intent selectGroupsIntent = new Intent(this, NotesView.class);
                    selectGroupsIntent.putExtra("resourceName", this.party.getResourcesAllocated());
                    if (this.party.getEstimatedArrivalTime() != null)
                    {
                        selectGroupsIntent.putExtra("is_reservation", true);
                        selectGroupsIntent.putExtra("eta", this.party.getEstimatedArrivalTime().getTime());
                    }
                    else
                    {
                        selectGroupsIntent.putExtra("is_reservation", false);
                    }
                    selectGroupsIntent.putExtra("ManageActivityFor", "resourceName");
                    // Request 555 carries the allocation and, for reservations, the ETA in
                    // milliseconds.
                    startActivityForResult(selectGroupsIntent, 555);
                }
            }
            else if (this.prefs.getString("tablenumbers", "").trim().length() > 0)
            {
                String resString = this.resourcesText.getText().toString().trim();
                // The current text is passed unless it is the "..." placeholder.
                String resources = !resString.equalsIgnoreCase("...") ? resString : "";
                Intent locateGroupIntent = new Intent(this, NotesView.class);
                locateGroupIntent.putExtra("tableNumber", resources);
                locateGroupIntent.putExtra("ManageActivityFor", "tableNumber");
                startActivityForResult(locateGroupIntent, 17);
            }
        }
        else if ((this.isPro) && (this.resourceManagementEnabled))
        {
            // End of today and the ETA are set up only for reservations; under duration rules a
            // waitlist entry uses added time plus quoted wait instead.
            Calendar endOfDay = new GregorianCalendar();
            GregorianCalendar etaCalendar = new GregorianCalendar();
            if (this.party.getEstimatedArrivalTime() != null)
            {
                endOfDay.set(Calendar.HOUR_OF_DAY, 23);
                endOfDay.set(Calendar.MINUTE, 59);
                endOfDay.set(Calendar.SECOND, 59);
                etaCalendar.setTime(this.party.getEstimatedArrivalTime());
            }
            if (this.durationRulesEnabled)
            {
                if (this.party.getEstimatedArrivalTime() == null)
                {
                    endOfDay.set(Calendar.HOUR_OF_DAY, 23);
                    endOfDay.set(Calendar.MINUTE, 59);
                    endOfDay.set(Calendar.SECOND, 59);
                    etaCalendar.setTime(this.party.getAddedDate());
                    etaCalendar.add(Calendar.MINUTE, this.party.getEstimatedWait());
                }
                Intent selectGroupsIntent = new Intent(this, AddPartyResourcesDuration.class);
                // The form is copied onto the entry first so the picker receives the current
                // edits.
                readFormIntoPartySafe();
                selectGroupsIntent.putExtra("EditPartyDuration", this.party);

                StringBuilder sb = new StringBuilder();
                for (String string : (ArrayList<String>)this.party.getResourcesAllocated()) {
                    if (!string.isEmpty())
                    {
                        if (!sb.toString().isEmpty()) {
                            sb.append(",");
                        }
                        sb.append(string);
                    }
                }
                selectGroupsIntent.putExtra("ReservationTableNumber", sb.toString());
                selectGroupsIntent.putExtra("open_edit_duration", "yes");
                selectGroupsIntent.putExtra("open_assignment_edit", "yes");
                startActivityForResult(selectGroupsIntent, 506);
            }
            else if ((this.party.getEstimatedArrivalTime() != null) && (!etaCalendar.before(endOfDay)))
            {
                showReservationResourcePicker(view);
            }
            else
            {
                showResourceOrSortPicker(view);
            }
            try
            {
                ((InputMethodManager)this.appContext.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (NoshUtils.hasTableNumbers(this.appContext))
        {
            // Popup header follows label_assignment: Assignments, Tables, Staff or a custom label;
            // any other value leaves it empty.
            String labelAssignment = this.prefs.getString("label_assignment", "Assignments");
            String headerText = "";
            if (labelAssignment.equalsIgnoreCase("Assignments")) {
                headerText = NoshUtils.getTranslation("waitlist_header_assign", this.appContext);
            } else if (this.prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables")) {
                headerText = NoshUtils.getTranslation("tables_option", this.appContext);
            } else if (this.prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Staff")) {
                headerText = NoshUtils.getTranslation("staff_option", this.appContext);
            } else if (this.prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("custom")) {
                headerText = this.prefs.getString("label_custom_assignment", "Assignments");
            }
            String tableNumStr = this.prefs.getString("tablenumbers", "").trim();
            ArrayList tableNumbers = new ArrayList<>();
            if (tableNumStr.length() > 0)
            {
                try
                {
                    // tablenumbers holds a JSON array; each element becomes a string option. A
                    // parse error is printed and logged, leaving the options collected before the
                    // error.
                    JSONArray array = new JSONArray(tableNumStr);
                    for (int j = 0; j < array.length(); j++) {
                        tableNumbers.add(array.get(j).toString());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    AppLogger.logError(this.appContext, "JSONException", "Details:- [ " + errors + " ]");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    AppLogger.logError(this.appContext, "Exception", "Details:- [ " + errors + " ]");
                }
            }
            // The current table is preselected; without a table, or with one missing from the
            // list, the index is -1.
            int selectedIndex = tableNumbers.indexOf((this.party != null) && (this.party.getTable() != null) && (!this.party.getTable().isEmpty()) ? this.party.getTable() : "");
            OptionListAdapter optionListAdapter = new OptionListAdapter(this.appContext, tableNumbers, selectedIndex, "");
            ListPopup popup = ListPopup.create(this.appContext, LayoutIds.option_list_popup_new, 0, "");
            popup.listView.setAdapter(optionListAdapter);
            popup.configure(headerText, 240, 0, false);
            this.mainScroll.setBackgroundColor(Color.parseColor("#D9D9D9"));
            TextView doneButton = (TextView)popup.contentView.findViewById(ResourceIds.nosh_inner_done_btn);
            if (doneButton != null)
            {
                doneButton.setVisibility(View.VISIBLE);
                doneButton.setText(NoshUtils.getTranslation("action_done", this.appContext));
                doneButton.setOnClickListener(new TableDoneClickListener(popup));
            }
            popup.setOnDismissListener(() -> onResourcePopupDismissed(popup));
            popup.show(this.resourcesText);
            popup.listView.setOnItemClickListener(new TableItemClickListener(popup, tableNumbers));
        }
    }

    /**
     * ETA field. With duration rules on, both tablet types open the duration picker (505), adding
     * the reservation-list flag for reservations. Without them, "Except10InchTablet" uses
     * NotesView for the ETA (19) or quoted wait (18), and other types use the ETA wheel or the
     * quoted-time popup.
     */
    private void onEtaClicked(View view)
    {
        if (this.tabletType.equalsIgnoreCase("Except10InchTablet"))
        {
            Intent selectEtaIntent = new Intent(this, NotesView.class);
            if (this.party.getEstimatedArrivalTime() != null)
            {
                if (this.durationRulesEnabled)
                {
                    Intent selectDurationIntent = new Intent(this, AddPartyPickerDuration.class);
                    readFormIntoPartySafe();
                    selectDurationIntent.putExtra("EditPartyDuration", this.party);
                    selectDurationIntent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
                    startActivityForResult(selectDurationIntent, 505);
                }
                else
                {
                    selectEtaIntent.putExtra("party", this.party);
                    selectEtaIntent.putExtra("ManageActivityFor", "eta");
                    startActivityForResult(selectEtaIntent, 19);
                }
            }
            else if (this.durationRulesEnabled)
            {
                Intent selectDurationIntent = new Intent(this, AddPartyPickerDuration.class);
                readFormIntoPartySafe();
                selectDurationIntent.putExtra("EditPartyDuration", this.party);
                startActivityForResult(selectDurationIntent, 505);
            }
            else
            {
                selectEtaIntent.putExtra("ManageActivityFor", "quotedWait");
                selectEtaIntent.putExtra("quotedWait", Integer.toString(this.party.getEstimatedWait()));
                startActivityForResult(selectEtaIntent, 18);
            }
        }
        else if (this.party.getEstimatedArrivalTime() != null)
        {
            if (this.durationRulesEnabled)
            {
                Intent selectDurationIntent = new Intent(this, AddPartyPickerDuration.class);
                readFormIntoPartySafe();
                selectDurationIntent.putExtra("EditPartyDuration", this.party);
                selectDurationIntent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
                startActivityForResult(selectDurationIntent, 505);
            }
            else
            {
                showEtaWheel(view, "update_time");
            }
        }
        else if (this.durationRulesEnabled)
        {
            Intent selectDurationIntent = new Intent(this, AddPartyPickerDuration.class);
            readFormIntoPartySafe();
            selectDurationIntent.putExtra("EditPartyDuration", this.party);
            startActivityForResult(selectDurationIntent, 505);
        }
        else
        {
            showQuotedTimePicker(view);
        }
    }

    /**
     * Shows the send spinner and requests custom messages again; the message_received broadcast
     * hides the spinner.
     */
    private void onRefreshClicked(View view)
    {
        this.sendProgress.setVisibility(View.VISIBLE);
        reloadHistory();
    }

    /**
     * Remove confirmed. With a stored phone that passes validatePhone, Pro accounts with removal
     * texts on open the removal context menu and others remove the entry unflagged. A null phone
     * removes unflagged at once.
     */
    private void onRemoveConfirmed(View view, DialogInterface dialog, int which)
    {
        NoshUtils.disableViewBriefly(view);
        if ((this.party.getCustomer().getPhoneNumber() != null) && (validatePhone(this.party.getCustomer().getPhoneNumber())))
        {
            // Removal texts are off unless disable_removal_text is explicitly false.
            boolean disableRemovalText = this.prefs.getBoolean("disable_removal_text", true);
            if ((this.isPro) && (!disableRemovalText) && (this.party.getCustomer() != null) && (this.party.getCustomer().getPhoneNumber() != null) && (!this.party.getCustomer().getPhoneNumber().isEmpty()))
            {
                registerForContextMenu(view);
                openContextMenu(view);
            }
            else
            {
                readFormIntoParty();
                this.party.setFlagged(Boolean.FALSE);
                saveAndClose();
            }
        }
        else if (this.party.getCustomer().getPhoneNumber() == null)
        {
            readFormIntoParty();
            this.party.setFlagged(Boolean.FALSE);
            saveAndClose();
        }
    }

    private void onRemoveClicked(View view)
    {
        String title = NoshUtils.getTranslation("edit_party_remove", this);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(NoshUtils.getTranslation("edit_party_remove_from_waitlist", this))
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onRemoveConfirmed(view, dialog, which))
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                .show();
    }

    /**
     * Moves a seated or removed waitlist entry back and finishes with an empty result intent.
     */
    private void onReturnToWaitlistConfirmed(DialogInterface dialog, int which)
    {
        this.partyDb.moveToWaitlistWithRelease(this.party);
        setResult(-1, new Intent());
        NoshUtils.sendDataReceivedBroadcast(this);
        finish();
    }

    /**
     * Checkoff confirmed: the form is copied onto the entry, then it is seated and the screen
     * finishes.
     */
    private void onCheckoffConfirmed(DialogInterface dialog, int which)
    {
        readFormIntoParty();
        cameraInt();
    }

    /**
     * Checkoff button. A seated or removed reservation has a past ETA moved to now; on
     * "Except10InchTablet" NotesView then opens for a re-add ETA (request 20). A waiting entry
     * with a stored phone that passes validatePhone asks to check off. A seated or removed
     * waitlist entry asks to return to the waitlist.
     */
    private void onCheckoffClicked(View view)
    {
        this.partyModified = true;
        NoshUtils.disableViewBriefly(view);
        if ((this.party.getEstimatedArrivalTime() != null) && ((this.party.getStatus().equalsIgnoreCase("seated")) || (this.party.getStatus().equalsIgnoreCase("removed"))))
        {
            Date date = new Date();
            if (this.party.getEstimatedArrivalTime().before(date)) {
                this.party.setEstimatedArrivalTime(new Date());
            }
            if (this.tabletType.equalsIgnoreCase("Except10InchTablet"))
            {
                Intent reAddEta = new Intent(this, NotesView.class);
                reAddEta.putExtra("party", this.party);
                reAddEta.putExtra("ManageActivityFor", "eta");
                reAddEta.putExtra("re_add", true);
                startActivityForResult(reAddEta, 20);
            }
        }
        else if ((!this.party.getStatus().equalsIgnoreCase("seated")) && (!this.party.getStatus().equalsIgnoreCase("removed")))
        {
            if ((this.party.getCustomer().getPhoneNumber() != null) && (validatePhone(this.party.getCustomer().getPhoneNumber())))
            {
                String title = NoshUtils.getTranslation("edit_party_checkoff", this);
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(NoshUtils.getTranslation("edit_party_checkoff_from_waitlist", this))
                        .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onCheckoffConfirmed(dialog, which))
                        .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                        .show();
            }
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setTitle(NoshUtils.getTranslation("return_to_waitlist", this))
                    .setMessage(null)
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onReturnToWaitlistConfirmed(dialog, which))
                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                    .show();
        }
    }

    /**
     * Tapping the ETA container behaves like tapping the ETA text.
     */
    private void onEtaContainerClicked(View view)
    {
        NoshUtils.disableViewBriefly(view);
        this.etaText.performClick();
    }

    /**
     * Quoted wait from NotesView accepted despite a conflict.
     */
    private void applyQuotedTime(String text, int minutes, DialogInterface dialog, int which)
    {
        this.etaText.setText(text);
        this.party.setEstimatedWait(minutes);
    }

    /**
     * ETA from NotesView accepted despite a conflict: the entry becomes waiting with no removed
     * date.
     */
    private void onEtaChosen(Date resultDate, DialogInterface dialog, int which)
    {
        this.party.setEstimatedArrivalTime(resultDate);
        this.party.setStatus("waiting");
        this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
        this.party.setModifiedDate(new Date());
        this.party.setRemovedDate(null);
    }

    /**
     * Restores the white background and closes the wheel popup.
     */
    private void resetBackground(ListPopup popup)
    {
        this.mainScroll.setBackgroundColor(Color.parseColor("#FFFFFF"));
        popup.dismiss();
    }

    /**
     * Applies the wheel's ETA after the user accepts a time outside business hours; no resource
     * conflict check runs on this path.
     */
    private void applyEtaFromWheel(ListPopup popup, String[] hours, String[] mins, String[] amPm, String mode, DialogInterface dialog, int which)
    {
        Date resultDate = readWheelDate(popup, hours, mins, amPm);
        if (mode.equalsIgnoreCase("re_add"))
        {
            this.reservationEditLayout.setVisibility(View.GONE);
            this.party.setEstimatedArrivalTime(resultDate);
            this.party.setStatus("waiting");
            this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
            reAddToWaitlist();
            popup.dismiss();
        }
        else
        {
            this.etaText.setText(NoshUtils.formatFullDate(this.party.getEstimatedArrivalTime(), this));
            this.party.setEstimatedArrivalTime(resultDate);
            this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
            popup.dismiss();
        }
    }

    /**
     * Picker results by request code: 16 notes, 17 table, 555 and 102 resources (RESULT_OK only),
     * 18 quoted wait, 20 re-add ETA, 19 ETA. Most branches read extras only when their keys are
     * present; the 102 branch reads return_msg and new_resource_id with empty defaults.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("details", "requestCode:" + requestCode + ", resultcode:" + resultCode);
        if (requestCode == 16)
        {
            if ((data != null) && (data.getStringExtra("currentNote") != null))
            {
                String tmpNote = data.getStringExtra("currentNote");
                // The note is written to both the field and the entry.
                this.notesInput.setText(tmpNote);
                this.party.setNotes(tmpNote);
            }
        }
        else if (requestCode == 17)
        {
            if ((data != null) && (data.hasExtra("selectedResource")))
            {
                String resourceNumber = data.getStringExtra("selectedResource");
                this.resourcesText.setText(resourceNumber);
                this.party.setTable(resourceNumber);
            }
        }
        else if (((requestCode == 555) || (requestCode == 102)) && (resultCode == -1))
        {
            int pos = 0;
            if (requestCode == 102)
            {
                String returnMsg = data.getExtras().getString("return_msg", "");
                String selectedResources = data.getExtras().getString("new_resource_id", "");

                // reopen_popup opens the resources editor again; refresh_currentview replaces the
                // allocation with the returned ids.
                if (returnMsg.equalsIgnoreCase("reopen_popup"))
                {
                    this.resourcesText.performClick();
                }
                else if ((returnMsg.equalsIgnoreCase("refresh_currentview")) && (!selectedResources.isEmpty()))
                {
                    // Splits the returned ids and drops null and empty parts: "3,,7" gives ["3",
                    // "7"].
                    ArrayList resamp = new ArrayList<>(new ArrayList(Arrays.asList(selectedResources.split(","))));
                    resamp.removeAll(Arrays.asList(new String[] { null, "" }));
                    this.party.setResourcesAllocated(resamp);

                    ResourceRepository res = new ResourceRepository(this.appContext);
                    StringBuilder sb = new StringBuilder();
                    for (String string : (ArrayList<String>)resamp)
                    {
                        if (pos > 0) {
                            sb.append(", ");
                        }
                        sb.append(res.getResourceNameByResourceId(string));
                        pos++;
                    }
                    this.resourcesText.setText(sb.toString());
                }
            }
            else if ((data != null) && (data.hasExtra("selectedResources")))
            {
                // Resource list from NotesView: null and empty ids removed, then the names are
                // shown.
                ArrayList<String> tmp = data.getStringArrayListExtra("selectedResources");
                if (tmp != null)
                {
                    tmp.removeAll(Arrays.asList(new String[] { null, "" }));
                    this.party.setResourcesAllocated(tmp);

                    ResourceRepository res = new ResourceRepository(this.appContext);
                    StringBuilder sb = new StringBuilder();
                    for (String string : tmp)
                    {
                        if (pos > 0) {
                            sb.append(", ");
                        }
                        sb.append(res.getResourceNameByResourceId(string));
                        pos++;
                    }
                    this.resourcesText.setText(sb.toString());
                }
            }
        }
        else if (requestCode == 18)
        {
            if ((data != null) && (data.hasExtra("selectedQuotedWait")))
            {
                // Quoted wait from NotesView; zero or negative minutes are ignored, and under
                // duration rules a conflict asks before applying.
                int minutes = NoshUtils.minutesFromTimeString(data.getStringExtra("selectedQuotedWait"));
                if (minutes > 0)
                {
                    String label = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
                    String quotedText = minutes + " " + ((label == null) || (label.isEmpty()) ? "minutes" : label);
                    if (this.durationRulesEnabled)
                    {
                        String errorMessage = conflictMessageForQuoted(minutes);
                        if (errorMessage.isEmpty())
                        {
                            this.etaText.setText(quotedText);
                            this.party.setEstimatedWait(minutes);
                        }
                        else
                        {
                            new AlertDialog.Builder(this)
                                    .setTitle("Busy Resource")
                                    .setMessage(errorMessage + ",\r\nAre you sure want to change Quoted Time?")
                                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> applyQuotedTime(quotedText, minutes, dialog, which))
                                    .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    else
                    {
                        this.etaText.setText(quotedText);
                        this.party.setEstimatedWait(minutes);
                    }
                }
            }
        }
        else if (requestCode == 20)
        {
            // A re-add ETA needs both selectedEta and re-add-result; the time is read from
            // selectedEtaLong, defaulting to 0.
            if ((data != null) && (data.hasExtra("selectedEta")) && (data.hasExtra("re-add-result")))
            {
                try
                {
                    long etaLong = data.getLongExtra("selectedEtaLong", 0L);
                    Date resultDate = new Date();
                    resultDate.setTime(etaLong);

                    this.party.setEstimatedArrivalTime(resultDate);
                    this.party.setStatus("waiting");
                    this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                    this.party.setModifiedDate(new Date());
                    this.party.setRemovedDate(null);
                    this.party.setSeatedDate(null);
                    reAddToWaitlist();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else if ((requestCode == 19) && (data != null) && (data.hasExtra("selectedEta")))
        {
            try
            {
                // ETA from NotesView, read from selectedEtaLong; under duration rules a conflict
                // asks before applying.
                long etaLong = data.getLongExtra("selectedEtaLong", 0L);
                Date resultDate = new Date();
                resultDate.setTime(etaLong);
                if (this.durationRulesEnabled)
                {
                    String errorMessage = busyMessageFor(resultDate);
                    if (!errorMessage.isEmpty())
                    {
                        new AlertDialog.Builder(this)
                                .setTitle("Busy Resource")
                                .setMessage(errorMessage + ",\r\nAre you sure want to change ETA?")
                                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), (dialog, which) -> onEtaChosen(resultDate, dialog, which))
                                .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                                .setCancelable(false)
                                .show();
                    }
                    else
                    {
                        this.party.setEstimatedArrivalTime(resultDate);
                        this.party.setStatus("waiting");
                        this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                        this.party.setModifiedDate(new Date());
                        this.party.setRemovedDate(null);
                    }
                }
                else
                {
                    this.party.setEstimatedArrivalTime(resultDate);
                    this.party.setStatus("waiting");
                    this.etaText.setText(NoshUtils.formatFullDate(resultDate, this));
                    this.party.setModifiedDate(new Date());
                    this.party.setRemovedDate(null);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Back goes through finishEdit, which saves changes or finishes; the default back handling is
     * not called.
     */
    @Override
    public void onBackPressed()
    {
        finishEdit();
    }

    /**
     * Removal context menu: 1001 flags the entry and 1002 clears the flag, both followed by
     * removal; 1003 just closes the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() == 1001)
        {
            readFormIntoParty();
            this.party.setFlagged(Boolean.TRUE);
            saveAndClose();
        }
        else if (item.getItemId() == 1002)
        {
            readFormIntoParty();
            this.party.setFlagged(Boolean.FALSE);
            saveAndClose();
        }
        return true;
    }

    /**
     * Order matters: initSettings creates prefs and partyDb before the entry is read, the layout
     * is set before setupViews binds views, and setupViews runs before fillViews. An intent
     * without an entry finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initSettings();

        if (getIntent().getExtras() != null)
        {
            this.party = ((WaitlistEntry)getIntent().getSerializableExtra("party"));
            if (this.party == null)
            {
                finish();
            }
            else
            {
                // A resource count of 0 or 2 is stored as 1 both in the database through
                // updateSmsAnimate and on the entry.
                if ((this.party.getResourceCount() == 0) || (this.party.getResourceCount() == 2))
                {
                    this.partyDb.updateSmsAnimate(this.party.getCapacity(), 1);
                    this.party.setResourceCount(1);
                }
                // An entry passed without a customer is reloaded from the database by key.
                if (this.party.getCustomer() == null) {
                    this.party = this.partyDb.getPartyByPk(this.party.getCapacity());
                }
            }
        }
        if (this.party == null)
        {
            finish();
            return;
        }
        setContentView(LayoutIds.activity_party_details_new);

        setupViews();
        fillViews();
        setupListeners();
        loadHistory();
        loadLinkedPartiesAndStats();
        setLabels();
        reloadHistory();

        // The perk section is shown and loaded only for a configured perk place and a perk contact
        // with a non-empty id.
        if ((!this.prefs.getString("perklist_place_id", "").isEmpty()) && (this.party.getPerklistContact()) && (!this.party.getPerklistContactId().isEmpty())) {
            this.perkListContainer.setVisibility(View.VISIBLE);
            startPerkLoad();
        }
        else {
            this.perkListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the removal menu opened from onRemoveConfirmed: yes 1001, no 1002, cancel 1003.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(NoshUtils.getTranslation("party_removal_confirmation_text", this));
        menu.add(0, 1001, 0, NoshUtils.getTranslation("toggle_yes", this));
        menu.add(0, 1002, 0, NoshUtils.getTranslation("toggle_no", this));
        menu.add(0, 1003, 0, NoshUtils.getTranslation("action_cancel", this));
    }

    /**
     * The snapshot is assigned just before the receiver is registered, so a non-null snapshot
     * marks that registration happened. All pending refresh callbacks are removed before the
     * superclass cleanup.
     */
    @Override
    protected void onDestroy()
    {
        if ((this.updateReceiver != null) && (this.snapshot != null))
        {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(this.updateReceiver);
            } else {
                unregisterReceiver(this.updateReceiver);
            }
        }
        this.refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Volley JSON request passing method, URL, body and listeners through unchanged.
     */
    private class PerkSummaryRequest extends JsonObjectRequest
    {
        PerkSummaryRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
        {
            super(method, url, body, listener, errorListener);
        }
    }

    /**
     * Done button of the table popup: closes it, keeping the last tapped table.
     */
    private class TableDoneClickListener implements View.OnClickListener
    {
        private final ListPopup popup;

        TableDoneClickListener(ListPopup popup)
        {
            this.popup = popup;
        }

        @Override
        public void onClick(View view)
        {
            this.popup.dismiss();
        }
    }

    /**
     * Table popup item: stores the tapped table on the entry and in the field, flags the edit and
     * closes the popup.
     */
    private class TableItemClickListener implements AdapterView.OnItemClickListener
    {
        private final ListPopup popup;
        private final ArrayList tableNumbers;

        TableItemClickListener(ListPopup popup, ArrayList tableNumbers)
        {
            this.popup = popup;
            this.tableNumbers = tableNumbers;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            PartyDetailsFinal.this.partyModified = true;
            String table = (String)this.tableNumbers.get(position);
            PartyDetailsFinal.this.party.setTable(table);
            PartyDetailsFinal.this.resourcesText.setText(table);
            this.popup.dismiss();
        }
    }

    /**
     * Field-by-field copy of an entry taken once; hasChanges tells finishEdit whether the edited
     * entry differs. The table is compared for non-Pro accounts and the resource ids for Pro
     * accounts.
     */
    private class PartySnapshot
    {
        private String name;
        private String countryCode;
        private String phone;
        private String email;
        private String notes;
        private String table;
        private int size;
        private int adultFemales;
        private int adultMales;
        private int childFemales;
        private int childMales;
        private int seniors;
        private int oldMales;
        private int children;
        private int unknownPersons;
        private int adults;
        private int oldFemales;
        private int estimatedWait;
        private int colorStatus;
        private ArrayList resources;
        private Date eta;
        private boolean isProUser;
        private String status;
        private boolean notificationRead;
        private int estimatedServeDuration;

        /**
         * Order-insensitive list compare on sorted copies: ["7", "3"] equals ["3", "7"], while
         * ["3", "3"] differs from ["3", "7"]. Two nulls match; one null does not.
         */
        private boolean arraysMatch(ArrayList ray1, ArrayList ray2)
        {
            if ((ray1 == null) && (ray2 == null)) {
                return true;
            }
            if (((ray1 == null) && (ray2 != null)) || ((ray1 != null) && (ray2 == null)) || (ray1.size() != ray2.size())) {
                return false;
            }
            ArrayList copy1 = new ArrayList<>(ray1);
            ArrayList copy2 = new ArrayList<>(ray2);
            Collections.sort(copy1);
            Collections.sort(copy2);
            return copy1.equals(copy2);
        }

        private boolean hasChanges(WaitlistEntry party)
        {
            Log.e("onotes", this.notes);
            Log.e("mPartyNotes", party.getNotes());
            // Starts from the read-flag comparison; each later check can only turn the result on.
            boolean isSomethingUpdated = this.notificationRead != party.getNotificationRead();
            if (!this.name.equals(party.getName())) {
                isSomethingUpdated = true;
            }
            if (!this.countryCode.equals(party.getCustomer().getCountryCode())) {
                isSomethingUpdated = true;
            }
            if (!this.phone.equals(party.getCustomer().getPhoneNumber())) {
                isSomethingUpdated = true;
            }
            if (!this.email.equals(party.getCustomer().getEmail())) {
                isSomethingUpdated = true;
            }
            // Notes are compared ignoring case, so changing "window" to "Window" alone is not a
            // change.
            if (!this.notes.equalsIgnoreCase(party.getNotes()))
            {
                Log.e("party", "modified");
                isSomethingUpdated = true;
            }
            if ((!this.isProUser) && (!this.table.equals(party.getTable()))) {
                isSomethingUpdated = true;
            }
            if (this.size != party.getSize()) {
                isSomethingUpdated = true;
            }
            if (this.adults != party.getAdults()) {
                isSomethingUpdated = true;
            }
            if (this.children != party.getChildren()) {
                isSomethingUpdated = true;
            }
            if (this.unknownPersons != party.getUnknownPersons()) {
                isSomethingUpdated = true;
            }
            if (this.adultFemales != party.getAdultFemales()) {
                isSomethingUpdated = true;
            }
            if (this.adultMales != party.getAdultMales()) {
                isSomethingUpdated = true;
            }
            if (this.childFemales != party.getChildFemales()) {
                isSomethingUpdated = true;
            }
            if (this.childMales != party.getChildMales()) {
                isSomethingUpdated = true;
            }
            if (this.seniors != party.getSeniors()) {
                isSomethingUpdated = true;
            }
            if (this.oldMales != party.getOldMales()) {
                isSomethingUpdated = true;
            }
            if (this.estimatedServeDuration != party.getEstimatedServeDuration()) {
                isSomethingUpdated = true;
            }
            if (this.oldFemales != party.getOldFemales()) {
                isSomethingUpdated = true;
            }
            if (this.estimatedWait != party.getEstimatedWait()) {
                isSomethingUpdated = true;
            }
            if (this.colorStatus != party.getColorStatus()) {
                isSomethingUpdated = true;
            }
            // Pro accounts compare resource ids by count and then as sorted lists.
            if ((this.isProUser) && ((this.resources.size() != party.getResourcesAllocated().size()) || (!arraysMatch(new ArrayList<>(this.resources), new ArrayList<>(party.getResourcesAllocated()))))) {
                isSomethingUpdated = true;
            }
            // The ETA is compared only when the snapshot had one.
            Date eta = this.eta;
            if ((eta != null) && (!eta.equals(party.getEstimatedArrivalTime()))) {
                isSomethingUpdated = true;
            }
            // A changed status counts as a change whatever else matched.
            return this.status.equalsIgnoreCase(party.getStatus()) ? isSomethingUpdated : true;
        }

        /**
         * Copies the values of the entry, with the resource ids in a new list so later changes to
         * the entry's own list are not seen here.
         */
        private PartySnapshot(WaitlistEntry party, boolean isProUser)
        {
            this.name = party.getName();
            this.countryCode = party.getCustomer().getCountryCode();
            this.phone = party.getCustomer().getPhoneNumber();
            this.email = party.getCustomer().getEmail();
            this.notes = party.getNotes();
            this.table = party.getTable();
            this.size = party.getSize();
            this.adultFemales = party.getAdultFemales();
            this.adultMales = party.getAdultMales();
            this.childFemales = party.getChildFemales();
            this.childMales = party.getChildMales();
            this.seniors = party.getSeniors();
            this.oldMales = party.getOldMales();
            this.children = party.getChildren();
            this.unknownPersons = party.getUnknownPersons();
            this.adults = party.getAdults();
            this.oldFemales = party.getOldFemales();
            this.estimatedWait = party.getEstimatedWait();
            this.colorStatus = party.getColorStatus();
            this.resources = new ArrayList<>(party.getResourcesAllocated());
            this.eta = party.getEstimatedArrivalTime();
            this.isProUser = isProUser;
            this.status = party.getStatus();
            this.notificationRead = party.getNotificationRead();
            this.estimatedServeDuration = party.getEstimatedServeDuration();
        }
    }

    /**
     * Day wheel: item i is the day i days after the given calendar. Item 0 shows the today
     * translation with an empty weekday; the others show a localized short weekday and a localized
     * short month with the day number.
     */
    private class DateWheelAdapter extends BaseWheelAdapter
    {
        private final int numOfDays;
        Calendar calendar;

        DateWheelAdapter(Context context, Calendar currCal)
        {
            super(context, LayoutIds.day_calendar_row_new, 0);
            this.numOfDays = 364;
            this.calendar = currCal;
            setItemTextResource(ResourceIds.month);
        }

        @Override
        public int getItemsCount()
        {
            // 365 items, offsets 0 through 364, matching the 365-day search in showEtaWheel.
            return 365;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            // Works on a clone so the shared base calendar is not moved.
            Calendar newCalendar = (Calendar)this.calendar.clone();
            newCalendar.add(Calendar.DAY_OF_YEAR, index);
            View view = super.getItem(index, cachedView, parent);
            TextView dayText = (TextView)view.findViewById(ResourceIds.date);
            if (index == 0)
            {
                dayText.setText("");
            }
            else
            {
                DateFormat day = new SimpleDateFormat("EEE", Locale.US);
                dayText.setText(NoshUtils.getLocalizedString(day.format(newCalendar.getTime()).toLowerCase(), PartyDetailsFinal.this.appContext, day.format(newCalendar.getTime())));
            }
            TextView monthText = (TextView)view.findViewById(ResourceIds.month);
            if (index == 0)
            {
                monthText.setText(NoshUtils.getTranslation("reservation_list_today", PartyDetailsFinal.this.appContext));
            }
            else
            {
                DateFormat month = new SimpleDateFormat("MMM", Locale.US);
                DateFormat day = new SimpleDateFormat("d", Locale.US);
                monthText.setText(NoshUtils.getLocalizedString("m_s_" + month.format(newCalendar.getTime()).toLowerCase(), PartyDetailsFinal.this.appContext, month.format(newCalendar.getTime())) + " " + day.format(newCalendar.getTime()));
            }
            return view;
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            // Empty because getItem fills both text views itself.
            return "";
        }
    }

    /**
     * Text wheel for the hour, minute and AM/PM arrays, drawn at size 22; getItem records the last
     * index it was asked for.
     */
    private class TextWheelAdapter extends ArrayWheelAdapter
    {
        int index;
        String def;
        String[] hours;

        TextWheelAdapter(Context context, String[] items, String defaultValue)
        {
            super(context, items);
            this.def = defaultValue;
            this.hours = items;
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            this.index = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            // Sets the normal typeface after the base styling.
            view.setTypeface(null, 0);
        }
    }
}
