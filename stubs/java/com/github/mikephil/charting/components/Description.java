/* Stand-in for MPAndroidChart (not served by the registries here): only the members this app calls, written from its callers. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
