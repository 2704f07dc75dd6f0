package com.calmeto.smartclient.ems.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calmeto.smartclient.ems.nicest.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Energy bar chart of the data screen; the cloud counterpart of powerstorage's EnergyBarChart.
 */
public class MBarChart extends BarChart {

    public MBarChart(Context context) {
        super(context);
    }

    public MBarChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * One bar per value at its index; legend "name (unit)", bar colour from the type. Values are drawn above
     * the bars when showValues, else the touched value shows in a marker. The no-data text is left to the caller.
     */
    public void showData(boolean flag, boolean showValues, List<String> labels, List<Float> values, String name, String unit, EnergyChartType type) {
        // The shared style comes first, so the settings below override it.
        ChartStyle.apply(this);
        setDrawBarShadow(false);
        setDrawValueAboveBar(true);
        if (!showValues) {
            // Nothing here removes a marker set by an earlier call with showValues false.
            setMarkerView(new ChartMarkerView(getContext(), R.layout.custom_marker_view));
        }

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        for (int i = 0; i < values.size(); i++) {
            // BarEntry(value, xIndex): bar i takes labels.get(i) as its x label.
            entries.add(new BarEntry(values.get(i), i));
        }
        // For example, name "PV" and unit "kWh" give the legend "PV (kWh)".
        BarDataSet dataSet = new BarDataSet(entries, String.format("%s (%s)", name, unit));
        // 35% of each x slot is left as gap between bars.
        dataSet.setBarSpacePercent(35.0F);
        dataSet.setColor(Color.parseColor(type.toString()));
        // With showValues false, values are still drawn, but in colour 0, which is fully
        // transparent ARGB.
        dataSet.setValueTextColor(showValues ? getResources().getColor(R.color.text_color) : 0);
        dataSet.setDrawValues(true);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(labels, dataSets);
        data.setValueTextSize(10.0F);
        setData(data);
    }
}
