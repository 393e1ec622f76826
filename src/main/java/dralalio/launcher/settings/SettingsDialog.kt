/*
 * Shows the settings store's preference adapter as the dialog's list and registers itself as that
 * adapter's change listener. Each time a preference group changes, the dialog title is replaced
 * and the list's fall-down layout animation runs again.
 */
package dralalio.launcher.settings

import android.view.animation.AnimationUtils
import dralalio.launcher.R
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogHost
import common.PreferenceChange
import common.PreferenceGroup

class SettingsDialog(dialog: DialogHost, holder: SettingsHolder) : BaseDialog<SettingsHolder>(dialog, holder, "TEST"), PreferenceChange.Listener {

    private val adapter: PreferenceChange

    init {
        adapter = holder.store.adapter
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(host.context, R.anim.settings_layout_fall_down)
        recyclerView.adapter = adapter
        adapter.listener = this
    }

    override fun onPreferenceChanged(group: PreferenceGroup, changed: Boolean) {

        // The title is set in a posted runnable, so it runs after this method returns. A titleRes
        // of -1 means the group has no title resource; a group with neither a resource nor a
        // non-empty title throws inside that runnable.
        messageTextView.post {
            messageTextView.text = when {
                group.titleRes != -1 -> {
                    resources.getString(group.titleRes)
                }
                group.title.isNotEmpty() -> {
                    group.title
                }
                else -> {
                    throw IllegalStateException()
                }
            }
        }

        // The adapter is reattached first, and the animation is scheduled after it.
        adapter.attachTo(recyclerView)
        recyclerView.scheduleLayoutAnimation()
    }
}
