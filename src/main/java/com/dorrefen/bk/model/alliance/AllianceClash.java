/*
 * Holds one clash's id, event date, battle type and safe-round count, all copied from server data.
 * It also holds the affected habitat, which a provider looks up separately by id. Callers run
 * update for the plain fields and updateHabitat with a database to attach the habitat. The shared
 * comparator then sorts clashes by event date.
 */
package com.dorrefen.bk.model.alliance;

import app.errors.CompareUtils;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerAllianceClash;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.Comparator;

public abstract class AllianceClash
{
	private int battleType = 0;

	private BkDeviceDate eventDate;
	private int clashId;
	/**
	 * Stays -1 until update copies the server value.
	 */
	private int safeRounds = -1;

	private final IdArrayProvider<PublicHabitat> habitatProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<PublicHabitat>()
	{

		@Override
		public PublicHabitat resolveIds(Database db, int[] key)
		{
			PublicHabitat head;
			// Falls back to a new empty habitat when there is no database, no id or no matching
			// habitat, so this loader never returns null.
			if (db != null && key != null && key.length != 0)
			{
				head = db.getPublicHabitat(key[0]);
				if (head == null) head = new PublicHabitat();
			}
			else
			{
				head = new PublicHabitat();
			}
			return head;
		}

		@Override
		public Class<PublicHabitat> getType()
		{
			return PublicHabitat.class;
		}
	});

	public void update(BkServerAllianceClash serverData)
	{
		this.clashId = serverData.id;
		eventDate = serverData.eventDate;
		battleType = serverData.battleType;
		safeRounds = serverData.safeRounds;
	}

	public void updateHabitat(Database db, BkServerAllianceClash clashData) {
		// -1 marks a clash without an affected habitat; the habitat set earlier, if any, is then
		// left in place.
		if (clashData.affectedHabitat != -1) {
			habitatProvider.setId(db, clashData.affectedHabitat);
		}
	}

	private static int compareByEventDate(AllianceClash a, AllianceClash b) {
		return CompareUtils.compare(a.getEventDate(), b.getEventDate());
	}

	/**
	 * The habitat affected by this clash
	 *
	 * @return the PublicHabitat if found, an empty habitat if not.
	 */
	public PublicHabitat getHabitat()
	{
		return habitatProvider.get();
	}

	public int getBattleType()
	{
		return battleType;
	}

	public BkDeviceDate getEventDate()
	{
		return eventDate;
	}

	public int getId()
	{
		return this.clashId;
	}

	public int getSafeRounds()
	{
		return safeRounds;
	}

	public boolean isBeforeDate(BkDeviceDate dueDate)
	{
		// A clash with no event date counts as before any due date.
		return  eventDate == null || eventDate.before(dueDate);
	}

	/**
	 * Delegates to compareByEventDate, so only event dates decide the order; clash ids play no
	 * part.
	 */
	public static final Comparator<AllianceClash> comparator = (first, second) -> compareByEventDate(first, second);
}
