/*
 * Builds a purchase sheet that offers plans, with price labels formed from billing SkuDetails held
 * by the launcher. refreshViews shows or hides the help, all-plans and divider buttons, writes the
 * renewal notice, and adds a clickable price-change note when the release special costs no less
 * than regular prices. It then hands three labels to the subclass's showPrices. Each label comes
 * from formatPriceLabel, which compares a baseline and a candidate SKU to add reduced-price,
 * discount, free-trial and asterisk text. Subclasses supply showPrices and isDividerVisible and
 * may override the three visibility predicates.
 */
package actions

import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlOpener
import com.android.billingclient.api.SkuDetails

abstract class PurchasePlanSheet(hostContext: HostContext): PurchaseSheet(hostContext, R.layout.purchase_sheet_purchase_plan) {
	companion object {
	}

	private var trialEligible: Boolean = false
	private val purchaseEnabled: Boolean = true
	/**
	 * Evaluated once, when the sheet is constructed; later changes on launcher are not picked up.
	 */
	private val plansAvailable: Boolean = launcher.isTrialAvailable || launcher.plansAvailable

	abstract fun showPrices(yearly: CharSequence, monthly: CharSequence, lifetime: CharSequence)
	protected abstract val isDividerVisible: Boolean

	protected val tertiaryButton: TextView = sheetView.findViewById(R.id.button_tertiary)

	private val helpButton: TextView = sheetView.findViewById(R.id.button_small_help)
	private val allPlansButton: TextView = sheetView.findViewById(R.id.button_small_all_plans)
	private val dividerButton: TextView = sheetView.findViewById(R.id.divider_button_small)

	/**
	 * The subtitle reuses priceView rather than a separate view.
	 */
	override val subtitleView: TextView = priceView

	override fun refreshViews() {
		helpButton.apply {
			if (isPurchaseEnabled()) {
				visibility = View.VISIBLE
				setOnClickListener {
					UrlOpener.openUrl(activity, "https://help.vendor.example/article/10-purchase-help")
				}
			} else {
				visibility = View.GONE
			}
		}

		allPlansButton.apply {
			if (shouldShowPlans()) {
				visibility = View.VISIBLE
				// The same button reads as going back while a highlight is pending, but always
				// calls onViewPlansClicked.
				setText(if (!launcher.highlightPending)
					R.string.purchase_view_plans
				else
					R.string.button_go_back)
				setOnClickListener {
					launcher.onViewPlansClicked()
				}
			} else {
				visibility = View.GONE
			}
		}

		// The divider appears only when both small buttons beside it are visible.
		dividerButton.visibility = if (isPurchaseEnabled() && shouldShowPlans()) View.VISIBLE else View.GONE

		val freeTrial = launcher.secondaryButton.isFreeTrial

		val readMore = activity.format(R.string.concatenation_dot,
				R.string.sub_button_renewal_automatic,
				R.string.sub_button_cancel)

		val purchasePlanNotice = activity.format(R.string.concatenation_newline,
				secondRes = if (freeTrial) R.string.purchase_free_trial_notice else R.string.purchase_free_trial_participated_notice,
				thirdText = readMore)

		// Without a divider, the notice gets a leading asterisk, matching the trailing asterisk
		// added to non-lifetime price labels in formatPriceLabel.
		val text =
			if (!isDividerVisible) {
				activity.getString(R.string.asterisk_at_the_beginning, purchasePlanNotice)
			} else {
				purchasePlanNotice
			}
		getDescriptionView().apply {
			visibility = View.VISIBLE
			this.text = text
		}

		(launcher.skuDetails to launcher.progressCircle).also { (promo, progress) ->
			// Explain the price change when the release special is not cheaper than the regular prices
			if (progress != null && purchaseController.activePromotion?.code == context.getString(R.string.purchase_pro_release_special)) {
				// A missing progressCircle price becomes Long.MIN_VALUE and a missing skuDetails
				// price becomes Long.MAX_VALUE, so any absent price makes the check false. For
				// example, 30,000,000 against 25,000,000 micros passes for current; previous must
				// pass too.
				if ((progress.current?.priceAmountMicros ?: Long.MIN_VALUE) >= (promo.current?.priceAmountMicros ?: Long.MAX_VALUE) &&
						(progress.previous?.priceAmountMicros ?: Long.MIN_VALUE) >= (promo.previous?.priceAmountMicros ?: Long.MAX_VALUE)) {
					val spannable = object : ClickableSpan() {
						override fun onClick(view: View) {
							UrlOpener.openUrl(context, "https://help.vendor.example/article/91-price-adjustments-after-release")
						}

						override fun updateDrawState(ds: TextPaint) {
							ds.color = context.resolveColor(R.color.niagara_mid_blue)
							ds.isUnderlineText = true
						}
					}
					val perm = SpannableStringBuilder().apply {
						append(context.getText(R.string.purchase_pro_release_special_permanent_price_decrease))
						append(' ')
						// Only the learn-more text carries the ClickableSpan, so only it is
						// tappable.
						append(context.getText(R.string.button_tap_to_learn_more), spannable, 0)
					}

					sheetView.findViewById<View>(R.id.info_text_view).apply {
						visibility = View.VISIBLE
						this as TextView
						// Without LinkMovementMethod the ClickableSpan would not receive taps.
						movementMethod = LinkMovementMethod.getInstance()
						setText(perm, TextView.BufferType.SPANNABLE)
					}
				}
			}
		}.let { (promo, progress) ->
			showPrices(formatPriceLabel(promo.previous, progress?.previous, false),
					formatPriceLabel(promo.alternate, progress?.alternate, false),
					formatPriceLabel(if (progress?.current == null && isTrialEligible())
						promo.alternate else promo.current, progress?.current ?: promo.current, true))
		}
	}

