/*
 * Edits the kiosk confirmation-view HTML and asks before throwing away edits. setupViews loads the
 * current HTML from NoshUtils.getConfirmationHtml into the editor and keeps a copy in savedHtml as
 * the baseline. The preview link opens KioskHtmlPreview with the editor's current text. On back, a
 * difference from savedHtml brings up a save prompt; Yes stores "KIOSK_CONFIRMATION_HTML" and
 * broadcasts "kiosk_html_update". A receiver for "reload_template" refreshes both savedHtml and
 * the editor; onCreate registers it and onDestroy unregisters it.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class KioskCustomConfirmation extends Activity {

	private SharedPreferences prefs;
	/**
	 * Baseline that onBackPressed compares against; setupViews sets it and the reload receiver
	 * replaces it.
	 */
	private String savedHtml;

	private Context context;
	private BroadcastReceiver reloadReceiver;
	private EditText htmlEditText;
	
	private void setupViews() {
		
		htmlEditText = (EditText) findViewById(ResourceIds.kiosk_confirmation_html_edit);
		if (htmlEditText != null) {
			// Needs prefs, which onCreate assigns before calling setupViews.
			savedHtml = NoshUtils.getConfirmationHtml(context, prefs);
			htmlEditText.setText(savedHtml);
			// The watcher is added after the initial setText, so loading does not mark settings
			// changed. The receiver's later setText does fire it.
			htmlEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {		
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Fires on every edit, even ones later discarded with No.
					KioskSettings.markSettingsChanged();
				}
				
			});
		}
		
		TextView previewLink = (TextView) findViewById(ResourceIds.preview_link);
		if (previewLink != null) {
			String preview = NoshUtils.getTranslation("preview", context);
			// Falls back to English text when the translation is empty; onBackPressed does the
			// same for its dialog strings.
			if (preview.isEmpty()) {
				preview = "Preview";
			}
			previewLink.setText(preview);
			previewLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoshUtils.disableViewBriefly(v);
					// Sends the unsaved editor text, so the preview shows edits before any save.
					String htmlCode = htmlEditText.getText().toString();
					Intent intent = new Intent(context, KioskHtmlPreview.class);
					intent.putExtra("html_code", htmlCode);
					intent.putExtra("pass_from", "custom_confirmation");
					startActivity(intent);
				}			
			});
		}
	}

	private void translateViews() {
		ArrayList<FormField> views = new ArrayList<>();
		views.add(new FormField((TextView) findViewById(ResourceIds.confirmation_view_title), "kiosk_html_confirmation_view"));
		NoshUtils.applyLanguageToViews(views, context);
	}
	
	/**
	 * Calls the base back handling directly, which skips the save prompt in onBackPressed.
	 */
	public void finishWithoutPrompt() {
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		
		// Figure out if anything has changed
		final String currentHtml = htmlEditText.getText().toString();
		// For example, savedHtml "<p>Hi</p>" edited to "<p>Hello</p>" opens the dialog, while
		// identical text finishes at once.
		if (!currentHtml.equals(savedHtml)) {
			
			String confirmHtml = NoshUtils.getTranslation("save_html_confirm", context);
			if (confirmHtml.isEmpty()) {
				confirmHtml = "Do you want to save HTML?";
			}
			String yes = NoshUtils.getTranslation("toggle_yes", context);
			if (yes.isEmpty()) {
				yes = "Yes";
			}
			String no = NoshUtils.getTranslation("toggle_no", context);
			if (no.isEmpty()) {
				no = "No";
			}
			String cancel = NoshUtils.getTranslation("action_cancel", context);
			if (cancel.isEmpty()) {
				cancel = "Cancel";
			}

			// Yes saves and leaves, No (neutral) leaves without saving, and Cancel (negative) only
			// closes the dialog so editing can go on.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(confirmHtml);
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Save the HTML and broadcast the update
					prefs.edit().putString("KIOSK_CONFIRMATION_HTML", currentHtml).apply();
					NoshUtils.sendBroadcastAction(context, "kiosk_html_update");
					finishWithoutPrompt();
				}
			});
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishWithoutPrompt();
				}
			});
			builder.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the layout
		setContentView(LayoutIds.kiosk_custom_confirmation);
		context = this;

		// Assign preferences
		prefs = NoshListDatabaseHelper.getPreferences(this);

		setupViews();
		translateViews();

		/*
		 * BROADCAST RECEIVER
		 * This allow us to receive information from other areas of the app asynchronously
		 */
		reloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {   
				try {
					// Reload the HTML code
					savedHtml = prefs.getString("KIOSK_CONFIRMATION_HTML", NoshUtils.loadConfirmationHtml(KioskCustomConfirmation.this.context));
					htmlEditText.setText(savedHtml);	
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("reload_template");
		// On Android 13+ the receiver is registered on the application context as not exported.
		// onDestroy must unregister it from that same context, because unregistering from a
		// different context throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ContextCompat.registerReceiver(getApplicationContext(), reloadReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reloadReceiver, intentFilter);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (reloadReceiver != null) {
			// Broadcast receivers must be disposed
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getApplicationContext().unregisterReceiver(reloadReceiver);
			} else {
				unregisterReceiver(reloadReceiver);
			}
		}
	}
}
