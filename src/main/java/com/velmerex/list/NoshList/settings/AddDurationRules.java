/*
 * An activity that creates or edits a duration rule: a name plus rows that map a party-size range
 * to a duration in minutes. onCreate reads an optional "rule_id" extra, and initViews fills the
 * list either with three default rows or with rows loaded from DurationRuleStore. On save,
 * onSaveClick reads each row back from the list by view tag and checks for empty fields and the
 * 355-minute limit. It then fills startSizes and endSizes for validateRanges. When every check
 * passes, buildRuleJson writes the rule to the local store and returns the JSON that is queued as
 * a POST.
 */
package com.velmerex.list.NoshList.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.adapters.DurationRulesAdapter;

import app.waitlist.NoshListDatabaseHelper;
import app.waitlist.CustomerContact;
import app.waitlist.DurationRuleStore;
import app.waitlist.NameValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddDurationRules extends Activity
{
	private EditText nameField;
	private Context context;
	private ListView ruleList;
	private ArrayList ruleItems;
	private DurationRulesAdapter adapter;
	private SharedPreferences prefs;
	private DurationRuleStore database;
	/**
	 * Empty means a new rule is being created; a non-empty value means an existing rule is being
	 * edited.
	 */
	private String ruleId;
	/**
	 * The stored rule key from getDurationRule, parsed as a long when editing so the groups are
	 * re-inserted under it.
	 */
	private String storedId;
	/**
	 * Upper bound of the row indexes used in view tags; every loop probes tags 0 to rangeCount-1.
	 */
	private int rangeCount;
	/**
	 * Parallel string lists, filled by onSaveClick with the rows that passed the field checks and
	 * then read by validateRanges.
	 */
	private ArrayList startSizes;
	private ArrayList endSizes;

	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		// quote wraps the text in double quotes and escapes it, so a"b becomes "a\"b". The
		// substring strips those outer quotes because the caller adds its own.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Writes the rule to the store before building the JSON. When editing, the old groups are
	 * deleted and the current rows are inserted again, so the groups are replaced rather than
	 * added to.
	 */
	private String buildRuleJson() {
		long ruleStoreId;
		String durationRule = nameField.getText().toString();
		if (ruleId.isEmpty()) {
			ruleStoreId = database.insertDurationRule(false, -1, durationRule);
		} else {
			database.renameDurationRule(ruleId, durationRule);
			ruleStoreId = Long.parseLong(storedId);
			database.deleteDurationRuleGroups(storedId);
		}
		StringBuilder json = new StringBuilder();
		json.append("{\n");
		json.append("\"name\":");
		json.append("\"");
		json.append(escapeJson(durationRule));
		json.append("\"");
		json.append(",");
		// The rule id appears in the JSON only when editing.
		if (!ruleId.isEmpty()) {
			json.append("\"ruleId\":");
			json.append("\"");
			json.append(ruleId);
			json.append("\"");
			json.append(",");
		}
		json.append("\"ruleGroups\":");
		json.append("[");
		boolean firstRange = true;
		// Rows are found by tags indexed 0..rangeCount-1. A tag with no row (one deleted) returns
		// null and that row is skipped.
		for (int i = 0; i < rangeCount; i++) {
			EditText startRange = findRangeField("startrange_", i, ruleItems);
			if (startRange != null) {
				EditText endRange = findRangeField("endrange_", i, ruleItems);
				EditText duration = findRangeField("duration_", i, ruleItems);
				String startRangeStr = startRange.getText().toString();
				String endRangeStr = endRange.getText().toString();
				// Only digits are kept, so "30 min" becomes "30".
				String durationStr = duration.getText().toString().replaceAll("[^0-9]", "");
				// open-ended last range is stored with an upper size of 99
				if (startRangeStr.equalsIgnoreCase("7+") ||
						endRangeStr.equalsIgnoreCase("eeeeee") ||
						endRange.getVisibility() == View.INVISIBLE) {
					endRangeStr = "99";
				}
				// Removes the plus sign, so "7+" is stored as 7.
				startRangeStr = startRangeStr.replace("+","");
				// A row with any empty field is left out of both the store and the JSON.
				if (!startRangeStr.isEmpty() && !endRangeStr.isEmpty() &&
						!durationStr.isEmpty()) {
					database.insertDurationRuleGroup(ruleStoreId, -1,
							Integer.parseInt(startRangeStr),
							Integer.parseInt(endRangeStr),
							Integer.parseInt(durationStr));
					// A comma goes only before the second and later objects, e.g.
					// [{"from_size":1,"upto_size":4,"duration":30},{"from_size":5,...}].
					if (!firstRange) {
						json.append(",");
					}
					json.append("{");
					json.append("\"from_size\":");
					json.append(Integer.parseInt(startRangeStr));
					json.append(",");
					json.append("\"upto_size\":");
					json.append(Integer.parseInt(endRangeStr));
					json.append(",");
					json.append("\"duration\":");
					json.append(Integer.parseInt(durationStr));
					json.append("}");
					firstRange = false;
				}
			}
		}
		json.append("]");
		json.append("\n }");
		return json.toString();
	}

	/**
	 * The field tagged tag + row. A row scrolled out of the list has no views there, so its field
	 * comes from a row view built from items, the rows the list shows.
	 */
	private EditText findRangeField(String tag, int row, ArrayList items) {
		EditText field = (EditText) ruleList.findViewWithTag(tag + row);
		// When the row index is at or past the end of items, null is returned, and callers treat
		// that as a deleted row.
		if (field == null && row < items.size()) {
			field = (EditText) new DurationRulesAdapter(context, items).getView(row, null, ruleList).findViewWithTag(tag + row);
		}
		return field;
	}

	private void initViews() {

		storedId = "";
		if (!ruleId.isEmpty()) {
			TextView title = (TextView) findViewById(ResourceIds.title_text);
			if (title != null) {
				title.setText("Edit Rule");
			}
		}
		Button cancel = (Button) findViewById(ResourceIds.cancel_button);
		if (cancel != null) {
			cancel.setOnClickListener((View v) -> onCancel(v));
		}
		ruleList = (ListView) findViewById(ResourceIds.range_list);
		nameField = (EditText) findViewById(ResourceIds.rule_name);
		database = new DurationRuleStore(context);
		ruleItems = new ArrayList();
		// Each default row is counted in rangeCount so the save loops probe its tags.
		ruleItems.add("1-4-30"); //default ranges for a new rule
		rangeCount++;
		ruleItems.add("5-6-60");
		rangeCount++;
		ruleItems.add("7+-eeeeee-120");
		rangeCount++;
		// Editing replaces the defaults. The loaded CustomerContact carries the rule name in
		// getEmail, the key in getName, and the groups joined by "#@@#" in getCountryCode.
		if (!ruleId.isEmpty()) {
			rangeCount = 0;
			ruleItems.clear();
			CustomerContact durationRuleItem;
			durationRuleItem = database.getDurationRule(ruleId);
			nameField.setText(durationRuleItem.getEmail());
			storedId = durationRuleItem.getName();
			String groups = durationRuleItem.getCountryCode();
			String[] ruleItemTokens;
			ruleItemTokens = groups.split("#@@#");
			for(String token:ruleItemTokens) {
				// Empty tokens are skipped, so a leading, trailing or doubled separator adds no
				// row.
				if (!token.isEmpty()) {
					ruleItems.add(token);
					rangeCount++;
				}
			}
		}
		// The adapter shares ruleItems, so later edits to that list appear after
		// notifyDataSetChanged.
		adapter = new DurationRulesAdapter(context, ruleItems);
		ruleList.setAdapter(adapter);
		Button addRange = (Button) findViewById(ResourceIds.add_range_button);
		if (addRange != null) {
			addRange.setOnClickListener((View v) -> onAddRangeClick(v));
		}
		Button save = (Button) findViewById(ResourceIds.save_button);
		if (save != null) {
			save.setOnClickListener((View v) -> onSaveClick(v));
		}
	}

	private void onCancel(View view) {
		finish();
	}

	private void onAddRangeClick(View v) {
		NoshUtils.disableViewBriefly(v);
		// ruleItems is copied before it is cleared, because rows scrolled out of view are rebuilt
		// from the copy while ruleItems is being refilled.
		ArrayList shownItems = new ArrayList(ruleItems);
		ruleItems.clear();
		appendRangeSummaries(shownItems);
		// A blank row uses the same placeholder tokens that appendRangeSummaries writes for empty
		// fields.
		ruleItems.add("xxxxx-yyyyy-zzzzz");
		rangeCount++;
		adapter.notifyDataSetChanged();
	}

	private void onSaveClick(View v) {
		NoshUtils.disableViewBriefly(v);
		String name = nameField.getText().toString();
		if (name.isEmpty()) {
			NoshUtils.showMessage("Rule name should not be empty", context);
		} else {
			String error = "";
			// Clears the sizes from any earlier save attempt that failed a check.
			startSizes.clear();
			endSizes.clear();
			boolean emptyField = false;
			boolean invalidDuration = false;

			for (int i = 0; i < rangeCount; i++) {
				EditText startRange = findRangeField("startrange_", i, ruleItems);
				if (startRange != null) {
					// Once one row has an empty field, the rest are skipped; a single message
					// covers them all.
					if (!emptyField) {
						EditText endRange = findRangeField("endrange_", i, ruleItems);
						EditText duration = findRangeField("duration_", i, ruleItems);
						String startRangeStr = startRange.getText().toString();
						String endRangeStr = endRange.getText().toString();
						String durationStr = duration.getText().toString();
						// An invisible end field marks the open-ended last range and counts as 99.
						if (endRange.getVisibility() == View.INVISIBLE) {
							endRangeStr = "99";
						}
						if (startRangeStr.isEmpty() || endRangeStr.isEmpty() || durationStr.isEmpty()) {
							emptyField = true;
						}
						int value;
						// Digits only: "abc" becomes empty, which counts as an empty field.
						durationStr = durationStr.replaceAll("[^0-9]", "");
						if (!durationStr.isEmpty()) {
							value = Integer.parseInt(durationStr);
						} else {
							value= 0;
							emptyField = true;
						}
						// 355 itself is accepted; 356 and above are rejected.
						if (value > 355) {
							invalidDuration = true;
						}
						// Only rows that passed both checks reach validateRanges.
						if (!emptyField && !invalidDuration) {
							startSizes.add(startRangeStr);
							endSizes.add(endRangeStr);
						}
					}
				}
			}
			// The checks are reported in a fixed order: empty fields, then duration, then range
			// errors.
			if (emptyField) {
				NoshUtils.showMessage("All fields required", context);
			} else {
				if (invalidDuration) {
					NoshUtils.showMessage("Maximum duration 355 Minute", context);
				} else {
					error = validateRanges();
					if (!error.isEmpty()) {
						NoshUtils.showMessage(error, context);
					} else {
						String ruleData = buildRuleJson();
						List<NameValue> params = new ArrayList();
						if (ruleId.isEmpty()) {
							params.add(new NameValue("ajaxRuleAction", "addNewDurationRule"));
						} else {
							params.add(new NameValue("ajaxRuleAction", "editDurationRule"));
						}
						params.add(new NameValue("ruleData", ruleData));
						// A place id of 0 is sent when none is stored in the preferences.
						params.add(new NameValue("place_id", Long.toString(prefs.getLong("placeId", 0))));
						// The request is queued in the store rather than sent here. A broadcast
						// then announces the change before the window closes.
						database.queuePostRequest("api/add-edit-duration-rules", params);
						NoshUtils.sendBroadcastAction(context, "server_duration_updated");
						finish();
					}
				}
			}
		}
	}

	// Keeps the values typed so far; empty fields get placeholder tokens. shownItems are the rows
	// the list showed, for the rows scrolled out of it.
	private void appendRangeSummaries(ArrayList shownItems) {
		for (int i = 0; i < rangeCount; i++) {
			EditText startRange = findRangeField("startrange_", i, shownItems);
			if (startRange != null) {
				EditText endRange = findRangeField("endrange_", i, shownItems);
				EditText duration = findRangeField("duration_", i, shownItems);
				String startRangeStr = startRange.getText().toString();
				String endRangeStr = endRange.getText().toString();
				String durationStr = duration.getText().toString();
				if (startRangeStr.isEmpty()) {
					startRangeStr = "xxxxx";
				}
				if (endRangeStr.isEmpty()) {
					endRangeStr = "yyyyy";
				}
				if (durationStr.isEmpty()) {
					durationStr = "zzzzz";
				}
				// For example, start "5", an empty end and duration "60" give "5-yyyyy-60".
				String item = startRangeStr + "-" + endRangeStr + "-" + durationStr;
				ruleItems.add(item);
			}
		}
	}

	/**
	 * Returns an empty string when the ranges are valid, otherwise the first error found. Three
	 * passes run in order: overlap, then gaps, then order within a range. Group numbers are
	 * 1-based positions in startSizes.
	 */
	private String validateRanges() {
		String error = "";
		boolean sizeError = false;
		boolean minSizeError = false;
		boolean maxSizeError = false;
		int max = 0, end = 0, start = 0, i, j, errorGroup = 0;

		for(i=0;i<startSizes.size();i++) {
			if (!sizeError) {
				start = Integer.parseInt(((String) startSizes.get(i)).replaceAll("[^0-9]", ""));
				end = Integer.parseInt(((String) endSizes.get(i)).replaceAll("[^0-9]", ""));
				for(j=0;j<startSizes.size();j++) {
					if (!sizeError) {
						int s = Integer.parseInt(((String) startSizes.get(j)).replaceAll("[^0-9]", ""));
						int e = Integer.parseInt(((String) endSizes.get(j)).replaceAll("[^0-9]", ""));
						if(i != j) {
							// Two ranges overlap when either end of range i lies inside range j.
							// For 1-4 and 4-6, end 4 falls in [4,6], giving "Invalid minSize in
							// group 2".
							if ((start >= s && start <= e) || (end >= s && end <= e)) {
								sizeError = true;
								errorGroup = j+1;
							}
						}
					}
				}
			}
		}
		if(sizeError) {
			error = "Invalid minSize in group "+errorGroup;
		} else {
			// max is taken over every end size in the list.
			for (j = 0; j < endSizes.size(); j++) {
				start = Integer.parseInt(((String) endSizes.get(j)).replaceAll("[^0-9]", ""));
				if (max < start) {
					max = start;
				}
			}

			// every range except the highest must be followed by one starting right after it
			for (j = 0; j < endSizes.size()-1; j++) {
				if (!minSizeError) {
					// The next range must start at end+1. For 1-4 and 6-9, no range starts at 5,
					// so group j+2 = 2, the row that should follow, is reported.
					int s = Integer.parseInt(((String) endSizes.get(j)).replaceAll("[^0-9]", ""));
					if (s != max) {
						int result = s + 1;
						boolean found = false;
						for (int k = 0; k < startSizes.size(); k++) {
							if (!found) {
								if (result == Integer.parseInt(((String) startSizes.get(k)).replaceAll("[^0-9]", ""))) {
									found = true;
								}
							}
						}
						if (!found) {
							minSizeError = true;
							errorGroup = j+2;
						}
					}
				}
			}
			if(minSizeError) {
				error = "Invalid minSize in group "+errorGroup;
			} else {
				for(i = 0; i < startSizes.size(); i++) {
					if (!maxSizeError) {
						start = Integer.parseInt(((String) startSizes.get(i)).replaceAll("[^0-9]", ""));
						end = Integer.parseInt(((String) endSizes.get(i)).replaceAll("[^0-9]", ""));
						// Start must be below end, so 5-5 fails while an open-ended 7-99 passes.
						if (start >= end) {
							maxSizeError = true;
							errorGroup = i+1;
						}
					}
				}
				if(maxSizeError) {
					error = "Invalid maxSize in group "+errorGroup;
				}
			}
		}
		return error;
	}

	/**
	 * Removes the row from the shared list and redraws it; rangeCount is not changed here.
	 */
	public void removeRule(int pos) {
		ruleItems.remove(pos);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is centred and untitled, and does not close on an outside touch, so it
		// behaves like a dialog.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(LayoutIds.add_duration_rules);
		context = this;
		prefs = NoshListDatabaseHelper.getPreferences(this);
		// rangeCount is reset before initViews counts the rows it adds.
		rangeCount = 0;
		Intent intent = getIntent();
		ruleId = "";
		// With no "rule_id" extra, ruleId stays empty and a new rule is created.
		if(getIntent() != null && getIntent().getStringExtra("rule_id") != null) {
			ruleId = intent.getStringExtra("rule_id");
		}
		// Both lists must exist before any save, since onSaveClick clears them first.
		startSizes = new ArrayList();
		endSizes = new ArrayList();
		initViews();
	}
}
