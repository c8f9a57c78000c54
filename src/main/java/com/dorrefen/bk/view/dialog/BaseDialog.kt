package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.squareup.picasso.Picasso
import com.dorrefen.bk.view.BkCustomTextView
import com.dorrefen.bk.view.BkTimerTextView

/**
 * <code>BaseDialog</code> is the parent class for dialogs that load an image into their
 * background.
 */
abstract class BaseDialog(activity: Activity?, theme: Int) :
    BkDialog(activity, theme) {
    private val pendingActions: MutableList<Runnable> = ArrayList()
    private val dialogHelper: PackagesBitmapCallback
    private var contentReady = false

    init {
        dialogHelper = PackagesBitmapCallback(this)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun getRootView(): View
    protected abstract fun getMessageView(): BkCustomTextView
    protected abstract fun getTimerView(): BkTimerTextView?
    protected abstract fun getDescriptionView(): BkCustomTextView
    protected abstract fun getContentView(): View
    protected abstract fun bindViews()

    /**
     * Runs the action now once setupDialog has set the content. Until then it is queued. A queued
     * action is dropped if the window detaches first.
     */
    protected fun runWhenReady(action: () -> Unit) {
        if (contentReady) {
            action()
        } else {
            // We need to wrap the action in a runnable.
            pendingActions.add(Runnable {
                action()
            })
        }
    }

    private fun addLayoutListener() {
        val rootView = getRootView()

        // The background is loaded once the root view has been measured
        rootView.viewTreeObserver.addOnGlobalLayoutListener(ImageLayoutListener(rootView, this))
    }

    protected open fun setupDialog() {
        setContentView(getContentView())
        addLayoutListener()

        // The flag is set before draining the queue. A queued action that calls runWhenReady then
        // runs directly instead of adding to the list while it is being iterated.
        contentReady = true
        pendingActions.forEach { it.run() }
        clearPendingActions()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearPendingActions()
    }

    override fun onStop() {
        super.onStop()

        // Cancel the BkTimerTextView during onStop
        getTimerView()?.cancelTimer()
    }

    private fun clearPendingActions() {
        pendingActions.clear()
    }

    companion object {
        /**
         * A [ViewTreeObserver.OnGlobalLayoutListener] that loads the image sized to the
         * target view once the view is measured.
         */
        private class ImageLayoutListener(private val view: View, private val dialog: BaseDialog) :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes with a zero size are ignored. The listener is removed on the first
                // measured pass, so the image is requested only once, at the view's size.
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    with(view) {
                        Picasso.get().load(dialog.getLayoutId()).centerCrop().resize(width, height)
                            .onlyScaleDown().into(dialog.dialogHelper)
                    }
                }
            }
        }
    }
}
