/*
 * Handles a tap in the country popup opened from the USA layout. It stores the picked plan name on
 * the BusinessInfo instance, switches between the state label and the free-text region, and closes
 * the popup. It writes BusinessInfo's package-visible fields directly, so changes to those fields
 * must be mirrored here.
 */
package com.velmerex.list.NoshList;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.waitlist2.ListPopup;

class CountrySelectionListener implements AdapterView.OnItemClickListener {
    final BusinessInfo owner;
    /**
     * Must be the same sorted list given to the popup's adapter, because tap positions index into
     * it.
     */
    final ArrayList planItems;
    final ListPopup listPopup;

    CountrySelectionListener(BusinessInfo displayManager, ArrayList countries, ListPopup popup ) {
        this.owner = displayManager;
        this.planItems = countries;
        this.listPopup = popup;
    }

    /**
     * Hides the keyboard using the clicked label's window token, then opens the state picker
     * anchored at the clicked label.
     */
    private void dismissKeyboard( View inputView, View viewHodler ) {

        InputMethodManager inpMgr = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
        inpMgr.hideSoftInputFromWindow(viewHodler.getWindowToken(), 0);
        owner.showStatePicker(viewHodler);
    }

    @Override
    public void onItemClick(AdapterView<?> itemParent, View parentHolder, int position, long itemIndex ) {

        owner.countrySelector.setText((String) planItems.get(position));
        owner.country = (String) planItems.get(position);
        // Same rule as BusinessInfo.onCountrySelected: only USA and Canada keep the state label,
        // preset to the first entry of their list.
        if(!owner.country.equalsIgnoreCase("usa") && !owner.country.equalsIgnoreCase("canada")) {
            owner.regionField.setVisibility(View.VISIBLE);
            owner.stateLabel.setVisibility(View.GONE);
            owner.stateLabel.setText("");
            owner.regionField.setText("");
        } else {
            owner.stateLabel.setVisibility(View.VISIBLE);
            owner.regionField.setVisibility(View.GONE);
            if (owner.country.equalsIgnoreCase("USA")) {
                owner.stateLabel.setText((String) owner.usStates.get(0));
                owner.regionField.setText((String) owner.usStates.get(0));
            } else {
                owner.stateLabel.setText((String) owner.canadaProvinces.get(0));
                owner.regionField.setText((String) owner.canadaProvinces.get(0));
            }

            // A click on the label now hides the keyboard and reopens the state picker through
            // dismissKeyboard.
            owner.stateLabel.setOnClickListener(view3 -> dismissKeyboard(parentHolder, view3));
        }
        this.listPopup.dismiss();
    }
}
