/*
 * Caches bitmaps by key, calls the fallback when an entry is missing or recycled, and caches only
 * non-null results.
 */
package bitmapcache

import android.graphics.Bitmap

internal class BitmapCache(private val size: Int = 10) {
    private val cache = AnimationCache<Bitmap>(size, null)

    fun get(key: String, fallback: () -> Bitmap?): Bitmap? {
        var result = cache[key]

        if (result == null || result.isRecycled) {
            result = fallback()
            if (result != null) {
                cache.put(key, result)
            }
        }

        return result
    }
}
