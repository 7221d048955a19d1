/*
 * Runs the settings screen for a place. It shows the place details, the prepaid balance, the plan
 * tier and notification-bundle usage, and links each row to its sub-screen. It also handles logout
 * and pushes the locally stored settings to the server. onCreate binds every view field and reads
 * SharedPreferences. It then picks the premium or limited row layout, and only after that calls
 * configurePlanSection and translateLabels, which depend on those bound fields. Logout posts
 * directly through a Volley request, and returnToLogin clears local data when the reply has status
 * 0 or the request fails. The public static dirty flags are reset in onCreate. syncCheckTask,
 * posted from onResume and onBackPressed, reads and clears those flags before it queues the
 * update-settings payload.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmerex.list.NoshList.LoginView;
import com.velmerex.list.NoshList.kiosk.KioskSettings;
import com.velmerex.list.NoshList.util.NoshUtils;

import analytics.AppLogger;

import network.RequestQueueHolder;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.StringRequest;

import app.resources.ArrayRes;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.waitlist.BusinessHoursRepository;
import app.waitlist.FormField;
import app.waitlist.NameValue;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.PostRequest;
import app.waitlist.PostRequestStore;

import org.json.JSONObject;

import app.waitlist2.NotificationSettings;
import app.waitlist2.ResourceSyncClient;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity {

	private TextView                            addYourselfLabel;
	private RelativeLayout                      addYourselfRow;
	private TextView                            addYourselfSubtext;
	private LinearLayout bundleInfoLayout;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public  static SettingsActivity             currentInstance;
	/**
	 * Shown by logout as a non-cancellable dialog. Only the success listener in
	 * sendSettingsRequest cancels it.
	 */
	public  ProgressDialog                      progressDialog;
	private TextView                            remoteAddingStatus;
	/**
	 * Static flag that onCreate sets from NotificationSettings.isLegacyDevice(). syncCheckTask
	 * treats it as one more reason to push settings and clears it, so when it starts true the
	 * first run of the task pushes once.
	 */
	public  static boolean                      resourceManagementEnabled;
	  /**
	   * Plan name read from "plan_name", defaulting to "US". It is compared case-insensitively
	   * against "us", "usa", "us plan" and "usa plan", and in the click handlers also "canada".
	   */
	  private String                              planName;
    private String                              planDescription;
    /**
     * Read once in onCreate from "isPremium". It decides the row layout, the plan label and
     * whether onDestroy removes pending sync callbacks.
     */
    private boolean                             isPremium;
    /**
     * Value of a string resource. The literal "Except10InchTablet" switches the compact label
     * text, the clickable plan title and the add-yourself target screen.
     */
    private String deviceType;
    private ProgressBar notificationProgressBar;
    private TextView bundleDetailsLink;
    private TextView notificationCountLabel;
    private SharedPreferences preferences;
    /**
     * Static dirty flags that onCreate resets to false. syncCheckTask pushes settings when any of
     * them, or resourceManagementEnabled, is true.
     */
    public static boolean                       settingsDirty;
    public static boolean                       ticketsDirty;
    /**
     * When true at push time, a resource sync request is sent 4 seconds after the settings request
     * is queued, and the flag is cleared.
     */
    public static boolean                       syncRequested;
    /**
     * Request store used to allocate object ids for new requests, queue the update-settings
     * payload and count pending requests before logout.
     */
    private PostRequestStore sessionManager;
    private TextView                            planTypeLabel;
    private Button                              upgradeButton;
    private RelativeLayout                      manageAssignmentsRow;

	/**
	 * Listens for the "change_auto_view_state" broadcast to refresh the remote-adding toggle
	 * label. It is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver connectivityReceiver;

    /**
     * Logs out only when NoshUtils.isAuthenticated2 reports an authenticated session. It builds a
     * parameterless "api/logout" PostRequest and sends it immediately through sendSettingsRequest
     * instead of queuing it in the store. The reply handling in sendSettingsRequest decides
     * whether returnToLogin runs.
     */
    private void logout() {
        PostRequestStore srh = new PostRequestStore(this);
        if (NoshUtils.isAuthenticated2(this)) {
            List<NameValue> nameValues = new ArrayList<>();
            PostRequest pr = new PostRequest(this, nameValues, true,
                    PostRequest.PostRequestStatus.PostRequestStatusPreparing
                            .getCode(), "api/logout");
            // The object id comes from a store created locally for this call, not from
            // sessionManager.
            pr.setObjectId(srh.nextObjectId());
            pr.setRestaurantData(false);

            // The dialog blocks the screen until the success listener cancels it. On a network
            // error, returnToLogin finishes the activity instead.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging out...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            sendSettingsRequest(pr);
            AppLogger.logInfo(this, "Perform Logout", "AT:- CommonUtilities class ["
                    + pr.getParameters() + "]");
        } else {
            // When not authenticated, nothing is sent and nothing is shown to the user; the only
            // trace is this log entry.
            AppLogger.logInfo(
                    this,
                    "Logout API did not execute.",
                    "AT:- CommonUtilities class due to getIsAuthenticateFromPreferences = "
                            + Boolean.toString(NoshUtils.isAuthenticated2(this)));
        }
    }

    /**
     * Fills the plan and notification-bundle widgets and wires the manage-assignments row. It
     * reads planName, deviceType, isPremium and the view fields, so it must run after onCreate has
     * bound them and after the layout helpers. The later blocks here override earlier ones: the
     * basic-plan branch hides the bundle widgets the bundled branch showed, and the pro and
     * platinum checks at the end overwrite the plan label last.
     */
    private void configurePlanSection() {
        // Quick notes are synced every time. Table numbers are synced only when neither resource
        // management nor the pro tier is on.
        NoshUtils.syncQuickNotes(this);
		boolean isPro = preferences.getBoolean("is_pro",false);
		if (!preferences.getBoolean("enable_resource_management_feature",false) && !isPro) {
			NoshUtils.syncTableNumbers(this);
		}
        String intlBundle = preferences.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE","");
        // A bundled plan under any plan name other than the four US spellings also forces the
        // bundle info block to be visible.
        if (!(planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa")
                || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan")) && intlBundle != null) {
            if (intlBundle.equalsIgnoreCase("bundled_plan")) {
                if (bundleInfoLayout != null) {
                    bundleInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The whole usage section below applies only to "bundled_plan". Other bundle types leave
        // the description empty and the usage widgets as the layout defines them.
        if (intlBundle != null && intlBundle.equalsIgnoreCase("bundled_plan")) {
            int bundleFreeSms = preferences.getInt("TOTAL_FREE_BUNDLE_SMS",0);
            int bundleUsedSms = preferences.getInt("TOTAL_USED_BUNDLE_SMS",0);

            planDescription = "";
            String planNameT;
            // Tier label precedence follows assignment order: platinum overrides pro, pro
            // overrides premium, and premium overrides the free or basic label chosen from
            // planName.
            if (planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa")
                    || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan")) {
                planNameT = NoshUtils.getTranslation("place_type_free", SettingsActivity.this);
            } else {
                planNameT = NoshUtils.getTranslation("settings_place_type_basic", SettingsActivity.this);
            }
            if (isPremium) {
                planNameT = NoshUtils.getTranslation("place_type_premium", SettingsActivity.this);
            }
            if (isPro) {
                planNameT = NoshUtils.getTranslation("place_type_pro", SettingsActivity.this);
            }
            if (preferences.getBoolean("is_platinum",false)) {
                planNameT = "PLATINUM";
            }
            // For 200 free notifications and a stored charge of "0.05", this yields "Your <tier>
            // plan includes 200 notifications a month. Additional notifications cost $0.05 and are
            // deducted from the prepaid balance. Monthly notifications renew on the next billing
            // date," followed by the date when one is stored.
            planDescription = "Your " + planNameT + " plan includes " + bundleFreeSms + " notifications a month.";
            planDescription = planDescription+" Additional notifications cost $"+preferences.getString("PER_SMS_CHARGE","");
            planDescription = planDescription+" and are deducted from the prepaid balance.";
            planDescription = planDescription+" Monthly notifications renew on the next billing date,";
            // The stored renewal date is in seconds and is multiplied by 1000 for Calendar. When
            // it is 0 or absent, no date is appended and the text ends with the comma.
            long updateDate = preferences.getLong("BUNDLE_UPDATE_DATE",0);
            if (updateDate > 0) {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(updateDate*1000);
                String date = DateFormat.format("MM-dd-yyyy", calendar).toString();
                planDescription = planDescription+" "+date+".";
            }

            if (notificationCountLabel != null) {
                // For 45 used of 200, this shows "45/200 Notifications Sent", or the compact " -
                // 45/200" on the Except10InchTablet layout, where it sits next to another label.
                String notificationTitle = bundleUsedSms + "/" + bundleFreeSms + " Notifications Sent";
                if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
                    notificationTitle = " - "+bundleUsedSms + "/" + bundleFreeSms;
                }
                notificationCountLabel.setText(notificationTitle);
                notificationCountLabel.setVisibility(View.VISIBLE);
            }

            // Progress is expressed in whole tenths of the allowance. Usage is clamped to the
            // allowance first, so the value stays between 0 and 10 and integer division rounds
            // down. For example, 150/200 gives 7 and the normal drawable, while 170/200 gives 8
            // and the warning drawable. With no free allowance, the value stays 10 with the normal
            // drawable.
            if (notificationProgressBar != null) {
                Resources res = getResources();
                int result = 10;
                // The old drawable's bounds are captured before replacement and applied to the new
                // drawable, so the swapped drawable draws at the same size.
                Rect bounds = notificationProgressBar.getProgressDrawable().getBounds();
                if (bundleFreeSms > 0) {
                    if (bundleUsedSms > bundleFreeSms) {
                        bundleUsedSms = bundleFreeSms;
                    }
                    result = (bundleUsedSms * 10) / bundleFreeSms;
                    if (result < 8) {
                        notificationProgressBar.setProgressDrawable(res.getDrawable(DrawableIds.progressNormal));
                    } else {
                        notificationProgressBar.setProgressDrawable(res.getDrawable(DrawableIds.progressWarning));
                    }
                } else {
                    notificationProgressBar.setProgressDrawable(res.getDrawable(DrawableIds.progressNormal));
                }
                notificationProgressBar.setVisibility(View.VISIBLE);
                notificationProgressBar.getProgressDrawable().setBounds(bounds);
                notificationProgressBar.setProgress(result);
            }

            if (bundleDetailsLink != null) {
                bundleDetailsLink.setVisibility(View.VISIBLE);
                // The alert shows planDescription. For the US spellings or "canada" without
                // premium, the click permanently replaces the field with the free-plan text, so
                // later clicks keep that text.
                bundleDetailsLink.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoshUtils.disableViewBriefly(v);
                        if (planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa")
                                || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan")
                                || planName.equalsIgnoreCase("canada")) {
                            if (!isPremium) {
                                planDescription = "Your Free plan includes access to core waitlist features. It does not include notifications.";
                            }
                        }
                        NoshUtils.showAlert("Queue Desk",planDescription,SettingsActivity.this);
                    }
                });
            }
            // On the Except10InchTablet layout, the plan name title is recolored and opens the
            // same plan alert as the details link.
            if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
                TextView planDetailsTitle = (TextView) findViewById(ResourceIds.planNameLabel);
                if (planDetailsTitle != null) {
                    planDetailsTitle.setTextColor(Color.parseColor("#31B6B5"));
                    planDetailsTitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoshUtils.disableViewBriefly(v);
                            if (planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa")
                                    || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan")
                                    || planName.equalsIgnoreCase("canada")) {
                                if (!isPremium) {
                                    planDescription = "Your Free plan includes access to core waitlist features. It does not include notifications.";
                                }
                            }
                            NoshUtils.showAlert("Queue Desk",planDescription,SettingsActivity.this);
                        }
                    });
                }
            }
        }

		// Limited users get a greyed-out manage-assignments row and arrow. The click listener is
		// still attached below.
		if (preferences.getBoolean("isLimitedUser",false)) {
			manageAssignmentsRow.setEnabled(false);
			manageAssignmentsRow.setClickable(false);

			TextView title = (TextView) findViewById(ResourceIds.manageAssignmentsTitle);
			title.setTextColor(Color.parseColor("#aaaaaa"));
			TextView subtext = (TextView) findViewById(ResourceIds.manageAssignmentsSubtext);
			subtext.setTextColor(Color.parseColor("#aaaaaa"));
			TextView arrow = (TextView) findViewById(ResourceIds.manageAssignmentsArrow);
			arrow.setEnabled(false);
		}
		// Non-pro places manage table numbers through ManageTableNotes with the "tableNumber"
		// extra. Pro places open AssignmentSettings instead.
		manageAssignmentsRow.setVisibility(View.VISIBLE);
		manageAssignmentsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);

				if (!isPro) {
					Intent intent = new Intent(SettingsActivity.this,
							ManageTableNotes.class);
					intent.putExtra("ManageActivityFor", "tableNumber");
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingsActivity.this,
							AssignmentSettings.class);
					startActivity(intent);
				}
			}
		});

		// Premium places copy the large-party threshold, defaulting to 10, into
		// "currentSelectedLargeParty" and hide the upgrade button. The tier label is shown here
		// only outside the Except10InchTablet layout.
		if (isPremium) {
			final int largePartyLimit = preferences.getInt("largePartiesThreshold", 10);
			preferences.edit().putInt("currentSelectedLargeParty", largePartyLimit).apply();
			upgradeButton.setVisibility(View.GONE);
			if (!deviceType.equalsIgnoreCase("Except10InchTablet")) {
				planTypeLabel.setVisibility(View.VISIBLE);
				planTypeLabel.setText(NoshUtils.getTranslation("place_type_premium", SettingsActivity.this));
			}
			addYourselfRow.setVisibility(View.VISIBLE);
			addYourselfSubtext.setVisibility(View.VISIBLE);
		} else {
			planTypeLabel.setVisibility(View.VISIBLE);
			upgradeButton.setVisibility(View.VISIBLE);
			int partiesAdded = preferences.getInt("totalPartiesOfCurrentMonth", 0);
			int monthlyLimit = preferences.getInt("maxPartiesCanAddInMonth", 100);
            if (planName.equalsIgnoreCase("us") || planName.equalsIgnoreCase("usa")
                    || planName.equalsIgnoreCase("us plan") || planName.equalsIgnoreCase("usa plan")) {
                planTypeLabel.setText(NoshUtils.getTranslation("place_type_free", SettingsActivity.this));
            } else {
                planTypeLabel.setText(NoshUtils.getTranslation("settings_place_type_basic", SettingsActivity.this));
                // Non-US basic plans hide all three bundle usage widgets, undoing any visibility
                // set in the bundled-plan branch above.
                if (notificationProgressBar != null) {
                    notificationProgressBar.setVisibility(View.GONE);
                }
                if (bundleDetailsLink != null) {
                    bundleDetailsLink.setVisibility(View.GONE);
                }
                if (notificationCountLabel != null) {
                    notificationCountLabel.setVisibility(View.GONE);
                }
            }
			// Thresholds use integer arithmetic on the monthly limit. With the default limit of
			// 100, 90 or more parties gives the limit-reached color and 80 to 89 gives the
			// limit-near color. With a limit of 15, the cut-offs become 13 and 12. Below the lower
			// cut-off, the label keeps its existing color.
			if (partiesAdded >= (monthlyLimit*9)/10) {
				planTypeLabel.setTextColor(ContextCompat.getColor(this, ColorRes.limitReached));
			} else if (partiesAdded >= (monthlyLimit*4)/5) {
				planTypeLabel.setTextColor(ContextCompat.getColor(this, ColorRes.limitNear));
			}
		}

		if (isPro) {
			planTypeLabel.setText(NoshUtils.getTranslation("place_type_pro", SettingsActivity.this));
		}

		if (preferences.getBoolean("is_platinum",false)) {
			planTypeLabel.setText("PLATINUM");
		}
	}

	/**
	 * Shows both rows but blanks the add-yourself texts and the toggle status, greys them, and
	 * disables the add-yourself row. It runs after onCreate attaches that row's click listener,
	 * because attaching a click listener makes a view clickable again and would undo the
	 * setClickable(false) here.
	 */
	private void applyLimitedLayout() {
		addYourselfRow.setVisibility(View.VISIBLE);
		manageAssignmentsRow.setVisibility(View.VISIBLE);
		addYourselfSubtext.setVisibility(View.VISIBLE);
		addYourselfLabel.setText("");
		addYourselfSubtext.setText("");
		remoteAddingStatus.setText("");
		addYourselfRow.setEnabled(false);
		addYourselfRow.setClickable(false);
		if (addYourselfLabel != null) {
			addYourselfLabel.setTextColor(Color.parseColor("#9e9a9a"));
		}
		if (addYourselfSubtext != null) {
			addYourselfSubtext.setTextColor(Color.parseColor("#9e9a9a"));
		}

		manageAssignmentsRow.setEnabled(true);
		manageAssignmentsRow.setClickable(true);
	}

	/**
	 * Enables both rows and sets the toggle status text. The text depends only on the
	 * "isRemoteAddingAllow" preference, not on the string argument.
	 */
	private void applyPremiumLayout() {
		addYourselfRow.setVisibility(View.VISIBLE);
		manageAssignmentsRow.setVisibility(View.VISIBLE);
		addYourselfSubtext.setVisibility(View.VISIBLE);
        addYourselfRow.setEnabled(true);
	    addYourselfRow.setClickable(true);
		manageAssignmentsRow.setEnabled(true);
		manageAssignmentsRow.setClickable(true);
		updateRemoteAddingLabel("10");
	}

	/**
	 * Tears down the session in a fixed order. It logs out through NoshUtils and empties the
	 * request tables. It wipes all local data only when either sync cursor holds a value. Then it
	 * broadcasts "finish_main_screen" so the main screen closes, opens LoginView and finishes this
	 * activity.
	 */
	private void returnToLogin() {
		AppLogger.logInfo(this, "Perform logout",
				"AT:- When perform logout from app");

		NoshUtils.logout(this);
		NoshUtils.clearRequestTables(this);

        final String cursorPlace = this.preferences.getString("SyncPartiesCursor","");
        final String partyRequestCursor = this.preferences.getString("syncPartyRequestCursor", "");
        if (cursorPlace.length() > 0 || partyRequestCursor.length() > 0) {
            NoshUtils.clearAllData(this);
        }

		Intent intent = new Intent(this, LoginView.class);
		NoshUtils.sendBroadcastAction(this, "finish_main_screen");
		startActivity(intent);
		finish();
	}

	/**
	 * Pairs each settings label with its translation key and applies them all in one call to
	 * NoshUtils.applyLanguageToViews.
	 */
	private void translateLabels() {
		ArrayList<FormField> formFields = new ArrayList<FormField>();
		TextView label = (TextView) findViewById(ResourceIds.settingsTitle);
		formFields.add(new FormField(label, "settings"));

		label = (TextView) findViewById(ResourceIds.logoutLabel);
		formFields.add(new FormField(label, "logout"));

		label = (TextView) findViewById(ResourceIds.balanceTitle);
		formFields.add(new FormField(label, "balance"));

		label = (TextView) findViewById(ResourceIds.customizationTitle);
		formFields.add(new FormField(label, "customization"));

		label = (TextView) findViewById(ResourceIds.customizationSubtext);
		formFields.add(new FormField(label, "customization_subtext"));

		label = (TextView) findViewById(ResourceIds.helpTitle);
		formFields.add(new FormField(label, "help"));

		label = (TextView) findViewById(ResourceIds.helpSubtext);
		formFields.add(new FormField(label, "help_subtext"));

		label = (TextView) findViewById(ResourceIds.manageAssignmentsTitle);
		formFields.add(new FormField(label, "manage_assignments"));

		label = (TextView) findViewById(ResourceIds.manageAssignmentsSubtext);
		formFields.add(new FormField(label, "manage_assignments_subtext"));

		label = (TextView) findViewById(ResourceIds.addYourselfTitle);
		formFields.add(new FormField(label, "settings_add_yourself"));

		label = (TextView) findViewById(ResourceIds.addYourselfSubtext);
		formFields.add(new FormField(label, "settings_add_yourself_subtext"));

		NoshUtils.applyLanguageToViews(formFields, this);
	}

	/**
	 * Replaces the manage-assignments title with the formatted assignment label. onCreate calls it
	 * after translateLabels so this text is applied last, and onActivityResult calls it again when
	 * CustomizationSettings returns RESULT_OK.
	 */
	private void refreshManageAssignmentsLabel() {
		TextView label = (TextView) findViewById(ResourceIds.manageAssignmentsTitle);
		if (label != null) {
			String title = NoshUtils.getAssignmentLabelFormatted("manage_assignments", SettingsActivity.this);
			label.setText(title);
		}
	}

    /**
     * Builds the settings payload and queues it in the request store rather than posting it
     * directly.
     */
    private void pushSettingsToServer() {
        PostRequest pr = buildSettingsPayload();
        sessionManager.sendRequest(pr);

        // The resource sync runs on this activity's handler after a 4000 ms delay, following the
        // queued settings request. Any exception it throws is only printed.
        if (syncRequested) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        syncRequested = false;
                        ResourceSyncClient rsyncClient = new ResourceSyncClient(getApplicationContext());
                        rsyncClient.sendRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 4000);
        }

        AppLogger.logInfo(this, "Update Settings on server API call",
                "AT:- When start setting screen [" + pr.getParameters() + "]");
    }

    /**
     * Collects the update-settings parameters as name/value pairs. It reloads preferences into the
     * field first and falls back to a default for every absent key. Pro places also get scheduling
     * rules and business hours, which are built as hand-written JSON strings. The request is
     * marked as preparing, targets "api/updatesettings", is not restaurant data, and takes its
     * object id from sessionManager.
     */
    private PostRequest buildSettingsPayload() {
        List<NameValue> pairs = new ArrayList<NameValue>();
        SharedPreferences prefs = NoshListDatabaseHelper.getPreferences(this);
        preferences = prefs;
        pairs.add(new NameValue("place_id", Long.toString(preferences.getLong("placeId", 0))));

        boolean isPro = preferences.getBoolean("is_pro",false);
        if (isPro) {
            final BusinessHoursRepository repository = new BusinessHoursRepository(this);
            final HashMap<Integer, HashMap<String, Integer>> srs = repository.getSchedulingRules();

            final StringBuilder sb = new StringBuilder();
            sb.append("{\n");
            // Day indexes 0 to 6 map to "sun" through "sat". getSchedulingRules must return a rule
            // map for each of the seven indexes.
            for (int i = 0; i < 7; i++) {
                String day = "";
                switch (i) {
                    case 0:
                        day = "sun";
                        break;
                    case 1:
                        day = "mon";
                        break;
                    case 2:
                        day = "tue";
                        break;
                    case 3:
                        day = "wed";
                        break;
                    case 4:
                        day = "thu";
                        break;
                    case 5:
                        day = "fri";
                        break;
                    case 6:
                        day = "sat";
                        break;
                }
                sb.append("\"");
                sb.append(day);
                sb.append("\" :{\n");
                final HashMap<String, Integer> m = srs.get(i);
                // The rule values are numbers, appended without quotes.
                sb.append("\"max_group_hour\":");
                sb.append(m.get("mgh"));
                sb.append(",");

                sb.append("\"max_people_hour\":");
                sb.append(m.get("mph"));
                sb.append(",");

                sb.append("\"max_group_day\":");
                sb.append(m.get("mgd"));
                sb.append(",");

                sb.append("\"max_people_day\":");
                sb.append(m.get("mpd"));

                sb.append("},\n");
            }
            // Every day ends with "},\n". Trimming removes the final newline, the substring drops
            // the trailing comma, and "\n}" closes the outer object. The result has the form
            // {"sun" :{...},"mon" :{...},...,"sat" :{...}}.
            String sr = sb.toString().trim();
            sr = sr.substring(0, sr.length() - 1) + "\n}";
            pairs.add(new NameValue("scheduling_rules", sr));

            // One summary per day in list order, so the loop counter serves both as the day index
            // and as the argument to getHourEntries. Positions past 6 keep the "sun" default.
            final ArrayList<String> values = repository.getBusinessHourSummaries();

            int count = 0;
            final StringBuilder sbHours = new StringBuilder();
            sbHours.append("{\n");
            sbHours.append("        \"widget_hours\": 1,\n");
            sbHours.append("        \"business_hours\": [\n");
            for (String value : values) {
                if (count > 0) {
                    sbHours.append(",\n");
                }
                String day = "sun";
                switch (count) {
                    case 0:
                        day = "sun";
                        break;
                    case 1:
                        day = "mon";
                        break;
                    case 2:
                        day = "tue";
                        break;
                    case 3:
                        day = "wed";
                        break;
                    case 4:
                        day = "thu";
                        break;
                    case 5:
                        day = "fri";
                        break;
                    case 6:
                        day = "sat";
                        break;
                }

                String value1;

                // "All Day" and "Closed" are sent as the strings "All_Day" and "Closed". Any other
                // summary is expanded into an array of that day's hour entries.
                if (value.equalsIgnoreCase("All Day") || value.equalsIgnoreCase("Closed")) {
                    value1 = "\"" + value.replace(" ", "_") + "\"";
                } else {
                    final ArrayList<String> hourEntries = repository.getHourEntries(count);

                    final StringBuilder sbHourEntry = new StringBuilder();
                    sbHourEntry.append("[");
                    for (int x = 0; x < hourEntries.size(); x++) {
                        if (x > 0) {
                            sbHourEntry.append(",\n");
                        }

                        final String entry = hourEntries.get(x);
                        // Each entry is split into at most three hyphen-separated parts: start,
                        // end and a rule token. The entry must contain at least two hyphens,
                        // otherwise split[2] does not exist.
                        final String[] split = entry.split("-", 3);

                        sbHourEntry.append(" \n{\n ");
                        sbHourEntry.append("\"start_time\": \"");
                        sbHourEntry.append(split[0]);
                        sbHourEntry.append("\",");

                        final String ruleIdToken = split[2];
                        // The token is treated as having a rule id when something remains after
                        // removing every "@#@#@" marker. The id is the text before the first
                        // marker. For example, "0900-1700-42@#@#@" gives start_time "0900",
                        // rule_id "42" and end_time "1700", while a token of just "@#@#@" gives an
                        // empty rule_id.
                        boolean noRuleId = ruleIdToken.replace("@#@#@", "").isEmpty();
                        if (!noRuleId) {
                            sbHourEntry.append("\"rule_id\": \"");
                            final String ruleId = ruleIdToken.split("@#@#@")[0];
                            sbHourEntry.append(ruleId);
                            sbHourEntry.append("\",");
                        } else {
                            sbHourEntry.append("\"rule_id\": \"");
                            sbHourEntry.append("");
                            sbHourEntry.append("\",");
                        }

                        sbHourEntry.append("\"end_time\": \"");
                        sbHourEntry.append(split[1]);
                        sbHourEntry.append("\"\n");

                        sbHourEntry.append("}");
                    }
                    sbHourEntry.append("]\n");

                    value1 = sbHourEntry.toString();
                }
                // Each day becomes a single-key object such as {"mon": [...]} inside the
                // business_hours array, with the widget_hours flag set to 1.
                sbHours.append("\n{\n");
                sbHours.append("\"");
                sbHours.append(day);
                sbHours.append("\": ");
                sbHours.append(value1);
                sbHours.append("}\n");

                ++count;
            }
            sbHours.append("]\n}");

            final String schedCalc = preferences.getString("scheduling_calculation", "Duration");
            pairs.add(new NameValue("scheduling_calculation", schedCalc));

            final int schedDurTime = preferences.getInt("scheduling_duration_time", 60);
            pairs.add(new NameValue("scheduling_duration_time", String.valueOf(schedDurTime)));

            pairs.add(new NameValue("business_timings", sbHours.toString()));
        }

        pairs.add(new NameValue("response_text", String.valueOf(preferences.getBoolean("response_text", false))));
        boolean durationRulesEnabled = preferences.getBoolean("is_duration_rules_enabled",false);
        pairs.add(new NameValue("duration_rules_enabled", String.valueOf(durationRulesEnabled)));

        String remoteAdding = "disabled";
        if (preferences.getBoolean("isRemoteAddingAllow",false)) {
            remoteAdding = "enabled";
        }
        pairs.add(new NameValue("remote_adding", remoteAdding));
        // The boolean and numeric placeholders are substituted unquoted, as JSON literals. Only
        // the privacy text arrives already quoted.
        String changeIntegrationSettings = "{\"google\": {\"active\": %s, \"auto_approval\": %s, \"max_group_size\": %s, \"google_privacy_enabled\": %s, \"google_maxsize_enabled\": %s, \"google_privacy_text\": %s}}";
        String active = String.valueOf(prefs.getBoolean("PARTNERS_INTEGRATION_ACTIVE",false));
        String autoapproval = String.valueOf(prefs.getBoolean("PARTNERS_INTEGRATION_AUTO_APPROVAL",false));
        String person_size = String.valueOf(prefs.getInt("GOOGLE_PEOPLE_SIZE",20));
        String privacy_enabled = String.valueOf(prefs.getBoolean("enabled_google_policy_text",false));
        String maxsize_enabled = String.valueOf(prefs.getBoolean("enabled_google_maxsize_text", false));
        // Quoted and escaped so the user's text cannot break the JSON document
        String google_privacy_text = JSONObject.quote(prefs.getString("google_policy_text_message",""));
        changeIntegrationSettings = String.format(changeIntegrationSettings,
                active,
                autoapproval,
                person_size,
                privacy_enabled,
                maxsize_enabled,
                google_privacy_text);
        pairs.add(new NameValue("integration_settings", changeIntegrationSettings));

        pairs.add(new NameValue("auto_add_preference", preferences.getString("auto_add_preference", "both")));
        pairs.add(new NameValue("public_waitlist_preference", preferences.getString("public_waitlist_preference", "")));
        pairs.add(new NameValue("customer_type", preferences.getString("customer_type", "groups")));
        pairs.add(new NameValue("schedule_type", preferences.getString("schedule_type", "reservations")));

        // Each custom text falls back to its stored default text, and then to an empty string.
        pairs.add(new NameValue("waitlist_add_text", preferences.getString("waitlist_add_text", preferences.getString("defaultWaitlistAddText", ""))));
        pairs.add(new NameValue("waitlist_eta_text", preferences.getString("waitlist_eta_text", preferences.getString("defaultWaitlistEtaText", ""))));
        pairs.add(new NameValue("notification_text", preferences.getString("notification_text", preferences.getString("defaultNotification", ""))));
        pairs.add(new NameValue("voice_call_file", preferences.getString("voice_call_file", "NL1.mp3")));
        pairs.add(new NameValue("second_notification_type", preferences.getString("seconCallText", "call")));
        pairs.add(new NameValue("second_notification_text", preferences.getString("second_notification_text", "")));
        pairs.add(new NameValue("confirmation_text_setting", preferences.getString("confirmation_text_setting", "on")));

        // When "Custom" is selected, the custom label text is sent instead of the word "Custom".
        String labelassignment = preferences.getString("label_assignment", "Assignments");
        if (labelassignment.equalsIgnoreCase("Custom")) {
            labelassignment = preferences.getString("label_custom_assignment", "Assignments");
        }
        pairs.add(new NameValue("label_assignment", labelassignment));

		String stringCloverInfo = preferences.getString("isCloverPremium","");
		if (!stringCloverInfo.isEmpty()) {
			pairs.add(new NameValue("clover_data", stringCloverInfo));
		}

		// The stored timezone index selects an entry of the timezones string array, and only its
		// first space-separated token is sent. Negative indexes are reset to 5. Any other index
		// must lie inside the array.
		int timezoneID = preferences.getInt("timezone", 5);
		List<String> arrTimezones = new ArrayList<String>(
				Arrays.asList(this.getResources().getStringArray(
						ArrayRes.timezones)));
		if (timezoneID < 0) {
			timezoneID = 5;
		}
		String selectedTimeZone = (arrTimezones.get(timezoneID))
				.split(" ")[0];
		pairs.add(new NameValue("timezone", selectedTimeZone));

		String dateFormat = preferences.getString("date_format",
                "MM-DD-YYYY");
		pairs.add(new NameValue("date_format", dateFormat));

		boolean userControlledTZ = preferences.getBoolean("user_controlled_tz", false);
		// This key is sent only when the preference is true.
		if (userControlledTZ) {
			pairs.add(new NameValue("user_controlled_tz", userControlledTZ ? "true" : "false" ));
		}

		boolean isResourceManagementEnabled = preferences.getBoolean("enable_resource_management_feature", false);
		String isResourceManagementString = isResourceManagementEnabled ? "true" : "false";
		pairs.add(new NameValue("enable_resource_management_feature", isResourceManagementString ));

        boolean recordEmail = preferences.getBoolean("record_email",false);
        String recordEmailString = recordEmail ? "true" : "false";
        pairs.add(new NameValue("record_email",recordEmailString));

		String placeName = preferences.getString("placeName", "");
        // The default reservation texts embed the place name. They are used only when no custom
        // text is stored.
        String  reservation_notificationMsg = "We're ready for you at " + placeName + ". Please text us 2 if you are on the way or 3 to cancel.";
        String temp = preferences.getString("res_notifi_text_msg",reservation_notificationMsg);
		pairs.add(new NameValue("notification_eta_text", temp));

        String  second_reservation_notificationMsg = "It's your turn! Please come by or let us know if you are not coming by texting back 3";
        temp = preferences.getString("res_second_notifi_text_msg", second_reservation_notificationMsg);
        pairs.add(new NameValue("second_notification_eta_text", temp));

        String confirmationMsg = "Your time is confirmed for " + placeName + ".";
        temp = preferences.getString("res_confirm_email_msg", confirmationMsg);
        pairs.add(new NameValue("confirmation_eta_email", temp));
        temp = preferences.getString("res_confirm_text_email","text");
        pairs.add(new NameValue("eta_confirmation_type", temp));
        temp = preferences.getString("reservation_conf_eta_email_html","");
        pairs.add(new NameValue("confirmation_eta_email_html", temp));

        temp = preferences.getString("first_email_auto_manual", "manual");
        pairs.add(new NameValue("notification_eta_email_scheduling", temp));
        int minute = preferences.getInt("first_schedule_minute", 10);
        String timess = String.valueOf(minute);
        pairs.add(new NameValue("notification_eta_email_scheduling_time", timess));

        temp = preferences.getString("res_notifi_text_email", "text");
        pairs.add(new NameValue("notification_type", temp));
        String eta_reservation_notificationMsg = "We are expecting you at " + placeName + " at:";
        temp = preferences.getString("res_notifi_email_msg", eta_reservation_notificationMsg);
        pairs.add(new NameValue("notification_eta_email", temp));
        temp = preferences.getString("reservation_notification_eta_email_html","");
        pairs.add(new NameValue("notification_eta_email_html", temp));

        temp = preferences.getString("second_email_auto_manual", "manual");
        pairs.add(new NameValue("second_notification_eta_email_scheduling", temp));
        minute = preferences.getInt("second_schedule_minute", 10);
        String timess2 = String.valueOf(minute);
        pairs.add(new NameValue("second_notification_eta_email_scheduling_time", timess2));

        temp = preferences.getString("res_second_notifi_text_email", "text");
        pairs.add(new NameValue("second_notification_type_reservation", temp));
        String eta_second_reservation_notificationMsg = "We are expecting you at " + placeName + " at:";
        temp = preferences.getString("res_second_notifi_email_msg", eta_second_reservation_notificationMsg);
        pairs.add(new NameValue("second_notification_eta_email", temp));
        temp = preferences.getString("reservation_second_notification_eta_email_html", "");
        pairs.add(new NameValue("second_notification_eta_email_html", temp));

		PostRequest pr = new PostRequest(this, pairs, false,
				PostRequest.PostRequestStatus.PostRequestStatusPreparing
						.getCode(), "api/updatesettings");
		pr.setObjectId(sessionManager.nextObjectId());
		pr.setRestaurantData(false);
		return pr;
	}

    /**
     * Posts the request's parameters as a form body to the base address plus pr.getUrl() through
     * the shared Volley queue. The request method code 1 is Volley's POST. pr must be non-null,
     * because its parameter list is read before either null check.
     */
    private void sendSettingsRequest (final PostRequest pr) {

        List<NameValue> links = null;
        if (pr != null) {
            links = pr.getParameters();
        }
        int listSize = links.size();
        NameValue[] nameValueArray = new NameValue[listSize];
        links.toArray(nameValueArray);

        SharedPreferences sprefs = NoshListDatabaseHelper.getPreferences(this);

        sprefs.getBoolean("securityEnableSetting",false);
        String url = "";
        if (pr != null) {
            url = "https://www.queuedesk.example/" + pr.getUrl();
        }

        final Map<String, String> urlParams = new HashMap<String, String>();

        for (int i=0; i<nameValueArray.length ; i++) {
            NameValue nameValue = nameValueArray[i];
            urlParams.put(nameValue.getName(), nameValue.getValue());
        }

        StringRequest sr = new StringRequest(1, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            // The reply is parsed as JSON. Only a non-null "status" equal to 0 leads to
            // returnToLogin, so any other status, or a reply that fails to parse, leaves the user
            // on this screen after the dialog closes.
            public void handleResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                try {
                    JSONObject rootObject = new JSONObject(response);
                    if (rootObject.has("status") && !rootObject.isNull("status")) {
                        int status = rootObject.getInt("status");
                        if (status == 0) {
                            returnToLogin();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error leads to returnToLogin, regardless of what the
                        // server did with the request.
                        returnToLogin();
                    }
                }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String sessionCookieString = response.headers.get("Set-Cookie");

                if (sessionCookieString != null && sessionCookieString.length() > 0) {
                    String[] split = sessionCookieString.split(";");
                    String key = "RHSID00=";
                    String sessionCookie = split[0].replace(key, "");
                    sessionCookie = sessionCookie.replace("\"", "");

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("", sessionCookie);
                    editor.apply();
                }

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                return urlParams;
            }
        };

        // The property is JVM-wide, so it turns off HTTP keep-alive for every HttpURLConnection in
        // the process, not only this request.
        System.setProperty("http.keepAlive", "false");

        RequestQueueHolder.getInstance(this).addToRequestQueue(sr);
    }

	/**
	 * Sets the toggle status to the "toggle_on" or "toggle_off" translation from the
	 * "isRemoteAddingAllow" preference. It loads preferences if the field is still unset, because
	 * the broadcast receiver can also call it.
	 */
	public void updateRemoteAddingLabel(String map){
        if (preferences == null) {
            preferences = NoshListDatabaseHelper.getPreferences(this);
        }

		boolean isRemoteAddOn = preferences.getBoolean("isRemoteAddingAllow",false);
		if (isRemoteAddOn) {
			remoteAddingStatus.setText(NoshUtils.getTranslation("toggle_on", SettingsActivity.this));
		}else{
			remoteAddingStatus.setText(NoshUtils.getTranslation("toggle_off", SettingsActivity.this));
		}
	}

    @Override
	public void onBackPressed() {
        NoshUtils.sendDataReceivedBroadcast(getApplicationContext());
        handler.postDelayed(syncCheckTask, 0);
		super.onBackPressed();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 15 comes from KioskSettings. A result code of 10 finishes this screen as well.
		// Request 101 comes from CustomizationSettings.
		if (requestCode == 15
				&& resultCode == 10) {
			finish();
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
            refreshManageAssignmentsLabel();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Centers the window and removes the title. requestWindowFeature must be called before
		// setContentView, or the platform throws.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(LayoutIds.settingsActivity);

        NotificationSettings.setNotificationDeviceType(this);
        // The static flag is assigned through the instance reference.
        this.resourceManagementEnabled = NotificationSettings.isLegacyDevice();

        currentInstance = this;

        deviceType = this.getResources().getString(StringIds.deviceType);

        // The flags are reset every time the screen is created, so no push happens until something
        // marks them again.
        settingsDirty  = false;
        syncRequested  = false;
        ticketsDirty   = false;
		sessionManager = new PostRequestStore(this);
        preferences = NoshListDatabaseHelper.getPreferences(this);
        isPremium    = preferences.getBoolean("isPremium", false);
        String phoneNumber = preferences.getString("property_place_phone_number","");
        // Place info is fetched from the server only when no phone number is stored yet.
        if (phoneNumber.isEmpty()) {
            NoshUtils.syncPlaceInfo(this);
        }

        TextView titleLabel = (TextView) findViewById(ResourceIds.settingsTitle);
		TextView logoutButton = (TextView) findViewById(ResourceIds.logoutLabel);

		RelativeLayout fontButton = (RelativeLayout) findViewById(ResourceIds.customizationRow);
		fontButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);

				Intent intent = new Intent(SettingsActivity.this,
						CustomizationSettings.class);
				// Request code 101 lets onActivityResult refresh the manage-assignments title when
				// this screen returns RESULT_OK.
				startActivityForResult(intent, 101);
			}
		});

		RelativeLayout helpButton = (RelativeLayout) findViewById(ResourceIds.helpRow);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);

				Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		manageAssignmentsRow = (RelativeLayout) findViewById(ResourceIds.manageAssignmentsRow);

		RelativeLayout actionRow = (RelativeLayout) findViewById(ResourceIds.planTypeRow);
		actionRow.setVisibility(View.VISIBLE);
		planTypeLabel = (TextView) findViewById(ResourceIds.planTypeLabel);
		planTypeLabel.setVisibility(View.VISIBLE);
		upgradeButton = (Button) findViewById(ResourceIds.upgradeButton);
		// Opens the account page for this place id in whatever app handles the link. When no app
		// can handle it, the address is shown as a message instead.
		upgradeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String localUpgradeURL = "https://www.queuedesk.example/account?place_id="
						+ preferences.getLong("placeId", 0);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(localUpgradeURL));
					startActivity(intent);
				} catch (Exception e) {
					NoshUtils.showMessage("Please go to " + localUpgradeURL,
                            SettingsActivity.this);
				}
			}
		});

		String placeName = preferences.getString("placeName", "");
		String address = preferences.getString("placeAddress", "");

		titleLabel.setVisibility(View.VISIBLE);
		titleLabel.setText(NoshUtils.getTranslation("settings", this));
		addYourselfRow = (RelativeLayout) findViewById(ResourceIds.addYourselfRow);
		addYourselfLabel = (TextView) findViewById(ResourceIds.addYourselfTitle);
		addYourselfSubtext = (TextView) findViewById(ResourceIds.addYourselfSubtext);
		remoteAddingStatus = (TextView) findViewById(ResourceIds.remoteAddingStatus);

		TextView placeNameText = (TextView) findViewById(ResourceIds.placeNameText);
		placeNameText.setText(placeName);

		TextView addressText = (TextView) findViewById(ResourceIds.placeAddressText);
		addressText.setText(address);

		bundleInfoLayout = (LinearLayout) findViewById(ResourceIds.bundleInfoLayout);
		this.planName = preferences.getString("plan_name", "US");
        this.notificationProgressBar = (ProgressBar) findViewById(ResourceIds.notificationProgressBar);
        this.bundleDetailsLink = (TextView) findViewById(ResourceIds.bundleDetailsLink);
        this.notificationCountLabel = (TextView) findViewById(ResourceIds.notificationCountLabel);
		// The balance block is shown for every bundle type except "free_sms". The balance uses
		// Locale.US with two decimals, so 12.5 appears as "$12.50".
		if (!preferences.getString("INTERNATIONAL_PLAN_BUNDLE_TYPE","").equalsIgnoreCase("free_sms")) {
			bundleInfoLayout.setVisibility(View.VISIBLE);

			TextView balanceText = (TextView) findViewById(ResourceIds.balanceText);
			double balance = preferences.getFloat("prepaid_balance",0);
			balanceText.setText("$" + String.format(Locale.US,"%.2f", balance));

			// This local variable shadows the planTypeLabel field and refers to the plan name
			// view. "us" shows "USA Plan", and any other name is suffixed, so "UK" shows "UK
			// Plan".
			TextView planTypeLabel = (TextView) findViewById(ResourceIds.planNameLabel);
			if (planName.equalsIgnoreCase("us")) {
				planTypeLabel.setText("USA Plan");
			} else {
				planTypeLabel.setText(planName+" Plan");
			}
		}

		logoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);

				boolean isOnline = NoshUtils
						.isNetworkConnected(SettingsActivity.this);
				if (isOnline) {
					// When requests are still queued in the store, the user confirms before
					// logging out, because returnToLogin clears the request tables. With none
					// pending, logout runs immediately.
					if (sessionManager.countPendingRequests() > 0) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
						alertDialog
								.setMessage(
                                        NoshUtils.getTranslation("confirmation_logout", SettingsActivity.this))
								.setPositiveButton(
                                        NoshUtils.getTranslation("toggle_yes", SettingsActivity.this),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												logout();
											}
										}).setNegativeButton(
                                        NoshUtils.getTranslation("toggle_no", SettingsActivity.this), null)
								.show();
					} else {
						logout();
					}
				} else {
					// Offline logout shows an alert and logs; no request is attempted.
					NoshUtils.showAlert(NoshUtils.getTranslation("no_network_connection", SettingsActivity.this),
                            NoshUtils.getTranslation("no_network_connection_message", SettingsActivity.this), SettingsActivity.this);

					AppLogger
							.logInfo(SettingsActivity.this,
									"Logout API did not execute.",
									"AT:- CommonUtilities class due to haveNetworkConnection = "
											+ Boolean.toString(NoshUtils
													.isNetworkConnected(SettingsActivity.this)));
				}
			}
		});

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extras bundle must be present, but the label is refreshed from preferences
				// and the "remove_after" value does not change it.
				if (intent.getAction() != null
						&& intent.getAction().equalsIgnoreCase(
								"change_auto_view_state")
						&& intent.getExtras() != null) {
					String map = intent.getExtras().getString(
							"remove_after");
					updateRemoteAddingLabel(map);
				}
			}
		};

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("change_auto_view_state");
        // On API level 33 and above, the receiver is registered on the application context as not
        // exported. onDestroy must unregister it from the same context it was registered on.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(getApplicationContext(), connectivityReceiver,
                    ifilter,
                    null,
                    null,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, ifilter);
        }

		addYourselfRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Requires a network connection. The Except10InchTablet layout opens
				// AutoAddSettingView. Other layouts open KioskSettings with "showkiosk" set to
				// "yes" under request code 15, so a result of 10 also closes this screen.
				boolean isOnline = NoshUtils
						.isNetworkConnected(SettingsActivity.this);
				if (isOnline) {
                    NoshUtils.disableViewBriefly(arg0);

                    if (deviceType.equalsIgnoreCase("Except10InchTablet")) {
                        Intent intent = new Intent(SettingsActivity.this,
                                AutoAddSettingView.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SettingsActivity.this,
                                KioskSettings.class);
                        intent.putExtra("showkiosk", "yes");
                        startActivityForResult(intent, 15);
                    }
				} else {
					NoshUtils
							.showAlert(
                                    NoshUtils.getTranslation("no_network_connection", SettingsActivity.this),
                                    NoshUtils.getTranslation("no_network_connection_message", SettingsActivity.this),
                                    SettingsActivity.this);
				}

			}
		});

		// This must follow the add-yourself listener registration above, so the limited layout's
		// setClickable(false) is the last word.
		if (isPremium) {
			applyPremiumLayout();
		} else {
			applyLimitedLayout();
		}

        View integrationRow = (RelativeLayout) findViewById(ResourceIds.integrationRow);
        // The row may be absent from some layouts. When present, it opens AddFromGoogle only for
        // approved places and is hidden otherwise.
        if (integrationRow != null) {
            // If partner integration is approved then enable them.
            boolean integrationApproved = preferences.getBoolean("PARTNERS_INTEGRATION_APPROVED",false);
            if (integrationApproved) {
                integrationRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(SettingsActivity.this,
                                AddFromGoogle.class);
                        startActivity(intent);
                    }
                });
            } else {
                integrationRow.setVisibility(View.GONE);
            }
        }

		// Runs after the layout helpers, so its visibility and label choices override theirs.
		configurePlanSection();

		translateLabels();

        TextView waitlistMeWebsiteLabel = (TextView) findViewById(ResourceIds.websiteLink);
        String labelWaitlistMe = NoshUtils.getTranslation("plan_subtext_update",getApplicationContext());
        // An empty translation falls back to built-in text. The anchor markers become underline
        // tags rendered by Html.fromHtml, and the whole label opens the account page.
        if (labelWaitlistMe.isEmpty()) {
            labelWaitlistMe = "Update your balance and view history on the Queue Desk [start_anchor]website[end_anchor]";
        }
        labelWaitlistMe = labelWaitlistMe.replace("[start_anchor]","<u>");
        labelWaitlistMe = labelWaitlistMe.replace("[end_anchor]","</u>");

        waitlistMeWebsiteLabel.setText(Html.fromHtml(labelWaitlistMe));
        waitlistMeWebsiteLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String localUpgradeURL = "https://www.queuedesk.example/account?place_id=" + preferences.getLong("placeId", 0);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(localUpgradeURL));
                    startActivity(intent);
                } catch (Exception e) {
                    NoshUtils.showMessage("Please go to " + localUpgradeURL, SettingsActivity.this);
                }
            }
        });
		refreshManageAssignmentsLabel();
	}

    @Override
    protected void onDestroy() {
        // Unregisters from the same context used at registration for the running API level. Only
        // premium places have their pending sync callbacks removed here.
        super.onDestroy();
        if (connectivityReceiver != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                getApplicationContext().unregisterReceiver(connectivityReceiver);
            } else {
                this.unregisterReceiver(connectivityReceiver);
            }
        }
        if (isPremium) {
            handler.removeCallbacks(this.syncCheckTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When settings are dirty, any pending run is removed before one is posted with no delay,
        // so at most one run stays queued.
        if (settingsDirty) {
            handler.removeCallbacks(this.syncCheckTask);
            handler.postDelayed(this.syncCheckTask, 0);
        }
    }

    /**
     * Handler created during construction, bound to the main thread's looper, so syncCheckTask and
     * the delayed resource sync run on the UI thread.
     */
    private Handler     handler       = new Handler();
    private Runnable    syncCheckTask = new Runnable() {

        @Override
        public void run() {
            // Runs only when a flag is set. All three flags are cleared before the push, so a flag
            // set again afterwards triggers a fresh push on the next run. The task never
            // reschedules itself, and removeCallbacks drops any duplicate runs still pending.
            if ( settingsDirty || resourceManagementEnabled || ticketsDirty) {
                settingsDirty = false;
                resourceManagementEnabled = false;
                ticketsDirty = false;
                pushSettingsToServer();
                handler.removeCallbacks(syncCheckTask);
            }
        }
    };
}
