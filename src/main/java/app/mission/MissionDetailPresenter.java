/*
 * Loads the modifiers that affect a mission, then computes its resource and unit values and its
 * action state for the fragment. showMission must come first: it resets subscriptions and the
 * modifier list, captures session, habitat, player and game lists, and starts loadModifiers.
 * loadModifiers zips four modifier id sources on the io scheduler into the shared modifiers list.
 * On completion refreshView runs on the ui scheduler and sends showDetails, then the action state.
 * The button actions open confirm or gold prompts through the listener and send start or recall
 * requests through missionRequests, refreshing afterwards.
 */
package app.mission;

import io.reactivex.Maybe;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import android.util.SparseIntArray;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.game.castle.MissionRequestHandler;
import com.dorrefen.bk.ui.game.castle.MissionRequests;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.MissionValuesUtils;
import com.dorrefen.bk.util.game.ResourceUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.bk.util.game.UnitUtils;

import events.SoundEvent;

import app.model.collections.AbstractModelList;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;

import game.modifiers.HeroSelections;

import java.util.Collections;
import java.util.List;

import app.log.Logger;

import mvp.MvpView;

import app.net.parse.RxNetHandlerFactory;

import rxutil.DisposableUtils;

import app.errors.SchedulerProvider;

class MissionDetailPresenter implements MissionDetailView {
   private final SchedulerProvider schedulerProvider;
   private final MissionRequests missionRequests = new MissionRequestHandler();
   /**
    * Written on the io thread in applyModifiers and read on the ui thread in refreshView, so every
    * access holds its lock.
    */
   private final ModifierList modifiers = new ModifierList();
   private RxNetHandlerFactory requestRunner;
   private GameModel gameModel;
   private MissionDetailListener listener;
   private Session playerHabitat;
   private OwnedHabitat habitat;
   private Player2 player;
   private Mission mission;
   private boolean forceShow;
   private UnitList unitList;
   private SparseIntArray unitAmounts;
   private GameResourceList resourceList;
   private SparseIntArray resourceAmounts;
   /**
    * Null until showMission creates it; loadModifiers adds to it, so it must not run before
    * showMission.
    */
   private CompositeDisposable subscriptions;

   MissionDetailPresenter(SchedulerProvider schedulerProvider) {
      this.schedulerProvider = schedulerProvider;
   }

   @Override
   public void onResult(RxNetHandlerFactory requestRunner) {
      this.requestRunner = requestRunner;
   }

   private void refreshView() {
      if (this.listener != null && this.habitat != null) {
         Logger.tag("MissionDetailPresenter").log("MissionRunning : View Update");
         AbstractModelList buildingBuildingMissions = this.habitat.getBuildingMissions(null);
         // The mission is shown only if its habitatTypeArray includes this habitat's type id and,
         // unless forceShow is set, the habitat's building missions contain it.
         if (this.mission != null && Ints.asList(this.mission.habitatTypeArray).contains(this.habitat.getHabitatType().id) && (this.forceShow || buildingBuildingMissions.containsObject(this.mission))) {
            synchronized (this.modifiers) {
               // updateDuration and the value lists below read the modifier list, so they stay
               // inside the lock while applyModifiers may be refilling it.
               this.mission.updateDuration(this.modifiers);
               List primaryValues = MissionValuesUtils.buildResourceValues(this.mission, this.habitat, this.resourceList, this.resourceAmounts);
               List secondaryValues = MissionValuesUtils.unitConsumptionValues(this.mission, this.habitat, this.unitList, this.unitAmounts);
               List thirdValues = MissionValuesUtils.resourceProductionValues(this.mission, this.habitat, this.resourceList, this.resourceAmounts, this.modifiers);
               List fourthValues = MissionValuesUtils.unitProductionValues(this.mission, this.unitList, this.unitAmounts);
               this.listener.showDetails(this.mission, this.findSelectedHabitat(), primaryValues, secondaryValues, thirdValues, fourthValues, () -> this.updateActionState());
            }
         } else {
            // Clearing the mission makes getMissionState return 0 in the updateActionState call
            // below, which hides the button.
            this.mission = null;
            List nothing = Collections.emptyList();
            this.listener.showDetails(null, null, nothing, nothing, nothing, nothing, () -> this.updateActionState());
         }

         // Also runs after the null-mission branch, so the fragment's button state always follows
         // the content just shown.
         this.updateActionState();
      }

   }

