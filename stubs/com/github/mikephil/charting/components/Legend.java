/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): the legend,
 * one coloured form and label per data set.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * Only BELOW_CHART_LEFT exists here, the one place this stub draws the legend; the library's
     * enum offers more places.
     */
    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE, CIRCLE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public void setPosition(LegendPosition pos) {
        position = pos;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** Form size in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    /** Space between legend entries in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
