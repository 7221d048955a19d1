/*
 * Turns an Enter key press or the keyboard's done action into a simulated tap on the kiosk
 * screen's add button.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorNextClickListener implements TextView.OnEditorActionListener {
    final KioskFormOpener opener;
    EditorNextClickListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Soft-keyboard actions arrive with a null event, so the null check keeps the key-code
        // test from failing there.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_DONE)) {
            opener.kioskMode.addButton.performClick();
        }
        return false;
    }
}