   private int getMissionState(MissionRecord selectedHabitat) {
      // Checks run in priority order: a mission that can start yields 1 even if its record could
      // also be finished; 2 needs a record that can be finished, 3 one that can be sped up, and
      // anything else stays 0.
      int state = 0;
      if (this.habitat != null && this.mission != null) {
         if (this.mission.canStart(this.habitat, null, null)) {
            state = 1;
         } else if (selectedHabitat != null && selectedHabitat.canBeFinished()) {
            state = 2;
         } else if (selectedHabitat != null && selectedHabitat.canBeSpedUp()) {
            state = 3;
         }
      }

      return state;
   }

   private void loadModifiers() {
      // Without a session both id arrays are empty, so no global building or subscription
      // modifiers are requested.
      String[] magicIds = this.playerHabitat != null ? this.playerHabitat.getPlayer().getPlayerBuildingArray() : new String[0];
      String[] slotIds = this.playerHabitat != null ? this.playerHabitat.getPlayer().getPlayerSubscriptionArray() : new String[0];
      // The zip waits for all four sources, and an error from any of them reaches handleLoadError
      // instead of refreshView. The combined value from applyModifiers is only turned into a
      // completion.
      Completable modifiersLoaded = Maybe.zip(this.createModifierObservable(), this.createPlayerObservable(), GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(this.playerHabitat, this.gameModel, magicIds, this.schedulerProvider), SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(this.playerHabitat, this.gameModel, slotIds, this.schedulerProvider), (buildingModifiers, playerBuildingModifiers, magicModifiers, slotModifiers) -> this.applyModifiers((int[]) buildingModifiers, (int[]) playerBuildingModifiers, magicModifiers, slotModifiers)).subscribeOn(this.schedulerProvider.io()).flatMapCompletable(done -> completion((Boolean) done));
      DisposableUtils.clear(this.subscriptions);
      // refreshView and handleLoadError run on the ui scheduler because both touch the listener.
      this.subscriptions.add(modifiersLoaded.observeOn(this.schedulerProvider.ui()).subscribe(() -> this.refreshView(), error -> this.handleLoadError(error)));
   }

   private Maybe createModifierObservable() {
      return Maybe.fromCallable(() -> this.fetchMissionData()).subscribeOn(this.schedulerProvider.io());
   }

   private Maybe createPlayerObservable() {
      return Maybe.fromCallable(() -> this.fetchPlayerData()).subscribeOn(this.schedulerProvider.io());
   }

   /**
    * Runs after a start request made from the finish confirm dialog; it plays the mission sound
    * and redraws with the new record state.
    */
   private void onBuildingUpgraded() {
      SoundManager.playMission();
      this.refreshView();
   }

   private void onSpeedupDone() {
      SoundManager.playMission();
      this.refreshView();
   }

   private Boolean applyModifiers(int[] buildingModifiers, int[] playerBuildingModifiers, int[] magicModifiers, int[] slotModifiers) {
      // Magic, building, subscription and player-building ids are concatenated in that order; ids
      // absent from the game model's modifiers are skipped.
      int[] modifiers = ArrayUtils.concatAll(new int[][]{magicModifiers, buildingModifiers, slotModifiers, playerBuildingModifiers});
      synchronized (this.modifiers) {
         // Cleared first, so a reload replaces the previous modifiers rather than adding to them.
         this.modifiers.clear();

         for (int modifierId : modifiers) {
            Modifier object = this.gameModel.modifiers.findById(modifierId);
            if (object != null) {
               this.modifiers.addObject(object);
            }
         }
      }

      // Always true; the value only lets the zip emit.
      return true;
   }

   private static CompletableSource completion(Boolean done) {
      return Completable.complete();
   }

   private void handleLoadError(Throwable error) {
      if (this.listener != null) {
         // With a view attached, the user gets a non-cancelable prompt to log in again; without
         // one the error is only logged.
         NetworkClientCommand command = new NetworkClientCommand(ClientCommand.Builder.builder().setMessage("Received incomplete data from the server. Please login again.").setActions(4, 1).setCancelable(false).build());
         this.listener.onFailure(command);
      } else {
         Logger.tag("MissionDetailPresenter").logError(error);
      }

   }

   private int[] fetchMissionData() {
      return RegionBuildingDetails.DetailHelper.collectBuildingIds(this.habitat, this.playerHabitat, this.gameModel);
   }

   /**
    * Reads the habitat and player fields, so it works only after showMission has set them.
    */
   private int[] fetchPlayerData() {
      return HeroSelections.getModifierIds(this.playerHabitat, this.gameModel, this.habitat.getId2(), this.player.getId());
   }

   @Override
   public void showCastleUpgrade() {
      // Both must be set; refreshView clears mission when it is not shown, so the action then does
      // nothing.
      if (this.habitat != null && this.mission != null) {
         this.missionRequests.recallMission(this.requestRunner, this.habitat, this.mission, () -> this.onMissionRecalled());
      }

   }

