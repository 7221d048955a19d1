/*
 * Edits the "text_response_behavior" preference through two toggles, automatic and manual, packed
 * into one int: 0 is neither, 1 automatic only, 2 manual only, 3 both. onCreate reads the int to
 * set the toggles, then attaches listeners that rebuild and store the int whenever either toggle
 * flips. It also fills the title from a translation.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.waitlist.NoshListDatabaseHelper;

public class ReceivingTextSettings extends Activity {
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show as a centered overlay without a title bar
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setFinishOnTouchOutside(false);
        setContentView(LayoutIds.receiving_text_settings);

        prefs = NoshListDatabaseHelper.getPreferences(this);
        // Defaults to 0 when unset, so both toggles start off. A stored value outside 0 to 3
        // matches no branch and leaves the toggles as the layout defines them.
        int value = prefs.getInt("text_response_behavior",0);
        final ToggleButton automaticButton = (ToggleButton) this.findViewById(ResourceIds.automatic_toggle);
        final ToggleButton manualButton = (ToggleButton) this.findViewById(ResourceIds.manual_toggle);
        if(value == 0){
            automaticButton.setChecked(false);
            manualButton.setChecked(false);
        }
        if(value == 1){
            automaticButton.setChecked(true);
            manualButton.setChecked(false);
        }
        if(value == 2){
            automaticButton.setChecked(false);
            manualButton.setChecked(true);
        }
        if(value == 3){
            automaticButton.setChecked(true);
            manualButton.setChecked(true);
        }
        // Attached after the initial setChecked calls, so loading the stored state does not write
        // it back. Each handler reads the other toggle's current state and rebuilds the whole
        // value: turning automatic on while manual is checked gives 3, and turning it off again
        // gives 2.
        automaticButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = 0;
                if(isChecked){
                    if(manualButton.isChecked())
                        value = 3;
                    else
                        value = 1;
                }else{
                    if(manualButton.isChecked())
                        value = 2;
                    else
                        value = 0;
                }
                // Written with apply() on every flip, so the screen needs no save step when it
                // closes.
                prefs.edit().putInt("text_response_behavior", value).apply();
            }
        });
        manualButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = 0;
                if(isChecked){
                    if(automaticButton.isChecked())
                        value = 3;
                    else
                        value = 2;
                }else{
                    if(automaticButton.isChecked())
                        value = 1;
                    else
                        value = 0;
                }
                prefs.edit().putInt("text_response_behavior",value).apply();
            }
        });

        TextView receivingTextTitle = (TextView) findViewById(ResourceIds.receiving_texts_title);
        // The title is translated only when the layout contains that view.
        if (receivingTextTitle != null) {
            receivingTextTitle.setText(NoshUtils.getTranslation("receiving_texts", this));
        }
    }

}
