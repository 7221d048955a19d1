/*
 * Dialog-style menu screen with two rows: one opens ReceivingTextSettings, the other opens
 * ReportIssue with a "passfrom" extra of "suggestion". The rest of onCreate fills the title and
 * row labels with translated text, skipping any label view the layout does not contain.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.waitlist.NoshListDatabaseHelper;

public class CustomBehaviorsSettings extends Activity {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in the other settings dialogs, the window is centered and untitled and is not closed
        // by outside touches; requestWindowFeature precedes setContentView as Android requires.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.customBehaviorsSettings);
        preferences = NoshListDatabaseHelper.getPreferences(CustomBehaviorsSettings.this);

        // The receiving-texts row is used without a null check, so the layout must contain it,
        // while the suggestion row below is optional.
        RelativeLayout mReceivingTextLayout = findViewById(ResourceIds.receivingTextsLayout);
        mReceivingTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomBehaviorsSettings.this, ReceivingTextSettings.class);
                startActivity(intent);
            }
        });

        RelativeLayout mSuggestionLayout = findViewById(ResourceIds.moreToComeLayout);
        if (mSuggestionLayout != null) {
            mSuggestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomBehaviorsSettings.this, ReportIssue.class);
                    // Tags the launch with passfrom set to "suggestion" for the ReportIssue screen
                    // to read.
                    intent.putExtra("passfrom", "suggestion");
                    startActivity(intent);
                }
            });
        }

        TextView customBehaviorsTitle = findViewById(ResourceIds.titleText);
        if (customBehaviorsTitle != null) {
            // Translations are set as returned, with no fallback, so an empty translation leaves
            // the label blank.
            customBehaviorsTitle.setText(NoshUtils.getTranslation("custom_behaviors", this));
        }

        TextView receivingTextsTitle = findViewById(ResourceIds.receivingTextsTitle);
        if (receivingTextsTitle != null) {
            receivingTextsTitle.setText(NoshUtils.getTranslation("receiving_texts", this));
        }

        TextView receivingTextsSubtitle = findViewById(ResourceIds.receivingTextsSubtext);
        if (receivingTextsSubtitle != null) {
            receivingTextsSubtitle.setText(NoshUtils.getTranslation("receiving_texts_subtext", this));
        }

        TextView moreToComeTitle = findViewById(ResourceIds.moreToComeTitle);
        if (moreToComeTitle != null) {
            moreToComeTitle.setText(NoshUtils.getTranslation("more_to_come", this));
        }

        TextView moreToComeSubtitle = findViewById(ResourceIds.moreToComeSubtext);
        if (moreToComeSubtitle != null) {
            moreToComeSubtitle.setText(NoshUtils.getTranslation("more_to_come_subtext", this));
        }
    }
}
