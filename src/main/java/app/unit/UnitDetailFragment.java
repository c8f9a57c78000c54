/*
 * Shows the details of one unit, whose id comes from the fragment arguments. onLoadData looks the
 * unit up in the game state and hands it to the presenter, which calls back showSections to build
 * the header, description, cost, ability, requirement and battle-value sections. Two fabs, refresh
 * in slot 2 and recruit in slot 3, forward to the presenter. A sticky RefreshEvent triggers a
 * reload, and loading or showing sections requires a connected session.
 */
package app.unit;

import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.section.DescriptionSection;
import app.section.Section;
import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Unit;

import events.RefreshEvent;

import knowledge.detail.KnowledgeDetailFragment;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnitDetailFragment extends BaseMvpFragment<UnitDetailPresenter2, UnitDetailView> implements UnitDetailView {

    /**
     * The id is stored under "UNIT_ID_PARAM", the same key onLoadData reads back.
     */
    public static UnitDetailFragment newInstance2(int unitId) {
        UnitDetailFragment fragment = new UnitDetailFragment();
        Bundle args = new Bundle(1);
        args.putInt("UNIT_ID_PARAM", unitId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getLogTag() {
        return "UnitDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * Being sticky, an event posted before this fragment registers is still delivered. It is
     * removed after the reload so it is not handled again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RefreshEvent event) {
        onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater layoutInflater) {
        // The fab ids 2 and 3 are the indexes that setProgressVisible and showRecruitButton later
        // pass to setVisibleAt.
        contentHelper.addFab(new FabContent(2, this::onRetry, DrawableIds.icon_refresh, layoutInflater, parent, getString(StringIds.refresh)));
        contentHelper.addFab(new FabContent(3, this::onRecruitClicked, DrawableIds.recruitFab, layoutInflater, parent, getString(StringIds.recruitFab)));
    }

    private void onRecruitClicked() {
        // Copies presenter into a local and skips the call when it is null.
        final UnitDetailPresenter2 p = presenter;
        if (p != null) {
            p.onInfoClicked();
        }
    }

    /**
     * Toggles the recruit button added in onSetupRecyclerView.
     */
    @Override
    public void showRecruitButton(boolean visible) {
        contentHelper.setVisibleAt(3, visible);
    }

    private void onRetry() {
        final UnitDetailPresenter2 p = presenter;
        if (p != null) {
            p.refresh();
        }
    }

    @Override
    public void showSections(OwnedHabitat habitat, Unit unit, List abilities, ModifierList modifiers) {
        List sections = new LinkedList();

        final GameSession gs = session;
        Session player = gs != null ? gs.session : null;
        // Without a connected session the method returns before setSections, so whatever sections
        // were shown before stay on screen.
        if (player == null || !player.isConnected()) {
            return;
        }

        // Add unit header cell
        sections.add(new UnitHeaderSection(habitat, unit, modifiers));

        // Add unit description
        sections.add(DescriptionSection.create(getString(unit.getDescriptionResId())));

        // Add costs
        sections.add(new UnitCostSection(habitat, unit, modifiers, null));

        // Add special abilities
        sections.add(UnitSpecialAbilitiesSection.createForAbilities(abilities, this::onHelpClicked));

        // Add requirements
        sections.add(UnitRequirementsSection.createForUnit(habitat, unit, given0 -> this.onKnowledgeSelected((Knowledge) given0)));

        // Add the battle values for this unit
        sections.add(UnitBattleValuesSection.createForUnit(unit, player.getHabitatList().getModifiers(), modifiers));

        // The special-ability, requirement and battle-value factories can return null, and their
        // results are added and converted in insertion order without filtering.
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    private void onHelpClicked() {
        showInfoMessage(1097);
    }

    private void onKnowledgeSelected(Knowledge knowledge) {
        // Receives the Knowledge passed by UnitRequirementsSection's click listener and opens its
        // detail screen by id.
        pushFragment(KnowledgeDetailFragment.newInstance(knowledge.getId()));
    }

    @Override
    protected void onLoadData() {
        final Bundle arg = getArguments();
        final GameSession gs = session;
        Session player = gs != null ? gs.session : null;
        // Nothing is loaded unless arguments, presenter and a connected session are all present.
        // An id not found in model.units also loads nothing.
        if (arg != null && presenter != null && player != null && player.isConnected()) {
            final GameModel model = GameSession2.getInstance().getGameState();
            final int unitId = arg.getInt("UNIT_ID_PARAM");
            final Unit unit = (Unit) model.units.findById(unitId);
            if (unit != null) {
                DefaultValues rules = GameSession2.getInstance().getDefaultValues();
                presenter.setUnitData(player, model, rules, unit, model.specialAbilities);
            }
        }
    }

    @Override
    public void showUnit(Unit unit) {
        // Opens the recruiting screen for the unit, passing false as the factory's second
        // argument.
        pushFragment(UnitRecruitingFragment.newInstance(unit, false));
    }

    @Override
    protected UnitDetailPresenter2 createPresenter() {
        // The concrete presenter is UnitDetailPresenter, built with this fragment's scheduler
        // provider.
        return new UnitDetailPresenter(getSchedulerProvider());
    }

    @Override
    protected UnitDetailView createView() {
        return this;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Progress is shown by toggling slot 2, the refresh fab added in onSetupRecyclerView.
        contentHelper.setVisibleAt(2, visible);
    }

}
