package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.common.model.BkDeviceDate

/**
 * Lord is moving
 *
 * @property habitat Target destination for the lord
 * @property arrivalDate Arrival date in `BkDeviceDate` format
 */
data class LordTransitStatus(val habitat: PublicHabitat, val arrivalDate: BkDeviceDate) : LordStatus()
