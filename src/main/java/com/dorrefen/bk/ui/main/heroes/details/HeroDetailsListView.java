package com.dorrefen.bk.ui.main.heroes.details;

import com.dorrefen.bk.model.HeroUpgrade;
import com.dorrefen.bk.model.HeroUpgradeList;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.FabStateHolder;
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel;

import java.util.List;

import app.callback2.Action;
import app.model.collections.GameModel;
import mvp.DialogView;
import mvp.MvpView;

/**
 * List view for hero details, combining plain view and dialog operations.
 */
public interface HeroDetailsListView extends MvpView, DialogView {
    void setHeroes(List heroes, boolean isSwipe);

    void showHero(HeroUpgradeList heroUpgradeList);

    void setHeroList(List items, boolean isSwipe);

    void showHeroOverview(LordStatusModel lordStatusModel, boolean forceReload);

    /**
     * The upgrade callback runs only through the confirmation.
     */
    void confirmUpgrade(int heroId, int skillId, Action upgradeCallback);

    void showHeroState(Hero hero, boolean enabled, boolean checked);

    /**
     * The bounty and max values are shown to the player before upgradeAction runs.
     */
    void showUpgradeConfirm(HeroUpgrade heroUpgrade, int bounty, int max, Action upgradeAction);

    void showHeroStatus(Hero hero, Integer fontSize);

    void showHeroEquipment(Hero hero, List items);

    void showHeroSwap(Hero hero, Hero otherHero, boolean hasAlliance);

    void showProgress();

    void hideProgress();

    /**
     * Neighbouring heroes are passed so the view can page between them.
     */
    void showHeroDetails(Hero selectedHero, boolean reload, Hero previousHero, Hero nextHero, List items, HeroUpgradeList list, GameModel db);

    void showTitle(int titleId);

    void confirmDismiss(int heroId, int buttonClicked, Action dismissAction);

    void setButtonsEnabled(boolean enabled);

    /**
     * The flag lets callers skip the update animation.
     */
    void setItems(List items, boolean preventAnimationGlitch);

    void confirmTraining(int heroId, int size, Action trainingAction);

    void confirmRetreat(int heroId, int type, Action retreatAction);

    /**
     * The alliance flag selects between tab variants.
     */
    void setTab(FabStateHolder.FabState fabState, boolean isAlliance);
}
