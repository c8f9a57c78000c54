/*
 * Asks the user to confirm a subscription purchase for a single product. The layout is inflated
 * once, and each view is looked up lazily from it the first time it is read. The constructor sets
 * the content view, then bindViews fills in the title, description, policy text and button label
 * and attaches the click handlers. The main button runs the supplied action and then closes the
 * dialog.
 */
package com.dorrefen.bk.view.dialog

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.ui.main.goldshop.GoldShopSpannableString
import app.support.GameSession
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringIds

class BkSubscriptionConfirmationDialog(
    private val activity: BkBaseActivity,
    private val bkContext: GameSession,
    private val product: Product,
    private val onSubscribeButtonAction: Action,
) : BkDialog(activity) {

    private val rootView: View = LayoutInflater.from(activity).inflate(LayoutIds.subscriptionConfirmationDialog, null)

    /**
     * Each lookup uses !!, so a view id missing from the layout throws when that view is first
     * read, which happens in bindViews.
     */
    private val titleViewLazy = lazy {
        rootView.findViewById<TextView>(MenuIds.confirmationTitle)!!
    }
    private val descriptionViewLazy = lazy {
        rootView.findViewById<TextView>(MenuIds.confirmationDescription)!!
    }
    private val policyViewLazy = lazy {
        rootView.findViewById<AppCompatTextView>(MenuIds.subscriptionPolicy)!!
    }
    private val restoreButtonLazy = lazy {
        rootView.findViewById<AppCompatButton>(MenuIds.restorePurchaseButton)!!
    }

    private val confirmationDescriptionTextView by descriptionViewLazy
    private val confirmationTitleTextView by titleViewLazy
    private val policyTextView by policyViewLazy
    private val restorePurchaseButton by restoreButtonLazy

    private val resources: ResourceManager = ResourceManager.getInstance()

    init {
        // The content view must be set before bindViews, which reads the lazily found views and
        // sets text and listeners on them.
        setContentView(rootView)
        bindViews()
    }

    /**
     * The description takes two format arguments: the translated subscription description key and
     * the product's localized name.
     */
    private fun bindPriceText() {
        confirmationDescriptionTextView.text = resources.getFormattedStringFromContext(
            context,
            StringIds.subscriptionConfirmationDescription,
            bkContext.session.textProvider.getTranslation(
                context,
                product.clientInfo?.subscriptionInfo?.descriptionLocKey,
            ),
            product.getLocalizedName(context),
        )
    }

    private fun bindPolicyText() {
        // LinkMovementMethod makes the links inside the spannable policy text respond to taps.
        policyTextView.movementMethod = LinkMovementMethod.getInstance()
        policyTextView.text = GoldShopSpannableString().create(activity)
    }

    private fun bindViews() {
        confirmationTitleTextView.text = bkContext.session.textProvider.getTranslation(
            context,
            product.clientInfo?.subscriptionInfo?.titleLocKey
        )
        bindPriceText()
        bindPolicyText()
        // The button named restorePurchaseButton is labelled here with the subscribe-with-price
        // text, filled from the product's localized name.
        restorePurchaseButton.text = resources.getFormattedStringFromContext(
            context,
            StringIds.subscribeWithPrice,
            product.getLocalizedName(context),
        )
        // The action runs before dismiss, so it is invoked even though the dialog then closes.
        restorePurchaseButton.setOnClickListener {
            onSubscribeButtonAction.call()
            dismiss()
        }
        rootView.findViewById<View>(MenuIds.confirmationCloseButton)!!.setOnClickListener {
            dismiss()
        }
    }
}
