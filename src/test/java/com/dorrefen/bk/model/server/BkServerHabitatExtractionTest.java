/*
 * Feeds hand-built plist dictionaries through GalvoDex extraction into the server model classes
 * and checks the converted fields. The habitat case runs with a context whose server time offset
 * is 2000 ms, so its date comes out shifted; the mission case runs with no context. Together they
 * show strings read as numbers and numbers read as strings, a nested dictionary keyed by number,
 * arrays, and keys absent from the answer leaving the model's defaults.
 */
package com.dorrefen.bk.model.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import extraction.ExtractionContext;
import galvodex.GalvoDex;

/** A habitat and its orders as the server sends them become the client's model. */
@RunWith(RobolectricTestRunner.class)
public class BkServerHabitatExtractionTest {

    /**
     * setServerTime ignores its argument, so extraction cannot change the 2000 ms offset this
     * context reports.
     */
    private static final ExtractionContext SERVER_AHEAD_2S = new ExtractionContext() {
        @Override
        public long getServerTimeOffset() {
            return 2000;
        }

        @Override
        public void setServerTime(BkDeviceDate serverTime) {
        }
    };

    @Test
    public void habitatTakesResourcesOrderListsAndServerShiftedDates() {
        NSDictionary wood = new NSDictionary();
        wood.put("resourceId", 1);
        wood.put("amount", 500);
        wood.put("storeAmount", 1000);
        // generateAmount is a string while the other amounts are integers; the asserts expect the
        // int 60 either way.
        wood.put("generateAmount", "60");
        NSDictionary resources = new NSDictionary();
        // The resource map's key is the string "1", yet below the habitat's dictionary is looked
        // up with the int 1.
        resources.put("1", wood);
        NSDictionary answer = new NSDictionary();
        answer.put("id", "17");
        answer.put("name", "Burg");
        answer.put("habitatResourceDictionary", resources);
        answer.put("habitatMissionArray", new NSArray(new NSString("m1"), new NSString("m2")));
        // "keep" is not a number; the assert below expects -1 in its place, beside 3 read from
        // "3".
        answer.put("habitatBuildingKeyArray", new NSArray(new NSObject[] {new NSString("3"), new NSString("keep")}));
        answer.put("nextBattleDate", new NSDate(new Date(10_000)));

        BkServerHabitat habitat = GalvoDex.extractFrom(answer).with(SERVER_AHEAD_2S).into(new BkServerHabitat());
        assertEquals(17, habitat.id);
        assertEquals("Burg", habitat.name);
        BkServerResource stored = habitat.habitatResourceDictionary.get(1);
        assertEquals(500, stored.amount);
        assertEquals(1000, stored.storeAmount);
        assertEquals(60, stored.generateAmount);
        assertArrayEquals(new String[] {"m1", "m2"}, habitat.habitatMissionArray);
        assertArrayEquals(new int[] {3, -1}, habitat.habitatBuildingKeyArray);
        // 10000 ms sent, 8000 ms stored: the context's 2000 ms offset is subtracted from the
        // server date.
        assertEquals(8000, habitat.nextBattleDate.getTime());
        assertEquals(-1, habitat.points); // absent keys keep the model's defaults
        assertNull(habitat.habitatTransitArray);
    }

    @Test
    public void missionOrderTakesTheOrderFieldsAndItsMission() {
        NSDictionary order = new NSDictionary();
        order.put("id", 99);
        order.put("durationInSeconds", 3600);
        order.put("durationFactor", 0.5);
        order.put("complete", "2026-01-02 03:04:05");
        order.put("missionId", 21);

        BkServerHabitatMission mission = GalvoDex.extractFrom(order).into(new BkServerHabitatMission());
        // The numeric id 99 becomes the string "99", the reverse of the habitat's "17" becoming
        // 17.
        assertEquals("99", mission.id);
        assertEquals(3600, mission.durationInSeconds);
        assertEquals(0.5, mission.durationFactor, 0);
        assertEquals(21, mission.missionId);
        // The complete string is read as local time: the expected value is built with a
        // GregorianCalendar in the default time zone.
        java.util.Calendar expected = new java.util.GregorianCalendar(2026, java.util.Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(expected.getTimeInMillis(), mission.complete.getTime());
    }
}
