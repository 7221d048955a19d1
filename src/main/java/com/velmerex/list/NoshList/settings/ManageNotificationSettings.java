/*
 * Shows and edits the notification settings for the waitlist and for reservations or appointments,
 * reading them from the SharedPreferences returned by NoshListDatabaseHelper.getPreferences.
 * onCreate binds views and resolves default texts, then calls loadSettings for the waitlist texts
 * and the second-notification mode. It then reads the reservation channels, texts and schedule
 * minutes, builds the parallel time lists, calls bindSavedValues to show them, and registers
 * listeners that keep fields and visible sections in step. Pressing back runs validation in
 * onBackPressed, which reaches saveSettings directly or through showUpdateConfirmation;
 * saveSettings writes every value in one editor and finishes the screen.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.SoundIds;
import app.resources.StringIds;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import org.json.JSONObject;

/**
 * Most listeners set the static SettingsActivity.settingsDirty flag, so the settings screen that
 * opened this one can tell that something here changed.
 */
public class ManageNotificationSettings extends Activity
{
	/**
	 * Static, so one player is shared by every instance of this screen; playVoice releases the
	 * previous player before creating a new one, and onDestroy releases it and sets it to null.
	 */
	private static MediaPlayer mediaPlayer;
	private LinearLayout reminderTextSection;
	private LinearLayout reminderEmailSection;
	private LinearLayout secondTextSection;
	private LinearLayout secondEmailSection;
	private LinearLayout waitlistSection;
	private LinearLayout reservationSection;
	private LinearLayout firstScheduleTimeSection;
	/**
	 * Despite its name, this field is bound to second_schedule_time_section in onCreate, so it
	 * shows or hides the time row of the second schedule, not the first.
	 */
	private LinearLayout firstScheduleSection;
	private LinearLayout emailConfirmationSection;
	private LinearLayout textConfirmationSection;
	private TextView textConfirmationHint;
	private EditText confirmationTextInput;
	private EditText reminderTextInput;
	private EditText secondNotificationTextInput;
	private TextView confirmationLabel;
	private TextView reminderLabel;
	private TextView secondNotificationLabel;
	private RadioButton confirmationTextRadio;
	private RadioButton confirmationEmailRadio;
	private RadioButton reminderTextRadio;
	private RadioButton reminderEmailRadio;
	private RadioButton secondTextRadio;
	private RadioButton secondEmailRadio;
	private RadioButton firstManualRadio;
	private RadioButton firstScheduledRadio;
	private RadioButton secondManualRadio;
	private RadioButton secondScheduledRadio;
	private Button firstScheduleButton;
	private Button secondScheduleButton;
	
	private String deviceType;
	/**
	 * Parallel lists built in onCreate: index i of timeLabels is the text shown for the minute
	 * count at index i of timeValues, so both lists must keep the same length and order.
	 */
	private ArrayList timeLabels;
	private ArrayList timeValues;
	/**
	 * firstScheduleType and secondScheduleType hold the stored schedule types (after the non-pro
	 * downgrade in bindSavedValues); the matching ...Value fields hold what the radios currently
	 * show, and hasUnsavedChanges compares the two.
	 */
	private String firstScheduleType;
	private String secondScheduleType;
	private String firstScheduleTypeValue;
	private String secondScheduleTypeValue;
	/**
	 * firstScheduleMinutes and secondScheduleMinutes follow the schedule popups, while the
	 * saved... fields keep the minutes read at open; all four are boxed Integers, so they are
	 * compared with equals.
	 */
	private Integer firstScheduleMinutes;
	private Integer savedFirstScheduleMinutes; 
	private Integer secondScheduleMinutes;
	private Integer savedSecondScheduleMinutes; 
	
	private String confirmationType;
	/**
	 * Each ...Default field keeps the value read from preferences when the screen opened;
	 * bindSavedValues copies them back into the live fields to undo unsaved channel and text
	 * changes.
	 */
	private String confirmationTypeDefault;
	private String reminderType;
	private String reminderTypeDefault;
	private String secondNotificationType;
	private String secondNotificationTypeDefault;
	/**
	 * Holds "call" or "text" for the waitlist second notification and is written to the
	 * "seconCallText" key; it is separate from secondNotificationType, which holds the reservation
	 * second-notification channel.
	 */
	private String secondNotificationMode;
	private String etaTextDefault;
	private String etaTextValue;
	private String reminderTextDefault;
	private String reminderTextValue;
	private String secondNotificationTextDefault;
	private String secondNotificationTextValue;
	/**
	 * Read from "quotedEtaString"; "quoted" makes waitlistInput edit waitlistAddText, and "eta"
	 * makes it edit waitlistEtaText. With any other value, loadSettings leaves the input as it is
	 * and saveSettings stores neither text from it.
	 */
	private String quoteType;
	
	/**
	 * The stored waitlist texts; loadSettings fills them from preferences, restoreDefaultTexts
	 * puts them back into inputs that fail validation, and saveSettings overwrites them from the
	 * inputs.
	 */
	private String waitlistAddText;
	private String waitlistEtaText;
	private String notificationText;
	private String secondNotificationText;
	/**
	 * Set in onCreate from the resolved default texts; they are the fallbacks for the reservation
	 * texts and the values the three reservation reset buttons write.
	 */
	private String savedEtaText;
	private String savedNotificationText;
	private String savedSecondNotificationText;
	
	/**
	 * Resolved in onCreate, from the language JSON for non-English languages or from preference
	 * keys for English; they stay null if that JSON is empty or lacks a key.
	 */
	private String defaultWaitlistAddText;
	private String defaultWaitlistEtaText;
	private String defaultNotificationText;
	private String defaultSecondNotificationText;
	
	private RadioGroup secondNotificationTypeGroup;
	private RadioButton callModeRadio;
	private RadioButton textModeRadio;
	private EditText waitlistInput;
	private EditText notificationInput;
	private EditText secondNotificationInput;
	
	/**
	 * Read from "is_pro"; when false, scheduled sends are downgraded to manual, the schedule
	 * radios are disabled, the HTML links are not wired and the response-text toggle is hidden.
	 */
	private Boolean isPro;
	/**
	 * Width taken from the root view's layout params and passed to ListPopup.create; it can be one
	 * of the negative match_parent or wrap_content constants, or 0 when the lookup throws.
	 */
	private int screenWidth;
	
	private SharedPreferences prefs;
	
	/**
	 * One of "on", "off" or "ask_me"; both confirmation radio groups write it, and saveSettings
	 * stores it under "confirmation_text_setting".
	 */
	private String confirmationSetting;
	
	private Context appContext;
	
	private ScrollView scrollView;
	private RadioGroup confirmationTypeGroup;
	private RadioGroup confirmationEmailGroup;
	private RadioGroup confirmationGroup;
	private RelativeLayout confirmationEmailDetails;
    private RadioButton confirmationTextOn;
    private RadioButton confirmationTextOff;
    private RadioButton confirmationTextAskMe;
    private RadioButton confirmationEmailOn;
    private RadioButton confirmationEmailOff;
    private RadioButton confirmationEmailAskMe;
    private TextView confirmationHtmlLink;
    private TextView reminderHtmlLink;
    private TextView secondHtmlLink;
    private RelativeLayout callSettingsLayout;
    private RelativeLayout textSettingsLayout;
    private TextView firstVoiceLabel;
    private TextView secondVoiceLabel;
    private TextView firstVoicePreview;
    private TextView secondVoicePreview;
    /**
     * Raw sound id for the selected built-in voice, or 0 for a custom message; the preview click
     * handlers play only when it is non-zero.
     */
    private int selectedVoiceResId;
    private TextView callChangeLabel;
    /**
     * "waitlist" or "reservation"; it picks which section is visible and is saved under
     * "view_waitlistOrReservation".
     */
    private String viewMode;
    private RadioButton callSecondRadio;
    private RelativeLayout textTextLayout;
    private RelativeLayout secondCallLayout;
    private RelativeLayout secondCallDetailLayout;
    private RelativeLayout notificationLayoutContainer;
    private RelativeLayout confirmationSettingsLayout;
    private TextView changeButtonLabel;
    /**
     * Follows the response-text toggle and is saved as "response_text"; for non-pro users the
     * toggle is hidden, so the stored value is written back unchanged.
     */
    private boolean responseTextEnabled;
	
