/*
 * Wraps a stored WidgetItem as a list entry and works out the pixel size of its hosted app widget
 * view. The constructor fixes widgetId and then bindWidget copies size, flags and tileMode from
 * the item. applyProviderInfo must run before updateWidgetSize, because it sets the minimum resize
 * width and height that updateWidgetSize checks. updateWidgetSize sets needsUpdate to true, so
 * later calls do nothing unless forced or until a setter clears it. saveSize and saveFlags write
 * the current state back through the model writer's widget DAO.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import actions.ComponentKey
import actions.HomeItem
import actions.ItemBounds
import actions.ItemData
import actions.ListItem
import actions.MathUtils
import actions.WidgetBadgeDrawable
import actions.color
import actions.drawable
import actions.reportError

import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.withBadge
import dralalio.launcher.scrollbar.ScrollbarConfig
import dralalio.launcher.util.SwitchCaseException

import kotlin.math.max
import kotlin.math.min

/**
 * Spans item.spanX columns and a single row, placed at the item's cellX and cellY.
 */
class WidgetTile(launcher: Launcher, item: WidgetItem) :
    ListItem(launcher, ItemData(launcher, item.cellX, item.cellY), ItemBounds(item.spanX, 1)) {

    val cellInfo: ComponentKey = ComponentKey(user, item.componentName)

    var columnSpan: Int = 0

    var widgetId: Int = 0

    private var widthPx: Int = 0
    private var minResizeHeight: Int = 0

    /**
     * Share of the available width as a whole percentage; 100 fills the width left after margins
     * and padding.
     */
    private var resizePercent: Int = 0

    // bits 0x3f: layout flags, bit 0x40: start-aligned
    private var flags = 0

    var minHeight: Int = 0
        private set
    /**
     * Pixel height applied to the host view; updateHeight keeps it at or above defaultHeightPx.
     */
    var clampedHeight: Int = 0
        private set
    private var defaultHeightPx: Int = 0

    private var minResizeWidth: Int = 0

    var launchIntent: Intent? = null

    /**
     * True once updateWidgetSize has applied a layout; resetting it to false lets the next call
     * recompute.
     */
    private var needsUpdate: Boolean = false

    private val density: Float
        get() = context.resources.displayMetrics.density

    var tileMode: Int = 0

    init {
        widgetId = item.widgetId
        bindWidget(item)
    }

    fun bindWidget(item: WidgetItem) {
        // widgetId is set once at construction, so rebinding with another widget's item throws
        // IllegalArgumentException.
        require(item.widgetId == widgetId) { "Widget id doesn't match" }

        resizePercent = item.resizePercent
        defaultHeightPx =
            (item.heightDp * density).toInt() // stored in dp, converted to px
        flags = item.flags
        tileMode = item.tileMode
        super.bind(
            item.spanX,
            item.packageName,
            item.className,
            null,
            0,
            ScrollbarConfig.default(),
            0,
            0
        )
    }

    /**
     * Stores the provider's minimum as the lower bound for clampHeight, and raises the height to
     * at least the default: 150 with a default of 275 gives 275.
     */
    private fun updateHeight(newHeight: Int) {
        minResizeHeight = newHeight
        clampedHeight = Math.max(newHeight, defaultHeightPx)
    }

    fun updateResizePercent(percent: Int) {
        resizePercent = percent
        needsUpdate = false
    }

    /**
     * Sets the height directly, with no max against minResizeHeight; pass the value through
     * clampHeight first to keep it within bounds.
     */
    fun updateDefaultHeight(heightPx: Int) {
        defaultHeightPx = heightPx
        clampedHeight = heightPx
        needsUpdate = false
    }

    override fun loadIcon(): Drawable {
        val drawable = WidgetBadgeDrawable(
            context,
            context.drawable(R.drawable.ic_widgets_24dp),
            context.color(R.color.white),
            context.color(R.color.niagara_mid_blue)
        )
        return launcher.host.iconSize.withBadge(
            drawable,
            user.identifier
        )
    }

    override fun open(host: LauncherHost, view: View, cell: HomeItem, overrideData: Bundle?) {
        throw UnsupportedOperationException()
    }

    override fun isPinnable(): Boolean {
        return true
    }

    override val isSystemItem: Boolean
        get() = true

    override fun isResizable(): Boolean {
        return true
    }

    override fun onDrop(host: LauncherHost) {
        // The widget is removed only after the user confirms the dialog.
        openRemoveConfirmationDialog(
            R.string.dialog_remove_widget
        ) { dialog, view ->
            host.launcher.getState().removeWidget(this)
        }
    }

    fun clearSizeFlags() {
        // Clears the six low layout bits and keeps the 0x40 start-alignment bit and any higher
        // bits.
        flags = flags and 0x3f.inv()
    }

    fun setFlag(mask: Int, enabled: Boolean) {
        // Unlike setStartAligned, this leaves needsUpdate alone, so the layout is not recomputed
        // until something else resets it.
        flags = if (enabled) (flags or mask) else (flags and mask.inv())
    }

    fun setStartAligned(startAligned: Boolean) {
        needsUpdate = false

        flags = if (startAligned) {
            flags or 0x40
        } else {
            flags and 0x40.inv()
        }
    }

    /**
     * Before applyProviderInfo runs, minResizeHeight is 0, so only the upper bound applies.
     */
    fun clampHeight(h: Int): Int {
        return MathUtils.clamp(
            h,
            minResizeHeight,
            context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        )
    }

    fun updateWidgetSize(view: View, host: AppWidgetHostView, force: Boolean) {
        if (!needsUpdate || force) {
            // A zero width is reported and the method returns without throwing, so needsUpdate
            // keeps its value and a later call tries again.
            if (view.width <= 0) {
                val error = RuntimeException(
                    "Root view width is zero. Aborting updating widget size"
                )
                error.reportError()
                return
            }

            // Throws IllegalStateException if applyProviderInfo has not yet set a positive
            // minResizeWidth and minResizeHeight.
            check(!(minResizeWidth <= 0 || minResizeHeight <= 0 || view.width <= 0 || this.clampedHeight <= 0)) {
                "At least one widget dimension is invalid (<= 0): " +
                        "containerWidth=${view.width}, minResizeWidth=$minResizeWidth, " +
                        "minResizeHeight=$minResizeHeight, height=${this.clampedHeight}"
            }

            val rootLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // Adds the current margins back, so the width does not depend on margins set by an
            // earlier pass.
            val rootWidth = view.width + rootLayoutParams.marginStart + rootLayoutParams.marginEnd
            val resources = context.resources

            // Mode 0 uses the tile margin on both sides, mode 1 goes edge to edge, and any other
            // value throws.
            val res = when (tileMode) {
                0 -> {
                    val margin = resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
                    Pair(margin, margin)
                }

                1 -> {
                    Pair(0, 0)
                }

                else -> throw SwitchCaseException(
                    tileMode
                )
            }

            rootLayoutParams.marginStart = res.first
            rootLayoutParams.marginEnd = res.second

            view.layoutParams = rootLayoutParams

            val rootWidthWithoutMargin = rootWidth - res.first - res.second

            val totalPadding = launcher.getState().getPadding()
            // For example, rootWidth 1080 with 32 px margins gives 1016; subtracting 40 px of
            // padding leaves 976.
            val spaceAvailable = rootWidthWithoutMargin - totalPadding

            val widthPercent = resizePercent / 100.0f
            // The percentage of the space, but at least minResizeWidth capped at the space: 50% of
            // 976 gives 488; 10% gives 97, which rises to a 250 minimum.
            widthPx = max(
                (widthPercent * spaceAvailable).toInt(), min(
                    spaceAvailable,
                    minResizeWidth
                )
            )

            // Truncated back to dp for the widget: 488 px at density 2.75 gives 177 dp.
            val widthDp = (widthPx / density).toInt()
            val heightDp = (this.clampedHeight / density).toInt()

            // Handler() binds to the calling thread's looper, so this must run on a looper thread;
            // the size update runs after this method returns.
            Handler().post {
                host.updateAppWidgetSize(
                    null, widthDp, heightDp, widthDp, heightDp
                )
            }

            // The 0x40 bit selects start alignment; otherwise the widget is centered.
            val gravity =
                if ((flags and 0x40) == 0x40)
                    Gravity.START
                else
                    Gravity.CENTER_HORIZONTAL

            host.layoutParams = FrameLayout.LayoutParams(
                widthPx,
                this.clampedHeight,
                gravity
            )

            needsUpdate = true
        }
    }

    fun applyProviderInfo(info: AppWidgetProviderInfo) {
        val resources = context.resources
        // Provider minimums are in pixels and are raised to the launcher's own minimum dimension.
        minResizeWidth = max(
            info.minResizeWidth, resources.getDimensionPixelSize(
                R.dimen.widget_min_resize_width
            )
        )
        updateHeight(
            MathUtils.clamp(
                info.minResizeHeight,
                resources.getDimensionPixelSize(R.dimen.widget_min_resize_height),
                resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
            )
        )
        // Copied unclamped, unlike the resize height above.
        minHeight = info.minHeight
    }

    fun hasNoFlags(): Boolean {
        // Ignores the 0x40 alignment bit.
        return (flags and 0x3f) == 0
    }

    fun hasFlag(mask: Int): Boolean {
        // True only if every bit in mask is set.
        return (flags and mask) == mask
    }

    fun saveSize() {
        // Stored in dp, matching the heightDp that bindWidget converts back to pixels.
        val h = (clampedHeight / density).toInt()
        launcher.getModelWriter().getWidgetDao().updateSize(itemData.id, resizePercent, h)
    }

    /**
     * Writes every bit, including start alignment.
     */
    fun saveFlags() {
        launcher.getModelWriter()
            .getWidgetDao().updateFlags(itemData.id, flags)
    }
}
