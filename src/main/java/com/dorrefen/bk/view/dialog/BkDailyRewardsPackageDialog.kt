/*
 * Shows the contents of a daily rewards package in a dialog, laid out as rows of up to five reward
 * icons in a scrollable list. The layout binding is inflated when the dialog is built, and its
 * views are always read through the non-null rootBinding. The constructor sets up the close
 * handlers, the scroller and its arrow listener, then calls setupDialog. loadRewards reads the
 * current event's client info, turns each day's rewards into entries and hands the rows to the
 * scroller. onDetachedFromWindow removes the scroll listener and clears the nullable fields.
 */
package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.layout.DailyRewardsViewBinding
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.view.BkCustomTextView
import com.dorrefen.bk.view.BkScrollableRewardsView
import com.dorrefen.bk.view.BkTimerTextView
import app.events3.ServerEvent
import app.resources4.EventTarget
import app.support.BkDialogType
import app.support.DrawableIds
import app.support.GameSession
import app.support.StringIds

class BkDailyRewardsPackageDialog(
    activity: Activity,
    bkContext: GameSession,
    private val highlightRareRewards: Boolean,
) : BkBaseDialog(activity, bkContext, BkDialogType.dailyRewardsPackage) {

    private var inflater: LayoutInflater? = LayoutInflater.from(activity)
    /**
     * Non-null copy kept for the dialog's lifetime, so setting inflater to null on detach does not
     * affect it.
     */
    private val cachedInflater: LayoutInflater = inflater ?: throw IllegalStateException("Detached from window")
    private var binding: DailyRewardsViewBinding? = DailyRewardsViewBinding.inflate(cachedInflater)
    /**
     * The view getters below read through rootBinding, so they keep working after binding is set
     * to null in onDetachedFromWindow.
     */
    private val rootBinding: DailyRewardsViewBinding = binding ?: throw IllegalStateException("Detached from window")

    private val arrowDownImage: ImageView get() = rootBinding.dailyRewardsArrowDown
    private val arrowUpImage: ImageView get() = rootBinding.dailyRewardsArrowUp
    private val closeImage: ImageView get() = rootBinding.dailyRewardsClose
    private val offerText: BkCustomTextView get() = rootBinding.dailyRewardsLimitedTimeOffer
    private val rewardsScroller: BkScrollableRewardsView get() = rootBinding.dailyRewards

    init {
        closeImage.setOnClickListener { dismiss() }
        // A tap anywhere on the root view closes the dialog.
        getRootView().setOnClickListener {
            dismiss()
        }
        // Giving the background a listener makes it clickable, so taps on the panel are consumed
        // there and do not reach the root view's dismiss listener.
        backgroundView.setOnClickListener {
            // no-op
        }
        rewardsScroller.rewardContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
        rewardsScroller.showDividers = false
        // Both arrows are shown first, then each is hidden once that direction can't scroll
        // further: 1 checks downward, -1 upward. INVISIBLE keeps the arrow's layout space, so the
        // list does not shift.
        rewardsScroller.setScrollChangedListener { _, _, _, _ ->
            arrowDownImage.visibility = View.VISIBLE
            arrowUpImage.visibility = View.VISIBLE
            if (!rewardsScroller.canScrollVertically(1)) {
                arrowDownImage.visibility = View.INVISIBLE
            }
            if (!rewardsScroller.canScrollVertically(-1)) {
                arrowUpImage.visibility = View.INVISIBLE
            }
        }
        // Runs after the scroller and all click listeners are configured.
        setupDialog()
    }

    override fun getLayoutId(): Int = DrawableIds.dailyRewardsPackage

    override fun getBackgroundView(): View = rootBinding.backgroundView

    override fun getDescriptionView(): BkCustomTextView = rootBinding.dailyRewardsDescription
    override fun getTimerView(): BkTimerTextView = rootBinding.dailyRewardsTimer
    override fun getTitleView(): BkCustomTextView = rootBinding.dailyRewardsTitle
    override fun getRootView(): View = rootBinding.root

    override fun getPriceButton(): TextView = rootBinding.dailyRewardsPrice

    override fun getProductKey(): String? {
        return event?.clientInfo?.productIdentifier
    }

    override fun bindViews() {
        closeImage.visibility = View.VISIBLE
        getTimerView().visibility = View.VISIBLE
        offerText.visibility = View.VISIBLE
        priceButton.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        rewardsScroller.visibility = View.VISIBLE
        // Only the down arrow is shown here; the up arrow changes only through the scroll
        // listener.
        arrowDownImage.visibility = View.VISIBLE
        getDescriptionView().visibility = View.VISIBLE
        offerText.text = ResourceManager.getInstance().getStringFromContext(
            context,
            StringIds.limitedTimeOffer,
        )
    }

    /**
     * Entries are gathered across all days into one running list, and a row is closed each time it
     * reaches five. A row can therefore hold rewards from two days. For example, 12 rewards in
     * total give rows of 5, 5 and 2.
     */
    override fun loadRewards(event: ServerEvent, resourcesStorage: EventTarget) {
        // load rewards
        val content = this.event?.clientInfo
        val rewardEntries = mutableListOf<BkScrollableRewardsView.RewardRow>()
        var processedRewards = mutableListOf<BkScrollableRewardsView.RewardEntry>()
        if (content != null) {
            content.dailyRewards?.forEach { status ->
                status.rewards?.let {
                    val filteredRewards = ServerEvent.filterRewardKeys(it)
                    val typedRewards = ServerEvent.buildRewards(filteredRewards, false)
                    // Each day's built rewards are passed to applyTo with the storage before their
                    // entries are listed.
                    typedRewards?.applyTo(resourcesStorage)
                    typedRewards?.forEach { entry ->
                        processedRewards.add(
                            BkScrollableRewardsView.RewardEntry(
                                reward = entry.icon,
                                rewardCount = entry.amount,
                                highlighted = highlightRareRewards && entry.isRare,
                            )
                        )
                        if (processedRewards.count() == 5) {
                            rewardEntries.add(
                                BkScrollableRewardsView.RewardRow(
                                    title = "",
                                    rewards = processedRewards
                                )
                            )
                            // A new list is started rather than clearing the old one, because the
                            // finished row still refers to that list.
                            processedRewards = mutableListOf()
                        }
                    }
                }
            }
        }
        // Holds the leftover 1 to 4 entries, if any, that did not fill a row of five.
        if (processedRewards.isNotEmpty()) {
            rewardEntries.add(
                BkScrollableRewardsView.RewardRow(
                    title = "",
                    rewards = processedRewards
                )
            )
        }
        rewardsScroller.setItems(rewardEntries)
    }

    /**
     * The listener is removed before super runs, so no arrow updates happen after the dialog
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        rewardsScroller.setScrollChangedListener(null)
        inflater = null
        binding = null
        super.onDetachedFromWindow()
    }

    companion object
}
