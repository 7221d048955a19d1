/*
 * Edits the text of a second notification email, stored in preferences under
 * res_second_notifi_email_msg. onCreate loads the saved text into the input, caps its length as
 * the user types, and wires up a help dialog and a reset button. onBackPressed writes the current
 * text back and sets SettingsActivity.settingsDirty when it differs from the text loaded at start.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.NoshListDatabaseHelper;

public class SecondNotificationEmail extends Activity {

    private EditText messageInput;
    /**
     * Text loaded in onCreate and kept only for the comparison on Back. It stays null when the
     * input view is missing.
     */
    private String originalMessage;
    private SharedPreferences preferences;
    private Context context;
    /**
     * A new dialog is built on each help tap; the field lets the OK listener dismiss whichever
     * dialog was shown most recently.
     */
    private Dialog helpDialog;

    @Override
    public void onBackPressed() {
        if (messageInput != null) {
            String message = messageInput.getText().toString();
            // The text is written on every Back press, changed or not. apply commits the edit
            // asynchronously, so the UI thread does not wait for the write.
            preferences.edit().putString("res_second_notifi_email_msg", message).apply();
            if (!message.equals(originalMessage)) {
                SettingsActivity.settingsDirty = true;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.second_notification_email);
        context = this;
        preferences = NoshListDatabaseHelper.getPreferences(this);

        TextView help = (TextView) findViewById(ResourceIds.button_info);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpDialog = new Dialog(context);
                helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                helpDialog.setContentView(LayoutIds.info_dialog);
                TextView popupNoshParty = (TextView) helpDialog.findViewById(ResourceIds.info_message_text);
                // Each help string falls back to built-in English text when getTranslation returns
                // an empty string.
                String sentence = NoshUtils.getTranslation("info_message", context);
                if (sentence.isEmpty()) {
                    sentence = "Customize the short message that displays before the time and location information.";
                }
                popupNoshParty.setText(sentence);
                TextView learnMore = (TextView) helpDialog.findViewById(ResourceIds.learn_more_text);
                String learnMoredata = NoshUtils.getTranslation("party_limit_learn_more", context);
                if (learnMoredata.isEmpty()) {
                    learnMoredata = "Learn more";
                }
                // Wrapping the text in an underline tag and rendering it with Html.fromHtml makes
                // it look like a link.
                learnMore.setText(Html.fromHtml("<u>" + learnMoredata + "</u>"));
                learnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no activity can open the page, startActivity throws and the address
                        // is shown as a message instead.
                        try {
                            String url = "https://www.product.example/features/email-notifications";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                            NoshUtils.showMessage("Please go to " + "https://www.product.example/features/email-notifications", context);
                        }
                    }
                });
                // The OK button is optional in the dialog layout. When present, it gets a
                // translated label and dismisses the dialog.
                helpDialog.show();
                TextView innerOkButton = (TextView) helpDialog.findViewById(ResourceIds.ok_button);
                if (innerOkButton != null) {
                    String foundValue = NoshUtils.getTranslation("button_OK", context);
                    if (foundValue.isEmpty()) {
                        foundValue = "Ok";
                    }
                    innerOkButton.setText(foundValue);
                    innerOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpDialog.dismiss();
                        }
                    });
                }
            }
        });

        messageInput = (EditText) findViewById(ResourceIds.input_notification_message);
        if (messageInput != null) {
            originalMessage = preferences.getString("res_second_notifi_email_msg", "");
            messageInput.setText(originalMessage);
        }
        // Registered after the initial setText, so loading the saved text neither sets the dirty
        // flag nor triggers the length cap.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SettingsActivity.settingsDirty = true;
                // The allowed length depends on which placeholder tags the message contains
                long MAX_2 = 159;
                // Starting from 159, each tag found anywhere in the text, in any case, shifts the
                // cap once, however many times it appears. For example, a message containing
                // [link] and [size] may hold 159 - 25 + 4 = 138 characters.
                String string = s.toString();
                if (string.toLowerCase().contains("[estimate]")) {
                    MAX_2 += 7;
                }
                if (string.toLowerCase().contains("[eta]")) {
                    MAX_2 -= 17;
                }
                if (string.toLowerCase().contains("[link]")) {
                    MAX_2 -= 25;
                }
                if (string.toLowerCase().contains("[size]")) {
                    MAX_2 += 4;
                }
                // Text over the cap is cut to its first MAX_2 characters and the cursor is moved
                // to the end. The setText call re-enters this listener with the shorter text
                // before the limit message is shown.
                if (string.length() > MAX_2) {
                    string = string.substring(0, (int)MAX_2);
                    messageInput.setText(string);
                    try {
                        messageInput.setSelection(messageInput.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", SecondNotificationEmail.this), SecondNotificationEmail.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // After confirmation, reset replaces the input with a greeting built from the stored
        // placeName. Like any edit, that text reaches preferences only when Back is pressed.
        TextView resetHtml = (TextView) findViewById(ResourceIds.button_reset_html);
        if (resetHtml != null) {
            resetHtml.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SecondNotificationEmail.this).setMessage("Are you sure want to reset HTML?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", SecondNotificationEmail.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String messageBody = "We are looking forward to seeing you at " + preferences.getString("placeName", "");
                                    messageInput.setText(messageBody);
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", SecondNotificationEmail.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
        }
    }
}
