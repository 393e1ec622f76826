/*
 * Gives every launcher activity a FrameLayout root that dialogs use as their container. It reports
 * resume and pause to the host's activity hub, which tracks the activity in front.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogHost

/** An activity of the launcher: it tells the hub when it is in front and hosts dialogs. */
abstract class BaseActivity : Activity(), DialogHost {
    /**
     * Set in onCreate; reading container before then throws UninitializedPropertyAccessException.
     */
    private lateinit var root: FrameLayout

    val host: LauncherHost
        get() = LauncherHost.get(this)

    override val container: ViewGroup
        get() = root

    override val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = FrameLayout(this)
        setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        host.activityHub.onResumed(this)
    }

    override fun onPause() {
        // The hub is told before super.onPause, while this activity is still current.
        host.activityHub.onPaused(this)
        super.onPause()
    }
}
