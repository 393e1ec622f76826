/*
 * Mirrors the system's active notifications into a ListenerState and a DotController so
 * notification dots can be shown, and passes media session controllers to the same DotController.
 * Posts and removals are batched in pendingNotifications by kind. Each batch is flushed 250 ms
 * after its first item, or at once when the other kind arrives, rankings are refreshed, a
 * notification is dismissed or the listener disconnects. Work runs inline when DeviceType.isTablet
 * is true and is otherwise posted to the main-looper handler. The companion holds the connected
 * instance and one Callback, which is attached either right away or when the listener later
 * connects.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import actions.CollectionUtils
import actions.DemoMode
import actions.IntentFlagHelper
import actions.ItemData
import dralalio.launcher.util.DeviceType
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("unused")
class NotificationListener : NotificationListenerService(),
    MediaSessionManager.OnActiveSessionsChangedListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Receives the ListenerState and DotController events once attached, plus the whole state on
     * connect and the batches of queued removal updates.
     */
    interface Callback :
        ListenerState.Listener,
        DotController.Listener {
        fun onStateChanged(state: ListenerState)

        fun onUpdates(updates: List<NotificationEntry>)
    }

    /**
     * Static holders let a Callback be registered before or after the service connects; instance
     * is non-null only between onListenerConnected and onListenerDisconnected.
     */
    companion object {
        private var instance: NotificationListener? = null
        private var callback: Callback? = null
        fun getCallback(): Callback? = callback

        fun getInstance(): NotificationListener? = instance
        fun setInstance(instance: NotificationListener?) {
            this.instance = instance
        }

        fun getComponentName(context: Context) =
            ComponentName(context, NotificationListener::class.java)

        /**
         * getRanking fills the passed Ranking in place and returns whether the key was found, so
         * callers read ranking only after a true result; a null map counts as no match.
         */
        fun matches(
            notification: StatusBarNotification,
            rankingMap: RankingMap?,
            ranking: Ranking,
        ): Boolean = rankingMap?.getRanking(notification.key, ranking) ?: false

        fun updateCallback(callback: Callback?) {
            this.callback = callback
        }

        /**
         * The callback is always stored, so a later onListenerConnected can attach it; when a
         * service is already connected it is wired in at once.
         */
        fun setCallback(callback: Callback) {
            updateCallback(callback)
            instance?.attachCallback(callback)
        }

        /**
         * Clears the stored callback and unhooks it from the live instance's state and dot
         * controller, so no further events reach it.
         */
        fun reset() {
            updateCallback(null)
            instance?.detachCallback()
        }
    }

    /**
     * Main-looper handler that runs the non-tablet callbacks and the 250 ms delayed flushes.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var context: Context
    lateinit var preferences: SharedPreferences
    private lateinit var smartActions: SmartActions

    val state: ListenerState = ListenerState()
    lateinit var dotController: DotController

    private var rankingMap: RankingMap? = null
    private var connected = false

    // set when a ranking update arrives, cleared once the dots were re-ranked
    private var rankingChanged = false

    /**
     * Kind of the batch currently in pendingNotifications; null means nothing is scheduled, and
     * flushRunnable expects it to be non-null.
     */
    private var pendingAction: PendingAction? = null
    private val groupCache = ItemData() // pre-initiated group key for search
    /**
     * Keyed by notification key, so a second post or removal of the same key inside one batch
     * replaces the first and is handled once.
     */
    private val pendingNotifications = mutableMapOf<String, StatusBarNotification>()

    private var dotsEnabled: Boolean = true
    /**
     * Scratch Ranking that getRanking overwrites on every lookup; RankingInfo must be built from
     * it right after the matching call.
     */
    private var ranking = Ranking()
    /**
     * Removal updates collected while no callback is attached, delivered on the next
     * attachCallback.
     */
    private val pendingUpdates: MutableList<NotificationEntry> = mutableListOf()

    enum class PendingAction {
        POSTED, REMOVED
    }

    /**
     * Only the target thread differs between branches: tablets enqueue inline, other devices post
     * to the main handler.
     */
    private fun handleNotificationPosted(
        notification: StatusBarNotification?,
        rankingMap: RankingMap?,
    ) {
        if (notification == null) return

        if (DeviceType.isTablet) {
            enqueueNotification(notification, rankingMap)
        } else {
            handler.post {
                enqueueNotification(notification, rankingMap)
            }
        }
    }

    /**
     * Example: a post of k1 at 0 ms schedules a flush at 250 ms; a removal of k2 at 100 ms flushes
     * k1 at once, then starts a REMOVED batch due at 350 ms.
     */
    private fun handleNotificationRemoved(
        notification: StatusBarNotification?,
        reason: Int?,
    ) {
        if (notification == null) return

        if (DeviceType.isTablet) {
            // Flushing pending posts first puts a just-posted entry into state, so queueUpdate and
            // the later removal can find it.
            if (pendingAction == PendingAction.POSTED) flushPending()

            if (reason != null) {
                // Runs before the batched removal takes the entry out of state, while findEntry
                // can still locate it.
                queueUpdate(
                    notification,
                    reason,
                )
            }
            // Only the first item of a batch schedules the flush; later items just join the map.
            if (pendingNotifications.isEmpty()) {
                pendingAction = PendingAction.REMOVED
                handler.postDelayed(
                    flushRunnable,
                    250L,
                )
            }
            pendingNotifications[notification.key] = notification
        } else {
            handler.post {
                if (pendingAction == PendingAction.POSTED) flushPending()

                if (reason != null) {
                    queueUpdate(
                        notification,
                        reason,
                    )
                }
                if (pendingNotifications.isEmpty()) {
                    pendingAction = PendingAction.REMOVED
                    handler.postDelayed(
                        flushRunnable,
                        250L,
                    )
                }
                pendingNotifications[notification.key] = notification
            }
        }
    }

    /**
     * Applies a whole batch: posts that still have a ranking become entries with dots, and
     * removals drop the matching state entries and dots. While disconnected, the batch is dropped
     * and the map is still cleared.
     */
    private val flushRunnable =
        Runnable {
            when (pendingAction ?: throw SwitchCaseException(null)) {
                PendingAction.POSTED -> {
                    pendingNotifications.values.forEach {
                        if (matches(it, rankingMap, ranking)) {
                            val entry = NotificationEntry(
                                context = context,
                                notification = it,
                                ranking = RankingInfo(it, ranking),
                            )
                            if (connected) {
                                addNotificationDot(entry)
                            }
                        }
                    }
                }
                PendingAction.REMOVED -> {
                    pendingNotifications.values.forEach {
                        if (connected) {
                            val entry = findEntry(it)
                            if (entry != null) {
                                removeNotificationDot(
                                    entry
                                )
                            }
                        }
                    }
                }
            }
            // Resetting both fields ends the batch, so the next post or removal starts a new one
            // with its own timer.
            pendingAction = null
            pendingNotifications.clear()
        }

    /**
     * Cancels the delayed run so the batch is not applied twice, then applies it synchronously.
     */
    private fun flushPending() {
        if (pendingAction == null) return
        handler.removeCallbacks(flushRunnable)
        flushRunnable.run()
    }

    // re-ranks the known entries and refreshes the dots whose ranking changed
    private fun updateRankings() {
        // Pending posts are flushed first so freshly posted entries are re-ranked too. Changed
        // entries are collected before any are re-added, so the groups are not modified while
        // being iterated. The flag stays set when no map is known yet.
        if (rankingChanged && dotsEnabled) {
            flushPending()
            val rankingMap = rankingMap
            if (rankingMap != null) {
                val updated = ArrayList<NotificationEntry>()
                for (group in state.getGroups()) {
                    for (entry in group.entries) {
                        if (!rankingMap.getRanking(entry.key(), ranking)) continue
                        val info = RankingInfo(entry.notification(), ranking)
                        // Entries whose ranking did not change are skipped, so only real changes
                        // reach the dot controller.
                        if (entry.rankingInfo() == info) continue
                        updated.add(NotificationEntry(entry, info))
                    }
                }
                for (entry in updated) {
                    addNotificationDot(entry)
                }
                rankingChanged = false
            }
        }
    }

    private fun enqueueNotification(
        notification: StatusBarNotification,
        rankingMap: RankingMap?,
    ) {
        // The one-argument post callback passes null, so the last known map is kept instead of
        // being erased.
        if (rankingMap != null) this.rankingMap = rankingMap
        // Keeps the order of events: removals queued before this post are applied before it.
        if (pendingAction == PendingAction.REMOVED) flushPending()

        if (pendingNotifications.isEmpty()) {
            pendingAction = PendingAction.POSTED
            handler.postDelayed(
                flushRunnable,
                250L,
            )
        }
        pendingNotifications[notification.key] = notification
    }

    private fun addNotificationDot(entry: NotificationEntry) {
        if (!dotsEnabled) return
        when {
            // Entries accepted by smartActions.matches get no dot and are not added to state.
            smartActions.matches(entry) -> return
            else -> {
                state.add(entry)
                dotController.setDot(entry, true)
            }
        }
    }

    private fun removeNotificationDot(entry: NotificationEntry) {
        if (!dotsEnabled) return
        state.remove(entry)
        dotController.setDot(entry, false)
    }

    /**
     * groupCache is reset from the notification instead of allocating a key per lookup; the hash
     * is computed once for all entries of the group.
     */
    private fun findEntry(notification: StatusBarNotification): NotificationEntry? {
        groupCache.clear(notification) // re-initiate cache
        val key = notification.key
        val hashCode = key.hashCode()
        return state.getGroupFor(key = groupCache)
            ?.entries
            ?.find { it.matchesKey(key, hashCode) }
    }

    /**
     * Returns the group's summary only when entry is its last non-summary child. Example: with
     * summary S and children A and B, dismissing A yields null; once B is gone, dismissing A
     * yields S. A group of one entry always yields null.
     */
    private fun findGroupSummary(entry: NotificationEntry): NotificationEntry? {
        return state.getGroupFor(key = entry.parentKey())?.let {
            if (it.entries.size == 1) return@let null

            var summary: NotificationEntry? = null
            for (s in it.entries) {
                if (entry.groupKey() != s.groupKey()) continue
                if (s.isSummary()) {
                    if (summary == null) summary = s
                    continue
                }
                if (entry == s) continue
                return null
            }

            summary
        }
    }

    /**
     * Failures yield null so callers treat them as no notifications; only unexpected exceptions
     * are reported.
     */
    private fun getActiveNotificationsSafe(): Array<StatusBarNotification>? {
        return try {
            activeNotifications
        } catch (ignored: SecurityException) {
            null
        } catch (ignored: OutOfMemoryError) {
            null
        } catch (e: Exception) {
            IntentFlagHelper.reportError(e)
            null
        }
    }

    /**
     * The removal reason arrives as index; nothing is queued unless demo mode is enabled or when
     * the entry is no longer in state.
     */
    private fun queueUpdate(
        it: StatusBarNotification,
        index: Int,
    ) {
        if (!DemoMode.instance.isEnabled) return

        val entry = findEntry(it) ?: return
        entry.setIndex(index)
        entry.setTime(System.currentTimeMillis())
        pendingUpdates.add(entry)
        if (callback != null) flushUpdates(callback ?: return)
    }

    private fun flushUpdates(callback: Callback) {
        // The callback receives a copy, so clearing the queue afterwards does not empty the list
        // it holds.
        callback.onUpdates(ArrayList(pendingUpdates))
        pendingUpdates.clear()
    }

    /**
     * Ranking changes that arrived without a callback were deferred, so they are applied here
     * before the queued updates are delivered.
     */
    private fun attachCallback(callback: Callback) {
        state.setCallback(callback)
        dotController.setCallback(callback)
        updateRankings()
        if (pendingUpdates.isNotEmpty()) flushUpdates(callback)
    }

    private fun detachCallback() {
        state.setCallback(null)
        dotController.setCallback(null)
    }

    fun matchesRanking(
        notification: StatusBarNotification,
        ranking: Ranking,
    ) = matches(notification, currentRanking, ranking)

    /**
     * The group summary is cancelled together with its last child so it is not left on its own. If
     * cancelling throws, only the local dot is removed. The result is true in every case.
     */
    fun dismissNotification(entry: NotificationEntry): Boolean {
        flushPending()

        try {
            if (!entry.isSummary() && entry.groupKey() != null) {
                findGroupSummary(entry)
                    ?.run { cancelNotification(key()) }
            }

            cancelNotification(entry.key())
        } catch (e: Exception) {
            removeNotificationDot(entry)
            IntentFlagHelper.reportError(e)
        }
        return true
    }

    fun loadActiveNotifications() {
        flushPending()

        // Reset happens before the dots check, so turning dots off clears all entries and loads
        // nothing.
        state.reset()
        if (!dotsEnabled) return
        getActiveNotificationsSafe()?.run {
            val currentRanking = currentRanking
            // Each active notification goes through the normal POSTED batch, so dots appear once
            // the 250 ms flush runs.
            forEach { enqueueNotification(it, currentRanking) }
        }
    }

    fun getHandler(): Handler = handler

    /**
     * Smart actions are fetched off the main thread on a snapshot of the group. The group is
     * looked up again afterwards because it may have changed meanwhile, and only entries still in
     * it get dots.
     */
    suspend fun addCustomSmartActions(item: ItemData) {
        val group = state.getGroupFor(item) ?: return
        val oldNotifications = group.entries ?: return
        val entries = ArrayList(oldNotifications)
        val collected = withContext(Dispatchers.Default) {
            entries.mapNotNull { it.fetchSmartAction() }
        }
        if (collected.isEmpty()) return
        val groupAfter = state.getGroupFor(item) ?: return
        val currentNotifications = groupAfter.entries ?: return
        if (!dotsEnabled) return
        for (entry in collected) {
            if (currentNotifications.contains(entry)) {
                state.add(entry)
                dotController.setDot(
                    entry,
                    true,
                )
            }
        }
    }

    override fun onActiveSessionsChanged(controllers: MutableList<MediaController>?) {
        if (DeviceType.isTablet) {
            // Pending notification batches are applied before the controllers change.
            flushPending()

            dotController.setControllers(controllers ?: CollectionUtils.empty())
        } else {
            handler.post {
                flushPending()

                dotController.setControllers(controllers ?: CollectionUtils.empty())
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The non-tablet branch sets the lateinit fields in a posted message; later handler work
        // that touches them must run after this message.
        if (DeviceType.isTablet) {
            context = applicationContext
            preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            preferences.registerOnSharedPreferenceChangeListener(this)

            // Dots default to off when the preference was never written.
            dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)

            dotController = DotController(this)
            smartActions = SmartActions(context = this)
        } else {
            handler.post {
                context = applicationContext
                preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                preferences.registerOnSharedPreferenceChangeListener(this)

                dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)

                dotController = DotController(this)
                smartActions = SmartActions(context = this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (DeviceType.isTablet) {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
            smartActions.release()
        } else {
            handler.post {
                preferences.unregisterOnSharedPreferenceChangeListener(this)
                smartActions.release()
            }
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()

        if (DeviceType.isTablet) {
            setInstance(this)
            // connected is set before loading so the flush of the loaded notifications adds dots
            // instead of dropping them.
            connected = true
            dotController.refresh()
            loadActiveNotifications()
            callback?.let { callback ->
                callback.onStateChanged(state)
                attachCallback(callback)
            }
        } else {
            handler.post {
                setInstance(this)
                connected = true
                dotController.refresh()
                loadActiveNotifications()
                callback?.let { callback ->
                    callback.onStateChanged(state)
                    attachCallback(callback)
                }
            }
        }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()

        if (DeviceType.isTablet) {
            // Flushes while connected is still true so queued changes are applied before state and
            // dots are cleared.
            flushPending()

            setInstance(null)
            connected = false
            state.reset()
            dotController.clear()
        } else {
            handler.post {
                flushPending()

                setInstance(null)
                connected = false
                state.reset()
                dotController.clear()
            }
        }
    }

    override fun onNotificationPosted(notification: StatusBarNotification?) {
        handleNotificationPosted(notification, null)
    }

    override fun onNotificationPosted(
        notification: StatusBarNotification?,
        rankingMap: RankingMap?,
    ) {
        handleNotificationPosted(notification, rankingMap)
    }

    override fun onNotificationRankingUpdate(rankingMap: RankingMap?) {
        super.onNotificationRankingUpdate(rankingMap)
        // Rankings are only re-applied when a callback is attached; otherwise rankingChanged
        // defers the work to attachCallback.
        if (rankingMap == null) return

        if (DeviceType.isTablet) {
            this.rankingMap = rankingMap
            rankingChanged = true
            if (getCallback() != null) updateRankings()
        } else {
            handler.post {
                this.rankingMap = rankingMap
                rankingChanged = true
                if (getCallback() != null) updateRankings()
            }
        }
    }

    override fun onNotificationRemoved(notification: StatusBarNotification?) {
        handleNotificationRemoved(notification, null)
    }

    override fun onNotificationRemoved(
        notification: StatusBarNotification?,
        rankingMap: RankingMap?,
    ) {
        // The ranking map is not forwarded and the reason is null, so this path queues no removal
        // update.
        handleNotificationRemoved(notification, null)
    }

    override fun onNotificationRemoved(
        notification: StatusBarNotification?,
        rankingMap: RankingMap?,
        reason: Int,
    ) {
        handleNotificationRemoved(notification, reason)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?,
    ) {
        when (key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                // Reloading after the flag changes rebuilds state when dots turn on and empties it
                // when they turn off.
                dotsEnabled = preferences.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
                loadActiveNotifications()
            }
        }
    }
}