   private void onMissionRecalled() {
      // Sent before refreshView, which may set mission to null.
      this.sendRecallEvent(this.mission);
      this.refreshView();
   }

   @Override
   public void showBuildingUpgrade() {
      if (this.listener != null) {
         MissionRecord selectedHabitat = this.findSelectedHabitat();
         Mission mission = selectedHabitat != null ? selectedHabitat.getMissionOrNull() : null;
         if (mission != null) {
            // This cost comes from the record, while showSpeedupOption takes its cost from the
            // mission's buildSpeedupCost field.
            int cost = selectedHabitat.getBuildSpeedupCost();
            // Runs only when the confirm dialog calls the action; the record is captured here, and
            // its mission is read again at that point in startBuildingUpgrade.
            Action action = () -> this.startBuildingUpgrade(selectedHabitat, cost);
            this.listener.getCastleListener().showMissionOrderConfirm(this.habitat, selectedHabitat, this.player.getGold(), cost, action);
         }
      }

   }

   @Override
   public void showSpeedupOption() {
      if (this.listener != null) {
         MissionRecord selectedHabitat = this.findSelectedHabitat();
         Mission mission = selectedHabitat != null ? selectedHabitat.getMissionOrNull() : null;
         if (mission != null) {
            int cost = mission.buildSpeedupCost;
            Action action = () -> this.startSpeedup(mission, cost);
            this.listener.getCastleListener().showMissionGoldPrompt(this.habitat, mission, this.player.getGold(), cost, action);
         }
      }

   }

   private void startSpeedup(Mission mission, int costPerUnit) {
      this.missionRequests.startMission(this.requestRunner, this.habitat, mission, costPerUnit, () -> this.onSpeedupDone());
   }

   private void startBuildingUpgrade(MissionRecord missionRecord, int costPerUnit) {
      this.missionRequests.startMission(this.requestRunner, this.habitat, missionRecord.getMissionOrNull(), costPerUnit, () -> this.onBuildingUpgraded());
   }

   @Override
   public void attachObserver(MvpView listener) {
      this.setListener((MissionDetailListener)listener);
   }

   public void setListener(MissionDetailListener listener) {
      this.listener = listener;
   }

   @Override
   public void showMission(Session playerHabitat, GameModel gameModel, Mission mission, boolean forceShow) {
      // Ends the previous mission's load before starting a new one; a fresh CompositeDisposable is
      // needed because a disposed one no longer keeps added subscriptions.
      DisposableUtils.dispose(this.subscriptions);
      this.subscriptions = new CompositeDisposable();
      synchronized (this.modifiers) {
         this.modifiers.clear();
      }
      this.playerHabitat = playerHabitat;
      this.gameModel = gameModel;
      this.mission = mission;
      this.forceShow = forceShow;
      // getHabitatList on the session supplies the habitat whose missions and type are checked.
      this.habitat = playerHabitat.getHabitatList();
      this.player = playerHabitat.getPlayer();
      this.unitList = gameModel.units;
      // Amount arrays are built once here from the game lists and reused by every refreshView.
      this.unitAmounts = UnitUtils.toUnitAmountArray(this.unitList);
      this.resourceList = gameModel.resources;
      this.resourceAmounts = ResourceUtils.toIconArray(this.resourceList);
      this.loadModifiers();
   }

   private void updateActionState() {
      if (this.listener != null) {
         this.listener.setActionState(this.getMissionState(this.findSelectedHabitat()));
      }

   }

   private MissionRecord findSelectedHabitat() {
      MissionRecord missionRecord = null;
      if (this.mission != null) {
         // The first record whose mission id equals the shown mission's id wins; the result is
         // null when no mission is shown or none matches.
         for (MissionRecord record : (Iterable<MissionRecord>) (Iterable) this.habitat.getMissions()) {
            AbstractModelObject object = record.getMissionOrNull();
            if (object != null && object.getId() == this.mission.getId()) {
               missionRecord = record;
               break;
            }
         }
      }

      return missionRecord;
   }

   private void sendRecallEvent(Mission mission) {
      SoundEvent soundEvent = new SoundEvent(1, null, mission.getTagId());
      EventBus.getDefault().post(soundEvent);
   }

   @Override
   public void onDestroyView() {
      // Dropping the listener makes refreshView, updateActionState, showBuildingUpgrade and
      // showSpeedupOption do nothing; disposing stops a pending load from calling refreshView.
      this.listener = null;
      DisposableUtils.dispose(this.subscriptions);
   }
}
