/*
 * Drives the habitat detail screen. setup stores the session, payment controller, game model,
 * server defaults, preferences and tutorial manager, then pushes offers and resources to the
 * attached HabitatHeroesView. The other calls each refresh one panel: hero state, activity-point
 * gauges, vault visibility, or the gift and its cooldown date. Each of them updates the view only
 * while one is attached, and onDestroyView detaches it. Network requests carry the handler factory
 * last set by onResult. A received gift is cached until a cooldown response clears it.
 */
package app.habitat;

import mvp.MvpView;

import app.events3.GiftEvent;
import app.events3.TrackableEventManager;
import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;
import app.offers.OfferFactory;
import app.rewards.EventProgress;
import app.translation.ResourceProvider;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerActivityGift;
import com.dorrefen.bk.model.server.BkServerActivityPointReward;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.pay.PaymentController;
import com.dorrefen.bk.ui.main.goldshop.GoldShopHelper;
import com.dorrefen.bk.ui.main.heroes.details.ActiveLordSkill;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkGaugeView;
import com.dorrefen.common.model.BkDeviceDate;

import game.modifiers.HeroSelections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tutorial.TutorialManager;

import com.dorrefen.bk.model.server.Product;

/**
 * Presenter for habitat details.
 */
class HabitatDetailPresenter implements HabitatDetailView {

    /**
     * Player from the session, set in setup; while it is null, showGauges uses zero points and a
     * zero maximum, and showHabitatList shows nothing.
     */
    private Player2 player;
    private HabitatHeroesView view;
    private ResourceProvider detail;
    /**
     * Session stored by setup; while it is null, the resource, date and offer updates do nothing,
     * and the hero panel shows nothing.
     */
    private Session habitat;
    private GameModel model;
    /**
     * Set by onResult and passed with each network request; it is null until then.
     */
    private RxNetHandlerFactory viewContext;
    /**
     * Gift cached by handleActivityGift. While it is set, loadActivityGift shows it without a
     * request; handleCooldown clears it, so the next load asks the server again.
     */
    private GiftEvent gift;
    private DefaultValues defaults;
    private PreferenceStore preferences;
    private TrackableEventManager heroGroup;
    /**
     * Source of the cached in-app products read by updateVault and findOwnHero.
     */
    private PaymentController shop;
    private TutorialManager vault;
    /**
     * Sends requests: loadActivityGift goes through onResponse and fetchGiftData goes through
     * onError, each with a callback that receives the response object.
     */
    ResponseCallback network = new AllianceShopView();
    /**
     * Stays true until readAnimationPreference reads the stored setting, and is passed with
     * several view calls.
     */
    private boolean animationsEnabled = true;

    public void setView(HabitatHeroesView view) {
        this.view = view;
    }

    private void handleActivityGift(BkServerActivityGift response) {
        // A gift is stored only when the response has tracking events, so an empty response lets
        // the next loadActivityGift request again.
        if (response.data == null || ArrayUtils.isEmpty(response.data.trackingEvent)) {
            return;
        }

        // Only the first tracking event is read, and the new GiftEvent replaces any gift cached
        // before.
        gift = new GiftEvent();
        gift.update(response.data.trackingEvent[0]);
        if (view != null) {
            view.showGift(gift);
        }
    }

    private void notifyDate(BkDeviceDate date) {
        if (view != null) {
            view.showDate(date, animationsEnabled);
        }
    }

    /**
     * Returns a cached in-app product whose isVaultTag is true, or null when there is no payment
     * controller or no such product.
     */
    private Product findOwnHero() {
        if (shop != null) {
            return (Product) ArrayUtils.firstMatch(shop.getPaymentService().getCachedInappProducts().values(),
              product -> ((Product) product).isVaultTag());
        }

        return null;
    }

    private void updateResources() {
        // Refresh the resources panel.
        if (habitat != null && view != null) {
            view.setResourceAmount(habitat.getHabitatList().getPublicType().res.nameRes());
        }
    }

