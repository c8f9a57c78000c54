/*
 * Pairs an owned habitat with a hero that may be null.
 */
package game.modifiers

import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Hero

data class HeroToHabitat(val habitat: OwnedHabitat, val hero: Hero?)
