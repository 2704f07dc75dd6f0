/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): plain lines
 * through the entries, optionally filled down to zero.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float zero = yPixel(0f);
        for (LineDataSet set : getData().getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            // Draws only straight segments of a fixed 1dp width and no circles; the library's
            // LineDataSet draws a circle at each entry by default.
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    line.moveTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
                } else {
                    line.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPixel(entries.get(entries.size() - 1).getXIndex()), zero);
                fill.lineTo(xPixel(entries.get(0).getXIndex()), zero);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawValuesEnabled() && valuesFit()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : entries) {
                    canvas.drawText(valueFormat.format(e.getVal()), xPixel(e.getXIndex()), yPixel(e.getVal()) - dp(4), paint);
                }
            }
        }
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        return new float[] {xPixel(e.getXIndex()), yPixel(e.getVal())};
    }
}
