/*
 * Shows advanced settings: the app version with a store link, a push-notification toggle that
 * mirrors the system setting, history clearing, timezone and date-format pickers, and a manual
 * history sync. onCreate inflates the layout, calls setupSettings to fill in values and wire
 * listeners, translates the labels, and measures the content width that the pickers use to size
 * their popups. A broadcast receiver reruns setupSettings when server data arrives. Clearing
 * starts from the ClearHistory screen's result, goes through onActivityResult to clearOldRecords
 * on a worker thread, and reports back through messageHandler.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.NotesView;
import com.velmerex.list.NoshList.util.HistorySyncService;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

public class HelpAdvancedSettings extends Activity {
	/**
	 * Width read from the layout params of the content root's first child in onCreate, or 0 if
	 * that lookup fails. It is passed to every ListPopup as its width and can hold a layout
	 * constant such as MATCH_PARENT instead of a pixel count.
	 */
	private int contentWidth;
	private BroadcastReceiver dataReceiver;
	/**
	 * Spinner shown while clearOldRecords runs. onActivityResult creates a new one for each clear
	 * request, and clearOldRecords dismisses it on both the success and the failure path.
	 */
	private ProgressDialog clearingDialog;
	/**
	 * Set just before the toggle is changed from code, so the next onCheckedChanged call clears
	 * the flag and returns without prompting.
	 */
	private boolean skipPushPrompt;
	/**
	 * Timezone popup, kept in a field so its dismiss and item listeners can reach it. Each tap of
	 * the update button replaces it.
	 */
	private ListPopup dropdownPopup;
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper and lets the
	 * worker thread in clearOldRecords show result messages there. A "message" of "error" shows
	 * the failure text, and any other non-null value shows the success text.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			if (message != null) {
				if (message.equalsIgnoreCase("error")) {
					NoshUtils.showMessage(NoshUtils.getTranslation("error_data_clearing", HelpAdvancedSettings.this),
							HelpAdvancedSettings.this);
				} else {
					NoshUtils.showMessage(NoshUtils.getTranslation("success_data_clearing", HelpAdvancedSettings.this),
							HelpAdvancedSettings.this);
				}
			}
			return true;
		}
	});

	/**
	 * Runs on the background thread started by onActivityResult; requestCode here is the result
	 * code returned by the ClearHistory screen. After a three-second pause it deletes parties
	 * older than a cutoff whose status is anything but 'waiting', together with their customers
	 * and notifications, and their resource info when both the is_pro and
	 * enable_resource_management_feature preferences are true. It then trims old party requests.
	 */
	private void clearOldRecords(int requestCode) {
		boolean error = false;
		
		try {
			Thread.sleep(3000);
			SharedPreferences pref = NoshListDatabaseHelper.getPreferences(this);
			SQLiteDatabase sqLiteDatabase = NoshListDatabaseHelper.getDatabase(this);
			boolean isPro = pref.getBoolean("is_pro", false);
			boolean isSingleDeviceFlow = pref.getBoolean("enable_resource_management_feature", false);
			
			Calendar cal = Calendar.getInstance();
			// The cutoff is 1440 minutes, or 24 hours, before now. At now = 1,000,000,000 ms the
			// cutoff is 1,000,000,000 − 86,400,000 = 913,600,000 ms.
			cal.add(Calendar.MINUTE, -1440);
			
			// First pass: parties with no ETA (null or not positive) are aged by MODIFIEDDATE.
			// Their ids are read before the PARTY delete so the linked rows can be removed by key.
			Cursor cursor = sqLiteDatabase.rawQuery("select P_PK,C_FK from PARTY where (ETA is NULL or ETA <=0) AND status<>'waiting' AND MODIFIEDDATE<" + cal.getTimeInMillis(), null);
			while(cursor.moveToNext()) {
				if (isPro && isSingleDeviceFlow) {
					sqLiteDatabase.delete("PARTYRESOURCEINFO", "P_FK =" + cursor.getInt(0), null);
				}
				sqLiteDatabase.delete("CUSTOMER", "C_PK=" + cursor.getInt(1), null);
				sqLiteDatabase.delete("NOTIFICATION", "P_FK=" + cursor.getInt(0), null);
			}
			// PARTY rows are deleted only after the cursor loop, using the same condition as the
			// query, so the ids gathered above belong to the rows removed.
			sqLiteDatabase.delete("PARTY", "(ETA is NULL or ETA <=0) AND status<>'waiting' AND MODIFIEDDATE<" + cal.getTimeInMillis(), null);
			cursor.close();
			
			// Second pass: parties with a positive ETA are aged by that ETA instead of
			// MODIFIEDDATE, so the cutoff is compared with the time stored in ETA.
			cursor = sqLiteDatabase.rawQuery("select P_PK,C_FK from PARTY where ETA is NOT NULL AND ETA >0 AND status<>'waiting' AND ETA <" + cal.getTimeInMillis(), null);
			while(cursor.moveToNext()) {
				if (isPro && isSingleDeviceFlow) {
					sqLiteDatabase.delete("PARTYRESOURCEINFO", "P_FK =" + cursor.getInt(0), null);
				}
				sqLiteDatabase.delete("CUSTOMER", "C_PK=" + cursor.getInt(1), null);
				sqLiteDatabase.delete("NOTIFICATION", "P_FK=" + cursor.getInt(0), null);
			}
			sqLiteDatabase.delete("PARTY", "ETA is NOT NULL AND ETA >0 AND status<>'waiting' AND ETA <" + cal.getTimeInMillis(), null);
			cursor.close();
			
			sqLiteDatabase.delete("PARTYREQUEST", "MODIFIEDDATE<" + cal.getTimeInMillis(), null);

			// Result code 1 also removes every customer that no remaining party points to,
			// including customers left over from earlier runs.
			if (requestCode == 1) {
				sqLiteDatabase.delete("CUSTOMER", "C_PK not in (SELECT DISTINCT(C_FK) from PARTY)", null);
			}
			
		} catch (Exception e) {
			// An exception stops the remaining deletes, but rows already removed stay removed, and
			// the handler receives "error".
			error = true;
			e.printStackTrace();
			clearingDialog.dismiss();
			Message message = messageHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("message", "error");
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
		// The success message is sent only when no exception occurred.
		if (!error) {
			clearingDialog.dismiss();
			Message message = messageHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("message", "no-error");
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Shows a translated message saying notifications are changed in the system. On OK it opens
	 * the device's general settings screen, passing request code 0, which onActivityResult does
	 * not act on.
	 */
	private void showNotificationSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				NoshUtils.getTranslation("android_notifications", this))
				.setCancelable(false)
				.setPositiveButton(NoshUtils.getLocalizedString("ok",this, "Ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								HelpAdvancedSettings.this
										.startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_SETTINGS),
												0);
							}
						});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void setupSettings() {

		SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
		// Non-premium accounts hide both daily-summary rows. The clear-history row is then
		// re-anchored below the push-notification row so the layout closes the gap they leave.
		boolean isPremium = prefs.getBoolean("isPremium", false);

		RelativeLayout dailySummary = (RelativeLayout) findViewById(ResourceIds.daily_summary_row);
		RelativeLayout dailySummarySubText = (RelativeLayout) findViewById(ResourceIds.daily_summary_subtext_row);
		RelativeLayout clearHistory = (RelativeLayout) findViewById(ResourceIds.clear_history_row);
		if (isPremium == false) {
			dailySummary.setVisibility(View.GONE);
			dailySummarySubText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clearHistory
					.getLayoutParams();
			params.removeRule(RelativeLayout.BELOW);
			params.addRule(RelativeLayout.BELOW, ResourceIds.push_notification_row);
			clearHistory.setLayoutParams(params);
		}

		TextView buildVersion = (TextView) findViewById(ResourceIds.app_version);
        PackageManager packageManager = getPackageManager();
		// If the package lookup fails, the error is only logged and the version label stays as it
		// was.
		try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
	        String versionName = packageInfo.versionName;
			buildVersion.setText(NoshUtils.getTranslation("app_version_header", this )+" " +versionName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Button checkBtn = (Button) findViewById(ResourceIds.check_button);
		checkBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String appPackageName = getPackageName(); // getPackageName()
																// from
																// Context
																// or
																// Activity
																// object
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		});

		final ToggleButton pushSetting = (ToggleButton) findViewById(ResourceIds.push_notification_toggle);
		// The listener is removed before the toggle is set from the system state, so syncing with
		// NotificationManagerCompat does not open a prompt. This also applies when the receiver
		// reruns setupSettings, and the listener is attached again below.
		pushSetting.setOnCheckedChangeListener(null);
		pushSetting.setChecked(NotificationManagerCompat.from(this).areNotificationsEnabled());
		final Activity activity = this;
		pushSetting
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						// Turning the toggle on goes straight to the settings dialog. Turning it
						// off first asks for confirmation.
						if (isChecked) {
							if (skipPushPrompt) {
								skipPushPrompt = false;
								return;
							}
							showNotificationSettingsDialog();
						} else {
							if (skipPushPrompt) {
								skipPushPrompt = false;
								return;
							}
							new AlertDialog.Builder(activity)
									.setMessage(
											NoshUtils
													.getTranslation(
															"push_notification_message",
															HelpAdvancedSettings.this))
									.setPositiveButton(
											NoshUtils
													.getTranslation(
															"toggle_yes",
															HelpAdvancedSettings.this),
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int which) {
													showNotificationSettingsDialog();
												}
											})
									.setNegativeButton(
											NoshUtils
													.getTranslation(
															"toggle_no",
															HelpAdvancedSettings.this),
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int which) {
													// Declining sets the toggle back to on.
													// skipPushPrompt makes the resulting
													// onCheckedChanged call return at once instead of
													// opening the settings dialog.
													skipPushPrompt = true;
													pushSetting.setChecked(true);
												}
											}).show();
						}

					}
				});

		Button clearBtn = (Button) findViewById(ResourceIds.clear_button);
		clearBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HelpAdvancedSettings.this,
						ClearHistory.class);
				// onActivityResult uses request code 111 to start the clearing thread with the
				// returned result code.
				startActivityForResult(intent, 111);
			}
		});

		Button updateTimezone = (Button) findViewById(ResourceIds.update_timezone_button);
		final TextView saveTimezone = (TextView) findViewById(ResourceIds.timezone_value);
		// The stored timezone is an index into the timezones string array, with a default of 5,
		// and selects the label shown.
		int currentTimezone = prefs.getInt("timezone", 5);
		final ArrayList<String> timezoneOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.timezones)));
		saveTimezone.setText(timezoneOptions.get(currentTimezone));
		updateTimezone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {

				SettingsActivity.settingsDirty = true;

				String modelType = HelpAdvancedSettings.this.getResources().getString(StringIds.model_type);
				// Devices whose model_type resource is "Except10InchTablet" pick the timezone in
				// NotesView instead, and its result comes back under request code 3.
				if (modelType.equalsIgnoreCase("Except10InchTablet")) {
					Intent intent = new Intent(HelpAdvancedSettings.this, NotesView.class);
					intent.putExtra("ManageActivityFor", "timezone");
					startActivityForResult(intent, 3);
				} else {
					// The preference is read again on each tap, so the popup highlights the most
					// recent choice.
					int currentTimezone = prefs.getInt("timezone", 5);
					final OptionListAdapter timezoneAdapter = new OptionListAdapter(HelpAdvancedSettings.this, timezoneOptions, currentTimezone, "");
					if(!isPremium) {
						dropdownPopup = ListPopup.create(HelpAdvancedSettings.this, LayoutIds.popup_list, contentWidth, "");
					}
					else {
						dropdownPopup = ListPopup.create(HelpAdvancedSettings.this, LayoutIds.popup_list, contentWidth, "down_arrow");
					}
					dropdownPopup.listView.setAdapter(timezoneAdapter);
					dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							dropdownPopup.release();
						}
					});
					dropdownPopup.configure(NoshUtils.getTranslation("timezone", HelpAdvancedSettings.this), 550, 350, false);
					dropdownPopup.show(v);
					dropdownPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView aParent, View aView,
												int aPosition, long aID) {
							String timezoneOption = timezoneOptions.get(aPosition);
							saveTimezone.setText(timezoneOption);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("timezone", aPosition);
							editor.apply();
							dropdownPopup.dismiss();
						}
					});
					// Scrolls so the current entry appears with up to three entries above it. With
					// index 8 the list starts at row 5, while indexes 0 to 3 leave the list at its
					// top.
					if (currentTimezone > 3) {
						dropdownPopup.listView.setSelection(currentTimezone - 3);
					}
				}
			}
		});

		String planName = prefs.getString("plan_name","");

		// For these plan names, compared ignoring case, the date-format row is hidden.
		if ( planName.equalsIgnoreCase("us")
				|| planName.equalsIgnoreCase("usa")
				|| planName.equalsIgnoreCase("us plan")
				|| planName.equalsIgnoreCase("usa plan")
				|| planName.equalsIgnoreCase("canada")
				)
		{
			RelativeLayout countryBtn = (RelativeLayout)findViewById(ResourceIds.date_format_row);
			if(countryBtn != null)
				countryBtn.setVisibility(View.GONE);

		}

		Button updateDateFormat = (Button) findViewById(ResourceIds.update_date_format_button);
		final TextView saveDateFormat = (TextView) findViewById(ResourceIds.date_format_value);
		// The date-format listener is wired only when the layout has the update button.
		if(updateDateFormat != null) {
			saveDateFormat.setText(prefs.getString("date_format", "MM-dd-YYYY"));
			updateDateFormat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					String lastDate = prefs.getString("date_format", "MM-DD-YYYY");
					int current = 0;
					final ArrayList<String> dateFormatList = new ArrayList<String>();
					dateFormatList.add("MM-DD-YYYY");
					dateFormatList.add("DD-MM-YYYY");

					// The stored pattern is compared ignoring case. A stored "MM-dd-YYYY"
					// therefore matches and selects row 0, while "dd-MM-YYYY" selects row 1.
					if (!lastDate.equalsIgnoreCase("MM-DD-YYYY"))
						current = 1;
					final OptionListAdapter adapter = new OptionListAdapter(
							HelpAdvancedSettings.this, dateFormatList, current, "");
					final ListPopup dateFormatPopup = ListPopup.create(HelpAdvancedSettings.this, LayoutIds.popup_list, contentWidth, "down_arrow");

					dateFormatPopup.listView.setAdapter(adapter);
					dateFormatPopup.configure(NoshUtils
							.getTranslation("date_format", HelpAdvancedSettings.this),
							300, 0, false);
					dateFormatPopup.show(v);
					dateFormatPopup
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									dateFormatPopup.release();
								}
							});
					dateFormatPopup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView aParent, View aView,
												int aPosition, long aID) {
							// Rows 0 and 1 show an upper-case label but store the pattern in mixed
							// case. Any other position changes nothing except marking settings
							// dirty.
							switch (aPosition) {
								case 0:
									saveDateFormat.setText("MM-DD-YYYY");
									prefs.edit().putString("date_format", "MM-dd-YYYY").apply();
									break;
								case 1:
									saveDateFormat.setText("DD-MM-YYYY");
									prefs.edit().putString("date_format", "dd-MM-YYYY").apply();
									break;
							}
							SettingsActivity.settingsDirty = true;
							dateFormatPopup.dismiss();
						}
					});

				}
			});
		}
		Button manualSync = (Button) findViewById(ResourceIds.sync_button);
		manualSync.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isHistoryRunning prevents a second start while a sync is running.
				boolean isHistoryRunning = prefs.getBoolean("isHistoryRunning", false);
				if(isHistoryRunning) {
					NoshUtils.showMessage(
							NoshUtils.getTranslation("sync_in_progress", HelpAdvancedSettings.this), HelpAdvancedSettings.this);
				}
				else {
					// Blanks the last history update date and sets both running flags before
					// starting HistorySyncService, so a second tap during the sync hits the guard
					// above.
					prefs.edit().putString("lastHistoryUpdateDate","").apply();
					prefs.edit().putBoolean("isHistoryRunning",true).apply();
					prefs.edit().putBoolean("isHistoryStarted",true).apply();
					Intent intent = new Intent(HelpAdvancedSettings.this, HistorySyncService.class);
					startService(intent);
					NoshUtils.showMessage(NoshUtils.getTranslation("sync_in_background",
							HelpAdvancedSettings.this), HelpAdvancedSettings.this);
				}
			}
		});
	}

	/**
	 * Each view is paired with its translation key and all are translated in one call. Both update
	 * buttons share the "button_update" key.
	 */
	private void populateSettingsLabels() {
		ArrayList<FormField> fldList = new ArrayList<FormField>();
		fldList.add(new FormField((TextView) findViewById(ResourceIds.header_title), "advanced_settings"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.app_version_subtext), "app_version_subtext"));
		fldList.add(new FormField((Button) findViewById(ResourceIds.check_button), "button_check"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section2_title), "push_notification"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.push_notification_subtext), "push_notification_subtext"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section3_title), "clear_historical_data"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.clear_history_subtext), "clear_historical_data_subtext"));
		fldList.add(new FormField((Button) findViewById(ResourceIds.clear_button), "button_clear"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.section4_title), "sync_historical_data"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.sync_history_subtext), "sync_historical_data_subtext"));
		fldList.add(new FormField((Button) findViewById(ResourceIds.sync_button), "button_sync"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.timezone_title), "timezone"));
		fldList.add(new FormField((Button) findViewById(ResourceIds.update_timezone_button), "button_update"));
		fldList.add(new FormField((Button) findViewById(ResourceIds.update_date_format_button), "button_update"));
		fldList.add(new FormField((TextView) findViewById(ResourceIds.date_format_title), "date_format"));
		NoshUtils.applyLanguageToViews(fldList,this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result of 1 from NotesView carries the chosen timezone index in the "timezone" extra,
		// with a default of 5. It updates the label and the preference the same way the popup
		// does.
		if (requestCode == 3) {

			if (resultCode == 1) {
				SettingsActivity.settingsDirty = true;

				SharedPreferences pref = NoshListDatabaseHelper.getPreferences(this);
				int timezone  = data.getIntExtra("timezone", 5);

				TextView saveTimezone = (TextView) findViewById(ResourceIds.timezone_value);
				ArrayList<String> timezoneOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.timezones)));
				saveTimezone.setText(timezoneOptions.get(timezone));
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("timezone", timezone);
				editor.apply();
			}
		}

		if (requestCode == 111) {
			// Any non-negative result code starts clearing. The code is passed on, and a value of
			// 1 also removes orphaned customers.
			if (resultCode >= 0) {
				clearingDialog = new ProgressDialog(this);
				clearingDialog.setMessage("Clearing...");
				clearingDialog.setCancelable(false);
				clearingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				clearingDialog.show();
				// The deletes run off the main thread so the spinner keeps animating. Throwable is
				// caught, so any failure there is only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							clearOldRecords(resultCode);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);

		setContentView(LayoutIds.activity_help_advanced_settings);

		setupSettings();

		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rerunning setupSettings reloads every value from preferences and reattaches all
				// the listeners.
				setupSettings(); // just update the UI, that way it's
				// always fresh
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("data_received_from_server");

		// From Android 13 on, the receiver is registered on the application context as not
		// exported. onDestroy unregisters from the same context, because unregistering needs the
		// context that registered the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataReceiver, filter);
		}

		populateSettingsLabels();
		// If the content hierarchy or its layout params are missing, contentWidth falls back to 0.
		try {
			View contentView = findViewById(android.R.id.content);
			ViewGroup tempChild = (ViewGroup) contentView;
			contentView = (ViewGroup) tempChild.getChildAt(0);
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			contentWidth = layoutParams.width;
		} catch (Exception e) {
			contentWidth = 0;
		}
	}

	@Override
	protected void onDestroy() {
		if (dataReceiver != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getApplicationContext().unregisterReceiver(dataReceiver);
			}
			else
				unregisterReceiver(dataReceiver);
		}
		super.onDestroy();
	}

}