	/**
	 * Fills the waitlist part of the screen from preferences: the waitlist text for the current
	 * quote type, the first and second notification texts, the second-notification call/text mode,
	 * the voice labels and the confirmation on/off/ask-me radios. onCreate calls it once the views
	 * it uses are bound, and onActivityResult calls it again after PhoneCallSettings returns. On
	 * that later call, the listeners are already registered, so its setText and setChecked calls
	 * also run them.
	 */
	private void loadSettings() {

		// Falls back to "NL1.mp3", so a missing key shows the first built-in voice rather than a
		// custom message.
		String voiceCallfile = prefs.getString("voice_call_file", "NL1.mp3");
		waitlistAddText = prefs.getString("waitlist_add_text", defaultWaitlistAddText);
		waitlistEtaText = prefs.getString("waitlist_eta_text", defaultWaitlistEtaText);
		notificationText = prefs.getString("notification_text", defaultNotificationText);
		secondNotificationText = prefs.getString("second_notification_text", defaultSecondNotificationText);
		
		// The three text keys fall back to the default texts resolved in onCreate, so that
		// resolution must run before this method.
		quoteType = prefs.getString("quotedEtaString", "quoted");
		
		secondNotificationMode = prefs.getString("seconCallText", "call");
		
		// Only the text matching the quote type goes into the single waitlist input; for example,
		// with "eta" the input shows waitlistEtaText and waitlistAddText stays untouched.
		if(quoteType.equalsIgnoreCase("quoted")){
			waitlistInput.setText(waitlistAddText);
			// Placing the cursor at the end calls length() on the stored text; the try also covers
			// a null text, which can happen when a default was never resolved.
			try {
	            waitlistInput.setSelection(waitlistAddText.length());
	          } catch (Exception e) {
	        	  e.printStackTrace();
	          }
		} else if(quoteType.equalsIgnoreCase("eta")){
			waitlistInput.setText(waitlistEtaText);
			try {
	            waitlistInput.setSelection(waitlistEtaText.length());
	          } catch (Exception e) {
	        	  e.printStackTrace();
	          }
		}
		
		// The mode decides which layout is visible and what the shared changeButtonLabel does; a
		// stored value other than "call" or "text" leaves both layouts and the label as laid out.
		if(secondNotificationMode.equalsIgnoreCase("call")){
			callSettingsLayout.setVisibility(View.VISIBLE);
			textSettingsLayout.setVisibility(View.GONE);
			callModeRadio.setChecked(true);
			changeButtonLabel.setText("Change");
			// The click handler is replaced on every reload, so the label always acts for the
			// current mode: in call mode it opens PhoneCallSettings with request code 105, which
			// onActivityResult watches.
			changeButtonLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent changeIntent = new Intent(ManageNotificationSettings.this, PhoneCallSettings.class);
					startActivityForResult(changeIntent, 105);
				}
			});
		} else if(secondNotificationMode.equalsIgnoreCase("text")){
			textSettingsLayout.setVisibility(View.VISIBLE);
			callSettingsLayout.setVisibility(View.GONE);
			textModeRadio.setChecked(true);
			changeButtonLabel.setText("Reset");
			// In text mode the same label becomes a reset that writes the default
			// second-notification text; the input's text watcher then runs on the new text.
			changeButtonLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.settingsDirty = true;
					secondNotificationInput.setText(defaultSecondNotificationText);
				}
			});
		}
		
		// The first and second notification texts are shown whatever the mode, so switching modes
		// later never needs a reload.
		notificationInput.setText(notificationText);
		try {
            notificationInput.setSelection(notificationText.length());
          } catch (Exception e) {
        	  e.printStackTrace();
          }
		
		secondNotificationInput.setText(secondNotificationText);
		try {
            secondNotificationInput.setSelection(secondNotificationText.length());
          } catch (Exception e) {
        	  e.printStackTrace();
          }
		
		// Both previews are made visible first, so that only the custom-message branch below needs
		// to hide them.
		firstVoicePreview.setVisibility(View.VISIBLE);
		secondVoicePreview.setVisibility(View.VISIBLE);
		// Each of the eight built-in file names, compared case-insensitively, maps to one voice
		// label and one sound id; both voice labels always show the same voice because there is
		// only one stored file.
		if(voiceCallfile.equalsIgnoreCase("NL1.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl1));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl1));
			selectedVoiceResId = SoundIds.nl1;
		} else if(voiceCallfile.equalsIgnoreCase("NL2.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl2));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl2));
			selectedVoiceResId = SoundIds.nl2;
		} else if(voiceCallfile.equalsIgnoreCase("NL3.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl3));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl3));
			selectedVoiceResId = SoundIds.nl3;
		} else if(voiceCallfile.equalsIgnoreCase("NL4.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl4));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl4));
			selectedVoiceResId = SoundIds.nl4;
		} else if(voiceCallfile.equalsIgnoreCase("NL5.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl5));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl5));
			selectedVoiceResId = SoundIds.nl5;
		} else if(voiceCallfile.equalsIgnoreCase("NL6.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl6));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl6));
			selectedVoiceResId = SoundIds.nl6;
		} else if(voiceCallfile.equalsIgnoreCase("NL7.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl7));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl7));
			selectedVoiceResId = SoundIds.nl7;
		} else if(voiceCallfile.equalsIgnoreCase("NL8.mp3")){
			firstVoiceLabel.setText(getResources().getString(StringIds.voice_nl8));
			secondVoiceLabel.setText(getResources().getString(StringIds.voice_nl8));
			selectedVoiceResId = SoundIds.nl8;
		} else {
			// Any other stored file name counts as a custom message: the labels say so,
			// selectedVoiceResId becomes 0 and both previews are hidden, so nothing can be played.
			firstVoiceLabel.setText("Custom message");
			secondVoiceLabel.setText("Custom message");
			selectedVoiceResId = 0;
			firstVoicePreview.setVisibility(View.GONE);
			secondVoicePreview.setVisibility(View.GONE);
		}
		
		// These lookups run on every call; confirmationSettingsLayout is the same view as
		// confirmationEmailDetails, since both use confirmation_details_layout.
		confirmationGroup = (RadioGroup)findViewById(ResourceIds.confirmation_channel_group);
		confirmationSettingsLayout = (RelativeLayout)findViewById(ResourceIds.confirmation_details_layout);
		
		// Defaults to "on". Values other than "on" and "off" fall into the ask-me branch below, so
		// an unknown stored value shows as ask me.
		confirmationSetting = prefs.getString("confirmation_text_setting", "on");
		
		// The text and email radio groups mirror one setting, so each branch checks the matching
		// radio in both groups and shows the details layout unless the setting is off.
		if(confirmationSetting.equalsIgnoreCase("on")){
			confirmationTextOn.setChecked(true);
			confirmationEmailOn.setChecked(true);
			confirmationSettingsLayout.setVisibility(View.VISIBLE);
		} else if(confirmationSetting.equalsIgnoreCase("off")){
			confirmationTextOff.setChecked(true);
			confirmationEmailOff.setChecked(true);
			confirmationSettingsLayout.setVisibility(View.GONE);
		} else {
			confirmationTextAskMe.setChecked(true);
			confirmationEmailAskMe.setChecked(true);
			confirmationSettingsLayout.setVisibility(View.VISIBLE);
		}
		
		// When calling is not allowed, the call/text choice is hidden and the text layout is
		// forced. Only the views change here; secondNotificationMode keeps the value read above,
		// and that value is what saveSettings writes.
		if(!prefs.getBoolean("BUNDLE_ALLOW_CALLING", false)){
			secondNotificationTypeGroup.setVisibility(View.GONE);
			TextView nofiticationLabel = (TextView)findViewById(ResourceIds.second_notification_text_label);
			nofiticationLabel.setText(NoshUtils.getTranslation("second_notification_text", ManageNotificationSettings.this));
			textSettingsLayout.setVisibility(View.VISIBLE);
			callSettingsLayout.setVisibility(View.GONE);
			// The reservation call option and its layouts are hidden too, so only the text and
			// email channels stay selectable for the second reservation notification.
			callSecondRadio.setVisibility(View.GONE);
			secondCallLayout.setVisibility(View.GONE);
			secondCallDetailLayout.setVisibility(View.GONE);
			textModeRadio.setChecked(true);
			changeButtonLabel.setText("Reset");
			changeButtonLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.settingsDirty = true;
					secondNotificationInput.setText(defaultSecondNotificationText);
				}
			});
		}
	}
	
	/**
	 * Resizes the notification container when the orientation changes; it does nothing if the
	 * container was not found.
	 */
	private void adjustLayoutForOrientation(int orientation) {
	    if (notificationLayoutContainer != null) {
	        int landscapeHeight = (int) this.getResources().getDimension(DimenIds.notification_container_height);
	        // On devices whose device_type string resource is "Except10InchTablet", the layout
	        // params are left alone; other devices get a new params object each time.
	        if (!deviceType.equals("Except10InchTablet")) {
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                    FrameLayout.LayoutParams.FILL_PARENT,
	                    landscapeHeight);
	            // Portrait keeps the fixed height from the notification_container_height
	            // dimension; landscape wraps content instead.
	            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	            }
	            notificationLayoutContainer.setLayoutParams(params);
	        }
	    }
	}
	
	/**
	 * Copies the values read at open back into the live reservation fields and redraws the radios,
	 * sections, labels, texts and schedule buttons from them. onCreate calls it once, after the
	 * reservation views are bound and both time lists are built, and the "no" choice of
	 * showUpdateConfirmation calls it to undo pending changes.
	 */
	private void bindSavedValues() {
        confirmationType = confirmationTypeDefault;
        etaTextValue = etaTextDefault;
        reminderType = reminderTypeDefault;
        reminderTextValue = reminderTextDefault;

        // Without pro, a stored "scheduled" type is turned into "manual" and marked dirty, so the
        // next save writes "manual"; the assignments below then make the live values match.
        if (!isPro) {
            if (firstScheduleType.equalsIgnoreCase("scheduled")) {
                firstScheduleType = "manual";
                SettingsActivity.settingsDirty = true;
            }
            if (secondScheduleType.equalsIgnoreCase("scheduled")) {
                secondScheduleType = "manual";
                SettingsActivity.settingsDirty = true;
            }
        }

        // After these copies, a type and its ...Value agree, and the minutes match their saved
        // copies, so hasUnsavedChanges returns false right after this method.
        firstScheduleTypeValue = firstScheduleType;
        firstScheduleMinutes = savedFirstScheduleMinutes;
        secondNotificationType = secondNotificationTypeDefault;
        secondNotificationTextValue = secondNotificationTextDefault;
        secondScheduleTypeValue = secondScheduleType;
        secondScheduleMinutes = savedSecondScheduleMinutes;

        // Any type other than "manual" counts as scheduled and shows its time row; the second
        // schedule uses firstScheduleSection, which holds the second time row.
        if (firstScheduleTypeValue.equalsIgnoreCase("manual")) {
            firstManualRadio.setChecked(true);
            firstScheduleTimeSection.setVisibility(View.GONE);
        } else {
            firstScheduledRadio.setChecked(true);
            firstScheduleTimeSection.setVisibility(View.VISIBLE);
        }

        // When this runs after onCreate, the schedule group listeners are registered, so checking
        // these radios also sets the ...Value fields again (pro only).
        if (secondScheduleTypeValue.equalsIgnoreCase("manual")) {
            secondManualRadio.setChecked(true);
            firstScheduleSection.setVisibility(View.GONE);
        } else {
            secondScheduledRadio.setChecked(true);
            firstScheduleSection.setVisibility(View.VISIBLE);
        }

        // Each channel other than "text" is treated as email here, and the label uses the
        // translated string with an English fallback when the translation is empty.
        if (confirmationType.equalsIgnoreCase("text")) {
            confirmationTextRadio.setChecked(true);
            textConfirmationSection.setVisibility(View.VISIBLE);
            textConfirmationHint.setVisibility(View.VISIBLE);
            emailConfirmationSection.setVisibility(View.GONE);
            String trans = NoshUtils.getTranslation("confirmation_text", ManageNotificationSettings.this);
            if (trans.isEmpty()) trans = "Confirmation Text";
            confirmationLabel.setText(trans);
        } else {
            confirmationEmailRadio.setChecked(true);
            textConfirmationSection.setVisibility(View.GONE);
            textConfirmationHint.setVisibility(View.GONE);
            emailConfirmationSection.setVisibility(View.VISIBLE);
            String trans = NoshUtils.getTranslation("confirmation_email", ManageNotificationSettings.this);
            if (trans.isEmpty()) trans = "Confirmation Email";
            confirmationLabel.setText(trans);
        }

        if (reminderType.equalsIgnoreCase("text")) {
            reminderTextRadio.setChecked(true);
            String trans = NoshUtils.getTranslation("reminder_text", ManageNotificationSettings.this);
            if (trans.isEmpty()) trans = "Reminder Text";
            reminderLabel.setText(trans);
            reminderTextSection.setVisibility(View.VISIBLE);
            reminderEmailSection.setVisibility(View.GONE);
        } else {
            reminderEmailRadio.setChecked(true);
            String trans = NoshUtils.getTranslation("reminder_email", ManageNotificationSettings.this);
            if (trans.isEmpty()) trans = "Reminder Email";
            reminderLabel.setText(trans);
            reminderTextSection.setVisibility(View.GONE);
            reminderEmailSection.setVisibility(View.VISIBLE);
        }

        // The second notification has three channels: text, call and email as the fallback. Call
        // shows the call layouts and hides the reservation second-text input.
        if (secondNotificationType.equalsIgnoreCase("text")) {
        	 secondTextRadio.setChecked(true);
        	 secondNotificationTextInput.setVisibility(View.VISIBLE);
             String trans = NoshUtils.getTranslation("second_notification_text", ManageNotificationSettings.this);
             if (trans.isEmpty()) trans = "Second Notification - Text";
             secondNotificationLabel.setText(trans);
             secondCallLayout.setVisibility(View.GONE);
             secondCallDetailLayout.setVisibility(View.GONE);
             secondEmailSection.setVisibility(View.GONE);
             secondTextSection.setVisibility(View.VISIBLE);
        } else if(secondNotificationType.equalsIgnoreCase("call")) {
        	callSecondRadio.setChecked(true);
        	 String trans = NoshUtils.getTranslation("second_notification_call", ManageNotificationSettings.this);
             if (trans.isEmpty()) trans = "Second Notification - Call";
             secondNotificationTextInput.setVisibility(View.GONE);
             secondNotificationLabel.setText(trans);
             secondCallLayout.setVisibility(View.VISIBLE);
             secondCallDetailLayout.setVisibility(View.VISIBLE);
             secondEmailSection.setVisibility(View.GONE);
             secondTextSection.setVisibility(View.GONE);
        } else {
            secondEmailRadio.setChecked(true);
            secondNotificationTextInput.setVisibility(View.GONE);
            String trans = NoshUtils.getTranslation("second_notification_email", ManageNotificationSettings.this);
            if (trans.isEmpty()) trans = "Second Notification - Email";
            secondNotificationLabel.setText(trans);
            secondCallLayout.setVisibility(View.GONE);
            secondCallDetailLayout.setVisibility(View.GONE);
            secondEmailSection.setVisibility(View.VISIBLE);
            secondTextSection.setVisibility(View.GONE);
        }

        // These two inputs already have text watchers when onCreate calls this method, so the
        // setText calls run them and set SettingsActivity.settingsDirty. The reminder text input
        // is not set here, so its edits stay as typed.
        confirmationTextInput.setText(etaTextValue);
        secondNotificationTextInput.setText(secondNotificationTextValue);

        // indexOf returns -1 for a minute count that is not in timeValues, for example 7, and
        // get(-1) throws; the catch leaves the button with its previous text.
        try {
            int position = timeValues.indexOf(firstScheduleMinutes);
            firstScheduleButton.setText((CharSequence) timeLabels.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int position = timeValues.indexOf(secondScheduleMinutes);
            secondScheduleButton.setText((CharSequence) timeLabels.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before saving a schedule change. Yes saves the current values. No first calls
     * bindSavedValues, which puts back the channels, schedule types, minutes and the two
     * reservation texts read at open, and then saves anyway, so the screen closes in both cases.
     */
    private void showUpdateConfirmation() {
        String message = NoshUtils.getTranslation("update_reservation_settings", ManageNotificationSettings.this);
        if (message.isEmpty()) message = "This change may (re) schedule / un-schedule the existing reservations notifications. Are you sure you want to change?";
        // The message key is translated; when the translation is empty, the long English text is
        // used.
        new AlertDialog.Builder(ManageNotificationSettings.this)
            .setMessage(message)
            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", ManageNotificationSettings.this), 
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveSettings();
                }
            })
            .setNegativeButton(NoshUtils.getTranslation("toggle_no", ManageNotificationSettings.this), 
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reverting before saving means saveSettings writes the values read at open
                    // for the restored fields, while the waitlist and reminder inputs are saved as
                    // edited.
                    bindSavedValues();
                    saveSettings();
                }
            })
            .show();
    }
	
	/**
	 * Pairs each view with a translation key as a FormField and passes the list to
	 * NoshUtils.applyLanguageToViews. It runs last in onCreate, so these texts replace any set
	 * earlier, such as the second_call_radio label.
	 */
	private void translateLabels() {
	    ArrayList resolvers = new ArrayList();
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.notifications_title), "notifications"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.confirmation_text_title), "confirmation_text"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.waitlist_reset_button), "reset_default_message"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.confirmation_text_reset_button), "reset_default_message"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.reminder_text_reset_button), "reset_default_message"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.notification_reset_button), "reset_default_message"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.second_text_reset_button), "reset_default_message"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_text_on), "confirmation_text_settings_on"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_text_off), "confirmation_text_settings_off"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_text_ask_me), "confirmation_text_settings_askme"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_email_on), "confirmation_text_settings_on"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_email_off), "confirmation_text_settings_off"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.confirmation_email_ask_me), "confirmation_text_settings_askme"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.second_call_radio), "second_notification_type_call"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.second_mode_text_radio), "second_notification_type_text"));
	    resolvers.add(new FormField((RadioButton)findViewById(ResourceIds.second_mode_call_radio), "second_notification_type_call"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.first_notification_title), "first_notification_text"));
	    resolvers.add(new FormField((TextView)findViewById(ResourceIds.confirmation_setting_title), "confirmation_text_setting"));
	    
	    // Several views share the key "reset_default_message", and the text and email
	    // on/off/ask-me radios share one set of keys.
	    NoshUtils.applyLanguageToViews(resolvers, ManageNotificationSettings.this);
	}
	
	// True when the schedule type or schedule minutes differ from the stored values
	private boolean hasUnsavedChanges() {
	    // equals is needed for the boxed minutes: == would compare references, which can differ
	    // for equal values such as 240 outside the small Integer cache.
	    return !firstScheduleType.equalsIgnoreCase(firstScheduleTypeValue) ||
	            !secondScheduleType.equalsIgnoreCase(secondScheduleTypeValue) ||
	            !savedFirstScheduleMinutes.equals(firstScheduleMinutes) ||
	            !savedSecondScheduleMinutes.equals(secondScheduleMinutes);
	}
	
	/**
	 * Releases any player that is still held before creating one for the given raw resource and
	 * starting it, so repeated preview taps never overlap two sounds.
	 */
	private void playVoice(int resourceId) {
	    if (mediaPlayer != null) {
	        mediaPlayer.release();
	    }
	    mediaPlayer = MediaPlayer.create(this, resourceId);
	    mediaPlayer.start();
	}
	
	/**
	 * Replaces each waitlist-side input whose trimmed text fails NoshUtils.isValidNameForPlan with
	 * the stored text loaded by loadSettings; inputs that pass keep their edits. It runs before
	 * the save in the cancel path of onBackPressed.
	 */
	private void restoreDefaultTexts() {
	    String waitlistText = waitlistInput.getText().toString().trim();
	    String notificationTextAreaText = notificationInput.getText().toString().trim();
	    String secondNotificationTextAreaText = secondNotificationInput.getText().toString().trim();

	    // The waitlist input is restored from the text that matches the quote type; with an
	    // unknown quote type it is left as it is.
	    if (!NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, waitlistText)) {
	        if (quoteType.equalsIgnoreCase("quoted")) {
	            waitlistInput.setText(waitlistAddText);
	        } else if (quoteType.equalsIgnoreCase("eta")) {
	            waitlistInput.setText(waitlistEtaText);
	        }
	    }
	    if (!NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, notificationTextAreaText)) {
	        notificationInput.setText(notificationText);
	    }
	    if (!NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, secondNotificationTextAreaText)) {
	        secondNotificationInput.setText(secondNotificationText);
	    }
	}
	
	/**
	 * Writes every setting from the live fields and inputs into one editor, applies it, marks
	 * settings dirty and closes the screen. It calls super.onBackPressed, so the validation in the
	 * overridden onBackPressed does not run again.
	 */
	private void saveSettings() {
        // The shared player is released so that a preview does not keep playing after the screen
        // closes.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Only the waitlist text for the current quote type is taken from the input; the other one
        // keeps the value loaded from preferences.
        if (quoteType.equalsIgnoreCase("quoted")) {
            waitlistAddText = waitlistInput.getText().toString().trim();
        } else if (quoteType.equalsIgnoreCase("eta")) {
            waitlistEtaText = waitlistInput.getText().toString().trim();
        }
        // The waitlist-side texts are trimmed before storing, while the reservation texts below
        // are stored without trimming.
        notificationText = notificationInput.getText().toString().trim();
        secondNotificationText = secondNotificationInput.getText().toString().trim();

        // All writes go through one editor and one apply, so they are stored together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("second_notification_text", secondNotificationText);
        editor.putString("waitlist_add_text", waitlistAddText);
        editor.putString("notification_text", notificationText);
        editor.putString("seconCallText", secondNotificationMode);
        editor.putString("confirmation_text_setting", confirmationSetting);

        // "record_email" is set to true when any of the three reservation channels is email;
        // nothing here sets it back to false.
        if (confirmationType.equalsIgnoreCase("email") ||
                reminderType.equalsIgnoreCase("email") ||
                secondNotificationType.equalsIgnoreCase("email")) {
            editor.putBoolean("record_email", true);
        }

        // The reservation channels are stored as "text", "email" or, for the second notification,
        // "call".
        editor.putBoolean("response_text", responseTextEnabled);
        editor.putString("res_confirm_text_email", confirmationType);
        editor.putString("res_notifi_text_email", reminderType);
        editor.putString("res_second_notifi_text_email", secondNotificationType);
        // The reservation texts are read from the inputs at save time, not from the fields the
        // text watchers touch.
        etaTextValue = confirmationTextInput.getText().toString();
        secondNotificationTextValue = secondNotificationTextInput.getText().toString();
        // The ETA waitlist text (loadSettings) and the confirmation text (onCreate) are both read
        // from "waitlist_eta_text", so they share one stored value. An edited confirmation text is
        // kept; otherwise the ETA waitlist text is.
        editor.putString("waitlist_eta_text", etaTextValue.equals(etaTextDefault) ? waitlistEtaText : etaTextValue);
        // The reminder text goes straight from its input to "res_notifi_text_msg";
        // reminderTextValue is not updated first.
        editor.putString("res_notifi_text_msg", reminderTextInput.getText().toString());
        editor.putString("res_second_notifi_text_msg", secondNotificationTextValue);
        editor.putString("first_email_auto_manual", firstScheduleTypeValue);
        editor.putString("second_email_auto_manual", secondScheduleTypeValue);
        // putInt unboxes the minutes, so these Integer fields must never be null here; onCreate
        // fills them from preferences with a default of 10.
        editor.putInt("first_schedule_minute", firstScheduleMinutes);
        editor.putInt("second_schedule_minute", secondScheduleMinutes);
        editor.putString("view_waitlistOrReservation", viewMode);
        // apply writes asynchronously, so the screen can close at once.
        editor.apply();
        SettingsActivity.settingsDirty = true;
        // Runs the default back behaviour, which finishes this screen.
        super.onBackPressed();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result from PhoneCallSettings, including a cancel, marks settings dirty and reloads
	    // the waitlist part, so the new voice file name shows in the labels.
	    if (requestCode == 105) {
	        SettingsActivity.settingsDirty = true;
	        loadSettings();
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // The three waitlist-side inputs are trimmed once here for the validity check below.
	    String waitlistInputText = waitlistInput.getText().toString().trim();
	    String notificationInputText = notificationInput.getText().toString().trim();
	    String secondNotificationInputText = secondNotificationInput.getText().toString().trim();

	    // When the reminder and the second notification are both scheduled emails, the reminder
	    // must be sent more minutes ahead; for example, 30 for the reminder and 60 for the second
	    // notification is blocked, while 60 and 30 passes. A blocked press shows a message and
	    // keeps the screen open.
	    if (reminderType.equalsIgnoreCase("email") &&
	            secondNotificationType.equalsIgnoreCase("email") &&
	            firstScheduleTypeValue.equalsIgnoreCase("scheduled") &&
	            secondScheduleTypeValue.equalsIgnoreCase("scheduled") &&
	            firstScheduleMinutes <= secondScheduleMinutes) {
	        String msg = NoshUtils.getTranslation("schedule_minute_restriction", ManageNotificationSettings.this);
	        if (msg.isEmpty()) {
	            msg = "Reminder Email scheduled minutes should be greater than Second Notification-Email scheduled minutes";
	        }
	        NoshUtils.showMessage(msg, ManageNotificationSettings.this);
	        return;
	    }

	    // All three texts must pass NoshUtils.isValidNameForPlan; then a schedule change goes
	    // through the confirmation dialog, and anything else saves directly.
	    if (NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, waitlistInputText) &&
	            NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, notificationInputText) &&
	            NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, secondNotificationInputText)) {
	        if (hasUnsavedChanges()) {
	            showUpdateConfirmation();
	        } else {
	            saveSettings();
	        }
	    } else {
	        // Cancel replaces failing texts with the stored ones and then continues to save. OK
	        // leaves the screen open for editing. OK goes to the update dialog only if schedule
	        // fields changed and the texts now pass the check.
	        new AlertDialog.Builder(ManageNotificationSettings.this)
	            .setMessage("Please only use standard numbers, letters, and characters for text notifications")
	            .setNegativeButton(NoshUtils.getTranslation("action_cancel", ManageNotificationSettings.this), 
	                    new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    restoreDefaultTexts();
	                    if (hasUnsavedChanges()) {
	                        showUpdateConfirmation();
	                    } else {
	                        saveSettings();
	                    }
	                }
	            })
	            .setPositiveButton(NoshUtils.getLocalizedString("ok", ManageNotificationSettings.this, "Ok"), 
	                    new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    // The inputs are checked again here because the user may have edited them
	                    // while the dialog was shown; when nothing in the schedule changed, OK
	                    // only closes the dialog.
	                    if (hasUnsavedChanges() &&
	                            NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, waitlistInput.getText().toString().trim()) &&
	                            NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, notificationInput.getText().toString().trim()) &&
	                            NoshUtils.isValidNameForPlan(ManageNotificationSettings.this, secondNotificationInput.getText().toString().trim())) {
	                        showUpdateConfirmation();
	                    }
	                }
	            })
	            .show();
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only the orientation is used, to resize the notification container.
	    super.onConfigurationChanged(newConfig);
	    adjustLayoutForOrientation(newConfig.orientation);
	}
	
	@Override
	protected void onDestroy() {
	    // The player is static, so it is set to null after release, and the next playVoice will
	    // not release it again.
	    if (mediaPlayer != null) {
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
	    super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Centres the window and keeps it open when the user touches outside it; the title feature
		// must be requested before setContentView below.
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        
        // The preferences object is kept in a field because loadSettings, saveSettings and the
        // listeners all read or write it.
        prefs = NoshListDatabaseHelper.getPreferences(ManageNotificationSettings.this);
        appContext = ManageNotificationSettings.this;
        deviceType = ManageNotificationSettings.this.getResources().getString(StringIds.device_type);
        setContentView(LayoutIds.manage_notification_settings);
        
        try {
			// Reads the width from the first child of the content frame; any failure, such as a
			// missing child, leaves 0.
			screenWidth = ((ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
		} catch (Exception e) {
			screenWidth = 0;
		}
        
        // isPro is read before any listener is registered, because several listeners and the
        // pro-only branches below depend on it.
        isPro = prefs.getBoolean("is_pro", false);
        notificationLayoutContainer = (RelativeLayout)findViewById(ResourceIds.notification_container);
		final TextView confirmationInfoButton = (TextView)findViewById(ResourceIds.confirmation_info_button);
		final TextView firstNotificationInfoButton = (TextView)findViewById(ResourceIds.first_notification_info_button);
		final TextView secondNotificationInfoButton = (TextView)findViewById(ResourceIds.second_notification_info_button);
		
		final TextView notificationResetButton = (TextView)findViewById(ResourceIds.notification_reset_button);
		changeButtonLabel = (TextView)findViewById(ResourceIds.change_button_label);
		callChangeLabel = (TextView)findViewById(ResourceIds.call_change_label);
		TextView waitlistResetButton = (TextView)findViewById(ResourceIds.waitlist_reset_button);
		waitlistInput = (EditText)findViewById(ResourceIds.waitlist_input);
		textTextLayout = (RelativeLayout)findViewById(ResourceIds.text_text_layout);
		
		notificationInput = (EditText)findViewById(ResourceIds.notification_input);
		secondNotificationInput = (EditText)findViewById(ResourceIds.second_notification_input);
		
		secondNotificationTypeGroup = (RadioGroup)findViewById(ResourceIds.second_notification_mode_group);
		callModeRadio = (RadioButton)findViewById(ResourceIds.second_mode_call_radio);
		textModeRadio = (RadioButton)findViewById(ResourceIds.second_mode_text_radio);
		scrollView = (ScrollView)findViewById(ResourceIds.scroll_view);
		
		confirmationTypeGroup = (RadioGroup)findViewById(ResourceIds.confirmation_text_setting_group);
		confirmationEmailGroup = (RadioGroup)findViewById(ResourceIds.confirmation_email_setting_group);
		confirmationEmailDetails = (RelativeLayout)findViewById(ResourceIds.confirmation_details_layout);
		confirmationLabel = (TextView)findViewById(ResourceIds.confirmation_label);
		reminderLabel = (TextView)findViewById(ResourceIds.reminder_label);
		secondNotificationLabel = (TextView)findViewById(ResourceIds.second_notification_label);
		
		confirmationTextOn = (RadioButton)findViewById(ResourceIds.confirmation_text_on);
		confirmationTextOff = (RadioButton)findViewById(ResourceIds.confirmation_text_off);
    	confirmationTextAskMe = (RadioButton)findViewById(ResourceIds.confirmation_text_ask_me);
    	confirmationEmailOn = (RadioButton)findViewById(ResourceIds.confirmation_email_on);
    	confirmationEmailOff = (RadioButton)findViewById(ResourceIds.confirmation_email_off);
    	confirmationEmailAskMe = (RadioButton)findViewById(ResourceIds.confirmation_email_ask_me);
    	
    	// The send and before-arrival labels are set only when they exist in the current layout,
    	// with English fallbacks for empty translations.
    	String sendText = NoshUtils.getTranslation("action_send", ManageNotificationSettings.this);
        if (sendText.isEmpty()) sendText = "Send";
        String beforeArrivalText = NoshUtils.getTranslation("before_arrival_time", ManageNotificationSettings.this);
        if (beforeArrivalText.isEmpty()) beforeArrivalText = "before arrival time";
        
        TextView sendConfirmation = (TextView)findViewById(ResourceIds.send_label);
        if (sendConfirmation != null) {
            sendConfirmation.setText(sendText);
        }
        
        TextView beforeArrivalConfirmation = (TextView)findViewById(ResourceIds.before_arrival_label);
        if (beforeArrivalConfirmation != null) {
            beforeArrivalConfirmation.setText(beforeArrivalText);
        }
    	
		confirmationHtmlLink = (TextView)findViewById(ResourceIds.confirmation_html_link);
		reminderHtmlLink = (TextView)findViewById(ResourceIds.reminder_html_link);
		secondHtmlLink = (TextView)findViewById(ResourceIds.second_html_link);
		
		callSettingsLayout = (RelativeLayout)findViewById(ResourceIds.call_settings_layout);
		textSettingsLayout = (RelativeLayout)findViewById(ResourceIds.text_settings_layout);
		
		firstVoiceLabel = (TextView)findViewById(ResourceIds.first_voice_label);
		secondVoiceLabel = (TextView)findViewById(ResourceIds.second_voice_label);
		firstVoicePreview = (TextView)findViewById(ResourceIds.first_voice_preview);
		secondVoicePreview = (TextView)findViewById(ResourceIds.second_voice_preview);
		
		ToggleButton responseTextToggle = (ToggleButton)findViewById(ResourceIds.response_text_toggle);
		
		// Any language other than English, compared case-insensitively, takes the default texts
		// from the stored language JSON; if that JSON is empty, the defaults stay null.
		if (!prefs.getString("language", "English").equalsIgnoreCase("english")) {
			String languageJson = prefs.getString("languagejson", "");
			if (!languageJson.isEmpty()) {
				try {
					JSONObject addObj = new JSONObject(languageJson);
					// getString throws when a key is missing, so the keys after the first missing
					// one keep null; for example, a JSON without "notification_text" leaves both
					// notification defaults null.
					defaultWaitlistAddText = addObj.getString("waitlist_add_text");
					defaultWaitlistEtaText = addObj.getString("waitlist_eta_text");
					defaultNotificationText = addObj.getString("notification_text");
					defaultSecondNotificationText = addObj.getString("second_notification_text");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// For English, the defaults come from their own preference keys; only the
			// second-notification default has a literal fallback.
			defaultWaitlistAddText = prefs.getString("defaultWaitlistAddText", "");
			defaultWaitlistEtaText = prefs.getString("defaultWaitlistEtaText", "");
			defaultNotificationText = prefs.getString("defaultNotification", "");
			defaultSecondNotificationText = prefs.getString("defaultSecondNotification", "It's your turn! Please come by or let us know if you are not coming by texting back 3");
		}
		
		// These three views are looked up before loadSettings, which hides them when calling is
		// not allowed.
		callSecondRadio = (RadioButton)findViewById(ResourceIds.second_call_radio);
		secondCallLayout = (RelativeLayout)findViewById(ResourceIds.second_call_layout);
		secondCallDetailLayout = (RelativeLayout)findViewById(ResourceIds.second_call_detail_layout);
		
		// Runs before the listeners below are registered, so its setChecked and setText calls do
		// not run them or mark settings dirty on first open.
		loadSettings();
		
		// Both previews play the single selected voice; with a custom message the id is 0 and the
		// tap does nothing.
		firstVoicePreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedVoiceResId != 0){
					playVoice(selectedVoiceResId);
				}
			}
		});
		
		secondVoicePreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedVoiceResId != 0){
					playVoice(selectedVoiceResId);
				}
			}
		});
		
		// Switching between call and text records the new mode and replaces the shared label's
		// click handler, which mirrors the two branches of loadSettings.
		secondNotificationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SettingsActivity.settingsDirty = true;
				if(checkedId == ResourceIds.second_mode_text_radio){
					callSettingsLayout.setVisibility(View.GONE);
					textSettingsLayout.setVisibility(View.VISIBLE);
					secondNotificationMode = "text";
					changeButtonLabel.setText("Reset");
					// This reset does not set the dirty flag itself; the input's text watcher sets
					// it when the text changes.
					changeButtonLabel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							secondNotificationInput.setText(defaultSecondNotificationText);
						}
					});
				} else if(checkedId == ResourceIds.second_mode_call_radio){
					callSettingsLayout.setVisibility(View.VISIBLE);
					textSettingsLayout.setVisibility(View.GONE);
					changeButtonLabel.setText("Change");
					secondNotificationMode = "call";
					changeButtonLabel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent changeIntent = new Intent(ManageNotificationSettings.this, PhoneCallSettings.class);
							startActivityForResult(changeIntent, 105);
						}
					});
				}
			}
		});
		
		// Resets the waitlist input to the default that matches the quote type; the try around
		// setSelection also covers a null default.
		waitlistResetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsActivity.settingsDirty = true;
				if(quoteType.equalsIgnoreCase("quoted")){
					waitlistInput.setText(defaultWaitlistAddText);
					try {
			            waitlistInput.setSelection(defaultWaitlistAddText.length());
			          } catch (Exception e) {
			        	  e.printStackTrace();
			          }
				} else if(quoteType.equalsIgnoreCase("eta")){
					waitlistInput.setText(defaultWaitlistEtaText);
					try {
			            waitlistInput.setSelection(defaultWaitlistEtaText.length());
			          } catch (Exception e) {
			        	  e.printStackTrace();
			          }
				}
			}
		});
		
		// Writes the default first-notification text; a null default clears the input, and the
		// catch absorbs the failed cursor move.
		notificationResetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsActivity.settingsDirty = true;
				notificationInput.setText(defaultNotificationText);
				try {
		            notificationInput.setSelection(defaultNotificationText.length());
		          } catch (Exception e) {
		        	  e.printStackTrace();
		          }
			}
		});
		
		confirmationInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NoshUtils.disableViewBriefly is called on the tapped view before the alert, so a
				// quick double tap does not open two alerts.
				NoshUtils.disableViewBriefly(v);
				NoshUtils.showAlert(NoshUtils.getTranslation("confirmation_text", ManageNotificationSettings.this), 
		                 NoshUtils.getTranslation("confirmation_text_info", ManageNotificationSettings.this),
		                 ManageNotificationSettings.this);
			}
		});
		
		// Each alternate info view, when present, forwards its tap to the main info button, so
		// both share one handler.
		TextView confirmationInfoAltButton = (TextView)findViewById(ResourceIds.confirmation_info_alt_button);
		if (confirmationInfoAltButton != null) {
		    confirmationInfoAltButton.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            confirmationInfoButton.performClick();
		        }
		    });
		}
		
		firstNotificationInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				NoshUtils.showAlert(NoshUtils.getTranslation("first_notification_text", ManageNotificationSettings.this), 
		                 NoshUtils.getTranslation("first_notification_text_info", ManageNotificationSettings.this),
		                 ManageNotificationSettings.this);
			}
		});
		
		TextView firstNotificationInfoAltButton = (TextView)findViewById(ResourceIds.first_notification_info_alt_button);
		if (firstNotificationInfoAltButton != null) {
		    firstNotificationInfoAltButton.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            firstNotificationInfoButton.performClick();
		        }
		    });
		}
		
		secondNotificationInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoshUtils.disableViewBriefly(v);
				NoshUtils.showAlert(NoshUtils.getTranslation("second_notification_text", ManageNotificationSettings.this), 
		                 NoshUtils.getTranslation("second_notification_text_info", ManageNotificationSettings.this),
		                 ManageNotificationSettings.this);
			}
		});
		
		TextView secondNotificationInfoAltButton = (TextView)findViewById(ResourceIds.second_notification_info_alt_button);
		if (secondNotificationInfoAltButton != null) {
		    secondNotificationInfoAltButton.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		            secondNotificationInfoButton.performClick();
		        }
		    });
		}
		
		prefs.getString("placeName", "");
		
		// These must be set before the reservation texts are read below, which use them as
		// fallbacks.
		savedEtaText = defaultWaitlistEtaText;
		savedNotificationText = defaultNotificationText;
		savedSecondNotificationText = defaultSecondNotificationText;
		
		// Checking a text radio checks the matching email radio; that runs the email listener,
		// which checks this text radio again. That radio is already checked, so no further event
		// fires and the mirroring stops after one round.
		confirmationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SettingsActivity.settingsDirty = true;
				// Off hides the waitlist input; on and ask me show it.
				if(checkedId == ResourceIds.confirmation_text_on){
					confirmationEmailOn.setChecked(true);
					confirmationSetting = "on";
					waitlistInput.setVisibility(View.VISIBLE);
				} else if(checkedId == ResourceIds.confirmation_text_off){
					confirmationEmailOff.setChecked(true);
					confirmationSetting = "off";
					waitlistInput.setVisibility(View.GONE);
				} else if(checkedId == ResourceIds.confirmation_text_ask_me){
					confirmationEmailAskMe.setChecked(true);
					confirmationSetting = "ask_me";
					waitlistInput.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Mirrors the text group; here the setting shows or hides the confirmation details layout
		// instead of the waitlist input.
		confirmationEmailGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SettingsActivity.settingsDirty = true;
				if(checkedId == ResourceIds.confirmation_email_on){
					confirmationTextOn.setChecked(true);
					confirmationSetting = "on";
					confirmationEmailDetails.setVisibility(View.VISIBLE);
				} else if(checkedId == ResourceIds.confirmation_email_off){
					confirmationTextOff.setChecked(true);
					confirmationSetting = "off";
					confirmationEmailDetails.setVisibility(View.GONE);
				} else if(checkedId == ResourceIds.confirmation_email_ask_me){
					confirmationTextAskMe.setChecked(true);
					confirmationSetting = "ask_me";
					confirmationEmailDetails.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Non-pro users see the pro label, with a translated text when one exists, and do not get
		// the response-text toggle.
		if(!isPro){
			TextView proFeature = (TextView)findViewById(ResourceIds.pro_feature_label);
			proFeature.setVisibility(View.VISIBLE);
			proFeature.setText("PRO FEATURE");
			String text = NoshUtils.getTranslation("msg_header_response_pro", ManageNotificationSettings.this);
            if (text != null && !text.isEmpty()) {
                proFeature.setText(text);
            }
			// Only the toggle is hidden; responseTextEnabled is still read from preferences below
			// and saved unchanged.
			responseTextToggle.setVisibility(View.GONE);
		} else {
			((TextView)findViewById(ResourceIds.pro_feature_label)).setVisibility(View.GONE);
			// For pro users, each HTML link is shown, when present, and opens its own HTML preview
			// screen.
			if(confirmationHtmlLink !=null){
				confirmationHtmlLink.setVisibility(View.VISIBLE);
			}
			if(confirmationHtmlLink !=null){
				confirmationHtmlLink.setVisibility(View.VISIBLE);
				confirmationHtmlLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent confirmationHtml = new Intent(appContext, ReservationConfirmationHtml.class);
						startActivity(confirmationHtml);
					}
				});
			}
			if(reminderHtmlLink !=null){
				reminderHtmlLink.setVisibility(View.VISIBLE);
			}
			if(reminderHtmlLink !=null){
				reminderHtmlLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent notificationHtml = new Intent(appContext, ReservationNotificationHtml.class);
						startActivity(notificationHtml);
					}
				});
			}
			if(secondHtmlLink !=null){
				secondHtmlLink.setVisibility(View.VISIBLE);
			}
			if(secondHtmlLink !=null){
				secondHtmlLink.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent notificationHtml = new Intent(appContext, ReservationSecondNotificationHtml.class);
						startActivity(notificationHtml);
					}
				});
			}
		}
		
		// The three email intro views open the matching email information screens; each is wired
		// only when the layout contains it.
		final TextView confimationEmailInfo = (TextView)findViewById(ResourceIds.confirmation_email_intro);
		if(confimationEmailInfo !=null){
			confimationEmailInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent emailInfoIntent = new Intent(appContext, ReservationConfirmationEmail.class);
					startActivity(emailInfoIntent);
				}
			});
		}
		final TextView notificationEmailInfo = (TextView)findViewById(ResourceIds.first_notification_email_intro);
		if(notificationEmailInfo !=null){
			notificationEmailInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent emailInfoIntent = new Intent(appContext, FirstNotificationEmail.class);
					startActivity(emailInfoIntent);
				}
			});
		}
		final TextView secondNotificationEmailInfo = (TextView)findViewById(ResourceIds.second_notification_email_intro);
		if(secondNotificationEmailInfo !=null){
			secondNotificationEmailInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent emailInfoIntent = new Intent(appContext, SecondNotificationEmail.class);
					startActivity(emailInfoIntent);
				}
			});
		}
		
		// The toggle is set before its listener is added, so the initial state does not trigger a
		// change.
		responseTextEnabled = prefs.getBoolean("response_text", false);
		responseTextToggle.setChecked(responseTextEnabled);
		// Only the field changes here; the value is written to preferences when saveSettings runs.
		responseTextToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				responseTextEnabled = isChecked;
			}
		});
		
		TextView responseTextInfo = (TextView)findViewById(ResourceIds.response_text_info);
		responseTextInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = NoshUtils.getTranslation("info_response_text", ManageNotificationSettings.this);
				if (message == null || message.isEmpty()) message = "When turned on, you have the option to send open response texts to customer texts, like to answer a quick question or clarify when a customer may be arriving or not. This is done from the customer detail view, reached by tapping on the customer row in the waitlist view.";
				NoshUtils.showMessage(message, ManageNotificationSettings.this);
			}
		});
		
		TextView responseTextTitle = (TextView)findViewById(ResourceIds.response_text_title);
		responseTextTitle.setText("Response Text");
		
		String title = NoshUtils.getTranslation("header_response_text", ManageNotificationSettings.this);
		if (title != null && !title.isEmpty()) {
		    responseTextTitle.setText(title);
		}
		
		// Caps the length of the waitlist text as it is typed, with a limit that depends on the
		// placeholders it contains.
		waitlistInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				// Character limit depends on which placeholders the message contains
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				// Placeholders are matched case-insensitively. Worked example: a text with
				// "[estimate]" and "[link]" gets 166 − 25 = 141 characters, and one with "[eta]"
				// and "[size]" gets 159 − 17 + 4 = 146.
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				// setText on the cut text runs this watcher again. A cut to exactly the limit is
				// not over it, so the second pass stops, unless the cut removed part of "[size]",
				// which lowers the limit by 4 and cuts again.
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   waitlistInput.setText(finalText);
					   
					   try {
						   waitlistInput.setSelection(waitlistInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);
					   
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Same limit rules as the waitlist input, applied to the first notification text.
		notificationInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   notificationInput.setText(finalText);
					   
					   try {
						   notificationInput.setSelection(notificationInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);
					   
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Same limit rules again, for the waitlist second notification text.
		secondNotificationInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   secondNotificationInput.setText(finalText);
					   
					   try {
						   secondNotificationInput.setSelection(secondNotificationInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);					   
				}		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		/* RESERVATION CONFIRMATION */
		reminderTextSection = (LinearLayout)findViewById(ResourceIds.reminder_text_section);
		// The reservation views are looked up here, after loadSettings, which does not use them;
		// bindSavedValues needs all of them.
		reminderEmailSection = (LinearLayout)findViewById(ResourceIds.reminder_email_section);
		secondTextSection = (LinearLayout)findViewById(ResourceIds.second_text_section);
		secondEmailSection = (LinearLayout)findViewById(ResourceIds.second_email_section);
		waitlistSection = (LinearLayout)findViewById(ResourceIds.waitlist_section);
		reservationSection = (LinearLayout)findViewById(ResourceIds.reservation_section);
		firstScheduleTimeSection = (LinearLayout)findViewById(ResourceIds.first_schedule_time_section);
		// The id is second_schedule_time_section, so this field holds the time row of the second
		// schedule.
		firstScheduleSection = (LinearLayout)findViewById(ResourceIds.second_schedule_time_section);
		emailConfirmationSection = (LinearLayout)findViewById(ResourceIds.email_confirmation_section);
		textConfirmationSection = (LinearLayout)findViewById(ResourceIds.text_confirmation_section);
		// The hint and the default-message button are the same view,
		// confirmation_text_reset_button, so the confirmation radios show or hide that reset
		// button.
		textConfirmationHint = (TextView)findViewById(ResourceIds.confirmation_text_reset_button);
		TextView textConfirmationDefaultMessage = (TextView)findViewById(ResourceIds.confirmation_text_reset_button);
		
		confirmationTextInput = (EditText)findViewById(ResourceIds.confirmation_text_input);
		reminderTextInput = (EditText)findViewById(ResourceIds.reminder_text_input);
		secondNotificationTextInput = (EditText)findViewById(ResourceIds.second_notification_text_input);
		
		confirmationTextRadio = (RadioButton)findViewById(ResourceIds.confirmation_text_radio);
		confirmationEmailRadio = (RadioButton)findViewById(ResourceIds.confirmation_email_radio);
		reminderTextRadio = (RadioButton)findViewById(ResourceIds.reminder_text_radio);
		reminderEmailRadio = (RadioButton)findViewById(ResourceIds.reminder_email_radio);
		secondTextRadio = (RadioButton)findViewById(ResourceIds.second_text_radio);
		secondEmailRadio = (RadioButton)findViewById(ResourceIds.second_email_radio);
		
		firstManualRadio = (RadioButton)findViewById(ResourceIds.first_manual_radio);
		// Each schedule radio, when present, gets the translated "Manual" or "Scheduled" label
		// with an English fallback.
		if(firstManualRadio != null){
			String trans = NoshUtils.getTranslation("manual_str", ManageNotificationSettings.this);
			if (trans.isEmpty()) trans = "Manual";
			firstManualRadio.setText(trans);
		}
		firstScheduledRadio = (RadioButton)findViewById(ResourceIds.first_scheduled_radio);
		if(firstScheduledRadio != null){
			String trans = NoshUtils.getTranslation("scheduled_str", ManageNotificationSettings.this);
			if (trans.isEmpty()) trans = "Scheduled";
			firstScheduledRadio.setText(trans);
		}
		secondManualRadio = (RadioButton)findViewById(ResourceIds.second_manual_radio);
		if(secondManualRadio != null){
			String trans = NoshUtils.getTranslation("manual_str", ManageNotificationSettings.this);
			if (trans.isEmpty()) trans = "Manual";
			secondManualRadio.setText(trans);
		}
		secondScheduledRadio = (RadioButton)findViewById(ResourceIds.second_scheduled_radio);
		if(secondScheduledRadio != null){
			String trans = NoshUtils.getTranslation("scheduled_str", ManageNotificationSettings.this);
			if (trans.isEmpty()) trans = "Scheduled";
			secondScheduledRadio.setText(trans);
		}
		
		firstScheduleButton = (Button)findViewById(ResourceIds.first_schedule_button);
		secondScheduleButton = (Button)findViewById(ResourceIds.second_schedule_button);
		
		//read from storage
		firstScheduleType = prefs.getString("first_email_auto_manual", "manual");
		// This copy is replaced in bindSavedValues after the non-pro downgrade, which is the value
		// that matters for hasUnsavedChanges.
		firstScheduleTypeValue = firstScheduleType;
		secondScheduleType = prefs.getString("second_email_auto_manual", "manual");
		secondScheduleTypeValue = secondScheduleType;
		confirmationType = prefs.getString("res_confirm_text_email", "text");
		confirmationTypeDefault = confirmationType;
		reminderType = prefs.getString("res_notifi_text_email", "text");
		reminderTypeDefault = reminderType;
		// With no stored channel, the second notification falls back to the stored call/text mode
		// and then to "call", or to "text" when calling is not allowed.
		secondNotificationType = prefs.getString("res_second_notifi_text_email", prefs.getBoolean("BUNDLE_ALLOW_CALLING", false) ? prefs.getString("seconCallText", "call") : "text");
		secondNotificationTypeDefault = secondNotificationType;
		// The confirmation text uses the same key as the waitlist ETA text and falls back to
		// savedEtaText, which holds the ETA default.
		etaTextValue = prefs.getString("waitlist_eta_text", savedEtaText);
		etaTextDefault = etaTextValue;
		reminderTextValue = prefs.getString("res_notifi_text_msg", savedNotificationText);
		reminderTextDefault = reminderTextValue;
		secondNotificationTextValue = prefs.getString("res_second_notifi_text_msg", savedSecondNotificationText);
		secondNotificationTextDefault = secondNotificationTextValue;
		// A missing key gives 10 minutes, which is index 1 of timeValues and shows as "10 mins".
		firstScheduleMinutes = prefs.getInt("first_schedule_minute", 10);
		savedFirstScheduleMinutes = firstScheduleMinutes;
		secondScheduleMinutes = prefs.getInt("second_schedule_minute", 10);
		savedSecondScheduleMinutes = secondScheduleMinutes;
		
		// The confirmation text watcher is added before bindSavedValues fills the input, so that
		// fill runs it once.
		confirmationTextInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   confirmationTextInput.setText(finalText);
					   
					   try {
						   confirmationTextInput.setSelection(confirmationTextInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		secondNotificationTextInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   secondNotificationTextInput.setText(finalText);
					   
					   try {
						   secondNotificationTextInput.setSelection(secondNotificationTextInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);
					   
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// These resets write the saved... texts set earlier in onCreate, not the values loaded
		// from preferences; the confirmation reset also switches the channel to text.
		if(textConfirmationDefaultMessage != null){
			textConfirmationDefaultMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.settingsDirty = true;
					confirmationTextRadio.setChecked(true);
					confirmationTextInput.setText(savedEtaText);
				}
			});
		}
		
		TextView reminderTextDefaultMessage = (TextView)findViewById(ResourceIds.reminder_text_reset_button);
		if(reminderTextDefaultMessage != null){
			reminderTextDefaultMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.settingsDirty = true;
					reminderTextInput.setText(savedNotificationText);
				}
			});
		}
		
		TextView secondTextDefaultMessage = (TextView)findViewById(ResourceIds.second_text_reset_button);
		if(secondTextDefaultMessage != null){
			secondTextDefaultMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.settingsDirty = true;
					secondNotificationTextInput.setText(savedSecondNotificationText);
				}
			});
		}
		
		// The stored reminder text is set before its watcher is added, so the initial fill does
		// not mark settings dirty.
		reminderTextInput.setText(reminderTextValue);
		// Same limit rules as the other message inputs, applied to the reminder text.
		reminderTextInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SettingsActivity.settingsDirty = true;
				String durefieldText = s.toString();
				int limit = 159;
				
				if(durefieldText.toLowerCase().contains("[estimate]")){
					limit = 166;
				} else {
					limit = 159;
				}
				
				if(durefieldText.toLowerCase().contains("[eta]")){
					limit = limit - 17;
				}
				if(durefieldText.toLowerCase().contains("[link]")){
					limit = limit - 25;
				}
				if(durefieldText.toLowerCase().contains("[size]")){
					limit = limit + 4;
				}
				
				if(durefieldText.length()>limit){			   
					   String finalText = durefieldText.substring(0, limit);
					   reminderTextInput.setText(finalText);
					   
					   try {
						   reminderTextInput.setSelection(reminderTextInput.getText().length());
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   
					   NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ManageNotificationSettings.this), ManageNotificationSettings.this);
					   
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Unit words are translated once, with English fallbacks, and reused in every label below.
		String hslabel = NoshUtils.getTranslation("app_hr", appContext);
        if (hslabel.isEmpty()) hslabel = "hr";
        
        String hlabel = NoshUtils.getTranslation("app_hrs", appContext);
        if (hlabel.isEmpty()) hlabel = "hrs";
        
        String mlabel = NoshUtils.getTranslation("app_mins", appContext);
        if (mlabel.isEmpty()) mlabel = "mins";
        
        // 59 labels in this order: 5 to 55 minutes, 1 hour to 2 hours 55 in 5-minute steps, 3 to
        // 23 hours, then 1 to 3 days. For example, index 17 is "1 hr 30 mins".
        timeLabels = new ArrayList();
        timeValues = new ArrayList();
        
        timeLabels.add("5 "+mlabel);
        timeLabels.add("10 "+mlabel);
        timeLabels.add("15 "+mlabel);
        timeLabels.add("20 "+mlabel);
        timeLabels.add("25 "+mlabel);
        timeLabels.add("30 "+mlabel);
        timeLabels.add("35 "+mlabel);
        timeLabels.add("40 "+mlabel);
        timeLabels.add("45 "+mlabel);
        timeLabels.add("50 "+mlabel);
        timeLabels.add("55 "+mlabel);
        // The singular hour word is used for "1 hr" and for every "2 hr N mins" label, and the
        // plural word only for whole hours from 2.
        timeLabels.add("1 "+hslabel);
        timeLabels.add("1 "+hslabel+" 5 "+mlabel);
        timeLabels.add("1 "+hslabel+" 10 "+mlabel);
        timeLabels.add("1 "+hslabel+" 15 "+mlabel);
        timeLabels.add("1 "+hslabel+" 20 "+mlabel);
        timeLabels.add("1 "+hslabel+" 25 "+mlabel);
        timeLabels.add("1 "+hslabel+" 30 "+mlabel);
        timeLabels.add("1 "+hslabel+" 35 "+mlabel);
        timeLabels.add("1 "+hslabel+" 40 "+mlabel);
        timeLabels.add("1 "+hslabel+" 45 "+mlabel);
        timeLabels.add("1 "+hslabel+" 50 "+mlabel);
        timeLabels.add("1 "+hslabel+" 55 "+mlabel);
        timeLabels.add("2 "+hlabel);
        timeLabels.add("2 "+hslabel+" 5 "+mlabel);
        timeLabels.add("2 "+hslabel+" 10 "+mlabel);
        timeLabels.add("2 "+hslabel+" 15 "+mlabel);
        timeLabels.add("2 "+hslabel+" 20 "+mlabel);
        timeLabels.add("2 "+hslabel+" 25 "+mlabel);
        timeLabels.add("2 "+hslabel+" 30 "+mlabel);
        timeLabels.add("2 "+hslabel+" 35 "+mlabel);
        timeLabels.add("2 "+hslabel+" 40 "+mlabel);
        timeLabels.add("2 "+hslabel+" 45 "+mlabel);
        timeLabels.add("2 "+hslabel+" 50 "+mlabel);
        timeLabels.add("2 "+hslabel+" 55 "+mlabel);
        timeLabels.add("3 "+hlabel);
        timeLabels.add("4 "+hlabel);
        timeLabels.add("5 "+hlabel);
        timeLabels.add("6 "+hlabel);
        timeLabels.add("7 "+hlabel);
        timeLabels.add("8 "+hlabel);
        timeLabels.add("9 "+hlabel);
        timeLabels.add("10 "+hlabel);
        timeLabels.add("11 "+hlabel);
        timeLabels.add("12 "+hlabel);
        timeLabels.add("13 "+hlabel);
        timeLabels.add("14 "+hlabel);
        timeLabels.add("15 "+hlabel);
        timeLabels.add("16 "+hlabel);
        timeLabels.add("17 "+hlabel);
        timeLabels.add("18 "+hlabel);
        timeLabels.add("19 "+hlabel);
        timeLabels.add("20 "+hlabel);
        timeLabels.add("21 "+hlabel);
        timeLabels.add("22 "+hlabel);
        timeLabels.add("23 "+hlabel);
        
        String dlabel = NoshUtils.getTranslation("app_day", appContext);
        if (dlabel.isEmpty()) dlabel = "day";
        
        String dslabel = NoshUtils.getTranslation("app_days", appContext);
        if (dslabel.isEmpty()) dslabel = "days";
        
        timeLabels.add("1 "+dlabel);
        timeLabels.add("2 "+dslabel);
        timeLabels.add("3 "+dslabel);
        
        // The loop adds 36 values, 5 to 180 in steps of 5, matching the first 36 labels, so index
        // 35 is 180 and "3 hrs".
        for(int i = 5; i<=180; i=i+5){
    		timeValues.add(i);
    	}
        
        // Whole hours from 4 to 23, then one, two and three days in minutes (1440, 2880, 4320),
        // give 59 values in total, one for each label.
        timeValues.add(240);
        timeValues.add(300);
        timeValues.add(360);
        timeValues.add(420);
        timeValues.add(480);
        timeValues.add(540);
        timeValues.add(600);
        timeValues.add(660);
        timeValues.add(720);
        timeValues.add(780);
        timeValues.add(840);
        timeValues.add(900);
        timeValues.add(960);
        timeValues.add(1020);
        timeValues.add(1080);
        timeValues.add(1140);
        timeValues.add(1200);
        timeValues.add(1260);
        timeValues.add(1320);
        timeValues.add(1380);
        timeValues.add(1440);
        timeValues.add(2880);
        timeValues.add(4320);
        
        // Must follow the reservation view lookups and the two time lists. The channel and
        // schedule group listeners are registered after this call, so its setChecked calls do not
        // run them on first open.
        bindSavedValues();

		RadioGroup viewModeGroup = (RadioGroup) findViewById(ResourceIds.view_mode_group);
		RadioGroup confirmationChoice = (RadioGroup) findViewById(ResourceIds.confirmation_channel_group);
		RadioGroup reminderChoice = (RadioGroup) findViewById(ResourceIds.reminder_channel_group);
		RadioGroup secondChoice = (RadioGroup) findViewById(ResourceIds.second_notification_channel_group);
		RadioGroup firstScheduleChoice = (RadioGroup) findViewById(ResourceIds.first_schedule_group);
		RadioGroup secondScheduleChoice = (RadioGroup) findViewById(ResourceIds.second_schedule_group);

		RadioButton reservationRadio = (RadioButton) findViewById(ResourceIds.reservation_radio);

		RadioButton waitlistRadio = (RadioButton) findViewById(ResourceIds.waitlist_radio);

		
		// The schedule type only changes the wording of the reservation radio; any value other
		// than "appointments" uses the reservation wording.
		if (prefs.getString("schedule_type", "appointments").equalsIgnoreCase("appointments")) {
		    String trans = NoshUtils.getTranslation("appointment_notification", ManageNotificationSettings.this);
		    reservationRadio.setText(trans.isEmpty() ? "Appointment Notifications" : trans);
		} else {
		    String trans = NoshUtils.getTranslation("reservation_notification", ManageNotificationSettings.this);
		    reservationRadio.setText(trans.isEmpty() ? "Reservation Notifications" : trans);
		}

		// Any stored view mode other than "waitlist" opens the reservation section.
		viewMode = prefs.getString("view_waitlistOrReservation", "waitlist");
		if (viewMode.equalsIgnoreCase("waitlist")) {
		    waitlistSection.setVisibility(View.VISIBLE);
		    reservationSection.setVisibility(View.GONE);
		    waitlistRadio.setChecked(true);
		} else {
		    reservationSection.setVisibility(View.VISIBLE);
		    waitlistSection.setVisibility(View.GONE);
		    reservationRadio.setChecked(true);
		}

		if (viewModeGroup != null) {
		    viewModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            if (checkedId == ResourceIds.waitlist_radio) {
		                waitlistSection.setVisibility(View.VISIBLE);
		                reservationSection.setVisibility(View.GONE);
		                viewMode = "waitlist";
		            } else if (checkedId == ResourceIds.reservation_radio) {
		                reservationSection.setVisibility(View.VISIBLE);
		                waitlistSection.setVisibility(View.GONE);
		                viewMode = "reservation";
		            }
		            // After a switch, the scroll view jumps to the top and then scrolls smoothly
		            // to 0,0, so the newly shown section starts at its top.
		            scrollView.fullScroll(ScrollView.FOCUS_UP);
		            scrollView.smoothScrollTo(0, 0);
		        }
		    });
		}

		// Choosing a confirmation channel updates confirmationType, its section and label; for the
		// text channel, the HTML link is hidden only for pro users, and for non-pro users it stays
		// as laid out.
		if (confirmationChoice != null) {
		    confirmationChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            SettingsActivity.settingsDirty = true;
		            if (checkedId == ResourceIds.confirmation_text_radio) {
		                textConfirmationSection.setVisibility(View.VISIBLE);
		                textConfirmationHint.setVisibility(View.VISIBLE);
		                emailConfirmationSection.setVisibility(View.GONE);
		                confirmationType = "text";
		                String trans = NoshUtils.getTranslation("confirmation_text", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Confirmation Text";
		                confirmationLabel.setText(trans);
		                if (isPro) {
		                    confirmationHtmlLink.setVisibility(View.GONE);
		                }
		            } else {
		                textConfirmationSection.setVisibility(View.GONE);
		                textConfirmationHint.setVisibility(View.GONE);
		                emailConfirmationSection.setVisibility(View.VISIBLE);
		                confirmationType = "email";
		                String trans = NoshUtils.getTranslation("confirmation_email", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Confirmation Email";
		                confirmationLabel.setText(trans);
		                if (isPro) {
		                    confirmationHtmlLink.setVisibility(View.VISIBLE);
		                } else {
		                    confirmationHtmlLink.setVisibility(View.GONE);
		                }
		            }
		        }
		    });
		}

		// Choosing a reminder channel updates reminderType, its section and label; the HTML link
		// is shown only for pro users on the email channel.
		if (reminderChoice != null) {
		    reminderChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            SettingsActivity.settingsDirty = true;
		            if (checkedId == ResourceIds.reminder_text_radio) {
		                reminderType = "text";
		                String trans = NoshUtils.getTranslation("reminder_text", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Reminder Text";
		                reminderLabel.setText(trans);
		                // A text reminder forces the first schedule to manual. setChecked also
		                // works on the disabled non-pro radio, but only the pro listener updates
		                // firstScheduleTypeValue and hides the time row.
		                firstManualRadio.setChecked(true);
		                reminderEmailSection.setVisibility(View.GONE);
		                reminderTextSection.setVisibility(View.VISIBLE);
		                reminderHtmlLink.setVisibility(View.GONE);
		            } else {
		                reminderType = "email";
		                String trans = NoshUtils.getTranslation("reminder_email", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Reminder Email";
		                reminderLabel.setText(trans);
		                reminderEmailSection.setVisibility(View.VISIBLE);
		                reminderTextSection.setVisibility(View.GONE);
		                if (isPro) {
		                    reminderHtmlLink.setVisibility(View.VISIBLE);
		                } else {
		                    reminderHtmlLink.setVisibility(View.GONE);
		                }
		            }
		        }
		    });
		}

		// Only pro users get a listener that records the first schedule type and shows the time
		// row for scheduled.
		if (firstScheduleChoice != null) {
		    if (isPro) {
		        firstScheduleChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		            public void onCheckedChanged(RadioGroup group, int checkedId) {
		                SettingsActivity.settingsDirty = true;
		                if (checkedId == ResourceIds.first_manual_radio) {
		                    firstScheduleTypeValue = "manual";
		                    firstScheduleTimeSection.setVisibility(View.GONE);
		                } else {
		                    firstScheduleTypeValue = "scheduled";
		                    firstScheduleTimeSection.setVisibility(View.VISIBLE);
		                }
		            }
		        });
		    } else {
		        // Without pro, the radios are disabled and have no listener, so
		        // firstScheduleTypeValue keeps what bindSavedValues set, which is "manual" after
		        // the downgrade.
		        firstManualRadio.setEnabled(false);
		        firstScheduledRadio.setEnabled(false);
		    }
		}

		// Choosing text, call or email for the second reservation notification updates
		// secondNotificationType, its sections and label. Any id other than the text or call radio
		// is treated as email.
		if (secondChoice != null) {
		    secondChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		        public void onCheckedChanged(RadioGroup group, int checkedId) {
		            SettingsActivity.settingsDirty = true;
		            if (checkedId == ResourceIds.second_text_radio) {
		                secondNotificationTextInput.setVisibility(View.VISIBLE);
		                secondNotificationType = "text";
		                String trans = NoshUtils.getTranslation("second_notification_text", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Second Notification - Text";
		                // Text and call both force the second schedule to manual; with the pro
		                // listener, this also sets secondScheduleTypeValue to "manual".
		                secondManualRadio.setChecked(true);
		                secondNotificationLabel.setText(trans);
		                secondCallLayout.setVisibility(View.GONE);
		                secondCallDetailLayout.setVisibility(View.GONE);
		                secondEmailSection.setVisibility(View.GONE);
		                secondTextSection.setVisibility(View.VISIBLE);
		                secondHtmlLink.setVisibility(View.GONE);
		            } else if (checkedId == ResourceIds.second_call_radio) {
		                secondNotificationTextInput.setVisibility(View.GONE);
		                secondNotificationType = "call";
		                String trans = NoshUtils.getTranslation("second_notification_call", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Second Notification - Call";
		                secondManualRadio.setChecked(true);
		                secondNotificationLabel.setText(trans);
		                secondCallLayout.setVisibility(View.VISIBLE);
		                secondCallDetailLayout.setVisibility(View.VISIBLE);
		                secondEmailSection.setVisibility(View.GONE);
		                secondTextSection.setVisibility(View.GONE);
		                secondHtmlLink.setVisibility(View.GONE);
		            } else {
		                secondNotificationTextInput.setVisibility(View.GONE);
		                secondNotificationType = "email";
		                String trans = NoshUtils.getTranslation("second_notification_email", ManageNotificationSettings.this);
		                if (trans.isEmpty()) trans = "Second Notification - Email";
		                secondNotificationLabel.setText(trans);
		                secondCallLayout.setVisibility(View.GONE);
		                secondCallDetailLayout.setVisibility(View.GONE);
		                secondEmailSection.setVisibility(View.VISIBLE);
		                secondTextSection.setVisibility(View.GONE);
		                if (isPro) {
		                    secondHtmlLink.setVisibility(View.VISIBLE);
		                } else {
		                    secondHtmlLink.setVisibility(View.GONE);
		                }
		            }
		        }
		    });
		}

		// Pro-only listener for the second schedule type; it toggles firstScheduleSection, which
		// holds the second time row.
		if (secondScheduleChoice != null) {
		    if (isPro) {
		        secondScheduleChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		            public void onCheckedChanged(RadioGroup group, int checkedId) {
		                SettingsActivity.settingsDirty = true;
		                if (checkedId == ResourceIds.second_manual_radio) {
		                    secondScheduleTypeValue = "manual";
		                    firstScheduleSection.setVisibility(View.GONE);
		                } else {
		                    secondScheduleTypeValue = "scheduled";
		                    firstScheduleSection.setVisibility(View.VISIBLE);
		                }
		            }
		        });
		    } else {
		        secondManualRadio.setEnabled(false);
		        secondScheduledRadio.setEnabled(false);
		    }
		}

		// Each tap builds a new adapter and popup; the current minutes decide which label the
		// adapter marks.
		if (firstScheduleButton != null) {
		    firstScheduleButton.setOnClickListener(new View.OnClickListener() {
		    	
		        public void onClick(View v) {
		        	// A minute count that is not in timeValues gives position -1, which is passed
		        	// to the adapter as it is.
		        	int position = timeValues.indexOf(firstScheduleMinutes);
		    		OptionListAdapter timeAdapter = new OptionListAdapter(appContext, timeLabels, position, "");
		            ListPopup popup = ListPopup.create(appContext, LayoutIds.schedule_time_popup, screenWidth, "");
		            popup.listView.setAdapter(timeAdapter);
		            String title = NoshUtils.getTranslation("schedule_time", ManageNotificationSettings.this);
		            // The title falls back to "Schedule Time" when its translation is empty; the
		            // popup is given 300 and 370 as its sizes.
		            popup.configure(title.isEmpty() ? "Schedule Time" : title, 300, 370, false);
		            popup.show(v);
		            // The popup is released whenever it is dismissed, including the dismiss after
		            // an item is picked.
		            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
		            public void onDismiss() {
		                popup.release();
		            }
	        });
		            // The picked index is used in both parallel lists; for example, index 36 sets
		            // the label "4 hrs" and 240 minutes.
		            popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			            {
			            	SettingsActivity.settingsDirty = true;
				           	firstScheduleButton.setText((String)timeLabels.get(position));
				           	firstScheduleMinutes = (Integer)timeValues.get(position);
				           	popup.dismiss();	
			            }
			        });
			      
		        }
		    });
		}

		// Same popup as the first schedule button, but it reads and writes the second schedule
		// minutes.
		if (secondScheduleButton != null) {
		    secondScheduleButton.setOnClickListener(new View.OnClickListener() {
		    	
		        public void onClick(View v) {
		        	int position = timeValues.indexOf(secondScheduleMinutes);
		    		OptionListAdapter timeAdapter = new OptionListAdapter(appContext, timeLabels, position, "");
		            ListPopup popup = ListPopup.create(appContext, LayoutIds.schedule_time_popup, screenWidth, "");
		            popup.listView.setAdapter(timeAdapter);
		            String title = NoshUtils.getTranslation("schedule_time", ManageNotificationSettings.this);
		            popup.configure(title.isEmpty() ? "Schedule Time" : title, 300, 370, false);
		            popup.show(v);
		            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
		            public void onDismiss() {
		                popup.release();
		            }
	        });
		            popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			            {
			            	SettingsActivity.settingsDirty = true;
			            	secondScheduleButton.setText((String)timeLabels.get(position));
			            	secondScheduleMinutes = (Integer)timeValues.get(position);	
			            	popup.dismiss();
			            }
			        });
			      
		        }
		    });
		}
		
		// Unlike changeButtonLabel, this label always opens PhoneCallSettings with request code
		// 105, for the reservation call layout.
		callChangeLabel.setText("Change");
		callChangeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent changeIntent = new Intent(ManageNotificationSettings.this, PhoneCallSettings.class);
				startActivityForResult(changeIntent, 105);
			}
		});
		
		// The type, usage and customize captions are translated once and reused for the
		// confirmation, first and second notification sections, each only when its view exists.
		String typeTxt = NoshUtils.getTranslation("lbl_type", ManageNotificationSettings.this);
        if (typeTxt.isEmpty()) typeTxt = "Type :";
        
        String usageTxt = NoshUtils.getTranslation("lbl_usage", ManageNotificationSettings.this);
        if (usageTxt.isEmpty()) usageTxt = "Usage :";
        
        String customizeTxt = NoshUtils.getTranslation("lbl_customize", ManageNotificationSettings.this);
        if (customizeTxt.isEmpty()) customizeTxt = "Customize :";

        // Confirmation Email Section Labels
        TextView labelType = (TextView)findViewById(ResourceIds.confirmation_type_label);
        if (labelType != null) {
            labelType.setText(typeTxt);
        }

        TextView labelUsage = (TextView)findViewById(ResourceIds.confirmation_usage_label);
        if (labelUsage != null) {
            labelUsage.setText(usageTxt);
        }

        TextView labelCustomize = (TextView)findViewById(ResourceIds.confirmation_customize_label);
        if (labelCustomize != null) {
            labelCustomize.setText(customizeTxt);
        }

        // The intro and HTML link captions are shared the same way across the three email
        // sections.
        String introTxt = NoshUtils.getTranslation("lbl_intromsg", ManageNotificationSettings.this);
        if (introTxt.isEmpty()) introTxt = "Intro Message";
        
		if(confimationEmailInfo != null){
			confimationEmailInfo.setText(introTxt);
		}


        String htmlTxt = NoshUtils.getTranslation("lbl_htmldisplay", ManageNotificationSettings.this);
        if (htmlTxt.isEmpty()) htmlTxt = "HTML Display";

        if (confirmationHtmlLink != null) {
            confirmationHtmlLink.setText(htmlTxt);
        }

        // First Notification Section Labels
        TextView labelType2 = (TextView)findViewById(ResourceIds.first_notification_type_label);
        if (labelType2 != null) {
            labelType2.setText(typeTxt);
        }

        TextView labelUsage2 = (TextView)findViewById(ResourceIds.first_notification_usage_label);
        if (labelUsage2 != null) {
            labelUsage2.setText(usageTxt);
        }

        TextView labelCustomize2 = (TextView)findViewById(ResourceIds.first_notification_customize_label);
        if (labelCustomize2 != null) {
            labelCustomize2.setText(customizeTxt);
        }


        if (notificationEmailInfo != null) {
            notificationEmailInfo.setText(introTxt);
        }

        if (reminderHtmlLink != null) {
            reminderHtmlLink.setText(htmlTxt);
        }

        // Second Notification Section Labels
        TextView labelType3 = (TextView)findViewById(ResourceIds.second_notification_type_label);
        if (labelType3 != null) {
            labelType3.setText(typeTxt);
        }

        TextView labelUsage3 = (TextView)findViewById(ResourceIds.second_notification_usage_label);
        if (labelUsage3 != null) {
            labelUsage3.setText(usageTxt);
        }

        TextView labelCustomize3 = (TextView)findViewById(ResourceIds.second_notification_customize_label);
        if (labelCustomize3 != null) {
            labelCustomize3.setText(customizeTxt);
        }


        if (secondNotificationEmailInfo != null) {
            secondNotificationEmailInfo.setText(introTxt);
        }

        if (secondHtmlLink != null) {
            secondHtmlLink.setText(htmlTxt);
        }
        // Runs last, so the translated texts it applies replace any caption set earlier in
        // onCreate for the same views.
        translateLabels();
	}
}
