package app.waitlist2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A popover laid over a screen: the given layout, at the size set by
 * setContentSizeForViewInPopover, placed beside an anchor rectangle with a pointer towards it.
 * It covers the root it is shown in; a tap outside the content dismisses it unless it is busy.
 * Arrow directions are a bitmask: 1 up (content below the anchor), 2 down (above), 4 left (to
 * the right), 8 right (to the left); the first that fits is used.
 */
public class PartyPopupView extends RelativeLayout {
    public static final int ARROW_UP = 1;
    public static final int ARROW_DOWN = 2;
    public static final int ARROW_LEFT = 4;
    public static final int ARROW_RIGHT = 8;

    /** Told as the popover shows and goes. */
    public interface Delegate {
        void onPopoverWillShow(PartyPopupView popover);

        void onPopoverDidShow(PartyPopupView popover, int popoverId);

        void onPopoverWillDismiss(PartyPopupView popover);

        void onPopoverDidDismiss(PartyPopupView popover);
    }

    /** A delegate that fills the shown popover with its items and takes their taps. */
    public interface ItemActionCallback {
        void buildColorSwatches();

        void colorSelected(View view);
    }

    private final View content;
    private final View pointer;
    private Point contentSize;
    private Delegate delegate;
    private boolean busy;

    public PartyPopupView(Context context, int layout) {
        super(context);
        content = LayoutInflater.from(context).inflate(layout, this, false);
        content.setBackgroundColor(0xFFFFFFFF);
        content.setElevation(8);
        content.setClickable(true);
        pointer = new View(context);
        pointer.setBackgroundColor(0xFFFFFFFF);
        pointer.setRotation(45);
        pointer.setElevation(8);
        addView(pointer);
        addView(content);
    }

    /** Size of the content in pixels. */
    public void setContentSizeForViewInPopover(Point size) {
        contentSize = size;
    }

    /** A delegate that is also an ItemActionCallback builds the items once the popover shows. */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** While busy a tap outside does not dismiss the popover. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The view's frame in its window's coordinates. */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** Shows the popover over root, pointing at anchorRect (window coordinates). */
    public void show(ViewGroup root, Rect anchorRect, int arrowDirections, boolean animated, int popoverId) {
        if (delegate != null) {
            delegate.onPopoverWillShow(this);
        }
        int[] origin = new int[2];
        root.getLocationInWindow(origin);
        Rect anchor = new Rect(anchorRect);
        anchor.offset(-origin[0], -origin[1]);
        int width = contentSize != null ? contentSize.x : LayoutParams.WRAP_CONTENT;
        int height = contentSize != null ? contentSize.y : LayoutParams.WRAP_CONTENT;
        if (width < 0 || height < 0) {
            content.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.AT_MOST));
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        int side = Math.round(12 * getResources().getDisplayMetrics().density);
        int direction = chooseDirection(arrowDirections, anchor, width, height, side, root.getWidth(), root.getHeight());
        int x;
        int y;
        if (direction == ARROW_UP || direction == ARROW_DOWN) {
            x = anchor.centerX() - width / 2;
            y = direction == ARROW_UP ? anchor.bottom + side / 2 : anchor.top - side / 2 - height;
        } else {
            y = anchor.centerY() - height / 2;
            x = direction == ARROW_LEFT ? anchor.right + side / 2 : anchor.left - side / 2 - width;
        }
        x = Math.max(0, Math.min(x, root.getWidth() - width));
        y = Math.max(0, Math.min(y, root.getHeight() - height));
        content.setLayoutParams(place(x, y, width, height));
        int px = direction == ARROW_UP || direction == ARROW_DOWN ? anchor.centerX() - side / 2
                : direction == ARROW_LEFT ? x - side / 2 : x + width - side / 2;
        int py = direction == ARROW_LEFT || direction == ARROW_RIGHT ? anchor.centerY() - side / 2
                : direction == ARROW_UP ? y - side / 2 : y + height - side / 2;
        pointer.setLayoutParams(place(px, py, side, side));
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200);
        }
        if (delegate != null) {
            delegate.onPopoverDidShow(this, popoverId);
        }
        if (delegate instanceof ItemActionCallback) {
            ((ItemActionCallback) delegate).buildColorSwatches();
        }
    }

    public void dismiss(boolean animated) {
        if (getParent() == null) {
            return;
        }
        if (delegate != null) {
            delegate.onPopoverWillDismiss(this);
        }
        if (animated) {
            animate().alpha(0f).setDuration(200).withEndAction(this::removeFromParent);
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (delegate != null) {
                delegate.onPopoverDidDismiss(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !busy) {
            dismiss(true);
        }
        return true;
    }

    private static int chooseDirection(int mask, Rect anchor, int width, int height, int side, int rootWidth, int rootHeight) {
        int[] order = {ARROW_UP, ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT};
        int first = 0;
        for (int direction : order) {
            if ((mask & direction) == 0) {
                continue;
            }
            if (first == 0) {
                first = direction;
            }
            boolean fits = direction == ARROW_UP ? anchor.bottom + side + height <= rootHeight
                    : direction == ARROW_DOWN ? anchor.top - side - height >= 0
                    : direction == ARROW_LEFT ? anchor.right + side + width <= rootWidth
                    : anchor.left - side - width >= 0;
            if (fits) {
                return direction;
            }
        }
        return first == 0 ? ARROW_UP : first;
    }

    private static LayoutParams place(int x, int y, int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }
}
