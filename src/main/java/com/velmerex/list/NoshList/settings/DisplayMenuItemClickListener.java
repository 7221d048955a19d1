/*
 * Applies a pick from the display-type popup. It maps the row position back to a stored display
 * type, then updates the activity's selectedDisplayIndex, the button text and the wait-time row.
 * Finally it marks the screen changed and closes the popup, whose dismiss listener then releases
 * it.
 */
package com.velmerex.list.NoshList.settings;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

class DisplayMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ListPopup popup;
	final DisplayMenuClickListener menuListener;

	DisplayMenuItemClickListener(DisplayMenuClickListener menuListener, ListPopup popup) {
		this.menuListener = menuListener;
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions follow the order of the options list built in loadSettings; rows 0 to 6 store
		// types 1, 4, 6, 7, 2, 3 and 5, mirroring loadSettings' switch. Tapping row 3, for
		// instance, stores 7 and shows the wait-time row.
		switch (position) {
			case 6:
				menuListener.settings.selectedDisplayIndex = 6;
				// The type is written at once with apply(), apart from onBackPressed's checks, so
				// it stays stored even if a later back press stops on a missing title.
				menuListener.settings.prefs.edit().putInt("display_type", 5).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_only", menuListener.settings));
				menuListener.layout.setVisibility(View.GONE);

				break;
			case 5:
				menuListener.settings.selectedDisplayIndex = 5;
				menuListener.settings.prefs.edit().putInt("display_type", 3).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_add_only", menuListener.settings));
				menuListener.layout.setVisibility(View.GONE);
				break;

			case 4:
				menuListener.settings.selectedDisplayIndex = 4;
				menuListener.settings.prefs.edit().putInt("display_type", 2).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_last_estimated_time", menuListener.settings));
				menuListener.layout.setVisibility(View.GONE);
				break;
			case 3:
				menuListener.settings.selectedDisplayIndex = 3;
				menuListener.settings.prefs.edit().putInt("display_type", 7).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_minutes_by_people", menuListener.settings));
				menuListener.subtitleView.setText(NoshUtils.getTranslation("display_settings_wait_time_multiplying", menuListener.settings));
				menuListener.layout.setVisibility(View.VISIBLE);
				break;
			case 2:
				menuListener.settings.selectedDisplayIndex = 2;
				menuListener.settings.prefs.edit().putInt("display_type", 6).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_minutes_by_group", menuListener.settings));
				// Unlike loadSettings, which builds this title from translations for type 6, this
				// row sets a fixed English text.
				menuListener.subtitleView.setText ("Shows time estimate by multiplying waiting groups by");
				menuListener.layout.setVisibility(View.VISIBLE);
				break;
			case 1:
				menuListener.settings.selectedDisplayIndex = 1;
				menuListener.settings.prefs.edit().putInt("display_type", 4).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_people", menuListener.settings));
				menuListener.layout.setVisibility(View.GONE);
				break;
			case 0:
				menuListener.settings.selectedDisplayIndex = 0;
				menuListener.settings.prefs.edit().putInt("display_type", 1).apply();
				menuListener.button.setText(NoshUtils.getTranslation("display_people_and_groups", menuListener.settings));
				menuListener.layout.setVisibility(View.GONE);
				break;
		}

        // Set after the switch for any position, so even a position with no case marks a change
        // and closes the popup.
        menuListener.settings.hasChanges = true;
		popup.dismiss();
	}
}
