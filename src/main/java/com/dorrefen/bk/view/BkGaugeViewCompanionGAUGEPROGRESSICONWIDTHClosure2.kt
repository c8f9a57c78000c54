/*
 * Reads the gauge progress icon width in pixels from ResourceManager each time it is invoked.
 */
package com.dorrefen.bk.view

import app.support.DimenIds
import com.dorrefen.bk.ext.ResourceManager

internal object BkGaugeViewCompanionGAUGEPROGRESSICONWIDTHClosure2 : () -> Int {
    override fun invoke() = ResourceManager.getInstance()
                            .getDimensionPixelSize2(DimenIds.gaugeProgressIconWidth)
}
