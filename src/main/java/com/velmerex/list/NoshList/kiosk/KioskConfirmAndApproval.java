/*
 * Shows the kiosk's confirmation-and-approval settings in a centred window that does not close on
 * outside taps, and saves each choice to shared preferences as soon as it is made. onCreate wires
 * three rows that open their own screens, a popup that picks the auto-adding mode, a toggle for
 * the add-yourself sound and a popup that picks the removal time for requests. Picking the "both"
 * mode greys out and disables the rejection-message row and the removal-time button through
 * disableControls, and any other mode restores them through enableControls. Every saved change
 * also calls KioskSettings.markSettingsChanged. Custom HTML is greyed out for limited users and
 * for accounts without the pro flag.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.adapters.OptionListAdapter;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

public class KioskConfirmAndApproval extends Activity {
    /**
     * Set to this activity in onCreate so the anonymous listeners below can pass it to Intents,
     * adapters and translation lookups.
     */
    Context context;
	/**
	 * Holds "auto_add_preference", "addYourSelfSound", "isLimitedUser", "auto_remove_after" and
	 * "is_pro"; read when the screen opens and written by the listeners.
	 */
	SharedPreferences prefs;

    /**
     * These are the views that disableControls and enableControls recolour; each stays null until
     * onCreate looks it up, and the four labels are looked up last.
     */
    private RelativeLayout rejectionRow;
    private TextView rejectionMessageTitle;
    private TextView rejectionMessageSubtext;
    private TextView removalTimeTitle;
    private TextView removalTimeSubtext;
    private Button autoRemoveButton;

	/**
	 * Width from the root view's layout params, read once in onCreate and passed to both popups;
	 * it falls back to 0 if the lookup throws, and can also be a negative constant such as
	 * MATCH_PARENT (-1) when the layout gives no fixed width.
	 */
	int contentWidth;

    /**
     * Used for the "both" auto-adding mode: it stops taps on the rejection row and the removal
     * button and paints them and four labels in the disabled colour. Each view is null-checked, so
     * this can run before onCreate has looked every view up; views still null are skipped.
     */
    final void disableControls(){
        if(rejectionRow != null) {
            rejectionRow.setEnabled(false);
        }
        if(rejectionMessageTitle != null) {
            rejectionMessageTitle.setTextColor(Color.parseColor("#bab8b8"));
        }
        if(rejectionMessageSubtext != null) {
            rejectionMessageSubtext.setTextColor(Color.parseColor("#bab8b8"));
        }
        if(removalTimeTitle != null) {
            removalTimeTitle.setTextColor(Color.parseColor("#bab8b8"));
        }
        if(removalTimeSubtext != null) {
            removalTimeSubtext.setTextColor(Color.parseColor("#bab8b8"));
        }
        if(autoRemoveButton != null) {
            autoRemoveButton.setEnabled(false);
            autoRemoveButton.setTextColor(Color.parseColor("#bab8b8"));
        }
    }

    /**
     * Reverses disableControls for the other three modes: it re-enables the row and the button,
     * restores the label colour and gives the button white text, skipping null views in the same
     * way.
     */
    final void enableControls(){
        if(rejectionRow != null) {
            rejectionRow.setEnabled(true);
        }
        if(rejectionMessageTitle != null) {
            rejectionMessageTitle.setTextColor(Color.parseColor("#020002"));
        }
        if(rejectionMessageSubtext != null) {
            rejectionMessageSubtext.setTextColor(Color.parseColor("#020002"));
        }
        if(removalTimeTitle != null) {
            removalTimeTitle.setTextColor(Color.parseColor("#020002"));
        }
        if(removalTimeSubtext != null) {
            removalTimeSubtext.setTextColor(Color.parseColor("#020002"));
        }
        if(autoRemoveButton != null) {
            autoRemoveButton.setEnabled(true);
            autoRemoveButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Pairs each label with a translation key and hands the whole list to
     * NoshUtils.applyLanguageToViews; onCreate calls it last, after all other setup.
     */
    private void localizeLabels(){
        ArrayList<FormField> fields = new ArrayList<FormField>();
        fields.add(new FormField((TextView) findViewById(ResourceIds.titleText), "kiosk_confirmation"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.confirmationMessageTitle), "confirmation_message"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.confirmationMessageSubtext), "confirmation_message_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.customHtmlTitle), "custom_html"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.customHtmlSubtext), "custom_html_subtext"));

        fields.add(new FormField((TextView) findViewById(ResourceIds.addYourselfSoundsTitle), "add_yourself_sounds"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.addYourselfSoundsSubtext), "add_yourself_sounds_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.autoApprovalTitle), "auto_approval"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.autoApprovalSubtext), "auto_approval_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.rejectionMessageTitle), "request_rejection_message"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.rejectionMessageSubtext), "request_rejection_message_subtext"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.removalTimeTitle), "request_removal_time"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.removalTimeSubtext), "request_removal_time_subtext"));


        NoshUtils.applyLanguageToViews(fields, context);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // CENTER gravity on the window attributes places this window in the middle of the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= android.view.Gravity.CENTER;
        getWindow().setAttributes(params);

        // requestWindowFeature must run before setContentView or Android throws, so it comes ahead
        // of the layout; setFinishOnTouchOutside(false) keeps a tap outside from closing the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);

		setContentView(LayoutIds.kioskConfirmAndApproval);
		// context and prefs must be set before any listener below can run and before
		// localizeLabels.
		context = this;
		prefs = NoshListDatabaseHelper.getPreferences(this);

        // If the content frame has no first child, or that child is not a ViewGroup, the exception
        // is caught and contentWidth becomes 0.
        try {
            ViewGroup contentParent = (ViewGroup)findViewById(android.R.id.content);
            ViewGroup v = ((ViewGroup) contentParent.getChildAt(0));
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            contentWidth = layoutParams.width;
        } catch(Exception ee){
            contentWidth = 0;
        }

        // Each of the three rows opens a separate screen; a row missing from the layout simply
        // gets no listener.
        RelativeLayout row = (RelativeLayout) findViewById(ResourceIds.confirmationMessageRow);
        if(row != null){
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, KioskConfirmConfirmationMessage.class);
                    startActivity(intent);
                }
            });
        }

        RelativeLayout htmlRow = (RelativeLayout) findViewById(ResourceIds.customHtmlRow);
        if(htmlRow != null){
            htmlRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, KioskConfirmCustomHTML.class);
                    startActivity(intent);
                }
            });
        }

        // Unlike the other two rows, this one is kept in a field so that disableControls and
        // enableControls can toggle it.
        rejectionRow = (RelativeLayout) findViewById(ResourceIds.rejectionMessageRow);
        if(rejectionRow != null){
            rejectionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, KioskRequestRejectionMessage.class);
                    startActivity(intent);
                }
            });
        }

        final Button addButton = (Button)findViewById(ResourceIds.autoApprovalButton);
        if(addButton != null){
            // The stored values are "disabled", "waitlist", "reservations" and "both", with
            // "disabled" as the default; "disabled" is shown as "off".
            String autoAddPref = prefs.getString("auto_add_preference","disabled");
            if(autoAddPref.equalsIgnoreCase("disabled")){
                autoAddPref = "off";
            }

            // The comparisons below ignore case, so this does not change which branch matches:
            // "WAITLIST" becomes "Waitlist" and still selects the waitlist label. Any other stored
            // value leaves the button with its layout text.
            autoAddPref = autoAddPref.substring(0, 1).toUpperCase() + autoAddPref.substring(1).toLowerCase();  /// Capitalize.lc

            if(autoAddPref.equalsIgnoreCase("off")){
                addButton.setText(NoshUtils.getTranslation("auto_adding_off", getApplicationContext()));
            } else if(autoAddPref.equalsIgnoreCase("waitlist")){
                addButton.setText(NoshUtils.getTranslation("auto_adding_waitlist", getApplicationContext()));
            } else if(autoAddPref.equalsIgnoreCase("reservations")){
                addButton.setText(NoshUtils.getTranslation("auto_adding_reservation", getApplicationContext()));
            } else if(autoAddPref.equalsIgnoreCase("both")){
                addButton.setText(NoshUtils.getTranslation("auto_adding_both", getApplicationContext()));
            }

            // At this point only rejectionRow has been looked up, so only the row is toggled here;
            // the labels and the removal button are handled further down.
            if(autoAddPref.equalsIgnoreCase("both")){
                disableControls();
            } else {
                enableControls();
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The order of these four entries fixes positions 0 to 3, which both
                    // selectedIndex and onItemClick rely on; reordering them needs the same change
                    // in both places.
                    final ArrayList<String> list = new ArrayList<>();
                    list.add(NoshUtils.getTranslation("auto_adding_off", context));
                    list.add(NoshUtils.getTranslation("auto_adding_waitlist", context));
                    list.add(NoshUtils.getTranslation("auto_adding_reservation", context));
                    list.add(NoshUtils.getTranslation("auto_adding_both", context));

                    // Re-read on every tap so the highlighted entry follows the last saved pick,
                    // not the value read in onCreate; an unknown value leaves selectedIndex at -1,
                    // which matches no position.
                    String autoAddPref = prefs.getString("auto_add_preference","disabled");
                    if(autoAddPref.equalsIgnoreCase("disabled")){
                        autoAddPref = "off";
                    }

                    int selectedIndex = -1;
                    if(autoAddPref.equalsIgnoreCase("off")){
                        selectedIndex = 0;
                    } else if(autoAddPref.equalsIgnoreCase("waitlist")){
                        selectedIndex = 1;
                    } else if(autoAddPref.equalsIgnoreCase("reservations")){
                        selectedIndex = 2;
                    } else if(autoAddPref.equalsIgnoreCase("both")){
                        selectedIndex = 3;
                    }
                    OptionListAdapter adapter = new OptionListAdapter(context, list, selectedIndex, "");
                    // A fresh popup is built on each tap, and the dismiss listener calls release
                    // on it whenever it is dismissed.
                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, contentWidth, "down_arrow");
                    popup.listView.setAdapter(adapter);
                    popup.configure(NoshUtils.getTranslation("auto_adding", context), 300, 0, false);
                    popup.show (view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each position sets the button text, recolours the controls, stores
                            // the value and flags the change. Position 0 stores "disabled", not
                            // "off", matching the default read above, and only position 3 disables
                            // the controls.
                            if (position == 0) {
                                addButton.setText(NoshUtils.getTranslation("auto_adding_off", getApplicationContext()));
                                enableControls();
                                prefs.edit().putString("auto_add_preference", "disabled").apply();
                                KioskSettings.markSettingsChanged();

                            } else if (position == 1) {
                                addButton.setText(NoshUtils.getTranslation("auto_adding_waitlist", getApplicationContext()));
                                enableControls();
                                prefs.edit().putString("auto_add_preference", "waitlist").apply();
                                KioskSettings.markSettingsChanged();

                            } else if (position == 2) {
                                addButton.setText(NoshUtils.getTranslation("auto_adding_reservation", getApplicationContext()));
                                enableControls();
                                prefs.edit().putString("auto_add_preference", "reservations").apply();
                                KioskSettings.markSettingsChanged();

                            } else if (position == 3) {
                                addButton.setText(NoshUtils.getTranslation("auto_adding_both", getApplicationContext()));
                                disableControls();
                                prefs.edit().putString("auto_add_preference", "both").apply();
                                KioskSettings.markSettingsChanged();

                            }
                            // Dismissing here fires the dismiss listener, so the popup is released
                            // after every pick.
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        boolean addYourSelf = prefs.getBoolean("addYourSelfSound", false);
        ToggleButton addYourSelfToggle = (ToggleButton)findViewById(ResourceIds.addYourselfSoundsToggle);
        // setChecked runs before the listener is attached, so loading the saved state neither
        // writes the preference nor marks settings changed.
        addYourSelfToggle.setChecked(addYourSelf);
        addYourSelfToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
                prefs.edit().putBoolean("addYourSelfSound", isOn).apply();
                KioskSettings.markSettingsChanged();
            }
        });

        // Limited users still see the saved state but cannot change it.
        boolean isLimitedUser = prefs.getBoolean("isLimitedUser", false);
        if(isLimitedUser){
            addYourSelfToggle.setEnabled(false);
        }

        autoRemoveButton = (Button)findViewById(ResourceIds.removalTimeButton);
        if(autoRemoveButton != null) {
            // Minutes are shown as minutes under 60, as whole hours under 1440 and as whole days
            // above that, with remainders dropped. For example, 45 gives "45 mins", 150 gives "2
            // hrs" and 4320 gives "3 days".
            int removeMins = prefs.getInt("auto_remove_after", 60);
            String tempTime = "";
            if(removeMins < 60){
                tempTime = String.valueOf(removeMins + " mins");
            } else if(removeMins < 1440){
                int hrs = removeMins / 60;
                if(hrs == 1) {
                    tempTime = "1 hr";
                } else {
                    tempTime = String.valueOf(hrs + " hrs");
                }
            } else {
                int days = removeMins / 1440;
                if(days == 1){
                    tempTime = "1 day";
                } else {
                    tempTime = String.valueOf(days + " days");
                }
            }

            autoRemoveButton.setText(tempTime);

            autoRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Each label must keep the "<number> <unit>" form with unit mins, hr(s) or
                    // day(s), because onItemClick parses it back into minutes and the stored value
                    // is matched against it exactly.
                    final ArrayList<String> list = new ArrayList<>();
                    list.add("5 mins");
                    list.add("10 mins");
                    list.add("15 mins");
                    list.add("20 mins");
                    list.add("25 mins");
                    list.add("30 mins");
                    list.add("1 hr");
                    list.add("2 hrs");
                    list.add("3 hrs");
                    list.add("4 hrs");
                    list.add("5 hrs");
                    list.add("6 hrs");
                    list.add("7 hrs");
                    list.add("8 hrs");
                    list.add("9 hrs");
                    list.add("10 hrs");
                    list.add("11 hrs");
                    list.add("12 hrs");
                    list.add("13 hrs");
                    list.add("14 hrs");
                    list.add("15 hrs");
                    list.add("16 hrs");
                    list.add("17 hrs");
                    list.add("18 hrs");
                    list.add("19 hrs");
                    list.add("20 hrs");
                    list.add("21 hrs");
                    list.add("22 hrs");
                    list.add("23 hrs");
                    list.add("1 day");
                    list.add("2 days");
                    list.add("3 days");
                    list.add("4 days");
                    list.add("5 days");
                    list.add("6 days");
                    list.add("7 days");

                    // Same formatting as in onCreate, repeated here so the highlight follows the
                    // latest saved value.
                    int removeMins = prefs.getInt("auto_remove_after", 60);
                    String tempTime = "";
                    if(removeMins < 60){
                        tempTime = String.valueOf(removeMins + " mins");
                    } else if(removeMins < 1440){
                        int hrs = removeMins / 60;
                        if(hrs == 1) {
                            tempTime = "1 hr";
                        } else {
                            tempTime = String.valueOf(hrs + " hrs");
                        }
                    } else {
                        int days = removeMins / 1440;
                        if(days == 1){
                            tempTime = "1 day";
                        } else {
                            tempTime = String.valueOf(days + " days");
                        }
                    }
                    String defValue = tempTime;
                    defValue = defValue.substring(0, 1).toUpperCase() + defValue.substring(1).toLowerCase();  /// Capitalize.lc
                    // Capitalising leaves these labels unchanged because they start with a digit.
                    // A stored 120 gives "2 hrs" at index 7, 90 formats as "1 hr" and highlights
                    // index 6, and 45 gives "45 mins", which is not listed, so the index is -1.
                    int selectedIndex = list.indexOf(defValue);

                    OptionListAdapter adapter = new OptionListAdapter(context, list, selectedIndex, "");
                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, contentWidth, "down_arrow");
                    popup.listView.setAdapter(adapter);
                    popup.configure(NoshUtils.getTranslation("sort_time", context), 400, 0, false);
                    popup.show (view);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String item = list.get(position);
                            autoRemoveButton.setText(item);

                            // Convert the chosen label ("<n> <unit>") into minutes.
                            String[] t = item.split(" ");
                            String num = t[0];
                            String unit = t[1];
                            int streetNum;
                            // The unit test ignores case. "3 days" gives 3 × 1440 = 4320, "2 hrs"
                            // gives 120, and "15 mins" falls to the last branch and gives 15; each
                            // result formats back to the same label the next time the screen
                            // opens.
                            if(unit.toLowerCase().equalsIgnoreCase("day") || unit.toLowerCase().equalsIgnoreCase("days")){
                                streetNum = Integer.parseInt(num) * 1440;
                            } else if(unit.toLowerCase().equalsIgnoreCase("hr") || unit.toLowerCase().equalsIgnoreCase("hrs")){
                                streetNum = Integer.parseInt(num) * 60;
                            } else {
                                streetNum = Integer.parseInt(num);
                            }
                            // Stored and flagged immediately; the button text was already set from
                            // the label above.
                            prefs.edit().putInt("auto_remove_after", streetNum).apply();
                            KioskSettings.markSettingsChanged();

                            popup.dismiss();
                        }
                    });
                    // For entries past index 3, the list scrolls so the chosen entry has three
                    // entries above it, so "2 hrs" at index 7 gives setSelection(4); earlier
                    // entries and -1 leave the list at its top.
                    if(selectedIndex > 3) {
                        popup.listView.setSelection(selectedIndex - 3);
                    }
                }
            });
        }
        
        // An account without the "is_pro" flag counts as not pro.
        boolean proAccount = prefs.getBoolean("is_pro", false);

        // Disable custom HTML for limited / free accounts.
        if(isLimitedUser || !proAccount){
            // A disabled row no longer handles taps, so the custom HTML screen cannot be opened;
            // enableControls never touches these three views, so they stay greyed while this
            // screen is open.
            if(htmlRow != null) {
                htmlRow.setEnabled(false);
            }

            TextView htmlLabel = (TextView)findViewById(ResourceIds.customHtmlTitle);
            if(htmlLabel != null) {
                htmlLabel.setTextColor(Color.parseColor("#bab8b8"));
            }

            TextView htmlLabel2 = (TextView)findViewById(ResourceIds.customHtmlSubtext);
            if(htmlLabel2 != null) {
                htmlLabel2.setTextColor(Color.parseColor("#bab8b8"));
            }
        }

        // These lookups come after the enable/disable calls above, so the "both" mode is applied
        // again once they are set. Later popup selections recolour them.
        rejectionMessageTitle = (TextView)findViewById(ResourceIds.rejectionMessageTitle);
        rejectionMessageSubtext = (TextView)findViewById(ResourceIds.rejectionMessageSubtext);
        removalTimeTitle = (TextView)findViewById(ResourceIds.removalTimeTitle);
        removalTimeSubtext = (TextView)findViewById(ResourceIds.removalTimeSubtext);
        // The addButton check mirrors the earlier branch, which applied the mode only when the
        // button existed.
        if(addButton != null && prefs.getString("auto_add_preference","disabled").equalsIgnoreCase("both")){
            disableControls();
        }

        // Runs after all text and colours are set; the labels are looked up again by id.
        localizeLabels();
	}
}
