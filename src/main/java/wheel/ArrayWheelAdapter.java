package wheel;

import android.content.Context;

/**
 * A wheel adapter over an array, each row showing its item's toString().
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, 0, 0);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
