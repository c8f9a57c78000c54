package app.unit;

import io.reactivex.disposables.CompositeDisposable;
import android.util.Pair;

import app.callback2.ResultCallback;
import app.city.TrainUnitAction;
import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.net.parse.RxNetHandlerFactory;
import app.support.StringIds;
import mvp.MvpView;

import rxutil.DisposableUtils;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.ModifierCalculationUtils;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.game.castle.CastlePremiumActions;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;

import dialog.DialogArgs;

import events.SoundEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.log.Logger;

/**
 * Drives the recruiting screen. It loads building modifiers, works out the normal and emerald
 * recruit limits, and sends the recruit request. Every view call is guarded because onDestroyView
 * clears the view.
 */
class UnitRecruitingPresenter implements UnitRecruitingContract {
    private final SchedulerProvider scheduler;
    private CompositeDisposable subscription;
    private UnitRecruitingView view;
    private RxNetHandlerFactory sectionHolder;
    private DefaultValues defaultValues;
    private Player2 player;
    private OwnedHabitat habitat;
    private Unit unit;
    private GameModel gameState;
    private Session mainModel;
    private CastlePremiumActions recruitModel;

    private final RecruitAction recruiter = new UnitRequestSender();

    private int maxCount;
    private int recruitCount;
    private int[] recruitCounts = new int[0];
    private List costs = null;
    private boolean autoRecruit = false;

    UnitRecruitingPresenter(SchedulerProvider scheduler) {
        this.scheduler = scheduler;
    }

    private void onError(Throwable t) {
        final UnitRecruitingView view = this.view;
        if (view != null) {
            view.showError(t);
        } else {
            Logger.tag("UnitRecruitingPresenter").e(t);
        }
    }

    /**
     * Drops any earlier load before starting a new one, so a stale result cannot overwrite a newer
     * one.
     */
    private void loadModifiers() {
        DisposableUtils.clear(subscription);

        subscription.add(ModifierCalculationUtils.playerBuildingModifiers(scheduler, mainModel instanceof GameSession ? (GameSession) mainModel : null, gameState, habitat)
                .n(scheduler.getFirstWidget())
                .p(this::applyResult, this::onError));
    }

    /**
     * Stores the buildings and extra hero unit ids first, because updateRecruitInfo reads both
     * fields.
     */
    private void applyResult(ModifierCalculationUtils.PlayerBuildingsModifiersData data) {
        costs = data.getPlayerBuildings();
        recruitCounts = data.getExtraHeroUnitIds();

        updateRecruitInfo(data.getBuildingsModifierList());
    }

    private void onRecruited(Boolean recruited) {
        if (recruited) {
            SoundManager.playBuyGold();
        }

        if (view != null) {
            view.hideProgress();
        }
    }

    /**
     * Does nothing until view, habitat and unit are all set. maxCount, the emerald recruit amount,
     * must be stored before updateSelection runs, because that call copies it into recruitCount
     * when auto-recruit is on.
     */
    private void updateRecruitInfo(ModifierList modifierList) {
        if (view == null || habitat == null || unit == null) {
            return;
        }

        final boolean hasEmerald = defaultValues != null && defaultValues.featureEmerald;
        maxCount = habitat.getGemstoneYield(unit, recruitCounts, costs);
        final boolean canRecruitForEmerald = maxCount > 0 && hasEmerald;

        final int maxTrainableUnits = habitat.getMaxTrainableUnits(unit, modifierList, recruitCounts);

        // The emerald menu opens only when emerald recruiting is possible and either auto-recruit
        // is on or normal recruiting allows no units.
        final boolean showEmeraldMenu = hasEmerald && canRecruitForEmerald && (autoRecruit || maxTrainableUnits <= 0);
        final UnitRecruitingView view = this.view;

        // hide progress and optimistically show view
        view.hideLoading();

        // basic parameters
        view.showCosts(habitat, unit, modifierList);

        // emerald stuff
        if (hasEmerald) {
            final DialogArgs statusText = createStatusText(canRecruitForEmerald);
            view.setStatusText(statusText, showEmeraldMenu, canRecruitForEmerald && maxTrainableUnits > 0);
        }

        // additional info
        view.showUpkeep(habitat, unit, modifierList, costs);

        // Details appear when either normal or emerald recruiting allows at least one unit.
        if (maxTrainableUnits > 0 || canRecruitForEmerald) {
            view.showRecruitDetails(habitat, unit, modifierList, recruitCounts, costs);
        }

        view.showLoading();

        // tell castle view to update its state
        updateSelection(showEmeraldMenu);

        final boolean canRecruit = maxTrainableUnits > 0 || canRecruitForEmerald;
        view.setCanRecruit(canRecruit);
    }

