/*
 * Inflates a background layout into the activity's content root as soon as it is constructed, and
 * removes it in onDestroy. Subclasses override the no-op lifecycle hooks; onCreateSuspend waits
 * for layout, then runs onCreate, which by default runs onBind.
 */
package dralalio.launcher.purchase.ui

import actions.Animations
import actions.HostContext
import android.view.ViewGroup
import dralalio.launcher.ui.UiTheme

abstract class PurchaseBackground(
    private val host: HostContext,
    layoutId: Int
) {
    protected val activity: UiTheme = host.activity
    protected val scope = host.controller.scope
    protected val container: ViewGroup = host.activity.contentRoot
    /**
     * Not attached here, so init adds it explicitly.
     */
    protected val backgroundView: ViewGroup = activity.layoutInflater.inflate(layoutId, container, false) as ViewGroup

    init {
        container.addView(backgroundView)
    }

    /**
     * Subclasses that override this without calling super skip onBind.
     */
    open suspend fun onCreate() = onBind()

    open fun onStateChanged(state: Int) {}

    protected open suspend fun onBind() {}

    open fun onHide() {}

    open fun onResume() {}

    open suspend fun onDestroy() {
        container.removeView(backgroundView)
    }

    // Waits on the inflated background view before running onCreate.
    suspend fun onCreateSuspend() {
        Animations.awaitLayout(backgroundView)
        onCreate()
    }
}
