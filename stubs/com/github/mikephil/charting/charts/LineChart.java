// Replacement for MPAndroidChart's class of the same name (the library is not served by any
// registry reachable here): a plain View that keeps the lines and limit lines it is given and
// draws them; only the members the trending screen calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the data sets of its LineData as lines, and the limit lines of its axes, scaled to the
 * axes' ranges.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private LineData data;
    /**
     * Starts as true here, while MPAndroidChart's default is false, so this chart paints the grey
     * background unless setDrawGridBackground(false) is called.
     */
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public LineData getData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Only stores the flag and toggles clickability, because this stub has no dragging, zooming or
     * highlighting for it to switch on or off as MPAndroidChart does.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        setClickable(enabled);
    }

    /**
     * Only schedules a redraw, and onDraw recomputes the ranges from the data each time, whereas
     * MPAndroidChart's version recalculates its bounds and leaves the redraw to a later
     * invalidate().
     */
    public void notifyDataSetChanged() {
        postInvalidate();
    }

    private float[] range(AxisBase axis, List<Float> values) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (values.isEmpty()) {
            min = 0f;
            max = 1f;
        }
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaxCustom()) {
            max = axis.getAxisMaximum();
        }
        // A flat range is widened upward only, so 5 to 5 becomes 5 to 6, while MPAndroidChart
        // widens it by 1 on each side and also pads Y ranges by its spacing, which this stub never
        // does.
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The plot fills the whole padded view with no room kept for axis labels, grid lines,
        // legend or description, none of which this stub draws, unlike MPAndroidChart.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (drawGridBackground) {
            gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height, gridBackgroundPaint);
        }
        List<LineDataSet> sets = data == null ? new ArrayList<>() : data.getDataSets();
        List<Float> xs = new ArrayList<>();
        List<Float> leftYs = new ArrayList<>();
        List<Float> rightYs = new ArrayList<>();
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                xs.add(e.getX());
                (set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightYs : leftYs).add(e.getY());
            }
        }
        float[] xRange = range(xAxis, xs);
        float[] leftRange = range(axisLeft, leftYs);
        float[] rightRange = range(axisRight, rightYs);

        if (axisRight.isDrawLimitLinesBehindDataEnabled()) {
            drawYLimitLines(canvas, axisRight, rightRange, width, height);
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawYLimitLines(canvas, axisLeft, leftRange, width, height);
        }
        if (xAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawXLimitLines(canvas, xRange, width, height);
        }

        for (LineDataSet set : sets) {
            float[] yRange = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            boolean first = true;
            for (Entry e : entries) {
                float px = toX(e.getX(), xRange, width);
                float py = toY(e.getY(), yRange, height);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                // Circles are filled solid, without the hole that MPAndroidChart draws inside them
                // by default.
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.getCircleColor());
                for (Entry e : entries) {
                    canvas.drawCircle(toX(e.getX(), xRange, width), toY(e.getY(), yRange, height), set.getCircleRadius(), linePaint);
                }
            }
        }

        if (!axisRight.isDrawLimitLinesBehindDataEnabled()) {
            drawYLimitLines(canvas, axisRight, rightRange, width, height);
        }
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawYLimitLines(canvas, axisLeft, leftRange, width, height);
        }
        if (!xAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawXLimitLines(canvas, xRange, width, height);
        }
    }

    private float toX(float x, float[] range, float width) {
        return getPaddingLeft() + (x - range[0]) / (range[1] - range[0]) * width;
    }

    private float toY(float y, float[] range, float height) {
        return getPaddingTop() + height - (y - range[0]) / (range[1] - range[0]) * height;
    }

    private void applyTextStyle(LimitLine line) {
        textPaint.setColor(line.getTextColor());
        textPaint.setTextSize(line.getTextSize() * getResources().getDisplayMetrics().density);
        textPaint.setTypeface(line.getTypeface());
    }

    private void drawYLimitLines(Canvas canvas, YAxis axis, float[] range, float width, float height) {
        if (!axis.isEnabled()) {
            return;
        }
        for (LimitLine line : new ArrayList<>(axis.getLimitLines())) {
            float y = toY(line.getLimit(), range, height);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(getPaddingLeft(), y, getPaddingLeft() + width, y, linePaint);
            String label = line.getLabel();
            if (label != null && !label.isEmpty()) {
                applyTextStyle(line);
                float offset = line.getYOffset() * getResources().getDisplayMetrics().density;
                boolean left = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                textPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = left ? getPaddingLeft() : getPaddingLeft() + width;
                canvas.drawText(label, x, top ? y - offset : y + offset + textPaint.getTextSize(), textPaint);
            }
        }
    }

    private void drawXLimitLines(Canvas canvas, float[] range, float width, float height) {
        if (!xAxis.isEnabled()) {
            return;
        }
        for (LimitLine line : new ArrayList<>(xAxis.getLimitLines())) {
            float x = toX(line.getLimit(), range, width);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + height, linePaint);
            String label = line.getLabel();
            if (label != null && !label.isEmpty()) {
                applyTextStyle(line);
                boolean left = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label, x, top ? getPaddingTop() + textPaint.getTextSize() : getPaddingTop() + height - line.getYOffset(), textPaint);
            }
        }
    }
}
