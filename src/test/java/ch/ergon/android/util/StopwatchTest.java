/*
 * Drives Stopwatch with a FakeTicker whose time moves only when a test advances it, so every
 * elapsed value is exact. JUnit creates a new instance for each test, so each test gets a fresh
 * ticker that starts at zero. Against that ticker the tests check start, stop, reset, split,
 * toString and the factory methods.
 */
package ch.ergon.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The timing rules the NFC polling loops and the profile loader rely on. */
public class StopwatchTest {

    /**
     * Ticker whose reading is a manually advanced nanosecond counter.
     */
    private static final class FakeTicker extends Ticker {
        long nanos;

        @Override
        public long read() {
            return nanos;
        }

        void advanceMillis(long millis) {
            // Converts to nanoseconds so that read() keeps to Ticker's unit.
            nanos += TimeUnit.MILLISECONDS.toNanos(millis);
        }
    }

    private final FakeTicker ticker = new FakeTicker();

    @Test
    public void countsOnlyWhileRunningAndStartingAgainDoesNotRestart() {
        Stopwatch stopwatch = new Stopwatch(ticker).start();
        ticker.advanceMillis(100);
        // Starting again while running changes nothing: 100 + 50 = 150 ms are counted, and the
        // 1000 ms after stop are not.
        stopwatch.start();
        ticker.advanceMillis(50);
        stopwatch.stop();
        ticker.advanceMillis(1000);
        assertFalse(stopwatch.isRunning());
        assertEquals(150, stopwatch.elapsed(TimeUnit.MILLISECONDS));

        stopwatch.start();
        ticker.advanceMillis(10);
        // Starting again adds to the earlier total: 150 + 10 = 160.
        assertEquals(160, stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    @Test
    public void resetStopsAndClears() {
        Stopwatch stopwatch = new Stopwatch(ticker).start();
        ticker.advanceMillis(70);
        stopwatch.reset();
        assertFalse(stopwatch.isRunning());
        assertEquals(0, stopwatch.elapsed(TimeUnit.MILLISECONDS));
        stopwatch.start();
        ticker.advanceMillis(30);
        assertEquals(30, stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    @Test
    public void splitEndsTheLapAndStartsTheNextOne() {
        Stopwatch stopwatch = new Stopwatch(ticker).start();
        ticker.advanceMillis(40);
        // split returns a stopwatch that holds the 40 ms lap, and stop freezes it there. The
        // original stopwatch restarts from zero, so 25 ms later it reads 25.
        Stopwatch lap = stopwatch.split().stop();
        ticker.advanceMillis(25);
        assertEquals(40, lap.elapsed(TimeUnit.MILLISECONDS));
        // toString gives the elapsed value followed by its unit.
        assertEquals("25 ms", stopwatch.toString());
    }

    @Test
    public void factoriesStartOrNot() {
        assertTrue(Stopwatch.createStarted().isRunning());
        assertFalse(Stopwatch.Companion.createUnstarted().isRunning());
        assertTrue(Stopwatch.DEFAULT.start().isRunning());
        assertTrue(ElapsedTimer.SYSTEM.start().isRunning());
        assertFalse(ElapsedTimer.create().isRunning());
    }
}
