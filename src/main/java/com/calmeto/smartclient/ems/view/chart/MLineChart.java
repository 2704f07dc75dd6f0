package com.calmeto.smartclient.ems.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calmeto.smartclient.ems.nicest.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Power line chart of the data screen; the line counterpart of MBarChart.
 */
public class MLineChart extends LineChart {

    public MLineChart(Context context) {
        super(context);
    }

    public MLineChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * One point per value at its index; legend "name (unit)", line colour from the type, the touched value
     * shows in a marker. The no-data text is left to the caller.
     */
    public void showData(List<String> labels, List<Float> values, String name, String unit, PowerChartType type) {
        ChartStyle.apply(this);
        // The marker is always set, since line values are never drawn on the chart.
        setMarkerView(new ChartMarkerView(getContext(), R.layout.custom_marker_view));

        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < values.size(); i++) {
            // Point i takes labels.get(i) as its x label.
            entries.add(new Entry(values.get(i), i));
        }
        // For example, name "Load" and unit "kW" give the legend "Load (kW)".
        LineDataSet dataSet = new LineDataSet(entries, String.format("%s (%s)", name, unit));
        dataSet.setColor(Color.parseColor(type.toString()));
        dataSet.setDrawValues(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(dataSet);
        setData(new LineData(labels, dataSets));
    }

    /**
     * Fills the area under each line of the current data; call after showData.
     */
    public void setDrawFilled(boolean filled) {
        // getData is null before the first showData. This only touches the current datasets, and
        // the next showData builds new ones without fill.
        for (LineDataSet dataSet : getData().getDataSets()) {
            dataSet.setDrawFilled(filled);
        }
        // Changing dataset flags does not redraw by itself, hence the invalidate.
        invalidate();
    }
}
