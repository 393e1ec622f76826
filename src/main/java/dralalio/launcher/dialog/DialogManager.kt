/*
 * Tracks the dialog shown now, both its holder and the view made for it, and keeps at most one:
 * showing a new dialog dismisses the old one first.
 */
package dralalio.launcher.dialog

import dralalio.launcher.core.LauncherHost

/** Shows one dialog at a time in the activity in front. */
class DialogManager(private val host: LauncherHost) {
    var currentDialog: DialogHolderBase? = null
        private set
    var shown: DialogFactory<out DialogHolderBase>? = null
        private set

    /** Shows [dialog] in the activity in front, in place of the one shown before. */
    fun showDialog(dialog: DialogHolderBase) {
        // Throws IllegalStateException before anything is dismissed when no activity is in front,
        // so the dialog already shown stays.
        val activity = checkNotNull(host.activityHub.currentActivity()) { "No activity to show a dialog in" }
        dismiss()
        shown = dialog.createDialog(activity)
        currentDialog = dialog
    }

    fun setExpanded(expanded: Boolean) {
        shown?.setExpanded(expanded)
    }

    /**
     * Does nothing when no dialog is shown. Otherwise the dialog's own dismiss removes its view
     * and tells its holder.
     */
    fun dismiss() {
        shown?.dismiss()
        shown = null
        currentDialog = null
    }
}
