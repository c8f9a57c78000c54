/*
 * Shows a hint badge inflated from a layout into this frame, with an uppercased message, a
 * clickable body and a close button. The init block looks up the title text and the close button.
 * On devices below API 17 it also replaces, in code, the layout params and padding of the shadow
 * container and the close button. Callers attach actions through the two setters, each wrapping an
 * Action in a click listener, and clearClickListeners detaches both.
 */
package com.dorrefen.bk.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.dorrefen.bk.Resources
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.util.view.BkViewUtil

class BkHintsView
constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
  private val container: View
  private val hintText1: BkTextView
  private val hintClose: View

  init {
    container = BkViewUtil.inflate(Resources.layout.include_hints_badge, LayoutInflater.from(getContext()), this, true)
    // The text and close button are searched under this view itself, while the shadow container
    // below is searched within container.
    hintText1 = BkViewUtil.findById(this, Resources.id.hint_upgrade_title) as BkTextView
    hintClose = BkViewUtil.findById(this, Resources.id.hint_close_button)
    if (Build.VERSION.SDK_INT < 17) {
      //run some special handling for pre api 17 devices
      run {
        val localizer = ResourceManager.getInstance()
        val shadowContainer = BkViewUtil.findById(container, Resources.id.hint_shadow_container)
        val containerLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val closeBtnLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        //a universal big padding
        val veryBigPadding = localizer.getDimensionPixelSize2(Resources.dimen.margin_large)
        //a normal padding
        val defPadding = localizer.getDimensionPixelSize2(Resources.dimen.spacing_normal_large)
        //one big padding
        val bigPadding = localizer.getDimensionPixelSize2(Resources.dimen.margin_small_bigger)
        val moveTriangleUp = localizer.getDimensionPixelSize2(Resources.dimen.hints_close_shift)
        // The shadow container gets only a left margin and is centered vertically within its
        // RelativeLayout parent.
        containerLayoutParams.setMargins(localizer.getDimensionPixelSize2(Resources.dimen.margin_extra_extra_big), 0, 0, 0)
        containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        shadowContainer.layoutParams = containerLayoutParams
        shadowContainer.setPadding(veryBigPadding, bigPadding, defPadding, bigPadding)
        // The close button is placed to the right of the shadow container and shifted by
        // hints_close_shift through its left and bottom margins.
        closeBtnLayoutParams.setMargins(moveTriangleUp, 0, 0, moveTriangleUp)
        closeBtnLayoutParams.addRule(RelativeLayout.RIGHT_OF, Resources.id.hint_shadow_container)
        hintClose.layoutParams = closeBtnLayoutParams
        hintClose.setPadding(bigPadding, 0, bigPadding, 0)

      }
    }
  }

  fun setUpgradeClickListener(clickAction: Action) {
    // The whole inflated badge, not only the text, triggers the upgrade action.
    container.setOnClickListener(UpgradeClickListener(clickAction))
  }

  fun setCloseClickListener(clickAction: Action) {
    hintClose.setOnClickListener(CloseClickListener(clickAction))
  }

  fun setText(messageResId: Int) {
    // toUpperCase without arguments uppercases using the device's default locale.
    val message = resources.getString(messageResId).toUpperCase()
    hintText1.text = message
  }

  fun clearClickListeners() {
    // Setting null removes both listeners and with them the references to the wrapped Actions.
    container.setOnClickListener(null)
    hintClose.setOnClickListener(null)
  }

  /**
   * A wrapper view OnClickListener to execute given Action.
   */
  private class UpgradeClickListener(internal val action: Action) : View.OnClickListener {
    override fun onClick(view: View) {
      action.call()
    }
  }

    /**
     * This structure helps to call [Action.call] from view.
     *
     *
     * Close action handler.
     *
     */
  private class CloseClickListener(internal val action: Action) : View.OnClickListener {

    override fun onClick(view: View) {
      action.call()
    }
  }

}
