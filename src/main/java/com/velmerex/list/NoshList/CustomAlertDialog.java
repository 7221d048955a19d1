/*
 * Runs a dialog of up to three yes/no prompts in a fixed order: business, schedule, confirm. Each
 * prompt is shown only when its "_check" extra equals "yes", ignoring case, and its text comes
 * from the matching "_title" extra. Each section rewires both buttons, so what a button does
 * depends on the section being shown. Every exit goes through finishWithResult, which turns a
 * "key=value,..." string into string extras on a RESULT_OK intent: proceed, sendmessage,
 * showresources, or backpress.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;

import com.velmerex.list.NoshList.util.NoshUtils;

public class CustomAlertDialog extends Activity {
    /**
     * All are copied from the launch extras in onCreate, and a missing extra is left null.
     */
    private String businessCheck, businessTitle, scheduleTitle, scheduleCheck, confirmTitle, confirmCheck, showResources;
    private TextView messageView;
    private Button yesButton, noButton;

    /**
     * Starts at the first enabled section. If none is enabled, the message and buttons are left
     * untouched and only back can end the dialog.
     */
    private void selectSection(){
        if (businessCheck.equalsIgnoreCase("yes")){
            showBusinessSection();
        }else if (scheduleCheck.equalsIgnoreCase("yes")){
            showScheduleSection();
        }else if (confirmCheck.equalsIgnoreCase("yes")){
            showConfirmSection();
        }
    }

    /**
     * Yes moves to the next enabled section, or finishes with proceed=yes when none is left. No
     * ends the dialog with proceed=no.
     */
    private void showBusinessSection(){
        messageView.setText(businessTitle);
        yesButton.setOnClickListener(null);
        yesButton.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        if (scheduleCheck.equalsIgnoreCase("yes")){
                            showScheduleSection();
                        }else if (confirmCheck.equalsIgnoreCase("yes")){
                            showConfirmSection();
                        } else {
                            // showResources is concatenated as is, so a null extra is returned as
                            // the text "null".
                            String results = "proceed=yes" + ",showresources=" + showResources;
                            finishWithResult(results);
                            }
                    }
                });

        noButton.setOnClickListener(null);

        noButton.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        String results = "proceed=no";
                        finishWithResult(results);
                    }
                });
    }

    /**
     * Last step. Both buttons proceed, and the choice only sets sendmessage. For example, No with
     * show_resources "1" returns proceed=yes, sendmessage=no, showresources=1.
     */
    private void showConfirmSection(){
        messageView.setText(confirmTitle);
        yesButton.setOnClickListener(null);
        yesButton.setOnClickListener
            (new View.OnClickListener() {
                public void onClick(View v) {
                    String results = "proceed=yes" + ",sendmessage=yes" + ",showresources=" + showResources ;
                    finishWithResult(results);
                }
            });

        noButton.setOnClickListener(null);

        noButton.setOnClickListener
            (new View.OnClickListener() {
                public void onClick(View v) {
                    String results = "proceed=yes" + ",sendmessage=no" + ",showresources=" + showResources;
                    finishWithResult(results);
                }
            });
    }

    /**
     * Yes goes on to confirm when it is enabled, and otherwise finishes with proceed=yes and no
     * sendmessage extra. No ends with proceed=no.
     */
    private void showScheduleSection(){
        messageView.setText(scheduleTitle);
        yesButton.setOnClickListener(null);
        yesButton.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        if (confirmCheck.equalsIgnoreCase("yes")){
                            showConfirmSection();
                        } else {
                            String results = "proceed=yes"
                                    + ",showresources=" + showResources;
                            finishWithResult(results);
                        }
                    }
                });

        noButton.setOnClickListener(null);

        noButton.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        String results = "proceed=no";
                        finishWithResult(results);
                    }
                });
    }


    // Turns "key=value,key=value" into result extras and closes the dialog.
    private void finishWithResult(String resultString) {
        // Each comma piece is split at "=". For example, "proceed=yes,showresources=1" gives the
        // extras proceed→"yes" and showresources→"1". Empty pieces are skipped.
        Intent returnIntent = new Intent();
        String kvArray[] = resultString.split(",");
        for(String s: kvArray){
            if(!s.isEmpty()){
                String kvs[] = s.split("=");
                returnIntent.putExtra(kvs[0],kvs[1]);
            }
        }

        // The result code is RESULT_OK on every exit, so the caller tells outcomes apart only by
        // the extras.
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Sets the translated labels for keys toggle_yes and toggle_no on the two buttons; the button
     * actions come from the section methods.
     */
    private void setupToggles() {
        Button yesBtn, noBtn;
        ArrayList<FormField> fields = new ArrayList<FormField>();

        yesBtn = (Button) findViewById(ResourceIds.yesButton);
        fields.add(new FormField(yesBtn, "toggle_yes"));

        noBtn = (Button) findViewById(ResourceIds.noButton);
        fields.add(new FormField(noBtn, "toggle_no"));

        NoshUtils.applyLanguageToViews(fields, this);
    }

    /**
     * The result is set before the default back handling runs, so the caller receives
     * backpress=yes rather than a cancelled result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult("backpress=yes");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent getIntent;

        super.onCreate(savedInstanceState);
        final WindowManager.LayoutParams wmlp = this.getWindow()
                .getAttributes();
        wmlp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(wmlp);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.customAlertDialog);

        messageView = (TextView) findViewById(ResourceIds.titleText);
        yesButton = (Button) findViewById(ResourceIds.yesButton);
        noButton = (Button) findViewById(ResourceIds.noButton);

        getIntent = getIntent();

        businessCheck = getIntent.getStringExtra("business_check");
        businessTitle = getIntent.getStringExtra("business_title");

        scheduleCheck = getIntent.getStringExtra("schedule_check");
        scheduleTitle = getIntent.getStringExtra("schedule_title");

        confirmCheck = getIntent.getStringExtra("confirm_check");
        confirmTitle = getIntent.getStringExtra("confirm_title");

        showResources = getIntent.getStringExtra("show_resources");

        selectSection();

        setupToggles();
    }

}
