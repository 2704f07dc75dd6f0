/*
 * Marker for MPAndroidChart charts that shows the value of the highlighted entry. The two offsets
 * place the marker's horizontal centre and bottom edge at the touched point.
 */
package com.calmeto.smartclient.ems.view.chart;

import android.content.Context;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Shows the touched value above its point, centred on it.
 */
public class ChartMarkerView extends MarkerView {
    private TextView valueText;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = (TextView) findViewById(R.id.tv_marker_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The float value is shown as String.valueOf formats it; for example, 12.5 shows as "12.5"
        // and 3 shows as "3.0".
        valueText.setText(String.valueOf(e.getVal()));
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifting left by half the width centres the marker; a marker 80 px wide moves 40 px
        // left.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifting up by the full height puts the marker just above the point.
        return -getHeight();
    }
}
