/*
 * Keeps the signed-in player's own game state on top of the shared Player data: gold, cooldown
 * dates, conquest and medal counters, vacation data, building and subscription arrays, and lazily
 * resolved containers for the own alliance, invitations, applications and artifacts. Data comes in
 * through two calls. updateFromServer copies plain fields from a BkServerPlayer, but only when
 * that model carries gold. updateHabitatsAndAlliance resolves id and name arrays against a
 * Database. Many incoming fields use -1 or null to mean "not sent", so earlier values survive
 * partial updates. Several date getters clear a stored date once it has no time remaining. The
 * relation, permission and reservation helpers combine the alliance permission flags with the own
 * alliance's id and diplomacy.
 */
package com.dorrefen.bk.model;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.errors.Breadcrumbs;
import app.events3.GiftEvent;
import app.events3.ServerEvent;
import app.support.DrawableIds;
import app.support.StringIds;
import artifacts.PlayerArtifact;
import artifacts.PlayerArtifactList;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceCollection;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.provider.ListProvider;
import com.dorrefen.bk.model.server.Artifact;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.common.model.BkDeviceDate;
import servertime.ServerTimeOffset;
import regions.MedalSnapshot;
import org.greenrobot.eventbus.EventBus;
import events.NavigationEvent;
import events.ShowDialogEvent;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Fields start as empty arrays, zero, -1 or the current time, so getters return usable values
 * before the first server update has been applied.
 */
public class Player2 extends Player {
    private static final String LOG_TAG = "Player";
    /**
     * Starts empty and is replaced only when the server sends a non-null array, so an update
     * without this array keeps the previous building ids.
     */
    private String[] playerBuildingArray = new String[0];
    /**
     * Besides being returned to callers, its length is compared with each incoming subscription
     * array to detect that a subscription ended; see updateFromServer.
     */
    private String[] playerSubscriptionArray = new String[0];

    /**
     * Expiry is checked lazily on read: once the date has no time remaining the field is nulled,
     * and later calls return null until a server update assigns a new date.
     */
    @Nullable
    public BkDeviceDate getRemainingVacationHoursResetDate() {
        // The null check comes first so that hasRemaining is only called on a stored date; an
        // expired date is dropped here rather than on a timer.
        if (remainingVacationHoursResetDate != null && !remainingVacationHoursResetDate.hasRemaining()) {
            remainingVacationHoursResetDate = null;
        }

        return remainingVacationHoursResetDate;
    }

    /**
     * Array of Building Ids which the player is currently upgrading.
     */
    private String[] playerBuildingUpgradeArray = new String[0];
    /**
     * Set by every gold-carrying server update through setVacationStartDate, including to null,
     * and cleared lazily by its getter once expired.
     */
    @Nullable
    private BkDeviceDate vacationStartDate;

    /**
     * Returns {@link #vacationStartDate} if it has not expired, else clears it and returns null.
     *
     * @return Date when player started vacation
     */
    @Nullable
    public BkDeviceDate getVacationStartDate() {
        // Clearing the field here also changes canAbandonHabitat, which treats a non-null start
        // date as an active vacation.
        if (vacationStartDate != null && !vacationStartDate.hasRemaining()) {
            vacationStartDate = null;
        }
        return vacationStartDate;
    }

    /**
     * The number of gold the player has.
     */
    private int gold;
    /**
     * Overwritten on every gold-carrying update without a null check, so a missing value from the
     * server clears it.
     */
    private BkDeviceDate remainingVacationHoursResetDate;

    /**
     * Updated from the server only when its boxed Integer is non-null; setReportSetup can also
     * change it locally until the next such update.
     */
    private int reportSetup = 0;
    /**
     * Kept when the server sends null, so the last known read date persists across partial
     * updates.
     */
    private BkDeviceDate lastReadForumDate;

    /**
     * Copied on every gold-carrying update with no "not sent" check.
     */
    private boolean allianceHelpEligible;
    /**
     * The number of remaining vacation hours.
     */
    private int remainingVacationHours;
    /**
     * A dictionary of habitatTypeId => resourceType => resourceAmount.
     */
    private SparseArray conquerResourceAmountForTypeDictionary = new SparseArray<>(0);
    /**
     * A dictionary of habitatTypeId => conquestPoints.
     */
    private SparseIntArray conquestPointDictionary = new SparseIntArray(0);
    /**
     * Replaced on every gold-carrying update, so it holds whatever the model carries, including
     * null.
     */
    private SparseArray conquestResourceDictionary = new SparseArray<>(0);

    /**
     * Copied on every gold-carrying update.
     */
    private boolean usedRelocateHabitat;
    /**
     * Only replaced by a non-null server date; its getter nulls it once the date has passed.
     */
    private BkDeviceDate nextHabitatRelocationTime;
    /**
     * Date of the next eligible free daily reward.
     */
    @Nullable
    private BkDeviceDate nextDailyRewardDropClaimDate;
    /**
     * List of available missions.
     */
    private Set availableMissions = new TreeSet();
    /**
     * The current conquest points.
     */
    private int conquestPoints;
    /**
     * A dictionary of habitatTypeId => timestamp which is the next date/time on which it is legal to gain a free habitat of that type.
     */
    private final SparseArray nextLegalFreeHabitatPurchaseDates = new SparseArray();
    /**
     * The date/time when the player can abandon his habitat.
     */
    public BkDeviceDate abandonHabitatCooldown = BkDeviceDate.now();
    /**
     * Starts at the current time, so before any server update the cooldown reads as already
     * reached; unlike several other date getters, its getter never clears it.
     */
    private BkDeviceDate activityGiftCooldown = BkDeviceDate.now();
    /**
     * The array of diplomacy filter settings for support bridges.
     */
    private int[] welveRaDiplomacyFilterArray;
    /**
     * The required unit amount offset for the support bridge.
     */
    private int welveRaRequiredUnitAmountOffset;
    /**
     * Overwritten unconditionally by gold-carrying updates, so null from the server clears it; the
     * getter also nulls it lazily after expiry.
     */
    private BkDeviceDate attackProtectionCooldownEndDate;
    /**
     * The number of free attack protections used.
     */
    private int numberOfFreeAttackProtectionsUsed;
    /**
     * Assigned unconditionally by updates and nulled lazily by its getter once no time remains.
     */
    private BkDeviceDate freeFinishBuildingCooldown;
    /**
     * The server value -1 means "not sent" and leaves this count unchanged.
     */
    private int freeFinishBuildingCount;
    /**
     * List of events tracked by the player.
     */
    private List trackingEvents = new ArrayList(0);
    /**
     * List of events pending for the player.
     */
    private List pendingEvents = new ArrayList(0);
    /**
     * Each of these counters ignores a server value of -1 and otherwise takes the sent value.
     */
    private int allianceTreasuryDepositCounter;
    private int allianceMedalCount;
    private int allianceMedalCountWeekly;
    /**
     * The number of alliance medals the player has spent.
     */
    private int spentAllianceMedalCount;
    /**
     * List of {@link MedalSnapshot} representing medal data.
     */
    private List allianceMedalData = new ArrayList(0);
    /**
     * Only replaced by a non-null server date and returned without an expiry check.
     */
    private BkDeviceDate nextGemstoneDropDate;
    /**
     * A server value of -1 leaves the stored points unchanged.
     */
    private int activityPoints;
    /**
     * Used by getAllianceTreasuryEligibleDate as the start of the treasury participation wait; a
     * null from the server keeps the previous date.
     */
    private BkDeviceDate allianceJoinDate;
    /**
     * the current settings version
     */
    private int settingsVersion = -1;

