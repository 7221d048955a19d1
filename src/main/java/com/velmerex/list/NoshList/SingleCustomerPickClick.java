/*
 * Offers the same phone-number customer chooser as CustomerPickClick but wires its own listeners.
 * Several parties open the popup, where SingleCustomerPickItemClickListener passes the picked
 * entry to selectCustomer and SingleCustomerPickDismissListener releases the popup.
 */
package com.velmerex.list.NoshList;

import android.view.View;

import app.resources.LayoutIds;

import app.waitlist.WaitlistEntry;

import app.waitlist2.ListPopup;
import app.waitlist2.WaitlistAdapter;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;

class SingleCustomerPickClick implements View.OnClickListener {

    final ReservationPartiesList list;
    final ArrayList parties;

    SingleCustomerPickClick(ReservationPartiesList partiesList, ArrayList partiesByPhone) {
        list = partiesList;
        parties = partiesByPhone;
    }

    @Override
    public void onClick(View v) {
        // A single match skips the popup, and an empty list leaves the click with no effect.
        if(parties.size()>1){
            WaitlistAdapter waitlistAdapter = new WaitlistAdapter(
                    list.appContext,
                    parties,
                    (-200)
            );
            ListPopup popup = ListPopup.create(list.appContext, LayoutIds.popupList, 0, "");
            // The adapter wraps this same list, so a row position picks the matching entry in the
            // item listener.
            popup.listView.setAdapter(waitlistAdapter);
            String popupTitle = NoshUtils.getTranslation("select_customer", list.appContext);
            popup.configure(popupTitle, 500, 0, false);
            popup.show(v);
            popup.setOnDismissListener(new SingleCustomerPickDismissListener(this, popup));
            popup.listView.setOnItemClickListener(new SingleCustomerPickItemClickListener(this, popup));
        } else if(parties.size()==1){
            list.selectCustomer(((WaitlistEntry) parties.get(0)));
        }
    }
}
