/*
 * Edits extra text or HTML added after the time and location in reservation confirmation emails,
 * stored under "reservation_conf_eta_email_html". onCreate wires an info dialog, loads the stored
 * HTML into the editor, adds a length watcher that trims to a placeholder-adjusted limit, and adds
 * a reset that clears the text. Nothing is stored until onBackPressed. It writes the current text
 * and sets SettingsActivity.settingsDirty when that text differs from what was loaded.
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

public class ReservationConfirmationHtml extends Activity {
    private SharedPreferences prefs;
    private EditText htmlEditText;
    /**
     * HTML as loaded in onCreate; onBackPressed compares against it to decide whether the user
     * changed anything.
     */
    private String originalHtml;
    private Context context;
    /**
     * Held in a field so the OK listener can dismiss the dialog made in the same click; each info
     * click builds a new one.
     */
    private Dialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
        // Must come before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(LayoutIds.reservation_confirmation_html);
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);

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
                String text = NoshUtils.getTranslation("info_html_message", context);
                if (text.isEmpty()) {
                    text = "Add additional text or HTML to display after the time and location information.";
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
                        // If no app can handle the view intent, startActivity throws, and the
                        // address is shown as a message instead.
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

                // Looked up after show(); when the layout lacks this view, no OK button is wired.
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

        htmlEditText = (EditText) findViewById(ResourceIds.message_edit_text);
        if (htmlEditText != null) {
            // Empty when nothing is stored. The watcher is attached afterwards, so loading does
            // not trigger the limit check.
            originalHtml = prefs.getString("reservation_conf_eta_email_html", "");
            htmlEditText.setText(originalHtml);
        }

        htmlEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires on each change, including the reset's setText, and marks settings dirty before
            // checking length.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SettingsActivity.settingsDirty = true;
                String fullText = s.toString();
                // Base limit 159, shifted once per placeholder found, ignoring case: "[estimate]"
                // +7, "[eta]" −17, "[link]" −25, "[size]" +4. For example, HTML with "[estimate]"
                // and "[size]" may hold 159 + 7 + 4 = 170 characters, and with only "[link]" it
                // may hold 134.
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
                // Over-limit text keeps only its first limit characters. setText re-enters this
                // watcher with the cut text, which is checked again, and the cursor goes to the
                // end.
                if (fullText.length() > limit) {
                    String str = fullText.substring(0, limit);
                    htmlEditText.setText(str);
                    try {
                        htmlEditText.setSelection(htmlEditText.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit",ReservationConfirmationHtml.this), ReservationConfirmationHtml.this);
                }
            }
        });
        TextView btnResetHtml = (TextView) findViewById(ResourceIds.reset_button);
        if (btnResetHtml != null) {
            btnResetHtml.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(ReservationConfirmationHtml.this)
                            .setMessage("Are you sure want to reset HTML?")
                            .setPositiveButton(NoshUtils.getTranslation("toggle_yes",ReservationConfirmationHtml.this), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reset empties the editor; the empty text is stored only if
                                    // the user then goes back.
                                    htmlEditText.setText("");
                                }
                            })
                            .setNegativeButton(NoshUtils.getTranslation("toggle_no",ReservationConfirmationHtml.this), new DialogInterface.OnClickListener() {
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
        // Saves on every back press; settingsDirty is set only when the text differs from the
        // loaded HTML.
        if (htmlEditText != null) {
            String message = htmlEditText.getText().toString();
            prefs.edit().putString("reservation_conf_eta_email_html", message).apply();
            if(!message.equals(originalHtml)){
                SettingsActivity.settingsDirty = true;
            }
        }
        super.onBackPressed();
    }
}
