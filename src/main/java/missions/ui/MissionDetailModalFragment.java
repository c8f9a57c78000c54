/*
 * Modal screen that shows one mission's details as a stack of sections. newInstance puts the
 * mission id into the fragment arguments. onLoadData looks the mission up in the session's game
 * state and, when the session is connected, asks the presenter for value lists. Those lists come
 * back through showSections and become a header section, an order section and three value
 * sections.
 */
package missions.ui;

import android.os.Bundle;

import app.mission.MissionDetailHeaderSection;
import app.mission.MissionOrderSection;
import app.mission.ValuesSection;
import app.model.collections.GameModel;
import app.section.Section;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Mission;

import java.util.ArrayList;
import java.util.List;

public class MissionDetailModalFragment extends BaseFragment<MissionDetailPresenter, MissionDetailView>
        implements MissionDetailView {

    /**
     * Builds only the arguments bundle, and callers attach it to the fragment. The key here must
     * match the one read in onLoadData.
     */
    public static Bundle newInstance(int missionId) {
        final Bundle argument = new Bundle(1);
        argument.putInt("missionId", missionId);
        return argument;
    }

    private Mission mission;

    @Override
    protected String getTitleFallback() {
        // mission is null until onLoadData has found it, so the title falls back until then.
        return mission != null ? mission.getLocalizedName(getContext()) : null;
    }


    @Override
    protected void onLoadData() {
        final GameModel gm = GameSession2.getInstance().getGameState();
        // mission stays null when there are no arguments or the id is not found. In that case no
        // details are requested and the title keeps its fallback.
        mission = getArguments() != null ? (Mission) gm.missions.findById(getArguments().getInt("missionId")) : null;
        if (FragmentUtils.isSessionConnected(session) && presenter != null && mission != null) {
            presenter.loadDetails(GameSession2.getInstance().getGameState(), mission);
        }
    }

    @Override
    protected MissionDetailPresenter createPresenter() {
        return new MissionDetailPresenterImpl();
    }

    @Override
    protected MissionDetailView createView() {
        return this;
    }

    /**
     * The list order here is the display order: header, orders, then resource, unit and production
     * values, each under its own title.
     */
    public Section[] buildSections(Mission mission, List resourceValues,
                                   List unitValues,
                                   List resourceProductionValues) {
        List<Section> sections = new ArrayList<>();
        sections.add(new MissionDetailHeaderSection(mission));
        sections.add(new MissionOrderSection(mission, null, null));
        sections.add(ValuesSection.newInstance(resourceValues, StringIds.missionResourcesTitle));
        sections.add(ValuesSection.newInstance(unitValues, StringIds.missionUnitsTitle));
        sections.add(ValuesSection.newInstance(resourceProductionValues, StringIds.missionProductionTitle));
        return sections.toArray(new Section[0]);
    }

    @Override
    public void showSections(Mission mission, List resourceValues,
                             List unitValues,
                             List resourceProductionValues) {
        Section[] sections = buildSections(mission, resourceValues,
                unitValues, resourceProductionValues);
        contentHelper.setSections(sections);
    }

    @Override
    public String getLogTag() {
        return "MissionDetailModalFragment";
    }
}
