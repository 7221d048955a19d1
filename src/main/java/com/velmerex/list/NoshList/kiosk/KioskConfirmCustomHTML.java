/*
 * Edits the confirmation HTML string and where it is placed, both kept in shared preferences,
 * inside a centered window with no title. onCreate loads "confirmation_html" into the editor and
 * turns the stored "confirmation_html_position" into a translated label on the position button.
 * Tapping the button opens a ListPopup of four translated positions. Picking one writes the
 * position key, relabels the button and calls KioskSettings.markSettingsChanged. The HTML text is
 * written only when back is pressed, and the popup width comes from contentWidth, which onCreate
 * measures.
 */
package com.velmerex.list.NoshList.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapters.OptionListAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

public class KioskConfirmCustomHTML extends Activity {
	
	private Context context;
	private EditText htmlEditText;

	SharedPreferences prefs;
	/**
	 * Width read from the layout params of the inflated root view, so it may be a layout constant
	 * such as MATCH_PARENT (-1) rather than pixels. It is 0 when the lookup throws, and it is
	 * passed as the width to ListPopup.create.
	 */
	int contentWidth;
	
	/**
	 * Pairs each label view with a translation key; NoshUtils.applyLanguageToViews then sets the
	 * translated text.
	 */
	private void translateViews() {
		ArrayList<FormField> views = new ArrayList<FormField>();
		views.add(new FormField((TextView) findViewById(ResourceIds.title_text), "edit_html"));
		views.add(new FormField((TextView) findViewById(ResourceIds.html_position_label), "html_position"));
		NoshUtils.applyLanguageToViews(views, context);
	}
	
	/**
	 * Saves whatever is in the editor, even if it was not edited, and marks settings changed on
	 * every back press, before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (htmlEditText != null) {
			String html = htmlEditText.getText().toString();
			prefs.edit().putString("confirmation_html", html).apply();
			KioskSettings.markSettingsChanged();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Centers the window; requestWindowFeature below must still come before setContentView, or
		// Android throws.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep the dialog open on outside touches
		setFinishOnTouchOutside(false);
		
		// Inflate the layout
		setContentView(LayoutIds.kiosk_confirm_custom_html_fragment);
		context = this;
		
		// The inflated layout root is child 0 of android.R.id.content. An empty frame or null
		// layout params throws here and leaves contentWidth at 0.
		try {
			ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
			ViewGroup parentViewGroup = (ViewGroup) contentFrameLayout.getChildAt(0);
			ViewGroup.LayoutParams layoutParams = parentViewGroup.getLayoutParams();
			contentWidth = layoutParams.width;
		} catch (Exception e) {
			contentWidth = 0;
		}

		// prefs must be set before the position listener can run, because it reads activity.prefs.
		prefs = NoshListDatabaseHelper.getPreferences(context);

		htmlEditText = (EditText) findViewById(ResourceIds.confirmation_html_edit);
		if (htmlEditText != null) {
			// An empty default means the editor starts blank when nothing has been saved.
			String html = prefs.getString("confirmation_html", "");
			htmlEditText.setText(html);
		}

		Button htmlPositionButton = (Button) findViewById(ResourceIds.html_position_button);
		if (htmlPositionButton != null) {
			// Defaults to "bottom" and matches case-insensitively; a stored value outside the four
			// keeps the button text from the layout.
			String htmlPos = prefs.getString("confirmation_html_position", "bottom");
			if (htmlPos.equalsIgnoreCase("bottom")) {
				htmlPositionButton.setText(NoshUtils.getTranslation("position_bottom", this));
			} else if (htmlPos.equalsIgnoreCase("top")) {
				htmlPositionButton.setText(NoshUtils.getTranslation("position_top", this));
			} else if (htmlPos.equalsIgnoreCase("left")) {
				htmlPositionButton.setText(NoshUtils.getTranslation("position_left", this));
			} else if (htmlPos.equalsIgnoreCase("right")) {
				htmlPositionButton.setText(NoshUtils.getTranslation("position_right", this));
			}
			htmlPositionButton.setOnClickListener(new HtmlPositionClickListener(this, htmlPositionButton));
		}

		translateViews();
	}

	/**
	 * Builds and shows the position popup each time the button is tapped, holding the activity for
	 * prefs and contentWidth and the button so the label can be updated.
	 */
	class HtmlPositionClickListener implements View.OnClickListener {

