/*
 * Lets the user edit the kiosk main-screen HTML while a WebView shows a preview of it with a
 * validator script from the app assets appended. The script reports which placeholder tokens are
 * required as JSON through the main_view_data bridge. validateMainView then shows a row for each
 * required token, marks the tokens the editor text already contains and reports how many are still
 * missing. Copy buttons put tokens on the clipboard, and pressing back offers to save changed text
 * to preferences. onCreate must set context and prefs before bindViews, and bindViews must assign
 * the editor, rows and icons before the first refreshPreview and bridge callback read them.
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
import android.content.res.AssetManager;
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

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KioskCustomMainView extends Activity {

    private TextView statusText;
    private WebView webView;
    private EditText htmlEditor;
    private Context context;
    private SharedPreferences prefs;
    /**
     * validateMainView fills this with each required token, then removes those found in the editor
     * text, so its size is the count of missing tokens shown in statusText. It is created in
     * onCreate before any preview loads, so the bridge can always clear it.
     */
    private List usedItems;
    /**
     * validateMainView makes a row visible only when the validator flags that row's token as
     * required, and hides it otherwise.
     */
    private RelativeLayout waitEstimateRow, refreshRow, joinWaitlistRow, addReservationRow, detailsPanel;
    private TextView closeButton;
    private ImageView waitEstimateIcon, refreshIcon, joinWaitlistIcon, addReservationIcon, toggleIcon;

    /**
     * Holds the HTML last loaded from storage, set in bindViews and by reloadReceiver;
     * onBackPressed compares the editor text to it to decide whether to ask about saving.
     */
    private String savedHtml;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver reloadReceiver;

    // --- Helper for clipboard copying ---
    private void copyToClipboard(Context context, String textToCopy) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied", textToCopy);
            clipboard.setPrimaryClip(clip);

            String msg = NoshUtils.getTranslation("kiosk_html_copied", this.context);
            if (msg.isEmpty()) {
                msg = "Copied";
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // --- Bind views from layout ---
    private void bindViews() {
        webView = findViewById(ResourceIds.web_view);

        // Rows
        waitEstimateRow = findViewById(ResourceIds.wait_estimate_row);
        refreshRow = findViewById(ResourceIds.refresh_row);
        joinWaitlistRow = findViewById(ResourceIds.join_waitlist_row);
        addReservationRow = findViewById(ResourceIds.add_reservation_row);

        // Editor + status
        htmlEditor = findViewById(ResourceIds.html_editor);
        statusText = findViewById(ResourceIds.status_text);

        if (htmlEditor != null) {
            // This text is both the editor's starting content and the baseline that onBackPressed
            // compares against.
            savedHtml = NoshUtils.getMainHtml(context, prefs);
            htmlEditor.setText(savedHtml);

            // The watcher is attached after setText, so loading the saved HTML does not mark
            // settings changed. Each later change, including the setText done by reloadReceiver,
            // marks settings changed and reloads the whole preview, which runs the validator
            // again.
            htmlEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    KioskSettings.markSettingsChanged();
                    refreshPreview();

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        }

        TextView previewButton = findViewById(ResourceIds.preview_button);
        if (previewButton != null) {
            String previewText = NoshUtils.getTranslation("preview", context);
            if (previewText.isEmpty()) {
                previewText = "Preview";
            }
            previewButton.setText(previewText);
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    // Sends the current editor text, saved or not, to the preview screen under
                    // html_code, tagged with pass_from set to main_view.
                    String html = htmlEditor.getText().toString();
                    Intent intent = new Intent(context, KioskHtmlPreview.class);
                    intent.putExtra("html_code", html);
                    intent.putExtra("pass_from", "main_view");
                    startActivity(intent);
                }
            });
        }

        TextView wait_estimates = findViewById(ResourceIds.wait_estimate_tag);
        if (wait_estimates != null) {
            wait_estimates.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the four tag labels only shows a translated explanation of its
                    // token; the handlers differ only in the translation key.
                    NoshUtils.disableViewBriefly(v);
                    String message = NoshUtils.getTranslation("wait_estimate_tag_description", context);
                    NoshUtils.showMessage(message, context);
                }
            });
        }

        TextView refresh_btn = findViewById(ResourceIds.refresh_tag);
        if (refresh_btn != null) {
            refresh_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String message = NoshUtils.getTranslation("refresh_tag_description", context);
                    NoshUtils.showMessage(message, context);
                }
            });
        }

        TextView join_waitlist_btn = findViewById(ResourceIds.join_waitlist_tag);
        if (join_waitlist_btn != null) {
            join_waitlist_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String message = NoshUtils.getTranslation("join_waitlist_tag_description", context);
                    NoshUtils.showMessage(message, context);
                }
            });
        }

        TextView add_reservation = findViewById(ResourceIds.add_reservation_tag);
        if (add_reservation != null) {
            add_reservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String message = NoshUtils.getTranslation("add_reservation_tag_description", context);
                    NoshUtils.showMessage(message, context);
                }
            });
        }

        // Set join waitlist button placeholder
        joinWaitlistPlaceholder = "[JOIN_WAITLIST_BUTTON]";
        TextView joinWaitlistTextView = findViewById(ResourceIds.join_waitlist_placeholder);
        if (joinWaitlistTextView != null) {
            joinWaitlistTextView.setText(joinWaitlistPlaceholder);
        }

        // Set add reservation button placeholder
        addReservationPlaceholder = "[ADD_RESERVATION_BUTTON]";
        TextView addReservationTextView = findViewById(ResourceIds.add_reservation_placeholder);
        if (addReservationTextView != null) {
            addReservationTextView.setText(addReservationPlaceholder);
        }

        // Set wait estimate button placeholder
        waitEstimatePlaceholder = "[WAIT_ESTIMATE_TEXT]";
        TextView waitEstimateTextView = findViewById(ResourceIds.wait_estimate_placeholder);
        if (waitEstimateTextView != null) {
            waitEstimateTextView.setText(waitEstimatePlaceholder);
        }

        // Set refresh button placeholder
        refreshPlaceholder = "[REFRESH_BUTTON]";
        TextView refreshTextView = findViewById(ResourceIds.refresh_placeholder);
        if (refreshTextView != null) {
            refreshTextView.setText(refreshPlaceholder);
        }

        // Copy buttons
        waitEstimateCopy = findViewById(ResourceIds.wait_estimate_copy);
        // The listener reads the placeholder field at click time, so it copies the value assigned
        // above.
        waitEstimateCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, waitEstimatePlaceholder);

            }
        });

        refreshCopy = findViewById(ResourceIds.refresh_copy);
        refreshCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, refreshPlaceholder);

            }
        });

        joinWaitlistCopy = findViewById(ResourceIds.join_waitlist_copy);
        joinWaitlistCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, joinWaitlistPlaceholder);

            }
        });

        addReservationCopy = findViewById(ResourceIds.add_reservation_copy);
        addReservationCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, addReservationPlaceholder);

            }
        });

        // Icons shown when a placeholder is used
        waitEstimateIcon = findViewById(ResourceIds.wait_estimate_icon);
        refreshIcon = findViewById(ResourceIds.refresh_icon);
        joinWaitlistIcon = findViewById(ResourceIds.join_waitlist_icon);
        addReservationIcon = findViewById(ResourceIds.add_reservation_icon);

        // The label starts with the notify_close_button text because the details panel's initial
        // state is expected to be shown; the toggle below switches it.
        closeButton = findViewById(ResourceIds.toggle_text);
        toggleIcon = findViewById(ResourceIds.toggle_icon);
        String btn_text = NoshUtils.getTranslation("notify_close_button", context);
        closeButton.setText(btn_text);

        // Collapsible details panel
        detailsPanel = findViewById(ResourceIds.details_panel);
        RelativeLayout toggleRow = findViewById(ResourceIds.toggle_row);
        if (toggleRow != null) {
            toggleRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    // Hiding the panel sets the label from status_green_default and shows the
                    // expand icon. Showing it restores the notify_close_button label and the
                    // collapse icon. The image is cleared with 0 before each new drawable is set.
                    if (detailsPanel.getVisibility() == View.VISIBLE) {
                        detailsPanel.setVisibility(View.GONE);
                        String btn_text = NoshUtils.getTranslation("status_green_default", context);
                        closeButton.setText(btn_text);
                        toggleIcon.setImageResource(0);
                        toggleIcon.setImageResource(DrawableIds.toggle_expand);
                    } else {
                        detailsPanel.setVisibility(View.VISIBLE);
                        String btn_text = NoshUtils.getTranslation("notify_close_button", context);
                        closeButton.setText(btn_text);
                        toggleIcon.setImageResource(0);
                        toggleIcon.setImageResource(DrawableIds.toggle_collapse);
                    }
                }
            });
        }

        // Loads the first preview for the starting text, which leads to the first validation once
        // the page's script runs.
        refreshPreview();
    }

    private TextView addReservationCopy;
    private String addReservationPlaceholder;
    private TextView joinWaitlistCopy;
    private String joinWaitlistPlaceholder;

    //wait estimates
    private TextView waitEstimateCopy;
    private String waitEstimatePlaceholder;

    //refresh
    private TextView refreshCopy;
    private String refreshPlaceholder;

    /**
     * Pairs each label view with a translation key and applies all of them in one call. It runs
     * after bindViews, so it sets toggle_text again, using the same key that bindViews used.
     */
    private void initTranslatedLabels() {
        ArrayList<FormField> fields = new ArrayList<>();
        fields.add(new FormField((TextView) findViewById(ResourceIds.main_view_title), "kiosk_html_main_view"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.toggle_text), "notify_close_button"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.wait_estimate_tag), "wait_estimate_text_tag"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.wait_estimate_copy), "kiosk_html_copy"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.refresh_tag), "refresh_button_tag"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.refresh_copy), "kiosk_html_copy"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.join_waitlist_tag), "join_waitlist_button_tag"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.join_waitlist_copy), "kiosk_html_copy"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.add_reservation_tag), "add_reservation_button_tag"));
        fields.add(new FormField((TextView) findViewById(ResourceIds.add_reservation_copy), "kiosk_html_copy"));
        NoshUtils.applyLanguageToViews(fields, context);
    }

    /**
     * Rebuilds the preview on every call. It reads the editor text, appends the whole validator
     * script after it and loads the result with an empty base URL. For example,
     * "<div>[REFRESH_BUTTON]</div>" loads as that div followed by the script. If the asset cannot
     * be read, the error is printed and the HTML loads without the script, so no bridge callback
     * arrives and the rows and status keep their last state.
     */
    public void refreshPreview() {
        String png_html = htmlEditor.getText().toString();
        String validatorJs = "";
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open("js/kiosk_validate_mainview.js");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            validatorJs = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("", png_html + validatorJs, "text/html", "UTF-8", null);

        webView.getSettings().setJavaScriptEnabled(true);
        // The validator script reaches MainViewBridge through the name main_view_data; each call
        // registers a new bridge instance under that same name.
        webView.addJavascriptInterface(new MainViewBridge(this), "main_view_data");
    }

    // --- Leave the screen ---
    public void exitScreen() {
        super.onBackPressed();
    }

    // --- Handle back press ---
    @Override
    public void onBackPressed() {
        // Declared final so the dialog listeners capture the text as it was when back was pressed;
        // Yes saves this snapshot.
        final String html = htmlEditor.getText().toString();
        // The comparison is case-sensitive, so text that differs from savedHtml only in case
        // still prompts.
        if (!html.equals(savedHtml)) {
            // Each dialog label falls back to a fixed English string when its translation is
            // empty.
            String save_string = NoshUtils.getTranslation("save_html_confirm", context);
            if (save_string.isEmpty()) {
                save_string = "Do you want to save HTML?";
            }
            String yes_string = NoshUtils.getTranslation("toggle_yes", context);
            if (yes_string.isEmpty()) {
                yes_string = "Yes";
            }
            String no_string = NoshUtils.getTranslation("toggle_no", context);
            if (no_string.isEmpty()) {
                no_string = "No";
            }
            String cancelString = NoshUtils.getTranslation("action_cancel", context);
            if (cancelString.isEmpty()) {
                cancelString = "Cancel";
            }

            // Yes saves and leaves, No (the neutral button) leaves without saving, and Cancel (the
            // negative button) closes the dialog and stays on the screen.
            AlertDialog.Builder exitConfirm = new AlertDialog.Builder(context);
            exitConfirm.setTitle(save_string);
            exitConfirm.setPositiveButton(yes_string,
                    new DialogInterface.OnClickListener() {
                        // apply queues the write without waiting for it to finish. The
                        // kiosk_html_update broadcast is then sent, and the screen closes.
                        public void onClick(DialogInterface dialog, int which) {
                            // --- Save to Preferences ---
                            prefs.edit()
                                    .putString("KIOSK_CUSTOM_MAIN_HTML", html)
                                    .apply();
                            NoshUtils.sendBroadcastAction(context, "kiosk_html_update");
                            exitScreen();
                        }
                    });
            exitConfirm.setNegativeButton(cancelString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            exitConfirm.setNeutralButton(no_string,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitScreen();
                        }
                    });
            exitConfirm.show();
        } else {
            // Unchanged text leaves at once with the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.kiosk_custom_main_view);

        // bindViews reads both context and prefs to load the saved HTML and translations, so they
        // must be set first.
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        usedItems = new ArrayList();

        bindViews();
        initTranslatedLabels();

        // Reloads the stored HTML when reload_template arrives, using loadMainHtml as the default
        // when KIOSK_CUSTOM_MAIN_HTML is absent. setText fires the editor watcher, so a reload
        // also marks settings changed and refreshes the preview. The field is reached through
        // KioskCustomMainView.this because the parameter shadows it. Any exception is printed and
        // the editor keeps its text.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    savedHtml = prefs.getString("KIOSK_CUSTOM_MAIN_HTML",
                            NoshUtils.loadMainHtml(KioskCustomMainView.this.context));
                    htmlEditor.setText(savedHtml);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reload_template");

        // On API 33 and above, the receiver is registered on the application context as not
        // exported; below that, it is registered on the activity. onDestroy unregisters from the
        // matching context for each version, so both places must change together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), reloadReceiver, intentFilter, null, null,
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reloadReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reloadReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(reloadReceiver);
            } else {
                unregisterReceiver(reloadReceiver);
            }
        }
    }

    // --- JavaScript bridge ---
    public class MainViewBridge {

        /**
         * Holds the activity passed in from refreshPreview, used only for translation lookups.
         */
        Context context;

        MainViewBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void validateMainView(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(json);

                        // A flag that is missing or empty stays "" and counts as not required;
                        // only "yes", in any letter case, counts as required. The refresh row
                        // follows showWaitEstimateRefresh.
                        String showWaitEstimates = "";
                        if (data.has("showWaitEstimates") && !data.getString("showWaitEstimates").isEmpty()) {
                            showWaitEstimates = data.getString("showWaitEstimates");
                        }
                        String showRefresh = "";
                        if (data.has("showWaitEstimateRefresh") && !data.getString("showWaitEstimateRefresh").isEmpty()) {
                            showRefresh = data.getString("showWaitEstimateRefresh");
                        }
                        String showJoinWaitlist = "";
                        if (data.has("showJoinWaitListButton") && !data.getString("showJoinWaitListButton").isEmpty()) {
                            showJoinWaitlist = data.getString("showJoinWaitListButton");
                        }
                        String showAddReservation = "";
                        if (data.has("showAddReservationButton") && !data.getString("showAddReservationButton").isEmpty()) {
                            showAddReservation = data.getString("showAddReservationButton");
                        }
                        String html = htmlEditor.getText().toString();

                        //Run validation logic
                        usedItems.clear();
                        //Join waitlist check
                        if (showJoinWaitlist.equalsIgnoreCase("yes")) {
                            usedItems.add("[JOIN_WAITLIST_BUTTON]");
                            joinWaitlistRow.setVisibility(View.VISIBLE);
                        } else {
                            joinWaitlistRow.setVisibility(View.GONE);
                        }

                        //Add reservation check
                        if (showAddReservation.equalsIgnoreCase("yes")) {
                            usedItems.add("[ADD_RESERVATION_BUTTON]");
                            addReservationRow.setVisibility(View.VISIBLE);
                        } else {
                            addReservationRow.setVisibility(View.GONE);
                        }

                        //Wait estimate check
                        if (showWaitEstimates.equalsIgnoreCase("yes")) {
                            usedItems.add("[WAIT_ESTIMATE_TEXT]");
                            waitEstimateRow.setVisibility(View.VISIBLE);
                        } else {
                            waitEstimateRow.setVisibility(View.GONE);
                        }

                        //Refresh check
                        if (showRefresh.equalsIgnoreCase("yes")) {
                            usedItems.add("[REFRESH_BUTTON]");
                            refreshRow.setVisibility(View.VISIBLE);
                        } else {
                            refreshRow.setVisibility(View.GONE);
                        }

                        // Reset icons and copy buttons
                        waitEstimateIcon.setVisibility(View.GONE);
                        waitEstimateCopy.setVisibility(View.VISIBLE);
                        refreshIcon.setVisibility(View.GONE);
                        refreshCopy.setVisibility(View.VISIBLE);
                        joinWaitlistIcon.setVisibility(View.GONE);
                        joinWaitlistCopy.setVisibility(View.VISIBLE);
                        addReservationIcon.setVisibility(View.GONE);
                        addReservationCopy.setVisibility(View.VISIBLE);

                        // A token found in the text is removed from the list, which does nothing
                        // if it was not required, and its row swaps the copy button for the icon.
                        // A token can therefore show its icon while its row stays hidden.
                        if (html.contains("[REFRESH_BUTTON]")) {
                            usedItems.remove("[REFRESH_BUTTON]");
                            refreshIcon.setVisibility(View.VISIBLE);
                            refreshCopy.setVisibility(View.GONE);
                        }
                        if (html.contains("[WAIT_ESTIMATE_TEXT]")) {
                            usedItems.remove("[WAIT_ESTIMATE_TEXT]");
                            waitEstimateIcon.setVisibility(View.VISIBLE);
                            waitEstimateCopy.setVisibility(View.GONE);
                        }
                        if (html.contains("[JOIN_WAITLIST_BUTTON]")) {
                            usedItems.remove("[JOIN_WAITLIST_BUTTON]");
                            joinWaitlistIcon.setVisibility(View.VISIBLE);
                            joinWaitlistCopy.setVisibility(View.GONE);
                        }
                        if (html.contains("[ADD_RESERVATION_BUTTON]")) {
                            usedItems.remove("[ADD_RESERVATION_BUTTON]");
                            addReservationIcon.setVisibility(View.VISIBLE);
                            addReservationCopy.setVisibility(View.GONE);
                        }

                        // Example: if wait estimate and refresh are flagged "yes" and the text
                        // contains only [WAIT_ESTIMATE_TEXT], the list starts with two tokens, one
                        // is removed, and size 1 gives "1 item not used!".
                        if (usedItems.size() > 0) {
                            String item_display_text = "";
                            // Inside the size > 0 branch, this case means exactly one token is
                            // missing. The [items_count] marker in the text is replaced with the
                            // count, and Html.fromHtml lets the translation carry markup. The text
                            // is red with no background.
                            if (usedItems.size() <= 1) {
                                item_display_text = NoshUtils.getTranslation("item_not_used_single", context);
                                if (item_display_text.isEmpty()) {
                                    item_display_text = "[items_count] item not used!";
                                }
                            } else {
                                item_display_text = NoshUtils.getTranslation("items_not_used_multi", context);
                                if (item_display_text.isEmpty()) {
                                    item_display_text = "[items_count] items not used!";
                                }
                            }
                            item_display_text = item_display_text.replace("[items_count]", String.valueOf(usedItems.size()));
                            statusText.setText(Html.fromHtml(item_display_text));
                            statusText.setTextColor(Color.parseColor("#ff0000"));
                            statusText.setBackgroundResource(0);
                        } else {
                            // When nothing is missing, the status shows in green on the
                            // status_ok_background drawable.
                            String info_display_text = NoshUtils.getTranslation("all_items_included", context);
                            if (info_display_text.isEmpty()) {
                                info_display_text = "All items included!";
                            }
                            statusText.setText(info_display_text);
                            statusText.setTextColor(Color.parseColor("#1ea60f"));
                            statusText.setBackgroundResource(DrawableIds.status_ok_background);
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

    }


}
