package com.calmeto.powerstorage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.a.a.a.d.n;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnergyBarChart extends com.a.a.a.c.a_2
{

	public EnergyBarChart(Context context) {
		super(context);

	}

	public EnergyBarChart(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

	}

	/**
	 * Builds one bar entry per value, with the index as the x position, and sets the chart data.
	 */
	private void fillData(List<String> labels, List<Float> values, String name, String unit, EnergyKind energyKind)
	{
		int i = 0;
		ArrayList<com.a.a.a.e.c> entries = new ArrayList<com.a.a.a.e.c>();

		while (true) {
			if (i >= values.size()) {
				// The legend label reads as "name (unit)".
				com.a.a.a.e.b dataSet = new com.a.a.a.e.b(entries, String.format("%s (%s)", name, unit));
				dataSet.a(35.0F);
				// EnergyKind.toString returns a hex colour, so parseColor receives "#RRGGBB".
				dataSet.d(Color.parseColor(energyKind.toString()));
				ArrayList<com.a.a.a.e.b> dataSets = new ArrayList<com.a.a.a.e.b>();
				dataSets.add(dataSet);
				// Labels should line up with the values by index.
				com.a.a.a.e.a_2 data = new com.a.a.a.e.a_2(labels, dataSets);
				data.a(10.0F);
				setData(data);
				return;
			}
			entries.add(new com.a.a.a.e.c(((Float) values.get(i)).floatValue(), i));
			++i;
		}
	}

	/**
	 * Configures the axes and legend, fills the data, then styles each data set.
	 */
	public void setupChart(boolean flag, boolean showValues, List<String> labels, List<Float> values, String name, String unit, EnergyKind energyKind)
	{
		removeAllViews();
		// -1 is MATCH_PARENT for both width and height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		setLayoutParams(layoutParams);
		setDrawBarShadow(false);
		setDrawValueAboveBar(true);
		setDescription("");
		setNoDataText("无数据");
		setPinchZoom(false);
		setDrawGridBackground(false);

		com.a.a.a.d.l rightAxis = getAxisRight();
		rightAxis.b(false);
		setDrawrLegend(false);
		setScaleXEnabled(true);
		setScaleYEnabled(false);
		setDoubleTapToZoomEnabled(false);
		com.a.a.a.d.j xAxis = getXAxis();
		xAxis.a(com.a.a.a.d.k.BOTTOM);
		xAxis.a(false);
		xAxis.d(2);
		xAxis.b(getResources().getColor(R.color.activitytextcolor));
		xAxis.a(getResources().getColor(R.color.bobercolor));
		xAxis.b(10.0F);
		com.a.a.a.d.l leftAxis = getAxisLeft();
		leftAxis.a(6, false);
		leftAxis.a(n.OUTSIDE_CHART);
		leftAxis.c(15.0F);
		leftAxis.b(getResources().getColor(R.color.activitytextcolor));
		leftAxis.a(getResources().getColor(R.color.bobercolor));
		leftAxis.b(10.0F);
		leftAxis.a(false);
		leftAxis.a(2.0F);
		com.a.a.a.d.c legend = getLegend();
		legend.a(com.a.a.a.d.f.BELOW_CHART_LEFT);
		legend.a(com.a.a.a.d.e.SQUARE);
		legend.c(getResources().getColor(R.color.activitytextcolor));
		legend.a(9.0F);
		legend.b(11.0F);
		legend.c(4.0F);
		// The marker view is used only when values are not drawn on the bars.
		if (!showValues) {
			setMarkerView(new com.calmeto.smartclient.ems.view.chart.ChartMarkerView(getContext(), R.layout.custom_marker_view));
		}
		
		leftAxis.c(getResources().getColor(R.color.text_color));
		xAxis.c(getResources().getColor(R.color.text_color));
		fillData(labels, values, name, unit, energyKind);
		// getData is set by fillData just above, so this cast and the iteration depend on that
		// call coming first.
		Iterator<? extends com.a.a.a.e.h> iterator = ((com.a.a.a.e.a_2) getData())
				.l().iterator();

		com.a.a.a.e.h dataSet;
		while (true) {
			if (!iterator.hasNext())
				return;
			dataSet = (com.a.a.a.e.h) iterator.next();
			if (showValues)
				dataSet.f(getResources().getColor(R.color.text_color));
			else if (!showValues)
				dataSet.f(0);
			dataSet.a(true);
		}
	}
}
