/*
 * Serves as both the screen and the view of a MassRecallPresenter for recalling units from
 * habitats, either in bulk or for one habitat. Once a connected session is found, the presenter is
 * initialized and drives the screen through the add*Section callbacks. Those calls collect
 * sections into a list, which reaches the content helper only when submitSections is called.
 * Checkbox and click callbacks from the sections, dialog confirmations and results from modal
 * screens are passed back to the presenter. Two flags set by the presenter decide which toolbar
 * menu items are visible, and the toolbar is refreshed only when a flag actually changes.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import app.support.DrawableIds
import app.support.MenuIds
import app.support.StringIds
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.ui.base.FabContent
import app.ui.base.MenuConfig
import massaction2.MassActionFragment
import app.section.Section
import app.view.RecallSettingsFragment
import app.conquer.ResourcesUnitsListFragment

class RecallUnitsMassActionFragment : MassActionFragment<RecallPresenterContract, RecallView>(), RecallView {
    /**
     * Starts false, so the recall-all menu item stays hidden until the presenter enables it; mass
     * actions start enabled.
     */
    private var recallAllEnabled: Boolean = false
    private var massActionEnabled: Boolean = true
    /**
     * Filled by the add*Section methods and handed to contentHelper only by submitSections. It is
     * emptied by clearSections and again when the view is destroyed.
     */
    private val sections: ArrayList<Section> = ArrayList<Section>()
    /**
     * Both launchers are assigned in onCreateView and unregistered in onDestroyView. Launching one
     * before onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var recallUnitsContract: ActivityResultLauncher<Intent>
    private lateinit var resourcesUnitsContract: ActivityResultLauncher<Intent>

    override fun getLogTag(): String =
        "RecallUnitsMassActionFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The launchers are registered before super.onCreateView builds the content, so they exist
        // before any menu click or presenter callback can launch them. Every new view gets a fresh
        // pair.
        resourcesUnitsContract = createResourcesUnitsContract()
        recallUnitsContract = createRecallUnitsContract()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is torn down stops stale sections from being submitted again
        // when the view is recreated.
        clearSections()
        resourcesUnitsContract.unregister()
        recallUnitsContract.unregister()
    }

    override fun createMenuAction(): MenuConfig? {
        // The first lambda handles clicks. Only recall_current_habitat is consumed: it opens
        // RecallSettingsFragment in a ModalActivity, and an OK result resets and refreshes the
        // presenter. Every other item returns false. The second lambda sets item visibility.
        return super.createMenuAction()?.withListeners({ item ->
            if (item.itemId == MenuIds.recall_current_habitat) {
                recallUnitsContract.launch(
                    ModalActivity.IntentBuilder.from(requireContext())
                        .build(RecallSettingsFragment::class.java)
                )
                return@withListeners true
            }
            false
        }) { menu ->
            if (GameSession2.getInstance().defaultValues.featureMassCallBackCurrentHabitat) {
                menu?.findItem(MenuIds.recall_current_habitat)?.isVisible = true
            }
            menu?.let {
                it.findItem(MenuIds.recall_all).isVisible = recallAllEnabled
                // The mass-action group and the single mass-action item both follow
                // massActionEnabled.
                it.setGroupVisible(MenuIds.mass_action_group, massActionEnabled)
                it.findItem(MenuIds.mass_action_item)?.isVisible = massActionEnabled
            }
        }
    }

    override fun setMassActionEnabled(enabled: Boolean) {
        // The toolbar is updated only on a real change, so repeated calls with the same value cost
        // nothing.
        if (massActionEnabled != enabled) {
            massActionEnabled = enabled
            updateToolbar()
        }
    }

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // Clicking the FAB asks the presenter to update its count label.
        contentHelper
            .addFab(FabContent(2, { fabClicked() }, layoutResId, inflater, fabContainer))
    }

    protected val layoutResId: Int
        get() = DrawableIds.recallFab

    private fun fabClicked() {
        presenter?.updateCountLabel()
    }

    override fun createView(): RecallView {
        return this
    }

    /**
     * The title follows the current mode: the mass-recall title while mass actions are enabled,
     * the single-habitat title otherwise.
     */
    override fun getModalTitleResId(): Int =
        if (massActionEnabled) StringIds.mass_recall else StringIds.habitat_recall

    override fun onLoadData() {
        // The presenter is set up only when a wrapped session exists and is connected; otherwise
        // nothing loads. The listener is set before initialize, so requests started during
        // initialization already have a holder.
        this@RecallUnitsMassActionFragment.session?.let {
            val session = it.session
            if (session != null && session.isConnected()) {
                presenter?.setListener(getRequestHolder())
                presenter?.initialize(session, GameSession2.getInstance(), session.prefix, GameSession2.getInstance().hasGlobalSilver())
            }
        }
    }

    override fun createPresenter(): RecallPresenterContract {
        return MassRecallPresenter(getSchedulerProvider())
    }

    override fun addResourcesSection(
        habitats: MutableList<PublicHabitat?>,
        selectedHabitatIds: MutableSet<Int?>,
        resourceBuilders: SparseArray<List<BkValuesView.ValueItem>>,
        unitBuilders: SparseArray<List<BkValuesView.ValueItem>>
    ) {
        // create may return null, in which case no section is added. Checking a habitat forwards
        // it to presenter.onHabitatToggled.
        RecallHabitatsSection.create(
            habitats,
            selectedHabitatIds,
            resourceBuilders,
            unitBuilders
        ) { habitat, isSelected -> onHabitatChecked(habitat, isSelected) }
            ?.let { sections.add(it) }
    }

    override fun addLordsOverviewSection(
        habitats: MutableList<PublicHabitat?>,
        lords: MutableList<BkValuesView.ValueItem?>,
        selectedHabitatIds: MutableSet<Int?>
    ) {
        // Toggling a lord's checkbox reaches the presenter as onHabitatSelected with the owning
        // habitat.
        sections.add(
            RecallLordsHabitatSection(
                habitats,
                lords,
                selectedHabitatIds
            ) { lord, isSelected -> onLordCheckedChanged(lord, isSelected) })
    }

    override fun addLordsSection(
        habitats: MutableList<PublicHabitat?>,
        checkableHabitats: MutableList<PublicHabitat?>,
        selections: MutableSet<Int?>,
        availableHabitatTypes: MutableSet<PublicType?>,
        checkedProcessTypes: Int
    ) {
        // Habitat-type checkboxes go to presenter.selectPublicType; the second callback only shows
        // error message 1690.
        sections.add(RecallLordsSummarySection(
            habitats,
            checkableHabitats,
            selections,
            availableHabitatTypes,
            { type, isChecked -> onHabitatTypeCheckedChanged(type, isChecked) }
        ) { showErrorMessage(1690) })
    }

    override fun addHabitatSection(
        habitats: MutableList<PublicHabitat?>,
        selectedHabitatIds: MutableSet<Int?>,
        unit: Unit?,
        remainingCapacity: Int,
        massActiveHabitatTypes: MutableSet<PublicType?>
    ) {
        // The first callback asks the presenter to react to a changed unit, the type toggle goes
        // to selectPublicType, and the last callback shows error message 1229.
        sections.add(RecallSummarySection(
            unit,
            remainingCapacity,
            { this.onHabitatSelectionRequested() },
            habitats,
            selectedHabitatIds,
            massActiveHabitatTypes,
            { type, isChecked -> onHabitatTypeToggled(type, isChecked) }
        ) { this.onLordsSummaryRequested() })
    }

    override fun submitSections() {
        // The sections are spread into the vararg in the order they were added, so that order is
        // the display order.
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun clearSections() {
        sections.clear()
    }

    override fun setRecallAllEnabled(enabled: Boolean) {
        if (recallAllEnabled != enabled) {
            recallAllEnabled = enabled
            updateToolbar()
        }
    }

    override fun showUnitRecallDialog(unitId: Int) {
        // A hero bundle for unitId opens ResourcesUnitsListFragment. An OK result comes back
        // through onUnitResourceResult as the chosen unit id.
        resourcesUnitsContract.launch(
            ModalActivity.IntentBuilder.from(this)
                .withArguments(ResourcesUnitsListFragment.heroBundle(unitId))
                .build(ResourcesUnitsListFragment::class.java)
        )
    }

    override fun showRecallConfirmation(habitatCount: Int) {
        val activity: FragmentActivity? = activity
        // If the fragment is detached, activity is null and the dialog is skipped without notice.
        // The recall-all dialog below uses requireActivity instead, which throws in that case.
        if (activity != null) {
            val builder = AlertDialogFactory.Builder()
                .setTitleResId(StringIds.mass_recall)
                .setMessageFormat(StringIds.mr_action_recall_confirmation, habitatCount)
                .setPositiveButton(StringIds._ok) { dialog: DialogInterface, which: Int ->
                    this.onRecallDialogConfirmed(
                        dialog,
                        which
                    )
                }
                .setNeutralButtonResId(StringIds.cancel)
            builder.create(activity).show()
        }
    }

    override fun showRecallAllConfirmation(habitatCount: Int) {
        // Confirming this dialog calls presenter.sendRecall, whereas the per-selection dialog
        // above calls submitSettings.
        AlertDialogFactory.Builder()
            .setTitleResId(StringIds.mass_recall)
            .setMessageFormat(StringIds.mr_action_recall_all_confirmation, habitatCount)
            .setPositiveButton(StringIds._ok) { dialog: DialogInterface, which: Int ->
                this.onRecallAllDialogConfirmed(
                    dialog,
                    which
                )
            }
            .setNeutralButtonResId(StringIds.cancel)
            .create(requireActivity())
            .show()
    }

    private fun onLordsSummaryRequested() {
        showErrorMessage(1229)
    }

    /**
     * Does the same as onHabitatTypeCheckedChanged, but is wired to the summary section.
     */
    private fun onHabitatTypeToggled(habitatType: PublicType, isChecked: Boolean) {
        presenter?.selectPublicType(habitatType, isChecked)
    }

    private fun onLordCheckedChanged(habitat: OwnedHabitat?, isChecked: Boolean) {
        presenter?.onHabitatSelected(habitat, isChecked)
    }

    private fun onHabitatChecked(habitat: PublicHabitat, isChecked: Boolean) {
        presenter?.onHabitatToggled(habitat, isChecked)
    }

    private fun onHabitatSelectionRequested() {
        presenter?.onSelectedUnitChanged()
    }

    private fun onHabitatTypeCheckedChanged(
        habitatType: PublicType,
        isSelected: Boolean
    ) {
        presenter?.selectPublicType(habitatType, isSelected)
    }

    private fun onUnitResourceResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // A missing intent or missing extra both give -1, and that value still reaches
            // selectUnit.
            val unitId = data?.getIntExtra("EXTRA_UNIT_ID", -1) ?: -1
            presenter?.selectUnit(unitId)
        }
    }

    private fun onRecallResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The presenter is reset before refreshing, so the refresh starts from cleared
            // selections.
            presenter?.onReset()
            presenter?.onRefresh()
        }
    }

    /**
     * The dialog and button arguments exist only to match the click listener signature; they are
     * ignored.
     */
    private fun onRecallDialogConfirmed(dialog: DialogInterface?, which: Int) {
        presenter?.submitSettings()
    }

    private fun onRecallAllDialogConfirmed(dialog: DialogInterface?, which: Int) {
        presenter?.sendRecall()
    }

    private fun createResourcesUnitsContract(): ActivityResultLauncher<Intent> {
        // The launcher routes the result to onUnitResourceResult, where only RESULT_OK is acted
        // on.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            this.onUnitResourceResult(
                result
            )
        }
    }

    private fun createRecallUnitsContract(): ActivityResultLauncher<Intent> {
        // The launcher routes the result to onRecallResult, so a cancelled settings screen leaves
        // the current state untouched.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            this.onRecallResult(
                result
            )
        }
    }

    companion object
}
