/*
 * Shows the country center and capital screen for one region, with this fragment acting as its own
 * MVP view. `onLoadData` sends the region id to the presenter. The presenter then calls the
 * various `show*` methods, and each of them only adds a section to a shared buffer. `hideProgress`
 * is the step that hands the buffered sections to the content helper, so anything added after it
 * stays hidden until it is called again. The buffer is emptied only through `showEmptyState`,
 * which `onDestroyView` also calls. Confirmation dialogs run the presenter's `okAction` when the
 * user confirms.
 */
package com.dorrefen.bk.ui.game.alliance.countries.center

import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.bk.model.OccupiedRegionsInfo
import app.callback2.Action
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import com.dorrefen.bk.model.CountryCapitalCreationUpgrade
import com.dorrefen.bk.model.CountryCapitalCreationUpgradeList
import com.dorrefen.bk.model.CountryCreationUpgrade
import com.dorrefen.bk.model.CountryCreationUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment
import com.dorrefen.bk.ui.game.alliance.sections.AdjacentCountriesSection
import com.dorrefen.bk.ui.game.alliance.sections.CountryOverviewSection
import com.dorrefen.bk.ui.game.alliance.sections.RunningCapitalCreationUpgradeSection
import com.dorrefen.bk.ui.game.alliance.sections.RunningCountryCreationUpgradeSection
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import org.greenrobot.eventbus.ThreadMode
import regions.RegionViewModel
import app.section.Section
import app.sections3.CountryAdjacentRegionsListSection
import app.sections3.CreateCapitalSection
import app.sections3.CreateCountrySection
import app.support.StringIds

