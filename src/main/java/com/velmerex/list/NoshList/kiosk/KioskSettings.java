/*
 * Presents a dialog-style settings screen for the kiosk and add-yourself features and pushes the
 * resulting preferences to a server. onCreate reads flags from the shared preferences into fields,
 * sets each toggle's initial state before attaching its listener, wires rows that open
 * sub-settings activities, and greys or disables rows according to the is_platinum, is_pro and
 * isLimitedUser flags. Toggle listeners write preferences and raise the static settingsChanged
 * flag. syncSettingsToServer runs on back press or when kiosk mode is confirmed, and it sends two
 * requests only while that flag is raised. Confirming kiosk mode stores kioskMode or
 * kioskHtmlMode, starts the matching kiosk activity and finishes with result 10.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.settings.BusinessHours;
import com.velmerex.list.NoshList.settings.LookAndFeelSettings;
import com.velmerex.list.NoshList.settings.SchedulingRules;
import com.velmerex.list.NoshList.settings.SettingsActivity;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;
import app.waitlist.NameValue;

/**
 * Kiosk settings screen. It shows the add-yourself, kiosk mode, HTML mode and sound toggles, links
 * to the sub-settings screens, and pushes settings to the server when the user leaves or enters
 * kiosk mode. Most state lives in the shared preferences from NoshListDatabaseHelper; the fields below
 * cache values read in onCreate.
 */
public class KioskSettings extends Activity {

    /**
     * Cached from isRemoteAddingAllow in onCreate and updated together with that preference when
     * the add-yourself toggle takes its save branch.
     */
    private boolean remoteAddingAllowed;
    /**
     * Assigned in onCreate and used for every read and write on this screen, so it is null until
     * onCreate has run.
     */
    private SharedPreferences prefs;
    /**
     * Read once in onCreate; it gates the HTML mode toggle, the edit HTML row and the broadcast in
     * onBackPressed.
     */
    private boolean isPlatinum;
    /**
     * The stored kioskHtmlMode value as it was when this screen was created; it is not refreshed
     * later, and onBackPressed compares it with the toggle.
     */
    private boolean kioskHtmlMode;
    /**
     * Follows the HTML mode toggle and is saved under kioskHtmlMode_set only in onBackPressed;
     * onCreate reads it back to decide the toggle's initial state.
     */
    private boolean kioskHtmlModeSet;
    /**
     * The same object as this, assigned in onCreate so that listeners and onBackPressed can pass
     * it to intents and NoshUtils.
     */
    private Context context;
    private ToggleButton htmlModeToggle;
    /**
     * Its click listener is attached or removed as the HTML mode toggle changes.
     */
    private RelativeLayout customHtmlRow;
    /**
     * Static, so every instance and the static sync method share one flag; syncSettingsToServer
     * builds requests only while it is true, and it is raised by markSettingsChanged,
     * onActivityResult and the toggle listeners.
     */
    private static boolean settingsChanged = false;

