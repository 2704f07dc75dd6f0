/*
 * Stand-in for the MPAndroidChart 2.x chart library (not served by any registry): a chart with an
 * x axis of labels and a left and right value axis. One slot per x label; a touch selects the
 * entry of the touched slot for the marker.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean drawGridBackground = true;
    // Zoom settings are kept; this stand-in draws every chart unzoomed.
    private boolean pinchZoom;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean doubleTapToZoom = true;

    protected final RectF content = new RectF();
    protected float yMin;
    protected float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Draws the data sets inside {@link #content}. */
    protected abstract void drawData(Canvas canvas);

    protected float slotWidth() {
        return content.width() / Math.max(getData().getXVals().size(), 1);
    }

    protected float xPixel(int xIndex) {
        return content.left + slotWidth() * (xIndex + 0.5f);
    }

    protected float yPixel(float val) {
        return content.bottom - (val - yMin) / (yMax - yMin) * content.height();
    }

    /** Values are drawn only while there are fewer than 100 of them, as the default visible count. */
    protected boolean valuesFit() {
        return getData().getYValCount() < 100;
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return dp(4);
        }
        paint.setTextSize(dp(axis.getTextSize()));
        return Math.max(paint.measureText(valueFormat.format(yMax)), paint.measureText(valueFormat.format(yMin))) + dp(8);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        T data = getData();
        // Both value axes share this one range, computed over all data sets, whereas the library
        // scales the left and the right axis each from the data sets that depend on it; only the
        // left axis's top space is applied here.
        yMin = Math.min(0f, data.getYMin());
        yMax = Math.max(0f, data.getYMax());
        float range = yMax - yMin == 0f ? 1f : yMax - yMin;
        yMax += range * axisLeft.getSpaceTop() / 100f;
        float xLabelHeight = xAxis.isEnabled() ? dp(xAxis.getTextSize()) + dp(6) : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(labelWidth(axisLeft), dp(8) + (bottom ? 0 : xLabelHeight), getWidth() - labelWidth(axisRight),
                getHeight() - legendHeight() - (bottom ? xLabelHeight : 0) - dp(4));

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT);
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, data.getXVals(), bottom);
        }
        drawData(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = Math.max(axis.getLabelCount(), 2);
        paint.setTextSize(dp(axis.getTextSize()));
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float textX = (align == Paint.Align.RIGHT) == outside ? lineX - dp(4) : lineX + dp(4);
        paint.setTextAlign((align == Paint.Align.RIGHT) == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float val = yMin + (yMax - yMin) * i / (count - 1);
            float y = yPixel(val);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(valueFormat.format(val), textX, y + paint.getTextSize() / 3f, paint);
        }
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawXAxis(Canvas canvas, List<String> labels, boolean bottom) {
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        float room = widest + paint.measureText("h") * xAxis.getSpaceBetweenLabels();
        int step = Math.max(1, (int) Math.ceil(room / slotWidth()));
        float lineY = bottom ? content.bottom : content.top;
        float textY = bottom ? content.bottom + paint.getTextSize() + dp(2) : content.top - dp(4);
        for (int i = 0; i < labels.size(); i += step) {
            float x = xPixel(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                paint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(labels.get(i), x, textY, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
        canvas.drawLine(content.left, lineY, content.right, lineY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty() || content.width() <= 0) {
            return false;
        }
        int xIndex = (int) ((event.getX() - content.left) / slotWidth());
        highlight = null;
        List<? extends DataSet<? extends Entry>> sets = getData().getDataSets();
        for (int s = 0; s < sets.size() && highlight == null; s++) {
            for (Entry e : sets.get(s).getYVals()) {
                if (e.getXIndex() == xIndex) {
                    highlight = new Highlight(xIndex, s);
                    break;
                }
            }
        }
        invalidate();
        return true;
    }
}
