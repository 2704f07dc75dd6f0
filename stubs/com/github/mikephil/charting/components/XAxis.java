/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): the label axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Fewer places than the library's enum.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Number of characters left free between two drawn labels; labels that would crowd are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
