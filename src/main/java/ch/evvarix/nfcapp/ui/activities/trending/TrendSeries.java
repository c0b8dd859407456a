package ch.evvarix.nfcapp.ui.activities.trending;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each series keeps two line data sets on the right Y axis: a rolling dynamic set and a
 * current-value set. Both are set up from the same index.
 */
public final class TrendSeries {

    private final int index;

    private final LineDataSet dynamicData;

    private final LineDataSet currentValueData;

    private final int maxEntries;

    public TrendSeries(int index, boolean cubicInterpolation, int maxEntries) {
        this.index = index;
        this.maxEntries = maxEntries;
        this.dynamicData = createDynamicData(index, cubicInterpolation);
        this.currentValueData = createCurrentValueData(index);
    }

    /**
     * The current-value set gets n0 then s0 on every call. The dynamic set gets that same pair
     * only once it holds maxEntries or more entries. Below that it only gets s0.
     */
    public void addEntry(Entry entry) {
        if (dynamicData.c0() >= maxEntries) {
            dynamicData.n0();
        }
        dynamicData.s0(entry);

        currentValueData.n0();
        currentValueData.s0(entry);
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * The dynamic set is added before the current-value set, and both go into the chart's existing
     * line data.
     */
    public void attachTo(LineChart chart) {
        chart.getLineData().a(dynamicData);
        chart.getLineData().a(currentValueData);
    }

    private LineDataSet createCurrentValueData(int index) {
        LineDataSet currentValueData = new LineDataSet(null, "Current Value");
        currentValueData.setAxisDependency(YAxis.AxisDependency.RIGHT);
        currentValueData.I0(true);
        currentValueData.F0(index);
        currentValueData.G0(8f);
        currentValueData.H0(false);
        currentValueData.r0(false);
        currentValueData.A0(false);
        return currentValueData;
    }

    private LineDataSet createDynamicData(int index, boolean cubicInterpolation) {
        LineDataSet data = new LineDataSet(null, "Dynamic Data");
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.q0(index);
        data.D0(3f);
        data.I0(false);
        data.F0(index);
        data.H0(false);
        data.G0(2.5f);
        data.r0(false);
        // The flag chooses between cubic Bezier and linear drawing. Nothing else in the set
        // depends on it.
        data.setMode(cubicInterpolation ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR);
        return data;
    }

}
