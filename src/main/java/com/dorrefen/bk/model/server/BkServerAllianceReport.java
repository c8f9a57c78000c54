/*
 * Server alliance report, with sender, receiver, alliance id, type and date, plus a nested
 * Variables object that is filled only for keys present in the data. The nested classes are static
 * and have public no-argument constructors. Their extractors call those constructors to create
 * each nested object before filling it.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.Map;

import galvodex.Extract;

public class BkServerAllianceReport {

    public static class Variables {
        @Extract public int targetId;

        @Extract public BkServerRegion region;

        @Extract public BkServerTournament tournament;

        @Extract public BkServerAllianceRanking alliance;

        @Extract public ReportHabitat habitat;

        @Extract public int oldRankingPosition;

        @Extract public int newRankingPosition;

        /**
         * These three ids start at -1, while the other int fields of Variables start at 0.
         */
        @Extract public int regionId = -1;

        @Extract public int capitalId = -1;

        @Extract public int countryId = -1;

        @Extract public String name;

        @Extract public ReportHabitat capturedHabitat;

        @Extract public int percentage;

        @Extract public Map<String, Integer> resources;

        @Extract public int habitatID;

        @Extract public Map<String, Integer> shopPurchase;

        @Extract public int habitatType;

        @Extract public int allianceClashID;

        @Extract public int oldAlliancePermission;

        @Extract public int newAlliancePermission;

        @Extract public int newDiplomaticRelation;

        @Extract public int oldDiplomaticRelation;

        public Variables() {
        }

        public static class ReportHabitat {
            @Extract public int publicHabitatType;
            @Extract public int mapX;
            @Extract public int mapY;

            public ReportHabitat() {

            }
        }

    }

    //ivars
    @Extract public Variables variables;
    @Extract public int receivingPlayer;
    @Extract public BkDeviceDate date;
    /**
     * The report stores the alliance as an int, whereas Variables reads its alliance key as a
     * nested ranking dictionary.
     */
    @Extract public int alliance;
    @Extract public int id;
    @Extract public int type;
    @Extract public int sendingPlayer;


}
