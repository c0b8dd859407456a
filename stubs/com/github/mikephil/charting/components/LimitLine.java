// Replacement for MPAndroidChart's class of the same name (the library is not served by any
// registry reachable here); only the members the trending screen calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A line across the chart at one axis value, with an optional label at one of its ends.
 */
public class LimitLine extends ComponentBase {
    private final float limit;
    private String label = "";
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        this.labelPosition = position;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }
}
