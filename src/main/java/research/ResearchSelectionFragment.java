/*
 * Lets the player pick a research for one habitat type and returns the choice to the mass action
 * screen. Arguments from createArguments set the allowed habitat types, the starting type and the
 * current research, and onCreateView reads them back under the same keys. Menu picks and list
 * picks go to the presenter, which answers through setHabitatType, setHabitats and
 * finishWithResult. The result extras use the same keys that onModalResult in the mass action
 * fragment reads.
 */
package research;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import app.section.SingleSelectionSection;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.game.HabitatUtils.HabitatTypeFlags;

import java.util.List;

public class ResearchSelectionFragment extends BaseFragment<ResearchSelectionPresenter, ResearchSelectionView> implements ResearchSelectionView {
	/**
	 * Each of these ids stays -1 until the arguments or the presenter supply a value.
	 */
	private int knowledgeId = -1;
	private int initialHabitatTypeId = -1;
	private int habitatTypeId = -1;
	private HabitatTypeFlags habitatFilter;

	/**
	 * habitatFilter must not be null, because all four of its flags are read.
	 */
	public static Bundle createArguments(int KnowledgeId, int habitatTypeId, HabitatTypeFlags habitatFilter) {
		Bundle bundle = new Bundle(5);
		bundle.putInt("RESEARCHES_MA_SELECTED_KNOWLEDGE_ID_", KnowledgeId);
		bundle.putInt("RESEARCHES_MA_SELECTED_HABITAT_TYPE_ID_", habitatTypeId);
		bundle.putBoolean("KEY_HAS_CASTLE", habitatFilter.castle);
		bundle.putBoolean("KEY_HAS_FORTRESS", habitatFilter.fortress);
		bundle.putBoolean("KEY_HAS_CITY", habitatFilter.city);
		bundle.putBoolean("KEY_HAS_METROPOLIS", habitatFilter.metropolis);
		return bundle;
	}

	public boolean onMenuItemSelected(MenuItem item) {
		if (presenter != null) {
			int itemId = item.getItemId();
			if (itemId == MenuIds.castle) {
				// An item that is already checked is ignored, so tapping the current type does not
				// ask the presenter to reload. The event is consumed either way, since true is
				// returned.
				if (!item.isChecked()) {
					item.setChecked(true);
					presenter.selectHabitatType(PublicHabitat.Type.PublicType.CASTLE.id);
				}
			} else if (itemId == MenuIds.fortress) {
				if (!item.isChecked()) {
					item.setChecked(true);
					presenter.selectHabitatType(PublicHabitat.Type.PublicType.FORTRESS.id);
				}
			} else if (itemId == MenuIds.city) {
				if (!item.isChecked()) {
					item.setChecked(true);
					presenter.selectHabitatType(PublicHabitat.Type.PublicType.CITY.id);
				}
			} else if (itemId == MenuIds.metropolis) {
				if (!item.isChecked()) {
					item.setChecked(true);
					presenter.selectHabitatType(PublicHabitat.Type.PublicType.METROPOLIS.id);
				}
			}
		}
		return true;
	}

	private void updateMenu(Menu menu) {
		// Without arguments the filter stays null and the menu is left as inflated. Otherwise only
		// the allowed types are visible, and the item matching habitatTypeId is checked only if
		// that type is allowed. For example, a city type with cities not allowed leaves every item
		// unchecked.
		if (habitatFilter != null) {
			menu.findItem(MenuIds.castle).setVisible(habitatFilter.castle);
			menu.findItem(MenuIds.fortress).setVisible(habitatFilter.fortress);
			menu.findItem(MenuIds.city).setVisible(habitatFilter.city);
			menu.findItem(MenuIds.metropolis).setVisible(habitatFilter.metropolis);
			if (habitatFilter.castle && habitatTypeId == PublicHabitat.Type.PublicType.CASTLE.id) {
				menu.findItem(MenuIds.castle).setChecked(true);
			} else if (habitatFilter.fortress && habitatTypeId == PublicHabitat.Type.PublicType.FORTRESS.id) {
				menu.findItem(MenuIds.fortress).setChecked(true);
			} else if (habitatFilter.city && habitatTypeId == PublicHabitat.Type.PublicType.CITY.id) {
				menu.findItem(MenuIds.city).setChecked(true);
			} else if (habitatFilter.metropolis && habitatTypeId == PublicHabitat.Type.PublicType.METROPOLIS.id) {
				menu.findItem(MenuIds.metropolis).setChecked(true);
			}
		}

	}

