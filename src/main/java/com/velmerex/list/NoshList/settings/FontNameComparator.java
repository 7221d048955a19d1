/*
 * Supplies the case-insensitive order used to sort the font picker's filtered list before the
 * popup opens.
 */
package com.velmerex.list.NoshList.settings;

import java.util.Comparator;

/**
 * Sorts font names case-insensitively.
 */
class FontNameComparator implements Comparator {
    final FontPickerClickListener host;
    FontNameComparator(FontPickerClickListener host) { this.host = host; }
    /** Compare two font names ignoring case. */
    public int compareNames(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }
    @Override
    public int compare(Object o1, Object o2) {
        // Elements must be Strings; anything else throws ClassCastException.
        return compareNames((String)o1, (String)o2);
    }
}
