/*
 * Clears the font popup's search box; the emptied text re-runs the filter watcher, restoring the
 * full list.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;

class FontFilterClearListener implements View.OnClickListener {
    final FontPickerClickListener host;
    FontFilterClearListener(FontPickerClickListener host) { this.host = host; }
    @Override public void onClick(View v) {
        host.settingsActivity.fontFilterInput.setText("");
    }
}
