/*
 * Shows one step of the registration guide: a description and an image inside a frame that holds
 * back and next buttons and a step counter. The fragment serves as its own view for
 * DefaultRegistrationInstructionsPresenter. onLoadData hands the presenter the resource manager,
 * and the presenter answers through showMessage. The buttons call the presenter's onStop and
 * onStart, which call showMessage again. On the last step, the next button finishes the activity
 * instead.
 */
package app.presenter.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.callback2.Action
import app.support.DimenIds
import app.support.DrawableIds
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.util.ViewUtils
import com.squareup.picasso.Picasso
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.view.BkImageButton
import com.dorrefen.bk.view.BkImageView
import com.dorrefen.bk.view.BkTextView

class RegistrationInstructionsFragment :
    BaseFragment<BaseView, StatusView>(),
    StatusView
{

    companion object {
        /**
         * Read once, through the ResourceManager singleton, when the class is first used, and
         * shared by every instance.
         */
        private val padding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.step_padding)
    }

    override fun getTitleResId(): Int = StringIds.registration_instructions_title

    private val resManager = ResourceManager.getInstance()

    override fun getLogTag(): String = "RegistrationInstructionsFragment"

    val isHeaderVisible: Boolean
        get() = true

    private var descriptionView: BkTextView? = null
    private var imageView: BkImageView? = null
    private var container: FrameLayout? = null
    private var backButton: BkImageButton? = null
    private var nextButton: BkImageButton? = null
    private var stepText: BkTextView? = null

    override fun onLoadData() {
        // The presenter answers at once with showMessage; any view that is still null at that
        // moment is skipped by the safe calls.
        presenter?.setListener(ResourceManager.getInstance())
    }

    override fun showMessage(current: Int, lastStep: Int, stepUrl: String) {
        showStepDescription(current, stepUrl)
        updateStep(current, lastStep)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        arguments: Bundle?
    ): View? {
        super.onCreateView(inflater, parent, arguments)
        val content = inflater.inflate(
            LayoutIds.registration_instructions_content,
            parent,
            false,
        )

        // The step content is inflated without being attached. Its description and image views are
        // looked up here, and it is then placed inside the navigation layout's container.
        descriptionView = ViewUtils.findChildView<BkTextView>(
            content,
            MenuIds.description_text
        )
        imageView = ViewUtils.findChildView<BkImageView>(
            content,
            MenuIds.step_image
        )
        val view = inflater.inflate(
            LayoutIds.step_navigation_container,
            parent,
            false,
        )
        container = ViewUtils.findChildView<FrameLayout>(view, MenuIds.content_container)
        container?.addView(content)

        backButton = ViewUtils.findChildView<BkImageButton>(
            view,
            MenuIds.back_button
        )
        nextButton = ViewUtils.findChildView<BkImageButton>(
            view,
            MenuIds.next_button
        )
        stepText = ViewUtils.findChildView<BkTextView>(
            view,
            MenuIds.step_text
        )
        stepText?.setPadding(
            0,
            padding,
            0,
            padding,
        )
        // The navigation layout, not the content layout, is the fragment's root view.
        return view
    }

    /** The account screen's "Contact support" opens this guide from the start screen too, before any world session exists. */
    override fun isSessionRequired(): Boolean = true

    override fun createPresenter(): BaseView {
        return DefaultRegistrationInstructionsPresenter()
    }

    override fun createView(): StatusView {
        return this
    }

    private fun updateStep(step: Int, lastStep: Int) {
        // Check if is the first or the last step
        val isFirst = step == 1
        val isLast = step == lastStep

        // Icons depends on RTL orientation
        val backIcon = if (resManager.isRtl)  DrawableIds.ic_arrow_right else DrawableIds.ic_arrow_left
        val nextIcon = if (resManager.isRtl) DrawableIds.ic_arrow_left else DrawableIds.ic_arrow_right
        val finishIcon = DrawableIds.ic_finish

        // On step 1 the back button gets no action and is hidden; otherwise it steps back through
        // the presenter.
        setupButton(backButton, backIcon, if (isFirst) null else Action { presenter?.onStop() })
        // Example with lastStep 5: on step 5 the button shows the finish icon and closes the
        // activity; on steps 1 to 4 it shows the arrow and advances.
        setupButton(nextButton, if (isLast) finishIcon else nextIcon, Action { if (isLast) finishActivity() else presenter?.onStart() })

        // Fills the counter string with the current step and the total, for example 3 and 5.
        val text = resManager.getFormattedStringFromContext(
            context,
            StringIds.registration_step_counter,
            step,
            lastStep
        )
        stepText?.text = text
    }

    private fun showStepDescription(step: Int, imageUrl: String) {
        // The resource name is built from the step, so step 3 looks up
        // registration_manual_description_android_step3.
        val descriptionId = ResourceManager.getInstance().getStringId("registration_manual_description_android_step$step")
        descriptionView?.text = ResourceManager.getInstance().getStringFromContext(activity, descriptionId)
        Picasso.get()
            .load(imageUrl)
            .into(imageView)
    }

    // A null action disables the button, clears its click listener and makes it INVISIBLE, so it
    // keeps its layout space.
    private fun setupButton(button: BkImageButton?, imageRes: Int, action: Action?) {
        button?.setImageResource(imageRes)

        val hidden = action == null
        button?.isEnabled = !hidden
        button?.setOnClickListener(if (hidden) null else View.OnClickListener { action?.call() })
        button?.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
    }
}