	protected open fun isPurchaseEnabled(): Boolean = purchaseEnabled

	protected open fun isTrialEligible(): Boolean = trialEligible

	protected open fun shouldShowPlans(): Boolean = plansAvailable

	/**
	 * skuYear is the baseline and skuOld the candidate; only the third label passes
	 * preferFreeTrial as true.
	 */
	private fun formatPriceLabel(skuYear: SkuDetails?, skuOld: SkuDetails?, preferFreeTrial: Boolean): CharSequence {
		val (oldYear, newYear) = (skuYear to skuOld).let { (skuYear, skuOld) ->
			if (skuOld != null)
				// The candidate is dropped for the baseline when it is the same SKU at a higher
				// price. For example, baseline 50,000,000 and candidate 40,000,000 micros on one
				// SKU keep the candidate as new, giving a reduced price later.
				skuYear to (skuOld.takeUnless {
					skuYear != null && it.sku == skuYear.sku && it.priceAmountMicros > skuYear.priceAmountMicros
				} ?: skuYear)
			else
				skuYear to skuYear
		}.let { (old, new) ->
			(if (skuOld == null || old == new) null else old) to (new ?: return context.getString(R.string.upgrade_to_pro))
		}

		val freeTrialSku = if (preferFreeTrial && launcher.secondaryButton.isFreeTrial) newYear else null
		val freeTrialPeriod = freeTrialSku?.freeTrialPeriod
		// Period strings are ISO 8601 durations. A period not listed gives null, so modeText falls
		// back to the plain button text.
		val freeTrial = if (freeTrialPeriod != null) when (freeTrialPeriod) {
			"P1W" -> R.string.sub_button_free_week
			"P2W" -> if (oldYear?.freeTrialPeriod == "P1W") R.string.sub_button_two_free_weeks_instead_of_one
					 else R.string.sub_button_two_free_weeks
			"P4W2D" -> R.string.sub_button_free_month
			"P8W5D" -> R.string.sub_button_free_two_months
			else -> null
		}?.let { context.getText(it) } else null

		// A subscription period that billingPeriodOf cannot map aborts the label with
		// SwitchCaseException.
		val billingPeriod = purchaseController.billingPeriodOf(newYear.subscriptionPeriod)
				?: throw SwitchCaseException("null")
		val billingMode = when (billingPeriod) {
			BillingPeriod.MONTHLY -> R.string.sub_button_period_month
			BillingPeriod.YEARLY -> R.string.sub_button_period
			BillingPeriod.LIFETIME -> R.string.iap_button_period
		}.let { context.getString(it) }
		val modeText = freeTrial ?: context.getString(if (billingPeriod == BillingPeriod.LIFETIME) {
				R.string.iap_button
			} else {
				R.string.sub_button_v2
			})

		// Shows old and new price together only for the same SKU when the price has dropped.
		val priceText = if (oldYear != null && newYear.sku == oldYear.sku &&
				oldYear.priceAmountMicros > newYear.priceAmountMicros) {
			context.getString(R.string.concatenation_reduced_price_with_period, oldYear.price, newYear.price, billingMode)
		} else context.getString(R.string.concatenation_price_with_period, newYear.price, billingMode)

		// A percent discount applies only across different SKUs; computeDiscountPercent further
		// limits it to monthly against yearly.
		val discountPercent = if (oldYear != null && oldYear.sku != newYear.sku)
			computeDiscountPercent(oldYear, newYear) else 0

		// The order matters: discount text is joined first, then the free-trial template wraps it,
		// then the asterisk is added. The result is shown under modeText on its own line.
		return priceText.let {
				if (discountPercent <= 0) it
				else context.getString(R.string.concatenation_dot, it, activity.getString(R.string.purchase_discount_message, "$discountPercent%"))
			}.let {
				if (freeTrial == null) it else context.getString(R.string.sub_button_price_free_trial, it)
			}.let {
				if (!isDividerVisible && billingPeriod != BillingPeriod.LIFETIME)
					context.getString(R.string.asterisk_at_the_end, it)
				else
					it
			}.let {
				SpannableStringBuilder().apply {
					append(modeText)
					append('\n')
					// The price line is wrapped at 63 and drawn at about 86% of the base size.
					append(TextWrapper.wrap(it, 63), RelativeSizeSpan(0.857142857f), 0)
				}
			}
	}

	private fun computeDiscountPercent(oldYear: SkuDetails?, newYear: SkuDetails?): Int {
		return if (oldYear != null && newYear != null &&
				purchaseController.billingPeriodOf(oldYear.subscriptionPeriod) == BillingPeriod.MONTHLY &&
				purchaseController.billingPeriodOf(newYear.subscriptionPeriod) == BillingPeriod.YEARLY &&
				oldYear.priceAmountMicros * 12L >= newYear.priceAmountMicros) {
			// Compares yearly against twelve months. Monthly 10,000,000 micros gives 120,000,000,
			// and yearly 90,000,000 gives floor(100 × 0.25) = 25. The guard above keeps the result
			// non-negative.
			Math.floor(100.0 * (1.0 - newYear.priceAmountMicros / (oldYear.priceAmountMicros * 12L).toDouble())).toInt()
		} else {
			0
		}
	}
}
