package ch.ergon.android.util.task;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Asynchronous command, where invocation is offloaded to a background thread.
 * The <code>schedule</code> and <code>submit*</code> methods are asynchronous (do not block the calling thread).
 * The callback is executed on the <code>backgroundExecutor</code> or <code>mainExecutor</code> depending on the implementation of <code>ResultCallback</code>.
 *
 * @param <P> parameter type
 * @param <R> result type
 */
public abstract class AsyncCommand<P, R> implements Command<P, R> {

  /**
   * A typed null that schedule passes for commands without parameters.
   */
  private final P nullParam = null;
  private final boolean requiresParam;
  private final ListeningExecutorService executorService;
  private final Executor mainExecutor;
  private final Executor backgroundExecutor;

  public AsyncCommand(boolean requiresParam, ListeningExecutorService executorService, Executor mainExecutor, Executor backgroundExecutor) {
    this.requiresParam = requiresParam;
    this.executorService = executorService;
    this.mainExecutor = mainExecutor;
    this.backgroundExecutor = backgroundExecutor;
  }

  @Override
  public final CommandResult<R> execute(P param) {
    // Every Exception becomes a failure result, so futures from submitAsync complete normally and
    // callbacks see failures through onResult. Errors are not caught.
    try {
      return CommandResult.success(this, compute(param));
    } catch (Exception e) {
      return CommandResult.failure(this, e);
    }
  }

  protected abstract R compute(P param);

  /**
   * Convenience method to execute this command if it has no parameters.
   * Execution is offloaded in a background thread.
   * The callback is run in the <code>mainExecutor</code> for a <code>SimpleResultCallback</code>, else in the <code>backgroundExecutor</code>.
   *
   * @param callback to run when execution is done.
   * @return a <code>ListenableFuture</code>, may be used to interact with the command's completion
   * @throws java.lang.IllegalArgumentException if this command requires parameters
   * @see #submitAsync(Object)
   */
  public ListenableFuture<CommandResult<R>> schedule(ResultCallback<R> callback) {
    // Without this check, compute would receive a null parameter.
    if (requiresParam) {
      throw new IllegalArgumentException("This command requires parameters, use schedule(P, callback) instead");
    }
    return submitWithCallback(nullParam, callback);
  }

  /**
   * Execute this command with the supplied parameter.
   * This method is non-blocking, execution is offloaded in a background thread.
   *
   * @param param parameters to pass to this command
   * @return a <code>ListenableFuture</code>, may be used to interact with the command's completion (no callback)
   * @see #submitWithCallback(Object, ResultCallback)
   */
  public ListenableFuture<CommandResult<R>> submitAsync(P param) {
    // Fails early with a message if the executor service was not supplied.
    Preconditions.checkNotNull(executorService, "Dependency Injection is not available or not properly configured");
    return executorService.submit(new CommandInvocation(this, param));
  }

  /**
   * Execute this command with the supplied parameter and supplied callback.
   * This method is non-blocking, execution is offloaded in a background thread.
   * The callback is run in the <code>mainExecutor</code> for a <code>SimpleResultCallback</code>, else in the <code>backgroundExecutor</code>.
   *
   * @param param    parameters to pass to this command
   * @param callback to run when execution is done, may be <code>null</code>.
   * @return a <code>ListenableFuture</code>, may be used to interact with the command's completion
   * @see #submitAsync(Object)
   */
  public ListenableFuture<CommandResult<R>> submitWithCallback(P param, ResultCallback<R> callback) {
    ListenableFuture<CommandResult<R>> future = submitAsync(param);
    if (callback != null) {
      // A SimpleResultCallback runs on mainExecutor; every other callback runs on
      // backgroundExecutor.
      Executor callbackExecutor = callback instanceof ResultCallback.SimpleResultCallback ? mainExecutor : backgroundExecutor;
      // Attached after submission; Guava still runs the callback if the future has already
      // completed.
      Futures.addCallback(future, callback, callbackExecutor);
    }
    return future;
  }

  class CommandInvocation implements Callable<CommandResult<R>> {

    private final Command<P, R> command;
    private final P param;

    CommandInvocation(Command<P, R> command, P param) {
      this.command = command;
      this.param = param;
    }

    @Override
    public CommandResult<R> call() {
      return command.execute(param);
    }
  }
}
