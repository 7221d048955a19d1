/* Stand-in for MPAndroidChart (not served by the registries here): only the members this app calls, written from its callers. It draws the data sets as lines over a dashed grid with axis labels, scrolls sideways when the visible x range is narrower than the axis, and shows the marker for a tapped point when markers are on. Pinch zoom is taken as a setting only. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean pinchZoom;
    private float extraBottomOffset;
    private float visibleMax = Float.NaN;
    private float visibleMin = Float.NaN;
    private float scrollX;
    private float lastTouchX;
    private Entry highlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is never drawn in this stub, so its settings have no effect; MPAndroidChart
     * draws a right axis by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The legend is never drawn here either, where MPAndroidChart draws one by default.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Extra room in dp under the chart, for the x labels. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleMax = range;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleMin = range;
        invalidate();
    }

    private float[] xRange() {
        float min = xAxis.axisMinimum;
        float max = xAxis.axisMaximum;
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.dataSets) {
            for (Entry e : ((LineDataSet) set).entries) {
                dataMin = Math.min(dataMin, e.getX());
                dataMax = Math.max(dataMax, e.getX());
            }
        }
        if (Float.isNaN(min)) {
            min = dataMin == Float.MAX_VALUE ? 0 : dataMin;
        }
        if (Float.isNaN(max)) {
            max = dataMax == -Float.MAX_VALUE ? min + 1 : Math.max(dataMax, min + 1);
        }
        return new float[] {min, max};
    }

    private float[] yRange() {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : data.dataSets) {
            for (Entry e : ((LineDataSet) set).entries) {
                max = Math.max(max, e.getY());
                min = Math.min(min, e.getY());
            }
        }
        if (!Float.isNaN(axisLeft.axisMinimum)) {
            min = axisLeft.axisMinimum;
        } else if (min == Float.MAX_VALUE) {
            min = 0;
        }
        // Here the top is raised so that five whole-number steps fit (data from 0 to 7 gives step
        // 2 and top 10), and no padding is added; MPAndroidChart instead pads the data range by
        // its YAxis space percentages.
        max = Float.isNaN(axisLeft.axisMaximum) ? Math.max(max, min + 1) : axisLeft.axisMaximum;
        float step = (float) Math.ceil((max - min) / 5f);
        return new float[] {min, min + step * 5};
    }

    /** How many x units the plot shows across its width. */
    private float visibleSpan(float axisSpan) {
        float span = axisSpan;
        if (!Float.isNaN(visibleMax)) {
            span = Math.min(span, visibleMax);
        }
        if (!Float.isNaN(visibleMin)) {
            span = Math.max(Math.min(visibleMin, axisSpan), span);
        }
        return Math.max(span, 1e-3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        // Margins are fixed here; MPAndroidChart measures its offsets from the axis labels and the
        // legend.
        float left = 40 * density;
        float right = getWidth() - 16 * density;
        float top = 16 * density;
        float bottom = getHeight() - (20 + extraBottomOffset) * density;
        if (right <= left || bottom <= top) {
            return;
        }
        float[] xr = xRange();
        float[] yr = yRange();
        float span = visibleSpan(xr[1] - xr[0]);
        float unit = (right - left) / span;
        scrollX = Math.max(0, Math.min(scrollX, (xr[1] - xr[0] - span) * unit));
        float originX = left - scrollX - xr[0] * unit;
        float yScale = (bottom - top) / (yr[1] - yr[0]);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFBDBDBD);
        paint.setPathEffect(xAxis.gridDash != null ? new DashPathEffect(xAxis.gridDash, 0) : null);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = Math.max(xAxis.granularity, (xr[1] - xr[0]) / (xAxis.labelCount - 1));
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (float x = xr[0]; x <= xr[1]; x += step) {
            float px = originX + x * unit;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(px, top, px, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(xAxis.label(x), px, xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom + 14 * density : top - 4 * density, paint);
        }
        canvas.restore();
        paint.setPathEffect(axisLeft.gridDash != null ? new DashPathEffect(axisLeft.gridDash, 0) : null);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 5; i++) {
            float value = yr[0] + (yr[1] - yr[0]) * i / 5f;
            float py = bottom - (value - yr[0]) * yScale;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(left, py, right, py, paint);
            if (axisLeft.isEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(axisLeft.label(value), left - 4 * density, py + 4 * density, paint);
            }
        }
        paint.setPathEffect(null);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet item : data.dataSets) {
            LineDataSet set = (LineDataSet) item;
            if (set.entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                float px = originX + e.getX() * unit;
                float py = bottom - (e.getY() - yr[0]) * yScale;
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (set.drawFilled) {
                Path fill = new Path(line);
                fill.lineTo(originX + set.entries.get(set.entries.size() - 1).getX() * unit, bottom);
                fill.lineTo(originX + set.entries.get(0).getX() * unit, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.fillColor & 0x00FFFFFF) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.lineWidth * density);
            paint.setColor(set.color);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.entries) {
                float px = originX + e.getX() * unit;
                float py = bottom - (e.getY() - yr[0]) * yScale;
                paint.setColor(set.circleColor);
                canvas.drawCircle(px, py, set.circleRadius * density, paint);
                if (set.drawCircleHole) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(px, py, set.circleRadius * density / 2, paint);
                }
            }
        }
        canvas.restore();

        if (drawMarkers && marker != null && highlighted != null) {
            MPPointF offset = marker.getOffset();
            canvas.save();
            canvas.translate(originX + highlighted.getX() * unit + offset.x, bottom - (highlighted.getY() - yr[0]) * yScale + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
        if (description.isEnabled() && !description.text.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xFF757575);
            canvas.drawText(description.text, right, getHeight() - 4 * density, paint);
        }
    }

    /** A drag scrolls sideways; a tap highlights the nearest point when markers are on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            scrollX += lastTouchX - event.getX();
            lastTouchX = event.getX();
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            if (drawMarkers && marker != null) {
                highlight(event.getX());
            }
            return true;
        default:
            return true;
        }
    }

    private void highlight(float touchX) {
        float left = 40 * density;
        float[] xr = xRange();
        float unit = (getWidth() - 16 * density - left) / visibleSpan(xr[1] - xr[0]);
        float x = (touchX - left + scrollX) / unit + xr[0];
        highlighted = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.dataSets.size(); i++) {
            for (Entry e : ((LineDataSet) data.dataSets.get(i)).entries) {
                if (Math.abs(e.getX() - x) < best) {
                    best = Math.abs(e.getX() - x);
                    highlighted = e;
                    // This may run several times per tap, once for each closer entry found, so the
                    // marker ends on the nearest; MPAndroidChart calls refreshContent when it
                    // draws the highlight.
                    marker.refreshContent(e, new Highlight(i));
                }
            }
        }
        invalidate();
    }
}
