/*
 * Describes a sharing link between a source alliance and a destination alliance. update copies the
 * ids, type and accepted flag from server data, while resolve looks up both alliances in a
 * database through two providers. The id getters reflect the last update and the alliance getters
 * the last resolve, so both calls need the same server data to stay in step. involves checks
 * either end against a given alliance by id.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerAllianceSharing;

public class AllianceSharing
{
	private int sourceAllianceId;
	private int destinationAllianceId;
	private boolean accepted;
	private int sharingType;
	private String sharingId;

	private final IdArrayProvider<Alliance> sourceProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<Alliance>()
	{
		@Override
		public Alliance resolveIds(Database db, int[] loadIds)
		{
			Alliance alliance;
			// A missing database, empty ids or an unknown alliance each yield a new empty Alliance
			// rather than null.
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				alliance = db.getAlliance(loadIds[0]);
				if (alliance == null) alliance = new Alliance();
			}
			else
			{
				alliance = new Alliance();
			}
			return alliance;
		}

		@Override
		public Class<Alliance> getType()
		{
			return Alliance.class;
		}
	});

	private final IdArrayProvider<Alliance> destinationProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<Alliance>()
	{
		@Override
		public Alliance resolveIds(Database db, int[] loadIds)
		{
			Alliance alliance;
			// Same fallback as the source loader: a new empty Alliance instead of null.
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				alliance = db.getAlliance(loadIds[0]);
				if (alliance == null) alliance = new Alliance();
			}
			else
			{
				alliance = new Alliance();
			}
			return alliance;
		}

		@Override
		public Class<Alliance> getType()
		{
			return Alliance.class;
		}
	});

	public void update(BkServerAllianceSharing serverData)
	{
		accepted = serverData.accepted;
		sharingType = serverData.type;
		this.sharingId = serverData.id;
		this.sourceAllianceId = serverData.sourceAlliance;
		this.destinationAllianceId = serverData.destinationAlliance;
	}

	public void resolve(Database db, BkServerAllianceSharing serverData)
	{
		// Reads the ids from the server data again instead of from the stored fields, so calling
		// resolve without update can make the two disagree.
		sourceProvider.setId(db, serverData.sourceAlliance);
		destinationProvider.setId(db, serverData.destinationAlliance);
	}

	public Alliance getDestination()
	{
		return this.destinationProvider.get();
	}

	public int getDestinationId()
	{
		return destinationAllianceId;
	}

	public String getSharingId()
	{
		return sharingId;
	}

	public Alliance getSource()
	{
		return this.sourceProvider.get();
	}

	public int getSourceId()
	{
		return sourceAllianceId;
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public boolean involves(Alliance alliance)
	{
		// Compares ids only, and the argument must not be null; for example, source 3 and
		// destination 8 checked against alliance 8 give true.
		return this.sourceAllianceId == alliance.getId() || this.destinationAllianceId == alliance.getId();
	}
}
