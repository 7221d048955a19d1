/*
 * Lists the stored layouts in a centred, untitled, dialog-style window with a header row for
 * adding one. A layout can be opened in EditLayout or deleted after confirmation; deletion is
 * refused when ResourceStore reports groups that use the layout. Adding needs a network
 * connection: addLayout writes through ResourceStore and opens a blocking progress dialog. The
 * broadcast receiver registered in onCreate closes that dialog on the success or error action, and
 * every matching broadcast reloads the list. changedLayouts is written through saveChanges on back
 * press and before a layout is opened.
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

import app.adapters.LayoutListAdapter;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.FormField;
import app.waitlist.NamedRecord;
import app.waitlist.ResourceStore;

import java.util.ArrayList;

public class ManageLayouts extends Activity {
    /**
     * Gate for saveChanges together with changedLayouts. Only onCreate sets it here, to false, and
     * it is public, so code holding the activity can set it.
     */
    public boolean modified;
    public ArrayList changedLayouts;
    public ProgressDialog progressDialog;
    /**
     * confirmDelete and openLayout use adapter positions as indexes into this list, which each
     * reload swaps for a new one.
     */
    public ArrayList layouts;
    private LayoutListAdapter adapter;
    private BroadcastReceiver refreshReceiver;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(
                params);

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the window, so exit goes through onBackPressed, which
        // saves.
        this.setFinishOnTouchOutside(false);

        setContentView(LayoutIds.manageList);
        this.modified = false;

        deviceType = this.getResources().getString(StringIds.deviceType);

        layouts = new ArrayList<String>();

        ResourceStore resourceStore = new ResourceStore(this);
        layouts = resourceStore.getAllLayouts();

        changedLayouts = new ArrayList();
        adapter = new LayoutListAdapter(layouts, "layouts", ManageLayouts.this);
        // header row with the field for adding a new layout
        ListView layoutsList = (ListView) findViewById(ResourceIds.itemList);

        View layout = LayoutInflater.from(this).inflate(LayoutIds.addItemHeader, null);
        // Added before setAdapter, as older Android versions require; the header takes ListView
        // position 0.
        layoutsList.addHeaderView(layout);
        layoutsList.setAdapter(adapter);

        final EditText newLayoutField = (EditText)layout.findViewById(ResourceIds.newItemField);
        Button addButton = (Button)layout.findViewById(ResourceIds.addButton);
        addButton.setText(NoshUtils.getLocalizedString("add", this, "Add"));

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only empty input is ignored; whitespace-only text passes through unchanged.
                if (!newLayoutField.getText().toString().isEmpty())
                {
                    addLayout(newLayoutField.getText().toString());
                    // Reloads straight away, and a later matching broadcast reloads again.
                    // Offline, addLayout only alerts and the list stays the same.
                    reloadLayouts();
                    newLayoutField.setText("");
                }
            }
        });
        String placeholder = NoshUtils.getTranslation("add_new_layout_placeholder", this);
        // Falls back to a fixed English hint when the translation is empty.
        newLayoutField.setHint(placeholder.isEmpty() ? "New Layout" : placeholder);

        // Each cast has to match the actual view class for that deviceType, or it throws
        // ClassCastException. Either way the bar is hidden.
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

        // Reloads on every matching broadcast. The success and error actions also close the
        // progress dialog, and the error action adds a retry message.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                reloadLayouts();
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase(
                            "success_hide_progress_bar")) {
                        hideProgressDialog();
                    }
                    if (intent.getAction().equalsIgnoreCase("error_hide_progress_bar")) {
                        hideProgressDialog();
                        NoshUtils.showMessage("Something went wrong, please try again", ManageLayouts.this);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("data_received_from_server");
        intentFilter.addAction("success_hide_progress_bar");
        intentFilter.addAction("error_hide_progress_bar");

        // From Android 13 on, the receiver is registered on the application context as not
        // exported. Earlier versions register on the activity, and onDestroy must match this
        // choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), refreshReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }

        // Runs after setContentView, so the title view can be found.
        translateHeaders();
    }

    @Override
    protected void onDestroy() {
        // Unregistering from the wrong context throws IllegalArgumentException, hence the same
        // version check as in onCreate.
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
     * Wraps the title view with the key manage_layout and lets applyLanguageToViews set its
     * translated text.
     */
    private void translateHeaders()
    {
        ArrayList fields = new ArrayList<FormField>();
        FormField f = new FormField((TextView)findViewById(ResourceIds.titleText), "manage_layout");
        fields.add(f);
        NoshUtils.applyLanguageToViews(fields, this);
    }

    /**
     * When hasGroupsForLayout reports the layout in use, only a message shows and no dialog opens.
     * Otherwise the record is taken from layouts now, so a reload before Yes still deletes this
     * same record, using the one store instance.
     */
    public void confirmDelete(final int index)
    {
        NamedRecord thisLayout = (NamedRecord)layouts.get(index);
        final ResourceStore resourceStore = new ResourceStore(this);
        if (resourceStore.hasGroupsForLayout(thisLayout))
        {
            NoshUtils.showMessage( NoshUtils.getTranslation("duplicate_layout", this), this );
            return;
        }
        final NamedRecord layout = thisLayout;
        String alertText = NoshUtils.getTranslation("default_delete", this);
        // The translated layout label replaces [label] in the shared delete text.
        alertText = alertText.replace("[label]", NoshUtils.getTranslation("label_layout", this));
        new AlertDialog.Builder(this)
                .setTitle(NoshUtils.getTranslation("action_delete", this))
                .setMessage(alertText)
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", this), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        resourceStore.deleteLayout(layout);
                        reloadLayouts();
                    }
                })
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", this), null)
                .show();
    }

    private void saveChanges()
    {
        // Writes only when modified is true and changedLayouts has entries.
        if (modified && changedLayouts.size() > 0) {
            ResourceStore resourceStore = new ResourceStore(this);
            resourceStore.updateLayouts(changedLayouts);
        }
    }

    private void reloadLayouts()
    {
        ResourceStore store = new ResourceStore(this);
        // A fresh store each time; the field and the adapter both take the new list before the
        // rows are redrawn.
        layouts = store.getAllLayouts();
        adapter.setItems(layouts);
        adapter.notifyDataSetChanged();
    }

    private void addLayout(String name)
    {
        if (NoshUtils.isNetworkConnected(this)) {
            showProgressDialog();
            // Offline, nothing is stored and no progress dialog opens.
            ResourceStore resourceStore = new ResourceStore(this);
            resourceStore.addLayout(name);
        } else
            NoshUtils.showAlert(
                    NoshUtils.getTranslation("no_network_connection",this),
                    NoshUtils.getTranslation("no_network_connection_message",this), this);
    }

    public void openLayout(int index)
    {
        // Pending changes are saved before EditLayout starts. The record's getCreatedAt value goes
        // in the layout_key extra, and this screen is not finished, so back returns here.
        saveChanges();
        NamedRecord layout = (NamedRecord)layouts.get(index);
        Intent intent = new Intent(this, EditLayout.class);
        intent.putExtra("layout_key", layout.getCreatedAt());
        startActivity(intent);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so only a success or error broadcast closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

}
