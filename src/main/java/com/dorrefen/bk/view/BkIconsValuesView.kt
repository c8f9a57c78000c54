/*
 * Shows a value with a main icon and an optional extra icon. A Builder first takes a matching view
 * from BkValuesView's shared pool and inflates one only if none is found. The Builder collects the
 * icon, tooltip, description and click action. build looks up the child views again, applies the
 * icons, sets tooltips only when the session's tooltip feature flag is on, and wires one action to
 * the container and both icons.
 */
package com.dorrefen.bk.view

import app.callback2.Action
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import app.support.LayoutIds
import app.support.MenuIds
import app.ui.util.ViewUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2

class BkIconsValuesView(context: Context, attrs: AttributeSet)
    : BkValuesView(context, attrs) {

    private var iconImage: ImageView? = null

    /**
     * Example: sizePx 48 makes the container 48 by 96 and each icon 48 by 48, with images scaled
     * to fit inside.
     */
    override fun setSizeInPixels(sizePx: Int) {
        root.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx * 2)
        iconView.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
        iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        iconView.requestLayout()

        iconImage?.apply {
            layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            requestLayout()
        }
        root.requestLayout()
    }

    class Builder : ValueItem() {
        @DrawableRes private var iconResId: Int? = null
        private var tooltipResId = 0
        private var contentDescriptionResId = 0
        /**
         * Read once when the Builder is created, so a later change to the session defaults does
         * not affect it.
         */
        private val tooltipEnabled = GameSession2.getInstance().getDefaultValues().featureEventTooltip

        fun setTooltipResId(@StringRes resId: Int): Builder {
            // The same string id is passed to setTextRes and kept for the main icon's tooltip in
            // build.
            super.setTextRes(resId)
            tooltipResId = resId

            return this
        }

        fun setIconResId(@DrawableRes resId: Int): Builder {
            iconResId = resId
            return this
        }

        fun setContentDescriptionResId(@StringRes resId: Int): Builder {
            contentDescriptionResId = resId
            return this
        }

        fun setOnClickAction(action: Action?): Builder {
            super.setAction(action)
            return this
        }

        /** The value's own icon (the one build shows in the icon view), under the extra icon. */
        fun setMargin(marginPx: Int): Builder {
            super.setIcon2(marginPx)
            return this
        }

        fun build(context: Context): BkIconsValuesView {
            var cachedView: BkIconsValuesView? = null

            // Removing the view from the pool before use keeps a later build from taking it too.
            val recycledView = BkValuesView.pool.find { v -> v is BkIconsValuesView }
            if (recycledView != null) {
                BkValuesView.pool.remove(recycledView)
                cachedView = recycledView as BkIconsValuesView
            }

            // A view is inflated only when none was recycled. The icons, tooltips and click
            // handlers below are set on every view, recycled or fresh.
            if (cachedView == null) {

                cachedView = ViewUtils.inflateView(
                        LayoutIds.iconsValuesView, LayoutInflater.from(context), null, false)
                        as BkIconsValuesView
            }
                cachedView!!.apply view@{
                    // The lookups run on every build, so a recycled view is bound again to its own
                    // children.
                    root = ViewUtils.findChildView(this, MenuIds.valuesContainer)
                    iconView = ViewUtils.findChildView(this, MenuIds.valuesIcon) as ImageView
                    // The nullable cast lets a null lookup leave iconImage null, and every
                    // extra-icon step below is then skipped.
                    iconImage = ViewUtils.findChildView(this, MenuIds.valuesExtraIcon) as ImageView?

                    if (iconRes != 0) {
                        // When iconRes is 0, neither the image nor the visibility of the main icon
                        // is changed.
                        this.setIcon(iconRes)
                        iconView.visibility = View.VISIBLE
                    }

                    if (tooltipEnabled && tooltipResId != 0) {
                        val tooltip = ResourceManager.getInstance()
                                            .getStringFromContext(this.context, tooltipResId)
                        TooltipCompat.setTooltipText(iconView, tooltip)
                        // The tooltip text also serves as the icon's content description.
                        iconView.contentDescription = tooltip
                    }

                    iconImage?.apply {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE

                        // A null or 0 id clears the image but leaves the visibility as it was.
                        if (iconResId != null && iconResId != 0) {
                            ImageLoader.loadImageSafely(this.context, this, iconResId!!)
                            visibility = View.VISIBLE
                        } else setImageBitmap(null)

                        if (tooltipEnabled && contentDescriptionResId != 0) {
                            val description = ResourceManager.getInstance()
                                                    .getStringFromContext(this@view.context, contentDescriptionResId)
                            TooltipCompat.setTooltipText(this, description)
                            contentDescription = description
                        }
                    }

                    setOnClickListener { v ->
                        action?.call()
                    }
                    // Set after setOnClickListener, which marks a view clickable, so the container
                    // is clickable only when an action exists.
                    isClickable = action != null
                    // The listeners read action when clicked, so all three run the Builder's
                    // action, or do nothing if it is null.
                    iconView?.setOnClickListener { v ->
                        action?.call()
                    }
                    iconImage?.setOnClickListener { v ->
                        action?.call()
                    }
                }

            return cachedView!!
        }
    }
}
