package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerHabitatMission;
import com.dorrefen.bk.model.server.BkServerOrder;
import com.dorrefen.bk.model.server.Mission;

/**
 * Habitat order for one mission, identified by its mission id.
 */
public class MissionRecord extends HabitatOrder {

	private int missionId;

	@Override
	public void updateFromServer(BkServerOrder sord)
	{
		super.updateFromServer(sord);
		if(sord instanceof BkServerHabitatMission)
		{
			final BkServerHabitatMission bkmord = (BkServerHabitatMission) sord;
			this.missionId = bkmord.missionId;
		}
		else
		{
			// Any other order type is rejected, so missionId only comes from mission orders.
			throw new UpdateAbleBkServerObjectException("MissionOrder", sord);
		}
	}

	@Override
	public int getTypeId() {
		return this.missionId;
	}

	public Mission getMission() {
		return (Mission) GameSession2.getInstance().getGameState().missions.findById(getTypeId());
	}

	public int getSpeedupCost() {
		return getBuildSpeedupCost();
	}
	
	public Mission getMissionOrNull() {
		return (Mission) GameSession2.getInstance().getGameState().missions.findById(getTypeId());
	}

	/** The running mission the record stands for, or null while the game data lacks it; see getMissionOrNull. */
	public Mission getStatusInfo() {
		return getMissionOrNull();
	}

	/**
	 * Complete once the duration factor is nonzero and at most a half, or the remaining time has
	 * dropped to half the duration or less.
	 */
	public boolean isComplete() {
		return (durationFactor != 0d && durationFactor <= .5d) || getRemainingTime() <= getHalfDuration();
	}

	public int getBuildSpeedupCost() {
		final Mission mission = getMission();
		// Costs 0 when the mission id is unknown to the game model.
		return (mission != null) ? mission.buildSpeedupCost : 0;
	}
	

	/** The running mission may be finished now (it has reached its finishing point); see isComplete. */
	public boolean canBeFinished() {
		return isComplete();
	}

	/** The running mission is not finishable yet and has a speedup cost. */
	public boolean canBeSpedUp() {
		return !isComplete() && getBuildSpeedupCost() > 0;
	}
}
