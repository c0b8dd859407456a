package ch.ergon.android.util.task;

/**
 * The command pattern interface.
 * The command should know how it should be executed.
 *
 * @param <P> parameter type
 * @param <R> result type
 */
public interface Command<P, R> {

  /**
   * AsyncCommand returns failures as results instead of throwing, and ResultCallback relies on
   * that.
   */
  CommandResult<R> execute(P param);

}