	private void onKnowledgeChosen(Integer knowledgeChosen) {
		if (presenter != null) {
			presenter.selectKnowledge(knowledgeChosen);
		}
	}

	@Override
	public boolean onBackPressed() {
		if (presenter != null) {
			presenter.onClosed();
		}
		return super.onBackPressed();
	}

	/**
	 * The presenter shows the type's lists, then this: the menu checks the type (reloading here would show the lists,
	 * and so come here, again and again).
	 */
	@Override
	public void setHabitatType(int habitatType) {
		this.habitatTypeId = habitatType;
		if (getActivity() != null) {
			// Invalidating the menu makes it be prepared again, so the checked item follows the
			// new type.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void finishWithResult(int habitatType, int resourceId) {
		Intent data = new Intent();
		// A resourceId of -1 keeps the stored pair: finishWithResult(2, -1) returns habitatTypeId
		// and knowledgeId and ignores the 2. Any other id returns both parameters.
		data.putExtra("RESEARCHES_MA_SELECTED_HABITAT_TYPE_ID_", resourceId == -1 ? habitatTypeId : habitatType);
		data.putExtra("RESEARCHES_MA_SELECTED_KNOWLEDGE_ID_", resourceId == -1 ? knowledgeId : resourceId);
		finishWithResult(Activity.RESULT_OK, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			habitatFilter = new HabitatTypeFlags(
					args.getBoolean("KEY_HAS_CASTLE"),
					args.getBoolean("KEY_HAS_FORTRESS"),
					args.getBoolean("KEY_HAS_CITY"),
					args.getBoolean("KEY_HAS_METROPOLIS")
			);
			// The starting type comes from the allowed types. A type id stored in the arguments
			// overrides it, so the fallback applies only when that key is absent.
			initialHabitatTypeId = habitatFilter.getType().id;
			habitatTypeId = args.getInt("RESEARCHES_MA_SELECTED_HABITAT_TYPE_ID_", initialHabitatTypeId);
			knowledgeId = args.getInt("RESEARCHES_MA_SELECTED_KNOWLEDGE_ID_", -1);
		}
		return view;
	}

	@Override
	public void setHabitats(List selectedKnowledge, List allKnowledge, int knowledgeId) {
		// A value of -1 keeps the id taken from the arguments or from an earlier call.
		if (knowledgeId != -1) {
			this.knowledgeId = knowledgeId;
		}
		// Only the first section gets a preselected id and a callback. The second gets -1 and no
		// callback.
		contentHelper.setSections(
				SingleSelectionSection.create(StringIds.selectableResearches, selectedKnowledge, knowledgeId, item -> onKnowledgeChosen((Integer) item)),
				SingleSelectionSection.create(StringIds.otherResearches, allKnowledge, -1, null)
		);
	}

	@Override
	protected void onLoadData() {
		if (FragmentUtils.isSessionConnected(session)) {
			if (presenter != null) {
				// Passes the current type, the starting type taken from the filter, and the
				// current research id, any of which may be -1.
				presenter.loadResearchData(getContext(), session.session, GameSession2.getInstance().getGameState(), habitatTypeId, initialHabitatTypeId, knowledgeId);
			}
		}
	}

	@Override
	protected ResearchSelectionPresenter createPresenter() {
		return new ResearchSelectionPresenter2(getSchedulerProvider());
	}

	@Override
	protected ResearchSelectionView createView() {
		return this;
	}

	@Override
	public String getLogTag() {
		return "ResearchSelectionFragment";
	}

	@Override
	protected int getTitleResId() {
		return StringIds.researchSelectionTitle;
	}

	@Override
	protected MenuConfig createMenuAction() {
		// Connects menu taps to onMenuItemSelected and menu preparation to updateMenu.
		return new MenuConfig(
				MenuResources.researchSelection, this::onMenuItemSelected, this::updateMenu
		);
	}

}
