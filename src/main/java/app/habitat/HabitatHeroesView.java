/*
 * Screen contract the habitat presenter pushes data into: the cooldown date, building detail,
 * vault visibility, event priority, offers, a resource value, reward gauges, hero state and gifts.
 * Several calls carry an animation flag, which the presenter fills from the stored animation
 * preference. Castle, refresh and dialog behaviour are inherited.
 */
package app.habitat;

import mvp.DialogView;
import mvp.RefreshView;

import app.events3.GiftEvent;
import app.events3.TrackableEventManager;
import app.offers.TrackableOffer;
import app.translation.ResourceProvider;

import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

import com.dorrefen.bk.model.server.Product;

interface HabitatHeroesView extends CastleBaseView, RefreshView, DialogView {
    void showDate(BkDeviceDate date, boolean animationEnabled);

    void showBuildingDetail(Building building);

    void setVaultState(boolean visible, boolean animationEnabled);

    void showEventPriority(int priority, boolean animationEnabled);

    void showOrders(ResourceProvider detail, List<TrackableOffer> orderTuples, boolean animationEnabled);

    void setResourceAmount(int amount);

    /**
     * ownHero is null when no vault product is cached.
     */
    void showHeroGauges(TrackableEventManager heroGroup, List rewardItems, Product ownHero, int ranking);

    void showHeroState(Hero hero, HeroState state, boolean hasActiveLordSkill);

    void showGift(GiftEvent gift);
}
