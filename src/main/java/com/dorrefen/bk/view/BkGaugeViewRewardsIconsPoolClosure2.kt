/*
 * Returns a new BitmapCache instance on every call.
 */
package com.dorrefen.bk.view

import bitmapcache.BitmapCache

internal object BkGaugeViewRewardsIconsPoolClosure2 : () -> BitmapCache {
    override fun invoke(): BitmapCache = BitmapCache()
}
