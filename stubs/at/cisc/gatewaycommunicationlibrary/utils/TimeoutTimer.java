// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main looper. Starting it again restarts the countdown.
 */
public class TimeoutTimer {
    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            TimeoutCallback current = callback;
            if (current != null) {
                current.onTimeout(TimeoutTimer.this);
            }
        }
    };
    private volatile TimeoutCallback callback;

    public TimeoutTimer(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setCallback(TimeoutCallback callback) {
        this.callback = callback;
    }

    public void start() {
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, timeoutMillis);
    }

    public void start(TimeoutCallback callback) {
        setCallback(callback);
        start();
    }

    public void restart() {
        start();
    }

    public void stop() {
        handler.removeCallbacks(fire);
    }

    public void cancel() {
        stop();
    }
}
