/*
 * Runs the login screen. It loads a localized string table from preferences, builds the email and
 * password form, and passes valid credentials to LoginSession. A broadcast receiver registered in
 * onCreate handles two actions: "language_received" reloads the string table and reapplies the
 * texts, and "InternetAvailable" re-enables a form that started disabled. When there is no network
 * and no stored device id, the form is disabled and, after one second, a background HandlerThread
 * checks reachability every second until it broadcasts "InternetAvailable". onDestroy unregisters
 * the receiver and quits that thread.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist.LoginSession;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.ServerSyncManager;

import app.waitlist2.NotificationSettings;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.util.CommonListApp;

import org.json.JSONObject;

public class LoginView extends Activity {
	private EditText emailField;
	private EditText passwordField;
	private Button signInButton;
	private CheckBox forgotPasswordLink;
	private CheckBox rememberMeCheckBox;
	private RadioGroup authModeGroup;
	/**
	 * Holds the result of requestWindowFeature; when false, configureRadioMode does nothing and
	 * authModeGroup stays null.
	 */
	private boolean windowFeatureRequested;
	/**
	 * Dismissed in showSignInError and onDestroy, each time behind a null check, so it may stay
	 * null here.
	 */
	public ProgressDialog progressDialog;
	/**
	 * These three are created only in the offline timer's onFinish, so they stay null when the
	 * screen opens online.
	 */
	private HandlerThread handlerThread;
	private Handler handler;
	private Runnable internetCheckRunnable;
	private SharedPreferences pref;
	/**
	 * Stays null if the stored JSON cannot be parsed; getLocalizedString then returns the fallback
	 * for every key.
	 */
	private JSONObject localizedStrings;
	private BroadcastReceiver languageReceiver;

	/**
	 * Runs in onCreate before the group's listener is attached, so checking the sign-in radio here
	 * does not trigger the sign-up navigation.
	 */
	private void configureRadioMode() {
		if (windowFeatureRequested) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			View signUpLabel = findViewById(ResourceIds.loginTitle);
			findViewById(ResourceIds.authModeContainer).setVisibility(View.VISIBLE);
			authModeGroup = findViewById(ResourceIds.authModeGroup);
			((RadioButton) findViewById(ResourceIds.signUpRadio)).setText(getLocalizedString("action_sign_up", "Sign up"));
			((RadioButton) findViewById(ResourceIds.signInRadio)).setText(getLocalizedString("action_sign_in", "Sign in"));
			((RadioButton) findViewById(ResourceIds.signInRadio)).setChecked(true);
			signUpLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * The email is trimmed but the password is not. The password is checked first, so submitting
	 * with both fields empty shows only the password message.
	 */
	private void attemptLogin() {
		final String userEmail = emailField.getText().toString().trim();
		final String userPassword = passwordField.getText().toString();

		if (userPassword.length() == 0) {
			NoshUtils.showMessage(getLocalizedString("invalid_password", "Invalid Password"), this);
		} else if (userEmail == null || userEmail.length() == 0) {
			NoshUtils.showMessage(getLocalizedString("invalid_email", "Invalid Email"), this);
		} else if (!NoshUtils.isValidEmail(userEmail)) {
			NoshUtils.showMessage(getLocalizedString("invalid_email", "Invalid Email"), this);
		} else {
			// Reached only when the password is non-empty and the email passes
			// NoshUtils.isValidEmail.
			LoginSession loginSession = new LoginSession(this, getApplicationContext());
			loginSession.startLoginWithFlag(userEmail, userPassword, true);
		}
	}

	/**
	 * Each lookup by id is null-checked, so this also runs when the layout lacks these views. The
	 * offline message here is fixed English and does not come from the string table.
	 */
	private void disableForm() {
		signInButton.setEnabled(false);
		emailField.setEnabled(false);
		rememberMeCheckBox.setEnabled(false);
		passwordField.setEnabled(false);

		TextView noInternetTextView = findViewById(ResourceIds.noInternetText);
		if (noInternetTextView != null) {
			noInternetTextView.setText("Internet must be enabled to perform Login/Signup.");
			noInternetTextView.setVisibility(View.VISIBLE);
		}

		RadioButton signupRadioButton = findViewById(ResourceIds.signUpRadio);
		if (signupRadioButton != null) {
			signupRadioButton.setEnabled(false);
		}

		RadioButton signinRadioButton = findViewById(ResourceIds.signInRadio);
		if (signinRadioButton != null) {
			signinRadioButton.setEnabled(false);
		}
	}

	/**
	 * Mirrors disableForm; the receiver calls it when "InternetAvailable" arrives.
	 */
	private void enableForm() {
		signInButton.setEnabled(true);
		emailField.setEnabled(true);
		rememberMeCheckBox.setEnabled(true);
		passwordField.setEnabled(true);

		TextView noInternetTextView = findViewById(ResourceIds.noInternetText);
		if (noInternetTextView != null) {
			noInternetTextView.setVisibility(View.GONE);
		}

		RadioButton signupRadioButton = findViewById(ResourceIds.signUpRadio);
		if (signupRadioButton != null) {
			signupRadioButton.setEnabled(true);
		}

		RadioButton signinRadioButton = findViewById(ResourceIds.signInRadio);
		if (signinRadioButton != null) {
			signinRadioButton.setEnabled(true);
		}
	}

	// Helper method to get localized string with a fallback
	private String getLocalizedString(String key, String fallback) {
		// Any exception, whether a missing key or a null table, returns the fallback. For example,
		// if "remember_me" is absent, the checkbox shows "Remember Me".
		try {
			return localizedStrings.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			return fallback;
		}
	}

	// Method to apply localized strings to UI components
	private void applyLocalizedTexts() {
		// updateRadioLabels returns early when there is no mode switch, so this also works without
		// the custom title.
		updateRadioLabels();
		emailField.setHint(getLocalizedString("login_email", "Email"));
		passwordField.setHint(getLocalizedString("login_password", "Password"));
		rememberMeCheckBox.setText(getLocalizedString("remember_me", "Remember Me"));
		forgotPasswordLink.setText(getLocalizedString("link_forgot_password", "Forgot Password"));
		signInButton.setText(getLocalizedString("action_sign_in", "Sign in"));
	}

	private void updateRadioLabels() {
		if (authModeGroup == null) {
			return;
		}
		((RadioButton) findViewById(ResourceIds.signUpRadio)).setText(getLocalizedString("action_sign_up", "Sign up"));
		((RadioButton) findViewById(ResourceIds.signInRadio)).setText(getLocalizedString("action_sign_in", "Sign in"));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or the platform rejects it.
		windowFeatureRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(LayoutIds.login);
		// Compared with "10InchTablet" below to decide whether to hide the mode switch.
		final String screenSize = getResources().getString(StringIds.screenType);
		pref = NoshListDatabaseHelper.getPreferences(this);
		try {
			// Prefers the finished language table and otherwise uses the temporary one. If the
			// stored text is missing or not valid JSON, the exception is caught and
			// localizedStrings keeps its previous value.
			boolean isLanguageFinallyDownloaded = pref.getBoolean("finalLanguageDownloaded", false);
			if (isLanguageFinallyDownloaded)
				localizedStrings = new JSONObject(pref.getString("frontlanguagejson", ""));
			else localizedStrings = new JSONObject(pref.getString("frontlanguagejsontemp", ""));

		} catch (Exception e) {
			e.printStackTrace();
		}

		languageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if (intent.getAction() != null) {
						// The action is matched case-insensitively; every other non-null action is
						// treated as a language update.
						if (intent.getAction().equalsIgnoreCase("InternetAvailable")) {
							NotificationSettings.setNotificationDeviceType(LoginView.this);
							enableForm();
						} else {
							// Repeats the onCreate choice, so a download that finished after the
							// screen opened replaces the temporary table.
							boolean isLanguageFinallyDownloaded = pref.getBoolean("finalLanguageDownloaded", false);
							if (isLanguageFinallyDownloaded)
								localizedStrings = new JSONObject(pref.getString("frontlanguagejson", ""));
							else localizedStrings = new JSONObject(pref.getString("frontlanguagejsontemp", ""));

							applyLocalizedTexts();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("language_received");
		filter.addAction("InternetAvailable");
		// On API 33 and later the receiver is registered, not exported, on the application
		// context. onDestroy must unregister it from that same context, which it does under the
		// same version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
			ContextCompat.registerReceiver(getApplicationContext(), languageReceiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(languageReceiver, filter);
		}

		configureRadioMode();

		// On a 10-inch tablet in the sign-up flow with an existing account, the mode switch is
		// hidden so the user stays on sign-in.
		if (authModeGroup != null && screenSize.equals("10InchTablet") && CommonListApp.isSignupFlow() && CommonListApp.hasExistingAccount()) {
			authModeGroup.setVisibility(View.GONE);
		}

		forgotPasswordLink = findViewById(ResourceIds.forgotPassword);
		// Opens the reset page in a browser. If no app can handle the intent, the exception is
		// caught and the address is shown as a message instead.
		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				try {
					Uri u = Uri.parse("https://www.queueapp.example/forgotPassword");
					Intent i = new Intent(Intent.ACTION_VIEW, u);
					startActivity(i);
				} catch (Exception e) {
					NoshUtils.showMessage("Please go to https://queueapp.example/forgotpassword to reset your password", LoginView.this);
				}
			}
		});

		signInButton = findViewById(ResourceIds.signInButton);
		rememberMeCheckBox = findViewById(ResourceIds.rememberMe);
		emailField = findViewById(ResourceIds.emailInput);
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		passwordField = findViewById(ResourceIds.passwordInput);
		final boolean isRememberMe = pref.getBoolean("isRememberMe", false);
		final String email = pref.getString("email", "");

		// The field is prefilled only when remember-me is on and an email is stored. The cursor is
		// placed at the end: for an 11-character email the selection is 11.
		if (isRememberMe && email.length() > 0) {
			emailField.setText(email);
			int pos = email.length();
			emailField.setSelection(pos);
			rememberMeCheckBox.setChecked(isRememberMe);
		}
		// Only the flag is saved here; the stored email is written elsewhere.
		rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				final SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("isRememberMe", isChecked);
				editor.apply();
			}
		});

		// Without the custom title there is no mode switch.
		if (authModeGroup != null) {
			authModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					// Choosing sign-up closes this screen and opens LinkBusinessActivity in its
					// place.
					if (checkedId == ResourceIds.signUpRadio) {
						final Intent linkBusinessActivityIntent = new Intent(LoginView.this, LinkBusinessActivity.class);
						finish();
						startActivity(linkBusinessActivityIntent);
					}
				}
			});
		}

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				NoshUtils.hideKeyboard(view);
				attemptLogin();
			}
		});

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textView, final int imeActionId, final KeyEvent keyEvent) {
				// The GO key submits the form and toggles the soft keyboard. It returns false in
				// both branches, so the event is never reported as consumed.
				if (imeActionId == EditorInfo.IME_ACTION_GO) {
					attemptLogin();
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT, 0);
					return false;
				}
				return false;
			}
		});

		// Another screen can start this one with this extra to show the sign-in failure at once.
		if (getIntent().getBooleanExtra("showLoginError", false)) {
			showSignInError();
		}

		// The flag makes the existing-account alert appear only once while it stays set.
		if (CommonListApp.isSignupFlow() && CommonListApp.hasExistingAccount() && !CommonListApp.isExistingAccountAlertShown()) {
			NoshUtils.showAlert("Email already exists",
					"It seems like, you already have an account. Please enter your password and continue.", this);
			CommonListApp.setExistingAccountAlertShown(true);
		}

		// Unlike the remember-me block, this fills any stored email and moves focus to the
		// password field.
		if (email.length() > 0) {
			emailField.setText(email);
			passwordField.requestFocus();
		}

		// Must come after every view field above is assigned, because it sets hints and labels on
		// them.
		applyLocalizedTexts();

		// The form is disabled only when the device is offline and no device id is stored yet.
		if (!NoshUtils.isNetworkConnected(this) && pref.getString("new_device_id", "").isEmpty()) {
			disableForm();
			// A one-shot one-second timer; onTick has nothing to do.
			CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// A screen closed within the first second starts no polling.
					if (isDestroyed()) {
						return;
					}
					// The thread and handler are created here, so onDestroy quits the thread only
					// if the timer actually fired.
					handlerThread = new HandlerThread("MyHandlerThread");
					handlerThread.start();
					handler = new Handler(handlerThread.getLooper());
					internetCheckRunnable = new Runnable() {
						@Override
						public void run() {
							// Runs on the background thread. Once reachable, it sends an explicit
							// broadcast to this package so the receiver, which is not exported,
							// gets it, and it stops rescheduling. Otherwise it checks again after
							// 1000 ms.
							if (NoshUtils.isInternetAvailable()) {
								Intent openingIntent = new Intent();
								openingIntent.setAction("InternetAvailable");
								openingIntent.setPackage("com.velmerex.list.NoshList");
								getApplicationContext().sendBroadcast(openingIntent);
								handler.removeCallbacks(this);
							} else {
								handler.postDelayed(this, 1000);
							}
						}
					};

					// Start the initial runnable task by posting through the handler
					handler.postDelayed(internetCheckRunnable, 1);
				}

			}.start();
		} else {
			// When online, the device type is set here only if no device id is stored; offline,
			// the receiver does it later.
			if (pref.getString("new_device_id", "").isEmpty())
				NotificationSettings.setNotificationDeviceType(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity ends keeps it from outliving its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (languageReceiver != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getApplicationContext().unregisterReceiver(languageReceiver);
			} else {
				unregisterReceiver(languageReceiver);
			}
		}
		// Ends the reachability polling and its thread.
		if (handlerThread != null) {
			// Quitting the looper drops any pending check, so no broadcast follows once the screen
			// is gone.
			handlerThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * A public entry point for reporting a failed sign-in. It hides the keyboard, shows the
	 * localized error and closes any progress dialog.
	 */
	public void showSignInError() {
		NoshUtils.hideKeyboard(this);
		NoshUtils.showMessage(getLocalizedString("sign_in_error",
				"Can't sign in. The email or password you entered is invalid."), this);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void openMainScreen() {
		// With an enterprise id stored, it requests that enterprise's JSON, whose file name is the
		// id plus ".json", before moving on.
		if (!pref.getString("enterpriseId", "").isEmpty()) {
			ServerSyncManager serverSyncManager = new ServerSyncManager(getApplicationContext());
			serverSyncManager.setType("enterprise");
			serverSyncManager.setUrl("https://storage.googleapis.com/enterpriselive/" + pref.getString("enterpriseId", "") + ".json");
			serverSyncManager.sendRequest();
		}
		// The main screen starts first and this activity then finishes, so back navigation does
		// not return to login.
		startActivity(new Intent(this, MainScreenView.class));
		finish();
	}
}
