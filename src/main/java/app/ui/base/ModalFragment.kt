package app.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import account.AccountScreenMarker
import org.greenrobot.eventbus.EventBus
import events.NavigationEvent
import app.view.lifecycle.ViewLifecycle
import mvp.MvpView
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.StackChangeListener

abstract class ModalFragment<P : ViewLifecycle, V : MvpView> : FragmentUtils<P, V>() {
    override fun onResume() {
        super.onResume()
        // Account screens stay open without a valid session; a finishing activity is skipped so
        // the event is not posted twice.
        if (!(this is AccountScreenMarker) && activity?.isFinishing == false && !FragmentUtils.isSessionConnected(session)) {
            EventBus.getDefault().post(NavigationEvent(false))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbar()
    }

    /**
     * Throws if the fragment is detached or hosted by another activity type.
     */
    protected fun getModalActivity(): ModalActivity {
        return activity as ModalActivity
    }

    open val isStandalone: Boolean
        get() = false

    /**
     * The result is set before finish so the caller receives it.
     */
    protected fun finishWithResult(resultCode: Int, data: Intent? = null) {
        activity?.setResult(resultCode, data)
        activity?.finish()
    }

    protected fun finishActivity() {
        activity?.finish()
    }

    protected fun finishWithResultCode(resultCode: Int) {
        finishWithResult(resultCode)
    }

    /**
     * The host activity must implement StackChangeListener, or this cast throws.
     */
    open fun updateToolbar() {
        (activity as StackChangeListener).onStackChanged(if (isMenuEnabled()) collectActions() else null, titleText, optionsMenuId)
    }

    /**
     * Whether the screen's menu actions go to the toolbar; a screen that shows none returns false.
     */
    protected open fun isMenuEnabled(): Boolean = hasMenu() || createActions() != null

    /**
     * Whether the screen declares an options menu (its createMenuAction()); screens that show one return true.
     */
    protected open fun hasMenu(): Boolean = false
}
