package ch.evvarix.nfcapp.ui.activities.trending;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each series keeps two line data sets on the right Y axis: a rolling dynamic set and a
 * current-value set. Both are set up from the same color.
 */
public final class TrendSeries {

    private final int color;

    private final LineDataSet dynamicData;

    private final LineDataSet currentValueData;

    private final int maxEntries;

    public TrendSeries(int color, boolean cubicInterpolation, int maxEntries) {
        this.color = color;
        this.maxEntries = maxEntries;
        this.dynamicData = createDynamicData(color, cubicInterpolation);
        this.currentValueData = createCurrentValueData(color);
    }

    /**
     * The current-value set gets removeFirst then addEntry on every call. The dynamic set gets that
     * same pair only once it holds maxEntries or more entries. Below that it only gets addEntry.
     */
    public void addEntry(Entry entry) {
        if (dynamicData.getEntryCount() >= maxEntries) {
            dynamicData.removeFirst();
        }
        dynamicData.addEntry(entry);

        currentValueData.removeFirst();
        currentValueData.addEntry(entry);
    }

    public int getColor() {
        return this.color;
    }

    /**
     * The dynamic set is added before the current-value set, and both go into the chart's existing
     * line data.
     */
    public void attachTo(LineChart chart) {
        chart.getLineData().addDataSet(dynamicData);
        chart.getLineData().addDataSet(currentValueData);
    }

    private LineDataSet createCurrentValueData(int color) {
        LineDataSet currentValueData = new LineDataSet(null, "Current Value");
        currentValueData.setAxisDependency(YAxis.AxisDependency.RIGHT);
        currentValueData.setDrawCircles(true);
        currentValueData.setCircleColor(color);
        currentValueData.setCircleRadius(8f);
        currentValueData.setDrawCircleHole(false);
        currentValueData.setDrawValues(false);
        currentValueData.setHighlightEnabled(false);
        return currentValueData;
    }

    private LineDataSet createDynamicData(int color, boolean cubicInterpolation) {
        LineDataSet data = new LineDataSet(null, "Dynamic Data");
        data.setAxisDependency(YAxis.AxisDependency.RIGHT);
        data.setColor(color);
        data.setLineWidth(3f);
        data.setDrawCircles(false);
        data.setCircleColor(color);
        data.setDrawCircleHole(false);
        data.setCircleRadius(2.5f);
        data.setDrawValues(false);
        // The flag chooses between cubic Bezier and linear drawing. Nothing else in the set
        // depends on it.
        data.setMode(cubicInterpolation ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR);
        return data;
    }

}
