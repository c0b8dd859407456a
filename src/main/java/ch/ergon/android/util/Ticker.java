/*
 * Abstract time source whose shared system instance reads System.nanoTime; the companion exposes
 * that same instance, and subclasses can supply other readings.
 */
package ch.ergon.android.util;

public abstract class Ticker {

    public static final TickerCompanion companion = new TickerCompanion();

    private static final Ticker systemClock = new Ticker() {
        @Override
        public long read() {
            // Monotonic, so suited to measuring intervals but not to telling wall-clock time.
            return System.nanoTime();
        }
    };

    protected Ticker() {
    }

    public static final Ticker getSystemClock() {
        return systemClock;
    }

    public abstract long read();


    public static final class TickerCompanion {

        private TickerCompanion() {
        }

        public final Ticker getSystemClock() {
            return Ticker.getSystemClock();
        }

    }

}
