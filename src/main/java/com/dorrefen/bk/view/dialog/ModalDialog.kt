/*
 * Shows one server event as a modal dialog. The title, headline, timer, image, description,
 * rewards and action buttons are all filled from the event and its client info. Callers set
 * behaviour bits with setCancelable2 and setTrackFirst and set the listener with
 * setDialogListener, then call setTargetEvent, which reads those bits and copies the listener into
 * each button. Button clicks and dismissal both reach that DialogListener as ButtonAction objects;
 * dismissal uses action 4. On daily-gift screens, runAfter expands the reward views and then
 * collapses them one by one, last to first, before calling back.
 */
package com.dorrefen.bk.view.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.callback2.Action
import app.events3.GiftEvent
import app.events3.ServerEvent
import app.events3.TrackableEventManager.DialogListener
import app.resources4.EventTarget
import app.support.DrawableIds
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringIds
import com.squareup.picasso.Picasso
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition
import com.dorrefen.bk.ui.ScalingLinearLayout
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkRewardValuesView
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils
import game.text.TextFormats.formatCompactNumber
import time.DurationFormatter
import views.findView
import java.util.concurrent.TimeUnit

/**
 * Dismissal is fanned out to listeners added through setOnDismissListener2. Behaviour bits live in
 * flags; they must be set before setTargetEvent reads them.
 */
class ModalDialog(private val activity: BkBaseActivity, private val session: Session) : SparklingDialog(activity), BkDialog2 {
    private val resourceHelper = ResourceManager.getInstance()
    /**
     * Filled by setOnDismissListener2; notifyDismissed runs every entry and then empties the list,
     * so each registration fires once.
     */
    private val dismissListeners = arrayListOf<DialogInterface.OnDismissListener>()

    /**
     * Each ButtonAction takes this value when setupButtons builds it, so a listener set after
     * setTargetEvent never reaches the buttons.
     */
    var actionListener: DialogListener? = null
        private set
    /**
     * Holds cancelFlag (1) and fullscreen (2); the setters only add bits and nothing here clears
     * them.
     */
    private var flags = 0

    init {
        setContentView(LayoutIds.E)

        // Starts non-cancelable; setupButtons switches this on once the buttons are in place.
        setCancelable(false)
        setOnDismissListener { notifyDismissed(it) }
    }

    private fun notifyDismissed(di: DialogInterface) {
        dismissListeners.forEach { it.onDismiss(di) }
        dismissListeners.clear()
        // The listener is dropped only after the loop, so the dismissEvent handler registered by
        // setupButtons can still report through it.
        setDialogListener(null)
    }

    /**
     * Collapses reward views from index i down to 0, one at a time. Each view's collapse-finished
     * callback hides that view and starts the one before it, and index 0 calls
     * onAnimationFinished. With three rewards: 2 collapses, then 1, then 0, then the callback. The
     * chain only continues through BkRewardValuesView children.
     */
    private fun collapseRewardsFrom(layout: ScalingLinearLayout, i: Int, onAnimationFinished: Action) {
        layout.getChildAt(i).let {
            if (it is BkRewardValuesView) it.setFinishActionForCollapseAnimation {
                it.visibility = View.INVISIBLE
                if (i > 0) collapseRewardsFrom(layout, i - 1, onAnimationFinished)
                else onAnimationFinished.call()
            }
        }
    }

    // Flags describing the go-to button taken from the event's button list
    private fun BkServerTrackableEventClientInfo.ButtonHolder?.getFlags(showTitle: Boolean): Int {
        var flag = 0
        this?.let {
            // A null holder gives 0. When not fullscreen: 4, or 4 | 0x10 = 0x14 for
            // MicroSubscriptionSite. When fullscreen: 0, or 12 | 0x10 = 0x1C for
            // MicroSubscriptionSite. Bit 4 makes setupButtons add close plus go-to buttons.
            flag = if (showTitle.not()) 4 else if (it.goToAction == "MicroSubscriptionSite") 12 else 0
            flag = flag or if (it.goToAction == "MicroSubscriptionSite") 0x10 else 0
        }
        return flag
    }

