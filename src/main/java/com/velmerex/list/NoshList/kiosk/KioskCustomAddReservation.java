/*
 * Lets a user edit the HTML of the kiosk add-reservation screen, with a live WebView preview and a
 * checklist of placeholder tokens the HTML should contain. Each edit in the text box reloads the
 * preview, which loads the HTML followed by the bundled kiosk_validate_reservation.js script and
 * exposes a ReservationBridge to page JavaScript as reservation_data. Its validateReservation
 * receives the form settings as JSON, decides which tokens are expected, shows or hides the
 * matching rows, and marks each token found or missing. The unusedTokens list is rebuilt on every
 * validation, and the savedHtml baseline decides whether leaving asks to save. Saving writes the
 * HTML to preferences and broadcasts kiosk_html_update, while a reload_template broadcast replaces
 * both the baseline and the editor text.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import com.velmerex.list.NoshList.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import org.json.JSONObject;

public class KioskCustomAddReservation extends Activity
{
	/**
	 * Preference store from NoshListDatabaseHelper; the HTML is saved under
	 * KIOSK_ADD_RESERVATION_HTML, and the reload receiver reads it back from that key.
	 */
	private SharedPreferences preferences;
	/**
	 * Set to this in onCreate before initViews, because initViews, the listeners and the bridge
	 * all read it.
	 */
	private Context activityContext;
	/**
	 * Expected tokens that the current HTML does not contain; validateReservation clears and
	 * refills it on every call, so its size is the missing count shown in the status message.
	 */
	private List unusedTokens;
	/**
	 * Baseline HTML last loaded into the editor; onBackPressed compares the editor text against it
	 * to decide whether to ask about saving.
	 */
	private String savedHtml;

	private WebView previewWebView;
	private EditText htmlInput;
	private TextView statusMessage;

	/**
	 * Rows for optional form fields; validateReservation shows each one only when the matching
	 * setting makes its token expected.
	 */
	private RelativeLayout groupSizeRow;
	private RelativeLayout countryCodeRow;
	private RelativeLayout phoneRow;
	private RelativeLayout assignmentRow;
	private RelativeLayout notesRow;

	/**
	 * Placeholder strings shown next to each label and copied to the clipboard;
	 * validateReservation checks the same text as literals, so a token changed here must also be
	 * changed there.
	 */
	private String partyNameToken;
	private String groupSizeToken;
	private String notesToken;
	private String countryCodeToken;
	private String phoneToken;
	private String assignmentToken;
	private String addReservationButtonToken;
	private String backButtonToken;
	private String datePickerToken;
	private String hourPickerToken;
	private String minutePickerToken;
	private String ampmPickerToken;

	/**
	 * Copy buttons stay visible while their token is missing from the HTML and are hidden once it
	 * is found.
	 */
	private TextView partyNameCopyButton;
	private TextView groupSizeCopyButton;
	private TextView notesCopyButton;
	private TextView countryCodeCopyButton;
	private TextView phoneCopyButton;
	private TextView assignmentCopyButton;
	private TextView addButtonCopyButton;
	private TextView backButtonCopyButton;
	private TextView datePickerCopyButton;
	private TextView hourPickerCopyButton;
	private TextView minutePickerCopyButton;
	private TextView ampmPickerCopyButton;

	/**
	 * Indicators are the reverse of the copy buttons: visible only when the HTML contains the
	 * token.
	 */
	private ImageView partyNameIndicator;
	private ImageView groupSizeIndicator;
	private ImageView notesIndicator;
	private ImageView countryCodeIndicator;
	private ImageView phoneIndicator;
	private ImageView assignmentIndicator;
	private ImageView addButtonIndicator;
	private ImageView backButtonIndicator;
	private ImageView datePickerIndicator;
	private ImageView hourPickerIndicator;
	private ImageView minutePickerIndicator;
	private ImageView ampmPickerIndicator;

	/**
	 * Collapsible status area; the toggle section in initViews flips its visibility together with
	 * the label text and arrow icon.
	 */
	private RelativeLayout statusPanel;
	private TextView statusToggleLabel;
	private ImageView statusIcon;


	/**
	 * Registered in onCreate and unregistered in onDestroy, on the context chosen by the same
	 * API-level test in both places.
	 */
	private BroadcastReceiver reloadReceiver;

	/**
	 * Puts text on the system clipboard as plain text and confirms with a translated toast that
	 * falls back to "Copied"; if no clipboard service is returned, nothing is copied and no toast
	 * appears.
	 */
	private void copyText(Context context, String text)
	{
		final ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null)
		{
			final ClipData clip = ClipData.newPlainText("Copied", text);
			clipboard.setPrimaryClip(clip);

			String str = NoshUtils.getTranslation("kiosk_html_copied", this.activityContext);
			if (str.isEmpty())
				str = "Copied";

			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	} /* copyText() */

	private void initViews()
	{
		previewWebView = findViewById(R.id.preview_webview);
		htmlInput = findViewById(R.id.html_code);
		statusMessage = findViewById(R.id.status_message);
		countryCodeRow = findViewById(R.id.country_code_row);
		phoneRow = findViewById(R.id.phone_row);
		groupSizeRow = findViewById(R.id.group_size_row);
		notesRow = findViewById(R.id.notes_row);
		assignmentRow = findViewById(R.id.assignment_row);

		// The saved HTML is set before the watcher is attached, so loading it neither marks
		// settings changed nor triggers an extra reload; only later changes do.
		if (htmlInput != null)
		{
			this.savedHtml = NoshUtils.getAddReservationHtml(this.activityContext, this.preferences);
			htmlInput.setText(this.savedHtml);
			htmlInput.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				// Runs for every change, including setText from the reload receiver, and reloads
				// the whole preview page each time.
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					KioskSettings.markSettingsChanged();
					reloadPreview();
				}
			});
		}

		// The preview screen gets the current editor text, saved or not, plus a pass_from tag
		// naming this screen as the source.
		final TextView previewButton = findViewById(R.id.preview_button);
		if (previewButton != null)
		{
			String str = NoshUtils.getTranslation("preview", this.activityContext);
			if (str.isEmpty())
				str = "Preview";
			previewButton.setText(str);

			previewButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					final String html = htmlInput.getText().toString();
					final Intent intent = new Intent(activityContext, KioskHtmlPreview.class);
					intent.putExtra("html_code", html);
					intent.putExtra("pass_from", "kiosk_add_reservation");
					startActivity(intent);
				}
			});
		}

		// Each tag label shows a translated description when tapped, with an English fallback when
		// the translation is empty; unlike the other tag handlers, this one does not call
		// disableViewBriefly.
		final TextView partyNameTag = findViewById(R.id.party_name_tag);
		if (partyNameTag != null)
		{
			partyNameTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str = NoshUtils.getTranslation("party_name_tag_description", activityContext);
					if (str.isEmpty())
						str = "Party Name...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView groupSizeTag = findViewById(R.id.group_size_tag);
		if (groupSizeTag != null)
		{
			groupSizeTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("group_size_tag_description", activityContext);
					if (str.isEmpty())
						str = "Group Size...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView countryCodeTag = findViewById(R.id.country_code_tag);
		if (countryCodeTag != null)
		{
			countryCodeTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("country_code_tag_description", activityContext);
					if (str.isEmpty())
						str = "Country Code...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView phoneTag = findViewById(R.id.phone_tag);
		if (phoneTag != null)
		{
			phoneTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("phone_tag_description", activityContext);
					if (str.isEmpty())
						str = "Phone Number...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView notesTag = findViewById(R.id.notes_tag);
		if (notesTag != null)
		{
			notesTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("notes_tag_description", activityContext);
					if (str.isEmpty())
						str = "Notes...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView assignmentTag = findViewById(R.id.assignment_tag);
		if (assignmentTag != null)
		{
			assignmentTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("assignment_tag_description", activityContext);
					if (str.isEmpty())
						str = "Assignments...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView datePickerTag = findViewById(R.id.datepicker_tag);
		if (datePickerTag != null)
		{
			datePickerTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("datepicker_tag_description", activityContext);
					if (str.isEmpty())
						str = "Date Picker...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView hourPickerTag = findViewById(R.id.hourpicker_tag);
		if (hourPickerTag != null)
		{
			hourPickerTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("hourpicker_tag_description", activityContext);
					if (str.isEmpty())
						str = "Hour Picker...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView minutePickerTag = findViewById(R.id.minutepicker_tag);
		if (minutePickerTag != null)
		{
			minutePickerTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("minutepicker_tag_description", activityContext);
					if (str.isEmpty())
						str = "Minute Picker...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView ampmPickerTag = findViewById(R.id.ampmpicker_tag);
		if (ampmPickerTag != null)
		{
			ampmPickerTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("ampmpicker_tag_description", activityContext);
					if (str.isEmpty())
						str = "AMPM Picker...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView addButtonTag = findViewById(R.id.add_button_tag);
		if (addButtonTag != null)
		{
			addButtonTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					String str = NoshUtils.getTranslation("add_reservation_tag_description", activityContext);
					if (str.isEmpty())
						str = "Add Reservation Button...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		final TextView backButtonTag = findViewById(R.id.back_button_tag);
		if (backButtonTag != null)
		{
			backButtonTag.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					// Uses the same translation key as the label text in setupTagEntries, rather
					// than a separate description key.
					String str = NoshUtils.getTranslation("back_button_tag", activityContext);
					if (str.isEmpty())
						str = "Back Button...";
					NoshUtils.showMessage(str, activityContext);
				}
			});
		}

		// Each token is written into its row so the user sees the exact text to paste into the
		// HTML.
		this.partyNameToken = "[PARTY_NAME_TEXTBOX]";
		final TextView partyNameTextbox = findViewById(R.id.party_name_textbox_text);
		if (partyNameTextbox != null)
			partyNameTextbox.setText(this.partyNameToken);

		this.groupSizeToken = "[GROUP_SIZE_TEXTBOX]";
		final TextView groupSizeTextbox = findViewById(R.id.group_size_textbox_text);
		if (groupSizeTextbox != null)
			groupSizeTextbox.setText(this.groupSizeToken);

		this.phoneToken = "[PHONE_TEXTBOX]";
		final TextView phoneTextbox = findViewById(R.id.phone_textbox_text);
		if (phoneTextbox != null)
			phoneTextbox.setText(this.phoneToken);

		this.countryCodeToken = "[COUNTRY_CODE_TEXTBOX]";
		final TextView countryCodeTextbox = findViewById(R.id.country_code_textbox_text);
		if (countryCodeTextbox != null)
			countryCodeTextbox.setText(this.countryCodeToken);

		this.notesToken = "[NOTES_TEXTBOX]";
		final TextView notesTextbox = findViewById(R.id.notes_textbox_text);
		if (notesTextbox != null)
			notesTextbox.setText(this.notesToken);

		this.assignmentToken = "[ASSIGNMENT_DROPDOWN]";
		final TextView assignmentDropdown = findViewById(R.id.assignment_dropdown_text);
		if (assignmentDropdown != null)
			assignmentDropdown.setText(this.assignmentToken);

		this.datePickerToken = "[DATE_PICKER]";
		final TextView datePicker = findViewById(R.id.date_picker_text);
		if (datePicker != null)
			datePicker.setText(this.datePickerToken);

		this.hourPickerToken = "[HOUR_PICKER]";
		final TextView hourPicker = findViewById(R.id.hour_picker_text);
		if (hourPicker != null)
			hourPicker.setText(this.hourPickerToken);

		this.minutePickerToken = "[MINUTE_PICKER]";
		final TextView minutePicker = findViewById(R.id.minute_picker_text);
		if (minutePicker != null)
			minutePicker.setText(this.minutePickerToken);

		this.ampmPickerToken = "[AMPM_PICKER]";
		final TextView ampmPicker = findViewById(R.id.ampm_picker_text);
		if (ampmPicker != null)
			ampmPicker.setText(this.ampmPickerToken);

		this.addReservationButtonToken = "[ADD_RESERVATION_BUTTON]";
		final TextView addReservationButton = findViewById(R.id.add_reservation_button_text);
		if (addReservationButton != null)
			addReservationButton.setText(this.addReservationButtonToken);

		this.backButtonToken = "[BACK_BUTTON]";
		final TextView backButton = findViewById(R.id.back_button_text);
		if (backButton != null)
			backButton.setText(this.backButtonToken);

		// Each copy button puts its row's token on the clipboard through copyText.
		this.partyNameCopyButton = findViewById(R.id.party_name_copy_button);
		this.partyNameCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, partyNameToken);
			}
		});

		this.groupSizeCopyButton = findViewById(R.id.group_size_copy_button);
		this.groupSizeCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, groupSizeToken);
			}
		});

		this.notesCopyButton = findViewById(R.id.notes_copy_button);
		this.notesCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, notesToken);
			}
		});

		this.countryCodeCopyButton = findViewById(R.id.country_code_copy_button);
		this.countryCodeCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, countryCodeToken);
			}
		});

		this.phoneCopyButton = findViewById(R.id.phone_copy_button);
		this.phoneCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, phoneToken);
			}
		});

		this.assignmentCopyButton = findViewById(R.id.assignment_copy_button);
		this.assignmentCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, assignmentToken);
			}
		});

		this.datePickerCopyButton = findViewById(R.id.date_picker_copy_button);
		this.datePickerCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, datePickerToken);
			}
		});

		this.hourPickerCopyButton = findViewById(R.id.hour_picker_copy_button);
		this.hourPickerCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, hourPickerToken);
			}
		});

		this.minutePickerCopyButton = findViewById(R.id.minute_picker_copy_button);
		this.minutePickerCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, minutePickerToken);
			}
		});

		this.ampmPickerCopyButton = findViewById(R.id.ampm_picker_copy_button);
		this.ampmPickerCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, ampmPickerToken);
			}
		});

		this.addButtonCopyButton = findViewById(R.id.add_button_copy_button);
		this.addButtonCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, addReservationButtonToken);
			}
		});

		this.backButtonCopyButton = findViewById(R.id.back_button_copy_button);
		this.backButtonCopyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NoshUtils.disableViewBriefly(v);
				copyText(activityContext, backButtonToken);
			}
		});

		// Indicator visibility is set only by validateReservation; these lookups just keep
		// references to them.
		this.partyNameIndicator = findViewById(R.id.party_name_indicator);
		this.groupSizeIndicator = findViewById(R.id.group_size_indicator);
		this.phoneIndicator = findViewById(R.id.phone_indicator);
		this.countryCodeIndicator = findViewById(R.id.country_code_indicator);
		this.notesIndicator = findViewById(R.id.notes_indicator);
		this.assignmentIndicator = findViewById(R.id.assignment_indicator);
		this.addButtonIndicator = findViewById(R.id.add_button_indicator);
		this.backButtonIndicator = findViewById(R.id.back_button_indicator);
		this.datePickerIndicator = findViewById(R.id.date_picker_indicator);
		this.hourPickerIndicator = findViewById(R.id.hour_picker_indicator);
		this.minutePickerIndicator = findViewById(R.id.minute_picker_indicator);
		this.ampmPickerIndicator = findViewById(R.id.ampm_picker_indicator);

		this.statusToggleLabel = findViewById(R.id.status_toggle_label);
		this.statusIcon = findViewById(R.id.status_icon);

		// The label starts with the close text, matching the branch that hides the panel on the
		// first tap if the panel is visible.
		String str = NoshUtils.getTranslation("notify_close_button", this.activityContext);
		this.statusToggleLabel.setText(str);

		this.statusPanel = findViewById(R.id.status_panel);
		final RelativeLayout statusToggleSection = findViewById(R.id.status_toggle_section);
		if (statusToggleSection != null)
		{
			statusToggleSection.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NoshUtils.disableViewBriefly(v);

					// Visible panel: hide it, switch to the status_green_default label and a down
					// arrow; otherwise show it with the close label and an up arrow.
					if (statusPanel.getVisibility() == View.VISIBLE)
					{
						statusPanel.setVisibility(View.GONE);
						String str = NoshUtils.getTranslation("status_green_default", activityContext);
						statusToggleLabel.setText(str);
						statusIcon.setImageResource(0);
						statusIcon.setImageResource(R.drawable.arrow_down);
					}
					else
					{
						statusPanel.setVisibility(View.VISIBLE);
						String str = NoshUtils.getTranslation("notify_close_button", activityContext);
						statusToggleLabel.setText(str);
						statusIcon.setImageResource(0);
						statusIcon.setImageResource(R.drawable.arrow_up);
					}
				}
			});
		}

		// Runs last so every indicator, copy button and row field the bridge callback touches is
		// assigned before the first preview can call it.
		reloadPreview();

	} /* initViews() */

	/**
	 * Pairs each static label and copy button with a translation key and has NoshUtils apply the
	 * language to them; all copy buttons share the kiosk_html_copy key.
	 */
	private void setupTagEntries()
	{
		ArrayList<FormField> views = new ArrayList<FormField>();

		views.add(new FormField((TextView)findViewById(R.id.title), "kiosk_html_add_reservation_view"));
		views.add(new FormField((TextView)findViewById(R.id.status_toggle_label), "notify_close_button"));

		views.add(new FormField((TextView)findViewById(R.id.party_name_tag), "party_name_tag"));
		views.add(new FormField((TextView)findViewById(R.id.party_name_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.group_size_tag), "group_size_tag"));
		views.add(new FormField((TextView)findViewById(R.id.group_size_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.country_code_tag), "country_code_tag"));
		views.add(new FormField((TextView)findViewById(R.id.country_code_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.phone_tag), "phone_tag"));
		views.add(new FormField((TextView)findViewById(R.id.phone_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.notes_tag), "notes_tag"));
		views.add(new FormField((TextView)findViewById(R.id.notes_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.assignment_tag), "assignment_tag"));
		views.add(new FormField((TextView)findViewById(R.id.assignment_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.datepicker_tag), "datepicker_tag"));
		views.add(new FormField((TextView)findViewById(R.id.date_picker_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.hourpicker_tag), "hourpicker_tag"));
		views.add(new FormField((TextView)findViewById(R.id.hour_picker_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.minutepicker_tag), "minutepicker_tag"));
		views.add(new FormField((TextView)findViewById(R.id.minute_picker_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.ampmpicker_tag), "ampmpicker_tag"));
		views.add(new FormField((TextView)findViewById(R.id.ampm_picker_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.add_button_tag), "add_reservation_button_tag"));
		views.add(new FormField((TextView)findViewById(R.id.add_button_copy_button), "kiosk_html_copy"));

		views.add(new FormField((TextView)findViewById(R.id.back_button_tag), "back_button_tag"));
		views.add(new FormField((TextView)findViewById(R.id.back_button_copy_button), "kiosk_html_copy"));

		NoshUtils.applyLanguageToViews(views, this.activityContext);

	} /* setupTagEntries() */

	/**
	 * Builds the preview page from the editor text and the validation script, then registers a new
	 * bridge under the name reservation_data on every call.
	 */
	public void reloadPreview()
	{
		final String html_code = htmlInput.getText().toString();
		String content = "";

		InputStream is;
		byte[] buffer;
		try
		{
			is = this.getAssets().open("js/kiosk_validate_reservation.js");
			int size = is.available();

			buffer = new byte[size];
			is.read(buffer);
			is.close();
			content = new String(buffer, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		previewWebView.getSettings().setJavaScriptEnabled(true);
		// The script is appended after the user's HTML, so it ends up at the end of the loaded
		// document; the base URL is empty.
		previewWebView.loadDataWithBaseURL("", html_code + content, "text/html", "UTF-8", null);
		previewWebView.getSettings().setJavaScriptEnabled(true);
		previewWebView.addJavascriptInterface(new ReservationBridge(this), "reservation_data");

	} /* reloadPreview() */

	/**
	 * Receives calls from the preview page's JavaScript; the stored context is kept but not read
	 * by the method shown.
	 */
	public class ReservationBridge
	{
		Context context;
		ReservationBridge(Context context)
		{
			this.context = context;
		} /* ReservationBridge() */

		/**
		 * JavaScript-interface calls arrive on a WebView background thread, so all view and list
		 * work is posted to the UI thread.
		 */
		@JavascriptInterface
		public void validateReservation(final String json)
		{
			KioskCustomAddReservation.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						String reserve_phone_number = "";
						String reserve_group_size = "";
						String reserve_quick_notes = "";
						String reserve_assignments = "";

						// Each setting is read only when its key exists and is non-empty, else it
						// stays "". Malformed JSON throws into the catch below and leaves the
						// views unchanged.
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.has("reservePhoneNumber") && !jsonObject.getString("reservePhoneNumber").isEmpty())
							reserve_phone_number = jsonObject.getString("reservePhoneNumber");
						if (jsonObject.has("reserveGroupSize") && !jsonObject.getString("reserveGroupSize").isEmpty())
							reserve_group_size = jsonObject.getString("reserveGroupSize");
						if (jsonObject.has("reserveQuickNotes") && !jsonObject.getString("reserveQuickNotes").isEmpty())
							reserve_quick_notes = jsonObject.getString("reserveQuickNotes");
						if (jsonObject.has("reserveAssignments") && !jsonObject.getString("reserveAssignments").isEmpty())
							reserve_assignments = jsonObject.getString("reserveAssignments");

						// Check tags in html file //
						final String html = htmlInput.getText().toString();

						// The list is rebuilt from scratch on each call: 7 tokens are always
						// expected (party name, four pickers, two buttons), and up to 5 more
						// depend on settings, for at most 12.
						unusedTokens.clear();

						unusedTokens.add("[PARTY_NAME_TEXTBOX]");
						// Matching ignores case, so "Required" or "SHOW" expects the group size
						// token and shows its row; any other value, or a missing key, hides the
						// row and drops the token from the check.
						if (reserve_group_size.equalsIgnoreCase("show") || reserve_group_size.equalsIgnoreCase("required"))
						{
							unusedTokens.add("[GROUP_SIZE_TEXTBOX]");
							groupSizeRow.setVisibility(View.VISIBLE);
						}
						else
							groupSizeRow.setVisibility(View.GONE);

						// Phone collection expects two tokens, country code and phone, and shows
						// both rows together.
						if (reserve_phone_number.equalsIgnoreCase("optional") || reserve_phone_number.equalsIgnoreCase("required"))
						{
							unusedTokens.add("[COUNTRY_CODE_TEXTBOX]");
							unusedTokens.add("[PHONE_TEXTBOX]");
							countryCodeRow.setVisibility(View.VISIBLE);
							phoneRow.setVisibility(View.VISIBLE);
						}
						else
						{
							countryCodeRow.setVisibility(View.GONE);
							phoneRow.setVisibility(View.GONE);
						}

						// Any of five notes values expects the notes token; for example
						// "quick_notes" shows the row, while "hide" would hide it.
						if (reserve_quick_notes.equalsIgnoreCase("display") || reserve_quick_notes.equalsIgnoreCase("optional") || reserve_quick_notes.equalsIgnoreCase("quick_notes") || reserve_quick_notes.equalsIgnoreCase("required") || reserve_quick_notes.equalsIgnoreCase("required_quick_notes"))
						{
							unusedTokens.add("[NOTES_TEXTBOX]");
							notesRow.setVisibility(View.VISIBLE);
						}
						else
							notesRow.setVisibility(View.GONE);

						if (reserve_assignments.equalsIgnoreCase("optional") || reserve_assignments.equalsIgnoreCase("required"))
						{
							unusedTokens.add("[ASSIGNMENT_DROPDOWN]");
							assignmentRow.setVisibility(View.VISIBLE);
						}
						else
							assignmentRow.setVisibility(View.GONE);

						unusedTokens.add("[DATE_PICKER]");
						unusedTokens.add("[HOUR_PICKER]");
						unusedTokens.add("[MINUTE_PICKER]");
						unusedTokens.add("[AMPM_PICKER]");

						unusedTokens.add("[ADD_RESERVATION_BUTTON]");
						unusedTokens.add("[BACK_BUTTON]");

						// All tokens start as missing (indicator hidden, copy button shown) before
						// the search, including tokens whose rows are hidden.
						partyNameIndicator.setVisibility(View.GONE);
						partyNameCopyButton.setVisibility(View.VISIBLE);
						groupSizeIndicator.setVisibility(View.GONE);
						groupSizeCopyButton.setVisibility(View.VISIBLE);
						phoneIndicator.setVisibility(View.GONE);
						phoneCopyButton.setVisibility(View.VISIBLE);
						countryCodeIndicator.setVisibility(View.GONE);
						countryCodeCopyButton.setVisibility(View.VISIBLE);
						notesIndicator.setVisibility(View.GONE);
						notesCopyButton.setVisibility(View.VISIBLE);
						assignmentIndicator.setVisibility(View.GONE);
						assignmentCopyButton.setVisibility(View.VISIBLE);
						datePickerIndicator.setVisibility(View.GONE);
						datePickerCopyButton.setVisibility(View.VISIBLE);
						hourPickerIndicator.setVisibility(View.GONE);
						hourPickerCopyButton.setVisibility(View.VISIBLE);
						minutePickerIndicator.setVisibility(View.GONE);
						minutePickerCopyButton.setVisibility(View.VISIBLE);
						ampmPickerIndicator.setVisibility(View.GONE);
						ampmPickerCopyButton.setVisibility(View.VISIBLE);
						addButtonIndicator.setVisibility(View.GONE);
						addButtonCopyButton.setVisibility(View.VISIBLE);
						backButtonIndicator.setVisibility(View.GONE);
						backButtonCopyButton.setVisibility(View.VISIBLE);

						// With empty HTML nothing below runs, so every expected token stays
						// missing and the status message keeps whatever text it had before.
						if (!html.isEmpty())
						{
							// A plain substring test: the token counts as found anywhere in the
							// text, even inside an HTML comment. A token that is not expected
							// still flips its indicator, while removing it from the list does
							// nothing.
							if (html.contains("[PARTY_NAME_TEXTBOX]"))
							{
								unusedTokens.remove("[PARTY_NAME_TEXTBOX]");
								partyNameIndicator.setVisibility(View.VISIBLE);
								partyNameCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[GROUP_SIZE_TEXTBOX]"))
							{
								unusedTokens.remove("[GROUP_SIZE_TEXTBOX]");
								groupSizeIndicator.setVisibility(View.VISIBLE);
								groupSizeCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[COUNTRY_CODE_TEXTBOX]"))
							{
								unusedTokens.remove("[COUNTRY_CODE_TEXTBOX]");
								countryCodeIndicator.setVisibility(View.VISIBLE);
								countryCodeCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[PHONE_TEXTBOX]"))
							{
								unusedTokens.remove("[PHONE_TEXTBOX]");
								phoneIndicator.setVisibility(View.VISIBLE);
								phoneCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[NOTES_TEXTBOX]"))
							{
								unusedTokens.remove("[NOTES_TEXTBOX]");
								notesIndicator.setVisibility(View.VISIBLE);
								notesCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[ASSIGNMENT_DROPDOWN]"))
							{
								unusedTokens.remove("[ASSIGNMENT_DROPDOWN]");
								assignmentIndicator.setVisibility(View.VISIBLE);
								assignmentCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[DATE_PICKER]"))
							{
								unusedTokens.remove("[DATE_PICKER]");
								datePickerIndicator.setVisibility(View.VISIBLE);
								datePickerCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[HOUR_PICKER]"))
							{
								unusedTokens.remove("[HOUR_PICKER]");
								hourPickerIndicator.setVisibility(View.VISIBLE);
								hourPickerCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[MINUTE_PICKER]"))
							{
								unusedTokens.remove("[MINUTE_PICKER]");
								minutePickerIndicator.setVisibility(View.VISIBLE);
								minutePickerCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[AMPM_PICKER]"))
							{
								unusedTokens.remove("[AMPM_PICKER]");
								ampmPickerIndicator.setVisibility(View.VISIBLE);
								ampmPickerCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[ADD_RESERVATION_BUTTON]"))
							{
								unusedTokens.remove("[ADD_RESERVATION_BUTTON]");
								addButtonIndicator.setVisibility(View.VISIBLE);
								addButtonCopyButton.setVisibility(View.GONE);
							}

							if (html.contains("[BACK_BUTTON]"))
							{
								unusedTokens.remove("[BACK_BUTTON]");
								backButtonIndicator.setVisibility(View.VISIBLE);
								backButtonCopyButton.setVisibility(View.GONE);
							}

							// Example: phone set to optional and the HTML containing every token
							// except country code and phone leaves 2 entries, so the plural text
							// becomes "2 items not used!"; a single missing token uses the
							// singular key.
							if (unusedTokens.size() > 0)
							{
								String status_message;

								if (unusedTokens.size() <= 1)
								{
									status_message = NoshUtils.getTranslation("item_not_used_single", activityContext);
									if (status_message.isEmpty())
										status_message = "[items_count] item not used!";
									status_message = status_message.replace("[items_count]", String.valueOf(unusedTokens.size()));
								}
								else
								{
									status_message = NoshUtils.getTranslation("items_not_used_multi", activityContext);
									if (status_message.isEmpty())
										status_message = "[items_count] items not used!";
									status_message = status_message.replace("[items_count]", String.valueOf(unusedTokens.size()));
								}

								// Parsed with Html.fromHtml, so a translation may carry markup;
								// red text with no background marks the failure.
								statusMessage.setText(Html.fromHtml(status_message));
								statusMessage.setTextColor(Color.parseColor("#ff0000"));
								statusMessage.setBackgroundResource(0);
							}
							else
							{
								// Every expected token was found, so the message turns green and
								// gets the bordered background.
								String status_message = NoshUtils.getTranslation("all_items_included", activityContext);
								if (status_message.isEmpty())
									status_message = "All items included!";

								statusMessage.setText(status_message);
								statusMessage.setTextColor(Color.parseColor("#1ea60f"));
								statusMessage.setBackgroundResource(R.drawable.border_tag_status);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} /* validateReservation() */
	} /* class ReservationBridge */

	/**
	 * Calls the base back handling directly, skipping the unsaved-changes check in onBackPressed;
	 * the dialog buttons use it to leave.
	 */
	public void closeActivity()
	{
		super.onBackPressed();

	} /* closeActivity() */

	/**
	 * Leaves at once when the editor matches savedHtml; otherwise asks Yes, No or Cancel with
	 * translated labels that fall back to English.
	 */
	public void onBackPressed()
	{
		final String html = htmlInput.getText().toString();
		// The comparison is case-sensitive, so an edit that only changes letter case also asks
		// whether to save.
		if (!html.equals(this.savedHtml))
		{
			String title = NoshUtils.getTranslation("save_html_confirm", this.activityContext);
			if (title.isEmpty())
				title = "Do you want to save HTML?";

			String text = NoshUtils.getTranslation("toggle_yes", this.activityContext);
			if (text.isEmpty())
				text = "Yes";
			final String yes = text;

			text = NoshUtils.getTranslation("toggle_no", this.activityContext);
			if (text.isEmpty())
				text = "No";
			final String no = text;

			text = NoshUtils.getTranslation("action_cancel", this.activityContext);
			if (text.isEmpty())
				text = "Cancel";
			final String cancel = text;

			AlertDialog.Builder builder = new AlertDialog.Builder(this.activityContext);
			builder.setTitle(title);

			builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
			{
				// Saves the text captured when back was pressed, broadcasts kiosk_html_update,
				// then closes; savedHtml is not updated because the screen is closing.
				public void onClick(DialogInterface dialog, int which)
				{
					preferences.edit().putString("KIOSK_ADD_RESERVATION_HTML", html).apply();
					NoshUtils.sendBroadcastAction(activityContext, "kiosk_html_update");
					closeActivity();
				}
			});

			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
			{
				// Cancel only closes the dialog, keeping the screen and its unsaved edits.
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			builder.setNeutralButton(no, new DialogInterface.OnClickListener()
			{
				// No leaves without saving, discarding the edits.
				public void onClick(DialogInterface dialog, int which)
				{
					closeActivity();
				}
			});

			builder.show();
		}
		else super.onBackPressed();
	} /* onBackPressed() */

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.kiosk_custom_add_reservation);

		this.activityContext = this;
		this.preferences = NoshListDatabaseHelper.getPreferences(this);
		// Created before initViews, whose final reloadPreview can lead to validateReservation
		// clearing and filling this list.
		this.unusedTokens = new ArrayList();

		initViews();
		setupTagEntries();

		this.reloadReceiver = new BroadcastReceiver()
		{
			// On reload_template, rereads the saved HTML, using loadAddReservationHtml as the
			// default when the key is absent, and makes it both the baseline and the editor text.
			// The setText fires the watcher, so settings are marked changed and the preview
			// reloads, but back press then sees no difference.
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					savedHtml = preferences.getString("KIOSK_ADD_RESERVATION_HTML", NoshUtils.loadAddReservationHtml(activityContext));
					htmlInput.setText(savedHtml);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("reload_template");

		// From API 33 the receiver is registered on the application context as not exported, with
		// no permission and no handler; older versions register on the activity itself.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			ContextCompat.registerReceiver(this.getApplicationContext(), this.reloadReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(this.reloadReceiver, intentFilter);

	} /* onCreate() */

	protected void onDestroy()
	{
		super.onDestroy();

		// Unregisters from the same context the registration branch used; unregistering a receiver
		// from a context it was not registered on throws IllegalArgumentException.
		if (this.reloadReceiver != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				this.getApplicationContext().unregisterReceiver(this.reloadReceiver);
			else
				this.unregisterReceiver(this.reloadReceiver);
		}

	} /* onDestroy() */
} /* class KioskCustomAddReservation */
