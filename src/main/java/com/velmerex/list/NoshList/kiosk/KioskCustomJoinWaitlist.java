/*
 * Provides a kiosk screen for editing the join-waitlist HTML template. As the text changes, it
 * checks whether the template contains the bracketed placeholders that the current waitlist
 * settings call for. onCreate loads the saved template into the editor and wires up the views.
 * Each edit marks kiosk settings as changed and reloads a hidden WebView with the editor text plus
 * a validation script from the assets. Page script can send a JSON object of settings to the
 * JoinWaitlistBridge callback, which shows or hides the placeholder rows, marks which placeholders
 * the text holds and sets a status line. Pressing Back with unsaved edits asks whether to store
 * the text in preferences, and a "reload_template" broadcast replaces the editor text with the
 * stored template.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are bound once in initViews and read later by click handlers and by the bridge
 * callback, so initViews must run before any of those can fire.
 */
public class KioskCustomJoinWaitlist extends Activity {

    /**
     * The template being edited; its current text feeds the preview, every validation reload and
     * the save in onBackPressed.
     */
    private EditText htmlEditor;
    /**
     * Template as last loaded from storage, used by onBackPressed as the baseline for deciding
     * whether to prompt; set in initViews and again by the reload receiver, and not by the save
     * path, because the activity closes right after saving.
     */
    private String savedHtml;
    /**
     * Set to this activity in onCreate before initViews runs; handlers use it for translations,
     * dialogs, toasts and intents.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Placeholders the current settings expect but the template lacks; cleared and rebuilt on each
     * bridge callback, and only its size reaches the user.
     */
    private List unusedItems;
    /**
     * Hidden page that holds the editor text together with the validation script; it is reloaded
     * on each edit.
     */
    private WebView validatorWebView;
    /**
     * Shows the count of missing placeholders in red, or an all-included message in green on a
     * status background.
     */
    private TextView statusText;
    /**
     * Registered in onCreate on a context chosen by API level and unregistered from that same
     * context in onDestroy.
     */
    private BroadcastReceiver reloadReceiver;

    // Copy buttons
    private TextView copyPartyButton;
    /**
     * Each copy link puts its placeholder token on the clipboard; the bridge callback hides a link
     * once its token appears in the template and shows it again when the token is gone.
     */
    private TextView copyGroupSizeButton;
    private TextView copyNotesButton;
    private TextView copyCountryCodeButton;
    private TextView copyPhoneButton;
    private TextView copyAssignmentButton;
    private TextView copyJoinButton;
    private TextView copyBackButton;

    /**
     * Placeholder tokens assigned in initViews, shown in the labels and copied by the copy links.
     * The bridge callback matches the same tokens as string literals, so a change here must be
     * made there too, or a copied token will never be detected.
     */
    private String partyPlaceholder;
    private String groupSizePlaceholder;
    private String notesPlaceholder;
    private String countryCodePlaceholder;
    private String phonePlaceholder;
    private String assignmentPlaceholder;
    private String joinButtonPlaceholder;
    private String backButtonPlaceholder;

    /**
     * Per-placeholder status icons; the bridge callback shows each one only while its token is
     * present in the editor text and hides it otherwise.
     */
    private ImageView partyWarningIcon;
    private ImageView groupSizeWarningIcon;
    private ImageView phoneWarningIcon;
    private ImageView countryCodeWarningIcon;

    private ImageView notesWarningIcon;
    private ImageView assignmentWarningIcon;
    private ImageView joinButtonWarningIcon;
    private ImageView backButtonWarningIcon;

    /**
     * Label, icon and panel of the collapsible quick-info area, swapped together by the toggle
     * handler.
     */
    private TextView toggleText;
    private ImageView toggleIcon;
    private RelativeLayout infoPanel;

    /**
     * Rows for placeholders that depend on settings; the bridge callback hides each one when its
     * setting leaves the field out. Party name, join button and back button have no row field here
     * and keep their layout visibility.
     */
    private RelativeLayout groupSizeRow;
    private RelativeLayout countryCodeRow;
    private RelativeLayout phoneRow;
    private RelativeLayout notesRow;
    private RelativeLayout assignmentRow;

