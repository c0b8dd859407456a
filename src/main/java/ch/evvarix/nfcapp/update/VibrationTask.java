/*
 * Vibrates off the calling thread: vibrate() submits a timing pattern as an AsyncCommand, and
 * compute() plays it once on Android's Vibrator, repeat index -1. Patterns alternate off and on
 * durations in milliseconds, starting with a delay.
 */
package ch.evvarix.nfcapp.update;

import android.os.Vibrator;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import ch.ergon.android.util.task.AsyncCommand;

public class VibrationTask extends AsyncCommand<long[], Void> {

    private final Vibrator vibrator;

    public VibrationTask(Vibrator vibrator, ListeningExecutorService commandExecutor, Executor uiExecutor, Executor backgroundExecutor) {
        super(false, commandExecutor, uiExecutor, backgroundExecutor);
        this.vibrator = vibrator;
    }

    public static long[] doublePulsePattern() {
        // Starts at once, 200 ms on, 100 ms off, 200 ms on.
        return new long[]{0L, 200L, 100L, 200L};
    }

    public static long[] shortPulsePattern() {
        return new long[]{0L, 200L};
    }

    public static long[] longPulsePattern() {
        return new long[]{0L, 500L};
    }

    public void vibrate(long[] pattern) {
        submitAsync(pattern);
    }

    @Override
    protected Void compute(long[] pattern) {
        // null plays one 500 ms vibration; otherwise a pattern needs at least two entries and
        // every entry after the leading delay above 0, or checkArgument throws
        // IllegalArgumentException before anything vibrates.
        if (pattern == null) {
            this.vibrator.vibrate(500L);
        } else {
            Preconditions.checkArgument(pattern.length > 1, "Pattern must at least have length 2");
            for (int i = 1; i < pattern.length; i++) {
                Preconditions.checkArgument(pattern[i] > 0L, "All vibration periods (except first) must be > 0ms");
            }
            this.vibrator.vibrate(pattern, -1);
        }
        return null;
    }
}
