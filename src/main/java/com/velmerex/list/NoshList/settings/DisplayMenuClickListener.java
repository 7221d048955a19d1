/*
 * Opens the display-type popup when the display menu button is clicked. It builds an
 * OptionListAdapter over the option labels with the activity's current selectedDisplayIndex and
 * sizes the ListPopup to the activity's contentWidth. It then attaches dismiss and item-click
 * listeners that receive this listener, so they can reach the button, the wait-time row and its
 * title.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

class DisplayMenuClickListener implements View.OnClickListener {
	final ArrayList items;
	final Button button;
	final RelativeLayout layout;
	final TextView subtitleView;
	final AutoAddDisplaySettings settings;

	DisplayMenuClickListener(AutoAddDisplaySettings settings, ArrayList options, Button btnDisplayMenu, RelativeLayout layoutMultiply, TextView multiplyTitle) {
		this.settings = settings;
		items = options;
		button = btnDisplayMenu;
		layout = layoutMultiply;
		subtitleView = multiplyTitle;
	}

	@Override
	public void onClick(View v) {
		// A new adapter and popup are built on every click, so each opening reads
		// selectedDisplayIndex afresh.
		final OptionListAdapter adapter = new OptionListAdapter(settings, items, settings.selectedDisplayIndex, "");
		final ListPopup popup = ListPopup.create(settings, LayoutIds.listPopup, settings.contentWidth, "");
		popup.listView.setAdapter(adapter);
		popup.configure(NoshUtils.getTranslation("display", settings), 550, 0, false);
		popup.show(v);
		popup.setOnDismissListener(new DisplayMenuDismissListener(this, popup));
		popup.listView.setOnItemClickListener(new DisplayMenuItemClickListener(this, popup));
	}
}
