/*
 * Contract for the hero detail list. The presenter clears the sections, adds status, selection,
 * equipment, upgrade, skill, talent and lord status sections, then publishes them. Each confirm
 * method receives the current energy, the energy the step needs, and the Action for that step.
 * Buttons can be enabled or disabled as a group, and snackbars and titles take resource ids.
 */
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

public interface HeroDetailsListView extends MvpView, DialogView {
    /**
     * Drops the sections collected so far; showProgress publishes the ones added after it.
     */
    void clearSections();

    void showProgress();

    void setButtonsEnabled(boolean enabled);

    void showHeroStatus(Hero hero, Integer availableRing);

    void setHeroSelection(Hero currentHero, Hero selectionHero, boolean hasChoices);

    void setHeroState(Hero hero, boolean hasRoute, boolean isDeployable);

    void setHeroEquipment(Hero hero, List<?> pieces);

    /**
     * Receives the displayed hero, the upgrade target and the current hero as separate arguments,
     * plus the pieces, the upgrade list and the game model.
     */
    void setHeroUpgrade(Hero hero, boolean isUpgrading, Hero upgradeHero, Hero currentHero, List<?> pieces, HeroUpgradeList heroUpgrades, GameModel gameModel);

    void addUnlockedHeroSkillsSection(List<LordSkillState> activatedSkills, boolean isOpenToTrade);

    void setHeroList(List<?> activatedSkills, boolean isOpenToTrade);

    void addTalentsSection(List<?> talents, boolean isOpenToTrade);

    void setHeroUpgrades(HeroUpgradeList upgrades);

    void addLordStatusSection(LordStatusModel status, boolean isDeployable);

    void setHeroSkillTab(FabStateHolder.FabState fabState, boolean isEnabled);

    void showTitle(int titleId);

    void showSnackbarResId(int resId);

    /**
     * Unlike confirmHeroUpgrade it gets no HeroUpgrade, only the two energy amounts and the
     * action.
     */
    void confirmUpgrade(int currentEnergy, int upgradeEnergy, Action upgradeCallback);

    /**
     * The current and required amounts are shown to the player before upgradeCallback runs.
     */
    void confirmHeroUpgrade(HeroUpgrade upgrade, int currentEnergy, int upgradeEnergy, Action upgradeCallback);

    void confirmTraining(int currentEnergy, int upgradeEnergy, Action trainingCallback);

    /**
     * Dismissal and retreat use the same order of arguments: current energy, cost, then the
     * action.
     */
    void confirmDismiss(int currentEnergy, int energyDismiss, Action dismissCallback);

    void confirmRetreat(int currentEnergy, int energyRetreat, Action retreatCallback);
}