    private fun setTitle(category: Int, flags: Int) {
        with(findView<TextView>(MenuIds.P1)) {
            val titleText: CharSequence
            val imageRes: Int

            with(resourceHelper) {
                when {
                    // The cancel flag outranks the category, so daily-gift dialogs always get this
                    // title and background.
                    flags and cancelFlag != 0 -> {
                        titleText = getStringFromContext(this@ModalDialog.context, StringIds.r5)
                        imageRes = DrawableIds.V3
                    }
                    category == 0 -> {
                        titleText = getStringFromContext(this@ModalDialog.context, StringIds.fa)
                        imageRes = DrawableIds.U3
                    }
                    category == 1 || category == 5 -> {
                        titleText = getStringFromContext(this@ModalDialog.context, StringIds.Hk)
                        imageRes = DrawableIds.W3
                    }
                    category == 2 -> {
                        titleText = getStringFromContext(this@ModalDialog.context, StringIds.Yd)
                        imageRes = DrawableIds.T3
                    }
                    else -> {
                        // Unknown categories give an empty title, which leaves the layout's own
                        // text and background untouched.
                        titleText = ""
                        imageRes = DrawableIds.U3
                    }
                }
            }

            if (titleText.isNotEmpty()) {
                text = titleText
                ViewCompat.setBackground(this, ResourceManager.getInstance().getDrawable(imageRes))
            }
        }
    }

    private fun setDescription(event: ServerEvent, flags: Int) {
        findView<TextView>(MenuIds.R1).also {
            // On daily-gift screens the text comes from the description key when requested,
            // otherwise from the first condition's value; with neither, the view keeps its layout
            // text.
            if (flags and cancelFlag != 0) {
                if (event.clientInfo?.shouldDisplayDescriptionLocKey == true) {
                    it.text = localizeWithArgs(event.clientInfo?.descriptionLocKey
                            , event.clientInfo?.localizedDescriptionArgs)
                } else if (event.conditions.isNotEmpty()) {
                    val condition = (event.conditions[0] as BkServerTrackableEventCondition)
                    it.text = resourceHelper.getFormattedStringFromContext(context
                            , StringIds.Vg
                            , condition.value)
                }
            } else {
                // Lets a long regular description scroll inside the TextView.
                it.movementMethod = ScrollingMovementMethod()
                it.text = localizeWithArgs(event.clientInfo?.descriptionLocKey, event.clientInfo?.localizedDescriptionArgs)
            }
        }
    }

    private fun setupButtons(event: ServerEvent, flags: Int) {
        // Writes an empty array back into the event's client info, so later reads of buttonList
        // are non-null.
        if (event.clientInfo?.buttonList == null) event.clientInfo?.buttonList = emptyArray()

        // Works on a new list, so removing the go-to button and appending defaults leaves the
        // event's array as it is.
        val buttons = event.clientInfo?.buttonList?.toMutableList() ?: mutableListOf()

        var goToButton: BkServerTrackableEventClientInfo.ButtonHolder? = null
        // Shadows the parameter so go-to bits from getFlags reach the buttons without touching the
        // dialog's stored flags.
        var flags = flags

        for (button in buttons) {
            // Only the first button with a go-to action is converted; buttons without one stay in
            // the list unchanged.
            val goToAction = button.goToAction ?: continue
            // The loop breaks right after this removal, so the iterator is never advanced over the
            // changed list.
            buttons.remove(button)
            val isFullscreen = flags and fullscreen != 0

            // Invite-friends keeps the server's text key; every other go-to button uses the title
            // variant built from action and link.
            goToButton = if (goToAction == "EventButtonInviteFriends") {
                BkServerTrackableEventClientInfo.ButtonHolder.createGoToButton(button.textIdKey
                        , button.goToAction
                        , button.link)
            } else {
                BkServerTrackableEventClientInfo.ButtonHolder.createGoToTitleButton(button.goToAction
                        , button.link)
            }

            flags = flags or goToButton.getFlags(isFullscreen)
            break
        }

        when {
            // Defaults are appended after any remaining server buttons: close and accept for daily
            // gifts, close and the go-to button when bit 4 is set, otherwise one continue button.
            flags and cancelFlag != 0 -> {
                buttons += BkServerTrackableEventClientInfo.ButtonHolder.createCloseButton()
                buttons += BkServerTrackableEventClientInfo.ButtonHolder.createAcceptButton()
            }
            flags and 4 != 0 -> {
                buttons += BkServerTrackableEventClientInfo.ButtonHolder.createCloseButton()
                // Bit 4 can only come from getFlags on the found button, so goToButton is non-null
                // here.
                buttons += goToButton!!
            }
            else -> buttons += BkServerTrackableEventClientInfo.ButtonHolder.createContinueButton()
        }

        setCancelable(true)

        if (buttons.isNotEmpty()) {
            with(findView<ViewGroup>(MenuIds.Q1)) {
                // At most three buttons are added. For example, two plain server buttons plus
                // close and accept make four, and accept is dropped.
                buttons.take(3).forEach {

                    // Each button carries the combined flags and the listener as it stands at this
                    // moment.
                    val action = ButtonAction(text = localize(it.textIdKey)
                            , label = it.label
                            , titleRes = it.type
                            , handler = event
                            , dialog = this@ModalDialog
                            , message = it.goToAction
                            , title = it.link
                            , listener = actionListener
                            , flags = flags)

                    addView(action.createButton(context, this))
                }
            }
        }

        setOnDismissListener2(DialogInterface.OnDismissListener { dismissEvent(event, it) })
    }

