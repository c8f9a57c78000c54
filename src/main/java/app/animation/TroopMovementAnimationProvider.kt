/*
 * Supplies the troop-movement animation to the base provider; each call builds a new source from a
 * TroopAnimationInfo of 100 and a name made of a fixed prefix plus the given infix.
 */
package app.animation

import app.animation3.TroopAnimationInfo
import troopanim.TroopAnimationSource
import app.support.GameSession
import com.dorrefen.bk.animations.AbstractTroopMovementAnimationProvider

class TroopMovementAnimationProvider(context: GameSession) : AbstractTroopMovementAnimationProvider(context) {

    override fun createAnimation(infix: String): TroopAnimationSource {
        return TroopAnimationSource(TroopAnimationInfo(100), "anim_troop_move$infix")
    }
}
