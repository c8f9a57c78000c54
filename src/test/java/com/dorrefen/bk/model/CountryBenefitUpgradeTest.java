package com.dorrefen.bk.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A country benefit order whose benefit the game's list does not hold counts at level 1. */
@RunWith(RobolectricTestRunner.class)
public class CountryBenefitUpgradeTest {

    @Test
    public void anOrderOfABenefitTheListLacksIsAtLevelOne() {
        assertEquals(1, new CountryBenefitUpgrade().getLevel()); // before its update from the server: id -1
    }
}
