/*
 * Drives the detail screen for one waitlist party or reservation: onCreate reads the party from
 * the intent's "party" extra, snapshots its editable values, builds the views for the chosen
 * layout, wires the buttons and registers a broadcast receiver that keeps the party in step with
 * server data and text replies. Edits stay in the views until refreshFields copies them into the
 * party and its customer. sendChangesIfNeeded then writes the party to PartyDatabase and queues an
 * api/v2/editparty request when the snapshot differs or the dirty flag is set. The shared flags
 * partyChanged, dirty and needsSave, set by many handlers, decide whether a save or a server call
 * happens at all. Leaving runs through onBackPressed, which may first show a scheduling-limit
 * warning, then saveAndExit; remove, check-off and re-add finish the screen through their own save
 * paths, and loadHistory rebuilds the visit timeline from the party request, reservation history,
 * SMS JSON and stored notifications.
 */
package com.velmerex.list.NoshList;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import app.resources.ArrayRes;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.Notice;
import app.waitlist.Notification2;
import app.waitlist.NotificationStore;
import app.waitlist.Party;
import app.waitlist.PartyDatabase;
import app.waitlist.PartyRequestStore;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.ScheduleEntry;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;
import app.waitlist.ServerSyncManager;
import app.waitlist.WaitlistEntry;
import app.waitlist.WaitlistEntry3;

import app.waitlist2.BaseListener;
import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistAdapter2;
import app.waitlist2.WaitlistSortDialog;

import app.adapters.OptionListAdapter;

import wheel.BaseWheelAdapter;
import wheel.ArrayWheelAdapter;

