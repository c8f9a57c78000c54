/*
 * Picks the Random implementation by Android SDK level. It uses PlatformRandom from level 34 up,
 * or when the level can't be read, and defers to the base class below that. The level is read once
 * by reflection when SdkLevel is first touched.
 */
package app.random

import kotlin.random.Random
import platform.RandomProviderBase
import platformrandom.PlatformRandom

open class SdkAwareRandomProvider : RandomProviderBase() {

    override fun createRandom(): Random {
        return if (isSdkAtLeastOrUnknown(34)) PlatformRandom() else super.createRandom()
    }

    private fun isSdkAtLeastOrUnknown(version: Int): Boolean =
        SdkLevel.sdkInt?.let { it >= version } ?: true

    private object SdkLevel {
        // Android SDK level read via reflection; null when unavailable or not positive
        val sdkInt: Int? = try {
            (Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int)
                ?.let { if (it > 0) it else null }
        } catch (e: Throwable) {
            null
        }
    }
}
