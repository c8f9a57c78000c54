package com.dorrefen.bk.view

import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import app.support.GameSession
import com.squareup.picasso.Picasso
import com.dorrefen.common.IDeviceProfile
import app.log.Logger

/**
 * Loads drawable resources into image views; called as ImageLoader.loadImageSafely.
 */
object ImageLoader {

@JvmStatic
fun loadImageSafely(context: Context?, imageView: ImageView, resourceId: Int) {
    if (context == null) return
    val session = GameSession.from(context)
    try {
        // Devices below normal memory get the resource set directly instead of through Picasso.
        if (session != null && session.imageLoader.supportsMemory(IDeviceProfile.MemorySpec.NORMAL)) {
            imageView.setImageResource(resourceId)
        } else {
            loadWhenMeasured(imageView, resourceId)
        }
    } catch (error: OutOfMemoryError) {
        if (session != null) {
            session.imageLoader.downgradeMemorySpec()
            Logger.tag("ImagesTool").error(error)
        }
    }
}

@JvmStatic
fun loadWhenMeasured(imageView: ImageView, resourceId: Int) {
    // A view that takes its size from its image (wrap_content, as a row's image button) has none
    // before it and none to fit it to: it gets its image at once.
    val params = imageView.layoutParams
    if (params != null && (params.width == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
        imageView.setImageResource(resourceId)
        return
    }
    // Before layout the size is zero; Picasso needs a measured view, so loading waits for the
    // first layout with a positive size.
    if (imageView.width == 0 || imageView.height == 0) {
        imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (imageView.measuredWidth > 0 && imageView.measuredHeight > 0) {
                    // The listener removes itself before loading, so the image loads only once.
                    imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    loadPicasso(imageView, resourceId)
                }
            }
        })
    } else loadPicasso(imageView, resourceId)
}

private fun loadPicasso(image: ImageView, resourceId: Int) {
    Picasso.get().load(resourceId)
        .noFade()
        .fit()
        .into(image)
}
}
