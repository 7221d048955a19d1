/*
 * Handles a tap in the position popup. It maps the row index to "bottom", "top", "left" or
 * "right", shows that translated name on the editor's position button, saves the value in the
 * editor's prefs, flags the settings as changed and dismisses the popup. The indices rely on
 * PositionPickerClickListener adding the options in that same order.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.AdapterView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.waitlist2.ListPopup;

class PositionItemClickListener implements AdapterView.OnItemClickListener {
  final PositionPickerClickListener listener;
  final ListPopup popup;

  PositionItemClickListener(PositionPickerClickListener listener, ListPopup popup) {
    this.listener = listener;
    this.popup = popup;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    // For example, row 2 stores "left" and labels the button with the "position_left" translation;
    // an index outside 0 to 3 changes nothing.
    switch (i) {
      case 0:
        listener.button.setText(NoshUtils.getTranslation("position_bottom", listener.activity));
        listener.activity.prefs.edit().putString("hosted_widget_html_position", "bottom").apply();
        KioskSettings.markSettingsChanged();
        break;
      case 1:
        listener.button.setText(NoshUtils.getTranslation("position_top", listener.activity));
        listener.activity.prefs.edit().putString("hosted_widget_html_position", "top").apply();
        KioskSettings.markSettingsChanged();
        break;
      case 2:
        listener.button.setText(NoshUtils.getTranslation("position_left", listener.activity));
        listener.activity.prefs.edit().putString("hosted_widget_html_position", "left").apply();
        KioskSettings.markSettingsChanged();
        break;
      case 3:
        listener.button.setText(NoshUtils.getTranslation("position_right", listener.activity));
        listener.activity.prefs.edit().putString("hosted_widget_html_position", "right").apply();
        KioskSettings.markSettingsChanged();
        break;
    }

    // Runs for every row, matched or not, so any tap closes the popup.
    this.popup.dismiss();
  }
}
