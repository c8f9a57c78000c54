/*
 * Shows the details of a subscription pass: a list of bonuses, a title, a description, a
 * recurring-billing note and one action button. Everything is set up in the constructor, once the
 * content view is set. Bonus rows are inflated from the product's subscription contents and
 * appended in order. The button label and the recurring note both depend on the product's
 * selection and state. Every click on the button runs the supplied action and then closes the
 * dialog, whatever its label.
 */
package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkSubscriptionClientInfo
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.view.BkTextView
import com.dorrefen.bk.view.ImageLoader
import app.support.GameSession
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringIds
import game.text.StringUtils

class BkSubscriptionPassInfoDialog(
    activity: Activity,
    private val bkContext: GameSession,
    private val product: Product,
    private val onRestoreButtonAction: Action,
) : BkDialog(activity) {

    private val rootView: View = LayoutInflater.from(activity).inflate(LayoutIds.subscriptionPassInfoDialog, null)

    /**
     * Lazy lookups with !! throw on first access if the id is missing from the inflated layout.
     */
    private val bonusesViewLazy = lazy {
        rootView.findViewById<LinearLayout>(MenuIds.subscriptionBonuses)!!
    }
    private val titleViewLazy = lazy {
        rootView.findViewById<BkTextView>(MenuIds.subscriptionTitle)!!
    }
    private val descriptionViewLazy = lazy {
        rootView.findViewById<BkTextView>(MenuIds.subscriptionDescription)!!
    }
    private val recurringViewLazy = lazy {
        rootView.findViewById<BkTextView>(MenuIds.automaticallyRecurring)!!
    }
    private val restoreButtonLazy = lazy {
        rootView.findViewById<AppCompatButton>(MenuIds.restorePurchaseButton)!!
    }

    private val subscriptionBonusesView by bonusesViewLazy
    private val subscriptionDescriptionView by descriptionViewLazy
    private val subscriptionTitleView by titleViewLazy
    private val automaticallyRecurringView by recurringViewLazy
    private val restorePurchaseButton by restoreButtonLazy

    init {
        val resources = ResourceManager.getInstance()

        // Must come before addBonuses and the text setup, which all read views from rootView.
        setContentView(rootView)

        addBonuses()

        subscriptionTitleView.text = bkContext.session.textProvider.getTranslation(
            context,
            product.clientInfo?.subscriptionInfo?.titleLocKey,
        )
        subscriptionDescriptionView.text = bkContext.session.textProvider.getTranslation(
            context,
            product.clientInfo?.subscriptionInfo?.descriptionLocKey,
        )
        // The longer note, combining the recurring text with its details, is used only when the
        // product is selected and its state is not exactly "ACTIVE". Every other case shows the
        // plain recurring text.
        if (product.state != "ACTIVE" && product.isSelected) {
            val retailPrice = resources.getStringFromContext(context, StringIds.automaticallyRecurring)
            val realDate = resources.getStringFromContext(context, StringIds.recurringDetails)
            val info = resources.getFormattedStringFromContext(context, StringIds.recurringWithDetails, retailPrice, realDate)
            automaticallyRecurringView.text = info
        } else {
            automaticallyRecurringView.text = resources.getStringFromContext(context, StringIds.automaticallyRecurring)
        }

        rootView.findViewById<View>(MenuIds.subscriptionCloseButton)!!.setOnClickListener {
            dismiss()
        }
        // An unselected product gets the subscribe-with-price label; a selected one gets the
        // restore-purchase label.
        if (!product.isSelected) {
            restorePurchaseButton.text = resources.getFormattedStringFromContext(
                context,
                StringIds.subscribeWithPrice,
                product.getLocalizedName(context),
            )
        } else {
            restorePurchaseButton.text = resources.getStringFromContext(context, StringIds.restorePurchase)
        }
        // The same action runs for both labels; the dialog is closed after it returns.
        restorePurchaseButton.setOnClickListener {
            onRestoreButtonAction.call()
            dismiss()
        }
    }

    /**
     * Builds one bonus row. Inflating with the group but attachToRoot false gives the row layout
     * params from the group; the caller adds it.
     */
    private fun createBonusView(
        group: ViewGroup,
        content: BkSubscriptionClientInfo.BkSubscription.BkSubscriptionContent,
    ): View {
        val view = LayoutInflater.from(context).inflate(LayoutIds.subscriptionBonusItem, group, false)

        val iconView = view.findViewById<ImageView>(MenuIds.bonusIcon)!!
        val titleView = view.findViewById<TextView>(MenuIds.bonusTitle)!!
        val descriptionView = view.findViewById<TextView>(MenuIds.bonusDescription)!!

        // The icon name is converted to snake case before the drawable lookup.
        val iconName = StringUtils.toSnakeCase(content.icon)
        val iconId = ResourceManager.getInstance().getDrawableId(iconName)

        // Title and description are formatted from their localization keys, with the argument
        // arrays turned into lists, or null when there are none.
        val title =
            bkContext.session.textProvider.formatWithArgs(
                context,
                content.titleLocKey,
                content.titleLocArgs?.toList()
            )
        val description = bkContext.session.textProvider.formatWithArgs(
            context,
            content.descriptionLocKey,
            content.descriptionLocArgs?.toList()
        )

        titleView.text = title
        descriptionView.text = description
        // An id of 0 skips image loading and leaves the icon view as inflated.
        if (iconId != 0) {
            ImageLoader.loadImageSafely(context, iconView, iconId)
        }

        return view
    }

    /**
     * Nothing is added when subscriptionInfo or contents is null. Null entries are skipped through
     * return@forEach, and the remaining rows keep their list order.
     */
    private fun addBonuses() {
        product.clientInfo
            ?.subscriptionInfo
            ?.let { subscription ->
                subscription.contents?.forEach { content ->
                    val view = createBonusView(subscriptionBonusesView, content ?: return@forEach)
                    subscriptionBonusesView.addView(view)
                }
            }
    }
}
