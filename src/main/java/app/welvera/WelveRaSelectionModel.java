/*
 * Presents the transit settings: the set of diplomacy levels allowed to pass and a unit amount
 * offset, which it loads from the player and saves through `WelveRaApi`. `initialize` must run
 * before selection or saving, because it creates the selected-id set, and `onResult` must supply
 * the network context before `saveSettings`. Each change marks the model dirty; adding or removing
 * an id also refreshes the attached view.
 */
package app.welvera;

import mvp.MvpView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;

import java.util.HashSet;
import java.util.Set;

import app.net.parse.RxNetHandlerFactory;

public class WelveRaSelectionModel implements WelveRaTransitPresenter {

    private final WelveRaApi api;
    /**
     * Candidate levels offered to alliance members; `getAllowedLevels` narrows them to {0} outside
     * an alliance.
     */
    protected final int[] levels = {4, 3, 2, 1, 0, -1};

    private WelveRaTransitView view;
    private Set selectedIds;
    private int amount;
    private int minAmount;
    private Player player;
    private boolean dirty;
    private RxNetHandlerFactory apiContext;

    public WelveRaSelectionModel() {
        api = new WelveRaNetworkApi();
    }

    private void notifyView() {
        if (view != null) {
            view.showSettings(getAllowedLevels(), minAmount, amount);
        }
    }

    private Set loadSelectedIds() {
        // A null player or null filter array both yield an empty set.
        final int[] array = player == null
                ? new int[0]
                : ((Player2) player).getWelveRaDiplomacyFilterArray();


        final HashSet result;
        if (array != null) {
            result = new HashSet<>(array.length);

            for (int i : array) {
                result.add(i);
            }
        } else {
            result = new HashSet<>();
        }

        return result;
    }

    public void addId(Integer id) {
        this.selectedIds.add(id);

        dirty = true;
        notifyView();
    }

    @Override
    public void setAmount(int amount) {
        dirty = true;
        // Stores the offset above the minimum, not the raw value; with minAmount 10,
        // `setAmount(25)` stores 15. The view is not refreshed here.
        this.amount = amount - minAmount;
    }

    public void removeId(Integer id) {
        this.selectedIds.remove(id);
        dirty = true;
        notifyView();
    }

    @Override
    public void initialize(Player player, int habitatId) {
        this.player = player;
        this.selectedIds = loadSelectedIds();
        this.amount = ((Player2) player).getWelveRaRequiredUnitAmountOffset();
        // Looks up the minimum for this habitat id in the server default values.
        this.minAmount = GameSession2.getInstance().getDefaultValues().battleSystemValues.minAmountForTurnBasedBattleDictionary
                .get(habitatId);
        notifyView();
    }

    @Override
    public void saveSettings() {
        int[] levels = new int[selectedIds.size()];

        int i = 0;
        // Order follows the hash set's iteration, so the sent array is not sorted.
        for (Object id : selectedIds) {
            levels[i] = (Integer) id;
            i++;
        }

        // Dirty is cleared before the request is sent, not when it succeeds.
        dirty = false;
        // The bound method reference is taken from `view` immediately, so a view must be attached
        // at this point.
        api.saveSupportSettings(apiContext, levels, amount, view::onSettingsSaved);
    }

    public void setView(WelveRaTransitView view) {
        this.view = view;
    }

    @Override
    public void onResult(RxNetHandlerFactory apiContext) {
        this.apiContext = apiContext;
    }

    @Override
    public void select(Object id) {
        addId((Integer) id);
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((WelveRaTransitView) view);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public int[] getAllowedLevels() {
        return player == null || !player.isInAlliance()
                ? new int[]{0} : levels;
    }

    @Override
    public void deselect(Object id) {
        removeId((Integer) id);
    }

    @Override
    public Set getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }
}
