package com.dorrefen.bk.model;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.ServerPlayerData;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the information about a players rank, points, alliance, name and habitats.
 *
 */
public class PublicPlayer
    implements ServerParsable, Serializable
{
    private int mAlliancePermission;
    
    /**
     * This player's id.
     */
    int mId;
    
    /**
     * This players display name.
     */
    private String mNick;
    
    /**
     * This players score.
     */
    private int mPoints;
    
    /**
     * This players highscore position.
     */
    private int mRank;
    
    /**
     * Count of habitats owned by this player
     */
    protected int mHabitatCount = -1;
    
    /**
     * The current known / remembered habitat Ids
     */
    protected int[] mHabitatIdArray = new int[0];
    
    /**
     * <code>true</code> if this player has declared vacation.
     */
    private boolean mIsOnVacation = false;
    
    /**
     * <code>true</code> if this player is under attack protection.
     */
    private boolean mIsUnderAttackProtection = false;
    
    /**
     * The content provider for player's alliance.
     */
    private final IdArrayProvider<PublicAlliance> mPublicAllianceContentProvider =
        new IdArrayProvider<PublicAlliance>(
            new IdArrayProvider.Loader()
            {
                /**
                 * Looks up the player's alliance. If it is missing, or its members are loaded and don't include
                 * this player, an alliance holding only the alliance Id is returned.
                 *
                 * @param database
                 *         The runtime database.
                 * @param allianceArray
                 *         Contains the Id of the alliance of this player.
                 * @return An alliance object with basic set up or a given dummy alliance.
                 */
                public PublicAlliance loadPublicAlliance(Database database, int[] allianceArray)
                {
                    PublicAlliance alliance;
                    if (allianceArray == null || allianceArray.length == 0 || database == null)
                    {
                        alliance = new PublicAlliance();
                    }
                    else
                    {
                        int allianceId = allianceArray[0];
                        alliance = database.getAlliance(allianceId);
                        // A loaded member list that lacks this player means the stored alliance is
                        // stale for them, so only the bare id is kept.
                        if (alliance == null || alliance.hasAllMembersLoaded() && !alliance.hasMember(mId))
                        {
                            alliance = new PublicAlliance(allianceId);
                        }
                    }
                    return alliance;
                }
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public Class getType()
                {
                    return PublicAlliance.class;
                }
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public Object resolveIds(Database database, int[] habitatIds)
                {
                    // The parameter is named habitatIds but holds the one-element alliance id
                    // array.
                    return loadPublicAlliance(database, habitatIds);
                }
            });
    
    /**
     * The content provider for player's habitats.
     */
    private final IdArrayProvider<HabitatCollection> mPublicHabitatsContentProvider =
        new IdArrayProvider<HabitatCollection>(
            new IdArrayProvider.Loader()
            {
                // Only null checks here: an empty id array still builds an empty collection. Ids
                // the database lacks are skipped, so size() can fall below mHabitatCount and
                // trigger needsHabitatRefresh.
                public HabitatCollection loadPublicHabitats(final Database database,
                        final int[] allianceAddAwaitingApproval)
                {
                    HabitatCollection habitats;
                    if (allianceAddAwaitingApproval == null || database == null)
                    {
                        habitats = new HabitatCollection(0);
                    }
                    else
                    {
                        habitats = new HabitatCollection(allianceAddAwaitingApproval.length);
                        for (int habitatId : allianceAddAwaitingApproval)
                        {
                            PublicHabitat habitat = database.findHabitat(habitatId);
                            if (habitat != null)
                            {
                                habitats.put(habitat.getId2(), habitat);
                            }
                        }
                    }
                    return habitats;
                }
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public Class getType()
                {
                    return PublicHabitat.class;
                }
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public Object resolveIds(Database database, int[] habitatIds)
                {
                    return loadPublicHabitats(database, habitatIds);
                }
            });
    
    public void updateFromData(final ServerParsable serverData)
    {
        if (serverData instanceof ServerPlayerData)
        {
            ServerPlayerData localServerData = (ServerPlayerData)serverData;
            // Every field is overwritten unconditionally, so a record missing a field resets it to
            // ServerPlayerData's default.
            mId = localServerData.id;
            mNick = localServerData.nick;
            mRank = localServerData.rank;
            mPoints = localServerData.points;
            
            mIsOnVacation = localServerData.onVacation;
            mIsUnderAttackProtection = localServerData.underAttackProtection;
            mAlliancePermission = localServerData.alliancePermission;
        }
    }
    
    public void updateReferences(Database database, ServerParsable serverData)
    {
        if (serverData instanceof ServerPlayerData)
        {
            ServerPlayerData localServerData = (ServerPlayerData)serverData;
            
            // we have habitat data
            if (localServerData.habitatIds != null)
            {
                // The id array is stored by reference, not copied.
                mHabitatIdArray = localServerData.habitatIds;
                // remember number of habitats -> will be checked later to see if another habitat has been added
                // without the need for new player import!
                mHabitatCount = localServerData.habitatIds.length;
                mPublicHabitatsContentProvider.setIds(database, localServerData.habitatIds);
            }
            
            // -1 leaves the previous alliance untouched here, unlike in Player's private alliance
            // provider.
            if (localServerData.allianceId != -1)
            {
                mPublicAllianceContentProvider.setId(database, localServerData.allianceId);
            }
        }
    }
    
    @Override
    public String toString()
    {
        return "[" + mNick + " (" + mId + ")]";
    }
    
    public int getPoints()
    {
        return mPoints;
    }
    
    public String getNickname(Context context)
    {
        // A null nick is replaced once by a localized placeholder and cached, so later calls
        // return it even without a context.
        if (mNick == null)
        {
            mNick = context.getString(R.string.no_description);
        }
        return mNick;
    }
    
    public int getId()
    {
        return mId;
    }
    
    /**
     * @return <code>true</code> if the player is accessible.
     */
    public boolean isAccessible()
    {
        return true;
    }
    
    public HabitatCollection getPublicHabitats()
    {
        return mPublicHabitatsContentProvider.get();
    }
    
    public PublicAlliance getAlliance()
    {
        return mPublicAllianceContentProvider.get();
    }
    
    /**
     * Check if this player has declared vacation.
     * 
     * @return <code>true</code> if this player has declared vacation.
     */
    public boolean isOnVacation()
    {
        return mIsOnVacation;
    }
    
    /**
     * Check if this player is under attack protection.
     * 
     * @return <code>true</code> if this player is under attack protection.
     */
    public boolean isUnderAttackProtection()
    {
        return mIsUnderAttackProtection;
    }
    
    /**
     * @return The permission this player has within his alliance.
     */
    public int getAlliancePermission()
    {
        return mAlliancePermission;
    }
    
    /**
     * Sets The permission this player has within his alliance.
     */
    public void setAlliancePermission(int alliancePermission)
    {
        mAlliancePermission = alliancePermission;
    }
    
    /**
     * @return an array containing all habitat ids of this player. The returned array may be empty, but will never be
     *         null.
     */
    public int[] getHabitatIds()
    {
        return mHabitatIdArray;
    }
    
    public int getRank()
    {
        return mRank;
    }
    
    /**
     * Does the player need to update it's habitats?
     * 
     * @return <code>true</code>: needs to update habitats
     */
    public boolean needsHabitatRefresh()
    {
        return (isAccessible() && (mHabitatCount < 0 || mHabitatCount != getPublicHabitats().size()));
    }
    
    /**
     * @return <code>true</code> if this {@link PublicPlayer player} is currently part of {@link Alliance} otherwise
     *         <code>false</code>
     */
    public boolean isInAlliance()
    {
        return this.getAlliance().getId() > 0;
    }
    
    /**
     * @return <code>true</code> if this {@link PublicPlayer player} has at least one capital habitat
     */
    public boolean hasCapitalHabitat()
    {
        // The first sorted habitat is assumed to be the capital if one exists, so this depends on
        // the collection's sort order putting the capital first.
        PublicHabitat capital = getPublicHabitats().getSorted(0);
        return capital != null && capital.isCapital();
    }
    
    /**
     * @return capital setup date
     */
    public Date getCapitalDate()
    {
        PublicHabitat capital = getPublicHabitats().getSorted(0);
        return capital != null ? capital.getCapitalDate() : null;
    }
    
    /**
     * Checks whether two players are the same
     */
    public boolean isSamePlayer(PublicPlayer otherPlayer)
    {
        return otherPlayer != null && this.mId == otherPlayer.mId;
    }
    
    /**
     * @return The number of habitats of which the type is the given type.
     */
    public int countHabitats(PublicType habitatType)
    {
        int number = 0;
        HabitatCollection habitats = getPublicHabitats();
        for (int i = 0; i < habitats.size(); i++)
        {
            PublicHabitat habitat = habitats.valueAt(i);
            // getPublicType() must not be null for any loaded habitat, because equals is called on
            // it.
            if (habitat.getPublicType().equals(habitatType))
            {
                number++;
            }
        }
        return number;
    }
    
}
