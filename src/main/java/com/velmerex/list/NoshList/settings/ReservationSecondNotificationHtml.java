/*
 * Lets the user edit the HTML for a second reservation notification email in a centered, untitled,
 * dialog-style activity backed by shared preferences. onCreate loads the stored HTML into the edit
 * field and then attaches a watcher that marks settings dirty and trims input that exceeds a
 * token-dependent length limit. onBackPressed writes the field back under
 * reservation_second_notification_eta_email_html and always flags SettingsActivity as dirty when
 * the field exists. An info button opens a help dialog with a learn-more link, and a reset button
 * clears the field after confirmation.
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

public class ReservationSecondNotificationHtml extends Activity {

    private Context context;

    /**
     * Assigned in onCreate from NoshListDatabaseHelper; the same key is read there and written in
     * onBackPressed.
     */
    private SharedPreferences preferences;

    private EditText htmlEditText;
    /**
     * Rebuilt on every info tap and held here so the OK handler can dismiss the dialog currently
     * showing.
     */
    private Dialog infoDialog;

    @Override
    public void onBackPressed() {

        // Save the email HTML to the shared preference object.
        if (htmlEditText != null) {
            // apply() makes the new value visible to other readers of these preferences at once,
            // while the disk write happens in the background.
            preferences.edit().putString("reservation_second_notification_eta_email_html", htmlEditText.getText().toString()).apply();
            // Unlike a comparison with the loaded text, this marks settings dirty whenever the
            // user leaves, even with no edits.
            SettingsActivity.settingsDirty = true;
        }

        // Saving has to precede super, since the default back handling finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This code centers the dialog in the middle of the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Removes the title from the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Prevent a touch outside the dialog from closing the dialog.
        setFinishOnTouchOutside(false);

        // Set the view for this window.
        setContentView(LayoutIds.reservationSecondNotificationHtml);

        // Set some generally used variables.
        context = this;
        // Set before the text load and the listeners below, all of which use these preferences.
        preferences = NoshListDatabaseHelper.getPreferences(this);

        TextView infoView = findViewById(ResourceIds.infoButton);
        // Each tap builds a fresh untitled help dialog, fills its labels and shows it.
        infoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This code sets up the dialog.
                infoDialog = new Dialog(context);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(LayoutIds.info_dialog);

                // Set the info message text on the dialog.
                TextView infoMessage = infoDialog.findViewById(ResourceIds.info_message_text);
                // Translations that come back as an empty string are replaced with fixed English
                // text, here and for the other labels.
                String infoMessageString = NoshUtils.getTranslation("info_html_message", context);
                if (infoMessageString.isEmpty()) {
                    infoMessageString = "Add additional text or HTML to display after the time and location information.";
                }
                infoMessage.setText(infoMessageString);

                // Set the learn more link on the dialog.
                TextView learnMore = infoDialog.findViewById(ResourceIds.learn_more_text);
                String learnMoreString = NoshUtils.getTranslation("party_limit_learn_more", context);
                if (learnMoreString.isEmpty()) {
                    learnMoreString = "Learn more";
                }
                // Html.fromHtml turns the <u> tags into an underline span so the label looks like
                // a link.
                learnMore.setText(Html.fromHtml("<u>" + learnMoreString + "</u>"));
                learnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An ACTION_VIEW intent opens the address in a browser; if none can handle
                        // it, startActivity throws and the address is shown as a message.
                        try {
                            String url = "https://www.vendor.example/features/email-notifications";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                            NoshUtils.showMessage("Please go to " + "https://www.vendor.example/features/email-notifications", context);
                        }
                    }
                });

                // This shows the dialog on the screen.
                infoDialog.show();

                // This closes the dialog when the user presses the Ok button.
                TextView okButton = infoDialog.findViewById(ResourceIds.ok_button);
                // The OK button is fetched after show(), and the null check lets the dialog appear
                // even when the layout has no such button.
                if (okButton != null) {

                    String okButtonLabel = NoshUtils.getTranslation("button_OK", context);
                    if (okButtonLabel.isEmpty()) {
                        okButtonLabel = "Ok";
                    }
                    okButton.setText(okButtonLabel);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });
                }

            }
        });

        htmlEditText = findViewById(ResourceIds.htmlText);
        // The stored text is placed in the field before the watcher exists, so loading it does not
        // mark settings dirty.
        if (htmlEditText != null) {
            String emailHtml = preferences.getString("reservation_second_notification_eta_email_html", "");
            htmlEditText.setText(emailHtml);
        }

        htmlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int j, int k) {

                // Any change to the text, including a reset or a truncation, sets the dirty flag.
                SettingsActivity.settingsDirty = true;

                // The base limit of 159 changes once per token present, matched
                // case-insensitively: +7 for [estimate], +4 for [size], -17 for [eta], -25 for
                // [link]. For example, text with only [size] and [link] allows 159 + 4 - 25 = 138
                // characters.
                long maxLength = 159;

                String periodChar = charSequence.toString();

                if (periodChar.toLowerCase().contains("[estimate]"))
                    maxLength += 7;

                if (periodChar.toLowerCase().contains("[size]"))
                    maxLength += 4;

                if (periodChar.toLowerCase().contains("[eta]"))
                    maxLength -= 17;

                if (periodChar.toLowerCase().contains("[link]"))
                    maxLength -= 25;

                // The limit is never below 117, so substring(0, maxLength) is always in range. The
                // setText call re-runs this method on the cut text, which recomputes the limit and
                // trims again only if the text is still too long.
                if (charSequence.length() > maxLength) { // test if the entered text is longer than the limit
                    // cut the text to the limit
                    String editTextText = charSequence.toString().substring(0, (int) maxLength);
                    // Set the text and move cursor
                    htmlEditText.setText(editTextText);
                    // Moves the cursor to the end of the kept text; a failure here is printed and
                    // skipped before the translated limit message appears.
                    try {
                        htmlEditText.setSelection(htmlEditText.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Show error message
                    NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", ReservationSecondNotificationHtml.this), ReservationSecondNotificationHtml.this);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // This clears the HTML after the user confirms the reset.
        TextView resetPreviewButton = findViewById(ResourceIds.resetButton);
        // Confirming clears the field, and the watcher then marks settings dirty; the cleared
        // value is saved on back.
        if (resetPreviewButton != null) {
            resetPreviewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    (new AlertDialog.Builder(ReservationSecondNotificationHtml.this)).setMessage("Are you sure want to reset HTML?").setPositiveButton(NoshUtils.getTranslation("toggle_yes", ReservationSecondNotificationHtml.this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Going through setText fires the watcher, so the reset counts as an
                            // edit.
                            htmlEditText.setText("");
                        }
                    }).setNegativeButton(NoshUtils.getTranslation("toggle_no", ReservationSecondNotificationHtml.this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            });
        }
    }
}
