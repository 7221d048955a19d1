/*
 * Presents a dialog-style screen of floor plan display options and keeps each choice in shared
 * preferences. onCreate centres the window, measures a popup width, reads five stored settings
 * into fields with defaults, and then calls setupTexts. setupTexts fills every label with
 * translated text or an English fallback and wires five selector buttons. Each selector builds a
 * fresh ListPopup of its options and marks the current one by its index field. On a pick it
 * updates the setting field, its index, the button text and the stored preference before
 * dismissing. The table info selector can also reset the shared layout colors setting.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class FloorPlanSettings extends Activity {

    /**
     * Holds this activity so the anonymous listeners below can hand it to translations, adapters
     * and popups.
     */
    private Context context;
    /**
     * Stored layout color key, one of "table_name", "section" or "off", with "table_name" as
     * default. It is written by its own selector and can also be reset by the table info selector.
     */
    private String layoutColorsSetting;
    /**
     * Font size for table information. The picker offers only 2 through 8, with 5 as default.
     * Within that range its list index is always textSize minus 2.
     */
    private int textSize;
    /**
     * Stored table info key, one of "time_spent", "sections", "server_initials" or "none", with
     * "time_spent" as default.
     */
    private String tableInfoSetting;
    /**
     * Stored key for the label element shown above, one of "notes", "totals", "open" or
     * "occupied", with "notes" as default.
     */
    private String labelElementMainSetting;
    /**
     * Stored key for the label element shown below, which also accepts "none", with "totals" as
     * default.
     */
    private String labelElementSecondarySetting;
    /**
     * Position of the current choice in each popup list, passed to OptionListAdapter when a popup
     * opens. Each is set while its button is prepared and updated on every pick. A stored value
     * that matches no case leaves its index at the int default 0.
     */
    private int tableInfoIndex, layoutColorsIndex, labelElementMainIndex, labelElementSecondaryIndex, textSizeIndex;
    /**
     * Obtained once in onCreate; every selection handler writes its key back through this
     * instance.
     */
    private SharedPreferences prefs;
    /**
     * Width handed to every ListPopup.create call, measured once in onCreate.
     */
    private int popupWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centres the activity window, which this screen uses as a floating dialog.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not finish the activity, so the screen stays open until
        // closed another way.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.floorPlanSettings);

        context = this;
        int width;
        // Takes the width from the layout params of the first child of the content root, so popups
        // match the dialog width. This may be a pixel size or a negative constant such as
        // MATCH_PARENT. Any exception here, for example when no child exists, falls back to 0.
        try {
            ViewGroup vg = findViewById(android.R.id.content);
            ViewGroup viewGroup2 = (ViewGroup) vg.getChildAt(0);
            width = viewGroup2.getLayoutParams().width;
        } catch (Exception e) {
            width = 0;
        }
        popupWidth = width;

        // Each read supplies its default when the key has never been saved, so a first launch
        // shows time spent, table name colors, size 5, notes and totals.
        prefs = NoshListDatabaseHelper.getPreferences(context);
        tableInfoSetting = prefs.getString("floorplan_table_info", "time_spent");
        layoutColorsSetting = prefs.getString("floorplan_layout_colors", "table_name");
        textSize = prefs.getInt("floorplan_text_size", 5);
        labelElementMainSetting = prefs.getString("label_element_main", "notes");
        labelElementSecondarySetting = prefs.getString("label_element_secondary", "totals");
        // Must run after the settings are read, because it derives every button's text and index
        // from those fields.
        setupTexts();
    }

    /**
     * Fills the static labels, then sets up the five selectors. Views absent from the layout are
     * skipped by the null checks.
     */
    private void setupTexts() {
        TextView tv = findViewById(ResourceIds.floorplanTitle);
        if (tv != null) {
            // Every label follows the same rule: ask NoshUtils for the translation by key and use
            // the English text when the result is empty.
            String text = NoshUtils.getTranslation("floorplan_title", context);
            if (text.isEmpty()) {
                text = "Floorplan";
            }
            tv.setText(text);
        }
        tv = findViewById(ResourceIds.textSizeTitle);
        if (tv != null) {
            String text = NoshUtils.getTranslation("text_size_title", context);
            if (text.isEmpty()) {
                text = "Text Size";
            }
            tv.setText(text);
        }
        tv = findViewById(ResourceIds.textSizeSubtext);
        if (tv != null) {
            String text = NoshUtils.getTranslation("text_size_subtext", context);
            if (text.isEmpty()) {
                text = "Select a font size for table information";
            }
            tv.setText(text);
        }
        tv = findViewById(ResourceIds.tableInfoTitle);
        if (tv != null) {
            String text = NoshUtils.getTranslation("table_info_title", context);
            if (text.isEmpty()) {
                text = "Table Info";
            }
            tv.setText(text);
        }
        TextView tableInfoSubtextView = findViewById(ResourceIds.tableInfoSubtext);
        if (tv != null) {
            String text = NoshUtils.getTranslation("table_info_subtext", context);
            if (text.isEmpty()) {
                text = "Choose information to display with table numbers";
            }
            tableInfoSubtextView.setText(text);
        }
        tv = findViewById(ResourceIds.layoutColorsTitle);
        if (tv != null) {
            String text = NoshUtils.getTranslation("layout_colors_title", context);
            if (text.isEmpty()) {
                text = "Layout Colors";
            }
            tv.setText(text);
        }
        tv = findViewById(ResourceIds.layoutColorsSubtext);
        if (tv != null) {
            String text = NoshUtils.getTranslation("layout_colors_subtext", context);
            if (text.isEmpty()) {
                text = "Display layout and sectiono colors on:";
            }
            tv.setText(text);
        }
        tv = findViewById(ResourceIds.labelElementsTitle);
        if (tv != null) {
            String text = NoshUtils.getTranslation("label_elements_title", context);
            if (text.isEmpty()) {
                text = "Label Elements";
            }
            tv.setText(text);
        }
        // This one translated sentence is spread over three TextViews, with the main and secondary
        // selectors sitting between its parts.
        String fullText = NoshUtils.getTranslation("lablel_elements_floorplan", context);
        if (fullText.isEmpty()) {
            fullText = "Display [primary_settings] above and [secondary_settings] below in section labels";
        }
        // Swap the placeholders for marker tokens so the sentence can be split around the two selectors
        fullText = fullText.replace("[primary_settings]", "ABCDPQRSZZZ");
        fullText = fullText.replace("[secondary_settings]", "PQRSXYZSZZZ");
        // With the default sentence, the markers give "Display ABCDPQRSZZZ above and PQRSXYZSZZZ
        // below in section labels". Splitting on the first marker yields "Display " and " above
        // and PQRSXYZSZZZ below in section labels". Surrounding spaces are kept in each piece.
        String[] pieces = fullText.split("ABCDPQRSZZZ");
        String substring = pieces[0];
        // An empty piece, for example from a translation that begins with the first placeholder,
        // is replaced by the English words for that position.
        if (substring.isEmpty()) {
            substring = "Display";
        }
        tv = findViewById(ResourceIds.labelElementsStart);
        if (tv != null) {
            tv.setText(substring);
        }
        // Splitting the remainder on the second marker yields " above and " for the middle view
        // and " below in section labels" for the end view.
        pieces = pieces[1].split("PQRSXYZSZZZ");
        substring = pieces[0];
        if (substring.isEmpty()) {
            substring = "above and";
        }
        tv = findViewById(ResourceIds.labelElementsMiddle);
        if (tv != null) {
            tv.setText(substring);
        }
        // The part after the secondary placeholder goes to the last TextView, with an English
        // fallback when it is empty.
        substring = pieces[1];
        if (substring.isEmpty()) {
            substring = "below in section labels";
        }
        tv = findViewById(ResourceIds.labelElementsEnd);
        if (tv != null) {
            tv.setText(substring);
        }
        // Each of the five selectors is configured only when its view exists in the layout.
        final Button textSizeSpinner = findViewById(ResourceIds.textSizeButton);
        final Button tableInfoSpinner = findViewById(ResourceIds.tableInfoButton);
        final Button layoutColorsSpinner = findViewById(ResourceIds.layoutColorsButton);
        final TextView label1Spinner = findViewById(ResourceIds.labelElementMain);
        final TextView label2Spinner = findViewById(ResourceIds.labelElementSecondary);

        if (textSizeSpinner != null) {
            // Builds the fixed list "2" through "8", so position and size differ by exactly 2.
            final ArrayList<String> sizeList = new ArrayList<>();
            String current = "";
            int index = 0;
            // Finds the stored size in the list. For the default 5, the match comes on the fourth
            // pass, giving textSizeIndex 3 and button text "5".
            for (int x = 2; x <= 8; x++) {
                sizeList.add(String.valueOf(x));
                if (textSize == x) {
                    textSizeIndex = index;
                    current = String.valueOf(x);
                }
                index++;
            }
            // A stored size outside 2 to 8 never matches, so the button shows empty text and the
            // index stays at 0.
            textSizeSpinner.setText(current);
            textSizeSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new adapter and popup are made on every click, so each opening reflects
                    // the latest index field.
                    final OptionListAdapter arrayAdapter = new OptionListAdapter(context, sizeList, textSizeIndex,"");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, popupWidth,"");
                    popup.listView.setAdapter(arrayAdapter);
                    String title = NoshUtils.getTranslation("text_size_title", context);
                    popup.configure(title, 350, 250, false);
                    popup.show(v);

                    // Releases the popup whenever it is dismissed, including the dismiss called
                    // right after a pick.
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reverses the list mapping. For example, position 4 becomes size 6,
                            // which is shown on the button and saved.
                            textSizeIndex = position;
                            textSize = textSizeIndex + 2;
                            String s = String.valueOf(textSize);
                            textSizeSpinner.setText(s);
                            // apply writes the preference asynchronously. The fields above are
                            // already updated, so the next popup opens on the new choice.
                            prefs.edit().putInt("floorplan_text_size", textSize).apply();
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        if (tableInfoSpinner != null) {
            String current = "";
            // Maps the stored key to its button text and its index. The index order has to match
            // the list built in onClick below. An unknown key leaves the button blank.
            switch (tableInfoSetting) {
                case "time_spent":
                    current = NoshUtils.getTranslation("time_spent", context);
                    if (current.isEmpty()) {
                        current = "Time spent";
                    }
                    tableInfoIndex = 0;
                    break;
                case "sections":
                    current = NoshUtils.getTranslation("sections", context);
                    if (current.isEmpty()) {
                        current = "Sections";
                    }
                    tableInfoIndex = 1;
                    break;
                case "server_initials":
                    current = "Server Initials";
                    tableInfoIndex = 2;
                    break;
                case "none":
                    current = NoshUtils.getTranslation("sort_none", context);
                    if (current.isEmpty()) {
                        current = "None";
                    }
                    tableInfoIndex = 3;
                    break;
                default:
                    break;
            }
            tableInfoSpinner.setText(current);
            tableInfoSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The order of additions fixes positions 0 to 3, which the item handler's
                    // switch depends on.
                    final ArrayList<String> sizeList = new ArrayList<>();
                    String catString = NoshUtils.getTranslation("time_spent", context);
                    if (catString.isEmpty()) {
                        catString = "Time spent";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("sections", context);
                    if (catString.isEmpty()) {
                        catString = "Sections";
                    }
                    sizeList.add(catString);
                    sizeList.add("Server Initials");
                    String none = NoshUtils.getTranslation("sort_none", context);
                    if (none.isEmpty()) {
                        none = "None";
                    }
                    sizeList.add(none);
                    final OptionListAdapter arrayAdapter = new OptionListAdapter(context, sizeList, tableInfoIndex,"display_table_info");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, popupWidth,"");
                    popup.listView.setAdapter(arrayAdapter);
                    String title = NoshUtils.getTranslation("table_info_title", context);
                    popup.configure(title, 350, 0, false);
                    popup.show(v);

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String current = "";
                            // Section colors need section info; fall back to table name colors when leaving sections
                            if ((tableInfoSetting.equalsIgnoreCase("sections")) &&
                                    (position != 1)) {
                                // The check above reads tableInfoSetting before the switch below
                                // overwrites it, so it sees the previous choice. For example,
                                // moving from sections to time spent while layout colors is
                                // "section" rewrites layout colors to "table_name" with index 0.
                                // The button text and the stored preference are updated at the
                                // same time.
                                if (layoutColorsSetting.equalsIgnoreCase("section")) {
                                    layoutColorsSetting = "table_name";
                                    current = NoshUtils.getTranslation("table_name", context);
                                    if (current.isEmpty()) {
                                        current = "Table Name";
                                    }
                                    layoutColorsIndex = 0;
                                    layoutColorsSpinner.setText(current);
                                    prefs.edit().putString("floorplan_layout_colors", layoutColorsSetting).apply();
                                }
                            }
                            // The index is taken from the position directly. A position outside 0
                            // to 3 empties the button text but leaves tableInfoSetting unchanged,
                            // so the previous key is saved again.
                            tableInfoIndex = position;
                            switch (position) {
                                case 0:
                                    tableInfoSetting = "time_spent";
                                    current = NoshUtils.getTranslation("time_spent", context);
                                    if (current.isEmpty()) {
                                        current = "Time spent";
                                    }
                                    break;
                                case 1:
                                    tableInfoSetting = "sections";
                                    current = NoshUtils.getTranslation("sections", context);
                                    if (current.isEmpty()) {
                                        current = "Sections";
                                    }
                                    break;
                                case 2:
                                    tableInfoSetting = "server_initials";
                                    current = "Server Initials";
                                    break;
                                case 3:
                                    tableInfoSetting = "none";
                                    current = NoshUtils.getTranslation("sort_none", context);
                                    if (current.isEmpty()) {
                                        current = "None";
                                    }
                                    break;
                                default:
                                    current = "";
                                    break;
                            }
                            tableInfoSpinner.setText(current);
                            // The key, not the shown label, is what gets stored. Display text can
                            // therefore change with translation without affecting saved settings.
                            prefs.edit().putString("floorplan_table_info", tableInfoSetting).apply();
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        if (layoutColorsSpinner != null) {
            String current = "";
            // Maps the stored key to its index. The stored key "section" is displayed with the
            // label "Table Info", not a translation of its own name.
            switch (layoutColorsSetting) {
                case "table_name":
                    current = NoshUtils.getTranslation("table_name", context);
                    if (current.isEmpty()) {
                        current = "Table Name";
                    }
                    layoutColorsIndex = 0;
                    break;
                case "section":
                    current = "Table Info";
                    layoutColorsIndex = 1;
                    break;
                case "off":
                    current = NoshUtils.getTranslation("auto_adding_off", context);
                    if (current.isEmpty()) {
                        current = "Off";
                    }
                    layoutColorsIndex = 2;
                    break;
                default:
                    break;
            }
            layoutColorsSpinner.setText(current);
            layoutColorsSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // List positions 0 to 2 correspond to "table_name", "section" and "off" in the
                    // handler below.
                    final ArrayList<String> sizeList = new ArrayList<>();
                    String catString = NoshUtils.getTranslation("table_name", context);
                    if (catString.isEmpty()) {
                        catString = "Table Name";
                    }
                    sizeList.add(catString);
                    sizeList.add("Table Info");
                    catString = NoshUtils.getTranslation("auto_adding_off", context);
                    if (catString.isEmpty()) {
                        catString = "Off";
                    }
                    sizeList.add(catString);
                    final OptionListAdapter arrayAdapter = new OptionListAdapter(context, sizeList, layoutColorsIndex,"layout_colors");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, popupWidth,"down_arrow");
                    popup.listView.setAdapter(arrayAdapter);
                    String title = NoshUtils.getTranslation("layout_colors_title", context);
                    popup.configure(title, 350, 0, false);
                    popup.show(v);

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The switch has no default branch. A position beyond 2 keeps the
                            // previous setting, saves it again and sets empty button text.
                            layoutColorsIndex = position;
                            String current = "";
                            switch (position) {
                                case 0:
                                    layoutColorsSetting = "table_name";
                                    current = NoshUtils.getTranslation("table_name", context);
                                    if (current.isEmpty()) {
                                        current = "Table Name";
                                    }
                                    break;
                                case 1:
                                    layoutColorsSetting = "section";
                                    current = "Table Info";
                                    break;
                                case 2:
                                    layoutColorsSetting = "off";
                                    current = NoshUtils.getTranslation("auto_adding_off", context);
                                    if (current.isEmpty()) {
                                        current = "Off";
                                    }
                                    break;
                            }
                            layoutColorsSpinner.setText(current);
                            // Stores the key under the same preference that the table info handler
                            // resets when leaving sections.
                            prefs.edit().putString("floorplan_layout_colors", layoutColorsSetting).apply();
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        if (label1Spinner != null) {
            String current = "";
            // The main label accepts four keys, in the same order as the popup list. Unlike the
            // secondary label, it has no "none" option.
            switch (labelElementMainSetting) {
                case "notes":
                    current = NoshUtils.getTranslation("waitlist_header_notes", context);
                    if (current.isEmpty()) {
                        current = "Notes";
                    }
                    labelElementMainIndex = 0;
                    break;
                case "totals":
                    current = NoshUtils.getTranslation("waitlist_totals", context);
                    if (current.isEmpty()) {
                        current = "Totals";
                    }
                    labelElementMainIndex = 1;
                    break;
                case "open":
                    current = NoshUtils.getTranslation("status_green_default", context);
                    if (current.isEmpty()) {
                        current = "Open";
                    }
                    labelElementMainIndex = 2;
                    break;
                case "occupied":
                    current = NoshUtils.getTranslation("status_red_default", context);
                    if (current.isEmpty()) {
                        current = "Occupied";
                    }
                    labelElementMainIndex = 3;
                    break;
                default:
                    break;
            }
            label1Spinner.setText(current);
            label1Spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Positions 0 to 3 map to notes, totals, open and occupied. These labels are
                    // translated from the waitlist and status keys.
                    final ArrayList<String> sizeList = new ArrayList<>();
                    String catString = NoshUtils.getTranslation("waitlist_header_notes", context);
                    if (catString.isEmpty()) {
                        catString = "Notes";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("waitlist_totals", context);
                    if (catString.isEmpty()) {
                        catString = "Totals";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("status_green_default", context);
                    if (catString.isEmpty()) {
                        catString = "Open";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("status_red_default", context);
                    if (catString.isEmpty()) {
                        catString = "Occupied";
                    }
                    sizeList.add(catString);
                    final OptionListAdapter arrayAdapter = new OptionListAdapter(context, sizeList, labelElementMainIndex,"");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, popupWidth,"down_arrow");
                    // The popup is configured with an empty title, unlike the other selectors,
                    // which pass a translated title.
                    popup.configure("", 350, 0, false);
                    popup.listView.setAdapter(arrayAdapter);
                    popup.show(v);

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The index is kept in step with the position so the next popup marks
                            // this choice.
                            labelElementMainIndex = position;
                            String current = "";
                            switch (position) {
                                case 0:
                                    labelElementMainSetting = "notes";
                                    current = NoshUtils.getTranslation("waitlist_header_notes", context);
                                    if (current.isEmpty()) {
                                        current = "Notes";
                                    }
                                    break;
                                case 1:
                                    labelElementMainSetting = "totals";
                                    current = NoshUtils.getTranslation("waitlist_totals", context);
                                    if (current.isEmpty()) {
                                        current = "Totals";
                                    }
                                    break;
                                case 2:
                                    labelElementMainSetting = "open";
                                    current = NoshUtils.getTranslation("status_green_default", context);
                                    if (current.isEmpty()) {
                                        current = "Open";
                                    }
                                    break;
                                case 3:
                                    labelElementMainSetting = "occupied";
                                    current = NoshUtils.getTranslation("status_red_default", context);
                                    if (current.isEmpty()) {
                                        current = "Occupied";
                                    }
                                    break;
                            }
                            label1Spinner.setText(current);
                            // Saves the chosen main key immediately; there is no separate confirm
                            // step on this screen.
                            prefs.edit().putString("label_element_main", labelElementMainSetting).apply();
                            popup.dismiss();
                        }
                    });
                }
            });
        }

        if (label2Spinner != null) {
            String current = "";
            // Shares the main label's four keys at the same indices and adds "none" at index 4.
            switch (labelElementSecondarySetting) {
                case "notes":
                    current = NoshUtils.getTranslation("waitlist_header_notes", context);
                    if (current.isEmpty()) {
                        current = "Notes";
                    }
                    labelElementSecondaryIndex = 0;
                    break;
                case "totals":
                    current = NoshUtils.getTranslation("waitlist_totals", context);
                    if (current.isEmpty()) {
                        current = "Totals";
                    }
                    labelElementSecondaryIndex = 1;
                    break;
                case "open":
                    current = NoshUtils.getTranslation("status_green_default", context);
                    if (current.isEmpty()) {
                        current = "Open";
                    }
                    labelElementSecondaryIndex = 2;
                    break;
                case "occupied":
                    current = NoshUtils.getTranslation("status_red_default", context);
                    if (current.isEmpty()) {
                        current = "Occupied";
                    }
                    labelElementSecondaryIndex = 3;
                    break;
                case "none":
                    current = NoshUtils.getTranslation("sort_none", context);
                    if (current.isEmpty()) {
                        current = "None";
                    }
                    labelElementSecondaryIndex = 4;
                    break;
                default:
                    break;
            }
            label2Spinner.setText(current);
            label2Spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Builds the same four entries as the main label list, followed by the
                    // translated "None" at position 4.
                    final ArrayList<String> sizeList = new ArrayList<>();
                    String catString = NoshUtils.getTranslation("waitlist_header_notes", context);
                    if (catString.isEmpty()) {
                        catString = "Notes";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("waitlist_totals", context);
                    if (catString.isEmpty()) {
                        catString = "Totals";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("status_green_default", context);
                    if (catString.isEmpty()) {
                        catString = "Open";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("status_red_default", context);
                    if (catString.isEmpty()) {
                        catString = "Occupied";
                    }
                    sizeList.add(catString);
                    catString = NoshUtils.getTranslation("sort_none", context);
                    if (catString.isEmpty()) {
                        catString = "None";
                    }
                    sizeList.add(catString);
                    final OptionListAdapter arrayAdapter = new OptionListAdapter(context, sizeList, labelElementSecondaryIndex,"");

                    final ListPopup popup = ListPopup.create(context, LayoutIds.listPopup, popupWidth,"down_arrow");
                    popup.listView.setAdapter(arrayAdapter);
                    popup.configure("", 350, 0, false);
                    popup.show(v);

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popup.release();
                        }
                    });

                    popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 4 is valid here, mapping to "none", while the main selector
                            // offers no fifth entry.
                            labelElementSecondaryIndex = position;
                            String current = "";
                            switch (position) {
                                case 0:
                                    labelElementSecondarySetting = "notes";
                                    current = NoshUtils.getTranslation("waitlist_header_notes", context);
                                    if (current.isEmpty()) {
                                        current = "Notes";
                                    }
                                    break;
                                case 1:
                                    labelElementSecondarySetting = "totals";
                                    current = NoshUtils.getTranslation("waitlist_totals", context);
                                    if (current.isEmpty()) {
                                        current = "Totals";
                                    }
                                    break;
                                case 2:
                                    labelElementSecondarySetting = "open";
                                    current = NoshUtils.getTranslation("status_green_default", context);
                                    if (current.isEmpty()) {
                                        current = "Open";
                                    }
                                    break;
                                case 3:
                                    labelElementSecondarySetting = "occupied";
                                    current = NoshUtils.getTranslation("status_red_default", context);
                                    if (current.isEmpty()) {
                                        current = "Occupied";
                                    }
                                    break;
                                case 4:
                                    labelElementSecondarySetting = "none";
                                    current = NoshUtils.getTranslation("sort_none", context);
                                    if (current.isEmpty()) {
                                        current = "None";
                                    }
                                    break;
                            }
                            label2Spinner.setText(current);
                            // Writes to its own key, so the main and secondary choices are stored
                            // independently and may hold the same value.
                            prefs.edit().putString("label_element_secondary", labelElementSecondarySetting).apply();
                            popup.dismiss();
                        }
                    });
                }
            });
        }
    }
}
