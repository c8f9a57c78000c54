/*
 * Lists troops for one habitat by troop type and lets the player recall them, send them back or
 * open their details. The arguments set by newInstance7 carry the troop type, the selected habitat
 * id and whether habitat changes should rewrite that id. reloadUnits reads these arguments and
 * asks the presenter to load. The presenter answers through showRecallData, which builds the list
 * of sections for the troop type. A modal picker is launched for a result, which only marks a
 * reload that onResume then performs. Event bus registration spans onResume to onPause.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.TransitVisitor;
import events.DataUpdatedEvent;
import events.RefreshEvent;
import app.net.parse.RxNetHandlerFactory;
import app.section.Section;
import app.welvera.WelveRaRules;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.unit.UnitDetailFragment;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Show units and gives the ability to withdraw.
 */
@SuppressWarnings("WeakerAccess")
public class UnitsRecallFragment extends BaseMvpFragment<RecallUnitsContract, RecallUnitsView> implements
		RecallUnitsView {

	/**
	 * Read from the arguments on each successful reload; it chooses which branch of showRecallData
	 * builds the sections.
	 */
	private TroopType troopType;
	/**
	 * Habitat for the selected id, passed to the presenter and used to build the recall modal's
	 * arguments.
	 */
	private PublicHabitat habitat;
	/**
	 * Reset to true at the start of each reload and cleared when a defending group becomes a
	 * send-back section; passed to the modal.
	 */
	private boolean attackAllowed = true;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView; while it is null,
	 * openRecallModal does nothing.
	 */
	private ActivityResultLauncher<Intent> resultLauncher = null;
	/**
	 * When true, the selected habitat id argument is replaced with the session's current habitat
	 * after a modal result or a refresh event.
	 */
	private boolean shouldHandleHabitatChange;
	/**
	 * Set by a modal result and consumed in onResume, so the reload runs once the fragment is
	 * active again.
	 */
	private boolean pendingReload;
	/**
	 * Tells the deferred reload whether to close when nothing is left; it defaults to true when
	 * the result omits the extra.
	 */
	private boolean shouldCloseFragment;

	public UnitsRecallFragment() {
	}

	/**
	 * @param shouldHandleHabitatChange Indicates if the fragment should change the selected habitat id within the arguments bundle upon habitat change (e.g. by selecting
	 *                                  another habitat in the {@link RecallUnitsByTypeFragment}). Setting this to <code>true</code> is necessary for {@link ConquestSection}s to
	 *                                  work, which get the support of the currently selected habitat.
	 */
	public static UnitsRecallFragment newInstance7(TroopType troopType, int selectedHabitatId, boolean shouldHandleHabitatChange) {
		UnitsRecallFragment f = new UnitsRecallFragment();

		// The capacity matches the three entries put below.
		Bundle b = new Bundle(3);
		b.putSerializable(KEY_TRANSIT_TYPE, troopType);
		b.putInt(UnitsRecallFragment.KEY_SELECTED_HABITAT_ID, selectedHabitatId);
		b.putBoolean(UnitsRecallFragment.KEY_SHOULD_HANDLE_HABITAT_CHANGE, shouldHandleHabitatChange);
		f.setArguments(b);

		return f;
	}

	@Override
	protected void onLoadData() {
		reloadUnits(false);
	}

	private void reloadUnits(boolean closeIfEmpty) {
		Bundle args = getArguments();
		attackAllowed = true;
		// Without a connected session, a presenter and arguments, nothing loads and every field
		// except attackAllowed keeps its previous value.
		if (FragmentUtils.isSessionConnected(session) && presenter != null && args != null) {
			troopType = (TroopType) args.getSerializable(KEY_TRANSIT_TYPE);
			shouldHandleHabitatChange = args.getBoolean(KEY_SHOULD_HANDLE_HABITAT_CHANGE);
			habitat = session.session.getDatabase().getPublicHabitat(args.getInt(KEY_SELECTED_HABITAT_ID));
			// closeIfEmpty is true only for the deferred reload after a modal result that asked
			// for it.
			presenter.init(session.session, com.dorrefen.bk.model.GameSession2.getInstance().getGameState(), habitat, troopType, com.dorrefen.bk.model.GameSession2.getInstance().getGameState().units,
					closeIfEmpty);
		}
	}

	private void presentUnits(String targetType, SparseIntArray counts) {
		if (presenter != null) {
			presenter.putTroops(targetType, counts);
		}
	}

	private void handleActivityResult(ActivityResult result) {
		// Cancelled results, or results without data, change nothing.
		if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
			if (FragmentUtils.isSessionConnected(session) && getArguments() != null && shouldHandleHabitatChange) {
				getArguments().putInt(KEY_SELECTED_HABITAT_ID, session.session.getHabitatList().getId2());
			}
			shouldCloseFragment = result.getData().getBooleanExtra(KEY_SHOULD_CLOSE_FRAGMENT_IF_NOTHING_TO_SHOW, true);
			// The reload is deferred to onResume, which runs after the modal returns.
			pendingReload = true;
		}
	}

	@NonNull
	@Override
	protected MenuConfig createMenuAction() {
		return new MenuConfig(MenuResources.recallMenu, this::onMenuItemSelected2);
	}

	private boolean onMenuItemSelected2(MenuItem item) {
		// The dismiss item toggles the sections instead of leaving the screen.
		if (item.getItemId() == MenuIds.dismissItem) {
			contentHelper.toggleSections();
			return true;
		}
		return false;
	}

	/**
	 * Target of the standard unit-change listener; it confirms the recall through the presenter.
	 */
	private void forwardUnitsChange(Integer habitatId, Integer targetHabitatId, SparseIntArray counts) {
		if (presenter != null) {
			presenter.confirmRecall(habitatId, targetHabitatId, counts);
		}
	}

	/**
	 * Used only by send-back sections, which request the recall instead of confirming it.
	 */
	private void forwardUnitChangeOne(Integer habitatId, Integer targetHabitatId, SparseIntArray counts) {
		if (presenter != null) {
			presenter.requestRecall(habitatId, targetHabitatId, counts);
		}
	}

	private void notifyRefresh() {
		if (presenter != null) {
			presenter.loadTransits();
		}
	}

	private void notifyDone() {
		if (presenter != null) {
			presenter.refresh();
		}
	}

	@Override
	public void closeView() {
		reloadOrDismiss();
	}

	private void showHabitatDetail(PublicHabitat clickedHabitat) {
		CastleMapArgsBuilder b = new CastleMapArgsBuilder(0);
		b.setHabitat(clickedHabitat);
		navigateTo(b.build());
	}

	@Override
	public RxNetHandlerFactory getRequestHolder() {
		return getMainController().getRequestHelper();
	}

	private void openRecallModal() {
		// Needs both a loaded habitat and a registered launcher; otherwise pressing the button
		// does nothing.
		if (habitat != null && resultLauncher != null) {
			Bundle args = RecallUnitsByTypeFragment.createArguments(troopType, habitat.getId2(), attackAllowed);
			resultLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(args).build(RecallUnitsByTypeFragment.class));
		}
	}

	@Override
	public void showRecallData(OwnedHabitat home, Map unitCounts, HabitatCollection ownHabitats, HabitatUnitList unitLists,
			Map idCounts) {
		// Stays empty when the data or the session is missing, which clears the list.
		List<Section> sections = new ArrayList<>();
		boolean enableSections = false;
		if (unitLists != null && FragmentUtils.isSessionConnected(session)) {
			PublicHabitat current = session.session.getHabitatList();
			// Falls back to 0 when there are no arguments.
			int selected = getArguments() != null ? getArguments().getInt(KEY_SELECTED_HABITAT_ID) : 0;
			// A null troop type leaves the list empty, and the sections are still disabled below.
			if (troopType != null) {
				switch (troopType) {
					case ATTACKING_TROOPS:
						enableSections = false;
						Player2 player = session.session.getPlayer();
						// A group counts as clashing only if a clash is available and its source
						// habitat clashes with the player's alliance.
						boolean inClash = WelveRaRules.isClashAvailable(player);

						// Each group gets a section, and enableSections stays false for this type.
						for (HabitatUnitGroup un : (Iterable<HabitatUnitGroup>) unitLists) {
							boolean clashing = inClash && WelveRaRules.isHabitatClashing(player.getAlliance2(), un.getSourceHabitat());
							UnitsAttackOverviewSection uas = UnitsAttackOverviewSection.create(home, un, inClash, clashing,
									this::notifyRefresh,
									habitat -> showHabitatDetail((PublicHabitat) habitat),
									unit -> showUnitInfo((Unit) unit));
							sections.add(uas);
						}
						break;
					case OUTBOUND_ATTACKING_TROOPS:
						enableSections = false;
						boolean hasRaidPoints;
						boolean hasAttackPoints;
						SparseIntArray dm = null;
						SparseArray<SparseIntArray> dm_attack = null;

						// Inside the outer session check this test is always true, so
						// hasRaidPoints ends up true and hasAttackPoints false.
						if (FragmentUtils.isSessionConnected(session)) {
							// The player data holds no per-habitat conquest amounts: the groups show, with no amount rows.
							dm = new SparseIntArray();
							dm_attack = null;
							hasRaidPoints = dm != null;
							hasAttackPoints = dm_attack != null;
						} else {
							hasRaidPoints = false;
							hasAttackPoints = false;
						}

						for (HabitatUnitGroup groupOfUnits : (Iterable<HabitatUnitGroup>) unitLists) {
							// unitCounts and idCounts are looked up by the group's key; a missing
							// key passes null into the section.
							RecallExternalAttackingSection section = RecallExternalAttackingSection.create(selected, groupOfUnits.getSourceHabitat(),
									groupOfUnits.getTargetHabitat(), groupOfUnits, (SparseIntArray) unitCounts
											.get(groupOfUnits.getKey()),
									(IdCountPair) idCounts.get(groupOfUnits.getKey()),
									clicked -> showHabitatDetail((PublicHabitat) clicked),
									createUnitsListener(),
									createUnitChangeListener(),
									createDoneCallback());

							// With hasRaidPoints true, every non-null section is added, and the
							// null ones returned for empty groups are skipped.
							if (section != null && (hasRaidPoints || hasAttackPoints)) {
								enableSections = true;
								sections.add(section);
								// Conquest rows follow their section only when habitat changes are
								// handled, since they depend on the currently selected habitat.
								if (shouldHandleHabitatChange) {
									if (!hasAttackPoints) {
										// With an empty dm, get returns 0 for every habitat, so
										// each conquest row shows 0 and 0.
										sections.add(new ConquestSection(dm.get(groupOfUnits.getSourceHabitat().getId2()), 0));
									} else {
										// Reads keys 6 and 8 of the per-habitat array; each falls
										// back to 0 when the array is missing.
										SparseIntArray tmp = dm_attack.get(groupOfUnits.getSourceHabitat().getId2());
										sections.add(new ConquestSection(tmp != null ? tmp.get(6) : 0,
												tmp != null ? tmp.get(8) : 0));

									}
								}
							}
						}
						break;
					case OUTBOUND_DEFENDING_TROOPS:
						enableSections = false;
						// Null sections returned for empty groups are dropped, and any non-null
						// section enables the sections.
						for (HabitatUnitGroup unitGroup : (Iterable<HabitatUnitGroup>) unitLists) {
							RecallExternalDefendingSection section = RecallExternalDefendingSection.create(selected, unitGroup.getSourceHabitat(),
									unitGroup.getTargetHabitat(), unitGroup, (SparseIntArray) unitCounts.get(unitGroup.getKey()),
									(IdCountPair) idCounts.get(unitGroup.getKey()),
									clicked -> showHabitatDetail((PublicHabitat) clicked),
									createUnitsListener(),
									createUnitChangeListener(),
									createDoneCallback());

							if (section != null) {
								enableSections = true;
								sections.add(section);
							}
						}
						break;
					case DEFENDING_TROOPS:
						enableSections = false;
						// The own-defenders section is added first, before any group is looked at.
						sections.add(OwnDefendingUnitsSection.create(home,
								habitat -> showHabitatDetail((PublicHabitat) habitat),
								unit -> showRecalledUnitInfo((Unit) unit)));

						for (HabitatUnitGroup u : (Iterable<HabitatUnitGroup>) unitLists) {
							// Groups stationed at the current habitat are recallable only when
							// that habitat is not the selected one. For example, with current 5,
							// selected 7 and target 5, the group gets a recall section.
							if (u.getTargetHabitat().getId2() == current.getId2() && current.getId2() != selected) {
								RecallDefendingUnitsSection section = RecallDefendingUnitsSection.create(selected, u.getSourceHabitat(), u.getTargetHabitat(), u,
										(SparseIntArray) unitCounts.get(u.getKey()),
										(IdCountPair) idCounts.get(u.getKey()),
										habitat -> showHabitatDetail((PublicHabitat) habitat),
										createUnitsListener(),
										createUnitChangeListener(),
										createDoneCallback());

								sections.add(section);
								enableSections = true;
							} else if (u.getUnitCount() > 0 && u.getSourceHabitat().getId2() != u.getTargetHabitat().getId2()) {
								attackAllowed = false;

								// Its change listener goes to requestRecall rather than
								// confirmRecall.
								SendUnitsBackSection uis = new SendUnitsBackSection(selected, u, (SparseIntArray) unitCounts.get(u.getKey()),
										(IdCountPair) idCounts.get(u.getKey()),
										habitat -> showHabitatDetail((PublicHabitat) habitat),
										createUnitsListener(),
										(habitatId, targetHabitatId, counts) -> forwardUnitChangeOne((Integer) habitatId,
												(Integer) targetHabitatId, (SparseIntArray) counts),
										createDoneCallback());

								sections.add(uis);
								enableSections = true;
							}
						}
						break;
				}
			}
			setSectionsEnabled(enableSections);
		}
		// Runs even when the session check fails, replacing the list with no sections.
		contentHelper.setSections(sections.toArray(new Section[0]));
	}

	private TransitVisitor createUnitChangeListener() {
		return (habitatId, targetHabitatId, counts) -> forwardUnitsChange((Integer) habitatId, (Integer) targetHabitatId,
				(SparseIntArray) counts);
	}

	@SuppressWarnings("unchecked")
	private FormattedText createUnitsListener() {
		// The unchecked cast adapts presentUnits to the raw FormattedText type that the sections
		// take.
		return (FormattedText<String, SparseIntArray>) this::presentUnits;
	}

	private Action createDoneCallback() {
		return this::notifyDone;
	}

	private void setSectionsEnabled(boolean enableSections) {
		// Uses the same index 2 that was passed to the FabContent in onSetupRecyclerView.
		contentHelper.setEnabledAt(2, enableSections);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// registerForActivityResult must be called before the fragment is started, and
		// onCreateView runs early enough for that.
		resultLauncher = createResultLauncher();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (resultLauncher != null) {
			// Pairs with the registration in onCreateView, so a recreated view gets a fresh
			// launcher.
			resultLauncher.unregister();
		}
	}

	private ActivityResultLauncher<Intent> createResultLauncher() {
		return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);
	}

	private void showRecalledUnitInfo(Unit clickedUnit) {
		navigateTo(UnitDetailFragment.newInstance2(clickedUnit.getId()));
	}

	private void showUnitInfo(Unit clickedUnit) {
		navigateTo(UnitDetailFragment.newInstance2(clickedUnit.getId()));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull DataUpdatedEvent ev) {
		reloadUnits(false);
	}

	@Override
	public String getLogTag() {
		return "UnitsRecallFragment";
	}

	@Override
	public int getNavigationIndex() {
		return 1;
	}

	@Override
	public int getTitleResId2() {
		return StringIds.unitsRecallTitle;
	}

	@Override
	protected void onSetupRecyclerView(@NonNull ViewGroup root, @NonNull LayoutInflater li) {
		contentHelper.addFab(new FabContent(2, this::openRecallModal, DrawableIds.recallFab, li, root));
	}

	@Override
	protected RecallUnitsContract createPresenter() {
		return new UnitsRecallPresenter(getSchedulerProvider());
	}

	@Override
	protected RecallUnitsView createView() {
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard avoids a second register, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Runs the reload deferred by handleActivityResult with its close flag, then clears the
		// flag so the reload runs only once.
		if (pendingReload) {
			pendingReload = false;
			reloadUnits(shouldCloseFragment);
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull RefreshEvent ev) {
		if (FragmentUtils.isSessionConnected(session) && getArguments() != null && shouldHandleHabitatChange) {
			// Same rewrite as in handleActivityResult, using the session's current habitat id.
			getArguments().putInt(KEY_SELECTED_HABITAT_ID, session.session.getHabitatList().getId2());
		}
		reloadUnits(false);
		// Removing the sticky event stops it from being delivered again on the next resume.
		EventBus.getDefault().removeStickyEvent(ev);
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, DataUpdatedEvent posts are missed, whereas a sticky RefreshEvent waits for
		// the next register.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private static final String KEY_TRANSIT_TYPE = "KEY_TRANSIT_TYPE";
	/**
	 * Argument key for the selected habitat id; its value is rewritten in place when habitat
	 * changes are handled.
	 */
	public static final String KEY_SELECTED_HABITAT_ID = "KEY_SELECTED_HABITAT_ID";
	public static final String KEY_SHOULD_HANDLE_HABITAT_CHANGE = "KEY_SHOULD_HANDLE_HABITAT_CHANGE";
	/**
	 * Result extra read from the modal's returned intent in handleActivityResult.
	 */
	public static final String KEY_SHOULD_CLOSE_FRAGMENT_IF_NOTHING_TO_SHOW = "KEY_SHOULD_CLOSE_FRAGMENT_IF_NOTHING_TO_SHOW";
}
