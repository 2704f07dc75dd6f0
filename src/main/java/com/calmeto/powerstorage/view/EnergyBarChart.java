/*
 * Configures a bar chart and fills it with one series of energy values. setupChart applies fixed
 * axis, legend and zoom settings, then calls fillData to build the series from the labels and
 * values, and finally sets how the value text appears. Each bar's x index is its position in
 * values, and its color comes from the EnergyKind's color string.
 */
package com.calmeto.powerstorage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnergyBarChart extends BarChart
{

	public EnergyBarChart(Context context) {
		super(context);

	}

	public EnergyBarChart(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

	}

	/**
	 * Builds one BarEntry per value, using the list position as the x index. For example, values
	 * [1.5, 3.0] become entries (1.5, 0) and (3.0, 1), and labels supply the x-axis text for those
	 * indices. An empty values list still produces an empty data set that is set on the chart.
	 */
	private void fillData(List<String> labels, List<Float> values, String name, String unit, EnergyKind energyKind)
	{
		int i = 0;
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

		while (true) {
			if (i >= values.size()) {
				// The legend label joins the name and unit, so "Energy" and "kWh" become "Energy
				// (kWh)".
				BarDataSet dataSet = new BarDataSet(entries, String.format("%s (%s)", name, unit));
				dataSet.setBarSpacePercent(35.0F);
				// EnergyKind.toString returns its color string, which parseColor turns into the
				// bar color.
				dataSet.setColor(Color.parseColor(energyKind.toString()));
				ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
				dataSets.add(dataSet);
				BarData data = new BarData(labels, dataSets);
				data.setValueTextSize(10.0F);
				setData(data);
				return;
			}
			entries.add(new BarEntry(values.get(i).floatValue(), i));
			++i;
		}
	}

	public void setupChart(boolean flag, boolean showValues, List<String> labels, List<Float> values, String name, String unit, EnergyKind energyKind)
	{
		removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		setDrawBarShadow(false);
		setDrawValueAboveBar(true);
		setDescription("");
		setNoDataText("无数据");
		setPinchZoom(false);
		setDrawGridBackground(false);

		YAxis rightAxis = getAxisRight();
		rightAxis.setEnabled(false);
		getLegend().setEnabled(true);
		setScaleXEnabled(true);
		setScaleYEnabled(false);
		setDoubleTapToZoomEnabled(false);
		XAxis xAxis = getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setGridColor(getResources().getColor(R.color.activitytextcolor));
		xAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));
		xAxis.setTextSize(10.0F);
		YAxis leftAxis = getAxisLeft();
		// Six left-axis labels are requested without forcing, so the chart may adjust the count to
		// reach round values.
		leftAxis.setLabelCount(6, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15.0F);
		leftAxis.setGridColor(getResources().getColor(R.color.activitytextcolor));
		leftAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));
		leftAxis.setTextSize(10.0F);
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisLineWidth(2.0F);
		Legend legend = getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setTextColor(getResources().getColor(R.color.activitytextcolor));
		legend.setFormSize(9.0F);
		legend.setTextSize(11.0F);
		legend.setXEntrySpace(4.0F);
		// When value text is hidden, a marker view is attached so that highlighted entries can
		// still show their values.
		if (!showValues) {
			setMarkerView(new com.calmeto.smartclient.ems.view.chart.ChartMarkerView(getContext(), R.layout.custom_marker_view));
		}
		
		leftAxis.setTextColor(getResources().getColor(R.color.text_color));
		xAxis.setTextColor(getResources().getColor(R.color.text_color));
		fillData(labels, values, name, unit, energyKind);
		// getData is set by fillData just above, so the iteration depends on that
		// call coming first.
		Iterator<? extends DataSet> iterator = getData()
				.getDataSets().iterator();

		DataSet dataSet;
		while (true) {
			if (!iterator.hasNext())
				return;
			dataSet = iterator.next();
			// Values are always drawn; when showValues is false, their text color is transparent,
			// so they are drawn but cannot be seen.
			if (showValues)
				dataSet.setValueTextColor(getResources().getColor(R.color.text_color));
			else if (!showValues)
				dataSet.setValueTextColor(Color.TRANSPARENT);
			dataSet.setDrawValues(true);
		}
	}
}
