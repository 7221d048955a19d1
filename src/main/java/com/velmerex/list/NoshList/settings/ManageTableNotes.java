/*
 * Runs a dialog-styled settings screen that edits one of two lists, chosen by the
 * "ManageActivityFor" extra: quick notes from the note database, or table numbers stored as a JSON
 * array string in preferences, which pro users can swap for a resource list with its own add
 * header. onCreate loads flags and data, picks the adapter and wires the two toggles, the
 * long-press and a broadcast receiver that reloads the list and closes the progress dialog.
 * saveEntry and confirmDelete take list positions, write the change and reload lists in place.
 * Each list has one blank row for new entries.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;
import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.NoteDatabase;
import app.waitlist.PlaceNote;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatusStore;

import app.waitlist2.ItemListAdapter;
import app.waitlist2.NotesAdapter;
import app.waitlist2.SoftKeyboardHelper;

import com.velmerex.list.NoshList.util.NoshUtils;

import static com.velmerex.list.NoshList.util.NoshUtils.disableViewBriefly;
import static com.velmerex.list.NoshList.util.NoshUtils.getAssignmentLabelFormatted;
import static com.velmerex.list.NoshList.util.NoshUtils.getLocalizedString;
import static com.velmerex.list.NoshList.util.NoshUtils.getTranslation;
import static com.velmerex.list.NoshList.util.NoshUtils.isNetworkConnected;
import static com.velmerex.list.NoshList.util.NoshUtils.showAlert;
import static com.velmerex.list.NoshList.util.NoshUtils.showMessage;
import static com.velmerex.list.NoshList.util.NoshUtils.updateNote;

import analytics.AppLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageTableNotes extends Activity {
    /**
     * Either "quickNotes" or "tableNumber", read from the launching intent; every mode branch
     * compares against these two strings, and any other value leaves the list without an adapter.
     */
    private String mode;
    private SharedPreferences prefs;
    /**
     * Label for statusText picked in onCreate from the current flag and applied once after the
     * mode branch.
     */
    private String toggleText;
    /**
     * Raw lists shared by reference with their adapters, so the reload methods clear and refill
     * them rather than replace them. tableNumbers holds strings ending in one "" row for a new
     * entry, quickNotes holds PlaceNote objects with a type -1 blank at index 0, and resources
     * holds ResourceItem objects.
     */
    private ArrayList tableNumbers, resources, quickNotes;
    /**
     * quickNotesAdapter exists only in quick notes mode and tableNumberAdapter only once a table
     * number list has been built, which is why the table number paths check it for null.
     */
    private ItemListAdapter quickNotesAdapter, tableNumberAdapter;
    private ToggleButton toggle;
    private TextView statusText, subtitleText, toggleLabel, infoText;
    private LinearLayout containerLayout, assignmentLayout, contentLayout;
    private BroadcastReceiver receiver;
    private ListView listView;
    /**
     * Header row holding the new resource input and add button; inflated once in onCreate and
     * attached to the list only while the resource view is shown.
     */
    private View headerView;
    private NotesAdapter resourceAdapter;
    private ImageView proBadge;
    /**
     * Set by showProgressDialog and, being non-cancelable, left open until the receiver gets a
     * success or error broadcast.
     */
    public ProgressDialog progressDialog;
    private boolean isPro;
    /**
     * Static, so one value is shared by every instance of this screen; onCreate reloads them from
     * preferences and saveToggleStates writes them back. quickNotesEnabled and
     * tableNumberMandatory follow statusToggle, resourceManagementEnabled follows the resource
     * toggle.
     */
    private static boolean tableNumberMandatory = false, quickNotesEnabled = false, resourceManagementEnabled;


    /**
     * Cancels the dialog if one was ever shown; the reference is kept, so a later call cancels the
     * same dialog again.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Reloads resources from the repository and binds the header's add controls. When the list
     * already exists it is cleared and refilled so resourceAdapter keeps watching the same object;
     * the adapter is built only on the first call. headerView must already be inflated, which
     * onCreate does before any call.
     */
    private void populateResources() {
        ResourceRepository repo = new ResourceRepository(this);
        if (resources != null) {
            resources.clear();
            resources.addAll(repo.querySummaries("abc", 0,"","asc","",0).getPrimary());
        } else {
            resources = repo.querySummaries("abc", 0,"","asc","",0).getPrimary();
        }
        if (resourceAdapter == null) {
            resourceAdapter = new NotesAdapter(this, resources);
        } else {
            resourceAdapter.notifyDataSetChanged();
        }
        // Each call sets a fresh listener on the same button, replacing the previous one, so
        // repeated reloads do not stack handlers.
        final EditText input = (EditText) headerView.findViewById(ResourceIds.newResourceInput);
        Button addButton = (Button) headerView.findViewById(ResourceIds.addResourceButton);
        // A blank translation falls back to a fixed English hint.
        String hint = getTranslation("add_new_resource_placeholder", this);
        if (hint.isEmpty())
            hint = "New Resource";
        input.setHint(hint);
        addButton.setText(getLocalizedString("add", this, "Add"));
        // Setting click event for add resource button
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Settings are marked changed before the input is checked, so even an empty or
                // offline attempt counts.
                disableViewBriefly(v);
                SettingsActivity.settingsDirty = true;
                String newEntry = input.getText().toString().trim();
                // Whitespace-only input trims to empty and shows the required-field message with
                // [label] replaced by the resource label.
                if (newEntry.length() > 0) {
                    if (isNetworkConnected(ManageTableNotes.this)) {
                        // -- Build and save the new resource -- //
                        ResourceStatusStore placeStatusSaver = new ResourceStatusStore(ManageTableNotes.this);
                        PostRequestStore postRequestStore = new PostRequestStore(ManageTableNotes.this);
                        ResourceRepository repos = new ResourceRepository(ManageTableNotes.this);
                        // A new resource starts enabled, with size 1, position 0, added and
                        // modified times of now, the status found for value 0 and an id from
                        // PostRequestStore.
                        ResourceItem resourceItem = new ResourceItem();
                        resourceItem.setAddedDate(new Date());
                        resourceItem.setModifiedDate(new Date());
                        resourceItem.setSize(1);
                        resourceItem.setDisplayName(newEntry);
                        resourceItem.setPosition(0);
                        resourceItem.setResourceId(postRequestStore.nextObjectId());
                        resourceItem.setEnabled(true);
                        resourceItem.setPlaceStatus(placeStatusSaver.findByStatusValue(0));
                        repos.saveResourceAndLog(resourceItem);
                        // Inserted at the head for immediate display, but populateResources below
                        // refills the list from the repository, so the final order is the
                        // repository's.
                        resources.add(0, resourceItem);
                        input.setText("");
                        // The dialog stays up until the receiver gets success_hide_progress_bar or
                        // error_hide_progress_bar.
                        showProgressDialog();
                        // syncResource saves the item a second time before sending it.
                        syncResource(resourceItem);
                        populateResources();
                    } else {
                        showAlert(getTranslation("no_network_connection", ManageTableNotes.this), getTranslation("no_network_connection_message", ManageTableNotes.this), ManageTableNotes.this);
                    }
                } else {
                    String error = getTranslation("default_required_error", ManageTableNotes.this).replace("[label]", getTranslation("label_resource", ManageTableNotes.this));
                    showMessage(error, ManageTableNotes.this);
                }
            }
        });

    }

    // ---------------- Refresh the Resource list ---------------- //
    private void refreshResourceList() {
        // The snapshot is taken before clearing because clear and addAll act on the same object
        // the adapter holds; the contents, including any removal already made, stay as they are
        // and only the adapter is told to redraw.
        ArrayList alResources = new ArrayList(resources);
        if (resources != null) {
            resources.clear();
        }
        resources.addAll(alResources);
        resourceAdapter.notifyDataSetChanged();
    }

    /**
     * Refills quickNotes in place with notes sorted case-insensitively by text, then puts the
     * blank type -1 PlaceNote back at index 0 as the new-entry row. Needs the list and
     * quickNotesAdapter made in the quick notes branch of onCreate.
     */
    private void loadQuickNotes() {
        NoteDatabase noteDatabase = new NoteDatabase(this);
        ArrayList alQuickNotes = noteDatabase.getNotes("NOTE COLLATE NOCASE ASC");
        if (quickNotes != null) {
            quickNotes.clear();
        }
        quickNotes.addAll(alQuickNotes);
        quickNotes.add(0, new PlaceNote("", 0L, "", -1));
        quickNotesAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds tableNumbers from the "tablenumbers" preference and appends the blank row. An empty
     * or missing preference skips everything and leaves the current list as it is; a parse failure
     * is logged and a null array is handed to parseStringArray.
     */
    private void loadTableNumbers() {
        String tableNumbersResponse = prefs.getString("tablenumbers", "").trim();
        if (tableNumbersResponse.length() > 0) {
            JSONArray tableNumbersJson = null;
            try {
                tableNumbersJson = new JSONArray(tableNumbersResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                AppLogger.log(this, "JSONException", "Details:- [ " + errors + " ]");
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                AppLogger.log(this, "Exception", "Details:- [ " + errors + " ]");
            }
            ArrayList arrayTableNumbers = NoshUtils.parseStringArray(this, tableNumbersJson);
            if (tableNumbers != null) {
                tableNumbers.clear();
            }
            tableNumbers.addAll(arrayTableNumbers);
            // The trailing "" is the row a new table number is typed into; saveEntry and
            // confirmDelete strip it before saving.
            tableNumbers.add("");
            if (tableNumberAdapter != null) {
                tableNumberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes only the flags belonging to the current mode; the resource management flag is written
     * only for pro users, so a non-pro session never changes it. Nothing is written when mode is
     * null, and apply writes in the background.
     */
    private void saveToggleStates() {
        SharedPreferences.Editor editor = prefs.edit();
        if (mode != null) {
            if (mode.equals("quickNotes")) {
                editor.putBoolean("quickNotesEnabled", quickNotesEnabled);
            } else if (mode.equals("tableNumber")) {
                editor.putBoolean("isTableNumberMandatory", tableNumberMandatory);
                if (isPro) {
                    editor.putBoolean("enable_resource_management_feature", resourceManagementEnabled);
                }
            }
            editor.apply();
        }
    }

    // ---------------- Toggle resource state ---------------- //
    private void updateResourceToggle() {
        // Brings the resource toggle, its label and colour in line with resourceManagementEnabled.
        // setChecked fires the toggle listener when the state changes, but that listener returns
        // early when the state equals the flag, so this sync does not rerun the switch. Disabling
        // leaves assignmentLayout's visibility unchanged.
        if (resourceManagementEnabled) {
            toggle.setChecked(true);
            toggleLabel.setTextColor(ContextCompat.getColor(this, ColorRes.enabledText));
            toggleLabel.setText(getTranslation("toggle_enabled", this));
            assignmentLayout.setVisibility(View.VISIBLE);
        } else {
            toggle.setChecked(false);
            toggleLabel.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
            toggleLabel.setText(getTranslation("toggle_disabled", this));
        }
    }

    // ---------------- Update layout size ---------------- //
    private void updateLayoutSize(int orientation) {
        // Sizes the dialog from dimension resources: the width is the same in both orientations,
        // while landscape replaces dialogHeight with dialogHeightLandscape. For example, rotating
        // to landscape keeps the width and applies only the landscape height.
        if (containerLayout != null) {

            int width = (int) getResources().getDimension(DimenIds.dialogWidth);
            int height = (int) getResources().getDimension(DimenIds.dialogHeight);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) getResources().getDimension(DimenIds.dialogHeightLandscape);
                params.height = height;
            }
            containerLayout.setLayoutParams(params);
        }
    }

    // ---------------- Setup assignment view initially ---------------- //
    private void setupAssignmentView() {
        // Switches the list to the resource view. The header is added only when none is present,
        // since this runs on every toggle-on and the toggle-off path removes it; it goes in before
        // setAdapter. resourceAdapter comes from populateResources, which onCreate calls in both
        // pro branches before the toggle can be turned on.
        subtitleText.setText(getTranslation("adding_customer_assignment_require", this));
        infoText.setVisibility(View.GONE);
        // ---------------- Explain the pro feature when the badge is tapped ---------------- //
        proBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("", getTranslation("enable_pro_info_title_subtext", ManageTableNotes.this), ManageTableNotes.this);
            }
        });

        // Adding header view in listview
        if (listView.getHeaderViewsCount() < 1) {
            listView.addHeaderView(headerView);
        }
        // Show the resources list
        listView.setAdapter(resourceAdapter);
        contentLayout.setVisibility(View.VISIBLE);
        updateResourceToggle();
    }

    private void showProgressDialog() {
        // Creates a new dialog on every call and overwrites the reference, so hideProgressDialog
        // can cancel only the latest one.
        progressDialog = new ProgressDialog(ManageTableNotes.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // ---------------- Save the resource and send it for sync ---------------- //
    public void syncResource(ResourceItem synRes) {

        // Saves the item, then hands it to sendResourceSync as a one-element list. Used both for
        // newly added resources and for resources disabled in confirmDelete.
        ResourceRepository resourceRepo = new ResourceRepository(this);
        resourceRepo.saveResourceAndLog(synRes);

        ArrayList postDataToSend = new ArrayList();
        postDataToSend.add(synRes);
        resourceRepo.sendResourceSync(postDataToSend);
    }

    /**
     * Saves the quick note or table number the list row at position was edited to. The blank
     * entry row adds a new one: a quick note under a local id until the server gives its own.
     */
    public void saveEntry(int position, String text) {
        SettingsActivity.settingsDirty = true;
        if (mode.equals("quickNotes")) {
            PlaceNote placeNote = (PlaceNote) quickNotes.get(position);
            // Type -1 marks the blank row at index 0; instead of being edited it is replaced by a
            // new type 0 note for the stored placeId, 0 if absent, under an id from
            // PostRequestStore.
            if (placeNote.getType() == -1) {
                placeNote = new PlaceNote(new PostRequestStore(this).nextObjectId(), prefs.getLong("placeId", 0), text, 0);
            } else {
                placeNote.setNote(text);
            }
            // The note is stored locally, passed on through updateNote, then the list is reloaded
            // so the blank row returns at index 0.
            new NoteDatabase(this).saveNote(placeNote);
            updateNote(placeNote, this);
            loadQuickNotes();
        } else {
            // Worked example: ["1","2",""] with position 2 set to "3" becomes ["1","2","3"], and
            // remove("") finds nothing; setting position 0 to "5" gives ["5","2",""], and
            // remove("") drops the tail, so ["5","2"] is saved.
            tableNumbers.set(position, text);
            tableNumbers.remove("");
            prefs.edit().putString("tablenumbers", new JSONArray(tableNumbers).toString()).apply();
            // A copy is passed, so the clear and refill in loadTableNumbers below does not change
            // the list handed to updateTableNumbers.
            NoshUtils.updateTableNumbers(new ArrayList(tableNumbers), this);
            loadTableNumbers();
        }
    }

    /**
     * Asks before removing the row at position and does the work in the Yes handler; No only
     * closes the dialog. Quick notes are emptied rather than deleted, resources are disabled and
     * synced, and plain table numbers are dropped from the stored JSON.
     */
    public void confirmDelete(final int position) {
        // Ask to confirm the deletion
        String translatedMessage = "";
        if (mode.equals("quickNotes")) {
            String label = getTranslation("quick_notes", this);
            translatedMessage = getTranslation("default_delete", this).replace("[label]", label);
        } else {
            int waitlistState = prefs.getInt("waitlistState",
                    0);
            if (waitlistState == 1 || waitlistState == 0) {
                translatedMessage = getTranslation("default_delete", this).replace("[label]", getTranslation("label_resource", this));
            } else {
                String label = getTranslation("label_resource", this);
                translatedMessage = getTranslation("default_delete", this).replace("[label]", label);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(getTranslation("action_delete", this))
                .setMessage(translatedMessage)
                .setPositiveButton(getTranslation("toggle_yes", this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Row 0 is the blank entry row and is never deleted. The note is kept with
                        // empty text and saved, and that emptied note is what updateNote receives.
                        if (mode.equals("quickNotes") && (position != 0)) {
                            PlaceNote placeNote = (PlaceNote) quickNotes.get(position);
                            placeNote.setNote("");
                            NoteDatabase noteDatabase = new NoteDatabase(ManageTableNotes.this);
                            noteDatabase.saveNote(placeNote);
                            NoshUtils.sendDataReceivedBroadcast(ManageTableNotes.this);
                            // ---------------- Refresh the place notes ---------------- //
                            updateNote(placeNote, ManageTableNotes.this);
                        } else if (mode.equals("tableNumber")) {
                            // Remove the Resource
                            if (isPro && resourceManagementEnabled) {
                                // Disable the resource and sync it
                                ResourceItem deleteResource = (ResourceItem) resources.get(position);
                                // The resource stays in the repository marked disabled; it leaves
                                // the on-screen list, its waiting parties are removed by its
                                // position value, and the disabled item is synced.
                                ResourceRepository resourceRepo = new ResourceRepository(ManageTableNotes.this);
                                deleteResource.setEnabled(false);
                                resources.remove(position);
                                resourceRepo.saveResourceAndLog(deleteResource);
                                resourceRepo.removeWaitingParties(deleteResource.getPosition());
                                syncResource(deleteResource);
                                refreshResourceList();
                            } else {
                                // The last row is the blank entry, so deleting it does nothing.
                                // Example: ["1","2","3",""] at position 1 becomes ["1","3",""],
                                // then remove("") leaves ["1","3"], which is saved; the list stays
                                // without its blank row until it is next reloaded.
                                if (position != (tableNumbers.size() - 1)) {
                                    tableNumbers.remove(position);
                                    tableNumbers.remove("");
                                    JSONArray tableNumbersJSON = new JSONArray();
                                    for (int i = 0; i < tableNumbers.size(); i++) {
                                        tableNumbersJSON.put(tableNumbers.get(i));
                                    }
                                    // Writes through NoshListDatabaseHelper.getPreferences, the
                                    // same call that supplied prefs in onCreate.
                                    SharedPreferences setupSettings = NoshListDatabaseHelper.getPreferences(ManageTableNotes.this);
                                    SharedPreferences.Editor dynamicEditor = setupSettings.edit();
                                    dynamicEditor.putString("tablenumbers", tableNumbersJSON.toString());
                                    dynamicEditor.apply();
                                    NoshUtils.updateTableNumbers(tableNumbers, ManageTableNotes.this);
                                    NoshUtils.sendDataReceivedBroadcast(ManageTableNotes.this);
                                }
                            }

                        }
                    }
                })
                .setNegativeButton(getTranslation("toggle_no", this), null).show();
    }

    @Override
    public void onBackPressed() {
        // saveToggleStates is called only here, so the toggle flags reach preferences when the
        // screen is left with Back.
        saveToggleStates();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For device type "Except10InchTablet" the size from the layout is kept; every other type
        // is resized by orientation.
        String currentDevice = getResources().getString(StringIds.deviceType);
        if (!currentDevice.equalsIgnoreCase("Except10InchTablet")) {
            updateLayoutSize(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centers the window; requestWindowFeature has to run before setContentView, as the
        // framework requires.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not close the screen.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.manageTableNotes);
        SoftKeyboardHelper.attach(this);
        containerLayout = (LinearLayout) findViewById(ResourceIds.containerLayout);
        prefs = NoshListDatabaseHelper.getPreferences(this);
        String currentDevice = getResources().getString(StringIds.deviceType);
        Bundle extras = getIntent().getExtras();
        // The intent must carry the "ManageActivityFor" extra; its value drives the rest of setup.
        mode = extras.getString("ManageActivityFor");
        listView = (ListView) findViewById(ResourceIds.listView);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        TextView titleTxt;
        Button subButtonDetails;
        titleTxt = (TextView) findViewById(ResourceIds.titleText);
        subButtonDetails = (Button) findViewById(ResourceIds.manageLayoutButton);
        contentLayout = (LinearLayout) findViewById(ResourceIds.contentLayout);
        assignmentLayout = (LinearLayout) findViewById(ResourceIds.assignmentLayout);
        EditText newResourceEntry = (EditText) findViewById(ResourceIds.newEntryInput);
        LinearLayout status4 = (LinearLayout) findViewById(ResourceIds.status4Layout);
        LinearLayout status5 = (LinearLayout) findViewById(ResourceIds.status5Layout);
        // The configuration handler is called directly so the first layout gets the same sizing as
        // later rotations.
        onConfigurationChanged(getResources().getConfiguration());
        // ---------------- Hide statuses for tablet  ---------------- //
        if (currentDevice.equalsIgnoreCase("Except10InchTablet")) {
            status4.setVisibility(View.GONE);
            status5.setVisibility(View.GONE);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because it is later attached as a ListView header, not into
        // this layout.
        headerView = inflater.inflate(LayoutIds.resourceHeader, null);
        JSONArray tableNumbersJson = null;
        // An empty or missing "tablenumbers" preference gives an empty list; a parse failure is
        // logged.
        String tableNumbersResponse = prefs.getString("tablenumbers", "").trim();
        ArrayList arrayTableNumbers = new ArrayList();
        if (tableNumbersResponse.length() > 0) {
            try {
                tableNumbersJson = new JSONArray(tableNumbersResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                AppLogger.log(this, "JSONException", "Details:- [ " + errors + " ]");
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                AppLogger.log(this, "Exception", "Details:- [ " + errors + " ]");
            }
            arrayTableNumbers = NoshUtils.parseStringArray(this, tableNumbersJson);
        }
        tableNumbers = arrayTableNumbers;
        final ToggleButton statusToggle = (ToggleButton) findViewById(ResourceIds.statusToggle);
        LinearLayout toggleLayout = (LinearLayout) findViewById(ResourceIds.toggleLayout);
        toggle = (ToggleButton) findViewById(ResourceIds.resourceToggle);
        statusText = (TextView) findViewById(ResourceIds.statusText);
        subtitleText = (TextView) findViewById(ResourceIds.subtitleText);
        toggleLabel = (TextView) findViewById(ResourceIds.toggleLabel);
        infoText = (TextView) findViewById(ResourceIds.infoText);
        proBadge = (ImageView) findViewById(ResourceIds.proBadge);
        proBadge.setVisibility(View.GONE);
        // The static flags are overwritten here from preferences. Defaults: quick notes on,
        // resource management on, table number optional, not pro.
        quickNotesEnabled = prefs.getBoolean("quickNotesEnabled", true);
        isPro = prefs.getBoolean("is_pro", false);
        tableNumberMandatory = prefs.getBoolean("isTableNumberMandatory", false);
        resourceManagementEnabled = prefs.getBoolean("enable_resource_management_feature", true);
        // Non-pro users never see status4 and status5, whatever the mode.
        if (!isPro) {
            status4.setVisibility(View.GONE);
            status5.setVisibility(View.GONE);
        }
        if (mode != null) {
            // Quick notes
            if (mode.equals("quickNotes")) {
                subButtonDetails.setVisibility(View.GONE);
                proBadge.setVisibility(View.GONE);
                status4.setVisibility(View.GONE);
                status5.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                subtitleText.setText(getTranslation("quick_notes", this));
                if (quickNotesEnabled) {
                    // This setChecked runs before the statusToggle listener is attached below, so
                    // it does not mark settings dirty.
                    statusToggle.setChecked(true);
                    toggleText = getTranslation("toggle_enabled", this);
                    statusText.setTextColor(ContextCompat.getColor(this, ColorRes.enabledText));
                    toggleLayout.setVisibility(View.VISIBLE);
                } else {
                    statusToggle.setChecked(false);
                    toggleText = getTranslation("toggle_disabled", this);
                    statusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
                    toggleLayout.setVisibility(View.VISIBLE);
                }
                titleTxt.setText(getTranslation("quick_notes", this));
                String placeholder = getTranslation("default_add_new", this).replace("[label]", getTranslation("label_quick_note", this));
                newResourceEntry.setHint(placeholder);
                NoteDatabase noteDatabase = new NoteDatabase(this);
                ArrayList alQuickNotes = noteDatabase.getNotes("NOTE COLLATE NOCASE ASC");
                // The database list becomes quickNotes directly and gets the blank type -1 row at
                // index 0, the same shape loadQuickNotes rebuilds later.
                quickNotes = alQuickNotes;
                quickNotes.add(0, new PlaceNote("", 0l, "", -1));
                quickNotesAdapter = new ItemListAdapter(this, quickNotes, mode, "");
                listView.setAdapter(quickNotesAdapter);
            }
            // Table numbers and Resources
            else if (mode.equals("tableNumber")) {
                LinearLayout lockedLayout = (LinearLayout) findViewById(ResourceIds.lockedLayout);
                lockedLayout.setVisibility(View.GONE);
                if (tableNumberMandatory) {
                    statusToggle.setChecked(true);
                    toggleText = getTranslation("toggle_enabled", this);
                    statusText.setTextColor(ContextCompat.getColor(this, ColorRes.enabledText));
                } else {
                    statusToggle.setChecked(false);
                    toggleText = getTranslation("toggle_disabled", this);
                    statusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
                }
                if (titleTxt != null) {
                    titleTxt.setText(getAssignmentLabelFormatted("assignments", this));
                }
                String placeholder = getTranslation("default_add_new", this).replace("[label]", getTranslation("label_resource", this));
                newResourceEntry.setHint(placeholder);
                // Only pro users get a resource toggle listener; non-pro users get the plain table
                // number list with no way to switch.
                if (isPro) {
                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Returning early when the flag already matches lets
                            // updateResourceToggle call setChecked without redoing the switch.
                            if (isChecked == resourceManagementEnabled) {
                                return;
                            }
                            if (isChecked) {
                                resourceManagementEnabled = true;
                                SettingsActivity.settingsDirty = true;
                                assignmentLayout.setVisibility(View.VISIBLE);
                                toggleLabel.setTextColor(ContextCompat.getColor(ManageTableNotes.this, ColorRes.enabledText));
                                toggleLabel.setText(getTranslation("toggle_enabled", ManageTableNotes.this));
                                setupAssignmentView();
                            } else {
                                SettingsActivity.settingsDirty = true;
                                // Turning off removes the header and swaps in a fresh table number
                                // adapter. Remove then add leaves one "" at the end when the list
                                // held at most one: ["1",""] stays ["1",""], and ["1"] becomes
                                // ["1",""].
                                listView.removeHeaderView(headerView);
                                resourceManagementEnabled = false;
                                toggleLabel.setTextColor(ContextCompat.getColor(ManageTableNotes.this, ColorRes.disabledText));
                                toggleLabel.setText(getTranslation("toggle_disabled", ManageTableNotes.this));
                                subtitleText.setText(getResources().getString(StringIds.tableNumbersSubtitle));
                                if (tableNumbers != null) {
                                    tableNumbers.remove("");
                                    tableNumbers.add("");
                                    tableNumberAdapter = new ItemListAdapter(ManageTableNotes.this, tableNumbers, mode, "");
                                }
                                listView.setAdapter(tableNumberAdapter);

                            }
                        }
                    });
                }
                // Three starts: pro with resources shows the resource list; pro without resources
                // shows table numbers but still loads resources so a later toggle-on has an
                // adapter; non-pro shows table numbers with an appended blank row and hides the
                // info link.
                if (isPro && resourceManagementEnabled) {
                    populateResources();
                    setupAssignmentView();
                } else if (isPro && !resourceManagementEnabled) {
                    subtitleText.setText(getResources().getString(StringIds.tableNumbersSubtitle));
                    if (tableNumbers != null) {
                        tableNumbers.remove("");
                        tableNumbers.add("");
                        tableNumberAdapter = new ItemListAdapter(this, tableNumbers, mode, "");
                    }
                    populateResources();
                    updateResourceToggle();
                    listView.setAdapter(tableNumberAdapter);
                } else {
                    subtitleText.setText(getTranslation("require_assignments", this));
                    if (tableNumbers != null) {
                        tableNumbers.add("");
                        tableNumberAdapter = new ItemListAdapter(this, tableNumbers, mode, "");
                    }
                    listView.setAdapter(tableNumberAdapter);
                    infoText.setVisibility(View.GONE);
                }
            }
            // Applies the label chosen in either mode branch; skipped when mode is null.
            statusText.setText(toggleText);
        }

        statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only flips the static flag and redraws the list; the value is persisted by
                // saveToggleStates on Back.
                SettingsActivity.settingsDirty = true;
                // Update the status labels
                if (isChecked) {
                    if (mode.equals("quickNotes")) {
                        quickNotesEnabled = true;
                        quickNotesAdapter.notifyDataSetChanged();
                    }
                    // Update the table number setting
                    else if (mode.equals("tableNumber")) {
                        // ---------------- Make the table number mandatory ---------------- //
                        tableNumberMandatory = true;
                        if (tableNumberAdapter != null) {
                            tableNumberAdapter.notifyDataSetChanged();
                        }
                    }
                    statusText.setTextColor(ContextCompat.getColor(ManageTableNotes.this, ColorRes.enabledText));
                    statusText.setText(getTranslation("toggle_enabled", ManageTableNotes.this));

                } else {
                    if (mode.equals("quickNotes")) {
                        quickNotesEnabled = false;
                        quickNotesAdapter.notifyDataSetChanged();
                    }
                    // Update the table number setting
                    else if (mode.equals("tableNumber")) {
                        // ---------------- Make the table number optional ---------------- //
                        tableNumberMandatory = false;
                        if (tableNumberAdapter != null) {
                            tableNumberAdapter.notifyDataSetChanged();
                        }
                    }
                    statusText.setTextColor(ContextCompat.getColor(ManageTableNotes.this, ColorRes.disabledText));
                    statusText.setText(getTranslation("toggle_disabled", ManageTableNotes.this));

                }

            }
        });
        infoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = "", info = "";
                if (mode.equals("quickNotes")) {
                    title = getTranslation("quick_notes", ManageTableNotes.this);
                    info = getTranslation("quick_notes_info", ManageTableNotes.this);
                } else if (mode.equals("tableNumber")) {
                    info = getTranslation("require_assignments_subtext", ManageTableNotes.this);
                    int waitlistState = prefs.getInt("waitlistState",
                            0);
                    if ((waitlistState == 3) || (waitlistState == 0)) {
                        title = getTranslation("require_assignments", ManageTableNotes.this);
                    } else {
                        title = getTranslation("require_assignments", ManageTableNotes.this);
                    }
                }
                showAlert(title, info, ManageTableNotes.this);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, final View view, final int position, long id) {
                SettingsActivity.settingsDirty = true;
                // Long-press deletes only quick notes other than the blank row 0; the table number
                // branch has no effect, and returning false leaves the long press unconsumed.
                if (mode.equals("quickNotes") && (position != 0)) {
                    confirmDelete(position);
                } else if (mode.equals("tableNumber")) {
                    tableNumbers.size();
                }
                return false;
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The work is posted to the UI thread because it touches adapters and dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each of the three registered actions first reloads the list for the
                        // current mode: resources when pro with resource management, table numbers
                        // otherwise.
                        if (mode != null) {
                            // Quick notes
                            if (mode.equals("quickNotes")) {
                                loadQuickNotes();
                            }
                            // Table numbers and Resources
                            else if (mode.equals("tableNumber")) {
                                if (isPro && resourceManagementEnabled) {
                                    populateResources();
                                } else {
                                    loadTableNumbers();
                                }
                            }
                        }
                        // A success action only closes the progress dialog; an error action also
                        // shows a fixed message.
                        if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equalsIgnoreCase("success_hide_progress_bar"))) {
                            hideProgressDialog();
                        }
                        if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equalsIgnoreCase("error_hide_progress_bar"))) {
                            hideProgressDialog();
                            String errorMsg = "Something went wrong, please try again";
                            showMessage(errorMsg, ManageTableNotes.this);
                        }
                    }
                });
            }
        };
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("data_received_from_server");
        intentfilter.addAction("success_hide_progress_bar");
        intentfilter.addAction("error_hide_progress_bar");
        // From API 33 the receiver is registered on the application context as not exported;
        // onDestroy must unregister from that same context, since unregistering a receiver from a
        // context it was not registered with throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), this.receiver, intentfilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentfilter);
        }
        // The layout button follows the state at creation; toggling resource management later
        // neither shows nor hides it.
        if (isPro && resourceManagementEnabled) {
            subButtonDetails.setText(getTranslation("manage_layout", this));
            subButtonDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ManageTableNotes.this, ManageLayouts.class);
                    startActivity(intent);
                }

            });
        } else {
            subButtonDetails.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate: application context from API 33, the activity
        // itself before that.
        if (receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getApplicationContext().unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }
        }
        super.onDestroy();
    }

    // ---------------- Display status manager section ---------------- //
    public void showStatusManager(View view) {
        // Opens the status screen in table number mode, whatever mode this screen is in.
        NoshUtils.disableViewBriefly(view);
        Intent showStatusIntent = new Intent(this, ManageStatuses.class);
        showStatusIntent.putExtra("ManageActivityFor", "tableNumber");
        startActivity(showStatusIntent);
    }

}
