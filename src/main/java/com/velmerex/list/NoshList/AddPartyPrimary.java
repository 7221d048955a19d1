/*
 * An Android activity that collects a new party's name, phone, optional country code, email, notes
 * and color category, together with the head counts kept by PartyCountActivity. onCreate reads the
 * intent extras and then calls initViews and setupViews in that order. initViews loads preferences
 * and pre-fills the form from an optional request. setupViews wires visibility, category buttons
 * and the submit handler. On submit, the phone and email are validated, the WaitlistEntry is
 * filled and a Customer is reused or created. The entry is then either saved here, after an
 * optional confirmation prompt, or handed to a picker activity under request code 300. Quick notes
 * live both in the static selectedNotes list and in the tab-separated notes text, and a broadcast
 * receiver closes the screen when follow-up screens announce that they are finishing.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapters.OptionListAdapter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.StyleRes;

import app.waitlist2.CustomerSearchAdapter;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist.Customer;
import app.waitlist.CustomerDao;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.Party;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.WaitlistEntry;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Inherits the counter fields (slot counts, totals, grandTotal, pickHistory) and the
 * onCountChanged/onCountCleared hooks from PartyCountActivity; the overrides below also toggle the
 * submit button on top of the base behaviour.
 */
public class AddPartyPrimary extends PartyCountActivity {
    /**
     * Raw list of note strings chosen for the current form. It is static, so every instance sees
     * the same list, and initViews replaces it with a fresh list on each create. onActivityResult
     * reads it back after the request-code-16 screen returns.
     */
    public static ArrayList selectedNotes;
    /**
     * The entry being built. Its colorStatus is an index 0 to 5 that disableCategory maps to the
     * purple, red, yellow, green, orange and blue buttons.
     */
    private WaitlistEntry addedParty;
    private Customer currentCustomer;
    private SharedPreferences prefs2;
    private Context context;
    /**
     * isReservationList and isReservationPartiesList come from the "AddPartyForReservation" extra.
     * isPro is forced to false in initViews when resource management is turned off.
     * durationRulesEnabled stays false unless the platinum flag is set.
     */
    private boolean isReservationList,isReservationPartiesList,isPro,isPremium, durationRulesEnabled,quickNotesEnabled,recordEmail,
            fromGridBottom,resourceManagementEnabled,schedulingAlerted,businessHoursAlerted;
    /**
     * Number of comma-separated entries in the "all_area_codes" preference; for example "1,44"
     * gives 2. Any value above 1 shows the country code field and switches phone parsing to the
     * code typed there.
     */
    private int areaCodeCount;
    private Party addedPartyRequest;
    /**
     * countryCodePrefix is "+" plus the main area code, for example "+1". sourceType is "waitlist"
     * or "reservation" and is fixed in onCreate before initViews runs.
     */
    private String countryCodePrefix,sourceType,reservationTableNumber,reservationDate,deviceType;

    private Button greenCategoryButton,yellowCategoryButton,redCategoryButton,purpleCategoryButton,blueCategoryButton,orangeCategoryButton;
    private TextView historyTextView;
    private AutoCompleteTextView phoneAutoComplete,nameAutoComplete;
    private TableRow emailRow;
    private EditText notesEditText,emailEditText,countryCodeEditText;
    private TextView submitButton,notesTextView,cancelTextView;

    private TextWatcher phoneTextWatcher;
    private int contentWidth = 0,phoneFormatStep;
    /**
     * Elapsed-realtime timestamp of the last submit click that passed the debounce check.
     */
    private long mLastClickTime = 0;

    /**
     * Closes this screen when a follow-up screen broadcasts "finish_activity_resource" or
     * "finish_activity_picker". It is registered in onCreate and unregistered in onDestroy; the
     * intent filter only lets those two actions through.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("finish_activity_resource") || action.equals("finish_activity_picker")) {
                finish();
            }
        }
    };

    /**
     * On focus gain, with quick notes enabled and at least one stored note, this rebuilds
     * selectedNotes from the text and opens NotesView under request code 16. The submit button is
     * made non-focusable whatever the outcome, so focus cannot move onto it while it still accepts
     * clicks.
     */
    private void openQuickNotesOnFocus(View v,boolean hasFocus){
        NoteDatabase noteRepo = new NoteDatabase(context);
        if(hasFocus && quickNotesEnabled && noteRepo.getCount()>0){
            syncSelectedNotes();
            Intent intent = new Intent(context,NotesView.class);
            intent.putExtra("ManageActivityFor","quickNotes");
            startActivityForResult(intent,16);
        }
        submitButton.setFocusable(false);
        submitButton.setClickable(true);
        submitButton.setFocusableInTouchMode(false);
    }

    /**
     * The popup is anchored to notesTextView on 10-inch layouts and to the notes edit text on
     * every other device type.
     */
    private void onNotesClick(View v){
        if(deviceType.equalsIgnoreCase("10InchTablet")){
            showNotesPopup(notesTextView);
        }else{
            showNotesPopup(notesEditText);
        }
    }

    /**
     * Opens the popup only when focus is gained, so leaving the field does not reopen it; the
     * submit button focus reset runs either way.
     */
    private void onNotesFocusChanged(View v,boolean hasFocus){
        if(hasFocus) {
            if(deviceType.equalsIgnoreCase("10InchTablet")){
                showNotesPopup(notesTextView);
            }else{
                showNotesPopup(notesEditText);
            }
        }
        submitButton.setFocusable(false);
        submitButton.setClickable(true);
        submitButton.setFocusableInTouchMode(false);
    }

    /**
     * Toggles one note in selectedNotes and its check mark, then adds or removes it in the
     * tab-separated notes text. Tracing it: with "A\tB", tapping A rebuilds the text as "B"; with
     * "A", tapping A empties it; with "A", tapping C gives "A\tC"; with empty text, tapping C
     * gives "C".
     */
    private void onNoteItemSelected(ArrayList arr,AdapterView<?> parent, View view, int position, long id) {
        String noteName = (String) arr.get(position);
        ImageView checkMark = view.findViewById(ResourceIds.noteCheckMark);
        if(AddPartyPrimary.selectedNotes.contains(noteName)) {
            checkMark.setVisibility(View.INVISIBLE);
            AddPartyPrimary.selectedNotes.remove(noteName);
        }else {
            checkMark.setVisibility(View.VISIBLE);
            AddPartyPrimary.selectedNotes.add(noteName);
        }

        String existingNotes = notesEditText.getText().toString();
        // Matches whole tab-separated tokens rather than substrings, so a note "Tea" is not found
        // inside "Tea time".
        if(Arrays.asList(existingNotes.split("\\t")).contains(noteName)) {
            String[] existingArr = existingNotes.split("\\t");
            if(existingArr.length > 1) {
                // Rebuilds the text from every token except the tapped note, putting tabs only
                // between kept tokens so no leading or trailing tab is produced.
                StringBuilder newNotes = new StringBuilder();
                for (String s : existingArr) {
                    if(!s.equals(noteName)) {
                        if(!newNotes.toString().isEmpty()) {
                            newNotes.append("\t");
                        }
                        newNotes.append(s);
                    }
                }
                existingNotes = newNotes.toString();
            }else{
                if(existingArr[0].equals(noteName)){
                    existingNotes = "";
                }else{
                    existingNotes += "\t"+noteName;
                }
            }
        }else{
            if(existingNotes.isEmpty()) {
                existingNotes += noteName;
            }else {
                existingNotes += "\t"+noteName;
            }
        }
        // Drops a single leading tab, for example "\tB" becomes "B", so the text never starts with
        // an empty token.
        if(existingNotes.indexOf("\t") == 0){
            existingNotes = existingNotes.replaceFirst("\t","");
        }
        notesEditText.setText(existingNotes);
        // Moves the cursor to the end, because setText would otherwise leave it at the start.
        notesEditText.setSelection(notesEditText.getText().length());
    }

    /**
     * Called from the popup's dismiss listener so that release runs once the popup closes, whether
     * it was closed by the close label or by the system.
     */
    private static void dismissPopup(ListPopup popup){
        popup.release();
    }

    /**
     * Resets all six buttons to their unselected drawable and enabled state. disableCategory then
     * marks exactly one of them, so it must run after this method and never before.
     */
    private void updateCategoryButtons(){
        greenCategoryButton.setBackgroundResource(DrawableIds.greenCategory);
        yellowCategoryButton.setBackgroundResource(DrawableIds.yellowCategory);
        redCategoryButton.setBackgroundResource(DrawableIds.redCategory);
        purpleCategoryButton.setBackgroundResource(DrawableIds.purpleCategory);
        blueCategoryButton.setBackgroundResource(DrawableIds.blueCategory);
        orangeCategoryButton.setBackgroundResource(DrawableIds.orangeCategory);

        greenCategoryButton.setEnabled(true);
        yellowCategoryButton.setEnabled(true);
        redCategoryButton.setEnabled(true);
        purpleCategoryButton.setEnabled(true);
        blueCategoryButton.setEnabled(true);
        orangeCategoryButton.setEnabled(true);
    }

