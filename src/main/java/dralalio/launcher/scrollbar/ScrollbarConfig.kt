/*
 * Holds a scrollbar alignment setting with its defaults, plus a holder for a scroll listener
 * interface.
 */
package dralalio.launcher.scrollbar

/** How a list's scrollbar lines up its section letters. */
data class ScrollbarConfig(val alignment: Int = 0) {
    companion object {
        fun defaultConfig(): ScrollbarConfig = ScrollbarConfig()

        /**
         * Same as defaultConfig: returns a new config with alignment 0.
         */
        fun default(): ScrollbarConfig = defaultConfig()
    }
}

class ScrollDecoration {
    fun interface ScrollDecorationListener {
        fun onScrolled(position: Int)
    }
}
