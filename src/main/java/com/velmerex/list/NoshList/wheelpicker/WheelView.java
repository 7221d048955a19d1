/*
 * Draws a vertical picker over a BaseWheelAdapter. onMeasure sizes it to five item heights, and
 * onDraw asks the adapter for up to seven rows around currentItem and shifts them by dragOffset.
 * Touch moves go through dragBy, which turns pixels into row steps through select. A fast release
 * starts a Scroller fling whose progress computeScroll feeds into dragBy again, so drags and
 * flings share one path. select clamps the index and notifies listeners only on a real change.
 */
package com.velmerex.list.NoshList.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import wheel.BaseWheelAdapter;
import wheel.OnWheelChangedListener;

/**
 * A vertical picker wheel. It shows a few rows of its adapter around the current item, which sits
 * in the middle band. Dragging or flinging moves the current item row by row; each change, like
 * one made by setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {
    /**
     * The view's height is this many item heights, and the middle row (index 2 of 0..4) sits in
     * the band.
     */
    private static final int VISIBLE_ITEMS = 5;

    private BaseWheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * One cached row per drawing slot, for k = -3..3, handed back to the adapter as convertView;
     * slot 0 also holds the row that itemHeight measures.
     */
    private final View[] rows = new View[VISIBLE_ITEMS + 2];
    private final Paint bandPaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Zero means not yet measured; itemHeight fills it and setViewAdapter clears it.
     */
    private int itemHeight;
    /** How far, in pixels, the rows are dragged down from their resting place. */
    private float dragOffset;
    /**
     * The Y of the previous touch event, so each move applies only the distance since then.
     */
    private float lastY;
    /**
     * The Scroller position at the previous frame; it is reset to 0 because each fling starts at
     * 0.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        bandPaint.setColor(0xFF1E88E5);
        bandPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        // Cached rows came from the old adapter, so they are dropped and the height is measured
        // again from the new one.
        java.util.Arrays.fill(rows, null);
        itemHeight = 0;
        dragOffset = 0;
        // Keeps currentItem within the new count (0 when empty); listeners are not told of this
        // change.
        if (currentItem >= count()) {
            currentItem = Math.max(0, count() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the row at index (kept within the adapter's rows); a change is told to listeners. */
    public void setCurrentItem(int index) {
        // Stops a running fling so computeScroll cannot move away from the item just chosen.
        scroller.forceFinished(true);
        dragOffset = 0;
        select(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void select(int index) {
        if (count() == 0) {
            return;
        }
        // With 10 items, 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(index, count() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private View row(int slot, int index) {
        // The adapter may fill the slot's old view or return a new one; the result replaces the
        // slot so it is reused next time.
        View view = adapter.getItem(index, rows[slot], null);
        rows[slot] = view;
        return view;
    }

    private int itemHeight(int widthSpec) {
        if (itemHeight == 0) {
            // Falls back to 40 dp when the adapter is empty. Otherwise item 0's measured height is
            // used for every row, kept at least 1 so dragBy's loops step once per row.
            itemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
            if (count() > 0) {
                View view = row(0, 0);
                view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = Math.max(view.getMeasuredHeight(), 1);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width rows take their natural width; otherwise they may use at most
        // the offered width.
        int rowWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int height = itemHeight(rowWidthSpec) * VISIBLE_ITEMS;
        // Asks for the last measured width of slot 0's view, which on the first pass is item 0's
        // natural width, and 0 when no row exists yet.
        int wanted = rows[0] != null ? rows[0].getMeasuredWidth() : 0;
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int h = itemHeight(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        // With a 200 px view and 40 px rows, centreTop is 80, so row k is drawn at 80 + 40k plus
        // the drag offset.
        float centreTop = (getHeight() - h) / 2f;
        // Half is 3, one more than the two rows visible on each side, so a row sliding in during a
        // drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            // Near the ends there are no rows, leaving blank space above the first or below the
            // last item.
            if (index < 0 || index >= count()) {
                continue;
            }
            View view = row(k + half, index);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // Each row is laid out at the origin and placed by translating the canvas, so the same
            // view can sit in any slot.
            view.layout(0, 0, width, h);
            canvas.save();
            canvas.translate(0, centreTop + k * h + dragOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centreTop, width, centreTop, bandPaint);
        canvas.drawLine(0, centreTop + h, width, centreTop + h, bandPaint);
    }

    /** Moves the rows by dy pixels, stepping the current item each time a row crosses the band. */
    private void dragBy(float dy) {
        if (count() == 0) {
            return;
        }
        float h = itemHeight(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        dragOffset += dy;
        // A move of more than half a row makes the neighbour current: with h 40, an offset of 25
        // becomes -15 and the item above is selected. The loops allow several steps in one large
        // move.
        while (dragOffset > h / 2 && currentItem > 0) {
            dragOffset -= h;
            select(currentItem - 1);
        }
        while (dragOffset < -h / 2 && currentItem < count() - 1) {
            dragOffset += h;
            select(currentItem + 1);
        }
        // At the first or last item the loops stop, so the offset is capped at half a row either
        // way.
        dragOffset = Math.max(-h / 2, Math.min(h / 2, dragOffset));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel lets the event go elsewhere, and no
        // tracker is obtained.
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastY = event.getY();
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            dragBy(event.getY() - lastY);
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) velocityTracker.getYVelocity();
            // The tracker is released at every up or cancel, and a new one is obtained at the next
            // event.
            velocityTracker.recycle();
            velocityTracker = null;
            if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                lastScrollY = 0;
                // The bounds are wide enough that the Scroller hardly limits the fling;
                // computeScroll stops it at the list's ends instead.
                scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            } else {
                // A slow release snaps the rows back onto the current item without changing it.
                dragOffset = 0;
            }
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the change since the last frame goes to dragBy, so a fling moves the rows
            // exactly as a drag would.
            dragBy(y - lastScrollY);
            lastScrollY = y;
        }
        // Ends the fling when the Scroller is done or the wheel is pushing past its first or last
        // item. It also clears the offset so the rows rest on the current item.
        if (scroller.isFinished() || currentItem == 0 && dragOffset > 0 || currentItem == count() - 1 && dragOffset < 0) {
            scroller.forceFinished(true);
            dragOffset = 0;
        }
        // Asks for another frame; once the fling is finished, the next computeScroll returns at
        // once.
        postInvalidateOnAnimation();
    }
}
