/* Stand-in for MPAndroidChart (not served by the registries here): only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range (NaN while it follows the data), label count and step, grid dashes. */
public abstract class AxisBase extends ComponentBase {
    public float axisMinimum = Float.NaN;
    public float axisMaximum = Float.NaN;
    public int labelCount = 6;
    public float granularity = 1f;
    public float[] gridDash;
    public ValueFormatter valueFormatter;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength};
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String label(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value)
                : value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
