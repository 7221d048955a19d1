/*
 * Lists enabled resource statuses as tappable rows, each with a colored swatch and a check mark on
 * the row matching the "status" intent extra. Tapping a row returns RESULT_OK with that
 * ResourceStatus under "statusid" and closes the screen.
 */
package com.velmerex.list.NoshList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerex.list.NoshList.util.AppConstants;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.waitlist.ResourceStatus;
import app.waitlist.ResourceStatusStore;

import java.util.List;

public class StatusSelector extends Activity {
	private Context context;
	
	private void populateStatuses() {
		ResourceStatusStore statusStore = new ResourceStatusStore(context);
		List<ResourceStatus> statusList = statusStore.queryStatuses("ENABLED=1", "STATUSVALUE");
		LinearLayout statusesLayout = (LinearLayout) findViewById(ResourceIds.statusesLayout);
		// Rows are cleared first so a repeat call does not duplicate them.
		statusesLayout.removeAllViews();
		for (ResourceStatus resourceStatus : statusList) {
			final ResourceStatus status = resourceStatus;
			int statusValue = status.getValue();
			// A grey fill and black border apply when no ResourceStatusColor id matches. When
			// several match, the last one in enum order wins.
			String bgColor = "#e4e4e4", textColor = "#000000";
			for (AppConstants.ResourceStatusColor statusColor : AppConstants.ResourceStatusColor.values()) {
				if (statusColor.getId() == statusValue) {
					bgColor = statusColor.getBgColor();
					textColor = statusColor.getTextColor();
				}
			}
			View statusRow = View.inflate(this, LayoutIds.statusRow, null);
			View statusColorView = statusRow.findViewById(ResourceIds.statusColorView);
			GradientDrawable bgShape = new GradientDrawable();
			bgShape.setColor(Color.parseColor(bgColor));
			// The 1 px stroke uses the text color, so each status shows its own fill and border
			// pair.
			bgShape.setStroke(1, Color.parseColor(textColor));
			statusColorView.setBackground(bgShape);
			TextView statusTextView = (TextView) statusRow.findViewById(ResourceIds.statusText);
			statusTextView.setText(status.getName());
			statusTextView.setTag(status);
			final ImageView checkMarkImageView = (ImageView) statusRow.findViewById(ResourceIds.checkMark);
			// A missing "status" extra reads as 0, so the status whose value is 0 gets the check
			// mark.
			final int currentStatus = getIntent().getIntExtra("status", 0);
	        if (statusValue == currentStatus) {
	        	checkMarkImageView.setVisibility(View.VISIBLE);
	        }
	        else {
	        	checkMarkImageView.setVisibility(View.INVISIBLE);
	        }
			statusRow.setClickable(true);
			statusRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent returnIntent = new Intent();
					// The whole status object is returned, not just its value, so the caller reads
					// it back as that type.
					returnIntent.putExtra("statusid", status);
					setResult(RESULT_OK, returnIntent);
					finish();    
				}
			});
			statusesLayout.addView(statusRow);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.statusSelector);
		// The store gets the application context, while rows are inflated with the activity.
		context = getApplicationContext();
		populateStatuses();
		((TextView) findViewById(ResourceIds.headerTitle)).setText(NoshUtils.getTranslation("waitlist_header_status", this));
	}
}
