package com.velmerex.list.NoshList.settings;

import android.widget.PopupWindow;

class FontPopupDismissListener implements PopupWindow.OnDismissListener {
    final FontPickerClickListener host;
    FontPopupDismissListener(FontPickerClickListener host) { this.host = host; }
    /** Called when the font list popup is dismissed. */
    @Override
    public void onDismiss() {
        // Releases the popup from the latest click; each click creates a new popup.
        host.settingsActivity.fontPopup.release();
    }
}