    /**
     * Both vault values start at 0 and ignore a server value of -1.
     */
    private int vaultFillState = 0;
    private int vaultFillTarget = 0;
    /**
     * Used by isNewbie; while null, the player never counts as a beginner.
     */
    private BkDeviceDate creationDate;

    //--- Containers
    private final IdArrayProvider<AllianceCollection> allianceInvitations = new IdArrayProvider<>(new IdArrayProvider.Loader<AllianceCollection>() {
        // Turns the invitation id array into Alliance objects by looking each id up in the
        // database. A null or empty array, or a missing database, yields an empty collection of
        // capacity 0.
        @Override
        @NonNull
        public AllianceCollection resolveIds(@Nullable Database database, @Nullable int[] alliance) {
            AllianceCollection allianceCollection;

            if (alliance == null || alliance.length == 0 || database == null) {
                return new AllianceCollection(0);
            } else {
                // Capacity is the id count, but the final size can be smaller because unknown ids
                // are skipped.
                allianceCollection = new AllianceCollection(alliance.length);
            }

            // Ids that the database cannot resolve are dropped silently, so for example ids {3, 8}
            // with only 3 known give a one-element collection.
            for (int id : alliance) {
                Alliance found = database.getAlliance(id);
                if (found != null) {
                    allianceCollection.add(found);
                }
            }

            return allianceCollection;
        }

        // Reports Alliance as the element type this loader produces for the provider.
        @Override
        public Class getType() {
            return Alliance.class;
        }
    });

    /**
     * Same lookup as the invitations loader, applied to the ids of alliances the player has
     * applied to.
     */
    private final IdArrayProvider<AllianceCollection> allianceApplications = new IdArrayProvider<>(new IdArrayProvider.Loader<AllianceCollection>() {
        @Override
        @NonNull
        public AllianceCollection resolveIds(@Nullable Database database, @Nullable int[] alliance) {
            AllianceCollection allianceCollection;

            if (alliance == null || alliance.length == 0 || database == null) {
                return new AllianceCollection(0);
            } else {
                allianceCollection = new AllianceCollection(alliance.length);
            }

            // Unresolved ids are skipped without logging, so the collection holds only alliances
            // present in the database.
            for (int id : alliance) {
                Alliance found = database.getAlliance(id);
                if (found != null) {
                    allianceCollection.add(found);
                }
            }

            return allianceCollection;
        }

        @Override
        public Class getType() {
            return Alliance.class;
        }
    });

    /**
     * Resolves the player's artifact names through database.getArtifact into a PlayerArtifactList;
     * a null or empty name array, or no database, gives an empty list.
     */
    private final ListProvider artifacts = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        @NonNull
        public PlayerArtifactList resolveValues(@Nullable Database database, @Nullable String[] artifact) {
            PlayerArtifactList artifactList;

            if (artifact == null || artifact.length == 0 || database == null) {
                return new PlayerArtifactList(0);
            } else {
                artifactList = new PlayerArtifactList(artifact.length);
            }

            // Names the database does not know are skipped, so the list may be shorter than the
            // name array.
            for (String str : artifact) {
                PlayerArtifact found = database.getArtifact(str);
                if (found != null) {
                    artifactList.add(found);
                }
            }

            // Sorting runs after filtering, so the order comes from PlayerArtifactList.sort rather
            // than from the order of the server's names.
            artifactList.sort();
            return artifactList;
        }

