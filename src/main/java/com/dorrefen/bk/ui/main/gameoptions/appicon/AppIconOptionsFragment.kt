/*
 * Shows the app icon choices as a list section and asks whether to save or discard a changed
 * choice when the screen is left. onLoadData gives an AppIconsManager to the presenter. The
 * presenter then rebuilds the list by calling clearSections, showIcons and applySections in that
 * order, so the sections list holds one AppIconSection after each refresh. Reading isStandalone
 * while the flag is set asks the presenter whether the choice changed; the presenter either opens
 * the discard dialog or clears the flag. closeScreen clears the flag before finishing the
 * activity.
 */
package com.dorrefen.bk.ui.main.gameoptions.appicon

import app.ui.base.BaseFragment
import com.dorrefen.bk.util.appicons.AppIconsManager
import com.dorrefen.bk.util.appicons.AppIconsManager.AppIcon
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.section.Section
import app.support.StringIds

class AppIconOptionsFragment : BaseFragment<AppIconPresenter, AppIconView>(), AppIconView {
    private val sections = mutableListOf<Section>()
    private var standalone = true
    override fun getTitleResId(): Int = StringIds.app_icon_options

    // The presenter may clear the flag while handling the close request
    override val isStandalone: Boolean get() {
        if (standalone) {
            presenter?.onCloseRequested()
        }
        return standalone
    }

    /**
     * Both buttons end in closeScreen. Saving gets there through the presenter after storing the
     * icon; cancel calls it directly without storing anything.
     */
    override fun showDiscardDialog() {
        AlertDialogFactory.Builder()
                .setTitleResId(StringIds.app_icon)
                .setMessageResId(StringIds.app_icon_save_question)
                .setPositiveButton(StringIds.ok) { _, _ ->
                    presenter?.saveSelection()
                }
                .setNeutralButton(StringIds.cancel) { _, _ ->
                    closeScreen()
                }
                .create(requireActivity())
                .show()
    }

    /**
     * Appends rather than replaces, so it relies on clearSections being called first, which the
     * presenter's refresh does.
     */
    override fun showIcons(items: List<AppIcon>, selectedItem: AppIcon) {
        sections.add(
                AppIconSection(items, selectedItem) {
                    presenter?.onIconSelected(it)
                }
        )
    }

    override fun onLoadData() {
        presenter?.loadIcons(
                AppIconsManager(requireContext())
        )
    }

    override fun applySections() {
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun closeScreen() {
        // Cleared first so that a later read of isStandalone returns false without asking the
        // presenter again.
        markNotStandalone()
        finishActivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearSections()
    }

    override fun createPresenter(): AppIconPresenter = AppIconPresenterImpl()

    override fun createView(): AppIconView = this

    override fun clearSections() {
        sections.clear()
    }

    override fun markNotStandalone() {
        standalone = false
    }

    override fun getLogTag(): String = "AppIconOptionsFragment"
}
