/*
 * Checks the purchase screen and its ProLockedAdapter. It covers the unpaid state with six rows
 * from headline to button, and items shown in ascending order of their first argument. It also
 * covers bullet icons per kind, button clicks, promotion countdowns that tick each second and stop
 * with the activity, rebinding a reused view, and what ProductEntitlement derives from its flags
 * and SKU.
 */
package actions

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.ui.UiTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProLockedAdapterTest {
    /**
     * Advances the main looper's clock by ms, running whatever falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun purchaseScreenShowsUnpaidStateAndProList() {
        val activity = Robolectric.buildActivity(UiTheme::class.java).setup().get()
        // Idling one second first lets pending main-thread work run before the state is read.
        idle(1000)
        assertFalse(activity.purchaseController.isProOwned)
        assertEquals(0xFF1F3A5F.toInt(), (activity.contentRoot.getChildAt(0).background as ColorDrawable).color)
        val list = activity.proList.adapter
        assertEquals(6, list.count)
        assertTrue(list.getItem(0) is ProLockedAdapter.HeadlineItem && list.getItem(5) is ProLockedAdapter.ButtonItem)
    }

    @Test
    fun itemsIconsButtonAndCountdown() {
        val controller = Robolectric.buildActivity(UiTheme::class.java).setup()
        val activity = controller.get()
        val adapter = ProLockedAdapter(activity.host, activity)
        fun view(i: Int, old: View? = null) = adapter.getView(i, old, activity.proList)
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        var clicked = false
        adapter.submitItems(listOf(ProLockedAdapter.ButtonItem(3, "go") { clicked = true },
            ProLockedAdapter.BulletPointItem(2, "wip", ProLockedAdapter.BulletKind.WIP),
            ProLockedAdapter.BulletPointItem(1, "info", ProLockedAdapter.BulletKind.INFO),
            ProLockedAdapter.BulletPointItem(0, "benefit", ProLockedAdapter.BulletKind.BENEFIT)))
        // Submitted as 3, 2, 1, 0, the rows come out 0 to 3: benefit, info, wip, then the button.
        assertEquals(listOf("benefit", "info", "wip", "go"), (0..3).map { view(it).text(R.id.header_text_view) })
        // The benefit, info and wip bullets take the check, info and clock icons, in that order.
        assertEquals(listOf(R.drawable.ic_check_circle_24dp, R.drawable.ic_info_24dp, R.drawable.ic_clock_24dp),
            (0..2).map { shadowOf(view(it).findViewById<ImageView>(R.id.icon_image_view).drawable).createdFromResId })
        view(3).performClick()
        assertTrue(clicked)

        val icon = activity.getDrawable(R.drawable.ic_clock_24dp)!!
        fun promote(vararg endsIn: Long) = adapter.submitItems(endsIn.mapIndexed { i, ms ->
            ProLockedAdapter.PromotionItem(i, "Sale", icon, System.currentTimeMillis() + ms) })
        // 90.5 s left shows 00:01:30, so the half second is dropped. Four days and half a second
        // shows 04:00:00:00, with a day field that the shorter one lacks.
        promote(90_500, 4 * 86_400_000L + 500)
        val promo = view(0)
        assertEquals("Offer ends in 00:01:30", promo.text(R.id.promotion_subtitle))
        assertEquals("Offer ends in 04:00:00:00", view(1).text(R.id.promotion_subtitle))
        // Each idle second ticks the text down. After 91 s in total, past the end, it stays at
        // 00:00:00 instead of going negative.
        idle(1000)
        assertEquals("Offer ends in 00:01:29", promo.text(R.id.promotion_subtitle))
        idle(90_000)
        assertEquals("Offer ends in 00:00:00", promo.text(R.id.promotion_subtitle))

        // The view is first bound to a 10.5 s promotion and, 0.5 s later, rebound to a 90.5 s one.
        promote(10_500)
        val reused = view(0)
        idle(500)
        promote(90_500)
        view(0, reused)
        // 700 ms after the rebind it still reads 00:01:30, so no tick from the first promotion has
        // written to it.
        idle(700)
        assertEquals("Offer ends in 00:01:30", reused.text(R.id.promotion_subtitle))
        // Once the activity is destroyed, two more seconds leave the text unchanged, so the
        // ticking stops with it.
        controller.pause().stop().destroy()
        idle(2000)
        assertEquals("Offer ends in 00:01:30", reused.text(R.id.promotion_subtitle))
    }

    @Test
    fun entitlementFlags() {
        // Flags alone decide pending and expired for pro, but the same flags that entitle pro
        // leave test_pro expired. The cache key joins type, SKU and order id with colons, then
        // adds a suffix.
        fun pe(sku: String, flags: Int) = ProductEntitlement("subs", sku, 0, "o1", null, flags)
        assertTrue(pe("pro", 0x03).isEntitled)
        pe("pro", 0x13).let { assertTrue(it.isPending); assertFalse(it.isEntitled) }
        pe("pro", 0x83).let { assertTrue(it.isExpired); assertFalse(it.isEntitled) }
        pe("test_pro", 0x03).let { assertTrue(it.isExpired); assertFalse(it.isEntitled) }
        assertEquals("subs:pro:o1--F3", pe("pro", 0x03).getCacheKey())
    }
}
