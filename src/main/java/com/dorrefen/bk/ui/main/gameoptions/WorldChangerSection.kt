/*
 * Shows one selectable row for a server world, with a resolved flag image, the world name and,
 * when a specific flag is found, the language's display name. Tapping the row runs the supplied
 * action. As a SimpleSection, it supplies its cell class and item without a position.
 */
package com.dorrefen.bk.ui.main.gameoptions

import android.content.Context
import androidx.annotation.StringRes
import app.callback2.Action
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import java.util.Locale

class WorldChangerSection(
    private val world: BkServerWorld,
    private val onClickAction: Action
) : SimpleSection() {

    companion object {}

    init {
        setSelectionListener { position -> handleClick(this, position) }
    }

    private fun handleClick(section: WorldChangerSection, position: Int) {
        // The position is ignored, so any selection in this section runs the same action.
        section.onClickAction.call()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cellItem = cell as MainCell
        // The returned id is used directly as the row's image resource and is compared with the
        // default id below.
        val languageId = FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities)
        cellItem.setImageRes(languageId)
        cellItem.setTitle(world.name)
        // The language name is only shown when a specific flag was resolved
        if (languageId != FlagResolver.defaultLanguageId) {
            // A Locale built from the world's language code and shown in the device's default
            // locale, so a code such as de appears as German under an English locale.
            cellItem.setSubtitle(Locale(world.language).displayName)
        }
        cellItem.setContentVisible(false, false)
    }

    override fun cellClassOf() = MainCell::class.java

    override fun item() = world

    @StringRes
    override fun headerResId() = StringIds.worldChangerHeader

    override fun sectionName() = "GameOptionsWorldChangerSection"
}
