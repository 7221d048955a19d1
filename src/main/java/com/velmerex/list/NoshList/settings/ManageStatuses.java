/*
 * Builds one editable row per stored resource status: a colour swatch, a name field and, for
 * statuses other than 0 and 1, an enabled toggle. Statuses with negative values are grouped under
 * a caption after the rest. A rename, recorded when a name field loses focus, or a toggle moves
 * the status to the end of changedStatuses and its name field to the end of nameFields. On back
 * press, focus is moved off the fields so a rename is recorded, then validateAndSave either blocks
 * on the first bad name or saves each status and submits the whole list. A
 * data_received_from_server broadcast rebuilds every row and empties both lists.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FormField;
import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;

import java.util.ArrayList;

public class ManageStatuses extends Activity {
    /**
     * Handed to each ResourceStatusStore that reloadStatuses builds.
     */
    private Context appContext;
    private ResourceStatusStore statusStore;
    /**
     * Holds each changed ResourceStatus once, moved to the end on each change; emptied on every
     * reload.
     */
    private ArrayList changedStatuses;
    /**
     * Kept parallel to changedStatuses, so position i holds the name field of the status at
     * position i. validateAndSave relies on that to focus the bad field.
     */
    private ArrayList<EditText> nameFields;
    private BroadcastReceiver refreshReceiver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(
                params);
        // Has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(LayoutIds.manageStatuses);
        appContext = getApplicationContext();
        // Needs setContentView first, since it looks up the status container in the inflated
        // layout.
        reloadStatuses();

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                // Rebuilding empties changedStatuses and nameFields, so edits not yet saved are
                // dropped.
                reloadStatuses();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_received_from_server");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), refreshReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }
        setupHeaders();

    }

    @Override
    protected void onDestroy() {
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
        // Giving the title focus takes it from any name field. That field's focus listener then
        // records a pending rename before validation runs, and if validation fails the back press
        // is swallowed.
        TextView dummyTextView = (TextView)findViewById(ResourceIds.statusesTitle);
        dummyTextView.setFocusable(true);
        dummyTextView.setFocusableInTouchMode(true);
        dummyTextView.requestFocus();
        if(!validateAndSave())
            return;
        super.onBackPressed();
    }

    private void reloadStatuses()
    {
        changedStatuses = new ArrayList();
        nameFields = new ArrayList<EditText>();
        statusStore = new ResourceStatusStore(appContext);
        final LinearLayout container = (LinearLayout) findViewById(ResourceIds.statusContainer);
        // Old rows go away with their listeners before the new ones are added.
        container.removeAllViews();
        ArrayList<View> inflatedStatuses = new ArrayList<View>();
        ArrayList<ResourceStatus> statuses = statusStore
                .queryStatuses("1=1", "STATUSVALUE");
        for (final ResourceStatus status : statuses) {
            int statusValue = status.getValue();
            AppConstants.ResourceStatusColor[] colors = AppConstants.ResourceStatusColor.values();
            // Grey background and black text apply unless a ResourceStatusColor id equals the
            // status value. If several ids match, the last one wins.
            String bgColor = "#e4e4e4";
            String textColor = "#000000";
            for (AppConstants.ResourceStatusColor c: colors)
            {
                if (c.getId() == statusValue)
                {
                    bgColor = c.getBgColor();
                    textColor = c.getTextColor();
                }
            }
            final View v = View.inflate(this,
                    LayoutIds.statusEditRow, null);
            final View colorRect = v.findViewById(ResourceIds.statusColor);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(bgColor));
            // Draws a one-pixel border in the text colour around the background colour.
            gd.setStroke(1, Color.parseColor(textColor));
            colorRect.setBackground(gd);


            final ToggleButton status_toggle = (ToggleButton) v
                    .findViewById(ResourceIds.statusToggle);
            final EditText status_name = (EditText) v.findViewById(ResourceIds.statusName);

            final String pName = status.getName();

            status_name.setText(pName);
            // The status object itself is the tag, and both listeners read it back and change it
            // in place.
            status_name.setTag(status);

            status_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable text) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            status_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus, the tagged status's current name is compared with the text.
                    // oldStatus and newStatus are the same object, so remove then add only moves
                    // it to the end; unchanged text records nothing.
                    if (hasFocus == false) {
                        ResourceStatus oldStatus = (ResourceStatus) status_name.getTag();
                        ResourceStatus newStatus = (ResourceStatus) status_name.getTag();
                        if (!oldStatus.getName().equals(status_name.getText().toString())) {
                            newStatus.setName(status_name.getText().toString());
                            changedStatuses.remove(oldStatus);
                            changedStatuses.add(newStatus);
                            nameFields.remove(status_name);
                            nameFields.add(status_name);
                            status_name.setTag(newStatus);
                            status_toggle.setTag(newStatus);
                        }
                    }
                }
            });

            status_name.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Clearing focus fires the focus listener above, which records the rename.
                        // Returning false lets the default Done handling run as well.
                        status_name.clearFocus();
                    }
                    return false;
                }
            });

            // statuses 0 and 1 have no toggle
            if (statusValue == 0 || statusValue ==1) {
                // INVISIBLE keeps the toggle's space, so these rows keep the same width as the
                // others.
                status_toggle.setVisibility(View.INVISIBLE);
            } else {
                status_toggle.setVisibility(View.VISIBLE);
                status_toggle.setTag(status);
                boolean status_enabled = status.isEnabled();
                // This is set before the listener is attached, so the initial state is not
                // recorded as a change.
                status_toggle.setChecked(status_enabled);
                status_toggle
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                ResourceStatus oldStatus = (ResourceStatus)status_toggle.getTag();
                                ResourceStatus newStatus = (ResourceStatus)status_toggle.getTag();
                                // Changes the tagged status in place and moves it to the end of
                                // changedStatuses. nameFields moves its field the same way.
                                newStatus.setEnabled(isChecked);
                                changedStatuses.remove(oldStatus);
                                changedStatuses.add(newStatus);
                                nameFields.remove(status_name);
                                nameFields.add(status_name);
                                status_toggle.setTag(newStatus);
                                status_name.setTag(newStatus);
                            }
                        });
                status_toggle
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Gaining focus flips the toggle, which runs the checked-change
                                // listener and records the status as changed.
                                if (hasFocus == true) {
                                    if (status_toggle.isChecked()) {
                                        status_toggle.setChecked(false);
                                    } else {
                                        status_toggle.setChecked(true);
                                    }
                                }
                            }
                        });
            }
            // Negative values are held back until after the section break; the others go into the
            // container in query order.
            if (statusValue < 0) {
                inflatedStatuses.add(v);
            } else {
                container.addView(v);
            }
        }
        // The caption and its rows appear only when at least one negative status exists.
        if (inflatedStatuses.size() > 0) {
            final View section_break = View.inflate(this,
                    LayoutIds.statusSectionBreak, null);
            TextView txtCaption = (TextView) section_break.findViewById(ResourceIds.sectionCaption);
            txtCaption.setText(NoshUtils.getTranslation("use_when_resource_not_available", this));
            container.addView(section_break);
            for (View v : inflatedStatuses) {
                container.addView(v);
            }
        }
    }

    private boolean validateAndSave()
    {
        // With nothing changed there is nothing to check or save, and leaving is allowed.
        if (changedStatuses.size() > 0) {
            int index = 0;
            for (ResourceStatus rs : (ArrayList<ResourceStatus>) changedStatuses) {
                String name = rs.getName();
                // isValidName shows its own message, so only the first bad name is reported before
                // returning false.
                if (!isValidName(name)) {
                    try {
                        // Renames and toggles move entries in nameFields and changedStatuses
                        // together, so index points at the matching field. The catch absorbs any
                        // failure, and false is still returned.
                        nameFields.get(index).requestFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
                index++;
            }
            // if we make it to here, we're good.
            for (ResourceStatus rs : (ArrayList<ResourceStatus>) changedStatuses) {
                String name = rs.getName();
                // This check cannot fail here, because the loop above already returned on any
                // invalid name, so it shows no message.
                if (isValidName(name)) {
                    statusStore.saveStatus(rs);
                }
            }
            // After the individual saves, the full changed list is sent in one call.
            statusStore.submitStatuses(changedStatuses);
        }
        return true;
    }

    private void setupHeaders()
    {
        ArrayList fields = new ArrayList<FormField>();
        FormField f = new FormField((TextView)findViewById(ResourceIds.statusesTitle), "statuses");
        fields.add(f);
        f = new FormField((TextView)findViewById(ResourceIds.assignmentStatusesHeader), "assignment_statuses_header");
        fields.add(f);
        NoshUtils.applyLanguageToViews(fields, this);
    }

    private boolean isValidName(String name)
    {
        // Empty names get the required-field message with the translated status-name label in
        // place of [label]. Names longer than 11 characters get the length message: a 12-character
        // name fails and an 11-character name passes.
        if (name.isEmpty()) {
            String errMsg = NoshUtils.getTranslation("default_required_error", this);
            errMsg = errMsg.replace("[label]", NoshUtils.getTranslation("label_status_name", this));
            NoshUtils.showMessage(errMsg, this);
            return false;
        } else if(name.length() > 11) {
            NoshUtils.showMessage(NoshUtils.getTranslation("resource_status_length", this), this);
            return false;
        }
        return true;
    }
}
