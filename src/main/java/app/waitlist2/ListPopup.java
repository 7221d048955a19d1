package app.waitlist2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmerex.list.NoshList.R;

/**
 * A popup anchored to a view. The given layout (the default list layout when it is 0) sits in a
 * frame with an optional header title and an arrow that points at the anchor. Callers fill
 * listView and look up their own views in contentView. The popup shown last is the active one,
 * told of configuration changes so it can lay itself out again.
 */
public class ListPopup implements ConfigListener {
    private static ListPopup activePopup;
    /** The popup that was active when another one opened over it. */
    public static ConfigListener secondaryConfigListener;

    /** The first ListView in the content, or null when the layout has none. */
    public ListView listView;
    /** The inflated layout. */
    public View contentView;

    private final Context context;
    private final PopupWindow window;
    private final TextView headerTitle;
    private final View arrowUp;
    private final View arrowDown;
    private final String arrowMode;
    private final int contentWidth;
    private int width;
    private int height;
    private View anchor;
    private int xOffset;
    private boolean centred = true;

    private ListPopup(Context context, int layoutRes, int contentWidth, String arrowMode) {
        this.context = context;
        this.contentWidth = contentWidth;
        this.arrowMode = arrowMode == null ? "" : arrowMode;
        LayoutInflater inflater = LayoutInflater.from(context);
        View frame = inflater.inflate(R.layout.list_popup_frame, null);
        headerTitle = frame.findViewById(R.id.popup_header_title);
        arrowUp = frame.findViewById(R.id.popup_arrow_up);
        arrowDown = frame.findViewById(R.id.popup_arrow_down);
        FrameLayout holder = frame.findViewById(R.id.popup_content);
        contentView = inflater.inflate(layoutRes == 0 ? R.layout.list_popup_default : layoutRes, holder, false);
        holder.addView(contentView);
        listView = findList(contentView);
        boolean below = !pointsDown();
        arrowUp.setVisibility(below && hasArrow() ? View.VISIBLE : View.GONE);
        arrowDown.setVisibility(!below && hasArrow() ? View.VISIBLE : View.GONE);
        window = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    /**
     * layoutRes 0 takes the default list layout. contentWidth (pixels, 0 for none) caps the
     * popup's width. arrowMode: "" arrow up (popup below the anchor), "down_arrow" or
     * "arrow_down" arrow down (popup above it), "hide_arrow" none, "split_arrow" arrow up.
     */
    public static ListPopup create(Context context, int layoutRes, int contentWidth, String arrowMode) {
        return new ListPopup(context, layoutRes, contentWidth, arrowMode);
    }

    public static ConfigListener getActiveConfigListener() {
        return activePopup;
    }

    /** Width and height in dp, 0 meaning wrap; a non-empty title shows in the header. */
    public void configure(String title, int width, int height, boolean multiSelect) {
        this.width = dp(width);
        this.height = dp(height);
        if (contentWidth > 0 && (this.width == 0 || this.width > contentWidth)) {
            this.width = contentWidth;
        }
        headerTitle.setText(title);
        headerTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        if (listView != null) {
            listView.setChoiceMode(multiSelect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        }
    }

    /** Shows the popup centred on the anchor, below it or, with a down arrow, above it. */
    public void show(View anchor) {
        centred = true;
        open(anchor);
    }

    /** Shows the popup xOffset pixels right of the anchor's left edge. */
    public void show(View anchor, int xOffset) {
        centred = false;
        this.xOffset = xOffset;
        open(anchor);
    }

    private void open(View anchor) {
        this.anchor = anchor;
        if (activePopup != null && activePopup != this && activePopup.isShowing()) {
            secondaryConfigListener = activePopup;
        }
        activePopup = this;
        int[] size = measure();
        window.setWidth(size[0]);
        window.setHeight(size[1]);
        window.showAsDropDown(anchor, offsetX(size[0]), offsetY(size[1]), Gravity.TOP | Gravity.START);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    /** Frees the popup once it has closed: it is no longer told of configuration changes. */
    public void release() {
        if (activePopup == this) {
            activePopup = secondaryConfigListener instanceof ListPopup ? (ListPopup) secondaryConfigListener : null;
            secondaryConfigListener = null;
        } else if (secondaryConfigListener == this) {
            secondaryConfigListener = null;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /** Lays the open popup out again against its anchor, for the new screen size. */
    @Override
    public void onConfigurationChanged() {
        if (window.isShowing() && anchor != null) {
            int[] size = measure();
            window.update(anchor, offsetX(size[0]), offsetY(size[1]), size[0], size[1]);
        }
    }

    private int[] measure() {
        View frame = window.getContentView();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        frame.measure(widthSpec, heightSpec);
        return new int[] {width > 0 ? width : frame.getMeasuredWidth(), height > 0 ? height : frame.getMeasuredHeight()};
    }

    private int offsetX(int popupWidth) {
        return centred ? (anchor.getWidth() - popupWidth) / 2 : xOffset;
    }

    private int offsetY(int popupHeight) {
        return pointsDown() ? -(anchor.getHeight() + popupHeight) : 0;
    }

    private boolean pointsDown() {
        return arrowMode.equals("down_arrow") || arrowMode.equals("arrow_down");
    }

    private boolean hasArrow() {
        return !arrowMode.equals("hide_arrow");
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
