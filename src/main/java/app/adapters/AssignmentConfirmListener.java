/*
 * Applies the table picked on the assignment wheel to the party, saves the party through the
 * adapter, sends the data-received broadcast and closes the popup.
 */
package app.adapters;

import android.view.View;

import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.util.NoshUtils;
import com.velmerex.list.NoshList.wheelpicker.WheelView;

class AssignmentConfirmListener implements View.OnClickListener {
    final AssignmentClickListener assignmentClickListener;
    final String[] options;
    final WheelView wheelView;
    final boolean tableNumberMandatory;
    final String defaultOption;
    final String selectedOption;
    final ListPopup popup;

    AssignmentConfirmListener(AssignmentClickListener listener, String[] options, WheelView wheelView,
            boolean mandatory, String defaultOption, String selectedOption, ListPopup popup) {
        assignmentClickListener = listener;
        this.options = options;
        this.wheelView = wheelView;
        tableNumberMandatory = mandatory;
        this.defaultOption = defaultOption;
        this.selectedOption = selectedOption;
        this.popup = popup;
    }

    public void onClick(View view) {
        // String.valueOf turns a null option slot into the text "null" rather than throwing.
        String selectedItem = String.valueOf(options[wheelView.getCurrentItem()]);

        // Picking the no-selection entry stores an empty table; for example, index 0 of [no
        // selection, "4", "7"] gives "".
        if (!tableNumberMandatory && selectedItem.equals(defaultOption)) {
            selectedItem = "";
        }

        // The else branch is reached only when the choice is empty and differs from the table
        // shown on opening, and it clears the table.
        if (selectedOption == null || selectedOption.equals(selectedItem) || selectedItem.length() != 0) {
            assignmentClickListener.party.setTable(selectedItem);
        } else {
            assignmentClickListener.party.setTable("");
        }

        assignmentClickListener.adapter.updateWaitingParty(assignmentClickListener.party);
        NoshUtils.sendDataReceivedBroadcast(assignmentClickListener.adapter.context);
        popup.dismiss();
    }
}
