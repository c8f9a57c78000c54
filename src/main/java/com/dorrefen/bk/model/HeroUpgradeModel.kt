package com.dorrefen.bk.model

import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.view.BkValuesView.ValueItem

/**
 * An offered hero's upgrade info: the required pieces keyed by icon id (count text, name, met),
 * the build time text, the skill rows and the upgrade level (0 no upgrade, 1 not above the current
 * upgrade, 2 better, 3 better but at another level than the current upgrade's hero).
 */
class HeroUpgradeModel(
    val hero: Hero,
    val buildingInfo: MutableMap<Int, Triple<String, String, Boolean>>,
    val time: String
) {
    var upgrades: List<ValueItem> = emptyList()

    var level: Int = 0
}
