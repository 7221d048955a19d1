/*
 * Lets the user choose how waitlist wait times are estimated, how long the rolling average window
 * is, and which range of past weeks historical estimates use. onCreate reads each choice from the
 * shared preferences, checks the matching radio buttons and shows or hides the dependent sections.
 * It then wires listeners that only update the fields waitEstimateMethod, avgTimePeriod and
 * historicalWaitTimes. Those fields are written back only in onBackPressed, which may then sync
 * predictions and always broadcasts a data-received notice. The custom hour count is the
 * exception, since the popup list saves it as soon as an item is tapped.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.DisplayGroups;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.OptionListAdapter;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

import app.waitlist.FormField;
import app.waitlist.NoshListDatabaseHelper;

public class WaitEstimates extends Activity
{
	private SharedPreferences prefs;
	private RelativeLayout estimateMethodLayout;
	private RelativeLayout historicalLayout;
	/**
	 * Read once from the "is_pro" preference in onCreate; it gates the wait AI and historical
	 * choices and whether historicalWaitTimes is saved.
	 */
	private boolean isPro;
	/**
	 * Method code held until back is pressed: "0" for the rolling average button, "1" for the wait
	 * AI button, "2" for the historical button.
	 */
	private String waitEstimateMethod;
	/**
	 * Averaging window code: "0" for the current day, "1" for the past number of hours stored
	 * under "waitlist_avg_time_period_custom".
	 */
	private String avgTimePeriod;
	/**
	 * Stays null for non-pro users, because it is only loaded and changed inside the isPro branch
	 * of onCreate.
	 */
	private String historicalWaitTimes;
	private Context context;
	private Button avgTimePeriodButton;
	/**
	 * Width handed to ListPopup.create; it is 0 when the content view's first child or its layout
	 * params cannot be read.
	 */
	private int contentWidth;
	
	/**
	 * Pairs each visible label and radio button with its translation key and hands the whole list
	 * to NoshUtils.applyLanguageToViews in one call.
	 */
	private void initLabels()
	{
		ArrayList<FormField> labels = new ArrayList<FormField>();
		labels.add(new FormField((TextView)findViewById(ResourceIds.header_title), "wait_estimates"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.calculations_title), "calculations"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.calculations_subtext), "calculations_subtext"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.rolling_average_button), "rolling_average"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.wait_ai_button), "wait_ai"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.historical_button), "historical"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.avg_time_period_title), "avg_time_period"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.avg_time_period_subtext), "avg_time_period_subtext"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.current_day_button), "current_day"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.past_hours_button), "past_hours"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.display_groups_title), "waitlist_display_groups"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.display_groups_subtext), "waitlist_display_groups_subtext"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.historical_wait_times_title), "historical_wait_times"));
		labels.add(new FormField((TextView)findViewById(ResourceIds.historical_wait_times_subtext), "historical_wait_times_subtext"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.option_4_week_button), "historical_wait_option_4_week"));
		labels.add(new FormField((RadioButton)findViewById(ResourceIds.option_last_week_button), "historical_wait_option_last_week"));
		NoshUtils.applyLanguageToViews(labels, this);
	}
	
	@Override
	public void onBackPressed()
	{
		// The choices held in fields are written only here, each with its own edit and apply, so
		// they reach preferences only when back is pressed.
		prefs.edit().putString("waitlist_avg_time_period", avgTimePeriod).apply();
		prefs.edit().putString("wait_estimate_method", waitEstimateMethod).apply();
		// historicalWaitTimes is only assigned when pro, so this guard keeps a null from being
		// stored.
		if(isPro)
		{
			prefs.edit().putString("historical_wait_times", historicalWaitTimes).apply();
		}
		// Predictions are synced only when the chosen method is wait AI ("1"), and this happens
		// before the broadcast tells listeners that data changed.
		if(waitEstimateMethod.equalsIgnoreCase("1"))
		{
			NoshUtils.syncEstimatePredictions(this);
		}
		NoshUtils.sendDataReceivedBroadcast(this);
		// Called last, so the activity finishes only after the preferences and the broadcast have
		// been issued.
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the window do not finish the activity.
		this.setFinishOnTouchOutside(false);
		prefs = NoshListDatabaseHelper.getPreferences(this);
		
		context = this;
		this.setContentView(LayoutIds.wait_estimates);
		
		try
		{
			// Reads the declared width of the layout root. A width given as MATCH_PARENT or
			// WRAP_CONTENT comes back as a negative constant, and any failure, such as a missing
			// child, falls back to 0.
			contentWidth = ((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getLayoutParams().width;
		}
		catch(Exception e)
		{
			contentWidth = 0;
		}
		isPro = prefs.getBoolean("is_pro", false);
		estimateMethodLayout = (RelativeLayout)findViewById(ResourceIds.avg_time_period_layout);
		historicalLayout = (RelativeLayout)findViewById(ResourceIds.historical_wait_times_layout);
		waitEstimateMethod = prefs.getString("wait_estimate_method", "0");
		RadioGroup rg = (RadioGroup)findViewById(ResourceIds.calculations_group);
		final RadioButton rollingAverageButton = (RadioButton)findViewById(ResourceIds.rolling_average_button);
		RadioButton waitAIButton = (RadioButton)findViewById(ResourceIds.wait_ai_button);
		RadioButton historicalButton = (RadioButton)findViewById(ResourceIds.historical_button);
		// With no "enterpriseId" stored, the default is the empty string, which hides the wait AI
		// option entirely.
		String methodId = prefs.getString("enterpriseId", "");
		if(methodId.isEmpty())
		{
			waitAIButton.setVisibility(View.GONE);
		}
		// Restores the saved method. Non-pro users always fall to rolling average whatever is
		// stored, because the first two branches require pro. A pro user with a stored value other
		// than "0", "1" or "2" matches no branch, so no button is checked and the value is kept.
		if(isPro && waitEstimateMethod.equalsIgnoreCase("1"))
		{
			waitEstimateMethod = "1";
			estimateMethodLayout.setVisibility(View.GONE);
			waitAIButton.setChecked(true);
			historicalLayout.setVisibility(View.GONE);
		}
		else if(isPro && waitEstimateMethod.equalsIgnoreCase("2"))
		{
			waitEstimateMethod = "2";
			estimateMethodLayout.setVisibility(View.GONE);
			historicalButton.setChecked(true);
			historicalLayout.setVisibility(View.VISIBLE);
		}
		else if(!isPro || waitEstimateMethod.equalsIgnoreCase("0"))
		{
			historicalLayout.setVisibility(View.GONE);
			waitEstimateMethod = "0";
			estimateMethodLayout.setVisibility(View.VISIBLE);
			rollingAverageButton.setChecked(true);
		}
		// Branch order matters here: the non-pro historical case is tested first, so the plain
		// historical branch further down is reached only by pro users.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if(!isPro && checkedId == ResourceIds.historical_button)
				{
					// Historical estimates need pro: fall back to rolling average and explain why
					rollingAverageButton.setChecked(true);
					historicalLayout.setVisibility(View.VISIBLE);
					NoshUtils.showAlert(NoshUtils.getTranslation("enable_pro_info_title", WaitEstimates.this), NoshUtils.getTranslation("wait_ai_profeature_message", WaitEstimates.this), WaitEstimates.this);
				}
				else if(checkedId == ResourceIds.rolling_average_button)
				{	
					waitEstimateMethod = "0";
					historicalLayout.setVisibility(View.GONE);
					if(estimateMethodLayout != null)
					{
						estimateMethodLayout.setVisibility(View.VISIBLE);
					}
				}
				else if(checkedId == ResourceIds.wait_ai_button)
				{	
					historicalLayout.setVisibility(View.GONE);
					// A non-pro tap on wait AI shows a message and re-checks rolling average,
					// which fires this listener again with the rolling average id.
					if(isPro)
					{
						waitEstimateMethod = "1";
						if(estimateMethodLayout != null)
						{
							estimateMethodLayout.setVisibility(View.GONE);
						}	
					}
					else
					{
						NoshUtils.showMessage(NoshUtils.getTranslation("wait_ai_profeature_message", WaitEstimates.this.context), WaitEstimates.this.context);
						waitEstimateMethod = "0";
						rollingAverageButton.setChecked(true);
						if(estimateMethodLayout != null)
						{
							estimateMethodLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				else if(checkedId == ResourceIds.historical_button)
				{
					historicalLayout.setVisibility(View.VISIBLE);
					waitEstimateMethod = "2";
					if(estimateMethodLayout != null)
					{
						estimateMethodLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		RadioGroup dayAvgRadio = (RadioGroup)findViewById(ResourceIds.avg_time_period_group);
		final RadioButton todayButton = (RadioButton)findViewById(ResourceIds.current_day_button);
		final RadioButton hoursButton = (RadioButton)findViewById(ResourceIds.past_hours_button);
		avgTimePeriodButton = (Button)findViewById(ResourceIds.avg_time_period_custom_button);
		// The default "0" means the current day; any stored value other than "0" or "1" leaves
		// both period buttons unchecked.
		avgTimePeriod = prefs.getString("waitlist_avg_time_period", "0");
		if(avgTimePeriod.equalsIgnoreCase("0"))
		{
			if(todayButton != null)
			{
				todayButton.setChecked(true);
				avgTimePeriodButton.setVisibility(View.GONE);
			}
		}
		else if(avgTimePeriod.equalsIgnoreCase("1"))
		{
			if(hoursButton != null)
			{
				hoursButton.setChecked(true);
				avgTimePeriodButton.setVisibility(View.VISIBLE);
			}
		}
		if(dayAvgRadio != null)
		{
			dayAvgRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					if(checkedId == ResourceIds.current_day_button)
					{
						avgTimePeriod = "0";
						if(avgTimePeriodButton != null)
						{
							avgTimePeriodButton.setVisibility(View.GONE);
						}
					}
					else if(checkedId == ResourceIds.past_hours_button)
					{
						avgTimePeriod = "1";
						if(avgTimePeriodButton != null)
						{
							avgTimePeriodButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
		if(avgTimePeriodButton != null)
		{
			// The custom window defaults to 24 hours. Only values above 1 take the plural unit, so
			// 24 shows with the "app_hrs" translation and 1 shows with "app_hr".
			int customTime = prefs.getInt("waitlist_avg_time_period_custom", 24);
			String str = String.valueOf(customTime);
			if(customTime > 1)
				str = str + " " + NoshUtils.getTranslation("app_hrs", context);
			else
				str = str + " " + NoshUtils.getTranslation("app_hr", context);
			avgTimePeriodButton.setText(str);
			avgTimePeriodButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					ArrayList<String> listItems = new ArrayList<String>();
					// Builds 24 labels in which each item's index is its hour count minus one; if
					// a translation throws, the list stops at the hours built so far.
					for(int i = 1; i <= 24; i++)
					{
						try
						{
							String str;
							if(i > 1)
							{
								str = i + " " + NoshUtils.getTranslation("app_hrs", context);
							}
							else
							{
								str = i + " " + NoshUtils.getTranslation("app_hr", context);
							}
							listItems.add(str);
						}
						catch(Exception e)
						{
							e.printStackTrace();
							break;
						}
					}
					int customTime = prefs.getInt("waitlist_avg_time_period_custom", 24);
					String str = String.valueOf(customTime);
					if(customTime > 1)
					{
						str = str + " " + NoshUtils.getTranslation("app_hrs", context);
					}
					else
					{
						str = str + " " + NoshUtils.getTranslation("app_hr", context);
					}
					// The current choice is found by rebuilding its label and matching the text,
					// so a stored value outside 1 to 24 gives index -1.
					int currIndex = listItems.indexOf(str);
					final OptionListAdapter adapter = new OptionListAdapter(context, listItems, currIndex, "");
					final ListPopup popup = ListPopup.create(context, LayoutIds.popup_list, contentWidth, "");					
					popup.listView.setAdapter(adapter);
					popup.configure(NoshUtils.getTranslation("avg_time_period", context), 300, 370, false);
					popup.show(v);
					// Releasing on dismiss covers both closing by tapping away and the dismiss
					// that follows a selection.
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
							// List positions start at zero, so position 0 stores 1 hour and
							// position 23 stores 24.
							int selectedPos = position + 1;
							String str;
							if(selectedPos > 1)
							{
								str = selectedPos + " " + NoshUtils.getTranslation("app_hrs", context);
							}
							else
							{
								str = selectedPos + " " + NoshUtils.getTranslation("app_hr", context);
							}
							avgTimePeriodButton.setText(str);
							// Saved immediately, unlike the other choices on this screen, which
							// wait for back.
							prefs.edit().putInt("waitlist_avg_time_period_custom", selectedPos).apply();
							popup.dismiss();
						}
					});
				}
			});
		}
		RelativeLayout displayGroupsLayout = (RelativeLayout)findViewById(ResourceIds.display_groups_layout);
		if(displayGroupsLayout != null)
		{
			displayGroupsLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					// Opens the display groups screen as a separate activity.
					Intent intent = new Intent(context, DisplayGroups.class);
					startActivity(intent);
				}
			});
		}
		TextView waitHistoryLabel = (TextView)findViewById(ResourceIds.historical_wait_times_title);
		TextView waitHistorySubtext = (TextView)findViewById(ResourceIds.historical_wait_times_subtext);
		RadioGroup historicalWaitGroup = (RadioGroup)findViewById(ResourceIds.historical_wait_times_group);
		RadioButton option4Week = (RadioButton)findViewById(ResourceIds.option_4_week_button);
		RadioButton optionLastWeek = (RadioButton)findViewById(ResourceIds.option_last_week_button);
		if(isPro)
		{
			// Defaults to "4_week"; any other stored string checks the last week option.
			historicalWaitTimes = prefs.getString("historical_wait_times", "4_week");
			if(historicalWaitTimes.equalsIgnoreCase("4_week"))
			{
				option4Week.setChecked(true);
			}
			else
			{
				optionLastWeek.setChecked(true);
			}
			historicalWaitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup arg0, int checkedId)
				{
					// Any checked id other than the four week button counts as "last_week".
					if(checkedId == ResourceIds.option_4_week_button)
					{
						historicalWaitTimes = "4_week";
					}
					else
					{
						historicalWaitTimes = "last_week";
					}
				}
			});
		}
		else
		{
			// Non-pro users see the historical range options disabled and greyed out, and no
			// listener is attached to them.
			option4Week.setEnabled(false);
			optionLastWeek.setEnabled(false);
			
			waitHistoryLabel.setTextColor(Color.parseColor("#aaaaaa"));
			waitHistorySubtext.setTextColor(Color.parseColor("#aaaaaa"));
			
			option4Week.setBackgroundResource(DrawableIds.radio_disabled_first);
			option4Week.setTextColor(Color.parseColor("#aaaaaa"));
			
			optionLastWeek.setBackgroundResource(DrawableIds.radio_disabled_last);
			optionLastWeek.setTextColor(Color.parseColor("#aaaaaa"));
		}
		// Translated text is applied last, after every view has been looked up and configured.
		initLabels();
	}
}
