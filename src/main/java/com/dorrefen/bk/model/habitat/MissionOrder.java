/*
 * An Order that also records the mission id from a ServerMission, after the base Order update has
 * run. It looks that id up in a MissionList to get the speedup cost, and getMission and
 * findMission run the same lookup.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.server.ServerMission;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.Serializable;

public class MissionOrder extends Order implements ServerParsable, Serializable {

    private int mMissionId;

    @Override
    public void update(ServerParsable serverEntry) {
        // Runs first so the base Order fields are set for every entry type; the mission id is
        // taken only from a ServerMission.
        super.update(serverEntry);
        if (serverEntry instanceof ServerMission) {
            ServerMission sMission = (ServerMission) serverEntry;
            mMissionId = sMission.missionId;
        }
    }

    @Override
    public int getMissionId() {
        return mMissionId;
    }

    public boolean isFastBuild() {
        // Example: a durationFactor of 0.5 or 0.25 counts as fast, while 0.6 and exactly 0 do not.
        return this.durationFactor != 0d && this.durationFactor <= 0.5d;
    }

    public int getBuildSpeedupCost(MissionList missionList) {
        Mission mission = this.getMission(missionList);
        int costs = 0;
        // When no mission matches the id, the cost stays 0.
        if (mission != null) {
            costs += mission.buildSpeedupCost;
        }
        return costs;
    }

    /**
     * Speed up with mission specific cost
     */
    public int getSpeedupCost(MissionList missionList) {
        return this.getBuildSpeedupCost(missionList);
    }

    /**
     * @param missionList expected to be non-null
     */
    public Mission getMission (MissionList missionList){
        // Casts the lookup result to Mission, so the list must hold Mission entries for this id.
        return (Mission) missionList.findByPrimaryKey(this.getMissionId());
    }

    public Mission findMission (MissionList missionList){
        return (Mission) missionList.findByPrimaryKey(this.getMissionId());
    }
}
