/*
 * Shows the customization settings menu, where each row opens a sub-screen: wait list view, adding
 * customers, custom behaviors, notifications, quick notes and terminology. Rows are greyed out or
 * disabled according to the `isPremium`, `is_pro` and `isLimitedUser` preference flags. Two
 * localized HTML summaries are built from the `schedule_type` and `customer_type` preferences.
 * They are rebuilt when a sub-screen returns through `onActivityResult` with request code 1 or
 * 201. `onCreate` must assign `prefs` and `deviceType` before either summary method runs, because
 * both read those fields.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class CustomizationSettings extends Activity {

    /**
     * Assigned in `onCreate` and read by both summary builders, so neither builder may run before
     * `onCreate` has set it.
     */
    private SharedPreferences prefs;
    /**
     * Comes from the `device_type` string resource. Only `"10InchTablet"` and `"7InchTablet"` get
     * the "optimized for" prefix in the wait list subtext.
     */
    private String deviceType;
    /**
     * Looked up again on every refresh. It can be null when the layout has no
     * `terminology_summary` view, and then the summary is skipped.
     */
    private TextView summaryView;

    /**
     * Pairs each label view with a translation key and hands the list to
     * `NoshUtils.applyLanguageToViews`. It is called from `updateWaitListSubtext` just before that
     * method writes the `waitlist_view_subtext` view.
     */
    private void setupLabels() {
        List<FormField> fields = new ArrayList<FormField>();
        fields.add(new FormField(((TextView) findViewById(ResourceIds.customization_title)), "customization"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.waitlist_view_title)), "waitlist_view"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.waitlist_view_subtext)), "settings_waitlist_view_subtext"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.notifications_title)), "notifications"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.notifications_subtext)), "notifications_subtext"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.quick_notes_title)), "quick_notes"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.quick_notes_subtext)), "quick_notes_subtext"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.adding_customers_title)), "adding_customers"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.adding_customers_subtext)), "adding_customers_subtext"));
        fields.add(new FormField(((TextView) findViewById(ResourceIds.terms_title)), "settings_terms"));
        NoshUtils.applyLanguageToViews(fields, CustomizationSettings.this);
    }

    /**
     * Schedule wording comes first, then customer wording. With `schedule_type` `"reservations"`
     * and no `customer_type` stored (default `"groups"`), the result is the `optimized_for` text,
     * then reservations, then a literal English "and", then the `parties_or_groups` translation,
     * each term wrapped in a teal font tag.
     */
    private void updateOptimizedForText() {

        summaryView = (TextView) findViewById(ResourceIds.terminology_summary);
        if (summaryView != null) {
            String optimizedFor;
            String scheduleType = prefs.getString("schedule_type", "appointments");
            // The match ignores case, so `"APPOINTMENTS"` picks appointments, while any other
            // value, such as `"walk_ins"`, falls to reservations.
            if (scheduleType.equalsIgnoreCase("appointments")) {
                optimizedFor = NoshUtils.getTranslation("optimized_for", this) + " <font color=\"#31B6B5\">" + NoshUtils.getTranslation("appointments", this) + "</font> and ";
            } else {
                optimizedFor = NoshUtils.getTranslation("optimized_for", this) + " <font color=\"#31B6B5\">" + NoshUtils.getTranslation("reservations", this) + "</font> and ";
            }
            String customerType = prefs.getString("customer_type", "groups");
            if (customerType.equalsIgnoreCase("groups")) {
                optimizedFor += "<font color=\"#31B6B5\">" + NoshUtils.getTranslation("parties_or_groups", this) + "</font>";
            } else {
                optimizedFor += "<font color=\"#31B6B5\">" + NoshUtils.getTranslation("individuals", this) + "</font>";
            }
            summaryView.setText(Html.fromHtml(optimizedFor));
        }
    }

    private void updateWaitListSubtext() {

        TextView optimizedForTV;

        String optimizedFor = "";
        // On any other device type the prefix stays empty, so the HTML starts with a space before
        // the first font tag.
        if (deviceType.equals("10InchTablet") || deviceType.equals("7InchTablet")) {
            optimizedFor = NoshUtils.getTranslation("optimized_for", this);
        }

        String customerType = prefs.getString("customer_type", "groups");
        String scheduleType = prefs.getString("schedule_type", "appointments");
        // This subtext lists the customer type before the schedule type, the reverse of the
        // terminology summary. The font tag opened here is closed at the start of the next branch.
        if (customerType.equalsIgnoreCase("groups")) {
            optimizedFor += " <font color='#60b6d6'><b>" + NoshUtils.getTranslation("parties_or_groups", this) + "</b>";
        } else {//individuals
            optimizedFor += " <font color='#60b6d6'><b>" + NoshUtils.getTranslation("individuals", this) + "</b>";
        }
        // Only `"reservations"`, ignoring case, selects reservations here, and every other value
        // selects appointments. A value like `"walk_ins"` therefore reads appointments in this
        // subtext but reservations in the terminology summary.
        if (scheduleType.equalsIgnoreCase("reservations")) {
            optimizedFor += "</font> " + NoshUtils.getLocalizedString("m_and", this, "and") + " <font color='#60b6d6'><b>" + NoshUtils.getTranslation("reservations", this) + "</b></font>";
        } else {
            optimizedFor += "</font> " + NoshUtils.getLocalizedString("m_and", this,"and") + " <font color='#60b6d6'><b>" + NoshUtils.getTranslation("appointments", this) + "</b></font>";
        }

        // This must come before the `setText` below. `setupLabels` also targets
        // `waitlist_view_subtext`, and if it ran afterwards it could replace the HTML with its
        // translation.
        setupLabels();

        optimizedForTV = (TextView) findViewById(ResourceIds.waitlist_view_subtext);
        optimizedForTV.setText(NoshUtils.fromHtml(optimizedFor));
    }

    @Override
    public void onBackPressed() {
        // The caller always gets `RESULT_OK` with an empty intent, whichever row was visited.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wait list and adding customers screens both use code 1, and the subtext is rebuilt
        // whatever result code they return. The terminology refresh runs only on `RESULT_OK`.
        if (requestCode == 1) {
            updateWaitListSubtext();
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            // returned from the terminology screen
            updateOptimizedForText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Centers the window so the activity sits as a centered panel.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = android.view.Gravity.CENTER;
        getWindow().setAttributes(params);

        // Window features have to be requested before `setContentView` adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close the screen, so leaving goes through
        // `onBackPressed` and its result.
        this.setFinishOnTouchOutside(false);

        setContentView(LayoutIds.customization_settings);

        // Loaded before any preference read and before `updateWaitListSubtext` runs below.
        prefs = NoshListDatabaseHelper.getPreferences(this);
        boolean isPremium = prefs.getBoolean("isPremium", false);
        boolean isPro = prefs.getBoolean("is_pro", false);
        boolean isLimitedUser = prefs.getBoolean("isLimitedUser", false);

        deviceType = getResources().getString(StringIds.device_type);

        RelativeLayout waitListRL = (RelativeLayout) findViewById(ResourceIds.waitlist_view_row);
        waitListRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                Intent intent = new Intent(CustomizationSettings.this, WaitListCustomization.class);
                // Request code 1 makes `onActivityResult` rebuild the wait list subtext on return.
                startActivityForResult(intent, 1);
            }
        });

        RelativeLayout addingCustomersRL = (RelativeLayout) findViewById(ResourceIds.adding_customers_row);
        addingCustomersRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                Intent intent = new Intent(CustomizationSettings.this, AddingCustomers.class);
                startActivityForResult(intent, 1);
            }
        });

        RelativeLayout customBehaviors = (RelativeLayout) findViewById(ResourceIds.custom_behaviors_row);
        TextView cbHeading = (TextView) findViewById(ResourceIds.custom_behaviors_title);
        // For non-pro users the row is only greyed. The listener further down is never attached,
        // so taps on it do nothing.
        if (!isPro) {
            if (cbHeading != null) {
                cbHeading.setTextColor(Color.parseColor("#aaaaaa"));
            }
            ((TextView) findViewById(ResourceIds.custom_behaviors_subtext)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView) findViewById(ResourceIds.custom_behaviors_arrow)).setEnabled(false);
        }
        if (cbHeading != null) {
            cbHeading.setText(NoshUtils.getTranslation("custom_behaviors", this));
        }
        TextView cbSubtext = (TextView) findViewById(ResourceIds.custom_behaviors_subtext);
        if (cbSubtext != null) {
            cbSubtext.setText(NoshUtils.getTranslation("custom_behaviors_subtext", this));
        }
        if (isPro) {
            customBehaviors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    Intent intent = new Intent(CustomizationSettings.this, CustomBehaviorsSettings.class);
                    // Started without a request code, so no summary is refreshed when that screen
                    // closes.
                    startActivity(intent);
                }
            });
        }

        RelativeLayout notificationsRL = (RelativeLayout) findViewById(ResourceIds.notifications_row);
        TextView notificationsText = (TextView) findViewById(ResourceIds.notifications_title);
        TextView notificationsTextNoshPack = (TextView) findViewById(ResourceIds.notifications_subtext);
        // The labels are blanked here, but `updateWaitListSubtext` later runs `setupLabels` over
        // these same two views.
        if (!isPremium || isLimitedUser) {
            notificationsRL.setEnabled(false);
            notificationsRL.setClickable(false);
            notificationsText.setText("");
            notificationsTextNoshPack.setText("");
            notificationsText.setTextColor(Color.parseColor("#9e9a9a"));
            notificationsTextNoshPack.setTextColor(Color.parseColor("#9e9a9a"));
        }
        // `setOnClickListener` makes the row clickable again. From here, only the disabled state
        // set above keeps taps from reaching this listener.
        notificationsRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                Intent intent = new Intent(CustomizationSettings.this, ManageNotificationSettings.class);
                startActivity(intent);
            }
        });

        RelativeLayout quickNotesRL = (RelativeLayout) findViewById(ResourceIds.quick_notes_row);
        quickNotesRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                Intent intent = new Intent(CustomizationSettings.this, ManageTableNotes.class);
                intent.putExtra("ManageActivityFor", "quickNotes");
                startActivity(intent);
            }
        });
        // Set explicitly so the limited-user block below is the only place that turns this row
        // off.
        quickNotesRL.setClickable(true);
        quickNotesRL.setEnabled(true);

        // Runs after `prefs` and `deviceType` are set. It also applies the translated labels
        // through `setupLabels`.
        updateWaitListSubtext();

        // Runs after every listener is attached, so the `setClickable(false)` calls here are not
        // undone. The adding customers and custom behaviors rows are not affected by this block.
        if (prefs.getBoolean("isLimitedUser", false)) {
            waitListRL.setEnabled(false);
            waitListRL.setClickable(false);
            notificationsRL.setEnabled(false);
            notificationsRL.setClickable(false);
            quickNotesRL.setEnabled(false);
            quickNotesRL.setClickable(false);
            ((TextView) findViewById(ResourceIds.waitlist_view_title)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView) findViewById(ResourceIds.waitlist_view_subtext)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView)findViewById(ResourceIds.notifications_title)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView)findViewById(ResourceIds.notifications_subtext)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView) findViewById(ResourceIds.quick_notes_title)).setTextColor(Color.parseColor("#aaaaaa"));
            ((TextView) findViewById(ResourceIds.quick_notes_subtext)).setTextColor(Color.parseColor("#aaaaaa"));

            ((TextView) findViewById(ResourceIds.waitlist_view_arrow)).setEnabled(false);
            ((TextView)findViewById(ResourceIds.notifications_arrow)).setEnabled(false);
            ((TextView)findViewById(ResourceIds.quick_notes_arrow)).setEnabled(false);
        }

        // The terminology row may be absent from the layout. Code 201 triggers
        // `updateOptimizedForText` when that screen returns `RESULT_OK`.
        RelativeLayout terminologyRL = (RelativeLayout) findViewById(ResourceIds.terminology_row);
        if (terminologyRL != null) {
            terminologyRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(CustomizationSettings.this, Terminology.class);
                    startActivityForResult(intent, 201);
                }
            });
        }

        // Builds the same summary as `updateOptimizedForText` for the first display, using the
        // same defaults and the same literal "and".
        summaryView = (TextView) findViewById(ResourceIds.terminology_summary);
        if (summaryView != null) {
            String optimizedFor;
            String scheduleType = prefs.getString("schedule_type", "appointments");
            if (scheduleType.equalsIgnoreCase("appointments")) {
                optimizedFor = NoshUtils.getTranslation("optimized_for", this) + " <font color=\"#31B6B5\">" + NoshUtils.getTranslation("appointments", this) + "</font> and ";
            } else {
                optimizedFor = NoshUtils.getTranslation("optimized_for", this) + " <font color=\"#31B6B5\">" + NoshUtils.getTranslation("reservations", this) + "</font> and ";
            }
            String customerType = prefs.getString("customer_type", "groups");
            if (customerType.equalsIgnoreCase("groups")) {
                optimizedFor += "<font color=\"#31B6B5\">" + NoshUtils.getTranslation("parties_or_groups", this) + "</font>";
            } else {
                optimizedFor += "<font color=\"#31B6B5\">" + NoshUtils.getTranslation("individuals", this) + "</font>";
            }
            summaryView.setText(Html.fromHtml(optimizedFor));
        }
    }
}
