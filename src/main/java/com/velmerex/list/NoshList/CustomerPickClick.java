/*
 * Lets the user choose among the parties found for a phone number. Several matches open a titled
 * popup list; exactly one is passed straight to selectCustomer; an empty list does nothing. A row
 * pick goes through CustomerPickItemClickListener, and CustomerPickDismissListener releases the
 * popup afterwards.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.resources.LayoutIds;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

class CustomerPickClick implements View.OnClickListener {

    final ReservationPartiesList list;
    final ArrayList parties;

    CustomerPickClick(ReservationPartiesList partiesList, ArrayList partiesByPhone) {
        list = partiesList;
        parties = partiesByPhone;
    }

    @Override
    public void onClick(View v) {
        if(parties.size()>1){
            // The adapter wraps this same list, so a tapped row's position indexes parties
            // directly in the item listener.
            WaitlistAdapter waitlistAdapter = new WaitlistAdapter(
                    list.appContext,
                    parties,
                    (-200)
            );
            ListPopup popup = ListPopup.create(list.appContext, LayoutIds.popupList, 0, "");
            popup.listView.setAdapter(waitlistAdapter);
            String popupTitle = NoshUtils.getTranslation("select_customer", list.appContext);
            popup.configure(popupTitle, 500, 0, false);
            popup.show(v);
            popup.setOnDismissListener(new CustomerPickDismissListener(this, popup));
            popup.listView.setOnItemClickListener(new CustomerPickItemClickListener(this, popup));
        } else if(parties.size()==1){
            list.selectCustomer(((WaitlistEntry) parties.get(0)));
        }
    }
}
