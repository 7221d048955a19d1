package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

class CustomerPickIndexItemClickListener implements AdapterView.OnItemClickListener {

    final CustomerPickIndexClick outer;
    final ListPopup popup;

    CustomerPickIndexItemClickListener(CustomerPickIndexClick customerPickIndexClick, ListPopup listPopup) {
        outer = customerPickIndexClick;
        popup = listPopup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position matches the index into parties because the popup's adapter wraps that same
        // list. The popup is dismissed only after the party's time picker has opened.
        outer.list.refreshPartyView(view, ((WaitlistEntry) outer.parties.get(position)), outer.index);
        popup.dismiss();
    }
}
