package ch.evvarix.nfcapp.ui.activities.trending;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import de.trox.flowcheck.R;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * Trending through the app: the trend button of SupplyAirTemperature (the profile's parameter with
 * a trending configuration) opens the screen with the scanned configuration; it polls the device
 * every 2 s (the profile default) and plots the samples it reads.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class TrendingActivityTest {
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36});

    @Test
    public void pollsTheDeviceAndPlotsItsValues() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), TrendingActivity.class.getName())
                .putExtra("deviceConfiguration", ScannedConfiguration.of(device))
                .putExtra("displayParameterName", "SupplyAirTemperature");
        TrendingActivity activity = Robolectric.buildActivity(TrendingActivity.class, intent).setup().get();
        LineChart chart = activity.findViewById(R.id.trending_chart);
        LineDataSet line = chart.getLineData().getDataSets().get(0);
        for (long end = System.currentTimeMillis() + 60_000; line.getEntryCount() == 0 && System.currentTimeMillis() < end; ) {
            ScannedConfiguration.idle(250);
        }
        // plotted on the axis 0..100 of the parameter's range 0..50
        assertEquals(44.6f, line.getEntries().get(0).getY(), 0.01f);
        // 22.3 °C -> 30.0 °C, then 35.5 °C (fixpt scale 1: tenths), each plotted by a later poll
        device.setValue(22, new byte[]{0x01, 0x2C});
        float changed = awaitPlotted(line, 60f);
        device.setValue(22, new byte[]{0x01, 0x63});
        awaitPlotted(line, 71f);
        // two more polls write nothing back: the device keeps its value
        for (long end = System.currentTimeMillis() + 30_000; last(line).getX() < changed + 8 && System.currentTimeMillis() < end; ) {
            ScannedConfiguration.idle(250);
        }

        assertTrue(last(line).getX() >= changed + 8);
        assertEquals(71f, last(line).getY(), 0.01f);
        assertArrayEquals(new byte[]{0x01, 0x63}, device.getValue(22, 2));
    }

    @Test
    public void leftEdgeOfTheWindowIsLabelledWithItsTime() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        // 61 samples every 2 s: a window of 120 s, so at 200 s its left edge is at 80 s
        TrendingGraph graph = new TrendingGraph(new ResourcesWrapper(RuntimeEnvironment.getApplication()), chart,
                Collections.singletonList(new GraphParameterConfig("Supply air temperature", 0, 50, 1, "°C", true)), 2, 61);
        graph.plotValues(200, Collections.singletonList(22.3));

        LimitLine left = chart.getXAxis().getLimitLines().get(0);
        assertEquals(80f, left.getLimit(), 0f);
        assertEquals("80 s", left.getLabel());
    }

    private static Entry last(LineDataSet line) {
        return line.getEntries().get(line.getEntryCount() - 1);
    }

    private static float awaitPlotted(LineDataSet line, float y) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; Math.abs(last(line).getY() - y) > 0.01f && System.currentTimeMillis() < end; ) {
            ScannedConfiguration.idle(250);
        }
        assertEquals(y, last(line).getY(), 0.01f);
        return last(line).getX();
    }
}
