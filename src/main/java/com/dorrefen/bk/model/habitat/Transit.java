/*
 * Models one troop or resource movement between habitats. updateFromServer copies the id, times,
 * type, unit and resource counts and slowest unit from a BkServerTransit, and updateHabitats
 * points two lazily resolving IdArrayProvider fields at the source and destination habitat ids in
 * the Database. The Type enum maps server transit type ids to a returning flag and icons, while
 * MovementType groups transits for display and picks them out of a TransitList for a habitat. The
 * static helpers addMovementEntries and addUnitEntries turn those groups and count maps into
 * MovementSelection and TroopSelection rows. Time and type queries need updateFromServer to have
 * run first, since the arrival time and type start out null.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;
import android.util.SparseIntArray;

import selection.MovementSelection;
import app.habitat.info.TroopSelection;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerTransit;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.units.TroopType;
import com.dorrefen.common.model.BkDeviceDate;
import app.log.Logger;
import com.dorrefen.bk.R;
import time.DurationFormatter;

import java.util.List;

public class Transit
{
    private String transitId;
    private BkDeviceDate departureTime;
    private BkDeviceDate arrivalEta;
    private Type type;
    /**
     * addMovementEntries treats -1 here as no unit and skips it.
     */
    private int slowestUnitId;
    // Unit counts by unit id
    private SparseIntArray unitCounts = new SparseIntArray();
    /**
     * Replaced by the server's map in updateFromServer, so this initial empty map lasts only until
     * the first update.
     */
    private SparseIntArray resourceCounts = new SparseIntArray();
    /**
     * Stays null until setMovementType is called; nothing in this class sets it.
     */
    private MovementType movementType = null;

    /**
     * Each constant pairs a numeric id with title drawables and a rule for picking its transits
     * from a TransitList for one habitat; several constants ignore the habitat argument.
     */
    public static enum MovementType
    {
        /**
         * Yields an empty list and 0 for both titles, so an unknown id resolved through fromId
         * shows nothing.
         */
        UNDEFINED(-1) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return 0;
            }

            @Override
            public int getSyncTitleRes() {
                return 0;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                return new TransitList();
            }
        },
        OUTGOING_ATTACK(0) {
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                // Keeps ATTACKER transits sent from the given habitat, matched by id2; a null
                // habitat yields an empty list.
                TransitList attackers = transits.ofType(Type.ATTACKER);
                TransitList result = new TransitList();
                for (Transit t : attackers) {
                    if (habitat != null && t.getSourceHabitat() != null && t.getSourceHabitat().getId2() == habitat.getId2()) {
                        result.add(t);
                    }
                }
                return result;
            }

            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return 0;
            }

            @Override
            public int getSyncTitleRes() {
                return 0;
            }
        },
        INCOMING_ATTACK(1) {
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                // Matches on getAttackerHabitat, which reads the destination provider, so this
                // keeps attacks heading to the habitat.
                TransitList attackers = transits.ofType(Type.ATTACKER);
                TransitList result = new TransitList();
                for (Transit t : attackers) {
                    if (habitat != null && t.getAttackerHabitat() != null && t.getAttackerHabitat().getId2() == habitat.getId2()) {
                        result.add(t);
                    }
                }
                return result;
            }

            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return 0;
            }

            @Override
            public int getSyncTitleRes() {
                return 0;
            }
        },
        OUTGOING_DEFENCE(2) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.outgoing_defense;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.outgoing_defense;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                // Unlike the attack selectors, this dereferences habitat, which therefore must be
                // non-null.
                return transits.ofType(Type.DEFENSE).excludeSource(habitat.getId2());
            }
        },
        INCOMING_DEFENCE(3) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                // The title comes from the habitat's public type rather than a fixed drawable, so
                // habitat must be non-null.
                return habitat.getPublicType().res.overlayRes();
            }
            @Override
            public int getSyncTitleRes() {
                return R.drawable.incoming_defense;
            }
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                return transits.ofType(Type.DEFENSE).filterBySource(habitat.getId2());
            }
        },
        OUTGOING_TRANSPORT(4) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.outgoing_transport;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.outgoing_transport;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                return transits.ofType(Type.TRANSPORT).excludeSource(habitat.getId2());
            }
        },
        INCOMING_AND_RETURNING_TRANSPORT(5) {
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                TransitList result = new TransitList();
                // Returning transports are added before TRANSPORT ones, so they come first in the
                // result.
                result.addAll(transits.ofType(Type.RETURN_TRANSPORT).filterBySource(habitat.getId2()));
                result.addAll(transits.ofType(Type.TRANSPORT).filterBySource(habitat.getId2()));
                return result;
            }

            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return habitat.getPublicType().res.unitIconRes();
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.incoming_transport;
            }
        },
        RETURNING_DEFENSE(6) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.returning_defense;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.returning_defense;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                // Returns every RETURN_DEFENSE transit in the list; the habitat argument is not
                // used.
                return transits.ofType(Type.RETURN_DEFENSE);
            }
        },
        RETURNING_ATTACKER(7) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.returning_attack;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.returning_attack;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                return transits.ofType(Type.RETURN_ATTACKER);
            }
        },
        MISSION(8) {
            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.mission;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.mission;
            }

            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                return null;
            }
        },
        SPY(9) {
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                TransitList result = new TransitList();
                // Collects SPY and then RETURN_SPY transits without any habitat filter, so habitat
                // may be null here.
                result.addAll(transits.ofType(Type.SPY));
                result.addAll(transits.ofType(Type.RETURN_SPY));
                return result;
            }

            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return R.drawable.spy;
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.spy;
            }
        },
        RETURNING_TRANSPORT(10) {
            @Override
            public TransitList selectTransits(TransitList transits, PublicHabitat habitat) {
                TransitList result = new TransitList();
                // A null habitat gives an empty list here, but getTitleRes below still
                // dereferences it.
                if (habitat != null) {
                    result.addAll(transits.ofType(Type.RETURN_TRANSPORT).filterBySource(habitat.getId2()));
                }
                return result;
            }

            @Override
            public int getTitleRes(PublicHabitat habitat) {
                return habitat.getPublicType().res.unitIconRes();
            }

            @Override
            public int getSyncTitleRes() {
                return R.drawable.incoming_transport;
            }
        };

        public final int id;

        MovementType(int id) {
            this.id = id;
        }

        public static final MovementType fromId(int id) {
            // Ids with no constant, such as 11, fall back to UNDEFINED rather than null.
            return BY_ID.get(id, UNDEFINED);
        }

        public abstract int getTitleRes(PublicHabitat habitat);
        public abstract int getSyncTitleRes();
        public abstract TransitList selectTransits(TransitList transits, PublicHabitat habitat);

        /**
         * Filled in by the static block below. Enum constructors can't use this field, because
         * static fields are initialized only after all constants are built; the block must stay
         * after this declaration or it would see null.
         */
        public static final SparseArray<MovementType> BY_ID = new SparseArray<MovementType>();
        static {
            for (MovementType type : MovementType.values()) {
                BY_ID.put(type.id, type);
            }
        }
    }

    /**
     * Transit kinds as sent by the server, each with its id, a flag for the returning leg and its
     * icon rules.
     */
    public static enum Type
    {
        /**
         * Logs an error and returns 0 as the drawable.
         */
        UNDEFINED(-1, false) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                Logger.forTag("Transit").error(new UnsupportedOperationException("trying to get icon for undefined type"),"trying to get icon for undefined type");
                return 0;
            }
        },
        DEFENSE(0, false) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                // Shows the habitat type's overlay when the transit's destination habitat has the
                // given id, and the outgoing defense drawable otherwise.
                return matchesHabitatId(transit, habitatId) ? type.res.overlayRes() : R.drawable.outgoing_defense;
            }

            @Override
            public int getSyncIcon() {
                return R.drawable.defense_sync;
            }
        },
        RETURN_DEFENSE(1, true) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                return R.drawable.returning_defense;
            }
        },
        ATTACKER(2, false) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                PublicHabitat attackerHabitat = transit.getAttackerHabitat();
                Player player = attackerHabitat != null ? attackerHabitat.getCurrentPlayer() : null;
                // Chooses the player variant when the destination habitat's current player is a
                // Player2; a missing habitat or player falls back to the plain attack drawable.
                return player instanceof Player2 ? R.drawable.attack_by_player : R.drawable.attack;
            }

            @Override
            public int getSyncIcon() {
                return R.drawable.attack_sync;
            }
        },
        RETURN_ATTACKER(3, true) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                return R.drawable.returning_attack;
            }
        },
        TRANSPORT(4, false) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                // Same destination test as DEFENSE, but a match returns the habitat type's unit
                // icon.
                return matchesHabitatId(transit, habitatId) ? type.res.unitIconRes() : R.drawable.outgoing_transport;
            }
        },
        RETURN_TRANSPORT(5, true) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                return R.drawable.returning_transport;
            }
        },
        SPY(6, false) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                return R.drawable.spy;
            }
        },
        RETURN_SPY(7, true) {
            @Override
            public int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
                return R.drawable.returning_spy;
            }
        };

        /**
         * Only DEFENSE and ATTACKER override this; every other constant logs an error and gets 0.
         */
        public int getSyncIcon() {
            Logger.forTag("Transit").error(new UnsupportedOperationException("trying to get synchronization icon for transit type"),"trying to get synchronization icon for transit type");
            return 0;
        }

        public abstract int getIcon(Transit transit, com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId);

        public final int id;
        /**
         * True for the four RETURN_ constants; canSpeedUp and isCancelable depend on it.
         */
        public final boolean isReturning;

        Type(int id, boolean isReturning) {
            this.id = id;
            this.isReturning = isReturning;
        }

        /** A known transit on its way out can be called back; a returning one can't. */
        public boolean isCancelable() {
            // Example: SPY (6, not returning) is cancelable, while RETURN_SPY and UNDEFINED (-1)
            // are not.
            return id >= 0 && !isReturning;
        }

        public static final Type fromId(int id) {
            return BY_ID.get(id, UNDEFINED);
        }

        /**
         * Uses the same registration pattern as MovementType.BY_ID: the static block below must
         * follow this declaration.
         */
        public static final SparseArray<Type> BY_ID = new SparseArray<Type>();

        static {
            for (Type type : Type.values()) {
                BY_ID.put(type.id, type);
            }
        }
    }

    private boolean isRelatedToHabitatId(int habitatId) {
        PublicHabitat sourceHabitat = this.getSourceHabitat();
        PublicHabitat attackerHabitat = this.getAttackerHabitat();
        // Each && pair is grouped first by operator precedence, so a match on either the source or
        // the destination habitat is enough.
        return sourceHabitat != null && sourceHabitat.getId2() == habitatId
                || attackerHabitat != null && attackerHabitat.getId2() == habitatId;
    }

    private boolean isAttackerHabitatId(int habitatId) {
        return this.getAttackerHabitat() != null && this.getAttackerHabitat().getId2() == habitatId;
    }

    public void updateHabitats(Database database, BkServerTransit transitInfo) {
        // A value of -1 in the server data leaves that provider on its previous id.
        if (transitInfo.destinationHabitat != -1) {
            this.destinationHabitatProvider.setId(database, transitInfo.destinationHabitat);
        }
        if (transitInfo.sourceHabitat != -1) {
            this.sourceHabitatProvider.setId(database, transitInfo.sourceHabitat);
        }
    }

    private boolean arrivesBefore(long time) {
        // The comparison is strict, so an arrival exactly at the given time doesn't count as
        // before it; it throws NullPointerException while arrivalEta is null, before
        // updateFromServer.
        return this.arrivalEta.getTime() < time;
    }

    public SparseIntArray getResourceCounts() {
        return this.resourceCounts;
    }

    public SparseIntArray getUnitCounts() {
        return this.unitCounts;
    }

    public MovementType getMovementType() {
        return this.movementType;
    }

    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public int getSlowestUnitId() {
        return this.slowestUnitId;
    }

    public boolean isAttacker() {
        return this.getType() == Type.ATTACKER;
    }

    /**
     * Reads the destination provider, so the returned habitat is the transit's destination.
     */
    public PublicHabitat getAttackerHabitat() {
        return this.destinationHabitatProvider.get();
    }

    public PublicHabitat getSourceHabitat() {
        return this.sourceHabitatProvider.get();
    }

    public int estimateReturnSeconds(DefaultValues defaultValues) {
        int totalUnits = 0;
        for (int i = 0; i < unitCounts.size(); i++) {
            totalUnits += unitCounts.valueAt(i);
        }
        // With no units listed, the unitsForReturningSpy default value is used as the count.
        if (totalUnits == 0) {
            totalUnits = defaultValues.unitsForReturningSpy;
        }

        long now = DurationFormatter.currentTimeMillis();
        double minutesUntilArrival = (arrivalEta.getTime() - now) / 1000.0 / 60.0;
        // Example: 20 units, speedUpReturningUnitsUnit 10 and 3 minutes left give 20 / 10 * 3 = 6
        // seconds; fractional results round up.
        int estimatedSeconds = (int) Math.ceil(totalUnits / defaultValues.speedUpReturningUnitsUnit * minutesUntilArrival);

        // A past arrival makes the minutes negative, so the result is clamped to at least 1
        // second.
        return estimatedSeconds > 0 ? estimatedSeconds : 1;
    }

    public boolean canSpeedUp(DefaultValues defaultValues) {
        // Requires a returning transit, a positive divisor for estimateReturnSeconds, a positive
        // unitsForReturningSpy for returning spies, and an arrival that hasn't passed yet.
        return this.isReturning()
                && defaultValues.speedUpReturningUnitsUnit > 0f
                && (this.type != Type.RETURN_SPY || defaultValues.unitsForReturningSpy > 0)
                && (!this.arrivesBefore(DurationFormatter.currentTimeMillis()));
    }

    public boolean arrivesBeforeDate(BkDeviceDate date) {
        return this.arrivesBefore(date.getTime());
    }

    public Type getType() {
        return this.type;
    }

    /** Same as getType. */
    public Type getTransitType() {
        return getType();
    }

    /** The habitat the transit was sent from; see getSourceHabitat. */
    public PublicHabitat getHabitat() {
        return getSourceHabitat();
    }

    public BkDeviceDate getDepartureTime() {
        return departureTime;
    }

    public BkDeviceDate getArrivalTime() {
        return arrivalEta;
    }

    public String getId() {
        return this.transitId;
    }

    public int getTransitIcon(com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType type, int habitatId) {
        return getType().getIcon(this, type, habitatId);
    }

    public void updateFromServer(final BkServerTransit serverTransit)
    {
        this.transitId = serverTransit.id;
        this.departureTime = serverTransit.departureTime;
        this.arrivalEta = serverTransit.destinationETA;
        // Unknown server type ids become Type.UNDEFINED through fromId.
        this.type = Type.fromId(serverTransit.transitType);
        // The server's maps are assigned directly, so later changes to those map objects show
        // through unitCounts and resourceCounts.
        this.unitCounts = serverTransit.unitDictionary;
        this.resourceCounts = serverTransit.resourceDictionary;
        this.slowestUnitId = serverTransit.slowestUnitId;
    }

    public boolean isReturning()
    {
        // Throws NullPointerException while type is still null, before the first updateFromServer.
        return this.type.isReturning;
    }

    public boolean isRelatedTo(PublicHabitat publicHabitat) {
        return this.isRelatedToHabitatId(publicHabitat.getId2());
    }

    public PublicHabitat getRelevantHabitat() {
        // RETURN_ATTACKER transits point at their source habitat and ATTACKER transits at their
        // destination; every other type gives null.
        if (this.getType() == Type.RETURN_ATTACKER) {
            return this.getSourceHabitat();
        } else if (this.getType() == Type.ATTACKER) {
            return this.getAttackerHabitat();
        }
        return null;
    }

    public boolean isBattleDue(Player2 player, OwnedHabitat ownedHabitat) {
        // Reads as: (DEFENSE, or ATTACKER sent from one of the player's habitats) and a positive
        // interval between battle rounds and ownedHabitat.isSameHabitat returning false for the
        // destination habitat.
        return (this.type == Type.DEFENSE || this.type == Type.ATTACKER && player.getHabitats2().containsHabitat(this.getSourceHabitat()))
                && GameSession2.getInstance().getDefaultValues().battleSystemValues.secondsBetweenBattleRounds > 0
                && !ownedHabitat.isSameHabitat(this.getAttackerHabitat());
    }

    /**
     * Adds the movement selections for the given transits.
     *
     * @param destination the list to add the selections to
     * @param type        the movement type of the transits
     * @param transits    the transits to summarize
     * @param habitatId   the habitat used to filter returning transports
     */
    public static void addMovementEntries(List<MovementSelection> destination, MovementType type, TransitList transits, int habitatId) {
        // An empty list adds nothing; otherwise the list's movement type is set before any rows
        // are built.
        if (transits.size() > 0) {
            transits.setMovementType(type);
            if (MovementType.INCOMING_ATTACK.equals(type) || MovementType.OUTGOING_ATTACK.equals(type)) {
                Player player = null;
                // The Player2 flag comes from the first transit's destination habitat only.
                PublicHabitat publicHabitat = transits.get(0).getAttackerHabitat();
                if (publicHabitat != null) {
                    player = publicHabitat.getCurrentPlayer();
                }
                destination.add(new MovementSelection(type, null, null, player instanceof Player2));
            } else {
                destination.add(new MovementSelection(type, null, null));
            }

            // The outgoing and incoming amount rows are each added only when their maps are
            // non-empty.
            if (transits.getOutgoingAmounts().size() > 0) {
                destination.add(new MovementSelection(type, null, transits.getOutgoingAmounts()));
            }

            if (transits.getIncomingAmounts().size() > 0) {
                if (type == MovementType.INCOMING_AND_RETURNING_TRANSPORT) {
                    // For this type only the RETURN_TRANSPORT part filtered by habitatId feeds the
                    // incoming row, so TRANSPORT transits count toward the check above but not
                    // toward the row.
                    SparseIntArray returningIncomingAmounts = transits.ofType(Type.RETURN_TRANSPORT).filterBySource(habitatId).getIncomingAmounts();
                    if (returningIncomingAmounts.size() > 0) {
                        destination.add(new MovementSelection(type, returningIncomingAmounts, null));
                    }
                } else {
                    destination.add(new MovementSelection(type, transits.getIncomingAmounts(), null));
                }
            } else if (type == MovementType.INCOMING_ATTACK || type == MovementType.OUTGOING_ATTACK) {
                // With no incoming amounts, attack rows list each slowest unit id mapped to -1;
                // several transits sharing a slowest unit collapse into one key.
                SparseIntArray incomingCounts = new SparseIntArray();
                for (Transit t : transits) {
                    if (t.getSlowestUnitId() != -1) {
                            incomingCounts.put(t.getSlowestUnitId(), -1);
                    }
                }
                destination.add(new MovementSelection(type, incomingCounts, null));
            } else if (type == MovementType.SPY) {
                SparseIntArray outgoing = new SparseIntArray();
                // Keys -1 and 0 hold the outgoing and the returning spy counts
                outgoing.put(-1, transits.ofType(Type.SPY).size());
                outgoing.put(0, transits.ofType(Type.RETURN_SPY).size());
                // Example: two outgoing spies and one returning spy give {-1: 2, 0: 1}.
                destination.add(new MovementSelection(type, outgoing, null));
            }
        }
    }

    /**
     * Adds a TroopSelection for each non empty count list.
     *
     * @param addTo          the list to add the selections to
     * @param troopType      the troop type to add
     * @param primaryValues  the primary values for the selection
     * @param hostileAmounts the hostile values for the selection
     */
    public static void addUnitEntries(List<TroopSelection> addTo, TroopType troopType, SparseIntArray primaryValues, SparseIntArray hostileAmounts) {
        boolean hasPrimaryValues = primaryValues != null && primaryValues.size() > 0;
        boolean hasHostileAmounts = hostileAmounts != null && hostileAmounts.size() > 0;
        // Nothing is added when both maps are null or empty; otherwise a header row comes first,
        // then the hostile amounts, then the primary values.
        if (hasPrimaryValues || hasHostileAmounts) {
            addTo.add(new TroopSelection(troopType, null, null));
            if (hasHostileAmounts) {
                addTo.add(new TroopSelection(troopType, null, hostileAmounts));
            }
            if (hasPrimaryValues) {
                addTo.add(new TroopSelection(troopType, primaryValues, null));
            }
        }
    }

    private final IdArrayProvider<PublicHabitat> sourceHabitatProvider = new IdArrayProvider<PublicHabitat>(new IdArrayProvider.Loader<PublicHabitat>() {
        @Override
        public Class<PublicHabitat> getType() {
            return PublicHabitat.class;
        }

        @Override
        public PublicHabitat resolveIds(Database database, int[] publicHabitatIds) {
            PublicHabitat result;
            // A missing id array or database gives a blank PublicHabitat; only the first id is
            // ever used.
            if (publicHabitatIds == null || publicHabitatIds.length == 0 || database == null) {
                result = new PublicHabitat();
            } else {
                // Unlike the destination loader, a null lookup result is passed through without a
                // blank fallback.
                result = database.getPublicHabitat(publicHabitatIds[0]);
            }
            return result;
        }
    });

    private final IdArrayProvider<PublicHabitat> destinationHabitatProvider = new IdArrayProvider<PublicHabitat>(new IdArrayProvider.Loader<PublicHabitat>() {
        @Override
        public Class<PublicHabitat> getType() {
            return PublicHabitat.class;
        }

        @Override
        public PublicHabitat resolveIds(Database database, int[] publicHabitatIds) {
            PublicHabitat result;
            if (publicHabitatIds == null || publicHabitatIds.length == 0 || database == null) {
                result = new PublicHabitat();
            } else {
                result = database.getPublicHabitat(publicHabitatIds[0]);
                // Because of this fallback, this loader never returns null.
                if (result == null) {
                    result = new PublicHabitat();
                }
            }
            return result;
        }
    });

    /**
     * Compares the id2 of the transit's destination habitat with habitatId; the DEFENSE and
     * TRANSPORT icon rules use it.
     */
    static boolean matchesHabitatId(Transit transit, int habitatId) {
        return transit.isAttackerHabitatId(habitatId);
    }
}
