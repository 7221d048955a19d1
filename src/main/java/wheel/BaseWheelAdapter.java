package wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmerex.list.NoshList.R;

/**
 * Gives a WheelView its rows: one view per index, with the text of getItemText in the item
 * layout's text view. Item layout 0 is the plain text row, styled by configureTextView.
 */
public abstract class BaseWheelAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int textSize = 24;

    protected BaseWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(itemResourceId == 0 ? R.layout.wheel_text_item : itemResourceId, parent, false);
        }
        TextView text = itemTextResourceId == 0 && view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(itemTextResourceId);
        if (text != null) {
            CharSequence value = getItemText(index);
            text.setText(value == null ? "" : value);
            if (itemResourceId == 0) {
                configureTextView(text);
            }
        }
        return view;
    }

    /** Styles the plain text row. */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF212121);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /** Text size in sp of the plain text row. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }
}
