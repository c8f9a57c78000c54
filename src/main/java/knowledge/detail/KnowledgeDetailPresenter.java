/*
 * Drives the detail screen for one knowledge (research item) of the session's current habitat.
 * showKnowledgeDetail stores the session, server data and knowledge, builds a CastlePremiumActions
 * helper and starts an asynchronous load. The load zips three Maybe sources of modifier ids,
 * resolves them to Modifier objects and swaps them into modifierSet on the main scheduler, after
 * which refreshView pushes mode, costs, requirements, enabled items and modifiers to the view. The
 * start, speed-up and finish entry points go through CastlePremiumActions and
 * KnowledgeNetworkRequests and redraw when their callbacks run, while onDestroyView drops the view
 * so later redraws do nothing.
 */
package knowledge.detail;

import android.util.SparseIntArray;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.game.castle.CastlePremiumActions;
import com.dorrefen.bk.ui.game.castle.KnowledgeNetworkRequests;
import com.dorrefen.bk.ui.game.castle.speedupfactories.KnowledgeSpeedUpFactory;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.view.BkValuesView;

import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.net.parse.RxNetHandlerFactory;
import app.support.DrawableIds;
import app.support.StringIds;
import app.attack.CountryBenefitHelper;
import game.modifiers.HeroSelections;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import org.greenrobot.eventbus.EventBus;
import time.DurationFormatter;
import events.SoundEvent;
import io.reactivex.disposables.CompositeDisposable;
import rxutil.DisposableUtils;
import app.log.Logger;
import mvp.MvpView;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.city.ConstructBuildingAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class KnowledgeDetailPresenter implements KnowledgeDetailView {
   private final SchedulerProvider scheduler;
   /**
    * Created anew by showKnowledgeDetail; load adds to it directly, so load must not run before
    * showKnowledgeDetail has set it.
    */
   private CompositeDisposable subscriptions;
   private KnowledgeSectionsView view;
   private Knowledge knowledge;
   private Player2 player;
   private OwnedHabitat habitat;
   private Session game;
   private RxNetHandlerFactory handlerFactory;
   private GameModel serverData;
   private GameResourceList resources;
   private SortedObjectList knowledges;
   private ModifierList modifiers;
   /**
    * Keyed by a resource's primaryKey; the Integer is unboxed into createValueItem's int
    * parameter, so every resource shown needs an entry.
    */
   private Map resourceImageIds;
   private final KnowledgeNetworkRequests helper = new KnowledgeNetworkRequests();
   private DefaultValues defaultValues;
   private CastlePremiumActions speedUpPresenter;
   /**
    * Modifiers from the last completed load; cleared by showKnowledgeDetail and replaced wholesale
    * by mergeModifiers, then used by buildDetailValues to adjust costs.
    */
   private final ModifierList modifierSet = new ModifierList();

   KnowledgeDetailPresenter(SchedulerProvider scheduler) {
      this.scheduler = scheduler;
   }

   /**
    * Plays the confirm sound, redraws, then drops the order's entry from the session's
    * notification cache by order id; the cache step is skipped when no session is set.
    */
   private void onBuildStarted(HabitatKnowledgeOrder order, String result) {
      SoundManager.playConfirm();
      refreshView();
      if (game != null) {
         game.getDatabase().getNotificationCache().remove(order.getOrderId());
      }

   }

   /**
    * Concatenates realm, player and country ids in that order and looks each up in the server
    * modifiers, skipping ids with no match. Example: ids [3], [7] and [9] where only 3 and 9 exist
    * give a list holding modifier 3 then 9. Without server data the list is empty.
    */
   private ModifierList collectModifiers(int[] realmBuildings, int[] playerBuildings, int[] countryStartings) {
      int[] allBuildingIds = ArrayUtils.concatAll(new int[][]{realmBuildings, playerBuildings, countryStartings});
      ModifierList modifiers = new ModifierList();
      int[] ids = allBuildingIds;
      int count = allBuildingIds.length;

      for(int index = 0; index < count; ++index) {
         int buildingId = ids[index];
         Modifier modifier = this.serverData != null ? this.serverData.modifiers.findById(buildingId) : null;
         if (modifier != null) {
            modifiers.addObject(modifier);
         }
      }

      return modifiers;
   }

   /**
    * Clearing before copying makes a repeated load replace the set instead of adding to it; the
    * returned Completable is already complete, so the load chain finishes right after the swap.
    */
   private CompletableSource mergeModifiers(ModifierList realmModifiers) {
      modifierSet.clear();
      modifierSet.addAllFrom(realmModifiers);
      return Completable.complete();
   }

   private void showError(Throwable error) {
      if (view != null) {
         view.onFailure(error);
      } else {
         Logger.tag("KnowledgeDetailPresenter").error(error);
      }

   }

   /**
    * True plays the confirm sound, false posts a sound event for the current knowledge; both
    * redraw afterwards.
    */
   private void onSpeedUpResult(Boolean result) {
      if (result) {
         SoundManager.playConfirm();
      } else {
         postKnowledgeEvent(knowledge);
      }

      refreshView();
   }

   private void onSpeedUpError(String error) {
      SoundManager.playConfirm();
      refreshView();
   }

   /**
    * On completion the callback re-reads the presenter's knowledge, which refreshView may have
    * cleared meanwhile, and posts the sound event only if it is still set before redrawing.
    */
   private void startResearch(int currentResource) {
      if (knowledge != null) {
         helper.upgradeKnowledge(handlerFactory, habitat, knowledge, currentResource, new Action() {
            @Override
            public void call() {
               Knowledge current = getKnowledge(KnowledgeDetailPresenter.this);
               if (current != null) {
                  postKnowledge(KnowledgeDetailPresenter.this, current);
               }
               refreshPresenter(KnowledgeDetailPresenter.this);
            }
         });
      }

   }

   /**
    * Needs habitat set by showKnowledgeDetail, since its type is read below; the mode is set
    * before the sections.
    */
   private void refreshView() {
      if (view != null) {
         view.setMode(getKnowledgeState(findHabitatItem()));
         // A knowledge that is not available for this habitat type is dropped.
         if (knowledge != null && Ints.asList(knowledge.habitatTypeArray).contains(habitat.getType().id)) {
            view.showSections(knowledge, findHabitatItem(), habitat, getRequiredKnowledge(), getEnabledKnowledge(), buildDetailValues(modifierSet), getModifiers());
         } else {
            // Clearing it before the arguments below are evaluated makes the requirement, enabled,
            // value and modifier lists all empty; the mode set above was still computed from the
            // dropped knowledge.
            knowledge = null;
            view.showSections(null, null, habitat, getRequiredKnowledge(), getEnabledKnowledge(), buildDetailValues(modifierSet), getModifiers());
         }
      }

   }

   /**
    * Each entry maps a resource id to a base amount, which is adjusted by the "Knowledge"
    * modifiers, formatted, and marked enabled only if the habitat holds at least the adjusted
    * amount. Ids unknown to the server resources add no item.
    */
   private void addResourceValues(List items, SparseIntArray buildResources, ModifierList modifiers) {
      for(int i = 0; i < buildResources.size(); ++i) {
         int currentResource = buildResources.keyAt(i);
         int playerBonus = modifiers.applyModifiedValue("Knowledge", 0, buildResources.valueAt(i));
         String javaCharSequence = ResourceManager.getInstance().formatNumberWithOptions(playerBonus, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
         GameResource resource = (GameResource)resources.findById(currentResource);
         if (resource != null) {
            items.add(createValueItem(habitat.getResources().hasAtLeast(currentResource, playerBonus), (Integer)resourceImageIds.get(resource.primaryKey), javaCharSequence, resource.getNameResId()));
         }
      }

   }

   /**
    * Shown only when both the volume resource and amount are positive. The icon comes from
    * volumeResource, while sufficiency reads the habitat's resource with id 4; a missing resource
    * counts as insufficient.
    */
   private void addVolumeValue(List items) {
      if (knowledge != null && knowledge.volumeResource > 0 && knowledge.volumeAmount > 0) {
         HabitatResourceMap resourceStates = habitat.getResources();
         GameResource volumeResource = (GameResource)resources.findById(knowledge.volumeResource);
         if (volumeResource != null) {
            Resource currentCulture = resourceStates.getResource(4);
            boolean sufficientVolumeResources = currentCulture != null && currentCulture.getAmount() >= knowledge.volumeAmount;
            String productionFormatted = ResourceManager.getInstance().formatNumberWithOptions(knowledge.volumeAmount, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
            items.add(createValueItem(sufficientVolumeResources, (Integer)resourceImageIds.get(volumeResource.primaryKey), productionFormatted, StringIds.required_volume));
         }
      }

   }

   // Display mode for the view; 0 when no other state applies.
   private int getKnowledgeState(HabitatKnowledgeOrder order) {
      // Checks run in priority order: known beats an active order, which beats a pending one.
      // Example: a knowledge already known that also has an active order yields 1.
      if (knowledge == null) {
         return 0;
      } else if (knowledge.isKnownBy(habitat)) {
         return 1;
      } else if (order != null && order.isActive()) {
         return 2;
      } else {
         return order != null && order.isPending() ? 3 : 0;
      }
   }

   /**
    * Items are appended in a fixed order: resource costs, then volume, then build time.
    */
   private List buildDetailValues(ModifierList modifiers) {
      List items = new ArrayList();
      if (knowledge != null) {
         addResourceValues(items, knowledge.buildResourceDictionary, modifiers);
         addVolumeValue(items);
         // The duration is scaled by 1000 before formatting, so 90 is passed as 90000.
         String dateString = DurationFormatter.format(knowledge.buildDuration * 1000);
         items.add((new BkValuesView.ValueItem()).setIcon2(DrawableIds.build_time).setText2(dateString).setNameRes(StringIds.build_time));
      }

      return items;
   }

   /**
    * Concatenates enabled knowledge, then units, then buildings; categories missing from the map
    * are skipped, and no knowledge or an empty map gives an immutable empty list.
    */
   private List getEnabledKnowledge() {
      if (knowledge != null) {
         Map enables = knowledge.getEnabledItems();
         if (!enables.isEmpty()) {
            List items = new ArrayList();
            List knowledgeItems = (List)enables.get(Knowledge.Enables.KNOWLEDGE);
            if (knowledgeItems != null) {
               items.addAll(knowledgeItems);
            }

            List unitItems = (List)enables.get(Knowledge.Enables.UNITS);
            if (unitItems != null) {
               items.addAll(unitItems);
            }

            List buildingItems = (List)enables.get(Knowledge.Enables.BUILDINGS);
            if (buildingItems != null) {
               items.addAll(buildingItems);
            }

            return items;
         }
      }

      return Collections.emptyList();
   }

   /**
    * Linear scan returning the first order whose knowledge id matches; orders without a knowledge
    * are skipped, and no knowledge or no match returns null.
    */
   private HabitatKnowledgeOrder findHabitatItem() {
      if (knowledge != null) {
         Iterator iterator = habitat.getKnowledgeOrders().iterator();

         while(iterator.hasNext()) {
            HabitatKnowledgeOrder order = (HabitatKnowledgeOrder)iterator.next();
            AbstractModelObject object = order.getKnowledge();
            if (object != null && knowledge.getId() == object.getId()) {
               return order;
            }
         }
      }

      return null;
   }

   private Completable loadDetails() {
      // -1 stands in for the ids when habitat or player is not set.
      int worldId = habitat != null ? habitat.getId2() : -1;
      int realmId = player != null ? player.getId() : -1;
      String[] playerWorlds = player != null ? player.getPlayerBuildingArray() : new String[0];
      // If any source completes empty, Maybe.zip completes without calling the zipper, so
      // flatMapCompletable completes without merging and the refresh shows the set as cleared by
      // showKnowledgeDetail.
      return Maybe.zip(this.createIdsObservable(worldId, realmId), this.createOwnedIdsObservable(), GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(game, serverData, playerWorlds, scheduler), (realmBuildings, playerBuildings, countryBuildings) -> {
         return this.collectModifiers((int[])realmBuildings, (int[])playerBuildings, countryBuildings);
      }).subscribeOn(scheduler.io()).observeOn(scheduler.main()).flatMapCompletable((modifiers) -> {
         return this.mergeModifiers((ModifierList)modifiers);
      });
   }

   /**
    * Keeps the order of requiredKnowledgeArray with one lookup result per id; otherwise returns a
    * new empty mutable list.
    */
   private List getRequiredKnowledge() {
      if (knowledge != null && hasRequiredKnowledge()) {
         List knowledgeItems = new ArrayList();
         int[] requiredKnowledgeArray = knowledge.requiredKnowledgeArray;
         int length = requiredKnowledgeArray.length;

         for(int i = 0; i < length; ++i) {
            int itemId = requiredKnowledgeArray[i];
            knowledgeItems.add((Knowledge)knowledges.findById(itemId));
         }

         return knowledgeItems;
      } else {
         return new ArrayList(0);
      }
   }

   /**
    * For each id in modifierArray the whole server modifier list is scanned, so the output follows
    * modifierArray order and ids with no match contribute nothing.
    */
   private List getModifiers() {
      if (knowledge != null) {
         int[] modifierIds = knowledge.modifierArray;
         if (!ArrayUtils.isEmpty(modifierIds)) {
            List items = new ArrayList();
            int[] ids = modifierIds;
            int count = modifierIds.length;

            for(int index = 0; index < count; ++index) {
               int modifierId = ids[index];
               Iterator iterator = this.modifiers.iterator();

               while(iterator.hasNext()) {
                  Modifier modifier = (Modifier)iterator.next();
                  if (modifier.getId() == modifierId) {
                     items.add(modifier);
                  }
               }
            }

            return items;
         }
      }

      return Collections.emptyList();
   }

   /**
    * Clears earlier pending work before subscribing, then redraws on success or reports the error
    * on the main scheduler.
    */
   private void load() {
      DisposableUtils.clear(subscriptions);
      subscriptions.add(loadDetails().observeOn(scheduler.main()).subscribe(() -> {
         refreshView();
      }, (error) -> {
         showError(error);
      }));
   }

   /**
    * Needs both player and view; if either is missing the previous helper is left unchanged.
    */
   private void createSpeedUpPresenter() {
      OwnedHabitat castle = game != null ? game.getHabitatList() : null;
      if (player != null && view != null) {
         speedUpPresenter = new CastlePremiumActions(defaultValues, castle, player, view.getCastleListener());
      }

   }

   /**
    * Stores the handler factory used by every network request below, so it must arrive before
    * research or a speed-up starts.
    */
   @Override
   public void onResult(RxNetHandlerFactory handlerFactory) {
      this.handlerFactory = handlerFactory;
   }

   public void setView(KnowledgeSectionsView view) {
      this.view = view;
   }

   /**
    * The cast throws ClassCastException for any view that is not a KnowledgeSectionsView.
    */
   @Override
   public void attachObserver(MvpView view) {
      this.setView((KnowledgeSectionsView)view);
   }

   /**
    * Starts the speed_up flow for the habitat's active order of this knowledge, using the order's
    * own knowledge; nothing happens without a view, an order, an order knowledge or the helper.
    * Boosts go to speedUpByTime, results to onBuildStarted.
    */
   @Override
   public void showRequirements() {
      if (view != null) {
         HabitatKnowledgeOrder research = findHabitatItem();
         if (research != null) {
            Knowledge currentKnowledge = research.getKnowledge();
            if (speedUpPresenter != null && currentKnowledge != null) {
               speedUpPresenter.speedUp(new KnowledgeSpeedUpFactory(StringIds.speed_up, (boostId, requiredGold, requiredDiamonds, onSuccess, onError) -> {
                  this.speedUpByTime(currentKnowledge, boostId, requiredGold, requiredDiamonds, onSuccess, onError);
               }, research, view.getCastleListener(), (result) -> {
                  onBuildStarted(research, (String)result);
               }, e -> showError((Throwable) e)));
            }

         }
      }
   }

   /**
    * Same preconditions as showRequirements, but labelled finish_now; boosts go to
    * speedUpByResource and the result callback to onSpeedUpError.
    */
   @Override
   public void showUpgrades() {
      if (view != null) {
         HabitatKnowledgeOrder research = findHabitatItem();
         if (research != null) {
            Knowledge currentKnowledge = research.getKnowledge();
            if (speedUpPresenter != null && currentKnowledge != null) {
               speedUpPresenter.speedUp(new KnowledgeSpeedUpFactory(StringIds.finish_now, (context, key, value, onSuccess, onError) -> {
                  this.speedUpByResource(currentKnowledge, context, key, value, onSuccess, onError);
               }, research, view.getCastleListener(), (error) -> {
                  this.onSpeedUpError((String)error);
               }, e -> showError((Throwable) e)));
            }

         }
      }
   }

   /**
    * Old subscriptions are disposed first so a previous knowledge's load cannot overwrite
    * modifierSet; game and serverData are dereferenced and must not be null.
    */
   @Override
   public void showKnowledgeDetail(Session game, GameModel serverData, Knowledge knowledge, Map resourceImageIds, DefaultValues defaultValues) {
      DisposableUtils.dispose(subscriptions);
      modifierSet.clear();
      subscriptions = new CompositeDisposable();
      this.game = game;
      this.serverData = serverData;
      this.knowledge = knowledge;
      // Every field is assigned before createSpeedUpPresenter and load, since both read them.
      habitat = game.getHabitatList();
      resources = serverData.resources;
      knowledges = serverData.knowledge;
      modifiers = serverData.modifiers;
      this.resourceImageIds = resourceImageIds;
      this.defaultValues = defaultValues;
      player = game.getPlayer();
      createSpeedUpPresenter();
      load();
   }

   /**
    * Requires the helper, view and knowledge; the start action reaches startResearch through
    * onResearchStarted, and the Boolean result goes to onSpeedUpResult.
    */
   @Override
   public void showOverview() {
      if (speedUpPresenter != null && view != null && knowledge != null) {
         speedUpPresenter.startUpgrade(new ConstructBuildingAction((actionId, action, onSuccess, onError) -> {
            this.onResearchStarted(actionId, action, onSuccess, onError);
         }, view.getCastleListener(), habitat, knowledge, (result) -> {
            this.onSpeedUpResult((Boolean)result);
         }, e -> showError((Throwable) e)));
      }

   }

   /**
    * Knowledge, habitat and data fields stay set; a later showKnowledgeDetail creates fresh
    * subscriptions and a new helper.
    */
   @Override
   public void onDestroyView() {
      DisposableUtils.dispose(subscriptions);
      speedUpPresenter = null;
      view = null;
   }

   /**
    * Redraws once the loadKnowledge request's callback runs.
    */
   private void speedUpByTime(Knowledge knowledge, int boostId, String requiredGold, String requiredDiamonds, ResultCallback onSuccess, ResultCallback onError) {
      helper.loadKnowledge(handlerFactory, habitat, knowledge, boostId, () -> {
         refreshView();
      });
   }

   /**
    * Redraws once the resetKnowledge request's callback runs.
    */
   private void speedUpByResource(Knowledge knowledge, int boostId, String requiredResources, String action, ResultCallback onSuccess, ResultCallback onError) {
      helper.resetKnowledge(handlerFactory, habitat, knowledge, boostId, () -> {
         refreshView();
      });
   }

   /**
    * The action id is passed on to startResearch as the resource argument.
    */
   private void onResearchStarted(int actionId, String action, ResultCallback onSuccess, ResultCallback onError) {
      startResearch(actionId);
   }

   /**
    * Posts on the default EventBus; knowledge must not be null because its identifier is read.
    */
   private void postKnowledgeEvent(Knowledge knowledge) {
      EventBus.getDefault().post(new SoundEvent(1, null, knowledge.getIdentifier()));
   }

   /**
    * Static accessor used by the anonymous Action in startResearch.
    */
   static void refreshPresenter(KnowledgeDetailPresenter presenter) {
      presenter.refreshView();
   }

   /**
    * Read by the startResearch callback to see the knowledge current at completion time.
    */
   static Knowledge getKnowledge(KnowledgeDetailPresenter presenter) {
      return presenter.knowledge;
   }

   /**
    * Builds one enabled or disabled row of icon, formatted value and label.
    */
   private BkValuesView.ValueItem createValueItem(boolean enabled, int imageResource, String value, int label) {
      return (new BkValuesView.ValueItem()).setEnabled2(enabled).setIcon2(imageResource).setText2(value).setNameRes(label);
   }

   private int[] computeOwnedIds() {
      return CountryBenefitHelper.Companion.getCountryBenefitIds(this.habitat, this.game, this.serverData);
   }

   /**
    * Runs on the io scheduler; a null result makes the Maybe empty, which ends the zip in
    * loadDetails without merging.
    */
   private Maybe createOwnedIdsObservable() {
      return Maybe.fromCallable(() -> {
         return computeOwnedIds();
      }).subscribeOn(scheduler.io());
   }

   private int[] computeIds(int worldId, int realmId) {
      return HeroSelections.INSTANCE.getModifierIds(game, serverData, worldId, realmId);
   }

   /**
    * The ids are captured when loadDetails runs, not when the callable executes on the io
    * scheduler.
    */
   private Maybe createIdsObservable(final int worldId, final int realmId) {
      return Maybe.fromCallable(() -> {
         return computeIds(worldId, realmId);
      }).subscribeOn(scheduler.io());
   }

   /**
    * True only with a knowledge whose required array is non-empty.
    */
   private boolean hasRequiredKnowledge() {
      return knowledge != null && !ArrayUtils.isEmpty(knowledge.requiredKnowledgeArray);
   }

   /**
    * Static bridge letting the startResearch callback post the knowledge sound event.
    */
   static void postKnowledge(KnowledgeDetailPresenter presenter, Knowledge knowledge) {
      presenter.postKnowledgeEvent(knowledge);
   }
}
