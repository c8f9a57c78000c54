/*
 * Shows the notification settings screen as a list of sections and passes user actions to its
 * presenter. The presenter drives each redraw by calling clearSections, then the add methods, then
 * submitSections. The add methods only append to the sections list, so nothing appears until
 * submitSections hands the whole list to contentHelper. Each add method reads the notification
 * permission when it runs, so a redraw after the user returns from system settings shows the
 * current grant.
 */
package com.dorrefen.bk.ui.main.gameoptions.notifications

import app.callback2.Action
import app.callback2.FormattedText
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import com.dorrefen.bk.ui.main.gameoptions.GameOptionSection
import settings.AppSettingsOpener
import push.GameOptionReader
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

class NotificationOptionsFragment : BaseFragment<NotificationOptionsPresenter, NotificationOptionsView>(),
    NotificationOptionsView {

    /**
     * Holds only the sections of the redraw in progress, between clearSections and submitSections.
     */
    private val sections = mutableListOf<Section>()

    override fun getLayoutId(): Int = StringIds.generic_cell_list

    /**
     * Passes the session and option reader, either of which may be null, plus the default
     * preferences. The presenter then loads the option state and draws the first list.
     */
    override fun onLoadData() {
        presenter?.bind(
            session?.session,
            ResourceManager.getInstance().defaultPreferences,
            session?.optionReader
        )
    }

    override fun createMenuAction(): MenuConfig = MenuConfig(MenuResources.expandable_menu, ::handleMenuItem)

    override fun createPresenter(): NotificationOptionsPresenter = NotificationOptionsPresenterImpl()

    override fun createView(): NotificationOptionsView = this

    override fun getLogTag(): String = "NotificationOptionsFragment"

    /**
     * The banner with its settings shortcut is added only while notifications are not permitted.
     */
    override fun addPermissionSection() {
        if (!isNotificationPermissionGranted()) {
            sections += NotificationPermissionSection(Action { openAppNotificationSettings() })
        }
    }

    override fun addSelectAllSection(
        selectAll: Boolean
    ) {
        // The first flag says whether every option is on. The second disables the row while
        // permission is missing.
        sections += SelectNotificationOptionsSection(selectAll, isNotificationPermissionGranted()) {
            presenter?.setAllOptions(it)
        }
    }

    override fun addGroupSection(group: GameOption.Group, gameOptions: List<GameOption>, selectedOptions: Map<GameOption, Boolean>) {
        sections += GameOptionSection(
            group,
            selectedOptions,
            gameOptions,
            isNotificationPermissionGranted(),
            FormattedText<GameOption, Boolean>(::applyOptionChange),
            ::showNotificationDialog
        )
    }

    /**
     * Nothing is applied while fragmentSession is null.
     */
    override fun applyPushBits(pushBitSet: Map<Int, Boolean>, pushNotificationHandler: GameOptionReader) {
        fragmentSession?.let { activity ->
            pushNotificationHandler.updatePushBits(pushBitSet, activity)
        }
    }

    override fun clearSections(): Unit = sections.clear()

    override fun submitSections() {
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun onDestroyView() {
        clearSections()
        super.onDestroyView()
    }

    /**
     * RESULT_OK tells the caller that at least one option now differs from the value loaded at
     * bind.
     */
    override fun onBackPressed(): Boolean {
        if (presenter?.hasChanges() == true) {
            activity?.setResult(Activity.RESULT_OK)
        }
        return super.onBackPressed()
    }

    /**
     * Redraws on every start, so the sections that depend on the permission reflect any change
     * made in system settings.
     */
    override fun onStart() {
        super.onStart()
        presenter?.refreshView()
    }

    private fun applyOptionChange(gameOption: GameOption, selected: Boolean) {
        presenter?.setOptionValue(gameOption, selected)
    }

    private fun showNotificationDialog() {
        showInfoMessage(1260)
    }

    private fun openAppNotificationSettings() {
        context?.let(AppSettingsOpener::openAppSettings)
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            MenuIds.collapse_all -> {
                contentHelper.toggleSections()
                true
            }

            // Remembers the first visible row, redraws with the group order flipped, then scrolls
            // back to that index. Without a LinearLayoutManager it falls back to position 0.
            MenuIds.toggle_expanded -> {
                val first = (contentHelper.getRecyclerView()?.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: 0
                presenter?.toggleExpanded()
                contentHelper.scrollToPosition(first)
                true
            }

            else -> false
        }
    }

    private fun isNotificationPermissionGranted(): Boolean {
        // Before API 33 there is no runtime notification permission, so it counts as granted.
        // Without an attached activity it counts as not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        val context = activity ?: return false
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }
}
