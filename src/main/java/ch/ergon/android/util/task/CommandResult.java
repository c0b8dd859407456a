/*
 * Holds the outcome of one command run, with a value or an exception, and is built only through
 * success or failure. isFailure and isSuccess look only at whether the exception is null, so
 * failure(command, null) counts as a success.
 */
package ch.ergon.android.util.task;

/**
 * Wrapper class to collect <code>Command</code> results.
 *
 * @param <R> result type
 */
public final class CommandResult<R> {

  private final Command<?, R> command;
  private final R value;
  private final Exception exception;

  private CommandResult(Command<?, R> command, R value, Exception exception) {
    this.command = command;
    this.value = value;
    this.exception = exception;
  }

  public static <R> CommandResult<R> failure(Command<?, R> command, Exception exception) {
    return new CommandResult<R>(command, null, exception);
  }

  public static <R> CommandResult<R> success(Command<?, R> command, R value) {
    return new CommandResult<R>(command, value, null);
  }

  public Exception getException() {
    return exception;
  }

  public R getValue() {
    return value;
  }

  public boolean isFailure() {
    return exception != null;
  }

  public boolean isSuccess() {
    return exception == null;
  }
}