    /**
     * Handles the gift acknowledgement response. Only when it carries the first player's gift
     * cooldown is the cached gift dropped and that date shown; otherwise nothing changes.
     */
    private void handleCooldown(BkServerResponse response) {
        if (response.data != null && response.data.getFirstPlayer() != null && response.data.getFirstPlayer().activityGiftCooldown != null) {
            gift = null;
            notifyDate(response.data.getFirstPlayer().activityGiftCooldown);
        }
    }

    /**
     * The gauge's full value: the highest points threshold of the activity-point rewards the
     * server sent (0 without a session or rewards).
     */
    private int getActivityPointsMax() {
        int max = 0;
        List rewards = habitat != null ? habitat.getDatabase().getActivityPointRewards() : null;
        if (rewards != null) {
            // With rewards needing 100, 250 and 500 points, the result is 500; a missing session
            // or reward list gives 0.
            for (Object reward : rewards) {
                max = Math.max(max, ((BkServerActivityPointReward) reward).getActivityPointsNeeded());
            }
        }
        return max;
    }

    @Override
    public void showGauges() {
        if (view == null) {
            return;
        }

        final int points = player != null ? player.getActivityPoints() : 0;
        final int size = player != null ? getActivityPointsMax() : 0;

        List<BkGaugeView.RewardItem> items = new ArrayList<>();
        // Five evenly spaced marks: a maximum of 500 gives a step of 100 and marks at 100, 200,
        // 300, 400 and 500. Integer division drops the remainder, so 503 gives the same marks and
        // any maximum under 5 puts every mark at 0.
        int step = size / 5;

        for (int i = 0; i < 5; i++) {
            items.add(new BkGaugeView.RewardItem(step * (i + 1), new EventProgress()));
        }

        // The player's points go in as the ranking argument, and the vault product, which may be
        // null, goes in as ownHero.
        view.showHeroGauges(heroGroup, items, findOwnHero(), points);
    }

    @Override
    public void refreshHeroState() {
        PublicHabitat publicHabitat = habitat != null ? habitat.getHabitatList() : null;
        List<HeroState> states = ArrayUtils.filter(
          habitat != null ? habitat.getDatabase().getHeroes() : null, item -> isOwnedByPlayer((HeroState) item));
        Hero hero = null;
        HeroState state = null;
        boolean hasSkill = false;

        // The lookup runs only with the heroes feature on, a game model, the habitat list and a
        // filtered list; failing any of these, the view gets a null hero and state and no skill.
        if (defaults != null && model != null && defaults.featureHeroes && publicHabitat != null && states != null) {
            for (HeroState s : states) {
                // The habitat's state is the first owned state whose getSpeed equals the habitat
                // list's getId2.
                if (s.getSpeed() == publicHabitat.getId2()) {
                    state = s;
                    break;
                }
            }

            if (state != null) {
                // The hero comes from the model by the state's getDefense value; when none is
                // found, the state still reaches the view with a null hero.
                hero = model.heroes.findById(state.getDefense());

                if (hero != null) {
                    Collection<LordSkillState> skillStates = HeroSelections.INSTANCE.collectHeroDetails(model, habitat
                        .getDatabase(), hero, state, habitat.getPlayer().getHabitats2());

                    // One ActiveLordSkill among the collected skill states is enough to set the
                    // flag.
                    for (LordSkillState skillState : skillStates) {
                        if (skillState instanceof ActiveLordSkill) {
                            hasSkill = true;
                            break;
                        }
                    }
                }
            }
        }

        if (view != null) {
            view.showHeroState(hero, state, hasSkill);
        }
    }

    private boolean isOwnedByPlayer(HeroState s) {
        return s.getStamina() == habitat.getPlayer().getId();
    }

    @Override
    public void readAnimationPreference() {
        if (preferences != null) {
            animationsEnabled = preferences.getBoolean("areAnimationsEnabled", true);
        }
    }

    @Override
    public void refresh() {
        updateResources();
        refreshHeroState();
    }

    @Override
    public void fetchGiftData(int allianceId) {
        NetworkAction networkAction = NetworkApi.acknowledgeActivityGift(allianceId);
        // The response goes to handleCooldown, which clears the cached gift and shows the new
        // cooldown date when one is present.
        ResultCallback code = response -> handleCooldown((BkServerResponse) response);
        network.onError(viewContext, networkAction, code);
    }

