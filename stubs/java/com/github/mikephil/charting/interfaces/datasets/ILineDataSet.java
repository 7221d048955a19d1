/* Stand-in for MPAndroidChart (not served by the registries here): only the members this app calls, written from its callers. */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    String getLabel();
}
