/*
 * Builds the screen for sending a transport from an owned habitat to a target habitat, and serves
 * as the view half of a presenter pair. onLoadData reads the two habitat ids from the arguments,
 * resolves them through the game session and hands them to the presenter. The presenter later
 * calls back through the CyreRioView methods to rebuild the section list. The add methods only
 * collect sections; nothing reaches the screen until showSections passes the list to the content
 * helper. Player edits in the sections flow back through private handlers into the presenter,
 * which answers with capacity and amount updates applied to the sections kept in fields.
 */
package app.cyrerio;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.castle.interaction.sections.ExpectedResourcesAmountSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TargetSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.bk.util.game.UnitArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import dialog.DialogArgs;

import app.ui.base.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import app.support.DrawableIds;
import app.support.StringIds;

import app.section2.AvailableResourcesSection;

import app.section.Section;

import app.combat.TransitFragment;

import app.transit.TransitRequest;
import transit.TransitDataHandler;

public class CyreRioFragment extends TransitFragment<CyreRioPresenterContract, CyreRioView>
        implements CyreRioView {
    /**
     * Kept so later presenter updates can change the resource section after it is shown; null
     * until addResourceSection runs and again after onDestroyView.
     */
    private AvailableResourcesSection resourceSection;
    /**
     * Created only when the capacity feature flag is on and own resources exist, so it may stay
     * null for the whole life of the screen.
     */
    private ExpectedResourcesAmountSection expectedAmountSection;
    /**
     * Sections collected by the add methods in call order until showSections passes them on; the
     * raw list is cast to Section when it is converted to an array.
     */
    private final List sections = new ArrayList();
    /**
     * Points at the last units section created by addUnitsSections; sections for earlier
     * categories are not kept in any field.
     */
    private UnitsSection unitsSection;

    public CyreRioFragment() {
    }

    @Override
    public String getLogTag() {
        return "CyreRioFragment";
    }

    /**
     * Both ids are stored as ints; 0 is read back as "not given" in onLoadData, so a real id
     * of 0 cannot be passed.
     */
    public static CyreRioFragment newInstance(int sourceHabitatId, int destHabitatId) {
        CyreRioFragment cyreRioFragment = new CyreRioFragment();
        Bundle args = new Bundle(2);
        args.putInt("sourceHabitat", sourceHabitatId);
        args.putInt("destinationHabitat", destHabitatId);
        cyreRioFragment.setArguments(args);
        return cyreRioFragment;
    }

    /**
     * Static bridge used by the target section's click lambda to open the habitat dialog on this
     * fragment.
     */
    private static void openHabitatFrom(CyreRioFragment fragment, PublicHabitat habitat) {
        fragment.openHabitatDialog(habitat);
    }

    /**
     * The expected-amount section is updated and redrawn before the presenter hears of the change;
     * each step is skipped when its target is null, for example when the feature section was never
     * added.
     */
    private void onResourcesChanged(SparseIntArray selection) {
        if (this.expectedAmountSection != null) {
            this.expectedAmountSection.setIncomeAmounts(selection);
            this.contentHelper.updateSection(this.expectedAmountSection);
        }
        if (this.presenter != null) {
            this.presenter.setResourceSelection(selection);
        }
    }

    private void onUnitsSelectionChanged(SparseIntArray selection) {
        if (this.presenter != null) {
            this.presenter.setUnitsSelection(selection);
        }
    }

    /**
     * Both info handlers show a fixed message id, one for the target section and one for the
     * transport time section.
     */
    private void onTargetInfoClicked() {
        showInfoMessage(285);
    }

    private void onTransportTimeClicked() {
        showInfoMessage(785);
    }

    /**
     * Forwards the date and time difference reported by the transport time section to
     * presenter.openTransit.
     */
    private void onTransportTimeChanged(BkDeviceDate target, Long diff) {
        if (this.presenter != null) {
            this.presenter.openTransit(target, diff);
        }
    }

    @Override
    protected int getFabIconResId() {
        return DrawableIds.send_resources;
    }

    @Override
    protected int getFeedbackType() {
        return StringIds.send_resources;
    }

    /**
     * Does nothing without a connected session, a presenter and arguments. A source id of 0 falls
     * back to gameSession.getHabitatList(); a destination id of 0 leaves ph null, so the presenter
     * is never initialized. Example: newInstance(12, 0) finds habitat 12 but stops before
     * initialize, while newInstance(0, 40) uses the fallback sender with public habitat 40.
     */
    @Override
    protected void onLoadData() {
        Bundle args = getArguments();
        if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null && args != null) {
            GameSession gameSession = (GameSession) this.session.session;
            OwnedHabitat ownedHabitat = null;
            PublicHabitat ph = null;
            int sourceHabitatId = args.getInt("sourceHabitat", 0);
            int destinationHabitatId = args.getInt("destinationHabitat", 0);
            if (sourceHabitatId != 0) {
                ownedHabitat = gameSession.getPlayer().getHabitats2().findById(sourceHabitatId);
            } else {
                ownedHabitat = gameSession.getHabitatList();
            }
            if (destinationHabitatId != 0) {
                PublicHabitat ph2 = gameSession.getDatabase().getPublicHabitat(destinationHabitatId);
                ph = ph2;
            }
            if (ownedHabitat != null && ph != null) {
                GameSession2 gameModel = GameSession2.getInstance();
                this.presenter.initialize(gameSession,
                        gameModel.getGameState(),
                        gameModel.getDefaultValues(),
                        ownedHabitat,
                        ph,
                        result -> {
                            // The result of a sent transit arrives as an untyped object, is cast
                            // to TransitRequest.Params and passed to bindData.
                            bindData((TransitRequest.Params) result);
                        });
            }
        }
    }

    @Override
    protected void bindTransitArgs(TransitRequest.Params data) {
        // Ignored when no session is attached.
        if (this.session != null) {
            new TransitDataHandler().handle(this.session, data);
        }
    }

    @Override
    protected CyreRioPresenterContract createPresenter() {
        return new CyreRioPresenter(getSchedulerProvider());
    }

    @Override
    protected CyreRioView createView() {
        return this;
    }

    /**
     * Section references are dropped so presenter callbacks that arrive after the view is gone hit
     * the null checks in updateCapacity, setUnitsAmounts and onResourcesChanged instead of
     * touching old sections.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.resourceSection = null;
        this.expectedAmountSection = null;
        this.unitsSection = null;
        clearSections();
    }

    @Override
    public void clearSections() {
        this.sections.clear();
    }

    @Override
    public void showSections() {
        // Replaces the content helper's sections with an array snapshot of the collected list;
        // sections added afterwards appear only after the next showSections.
        this.contentHelper.setSections((Section[]) this.sections.toArray(new Section[0]));
    }

    @Override
    public void addTargetSection(PublicHabitat target, DialogArgs habitatDialogArgs, HabitatResourceMap ownResources) {
        String origin;
        // The origin text is resolved from the dialog args with the current context; without args
        // it stays null.
        if (habitatDialogArgs != null) {
            origin = habitatDialogArgs.getText(getContext());
        } else {
            origin = null;
        }
        this.sections.add(new TargetSection(target,
                StringIds.target,
                ownResources,
                origin,
                null,
                () -> onTargetInfoClicked(),
                clicked -> openHabitatFrom(this, (PublicHabitat) clicked)));
    }

    @Override
    public void addTransportTimeSection() {
        // The new section is stored in the inherited transportTimeSection field as well as being
        // added to the list.
        TransportTimeSection transportTimeSection2 = this.transportTimeSection = new TransportTimeSection(null,
                true,
                true,
                (date, time) -> onTransportTimeChanged((BkDeviceDate) date, (Long) time),
                () -> onTransportTimeClicked());
        this.sections.add(transportTimeSection2);
    }

    @Override
    public void updateCapacity(int capacity) {
        // The same value sets the resource section's maximum, which is then redrawn, and the last
        // units section's selected count, which is not passed to updateSection here.
        if (this.resourceSection != null) {
            this.resourceSection.setMaxAmount(capacity);
            this.contentHelper.updateSection(this.resourceSection);
        }
        if (this.unitsSection != null) {
            this.unitsSection.setSelectedCount(capacity);
        }
    }

    @Override
    public void addResourceSection(HabitatResourceMap resourceSet, SparseIntArray resourceSelection) {
        // Selection changes in this section go through onResourcesChanged, which updates the
        // expected amount and then the presenter.
        this.resourceSection = new AvailableResourcesSection(resourceSet,
                resourceSelection,
                0,
                selection -> onResourcesChanged((SparseIntArray) selection));
        this.resourceSection.setTitleId(StringIds.resources);
        this.sections.add(this.resourceSection);
    }

    @Override
    public void setUnitsAmounts(SparseIntArray amounts) {
        if (this.unitsSection != null) {
            // The capacity set is the sum of all values in the map. Example: amounts {1: 100, 2:
            // 50} give 150 on the last units section.
            this.unitsSection.setCapacity(UnitArrayUtils.sumValues(amounts));
        }
    }

    @Override
    public void addExpectedAmountSection(HabitatResourceMap ownResources) {
        // Added only when the server default enables the current-capacity feature and ownResources
        // is non-null; otherwise expectedAmountSection keeps its previous value.
        if (GameSession2.getInstance().getDefaultValues().featureClientShowCurrentCapacityTransits && ownResources != null) {
            this.expectedAmountSection = new ExpectedResourcesAmountSection(ownResources, StringIds.expected_amount);
            this.sections.add(this.expectedAmountSection);
        }
    }

    @Override
    public void addUnitsSections(CategorizedUnits categorizedUnits, SparseIntArray unitSelectionMap) {
        List units = categorizedUnits.getCategories();
        int count = units.size();
        int i = 0;
        // Adds one units section per category, all sharing the same selection map; only the final
        // one gets true as its third argument. Example: three categories give false, false, true.
        // With no categories no section is added and unitsSection keeps its earlier value.
        while (i < count) {
            this.unitsSection = UnitsSection.create(unitSelectionMap,
                    (CategorizedUnits.Category) units.get(i),
                    i == count - 1,
                    selection -> onUnitsSelectionChanged((SparseIntArray) selection),
                    null);
            this.sections.add(this.unitsSection);
            i++;
        }
    }
}
