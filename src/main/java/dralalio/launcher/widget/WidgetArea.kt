/*
 * Hosts the home screen's app widgets inside a LinearLayout. attach starts the AppWidgetHost
 * listening, and refresh rebuilds everything from the widget table. Each row gets a WidgetTile in
 * tiles. Once a root exists and the manager knows the id, the row also gets a FrameLayout wrapping
 * its host view, stored in views under the widget id. The WidgetHost overrides use these two
 * collections, both keyed by widget id, to resize, locate and remove widgets, and to pad and move
 * the root.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** The home screen's widgets: a tile for each row of the widget table. */
class WidgetArea(private val host: LauncherHost) : WidgetHost {
    private val widgetDao = host.database.widgetDao
    val appWidgetHost = AppWidgetHost(host.context, HOST_ID)
    val tiles = ArrayList<WidgetTile>()
    /**
     * A tile can lack an entry here when bind returned before creating views, so every lookup
     * skips missing ids.
     */
    private val views = HashMap<Int, FrameLayout>()
    private var root: LinearLayout? = null
    private var padding = 0
    private var startPadding = 0
    private var endPadding = 0
    var position = POSITION_TOP
        private set

    val title: CharSequence
        get() = host.context.getString(R.string.widgets)

    /** The padding the tiles lose from the area's width. */
    val totalPadding: Int
        get() = startPadding + endPadding

    fun hasWidgets(): Boolean = tiles.isNotEmpty()

    /** Shows the widgets in [container]. */
    fun attach(container: LinearLayout) {
        root = container
        appWidgetHost.startListening()
        refresh()
    }

    /**
     * Toggles between top and bottom with offset 0, which clears both margins.
     */
    fun moveToNextPosition() = setPosition(if (position == POSITION_TOP) POSITION_BOTTOM else POSITION_TOP, 0)

    /**
     * The tile is added before the early returns. A widget bound with no root, or with no provider
     * info, therefore has a tile but no frame, and onSizeChanged and getBounds skip it or return
     * zeros for it.
     */
    private fun bind(item: WidgetItem) {
        val tile = WidgetTile(host, item).also { it.itemData.id = item.widgetId.toLong() }
        tiles.add(tile)
        val root = root ?: return
        val context = root.context
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(item.widgetId) ?: return
        val hostView: AppWidgetHostView = appWidgetHost.createView(context, item.widgetId, info)
        val frame = FrameLayout(context)
        frame.addView(hostView)
        root.addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        views[item.widgetId] = frame
        tile.applyProviderInfo(info)
        // Every relayout of the frame passes its new size to the tile with the last argument
        // false, whereas onSizeChanged passes true.
        frame.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> tile.updateWidgetSize(view, hostView, false) }
    }

    override fun onSizeChanged(width: Int, height: Int) {
        for (tile in tiles) {
            val frame = views[tile.widgetId] ?: continue
            // Child 0 is the host view, because bind adds it as the frame's only child.
            tile.updateWidgetSize(frame, frame.getChildAt(0) as AppWidgetHostView, true)
        }
    }

    override fun getBounds(packageName: String, remoteViewId: Long): IntArray {
        // An id with no tile or no frame gives four zeros rather than null.
        val frame = findWidgetId(remoteViewId)?.let { views[it] } ?: return IntArray(4)
        val location = IntArray(2)
        frame.getLocationOnScreen(location)
        // The result is screen x, screen y, width and height, in that order.
        return intArrayOf(location[0], location[1], frame.width, frame.height)
    }

    /** Removes [widget]'s tile, if it has one. */
    override fun onWidgetRemoved(widget: WidgetItem?) {
        // A null widget compares null with each Int id, which never matches, so nothing is
        // removed.
        tiles.find { it.widgetId == widget?.widgetId }?.let(::remove)
    }

    /** Removes [tile]'s widget from the screen and from storage. */
    fun remove(tile: WidgetTile) {
        widgetDao.removeWidget(tile.widgetId.toLong())
        appWidgetHost.deleteAppWidgetId(tile.widgetId)
        // views.remove returns null for a tile that never got a frame, and then removeView is
        // skipped.
        views.remove(tile.widgetId)?.let { root?.removeView(it) }
        tiles.remove(tile)
    }

    override fun refresh() {
        // Clearing first leaves exactly one tile, and at most one frame, per row after the reload.
        // Without removeAllViews, the old frames would stay on screen next to the new ones.
        tiles.clear()
        views.clear()
        root?.removeAllViews()
        widgetDao.getWidgets().forEach(::bind)
    }

    override fun setMode(mode: Int) {
        tiles.forEach { it.tileMode = mode }
        // onSizeChanged ignores these two sizes and reads each frame instead. 0 is passed when no
        // root is attached.
        onSizeChanged(root?.width ?: 0, root?.height ?: 0)
    }

    override fun getWidgets(): Array<WidgetItem?> = widgetDao.getWidgets().toTypedArray()

    override fun setWidget(widget: WidgetItem?) {
        widget ?: return
        // The row is stored before binding, so a later refresh reloads it.
        widgetDao.addWidget(widget)
        bind(widget)
    }

    /**
     * The values are kept even before attach, but they are applied only to a root that exists now.
     * attach does not reapply them.
     */
    override fun setPadding(padding: Int, startPadding: Int, endPadding: Int) {
        this.padding = padding
        this.startPadding = startPadding
        this.endPadding = endPadding
        root?.setPaddingRelative(startPadding, padding, endPadding, padding)
    }

    /** Puts the widgets at the top or the bottom of the home screen, [offsetPx] from that edge. */
    override fun setPosition(position: Int, offsetPx: Int) {
        // The position is kept without a root. Margins are set only when a root is attached, and
        // attach does not apply them later.
        this.position = position
        val root = root ?: return
        val params = root.layoutParams as LinearLayout.LayoutParams
        // Only the chosen edge takes the offset; the other margin is reset. For example, top with
        // 24 gives topMargin 24 and bottomMargin 0.
        params.topMargin = if (position == POSITION_TOP) offsetPx else 0
        params.bottomMargin = if (position == POSITION_TOP) 0 else offsetPx
        (root.parent as? LinearLayout)?.let { parent ->
            parent.removeView(root)
            // Removing the root first means childCount no longer counts it. Re-adding it at 0 or
            // at childCount then moves it to the first or last slot, carrying the new margins with
            // it.
            parent.addView(root, if (position == POSITION_TOP) 0 else parent.childCount, params)
        }
    }

    /**
     * Compares each tile's widget id, widened to Long, and returns null when no tile matches.
     */
    override fun findWidgetId(remoteViewId: Long): Int? = tiles.find { it.widgetId.toLong() == remoteViewId }?.widgetId

    companion object {
        const val HOST_ID = 1024
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
    }
}
