/*
 * Holds the trade state: selected habitat ids, the chosen date, the end of an active trade and
 * whether one is active. reloadAll loads the stored settings, applySettings replaces the selection
 * and dates, and updateView pushes everything to the view. The mass action runs a fixed chain:
 * dialog, submit the trades, send the activation request with the price, send a game request, then
 * reread the dates. Every server call needs a non-null listener and is silently skipped otherwise;
 * dirty marks a date change not yet submitted, which a back press then submits.
 */
package app.zenbelor;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerSilverTradingSettings;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import massaction2.BaseMassActionPresenter;

import app.errors.SchedulerProvider;

public class MerchantPresenter extends BaseMassActionPresenter implements MerchantView {

    private final TradingApi api;
    /**
     * True while the server reports an activated-until date; passed to the dialogs as the
     * reschedule flag.
     */
    private boolean cooldownActive = false;
    /**
     * Date sent with the trades; comes from the server's next trade time or from the date dialog.
     */
    private BkDeviceDate selectedDate;
    /**
     * Null when no trade is active, which drops the active-until row from the summary.
     */
    private BkDeviceDate tradingEndDate;

    public MerchantPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
        api = new TradingApiImpl();
    }

    private void applySettings(BkServerSilverTradingSettings settings){
        // Clearing first makes the server's habitat list replace the selection instead of adding
        // to it.
        selectedHabitatIds.clear();
        selectedHabitatIds.addAll(ArrayUtils.toSet(settings.getHabitatArray()));
        updateDates(settings);
    }

    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        // No habitat is filtered out.
        return true;
    }

    @Override
    protected void addUnitRows(OwnedHabitat habitat) {
    }

    private void setSelectedDate(BkDeviceDate date){
        this.selectedDate = date;
        // Marks the new date as unsubmitted, so the next back press sends it.
        dirty.set(true);
        refresh();
    }

    private void updateDates(BkServerSilverTradingSettings settings) {
        // The cooldown flag updates even without a view; the dates and refresh only happen while
        // one is attached.
        cooldownActive = settings.getActivatedUntil() != null;
        if (view != null) {
            // Shifts server time by the session's offset: a next trade time of 1000000 ms with
            // offset 5000 gives 1005000 ms.
            selectedDate = BkDeviceDate.fromMillis(settings.getNextTradeTime().getTime() + GameSession2.getInstance().getServerTimeOffset());
            tradingEndDate = settings.getActivatedUntil();
            refresh();
        }
    }

    @Override
    public void onMassActionClicked(){
        if (view != null) {
            // Without default values the price falls back to 140.
            int price = defaultValues != null ? defaultValues.massAutomaticConquestPointTradingPrice : 140;
            // The price is captured now, so the confirmed trade uses the same price the dialog
            // showed.
            Action onAction = () -> onMassActionConfirmed(price);
            // The premium popup is used only when defaults exist and enable it; otherwise the
            // plain confirm dialog.
            if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
                ((MerchantPresenterView) view).showPremiumConfirmDialog(price, cooldownActive, onAction);
            } else {
                ((MerchantPresenterView) view).showConfirmDialog(price, cooldownActive, onAction);
            }
        }
    }

    private void onMassActionConfirmed(int price) {
        SoundManager.playClickSound();
        // Submitting comes first; the activation request is only sent from the submit response
        // callback.
        executeTrade(response -> reloadSettingsFor(price, (BkServerSilverTradingSettings) response));
    }

    private void reloadSettingsFor(int price, BkServerSilverTradingSettings settings){
        // The activation request carries the price, and its response goes on to confirmTrade.
        loadSettings(price, response -> confirmTrade((BkServerSilverTradingSettings) response));
    }

    private void notifyTradeComplete(BkServerSilverTradingSettings settings){
        ((MerchantPresenterView) view).onSettingsChanged();
    }

    public void loadSettings(int price, ResultCallback callback) {
        if (listener != null) {
            // Sends the activation request built from the price.
            api.loadSettingsForHabitat(price, listener, callback);
        }
    }

    private void refreshDates(BkServerSilverTradingSettings settings) {
        updateDates(settings);
    }

    public void confirmTrade(BkServerSilverTradingSettings settings) {
        if (listener != null) {
            // After the game request returns, the dates are reread from the activation response
            // settings.
            GameSession.sendRequestWithoutData(game, listener, () -> refreshDates(settings));
        }
    }

    public void executeTrade(ResultCallback callback){
        if (listener != null){
            // Cleared before sending, so later back presses pass through even while the request is
            // pending.
            dirty.set(false);
            // The id set becomes an int array, and selectedDate is handed over as a plain Date.
            api.submitTrades(ArrayUtils.toIntArray(selectedHabitatIds), selectedDate, listener, callback);
        }
    }

    @Override
    public boolean onBackPressed() {
        // With an unsent date change, back is consumed and the screen closes once the submit
        // response arrives.
        if (view != null && dirty.get()) {
            executeTrade(response -> notifyTradeComplete((BkServerSilverTradingSettings) response));
            return true;
        }
        return false;
    }

    @Override
    public void openTradeDateDialog() {
        if (view != null) {
            ((MerchantPresenterView) view).showDateDialog(selectedDate, response -> setSelectedDate((BkDeviceDate)response));
        }
    }

    @Override
    protected void reloadAll() {
        if (listener != null) {
            // Loads the stored settings and applies them to selection and dates.
            api.loadDefaultSettings(listener, response -> applySettings((BkServerSilverTradingSettings) response));
        }
    }

    @Override
    protected void updateView() {
        // The superclass update runs first, then the sections get a copy of the habitats and the
        // current state.
        super.updateView();
        if (view != null) {
            ((MerchantPresenterView) view).showTradeSections(copyAvailableHabitats(), selectedHabitatIds, resourceRows,
                    selectedDate, tradingEndDate, flaggedIds);
            updateTabState();
        }
    }
}
