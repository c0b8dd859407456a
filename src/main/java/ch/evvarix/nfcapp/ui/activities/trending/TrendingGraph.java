/*
 * Draws a scrolling chart of live parameter values on an MPAndroidChart LineChart, one line per
 * GraphParameterConfig. The constructor creates a TrendSeries per config with a color from
 * LineColors, styles the chart and axes, and fixes the visible time span from maxEntries and
 * intervalSeconds. Each plotValues call moves the x window to the new time, scales every value to
 * 0..100 of its config's range, adds a point to each series and replaces the right-axis limit
 * lines that act as title and value labels, pushing labels upward so they don't overlap. Values
 * are matched to configs by the iteration order of seriesByConfig's keys.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.core.graphics.ColorUtils;

import ch.ergon.android.util.AppLog.TaggedLogger;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import de.trox.flowcheck.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public class TrendingGraph {
    public static final TrendingGraphCompanion companion = new TrendingGraphCompanion(null);
    private static final TaggedLogger log = new TaggedLogger(TrendingGraph.class);

    private final ResourcesWrapper resources;
    private final LineChart chart;
    /**
     * Built with Kotlin's toMap, which keeps the order of parameterConfigs; plotValues relies on
     * that order to pair values with configs. Equal configs collapse into one entry, keeping the
     * later series.
     */
    private final Map<GraphParameterConfig, TrendSeries> seriesByConfig;
    private final Typeface regularTypeface;
    private final Typeface boldTypeface;
    /**
     * Seconds of history visible left of the newest point; xHalfRange is the empty span kept to
     * its right. Example: maxEntries 61 and intervalSeconds 2 give xRange 120 and xHalfRange 60.
     */
    private final float xRange;
    private final float xHalfRange;

    /**
     * Creates the chart with parameters for scales and series specified by the given config.
     * Each element in {@code parameterConfigs} will render a series in the chart.
     */
    public TrendingGraph(
            ResourcesWrapper resourcesWrapper,
            LineChart chart,
            List<GraphParameterConfig> parameterConfigs,
            int intervalSeconds,
            int maxEntries) {
        super();
        Intrinsics.checkNotNullParameter(resourcesWrapper, "resourcesWrapper");
        Intrinsics.checkNotNullParameter(chart, "chart");
        Intrinsics.checkNotNullParameter(parameterConfigs, "parameterConfigs");
        resources = resourcesWrapper;
        this.chart = chart;

        // Create `TrendSeries` for each of the parameters in this view.
        // For this, we map every parameter config to a series.
        Iterable indices = RangesKt.until(0, parameterConfigs.size());
        Collection seriesPairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator it = indices.iterator();

        while(it.hasNext()) {
            int index = ((IntIterator)it).nextInt();
            // Fall back to the last line color when there are more series than colors.
            List<Integer> colors = LineColors.getLineColors();
            // Example: with six configs, index 5 is past the last index 4, so the sixth series
            // reuses the fifth color.
            int color = resources.getColor(index >= 0 && index <= CollectionsKt.getLastIndex(colors) ? colors.get(index)
                    : CollectionsKt.last(LineColors.getLineColors()));
            // The series gets the config's interpolation flag and the shared maxEntries limit.
            seriesPairs.add(new Pair<>(parameterConfigs.get(index), new TrendSeries(color, parameterConfigs.get(index).isInterpolated(), maxEntries)));
        }

        seriesByConfig = MapsKt.toMap(seriesPairs);

        // The fonts are loaded from resources.
        Typeface typeface = resources.getTypeface(R.font.default_regular);
        // Both fonts must load; checkNotNull throws if a font resource resolves to null.
        Intrinsics.checkNotNull(typeface);
        regularTypeface = typeface;
        Typeface boldFont = resources.getTypeface(R.font.default_bold);
        Intrinsics.checkNotNull(boldFont);
        boldTypeface = boldFont;
        xRange = (maxEntries - 1) * 1.0F * intervalSeconds;
        xHalfRange = xRange / 2.0F;
        Description description = chart.getDescription();
        Intrinsics.checkNotNullExpressionValue(description, "chart.description");
        description.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        Legend legend = chart.getLegend();
        Intrinsics.checkNotNullExpressionValue(legend, "chart.legend");
        legend.setEnabled(false);
        chart.setData(new LineData());
        XAxis xAxis = chart.getXAxis();
        Intrinsics.checkNotNullExpressionValue(xAxis, "xAxis");
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawAxisLine(false);
        YAxis axisRight = chart.getAxisRight();
        Intrinsics.checkNotNullExpressionValue(axisRight, "axisRight");
        axisRight.setEnabled(true);
        axisRight.setDrawLabels(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        // Values inside a config's range scale to 0..100; the axis runs from -25, which includes
        // the baseline at -10, up to 100 plus 12 per series, for example 136 with three series.
        axisRight.setAxisMinimum(-25.0F);
        axisRight.setAxisMaximum(seriesByConfig.values().size() * 12.0F + 100.0F);
        axisRight.setDrawLimitLinesBehindData(true);
        ComponentBase axisLeft = chart.getAxisLeft();
        Intrinsics.checkNotNullExpressionValue(axisLeft, "chart.axisLeft");
        axisLeft.setEnabled(false);
        // Sets the starting window from -xRange to xHalfRange with only the "0 s" line, since 0 is
        // not greater than xRange.
        this.updateXAxis(0);
        Iterator seriesIterator = CollectionsKt.toList(seriesByConfig.values()).iterator();

        while(seriesIterator.hasNext()) {
            TrendSeries series = (TrendSeries)seriesIterator.next();
            // Each series adds itself to the chart, in the map's order.
            series.attachTo(chart);
        }

        addBaselineLine();
    }

    private void addBaselineLine() {
        // The gray baseline at height -10 sits on the right axis; plotValues clears all right-axis
        // limit lines, so it must be added again after each clear.
        LimitLine gLine = new LimitLine(-10.0F);
        gLine.setLineColor(Color.DKGRAY);
        gLine.setLineWidth(2.0F);
        chart.getAxisRight().addLimitLine(gLine);
    }

    /**
     * Adds the point at its true height, then two limit lines at that height: the title on the
     * left in the regular font and the formatted value on the right in bold, both in the series
     * color and moved up by 4 plus verticalOffset.
     */
    private void addDataPoint(TrendSeries series, int timeSeconds, float yValue, String label, String valueLabel, float verticalOffset) {
        log.debug("Adding data point to graph: timeSeconds = %d, yValue = %.1f, valueLabel = %s", timeSeconds, yValue, valueLabel);
        series.addEntry(new Entry((float)timeSeconds, yValue));

        LimitLine gLine = new LimitLine(yValue);
        gLine.setLabel(label);
        gLine.setLineColor(Color.TRANSPARENT);
        gLine.setLineWidth(2.0F);
        gLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        gLine.setYOffset(4.0F + verticalOffset);
        gLine.setTypeface(regularTypeface);
        gLine.setTextColor(series.getColor());
        gLine.setTextSize(dimenToDp(R.dimen.param_label_height));
        chart.getAxisRight().addLimitLine(gLine);
        gLine = new LimitLine(yValue);
        // The visible line at 100 of 255 alpha is drawn only for labels that were not shifted; a
        // shifted label gets a transparent line.
        gLine.setLineColor(verticalOffset < 0.1 ? ColorUtils.setAlphaComponent(series.getColor(), 100) : Color.TRANSPARENT);
        gLine.setLineWidth(2.0F);
        gLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        gLine.setLabel(valueLabel);
        gLine.setYOffset(4.0F + verticalOffset);
        gLine.setTypeface(boldTypeface);
        gLine.setTextColor(series.getColor());
        gLine.setTextSize(dimenToDp(R.dimen.param_label_height));
        chart.getAxisRight().addLimitLine(gLine);
    }

    private float dimenToDp(int dimensionResourceId) {
        // getDimension returns pixels and dividing by the density gives dp, the unit these text
        // sizes are passed in; example: 36 px at density 3 gives 12.
        return resources.getResources().getDimension(dimensionResourceId) / resources.getResources().getDisplayMetrics().density;
    }

    private String formatValue(GraphParameterConfig config, Number value) {
        // Going through toString avoids binary float artifacts; example: 21.456 with one decimal
        // and unit "°C" gives "21.5 °C", and BigDecimal's text always uses a dot as separator.
        BigDecimal number = new BigDecimal(value.toString()).setScale(config.getDecimalDigits(), RoundingMode.HALF_UP);
        return String.format("%s %s", number, config.getUnit());
    }

    /**
     * Moves the x window so maxX is the newest time. Example with xRange 120 and maxX 200: a left
     * label "80 s" at 80, a gray line labelled "200 s" at 200, and the axis running from 80 to
     * 260.
     */
    private void updateXAxis(int maxX) {
        LimitLine left = new LimitLine((float)maxX - xRange);
        left.setLabel(String.format(Locale.US, "%d s", maxX - Math.round(xRange)));
        left.setLineColor(Color.TRANSPARENT);
        left.setLineWidth(2.0F);
        left.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        left.setTextColor(Color.DKGRAY);
        left.setTextSize(dimenToDp(R.dimen.param_label_height));
        left.setTypeface(boldTypeface);

        LimitLine right = new LimitLine((float)maxX);

        right.setLabel(String.format(Locale.US, "%d s", maxX));
        right.setLineColor(Color.DKGRAY);
        right.setLineWidth(2.0F);
        right.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        right.setTextColor(Color.DKGRAY);
        right.setTextSize(dimenToDp(R.dimen.param_label_height));
        right.setTypeface(boldTypeface);
        AxisBase xAxis = chart.getXAxis();
        xAxis.removeAllLimitLines();
        // The left label is only added once the window has scrolled past time zero; at maxX 100
        // with xRange 120 it is left out.
        if ((float)maxX > xRange) {
            xAxis.addLimitLine(left);
        }

        xAxis.addLimitLine(right);
        Intrinsics.checkNotNullExpressionValue(xAxis, "xAxis");
        xAxis.setAxisMinimum(maxX - xRange);
        xAxis.setAxisMaximum(maxX + xHalfRange);
    }

    private void refreshChart() {
        LineData lineData = chart.getLineData();
        // The data object is told to recompute its bounds before the chart is, and postInvalidate
        // schedules the redraw so it may be called off the UI thread.
        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.postInvalidate();
    }

    private float normalizeValue(Number value, GraphParameterConfig parameterConfig) {
        // Maps minValue to 0 and maxValue to 100; example: range -20 to 80 gives scale 1, so the
        // value 30 becomes (20 + 30) * 1 = 50. Values outside the range land outside 0..100.
        float scale = 100.0F / (float)(parameterConfig.getMaxValue() - parameterConfig.getMinValue());
        int min = 0 - parameterConfig.getMinValue();
        return (float)(min + value.floatValue()) * scale;
    }

    /**
     * Values pair with configs by position in the map's key order; zip stops at the shorter side,
     * so extra values are dropped and series without a value get no new point.
     */
    public void plotValues(int timeSeconds, List<? extends Number> parameterValues) {
        Intrinsics.checkNotNullParameter(parameterValues, "parameterValues");
        this.updateXAxis(timeSeconds);
        // Clearing first removes the previous call's labels, and the baseline is then restored, so
        // only the current labels remain.
        chart.getAxisRight().removeAllLimitLines();
        addBaselineLine();
        Iterable valuesWithConfigs = CollectionsKt.zip(parameterValues, seriesByConfig.keySet());
        Collection normalizedValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(valuesWithConfigs, 10));

        for (Pair pair : (Iterable<Pair>) valuesWithConfigs) {
            normalizedValues.add(normalizeValue((Number)pair.component1(), (GraphParameterConfig)pair.component2()));
        }

        // Each element is ((raw value, height), config), sorted by height ascending so labels are
        // placed from bottom to top.
        Iterable sortedEntries = CollectionsKt.sortedWith(CollectionsKt.zip(CollectionsKt.zip(parameterValues, normalizedValues), seriesByConfig.keySet()), new ValueComparator<>());
        // Starting at -15 means the first label is shifted only when its height is below 0 (-15 +
        // 0 + 15).
        float prevHeight = -15.0F;
        float overallOffset = 0.0F;

        for (Pair entry : (Iterable<Pair>) sortedEntries) {
            Pair valueAndHeight = (Pair)entry.component1();
            GraphParameterConfig config = (GraphParameterConfig)entry.component2();
            Number value = (Number)valueAndHeight.getFirst();
            float heightRequired = ((Number)valueAndHeight.getSecond()).floatValue();

            // Shift labels that would overlap the previous one.
            float offset;
            // Each label goes at least 15 above the previous label's final position. Example:
            // previous height 40 unshifted, next 48: 48 < 55, so the offset is 7 and its label
            // sits at 55; a following 50 is below 48 + 7 + 15 = 70, so its offset is 20, placing
            // it at 70.
            if (heightRequired < prevHeight + overallOffset + 15.0F) {
                offset = -(heightRequired - prevHeight) + overallOffset + 15.0F;
            } else {
                offset = 0.0F;
            }

            float currentOffset = offset;
            String title = config.getTitle();
            String valueLabel = formatValue(config, value);
            TrendSeries series = seriesByConfig.get(config);
            // The config came from the map's own keys, so the lookup finds its series.
            Intrinsics.checkNotNull(series);
            addDataPoint(series, timeSeconds, heightRequired, title, valueLabel, currentOffset);
            prevHeight = heightRequired;
            overallOffset = currentOffset;
        }

        refreshChart();
    }

    public static final class TrendingGraphCompanion {
        private TrendingGraphCompanion() {
            super();
        }

        public TrendingGraphCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
