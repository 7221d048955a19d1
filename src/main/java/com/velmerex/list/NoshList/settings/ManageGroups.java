/*
 * Shows the stored sections (groups) in a centred, untitled, dialog-style list. A header row adds
 * a new section, and each section can be deleted after a confirmation. Adding needs a network
 * connection: addGroup writes through ResourceStore and opens a blocking progress dialog. The
 * broadcast receiver registered in onCreate reloads the list on every matching broadcast, and it
 * closes that dialog on the success or error action. groups and the adapter hold the same list,
 * which reloadGroups replaces from the store each time, and changedGroups is written through
 * saveChanges on back press.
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
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.adapters.ManageGroupsAdapter;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.ResourceStore;
import app.waitlist.Section;

import java.util.ArrayList;

public class ManageGroups extends Activity {
    /**
     * Gate for saveChanges together with changedGroups. This class only ever sets it to false, in
     * onCreate, and it is public, so code holding the activity can set it.
     */
    public boolean modified;
    public ArrayList changedGroups;
    /**
     * Kept so hideProgressDialog can cancel the dialog from the receiver; it stays null until the
     * first online add.
     */
    public ProgressDialog progressDialog;
    public ArrayList groups;
    private ManageGroupsAdapter adapter;
    private BroadcastReceiver refreshReceiver;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(
                params);

        // requestWindowFeature must run before setContentView, or Android throws, so the title bar
        // is dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog-style window do not close it, so leaving goes through
        // onBackPressed and its save.
        this.setFinishOnTouchOutside(false);

        setContentView(LayoutIds.manageList);
        this.modified = false;

        // This device-type string decides below which view class the button bar is cast to.
        deviceType = this.getResources().getString(StringIds.deviceType);

        groups = new ArrayList<String>();

        ResourceStore resourceStore = new ResourceStore(this);
        groups = resourceStore.getAllGroups();


        changedGroups = new ArrayList();
        adapter = new ManageGroupsAdapter(groups, "groups", ManageGroups.this);
        // header row with the field for adding a new section
        ListView groupsList = (ListView) findViewById(ResourceIds.itemList);

        View layout = LayoutInflater.from(this).inflate(LayoutIds.addItemHeader, null);
        // The header goes in before setAdapter, which older Android versions require, and it takes
        // ListView position 0.
        groupsList.addHeaderView(layout);
        groupsList.setAdapter(adapter);

        TextView titleField = (TextView) findViewById(ResourceIds.titleText);
        titleField.setText(NoshUtils.getTranslation("sections", this));

        final EditText newSectionField = (EditText)layout.findViewById(ResourceIds.newItemField);
        Button addButton = (Button)layout.findViewById(ResourceIds.addButton);
        addButton.setText(NoshUtils.getLocalizedString("add", this, "Add"));
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the empty string is rejected; text made only of spaces passes and is added
                // as typed.
                if (!newSectionField.getText().toString().isEmpty())
                {
                    addGroup(newSectionField.getText().toString());
                    newSectionField.setText("");
                    // Reloads at once, and a later matching broadcast reloads again. When offline,
                    // addGroup only shows an alert, and this reload shows the unchanged list.
                    reloadGroups();
                }
            }
        });
        String placeholder = NoshUtils.getTranslation("add_new_section_placeholder", this);
        // Falls back to a fixed English hint when the translation comes back empty.
        newSectionField.setHint(placeholder.isEmpty() ? "New Section" : placeholder);

        // Each cast has to match the actual view class for that deviceType, or it throws
        // ClassCastException. Both branches hide the bar.
        if (deviceType
                .equalsIgnoreCase("Except10InchTablet")) {
            LinearLayout btnLayout = (LinearLayout) findViewById(ResourceIds.buttonLayout);
            btnLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout btnLayout = (RelativeLayout) findViewById(ResourceIds.buttonLayout);
            btnLayout.setVisibility(View.GONE);
        }

        // hide the back button
        LinearLayout backButton = (LinearLayout)findViewById(ResourceIds.backButtonLayout);
        backButton.setVisibility(View.GONE);

        // Every matching broadcast reloads first; data_received_from_server does nothing more. The
        // success and error actions also close the progress dialog, and the error action shows a
        // retry message.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                reloadGroups();
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase(
                            "success_hide_progress_bar")) {
                        hideProgressDialog();
                    }
                    if (intent.getAction().equalsIgnoreCase("error_hide_progress_bar")) {
                        hideProgressDialog();
                        NoshUtils.showMessage("Something went wrong, please try again", ManageGroups.this);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("data_received_from_server");
        intentFilter.addAction("success_hide_progress_bar");
        intentFilter.addAction("error_hide_progress_bar");

        // From Android 13 on, the receiver goes on the application context with
        // RECEIVER_NOT_EXPORTED, so other apps cannot reach it. Earlier versions register on the
        // activity itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), refreshReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering from a context that does not hold the receiver throws
        // IllegalArgumentException, so this version check mirrors onCreate.
        if (refreshReceiver != null) {
            // Unregister since the activity is about to be closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(refreshReceiver);
            } else {
                unregisterReceiver(refreshReceiver);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // save pending changes before leaving
        saveChanges();
        super.onBackPressed();
    }

    /**
     * The translated section label replaces [label] in the shared delete text. groups is read only
     * when Yes is tapped, so index applies to the list as it stands then; No does nothing.
     */
    public void confirmDelete(final int index)
    {
        String alertText = NoshUtils.getTranslation("default_delete", this);
        alertText = alertText.replace("[label]", NoshUtils.getTranslation("label_section", this));
        new AlertDialog.Builder(this)
                .setTitle(NoshUtils.getTranslation("action_delete", this))
                .setMessage(alertText)
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ResourceStore resourceStore = new ResourceStore(ManageGroups.this);
                        resourceStore.deleteGroup((Section)groups.get(index));
                        reloadGroups();
                    }
                })
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                .show();
    }

    private void saveChanges()
    {
        // Writes only when modified is true and there are entries; otherwise the store is left
        // untouched.
        if (modified && changedGroups.size() > 0) {
            ResourceStore resourceStore = new ResourceStore(this);
            resourceStore.updateGroups(changedGroups);
        }
    }

    private void reloadGroups()
    {
        ResourceStore store = new ResourceStore(this);
        // Both the field and the adapter get the new list, and notifyDataSetChanged redraws the
        // rows.
        groups = store.getAllGroups();
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    private void addGroup(String name)
    {
        if (NoshUtils.isNetworkConnected(this)) {
            showProgressDialog();
            ResourceStore resourceStore = new ResourceStore(this);
            // Offline, nothing is stored and no dialog opens, so the receiver has nothing to
            // close.
            resourceStore.addGroup(name);
        } else
            NoshUtils.showAlert(
                    NoshUtils.getTranslation("no_network_connection",this),
                    NoshUtils.getTranslation("no_network_connection_message",this), this);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so it stays up until a success or error broadcast runs
        // hideProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

}
