/*
 * An item controller that reacts when it is attached. For the touch-bounds button, it plays a
 * spring nudge and shows a drag-handle toast. For other views, it shows a tap hint while the edit
 * mode is 0 or 1. Content comparison also checks touchBoundsEnabled, so items that differ only in
 * that flag are not treated as the same.
 */
package actions

import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import common.RecyclerHolders
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.ScrollbarConfig

open class TouchBoundsTutorial(
	launcher: LauncherHost,
	layoutId: Int,
	item: ListItem,
	id: Long,
	scrollbarConfig: ScrollbarConfig,
	val touchBoundsEnabled: Boolean
) : ItemController(launcher, layoutId, item, id, scrollbarConfig) {

	/**
	 * Each controller builds one spring and reuses it for every nudge it plays.
	 */
	private val dragSpring = SpringParams(0.0f).apply {
		setDampingRatio(0.5f)
		setStiffness(150.0f)
	}

	/** Nudges the item view with a spring back to rest and explains the drag handle. */
	protected fun showTouchBoundsTutorial(viewHolder: RecyclerHolders.RecyclerHolder) {
		val animation = SpringMotion(viewHolder.itemView, DragInterpolators.TRANSLATION)
		animation.setSpring(dragSpring)
		// The start speed is ten times the device's scaled minimum fling velocity, so the nudge
		// scales with display density.
		animation.setStartVelocity(
			ViewConfiguration.get(host.context).scaledMinimumFlingVelocity * 10.0f
		)
		animation.animateToFinalPosition(0.0f)

		Toast.makeText(context, R.string.tutorial_drag_handle, Toast.LENGTH_SHORT).show()
	}

	override fun isSameContent(other: HomeItem): Boolean =
		super.isSameContent(other) &&
			other is TouchBoundsTutorial &&
			other.touchBoundsEnabled == touchBoundsEnabled

	override fun onAttach(viewHolder: RecyclerHolders.RecyclerHolder, view: View) {
		if (view.id == R.id.button_touch_bounds) {
			showTouchBoundsTutorial(viewHolder)
		} else if (host.editState.mode == 0 ||
			host.editState.mode == 1
		) {
			Toast.makeText(
				context,
				context.getString(R.string.edit_mode_tap_explanation),
				Toast.LENGTH_SHORT
			).show()
		}
	}

	companion object
}
