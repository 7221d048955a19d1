/*
 * Closes the dialog the kiosk screen currently holds, reached through the opener.
 */
package com.velmerex.list.NoshList.kiosk;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
    final KioskFormOpener opener;
    DismissClickListener(KioskFormOpener opener)
    {
        this.opener = opener;
    }
    @Override
    public void onClick(View v) {
        opener.kioskMode.dialog.dismiss();
    }
}
