/*
 * Alliance-help state for one player, filled by BkServerAllianceHelpPlayer$$ModelExtractor.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerAllianceHelpPlayer {

	@Extract public int alliancePermission;
    @Extract public BkDeviceDate endDate;
    @Extract public BkDeviceDate freeTimerEnd;
    @Extract public BkDeviceDate goldTimerEnd;
    @Extract public int helpPoints;
    /**
     * This is the only field with a non-zero initializer. All the others start at 0, false or
     * null.
     */
    @Extract public int helpPointsLimit = 500;
    @Extract public int helpState;
    @Extract public int id;
    @Extract public String nick;
    @Extract public int points;
    @Extract public BkDeviceDate premiumTimerEnd;
    @Extract public boolean participant;

}
