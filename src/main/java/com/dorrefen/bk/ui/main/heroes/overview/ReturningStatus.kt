package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.common.model.BkDeviceDate

/**
 * Lord is on its way back and has no target habitat.
 *
 * @property arrivalDate Arrival date in `BkDeviceDate` format
 */
data class ReturningStatus(val arrivalDate: BkDeviceDate) : LordStatus()
