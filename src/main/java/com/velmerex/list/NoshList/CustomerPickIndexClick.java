/*
 * Works like CustomerPickClick's chooser but carries a party index. With several parties,
 * CustomerPickIndexItemClickListener passes the picked entry, the tapped row view and the index to
 * refreshPartyView. With one party, refreshPartyView gets the clicked view directly; with none,
 * nothing happens.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.resources.LayoutIds;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

class CustomerPickIndexClick implements View.OnClickListener {

    final ReservationPartiesList list;
    final ArrayList parties;
    /**
     * This value is fixed at construction and is passed unchanged to refreshPartyView, whichever
     * entry the user picks.
     */
    final int index;

    CustomerPickIndexClick(ReservationPartiesList partiesList, ArrayList partiesByPhone, int partyIndex) {
        list = partiesList;
        parties = partiesByPhone;
        index = partyIndex;
    }

    @Override
    public void onClick(View v) {
        if(parties.size()>1){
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
            popup.setOnDismissListener(new CustomerPickIndexDismissListener(this, popup));
            popup.listView.setOnItemClickListener(new CustomerPickIndexItemClickListener(this, popup));
        } else if(parties.size()==1){
            // Here the view handed on is the clicked button, whereas the popup path hands on the
            // tapped row's view.
            list.refreshPartyView(v, ((WaitlistEntry) parties.get(0)), index);
        }
    }
}
