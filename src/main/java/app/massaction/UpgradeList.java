package app.massaction;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import java.util.ArrayList;
import java.util.List;

import massaction.ConditionalMassAction;
import massaction.MassAutomaticConquestPointTradingAction;
import massaction.MassBuffAction;
import massaction.MassBuildingUpgradeAction;
import massaction.MassCallBackAction;
import massaction.MassDisbandUnitsAction;
import massaction.MassKnowledgeResearchAction;
import massaction.MassMarketAction;
import massaction.MassMarketAction2;
import massaction.MassMissionAction;
import massaction.MassRecruitmentAction;
import massaction.MassRestockAction;

/**
 * The castle mass actions of the list screen. Each is measured against the player's castle count
 * (an action can be done once the player has as many castles as it needs and it is ready).
 */
final class UpgradeList {

    private UpgradeList() {
    }

    static List<MassAction> create(DefaultValues defaults, Player2 player) {
        int castles = player != null ? player.getHabitats2().size() : 0;
        List<MassAction> actions = new ArrayList<>();
        actions.add(new MassMarketAction(defaults, castles));
        actions.add(new MassMarketAction2(defaults, castles));
        actions.add(new MassMissionAction(defaults, castles));
        actions.add(new MassRecruitmentAction(defaults, castles));
        actions.add(new MassDisbandUnitsAction(defaults, castles));
        actions.add(new MassCallBackAction(defaults, castles));
        actions.add(new MassBuildingUpgradeAction(defaults, castles));
        actions.add(new MassKnowledgeResearchAction(defaults, castles));
        actions.add(new MassBuffAction(defaults, castles));
        actions.add(new MassAutomaticConquestPointTradingAction(defaults, castles));
        actions.add(new MassRestockAction(defaults, castles));
        // The mass call for help: offered on worlds with the feature, active for alliance members.
        actions.add(new ConditionalMassAction(defaults, castles, defaults.featureMassCallForHelp,
                player != null && player.isInAlliance()));
        return actions;
    }
}