    private fun dismissEvent(event: ServerEvent, dialogInterface: DialogInterface) {
        // Dismissal is reported as action 4 with the event, through the same listener as button
        // clicks.
        actionListener?.onAction(ButtonAction(handler = event
                , dialog = this@ModalDialog
                , titleRes = 4))
    }

    private fun setupRewards(target: EventTarget, event: ServerEvent, flags: Int) {
        // The cancel flag marks the daily-gift layout, which also changes the title, headline,
        // description and buttons.
        val isDailyGiftScreen = flags and cancelFlag != 0
        val eventHasIcon = (event.clientInfo?.requirementImageKey != null) && event.conditions.isNotEmpty()
        // Spaces are stripped before the key is snake-cased for the drawable lookup; 0 means no
        // drawable was found.
        val calculateConditionIcon = if (eventHasIcon) getImageResId(event.clientInfo?.requirementImageKey?.replace(" ", "")) else 0
        // Ends true only in the branch that draws the requirement icon, and gates the reward
        // scaling below.
        var requirementIsShownWithIcon = eventHasIcon

        when {
            // Daily-gift screens hide the requirement block and show T1 and S1 instead.
            isDailyGiftScreen -> {
                findView<View>(MenuIds.W1).isVisible = false
                findView<View>(MenuIds.T1).isVisible = true
                findView<View>(MenuIds.S1).isVisible = true
                requirementIsShownWithIcon = false
            }
            // Shows the requirement row: icon, first condition value with separators, and the
            // progress tooltip.
            calculateConditionIcon != 0 -> {
                with(findView<TextView>(MenuIds.Y1)) {
                    text = context.getString(StringIds.om)
                }

                with(findView<ViewGroup>(MenuIds.X1)) {
                    addView(BkValuesView.ValueItem().apply {
                        setIcon2(calculateConditionIcon)
                        setText2(event.conditions[0].let { ResourceManager.getInstance().formatNumberWithSeparator((it as BkServerTrackableEventCondition)
                                .value.toLong()) })
                        setTooltip(localize(event.clientInfo?.onProgressLocKey))

                    }.inflateView(context))
                }
            }
            else -> {
                // Without an icon drawable, the requirement block is hidden.
                findView<View>(MenuIds.W1).isVisible = false
                requirementIsShownWithIcon = false
            }
        }

        val currentRewards = event.getRewards(target)

        currentRewards?.let { rewards ->
            with(findView<ScalingLinearLayout>(MenuIds.a2)) {
                rewards.forEach {

                    if (isDailyGiftScreen) {
                        // Daily-gift rewards use collapsible views; highlighted rewards get
                        // INVALID_COLOR.
                        BkRewardValuesView.RewardBuilder().also { builder ->
                            builder.setIcon2(it.iconRes)
                            builder.setText2(ResourceManager.getInstance().formatNumberWithSeparator(it.amount.toLong()))
                            builder.setTextColorRes(if (isDailyGiftScreen && it.highlighted)
                                                        ICell.INVALID_COLOR else ICell.BLACK_COLOR)
                            builder.setTooltipRes(it.tooltipRes)

                            builder.inflateView(context).also {
                                addView(it)
                                // Reward views start collapsed; runAfter expands them and then
                                // animates the collapse.
                                it.setCollapsed(true)
                            }
                        }

                    } else {
                        addView(BkValuesView.ValueItem().apply {
                            setIcon2(it.iconRes)
                            // Above scale 3, amounts use compact formatting with base 1000 so more
                            // items fit.
                            if (rewards.scale > 3f) {
                                setText2(formatCompactNumber(it.amount.toLong(), 1000))
                            } else {
                                setText2(ResourceManager.getInstance().formatNumberWithSeparator(it.amount.toLong()))
                            }
                            setTextColorRes(if (isDailyGiftScreen && it.highlighted)
                                ICell.INVALID_COLOR else ICell.BLACK_COLOR)
                            setTooltipRes(it.tooltipRes)

                        }.inflateView(context))
                    }
                }

                // For example, scale 5 gives 0.5, which is applied; scale 2 gives 1.25, which is
                // skipped because it is not below 1.
                val newScale = 2.5f / rewards.scale

                if (newScale < 1f && requirementIsShownWithIcon) setScale(newScale, 1f)
            }
        }

        // The rewards area is hidden when getRewards returns null.
        findView<View>(MenuIds.Z1).isVisible = currentRewards != null
    }

