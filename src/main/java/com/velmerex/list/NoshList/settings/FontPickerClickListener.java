/*
 * Opens the font picker popup when the font button is clicked. Each click rebuilds the font lists,
 * adapter and popup on the shared settings activity. It then hooks up the filter watcher, the
 * clear button, item selection and dismissal helpers, which all reach that state through this
 * listener. The search field and adapter list stored on the activity are what those helpers read
 * and mutate, so they must be set before the user can type or pick.
 */
package com.velmerex.list.NoshList.settings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;
import app.waitlist2.ListPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

class FontPickerClickListener implements android.view.View.OnClickListener {
    final LookAndFeelSettings settingsActivity;
    /**
     * Relabelled by FontItemClickListener when a font is chosen.
     */
    final Button fontButton;

    FontPickerClickListener(LookAndFeelSettings s, Button fontButton) {
        this.settingsActivity = s;
        this.fontButton = fontButton;
    }

    @Override
    public void onClick(View v) {
        // Fresh lists on every open, so earlier filtering never carries over.
        settingsActivity.allFonts = new ArrayList();
        settingsActivity.filteredFonts = new ArrayList();
        // Read the system font names through reflection; fall back to a fixed list
        try {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            // Reads the non-public sSystemFontMap field; a missing field, denied access, null map
            // or bad cast throws into the catch below.
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Map sSystemFontMap = (Map) field.get(typeface);
            if (sSystemFontMap.size() > 0) {
                java.util.Iterator iterator = sSystemFontMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String fontName = (String) entry.getKey();
                    // Capitalises only the first letter: "sans-serif-condensed" becomes
                    // "Sans-serif-condensed".
                    String displayName = fontName.substring(0, 1).toUpperCase() + fontName.substring(1).toLowerCase();
                    settingsActivity.filteredFonts.add(displayName);
                    settingsActivity.allFonts.add(displayName);
                }
                // setcustom_font is "no" when system names were found and "yes" whenever the three
                // fixed names were used.
                settingsActivity.prefs.edit().putString("setcustom_font", "no").apply();
            } else {
                settingsActivity.filteredFonts.add("Arial");
                settingsActivity.filteredFonts.add("Courier");
                settingsActivity.filteredFonts.add("Times new roman");
                settingsActivity.allFonts.add("Arial");
                settingsActivity.allFonts.add("Courier");
                settingsActivity.allFonts.add("Times new roman");
                settingsActivity.prefs.edit().putString("setcustom_font", "yes").apply();
            }
        } catch (Exception e) {
            settingsActivity.filteredFonts.add("Arial");
            settingsActivity.filteredFonts.add("Courier");
            settingsActivity.filteredFonts.add("Times new roman");
            settingsActivity.allFonts.add("Arial");
            settingsActivity.allFonts.add("Courier");
            settingsActivity.allFonts.add("Times new roman");
            settingsActivity.prefs.edit().putString("setcustom_font", "yes").apply();
        }
        Collections.sort(settingsActivity.filteredFonts, new FontNameComparator(this));
        Collections.sort(settingsActivity.allFonts, new FontLabelComparator(this));
        // The stored FONT value is a display name, so indexOf matches exactly; it yields -1 when
        // the stored name is absent from the list.
        String selectedFont = settingsActivity.prefs.getString("FONT", "Arial");
        int selectedIndex = settingsActivity.filteredFonts.indexOf(selectedFont);
        // filteredFonts is passed to the adapter, and the filter watcher mutates that same list
        // before notifying this adapter.
        settingsActivity.fontAdapter = new OptionListAdapter(settingsActivity.context, settingsActivity.filteredFonts, selectedIndex, "font_list");
        settingsActivity.fontPopup = ListPopup.create(settingsActivity.context, LayoutIds.fontListPopup, settingsActivity.initialWidth, "");
        RelativeLayout searchContainer = (RelativeLayout) settingsActivity.fontPopup.contentView.findViewById(ResourceIds.searchContainer);
        // Shows the search box of the popup.
        searchContainer.setVisibility(View.VISIBLE);
        settingsActivity.fontPopup.listView.setAdapter(settingsActivity.fontAdapter);
        settingsActivity.fontPopup.listView.setTextFilterEnabled(true);
        settingsActivity.fontPopup.configure("", 550, 530, false);
        settingsActivity.fontPopup.show(v);
        // Dismissal hands the popup to FontPopupDismissListener, which releases it.
        settingsActivity.fontPopup.setOnDismissListener(new FontPopupDismissListener(this));
        // Search field and cancel button come from the popup's content and are stored on the
        // activity for the filter and clear listeners.
        settingsActivity.fontFilterInput = (EditText) settingsActivity.fontPopup.contentView.findViewById(ResourceIds.searchInput);
        settingsActivity.cancelButton = (Button) settingsActivity.fontPopup.contentView.findViewById(ResourceIds.searchCancelButton);
        // The watcher is attached only when the layout has a search field.
        if (settingsActivity.fontFilterInput != null) {
            settingsActivity.fontFilterInput.addTextChangedListener(new FontFilterTextWatcher(this));
        }
        settingsActivity.cancelButton.setText(NoshUtils.getTranslation("action_cancel", settingsActivity.context));
        settingsActivity.cancelButton.setOnClickListener(new FontFilterClearListener(this));
        // Picking an entry saves it and closes the popup through FontItemClickListener.
        settingsActivity.fontPopup.listView.setOnItemClickListener(new FontItemClickListener(this));
    }
}
