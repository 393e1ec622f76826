package actions

/**
 * Declares the calls a clock receives as its screen is shown, paused and destroyed.
 */
class ClockView {
    /** What a clock is told as the screen that shows it comes and goes. */
    interface Lifecycle {
        fun onVisible(time: Long)

        fun onPause()

        fun onDestroy()
    }
}
