/*
 * Lists what the presenter may ask the detail screen to do. A typical rebuild calls clearSections,
 * then add* methods that append sections in the order they are called, then flushSections to show
 * them. createUpgradeInfo and createListItems only build and return data that the presenter can
 * use in later add* calls. The show* methods open dialogs or configure the floating button and
 * hand confirmations back through Action callbacks. scheduleRefresh requests a later reload and
 * close leaves the screen.
 */
package app.habitat.upgrade;

import android.util.SparseArray;

import artifacts.BaseBuilder;

import app.callback2.Action;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import java.util.List;

import mvp.DialogView;
import mvp.MvpView;

interface HabitatUpgradeDetailView extends MvpView, DialogView {
    void clearSections();

    void addTransportSection(Player2 player, PublicHabitat.Type.PublicType type, List destinations);

    void addHabitatSection(OwnedHabitat city, int expansionCount, boolean favListIncluded);

    void addResourceSection(MissionListBase missions);

    void addUpgradeItem(OwnedHabitat city, HabitatUpgradeCellHelper upgrade, HabitatUpgrade list);

    void addSilverRequest(GameResource resource, HabitatResourceMap currentResources, Building upgrade, int needed, BkValuesView.ValueItem valueItem, BkValuesView.ValueItem nextSilver);

    void addExpansionCandidates(Player2 player, OwnedHabitat fortress, List candidates, HabitatUpgradeCellHelper cellHelper, boolean hasModifiers, boolean hasUpgrade, int upgradeKey, SparseArray modifiers);


    void addUpgradeSection(OwnedHabitat city, List upgradeInfos, ModifierList effects, boolean removeUpgrade, boolean showLastInUpgrades);

    /**
     * Until this is called, sections added since the last clearSections are not visible.
     */
    void flushSections();

    void addHeaderSection(HabitatUpgradeCellHelper headerCaption);

    HabitatBuilding createUpgradeInfo(Building upgrade, ModifierList effects, Building nextUpgrade, GameModel model, OwnedHabitat habitat, BuildingList habitatBuildings, BaseBuilder habitatArtifacts);

    List createListItems(ModifierList buildingModifiers, Building currentUpgrade, GameModel currentResourceProduction, OwnedHabitat habitat);

    void addSpacer(int textResId);

    /**
     * The action runs once the user confirms the purchase dialog.
     */
    void showUpgradeConfirmation(int amount, int silver, int resType1, int resType2, int iconRes, int labelRes, Action actionCallback);

    void showDateConfirmation(BkDeviceDate time, PublicHabitat.Type.PublicType type);

    void showConfirmDialog(int cost, int amount, int message, int resourceType, Action action);

    /**
     * Passing a null callback hides the floating action instead of configuring it.
     */
    void showActionDialog(int dialogId, Action actionCallback, boolean dummy);

    /**
     * The fragment's implementation reads the second argument as the silver cost and the third as
     * the amount compared against it, and the last flag chooses a purchase dialog over a plain
     * cost dialog.
     */
    void showExpansionOptions(PublicHabitat.Type.PublicType publicType, int upgradeResType, int silver, boolean hasExpansionPackage);

    /**
     * The reload is posted rather than run during the caller's own call.
     */
    void scheduleRefresh();

    void close();
}
