/*
 * Applies one shared MPAndroidChart style to a bar or line chart in a single static call, which
 * MBarChart and MLineChart make before setting their data. It removes the chart's child views,
 * makes the chart fill its parent, hides the description and the right axis, and allows horizontal
 * zoom only. It then styles the bottom X axis, the left Y axis and the legend with colour
 * resources.
 */
package com.calmeto.smartclient.ems.view.chart;

import android.content.res.Resources;
import android.widget.LinearLayout;

import com.calmeto.smartclient.ems.nicest.R;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * The look MBarChart and MLineChart share, as powerstorage's EnergyBarChart sets it up: axes at the bottom
 * and left, no grid, legend below on the left.
 */
final class ChartStyle {
    /**
     * The constructor is private, so the class is never instantiated; apply is its only use.
     */
    private ChartStyle() {
    }

    static void apply(BarLineChartBase<?> chart) {
        Resources res = chart.getResources();
        // Removes any child views left from an earlier call, so calling apply again on the same
        // chart does not add views twice.
        chart.removeAllViews();
        // -1 is MATCH_PARENT, so the chart takes the full width and height of its parent.
        chart.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        // With X scaling on and Y scaling, pinch zoom and double-tap zoom off, the user can only
        // stretch the chart sideways.
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setAxisLineColor(res.getColor(R.color.bobercolor));
        xAxis.setTextSize(10.0F);
        xAxis.setTextColor(res.getColor(R.color.text_color));
        YAxis leftAxis = chart.getAxisLeft();
        // Asks for 6 left-axis labels; false means the count is not forced, so the library may use
        // a nearby count to get round values.
        leftAxis.setLabelCount(6, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Adds 15 percent of headroom above the highest value, so the value text over the tallest
        // bar still fits inside the chart.
        leftAxis.setSpaceTop(15.0F);
        leftAxis.setAxisLineColor(res.getColor(R.color.bobercolor));
        leftAxis.setTextSize(10.0F);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineWidth(2.0F);
        leftAxis.setTextColor(res.getColor(R.color.text_color));
        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextColor(res.getColor(R.color.activitytextcolor));
        legend.setFormSize(9.0F);
        legend.setTextSize(11.0F);
        legend.setXEntrySpace(4.0F);
    }
}