    @Override
    public void showBuilding(String name, BuildingKeyList buildings) {
        if (view != null) {
            view.showBuildingDetail(buildings.findBuildingByIdentifier(model, name));
        }
    }

    @Override
    public void updateVault() {
        PaymentController shop = this.shop;
        // The vault is hidden unless the tutorial is finished (a null tutorial manager counts as
        // finished) and a payment controller exists; visibility also needs the vault feature flag
        // and a vault product.
        boolean tutorialFinished = vault == null || vault.isFinished();
        boolean populateGold = defaults != null && defaults.featureVaultSystem;

        if (tutorialFinished && shop != null) {
            Map<String, Product> products = shop.getPaymentService().getCachedInappProducts();

            // When the cache is empty, restorePurchases loads the products and the view is updated
            // from its callback; an error hides the vault.
            if (products.isEmpty()) {
                boolean finalPopulateGold = populateGold;

                shop.restorePurchases(new PaymentController.PurchaseCallback() {
                    @Override
                    public void onProducts(List list) {
                        if (HabitatDetailPresenter.this.view != null) {
                            Map<String, Product> products = HabitatDetailPresenter.this.shop.getPaymentService().getCachedInappProducts();
                            HabitatDetailPresenter.this.view.showEventPriority(GoldShopHelper.getEventPriority(products), animationsEnabled);
                            // As in the branch with products loaded, visibility needs the feature
                            // flag and an owned vault offer.
                            HabitatDetailPresenter.this.view.setVaultState(findOwnHero() != null && finalPopulateGold, animationsEnabled);
                        }
                    }

                    @Override
                    public void onError() {
                        if (HabitatDetailPresenter.this.view != null) {
                            HabitatDetailPresenter.this.view.setVaultState(false, animationsEnabled);
                        }
                    }
                });

            } else if (view != null) {
                view.showEventPriority(GoldShopHelper.getEventPriority(products), animationsEnabled);
                view.setVaultState(findOwnHero() != null && populateGold, animationsEnabled);
            }

        } else if (view != null) {
            view.setVaultState(false, animationsEnabled);
        }
    }

    @Override
    public void loadActivityGift() {
        // Sends a request only when no gift is cached; a cached gift is shown straight away.
        if (gift == null) {
            ResultCallback code = response ->
                handleActivityGift((BkServerActivityGift) response);
            network.onResponse(viewContext, NetworkApi.selectActivityGift(),
              code);
        } else if (view != null) {
            view.showGift(gift);
        }
    }

    /**
     * Must run before the refresh methods. The fields are stored first because the three closing
     * calls read them. Offers and resources reach the screen from here only if attachObserver ran
     * before setup.
     */
    @Override
    public void setup(Session session, TrackableEventManager trackableEvent,
                      PaymentController controller, GameModel model,
                      DefaultValues defaultValues, PreferenceStore store,
                      TutorialManager tutorialManager) {
        heroGroup = trackableEvent;
        shop = controller;
        player = session.getPlayer();
        detail = session.getTextProvider();
        habitat = session;
        this.model = model;
        defaults = defaultValues;
        preferences = store;
        vault = tutorialManager;

        readAnimationPreference();
        showHabitatList();
        updateResources();
    }

    @Override
    public void showDeviceDate() {
        if (habitat != null) {
            notifyDate(habitat.getPlayer().getActivityGiftCooldown());
        }
    }

    @Override
    public void showHabitatList() {
        Session s = habitat;
        HabitatHeroesView v = view;

        if (s != null && v != null && player != null) {
            // Offers are built from the session and the player's tracking events, with an empty
            // list as the third argument.
            List orderTuples = OfferFactory.Companion.buildOffers(
              s, player.getTrackingEvents(), Collections.emptyList());

            v.showOrders(detail, orderTuples, animationsEnabled);
        }
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((HabitatHeroesView) view);
    }

    @Override
    public void onResult(RxNetHandlerFactory netHandler) {
        this.viewContext = netHandler;
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }
}
