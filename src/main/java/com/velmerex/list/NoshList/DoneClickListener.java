/*
 * Sets the detail screen's quotedChanged flag, then dismisses the popup, so the flag is already
 * set when the popup closes.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.waitlist2.ListPopup;

class DoneClickListener implements View.OnClickListener
{
	final PartyDetailsFinal detail;
	final ListPopup dialog;

	DoneClickListener(PartyDetailsFinal detail, ListPopup dialog)
	{
		this.detail = detail;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		detail.quotedChanged = true;
		dialog.dismiss();
	}
}
