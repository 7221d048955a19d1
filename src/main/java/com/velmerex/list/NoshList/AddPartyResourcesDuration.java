/*
 * Lets the user pick one or more resources for a waitlist party and then saves the party. onCreate
 * reads the party, the original request, the customer and mode flags from the intent extras.
 * initViews then sets up the buttons and preferences, and populateResourceList loads availability
 * for the party's arrival time into a sortable list. Taps toggle resource ids in the shared list
 * NoshUtils.pendingRequests, and that list decides whether the add button is enabled. Pressing add
 * resolves the chosen ids and warns if any is marked unavailable; submitParty then chooses from
 * preferences whether to ask about a confirmation message before saving through
 * NoshUtils.savePartyAndNotify and finishing.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.ResultListAdapter;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.waitlist.Customer;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceRepository;
import app.waitlist.WaitlistEntry;

public class AddPartyResourcesDuration extends Activity {

    /**
     * False until the sort spinner's first onItemSelected callback after populateResourceList sets
     * the adapter. That callback only flips the flag, so the saved sort index is not written again
     * and the list is not rebuilt twice.
     */
    private boolean sortSpinnerReady;
    private TextView addPartyButton;
    private Customer customer;
    /**
     * Ids of resources whose place status value is above zero. Rebuilt on every
     * populateResourceList and checked by onAddPartyClicked to raise the unavailable warning.
     */
    private ArrayList unavailableResources;
    private Party partyRequest;
    /**
     * The entry being saved. Taken from "AddedParty", or from "EditPartyDuration" when that key is
     * present.
     */
    private WaitlistEntry party;
    private boolean isNewCustomer;
    /**
     * Ids to preselect, either a single id or several joined by commas.
     */
    private String reservationTableNumber;
    /**
     * Set by the mere presence of the "AddPartyForReservation" key, whatever its value.
     */
    private boolean addForReservation;
    /**
     * True only when the "open_edit_duration" extra equals "yes". In that mode the party is saved
     * with setSelected(true) and false as the savePartyAndNotify flag; otherwise the flag is true.
     */
    private boolean editDuration;
    private Context context;
    /**
     * When true, the add button stays disabled while no resource is selected.
     */
    private boolean tableNumberMandatory;
    private SharedPreferences prefs;
    /**
     * elapsedRealtime of the last accepted add tap, used for the two-second tap guard in
     * onAddPartyClicked.
     */
    private long mLastClickTime = 0;
    /**
     * Closes this screen when a "finish_activity_picker" broadcast arrives. Registered at the end
     * of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity_picker")) {
                finish();
            }
        }
    };

    /**
     * Toggles the tapped resource's id in NoshUtils.pendingRequests, then refreshes the add button
     * state and the list rows.
     */
    private void onResourceClicked(ArrayList resources, int waitlistState, ResultListAdapter adapter, AdapterView<?> listView, View clickedResourceView, int position, long id) {
        ResourceEntry resource = (ResourceEntry) resources.get(position);
        // In waitlist states 2 and 3 only a single resource can be selected
        if (waitlistState == 3 || waitlistState == 2) {
            // Tapping the already selected resource empties the selection; tapping any other
            // resource replaces it, so at most one id remains.
            if (NoshUtils.pendingRequests.contains(resource.getResourceId())) {
                NoshUtils.pendingRequests.remove(resource.getResourceId());
            } else {
                NoshUtils.pendingRequests.clear();
                NoshUtils.pendingRequests.add(resource.getResourceId());
            }
        } else {
            // Starts at -1 so that, after the first increment, count is the index of the entry
            // being checked; when the loop breaks it points at the matching entry.
            int count = -1;
            boolean isSelected = false;
            for (String strValue : NoshUtils.pendingRequests) {
                ++count;
                // A stored entry may hold several ids joined by commas, and each piece is compared
                // against the tapped id. Example: with ["4","7"], tapping 7 matches at count 1 and
                // remove(1) drops "7".
                String intArray[] = strValue.split(",");
                for (String candidate : intArray) {
                    if (candidate.equalsIgnoreCase(String.valueOf(resource.getResourceId()))) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    break;
                }
            }


            if (isSelected) {
                // Removes by index, so an entry holding several comma-joined ids is removed as a
                // whole.
                NoshUtils.pendingRequests.remove(count);
            } else {
                NoshUtils.pendingRequests.add(String.valueOf(resource.getResourceId()));
            }
        }

        // The button is disabled only when the selection is empty and a table is mandatory; in
        // every other case it is enabled.
        if (NoshUtils.pendingRequests.size() <= 0 && tableNumberMandatory) {
            disableAddButton();
        } else {
            enableAddButton();
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Saves the party, possibly after asking whether to send a confirmation. Sets the activity
     * result first for reservations and for requests with an estimated arrival.
     */
    private void submitParty(WaitlistEntry party) {
        boolean shouldShowTextAlert = false;
        // The alert is possible only when "confirmation_text_setting" is "ask_me"; "off" and any
        // other value leave it false.
        if (!prefs.getString("confirmation_text_setting", "off").equalsIgnoreCase("off")) {
            if (prefs.getString("confirmation_text_setting", "off").equalsIgnoreCase("ask_me")) {
                String textOrEmail = prefs.getString("res_confirm_text_email", "text");

                // In email mode, the alert is suppressed when a party with an arrival time has no
                // email, or when a party without one has no phone number. Example: email mode, no
                // arrival time and a non-empty phone gives true.
                shouldShowTextAlert = !((textOrEmail.equalsIgnoreCase("email") && party.getCustomer().getEmail().isEmpty() && party.getEstimatedArrivalTime() != null)
                        || (textOrEmail.equalsIgnoreCase("email") && party.getCustomer().getPhoneNumber().isEmpty() && party.getEstimatedArrivalTime() == null));
                // In text mode, a missing phone number suppresses the alert.
                if (textOrEmail.equalsIgnoreCase("text")) {
                    if (party.getCustomer().getPhoneNumber().isEmpty()) {
                        shouldShowTextAlert = false;
                    }
                }

            }
        }

        String message = NoshUtils.getTranslation("add_party_send_confirmation_text", context);
        // The email wording is used only for parties with an arrival time when the mode is
        // "email"; everything else gets the text wording.
        if (party.getEstimatedArrivalTime() != null && prefs.getString("res_confirm_text_email", "text").equalsIgnoreCase("email")) {
            message = NoshUtils.getTranslation("add_party_send_confirmation_email", context);

        }
        // This branch covers reservations, requests with an estimated arrival, and wait-time
        // quotes set to "TurnOff". It differs from the else branch only in setting the result and
        // in which dialog handlers run.
        if (addForReservation || (partyRequest != null && partyRequest.getEstimatedArrival() != null) || prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
            if (addForReservation) {
                Intent output = new Intent();
                // The result carries the edited party itself, while the request case below carries
                // a model converted from partyRequest.
                output.putExtra("party", party);
                setResult(RESULT_OK, output);
            } else if (partyRequest != null && partyRequest.getEstimatedArrival() != null) {
                Intent output = new Intent();
                output.putExtra("party", NoshUtils.toPartyModel(partyRequest, this));
                setResult(RESULT_OK, output);
            }

            if (shouldShowTextAlert) {
                // The button labelled "no" saves the party marked inactive; the button labelled
                // "yes" first checks the SMS allowance.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(message)
                        .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), (dialog, which) -> saveWithoutPaymentPrompt(party, dialog, which))
                        .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) -> saveWithBundleCheck(party, dialog, which))
                        .show();
            } else {
                // The broadcast is limited to this app's package and is sent before the save.
                Intent intent = new Intent("finish_activity_resource");
                intent.setPackage("com.velmerex.list.NoshList");
                sendBroadcast(intent);
                if (editDuration) {
                    party.setSelected(true);
                    NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
                } else {
                    NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
                }

                finish();
            }
        }
        else {
            // Same choice as above, but no activity result is set.
            if (shouldShowTextAlert) {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(message)
                        .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), (dialog, which) -> saveNoPaymentPrompt(party, dialog, which))
                        .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) -> saveWithBundleCheckAlt(party, dialog, which))
                        .show();
            } else {
                Intent intent = new Intent("finish_activity_resource");
                intent.setPackage("com.velmerex.list.NoshList");
                sendBroadcast(intent);
                if (editDuration) {
                    party.setSelected(true);
                    NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
                } else {
                    NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
                }


                finish();
            }
        }
    }

    /**
     * Rebuilds the resource list for the party's size and arrival time. Runs from onCreate and
     * again whenever the user picks a new sort. Each run resets the selection to the
     * reservationTableNumber preselection, so taps made before a re-sort are dropped.
     */
    private void populateResourceList() {
        unavailableResources.clear();
        int partySize = party.getSize();

        View focusedView = getCurrentFocus();

        // Reset before the adapter is attached so the next selection callback is treated as the
        // initial one.
        sortSpinnerReady = false;

        TextView resHeader = (TextView) findViewById(ResourceIds.headerTitle);
        if (resHeader != null) {
            resHeader.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
        }
        Spinner sortSpinner = (Spinner) findViewById(ResourceIds.sortSpinner);

        ListView list = (ListView) findViewById(ResourceIds.resourceList);
        // States 2 and 3 make the click handler single-choice.
        int waitlistState = prefs.getInt("waitlistState", 0);

        // Hides the soft keyboard from whatever view held focus.
        if (focusedView != null) {
            final InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        if (resHeader != null) {
            resHeader.setText(NoshUtils.getTranslation("assignment_title", context));
            resHeader.setText(NoshUtils.getAssignmentLabel("assignment_title", context));
        }
        String[] sortItems = {NoshUtils.getTranslation("sort_abc", context), NoshUtils.getTranslation("waitlist_header_size", context), NoshUtils.getTranslation("waitlist_header_status", context)};
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);
                //Manipulate the width of the textview
                tv.setMinimumWidth((int) (170 * getContext().getResources().getDisplayMetrics().density + 0.5f));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.spinnerTextSize));
                tv.setTextColor(Color.parseColor("#32b7b5"));
                return tv;
            }
        };
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real user choice stores the spinner position and rebuilds the list; the
                // rebuild sets the flag back to false.
                if (sortSpinnerReady) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("reservation_sort", position);
                    editor.apply();

                    populateResourceList();
                } else {
                    sortSpinnerReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Maps the saved index to a sort key: 0 gives "abc", 1 gives "size", and anything else
        // keeps "status". 100, the value when nothing was saved, also moves the spinner to index
        // 2. Example: a saved 1 sorts by "size" with the spinner at 1.
        String sortOrder = "status";
        int savedSortIndex = prefs.getInt("reservation_sort", 100);
        switch (savedSortIndex) {
            case 0: {
                sortOrder = "abc";
                break;
            }
            case 1: {
                sortOrder = "size";
                break;
            }
            case 100: {
                savedSortIndex = 2;
                break;
            }
        }

        sortSpinner.setSelection(savedSortIndex);
        sortSpinner.setVisibility(View.VISIBLE);

        final ResourceRepository resourceRepository = new ResourceRepository(this);

        Calendar cal = Calendar.getInstance();

        // Without an arrival time, the lookup time is now plus the estimated wait in minutes.
        // Example: a 25-minute wait at 18:50 gives 19:15.
        Date assignedTime = party.getEstimatedArrivalTime();
        if (assignedTime == null) {
            Calendar assignedCal = Calendar.getInstance();
            assignedCal.add(Calendar.MINUTE, party.getEstimatedWait());
            assignedTime = assignedCal.getTime();
        }

        cal.setTime(assignedTime);
        // Builds "yyyy-MM-dd HH:mm" using zero-padded fields. Calendar months start at 0, so month
        // index 2 becomes "03".
        String columnsDateTime = cal.get(Calendar.YEAR) + "-" + twoDigits(cal.get(Calendar.MONTH) + 1) + "-"
                + twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(cal.get(Calendar.HOUR_OF_DAY))
                + ":" + twoDigits(cal.get(Calendar.MINUTE));
        final ArrayList resources = (ArrayList) resourceRepository.buildAvailability(sortOrder, columnsDateTime, partySize, party);

        ArrayList resourceIds = new ArrayList();
        // Collects ids in list order so a preselected id can be mapped to its row.
        for (Object object : resources) {
            ResourceEntry resourceEntry = (ResourceEntry) object;
            resourceIds.add(resourceEntry.getResourceId());

            // A null place status counts as available.
            if (resourceEntry.getPlaceStatus() != null && resourceEntry.getPlaceStatus().getValue() > 0) {
                unavailableResources.add(resourceEntry.getResourceId());
            }

        }
        final ResultListAdapter adapter;
        if (editDuration) {
            adapter = new ResultListAdapter(resources, context, false, "yes");
        } else {
            adapter = new ResultListAdapter(resources, context);
        }


        list.setVisibility(View.VISIBLE);

        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // A fresh list replaces whatever selection existed, including ids added in onCreate's edit
        // mode, and is then refilled from reservationTableNumber.
        NoshUtils.pendingRequests = new ArrayList<String>();

        if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
            if (reservationTableNumber.contains(",")) {
                // Split pieces are added exactly as they appear, with no trimming.
                String splitArray[] = reservationTableNumber.split(",");
                for (String s : splitArray) {
                    NoshUtils.pendingRequests.add(String.valueOf(s));
                }
            } else {
                NoshUtils.pendingRequests.add(reservationTableNumber);
            }
        }

        list.setAdapter(adapter);
        if (NoshUtils.pendingRequests.size() > 0) {

            // Scrolls so the first preselected row appears with three rows above it. Example:
            // index 10 makes row 7 the top row. Indices 0 to 3 need no scroll, and an id not in
            // the list gives -1, so there is no scroll either.
            int location = resourceIds.indexOf(NoshUtils.pendingRequests.get(0));
            if (location > 3) {
                list.setSelection(location - 3);
            }
        }
        if (NoshUtils.pendingRequests.size() <= 0 && tableNumberMandatory) {
            disableAddButton();
        } else {
            enableAddButton();
        }
        // The handler captures the waitlistState read during this rebuild.
        list.setOnItemClickListener((adapterView, view, i, l) -> onResourceClicked(resources, waitlistState, adapter, adapterView, view, i, l));
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 becomes "07", while 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n < 10) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Greys the label and turns off both clickable and enabled, so taps do nothing.
     */
    private void disableAddButton() {
        addPartyButton.setBackground(null);
        addPartyButton.setTextColor(Color.parseColor("#bdbdbd"));
        addPartyButton.setClickable(false);
        addPartyButton.setEnabled(false);
    }

    private void enableAddButton() {
        addPartyButton.setBackground(null);
        addPartyButton.setTextColor(Color.parseColor("#31B6B5"));
        addPartyButton.setClickable(true);
        addPartyButton.setEnabled(true);
    }

    /**
     * Looks up each pending id in order and skips missing entries and entries with an empty id.
     * The first entry later supplies the party's table name.
     */
    private ArrayList getSelectedResources() {
        ArrayList selectedResourcesList = new ArrayList();

        ResourceRepository resourceRepository = new ResourceRepository(context);
        for (int i = 0; i < NoshUtils.pendingRequests.size(); i++) {
            ResourceEntry resourceEntry = resourceRepository.getResourceByResourceId(NoshUtils.pendingRequests.get(i));
            if (resourceEntry != null && !resourceEntry.getResourceId().isEmpty()) {
                selectedResourcesList.add(resourceEntry);
            }
        }
        return selectedResourcesList;
    }

    /**
     * Must run after setContentView because it finds views. It sets context and prefs, which every
     * later method uses, and empties the shared selection list.
     */
    private void initViews() {
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
        addPartyButton = (TextView) findViewById(ResourceIds.addButton);
        addPartyButton.setText(NoshUtils.getTranslation("add_party_header", context));
        addPartyButton.setBackground(null);
        NoshUtils.pendingRequests = new ArrayList<String>();
        TextView backButton = (TextView) findViewById(ResourceIds.backButton);
        backButton.setTextColor(Color.parseColor("#32b7b5"));
        backButton.setText(NoshUtils.getTranslation("action_back", context));
        backButton.setOnClickListener(v -> onBackClicked(v));
        addPartyButton.setOnClickListener(v -> onAddPartyClicked(v));
    }

    /**
     * Returns result code 301 with an empty intent, the same code onActivityResult watches for on
     * request 300.
     */
    private void onBackClicked(View view) {
        Intent output = new Intent();
        setResult(301, output);
        finish();
    }

    /**
     * No-op handler for the warning dialog's "no" button, which only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {

    }

    /**
     * The "yes" answer to the unavailable warning continues with the normal submit.
     */
    private void confirmAddParty(DialogInterface dialogInterface, int i) {
        submitParty(party);
    }

    private void onAddPartyClicked(View view) {
        // Ignore repeated taps within two seconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        // Disabled at once so further taps do nothing while this one is handled. It is re-enabled
        // by a selection change, by the low-balance warning or when request 300 returns 301.
        disableAddButton();
        mLastClickTime = SystemClock.elapsedRealtime();

        ArrayList<ResourceEntry> selectResourceList = getSelectedResources();
        boolean shouldShowResourceStatusAlert = false;
        // With nothing selected, the party keeps its existing allocation and table. Otherwise both
        // are replaced, and the table takes the first selected resource's display name.
        if (selectResourceList.size() > 0) {
            ArrayList selectedResourceIds = new ArrayList();
            for (int index = 0; index < selectResourceList.size(); index++) {
                ResourceEntry resourceEntry = selectResourceList.get(index);
                if (resourceEntry != null && !resourceEntry.getResourceId().isEmpty()) {
                    selectedResourceIds.add(resourceEntry.getResourceId());
                    // Any single selected id found in unavailableResources is enough to trigger
                    // the warning.
                    if (unavailableResources.contains(resourceEntry.getResourceId())) {
                        shouldShowResourceStatusAlert = true;
                    }
                }
            }

            party.setResourcesAllocated(selectedResourceIds);
            party.setTable(selectResourceList.get(0).getDisplayName());
        }

        if (shouldShowResourceStatusAlert) {
            // The button labelled "no" only closes the dialog; the button labelled "yes" submits.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("The selected resource(s) is not available. Are you sure you want to add the party?")
                    .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), (dialog, which) -> dismissDialog(dialog, which))
                    .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, which) -> confirmAddParty(dialog, which))
                    .show();
        } else {
            submitParty(party);
        }
    }

    /**
     * Used when the user declines the confirmation message in the first branch of submitParty. It
     * marks the party inactive before saving.
     */
    private void saveWithoutPaymentPrompt(WaitlistEntry party, DialogInterface dialog, int which) {
        Intent intent = new Intent("finish_activity_resource");
        intent.setPackage("com.velmerex.list.NoshList");
        sendBroadcast(intent);
        party.setActive(false);
        if (editDuration) {
            party.setSelected(true);
            NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
        } else {
            NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
        }

        finish();
    }

    /**
     * Used when the user accepts the confirmation message in the first branch of submitParty. The
     * save is blocked when the bundle type is not "free_sms", used SMS is at least the free total,
     * the prepaid balance is at most zero, and the payment method is not "other". With no stored
     * values, 0 >= 0, a balance of 0 and the method "none" block the save. The finish broadcast
     * has already been sent by then.
     */
    private void saveWithBundleCheck(WaitlistEntry party, DialogInterface dialog, int which) {
        Intent intent = new Intent("finish_activity_resource");
        intent.setPackage("com.velmerex.list.NoshList");
        sendBroadcast(intent);
        if (!prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
            int totalSms = prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
            int totalSmsUsed = prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0);
            String payment_method = prefs.getString("current_payment_method", "none");
            if (totalSmsUsed >= totalSms && prefs.getFloat("prepaid_balance", 0) <= 0 && !payment_method.equalsIgnoreCase("other")) {

                // Shows the warning and re-enables add so the user can retry; the screen stays
                // open.
                NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", context), context);
                enableAddButton();
                return;
            }
        }
        if (editDuration) {
            party.setSelected(true);
            NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
        } else {
            NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
        }

        finish();
    }

    /**
     * Same steps as saveWithoutPaymentPrompt, reached from the second branch of submitParty.
     */
    private void saveNoPaymentPrompt(WaitlistEntry party, DialogInterface dialog, int which) {

        Intent intent = new Intent("finish_activity_resource");
        intent.setPackage("com.velmerex.list.NoshList");
        sendBroadcast(intent);
        party.setActive(false);
        if (editDuration) {
            party.setSelected(true);
            NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
        } else {
            NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
        }

        finish();
    }

    /**
     * Same allowance check and save as saveWithBundleCheck, reached from the second branch of
     * submitParty.
     */
    private void saveWithBundleCheckAlt(WaitlistEntry party, DialogInterface dialog, int which) {
        Intent intent = new Intent("finish_activity_resource");
        intent.setPackage("com.velmerex.list.NoshList");
        sendBroadcast(intent);

        if (!prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
            int totalSms = prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
            int totalSmsUsed = prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0);
            String payment_method = prefs.getString("current_payment_method", "none");

            if (totalSmsUsed >= totalSms && prefs.getFloat("prepaid_balance", 0) <= 0 && !payment_method.equalsIgnoreCase("other")) {
                NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", context), context);

                enableAddButton();
                return;
            }
        }

        if (editDuration) {
            party.setSelected(true);
            NoshUtils.savePartyAndNotify(context, party, false, partyRequest, customer);
        } else {
            NoshUtils.savePartyAndNotify(context, party, true, partyRequest, customer);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 300 returning 301 re-enables the add button; other results leave it as it
        // is.
        if (requestCode == 300 && resultCode == 301) {
            enableAddButton();
        }
    }

    /**
     * Window setup and requestWindowFeature have to come before setContentView.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        String deviceType = getResources().getString(StringIds.deviceType);
        // Tablets get a top-anchored window that ignores outside touches; other devices use the
        // platform Theme.
        if (deviceType.equals("10InchTablet") || deviceType.equalsIgnoreCase("7InchTablet")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP;

            getWindow().setAttributes(params);
            setFinishOnTouchOutside(false);
        } else {
            super.setTheme(android.R.style.Theme);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(LayoutIds.addPartyResourcesDuration);
        if (deviceType.equals("10InchTablet") || deviceType.equals("7InchTablet")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Must be created before populateResourceList fills it.
        unavailableResources = new ArrayList();
        editDuration = false;
        if (null != getIntent().getExtras()) {
            if (getIntent().getExtras().containsKey("AddedPartyRequest")) {
                partyRequest = (Party) getIntent().getExtras().getSerializable("AddedPartyRequest");
            }
            if (getIntent().getExtras().containsKey("AddedParty")) {
                party = (WaitlistEntry) getIntent().getExtras().getSerializable("AddedParty");
            }
            if (getIntent().getExtras().containsKey("customer")) {
                customer = (Customer) getIntent().getExtras().getSerializable("customer");
            }

            if (getIntent().getExtras().containsKey("isNewCustomer")) {
                isNewCustomer = getIntent().getExtras().getBoolean("isNewCustomer");
            }
            if (getIntent().getExtras().containsKey("ReservationTableNumber")) {
                reservationTableNumber = getIntent().getExtras().getString("ReservationTableNumber");

            }
            if (getIntent().getExtras().containsKey("AddPartyForReservation")) {
                addForReservation = true;
            }
            // When both keys are present, this party replaces the one read from "AddedParty".
            if (getIntent().getExtras().containsKey("EditPartyDuration")) {
                party = (WaitlistEntry) getIntent().getExtras().getSerializable("EditPartyDuration");
            }

        }
        initViews();

        // In edit-duration mode the add button is relabelled "done".
        if (getIntent().getExtras().containsKey("open_edit_duration") && getIntent().getStringExtra("open_edit_duration").equalsIgnoreCase("yes")) {
            editDuration = true;

            if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                if (reservationTableNumber.contains(",")) {
                    String splitArray[] = reservationTableNumber.split(",");
                    for (String s : splitArray) {
                        NoshUtils.pendingRequests.add(String.valueOf(s));
                    }
                } else {

                    NoshUtils.pendingRequests.add(reservationTableNumber);
                }
            }

            if (editDuration) {
                addPartyButton.setText(NoshUtils.getTranslation("action_done", context));
            }

        }
        // When reopened for an assignment edit, the back button reads "cancel".
        if (getIntent().getExtras().containsKey("open_assignment_edit") && getIntent().getStringExtra("open_assignment_edit").equalsIgnoreCase("yes")) {
            TextView backButton = (TextView) findViewById(ResourceIds.backButton);
            if (backButton != null) {
                backButton.setText(NoshUtils.getTranslation("action_cancel", this));
            }
        }

        // Needs prefs, context and addPartyButton, so it has to run after initViews.
        populateResourceList();
        // From Android 13 on, the receiver is registered not exported on the application context;
        // older versions register it on the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this.getApplicationContext(), finishReceiver, new IntentFilter("finish_activity_picker"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish_activity_picker"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context it was registered on, chosen by the same version
        // check.
        if (finishReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getApplicationContext().unregisterReceiver(finishReceiver);
            } else {
                unregisterReceiver(finishReceiver);
            }
        }
        super.onDestroy();
    }
}
