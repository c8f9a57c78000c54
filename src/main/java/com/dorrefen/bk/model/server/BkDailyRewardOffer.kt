/*
 * One daily reward offer: id, day number, claimed flag and a string-to-int content map.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkDailyRewardOffer {
    @Extract @JvmField var isClaimed: Boolean = false
    @Extract var id: Int = -1
    @Extract var day: Int = -1
    @Extract var content: Map<String, Int> = mapOf()
}
