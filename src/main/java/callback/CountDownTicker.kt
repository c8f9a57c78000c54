package callback

import com.dorrefen.common.model.BkDeviceDate

/**
 * Gives the text a count-down shows on each tick, for the deadline it counts down to.
 */
fun interface CountDownTicker {
    fun onTick(remainTime: BkDeviceDate): String
}
