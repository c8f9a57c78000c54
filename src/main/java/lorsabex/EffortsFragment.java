/*
 * Shows alliance clashes as grouped list sections and forwards user actions to an
 * EffortsPresenterImpl. onLoadData binds the presenter to the connected session, game state,
 * defaults and preferences, and it runs again on every DataUpdatedEvent. The presenter answers
 * through clearItems, addLoading, showClashes, showItems and highlightGroup, which fill the shared
 * items list and hand it to contentHelper. Menu items change the sort order or grouping, or open
 * the filter screen, whose OK result makes the presenter reread its filters. Tapping a clash opens
 * a view of its habitat.
 */
package lorsabex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import org.greenrobot.eventbus.Subscribe;

import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceClashes;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.efforts.filter.LorsaBexFilterSettingsFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import events.DataUpdatedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log.Logger;

import org.greenrobot.eventbus.ThreadMode;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.section.Section;

import app.sections3.MultiLineSubtitleSection;

import app.welvera.WelveRaFragment;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

public class EffortsFragment
        extends BaseMvpFragment<EffortsPresenter, EffortsView>
        implements
        EffortsView {

    /**
     * Sections gathered between clearItems and showItems. showClashes and addLoading only append,
     * so each render relies on the presenter clearing the list first.
     */
    private final List items = new ArrayList<>();
    /**
     * Stored by prepareMenu. highlightGroup does nothing while it is still null.
     */
    private Menu menu;

    /**
     * Created in onCreateView and unregistered in onDestroyView, so it is null before the first
     * view exists.
     */
    private ActivityResultLauncher resultLauncher = null;


    /**
     * Only an OK result counts: the presenter rereads its filter preferences and rebuilds the list
     * before the snackbar shows. A cancelled screen changes nothing.
     */
    private void onImportResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {

            if (presenter != null) {
                presenter.onFilterChanged();
                showSnackbarText(getString(StringIds.filterApplied));
            }

        }

    }

    @Override
    public int getLayoutId() {
        return StringIds.lorsaBexInfo;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.lorsaBex, this::onMenuItemSelected, context -> prepareMenu(context));
    }

    /**
     * Every recognised id returns true, including the filter item when no launcher exists. Unknown
     * ids return false, and a null presenter leaves every item unhandled.
     */
    public boolean onMenuItemSelected(@NonNull MenuItem item) {

        if (presenter != null) {

            final int id = item.getItemId();

            if (id == MenuIds.sortOrder) {
                presenter.toggleSortOrder();
            } else if (id == MenuIds.groupByDate) {
                presenter.setSortGroup(AllianceClashes.Group.DATE);
            } else if (id == MenuIds.groupByBattleRounds) {
                presenter.setSortGroup(AllianceClashes.Group.BATTLE_ROUNDS);
            } else if (id == MenuIds.groupByRegions) {
                presenter.setSortGroup(AllianceClashes.Group.REGIONS);
            } else if (id == MenuIds.groupByPlayer) {
                presenter.setSortGroup(AllianceClashes.Group.PLAYER);
            } else if (id == MenuIds.groupAlphabetical) {
                presenter.setSortGroup(AllianceClashes.Group.ALPHABETICAL);
            } else if (id == MenuIds.listAction) {
                contentHelper.toggleSections();
            } else if (id == MenuIds.openFilter) {
                if (resultLauncher != null) {
                    resultLauncher.launch(ModalActivity.IntentBuilder.from(this).build(LorsaBexFilterSettingsFragment.class));
                    return true;
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private void prepareMenu(@NonNull Menu menu) {
        // The regions grouping is hidden when the server defaults turn the region feature off. The
        // presenter likewise passes region data only when featureRegion is set.
        final boolean hasRegions = com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues().featureRegion;
        menu.findItem(MenuIds.groupByRegions).setVisible(hasRegions);
        this.menu = menu;
    }

    private static Boolean matchesHabitat(int habitatId, Bundle b) {

        final int bh = b.getInt("habitatId", -1);

        return bh != -1 && bh == habitatId;
    }

    /**
     * Only battle type 0 opens anything. With the WelveRa feature on it shows WelveRaFragment for
     * the habitat's id; otherwise it opens a castle map screen built for that habitat. Other types
     * are only logged as errors.
     */
    private void onClashSelected(@NonNull AllianceClash clash) {
        if (clash.getBattleType() == 0) {
            if (com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues().featureWelveRa) {
                int habitatId = clash.getHabitat().getId2();
                showFragment(WelveRaFragment.newInstance(habitatId, null));
            } else {
                openHabitatFilter(clash.getHabitat());
            }
        } else {
            Logger.withTag("LorsaBexFragment").logError(
                    EffortsFragment.class.getName(),
                    "Unexpected clash Type",
                    new IllegalStateException("Unexpected clash Type"));
        }
    }

    private void openHabitatFilter(@NonNull PublicHabitat habitat) {
        CastleMapArgsBuilder castleMapArgsBuilder = new CastleMapArgsBuilder(0);
        castleMapArgsBuilder.setHabitat(habitat);
        openScreen(castleMapArgsBuilder.build());
    }

    /**
     * Appends one ClashSection per map key, in the map's iteration order, and does nothing while
     * the session is disconnected. A null list becomes an empty one, so its section still appears
     * with its title.
     */
    @Override
    public void showClashes(@NonNull Map clashes) {

        if (FragmentUtils.isSessionConnected(session)) {

            for (AllianceClashes.Section section : (Set<AllianceClashes.Section>) clashes.keySet()) {
                List clashes1 = (List) clashes.get(section);
                String title = section.title(getContext());
                if (clashes1 == null) {
                    clashes1 = Collections.emptyList();
                }
                items.add(new ClashSection(title, clashes1, (Object clash) -> onClashSelected((AllianceClash) clash)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before super builds the view, while the fragment is not yet started, as
        // registerForActivityResult requires. onDestroyView unregisters it, so each new view gets
        // a fresh launcher.
        resultLauncher = registerResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearItems();
        if (resultLauncher != null) {
            resultLauncher.unregister();
        }
    }

    @Override
    public int getTitleResId() {
        return StringIds.lorsaBexTitle;
    }

    @Override
    protected EffortsPresenter createPresenter() {
        return new EffortsPresenterImpl();
    }

    @Override
    protected void onLoadData() {
        // bind re-reads clashes, sort preferences and filters and then redraws, so calling it
        // again is how the screen refreshes.
        if (FragmentUtils.isSessionConnected(session)) {

            if (presenter != null) {
                presenter.bind(session.session, com.dorrefen.bk.model.GameSession2.getInstance().getGameState(), com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues(), session.getDefaultPreferences());
            }
        }
    }

    @Override
    protected EffortsView createView() {
        return this;
    }

    @Override
    public void showItems() {
        // Every element must be a Section, or toArray into a Section array throws
        // ArrayStoreException.
        contentHelper.setSections((Section[]) items.toArray(new Section[0]));
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public void addLoading() {
        // With filters active, the presenter adds this before the filtered clashes, so it sits
        // first in the list.
        items.add(new MultiLineSubtitleSection(StringIds.loading));
    }

    @Override
    public String getLogTag() {
        return "LorsaBexFragment";
    }

    @Override
    public int getTabType() {
        return 3;
    }

    /**
     * Checks the menu item for the current grouping. Nothing happens before prepareMenu has stored
     * the menu, or for a grouping outside the five listed.
     */
    @Override
    public void highlightGroup(AllianceClashes.Grouping sortGroup) {
        MenuItem item = null;

        if (menu != null) {
            if (sortGroup == AllianceClashes.Group.DATE) {
                item = menu.findItem(MenuIds.groupByDate);
            } else if (sortGroup == AllianceClashes.Group.BATTLE_ROUNDS) {
                item = menu.findItem(MenuIds.groupByBattleRounds);
            } else if (sortGroup == AllianceClashes.Group.REGIONS) {
                item = menu.findItem(MenuIds.groupByRegions);
            } else if (sortGroup == AllianceClashes.Group.PLAYER) {
                item = menu.findItem(MenuIds.groupByPlayer);
            } else if (sortGroup == AllianceClashes.Group.ALPHABETICAL) {
                item = menu.findItem(MenuIds.groupAlphabetical);
            }

            if (item != null) {
                item.setChecked(true);
            }
        }
    }

    public static EffortsFragment newInstance() {
        return new EffortsFragment();
    }

    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new StartActivityForResult(), result -> onImportResult(result));
    }


    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * Each DataUpdatedEvent, delivered on the main thread, rebinds the presenter, which reloads
     * clashes from the database and redraws. subscribesToEvents returning true enables this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {
        onLoadData();
    }

}
