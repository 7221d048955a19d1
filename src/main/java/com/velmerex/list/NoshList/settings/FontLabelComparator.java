package com.velmerex.list.NoshList.settings;

import java.util.Comparator;

/**
 * Sorts the full list of font labels case-insensitively.
 */
class FontLabelComparator implements Comparator {
    final FontPickerClickListener host;
    FontLabelComparator(FontPickerClickListener host) { this.host = host; }
    /** Compare two labels ignoring case. */
    public int compareLabels(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }
    @Override
    public int compare(Object o1, Object o2) {
        // Both labels are cast to String; any other element type throws ClassCastException.
        return compareLabels((String)o1, (String)o2);
    }
}
