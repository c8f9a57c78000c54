package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Holds the settings about what to show and hide to the user regarding gemstone popups.
 */
class BkGemstonePopUpSettings {
    // false means that the popups will be shown to the user
    @Extract var silenceEmeraldPopups: Boolean = false
    /**
     * Every flag defaults to false, so a missing key means the popup is shown.
     */
    @Extract var silenceEventPiecePopups: Boolean = false
    @Extract var silenceRubyPopups: Boolean = false
    @Extract var silenceSapphirePopups: Boolean = false
    @Extract var id: Int = -1
}
