/*
 * Edits the kiosk main view settings kept in SharedPreferences: a display text, two action
 * captions, which public requests are allowed, a display type, and a link-or-button style for two
 * actions. onCreate copies the stored values into the inputs and buttons. Each button opens a
 * fresh ListPopup of translated options; a pick writes the preference, updates the button caption
 * and calls KioskSettings.markSettingsChanged. The three text fields are saved only when back is
 * pressed. Controls are null-checked before use, so a layout without one simply skips it, and
 * limited or non-pro users get the custom HTML row disabled and greyed.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class KioskMainViewSettings extends Activity {
	/**
	 * Assigned in onCreate and read by every listener and by onBackPressed, so none of them can
	 * run before onCreate has set it.
	 */
	SharedPreferences prefs;
	
	Context context;

	private EditText waitlistDisplayInput;
	private EditText actionWaitlistInput;
	private EditText actionEtaInput;

	/**
	 * Width of the root layout, passed to every ListPopup.create call; it is 0 if the lookup
	 * fails, and can be a negative layout constant such as MATCH_PARENT if the layout declares
	 * one.
	 */
	int popupWidth;
	/**
	 * Position (0 to 7) of the current choice in the display options list, not the stored
	 * display_type code; stays -1 when the stored code has no matching position.
	 */
	int displayType;
	
	@Override
	public void onBackPressed(){
		// Text edits are persisted only here, one key per input. Each present input is written and
		// flagged as changed even if its text was not edited.
		if (waitlistDisplayInput != null) {
			String html = waitlistDisplayInput.getText().toString();
			
			prefs.edit().putString("waitlist_display", html).apply();;
			KioskSettings.markSettingsChanged();
		}

		if (actionWaitlistInput != null) {
			String text = actionWaitlistInput.getText().toString();
			prefs.edit().putString("action_waitlist_text", text).apply();;
			KioskSettings.markSettingsChanged();
		}
		
		if (actionEtaInput != null) {
			String text = actionEtaInput.getText().toString();
			prefs.edit().putString("action_eta_text", text).apply();;
			KioskSettings.markSettingsChanged();
		}
		
		// Called after the writes so the values are queued with apply() before the activity
		// finishes.
		super.onBackPressed();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window is centered before the title feature is requested; requestWindowFeature has
		// to come before setContentView or Android throws.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity=Gravity.CENTER;

		getWindow().setAttributes(wlp);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps outside taps from finishing the window, which would bypass onBackPressed and lose
		// unsaved text.
		setFinishOnTouchOutside(false);
		setContentView(LayoutIds.kiosk_main_view_settings);
		
		context = this;
		
		prefs = NoshListDatabaseHelper.getPreferences(this);
		
		try {
			// Reads the width declared on the first child of the content view; any failure, such
			// as a missing child or missing layout params, falls to the catch and gives 0.
			ViewGroup parent = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			this.popupWidth = parent.getLayoutParams().width;
					
		} catch (Exception e) {
			this.popupWidth = 0;
		}
		
		waitlistDisplayInput = (EditText) findViewById(ResourceIds.waitlist_display_input);
		if (waitlistDisplayInput != null) {
			// Defaults when nothing is stored: empty display text, "Join Waitlist" and "Make
			// Reservation" for the two captions.
			String waitlistDisplay = prefs.getString("waitlist_display", "");			
			waitlistDisplayInput.setText(waitlistDisplay);
		}
		
		actionWaitlistInput = (EditText) findViewById(ResourceIds.action_waitlist_text_input);
		if (actionWaitlistInput != null) {
			String text = prefs.getString("action_waitlist_text", "Join Waitlist");			
			actionWaitlistInput.setText(text);
		}
		
		actionEtaInput = (EditText) findViewById(ResourceIds.action_eta_text_input);
		if (actionEtaInput != null) {
			String text = prefs.getString("action_eta_text", "Make Reservation");			
			actionEtaInput.setText(text);
		}
		
		// Opens KioskMainViewEditHtml; for restricted users this row is disabled further down,
		// which stops the click listener from firing.
		final RelativeLayout editHtmlLayout  = (RelativeLayout) findViewById(ResourceIds.custom_html_layout); 
		if (editHtmlLayout != null) {
			editHtmlLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, KioskMainViewEditHtml.class);
					startActivity(intent);
				}

			});
		}
		
		final Button publicWaitlistPreferenceButton = (Button) findViewById(ResourceIds.public_waitlist_preference_button);
		if (publicWaitlistPreferenceButton != null) {
			// Stored value is capitalized before comparing, e.g. "both" becomes "Both"; the
			// comparisons ignore case anyway. An empty stored string would throw at
			// substring(0,1), and an unrecognized value leaves the button with its layout text.
			String currentOption = prefs.getString("public_waitlist_preference", "both");
			String currentOptionText = currentOption.substring(0,1).toUpperCase()
					+ currentOption.substring(1).toLowerCase();
			
			if (currentOptionText.equalsIgnoreCase("waitlist")) {
				publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_waitlist", getApplicationContext()));
			} else if (currentOptionText.equalsIgnoreCase("reservations")) {
				publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_reservation", getApplicationContext()));
			} else if (currentOptionText.equalsIgnoreCase("both")) {
				publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_both", getApplicationContext()));
			} else if (currentOptionText.equalsIgnoreCase("none")) {
				publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("sort_none", getApplicationContext()));
			}
			
			publicWaitlistPreferenceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Option order here defines the positions handled in onItemClick below: 0
					// waitlist, 1 reservations, 2 both, 3 none.
					ArrayList<String> publicPreferenceOptions = new ArrayList<String>();
					publicPreferenceOptions.add(NoshUtils.getTranslation("request_for_waitlist",context));
					publicPreferenceOptions.add(NoshUtils.getTranslation("request_for_reservation", context));
					publicPreferenceOptions.add(NoshUtils.getTranslation("request_for_both", context));
					publicPreferenceOptions.add(NoshUtils.getTranslation("sort_none", context));
					
					// Re-read on every click so the highlighted row reflects the latest pick, not
					// the value at onCreate.
					String publicWaitlistPreferenceValue = prefs.getString("public_waitlist_preference", "both");
					String optionText = publicWaitlistPreferenceValue.substring(0,1).toUpperCase()
							+ publicWaitlistPreferenceValue.substring(1).toLowerCase();

					// Looks up the capitalized key (e.g. "Both") among the translated labels; the
					// result is a real position only if a label equals that text exactly,
					// otherwise -1 is passed to the adapter.
					int position = publicPreferenceOptions.indexOf(optionText);

					OptionListAdapter adapter = new OptionListAdapter(context,publicPreferenceOptions, position,"");
					
					// A new popup is built per click and freed in its dismiss listener, so each
					// one is released however it closes.
					final ListPopup popup = ListPopup.create(context, LayoutIds.list_popup, popupWidth, "");
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("allow_request_for", context), 400, 0, false);
					popup.show(view);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popup.release();
						}
					});

					popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Besides the preference key, display_only is set true only for "none"
							// and false for the other three choices.
							if (position == 0) {
								publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_waitlist", context));
								prefs.edit().putString("public_waitlist_preference", "waitlist").apply();;
								prefs.edit().putBoolean("display_only", false).apply();
								KioskSettings.markSettingsChanged();
							} else if (position == 1) {
								publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_reservation", context));
								prefs.edit().putString("public_waitlist_preference", "reservations").apply();
								prefs.edit().putBoolean("display_only", false).apply();
								KioskSettings.markSettingsChanged();
							} else if (position == 2) {
								publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("request_for_both", context));
								prefs.edit().putString("public_waitlist_preference", "both").apply();
								prefs.edit().putBoolean("display_only", false).apply();
								KioskSettings.markSettingsChanged();
							} else if (position == 3) {
								publicWaitlistPreferenceButton.setText(NoshUtils.getTranslation("sort_none", context));
								prefs.edit().putString("public_waitlist_preference", "none").apply();
								prefs.edit().putBoolean("display_only", true).apply();
								KioskSettings.markSettingsChanged();
							}
							
							popup.dismiss();
						}
					});
					
				}
			});
		}
		
		final Button displayTypeButton = (Button) findViewById(ResourceIds.display_type_button);
		if (displayTypeButton != null) {
			// Reset before mapping; if the stored code is not one of the switch cases, such as 5,
			// displayType stays -1 and the button keeps its layout text.
			displayType = -1;

			// Final list reused by every click; its order must match both switches below.
			final ArrayList<String> options = new ArrayList<String>();
			options.add(NoshUtils.getTranslation("display_people_and_groups", context));
			options.add(NoshUtils.getTranslation("display_people", context));
			options.add(NoshUtils.getTranslation("display_minutes_by_group", context));
			options.add(NoshUtils.getTranslation("display_minutes_by_people", context));
			options.add(NoshUtils.getTranslation("display_last_estimated_time", context));
			options.add(NoshUtils.getTranslation("actions_hide", context));
			options.add(NoshUtils.getTranslation("display_list_view", context));
			options.add(NoshUtils.getTranslation("display_groups", context));
			
			// Stored codes and list positions differ. Codes 1, 4, 6, 7, 2, 3, 8, 9 map to
			// positions 0 through 7; the default 1 gives position 0 ("display_people_and_groups").
			int display_type = prefs.getInt("display_type", 1);
			
			// map the stored display type to its position in the options list
			switch(display_type) {
			case 1:
				displayType = 0;
				displayTypeButton.setText(NoshUtils.getTranslation("display_people_and_groups", this));
				break;
			case 2:
				displayType = 4;
				displayTypeButton.setText(NoshUtils.getTranslation("display_last_estimated_time", this));
				break;
			case 3:
				displayType = 5;
				displayTypeButton.setText(NoshUtils.getTranslation("actions_hide", this));
				break;
			case 4:
				displayType = 1;
				displayTypeButton.setText(NoshUtils.getTranslation("display_people", this));
				break;
			case 6:
				displayType = 2;
				displayTypeButton.setText(NoshUtils.getTranslation("display_minutes_by_group", this));
				break;
			case 7:
				displayType = 3;
				displayTypeButton.setText(NoshUtils.getTranslation("display_minutes_by_people", this));
				break;
			case 8:
				displayType = 6;
				displayTypeButton.setText(NoshUtils.getTranslation("display_list_view", this));
				break;
			case 9:
				displayType = 7;
				displayTypeButton.setText(NoshUtils.getTranslation("display_groups", this));	
				break;
			}

			// configure on click
			displayTypeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Built on each click from the current displayType, so reopening the popup
					// marks the most recent pick.
					final OptionListAdapter adapter = new OptionListAdapter(context, options, displayType,"");
					
					// Unlike the other popups, this one is created with "down_arrow" as its last
					// argument.
					final ListPopup popup = ListPopup.create(context, LayoutIds.list_popup, popupWidth, "down_arrow");
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("display", context), 400, 0, false);

					popup.show(view);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							popup.release();							
						}
					});
					
					popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Reverse of the mapping above, e.g. position 4 stores code 2 and
							// position 6 stores code 8; both switches and the options list have to
							// change together.
							switch(position) {
							case 0:
								displayType = 0;
								prefs.edit().putInt("display_type", 1).apply();
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_people_and_groups",context));
								break;
							case 1:
								displayType = 1;
								prefs.edit().putInt("display_type", 4).apply();
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_people",context));
								break;
							case 2:
								displayType = 2;
								prefs.edit().putInt("display_type", 6).apply();
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_minutes_by_group",context));
								break;
							case 3:
								displayType = 3;
								prefs.edit().putInt("display_type", 7).apply();
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_minutes_by_people",context));
								break;
							case 4:
								displayType = 4; 
								prefs.edit().putInt("display_type", 2).apply();								
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_last_estimated_time",context));
								break;
							case 5: 
								displayType = 5; //hidden
								prefs.edit().putInt("display_type", 3).apply();								
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("actions_hide",context));
								break;
							case 6: 
								displayType = 6; //list view
								prefs.edit().putInt("display_type", 8).apply();								
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_list_view",context));
								break;
							case 7:	
								displayType = 7;
								prefs.edit().putInt("display_type", 9).apply();								
								KioskSettings.markSettingsChanged();
								displayTypeButton.setText(NoshUtils.getTranslation("display_groups",context));
								break;
							}
							
							
							popup.dismiss();							
						}
					});
				}
			});
		}

		final Button actionWaitlistButton = (Button) findViewById(ResourceIds.action_waitlist_type_button);
		if (actionWaitlistButton != null) {
			// Default is "link"; any stored value other than "link" (case ignored) is shown as the
			// button style.
			String buttonType = prefs.getString("action_waitlist_type", "link");
			if (buttonType.equalsIgnoreCase("Link")) {
				actionWaitlistButton.setText(NoshUtils.getTranslation("action_link", getApplicationContext()));	
			} else {
				actionWaitlistButton.setText(NoshUtils.getTranslation("action_button", getApplicationContext()));
			}

			actionWaitlistButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ArrayList<String> options = new ArrayList<String>();
					options.add(NoshUtils.getTranslation("action_link", context));
					options.add(NoshUtils.getTranslation("action_button", context));
		
					// Same rule as the caption above: "link" selects row 0, anything else row 1.
					int position = prefs.getString("action_waitlist_type", "link").equalsIgnoreCase("link") ? 0 : 1;
					
					OptionListAdapter adapter = new OptionListAdapter(context, options, position,"");
					
					final ListPopup popup = ListPopup.create(context, LayoutIds.list_popup, popupWidth, "");
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("party_detail_actions",context), 300, 0, false);
					popup.show(view);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popup.release();
						}
					});

					popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Rows follow the options order: 0 stores "link", 1 stores "button".
							if (position == 0) {
								actionWaitlistButton.setText(NoshUtils.getTranslation("action_link",context));
								prefs.edit().putString("action_waitlist_type", "link").apply();
								KioskSettings.markSettingsChanged();
							} else if (position == 1) {
								actionWaitlistButton.setText(NoshUtils.getTranslation("action_button",context));
								prefs.edit().putString("action_waitlist_type", "button").apply();
								KioskSettings.markSettingsChanged();
							}
							
							popup.dismiss();
						}
					});
				}
			});
		}
		
		final Button actionEtaButton = (Button) findViewById(ResourceIds.action_eta_type_button);
		if (actionEtaButton != null) {
			// Mirrors the waitlist action control, but reads and writes the action_eta_type key.
			String buttonType = prefs.getString("action_eta_type", "link");
			if (buttonType.equalsIgnoreCase("Link")) {
				actionEtaButton.setText(NoshUtils.getTranslation("action_link", this));	
			} else {
				actionEtaButton.setText(NoshUtils.getTranslation("action_button", this));
			}

			actionEtaButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ArrayList<String> options = new ArrayList<String>();
					options.add(NoshUtils.getTranslation("action_link", context));
					options.add(NoshUtils.getTranslation("action_button", context));
		
					// Re-read on each click so the highlighted row matches the latest stored
					// style.
					int position = prefs.getString("action_eta_type", "link").equalsIgnoreCase("link") ? 0 : 1;
					
					OptionListAdapter adapter = new OptionListAdapter(context, options, position,"");
					
					final ListPopup popup = ListPopup.create(context, LayoutIds.list_popup, popupWidth, "");
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("party_detail_actions",context), 300, 0, false);
					popup.show(view);
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popup.release();
						}
					});

					popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Same row-to-value mapping as the waitlist action: 0 is "link", 1 is
							// "button".
							if (position == 0) {
								actionEtaButton.setText(NoshUtils.getTranslation("action_link",context));
								prefs.edit().putString("action_eta_type", "link").apply();
								KioskSettings.markSettingsChanged();
							} else if (position == 1) {
								actionEtaButton.setText(NoshUtils.getTranslation("action_button",context));
								prefs.edit().putString("action_eta_type", "button").apply();
								KioskSettings.markSettingsChanged();
							}
							
							popup.dismiss();
						}
					});
				}
			});
		}
				
		// Users are restricted when flagged limited or not flagged pro; both flags default to an
		// unrestricted-limited, non-pro state, so a missing is_pro counts as restricted.
		boolean isLimitedUser = prefs.getBoolean("isLimitedUser", false);
		boolean isPro = prefs.getBoolean("is_pro", false);

		// Only the custom HTML row and its three labels are affected; every other control stays
		// active for restricted users.
		if (isLimitedUser || !isPro) {
			
			if ( editHtmlLayout != null ) {
				// A disabled view does not deliver clicks, so the listener set above stops opening
				// the HTML editor.
				editHtmlLayout.setEnabled(false);
			}
			
			TextView customHtmlLabel = (TextView) findViewById(ResourceIds.custom_html_label);
			if (customHtmlLabel != null) {
				// Grey text marks the row as unavailable; the same color is used for all three
				// labels.
				customHtmlLabel.setTextColor(Color.parseColor("#bab8b8"));
			}
			
			TextView customHtmlSubtitle = (TextView) findViewById(ResourceIds.custom_html_subtext_label);
			if (customHtmlSubtitle != null) {
				customHtmlSubtitle.setTextColor(Color.parseColor("#bab8b8"));
			}
			
			TextView uploadLabel = (TextView) findViewById(ResourceIds.upload_label);
			if (uploadLabel != null) {
				uploadLabel.setTextColor(Color.parseColor("#bab8b8"));
			}
			

			
		}
		
		// Runs last, after the buttons have their own captions; it translates only the static
		// labels listed in initLocalizedLabels.
		initLocalizedLabels();
	}
	
	/**
	 * Each FormField pairs a label with a translation key, and NoshUtils.applyLanguageToViews
	 * applies the translations to all of them at once. A label missing from the layout is passed
	 * as null.
	 */
	private void initLocalizedLabels() {
		ArrayList<FormField> formFields = new ArrayList<>();
		
		// findViewById returns null for a label missing from the layout, and that null is passed
		// into FormField unchanged.
		formFields.add(new FormField((TextView) findViewById(ResourceIds.kiosk_main_view_title), "kiosk_main_view"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.title_text_label), "title_text"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.allow_request_for_label), "allow_request_for"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.allow_request_for_subtext_label), "allow_request_for_subtext"));

		formFields.add(new FormField((TextView) findViewById(ResourceIds.request_for_waitlist_label), "request_for_waitlist"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.waitlist_eta_section_header_label), "waitlist_eta_section_header"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.wait_estimates_label), "wait_estimates"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.wait_estimates_subtext_label), "wait_estimates_subtext"));

		formFields.add(new FormField((TextView) findViewById(ResourceIds.custom_html_label), "custom_html"));
		formFields.add(new FormField((TextView) findViewById(ResourceIds.custom_html_subtext_label), "custom_html_subtext"));
		
		// Relies on the context field, so this method may only run after onCreate has assigned it.
		NoshUtils.applyLanguageToViews(formFields, context);
	}
}
