/*
 * Hosts the screen where the player sets limits per habitat type for units and, optionally,
 * resources, and acts as the HabitatListView for UnitsAndResourcesLimitPresenter. onLoadData hands
 * the session, the habitat type flags and the argument flags to the presenter. The presenter then
 * calls clearSelection, showHabitats and/or showHabitatUnits to collect sections, and finally
 * submit to display them. Edits in the sections go back through the presenter to be stored, and
 * the options menu switches the habitat type. Leaving goes through presenter validation, which
 * either warns with a snackbar or calls refresh so the screen can finish with a result.
 */
package app.conquer

import android.app.Activity
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.model.collections.UnitList
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.habitat.HabitatCollection
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.util.game.HabitatUtils
import com.dorrefen.bk.view.dialog.DialogView
import com.dorrefen.bk.view.dialog.ProgressDialog
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class UnitsAndResourcesLimitFragment : BaseFragment<ConquerSelectionView, HabitatListView>(), HabitatListView {

    /**
     * Sections collected between clearSelection and submit. submit shows them all at once, so a
     * rebuild that skipped clearing would show duplicates.
     */
    private val items = ArrayList<Section>()


    /**
     * Set by any unit or resource edit and reset in onCreateView; decides whether the activity
     * finishes with RESULT_OK or RESULT_CANCELED.
     */
    private val hasChanged = AtomicBoolean(false)

    /**
     * Habitat types the player owns, computed in onCreateView; controls which menu items are
     * visible and is passed to the presenter in onLoadData.
     */
    private var limitTypes: HabitatUtils.HabitatTypeFlags? = null
    /**
     * Type of the last unit section shown; used only to tick the matching menu item.
     */
    private var habitatType = PublicHabitat.Type.PublicType.CASTLE
    /**
     * Set by refresh once validation passes, so the next onBackPressed finishes the screen instead
     * of validating again.
     */
    private var resultPending = false
    /**
     * Holds at most one progress dialog; null while none is shown.
     */
    private var loadingDialog: DialogView? = null

    private fun onResourceLimitChanged(gameResource: GameResource, value: Int) {
        updateResourceLimit(gameResource, value)
    }

    private fun onUnitLimitChanged(unit: Unit, value: Int) {
        updateUnitLimit(unit, value)
    }

    /**
     * Marks the screen as changed before the presenter persists the value to preferences.
     */
    private fun updateResourceLimit(resource: GameResource, value: Int) {
        hasChanged.set(true)
        presenter?.showResourceSelection(resource, value)
    }

    private fun updateUnitLimit(unit: Unit, value: Int) {
        hasChanged.set(true)
        presenter?.showUnitSelection(unit, value)
    }

    override fun getLogTag(): String =
        "UnitsAndResourcesLimitFragment"

    /**
     * A habitat type item is handled only when a presenter exists. It is ticked at once, and the
     * presenter reloads limits for that type, or ignores the request if that type is already
     * current. Unknown items return false so other handlers can take them.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean =
            when {
                item.itemId == MenuIds.CASTLE && presenter != null -> {
                    item.isChecked = true
                    presenter?.showHabitatType(PublicHabitat.Type.PublicType.CASTLE)
                    true
                }
                item.itemId == MenuIds.FORTRESS && presenter != null -> {
                    item.isChecked = true
                    presenter?.showHabitatType(PublicHabitat.Type.PublicType.FORTRESS)
                    true
                }
                item.itemId == MenuIds.CITY && presenter != null -> {
                    item.isChecked = true
                    presenter?.showHabitatType(PublicHabitat.Type.PublicType.CITY)
                    true
                }
                item.itemId == MenuIds.METROPOLIS && presenter != null -> {
                    item.isChecked = true
                    presenter?.showHabitatType(PublicHabitat.Type.PublicType.METROPOLIS)
                    true
                }
                item.itemId == MenuIds.HELP -> {
                    showInfoMessage(596)
                    true
                }
                else -> false
            }

    /**
     * Runs on every menu invalidation, such as after submit. With no flags computed all four type
     * items are hidden; otherwise only owned types show. A type outside these four leaves the
     * check state as it was.
     */
    private fun updateMenuVisibility(menu: Menu) {
        menu.findItem(MenuIds.CASTLE).isVisible = if (limitTypes != null) limitTypes!!.castle else false
        menu.findItem(MenuIds.FORTRESS).isVisible = if (limitTypes != null) limitTypes!!.fortress else false
        menu.findItem(MenuIds.CITY).isVisible = if (limitTypes != null) limitTypes!!.city else false
        menu.findItem(MenuIds.METROPOLIS).isVisible = if (limitTypes != null) limitTypes!!.metropolis else false

        when (habitatType) {
            PublicHabitat.Type.PublicType.CASTLE -> menu.findItem(MenuIds.CASTLE).isChecked = true
            PublicHabitat.Type.PublicType.FORTRESS -> menu.findItem(MenuIds.FORTRESS).isChecked = true
            PublicHabitat.Type.PublicType.CITY -> menu.findItem(MenuIds.CITY).isChecked = true
            PublicHabitat.Type.PublicType.METROPOLIS -> menu.findItem(MenuIds.METROPOLIS).isChecked = true
            else -> {
            }
        }
    }

    /**
     * Always consumes the press. The first press asks the presenter to validate. On success the
     * presenter calls refresh, which sets resultPending and re-enters here to finish with the
     * activity's own intent, using RESULT_OK only if something was edited.
     */
    override fun onBackPressed(): Boolean {
        if (resultPending) {
            finishWithResult(if (hasChanged.get()) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                    activity?.intent)

            return true
        }
        presenter?.validateLimits()
        return true
    }

    /**
     * Invalidating the options menu makes updateMenuVisibility tick the type recorded by
     * showHabitatUnits.
     */
    override fun submit() {
        contentHelper.setSections(*items.toTypedArray())
        activity?.invalidateOptionsMenu()
    }

    override fun refresh() {
        resultPending = true
        onBackPressed()
    }

    override fun showHabitats(habitatType: PublicHabitat.Type.PublicType,
                              resourcesLimitMap: Map<GameResource, SparseIntArray>,
                              resourceList: List<GameResource>) {
        items.add(ResourceLimitItem(habitatType, resourcesLimitMap, resourceList) { resource, value ->
            onResourceLimitChanged(resource, value)
        })

    }

    /**
     * Change tracking restarts with each new view. When the session is not connected, habitats
     * stays null and the type flags are computed from null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        hasChanged.set(false)
        var habitats: HabitatCollection? = null
        if (FragmentUtils.isSessionConnected(session)) {
            habitats = session?.session?.player?.habitats2
        }
        limitTypes = HabitatUtils.getHabitatTypeFlags(habitats)
        return v
    }

    override fun createMenuAction(): MenuConfig =
            MenuConfig(MenuResources.MAIN,
                    { onMenuItemSelected(it) },
                    { this.updateMenuVisibility(it) })

    override fun getLayoutId(): Int {
        return StringIds.UNITS_AND_RESOURCES_LIMIT_LAYOUT
    }


    /**
     * Does nothing unless the session is connected, a presenter exists and the inner session is
     * non-null. Missing argument flags count as false. The session token becomes the presenter's
     * suffix for the key that remembers the selected habitat type.
     */
    override fun onLoadData() {
        val bkSession = session?.session
        if (FragmentUtils.isSessionConnected(session)
                && presenter != null
                && bkSession != null) {

            val showResourceFlag = arguments?.getBoolean(EXTRA_SHOULD_DISPLAY_RESOURCE) ?: false
            val massRecallFlag = arguments?.getBoolean(EXTRA_IS_MASS_RECALL_UNITS) ?: false

            presenter?.showTransit(
                    bkSession,
                    limitTypes!!,
                    bkSession.token,
                    showResourceFlag,
                    massRecallFlag)
        }
    }

    /**
     * Records the type for the menu check and adds a section titled from the habitat type's string
     * resource, whose edits are forwarded as unit limit changes.
     */
    override fun showHabitatUnits(habitatType: PublicHabitat.Type.PublicType, unitsLimitMap: Map<Unit, SparseIntArray>, unitList: UnitList) {

        this.habitatType = habitatType
        items.add(UnitsLimitSection(habitatType,
                unitsLimitMap,
                unitList,
                { unit, value -> onUnitLimitChanged(unit as Unit, value as Int)
                },
                habitatType.res.getStringRes(),
                -1
        ))
    }

    /**
     * Called when validation finds every resource limit of some type at zero; the screen stays
     * open.
     */
    override fun hideContent() {
        showSnackbarText(getString(StringIds.NO_CONTENT_MESSAGE))
    }

    override fun createPresenter(): ConquerSelectionView = UnitsAndResourcesLimitPresenter(schedulerProvider)

    override fun createView(): HabitatListView = this

    override fun clearSelection() {
        items.clear()
    }

    /**
     * Shows a progress dialog while the presenter works out the limits in the background.
     */
    override fun showLoading() {
        // Nothing is shown without an attached activity, and no dialog is created while one
        // already exists or the activity is finishing.
        val host = activity ?: return
        if (loadingDialog == null && !host.isFinishing) {
            loadingDialog = ProgressDialog.Builder(host).setMessage(getString(StringIds.loading_message)).build()
            loadingDialog?.show()
        }
    }

    /**
     * Clearing the field lets the next showLoading build a fresh dialog.
     */
    override fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
    }

    companion object {

        private const val EXTRA_SHOULD_DISPLAY_RESOURCE = "EXTRA_SHOULD_DISPLAY_RESOURCE"

        private const val EXTRA_IS_MASS_RECALL_UNITS = "EXTRA_IS_MASS_RECALL_UNITS"

        /**
         * Builds the arguments that onLoadData reads; both flags are read as false when absent.
         */
        @JvmStatic
        fun newArguments(shouldDisplayResource: Boolean, isMassRecall: Boolean): Bundle {
            return Bundle(2).apply {
                putBoolean(EXTRA_SHOULD_DISPLAY_RESOURCE, shouldDisplayResource)
                putBoolean(EXTRA_IS_MASS_RECALL_UNITS, isMassRecall)
            }
        }
    }

}
