/*
 * Hosts the resource picker: the presenter pushes a resource map, and this fragment wraps it in a
 * ResourceSelectionSection and shows it. Each refresh runs hideLoading, then setResourceMap, then
 * showLoading, so sections holds only the newest section when it is displayed. A back press goes
 * to the presenter, which either reports an empty selection or calls finishSelection.
 */
package com.dorrefen.bk.ui.main.habitatselect.resourceselection

import android.app.Activity
import app.section.Section
import app.support.StringIds
import app.ui.base.BaseFragment
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.GameResource

class ResourceSelectionFragment : BaseFragment<ResourceSelectionView, ResourceListView>(), ResourceListView {

    /**
     * Filled by setResourceMap and emptied by hideLoading; showLoading hands its contents to
     * contentHelper.
     */
    private val sections = ArrayList<Section>()
    /**
     * Set once finishSelection runs; after that, back presses are no longer sent to the presenter.
     */
    private var refreshed: Boolean = false

    override fun getLogTag(): String {
        return "ResourceSelectionFragment"
    }

    override fun getTitleResId(): Int {
        return StringIds.resourceSelectionTitle
    }

    override fun onLoadData() {
        presenter?.apply {
            val session = GameSession2.getInstance()
            (this as? ResourceSelectionView)?.setServerInfo(session)
        }
    }

    /**
     * Returns true while refreshed is false, including when close only shows the empty-selection
     * snackbar.
     */
    override fun onBackPressed(): Boolean {
        if (!refreshed) {
            presenter?.apply {
                (this as? ResourceSelectionView)?.close()
            }
        }
        return !refreshed
    }

    override fun createPresenter(): ResourceSelectionView {
        return ResourceSelectionPresenterImpl()
    }

    override fun createView(): ResourceListView {
        return this
    }

    override fun setResourceMap(availableResources: Map<GameResource, Boolean>) {
        sections.add(ResourceSelectionSection(availableResources) { resource ->
            (presenter as? ResourceSelectionView)?.setResource(resource)
        })
    }

    override fun showEmptyState() {
        showSnackbarText(getString(StringIds.noResourceSelectedMessage))
    }

    override fun showLoading() {
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun hideLoading() {
        sections.clear()
    }

    override fun finishSelection(changed: Boolean) {
        refreshed = true

        // The result code is set only when the saved selection differs from the starting one. The
        // activity finishes either way.
        if (changed) {
            finishWithResultCode(Activity.RESULT_OK)
        }

        finishActivity()
    }

    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }
}
