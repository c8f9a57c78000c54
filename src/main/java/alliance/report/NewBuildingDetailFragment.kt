/*
 * Shows the detail screen for one alliance report. newInstance stores the report id in the
 * arguments, and onLoadData hands the session's sorted reports and that id to an
 * AllianceReportPresenter, which calls back showMember with the matching report. showMember builds
 * its sections from the report's sender, variables and type, and each section's click callback
 * opens another screen through openScreen. The report type is mapped to one of three private
 * string keys, which decides the region info section and the improve section.
 */
package alliance.report

import android.os.Bundle
import app.alliance.AllianceParticipantsSection
import app.alliance.AllianceDescriptionSection
import app.sections3.AllianceBuildingImproveSection
import app.sections3.AllianceRegionImproveSection
import app.sections3.AllianceRegionInfoSection
import app.sections3.CountryBenefitImproveSection
import app.section.Section
import app.ui.base.BaseMvpFragment
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.AllianceReport
import com.dorrefen.bk.model.alliance.AllianceReportType
import com.dorrefen.bk.model.alliance.details.AllianceDetailBaseSection
import com.dorrefen.bk.model.alliance.details.AllianceResourceDepositedSection
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkServerAllianceReport
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.benefit.CountryBenefitDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class NewBuildingDetailFragment : BaseMvpFragment<AllianceSectionsView, AllianceMemberView>(), AllianceMemberView {
    override fun createPresenter(): AllianceSectionsView {
        return AllianceReportPresenter()
    }

    override fun getLogTag(): String =
        "NewBuildingDetailFragment"

    override fun createView(): AllianceMemberView {
        return this
    }

    /**
     * Nothing loads when the arguments, the session or the presenter is missing, and the screen
     * then stays empty.
     */
    override fun onLoadData() {
        val args = arguments
        if (args != null) {
            val session = this@NewBuildingDetailFragment.session
            val currentPresenter = presenter
            if (session != null && currentPresenter != null) {
                val reports = session.session.database.sortedAllianceReports
                // -1 is the fallback when the argument is absent, so no report is selected unless
                // one has that id.
                currentPresenter.setItems(reports, args.getInt(REPORT_ID_KEY, -1))
            }
        }
    }

    /**
     * Sections are added in this order: description, sender, header, region info, improve target,
     * deposited resources. Only the description is always present.
     */
    override fun showMember(newReport: AllianceReport) {
        val selected: MutableList<Section> = ArrayList()
        selected.add(AllianceDescriptionSection(newReport))
        val sender = newReport.sender
        if (sender != null) {
            val data = arrayOf(MainCell.CellData(sender.getId(), DrawableIds.playerIcon, sender.getName()))
            // A tap on the sender row passes the cell's id, which is cast to Int? and unwrapped
            // with !! before PlayerProfileFragment opens.
            selected.add(AllianceParticipantsSection({ onCountrySelected(it as Int?) } , data))
        }
        // The header is added only when newInstance returns non-null. reportHeader gives null
        // unless the variables carry both countryId and name, and a tap passes the id on to
        // CountryDetailFragment.
        AllianceDetailBaseSection.newInstance(reportHeader(newReport), { onCountryIdSelected(it as Int) })?.let { selected.add(it) }
        // The empty string returned for unmapped types matches none of the branches below, so
        // those reports get no region info or improve section.
        val sectionType = getReportSectionType(newReport)
        val variables = newReport.variables
        if (variables != null) {
            val targetId = variables.targetId
            // The lookup runs for every type, and the result may be null. The region-building
            // callback captures it, and a null region there opens nothing.
            val region = GameSession2.getInstance().getGameState().regions.findById(variables.regionId) as BkRegion?
            if (sectionType == NEW_BUILDING_DETAIL_REGION_TYPE && variables.regionId != -1) {
                AllianceRegionInfoSection.Companion.create(region, variables.percentage) { onRegionSelected(it) }?.let { selected.add(it) }
            }
            // A targetId of -1 skips the improve section whatever the type.
            if (targetId != -1) {
                when (sectionType) {
                    NEW_BUILDING_DETAIL_TREASURY_TYPE -> selected.add(AllianceBuildingImproveSection(targetId) { onTreasuryBuildingSelected(it) })
                    NEW_BUILDING_DETAIL_REGION_TYPE -> selected.add(AllianceRegionImproveSection(targetId) { onRegionBuildingSelected(region, it) })
                    NEW_BUILDING_DETAIL_COUNTRY_BENEFIT_TYPE -> selected.add(CountryBenefitImproveSection(targetId) { onBenefitSelected(variables, it) })
                }
            }
            val resources = variables.resources
            if (resources != null) {
                // The resource section depends only on resources being present, not on the section
                // type, and it takes the raw report type.
                selected.add(AllianceResourceDepositedSection.create(newReport.reportType, resources))
            }
        }
        // The whole section list is replaced in one call, so sections from an earlier report do
        // not remain.
        contentHelper.setSections(*selected.toTypedArray())
    }

    /**
     * Example: variables with countryId 7 and name "North" give a holder for 7 labelled with the
     * country string and icon. Missing variables give null.
     */
    private fun reportHeader(report: AllianceReport): AllianceDetailBaseSection.DetailHolder? {
        var result: AllianceDetailBaseSection.DetailHolder?
        val variables = report.variables
        val name = variables?.name
        val countryId = variables?.countryId
        result = if (countryId != null && name != null) {
            AllianceDetailBaseSection.DetailHolder(countryId, StringIds.countryLabel, DrawableIds.countryIcon, name)
        } else {
            null
        }
        return result
    }

    /**
     * Example: REGION_BUILDING_UPGRADE_SPED_UP maps to the region key and COUNTRY_BENEFIT_UPGRADED
     * to the benefit key. Any other type maps to "".
     */
    private fun getReportSectionType(newReport: AllianceReport): String {
        var result: String
        result = when (newReport.reportType) {
            AllianceReportType.TREASURY_UPGRADE_STARTED, AllianceReportType.TREASURY_UPGRADE_SPED_UP, AllianceReportType.TREASURY_UPGRADE_FINISHED -> NEW_BUILDING_DETAIL_TREASURY_TYPE
            AllianceReportType.REGION_BUILDING_UPGRADE_STARTED, AllianceReportType.REGION_BUILDING_UPGRADE_SPED_UP, AllianceReportType.REGION_BUILDING_UPGRADE_FINISHED -> NEW_BUILDING_DETAIL_REGION_TYPE
            AllianceReportType.COUNTRY_BENEFIT_UPGRADED -> NEW_BUILDING_DETAIL_COUNTRY_BENEFIT_TYPE
            else -> ""
        }
        return result
    }

    private fun onRegionSelected(region: BkRegion?) {
        // The !! throws if the section delivers a null region.
        openRegionDetails(region!!)
    }

    private fun openRegionDetails(region: BkRegion) {
        val session = this@NewBuildingDetailFragment.session
        if (session != null && session.session.isConnected) {
            // Opens only while the session is connected, passing the region id and the current
            // player's alliance id.
            openScreen(RegionDetailsFragment.newInstance(region.id, session.session.getPlayer().getAlliance().getId()))
        }
    }

    private fun onRegionBuildingSelected(region: BkRegion?, chooseBuilding: Int?) {
        openRegionBuildingDetail(chooseBuilding!!, region)
    }

    private fun openRegionBuildingDetail(buildingType: Int, region: BkRegion?) {
        if (region != null) {
            // The region name is resolved with requireContext, so this must run while the fragment
            // is attached.
            openScreen(RegionBuildingDetailFragment.newInstance(buildingType, region.id, region.getName(requireContext())))
        }
    }

    private fun onTreasuryBuildingSelected(building: AllianceBuilding?) {
        openBuildingDetail(building!!)
    }

    private fun openBuildingDetail(building: AllianceBuilding) {
        openScreen(AllianceBuildingDetailFragment())
    }

    private fun onBenefitSelected(variables: BkServerAllianceReport.Variables, benefit: Benefit) {
        // The report's countryId is what gets passed as the allianceId argument.
        openBenefitDetail(benefit, variables.countryId)
    }

    private fun openBenefitDetail(benefit: Benefit, allianceId: Int) {
        openScreen(CountryBenefitDetailFragment.Companion.newInstance(benefit, allianceId))
    }

    private fun onCountrySelected(playerId: Int?) {
        openPlayerDetail(playerId!!)
    }

    private fun openPlayerDetail(playerId: Int) {
        openScreen(PlayerProfileFragment.newInstance(playerId))
    }

    private fun onCountryIdSelected(allianceId: Int) {
        openCountryDetail(allianceId)
    }

    private fun openCountryDetail(allianceId: Int) {
        openScreen(CountryDetailFragment.newInstance(allianceId))
    }

    val layoutType: Int
        get() = 3

    companion object {
        fun newInstance(reportId: Int): NewBuildingDetailFragment {
            val fragment = NewBuildingDetailFragment()
            val args = Bundle(1)
            args.putInt(REPORT_ID_KEY, reportId)
            fragment.arguments = args
            return fragment
        }

        /**
         * The same key is written by newInstance and read by onLoadData, so the two must stay in
         * step.
         */
        private val REPORT_ID_KEY = "NEW_BUILDING_DETAIL_REPORT_ID"
        private val NEW_BUILDING_DETAIL_TREASURY_TYPE = "NEW_BUILDING_DETAIL_TREASURY_TYPE"
        private val NEW_BUILDING_DETAIL_REGION_TYPE = "NEW_BUILDING_DETAIL_REGION_TYPE"
        private val NEW_BUILDING_DETAIL_COUNTRY_BENEFIT_TYPE = "NEW_BUILDING_DETAIL_COUNTRY_BENEFIT_TYPE"
    }
}
