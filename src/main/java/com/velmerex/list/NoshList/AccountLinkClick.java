/*
 * Opens the account web page for the stored place id from the upgrade dialog that
 * AddReservationClick builds. If no activity can take the view intent, it shows a message with the
 * address instead, and it closes the dialog in either case.
 */
package com.velmerex.list.NoshList;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velmerex.list.NoshList.util.NoshUtils;

class AccountLinkClick implements View.OnClickListener {

    final AddReservationClick outer;
    final Dialog dialog;

    AccountLinkClick(AddReservationClick clickListener, Dialog dialog1) {
        outer = clickListener;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        // When no placeId is stored, the query ends in place_id=0.
        String accountUrl = "https://www.queueapp.example/account?place_id=" + outer.list.prefs.getLong("placeId", 0);

        try{
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse( accountUrl )
            );
            outer.list.startActivity(intent);
        } catch (Exception e){
            NoshUtils.showMessage("Please go to " + accountUrl, outer.list );
        }
        dialog.dismiss();
    }
}
