/*
 * Opens the premium web page from the upgrade dialog that AddReservationClick builds, or shows a
 * message with the address when no activity can take the view intent.
 */
package com.velmerex.list.NoshList;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velmerex.list.NoshList.util.NoshUtils;

class UpgradeLinkClick implements View.OnClickListener {

    final AddReservationClick outer;
    final Dialog dialog;

    UpgradeLinkClick(AddReservationClick clickListener, Dialog dialog1) {
        outer = clickListener;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {

        try{
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse( "https://www.queueapp.example/premium" )
            );
            outer.list.startActivity(intent);
        } catch (Exception e){
            NoshUtils.showMessage("Please go to " + "https://www.queueapp.example/premium", outer.list );
        }
        // This dismiss runs after either outcome, so the dialog closes even when only the message
        // was shown.
        dialog.dismiss();
    }
}
