package com.calmeto.smartclient.ems.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calmeto.smartclient.ems.nicest.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Energy bar chart of the data screen; the cloud twin of powerstorage's EnergyBarChart.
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
        removeAllViews();
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setDrawBarShadow(false);
        setDrawValueAboveBar(true);
        setDescription("");
        setPinchZoom(false);
        setDrawGridBackground(false);
        getAxisRight().setEnabled(false);
        setScaleXEnabled(true);
        setScaleYEnabled(false);
        setDoubleTapToZoomEnabled(false);
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));
        xAxis.setTextSize(10.0F);
        xAxis.setTextColor(getResources().getColor(R.color.text_color));
        YAxis leftAxis = getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15.0F);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));
        leftAxis.setTextSize(10.0F);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineWidth(2.0F);
        leftAxis.setTextColor(getResources().getColor(R.color.text_color));
        Legend legend = getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextColor(getResources().getColor(R.color.activitytextcolor));
        legend.setFormSize(9.0F);
        legend.setTextSize(11.0F);
        legend.setXEntrySpace(4.0F);
        if (!showValues) {
            setMarkerView(new ChartMarkerView(getContext(), R.layout.custom_marker_view));
        }

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        for (int i = 0; i < values.size(); i++) {
            entries.add(new BarEntry(values.get(i), i));
        }
        BarDataSet dataSet = new BarDataSet(entries, String.format("%s (%s)", name, unit));
        dataSet.setBarSpacePercent(35.0F);
        dataSet.setColor(Color.parseColor(type.toString()));
        dataSet.setValueTextColor(showValues ? getResources().getColor(R.color.text_color) : 0);
        dataSet.setDrawValues(true);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(labels, dataSets);
        data.setValueTextSize(10.0F);
        setData(data);
    }
}
