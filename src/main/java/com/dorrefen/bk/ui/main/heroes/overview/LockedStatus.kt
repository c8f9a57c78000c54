package com.dorrefen.bk.ui.main.heroes.overview

/**
 * Lord is not unlocked yet; its pieces are still being collected.
 *
 * @property pieces collected and required count of each piece
 */
data class LockedStatus(val pieces: List<Pieces>) : LordStatus()
