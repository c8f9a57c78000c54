/*
 * Names which merged pair of reservation icons the drawable cache builds.
 */
package com.dorrefen.bk.ui.profile.player.habitat;

public enum PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType {
    OWN_AND_FOREIGN,
    OUR_ALLIANCE_AND_FOREIGN
}