    /**
     * Pushes the current preferences to the server. The data-received broadcast always goes out,
     * but the two requests are built and sent only when settingsChanged is true. Static, so that
     * AutoAddSettingView sends the same settings on phones.
     */
    public static void syncSettingsToServer(final Context context) {
        // Captured as final so the delayed Runnable below can read it; that Runnable reads its own
        // values when it runs, not when this line runs.
        final SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(context);
        // The broadcast is sent on every call, before the flag check, so it goes out even when
        // nothing is sent to the server.
        NoshUtils.sendDataReceivedBroadcast(context);
        if (settingsChanged) {
            // Each parameter is a key with a string value. Booleans are sent as "1" or "0",
            // integers as decimal strings, and strings as stored or as their default, so a missing
            // preference still puts its key in the request.
            final PostRequestStore postRequestStore = new PostRequestStore(context);
            final List<NameValue> parameters = new ArrayList<NameValue>();
            boolean hidePhone = prefs.getBoolean("hide_phone", false);
            parameters.add(new NameValue("hide_phone", hidePhone ? "1" : "0"));
            boolean partySizeOptional = prefs.getBoolean("party_size_optional", false);
            parameters.add(new NameValue("party_size_optional", partySizeOptional ? "1" : "0"));
            // Unlike the other boolean flags, phone_optional defaults to true, so a store with no
            // value for it sends "1".
            boolean phoneOptional = prefs.getBoolean("phone_optional", true);
            parameters.add(new NameValue("phone_optional", phoneOptional ? "1" : "0"));
            parameters.add(new NameValue("public_waitlist_preference", prefs.getString("public_waitlist_preference", "waitlist")));
            // Used only as the default for waitlist_display. Example: placeName "Harbor" gives
            // "Harbor Waitlist"; with no placeName the value is " Waitlist" with a leading space.
            String defaultWaitlistName = prefs.getString("placeName", "") + " Waitlist";
            boolean hideNotes = prefs.getBoolean("hide_notes", false);
            parameters.add(new NameValue("hide_notes", hideNotes ? "1" : "0"));
            // display_type defaults to 1 and average_waittime to 5. Both are read with getInt,
            // which throws ClassCastException if a value of another type is stored under the key.
            parameters.add(new NameValue("display_type", String.valueOf(prefs.getInt("display_type", 1))));
            parameters.add(new NameValue("color_title", prefs.getString("color_title","666666")));
            parameters.add(new NameValue("color_subtext", prefs.getString("color_subtext","999999")));
            parameters.add(new NameValue("color_linktext", prefs.getString("color_linktext","66cc00")));
            parameters.add(new NameValue("color_borders", prefs.getString("color_borders","cccccc")));
            parameters.add(new NameValue("color_bg", prefs.getString("color_bg","FFFFFF")));
            parameters.add(new NameValue("average_waittime", String.valueOf(prefs.getInt("average_waittime", 5))));
            parameters.add(new NameValue("waitlist_display", prefs.getString("waitlist_display", defaultWaitlistName)));
            parameters.add(new NameValue("widget_size_option", prefs.getString("widget_size_option", "fixed")));
            parameters.add(new NameValue("add_yourself", prefs.getString("add_yourself", "Add Yourself")));
            // is_platinum is read from preferences here rather than from the instance field,
            // because this method is static; the four HTML fields are added only when it is stored
            // as true.
            if (prefs.getBoolean("is_platinum", false)) {
                // When no custom HTML is stored, the NoshUtils-loaded HTML is sent instead. An
                // empty result leaves the key out of the request rather than sending an empty
                // value. The same rule applies to the three HTML fields below.
                String mainHtmlVal = prefs.getString("KIOSK_CUSTOM_MAIN_HTML", NoshUtils.loadMainHtml(context));
                if (!mainHtmlVal.isEmpty())
                    parameters.add(new NameValue("kiosk_main_view_html", mainHtmlVal));
                String joinWaitListHtmlVal = prefs.getString("KIOSK_JOIN_WAITLIST_HTML", NoshUtils.loadJoinWaitlistHtml(context));
                if (!joinWaitListHtmlVal.isEmpty())
                    parameters.add(new NameValue("kiosk_joinwaitlist_html", joinWaitListHtmlVal));
                String addReservationHtmlVal = prefs.getString("KIOSK_ADD_RESERVATION_HTML", NoshUtils.loadAddReservationHtml(context));
                if (!addReservationHtmlVal.isEmpty())
                    parameters.add(new NameValue("kiosk_addreservation_html", addReservationHtmlVal));
                String confirmationHtmlVal = prefs.getString("KIOSK_CONFIRMATION_HTML", NoshUtils.loadConfirmationHtml(context));
                if (!confirmationHtmlVal.isEmpty())
                    parameters.add(new NameValue("kiosk_confirmation_html", confirmationHtmlVal));
            }
            parameters.add(new NameValue("assignment_label", prefs.getString("assignment_label", "Assignments")));
            parameters.add(new NameValue("confirmation_html_position", prefs.getString("confirmation_html_position", "bottom")));
            parameters.add(new NameValue("action_waitlist_type", prefs.getString("action_waitlist_type", "link")));
            // Text fields with an empty default, such as confirmation_html and
            // removal_notification_text, are still sent with an empty value, unlike the platinum
            // HTML fields above, which are left out when empty.
            parameters.add(new NameValue("confirmation_html", prefs.getString("confirmation_html", "")));
            parameters.add(new NameValue("action_eta_text", prefs.getString("action_eta_text", "Make Reservation")));
            parameters.add(new NameValue("removal_notification_text", prefs.getString("removal_notification_text", "")));
            parameters.add(new NameValue("color_rows", prefs.getString("color_rows","FFFFFF")));
            // remote_adding uses "enabled" or "disabled" rather than "1" or "0". Its source,
            // isRemoteAddingAllow, is written by the add-yourself toggle and by the kiosk-mode
            // confirmation.
            String isRemoteAddingAllow = prefs.getBoolean("isRemoteAddingAllow", false) ? "enabled" : "disabled";
            parameters.add(new NameValue("remote_adding", isRemoteAddingAllow));
            parameters.add(new NameValue("auto_add_preference", prefs.getString("auto_add_preference", "waitlist")));
            parameters.add(new NameValue("auto_remove_after", String.valueOf(prefs.getInt("auto_remove_after", 10))));
            parameters.add(new NameValue("hosted_widget_html_position", prefs.getString("hosted_widget_html_position", "bottom")));
            parameters.add(new NameValue("hosted_widget_html", prefs.getString("hosted_widget_html", "")));
            parameters.add(new NameValue("display_only", (prefs.getBoolean("display_only", false) ? "1" : "0")));
            parameters.add(new NameValue("action_eta_type", prefs.getString("action_eta_type", "link")));
            parameters.add(new NameValue("custom_confirm_message", prefs.getString("custom_confirm_message", "")));
            parameters.add(new NameValue("widget_quick_notes", prefs.getBoolean("widget_quick_notes", false) ? "1" : "0"));
            parameters.add(new NameValue("widget_notes_required", prefs.getBoolean("widget_notes_required", false) ? "1" : "0"));
            parameters.add(new NameValue("collect_email", prefs.getString("collect_email", "none")));
            parameters.add(new NameValue("email_required", prefs.getString("email_required", "no")));
            parameters.add(new NameValue("assignment_display", prefs.getString("assignment_display", "Hide")));
            parameters.add(new NameValue("action_waitlist_text", prefs.getString("action_waitlist_text", "Join Waitlist")));
            // The stored key is placeId but the request key is place_id; a missing id is sent as
            // "0".
            parameters.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0))));
            // The first request goes to api/get_widget_settings and carries the full widget
            // parameter list built above.
            final PostRequest postRequest1 = new PostRequest(context, parameters, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/get_widget_settings");
            postRequestStore.sendRequest(postRequest1);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread; otherwise the constructor throws. The
            // second request is posted 2000 ms after the first is handed to sendRequest.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new store and parameter list are built when the delay ends, so
                    // customer_type and confirmation_text_setting reflect the preferences at that
                    // moment, not at the time sync was called.
                    PostRequestStore postRequestStore = new PostRequestStore(context);
                    List<NameValue> parameters = new ArrayList<NameValue>();
                    parameters.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0))));
                    parameters.add(new NameValue("customer_type", prefs.getString("customer_type", "groups")));
                    parameters.add(new NameValue("confirmation_text_setting", prefs.getString("confirmation_text_setting", "on")));
                    // The second request goes to api/updatesettings and carries only place_id and
                    // the two settings above.
                    final PostRequest postRequest2 = new PostRequest(context, parameters, false, PostRequest.PostRequestStatus.PostRequestStatusPreparing.getCode(), "api/updatesettings");
                    postRequestStore.sendRequest(postRequest2);
                }
            }, 2000);
        }
    }

    /**
     * Lets other classes raise the shared flag, so that their changes are sent on the next
     * syncSettingsToServer call.
     */
    public static void markSettingsChanged() {
        settingsChanged = true;
    }

    /**
     * Pairs each label TextView with a translation key and hands the list to
     * NoshUtils.applyLanguageToViews. It uses this.context and prefs, so it must run after
     * onCreate assigns them and after setContentView inflates the views, which is why onCreate
     * calls it last.
     */
    private void applyLabels() {
        ArrayList<FormField> fields = new ArrayList<FormField>();
        // The header and the add-yourself title share the settings_add_yourself key, so both show
        // the same text.
        fields.add(new FormField((TextView) findViewById(ResourceIds.header_title), "settings_add_yourself"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.add_yourself_title), "settings_add_yourself"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.add_yourself_subtext), "settings_add_yourself_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.kiosk_mode_title), "kiosk_mode"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.kiosk_mode_subtext), "kiosk_mode_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.kiosk_html_mode_title), "kiosk_html_mode"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.kiosk_html_mode_subtext), "use_custom_html_for_kiosk"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.edit_kiosk_html_title), "edit_kiosk_html"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.edit_kiosk_html_subtext), "modify_html_for_display"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.look_and_feel_title), "kiosk_look_and_feel"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.look_and_feel_subtext), "kiosk_look_and_feel_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.main_view_title), "kiosk_main_view"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.main_view_subtext), "kiosk_main_view_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.input_fields_title), "kiosk_input_fields"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.input_fields_subtext), "kiosk_input_fields_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.confirmation_title), "kiosk_confirmation"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.confirmation_subtext), "kiosk_confirmation_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.business_hours_title), "business_hours"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.business_hours_subtext), "business_hours_subtext"));
        // The scheduling rules subtext is not in this list; it is filled below from a template,
        // because its wording depends on schedule_type.
        fields.add(new FormField((TextView) findViewById(ResourceIds.scheduling_rules_title), "scheduling_rules"));
        NoshUtils.applyLanguageToViews(fields, this.context);

        // Set scheduling rules subtext with dynamic schedule type
        String subtextTemplate = NoshUtils.getTranslation("scheduling_rules_subtext", this.context);
        // An empty translation falls back to the built-in English template; the same empty-check
        // fallback applies to the schedule type word below.
        if (subtextTemplate.isEmpty()) {
            subtextTemplate = "Set daily and hourly limits for [schedule_type]";
        }

        String scheduleType = prefs.getString("schedule_type", "appointments");
        String scheduleTypeText;
        // Only "reservations", in any letter case, picks the reservations word. "appointments", a
        // missing value and any other string all pick appointments.
        if (scheduleType.equalsIgnoreCase("reservations")) {
            scheduleTypeText = NoshUtils.getTranslation("reservations", this.context);
            if (scheduleTypeText.isEmpty()) {
                scheduleTypeText = "reservations";
            }
        } else {
            scheduleTypeText = NoshUtils.getTranslation("appointments", this.context);
            if (scheduleTypeText.isEmpty()) {
                scheduleTypeText = "appointments";
            }
        }

        // replace substitutes every occurrence of the placeholder. Example: with no translations
        // and schedule_type "Reservations", the text becomes "Set daily and hourly limits for
        // reservations".
        String subtextText = subtextTemplate.replace("[schedule_type]", scheduleTypeText);
        TextView schedulingSubtext = (TextView) findViewById(ResourceIds.scheduling_rules_subtext);
        // findViewById returns null when the layout has no such view, and in that case the text is
        // skipped.
        if (schedulingSubtext != null) {
            schedulingSubtext.setText(subtextText);
        }
    }

    /**
     * Only result code 1 marks settings as changed; RESULT_OK (-1), RESULT_CANCELED (0) and any
     * other code are ignored. Like the toggle listeners, it raises both the local static flag and
     * SettingsActivity.settingsDirty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            settingsChanged = true;
            SettingsActivity.settingsDirty = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Sync runs first, while settingsChanged still reflects the edits made on this screen;
        // server requests go out only if some change raised the flag.
        syncSettingsToServer(context);
        SharedPreferences pref = prefs;
        // kioskHtmlModeSet is written here only, so the next onCreate restores the HTML toggle's
        // state only when the screen is left with back; the kiosk-mode confirmation path finishes
        // without writing it.
        pref.edit().putBoolean("kioskHtmlMode_set", kioskHtmlModeSet).apply();
        // The broadcast goes out only for platinum accounts, when kioskHtmlMode was stored as on
        // at creation time and the HTML toggle is now off. setPackage limits delivery to receivers
        // in that package.
        if (isPlatinum && htmlModeToggle != null) {
            if (kioskHtmlMode && !htmlModeToggle.isChecked()) {
                Intent intent = new Intent();
                intent.setPackage("com.velmerex.list.NoshList");
                intent.setAction("kiosk_widget_show");
                if (context != null) {
                    context.sendBroadcast(intent);
                }
            }
        }
        // super.onBackPressed finishes the activity, so it is called after the preference write
        // and the broadcast.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(wmlp);
        // requestWindowFeature must come before setContentView, because it throws once content has
        // been added; the window attributes above centre the window both ways.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not finish this activity, so an outside tap cannot
        // close it while bypassing the sync in onBackPressed.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.kiosk_settings);
        // context and prefs must be set before any listener or applyLabels uses them.
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        // These three flags are read only once, here; this instance sees later changes only
        // through its own toggles.
        isPlatinum = prefs.getBoolean("is_platinum", false);
        kioskHtmlMode = prefs.getBoolean("kioskHtmlMode", false);
        kioskHtmlModeSet = prefs.getBoolean("kioskHtmlMode_set", false);
        customHtmlRow = (RelativeLayout) findViewById(ResourceIds.edit_kiosk_html_row);
        Bundle extras = getIntent().getExtras();
        // showkiosk stays "no" when there are no extras or no such key. Only "yes", in any case,
        // reveals the kiosk mode row; any other value leaves that row as the layout sets it.
        String showkiosk = "no";
        if (extras != null) {
            showkiosk = extras.getString("showkiosk", "no");
            if (showkiosk.equalsIgnoreCase("yes")) {
                RelativeLayout vs = (RelativeLayout) findViewById(ResourceIds.kiosk_mode_row);
                if (vs != null) {
                    vs.setVisibility(View.VISIBLE);
                }
            }
        }

        // Shown when requested through the "showkiosk" extra.
        // Else if kioskmode is already on, then should be hidden
        if (showkiosk.equalsIgnoreCase("no") && prefs.getBoolean("kioskMode", false) && isPlatinum) {
            // Hiding needs all three conditions: showkiosk "no", kioskMode stored as on, and a
            // platinum account. A value such as "maybe" neither shows the kiosk row above nor
            // hides these rows.
            RelativeLayout ks = (RelativeLayout) findViewById(ResourceIds.kiosk_options_row);
            if (ks != null) {
                ks.setVisibility(View.GONE);
            }
            if (customHtmlRow != null) {
                customHtmlRow.setVisibility(View.GONE);
            }
        }

        // Remote Adding button behavior
        final ToggleButton remoteAddingToggle = (ToggleButton) findViewById(ResourceIds.add_yourself_toggle);
        // The toggle is set before its listener is attached, so this first setChecked does not run
        // the listener or raise settingsChanged.
        remoteAddingAllowed = prefs.getBoolean("isRemoteAddingAllow", false);
        if (remoteAddingAllowed) {
            remoteAddingToggle.setChecked(true);
        } else {
            remoteAddingToggle.setChecked(false);
        }

        // showkiosk is reassigned above, so the anonymous listener needs this final copy in order
        // to capture it.
        final String showKioskFlag = showkiosk;
        remoteAddingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Same case-insensitive "no" check as above, while kiosk mode is on. In this
                // branch the preference is never written: the toggle is forced back to checked
                // and a message is shown, while the change flags are still raised. Otherwise the
                // new state is saved.
                if (showKioskFlag.equalsIgnoreCase("no")
                        && (prefs.getBoolean("kioskMode", false) || prefs.getBoolean("kioskHtmlMode", false))) {
                    settingsChanged = true;
                    SettingsActivity.settingsDirty = true;
                    remoteAddingToggle.setChecked(true);
                    String msgRemoteTurnOffError = NoshUtils.getTranslation("exit_kiosk_before_turning_off", KioskSettings.this);
                    if (msgRemoteTurnOffError.isEmpty()) {
                        msgRemoteTurnOffError = "Please exit kiosk mode before turning off the add yourself feature";
                    }
                    NoshUtils.showMessage(msgRemoteTurnOffError, KioskSettings.this);
                } else {
                    settingsChanged = true;
                    SettingsActivity.settingsDirty = true;
                    // The field and the stored preference are updated together; the server
                    // receives the value on the next syncSettingsToServer while settingsChanged is
                    // true.
                    remoteAddingAllowed = checked;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isRemoteAddingAllow", remoteAddingAllowed);
                    editor.apply();
                }
            }
        });

        // Business Hours settings
        RelativeLayout rl1 = (RelativeLayout) findViewById(ResourceIds.business_hours_row);
        // Each row opens its sub-settings activity with startActivity. The null checks mean a
        // layout without the row simply gets no listener.
        if (rl1 != null) {
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, BusinessHours.class);
                    startActivity(i);
                }
            });
        }

        // Scheduling Rules settings
        RelativeLayout rl1a = (RelativeLayout) findViewById(ResourceIds.scheduling_rules_row);
        if (rl1a != null) {
            rl1a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SchedulingRules.class);
                    startActivity(i);
                }
            });
        }

        // Disable Business Hours and Scheduling Rules for: 1) limited users OR 2) non-Pro basic customers
        boolean isLimitedUser = prefs.getBoolean("isLimitedUser", false);
        boolean isPro = prefs.getBoolean("is_pro", false);
        // Example: limited false and pro true leaves both rows enabled. Limited true, pro false,
        // or a missing is_pro (which defaults to false) disables them.
        boolean shouldDisableFeatures = isLimitedUser || !isPro;

        if (shouldDisableFeatures) {
            // Disable Business Hours
            if (rl1 != null) {
                // setEnabled(false) leaves the click listener attached, but a disabled view does
                // not perform clicks, so the row no longer opens its screen.
                rl1.setEnabled(false);
            }

            // Disable Scheduling Rules
            if (rl1a != null) {
                rl1a.setEnabled(false);
            }
            TextView workTimeText3 = (TextView) findViewById(ResourceIds.business_hours_title);
            if (workTimeText3 != null) {
                workTimeText3.setTextColor(Color.parseColor("#bab8b8"));
            }
            TextView workText5 = (TextView) findViewById(ResourceIds.business_hours_subtext);
            if (workText5 != null) {
                workText5.setTextColor(Color.parseColor("#bab8b8"));
            }
        }

        // Look And Feel settings
        RelativeLayout rl2 = (RelativeLayout) findViewById(ResourceIds.look_and_feel_row);
        if (rl2 != null) {
            rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, LookAndFeelSettings.class);
                    startActivity(i);
                }
            });
        }

        RelativeLayout rl3 = (RelativeLayout) findViewById(ResourceIds.main_view_row);
        if (rl3 != null) {
            rl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, KioskMainViewSettings.class);
                    startActivity(i);
                }
            });
        }
        RelativeLayout rl5 = (RelativeLayout) findViewById(ResourceIds.input_fields_row);
        if (rl5 != null) {
            rl5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, KioskInputFieldsSettings.class);
                    startActivity(i);
                }
            });
        }
        RelativeLayout rl6 = (RelativeLayout) findViewById(ResourceIds.confirmation_row);
        if (rl6 != null) {
            rl6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, KioskConfirmAndApproval.class);
                    startActivity(i);
                }
            });
        }

        // For non-platinum accounts the edit HTML row is greyed and its arrow shows the locked
        // icon; this method attaches no click listener to that row for these accounts.
        if (!isPlatinum) {
            TextView editText = (TextView) findViewById(ResourceIds.edit_kiosk_html_title);
            if (editText != null) {
                editText.setTextColor(Color.parseColor("#9e9a9a"));
            }
            TextView modText = (TextView) findViewById(ResourceIds.edit_kiosk_html_subtext);
            if (modText != null) {
                modText.setTextColor(Color.parseColor("#9e9a9a"));
            }
            final TextView editText2 = (TextView) findViewById(ResourceIds.edit_kiosk_html_arrow);
            if (editText2 != null) {
                // The first call clears all four compound drawables; the second sets only the
                // right-hand one, to the locked icon.
                editText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                editText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.locked, 0);
            }
        }

        // Kept in a field because onBackPressed and the kiosk-mode dialog read its checked state
        // later.
        htmlModeToggle = (ToggleButton) findViewById(ResourceIds.kiosk_html_mode_toggle);
        // platinum account?
        if (isPlatinum) {
            // Either the stored kioskHtmlMode or the kioskHtmlMode_set flag saved on back press
            // turns the toggle on. It is set before its listener is attached, so this does not
            // change kioskHtmlModeSet.
            if (kioskHtmlMode || kioskHtmlModeSet) {
                htmlModeToggle.setChecked(true);
                // Enable the edit HTML row
                if (customHtmlRow != null) {
                    customHtmlRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoshUtils.disableViewBriefly(v);
                            Intent i = new Intent(context, KioskCustomHtmlOptions.class);
                            startActivity(i);
                        }
                    });
                }
            } else {

                htmlModeToggle.setChecked(false);
                // Grey out the edit HTML row as kioskHtmlMode is not on
                TextView editText3 = (TextView) findViewById(ResourceIds.edit_kiosk_html_title);
                if (editText3 != null) {
                    editText3.setTextColor(Color.parseColor("#9e9a9a"));
                }
                TextView modText2 = (TextView) findViewById(ResourceIds.edit_kiosk_html_subtext);
                if (modText2 != null) {
                    modText2.setTextColor(Color.parseColor("#9e9a9a"));
                }
                final TextView editText4 = (TextView) findViewById(ResourceIds.edit_kiosk_html_arrow);
                if (editText4 != null) {
                    editText4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    editText4.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.locked, 0);
                }
            }

            // When checked, the edit row regains black text, the green arrow and a listener that
            // opens KioskCustomHtmlOptions. When unchecked, the listener is removed and the grey,
            // locked look returns.
            htmlModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (checked) {
                        kioskHtmlModeSet = true;
                        TextView editText5 = (TextView) findViewById(ResourceIds.edit_kiosk_html_title);
                        if (editText5 != null) {
                            editText5.setTextColor(Color.parseColor("#000000"));
                        }
                        TextView modText3 = (TextView) findViewById(ResourceIds.edit_kiosk_html_subtext);
                        if (modText3 != null) {
                            modText3.setTextColor(Color.parseColor("#000000"));
                        }
                        final TextView editText6 = (TextView) findViewById(ResourceIds.edit_kiosk_html_arrow);
                        if (editText6 != null) {
                            editText6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            editText6.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.right_arrow_green, 0);
                        }
                        // Enable the edit HTML row
                        if (customHtmlRow != null) {
                            customHtmlRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NoshUtils.disableViewBriefly(v);
                                    Intent i = new Intent(context, KioskCustomHtmlOptions.class);
                                    startActivity(i);
                                }
                            });
                        }
                    } else {
                        kioskHtmlModeSet = false;
                        // Disable the edit HTML row
                        if (customHtmlRow != null) {
                            // Passing null removes the listener, so taps on the row do nothing
                            // while HTML mode is off.
                            customHtmlRow.setOnClickListener(null);
                        }
                        TextView editText7 = (TextView) findViewById(ResourceIds.edit_kiosk_html_title);
                        if (editText7 != null) {
                            editText7.setTextColor(Color.parseColor("#9e9a9a"));
                        }
                        TextView modText4 = (TextView) findViewById(ResourceIds.edit_kiosk_html_subtext);
                        if (modText4 != null) {
                            modText4.setTextColor(Color.parseColor("#9e9a9a"));
                        }
                        final TextView editText8 = (TextView) findViewById(ResourceIds.edit_kiosk_html_arrow);
                        if (editText8 != null) {
                            editText8.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            editText8.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.locked, 0);
                        }
                    }
                }
            });

        } else {

            // disable ui views
            htmlModeToggle.setEnabled(false);
            // The toggle is left disabled with no listener, and this method does not set its
            // checked state; its title and subtext are greyed.
            TextView editText9 = (TextView) findViewById(ResourceIds.kiosk_html_mode_title);
            if (editText9 != null) {
                editText9.setTextColor(Color.parseColor("#9e9a9a"));
            }
            TextView modText5 = (TextView) findViewById(ResourceIds.kiosk_html_mode_subtext);
            if (modText5 != null) {
                modText5.setTextColor(Color.parseColor("#9e9a9a"));
            }
        }

        final ToggleButton kioskModeToggle = (ToggleButton) findViewById(ResourceIds.kiosk_mode_toggle);
        // The kiosk mode toggle always starts unchecked, and this is set before its listener. Only
        // a change to checked opens the confirmation dialog; unchecking does nothing.
        kioskModeToggle.setChecked(false);
        kioskModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    // The positive button shows the "toggle_no" text and unchecks the toggle,
                    // which runs this listener again with false and so does nothing more. The
                    // negative button shows "toggle_yes" and enters kiosk mode.
                    new AlertDialog.Builder(context).setTitle(NoshUtils.getTranslation("kiosk_mode_confirmation", context)).setPositiveButton(NoshUtils.getTranslation
                        ("toggle_no", context),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                kioskModeToggle.setChecked(false);
                            }
                        }).setNegativeButton(NoshUtils.getTranslation("toggle_yes", context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //checking remote adding toggle button and storing into shared preference
                                remoteAddingToggle.setChecked(true);
                                // setChecked(true) runs the add-yourself listener if the state
                                // changes, and the preference is also written here directly, so it
                                // ends up true whichever branch that listener takes.
                                prefs.edit().putBoolean("isRemoteAddingAllow", true).apply();
                                settingsChanged = true;
                                SettingsActivity.settingsDirty = true;
                                // Sync runs before kioskMode or kioskHtmlMode is stored; neither
                                // key is among the parameters that syncSettingsToServer sends.
                                syncSettingsToServer(context);
                                // The HTML toggle decides which kiosk activity starts. For
                                // non-platinum accounts the toggle is disabled, and this method
                                // never sets its state.
                                if (htmlModeToggle.isChecked()) {
                                    prefs.edit().putBoolean("kioskHtmlMode", true).apply();
                                    Intent i = new Intent(context, KioskHtmlModeNew.class);
                                    startActivity(i);
                                    // setResult comes before finish so that the caller receives
                                    // result code 10; this path finishes without going through
                                    // onBackPressed.
                                    setResult(10);
                                    finish();
                                } else {
                                    prefs.edit().putBoolean("kioskMode", true).apply();
                                    Intent i = new Intent(context, KioskMode.class);
                                    startActivity(i);
                                    setResult(10);
                                    finish();
                                }
                            }
                        }).show();
                }
            }
        });

        //Add Yourself sound switch button
        boolean addYourSelfSound = prefs.getBoolean("addYourSelfSound", false);
        final ToggleButton addYourSelfSoundToggle = (ToggleButton) findViewById(ResourceIds.add_yourself_sound_toggle);
        // Set before the listener is attached, like the other toggles. The listener only writes
        // addYourSelfSound; it raises no change flag, and that key is not among the synced
        // parameters.
        addYourSelfSoundToggle.setChecked(addYourSelfSound);
        addYourSelfSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("addYourSelfSound", checked);
                editor.apply();
            }
        });

        // Limited users can see the sound toggle but cannot change it, because both enabled and
        // clickable are turned off.
        if (isLimitedUser) {
            addYourSelfSoundToggle.setEnabled(false);
            addYourSelfSoundToggle.setClickable(false);
        }

        // Labels are applied last, after every view lookup and listener, because they need prefs
        // for the schedule_type text.
        applyLabels();
    }
}
