/*
 * Releases the ListPopup when its window reports dismissal, including after
 * PositionItemClickListener dismisses it.
 */
package com.velmerex.list.NoshList.kiosk;

import android.widget.PopupWindow;

import app.waitlist2.ListPopup;

class PopupDismissListener implements PopupWindow.OnDismissListener {
  final PositionPickerClickListener listener;
  final ListPopup popup;

  PopupDismissListener(PositionPickerClickListener listener, ListPopup popup) {
    this.listener = listener;
    this.popup = popup;
  }

  @Override
  public void onDismiss() {
    popup.release();
  }
}
