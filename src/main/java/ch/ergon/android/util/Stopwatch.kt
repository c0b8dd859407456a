package ch.ergon.android.util

import java.util.concurrent.TimeUnit

/**
 * Measures elapsed time on a [Ticker]. Starting a running stopwatch or stopping a stopped one does
 * nothing.
 */
open class Stopwatch(private val ticker: Ticker = Ticker.getSystemClock()) {

  private var startTick = 0L
  private var elapsedNanos = 0L

  var isRunning = false
    private set

  fun start(): Stopwatch {
    if (!isRunning) {
      isRunning = true
      startTick = ticker.read()
    }
    return this
  }

  fun stop(): Stopwatch {
    if (isRunning) {
      elapsedNanos += ticker.read() - startTick
      isRunning = false
    }
    return this
  }

  /**
   * Sets the elapsed time to zero and stops the stopwatch.
   */
  fun reset(): Stopwatch {
    elapsedNanos = 0L
    isRunning = false
    return this
  }

  fun elapsed(unit: TimeUnit): Long = unit.convert(elapsedNanos(), TimeUnit.NANOSECONDS)

  /**
   * Ends the current lap: returns a stopwatch holding the lap's time, still running until stopped,
   * and starts this one again from zero.
   */
  fun split(): Stopwatch {
    val lap = Stopwatch(ticker)
    lap.elapsedNanos = elapsedNanos
    lap.startTick = startTick
    lap.isRunning = isRunning
    reset().start()
    return lap
  }

  private fun elapsedNanos(): Long = if (isRunning) elapsedNanos + ticker.read() - startTick else elapsedNanos

  override fun toString(): String = "${elapsed(TimeUnit.MILLISECONDS)} ms"

  /**
   * Creates started stopwatches on one ticker.
   */
  class Factory(private val ticker: Ticker) {
    fun start(): Stopwatch = Stopwatch(ticker).start()

    fun startNew(): Stopwatch = start()
  }

  companion object {
    @JvmField
    val DEFAULT = Factory(Ticker.getSystemClock())

    val instance: Factory
      get() = DEFAULT

    @JvmStatic
    fun createStarted(): Stopwatch = Stopwatch().start()

    fun createUnstarted(): Stopwatch = Stopwatch()

    fun start(): Stopwatch = createStarted()
  }
}
