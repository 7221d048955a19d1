/*
 * Opens the position picker when the editor's position button is clicked. Each click builds a new
 * ListPopup of four translated options in the order bottom, top, left, right and marks the stored
 * position. It sizes the popup with the editor's contentWidth and shows it anchored to the clicked
 * view. It then passes the popup to PositionItemClickListener, which saves a choice, and to
 * PopupDismissListener, which releases it.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;
import android.widget.Button;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;
import app.waitlist2.ListPopup;

import java.util.ArrayList;

class PositionPickerClickListener implements View.OnClickListener {

  final KioskMainViewEditHtml activity;
  final Button button;

  PositionPickerClickListener(KioskMainViewEditHtml activity, Button button) {
    this.activity = activity;
    this.button = button;
  }

  @Override
  public void onClick(View view) {

    ArrayList<String> list = new ArrayList<>();
    list.add(NoshUtils.getTranslation("position_bottom", activity.context));
    list.add(NoshUtils.getTranslation("position_top", activity.context));
    list.add(NoshUtils.getTranslation("position_left", activity.context));
    list.add(NoshUtils.getTranslation("position_right", activity.context));

    // Same lookup as in onCreate: e.g. stored "Left" matches case-insensitively and gives 2, and a
    // value matching none of the four leaves -1.
    String position = activity.prefs.getString("hosted_widget_html_position", "bottom");
    int selectedIndex = -1;
    if (position.equalsIgnoreCase("bottom")) {
      selectedIndex = 0;
    } else if (position.equalsIgnoreCase("top")) {
      selectedIndex = 1;
    } else if (position.equalsIgnoreCase("left")) {
      selectedIndex = 2;
    } else if (position.equalsIgnoreCase("right")) {
      selectedIndex = 3;
    }

    OptionListAdapter adapter = new OptionListAdapter(activity.context, list, selectedIndex, "");

    // contentWidth is 0 when onCreate could not read the layout width.
    ListPopup popup = ListPopup.create(activity.context, LayoutIds.listPopup, activity.contentWidth, "down_arrow");
    popup.listView.setAdapter(adapter);
    popup.configure(NoshUtils.getTranslation("html_position", activity.context), 300, 0, false);
    popup.show(view);

    popup.setOnDismissListener(new PopupDismissListener(this, popup));

    popup.listView.setOnItemClickListener(new PositionItemClickListener(this, popup));
  }
}