        @Override
        public Class getType() {
            return Artifact.class;
        }
    });

    /**
     * Resolves the player's own alliance from an id array of which only the first element is read.
     * Whenever no OwnAlliance is found, the result is a new empty OwnAlliance rather than null, so
     * getAlliance2 callers can dereference it directly.
     */
    private final IdArrayProvider<OwnAlliance> alliance = new IdArrayProvider<>(new IdArrayProvider.Loader<OwnAlliance>() {
        @Override
        @NonNull
        public OwnAlliance resolveIds(@Nullable Database database, @Nullable int[] alliance) {
            OwnAlliance ownAlliance;

            // Every branch also reports the member count to Breadcrumbs: 0 when there is no
            // alliance, otherwise the found alliance's member count.
            if (alliance == null || alliance.length == 0 || database == null) {
                ownAlliance = new OwnAlliance();
                Breadcrumbs.setAllianceMembers(0);
            } else if (alliance[0] == -1) {
                ownAlliance = new OwnAlliance();
                Breadcrumbs.setAllianceMembers(0);
            } else {
                Alliance found = database.getAlliance(alliance[0]);
                // The instanceof test rejects both a null lookup and an Alliance that is not an
                // OwnAlliance; in those cases the mismatch is logged and an empty OwnAlliance is
                // used.
                if (found instanceof OwnAlliance) {
                    ownAlliance = (OwnAlliance) found;
                    Breadcrumbs.setAllianceMembers(ownAlliance.getMemberCount());
                } else {
                    ownAlliance = new OwnAlliance();
                    Logger.tag(LOG_TAG).log("Player has an alliance but was not found in the database: " + alliance[0]);
                    Breadcrumbs.setAllianceMembers(0);
                }
            }

            return ownAlliance;
        }

        @Override
        public Class getType() {
            return OwnAlliance.class;
        }
    });

    //--- Events
    @Override
    public void updateFromServer(@NonNull BkServerPlayer serverPlayerModel) {
        // The base class is updated first. The rest runs only when the model carries gold, so an
        // update without gold changes only the shared Player data.
        super.updateFromServer(serverPlayerModel);
        if (serverPlayerModel.hasGold()) {
            // The crash-report player id is refreshed on every gold-carrying update.
            Breadcrumbs.setPlayerId(getId());
            // Gold, the relocation flag and help eligibility are copied as sent, with no "not
            // sent" check.
            this.gold = serverPlayerModel.gold;
            this.usedRelocateHabitat = serverPlayerModel.usedRelocateHabitat;
            this.allianceHelpEligible = serverPlayerModel.allianceHelpEligible;

            BkDeviceDate lastReadForumDate = serverPlayerModel.lastReadForumDate;
            if (lastReadForumDate != null) {
                this.lastReadForumDate = lastReadForumDate;
            }

            // Assigned even when null, which clears the reset date.
            this.remainingVacationHoursResetDate = serverPlayerModel.remainingVacationHoursResetDate;

            BkDeviceDate nextRelocationDate = serverPlayerModel.nextHabitatRelocationTime;
            if (nextRelocationDate != null) {
                this.nextHabitatRelocationTime = nextRelocationDate;
            }

            BkDeviceDate nextDailyDate = serverPlayerModel.nextDailyRewardDropClaimDate;
            if (nextDailyDate != null) {
                this.nextDailyRewardDropClaimDate = nextDailyDate;
            }

            // The mission set is rebuilt only when an array is sent. It starts as a TreeSet but is
            // replaced with a HashSet here, so its iteration order after the first such update is
            // not sorted.
            if (serverPlayerModel.availableMissionsArray != null) {
                this.availableMissions = new HashSet(ArrayUtils.toList(serverPlayerModel.availableMissionsArray));
            }

            int conquest = serverPlayerModel.conquestPoints;
            // A negative value means "not sent", so the stored conquest points stay as they were.
            if (conquest >= 0) {
                this.conquestPoints = conquest;
            }

            // Both dictionaries are replaced as sent, including with null, unlike the conquer
            // dictionary below, which keeps its old value on null.
            this.conquestPointDictionary = serverPlayerModel.conquestPointDictionary;
            this.conquestResourceDictionary = serverPlayerModel.conquestResourceDictionary;

            SparseArray conquerArray = serverPlayerModel.conquerResourceAmountForTypeDictionary;
            if (conquerArray != null) {
                this.conquerResourceAmountForTypeDictionary = conquerArray;
            }

            int remainingVacationHours = serverPlayerModel.remainingVacationHours;
            if (remainingVacationHours >= 0) {
                this.remainingVacationHours = remainingVacationHours;
            }

            Integer setup = serverPlayerModel.reportSetup;
            if (setup != null) {
                this.reportSetup = setup;
            }

            // Called even when the server date is null, so a missing vacation start ends the
            // stored vacation.
            setVacationStartDate(serverPlayerModel.vacationStartDate);

            SparseArray<BkDeviceDate> nextLegalFreeHabitatPurchaseDates = serverPlayerModel.nextLegalFreeHabitatPurchaseDateDictionary;
            if (nextLegalFreeHabitatPurchaseDates != null) {
                // Entries are merged by key: habitat types absent from the server dictionary keep
                // their old dates. Each date is rebuilt with fromMillisAdjusted against the game
                // session before it is stored.
                for (int i = 0; i < nextLegalFreeHabitatPurchaseDates.size(); ++i) {
                    int key = nextLegalFreeHabitatPurchaseDates.keyAt(i);
                    BkDeviceDate date = BkDeviceDate.fromMillisAdjusted(nextLegalFreeHabitatPurchaseDates.get(key).getTime(), GameSession2.getInstance());
                    this.nextLegalFreeHabitatPurchaseDates.put(key, date);
                }
            }

            int[] welveRaDiplomacyFilterArray = serverPlayerModel.welveRaDiplomacyFilterArray;
            if (welveRaDiplomacyFilterArray != null) {
                this.welveRaDiplomacyFilterArray = welveRaDiplomacyFilterArray;
            }

            String[] playerBuildingArray = serverPlayerModel.playerBuildingArray;
            if (playerBuildingArray != null) {
                this.playerBuildingArray = playerBuildingArray;
            }

            // Subscriptions are tracked only on worlds with featureSubscription. When fewer
            // subscriptions arrive than are stored, a dialog that cannot be cancelled is shown,
            // for example 2 stored and 1 received; the very first update from an empty array never
            // shows it.
            if (serverPlayerModel.playerSubscriptionArray != null && GameSession2.getInstance().getDefaultValues().featureSubscription) {
                if (this.playerSubscriptionArray.length > serverPlayerModel.playerSubscriptionArray.length) {
                    // Confirming the dialog runs onSubscriptionDialogResult, which posts a
                    // NavigationEvent; the dialog itself is shown by whoever handles
                    // ShowDialogEvent on the bus.
                    AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder()
                            .setCancelable(false)
                            .setMessageResId(StringIds.subscriptionEndedMessage)
                            .setCancelable(false)
                            .setPositiveButton(StringIds.confirmLabel, (dialog, which) -> onSubscriptionDialogResult(dialog, which));

                    EventBus.getDefault().post(new ShowDialogEvent(builder));
                }
                // The new array is stored after the comparison, so the next update compares
                // against this one.
                this.playerSubscriptionArray = serverPlayerModel.playerSubscriptionArray;
            }

            int welveRaRequiredUnitAmountOffset = serverPlayerModel.welveRaRequiredUnitAmountOffset;
            // Only non-negative offsets are accepted; a negative value keeps the previous one.
            if (welveRaRequiredUnitAmountOffset >= 0) {
                this.welveRaRequiredUnitAmountOffset = welveRaRequiredUnitAmountOffset;
            }

            // Unconditional assignment: a null from the server removes the cooldown.
            this.attackProtectionCooldownEndDate = serverPlayerModel.attackProtectionCooldownEndDate;

            int numberOfFreeAttackProtectionsUsed = serverPlayerModel.numberOfFreeAttackProtectionsUsed;
            // -1 marks "not sent" here and in the counters below, which keeps the previous values.
            if (numberOfFreeAttackProtectionsUsed != -1) {
                this.numberOfFreeAttackProtectionsUsed = numberOfFreeAttackProtectionsUsed;
            }

            String[] playerBuildingUpgradeArray = serverPlayerModel.playerBuildingUpgradeArray;
            if (playerBuildingUpgradeArray != null) {
                this.playerBuildingUpgradeArray = playerBuildingUpgradeArray;
            }

            // Assigned even when null, clearing the cooldown.
            this.freeFinishBuildingCooldown = serverPlayerModel.freeFinishBuildingCooldown;

            int freeFinishBuildingCount = serverPlayerModel.freeFinishBuildingCount;
            if (freeFinishBuildingCount != -1) {
                this.freeFinishBuildingCount = freeFinishBuildingCount;
            }

            int allianceTreasuryDepositCounter = serverPlayerModel.allianceTreasuryDepositCounter;
            if (allianceTreasuryDepositCounter != -1) {
                this.allianceTreasuryDepositCounter = allianceTreasuryDepositCounter;
            }

            int allianceMedalCount = serverPlayerModel.allianceMedalCount;
            if (allianceMedalCount != -1) {
                this.allianceMedalCount = allianceMedalCount;
            }

            int allianceMedalCountWeekly = serverPlayerModel.allianceMedalCountWeekly;
            if (allianceMedalCountWeekly != -1) {
                this.allianceMedalCountWeekly = allianceMedalCountWeekly;
            }

            // Non-null dates replace the stored cooldowns; null keeps them.
            BkDeviceDate abandonHabitatCooldown = serverPlayerModel.abandonHabitatCooldown;
            if (abandonHabitatCooldown != null) {
                this.abandonHabitatCooldown = abandonHabitatCooldown;
            }

            BkDeviceDate activityGiftCooldown = serverPlayerModel.activityGiftCooldown;
            if (activityGiftCooldown != null) {
                this.activityGiftCooldown = activityGiftCooldown;
            }

            int spentAllianceMedalCount = serverPlayerModel.spentAllianceMedalCount;
            if (spentAllianceMedalCount != -1) {
                this.spentAllianceMedalCount = spentAllianceMedalCount;
            }

            BkDeviceDate allianceJoinDate = serverPlayerModel.allianceJoinDate;
            if (allianceJoinDate != null) {
                this.allianceJoinDate = allianceJoinDate;
            }

            int activityPoints = serverPlayerModel.activityPoints;
            if (activityPoints != -1) {
                this.activityPoints = activityPoints;
            }

            // settingsVersion starts at -1 and stays there until the server sends a version other
            // than -1.
            int settingsVersion = serverPlayerModel.settingsVersion;
            if (settingsVersion != -1) {
                this.settingsVersion = settingsVersion;
            }

            int vaultFillState = serverPlayerModel.vaultFillState;
            if (vaultFillState != -1) {
                this.vaultFillState = vaultFillState;
            }

            int vaultFillTarget = serverPlayerModel.vaultFillTarget;
            if (vaultFillTarget != -1) {
                this.vaultFillTarget = vaultFillTarget;
            }

            // Only a non-null date replaces the stored one, so the last known dates persist.
            BkDeviceDate nextGemstoneDropDate = serverPlayerModel.nextGemstoneDropDate;
            if (nextGemstoneDropDate != null) {
                this.nextGemstoneDropDate = nextGemstoneDropDate;
            }

            BkDeviceDate creationDate = serverPlayerModel.creationDate;
            if (creationDate != null) {
                this.creationDate = creationDate;
            }
        }
    }

    @Override
    public void updateHabitatsAndAlliance(@NonNull Database database, @NonNull BkServerPlayer serverPlayerModel) {
        // Habitats are updated whenever an array is sent, even without gold, and the castle count
        // passed to Breadcrumbs is read after that update.
        super.updateHabitatsAndAlliance(database, serverPlayerModel);
        if (serverPlayerModel.habitatArray != null) {
            getHabitats2().updateHabitats(database, serverPlayerModel.habitatArray);
            Breadcrumbs.setPlayerNumberOfCastles(habitatCount);
        }

        // Alliance lists, artifacts and event lists are refreshed only for gold-carrying models.
        if (serverPlayerModel.hasGold()) {
            // Invitations and applications keep their last resolved value when no array is sent.
            if (serverPlayerModel.allianceInvitationArray != null) {
                allianceInvitations.setIds(database, serverPlayerModel.allianceInvitationArray);
            }

            if (serverPlayerModel.allianceApplicationArray != null) {
                allianceApplications.setIds(database, serverPlayerModel.allianceApplicationArray);
            }

            // The alliance id is passed on every gold-carrying update; the loader turns a missing
            // or unknown alliance into an empty OwnAlliance.
            this.alliance.setId(database, serverPlayerModel.alliance);

            // Unlike the alliance lists, a missing artifact array resets the artifacts to an empty
            // list.
            if (serverPlayerModel.unexpiredPlayerArtifactArray != null) {
                artifacts.setValues(database, serverPlayerModel.unexpiredPlayerArtifactArray);
            } else {
                artifacts.setValues(database, new String[0]);
            }

            // Each tracked event name is looked up in the database. Unknown names are logged as an
            // exception but not thrown, and the list is replaced even if some names were dropped.
            if (serverPlayerModel.trackingEventArray != null) {
                List tempListElements = new ArrayList(serverPlayerModel.trackingEventArray.length);
                for (String name : serverPlayerModel.trackingEventArray) {
                    GiftEvent storedEvent = database.getGiftEvent(name);
                    if (storedEvent != null) {
                        tempListElements.add(storedEvent);
                    } else {
                        Logger.tag(LOG_TAG).logException(new IllegalStateException("Player is tracking an event not stored in database: " + name));
                    }
                }
                this.trackingEvents = tempListElements;
            }

            // Pending event names are resolved with database.takeTrackableEvent; names that return
            // null are logged and left out of the new list.
            if (serverPlayerModel.pendingEventArray != null) {
                List tempListElements = new ArrayList(serverPlayerModel.pendingEventArray.length);
                for (String name : serverPlayerModel.pendingEventArray) {
                    ServerEvent storedEvent = database.takeTrackableEvent(name);
                    if (storedEvent != null) {
                        tempListElements.add(storedEvent);
                    } else {
                        Logger.tag(LOG_TAG).logException(new IllegalStateException("Player is pending an event not stored in database: " + name + ". So looks like we should not remove events from DB"));
                    }
                }

                this.pendingEvents = tempListElements;
            }

            // Medal snapshots are resolved by name in the same way, with unknown names logged and
            // skipped.
            if (serverPlayerModel.allianceMedalDataArray != null) {
                List medalData = new ArrayList(serverPlayerModel.allianceMedalDataArray.length);
                for (String name : serverPlayerModel.allianceMedalDataArray) {
                    MedalSnapshot storedEvent = database.getAllianceMedal(name);
                    if (storedEvent != null) {
                        medalData.add(storedEvent);
                    } else {
                        Logger.tag(LOG_TAG).logException(new IllegalStateException("Player is allianceMedalData an event not stored in database: " + name));
                    }
                }
                this.allianceMedalData = medalData;
            }
        }
    }

    /**
     * Returns true only when the player may manage diplomacy or the entry belongs to this player,
     * and the entry's player is in an alliance with the same id as this player's alliance.
     * Otherwise the result is false, including for an entry player without an alliance.
     */
    public boolean isDiplomacyTargetFor(ReservationEntry reservationEntry) {
        int alliancePermissions = getAlliancePermission();
        Player player = reservationEntry.getPlayerBuilding();

        boolean checkPermission = AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(alliancePermissions) || (player.getId() == getId());
        if (checkPermission) {
            if (!player.isInAlliance()) {
                return false;
            } else if (player.getAlliance().getId() == getAlliance().getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Abandoning is allowed only when every check fails. Reading the vacation start through its
     * getter drops an expired date first, so a finished vacation does not block abandoning.
     */
    public boolean canAbandonHabitat() {
        HabitatCollection habitats = getHabitats2();
        boolean hasUsableHabitat = habitats.hasUsableHabitat();
        boolean hasPlayerHabitat = habitats.hasPlayerHabitat();
        boolean hasAttackingTransit = hasAttackingTransit();
        boolean isVacationActive = getVacationStartDate() != null;

        return !(isFirstHabitatFlagged() || hasUsableHabitat || hasPlayerHabitat || hasAttackingTransit || isVacationActive);
    }

    /**
     * Scans the owned habitats and stops at the first one with an active ATTACKER transit or a
     * local unit group whose battle type is 2; with no habitats the result is false.
     */
    boolean hasAttackingTransit() {
        for (OwnedHabitat own : getHabitats2()) {
            if (own.getActiveTransitList().ofType(Transit.Type.ATTACKER).size() > 0) {
                return true;
            } else {
                Iterable<HabitatUnitGroup> lstUnitGroup = own.getLocalUnitGroups();
                for (HabitatUnitGroup hug : lstUnitGroup) {
                    if (2 == hug.getBattleType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if a playerInstance is part of the same alliance.
     *
     * @param reservationEntry The entry checked
     * @return True if the playerInstance is part of the alliance.
     */
    public boolean isSameAllianceMember(ReservationEntry reservationEntry) {
        // Despite the name, true requires the entry's player to have this player's id and to be in
        // an alliance whose id matches this player's alliance; any other player gives false.
        Player checkPlayer = reservationEntry.getPlayerBuilding();

        if (checkPlayer.getId() == getId()) {
            if (checkPlayer.isInAlliance() && checkPlayer.getAlliance().getId() == getAlliance().getId()) {
                return true;
            }
        }
        return false;
    }

    //--- Internal
    void setHabitats(@NonNull Database database, @NonNull int[] ids) {
        // Builds a throwaway server model holding only this player's id and ArrayUtils.difference
        // of the given ids and the current habitat ids, and feeds it through
        // updateHabitatsAndAlliance so the habitat update path runs.
        BkServerPlayer server = new BkServerPlayer();
        server.id = this.getId();
        server.habitatArray = ArrayUtils.difference(ids, this.getHabitatIdList());
        updateHabitatsAndAlliance(database, server);
    }

    /**
     * Gets the date on which you are eligible to deposit in the alliance treasury.
     */
    public BkDeviceDate getAllianceTreasuryEligibleDate() {
        // Leaders get null, as does a player with no join date. Otherwise the date is the join
        // time plus allianceTreasuryParticipationSeconds: with 3600 seconds, a join at time T
        // gives T + 3,600,000 ms.
        if (isAllianceLeader()) {
            return null;
        }
        int receiveAllianceTreasuryParticipationSeconds = GameSession2.getInstance().getDefaultValues().allianceTreasuryParticipationSeconds;
        return (allianceJoinDate != null) ? BkDeviceDate.fromMillis(allianceJoinDate.getTime() + TimeUnit.SECONDS.toMillis(receiveAllianceTreasuryParticipationSeconds)) : null;
    }

    /**
     * Checks run in order: own player first, then own alliance, then the alliance's diplomacy
     * status for habitatOwnerId mapped to a title resource. Without an alliance, or with a
     * habitatOwnerId of 0 or less, it returns relationNone.
     */
    public int getRelationNameResId(int habitatOwnerId, int playerOwnerId) {
        if (getId() == playerOwnerId) {
            return DrawableIds.relationSelf;
        }

        int diplomacyLevel;
        if (isInAlliance() && habitatOwnerId > 0) {
            OwnAlliance playerAlliance = getAlliance2();
            if (playerAlliance.getId() == habitatOwnerId) {
                return DrawableIds.relationOwnAlliance;
            }
            diplomacyLevel = playerAlliance.getDiplomacy().statusFor(habitatOwnerId);
        } else {
            return DrawableIds.relationNone;
        }
        return DiplomacyUtils.getDiplomacyTitleRes(diplomacyLevel);
    }

    /** The relation image (drawable id) for a habitat of that alliance and player; see getRelationNameResId. */
    public int getDiplomacyIcon(int habitatOwnerId, int playerOwnerId) {
        return getRelationNameResId(habitatOwnerId, playerOwnerId);
    }

    /** Same as getDiplomacyIcon. */
    public int getRelationIcon(int habitatOwnerId, int playerOwnerId) {
        return getRelationNameResId(habitatOwnerId, playerOwnerId);
    }

    /** Same as getDiplomacyIcon. */
    public int getRelationImage(int habitatOwnerId, int playerOwnerId) {
        return getRelationNameResId(habitatOwnerId, playerOwnerId);
    }

    /** The relation level (5 self, 4 own alliance, else the diplomacy level); see getRelationLevel. */
    public int getRelation(int habitatOwnerId, int playerOwnerId) {
        return getRelationLevel(habitatOwnerId, playerOwnerId);
    }

    /**
     * Numeric form of the same decision: 5 for this player, 4 for the own alliance, otherwise the
     * diplomacy status. For example, playerOwnerId equal to getId() gives 5; no alliance gives 0.
     */
    public int getRelationLevel(int habitatOwnerId, int playerOwnerId) {
        if (getId() == playerOwnerId) {
            return 5;
        } else if (isInAlliance() && habitatOwnerId > 0) {
            OwnAlliance playerAlliance = getAlliance2();
            return playerAlliance.getId() == habitatOwnerId ? 4 : playerAlliance.getDiplomacy().statusFor(habitatOwnerId);
        }
        return 0;
    }

    @Nullable
    public BkDeviceDate getFreeFinishBuildingCooldown() {
        // Once this cooldown has no time remaining the field is nulled, so callers treat null as
        // "no cooldown".
        if (freeFinishBuildingCooldown != null && !freeFinishBuildingCooldown.hasRemaining()) {
            freeFinishBuildingCooldown = null;
        }
        return freeFinishBuildingCooldown;
    }

    public BkDeviceDate getAttackProtectionCooldownEndDate() {
        // Same lazy expiry as the other cooldowns; the next gold-carrying update may set a new
        // date or null.
        if (attackProtectionCooldownEndDate != null && !attackProtectionCooldownEndDate.hasRemaining()) {
            attackProtectionCooldownEndDate = null;
        }
        return attackProtectionCooldownEndDate;
    }

    public BkDeviceDate getNextHabitatRelocationTime() {
        // Cleared once passed, so a non-null result always still lies ahead when returned.
        if (nextHabitatRelocationTime != null && !nextHabitatRelocationTime.hasRemaining()) {
            nextHabitatRelocationTime = null;
        }
        return nextHabitatRelocationTime;
    }

    public BkDeviceDate getNextLegalFreeHabitatPurchaseDate(PublicHabitat.Type.PublicType type) {
        // Dates are keyed by type.id; a missing key returns null.
        BkDeviceDate date = (BkDeviceDate) nextLegalFreeHabitatPurchaseDates.get(type.id);
        if (date != null && !date.hasRemaining()) {
            // An expired date is replaced with null under the same key rather than removed, so
            // later reads see null without another hasRemaining call.
            this.nextLegalFreeHabitatPurchaseDates.put(type.id, null);
            date = null;
        }
        return date;
    }


    /**
     * Collects the database's reservations with status 1 that belong to this player and whose
     * player can show habitats.
     */
    public List getOwnedHabitats(Database altDb) {
        List tempList = new ArrayList();
        for (ReservationEntry reservation : altDb.getReservations()) {
            if (1 == reservation.getStatus() && reservation.getPlayerBuilding().canShowHabitats() && reservation.getPlayerBuilding().getId() == getId()) {
                tempList.add(reservation);
            }
        }

        return tempList;
    }

    /**
     * Same filter as getOwnedHabitats, but accepts every status except 2.
     */
    public List getSharedHabitats(Database altDb) {
        List tempList = new ArrayList();
        for (ReservationEntry reservation : altDb.getReservations()) {
            if (2 != reservation.getStatus() && reservation.getPlayerBuilding().canShowHabitats() && reservation.getPlayerBuilding().getId() == getId()) {
                tempList.add(reservation);
            }
        }
        return tempList;
    }

    public List getIdleHabitats(Database altDb) {
        List tempList = new ArrayList();
        for (ReservationEntry reservation : altDb.getReservations()) {
            // Get only requested ones.
            boolean requestedHabitat = reservation.isRequested() && !reservation.isAccepted() && !reservation.isPending();
            if (requestedHabitat && reservation.getPlayerBuilding().canShowHabitats() && reservation.getPlayerBuilding().getId() == getId()) {
                tempList.add(reservation);
            }
        }

        return tempList;
    }


    //--- Getters

    private static void onSubscriptionDialogResult(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new NavigationEvent(false));
    }

    /**
     * These getters return the stored arrays themselves, so a caller that changes an element
     * changes the player's state.
     */
    public String[] getPlayerBuildingArray() {
        return this.playerBuildingArray;
    }

    public String[] getPlayerBuildingUpgradeArray() {
        return this.playerBuildingUpgradeArray;
    }

    public String[] getPlayerSubscriptionArray() {
        return this.playerSubscriptionArray;
    }

    /**
     * Returns the OwnAlliance produced by the alliance loader for the last id set, which is an
     * empty OwnAlliance when none was found.
     */
    public OwnAlliance getAlliance2() {
        return this.alliance.get();
    }

    @Override
    public OwnAlliance getRelationContext() {
        return getAlliance2();
    }


    /**
     * Every call returns the HabitatCollection singleton, so this player's habitats are the
     * process-wide collection rather than a per-instance field.
     */
    public HabitatCollection getHabitats2() {
        return HabitatCollection.getInstance();
    }

    public int getRemainingVacationHours() {
        return this.remainingVacationHours;
    }

    /**
     * Builds a new HabitatMap from the collection on every call.
     */
    @Override
    public HabitatMap getHabitats() {
        return this.getHabitats2().toHabitatMap();
    }

    public int getReportSetup() {
        return this.reportSetup;
    }

    public int getSettingsVersion() {
        return this.settingsVersion;
    }

    @Override
    public boolean isInAlliance() {
        // A player is in an alliance only when the own alliance has a positive id.
        return getAlliance2().getId() > 0;
    }

    public SparseIntArray getConquerResourceAmountForType(PublicHabitat.Type.PublicType type) {
        // Returns null when the server sent no entry for this habitat type.
        return (SparseIntArray) conquerResourceAmountForTypeDictionary.get(type.id);
    }

    public int getSpentAllianceMedalCount() {
        return this.spentAllianceMedalCount;
    }

    public int[] getWelveRaDiplomacyFilterArray() {
        return this.welveRaDiplomacyFilterArray;
    }

    public int getWelveRaRequiredUnitAmountOffset() {
        return this.welveRaRequiredUnitAmountOffset;
    }

    public List getTrackingEvents() {
        return this.trackingEvents;
    }

    @Override
    public Set getOwnedMissionIds() {
        return availableMissions;
    }

    @Override
    public boolean hasHabitatCountChanged() {
        // A negative habitatCount counts as changed, as does any difference from the current
        // collection size.
        return this.habitatCount < 0 || this.habitatCount != getHabitats2().size();
    }

    public int getVaultFillState() {
        return vaultFillState;
    }

    public int getVaultFillTarget() {
        return vaultFillTarget;
    }

    public boolean canDisbandAlliance() {
        // Each permission check tests one AlliancePermission flag against the player's permission
        // bits.
        return AlliancePermission.PERMISSION_DISBAND_ALLIANCE.grants(getAlliancePermission());
    }

    public boolean canSendMassMail() {
        return AlliancePermission.PERMISSION_MASS_MAIL.grants(getAlliancePermission());
    }

    public boolean canModerateForum() {
        return AlliancePermission.PERMISSION_MODERATE_FORUM.grants(getAlliancePermission());
    }

    public boolean canManageDiplomacy() {
        return AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(getAlliancePermission());
    }

    public boolean containsHabitat(PublicHabitat publicHabitat) {
        return getHabitats2().containsHabitat(publicHabitat);
    }

    /** Player ids of the own alliance's known members (empty without an alliance). */
    public Set<Integer> getAllies() {
        // Returns an empty set without an alliance. Each member object is cast to PlayerInfo, so
        // the alliance's player list must hold PlayerInfo entries.
        Set<Integer> ids = new HashSet<>();
        Alliance alliance = isInAlliance() ? getAlliance() : null;
        if (alliance != null && alliance.getPlayers() != null) {
            for (Object member : alliance.getPlayers()) {
                ids.add(((PlayerInfo) member).getId());
            }
        }
        return ids;
    }

    /** The player's alliance (its id, name ...); see getAlliance. */
    public Alliance getAllianceInfo() {
        return getAlliance();
    }

    /** The player's alliance permission flags; see getAlliancePermission. */
    public int getPermissions() {
        return getAlliancePermission();
    }

    /** Whether the player handles the alliance's reservations (may see them); see canSeeReservations. */
    public boolean canCancelReservations() {
        return canSeeReservations();
    }

    /**
     * Whether the player may cancel that open reservation: one of its own in the alliance, or any
     * when it may assign reservations.
     */
    public boolean canCancelReservation(ReservationEntry reservationEntry) {
        // True for one of the player's own entries in the same alliance, as isSameAllianceMember
        // decides, or for any entry when PERMISSION_ASSIGN_RESERVATIONS is granted.
        return isSameAllianceMember(reservationEntry)
                || AlliancePermission.PERMISSION_ASSIGN_RESERVATIONS.grants(getAlliancePermission());
    }

    public boolean canSeeReservations() {
        return AlliancePermission.PERMISSION_SEE_RESERVATIONS.grants(getAlliancePermission());
    }

    public BkDeviceDate getActivityGiftCooldown() {
        return activityGiftCooldown;
    }

    /**
     * Whether the player may open the alliance buildings: an alliance member on a world with the
     * alliance treasury.
     */
    public boolean canUseAllianceBuildings() {
        // Both conditions are needed: the world must enable the alliance treasury and the player
        // must have a positive alliance id.
        return isInAlliance() && GameSession2.getInstance().getDefaultValues().featureAllianceTreasury;
    }

    public boolean canManageTreasury() {
        return AlliancePermission.PERMISSION_TREASURER_PERMISSION.grants(getAlliancePermission());
    }

    public AllianceCollection getAllianceApplications() {
        return allianceApplications.get();
    }

    public AllianceCollection getAllianceInvitations() {
        return allianceInvitations.get();
    }

    public BkDeviceDate getAllianceJoinDate() {
        return allianceJoinDate;
    }

    public boolean isUsedRelocateHabitat() {
        return usedRelocateHabitat;
    }

    public boolean isAllianceLeader() {
        return AlliancePermission.PERMISSION_ALLIANCE_LEADER.grants(getAlliancePermission());
    }

    public boolean hasLevelAtLeast(int level) {
        // Compares the player's points, not a separate level, with the given value.
        return this.getPoints() >= level;
    }

    public List getAllianceMedalData() {
        return allianceMedalData;
    }

    public int getAllianceTreasuryDepositCounter() {
        return allianceTreasuryDepositCounter;
    }

    public Set getAvailableMissions() {
        return availableMissions;
    }

    public SparseIntArray getConquestPointDictionary() {
        return conquestPointDictionary;
    }

    public int getAllianceMedalCount() {
        return allianceMedalCount;
    }

    public int getConquestPoints() {
        return conquestPoints;
    }

    //--- Setters
    public void setGold(int amount) {
        // A local change only; the next gold-carrying server update overwrites it.
        this.gold = amount;
    }

    public SparseArray getConquestResourceDictionary() {
        return conquestResourceDictionary;
    }

    public void setReportSetup(int reportSetup) {
        this.reportSetup = reportSetup;
    }

    public BkDeviceDate getCreationDate() {
        return creationDate;
    }

    /**
     * Whether the player is still a beginner: under newbie protection, which lasts
     * newbieProtectionDays from the player's creation and, with
     * featureNewbieProtectionEndsWithConquest, ends early at newbieProtectionConquestPoints conquest
     * points. Unknown creation date: not a beginner.
     */
    public boolean isNewbie() {
        // The conquest rule is checked first, so with featureNewbieProtectionEndsWithConquest
        // enabled, reaching the threshold ends protection whatever the creation date. Otherwise
        // creation on day 0 with 7 protection days means the player counts as a beginner until day
        // 7.
        com.dorrefen.bk.model.server.DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        if (defaultValues.featureNewbieProtectionEndsWithConquest
                && conquestPoints >= defaultValues.newbieProtectionConquestPoints) {
            return false;
        }
        return creationDate != null && BkDeviceDate.fromMillis(creationDate.getTime()
                + TimeUnit.DAYS.toMillis(defaultValues.getNewbieProtectionDays())).isInFuture();
    }

    public void setVacationStartDate(BkDeviceDate vacationStartDate) {
        this.vacationStartDate = vacationStartDate;
    }

    boolean isAllianceHelpEligible() {
        return allianceHelpEligible;
    }

    public void refreshAllianceRank(Database database) {
        // The rank comes from the current player state for this player's points and overwrites any
        // previous rank.
        primaryRank = database.getGenderedPlayerRankTable().findRankForPoints(getPoints());
    }

    public int getFreeFinishBuildingCount() {
        return freeFinishBuildingCount;
    }

    public int getGold() {
        return gold;
    }

    public BkDeviceDate getLastReadForumDate() {
        return lastReadForumDate;
    }

    public BkDeviceDate getNextDailyRewardDropClaimDate() {
        return nextDailyRewardDropClaimDate;
    }

    public int getAllianceMedalCountWeekly() {
        return allianceMedalCountWeekly;
    }

    public BkDeviceDate getNextGemstoneDropDate() {
        return nextGemstoneDropDate;
    }

    public int getNumberOfFreeAttackProtectionsUsed() {
        return numberOfFreeAttackProtectionsUsed;
    }

    @Override
    public Alliance getAlliance() {
        return getAlliance2();
    }

    public List getPendingEvents() {
        return pendingEvents;
    }

    public int getActivityPoints() {
        return activityPoints;
    }

    public PlayerArtifactList getArtifacts() {
        // The provider result is cast to PlayerArtifactList, matching what the artifacts resolver
        // returns.
        return (PlayerArtifactList) this.artifacts.get();
    }


    /** Resource id of silver (as the report and deposit sections key it). */
    private static final int SILVER_RESOURCE_ID = 6;

    /**
     * The player's silver. With global silver every owned habitat shows the one shared store, so
     * the first one's amount is it; otherwise the silver of all owned habitats is summed.
     */
    public int getSilverAmount() {
        // With global silver the first owned habitat's amount is returned immediately. Otherwise
        // amounts are summed: habitats holding 100, 200 and 300 give 600, or 100 when global. A
        // habitat without a silver entry counts as 0, and no owned habitats gives 0.
        boolean global = GameSession2.getInstance().getDefaultValues().battleSystemValues.silverIsGlobal;
        int total = 0;
        for (PublicHabitat habitat : getHabitats().toList()) {
            if (habitat instanceof OwnedHabitat) {
                Resource silver = ((OwnedHabitat) habitat).getResources().getResource(SILVER_RESOURCE_ID);
                int amount = silver != null ? silver.getAmount() : 0;
                if (global) {
                    return amount;
                }
                total += amount;
            }
        }
        return total;
    }

    /**
     * This player's troops away from home, by the habitat they stand at or go to: habitat id ->
     * (unit id -> count), summed over the remote unit groups of every owned habitat.
     */
    public SparseArray getHabitatTroopMap() {
        // Builds habitat id -> (unit id -> count) from the remote unit groups of owned habitats,
        // keyed by each group's target habitat id. Groups sharing a target are added together: two
        // groups at habitat 5 with 3 and 4 of unit 1 give {5: {1: 7}}.
        SparseArray result = new SparseArray();
        for (PublicHabitat habitat : getHabitats().toList()) {
            HabitatUnitList groups = habitat instanceof OwnedHabitat ? ((OwnedHabitat) habitat).getRemoteUnitGroups() : null;
            if (groups == null) {
                continue;
            }
            for (HabitatUnitGroup group : groups) {
                int targetId = group.getTargetHabitat().getId2();
                SparseIntArray counts = (SparseIntArray) result.get(targetId);
                if (counts == null) {
                    counts = new SparseIntArray();
                    result.put(targetId, counts);
                }
                ArrayUtils.accumulate(group.getUnitAmounts(), counts);
            }
        }
        return result;
    }

    /** Like getHabitatTroopMap, but only the total unit count per habitat id. */
    public SparseIntArray getTroopCountMap() {
        // Sums each habitat's unit counts into one number: {5: {1: 10, 2: 3}} gives {5: 13}.
        SparseIntArray result = new SparseIntArray();
        SparseArray troops = getHabitatTroopMap();
        for (int i = 0; i < troops.size(); i++) {
            SparseIntArray counts = (SparseIntArray) troops.valueAt(i);
            int total = 0;
            for (int j = 0; j < counts.size(); j++) {
                total += counts.valueAt(j);
            }
            result.put(troops.keyAt(i), total);
        }
        return result;
    }

    /**
     * The player's habitat counts by type as one short text: castles, then fortresses, cities and
     * metropolises while the player has any of them (e.g. "12 / 2 / 1").
     */
    public String getAmountOfCastlesAndFortressesAndCitiesString(android.content.Context context) {
        // Counts owned habitats by the ordinal of their public type, then prints counts up to the
        // highest ordinal that has any habitat. The first count is always printed, so counts [12,
        // 0, 1, 0] give "12 / 0 / 1" and no habitats give "0".
        int[] counts = new int[PublicHabitat.Type.PublicType.values().length];
        List<OwnedHabitat> owned = getHabitats2() != null ? getHabitats2().getHabitats(false) : null;
        if (owned != null) {
            for (OwnedHabitat habitat : owned) {
                counts[habitat.getPublicType().ordinal()]++;
            }
        }
        int last = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                last = i;
            }
        }
        StringBuilder text = new StringBuilder().append(counts[0]);
        for (int i = 1; i <= last; i++) {
            text.append(" / ").append(counts[i]);
        }
        return text.toString();
    }

    /** The player's gold balance (what paid actions such as protection are paid from); see getGold. */
    public int getBalance() {
        // Returns the stored gold unchanged, so any local setGold call is reflected here.
        return getGold();
    }
}
