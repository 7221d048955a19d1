/*
 * Shows the settings that shape the customer entry form seen in the preview, and stores each
 * change in shared preferences the moment it is made. bindSettings loads the stored values into
 * two option buttons and five toggles and wires their handlers. The option buttons open popups
 * whose item handlers, in sibling classes, write the preference, relabel the button and set
 * changed. A broadcast with the action data_received_from_server reruns bindSettings so the screen
 * shows refreshed values. On back, changed decides the result code handed to the caller.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class AutoAddGeneralSettings extends Activity {
    /**
     * True once the user has changed any setting in this session. It is set by the toggle handlers
     * and by both popup item handlers, and onBackPressed reads it to pick the result code.
     */
    boolean changed;
    /**
     * Width taken from the root layout's params in onCreate, or 0 if that lookup fails. Both click
     * listeners pass it to ListPopup.create.
     */
    int contentWidth;

    /**
     * Registered in onCreate and unregistered in onDestroy, on the application context from
     * Android 13 up.
     */
    private BroadcastReceiver serverDataReceiver;

    /**
     * Reads every stored setting, sets the button texts and toggle states, and attaches all
     * handlers. It runs once from onCreate and again on each server data broadcast. A rerun
     * replaces the earlier handlers with new listener objects rather than adding more.
     */
    private void bindSettings() {
        final SharedPreferences preferences = NoshListDatabaseHelper.getPreferences(this);

        // Default "both" must agree with the fallback in RequestForClickListener. Any stored value
        // other than "waitlist", "both" or "none" is shown as reservation.
        String requestFor = preferences.getString("public_waitlist_preference", "both");
        Button requestForButton = (Button)findViewById(ResourceIds.requestForButton);

        switch (requestFor)
        {
            case "waitlist":
                requestForButton.setText(NoshUtils.getTranslation("request_for_waitlist", this));
                break;
            case "both":
                requestForButton.setText(NoshUtils.getTranslation("request_for_both", this));
                break;
            case "none":
                requestForButton.setText(NoshUtils.getTranslation("sort_none", this));
                break;
            default:
                requestForButton.setText(NoshUtils.getTranslation("request_for_reservation", this));
                break;
        }

        // Only the four values handled below change the label. Any other stored value leaves the
        // button text as it was.
        Button autoAddButton = (Button)findViewById(ResourceIds.autoAddButton);
        String autoAdd = preferences.getString("auto_add_preference", "disabled");
        switch (autoAdd)
        {
            case "disabled":
                autoAddButton.setText(NoshUtils.getTranslation("auto_adding_off", this));
                break;
            case "waitlist":
                autoAddButton.setText(NoshUtils.getTranslation("auto_adding_waitlist", this));
                break;
            case "reservations":
                autoAddButton.setText(NoshUtils.getTranslation("auto_adding_reservation", this));
                break;
            case "both":
                autoAddButton.setText(NoshUtils.getTranslation("auto_adding_both", this));
                break;
        }

        // All five flags default to false when no value has been stored.
        boolean phoneOptional = preferences.getBoolean("phone_optional", false);
        boolean hidePhone = preferences.getBoolean("hide_phone", false);
        boolean partySizeOptional = preferences.getBoolean("party_size_optional", false);
        boolean hideNotes = preferences.getBoolean("hide_notes", false);
        boolean hasQuicknotes = preferences.getBoolean("has_quicknotes", false);

        ToggleButton phoneOptionalToggle = (ToggleButton) findViewById(ResourceIds.phoneOptionalToggle);
        phoneOptionalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes its key at once with apply, so saving never waits for the
                // back button.
                preferences.edit().putBoolean("phone_optional", isChecked).apply();
                changed = true;
            }
        });

        ToggleButton hidePhoneToggle = (ToggleButton) findViewById(ResourceIds.hidePhoneToggle);
        hidePhoneToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("hide_phone", isChecked).apply();
                changed = true;
            }
        });

        ToggleButton partySizeOptionalToggle = (ToggleButton) findViewById(ResourceIds.partySizeOptionalToggle);
        partySizeOptionalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("party_size_optional", isChecked).apply();
                changed = true;
            }
        });

        ToggleButton hideNotesToggle = (ToggleButton) findViewById(ResourceIds.hideNotesToggle);
        hideNotesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("hide_notes", isChecked).apply();
                changed = true;
            }
        });

        ToggleButton hasQuicknotesToggle = (ToggleButton) findViewById(ResourceIds.quickNotesToggle);
        hasQuicknotesToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("has_quicknotes", isChecked).apply();
                changed = true;
            }
        });

        // The handlers above are already attached at this point, so a setChecked that changes a
        // toggle's state also runs its handler. changed is restored afterwards, since loading the
        // stored values is not a user change.
        boolean wasChanged = changed;
        phoneOptionalToggle.setChecked(phoneOptional);
        hidePhoneToggle.setChecked(hidePhone);
        partySizeOptionalToggle.setChecked(partySizeOptional);
        hideNotesToggle.setChecked(hideNotes);
        hasQuicknotesToggle.setChecked(hasQuicknotes);
        changed = wasChanged;

        // Both listeners keep this activity and the button so their popup handlers can update
        // preferences, relabel the button and set changed.
        requestForButton.setOnClickListener(new RequestForClickListener(this, preferences, requestForButton));
        autoAddButton.setOnClickListener(new AutoAddClickListener(this, preferences, autoAddButton));

        TextView previewLabel = (TextView) findViewById(ResourceIds.previewLabel);
        // Opens a read-only preview of the form built from the stored settings, read at tap time,
        // so it reflects toggles already saved.
        previewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(AutoAddGeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.previewDialog);
                dialog.setCancelable(true);

                // The hidden containers follow the stored flags. For example, with hide_notes true
                // and hide_phone false, only the notes block is removed.
                if (preferences.getBoolean("hide_notes", false))
                {
                    LinearLayout notesContainer = (LinearLayout) dialog.findViewById(ResourceIds.notesContainer);
                    notesContainer.setVisibility(View.GONE);
                }

                if (preferences.getBoolean("hide_phone", false))
                {
                    RelativeLayout phoneContainer = (RelativeLayout) dialog.findViewById(ResourceIds.phoneContainer);
                    phoneContainer.setVisibility(View.GONE);
                }

                // The title text comes from the add_yourself preference, or "Add Yourself" when
                // that is unset.
                String partyText = preferences.getString("add_yourself", "Add Yourself");
                final TextView title = (TextView) dialog.findViewById(ResourceIds.previewTitle);
                title.setText(partyText);

                LinearLayout autoAddContainer = (LinearLayout) dialog.findViewById(ResourceIds.autoAddContainer);
                // The auto-add container is hidden in every preview.
                autoAddContainer.setVisibility(View.GONE);

                // All four inputs are disabled, so nothing can be typed into the preview.
                EditText party_size = (EditText) dialog.findViewById(ResourceIds.partySizeInput);
                party_size.setEnabled(false);
                title.requestFocus();

                EditText notes = (EditText) dialog.findViewById(ResourceIds.notesInput);
                notes.setEnabled(false);

                EditText first = (EditText) dialog.findViewById(ResourceIds.firstNameInput);
                first.setEnabled(false);

                EditText last = (EditText) dialog.findViewById(ResourceIds.lastNameInput);
                last.setEnabled(false);

                dialog.show();

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // This runs after show so the dialog's window is attached and its decor view has a
                // token. It is skipped when getWindow returns null.
                if(dialog.getWindow() != null) {
                    imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                }
                // The title is made focusable first so focus can move onto it and away from the
                // inputs.
                title.setFocusable(true);
                title.setFocusableInTouchMode(true);
                title.requestFocus();
            }
        });
    }

    /**
     * Pairs label views with translation keys. The toggles and option buttons get their text in
     * bindSettings instead.
     */
    private void setupLabels(){
        ArrayList<FormField> labels = new ArrayList<FormField>();

        labels.add(new FormField((TextView) findViewById(ResourceIds.generalSettingsLabel), "general_settings"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.previewLabel), "preview"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.requestForLabel), "allow_request_for"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.autoAddLabel), "auto_adding"));

        labels.add(new FormField((TextView) findViewById(ResourceIds.phoneOptionalLabel), "phone_optional"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.hidePhoneLabel), "hide_phone_number"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.hideNotesLabel), "hide_notes"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.quickNotesLabel), "show_quick_notes_option"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.partySizeOptionalLabel), "make_party_size_optional"));

        NoshUtils.applyLanguageToViews(labels, this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Result code 1 tells the caller a setting changed this session, and 5 that none did. The
        // intent carries no extras.
        if (changed){
            setResult(1, intent);
        }
        else {
            setResult(5, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // requestWindowFeature has to come before setContentView, so it precedes that call here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps an outside touch from finishing the activity without the result that onBackPressed
        // sets.
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.autoAddGeneralSettings);

        // bindSettings runs after setContentView, since it looks up views from that layout.
        bindSettings();

        // The receiver only rebinds, reloading every setting from preferences. It is registered
        // without a handler, so it runs on the main thread and may touch views.
        this.serverDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bindSettings();
            }
        };

        IntentFilter data = new IntentFilter();
        data.addAction("data_received_from_server");

        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. Older versions use the activity's own registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ContextCompat.registerReceiver(getApplicationContext(), this.serverDataReceiver, data, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(this.serverDataReceiver, data);

        // Labels are set once here and are not redone on a broadcast.
        setupLabels();

        // Width of the root layout, used to size the option popups
        try {
            // Takes the first child of the content frame, the root of the inflated layout, and
            // reads its declared layout width. A missing child or missing params throws, and the
            // catch sets the width to 0.
            contentWidth = ((ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
        }
        catch(Exception err){
            contentWidth = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters on the same context used for registration on each Android version. The null
        // check skips this when the receiver was never created.
        if (serverDataReceiver != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getApplicationContext().unregisterReceiver(serverDataReceiver);
            else
                unregisterReceiver(serverDataReceiver);

        super.onDestroy();
    }
}
