/*
 * Shows a centered window, with no title, that lists four HTML editors: main view, join waitlist,
 * add reservation and confirmation. Tapping a row starts that editor's activity without finishing
 * this one. Rows missing from the layout are skipped. Labels are translated after the listeners
 * are attached, and the only state kept is the context reference.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class KioskCustomHtmlOptions extends Activity {
	
	private Context context;

	/**
	 * Maps the title and each row label to its translation key and applies them in one call.
	 */
	private void translateViews() {
		ArrayList<FormField> views = new ArrayList<>();
		views.add(new FormField((TextView) findViewById(ResourceIds.title_text), "edit_kiosk_html"));
		views.add(new FormField((TextView) findViewById(ResourceIds.main_view_label), "kiosk_html_main_view"));
		views.add(new FormField((TextView) findViewById(ResourceIds.join_waitlist_label), "kiosk_html_join_waitlist_view"));
		views.add(new FormField((TextView) findViewById(ResourceIds.add_reservation_label), "kiosk_html_add_reservation_view"));
		views.add(new FormField((TextView) findViewById(ResourceIds.confirmation_view_label), "kiosk_html_confirmation_view"));
		NoshUtils.applyLanguageToViews(views, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Centers the window; requestWindowFeature must still come before setContentView, or
		// Android throws.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep the dialog open on outside touches
		setFinishOnTouchOutside(false);
		
		// Inflate the layout
		setContentView(LayoutIds.kiosk_custom_html_options);
		// Set before the listeners are created; each listener reads this field when clicked to
		// build its Intent.
		context = this;
		
		// Each row is wired only if the layout contains it, so a layout without a row skips that
		// row without failing.
		RelativeLayout mainViewButton = (RelativeLayout) findViewById(ResourceIds.main_view_button);
		if (mainViewButton != null) {
			mainViewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent(context, KioskCustomMainView.class);
					startActivity(intent);
				}
			});
		}
		
		RelativeLayout joinWaitlistButton = (RelativeLayout) findViewById(ResourceIds.join_waitlist_button);
		if (joinWaitlistButton != null) {
			joinWaitlistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent(context, KioskCustomJoinWaitlist.class);
					startActivity(intent);
				}
			});
		}
		
		RelativeLayout addReservationButton = (RelativeLayout) findViewById(ResourceIds.add_reservation_button);
		if (addReservationButton != null) {
			addReservationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent(context, KioskCustomAddReservation.class);
					startActivity(intent);
				}
			});
		}
		
		RelativeLayout confirmationButton = (RelativeLayout) findViewById(ResourceIds.confirmation_view_button);
		if (confirmationButton != null) {
			confirmationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					Intent intent = new Intent(context, KioskCustomConfirmation.class);
					startActivity(intent);
				}
			});
		}

		// Runs last so every label it looks up is already inflated.
		translateViews();
	}
}
