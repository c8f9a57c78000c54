package com.dorrefen.bk.ui.main.heroes.overview;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import app.callback2.ActionCallbackBase;
import app.model.collections.GameModel;
import reference.ReferenceModel;
import selection.HeroSelection;

/**
 * Presenter-side lifecycle view for the hero overview.
 */
public interface HeroOverviewView extends LifecycleAwarePresenter, ActionCallbackBase {
    void refreshHeroes();

    void setLevel(int level);

    /**
     * Shows the current count against the maximum count.
     */
    void showCounts(int currentCount, int maxCount);

    void showHero(Hero hero);

    void showSelection(HeroSelection selection, ReferenceModel referenceModel);

    void showHeroInfo(GameSession session, GameModel db, DefaultValues defaultValues, int skillId);

    /**
     * The listener receives events from the status list.
     */
    void showStatusList(LordStatusModelList.Listener listener);
}
