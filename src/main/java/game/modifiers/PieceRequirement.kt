/*
 * Pairs a hero piece with a count of that piece.
 */
package game.modifiers

import com.dorrefen.bk.model.server.HeroPiece

class PieceRequirement(val heroPiece: HeroPiece, val count: Int)
