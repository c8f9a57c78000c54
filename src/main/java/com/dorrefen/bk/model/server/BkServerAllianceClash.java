/*
 * Server record of one alliance clash, filled by BkServerAllianceClash$$ModelExtractor.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerAllianceClash { //CHECKSTYLE:IGNORE Suppress MemberNameCheck, JavadocType, DesignForExtension, VisibilityModifier

    @Extract public int id;
    /**
     * Before extraction, the habitat and safe rounds start at -1 while battleType and id start at
     * 0.
     */
    @Extract public int affectedHabitat = -1;
    @Extract public int battleType = 0;
    @Extract public int safeRounds = -1;
    @Extract public BkDeviceDate eventDate;


}
