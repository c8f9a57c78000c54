/*
 * Presenter for the game options screen. submitSettings stores the preference store, the session
 * objects, the default values and the game model, then rebuilds the view, which needs both a view
 * and default values. Each rebuild reads every available GameOption into optionValues and
 * groupedOptions, clears the view, adds the world, group, notification, version and option
 * sections, and shows them. setOptionValue sends push options to the option reader, gemstone
 * options to a server request and all others to preferences. onDestroyView drops the view, the
 * store and the billing manager, so writes that follow are skipped.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.pay.BillingManager;
import app.errors.BooleanUtils;
import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;
import app.support.GameSession;
import app.callback2.ActionCallback;
import push.GameOptionReader;
import com.dorrefen.bk.model.server.Product;
import mvp.MvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class GameOptionsPresenter implements GameOptionsPresenter2, ActionCallback {

    /**
     * Holds the last resolved value for each option; being a LinkedHashMap, it keeps the order of
     * first insertion, which follows GameOption.values().
     */
    private final Map<GameOption, Boolean> optionValues = new LinkedHashMap<>();
    /**
     * Entries are only ever added here; collectOptionValues never removes a group or an option.
     */
    private final Map<GameOption.Group, Set<GameOption>> groupedOptions = new LinkedHashMap<>();
    private final GameOptionsBinder binder = new DefaultGemstoneSettingsUpdater();
    /**
     * Starts false, is flipped by toggleSortOrder, and is handed unchanged to showSections.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    private GameOptionsView view;
    private PreferenceStore host;
    private GameOptionReader optionReader;
    private DefaultValues defaultValues;
    private GameModel gameModel;
    private AccountManager accountManager;
    private Worlds worlds;
    private BillingManager billingManager;
    private RxNetHandlerFactory rxPayHandler = null;
    /**
     * Replaced in submitSettings by the gemstone options stored in the session database; until
     * then a fresh instance answers isSilenced.
     */
    private GemstonePopUpSettings gemstoneOptionHandler = new GemstonePopUpSettings();

    private void updateSubscriptionCount(GameOptionsView view) {
        // Do the null checks for safe guard
        Map<String, Product> subscriptionList = billingManager != null
                ? billingManager.getCachedSubscriptions() : Collections.emptyMap();

        // Each subscription that is both purchased and active adds to this count, which the
        // version section receives. Without a billing manager the map is empty and the count stays
        // 0.
        int liveSubscriptionsCount = 0;

        for (Product subscription : subscriptionList.values()) {
            boolean isSubscriptionActive = subscription.isPurchased() && subscription.isActive();
            liveSubscriptionsCount += BooleanUtils.toInt(isSubscriptionActive);
        }
        view.addVersionSection(liveSubscriptionsCount);
    }

    private void refreshView() {
        // Caution #1: this method can't operate if the view isn't there yet
        // Caution #2: this method can't operate without valid default values

        // if the view hasn't been set or the default values haven't been fetched, we can't refresh
        if (view == null || defaultValues == null) {
            return;
        }

        // collect option values
        collectOptionValues();

        // clear view
        view.clearSections();

        /* Add world changer section */
        if (defaultValues.featureWorldChangerMobile) {
            // The world section needs the feature flag, an account that is not expiring and a
            // selected world; if any of these is missing, the section is skipped with no message.
            if (accountManager != null && !accountManager.getAccount().isExpiring()) {
                if (worlds != null && worlds.getSelectedWorld() != null) {
                    view.addWorldSection(worlds.getSelectedWorld());
                }
            }
        }

        /* Add option sections */
        Set<GameOption.Group> groups = groupedOptions.keySet();
        // Groups are visited in the order they were first added. Options inside a group are sorted
        // by enum ordinal, which is their declaration order.
        for (GameOption.Group group : groups) {
            Set<GameOption> groupOption = groupedOptions.get(group);
            if (groupOption != null) {
                ArrayList<GameOption> options = new ArrayList<>(groupOption);
                Collections.sort(options);
                // The GENERAL group is followed directly by the notification section and, when
                // subscriptions are enabled, by the version section. Other groups become plain
                // option sections unless they are notification groups.
                if (group == GameOption.Group.GENERAL) {
                    view.addGroupSection(group, options, optionValues);
                    view.addNotificationSection();
                    if (defaultValues.featureSubscription) {
                        updateSubscriptionCount(view);
                    }
                } else if (!group.isNotificationGroup()) {	// notification groups are not listed as option sections
                    view.addOptionsSection(group, options, optionValues);
                }
            }
        }
        // Nothing is shown until this call, so the view is rebuilt as one batch.
        view.showSections(refreshing.get()); // apply the sections
    }

    private void collectOptionValues() {
        // Every available option is resolved again on each call, overwriting whatever optionValues
        // held for it.
        for (GameOption option : GameOption.values()) {
            if (option.isAvailable()) { // feature is activated
                optionValues.put(option, resolveOptionValue(option));
                GameOption.Group group = option.getGroup();
                // The group's set is created on first use. The HashSet ignores repeated adds, and
                // its order does not matter because refreshView sorts it.
                if (groupedOptions.get(group) == null) {
                    groupedOptions.put(group, new HashSet<>());
                }
                groupedOptions.get(group).add(option);
            }
        }
    }

    /**
     * Only the two anniversary-image options reload game data; any other option, or a missing game
     * model, does nothing.
     */
    private void reloadAnniversaryImages(GameOption option) {
        if (gameModel != null) {
            if (option == GameOption.BUILDING_ANNIVERSARY_IMAGES) {
                gameModel.buildingList.reloadAll();
            } else if (option == GameOption.UNIT_ANNIVERSARY_IMAGES) {
                gameModel.units.reloadAll();
            }
        }
    }

    /**
     * Query the backing data for the value of
     * the specified option.
     */
    private boolean resolveOptionValue(final GameOption option) {
        // Without a view or a store, every option reads as false. Push options ask the option
        // reader and read false when it is absent; gemstone options return the silenced flag. All
        // others read the preference under the option's key, defaulting to isDefaultEnabled.
        if (view == null || host == null) {
            return false;
        }
        if (option.isPush()) {
            return optionReader != null && optionReader.isEnabled(option);
        } else if (option.isGemstone()) {
            return gemstoneOptionHandler.isSilenced(option);
        } else {
            return host.getBoolean(option.getPreferencesKey(), option.isDefaultEnabled());
        }
    }

    @Override
    public void setOptionValue(final GameOption option, final boolean value) {
        // The cached value always changes, but the backing store is written only while a view is
        // attached.
        optionValues.put(option, value);
        if (view != null) {
            if (option.isPush()) {
                if (optionReader != null) {
                    view.applyRowState(value, option.getPushBit(), optionReader);
                }
            } else if (option.isGemstone()) {
                if (rxPayHandler != null) {
                    gemstoneOptionHandler.setSilenced(option, value);
                    // The flag is set locally and the whole gemstone settings object is sent
                    // through the binder. A successful response reloads the settings from the
                    // server data; an error goes to whichever view is attached when the error
                    // arrives, if there is one. Before onResult supplies a handler, only the
                    // cached value changes.
                    binder.bind(rxPayHandler, gemstoneOptionHandler,
                            response -> this.applyGemstonePopUpSettings((BkServerResponse) response),
                            error -> {
                                GameOptionsView currentView = view;
                                if (currentView != null) {
                                    currentView.onFailure((Throwable) error);
                                }
                            });
                }
            } else {
                if (host != null) {
                    // Warning: The host might be null, as this might already be called
                    // when the view was detached -> no more target.
                    host.edit().putBoolean(option.getPreferencesKey(), value).apply();
                    // Anniversary image options take effect at once by reloading the matching game
                    // model list.
                    reloadAnniversaryImages(option);
                }
            }
        }
    }

    /**
     * Saves the option values to the host's settings storage.
     */
    @Override
    public void pause() {
        // Every cached value is written under its preferences key, whatever kind of option it is.
        for (Map.Entry<GameOption, Boolean> entry : optionValues.entrySet()) {
            applyOption(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onOptionTapped(GameOption option) {
        if (view == null || host == null) {
            return; // the view must be visible
        }

        // Only sound, language and app icon open sub-screens; taps on any other option are
        // ignored.
        switch (option) {
            case SOUND:
                view.openAdvancedOptions();
                return;
            case LANGUAGE:
                view.openLanguageOptions();
                return;
            case APP_ICON:
                view.openAppIconOptions();
                return;
            default:
                break;
        }
    }

    @Override
    public void submitSettings(PreferenceStore store, GameSession session, DefaultValues defaultValues, GameModel gameModel) {
        // If no view is attached yet, the fields are still stored, but refreshView returns without
        // building any sections.
        this.host = store;
        this.optionReader = session.optionReader;
        this.defaultValues = defaultValues;
        this.gameModel = gameModel;
        this.accountManager = session.accountManager;
        this.worlds = session.worlds;
        this.gemstoneOptionHandler = session.session.getDatabase().getGameOptions();
        this.billingManager = session.getBillingManager();
        refreshView();
    }

    @Override
    public void toggleSortOrder() {
        // Flips the flag (false becomes true, true becomes false) and then rebuilds with it.
        boolean refresh = !refreshing.get();
        this.refreshing.set(refresh);
        refreshView();
    }

    public void applyOption(final GameOption option, final boolean checked) {
        // Does nothing once onDestroyView has cleared host.
        if (host != null) {
            // Warning: The host might be null, as this might already be called
            // when the view was detached -> no more target.
            PreferenceStore.PreferencesEditor editor = host.edit();
            editor.putBoolean(option.getPreferencesKey(), checked);
            editor.apply();
        }
    }

    @Override
    public void onDestroyView() {
        // release the view and the objects it was bound to
        this.view = null;
        // Once host is null, resolveOptionValue returns false, onOptionTapped returns early, and
        // setOptionValue and applyOption skip their preference writes until submitSettings runs
        // again.
        this.host = null;
        this.billingManager = null;
    }

    private void applyGemstonePopUpSettings(BkServerResponse response) {
        gemstoneOptionHandler.loadSettings(response.data.gemstonePopUpSettings);
    }

    @Override
    public void onResult(RxNetHandlerFactory paymentHandler) {
        // Supplies the handler that gemstone changes need before they can be sent.
        this.rxPayHandler = paymentHandler;
    }

    public void setView(GameOptionsView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView v) {
        setView((GameOptionsView) v);
    }

    @Override
    public void onResultReceived() {
        // Refreshes the cached values and groups without rebuilding the view.
        collectOptionValues();
    }
}
