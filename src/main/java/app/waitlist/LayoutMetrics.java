/*
 * Carries a name and a set of integer layout measures (counts, offsets, margins, padding and
 * spacing) from code that computes them to code that reads them. Every field has a plain getter
 * and setter. No method checks ranges or relates one value to another, so a caller must set each
 * value it needs. Unset ints read as 0 and the name reads as null.
 */
package app.waitlist;

public class LayoutMetrics {
    private String name;
    /**
     * minCount, maxCount and totalCount are stored independently: nothing keeps minCount at or
     * below maxCount, or totalCount between them.
     */
    private int level, totalCount, minCount, maxCount, startOffset, endOffset;
    /**
     * The four margins are separate sides, so setting one leaves the others at their prior value,
     * which is 0 by default.
     */
    private int rowCount, columnCount, leftMargin, rightMargin, topMargin, bottomMargin;
    private int padding, spacing;

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The setters do not order startOffset and endOffset, so endOffset may be set below
     * startOffset.
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getName() {
        return name;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPadding() {
        return padding;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getStartOffset() {
        return startOffset;
    }


    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

}
