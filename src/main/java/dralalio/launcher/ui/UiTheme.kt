/*
 * Runs the purchase screen as an activity that is its own LifecycleOwner, driving a
 * LifecycleRegistry from the activity callbacks so that lifecycleScope follows the activity.
 * onCreate builds the HostContext, the background and the Pro list. One coroutine then shows the
 * verifying sheet, loads purchases, swaps in the plan sheet, colours the background by ownership
 * and fills the list. Everything that reads purchase state runs after load returns.
 */
package dralalio.launcher.ui

import actions.HostContext
import actions.ProLockedAdapter
import actions.PurchaseController
import actions.PurchaseSheet
import actions.PurchaseVerifyingState
import actions.SheetController
import actions.SheetStyle
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PlainPurchaseBackground
import dralalio.launcher.purchase.ui.PlanSheet
import kotlinx.coroutines.launch

/**
 * The purchase screen: it shows the status sheet while the purchases are verified, then the plan
 * sheet with the prices, over a background and the list of what Pro offers.
 */
class UiTheme : BaseActivity(), LifecycleOwner {
    /**
     * Each callback moves this registry to the matching state. Pause and stop step it back down,
     * and DESTROYED cancels lifecycleScope.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    val contentRoot: ViewGroup
        get() = container

    lateinit var hostContext: HostContext
        private set
    lateinit var proList: ListView
        private set
    var sheet: PurchaseSheet? = null
        private set

    val purchaseController: PurchaseController
        get() = hostContext.purchaseController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before lifecycleScope is used below, so the coroutine starts in a created lifecycle.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        hostContext = HostContext(this, SheetController(SheetStyle.BOTTOM, lifecycleScope), PurchaseController(host.billing, host.promotions))
        val background = PlainPurchaseBackground(hostContext)
        val adapter = ProLockedAdapter(host, this)
        proList = ListView(this).apply { this.adapter = adapter }
        contentRoot.addView(proList)
        // Runs on lifecycleScope's main dispatcher. Suspending calls such as load and the exit
        // animation keep the steps in this order.
        lifecycleScope.launch {
            background.onCreateSuspend()
            val verifying = PurchaseVerifyingState(hostContext)
            // sheet points at whichever sheet is showing: the verifying one first, then the plan
            // sheet.
            sheet = verifying
            verifying.bindState()
            purchaseController.load()
            verifying.destroyAndWaitForAnimation()
            sheet = PlanSheet(hostContext).also { it.bindState() }
            // When Pro is not owned this passes 0, which the background treats as the base state.
            background.onStateChanged(if (purchaseController.isProOwned) PlainPurchaseBackground.STATE_OWNED else 0)
            adapter.submitItems(proItems())
        }
    }

    /**
     * The promotion row is dropped when no promotion is active. The ids stay fixed, so the list
     * then runs 0, 2, 3.
     */
    private fun proItems(): List<ProLockedAdapter.Item> = listOfNotNull(
        ProLockedAdapter.HeadlineItem(0, getText(R.string.upgrade_to_pro)),
        purchaseController.activePromotion?.let {
            ProLockedAdapter.PromotionItem(1, it.title, getDrawable(R.drawable.ic_clock_24dp)!!, it.endTime)
        },
        ProLockedAdapter.BulletPointItem(2, getText(R.string.pro_benefit_glance), ProLockedAdapter.BulletKind.BENEFIT),
        ProLockedAdapter.BulletPointItem(3, getText(R.string.pro_benefit_widgets), ProLockedAdapter.BulletKind.BENEFIT),
        ProLockedAdapter.BulletPointItem(4, getText(R.string.sub_button_cancel), ProLockedAdapter.BulletKind.INFO),
        ProLockedAdapter.BulletPointItem(5, getText(R.string.pro_work_in_progress), ProLockedAdapter.BulletKind.WIP),
        ProLockedAdapter.ButtonItem(6, getText(R.string.purchase_view_plans)) { purchaseController.onViewPlansClicked() }
    )

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onPause() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onStop()
    }

    override fun onDestroy() {
        // DESTROYED is set before super.onDestroy, which cancels any coroutine still running in
        // lifecycleScope.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }

    /** [formatRes] filled with the text of [secondRes] and then [thirdText], or the text of [thirdRes]. */
    fun format(formatRes: Int, secondRes: Int, thirdRes: Int = 0, thirdText: CharSequence? = null): String =
        getString(formatRes, getText(secondRes), thirdText ?: getText(thirdRes))
}
