package app.waitlist2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerex.list.NoshList.AddPartyPrimary;
import com.velmerex.list.NoshList.R;
import com.velmerex.list.NoshList.settings.ManageTableNotes;

import java.util.ArrayList;

import app.waitlist.PlaceNote;
import app.waitlist.Section;

/**
 * Rows of a pick list (quick notes, table numbers, wait times, time zones, countries, states,
 * sections ...): each row shows its item's text, with a tick on the selected one. In
 * "quickNotes" mode the ticked rows are the notes chosen for the party being added.
 */
public class ItemListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList items;
    private final String mode;
    private final String selected;

    public ItemListAdapter(Context context, ArrayList items, String mode, String selected) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static String textOf(Object item) {
        if (item instanceof PlaceNote) {
            return ((PlaceNote) item).getNote();
        }
        if (item instanceof Section) {
            return ((Section) item).getName();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (context instanceof ManageTableNotes) {
            return editRow(position, parent);
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_list_adapter_row, parent, false);
        String text = textOf(items.get(position));
        ((TextView) row.findViewById(R.id.item_list_text)).setText(text);
        boolean ticked = "quickNotes".equals(mode)
                ? AddPartyPrimary.selectedNotes != null && !text.isEmpty() && AddPartyPrimary.selectedNotes.contains(text)
                : selected != null && !selected.isEmpty() && selected.equals(text);
        ((ImageView) row.findViewById(R.id.tick_image)).setVisibility(ticked ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    /**
     * ManageTableNotes edits its quick notes or table numbers in place: Done saves a changed
     * text, the blank item is the row that adds one, and the others can be deleted.
     */
    private View editRow(final int position, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_edit_row, parent, false);
        final EditText input = row.findViewById(R.id.item_edit_text);
        final String text = textOf(items.get(position));
        input.setText(text);
        input.setOnEditorActionListener((view, actionId, event) -> {
            String entered = input.getText().toString().trim();
            if (!entered.isEmpty() && !entered.equals(text)) {
                ((ManageTableNotes) context).saveEntry(position, entered);
            }
            return false;
        });
        View delete = row.findViewById(R.id.item_edit_delete);
        delete.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        delete.setOnClickListener(view -> ((ManageTableNotes) context).confirmDelete(position));
        return row;
    }
}
