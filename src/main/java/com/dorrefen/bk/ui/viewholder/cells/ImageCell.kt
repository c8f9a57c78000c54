/*
 * Extends MainCell so that an image sits in the left-hand image container, and uses a smaller
 * title text size. createView inflates a separate ImageView before the base view is built, then
 * sets the container's left margin. setImageTint sizes that inflated view and adds it to the
 * container. setImage uses the view that MainCell caches. Every setTitle overload ends in the
 * three-argument base version with the small size.
 */
package com.dorrefen.bk.ui.viewholder.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.support.DimenIds
import app.support.LayoutIds
import app.ui.util.ViewUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.view.BkImageView
import com.dorrefen.bk.view.ImageLoader

/**
 * {@code ViewHolderCell} implementation with an image on the left hand side.
 */
class ImageCell : MainCell() {
	/**
	 * Stays null until createView runs; until then, setImageTint returns without doing anything.
	 */
	private var imageView: ImageView? = null

	/**
	 * Sets the image to the square image_size dimension and enables it. It loads the drawable only
	 * when rDrawable is not 0, then shows the container with the image inside it.
	 */
	fun setImageTint(rDrawable: Int) {
		val imageView = imageView ?: return

		val imageLp = imageView.layoutParams
		val size = ResourceManager.getInstance().getDimensionInt(DimenIds.image_size)
		imageLp.height = size
		imageLp.width = size
		imageView.layoutParams = imageLp
		imageView.isEnabled = true

		if (rDrawable != 0) {
			ImageLoader.loadImageSafely(imageView.context, imageView, rDrawable)
		}
		imageContainer.visibility = View.VISIBLE
		imageContainer.addView(imageView)
	}

	override fun setImage(imageRId: Int, enabled: Boolean) {
		// Uses the image view that MainCell keeps for IMAGE_VIEW instead of the one inflated in
		// createView.
		val imageView = obtainView(
			MainCell.CachedView.IMAGE_VIEW,
			imageContainer
		) as BkImageView
		imageView.isEnabled = enabled
		ImageLoader.loadImageSafely(imageView.context, imageView, imageRId)
		imageContainer.visibility = View.VISIBLE
		imageContainer.addView(imageView)
	}

	override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
		// The view is inflated with attachToRoot false, so the parent is not changed;
		// imageContainer is used only after super.createView returns.
		imageView = ViewUtils.inflateView(
			LayoutIds.cell_image_view,
			inflater,
			parent,
			false
		) as ImageView?

		val v = super.createView(inflater, parent)

		val lp = imageContainer.layoutParams as LinearLayout.LayoutParams
		lp.leftMargin = ResourceManager.getInstance().getDimensionInt(DimenIds.image_left_margin)
		imageContainer.layoutParams = lp

		return v
	}

	override fun setTitle(title: CharSequence) {
		setTitle(title, null)
	}

	override fun setTitle(title: CharSequence, type: ICell.TextType?) {
		// getDimension returns pixels as a float, and toInt truncates it, so 13.7 becomes 13.
		val smallerFontSize = contentView.context.resources.getDimension(DimenIds.title_small_text_size).toInt()
		setTitle(title, type, smallerFontSize)
	}
}
