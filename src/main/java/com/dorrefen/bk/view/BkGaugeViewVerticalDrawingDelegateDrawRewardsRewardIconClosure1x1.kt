/*
 * Decodes the held reward item's icon into a Bitmap through ResourceManager, decoding again on
 * every invocation.
 */
package com.dorrefen.bk.view

import android.graphics.Bitmap
import com.dorrefen.bk.ext.ResourceManager
import app.rewards.RewardContainerItem

internal class BkGaugeViewVerticalDrawingDelegateDrawRewardsRewardIconClosure1x1(private val rewardContainerItem: RewardContainerItem) : () -> Bitmap {
    override fun invoke(): Bitmap = ResourceManager.getInstance()
                                    .decodeBitmap(rewardContainerItem.getIcon())
}
