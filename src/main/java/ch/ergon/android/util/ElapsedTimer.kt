package ch.ergon.android.util

/**
 * The [Stopwatch] of the NFC transfer and progress code.
 */
class ElapsedTimer private constructor(ticker: Ticker) : Stopwatch(ticker) {

  /**
   * Creates started timers on one ticker.
   */
  class Source(private val ticker: Ticker) {
    fun start(): ElapsedTimer = ElapsedTimer(ticker).also { it.start() }
  }

  companion object {
    @JvmField
    val SYSTEM = Source(Ticker.getSystemClock())

    /**
     * A timer that is not started yet.
     */
    @JvmStatic
    fun create(): ElapsedTimer = ElapsedTimer(Ticker.getSystemClock())

    fun startNew(): ElapsedTimer = SYSTEM.start()
  }
}
