/*
 * Shows one knowledge's detail screen as a stack of list sections driven by a presenter.
 * onLoadData looks the knowledge up by the id in the arguments and hands it, with the game state
 * and a resource icon map, to the presenter, which answers through showSections and setMode. A
 * floating button at slot 2 reflects the current mode and, when tapped, asks the presenter to show
 * the overview, upgrades or requirements. A sticky data-changed event triggers a reload, and
 * tapping a requirement or enabled object opens that object's own detail screen.
 */
package knowledge.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.mission.ValuesSection;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.unit.UnitDetailFragment;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.util.collections.ArrayUtils;

import events.DataChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class KnowledgeDetailFragment extends BaseMvpFragment<KnowledgeDetailView, KnowledgeSectionsView> implements KnowledgeSectionsView {
    private static final String ARG_KNOWLEDGE_ID = "ARG_KNOWLEDGE_ID";
    // 0: no action, 1: overview, 2: upgrades, 3: requirements
    private int mode = 0;

    /**
     * The id lives in the arguments so onLoadData can find the knowledge again whenever the
     * fragment reloads.
     */
    public static KnowledgeDetailFragment newInstance(int knowledgeId) {
        KnowledgeDetailFragment fragment = new KnowledgeDetailFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_KNOWLEDGE_ID, knowledgeId);
        fragment.setArguments(args);
        return fragment;
    }

    private Section[] createSections(Knowledge knowledge, HabitatKnowledgeOrder order, OwnedHabitat habitat, List requirements, List enabledObjects, List values, List modifiers) {
        // Capacity 6 matches the most sections this method can add: header, order, requirements,
        // enabled objects, values and modifiers.
        List sections = new ArrayList(6);
        // Without a habitat the knowledge counts as unavailable, so in mode 0 the header then gets
        // its second row.
        boolean isAvailable = habitat != null && knowledge.isAvailable(habitat, habitat.getModifiers());
        sections.add(new HeaderSection(knowledge, this.mode == 0 && !isAvailable));
        if (order != null) {
            sections.add(new KnowledgeOrderSection(knowledge, order));
        }

        // Requirements need a habitat because RequirementsSection checks which of them the habitat
        // already has.
        if (requirements != null && habitat != null) {
            RequirementsSection requirementsSection = new RequirementsSection(requirements, habitat, (object) -> {
                this.openObjectDetail((AbstractUpgradeableModelObject) object);
            });
            sections.add(requirementsSection);
        }

        if (!ArrayUtils.isEmpty(enabledObjects)) {
            EnabledObjectsSection enabledObjectsSection = new EnabledObjectsSection(enabledObjects, (object) -> {
                this.openObjectDetail((AbstractUpgradeableModelObject) object);
            });
            sections.add(enabledObjectsSection);
        }

        // The values section is added unconditionally, unlike the optional sections around it.
        Section valuesSection = ValuesSection.newInstance(values, StringIds.valuesHeader);
        sections.add(valuesSection);
        if (!ArrayUtils.isEmpty(modifiers)) {
            ModifierSection modifierSection = new ModifierSection(modifiers);
            sections.add(modifierSection);
        }

        return (Section[]) sections.toArray(new Section[0]);
    }

    /**
     * Maps each resource's primaryKey to its icon id; a repeated key keeps the icon of the last
     * resource iterated.
     */
    private Map buildResourceMap(GameResourceList resources) {
        Map map = new HashMap();
        Iterator iterator = resources.iterator();

        while (iterator.hasNext()) {
            GameResource resource = (GameResource) iterator.next();
            map.put(resource.primaryKey, resource.getIconId());
        }

        return map;
    }

    /**
     * Modes 0 and 1 both fall through to the overview icon; for example mode 3 gives the
     * requirements icon.
     */
    private int getModeIconRes() {
        if (this.mode == 2) {
            return DrawableIds.upgradeIcon;
        } else if (this.mode == 3) {
            return DrawableIds.requirementsIcon;
        } else {
            return DrawableIds.overviewIcon;
        }
    }

    /**
     * Runs on a tap of the floating button; mode 0 and a missing presenter both do nothing.
     */
    private void updateView() {
        if (this.presenter != null) {
            switch (this.mode) {
                case 0: {
                    break;
                }
                case 1: {
                    this.presenter.showOverview();
                    break;
                }
                case 2: {
                    this.presenter.showUpgrades();
                    break;
                }
                case 3: {
                    this.presenter.showRequirements();
                    break;
                }
            }
        }

    }

    /**
     * Objects of any other type are ignored, and a Knowledge opens a new instance of this same
     * fragment.
     */
    private void openObjectDetail(AbstractUpgradeableModelObject object) {
        if (object instanceof Knowledge) {
            this.openFragment(KnowledgeDetailFragment.newInstance(object.getId()));
        } else if (object instanceof Unit) {
            this.openFragment(UnitDetailFragment.newInstance2(object.getId()));
        } else if (object instanceof Building) {
            this.openFragment(BuildingDetailFragment.newInstanceFor((Building) object, false));
        }

    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
        // Mode 0 hides the button at slot 2; any other mode shows it with the icon from
        // getModeIconRes, which reads the field, so the mode must be stored first.
        boolean hasInfoView = mode != 0;
        this.contentHelper.setVisibleAt(2, hasInfoView);
        if (hasInfoView) {
            this.contentHelper.setIconAt(2, this.getModeIconRes());
        }

    }

    @Override
    public void showSections(Knowledge knowledge, HabitatKnowledgeOrder knowledgeOrder, OwnedHabitat habitat, List requirements, List enabledObjects, List values, List modifiers) {
        // A null knowledge yields an empty array, which clears the list.
        Section[] sections = knowledge == null ? new Section[0] : this.createSections(knowledge, knowledgeOrder, habitat, requirements, enabledObjects, values, modifiers);
        this.contentHelper.setSections(sections);
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull DataChangedEvent event) {
        this.onLoadData();
        // Removing the sticky event after reloading stops it being delivered again to the next
        // subscriber.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onLoadData() {
        // Loading is skipped unless the session is connected, the presenter exists and arguments
        // are set; a knowledge id not found in the game state also loads nothing.
        if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null && this.getArguments() != null) {
            GameModel gameState = GameSession2.getInstance().getGameState();
            Knowledge knowledge = (Knowledge) gameState.knowledge.findById(this.getArguments().getInt(ARG_KNOWLEDGE_ID));
            if (knowledge != null) {
                Map resourceMap = this.buildResourceMap(gameState.resources);
                this.presenter.showKnowledgeDetail(this.session.session, gameState, knowledge, resourceMap, GameSession2.getInstance().getDefaultValues());
            }

        }
    }

    @Override
    public int getLayoutId() {
        return StringIds.knowledgeDetailTitle;
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup container, LayoutInflater inflater) {
        // The button starts with the icon for the current mode; setMode later updates its icon and
        // visibility.
        this.contentHelper.addFab(new FabContent(2, () -> {
            this.updateView();
        }, this.getModeIconRes(), inflater, container));
    }

    @Override
    protected KnowledgeDetailView createPresenter() {
        return new KnowledgeDetailPresenter(this.getSchedulerProvider());
    }

    @Override
    protected KnowledgeSectionsView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "KnowledgeDetailFragment";
    }

    @Override
    public int getTabType() {
        return 1;
    }
}
