/*
 * Shows the buff mass action: a summary section for the chosen buff and a habitat list whose
 * selection callbacks are forwarded to the presenter. onLoadData initializes the presenter once
 * the session is connected. The presenter then calls setSections, and after the floating button is
 * pressed it calls one of the two confirm dialogs with the total gold cost and the action to
 * submit. Both dialogs need a connected session and the action handler created in onCreateView.
 */
package buff;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback2.Action;

import app.section.Section;
import app.cyvotix.ActionHandlerImpl;
import app.cyvotix.TroopActionListener;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Buff;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

import ui.goldpopup.GoldPopUp;

import dialog.DialogArgs;

public class BuffMassActionFragment extends MassActionFragment<BuffMassActionPresenter, BuffMassActionView> implements BuffMassActionView {

	/**
	 * Set to null in onDestroyView, after which the dialog methods do nothing.
	 */
	private TroopActionListener actionHandler;

	/**
	 * Confirmation button was clicked on the content view.
	 */
	private void onConfirmClicked() {
		// These forwarders each check the presenter, so events that arrive without one are
		// ignored.
		if (presenter != null) {
			presenter.confirmMassAction();
		}
	}

	/**
	 * All habitats with specified public type are selected/deselected if true/false is passed.
	 *
	 * @param type     Public type.
	 * @param selected Selection boolean.
	 */
	private void selectPublicType(final PublicHabitat.Type.PublicType type, final Boolean selected) {
		if (presenter != null) {
			presenter.selectPublicType(type, selected);
		}
	}

	/**
	 * Specific habitat turns selection on/off according to {@link Boolean Boolean} selection parameter.
	 *
	 * @param h        Habitat.
	 * @param selected Determines if habitat should be selected or deselected.
	 */
	private void selectHabitat(final OwnedHabitat h, final Boolean selected) {
		if (presenter != null) {
			presenter.onHabitatSelected(h, selected);
		}
	}

	@Override
	public void setSections(List<OwnedHabitat> mergedHabitatList, Buff selectedBuff,
							Set<Integer> selectedHabitatsIds, SparseArray resourceRows, Set<PublicHabitat.Type.PublicType> targetFlaggedHabitats) {
		// Sections go in display order, summary first and then the habitat list; the lambdas cast
		// the untyped callback arguments back to a public type or a habitat and a Boolean.
		List<Section> sections = new LinkedList<>();

		// add first section - summary
        Section summarySection = new BuffSummarySection(mergedHabitatList, selectedBuff,
                selectedHabitatsIds, targetFlaggedHabitats,
                (type, selection) -> selectPublicType((PublicHabitat.Type.PublicType) type, (Boolean) selection), null);
		sections.add(summarySection);

		// add second section - list of habitats
		Section habitatsSection = BuffHabitatsSection.create(mergedHabitatList, selectedHabitatsIds, resourceRows,
                (h, selection) -> selectHabitat((OwnedHabitat) h, (Boolean) selection));
		sections.add(habitatsSection);

		contentHelper.setSections(sections.toArray(new Section[]{}));
	}

	@Override
	protected int getTitleResId() {
		return StringIds.buff_mass_action_title;
	}

	@Override
	protected void onLoadData() {
		// The request holder is handed to the presenter before initialize, together with the
		// session, its token and whether global silver is on.
		if (FragmentUtils.isSessionConnected(session) && presenter != null) {
			presenter.setListener(getRequestHolder());
			presenter.initialize(session.session, GameSession2.getInstance(), session.session.getToken(),
					GameSession2.getInstance().hasGlobalSilver());
		}
	}

	@Override
	protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
		// The floating button calls onConfirmClicked, which makes the presenter compute the totals
		// and show a confirm dialog.
		contentHelper.addFab(new FabContent(2, () -> onConfirmClicked(), getFabIconId(), inflater, container));
	}

	@Override
	public void showConfirmDialog(final int discountedCosts, Action listener) {
		// listener goes to actionHandler together with the cost, and the message shows the cost
		// and the player's current gold.
		if (FragmentUtils.isSessionConnected(session)) {
			if (actionHandler != null) {
				DialogArgs title = new DialogArgs(StringIds.buff_mass_action_title);
				DialogArgs message = new DialogArgs(StringIds.buff_confirm_message, discountedCosts, session.session.getPlayer()
						.getGold());
				actionHandler.onSecondAction(title, message, discountedCosts, listener);
			}
		}
	}

	@Override
	public void showPremiumConfirmDialog(final int discountedCosts, Action listener) {
		if (FragmentUtils.isSessionConnected(session)) {
			if (actionHandler != null) {

				// Gold is read once and used both for the message and for the button's last
				// argument, which is true only when playerGold >= discountedCosts. For example, 50
				// gold against a cost of 80 passes false.
				int playerGold = session.session.getPlayer().getGold();

				DialogArgs title = new DialogArgs(StringIds.buff_mass_action_title);
				DialogArgs message = new DialogArgs(StringIds.buff_confirm_message, discountedCosts, playerGold);
				GoldPopUp.ActionButton acceptBtn = new GoldPopUp.ActionButton(
						DrawableIds.buff_icon, StringIds.activate_button, discountedCosts, playerGold
						>= discountedCosts);
				actionHandler.onTypedAction(title, message, playerGold, acceptBtn, listener);
			}
		}
	}

    @Override protected BuffMassActionPresenter createPresenter() {
        return new BuffMassActionPresenterImpl(getSchedulerProvider());
    }

    @Override protected BuffMassActionView createView() {
        return this;
    }

    protected int getFabIconId() {
        return DrawableIds.fab_icon;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new handler is made and attached to this fragment for each created view, which matches
        // its release in onDestroyView.
        actionHandler = new ActionHandlerImpl();
        actionHandler.attachObserver(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // The null check lets onDestroyView run without a prior onCreateView; clearing the field
        // makes the dialogs skip it afterwards.
        if (actionHandler != null) {
            actionHandler.onDestroyView();
            actionHandler = null;
        }
    }

    @Override public String getLogTag() {
        return "BuffMassActionFragment";
    }
}
