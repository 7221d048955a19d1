/*
 * Provides a dialog-style Activity for editing the message stored as removal_notification_text for
 * rejected kiosk waitlist requests. onCreate centers a titleless window, loads the saved text into
 * the edit field, wires the reset button to fill in the default message, and applies translated
 * labels. The text is written only in onBackPressed, which replaces blank input with the default,
 * stores it and calls KioskSettings.markSettingsChanged before the normal back handling.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class KioskRequestRejectionMessage extends Activity {
    /**
     * Stays null if the layout lacks the edit view; every use checks for that.
     */
    private EditText source_message;

    private Context context;
    private SharedPreferences prefs;

    /**
     * Pairs each view with its translation key and lets NoshUtils apply the language to all of
     * them at once.
     */
    private void applyLabels() {
        ArrayList<FormField> formFields = new ArrayList<>();

        TextView fieldLabelHeading =  this.findViewById(ResourceIds.request_rejection_message_label);
        formFields.add(new FormField(fieldLabelHeading, "request_rejection_message"));

        TextView defaultButton =  this.findViewById(ResourceIds.reset_to_default);
        formFields.add(new FormField(defaultButton, "reset_to_default"));

        NoshUtils.applyLanguageToViews(formFields, context);
    }

    @Override
    public void onBackPressed() {
      // Back is the only path in this class that writes the preference.
      if (source_message != null) {
           String message = source_message.getText().toString();

           // Trimming makes whitespace-only input count as empty, so "   " is stored as the
           // default message.
           if (message.trim().isEmpty()) {
               message = "We are sorry, but we could'nt confirm your request to  be added to the waitlist. Please call us at [place_numer].";
           }

           this.prefs.edit().putString("removal_notification_text", message).apply();
           // Flags the settings as changed after the new text is stored.
           KioskSettings.markSettingsChanged();
       }

       super.onBackPressed();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not finish the activity, so the text is saved only by pressing
        // back.
        setFinishOnTouchOutside(false);
        this.setContentView(LayoutIds.kiosk_request_rejection_message);

        context = this;
        this.prefs = NoshListDatabaseHelper.getPreferences(this);

        this.source_message = this.findViewById(ResourceIds.rejection_message_edit);
        if (this.source_message != null) {
            // On first use the field starts empty; pressing back without typing then stores the
            // default message.
            String existing = this.prefs.getString("removal_notification_text", "");
            this.source_message.setText(existing);
        }

        TextView reset_btn =  this.findViewById(ResourceIds.reset_to_default);
        if (reset_btn != null) {
            reset_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KioskRequestRejectionMessage.this.source_message != null) {
                        // Reset only fills the field; nothing is stored until back is pressed.
                        String message = "We are sorry, but we could'nt confirm your request to  be added to the waitlist. Please call us at [place_numer].";
                        KioskRequestRejectionMessage.this.source_message.setText(message);
                    }
                }
            });
        }

        // Runs after setContentView because it looks up views in the inflated layout.
        this.applyLabels();
    }
}