    /**
     * Puts the text on the clipboard as plain text and confirms with a toast whose translation
     * falls back to an English word when empty. If the clipboard service is unavailable, nothing
     * is copied and no toast appears.
     */
    private void copyToClipboard(Context context, String html){
        // The passed context supplies the clipboard and the toast, while the translation lookup
        // uses the activity's own context field.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied", html);
            clipboard.setPrimaryClip(clip);
            String message = NoshUtils.getTranslation("kiosk_html_copied", this.context);
            if (message.isEmpty()) {message = "Copied";}
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view, fills the editor with the saved template, attaches all click handlers and
     * ends with one validation run so the status matches the loaded text. Needs context and prefs
     * already set, and runs before applyTranslations.
     */
    private void initViews() {
        // Initialize views
        validatorWebView = findViewById(ResourceIds.join_waitlist_webview);
        htmlEditor = findViewById(ResourceIds.html_editor);
        statusText = findViewById(ResourceIds.status_text);

        groupSizeRow = findViewById(ResourceIds.group_size_row);
        countryCodeRow = findViewById(ResourceIds.country_code_row);
        phoneRow = findViewById(ResourceIds.phone_row);
        notesRow = findViewById(ResourceIds.notes_row);
        assignmentRow = findViewById(ResourceIds.assignment_row);

        // ===============================================================================
        // html editor
        // ===============================================================================
        if (htmlEditor != null) {
            // The loaded text is both shown and kept as the unsaved-changes baseline.
            savedHtml = NoshUtils.getJoinWaitlistHtml(context, prefs);
            htmlEditor.setText(savedHtml);

            // The watcher is attached only after the setText above, so loading the saved template
            // neither marks settings changed nor starts validation on its own. Later setText
            // calls, such as the one in the reload receiver, do both.
            htmlEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change, typed or set from code, marks kiosk settings as changed and
                    // rebuilds and reloads the whole validator page, so the status follows the
                    // text keystroke by keystroke.
                    KioskSettings.markSettingsChanged();   // Mark settings as changed
                    loadValidatorScript();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // ===============================================================================
        // preview button
        // ===============================================================================
        TextView previewTextView = findViewById(ResourceIds.preview_button);
        // The preview label is translated here with an English fallback, since applyTranslations
        // does not include it.
        if (previewTextView != null) {
            String previewMsg = NoshUtils.getTranslation("preview", context);
            if (previewMsg.isEmpty()) {previewMsg = "Preview";}
            previewTextView.setText(previewMsg);
            previewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Briefly disables the tapped view so a quick double tap does not start the
                    // preview twice; most handlers below do the same.
                    NoshUtils.disableViewBriefly(v);
                    // Sends the current editor text, saved or not, so the preview shows unsaved
                    // edits; pass_from tells the preview which screen opened it.
                    String html = htmlEditor.getText().toString();
                    Intent intent = new Intent(context, KioskHtmlPreview.class);
                    intent.putExtra("html_code", html);
                    intent.putExtra("pass_from", "kiosk_join_waitlist");
                    startActivity(intent);
                }
            });
        }

