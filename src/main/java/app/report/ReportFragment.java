/*
 * Displays one game report as a stack of sections and routes taps on them to navigation, flag
 * toggling, sharing and copying. newInstance stores the ids and flags in the arguments, and
 * onLoadData reads them back and hands the session database and selected world to the presenter.
 * The presenter later calls onReportLoaded with the report and an optional hero. onReportLoaded
 * builds the whole section list, remembers the report for the title and the battle detail screens,
 * and redraws when the report was opened from a link. Navigation helpers go through the parent
 * fragment when it accepts FragmentRequest, and otherwise open the screen directly under a
 * GameStackFragment.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.section.Section;
import settings.AppSettingsOpener;
import app.support.StringIds;
import app.report.sections.ArrivalTimeSection;
import app.report.sections.ExpansionHabitatsSection;
import app.report.sections.ReportBuildingsSection;
import app.report.sections.ReportConquestInfoSection;
import app.report.sections.ReportCopperSection;
import app.report.sections.ReportHelpSection;
import app.report.sections.ReportHeroSection;
import app.report.sections.ResourcesSection;
import app.report.sections.ReportHeaderSection;
import app.report.sections.ReportUnitsSection;
import app.report.sections.ShareReportSection;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.inbox.messages.report.BattleDataHolder;
import com.dorrefen.bk.ui.game.inbox.messages.report.sections.ReportCastlesInfoSection;
import com.dorrefen.bk.ui.game.inbox.messages.report.sections.ReportConquestResourcesSection;
import com.dorrefen.bk.ui.game.inbox.messages.report.sections.ReportSurvivorsAndLossesUnitsSection;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.GameStackFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.util.game.InviteUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class ReportFragment<O extends Report> extends BaseMvpFragment<ReportPresenterApi, ReportView> implements ReportView {

    /**
     * Created in onCreateView, and results come back in onModalResult. openLordDetail does nothing
     * while this is still null.
     */
    public ActivityResultLauncher<Intent> modalLauncher = null;

    /**
     * Assigned only after the sections are installed in onReportLoaded. Until then the title
     * resource is 0 and battle detail taps are ignored.
     */
    private Report currentReport;

    /**
     * Packs the arguments that onLoadData reads back. A null reportGroup makes the presenter
     * look the report up by id alone instead of within a group.
     */
    public static ReportFragment newInstance(ReportType.Group reportGroup, int reportId, int habitatId, boolean fromOutside) {
        ReportFragment reportFragment = new ReportFragment<>();
        Bundle arguments = new Bundle(4);
        arguments.putInt("REPORT_ID_KEY", reportId);
        arguments.putInt("REPORT_HABITAT_ID", habitatId);
        arguments.putBoolean("REPORT_FROM_LINK_KEY", fromOutside);
        arguments.putSerializable("REPORT_GROUP_KEY", reportGroup);
        reportFragment.setArguments(arguments);
        return reportFragment;
    }

    public static ReportFragment newInstance(int reportId, int habitatId, boolean fromOutside) {
        return newInstance(null, reportId, habitatId, fromOutside);
    }

    /**
     * Builds the leading sections in this order: header, the source castle card, a second card for
     * the destination only when one exists, then arrival time. Both cards share the same habitat,
     * region and publish handlers. The habitat is null in the second card and the destination is
     * null in the first, and the first card receives showTwoCastles.
     */
    private List createSections(Report report, PublicHabitat habitat, @Nullable PublicHabitat destination, boolean fromOutside) {
        List sections = new LinkedList<>();
        sections.add(new ReportHeaderSection(report));

        boolean showTwoCastles = destination != null;

        sections.add(new ReportCastlesInfoSection(fromOutside,
                habitat, null, showTwoCastles, v -> openHabitat(v),
                this::onFirstCastleTapped, report.isPublished(),
                () -> onFirstCastleReport(report),
                v -> openReportAt(v))
        );

        if (showTwoCastles) {
            sections.add(new ReportCastlesInfoSection(fromOutside,
                    null, destination, true, v -> openHabitat(v),
                    this::onSecondCastleTapped, report.isPublished(),
                    () -> onSecondCastleReport(report),
                    v -> openReportAt(v))
            );
        }

        sections.add(ArrivalTimeSection.Companion.create(report.getDestinationETA(), session));


        return sections;
    }

    /**
     * Either castle tap asks the presenter to flip the report's published flag. On success the
     * presenter delivers the report again, so onReportLoaded rebuilds every section.
     */
    private void onFirstCastleTapped() {
        if (presenter != null) {
            presenter.toggleFlagged();
        }
    }

    private void onSecondCastleTapped() {
        if (presenter != null) {
            presenter.toggleFlagged();
        }
    }

    /**
     * Acts only on RESULT_OK with an intent inside a GameActivity: that intent replaces the
     * activity's own, and this report screen then closes. Cancelled or empty results, and other
     * host activities, change nothing.
     */
    private void onModalResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof GameActivity) {
                ((GameActivity) activity).setIntent(data);
                onCloseRequested();
            }
        }
    }

    /**
     * Builds a link share whose URL is the link from the server and whose quote is the localized
     * share text, then shows the Facebook share dialog from this fragment.
     */
    private void shareLink(String link) {
        ShareLinkContent.Builder shareLinkBuilder = new ShareLinkContent.Builder();
        shareLinkBuilder.setContentUrl(Uri.parse(link));
        shareLinkBuilder.setQuote(getString(StringIds.share_report_quote));
        new ShareDialog(this).show(shareLinkBuilder.build());
    }

    /**
     * A null habitat is ignored; otherwise the castle map opens on that habitat.
     */
    private void openHabitat(PublicHabitat habitat) {
        if (habitat != null) {
            CastleMapArgsBuilder args = new CastleMapArgsBuilder(0);
            args.setHabitat(habitat);
            pushDetail(args);
        }
    }

    /**
     * Navigation goes through the parent when it accepts FragmentRequest. Under a GameStackFragment
     * this fragment opens the screen itself. Under any other parent nothing happens.
     */
    private void pushDetail(CastleMapArgsBuilder args) {
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentRequest) {
            ((FragmentRequest) parent).openScreen(args.build());
        } else if (parent instanceof GameStackFragment) {
            openScreen(args.build());
        }
    }

    /**
     * The pair's first and second values become the map position that the castle map opens at.
     */
    private void openRange(Pair<Integer, Integer> range) {
        CastleMapArgsBuilder args = new CastleMapArgsBuilder(0);
        args.setMapPosition(range.getFirst(), range.getSecond());

        pushDetail(args);
    }

    private void openReportAt(int regionId) {
        // A region id of -1 opens nothing. Any other id opens the castle map on that region, with
        // the same parent routing as pushDetail.
        if (regionId != -1) {
            CastleFragment fragment = new CastleMapArgsBuilder(0).setRegionId(regionId).build();
            Fragment parent = getParentFragment();
            if (parent instanceof FragmentRequest) {
                ((FragmentRequest) parent).openScreen(fragment);
            } else if (parent instanceof GameStackFragment) {
                openScreen(fragment);
            }
        }
    }

    /**
     * attacking selects both the title resource (attacking or defending units) and the side the
     * detail screen shows. Both come from the battle data of the report delivered last.
     */
    private void openBattleDetail(boolean attacking) {
        if (currentReport != null) {
            Fragment parent = getParentFragment();
            int resId = attacking ? currentReport.getAttackingUnitsTitle() : currentReport.getDefendingUnitsTitle();
            if (parent instanceof FragmentRequest) {
                ((FragmentRequest) parent).openScreen(BattleReportDetailFragment.newInstance(currentReport.getBattleDataHolder(), resId, attacking));
            } else if (parent instanceof GameStackFragment) {
                openScreen(BattleReportDetailFragment.newInstance(currentReport.getBattleDataHolder(), resId, attacking));
            }
        }
    }

    private void openHeroDetail(Hero hero) {
        openLordDetail(hero);
    }

    /**
     * Needs an attached activity, a hero and the registered launcher. The hero's bundle opens in a
     * ModalActivity, and its result returns through onModalResult.
     */
    private void openLordDetail(Hero hero) {
        Activity activity = getActivity();
        if (activity != null && hero != null && modalLauncher != null) {
            Bundle args = LordDetailFragment.createBundleForHero(hero, Integer.MIN_VALUE);
            modalLauncher.launch(
                    ModalActivity.IntentBuilder.from(this)
                            .withArguments(args)
                            .build(LordDetailFragment.class)
            );
        }
    }

    /**
     * Opens the player profile for the given habitat id, with the same parent routing as
     * pushDetail.
     */
    private void openHabitatById(int habitatId) {
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentRequest) {
            ((FragmentRequest) parent).openScreen(PlayerProfileFragment.newInstance(habitatId));
        } else if (parent instanceof GameStackFragment) {
            openScreen(PlayerProfileFragment.newInstance(habitatId));
        }
    }

    private void showHelpPage() {
        showInfoMessage(1097);
    }

    private void openAttackerDetail() {
        openBattleDetail(true);
    }

    private void openDefenderDetail() {
        openBattleDetail(false);
    }


    /**
     * Does nothing without a presenter or when the share dialog can't show link content. Otherwise
     * the presenter obtains the Facebook invite link asynchronously, and shareLink shows it.
     */
    private void shareOnFacebook() {
        if (presenter != null && ShareDialog.canShow(ShareLinkContent.class)) {
            presenter.shareReport(InviteUtils.Provider.FACEBOOK, link -> shareLink((String) link));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each time the view is created, a new launcher replaces the old one.
        modalLauncher = registerModalLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private ActivityResultLauncher<Intent> registerModalLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onModalResult
        );
    }

    /**
     * Runs on every delivery of the report, including the one after a flag toggle, and replaces
     * all sections. The order of additions is the order on screen: the createSections part, then
     * copper, expansion habitats, hero, units, resources, buildings, conqueror, sharing, conquest
     * resources when present, help, and the two battle summaries when battle data exists.
     */
    @Override
    public void onReportLoaded(Report report, @Nullable Hero hero) {
        Bundle args = getArguments();
        // A missing arguments bundle counts as not opened from a link.
        boolean fromOutside = args != null && args.getBoolean("REPORT_FROM_LINK_KEY", false);
        PublicHabitat source = report.getSourceHabitatAlias();
        PublicHabitat destination = report.getDestination();

        List sections = createSections(report, source, destination, fromOutside);
        sections.add(ReportCopperSection.create(report.getCopperAmount()));
        // Expansion ranges open as map positions, so the value this callback receives must be a
        // Pair of integers.
        sections.add(ExpansionHabitatsSection.create(destination, report.getExpansionHabitats(), v -> openRange((Pair) v)));
        // hero is always null while the presenter's hero feature flag is off, and openLordDetail
        // ignores taps for a null hero.
        sections.add(ReportHeroSection.create(hero, () -> openHeroDetail(hero)));
        sections.add(ReportUnitsSection.create(report.getUnits(), report.getUnitsTitle()));
        sections.add(ResourcesSection.create(report.getResources(), report.getResourcesTitle(), 0));
        sections.add(ReportBuildingsSection.create(report.getBuildings()));
        sections.add(ReportConquestInfoSection.create(report.getConqueror(), v -> openHabitatById(v)));
        sections.add(ShareReportSection.Companion.create(report.getReportType(), this::shareOnFacebook));

        Map conqueredResources = report.getConquestResources();
        if (conqueredResources != null) {
            sections.add(ReportConquestResourcesSection.fromResources(conqueredResources));
        }

        sections.add(ReportHelpSection.create(report, this::showHelpPage));

        // Indices 0 and 2 of the unit counts hold the attacker's survivors and losses, 1 and 3 the
        // defender's. They feed the survivors-and-losses sections in that order.
        if (report.getBattleDataHolder().hasBattleData()) {
            SparseArray<SparseIntArray> armies = ((BattleDataHolder) report.getBattleDataHolder()).getUnitCounts();
            // Even when battle data exists, the unit counts may be null, and then neither battle
            // summary is added.
            if (armies != null) {
                sections.add(
                        ReportSurvivorsAndLossesUnitsSection.createWithAction(
                                getString(report.getAttackingUnitsTitle()),
                                armies.get(0),
                                armies.get(2),
                                this::openAttackerDetail
                        ));
                sections.add(ReportSurvivorsAndLossesUnitsSection.createWithAction(
                        getString(report.getDefendingUnitsTitle()),
                        armies.get(1),
                        armies.get(3),
                        this::openDefenderDetail
                ));
            }
        }

        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
        // Kept for the title and the battle detail screens, which read the report delivered last.
        currentReport = report;

        // Rereads the same flag as fromOutside above, so reports opened from a link get one extra
        // redraw after each delivery.
        boolean isFromOuter = getArguments() != null && getArguments().getBoolean("REPORT_FROM_LINK_KEY", false);
        if (isFromOuter) {
            refresh();
        }
    }

    /**
     * Redraws the shown report, as the other section screens' refresh redraws what they show, and loads nothing:
     * onReportLoaded calls it after each load of a report opened from a link, so a reload here loaded it again forever.
     */
    @Override
    public void refresh() {
        contentHelper.reset();
    }

    @Override
    public void onCloseRequested() {
        // The presenter calls this when the server response lacks the report or its habitat. It
        // also runs after a modal result has replaced the activity's intent.
        popBackStackIfAdded();
    }

    private void onFirstCastleReport(Report report) {
        bindReport(report);
    }

    private void onSecondCastleReport(Report report) {
        bindReport(report);
    }

    /**
     * Both castle report callbacks copy the same report name, formatted with the session's worlds.
     * Without a session nothing happens, and a failed copy shows the report error toast.
     */
    private void bindReport(Report report) {
        if (session != null) {
            AppSettingsOpener.copy(getContext(), report.formatName(session.worlds), this::showErrorMessage);
        }
    }

    private void showErrorMessage() {
        showToast(getString(StringIds.report_error));
    }

    /**
     * Starts loading only when the session is connected and has an inner session, and a presenter
     * and arguments exist. With no selected world the URL is null and the world id is -1. Each
     * call creates a new AuthNetworkClient.
     */
    @Override
    protected void onLoadData() {
        Bundle arguments = getArguments();
        if (FragmentUtils.isSessionConnected(session) && presenter != null && arguments != null && session.session != null) {
            int reportId = arguments.getInt("REPORT_ID_KEY");
            int reportHabitatId = arguments.getInt("REPORT_HABITAT_ID");
            // Null when the fragment came from the newInstance overload without a group.
            ReportType.Group reportGroup = (ReportType.Group) arguments.getSerializable("REPORT_GROUP_KEY");
            BkServerWorld worldAlias = session.worlds.getSelectedWorld();
            String worldUrl = worldAlias != null ? worldAlias.url : null;
            presenter.initialize(session.session.getDatabase(), worldUrl, reportGroup, reportId, reportHabitatId, worldAlias != null ? worldAlias.worldId : -1, new AuthNetworkClient());
        }
    }

    @Override
    protected ReportPresenterApi createPresenter() {
        return new ReportPresenter();
    }

    @Override
    protected ReportView createView() {
        // The fragment is its own view, so the presenter calls onReportLoaded and onCloseRequested
        // on it directly.
        return this;
    }

    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        // Before any report has been delivered, the title resource is 0.
        if (currentReport != null) {
            return currentReport.getReportType().getGroup().getTitleRes();
        } else {
            return 0;
        }
    }

    @Override
    public String getLogTag() {
        return "BaseReportFragment";
    }
}
