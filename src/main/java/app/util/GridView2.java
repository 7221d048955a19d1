/*
 * Draws columns minus one vertical lines and rows minus one horizontal lines, so no line falls on
 * the outer edges. The setters only store values; buildGrid asks for a redraw with them.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a grid of evenly spaced lines over its whole size: the floor plan's placement grid.
 */
public class GridView2 extends View {
    private int columns = 1;
    private int rows = 1;
    private final Paint paint = new Paint();

    public GridView2(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setNumberOfColumns(int columns) {
        // Values below 1 become 1, which keeps the divisor in onDraw above zero; one column draws
        // no vertical line.
        this.columns = Math.max(1, columns);
    }

    public void setNumberOfRows(int rows) {
        this.rows = Math.max(1, rows);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /** Draws the grid again with the current settings. */
    public void buildGrid() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division spreads any remainder across the cells. For a width of 100 and 3 columns,
        // the lines fall at 33.3 and 66.7.
        float cellWidth = getWidth() / (float) columns;
        float cellHeight = getHeight() / (float) rows;
        for (int i = 1; i < columns; i++) {
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, getHeight(), paint);
        }
        for (int i = 1; i < rows; i++) {
            canvas.drawLine(0, i * cellHeight, getWidth(), i * cellHeight, paint);
        }
    }
}
