/*
 * Holds one integer count per hour in a 24-slot list that starts at zero, and any hour outside
 * 0–23 throws IndexOutOfBoundsException.
 */
package app.waitlist;

import java.util.ArrayList;
import java.util.Collections;

public class HourlyCounts {
    private ArrayList hourlyCounts;

    HourlyCounts() {
        this.hourlyCounts = new ArrayList(Collections.nCopies(24, 0));
    }
    void setCount(int hour, int count) {
        this.hourlyCounts.set(hour, count);
    }
    public int getCount(int hour) {
        return (Integer)this.hourlyCounts.get(hour);
    }
    @Override
    public String toString() {
        return hourlyCounts.toString();
    }
}
