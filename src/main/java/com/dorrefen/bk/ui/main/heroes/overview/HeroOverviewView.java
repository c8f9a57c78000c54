/*
 * Contract for the hero overview presenter. setData supplies the session, game model, defaults and
 * player id. The other calls refresh the lists, unlock, upgrade or sacrifice heroes, filter by
 * search, and change or reset sorting.
 */
package com.dorrefen.bk.ui.main.heroes.overview;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;
import com.jakewharton.rxbinding3.InitialValueObservable;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;

public interface HeroOverviewView extends LifecycleAwarePresenter, ActionCallback {
    void refresh();

    void unlockHero(int heroKey);

    /**
     * The hero is upgraded with the given amount.
     */
    void upgradeHero(int heroKey, int hp);

    void sacrificeHero(Hero hero);

    /**
     * Takes the search field's query stream with a fragment lifecycle provider, so the
     * subscription can be tied to that fragment's events.
     */
    void subscribeOnQueryObservable(InitialValueObservable<CharSequence> searchQueryObservable, LifecycleProvider<FragmentEvent> lifecycleProvider);

    void setData(Session session, GameModel gameModel, DefaultValues defaultValues, int playerId);

    /**
     * The new sorting is applied to every list and saved.
     */
    void changeSorting(LordStatusModelList.SortingStrategy newSorting);

    /**
     * Returns the lists to the default sorting.
     */
    void resetSorting();
}