    /**
     * Picks the status line. "Available" includes the level and storage that getLevelAndStorage
     * returns for 11. "Unavailable" is used when that level is above 0, and "locked" is used
     * otherwise.
     */
    private DialogArgs createStatusText(boolean canRecruit) {
        Pair<Integer, Integer> current = PlayerBuildingUtils.getLevelAndStorage(costs, 11);
        int level = current.first;
        int storage = current.second;

        if (canRecruit) {
            return new DialogArgs(StringIds.emerald_recruiting_available, level, storage);
        }

        if (level > 0) {
            return new DialogArgs(StringIds.emerald_recruiting_unavailable);
        }

        return new DialogArgs(StringIds.emerald_recruiting_locked);
    }

    @Override
    public void showRecruitDialog() {
        // The recruit model exists only if a player and a view were present when init called
        // createRecruitModel.
        if (recruitModel == null || view == null || habitat == null || unit == null) {
            return;
        }

        postUnitEvent();
        final UnitRecruitingView errorView = view;
        recruitModel.startUpgrade(new TrainUnitAction(this::onRecruitRequested,
                view.getCastleListener(),
                habitat,
                unit,
                recruitCount,
                recruited -> onRecruited((Boolean) recruited),
                error -> errorView.showError((Throwable) error)));
    }

    /**
     * Only the confirmed amount is passed on to startRecruiting.
     */
    private void onRecruitRequested(int countOrId, String timeOrDialog, ResultCallback onDone, ResultCallback onError) {
        startRecruiting(countOrId);
    }

    private void startRecruiting(int amount) {
        if (view == null || sectionHolder == null || habitat == null || unit == null) {
            return;
        }

        // recruitCount goes into RecruitAction's maxCount slot and amount goes into its count
        // slot.
        final UnitRecruitingView currentView = view;
        recruiter.recruit(sectionHolder, habitat, unit, recruitCount, amount, autoRecruit,
                () -> onRecruitDone(amount),
                error -> currentView.showError((Throwable) error));
    }

    /**
     * The purchase sound plays only when a positive amount was recruited.
     */
    private void onRecruitDone(int amount) {
        if (amount > 0) {
            SoundManager.playBuyGold();
        }

        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void updateSelection(boolean autoRecruit) {
        this.autoRecruit = autoRecruit;
        recruitCount = autoRecruit ? maxCount : 1;
        UnitRecruitingView view = this.view;
        if (view != null) {
            view.updateMaxCount(recruitCount, autoRecruit);
        }
    }

    private void createRecruitModel() {
        final Session session = mainModel;
        OwnedHabitat habitats = session != null ? session.getHabitatList() : null;
        final Player2 player = this.player;
        CastleBaseView view = this.view;
        if (player != null && view != null) {
            recruitModel = new CastlePremiumActions(defaultValues, habitats, player, view.getCastleListener());
        }
    }

    /**
     * Creates a fresh subscription so loadModifiers always has a non-null target. session must not
     * be null. recruitCount here uses maxCount from any earlier load, and updateRecruitInfo sets
     * it again once the modifiers arrive.
     */
    @Override
    public void init(Session session, GameModel gameState, DefaultValues rules, Unit unit, boolean emerald) {
        DisposableUtils.dispose(subscription);
        subscription = new CompositeDisposable();

        mainModel = session;
        this.gameState = gameState;
        this.defaultValues = rules;
        player = session.getPlayer();
        this.unit = unit;
        autoRecruit = emerald;
        habitat = session.getHabitatList();
        recruitCount = emerald ? maxCount : 1;
        createRecruitModel();

        loadModifiers();
    }

    /**
     * After this, errors are logged instead of shown, and the other callbacks return early.
     */
    @Override
    public void onDestroyView() {
        DisposableUtils.dispose(subscription);
        recruitModel = null;
        view = null;
    }

    @Override
    public void setRecruitCount(int count) {
        recruitCount = count;
        UnitRecruitingView view = this.view;
        if (view != null) {
            view.showRecruitCount(count);
        }
    }

    private void postUnitEvent() {
        if (unit != null) {
            EventBus.getDefault().post(new SoundEvent(1, null, unit.getRecruitRes()));
        }
    }

    @Override
    public void onResult(RxNetHandlerFactory holder) {
        sectionHolder = holder;
    }

    @Override
    public void attachObserver(MvpView view) {
        // The attached view must implement UnitRecruitingView, or the cast fails.
        setView((UnitRecruitingView) view);
    }

    public void setView(UnitRecruitingView view) {
        this.view = view;
    }
}
