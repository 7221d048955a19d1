/*
 * Edits the short message shown before the time and location in reservation confirmation emails,
 * stored under "res_confirm_email_msg". onCreate loads the stored text into the editor and wires
 * three things: an info dialog, a length watcher that trims the text to a limit adjusted by
 * placeholder tags, and a reset button that builds a default from "placeName". Nothing is stored
 * until onBackPressed. It saves the current text and sets SettingsActivity.settingsDirty when that
 * text differs from what was loaded.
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

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.waitlist.NoshListDatabaseHelper;

public class ReservationConfirmationEmail extends Activity {
    private SharedPreferences prefs;
    private EditText messageEditText;
    /**
     * Text as loaded in onCreate; onBackPressed compares against it to decide whether a change
     * happened.
     */
    private String originalMessage;
    private Context context;
    /**
     * Kept in a field so the OK button's listener can dismiss the dialog made in the same click.
     * Each info click replaces it with a new dialog.
     */
    private Dialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(LayoutIds.reservation_confirmation_email);
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        messageEditText = (EditText) findViewById(ResourceIds.message_edit_text);
        if (messageEditText != null) {
            // Empty string when nothing is stored, so the editor starts blank. The watcher is
            // added later, so this setText does not trip the length check or the dirty flag.
            originalMessage = prefs.getString("res_confirm_email_msg","");
            messageEditText.setText(originalMessage);
        }

        TextView infoImage = (TextView) findViewById(ResourceIds.info_button);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog = new Dialog(context);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(LayoutIds.info_dialog);
                TextView message = (TextView) infoDialog.findViewById(ResourceIds.info_message_text);
                // Each label falls back to built-in English when the translation lookup returns an
                // empty string.
                String text = NoshUtils.getTranslation("info_message", context);
                if (text.isEmpty()) {
                    text = "Customize the short message that displays before the time and location information.";
                }
                message.setText(text);

                TextView learnMore = (TextView) infoDialog.findViewById(ResourceIds.learn_more_text);
                String LearnMore = NoshUtils.getTranslation("party_limit_learn_more", context);
                if (LearnMore.isEmpty()) {
                    LearnMore = "Learn more";
                }
                learnMore.setText(Html.fromHtml("<u>" + LearnMore + "</u>"));
                learnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the features page in a browser. If no app can handle the view
                        // intent, startActivity throws, and the address is shown as a message
                        // instead.
                        try {
                            String url = "https://www.vendor.example/features/email-notifications";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);

                        } catch (Exception ex) {
                            NoshUtils.showMessage("Please go to " + "https://www.vendor.example/features/email-notifications", context);
                        }
                    }
                });

                infoDialog.show();

                // Looked up after show(). When the layout lacks this view, no OK button is wired.
                TextView btnOk = (TextView) infoDialog.findViewById(ResourceIds.ok_button);

                if (btnOk != null) {
                    String OK = NoshUtils.getTranslation("button_OK", context);
                    if (OK.isEmpty()) {
                        OK = "Ok";
                    }
                    btnOk.setText(OK);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });
                }
            }

        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, including the reset button's setText, and sets settingsDirty
            // before any length check.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SettingsActivity.settingsDirty = true;
                String fullText = s.toString();
                // The limit starts at 159 and shifts by a fixed amount for each placeholder
                // present: "[estimate]" +7, "[eta]" −17, "[link]" −25, "[size]" +4. Matching
                // ignores case, and each placeholder counts once however often it appears. For
                // example, text with "[ETA]" and "[link]" gets 159 − 17 − 25 = 117 characters.
                int limit = 159;
                if (fullText.toLowerCase().contains("[estimate]")) {
                    limit += 7;
                }
                if (fullText.toLowerCase().contains("[eta]")) {
                    limit -= 17;
                }
                if (fullText.toLowerCase().contains("[link]")) {
                    limit -= 25;
                }
                if (fullText.toLowerCase().contains("[size]")) {
                    limit += 4;
                }
                // Text over the limit is cut to its first limit characters, wherever the new input
                // was typed. setText re-enters this watcher with the shorter text, which is
                // checked again, and the cursor is moved to the end.
                if (fullText.length() > limit) {
                    String str = fullText.substring(0, limit);
                    messageEditText.setText(str);
                    try {
                        messageEditText.setSelection(messageEditText.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit",ReservationConfirmationEmail.this), ReservationConfirmationEmail.this);
                }
            }
        });
        TextView btnResetMessage = (TextView) findViewById(ResourceIds.reset_button);
        if (btnResetMessage != null) {
            btnResetMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(ReservationConfirmationEmail.this)
                            .setMessage("Are you sure want to reset Intro Message?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationConfirmationEmail.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reset only fills the editor with "Your time is confirmed for
                                    // <placeName>.", using an empty name when that preference is
                                    // unset. The text is stored only when the user goes back.
                                    String message =  "Your time is confirmed for " + prefs.getString("placeName","") + ".";
                                    messageEditText.setText(message);
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationConfirmationEmail.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // Writes the editor text on every back press, even when it is unchanged. The comparison
        // only decides settingsDirty, which the watcher has usually set already on any edit.
        if (messageEditText != null) {
            String message = messageEditText.getText().toString();
            prefs.edit().putString("res_confirm_email_msg",message).apply();
            if(!message.equals(originalMessage)){
                SettingsActivity.settingsDirty = true;
            }
        }
        super.onBackPressed();
    }
}
