/*
 * Lets the user pick one or more tables (resources) for a party being added, then saves the party,
 * returns it to the caller, or opens AddPartyPicker for a wait quote. onCreate reads the party,
 * request, customer and flags from the intent extras. It runs setupViews and then builds either
 * the reservation list (availability at the party's arrival time) or the waitlist list (resource
 * summaries with wait counts). Both list builders and every click handler share the static
 * NoshUtils.pendingRequests list of selected resource ids, which the Next handler resolves back
 * into resources. Another screen can close this one with the "finish_activity_picker" broadcast,
 * and this screen sends "finish_activity_resource" before it saves.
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

import app.util.PartyRepository;

import app.waitlist.Customer;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.Party;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceEntry;
import app.waitlist.ResourceItem;
import app.waitlist.WaitlistEntry;

import app.waitlist2.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class AddPartyResources extends Activity {
    /**
     * The entry being built, from the "AddedParty" extra. Next writes the chosen resource ids and
     * table into it, and the reservation view reads its size and arrival time, so it must be
     * non-null before either runs.
     */
    private WaitlistEntry party;
    /**
     * From the "ReservationTableNumber" extra. The waitlist view splits it on commas into several
     * preselected ids, while the reservation view adds the whole string as one id.
     */
    private String reservationTableNumber;
    /**
     * Set only by the presence of the "AddPartyForReservation" key; the value stored under that
     * key is never read.
     */
    private boolean isReservationMode;
    private boolean isNewCustomer;
    private Context context;
    private TextView nextButton;
    /**
     * Elapsed-realtime stamp of the last accepted Next tap, used for the two-second guard.
     */
    private long lastClickTime = 0;
    /**
     * Reset to false each time a list is built, so the spinner callback fired by the initial
     * setSelection only arms the flag instead of rebuilding the list.
     */
    private boolean spinnerReady;
    private SharedPreferences prefs;
    /**
     * Can be true only when "is_platinum" is also true; setupViews clears it otherwise.
     */
    private boolean isDurationRulesEnabled;
    /**
     * Optional request from the caller. When it has an estimated arrival, Next returns it as the
     * result instead of opening the picker, and onCreate labels Next with the save header.
     */
    private Party addedPartyRequest;
    private Customer customer;
    /**
     * Registered in onCreate and unregistered in onDestroy. Any "finish_activity_picker" broadcast
     * delivered while registered closes this activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("finish_activity_picker"))
              finish();
      }
    };

    /**
     * Must run before showWaitlistView or showReservationView, because those rely on context,
     * prefs and nextButton set here.
     */
    private void setupViews() {
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);

        // With "is_platinum" false, duration rules stay off even if "is_duration_rules_enabled" is
        // true.
        boolean isPlatinum = prefs.getBoolean("is_platinum", false);
        isDurationRulesEnabled = prefs.getBoolean("is_duration_rules_enabled", false);
        if (!isPlatinum)
            isDurationRulesEnabled = false;

        nextButton = findViewById(ResourceIds.next_button);
        nextButton.setText("");
        nextButton.setBackground(null);

        // Starts the shared selection empty so ids left by an earlier screen are not carried in.
        // Both list builders reset it again before preselecting.
        NoshUtils.pendingRequests = new ArrayList<>();
        nextButton.setText(NoshUtils.getTranslation("add_party_next", context));
        // With quotes set to "TurnOff" the picker is never opened, so Next carries the save header
        // instead of the next label.
        if(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
            nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
        } else {
            nextButton.setText(NoshUtils.getTranslation("add_party_next", context));
        }
        TextView back = findViewById(ResourceIds.back_button);
        back.setTextColor(Color.parseColor("#32b7b5"));
        back.setText(NoshUtils.getTranslation("action_back", context));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back ends this screen with result code 301 and an empty intent.
                Intent returnIntent = new Intent();
                setResult(301, returnIntent);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted tap are ignored. elapsedRealtime is
                // monotonic, so changing the wall clock cannot reopen the window. The button then
                // stays disabled until the picker returns 301, the balance check blocks the save,
                // or the list is rebuilt.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
                    return;
                // Disabling before any work stops a second tap from running while this one saves
                // or launches the picker.
                disableNextButton();
                lastClickTime = SystemClock.elapsedRealtime();
                // Holds only ids that resolved to a resource with a non-empty id, in the order
                // they were selected.
                ArrayList<ResourceEntry> selectedResources = getSelectedWaitlistEntries();
                if(selectedResources != null && selectedResources.size() > 0){
                    ArrayList<String> resourceIds = new ArrayList<>();
                    for(int i = 0; i < selectedResources.size(); i++) {
                        ResourceEntry res = selectedResources.get(i);
                        if (res != null && !res.getResourceId().isEmpty()) {
                            resourceIds.add(res.getResourceId());
                        }
                    }
                    // Every selected id is stored, but the table name comes from the first
                    // selection only. For selections [A, B], resourcesAllocated gets both ids and
                    // the table is A's display name. With nothing selected, the party keeps
                    // whatever table and resources it arrived with.
                    party.setResourcesAllocated(resourceIds);
                    party.setTable(selectedResources.get(0).getDisplayName());
                }
                // The picker opens only when all three hold: not reservation mode, no request with
                // an arrival time, and quotes not "TurnOff". A walk-in with "Normal" opens the
                // picker. The same walk-in with "TurnOff" is saved right here.
                boolean shouldShowPicker = !isReservationMode
                        && (addedPartyRequest == null || addedPartyRequest.getEstimatedArrival() == null)
                        && !prefs.getString("wait_time_quotes_option", "Normal")
                        .equalsIgnoreCase("TurnOff");

                if (!shouldShowPicker) {
                    // Reservation mode returns the edited party. A request with an arrival time
                    // returns its converted model instead. A plain waitlist save sets no result.
                    if (isReservationMode) {
                        Intent retIntent = new Intent();
                        retIntent.putExtra("party", party);
                        setResult(RESULT_OK, retIntent);
                    } else if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null) {
                        Intent retIntent = new Intent();
                        retIntent.putExtra("party", NoshUtils.toPartyModel(addedPartyRequest, AddPartyResources.this));
                        setResult(RESULT_OK, retIntent);
                    }


                    // Only "ask_me" can turn this on; "off" or any other value skips the dialog.
                    // Under "ask_me", the "email" setting is suppressed when a timed party has no
                    // email, or an untimed party has no phone. The "text" setting is suppressed
                    // when there is no phone. For example, "email" on a timed party with an email
                    // asks, but without one it saves silently.
                    boolean sendConf = false;
                    if (!prefs.getString("confirmation_text_setting", "off").equalsIgnoreCase("off")) {
                        if (prefs.getString("confirmation_text_setting", "off").equalsIgnoreCase("ask_me")) {
                            String val = prefs.getString("res_confirm_text_email", "text");
                            if (!((val.equalsIgnoreCase("email") && party.getCustomer().getEmail().isEmpty() && party.getEstimatedArrivalTime() != null)
                                    || (val.equalsIgnoreCase("email") && party.getCustomer().getPhoneNumber().isEmpty() && party.getEstimatedArrivalTime() == null))) {
                                sendConf = true;
                            }
                            if (val.equalsIgnoreCase("text") && party.getCustomer().getPhoneNumber().isEmpty()) {
                                sendConf = false;
                            }
                        }
                    }
                    if (sendConf) {
                        String message = NoshUtils.getTranslation("add_party_send_confirmation_text", context);
                        // The email wording is used only for a party with an arrival time while
                        // the setting is "email"; every other case uses the text wording.
                        if (party.getEstimatedArrivalTime() != null && prefs.getString("res_confirm_text_email", "text").equalsIgnoreCase("email")) {
                            message = NoshUtils.getTranslation("add_party_send_confirmation_email", context);
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        // The positive button carries the "no" label and saves with
                        // sendConfirmation cleared. The negative button carries "yes", runs the
                        // balance check, and saves with the party's existing flag.
                        alertDialogBuilder
                                .setTitle(message)
                                .setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Broadcast limited to this app's package so any listening
                                        // resource screen closes before the save. It is sent
                                        // before the save call.
                                        Intent intent = new Intent("finish_activity_resource");
                                        intent.setPackage("com.velmerex.list.NoshList");
                                        sendBroadcast(intent);
                                        party.setSendConfirmation(false);
                                        NoshUtils.savePartyAndNotify(context, party, true, addedPartyRequest, customer);
                                        finish();
                                    }
                                })
                                .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // This broadcast goes out before the balance check, so it
                                        // is sent even when the save is then blocked.
                                        Intent intent = new Intent("finish_activity_resource");
                                        intent.setPackage("com.velmerex.list.NoshList");
                                        sendBroadcast(intent);
                                        /* check if low balance */
                                        boolean notEnoughBalance = false;

                                        String payment_option = prefs.getString("current_payment_method", "none");
                                        prefs.getString("plan_name", "us");

                                        // Skipped entirely for the "free_sms" bundle type.
                                        // Otherwise the save is blocked when used bundle SMS reach
                                        // the total, the prepaid balance is zero or less, and the
                                        // payment method is not "other". With all defaults (0 of 0
                                        // used, balance 0, method "none") it blocks.
                                        if (!prefs.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "").equalsIgnoreCase("free_sms")) {
                                            int totalBundleSMS = prefs.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
                                            int usedBundleSMS = prefs.getInt("TOTAL_USED_BUNDLE_SMS", 0);
                                            float currentBalance = prefs.getFloat("prepaid_balance", 0);
                                            if (usedBundleSMS >= totalBundleSMS && currentBalance <= 0 && !payment_option.equalsIgnoreCase("other")) {
                                                /* show error: no sufficient balance */
                                                NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", context), context);
                                                notEnoughBalance = true;
                                                // The activity stays open after a block, so Next is
                                                // re-enabled to let the user retry or choose
                                                // differently.
                                                enableNextButton();
                                            }
                                        }
                                        if (!notEnoughBalance) {
                                            NoshUtils.savePartyAndNotify(context, party, true, addedPartyRequest, customer);
                                            finish();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // No confirmation question: close the resource screen, save with the
                        // existing flag and finish.
                        Intent intent = new Intent("finish_activity_resource");
                        intent.setPackage("com.velmerex.list.NoshList");
                        sendBroadcast(intent);
                        NoshUtils.savePartyAndNotify(context, party, true, addedPartyRequest, customer);
                        finish();
                    }
                } else {
                    // Passes the party with its new allocation, the customer and the new-customer
                    // flag, plus the request when present. Next stays disabled until
                    // onActivityResult sees a 301 for request 300.
                    Intent intent = new Intent(context, AddPartyPicker.class);
                    if (addedPartyRequest != null) {
                        intent.putExtra("AddedPartyRequest", addedPartyRequest);
                    }
                    intent.putExtra("AddedParty", party);
                    intent.putExtra("customer", customer);
                    intent.putExtra("isNewCustomer", isNewCustomer);
                    startActivityForResult(intent, 300);
                }

            }
        });
    }

    

    /**
     * Grey text plus both clickable and enabled cleared, so taps and the click listener are both
     * blocked.
     */
    private void disableNextButton() {
        nextButton.setBackground(null);
        nextButton.setTextColor(Color.parseColor("#bdbdbd"));
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
    }
    /**
     * Restores the teal text and re-allows clicks; the background is cleared the same way as when
     * disabling.
     */
    private void enableNextButton() {
        nextButton.setBackground(null);
        nextButton.setTextColor(Color.parseColor("#31B6B5"));
        nextButton.setClickable(true);
        nextButton.setEnabled(true);
    }

    /**
     * Turns each id in pendingRequests into its repository resource, keeping selection order. Ids
     * with no match or an empty id are dropped, so the result is empty rather than null when
     * nothing resolves.
     */
    @SuppressWarnings("unchecked")
	private ArrayList getSelectedWaitlistEntries() {
        ArrayList<ResourceEntry> resources = new ArrayList<>();
        ResourceRepository resourceDao = new ResourceRepository(context);

        for (int i = 0; i < NoshUtils.pendingRequests.size(); i++) {
            String resourceKey = NoshUtils.pendingRequests.get(i);
            ResourceEntry res = resourceDao.getResourceByResourceId(resourceKey);
            if (res != null && !res.getResourceId().isEmpty()) {
                resources.add(res);
            }
        }

        return resources;
    }
    /**
     * Left-pads single digits for the time string, so 7 gives "07" and 12 stays "12".
     */
    private String padTwoDigits(int i) {
        if (i < 10)
            return "0" + String.valueOf(i);
        return String.valueOf(i);
    }
    /**
     * Fills the live figures each row shows. Every entry must be a ResourceItem, since each one is
     * cast. The waiting count is the parties without an ETA plus today's waiting parties. A
     * waiting party becomes the secondary reference only if it has no arrival time or arrives
     * today.
     */
    private void updateWaitTimes(ArrayList<ResourceEntry> resources) {
        ResourceRepository resourceDao = new ResourceRepository(context);
        PartyRepository partyDao = new PartyRepository(context);
        for (int i = 0; i < resources.size(); i++) {
            ResourceItem res = (ResourceItem) resources.get(i);


            // A status value of 0 looks up only the waiting party and counts. Every other status
            // also looks up the seated party.
            if(res.getPlaceStatus().getValue() == 0){
                int countWaiting = resourceDao.countWaitingWithoutEta(res.getPosition());
                int countWaitingToday = resourceDao.countTodayWaitingParties(res.getPosition());
                countWaiting += countWaitingToday;

                res.setWaitingCount(countWaiting);

                WaitlistEntry eta = partyDao.findPartyByResource(res.getPosition(), "waiting");

                if(eta != null) {
                    if(eta.getEstimatedArrivalTime() != null) {
                        if(NoshUtils.isSameDay(eta.getEstimatedArrivalTime())) {
                            res.setSecondaryRef(eta);
                        }
                    } else {
                        res.setSecondaryRef(eta);
                    }
                }
            } else {

                // Same today-or-untimed rule as above: a waiting party due on another day is not
                // attached.
                WaitlistEntry prior = partyDao.findPartyByResource(res.getPosition(), "waiting");

                if(prior != null) {
                    if(prior.getEstimatedArrivalTime() != null) {
                        if (NoshUtils.isSameDay(prior.getEstimatedArrivalTime())) {
                            res.setSecondaryRef(prior);
                        }
                    } else {
                        res.setSecondaryRef(prior);
                    }
                }

                // The seated party on this resource, if any, becomes the row's primary reference.
                if(partyDao.findPartyByResource(res.getPosition(), "seated") != null){
                    res.setPrimaryRef(partyDao.findPartyByResource(res.getPosition(), "seated"));
                }

                int countWaiting = resourceDao.countWaitingWithoutEta(res.getPosition());
                int countWaitingToday = resourceDao.countTodayWaitingParties(res.getPosition());
                countWaiting += countWaitingToday;

                res.setWaitingCount(countWaiting);
            }
        }
    }
    @SuppressWarnings("unchecked")
    private void showWaitlistView(){
        final View v = getCurrentFocus();
        spinnerReady = false;
        if (v != null) {
            // Hides the soft keyboard left open by the previous screen's text field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        TextView assignment = findViewById(ResourceIds.assignment_header);
        if(assignment != null){
            assignment.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
        }
        final Spinner sort = findViewById(ResourceIds.sort_spinner);

        assignment.setText(NoshUtils.getTranslation("assignment_title", context));
        assignment.setText(NoshUtils.getAssignmentLabel("assignment_title", this));

        String[] sorts = new String[] {NoshUtils.getTranslation("sort_abc", context),
                NoshUtils.getTranslation("sort_time", context),
                NoshUtils.getTranslation("sort_size_abc", context),
                NoshUtils.getTranslation("sort_size_time", context),
                NoshUtils.getTranslation("sort_status_abc", context),
                NoshUtils.getTranslation("sort_status_time", context),
                NoshUtils.getTranslation("sort_section_abc", context),
                NoshUtils.getTranslation("sort_section_time", context)
        };

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sorts) {
            public View getView(int position, View convertView, ViewGroup parent) {
                final View listItemView = super.getView(position, convertView, parent);
                // Converts 155 dp to pixels with rounding: at density 2.0 this is (int)(310 + 0.5)
                // = 310, and at 1.5 it is (int)(232.5 + 0.5) = 233.
                listItemView.setMinimumWidth((int)(155f * getContext().getResources().getDisplayMetrics().density + 0.5f));
                TextView tv = (TextView) listItemView;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.headerheight));
                tv.setTextColor(Color.parseColor("#32b7b5"));

                // Only the collapsed spinner is relabelled. Positions 2 to 7 show the bare size,
                // status or section header, while 0 and 1 keep the full option text. The dropdown
                // rows are not changed by this override.
                if(position == 2) {
                    tv.setText(NoshUtils.getTranslation("waitlist_header_size", context));
                } else
                if(position == 3) {
                    tv.setText(NoshUtils.getTranslation("waitlist_header_size", context));
                } else
                if(position == 4) {
                    tv.setText(NoshUtils.getTranslation("waitlist_header_status", context));
                } else
                if(position == 5) {
                    tv.setText(NoshUtils.getTranslation("waitlist_header_status", context));
                } else
                if(position == 6) {
                    tv.setText(NoshUtils.getTranslation("edit_layout_section", context));
                } else
                if(position == 7) {
                    tv.setText(NoshUtils.getTranslation("edit_layout_section", context));
                }
                return listItemView;
            }
        };

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort.setAdapter(sortAdapter);

        sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Section sorts (positions 6 and 7) need a default layout above zero. Otherwise a
                // warning shows, nothing is stored and the list is not rebuilt.
                long section = AppPreferences.getDefaultLayout(context);
                if ((position == 6 || position == 7) && section <= 0) {
                    NoshUtils.showMessage(NoshUtils.getTranslation("resource_warning_choose_section", context), context);

                } else {
                    // Rebuilds only after the initial callback and only when the position differs
                    // from the stored sort, which stops the rebuild's own setSelection from
                    // looping.
                    if (spinnerReady && position != AppPreferences.getSelectedSortTypeAddParty(context)) {
                        AppPreferences.setSelectedSortTypeAddParty(position, context);
                        showWaitlistView();

                    } else {
                        // the first callback comes from the initial selection
                        spinnerReady = true;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A stored 100 shows position 1 with "time". Values 0 to 7 map one-to-one to the eight
        // options, 8 maps to "notes", and any other value keeps "time".
        String sort_order = "time";
        int selectedSort = AppPreferences.getSelectedSortTypeAddParty(context);
        if(selectedSort == 100){
            sort.setSelection(1);
        } else {
            sort.setSelection(selectedSort);
            if(selectedSort == 0){
                sort_order = "abc";
            } else
            if(selectedSort == 1){
                sort_order = "time";
            } else
            if(selectedSort == 8){
                sort_order = "notes";
            }
            if(selectedSort == 2){
                sort_order = "sizeabc";
            } else
            if(selectedSort == 3){
                sort_order = "sizetime";
            }
            if(selectedSort == 4){
                sort_order = "statusabc";
            } else
            if(selectedSort == 5){
                sort_order = "statustime";
            }
            if(selectedSort == 6){
                sort_order = "groupabc";
            } else
            if(selectedSort == 7){
                sort_order = "grouptime";
            }
        }


        sort.setVisibility(View.VISIBLE);

        ResourceRepository resourceDao = new ResourceRepository(AddPartyResources.this);
        final ArrayList<ResourceEntry> entries;

        String rank_by = "";
        // The rank field applies only to the two section sorts and defaults to "name".
        if(sort_order.equalsIgnoreCase("groupabc") || sort_order.equalsIgnoreCase("grouptime")){
            rank_by = prefs.getString("new_rank_by", "name");
        }

        // Lists the default layout's resources in ascending order and uses only the primary list
        // of the result.
        entries = resourceDao.querySummaries(sort_order, AppPreferences.getDefaultLayout(context),  rank_by, "asc", "", 0).getPrimary();
        // Counts and references must be filled before the adapter is created, so the first draw
        // shows them.
        updateWaitTimes(entries);

        // Built in the same order as entries, so an index here is a list position for scrolling to
        // a preselected row.
        final ArrayList<String> ids = new ArrayList<>();
        ListView resultList = findViewById(ResourceIds.result_list);
        for(ResourceEntry entry : entries){
            ids.add(entry.getResourceId());
        }
        final ResultListAdapter waitlistAdapter = new ResultListAdapter(entries,context);
        // Enabled here, though the preselection block below disables it again when a table is
        // mandatory and nothing is preselected.
        enableNextButton();
        resultList.setVisibility(View.VISIBLE);
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        resultList.setAdapter(waitlistAdapter);

        // Read once per rebuild; the click handler keeps this value until the list is rebuilt.
        final int waitlistState = prefs.getInt("waitlistState", 0);

        //check if resource is already chosen on this page
        NoshUtils.pendingRequests = new ArrayList<>();

        // preselect the table numbers passed in
        if(addedPartyRequest == null){
            // Comma-separated numbers become separate ids, so "4,7" preselects "4" and "7".
            if(reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                if (reservationTableNumber.contains(",")) {
                    String[] temp = reservationTableNumber.split(",");
                    Collections.addAll(NoshUtils.pendingRequests, temp);
                } else {
                    NoshUtils.pendingRequests.add(reservationTableNumber);
                }
            }
        }

        // preselect the table of the party request
        if(addedPartyRequest != null && addedPartyRequest.getPartyAssign() != null && !addedPartyRequest.getPartyAssign().isEmpty()){
            ResourceRepository resDao = new ResourceRepository(this);
            String resId = resDao.getResourceIdByName(addedPartyRequest.getPartyAssign());
            NoshUtils.pendingRequests.add(resId);
        }

        // When true, Next stays disabled while the selection is empty.
        final boolean needTableNumberFin = prefs.getBoolean("isTableNumberMandatory", false);

        if(NoshUtils.pendingRequests.size() > 0){
            // Scrolls so the first preselected row has up to three rows above it: position 10
            // scrolls to 7. Positions 0 to 3, or an id not in the list (-1), leave the scroll
            // alone.
            int position = ids.indexOf(NoshUtils.pendingRequests.get(0));
            if(position > 3){
                resultList.setSelection(position - 3);
            }
            enableNextButton();
            if(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
                nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
            }
        } else {
            if(needTableNumberFin){
                disableNextButton();
                if(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
                    nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
                }
            } else {
                enableNextButton();
            }
        }




        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {


                ResourceEntry resTemp = entries.get(position);
                // In states 2 and 3 only one table can be held: tapping the selected row clears
                // it, and tapping another replaces the selection. Other states toggle each tapped
                // row independently.
                if(waitlistState == 3 || waitlistState == 2){

                    if(NoshUtils.pendingRequests.contains(resTemp.getResourceId())){
                        NoshUtils.pendingRequests.remove(resTemp.getResourceId());
                        //disable button
                        if(NoshUtils.pendingRequests.size() <= 0 && needTableNumberFin){
                            disableNextButton();
                        }
                    } else {
                        NoshUtils.pendingRequests.clear();
                        NoshUtils.pendingRequests.add(resTemp.getResourceId());
                        enableNextButton();

                    }

                } else {


                    if(NoshUtils.pendingRequests.contains(resTemp.getResourceId())){

                        NoshUtils.pendingRequests.remove(resTemp.getResourceId());


                        // A mandatory table with an empty selection disables Next, which keeps the
                        // save header when quotes are off.
                        if(NoshUtils.pendingRequests.size() <= 0 && needTableNumberFin){
                            disableNextButton();
                            if(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
                                nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
                            }
                        }

                    } else {
                        NoshUtils.pendingRequests.add(resTemp.getResourceId());
                        enableNextButton();

                        if(prefs.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
                            nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
                        }
                    }

                }


                // Redraws the rows so the changed selection shows.
                waitlistAdapter.notifyDataSetChanged();

            }
        });


    }


    /**
     * Lists resources available for the party's size at its arrival time. The arrival time must be
     * set, because Calendar.setTime is given it directly. Like the waitlist builder, it resets the
     * selection on every rebuild.
     */
    private void showReservationView() {
        int partySize = party.getSize();
        final View v = getCurrentFocus();
        spinnerReady = false;

        TextView assignment = findViewById(ResourceIds.assignment_header);
        if(assignment != null){
            assignment.setText(NoshUtils.getAssignmentLabel("waitlist_header_assign", this));
        }
        final Spinner sort = findViewById(ResourceIds.sort_spinner);
        final ListView resultList = findViewById(ResourceIds.result_list);

        final int waitlistState = prefs.getInt("waitlistState", 0);

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        assignment.setText(NoshUtils.getTranslation("assignment_title", context));
        assignment.setText(NoshUtils.getAssignmentLabel("assignment_title", context));

        // Three sorts only, shown with their short header labels both collapsed and in the
        // dropdown.
        String[] sorts = new String[] {NoshUtils.getTranslation("sort_abc", context),
                NoshUtils.getTranslation("waitlist_header_size", context),
                NoshUtils.getTranslation("waitlist_header_status", context)
        };
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sorts) {
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                final View listItemView = super.getView(position, convertView, parent);
                // Same dp-to-pixel rounding as the waitlist spinner, using 170 dp.
                listItemView.setMinimumWidth((int) (170f * getContext().getResources().getDisplayMetrics().density + 0.5f));
                TextView tv = (TextView) listItemView;
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.headerheight));
                tv.setTextColor(Color.parseColor("#32b7b5"));

                return listItemView;
            }
        };


        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort.setAdapter(sortAdapter);

        // In this view Next is never disabled by the selection, so a save can go through with no
        // table chosen.
        enableNextButton();

        sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // After the initial callback, any selection is stored in "reservation_sort" and
                // the list is rebuilt.
                if (spinnerReady) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("reservation_sort", position);
                    editor.apply();
                    showReservationView();
                } else {
                    // the first callback comes from the initial selection
                    spinnerReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A stored 100 shows position 2 with "status". 0 gives "abc", 1 gives "size", and 2 keeps
        // "status".
        String sort_order = "status";
        int selectedSort = prefs.getInt("reservation_sort", 100);

        if (selectedSort == 100) {
            sort.setSelection(2);
        } else {
            sort.setSelection(selectedSort);
            if (selectedSort == 0) {
                sort_order = "abc";
            } else if (selectedSort == 1) {
                sort_order = "size";
            }
        }


        sort.setVisibility(View.VISIBLE);

        ResourceRepository resourceDao = new ResourceRepository(AddPartyResources.this);
        final ArrayList<ResourceEntry> entries;
        Calendar reservationCal = Calendar.getInstance();
        reservationCal.setTime(party.getEstimatedArrivalTime());
        // Builds "yyyy-MM-dd HH:mm" for the repository. Calendar months start at 0, hence the +1,
        // and padTwoDigits turns 5 minutes into "05".
        String time = reservationCal.get(Calendar.YEAR) + "-" + padTwoDigits(reservationCal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(reservationCal.get(Calendar.DATE)) + " " + padTwoDigits(reservationCal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(reservationCal.get(Calendar.MINUTE));


        // Availability is computed for this party size at that arrival time, in the chosen sort
        // order.
        entries = resourceDao.buildAvailability(sort_order, time, partySize, null);
        final ArrayList<String> ids = new ArrayList<>();
        for(ResourceEntry entry : entries){
            ids.add(entry.getResourceId());
        }
        final ResultListAdapter waitlistAdapter = new ResultListAdapter(entries,context);
        resultList.setVisibility(View.VISIBLE);
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        NoshUtils.pendingRequests = new ArrayList<>();
        // Unlike the waitlist view, the number is not split on commas, so "4,7" stays one id.
        if(reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
            NoshUtils.pendingRequests.add(reservationTableNumber);
        }
        resultList.setAdapter(waitlistAdapter);


        if(NoshUtils.pendingRequests.size() > 0){
            int position = ids.indexOf(NoshUtils.pendingRequests.get(0));
            if(position > 3){
                resultList.setSelection(position - 3);
            }
        }

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                ResourceEntry resTemp = entries.get(position);
                // Same single-select rule for states 2 and 3 and toggle rule otherwise, but the
                // Next button state is never touched here.
                if(waitlistState == 3 || waitlistState == 2){

                    if(NoshUtils.pendingRequests.contains(resTemp.getResourceId())){
                        NoshUtils.pendingRequests.remove(resTemp.getResourceId());
                    } else {
                        NoshUtils.pendingRequests.clear();
                        NoshUtils.pendingRequests.add(resTemp.getResourceId());
                    }

                } else {


                    if(NoshUtils.pendingRequests.contains(resTemp.getResourceId())){

                        NoshUtils.pendingRequests.remove(resTemp.getResourceId());


                    } else {
                        NoshUtils.pendingRequests.add(resTemp.getResourceId());
                    }

                }


                waitlistAdapter.notifyDataSetChanged();

            }
        });

    }
    /**
     * Of the activity results, only a 301 from the picker (request 300) re-enables Next. Any other result leaves it
     * disabled after the tap that opened the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                if (resultCode == 301) {
                    enableNextButton();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On the two tablet sizes the window is pinned to the top and does not close on an outside
        // touch; on other sizes the plain platform theme is set. Both must happen before
        // super.onCreate.
        if (getResources().getString(StringIds.WalkinDialogWidth).equals("10InchTablet")
                || getResources().getString(StringIds.WalkinDialogWidth).equalsIgnoreCase("7InchTablet")) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            getWindow().setAttributes(wmlp);
            setFinishOnTouchOutside(false);
        } else {
            super.setTheme(android.R.style.Theme);
        }
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.edit_layout_save);
        // On tablets the window resizes for the keyboard instead of being covered by it.
        if (getResources().getString(StringIds.WalkinDialogWidth).equals("10InchTablet")
                || getResources().getString(StringIds.WalkinDialogWidth).equals("7InchTablet")) {
            getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Each extra is optional; a missing key leaves the field at its default (null or false).
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("AddedPartyRequest")) {
                addedPartyRequest = (Party) getIntent().getExtras().getSerializable("AddedPartyRequest");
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
                isReservationMode = true;
            }

        }
        // Must run before the list builders below, which use the prefs, context and Next button
        // set up here.
        setupViews();


        // The reservation list is used in reservation mode, or for a request with an arrival time
        // when duration rules are on. Every other case gets the waitlist list.
        if (isReservationMode){
            showReservationView();
            nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
        } else {
            if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null && isDurationRulesEnabled)  {
                showReservationView();
                nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
            } else {
                showWaitlistView();
            }
        }


        // Any request with an arrival time gets the save header, whichever list was built.
        if(addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null){
            if(nextButton != null){
                nextButton.setText(NoshUtils.getTranslation("add_party_header", context));
            }
        }

        // On API 33 and later the receiver is registered on the application context with the
        // not-exported flag; earlier versions register on the activity. onDestroy unregisters on
        // the matching context.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), finishReceiver, new IntentFilter("finish_activity_picker"), null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish_activity_picker"));
        }


    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same context chosen in onCreate for this API level, so the receiver
        // does not outlive the activity.
        if(finishReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(finishReceiver);
            } else {
                unregisterReceiver(finishReceiver);
            }
        }
        super.onDestroy();
    }


}
