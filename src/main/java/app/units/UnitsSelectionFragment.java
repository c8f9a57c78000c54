/*
 * Lists the game's units grouped by combat type so one can be picked, and hands the pick back to
 * the calling activity. onLoadData asks the presenter to load, the presenter answers through
 * showUnitGroups, and tapping a cell runs onUnitChosen, which sets the activity result and
 * finishes. The menu toggles sections or reverses group order. One key carries the preselected id
 * in the arguments and the chosen id in the result Intent.
 */
package app.units;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.collections.UnitList;

import app.section.SingleSelectionSection;
import app.section.Section;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.sections3.MultiLineSubtitleSection;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnitsSelectionFragment extends BaseFragment<UnitsSelectionPresenter, UnitsSelectionView> implements UnitsSelectionView
{
    private static final String RESULT_EXTRA = "unitExtra";
    /**
     * Reports true for info and sort so the menu counts them as handled; sort without a presenter
     * returns false.
     */
    private boolean handleMenuItem(MenuItem item)
    {
        boolean handled;
        if (item.getItemId()==(MenuIds.info)) {
            contentHelper.toggleSections();
            handled = true;
        } else if (item.getItemId()==(MenuIds.sort) && presenter != null) {
            RecyclerView list = contentHelper.getRecyclerView();
            // Falls back to position 0 without a list or layout manager; the row is captured
            // before the re-sort redraws the sections.
            int position = 0;
            LinearLayoutManager layoutManager = null;

            if (list != null) {
                layoutManager = (LinearLayoutManager)list.getLayoutManager();
            }

            if (layoutManager != null) {
                position = layoutManager.findFirstVisibleItemPosition();
            }

            presenter.toggleSortOrder();
            contentHelper.scrollToPosition(position);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Finishes first, then records the id, which redraws the groups if a view is still attached.
     */
    private void onUnitChosen(Integer unitId)
    {
        finishWithUnit(unitId);
        if (presenter != null)
        {
            presenter.setSelectedUnit(unitId);
        }
    }

    private void finishWithUnit(int unitId)
    {
        Intent data = new Intent();
        data.putExtra("unitExtra", unitId);
        if (getActivity() != null)
        {
            // -1 equals Activity.RESULT_OK; with no activity the result is skipped but the finish
            // still runs.
            getActivity().setResult(-1, data);
        }
        finishActivity();
    }

    @Override
    public void showUnitGroups(Map map, int selectedUnitId)
    {
        // The hint comes first, then one section per map entry in the map's order, ascending or
        // descending.
        List<Section> sections = new ArrayList<Section>();
        sections.add(new MultiLineSubtitleSection(StringIds.units_selection_hint));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
        {
            String tag = (String) entry.getKey();
            UnitList unitList = (UnitList) entry.getValue();
            List cells = new ArrayList();
            for (Unit unit : (Iterable<Unit>) unitList)
            {
                cells.add(new MainCell.CellData(unit.getId(), unit.getIconRes(), unit.getName(getContext())));
            }
            // The tag gives the section title and selectedUnitId marks the preselected cell; the
            // listener's value is cast to Integer as the unit id.
            sections.add(SingleSelectionSection.create(Unit.getCombatTypeResId(tag), cells, selectedUnitId,
                    value -> onUnitChosen((Integer) value)));
        }
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    protected void onLoadData()
    {
        // Nothing loads without a connected session, presenter and arguments; a missing id becomes
        // -1, so the presenter preselects the first unit.
        if (FragmentUtils.isSessionConnected(session) && presenter != null && getArguments() != null)
        {
            presenter.loadUnits(GameSession2.getInstance().getGameState(), getArguments().getInt("unitExtra", -1));
        }
    }

    @Override
    protected UnitsSelectionPresenter createPresenter()
    {
        return new UnitsSelectionPresenterImpl(getSchedulerProvider());
    }

    @Override
    protected UnitsSelectionView createView()
    {
        return this;
    }

    @Override
    public String getLogTag()
    {
        return "UnitsSelectionFragment";
    }

    @Override
    protected int getTitleResId()
    {
        return StringIds.units_selection_title;
    }

    @Override
    public MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.units_selection, item -> handleMenuItem(item));
    }

    /**
     * Builds only the arguments Bundle, sized for one entry.
     */
    public static Bundle newInstance(int selectedUnitId)
    {
        Bundle bundle = new Bundle(1);
        bundle.putInt(RESULT_EXTRA, selectedUnitId);
        return bundle;
    }
}