        // ===============================================================================
        // party name tag description
        // ===============================================================================
        TextView tagPartyName = findViewById(ResourceIds.party_name_tag);    // Tag name
        // Each tag label shows a translated description of its placeholder when tapped, with a
        // short English fallback when the translation is empty.
        if (tagPartyName != null) {
            tagPartyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String displayText = NoshUtils.getTranslation("party_name_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Party Name...";}
                    NoshUtils.showMessage(displayText, context);
                }
            });
        }
        // ===============================================================================
        // group size tag description
        // ===============================================================================
        TextView tagGroupSize = findViewById(ResourceIds.group_size_tag);    // Tag name
        if (tagGroupSize != null) {
            tagGroupSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("group_size_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Group Size...";}
                    NoshUtils.showMessage(displayText, context);
                }
            });
        }
        // ===============================================================================
        // country code tag description
        // ===============================================================================
        TextView tagCountryCode = findViewById(ResourceIds.country_code_tag);
        if (tagCountryCode != null) {
            tagCountryCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("country_code_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Country Code...";}
                    NoshUtils.showMessage(displayText, context);
                }
            });
        }
        // ===============================================================================
        // phone number tag description
        // ===============================================================================
        TextView tagPhone = findViewById(ResourceIds.phone_tag);
        if (tagPhone != null) {
            tagPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("phone_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Phone Number...";}
                    NoshUtils.showMessage(displayText, context);
                }
            });
        }
        // ===============================================================================
        // notes tag description
        // ===============================================================================
        TextView tagNotes = findViewById(ResourceIds.notes_tag);
        if (tagNotes != null) {
            tagNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("notes_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Notes...";}
                    NoshUtils.showMessage(displayText, context);
                }
            });
        }
        // ===============================================================================
        // assignments tag description
        // ===============================================================================
        TextView tagAssignments = findViewById(ResourceIds.assignment_tag);
        if (tagAssignments != null) {
            tagAssignments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("assignment_tag_description", context);
                    if (displayText.isEmpty()) {displayText = "Assignments...";}
                    NoshUtils.showMessage(displayText, context);
                }

            });
        }
        // ===============================================================================
        // join waitlist button tag description
        // ===============================================================================
        TextView tagJoinButton = findViewById(ResourceIds.join_waitlist_button_tag);
        if (tagJoinButton != null) {
            tagJoinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("join_waitlist_button_tag", context);
                    if (displayText.isEmpty()) {displayText = "Join Waitlist Button...";}
                    NoshUtils.showMessage(displayText, context);
                }

            });
        }
        // ===============================================================================
        // back button tag description
        // ===============================================================================
        TextView tagBackButton = findViewById(ResourceIds.back_button_tag);
        if (tagBackButton != null) {
            tagBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    String displayText = NoshUtils.getTranslation("back_button_tag", context);
                    if (displayText.isEmpty()) {displayText = "Back Button...";}
                    NoshUtils.showMessage(displayText, context);
                }

            });
        }

        // ===============================================================================
        // placeholder labels
        // ===============================================================================
        partyPlaceholder = "[PARTY_NAME_TEXTBOX]";
        // The labels show the tokens verbatim, so the user sees exactly what the copy link will
        // put on the clipboard.
        TextView partyName = findViewById(ResourceIds.party_name_placeholder);
        if (partyName != null) {partyName.setText(partyPlaceholder);}

        groupSizePlaceholder = "[GROUP_SIZE_TEXTBOX]";
        TextView groupSize = findViewById(ResourceIds.group_size_placeholder);
        if (groupSize != null) {groupSize.setText(groupSizePlaceholder);}

        phonePlaceholder = "[PHONE_TEXTBOX]";
        TextView phoneNumber = findViewById(ResourceIds.phone_placeholder);
        if (phoneNumber != null) {phoneNumber.setText(phonePlaceholder);}

        countryCodePlaceholder = "[COUNTRY_CODE_TEXTBOX]";
        TextView countryCode = findViewById(ResourceIds.country_code_placeholder);
        if (countryCode != null) {countryCode.setText(countryCodePlaceholder);}

        notesPlaceholder = "[NOTES_TEXTBOX]";
        TextView notes = findViewById(ResourceIds.notes_placeholder);
        if (notes != null) {notes.setText(notesPlaceholder);}

        assignmentPlaceholder = "[ASSIGNMENT_DROPDOWN]";
        TextView assignment = findViewById(ResourceIds.assignment_placeholder);
        if (assignment != null) {assignment.setText(assignmentPlaceholder);}

        joinButtonPlaceholder = "[JOIN_WAITLIST_BUTTON]";
        TextView joinButton = findViewById(ResourceIds.join_waitlist_button_placeholder);
        if (joinButton != null) {joinButton.setText(joinButtonPlaceholder);}

        backButtonPlaceholder = "[BACK_BUTTON]";
        TextView backButton = findViewById(ResourceIds.back_button_placeholder);
        if (backButton != null) {backButton.setText(backButtonPlaceholder);}

        // Copy links
        copyPartyButton = findViewById(ResourceIds.copy_party_name);
        // Each copy handler reads its placeholder field at click time and copies whatever value
        // that field holds then.
        copyPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, partyPlaceholder);
            }
        });

        copyGroupSizeButton = findViewById(ResourceIds.copy_group_size);
        copyGroupSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, groupSizePlaceholder);
            }
        });

        copyNotesButton = findViewById(ResourceIds.copy_notes);
        copyNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, notesPlaceholder);
            }
        });

        copyCountryCodeButton = findViewById(ResourceIds.copy_country_code);
        copyCountryCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, countryCodePlaceholder);
            }
        });

        copyPhoneButton = findViewById(ResourceIds.copy_phone);
        copyPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, phonePlaceholder);
            }
        });

        copyAssignmentButton = findViewById(ResourceIds.copy_assignment);
        copyAssignmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, assignmentPlaceholder);
            }
        });

        copyJoinButton = findViewById(ResourceIds.copy_join_waitlist_button);
        copyJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, joinButtonPlaceholder);
            }
        });

        copyBackButton = findViewById(ResourceIds.copy_back_button);
        copyBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoshUtils.disableViewBriefly(v);
                copyToClipboard(context, backButtonPlaceholder);
            }
        });

        // Status icons
        partyWarningIcon = findViewById(ResourceIds.party_name_check);
        groupSizeWarningIcon = findViewById(ResourceIds.group_size_check);
        phoneWarningIcon = findViewById(ResourceIds.phone_check);
        countryCodeWarningIcon = findViewById(ResourceIds.country_code_check);
        notesWarningIcon = findViewById(ResourceIds.notes_check);
        assignmentWarningIcon = findViewById(ResourceIds.assignment_check);
        joinButtonWarningIcon = findViewById(ResourceIds.join_waitlist_button_check);
        backButtonWarningIcon = findViewById(ResourceIds.back_button_check);

        // toggle quick info panel
        toggleText = findViewById(ResourceIds.info_toggle_text);
        toggleIcon = findViewById(ResourceIds.info_toggle_icon);
        // The info panel starts visible, so the toggle label starts with the close text.
        String closeText = NoshUtils.getTranslation("notify_close_button", context);
        toggleText.setText(closeText);

        // The panel is kept in a field because the toggle handler reads and changes its visibility
        // on every tap.
        infoPanel = findViewById(ResourceIds.info_panel);
        RelativeLayout toggleButton = findViewById(ResourceIds.info_toggle_button);
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoshUtils.disableViewBriefly(v);
                    // Reads the panel's visibility on each tap instead of keeping a flag, so the
                    // label and icon follow the panel's actual state. Closing uses the
                    // status_green_default text and the closed icon; opening restores the close
                    // text and the open icon.
                    if (infoPanel.getVisibility() == View.VISIBLE) {
                        infoPanel.setVisibility(View.GONE);
                        toggleText.setText(NoshUtils.getTranslation("status_green_default", context));
                        toggleIcon.setImageResource(0);
                        toggleIcon.setImageResource(DrawableIds.ic_panel_closed);

                    } else {
                        infoPanel.setVisibility(View.VISIBLE);
                        toggleText.setText(NoshUtils.getTranslation("notify_close_button", context));
                        toggleIcon.setImageResource(0);
                        toggleIcon.setImageResource(DrawableIds.ic_panel_open);
                    }
                }
            });
        }

        // Load validation Javascript
        loadValidatorScript();
    }

    /**
     * Pairs each title, tag and copy label with a translation key and hands the list to
     * NoshUtils.applyLanguageToViews. All eight copy links share the key kiosk_html_copy. The info
     * toggle label is keyed to the close text, matching the panel's initial visible state.
     */
    private void applyTranslations() {
        ArrayList<FormField> formFields = new ArrayList<>();
        formFields.add(new FormField((TextView) findViewById(ResourceIds.join_waitlist_view_title), "kiosk_html_join_waitlist_view"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.info_toggle_text), "notify_close_button"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.party_name_tag), "party_name_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_party_name), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.group_size_tag), "group_size_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_group_size), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.country_code_tag), "country_code_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_country_code), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.phone_tag), "phone_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_phone), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.notes_tag), "notes_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_notes), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.assignment_tag), "assignment_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_assignment), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.join_waitlist_button_tag), "join_waitlist_button_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_join_waitlist_button), "kiosk_html_copy"));

        formFields.add(new FormField((TextView) findViewById(ResourceIds.back_button_tag),"back_button_tag"));
        formFields.add(new FormField((TextView) findViewById(ResourceIds.copy_back_button), "kiosk_html_copy"));

        NoshUtils.applyLanguageToViews(formFields, context);
    }

    //************************************************************************************
    //  Load Javascript file to validate and get values from input fields
    //************************************************************************************
    public void loadValidatorScript() {
        // Builds the validator page from the editor's text as it is now; the script asset is
        // appended after the user's markup so both end up in a single document.
        String html = htmlEditor.getText().toString();

        // Load Javascript for retrieving and validating input values
        String js = "";
        try {
            // The asset is opened and read again on every call, which means on every keystroke.
            InputStream inputStream = getAssets().open("js/kiosk_validate_joinwaitlist.js");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // The bytes are decoded as UTF-8, the same encoding declared to the WebView below.
            js = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // If the asset can't be read, the script is empty and the page loads with the template
            // alone.
            e.printStackTrace();
            js = "";
        }
        WebSettings settings = validatorWebView.getSettings();
        settings.setJavaScriptEnabled(true);            // enable Javascript in webView

        // Example: editor text "<div>[PARTY_NAME_TEXTBOX]</div>" becomes that markup followed
        // directly by the script's contents, as one string.
        String combinedHtml = html + js; // Combine html and Javascript

        // Loaded with an empty base URL, the text/html MIME type, UTF-8 encoding and no history
        // URL.
        validatorWebView.loadDataWithBaseURL("", combinedHtml, "text/html", "UTF-8", null);

        // Next, a new bridge object is registered on each reload, exposing validateJoinWaitlist to
        // page script under the name join_waitlist_data.
        WebSettings webSettings = validatorWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Add a JavaScript interface to interact with the page
        validatorWebView.addJavascriptInterface(new JoinWaitlistBridge(this), "join_waitlist_data");
    }

    /**
     * Closes through the base Activity back handling and so skips this class's unsaved-changes
     * check. Calling onBackPressed here would show the dialog again, because the text still
     * differs from savedHtml.
     */
    public void closeWithoutSaving() {
        super.onBackPressed();
    }

    /**
     * Closes at once when the editor text matches savedHtml. Otherwise it asks whether to save:
     * Yes saves and closes, No closes without saving, and Cancel stays on the screen.
     */
    @Override
    public void onBackPressed() {
        // Declared final so the Yes handler saves exactly the text present when the dialog opened.
        final String html = htmlEditor.getText().toString();
        // The comparison is case-sensitive, so an edit that only changes case still prompts.
        if (!html.equals(savedHtml)) {
            String message = NoshUtils.getTranslation("save_html_confirm", context);
            if (message.isEmpty()) {message = "Do you want to save HTML?";}

            String toggle_yes_text = NoshUtils.getTranslation("toggle_yes", context);
            if (toggle_yes_text.isEmpty()) {toggle_yes_text = "Yes";}

            String toggle_no_text = NoshUtils.getTranslation("toggle_no", context);
            if (toggle_no_text.isEmpty()) {toggle_no_text = "No";}

            String toggle_cancel_text = NoshUtils.getTranslation("action_cancel", context);
            if (toggle_cancel_text.isEmpty()) {toggle_cancel_text = "Cancel";}

            // Yes is the positive button, Cancel the negative and No the neutral one, giving three
            // choices in the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setPositiveButton(toggle_yes_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Written with apply(), which saves in the background. The key is the one the
                    // reload receiver reads back, and the kiosk_html_update broadcast goes out
                    // before the screen closes.
                    prefs.edit().putString("KIOSK_JOIN_WAITLIST_HTML", html).apply();
                    NoshUtils.sendBroadcastAction(context, "kiosk_html_update");
                    closeWithoutSaving();
                }
            });
            builder.setNegativeButton(toggle_cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(toggle_no_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeWithoutSaving();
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
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.kiosk_custom_join_waitlist);

        // context and prefs must be assigned before initViews, which uses both.
        context = this;
        prefs = NoshListDatabaseHelper.getPreferences(this);
        // Created empty here and filled only by the bridge callback.
        unusedItems = new ArrayList();

        // initViews must run before applyTranslations. The translations then overwrite texts set
        // in initViews; for example, the info toggle label is set again to the close text.
        initViews();
        applyTranslations();

        // Listen for template reload
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception here is printed, and the broadcast then has no further effect.
                try {
                    // Takes the stored template, falling back to the text from
                    // loadJoinWaitlistHtml when nothing is stored. savedHtml is updated before
                    // setText, so afterwards the editor matches the baseline and Back closes
                    // without asking. setText still fires the watcher, which marks settings
                    // changed and revalidates.
                    savedHtml = prefs.getString("KIOSK_JOIN_WAITLIST_HTML", NoshUtils.loadJoinWaitlistHtml(KioskCustomJoinWaitlist.this.context));
                    htmlEditor.setText(savedHtml);
                } catch (Exception e) {e.printStackTrace();}
            }
        };
        // Only the reload_template action is matched, so this receiver ignores the
        // kiosk_html_update broadcast sent on save.
        IntentFilter filter = new IntentFilter();
        filter.addAction("reload_template");  // action name
        // On API 33 and later, the receiver is registered on the application context as not
        // exported, so other apps cannot deliver the action to it. Older versions register it on
        // the activity itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(getApplicationContext(), reloadReceiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reloadReceiver, filter);
        }
    } // onCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistration uses the same context as registration for the running API level;
        // unregistering from the other context would throw, since the receiver is not registered
        // there.
        if (reloadReceiver != null) {
            // Unregister reloadReceiver when the activity is destroyed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().unregisterReceiver(reloadReceiver);
            } else {
                unregisterReceiver(reloadReceiver);
            }
        }
    }

    //==================================================================================
    //  Validate existence of input fields
    //==================================================================================
    public class JoinWaitlistBridge {
        Context hostContext;

        JoinWaitlistBridge(Context c) {
            this.hostContext = c;
        }

        /**
         * Parses values as a JSON object of waitlist settings and works out which placeholders
         * those settings call for. It then updates the rows, status icons, copy links and status
         * line to match the editor text. JavascriptInterface calls arrive on a WebView background
         * thread, so all view work is posted to the UI thread.
         */
        @JavascriptInterface
        public void validateJoinWaitlist(String values) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each setting defaults to an empty string, which matches none of the accepted
                    // values below and so hides its row.
                    String phoneRequired = "";
                    String groupRequired = "";
                    String notesRequired = "";
                    String assignRequired = "";
                    List<String> quickNotes = new ArrayList();
                    try {

                        JSONObject jsonobject;
                        // Parsing, including reading joinQuickNotesOptions as an array, finishes
                        // before unusedItems is cleared or any view is touched. Malformed input
                        // therefore jumps to the catch and leaves the screen as it was.
                        jsonobject = new JSONObject(values);

                        // A key that is missing or holds an empty string keeps its default.
                        if (jsonobject.has("joinPhoneNumber")) {
                            if (!jsonobject.getString("joinPhoneNumber").isEmpty()) {
                                phoneRequired = jsonobject.getString("joinPhoneNumber");
                            }
                        }
                        if (jsonobject.has("joinGroupSize")) {
                            if (!jsonobject.getString("joinGroupSize").isEmpty()) {
                                groupRequired = jsonobject.getString("joinGroupSize");
                            }
                        }
                        if (jsonobject.has("joinQuickNotes")) {
                            if (!jsonobject.getString("joinQuickNotes").isEmpty()) {
                                notesRequired = jsonobject.getString("joinQuickNotes");
                            }
                        }
                        // Each option is converted to a string and collected in order.
                        if (jsonobject.has("joinQuickNotesOptions")) {
                            if (jsonobject.getJSONArray("joinQuickNotesOptions").length() > 0) {
                                JSONArray quickNotesArray = jsonobject.getJSONArray("joinQuickNotesOptions");
                                for (int i = 0; i < quickNotesArray.length(); i++) {
                                    String currentValue = String.valueOf(quickNotesArray.get(i));
                                    quickNotes.add(currentValue);
                                }
                            }
                        }
                        if (jsonobject.has("joinAssignments")) {
                            if (!jsonobject.getString("joinAssignments").isEmpty()) {
                                assignRequired = jsonobject.getString("joinAssignments");
                            }
                        }

                        // The presence checks use the editor text as it is when this callback runs
                        // on the UI thread.
                        String thisHtml = htmlEditor.getText().toString();
                        // The expected list is rebuilt each time. Party name, join button and back
                        // button are always expected; the others depend on the settings tested
                        // below.
                        unusedItems.clear();

                        // Check if we should use group size textbox
                        unusedItems.add("[PARTY_NAME_TEXTBOX]");
                        // Setting values are compared ignoring case, so "Required" and "required"
                        // both count.
                        if (groupRequired.equalsIgnoreCase("show") || groupRequired.equalsIgnoreCase("required")) {
                            unusedItems.add("[GROUP_SIZE_TEXTBOX]");
                            groupSizeRow.setVisibility(View.VISIBLE);
                        } else {
                            groupSizeRow.setVisibility(View.GONE);
                        }
                        // Check if we should use phone textboxes
                        if (phoneRequired.equalsIgnoreCase("optional") || phoneRequired.equalsIgnoreCase("required")) {
                            // A phone setting of optional or required expects both the country
                            // code and the phone tokens and shows both rows.
                            unusedItems.add("[COUNTRY_CODE_TEXTBOX]");
                            unusedItems.add("[PHONE_TEXTBOX]");
                            countryCodeRow.setVisibility(View.VISIBLE);
                            phoneRow.setVisibility(View.VISIBLE);
                        } else {
                            countryCodeRow.setVisibility(View.GONE);
                            phoneRow.setVisibility(View.GONE);
                        }
                        // Check if we should use notes textbox
                        if (notesRequired.equalsIgnoreCase("display") || notesRequired.equalsIgnoreCase("optional") ||
                                notesRequired.equalsIgnoreCase("quick_notes") || notesRequired.equalsIgnoreCase("required") ||
                                notesRequired.equalsIgnoreCase("required_quick_notes")) {
                            // Any of the five notes values, from display to required_quick_notes,
                            // expects the notes token.
                            unusedItems.add("[NOTES_TEXTBOX]");
                            notesRow.setVisibility(View.VISIBLE);
                        } else {
                            notesRow.setVisibility(View.GONE);
                        }
                        // Check if we should use assignment dropdown
                        if (assignRequired.equalsIgnoreCase("optional") || assignRequired.equalsIgnoreCase("required")) {
                            // Assignments set to optional or required expect the dropdown token
                            // and show its row.
                            unusedItems.add("[ASSIGNMENT_DROPDOWN]");
                            assignmentRow.setVisibility(View.VISIBLE);
                        } else {
                            assignmentRow.setVisibility(View.GONE);
                        }

                        // Always use join button and back button
                        unusedItems.add("[JOIN_WAITLIST_BUTTON]");
                        unusedItems.add("[BACK_BUTTON]");


                        // Hide the status icons and show the copy links
                        partyWarningIcon.setVisibility(View.GONE);
                        // Every status icon is reset to hidden and every copy link to shown, even
                        // for rows hidden above, before the presence checks turn on the ones whose
                        // token is found.
                        copyPartyButton.setVisibility(View.VISIBLE);
                        groupSizeWarningIcon.setVisibility(View.GONE);
                        copyGroupSizeButton.setVisibility(View.VISIBLE);
                        countryCodeWarningIcon.setVisibility(View.GONE);
                        copyCountryCodeButton.setVisibility(View.VISIBLE);
                        phoneWarningIcon.setVisibility(View.GONE);
                        copyPhoneButton.setVisibility(View.VISIBLE);
                        notesWarningIcon.setVisibility(View.GONE);
                        copyNotesButton.setVisibility(View.VISIBLE);
                        assignmentWarningIcon.setVisibility(View.GONE);
                        copyAssignmentButton.setVisibility(View.VISIBLE);
                        joinButtonWarningIcon.setVisibility(View.GONE);
                        copyJoinButton.setVisibility(View.VISIBLE);
                        backButtonWarningIcon.setVisibility(View.GONE);
                        copyBackButton.setVisibility(View.VISIBLE);

                        // With empty HTML no placeholder is found, so every expected item is
                        // reported as not used.
                        if (thisHtml != null) {
                            // Make sure fields are present
                            if (thisHtml.contains("[PARTY_NAME_TEXTBOX]")) {
                                // A token found in the text leaves the expected list, shows its
                                // status icon and hides its copy link. Removing a token the
                                // settings did not add leaves the list unchanged, while its icon
                                // and link still switch.
                                unusedItems.remove("[PARTY_NAME_TEXTBOX]");
                                partyWarningIcon.setVisibility(View.VISIBLE);
                                copyPartyButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[GROUP_SIZE_TEXTBOX]")) {
                                unusedItems.remove("[GROUP_SIZE_TEXTBOX]");
                                groupSizeWarningIcon.setVisibility(View.VISIBLE);
                                copyGroupSizeButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[COUNTRY_CODE_TEXTBOX]")) {
                                unusedItems.remove("[COUNTRY_CODE_TEXTBOX]");
                                countryCodeWarningIcon.setVisibility(View.VISIBLE);
                                copyCountryCodeButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[PHONE_TEXTBOX]")) {
                                unusedItems.remove("[PHONE_TEXTBOX]");
                                phoneWarningIcon.setVisibility(View.VISIBLE);
                                copyPhoneButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[NOTES_TEXTBOX]")) {
                                unusedItems.remove("[NOTES_TEXTBOX]");
                                notesWarningIcon.setVisibility(View.VISIBLE);
                                copyNotesButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[ASSIGNMENT_DROPDOWN]")) {
                                unusedItems.remove("[ASSIGNMENT_DROPDOWN]");
                                assignmentWarningIcon.setVisibility(View.VISIBLE);
                                copyAssignmentButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[JOIN_WAITLIST_BUTTON]")) {
                                unusedItems.remove("[JOIN_WAITLIST_BUTTON]");
                                joinButtonWarningIcon.setVisibility(View.VISIBLE);
                                copyJoinButton.setVisibility(View.GONE);
                            }
                            if (thisHtml.contains("[BACK_BUTTON]")) {
                                unusedItems.remove("[BACK_BUTTON]");
                                backButtonWarningIcon.setVisibility(View.VISIBLE);
                                copyBackButton.setVisibility(View.GONE);
                            }

                            // ============================================
                            // Display instructions here
                            // ============================================
                            if (unusedItems.size() > 0) {
                                // Example: group size "hidden", phone "optional", empty notes and
                                // assignments "required" give six expected tokens (party, country
                                // code, phone, assignment, join, back). A template holding only
                                // [PARTY_NAME_TEXTBOX] and [JOIN_WAITLIST_BUTTON] leaves four, so
                                // the fallback text reads "4 items not used!".
                                String displayMessage = "";
                                // Inside this branch the size is at least 1, so this case means
                                // exactly one missing token; either message has its [items_count]
                                // tag replaced by the count.
                                if (unusedItems.size() <= 1) {
                                    String message = NoshUtils.getTranslation("item_not_used_single", context);
                                    if (message.isEmpty()) {message = "[items_count] item not used!";}
                                    displayMessage = message.replace("[items_count]", String.valueOf(unusedItems.size()));
                                } else {
                                    String message = NoshUtils.getTranslation("items_not_used_multi", context);
                                    if (message.isEmpty()) {message = "[items_count] items not used!";}
                                    displayMessage = message.replace("[items_count]", String.valueOf(unusedItems.size()));
                                }
                                // fromHtml lets the translated message carry markup such as bold
                                // or colour tags.
                                statusText.setText(Html.fromHtml(displayMessage));      // Render HTML markup
                                statusText.setTextColor(Color.parseColor("#FF0000"));
                                // Clears the green background that an earlier all-included result
                                // may have set.
                                statusText.setBackgroundResource(0);

                            } else {
                                // Reached when no expected token is missing, for example when the
                                // settings expect only the three fixed tokens and the template
                                // holds all three.
                                String message = NoshUtils.getTranslation("all_items_included", context);
                                if (message.isEmpty()) {message = "All items included!";}
                                statusText.setText(message);
                                statusText.setTextColor(Color.parseColor("#1EA60F"));
                                // The green text and the status_ok_background drawable are set
                                // together; the red branch above removes the background again.
                                statusText.setBackgroundResource(DrawableIds.status_ok_background);
                            }
                        }
                    } catch (Exception e) {
                        // Errors are printed only, and the views keep whatever state they had
                        // reached when the exception was thrown.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
