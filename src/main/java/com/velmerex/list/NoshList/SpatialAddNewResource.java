/*
 * Shows a small centered form that creates a resource from a name and a size, then returns its new
 * key to the caller. Save builds a ResourceItem and stores it through ResourceRepository. It then
 * broadcasts that data changed and hands the item to sync, leaving the form open behind a progress
 * layout. After a save, the activity closes when an "AddEditResource" broadcast reaches the
 * receiver registered in onCreate, and returns RESULT_OK with newResourceId under
 * "new_resource_pk". onDestroy unregisters that receiver from the same context it was registered
 * on.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FormField;
import app.waitlist.PostRequestStore;
import app.waitlist.ResourceItem;
import app.waitlist.ResourceRepository;
import app.waitlist.ResourceStatusStore;

import java.util.ArrayList;
import java.util.Date;

public class SpatialAddNewResource extends Activity {
    private EditText nameInput, sizeInput;
    private LinearLayout progressLayout;
    private Context context;
    /**
     * Holds the key returned by insertOrUpdateResource; onCreate resets it to 0, so a broadcast
     * that arrives before any save returns 0.
     */
    private long newResourceId;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Any of the title, wait text, save or cancel views that is not found is simply skipped. Each
     * translated label falls back to English when the lookup gives an empty string, so a missing
     * "please_wait" shows "Please Wait...".
     */
    private void initViews() {
        TextView titleText = (TextView) findViewById(ResourceIds.headerTitle);
        if (titleText != null) {
            String label = NoshUtils.getTranslation("add_new_resource", context);
            titleText.setText(label.isEmpty() ? "Add New Resource" : label);
        }
        TextView pleaseWaitText = (TextView) findViewById(ResourceIds.pleaseWaitText);
        if (pleaseWaitText != null) {
            String label = NoshUtils.getTranslation("please_wait", context);
            pleaseWaitText.setText(label.isEmpty() ? "Please Wait..." : label);
        }
        progressLayout = (LinearLayout) findViewById(ResourceIds.progressLayout);
        nameInput = (EditText) findViewById(ResourceIds.nameInput);
        sizeInput = (EditText) findViewById(ResourceIds.sizeInput);

        TextView saveBtn = (TextView) findViewById(ResourceIds.saveButton);
        if (saveBtn != null) {
            String label = NoshUtils.getTranslation("action_save", context);
            saveBtn.setText(label.isEmpty() ? "Save" : label);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked first, so when offline nothing is stored and the
                    // button stays enabled.
                    if (!NoshUtils.isNetworkConnected(context)) {
                        NoshUtils.showAlert(
                                NoshUtils.getTranslation("no_network_connection", context),
                                NoshUtils.getTranslation("no_network_connection_message", context),
                                context);
                        return;
                    }

                    String name = nameInput.getText().toString();
                    String sizeStr = sizeInput.getText().toString();
                    // An empty size field means a size of 1, so the name "Patio" with a blank size
                    // saves size 1.
                    if (sizeStr.isEmpty()) {
                        sizeStr = "1";
                    }
                    // A size that is not a whole number within int range does nothing, like an
                    // empty name below: the form stays open and the button stays enabled.
                    int size;
                    try {
                        size = Integer.parseInt(sizeStr);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // An empty name does nothing. Otherwise the button is disabled and progress is
                    // shown before any storage call, so a second tap cannot store the same form
                    // twice.
                    if (!name.isEmpty()) {
                        saveBtn.setEnabled(false);
                        progressLayout.setVisibility(View.VISIBLE);

                        PostRequestStore postStore = new PostRequestStore(context);
                        ResourceStatusStore statusStore = new ResourceStatusStore(context);
                        ResourceRepository resourceRepo = new ResourceRepository(context);

                        ResourceItem item = new ResourceItem();
                        item.setAddedDate(new Date());
                        item.setModifiedDate(new Date());
                        item.setSize(size);
                        item.setDisplayName(name);
                        item.setPosition(0);
                        // The object id comes from PostRequestStore and the place status is the
                        // status whose value is 0; position 0 and enabled are fixed defaults.
                        item.setResourceId(postStore.nextObjectId());
                        item.setEnabled(true);
                        item.setPlaceStatus(statusStore.findByStatusValue(0));

                        // The local insert runs first so the result key is known, then listeners
                        // are told data changed, then a one-item list is handed to sync.
                        newResourceId = resourceRepo.insertOrUpdateResource(item);
                        NoshUtils.sendDataReceivedBroadcast(context);

                        ArrayList<ResourceItem> resourceList = new ArrayList<>();
                        resourceList.add(item);
                        resourceRepo.sendResourceSync(resourceList);
                    }
                }
            });
        }

        TextView cancelBtn = (TextView) findViewById(ResourceIds.cancelButton);
        if (cancelBtn != null) {
            String label = NoshUtils.getTranslation("action_cancel", context);
            cancelBtn.setText(label.isEmpty() ? "Cancel" : label);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes without setResult, so the caller gets the default canceled
                    // result.
                    finish();
                }
            });
        }
    }

    /**
     * Called only from the broadcast receiver. The key is stored as a long, so callers must read
     * it with getLongExtra.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("new_resource_pk", newResourceId);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Pairs each label view with a translation key so NoshUtils can apply them all together.
     */
    private void setupFieldLabels() {
        ArrayList<FormField> fields = new ArrayList<>();
        fields.add(new FormField((TextView) findViewById(ResourceIds.nameLabel), "edit_layout_name"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.sizeLabel), "edit_layout_size"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.sectionLabel), "edit_layout_section"));
        NoshUtils.applyLanguageToViews(fields, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is centered and its title removed before setContentView, since
        // requestWindowFeature must come before the content is set. A touch outside the form does
        // not close it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.spatialAddNewResource);

        // context must be set before initViews, because the labels and click handlers read it.
        context = this;
        initViews();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the expected action are ignored; the action match ignores case.
                if (intent.getAction() == null || !intent.getAction().equalsIgnoreCase("AddEditResource")) {
                    return;
                }
                finishWithResult();
            }
        };
        newResourceId = 0L;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AddEditResource");
        // From API 33 the receiver is registered on the application context as not exported; older
        // versions register it on the activity itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), broadcastReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        setupFieldLabels();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered from the same context it was registered on in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().unregisterReceiver(broadcastReceiver);
        } else {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
