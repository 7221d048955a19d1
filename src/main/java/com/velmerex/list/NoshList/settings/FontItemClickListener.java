/*
 * Applies the font picked in the popup: saves it as the FONT preference, flags kiosk settings as
 * changed and closes the popup.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.kiosk.KioskSettings;

class FontItemClickListener implements AdapterView.OnItemClickListener {
    final FontPickerClickListener host;
    FontItemClickListener(FontPickerClickListener host) { this.host = host; }
    /** Invoked when a font entry is selected; updates the button text and the stored font. */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the filtered list, which is what the adapter currently shows, so picks
        // stay correct after typing a filter.
        host.fontButton.setText((CharSequence) host.settingsActivity.filteredFonts.get(position));
        host.settingsActivity.prefs.edit().putString("FONT", (String) host.settingsActivity.filteredFonts.get(position)).apply();
        KioskSettings.markSettingsChanged();
       host.settingsActivity.fontPopup.dismiss();
    }
}
