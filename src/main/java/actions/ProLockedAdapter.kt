/*
 * Shows a purchase screen as a list of tiles (headlines, bullet points, underlined buttons and a
 * promotion banner) through the shared ItemsAdapter base. Each item's layoutRes doubles as the
 * view type that onCreateViewHolder switches on to pick the matching holder. Items compare by
 * their order number, and isSameItem decides identity from type plus text. The promotion holder
 * runs a coroutine in the listener's lifecycle scope that counts down to the item's end time and
 * rewrites the subtitle once a second. Callers push a full replacement list through submitItems.
 */
package actions

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.ui.UiTheme
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.DecimalFormat

class ProLockedAdapter(private val core: LauncherCore, private val listener: UiTheme) : ItemsAdapter<ProLockedAdapter.Item>(Item::class.java) {

	val context: Context = core.context

	enum class BulletKind {
		BENEFIT,
		INFO,
		WIP
	}

	/**
	 * isContentSame always returns true and no subclass overrides it, so isSameItem is the only
	 * check that tells two items apart.
	 */
	abstract class Item(private val order: Int) : Diffable<Item> {
		override fun isContentSame(item: Item) = true

		override val layoutRes: Int
			get() = R.layout.purchase_tile_default

		override fun compareTo(other: Item): Int {
			return order.compareTo(other.order)
		}
	}

	class PromotionItem(order: Int, val title: CharSequence, val image: Drawable, val endTime: Long) : Item(order) {
		override val layoutRes: Int
			get() = R.layout.purchase_tile_promotion

		/**
		 * Any two PromotionItems match, whatever their title, image or end time.
		 */
		override fun isSameItem(item: Item): Boolean {
			return item is PromotionItem
		}
	}

	class BulletPointItem(order: Int, val text: CharSequence, val kind: BulletKind) : Item(order) {
		override val layoutRes: Int
			get() = R.layout.purchase_tile_bullet_point

		override fun isSameItem(item: Item): Boolean {
			return (item is BulletPointItem) && (item.text == text) && (kind == item.kind)
		}
	}

	class ButtonItem(order: Int, val text: CharSequence, val onClick: (View) -> Unit) : Item(order) {
		override val layoutRes: Int
			get() = R.layout.purchase_tile_button

		override fun isSameItem(item: Item): Boolean {
			return (item is ButtonItem) && (item.text == text)
		}
	}

	class HeadlineItem(order: Int, val title: CharSequence) : Item(order) {

		override fun isSameItem(item: Item): Boolean {
			return (item is HeadlineItem) && (item.title == title)
		}

        override val layoutRes: Int
            get() = R.layout.purchase_tile_headline
    }

	/**
	 * viewType is the layout resource id returned by an item's layoutRes, so each case must match
	 * one of the four layouts; any other id throws SwitchCaseException.
	 */
	override fun onCreateViewHolder(view: View, viewType: Int): BaseHolder<out Item> {
		return when (viewType) {
			R.layout.purchase_tile_bullet_point -> {
				BulletPointViewHolder(view)
			}
			R.layout.purchase_tile_headline -> {
				HeadlineViewHolder(view)
			}
			R.layout.purchase_tile_button -> {
				ButtonViewHolder(view)
			}
			R.layout.purchase_tile_promotion -> {
				PromotionViewHolder(view)
			}
			else -> throw SwitchCaseException(viewType)
		}
	}

	inner class BulletPointViewHolder(view: View) : BaseHolder<BulletPointItem>(view) {

		private val headerTextView: TextView = view.findViewById(R.id.header_text_view)
		private val iconView: ImageView = view.findViewById(R.id.icon_image_view)

		override fun bind(item: BulletPointItem) {
			headerTextView.text = item.text

			val iconId = when (item.kind) {
				BulletKind.BENEFIT -> R.drawable.ic_check_circle_24dp
				BulletKind.WIP -> R.drawable.ic_clock_24dp
				BulletKind.INFO -> R.drawable.ic_info_24dp
				else -> throw SwitchCaseException(item.kind)
			}

			iconView.setImageDrawable(ColorResolver.getDrawable(context, iconId))
		}
	}

    inner class HeadlineViewHolder(view: View) : BaseHolder<HeadlineItem>(view) {

        private val headerTextView: TextView = view.findViewById(R.id.header_text_view)

        override fun bind(item: HeadlineItem) {
            headerTextView.text = item.title
        }
    }

	inner class ButtonViewHolder(view: View) : BaseHolder<ButtonItem>(view) {

		private val headerTextView: TextView = view.findViewById(R.id.header_text_view)

		init {
			// The click is forwarded to onClick of the ButtonItem passed as the second lambda
			// argument.
			bindClick(view) { button, holder ->
				holder.onClick.invoke(button)
			}

			// The underline is set once at creation, because the paint flags stay on the view
			// across later binds.
			headerTextView.paintFlags = (headerTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
		}

		override fun bind(item: ButtonItem) {
			headerTextView.text = item.text
		}
	}

	inner class PromotionViewHolder(view: View) : BaseHolder<PromotionItem>(view) {

		private val titleView: TextView = view.findViewById(R.id.promotion_title)
		private val subTitleView: TextView = view.findViewById(R.id.promotion_subtitle)
		private val imageView: ImageView = view.findViewById(R.id.promotion_image)

		private var timerJob: Job? = null

		private fun startUpdateTimerTextJob(endTime: Long) {
			// A recycled holder may still have a countdown running for its previous item, and
			// cancelling it stops two jobs writing the same subtitle.
			timerJob?.cancel()
			timerJob = listener.lifecycleScope.launch {

				// Resync the countdown with the clock every 100 ticks
				while (true) {
					// This is clamped at zero for offers that have already ended; an end time
					// 90,500 ms ahead gives 90 seconds.
					var secondsLeft = ((endTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

					// Inside each batch the count is decremented locally once per delay, and the
					// outer loop then re-reads the clock so drift from delay never builds up. The
					// first pass (it = 0) skips the decrement because the value was just computed.
					repeat(100) {
						if (it > 0) {
							secondsLeft--
						}
						val format = DecimalFormat("00")
						val secs = secondsLeft % 60
						val minutes = (secondsLeft / 60) % 60
						val hours = (secondsLeft / 60 / 60)
						val hoursDisplay = hours % 24
						val days = secondsLeft / 60 / 60 / 24

						// Above three days four fields are shown; otherwise hours are not wrapped
						// at 24. For example, 200,000 seconds gives 2 days, so the text is
						// "55:33:20".
						val timeDisplay = if (days > 3) {
							format.format(days) + ":" + format.format(hoursDisplay) + ":" + format.format(minutes) + ":" + format.format(secs)
						} else {
							format.format(hours) + ":" + format.format(minutes) + ":" + format.format(secs)
						}

						subTitleView.text = context.getString(R.string.purchase_pro_offer_ends_in, timeDisplay)

						// Returning after the zero has been drawn ends the job with 00:00:00 left
						// on screen.
						if (secondsLeft == 0L) {
							return@launch
						}

						delay(1000)
					}
				}
			}
		}

		override fun bind(item: PromotionItem) {
			titleView.text = item.title

			imageView.setImageDrawable(item.image)

			// Every bind restarts the countdown with the new item's endTime.
			startUpdateTimerTextJob(item.endTime)
		}
	}

	/**
	 * The whole list is handed to differ(), which works from the items' own isSameItem,
	 * isContentSame and order comparisons.
	 */
	fun submitItems(items: List<Item>) {
		differ().submitList(items)
	}
}
