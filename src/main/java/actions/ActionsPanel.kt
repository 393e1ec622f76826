/*
 * Builds the long-press dialog for one item. It lists the item's shortcut labels followed by its
 * notification titles. A tap opens a shortcut or fires a notification's content intent, a
 * long-press removes a shortcut, and a tap on the title fills the add-actions item from the
 * favourites feed. The panel registers as the smart-reply receiver when it is made; a caller first
 * picks the notification with handleNotification, and dispatched text is then sent through that
 * notification's reply action. The shortcut section is registered when the dialog is created and
 * unregistered when it is dismissed.
 */
package actions

import android.app.RemoteInput
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogFactory
import dralalio.launcher.dialog.DialogHolderBase
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.notification.StatusNotification
import dralalio.launcher.shortcut.ShortcutPinnedEvent

/**
 * The panel a long-press opens at [point]: the item's shortcuts, then its notifications. It
 * receives the smart replies dispatched for the notification it handles.
 */
class ActionsPanel(
    private val host: LauncherHost,
    private val item: ListItem,
    private val point: Point,
    val notifications: List<NotificationItem>,
    val shortcuts: List<HomeItem>
) : DialogHolderBase() {
    var recyclerView: RecyclerView? = null
        private set
    private var replyTarget: StatusNotification? = null

    init {
        // A kind holds one receiver, so the panel made last replaces any earlier panel as the
        // receiver of smart replies.
        host.activityHub.actionHandler.register(ActionKind.INSERT_SMART_REPLY, ::insertSmartReply)
    }

    /** The shortcuts as one launcher item, with the shortcut rows as its sub-items. */
    val section = ShortcutSection(host, item, shortcuts)

    /** Edits the actions of the panel's item: the items of the favourites feed. */
    val addActions: AddActionsItem by lazy { AddActionsItem(host, item, host.feeds.getFeed(FeedHost.FAVORITES)) }

    fun getItem(): ListItem = item

    fun getPoint(): Point = point

    /**
     * Every entry of shortcuts must be a ShortcutItem whose item is a ShortcutPinnedEvent, or
     * reading this fails with a cast error.
     */
    private val shortcutEvents: List<ShortcutPinnedEvent>
        get() = shortcuts.map { (it as ShortcutItem).getItem() as ShortcutPinnedEvent }

    /** The rows the panel lists, in their order: each shortcut by its info, then the notifications. */
    val rows: List<CharSequence>
        get() = shortcutEvents.map { host.shortcutManager.shortcutInfo(it).label } + notifications.map { it.title }

    override fun createDialog(dialog: DialogHost): DialogFactory<out DialogHolderBase> =
        BaseDialog(dialog, this, "actions").also { panel ->
            section.register()
            section.reload()
            panel.messageTextView.text = item.label
            // A tap on the title places the item with the favourites as its actions.
            panel.messageTextView.setOnClickListener {
                addActions.setItems(host.feeds.getFeed(FeedHost.FAVORITES).items.filter(addActions::acceptsItem))
            }
            // The adapter holds the rows as read at this moment, and its positions follow the same
            // order: shortcuts first, then notifications.
            panel.recyclerView.adapter = ArrayAdapter(dialog.context, android.R.layout.simple_list_item_1, rows)
            panel.recyclerView.setOnItemClickListener { _, view, position, _ ->
                val shortcut = shortcuts.getOrNull(position) as? ShortcutItem
                // Positions below shortcuts.size are shortcuts; the rest index notifications after
                // that count is subtracted. For example, with 2 shortcuts, position 3 fires the
                // content intent of notifications[1], and nothing happens when it has none.
                if (shortcut != null) shortcut.onClick(RecyclerHolder(view), view)
                else notifications[position - shortcuts.size].notification().notification.contentIntent?.send()
            }
            // A long-press on a shortcut removes it.
            panel.recyclerView.setOnItemLongClickListener { _, view, position, _ ->
                val event = shortcutEvents.getOrNull(position) ?: return@setOnItemLongClickListener false
                // Reached only for shortcut positions; a long-press on a notification row returns
                // false above, so the list treats it as unhandled.
                host.shortcutManager.removalController(event).onClick(RecyclerHolder(view), view)
                true
            }
            // Kept so callers can reach the list once the dialog exists; it stays null until
            // createDialog runs.
            recyclerView = panel.recyclerView
        }

    override fun onDismiss() {
        // Pairs with the register call made in createDialog.
        section.unregister()
    }

    /** Takes the notification the next smart reply is for; false when the panel doesn't show it. */
    fun handleNotification(notification: StatusNotification): Boolean {
        // A notification the panel doesn't list leaves the current reply target unchanged.
        if (notification !in notifications) return false
        replyTarget = notification
        return true
    }

    /** Sends [text] through the reply action of the handled notification. */
    private fun insertSmartReply(text: CharSequence) {
        // Without an earlier successful handleNotification call there is no target, and the text
        // is dropped.
        val target = replyTarget ?: return
        // The first action that carries remote inputs is taken as the reply action; a notification
        // without such an action drops the text.
        val action = target.notification().notification.actions.orEmpty()
            .firstOrNull { !it.remoteInputs.isNullOrEmpty() } ?: return
        // The text goes only under the first remote input's result key. For example, an action
        // with inputs keyed "a" and "b" gets the text for "a" only.
        val results = Bundle().apply { putCharSequence(action.remoteInputs[0].resultKey, text) }
        val intent = Intent()
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, results)
        // The intent carrying the results is passed as the fill-in for the action's pending
        // intent, with result code 0.
        action.actionIntent.send(host.context, 0, intent)
    }
}

/** A panel's shortcut rows under one key, registered with the hub while the panel is shown. */
class ShortcutSection(host: LauncherHost, item: ListItem, shortcuts: List<HomeItem>) :
    AbstractLauncherItem(host, ItemKey(item.label), arrayOf(shortcuts.size), null) {
    init {
        // The base class gets a single span equal to the shortcut count, and the sub-items are a
        // mutable copy of the shortcuts.
        mSubItems = shortcuts.toMutableList()
    }
}

/** The shortcuts stored for each app. */
class ActionRegistry(private val host: LauncherHost) {
    /**
     * An item without a launch key gets an empty list; otherwise the lookup uses its package,
     * activity class name and user id.
     */
    fun shortcutsFor(item: ListItem) = item.launchKey?.let {
        host.dao.findShortcutsByKey(it.packageName, it.componentName().className, it.userId)
    }.orEmpty()
}
