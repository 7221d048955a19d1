/*
 * Shows one toggle for alerts on the main screen, set from show_alert_on_main_screen in onCreate,
 * and saves it only when the user presses back. onBackPressed compares the final state with the
 * value read at creation and sends a check_alerts broadcast only when they differ. A tappable help
 * area opens the alerts view in help mode.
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
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.AlertsView;
import com.velmerex.list.NoshList.util.NoshUtils;

import com.velmerex.list.NoshList.R;

import app.waitlist.NoshListDatabaseHelper;

/*
 * Settings screen for showing alerts on the main screen.
 */
public class AlertSettings extends Activity {

	private ToggleButton alertToggle;
	/**
	 * Value read in onCreate; onBackPressed compares against it to decide whether to broadcast.
	 */
	private boolean initialAlertState;
	
	private SharedPreferences prefs;	

	@Override
	public void onBackPressed()
	{
		// If the toggle view is missing nothing is written and the state counts as off, so a
		// broadcast goes out when alerts started on.
		boolean newAlertState = false;
		if (alertToggle != null) {
			if (alertToggle.isChecked()) {
				// Show alerts
				prefs.edit().putBoolean("show_alert_on_main_screen", true).apply();
				newAlertState = true;
			} else {
				// Hide alerts
				prefs.edit().putBoolean("show_alert_on_main_screen", false).apply();
				newAlertState = false;
			}
		}
		
		if (initialAlertState != newAlertState) {
			// Fires only on a net change; switching on and back off before leaving sends nothing.
			NoshUtils.sendBroadcastAction(AlertSettings.this, "check_alerts");
		}	
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		getWindow().setAttributes(wmlp);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.screen_alerts_settings);
	
		prefs = NoshListDatabaseHelper.getPreferences(this);	

		/*
		 *  Help explanation of alerts
		 */
		RelativeLayout span = (RelativeLayout) findViewById(R.id.alert_help_view_outer_layout);
		if (span != null) {
			span.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disable button momentarily
			 		NoshUtils.disableViewBriefly(v);
					
			    	// A failure to start the help view is printed and this screen stays open.
			    	try {
						Intent intent = new Intent(AlertSettings.this, AlertsView.class);
						intent.putExtra("pass_from", "help_view");
			     		startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			});
		}
		
		//---------------------BIND TOGGLES-------------------------------
		// Set current alert state on main screen
		initialAlertState = prefs.getBoolean("show_alert_on_main_screen", false);
		
		// Toggle to show alerts on main screen
		alertToggle = (ToggleButton) findViewById(R.id.alert_settings_never_show_value);
		// The toggle starts from the stored value, off when the key is missing; moving it writes
		// nothing until back is pressed.
		if (alertToggle != null)
			alertToggle.setChecked(initialAlertState);

	}
}
