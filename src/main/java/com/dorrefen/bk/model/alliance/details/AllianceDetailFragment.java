/*
 * Shows one alliance report as a stack of list sections. onLoadData, once the session is
 * connected, copies the player's alliance members and hands them with the stored report id to the
 * presenter, which gets this fragment as its view through createView. showAllianceDetail always
 * starts with a description section and then adds sections chosen by the report type. Click
 * handlers on those sections route to the private open methods, each of which pushes another
 * fragment through showFragment.
 */
package com.dorrefen.bk.model.alliance.details;

import android.os.Bundle;

import app.callback2.Action;

import app.alliance.AllianceDescriptionSection;
import app.alliance.AllianceDetailPresenter;
import app.alliance.AllianceDetailView;
import app.alliance.AllianceParticipantsSection;
import app.alliance.AllianceSelectListener;

import app.alliance.detail.ExternalAllianceDetailFragment;

import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReportType;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter type is AllianceSelectListener and the view type is AllianceDetailView; the
 * fragment implements the view itself, so view calls reach showAllianceDetail on this instance.
 */
public class AllianceDetailFragment extends BaseMvpFragment<AllianceSelectListener, AllianceDetailView> implements AllianceDetailView {

    /**
     * Builds the fragment with the report id stored under the key that onLoadData reads back.
     */
    public static class Builder {
        /**
         * Stays 0 when setReportId is never called, so build would then store report id 0.
         */
        private int reportId;
        public AllianceDetailFragment build() {
            AllianceDetailFragment fragment = new AllianceDetailFragment();
            Bundle args = new Bundle(1);
            // onLoadData reads this same key, so the two strings must stay equal; otherwise getInt
            // falls back to its default of 0.
            args.putInt("ALLIANCE_REPORT_ID", reportId);
            fragment.setArguments(args);
            return fragment;
        }
        public Builder setReportId(int reportId) {
            this.reportId = reportId;
            return this;
        }
    }

    /**
     * Returns null when the report has no variables or no resources; otherwise the factory picks
     * the section from the report type and the resource data.
     */
    private AllianceResourceDepositedSection buildResourceDepositedSection(AllianceReport report) {
        BkServerAllianceReport.Variables variables = report.variables;
        if (variables != null && variables.resources != null) {
            return AllianceResourceDepositedSection.AllianceResourceDepositedSectionFactory.create(report.reportType, variables.resources);
        }
        return null;
    }

    /**
     * Builds the country row for COUNTRY_EXTENDED reports and keeps the country id so a row click
     * can open that country; returns null when the name is absent.
     */
    private AllianceDetailBaseSection.DetailHolder buildCountryItem(AllianceReport report) {
        BkServerAllianceReport.Variables variables = report.variables;
        if (variables != null && variables.name != null) {
            return new AllianceDetailBaseSection.DetailHolder(variables.countryId, StringIds.country, DrawableIds.icon_country, variables.name);
        }
        return null;
    }

    private AllianceDetailBaseSection.DetailHolder buildRegionItem(AllianceReport report) {
        BkServerAllianceReport.Variables variables = report.variables;
        // Falls back to -1 when there are no variables. The row is built only if the session's
        // region lookup yields a region with a name; otherwise the method returns null.
        int regionId = (variables != null) ? variables.regionId : -1;
        BkRegion region = (BkRegion) GameSession2.getInstance().getGameState().regions.findById(regionId);
        String regionName = (region != null) ? region.getName() : null;
        return (regionName != null) ? new AllianceDetailBaseSection.DetailHolder(regionId, StringIds.region, DrawableIds.icon_region, regionName) : null;
    }

    private MainCell.CellData[] buildPlayerCells(AllianceReport report) {
        // Slot 0 is always the sender and slot 1 the receiver; a missing party leaves its slot
        // null rather than shifting the other one down.
        MainCell.CellData[] data = new MainCell.CellData[2];
        if (report.sender != null) {
            data[0] = new MainCell.CellData(report.sender.getId(), DrawableIds.icon_player, report.sender.getDisplayName(getContext()));
        }
        if (report.receiver != null) {
            data[1] = new MainCell.CellData(report.receiver.getId(), DrawableIds.icon_player, report.receiver.getDisplayName(getContext()));
        }
        return data;
    }

