/*
 * Handles the confirm tap on the ETA picker popup. It reads the picked time and checks it against
 * the opening hours. An open slot is applied directly as a re-add or an edit, depending on mode.
 * Otherwise a yes/no alert is shown, and yes hands off to ConfirmOutsideHoursListener, which
 * applies the same two branches.
 */
package com.velmerex.list.NoshList;

import android.app.AlertDialog;
import android.view.View;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

import java.util.Date;

class ReservationClickListener implements View.OnClickListener
{
	final PartyDetailNew partyDetail;
	final String[] hours;
	final WheelView wheel;
	final ListPopup dialog;
	final String[] minuteOptions;
	final String[] periodOptions;
	final String mode;
	
	ReservationClickListener(PartyDetailNew partyDetail, String[] hours, WheelView wheel, ListPopup dialog, String[] minuteOptions, String[] periodOptions, String mode)
	{
		this.partyDetail = partyDetail;
		this.hours = hours;
		this.wheel = wheel;
		this.dialog = dialog;
		this.minuteOptions = minuteOptions;
		this.periodOptions = periodOptions;
		this.mode = mode;
	}

	@Override
	public void onClick(View v)
	{
		// When appContext is a ReservationPartiesList, the tap does nothing and the popup stays
		// open.
		if (!(partyDetail.appContext instanceof ReservationPartiesList))
		{
			// throws if the selected hour is not a number
			Integer.valueOf(hours[wheel.getCurrentItem()]).intValue();
			Date prevTime = partyDetail.readEtaFromPickers(dialog, hours, minuteOptions, periodOptions);
			// The time is checked with the "slot" kind. A closed slot only raises the alert;
			// nothing on the party changes until the user answers yes.
			boolean openAt = partyDetail.isOpenAt(prevTime, "slot");
			
			if (!openAt)
			{
				new AlertDialog.Builder(partyDetail)
			    .setTitle(NoshUtils.getTranslation("auto_adding_reservation", partyDetail))
			    .setMessage(NoshUtils.getTranslation("outside_business_hours", partyDetail))
			    .setPositiveButton(NoshUtils.getTranslation("toggle_yes", partyDetail), new ConfirmOutsideHoursListener(ReservationClickListener.this))
			    .setNegativeButton(NoshUtils.getTranslation("toggle_no", partyDetail), null).show();
			}
			else
			{
				// The pickers are read again here and give the same time as above, because the
				// popup is still open.
				Date prevTime2 = partyDetail.readEtaFromPickers(dialog, hours, minuteOptions, periodOptions);
				
				if (mode.equalsIgnoreCase("re_add"))
				{
					// set the new ETA time on the party object in the activity
					partyDetail.dirty = true;
					partyDetail.reAddLayout.setVisibility(View.GONE);
					partyDetail.party.setEstimatedArrivalTime(prevTime2);
					partyDetail.party.setStatus("waiting");
					partyDetail.etaTextView.setText(NoshUtils.formatFullDate(prevTime2, partyDetail));

					Date now = new Date();
					partyDetail.party.setModifiedDate(now);
					partyDetail.party.setRemovedDate(null);

					// The party's status, times and removed date are all set before reAddParty
					// runs on it.
					partyDetail.reAddParty();
					
					dialog.dismiss();
				}
				else
				{
					// change the characteristics of this party
					partyDetail.dirty = true;
					partyDetail.etaTextView.setText(NoshUtils.formatFullDate(partyDetail.party.getEstimatedArrivalTime(), partyDetail));
					partyDetail.partyChanged = true;
					partyDetail.party.setEstimatedArrivalTime(prevTime2);
					partyDetail.etaTextView.setText(NoshUtils.formatFullDate(prevTime2, partyDetail));
					
					partyDetail.refreshFields();
	                // The broadcast goes through appContext, after the fields have been refreshed
	                // from the new time.
	                NoshUtils.sendDataReceivedBroadcast(partyDetail.appContext);
					dialog.dismiss();
				}				
			}
		}
	}
}
