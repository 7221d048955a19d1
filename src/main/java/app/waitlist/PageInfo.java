/*
 * Serializable holder for one page's position in a longer list: start and end index, page number
 * and size, item counts, a selected index, and next and previous tokens. Each value is set and
 * read on its own, and nothing here derives one value from another. A caller that changes pageSize
 * or pageNumber must therefore update startIndex, endIndex and itemsOnPage itself.
 */
package app.waitlist;

import java.io.Serializable;

public class PageInfo implements Serializable {
    private int startIndex, offset, endIndex, pageNumber;
    private int count, totalItems, pageSize, itemsOnPage, selectedIndex;
    /**
     * Both tokens stay null until set, and every int field starts at 0, selectedIndex included.
     */
    private String nextToken;
    private String prevToken;

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getCount() {
        return count;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getItemsOnPage() {
        return itemsOnPage;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getNextToken() {
        return nextToken;
    }

    public String getPrevToken() {
        return prevToken;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setItemsOnPage(int itemsOnPage) {
        this.itemsOnPage = itemsOnPage;
    }

    /**
     * No bounds check is made, so selectedIndex may lie outside the range from startIndex to
     * endIndex.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public void setPrevToken(String prevToken) {
        this.prevToken = prevToken;
    }

}
