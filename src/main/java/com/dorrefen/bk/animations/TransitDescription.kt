package com.dorrefen.bk.animations

import com.dorrefen.bk.model.habitat.Transit

/**
 * Contains the needed transit infos for an animation: the transit type
 * and its cardinal direction mask.
 */
data class TransitDescription(var transitType: Transit.Type, var cardinalDirectionMask: Int)
