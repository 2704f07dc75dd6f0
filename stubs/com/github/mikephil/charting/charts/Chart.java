/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): base of the
 * chart views. It keeps the data it is given and draws it plainly; with no values it draws the
 * no-data text. Only the members this app's charts call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {
    private T data;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private final Legend legend = new Legend();
    private MarkerView markerView;
    protected Highlight highlight;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every value label here uses one fixed decimal place, while the library's default formatter
     * picks the number of decimals from the range of the data.
     */
    protected final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public boolean isEmpty() {
        return data == null || data.getYValCount() <= 0;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Height the legend takes below the chart, 0 when it is switched off. */
    protected float legendHeight() {
        return legend.isEnabled() ? Math.max(dp(legend.getFormSize()), dp(legend.getTextSize())) + dp(8) : 0;
    }

    /** Draws axes and values inside the area left free by the legend. */
    protected abstract void drawChart(Canvas canvas);

    /** Pixel position of an entry, for the marker. */
    protected abstract float[] getMarkerPosition(Entry e, int dataSetIndex);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawChart(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(4), getHeight() - legendHeight() - dp(4), paint);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (markerView != null && highlight != null) {
            DataSet<? extends Entry> set = data.getDataSets().get(highlight.getDataSetIndex());
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() == highlight.getXIndex()) {
                    markerView.refreshContent(e, highlight);
                    float[] pos = getMarkerPosition(e, highlight.getDataSetIndex());
                    markerView.draw(canvas, pos[0], pos[1]);
                    break;
                }
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float form = dp(legend.getFormSize());
        float x = dp(4);
        float y = getHeight() - legendHeight() / 2f;
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, y, form / 2f, paint);
            } else {
                canvas.drawRect(x, y - form / 2f, x + form, y + form / 2f, paint);
            }
            x += form + dp(3);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, y + paint.getTextSize() / 3f, paint);
            x += paint.measureText(set.getLabel()) + dp(legend.getXEntrySpace());
        }
    }
}