    /**
     * Anchored dropdown used on tablets in place of NotesView. It does nothing when quick notes
     * are off or no notes are stored.
     */
    private void showNotesPopup(View v){
        //List popup
        NoteDatabase noteRepo = new NoteDatabase(context);
        if(quickNotesEnabled && noteRepo.getCount()>0) {
            ArrayList<Integer> selectedIndex = new ArrayList<>();
            String existingNotes = notesEditText.getText().toString();
            if (!existingNotes.isEmpty()) {
                // restart the scan after every removal
                existingNotesLoop:
                while (true) {
                    // Removes selected notes whose text no longer appears anywhere in the notes
                    // field. The scan restarts after each removal because removing shifts later
                    // indexes. For example, [A, B] with text "B" drops A, rescans, keeps B, and
                    // exits.
                    for (int j = 0; j < AddPartyPrimary.selectedNotes.size(); j++) {
                        String flag = (String) AddPartyPrimary.selectedNotes.get(j);
                        if (!existingNotes.contains(flag)) {
                            AddPartyPrimary.selectedNotes.remove(flag);
                            continue existingNotesLoop;
                        }
                    }
                    break;
                }
            }
            // Notes are sorted case-insensitively by the SQL order clause and empty ones are
            // skipped, so an index into flagItems is the same as the row position in the popup.
            ArrayList<PlaceNote> allNotes = noteRepo.getNotes("NOTE COLLATE NOCASE ASC");
            ArrayList<String> flagItems = new ArrayList<>();
            for (PlaceNote n : allNotes) {
                if (!n.getNote().isEmpty()) {
                    flagItems.add(n.getNote());
                }
            }
            // Pre-checks the rows whose note equals a tab-separated token of the current text.
            // Empty text splits to [""], which matches nothing because empty notes were skipped.
            ArrayList<String> dataEntries = new ArrayList<>(Arrays.asList(existingNotes.split("\\t")));
            for (int i = 0; i < flagItems.size(); i++) {
                if (dataEntries.contains(flagItems.get(i))) {
                    selectedIndex.add(i);
                }
            }

            OptionListAdapter adapter = new OptionListAdapter(context, flagItems, selectedIndex, "add_party_notes");
            final ListPopup popup = ListPopup.create(context, LayoutIds.notesPopup, contentWidth, "down_arrow");
            popup.listView.setAdapter(adapter);
            popup.configure(NoshUtils.getTranslation("quick_notes", context), 310, 0, true);
            // Passes the same flagItems list the adapter shows, so the clicked position maps back
            // to the correct note text.
            popup.listView.setOnItemClickListener((parent, view, position, id) -> onNoteItemSelected(flagItems,parent,view,position,id));
            TextView closePopup = popup.contentView.findViewById(ResourceIds.popupClose);
            // The close label exists only in some popup layouts, so it is shown and wired only
            // when it is found.
            if (closePopup != null) {
                closePopup.setVisibility(View.VISIBLE);
                closePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            }
            popup.show(v);
            popup.setOnDismissListener(()->dismissPopup(popup));
        }
    }

    /**
     * Pairs each field with a translation key and applies them in one call to
     * applyLanguageToViews. A non-empty "status_label" preference replaces the translated status
     * label, and both footer size labels prefer the "groups_measured_text" preference over the
     * translation.
     */
    private void populateLabels() {
        ArrayList<FormField> fields = new ArrayList<>();
        fields.add(new FormField(nameAutoComplete,"edit_party_name"));
        fields.add(new FormField(phoneAutoComplete,"edit_party_phone"));
        fields.add(new FormField(notesEditText,"edit_party_notes"));
        fields.add(new FormField(countryCodeEditText,"country_code"));
        TextView footerSize = findViewById(ResourceIds.footerSizeText);
        if(footerSize!=null){
            footerSize.setText(prefs2.getString("groups_measured_text",NoshUtils.getTranslation("edit_party_footer_size", context)));
        }
        TextView statusLabel = findViewById(ResourceIds.statusLabel);
        if(statusLabel != null) {
            if(!prefs2.getString("status_label","").isEmpty()){
                statusLabel.setText(prefs2.getString("status_label",""));
            }else {
                fields.add(new FormField(statusLabel, "edit_party_status"));
            }
        }
        fields.add(new FormField(notesTextView,"edit_party_notes"));
        fields.add(new FormField(historyTextView,"label_info"));
        // cancelTextView is assigned in setupViews, which is why this method is called at the end
        // of setupViews.
        cancelTextView.setText(NoshUtils.getTranslation("action_cancel", context));
        NoshUtils.applyLanguageToViews(fields, context);
        TextView footerSize2 = findViewById(ResourceIds.secondFooterSizeText);
        if(footerSize2!=null){
            footerSize2.setText(prefs2.getString("groups_measured_text",NoshUtils.getTranslation("edit_party_footer_size", context)));
        }
    }

    /**
     * Rebuilds selectedNotes from the notes text. Each stored note found as a substring is added
     * and cut out of the remaining text, and whatever is left, with whitespace runs collapsed,
     * becomes one extra free-text entry. For example, "Window\tHigh chair extra" with stored [High
     * chair, Window] yields High chair, then Window, then " extra". Because matching is by
     * substring, the alphabetical order decides which stored note claims any shared text.
     */
    private void syncSelectedNotes() {
        //Sync with note flag items
        String notes = notesEditText.getText().toString().trim();
        NoteDatabase noteRepo = new NoteDatabase(context);
        ArrayList<PlaceNote> flags = noteRepo.getNotes("NOTE COLLATE NOCASE ASC");
        selectedNotes.clear();
        for (PlaceNote flag:flags) {
            String mFlag = flag.getNote();
            if (notes.contains(mFlag)) {
                selectedNotes.add(mFlag);
                notes = notes.replace(mFlag,"");
            }
        }
        if(notes.length() > 0){
            notes = notes.replaceAll("\\s+"," ");
            selectedNotes.add(notes);
        }
    }

    /**
     * Always resets before highlighting, so exactly one button shows as selected and disabled: the
     * one for the current colorStatus.
     */
    private void refreshCategoryState(){
        updateCategoryButtons();
        disableCategory(addedParty.getColorStatus());
    }

    /**
     * Counts earlier parties for the typed phone. The phone string is built the same way as in
     * submit and isPhoneValid, then reduced to bare digits. For example, prefix "+1" with "(212)
     * 555-0147" gives "+1 (212) 555-0147"; dropping "+1 " and the brackets, dashes and spaces
     * leaves "2125550147".
     */
    private void updateHistoryText(){
        CustomerDao customerDao = new CustomerDao(this);
        String name = nameAutoComplete.getText().toString().trim();
        String phone;
        if(countryCodeEditText==null || areaCodeCount<=1){
            phone = countryCodePrefix + " " + phoneAutoComplete.getText().toString();
        }else{
            if(!countryCodeEditText.getText().toString().isEmpty()) {
                phone = "+" + countryCodeEditText.getText().toString()+" " + phoneAutoComplete.getText().toString();
            }else{
                if (phoneAutoComplete.getText().toString().isEmpty()) {
                    phone = "";
                } else {
                    phone = "+" + countryCodeEditText.getText().toString()+" " + phoneAutoComplete.getText().toString();
                }
            }
        }
        // The selected customer's pk is passed only when its name still equals the typed name;
        // otherwise 0 is passed.
        int currentParty = 0;
        if(currentCustomer!=null) {
            if (currentCustomer.getName().equals(name)) {
                currentParty = currentCustomer.getPk();
            }
        }
        int visitCount = customerDao.countPartiesForCustomer(phone.replaceFirst("^\\+\\d* ", "").replace("(", "").replace(")", "")
                .replace("-", "").replace(" ", "").replace("+1", ""),"","0",currentParty);
        // Fills the [visits] and [start_date] placeholders of the "history_info" translation. A
        // latest date in 1970, the epoch year, leaves [start_date] empty; for example, 3 visits
        // with no real date shows the count with an empty date.
        if(visitCount > 0){
            Date lastDate = customerDao.getLatestAddedDate(currentParty,"0");
            String year = DateFormat.format("yyyy",lastDate).toString();
            String historyString = NoshUtils.getTranslation("history_info",context);
            historyString = historyString.replace("[visits]",String.valueOf(visitCount));
            if(year.equalsIgnoreCase("1970")){
                historyString = historyString.replace("[start_date]","");
            }else if(lastDate != null){
                String date = NoshUtils.formatDate(lastDate);
                historyString = historyString.replace("[start_date]",date);
            }else{
                historyString = historyString.replace("[start_date]","");
            }
            historyTextView.setText(historyString);
        }else{
            showUnknownHistory();
        }
    }

