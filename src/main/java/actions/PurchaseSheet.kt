/*
 * Builds a bottom purchase sheet: the constructor inflates the layout into the host's dialog
 * container while the sheet is still hidden, and the first global layout slides it up from the
 * bottom edge. Once the slide settles, an expanded sheet runs a spring on the subtitle button, and
 * that animator is kept so callers can restart or cancel the highlight. destroyAndWaitForAnimation
 * slides the sheet back down before detaching it. Subclasses fill the content through the
 * bindState, render, refreshViews chain.
 */
package actions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.UiTheme
import dralalio.launcher.util.ThemeColors
import dralalio.launcher.util.LazyUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class PurchaseSheet(
    private val host: HostContext,
    layoutRes: Int = R.layout.purchase_sheet_status
) : ViewTreeObserver.OnGlobalLayoutListener, ItemHost.Listener {
    protected val uiSettings: UiTheme = host.uiSettings
    /**
     * uiSettings is also cast to DialogHost and Activity in init, so it must be both, or a
     * ClassCastException is thrown.
     */
    protected val context: Context = uiSettings
    protected val state: SheetController = host.controller
    protected val style: SheetStyle = state.style
    protected val activity: UiTheme = host.activity
    protected val purchaseController: PurchaseController = host.purchaseController
    // The purchase state the plan sheet reads its prices and buttons from.
    protected val launcher: PurchaseController = purchaseController

    private val container: ViewGroup
    protected val sheetView: ViewGroup
    protected val headerText: TextView
    // Button to highlight once the sheet has slid in; null when there is none.
    protected open val subtitleView: TextView? = null
    protected val primaryButton: TextView
    protected val secondaryButton: TextView
    protected val progressText: TextView by LazyUtil.fastLazy { sheetView.findViewById<TextView>(R.id.progress_text) }
    protected val progressCircle: View by LazyUtil.fastLazy { sheetView.findViewById<View>(R.id.progress_circle) }
    /**
     * Shares the primary button's view rather than having a view of its own.
     */
    protected val priceView: TextView
        get() = primaryButton
    private val animator: ViewSpring

    /**
     * Kept so highlightPending and cancelHighlight can reach the last highlight spring.
     */
    private var highlightAnimator: ViewSpring? = null
    private var pendingButton: TextView? = null

    init {
        container = (context as DialogHost).container
        
        sheetView = (context as Activity).layoutInflater
            .inflate(layoutRes, container, false) as ViewGroup
        
        headerText = sheetView.findViewById(R.id.header_text_view)
        primaryButton = sheetView.findViewById(R.id.button_primary)
        secondaryButton = sheetView.findViewById(R.id.button_secondary)
        
        // Animates the sheet's Y position, both sliding it in and sliding it out.
        animator = ViewSpring(sheetView, ViewMotion.Y)
        animator.animateIn(150f)
        
        container.addView(sheetView)
        // Hidden until the first layout gives it a height, so it does not flash at its inflated
        // position.
        sheetView.setVisibility(View.INVISIBLE)
        sheetView.getViewTreeObserver().addOnGlobalLayoutListener(this)
        // Pad the bottom of the sheet by the system window inset.
        setInsetsListener(sheetView) { view, insets, padding, _ ->
            val bottom = padding.bottom + insets.systemWindowInsetBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
    }

    override fun onGlobalLayout() {
        // Removed first so that only the first layout pass starts the slide-in, not every later
        // one.
        sheetView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
        animateIn()
        host.updateSheetHeight(sheetView.getHeight())
    }

    private fun animateIn() {
        uiSettings.lifecycleScope.launch {
                val targetButton = subtitleView
                val isExpanded = state.isExpanded
                if (targetButton != null) {
                    targetButton.elevation = if(isExpanded) 0f else dimension(uiSettings, R.dimen.elevation_purchase_button_highlighted)
                }
                // Starts just below the container, for example y = 2000 for a 2000 px container,
                // then springs to 2000 − 600 = 1400 for a 600 px sheet.
                sheetView.y = container.getHeight().toFloat()
                sheetView.visibility = View.VISIBLE
                animator.animateTo((container.getHeight() - sheetView.getHeight()).toFloat())
                fling(animator)
                // Waits for the slide to settle before any highlight runs. The expanded flag read
                // earlier is reused here.
                delay(400)
                if (targetButton != null && isExpanded) {
                    pendingButton = targetButton
                    highlightButton(targetButton)
                }
        }
    }

    fun highlightPending() {
        // Restarts only if a highlight has already run and has stopped, so a running spring is not
        // replaced.
        if (highlightAnimator != null && !highlightAnimator!!.isRunning) {
            if (pendingButton != null) {
                highlightButton(pendingButton!!)
            }
        }
    }

    fun cancelHighlight() {
        if (highlightAnimator != null) {
            highlightAnimator!!.cancel()
        }
    }

    private fun highlightButton(buttonShadow: View) {
        val stackAnimation = ViewSpring(buttonShadow, ThemeColors.ACCENT.getColor(), 0f)
        val spring = SpringParams(0f)
        spring.setStiffness(5f)
        spring.setDamping(0f)
        stackAnimation.setSpring(spring)
        // Scaled by screen density so the starting push is alike across displays.
        stackAnimation.setStartVelocity(density(uiSettings) * 5)
        stackAnimation.animateTo(context.resources.getDimension(R.dimen.elevation_purchase_button_highlighted))
        highlightAnimator = stackAnimation
    }

    suspend fun destroyAndWaitForAnimation() {
        // Slides the sheet back below the container and stops any highlight. The view is removed
        // only after the slide ends, so the slide-out stays visible.
        updateSheetHeight()
        awaitEnd(animator)
        container.removeView(sheetView)
    }

    private fun updateSheetHeight() {
        animator.animateTo(container.height.toFloat())
        if (highlightAnimator != null) highlightAnimator!!.cancel()
    }

    /**
     * Each level only calls the next, so a subclass may override whichever step it needs.
     */
    open fun bindState() = render()

    open fun render() = refreshViews()

    open fun refreshViews() {
        headerText.setText(R.string.upgrade_to_pro)
    }

    /**
     * Looked up again on every call, not cached.
     */
    protected fun getDescriptionView(): TextView = sheetView.findViewById(R.id.description_text_view)

    override fun onAttach(item: ItemHost?) {}

    companion object
}
