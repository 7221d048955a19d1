/*
 * Filters the font popup's list as the user types, keeping every font from the full list whose
 * name starts with the typed text, ignoring case.
 */
package com.velmerex.list.NoshList.settings;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

class FontFilterTextWatcher implements TextWatcher {
    final FontPickerClickListener host;
    FontFilterTextWatcher(FontPickerClickListener host) { this.host = host; }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = host.settingsActivity.fontFilterInput.getText().toString().toLowerCase();
        // Cleared and refilled in place because the adapter shows this list; with the fallback
        // names, "co" keeps only "Courier", and an empty query keeps all.
        host.settingsActivity.filteredFonts.clear();
        for (String f : (ArrayList<String>) host.settingsActivity.allFonts) {
           if(f.toLowerCase().startsWith(query)) {
                host.settingsActivity.filteredFonts.add(f);
            }
        }
        host.settingsActivity.fontAdapter.notifyDataSetChanged();
    }
    @Override public void afterTextChanged(Editable s) {}
}
