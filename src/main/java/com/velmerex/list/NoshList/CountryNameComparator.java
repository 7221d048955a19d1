/*
 * Orders country names case-insensitively for the country popup, so "canada" and "Canada" compare
 * equal. Every element must be a String, or the cast throws ClassCastException.
 */
package com.velmerex.list.NoshList;

import java.util.Comparator;

class CountryNameComparator implements Comparator {
    final BusinessInfo owner;

    CountryNameComparator(BusinessInfo owner) {
        this.owner = owner;
    }

    public int compareIgnoreCase(String first, String second) {
        return first.compareToIgnoreCase(second);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareIgnoreCase((String) first, (String) second);
    }
}
