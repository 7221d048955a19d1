/*
 * Handles a row tap in CustomerPickClick's popup. The position indexes the same parties list the
 * adapter wraps, that entry goes to selectCustomer, and the dismiss then triggers the release in
 * CustomerPickDismissListener.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

class CustomerPickItemClickListener implements AdapterView.OnItemClickListener {

    final CustomerPickClick outer;
    final ListPopup popup;

    CustomerPickItemClickListener(CustomerPickClick customerPickClick, ListPopup listPopup) {
        outer = customerPickClick;
        popup = listPopup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        outer.list.selectCustomer(((WaitlistEntry) outer.parties.get(position)));
        popup.dismiss();
    }
}
