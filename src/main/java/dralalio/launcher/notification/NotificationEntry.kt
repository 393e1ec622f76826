/*
 * Wraps a posted StatusBarNotification with a snapshot of its ranking, the app key it groups under
 * and a few cached values. Its identity is the notification key: equals compares keys and hashCode
 * returns the key's cached hash, so lists and sets treat a repost with the same key as the same
 * entry. A new ranking is applied by building a new entry through the copy constructor, which
 * carries the index and time over.
 */
package dralalio.launcher.notification

import actions.ItemData
import android.app.Notification
import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/** A posted notification with the ranking it had when it was added. */
class NotificationEntry(
    private val context: Context?,
    private val notification: StatusBarNotification,
    ranking: RankingInfo
) {
    private val rankingInfo = ranking
    /**
     * Computed once here, so parentKey() returns this same object on every call.
     */
    private val parentKey = ItemData(notification)
    private val keyHash = notification.key.hashCode()
    /**
     * These stay -1 and 0 until set; the copy constructor keeps the old entry's values.
     */
    private var index = -1
    private var time = 0L

    /** The same notification with a new ranking. */
    constructor(entry: NotificationEntry, info: RankingInfo) : this(entry.context, entry.notification, info) {
        index = entry.index
        time = entry.time
    }

    fun key(): String = notification.key

    fun notification(): StatusBarNotification = notification

    fun rankingInfo(): RankingInfo = rankingInfo

    /** The group the app put the notification in; null when it is in none. */
    fun groupKey(): String? = notification.notification.group

    /** The app the notification belongs to. */
    fun parentKey(): ItemData = parentKey

    fun isSummary(): Boolean = (notification.notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0

    /**
     * The cheap hash comparison rejects most keys before the string comparison runs.
     */
    fun matchesKey(key: String, hashCode: Int): Boolean = keyHash == hashCode && notification.key == key

    /** In demo mode: the reason the notification was removed. */
    fun setIndex(index: Int) {
        this.index = index
    }

    fun getIndex(): Int = index

    fun setTime(time: Long) {
        this.time = time
    }

    /** The replies the app offers through the notification's actions. */
    fun smartReplies(): List<CharSequence> =
        notification.notification.actions.orEmpty().flatMap { action ->
            action.remoteInputs.orEmpty().flatMap { it.choices.orEmpty().toList() }
        }

    /** This entry when it offers smart replies, or null. */
    fun fetchSmartAction(): NotificationEntry? = if (smartReplies().isNotEmpty()) this else null

    /**
     * Falls back to the package name when the extras hold no title.
     */
    val title: CharSequence
        get() = notification.notification.extras.getCharSequence(Notification.EXTRA_TITLE) ?: notification.packageName

    override fun equals(other: Any?): Boolean = other is NotificationEntry && other.notification.key == notification.key

    override fun hashCode(): Int = keyHash
}

/** What a ranking says of a notification; equal when the ranking is. */
data class RankingInfo(
    val rank: Int,
    val importance: Int,
    val canShowBadge: Boolean,
    val isAmbient: Boolean,
    val channelId: String?,
    val postTime: Long
) {
    /**
     * channelId is null when the ranking has no channel. postTime comes from the notification, not
     * from the ranking.
     */
    constructor(notification: StatusBarNotification, ranking: NotificationListenerService.Ranking) : this(
        ranking.rank, ranking.importance, ranking.canShowBadge(), ranking.isAmbient, ranking.channel?.id, notification.postTime
    )
}

typealias NotificationItem = NotificationEntry

typealias StatusNotification = NotificationEntry
