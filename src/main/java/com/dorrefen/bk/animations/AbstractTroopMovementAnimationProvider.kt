/*
 * Supplies scaled sprite animations for troop transits on the map, and builds them in the
 * background. A transit type and a direction mask become a string key, a type prefix plus
 * direction suffixes, and the key is memoised in an LRU cache. getAnimation returns whatever is
 * cached at the moment, which may be null or at an old scale, and queues a build on a single
 * worker thread. That build runs under cacheLock and puts the result in a 20-entry animation
 * cache. Subclasses turn a key into an animation source through createAnimation.
 */
package com.dorrefen.bk.animations

import androidx.collection.LruCache
import app.support.GameSession
import bitmapcache.AnimationCache
import bitmapcache.AnimationFlags
import com.dorrefen.bk.animations.troopmovements.NotSupportedTransitTypeAnimationException
import com.dorrefen.bk.model.habitat.Transit
import com.dorrefen.common.IDeviceProfile
import app.log.Logger
import troopanim.SpriteTroopMovementAnimation
import troopanim.TroopAnimationSource
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.locks.ReentrantLock

abstract class AbstractTroopMovementAnimationProvider(private val context: GameSession) {

    val troopMovementAnimationsManager by lazy {
        TransitCursor(context)
    }

    /**
     * With one worker thread, builds run one at a time in the order they were submitted.
     */
    private val threadPoolExecutor by lazy { ScheduledThreadPoolExecutor(1) }

    private val cache by lazy {
        // Holds at most 20 animations; the callback recycles an evicted entry's frames to free its
        // bitmaps.
        AnimationCache<SpriteTroopMovementAnimation>(20) { sprites ->
            sprites.recycleFrames()
        }
    }

    private val transitDescriptionCache by lazy { LruCache<TransitDescription, String>(100) }

    /**
     * A reused, mutable lookup key that avoids allocating one per call; animationKey changes its
     * fields, so it must not be called concurrently.
     */
    private val transitDescription by lazy { TransitDescription(Transit.Type.UNDEFINED, 0) }

    private var outOfMemory = false

    /**
     * Bit indices 0 to 3 append _w, _n, _e and _s in that order; a mask with indices 0 and 2 set
     * gives "_w_e", and an empty mask gives "".
     */
    private fun flagsToSuffix(flags: Int): String {
        var suffix = ""
        if ((AnimationFlags.BitFlags.isSet(flags,
                0
            ))
        ) {
            suffix += "_w"
        }
        if ((AnimationFlags.BitFlags.isSet(flags,
                1
            ))
        ) {
            suffix += "_n"
        }
        if ((AnimationFlags.BitFlags.isSet(flags,
                2
            ))
        ) {
            suffix += "_e"
        }
        if ((AnimationFlags.BitFlags.isSet(flags,
                3
            ))
        ) {
            suffix += "_s"
        }
        return suffix
    }

    private fun animationKey(type: Transit.Type, flags: Int): String {
        transitDescription.transitType = type
        transitDescription.cardinalDirectionMask = flags
        // A hit returns without building any strings. Example: ATTACKER with only index 1 set
        // yields "_attack_n".
        return transitDescriptionCache[transitDescription]
            ?: run {
                (getTypePrefix(type) + flagsToSuffix(flags)).also {
                    // A copy is stored because the shared probe object changes on the next call
                    // and would corrupt the LRU key.
                    transitDescriptionCache.put(transitDescription.copy(), it)
                }
            }
    }

    private fun getTypePrefix(type: Transit.Type): String =
        when (type) {
            Transit.Type.ATTACKER, Transit.Type.RETURN_ATTACKER -> {
                ANIMATIONS_ATTACKER_PREFIX
            }

            Transit.Type.DEFENSE, Transit.Type.RETURN_DEFENSE -> {
                ANIMATION_DEFENSE_PREFIX
            }

            Transit.Type.TRANSPORT, Transit.Type.RETURN_TRANSPORT -> {
                ANIMATION_TRANSPORT_PREFIX
            }

            Transit.Type.SPY, Transit.Type.RETURN_SPY -> {
                ANIMATION_SPY_PREFIX
            }

            else -> {
                throw NotSupportedTransitTypeAnimationException(
                    "Transit type $type with id ${type.id} is not supported",
                )
            }
        }

    abstract fun createAnimation(key: String): TroopAnimationSource

    fun getAnimation(
        transitType: Transit.Type,
        f: Float,
        flags: Int,
    ): SpriteTroopMovementAnimation? {
        // Devices below the NORMAL memory spec get no animations at all.
        val isLowProcessing = context.imageLoader.supportsMemory(IDeviceProfile.MemorySpec.NORMAL)
        if (isLowProcessing) return null
        return try {
            val key = animationKey(transitType, flags)
            val animation = cache[key] as SpriteTroopMovementAnimation?

            if ((animation == null && threadPoolExecutor.queue.isEmpty()) || (animation != null && animation.scale != f)) {
                threadPoolExecutor.execute {
                    cacheLock.lock()
                    try {
                        // Re-checked under the lock because a task queued earlier may already have
                        // built this key at scale f.
                        if ((cache[key] as SpriteTroopMovementAnimation?)?.scale != f) {
                            val actualAnimation =
                                SpriteTroopMovementAnimation(context, createAnimation(key))
                            actualAnimation.scale = f
                            cache.put(key, actualAnimation)
                        }
                    } catch (th: OutOfMemoryError) {
                        outOfMemory = true
                        Logger.tag("AbstractTroopMovementAnimationProvider").severe(th, "No memory for map animations")
                    } finally {
                        cacheLock.unlock()
                    }
                }
            }
            // The caller gets the animation as it was before the build, so a new or rescaled
            // sprite appears only on a later call.
            animation
        } catch (e: NotSupportedTransitTypeAnimationException) {
            return null
        }
    }

    private val cacheLock = ReentrantLock()

    companion object {
        // These prefixes, followed by the direction suffixes, form the keys passed to
        // createAnimation.
        private const val ANIMATION_SPY_PREFIX = "_spy"

        private const val ANIMATION_TRANSPORT_PREFIX = "_transport"

        private const val ANIMATIONS_ATTACKER_PREFIX = "_attack"

        private const val ANIMATION_DEFENSE_PREFIX = "_support"
    }
}
