/*
 * Edits the kiosk's custom confirmation message in a centred window that stays open on outside
 * taps. onCreate loads "custom_confirm_message" into the text field, and tapping the reset label
 * fills in a default text built from the saved "placeName". The field is written back and the
 * settings are flagged as changed only when the back button is pressed.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import java.util.ArrayList;

public class KioskConfirmConfirmationMessage extends Activity {
    private SharedPreferences prefs;
    private Context context;
    private EditText messageEdit;

    private void localizeLabels(){
        ArrayList<FormField> fields = new ArrayList<FormField>();
        fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "confirmation_message"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.resetToDefault), "reset_to_default"));
        NoshUtils.applyLanguageToViews(fields, context);
    }

    @Override
    public void onBackPressed() {
        // Saving comes before super.onBackPressed, which finishes the activity; whatever the field
        // holds, including empty text or an unsaved reset, is stored.
        if(messageEdit != null){
            String message = messageEdit.getText().toString();
            prefs.edit().putString("custom_confirm_message", message).apply();
            KioskSettings.markSettingsChanged();
        }
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= android.view.Gravity.CENTER;
        getWindow().setAttributes(params);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

		setContentView(LayoutIds.kioskConfirmationMessage);
		context = this;
		prefs = NoshListDatabaseHelper.getPreferences(this);

        messageEdit = (EditText)findViewById(ResourceIds.confirmationMessageInput);
        if(messageEdit != null){
            // Empty when nothing has been saved yet.
            String message = prefs.getString("custom_confirm_message", "");
            messageEdit.setText(message);
        }

        TextView closeText = (TextView)findViewById(ResourceIds.resetToDefault);
        if(closeText != null) {
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only fills the field and nothing is stored until back is pressed; with
                    // no saved "placeName", the text ends right after its fixed opening.
                    String title = "Thank you! Welcomme to " + prefs.getString("placeName", "");
                    if(messageEdit != null){
                        messageEdit.setText(title);
                    }
                }
            });
        }

        // Runs last, once the field and the reset label are set up.
        localizeLabels();
	}
}
