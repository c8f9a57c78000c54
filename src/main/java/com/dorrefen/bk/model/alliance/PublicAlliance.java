/*
 * Holds the public view of an alliance, filled from server data: ranking figures, description,
 * member ids and habitat counts per type. applyServerData copies only the fields the server sent,
 * while applyMemberData stores member ids and has a content provider resolve them into players
 * through the database. The member count can therefore be known before the players are. The
 * habitat counts are an Android SparseIntArray that writeObject and readObject serialize by hand.
 */
package com.dorrefen.bk.model.alliance;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.content.ContentLoader;
import com.dorrefen.bk.model.content.ContentProvider;
import com.dorrefen.bk.model.habitat.PublicHabitat$Type$PublicType;
import com.dorrefen.bk.model.server.AllianceServerData;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PublicAlliance implements ServerParsable, Serializable {
	private String mName;
	private int mRankAverage;
	private int mPoints;
	/**
	 * -1 marks a count not yet received; getMemberCount reports it as 0.
	 */
	private int mMemberCount = -1;
	private int[] mMemberIdArray = new int[] {};
	private final ContentProvider<Players> mMemberContentProvider;
	private String mDescription;
	private int mPointsAverage;
	private int mId = -1;
	private int mRank;
	private boolean mHasLoadedDescription = false;
	/**
	 * Transient because writeObject and readObject write and read it themselves, as a size
	 * followed by key and value pairs.
	 */
	private transient SparseIntArray mHabitatCountByTypeDictionary = new SparseIntArray();
	
	
	public PublicAlliance() {
		this(-1);
	}

	public PublicAlliance(int allianceId) {
		mId = allianceId;
		
		mMemberContentProvider = new ContentProvider<Players>(
				new ContentLoader<Players>() {

					@Override
					public Players loadContent(Database database, int[] ids) {
						return loadPlayers(database, ids);
					}

					// Ids the database does not know are skipped, so the result can be shorter
					// than ids; a null database or null or empty ids gives an empty Players.
					public Players loadPlayers(Database database, int[] ids) {
						Players players = null;
						if ((database != null) && (ids != null)
								&& (ids.length != 0)) {
							players = new Players();
							for (int i = 0, l = ids.length; i < l; i++) {
								PublicPlayer player = database.getPlayer(ids[i]);
								if (player != null) {
									players.add(player);
								}
							}
						} else {
							players = new Players(0);
						}
						return players;
					}

					@Override
					public Class<PublicPlayer> getPlayerClass() {
						return PublicPlayer.class;
					}
				});
	}

	@Override
	public void applyServerData(ServerParsable data) {
		// Other data types are ignored. Null strings and negative numbers are treated as absent
		// and leave the previous value, so a rank of -1 keeps mRank unchanged.
		if (data instanceof AllianceServerData) {
			AllianceServerData allianceData = (AllianceServerData) data;

			if (allianceData.name != null)
				mName = allianceData.name;
			if (allianceData.rankAverage >= 0)
				mRankAverage = allianceData.rankAverage;
			if (allianceData.points >= 0)
				mPoints = allianceData.points;
			if (allianceData.description != null) {
				mDescription = allianceData.description;
				mHasLoadedDescription = true;
			}
			if (allianceData.pointsAverage >= 0)
				mPointsAverage = allianceData.pointsAverage;
			if (allianceData.id >= 0)
				mId = allianceData.id;
			if (allianceData.rank >= 0)
				mRank = allianceData.rank;
			
			// Only the count is taken here; the ids and the player loading come from
			// applyMemberData.
			if(allianceData.memberIds != null) {
				mMemberCount = allianceData.memberIds.length;
			}
			
			// An empty map is treated like a missing one, so earlier counts are not wiped.
			if (allianceData.habitatCountByType != null && allianceData.habitatCountByType.size() > 0)
				mHabitatCountByTypeDictionary = allianceData.habitatCountByType;
		}
	}

	public void applyMemberData(Database database, ServerParsable data) {
		// The cast is unchecked, so callers must pass AllianceServerData; without member ids the
		// previous members stay.
		AllianceServerData allianceData = (AllianceServerData) data;
		if (allianceData.memberIds != null) {
			mMemberIdArray = allianceData.memberIds;
			mMemberContentProvider.load(database, allianceData.memberIds);
		}
	}

	public String getName() {
		return mName;
	}

	public int getRankAverage() {
		return mRankAverage;
	}

	public int getPoints() {
		return mPoints;
	}

	/**
	 * Return the number of players in this alliance, even if not all players have been loaded
	 * yet.
	 */
	public int getMemberCount() {
		return Math.max(mMemberCount, 0);
	}

	public boolean hasAllMembersLoaded() {
		// While the count is still -1 this is false, since a size is never negative; players the
		// database could not find also keep it false.
		return mMemberCount == this.getMembers().size();
	}

	public boolean isDescriptionLoaded() {
		return mHasLoadedDescription;
	}

	public Players getMembers() {
		return mMemberContentProvider.getContent();
	}

	public boolean hasMember(int playerId) {
		return ArrayUtils.contains(mMemberIdArray, playerId);
	}

	public String getDescription() {
		return mDescription;
	}

	public int getPointsAverage() {
		return mPointsAverage;
	}

	public int getId() {
		return mId;
	}

	public int getRank() {
		return mRank;
	}

	public int getRelationTo(Alliance otherAlliance) {
		if (otherAlliance != null) {
			return otherAlliance.getDiplomacyList().getRelation(this.mId);
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return mName + " (" + mId + ")";
	}

	public void markDescriptionLoaded() {
		this.mHasLoadedDescription = true;
	}

	public int getHabitatCount(PublicHabitat$Type$PublicType type) {
		// SparseIntArray returns 0 for a type with no entry, so such types count as zero habitats.
		return mHabitatCountByTypeDictionary.get(type.id);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		int size = mHabitatCountByTypeDictionary.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeInt(mHabitatCountByTypeDictionary.keyAt(i));
			out.writeInt(mHabitatCountByTypeDictionary.valueAt(i));
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads in writeObject's order: default fields, then size, then a key and a value per
		// entry. The map is rebuilt here because default deserialization leaves a transient field
		// unset.
		in.defaultReadObject();
		int size = in.readInt();
		mHabitatCountByTypeDictionary = new SparseIntArray(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			int value = in.readInt();
			mHabitatCountByTypeDictionary.put(key, value);
		}
	}
}
