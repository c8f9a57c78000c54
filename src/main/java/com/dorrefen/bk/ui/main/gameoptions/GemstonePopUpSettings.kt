/*
 * Holds four gemstone pop-up flags for ruby, sapphire, emerald and event pieces. loadSettings
 * fills them from the server model, isSilenced and setSilenced read and change them per
 * GameOption, and toMap exports them. Both option-based methods invert the stored flag, so a value
 * passed to setSilenced is read back unchanged by isSilenced.
 */
package com.dorrefen.bk.ui.main.gameoptions

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.server.BkGemstonePopUpSettings

class GemstonePopUpSettings {

    /**
     * All flags start false, so before loadSettings every gemstone option makes isSilenced return
     * true.
     */
    private var silenceRubyPopups = false
    private var silenceSapphirePopups = false
    private var silenceEmeraldPopups = false
    private var silenceEventPiecePopups = false


    // True when the pop-ups for the given gemstone are not silenced
    fun isSilenced(gameOption: GameOption): Boolean =
        when (gameOption) {
            // Only these four options are accepted; any other option, here and in setSilenced,
            // throws DumbDeveloperException.
            GameOption.GEMSTONE_RUBY -> !silenceRubyPopups
            GameOption.GEMSTONE_SAPPHIRE -> !silenceSapphirePopups
            GameOption.GEMSTONE_EMERALD -> !silenceEmeraldPopups
            GameOption.GEMSTONE_EVENT_PIECE -> !silenceEventPiecePopups
            else -> throw DumbDeveloperException("Incorrect using of the class. Is enabled for Group.GEMSTONE only.")
        }

    fun loadSettings(settings: Array<BkGemstonePopUpSettings>?) {
        // Only the first array element is read; a null or empty array leaves all four flags
        // unchanged.
        settings?.firstOrNull()?.let { setting ->
            silenceRubyPopups = setting.silenceRubyPopups
            silenceSapphirePopups = setting.silenceSapphirePopups
            silenceEmeraldPopups = setting.silenceEmeraldPopups
            silenceEventPiecePopups = setting.silenceEventPiecePopups
        }
    }

    /**
     * The keys are the same names as the model fields read in loadSettings, and a new map is built
     * from the current flags on each call.
     */
    fun toMap(): Map<String, Boolean> {
        return mapOf(
            "silenceRubyPopups" to silenceRubyPopups,
            "silenceSapphirePopups" to silenceSapphirePopups,
            "silenceEmeraldPopups" to silenceEmeraldPopups,
            "silenceEventPiecePopups" to silenceEventPiecePopups
        )
    }

    fun setSilenced(gameOption: GameOption, enable: Boolean) {
        when (gameOption) {
            // Example: setSilenced(GEMSTONE_RUBY, true) stores false in silenceRubyPopups, and
            // isSilenced(GEMSTONE_RUBY) then returns true.
            GameOption.GEMSTONE_RUBY -> silenceRubyPopups = !enable
            GameOption.GEMSTONE_SAPPHIRE -> silenceSapphirePopups = !enable
            GameOption.GEMSTONE_EMERALD -> silenceEmeraldPopups = !enable
            GameOption.GEMSTONE_EVENT_PIECE -> silenceEventPiecePopups = !enable
            else -> throw DumbDeveloperException("Incorrect using of the class. Update for Group.GEMSTONE only.")
        }
    }
}
