/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): plain bars,
 * one slot per x label, the bars of several data sets side by side.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    private float barLeft(BarDataSet set, int setIndex, int xIndex) {
        int sets = getData().getDataSets().size();
        float barWidth = slotWidth() * (1f - set.getBarSpace()) / sets;
        return xPixel(xIndex) - barWidth * sets / 2f + barWidth * setIndex;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = getData().getDataSets();
        float zero = yPixel(0f);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float barWidth = slotWidth() * (1f - set.getBarSpace()) / sets.size();
            for (BarEntry e : set.getYVals()) {
                float left = barLeft(set, s, e.getXIndex());
                float top = yPixel(e.getVal());
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, zero), left + barWidth, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled() && valuesFit()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    // With values drawn above the bar, the library moves the label of a negative
                    // value below the bar's end; here the offset ignores the sign of the value.
                    float textY = drawValueAboveBar ? top - dp(3) : top + paint.getTextSize() + dp(3);
                    canvas.drawText(valueFormat.format(e.getVal()), left + barWidth / 2f, textY, paint);
                }
            }
        }
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        BarDataSet set = getData().getDataSets().get(dataSetIndex);
        float barWidth = slotWidth() * (1f - set.getBarSpace()) / getData().getDataSets().size();
        return new float[] {barLeft(set, dataSetIndex, e.getXIndex()) + barWidth / 2f, yPixel(e.getVal())};
    }
}
