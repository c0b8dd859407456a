package ch.ergon.android.util.task;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

/**
 * Class to handle async results.
 * The result is always a <code>{@link CommandResult}</code>
 * and can contain a value or an exception.
 *
 * @param <R> result type
 */
public abstract class ResultCallback<R> implements FutureCallback<CommandResult<R>> {

  /**
   * Final implementation of <code>FutureCallback</code>, which calls <code>onResult</code>.
   */
  @Override
  public final void onSuccess(CommandResult<R> result) {
    // Failed commands also arrive here; check isFailure on the result.
    onResult(result);
  }

  @Override
  public final void onFailure(Throwable t) {
    // Only cancellation is expected here, because execute wraps exceptions. Anything else is
    // rethrown on the callback executor.
    if (t instanceof CancellationException) {
      onCancelled();
    } else {
      // unexpected, Command.execute wraps exceptions in a result
      throw new RuntimeException(t);
    }
  }

  /**
   * This is the same as <code>{@link com.google.common.util.concurrent.FutureCallback}</code>,
   * but the failure case already is handled by the superclass.
   *
   * @param result command result
   */
  public abstract void onResult(CommandResult<R> result);

  /**
   * This is called on cancellation.
   */
  public abstract void onCancelled();

  /**
   * Simple callback is executed in the main thread.
   */
  public abstract static class SimpleResultCallback<R> extends ResultCallback<R> {
  }

}