    @Suppress("SENSELESS_COMPARISON")
    private fun setHeadline(info: BkServerTrackableEventClientInfo?, flags: Int) {
        with(findView<TextView>(MenuIds.U1)) {
            // Daily-gift dialogs show the success title and its arguments instead of the regular
            // ones.
            val key: String? = if (flags and cancelFlag != 0) info?.successTitleLocKey else info?.titleLocKey
            val arguments: Array<String>? = if (flags and cancelFlag != 0) info?.localizedSuccessTitleArgs else info?.localizedTitleArgs
            text = localizeWithArgs(key, arguments)
        }
    }

    private fun setImage(key: String?) {
        val imageRes = getImageResId(key)
        with(findView<ImageView>(MenuIds.V1)) {
            // Resource ids above 0 are loaded with Picasso; otherwise the image view is hidden.
            if (imageRes > 0) Picasso.get().load(imageRes).into(this)
            else isVisible = false
        }
    }

    private fun setTimer(event: ServerEvent) {
        with(findView<TextView>(MenuIds.b2)) {
            // A fixed time limit wins over any deadline: 90 seconds becomes 90000 ms for
            // DurationFormatter.
            if (event.timeLimitSeconds > 0) {
                text = event.timeLimitSeconds.let { TimeUnit.SECONDS.toMillis(it.toLong()) }
                        .let { DurationFormatter.format(it) }
                return
            }

            // Gift events count down to the player deadline; others count down to the event
            // deadline.
            val deadline = when (event) {
                is GiftEvent -> event.playerDeadline
                else -> event.deadline
            }
            val timedEvent = getTimedEvent(event)

            // Completed gift events and events without a deadline hide the timer.
            if (timedEvent == null && deadline != null) {
                // Passes formatRemainingDate as the formatter for the deadline; the dashed text is
                // what this method writes directly.
                setDateFields(deadline, this) { dp -> formatRemainingDate(dp as BkDeviceDate) }
                text = " -- : -- : --"
            } else {
                isVisible = false
            }
        }
    }

    @Suppress("SENSELESS_COMPARISON")
    private fun formatRemainingDate(dp: BkDeviceDate): String {
        // Puts the remaining-time text into the ka string.
        return resourceHelper.getFormattedStringFromContext(context
                , StringIds.ka
                , dp.formatRemaining())
    }

