/*
 * Shared enable and disable logic for NFC handlers, with an optional self-restart. When repeating,
 * each enable schedules a disable-and-enable 50 seconds later on the main looper, which
 * reschedules itself until disable removes it.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

import android.os.Handler;
import android.os.Looper;

import ch.ergon.android.util.AppLog.TaggedLogger;

public abstract class BaseConnectionHandler implements ConnectionHandler {

    private final boolean repeating;

    private final TaggedLogger logger = new TaggedLogger(BaseConnectionHandler.class);

    private final Handler handler;

    private final Runnable repeatTask = () -> {
        logger.debug("executing disable and enable of nfc connection handler on samsung device every 50 seconds");
        disable();
        enable();
    };

    public BaseConnectionHandler(boolean repeating) {
        this.repeating = repeating;
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void enableReceiver();

    public abstract void disableReceiver();

    @Override
    public void enable() {
        enableReceiver();
        if (repeating) {
            handler.postDelayed(repeatTask, 50_000);
        }
    }

    @Override
    public void disable() {
        if (repeating) {
            // Removing the task first keeps a pending restart from turning a disabled receiver
            // back on.
            handler.removeCallbacks(repeatTask);
        }
        disableReceiver();
    }

}
