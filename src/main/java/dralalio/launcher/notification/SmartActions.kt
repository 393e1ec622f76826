/*
 * Registers this service with MediaSessionManager on construction and unregisters it in release.
 * release must be called for the registration to end.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.media.session.MediaSessionManager
import actions.IntentFlagHelper

/**
 * Media notifications are shown through their sessions' controllers rather than as dots: this
 * registers the listener for the active sessions and tells media notifications apart.
 */
class SmartActions(private val context: NotificationListener) {
    private val sessions = context.getSystemService(MediaSessionManager::class.java)

    init {
        try {
            sessions.addOnActiveSessionsChangedListener(context, NotificationListener.getComponentName(context))
        } catch (e: SecurityException) {
            IntentFlagHelper.reportError(e)
        }
    }

    fun matches(entry: NotificationEntry): Boolean =
        entry.notification().notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION)

    fun release() {
        sessions.removeOnActiveSessionsChangedListener(context)
    }
}
