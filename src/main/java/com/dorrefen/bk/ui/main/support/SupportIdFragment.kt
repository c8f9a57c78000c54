/*
 * Shows the device id with copy and share actions. onLoadData takes the id from the session's
 * account manager and hands it to SupportIdPresenter. The presenter calls clearSections,
 * showError, addActionsSection and showSections in that order. Sections collect in items until
 * showSections pushes them to contentHelper. The companion helpers let the section lambdas call
 * the fragment's private copy and share methods.
 */
package com.dorrefen.bk.ui.main.support

import android.content.Intent
import app.section.Section
import app.sections3.SupportActionsSection
import app.sections3.SupportIdSection2
import app.support.StringIds
import app.ui.base.BaseFragment
import settings.AppSettingsOpener
import intents.IntentUtils
import com.dorrefen.bk.ext.ResourceManager
import java.util.ArrayList

class SupportIdFragment :
    BaseFragment<SupportView, SupportPresenter>(), SupportPresenter {
    
    companion object {
        private fun copyDeviceIdFor(fragment: SupportIdFragment, deviceId: String) {
            fragment.copyDeviceId(deviceId)
        }
        
        private fun shareDeviceIdFor(fragment: SupportIdFragment, deviceId: String) {
            fragment.shareDeviceId(deviceId)
        }
    }
    
    /**
     * Holds the sections until showSections displays them. It is emptied by clearSections, which
     * onDestroyView also calls.
     */
    private val items: MutableList<Section> = ArrayList()
    
    private fun showCopyError(fragment: SupportIdFragment) {
        fragment.showSnackbarText(fragment.getString(StringIds.copyMessage))
    }
    
    /**
     * Both the subject and the body include the share label. The chooser uses the subject as its
     * title and lets the user pick the app to share with.
     */
    private fun shareDeviceId(deviceId: String) {
        val manager = ResourceManager.getInstance()
        val str = manager.getFormattedStringFromContext(context, StringIds.shareLabel)
        val subject = manager.getFormattedStringFromContext(context, StringIds.shareSubject,str)
        val text = manager.getFormattedStringFromContext(context, StringIds.shareText,deviceId,str)
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        sendIntent.putExtra("android.intent.extra.SUBJECT", subject)
        sendIntent.putExtra("android.intent.extra.TEXT", text)
        IntentUtils.start(requireContext(), Intent.createChooser(sendIntent, subject))
    }
    
    override fun showSections() {
        contentHelper.setSections(*items.toTypedArray())
    }
    
    /**
     * Both lambdas capture deviceId and this, so each button acts on the id given here.
     */
    override fun addActionsSection(deviceId: String) {
        items.add(
            SupportActionsSection(
                { copyDeviceIdFor(this, deviceId) },
                { shareDeviceIdFor(this, deviceId) })
        )
    }
    
    override fun showError(deviceId: String) {
        items.add(SupportIdSection2(deviceId))
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        clearSections()
    }
    
    /**
     * Nothing loads if the session, its account manager or the device id is null.
     */
    override fun onLoadData() {
        session?.accountManager?.getDeviceId()?.let {
            presenter?.loadDeviceId(it)
        }
    }
    
    private fun copyDeviceId(deviceId: String) {
        // The callback shows the copyMessage text in a snackbar whenever copy invokes it.
        AppSettingsOpener.copy(context, deviceId) {
            this@SupportIdFragment.showCopyError(this@SupportIdFragment)
        }
    }
    
    override fun createPresenter(): SupportView {
        return SupportIdPresenter()
    }
    
    override fun createView(): SupportPresenter {
        return this
    }
    
    override fun clearSections() {
        items.clear()
    }
    
    override fun getLogTag(): String = "SupportIdFragment"
    
    override fun getTitleResId(): Int = StringIds.supportIdTitle

    fun showsToolbar(): Boolean {
        return true

    }
}
