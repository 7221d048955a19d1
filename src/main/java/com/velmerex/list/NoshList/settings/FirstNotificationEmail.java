/*
 * Edits the short message stored under res_notifi_email_msg in the preferences from
 * NoshListDatabaseHelper. On create, the field is filled from that preference. A text watcher
 * enforces a length limit that depends on placeholder tokens in the text. Back saves the text and
 * marks SettingsActivity.settingsDirty if it differs from what was loaded. An info button opens a
 * help dialog, and reset replaces the text with a default sentence built from the stored place
 * name.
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

import app.waitlist.NoshListDatabaseHelper;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class FirstNotificationEmail extends Activity {

    /**
     * The text as loaded; back compares against it to decide whether settings changed.
     */
    private String originalMessage;
    private Context context;
    private EditText messageField;
    private SharedPreferences prefs;
    private Dialog helpDialog;

    /**
     * Saves on every back press, even when nothing changed. The dirty flag is set here only on a
     * real difference, though the watcher sets it on any edit.
     */
    @Override
    public void onBackPressed() {
        if (messageField != null) {
            String message = messageField.getText().toString();
            prefs.edit().putString("res_notifi_email_msg", message).apply();
            if (!message.equals(originalMessage))
                SettingsActivity.settingsDirty = true;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        this.getWindow().setAttributes(layoutParams);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.activityFirstNotificationEmail);
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        TextView btInfo = (TextView) findViewById(ResourceIds.infoButton);

        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. helpDialog refers to the latest one, and that
                // is the one the OK handler dismisses.
                helpDialog = new Dialog(context);
                helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                helpDialog.setContentView(LayoutIds.info_dialog);

                TextView tvInfo = (TextView) helpDialog.findViewById(ResourceIds.info_message_text);
                String text = NoshUtils.getTranslation("info_message", context);
                // Each translated text falls back to built-in English when its translation is
                // empty.
                if (text.isEmpty())
                    text = "Customize the short message that displays before the time and location information.";
                tvInfo.setText(text);
                String link = NoshUtils.getTranslation("party_limit_learn_more", context);
                if (link.isEmpty())
                    link = "Learn more";

                TextView tvLearnMore = (TextView) helpDialog.findViewById(ResourceIds.learn_more_text);
                // Underlined through HTML so it reads as a link.
                tvLearnMore.setText(Html.fromHtml("<u>" + link + "</u>"));
                tvLearnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If opening the address fails, the exception is caught and the address is
                        // shown as a message instead.
                        try {
                            String emialUrl = "https://www.notifyhelp.example/features/email-notifications";
                            Intent browseEmail = new Intent(Intent.ACTION_VIEW, Uri.parse(emialUrl));
                            startActivity(browseEmail);
                        } catch (Exception e) {
                            NoshUtils.showMessage("Please go to " + "https://www.notifyhelp.example/features/email-notifications", context);
                        }
                    }
                });

                helpDialog.show();
                // Looked up after show; the OK button is optional in the dialog layout.
                TextView tvOk = (TextView) helpDialog.findViewById(ResourceIds.ok_button);
                if (tvOk != null) {
                    String ok = NoshUtils.getTranslation("button_OK", context);
                    if (ok.isEmpty())
                        ok = "Ok";
                    tvOk.setText(ok);
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpDialog.dismiss();
                        }
                    });
                }
            }
        });

        messageField = (EditText) findViewById(ResourceIds.emailMessageInput);
        if (messageField != null) {
            // The text is set before the watcher is attached, so loading it does not mark settings
            // dirty.
            String preferenceMessage = prefs.getString("res_notifi_email_msg", "");
            originalMessage = preferenceMessage;
            messageField.setText(preferenceMessage);
        }
        messageField.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any edit marks settings dirty, including setText calls made by
                        // truncation or reset.
                        SettingsActivity.settingsDirty = true;
                        String message = s.toString();
                        // Placeholder tokens change how many characters the message may use
                        long messageLimit;
                        // Tokens are matched case-insensitively. Example: a 150-character message
                        // with [eta] and [link] but no [estimate] gets a limit of 159 - 17 - 25 =
                        // 117 and is cut to 117. With [estimate] and [size] only, the limit is 166
                        // + 4 = 170.
                        if (message.toLowerCase().contains("[estimate]"))
                            messageLimit = 166;
                        else
                            messageLimit = 159;

                        if (message.toLowerCase().contains("[eta]"))
                            messageLimit -= 17;
                        if (message.toLowerCase().contains("[link]"))
                            messageLimit -= 25;
                        if (message.toLowerCase().contains("[size]"))
                            messageLimit += 4;
                        if (message.length() > messageLimit) {
                            // setText re-enters this watcher with the shorter text. If the cut
                            // removed a token that raised the limit, the second pass trims again
                            // and shows the message again.
                            message = message.substring(0, (int) messageLimit);
                            messageField.setText(message);
                            try {
                                // Moves the cursor to the end after truncation; a failure here is
                                // only logged.
                                messageField.setSelection(messageField.getText().length());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", FirstNotificationEmail.this), FirstNotificationEmail.this);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        TextView tvReset = (TextView) this.findViewById(ResourceIds.resetButton);
        if (tvReset != null) {
            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; choosing no leaves the text unchanged.
                    new AlertDialog.Builder(FirstNotificationEmail.this)
                            .setMessage("Are you sure want to reset HTML?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes", FirstNotificationEmail.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the stored placeName, empty if unset. setText runs the
                                    // watcher, so the default text is also length-checked and
                                    // marks settings dirty, and it is saved only when back is
                                    // pressed.
                                    String placeName = prefs.getString("placeName", "");
                                    String messageData = "We are expecting you at " + placeName + " at:";
                                    messageField.setText(messageData);
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no", FirstNotificationEmail.this), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }

    }


}
