/*
 * Binds business-hours range strings to list rows, each showing a 12-hour time span, an optional
 * note and edit/delete actions. getView parses each string and formats both times through
 * formatTime. It styles the row by comparing its index with selectedPosition, which onEditClicked
 * and setSelectedPosition change. Edit and confirmed-delete actions go to the hosting context,
 * which must be a BusinessHoursDetails, or the cast throws ClassCastException; the adapter itself
 * never changes the list.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerex.list.NoshList.settings.BusinessHoursDetails;
import com.velmerex.list.NoshList.util.NoshUtils;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;

public class BusinessHoursAdapter extends BaseAdapter {

    /**
     * Raw range strings, read by position in getView and never modified here.
     */
    private ArrayList items;
    /**
     * Index of the row being edited: that row is drawn grey and its delete action is disabled.
     */
    private int selectedPosition;
    private Context context;

    public BusinessHoursAdapter(Context context, ArrayList items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        private TextView rangeText;
        private TextView noteText;
        private TextView editText;
        private TextView deleteText;
    }

    /**
     * Converts a 24-hour "H:mm" string to 12-hour text with a lowercase suffix. The hour is not
     * zero-padded but the minute is, so "09:45" becomes "9:45 am".
     */
    private String formatTime(String time) {

        String[] parts = time.split(":");
        // Both parts must be numeric or Integer.valueOf throws NumberFormatException, and a string
        // without a colon fails at parts[1].
        int hour = Integer.valueOf(parts[0]);
        int minute = Integer.valueOf(parts[1]);
        String suffix = "pm";
        // Hours 13–23 lose 12 and keep "pm" ("13:05" → "1:05 pm"). Hour 0 becomes 12 "am" ("00:30"
        // → "12:30 am"). Noon stays "12 pm", and hours 1–11 take "am".
        if (hour > 12) {
            hour = hour - 12;

        } else if (hour == 0) {
            hour = hour + 12;
            suffix = "am";

        } else if (hour != 12) {
            suffix = "am";
        }

        String displayText = String.valueOf(hour) + ":";
        // Minutes below ten get a leading zero, so minute 5 prints as "05".
        if (minute < 10) {
            displayText += "0" + String.valueOf(minute) + " ";

        } else {
            displayText += String.valueOf(minute) + " ";

        }

        displayText += suffix;
        return displayText;

    }

    public View getView(int i, View view, ViewGroup viewgroup) {

        BusinessHoursAdapter.ViewHolder holder;
        // A new row view is inflated and its TextViews looked up once, then cached in the tag so
        // recycled views skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.business_hours_item, viewgroup, false);
            holder = new BusinessHoursAdapter.ViewHolder();
            holder.rangeText = (TextView) view.findViewById(ResourceIds.range_text);
            holder.noteText = (TextView) view.findViewById(ResourceIds.note_text);
            holder.editText = (TextView) view.findViewById(ResourceIds.edit_text);
            holder.deleteText = (TextView) view.findViewById(ResourceIds.delete_text);
            view.setTag(holder);

        } else {
            holder = (BusinessHoursAdapter.ViewHolder) view.getTag();
        }

        // Each item is "start-end-note", the note part holding fields separated by "@#@#@"
        String range = (String) this.items.get(i);
        // The limit of 3 keeps any later dashes inside the note part. The string must contain at
        // least two dashes, or rangeParts[2] throws ArrayIndexOutOfBoundsException.
        String[] rangeParts = range.split("-", 3);

        String displayText = formatTime(rangeParts[0]) + " - " + formatTime(rangeParts[1]);
        holder.rangeText.setText(displayText);

        if (rangeParts[2].isEmpty()) {
            holder.noteText.setText("");

        } else {

            // A note made only of separators counts as empty, just like a missing one.
            if (rangeParts[2].replace("@#@#@", "").isEmpty()) {
                holder.noteText.setText("");

            } else {
                // Only the second field is shown: "a@#@#@Closed early" displays "Closed early". A
                // note with a single field, such as "abc@#@#@" after trailing empties are dropped,
                // shows nothing.
                String[] noteParts = rangeParts[2].split("@#@#@");

                if (noteParts.length < 2) {
                    holder.noteText.setText("");

                } else {

                    holder.noteText.setText(noteParts[1]);
                }
            }
        }

        // Listeners are rebuilt on every bind so a recycled view acts on its current position, not
        // the one it was first created for.
        holder.editText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                onEditClicked(i, holder, view);

            }

        });
        if (selectedPosition != i) {
            holder.deleteText.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    showDeleteDialog(i, view);
                }
            });
        } else {
            // The listener must be cleared explicitly, because a recycled view may still carry a
            // delete listener from another position.
            holder.deleteText.setOnClickListener(null);
        }

        // The selected row is greyed. Other rows use dark text with accent-coloured action links,
        // and every colour is reset on each bind because views are reused.
        if (selectedPosition == i) {
            holder.rangeText.setTextColor(Color.parseColor("#cccccc"));
            holder.editText.setTextColor(Color.parseColor("#cccccc"));
            holder.deleteText.setTextColor(Color.parseColor("#cccccc"));
            holder.noteText.setTextColor(Color.parseColor("#cccccc"));

        } else {
            holder.rangeText.setTextColor(Color.parseColor("#4E586D"));
            holder.editText.setTextColor(Color.parseColor("#31B6B5"));
            holder.deleteText.setTextColor(Color.parseColor("#31B6B5"));
            holder.noteText.setTextColor(Color.parseColor("#4E586D"));
        }

        holder.editText.setText(NoshUtils.getTranslation("layout_edit", context));
        return view;
    }

    private void onEditClicked(int position, ViewHolder holder, View view) {

        // Stores the selection and greys this row at once without a redraw. The call to editRange
        // then happens through the BusinessHoursDetails cast.
        selectedPosition = (position);
        holder.rangeText.setTextColor(Color.parseColor("#cccccc"));
        holder.editText.setTextColor(Color.parseColor("#cccccc"));
        holder.deleteText.setTextColor(Color.parseColor("#cccccc"));
        holder.noteText.setTextColor(Color.parseColor("#cccccc"));
        ((BusinessHoursDetails) context).editRange(position);
    }

    /**
     * Only the position is used; the dialog and button arguments just match the click-listener
     * signature.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int whichButton) {
        ((BusinessHoursDetails) context).deleteRange(position);
    }

    private void showDeleteDialog(int position, View view) {

        // The translated delete template has its "[label]" placeholder replaced by the translated
        // range label.
        String message = NoshUtils.getTranslation("default_delete", context).replace("[label]", NoshUtils.getTranslation("label_range", context));

        // The negative button has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle(NoshUtils.getTranslation("business_hours", context))
                .setMessage(message)
                .setPositiveButton(NoshUtils.getTranslation("toggle_yes", context), (dialog, whichButton) ->
                        onDeleteConfirmed(position, dialog, whichButton))
                .setNegativeButton(NoshUtils.getTranslation("toggle_no", context), null);

        alert.show();
    }

    public void setSelectedPosition(int position) {
        // Takes effect on the next getView pass; it does not redraw any row itself.
        this.selectedPosition = position;
    }

}
