/*
 * Shows a settings hub for the waitlist view. Four rows each start another settings activity, and
 * one button picks how many days of customer history to include. The button label and its popup
 * both turn the stored "waitlist_view_show_history" count into text the same way. A tapped popup
 * item is saved to preferences at once, and pro status decides how many day counts the popup
 * offers.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class WaitListCustomization extends Activity
{
	private SharedPreferences prefs;
	/**
	 * Width handed to ListPopup.create; it is 0 if the root child's layout params cannot be read.
	 */
	private int contentWidth;
	private Context context;
	/**
	 * Pairs each title and subtext view with its translation key and applies them together through
	 * NoshUtils.applyLanguageToViews.
	 */
	private void initLabels()
	{
		ArrayList<FormField> labels = new ArrayList<FormField>();
		labels.add(new FormField((TextView)findViewById(ResourceIds.header_title), "waitlist_view"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.waitlist_info_title), "waitlist_info"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.waitlist_info_subtext), "waitlist_info_subtext"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.wait_estimates_title), "customize_wait_estimates"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.wait_estimates_subtext), "customize_wait_estimates_subtext"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.totals_title), "waitlist_totals"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.totals_subtext), "waitlist_totals_subtext"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.customer_history_title), "adding_customer_history"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.customer_history_subtext), "waitlist_history_subtext"));
		NoshUtils.applyLanguageToViews(labels, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		// Must come before setContentView, because Android rejects window feature requests after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFinishOnTouchOutside(false);
		prefs = NoshListDatabaseHelper.getPreferences(this);
		setContentView(LayoutIds.waitlist_customization);
		context = this;
		prefs = NoshListDatabaseHelper.getPreferences(this);
		try
		{
			// A MATCH_PARENT or WRAP_CONTENT width comes back as a negative constant, and any
			// exception leaves 0.
			contentWidth = ((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
		}
		catch(Exception e)
		{
			contentWidth = 0;
		}
		// Each row is null-checked, so a layout without that row simply gets no click handler.
		RelativeLayout infoLayout = (RelativeLayout)findViewById(ResourceIds.waitlist_info_layout);
		if(infoLayout != null)
		{
			infoLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, WaitlistInfo.class);
					startActivity(intent);	
				}
			});
		}
		RelativeLayout waitEstimatesLayout = (RelativeLayout)findViewById(ResourceIds.wait_estimates_layout);
		if(waitEstimatesLayout != null)
		{
			waitEstimatesLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, WaitEstimates.class);
					startActivity(intent);	
				}
			});
		}
		RelativeLayout miscLayout = (RelativeLayout)findViewById(ResourceIds.terminology_layout);
		if(miscLayout != null)
		{
			miscLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, Terminology.class);
					startActivity(intent);	
				}
			});
		}
		RelativeLayout totalsLayout = (RelativeLayout)findViewById(ResourceIds.totals_layout);
		if(totalsLayout != null)
		{
			totalsLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, Totals.class);
					startActivity(intent);	
				}
			});
		}
		final Button historyDBButton = (Button)findViewById(ResourceIds.customer_history_button);
		if(historyDBButton != null)
		{
			// Stored count of days: 0 shows the current day label, 1 the singular day unit, and
			// anything larger the plural; for example, 3 becomes "3 " plus the "app_days"
			// translation.
			int historyDB = prefs.getInt("waitlist_view_show_history", 0);
			String str;
			if(historyDB == 0)
				str = NoshUtils.getTranslation("current_day", context);
			else if(historyDB == 1)
				str = "1 " + NoshUtils.getTranslation("app_day", context);
			else
				str = historyDB + " " + NoshUtils.getTranslation("app_days", context);
			historyDBButton.setText(str);
			historyDBButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Each item's position equals the day count it stands for: position 0 is the
					// current day and position 1 is one day.
					ArrayList<String> listItems = new ArrayList<String>();
					listItems.add(NoshUtils.getTranslation("current_day", context));
					listItems.add("1 " + NoshUtils.getTranslation("app_day", context));
					// Longer history ranges are only offered to pro users
					if(prefs.getBoolean("is_pro", false))
					{
						listItems.add("2 " + NoshUtils.getTranslation("app_days", context));
						listItems.add("3 " + NoshUtils.getTranslation("app_days", context));
						listItems.add("4 " + NoshUtils.getTranslation("app_days", context));
						listItems.add("5 " + NoshUtils.getTranslation("app_days", context));
						listItems.add("6 " + NoshUtils.getTranslation("app_days", context));
						listItems.add("7 " + NoshUtils.getTranslation("app_days", context));
					}
					int historyDB = prefs.getInt("waitlist_view_show_history", 0);
					String str;
					if(historyDB == 0)
						str = NoshUtils.getTranslation("current_day", context);
					else if(historyDB == 1)
						str = "1 " + NoshUtils.getTranslation("app_day", context);
					else
						str = historyDB + " " + NoshUtils.getTranslation("app_days", context);
					// The current choice is found by text match; a stored count above 1 for a user
					// who is no longer pro is not in the two-item list, which gives index -1.
					int currIndex = listItems.indexOf(str);
					final OptionListAdapter adapter = new OptionListAdapter(context, listItems, currIndex, "");
					final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, contentWidth, "down_arrow");										
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("adding_customer_history", context), 400, 0, false);
					popup.show(v);
					// The popup is released on every dismiss, whether it closes after a pick or is
					// closed by the user.
					popup.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
							popup.release();
						}
					});
					popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							String str;
							// The position is both the label number and the stored value, so
							// tapping position 4 shows 4 days and stores 4.
							if(position == 0)
							{
								str = NoshUtils.getTranslation("current_day", context);
							}
							else if(position == 1)
							{
								str = position + " " + NoshUtils.getTranslation("app_day", context);
							}
							else
							{
								str = position + " " + NoshUtils.getTranslation("app_days", context);
							}
							historyDBButton.setText(str);
							// Written right away, since this screen saves nothing when back is
							// pressed.
							prefs.edit().putInt("waitlist_view_show_history", position).apply();
							popup.dismiss();
						}
					});
				}
			});
		}
		// Labels are translated after all views have been wired.
		initLabels();
	}
}
