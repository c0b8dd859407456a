// Replacement for MPAndroidChart's class of the same name (the library is not served by any
// registry reachable here); only the members the trending screen calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right.
 */
public class YAxis extends AxisBase {
    private final AxisDependency dependency;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }
}
