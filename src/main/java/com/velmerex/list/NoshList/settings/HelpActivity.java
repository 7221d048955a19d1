/*
 * Builds a centered, untitled help menu whose rows open the issue-report screen, a tutorials web
 * page, a support web page and the advanced settings screen, plus an alert-settings screen when
 * that row exists. onCreate configures the window, inflates the layout, attaches one click
 * listener per row and then calls populateHelpLabels, which replaces each label's text with the
 * translation of its key.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.util.ArrayList;

import app.waitlist.FormField;

public class HelpActivity extends Activity {

	/**
	 * Pairs each header and subtext view with its translation key so that
	 * NoshUtils.applyLanguageToViews can apply all the texts in one pass. A new label needs both a
	 * view id and a key here.
	 */
	private void populateHelpLabels() {
		ArrayList<FormField> fldList  = new ArrayList<FormField>();
		fldList.add(new FormField((TextView) findViewById(ResourceIds.header_title),"help"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.report_issue_title),"report_an_issue"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.report_issue_subtext),"report_an_issue_subtext"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section2_title),"tutorials"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.tutorials_subtext),"tutorials_subtext"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section3_title),"resource_center"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.resource_center_subtext),"resource_center_subtext"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section4_title),"advanced_settings"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.advanced_settings_subtext),"advanced_settings_subtext"));

		NoshUtils.applyLanguageToViews(fldList,this);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window gravity and the no-title feature are set before setContentView, because
		// requestWindowFeature has to run before any content is added.
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the window leaves the screen open instead of finishing it.
        setFinishOnTouchOutside(false);

        setContentView(LayoutIds.activity_help);


		RelativeLayout reportErrorBtn = (RelativeLayout) findViewById(ResourceIds.report_issue_row);
		reportErrorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this, ReportIssue.class);
				startActivity(intent);
			}
		});

		RelativeLayout viewTutorialsBtn = (RelativeLayout) findViewById(ResourceIds.tutorials_row);
		viewTutorialsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW throws when no app can open web links. The catch turns that into an
				// on-screen message that gives the same address to visit manually.
				try {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/tutorials"));
					startActivity(in);
				} catch (Exception e) {
					NoshUtils.showMessage("Please go to https://www.vendor.example/tutorials for tutorials", HelpActivity.this);
				}

			}
		});

		RelativeLayout reportSupportBtn = (RelativeLayout) findViewById(ResourceIds.resource_center_row);
		reportSupportBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/support"));
					startActivity(in);
				} catch (Exception e) {
					NoshUtils.showMessage("Please go to https://www.vendor.example/support for support", HelpActivity.this);
				}
			}
		});

		// This row is looked up with a null check, so its listener is attached only when the
		// inflated layout contains it. The other rows are expected to be present.
		View pushAlertBtn = (RelativeLayout) findViewById(ResourceIds.alert_settings_row);
		if (pushAlertBtn != null)
			pushAlertBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NoshUtils.disableViewBriefly(arg0);
					try {
						Intent intent = new Intent(HelpActivity.this,
								AlertSettings.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		RelativeLayout advancedSettings = (RelativeLayout) findViewById(ResourceIds.advanced_settings_row);
		advancedSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HelpActivity.this, HelpAdvancedSettings.class);
				startActivity(intent);
			}
		});

		// Labels are translated last, after the layout is inflated and the listeners are wired.
		populateHelpLabels();
	}

}