import analytics.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PartyDetailNew extends PartyCountActivity {
    private static boolean tableNumberMandatory;
    /**
     * Static copy of the "enable_resource_management_feature" preference (default true), set in
     * onCreate. Together with isPro it decides whether the assignment field edits allocated
     * resource ids through resource pickers or a plain table number taken from the "tablenumbers"
     * list, and whether sendChangesIfNeeded saves resource assignments.
     */
    private static boolean resourceManagementEnabled;
    /**
     * Quick notes chosen for the current notes text. It is public and static, so it outlives a
     * single screen instance. onCreate gives it a new list for either layout, collectQuickNotes
     * rebuilds it from the notes text, the quick-notes picker toggles entries in it, and the
     * result for request 16 writes its entries back into the notes field, each followed by a tab.
     */
    public static ArrayList selectedQuickNotes;
    private Button orangeCategoryButton;
    private Button blueCategoryButton;
    private Button greenCategoryButton;
    private Button yellowCategoryButton;
    private Button reAddButton;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText notesEditText;
    private EditText tableNumberEditText;
    private EditText tabletNotesEditText;
    private EditText countryCodeEditText;
    private TextView nameTextView;
    /**
     * Shows the quoted wait in minutes for walk-in parties and the formatted ETA for reservations;
     * its click handler opens the matching editor, and the request 18 and 19 results write the new
     * value back here.
     */
    TextView etaTextView;
    private TextView tableNumberTextView;
    private TextWatcher phoneTextWatcher;
    private String[] areaCodes;
    private BroadcastReceiver dataReceiver;
    Context appContext;
    /**
     * The party being edited. onCreate takes it from the intent, and most methods dereference it
     * without a null check, so every handler relies on onCreate having found one.
     */
    WaitlistEntry party;
    /**
     * Values of the party as the screen opened, filled by snapshotParty. hasUnsavedChanges
     * compares the live party with it, and onBackPressed reads its status label to recognise a
     * party that was already removed when the screen opened.
     */
    private WaitlistEntry3 partySnapshot;
    private boolean initialized;
    /**
     * Set by loadHistory once the SMS JSON lists three or more sent messages, and cleared when it
     * lists fewer; while it is set the response button shows the limit alert instead of the reply
     * dialog.
     */
    private boolean smsLimitReached;
    private BaseListener sortListener;
    private BaseListener resourceListener;
    private boolean sizeEnabled;
    private boolean isReservation;
    /**
     * Set when the user focuses or taps a field, a picker or a category button. The remove and
     * check-off save paths run commitChanges only when it is true, so edits made without setting
     * it are not written before those actions.
     */
    private boolean needsSave;
    /**
     * Forces sendChangesIfNeeded to write and send even when hasUnsavedChanges finds no field that
     * differs from the snapshot. The picker, notify, check-off, remove, re-add and response
     * handlers set it on each click.
     */
    boolean dirty;
    private boolean quickNotesEnabled;
    public ScrollView scrollView;
    /**
     * Gate for commitChanges and for the colour request in applyCategoryChange. It starts false,
     * so the applyCategoryChange call in onCreate only redraws the buttons; refreshFields and most
     * pickers set it to true.
     */
    boolean partyChanged;
    public WaitlistAdapter2 partyAdapter;
    private List<WaitlistEntry> relatedParties;
    private boolean isPro;
    private boolean invalidPhone;
    private PartyDatabase partyDatabase;
    /**
     * Number of entries in the comma-separated "all_area_codes" preference. One entry means every
     * phone uses mainAreaCode and the country-code field is hidden; more than one shows that field
     * and formats numbers internationally with the code typed there.
     */
    private int areaCodeCount;
    private PostRequestStore apiClient;
    /**
     * Chooses the menu onCreateContextMenu builds: 1000 gives the yes/no/cancel removal menu with
     * item ids 1001 to 1003, any other value gives the wait-time list. Only the remove
     * confirmation sets it.
     */
    private int contextMenuMode;
    RelativeLayout reAddLayout;
    /**
     * Size of the party's notification history, refreshed before the notify dialog: one earlier
     * notification changes the confirmation text, and two or more stop notifying with a message.
     */
    private int smsCount;
    private LinearLayout historyLayout;
    private int category;
    private LayoutInflater layoutInflater;
    /**
     * Progress of the "(123) 456-7890" typing formatter used when mainAreaCode is "+1": 0 before
     * "(" is added, 1 after "(", 2 after ") ", 3 after "-". Deleting characters moves it back so
     * the separators are added again when retyping.
     */
    private int phoneFormatStep;
    private ImageView refreshImage;
    private int smsSentCount;
    private ProgressBar progressBar;
    /**
     * Layout selector compared against "Except10InchTablet", "10InchTablet" and "7InchTablet".
     * onCreate fixes it to "7InchTablet", so the tablet branches run and the views assigned only
     * in the other branch, such as notesEditText and tableNumberEditText, stay null.
     */
    private String screenType;
    private LinearLayout assignmentLayout;
    /**
     * Country prefix with "+", built from "main_area_code" (default "1", giving "+1"). With one
     * configured code it prefixes the stored digits for validation and formatting, and the value
     * "+1" selects the US typing formatter instead of the libphonenumber watcher.
     */
    private String mainAreaCode;
    View historyItemView;
    /**
     * SMS history JSON from the "message_received" broadcast, holding "SmsSent" and "SmsReceived"
     * arrays. It starts empty, and loadHistory skips parsing while it is empty.
     */
    private String messageJson;
    TextView historyDateText;
    /**
     * Current plain table number. The tablet path of refreshFields copies it into the party, and
     * the table picker, the request 17 result and refreshPartyViews keep it, the party and the
     * label in step.
     */
    private String selectedTable;
    TextView historyMessageText;
    /**
     * The party's SMS reply type, such as "need_a_few_minutes" or "decided_not_to_join". Premium
     * accounts use it to change the notify and remove dialog titles and to mark the reply read
     * when notifying or removing.
     */
    private String responseStatus;
    TextView responseTextView;
    private String customMessage;
    SimpleDateFormat timeFormat;
    /**
     * History line for the party's online request. It starts as an empty string so loadHistory can
     * test isEmpty before onCreate has looked up a request.
     */
    private String requestTitle = "";
    private Date requestDate;
    private Button notifyButton;
    private Button removeButton;
    private Button checkoffButton;
    private Button purpleCategoryButton;
    private Button redCategoryButton;
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so its runnables run on the UI thread; onDestroy removes all of its pending
     * callbacks and messages.
     */
    private final Handler handler = new Handler();
    /**
     * Re-evaluates the notify button once a minute while the party is waiting, since its state
     * depends on the current date. Removing before posting keeps at most one pending copy even if
     * run is triggered again; onDestroy clears it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (party != null && party.getStatus().equals("waiting")) {
                updateNotifyButton();
            }
            handler.removeCallbacks(PartyDetailNew.this.refreshTask);
            handler.postDelayed(PartyDetailNew.this.refreshTask, 60 * 1000L);
        }
    };

    /**
     * Shared by every history row's response button. Each gate shows an alert and stops: non-Pro
     * accounts, the three-reply limit, then the "response_text" notification setting. The dialog
     * limits input to 150 characters. The Cancel label is passed to setPositiveButton and Send to
     * setNegativeButton, so the negative slot is the one that sends; keep each label paired with
     * its handler.
     */
    private View.OnClickListener responseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dirty = true;
            if (!isPro) {
                String proString = NoshUtils.getTranslation("msg_text_response_pro", PartyDetailNew.this);
                NoshUtils.showAlert("", proString == null || proString.isEmpty()
                        ? "The custom text response feature is only available for Pro users" : proString,
                        PartyDetailNew.this);
                return;
            }
            if (smsLimitReached) {
                String limitString = NoshUtils.getTranslation("msg_text_response_limit", PartyDetailNew.this);
                NoshUtils.showAlert("", limitString == null || limitString.isEmpty()
                        ? "You have reached your limit of 3 responses per customer" : limitString,
                        PartyDetailNew.this);
                return;
            }
            if (!prefs.getBoolean("response_text", false)) {
                String text = NoshUtils.getTranslation("msg_text_response_enable", PartyDetailNew.this);
                NoshUtils.showAlert("", text == null || text.isEmpty()
                        ? "To use the custom text response feature, please turn it on in your Notification Settings"
                        : text, PartyDetailNew.this);
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(PartyDetailNew.this);
            alert.setTitle("Send Text Response");
            String sendText = NoshUtils.getTranslation("send_text_response", PartyDetailNew.this);
            if (sendText != null && !sendText.isEmpty()) {
                alert.setTitle(sendText);
            }
            final EditText input = new EditText(PartyDetailNew.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            alert.setView(input);
            alert.setPositiveButton(NoshUtils.getTranslation("action_cancel", PartyDetailNew.this),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(NoshUtils.getTranslation("action_send", PartyDetailNew.this),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Send path: blank text, a non-Pro account or text rejected by
                    // NoshUtils.isValidNameForPlan stops here with a message. Otherwise an
                    // api/notifycustomer request carrying party_id, place_id and custom_message is
                    // queued through a new PostRequestStore, the progress bar is shown and the
                    // keyboard is hidden.
                    customMessage = input.getText().toString();
                    if (customMessage.trim().isEmpty()) {
                        String toastString = NoshUtils.getTranslation("default_required_error", PartyDetailNew.this);
                        String fieldLabel = NoshUtils.getTranslation("header_response_text", PartyDetailNew.this);
                        if (fieldLabel != null && !fieldLabel.isEmpty()) {
                            // The required-field template's [label] placeholder takes the field
                            // name. Without a translated field name the template is blanked, so
                            // the English fallback "Please enter Response Text" is shown instead.
                            toastString = toastString.replace("[label]", fieldLabel);
                        } else {
                            toastString = "";
                        }
                        NoshUtils.showMessage(toastString.isEmpty() ? "Please enter Response Text" : toastString,
                                PartyDetailNew.this);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return;
                    }
                    if (!isPro) {
                        String proString = NoshUtils.getTranslation("msg_text_response_pro", PartyDetailNew.this);
                        NoshUtils.showMessage(proString == null || proString.isEmpty()
                                ? "The custom text response feature is only available for Pro users" : proString,
                                PartyDetailNew.this);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return;
                    }
                    if (!NoshUtils.isValidNameForPlan(PartyDetailNew.this, customMessage)) {
                        NoshUtils.showMessage("Please only use standard numbers, letters, and characters for text notifications",
                                PartyDetailNew.this);
                        return;
                    }
                    // placeId falls back to 0 when the preference is missing and is sent as text.
                    String placeId = String.valueOf(prefs.getLong("placeId", 0L));
                    List<NameValue> args = new ArrayList<>();
                    args.add(new NameValue("party_id", party.getEntryId()));
                    args.add(new NameValue("place_id", placeId));
                    args.add(new NameValue("custom_message", customMessage));
                    PostRequest request = new PostRequest(PartyDetailNew.this, args, true, 0, "api/notifycustomer");
                    PostRequestStore requestStore = new PostRequestStore(PartyDetailNew.this);
                    // The object id comes from requestStore.nextObjectId() rather than the party's
                    // entry id used by the edit and colour requests, and setRestaurantData is
                    // false here while those requests pass true.
                    request.setObjectId(requestStore.nextObjectId());
                    request.setRestaurantData(false);
                    requestStore.sendRequest(request);
                    progressBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    };

    // Rebuilds the selected quick notes from the notes text; leftover text is kept as one extra entry
    private void collectQuickNotes() {
        // The phone layout reads notesEditText and the tablet layouts read tabletNotesEditText;
        // the field the current layout lacks is null.
        String currentNote;
        if (screenType.equalsIgnoreCase("Except10InchTablet")) {
            currentNote = notesEditText.getText().toString().trim();
        } else {
            currentNote = tabletNotesEditText.getText().toString().trim();
        }
        // Stored quick notes are tried in case-insensitive name order; each one found as a
        // substring is recorded and cut out of the working text, so a note contained inside longer
        // text also counts. Example: text "No onions\tWindow seat extra" with notes "No onions"
        // and "Window seat" selects both and leaves "\t extra", which the whitespace collapse
        // below turns into " extra", stored as one more entry.
        ArrayList<PlaceNote> placeNotes = new NoteDatabase(appContext).getNotes("NOTE COLLATE NOCASE ASC");
        selectedQuickNotes.clear();
        for (int i = 0; i < placeNotes.size(); i++) {
            String note = placeNotes.get(i).getNote();
            if (currentNote.contains(note)) {
                selectedQuickNotes.add(note);
                currentNote = currentNote.replace(note, "");
            }
        }
        if (currentNote.length() > 0) {
            String extraNotes = currentNote.replaceAll("\\s+", " ");
            selectedQuickNotes.add(extraNotes);
        }
    }

    /**
     * Returns the buttons to the active state after a re-add. Check-off stays enabled only when
     * the ETA falls on today's day, month and year; any other day also disables notify.
     * getEstimatedArrivalTime must be non-null here. partyChanged is set so the next commit sends
     * the new state.
     */
    private void showCheckoffButton() {
        Calendar partyDate = new GregorianCalendar();
        partyDate.setTime(party.getEstimatedArrivalTime());
        Calendar today = new GregorianCalendar();
        if (partyDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                && partyDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && partyDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            checkoffButton.setEnabled(true);
            checkoffButton.setClickable(true);
            checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
        } else {
            checkoffButton.setEnabled(false);
            checkoffButton.setClickable(false);
            checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
            notifyButton.setClickable(false);
            notifyButton.setEnabled(false);
        }
        removeButton.setVisibility(View.VISIBLE);
        notifyButton.setVisibility(View.VISIBLE);
        updateNotifyButton();
        reAddLayout.setVisibility(View.GONE);
        partyChanged = true;
    }

    private void saveAndExit() {
        // isValidPhone reads the stored digits, so refreshFields must have run first, as
        // onBackPressed does. Three outcomes: a valid number saves and leaves; a number
        // libphonenumber rejects asks whether to save anyway, and No re-enables the phone field
        // that onBackPressed disabled; a country code outside the configured list leaves only the
        // alert isValidPhone showed, and the screen stays open.
        if (isValidPhone(party.getCustomer().getPhoneNumber())) {
            commitChanges();
            if (party.getCustomer().getPhoneNumber() != null) {
                Intent returnIntent = new Intent();
                // Only reservations return the edited party in the result intent; walk-ins return
                // an empty intent with RESULT_OK.
                if (isReservation) {
                    returnIntent.putExtra("party", party);
                }
                setResult(RESULT_OK, returnIntent);
                try {
                    NoshUtils.sendDataReceivedBroadcast(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // super.onBackPressed skips this class's override, which would run the validation
                // and save again.
                super.onBackPressed();
            }
        } else if (invalidPhone) {
            new AlertDialog.Builder(this)
                    .setTitle(NoshUtils.getTranslation("add_party_invalid_phone", this))
                    .setMessage(NoshUtils.getTranslation("phone_not_valid", this))
                    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            commitChanges();
                            if (party.getCustomer().getPhoneNumber() != null) {
                                Intent returnIntent = new Intent();
                                if (isReservation) {
                                    returnIntent.putExtra("party", party);
                                }
                                setResult(RESULT_OK, returnIntent);
                                try {
                                    NoshUtils.sendDataReceivedBroadcast(PartyDetailNew.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // goBack makes the same super call from inside the dialog
                                // listener, so the override is not re-entered there either.
                                goBack();
                            }
                        }
                    }).setNegativeButton(NoshUtils.getTranslation("toggle_no", this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            phoneEditText.setEnabled(true);
                        }
                    }).show();
        }
    }

    private void showHistory(ArrayList<Notice> notices) {
        // Each notice becomes one inflated row inserted at index 0, so rows appear in reverse of
        // the order loadHistory built them; nothing sorts them by date. The notice's phone field
        // carries the text colour and must be a string Color.parseColor accepts, such as
        // "#000000".
        historyLayout.removeAllViews();
        for (Notice notice : notices) {
            // historyItemView and the three text views are fields reassigned on every pass, so
            // after the loop they point at the last row built.
            historyItemView = layoutInflater.inflate(LayoutIds.history_item, null, false);
            historyDateText = (TextView) historyItemView.findViewById(ResourceIds.history_date);
            historyMessageText = (TextView) historyItemView.findViewById(ResourceIds.history_message);
            responseTextView = (TextView) historyItemView.findViewById(ResourceIds.response_button);
            responseTextView.setOnClickListener(responseClickListener);
            // Only notices that loadHistory marked read show the response button; that mark goes
            // to the latest reply when it is still unanswered.
            if (notice.isRead()) {
                responseTextView.setVisibility(View.VISIBLE);
            } else {
                responseTextView.setVisibility(View.GONE);
            }
            historyDateText.setText(timeFormat.format(notice.getDate()));
            historyMessageText.setText(notice.getTitle());
            historyMessageText.setTextColor(Color.parseColor(notice.getPhone()));
            historyLayout.addView(historyItemView, 0);
        }
    }

    private void loadHistory() {
        // Build order: online request, then the added or scheduled entry with any reservation
        // changes, then sent texts, received replies and stored notifications. showHistory
        // reverses it, so stored notifications end up at the top.
        ArrayList<Notice> notices = new ArrayList<>();
        if (!requestTitle.isEmpty()) {
            Notice requestNotice = new Notice();
            requestNotice.setDate(requestDate);
            requestNotice.setPhone("#000000");
            requestNotice.setNote("partyRequest");
            requestNotice.setTitle(requestTitle);
            notices.add(requestNotice);
        }
        // A party without an ETA is a walk-in and gets a single "added" entry dated when it was
        // added; its title starts as requestTitle and is replaced by the "visit_added" translation
        // when one exists.
        if (party.getEstimatedArrivalTime() == null) {
            Notice notice = new Notice();
            notice.setDate(party.getAddedDate());
            notice.setPhone("#000000");
            notice.setNote("partyWaitlist");
            notice.setTitle(requestTitle);
            String addedString = NoshUtils.getTranslation("visit_added", this);
            if (addedString != null && !addedString.isEmpty()) {
                notice.setTitle(addedString);
            }
            notices.add(notice);
        } else {
            DateFormat dateFormat;
            // Date format choice: an empty plan name or a US or Canada plan always uses
            // MM/dd/yyyy; other plans use MM/dd/yyyy when "date_format" is "MM-dd-YYYY" (the
            // default) and dd/MM/yyyy for any other value. Example: plan "uk plan" with
            // date_format "dd-MM-YYYY" gives dd/MM/yyyy.
            String planName = prefs.getString("plan_name", "");
            if (planName.isEmpty()
                    || planName.equalsIgnoreCase("us")
                    || planName.equalsIgnoreCase("usa")
                    || planName.equalsIgnoreCase("us plan")
                    || planName.equalsIgnoreCase("usa plan")
                    || planName.equalsIgnoreCase("canada")) {
                dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            } else if (prefs.getString("date_format", "MM-dd-YYYY").equalsIgnoreCase("MM-dd-YYYY")) {
                dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            } else {
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            }

            // The scheduled entry shows the party's added date; the translated template's [eta]
            // placeholder takes that same formatted date.
            String defaultEtaString = "Scheduled on " + dateFormat.format(party.getAddedDate());
            String visitScheduledLabel = NoshUtils.getTranslation("visit_scheduled", this);
            String etaString = visitScheduledLabel != null && !visitScheduledLabel.isEmpty()
                    ? visitScheduledLabel.replace("[eta]", dateFormat.format(party.getAddedDate()))
                    : defaultEtaString;

            Notice notice = new Notice();
            notice.setTitle(etaString);
            notice.setDate(party.getAddedDate());
            notice.setNote("partyReservation");
            notice.setPhone("#000000");
            notices.add(notice);

            // Reservation history rows are looked up by party.getCapacity(). The loop starts at
            // index 1, skipping the first row. Each later row's colour field picks the title:
            // "removed", "seated", "return_waitlist", or any other value, which shows an ETA
            // change to the row's end date. Every entry is dated with the row's start date.
            ArrayList<ScheduleEntry> reservationHistory = partyDatabase.getReservationHistory(party.getCapacity());
            for (int i = 1; i < reservationHistory.size(); i++) {
                ScheduleEntry historyEntry = reservationHistory.get(i);
                Notice historyNotice = new Notice();
                if (historyEntry.getColor().equalsIgnoreCase("removed")) {
                    historyNotice.setTitle("Reservation removed");
                } else if (historyEntry.getColor().equalsIgnoreCase("seated")) {
                    historyNotice.setTitle("Party served");
                } else if (historyEntry.getColor().equalsIgnoreCase("return_waitlist")) {
                    historyNotice.setTitle("Added back to waitlist");
                } else {
                    historyNotice.setTitle("ETA changed to " + dateFormat.format(historyEntry.getEndDate()));
                }
                historyNotice.setDate(historyEntry.getStartDate());
                historyNotice.setNote("partyReservation");
                historyNotice.setPhone("#000000");
                notices.add(historyNotice);
            }
        }

        if (!messageJson.isEmpty()) {
            try {
                // A JSON error anywhere is caught below: entries already added stay, the rest of
                // both arrays is skipped, and stored notifications are still appended afterwards.
                JSONObject messages = new JSONObject(messageJson);
                JSONArray sentArray = messages.getJSONArray("SmsSent");
                smsSentCount = sentArray.length();
                // Three or more sent texts reach the limit and fewer clear it, so a refresh that
                // returns fewer sent messages lifts the limit again.
                if (smsSentCount >= 3) {
                    smsLimitReached = true;
                } else {
                    smsLimitReached = false;
                }
                if (sentArray.length() > 0) {
                    for (int i = 0; i < sentArray.length(); i++) {
                        JSONObject sentMessage = sentArray.getJSONObject(i);
                        String text = "Sent text";
                        Date addedDate = new Date(sentMessage.getLong("added_date"));
                        String sentText = NoshUtils.getTranslation("visit_sent_text", this);
                        if (sentText != null && !sentText.isEmpty()) {
                            text = sentText;
                        }
                        Notice notice = new Notice();
                        notice.setDate(addedDate);
                        notice.setPhone("#000000");
                        notice.setNote("CustomSent");
                        notice.setTitle(text);
                        notices.add(notice);
                    }
                }
                JSONArray receivedArray = messages.getJSONArray("SmsReceived");
                if (receivedArray.length() > 0) {
                    for (int i = 0; i < receivedArray.length(); i++) {
                        JSONObject receivedMessageObject = receivedArray.getJSONObject(i);
                        String type = receivedMessageObject.getString("type");
                        // Reply colours: need_a_few_minutes is green, decided_not_to_join is red
                        // and other types keep the amber default. Each title is the translated
                        // label followed by the reply in quotes, for example Coming soon - "5
                        // min".
                        String stringColor = "#e8a50b";
                        Date addedDate = new Date(receivedMessageObject.getLong("added_date"));
                        String receivedMessage = receivedMessageObject.getString("received_message");
                        String notificationText;
                        if (type.equalsIgnoreCase("need_a_few_minutes")) {
                            stringColor = "#01ad3d";
                            String label = "Coming soon";
                            String comingSoon = NoshUtils.getTranslation("visit_coming_soon", this);
                            if (comingSoon != null && !comingSoon.isEmpty()) {
                                label = comingSoon;
                            }
                            notificationText = label + " - \"" + receivedMessage + "\"";
                        } else if (type.equalsIgnoreCase("decided_not_to_join")) {
                            stringColor = "#FF0000";
                            String label = "Not joining";
                            String notJoining = NoshUtils.getTranslation("visit_not_joining", this);
                            if (notJoining != null && !notJoining.isEmpty()) {
                                label = notJoining;
                            }
                            notificationText = label + " - \"" + receivedMessage + "\"";
                        } else {
                            String label = "Text reply";
                            String textReplyLabel = NoshUtils.getTranslation("label_text_reply", this);
                            if (textReplyLabel != null && !textReplyLabel.isEmpty()) {
                                label = textReplyLabel;
                            }
                            notificationText = label + " - \"" + receivedMessage + "\"";
                        }
                        Notice notice = new Notice();
                        notice.setDate(addedDate);
                        notice.setPhone(stringColor);
                        notice.setNote(type);
                        notice.setTitle(notificationText);
                        // Only the latest reply, when it is still unanswered, offers a response
                        if (i == receivedArray.length() - 1 && sentArray.length() < receivedArray.length()) {
                            // Example: two replies and one sent text mark the second reply; two
                            // replies and two sent texts mark none, so no response button appears.
                            notice.setRead(true);
                        }
                        notices.add(notice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each stored notification for the party adds one "sent" entry. Types table_reminder_text
        // and table_reminder_call both read as a call notification; every other type reads as a
        // text notification. A null list adds nothing.
        ArrayList<Notification2> notifications = new NotificationStore(this).getNotifications(party);
        if (notifications != null) {
            for (Notification2 notification : notifications) {
                notification.getAddedDate().getTime();
                String text;
                if (!notification.getType().equalsIgnoreCase("table_reminder_text")
                        && !notification.getType().equalsIgnoreCase("table_reminder_call")) {
                    text = NoshUtils.getTranslation("visit_sent_text_notification", this);
                    if (text == null || text.isEmpty()) {
                        text = "Sent text notification";
                    }
                } else {
                    text = NoshUtils.getTranslation("visit_sent_call_notification", this);
                    if (text == null || text.isEmpty()) {
                        text = "Sent call notification";
                    }
                }
                Notice notice = new Notice();
                notice.setPhone("#000000");
                notice.setDate(notification.getAddedDate());
                notice.setNote("notification");
                notice.setTitle(text);
                notices.add(notice);
            }
        }
        showHistory(notices);
    }

    private void updateNotifyButton() {
        // The condition reads: a walk-in, or a reservation whose ETA is today. Reservations on
        // other days leave the buttons as they are. Within that case the button is enabled when
        // the customer's phone is non-null, non-empty and not the text "null", and removed or
        // seated parties are always disabled with the default label.
        Calendar today = Calendar.getInstance();
        Calendar partyDate = Calendar.getInstance();
        if (party.getEstimatedArrivalTime() != null) {
            partyDate.setTime(party.getEstimatedArrivalTime());
        }
        responseStatus = party.getSmsNotification();
        if (!isReservation || party.getEstimatedArrivalTime() != null
                && partyDate.get(Calendar.DATE) == today.get(Calendar.DATE)
                && partyDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && partyDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (party.getCustomer().getPhoneNumber() != null && party.getCustomer().getPhoneNumber().length() > 0
                    && !party.getCustomer().getPhoneNumber().equalsIgnoreCase("null")) {
                if (party.getNotificationHistory() != null) {
                    // updateSmsCount refreshes smsCount from the history; both branches enable the
                    // button.
                    updateSmsCount();
                    notifyButton.setEnabled(true);
                } else {
                    notifyButton.setEnabled(true);
                }
            } else {
                notifyButton.setText(NoshUtils.getTranslation("edit_party_notify", this));
                notifyButton.setEnabled(false);
            }
            if (party.getStatus().equals("removed") || party.getStatus().equals("seated")) {
                notifyButton.setClickable(false);
                notifyButton.setEnabled(false);
                notifyButton.setText(NoshUtils.getTranslation("edit_party_notify", this));
            }
        }
    }

    private void applyCategoryChange() {
        // Order matters: reset all six buttons, then mark the chosen one, then store the colour on
        // the party and in the database. The server colour request goes out only when partyChanged
        // is set, which the category button handlers do and the call in onCreate does not.
        resetCategoryButtons();
        disableCategoryButton(category);
        party.setColorStatus(category);
        partyDatabase.updateColorStatus(party);
        if (partyChanged) {
            PostRequest colorRequest = buildColorRequest();
            AppLogger.logEvent(appContext, "Color Status API call",
                    "AT:- Change of Party color status [" + colorRequest.getParameters() + "]");
            apiClient.sendRequest(colorRequest);
        }
    }

    /**
     * Validation reads the stored digits, not the formatted field. Empty input counts as valid,
     * because the phone is optional. A number libphonenumber rejects or cannot parse sets
     * invalidPhone, so saveAndExit can offer to save it anyway. A country code outside the
     * configured list returns false with invalidPhone still false.
     */
    private boolean isValidPhone(String enteredText) {
        // invalidPhone is cleared on every call so an earlier failure cannot carry over into
        // saveAndExit.
        invalidPhone = false;
        // Text containing this fixed digit string is accepted without any parsing.
        if (!enteredText.trim().contains("5550100199") && !enteredText.trim().contains("5550100199")) {
            if (enteredText.trim().isEmpty()) {
                return true;
            }
            String countryCode = countryCodeEditText.getText().toString();
            // Example: with one configured code and mainAreaCode "+44", digits "2079460018" become
            // "+442079460018"; with several codes and "49" typed in the country field, they become
            // "+49" followed by the digits. The leading "+" lets parse work with an empty region.
            String finalUserPhone = areaCodeCount <= 1 ? mainAreaCode + enteredText : "+" + countryCode + enteredText;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            try {
                if (!phoneUtil.isValidNumber(phoneUtil.parse(finalUserPhone, ""))) {
                    invalidPhone = true;
                    return false;
                }
                // The country-code list is checked only after the number parses as valid. This
                // failure shows its own alert and leaves invalidPhone false, so saveAndExit offers
                // no save-anyway dialog.
                if (areaCodeCount > 1 && !Arrays.asList(areaCodes).contains(countryCode)) {
                    NoshUtils.showAlert(NoshUtils.getTranslation("add_party_invalid_phone", this),
                            NoshUtils.getTranslation("add_party_enter_valid_country_code", this), this);
                    return false;
                }
                return true;
            } catch (NumberParseException e) {
                Log.i("zkzerror", "error:" + e.toString());
                e.printStackTrace();
                invalidPhone = true;
                return false;
            }
        }
        return true;
    }

    final Date readEtaFromPickers(ListPopup etaPopup, String[] timeOptions, String[] minOptions, String[] ampmOptions) {
        // Reads the ETA popup's four wheels. Each wheel's current index is used on the same option
        // arrays the adapters were built from in showTimePicker, so both places must pass the same
        // arrays in the same order.
        WheelView daysWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.days_wheel);
        WheelView hoursWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.hours_wheel);
        WheelView minutesWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.minutes_wheel);
        WheelView amPmWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.am_pm_wheel);

        int hours = Integer.valueOf(timeOptions[hoursWheel.getCurrentItem()]);
        int minutes = Integer.valueOf(minOptions[minutesWheel.getCurrentItem()]);
        String amPmText = ampmOptions[amPmWheel.getCurrentItem()];
        // 12-hour to 24-hour conversion: 7 PM gives 19, 12 PM stays 12, 12 AM gives 0, and other
        // AM hours are kept.
        if (amPmText.equals("PM") && hours != 12) {
            hours += 12;
        } else if (hours == 12 && amPmText.equals("AM")) {
            hours = 0;
        }
        // Seconds and milliseconds stay those of the current time; only the hour and minute are
        // set.
        Calendar etaTime = Calendar.getInstance();
        etaTime.set(Calendar.HOUR_OF_DAY, hours);
        etaTime.set(Calendar.MINUTE, minutes);

        // A selected day earlier in the calendar than today belongs to next year
        Calendar selectedDay = Calendar.getInstance();
        // add() moves the day as the wheel's labels do. For example, on Dec 30 a wheel index of 3
        // gives Jan 2. Its month 0 is below December's 11, so the check below adds a year and the
        // ETA lands on Jan 2 of next year.
        selectedDay.add(Calendar.DAY_OF_YEAR, daysWheel.getCurrentItem());
        int dayOfMonth = selectedDay.get(Calendar.DAY_OF_MONTH);
        int month = selectedDay.get(Calendar.MONTH);
        if (month < etaTime.get(Calendar.MONTH)
                || month == etaTime.get(Calendar.MONTH) && dayOfMonth < etaTime.get(Calendar.DAY_OF_MONTH)) {
            etaTime.add(Calendar.YEAR, 1);
        }
        // Month and day are set after the year step, so the year decision is made against today's
        // month and day.
        etaTime.set(Calendar.MONTH, month);
        etaTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return etaTime.getTime();
    }

    private void disableCategoryButton(int category) {
        // Category numbers map to buttons: 0 purple, 1 red, 2 yellow, 3 green, 4 orange, 5 blue.
        // The chosen button gets its selected background and is disabled so tapping it again does
        // nothing; any other number leaves all six as resetCategoryButtons left them.
        switch (category) {
            case 0:
                purpleCategoryButton.setEnabled(false);
                purpleCategoryButton.setBackgroundResource(DrawableIds.purple_selected);
                break;
            case 1:
                redCategoryButton.setEnabled(false);
                redCategoryButton.setBackgroundResource(DrawableIds.red_selected);
                break;
            case 2:
                yellowCategoryButton.setEnabled(false);
                yellowCategoryButton.setBackgroundResource(DrawableIds.yellow_selected);
                break;
            case 3:
                greenCategoryButton.setEnabled(false);
                greenCategoryButton.setBackgroundResource(DrawableIds.green_selected);
                break;
            case 4:
                orangeCategoryButton.setEnabled(false);
                orangeCategoryButton.setBackgroundResource(DrawableIds.orange_selected);
                break;
            case 5:
                blueCategoryButton.setEnabled(false);
                blueCategoryButton.setBackgroundResource(DrawableIds.blue_selected);
                break;
        }
    }

    private void reloadRelatedParties() {
        // Other parties of the same customer, excluding this one, at most 20, oldest first. This
        // query filters on getCustomerId, while the first load in onCreate filters on getPk and
        // lists newest first.
        String selection = "C_FK=" + party.getCustomer().getCustomerId() + " and PartyId<>" + party.getEntryId();
        ArrayList list = partyDatabase.getActivePartyList(selection, "ADDEDDATE ASC, NAME COLLATE NOCASE ASC", "20");
        // clear plus addAll keeps the list object the adapter was built with, so
        // notifyDataSetChanged shows the new rows; assigning a new list would leave the adapter on
        // the old one.
        relatedParties.clear();
        relatedParties.addAll(list);
        if (partyAdapter != null) {
            partyAdapter.notifyDataSetChanged();
        }
    }

    private void updateSmsCount() {
        // Callers must check getNotificationHistory() for null first, as updateNotifyButton and
        // onCreate do.
        smsCount = party.getNotificationHistory().size();
    }

    private void requestCustomMessages(String placeId, String partyId) {
        // Only ids above zero are requested; the update_mparty_object_id handler treats negative
        // ids as local ones still waiting for a server id. A non-numeric id makes parseLong throw
        // NumberFormatException.
        if (Long.parseLong(partyId) > 0L) {
            ServerSyncManager serverSyncManager = new ServerSyncManager(this);
            serverSyncManager.setUrl("api/custom_message_details");
            serverSyncManager.setPath("api/custom_message_details?place_id=" + placeId + "&party_id=" + partyId);
            serverSyncManager.sendRequest();
        }
    }

    private void snapshotParty() {
        // Must run once the party is final in onCreate and before hasUnsavedChanges or
        // onBackPressed. The party's counts go into snapshot setters with unrelated names
        // (children into setStatusCode, adultFemales into setMaxWait and so on); hasUnsavedChanges
        // compares the same pairs, so a new field needs an entry in both. A missing customer or
        // phone is stored as an empty string.
        partySnapshot = new WaitlistEntry3();
        partySnapshot.setCustomerName(party.getName());
        partySnapshot.setComments(party.getNotes());
        if (party.getCustomer() != null) {
            if (party.getCustomer().getPhoneNumber() != null) {
                partySnapshot.setPhone(party.getCustomer().getPhoneNumber());
            } else {
                partySnapshot.setPhone("");
            }
        } else {
            partySnapshot.setPhone("");
        }
        partySnapshot.setPriority(party.getColorStatus());
        partySnapshot.setPartySize(party.getSize());
        partySnapshot.setStatusCode(party.getChildren());
        partySnapshot.setMaxWait(party.getAdultFemales());
        partySnapshot.setPosition(party.getAdultMales());
        partySnapshot.setTimeSlot(party.getChildFemales());
        partySnapshot.setTableCount(party.getChildMales());
        partySnapshot.setTotalCount(party.getSeniors());
        partySnapshot.setReservedCount(party.getOldMales());
        partySnapshot.setWaitMinutes(party.getOldFemales());
        partySnapshot.setEstimatedWait(party.getUnknownPersons());
        partySnapshot.setLocation(party.getTable());
        partySnapshot.setLabel(party.getStatus());
    }

    private boolean hasUnsavedChanges() {
        try {
            Boolean hasUnsaved = false;
            // Every field is checked even after a difference is found; the result only says
            // whether any field differs.
            if (!partySnapshot.getCustomerName().equals(party.getName())) {
                hasUnsaved = true;
            }
            if (!partySnapshot.getComments().equals(party.getNotes())) {
                hasUnsaved = true;
            }
            if (party.getCustomer() != null) {
                if (party.getCustomer().getPhoneNumber() != null) {
                    // Phones are compared without parentheses, spaces or dashes and ignoring case,
                    // so "(202) 555-0143" equals "2025550143".
                    if (!partySnapshot.getPhone().replace("(", "").replace(")", "").replace(" ", "").replace("-", "")
                            .equalsIgnoreCase(party.getCustomer().getPhoneNumber().replace("(", "").replace(")", "")
                            .replace(" ", "").replace("-", ""))) {
                        hasUnsaved = true;
                    }
                } else if (!partySnapshot.getPhone().equalsIgnoreCase("")) {
                    hasUnsaved = true;
                }
            } else if (!partySnapshot.getPhone().equalsIgnoreCase("")) {
                hasUnsaved = true;
            }
            if (partySnapshot.getPriority() != party.getColorStatus()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getPartySize() != party.getSize()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getStatusCode() != party.getChildren()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getMaxWait() != party.getAdultFemales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getPosition() != party.getAdultMales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getTimeSlot() != party.getChildFemales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getTableCount() != party.getChildMales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getTotalCount() != party.getSeniors()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getReservedCount() != party.getOldMales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getWaitMinutes() != party.getOldFemales()) {
                hasUnsaved = true;
            }
            if (partySnapshot.getEstimatedWait() != party.getUnknownPersons()) {
                hasUnsaved = true;
            }
            if (!partySnapshot.getLocation().equals(party.getTable())) {
                hasUnsaved = true;
            }
            return hasUnsaved;
        } catch (Exception ex) {
            // Any exception, such as one from a null name, notes or table, counts as a change, so
            // a save is attempted rather than skipped.
            return true;
        }
    }

    private void showReAddState() {
        // Used for seated or removed parties: the check-off button becomes the re-add button,
        // remove is hidden, notify is disabled and then hidden, and the banner title names the
        // waitlist or reservation case.
        checkoffButton.setText(NoshUtils.getTranslation("edit_party_re-add_button", this));
        removeButton.setVisibility(View.GONE);
        notifyButton.setEnabled(false);
        notifyButton.setClickable(false);

        TextView headerTitle = (TextView) findViewById(ResourceIds.re_add_title);
        if (isReservation) {
            headerTitle.setText(NoshUtils.getTranslation("edit_party_re-add_reservation_title", this));
        } else {
            headerTitle.setText(NoshUtils.getTranslation("edit_party_re-add_waitlist_title", this));
        }
        reAddLayout.setVisibility(View.VISIBLE);

        reAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View reAddClick) {
                dirty = true;
                // Re-adding a reservation needs a new ETA: the phone layout opens NotesView with
                // request 19 and re_add set, the tablet layouts open the wheel popup with type
                // "re_add". A seated or removed walk-in returns straight to the waitlist after a
                // confirmation, then the screen finishes. Other statuses do nothing.
                if (isReservation && (party.getStatus().equalsIgnoreCase("seated")
                        || party.getStatus().equalsIgnoreCase("removed"))) {
                    Date currentDate = new Date();
                    // An ETA already in the past is moved to now first, so the picker opens on the
                    // current time.
                    if (party.getEstimatedArrivalTime().before(currentDate)) {
                        party.setEstimatedArrivalTime(new Date());
                    }
                    if (screenType.equalsIgnoreCase("Except10InchTablet")) {
                        Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                        notesViewActivity.putExtra("party", party);
                        notesViewActivity.putExtra("ManageActivityFor", "eta");
                        notesViewActivity.putExtra("re_add", true);
                        startActivityForResult(notesViewActivity, 19);
                    } else {
                        showTimePicker(reAddClick, "re_add");
                    }
                } else if (party.getStatus().equalsIgnoreCase("seated") || party.getStatus().equalsIgnoreCase("removed")) {
                    new AlertDialog.Builder(PartyDetailNew.this)
                            .setTitle(NoshUtils.getTranslation("return_to_waitlist", PartyDetailNew.this))
                            .setMessage(null)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetailNew.this),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    partyDatabase.returnToWaitlist(party);
                                    Intent returnIntent = new Intent();
                                    if (isReservation) {
                                        returnIntent.putExtra("party", party);
                                    }
                                    setResult(RESULT_OK, returnIntent);
                                    NoshUtils.sendDataReceivedBroadcast(PartyDetailNew.this);
                                    finish();
                                }
                            }).setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetailNew.this), null).show();
                }
            }
        });
        notifyButton.setVisibility(View.GONE);
    }

    private void saveNotificationState() {
        // flagOne comes from the "isPremium" preference in onCreate. For premium accounts an
        // unread reply is marked read and partyChanged is set; the notification itself is then
        // issued through partyDatabase.notifyCustomer in every case.
        if (flagOne) {
            if (responseStatus != null && responseStatus.length() > 0 && !party.getNotificationRead()) {
                party.setNotificationRead(true);
                partyChanged = true;
            }
        }
        partyDatabase.notifyCustomer(party);
    }

    private void saveAndFinish() {
        // Removal path. On the tablet layouts a premium account whose unread reply is
        // "decided_not_to_join" first marks it read and sends that change at once, and the remove
        // button's highlight and animation are reset. Pending edits are committed only when
        // needsSave is set, then the party is removed locally, the list is told through the data
        // broadcast and the screen finishes with RESULT_OK.
        if (flagOne && !screenType.equalsIgnoreCase("Except10InchTablet")) {
            if (responseStatus != null && responseStatus.length() > 0
                    && responseStatus.equals("decided_not_to_join") && !party.getNotificationRead()) {
                party.setNotificationRead(true);
                sendChangesIfNeeded();
                removeButton.setBackgroundResource(DrawableIds.remove_highlight);
                removeButton.clearAnimation();
            }
        }
        if (needsSave) {
            commitChanges();
            partyDatabase.setSkipNotification();
        }
        partyDatabase.removeParty(party);
        Intent returnIntent = new Intent();
        if (isReservation) {
            returnIntent.putExtra("party", party);
        }
        setResult(RESULT_OK, returnIntent);
        NoshUtils.sendDataReceivedBroadcast(appContext);
        finish();
    }

    private void saveCheckoffAndFinish() {
        // Check-off path with the same commit rule as saveAndFinish; the party is then seated
        // through seatAndNotify, the data broadcast goes out and the screen closes.
        if (needsSave) {
            commitChanges();
            partyDatabase.setSkipNotification();
        }
        partyDatabase.seatAndNotify(party);
        Intent returnIntent = new Intent();
        if (isReservation) {
            returnIntent.putExtra("party", party);
        }
        setResult(RESULT_OK, returnIntent);
        NoshUtils.sendDataReceivedBroadcast(this);
        finish();
    }

    final void reAddParty() {
        // Expects the new ETA and status "waiting" to be set on the party already, as the request
        // 19 result does. Steps: return the party to the waitlist locally, save resource
        // assignments for Pro accounts, queue an api/v2/editparty request carrying party_id,
        // restore the active buttons, then reset the allocated resources and broadcast the change.
        partyDatabase = new PartyDatabase(appContext);
        partyDatabase.returnToWaitlist(party);
        if (isPro) {
            partyDatabase.saveResourceAssignments(party);
        }
        PostRequest modifyPartyRequest = new PostRequest(appContext, partyDatabase.buildUpdateParams(party, false), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
        List<NameValue> nvpList = modifyPartyRequest.getParameters();
        nvpList.add(new NameValue("party_id", party.getEntryId()));
        modifyPartyRequest.setParameters(nvpList);
        modifyPartyRequest.setObjectId(party.getEntryId());
        modifyPartyRequest.setRestaurantData(true);
        AppLogger.logEvent(appContext, "Edit Party API call While Return",
                "AT:- PartyDetailScreen, when future party moved to reservation [" + modifyPartyRequest.getParameters() + "]");
        new PostRequestStore(appContext).sendRequest(modifyPartyRequest);
        showCheckoffButton();

        // The resource status whose value is 0 is looked up once and applied to every allocated
        // resource, with both the modified and the status-change dates set to now.
        ResourceStatus status = new ResourceStatusStore(appContext).findByStatusValue(0);
        ArrayList<String> resourceIds = party.getResourcesAllocated();
        ResourceRepository repository = new ResourceRepository(appContext);
        for (String resourceId : resourceIds) {
            ResourceItem item = repository.getResourceByResourceId(resourceId);
            item.setStatusId(status.getResourceStatusId());
            item.setPlaceStatus(status);
            item.setModifiedDate(new Date());
            item.setStatusChangeDate(new Date());
            repository.saveOrUpdateResource(item);
        }
        NoshUtils.sendDataReceivedBroadcast(appContext);
    }

    private void commitChanges() {
        // refreshFields always sets partyChanged, so the branch below is taken on every call;
        // sendChangesIfNeeded still decides on its own whether anything is written or sent.
        refreshFields();
        Log.v("kalt", "yes");
        // Only send an update if changes were made
        if (partyChanged) {
            Log.v("kalt", "yes1");
            sendChangesIfNeeded();
            partyChanged = false;
        }
    }

    private void populateFields() {
        // Fills the editable views from the party. refreshFields calls it at its end, so values
        // the user typed are shown back in their stored form.
        if (party.getName() != null && party.getName().length() > 0) {
            nameEditText.setText(party.getName());
            if (screenType.equalsIgnoreCase("Except10InchTablet")) {
                nameTextView.setText(party.getName());
            }
        } else {
            nameEditText.setText("");
            if (screenType.equalsIgnoreCase("Except10InchTablet")) {
                nameTextView.setText(StringIds.no_name);
            }
        }
        if (party.getCustomer() != null) {
            if (party.getCustomer().getPhoneNumber() != null) {
                String userPhone = party.getCustomer().getPhoneNumber();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
                try {
                    // A blank stored country code is treated as "1" for parsing, while the visible
                    // country field still shows the stored value.
                    String countryCode = party.getCustomer().getCountryCode();
                    if (countryCode.trim().isEmpty()) {
                        countryCode = "1";
                    }
                    if (areaCodeCount > 1) {
                        countryCodeEditText.setVisibility(View.VISIBLE);
                        countryCodeEditText.setText(party.getCustomer().getCountryCode());
                        if (!userPhone.isEmpty()) {
                            userPhone = "+" + countryCode + userPhone;
                            userPhone = phoneUtil.format(phoneUtil.parse(userPhone, ""),
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        }
                    } else {
                        countryCodeEditText.setVisibility(View.GONE);
                        if (!userPhone.isEmpty()) {
                            // Example: code "1" and digits "2025550143" format nationally as
                            // "(202) 555-0143" and the stripping below returns "2025550143", which
                            // the US typing watcher formats again as it is set. Code "44" and
                            // "2079460018" format as "+44 20 7946 0018" and lose the "+44 "
                            // prefix.
                            userPhone = "+" + countryCode + userPhone;
                            Phonenumber.PhoneNumber number = phoneUtil.parse(userPhone, "");
                            if (countryCode.equalsIgnoreCase("1")) {
                                userPhone = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim();
                            } else {
                                userPhone = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim();
                            }
                        }
                    }
                    userPhone = userPhone.replace("+" + countryCode + " ", "");
                    if (countryCode.equalsIgnoreCase("1")) {
                        userPhone = userPhone.replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
                    }
                } catch (Exception e) {
                    // On a parse failure the formatting and stripping steps are skipped, and the
                    // field shows userPhone as it stood when the exception was thrown.
                    e.printStackTrace();
                }
                // onBackPressed disables the phone field before saving, so the stored value is not
                // written back into it, and reformatted by the watchers, during the save.
                if (phoneEditText.isEnabled()) {
                    phoneEditText.setText(userPhone);
                }
            }
            if (screenType.equals("Except10InchTablet")) {
                if (party.getNotes() != null && party.getNotes().length() > 0) {
                    notesEditText.setText(party.getNotes());
                } else {
                    notesEditText.setText("");
                }
            }
            if (party != null && party.getStatus().equals("waiting")) {
                updateNotifyButton();
            }
        }
    }

    private void goBack() {
        super.onBackPressed();
    }

    final void refreshFields() {
        // Copies the editable views into the party and its customer, saves the customer, then
        // re-renders through populateFields. It runs from the notify and check-off handlers,
        // onBackPressed, removal, the phone field losing focus and the notes Done key.
        String phone = phoneEditText.getText().toString();
        String name = nameEditText.getText().toString().trim();
        String notes;
        // Notes source by layout: the phone notes field for "Except10InchTablet", the tablet notes
        // plus the picked table for the two tablet types, and empty text for any other value.
        if (screenType.equals("Except10InchTablet")) {
            notes = notesEditText.getText().toString().trim();
        } else if (!screenType.equals("10InchTablet") && !screenType.equals("7InchTablet")) {
            notes = "";
        } else {
            notes = tabletNotesEditText.getText().toString().trim();
            party.setTable(selectedTable);
        }
        Customer customer = party.getCustomer();
        boolean hasPhone;
        if (!phone.trim().isEmpty()) {
            // Only digits are stored: "(202) 555-0143" becomes "2025550143". Empty input stores an
            // empty string.
            customer.setPhoneNumber(phone.replaceAll("[^\\d]", ""));
            hasPhone = true;
        } else {
            customer.setPhoneNumber("");
            hasPhone = false;
        }
        // With one configured code the customer gets mainAreaCode without its "+", so the country
        // code is never empty in that case.
        if (areaCodeCount > 1) {
            customer.setCountryCode(countryCodeEditText.getText().toString());
        } else {
            customer.setCountryCode(mainAreaCode.replace("+", ""));
        }
        // The customer keeps a name only when some contact value exists. With one configured code
        // the country code is always set, so this is true; with several codes, an empty phone, an
        // empty country field and no email clear the name, phone and email.
        boolean hasContact = hasPhone
                || customer.getPhoneNumber() != null && !customer.getPhoneNumber().equalsIgnoreCase("null") && customer.getPhoneNumber().length() > 0
                || customer.getCountryCode() != null && !customer.getCountryCode().equalsIgnoreCase("null") && customer.getCountryCode().length() > 0
                || customer.getEmail() != null && !customer.getEmail().equalsIgnoreCase("null") && customer.getEmail().length() > 0;
        if (!hasContact) {
            customer.setName("");
            customer.setPhoneNumber("");
            customer.setEmail("");
        } else {
            customer.setName(name);
        }
        CustomerDao customerStore = new CustomerDao(this);
        // update returning false means no row was changed, and the customer is then inserted with
        // save.
        if (!customerStore.update(customer)) {
            customerStore.save(customer);
        }
        party.setName(name);
        party.setNotes(notes);
        party.setCustomer(customer);
        // Counts come from the PartyCountActivity counter fields. Each slot goes into the party
        // field that snapshotParty and hasUnsavedChanges use for it, and grandTotal becomes the
        // party size.
        party.setAdultFemales(slot5Count);
        party.setAdultMales(slot2Count);
        party.setChildFemales(slot6Count);
        party.setChildMales(slot3Count);
        party.setSeniors(seniorTotal);
        party.setOldMales(slot1Count);
        party.setOldFemales(slot4Count);
        party.setAdults(adultTotal);
        party.setChildren(childTotal);
        party.setUnknownPersons(slot7Count);
        party.setSizeAllocationStack(pickHistory);
        party.setSize(grandTotal);
        // Notes are set a second time here from the layout's notes field, and the phone layout
        // also takes the typed table number.
        if (screenType.equalsIgnoreCase("Except10InchTablet")) {
            party.setTable(tableNumberEditText.getText().toString().trim());
            party.setNotes(notesEditText.getText().toString().trim());
        } else {
            party.setNotes(tabletNotesEditText.getText().toString().trim());
        }
        partyChanged = true;
        populateFields();
    }

    private void resetCategoryButtons() {
        // Restores all six buttons to their normal background and enabled state, which
        // disableCategoryButton relies on before marking one.
        purpleCategoryButton.setBackgroundResource(DrawableIds.purple_normal);
        redCategoryButton.setBackgroundResource(DrawableIds.red_normal);
        yellowCategoryButton.setBackgroundResource(DrawableIds.yellow_normal);
        greenCategoryButton.setBackgroundResource(DrawableIds.green_normal);
        orangeCategoryButton.setBackgroundResource(DrawableIds.orange_normal);
        blueCategoryButton.setBackgroundResource(DrawableIds.blue_normal);
        purpleCategoryButton.setEnabled(true);
        redCategoryButton.setEnabled(true);
        yellowCategoryButton.setEnabled(true);
        greenCategoryButton.setEnabled(true);
        orangeCategoryButton.setEnabled(true);
        blueCategoryButton.setEnabled(true);
    }

    private void showTimePicker(View button, String type) {
        // Opens the four-wheel ETA popup preset to the party's current ETA, which must be
        // non-null. The Done label is handled by ReservationClickListener with the given type,
        // "re_add" or "update_time"; the grey background set here is restored when the popup is
        // dismissed.
        final ListPopup etaPopup = ListPopup.create(appContext, LayoutIds.eta_picker_popup, 0, "");
        scrollView.setBackgroundColor(Color.parseColor("#D9D9D9"));
        String[] timeOptions = appContext.getResources().getStringArray(ArrayRes.hour_options);
        String[] minOptions = appContext.getResources().getStringArray(ArrayRes.minute_options);
        String[] ampmOptions = appContext.getResources().getStringArray(ArrayRes.am_pm_options);
        Locale locale = Locale.US;
        Calendar tempCalendar = Calendar.getInstance(locale);

        WheelView daysWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.days_wheel);
        WheelView hoursWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.hours_wheel);
        WheelView minutesWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.minutes_wheel);
        WheelView amPmWheel = (WheelView) etaPopup.contentView.findViewById(ResourceIds.am_pm_wheel);

        daysWheel.setViewAdapter(new DayWheelAdapter(appContext, tempCalendar));
        hoursWheel.setViewAdapter(new ChoiceWheelAdapter(appContext, timeOptions, timeOptions[0]));
        minutesWheel.setViewAdapter(new ChoiceWheelAdapter(appContext, minOptions, minOptions[0]));
        amPmWheel.setViewAdapter(new ChoiceWheelAdapter(appContext, ampmOptions, ampmOptions[0]));
        etaPopup.configure(NoshUtils.getTranslation("waitlist_eta_section_header", appContext), 0, 220, false);

        Date reservation = party.getEstimatedArrivalTime();
        Calendar reservationCalendar = Calendar.getInstance();
        reservationCalendar.setTime(party.getEstimatedArrivalTime());
        int reservationMonth = reservationCalendar.get(Calendar.MONTH);
        int reservationDate = reservationCalendar.get(Calendar.DAY_OF_MONTH);
        String reservationDay = NoshUtils.monthName(reservationMonth) + " " + reservationDate;

        // The hour is taken in 12-hour form ("hh", 01 to 12) and matched to the hour options by
        // integer value, and amPm comes from "aa". Example: an ETA at 7:20 PM gives hour 7, minute
        // 20 and "PM".
        int hour = Integer.parseInt(new SimpleDateFormat("hh", locale).format(reservation));
        int minutes = reservationCalendar.get(Calendar.MINUTE);
        String amPm = new SimpleDateFormat("aa", locale).format(reservation);

        for (int i = 0; i < timeOptions.length; i++) {
            if (hour == Integer.valueOf(timeOptions[i]).intValue()) {
                hoursWheel.setCurrentItem(i);
                break;
            }
        }
        // The minute wheel gets the option at or just below the ETA's minute. For example, with
        // options 00, 15, 30 and 45, minute 20 stops at 30 and selects 15. A minute above the last
        // option selects the last item.
        for (int i = 0; i < minOptions.length; i++) {
            if (minutes > Integer.valueOf(minOptions[minOptions.length - 1]).intValue()) {
                minutesWheel.setCurrentItem(minOptions.length - 1);
                break;
            }
            if (minutes == Integer.valueOf(minOptions[i]).intValue()) {
                minutesWheel.setCurrentItem(i);
                break;
            }
            if (minutes < Integer.valueOf(minOptions[i]).intValue()) {
                minutesWheel.setCurrentItem(i - 1);
                break;
            }
        }
        for (int i = 0; i < ampmOptions.length; i++) {
            if (amPm.equalsIgnoreCase(ampmOptions[i])) {
                amPmWheel.setCurrentItem(i);
                break;
            }
        }
        // The day wheel is matched by text: each of the next 365 days is formatted as "MMM d" in
        // Locale.US and compared, ignoring case, with reservationDay built from
        // NoshUtils.monthName. If no day matches, the wheel keeps its starting item.
        DateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
        for (int i = 0; i < 365; i++) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.DAY_OF_YEAR, i);
            if (formatter.format(next.getTime()).equalsIgnoreCase(reservationDay)) {
                daysWheel.setCurrentItem(i);
                break;
            }
        }

        etaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                etaPopup.release();
            }
        });

        TextView etaDone = (TextView) etaPopup.contentView.findViewById(ResourceIds.popup_done);
        if (etaDone != null) {
            etaDone.setVisibility(View.VISIBLE);
            etaDone.setOnClickListener(new ReservationClickListener(this, timeOptions, hoursWheel,
                    etaPopup, minOptions, ampmOptions, type));
        }
        etaPopup.show(button);
        try {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showQuickNotesPicker(View button) {
        // Lists every stored quick note with those already present in the tablet notes
        // preselected. The notes text separates entries with tabs, and only entries equal to a
        // stored note count as selected.
        NoteDatabase noteDatabase = new NoteDatabase(this);
        final ArrayList<String> allNotes = new ArrayList<>();
        for (PlaceNote placeNote : noteDatabase.getNotes("NOTE COLLATE NOCASE ASC")) {
            allNotes.add(placeNote.getNote());
        }
        String noteString = tabletNotesEditText.getText().toString();
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        ArrayList<String> currentNotes = new ArrayList<>(Arrays.asList(noteString.split("\\t")));
        for (int i = 0; i < allNotes.size(); i++) {
            if (currentNotes.contains(allNotes.get(i))) {
                selectedPositions.add(Integer.valueOf(i));
            }
        }

        OptionListAdapter adapter = new OptionListAdapter(this, allNotes, selectedPositions, "add_party_notes");
        final ListPopup popup = ListPopup.create(this, LayoutIds.list_popup, 0, "down_arrow");
        popup.listView.setAdapter(adapter);
        popup.configure(NoshUtils.getTranslation("quick_notes", this), 310, 0, false);
        TextView quickNotesDone = (TextView) popup.contentView.findViewById(ResourceIds.popup_done);
        if (quickNotesDone != null) {
            quickNotesDone.setVisibility(View.VISIBLE);
            quickNotesDone.setText(NoshUtils.getTranslation("action_done", this));
        }
        popup.show(button);
        if (partyAdapter != null) {
            partyAdapter.notifyDataSetChanged();
        }
        scrollView.setBackgroundColor(Color.parseColor("#D9D9D9"));
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempNote = allNotes.get(position);
                ImageView check = (ImageView) view.findViewById(ResourceIds.check_image);
                // A tap toggles the note in selectedQuickNotes and its check mark, then edits the
                // notes text to match.
                if (selectedQuickNotes.contains(tempNote)) {
                    check.setVisibility(View.INVISIBLE);
                    selectedQuickNotes.remove(tempNote);
                } else {
                    check.setVisibility(View.VISIBLE);
                    selectedQuickNotes.add(tempNote);
                }
                dirty = true;
                String currentNote = tabletNotesEditText.getText().toString();
                String finalNote;
                // Text edit rules: removal drops "\t" plus the note when present, else the bare
                // note; adding appends with a tab, or without one when the text is empty; a
                // leading tab is then stripped. Example: "A\tB" minus "A" gives "\tB", then "B";
                // "B" plus "C" gives "B\tC".
                if (currentNote.contains(tempNote)) {
                    if (currentNote.contains("\t" + tempNote)) {
                        finalNote = currentNote.replace("\t" + tempNote, "");
                    } else {
                        finalNote = currentNote.replace(tempNote, "");
                    }
                } else if (currentNote.length() > 0) {
                    finalNote = currentNote + "\t" + tempNote;
                } else {
                    finalNote = currentNote + tempNote;
                }
                if (finalNote.indexOf("\t") == 0) {
                    finalNote = finalNote.replaceFirst("\t", "");
                }
                tabletNotesEditText.setText(finalNote);
                tabletNotesEditText.setSelection(tabletNotesEditText.getText().length());
            }
        });
        if (quickNotesDone != null) {
            quickNotesDone.setVisibility(View.VISIBLE);
            quickNotesDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (scrollView != null) {
                    scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                if (partyAdapter != null) {
                    partyAdapter.notifyDataSetChanged();
                }
                popup.release();
            }
        });
        // When the first preselected note lies past the fourth row, the list scrolls so three rows
        // show above it.
        if (selectedPositions.size() > 0) {
            try {
                int position = selectedPositions.get(0);
                if (position > 3) {
                    popup.listView.setSelection(position - 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Opening the picker alone marks the screen as needing a save.
        needsSave = true;
    }

    private void showQuotedWaitPicker(View anchorView) {
        if (partyAdapter != null) {
            partyAdapter.notifyDataSetChanged();
        }
        scrollView.setBackgroundColor(Color.parseColor("#D9D9D9"));
        // The quoted wait is turned into "h:mm" to find its option: 75 minutes gives "1:15" and 5
        // gives "0:05". When no option matches, indexOf gives -1.
        int waitTime = party.getEstimatedWait();
        int waitHours = waitTime / 60;
        int waitMins = waitTime % 60;
        String waitTimeString = waitHours + ":" + (waitMins < 10 ? "0" + waitMins : String.valueOf(waitMins));
        final ArrayList<String> timeOptions = new ArrayList<>();
        NoshUtils.fillTimeOptions(timeOptions);
        int selectedIndex = timeOptions.indexOf(waitTimeString);
        OptionListAdapter adapter = new OptionListAdapter(appContext, timeOptions, selectedIndex, "");
        final ListPopup popup = ListPopup.create(appContext, LayoutIds.list_popup, 0, "");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The popup's height is two fifths of the screen height in pixels.
        popup.configure(NoshUtils.getTranslation("quoted_time", appContext), 250, height * 2 / 5, false);
        popup.listView.setAdapter(adapter);
        popup.show(anchorView);
        try {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen option is converted back to minutes, stored on the party and shown
                // with the translated unit; partyChanged makes the next commit send it.
                int newQuoted = NoshUtils.minutesFromTimeString(timeOptions.get(position));
                dirty = true;
                party.setEstimatedWait(newQuoted);
                String unit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", PartyDetailNew.this);
                etaTextView.setText(newQuoted + " " + (unit == null || unit.isEmpty() ? "minutes" : unit));
                partyChanged = true;
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (scrollView != null) {
                    scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                if (partyAdapter != null) {
                    partyAdapter.notifyDataSetChanged();
                }
                popup.release();
            }
        });
    }

    private void showSortOptions(View button) {
        // Grid versus floor: the stored "is_grid_view_enabled" choice is used only for platinum
        // accounts with spatial view enabled; every other account gets the grid.
        boolean showGrid = prefs.getBoolean("is_grid_view_enabled", true);
        if (prefs.getBoolean("is_platinum", false) ? !prefs.getBoolean("is_spatial_view_enabled", false) : true) {
            showGrid = true;
        }
        // Full view opens when assignment_selection is "full_view", or when it is not "pop_up" and
        // direct_grid_floor_move is not "no". Example: the defaults "last_used" and "no" give the
        // popup.
        boolean openFullView = prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                || !prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("pop_up")
                && !prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("no");
        // A "temp_open" marker with full view is consumed: the preference is reset to "no" and
        // this one time the popup is shown instead.
        if (prefs.getString("assignment_selection", "last_used").equalsIgnoreCase("full_view")
                && prefs.getString("direct_grid_floor_move", "no").equalsIgnoreCase("temp_open")) {
            prefs.edit().putString("direct_grid_floor_move", "no").apply();
            openFullView = false;
        }
        if (openFullView) {
            // Full view passes the allocated ids joined by commas, skipping null or empty ones,
            // and its result returns as request 102.
            StringBuilder builder = new StringBuilder();
            for (String resourceId : (ArrayList<String>) party.getResourcesAllocated()) {
                if (resourceId != null && !resourceId.isEmpty()) {
                    if (!builder.toString().isEmpty()) {
                        builder.append(",");
                    }
                    builder.append(resourceId);
                }
            }
            Intent intent = new Intent(appContext, ManageResourceNew.class);
            intent.putExtra("selectorMode", 3);
            intent.putExtra("selectorResource", builder.toString());
            intent.putExtra("selectorParty", party);
            if (showGrid) {
                intent.putExtra("selectorGridOrFloor", 1);
            } else {
                intent.putExtra("selectorGridOrFloor", 2);
            }
            startActivityForResult(intent, 102);
            return;
        }

        // options, sortOptions and sortHeader are parallel lists: index i holds the label, key and
        // header of the same sort. The two section sorts are added only when a default layout id
        // above zero is stored.
        ArrayList<String> options = new ArrayList<>();
        ArrayList<String> sortOptions = new ArrayList<>();
        ArrayList<String> sortHeader = new ArrayList<>();
        options.add(NoshUtils.getTranslation("sort_abc", appContext));
        sortOptions.add("abc");
        sortHeader.add(NoshUtils.getTranslation("sort_abc", appContext));
        options.add(NoshUtils.getTranslation("sort_time", appContext));
        sortOptions.add("time");
        sortHeader.add(NoshUtils.getTranslation("sort_time", appContext));
        options.add(NoshUtils.getTranslation("sort_size_abc", appContext));
        sortOptions.add("sizeabc");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_size", appContext));
        options.add(NoshUtils.getTranslation("sort_size_time", appContext));
        sortOptions.add("sizetime");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_size", appContext));
        options.add(NoshUtils.getTranslation("sort_status_abc", appContext));
        sortOptions.add("statusabc");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_status", appContext));
        options.add(NoshUtils.getTranslation("sort_status_time", appContext));
        sortOptions.add("statustime");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_status", appContext));
        if (prefs.getLong("default_layout", 0L) > 0L) {
            options.add(NoshUtils.getTranslation("sort_section_abc", appContext));
            sortOptions.add("groupabc");
            sortHeader.add(NoshUtils.getTranslation("edit_layout_section", appContext));
            options.add(NoshUtils.getTranslation("sort_section_time", appContext));
            sortOptions.add("grouptime");
            sortHeader.add(NoshUtils.getTranslation("edit_layout_section", appContext));
        }

        final WaitlistSortDialog sortDialog = new WaitlistSortDialog(appContext, button, party,
                prefs.getLong("default_layout", 0L), options, sortOptions, sortHeader,
                "full_sort_list", "", new BaseListener() {
            @Override
            public void onItemUpdated(ArrayList list, String listType, String action) {
                super.onItemUpdated(list, listType, action);
                // On "done" the returned ids are resolved to resources and back, dropping
                // resources with an empty id, then stored on the party and shown by name. On
                // "dismiss" only the background and the related list are restored.
                if (listType.equalsIgnoreCase("done")) {
                    ArrayList<ResourceItem> items = new ArrayList<>();
                    ResourceRepository repository = new ResourceRepository(appContext);
                    for (int i = 0; i < list.size(); i++) {
                        items.add(repository.getResourceByResourceId((String) list.get(i)));
                    }
                    dirty = true;
                    ArrayList<String> resourceIds = new ArrayList<>();
                    for (ResourceItem item : items) {
                        if (!item.getResourceId().isEmpty()) {
                            resourceIds.add(item.getResourceId());
                        }
                    }
                    party.setResourcesAllocated(resourceIds);
                    showResources(resourceIds);
                }
                if (listType.equalsIgnoreCase("dismiss")) {
                    if (scrollView != null) {
                        scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    if (partyAdapter != null) {
                        partyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        sortDialog.show(550, NoshUtils.getTranslation("notify_close_button", appContext),
                NoshUtils.getTranslation("action_done", appContext));

        // The toggle closes the popup and opens the full view in the current grid or floor mode;
        // its label falls back to "Grid" or "Floor" when the translation is empty.
        TextView toggleButton = (TextView) sortDialog.dialog.contentView.findViewById(ResourceIds.toggle_view_button);
        if (toggleButton != null) {
            String titleText;
            if (showGrid) {
                titleText = NoshUtils.getTranslation("resource_toggle_grid", appContext);
                if (titleText.isEmpty()) {
                    titleText = "Grid";
                }
            } else {
                titleText = NoshUtils.getTranslation("navigation_floor", appContext);
                if (titleText.isEmpty()) {
                    titleText = "Floor";
                }
            }
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setText(titleText);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor("#0099CC"));
            drawable.setStroke(2, Color.parseColor("#0099CC"));
            drawable.setCornerRadius(5.0F);
            toggleButton.setBackground(drawable);
            toggleButton.setPadding(10, 3, 10, 3);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
            final boolean gridSelected = showGrid;
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    sortDialog.dialog.dismiss();
                    StringBuilder builder = new StringBuilder();
                    for (String resourceId : (ArrayList<String>) party.getResourcesAllocated()) {
                        if (resourceId != null && !resourceId.isEmpty()) {
                            if (!builder.toString().isEmpty()) {
                                builder.append(",");
                            }
                            builder.append(resourceId);
                        }
                    }
                    Intent intent = new Intent(appContext, ManageResourceNew.class);
                    intent.putExtra("selectorMode", 3);
                    intent.putExtra("selectorResource", builder.toString());
                    intent.putExtra("selectorParty", party);
                    if (gridSelected) {
                        intent.putExtra("selectorGridOrFloor", 1);
                    } else {
                        intent.putExtra("selectorGridOrFloor", 2);
                    }
                    startActivityForResult(intent, 102);
                }
            });
        }
    }

    private void showReservationSort(View button) {
        // Sort popup used for reservations due after today: three sorts, no layout id, the
        // "reservation_list" type and the same done and dismiss handling as showSortOptions.
        ArrayList<String> options = new ArrayList<>();
        ArrayList<String> sortOptions = new ArrayList<>();
        ArrayList<String> sortHeader = new ArrayList<>();
        options.add(NoshUtils.getTranslation("sort_abc", appContext));
        sortOptions.add("abc");
        sortHeader.add(NoshUtils.getTranslation("sort_abc", appContext));
        options.add(NoshUtils.getTranslation("waitlist_header_size", appContext));
        sortOptions.add("size");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_size", appContext));
        options.add(NoshUtils.getTranslation("waitlist_header_status", appContext));
        sortOptions.add("status");
        sortHeader.add(NoshUtils.getTranslation("waitlist_header_status", appContext));

        new WaitlistSortDialog(appContext, button, party, 0L, options, sortOptions, sortHeader,
                "reservation_list", "", new BaseListener() {
            @Override
            public void onItemUpdated(ArrayList list, String listType, String action) {
                super.onItemUpdated(list, listType, action);
                if (listType.equalsIgnoreCase("done")) {
                    dirty = true;
                    ArrayList<ResourceItem> items = new ArrayList<>();
                    ResourceRepository repository = new ResourceRepository(appContext);
                    for (int i = 0; i < list.size(); i++) {
                        items.add(repository.getResourceByResourceId((String) list.get(i)));
                    }
                    dirty = true;
                    ArrayList<String> resourceIds = new ArrayList<>();
                    for (ResourceItem item : items) {
                        if (!item.getResourceId().isEmpty()) {
                            resourceIds.add(item.getResourceId());
                        }
                    }
                    party.setResourcesAllocated(resourceIds);
                    showResources(resourceIds);
                }
                if (listType.equalsIgnoreCase("dismiss")) {
                    if (scrollView != null) {
                        scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    if (partyAdapter != null) {
                        partyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).show(550, NoshUtils.getTranslation("notify_close_button", appContext),
                NoshUtils.getTranslation("action_done", appContext));
    }

    private void refreshPartyViews() {
        // Re-renders the screen after the broadcast receiver copies server values into the party:
        // counters, the table text, notes, the walk-in wait label and the category buttons.
        if (sizeEnabled) {
            setupCounter(this, 6, party);
        }
        // Plain table numbers show in the label on the tablet layouts and in the text field on the
        // phone layout; Pro accounts with resource management are skipped because showResources
        // sets their names.
        if (!isPro && !resourceManagementEnabled && !screenType.equalsIgnoreCase("Except10InchTablet")) {
            tableNumberTextView.setText(selectedTable);
        } else if (!isPro && !resourceManagementEnabled) {
            tableNumberEditText.setText(selectedTable);
        }
        if (party != null) {
            if (tabletNotesEditText != null) {
                tabletNotesEditText.setText(party.getNotes());
            }
            if (notesEditText != null) {
                notesEditText.setText(party.getNotes());
            }
            if (!isReservation) {
                String unit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
                etaTextView.setText(party.getEstimatedWait() + " " + (unit == null || unit.isEmpty() ? "minutes" : unit));
            }
            resetCategoryButtons();
            disableCategoryButton(party.getColorStatus());
        }
    }

    private void bindViews() {
        // Pairs views with translation keys and hands them to NoshUtils.applyLanguageToViews. The
        // two layouts hold different views, so each branch lists only its own; prefs must be
        // loaded before this runs, as onCreate does.
        ArrayList<FormField> fields = new ArrayList<>();
        removeButton = (Button) findViewById(ResourceIds.remove_button);
        fields.add(new FormField(removeButton, "edit_party_remove"));
        notifyButton = (Button) findViewById(ResourceIds.notify_button);
        fields.add(new FormField(notifyButton, "edit_party_notify"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.visits_label), "edit_party_visits"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.avg_wait_label), "edit_party_avg_wait"));
        if (!screenType.equals("Except10InchTablet")) {
            fields.add(new FormField((TextView) findViewById(ResourceIds.party_size_label), "edit_party_party_size"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.quoted_label), "waitlist_header_quoted"));
            String assignmentText = getAssignmentLabel();
            TextView sizeLabel = (TextView) findViewById(ResourceIds.size_label);
            if (sizeLabel != null) {
                // A stored "groups_measured_text" replaces the translated size label.
                sizeLabel.setText(prefs.getString("groups_measured_text",
                        NoshUtils.getTranslation("waitlist_header_size", appContext)));
            }
            fields.add(new FormField((EditText) findViewById(ResourceIds.name_edit), "edit_party_name"));
            fields.add(new FormField((EditText) findViewById(ResourceIds.phone_edit), "edit_party_phone"));
            fields.add(new FormField((EditText) findViewById(ResourceIds.tablet_notes_edit), "edit_party_notes"));
            if (tableNumberTextView != null) {
                tableNumberTextView.setHint(assignmentText);
            }
            fields.add(new FormField((TextView) findViewById(ResourceIds.eta_footer_label), "edit_party_footer_eta"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.added_footer_label), "edit_party_footer_added"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.waiting_footer_label), "edit_party_footer_waiting"));
            TextView sizeFooterLabel = (TextView) findViewById(ResourceIds.size_footer_label);
            if (sizeFooterLabel != null) {
                sizeFooterLabel.setText(prefs.getString("groups_measured_text",
                        NoshUtils.getTranslation("edit_party_footer_size", appContext)));
            }
            fields.add(new FormField((TextView) findViewById(ResourceIds.customer_info_label), "label_customer_information"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.current_visit_label), "header_current_visit"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.waited_label), "party_detail_waited"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.actions_label), "party_detail_actions"));
        } else {
            fields.add(new FormField((TextView) findViewById(ResourceIds.eta_footer_label), "edit_party_footer_eta"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.added_footer_label), "edit_party_footer_added"));
            fields.add(new FormField((TextView) findViewById(ResourceIds.waiting_footer_label), "edit_party_footer_waiting"));
            TextView sizeFooterLabel = (TextView) findViewById(ResourceIds.size_footer_label);
            if (sizeFooterLabel != null) {
                sizeFooterLabel.setText(prefs.getString("groups_measured_text",
                        NoshUtils.getTranslation("edit_party_footer_size", appContext)));
            }
            fields.add(new FormField((EditText) findViewById(ResourceIds.name_edit), "edit_party_name"));
            fields.add(new FormField((EditText) findViewById(ResourceIds.phone_edit), "edit_party_phone"));
            fields.add(new FormField((EditText) findViewById(ResourceIds.notes_edit), "edit_party_notes"));
            String assignmentText = getAssignmentLabel();
            if (tableNumberEditText != null) {
                tableNumberEditText.setHint(assignmentText);
            }
            TextView sizeLabel = (TextView) findViewById(ResourceIds.size_label);
            if (sizeLabel != null) {
                sizeLabel.setText(prefs.getString("groups_measured_text",
                        NoshUtils.getTranslation("waitlist_header_size", appContext)));
            }
        }
        NoshUtils.applyLanguageToViews(fields, this);
    }

    private String getAssignmentLabel() {
        // The "label_assignment" preference picks the assignment label: "Assignments" (default),
        // "Tables" and "Staff" use translations, "custom" uses the text in
        // "label_custom_assignment", and any other value gives an empty string.
        if (prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Assignments")) {
            return NoshUtils.getTranslation("waitlist_header_assign", appContext);
        } else if (prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Tables")) {
            return NoshUtils.getTranslation("tables_option", appContext);
        } else if (prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("Staff")) {
            return NoshUtils.getTranslation("staff_option", appContext);
        } else if (prefs.getString("label_assignment", "Assignments").equalsIgnoreCase("custom")) {
            return prefs.getString("label_custom_assignment", "Assignments");
        }
        return "";
    }

    private PostRequest buildColorRequest() {
        // Colour-only update for api/updatepartycolor, created in the preparing state and tied to
        // the party's entry id.
        PostRequest request = new PostRequest(this, partyDatabase.buildColorStatusParams(party), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatepartycolor");
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    private PostRequest buildEditRequest() {
        // Full party update for api/v2/editparty. party_id is appended to the parameters from
        // buildUpdateParams before the request is tied to the party's entry id.
        PostRequest request = new PostRequest(this, partyDatabase.buildUpdateParams(party, false), false,
                PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/v2/editparty");
        List<NameValue> nvpList = request.getParameters();
        nvpList.add(new NameValue("party_id", party.getEntryId()));
        request.setParameters(nvpList);
        request.setObjectId(party.getEntryId());
        request.setRestaurantData(true);
        return request;
    }

    private void showResources(ArrayList<String> resourceIds) {
        ResourceRepository repository = new ResourceRepository(appContext);
        // Resource names are joined with ", " into whichever assignment view the layout has.
        // Example: two ids named "T1" and "T2" show "T1, T2". A null or empty list leaves the
        // current text.
        if (resourceIds != null && resourceIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String resourceId : resourceIds) {
                String resourceName = repository.getResourceNameByResourceId(resourceId);
                if (i == 0) {
                    builder.append(resourceName);
                } else {
                    builder.append(", ");
                    builder.append(resourceName);
                }
                i++;
            }
            String resourceNames = builder.toString();
            if (tableNumberTextView != null) {
                tableNumberTextView.setText(resourceNames);
            }
            if (tableNumberEditText != null) {
                tableNumberEditText.setText(resourceNames);
            }
        }
    }

    private void sendChangesIfNeeded() {
        Log.v("kalt", "yes2");
        // Writes and sends only when a field differs from the snapshot or dirty is set. The
        // modified date is stamped first, so the local row and the edit request carry the same
        // time; resource assignments are saved only for Pro accounts with resource management.
        if (hasUnsavedChanges() || dirty) {
            party.setModifiedDate(new Date());
            partyDatabase.updatePartyDetails(party);
            Log.v("kalt", "yes3");
            if (isPro && resourceManagementEnabled) {
                partyDatabase.saveResourceAssignments(party);
            }
            PostRequest editPartyRequest = buildEditRequest();
            AppLogger.logEvent(appContext, "Edit Party API call",
                    "AT:- PartyDetailScreen, when Party details changed [" + editPartyRequest.getParameters() + "]");
            apiClient.sendRequest(editPartyRequest);
        }
    }

    final boolean isOpenAt(Date date, String checkType) {
        // A null date counts as open. The day index runs from 0 for Sunday to 6 for Saturday,
        // because Calendar.DAY_OF_WEEK starts at 1 for Sunday.
        if (date != null) {
            Calendar time = Calendar.getInstance();
            time.setTime(date);
            // Day of week as 0-based index
            int day = time.get(Calendar.DAY_OF_WEEK) - 1;
            BusinessHoursRepository hoursRepository = new BusinessHoursRepository(appContext);
            String dayInfo = hoursRepository.getDayStatus(day);
            // "slot" checks the time against each "HH:mm-HH:mm" range on days with specific hours;
            // any other check type rejects only days marked "closed".
            if (checkType.equalsIgnoreCase("slot")) {
                if (dayInfo.equalsIgnoreCase("specific_hours")) {
                    boolean open = false;
                    for (String hoursRange : (ArrayList<String>) hoursRepository.getHourEntries(day)) {
                        String[] ranges = hoursRange.split("-");
                        int startHour = Integer.valueOf(ranges[0].split(":")[0]);
                        int startMin = Integer.valueOf(ranges[0].split(":")[1]);
                        int endHour = Integer.valueOf(ranges[1].split(":")[0]);
                        int endMin = Integer.valueOf(ranges[1].split(":")[1]);

                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(date);
                        startCal.set(Calendar.HOUR_OF_DAY, startHour);
                        startCal.set(Calendar.MINUTE, startMin);

                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(date);
                        endCal.set(Calendar.HOUR_OF_DAY, endHour);
                        endCal.set(Calendar.MINUTE, endMin);

                        // Both ends are widened by one minute and compared strictly, so the range
                        // boundaries count as open. Example: for "09:00-17:00", 17:00 is open and
                        // 17:01 is not, because the end becomes 17:01 with the same seconds and
                        // before() fails on equal times.
                        startCal.add(Calendar.MINUTE, -1);
                        endCal.add(Calendar.MINUTE, 1);
                        if (time.before(endCal) && time.after(startCal)) {
                            open = true;
                        }
                    }
                    return open;
                }
                if (dayInfo.equalsIgnoreCase("closed")) {
                    return false;
                }
            } else if (dayInfo.equalsIgnoreCase("closed")) {
                return false;
            }
        }
        return true;
    }

    private String getLimitWarning(Date date, int size) {
        // Checks four scheduling limits for the day and hour of date, passing party.getCapacity()
        // to the count queries. A limit of -1 or below is off. Group limits break when the
        // existing count already reaches the limit; people limits break when existing people plus
        // size exceed it. Example: 46 people booked, limit 50, size 5 gives 51, which breaks.
        ContentValues values = new ContentValues();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        BusinessHoursRepository hoursRepository = new BusinessHoursRepository(appContext);
        PartyDatabase database = new PartyDatabase(appContext);
        int maxGroupsPerDay = hoursRepository.getMgd(day);
        int maxPeoplePerDay = hoursRepository.getMpd(day);
        int maxGroupsPerHour = hoursRepository.getMgh(day);
        int maxPeoplePerHour = hoursRepository.getMph(day);
        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        String firstRule;
        boolean peopleDayOver;
        int rulesBroken;
        if (maxGroupsPerDay <= -1 && maxPeoplePerDay <= -1) {
            firstRule = "";
            peopleDayOver = false;
            rulesBroken = 0;
        } else {
            HashMap totals = database.getDayCountsExcluding(dateString, party.getCapacity());
            // The first broken rule, checked in the order groups per day, people per day, groups
            // per hour, people per hour, supplies the main message; values keeps the count each
            // broken rule reports.
            if (maxGroupsPerDay > -1 && ((Integer) totals.get("groups")).intValue() >= maxGroupsPerDay) {
                values.put("groupsDay", (Integer) totals.get("groups"));
                firstRule = "groupsday";
                rulesBroken = 1;
            } else {
                firstRule = "";
                rulesBroken = 0;
            }
            if (maxPeoplePerDay > -1 && ((Integer) totals.get("people")).intValue() + size > maxPeoplePerDay) {
                values.put("peopleDay", (Integer) totals.get("people"));
                if (firstRule.isEmpty()) {
                    firstRule = "peopleday";
                }
                rulesBroken++;
                peopleDayOver = true;
            } else {
                peopleDayOver = false;
            }
        }
        boolean groupsHourOver;
        boolean peopleHourOver;
        if (maxGroupsPerHour <= -1 && maxPeoplePerHour <= -1) {
            groupsHourOver = false;
            peopleHourOver = false;
        } else {
            HashMap totals = database.getHourCountsExcluding(date, party.getCapacity());
            if (maxGroupsPerHour > -1 && ((Integer) totals.get("groups")).intValue() >= maxGroupsPerHour) {
                values.put("groupsHour", (Integer) totals.get("groups"));
                if (firstRule.isEmpty()) {
                    firstRule = "groupshour";
                }
                rulesBroken++;
                groupsHourOver = true;
            } else {
                groupsHourOver = false;
            }
            if (maxPeoplePerHour > -1 && ((Integer) totals.get("people")).intValue() + size > maxPeoplePerHour) {
                values.put("peopleHour", (Integer) totals.get("people"));
                if (firstRule.isEmpty()) {
                    firstRule = "peoplehour";
                }
                rulesBroken++;
                peopleHourOver = true;
            } else {
                peopleHourOver = false;
            }
        }
        String warning;
        switch (firstRule) {
            case "peopleday":
                warning = NoshUtils.getSchedulingRuleMessage(this, "peopleday",
                        Integer.parseInt(values.get("peopleDay").toString()), maxPeoplePerDay);
                break;
            case "groupsday":
                warning = NoshUtils.getSchedulingRuleMessage(this, "groupsday",
                        Integer.parseInt(values.get("groupsDay").toString()), maxGroupsPerDay);
                break;
            case "peoplehour":
                warning = NoshUtils.getSchedulingRuleMessage(this, "peoplehour",
                        Integer.parseInt(values.get("peopleHour").toString()), maxPeoplePerHour);
                break;
            case "groupshour":
                warning = NoshUtils.getSchedulingRuleMessage(this, "groupshour",
                        Integer.parseInt(values.get("groupsHour").toString()), maxGroupsPerHour);
                break;
            default:
                warning = "";
                break;
        }
        // With more than one broken rule the others are appended by plain English name. Example:
        // groups per day and people per hour broken gives the groups-per-day message, then the
        // "multiple_rules" text, then "people per hour".
        if (rulesBroken > 1) {
            String otherRules;
            switch (firstRule) {
                case "peopleday":
                    otherRules = "";
                    if (groupsHourOver) {
                        otherRules = "groups per hour";
                    }
                    if (peopleHourOver) {
                        if (!otherRules.isEmpty()) {
                            otherRules = otherRules + ", ";
                        }
                        otherRules = otherRules + "people per hour";
                    }
                    break;
                case "groupsday":
                    otherRules = "";
                    if (peopleDayOver) {
                        otherRules = "people per day";
                    }
                    if (groupsHourOver) {
                        if (!otherRules.isEmpty()) {
                            otherRules = otherRules + ", ";
                        }
                        otherRules = otherRules + "groups per hour";
                    }
                    if (peopleHourOver) {
                        if (!otherRules.isEmpty()) {
                            otherRules = otherRules + ", ";
                        }
                        otherRules = otherRules + "people per hour";
                    }
                    break;
                case "groupshour":
                    if (peopleHourOver) {
                        otherRules = "people per hour";
                        break;
                    }
                default:
                    otherRules = "";
                    break;
            }
            String multipleRules = NoshUtils.getTranslation("multiple_rules", this);
            warning = warning + " " + (multipleRules.isEmpty() ? "You would also be over the limit for:" : multipleRules)
                    + " " + otherRules;
        }
        return warning;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 16) {
            // The notes field is rebuilt from selectedQuickNotes, each entry followed by a tab.
            notesEditText.setText(null);
            int size = selectedQuickNotes.size();
            for (int i = 0; i < size; i++) {
                notesEditText.append((String) selectedQuickNotes.get(i) + "\t");
            }
            partyChanged = true;
        } else if (requestCode == 19) {
            // A result with "re-add-result" re-adds the party at the chosen ETA: status "waiting",
            // removed date cleared, then reAddParty. Without it only the ETA changes. A string the
            // Date constructor cannot parse throws before any field is set, and the exception is
            // caught.
            if (intent != null && intent.hasExtra("selectedEta") && intent.hasExtra("re-add-result")) {
                try {
                    String selectedEta = intent.getStringExtra("selectedEta");
                    Date partyEta = new Date(selectedEta);
                    party.setEstimatedArrivalTime(partyEta);
                    party.setStatus("waiting");
                    etaTextView.setText(NoshUtils.formatFullDate(partyEta, this));
                    party.setModifiedDate(new Date());
                    party.setRemovedDate(null);
                    reAddParty();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent != null && intent.hasExtra("selectedEta")) {
                String selectedEta = intent.getStringExtra("selectedEta");
                try {
                    Date partyEta = new Date(selectedEta);
                    party.setEstimatedArrivalTime(partyEta);
                    etaTextView.setText(NoshUtils.formatFullDate(party.getEstimatedArrivalTime(), this));
                    partyChanged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 17) {
            if (intent != null && intent.hasExtra("selectedResource")) {
                String tableNumber = intent.getStringExtra("selectedResource");
                tableNumberEditText.setText("");
                tableNumberEditText.setText(tableNumber);
                if (tableNumber != null) {
                    tableNumberEditText.setSelection(tableNumber.length());
                }
                selectedTable = tableNumber;
                party.setTable(tableNumber);
                partyChanged = true;
            }
        } else if (requestCode == 18) {
            if (intent != null && intent.hasExtra("selectedQuotedWait")) {
                String selectedQuotedWait = intent.getStringExtra("selectedQuotedWait");
                etaTextView.setText("");
                int newQuoted = NoshUtils.minutesFromTimeString(selectedQuotedWait);
                // A wait that converts to zero minutes or less is not stored and leaves the label
                // blank, but partyChanged is still set.
                if (newQuoted > 0) {
                    etaTextView.setText(newQuoted + " " + NoshUtils.getTranslation("app_min", this));
                    party.setEstimatedWait(newQuoted);
                }
                partyChanged = true;
            }
        } else if (requestCode == 555 && resultCode == RESULT_OK) {
            if (intent != null && intent.hasExtra("selectedResources")) {
                ArrayList<String> resourceIds = intent.getStringArrayListExtra("selectedResources");
                // Null and empty ids are removed before the ids are stored and their names joined
                // for the field.
                resourceIds.removeAll(Arrays.asList(new String[]{null, ""}));
                party.setResourcesAllocated(resourceIds);
                ResourceRepository repository = new ResourceRepository(appContext);
                StringBuilder builder = new StringBuilder();
                int i = 0;
                for (String resourceId : resourceIds) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(repository.getResourceNameByResourceId(resourceId));
                    i++;
                }
                tableNumberEditText.setText(builder.toString());
                partyChanged = true;
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            if (intent != null && intent.getExtras() != null) {
                String dataReturned = intent.getExtras().getString("return_msg", "");
                String idReturned = intent.getExtras().getString("new_resource_id", "");
                // "reopen_popup" clicks the assignment label to reopen the sort popup;
                // "refresh_currentview" brings comma-separated resource ids that replace the
                // allocation.
                if (dataReturned.equalsIgnoreCase("reopen_popup")) {
                    tableNumberTextView.performClick();
                } else if (dataReturned.equalsIgnoreCase("refresh_currentview") && !idReturned.isEmpty()) {
                    ArrayList<String> returnedIds = new ArrayList<>(Arrays.asList(idReturned.split(",")));
                    ArrayList<ResourceItem> items = new ArrayList<>();
                    ResourceRepository repository = new ResourceRepository(appContext);
                    for (int i = 0; i < returnedIds.size(); i++) {
                        items.add(repository.getResourceByResourceId(returnedIds.get(i)));
                    }
                    dirty = true;
                    ArrayList<String> resourceIds = new ArrayList<>();
                    for (ResourceItem item : items) {
                        if (!item.getResourceId().isEmpty()) {
                            resourceIds.add(item.getResourceId());
                        }
                    }
                    party.setResourcesAllocated(resourceIds);
                    showResources(resourceIds);
                }
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK && intent != null
                && (intent.getExtras() != null ? intent.getExtras().getString("proceed", "") : "")
                .equalsIgnoreCase("yes")) {
            // Request 201 continues only when the dialog returned "proceed" set to "yes"; the
            // normal save and exit then runs.
            saveAndExit();
        }
    }

    @Override
    public void onBackPressed() {
        if (partySnapshot.getLabel().equalsIgnoreCase("removed") && party.getStatus().equalsIgnoreCase("removed")) {
            super.onBackPressed();
        } else {
            phoneEditText.setEnabled(false);
            if (party.getStatus().equals("waiting")) {
                refreshFields();
                party.setColorStatus(category);
            }
            String limitWarning = ((hasUnsavedChanges() || dirty) && party.getEstimatedArrivalTime() != null && isPro
                    ? getLimitWarning(party.getEstimatedArrivalTime(), party.getSize()) : "").trim();
            if (limitWarning.isEmpty()) {
                saveAndExit();
            } else {
                Intent resultIntent = new Intent(appContext, CustomAlertDialog.class);
                resultIntent.putExtra("business_title", NoshUtils.getTranslation("outside_business_hours", appContext));
                resultIntent.putExtra("business_check", "no");
                resultIntent.putExtra("schedule_title", limitWarning);
                resultIntent.putExtra("schedule_check", "yes");
                resultIntent.putExtra("confirm_title",
                        NoshUtils.getTranslation("add_party_send_confirmation_text", appContext));
                resultIntent.putExtra("confirm_check", "no");
                resultIntent.putExtra("show_resources", "no");
                startActivityForResult(resultIntent, 201);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (relatedParties != null && relatedParties.size() > 0) {
            reloadRelatedParties();
        }
        if (scrollView != null) {
            scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        if (partyAdapter != null) {
            partyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() >= 1000) {
            if (item.getItemId() == 1001) {
                needsSave = true;
                refreshFields();
                partyDatabase.setSkipNotification();
                party.setFlagged(Boolean.TRUE);
                saveAndFinish();
            } else if (item.getItemId() == 1002) {
                needsSave = true;
                refreshFields();
                partyDatabase.setSkipNotification();
                party.setFlagged(Boolean.FALSE);
                saveAndFinish();
            }
            return true;
        }
        int waitTime;
        // Other items are wait times matched by title, such as "1:15" for 75 minutes; an unknown
        // title returns false.
        if (item.getTitle() == "05") {
            waitTime = 5;
        } else if (item.getTitle() == "10") {
            waitTime = 10;
        } else if (item.getTitle() == "15") {
            waitTime = 15;
        } else if (item.getTitle() == "20") {
            waitTime = 20;
        } else if (item.getTitle() == "25") {
            waitTime = 25;
        } else if (item.getTitle() == "30") {
            waitTime = 30;
        } else if (item.getTitle() == "35") {
            waitTime = 35;
        } else if (item.getTitle() == "40") {
            waitTime = 40;
        } else if (item.getTitle() == "45") {
            waitTime = 45;
        } else if (item.getTitle() == "50") {
            waitTime = 50;
        } else if (item.getTitle() == "55") {
            waitTime = 55;
        } else if (item.getTitle() == "1:00") {
            waitTime = 60;
        } else if (item.getTitle() == "1:15") {
            waitTime = 75;
        } else if (item.getTitle() == "1:30") {
            waitTime = 90;
        } else if (item.getTitle() == "1:45") {
            waitTime = 105;
        } else if (item.getTitle() == "2:00") {
            waitTime = 120;
        } else if (item.getTitle() == "2:30") {
            waitTime = 150;
        } else if (item.getTitle() == "3:00") {
            waitTime = 180;
        } else {
            return false;
        }
        party.setEstimatedWait(waitTime);
        partyChanged = true;
        String unit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
        etaTextView.setText(party.getEstimatedWait() + " " + (unit == null || unit.isEmpty() ? "minutes" : unit));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set-up order matters: the party and its snapshot come first, then views and listeners,
        // then the receiver registration, then history. Much of the code after the try block
        // dereferences party directly.
        super.onCreate(savedInstanceState);
        needsSave = false;
        appContext = getApplicationContext();
        partyDatabase = new PartyDatabase(appContext);
        apiClient = new PostRequestStore(this);
        getResources().getString(StringIds.screen_type);
        // screenType is fixed to "7InchTablet", so the tablet branches below run and the
        // phone-only branches do not.
        screenType = "7InchTablet";
        super.setTheme(android.R.style.Theme);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageJson = "";
        setContentView(LayoutIds.party_detail);
        // prefs must be loaded before bindViews, which reads it.
        prefs = NoshListDatabaseHelper.getPreferences(this);
        assignmentLayout = (LinearLayout) findViewById(ResourceIds.assignment_layout);
        tableNumberTextView = (TextView) findViewById(ResourceIds.table_number_text);
        reAddLayout = (RelativeLayout) findViewById(ResourceIds.re_add_layout);
        reAddButton = (Button) findViewById(ResourceIds.re_add_button);
        countryCodeEditText = (EditText) findViewById(ResourceIds.country_code_edit);
        LinearLayout categoryLayout = (LinearLayout) findViewById(ResourceIds.category_layout);
        historyLayout = (LinearLayout) findViewById(ResourceIds.history_layout);
        initialized = false;
        bindViews();
        Log.v("kalt", "new");
        dirty = false;
        isPro = prefs.getBoolean("is_pro", false);
        resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);
        quickNotesEnabled = prefs.getBoolean("quickNotesEnabled", true);
        PartyCountActivity.demographicsOn = prefs.getBoolean("isDemographics", false);
        sizeEnabled = prefs.getBoolean("isSizeEnable", false);
        // Example: "main_area_code" "44" gives "+44"; "all_area_codes" "1,44" gives two codes and
        // the multi-code phone handling.
        mainAreaCode = "+" + prefs.getString("main_area_code", "1");
        areaCodes = prefs.getString("all_area_codes", "1").split(",");
        areaCodeCount = areaCodes.length;
        try {
            if (getIntent().getExtras() != null) {
                party = (WaitlistEntry) getIntent().getSerializableExtra("party");
                Log.v("zkzccdef", String.valueOf(party));
                if (party == null) {
                    finish();
                } else {
                    // A resource count of 0 or 2 is set to 1 both in the database and on the party
                    // object.
                    if (party.getResourceCount() == 0 || party.getResourceCount() == 2) {
                        partyDatabase.updateSmsAnimate(party.getCapacity(), 1);
                        party.setResourceCount(1);
                    }
                    // A party passed without its customer is reloaded in full from the database by
                    // its getCapacity() key.
                    if (party.getCustomer() == null) {
                        party = partyDatabase.getPartyByPk(party.getCapacity());
                    }
                }
                // The party is treated as a reservation when the caller passed
                // "EditPartyOfReservation" or the party has an ETA.
                if (getIntent().getExtras().containsKey("EditPartyOfReservation") || party.getEstimatedArrivalTime() != null) {
                    isReservation = true;
                }
            }
            snapshotParty();
            dataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Server sync: the party's row is reloaded and its SMS messages are requested
                    // again. Only a waiting party whose reloaded row has a different modified time
                    // is refreshed, so an unchanged row does not overwrite local edits.
                    if (intent.getAction().equalsIgnoreCase("data_received_from_server")) {
                        String selection = "(P_PK = " + party.getCapacity() + ")";
                        ArrayList list = new PartyDatabase(getApplicationContext())
                                .getActivePartyList(selection, MainScreenView.sortOrder, "");
                        String placeId = String.valueOf(prefs.getLong("placeId", 0L));
                        requestCustomMessages(placeId, party.getEntryId());
                        if (party != null && party.getStatus().equals("waiting") && list.size() > 0
                                && ((WaitlistEntry) list.get(0)).getModifiedDate() != null && party != null
                                && party.getModifiedDate() != null
                                && ((WaitlistEntry) list.get(0)).getModifiedDate().getTime() != party.getModifiedDate().getTime()) {
                            WaitlistEntry updated = (WaitlistEntry) list.get(0);
                            party.setCustomer(updated.getCustomer());
                            nameEditText.setText(updated.getName());
                            String userPhone = party.getCustomer().getPhoneNumber();
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(PartyDetailNew.this);
                            if (mainAreaCode.isEmpty()) {
                                mainAreaCode = "+1";
                            }
                            try {
                                // Phone display as in populateFields: several codes format with
                                // the customer's code and show it in the country field, one code
                                // formats with mainAreaCode. Separators are then stripped, and the
                                // digits are shown only while the field is enabled.
                                if (areaCodeCount > 1) {
                                    String countryCode = party.getCustomer().getCountryCode();
                                    if (!userPhone.isEmpty()) {
                                        userPhone = phoneUtil.format(phoneUtil.parse("+" + countryCode + userPhone, ""),
                                                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        userPhone = userPhone.replace("+" + countryCode + " ", "");
                                    }
                                    countryCodeEditText.setVisibility(View.VISIBLE);
                                    countryCodeEditText.setText(party.getCustomer().getCountryCode());
                                } else if (!userPhone.isEmpty()) {
                                    userPhone = phoneUtil.format(phoneUtil.parse(mainAreaCode + userPhone, ""),
                                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).trim()
                                            .replace(mainAreaCode + " ", "");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String digits = userPhone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                            if (phoneEditText.isEnabled()) {
                                phoneEditText.setText(digits);
                            }
                            party.setNotificationHistory(updated.getNotificationHistory());
                            party.setNotificationRead(updated.getNotificationRead());
                            party.setSmsNotification(updated.getSmsNotification());
                            responseStatus = party.getSmsNotification();
                            category = updated.getColorStatus();
                            party.setEstimatedWait(updated.getEstimatedWait());
                            party.setColorStatus(category);
                            party.setStatus(updated.getStatus());
                            party.setModifiedDate(updated.getModifiedDate());
                            party.setNotes(updated.getNotes());
                            party.setSize(updated.getSize());
                            party.setTable(updated.getTable());
                            if (isPro) {
                                party.setResourcesAllocated(updated.getResourcesAllocated());
                                showResources(updated.getResourcesAllocated());
                            }
                            // The redraws are posted after the party fields are copied, so they
                            // read the new values.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateNotifyButton();
                                    refreshPartyViews();
                                    loadHistory();
                                }
                            });
                        }
                    }
                    if (intent.getAction().equalsIgnoreCase("message_received")) {
                        // New SMS JSON replaces the old one and the history is rebuilt from it.
                        messageJson = intent.getStringExtra("jsonstring");
                        loadHistory();
                    }
                    if (intent.getAction().equalsIgnoreCase("update_mparty_object_id")) {
                        try {
                            String globalObjectId = intent.getStringExtra("globalobjectid");
                            String localObjectId = intent.getStringExtra("localobjectid");
                            // A local id below zero is swapped for the server id once the matching
                            // local id is reported, so later requests carry the server id.
                            if (Long.parseLong(party.getEntryId()) < 0L
                                    && party.getEntryId().equalsIgnoreCase(localObjectId)) {
                                party.setEntryId(globalObjectId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The minute refresh starts once, after the receiver is built.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 60 * 1000L);
        } catch (Exception e) {
            // Errors during set-up are logged with their stack trace; the code below still runs.
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.logError(appContext, "Exception", "Details:- [ " + errors + " ]");
        }

        nameTextView = (TextView) findViewById(ResourceIds.name_text);
        if (party.getName().length() > 0) {
            nameTextView.setText(party.getName());
        } else {
            nameTextView.setText(StringIds.no_name);
        }
        etaTextView = (TextView) findViewById(ResourceIds.eta_text);
        if (isReservation) {
            etaTextView.setText(NoshUtils.formatFullDate(party.getEstimatedArrivalTime(), this));
        } else {
            String unit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
            etaTextView.setText(party.getEstimatedWait() + " " + (unit == null || unit.isEmpty() ? "minutes" : unit));
        }
        nameEditText = (EditText) findViewById(ResourceIds.name_edit);
        phoneEditText = (EditText) findViewById(ResourceIds.phone_edit);
        checkoffButton = (Button) findViewById(ResourceIds.checkoff_button);
        checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
        if (party.getTable() != null && !party.getTable().isEmpty()) {
            assignmentLayout.setVisibility(View.VISIBLE);
        } else {
            assignmentLayout.setVisibility(View.GONE);
        }
        flagOne = prefs.getBoolean("isPremium", false);
        tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
        selectedTable = party.getTable();

        // Example: with several codes and mainAreaCode "+1", prefixLength is 3 for "+1 "; with one
        // code it is 0.
        final int prefixLength = areaCodeCount > 1 ? (mainAreaCode + " ").length() : 0;
        // Formats international numbers once; the watcher removes itself on first use
        phoneTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (phoneEditText.isEnabled()) {
                    // The listener is removed before setText so its own change does not re-enter
                    // it. Formatting waits until the text is longer than prefixLength plus 3.
                    // Example for one code "+44": typing "2079460018" formats as "+44 20 7946
                    // 0018" and shows "20 7946 0018". A parse failure keeps the typed text.
                    phoneEditText.removeTextChangedListener(phoneTextWatcher);
                    String currentUserPhone = phoneEditText.getText().toString().replaceAll("[^\\d]", "");
                    String countryCode = countryCodeEditText.getText().toString();
                    if (areaCodeCount > 1) {
                        currentUserPhone = "+" + countryCode
                                + phoneEditText.getText().toString().replaceAll("[^\\d]", "") + " ";
                    }
                    if (currentUserPhone.length() > prefixLength + 3) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(PartyDetailNew.this);
                        String resultPhoneNumber = "";
                        try {
                            if (areaCodeCount <= 1) {
                                resultPhoneNumber = phoneUtil.format(phoneUtil.parse(mainAreaCode + currentUserPhone, ""),
                                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                resultPhoneNumber = resultPhoneNumber.replace(mainAreaCode + " ", "");
                            } else {
                                resultPhoneNumber = phoneUtil.format(phoneUtil.parse(currentUserPhone, ""),
                                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                resultPhoneNumber = resultPhoneNumber.replace("+" + countryCode + " ", "");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            resultPhoneNumber = phoneEditText.getText().toString();
                        }
                        if (phoneEditText.isEnabled()) {
                            phoneEditText.setText(resultPhoneNumber);
                        }
                        if (resultPhoneNumber.length() > 0) {
                            if (areaCodeCount <= 1) {
                                phoneEditText.setSelection(resultPhoneNumber.replace(mainAreaCode + " ", "").length());
                            } else {
                                phoneEditText.setSelection(resultPhoneNumber.length());
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        if (!mainAreaCode.equalsIgnoreCase("+1")) {
            phoneEditText.addTextChangedListener(phoneTextWatcher);
        } else {
            // Builds the "(123) 456-7890" form step by step while typing
            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (phoneEditText.isEnabled()) {
                        // Example typing "2025550143": "2" becomes "(2", the fifth character gives
                        // "(202) 5", the tenth gives "(202) 555-0". setText re-enters this
                        // watcher, and because the step has already advanced the nested pass
                        // matches no branch. A whole number set at once, as populateFields does,
                        // is formatted by these chained passes to "(202) 555-0143".
                        StringBuffer buffer = new StringBuffer(editable.toString());
                        if (buffer.length() > 9 && phoneFormatStep == 2) {
                            buffer.insert(9, '-');
                            phoneFormatStep++;
                            if (phoneEditText.isEnabled()) {
                                phoneEditText.setText(buffer);
                            }
                            phoneEditText.setSelection(buffer.length());
                        } else if (buffer.length() > 4 && phoneFormatStep == 1) {
                            if (buffer.charAt(4) != ')') {
                                buffer.insert(4, ')');
                            }
                            buffer.insert(5, ' ');
                            phoneFormatStep++;
                            if (phoneEditText.isEnabled()) {
                                phoneEditText.setText(buffer);
                            }
                            phoneEditText.setSelection(buffer.length());
                        } else if (buffer.length() > 0 && phoneFormatStep == 0) {
                            buffer.insert(0, '(');
                            phoneFormatStep++;
                            if (phoneEditText.isEnabled()) {
                                phoneEditText.setText(buffer);
                            }
                            phoneEditText.setSelection(buffer.length());
                        }
                        // Deleting below a separator steps back: length 9 or less at step 3, or 5
                        // or less at step 2, lowers the step; an empty field resets it to 0.
                        if (buffer.length() <= 9 && phoneFormatStep == 3 || buffer.length() <= 5 && phoneFormatStep == 2) {
                            phoneFormatStep--;
                        }
                        if (buffer.length() == 0) {
                            phoneFormatStep = 0;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        purpleCategoryButton = (Button) findViewById(ResourceIds.purple_button);
        redCategoryButton = (Button) findViewById(ResourceIds.red_button);
        yellowCategoryButton = (Button) findViewById(ResourceIds.yellow_button);
        greenCategoryButton = (Button) findViewById(ResourceIds.green_button);
        orangeCategoryButton = (Button) findViewById(ResourceIds.orange_button);
        blueCategoryButton = (Button) findViewById(ResourceIds.blue_button);
        // Each "hide_category_*" preference hides one button; the category stored on the party is
        // not changed.
        if (prefs.getBoolean("hide_category_purple", false)) {
            purpleCategoryButton.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("hide_category_red", false)) {
            redCategoryButton.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("hide_category_yellow", false)) {
            yellowCategoryButton.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("hide_category_green", false)) {
            greenCategoryButton.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("hide_category_orange", false)) {
            orangeCategoryButton.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("hide_category_blue", false)) {
            blueCategoryButton.setVisibility(View.GONE);
        }
        // partyChanged is still false here, so applyCategoryChange redraws and saves the colour
        // locally without a server call.
        category = party.getColorStatus();
        applyCategoryChange();

        greenCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button numbers match disableCategoryButton's mapping; each handler marks the
                // change for sending and saving before applying it.
                category = 3;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });
        yellowCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = 2;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });
        blueCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = 5;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });
        orangeCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = 4;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });
        redCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = 1;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });
        purpleCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = 0;
                partyChanged = true;
                needsSave = true;
                applyCategoryChange();
            }
        });

        LinearLayout relatedFooter = (LinearLayout) findViewById(ResourceIds.related_parties_footer);
        TextView visitsCount = (TextView) findViewById(ResourceIds.visits_count);
        int waitlistState = prefs.getInt("waitlistState", 0);
        ListView relatedList = (ListView) findViewById(ResourceIds.related_parties_list);
        relatedList.setDivider(new ColorDrawable(0xFFCCCCCC));
        relatedList.setDividerHeight(1);
        // The entry id must be numeric; parseLong throws otherwise.
        long currentPartyId = Long.parseLong(party.getEntryId());
        // Related visits are looked up only for a stored customer (primary key above zero): at
        // most 20 other parties of that customer, newest first.
        if (party.getCustomer().getPk() > 0) {
            String selection = "C_FK=" + party.getCustomer().getPk() + " and PartyId<>" + currentPartyId;
            relatedParties = partyDatabase.getActivePartyList(selection, "ADDEDDATE DESC, NAME COLLATE NOCASE ASC", "20");
            visitsCount.setText(Integer.toString(relatedParties.size()));
            if (relatedParties.size() > 0) {
                relatedFooter.setVisibility(View.VISIBLE);
                // The list gets a fixed height of one row per party, so every row shows without
                // the list scrolling inside the page.
                int rowHeight = (int) getResources().getDimension(DimenIds.related_party_row_height);
                relatedList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        rowHeight * relatedParties.size()));
                partyAdapter = new WaitlistAdapter2(this, relatedParties);
                relatedList.setAdapter(partyAdapter);
                long countWaitTime = 0L;
                long totalWaitTime = 0L;
                // The average counts only seated walk-ins (no ETA), in whole minutes from added to
                // seated, capped at 999. Example: waits of 10 and 25 minutes average to 17 by
                // integer division.
                for (WaitlistEntry entry : relatedParties) {
                    if (entry.getEstimatedArrivalTime() == null && entry.getStatus().equals("seated")) {
                        countWaitTime += 1L;
                        totalWaitTime += (entry.getSeatedDate().getTime() - entry.getAddedDate().getTime()) / 60000L;
                    }
                }
                long avgWaitTime;
                if (countWaitTime > 0L) {
                    avgWaitTime = totalWaitTime / countWaitTime;
                    if (avgWaitTime > 999L) {
                        avgWaitTime = 999L;
                    }
                } else {
                    avgWaitTime = 0L;
                }
                ((TextView) findViewById(ResourceIds.avg_wait_value)).setText(Long.toString(avgWaitTime));
            }
        }

        if (screenType.equals("Except10InchTablet")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            LinearLayout demographicsLayout = (LinearLayout) findViewById(ResourceIds.demographics_layout);
            notesEditText = (EditText) findViewById(ResourceIds.notes_edit);
            tableNumberEditText = (EditText) findViewById(ResourceIds.table_number_edit);
            responseStatus = party.getSmsNotification();
            // Phone layout: the category row shows only for waitlist states 0 and 1.
            if (waitlistState != 0 && waitlistState != 1) {
                categoryLayout.setVisibility(View.GONE);
            } else {
                categoryLayout.setVisibility(View.VISIBLE);
            }
            if (PartyCountActivity.demographicsOn) {
                demographicsLayout.setVisibility(View.VISIBLE);
            } else {
                demographicsLayout.setVisibility(View.GONE);
            }
            // Pro accounts with resource management see allocated resource names joined by commas;
            // others see a plain table number when one is set.
            if (isPro && resourceManagementEnabled) {
                tableNumberEditText.setVisibility(View.VISIBLE);
                if (party.getResourcesAllocated() != null && party.getResourcesAllocated().size() > 0) {
                    ResourceRepository repository = new ResourceRepository(appContext);
                    StringBuilder builder = new StringBuilder();
                    int i = 0;
                    for (String resourceId : (ArrayList<String>) party.getResourcesAllocated()) {
                        String resourceName = repository.getResourceNameByResourceId(resourceId);
                        if (i == 0) {
                            builder.append(resourceName);
                        } else {
                            builder.append(",");
                            builder.append(resourceName);
                        }
                        i++;
                    }
                    tableNumberEditText.setText(builder.toString());
                }
            } else if (selectedTable != null && selectedTable.length() > 0 && !selectedTable.equalsIgnoreCase("null")) {
                tableNumberEditText.setText(selectedTable);
                tableNumberEditText.setVisibility(View.VISIBLE);
            }
            notesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        notesEditText.setSelection(notesEditText.getText().length());
                    }
                }
            });
            // The keyboard's Done key copies the fields into the party at once.
            notesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        refreshFields();
                    }
                    return false;
                }
            });
            // Tapping the ETA opens NotesView: reservations edit the ETA (request 19), walk-ins
            // edit the quoted wait (request 18).
            etaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dirty = true;
                    Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                    if (isReservation) {
                        notesViewActivity.putExtra("party", party);
                        notesViewActivity.putExtra("ManageActivityFor", "eta");
                        startActivityForResult(notesViewActivity, 19);
                    } else {
                        notesViewActivity.putExtra("ManageActivityFor", "quotedWait");
                        notesViewActivity.putExtra("quotedWait", Integer.toString(party.getEstimatedWait()));
                        startActivityForResult(notesViewActivity, 18);
                    }
                }
            });
            selectedQuickNotes = new ArrayList<>();
            notesEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoteDatabase noteDatabase = new NoteDatabase(appContext);
                    if (quickNotesEnabled && noteDatabase.getCount() > 0) {
                        collectQuickNotes();
                        Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                        notesViewActivity.putExtra("ManageActivityFor", "quickNotes");
                        startActivityForResult(notesViewActivity, 16);
                    }
                }
            });
            // A view keeps only one focus listener, so this one replaces the cursor listener set
            // above.
            notesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        NoteDatabase noteDatabase = new NoteDatabase(appContext);
                        if (quickNotesEnabled && noteDatabase.getCount() > 0) {
                            collectQuickNotes();
                            Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                            notesViewActivity.putExtra("ManageActivityFor", "quickNotes");
                            startActivityForResult(notesViewActivity, 16);
                        }
                    }
                }
            });
            // Pro accounts with resource management pick resources (request 555), passing the ETA
            // for reservations; otherwise a table list opens only when "tablenumbers" is non-empty
            // (request 17).
            tableNumberEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dirty = true;
                    if (isPro && resourceManagementEnabled) {
                        Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                        notesViewActivity.putExtra("resourceName", party.getResourcesAllocated());
                        if (party.getEstimatedArrivalTime() != null) {
                            notesViewActivity.putExtra("is_reservation", true);
                            notesViewActivity.putExtra("eta", party.getEstimatedArrivalTime().getTime());
                        } else {
                            notesViewActivity.putExtra("is_reservation", false);
                        }
                        notesViewActivity.putExtra("ManageActivityFor", "resourceName");
                        startActivityForResult(notesViewActivity, 555);
                    } else if (prefs.getString("tablenumbers", "").trim().length() > 0) {
                        String tableNumber = tableNumberEditText.getText().toString().trim();
                        Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                        notesViewActivity.putExtra("tableNumber", tableNumber);
                        notesViewActivity.putExtra("ManageActivityFor", "tableNumber");
                        startActivityForResult(notesViewActivity, 17);
                    }
                }
            });
            tableNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    dirty = true;
                    if (hasFocus) {
                        if (isPro && resourceManagementEnabled) {
                            Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                            notesViewActivity.putExtra("resourceName", party.getResourcesAllocated());
                            if (party.getEstimatedArrivalTime() != null) {
                                notesViewActivity.putExtra("is_reservation", true);
                                notesViewActivity.putExtra("eta", party.getEstimatedArrivalTime().getTime());
                            } else {
                                notesViewActivity.putExtra("is_reservation", false);
                            }
                            notesViewActivity.putExtra("ManageActivityFor", "resourceName");
                            startActivityForResult(notesViewActivity, 555);
                        } else if (prefs.getString("tablenumbers", "").trim().length() > 0) {
                            String tableNumber = tableNumberEditText.getText().toString().trim();
                            Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                            notesViewActivity.putExtra("tableNumber", tableNumber);
                            notesViewActivity.putExtra("ManageActivityFor", "tableNumber");
                            startActivityForResult(notesViewActivity, 17);
                        }
                    }
                }
            });
            setupCounter(this, 6, party);
        } else if (screenType.equals("10InchTablet") || screenType.equals("7InchTablet")) {
            scrollView = (ScrollView) findViewById(ResourceIds.detail_scroll);
            tabletNotesEditText = (EditText) findViewById(ResourceIds.tablet_notes_edit);
            LinearLayout statusLayout = (LinearLayout) findViewById(ResourceIds.status_layout);
            // Tablet layouts: the status row hides when "is_status" is false.
            if (!prefs.getBoolean("is_status", true)) {
                statusLayout.setVisibility(View.GONE);
            }
            TextView quotedLabel = (TextView) findViewById(ResourceIds.quoted_label);
            if (isReservation) {
                quotedLabel.setText(NoshUtils.getTranslation("waitlist_eta_section_header", this));
                ((LinearLayout) findViewById(ResourceIds.waited_layout)).setVisibility(View.GONE);
            } else {
                final TextView waitedText = (TextView) findViewById(ResourceIds.waited_value);
                final long quotedWait = party.getEstimatedWait();
                Date addedDate = party.getAddedDate();
                // Waited minutes run from the added time to the removal time, else the seat time,
                // else now. Example: added at 10:00, still waiting at 10:37, quoted 30 gives "37
                // minutes" in red.
                long waitingSoFar = new Date().getTime() - addedDate.getTime();
                long seatedWait = party.getSeatedDate() != null
                        ? party.getSeatedDate().getTime() - addedDate.getTime() : waitingSoFar;
                final long waitedMinutes = (party.getRemovedDate() != null
                        ? party.getRemovedDate().getTime() - addedDate.getTime() : seatedWait) / 1000L / 60L;
                String unit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes", this);
                waitedText.setText(waitedMinutes + " " + (unit == null || unit.isEmpty() ? "minutes" : unit));
                if (waitedMinutes > quotedWait) {
                    waitedText.setTextColor(Color.parseColor("#FF0000"));
                }
                handler.postDelayed(new Runnable() {
                    // The ticker counts on from the value first shown, adding one per minute,
                    // instead of re-reading the clock.
                    private long shownMinutes = waitedMinutes;

                    @Override
                    public void run() {
                        // A seated or removed party's wait is over, so it no longer counts up.
                        if (party.getSeatedDate() != null || party.getRemovedDate() != null) {
                            return;
                        }
                        String minuteUnit = NoshUtils.getTranslation("cal_view_time_increment_unit_minutes",
                                PartyDetailNew.this);
                        String unitText = minuteUnit == null || minuteUnit.isEmpty() ? "minutes" : minuteUnit;
                        long nextMinutes = ++shownMinutes;
                        waitedText.setText(nextMinutes + " " + unitText);
                        if (nextMinutes > quotedWait) {
                            waitedText.setTextColor(Color.parseColor("#FF0000"));
                        }
                        handler.postDelayed(this, 60000L);
                    }
                }, 60000L);
            }
            tabletNotesEditText.setText(party.getNotes());
            category = party.getColorStatus();
            // Pro accounts with resource management show resource names; others show the plain
            // table, with the no-table text for an empty value.
            if (isPro && resourceManagementEnabled) {
                tableNumberTextView.setVisibility(View.VISIBLE);
                showResources(party.getResourcesAllocated());
            } else {
                tableNumberTextView.setVisibility(View.VISIBLE);
                if (selectedTable != null && selectedTable.length() > 0 && !selectedTable.equalsIgnoreCase("null")) {
                    if (selectedTable.equalsIgnoreCase("")) {
                        tableNumberTextView.setText(getResources().getString(StringIds.no_table));
                    } else {
                        tableNumberTextView.setText(selectedTable);
                    }
                }
            }
            if (party.getNotificationHistory() != null) {
                smsCount = party.getNotificationHistory().size();
            }
            // Tablet layouts hide the category row for waitlist states 2 and 3.
            if (waitlistState != 3 && waitlistState != 2) {
                categoryLayout.setVisibility(View.VISIBLE);
            } else {
                categoryLayout.setVisibility(View.GONE);
            }
            etaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dirty = true;
                    if (isReservation) {
                        showTimePicker(view, "update_time");
                    } else {
                        showQuotedWaitPicker(view);
                    }
                }
            });
            selectedQuickNotes = new ArrayList<>();
            tabletNotesEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dirty = true;
                    NoteDatabase noteDatabase = new NoteDatabase(PartyDetailNew.this);
                    if (quickNotesEnabled && noteDatabase.getCount() > 0) {
                        String currentNotes = tabletNotesEditText.getText().toString();
                        collectQuickNotes();
                        // The labelled loop restarts the scan after each removal, because removing
                        // shifts later entries. Entries not found verbatim in the notes are
                        // dropped; the leftover entry from collectQuickNotes has its whitespace
                        // collapsed, so text such as "No onions\textra\tmore" yields " extra
                        // more", which is dropped.
                        removeMissing:
                        while (true) {
                            for (int i = 0; i < selectedQuickNotes.size(); i++) {
                                String note = (String) selectedQuickNotes.get(i);
                                if (!currentNotes.contains(note)) {
                                    selectedQuickNotes.remove(note);
                                    continue removeMissing;
                                }
                            }
                            showQuickNotesPicker(tabletNotesEditText);
                            break;
                        }
                    }
                    needsSave = true;
                }
            });
            tabletNotesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (quickNotesEnabled) {
                        NoteDatabase noteDatabase = new NoteDatabase(PartyDetailNew.this);
                        if (hasFocus && noteDatabase.getCount() > 0) {
                            collectQuickNotes();
                            String currentNotes = tabletNotesEditText.getText().toString();
                            removeMissing:
                            while (true) {
                                for (int i = 0; i < selectedQuickNotes.size(); i++) {
                                    String note = (String) selectedQuickNotes.get(i);
                                    if (!currentNotes.contains(note)) {
                                        selectedQuickNotes.remove(note);
                                        continue removeMissing;
                                    }
                                }
                                showQuickNotesPicker(tabletNotesEditText);
                                needsSave = true;
                                return;
                            }
                        }
                    }
                }
            });
            tableNumberTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pro accounts with resource management: a reservation whose ETA is at or
                    // after 23:59:59 today opens the reservation sort, anything else the full
                    // sort. Other accounts pick from the JSON array stored in "tablenumbers".
                    if (isPro && resourceManagementEnabled) {
                        if (partyAdapter != null) {
                            partyAdapter.notifyDataSetChanged();
                        }
                        Calendar endOfToday = new GregorianCalendar();
                        Calendar etaCalendar = new GregorianCalendar();
                        if (party.getEstimatedArrivalTime() != null) {
                            endOfToday.set(Calendar.HOUR_OF_DAY, 23);
                            endOfToday.set(Calendar.MINUTE, 59);
                            endOfToday.set(Calendar.SECOND, 59);
                            etaCalendar.setTime(party.getEstimatedArrivalTime());
                        }
                        if (party.getEstimatedArrivalTime() != null && !etaCalendar.before(endOfToday)) {
                            showReservationSort(view);
                        } else {
                            showSortOptions(view);
                        }
                        try {
                            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (NoshUtils.hasTableNumbers(appContext)) {
                        String assignmentText = getAssignmentLabel();
                        String tableNumbers = prefs.getString("tablenumbers", "").trim();
                        final ArrayList<String> tables = new ArrayList<>();
                        if (tableNumbers.length() > 0) {
                            try {
                                JSONArray array = new JSONArray(tableNumbers);
                                for (int i = 0; i < array.length(); i++) {
                                    tables.add(array.get(i).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                StringWriter errors = new StringWriter();
                                e.printStackTrace(new PrintWriter(errors));
                                AppLogger.logError(appContext, "JSONException", "Details:- [ " + errors + " ]");
                            } catch (Exception e) {
                                e.printStackTrace();
                                StringWriter errors = new StringWriter();
                                e.printStackTrace(new PrintWriter(errors));
                                AppLogger.logError(appContext, "Exception", "Details:- [ " + errors + " ]");
                            }
                        }
                        // The current table is preselected; with no table the index of an empty
                        // option, or -1, is passed.
                        int selectedIndex = tables.indexOf(party != null && party.getTable() != null
                                && !party.getTable().isEmpty() ? party.getTable() : "");
                        OptionListAdapter adapter = new OptionListAdapter(appContext, tables, selectedIndex, "");
                        final ListPopup popup = ListPopup.create(appContext, LayoutIds.list_popup, 0, "");
                        popup.listView.setAdapter(adapter);
                        popup.configure(assignmentText, 240, 0, false);
                        scrollView.setBackgroundColor(Color.parseColor("#D9D9D9"));
                        TextView popupDone = (TextView) popup.contentView.findViewById(ResourceIds.popup_done);
                        if (popupDone != null) {
                            popupDone.setVisibility(View.VISIBLE);
                            popupDone.setText(NoshUtils.getTranslation("action_done", appContext));
                            popupDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    partyChanged = true;
                                    popup.dismiss();
                                }
                            });
                        }
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (scrollView != null) {
                                    scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                                if (partyAdapter != null) {
                                    partyAdapter.notifyDataSetChanged();
                                }
                                popup.release();
                            }
                        });
                        popup.show(tableNumberTextView);
                        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                // Only rows currently on screen lose their check mark; the tapped
                                // row gets it, and the table label, the party and selectedTable
                                // all take the choice.
                                for (int i = 0; i < popup.listView.getChildCount(); i++) {
                                    ((ImageView) popup.listView.getChildAt(i).findViewById(ResourceIds.check_image))
                                            .setVisibility(View.INVISIBLE);
                                }
                                ((ImageView) itemView.findViewById(ResourceIds.check_image)).setVisibility(View.VISIBLE);
                                dirty = true;
                                String table = tables.get(position);
                                if (table.equalsIgnoreCase("")) {
                                    tableNumberTextView.setText(getResources().getString(StringIds.no_table));
                                } else {
                                    tableNumberTextView.setText(table);
                                }
                                party.setTable(table);
                                selectedTable = table;
                                partyChanged = true;
                            }
                        });
                    }
                    needsSave = true;
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        Calendar today = Calendar.getInstance();
        Calendar partyDate = Calendar.getInstance();
        if (party.getEstimatedArrivalTime() != null) {
            partyDate.setTime(party.getEstimatedArrivalTime());
        }
        // Active reservations not due today cannot be checked off or notified; seated or removed
        // parties get the re-add state.
        if (!party.getStatus().equalsIgnoreCase("seated") && !party.getStatus().equalsIgnoreCase("removed")) {
            if (isReservation && party.getEstimatedArrivalTime() != null
                    && (partyDate.get(Calendar.DATE) != today.get(Calendar.DATE)
                    || partyDate.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                    || partyDate.get(Calendar.YEAR) != today.get(Calendar.YEAR))) {
                checkoffButton.setEnabled(false);
                checkoffButton.setClickable(false);
                checkoffButton.setText(NoshUtils.getTranslation("edit_party_checkoff", this));
                notifyButton.setClickable(false);
                notifyButton.setEnabled(false);
            }
        } else {
            showReAddState();
        }
        sortListener = new BaseListener() {
        };
        resourceListener = new BaseListener() {
        };
        // Fields are filled after the phone watchers are attached, so the stored number is
        // formatted as it is set.
        populateFields();

        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirty = true;
                NoshUtils.disableViewBriefly(v);
                // Notifying needs a network connection. Unless the bundle type is "free_sms", an
                // account whose used bundle texts reach the total, with no prepaid balance and a
                // payment method other than "other", is stopped with a low-balance message.
                // Example: 100 of 100 used and a balance of 0 blocks.
                if (NoshUtils.isNetworkConnected(PartyDetailNew.this)) {
                    refreshFields();
                    String paymentMethod = prefs.getString("current_payment_method", "none");
                    prefs.getString("plan_name", "us");
                    if (!prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
                        int totalSms = prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
                        if (prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0) >= totalSms
                                && prefs.getFloat("prepaid_balance", 0.0F) <= 0.0
                                && !paymentMethod.equalsIgnoreCase("other")) {
                            NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", PartyDetailNew.this),
                                    PartyDetailNew.this);
                            return;
                        }
                    }
                    // A stored phone that passes isValidPhone is required; otherwise nothing
                    // happens beyond any alert isValidPhone shows.
                    if (party.getCustomer().getPhoneNumber() != null && isValidPhone(party.getCustomer().getPhoneNumber())) {
                        String title = NoshUtils.getTranslation("waitlist_header_notify", PartyDetailNew.this);
                        String message = NoshUtils.getTranslation("confirmation_send_text", PartyDetailNew.this);
                        if (party.getNotificationHistory() != null) {
                            smsCount = party.getNotificationHistory().size();
                        }
                        // One earlier notification switches the confirmation to the second-contact
                        // text chosen by "seconCallText"; two or more stop with a message.
                        if (smsCount > 0) {
                            message = prefs.getString("seconCallText", "call").equalsIgnoreCase("call")
                                    ? NoshUtils.getTranslation("confirmation_call", PartyDetailNew.this)
                                    : NoshUtils.getTranslation("confirmation_send_text", PartyDetailNew.this);
                            if (smsCount > 1) {
                                NoshUtils.showMessage(NoshUtils.getTranslation("notified_twice", PartyDetailNew.this),
                                        PartyDetailNew.this);
                                return;
                            }
                        }
                        // Premium accounts with a reply adjust the dialog: "need_a_few_minutes"
                        // puts the party name and coming-soon text in the title,
                        // "decided_not_to_join" replaces the message.
                        if (flagOne && responseStatus != null && responseStatus.length() > 0) {
                            if (responseStatus.equals("need_a_few_minutes")) {
                                title = party.getName() + ": " + NoshUtils.getTranslation("coming_soon", PartyDetailNew.this);
                                if (!party.getNotificationRead() && smsCount > 1) {
                                    party.setNotificationRead(true);
                                    sendChangesIfNeeded();
                                }
                            }
                            if (responseStatus.equals("decided_not_to_join")) {
                                message = NoshUtils.getTranslation("decided_not_to_join", PartyDetailNew.this);
                            }
                        }
                        new AlertDialog.Builder(PartyDetailNew.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetailNew.this),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        saveNotificationState();
                                    }
                                }).setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetailNew.this), null).show();
                    }
                } else {
                    NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", PartyDetailNew.this),
                            NoshUtils.getTranslation("no_network_connection_message", PartyDetailNew.this),
                            PartyDetailNew.this);
                }
            }
        });

        checkoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirty = true;
                NoshUtils.disableViewBriefly(v);
                // Three cases by status: a seated or removed reservation is re-added with a new
                // ETA, an active party is checked off after confirmation, and a seated or removed
                // walk-in goes back to the waitlist.
                if (isReservation && (party.getStatus().equalsIgnoreCase("seated")
                        || party.getStatus().equalsIgnoreCase("removed"))) {
                    Date currentDate = new Date();
                    if (party.getEstimatedArrivalTime().before(currentDate)) {
                        party.setEstimatedArrivalTime(new Date());
                    }
                    if (screenType.equalsIgnoreCase("Except10InchTablet")) {
                        Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                        notesViewActivity.putExtra("party", party);
                        notesViewActivity.putExtra("ManageActivityFor", "eta");
                        notesViewActivity.putExtra("re_add", true);
                        startActivityForResult(notesViewActivity, 19);
                    } else {
                        // The tablet path shows the re-add banner and the wheel popup at once, and
                        // rebinds the re-add button to reopen the popup.
                        reAddLayout.setVisibility(View.VISIBLE);
                        showTimePicker(v, "re_add");
                        reAddButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View reAddClick) {
                                dirty = true;
                                Date now = new Date();
                                if (party.getEstimatedArrivalTime().before(now)) {
                                    party.setEstimatedArrivalTime(new Date());
                                }
                                if (screenType.equalsIgnoreCase("Except10InchTablet")) {
                                    Intent notesViewActivity = new Intent(PartyDetailNew.this, NotesView.class);
                                    notesViewActivity.putExtra("party", party);
                                    notesViewActivity.putExtra("ManageActivityFor", "eta");
                                    notesViewActivity.putExtra("re_add", true);
                                    startActivityForResult(notesViewActivity, 19);
                                } else {
                                    showTimePicker(reAddClick, "re_add");
                                }
                            }
                        });
                    }
                } else if (!party.getStatus().equalsIgnoreCase("seated") && !party.getStatus().equalsIgnoreCase("removed")) {
                    if (needsSave) {
                        refreshFields();
                        partyDatabase.setSkipNotification();
                    }
                    String phone = party.getCustomer().getPhoneNumber();
                    // This blocks only when a phone exists, fails isValidPhone and the customer
                    // has a country code; an empty phone passes because isValidPhone accepts it.
                    if ((phone == null || !isValidPhone(phone))
                            && (phone != null && !party.getCustomer().getCountryCode().isEmpty())) {
                        NoshUtils.showMessage("Invalid Phone", PartyDetailNew.this);
                        return;
                    }
                    String title = NoshUtils.getTranslation("edit_party_checkoff", PartyDetailNew.this);
                    new AlertDialog.Builder(PartyDetailNew.this)
                            .setTitle(title)
                            .setMessage(NoshUtils.getTranslation("edit_party_checkoff_from_waitlist", PartyDetailNew.this))
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetailNew.this),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    saveCheckoffAndFinish();
                                }
                            }).setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetailNew.this), null).show();
                } else {
                    new AlertDialog.Builder(PartyDetailNew.this)
                            .setTitle(NoshUtils.getTranslation("return_to_waitlist", PartyDetailNew.this))
                            .setMessage(null)
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetailNew.this),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    partyDatabase.returnToWaitlist(party);
                                    Intent returnIntent = new Intent();
                                    if (isReservation) {
                                        returnIntent.putExtra("party", party);
                                    }
                                    setResult(RESULT_OK, returnIntent);
                                    NoshUtils.sendDataReceivedBroadcast(PartyDetailNew.this);
                                    finish();
                                }
                            }).setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetailNew.this), null).show();
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dirty = true;
                NoshUtils.disableViewBriefly(v);
                // Removal needs a stored phone that passes isValidPhone; otherwise the tap does
                // nothing beyond any alert it shows.
                if (party.getCustomer().getPhoneNumber() != null && isValidPhone(party.getCustomer().getPhoneNumber())) {
                    String removeTitle = NoshUtils.getTranslation("edit_party_remove", PartyDetailNew.this);
                    String title = flagOne && responseStatus != null && responseStatus.length() > 0
                            && responseStatus.equals("decided_not_to_join")
                            ? party.getName() + ": \"I am going somewhere else\"" : removeTitle;
                    new AlertDialog.Builder(PartyDetailNew.this)
                            .setTitle(title)
                            .setMessage(NoshUtils.getTranslation("edit_party_remove_from_waitlist", PartyDetailNew.this))
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", PartyDetailNew.this),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Pro accounts with "disable_removal_text" off and a phone get
                                    // the removal context menu (mode 1000), whose choice ends in
                                    // saveAndFinish; other accounts copy the fields and remove at
                                    // once.
                                    boolean disableRemovalText = prefs.getBoolean("disable_removal_text", true);
                                    if (isPro && !disableRemovalText && party.getCustomer() != null
                                            && party.getCustomer().getPhoneNumber() != null
                                            && !party.getCustomer().getPhoneNumber().isEmpty()) {
                                        contextMenuMode = 1000;
                                        registerForContextMenu(v);
                                        openContextMenu(v);
                                    } else {
                                        refreshFields();
                                        partyDatabase.setSkipNotification();
                                        saveAndFinish();
                                    }
                                }
                            }).setNegativeButton(NoshUtils.getTranslation("toggle_no", PartyDetailNew.this), null).show();
                }
            }
        });

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEditText.setSelection(nameEditText.getText().length());
                    needsSave = true;
                }
            }
        });

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEditText.setSelection(phoneEditText.getText().length());
                    needsSave = true;
                } else {
                    // Leaving the phone field copies every field into the party, so later
                    // validation reads the digits just typed.
                    refreshFields();
                }
            }
        });

        TextView addedFooterLabel = (TextView) findViewById(ResourceIds.added_footer_label);
        if (addedFooterLabel != null && isReservation) {
            addedFooterLabel.setVisibility(View.INVISIBLE);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("data_received_from_server");
        filter.addAction("message_received");
        filter.addAction("update_mparty_object_id");
        // From SDK 33 the receiver is registered on the application context as not exported, and
        // onDestroy unregisters it from that same context.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, filter, null, null,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataReceiver, filter);
        }
        setupCounter(this, 6, party);

        refreshImage = (ImageView) findViewById(ResourceIds.refresh_image);
        layoutInflater = LayoutInflater.from(this);
        progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh icon shows the progress bar and asks for the SMS messages again.
                progressBar.setVisibility(View.VISIBLE);
                String placeId = String.valueOf(prefs.getLong("placeId", 0L));
                requestCustomMessages(placeId, party.getEntryId());
            }
        });

        // For a party that came from an online request, the history gets a request line. Walk-ins
        // use the waitlist-request template with [request_source]; reservations use the ETA
        // template, where [reservation_eta] is the time alone for today and the time plus month
        // and day otherwise.
        if (party.getPartyRequest() != null && !party.getPartyRequest().isEmpty()) {
            Party partyRequest = new PartyRequestStore(appContext).findByPartyRequestId(party.getPartyRequest());
            if (partyRequest.getAddedDate() != null) {
                String requestSourceName = partyRequest.getSource();
                requestDate = partyRequest.getAddedDate();
                if (party.getEstimatedArrivalTime() == null) {
                    requestTitle = NoshUtils.getTranslation("visit_history_waitlist_request", appContext);
                    requestTitle = requestTitle.replace("[request_source]", requestSourceName);
                } else {
                    String etaTitle = NoshUtils.getTranslation("accept_eta_request_title", appContext);
                    String timeString = NoshUtils.formatTime12(party.getEstimatedArrivalTime());
                    requestTitle = etaTitle.replace("[reservation_eta]",
                            !NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()).equalsIgnoreCase(NoshUtils.formatMonthDay(new Date()))
                                    ? timeString + " - " + NoshUtils.formatMonthDay(party.getEstimatedArrivalTime()) : timeString)
                            .replace("[request_source]", requestSourceName);
                }
            }
        }

        // timeFormat and layoutInflater must be set before loadHistory, which formats times and
        // inflates rows through showHistory.
        historyItemView = layoutInflater.inflate(LayoutIds.history_item, null, false);
        historyDateText = (TextView) historyItemView.findViewById(ResourceIds.history_date);
        historyMessageText = (TextView) historyItemView.findViewById(ResourceIds.history_message);
        responseTextView = (TextView) historyItemView.findViewById(ResourceIds.response_button);
        responseTextView.setOnClickListener(responseClickListener);
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        loadHistory();
        requestCustomMessages(String.valueOf(prefs.getLong("placeId", 0L)), String.valueOf(currentPartyId));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (contextMenuMode == 1000) {
            menu.setHeaderTitle(NoshUtils.getTranslation("party_removal_confirmation_text", this));
            menu.add(0, 1001, 0, NoshUtils.getTranslation("toggle_yes", this));
            menu.add(0, 1002, 0, NoshUtils.getTranslation("toggle_no", this));
            menu.add(0, 1003, 0, NoshUtils.getTranslation("action_cancel", this));
        } else {
            menu.setHeaderTitle(NoshUtils.getTranslation("add_party_waittime", this));
            menu.add(0, v.getId(), 0, "05");
            menu.add(0, v.getId(), 0, "10");
            menu.add(0, v.getId(), 0, "15");
            menu.add(0, v.getId(), 0, "20");
            menu.add(0, v.getId(), 0, "25");
            menu.add(0, v.getId(), 0, "30");
            menu.add(0, v.getId(), 0, "35");
            menu.add(0, v.getId(), 0, "40");
            menu.add(0, v.getId(), 0, "45");
            menu.add(0, v.getId(), 0, "1:00");
            menu.add(0, v.getId(), 0, "1:15");
            menu.add(0, v.getId(), 0, "1:30");
            menu.add(0, v.getId(), 0, "1:45");
            menu.add(0, v.getId(), 0, "2:00");
            menu.add(0, v.getId(), 0, "2:30");
            menu.add(0, v.getId(), 0, "3:00");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering from a context other than the one used in onCreate would throw. Removing
        // the pending callbacks stops the minute refreshes after the screen is gone.
        if (dataReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(dataReceiver);
            } else {
                unregisterReceiver(dataReceiver);
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Day wheel of 365 days counted from the given calendar. Item 0 reads as today with no
     * weekday; later items show a weekday and a month abbreviation, each looked up as a
     * translation with the English text as fallback. The calendar is cloned per item so the base
     * date never moves.
     */
    private class DayWheelAdapter extends BaseWheelAdapter {
        private final int lastDayIndex;
        Calendar calendar;

        DayWheelAdapter(Context context, Calendar calendar) {
            super(context, LayoutIds.day_wheel_item, 0);
            lastDayIndex = 364;
            this.calendar = calendar;
            setItemTextResource(ResourceIds.day_text);
        }

        @Override
        public int getItemsCount() {
            return 365;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            Calendar day = (Calendar) calendar.clone();
            day.add(Calendar.DAY_OF_YEAR, index);
            View view = super.getItem(index, cachedView, parent);
            TextView weekdayText = (TextView) view.findViewById(ResourceIds.weekday_text);
            if (index == 0) {
                weekdayText.setText("");
            } else {
                DateFormat format = new SimpleDateFormat("EEE", Locale.US);
                // Translation keys are the lowercase English weekday, such as "mon", and "m_s_"
                // plus the lowercase month, such as "m_s_jan".
                weekdayText.setText(NoshUtils.getLocalizedString(format.format(day.getTime()).toLowerCase(),
                        appContext, format.format(day.getTime())));
            }
            TextView dayText = (TextView) view.findViewById(ResourceIds.day_text);
            if (index == 0) {
                dayText.setText(NoshUtils.getTranslation("reservation_list_today", appContext));
            } else {
                Locale locale = Locale.US;
                DateFormat monthFormat = new SimpleDateFormat("MMM", locale);
                DateFormat dayFormat = new SimpleDateFormat("d", locale);
                dayText.setText(NoshUtils.getLocalizedString("m_s_" + monthFormat.format(day.getTime()).toLowerCase(),
                        appContext, monthFormat.format(day.getTime())) + " " + dayFormat.format(day.getTime()));
            }
            return view;
        }

        /**
         * The texts are set in getItem, so the base adapter's item text is blank.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * Array wheel with size-22 text in the normal typeface. currentIndex records the last item
     * drawn, which need not be the selected one.
     */
    private class ChoiceWheelAdapter extends ArrayWheelAdapter {
        int currentIndex;
        String defaultValue;
        String[] values;

        ChoiceWheelAdapter(Context context, String[] values, String defaultValue) {
            super(context, values);
            this.defaultValue = defaultValue;
            this.values = values;
            setTextSize(22);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentIndex = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(null, Typeface.NORMAL);
        }
    }
}
