/*
 * Tests the purchase screen activity: the labels on its three plan buttons for the subscription
 * offers it holds, its help and all-plans buttons, the verification status sheet sliding in and
 * out, and a promotion tile with its countdown and reduced price. Offers go into the shared
 * billing object before the activity is built, because setup reads them. Some tests then set the
 * purchase controller's fields and call bindState by hand to redraw the labels. Idling the main
 * looper advances Robolectric's clock so that animations and countdowns move.
 */
package dralalio.launcher.purchase.ui

import actions.PurchaseVerifyingState
import actions.SkuSet
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.purchase.PromotionOffer
import dralalio.launcher.ui.UiTheme
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseScreenTest {
    /**
     * Builds a subscription offer from billing JSON. The price text is USD followed by whole
     * units, so 45_000_000 micros shows as USD 45. Period and trial are ISO-8601 durations such as
     * P1Y and P1W, and the lifetime offers here have an empty period.
     */
    private fun sku(id: String, micros: Long, period: String, trial: String = "") = SkuDetails(JSONObject()
        .put("productId", id).put("type", "subs").put("price", "USD ${micros / 1_000_000}")
        .put("price_amount_micros", micros).put("subscriptionPeriod", period).put("freeTrialPeriod", trial).toString())

    /**
     * By default one second of Robolectric's clock runs, long enough for setup and the sheet
     * animations here.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * addAll appends, so a second start within one test keeps the offers that were added earlier.
     */
    private fun start(vararg offered: SkuDetails): UiTheme {
        LauncherHost.get(RuntimeEnvironment.getApplication()).billing.skuDetails.addAll(offered)
        return Robolectric.buildActivity(UiTheme::class.java).setup().get().also { idle() }
    }

    /**
     * Reads the text of a button by its id in the activity's content root.
     */
    private fun UiTheme.label(id: Int) = contentRoot.findViewById<TextView>(id).text.toString()

    @Test
    fun startWithoutSkusShowsUpgradeLabels() {
        val activity = start()
        // With no offers the sheet is a PlanSheet, and every button falls back to the upgrade
        // label.
        assertTrue(activity.sheet is PlanSheet)
        for (id in listOf(R.id.button_primary, R.id.button_secondary, R.id.button_tertiary))
            assertEquals(activity.getString(R.string.upgrade_to_pro), activity.label(id))
    }

    @Test
    fun labelsShowDiscountReducedPriceFreeWeekAndRejectUnknownPeriod() {
        val activity = start()
        val pc = activity.purchaseController
        val sheet = activity.sheet!!
        pc.skuDetails = SkuSet(previous = sku("month", 5_000_000, "P1M"))
        pc.progressCircle = SkuSet(previous = sku("year", 45_000_000, "P1Y"))
        sheet.bindState()
        // A month at 5 against a year at 45: twelve months cost 60, so the year saves 15 of 60,
        // which is the 25% in the label.
        assertTrue(activity.label(R.id.button_primary), activity.label(R.id.button_primary).contains("USD 45 / year. save 25%"))
        pc.skuDetails = SkuSet(previous = sku("year", 60_000_000, "P1Y"))
        sheet.bindState()
        // With the full yearly price of 60 in skuDetails and 45 in progressCircle, the label shows
        // the old price and then the reduced one.
        assertTrue(activity.label(R.id.button_primary), activity.label(R.id.button_primary).contains("USD 60 USD 45 / year"))
        pc.progressCircle = null
        val lifetime = sku("life", 90_000_000, "", "P1W")
        pc.skuDetails = SkuSet(previous = sku("year", 45_000_000, "P1Y", "P1W"), current = lifetime)
        sheet.bindState()
        assertTrue(activity.label(R.id.button_tertiary), activity.label(R.id.button_tertiary).startsWith("Try one week free\nthen USD 90"))
        // The lifetime offer keeps its P1W trial in both cases. Only the yearly offer's trial
        // switches the tertiary label between the free-week text and Buy once.
        pc.skuDetails = SkuSet(previous = sku("year", 45_000_000, "P1Y"), current = lifetime)
        sheet.bindState()
        assertTrue(activity.label(R.id.button_tertiary), activity.label(R.id.button_tertiary).startsWith("Buy once"))
        pc.skuDetails = SkuSet(previous = sku("quarter", 15_000_000, "P3M"))
        // A three-month period has no case in the label code, so bindState throws
        // SwitchCaseException.
        assertThrows(SwitchCaseException::class.java) { sheet.bindState() }
    }

    @Test
    fun buttonsActAndStatusSheetSlidesInAndOut() {
        val activity = start(sku("year", 45_000_000, "P1Y"))
        val root = activity.contentRoot
        root.findViewById<View>(R.id.button_small_help).performClick()
        assertEquals("https://help.vendor.example/article/10-purchase-help", shadowOf(activity).nextStartedActivity.dataString)
        root.findViewById<View>(R.id.button_small_all_plans).performClick()
        // All plans is only expected to mark a highlight as pending.
        assertTrue(activity.purchaseController.highlightPending)

        // Binding the verifying state adds its sheet as the last child of the content root. The
        // sheet has its loading text and spinner set but stays invisible until the looper runs.
        val verifying = PurchaseVerifyingState(activity.hostContext).also { it.bindState() }
        val status = root.getChildAt(root.childCount - 1)
        assertEquals(activity.getString(R.string.purchase_loading_verification), status.findViewById<TextView>(R.id.progress_text).text.toString())
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.progress_circle).visibility)
        assertEquals(View.INVISIBLE, status.visibility)
        idle()
        assertEquals(View.VISIBLE, status.visibility)
        assertTrue(status.height > 0)
        // After the slide-in the sheet sits at the bottom of the root: its top equals the root
        // height minus its own height, within half a pixel.
        assertEquals((root.height - status.height).toFloat(), status.y, 0.5f)
        // destroyAndWaitForAnimation suspends, so it is launched on the lifecycle scope. The sheet
        // stays attached until the slide-out has run, then it is detached and left at the root's
        // bottom edge.
        activity.lifecycleScope.launch { verifying.destroyAndWaitForAnimation() }
        assertSame(root, status.parent)
        idle()
        assertNull(status.parent)
        assertEquals(root.height.toFloat(), status.y, 0.5f)
    }

    @Test
    @Config(instrumentedPackages = ["actions"]) // the countdown reads Robolectric's clock
    fun promotionShowsItsTileCountdownReducedPriceAndReleaseNote() {
        val promotions = LauncherHost.get(RuntimeEnvironment.getApplication()).promotions
        val yearly = sku("year", 24_990_000, "P1Y")
        // Ends 2 h 1 min after start(), which runs about a second and a half of Robolectric's clock.
        promotions.promotion = PromotionOffer("LAUNCH", "Launch week", ShadowSystem.currentTimeMillis() + 7_262_000, listOf(sku("year", 19_990_000, "P1Y")))
        val activity = start(yearly)
        // The test expects the promotion tile at adapter position 1 of the plan list.
        val tile = activity.proList.adapter.getView(1, null, activity.proList)
        fun subtitle() = tile.findViewById<TextView>(R.id.promotion_subtitle).text.toString()
        assertEquals("Launch week", tile.findViewById<TextView>(R.id.promotion_title).text.toString())
        assertEquals("Offer ends in 02:01:00", subtitle())
        idle()
        // One more second of idling takes the countdown down by one second.
        assertEquals("Offer ends in 02:00:59", subtitle())
        // The promotion's yearly price of 19 appears after the offered price of 24.
        assertTrue(activity.label(R.id.button_primary), activity.label(R.id.button_primary).contains("USD 24 USD 19 / year"))
        // The info text stays hidden for an ordinary promotion.
        assertEquals(View.GONE, activity.contentRoot.findViewById<View>(R.id.info_text_view).visibility)

        val lifetime = sku("life", 90_000_000, "")
        // A promotion whose first argument equals the release-special string makes a newly started
        // screen show the info text.
        promotions.promotion = PromotionOffer(activity.getString(R.string.purchase_pro_release_special), "Release", 0, listOf(yearly, lifetime))
        val release = start(lifetime)
        assertEquals(View.VISIBLE, release.contentRoot.findViewById<View>(R.id.info_text_view).visibility)
    }
}
