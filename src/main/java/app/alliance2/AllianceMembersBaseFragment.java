/*
 * Shared base for the alliance member list screens. It reads the alliance id from the fragment
 * arguments when the view is created, adds a FAB only when the subclass reports its own alliance,
 * and routes player taps and sort choices. Subclasses supply the presenter and view through the
 * generic types and decide what the FAB opens and who counts as own alliance. A chosen sort menu
 * item reaches the presenter through onSelected.
 */
package app.alliance2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import app.section.SelectionCallback;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;

import mvp.MvpView;

public abstract class AllianceMembersBaseFragment<P extends AllianceMembersPresenterContract, V extends MvpView>
        extends BaseMvpFragment<P, V> implements MvpView, SelectionCallback {

    /**
     * Stays -1 until onCreateView has read the arguments, and also stays -1 when the fragment has
     * no arguments at all.
     */
    protected int allianceId = -1;

    @Override protected void onSetupRecyclerView(ViewGroup container, LayoutInflater inflater) {
        if (isOwnAlliance()) {
            // The FAB is registered under id 2, the id the subclasses later pass to setTinted to
            // mark it.
            contentHelper.addFab(new FabContent(2, this::openMembersList, DrawableIds.fab_icon,
                                           inflater, container));
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // When a Bundle exists but lacks the key, Bundle.getInt returns 0, not -1.
        allianceId = arguments != null ? arguments.getInt("alliance_id") : -1;
        return v;
    }

    public abstract void openMembersList();

    protected abstract boolean isOwnAlliance();

    protected void showPlayer(Player player) {
        attachChild(PlayerProfileFragment.newInstance(player.getId()));
    }

    @Override public void onSelected(int id) {
        if (this.presenter != null) {
            // Ignored while no presenter exists; otherwise the menu item id is turned into a
            // sorting mode before the presenter re-sorts.
            this.presenter.setSorting(Players.Sorting.fromMenuResource(id));
        }
    }

    /**
     * Opens the member sort choices (the sort menu of the list header) under the toolbar's sort
     * item; the chosen item id goes to onSelected.
     */
    protected void showSortOptions() {
        // Returns without a menu when the fragment is detached or the activity has no sort item to
        // anchor the popup to.
        View anchor = getActivity() != null ? getActivity().findViewById(MenuIds.action_sort) : null;
        if (anchor == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.inflate(MenuResources.menu_sorting);
        popup.setOnMenuItemClickListener(item -> {
            onSelected(item.getItemId());
            return true;
        });
        popup.show();
    }

    public int getAllianceId() {
        return this.allianceId;
    }

    @Override public int getTabType() {
        return 3;
    }
}