class CountryCapitalFragment :
    BaseMvpFragment<CountryCenterView, CountryCreationView>(), CountryCreationView {
    /**
     * Insertion order here becomes the display order on screen.
     */
    private val sections = ArrayList<Section>()

    override fun showPairs(
        regionData: Pair<BkRegion, BkRegionControlItem>,
        centerValuesBuilder: List<BkValuesView.ValueItem>
    ) {
        // Each call appends one more country creation section; nothing here removes an older one.
        sections.add(
            CreateCountrySection(
                regionData,
                centerValuesBuilder,
                { this.showInfoMessage(265) })
        )
    }

    override fun showList(regions: List<BkRegion?>, changes: Boolean, countryId: Int) {
        // `create` may return null, and then no section is added. A tap casts the id to `Int?` and
        // opens region details along with this call's `countryId`.
        CountryOverviewSection.create(
            regions.toMutableList(),
            changes
        ) { regionId -> this.openRegionDetailsById(countryId, regionId as Int?) }?.let { sections.add(it) }
    }

    override fun showRegionList(countries: List<RegionCountry>, playerAlliance: OwnAlliance) {
        // Tapping a neighbouring country opens its detail screen through `showCount`.
        sections.add(
            AdjacentCountriesSection(
                countries,
                playerAlliance
            ) { country: RegionCountry -> this.showCount(country.countryNumber) })
    }

    override fun showDetail(upgrades: CountryCreationUpgradeList) {
        sections.add(
            RunningCountryCreationUpgradeSection(
                upgrades
            ) { upgrade -> this.notifyCountryUpgrade(upgrade as CountryCreationUpgrade?) })
    }

    /**
     * Does nothing when no presenter is attached, but a null upgrade throws at `!!`.
     */
    private fun notifyCountryUpgrade(upgrade: CountryCreationUpgrade?) {
        if (this.presenter != null) {
            presenter!!.showCreation(upgrade!!)
        }
    }

    protected override fun createView(): CountryCreationView {
        return this
    }

    protected override fun createPresenter(): CountryCenterView {
        return CountryCapitalPresenter(
            this.getSchedulerProvider()
        )
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    protected override fun onLoadData() {
        val arguments = this.getArguments()
        val regionId: Int
        // `regionId` is -1 when there are no arguments, and 0 (the `getInt` default) when the
        // arguments lack the key.
        regionId = arguments?.getInt("regionId") ?: -1

        val sessionHolder = this.session
        val session = if (sessionHolder != null) sessionHolder.session else null
        // Loading needs both a connected session and a non-null inner session object.
        if (FragmentUtils.isSessionConnected(this.session) && session != null) {
            if (this.presenter != null) this.presenter!!.showCenter(
                session,
                GameSession2.getInstance().getGameState(), regionId
            )
        }
    }

    override fun showRegions(
        regions: RegionsList,
        occupiedRegions: List<OccupiedRegionsInfo>,
        countryNumber: Int,
        isAddPlannedRegionsToMap: Boolean,
        displayRegionDivider: Boolean
    ) {
        // The item tap opens region details, passing `countryNumber` as the second argument; the
        // select callback forwards only the region id to the presenter.
        sections.add(
            CountryAdjacentRegionsListSection(
                regions, occupiedRegions,
                isAddPlannedRegionsToMap, displayRegionDivider, countryNumber,
                { m ->
                    this.openRegionDetails(countryNumber, m as RegionViewModel)
                },
                { m -> this.selectRegion(m as RegionViewModel) })
        )
    }

    /**
     * The first parameter receives `countryNumber` from `showRegions` and ends up as the second
     * argument of `RegionDetailsFragment.newInstance`.
     */
    private fun openRegionDetails(regionId: Int, m: RegionViewModel) {
        this.openFragment(RegionDetailsFragment.newInstance(m.id, regionId))
    }

    private fun selectRegion(m: RegionViewModel) {
        if (this.presenter != null) {
            presenter!!.selectRegion(m.id)
        }
    }

    /**
     * Publishes the whole buffer in one call, replacing whatever was shown before.
     */
    override fun hideProgress() {
        hideLoading()
        contentHelper.setSections(*sections.toTypedArray<Section>())
    }

    override fun showRegion(region: BkRegion?, okAction: Action) {
        // A null region gives an empty display name inside the message.
        val message: String = getString(StringIds.regionDialogMessage, region?.getDisplayName(requireContext()) ?: "")
        val title: String = getString(StringIds.regionDialogTitle)
        showConfirmDialog(title, message, okAction)
    }

    override fun showCount(countryNumber: Int) {
        this.openFragment(CountryDetailFragment.newInstance(countryNumber))
    }

    private fun openRegionDetailsById(userBaseId: Int, regionId: Int?) {
        // A null region id throws here; `userBaseId` carries the `countryId` given to `showList`.
        this.openFragment(RegionDetailsFragment.newInstance(regionId!!, userBaseId))
    }

    private fun openBuildingsFragment(depositsButton: Boolean) {
        if (depositsButton) this.openFragment(AllianceDepositsFragment())
        else this.openFragment(AllianceBuildingDetailFragment())
    }

    /**
     * Nothing is shown if the fragment is not attached to an activity. Only the positive button
     * gets a listener, and it runs `okAction`; the neutral button is set up without one here.
     */
    private fun showConfirmDialog(title: String, message: String, okAction: Action) {
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            val listener = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                runOkAction(
                    okAction,
                    dialog,
                    which
                )
            }
            AlertDialogFactory.Builder()
                .setCancelable(true)
                .setTitleText(title)
                .setMessageText(message)
                .setPositiveButton(StringIds.confirmButton, listener)
                .setNeutralButtonResId(StringIds.cancelButton)
                .create(activity)
                ?.show()
        }
    }

    /**
     * The dialog and the button index are ignored; confirming always runs the action.
     */
    private fun runOkAction(okAction: Action, dialog: DialogInterface?, which: Int) {
        okAction.call()
    }

    override fun showRegionDialog(region: BkRegion?, regionName: String, okAction: Action) {
        // The format arguments go in this order: the supplied name first, then the region's
        // display name (empty when `region` is null).
        val message: String = getString(
            StringIds.regionNameDialogMessage,
            regionName,
            region?.getDisplayName(requireContext()) ?: ""
        )
        val title: String = getString(StringIds.regionNameDialogTitle)
        showConfirmDialog(title, message, okAction)
    }

    override fun showPairList(
        regionData: Pair<BkRegion, BkRegionControlItem>,
        centerValuesBuilder: List<BkValuesView.ValueItem>,
        changeCountryAllowed: Boolean
    ) {
        // The callbacks show the info message, ask the presenter to hide the center (skipped if
        // there is no presenter), and open details for this region with -1 as the second argument.
        sections.add(
            CreateCapitalSection(
                regionData,
                centerValuesBuilder,
                changeCountryAllowed,
                { this.showInfoMessage(265) },
                { presenter?.hideCenter() },
                {
                    this.openFragment(
                        RegionDetailsFragment.newInstance(
                            regionData.first.id,
                            -1
                        )
                    )
                })
        )
    }

    override fun showCountryItem(
        upgrades: CountryCapitalCreationUpgradeList,
        showBuildAction: Boolean,
        resourceLimit: Int?
    ) {
        // The callback casts the tapped item to a capital creation upgrade and passes it to
        // `notify`.
        val section: Section = RunningCapitalCreationUpgradeSection(
            upgrades, showBuildAction
        ) { upgrade ->
            this.notify(
                upgrade as CountryCapitalCreationUpgrade?
            )
        }
        sections.add(section)
    }

    private fun notify(upgrade: CountryCapitalCreationUpgrade?) {
        // As with country upgrades, a null upgrade throws at `!!` when a presenter is attached.
        if (this.presenter != null) presenter!!.showCapitalCreation(upgrade!!)
    }

    override fun showEmptyState() {
        // Only the buffer is cleared; the content already on screen changes only at the next
        // `hideProgress`.
        sections.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The buffer is cleared after the view is gone, so a recreated view starts without
        // sections left over from before.
        this.showEmptyState()
    }

    override fun getTabType(): Int {
        return 3
    }

    protected override fun getTitleResId(): Int {
        return StringIds.pageTitle
    }

    override fun getLogTag(): String {
        return "CountryCapitalFragment"
    }

    override fun getContentType(): Int {
        return 2
    }

    override fun createAction(b: Boolean): Action {
        // The flag is captured now and used only when the returned action runs.
        return Action { this.openBuildingsFragment(b) }
    }

    companion object Factory {
        /**
         * @param regionId id of the region
         * @return a new instance of [CountryCapitalFragment]
         */
        fun newInstance(regionId: Int): CountryCapitalFragment {
            val fragment: CountryCapitalFragment = CountryCapitalFragment()
            // The key "regionId" must match the one `onLoadData` reads.
            val arguments: Bundle? = Bundle(1)
            arguments?.putInt("regionId", regionId)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
