/*
 * Bundles two lists so that one method can return both; the constructor keeps the caller's list
 * objects, so later changes to them show through.
 */
package app.waitlist;

import java.util.ArrayList;

public class ListPair {
    private ArrayList primary;
    private ArrayList secondary;

    public ListPair(ArrayList primary, ArrayList secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ArrayList getPrimary() {
        return primary;
    }

    public ArrayList getSecondary() {
        return secondary;
    }

}
