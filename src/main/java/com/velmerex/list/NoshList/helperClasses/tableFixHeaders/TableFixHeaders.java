/*
 * Lays out a grid from a GridTableAdapter, with a header row pinned to the top and a header column
 * pinned to the left, and scrolls the body by the pixel offsets offsetX and offsetY. Each layout
 * pass returns every child to a pool for its view type, clamps the offsets, finds the rows and
 * columns in sight and asks the adapter for each of those cells, reusing pooled views. Drags,
 * flings and adapter change notifications all lead to a new layout pass rather than moving views
 * directly.
 */
package com.velmerex.list.NoshList.helperClasses.tableFixHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table that scrolls both ways under a header row and a header column that stay in place.
 * Only the cells in sight are laid out; cells that leave are reused by view type.
 */
public class TableFixHeaders extends ViewGroup {
    private GridTableAdapter adapter;
    private int offsetX;
    private int offsetY;
    private List<View>[] recycled;
    /**
     * The view type each child was built for, so onLayout can return it to the right pool.
     */
    private final Map<View, Integer> viewTypes = new HashMap<>();
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(GridTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Drops the current cells along with their pools, since views from the old adapter must
        // not reach the new one.
        removeAllViewsInLayout();
        viewTypes.clear();
        // One pool per view type, with at least one pool so type 0 always has somewhere to go.
        recycled = new List[Math.max(1, adapter.getViewTypeCount())];
        for (int i = 0; i < recycled.length; i++) {
            recycled[i] = new ArrayList<>();
        }
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    /** Scrolls the body so that (x, y) pixels of it sit under the headers' corner. */
    @Override
    public void scrollTo(int x, int y) {
        // Offsets are not bounded here; clamp bounds them in onLayout, where the table's size is
        // known.
        offsetX = x;
        offsetY = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the cells never change it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private int bodyWidth() {
        int sum = 0;
        for (int c = 0; c < adapter.getColumnCount(); c++) {
            sum += adapter.getWidth(c);
        }
        return sum;
    }

    private int bodyHeight() {
        int sum = 0;
        for (int r = 0; r < adapter.getRowCount(); r++) {
            sum += adapter.getHeight(r);
        }
        return sum;
    }

    private void clamp() {
        // Example: body 1000 wide, header column 100, view 400 gives maxX = 700, which puts the
        // last column's right edge at the view's right edge.
        int maxX = Math.max(0, bodyWidth() + adapter.getWidth(-1) - getWidth());
        int maxY = Math.max(0, bodyHeight() + adapter.getHeight(-1) - getHeight());
        offsetX = Math.max(0, Math.min(offsetX, maxX));
        offsetY = Math.max(0, Math.min(offsetY, maxY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child was added by place, so viewTypes holds its type.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            recycled[viewTypes.get(child)].add(child);
        }
        removeAllViewsInLayout();
        if (adapter == null || getWidth() == 0) {
            return;
        }
        clamp();
        int headerWidth = adapter.getWidth(-1);
        int headerHeight = adapter.getHeight(-1);
        List<int[]> columns = visible(adapter.getColumnCount(), true, headerWidth, offsetX, getWidth());
        List<int[]> rows = visible(adapter.getRowCount(), false, headerHeight, offsetY, getHeight());
        // Body cells are added first, then the header row, the header column and the corner, so
        // headers draw over body cells scrolled beneath them.
        for (int[] row : rows) {
            for (int[] column : columns) {
                place(row[0], column[0], column[1], row[1]);
            }
        }
        for (int[] column : columns) {
            place(-1, column[0], column[1], 0);
        }
        for (int[] row : rows) {
            place(row[0], -1, 0, row[1]);
        }
        place(-1, -1, 0, 0);
    }

    /** Index and on-screen start of each row or column in sight. */
    private List<int[]> visible(int count, boolean columns, int header, int offset, int size) {
        List<int[]> result = new ArrayList<>();
        // Item 0 starts at the header edge minus the offset. Example: header 100, offset 150,
        // items 120 wide: item 0 spans -50 to 70 and is hidden behind the header, item 1 starts at
        // 70 and is kept. The loop stops once an item would start past the view.
        int start = header - offset;
        for (int i = 0; i < count && start < size; i++) {
            int extent = columns ? adapter.getWidth(i) : adapter.getHeight(i);
            if (start + extent > header) {
                result.add(new int[] {i, start});
            }
            start += extent;
        }
        return result;
    }

    private void place(int row, int column, int left, int top) {
        int type = adapter.getItemViewType(row, column);
        List<View> pool = recycled[type];
        // Takes the last pooled view of this type, or passes null so the adapter makes a new one.
        View convert = pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        View view = adapter.getView(row, column, convert, this);
        viewTypes.put(view, type);
        int width = adapter.getWidth(column);
        int height = adapter.getHeight(row);
        // Keeps a view's own params; a view without any gets params of the cell's size.
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, height);
        }
        addViewInLayout(view, -1, params, true);
        // Measured and laid out at exactly the adapter's cell size, whatever the params say.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any fling in progress.
            scroller.forceFinished(true);
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Takes the gesture away from the cell under the finger once it moves past the touch
            // slop on either axis.
            dragging = Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger right lowers the offset, so the content follows the finger.
            scrollTo(offsetX + (int) (lastX - event.getX()), offsetY + (int) (lastY - event.getY()));
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            // Velocity is negated for the same reason; the scroller's bounds use the body size,
            // and clamp trims the rest at layout.
            scroller.fling(offsetX, offsetY, -(int) velocityTracker.getXVelocity(), -(int) velocityTracker.getYVelocity(),
                    0, Math.max(0, bodyWidth()), 0, Math.max(0, bodyHeight()));
            velocityTracker.recycle();
            velocityTracker = null;
            postInvalidateOnAnimation();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each animation frame of a fling moves the offsets and asks for another frame until the
        // scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
