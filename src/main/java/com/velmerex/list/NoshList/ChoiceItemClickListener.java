/*
 * Reacts to a tap on one choice in a popup list. It marks that row as the only checked one, then
 * copies the chosen string to the detail screen's label and to the party's table. It also sets the
 * screen's partyModified and quotedChanged flags.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.resources.ResourceIds;
import app.resources.StringIds;

import app.waitlist2.ListPopup;

import java.util.ArrayList;

class ChoiceItemClickListener implements AdapterView.OnItemClickListener
{
	final PartyDetailsFinal detail;
	final ListPopup popup;
	final ArrayList list;

	ChoiceItemClickListener(PartyDetailsFinal detail, ListPopup popup, ArrayList list)
	{
		this.detail = detail;
		this.popup = popup;
		this.list = list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only the rows the ListView has currently laid out are its children, so this clears the
		// check icon on the visible rows before the tapped row's icon is shown.
		for (int i = 0; i < popup.listView.getChildCount(); i++)
		{
			View v = popup.listView.getChildAt(i);
			ImageView img = (ImageView)v.findViewById(ResourceIds.check_icon);
			img.setVisibility(View.INVISIBLE);
		}

		ImageView img = (ImageView)view.findViewById(ResourceIds.check_icon);
		img.setVisibility(View.VISIBLE);
		detail.partyModified = true;

		String chosen = (String)list.get(position);
		
		// An empty entry shows the localized no_table text on the label, but the party below still
		// stores the empty string as its table.
		if (chosen.equalsIgnoreCase(""))
		{
			detail.resourcesText.setText(detail.getResources().getString(StringIds.no_table));
		}
		else
			detail.resourcesText.setText(chosen);

		detail.party.setTable(chosen);
		detail.quotedChanged = true;
	}
}
