/*
 * Releases the list popup when it is dismissed, whether by a pick or otherwise; it keeps the menu
 * listener but never reads it.
 */
package com.velmerex.list.NoshList.settings;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class DisplayMenuDismissListener implements PopupWindow.OnDismissListener {
	final ListPopup popup;
	final DisplayMenuClickListener menuListener;

	DisplayMenuDismissListener(DisplayMenuClickListener menuListener, ListPopup popup) {
		this.menuListener = menuListener;
		this.popup = popup;
	}

	@Override
	public void onDismiss() {
		popup.release();
	}
}
