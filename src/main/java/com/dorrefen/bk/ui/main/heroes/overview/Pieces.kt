package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.model.server.HeroPiece

/**
 * Progress of collecting hero pieces
 *
 * @property collectedPieces Number of already collected pieces
 * @property requiredPieces Total number of pieces needed
 * @property piece The related hero piece, if any
 */
data class Pieces(
    val collectedPieces: Int,
    val requiredPieces: Int,
    val piece: HeroPiece?,
)
