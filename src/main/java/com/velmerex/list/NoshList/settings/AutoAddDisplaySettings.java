/*
 * Lets the user edit how the public waitlist is displayed, in a centered dialog-style activity
 * backed by the shared preferences from NoshListDatabaseHelper. onCreate sets up the window and
 * calls loadSettings, which fills the views from preferences and wires their listeners; each
 * "data_received_from_server" broadcast runs loadSettings again. Color swatches, the size radios
 * and the display-type popup (DisplayMenuClickListener and its two listeners) write their
 * preference at once. The two texts and the average wait time are validated and written only in
 * onBackPressed, which also turns hasChanges into the result code.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AutoAddDisplaySettings extends Activity {

    /**
     * Runs loadSettings again on each server broadcast; kept so onDestroy can unregister it from
     * the same context that onCreate registered it on.
     */
    private BroadcastReceiver dataReceiver;
    /**
     * Null until the first loadSettings call, which uses that null to tell the first fill from a
     * refill; DisplayMenuItemClickListener also writes display_type through it.
     */
    SharedPreferences prefs;
    /**
     * Set by the text watchers, the size radios and the display menu, and turned into the result
     * code by onBackPressed; color picks don't set it.
     */
    boolean hasChanges;
    /**
     * Menu position of the current display type, or -1 when the stored type has no position in
     * loadSettings' switch; handed to OptionListAdapter each time the menu opens and updated on
     * every pick.
     */
    int selectedDisplayIndex;

    /**
     * Raw LayoutParams width of the content view's first child, read once in onCreate (0 if
     * reading it throws), so it can be a constant such as MATCH_PARENT rather than pixels;
     * DisplayMenuClickListener passes it as the popup width.
     */
    int contentWidth;

    /**
     * Reads every setting into the views and wires their listeners. Runs from onCreate and again
     * for each "data_received_from_server" broadcast, so it is also called on a screen that is
     * already filled in: the text watchers are then in place already, and the texts and average
     * wait time are read again only while nothing on the screen has been edited.
     */
    private void loadSettings() {
        // False only on the call from onCreate, because prefs is still null then; it makes the
        // text watchers below get added once instead of again on each broadcast.
        boolean filledIn = prefs != null;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        EditText waitlistDisplay = (EditText) findViewById(ResourceIds.waitlistDisplayInput);
        EditText addYourself = (EditText) findViewById(ResourceIds.addYourselfInput);

        if (!filledIn) {
            // Only marks the screen changed; the text itself is read and saved in onBackPressed.
            waitlistDisplay.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    hasChanges = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addYourself.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    hasChanges = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Read in only while nothing has been edited, so a server broadcast keeps unsaved texts.
        // The watchers fire on these setText calls, so hasChanges is cleared again below.
        boolean edited = hasChanges;
        if (!edited) {
            String displayTitle = prefs.getString("waitlist_display", "");
            String prtAddYourself = prefs.getString("add_yourself", "");
            waitlistDisplay.setText(displayTitle);
            addYourself.setText(prtAddYourself);
        }

        // Defaults to 1, which the switch below shows as people and groups at menu position 0.
        int displayType = prefs.getInt("display_type", 1);

        TextView colorTitle = (TextView) findViewById(ResourceIds.colorTitle);
        // Stored colors are six hex digits without '#', as showColorPicker writes them;
        // Color.parseColor throws IllegalArgumentException if the value plus '#' is not a valid
        // color.
        final String titleColor = prefs.getString("color_title", "666666");
        GradientDrawable gdColorTitle = new GradientDrawable();
        gdColorTitle.setColor(Color.parseColor("#" + titleColor));
        gdColorTitle.setStroke(1, Color.BLACK);
        colorTitle.setBackground(gdColorTitle);

        colorTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the color currently saved for this swatch.
                showColorPicker(v, "#" + prefs.getString("color_title", "666666"), "color_title");
            }
        });

        TextView colorBorders = (TextView) findViewById(ResourceIds.colorBorders);
        final String bordersColor = prefs.getString("color_borders", "cccccc");
        GradientDrawable gdColorBorders = new GradientDrawable();
        gdColorBorders.setColor(Color.parseColor("#" + bordersColor));
        gdColorBorders.setStroke(1, Color.BLACK);
        colorBorders.setBackground(gdColorBorders);

        // Reads the preference at click time instead of using bordersColor, which would still hold
        // the value from before any pick made since this fill.
        colorBorders.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorPicker(v, "#" + prefs.getString("color_borders", "cccccc"), "color_borders");
            }
        });

        TextView colorSubText = (TextView) findViewById(ResourceIds.colorSubtext);
        final String subTextColor = prefs.getString("color_subtext", "999999");
        GradientDrawable gdColorSubText = new GradientDrawable();
        gdColorSubText.setColor(Color.parseColor("#" + subTextColor));
        gdColorSubText.setStroke(1, Color.BLACK);
        colorSubText.setBackground(gdColorSubText);

        colorSubText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorPicker(v, "#" + prefs.getString("color_subtext", "999999"), "color_subtext");
            }
        });

        TextView colorLinkText = (TextView) findViewById(ResourceIds.colorLinkText);
        final String linkTextColor = prefs.getString("color_linktext", "66cc00");
        GradientDrawable gdColorLinkText = new GradientDrawable();
        gdColorLinkText.setColor(Color.parseColor("#" + linkTextColor));
        gdColorLinkText.setStroke(1, Color.BLACK);
        colorLinkText.setBackground(gdColorLinkText);
        colorLinkText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorPicker(v, "#" + prefs.getString("color_linktext", "66cc00"), "color_linktext");
            }
        });

        TextView colorWidgetBg = (TextView) findViewById(ResourceIds.colorBackground);
        // Each swatch defaults to the color the public display uses when none is stored.
        final String widgetBgColor = prefs.getString("color_bg", "ffffff");
        GradientDrawable gdColorWidgetBg = new GradientDrawable();
        gdColorWidgetBg.setColor(Color.parseColor("#" + widgetBgColor));
        gdColorWidgetBg.setStroke(1, Color.BLACK);
        colorWidgetBg.setBackground(gdColorWidgetBg);
        colorWidgetBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorPicker(v, "#" + prefs.getString("color_bg", "ffffff"), "color_bg");
            }
        });

        final Button btnDisplayMenu = (Button) findViewById(ResourceIds.displayMenuButton);
        final RelativeLayout layoutMultiply = (RelativeLayout) findViewById(ResourceIds.multiplyLayout);
        // Hidden first so that only display types 6 and 7 in the switch below show the wait-time
        // row; a refill after switching to another type hides it again.
        layoutMultiply.setVisibility(View.GONE);
        final EditText multiplyInput = (EditText) findViewById(ResourceIds.averageWaitTimeInput);
        if (!edited) {
            // 20 is shown when no average wait time is stored; the value is stored as an int and
            // shown as text.
            multiplyInput.setText(String.valueOf(prefs.getInt("average_waittime", 20)));
            hasChanges = false;
        }
        final TextView multiplyTitle = (TextView) findViewById(ResourceIds.multiplyTitle);

        // Added once, like the title watchers, under the same first-fill check.
        if (!filledIn) {
            multiplyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    hasChanges = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Reset before the switch, so a type with no position there, such as 5, leaves -1,
        // although picking that row in the menu sets 6.
        selectedDisplayIndex = -1;
        // The list order defines menu positions 0 to 6, which DisplayMenuItemClickListener maps
        // back to stored types; reordering or adding entries means changing both switches to
        // match.
        final ArrayList options = new ArrayList();

        options.add(NoshUtils.getTranslation("display_people_and_groups", this));
        options.add(NoshUtils.getTranslation("display_people", this));
        options.add(NoshUtils.getTranslation("display_minutes_by_group", this));
        options.add(NoshUtils.getTranslation("display_minutes_by_people", this));
        options.add(NoshUtils.getTranslation("display_last_estimated_time", this));
        options.add(NoshUtils.getTranslation("actions_hide", this));
        options.add(NoshUtils.getTranslation("display_list_view", this));

        // stored display types map to menu positions
        switch (displayType) {
            case 1:
                selectedDisplayIndex = 0;
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_people_and_groups", this));
                break;
            case 4:
                selectedDisplayIndex = 1;
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_people", this));
                break;
            case 6:
                selectedDisplayIndex = 2;
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_minutes_by_group", this));
                // The 'display_multiply_time' translation gets [groups_or_people] replaced by the
                // 'reservation_list_groups' text and [value] removed, giving the title above the
                // wait-time input.
                String groupsOrPeople = NoshUtils.getTranslation("reservation_list_groups", this);
                multiplyTitle.setText(NoshUtils.getTranslation("display_multiply_time", this).replace("[groups_or_people]", groupsOrPeople).replace("[value]", ""));
                layoutMultiply.setVisibility(View.VISIBLE);
                break;
            case 7:
                selectedDisplayIndex = 3;
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_minutes_by_people", this));
                multiplyTitle.setText(NoshUtils.getTranslation("display_settings_wait_time_multiplying", this));
                layoutMultiply.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectedDisplayIndex = 4;
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_last_estimated_time", this));
                break;
            case 3:
                selectedDisplayIndex = 5;
                // Types 3 and 5 label the button with 'display_add_only' and 'display_only', not
                // with the 'actions_hide' and 'display_list_view' texts of their menu rows;
                // DisplayMenuItemClickListener uses the same keys.
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_add_only", this));
                break;
            case 5:
                btnDisplayMenu.setText(NoshUtils.getTranslation("display_only", this));
                break;
        }

        // Each call sets a new listener in place of the previous one; it holds these views, the
        // options list and this activity.
        btnDisplayMenu.setOnClickListener(new DisplayMenuClickListener(this, options, btnDisplayMenu, layoutMultiply, multiplyTitle));

        String widgetSizeOption = prefs.getString("widget_size_option", "auto");

        RadioButton radioAuto = (RadioButton) findViewById(ResourceIds.radioAutoAdjust);
        RadioButton radioFixed = (RadioButton) findViewById(ResourceIds.radioFixed);

        // Any stored value other than "auto", in any letter case, checks Fixed.
        if (widgetSizeOption.equalsIgnoreCase("auto")) {
            // On the first call no listeners are set yet, so this neither saves nor marks a
            // change; on a refill the earlier listeners fire only if the state actually flips.
            radioAuto.setChecked(true);
        } else {
            radioFixed.setChecked(true);
        }

        radioAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // hasChanges is set on both checking and unchecking, but the option is written
                // only when this radio becomes checked.
                if (isChecked) {
                    prefs.edit().putString("widget_size_option", "auto").apply();
                }
                hasChanges = true;
            }
        });

        radioFixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    prefs.edit().putString("widget_size_option", "fixed").apply();
                }
                hasChanges = true;
            }
        });

        final TextView preview = (TextView) findViewById(ResourceIds.previewButton);
        preview.requestFocus();
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog dialog = new Dialog(AutoAddDisplaySettings.this);
                // As for the activity, the no-title feature has to be requested before
                // setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.previewDialog);
                dialog.setCancelable(true);

                // The dialog is rebuilt on each click from stored preferences, so colors saved by
                // showColorPicker and a display type picked from the menu show at once.
                LinearLayout layoutContainer = (LinearLayout) dialog.findViewById(ResourceIds.previewContainer);
                GradientDrawable gdContainer = new GradientDrawable();
                gdContainer.setColor(Color.parseColor("#" + prefs.getString("color_bg", "ffffff")));
                gdContainer.setCornerRadius(10);
                // The border color also fills the header and entries backgrounds.
                String borderColor = "#" + prefs.getString("color_borders", "cccccc");
                gdContainer.setStroke(1, Color.parseColor(borderColor));
                layoutContainer.setBackground(gdContainer);

                LinearLayout layoutHeader = (LinearLayout) dialog.findViewById(ResourceIds.previewHeader);
                layoutHeader.setBackgroundColor(Color.parseColor(borderColor));

                LinearLayout layoutEntries = (LinearLayout) dialog.findViewById(ResourceIds.previewEntries);
                layoutEntries.setBackgroundColor(Color.parseColor(borderColor));
                TextView title = (TextView) dialog.findViewById(ResourceIds.previewTitle);

                // Unlike the rest, the title comes from the unsaved text field; only when that
                // field is empty does the stored title appear, or "Waitlist" if none is stored.
                if (waitlistDisplay.getText().toString().isEmpty()) {
                    title.setText(prefs.getString("waitlist_display", "Waitlist"));
                } else {
                    title.setText(waitlistDisplay.getText().toString());
                }

                title.setTextColor(Color.parseColor("#" + prefs.getString("color_title", "666666")));
                final TextView txtNotSeated = (TextView) dialog.findViewById(ResourceIds.previewSubtext);
                txtNotSeated.setTextColor(Color.parseColor("#" + prefs.getString("color_subtext", "999999")));
                final TextView hintWaitlist = (TextView) dialog.findViewById(ResourceIds.previewWaitlistLink);
                String linkTextColor = "#" + prefs.getString("color_linktext", "66cc00");
                hintWaitlist.setTextColor(Color.parseColor(linkTextColor));
                final TextView hintReservations = (TextView) dialog.findViewById(ResourceIds.previewReservationsLink);
                hintReservations.setTextColor(Color.parseColor(linkTextColor));

                String publicWaitlistPreference = prefs.getString("public_waitlist_preference", "both");

                // Any value other than these three leaves both links as the layout defines them.
                switch (publicWaitlistPreference) {
                    case "both":
                        hintWaitlist.setVisibility(View.VISIBLE);
                        hintReservations.setVisibility(View.VISIBLE);
                        break;
                    case "waitlist":
                        hintReservations.setVisibility(View.GONE);
                        hintWaitlist.setVisibility(View.VISIBLE);
                        break;
                    case "reservations":
                        hintWaitlist.setVisibility(View.GONE);
                        hintReservations.setVisibility(View.VISIBLE);
                        break;
                }

                int displayMethodItems = prefs.getInt("display_type", 1);

                // The subtext is a fixed English string, not a translation.
                txtNotSeated.setText("No one on waitlist");

                // Types 1, 2, 4, 6 and 7 show both the subtext and the entries, 3 hides both, and
                // 5 keeps only the subtext and also hides both links, overriding the public
                // waitlist choice above; other values keep the layout's defaults.
                switch (displayMethodItems) {
                    case 3:
                        txtNotSeated.setVisibility(View.GONE);
                        layoutEntries.setVisibility(View.GONE);
                        break;
                    case 4:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        txtNotSeated.setVisibility(View.VISIBLE);
                        layoutEntries.setVisibility(View.GONE);
                        hintReservations.setVisibility(View.GONE);
                        hintWaitlist.setVisibility(View.GONE);
                        break;

                }

                // show dialog
                dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent resultData = new Intent();

        EditText waitlistDisplay = (EditText) findViewById(ResourceIds.waitlistDisplayInput);
        EditText addYourself = (EditText) findViewById(ResourceIds.addYourselfInput);

        EditText multiplyInput = (EditText) findViewById(ResourceIds.averageWaitTimeInput);

        // Fields are checked in order: title, add-yourself text, then wait time. Each field that
        // passes is written before the next one is checked, so stopping on a later field keeps the
        // earlier writes: a title "Tables" with an empty add-yourself text saves "Tables", shows
        // "missing_title" and keeps the screen open.
        if (waitlistDisplay.getText().toString().isEmpty()) {
            NoshUtils.showMessage(NoshUtils.getTranslation("missing_title", this), this);
            return;
        } else {
            prefs.edit().putString("waitlist_display", waitlistDisplay.getText().toString()).apply();
        }

        // Shows the same "missing_title" message as the title field.
        if (addYourself.getText().toString().isEmpty()) {
            NoshUtils.showMessage(NoshUtils.getTranslation("missing_title", this), this);
            return;
        } else {
            prefs.edit().putString("add_yourself", addYourself.getText().toString()).apply();
        }

        if (multiplyInput.getText().toString().isEmpty()) {
            NoshUtils.showMessage(NoshUtils.getTranslation("missing_display_time", this), this);
            return;
        } else {
            try {
                // Integer.valueOf throws NumberFormatException for text such as "12a" or a value
                // beyond int range such as "99999999999", which is reported as a missing time;
                // "-5" parses and is saved.
                prefs.edit().putInt("average_waittime", Integer.valueOf(multiplyInput.getText().toString())).apply();
            } catch (NumberFormatException e) {
                NoshUtils.showMessage(NoshUtils.getTranslation("missing_display_time", this), this);
                return;
            }
        }

        // RESULT_FIRST_USER when any edit was flagged, otherwise code 5; because color picks don't
        // set hasChanges, a session with only new colors returns 5.
        if (hasChanges)
            setResult(Activity.RESULT_FIRST_USER, resultData);
        else
            setResult(5, resultData);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //center the dialog
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);

        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap does not finish the screen, so leaving that way cannot skip
        // onBackPressed, which saves the texts and sets the result.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.autoAddDisplaySettings);

        loadSettings();
        // The first fill already clears hasChanges after setting the texts; clearing it again here
        // means the screen starts unchanged.
        hasChanges = false;

        // Registered without a handler, so onReceive runs on the main thread and loadSettings can
        // touch the views there.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSettings();
            }
        };

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("data_received_from_server");

        // From SDK 33 the receiver is registered on the application context with
        // RECEIVER_NOT_EXPORTED, so broadcasts of this action from other apps are not delivered;
        // earlier versions register on the activity. onDestroy unregisters from the matching
        // context.
        if (Build.VERSION.SDK_INT >= 33)
            ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, updateFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataReceiver, updateFilter);

        applyLocalizedLabels();

        //Get the original width of the content view
        try {
            // The try covers a content view that has no child, or whose child is not a ViewGroup;
            // any exception leaves the width at 0.
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup.LayoutParams params = ((ViewGroup) viewGroup.getChildAt(0)).getLayoutParams();
            contentWidth = params.width;

        } catch (Exception ex) {
            contentWidth = 0;
        }

        // findViewById returns null when the layout lacks this view, hence the check.
        TextView textView = (TextView) findViewById(ResourceIds.assignmentSubtext);

        if (textView != null)
            textView.setText(NoshUtils.getAssignmentLabelFormatted("adding_customer_assignment_subtext", this));
    }

    private void showColorPicker(final View colorView, String initialColor, final String colorKey) {
        // initialColor must be "#" plus hex digits, which every caller passes; the false argument
        // turns off the alpha slider.
        int initialVal = Color.parseColor(initialColor);
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, initialVal, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The swatch is repainted with the same one-pixel black stroke that loadSettings
                // uses, so it matches without a reload.
                GradientDrawable gdColorTitle = new GradientDrawable();
                gdColorTitle.setColor(color);
                gdColorTitle.setStroke(1, Color.BLACK);
                colorView.setBackground(gdColorTitle);
                // Masking drops alpha: for a pick of 0xFF3366CC, 0x3366CC formats as "#3366CC" and
                // "3366CC" is stored, the form that every reader prefixes with "#".
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                hexColor = hexColor.replace("#", "");
                prefs.edit().putString(colorKey, hexColor).apply();
            }

            public void onCancel(AmbilWarnaDialog dialog) {
            }

        });
        // Shown first because the dialog builds its views and buttons on show; getButton and the
        // findViewById calls below would return null before that.
        colorPicker.show();
        int orientation = getResources().getConfiguration().orientation;
        boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        // Portrait restyles the dialog view and sizes the window to 340 by 410 dp, while landscape
        // restyles the view container at 390 by 350 dp. Each dp value becomes pixels rounded to
        // the nearest whole number: 340 at density 2.0 gives 680.5, truncated to 680.
        if (portrait) {
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setBackgroundColor(android.graphics.Color.GRAY);
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setPadding(10, 10, 10, 10);
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_dialogView).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            if (colorPicker.getDialog().getWindow() != null)
                colorPicker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
            int width = (int) (340 * getResources().getDisplayMetrics().density + 0.5f);
            int height = (int) (410 * getResources().getDisplayMetrics().density + 0.5f);
            colorPicker.getDialog().getWindow().setLayout(width, height);
        } else {
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setBackgroundColor(android.graphics.Color.GRAY);
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setPadding(10, 10, 10, 10);
            colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewContainer).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            if (colorPicker.getDialog().getWindow() != null)
                colorPicker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
            int width = (int) (390 * getResources().getDisplayMetrics().density + 0.5f);
            int height = (int) (350 * getResources().getDisplayMetrics().density + 0.5f);
            colorPicker.getDialog().getWindow().setLayout(width, height);
        }

        Button okButton = colorPicker.getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setText(NoshUtils.getLocalizedString("ok", this, "Ok"));
        okButton.setTextColor(android.graphics.Color.BLACK);
        Button cancelButton = colorPicker.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setText(NoshUtils.getTranslation("action_cancel", this));
        // The old-color box shows the color the picker was opened with.
        colorPicker.getDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor).setBackgroundColor(Color.parseColor(initialColor));

    }

    /**
     * Pairs each label, the preview button and both size radios with a translation key, then hands
     * the list to NoshUtils.applyLanguageToViews.
     */
    private void applyLocalizedLabels() {
        ArrayList<FormField> labels = new ArrayList<>();
        labels.add(new FormField((TextView) findViewById(ResourceIds.displaySettingsLabel), "display_settings"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.previewButton), "preview"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.title1Label), "title1"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.title2Label), "title2"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsLabel), "colors"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsTitleFontLabel), "colors_title_font"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsSubTextLabel), "colors_sub_text"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsLinkTextLabel), "colors_link_text"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsBackgroundLabel), "colors_background"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.colorsBordersLabel), "colors_borders"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.displayLabel), "display"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.radioFixed), "fixed"));
        labels.add(new FormField((RadioButton) findViewById(ResourceIds.radioAutoAdjust), "auto_adjust"));
        labels.add(new FormField((TextView) findViewById(ResourceIds.sizeLabel), "size"));
        NoshUtils.applyLanguageToViews(labels, this);
    }

    @Override
    protected void onDestroy() {
        // Null if onCreate did not reach the receiver's creation. Unregistering from a context
        // other than the one used for registering throws IllegalArgumentException, hence the same
        // version split as in onCreate.
        if(dataReceiver != null) {
            if(Build.VERSION.SDK_INT >= 33)
                getApplicationContext().unregisterReceiver(dataReceiver);
            else
                unregisterReceiver(dataReceiver);
        }
        super.onDestroy();
    }
}