    /**
     * Called on every name or phone edit, so a stale visit count never stays visible; the real
     * count returns when the phone field loses focus.
     */
    private void showUnknownHistory() {
        historyTextView.setText(NoshUtils.getTranslation("add_party_history_unknown",context));
    }

    /**
     * Relies on fields set in onCreate and initViews (deviceType, prefs2, addedParty and the view
     * references), so it must run after initViews.
     */
    private void setupViews(){
        // Pre-fills the visible code field with the main code without "+", for example "+44"
        // becomes "44".
        if(areaCodeCount > 1) {
            countryCodeEditText.setVisibility(View.VISIBLE);
            countryCodeEditText.setText(countryCodePrefix.replace("+",""));
        }
        if(deviceType.equals("10InchTablet") || deviceType.equals("7InchTablet")) {
            if(!prefs2.getBoolean("is_phone",true)) {
                phoneAutoComplete.setInputType(InputType.TYPE_CLASS_TEXT);
            }else {
                phoneAutoComplete.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        }
        // Sets up the inherited counter UI for addedParty.
        setupCounter(context,4,addedParty);
        LinearLayout layout = findViewById(ResourceIds.partySizeSection);
        LinearLayout statusLayout = findViewById(ResourceIds.statusLayout);
        int waitlistState = prefs2.getInt("waitlistState",0);
        // Waitlist states 2 and 3 hide the party size section and force the size to 1, and the
        // counter is rebuilt to show it. On phones the status row gains a 10dp top margin, which
        // is 20px at density 2.0.
        if(waitlistState ==3 || waitlistState ==2) {
            layout.setVisibility(View.GONE);
            if(deviceType.equals("Except10InchTablet")) {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
                int dp10 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                lParams.setMargins(0,dp10,0,0);
                statusLayout.setLayoutParams(lParams);
            }
            addedParty.setSize(1);
            setupCounter(context,4,addedParty);
        }

        //Initialize color statuses
        refreshCategoryState();
        if(prefs2.getBoolean("hide_category_red",false)) {
            redCategoryButton.setVisibility(View.GONE);
        }
        if(prefs2.getBoolean("hide_category_yellow",false)) {
            yellowCategoryButton.setVisibility(View.GONE);
        }
        if(prefs2.getBoolean("hide_category_green",false)) {
            greenCategoryButton.setVisibility(View.GONE);
        }
        if(prefs2.getBoolean("hide_category_orange",false)) {
            orangeCategoryButton.setVisibility(View.GONE);
        }
        if(prefs2.getBoolean("hide_category_blue",false)) {
            blueCategoryButton.setVisibility(View.GONE);
        }
        if(prefs2.getBoolean("hide_category_purple",false)) {
            purpleCategoryButton.setVisibility(View.GONE);
        }
        if(purpleCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(0);
        } else if(redCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(1);
        }else if(yellowCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(2);
        }else if(greenCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(3);
        }else if(orangeCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(4);
        }else if(blueCategoryButton.getVisibility() == View.VISIBLE){
            addedParty.setColorStatus(5);
        }
        // A second refresh is needed because the default color may have changed after the hide
        // preferences were applied.
        refreshCategoryState();
        // Each button stores its code and refreshes. Since the selected button is disabled,
        // clicking it again does nothing.
        greenCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(3);
                refreshCategoryState();
            }
        });
        yellowCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(2);
                refreshCategoryState();
            }
        });
        blueCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(5);
                refreshCategoryState();
            }
        });
        orangeCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(4);
                refreshCategoryState();
            }
        });
        redCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(1);
                refreshCategoryState();
            }
        });
        purpleCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedParty.setColorStatus(0);
                refreshCategoryState();
            }
        });

        // Must be assigned before any call to updateHistoryText or showUnknownHistory. The text
        // watchers added in initViews only call those methods after the user edits a field.
        historyTextView = findViewById(ResourceIds.historyText);
        if(!prefs2.getBoolean("is_history",true)) {
            historyTextView.setVisibility(View.GONE);
            if(deviceType.equals("10InchTablet"))
                findViewById(ResourceIds.historySection).setVisibility(View.GONE);
        }
        TextView headerTextView = findViewById(ResourceIds.headerText);
        //--
        if(prefs2.getBoolean("is_status",true)) {
            statusLayout.setVisibility(View.VISIBLE);
        }else {
            statusLayout.setVisibility(View.GONE);
        }
        // In states 2 and 3 the header reads as adding an individual, otherwise as adding a party.
        // A pending request overrides either with a literal title. The 7-inch margins are set in
        // raw pixels, not dp.
        if (waitlistState == 3 || waitlistState == 2) {
            //set waitlist
            headerTextView.setText(NoshUtils.getTranslation("add_individual", context));
            if (addedPartyRequest != null) {
                if (addedPartyRequest.getStatus().equalsIgnoreCase("pending")) {
                    headerTextView.setText("Confirm Request");
                }
            }
            if (deviceType.equalsIgnoreCase("7InchTablet")) {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)statusLayout.getLayoutParams();
                lParams.setMargins(0,30,0,0);
                statusLayout.setLayoutParams(lParams);

                lParams = (LinearLayout.LayoutParams)historyTextView.getLayoutParams();
                lParams.setMargins(0,30,0,0);
                historyTextView.setLayoutParams(lParams);

            }
        } else {
            //set default text
            headerTextView.setText(NoshUtils.getTranslation("add_party_header", context));
            if (addedPartyRequest != null) {
                if (addedPartyRequest.getStatus().equalsIgnoreCase("pending")) {
                    headerTextView.setText("Confirm Request");
                }
            }
            if(deviceType.equalsIgnoreCase("7InchTablet")) {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)statusLayout.getLayoutParams();
                lParams.setMargins(0,0,0,0);
                statusLayout.setLayoutParams(lParams);

                lParams = (LinearLayout.LayoutParams)historyTextView.getLayoutParams();
                lParams.setMargins(0,5,0,0);
                historyTextView.setLayoutParams(lParams);
            }
        }
        // The notes row is a LinearLayout in the 10-inch layout and a TableRow in the others, so
        // the assignment type must match each layout or the cast fails.
        if(deviceType.equals("10InchTablet")) {
            LinearLayout notesLayout = findViewById(ResourceIds.notesRow);
            if(!prefs2.getBoolean("is_notes",true)) {
                notesLayout.setVisibility(View.GONE);
            }
        }else {
            TableRow notesLayout = findViewById(ResourceIds.notesRow);
            if(!prefs2.getBoolean("is_notes",true)) {
                notesLayout.setVisibility(View.GONE);
            }
        }
        //-----------------------
        cancelTextView = findViewById(ResourceIds.cancelText);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Validates the input, fills addedParty and the customer, then follows one of four routes:
        // save here, AddPartyPickerDuration, AddPartyResources, or AddPartyPicker. Every picker is
        // started with request code 300.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 3000 ms of the last accepted click are ignored; for example,
                // clicks at 10000, 12500 and 13100 ms give accept, ignore, accept. The timestamp
                // is updated before validation, so a retry within 3 seconds of a rejected click is
                // also ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (isPhoneValid() && isEmailValid()) {
                    // Disables the submit button while the next step runs. onCountChanged turns it
                    // back on after a code-300 result, a cancelled dialog, or a low-balance stop.
                    onCountCleared();
                    PostRequestStore requestStoreRepo = new PostRequestStore(context);
                    String name = nameAutoComplete.getText().toString().trim();
                    //Generate new Entry
                    addedParty.setName(nameAutoComplete.getText().toString().trim());
                    addedParty.setNotes(notesEditText.getText().toString().trim());
                    addedParty.setAdultFemales(slot5Count);
                    addedParty.setAdultMales(slot2Count);
                    addedParty.setChildFemales(slot6Count);
                    addedParty.setChildMales(slot3Count);
                    addedParty.setSeniors(seniorTotal);
                    addedParty.setOldMales(slot1Count);
                    addedParty.setOldFemales(slot4Count);
                    addedParty.setAdults(adultTotal);
                    addedParty.setChildren(childTotal);
                    addedParty.setUnknownPersons(slot7Count);
                    addedParty.setSizeAllocationStack(pickHistory);
                    addedParty.setActive(true);
                    addedParty.setRemovedDate(null);
                    // A zero total is saved as a party of one adult, so an entry never leaves this
                    // screen with size 0.
                    if (grandTotal == 0) {
                        addedParty.setSize(1);
                        addedParty.setAdults(1);
                    }else{
                        addedParty.setSize(grandTotal);
                    }
                    // Resets the notification, resource and status fields so that the entry starts
                    // out as a fresh pending party.
                    addedParty.setSmsNotification("");
                    addedParty.setStatus("pending");
                    addedParty.setResourceCount(0);
                    addedParty.setSmsNotificationDate(null);
                    addedParty.setNotificationRead(false);
                    // The request id is linked only on premium plans and only when a request was
                    // passed in.
                    if(isPremium){
                        if(addedPartyRequest!=null)
                            addedParty.setPartyRequest(addedPartyRequest.getId());
                    }
                    addedParty.setNotificationRead(false);
                    // Quotes are managed when the plan is pro with assignment "Hide" and quotes
                    // "TurnOff", or premium with quotes "TurnOff". The override below then clears
                    // the flag for the reservation screens.
                    if(isReservationList || isReservationPartiesList || (addedPartyRequest!=null && addedPartyRequest.getEstimatedArrival()!=null)){
                        boolean isManageQuotes = false;
                        if(isPro && prefs2.getString("assignment_option","Simple").equalsIgnoreCase("Hide")
                                && prefs2.getString("wait_time_quotes_option","Normal").equalsIgnoreCase("TurnOff")) {
                            isManageQuotes = true;
                        }

                        if(isPremium){
                            if(prefs2.getString("wait_time_quotes_option","Normal").equalsIgnoreCase("TurnOff")) {
                                isManageQuotes = true;
                            }
                        }

                        // Reservation screens never take the managed-quote path here, whatever the
                        // plan flags say.
                        if (isReservationPartiesList || isReservationList) {
                            isManageQuotes = false;
                        }

                        if (isManageQuotes) {
                            if(isReservationList || isReservationPartiesList) {
                                if(reservationDate!=null && !reservationDate.isEmpty()) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                                    Date resDate = null;
                                    try {
                                        resDate = sdf.parse(reservationDate.toUpperCase());
                                        addedParty.setEstimatedArrivalTime(resDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    addedParty.setEstimatedArrivalTime(new Date());
                                }
                            }else{
                                // This is reached through the request part of the outer condition,
                                // so addedPartyRequest is non-null and already has an estimated
                                // arrival.
                                addedParty.setEstimatedArrivalTime(addedPartyRequest.getEstimatedArrival());
                            }

                        }
                    }
                    //For checking direct save entry
                    if(isPro && prefs2.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")
                            && prefs2.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")){
                        if(reservationTableNumber!=null && !reservationTableNumber.isEmpty()) {
                            NoshUtils.pendingRequests = new ArrayList<>();
                            NoshUtils.pendingRequests.add(reservationTableNumber);
                            ArrayList<ResourceItem> resources = new ArrayList<>();
                            ResourceRepository resRepo = new ResourceRepository(context);
                            for (int pos = 0; pos < NoshUtils.pendingRequests.size(); pos++) {
                                ResourceItem res = resRepo.getResourceByResourceId((String) NoshUtils.pendingRequests.get(pos));
                                if (res != null && !res.getResourceId().isEmpty()) {
                                    resources.add(res);
                                }
                            }
                            if (resources.size() > 0) {
                                ArrayList<String> resourceNames = new ArrayList<>();
                                for (int i = 0; i < resources.size(); i++) {
                                    ResourceItem r = resources.get(i);
                                    if (r != null && !r.getResourceId().isEmpty()) {
                                        resourceNames.add(r.getResourceId());
                                    }
                                }
                                addedParty.setResourcesAllocated(resourceNames);
                                addedParty.setTable(resources.get(0).getDisplayName());
                            }
                        }
                    }

                    addedParty.setSeatedDate(null);
                    // Reduces the phone to digits and splits off the country code. For example,
                    // prefix "+1" with "(212) 555-0147" gives "2125550147" and code "1"; code
                    // field "44" with "7911 123456" gives "7911123456" and code "44". In
                    // multi-code mode, an empty phone and an empty code give "" and the code
                    // defaults to "1".
                    String areaCode, convertedPhone;
                    if (countryCodeEditText==null || areaCodeCount <= 1) {
                        convertedPhone = countryCodePrefix + " " + phoneAutoComplete.getText().toString();
                    } else {
                        if(!countryCodeEditText.getText().toString().isEmpty()) {
                            convertedPhone = "+" + countryCodeEditText.getText().toString() + " " + phoneAutoComplete.getText().toString();
                        }else{
                            if (phoneAutoComplete.getText().toString().isEmpty()) {
                                convertedPhone = "";
                            } else {
                                convertedPhone = "+" + countryCodeEditText.getText().toString() + " " + phoneAutoComplete.getText().toString();
                            }
                        }
                    }
                    if (convertedPhone.length() > 0) {
                        if (countryCodeEditText != null && areaCodeCount > 1) {
                            areaCode = countryCodeEditText.getText().toString();
                            convertedPhone = convertedPhone.replace("+" + areaCode + " ", "").replaceAll("[^\\d]", "");
                        } else {
                            areaCode = countryCodePrefix.replace("+", "");
                            convertedPhone = convertedPhone.replace("+" + areaCode + " ", "").replaceAll("[^\\d]", "");
                        }
                    }else{
                        areaCode = "1";
                    }
                    // An existing customer is kept only if it still fits the form. With a stored
                    // phone, the phones must match. With only a stored code, the codes must match.
                    // With neither, the name must match and no phone may be typed. A customer with
                    // an empty stored name is kept unchanged. A kept customer takes the typed
                    // email.
                    String customerEmail = emailEditText.getText().toString();
                    boolean isNewCustomer = false;
                    if (currentCustomer != null) {
                        convertedPhone = convertedPhone.replace("+","");
                        String name2 = currentCustomer.getName();
                        String phone = currentCustomer.getPhoneNumber();
                        String areaCodeStored = currentCustomer.getCountryCode();
                        if (name2 != null && !name2.isEmpty()) {
                            if(phone!=null && !phone.isEmpty()){
                                if (!phone.equals(convertedPhone)) {
                                    currentCustomer = null;
                                } else {
                                    currentCustomer.setName(name);
                                    currentCustomer.setPhoneNumber(convertedPhone);
                                }
                            }else if(areaCodeStored!=null && !areaCodeStored.isEmpty()){
                                if (!areaCodeStored.equals(areaCode)) {
                                    currentCustomer = null;
                                } else {
                                    currentCustomer.setName(name);
                                    currentCustomer.setPhoneNumber(convertedPhone);
                                    currentCustomer.setCountryCode(areaCodeStored);
                                }
                            }else {
                                if (!name2.equals(name)) {
                                    currentCustomer = null;
                                }else{
                                    if(convertedPhone!=null && !convertedPhone.isEmpty())
                                        currentCustomer = null;
                                }
                            }
                            if(currentCustomer!=null)
                                currentCustomer.setEmail(customerEmail);
                        }
                    }

                    // Any mismatch above leads here to a new customer, with its id from
                    // PostRequestStore.nextObjectId. isNewCustomer is passed on to the picker
                    // screens.
                    if (currentCustomer == null) {
                        currentCustomer = new Customer(requestStoreRepo.nextObjectId(), customerEmail, name, convertedPhone);
                        currentCustomer.setCountryCode(areaCode);
                        isNewCustomer = true;
                    }
                    addedParty.setCustomer(currentCustomer);

                    //Confirmation text
                    if (prefs2.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")
                            && prefs2.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")
                            && !isReservationPartiesList && !isReservationList) {

                        if (isReservationList || isReservationPartiesList) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("party", addedParty);
                            setResult(Activity.RESULT_OK, resultIntent);
                        } else {
                            if (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() != null) {
                                Intent resultIntent = new Intent();
                                //Direct save added request.
                                resultIntent.putExtra("party", NoshUtils.toPartyModel(addedPartyRequest, AddPartyPrimary.this));
                                setResult(Activity.RESULT_OK, resultIntent);
                            }
                        }
                        // "off" never asks. "ask_me" asks unless the selected channel has nothing
                        // to send to. For example, with channel "text" and an empty phone nothing
                        // is asked. With channel "email", an empty email on an entry that has an
                        // arrival time also means nothing is asked.
                        boolean showConfirmationText = false;
                        if (prefs2.getString("confirmation_text_setting", "off").equalsIgnoreCase("off")) {
                            showConfirmationText = false;
                        } else if (prefs2.getString("confirmation_text_setting", "off").equalsIgnoreCase("ask_me")) {
                            String conf = prefs2.getString("res_confirm_text_email", "text");
                            if ((conf.equalsIgnoreCase("email") && addedParty.getCustomer().getEmail().isEmpty() && addedParty.getEstimatedArrivalTime() != null)
                                    || (conf.equalsIgnoreCase("email") && addedParty.getCustomer().getPhoneNumber().isEmpty() && addedParty.getEstimatedArrivalTime() == null)) {
                                showConfirmationText = false;
                            }else {
                                showConfirmationText = true;
                            }
                            if (conf.equalsIgnoreCase("text") && addedParty.getCustomer().getPhoneNumber().isEmpty()) {
                                showConfirmationText = false;
                            }
                        }

                        if (showConfirmationText) {
                            String header = NoshUtils.getTranslation("add_party_send_confirmation_text", context);
                            // The email wording is used only when an arrival time is set and the
                            // channel preference is "email".
                            if (addedParty.getEstimatedArrivalTime() != null) {
                                if (prefs2.getString("res_confirm_text_email", "text").equalsIgnoreCase("email")) {
                                    header = NoshUtils.getTranslation("add_party_send_confirmation_email", context);
                                }
                            }
                            // The positive button carries the "no" label: it saves with
                            // sendConfirmation false, finishes, and broadcasts "finish_activity"
                            // limited to this package so related screens also close.
                            new AlertDialog.Builder(context).setTitle(header).setPositiveButton(NoshUtils.getTranslation("toggle_no", context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addedParty.setSendConfirmation(false);
                                    NoshUtils.savePartyAndNotify(context, addedParty, true, addedPartyRequest, currentCustomer);
                                    finish();
                                    Intent finishIntent = new Intent("finish_activity");
                                    finishIntent.setPackage("com.velmerex.list.NoshList");
                                    sendBroadcast(finishIntent);
                                }
                            })
                                    .setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unless the bundle type is "free_sms", sending is
                                            // blocked when the used bundle SMS count has reached
                                            // the free count and the prepaid balance is 0 or less.
                                            // For example, 50 free, 50 used and 0.0 balance shows
                                            // the warning, turns submit back on and returns
                                            // without saving.
                                            String currentPaymentMethod = prefs2.getString("current_payment_method","none");
                                            String planName = prefs2.getString("plan_name", "us");
                                            String bundleType = prefs2.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE", "");
                                            if (!bundleType.equalsIgnoreCase("free_sms")) {
                                                int totalFreeBundleSms = prefs2.getInt("TOTAL_FREE_BUNDLE_SMS", 0);
                                                int totalUsedBundleSms = prefs2.getInt("TOTAL_USED_BUNDLE_SMS", 0);
                                                float prepaidBalance = prefs2.getFloat("prepaid_balance", 0.0f);
                                                if (totalUsedBundleSms >= totalFreeBundleSms) {
                                                    if (prepaidBalance <= 0) {
                                                        NoshUtils.showMessage(NoshUtils.getTranslation("low_balance_warning", context), context);
                                                        onCountChanged();
                                                        return;
                                                    }
                                                }
                                            }
                                            NoshUtils.savePartyAndNotify(context, addedParty, true, addedPartyRequest, currentCustomer);
                                            finish();
                                            Intent finishIntent = new Intent("finish_activity");
                                            finishIntent.setPackage("com.velmerex.list.NoshList");
                                            sendBroadcast(finishIntent);
                                        }
                                    }).setOnCancelListener(d -> onCountChanged()).show();
                        } else {
                            //No need to send confirmation
                            NoshUtils.savePartyAndNotify(context, addedParty, true, addedPartyRequest, currentCustomer);
                            finish();
                        }
                    }else if(durationRulesEnabled && resourceManagementEnabled && sourceType.equalsIgnoreCase("waitlist")){
                        Intent myintent = new Intent(context, AddPartyPickerDuration.class);
                        if (addedPartyRequest != null) {
                            myintent.putExtra("AddedPartyRequest", addedPartyRequest);
                        }
                        if (isReservationList) {
                            myintent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
                        }
                        if (isReservationPartiesList) {
                            myintent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                        }
                        if (reservationDate != null && !reservationDate.isEmpty()) {
                            myintent.putExtra("ReservationDate", reservationDate);
                        }
                        if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                            myintent.putExtra("ReservationTableNumber", reservationTableNumber);
                        }

                        if(businessHoursAlerted){
                            myintent.putExtra("businessHoursAlerted", true);
                        }

                        // The scheduling flag is sent as the string "true" and the business-hours
                        // flag as a boolean; onCreate only checks that the key is present, so
                        // either type works on the receiving end.
                        if(schedulingAlerted){
                            myintent.putExtra("SchedulingAlerted", "true");
                        }

                        myintent.putExtra("AddedParty", addedParty);
                        myintent.putExtra("customer", currentCustomer);
                        myintent.putExtra("isNewCustomer", isNewCustomer);
                        startActivityForResult(myintent, 300);
                    }else if (isPro && resourceManagementEnabled) {
                        if (!prefs2.getString("assignment_option", "Simple").equalsIgnoreCase("Hide")
                                && !isReservationList && !isReservationPartiesList && (addedPartyRequest == null || (addedPartyRequest != null && addedPartyRequest.getEstimatedArrival() == null))) {
                            Intent myintent = new Intent(context, AddPartyResources.class);
                            if (addedPartyRequest != null) {
                                myintent.putExtra("AddedPartyRequest", addedPartyRequest);
                            }
                            myintent.putExtra("AddedParty", addedParty);

                            if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                                myintent.putExtra("ReservationTableNumber", reservationTableNumber);
                            }
                            myintent.putExtra("customer", currentCustomer);
                            myintent.putExtra("isNewCustomer", isNewCustomer);
                            startActivityForResult(myintent, 300);
                        } else {
                            Intent myintent = new Intent(context, AddPartyPicker.class);
                            if (addedPartyRequest != null) {
                                myintent.putExtra("AddedPartyRequest", addedPartyRequest);
                            }
                            if (isReservationList) {
                                myintent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
                            }
                            if (isReservationPartiesList) {
                                myintent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                            }
                            if (reservationDate != null && !reservationDate.isEmpty()) {
                                myintent.putExtra("ReservationDate", reservationDate);
                            }
                            if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                                myintent.putExtra("ReservationTableNumber", reservationTableNumber);
                            }

                            if(businessHoursAlerted){
                                myintent.putExtra("businessHoursAlerted", true);
                            }

                            if(schedulingAlerted){
                                myintent.putExtra("SchedulingAlerted", "true");
                            }

                            myintent.putExtra("AddedParty", addedParty);
                            myintent.putExtra("customer", currentCustomer);
                            myintent.putExtra("isNewCustomer", isNewCustomer);
                            startActivityForResult(myintent, 300);
                        }
                    }else {
                        Intent myintent = new Intent(context, AddPartyPicker.class);
                        if (addedPartyRequest != null) {
                            myintent.putExtra("AddedPartyRequest", addedPartyRequest);
                        }
                        myintent.putExtra("AddedParty", addedParty);
                        myintent.putExtra("customer", currentCustomer);
                        myintent.putExtra("isNewCustomer", isNewCustomer);
                        if (isReservationList) {
                            myintent.putExtra("AddPartyForReservation", "AddPartyForReservationList");
                        }
                        if (isReservationPartiesList) {
                            myintent.putExtra("AddPartyForReservation", "AddPartyForReservationPartiesList");
                        }
                        if (reservationDate != null && !reservationDate.isEmpty()) {
                            myintent.putExtra("ReservationDate", reservationDate);
                        }
                        if (reservationTableNumber != null && !reservationTableNumber.isEmpty()) {
                            myintent.putExtra("ReservationTableNumber", reservationTableNumber);
                        }
                        if(businessHoursAlerted){
                            myintent.putExtra("businessHoursAlerted", true);
                        }

                        if(schedulingAlerted){
                            myintent.putExtra("SchedulingAlerted", "true");
                        }
                        startActivityForResult(myintent, 300);
                    }
                } else if (!isPhoneValid()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPartyPrimary.this.context, StyleRes.dialogTheme);
                    builder.setTitle(NoshUtils.getTranslation("add_party_invalid_phone",AddPartyPrimary.this.context));
                    builder.setMessage(NoshUtils.getTranslation("add_party_invalid_phone",AddPartyPrimary.this.context));
                    builder.setNeutralButton(NoshUtils.getLocalizedString("ok",AddPartyPrimary.this.context,"Ok"), null);
                    Dialog alertDialog = builder.create();
                    if (alertDialog != null) {
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        alertDialog.show();
                    }
                    phoneAutoComplete.requestFocus();
                    phoneAutoComplete.setSelection(phoneAutoComplete.getText().length());
                } else if(!isEmailValid()){
                    NoshUtils.showAlert("Invalid Email","The email entered is invalid",AddPartyPrimary.this);
                    emailEditText.requestFocus();
                    emailEditText.setSelection(emailEditText.getText().length());
                }
            }
        });

        // Premium with assignment "Hide" and quotes "TurnOff" labels the button with the add-party
        // header on non-reservation screens; every other case shows the "next" label.
        if(prefs2.getString("assignment_option", "Simple").equalsIgnoreCase("Hide") && isPremium
                && prefs2.getString("wait_time_quotes_option", "Normal").equalsIgnoreCase("TurnOff")) {
            if (isReservationPartiesList || isReservationList) {
                submitButton.setText(NoshUtils.getTranslation("add_party_next", context));
            } else {
                submitButton.setText(NoshUtils.getTranslation("add_party_header", context));
            }
        }else{
            submitButton.setText(NoshUtils.getTranslation("add_party_next", context));
        }

        // A pre-filled request sets up the counters again in a different mode once the views are
        // wired.
        if(addedPartyRequest!=null){
            setupCounter(this,6,addedParty);
        }
        // Runs last because cancelTextView and historyTextView are only assigned earlier in this
        // method.
        populateLabels();
    }


    /**
     * Maps 0 to purple, 1 to red, 2 to yellow, 3 to green, 4 to orange and 5 to blue. The matching
     * button is disabled and shown with its selected drawable; any other code changes nothing.
     */
    private void disableCategory(int category){
        switch (category){
            case 0 :    purpleCategoryButton.setEnabled(false);
                purpleCategoryButton.setBackgroundResource(DrawableIds.purpleCategorySelected);
                break;
            case 1 :    redCategoryButton.setEnabled(false);
                redCategoryButton.setBackgroundResource(DrawableIds.redCategorySelected);
                break;
            case 2 :    yellowCategoryButton.setEnabled(false);
                yellowCategoryButton.setBackgroundResource(DrawableIds.yellowCategorySelected);
                break;
            case 3 :    greenCategoryButton.setEnabled(false);
                greenCategoryButton.setBackgroundResource(DrawableIds.greenCategorySelected);
                break;
            case 4 :    orangeCategoryButton.setEnabled(false);
                orangeCategoryButton.setBackgroundResource(DrawableIds.orangeCategorySelected);
                break;
            case 5 :    blueCategoryButton.setEnabled(false);
                blueCategoryButton.setBackgroundResource(DrawableIds.blueCategorySelected);
                break;
        }
    }

    /**
     * Builds the phone watcher but does not attach it; initViews attaches it right after this
     * call. The clear cross, when present, empties the phone field.
     */
    private void createPhoneWatcher(){
        ImageView clearCross = findViewById(ResourceIds.clearPhone);
        if (clearCross != null) {
            clearCross.setOnClickListener(view -> clearPhone(view));
        }

        phoneTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaches itself before calling setText, so that formatting the field does not
                // call this watcher again.
                phoneAutoComplete.removeTextChangedListener(phoneTextWatcher);
                // clear non-phone number characters:
                String curText = phoneAutoComplete.getText().toString();
                String myNumbers = curText.replaceAll("[^\\d]", "");

                String areaCode = countryCodeEditText.getText().toString();
                // In multi-code mode the string to parse is "+code" plus the digits plus a space;
                // for example, code "44" with "7911 12" gives "+44791112 ". Formatting starts only
                // once this is longer than the code field's text length plus 3.
                if(areaCodeCount > 1) {
                    myNumbers = "+" + areaCode + phoneAutoComplete.getText().toString().replaceAll("[^\\d]", "")+" ";
                }
                if (myNumbers.length() > areaCode.length() + 3) {
                    String formatted = "";
                    //Create an instance of PhoneNumberUtil class
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                    try {
                        if (areaCodeCount <= 1) {
                            // With a single code, the digits are parsed with the prefix and
                            // formatted internationally, then the prefix is stripped. For example,
                            // "+12125550147" formats as "+1 212-555-0147" and ends up as
                            // "212-555-0147".
                            Phonenumber.PhoneNumber nationalNumber = phoneUtil.parse(countryCodePrefix + myNumbers, "");
                            formatted = phoneUtil.format(nationalNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            formatted = formatted.replace(countryCodePrefix + " ", "");
                            formatted =  formatted.replace(countryCodePrefix,"");
                        } else {
                            Phonenumber.PhoneNumber nationalNumber = phoneUtil.parse(myNumbers, "");
                            formatted = phoneUtil.format(nationalNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            formatted =  formatted.replace("+"+areaCode+" ","");
                            formatted =  formatted.replace("+"+areaCode,"");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        formatted = curText;
                    }
                    phoneAutoComplete.setText(formatted);
                    // with this, the cursor will be placed at the end of the text
                    if (formatted.length() > 0) {
                        if (areaCodeCount <= 1) {
                            phoneAutoComplete.setSelection(formatted.length());
                        } else {
                            phoneAutoComplete.setSelection(formatted.length());
                        }
                    }
                }
                // Outside "+1" the watcher attaches itself again. For "+1" it is replaced by the
                // step formatter below, which then handles every later edit to the field.
                if(!countryCodePrefix.equalsIgnoreCase("+1")){
                    phoneAutoComplete.addTextChangedListener(phoneTextWatcher);
                }else{
                    phoneAutoComplete.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            StringBuffer formatMyNumbers = new StringBuffer(s.toString());
                            // Steps through the "+1" pattern as the user types. "2" becomes "(2"
                            // at step 1. A fifth character turns "(2121" into "(212) 1" at step 2.
                            // A tenth turns "(212) 1234" into "(212) 123-4" at step 3. Each
                            // setText calls this watcher again, and the step check stops the same
                            // insert from happening twice.
                            if(formatMyNumbers.length()>9 && phoneFormatStep == 2){
                                formatMyNumbers.insert(9, '-');
                                phoneFormatStep++;
                                phoneAutoComplete.setText(formatMyNumbers);
                                phoneAutoComplete.setSelection(formatMyNumbers.length());
                            } else if(formatMyNumbers.length()>4 && phoneFormatStep == 1){
                                if(formatMyNumbers.charAt(4) != ')') {
                                    formatMyNumbers.insert(4, ')');
                                }
                                formatMyNumbers.insert(5, ' ');
                                phoneFormatStep++;
                                phoneAutoComplete.setText(formatMyNumbers);
                                phoneAutoComplete.setSelection(formatMyNumbers.length());
                            }else if(formatMyNumbers.length()>0 && phoneFormatStep == 0){
                                formatMyNumbers.insert(0, '(');
                                phoneFormatStep++;
                                phoneAutoComplete.setText(formatMyNumbers);
                                phoneAutoComplete.setSelection(formatMyNumbers.length());
                            }

                            // When deleting brings the length down to 9 at step 3, or to 5 at step
                            // 2, the step goes back one so the separator can be inserted again.
                            // Empty text resets the step to 0.
                            if((formatMyNumbers.length()<=9 && phoneFormatStep == 3) || (formatMyNumbers.length()<=5 && phoneFormatStep == 2)){
                                phoneFormatStep--;
                            }
                            if(formatMyNumbers.length()==0){
                                phoneFormatStep=0;
                            }
                            // The clear cross follows the text only on phone and 7-inch layouts,
                            // the same device types the name field uses.
                            if(deviceType.equalsIgnoreCase("Except10InchTablet") || deviceType.equalsIgnoreCase("7InchTablet")){
                                if (s.toString().trim().length() > 0) {
                                    clearCross.setVisibility(View.VISIBLE);
                                } else {
                                    clearCross.setVisibility(View.INVISIBLE);
                                }
                            }
                            showUnknownHistory();
                        }
                    });
                }

                showUnknownHistory();
            }
        };
    }

    /**
     * Reads the plan and feature preferences, finds the views, pre-fills the form from
     * addedPartyRequest, and attaches the name, phone and notes listeners. addedPartyRequest and
     * deviceType are set in onCreate before this runs.
     */
    private void initViews(){
        context = this;
        prefs2 = NoshListDatabaseHelper.getPreferences(this);
        boolean isPlat = prefs2.getBoolean("is_platinum", false);
        durationRulesEnabled = prefs2.getBoolean("is_duration_rules_enabled", false);
        if (!isPlat) {
            durationRulesEnabled = false;
        }
        isPro = prefs2.getBoolean("is_pro", false);
        isPremium = prefs2.getBoolean("isPremium",false);
        resourceManagementEnabled = prefs2.getBoolean("enable_resource_management_feature",true);
        if(isPro && !resourceManagementEnabled)
            isPro = false;
        countryCodePrefix = "+" + prefs2.getString("main_area_code", "1");
        quickNotesEnabled = prefs2.getBoolean("quickNotesEnabled",true);
        recordEmail = prefs2.getBoolean("record_email",false);
        // Splitting the default "1" or any single code gives one entry; for example "1,44,91"
        // gives 3.
        String[] allAreaCodes = prefs2.getString("all_area_codes", "1").split(",");
        areaCodeCount = allAreaCodes.length;
        addedParty = new WaitlistEntry();

        //Setup initial state
        addedParty.setColorStatus(0);

        yellowCategoryButton = findViewById(ResourceIds.yellowCategory);
        greenCategoryButton = findViewById(ResourceIds.greenCategory);
        redCategoryButton = findViewById(ResourceIds.redCategory);
        purpleCategoryButton = findViewById(ResourceIds.purpleCategory);
        blueCategoryButton = findViewById(ResourceIds.blueCategory);
        orangeCategoryButton = findViewById(ResourceIds.orangeCategory);
        submitButton = findViewById(ResourceIds.submitButton);
        notesEditText = findViewById(ResourceIds.notesEdit);
        emailEditText = findViewById(ResourceIds.emailEdit);
        emailRow = findViewById(ResourceIds.emailRow);
        if(recordEmail){
            emailRow.setVisibility(View.VISIBLE);
        }else{
            emailRow.setVisibility(View.GONE);
        }
        CustomerDao customerRepo = new CustomerDao(context);
        nameAutoComplete = findViewById(ResourceIds.nameInput);
        phoneAutoComplete = findViewById(ResourceIds.phoneInput);
        notesTextView = findViewById(ResourceIds.notesText);
        countryCodeEditText = findViewById(ResourceIds.countryCodeEdit);
        // A fresh shared list is created for each new screen, so notes from an earlier instance
        // are dropped.
        selectedNotes = new ArrayList<>();
        //created pre-filled fields;
        int waitlistStatus = prefs2.getInt("waitlistState", 0);
        // Premium plans get name and phone suggestions from CustomerDao. The same adapter also
        // handles item clicks.
        if (isPremium) {
            if (prefs2.getBoolean("propertyAutoCompleteEnabled",true)) {
                CustomerSearchAdapter nameSearchAdapter = customerRepo.premiumFor("name LIKE ?");
                nameAutoComplete.setAdapter(nameSearchAdapter);
                nameAutoComplete.setOnItemClickListener(nameSearchAdapter);

                CustomerSearchAdapter phoneSearchAdapter = customerRepo.premiumFor("phonenumber LIKE ?");
                phoneAutoComplete.setAdapter(phoneSearchAdapter);
                phoneAutoComplete.setOnItemClickListener(phoneSearchAdapter);
            }
            // Fills the fields from the request before any text watcher is attached. That is why
            // the phone is formatted by hand here and not by the phone watcher.
            if (addedPartyRequest != null) {
                nameAutoComplete.setText(addedPartyRequest.getName());
                nameAutoComplete.setSelection(addedPartyRequest.getName().length());

                emailEditText.setText(addedPartyRequest.getCustomer().getEmail());
                phoneAutoComplete.setText(addedPartyRequest.getCustomer().getPhoneNumber());
                if(countryCodeEditText!=null && !addedPartyRequest.getCustomer().getCountryCode().isEmpty()) {
                    countryCodeEditText.setText(addedPartyRequest.getCustomer().getCountryCode());
                    //format and print phone number.
                    String areaCode = countryCodeEditText.getText().toString();
                    String myNumbers;
                    if(areaCodeCount > 1) {
                        myNumbers = "+" + areaCode + phoneAutoComplete.getText().toString().replaceAll("[^\\d]", "")+" ";
                    }else {
                        myNumbers = phoneAutoComplete.getText().toString().replaceAll("[^\\d]", "");
                    }
                    // A single code uses the NATIONAL format; for example, "+12125550147" gives
                    // "(212) 555-0147". Multiple codes use the international format with the
                    // "+code" stripped off. A parse failure keeps the raw phone text.
                    if (myNumbers.length() > countryCodePrefix.length() + 1) {
                        String formatted = "";
                        //Create an instance of PhoneNumberUtil class
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                        try {
                            if (areaCodeCount <= 1) {
                                Phonenumber.PhoneNumber nationalNumber = phoneUtil.parse(countryCodePrefix + myNumbers, "");
                                formatted = phoneUtil.format(nationalNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                formatted = formatted.replace(countryCodePrefix + " ", "");
                                formatted =  formatted.replace(countryCodePrefix,"");
                            } else {
                                Phonenumber.PhoneNumber nationalNumber = phoneUtil.parse(myNumbers, "");
                                formatted = phoneUtil.format(nationalNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                formatted =  formatted.replace("+"+areaCode+" ","");
                                formatted =  formatted.replace("+"+areaCode,"");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            formatted = phoneAutoComplete.getText().toString();
                        }
                        phoneAutoComplete.setText(formatted);
                    }
                }
                // The request's size becomes both the size and the adult count, and a size of 0 is
                // raised to 1 in the entry and in grandTotal.
                addedParty.setSize(addedPartyRequest.getSize());
                grandTotal = addedPartyRequest.getSize();
                addedParty.setAdults(addedPartyRequest.getSize());
                if (grandTotal == 0) {
                    addedParty.setSize(1);
                    grandTotal = 1;
                    addedParty.setAdults(1);
                }
                // With resource management, the request's assigned name is turned into a resource
                // id. Otherwise it becomes the table, and reservationTableNumber is set from it;
                // this later feeds the direct-save resource step and the picker extras, but not
                // sourceType, which is already fixed.
                if (isPro && resourceManagementEnabled) {
                    if(addedPartyRequest!=null && addedPartyRequest.getPartyAssign()!=null && !addedPartyRequest.getPartyAssign().isEmpty()){
                        ResourceRepository resRepo = new ResourceRepository(this);
                        ArrayList resources = new ArrayList<>();
                        resources.add(resRepo.getResourceIdByName(addedPartyRequest.getPartyAssign()));
                        addedParty.setResourcesAllocated(resources);
                    }
                }else{
                    if(addedPartyRequest!=null && addedPartyRequest.getPartyAssign()!=null && !addedPartyRequest.getPartyAssign().isEmpty()){
                        addedParty.setTable(addedPartyRequest.getPartyAssign());
                        reservationTableNumber = addedParty.getTable();
                    }
                }
                addedParty.setNotes(addedPartyRequest.getNotes());
                setupCounter(this,6,addedParty);
                notesEditText.setText(addedPartyRequest.getNotes());
            }
        }
        //----------------------------------------------------

        ImageView clearCross = findViewById(ResourceIds.clearName);
        nameAutoComplete.setOnFocusChangeListener((v, hasFocus) -> onNameFocusChanged(v,hasFocus));

        // Sets the first state of the submit button: states 2 and 3 have a fixed size and enable
        // it, otherwise it stays disabled while grandTotal is 0 or less.
        if (waitlistStatus == 3 || waitlistStatus == 2) {
            onCountChanged();
        } else if(grandTotal <= 0){
            onCountCleared();
        }
        // Shows the clear cross on phone and 7-inch layouts and enables submit when there is a
        // name and either state 2 or 3 or a positive count. An emptied name leaves the button as
        // it was.
        nameAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString().trim();
                if(deviceType.equalsIgnoreCase("Except10InchTablet") || deviceType.equalsIgnoreCase("7InchTablet")) {
                    if (name.length() > 0) {
                        clearCross.setVisibility(View.VISIBLE);
                    } else {
                        clearCross.setVisibility(View.INVISIBLE);
                    }
                    clearCross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nameAutoComplete.setText("");
                        }
                    });
                }
                if(name.length() > 0) {
                    if (waitlistStatus == 3 || waitlistStatus == 2) {
                        onCountChanged();
                    } else {
                        if (grandTotal > 0) {
                            onCountChanged();
                        } else {
                            onCountCleared();
                        }
                    }
                }
                showUnknownHistory();
            }
        });

        // The watcher must be created before it is attached, because phoneTextWatcher is null
        // until createPhoneWatcher runs.
        createPhoneWatcher();
        phoneAutoComplete.addTextChangedListener(phoneTextWatcher);
        // Losing focus on the phone field is the point where the visit history is looked up.
        phoneAutoComplete.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChanged(v,hasFocus));

        // Phones open the full NotesView screen, while 7-inch and 10-inch tablets show the
        // anchored popup.
        if(deviceType.equalsIgnoreCase("Except10InchTablet")){
            notesEditText.setOnClickListener(view -> openQuickNotes(view));
            notesEditText.setOnFocusChangeListener((v, hasFocus) -> openQuickNotesOnFocus(v,hasFocus));
        } else if(deviceType.equalsIgnoreCase("10InchTablet") || deviceType.equalsIgnoreCase("7InchTablet")){
            notesEditText.setOnClickListener(view -> onNotesClick(view));
            notesEditText.setOnFocusChangeListener((v, hasFocus) -> onNotesFocusChanged(v, hasFocus));
        }
    }

    /**
     * An empty email is valid because email is optional. Otherwise the text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    private boolean isEmailValid(){
        String email = emailEditText.getText().toString();
        if(email.isEmpty()){
            return true;
        }else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Builds the same "+code number" string as submit and accepts an empty phone. A single code
     * parses the prefix plus the digits. Multiple codes need a code when a phone is typed, and the
     * parsed country code must be listed in "all_area_codes". Any parsed number must then pass
     * isValidNumber.
     */
    private boolean isPhoneValid(){
        Phonenumber.PhoneNumber nationalNumber = null;
        //Create an instance of PhoneNumberUtil class
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        String countryCodeInPhone = "";
        String phone;
        if(countryCodeEditText==null || areaCodeCount<=1){
            phone = countryCodePrefix + " " + phoneAutoComplete.getText().toString();
        }else{
            if(!countryCodeEditText.getText().toString().isEmpty()) {
                phone = "+" + countryCodeEditText.getText().toString()+" " + phoneAutoComplete.getText().toString();
            }else{
                if (phoneAutoComplete.getText().toString().isEmpty()) {
                    phone = "";
                } else {
                    phone = "+" + countryCodeEditText.getText().toString()+" " + phoneAutoComplete.getText().toString();
                }
            }
        }
        if(phone.trim().contains("5550123456")){//this number is always accepted
            return true;
        }
        if(phone.trim().contains("5550123456")){//this number is always accepted
            return true;
        }
        // An empty field becomes "+1 " and then "", which is accepted. A typed number gets the
        // prefix put back so that parsing with an empty region can read the country code.
        if(areaCodeCount <= 1){
            try {
                phone = phone.replace(countryCodePrefix+" ","");
                phone = phone.replaceAll("[^\\d]", "");
                if(phone.isEmpty()){
                    return true;
                }else{
                    phone = countryCodePrefix+phone;
                }
                nationalNumber = phoneUtil.parse(phone, "");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        if (areaCodeCount > 1) {
            //If no phone is entered then it is valid
            if (phone.trim().equalsIgnoreCase(countryCodePrefix)) {
                return true;
            } else if (phone.trim().isEmpty()) {
                return true;
            } else if(countryCodeEditText!=null && !phoneAutoComplete.getText().toString().isEmpty() && countryCodeEditText.getText().toString().isEmpty()){
                return false;
            } else {
                try {
                    nationalNumber = phoneUtil.parse(phone, "");
                    String formatted = phoneUtil.format(nationalNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    // The country code is read from the international format between "+" and the
                    // first space; for example "+44 7911 123456" gives "44".
                    countryCodeInPhone = formatted.substring(1, formatted.indexOf(" "));
                    String[] allAreaCodes = prefs2.getString("all_area_codes", "1").split(",");
                    if (!Arrays.asList(allAreaCodes).contains(countryCodeInPhone)) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        if (nationalNumber != null) {
            return phoneUtil.isValidNumber(nationalNumber);
        }else {
            return true;
        }
    }

    /**
     * Clearing the text runs the watchers, which resets the "+1" step to 0 and blanks the history.
     */
    private void clearPhone(View view){
        phoneAutoComplete.setText("");
    }

    private void onNameFocusChanged(View view, boolean focus){
        submitButton.setFocusable(false);
        submitButton.setClickable(true);
        submitButton.setFocusableInTouchMode(false);
    }

    private void onPhoneFocusChanged(View view, boolean focus){
        if(!focus){
            updateHistoryText();
        }
        submitButton.setFocusable(false);
        submitButton.setClickable(true);
        submitButton.setFocusableInTouchMode(false);
    }

    private void openQuickNotes(View view){
        //open new view to select notes from list.
        NoteDatabase noteRepo = new NoteDatabase(context);
        if(quickNotesEnabled && noteRepo.getCount()>0) {
            syncSelectedNotes();
            Intent intent = new Intent(context,NotesView.class);
            intent.putExtra("ManageActivityFor","quickNotes");
            startActivityForResult(intent,16);
        }
    }

    /**
     * Stores a picked customer. Submit later checks it against the typed phone, code and name.
     */
    public void setCustomer(Customer customer) {
        this.currentCustomer = customer;
    }

    /**
     * Greys out the submit button and disables it, then runs the base behaviour.
     */
    @Override
    protected void onCountCleared(){
        submitButton.setBackground(null);
        submitButton.setTextColor(Color.parseColor("#bdbdbd"));
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        super.onCountCleared();
    }

    /**
     * Colours the submit button teal and enables it without letting it take focus, then runs the
     * base behaviour.
     */
    @Override
    protected void onCountChanged(){
        submitButton.setBackground(null);
        submitButton.setTextColor(Color.parseColor("#31B6B5"));
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
        submitButton.setFocusableInTouchMode(false);
        submitButton.setFocusable(false);
        super.onCountChanged();
    }


    public EditText getEmailEditText() {
        return emailEditText;
    }

    /**
     * Request 16 rebuilds the notes text from selectedNotes and any "currentNote" extra, with a
     * tab after each entry. For example, [A, B] plus "x" gives "A\tB\tx\t". This happens whatever
     * the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            notesEditText.setText(null);
            int length = AddPartyPrimary.selectedNotes.size();
            for ( int i = 0; i < length; i++) {
                notesEditText.append(((String) AddPartyPrimary.selectedNotes.get(i)) + "\t");
            }
            if (data.getExtras() != null) {
                String temp = data.getExtras().getString("currentNote","").trim();
                if (!temp.isEmpty()) {
                    notesEditText.append(temp + "\t");
                }
            }
        }
        // Any return from a picker screen turns the submit button back on so the user can submit
        // again.
        if(requestCode == 300){
            onCountChanged();
        }
    }

    /**
     * Tablets show the form as a top-anchored window that touches outside do not close; phones use
     * the platform theme. The title feature is requested before super.onCreate and setContentView,
     * which it has to precede.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceType = getResources().getString(StringIds.deviceType);
        if (deviceType.equals("10InchTablet") || deviceType.equalsIgnoreCase("7InchTablet")) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            getWindow().setAttributes(wmlp);
            setFinishOnTouchOutside(false);
        }else{
            super.setTheme(android.R.style.Theme);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Reads the width of the first child of the content root, or uses 0 if that lookup throws.
        try {
            contentWidth = ((ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
        } catch (Exception e) {
            contentWidth = 0;
        }
        //If view opened with add from grid bottom
        fromGridBottom = false;
        setContentView(LayoutIds.activityAddPartyPrimary);
        if (deviceType.equals("10InchTablet") || deviceType.equals("7InchTablet")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("AddedPartyRequest")) {
                addedPartyRequest = (Party) getIntent().getExtras().getSerializable("AddedPartyRequest");
            }
            if (getIntent().getExtras().containsKey("ReservationTableNumber")) {
                reservationTableNumber = getIntent().getExtras().getString("ReservationTableNumber");
            }
            // Only the exact value "AddPartyForReservationList" marks the reservation list; any
            // other value, including null, marks the parties list.
            if (getIntent().getExtras().containsKey("AddPartyForReservation")) {
                String action = getIntent().getExtras().getString("AddPartyForReservation");
                if (action != null && action.equals("AddPartyForReservationList")) {
                    isReservationList = true;
                } else {
                    isReservationPartiesList = true;
                }
            }
            if (getIntent().getExtras().containsKey("ReservationDate")) {
                reservationDate = getIntent().getExtras().getString("ReservationDate");
            }

            if(getIntent().getExtras().containsKey("businessHoursAlerted")){
                businessHoursAlerted = true;
            }

            if(getIntent().getExtras().containsKey("SchedulingAlerted")){
                schedulingAlerted = true;
            }

            if(getIntent().getExtras().containsKey("add_from_view")){
                String addFromView = getIntent().getExtras().getString("add_from_view");
                if(addFromView.equalsIgnoreCase("grid_bottom")){
                    fromGridBottom = true;
                }
            }
        }
        // Starts as waitlist and becomes reservation when a table number or the reservation list
        // flag is present; opening from the grid bottom turns it back to waitlist. For example, a
        // table number with "grid_bottom" gives "waitlist".
        sourceType = "waitlist";
        if(reservationTableNumber!=null && !reservationTableNumber.isEmpty()){
            sourceType = "reservation";
        }
        if(sourceType.equalsIgnoreCase("waitlist")&& isReservationList){
            sourceType = "reservation";
        }
        if(sourceType.equalsIgnoreCase("reservation") && fromGridBottom){
            sourceType = "waitlist";
        }

        initViews();
        setupViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity_picker");
        filter.addAction("finish_activity_resource");
        // From API 33, the receiver is registered as not exported on the application context, and
        // onDestroy unregisters it from the same context.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ContextCompat.registerReceiver(
                    getApplicationContext(),
                    finishReceiver,
                    filter,
                    null /*broadcastPermission*/,
                    null /*scheduler*/,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(finishReceiver, filter);
        }

        // With a pre-filled request the submit button takes focus, ready for confirming; otherwise
        // it stays clickable but not focusable.
        if(addedPartyRequest!=null) {
            submitButton.setFocusable(true);
            submitButton.setClickable(true);
            submitButton.setFocusableInTouchMode(true);
            submitButton.requestFocus();
        }else{
            submitButton.setFocusable(false);
            submitButton.setClickable(true);
            submitButton.setFocusableInTouchMode(false);
        }

    }

    @Override
    protected void onDestroy() {
        if(finishReceiver!=null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                getApplicationContext().unregisterReceiver(finishReceiver);
            }else {
                unregisterReceiver(finishReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Refreshes the visit history each time the footer is requested, before returning it.
     */
    public View getFooterView(){
        updateHistoryText();
        return findViewById(ResourceIds.footer);
    }

    public AutoCompleteTextView getNameAutoComplete() {
        return nameAutoComplete;
    }

    /**
     * The phone field is returned as an EditText.
     */
    public EditText getPhoneAutoComplete() {
        return phoneAutoComplete;
    }
}
