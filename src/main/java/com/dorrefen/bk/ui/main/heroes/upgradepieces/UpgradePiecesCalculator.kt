/*
 * Works out how many of each upgrade piece are wanted, applying the player's special modifier, and
 * checks the owned pieces against that. The constructor resolves the modifier first, then the
 * owned pieces by identifier, then fills wantedPieces keyed by piece id. The presenter afterwards
 * reads both maps and statusText.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import android.util.SparseIntArray
import app.model.collections.GameModel
import app.support.StringIds
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.server.Modifier
import game.modifiers.HeroSelections
import game.modifiers.PieceRequirement
import java.math.BigDecimal

class UpgradePiecesCalculator(session: Session?,
                              allianceList: GameModel?,
                              pieces: List<BkServerPlayerHeroPieces>?,
                              private val modifierOperator: String) {

    private var modifier: Modifier? = null

    val upgradePiecesMap: Map<String, PieceRequirement>
    val wantedPieces = SparseIntArray()

    init {
        // This has to be assigned before the loop below, because applyModifier reads it. A session
        // that is not a GameSession is passed as null.
        modifier = HeroSelections.getPlayerSpecialModifier(session as? com.dorrefen.bk.model.GameSession, allianceList)
        upgradePiecesMap = HeroSelections.getPiecesByIdentifier(pieces, allianceList)

        val heroPieces = allianceList?.heroPieces
        // Only pieces whose convertsTo is an empty string contribute. Types with no owned piece
        // are skipped, and a repeated piece id keeps the last cost put.
        heroPieces?.filter { it?.convertsTo == "" }
                ?.forEach { pieceCost ->
                    pieceCost?.upgradeMap?.forEach { (type, value) ->
                        val cost = value as Int
                        val pieceId = upgradePiecesMap[type]?.heroPiece?.id
                        if (pieceId != null) {
                            val pieceCost = applyModifier(cost)
                            wantedPieces.put(pieceId, pieceCost)
                        }
                    }
                }
    }

    private fun applyModifier(cost: Int): Int {
        val modifier = this.modifier ?: return cost

        // The result is rounded half-to-even, so 12.5 becomes 12 and 13.5 becomes 14.
        // intValueExact throws if the result is outside the Int range.
        return Modifier.applyModifier(modifierOperator,
                cost.toBigDecimal(),
                modifier.percentage)
                .setScale(0, BigDecimal.ROUND_HALF_EVEN)
                .intValueExact()
    }

    /**
     * How many upgrade pieces the player owns: the owned count of every piece that converts to no
     * further piece (the pieces whose upgradeMap lists the wanted costs above).
     */
    fun getUpgradePieceCount(): Int =
        upgradePiecesMap.values.filter { !it.heroPiece.hasConvertsTo() }.sumOf { it.count }

    val statusText: Int
        get() =
            if (hasMissingPieces(upgradePiecesMap, wantedPieces)) {
                StringIds.missingPiecesText
            } else {
                StringIds.enoughPiecesText
            }

    companion object {
        fun hasMissingPieces(upgradePiecesMap: Map<String, PieceRequirement>, rateDictionary: SparseIntArray): Boolean {
            upgradePiecesMap.values.forEach { pieceRequirement ->
                val selectedAmount = rateDictionary.get(pieceRequirement.heroPiece.id)

                // A zero entry is skipped, and zero is also what SparseIntArray returns for a
                // missing id. For example, a count of 5 against an entry of 3 returns true, while
                // 2 against 3 does not.
                if (selectedAmount != 0 && pieceRequirement.count > selectedAmount) {
                    return true
                }
            }

            return false
        }
    }
}
