package app.waitlist;

/**
 * One bar of a statistics chart: its label, the value shown, and the bar's length as a percent of
 * the axis.
 */
public class ChartItem {
    private String label;
    private int value;
    private int percent;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
