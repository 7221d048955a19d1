/*
 * Handles the positive button of the outside-business-hours alert raised by
 * ReservationClickListener. It applies the time from the parent's still-open picker popup either
 * as a re-add or as an edit, depending on the parent's mode, and then closes that popup.
 */
package com.velmerex.list.NoshList;

import android.content.DialogInterface;
import android.view.View;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.Date;

class ConfirmOutsideHoursListener implements DialogInterface.OnClickListener
{
	final ReservationClickListener parent;

	ConfirmOutsideHoursListener(ReservationClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The time is read from the pickers at confirm time, so the applied time matches what the
		// pickers show when the user taps yes.
		Date prevTime = parent.partyDetail.readEtaFromPickers(parent.dialog, parent.hours, parent.minuteOptions, parent.periodOptions);
		
		if (parent.mode.equalsIgnoreCase("re_add"))
		{
			// set the new ETA time on the party object in the activity
			parent.partyDetail.dirty = true;
			// Hiding the re-add layout and setting the status to waiting, the new ETA, the
			// modified time and a cleared removed date all happen before reAddParty, which runs on
			// the updated party.
			parent.partyDetail.reAddLayout.setVisibility(View.GONE);
			parent.partyDetail.party.setEstimatedArrivalTime(prevTime);
			parent.partyDetail.party.setStatus("waiting");
			parent.partyDetail.etaTextView.setText(NoshUtils.formatFullDate(prevTime, parent.partyDetail));

			Date now = new Date();
			parent.partyDetail.party.setModifiedDate(now);
			parent.partyDetail.party.setRemovedDate(null);

			parent.partyDetail.reAddParty();
			
			// The picker popup stays open behind the alert and is only dismissed here. Answering
			// no leaves it open for another try.
			parent.dialog.dismiss();
		}
		else
		{
			// change the characteristics of this party
			parent.partyDetail.dirty = true;
			parent.partyDetail.etaTextView.setText(NoshUtils.formatFullDate(parent.partyDetail.party.getEstimatedArrivalTime(), parent.partyDetail));
			parent.partyDetail.partyChanged = true;
			parent.partyDetail.party.setEstimatedArrivalTime(prevTime);
			parent.partyDetail.etaTextView.setText(NoshUtils.formatFullDate(prevTime, parent.partyDetail));
			
			// The fields are refreshed from the updated party before the broadcast goes out.
			parent.partyDetail.refreshFields();
			NoshUtils.sendDataReceivedBroadcast(parent.partyDetail);
			parent.dialog.dismiss();		
		}
	}
}