    @Override
    public void showAllianceDetail(AllianceReport report) {
        List<Section> sections = new ArrayList<>();
        sections.add(new AllianceDescriptionSection(report));
        MainCell.CellData[] data;

        AllianceReportType reportType = report.reportType;

        // Permission changes list the sender and receiver, then the new and old permission sets.
        if (reportType == AllianceReportType.PERMISSION_CHANGED) {
            data = buildPlayerCells(report);
            sections.add(new AllianceParticipantsSection(playerId -> openCastle((Integer) playerId), data));
            BkServerAllianceReport.Variables variables = report.variables;
            if (variables != null) {
                int newAlliancePermission = variables.newAlliancePermission;
                int oldAlliancePermission = variables.oldAlliancePermission;
                // -1 marks an unknown permission value; both sections are added only when both
                // values are known, with new before old.
                if (newAlliancePermission != -1 && oldAlliancePermission != -1) {
                    sections.add(PermissionsSection.forPermissions(newAlliancePermission, StringIds.new_permissions));
                    sections.add(PermissionsSection.forPermissions(oldAlliancePermission, StringIds.old_permissions));
                }
            }
        } else if (reportType == AllianceReportType.DIPLOMACY_CHANGED) {
            // These cells use the constructor without an id; clicks come from the parallel Action
            // array instead, with index 0 for the player and index 1 for the alliance.
            data = new MainCell.CellData[2];

            if (report.sender != null) {
                data[0] = new MainCell.CellData(
                        DrawableIds.icon_player,
                        report.sender.getDisplayName(getContext())
                );
            }

            BkServerAllianceReport.Variables variables = report.variables;
            if (variables != null && variables.alliance != null) {
                data[1] = new MainCell.CellData(
                        DrawableIds.icon_alliance,
                        variables.alliance.name
                );
            }

            // A row only gets a click action when its target is known.
            sections.add(new AllianceDiplomacyChangedSection(new Action[] {
                    report.sender != null ? () -> openPlayerProfile(report) : null,
                    report.variables != null && report.variables.alliance != null ? () -> openAllianceProfile(report) : null
            }, data));


            // Index 0 holds the new relation and index 1 the old, matching the new_status then
            // old_status row labels of StatusSection; each cell takes a title resource and a color
            // string from DiplomacyUtils for the relation value.
            MainCell.CellData[] oldNewData = new MainCell.CellData[2];
            oldNewData[0] = new MainCell.CellData(
                    DiplomacyUtils.getDiplomacyTitleRes(report.variables.newDiplomaticRelation),
                    getString(DiplomacyUtils.getDiplomacyColorRes(report.variables.newDiplomaticRelation)));

            oldNewData[1] = new MainCell.CellData(
                    DiplomacyUtils.getDiplomacyTitleRes(report.variables.oldDiplomaticRelation),
                    getString(DiplomacyUtils.getDiplomacyColorRes(report.variables.oldDiplomaticRelation)));

            sections.add(new StatusSection(oldNewData));
        } else if (reportType == AllianceReportType.RESOURCES_DEPOSITED ||
                reportType == AllianceReportType.TOURNAMENT_REWARD_CLAIMED ||
                reportType == AllianceReportType.ALLIANCE_SHOP_PURCHASE) {

            // The single participant row appears only when a sender exists.
            if (report.sender != null) {
                data = new MainCell.CellData[1];
                data[0] = new MainCell.CellData(report.sender.getId(), DrawableIds.icon_player, report.sender.getDisplayName(getContext()));
                sections.add(new AllianceParticipantsSection(playerId -> openCastle((Integer) playerId), data));
            }
            sections.add(buildResourceDepositedSection(report));
            BkServerAllianceReport.Variables vars = report.variables;
            // Shop purchases add a second resource section built from the purchase data.
            if (vars != null && vars.shopPurchase != null) {
                sections.add(AllianceResourceSection.AllianceResourceSectionFactory.create(report.reportType, vars.shopPurchase));
            }
        } else if (reportType == AllianceReportType.COUNTRY_EXTENDED) {
            // Each detail section passes the clicked row's id to its handler: the country id for
            // the first section and the region id for the second.
            sections.add(AllianceDetailBaseSection.AllianceDetailBaseSectionFactory.newInstance(buildCountryItem(report), countryId -> openCountryDetail((Integer) countryId)));
            sections.add(AllianceDetailBaseSection.AllianceDetailBaseSectionFactory.newInstance(buildRegionItem(report), regionId -> openRegionForGame(report, (Integer) regionId)));
            sections.add(buildResourceDepositedSection(report));
        } else {
            // All other report types show only the sender and the receiver.
            data = buildPlayerCells(report);
            AllianceParticipantsSection participantsSection = new AllianceParticipantsSection(playerId -> openCastle((Integer) playerId), data);
            sections.add(participantsSection);
        }
        // Sections are displayed in the order they were added.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    protected void onLoadData() {
        // Nothing loads until the session is connected, a presenter exists and Builder has set the
        // arguments.
        if (FragmentUtils.isSessionConnected(session) && presenter != null && getArguments() != null) {
            // Alliance members are copied into a new raw list before the presenter call.
            List alliancePlayers = new ArrayList();
            for (Object member : session.session.getPlayer().getAlliance().getPlayers()) {
                alliancePlayers.add(member);
            }
            presenter.onAllianceListLoaded(session.session.getDatabase(),
                    alliancePlayers, getArguments().getInt("ALLIANCE_REPORT_ID"));
        }
    }

    /**
     * Wired only when the report has a sender, so sender is non-null here.
     */
    private void openPlayerProfile(AllianceReport report) {
        openCastle(report.sender.getId());
    }


    /**
     * Wired only when the report's variables carry an alliance.
     */
    private void openAllianceProfile(AllianceReport report) {
        openAllianceDetail(report.variables.alliance.id);
    }

    /**
     * Pairs the clicked region with the report's own alliance id.
     */
    private void openRegionForGame(AllianceReport report, Integer regionId) {
        openRegionDetails(regionId, report.getAllianceId());
    }

    private void openAllianceDetail(int allianceId) {
        showFragment(ExternalAllianceDetailFragment.newInstance(allianceId));
    }

    private void openCountryDetail(int countryId) {
        showFragment(CountryDetailFragment.newInstance(countryId));
    }

    private void openCastle(int playerId) {
        showFragment(PlayerProfileFragment.newInstance(playerId));
    }

    private void openRegionDetails(int regionId, int allianceId) {
        showFragment(RegionDetailsFragment.newInstance(regionId, allianceId));
    }
    @Override
    protected int getTitleResId() {
        return StringIds.alliance_report;
    }

    @Override
    protected AllianceSelectListener createPresenter() {
        return new AllianceDetailPresenter();
    }

    @Override
    protected AllianceDetailView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "AllianceDetailFragment";
    }

    @Override
    public int getTabType() {
        return 3;
    }
}