    override fun runAfter(onAnimationFinished: Action) {
        // Every reward view is expanded first, so each step of the collapse chain starts from the
        // open state.
        findView<ScalingLinearLayout>(MenuIds.a2).also { layout ->
            val last = layout.childCount - 1
            (last downTo 0).map { layout.getChildAt(it) }.forEach { (it as? BkRewardValuesView)?.setCollapsed(false) }
            collapseRewardsFrom(layout, last, onAnimationFinished)
        }
    }

    override fun setOnDismissListener2(listener: DialogInterface.OnDismissListener) {
        // Adds rather than replaces; every added listener runs on dismissal.
        dismissListeners.add(listener)
    }

    /**
     * Fills the views using the flags as set so far; setupButtons runs last and copies
     * actionListener, so flags and listener must be set before this call.
     */
    override fun setTargetEvent(target: EventTarget, data: ServerEvent) {
        val info = data.clientInfo
        setTitle(data.category, flags)
        setHeadline(info, flags)
        setTimer(data)
        setImage(info?.imageKey)
        setDescription(data, flags)
        setupRewards(target, data, flags)
        setupButtons(data, flags)
    }

    private fun getTimedEvent(event: ServerEvent): GiftEvent? {
        return when {
            // Only a completed gift event is returned; setTimer uses it just to hide the timer.
            event is GiftEvent && event.isCompleted -> event
            else -> null
        }
    }

    private fun getImageResId(key: String?): Int {
        return ResourceManager.getInstance().getDrawableId(StringUtils.toSnakeCase(key))
    }

    private fun localize(textKey: String?): CharSequence {
        return session.textProvider.getTranslation(context, textKey)
    }

    private fun localizeWithArgs(textKey: String?, textKeyArgs: Array<String>?): CharSequence {
        // Without arguments, the plain translation is used.
        return if (textKeyArgs == null) localize(textKey)
                else session.textProvider.translateWithArgs(context, textKey, *textKeyArgs)
    }

    override fun setCancelable2(cancelable: Boolean) {
        // Only sets the bit; passing false leaves an earlier true in place.
        if (cancelable) flags = flags or cancelFlag
    }

    override fun setDialogListener(listener: DialogListener?) {
        actionListener = listener
    }

    override fun setTrackFirst(fullscreen: Boolean) {
        // Only sets the bit; passing false leaves an earlier true in place.
        if (fullscreen) flags = flags or ModalDialog.fullscreen
    }

    /**
     * The payload handed to the DialogListener for clicks and dismissal. Constructor names map
     * oddly: titleRes is the action code, message is the screen and title is the link.
     */
    class ButtonAction(private val dialog: BkDialog2
                       , private val listener: DialogListener? = null
                       , private val text: CharSequence? = null
                       , private val label: String? = null
                       , private val titleRes: Int = 0
                       , private val handler: ServerEvent
                       , private val message: String? = null
                       , private val title: String? = null
                       , private val flags: Int = 0
                       , private val tag: Any? = null) : BkDialog2.DialogAction {
        override fun getDialog(): BkDialog2 = dialog
        override fun getAction(): Int = titleRes
        override fun getEvent(): ServerEvent = handler
        override fun getScreen(): String? = message
        override fun getLink(): String? = title
        override fun getFlags(): Int = flags
        override fun getPayload(): Any? = tag

        private fun onButtonClicked(view: View) {
            // Does nothing when the button was built without a listener.
            listener?.onAction(this)
        }

        fun createButton(context: Context, parent: ViewGroup): Button {
            return (LayoutInflater.from(context)
                    .inflate(LayoutIds.h0, parent, false) as Button).also {
                it.text = text
                it.setOnClickListener(::onButtonClicked)
                // The button's tag holds the server label.
                it.tag = label
            }
        }
    }

    companion object EventDialogCompanion {
        /**
         * Values 2 and 1 do not overlap the 4, 8 and 0x10 bits from getFlags, so all of them share
         * one Int.
         */
        private const val fullscreen = 1 shl 1
        private const val cancelFlag = 1 shl 0
    }
}