		final KioskConfirmCustomHTML activity;
		final Button button;

		HtmlPositionClickListener(KioskConfirmCustomHTML activity, Button button) {
			this.activity = activity;
			this.button = button;
		}
		
		@Override
		public void onClick(View view) {

			ArrayList<String> items = new ArrayList<String>();
			items.add(NoshUtils.getTranslation("position_bottom", activity));
			items.add(NoshUtils.getTranslation("position_top", activity));
			items.add(NoshUtils.getTranslation("position_left", activity));
			items.add(NoshUtils.getTranslation("position_right", activity));

			// Get current index based on stored setting value
			String htmlPos = activity.prefs.getString("confirmation_html_position", "bottom");
			// The indexes must follow the order of items above and the cases in
			// PositionItemClickListener. For example, a stored "LEFT" gives 2, while an unknown
			// value such as "center" stays -1.
			int currentIndex = -1;
			if (htmlPos.equalsIgnoreCase("bottom")) {
				currentIndex = 0;
			} else if (htmlPos.equalsIgnoreCase("top")) {
				currentIndex = 1;
			} else if (htmlPos.equalsIgnoreCase("left")) {
				currentIndex = 2;
			} else if (htmlPos.equalsIgnoreCase("right")) {
				currentIndex = 3;
			}

			// Show list popup
			OptionListAdapter adapter = new OptionListAdapter(activity, items, currentIndex, "");
			ListPopup patientGenderPopup = ListPopup.create(activity, LayoutIds.option_list_popup, activity.contentWidth, "down_arrow");
			patientGenderPopup.listView.setAdapter(adapter);
			patientGenderPopup.configure(NoshUtils.getTranslation("html_position", activity), 300, 0, false);
			patientGenderPopup.show(view);

			// Releases the popup however it closes, including the dismiss call after a row is
			// picked.
			patientGenderPopup.setOnDismissListener(new PositionPopupDismissListener(this, patientGenderPopup));

			patientGenderPopup.listView.setOnItemClickListener(new PositionItemClickListener(this, patientGenderPopup));
		}

		class PositionPopupDismissListener implements PopupWindow.OnDismissListener {

			final HtmlPositionClickListener listener;
			final ListPopup popup;

			PositionPopupDismissListener(HtmlPositionClickListener listener, ListPopup popup) {
				this.listener = listener;
				this.popup = popup;
			}
			
			@Override
			public void onDismiss() {
				popup.release();
			}
			
		}

		class PositionItemClickListener implements AdapterView.OnItemClickListener {

			final HtmlPositionClickListener listener;
			final ListPopup popup;

			PositionItemClickListener(HtmlPositionClickListener listener, ListPopup popup) {
				this.listener = listener;
				this.popup = popup;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// pos follows the row order of items, so tapping the second row (pos 1) stores
				// "top". Any other pos changes nothing but still closes the popup.
				switch (pos) {
				case 0: // bottom
					listener.button.setText(NoshUtils.getTranslation("position_bottom", listener.activity));
					listener.activity.prefs.edit().putString("confirmation_html_position", "bottom").apply();
					KioskSettings.markSettingsChanged();
					break;
				case 1: // top
					listener.button.setText(NoshUtils.getTranslation("position_top", listener.activity));
					listener.activity.prefs.edit().putString("confirmation_html_position", "top").apply();
					KioskSettings.markSettingsChanged();
					break;
				case 2: // left
					listener.button.setText(NoshUtils.getTranslation("position_left", listener.activity));
					listener.activity.prefs.edit().putString("confirmation_html_position", "left").apply();
					KioskSettings.markSettingsChanged();
					break;
				case 3: // right
					listener.button.setText(NoshUtils.getTranslation("position_right", listener.activity));
					listener.activity.prefs.edit().putString("confirmation_html_position", "right").apply();
					KioskSettings.markSettingsChanged();
					break;
				}
				// Dismissing fires PositionPopupDismissListener, which releases the popup.
				popup.dismiss();
			}
			
		}

	}
}
