/*
 * Handles a row tap in SingleCustomerPickClick's popup. The position indexes the parties list the
 * adapter wraps, that entry goes to selectCustomer, and the dismiss then lets
 * SingleCustomerPickDismissListener release the popup.
 */
package com.velmerex.list.NoshList;

import android.view.View;
import android.widget.AdapterView;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;

class SingleCustomerPickItemClickListener implements AdapterView.OnItemClickListener {

    final SingleCustomerPickClick outer;
    final ListPopup popup;

    SingleCustomerPickItemClickListener(SingleCustomerPickClick customerPickClick, ListPopup listPopup) {
        outer = customerPickClick;
        popup = listPopup;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        outer.list.selectCustomer(((WaitlistEntry) outer.parties.get(position)));
        popup.dismiss();
    }
}
