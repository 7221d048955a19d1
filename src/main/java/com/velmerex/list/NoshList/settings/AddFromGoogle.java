/*
 * Shows a settings screen for letting customers join the waitlist from a Google search listing,
 * and keeps its controls in sync with shared preferences. onCreate finds the preferences, then
 * initViews wires the views and listeners, then loadSettings fills them from stored values. A
 * local broadcast reruns loadSettings whenever server data arrives. The play-sound and party-size
 * choices are written as soon as they change; the remaining flags and the policy text are held in
 * fields and written only by saveSettings on back press. Every change also raises
 * SettingsActivity.settingsDirty.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class AddFromGoogle extends Activity {

	/**
	 * Held in memory between loadSettings or the toggles and saveSettings; boxed, so they must be
	 * assigned by initViews and loadSettings before saveSettings unboxes them.
	 */
	private Boolean partnersIntegrationActive;
	private Boolean partnersAutoApproval;
	private Boolean policyTextEnabled;
	private Boolean maxSizeTextEnabled;
	private SharedPreferences prefs;
	private BroadcastReceiver dataReceiver;
	private ToggleButton autoApprovalToggle;
	private ToggleButton playSoundToggle;
	private ToggleButton policyTextToggle;
	private RelativeLayout policyTextLayout;
	private ToggleButton maxSizeToggle;
	private EditText policyTextMessageField;
	private RelativeLayout maxSizeLayout;
	private TextView peopleSizeView;
	private TextView autoApprovalLabel;
	private TextView playSoundLabel;
	private TextView peopleSizeLabel;
	private TextView policyTextLabel;
	private TextView maxSizeLabel;
	private TextView phoneLabel;
	private TextView partySizeNote;
	private String policyText;
	/**
	 * Party-size limit shown in the picker and in the note; defaults to 20 when nothing is stored.
	 */
	private int peopleSize;
	/**
	 * Width from the root content view's layout params, passed to the party-size popup; it becomes
	 * 0 if reading it throws.
	 */
	private int contentWidth;

	/**
	 * Must run before loadSettings, because loadSettings uses these view fields and the active
	 * flag read here.
	 */
	private void initViews() {

		partnersIntegrationActive = prefs.getBoolean("PARTNERS_INTEGRATION_ACTIVE", false);
		ToggleButton activateToggle = findViewById(ResourceIds.activate_toggle);
		autoApprovalToggle = findViewById(ResourceIds.auto_approval_toggle);
		playSoundToggle = findViewById(ResourceIds.play_sound_toggle);
		TextView infoButton = findViewById(ResourceIds.info_button);
		peopleSizeView = findViewById(ResourceIds.people_size_value);
		autoApprovalLabel = findViewById(ResourceIds.auto_approval_label);
		playSoundLabel = findViewById(ResourceIds.play_sound_label);
		peopleSizeLabel = findViewById(ResourceIds.people_size_label);
		policyTextLabel = findViewById(ResourceIds.policy_text_label);
		maxSizeLabel = findViewById(ResourceIds.max_size_label);
		phoneLabel = findViewById(ResourceIds.phone_label);

		// The stored state is applied before the listener is attached, so loading neither raises
		// the dirty flag nor shows the activation alert.
		if (partnersIntegrationActive) {
			activateToggle.setChecked(true);
		}
		else {
			activateToggle.setChecked(false);
		}

		policyTextToggle = findViewById(ResourceIds.policy_text_toggle);
		policyTextLayout = findViewById(ResourceIds.policy_text_layout);
		maxSizeToggle = findViewById(ResourceIds.max_size_toggle);
		maxSizeLayout = findViewById(ResourceIds.max_size_layout);
		policyTextMessageField = findViewById(ResourceIds.policy_text_field);
		partySizeNote = findViewById(ResourceIds.party_size_note);

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NoshUtils.disableViewBriefly(view);

				try {
					TextView message = new TextView(AddFromGoogle.this);
					message.setTextColor(Color.WHITE);
					final float scale = getResources().getDisplayMetrics().density;
					// Converts 20 dp to pixels, rounding to the nearest pixel; at density 2.0 this
					// gives 40.5, truncated to 40.
					int pixels = (int) (20 * scale + 0.5f);
					message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					message.setPadding(pixels, pixels, pixels, pixels);

					final SpannableString str = new SpannableString("Get more customers by allowing them to add themselves to the waitlist" +
							" when searching for your business on Google.  For more information check out https://www.partner-site.example/google");

					// Turns the web address in the text into a tappable span; the movement method
					// set below is what makes taps on it open the link.
					Linkify.addLinks(str, Linkify.WEB_URLS);

					message.setText(str);
					message.setMovementMethod(LinkMovementMethod.getInstance());

					AlertDialog.Builder builder = new AlertDialog.Builder(AddFromGoogle.this);
					builder.setTitle("Add From Google");
					builder.setView(message);
					builder.setNeutralButton(NoshUtils.getLocalizedString("ok", AddFromGoogle.this, "Ok"), null);

					builder.show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Only the field changes here; the active state reaches the preferences only through
		// saveSettings. Switching on enables the dependent controls and darkens their labels, and
		// switching off disables and greys them, matching loadSettings.
		activateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton compoundButton,
					boolean isChecked) {

				if (isChecked) {
					SettingsActivity.settingsDirty = true;
					partnersIntegrationActive = true;
					NoshUtils.showAlert("Add From Google", "It may take up to 24 hours for this to become active on Google", AddFromGoogle.this);
					autoApprovalToggle.setEnabled(true);
					playSoundToggle.setEnabled(true);
					peopleSizeView.setEnabled(true);
					autoApprovalLabel.setTextColor(Color.parseColor("#020002"));
					playSoundLabel.setTextColor(Color.parseColor("#020002"));
					peopleSizeLabel.setTextColor(Color.parseColor("#020002"));
					policyTextLabel.setTextColor(Color.parseColor("#020002"));
					maxSizeLabel.setTextColor(Color.parseColor("#020002"));
					phoneLabel.setTextColor(Color.parseColor("#020002"));
				} else {
					SettingsActivity.settingsDirty = true;
					partnersIntegrationActive = false;
					autoApprovalToggle.setEnabled(false);
					playSoundToggle.setEnabled(false);
					peopleSizeView.setEnabled(false);
					autoApprovalLabel.setTextColor(Color.parseColor("#808080"));
					playSoundLabel.setTextColor(Color.parseColor("#808080"));
					peopleSizeLabel.setTextColor(Color.parseColor("#808080"));
					policyTextLabel.setTextColor(Color.parseColor("#808080"));
					maxSizeLabel.setTextColor(Color.parseColor("#808080"));
					phoneLabel.setTextColor(Color.parseColor("#808080"));

				}
			}
		});


		autoApprovalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton compoundButton,
					boolean isChecked) {

				SettingsActivity.settingsDirty = true;

				if (isChecked) {
					partnersAutoApproval = true;
				} else {
					partnersAutoApproval = false;
				}
			}
		});

		// The play-sound value defaults to on and is applied before its listener is attached, so
		// loading does not mark settings dirty.
		boolean playSound = prefs.getBoolean("GOOGLE_PLAY_SOUND", true);
		if (playSound) {
			playSoundToggle.setChecked(true);
		}
		else {
			playSoundToggle.setChecked(false);
		}

		playSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton compoundButton,
					boolean isChecked) {

				SettingsActivity.settingsDirty = true;

				// Written at once with apply rather than waiting for saveSettings.
				if (isChecked) {
					prefs.edit().putBoolean("GOOGLE_PLAY_SOUND", true).apply();
				} else {
					prefs.edit().putBoolean("GOOGLE_PLAY_SOUND", false).apply();
				}
			}
		});

		peopleSize = prefs.getInt("GOOGLE_PEOPLE_SIZE", 20);
		if (peopleSizeView != null) {
			peopleSizeView.setText(peopleSize + " people");

			peopleSizeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View openSnotLoc) {

					SettingsActivity.settingsDirty = true;

					ArrayList<String> peopleSizeOptionsArrayList = new ArrayList<>();

					// Offers party sizes 1 through 99 as strings.
					for (int x = 1; x <= 99; x++) {
						try {
							peopleSizeOptionsArrayList.add(String.valueOf(x));
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}

					// Rereads the stored value so the list highlights the last saved choice; for
					// 20 the index is 19, and a value outside 1 to 99 gives -1.
					peopleSize = prefs.getInt("GOOGLE_PEOPLE_SIZE", 20);
					int position = peopleSizeOptionsArrayList.indexOf(String.valueOf(peopleSize));

					final OptionListAdapter listAdapter = new OptionListAdapter(AddFromGoogle.this, peopleSizeOptionsArrayList, position, "");

					final ListPopup popup = ListPopup.create(AddFromGoogle.this, LayoutIds.list_popup, contentWidth, "down_arrow");

					popup.listView.setAdapter(listAdapter);
					popup.configure("People Size", 300, 250, false);

					popup.show(openSnotLoc);

					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Releases the popup's resources once it closes, whether by a pick or
							// by tapping away.
							popup.release();
						}
					});

					popup.listView.setOnItemClickListener((parent, view, p, id) -> {

						SettingsActivity.settingsDirty = true;

						// Maps the tapped row back to its number, so row 4 yields 5, which is
						// shown, saved at once and used in the note.
						peopleSize = Integer.parseInt(peopleSizeOptionsArrayList.get(p));
						peopleSizeView.setText(peopleSize + " people");
						prefs.edit().putInt("GOOGLE_PEOPLE_SIZE", peopleSize).apply();

						popup.dismiss();
						// An empty stored phone number leaves the number off the note's sentence.
						String phoneNumber = prefs.getString("property_place_phone_number", "");
						if (phoneNumber.isEmpty()) {
							partySizeNote.setText("For parties larger than " + peopleSize + " please call the restaurant.");
						}
						else {
							partySizeNote.setText("For parties larger than " + peopleSize + " please call the restaurant at " + phoneNumber);
						}
					});
				}
			});
		}

		policyTextToggle.setOnCheckedChangeListener(this::onPolicyTextCheckedChanged);

		maxSizeToggle.setOnCheckedChangeListener(this::onMaxSizeCheckedChanged);

		policyTextMessageField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after) {
			}

			@Override
			public void onTextChanged(
					CharSequence s,
					int start,
					int before,
					int count) {

				SettingsActivity.settingsDirty = true;
				// Limit the message to 100 characters
				String msgText = s.toString();
				// Keeps only the first 100 characters; pasting 120 characters leaves the first
				// 100. The setText call runs this watcher again, but with 100 characters the check
				// fails, so it does not loop.
				if (msgText.length() > 100) {
					msgText = msgText.substring(0, 100);
					policyTextMessageField.setText(msgText);
					try {
						// Moves the cursor to the end, because replacing the text resets the
						// selection.
						policyTextMessageField.setSelection(policyTextMessageField.getText().length());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					NoshUtils.showMessage(NoshUtils.getTranslation("error_notification_limit", AddFromGoogle.this), AddFromGoogle.this);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Stores the choice in memory for saveSettings and shows or hides the policy text section to
	 * match.
	 */
	private void onPolicyTextCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			SettingsActivity.settingsDirty = true;
			policyTextEnabled = true;
			policyTextLayout.setVisibility(RelativeLayout.VISIBLE);

		} else {
			SettingsActivity.settingsDirty = true;
			policyTextEnabled = false;
			policyTextLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Stores the choice in memory for saveSettings and shows or hides the max-size section to
	 * match.
	 */
	private void onMaxSizeCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			SettingsActivity.settingsDirty = true;
			maxSizeTextEnabled = true;
			maxSizeLayout.setVisibility(RelativeLayout.VISIBLE);

		} else {
			SettingsActivity.settingsDirty = true;
			maxSizeTextEnabled = false;
			maxSizeLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Also called from the broadcast receiver, so it must rebuild the whole screen from the
	 * preferences. The active flag is not reread here and keeps its value from initViews or the
	 * activate toggle.
	 */
	private void loadSettings() {

		policyTextEnabled = prefs.getBoolean("enabled_google_policy_text", false);
		maxSizeTextEnabled = prefs.getBoolean("enabled_google_maxsize_text", false);
		policyText = prefs.getString("google_policy_text_message", "");
		partnersAutoApproval = prefs.getBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL", false);

		// autoApprovalToggle's listener is already attached, so checking it here also updates
		// partnersAutoApproval and the dirty flag.
		if(partnersAutoApproval) {
			autoApprovalToggle.setChecked(true);
		}
		else {
			autoApprovalToggle.setChecked(false);
		}

		if (partnersIntegrationActive) {
			autoApprovalToggle.setEnabled(true);
			playSoundToggle.setEnabled(true);
			peopleSizeView.setEnabled(true);
			autoApprovalLabel.setTextColor(Color.parseColor("#020002"));
			playSoundLabel.setTextColor(Color.parseColor("#020002"));
			peopleSizeLabel.setTextColor(Color.parseColor("#020002"));
			policyTextLabel.setTextColor(Color.parseColor("#020002"));
			maxSizeLabel.setTextColor(Color.parseColor("#020002"));
			phoneLabel.setTextColor(Color.parseColor("#020002"));
		}
		else {
			partnersIntegrationActive = false;
			autoApprovalToggle.setEnabled(false);
			playSoundToggle.setEnabled(false);
			peopleSizeView.setEnabled(false);
			autoApprovalLabel.setTextColor(Color.parseColor("#808080"));
			playSoundLabel.setTextColor(Color.parseColor("#808080"));
			peopleSizeLabel.setTextColor(Color.parseColor("#808080"));
			policyTextLabel.setTextColor(Color.parseColor("#808080"));
			maxSizeLabel.setTextColor(Color.parseColor("#808080"));
			phoneLabel.setTextColor(Color.parseColor("#808080"));
		}

		policyTextMessageField.setText(policyText);

		if(policyTextEnabled) {
			policyTextToggle.setChecked(true);
			policyTextLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		else {
			policyTextToggle.setChecked(false);
			policyTextLayout.setVisibility(RelativeLayout.GONE);
		}

		if(maxSizeTextEnabled) {
			maxSizeToggle.setChecked(true);
			maxSizeLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		else {
			maxSizeToggle.setChecked(false);
			maxSizeLayout.setVisibility(RelativeLayout.GONE);
		}

		// Uses peopleSize as set in initViews or by the picker, giving for example "For parties
		// larger than 20 please call the restaurant." when no phone number is stored.
		String phoneNumber = prefs.getString("property_place_phone_number", "");
		String noteText = "";
		if(phoneNumber.isEmpty()) {
			noteText = "For parties larger than " + peopleSize + " please call the restaurant.";
		}
		else {
			noteText = "For parties larger than " + peopleSize + " please call the restaurant at " + phoneNumber;
		}
		partySizeNote.setText(noteText);
	}

	private void saveSettings() {
		if(partnersIntegrationActive) {
			// commit writes synchronously, so the values are stored before the screen closes.
			prefs.edit().putBoolean("PARTNERS_INTEGRATION_ACTIVE", true).commit();
		}
		else {
			prefs.edit().putBoolean("PARTNERS_INTEGRATION_ACTIVE", false).commit();
		}

		if(partnersAutoApproval) {
			prefs.edit().putBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL", true).commit();
		}
		else {
			prefs.edit().putBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL", false).commit();
		}

		if(policyTextEnabled) {
			prefs.edit().putBoolean("enabled_google_policy_text", true).commit();
		}
		else {
			prefs.edit().putBoolean("enabled_google_policy_text", false).commit();
		}

		if(maxSizeTextEnabled) {
			prefs.edit().putBoolean("enabled_google_maxsize_text", true).commit();
		}
		else {
			prefs.edit().putBoolean("enabled_google_maxsize_text", false).commit();
		}

		// The text is taken from the field, not the policyText field, so unsaved edits are kept.
		prefs.edit().putString("google_policy_text_message", policyTextMessageField.getText().toString()).commit();
	}

	@Override
	public void onBackPressed() {
		// Back press is the only path that saves these settings, so it must run before the
		// activity finishes.
		saveSettings();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside taps are ignored so the screen can only close through back, which is where
		// saving happens.
		this.setFinishOnTouchOutside(false);
		setContentView(LayoutIds.activity_add_from_google);

		prefs = NoshListDatabaseHelper.getPreferences(this);

		try {
			ViewGroup outerView = findViewById(android.R.id.content);
			// The first child of the content frame is the layout's root view; its width may be a
			// pixel size or a negative layout constant such as match_parent.
			ViewGroup contentView = (ViewGroup)outerView.getChildAt(0);
			ViewGroup.LayoutParams contentSize = contentView.getLayoutParams();
			contentWidth = contentSize.width;
		} catch (Exception e) {
			contentWidth = 0;
		}

		initViews();
		loadSettings();

		// Reload the settings whenever new data arrives from the server
		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(
					Context context,
					Intent intent) {

				// Matches the action case-insensitively; other actions are ignored.
				if (intent.getAction() != null &&
						intent.getAction().equalsIgnoreCase("data_received_from_server")) {
					loadSettings();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("data_received_from_server");
		// On newer releases the receiver is registered on the application context as not exported,
		// so onDestroy has to unregister from that same context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ContextCompat.registerReceiver(getApplicationContext(), dataReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(dataReceiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Mirrors the registration branch so the receiver is removed from the context it was
		// registered on.
		if (dataReceiver != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getApplicationContext().unregisterReceiver(dataReceiver);
			}
			else {
				unregisterReceiver(dataReceiver);
			}
		}
		super.onDestroy();
	}
}
