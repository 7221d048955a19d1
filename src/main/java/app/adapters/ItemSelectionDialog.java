package app.adapters;

import android.content.Context;

import java.util.List;

/**
 * The list-mode counterpart of the tables grid: the same resource rows as ScheduleAdapter, where
 * a tap toggles a row and a long press starts a multi-selection with it.
 */
public class ItemSelectionDialog extends ScheduleAdapter {

    public interface ItemSelectionListener {
        void onItemToggled(int position);
    }

    public interface ItemActionListener {
        void onItemSelected(int position);
    }

    public ItemSelectionDialog(Context context, List items, ItemSelectionListener selectionListener, ItemActionListener actionListener) {
        super(context, items, selectionListener::onItemToggled, (position, view) -> actionListener.onItemSelected(position));
    }

    /** Rebinds one row, e.g. after its selection changed; -1 (no row) is ignored. */
    public void refreshItem(int position) {
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }
}
