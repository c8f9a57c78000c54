/*
 * Shows a special-package offer dialog built on a rewards panel binding, which is inflated once at
 * construction from the activity's inflater. The base dialog gets the title, description, timer,
 * price button, background and root views through the overridden getters. The init block wires
 * click handling and then calls setupDialog. bindViews shows the close button, timer, footer and
 * price button and loads the footer text and icon, while loadRewards turns an event's rewards into
 * panel items. Taps on the root or close button dismiss the dialog, and taps on the content are
 * swallowed.
 */
package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.layout.RewardsPanelBinding
import app.events3.ServerEvent
import app.resources4.EventTarget
import app.support.BkDialogType
import app.support.DrawableIds
import app.support.GameSession
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.view.BkCustomTextView
import com.dorrefen.bk.view.BkImageView
import com.dorrefen.bk.view.BkRewardsView
import com.dorrefen.bk.view.BkTimerTextView
import com.dorrefen.bk.view.ImageLoader

class BkSpecialPackageDialog(
    activity: Activity,
    bkContext: GameSession,
    private val showHiddenRewards: Boolean,
) : BkBaseDialog(activity, bkContext, BkDialogType.SPECIAL_PACKAGE) {

    private var inflater: LayoutInflater? = LayoutInflater.from(activity)
    /**
     * Non-null copy kept for the dialog's whole lifetime, while the nullable inflater field is
     * cleared in onDetachedFromWindow.
     */
    private val initialInflater: LayoutInflater = inflater ?: throw IllegalStateException("Detached from window")

    private var binding: RewardsPanelBinding? = RewardsPanelBinding.inflate(initialInflater)
    private val viewBinding: RewardsPanelBinding = binding ?: throw IllegalStateException("Detached from window")

    private val rootView = viewBinding.root

    override fun getLayoutId(): Int = DrawableIds.special_package_dialog

    override fun getBackgroundView(): View = viewBinding.content

    private val closeButton: View
        get() = viewBinding.icon

    override fun getDescriptionView(): BkCustomTextView = viewBinding.subtitle

    override fun getTimerView(): BkTimerTextView = viewBinding.timer

    private val limitedTimeOffer: BkCustomTextView
        get() = viewBinding.footer

    override fun getTitleView(): BkCustomTextView = viewBinding.title

    private val icon: BkImageView
        get() = viewBinding.image

    private val rewards: BkRewardsView
        get() = viewBinding.rewards

    override fun getRootView(): View = rootView

    override fun getPriceButton(): TextView = viewBinding.actionButton

    /**
     * Runs after the property initializers declared above it, so viewBinding and rootView already
     * exist here, and all listeners are attached before setupDialog runs.
     */
    init {
        closeButton.setOnClickListener { onCloseClicked(it) }
        rootView.setOnClickListener { onRootClicked(it) }
        // Because the content has its own click listener, taps inside it are consumed there and do
        // not reach the root listener, which would dismiss the dialog.
        getBackgroundView().setOnClickListener { onBackgroundClicked(it) }
        setupDialog()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onRootClicked(view: View) {
        dismiss()
    }

    private fun onBackgroundClicked(view: View) {
        // do not close when clicking on the content
    }

    override fun bindViews() {
        closeButton.visibility = View.VISIBLE
        getTimerView().visibility = View.VISIBLE
        limitedTimeOffer.visibility = View.VISIBLE
        getPriceButton().visibility = View.VISIBLE
        limitedTimeOffer.text = ResourceManager.getInstance().getStringFromContext(context, StringIds.special_package_limited_time_offer)
        ImageLoader.loadWhenMeasured(icon, DrawableIds.special_package_icon)
    }

    override fun loadRewards(event: ServerEvent, resourcesStorage: EventTarget) {
        val rewards = ArrayList<BkRewardsView.RewardItem>()

        // A null reward list leaves the panel with an empty list. For example, an item with
        // resourceId 0 and generatedImageId 7 gets drawable 7, and an item is marked hidden only
        // when it is hidden and showHiddenRewards is true.
        event.getRewards(resourcesStorage)?.forEach { item ->
            // fall back to the generated image when no resource image is set
            val drawableId = if (item.resourceId != 0) {
                item.resourceId
            } else {
                item.generatedImageId
            }
            rewards.add(
                BkRewardsView.RewardItem(
                    drawableId,
                    item.value,
                    showHiddenRewards && item.isHidden,
                )
            )
        }

        this.rewards.items = rewards
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        binding = null
        inflater = null
    }

    override fun getProductKey(): String? {
        // Null when no event is set or the event has no client info.
        return event?.clientInfo?.productIdentifier
    }

    companion object
}
