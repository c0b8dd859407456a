package ch.ergon.android.util

/**
 * Starts a [Stopwatch] to measure how long a piece of work takes.
 */
object TimeMeasurement {
  fun start(): Stopwatch = Stopwatch.createStarted()
}
